/*
 * Runs Google Play in-app and subscription purchases through one shared instance. process rejects
 * a second purchase while one is running, builds the order and result records, connects the
 * billing client and queries the product's details. It then registers the order with the backend
 * over HTTP and opens Play's purchase screen. Play reports the outcome to onPurchasesUpdated,
 * which checks the signature, consumes or acknowledges the purchase, asks the backend to verify
 * it, and reports each stage through the caller's IabCallBack. The static orderInfo, the
 * paymentResult field and the inPrecess flag carry the current purchase across these asynchronous
 * callbacks, and endPurchase clears all three. Purchases that cannot be tied to the current order
 * are saved locally as reissue records, while product listing, subscription queries and the
 * lifecycle hooks share the same lazily built billing client.
 */
package com.welvimex.www.googlepay;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.ftcomm.www.ftlog.FtServerLog;
import com.ftcomm.www.http.FtRequest;
import com.ftcomm.www.http.FtResponse;
import com.ftcomm.www.http.IFtHttpCallBack;
import com.welvimex.www.callbacks.GetProductsCallback;
import com.welvimex.www.callbacks.ListVerifyCallback;
import com.welvimex.www.callbacks.SingleVerifyCallback;
import com.welvimex.www.db.FTPDBUtil;
import com.welvimex.www.http.FTPHttpAgency;
import com.welvimex.www.logical.WELVIMEXLogical;
import com.welvimex.www.models.FTPConfig;
import com.welvimex.www.models.FtOrder;
import com.welvimex.www.models.PayProduct;
import com.welvimex.www.utils.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements PurchasesUpdatedListener so it can be given to the billing client builder as the
 * receiver of purchase results. Implements ActivityLifecycleCallbacks so it can see Play's billing
 * screen open and close once it is registered on the Application.
 */
public class GooglePay implements PurchasesUpdatedListener, Application.ActivityLifecycleCallbacks {

    /**
     * Built lazily by startServiceConnection on first use, with mActivity as its context, and
     * reused afterwards. It stays null until some method that connects has been called.
     */
    private BillingClient mBillingClient;
    /**
     * Caller's callback for the purchase in flight. Each process call that gets past its guards
     * replaces it.
     */
    private IabCallBack payCallback;
    /**
     * Result object reused across every stage of the current purchase. endPurchase sets it to
     * null, and the asynchronous callbacks check it for null so they stop once the flow has ended.
     */
    private PaymentResult paymentResult;
    private static String TAG = "FTGooglePay";
    /**
     * Static order record for the current purchase. It is filled step by step with the product,
     * price, backend order id and Play order data, and saved to the local database. endPurchase
     * sets it to null.
     */
    public static FtOrder orderInfo;
    /**
     * Activity used to build the billing client and to launch the billing flow on the UI thread.
     * process, both verifyPurchase entry points, queryGoogleMissOrders and getProductInfo each
     * overwrite it.
     */
    private Activity mActivity;
    /**
     * Static flag that makes process reject a second purchase while one is running. startPurchase
     * sets it, endPurchase clears it, and the lifecycle hooks toggle it around the billing screen.
     */
    private static boolean inPrecess = false;

    /**
     * When true, verifyOrders forces the HTTP code to 10 for any verification with reissuePurchase
     * false. Those results come back failed as TEST_MISSORDER, their local records are not
     * deleted, and a toast warns that the mode is on.
     */
    public static boolean debugMissOrder = false;
    /**
     * Read by verifyOrders to exempt reissue verification from the debugMissOrder override. The
     * single-result verifyPurchase sets it to false before sending.
     */
    public static boolean reissuePurchase = false;

    /**
     * Private, so the holder's INSTANCE is the only object of this class.
     */
    private GooglePay() {
    }

    /**
     * Holder idiom: INSTANCE is created when the holder class is first initialised, which is on
     * the first getInstance call. The JVM runs class initialisation once, so concurrent first
     * calls still get one instance.
     */
    private static class GooglePayManagerHolder {
        private static final GooglePay INSTANCE = new GooglePay();
    }

    public static GooglePay getInstance() {
        return GooglePayManagerHolder.INSTANCE;
    }

    /**
     * Starts one purchase of FT_product_id. costPrice becomes the order's base price, payload
     * becomes both the order payload and the result's ext, and skuType picks between a
     * subscription and an in-app query. Failures reach payCallback through onPaymentResult, and a
     * verified purchase later reaches it through onOrderVerifyResult.
     */
    public void process(final Activity activity, final String FT_product_id
            , final String skuType, final int costPrice, final String payload, final IabCallBack payCallback) {

        // A purchase already in flight is rejected with INAPP_INPROGRESS_ERROR and status 2. This
        // uses a fresh result object, so the running purchase's shared paymentResult is left
        // untouched.
        if (inPurchasing()) {
            LogUtil.i(TAG, "Already in precess");
            PaymentResult paymentResult = new PaymentResult();
            paymentResult.ext = payload;
            paymentResult.productID = FT_product_id;
            paymentResult.userID = WELVIMEXLogical.USER_ID;
            paymentResult.setStatus("2");
            paymentResult.setErrorCode("" + PaymentStatusCode.INAPP_INPROGRESS_ERROR);
            paymentResult.setErrorDesc("An order already exists that is being processed.");
            payCallback.onPaymentResult(paymentResult);
            return;
        }

        // Returns without reporting anything, and before the in-progress flag is set, so nothing
        // is left marked as running.
        if (activity == null || payCallback == null ) {
            return;
        }
        // Sets the flag before any asynchronous work starts. A second call made while the
        // connection or queries are still pending is therefore rejected by the check above.
        startPurchase();

        this.payCallback = payCallback;
        this.mActivity = activity;
        // A new static order record replaces any earlier one. Every later step checks it for null
        // to find out whether endPurchase has already run.
        orderInfo = new FtOrder();
        orderInfo.setUser_id(WELVIMEXLogical.USER_ID);
        orderInfo.setProduct_id(FT_product_id);
        orderInfo.setBase_price(costPrice);
        orderInfo.setPayload(payload);
        orderInfo.setChannel("google");
        orderInfo.setType(skuType);

        // Status starts at 2, the value this class uses for failures. Only handlePurchase raises
        // it, to 1 or 6.
        paymentResult = new PaymentResult();
        paymentResult.ext = payload;
        paymentResult.productID = FT_product_id;
        paymentResult.userID = WELVIMEXLogical.USER_ID;
        paymentResult.setStatus("2");

        // Execution continues in PurchaseQuerySkuAfterConnection, either once the client connects
        // or immediately if it is already connected.
        startServiceConnection(new PurchaseQuerySkuAfterConnection());
    }

