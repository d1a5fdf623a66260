/*
 * Holds one shared map of user fields for HTTP requests; the first getInstance call fills it, and
 * getParams returns that same map each time.
 */
package com.selvotro.www.http;

import android.content.Context;

import com.ftcomm.www.http.IFtHttpCommParams;

import java.util.HashMap;
import java.util.Map;

public class FTUserParams implements IFtHttpCommParams {
    private static FTUserParams mFTUserParams;
    private static Map<String, Object> userParams = new HashMap<>();

    // 公共参数定义
    private static String userid;

    private FTUserParams() {

    }

    /**
     * 初始化
     */
    public static synchronized FTUserParams getInstance(Context context) {
        if (mFTUserParams == null) {
            mFTUserParams = new FTUserParams();
            initCommParams(context);
        }

        return mFTUserParams;
    }

    @Override
    public synchronized Map<String, Object> getParams() {

        return userParams;
    }

    private static void initCommParams(Context context) {
        userid = null;
        try {
            // HashMap accepts null values, so the map holds the key id mapped to null rather than
            // having no entry.
            userParams.put("id", userid);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
