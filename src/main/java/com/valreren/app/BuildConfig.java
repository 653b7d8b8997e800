package com.valreren.app;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.valreren.mangoshowrooms";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "compile";
  public static final int VERSION_CODE = 11;
  public static final String VERSION_NAME = "1.0.11";
}
