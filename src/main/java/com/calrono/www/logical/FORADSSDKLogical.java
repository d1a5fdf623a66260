package com.calrono.www.logical;

import android.app.Activity;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.calrono.www.ForError;
import com.calrono.www.ads.BannerPosition;
import com.calrono.www.ads.BannerSize;
import com.calrono.www.ads.forAds.AdSpace;
import com.calrono.www.ads.forAds.ForAd;
import com.calrono.www.ads.forAds.ForAdPool;
import com.calrono.www.ads.platformAds.PlatformAdPool;
import com.calrono.www.ads.platformAds.PlatformAdSpace;
import com.calrono.www.ads.platformAds.PlatformAdState;
import com.calrono.www.configs.FORADSConfigManager;
import com.calrono.www.context.ApplicationContext;
import com.calrono.www.context.CcpaState;
import com.calrono.www.context.Const;
import com.calrono.www.context.ForadsApplication;
import com.calrono.www.context.GdprState;
import com.calrono.www.http.ForEventHttpAgency;
import com.calrono.www.http.ForHttpAgency;
import com.calrono.www.http.FtDeviceParams;
import com.calrono.www.listeners.AdListenerManager;
import com.calrono.www.listeners.ForAdListener;
import com.calrono.www.listeners.IGetBannerHeightListener;
import com.calrono.www.platforms.ForRewardItem;
import com.calrono.www.platforms.IPlatformManagerApi;
import com.calrono.www.platforms.Platform;
import com.calrono.www.platforms.PlatformBaseAd;
import com.calrono.www.platforms.PlatformManagerFactory;
import com.calrono.www.utils.LogUtil;
import com.calrono.www.utils.SharedPreferencesHelper;
import com.ftcomm.www.utils.FtUtil;
import com.selvotro.www.logical.SELVOTROLogical;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Logic behind FORADS: starts the SDK's parts in the order they depend on each other and
 * forwards each public call to the ad pool, the listener manager or the agencies.
 */
public class FORADSSDKLogical {
    /**
     * Manifest meta-data with the app key and the debug flag, read like the platforms' keys.
     */
    private static final String APP_KEY_META = "forads_appkey";
    /**
     * Read with Boolean.parseBoolean, so only "true" in any case turns debug on. A missing value
     * gives false.
     */
    private static final String DEBUG_META = "forads_debug";

    public static SharedPreferencesHelper mSharedPreferencesHelper;
    /**
     * Preference key under which the device level, 1 to 10, is stored.
     */
    public static String DEVICE_LEVEL_TAG = "DEVICE_LEVEL_TAG";

    /**
     * Activity of the last displayBanner call for each id. Ids without one fall back to
     * ApplicationContext.mActivity.
     */
    private final Map<String, Activity> displayActivities = new ConcurrentHashMap<>();
    /**
     * One height listener per ad space id. A later call for the same id replaces it, and destroy
     * clears all.
     */
    private final Map<String, IGetBannerHeightListener> bannerHeightListeners = new ConcurrentHashMap<>();

    private FORADSSDKLogical() {
    }

    /**
     * Holder idiom: the instance is built on the first getInstance call, made thread-safe by class
     * initialisation.
     */
    private static class FORADSSDKLogicalHolder {
        private static final FORADSSDKLogical INSTANCE = new FORADSSDKLogical();
    }

    public static FORADSSDKLogical getInstance() {
        return FORADSSDKLogicalHolder.INSTANCE;
    }