    /**
     * 连接谷歌商店
     */
    private synchronized void startServiceConnection(final IExcuteAfterConnectionTask executeOnConnection) {

        // The method is synchronized, so two concurrent first calls cannot both build a client.
        // The client is built once, with this object as the purchase listener.
        // enablePendingPurchases lets Play deliver purchases in the PENDING state, which
        // handlePurchase maps to status 6.
        if (mBillingClient == null) {
            Log.i(TAG, "mBillingClient == null");
            mBillingClient = BillingClient.newBuilder(mActivity)
                    .enablePendingPurchases()
                    .setListener(this)
                    .build();
        }

        // When the client is already connected, the task runs synchronously on the caller's thread
        // with a built OK result. Each task can therefore use one code path that just inspects the
        // response code.
        if (mBillingClient.isReady()) {
            Log.i(TAG, "mBillingClient.isReady()");
            //直接执行
            if (executeOnConnection != null) {
                BillingResult.Builder builder  = BillingResult.newBuilder();
                builder.setDebugMessage("OK");
                builder.setResponseCode(BillingClient.BillingResponseCode.OK);
                executeOnConnection.run(builder.build());
            }
            return;
        }

        // Otherwise the task runs from the setup callback with the real result, which may not be
        // OK. Each task checks the code itself before touching the client.
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                Log.i(TAG, "mBillingClient onBillingSetupFinished");
                if (executeOnConnection != null) {
                    executeOnConnection.run(billingResult);
                }
            }

