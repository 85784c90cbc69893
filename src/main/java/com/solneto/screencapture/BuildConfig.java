package com.solneto.screencapture;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.xierbazi.sjlprj";
  public static final String APPLICATION = "SCREEN_CAPTURE";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "com_xierbazi_sjlprj";
  public static final int VERSION_CODE = 252;
  public static final String VERSION_NAME = "2.5.2";
}
