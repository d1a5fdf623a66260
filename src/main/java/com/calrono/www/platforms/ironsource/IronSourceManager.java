/*
 * Sets up and configures the ironSource SDK in demand-only mode for rewarded video and
 * interstitial ads, as a process-wide singleton. init registers the manager for activity lifecycle
 * callbacks, initialises the SDK with initKey, and marks both this manager and the IRONSOURCE
 * platform as initialised. The consent methods map stored CCPA and GDPR preference codes onto SDK
 * metadata and consent, and getBidderToken hands out the SDK's bidding data. Most SDK-facing
 * methods first check that the SDK class is present, and several also require a non-empty initKey.
 */
package com.calrono.www.platforms.ironsource;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.calrono.www.context.ApplicationContext;
import com.calrono.www.logical.FORADSSDKLogical;
import com.calrono.www.platforms.BasePlatfromManager;
import com.calrono.www.platforms.Platform;
import com.calrono.www.utils.LogUtil;
import com.ftcomm.www.utils.ClazzUtils;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.utils.IronSourceUtils;

/**
 * IronSource 包装管理类
 * 初始化 ， 设置Gdpr/ CCpa
 * 每一个平台 初始化方式不一样  需要定制
 */
public class IronSourceManager extends BasePlatfromManager implements Application.ActivityLifecycleCallbacks {

    /**
     * Holder idiom: the instance is created on the first getInstance call, and class
     * initialisation guarantees it is created only once.
     */
    private static class IronSourceManagerHolder {
        private static final IronSourceManager INSTANCE = new IronSourceManager();
    }

    private IronSourceManager() {

    }

    public static final IronSourceManager getInstance() {
        return IronSourceManagerHolder.INSTANCE;
    }

    @Override
    public boolean isSdkValid() {
        // True when the ironSource SDK class can be found at runtime, so the app can run without
        // the library.
        return ClazzUtils.classIsValid("com.ironsource.mediationsdk.IronSource");
    }

    @Override
    public boolean isEnable() {
        // initKey is held by the base manager; an empty or null key disables this platform.
        return !TextUtils.isEmpty(initKey);
    }

    @Override
    public void init() {
        super.init();
        LogUtil.sendErrorMessage("IronSource >>>> init start: " + System.currentTimeMillis());
        // This registration is what lets onActivityResumed and onActivityPaused forward resume and
        // pause to the SDK.
        ApplicationContext.appContext.registerActivityLifecycleCallbacks(this);
        /**
         * 初始化 sdk
         */
        IronSource.initISDemandOnly(ApplicationContext.mActivity, initKey, IronSource.AD_UNIT.REWARDED_VIDEO, IronSource.AD_UNIT.INTERSTITIAL);

        //适配器调试日志开关
        IronSource.setAdaptersDebug(ApplicationContext.isDebug);

        // Both flags are set as soon as the init call returns. Only rewarded video and
        // interstitial units were passed to that call, not banners.
        isInit = true;
        Platform.IRONSOURCE.setInit(true);
    }

    @Override
    public String getSDKVersion() {
        if (isSdkValid()) {
            // Falls back to the base class's version string when the SDK class is absent, so
            // IronSourceUtils is never touched without the library.
            return IronSourceUtils.getSDKVersion();
        }
        return super.getSDKVersion();
    }

    @Override
    public void setCcpaState() {
        if (!isSdkValid()||!isEnable()) return;
        // Stored CCPA code: 0 keeps the SDK default, 1 sets do_not_sell to false, and 2 sets it to
        // true. Any other value matches no case and changes nothing, without logging.
        int ccpaState = (int) FORADSSDKLogical.mSharedPreferencesHelper.getSharedPreference("gad_rdp", 0);
        // 0: 未设置, 1: 允许, 2: 拒绝
        switch (ccpaState) {
            case 0:
                LogUtil.sendMessageReceiver("IronSource 设置 CCPA: 默认处理");
                break;
            case 1:
                IronSource.setMetaData("do_not_sell", "false");
                LogUtil.sendMessageReceiver("IronSource 设置 CCPA: 允许出售数据");
                break;
            case 2:
                IronSource.setMetaData("do_not_sell", "true");
                LogUtil.sendMessageReceiver("IronSource 设置 CCPA: 限制出售数据");
                break;
        }

    }

    @Override
    public void setGdprState() {
        if (!isSdkValid() || !isEnable()) return;
        // Same code scheme as CCPA: 1 calls setConsent(true), 2 calls setConsent(false), and 0 or
        // unknown values leave consent unset.
        int gdprState = (int) FORADSSDKLogical.mSharedPreferencesHelper.getSharedPreference("gdpr_state", 0);
        // 0: 未设置, 1: 允许, 2: 拒绝
        switch (gdprState) {
            case 0:
                LogUtil.sendMessageReceiver("IronSource 设置 GDPR: 默认处理");
                break;
            case 1:
                IronSource.setConsent(true);
                LogUtil.sendMessageReceiver("IronSource 设置 GDPR: 允许出售数据");
                break;
            case 2:
                IronSource.setConsent(false);
                LogUtil.sendMessageReceiver("IronSource 设置 GDPR: 限制出售数据");
                break;
        }

    }

    @Override
    public boolean supporBidding() {
        // Bidding is offered whenever the SDK class exists, the same test as isSdkValid; initKey
        // is not checked here.
        return ClazzUtils.classIsValid("com.ironsource.mediationsdk.IronSource");
    }

    @Override
    public String getBidderToken(Context context) {
        // Without the SDK this returns null; otherwise the SDK's demand-only bidding data is the
        // token handed to the auction.
        if (!supporBidding()) return null;
        String token = IronSource.getISDemandOnlyBiddingData();
        LogUtil.sendErrorMessage("IronSource >>>> get token: " + System.currentTimeMillis());
        LogUtil.print("IronSource token=" + token);
        return token;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Resumes of the SDK's own controller activity are skipped, matched by comparing its local
        // class name. For every other activity the SDK is told about ApplicationContext.mActivity,
        // not the activity passed in.
        if ("com.ironsource.sdk.controller.ControllerActivity".equals(activity.getLocalClassName())) return;
        if (!isSdkValid() || !isEnable()) return;
        LogUtil.print("IronSource>>onResume");
        IronSource.onResume(ApplicationContext.mActivity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Mirrors onActivityResumed for pause, with the same controller-activity and enable
        // checks.
        if ("com.ironsource.sdk.controller.ControllerActivity".equals(activity.getLocalClassName())) return;
        if (!isSdkValid() || !isEnable()) return;
        LogUtil.print("IronSource>>onPause");
        IronSource.onPause(ApplicationContext.mActivity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onActivityDestroy(Activity activity) {
    }

    @Override
    public void onApplicationPause() {
    }

    @Override
    public void onApplicationResume() {
    }

    @Override
    public void onApplicationExit() {
    }
}
