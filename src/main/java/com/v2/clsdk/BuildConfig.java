package com.v2.clsdk;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.v2.clsdk";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "closeli";
  public static final int VERSION_CODE = 54;
  public static final String VERSION_NAME = "3.0.0.54-daf8fa118";


  public static final boolean IS_TRIAL_VERSION = false;
  public static final boolean USE_WEBSOCKET = true;

  public static final boolean G711_USE_16K = false;

  public static final boolean USE_P2P_XMPP = true;

  public static final String SN = "";
}
