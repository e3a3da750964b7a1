/*
 * Holds a global PAIED flag and the base URL ImplApiHandler appends method names to. The URL comes
 * from happypai.server, with a local default ending in a slash.
 */
package com.velradex.android.happypai.net;

public class C {
	public static boolean PAIED = false;

	/** 服务器地址，由系统属性 happypai.server 指定 */
	public static String server() {
		return System.getProperty("happypai.server", "http://127.0.0.1:8090/");
	}
}
