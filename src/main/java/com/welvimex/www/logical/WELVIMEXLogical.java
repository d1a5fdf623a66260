/*
 * Entry point of a Google Play billing SDK: init must run first and fills static state (activity,
 * application context, the isInit flag), starts logging, file and HTTP helpers, queries missed
 * Google orders and hooks GooglePay into activity lifecycle events. The purchase, product query
 * and reissue methods return early until then, pass the work to the GooglePay singleton, and post
 * results back to the caller through activity.runOnUiThread. The Unity variants wrap the same
 * calls and turn results into JSON strings. The static pay callback, reissue lock and USER_ID are
 * shared across calls.
 */
package com.welvimex.www.logical;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.ftcomm.www.ftlog.FtServerLog;
import com.welvimex.www.api.IFTPSdkApi;
import com.welvimex.www.callbacks.GetProductsCallback;
import com.welvimex.www.callbacks.ListVerifyCallback;
import com.welvimex.www.callbacks.PaymentCallback;
import com.welvimex.www.callbacks.PaymentCallbackForUnity;
import com.welvimex.www.callbacks.ReissueCallback;
import com.welvimex.www.callbacks.ReissueCallbackForUnity;
import com.welvimex.www.callbacks.UnityGetSubsOrdersCallback;
import com.welvimex.www.callbacks.UntiyGetProductsCallback;
import com.welvimex.www.db.FTPDBUtil;
import com.welvimex.www.googlepay.GooglePay;
import com.welvimex.www.googlepay.IabCallBack;
import com.welvimex.www.googlepay.PaymentResult;
import com.welvimex.www.googlepay.PaymentStatusCode;
import com.welvimex.www.http.FTDeviceParams;
import com.welvimex.www.http.FTPHttpAgency;
import com.welvimex.www.models.FTPConfig;
import com.welvimex.www.models.FtOrder;
import com.welvimex.www.models.PayProduct;
import com.welvimex.www.utils.FileController;
import com.welvimex.www.utils.JSONUtil;
import com.welvimex.www.utils.LogUtil;
import com.welvimex.www.utils.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WELVIMEXLogical implements IFTPSdkApi {

    /**
     * Created lazily by getInstance; pay and reissuePurchase also test it as a second guard next
     * to isInit.
     */
    private static WELVIMEXLogical mWelviMexApiInstance = null;
    public static String unityVer;
    public static String unitySDKVer;
    /**
     * Set to true only by init with a non-null activity; every operation checks it, directly or
     * through a delegate, and returns early while it is false.
     */
    public static boolean isInit;
    /**
     * Kept from init so setDebugMissOrder can show its warning toast without being handed an
     * activity.
     */
    public static Activity mActivity;
    /**
     * init sets this to the Application, but each pay call replaces it with the activity passed to
     * pay.
     */
    public static Context appContext;
    /**
     * Holds the callback of the most recent pay call; the purchase listeners read this field when
     * they fire, not their own parameter, so results of an earlier purchase reach whichever
     * callback pay stored last.
     */
    private static PaymentCallback payCallback;
    /**
     * True from the start of reissuePurchase until GooglePay's verify callback returns; a call
     * made in between only logs a message and returns.
     */
    private static boolean reissueIsLock;

    /**
     * Tags the synthetic in-progress result built by pay and chooses which stored orders
     * reissuePurchase loads.
     */
    public static String USER_ID;

    private WELVIMEXLogical() {
    }

    /**
     * Returns the one shared instance, creating it on the first call.
     */
    public static WELVIMEXLogical getInstance() {
        if (mWelviMexApiInstance == null) {
            mWelviMexApiInstance = new WELVIMEXLogical();
        }
        return mWelviMexApiInstance;
    }

    public static String getUnitySDKVer() {
        return unitySDKVer;
    }

    public static void setUnitySDKVer(String unitySDKVer) {
        WELVIMEXLogical.unitySDKVer = unitySDKVer;
    }

    /**
     * A null activity changes nothing, so isInit keeps its previous value; a repeat call redoes
     * every step and replaces the stored activity and context.
     */
    public static synchronized void init(Activity activity) {
        if (activity == null) {
            return;
        }

        // 初始化FSLog
        FtServerLog.init(activity,
                FTPConfig.getInstance(activity).getFTP().getAppId(),
                FTPConfig.getInstance(activity).getFTP().isDebug());

        FileController.getFileControl().init(activity);

        WELVIMEXLogical.mActivity = activity;
        // The Application object lives longer than a single activity, so helpers built from
        // appContext below do not hold on to the activity.
        appContext = activity.getApplication();
        LogUtil.setDebug(FTPConfig.getInstance(appContext).getFTP().isDebug());
        FTDeviceParams.getInstance(appContext);
        // isInit becomes true before the HTTP agency is created and the missed-order query starts.
        isInit = true;
        FTPHttpAgency.getInstance();
        GooglePay.getInstance().queryGoogleMissOrders(activity); //补单机制
        LogUtil.sendMessageReceiver("初始化成功.");

        // Toast.makeText must run on the UI thread, so the warning is posted there.
        if (Util.compareVersion("1.2.7", "1.3.0") > 0) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, "CommSDK 必须使用1.2.7及以上版本", Toast.LENGTH_LONG).show();
                }
            });
        }

        // GooglePay receives activity lifecycle events from here on, once however often init runs.
        activity.getApplication().unregisterActivityLifecycleCallbacks(GooglePay.getInstance());
        activity.getApplication().registerActivityLifecycleCallbacks(GooglePay.getInstance());
    }

    /**
     * With a null activity or callback, or before init, nothing happens and no callback fires.
     */
    @Override
    public void pay(final Activity activity, final String itemId, final String callBackInfo, final int vid,
                    String itemType, final PaymentCallback payCallback) {
        LogUtil.print("pay: ");
        if (!isInit) {
            LogUtil.print("WELVIMEX not init.");
            return;
        }

        if (activity == null || payCallback == null) {
            return;
        }

        // Any itemType other than "2" selects "inapp"; for example "1", null or "" all give
        // "inapp", while "2" gives "subs".
        final String finalItemType = "2".equals(itemType) ? "subs" : "inapp";

        appContext = activity;

        // Replaces any callback from an earlier pay call before that purchase has finished.
        WELVIMEXLogical.payCallback = payCallback;

        // mWelviMexApiInstance is set only through getInstance, so calling pay on an instance
        // obtained elsewhere is not possible; this check fails only if the static was never
        // created.
        if (isInit && mWelviMexApiInstance != null) {
            // While GooglePay already has a purchase running, no new purchase starts: a failure
            // result with INAPP_INPROGRESS_ERROR is sent to both callback methods at once, on the
            // calling thread rather than the UI thread.
            if (GooglePay.getInstance().inPurchasing()) {
                PaymentResult paymentResult = new PaymentResult();
                paymentResult.ext = callBackInfo;
                paymentResult.productID = itemId;
                paymentResult.userID = WELVIMEXLogical.USER_ID;
                paymentResult.setErrorCode(PaymentStatusCode.INAPP_INPROGRESS_ERROR + "");
                paymentResult.setErrorDesc("An order already exists that is being processed.");

                payCallback.onPaymentResult(paymentResult);
                payCallback.onOrderVerifyResult(paymentResult);
                return;
            }

            LogUtil.sendMessageReceiver("开始支付：\n商品ID：" + itemId + "\n商品类型：" + finalItemType + "\ncallBackInfo：" + callBackInfo);

            GooglePay.logPurchaseMsg(itemId, "purchase start");

            // The purchase flow is started from the UI thread, so pay can be called from any
            // thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // 进行支付
                    GooglePay.getInstance().process(activity, itemId, finalItemType, vid, callBackInfo, new IabCallBack() {
                        @Override
                        public void onPaymentResult(final PaymentResult paymentResult) {
                            if (paymentResult == null) {
                                return;
                            }
                            try {
                                GooglePay.logPurchaseMsg(itemId, "PaymentResult: " + paymentResult.toJSONObject().toString());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Posted before the verify result below, so the app always receives
                            // onPaymentResult first for the same result.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // 回调应用返回支付结果

                                    if (WELVIMEXLogical.payCallback != null) {
                                        WELVIMEXLogical.payCallback.onPaymentResult(paymentResult);
                                    }

                                }
                            });

                            // For any status other than "1", the verify callback fires right away
                            // with the same result, and the stored order is deleted unless the
                            // status is "6"; status "1" reports nothing more here and keeps the
                            // stored order.
                            if (!"1".equalsIgnoreCase(paymentResult.status)) {
                                onOrderVerifyResult(paymentResult);
                                if (!"6".equalsIgnoreCase(paymentResult.status)) {
                                    FTPDBUtil.getInstance().deletePOrderById(paymentResult.id);
                                }
                            }

                        }

                        @Override
                        public void onOrderVerifyResult(final PaymentResult paymentResult) {
                            if (paymentResult == null) {
                                return;
                            }
                            try {
                                GooglePay.logPurchaseMsg(itemId, "VerifyResult: " + paymentResult.toJSONObject().toString());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // secondCheck runs on the calling thread before the result is posted,
                            // so the app callback sees the result as secondCheck leaves it.
                            paymentResult.secondCheck();
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (WELVIMEXLogical.payCallback != null) {
                                        WELVIMEXLogical.payCallback.onOrderVerifyResult(paymentResult);
                                    }
                                }
                            });

                        }
                    });


                }
            });
        } else {
            LogUtil.sendMessageReceiver("pay: 必须先进行初始化");
        }
    }

    /**
     * Checks the arguments before wrapping, so a null Unity callback never ends up inside the
     * adapter; each result, including the in-progress failure, is passed on as its toJSONObject
     * string.
     */
    @Override
    public void pay(Activity activity, String itemId, String callBackInfo, int vid,
                    String itemType, final PaymentCallbackForUnity payCallback) {
        if (!isInit) {
            LogUtil.print("WELVIMEX not init.");
            return;
        }

        if (activity == null || payCallback == null) {
            return;
        }

        pay(activity, itemId, callBackInfo, vid, itemType, new PaymentCallback() {
            @Override
            public void onPaymentResult(PaymentResult result) {
                payCallback.onPaymentResult(result.toJSONObject().toString());
            }

            @Override
            public void onOrderVerifyResult(PaymentResult result) {
                payCallback.onOrderVerifyResult(result.toJSONObject().toString());
            }
        });
    }

    /**
     * A null product map, an exception in the success path, or a failure from GooglePay all end in
     * exactly one onFailed call posted to the UI thread; a non-null map is passed through
     * unchanged.
     */
    @Override
    public void getProductItemsInfo(final Activity activity, List<String> inAppItems,
                                    List<String> subsItems, final GetProductsCallback productCallback) {
        if (!isInit) {
            LogUtil.print("WELVIMEX not init.");
            return;
        }

        if (activity == null || productCallback == null) {
            return;
        }

        GooglePay.getInstance().getProductInfo(activity, inAppItems, subsItems, new GetProductsCallback() {
            @Override
            public void onProductsInfo(final Map<String, PayProduct> products) {
                try {
                    if (products == null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                productCallback.onFailed();
                            }
                        });

                        return;
                    }

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            productCallback.onProductsInfo(products);
                        }
                    });
                } catch (Exception e) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            productCallback.onFailed();
                        }
                    });
                }

            }

            @Override
            public void onFailed() {
                try {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            productCallback.onFailed();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            productCallback.onFailed();
                        }
                    });
                }

            }
        });
    }

    /**
     * Forwards to the static version, which repeats the init check and also checks the arguments.
     */
    @Override
    public void getProductItemsInfo(Activity activity, String inAppItems, String subsItems,
                                    final UntiyGetProductsCallback callback) {
        if (!isInit) {
            LogUtil.print("WELVIMEX not init.");
            return;
        }
        getProductItemsInfoUnity(activity, inAppItems, subsItems, callback);
    }

    /**
     * Each input is a JSON object holding its ids in a "target" array, for example
     * {"target":["gem_100","vip"]} gives the list [gem_100, vip]; a null or empty string gives an
     * empty list.
     */
    public static void getProductItemsInfoUnity(final Activity activity, String inAppItems,
                                                String subsItems, final UntiyGetProductsCallback productCallback) {
        if (!isInit) {
            LogUtil.print("WELVIMEX not init.");
            return;
        }

        if (activity == null || productCallback == null) {
            return;
        }

        List<String> inAppItemsList = new ArrayList<>();
        List<String> subsItemsList = new ArrayList<>();

        // A parse error is caught and printed, and the query still runs with the ids collected
        // before the error; if inAppItems parses but subsItems is malformed, the subscription list
        // is empty or partial.
        try {
            if (!TextUtils.isEmpty(inAppItems)) {
                JSONObject jsonObject = new JSONObject(inAppItems);
                JSONArray jsonArray = jsonObject.getJSONArray("target");

                for (int i = 0; i < jsonArray.length(); i++) {
                    inAppItemsList.add(jsonArray.getString(i));
                }
            }

            if (!TextUtils.isEmpty(subsItems)) {
                JSONObject jsonObject = new JSONObject(subsItems);
                JSONArray jsonArray = jsonObject.getJSONArray("target");

                for (int i = 0; i < jsonArray.length(); i++) {
                    subsItemsList.add(jsonArray.getString(i));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        GooglePay.getInstance().getProductInfo(activity, inAppItemsList, subsItemsList, new GetProductsCallback() {
            @Override
            public void onProductsInfo(Map<String, PayProduct> products) {
                try {
                    if (products == null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                productCallback.onFailed();
                            }
                        });

                        return;
                    }

                    // The result has two parallel arrays, where keys[i] is the product id of
                    // values[i]; a map {gem: p} becomes {"keys":["gem"],"values":[p's JSON]}.
                    JSONObject jsonObject = new JSONObject();
                    JSONArray keys = new JSONArray();
                    JSONArray values = new JSONArray();

                    for (Map.Entry<String, PayProduct> entry : products.entrySet()) {
                        // Entries with an empty id or a null product are left out of both arrays,
                        // so the two arrays stay the same length.
                        if (TextUtils.isEmpty(entry.getKey()) || entry.getValue() == null) {
                            continue;
                        }

                        keys.put(entry.getKey());
                        values.put(entry.getValue().getJSONObject());
                    }
                    jsonObject.put("keys", keys);
                    jsonObject.put("values", values);
                    LogUtil.print("getProductInfo=" + jsonObject.toString());
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            productCallback.onProductsInfo(jsonObject.toString());
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            productCallback.onFailed();
                        }
                    });
                }

            }

            @Override
            public void onFailed() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        productCallback.onFailed();
                    }
                });

            }
        });
    }

    /**
     * Does not check isInit itself; if the delegate returns early, reissueCallback is never
     * called.
     */
    @Override
    public void reissuePurchase(Activity activity, final ReissueCallbackForUnity reissueCallback) {
        if (activity == null || reissueCallback == null) {
            return;
        }

        reissuePurchase(activity, new ReissueCallback() {
            @Override
            public void onReissueVerifyResult(ArrayList<PaymentResult> paymentResultList) {
                // The Unity side gets the verified list as {"target":[...]}; if put fails, an
                // empty object is sent.
                JSONArray jsonArray = JSONUtil.list2JSONArray(paymentResultList);
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("target", jsonArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs on the UI thread, because the delegate posts its callback there; logging
                // follows the callback, so a logging failure cannot stop delivery.
                reissueCallback.onReissueVerifyResult(jsonObject.toString());
                try {
                    GooglePay.logReissueMsg(jsonArray.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Uses the lock so only one reissue runs at a time; GooglePay.reissuePurchase is set to true
     * here and is not reset in this class.
     */
    @Override
    public void reissuePurchase(final Activity activity, final ReissueCallback reissueCallback) {
        if (!isInit || mWelviMexApiInstance == null) {
            LogUtil.sendMessageReceiver("ReissuePurchase: 必须先进行初始化");
            return;
        }

        if (activity == null || reissueCallback == null) {
            return;
        }

        if (reissueIsLock) {
            LogUtil.sendMessageReceiver("ReissuePurchase: 补单进行中，不能重复进行补单");
            return;
        }

        reissueIsLock = true;
        GooglePay.reissuePurchase = true;

        // Only orders stored for the current USER_ID are loaded; each order whose status is not
        // "1" or that lacks a Google order id or purchase token is deleted and skipped.
        ArrayList<FtOrder> pOrders = FTPDBUtil.getInstance().selectOrderByUserId(WELVIMEXLogical.USER_ID);
        final ArrayList<PaymentResult> verifyOrders = new ArrayList<>();


        for (FtOrder e : pOrders) {

            // For example, an order with status "1" and a token but an empty order id is deleted
            // rather than verified.
            if (!"1".equalsIgnoreCase(e.getStatus())
                    || TextUtils.isEmpty(e.getC_order_id())
                    || TextUtils.isEmpty(e.getC_token())) {

                FTPDBUtil.getInstance().deletePOrderById(e.getP_order_id());

                continue;
            }

            PaymentResult paymentResult = new PaymentResult();
            paymentResult.setId(e.getP_order_id());
            paymentResult.setExt(e.getPayload());
            paymentResult.setProductID(e.getProduct_id());
            paymentResult.setPrice(e.getPrice());
            paymentResult.setStatus(e.getStatus());
            paymentResult.setUserID(e.getUser_id());
            paymentResult.setOrderID(e.getC_order_id());
            paymentResult.setCurrency(e.getCurrency_code());
            paymentResult.setGooglePurchaseToken(e.getC_token());

            verifyOrders.add(paymentResult);
        }

        // Verification runs even when no order is left, so the lock is always released through
        // this callback.
        GooglePay.getInstance().verifyPurchase(activity, verifyOrders, new ListVerifyCallback() {
            @Override
            public void onOrderVerifyResult(final ArrayList<PaymentResult> paymentResults) {
                // The lock is released before the app is told, so a new reissue may start before
                // this result reaches the UI thread.
                reissueIsLock = false;
                // With nothing verified, the app callback is not called at all; only a message and
                // a log entry record it.
                if (paymentResults == null || paymentResults.isEmpty()) {
                    LogUtil.sendMessageReceiver("ReissuePurchase: 沒有漏單需要验证.");
                    try {
                        GooglePay.logReissueMsg("no order");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                }

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An exception thrown by the app's callback is caught and printed so it
                        // does not escape the UI-thread runnable.
                        try {
                            reissueCallback.onReissueVerifyResult(paymentResults);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * Only the init check happens here; the activity is not used, and the HTTP agency decides on
     * which thread the callback runs.
     */
    @Override
    public void getSubsOrders(Activity activity,
                              UnityGetSubsOrdersCallback getSubsOrdersCallback) {
        if (!isInit) {
            LogUtil.print("WELVIMEX not init.");
            return;
        }
        FTPHttpAgency.getInstance().getSubsOrders(getSubsOrdersCallback);
    }

    @Override
    public void getSubsOrdersInGoogleAccount(Activity activity,
                                             UnityGetSubsOrdersCallback getSubsOrdersCallback) {
        if (!isInit) {
            LogUtil.print("WELVIMEX not init.");
            return;
        }
        FTPHttpAgency.getInstance().getSubsOrdersByOrderIds(getSubsOrdersCallback);
    }

    /**
     * Ignored before init; turning the mode on also shows a long warning toast when an activity is
     * stored, while turning it off shows nothing.
     */
    public static void setDebugMissOrder(boolean debug) {
        if (!isInit) {
            LogUtil.print("WELVIMEX not init.");
            return;
        }
        GooglePay.debugMissOrder = debug;
        if (GooglePay.debugMissOrder && mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mActivity, "当前已打开补单测试模式，上线前请确保关闭此模式！", Toast.LENGTH_LONG).show();
                }
            });
        }
    }

}
