/*
 * Process-wide registry of platform ad objects, created lazily through a holder class and keyed by
 * ad type name, "_" and position id. Ad spaces use that key to find their loaded ad for
 * availability checks and click, display and close callbacks. The instance methods are
 * synchronized, but getAdPool hands out the live map, which is not.
 */
package com.calrono.www.ads.platformAds;

import com.calrono.www.ads.AdType;
import com.calrono.www.platforms.PlatformBaseAd;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Modifier;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PlatformAdPool {
    HashMap<String , PlatformBaseAd> adpool = new HashMap<String , PlatformBaseAd>();

    private PlatformAdPool(){
    }

    public static final PlatformAdPool getInstance(){
        return PlatformAdPoolHolder.INSTANCE;
    }

    private static class PlatformAdPoolHolder{
        private static final PlatformAdPool INSTANCE = new PlatformAdPool();
    }

    /**
     * The first registration for a key wins; a later add under the same key is ignored until init
     * clears the pool.
     */
    public synchronized void addAd2Pool(String posId, AdType ad_type, PlatformBaseAd platformBaseAd){
        String uniqId = generateUniqId(posId, ad_type);
        PlatformBaseAd ad = adpool.get(uniqId);
        if (ad == null) {
            adpool.put(uniqId, platformBaseAd);
        }
    }

    //清空广告池
    public synchronized void init(){
        adpool.clear();
    }

    public synchronized PlatformBaseAd getAdByPlatFormPosId(String posId, AdType ad_type){
        String uniqId = generateUniqId(posId, ad_type);
        return adpool.get(uniqId);
    }

    /**
     * Returns the first ad whose inner state matches. HashMap order is unspecified, so when
     * several match, which one comes back is not defined.
     */
    public synchronized PlatformBaseAd getAdByState(PlatformAdState state){
        if (adpool != null && adpool.size() >= 1){
            for (PlatformBaseAd ad : adpool.values()){
                if (ad.getAd().getState() == state){
                    return ad;
                }
            }
        }
        return null;
    }

    public HashMap<String , PlatformBaseAd> getAdPool(){
        return adpool;
    }

    private String generateUniqId(String posId, AdType ad_type){
        return ad_type.getName() + "_" + posId;
    }


    public synchronized JSONObject toJSONObject() throws JSONException {
        GsonBuilder builder = new GsonBuilder();
        // Private fields are excluded, so the JSON holds only the non-private fields of each
        // pooled ad.
        builder.excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC, Modifier.PRIVATE);
        Gson gson = builder.create();
        return new JSONObject(gson.toJson(adpool));
    }

}