    /**
     * isInit goes true before any agency or lifecycle callback is made, since both are dead
     * before it; the preferences exist before FtDeviceParams reads the device level.
     */
    public static synchronized void init(Activity activity, String initDataCallbackCls, boolean isAgreePrivacyGDPR) {
        ApplicationContext.mActivity = activity;
        ApplicationContext.appContext = activity.getApplication();
        ApplicationContext.appKey = FtUtil.getAppStringMetaData(activity, APP_KEY_META);
        ApplicationContext.isDebug = Boolean.parseBoolean(FtUtil.getAppStringMetaData(activity, DEBUG_META));
        ApplicationContext.targetSdkVersion = ApplicationContext.appContext.getApplicationInfo().targetSdkVersion;
        // Tags set through setUserTags before init are kept. Only a missing list is created.
        if (ApplicationContext.userTag == null) {
            ApplicationContext.userTag = new ArrayList<>();
        }
        ApplicationContext.isInit = true;
        // Replaces any helper getPreferences made before init.
        mSharedPreferencesHelper = new SharedPreferencesHelper(ApplicationContext.appContext);
        // The device level is a random number from 1 to 10, stored once and kept across launches.
        if (TextUtils.isEmpty(mSharedPreferencesHelper.getSharedPreference(DEVICE_LEVEL_TAG, "") + "")) {
            // nextInt(10) gives 0 to 9, so a draw of 0 stores "1" and a draw of 9 stores "10".
            mSharedPreferencesHelper.put(DEVICE_LEVEL_TAG, (new Random().nextInt(10) + 1) + "");
        }
        // Stored before the platform managers init, which apply it.
        mSharedPreferencesHelper.put(Const.SP_KEY_GDPR_STATE, isAgreePrivacyGDPR ? GdprState.SHARE_PRIVACY : GdprState.NOT_SHARE_PRIVACY);

        ForadsApplication.getInstance().init(ApplicationContext.appContext);
        AdListenerManager.getInstance().init();
        // Registers the /track reporter, so every ad space event is also sent as an event.
        AdListenerManager.getInstance().setEventForAdListener(new EventForAdListener());
        ForAdPool.getInstance().init();
        // Must run before the next line, which passes the factory's integrated platforms to the
        // HTTP agency.
        PlatformManagerFactory.getInstance().init();
        ForHttpAgency.getInstance().init(PlatformManagerFactory.getInstance().getIntegratedPlatforms());
        // The ad id is set only when this callback fires, which may be after init has returned.
        FtUtil.getGoogleAdid(activity, new FtUtil.GetGoogleAdidCallBack() {
            @Override
            public void onResult(String adid) {
                FtDeviceParams.setAdid(adid);
            }
        });
    }

    public void load(String[] ids, ForAdListener listener) {
        // A null listener adds nothing and leaves earlier listeners for these ids in place. A
        // listener is added before loading starts.
        if (listener != null) {
            AdListenerManager.getInstance().addForAdListener(ids, listener);
        }
        ForAdPool.getInstance().load(ids, ResponseHandleTag.LOAD);
    }

    /**
     * Button spaces load the same way as any other space.
     */
    public void loadButton(String[] ids, ForAdListener listener) {
        load(ids, listener);
    }

    public void display(String id, ForAdListener listener, Activity activity) {
        if (listener != null) {
            AdListenerManager.getInstance().addForAdListener(id, listener);
        }
        ForAdPool.getInstance().display(id, activity);
    }

    public boolean isLoaded(String id) {
        // Needs a known and valid space holding a loaded ad. Unknown ids give false.
        AdSpace space = ForAdPool.getInstance().getAdSpacePool().get(id);
        return space != null && space.isValid() && space.isLoaded();
    }

    public boolean isDisplaying(String id) {
        AdSpace space = ForAdPool.getInstance().getAdSpacePool().get(id);
        // Unknown ids give false.
        return space != null && space.isDisplaying();
    }

    /**
     * eCPM of the first platform ad ready to show, "0" when none is.
     */
    public String fetchAdEcpm(String id) {
        AdSpace space = ForAdPool.getInstance().getAdSpacePool().get(id);
        if (space == null || space.getPlatforms() == null) {
            return "0";
        }
        // Platform ads are tried in list order, so the first available one's eCPM is returned, not
        // the highest.
        for (PlatformAdSpace platformAdSpace : space.getPlatforms()) {
            if (platformAdSpace.isAvailable()) {
                return platformAdSpace.getEcpm();
            }
        }
        return "0";
    }

    public void setForAdListener(ForAdListener listener) {
        AdListenerManager.getInstance().setForAdListener(listener);
    }

    /**
     * Sent as "package_id" in the ext params of the next config request.
     */
    public void setUserTags(String[] userTags) {
        // Replaces the earlier tags. userTags must not be null, as Arrays.asList throws on a null
        // array.
        ApplicationContext.userTag = new ArrayList<>(Arrays.asList(userTags));
    }

