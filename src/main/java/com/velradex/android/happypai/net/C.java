package com.velradex.android.happypai.net;

public class C {
	/** 服务器地址，可由系统属性 happypai.server 指定 */
	public static final String SERVER = System.getProperty("happypai.server", "http://127.0.0.1:8090/");
	public static boolean PAIED = false;
}
