/*
 * Acts as a singleton bridge that forwards SDK analytics calls to the AppsFlyer library through
 * reflection, so the host app can run with or without that library. `init()` resolves the
 * AppsFlyer classes and methods into static fields, starts tracking, and clears the `available`
 * flag on any failure. Each forwarding method first checks `isAvailable()`, which combines class
 * presence, configuration and that flag. Purchases pass through an attribution filter built from a
 * stored JSON string before `sendAfPurchase` sends them, and many interface methods have empty
 * bodies and do nothing here.
 */
package com.peldevo.www.thirdevent.appflyer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerLib;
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

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Forwards SDK events to AppsFlyer, accessing the AppsFlyer library through reflection.
 */
public class AppflyerReflectUtil implements IFTDSdkApi , AvailableApi {
    /**
     * These reflected handles are static and are filled only by `init()`, so the event methods
     * expect `init()` to have run first on this process.
     */
    private static Class class_AppsFlyerConversionListener;
    private static Class class_AppsFlyerLib;
    private static Class class_AFInAppEventType;
    private static Class class_AFInAppEventParameterName;
    private static Object obj_AppsFlyerLib;
    private static Method init;
    private static Method startTracking;
    private static Method trackEvent;
    private static String AF_DEV_KEY;
    /**
     * Starts true and is set false only by failures in `init()`; no code sets it back, so one
     * failed init disables AppsFlyer forwarding for this singleton.
     */
    private boolean available = true;

    private AppflyerReflectUtil(){};

    /**
     * Holder idiom: the JVM creates `INSTANCE` once, when `getInstance()` first touches this
     * nested class.
     */
    private static class AppflyerReflectUtilHolder {
        private static final AppflyerReflectUtil INSTANCE = new AppflyerReflectUtil();
    }

    public static synchronized final AppflyerReflectUtil getInstance() {
        return AppflyerReflectUtilHolder.INSTANCE;
    }

