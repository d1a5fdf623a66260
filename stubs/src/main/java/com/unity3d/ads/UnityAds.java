// Stand-in for the Unity Ads SDK (com.unity3d.ads; the engine stand-in is com.unity3d.player):
// no ad service is reached. initialize() reports success on the main thread; from then on every
// placement is filled and ready, and the listeners are told so once for each placement, before
// its state is first answered. A show reports the placement started and finished (COMPLETED) to
// every listener, then the placement is filled again and reported ready.
package com.unity3d.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

public class UnityAds {

    public enum FinishState { ERROR, SKIPPED, COMPLETED }

    public enum UnityAdsError {
        NOT_INITIALIZED, INITIALIZE_FAILED, INVALID_ARGUMENT, VIDEO_PLAYER_ERROR, INIT_SANITY_CHECK_FAIL,
        AD_BLOCKER_DETECTED, FILE_IO_ERROR, DEVICE_ID_ERROR, SHOW_ERROR, INTERNAL_ERROR
    }

    public enum PlacementState { READY, NOT_AVAILABLE, WAITING }

    public enum UnityAdsInitializationError { INTERNAL_ERROR, INVALID_ARGUMENT }

    static final String DEFAULT_PLACEMENT = "video";

    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final Set<IUnityAdsListener> listeners = new LinkedHashSet<>();
    private static final Set<String> reportedReady = new HashSet<>();
    private static volatile boolean initializing;
    private static volatile boolean initialized;
    private static boolean debugMode;

    public static synchronized void addListener(IUnityAdsListener listener) {
        listeners.add(listener);
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * The flag is only stored for getDebugMode, whereas the SDK also turns its own debug logging
     * on or off with it.
     */
    public static void setDebugMode(boolean enabled) {
        debugMode = enabled;
    }

    public static boolean getDebugMode() {
        return debugMode;
    }

    /**
     * This is fixed text, whereas the SDK gives its own version string.
     */
    public static String getVersion() {
        return "stand-in";
    }

    /**
     * The context and testMode are ignored here, whereas the SDK uses testMode to serve test ads
     * in place of live ones.
     */
    public static void initialize(Context context, final String gameId, boolean testMode,
                                  final IUnityAdsInitializationListener listener) {
        initializing = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                initializing = false;
                if (TextUtils.isEmpty(gameId)) {
                    listener.onInitializationFailed(UnityAdsInitializationError.INVALID_ARGUMENT, "No game id");
                    return;
                }
                initialized = true;
                listener.onInitializationComplete();
            }
        });
    }

    public static boolean isReady() {
        return isReady(DEFAULT_PLACEMENT);
    }

    public static boolean isReady(String placementId) {
        return getPlacementState(placementId) == PlacementState.READY;
    }

    public static PlacementState getPlacementState() {
        return getPlacementState(DEFAULT_PLACEMENT);
    }

    public static PlacementState getPlacementState(String placementId) {
        if (initialized) {
            reportReady(placementId);
            return PlacementState.READY;
        }
        return initializing ? PlacementState.WAITING : PlacementState.NOT_AVAILABLE;
    }

    private static void reportReady(String placementId) {
        final IUnityAdsListener[] targets;
        synchronized (UnityAds.class) {
            if (!reportedReady.add(placementId)) {
                return;
            }
            targets = listeners.toArray(new IUnityAdsListener[0]);
        }
        for (IUnityAdsListener listener : targets) {
            listener.onUnityAdsReady(placementId);
        }
    }

    public static void show(Activity activity) {
        show(activity, DEFAULT_PLACEMENT);
    }

    public static void show(Activity activity, final String placementId) {
        final IUnityAdsListener[] targets;
        synchronized (UnityAds.class) {
            targets = listeners.toArray(new IUnityAdsListener[0]);
        }
        if (!isReady(placementId)) {
            for (IUnityAdsListener listener : targets) {
                listener.onUnityAdsError(UnityAdsError.SHOW_ERROR, "Placement " + placementId + " is not ready");
            }
            return;
        }
        for (IUnityAdsListener listener : targets) {
            listener.onUnityAdsStart(placementId);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (IUnityAdsListener listener : targets) {
                    listener.onUnityAdsFinish(placementId, FinishState.COMPLETED);
                }
                for (IUnityAdsListener listener : targets) {
                    listener.onUnityAdsReady(placementId);
                }
            }
        });
    }
}
