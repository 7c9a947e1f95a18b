package com.motorola.cn.devicemigration;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.motorola.cn.devicemigration";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "appCenter";
  public static final int VERSION_CODE = 900020;
  public static final String VERSION_NAME = "9.0.0.02.0";
}
