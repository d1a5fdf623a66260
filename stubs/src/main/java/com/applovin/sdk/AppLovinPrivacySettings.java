// Stand-in for the AppLovin SDK's privacy settings: the answers are kept in the app's shared
// preferences file "applovin_privacy", as the SDK would keep them between runs.
package com.applovin.sdk;

import android.content.Context;
import android.content.SharedPreferences;

public class AppLovinPrivacySettings {

    static final String DO_NOT_SELL = "do_not_sell";
    static final String HAS_USER_CONSENT = "has_user_consent";

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("applovin_privacy", Context.MODE_PRIVATE);
    }

    public static void setDoNotSell(boolean doNotSell, Context context) {
        prefs(context).edit().putBoolean(DO_NOT_SELL, doNotSell).apply();
    }

    public static void setHasUserConsent(boolean hasUserConsent, Context context) {
        prefs(context).edit().putBoolean(HAS_USER_CONSENT, hasUserConsent).apply();
    }
}
