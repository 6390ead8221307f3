package com.obbevel.blockouthd.installed;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.obbevel.blockouthd";
    public static final String BUILD_TYPE = "release";
}
