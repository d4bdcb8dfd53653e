package com.pelvonia.hawking;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.pelvonia.hawking";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "3.5.12.5202";
  public static final int VERSION_CODE = 5202;
}
