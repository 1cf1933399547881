package com.pelverix;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.pelverix";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "AIReader_hiapk";
  public static final int VERSION_CODE = 437;
  public static final String VERSION_NAME = "4.37";
}
