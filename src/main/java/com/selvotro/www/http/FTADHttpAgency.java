/*
 * Requests ads from the /ad base URL through a lazily built shared instance, set up the same way
 * as the event agency. getAds and cacheAds turn each AdSpace's info string into a JSON object,
 * collect the objects in an array and post it. cacheAds also clears any existing cache entry for
 * each space first and lets the caller pick the response tag.
 */
package com.selvotro.www.http;

import com.selvotro.www.logical.DataProcessThread;
import com.selvotro.www.logical.SELVOTROLogical;
import com.selvotro.www.logical.HttpResponseHandler;
import com.selvotro.www.logical.ResponseHandleTag;
import com.selvotro.www.models.AdSpace;
import com.selvotro.www.models.FTADConfig;
import com.selvotro.www.utils.LogUtil;
import com.ftcomm.www.http.FtRetrofit;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FTADHttpAgency {

    private static FTADHttpAgency mFTPHttpAgency;
    private static FtRetrofit mFTRetrofit;
    private static SELVOTROServiceApi api;

    public static HttpResponseHandler mHttpResponseHandler;

    public static String httpUrl = "https://adserver.example/ad";
    public static String httpUrl_debug = "https://adserver.example/ad";

    private FTADHttpAgency() {
    }

    public synchronized static FTADHttpAgency getInstance() {

        // Unlike the event agency, this returns null before init, so callers must check for null.
        if (!SELVOTROLogical.isInit)
        {
            LogUtil.print("SelvoTro not init.");
            return null;
        }

        if (mFTPHttpAgency == null) {

            DataProcessThread dataProcessThread = new DataProcessThread(
                    "SELVOTROResponseHandleThread");
            dataProcessThread.start();

            mHttpResponseHandler = new HttpResponseHandler(
                    dataProcessThread.getLooper());

            try {

                mFTRetrofit = FtRetrofit
                        .getConnection((FTADConfig
                                .getInstance(SELVOTROLogical.appContext)
                                .getFTAD()
                                .isDebug()?httpUrl_debug:httpUrl))
                        .setConnectTimeoutMills(10000)
                        .setMD5(false)
                        .setMd5Key(
                                FTADConfig
                                        .getInstance(SELVOTROLogical.appContext)
                                        .getFTAD()
                                        .getAppKey())
                        .addCommonparams(
                                FTCommParams.getInstance(SELVOTROLogical.appContext))
                        .addCommonparams("device",
                                FTDeviceParams.getInstance(SELVOTROLogical.appContext))
                        .addCommonparams("app",
                                FTAppParams.getInstance(SELVOTROLogical.appContext))
                        .addCommonparams("user",
                                FTUserParams.getInstance(SELVOTROLogical.appContext))
                        .setmResponseHandler(mHttpResponseHandler)
                        .setmAspectResponse(null);

                api = mFTRetrofit.creatService(SELVOTROServiceApi.class);

                mFTPHttpAgency = new FTADHttpAgency();

            } catch (NumberFormatException e) {
                e.printStackTrace();
                dataProcessThread.quit();
            }
        }

        return mFTPHttpAgency;
    }

    /**
     * Requests ads with handle tag GET_AND_SHOW_ADS. Any failure, such as ad space info that is not valid
     * JSON, is printed and the request is dropped.
     */
    public void getAds(String cID, ArrayList<AdSpace> adSpaces) {
        try {

            JSONArray ads = new JSONArray();

            for (AdSpace adSpace : adSpaces) {
                // Each info string must parse as a JSON object. One bad entry aborts the whole
                // request, so none of the spaces are requested.
                ads.put(new JSONObject(adSpace.getAdSpaceInfo()));
            }

            JSONObject data = new JSONObject();
            data.put("requestAds", ads);

            // The same array goes out twice: as the "ads" field and, inside data, under
            // "requestAds". cID is sent as the "ssl" field.
            api.getADS(cID, ads, data, ResponseHandleTag.GET_AND_SHOW_ADS);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works like getAds, except the caller chooses the handle tag and each space's cached ad is
     * removed as it is added.
     */
    public void cacheAds(String cID, ArrayList<AdSpace> adSpaces, int handTag) {
        try {

            JSONArray ads = new JSONArray();

            for (AdSpace adSpace : adSpaces) {

                ads.put(new JSONObject(adSpace.getAdSpaceInfo()));

                // remove cached
                SELVOTROLogical.removeCachedAd("adspaceid_" + adSpace.getId());
            }

            JSONObject data = new JSONObject();
            data.put("requestAds", ads);

            api.getADS(cID, ads, data, handTag);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * There is no isInit check here. It relies on getInstance having already built mFTRetrofit.
     */
    public void setHttpUrl(String url) {
        LogUtil.print("setHttpUrl = " + url);
        mFTRetrofit.setBaseUrl(url);
    }

}
