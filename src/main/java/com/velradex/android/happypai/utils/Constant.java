/*
 * Distinct integer codes 1 to 5 for the items documented below, so callers can tell items apart by
 * plain int comparison.
 */
package com.velradex.android.happypai.utils;

public class Constant {
	/**
	 * 照相
	 */
	public final static int ITEM_CAMERA = 1;
	/**
	 * 证件
	 */
	public final static int ITEM_CERT = 2;
	/**
	 * 历史
	 */
	public final static int ITEM_HISTORY = 3;
	/**
	 * 个人中心
	 */
	public final static int ITEM_CENTER = 4;
	/**
	 * 退出
	 */
	public final static int ITEM_EXIT = 5;
}
