package com.calrono.www.ads.forAds;

import android.app.Activity;

import com.calrono.www.ForError;
import com.calrono.www.ads.AdState;
import com.calrono.www.ads.AdType;
import com.calrono.www.ads.FanOutLoadTask;
import com.calrono.www.ads.WaterFallLoadTask;
import com.calrono.www.ads.platformAds.PlatformAdPool;
import com.calrono.www.ads.platformAds.PlatformAdSpace;
import com.calrono.www.context.ForadsApplication;
import com.calrono.www.http.ForEventHttpAgency;
import com.calrono.www.listeners.AdListenerManager;
import com.calrono.www.platforms.Platform;
import com.calrono.www.platforms.PlatformBaseAd;
import com.calrono.www.utils.LogUtil;
import com.ftcomm.www.http.FtThreadPoolUtils;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Ad position that picks a waterfall or fan-out load task from request_type and shows the first
 * ready platform ad.
 */
public class AdSpace extends ForBidAdSpace {


    /**
     * The body runs on a new thread, so synchronized only guards thread creation; the isloading
     * check and set below are synchronized on the ad space, so only one of two near-simultaneous
     * calls passes it.
     */
    public synchronized void loadAd(final int action) {

        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    LogUtil.sendMessageReceiver("广告位：" + id + " 等待初始化完成后开始load...");
                    // Waits at most 2 seconds for platform init; on timeout or interrupt loading
                    // goes ahead anyway.
                    Platform.initLatch.await(2000, TimeUnit.MILLISECONDS);
                    LogUtil.sendMessageReceiver("广告位：" + id + " 初始化完成，开始load...");
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // A second load while one is running is dropped, not queued; resetAdSpace clears
                // the flag.
                synchronized (AdSpace.this) {
                    if (isloading) {
                        LogUtil.sendMessageReceiver("广告位：" + id + " 正在load.");
                        return;
                    } else {
                        setIsloading(true);
                        adState = AdState.LOADING;
                    }
                }

                // The task is created once and reused; any request_type other than "2" loads as a
                // waterfall ("1").
                if (loadTask == null) {
                    if ("2".equals(request_type)) {
                        loadTask = new FanOutLoadTask(AdSpace.this, action);
                    } else {
                        loadTask = new WaterFallLoadTask(AdSpace.this, action);
                    }
                }

                // The reused task gets this call's action, so the latest action wins.
                loadTask.setAction(action);
                ForadsApplication.getInstance().addLifecycleCallback(loadTask);

                if (needRequestBid()) {
                    requestBiddingServer();
                } else {
                    // Each non-bidding load gets a fresh random loadId.
                    FtThreadPoolUtils.execute(loadTask.setLoadId(UUID.randomUUID().toString()));
                }

            }
        }).start();

    }

    public void displayAd(Activity activity) {
        //原生广告不能通过 SDK 进行展示，需要研发自己渲染展示
        if (ad_type.equalsIgnoreCase(AdType.NATIVEAD.getId())) {
            LogUtil.sendMessageReceiver("原生广告不能通过SDK 进行展示，需要研发自己渲染展示");
            ForEventHttpAgency.getInstance().sendEvent_Process(id, "7", 0, null);
            return;
        }

        // Null or empty platforms is reported as an invalid placement id rather than as no fill.
        if (platforms == null || platforms.isEmpty()) {
            AdListenerManager.getInstance().onAdFailedToDisplay(this, ForError.INVALID_PLEAMENTID);
            return;
        }

        try {
            // Platforms are tried in list order and the first loaded, valid pool ad is shown.
            for (PlatformAdSpace space : platforms) {
                if (!space.isAvailable()) {
                    continue;
                }

                if (!space.getPlatform().isSDKValid() || !space.getPlatform().isEnable()) {
                    continue;
                }

                //展示前从pool中重新获得一次广告对象
                PlatformBaseAd platformAd = PlatformAdPool.getInstance().getAdByPlatFormPosId(space.getPos_id(), space.getAdType());

                if (platformAd != null && platformAd.isLoaded() && platformAd.isValid()) {
                    platformAd.display(id, activity);
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A banner with no ready ad still counts as displaying and starts auto refresh, so the
        // banner shows when a later load succeeds; before the first load has made its task, that
        // load's finish starts the refresh.
        if (ad_type.equals(AdType.BANNERAD.getId())) {
            displaying = true;
            if (loadTask != null) {
                loadTask.startAutoRefresh();
            }
            return;
        }
        // displaying stays true from an earlier show, so the error names that case first.
        if (displaying) {
            LogUtil.print("》》》》广告位正在展示.");
            AdListenerManager.getInstance().onAdFailedToDisplay(this, ForError.AD_IS_ALREADY_SHOWING);
        } else {
            AdListenerManager.getInstance().onAdFailedToDisplay(this, ForError.NO_AD_VALID);
        }
        LogUtil.print("无可用广告.");
    }

}
