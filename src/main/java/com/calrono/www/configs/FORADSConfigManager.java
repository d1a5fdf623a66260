/*
 * Loads ad-space configuration from an asset JSON file, from an HTTP response body (which is also
 * cached in shared preferences), or from that cache, and passes each payload to init. The first
 * payload that parses becomes the static config: every ad space in it is reset, stamped with the
 * payload's id, and handed to every registered observer. Any later payload is merged into the
 * existing list, and only its own newly parsed spaces are handed on. The config and the observer
 * list are both static and shared, and clear empties the config so that the next load is handled
 * as a first load again.
 */
package com.calrono.www.configs;

import android.content.res.AssetManager;

import com.calrono.www.ads.forAds.AdSpace;
import com.calrono.www.ads.platformAds.PlatformAdSpace;
import com.calrono.www.context.ApplicationContext;
import com.calrono.www.logical.FORADSSDKLogical;
import com.calrono.www.logical.ForAdsLog;
import com.calrono.www.logical.ResponseHandleTag;
import com.calrono.www.observers.Observer;
import com.calrono.www.observers.Observerable;
import com.calrono.www.platforms.Platform;
import com.calrono.www.utils.LogUtil;
import com.ftcomm.www.http.FtResponse;
import com.ftcomm.www.utils.FtUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FORADSConfigManager implements Observerable {
    /**
     * Shared-preference key that obtainByHttp writes the raw response body under and that
     * obtainByCache reads back.
     */
    public static final String ADSPACESCONFIG = "FORADS_AdSpaces_Config";

    /**
     * Holds the parsed config, not the manager. Null means nothing has been loaded yet, and init
     * uses this to choose between the first-load branch and the merge branch.
     */
    private static FORADSConfig instance = null;
    /**
     * Static, so observers are shared by every caller. notifyObserver walks it by index and calls
     * each observer on the notifying thread.
     */
    private static List<Observer> observerList = new ArrayList<>();

    private FORADSConfigManager() {
    }

    public static final FORADSConfigManager getInstance() {
        return FORADSConfigManagerHolder.INSTANCE;
    }

    /**
     * Holder idiom: INSTANCE is built on the first getInstance call, and the JVM's class
     * initialisation makes that build happen once.
     */
    private static class FORADSConfigManagerHolder {
        private static final FORADSConfigManager INSTANCE = new FORADSConfigManager();
    }


    /**
     * 从配置文件读取配置初始化广告配置
     */
    public void obtainByFile() {
        // The asset is read only while nothing is loaded. If a config already exists, the method
        // only writes the log line below.
        if (instance == null) {
            InputStream inputStream = null;
            BufferedReader bufferedReader = null;
            try {
                LogUtil.sendMessageReceiver("检查是否有配置文件");
                String forads_setting_name = "forads_android.json";
                if (!FtUtil.isFileExistsInAssets(ApplicationContext.appContext, forads_setting_name)) {
                    LogUtil.sendMessageReceiver("没有找到配置文件 : " + forads_setting_name);
                    // With no asset file an empty config is installed, so a later HTTP or cache
                    // load takes init's merge branch rather than its reset-and-stamp first-load
                    // branch.
                    instance = new FORADSConfig();
                    return;
                }
                LogUtil.sendMessageReceiver("已发现配置文件，正在读取数据...");
                AssetManager am = ApplicationContext.appContext.getAssets();

                inputStream = am.open(forads_setting_name);
                bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
                StringBuilder sb = new StringBuilder();
                String temp;
                // readLine drops the line breaks, so the lines are joined without them before
                // being parsed as one JSON string.
                while ((temp = bufferedReader.readLine()) != null) {
                    sb.append(temp);
                }

                String data = sb.toString();
                LogUtil.sendMessageReceiver("取配置文件读取完毕,进行实例化...");

                inputStream.close();

                bufferedReader.close();

                init(data, ResponseHandleTag.INIT);
            } catch (IOException e) {
                // Any read or parse failure leaves instance null, so a later obtain call still
                // gets a first load.
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            ForAdsLog.i(ForAdsLog.INIT_TAG, "使用配置文件初始化");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 从服务端获取广告配置
     */
    public synchronized void obtainByHttp(FtResponse ftResponse) {
        String data = ftResponse.getBody();
        // The body is cached before it is parsed, so even an unparseable body replaces the cached
        // copy.
        FORADSSDKLogical.mSharedPreferencesHelper.put(ADSPACESCONFIG, data);
        LogUtil.sendMessageReceiver("缓存数据成功");
        init(data, ResponseHandleTag.INIT);
        try {
            ForAdsLog.i(ForAdsLog.INIT_TAG, "使用线上配置初始化");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 使用缓存初始化广告配置
     */

    public void obtainByCache() {
        // With no cache the default "" fails JSONObject parsing in init, which logs the error and
        // returns with nothing changed.
        String cache_str = FORADSSDKLogical.mSharedPreferencesHelper.getSharedPreference(ADSPACESCONFIG, "").toString();
        init(cache_str, ResponseHandleTag.INIT);
        try {
            ForAdsLog.i(ForAdsLog.INIT_TAG, "使用缓存配置初始化");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forgets the config, so that the next load obtains it as the first one did.
     */
    public synchronized void clear() {
        instance = null;
    }

    private synchronized void init(String jsonStr, int action) {
        String requestId;
        Gson gson = new Gson();
        try {
            JSONObject tempJson = new JSONObject(jsonStr);
            // A payload without "id" throws here, and init aborts before touching the config. A
            // missing is_test_device makes optBoolean return false, and that global is set before
            // either branch runs.
            requestId = tempJson.getString("id");
            ApplicationContext.is_test_device = tempJson.optBoolean("is_test_device");
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtil.sendErrorMessage("解析数据失败.>> + " + jsonStr);
            return;
        }

        if (instance == null) {
            // 首次初始化
            try {
                // If Gson fails, instance stays null and the check below returns with no observer
                // notified.
                instance = gson.fromJson(jsonStr, FORADSConfig.class);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (instance == null) {
                return;
            }

            // On a first load each space is reset and tagged with the payload id, and the whole
            // list is then sent to the observers.
            for (AdSpace adSpace : instance.getAds()) {
                adSpace.resetAdSpace();
                adSpace.setRequestUuid(requestId);
            }

            notifyObserver(instance.getAds(), action);
        } else {
            // 添加广告配置

            try {
                // A config already exists, so the payload is re-parsed as an object and merged.
                addAdSpaces(new JSONObject(jsonStr), action);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Requires a loaded config; a null instance throws here. Only PlatformAdSpace entries whose
     * platform is the same object as the given one are removed; the ad spaces themselves stay.
     */
    public void removeAllAdConfigByPlatform(Platform platform) {
        if (instance.getAds() == null || instance.getAds().size() < 1) {
            return;
        }
        synchronized (instance.getAds()) {
            Iterator<AdSpace> adSpaceIterator = instance.getAds().iterator();
            while (adSpaceIterator.hasNext()) {
                AdSpace adSpace = adSpaceIterator.next();
                if (adSpace.getPlatforms() == null || adSpace.getPlatforms().size() < 1) {
                    continue;
                }
                try {
                    // Matches are collected first and removed after the loop, because removing
                    // inside the for-each would throw ConcurrentModificationException.
                    List<PlatformAdSpace> removeConfigs = new ArrayList<>();
                    for (PlatformAdSpace platformAdSpace : adSpace.getPlatforms()) {

                        //过滤掉需要删除的平台
                        if (platformAdSpace.getPlatform() == platform) {
                            removeConfigs.add(platformAdSpace);
                        }
                    }
                    adSpace.getPlatforms().removeAll(removeConfigs);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * When nothing is loaded it hands the payload to init, which treats it as a first load.
     * Otherwise "ver", "id" and "ads" must all be present. The value of "ver" is unused, but a
     * missing key throws, the exception is caught, and nothing is merged.
     */
    public synchronized void addAdSpaces(JSONObject json, int action) {
        try {
            if (instance == null) {
                init(json.toString(), action);
                return;
            }
            String requestId;
            Gson gson = new Gson();
            json.getString("ver");
            requestId = json.getString("id");
            ArrayList<AdSpace> dataJson = gson.fromJson(json.getJSONArray("ads").toString(), new TypeToken<ArrayList<AdSpace>>() {
            }.getType());
            for (AdSpace adSpace : dataJson) {
                adSpace.setRequestUuid(requestId);
            }
            ArrayList<AdSpace> newList = new ArrayList<>();
            // The incoming spaces are put first on purpose; see the de-duplication below.
            newList.addAll(dataJson);

            if (instance.getAds() != null && !instance.getAds().isEmpty()) {
                newList.addAll(instance.getAds());
            }

            // A HashSet keeps the first of any equal elements. Because the new spaces come first,
            // an incoming space displaces an equal old one: with new [A'] and old [A, B], where A'
            // equals A, the result holds A' and B. The list order is not preserved.
            ArrayList<AdSpace> listWithoutDuplicates = new ArrayList<>(new HashSet<>(newList));
            instance.setAds(listWithoutDuplicates);
            // Observers receive only the newly parsed spaces, not the merged list.
            notifyObserver(dataJson, action);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void addObserver(Observer observer) {
        // Held once, so a second init without destroy does not apply each config twice.
        if (!observerList.contains(observer)) {
            // The contains check keeps each observer in the list once, no matter how often it is
            // added.
            observerList.add(observer);
        }
    }

    @Override
    public void removeObserver(Observer observer) {
        if (!observerList.isEmpty()) {
            observerList.remove(observer);
        }
    }

    @Override
    public synchronized void notifyObserver(ArrayList<AdSpace> adsToUpdate, int action) {
        for (int i = 0; i < observerList.size(); i++) {
            observerList.get(i).updata(adsToUpdate, action);
        }
    }

    /**
     * Before any config is loaded, instance is null and this call throws NullPointerException.
     */
    public ArrayList<AdSpace> getAdSpaces() {
        return instance.getAds();
    }
}
