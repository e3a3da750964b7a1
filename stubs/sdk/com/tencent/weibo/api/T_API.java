package com.tencent.weibo.api;

import com.tencent.weibo.beans.OAuth;

public class T_API {
	public String add_pic(OAuth oauth, String format, String content, String clientip, String picpath) throws Exception {
		return null;
	}
}
