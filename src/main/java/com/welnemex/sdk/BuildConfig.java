package com.welnemex.sdk;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  @Deprecated
  public static final String APPLICATION_ID = "com.welnemex.sdk";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "UnlockGameSDK";
  public static final int VERSION_CODE = 9201;
  public static final String VERSION_NAME = "9.2.1-UnlockGameSDK";
  // Fields from default config.
  public static final String LIBRARY_PACKAGE_NAME = "com.welnemex.sdk";
  public static final String BUNDLE_DATE = "2020-10-30 16:40:45";
  public static final String VERSION_DATE = "2020-10-30 16:30:00";
}
