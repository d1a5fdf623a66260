// Stand-in for the AppLovin SDK's ad service: no ad server is reached. Every load is filled on
// the main thread with an ad for the asked zone; a bid token it handed out fills once, any other
// token fails with -8 (invalid ad token).
package com.applovin.sdk;

import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class AppLovinAdService {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Set<String> bidTokens = new HashSet<>();

    public synchronized String getBidToken() {
        String token = UUID.randomUUID().toString();
        bidTokens.add(token);
        return token;
    }

    public void loadNextAdForAdToken(final String adToken, final AppLovinAdLoadListener listener) {
        final boolean known;
        synchronized (this) {
            known = bidTokens.remove(adToken);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (known) {
                    listener.adReceived(new AppLovinAd(null));
                } else {
                    listener.failedToReceiveAd(-8);
                }
            }
        });
    }

    /**
     * The size is ignored here; the SDK loads an ad of that size.
     */
    public void loadNextAd(AppLovinAdSize size, AppLovinAdLoadListener listener) {
        fill(new AppLovinAd(null), listener);
    }

    public void loadNextAdForZoneId(String zoneId, AppLovinAdLoadListener listener) {
        fill(new AppLovinAd(zoneId), listener);
    }

    void fill(final AppLovinAd ad, final AppLovinAdLoadListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.adReceived(ad);
            }
        });
    }
}
