/*
 * Singleton that forwards each FTAdListener callback to at most one listener registered per key,
 * then writes a log line. Keys are matched against ad.getId(), or against the adspaceId argument
 * for failures, so a listener must be registered under the id the ads carry. Listener calls made
 * from HttpResponseHandler reach the pool either directly on the handler's thread or through
 * runOnUiThread.
 */
package com.selvotro.www.logical;

import com.selvotro.www.models.Ad;

import java.util.HashMap;

/**
 * 监听管理器
 */

public class ListenerManager implements FTAdListener {
    /**
     * Holds one listener per key. A plain HashMap is used, with null as the lookup result for
     * unregistered keys.
     */
    HashMap<String, FTAdListener> adListenerPool = new HashMap<>();

    private ListenerManager() {
    }

    public static final ListenerManager getInstance() {
        return ListenerManagerHolder.INSTANCE;
    }

    /**
     * Registering again under the same key replaces the earlier listener.
     */
    public void setAdListenner2pool(String key,FTAdListener ftAdListener){
        adListenerPool.put(key,ftAdListener);
    }

    @Override
    public void onAdLoaded(Ad ad) {
        // A null ad ends the call before the lookup and the log line.
        if (ad==null)return;
        if (adListenerPool.get(ad.getId())!=null){
            adListenerPool.get(ad.getId()).onAdLoaded(ad);
        }
        try {
            FtadLog.i(FtadLog.CACHE_AD, "onAdLoaded id：" + ad.getId());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAdLoadFailed(String adspaceId, String msg) {
        // The lookup uses the passed id directly, with no Ad needed, which lets
        // HttpResponseHandler report ids taken from the request's ext JSON.
        if (adListenerPool.get(adspaceId)!=null){
            adListenerPool.get(adspaceId).onAdLoadFailed(adspaceId,msg);
        }
        try {
            FtadLog.i(FtadLog.CACHE_AD, "onAdLoadFailed id：" + adspaceId  + " | msg：" + msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAdDisplayed(Ad ad) {

        if (adListenerPool.get(ad.getId())!=null)
            adListenerPool.get(ad.getId()).onAdDisplayed(ad);
        try {
            FtadLog.i(FtadLog.DISPLAY_TAG, "onAdDisplayed id：" + ad.getId() );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAdClicked(Ad ad) {
        if (adListenerPool.get(ad.getId()) != null)
            adListenerPool.get(ad.getId()).onAdClicked(ad);

        try {
            FtadLog.i(FtadLog.DISPLAY_TAG, "onAdClicked id：" + ad.getId() );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAdClosed(Ad ad) {

        if (adListenerPool.get(ad.getId()) != null)
            adListenerPool.get(ad.getId()).onAdClosed(ad);

        try {
            FtadLog.i(FtadLog.DISPLAY_TAG, "onAdClosed id：" + ad.getId() );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUserEarnedReward(Ad ad) {
        if (adListenerPool.get(ad.getId()) != null)
            adListenerPool.get(ad.getId()).onUserEarnedReward(ad);

        try {
            FtadLog.i(FtadLog.DISPLAY_TAG, "onUserEarnedReward id：" + ad.getId());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holder idiom: the JVM builds INSTANCE when this class is first loaded, which happens on the
     * first getInstance call, and class loading makes that initialization thread-safe.
     */
    private static class ListenerManagerHolder {
        private static final ListenerManager INSTANCE = new ListenerManager();
    }
}
