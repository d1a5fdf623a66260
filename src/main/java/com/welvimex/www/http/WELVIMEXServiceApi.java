/*
 * Declares the payment endpoints as annotated methods that FtRetrofit turns into a service proxy.
 * HttpKeyName gives the parameter name for each argument, and HttpCallback routes the result to
 * the callback. RemoveParams drops the named common parameters, such as the device group or
 * app_id, for that endpoint only.
 */
package com.welvimex.www.http;

import com.ftcomm.www.http.IFtHttpCallBack;
import com.ftcomm.www.http.annotation.HttpCallback;
import com.ftcomm.www.http.annotation.HttpGet;
import com.ftcomm.www.http.annotation.HttpKeyName;
import com.ftcomm.www.http.annotation.HttpPost;
import com.ftcomm.www.http.annotation.RemoveParams;

import org.json.JSONArray;

public interface WELVIMEXServiceApi {

    /**
     * Pre order
     */
    @HttpPost("/payment/order")
    void payOrderRegist(@HttpKeyName("user_id") String user_id, @HttpKeyName("product_id") String product_id, @HttpKeyName("product_type") String product_type, @HttpKeyName("price") int price, @HttpKeyName("base_price") int base_price, @HttpKeyName("currency") String currency, @HttpKeyName("ext") String ext, @HttpCallback("") IFtHttpCallBack mHttpCallBack);

    /**
     * Sends completed purchases to the server for verification
     */
    @HttpPost("/payment/check")
    @RemoveParams({"device", "app_id", "appver", "package_name"})
    void verifyOrder(@HttpKeyName("ids") JSONArray purchaseIds, @HttpKeyName("order_ids") JSONArray orderIds, @HttpKeyName("tokens") JSONArray purchaseTokens, @HttpCallback("") IFtHttpCallBack mHttpCallBack);

    /**
     * This is the only GET. app_id is also passed as an argument, and RemoveParams strips the
     * other common keys, including time.
     */
    @HttpGet("/payment/sub_orders")
    @RemoveParams({"device", "appver", "package_name", "system", "time"})
    void getSubOrders(@HttpKeyName("app_id") String app_id, @HttpKeyName("user_id") String user_id, @HttpKeyName("payment_type") String payment_type, @HttpCallback("") IFtHttpCallBack mHttpCallBack);

    /**
     * This endpoint also strips app_id, so none of the common app parameters remain and the
     * request carries only order_ids and payment_type.
     */
    @HttpPost("/payment/account_sub_orders")
    @RemoveParams({"device", "appver", "package_name", "system", "time", "app_id"})
    void getSubOrdersByOrderIds(@HttpKeyName("order_ids") JSONArray order_ids, @HttpKeyName("payment_type") String payment_type, @HttpCallback("") IFtHttpCallBack mHttpCallBack);

}
