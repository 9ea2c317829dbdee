package com.braderia.zyz.dajiankangdiantongbao;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.braderia.zyz.dajiankangdiantongbao";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "braderia";
  public static final int VERSION_CODE = 74;
  public static final String VERSION_NAME = "2.5.03";
}
