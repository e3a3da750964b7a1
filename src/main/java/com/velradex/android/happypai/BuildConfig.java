package com.velradex.android.happypai;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
