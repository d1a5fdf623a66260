/*
 * Supplies the unnamed common parameters. The app key and empty lat and lon values are set once at
 * first getInstance, while the debug flag is re-read on every getParams call.
 */
package com.selvotro.www.http;

import android.content.Context;

import com.selvotro.www.logical.SELVOTROLogical;
import com.selvotro.www.models.FTADConfig;
import com.ftcomm.www.http.IFtHttpCommParams;

import java.util.HashMap;
import java.util.Map;

public class FTCommParams implements IFtHttpCommParams {

    private static FTCommParams mFTCommParams;
    private static Map<String, Object> commParams = new HashMap<String, Object>();

    private FTCommParams() {
    }

    public synchronized static FTCommParams getInstance(Context context) {
        if (mFTCommParams == null) {
            mFTCommParams = new FTCommParams();
            initCommParams(context);
        }
        return mFTCommParams;
    }

    @Override
    public synchronized Map<String, Object> getParams() {

         // The flag is recomputed as "1" or "0" from the config on each call, so a changed debug
         // setting shows up in the next request.
         commParams.put("debug", FTADConfig
                 .getInstance(SELVOTROLogical.appContext).getFTAD().isDebug()
                 ? "1" : "0");

        return commParams;
    }

    private static void initCommParams(Context context) {
        try {
            commParams.put("key", FTADConfig
                    .getInstance(context).getFTAD().getAppKey());
            // Latitude and longitude are always sent as empty strings.
            commParams.put("lat", "");
            commParams.put("lon", "");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
