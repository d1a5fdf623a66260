/*
 * Holds the app-wide ad configuration as a lazily built singleton. The first getInstance call
 * reads ftad_config.json from the assets, maps it onto FTADConfig through JSONUtil and applies its
 * debug flag to LogUtil. A missing file or an exception while reading or parsing yields an empty
 * config instead. init then overwrites the app key and debug flag on the nested FTADBean, which
 * getFTAD creates on demand.
 */
package com.selvotro.www.models;

import android.content.Context;

import com.selvotro.www.utils.JSONUtil;
import com.selvotro.www.utils.LogUtil;
import com.ftcomm.www.utils.FtUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONObject;

/**
 * @Description 全局的广告配置信息
 */
public class FTADConfig {
    private static FTADConfig mFtpConfig;
    private FTADBean ftad;

    /**
     * Writes through getFTAD so it works even when no bean was loaded; LogUtil's debug flag is not
     * touched here and keeps whatever the file set.
     */
    public void init(String appKey,boolean isDebug) {
        getFTAD().setAppKey(appKey);
        getFTAD().setDebug(isDebug);
    }

    /**
     * The Context is used only on the first call; later calls return the cached instance whatever
     * Context they pass. Synchronized so concurrent first calls build a single instance.
     */
    public static synchronized FTADConfig getInstance(Context context) {
        if (mFtpConfig == null) {
            try {
                String filename ="ftad_config.json";
                if(!FtUtil.isFileExistsInAssets(context,filename)){
                    LogUtil.print("can not find "+filename);
                    mFtpConfig = new FTADConfig();
                }else {
                    InputStream inputStream = context.getAssets().open(filename);
                    BufferedReader bf = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
                    String line;
                    StringBuilder builder = new StringBuilder();
                    // Lines are joined without separators, which JSON parsing tolerates.
                    while ((line = bf.readLine()) != null) {
                        builder.append(line);
                    }
                    String jsonStr = builder.toString();
                    inputStream.close();
                    bf.close();
                    // Parsing here rejects malformed text before the mapping step runs.
                    JSONObject json = new JSONObject(jsonStr);
                    mFtpConfig = (FTADConfig) JSONUtil.json2Object(json.toString(), FTADConfig.class);
                    LogUtil.setDebug(mFtpConfig.ftad.isDebug());
                }
            } catch (Exception e) {
                e.printStackTrace();
                mFtpConfig = new FTADConfig();
            }
        }
        return mFtpConfig;
    }

    public FTADBean getFTAD() {
        if (ftad == null) {
            ftad = new FTADBean();
        }
        return ftad;
    }

    public void setFTAD(FTADBean ftad) {
        this.ftad = ftad;
    }

    public static class FTADBean {
        private String appKey;
        private boolean isDebug = false;

        public boolean isDebug() {
            return isDebug;
        }

        public void setDebug(boolean debug) {
            isDebug = debug;
        }

        public String getAppKey() {
            return appKey;
        }

        public void setAppKey(String appKey) {
            this.appKey = appKey;
        }
    }
}
