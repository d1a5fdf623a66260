// Stand-in for the AppLovin SDK: no ad service is reached. One instance holds the settings and
// the ad service; initializeSdk() reports success on the main thread, with a consent state that
// says whether a consent answer was stored through AppLovinPrivacySettings.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class AppLovinSdk {

    public static final String VERSION = "stand-in";

    private static AppLovinSdk instance;

    private final AppLovinSdkSettings settings = new AppLovinSdkSettings();
    private final AppLovinAdService adService = new AppLovinAdService();

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk();
        }
        return instance;
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }

    public AppLovinAdService getAdService() {
        return adService;
    }

    public static void initializeSdk(final Context context, final SdkInitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The SDK sets this state from where the user is; this stub sets it only from
                // whether a consent answer is stored.
                boolean consentAsked = AppLovinPrivacySettings.prefs(context).contains(AppLovinPrivacySettings.HAS_USER_CONSENT);
                listener.onSdkInitialized(new AppLovinSdkConfiguration(consentAsked
                        ? AppLovinSdkConfiguration.ConsentDialogState.APPLIES
                        : AppLovinSdkConfiguration.ConsentDialogState.DOES_NOT_APPLY));
            }
        });
    }

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    public static class AppLovinSdkSettings {
        private final List<String> testDeviceAdvertisingIds = new ArrayList<>();
        private boolean verboseLogging;

        /**
         * Ids are kept but change no ad, while the SDK serves test ads to these devices.
         */
        public void setTestDeviceAdvertisingIds(List<String> ids) {
            testDeviceAdvertisingIds.clear();
            testDeviceAdvertisingIds.addAll(ids);
        }

        public void setVerboseLogging(boolean verboseLogging) {
            this.verboseLogging = verboseLogging;
        }

        public boolean isVerboseLoggingEnabled() {
            return verboseLogging;
        }
    }
}
