package com.solneto.xbqcore;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.solneto.xbqcore";
  public static final String BUILD_TYPE = "release";
  public static final String API_PREFIX = "/xbq/api/";
  public static final String APPLICATION = "SCREEN_CAPTURE";
  public static final String INNER_VERSION = "U1_2";
  public static final String BUGLY_APPID = "YOUR_BUGLY_APPID";
  public static final String BASE_URL = "https://api.app.example";
}
