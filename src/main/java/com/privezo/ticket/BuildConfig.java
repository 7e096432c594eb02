package com.privezo.ticket;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.privezo.quank";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "xiaomiPurple";
  public static final int VERSION_CODE = 2250;
  public static final String VERSION_NAME = "2.2.5";
  public static final String SERVER_URL = "http://server.example/";
  public static final String H5_URL = "http://server.example/quanke/";
  public static final String SHARE_APPKEY = "YOUR_SHARE_APPKEY";
  public static final String VERSION_APPNAME = "version_quank";
  public static final String environment = "product";
}
