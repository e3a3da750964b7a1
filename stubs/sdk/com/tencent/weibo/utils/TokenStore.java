package com.tencent.weibo.utils;

import android.content.Context;

import com.tencent.weibo.beans.OAuth;

public class TokenStore {
	public static void store(Context context, OAuth oauth) {
	}
}
