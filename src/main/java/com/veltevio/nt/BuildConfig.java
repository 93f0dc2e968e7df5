package com.veltevio.nt;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.myzg.rpg.tw.mobile";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "oversea_tw";
  public static final int VERSION_CODE = 1009;
  public static final String VERSION_NAME = "1.0.1";
}
