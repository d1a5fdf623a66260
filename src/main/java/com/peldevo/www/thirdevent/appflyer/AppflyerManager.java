/*
 * Connects the SDK's event and attribution interface to the AppsFlyer library through one lazily
 * created instance. init() reads the dev key from AdEventConfigManager, registers a conversion
 * listener, applies the partner sharing filter and starts tracking. The listener saves attribution
 * data, posts it to PELDEVOLogical's data handler and notifies the app's attribution listener.
 * Purchases pass test-order and media-source filters before they are logged as af_purchase, while
 * sendEvent and receipt validation go straight to the library. The working entry points first
 * check isAvailable(), which needs the library class, a usable config and a dev key that init()
 * found non-empty.
 */
package com.peldevo.www.thirdevent.appflyer;

import android.app.Activity;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerInAppPurchaseValidatorListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.ftcomm.www.http.IFtHttpCallBack;
import com.peldevo.www.api.AFPurchaseValidatorListener;
import com.peldevo.www.api.AvailableApi;
import com.peldevo.www.api.FTAttributionListener;
import com.peldevo.www.api.IFTDSdkApi;
import com.peldevo.www.api.IGetDeviceInfoCallback;
import com.peldevo.www.config.AdEventConfigManager;
import com.peldevo.www.http.FTCommParams;
import com.peldevo.www.logical.PELDEVOLogical;
import com.peldevo.www.thirdevent.FTAdChannel;
import com.peldevo.www.utils.ClazzUtils;
import com.peldevo.www.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppflyerManager implements IFTDSdkApi, AvailableApi {
    /**
     * Written by init() from the config and passed to the library's init; it stays null until
     * init() runs.
     */
    private static String AF_DEV_KEY;
    /**
     * Only init() assigns this, clearing it when the dev key is empty. Nothing sets it back, so
     * that failure disables this singleton for the rest of the process.
     */
    private boolean available = true;

    /**
     * Private so that the holder class below creates the only instance.
     */
    private AppflyerManager() {

    }

    /**
     * An unavailable module or an empty dev key returns before the library is touched. The
     * empty-key case also latches available to false, so every later isAvailable() call fails as
     * well.
     */
    public void init() {
        if (!isAvailable()) {
            LogUtil.sendErrorMessage("AppsFlyer 模块不可用.");
            return;
        }
        AF_DEV_KEY = AdEventConfigManager.getInstance().getAppsflyer().getAfDevkey();
        if (TextUtils.isEmpty(AF_DEV_KEY)) {
            String errorString = "AF_DEV_KEY==null";
            LogUtil.sendErrorMessage(errorString);
            available = false;
            return;
        }

        try {
            // Attribution results arrive here from the library after start(); the four callbacks
            // are independent of one another.
            AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
                @Override
                public void onConversionDataSuccess(Map<String, Object> conversionData) {
                    // Holds the envelope sent on to the app. It is final so the UI-thread runnable
                    // below can read it after this method returns.
                    final JSONObject jsonObject = new JSONObject();
                    JSONObject convertJson = new JSONObject(conversionData);

                    try {
                        // Pretty-prints with an indent of 4 for the log only; a JSONException is
                        // printed and does not stop the rest of the callback.
                        LogUtil.i("AppsFlyer", convertJson.toString(4));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The raw attribution is saved under attribute_appsflyer only when the
                    // preferences helper exists; otherwise the save is skipped without a log.
                    if (PELDEVOLogical.mSharedPreferencesHelper != null) {
                        PELDEVOLogical.mSharedPreferencesHelper.put("attribute_appsflyer", convertJson.toString());
                    }

                    final String finalChannel = FTAdChannel.APPFLYER.getValue();

                    try {
                        jsonObject.put("channel", finalChannel);
                        jsonObject.put("deviceid", FTCommParams.getAdid());
                        jsonObject.put("attribution", convertJson);

                        // Message.obtain() takes a message from Android's pool. The handler
                        // receives the envelope {channel, deviceid, attribution} tagged with what
                        // = 120002.
                        Message message = Message.obtain();
                        message.what = 120002;
                        message.obj = jsonObject;
                        PELDEVOLogical.mDataProcessHandler.sendMessage(message);
                        LogUtil.sendMessageReceiver("收到AppsFlyer归因回调");

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (PELDEVOLogical.mFTAttributionListener != null) {
                        // The app listener is called on the UI thread through mActivity, so
                        // mActivity must be non-null whenever an attribution listener is set.
                        PELDEVOLogical.mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                PELDEVOLogical.mFTAttributionListener.onAttributionChanged(finalChannel, jsonObject.toString());
                            }
                        });
                    }

                }

                @Override
                public void onConversionDataFail(String errorMessage) {
                    LogUtil.i("AppsFlyer", "error getting conversion data: " + errorMessage);
                }

                @Override
                public void onAppOpenAttribution(Map<String, String> attributionData) {
                    LogUtil.i("AppsFlyer", "onAppOpenAttribution " + attributionData);
                    // Unlike the conversion callback, this calls the listener on the callback's
                    // own thread, and it skips null attribution data.
                    if (PELDEVOLogical.mFTAttributionListener != null && attributionData != null) {
                        PELDEVOLogical.mFTAttributionListener.onAppOpenAttribution(FTAdChannel.APPFLYER.getValue(), new JSONObject(attributionData).toString());
                    }
                }

                @Override
                public void onAttributionFailure(String errorMessage) {
                    LogUtil.i("AppsFlyer", "error onAttributionFailure : " + errorMessage);
                }
            };

            LogUtil.print("appsflyer test modle : " + AdEventConfigManager.getInstance().getAppsflyer().isDebug());
            // Debug logging follows the isDebug flag from the config.
            AppsFlyerLib.getInstance().setDebugLog(AdEventConfigManager.getInstance().getAppsflyer().isDebug());
            // Runs before the library's init and start so the filter, when it applies, is set
            // before tracking begins.
            setSharingFilterForAllPartners();
            // The application context is passed to init and the activity to start, so start needs
            // PELDEVOLogical.mActivity to be set before init() runs.
            AppsFlyerLib.getInstance().init(AF_DEV_KEY, conversionListener, PELDEVOLogical.appContext);
            AppsFlyerLib.getInstance().start(PELDEVOLogical.mActivity);
        } catch (NoSuchMethodError methodError) {
            // Logs the SDK version in use and rethrows, so the failure still reaches the caller of
            // init().
            Log.e("[BISDK]", "AppsFlyer error: AppsFlyer SDK version must be higher than 6.1.0," + "current version is " + AppsFlyerLib.getInstance().getSdkVersion());
            throw methodError;
        }
    }


    /**
     * Filters run in order: availability, test or problem flags, then the media-source check. Only
     * an order that passes all of them reaches sendAfPurchase().
     */
    @Override
    public void logEventPurchase(String orderNo, String itemName, String itemType,
                                 int price, int count, String giftType, boolean onSale,
                                 boolean isVTest, boolean takeOrder, final Map<String, String> parameters) {
        if (!isAvailable()) {
            LogUtil.sendErrorMessage("AppsFlyer 模块不可用.");
            return;
        }

        // Any one of the three flags being true drops the order.
        if (takeOrder || isVTest || onSale) {
            LogUtil.sendMessageReceiver("测试或问题订单.不转发appsflyer");
            return;
        }

        // With media-source checking turned off in the config, every order that gets this far is
        // forwarded without looking at attribution.
        if (!AdEventConfigManager.getInstance().getAppsflyer().isCheckMediaSources()) {
            sendAfPurchase(orderNo, itemName, price, parameters);
            LogUtil.sendMessageReceiver("不匹配归因.直接转发Af");
            return;
        }

        // The stored attribution JSON string; the empty default means none has been saved, and the
        // order is dropped.
        String attInfo = (String) PELDEVOLogical.mSharedPreferencesHelper.getSharedPreference("sendagentattributeappsflyer", "");
        if (TextUtils.isEmpty(attInfo)) {
            LogUtil.sendMessageReceiver("没有归因信息，不转发支付事件给appsflyer");
            return;
        }

        JSONObject attObject;

        try {
            attObject = new JSONObject(attInfo);
        } catch (JSONException e) {
            LogUtil.sendMessageReceiver("归因信息解析失败，不转发支付事件");
            return;
        }

        ArrayList<String> purchaseMediaSources = AdEventConfigManager.getInstance().getAppsflyer().getPurchaseMediaSource();
        // A null or empty source list drops the order, because nothing could match.
        if (purchaseMediaSources == null || purchaseMediaSources.size() < 1) {
            LogUtil.sendMessageReceiver("没有配置转发来源，不转发支付事件给appsflyer");
            return;
        }

        // Forward only when the stored attribution matches one of the configured sources
        for (String source : purchaseMediaSources) {
            // Each source is compared case-insensitively with media_source first, then with
            // af_status. For example, sources ["Organic"] and stored {"af_status":"organic"} has
            // no media_source key, so the af_status branch matches and the order is sent.
            try {
                if (attObject.has("media_source") && source.equalsIgnoreCase(attObject.getString("media_source"))) {
                    sendAfPurchase(orderNo, itemName, price, parameters);
                    return;
                } else if (attObject.has("af_status") && source.equalsIgnoreCase(attObject.getString("af_status"))) {
                    sendAfPurchase(orderNo, itemName, price, parameters);
                    return;
                }
            } catch (JSONException e) {
                LogUtil.sendMessageReceiver("归因信息匹配Error，不转发支付事件");
                return;
            }

        }

        LogUtil.sendMessageReceiver("归因信息不匹配，不转发支付事件");
    }

    /**
     * Builds the af_purchase payload and logs it through the library; failures are reported only
     * through the log calls.
     */
    private void sendAfPurchase(String orderNo, String itemName, int price, final Map<String, String> parameters) {
        LogUtil.sendMessageReceiver("Appsflyer上报支付事件");
        Map<String, Object> customs = new HashMap<String, Object>();

        try {
            if (parameters != null) {
                customs.putAll(parameters);
            }
            // Put after putAll, so it replaces any caller-supplied channel key with the order
            // number.
            customs.put("channel", orderNo);

            // A null ratio would fail on unboxing here; the exception is caught below and the
            // event is not sent.
            Float priceRatio = AdEventConfigManager.getInstance().getAppsflyer().getPriceRatio();
            double revenue = priceRatio * price;
            Map<String, Object> eventValue = new HashMap<String, Object>();
            // Price is taken in cents and scaled by the configured ratio. For example, a ratio of
            // 1.0 and a price of 499 give 4.99 as USD revenue.
            eventValue.put("af_revenue", revenue / 100.0);
            eventValue.put("af_content_type", orderNo);
            eventValue.put("af_content_id", itemName);
            eventValue.put("af_currency", "USD");
            eventValue.put("customs", customs);
            // The result comes back asynchronously, and the listener only logs success or the
            // error code and message.
            AppsFlyerLib.getInstance().logEvent(PELDEVOLogical.appContext, "af_purchase", eventValue,
                    new AppsFlyerRequestListener() {
                        @Override
                        public void onSuccess() {
                            LogUtil.sendMessageReceiver("Appsflyer上报支付事件成功");
                        }

                        @Override
                        public void onError(int errCode, @NonNull String errDesc) {
                            LogUtil.sendMessageReceiver("Appsflyer上报支付事件失败，code=" + errCode + " | msg=" + errDesc);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards any event name as-is. Null parameters send the event with an empty value map.
     */
    public void sendEvent(String eventName, Map<String, String> parameters) {
        if (!isAvailable()) {
            LogUtil.sendErrorMessage("AppsFlyer 模块不可用.");
            return;
        }

        LogUtil.sendMessageReceiver("Appsflyer_sendEvent");
        Map<String, Object> eventValue = new HashMap<String, Object>();

        try {
            if (parameters != null) {
                eventValue.putAll(parameters);
            }

            // The copy into an Object-valued map is what logEvent takes; an exception while
            // building or logging is only printed.
            AppsFlyerLib.getInstance().logEvent(PELDEVOLogical.appContext, eventName, eventValue,
                    new AppsFlyerRequestListener() {
                        @Override
                        public void onSuccess() {
                            LogUtil.sendMessageReceiver("Appsflyer_sendEvent SUCCESS : " + eventName);

                        }

                        @Override
                        public void onError(int errCode, @NonNull String errMsg) {
                            LogUtil.sendErrorMessage("Appsflyer_sendEvent Failure : " + eventName + " | msg=" + errMsg);
                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void afValidateAndTrackInAppPurchase(String publicKey, String signature, String purchaseData,
                                                String price, String currency, Map<String, String> additionalParameters,
                                                final AFPurchaseValidatorListener listener) {
        if (!isAvailable()) {
            LogUtil.sendErrorMessage("AppsFlyer 模块不可用.");
            return;
        }

        // The validator listener is registered before the validation request so it is in place
        // when the result comes back.
        AppsFlyerLib.getInstance().registerValidatorListener(PELDEVOLogical.appContext, new AppsFlyerInAppPurchaseValidatorListener() {

            @Override
            public void onValidateInApp() {
                LogUtil.sendMessageReceiver("AppsFlyer Purchase validated successfully");
                // Results are passed on to the caller's listener, which must not be null or the
                // callback fails when it fires.
                listener.onValidateInApp();
            }

            @Override
            public void onValidateInAppFailure(String error) {
                String msg = "AppsFlyer onValidateInAppFailure called: " + error;
                LogUtil.sendMessageReceiver(msg);
                listener.onValidateInAppFailure(error);
            }
        });

        AppsFlyerLib.getInstance().validateAndLogInAppPurchase(PELDEVOLogical.appContext, publicKey, signature, purchaseData,
                price, currency, additionalParameters);
    }

    /**
     * Checks by class name whether the AppsFlyer library is present, so the module can be turned
     * off when the library is left out of the build.
     */
    public static boolean isSdkValid() {
        return ClazzUtils.classIsValid("com.appsflyer.AppsFlyerLib");
    }

    @Override
    public boolean isAvailable() {
        // The class check runs first and short-circuits, so the config is not consulted when the
        // library is absent.
        return isSdkValid() && AdEventConfigManager.getInstance().appsflyerConfigIsAvailable() && available;
    }

    public void setSharingFilterForAllPartners() {
        // The filter is applied only when PELDEVOLogical reports that the privacy policy has not
        // been accepted; it does nothing otherwise.
        if (isAvailable() && !PELDEVOLogical.isAgreePrivacyPolicy(PELDEVOLogical.mActivity)) {
            AppsFlyerLib.getInstance().setSharingFilterForAllPartners();
        }
    }

    /**
     * This and the following interface methods are empty, so these calls send nothing to
     * AppsFlyer.
     */
    @Override
    public void setOnlineTimeParams(Activity activity, Map<String, String> eventParams) {

    }

    @Override
    public void setOnAttributeListener(FTAttributionListener attributionListener) {

    }

    @Override
    public void setHttpCallback(IFtHttpCallBack callback) {

    }

    /**
     * No-op: login events are not forwarded.
     */
    @Override
    public void logEventLogin(String orderNo, String itemName, String itemType, long price, long count, String status, String pic_id, int bigPic, int head_id, int method, Map<String, String> parameters) {

    }

    @Override
    public void sendAttributeData(String sourceId, JSONObject attributeData) {

    }

    /**
     * 设置个性化标签
     */
    @Override
    public void setTags(String... tags) {

    }

    /**
     * No-op: new-user events are not forwarded.
     */
    @Override
    public void sendNewUserEvent(Map<String, String> parameters) {

    }

    @Override
    public void logEventCompletedTutorial(String orderId, String customerUserId, String tutorialName, String content_type, String fb_success, String af_registration_method, int af_score, String af_first_event_purchase, Map<String, String> customs) {

    }

    @Override
    public void logEventRegist(String orderNo, String itemName, Map<String, String> parameters) {

    }

    @Override
    public void trackEventLoading(boolean success, Map<String, String> extraParams) {

    }

    /**
     * No-op, as are trackAd and trackProduct below.
     */
    @Override
    public void trackLevel(String eventName, String playerID, String levelAchieved, String consumable, int consumeCount, String consumeUnit, String award, String awardUnit, String currency, String mode, String role, int numPlayers, int spectators, int rank, Map<String, String> customParams) {

    }

    @Override
    public void trackAd(String eventName, String ad_id, String ad_type, String ad_name, String ad_sub_name, String ad_network, String Revenue, String currency, String ad_pos_id, int ability, int extraValue, int extraValue2, Map<String, String> customParams) {

    }

    @Override
    public void trackProduct(String eventName, String product_ID, String product_name, String product_category, int price, int quantity, String product_sku, String real_currency, String extraName, String extraValue, String extraName2, String extraValue2, String extraName3, String extraValue3, Map<String, String> customParams) {

    }

    @Override
    public void trackccpa(boolean optOut, Map<String, String> extraParams) {

    }

    @Override
    public void logCustomEvent(String eventName, String subPlatform, Map<String, String> parameters) {

    }

    /**
     * No-op: the callback is never invoked.
     */
    @Override
    public void getDeviceInfo(IGetDeviceInfoCallback callback) {

    }

    @Override
    public String getAttributionData(Activity activity, String key) {
        // Always null; attribution is only sent out through the listeners set up in init().
        return null;
    }

    /**
     * The JVM initializes this holder once, on the first getInstance() call, which creates the
     * single instance lazily.
     */
    private static class AppflyerReflectUtilHolder {
        private static final AppflyerManager INSTANCE = new AppflyerManager();
    }

    /**
     * Returns the same instance on every call; the holder already ensures only one is created.
     */
    public static final synchronized AppflyerManager getInstance() {
        return AppflyerReflectUtilHolder.INSTANCE;
    }
}
