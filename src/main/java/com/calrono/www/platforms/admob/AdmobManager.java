/*
 * Singleton manager for the Google Mobile Ads platform: it checks that the SDK is on the
 * classpath, builds the shared AdRequest that the banner and interstitial classes load with, and
 * starts MobileAds. init works on the UI thread, stops early when initKey is empty, attaches
 * networkExtrasBundle to the request and marks the platform initialized only in the SDK's
 * completion callback. setCcpaState and setGdprState write consent keys into that same bundle, and
 * getSDKVersion reads the version from a packaged properties file or falls back to manifest
 * meta-data.
 */
package com.calrono.www.platforms.admob;

import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import com.calrono.www.context.ApplicationContext;
import com.calrono.www.logical.FORADSSDKLogical;
import com.calrono.www.platforms.BasePlatfromManager;
import com.calrono.www.platforms.Platform;
import com.calrono.www.utils.LogUtil;
import com.ftcomm.www.utils.ClazzUtils;
import com.ftcomm.www.utils.FtUtil;
import com.ftcomm.www.utils.MD5Util;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

public class AdmobManager extends BasePlatfromManager {

    /**
     * Built in init's UI-thread task and read by the ad classes' load; it stays null until that
     * task has run with a non-empty initKey.
     */
    public static AdRequest request;
    /**
     * Holds the consent extras sent with each request; created on first use by init or either
     * consent setter.
     */
    private Bundle networkExtrasBundle = null;

    private static class AdmobManagerHolder {
        /**
         * The holder class is only initialized on the first getInstance call, and JVM class
         * initialization makes that single creation thread-safe.
         */
        private static final AdmobManager INSTANCE = new AdmobManager();
    }

    private AdmobManager() {
    }

    public static final AdmobManager getInstance() {
        return AdmobManagerHolder.INSTANCE;
    }


    @Override
    public boolean isSdkValid() {
        // Checks by class name whether the Mobile Ads SDK is present at runtime.
        return ClazzUtils.classIsValid("com.google.android.gms.ads.MobileAds");
    }

    @Override
    public boolean isEnable() {
        // The platform counts as enabled only when initKey is non-empty.
        if (TextUtils.isEmpty(initKey)) {
            return false;
        }
        return true;
    }

    @Override
    public void init() {
        super.init();
        ApplicationContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Without a key neither the request is built nor MobileAds initialized, so request
                // stays null.
                if (TextUtils.isEmpty(initKey)) {
                    LogUtil.sendMessageReceiver("没有配置Admob application id.");
                    return;
                }

                if (networkExtrasBundle == null) {
                    networkExtrasBundle = new Bundle();
                }

                //设置测试设备
                if (ApplicationContext.isDebug) {
                    String androidId = Settings.Secure.getString(ApplicationContext.mActivity.getContentResolver(),
                            Settings.Secure.ANDROID_ID);
                    // Debug builds register this device as a test device using the hashed,
                    // upper-cased ANDROID_ID, which is logged below.
                    String deviceId = MD5Util.admobMd5(androidId).toUpperCase();

                    request = new AdRequest.Builder()
                            .addNetworkExtrasBundle(AdMobAdapter.class, networkExtrasBundle)
                            .addTestDevice(deviceId)
                            .build();

                    LogUtil.print("admob_DeviceId = " + deviceId);
                } else {
                    request = new AdRequest.Builder()
                            .addNetworkExtrasBundle(AdMobAdapter.class, networkExtrasBundle)
                            .build();
                }
                // Records on the platform whether the built request treats this device as a test
                // device.
                Platform.ADMOB.setTest(request.isTestDevice(ApplicationContext.mActivity));

                MobileAds.initialize(ApplicationContext.mActivity, new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(InitializationStatus initializationStatus) {

                        // The init flags are set only when the SDK reports completion, so they
                        // stay false until then even after init returns.
                        Platform.ADMOB.setInit(true);

                        isInit = true;
                    }
                });
            }
        });
    }

    @Override
    public String getSDKVersion() {
        if (isSdkValid()) {
            // Read from the properties resource packaged with the ads library first, then from
            // manifest meta-data if that yields nothing; without the SDK the base version is
            // returned.
            String version = readPropertiesValue("/play-services-ads.properties", "play-services-ads_client");
            if (TextUtils.isEmpty(version)) {
                version = FtUtil.getAppStringMetaData(ApplicationContext.mActivity, "play_services_ads_version");
            }
            return version;
        }
        return super.getSDKVersion();
    }

    @Override
    public void setCcpaState() {
        if (!isSdkValid() || !isEnable()) {
            return;
        }

        try {
            if (networkExtrasBundle == null) {
                networkExtrasBundle = new Bundle();
            }
            // Only a stored value of 2 sets rdp to 1; any other value, including the default 0,
            // leaves the bundle as it is and does not remove an rdp set earlier.
            int rdp = (int) FORADSSDKLogical.mSharedPreferencesHelper.getSharedPreference("gad_rdp", 0);
            if (rdp == 2) {
                networkExtrasBundle.putInt("rdp", 1);
                LogUtil.sendMessageReceiver("Admob 设置 CCPA: 限制出售数据");
            } else {
                LogUtil.sendMessageReceiver("Admob 设置 CCPA: 默认处理");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setGdprState() {
        if (!isSdkValid() || !isEnable()) {
            return;
        }

        try {
            if (networkExtrasBundle == null) {
                networkExtrasBundle = new Bundle();
            }
            int gdpr = (int) FORADSSDKLogical.mSharedPreferencesHelper.getSharedPreference("gdpr_state", 0);
            // Only a stored value of 2 adds npa, stored as the string "1"; other values leave the
            // bundle unchanged.
            if (gdpr == 2) {
                networkExtrasBundle.putString("npa", "1");
                LogUtil.sendMessageReceiver("Admob 设置 GDPR: 限制出售数据");
            } else {
                LogUtil.sendMessageReceiver("Admob 设置 GDPR: 默认处理");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    //                                   工具类                                 //
    ///////////////////////////////////////////////////////////////////////////
    public static String readPropertiesValue(String filename, String key) {
        Properties props = new Properties();
        try {
            // A missing resource or a failed read ends in the catch and the method returns null,
            // and a key absent from the file also gives null.
            InputStream in = AdmobManager.class.getResourceAsStream(filename);
            BufferedReader bf = new BufferedReader(new InputStreamReader(in));

            props.load(bf);
            bf.close();
            return props.getProperty(key);
        } catch (Exception e) {
            System.out.println("无法找到文件:" + filename);
        }
        return null;
    }
}
