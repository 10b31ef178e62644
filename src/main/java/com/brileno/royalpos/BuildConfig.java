package com.brileno.royalpos;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.brileno.royalpos";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 586;
  public static final String VERSION_NAME = "4.21.26";
}
