/*
 * Picks the ad view class for an Ad from its type and its media. Interstitial and rewarded-video
 * ads with an image both use InterstitialAdImg, while video media selects InterstitialAdVideo or
 * RewardedAdVideo depending on the type.
 */
package com.selvotro.www.logical;

import android.app.Activity;

import com.selvotro.www.ADTyp;
import com.selvotro.www.models.Ad;
import com.selvotro.www.ui.ADUI;
import com.selvotro.www.ui.InterstitialAdImg;
import com.selvotro.www.ui.InterstitialAdVideo;
import com.selvotro.www.ui.RewardedAdVideo;
import com.selvotro.www.utils.LogUtil;

public class ADUIFactory {
    private static ADUIFactory aduiFactory;

    private ADUIFactory() {
    }

    public static ADUIFactory getInstance() {
        if (aduiFactory == null) {
            aduiFactory = new ADUIFactory();
        }
        return aduiFactory;
    }

    /**
     * 获得广告view
     */
    public ADUI getADUI(Activity mActivity, Ad ad) {

        if (ad == null) {
            return null;
        }

        // Image is checked before video in both branches, so an ad carrying both is shown as an
        // image.
        if (ADTyp.INTERSTITIAL.equals(ad.getType())) {
            LogUtil.print("显示插播");
            if (ad.hasImage()) {
                return new InterstitialAdImg(mActivity).setAd(ad);
            } else if (ad.hasVideo()) {
                return new InterstitialAdVideo(mActivity).setAd(ad);
            }

        } else if (ADTyp.REWARED_VIDEO.equals(ad.getType())) {
            LogUtil.print("显示激励");
            if (ad.hasImage()) {
                return new InterstitialAdImg(mActivity).setAd(ad);
            } else if (ad.hasVideo()) {
                return new RewardedAdVideo(mActivity).setAd(ad);
            }
        }

        // Reached for an unknown type or for an ad that has neither image nor video.
        return null;
    }
}
