package com.lanveria.muti.ydmmplugin;

public final class BuildConfig {
    public final static String APPLICATION_ID = "com.lanveria.muti.ydmmplugin";
    public final static String BUILD_TYPE = "debug";
    public final static boolean DEBUG = Boolean.parseBoolean("true");
    public final static String FLAVOR = "ermjPluginMain";
    public final static int VERSION_CODE = 1;
    public final static String VERSION_NAME = "";
}
