package cn.net.eldatia.liantigou.futures;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "cn.net.tiku.shikaobang.chongqing";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "ChongQing";
  public static final int VERSION_CODE = 1021;
  public static final String VERSION_NAME = "1.0.2.1";

  public static final String MYAPP_KEY = "chongqing";
  public static final String MYAPP_VERSION = "a_1021";
  public static final Boolean isShowVip = true;
  public static final String QQ_APPID = "YOUR_QQ_APP_ID";
  public static final String QQ_APPKEY = "YOUR_QQ_APP_KEY";
  public static final String WEIXIN_APPID = "YOUR_WEIXIN_APP_ID";
  public static final String WEIXIN_SECRET = "YOUR_WEIXIN_SECRET";
  public static final String Bugly_APPID = "YOUR_BUGLY_APP_ID";
  public static final String POLYV_SDK_ENCRYPTION = "YOUR_POLYV_SDK_ENCRYPTION";
}
