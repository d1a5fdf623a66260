/*
 * Singleton that starts the Vungle SDK with the base class's initKey, applies stored CCPA and GDPR
 * choices and reports the SDK version. Ad classes that call load() before init finishes are queued
 * in needLoadAds; the init callback then calls load() on each of them on success, or sends each a
 * load failure on error, and empties the queue either way. The consent setters act only when the
 * SDK classes are present and an initKey is set.
 */
package com.calrono.www.platforms.vungle;

import android.text.TextUtils;

import com.calrono.www.ForError;
import com.calrono.www.context.ApplicationContext;
import com.calrono.www.logical.FORADSSDKLogical;
import com.calrono.www.platforms.BasePlatfromManager;
import com.calrono.www.platforms.Platform;
import com.calrono.www.platforms.PlatformBaseAd;
import com.calrono.www.utils.LogUtil;
import com.ftcomm.www.utils.ClazzUtils;
import com.vungle.warren.InitCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.error.VungleException;

import java.util.ArrayList;

public class VungleManager extends BasePlatfromManager {
    private VungleManager(){

    }

    /**
     * Holder class: the instance is created the first time getInstance() touches this class, which
     * the JVM does once and thread-safely.
     */
    private static class VungleManagerHolder{
        private static final VungleManager INSTANCE = new VungleManager();
    }
    public static final VungleManager getInstance(){
        return VungleManagerHolder.INSTANCE;
    }
    /**
     * Ads waiting for SDK init. It is filled by load() in the ad classes and drained once in
     * onSuccess or onError. It is not synchronized, so adds and the drain are expected on the same
     * thread.
     */
    protected ArrayList<PlatformBaseAd> needLoadAds= new ArrayList<>();

    @Override
    public boolean isSdkValid() {
        // The SDK counts as present by passing the Vungle BuildConfig class name to ClazzUtils
        // instead of referencing the class directly.
        return ClazzUtils.classIsValid("com.vungle.warren.BuildConfig");
    }

    @Override
    public boolean isEnable() {
        // Enabled only when an initKey is set; the consent setters below also check this.
        return !TextUtils.isEmpty(initKey);
    }

    /**
     * 固定逻辑： super.init();
     */
    @Override
    public void init() {
        super.init();
        // Without an initKey the SDK is not started, and any ads already in needLoadAds stay
        // queued.
        if (TextUtils.isEmpty(initKey)) {
            LogUtil.sendMessageReceiver("vungle init failed. no vungle app id.");
            return;
        }
        LogUtil.print("isInitialized - isInitialized - isInitialized");
        // When the SDK is already initialized no new callback is registered, so the queue is not
        // drained by this call.
        if (!Vungle.isInitialized()) {
            Vungle.init(initKey, ApplicationContext.appContext, new InitCallback() {
                @Override
                public void onSuccess() {
                    LogUtil.print("VungleInitCallback - Vungle初始化成功InitCallback - onSuccess");
                    // Both this manager's isInit and the shared Platform.VUNGLE flag are set
                    // before the queued loads are replayed.
                    isInit = true;

                    Platform.VUNGLE.setInit(true);
                    if (needLoadAds != null && !needLoadAds.isEmpty()) {
                        for (PlatformBaseAd ad : needLoadAds) {
                            // Once init has succeeded, each load() normally goes to Vungle.loadAd
                            // rather than back into the queue.
                            ad.load();
                        }
                    }
                    needLoadAds.clear();

                }
                @Override
                public void onError(VungleException exception) {
                    // On init failure each queued ad fails to load and the queue is emptied.
                    LogUtil.print("VungleInitCallback - onError: " +exception.getLocalizedMessage()+" | appId..."+initKey);
                    for (PlatformBaseAd ad : needLoadAds) {
                        ad.onPlatformAdFailedToLoad(ad.getCurrentAdSpaceId(), ad.getAd(), ForError.PLATFORM_INTERNAL_ERROR);
                    }
                    needLoadAds.clear();
                }

                @Override
                public void onAutoCacheAdAvailable(String placementId) {
                    LogUtil.print("VungleInitCallback needSendLoadEventAds key = "+Platform.VUNGLE.getName());
                    // Records that an auto-cached ad is available, keyed by the platform name
                    // turned into a string.
                    needSendLoadEventAds.put(Platform.VUNGLE.getName()+"",true);
                }
            });
        }
    }

    /**
     * 根据需要重写方法：
     */
    @Override
    public String getSDKVersion() {
        String sdkVersion = super.getSDKVersion();
        if (isSdkValid()) {
            try {
                // Adding an empty string turns the reflected value into text, so a null
                // VERSION_NAME becomes the text "null"; on an exception the base version string is
                // kept.
                sdkVersion = ClazzUtils.getStaticProperty("com.vungle.warren.BuildConfig", "VERSION_NAME") + "";

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return sdkVersion;
    }

    /**
     * 根据需要重写方法：设置CCPA
     */
    @Override
    public void setCcpaState() {
        if (!isSdkValid() || !isEnable()) {
            return;
        }
        try {
            // A stored value that is not an Integer throws and is swallowed by the catch, leaving
            // CCPA untouched; 0, which is also the default when unset, only logs, 1 opts in, 2
            // opts out, and any other number matches no case.
            int rdpState = (Integer) FORADSSDKLogical.mSharedPreferencesHelper.getSharedPreference("gad_rdp", 0);
            switch (rdpState) {
                case 0:
                    LogUtil.sendMessageReceiver("Vungle 设置 CCPA: 默认处理");
                    break;
                case 1:
                    Vungle.updateCCPAStatus(Vungle.Consent.OPTED_IN);
                    LogUtil.sendMessageReceiver("Vungle 设置 CCPA: 允许出售数据");
                    break;
                case 2:
                    Vungle.updateCCPAStatus(Vungle.Consent.OPTED_OUT);
                    LogUtil.sendMessageReceiver("Vungle 设置 CCPA: 限制出售数据");
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据需要重写方法：设置GDPR
     */
    @Override
    public void setGdprState() {
        if (!isSdkValid() || !isEnable()) {
            return;
        }
        try {
            // Same mapping as CCPA but read from gdpr_state, and each consent call also passes the
            // fixed string "1.0.0".
            int gdprState = (Integer) FORADSSDKLogical.mSharedPreferencesHelper.getSharedPreference("gdpr_state", 0);
            switch (gdprState) {
                case 0:
                    LogUtil.sendMessageReceiver("Vungle 设置 GDPR: 默认处理");
                    break;
                case 1:
                    Vungle.updateConsentStatus(Vungle.Consent.OPTED_IN,"1.0.0");
                    LogUtil.sendMessageReceiver("Vungle 设置 GDPR: 允许出售数据");
                    break;
                case 2:
                    Vungle.updateConsentStatus(Vungle.Consent.OPTED_OUT,"1.0.0");
                    LogUtil.sendMessageReceiver("Vungle 设置 GDPR: 限制出售数据");
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
