package com.pellenex.eld;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.pellenex.eld";
    public static final String BUILD_TYPE = "release";
    public static final String DOMAIN_URL = "https://ws.logbook-cloud.example";
    public static final String BACKOFFICE_URL = "https://www.logbook-cloud.example/";
    public static final String NEED_HELP_URL = "https://www.logbook-help.example/support/support-and-training/";
    public static final String ELD_UPDATER_GOOGLE_PLAY = "https://play.google.com/store/apps/details?id=com.pellenex.eldupgrade";
    public static final String API_APP_UUID = "MOBILE";
    public static final String API_APP_SECRET = "YOUR_API_APP_SECRET";
    
    public static final int VERSION_CODE = 218;
    public static final String VERSION_NAME = "1.2.2";
    
    public static final boolean DEBUG = false;
    
    public static final Boolean DEVELOP = false;
    public static final Boolean DEVELOPER_MODE = BuildConfig.DEVELOP;
    public static final Boolean IS_DEBUG_MODE = BuildConfig.DEVELOPER_MODE;
}
