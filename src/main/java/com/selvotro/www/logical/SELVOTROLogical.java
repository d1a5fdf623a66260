/*
 * Holds the SDK's process-wide state and implements the public ad API on top of it. init must run
 * first: it records the activity and application, prunes the video and image cache folders, stores
 * a random device level, configures FTADConfig and sets isInit. Every API method checks isInit and
 * only logs when it is false. cacheAd sends a one-item ad space list to FTADHttpAgency, and showAd
 * hands an ad space straight to the agency's response handler.
 */
package com.selvotro.www.logical;

import android.app.Activity;
import android.app.Application;
import android.os.Message;
import android.text.TextUtils;

import com.selvotro.www.api.IFTADSdkApi;
import com.selvotro.www.http.FTADHttpAgency;
import com.selvotro.www.http.FTDeviceParams;
import com.selvotro.www.models.Ad;
import com.selvotro.www.models.AdSpace;
import com.selvotro.www.models.FTADConfig;
import com.selvotro.www.utils.LogUtil;
import com.selvotro.www.utils.SharedPreferencesHelper;
import com.ftcomm.www.ftlog.FtServerLog;
import com.ftcomm.www.http.CacheFileUtil;
import com.ftcomm.www.utils.FtUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class SELVOTROLogical implements IFTADSdkApi {
	/**
	 * Single listener set by addAdListener; per-space listeners given to the three-argument
	 * cacheAd go to ListenerManager instead.
	 */
	public static FTAdListener mFTAdListener;

    private static String TAG = "PELDEVOLogical";
    public static String BASE_CACHE_PATH = null;

    public static String IMAGE_DIR_PATH = null;
    public static String VIDEO_DIR_PATH = null;
    public static Application appContext;
    public static Activity mActivity;
    public static int targetSdkVersion;
    private static IFTADSdkApi mPeldeVoApiInstance;
    public static SharedPreferencesHelper mSharedPreferencesHelper;
    public static String DEVICE_LEVEL_TAG = "DEVICE_LEVEL_TAG";

    /**
     * Ads by key, shared across the process through the static put, get and remove methods.
     */
    private static HashMap<String, Ad> cached_ad = new HashMap<>();

    /**
     * Per-space reward and close times set through setAdRewardTime and setAdCloseTime; a repeated
     * call for the same space replaces the earlier value.
     */
    public static HashMap<String, Integer> adRewardTimes = new HashMap<>();
    public static HashMap<String, Integer> adCloseTimes = new HashMap<>();

    private static int maxImageFileSize = 10;
    private static int afterClearImageListSize = 10;

    private static int maxVideoFileSize = 5;
    private static int afterClearVideoListSize = 5;

    public static boolean isInit = false;
    private static String unitySDKVer = null;

    private SELVOTROLogical() {
    }

    public static IFTADSdkApi getInstance() {
        if (mPeldeVoApiInstance == null) {
            mPeldeVoApiInstance = new SELVOTROLogical();
        }
        return mPeldeVoApiInstance;
    }

    public static String getUnitySDKVer() {
        return unitySDKVer;
    }

    public static void setUnitySDKVer(String unitySDKVer) {
        SELVOTROLogical.unitySDKVer = unitySDKVer;
    }

    public static synchronized void init(Activity mActivity, String key, boolean isDebug) {
        SELVOTROLogical.mActivity = mActivity;
        SELVOTROLogical.appContext = mActivity.getApplication();
        // Stored for FTLogDeviceParams, which compares it with 28 and also sends it as a
        // parameter.
        SELVOTROLogical.targetSdkVersion = appContext.getApplicationInfo().targetSdkVersion;
        FtServerLog.init(mActivity, key, isDebug);
        // Cache folders sit under the activity's cache dir, e.g. <cacheDir>/ftadcache/videos and
        // <cacheDir>/ftadcache/images.
        BASE_CACHE_PATH = mActivity.getCacheDir().getAbsolutePath() + "/ftadcache";
        VIDEO_DIR_PATH = BASE_CACHE_PATH + "/videos";
        IMAGE_DIR_PATH = BASE_CACHE_PATH + "/images";
        CacheFileUtil.clearCacheFiles(VIDEO_DIR_PATH,
                maxVideoFileSize, afterClearVideoListSize);

        CacheFileUtil.clearCacheFiles(IMAGE_DIR_PATH,
                maxImageFileSize, afterClearImageListSize);

        // Created only once, so repeated init calls keep the same helper.
        if (mSharedPreferencesHelper == null) {
            mSharedPreferencesHelper = new SharedPreferencesHelper(mActivity);
        }
        String deviceLevel = mSharedPreferencesHelper
                .getSharedPreference(DEVICE_LEVEL_TAG, "") + "";
        if (TextUtils.isEmpty(deviceLevel)) {

            Random random = new Random();

            // nextInt(10) gives 0 to 9, so the stored level is 1 to 10; it is written only when
            // none exists yet, which keeps it fixed across launches.
            int num = random.nextInt(10) + 1;

            mSharedPreferencesHelper.put(DEVICE_LEVEL_TAG,
                    num + "");
        }
        FTADConfig.getInstance(appContext).init(key, isDebug);

        isInit = true;
        // Debug logging follows the config loaded just above, so FTADConfig init has to come
        // first.
        LogUtil.setDebug(FTADConfig.getInstance(appContext).getFTAD().isDebug());
        if (TextUtils.isEmpty(FTDeviceParams.getAdid())) {
            // The lookup starts only while the value is empty and no callback has arrived yet;
            // getgaidcount rises when one does, so a later init skips the lookup.
            if (getgaidcount < 1) {
                FtUtil.getGoogleAdid(mActivity,
                        new FtUtil.GetGoogleAdidCallBack() {

                            @Override
                            public void onResult(String adid) {

                                FTDeviceParams.setAdid(adid);

                                getgaidcount++;
                            }
                        });
            }
        }
        FTADHttpAgency.getInstance();
        try {
            FtadLog.i(FtadLog.INIT_TAG, "init_end");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    private static int getgaidcount = 0;

    @Override
    public void cacheAd(String id, String type) {
        if (!isInit) {
            LogUtil.print("WelviMex not init.");
        } else {

            AdSpace adSpace = new AdSpace(mActivity);
            adSpace.setId(id);
            adSpace.setType(type);
            ArrayList<AdSpace> adSpacesList = new ArrayList<>();
            adSpacesList.add(adSpace);
            // Requests the ad space under CACHE_ADS; the reply is handled by the HTTP agency.
            FTADHttpAgency.getInstance().cacheAds("1", adSpacesList,
                    ResponseHandleTag.CACHE_ADS);
            try {
                FtadLog.i(FtadLog.CACHE_AD, "cacheAd_start id：" + id);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void setAdRewardTime(String adspaceid, int rewardtime) {
        adRewardTimes.put(adspaceid, rewardtime);
    }

    @Override
    public void setAdCloseTime(String adspaceid, int closetime) {
        adCloseTimes.put(adspaceid, closetime);
    }

    @Override
    public void cacheAd(String id, String type, FTAdListener adListener) {

        if (!isInit) {
            LogUtil.print("WelviMex not init.");
        } else {
            // The listener is registered under the space id before the request goes out; the
            // two-argument cacheAd then does the work and repeats the init check.
            ListenerManager.getInstance().setAdListenner2pool(id, adListener);
            cacheAd(id, type);
        }

    }

    @Override
    public void addAdListener(FTAdListener adListener) {
        // Assigns the static field through this, so the last listener added replaces any earlier
        // one for all instances.
        this.mFTAdListener = adListener;
    }

    @Override
    public boolean isCached(String id) {
        if (!isInit) {
            LogUtil.print("WelviMex not init.");
            return false;
        }
        // Cache keys use the prefix "adspaceid_", e.g. id "42" is looked up as "adspaceid_42".
        Ad ad = SELVOTROLogical.getCachedAd("adspaceid_" + id);

        return ad == null ? false : true;
    }

    @Override
    public void showAd(String id, String type) {
        if (!isInit) {
            LogUtil.print("WelviMex not init.");
        } else {

            AdSpace adSpace = new AdSpace(mActivity);

            adSpace.setId(id);
            adSpace.setType(type);

            // Builds a SHOW_AD message and calls handleMessage directly, so handling runs at once
            // on the caller's thread instead of going through a message queue.
            Message message = Message.obtain();
            message.obj = adSpace;
            message.what = ResponseHandleTag.SHOW_AD;
            FTADHttpAgency.mHttpResponseHandler.handleMessage(message);

            try {
                FtadLog.i(FtadLog.DISPLAY_TAG, "showAd_start id：" + id);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public static void putCachedAd(String key, Ad ad) {
        cached_ad.put(key, ad);
    }

    public static Ad getCachedAd(String key) {
        return cached_ad.get(key);
    }

    public static void removeCachedAd(String key) {
        // Removing a missing key just returns null; both log lines run either way, and the second
        // prints the whole remaining map.
        try {
            cached_ad.remove(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil.print("cached_ad remove>>>>>>>>" + key);
        LogUtil.print("cached_ad >>>>>>>>" + cached_ad);
    }

    public static String getSDKVerison() {
        return "2.4.3";
    }
}
