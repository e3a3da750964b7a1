package com.tencent.weibo.api;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import com.tencent.weibo.beans.OAuth;
import com.tencent.weibo.utils.OAuthClient;

/**
 * Stand-in (not the real SDK) for the Tencent posting service, in process: a post with a picture
 * (read from picpath) answers JSON; a token the sign-in stand-in did not issue is refused
 * (errcode 1), and each token's posts are kept so the same text again is refused (errcode 13).
 */
public class T_API {
	private static final Map<String, Set<String>> posts = new HashMap<String, Set<String>>();

	public String add_pic(OAuth oauth, String format, String content, String clientip, String picpath) throws Exception {
		Files.readAllBytes(new File(picpath).toPath());
		if (!OAuthClient.isIssued(oauth.getOauth_token(), oauth.getOauth_token_secret())) {
			return "{\"errcode\":1,\"ret\":3,\"msg\":\"token not issued\"}";
		}
		synchronized (posts) {
			if (!posts.computeIfAbsent(oauth.getOauth_token(), k -> new HashSet<String>()).add(content)) {
				return "{\"errcode\":13,\"ret\":4,\"msg\":\"repeated content\"}";
			}
		}
		return "{\"errcode\":0,\"ret\":0,\"msg\":\"ok\"}";
	}
}
