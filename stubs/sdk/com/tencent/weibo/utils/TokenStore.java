package com.tencent.weibo.utils;

import android.content.Context;

import com.tencent.weibo.beans.OAuth;

/** Stand-in (not the real SDK): the SDK's own token store; the app keeps the tokens itself (qq_Token…), so nothing is kept here. */
public class TokenStore {
	public static void store(Context context, OAuth oauth) {
	}
}
