package com.calrono.www.observers;

import com.calrono.www.ads.forAds.AdSpace;

import java.util.ArrayList;

/**
 * Receives ad spaces from the config, with the action that brought them.
 */
public interface Observer {
    /**
     * The method is spelled updata, and implementers must match that name.
     */
    void updata(ArrayList<AdSpace> adSpaces, int action);
}
