/*
 * Maps the ad space type ids the server sends to adapter class suffixes; getNameById walks the
 * constants in order and returns the first id match.
 */
package com.calrono.www.ads;

/**
 * Ad space types by server id; getName() is the adapter class suffix, e.g. Arlington + RewardedAd.
 */
public enum AdType {
    INTERSTITIALAD("0", "InterstitialAd"),
    BANNERAD("1", "BannerAd"),
    BUTTONAD("2", "ButtonAd"),
    REWARDEDAD("4", "RewardedAd"),
    NATIVEAD("5", "NativeAd"),
    UNKOWN("-1", "Unkown");

    private final String id;
    private final String name;

    AdType(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public static String getNameById(String id) {
        for (AdType type : values()) {
            if (type.id.equals(id)) {
                return type.name;
            }
        }
        // Any id with no constant, such as "3", and a null id, which equals() never matches, give
        // "Unkown".
        return UNKOWN.name;
    }
}
