/*
 * Collects a native ad's icon, id, title, images and videos through setters and exposes them only
 * as JSON: Gson serializes the fields by reflection, and toJSONObject parses that text back into
 * an org.json object.
 */
package com.calrono.www.ads.forAds;

import com.google.gson.Gson;
import com.selvotro.www.models.Img;
import com.selvotro.www.models.Video;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Native ad content that the host renders itself.
 */
public class NativeAd {
    private String icon;
    private String id;
    private String title;
    private ArrayList<Img> imgs;
    private ArrayList<Video> videos;

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setImgs(ArrayList<Img> imgs) {
        this.imgs = imgs;
    }

    public void setVideos(ArrayList<Video> videos) {
        this.videos = videos;
    }

    /**
     * Returns null if the Gson output cannot be parsed.
     */
    public JSONObject toJSONObject() {
        try {
            // Builds the object from the Gson text, so fields left null are absent from it, as
            // Gson omits nulls by default.
            return new JSONObject(toString());
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