    /**
     * Leaves the SDK as before the first init: no config, no ads. The maker's SDK outlives this and
     * calls back the adapter that cached each of its ads, so those ads go with their adapters.
     */
    public void destroy() {
        ForadsApplication.getInstance().onApplicationExit();
        // Detached first so the ad pool gets no config updates once destroy has begun.
        FORADSConfigManager.getInstance().removeObserver(ForAdPool.getInstance());
        FORADSConfigManager.getInstance().clear();
        AdListenerManager.getInstance().init();
        // Walked under the pool's lock, then reset after the walk ends.
        synchronized (PlatformAdPool.getInstance()) {
            for (PlatformBaseAd platformAd : PlatformAdPool.getInstance().getAdPool().values()) {
                // Only ARLINGTON ads are removed from the SELVOTROLogical cache, keyed
                // "adspaceid_" plus the pos id, e.g. "adspaceid_123".
                if (platformAd != null && platformAd.getAd().getPlatform() == Platform.ARLINGTON) {
                    SELVOTROLogical.removeCachedAd("adspaceid_" + platformAd.getAd().getPos_id());
                }
            }
        }
        PlatformAdPool.getInstance().init();
        ForAdPool.getInstance().getAdSpacePool().clear();
        // Dropping these leaves no activity or height listener held after destroy.
        displayActivities.clear();
        bannerHeightListeners.clear();
    }

    public void displayBanner(String id, BannerPosition position, ForAdListener listener, Activity activity) {
        // A null activity keeps the one stored for this id, if any.
        if (activity != null) {
            displayActivities.put(id, activity);
        }
        if (listener != null) {
            AdListenerManager.getInstance().addForAdListener(id, listener);
        }
        ForAdPool.getInstance().displayBanner(id, position, activity);
    }

    public Activity getDisplayActivityByPosId(String id) {
        Activity activity = displayActivities.get(id);
        // Falls back to the activity given to init when displayBanner stored none.
        return activity == null ? ApplicationContext.mActivity : activity;
    }

    /**
     * Deprecated path: position and size are decided by the server config now.
     */
    public void loadBanner(String[] ids, BannerPosition position, BannerSize size) {
        // Position and size are ignored. The ids load as in load(), with no listener added.
        ForAdPool.getInstance().load(ids, ResponseHandleTag.LOAD);
    }

    public void hideBanner(String id) {
        ForAdPool.getInstance().hideBanner(id);
    }

    /**
     * The id goes as the request's trans data, so the answer comes back with it as ext.
     */
    public void getBannerHeight(Activity activity, String id, IGetBannerHeightListener listener) {
        // A null listener keeps any earlier one for this id, and the config is still requested.
        if (listener != null) {
            bannerHeightListeners.put(id, listener);
        }
        ForHttpAgency.getInstance().getConfig(new String[]{id},
                PlatformManagerFactory.getInstance().getIntegratedPlatforms(), ResponseHandleTag.GET_BANNER_HEIGHT, id);
    }

    public IGetBannerHeightListener getBannerHeightListener(String id) {
        // A null id gives null without lookup, as ConcurrentHashMap rejects null keys.
        return id == null ? null : bannerHeightListeners.get(id);
    }

    /**
     * Height in pixels of the space's banner type: smart and adaptive banners follow the screen
     * height (32, 50 or 90 dp), the fixed banner is 50 dp.
     */
    public int getBannerHeight(Activity activity, AdSpace adSpace) {
        if (activity == null || adSpace == null) {
            // 0 stands for an unknown height, as the height listener expects.
            return 0;
        }
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        int dp = 50;
        // Banner type "3" gets a fixed 50 dp. Any other type, null included, follows the screen
        // height.
        if (!"3".equals(adSpace.getBannerType())) {
            // Screen height in dp: for example, 1920 px at density 3 is 640 dp, which gives 50 dp,
            // or 150 px.
            float screenDp = metrics.heightPixels / metrics.density;
            dp = screenDp <= 400 ? 32 : screenDp <= 720 ? 50 : 90;
        }
        // Rounded to whole pixels: 32 dp at density 2.625 gives 84 px.
        return Math.round(dp * metrics.density);
    }

    public static void setIsAgreePrivacyAboutCcpa(Activity activity, boolean isAgree) {
        // setCcpaState takes no argument, so the state has to be stored before managers are told.
        getPreferences(activity).put(Const.SP_KEY_CCPA_STATE, isAgree ? CcpaState.SHARE_PRIVACY : CcpaState.NOT_SHARE_PRIVACY);
        applyConsent(true);
    }

