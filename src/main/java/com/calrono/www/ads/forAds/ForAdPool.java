/*
 * Keeps one process-wide map from position id to AdSpace, and registers as an observer of the
 * config manager through init. A config update sets the platform ad types, merges the positions
 * into the map and starts a load for each valid one. load starts valid positions directly and asks
 * the server for config for the rest. Display and hide calls look positions up through
 * getAdSpaceById, which stores an invalid placeholder for an unknown id. That placeholder is
 * replaced once config for the id arrives. Each banner's requested screen position is remembered,
 * with BOTTOM as the default.
 */
package com.calrono.www.ads.forAds;

import android.app.Activity;
import android.text.TextUtils;

import com.calrono.www.ads.AdType;
import com.calrono.www.ads.BannerPosition;
import com.calrono.www.ads.SingleLoadTask;
import com.calrono.www.ads.platformAds.PlatformAdPool;
import com.calrono.www.ads.platformAds.PlatformAdSpace;
import com.calrono.www.configs.FORADSConfigManager;
import com.calrono.www.http.ForEventHttpAgency;
import com.calrono.www.http.ForHttpAgency;
import com.calrono.www.logical.ResponseHandleTag;
import com.calrono.www.observers.Observer;
import com.calrono.www.platforms.PlatformBaseAd;
import com.calrono.www.platforms.PlatformManagerFactory;
import com.calrono.www.utils.LogUtil;
import com.ftcomm.www.http.FtThreadPoolUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;

public class ForAdPool implements Observer {

    /**
     * ConcurrentHashMap because positions are added from config updates and lookups while load
     * threads read them.
     */
    Map<String, AdSpace> adSpacePool = new ConcurrentHashMap<>();

    private ForAdPool() {
    }

    /**
     * Holder-class idiom: the JVM creates INSTANCE once, on the first getInstance call, and class
     * initialization makes it thread-safe without locking.
     */
    private static class AdSpacesManagerHolder {
        private static final ForAdPool INSTANCE = new ForAdPool();
    }

    public static final ForAdPool getInstance() {
        return AdSpacesManagerHolder.INSTANCE;
    }

    /**
     * Position id to the BannerPosition last passed to displayBanner.
     */
    private Map<String, BannerPosition> bannerPositionMap = new ConcurrentHashMap<>();

    public void init() {
        FORADSConfigManager.getInstance().addObserver(this);
    }

    public Map<String, AdSpace> getAdSpacePool() {
        return adSpacePool;
    }

    //update the pool from the config of the position
    public synchronized void updataPoolFromConfig(ArrayList<AdSpace> ad_spaces, int action) {

        // INIT rebuilds from scratch: the platform pool is reinitialized and all positions
        // dropped.
        if (action == ResponseHandleTag.INIT) {
            PlatformAdPool.getInstance().init();
            adSpacePool.clear();
        }

        // Merge rule: a new id is added. An existing valid entry is kept, and the incoming one is
        // not stored. An existing invalid entry, such as a placeholder from getAdSpaceById, is
        // replaced, and its hide flag carries over to the new object.
        for (AdSpace space : ad_spaces) {
            if (adSpacePool.containsKey(space.getId())) {
                AdSpace ad_space = adSpacePool.get(space.getId());
                if (!ad_space.isValid()) {
                    //保留之前设置的隐藏状态
                    space.setHide(ad_space.isHide());
                    adSpacePool.put(space.getId(), space);
                }
            } else {
                adSpacePool.put(space.getId(), space);
            }
        }
        // Loads are started from the incoming list after the map has been updated.
        dealAdSpaces(ad_spaces, action);
    }

    public void dealAdSpaces(ArrayList<AdSpace> ad_spaces, int action) {

        for (AdSpace space : ad_spaces) {
            // A null or invalid entry is skipped; the later entries still load.
            if (space == null || !space.isValid()) {
                continue;
            }
            space.loadAd(action);
        }
    }

    /**
     * Clears the hide flag and records the position first. A position with no valid config gets a
     * DISPLAY_BANNER config request instead of a display; otherwise it displays through display().
     */
    public void displayBanner(String position_id, BannerPosition position, Activity activity) {
        LogUtil.print("ForAdPool>>>showBanner");

        AdSpace adSpace = ForAdPool.getInstance().getAdSpaceById(position_id);
        if (adSpace != null) {
            adSpace.setHide(false);
        }

        // Stored before the validity check, so the position is known even when the banner first
        // has to fetch config.
        bannerPositionMap.put(position_id, position);

        if (adSpace == null || !adSpace.isValid()) {
            LogUtil.sendMessageReceiver("此Banner广告位不可用，开始请求配置：>>" + position_id);
            // DISPLAY_BANNER fetches config for a banner that has none yet.
            load(new String[]{position_id}, ResponseHandleTag.DISPLAY_BANNER);
            return;
        }

        display(position_id, activity);
    }

    /**
     * A position with no valid config sends process event "7", the same event displayAd sends for
     * native ads, and does not display.
     */
    public void display(String position_id, Activity activity) {

        AdSpace adSpace = ForAdPool.getInstance().getAdSpaceById(position_id);
        if (adSpace != null) {
            adSpace.setHide(false);
        }

        if (adSpace == null || !adSpace.isValid()) {
            LogUtil.sendMessageReceiver("此广告位不可用，是否还没有请求配置？>>" + position_id);
            ForEventHttpAgency.getInstance().sendEvent_Process(position_id, "7", 0, null);
            return;
        }
        adSpace.displayAd(activity);
    }

