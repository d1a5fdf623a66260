/*
 * Manages the Unity Ads SDK as one shared instance. It checks that the SDK classes exist and
 * initializes UnityAds with initKey, reporting the outcome through isInit and Platform.UNITY. It
 * passes CCPA and GDPR choices read from shared preferences to the SDK as metadata. It owns one
 * SDK listener, the inner MyListener, which records ready placements in needSendLoadEventAds and
 * relays each SDK event to the per-ad listeners registered through addListener. init must run
 * before ads are constructed, since their constructors use unityAdListener, which init creates;
 * onApplicationExit empties the relay list.
 */
package com.calrono.www.platforms.unityads;

import android.text.TextUtils;

import com.calrono.www.context.ApplicationContext;
import com.calrono.www.logical.FORADSSDKLogical;
import com.calrono.www.platforms.BasePlatfromManager;
import com.calrono.www.platforms.Platform;
import com.calrono.www.utils.LogUtil;
import com.ftcomm.www.utils.ClazzUtils;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.metadata.MetaData;

import java.util.ArrayList;

public class UnityAdsManager extends BasePlatfromManager {

    private UnityAdsManager() {

    }

    /**
     * The holder class defers creating the instance until getInstance is first called; JVM class
     * initialization makes that construction happen once and thread-safely.
     */
    private static class UnityManagerHolder {
        private static final UnityAdsManager INSTANCE = new UnityAdsManager();
    }

    public static final UnityAdsManager getInstance() {
        return UnityManagerHolder.INSTANCE;
    }

    // 监听回调
    protected MyListener unityAdListener;
    /**
     * Per-ad listeners that MyListener relays to; every access locks on this list, so adds,
     * removals and iteration never overlap.
     */
    private ArrayList<IUnityAdsListener> unityAdsListeners = new ArrayList<>();

    // 增加对unity 的判断，如果存在并且可以使用再去初始化
    @Override
    public boolean isSdkValid() {
        // Checks by class name, so the manager can run without the Unity library packaged and
        // without touching UnityAds directly.
        return ClazzUtils.classIsValid("com.unity3d.ads.UnityAds");
    }

    @Override
    public boolean isEnable() {
        // Enabled means only that an init key is configured, not that initialization succeeded.
        return !TextUtils.isEmpty(initKey);
    }

