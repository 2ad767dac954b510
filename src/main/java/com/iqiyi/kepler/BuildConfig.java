package com.iqiyi.kepler;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.iqiyi.kepler";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "pushKeplerChanAllinBizSns";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "";
  // Fields from build type: release
  public static final String SDK_VERSION = "v2.5.6";
  public static final String BUILD_DATE = "190423-2048";
  public static final String DOMAIN = "sns";
  public static final String BUSINESS = "sns";
  // Fields from the variant
  public static final String FLAVOR_push = "pushKepler";
  public static final String FLAVOR_channel = "chanAllin";
  public static final String FLAVOR_business = "bizSns";
}
