/*
 * Bridges the app's event-reporting interfaces to the Adjust Android SDK purely through
 * reflection, so the code runs whether or not that SDK is on the classpath. init reads the app
 * token and debug flag from AdEventConfigManager, resolves the SDK classes into static fields,
 * then builds and starts an AdjustConfig. Later calls such as the login, register and purchase
 * events and onResume/onPause reuse those cached classes. Each event method builds a TreeMap and
 * funnels it into Adjust_trackEvent, which copies selected keys onto an AdjustEvent before
 * tracking it.
 */
package com.peldevo.www.thirdevent.adjust;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.peldevo.www.api.AFPurchaseValidatorListener;
import com.peldevo.www.api.AvailableApi;
import com.peldevo.www.api.FTAttributionListener;
import com.peldevo.www.api.IFTDSdkApi;
import com.peldevo.www.config.AdEventConfigManager;
import com.peldevo.www.http.base.FTHttpCallBack;
import com.peldevo.www.logical.PELDEVOLogical;
import com.peldevo.www.thirdevent.FTAttributionChangedHandler;
import com.peldevo.www.utils.ClazzUtils;
import com.peldevo.www.utils.LogUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class AdjustReflectUtil implements IFTDSdkApi, AvailableApi {

    /**
     * Keys that Adjust_trackEvent copies from the event parameters into AdjustEvent callback
     * parameters when present.
     */
    public static final String KEY_GPS_ADID = "bi_gps_adid";
    public static final String KEY_BI_DEVICE_ID = "bi_device_id";
    public static final String KEY_UID = "uid";

    //onCreate所需
    private static Class adjustClass;
    /**
     * Filled by init through Class.forName and read by every later reflective call; static, so
     * shared by the singleton.
     */
    private static Class adjustConfigClass;
    private static Class adjustEventClass;
    private static Class logLevelClass;
    private static Class onAttributionChangedListenerClass;

    /**
     * Copied from the Adjust config during init; an empty token makes init mark the module
     * unavailable.
     */
    private static String appToken;
    private static boolean isDebug;

    /**
     * Cleared on any setup failure and never set back to true, so once false every guarded method
     * of the singleton returns early for the rest of the process.
     */
    private boolean available = true;

    @Override
    public boolean isAvailable() {
        // All three must hold: the SDK entry class exists, the config enables Adjust, and no
        // earlier setup step failed.
        return isSdkValid() && AdEventConfigManager.getInstance().adjustConfigIsAvailable() && available;
    }

    private AdjustReflectUtil() {
    }

    /**
     * Checks only that the Adjust entry class can be found; the other SDK classes are resolved
     * later in init.
     */
    public static boolean isSdkValid() {
        return ClazzUtils.classIsValid("com.adjust.sdk.Adjust");
    }

    /**
     * The holder class is initialized on the first call, which the JVM does once, so every caller
     * shares one instance.
     */
    public static final synchronized AdjustReflectUtil getInstance() {
        return AdjustReflectUtil.AdjustReflectUtilHolder.INSTANCE;
    }

    private static class AdjustReflectUtilHolder {
        private static final AdjustReflectUtil INSTANCE = new AdjustReflectUtil();
    }

    /**
     * Must run before any event is sent; a missing SDK class makes forName throw, which disables
     * the module instead of propagating.
     */
    public void init() {
        if (!isAvailable()) {LogUtil.print("Adjust 模块不可用.");return;}
        try {
            appToken = AdEventConfigManager.getInstance().getAdjust().getAppToken();
            isDebug = AdEventConfigManager.getInstance().getAdjust().isDebug();

            adjustClass = Class.forName("com.adjust.sdk.Adjust");
            adjustConfigClass = Class.forName("com.adjust.sdk.AdjustConfig");
            adjustEventClass = Class.forName("com.adjust.sdk.AdjustEvent");
            logLevelClass = Class.forName("com.adjust.sdk.LogLevel");
            onAttributionChangedListenerClass = Class.forName("com.adjust.sdk.OnAttributionChangedListener");

        } catch (Exception e) {
            LogUtil.print("无Adjust模块");
            available = false;
            return;
        }

        // An empty app token stops setup here, before any SDK object is built.
        if (adjustClass == null || adjustConfigClass == null || adjustEventClass == null || TextUtils.isEmpty(appToken)) {
            LogUtil.print("PeldeVo 无Adjust模块");
            available = false;
            return;
        }

        Adjust_OnCreate();

    }

    private void Adjust_OnCreate() {
        if (!isAvailable()) {LogUtil.print("Adjust 模块不可用.");return;}
        try {
            Constructor Adjust_Config_Constructor = adjustConfigClass.getConstructor(Context.class, String.class, String.class);
            // Chooses which static field of AdjustConfig to read; its value, not the field name,
            // becomes the environment argument of the constructor.
            String tmp = isDebug ? "ENVIRONMENT_SANDBOX" : "ENVIRONMENT_PRODUCTION";
            // The field is static, so the object passed to get is ignored.
            String Adjust_FIELD_NAME_ENVIRONMENT = adjustConfigClass.getField(tmp).get(adjustConfigClass).toString();

            Method Adjust_onCreateMethod = adjustClass.getMethod("onCreate", new Class[]{adjustConfigClass});
            Method setOnAttributionChangedListener = adjustConfigClass.getMethod("setOnAttributionChangedListener", new Class[]{onAttributionChangedListenerClass});

            // Uses the application context held by PELDEVOLogical, so init must run after that
            // context has been set.
            Object obj = Adjust_Config_Constructor.newInstance(PELDEVOLogical.appContext, appToken, Adjust_FIELD_NAME_ENVIRONMENT);

            // Verbose SDK logging is switched on only in debug mode; LogLevel is an enum looked up
            // by constant name.
            if (isDebug) {
                Method setLogLevel = adjustConfigClass.getMethod("setLogLevel", new Class[]{logLevelClass});
                setLogLevel.invoke(obj, Enum.valueOf(logLevelClass, "VERBOSE"));
            }

            // The log level and the attribution listener are both applied to the config before
            // Adjust.onCreate receives it.
            setOnAttributionChangedListener(obj, setOnAttributionChangedListener, onAttributionChangedListenerClass);
            Adjust_onCreateMethod.invoke(null, new Object[]{obj});
        } catch (Exception e) {
            e.printStackTrace();
            // Any reflective or SDK failure during startup disables the module for later calls.
            available = false;
        }
    }

    /**
     * An empty token returns silently. Only amount, currency and the three id keys are read from
     * paramMap; keys such as channel or name are not sent to the SDK.
     */
    private void Adjust_trackEvent(String token, TreeMap<String, String> paramMap) {
        if (!isAvailable()) {
            LogUtil.print("Adjust 模块不可用.");
            return;
        }
        LogUtil.print("Adjust_trackEvent开始");
        if (TextUtils.isEmpty(token)) {
            return;
        }

        try {
            Constructor c = adjustEventClass.getConstructor(String.class);
            Object obj = c.newInstance(new Object[]{token});


            if (paramMap != null && !paramMap.isEmpty()) {
                // Revenue is set only when both amount and currency are present and non-empty.
                if (paramMap.containsKey("amount") && paramMap.containsKey("currency") && !TextUtils.isEmpty(paramMap.get("amount")) && !TextUtils.isEmpty(paramMap.get("currency"))) { //支付
                    try {
                        Float priceRatio = AdEventConfigManager.getInstance().getAdjust().getPriceRatio();
                        // amount is multiplied by the configured priceRatio and then divided by
                        // 100, e.g. "19.99" with ratio 100 gives 1999 / 100 = 19.99. A non-numeric
                        // amount or a null ratio lands in the catch below, and the event is still
                        // tracked without revenue.
                        double amout_rate = Double.parseDouble(String.valueOf(paramMap.get("amount"))) * priceRatio;
                        amout_rate /= 100;

                        eventSetRevenue(obj, amout_rate, paramMap.get("currency"));
                    } catch (Exception e) {
                        LogUtil.print("adjust上报支付数据错误");
                        e.printStackTrace();
                    }
                }

                // Each id key is added inside its own try, so a failure on one does not stop the
                // others or the tracking call.
                if (paramMap.containsKey(KEY_GPS_ADID)) {
                    try {
                        eventAddCallbackParameter(obj, KEY_GPS_ADID, paramMap.get(KEY_GPS_ADID));
                    } catch (Exception e) {
                        LogUtil.print("adjust上报支付callback数据错误");
                        e.printStackTrace();
                    }
                }

                if (paramMap.containsKey(KEY_BI_DEVICE_ID)) {

                    try {
                        eventAddCallbackParameter(obj, KEY_BI_DEVICE_ID, paramMap.get(KEY_BI_DEVICE_ID));
                    } catch (Exception e) {
                        LogUtil.print("adjust上报支付callback数据错误");
                        e.printStackTrace();
                    }
                }

                if (paramMap.containsKey(KEY_UID)) {
                    try {
                        eventAddCallbackParameter(obj, KEY_UID, paramMap.get(KEY_UID));
                    } catch (Exception e) {
                        LogUtil.print("adjust上报支付callback数据错误");
                        e.printStackTrace();
                    }
                }
            }

            // trackEvent is static on Adjust, hence the null receiver.
            Method track = adjustClass.getMethod("trackEvent", new Class[]{adjustEventClass});
            track.invoke((Object) null, new Object[]{obj});
        } catch (NoSuchMethodException e) {
            LogUtil.print("adjust上报数据错误");
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            LogUtil.print("adjust上报数据错误");
            e.printStackTrace();
        } catch (InstantiationException e) {
            LogUtil.print("adjust上报数据错误");
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            LogUtil.print("adjust上报数据错误");
            e.printStackTrace();
        }

    }

    /**
     * Method.invoke unboxes the Double to match the primitive double parameter of setRevenue.
     */
    private void eventSetRevenue(Object obj, Double amount, String currency) {
        if (!isAvailable()) {LogUtil.print("Adjust 模块不可用.");return;}
        try {
            Method m = adjustEventClass.getMethod("setRevenue", new Class[]{Double.TYPE, String.class});
            m.invoke(obj, new Object[]{amount, currency});
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

    }

    /**
     * Logs each key and value after it is added to the event.
     */
    private void eventAddCallbackParameter(Object obj, String key, String value) {
        if (!isAvailable()) {LogUtil.print("Adjust 模块不可用.");return;}
        try {
            Method m = adjustEventClass.getMethod("addCallbackParameter", new Class[]{String.class, String.class});
            m.invoke(obj, new Object[]{key, value});
            LogUtil.print("eventAddCallbackParameter:" + key + " = " + value);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

    }

    /**
     * Left empty; attribution changes are wired instead through FTAttributionChangedHandler when
     * the config is built.
     */
    @Override
    public void setOnAttributeListener(FTAttributionListener listener) {
    }

    /**
     * Only checks availability; nothing is sent.
     */
    @Override
    public void sendAttributeData(String url, JSONObject jsonObject) {
        if (!isAvailable()) {LogUtil.print("Adjust 模块不可用.");return;}
    }

    @Override
    public String getAttributionData(Activity activity, String data) {
        return null;
    }

    @Override
    public String getDeviceInfo() {
        return null;
    }

    @Override
    public void logEventLogin(String channel, String loginType, String way, long startTime, long endTime, Map<String, String> extraParams) {
        if (!isAvailable()) {LogUtil.print("Adjust 模块不可用.");return;}
        if (extraParams == null)
            extraParams = new HashMap<>();

        TreeMap<String, String> params = new TreeMap<>();
        params.put("channel", channel);
        params.put("name", loginType);
        params.put("way", way);
        params.put("intime", startTime + "");
        params.put("outtime", endTime + "");
        params.putAll(extraParams);
        AdjustReflectUtil.getInstance().Adjust_trackEvent(AdEventConfigManager.getInstance().getAdjust().getLoginToken(), params);

    }

    @Override
    public void logEventRegist(String channel, String registType, Map<String, String> extraParams) {
        if (!isAvailable()) {LogUtil.print("Adjust 模块不可用.");return;}
        if (extraParams == null)
            extraParams = new HashMap<>();

        TreeMap<String, String> params = new TreeMap<>();
        params.put("channel", channel);
        params.put("name", registType);
        params.putAll(extraParams);
        AdjustReflectUtil.getInstance().Adjust_trackEvent(AdEventConfigManager.getInstance().getAdjust().getRegistToken(), params);

    }

    @Override
    public void logEventPurchase(String channel, String orderId, String serverId, int price, int gem, String currency, boolean isSucc, boolean isPrepare, boolean isConsume, Map<String, String> extraParams) {
        if (!isAvailable()) {LogUtil.print("Adjust 模块不可用.");return;}

        TreeMap<String, String> params = new TreeMap<>();
        params.put("amount", "" + price / 100D);
        params.put("currency", "USD");
        AdjustReflectUtil.getInstance().Adjust_trackEvent(AdEventConfigManager.getInstance().getAdjust().getRevenueToken(), params);

    }

    /**
     * This and the tracking methods that follow, apart from onResume and onPause, do nothing for
     * Adjust.
     */
    @Override
    public void logCustomEvent(String eventCategory, String eventName, Map<String, String> extraParams) {
    }

    @Override
    public void trackccpa(boolean user_opt_in, Map<String, String> extraParams) {

    }

    @Override
    public void setTags(String... extraParams) {

    }

    @Override
    public void setHttpCallback(FTHttpCallBack httpCallback) {

    }

    @Override
    public void trackEventLoading(boolean status, Map<String, String> extraParams) {

    }

    @Override
    public void sendNewUserEvent(Map<String, String> extraParams) {

    }

    @Override
    public void logEventCompletedTutorial(boolean IsSucceed, Map<String, String> extraParams) {

    }

    @Override
    public void adDisplayEvent(String affChannel, String adNetwork, String adName, String adType, String ecpm, Map<String, String> extParams) {
    }

    @Override
    public void adClickEvent(String affChannel, String adNetwork, String adName, String adType, String ecpm, Map<String, String> extParams) {
    }

    @Override
    public void trackLevelIn(String levelName, String levelType, long startTime, long endTime, Map<String, String> extraParams) {

    }

    @Override
    public void trackLevelDone(boolean isSucc, String levelName, Map<String, String> extraParams) {

    }

    @Override
    public void trackPropPurchase(String propId, String propName, int propType, String propModel, String serverId, int gem, Map<String, String> extraParams) {

    }

    @Override
    public void trackPropUse(String propId, String propName, int propType, Map<String, String> extraParams) {

    }

    /**
     * Looks up the static Adjust.onResume on each call; reflective failures are only printed and
     * do not change availability.
     */
    public void onResume() {
        if (!isAvailable()) {LogUtil.print("Adjust 模块不可用.");return;}
        try {
            LogUtil.print("adjust onResume");
            Method onResume = adjustClass.getMethod("onResume");
            onResume.invoke((Object) null);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

    }

    /**
     * Mirrors onResume with Adjust.onPause.
     */
    public void onPause() {
        if (!isAvailable()) {LogUtil.print("Adjust 模块不可用.");return;}
        try {
            LogUtil.print("adjust onPause");
            Method onPause = adjustClass.getMethod("onPause");
            onPause.invoke((Object) null);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void setOnlineTimeParams(Activity context, Map<String, String> extraParams) {

    }

    /**
     * Passes the object that FTAttributionChangedHandler returns for the SDK's listener interface;
     * exceptions propagate to Adjust_OnCreate, whose catch disables the module.
     */
    private <T> void setOnAttributionChangedListener(Object config_obj, Method setOnAttributionChangedListener, Class<T> interfaceClass) throws InvocationTargetException, IllegalAccessException {
        setOnAttributionChangedListener.invoke(config_obj, FTAttributionChangedHandler.getInstance(interfaceClass));
    }

    @Override
    public void afValidateAndTrackInAppPurchase(String outOrderId, String currencyType, String price, String orderId, String orderName, final Map<String, String> extMap, final AFPurchaseValidatorListener purchaseValidatorListener) {

    }
}
