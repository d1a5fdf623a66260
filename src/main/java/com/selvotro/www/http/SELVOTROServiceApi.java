/*
 * Declares the POST calls that FtRetrofit's creatService turns into a proxy: ad requests at the
 * base URL, tracking events at /track/conduct and logs at /log. @HttpKeyName binds each parameter
 * to a field name. The int marked @HttpHandleTag carries the caller's ResponseHandleTag value.
 */
package com.selvotro.www.http;

import com.ftcomm.www.http.annotation.HttpHandleTag;
import com.ftcomm.www.http.annotation.HttpKeyName;
import com.ftcomm.www.http.annotation.HttpPost;
import com.ftcomm.www.http.annotation.HttpTransData;
import com.ftcomm.www.http.annotation.RemoveParams;

import org.json.JSONArray;
import org.json.JSONObject;

public interface SELVOTROServiceApi
{
    /**
     * The empty path posts to the base URL itself, which is the /ad address in FTADHttpAgency.
     */
    @HttpPost("")
    void getADS(
            @HttpKeyName("ssl") String ssl,
            @HttpKeyName("ads") JSONArray adSpaces,
            @HttpTransData JSONObject data,
            @HttpHandleTag int handTag);

    @HttpPost(value = "/track/conduct")
    @RemoveParams(value = "time")
    void sendEvent(@HttpKeyName(value = "bid") String bid,
              @HttpKeyName(value = "action") String action,
              @HttpKeyName(value = "action_type") String action_type,
              @HttpKeyName(value = "value") String value,
              @HttpKeyName(value = "app_id") String app_id,
              @HttpKeyName(value = "pos_id") String pos_id,
              @HttpKeyName(value = "ad_id") String ad_id,
              @HttpKeyName(value = "appver") String appver,
              @HttpHandleTag int handTag);

    @HttpPost(value = "/log")
    @RemoveParams(value = "time")
    void log2Server(@HttpKeyName(value = "exts") JSONArray exts,
                    @HttpHandleTag int handTag);

}
