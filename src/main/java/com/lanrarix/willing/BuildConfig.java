package com.lanrarix.willing;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.lanrarix.willing";
  public static final String BUILD_TYPE = "release";
  public static final String SERVER_URL = "http://server.example:8080/";
  public static final int VERSION_CODE = 8;
  public static final String VERSION_NAME = "1.6";
}
