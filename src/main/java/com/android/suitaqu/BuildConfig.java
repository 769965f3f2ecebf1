package com.android.suitaqu;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "com.android.suitaqu.zhenping";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "zhenping";
    public static final int VERSION_CODE = 29;
    public static final String VERSION_NAME = "1.5.24";
    public static final int AREA_ID = 35;
    public static final String AREA_NAME = "镇坪";
    public static final boolean CAN_CHANGE_LOC = false;
    public static final String PROJECT_NAME = "suitaqu-zhenping";
    public static final String SHARE_URL = "http://app.qq.com/#id=detail&appid=APP_ID";
}
