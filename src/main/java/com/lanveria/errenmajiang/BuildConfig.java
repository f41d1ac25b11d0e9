package com.lanveria.errenmajiang;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.lanveria.errenmajiang";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "ermjPluginMain";
  public static final int VERSION_CODE = 340;
  public static final String VERSION_NAME = "3.4.0";
  public static final boolean LOG_DEBUG = false;
}
