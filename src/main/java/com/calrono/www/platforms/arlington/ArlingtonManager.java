/*
 * Singleton that wires the SELVOTRO SDK into the platform framework. isSdkValid checks that the
 * SDK class is on the classpath, and isEnable requires a non-empty ApplicationContext.appKey. init
 * then records the key, initializes the SDK with the current activity and debug flag, optionally
 * redirects the SDK's ad and event endpoints in debug builds, and marks both this manager and
 * Platform.ARLINGTON as initialized. The GDPR and CCPA hooks do nothing.
 */
package com.calrono.www.platforms.arlington;

import android.text.TextUtils;

import com.calrono.www.context.ApplicationContext;
import com.calrono.www.platforms.BasePlatfromManager;
import com.calrono.www.platforms.Platform;
import com.selvotro.www.SELVOTRO;
import com.selvotro.www.http.FTADEventHttpAgency;
import com.selvotro.www.http.FTADHttpAgency;
import com.selvotro.www.logical.SELVOTROLogical;
import com.ftcomm.www.utils.ClazzUtils;

public class ArlingtonManager extends BasePlatfromManager {

    /**
     * Debug-only base URL for the SDK's servers; empty keeps the SDK defaults, and it only takes
     * effect if assigned before init.
     */
    public static String arlingtonUrl = "";

    private ArlingtonManager() {
    }

    public static final ArlingtonManager getInstance() {
        return ArlingtonManagerHolder.INSTANCE;
    }

    /**
     * Holder idiom: INSTANCE is created on the first getInstance call, and JVM class
     * initialization guarantees exactly one instance.
     */
    private static class ArlingtonManagerHolder {
        private static final ArlingtonManager INSTANCE = new ArlingtonManager();
    }

    @Override
    public boolean isSdkValid() {
        return ClazzUtils.classIsValid("com.selvotro.www.SELVOTRO");
    }

    @Override
    public boolean isEnable() {
        return !TextUtils.isEmpty(ApplicationContext.appKey);
    }

    @Override
    public void init() {
        super.init();

        this.platform.setInitKey(ApplicationContext.appKey);
        SELVOTRO.init(ApplicationContext.mActivity, ApplicationContext.appKey, ApplicationContext.isDebug);
        if (ApplicationContext.isDebug && !TextUtils.isEmpty(arlingtonUrl)){
            // local network hosts are reached through explicit ports
            if (arlingtonUrl.contains("192.168.") || arlingtonUrl.contains("10.0.")) {
                FTADHttpAgency.getInstance().setHttpUrl(arlingtonUrl + ":40000/ad");
                FTADEventHttpAgency.getInstance().setHttpUrl(arlingtonUrl + ":50000");
            } else {
                FTADHttpAgency.getInstance().setHttpUrl(arlingtonUrl + "/ad");
                FTADEventHttpAgency.getInstance().setHttpUrl(arlingtonUrl);
            }
        }
        // Both flags are set only after SELVOTRO.init returns; if it throws, neither is set.
        isInit = true;

        Platform.ARLINGTON.setInit(true);
    }

    @Override
    public void setGdprState() {

    }

    @Override
    public void setCcpaState() {

    }

    @Override
    public String getSDKVersion() {
        if (isSdkValid()) {
            // SELVOTROLogical is touched only when the SDK class is present, since executing that
            // reference without the class would throw NoClassDefFoundError.
            return SELVOTROLogical.getSDKVerison();
        } else {
            return super.getSDKVersion();
        }
    }
}
