package com.welvimex.www.models;

import android.content.Context;

import com.ftcomm.www.utils.FtUtil;
import com.welvimex.www.utils.LogUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONObject;

/**
 * @Description 全局的支付配置信息：appId、调试开关、Google Play 公钥
 */
public class FTPConfig {
    /**
     * One shared instance per process, built on first use from the first context passed in.
     */
    private static FTPConfig mFtpConfig;
    private FTPBean ftp;

    /**
     * Sets the app id given to WELVIMEX.init. The auth key and the soft flag are not kept: nothing
     * reads them (the request sign uses no key). The debug flag and the public key come from the
     * asset file only.
     */
    public void init(String authId, String unused, String authKey, boolean isSoft) {
        // Replaces any appId the asset file gave.
        getFTP().setAppId(authId);
    }

    /**
     * Reads assets/ftp_config.json, {"ftp":{"appId":..,"isDebug":..,"googlePublicKey":..}}. A
     * missing file or any read or parse error leaves an empty config: no key, so every purchase
     * fails its signature check.
     */
    public static synchronized FTPConfig getInstance(Context context) {
        // Synchronized, so two threads cannot both build the instance and read the file.
        if (mFtpConfig == null) {
            mFtpConfig = new FTPConfig();
            try {
                String filename = "ftp_config.json";
                if (!FtUtil.isFileExistsInAssets(context, filename)) {
                    // Without the file the empty config is still cached, so later calls never read
                    // the file again.
                    LogUtil.print("can not find " + filename);
                } else {
                    InputStream inputStream = context.getAssets().open(filename);
                    BufferedReader bf = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
                    String line;
                    StringBuilder builder = new StringBuilder();
                    // readLine drops line breaks; JSON does not need them between tokens.
                    while ((line = bf.readLine()) != null) {
                        builder.append(line);
                    }
                    bf.close();
                    // optJSONObject gives null when "ftp" is missing or not an object, and the
                    // config then stays empty.
                    JSONObject json = new JSONObject(builder.toString()).optJSONObject("ftp");
                    if (json != null) {
                        // The null fallback keeps a missing key as null rather than "".
                        mFtpConfig.getFTP().setAppId(json.optString("appId", null));
                        // optBoolean gives false when isDebug is missing or not a boolean.
                        mFtpConfig.getFTP().setDebug(json.optBoolean("isDebug"));
                        mFtpConfig.getFTP().setGooglePublicKey(json.optString("googlePublicKey", null));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure drops the half-filled instance, so a parse error after appId was set
                // loses appId too.
                mFtpConfig = new FTPConfig();
            }
        }
        return mFtpConfig;
    }

    /**
     * Created lazily so callers never get a null bean.
     */
    public FTPBean getFTP() {
        if (ftp == null) {
            ftp = new FTPBean();
        }
        return ftp;
    }

    public static class FTPBean {
        private String appId;
        private boolean isDebug = false;
        private String googlePublicKey;

        public String getAppId() {
            return appId;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public boolean isDebug() {
            return isDebug;
        }

        public void setDebug(boolean debug) {
            isDebug = debug;
        }

        /**
         * The app's Google Play licence key (Base64 X.509 RSA public key) that purchase signatures
         * are checked against.
         */
        public String getGooglePublicKey() {
            return googlePublicKey;
        }

        public void setGooglePublicKey(String googlePublicKey) {
            this.googlePublicKey = googlePublicKey;
        }
    }
}
