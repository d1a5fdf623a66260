/*
 * Fixed common parameters for log requests: the app key, a system code of "2" and the app version
 * code. They are built once on the first getInstance call and returned unchanged as the same
 * static map.
 */
package com.selvotro.www.http;

import android.content.Context;

import com.selvotro.www.models.FTADConfig;
import com.ftcomm.www.http.IFtHttpCommParams;
import com.ftcomm.www.utils.FtUtil;

import java.util.HashMap;
import java.util.Map;

public class FTLogCommParams implements IFtHttpCommParams {

    private static FTLogCommParams mFTCommParams;
    private static Map<String, Object> commParams = new HashMap<String, Object>();

    private FTLogCommParams() {
    }

    /**
     * Only the context from the first call is used.
     */
    public synchronized static FTLogCommParams getInstance(Context context) {
        if (mFTCommParams == null) {
            mFTCommParams = new FTLogCommParams();
            initCommParams(context);
        }
        return mFTCommParams;
    }

    @Override
    public synchronized Map<String, Object> getParams() {

        return commParams;
    }

    private static void initCommParams(Context context) {
        // If the config lookup or version read throws, the error is printed and the map keeps only
        // the entries added so far.
        try {
            commParams.put("appid",
                    FTADConfig.getInstance(context).getFTAD().getAppKey());
            commParams.put("system", "2");
            commParams.put("appver",
                    FtUtil.getVersionCode(context));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
