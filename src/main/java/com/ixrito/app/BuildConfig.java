package com.ixrito.app;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.horoscope.zodiac";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "horoscopeProduction";
  public static final int VERSION_CODE = 157;
  public static final String VERSION_NAME = "1.57";
  public static final String FLAVOR_api = "production";
  public static final String FLAVOR_flavors = "horoscope";
}
