package com.calrono.www.unity;

import com.google.gson.Gson;

/**
 * What the game learns about an ad space event; toString() is its JSON form.
 */
public class ForUnityAd {
    private String platformId;
    private String platformDesc;
    private String adType;
    private String positionId;

    public void setPlatformId(String platformId) {
        this.platformId = platformId;
    }

    public void setPlatformDesc(String platformDesc) {
        this.platformDesc = platformDesc;
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }

    public void setPositionId(String positionId) {
        this.positionId = positionId;
    }

    @Override
    public String toString() {
        // Gson serializes the runtime class, so subclass fields are included. Fields never set are
        // null and left out of the JSON.
        return new Gson().toJson(this);
    }
}
