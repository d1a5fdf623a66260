/*
 * Sends ad tracking events to /track/conduct through one lazily built shared instance. The first
 * getInstance call after SELVOTROLogical.isInit becomes true starts a response thread and builds
 * an FtRetrofit connection with the shared common parameters. It also creates the service proxy,
 * and all of these are kept in static fields. Each public event method adds the app key and
 * version name and then calls sendEvent with a fixed action_type code.
 */
package com.selvotro.www.http;

import com.selvotro.www.logical.DataProcessThread;
import com.selvotro.www.logical.SELVOTROLogical;
import com.selvotro.www.logical.HttpResponseHandler;
import com.selvotro.www.logical.ResponseHandleTag;
import com.selvotro.www.models.Ad;
import com.selvotro.www.models.FTADConfig;
import com.selvotro.www.utils.LogUtil;
import com.ftcomm.www.http.FtRetrofit;
import com.ftcomm.www.utils.FtUtil;

public class FTADEventHttpAgency {

    private static FTADEventHttpAgency mFTPHttpAgency;
    private static FtRetrofit mFTRetrofit;
    private static SELVOTROServiceApi api;

    public static HttpResponseHandler mHttpResponseHandler;

    public static String httpUrl = "https://adserver.example";
    public static String httpUrl_debug = "https://adserver.example";

    private FTADEventHttpAgency() {
    }

    public synchronized static FTADEventHttpAgency getInstance() {

        // Before init this returns a fresh, unbuilt instance rather than null, so callers can
        // still chain a call. Its event methods and setHttpUrl check isInit again and do nothing
        // while it is false.
        if (!SELVOTROLogical.isInit)
        {
            LogUtil.print("SelvoTro not init.");
            return new FTADEventHttpAgency();
        }

        if (mFTPHttpAgency == null) {

            // Replies are processed on this dedicated thread through mHttpResponseHandler, which
            // is built on its looper.
            DataProcessThread dataProcessThread = new DataProcessThread(
                    "SELVOTROResponseHandleThread");
            dataProcessThread.start();

            mHttpResponseHandler = new HttpResponseHandler(
                    dataProcessThread.getLooper());

            // If building fails with NumberFormatException, the thread is stopped and
            // mFTPHttpAgency stays null. This call then returns null, and the next call tries the
            // whole setup again.
            try {

                // The connection uses a base URL picked by the config's debug flag and a 10000 ms
                // connect timeout. It gets the FTCommParams map without a key, plus the device,
                // app and user maps under those names.
                mFTRetrofit = FtRetrofit
                        .getConnection((FTADConfig
                                .getInstance(SELVOTROLogical.appContext)
                                .getFTAD()
                                .isDebug() ? httpUrl_debug : httpUrl))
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

                // The proxy is stored statically, so every instance sends through this one
                // service.
                api = mFTRetrofit.creatService(SELVOTROServiceApi.class);

                mFTPHttpAgency = new FTADEventHttpAgency();

            } catch (NumberFormatException e) {
                e.printStackTrace();
                dataProcessThread.quit();
            }
        }

        return mFTPHttpAgency;
    }

 
    /**
     * Action type "1" is the only event that carries a value: the jump URL. The position id comes
     * from ad.getId() and the ad id from ad.getAdid().
     */
    public void sendJump(Ad ad, String jumpUrl) {
        sendEvent(ad.getBid(), "1", jumpUrl,
                FTADConfig.getInstance(SELVOTROLogical.mActivity).getFTAD()
                        .getAppKey(), ad.getId(), ad.getAdid(), FtUtil
                        .getVersionName(SELVOTROLogical.mActivity));
    }
 
    /**
     * Action type "2", the load start, taking its ids from the Ad the same way as sendJump.
     */
    public void startLoadEvent(Ad ad) {
        sendEvent(ad.getBid(), "2", null,
                FTADConfig.getInstance(SELVOTROLogical.mActivity).getFTAD()
                        .getAppKey(), ad.getId(), ad.getAdid(), FtUtil
                        .getVersionName(SELVOTROLogical.mActivity));
    }
 
    /**
     * Action type "2" again, but with the bid, position id and ad id passed in directly.
     */
    public void startLoadEvent(String bid, String posid, String adid) {
        sendEvent(bid, "2", null, FTADConfig
                .getInstance(SELVOTROLogical.mActivity).getFTAD().getAppKey(),
                posid, adid, FtUtil.getVersionName(SELVOTROLogical.mActivity));
    }
 
    /**
     * Action type "3", load finished.
     */
    public void loadFinishedEvent(String bid, String posid, String adid) {
        sendEvent(bid, "3", null, FTADConfig
                .getInstance(SELVOTROLogical.mActivity).getFTAD().getAppKey(),
                posid, adid, FtUtil.getVersionName(SELVOTROLogical.mActivity));
    }
 
    /**
     * Action type "4", click.
     */
    public void clickEvent(String bid, String posid, String adid) {
        sendEvent(bid, "4", null, FTADConfig
                .getInstance(SELVOTROLogical.mActivity).getFTAD().getAppKey(),
                posid, adid, FtUtil.getVersionName(SELVOTROLogical.mActivity));
    }
 
    /**
     * Action type "5", close.
     */
    public void closeEvent(String bid, String posid, String adid) {
        sendEvent(bid, "5", null, FTADConfig
                .getInstance(SELVOTROLogical.mActivity).getFTAD().getAppKey(),
                posid, adid, FtUtil.getVersionName(SELVOTROLogical.mActivity));
    }
 
    /**
     * Action type "6", link.
     */
    public void linkEvent(String bid, String posid, String adid) {
        sendEvent(bid, "6", null, FTADConfig
                .getInstance(SELVOTROLogical.mActivity).getFTAD().getAppKey(),
                posid, adid, FtUtil.getVersionName(SELVOTROLogical.mActivity));
    }

    /**
     * Every event is tagged ResponseHandleTag.SEND_EVENT so the response handler can tell these
     * replies apart. Any exception from the call is printed and the event is dropped, with no
     * retry.
     */
    private void sendEvent(String bid, String action_type, String value,
            String app_id, String pos_id, String ad_id, String appver) {

        if (!SELVOTROLogical.isInit)
        {
            LogUtil.print("SelvoTro not init.");
            return;
        }

        try {
            // "adsconduct" is sent as action, the event code as action_type, and the jump URL (or
            // null) as value.
            api.sendEvent(bid, "adsconduct", action_type, value, app_id,
                    pos_id, ad_id, appver, ResponseHandleTag.SEND_EVENT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This changes the base URL of the one shared connection, so every later event goes to the new
     * address.
     */
    public void setHttpUrl(String url) {
        if (!SELVOTROLogical.isInit)
        {
            LogUtil.print("SelvoTro not init.");
            return;
        }

        LogUtil.print("setHttpUrl = " + url);
        mFTRetrofit.setBaseUrl(url);
    }

}
