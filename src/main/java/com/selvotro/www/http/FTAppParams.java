/*
 * Supplies the "app" common parameters: app name, version name, app key, package name, SDK version
 * string and Unity SDK version. They are computed once, on the first getInstance call, and every
 * getParams call returns that same static map without changing it.
 */
package com.selvotro.www.http;

import android.content.Context;

import com.selvotro.www.logical.SELVOTROLogical;
import com.selvotro.www.models.FTADConfig;
import com.ftcomm.www.http.IFtHttpCommParams;
import com.ftcomm.www.utils.FtUtil;

import java.util.HashMap;
import java.util.Map;

public class FTAppParams implements IFtHttpCommParams {

    private static FTAppParams mFTAppParams;
    private static Map<String, Object> appParams = new HashMap<String, Object>();
    private static String appName;
    private static String versionName;
    private static String bundle;

    private FTAppParams() {
    }

    /**
     * The context is used only on the first call. Contexts passed on later calls are ignored.
     */
    public synchronized static FTAppParams getInstance(Context context) {
        if (mFTAppParams == null) {
            mFTAppParams = new FTAppParams();
            initCommParams(context);
        }
        return mFTAppParams;
    }

    @Override
    public synchronized Map<String, Object> getParams() {

        return appParams;
    }

    private static void initCommParams(Context context) {

        appName = FtUtil.getAppName(context);
        versionName = FtUtil.getVersionName(context);
        bundle = context.getPackageName();

        // If something fails, such as the config lookup, the error is printed and the map keeps
        // only the entries added before the failure.
        try {
            appParams.put("name", appName);// 应用名称(字符串)
            appParams.put("ver", versionName);// 应用版本号(字符串)
            appParams.put("id", FTADConfig
                    .getInstance(context).getFTAD().getAppKey());//APP ID
            appParams.put("bundle", bundle);// appBundleId
            appParams.put("sdkver", "2.4.3");
            appParams.put("usdkver", SELVOTROLogical.getUnitySDKVer());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
