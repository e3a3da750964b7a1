package com.tencent.weibo.utils;

/** Stand-in (not the real SDK): the client IP the Tencent stand-in's posts are sent with. */
public class Configuration {
	public static String wifiIp = "127.0.0.1";
}
