package com.valritix.mbcphone;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final boolean RELEASE = Boolean.parseBoolean("true");
  public static final boolean CHANGE_HOST = Boolean.parseBoolean("false");
  public static final boolean RELEASE_TEST = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.valritix.mbcphone.siab";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "BankGms";
  public static final int VERSION_CODE = 8;
  public static final String VERSION_NAME = "4.1.1.17";
  // Fields from the bank product flavor
  public static final String FLAVOR_base = "Bank";
  public static final String BANK_URL = "https://ibank.example/bsi/";
  // Fields from product flavor: gms
  public static final String FLAVOR_ms = "gms";
  public static final int MS_TYPE = 0;
  // Fields from build type: release
  public static final String[] CERTIFICATES = new String[] {  };
}
