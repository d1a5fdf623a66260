/*
 * Read-only holder of a native ad's id, title, icon, and image and video lists. It has no setters
 * or filling constructor, so only reflection, such as a JSON mapper, can fill its fields.
 */
package com.selvotro.www.models;

import java.util.ArrayList;

/**
 * The content of a native ad, which the host renders itself.
 */
public class NativeAd {
    private String id;
    private String title;
    private String icon;
    private ArrayList<Img> imgs;
    private ArrayList<Video> videos;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }

    /**
     * Null unless filled; never defaulted to an empty list.
     */
    public ArrayList<Img> getImgs() {
        return imgs;
    }

    public ArrayList<Video> getVideos() {
        return videos;
    }
}
