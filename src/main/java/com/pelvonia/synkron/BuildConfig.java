package com.pelvonia.synkron;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.pelvonia.synkron";
  public static final String APP_VERSION_NAME = "3.5.12.5202";
  public static final int APP_VERSION_CODE = 5202;
  public static final String BUILD_TYPE = "release";
}
