/*
 * An empty class that declares no fields or methods of its own.
 */
package com.velradex.android.happypai.utils;

public class PingZheng {
}
