/*
 * Declares the bid call used by ForBiddingAgency: a POST to /order/bid that carries the app key,
 * the ad object and the token array under the keys key, ad and tokens, with the result passed to
 * the given callback.
 */
package com.calrono.www.http;

import com.ftcomm.www.http.IFtHttpCallBack;
import com.ftcomm.www.http.annotation.HttpCallback;
import com.ftcomm.www.http.annotation.HttpKeyName;
import com.ftcomm.www.http.annotation.HttpPost;
import com.ftcomm.www.http.annotation.RemoveParams;

import org.json.JSONArray;
import org.json.JSONObject;

public interface ForBiddingServiceApi {
    //请求FORSDK竞价广告数据
    @RemoveParams({"geo","ext"})
    @HttpPost("/order/bid")
    void requestBidding(@HttpKeyName("key") String forsdkPlatformKey,
                        @HttpKeyName("ad") JSONObject adObj,
                        @HttpKeyName("tokens") JSONArray bidArray,
                        @HttpCallback("")IFtHttpCallBack httpCallBack);
}