    /**
     * Marks the position hidden and asks each platform ad that is valid and currently displaying
     * to hide the banner. After that the position is marked as not displaying.
     */
    public void hideBanner(String position_id) {

        AdSpace adSpace = ForAdPool.getInstance().getAdSpaceById(position_id);
        adSpace.setHide(true);

        List<PlatformAdSpace> platformAdSpaceList = adSpace.getPlatforms();
        if (platformAdSpaceList == null || platformAdSpaceList.isEmpty()) {
            return;
        }

        for (PlatformAdSpace space : platformAdSpaceList) {
            PlatformBaseAd platformAd = PlatformAdPool.getInstance().getAdByPlatFormPosId(space.getPos_id(), space.getAdType());

            if (platformAd != null && platformAd.isValid() && platformAd.isDisplaying()) {
                platformAd.hideBanner(position_id);
            }
        }

        getInstance().getAdSpaceById(position_id).setDisplaying(false);
        LogUtil.print("没有在展示的广告.");
    }


    /**
     * An unknown id creates and stores an invalid placeholder, so later lookups return the same
     * object. Synchronized, as updataPoolFromConfig is, so two callers do not create separate
     * placeholders and a placeholder does not replace a config stored at the same time.
     */
    public synchronized AdSpace getAdSpaceById(String localAdSpaceId) {

        // An empty or null id returns null without storing a placeholder, which is why callers
        // such as loadOnDisplay check for null.
        if(TextUtils.isEmpty(localAdSpaceId)){
            return null;
        }

        if (!adSpacePool.containsKey(localAdSpaceId)) {
            AdSpace ad_space = new AdSpace();
            ad_space.setId(localAdSpaceId);
            ad_space.setValid(false);
            adSpacePool.put(localAdSpaceId, ad_space);
            return ad_space;
        }
        return adSpacePool.get(localAdSpaceId);
    }


    /**
     * Empty ids are skipped. Positions with valid config start loading at once, and the other ids
     * are collected for a single config request. That request also carries the integrated
     * platforms and the action.
     */
    public void load(String[] ids, int action) {

        if (ids == null || ids.length < 1) {
            return;
        }

        ArrayList<String> nullIds = new ArrayList<>();

        for (String id : ids) {
            if (TextUtils.isEmpty(id)) {
                continue;
            }
            AdSpace space = adSpacePool.get(id);
            if (space != null && space.isValid()) {
                space.loadAd(action);
            } else {
                nullIds.add(id);
            }
        }
        // The same ids are sent both as an array and as a JSON array string.
        JSONArray jsonArray =  new JSONArray(nullIds);
        ForHttpAgency.getInstance().getConfig(nullIds.toArray(new String[nullIds.size()]), 
        		PlatformManagerFactory.getInstance().getIntegratedPlatforms(), action,jsonArray.toString());


    }

    /**
     * Runs a SingleLoadTask for the position on the shared thread pool, starting at startIndex.
     */
    public void singleLoad(AdSpace space, int startIndex) {
        FtThreadPoolUtils.execute(new SingleLoadTask(space, startIndex));
    }


    /**
     * Platform ad types are set before the merge, so the stored and loaded spaces already carry
     * them.
     */
    @Override
    public void updata(ArrayList<AdSpace> ad_spaces, int action) {
        setPlatformAdType(ad_spaces);
        updataPoolFromConfig(ad_spaces, action);
    }

    public void resetAdSpace(String ad_space_id) {
        AdSpace adSpace = adSpacePool.get(ad_space_id);
        adSpace.resetAdSpace();
    }

    public void setPlatformAdType(ArrayList<AdSpace> ad_spaces) {
        if (ad_spaces == null || ad_spaces.isEmpty()) return;
        for (AdSpace space : ad_spaces) {
            space.resetPlatformAdType();
        }
    }

    /**
     * Reload after a display: banners are skipped, and so is a position whose show_request is "0"
     * (the default is "1"). Otherwise the position reloads through load, so a position without
     * valid config fetches it.
     */
    public void loadOnDisplay(String index_position_id) {
        AdSpace space = getAdSpaceById(index_position_id);
        if (space == null) return;
        //banner 不需要此控制过程
        if (AdType.BANNERAD.getId().equalsIgnoreCase(space.getAd_type())) return;

        if ("0".equals(space.getShow_request())) {
            return;
        }
        LogUtil.sendMessageReceiver("执行广告位: " + space.getId() + " 开始重新加载广告");
        // LOAD is the reload action used after display and close.
        ForAdPool.getInstance().load(new String[]{space.getId()}, ResponseHandleTag.LOAD);
    }

    /**
     * Unlike loadOnDisplay, a close always reloads, without the banner or show_request check.
     */
    public void loadOnClose(String index_position_id) {
        AdSpace adSpace = getAdSpaceById(index_position_id);
        if (adSpace == null) return;
        LogUtil.sendMessageReceiver("执行广告位: " + adSpace.getId() + " 开始重新加载广告");
        ForAdPool.getInstance().load(new String[]{adSpace.getId()}, ResponseHandleTag.LOAD);
    }

    /**
     * Banners never passed to displayBanner default to BOTTOM.
     */
    public BannerPosition getBannerPositionByAdSpaceId(String position_id) {
        BannerPosition position = bannerPositionMap.get(position_id);
        if (position == null) {
            return BannerPosition.BOTTOM;
        } else {
            return position;
        }
    }


}