            // Nothing is done on disconnect. Every later call to this method checks isReady again
            // before it uses the client.
            @Override
            public void onBillingServiceDisconnected() {

            }
        });

    }

    /**
     * 查询商品信息（价格）
     */
    private void querySkuDetailsAsync(@BillingClient.SkuType final String skuType,
                                      final List<String> skuList, final IExecuteAfterQuerySkuDetails executeAfterQuerySkuTask) {
        // Any skuType other than the SUBS constant, including null, is queried as INAPP. Both
        // callers are connection tasks, so mBillingClient has been built by the time this runs.
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        if (BillingClient.SkuType.SUBS.equals(skuType)){
            params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);
        }else {
            params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        }

        // The library's result and details list are passed to the task unchanged. Each task
        // therefore checks the response code and the list itself.
        mBillingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(@NonNull BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                Log.i(TAG, "onQueryInventoryFinished");
                if (executeAfterQuerySkuTask != null) {
                    executeAfterQuerySkuTask.run(billingResult, skuDetailsList);
                }
            }
        });
    }

    /**
     * 下单
     */
    private void orderRegist(final SkuDetails sku) {
        // Registers the order with the backend before Play is opened. The returned backend order
        // id is stamped on the purchase in launchPurchase, which is how handlePurchase later
        // recognises it.
        if (FTPHttpAgency.getInstance() == null)
            return;

        // Stops quietly if endPurchase has already cleared the shared records.
        if (orderInfo == null || paymentResult == null) {
            return;
        }

        FTPHttpAgency.getInstance().payOrderRegist(orderInfo, new IFtHttpCallBack() {
            @Override
            public void onResponse(int i, FtRequest ftRequest, FtResponse ftResponse, String errMsg) {

                LogUtil.i(TAG, "code = " + i + "\n" +
                        "request = " + ftRequest + "\n" +
                        "response = " + ftResponse);
                // Only HTTP 200 is parsed. Every other code ends the purchase with a network or
                // server error in the branch below.
                if (i == 200) {
                    String result = ftResponse.getBody();
                    LogUtil.print("body=" + result);

                    // Checked again because this HTTP callback runs later, and the purchase may
                    // have ended in the meantime.
                    if (orderInfo == null || paymentResult == null) {
                        return;
                    }

                    if (!TextUtils.isEmpty(result)) {

                        try {
                            // getString throws JSONException when result, id or error_code is
                            // missing. That case ends the purchase as PRE_ORDER_EXCEPTION.
                            JSONObject jsonObject = new JSONObject(result);
                            // A result of "0" means the backend accepted the order. Its id becomes
                            // the order's p_order_id and the result's id, and the order is saved
                            // locally with that id before Play is opened.
                            if ("0".equalsIgnoreCase(jsonObject.getString("result"))) {
                                String orderID = jsonObject.getString("id");
                                orderInfo.setP_order_id(orderID);
                                paymentResult.id = orderID;
                                orderInfo.save2db();

                                launchPurchase(sku);
                            } else {
                                String errorCode = jsonObject.getString("error_code");
                                paymentResult.setErrorCode(errorCode);
                                paymentResult.setErrorDesc("Prepare order regist failed. Server error code:" + errorCode);
                                paymentResult.setStatus("2");
                                payCallback.onPaymentResult(paymentResult);
                                endPurchase();
                            }
                        } catch (JSONException e) {

                            paymentResult.setErrorCode("" + PaymentStatusCode.PRE_ORDER_EXCEPTION);
                            paymentResult.setErrorDesc("Regist order fail. catch exception : " + e.getMessage());
                            paymentResult.setStatus("2");
                            payCallback.onPaymentResult(paymentResult);
                            endPurchase();
                        }
                    } else {
                        paymentResult.setErrorCode("" + PaymentStatusCode.PRE_ORDER_SERVER_ERROR);
                        paymentResult.setErrorDesc("server error. return body is null");
                        paymentResult.setStatus("2");
                        payCallback.onPaymentResult(paymentResult);
                        endPurchase();
                    }
                } else {
                    // -101 is the code this class treats as a failed request on the client side
                    // and reports as a network problem. Other non-200 codes are reported as server
                    // errors.
                    if (-101 == i) {
                        paymentResult.setErrorCode("" + PaymentStatusCode.CLIENT_REQUEST_ERROR);
                        paymentResult.setErrorDesc("http request failed.Please check your network. ");
                    } else {
                        paymentResult.setErrorCode("" + PaymentStatusCode.PRE_ORDER_SERVER_ERROR);
                        paymentResult.setErrorDesc("http or server error.Please check your params. ");
                    }
                    paymentResult.setStatus("2");
                    payCallback.onPaymentResult(paymentResult);
                    endPurchase();
                }
            }
        });
    }

    /**
     * First connection task of process. On success it queries details for just the ordered
     * product, with orderInfo's type choosing INAPP or SUBS, and hands the answer to
     * OrderRegistRunable.
     */
    class PurchaseQuerySkuAfterConnection implements IExcuteAfterConnectionTask {

        @Override
        public void run(BillingResult billingResult) {
            Log.i(TAG, "ConnectionTask result : " + billingResult.getResponseCode() + " | " + billingResult.getDebugMessage());

            if (orderInfo == null || paymentResult == null) {
                return;
            }

            // A failed connection ends the purchase as INVENTORY_FAILED, with the library's debug
            // message as the description.
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                paymentResult.setErrorCode("" + PaymentStatusCode.INVENTORY_FAILED);
                paymentResult.setErrorDesc(billingResult.getDebugMessage());
                paymentResult.setStatus("2");
                payCallback.onPaymentResult(paymentResult);
                endPurchase();
                return;
            }

            try {
                querySkuDetailsAsync(
                        orderInfo.getType(),
                        Collections.singletonList(orderInfo.getProduct_id()),
                        new OrderRegistRunable());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores the details query result in fields and processes it in the no-argument run. That run
     * picks the matching SkuDetails, copies its price and currency into the order and the result,
     * and calls orderRegist.
     */
    class OrderRegistRunable implements IExecuteAfterQuerySkuDetails {

        BillingResult billingResult;
        List<SkuDetails> skuDetailsList;

        @Override
        public void run(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
            Log.i(TAG, "QuerySkuDetails Result == " + billingResult.getResponseCode() + " | " + billingResult.getDebugMessage());

            this.billingResult = billingResult;
            this.skuDetailsList = skuDetailsList;
            OrderRegistRunable.this.run();
        }

        void run(){
            if (orderInfo == null || paymentResult == null) {
                return;
            }

            try{
                // A failed query or a null list ends the purchase as INVENTORY_SKU_NOTFOUND.
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || skuDetailsList == null){
                    paymentResult.setErrorCode("" + PaymentStatusCode.INVENTORY_SKU_NOTFOUND);
                    paymentResult.setErrorDesc("Query inventory failed.");
                    paymentResult.setStatus("2");
                    payCallback.onPaymentResult(paymentResult);
                    endPurchase();
                    return;
                }

                SkuDetails productInfo = null;
                // Looks for the SKU whose id equals the ordered product id exactly, including
                // case. If several match, the last one wins. An empty list leaves productInfo
                // null, which is handled below.
                for (SkuDetails skuItem : skuDetailsList) {
                    String productID = skuItem.getSku();
                    LogUtil.print("sku >> " + productID);

                    if (orderInfo.getProduct_id().equals(productID)){
                        productInfo = skuItem;
                    }
                }

                if (productInfo == null) {
                    Log.i(TAG, "Google sku not found. Payment cancelled.");
                    paymentResult.setErrorCode("" + PaymentStatusCode.INVENTORY_SKU_NOTFOUND);
                    paymentResult.setErrorDesc("Google sku not found. Payment cancelled.");
                    paymentResult.setStatus("2");
                    payCallback.onPaymentResult(paymentResult);
                    endPurchase();
                    return;
                }

                // Price is stored in hundredths of the currency unit. For example, 4,990,000
                // micros becomes 499, and 1,234,567 micros becomes 123, because the long division
                // drops the remainder before Math.round sees it.
                int price=  Math.round(productInfo.getPriceAmountMicros() / 10000L);
                String currencyCode =  productInfo.getPriceCurrencyCode();

                orderInfo.setPrice(price);
                orderInfo.setCurrency_code(currencyCode);
                paymentResult.price = price;
                paymentResult.currency = currencyCode;

                // The backend order is registered only after Play has confirmed the SKU exists. No
                // backend order is created for a product Play does not know.
                orderRegist(productInfo);

            }catch (Exception e){
                e.printStackTrace();
            }

        }
    };

    /**
     * Second connection task, run after the backend has accepted the order. For in-app orders it
     * first clears any unconsumed purchase of the same SKU, then opens Play's purchase screen on
     * the UI thread.
     */
    private void launchPurchase(final SkuDetails productInfo) {
        Log.i(TAG, "launchPurchase");
        startServiceConnection(new IExcuteAfterConnectionTask() {
            @Override
            public void run(BillingResult billingResult) {
                Log.i(TAG, "IExcuteAfterConnectionTask");
                if (orderInfo == null || paymentResult == null) {
                    return;
                }

                // A failed reconnect ends the purchase as PAYMENT_FAILED, with the library's code
                // and message in the description.
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK){
                    Log.i(TAG, "billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK");
                     paymentResult.setErrorCode("" + PaymentStatusCode.PAYMENT_FAILED);
                     paymentResult.setErrorDesc("launch purchase fail. error : " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
                     paymentResult.setStatus("2");
                     payCallback.onPaymentResult(paymentResult);
                     endPurchase();
                      return;
                }

                //同一商品还有未消耗的购买时，先补单并消耗
                Purchase.PurchasesResult purchasesResult = null;
                // Only in-app orders are checked for leftovers. For subscriptions purchasesResult
                // stays null and the flow goes straight to startPurchase. queryPurchases returns
                // synchronously.
                if (BillingClient.SkuType.INAPP.equalsIgnoreCase(orderInfo.getType())){
                    purchasesResult = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
                }

                if (purchasesResult != null) {
                    List<Purchase> purchasesList = purchasesResult.getPurchasesList();
                    if (purchasesList != null && !purchasesList.isEmpty()){
                        for (Purchase purchaseItem : purchasesList) {
                            // SKU ids are compared ignoring case here, unlike the exact match in
                            // OrderRegistRunable.
                            if (productInfo.getSku().equalsIgnoreCase(purchaseItem.getSku())) {//商品ID，判断是否重入
                                //补单消耗
                                if (purchaseItem.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                    saveMissPurchase(orderInfo.getBase_price(), orderInfo.getPrice(), orderInfo.getCurrency_code(), BillingClient.SkuType.INAPP, purchaseItem);
                                }

                                // The consume result decides the next step. ITEM_ALREADY_OWNED
                                // ends the purchase with a retry message, and any other code,
                                // including other failures, goes on to the billing flow.
                                consumePurchase(purchaseItem, orderInfo.getType(), new IExcuteAfterConsume() {
                                    @Override
                                    public void run(BillingResult billingResult) {
                                        if (orderInfo == null || paymentResult == null) {
                                            return;
                                        }

                                        if (BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED == billingResult.getResponseCode()){
                                            paymentResult.setErrorCode("" + PaymentStatusCode.PAYMENT_FAILED);
                                            paymentResult.setErrorDesc("An order is already being processed, please try again in a few minutes");
                                            paymentResult.setStatus("2");
                                            payCallback.onPaymentResult(paymentResult);
                                            endPurchase();
                                        } else {
                                            // This resolves to the anonymous class's own
                                            // startPurchase, which launches the flow. It is not
                                            // the outer startPurchase that sets the in-progress
                                            // flag.
                                            startPurchase();
                                        }
                                    }
                                });

                                // Only the first matching leftover is handled. The return ends the
                                // loop and this task, because the billing flow now starts from the
                                // consume callback.
                                return;
                            }
                        }
                    }
                }

                // No matching leftover was found, so the flow launches directly.
                startPurchase();
            }

            // Builds the flow parameters from the SKU details and the current order, then launches
            // them on the UI thread.
            private void startPurchase(){
                if (orderInfo == null || paymentResult == null) {
                    return;
                }

                BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();

                builder.setSkuDetails(productInfo);
                builder.setObfuscatedAccountId(orderInfo.getP_order_id());
                if (orderInfo.getPayload().length() < 64) {
                    builder.setObfuscatedProfileId(orderInfo.getPayload());
                } else {
                    LogUtil.e("The developer payload is limited to 64 characters");
                }
                final BillingFlowParams flowParams = builder.build();

                if (mActivity != null) {
                    // launchBillingFlow runs on the UI thread. Readiness is checked again inside
                    // the runnable because the connection can drop between scheduling and running.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mBillingClient != null && mBillingClient.isReady()) {
                                mBillingClient.launchBillingFlow(mActivity, flowParams);
                            } else {
                                paymentResult.setErrorCode("" + PaymentStatusCode.PAYMENT_FAILED);
                                paymentResult.setErrorDesc("launch purchase fail. error : BillingClient is not connected");
                                paymentResult.setStatus("2");
                                payCallback.onPaymentResult(paymentResult);
                                endPurchase();
                            }
                        }
                    });
                } else {
                    paymentResult.setErrorCode("" + PaymentStatusCode.PAYMENT_FAILED);
                    paymentResult.setErrorDesc("launch purchase fail. error : Activity is null");
                    paymentResult.setStatus("2");
                    payCallback.onPaymentResult(paymentResult);
                    endPurchase();
                }
            }
        });

    }

    /**
     * Receives the connection result from startServiceConnection. Implementations check the code
     * before they use mBillingClient.
     */
    interface IExcuteAfterConnectionTask{
        void run(BillingResult billingResult);
    }

    /**
     * Receives a SKU details query's result and list, unchanged from the library.
     */
    interface IExecuteAfterQuerySkuDetails{
        void run(BillingResult billingResult, List<SkuDetails> skuDetailsList);
    }

    /**
     * Receives the library's result for consuming or acknowledging a purchase.
     */
    interface IExcuteAfterConsume {
        void run(BillingResult result);
    }

    /**
     * 谷歌购买结果回调
     */
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
        // Returns when no purchase is in flight, since there is no order or callback to attach the
        // result to.
        if(orderInfo == null || paymentResult == null){
            return;
        }

        // Each purchase in the list goes through handlePurchase with the shared order, result and
        // callback, so all of them write into the same result object.
        if (BillingClient.BillingResponseCode.OK == billingResult.getResponseCode() && purchases != null) {
            //if item newly purchased
            for (Purchase purchase : purchases) {

                handlePurchase(purchase, orderInfo, paymentResult, payCallback);
            }
        } else if (paymentResult != null && payCallback != null) {

            //handle canceled and other errors.
            paymentResult.setErrorCode("" + PaymentStatusCode.PAYMENT_FAILED);
            // USER_CANCELED gets a readable description, while other codes are reported with their
            // number and debug message. An OK code with a null list also lands in this branch.
            paymentResult.setErrorDesc("Error purchasing: " + (BillingClient.BillingResponseCode.USER_CANCELED == billingResult.getResponseCode() ? "User canceled" : billingResult.getResponseCode() + " " + billingResult.getDebugMessage()));
            paymentResult.setStatus("2");
            payCallback.onPaymentResult(paymentResult);
        }
        LogUtil.print("GooglePay>>> onPurchasesUpdated end");
    }

    /**
     * Ties one Play purchase to the current order and records its Play order id, JSON and token.
     * Status follows the purchase state: 1 after a good signature (then consume and backend
     * verification), 2 for a bad signature or an unknown state, 6 for pending. The parameters
     * shadow the fields of the same names, so this method works only on the objects passed in.
     */
    private void handlePurchase(Purchase purchase, final FtOrder orderInfo, final PaymentResult paymentResult, final IabCallBack payCallback) {
        if (orderInfo == null || paymentResult == null){
            LogUtil.e("handle purchase error：orderInfo or paymentResult is null");
            return;
        }

        // A null purchase is reported as PAYMENT_PURCHASE_ISNULL, and nothing is saved.
        if (purchase == null){
            paymentResult.setStatus("2");
            paymentResult.setErrorCode("" + PaymentStatusCode.PAYMENT_PURCHASE_ISNULL);
            paymentResult.setErrorDesc("google purchase return order is null");
            payCallback.onPaymentResult(paymentResult);
            return;
        }

        //对比下单时获取的订单号，不一致时直接走补单
        String obfuscatedId = purchase.getAccountIdentifiers() == null ? null : purchase.getAccountIdentifiers().getObfuscatedAccountId();
        // A purchase stamped with a different backend order id belongs to another order. It is
        // saved as a reissue record with an empty sku type and the current order's prices, and the
        // caller is not told. A purchase with no account id is treated as belonging to this order.
        if (obfuscatedId != null && (!obfuscatedId.equals(orderInfo.getP_order_id()))) {
            saveMissPurchase(orderInfo.getBase_price(), orderInfo.getPrice(), orderInfo.getCurrency_code(), "", purchase);
            return;
        }

        // The Play order id and token are copied to the result because verifyOrders sends them to
        // the backend.
        paymentResult.setGooglePurchaseToken(purchase.getPurchaseToken());
        paymentResult.orderID = purchase.getOrderId();
        orderInfo.setC_order_id(purchase.getOrderId());
        orderInfo.setC_original_json(purchase.getOriginalJson());
        orderInfo.setC_token(purchase.getPurchaseToken());

        switch (purchase.getPurchaseState()) {
            case Purchase.PurchaseState.PURCHASED:

                // Checks the Play signature against the configured public key before the purchase
                // is consumed.
                if (verifyPurchase(purchase)) {
                    // verify success. go to consume the purchase from google.
                    // 正常流程，验证签名通过，直接消耗，消耗后再向服务器验证
                    LogUtil.print("Google purchase verifyPurchase success");
                    paymentResult.setErrorCode("" + PaymentStatusCode.PAYMENT_SUCCESS);
                    paymentResult.setErrorDesc("Purchase successful.");
                    paymentResult.setStatus("1");
                    orderInfo.setStatus("1");

                    // Consumption, or acknowledgement for an unacknowledged subscription, runs
                    // before backend verification. VerifyAfterConsume reports through
                    // onOrderVerifyResult, separately from the onPaymentResult call below.
                    consumePurchase(purchase, orderInfo.getType(), new VerifyAfterConsume(paymentResult, payCallback));
                } else {
                    // verify fail
                    LogUtil.print("Google purchase verifyPurchase fail");
                    // A bad signature is reported as a failure, and the purchase is neither
                    // consumed nor sent to the backend.
                    paymentResult.setStatus("2");
                    paymentResult.setErrorCode("" + PaymentStatusCode.ORDER_VERIFY_SIGNATURE_ERROR);
                    paymentResult.setErrorDesc("Purchase signature error");
                    orderInfo.setStatus("2");
                }
                break;
            case Purchase.PurchaseState.PENDING:
                // Pending purchases get status 6 and are not consumed, so Play keeps them.
                paymentResult.setStatus("6");
                paymentResult.setErrorCode("" +PaymentStatusCode.PAYMENT_PENDING);
                paymentResult.setErrorDesc("Purchase state error ：" + purchase.getPurchaseState());
                orderInfo.setStatus("6");
                break;
            default:
                paymentResult.setStatus("2");
                paymentResult.setErrorCode("" +PaymentStatusCode.PAYMENT_FAILED);
                paymentResult.setErrorDesc("Purchase state error ：" + purchase.getPurchaseState());
                orderInfo.setStatus("2");
                break;
        }

        //保存数据库
        orderInfo.save2db();
        // The caller hears the state set above after the order record has been saved with the same
        // status.
        payCallback.onPaymentResult(paymentResult);
    }

    /**
     * Runs after consume or acknowledge. On OK it verifies the single result with the backend and
     * forwards the verified result. Otherwise it marks status 3 with ORDER_CONSUME_FAILED. It
     * keeps its own references, so it still works after endPurchase has nulled the shared fields.
     */
    class VerifyAfterConsume implements IExcuteAfterConsume{
        PaymentResult paymentResult;
        IabCallBack payCallback;
        public VerifyAfterConsume(PaymentResult paymentResult, IabCallBack payCallback) {
            this.paymentResult = paymentResult;
            this.payCallback = payCallback;
        }

        @Override
        public void run(BillingResult billingResult) {
            if (paymentResult == null)
                return;

            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                // consume success

                //prepare data for verify
                verifyPurchase(paymentResult, new SingleVerifyCallback() {
                    @Override
                    public void onOrderVerifyResult(PaymentResult paymentResult) {
                        payCallback.onOrderVerifyResult(paymentResult);
                    }
                });
            } else {
                // handle error
                Log.i(TAG, "Error while consuming: "  + billingResult.getResponseCode() + " | " + billingResult.getDebugMessage());
                paymentResult.setErrorCode(""+PaymentStatusCode.ORDER_CONSUME_FAILED);
                paymentResult.setErrorDesc("Error while consuming: "  + billingResult.getResponseCode() + " | " + billingResult.getDebugMessage());
                paymentResult.setStatus("3");

                payCallback.onOrderVerifyResult(paymentResult);
            }

        }
    }

    private void consumePurchase(final Purchase purchase, final String skuType, final IExcuteAfterConsume excuteAfterConsume) {
        Log.i(TAG, "consumePurchase");
        startServiceConnection(new IExcuteAfterConnectionTask() {
            @Override
            public void run(BillingResult billingResult) {
                // A connection failure is passed to excuteAfterConsume as it is. Every callback
                // here allows excuteAfterConsume to be null.
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK){
                    Log.i(TAG, "consumePurchase start service fail: " + billingResult.getResponseCode() + " | " + billingResult.getDebugMessage());
                    if (excuteAfterConsume != null)
                        excuteAfterConsume.run(billingResult);
                    return;
                }

                // Subscriptions are acknowledged rather than consumed. An already acknowledged
                // subscription falls through to consumeAsync.
                if (BillingClient.SkuType.SUBS.equalsIgnoreCase(skuType) && !purchase.isAcknowledged()) {
                    AcknowledgePurchaseParams acknowledgePurchaseParams =
                            AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build();
                        mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                            @Override
                            public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                                if (excuteAfterConsume != null)
                                    excuteAfterConsume.run(billingResult);
                            }
                        });
                } else {
                    // Consuming an in-app purchase lets the same product be bought again.
                    ConsumeParams consumeParams = ConsumeParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
                    ConsumeResponseListener listener = new ConsumeResponseListener() {
                        @Override
                        public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String outToken) {
                            LogUtil.print("GooglePay>>> onConsumeResponse = outToken=" + outToken);
                            if (excuteAfterConsume != null)
                                excuteAfterConsume.run(billingResult);
                        }
                    };

                    mBillingClient.consumeAsync(consumeParams, listener);
                        }
            }
        });
    }

    /**
     * verify the order with the server
     * */
    private void verifyPurchase(PaymentResult result, final SingleVerifyCallback singleVerifyCallback) {
        // Wraps one result in a list, runs the list verification and hands back the first entry of
        // the returned list. reissuePurchase is set to false first, so the debugMissOrder override
        // applies to this call.
        if (result == null)
            return;

        ArrayList<PaymentResult> orders = new ArrayList<>();
        orders.add(result);
        reissuePurchase = false;
        verifyPurchase(mActivity, orders, new ListVerifyCallback() {
            @Override
            public void onOrderVerifyResult(ArrayList<PaymentResult> result) {
                // get(0) throws on an empty list, and the catch then reports null to the single
                // callback.
                try {
                    PaymentResult orderResult = result.get(0);
                    singleVerifyCallback.onOrderVerifyResult(orderResult);
                }catch (Exception e){
                    e.printStackTrace();
                    singleVerifyCallback.onOrderVerifyResult(null);
                }
            }
        });
    }

    /**
     * Entry point for verifying a batch of saved results. It stores the activity as mActivity and
     * hands off to verifyOrders, which reports through reissueCallback.
     */
    public void verifyPurchase(Activity activity, final ArrayList<PaymentResult> result, final ListVerifyCallback reissueCallback){
        mActivity = activity;
        verifyOrders(result, reissueCallback);
    }

    /**
     * Sends the backend order ids, Play order ids and tokens of all results as three parallel
     * lists in one request. It then updates each result's status from the matching entries in the
     * response. Each response branch ends in one call to reissueCallback with the same list it
     * received.
     */
    private static void verifyOrders(final ArrayList<PaymentResult> result,final ListVerifyCallback reissueCallback) {

        // A null or empty list is handed straight back without a request.
        if (result == null || result.isEmpty()) {
            reissueCallback.onOrderVerifyResult(result);
            return;
        }

        // Position k in each of the three lists belongs to the same result.
        ArrayList<String> Fp_order_ids = new ArrayList<>();
        ArrayList<String> Fc_order_ids = new ArrayList<>();
        ArrayList<String> Ftokens = new ArrayList<>();

        for (PaymentResult paymentResult : result) {
            Fp_order_ids.add(paymentResult.id);
            Fc_order_ids.add(paymentResult.orderID);
            Ftokens.add(paymentResult.getGooglePurchaseToken());
        }

        LogUtil.print("verifyPurchase 开始验证订单：" + Fp_order_ids);

        try {
            // Without the HTTP agency the method returns, and reissueCallback is not called.
            if (FTPHttpAgency.getInstance() == null)
                return;

            FTPHttpAgency.getInstance().verifyOrder(Fp_order_ids, Fc_order_ids, Ftokens, new IFtHttpCallBack() {
                @Override
                public void onResponse(int i, FtRequest ftRequest, FtResponse ftResponse, String errMsg) {
                    LogUtil.i(TAG, "code = " + i + "\n" +
                            "request = " + ftRequest + "\n" +
                            "response = " + ftResponse);
                    // In miss-order test mode, for a non-reissue verification, a toast warns on
                    // the main activity and the code is forced to 10. The non-200 branch maps 10
                    // to TEST_MISSORDER, so the results are marked failed and their local records
                    // are not deleted.
                    if(debugMissOrder && !reissuePurchase && WELVIMEXLogical.mActivity != null){
                        WELVIMEXLogical.mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(WELVIMEXLogical.mActivity, "当前已打开补单测试模式，上线前请确保关闭此模式！", Toast.LENGTH_LONG).show();
                            }
                        });
                        i = 10;
                    }


                    if (i == 200) {
                        String body = ftResponse.getBody();
                        LogUtil.print("body=" + body);
                        if (!TextUtils.isEmpty(body)) {
                            try {
                                JSONObject result_json = new JSONObject(body);
                                boolean status = result_json.getBoolean("status");

                                if (status) {
                                    JSONArray data = result_json.getJSONArray("data");

                                    // Each response entry is matched to results by backend order
                                    // id, ignoring case. Results with no entry keep the status
                                    // they had. A result of "0" gives status 0 and "-1" gives
                                    // status 3, and both delete the local record. Any other result
                                    // gives status 4 and keeps the record, except for error code
                                    // 100003, which is also deleted.
                                    for (int k = 0; k < data.length(); k++){
                                        for (PaymentResult d : result) {
                                            JSONObject item = data.getJSONObject(k);
                                            String recv_id = item.getString("id");
                                            if (d.id.equalsIgnoreCase(recv_id)) {
                                                // Optional fields default to an empty string when
                                                // they are absent.
                                                String paymentType = item.has("is_test_order") ? item.getString("is_test_order") : "";
                                                String expiryTime = item.has("expiry_time") ? item.getString("expiry_time") : "";
                                                String isTrialPeriod = item.has("is_trial_period") ? item.getString("is_trial_period") : "";

                                                d.paymentType = paymentType;
                                                d.expiryTime = expiryTime;
                                                d.isTrialPeriod = isTrialPeriod;

                                                // result is required, and error_code is required
                                                // when result is not "0". A missing key throws, and
                                                // verifyFailed then sets the whole batch to status
                                                // 3, overwriting entries already updated.
                                                String res = item.getString("result");
                                                if ("0".equalsIgnoreCase(res)) {
                                                    //订单服务器验证成功
                                                    d.setStatus("0");
                                                    FTPDBUtil.getInstance().deletePOrderById(recv_id);
                                                    d.setErrorCode("" + PaymentStatusCode.ORDER_VERIFY_SUCCESS);
                                                    d.setErrorDesc("Payment verify success.");
                                                } else if ("-1".equalsIgnoreCase(res)) {
                                                    d.setStatus("3");
                                                    FTPDBUtil.getInstance().deletePOrderById(recv_id);
                                                    String errorCode = item.getString("error_code");
                                                    d.setErrorCode(errorCode);
                                                    d.setErrorDesc("Payment verify failed.Server error code:" + errorCode);
                                                } else {
                                                    d.setStatus("4");
                                                    String errorCode = item.getString("error_code");
                                                    d.setErrorCode(errorCode);
                                                    d.setErrorDesc("Payment verify failed.Server error code:" + errorCode);
                                                    if ("100003".equalsIgnoreCase(errorCode)) {
                                                        FTPDBUtil.getInstance().deletePOrderById(recv_id);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    reissueCallback.onOrderVerifyResult(result);
                                    LogUtil.print("verifyPurchase 订单验证完成：" + Fp_order_ids + " | mResponse.getBody() = " + ftResponse.getBody());
                                } else {
                                    // A status of false marks the whole batch as failed with the
                                    // server's top-level error_code.
                                    String errorCode = result_json.getString("error_code");
                                    String errorDesc = "Payment verify failed.Server error code:" + errorCode;

                                    verifyFailed(result, errorCode, errorDesc, reissueCallback);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                String errorCode = "" + PaymentStatusCode.ORDER_VERIFY_EXCEPTION;
                                String errorDesc = "client error:" + e.getMessage();

                                verifyFailed(result, errorCode, errorDesc, reissueCallback);
                            }
                        } else {
                            String errorCode = "" + PaymentStatusCode.ORDER_VERIFY_SERVER_ERROR;
                            String errorDesc = "server error. return body is null";

                            verifyFailed(result, errorCode, errorDesc, reissueCallback);
                        }
                    } else {
                        LogUtil.print("verifyPurchase 订单验证完成：" + Fp_order_ids + " | httpcode = " + i);

                        String errorCode;
                        String errorDesc;
                        // Same code mapping as orderRegist, plus 10 for the miss-order test mode
                        // set above.
                        if (-101 == i) {
                            errorCode = "" + PaymentStatusCode.CLIENT_REQUEST_ERROR;
                            errorDesc = "http request failed.Please check your network. ";
                        } else if (10 == i) {
                            errorCode = "" + PaymentStatusCode.TEST_MISSORDER;
                            errorDesc = "This is test reissue order. ";
                        } else {
                            errorCode = "" + PaymentStatusCode.PRE_ORDER_SERVER_ERROR;
                            errorDesc = "http or server error.Please check your params. ";
                        }

                        verifyFailed(result, errorCode, errorDesc, reissueCallback);
                    }
                }
            });

        } catch (Exception e) {
            // Catches exceptions thrown while sending the request, not those inside the response
            // callback.
            Log.d(TAG, "Notify server error." + e.getMessage());

            String errorCode = "" + PaymentStatusCode.ORDER_VERIFY_EXCEPTION;
            String errorDesc = "client error:" + e.getMessage();

            verifyFailed(result, errorCode, errorDesc, reissueCallback);
        }
    }

    /**
     * Sets every result to status 3 with the same code and description, then reports the list. No
     * local record is deleted here, so these orders can be verified again.
     */
    private static void  verifyFailed(ArrayList<PaymentResult> result, String errorCode, String errorDesc,final ListVerifyCallback reissueCallback){
        for (PaymentResult d : result){
            d.setStatus("3");
            d.setErrorCode(errorCode);
            d.setErrorDesc(errorDesc);
        }
        reissueCallback.onOrderVerifyResult(result);
    }

    /**
     * 查询谷歌未完成的购买，保存为补单并消耗
     */
    public void queryGoogleMissOrders(final Activity activity) {
        // Recovers purchases Play still holds. Each completed in-app purchase is saved as a
        // reissue record and consumed, and each completed subscription not yet acknowledged is
        // saved and acknowledged. Prices are passed as 0 and the currency as empty, so
        // saveMissPurchase fills them from a matching local order. Consume results are ignored.
        Log.i(TAG, "queryGoogleMissOrders");
        mActivity = activity;
        startServiceConnection(new IExcuteAfterConnectionTask() {
            @Override
            public void run(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
                    // Both lists come from queryPurchases, which returns synchronously.
                    Purchase.PurchasesResult purchases = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
                    Purchase.PurchasesResult subs = mBillingClient.queryPurchases(BillingClient.SkuType.SUBS);

                    if (purchases != null && purchases.getPurchasesList() != null && purchases.getPurchasesList().size() > 0) {
                        for (Purchase purchase : purchases.getPurchasesList()) {
                            Log.i(TAG, "purchase = " + purchase.getOriginalJson());
                            // Pending in-app purchases are neither saved nor consumed.
                            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                saveMissPurchase(0,0,"",BillingClient.SkuType.INAPP, purchase);

                                consumePurchase(purchase, BillingClient.SkuType.INAPP, new IExcuteAfterConsume() {
                                    @Override
                                    public void run(BillingResult billingResult) {
                                    }
                                });

                            }
                        }
                    }

                    if (subs != null && subs.getPurchasesList() != null && subs.getPurchasesList().size() > 0) {
                        for (Purchase purchase : subs.getPurchasesList()) {
                            Log.i(TAG, "purchase = " + purchase.getOriginalJson());
                            // Subscriptions that are already acknowledged are skipped, so each
                            // completed subscription is saved at most until its acknowledgement
                            // succeeds.
                            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
                                saveMissPurchase(0,0,"",BillingClient.SkuType.SUBS, purchase);

                                consumePurchase(purchase, BillingClient.SkuType.SUBS, new IExcuteAfterConsume() {
                                    @Override
                                    public void run(BillingResult billingResult) {
                                    }
                                });

                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Connection task for getProductInfo. It loads details for the in-app and subscription ids and
     * returns one map from product id to PayProduct. It works on a new thread because it blocks on
     * a latch until both queries have reported.
     */
    class GetProduckTask implements IExcuteAfterConnectionTask {
        Activity activity;
        List<String> inappItemIds;
        List<String> subsItemIds;
        GetProductsCallback productCallback;

        GetProduckTask(Activity activity , List<String> inappItemIds, List<String> subsItemIds, GetProductsCallback productCallback) {
            this.activity = activity;
            this.inappItemIds = inappItemIds;
            this.subsItemIds = subsItemIds;
            this.productCallback = productCallback;
        }

        @Override
        public void run(BillingResult billingResult) {
            Log.i(TAG, "GetProduckTask connection result : " + billingResult.getResponseCode() + " | " + billingResult.getDebugMessage());
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK){
                productCallback.onFailed();
                return;
            }

            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The latch counts two, one for the in-app half and one for the subscription
                    // half. Each half counts down in its callback, or immediately when its id list
                    // is null or empty, so with both lists empty the map comes back empty without
                    // any query.
                    final CountDownLatch countDownLatch = new CountDownLatch(2);
                    // Keyed by product id, so an id that appears in both queries keeps whichever
                    // entry is written last.
                    final Map<String, PayProduct> payProductMap = new HashMap<String, PayProduct>();
                    if (inappItemIds != null && inappItemIds.size() > 0) {
                        querySkuDetailsAsync(BillingClient.SkuType.INAPP, inappItemIds, new IExecuteAfterQuerySkuDetails() {
                            @Override
                            public void run(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                                Log.i(TAG, "querySkuDetailsAsync  IAPP result : " + billingResult.getResponseCode() + " | " + billingResult.getDebugMessage());
                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                                    for (SkuDetails skuDetails : skuDetailsList) {
                                        if (skuDetails == null) {
                                            continue;
                                        }

                                        PayProduct payProduct = new PayProduct();
                                        payProduct.setProductId(skuDetails.getSku());
                                        // Price as a decimal string: micros divided by 1E06, so
                                        // 4,990,000 gives "4.99". Play's formatted price string
                                        // goes into the currency symbol field.
                                        payProduct.setPrice(String.valueOf(skuDetails.getPriceAmountMicros() / 1E06));
                                        payProduct.setCurrency(skuDetails.getPriceCurrencyCode());
                                        payProduct.setDesc(skuDetails.getDescription());
                                        payProduct.setTitle(skuDetails.getTitle());
                                        payProduct.setCurrencySymbol(skuDetails.getPrice());

                                        payProductMap.put(payProduct.getProductId(), payProduct);
                                    }
                                }

                                // Counted down even when the query failed, so the await below does
                                // not hang. A failed query just adds nothing to the map.
                                countDownLatch.countDown();
                            }
                        });
                    } else {
                        countDownLatch.countDown();
                    }


                    if (subsItemIds != null && subsItemIds.size() > 0) {
                        querySkuDetailsAsync(BillingClient.SkuType.SUBS, subsItemIds, new IExecuteAfterQuerySkuDetails() {
                            @Override
                            public void run(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                                Log.i(TAG, "querySkuDetailsAsync  SUBS result : " + billingResult.getResponseCode() + " | " + billingResult.getDebugMessage());
                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                                    for (SkuDetails skuDetails : skuDetailsList) {
                                        if (skuDetails == null) {
                                            continue;
                                        }

                                        PayProduct payProduct = new PayProduct();
                                        payProduct.setProductId(skuDetails.getSku());
                                        payProduct.setPrice(String.valueOf(skuDetails.getPriceAmountMicros() / 1E06));
                                        payProduct.setCurrency(skuDetails.getPriceCurrencyCode());
                                        payProduct.setDesc(skuDetails.getDescription());
                                        payProduct.setTitle(skuDetails.getTitle());
                                        payProduct.setCurrencySymbol(skuDetails.getPrice());

                                        payProductMap.put(payProduct.getProductId(), payProduct);
                                    }
                                }

                                countDownLatch.countDown();

                            }
                        });
                    } else {
                        countDownLatch.countDown();
                    }

                    try {
                        // If the wait is interrupted, the callback still runs with whatever the
                        // map holds at that point.
                        countDownLatch.await();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // Runs on this background thread, not the UI thread.
                    productCallback.onProductsInfo(payProductMap);
                }
            }).start();
        }

    }

    /**
     * Stores the activity as mActivity, which becomes the client's context if this is the first
     * connection, and runs GetProduckTask once connected. A failed connection calls
     * productCallback.onFailed.
     */
    public void getProductInfo(final Activity activity, List<String> inappItemIds, List<String> subsItemIds, final GetProductsCallback productCallback) {
        mActivity = activity;

        startServiceConnection(new GetProduckTask( activity, inappItemIds, subsItemIds, productCallback));

    }

    /**
     * Only sets the in-progress flag. process builds the order state.
     */
    private void startPurchase(){
        inPrecess = true;
    }
    public boolean inPurchasing(){
        return inPrecess;
    }
    /**
     * Clears the shared order and result so pending callbacks stop at their null checks, and lets
     * process accept a new purchase.
     */
    private void endPurchase(){
        orderInfo = null;
        paymentResult = null;
        inPrecess = false;
    }

    private void saveMissPurchase(final int costPrice, final int localPrice, final String currencyCode, final String skuType, final Purchase mpurchase){
            if (mpurchase == null) {
                return;
            }

            try{
                // Pending and any other non-completed purchases are not saved.
                if (Purchase.PurchaseState.PURCHASED != mpurchase.getPurchaseState()){
                    return;
                }

                String oder_p_id = mpurchase.getAccountIdentifiers() == null ? null : mpurchase.getAccountIdentifiers().getObfuscatedAccountId();
                String ddkInfo = mpurchase.getAccountIdentifiers() == null ? null : mpurchase.getAccountIdentifiers().getObfuscatedProfileId();

                // Looks up the order registered for this purchase by the backend order id stamped
                // on it.
                FtOrder select_ftorder_by_noid = FTPDBUtil.getInstance().selectOrderByPOrderId(oder_p_id);
                if (select_ftorder_by_noid == null) {
                    // Fallback: the last entry of the current user's local orders for this SKU, in
                    // the order the database helper returns them.
                    ArrayList<FtOrder> select_Ftorders = FTPDBUtil.getInstance().selectOrderByUserIdAndProductId(WELVIMEXLogical.USER_ID, mpurchase.getSku());
                    if(select_Ftorders.size()>0){
                        select_ftorder_by_noid = select_Ftorders.get(select_Ftorders.size()-1);
                    }
                }

                FtOrder order = new FtOrder();
                order.setP_order_id(oder_p_id);
                order.setStatus("1");
                order.setProduct_id(mpurchase.getSku());
                order.setUser_id(select_ftorder_by_noid == null ? WELVIMEXLogical.USER_ID : select_ftorder_by_noid.getUser_id());
                order.setC_order_id(mpurchase.getOrderId());
                order.setC_original_json(mpurchase.getOriginalJson());
                order.setC_token(mpurchase.getPurchaseToken());
                order.setChannel("google");
                // 0 and an empty string mean the value is unknown. For example,
                // queryGoogleMissOrders passes 0, 0 and "", so a found order with base price 600
                // gives this record 600. launchPurchase passes the current order's values, which
                // are kept unless they are 0.
                order.setBase_price(costPrice==0 && select_ftorder_by_noid != null ? select_ftorder_by_noid.getBase_price() : costPrice);
                order.setPrice(localPrice==0 && select_ftorder_by_noid != null ? select_ftorder_by_noid.getPrice() : localPrice);
                order.setCurrency_code(TextUtils.isEmpty(currencyCode) && select_ftorder_by_noid != null ? select_ftorder_by_noid.getCurrency_code() : currencyCode);
                // Payload comes from the purchase's profile id if present, otherwise from the
                // found order's payload, otherwise null.
                order.setPayload( ddkInfo != null ? ddkInfo : select_ftorder_by_noid != null ? select_ftorder_by_noid.getPayload() : null);
                // skuType is whatever the caller passed. It is empty when handlePurchase saves a
                // purchase that belongs to another order.
                order.setType(skuType);
                //保存数据库
                order.save2db();

            }catch (Exception e){
                // Any failure while reading the purchase or the database is printed, and the
                // purchase is simply not saved.
                e.printStackTrace();
            }

    }

    /**
     * Checks the purchase JSON and its signature against the Google public key from the app's FTP
     * config, using Security.verifyPurchase.
     */
    private boolean verifyPurchase(Purchase dinapp) {
        return Security.verifyPurchase(FTPConfig.getInstance(WELVIMEXLogical.appContext).getFTP().getGooglePublicKey(), dinapp.getOriginalJson(), dinapp.getSignature());
    }

    /**
     * Connects if needed and returns the current subscription purchases. The callback gets null
     * both on connection failure and when there are none, so it never receives an empty list.
     */
    public void querySubsPurchases(final QueryPurchasesCallback callback){
        startServiceConnection(new IExcuteAfterConnectionTask() {
            @Override
            public void run(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
                    Purchase.PurchasesResult purchases = mBillingClient.queryPurchases(BillingClient.SkuType.SUBS);
                    if(purchases != null && purchases.getPurchasesList() != null && !purchases.getPurchasesList().isEmpty()){
                        callback.onResult(purchases.getPurchasesList());
                    }else {
                        callback.onResult(null);
                    }
                }else {
                    callback.onResult(null);
                }
            }
        });

    }

    public interface QueryPurchasesCallback{
        void onResult(List<Purchase> purchases);
    }

    /**
     * Sends a line to the server log under the user's "-purchase" tag. Exceptions are printed and
     * swallowed, so logging cannot interrupt a purchase.
     */
    public static void logPurchaseMsg(String txt, String msg) {
        try{
            FtServerLog.i("Google", WELVIMEXLogical.USER_ID + "-purchase", txt + ": " + msg);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as logPurchaseMsg but under the user's "-reissue" tag.
     */
    public static void logReissueMsg(String msg) {
        try{
            FtServerLog.i("Google", WELVIMEXLogical.USER_ID + "-reissue", msg);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        LogUtil.print("GooglePay>>> onActivityCreated=" + activity.getLocalClassName());
        // ProxyBillingActivity is the screen the billing library opens for the purchase flow. Its
        // creation marks a purchase as in progress, and its destruction in onActivityDestroyed
        // clears it. Once the screen is open, these two callbacks are the only place the
        // in-progress flag is reset, so they only work if this object is registered as lifecycle
        // callbacks on the Application.
        if("com.android.billingclient.api.ProxyBillingActivity".equals(activity.getLocalClassName())){
            startPurchase();
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        LogUtil.print("GooglePay>>> onActivityDestroyed=" + activity.getLocalClassName());
        if("com.android.billingclient.api.ProxyBillingActivity".equals(activity.getLocalClassName())){
           endPurchase();
        }
    }

    /**
     * The remaining lifecycle callbacks are not needed for tracking the billing screen and do
     * nothing.
     */
    @Override public void onActivityStarted(Activity activity) {}
    @Override public void onActivityResumed(Activity activity) {}
    @Override public void onActivityPaused(Activity activity) {}
    @Override public void onActivityStopped(Activity activity) {}
    @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

}
