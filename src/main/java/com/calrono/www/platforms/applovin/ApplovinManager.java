/*
 * Connects the AppLovin SDK to the platform-manager framework as a lazily created singleton. SDK
 * presence is checked by class name, and a non-empty initKey marks the platform enabled; the
 * privacy setters return early unless both hold. init sets up debug test devices and verbose
 * logging, then starts the SDK, whose asynchronous callback sets isInit and the Platform.APPLOVIN
 * init flag. The CCPA and GDPR setters read integer choices from shared preferences and pass them
 * to AppLovinPrivacySettings.
 */
package com.calrono.www.platforms.applovin;

import android.content.Context;
import android.text.TextUtils;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.calrono.www.context.ApplicationContext;
import com.calrono.www.logical.FORADSSDKLogical;
import com.calrono.www.platforms.BasePlatfromManager;
import com.calrono.www.platforms.Platform;
import com.calrono.www.utils.LogUtil;
import com.ftcomm.www.utils.ClazzUtils;
import com.ftcomm.www.utils.FtUtil;

import java.util.ArrayList;

public class ApplovinManager extends BasePlatfromManager
{
    private ApplovinManager()
    {

    }

    /**
     * Holder idiom: INSTANCE is built when getInstance first loads this class, and JVM class
     * initialization makes that happen once even with concurrent callers.
     */
    private final static class ApplovinManagerHolder
    {
        private final static ApplovinManager INSTANCE = new ApplovinManager();

    }

    public final static ApplovinManager getInstance()
    {
        return ApplovinManagerHolder.INSTANCE;
    }

    @Override
    public boolean isSdkValid()
    {
        // The class is looked up by name rather than referenced, so the check can run when the
        // AppLovin library is not on the classpath.
        return ClazzUtils.classIsValid("com.applovin.sdk.AppLovinSdk");
    }

    @Override
    public boolean isEnable()
    {
        return !TextUtils.isEmpty(initKey);
    }

    @Override
    public void init()
    {
        super.init();

        if (ApplicationContext.isDebug)
        {
            // In debug builds the advertising id is registered as the only test device from a
            // callback; initializeSdk below does not wait for it.
            FtUtil.getGoogleAdid(ApplicationContext.mActivity, new FtUtil.GetGoogleAdidCallBack()
            {
                @Override
                public void onResult(String googleAdid)
                {
                    ArrayList<String> testDeviceIds = new ArrayList<>();
                    testDeviceIds.add(googleAdid);
                    AppLovinSdk.getInstance(ApplicationContext.mActivity).getSettings().setTestDeviceAdvertisingIds(testDeviceIds);
                }
            });
        }

        AppLovinSdk.getInstance(ApplicationContext.mActivity).getSettings().setVerboseLogging(ApplicationContext.isDebug);
        // The test flag is read back from the SDK settings, so it reflects what the SDK holds
        // rather than isDebug directly.
        Platform.APPLOVIN.setTest(AppLovinSdk.getInstance(ApplicationContext.mActivity).getSettings().isVerboseLoggingEnabled());

        AppLovinSdk.initializeSdk(ApplicationContext.mActivity, new AppLovinSdk.SdkInitializationListener()
        {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration)
            {
                LogUtil.print("ApplovinManager : " + configuration);

                // An UNKNOWN consent dialog state marks the platform not initialized, and any
                // other state marks it initialized. isInit is set in both cases, so the two flags
                // can differ.
                if (configuration.getConsentDialogState() == AppLovinSdkConfiguration.ConsentDialogState.UNKNOWN)
                {
                    Platform.APPLOVIN.setInit(false);
                }
                else
                {
                    Platform.APPLOVIN.setInit(true);
                }

                isInit = true;
            }
        });
    }

    @Override
    public String getSDKVersion()
    {
        // Falls back to the base version when the SDK is absent or the reflective read throws;
        // concatenating with "" turns a null result into "null".
        String base_version = super.getSDKVersion();

        if (isSdkValid())
        {
            try
            {
                base_version = "" + ClazzUtils.getStaticProperty("com.applovin.sdk.AppLovinSdk", "VERSION");
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        return base_version;
    }

    @Override
    public boolean supporBidding()
    {
        return isSdkValid();
    }

    @Override
    public String getBidderToken(Context context)
    {
        if (!supporBidding())
        {
            return null;
        }

        return AppLovinSdk.getInstance(context).getAdService().getBidToken();
    }

    @Override
    public void setCcpaState()
    {
        if (!isSdkValid() || !isEnable())
        {
            return;
        }

        // For gad_rdp, 1 allows data sale and 2 restricts it. A value of 0 keeps the SDK default,
        // and any other value changes nothing and logs nothing.
        int gad_rdp = (int) FORADSSDKLogical.mSharedPreferencesHelper.getSharedPreference("gad_rdp", 0);

        switch (gad_rdp)
        {
            case 0:
                LogUtil.sendMessageReceiver("Applovin 设置 CCPA: 默认处理");
                break;
            case 1:
                AppLovinPrivacySettings.setDoNotSell(false, ApplicationContext.appContext);
                LogUtil.sendMessageReceiver("Applovin 设置 CCPA: 允许出售数据");
                break;
            case 2:
                AppLovinPrivacySettings.setDoNotSell(true, ApplicationContext.appContext);
                LogUtil.sendMessageReceiver("Applovin 设置 CCPA: 限制出售数据");
                break;
            default:
                break;
        }
    }

    @Override
    public void setGdprState()
    {
        if (!isSdkValid() || !isEnable())
        {
            return;
        }

        try
        {
            // For gdpr_state, a stored 2 calls setHasUserConsent(false) and 1 sets it true. Any
            // exception here is only printed, unlike in setCcpaState.
            int gdpr_state = (int) FORADSSDKLogical.mSharedPreferencesHelper.getSharedPreference("gdpr_state", 0);

            switch (gdpr_state)
            {
                case 0:
                    LogUtil.sendMessageReceiver("Applovin 设置 GDPR: 默认处理");
                    break;
                case 1:
                    AppLovinPrivacySettings.setHasUserConsent(true, ApplicationContext.appContext);
                    LogUtil.sendMessageReceiver("Applovin 设置 GDPR: 允许出售数据");
                    break;
                case 2:
                    AppLovinPrivacySettings.setHasUserConsent(false, ApplicationContext.appContext);
                    LogUtil.sendMessageReceiver("Applovin 设置 GDPR: 限制出售数据");
                    break;
                default:
                    break;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
