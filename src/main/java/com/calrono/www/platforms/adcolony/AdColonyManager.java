/*
 * Singleton that starts the AdColony SDK and applies its privacy settings. init asks the server
 * for the ADCOLONY position list and configures AdColony with those zone ids. It then marks the
 * platform initialized and replays every ad that queued itself while waiting. setCcpaState and
 * setGdprState read stored consent states into a shared AdColonyAppOptions. That object goes into
 * configure at init time, or is pushed live once the SDK is initialized.
 */
package com.calrono.www.platforms.adcolony;

import android.text.TextUtils;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAppOptions;
import com.calrono.www.context.ApplicationContext;
import com.calrono.www.http.ForHttpAgency;
import com.calrono.www.logical.FORADSSDKLogical;
import com.calrono.www.platforms.BasePlatfromManager;
import com.calrono.www.platforms.Platform;
import com.calrono.www.platforms.PlatformBaseAd;
import com.calrono.www.utils.LogUtil;
import com.ftcomm.www.http.FtRequest;
import com.ftcomm.www.http.FtResponse;
import com.ftcomm.www.http.IFtHttpCallBack;
import com.ftcomm.www.utils.ClazzUtils;
import com.ftcomm.www.utils.JSONUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdColonyManager extends BasePlatfromManager {

    private AdColonyAppOptions options;
    /**
     * Filled by ad classes in this package whose load runs before AdColony is configured, and
     * emptied after the replay in init.
     */
    protected ArrayList<PlatformBaseAd> needLoadAds = new ArrayList<>();


    private AdColonyManager() {
    }

    /**
     * 单例模式获取实例化唯一对象
     */
    public final static AdColonyManager getInstance() {
        // The holder class is loaded on the first call to getInstance, so the one instance is
        // created lazily. JVM class initialization keeps that creation thread-safe.
        return AdColonyManagerHolder.INSTANCE;
    }

    @Override
    public boolean isSdkValid() {
        // Passes the fully qualified name of the AdColony entry class to ClazzUtils, so the other
        // methods can check it before calling the SDK.
        return ClazzUtils.classIsValid("com.adcolony.sdk.AdColony");
    }

    @Override
    public boolean isEnable() {
        return !TextUtils.isEmpty(initKey);
    }

    @Override
    public void init() {
        super.init();
        // Without an app key, init stops here: isEnable also returns false, and queued ads stay in
        // the queue.
        if (TextUtils.isEmpty(initKey)) {
            LogUtil.sendMessageReceiver("AdColony application id.");
            return;
        }
        // Options made earlier by a consent setter are kept, so consent set before init goes into
        // configure.
        if (options == null) {
            options = new AdColonyAppOptions();
        }
        options.setKeepScreenOn(true).setTestModeEnabled(ApplicationContext.isDebug);
        //AdColony 单独做广告位的初始化
        ArrayList<String> platforms = new ArrayList<>();
        platforms.add(Platform.ADCOLONY.getId());
        // Zones are fetched asynchronously, so isInit stays false until this callback succeeds,
        // and loads made before then are queued.
        ForHttpAgency.getInstance().getAdByPlatfoms(platforms, new IFtHttpCallBack() {
            @Override
            public void onResponse(int count, FtRequest mRequest, FtResponse mResponse, String errorBody) {
                LogUtil.print(AdColonyManager.this.getClass().getSimpleName() + " request=" + mRequest.toString());
                LogUtil.print(AdColonyManager.this.getClass().getSimpleName() + " mResponse=" + mResponse.toString());

                try {
                    if (TextUtils.isEmpty(mResponse.getBody())) {
                        return;
                    }
                    JSONObject jsonObject = new JSONObject(mResponse.getBody());
                    // Configuration goes ahead only on HTTP 200 with result "0". Any other reply
                    // ends silently. A missing result key throws JSONException, which the catch
                    // below logs.
                    if (mResponse.getCode() == 200 && "0".equals(jsonObject.getString("result"))) {
                        JSONArray platform_pos = jsonObject.isNull("platforms") ? null : jsonObject.getJSONArray("platforms");
                        if (null == platform_pos || platform_pos.length() < 1) {
                            LogUtil.print(AdColonyManager.this.getClass().getSimpleName() + " 没有获取到广告位列表.");
                            return;
                        }
                        // Only the first entry whose id matches ADCOLONY, ignoring case, is used.
                        // The return after configuring skips any later entries.
                        for (int i = 0; i < platform_pos.length(); i++) {
                            JSONObject jsonObject1 = platform_pos.getJSONObject(i);
                            if (null == jsonObject1) {
                                continue;
                            }
                            if (!Platform.ADCOLONY.getId().equalsIgnoreCase(jsonObject1.getString("id"))) {
                                continue;
                            }
                            // getJSONArray throws if the pos key is missing. That ends init
                            // through the catch, before configure runs.
                            JSONArray ads = jsonObject1.getJSONArray("pos");
                            if (null == ads) {
                                continue;
                            }

                            // configure takes the zone ids as a String array. For example, a pos
                            // array of two ids becomes a two-element array.
                            ArrayList<String> zone_ids = JSONUtil.JSONArray2Array(ads);
                            String[] zone_ids_array = new String[zone_ids.size()];
                            zone_ids.toArray(zone_ids_array);
                            LogUtil.logArray(AdColonyManager.this.getClass().getSimpleName(), zone_ids_array);
                            AdColony.configure(ApplicationContext.appContext, options, initKey, zone_ids_array);
                            Platform.ADCOLONY.setSdkVer(getSDKVersion());
                            // isInit must be set before the replay. Otherwise each queued ad's
                            // load would add itself back to needLoadAds while the list is being
                            // iterated.
                            isInit = true;
                            Platform.ADCOLONY.setInit(true);
                            if (null != needLoadAds && !needLoadAds.isEmpty()) {
                                for (PlatformBaseAd baseAd : needLoadAds) {
                                    baseAd.load();
                                }
                            }
                            // The queue is cleared after the replay, so no ad is reloaded by a
                            // later response.
                            needLoadAds.clear();
                            return;
                        }
                        // Reached only when the reply succeeded but no entry carried the ADCOLONY
                        // id.
                        LogUtil.print(AdColonyManager.this.getClass().getSimpleName() + " 没有ADCOLONY广告位配置列表,请检查后台是否配置ADCOLONY.");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

    }

    @Override
    public String getSDKVersion() {
        if (isSdkValid()) {
            return AdColony.getSDKVersion();
        }
        return super.getSDKVersion();
    }

    @Override
    public void setCcpaState() {
        if (!isSdkValid() || !isEnable()) {
            return;
        }
        if (options == null) {
            options = new AdColonyAppOptions();
        }
        // The stored value defaults to 0. State 1 sets the CCPA consent string to "1" and state 2
        // sets it to "0". State 0, or any other value, leaves the options as they are.
        int state = (Integer) FORADSSDKLogical.mSharedPreferencesHelper.getSharedPreference("gad_rdp", 0);
        switch (state) {
            case 0:
                LogUtil.sendMessageReceiver("AdColony 设置 CCPA: 默认处理");
                break;
            case 1:
                LogUtil.sendMessageReceiver("AdColony 设置 CCPA: 允许出售数据");
                options.setPrivacyFrameworkRequired(AdColonyAppOptions.CCPA, true).setPrivacyConsentString(AdColonyAppOptions.CCPA, "1");
                break;
            case 2:
                LogUtil.sendMessageReceiver("AdColony 设置 CCPA: 限制出售数据");
                options.setPrivacyFrameworkRequired(AdColonyAppOptions.CCPA, true).setPrivacyConsentString(AdColonyAppOptions.CCPA, "0");
                break;
        }
        // Before init, the changed options are only kept, and configure picks them up later. After
        // init they are pushed to the running SDK.
        if (isInit) {
            AdColony.setAppOptions(options);
        }

    }

    @Override
    public void setGdprState() {
        if (!isSdkValid() || !isEnable()) {
            return;
        }
        if (options == null) {
            options = new AdColonyAppOptions();
        }
        // Uses the same mapping as the CCPA setter, read from the gdpr_state key: 1 becomes
        // consent "1", 2 becomes "0", and anything else leaves the options unchanged.
        int state = (Integer) FORADSSDKLogical.mSharedPreferencesHelper.getSharedPreference("gdpr_state", 0);
        switch (state) {
            case 0:
                LogUtil.sendMessageReceiver("AdColony 设置 GDPR: 默认处理");
                break;
            case 1:
                LogUtil.sendMessageReceiver("AdColony 设置 GDPR: 允许出售数据");
                options.setPrivacyFrameworkRequired(AdColonyAppOptions.GDPR, true).setPrivacyConsentString(AdColonyAppOptions.GDPR, "1");
                break;
            case 2:
                LogUtil.sendMessageReceiver("AdColony 设置 GDPR: 限制出售数据");
                options.setPrivacyFrameworkRequired(AdColonyAppOptions.GDPR, true).setPrivacyConsentString(AdColonyAppOptions.GDPR, "0");
                break;
        }
        if (isInit) {
            AdColony.setAppOptions(options);
        }
    }


    /**
     * 单例模式对象
     */
    private static class AdColonyManagerHolder {
        private final static AdColonyManager INSTANCE = new AdColonyManager();
    }
}
