package com.calrono.www.unity;

/**
 * Button ad for the game, with the image the game draws.
 */
public class ForUnityButtonAd extends ForUnityAd {
    /**
     * Sent as "buttonImageUrl" in the toString() JSON, and omitted while null.
     */
    private String buttonImageUrl;

    public void setButtonImageUrl(String buttonImageUrl) {
        this.buttonImageUrl = buttonImageUrl;
    }
}
