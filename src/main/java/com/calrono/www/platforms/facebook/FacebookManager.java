/*
 * Singleton platform manager for the Audience Network SDK. isSdkValid and supporBidding check by
 * class name whether SDK classes are present. init sets test and debug flags from
 * ApplicationContext.isDebug and starts SDK initialization, and marks both the platform and this
 * manager initialized in the asynchronous callback. setCcpaState maps a stored preference to
 * data-processing options, getSDKVersion reads the SDK version reflectively, and getBidderToken
 * returns a bidding token only when the token provider class exists.
 */
package com.calrono.www.platforms.facebook;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;
import android.util.Log;

import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.BidderTokenProvider;
import com.calrono.www.context.ApplicationContext;
import com.calrono.www.logical.FORADSSDKLogical;
import com.calrono.www.platforms.BasePlatfromManager;
import com.calrono.www.platforms.Platform;
import com.calrono.www.utils.LogUtil;
import com.ftcomm.www.utils.ClazzUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FacebookManager extends BasePlatfromManager {
    /**
     * Holder idiom: INSTANCE is built when getInstance first loads the holder class, and JVM class
     * initialization guarantees it is created once, even across threads.
     */
    public static final FacebookManager getInstance(){
        return FacebookManagerHolder.INSTANCE;
    }
    private FacebookManager(){}
    private static class FacebookManagerHolder {
        private static final FacebookManager INSTANCE = new FacebookManager();
    }
    @Override
    public boolean isEnable() {
        return true;
    }

    @Override
    public boolean isSdkValid() {
        // A class-name probe lets callers find out whether the SDK is on the classpath without
        // referencing its classes directly.
        return ClazzUtils.classIsValid("com.facebook.ads.AudienceNetworkAds");
    }

    @Override
    public void init() {
        super.init();
        AdSettings.setIntegrationErrorMode(AdSettings.IntegrationErrorMode.INTEGRATION_ERROR_CALLBACK_MODE);
        // In debug builds the SDK runs in test mode with its debug flag set, and the shared
        // Platform entry is marked as test.
        AdSettings.setTestMode(ApplicationContext.isDebug);
        AdSettings.setDebugBuild(ApplicationContext.isDebug);
        Platform.FACEBOOK.setTest(ApplicationContext.isDebug);
        AudienceNetworkAds
                .buildInitSettings(ApplicationContext.appContext)
                .withInitListener(new AudienceNetworkAds.InitListener() {
                    @Override
                    public void onInitialized(AudienceNetworkAds.InitResult result) {
                        // These flags are set only from the asynchronous callback, so isInit is
                        // still false right after init() returns.
                        Platform.FACEBOOK.setInit(true);
                        isInit = true;
                    }
                }).initialize();
    }
    @Override
    public void setGdprState() {

    }

    @Override
    public void setCcpaState() {
        if (isSdkValid() && isEnable()) {
            // The preference must hold an Integer, or the cast throws; when the key is missing the
            // default 0 is used.
            int gad_rdp = (Integer) FORADSSDKLogical.mSharedPreferencesHelper.getSharedPreference("gad_rdp",0);
            // Values 0 and 1 both set an empty options array. Value 2 sets "LDU" with the two
            // extra arguments 0, 0. Any other value leaves the SDK settings untouched, and the
            // message receiver gets nothing.
            switch (gad_rdp) {
                case 0://使用默认处理
                    AdSettings.setDataProcessingOptions(new String[0]);
                    LogUtil.sendMessageReceiver("Facebook 设置 CCPA: 默认处理");
                    break;
                case 1://允许出售数据
                    AdSettings.setDataProcessingOptions(new String[0]);
                    LogUtil.sendMessageReceiver("Facebook 设置 CCPA: 允许出售数据");
                    break;
                case 2://限制出售数据
                    AdSettings.setDataProcessingOptions(new String[] { "LDU" }, 0, 0);
                    LogUtil.sendMessageReceiver("Facebook 设置 CCPA: 限制出售数据");
                    break;
            }
        }
    }
    @Override
    public String getSDKVersion() {
        // The base class's version is kept when the SDK is absent or the reflective read throws.
        String version = super.getSDKVersion();
        if (isSdkValid()) {
            try {
                // Concatenating with "" turns the property into a string; a null value would
                // become the text "null".
                version = ClazzUtils.getStaticProperty("com.facebook.ads.BuildConfig","VERSION_NAME")+"";
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return version;
    }
    private static String printKeyHash() {
        String keyHash = null;
        try {
            PackageInfo packageInfo = ApplicationContext.appContext.getPackageManager().getPackageInfo(
                    ApplicationContext.appContext.getApplicationContext().getPackageName(),
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : packageInfo.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                keyHash = new String(Base64.encode(md.digest(), 0));
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("Name not found", e.toString());
        } catch (NoSuchAlgorithmException e) {
            Log.e("No such an algorithm", e.toString());
        } catch (Exception e) {
            Log.e("Exception", e.toString());
        }
        return keyHash;
    }
    @Override
    public boolean supporBidding() {
        return ClazzUtils.classIsValid("com.facebook.ads.BidderTokenProvider");
    }

    @Override
    public String getBidderToken(Context context) {
        // Returns null when the token provider class is absent, so callers must handle a null
        // token.
        if (!supporBidding()) {
            return null;
        }
        return BidderTokenProvider.getBidderToken(context);
    }
}
