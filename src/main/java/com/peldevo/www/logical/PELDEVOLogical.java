package com.peldevo.www.logical;

import android.app.Activity;

/**
 * Attribution facade of the BI SDK. Its channel code (thirdevent) is out of the build, so no
 * attribution is ever recorded and none is returned.
 */
public class PELDEVOLogical {
    private static PELDEVOLogical instance;

    private PELDEVOLogical() {
    }

    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public static synchronized PELDEVOLogical getInstance() {
        if (instance == null) {
            instance = new PELDEVOLogical();
        }
        return instance;
    }

    /**
     * Attribution JSON of the channel, or null when there is none.
     */
    public String getAttributionData(Activity activity, String channel) {
        return null;
    }
}
