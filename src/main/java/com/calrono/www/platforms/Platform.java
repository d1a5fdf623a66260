/*
 * Enumerates the ad platforms the SDK mediates. Each has an id, display name, package holding its
 * ad classes, metadata key for its init key, enable switch key and a length value. Each constant
 * also carries mutable runtime state: SDK validity, enable flag, init status, test flag and init
 * key. Changing validity or enable registers or removes the platform's id with
 * PlatformManagerFactory, and setInit counts down initLatch. In debug builds, enable flags are
 * saved to and restored from SharedPreferences as JSON keyed by display name.
 */
package com.calrono.www.platforms;

import android.text.TextUtils;

import com.calrono.www.context.ApplicationContext;
import com.calrono.www.logical.FORADSSDKLogical;
import com.calrono.www.utils.LogUtil;

import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

public enum Platform {
  FACEBOOK("1", "Facebook", "com.calrono.www.platforms.facebook",
      null, "forads_facebook_enable", 0),
  ADMOB("2", "Admob", "com.calrono.www.platforms.admob",
      "com.google.android.gms.ads.APPLICATION_ID", "forads_admob_enable", 38),
  APPLOVIN("3", "Applovin", "com.calrono.www.platforms.applovin",
      "applovin.sdk.key", "forads_applovin_enable", 86),
  IRONSOURCE("4", "IronSource", "com.calrono.www.platforms.ironsource",
      "ironsource_appkey", "forads_ironsource_enable", 8),
  UNITY("7", "UnityAds", "com.calrono.www.platforms.unityads",
      "unityads_gameid", "forads_unityads_enable", 7),

  ARLINGTON("0", "Arlington", "com.calrono.www.platforms.arlington",
      "arlington_appid", "forads_arlington_enable", 6),;
  public static final String SAVE_STATE_NAME = "Platform_state";//SharedPreferences存储的名字
  private String name;
  private String packageName;
  private String initKeyMetaName;
  private String sdkVer;
  private String enableSwithKey;
  private String id;
  private boolean isSDKValid;
  private boolean isEnable;
  private boolean isInit = false;
  private boolean isTest = false;
  private String initKey;
  private int initkeyLength;

  /**
   * Starts at one count per constant (six). Calls to setInit are counted rather than distinct
   * platforms, and setInit(false) also counts down.
   */
  public static final CountDownLatch initLatch = new CountDownLatch(Platform.values().length);

  private Platform(String id, String name, String packName, String initKeyMetaName,
      String enableSwithKey, int initkeyLength) {
    this.name = name;
    this.id = id;
    this.packageName = packName;
    this.initKeyMetaName = initKeyMetaName;
    this.enableSwithKey = enableSwithKey;
    this.initkeyLength = initkeyLength;
    // Every platform starts valid and enabled; factory registration happens only through the
    // setters.
    this.isSDKValid = true;
    this.isEnable = true;
  }

  public String getName() {
    return name;
  }

  public String getInitKeyMetaName() {
    return initKeyMetaName;
  }

  public String getEnableSwithKey() {
    return enableSwithKey;
  }

  public boolean isSDKValid() {
    return isSDKValid;
  }

  public String getInitKey() {
    // Never returns null: an unset key becomes the empty string.
    if (initKey == null) {
      initKey = "";
    }
    return initKey;
  }

  public void setInitKey(String initKey) {
    this.initKey = initKey;
  }

  public int getInitkeyLength() {
    return initkeyLength;
  }

  public void setInitkeyLength(int initkeyLength) {
    this.initkeyLength = initkeyLength;
  }

  public void setSDKValid(boolean isSDKValid) {
    // Uses the new validity with the current enable flag, before the field is stored;
    // setSDKValid(true) on a disabled platform still calls removePlatform.
    if (isSDKValid && isEnable) {
      PlatformManagerFactory.getInstance().addPlatform(id);
    } else {
      PlatformManagerFactory.getInstance().removePlatform(id);
    }
    this.isSDKValid = isSDKValid;
  }

  public boolean isEnable() {
    // ARLINGTON always reports enabled, and reading it resets its field to true.
    if (this == ARLINGTON) {
      isEnable = true;
    }
    return isEnable;
  }

  public String getSdkVer() {
    return sdkVer;
  }

  public void setSdkVer(String sdkVer) {
    this.sdkVer = sdkVer;
  }

  public boolean isInit() {
    return isInit;
  }

  public void setInit(boolean isInit) {
    LogUtil.print(this.toString() + " 初始化完成.");
    this.isInit = isInit;
    initLatch.countDown();
  }

  public boolean isTest() {
    return isTest;
  }

  public void setTest(boolean isTest) {
    this.isTest = isTest;
  }

  public void setEnable(boolean isEnable) {
    // ARLINGTON's argument is forced to true, so this path always re-registers it;
    // setSDKValid(false) can still remove it.
    if (this == ARLINGTON) {
      isEnable = true;
    }
    if (isEnable && isSDKValid) {
      PlatformManagerFactory.getInstance().addPlatform(id);
    } else {
      PlatformManagerFactory.getInstance().removePlatform(id);
    }
    this.isEnable = isEnable;
  }

  public String getId() {
    return id;
  }

  public String getPackageName() {
    return packageName;
  }

  /**
   * Ids are compared ignoring case; an unmatched or null id gives "unknown" here and null in
   * getPlatformById.
   */
  public static String getNameById(String type) {
    for (Platform platform : Platform.values()) {
      if (platform.id.equalsIgnoreCase(type)) {
        return platform.name;
      }
    }
    return "unknown";
  }

  public static Platform getPlatformById(String type) {
    for (Platform platform : Platform.values()) {
      if (platform.id.equalsIgnoreCase(type)) {
        return platform;
      }
    }
    return null;
  }

  /*save SDK state to SharedPreferences.
   */
  public static void saveState() {
    try {
      // 仅在debug模式下存储开关状态
      if (!ApplicationContext.isDebug) {
        return;
      }
      if (FORADSSDKLogical.mSharedPreferencesHelper == null) {
        return;
      }
      JSONObject platform_status = new JSONObject();
      for (Platform platform : Platform.values()) {
        // Stores the raw enable field under each display name.
        platform_status.put(platform.name, platform.isEnable);
      }
      LogUtil.print("SAVE_STATE_saveState = \n" + platform_status.toString(4));
      FORADSSDKLogical.mSharedPreferencesHelper.put(SAVE_STATE_NAME, platform_status.toString());

    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * 根据配置更新SDK状态
   */
  public static void readState() {
    try {
      // 仅在debug模式下读取开关状态
      if (!ApplicationContext.isDebug) {
        return;
      }
      if (FORADSSDKLogical.mSharedPreferencesHelper == null) {
        return;
      }
      String savedState = (String) FORADSSDKLogical.mSharedPreferencesHelper.getSharedPreference(Platform.SAVE_STATE_NAME, "");
      if (TextUtils.isEmpty(savedState)) {
        return;
      }
      JSONObject platform_status = new JSONObject(savedState);
      // getBoolean throws when a name is missing, so platforms earlier in enum order keep their
      // updated flags and the rest are left unchanged.
      for (Platform platform : Platform.values()) {
        platform.setEnable(platform_status.getBoolean(platform.name));
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }

  }

  /**
   * Returns the display name rather than the constant name, as in setInit's log line.
   */
  @Override
  public String toString() {
    return name;
  }
}
