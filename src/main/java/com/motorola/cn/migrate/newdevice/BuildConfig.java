package com.motorola.cn.migrate.newdevice;

/**
 * Build configuration of the new-phone module (what the Android build generates for a library).
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.motorola.cn.migrate.newdevice";
  public static final String BUILD_TYPE = "release";
}
