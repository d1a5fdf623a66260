package com.calrono.www.configs;

import com.calrono.www.ads.forAds.AdSpace;

import java.util.ArrayList;

/**
 * Gson form of the ad config; only its ad spaces are used.
 */
public class FORADSConfig {
    /**
     * The field name must match the config's JSON key, since Gson fills it by name.
     */
    private ArrayList<AdSpace> ads;

    public ArrayList<AdSpace> getAds() {
        return ads;
    }

    public void setAds(ArrayList<AdSpace> ads) {
        this.ads = ads;
    }
}