    /**
     * Order matters: resolve every class and method, obtain the AppsFlyer instance, then call
     * `init` and `startTracking`; a failure at any step marks the module unavailable.
     */
    public void init(){
        if(!isAvailable()){
            LogUtil.print("AppsFlyer 模块不可用.");
            return;
        }
        try {
            // A missing AppsFlyer config section or a failing getter throws here and lands in the
            // catch below, like a missing class.
            AF_DEV_KEY = AdEventConfigManager.getInstance().getAppsflyer().getAfDevkey();
            // `Class.forName` throws `ClassNotFoundException` when the AppsFlyer library is not on
            // the classpath, which disables the module.
            class_AppsFlyerConversionListener = Class.forName("com.appsflyer.AppsFlyerConversionListener");
            class_AppsFlyerLib = Class.forName("com.appsflyer.AppsFlyerLib");
            class_AFInAppEventType = Class.forName("com.appsflyer.AFInAppEventType");
            class_AFInAppEventParameterName = Class.forName("com.appsflyer.AFInAppEventParameterName");
            Method method_getInstance = class_AppsFlyerLib.getMethod("getInstance");
            Method method_setDebugLog = class_AppsFlyerLib.getMethod("setDebugLog", boolean.class);
            init = class_AppsFlyerLib.getMethod("init", String.class, class_AppsFlyerConversionListener,Context.class);
            startTracking = class_AppsFlyerLib.getMethod("startTracking", Application.class);
            trackEvent = class_AppsFlyerLib.getMethod("trackEvent", Context.class, String.class, Map.class);
            // `getInstance` is static, so it is invoked with a null receiver.
            obj_AppsFlyerLib = method_getInstance.invoke(null);
            method_setDebugLog.invoke(obj_AppsFlyerLib, AdEventConfigManager.getInstance().getAppsflyer().isDebug());
            LogUtil.print("appsflyer test modle : "+AdEventConfigManager.getInstance().getAppsflyer().isDebug());

            // An empty key is only logged here; the check after the try block is what disables the
            // module in that case.
            if(TextUtils.isEmpty(AF_DEV_KEY)){
                LogUtil.print("AF_DEV_KEY==null");
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.print("无AppsFlyer模块");
            available = false;
            return;
        }

        // For example, an empty dev key from config skips both `init` and `startTracking` and sets
        // `available` to false, so every later event call returns early.
        if(obj_AppsFlyerLib != null && init != null && !TextUtils.isEmpty(AF_DEV_KEY)){
            LogUtil.print("Appsflyer_appsFlyer_OnCreate");
            try {
                // `FTAttributionChangedHandler` builds an object of the reflected
                // `AppsFlyerConversionListener` type, so conversion callbacks reach the SDK's
                // attribution handling.
                init.invoke(obj_AppsFlyerLib, AF_DEV_KEY,FTAttributionChangedHandler.getInstance(class_AppsFlyerConversionListener),  PELDEVOLogical.appContext);
                // `startTracking` was looked up with an `Application` parameter, so reflection
                // checks the passed context against that type at runtime; a mismatch throws and is
                // caught below, clearing `available`.
                startTracking.invoke(obj_AppsFlyerLib,PELDEVOLogical.appContext);
            } catch (Exception e) {
                e.printStackTrace();
                available = false;
            }
        }else {
            LogUtil.print("PeldeVo 无AppsFlyer模块");
            available = false;
        }
    }

    @Override
    public void logCustomEvent(String eventName, String eventValue, Map<String, String> extras) {

    }

    @Override
    public void sendNewUserEvent(Map<String, String> extras) {

    }

    @Override
    public void logEventLogin(String roleId, String roleName, String roleLevel, long timestamp, long timestamp_actual, Map<String, String> extras) {
        if(!isAvailable()){
            LogUtil.print("AppsFlyer 模块不可用.");
            return;
        }
        LogUtil.print("Appsflyer_logEventLogin");
        try {
            // Reads the static `LOGIN` constant from `AFInAppEventType`; for a static field the
            // argument to `get` is ignored.
            String eventName = class_AFInAppEventType.getField("LOGIN").get(class_AFInAppEventType).toString();

            if(extras==null){
                extras = new HashMap<>();
            }
            // `TreeMap` sends keys in sorted order, and because `putAll` runs after the `channel`
            // put, an extras entry named `channel` replaces `roleId` (extras {channel=gp} yields
            // channel=gp).
            Map<String, String> trackMaps = new TreeMap<>();
            trackMaps.put("channel" , roleId);
            trackMaps.putAll(extras);

            trackEvent.invoke(obj_AppsFlyerLib, PELDEVOLogical.appContext, eventName, trackMaps);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void logEventRegist(String accountId, String channel, Map<String, String> extras) {
        if(!isAvailable()){
            LogUtil.print("AppsFlyer 模块不可用.");
            return;
        }
        LogUtil.print("Appsflyer_logEventRegist");
        try {
            if(extras==null){
                extras = new HashMap<>();
            }
            Map<String, String> trackMaps = new TreeMap<>();
            // Same override rule as login: an extras `channel` key wins over `accountId`, and the
            // event name is the literal "regist", not an AppsFlyer constant.
            trackMaps.put("channel" , accountId);
            trackMaps.putAll(extras);

            //自定义注册事件
            trackEvent.invoke(obj_AppsFlyerLib, PELDEVOLogical.appContext, "regist", trackMaps);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void logEventPurchase(String channel, String orderType, String productId, int priceCent, int coinNum, String cpOrderId, boolean internetRechargeStatus, boolean contractsStatus, boolean contractBusinessStatus, Map<String, String> extras) {
        if(!isAvailable()){
            LogUtil.print("AppsFlyer 模块不可用.");
            return;
        }
        // With media-source checking turned off in config, every purchase is forwarded without
        // looking at attribution.
        if(!AdEventConfigManager.getInstance().getAppsflyer().isCheckMediaSources()){
            // `orderType` is passed into `sendAfPurchase`'s `productId` parameter, so
            // `af_content_id` carries the order type; the `productId` argument of this method is
            // not sent.
            sendAfPurchase(channel, orderType, priceCent, extras);
            LogUtil.print("不匹配归因.");
            return;
        }
        // Holds the attribution JSON saved under this preference key; the empty default means no
        // attribution has been stored yet, and the purchase is dropped.
        String sendagentattributeappsflyer = (String) PELDEVOLogical.mSharedPreferencesHelper.getSharedPreference("sendagentattributeappsflyer", "");
        if(TextUtils.isEmpty(sendagentattributeappsflyer)){
            LogUtil.print("没有归因信息，不转发支付事件");
            return;
        }else {
            JSONObject obj;
            try {
                obj = new JSONObject(sendagentattributeappsflyer);
            } catch (JSONException e) {
                LogUtil.print("归因信息解析失败，不转发支付事件");
                return;
            }
            ArrayList<String> channels = AdEventConfigManager.getInstance().getAppsflyer().getPurchaseMediaSource();
            if(channels == null || channels.size()<1){
                LogUtil.print("没有配置转发来源，不转发支付事件");
                return;
            }
            // The first configured source that matches `media_source` or `af_status`, ignoring
            // case, sends the purchase once and returns; for example, config ["organic"] with
            // af_status "Organic" matches.
            for(String c : channels){
                try {
                    if(obj.has("media_source")&&c.equalsIgnoreCase(obj.getString("media_source"))){
                        sendAfPurchase(channel, orderType, priceCent, extras);
                        return;
                    }else if(obj.has("af_status")&&c.equalsIgnoreCase(obj.getString("af_status"))){
                        sendAfPurchase(channel, orderType, priceCent, extras);
                        return;
                    }
                } catch (JSONException e) {
                    // A JSON error on any source ends the whole loop instead of moving on to the
                    // next configured source.
                    LogUtil.print("归因信息匹配Error，不转发支付事件");
                    return;
                }
            }
            LogUtil.print("归因信息不匹配，不转发支付事件");
            return;
        }
    }

    /**
     * Builds the AppsFlyer purchase payload; it runs only after the availability and attribution
     * checks in `logEventPurchase`.
     */
    private void sendAfPurchase(String channel, String productId, int priceCent, Map<String, String> extras){
        LogUtil.print("Appsflyer_logEventPurchase");
        try {
            if(extras==null){
                extras = new HashMap<>();
            }
            // Writes into the caller's map when one was passed, so the caller sees the added
            // `channel` entry afterwards.
            extras.put("channel" , channel);

            // The ratio scales the cent price before it is converted to units; a null ratio fails
            // on unboxing and is swallowed by the catch below, so no event is sent.
            Float ratio = AdEventConfigManager.getInstance().getAppsflyer().getPriceRatio();
            // Example: priceCent 499 with ratio 1.0 gives 4.99; with ratio 0.5 it gives 2.495.
            double money = (priceCent * ratio)/100.0;

            Map<String, Object> afMap = new HashMap<>();
            afMap.put("af_revenue", money);
            afMap.put("af_content_type", channel);
            afMap.put("af_content_id", productId);
            // The currency is fixed to USD whatever currency the price was charged in.
            afMap.put("af_currency", "USD");
            // Custom fields travel as one nested map under `customs` rather than as top-level
            // event parameters.
            afMap.put("customs", extras);

            // Unlike the other events, this call uses the compile-time `AppsFlyerLib` class
            // directly rather than the reflected `obj_AppsFlyerLib` and `trackEvent` handles.
            AppsFlyerLib.getInstance().trackEvent(PELDEVOLogical.appContext, "af_purchase", afMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void trackLevelIn(String level, String levelType, long whTimestamp, long localTimestamp, Map<String, String> extras) {

    }

    @Override
    public void trackLevelDone(boolean win, String level, Map<String, String> extras) {

    }

    @Override
    public void trackPropPurchase(String from, String propId, int priceCent, String payType, String orderId, int year, Map<String, String> extras) {

    }

    @Override
    public void trackPropUse(String propId, String propType, int num, Map<String, String> extras) {

    }

    @Override
    public void trackEventLoading(boolean support, Map<String, String> extras) {

    }

    @Override
    public void logEventCompletedTutorial(boolean eventStatus, Map<String, String> extras) {

    }

    @Override
    public void trackccpa(boolean ccpaOptOut, Map<String, String> extras) {

    }

    @Override
    public void sendAttributeData(String access, JSONObject config) {

    }

    @Override
    public void setHttpCallback(FTHttpCallBack callBack) {

    }

    @Override
    public void adClickEvent(String adType, String placementId, String adsource, String consumerDemand, String isTopNotch, Map<String, String> extras) {

    }

    @Override
    public void adDisplayEvent(String adType, String placementId, String adsource, String consumerDemand, String isTopNotch, Map<String, String> extras) {

    }

    @Override
    public String getAttributionData(Activity mContext, String sdkVersion) {
        // Always returns null, so callers get no attribution data from this class.
        return null;
    }

    @Override
    public void setOnAttributeListener(FTAttributionListener attributeListener) {

    }

    @Override
    public void setTags(String... args) {

    }

    @Override
    public void setOnlineTimeParams(Activity activity, Map<String, String> extras) {

    }

    @Override
    public String getDeviceInfo() {
        // Always returns null; this class supplies no device info.
        return null;
    }

    @Override
    public void afValidateAndTrackInAppPurchase(String base64EncodedPublicKey, String signature, String purchaseData, String price, String currency, Map<String, String> extras, AFPurchaseValidatorListener listener) {
        if(!isAvailable()){
            LogUtil.print("AppsFlyer 模块不可用.");
            return;
        }
        try {
            // The listener class and the methods are resolved on every call rather than cached in
            // `init()`.
            Class listenClazz = Class.forName("com.appsflyer.AppsFlyerInAppPurchaseValidatorListener");
            Method registerValidatorListener = class_AppsFlyerLib.getMethod("registerValidatorListener",Context.class,listenClazz);
            // The validator listener is registered before validation starts, so the result
            // callback is in place when AppsFlyer reports; `AFPurchaseValidatorListenerHandler`
            // adapts the SDK's listener type to our listener.
            registerValidatorListener.invoke(obj_AppsFlyerLib,PELDEVOLogical.appContext,AFPurchaseValidatorListenerHandler.getInstance(listenClazz,listener));

            Method method = class_AppsFlyerLib.getMethod("validateAndTrackInAppPurchase", Context.class,String.class,String.class,String.class,String.class,String.class, Map.class);
            // `extras` is forwarded as given, including null.
            method.invoke(obj_AppsFlyerLib,PELDEVOLogical.appContext,base64EncodedPublicKey,signature,purchaseData,price,currency,extras);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks only that the AppsFlyer class can be found, so it works before `init()` and does not
     * depend on the `available` flag.
     */
    public static boolean isSdkValid() {
        return ClazzUtils.classIsValid("com.appsflyer.AppsFlyerLib");
    }

    @Override
    public boolean isAvailable() {
        // Short-circuits in order: library present, AppsFlyer config available, then the instance
        // flag that `init()` may have cleared.
        return isSdkValid() && AdEventConfigManager.getInstance().appsflyerConfigIsAvailable() && available;
    }
}