    /**
     * IAB US privacy string, e.g. "1YYN": a 'Y' in the third place means the user opted out of
     * the sale of data.
     */
    public static void setIABUSPrivacyString(Activity activity, String iabusPrivacyString) {
        // Null or shorter than three characters is logged and ignored, and the stored consent
        // stays.
        if (iabusPrivacyString == null || iabusPrivacyString.length() < 3) {
            LogUtil.sendMessageReceiver("IAB US privacy string 不合法: " + iabusPrivacyString);
            return;
        }
        // Case-insensitive: "1YYN" and "1yyn" both store an opt-out, while "1YNN" stores
        // agreement.
        setIsAgreePrivacyAboutCcpa(activity, Character.toUpperCase(iabusPrivacyString.charAt(2)) != 'Y');
    }

    public static void setIsAgreePrivacyAboutGdpr(Activity activity, boolean isAgree) {
        // Stored first, because setGdprState takes no argument.
        getPreferences(activity).put(Const.SP_KEY_GDPR_STATE, isAgree ? GdprState.SHARE_PRIVACY : GdprState.NOT_SHARE_PRIVACY);
        applyConsent(false);
    }

    public static int getConsentStateAboutCcpa(Activity activity) {
        // Unboxed from the stored object, so the stored state must be an Integer. Nothing stored
        // gives CcpaState.UNKNOW.
        return (Integer) getPreferences(activity).getSharedPreference(Const.SP_KEY_CCPA_STATE, CcpaState.UNKNOW);
    }

    public static int getConsentStateAboutGdpr(Activity activity) {
        return (Integer) getPreferences(activity).getSharedPreference(Const.SP_KEY_GDPR_STATE, GdprState.UNKNOW);
    }

    /**
     * Hands the stored consent to each live platform manager.
     */
    private static void applyConsent(boolean ccpa) {
        // Every Platform is tried, and those without a live manager are skipped.
        for (Platform platform : Platform.values()) {
            IPlatformManagerApi manager = PlatformManagerFactory.getInstance().getPlatFormManagerByPlatForm(platform);
            if (manager == null) {
                continue;
            }
            if (ccpa) {
                manager.setCcpaState();
            } else {
                manager.setGdprState();
            }
        }
    }

    /**
     * Consent may be given before init, so the store is opened on the activity's app then.
     */
    private static synchronized SharedPreferencesHelper getPreferences(Activity activity) {
        // Filled in only when init has not yet set it.
        if (ApplicationContext.appContext == null) {
            ApplicationContext.appContext = activity.getApplication();
        }
        // Made once here. A later init replaces it with its own.
        if (mSharedPreferencesHelper == null) {
            mSharedPreferencesHelper = new SharedPreferencesHelper(ApplicationContext.appContext);
        }
        return mSharedPreferencesHelper;
    }

    /**
     * Reports the load, show and click of each ad space to /track.
     */
    static class EventForAdListener implements ForAdListener {
        @Override
        public void onAdLoaded(ForAd ad) {
            ForEventHttpAgency.getInstance().sendEvent_load(ad.getId(), ad.getPlatforms());
        }

        @Override
        public void onAdFailedToLoad(ForAd ad, ForError error) {
            // A failed load is reported as a load event too, with the same data.
            ForEventHttpAgency.getInstance().sendEvent_load(ad.getId(), ad.getPlatforms());
        }

        @Override
        public void onAdDisplayed(ForAd ad) {
            ForEventHttpAgency.getInstance().sendEvent_show(ad.getId(), ad.getPlatformAdByState(PlatformAdState.DISPLAYED));
        }

        @Override
        public void onAdClicked(ForAd ad) {
            // Only the platform ad that was clicked is reported.
            ForEventHttpAgency.getInstance().sendEvent_click(ad.getId(), ad.getPlatformAdClicked());
        }

        @Override
        public void onAdFailedToDisplay(ForAd ad, ForError error) {
        }

        @Override
        public void onAdClosed(ForAd ad) {
        }

        @Override
        public void onUserEarnedReward(ForRewardItem forRewardItem) {
        }
    }
}
