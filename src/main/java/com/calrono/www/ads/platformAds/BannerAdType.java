/*
 * Maps each banner format to a string id and a display name; getNameById compares ids
 * case-insensitively and returns an "Unkown id …" text instead of null, including for a null id.
 */
package com.calrono.www.ads.platformAds;

public enum BannerAdType {

    SMART_BANNER("1", "smart_banner"),
    ADAPTIVE("2", "Adaptive"),
    DEFAULT_BANNER("3", "320*50");


    private String name;
    private String id;

    BannerAdType(String id, String name){
        this.name = name;
        this.id = id;
    }

    public String getName(){
        return name;
    }

    public static String getNameById(String id){
        for (BannerAdType type : BannerAdType.values()){
            if (type.id.equalsIgnoreCase(id)){
                return type.name;
            }
        }
        return "Unkown id " + id;
    }

    public String getId(){return this.id;}

}
