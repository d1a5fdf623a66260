/*
 * Base for ad-loading strategies that turn one ad space and its list of platform slots into loaded
 * platform ads. load(i) handles the slot at index i: it registers this loader for that slot's pos
 * id, reuses a pooled platform ad or creates and pools a new one, and starts the platform load
 * when the action or the pre-load setting asks for it. The static inProcessingPlatformPosIds list
 * is shared by all loaders, so one loader briefly waits while another creates the same pos id.
 * finish reports success if any slot is available and an all-platforms failure otherwise.
 */
package com.calrono.www.ads;

import com.calrono.www.ForError;
import com.calrono.www.ads.forAds.AdSpace;
import com.calrono.www.ads.platformAds.PlatformAdPool;
import com.calrono.www.ads.platformAds.PlatformAdSpace;
import com.calrono.www.listeners.AdListenerManager;
import com.calrono.www.listeners.PlatformAdListener;
import com.calrono.www.platforms.ForRewardItem;
import com.calrono.www.platforms.IPlatformManagerApi;
import com.calrono.www.platforms.PlatformBaseAd;
import com.calrono.www.platforms.PlatformManagerFactory;
import com.calrono.www.utils.LogUtil;
import com.calrono.www.utils.Util;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 加载广告业务的基类
 */
public abstract class BaseLoad implements PlatformAdListener {

    protected BaseLoad() {
    }

    /**
     * Compared with the number of platform slots in isAllPlatformFinished; nothing in this class
     * advances it.
     */
    protected int loadCount = 0;

    AdSpace mAdSpace;
    int action;
    public String TAG;
    protected PlatformAdSpace pAdSpace;
    /**
     * Pos ids whose platform ad is being created right now, shared by every loader; the
     * copy-on-write list lets threads check, add and remove entries without extra locking.
     */
    public static CopyOnWriteArrayList inProcessingPlatformPosIds = new CopyOnWriteArrayList();

    /**
     * Tags the ad space with a new 36-character random load id and marks it loading; finish clears
     * that flag.
     */
    public BaseLoad(AdSpace adSpace, int action) {
        TAG = getClass().getSimpleName();
        String uuid = Util.getRandomString(36);
        adSpace.setLoadId(uuid);
        mAdSpace = adSpace;
        mAdSpace.setIsloading(true);
        this.action = action;
    }


    abstract void start();

