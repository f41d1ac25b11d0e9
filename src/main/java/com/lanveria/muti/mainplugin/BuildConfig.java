package com.lanveria.muti.mainplugin;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.lanveria.muti.mainplugin";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "ermjPluginMain";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "";
}
