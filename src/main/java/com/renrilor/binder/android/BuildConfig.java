package com.renrilor.binder.android;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.d2l.binder.android";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 7172;
  public static final String VERSION_NAME = "1.8.0";
  public static final String PROVIDER_AUTHORITY = "com.d2l.binder.android.data.provider";
  public static final String FILE_PROVIDER_AUTHORITY = "com.d2l.binder.android.file.provider";
}