    protected void load(int i) {

        // A null or empty slot list ends at once, and finish then reports failure because
        // getPlatformSuccess finds no available slot.
        if (mAdSpace.getPlatforms() == null || mAdSpace.getPlatforms().isEmpty()) {
            finish(null);
            return;
        }
        // i must be a valid index into the platform list.
        pAdSpace = mAdSpace.getPlatforms().get(i);

        // register listener
        AdListenerManager.getInstance().addPlatFormAdListener(pAdSpace.getPos_id(), this);

        LogUtil.sendMessageReceiver("广告位: " + mAdSpace.getId() + "\n请求方式: " + TAG + "\n执行第--" + (i + 1) + "--个广告" + "\n流量平台: " + pAdSpace.getPlatform() + "\n流量平台广告位: " + pAdSpace.getPos_id());
        PlatformBaseAd ad;
        // A slot whose SDK is invalid or whose platform is disabled gets no ad and is reported as
        // PLATFORM_IS_NOT_ENABLE.
        if (pAdSpace.getPlatform().isSDKValid() && pAdSpace.getPlatform().isEnable()) {
            BannerSize bannerSize = mAdSpace.getBannerSize();

            pAdSpace.setBannerSize(bannerSize);
            pAdSpace.setPosition(mAdSpace.getPosition());
            /* 获取预加载 */
            String pre_load = mAdSpace.getPre_load();


            int exeCount = 0;

            if (inProcessingPlatformPosIds.contains(pAdSpace.getPos_id())) {

                // Polls every 500 ms but breaks on the third check before sleeping, so the wait is
                // at most about one second (check 1 sleeps, check 2 sleeps, check 3 breaks); an
                // interrupt is only printed and the loop goes on.
                while (inProcessingPlatformPosIds.contains(pAdSpace.getPos_id())) {
                    LogUtil.sendMessageReceiver("正在创建此广告：\n" + mAdSpace.getId() + ">>" + pAdSpace.getPlatform() +">>" + pAdSpace.getPos_id() + "\n等待创建广告...");
                    ++exeCount;
                    if (exeCount >= 3) {
                        LogUtil.sendMessageReceiver("不再等待：\n" + mAdSpace.getId() + ">>" + pAdSpace.getPlatform() +">>" + pAdSpace.getPos_id() + "\n创建广告...");
                        break;
                    }
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            ad = PlatformAdPool.getInstance().getAdByPlatFormPosId(pAdSpace.getPos_id(), pAdSpace.getAdType());
            if (ad != null) {
                // Swaps the slot in the list for the pooled ad's own slot, located by indexOf, so
                // later lookups see the space that ad belongs to.
                mAdSpace.getPlatforms().set(mAdSpace.getPlatforms().indexOf(pAdSpace), ad.getAd());
                LogUtil.sendMessageReceiver("广告池已存在此广告：\n" + mAdSpace.getId() + ">>" + pAdSpace.getPlatform() +">>" + pAdSpace.getPos_id() + "\n使用已有广告...");
            } else {
                // Marked before creation so concurrent loaders for this pos id wait; it is removed
                // both on the no-manager path and once creation ends.
                inProcessingPlatformPosIds.add(pAdSpace.getPos_id());
                LogUtil.sendMessageReceiver("广告池不存在此广告：\n" + mAdSpace.getId() + ">>" + pAdSpace.getPlatform() +">>" + pAdSpace.getPos_id() + "\n创建广告...");
                IPlatformManagerApi manager = PlatformManagerFactory.getInstance().getPlatFormManagerByPlatForm(pAdSpace.getPlatform());
                if (manager == null) {
                    LogUtil.sendMessageReceiver("无效渠道: \n广告位: " + mAdSpace.getId() + "\n渠道广告位: " + pAdSpace.getPos_id() + "\n渠道ID: " + pAdSpace.getId() + "\n广告位类型: " + pAdSpace.getAdType() + "\n");
                    inProcessingPlatformPosIds.remove(pAdSpace.getPos_id());
                    AdListenerManager.getInstance().onPlatformAdFailedToLoad(mAdSpace.getId(), pAdSpace, ForError.PLATFORM_UNKOWN);
                    return;
                }
                // createAd hands back a pooled ad when there is one, so under the pool's lock a
                // second loader creating the same pos id at the same time gets the first one's ad.
                synchronized (PlatformAdPool.getInstance()) {
                    ad = manager.createAd(pAdSpace);
                    PlatformAdPool.getInstance().addAd2Pool(pAdSpace.getPos_id(), pAdSpace.getAdType(), ad);
                }
                inProcessingPlatformPosIds.remove(pAdSpace.getPos_id());
                LogUtil.sendMessageReceiver("广告创建已完成：\n" + mAdSpace.getId() + ">>" + pAdSpace.getPlatform() +">>" + pAdSpace.getPos_id());
            }
            // A null ad here comes from a pooled lookup miss followed by createAd returning null,
            // and is reported as GET_PLATFORM_AD_ERROR.
            if (ad == null) {
                AdListenerManager.getInstance().onPlatformAdFailedToLoad(mAdSpace.getId(), pAdSpace, ForError.GET_PLATFORM_AD_ERROR);
                return;
            }
            // Action 2001 always starts the load; any other action starts it only when pre_load is
            // "1", otherwise the ad is created and pooled but not loaded.
            if (action == 2001) {
                load(ad, mAdSpace.getId());
            } else if ("1".equals(pre_load)) {
                load(ad, mAdSpace.getId());
            }

        } else {
            LogUtil.sendMessageReceiver("流量平台不可用：\n" + mAdSpace.getId() + ">>" + pAdSpace.getPlatform() +">>" + pAdSpace.getPos_id());
            AdListenerManager.getInstance().onPlatformAdFailedToLoad(mAdSpace.getId(), pAdSpace, ForError.PLATFORM_IS_NOT_ENABLE);

        }

    }

    /**
     * Clears the loading flag before notifying, then treats the ad space as loaded if at least one
     * slot is available.
     */
    protected void finish(PlatformAdSpace pAdSpace) {
        mAdSpace.setIsloading(false);

        String event = "";
        if (getPlatformSuccess() != null) {
            AdListenerManager.getInstance().onAdLoaded(mAdSpace);
            event = "广告加载成功";
        } else {
            AdListenerManager.getInstance().onAdFailedToLoad(mAdSpace, ForError.ALL_PLATFORM_AD_FAIL_ERROR);
            event = "广告加载失败";
        }

        try {
            LogUtil.sendMessageReceiver("事件: finish -> " + event + "\n请求方式: " + TAG + "\n广告位: " + mAdSpace.getId());
        } catch (Exception e) {
        }
    }

    /**
     * True once loadCount reaches the slot count, e.g. three slots and loadCount 3.
     */
    protected boolean isAllPlatformFinished() {
        if (loadCount >= mAdSpace.getPlatforms().size()) {
            LogUtil.sendMessageReceiver(TAG + mAdSpace.getId() + " All platform ad was loaded.");
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the first available slot in list order, or null if none is available or the list is
     * null.
     */
    private PlatformAdSpace getPlatformSuccess() {
        PlatformAdSpace pas = null;
        if (mAdSpace.getPlatforms() == null) {
            return null;
        }
        for (PlatformAdSpace ads : mAdSpace.getPlatforms()) {
            if (ads.isAvailable()) {
                pas = ads;
                break;
            }
        }
        return pas;
    }

    private void load(PlatformBaseAd ad, String apsId) {

        // The log line sits in its own try so an exception while building it does not stop ad.load
        // from running.
        try {
            LogUtil.sendMessageReceiver("开始load...\n执行方式: " + this.getClass().getSimpleName() + "\n广告位: " + mAdSpace.getId() + "\n渠道广告位: " + ad.getAd().getPos_id() + "\n渠道: " + ad.getAd().getPlatform() + "\n广告位类型: " + ad.getAd().getAdType());
        } catch (Exception e) {
            e.printStackTrace();
        }

        ad.load(apsId);
    }


    /**
     * Display, click, close and reward callbacks do nothing here; subclasses may override them.
     */
    @Override
    public void onPlatformAdDisplayed(String apsId, PlatformAdSpace as) {

    }

    @Override
    public void onPlatformAdFailedToDisplay(String apsId, PlatformAdSpace as, ForError error) {

    }

    @Override
    public void onPlatformAdClicked(String apsId, PlatformAdSpace as) {
    }

    @Override
    public void onPlatformAdClosed(String apsId, PlatformAdSpace as) {
    }

    @Override
    public void onPlatformUserEarnedReward(String apsId, PlatformAdSpace as, ForRewardItem rewardItem) {

    }

}
