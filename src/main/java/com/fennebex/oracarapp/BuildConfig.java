package com.fennebex.oracarapp;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.fennebex.oracarapp";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "4.4.0";
  public static final int VERSION_CODE = 90000018;
}