    @Override
    public void init() {
        super.init();
        // Created once and reused, so ads that registered through unityAdListener keep the same
        // relay object across repeated init calls.
        if (unityAdListener == null) {
            unityAdListener = new MyListener();
        }
        UnityAds.addListener(unityAdListener);
        // Skipped when the SDK is already initialized or no key is set; isInit and Platform.UNITY
        // are then left as they were.
        if (!UnityAds.isInitialized() && !TextUtils.isEmpty(initKey)) {
            UnityAds.setDebugMode(ApplicationContext.isDebug);
            UnityAds.initialize(ApplicationContext.appContext, initKey, ApplicationContext.isDebug, new IUnityAdsInitializationListener() {
                @Override
                public void onInitializationComplete() {
                    isInit = true;
                    Platform.UNITY.setInit(true);
                    // Test mode is read back from the SDK rather than copied from isDebug.
                    Platform.UNITY.setTest(UnityAds.getDebugMode());
                    LogUtil.sendMessageReceiver("UnityAds init success.TestModel=" + UnityAds.getDebugMode());
                }

                @Override
                public void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message) {
                    isInit = false;
                    Platform.UNITY.setInit(false);
                    Platform.UNITY.setTest(UnityAds.getDebugMode());
                    LogUtil.sendErrorMessage("UnityAds init error: " + error.toString() + "msg : " + message);
                }
            });
        }
    }


    /**
     * FORADS.destroy drops every ad, so their listeners go too; the ads made after a later init
     * register again.
     */
    @Override
    public void onApplicationExit() {
        synchronized (unityAdsListeners){
            unityAdsListeners.clear();
        }
    }

    @Override
    public String getSDKVersion() {
        if (isSdkValid()) {
            return UnityAds.getVersion();
        }
        return super.getSDKVersion();
    }

    @Override
    public void setCcpaState() {
        if (isSdkValid() && isEnable()) {
            try {
                MetaData ccpaMetaData = new MetaData(ApplicationContext.appContext);
                // The cast expects an Integer under gad_rdp, defaulting to 0; any other stored
                // type throws and is caught below, so commit is skipped.
                int ccpaCode = (Integer) FORADSSDKLogical.mSharedPreferencesHelper.getSharedPreference("gad_rdp", 0);
                // 1 sets privacy.consent true and 2 sets it false; 0 and any other value set
                // nothing, though commit still runs.
                switch (ccpaCode) {
                    case 1:
                        // 允许出售数据
                        ccpaMetaData.set("privacy.consent", true);
                        LogUtil.sendMessageReceiver("UnityAd 设置 CCPA: 允许出售数据");
                        break;
                    case 2:
                        // 限制出售数据
                        ccpaMetaData.set("privacy.consent", false);
                        LogUtil.sendMessageReceiver("UnityAd 设置 CCPA: 限制出售数据");
                        break;
                    case 0:
                        LogUtil.sendMessageReceiver("UnityAd 设置 CCPA: 默认处理");
                        break;
                    default:
                        break;
                }
                ccpaMetaData.commit();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setGdprState() {
        if (isSdkValid() && isEnable()) {
            try {
                MetaData gdprMetaData = new MetaData(ApplicationContext.appContext);
                int gdprUser = (Integer) FORADSSDKLogical.mSharedPreferencesHelper.getSharedPreference("gdpr_state", 0);
                // gdpr_state defaults to 0; 1 sets gdpr.consent true, 2 sets it false, and other
                // values set nothing before the commit.
                switch (gdprUser){
                    case 1:
                        // 表示用户同意数据处理
                        gdprMetaData.set("gdpr.consent", true);
                        LogUtil.sendMessageReceiver("UnityAd 设置 GDPR: 允许出售数据");
                        break;
                    case 2:
                        // 表示用户不同意数据处理
                        gdprMetaData.set("gdpr.consent", false);
                        LogUtil.sendMessageReceiver("UnityAd 设置 GDPR: 限制出售数据");
                        break;
                    case 0:
                        LogUtil.sendMessageReceiver("UnityAd 设置 GDPR: 默认处理");
                        break;
                    default:
                        break;
                }
                gdprMetaData.commit();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    class MyListener implements IUnityAdsListener{

        @Override
        public void onUnityAdsReady(String placementId) {
            LogUtil.print("IUnityAdsListener" + " needSendLoadEventAds key = " + Platform.UNITY + "_" + placementId);
            // Marks the placement as ready for a load event; the key is Platform.UNITY, then "_",
            // then the placementId, e.g. placement "video" gives Platform.UNITY + "_video".
            needSendLoadEventAds.put(Platform.UNITY + "_" + placementId, true);
            // 类可能会在遍历的时候去增加和删除，所以进行同步操作
            synchronized (unityAdsListeners){
                // Listeners are called in list order, which addListener keeps as the order of
                // their latest registration.
                for (IUnityAdsListener unityAdsListener : unityAdsListeners){
                    unityAdsListener.onUnityAdsReady(placementId);
                }
            }
        }

        @Override
        public void onUnityAdsStart(String placementId) {
            LogUtil.print("IUnityAdsListener" + ">> onUnityAdsStart：placementId=" + placementId);
            synchronized (unityAdsListeners){
                for (IUnityAdsListener unityAdsListener : unityAdsListeners){
                    unityAdsListener.onUnityAdsStart(placementId);
                }
            }
        }

        @Override
        public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
            LogUtil.print("IUnityAdsListener" + ">> onUnityAdsFinish：placementId=" + placementId);
            synchronized (unityAdsListeners){
                for (IUnityAdsListener unityAdsListener : unityAdsListeners){
                    unityAdsListener.onUnityAdsFinish(placementId,finishState);
                }
            }
        }

        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String message) {
            LogUtil.print("IUnityAdsListener" + ">> onUnityAdsError：placementId=" + message);
            synchronized (unityAdsListeners){
                for (IUnityAdsListener unityAdsListener : unityAdsListeners){
                    unityAdsListener.onUnityAdsError(unityAdsError,message);
                }
            }
        }

        /**
         * Null listeners are ignored, and an equal one takes the place of the one held: an ad
         * made anew for a placement, once the pool is rebuilt, replaces the older ad's listener,
         * so no event is reported twice.
         */
        public void addListener(IUnityAdsListener unityAdsListener){
            synchronized (unityAdsListeners){
                if (unityAdsListener != null){
                    // remove goes by equals, so for interstitial listeners an entry with the same
                    // pos id is dropped first; the new one is then added at the end of the relay
                    // order.
                    unityAdsListeners.remove(unityAdsListener);
                    unityAdsListeners.add(unityAdsListener);
                }
            }
        }
    }


}
