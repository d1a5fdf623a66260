package com.welvimex.www.utils;

import android.app.Activity;
import android.content.Context;

/**
 * Holds the application context for the SDK's files; init is called from WELVIMEXLogical.init.
 */
public class FileController {

    private static final FileController fileControl = new FileController();
    private Context context;

    public static FileController getFileControl() {
        return fileControl;
    }

    /**
     * Keeps the application context, not the activity, so the activity is not held after it is
     * destroyed.
     */
    public void init(Activity activity) {
        context = activity.getApplicationContext();
    }
}
