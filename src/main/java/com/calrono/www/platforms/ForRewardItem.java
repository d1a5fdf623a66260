/*
 * Carries a reward's ad space id, platform name, platform position id, type and amount as strings;
 * Gson serializes the fields as set, so unset ones are left out of the JSON.
 */
package com.calrono.www.platforms;

import android.text.TextUtils;

import com.google.gson.Gson;

/**
 * Reward earned on a rewarded ad space; toString() is its JSON form.
 */
public class ForRewardItem {
    private String forPosId;
    private String platform;
    private String platformPosId;
    private String rewardType;
    /**
     * Kept as text: the JSON keeps whatever string the adapter gave, and only getRewardAmount
     * parses it.
     */
    private String rewardAmount;

    public String getForPosId() {
        return forPosId;
    }

    public void setForPosId(String forPosId) {
        this.forPosId = forPosId;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getPlatformPosId() {
        return platformPosId;
    }

    public void setPlatformPosId(String platformPosId) {
        this.platformPosId = platformPosId;
    }

    public String getRewardType() {
        return rewardType;
    }

    public void setRewardType(String rewardType) {
        this.rewardType = rewardType;
    }

    /**
     * Adapters hand the amount over as text; no amount or an unreadable one gives 0.
     */
    public double getRewardAmount() {
        if (TextUtils.isEmpty(rewardAmount)) {
            return 0;
        }
        try {
            // For example "2.5" gives 2.5 and "1e3" gives 1000.0, while "ten" throws and falls to
            // the catch below.
            return Double.parseDouble(rewardAmount);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void setRewardAmount(String rewardAmount) {
        this.rewardAmount = rewardAmount;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
