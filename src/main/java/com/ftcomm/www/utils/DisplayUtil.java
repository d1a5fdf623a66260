/*
 * Puts activity and dialog windows into immersive full screen and reads the screen's orientation
 * and display metrics. Both full-screen entry points go through one window helper that sets the
 * fullscreen window flag and the sticky-immersive system UI flags. Each metric getter reads the
 * DisplayMetrics of the context's resources.
 */
package com.ftcomm.www.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Screen metrics and full-screen windows.
 */
public class DisplayUtil {

    /**
     * Sticky immersive: hidden bars come back on a swipe and hide again on their own. The layout
     * flags lay content out as if the bars were absent, so it does not jump when they appear.
     */
    private static final int IMMERSIVE = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    /** Call before setContentView: no title bar, full screen, navigation bar hidden. */
    public static void setFullScreen(Activity activity) {
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setWindowFullScreen(activity.getWindow());
    }

    public static void setDialogFullScreen(Dialog dialog) {
        setWindowFullScreen(dialog.getWindow());
    }

    private static void setWindowFullScreen(Window window) {
        // A null window is skipped silently.
        if (window == null) {
            return;
        }
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.getDecorView().setSystemUiVisibility(IMMERSIVE);
    }

    public static boolean isScreenPortrait(Context context) {
        // With no context the system resources are used, which report the device configuration
        // rather than an app's.
        Resources resources = context == null ? Resources.getSystem() : context.getResources();
        return resources.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    private static DisplayMetrics metrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static int getScreenRelatedWidthPixels(Context context) {
        return metrics(context).widthPixels;
    }

    public static int getScreenRelatedHeightPixels(Context context) {
        return metrics(context).heightPixels;
    }

    public static int getScreenRelatedDensityDpi(Context context) {
        return metrics(context).densityDpi;
    }

    public static float getScreenRelatedDensity(Context context) {
        return metrics(context).density;
    }
}
