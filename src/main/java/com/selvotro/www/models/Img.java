/*
 * Holds an image resource: a URL plus w and h kept as strings. It is passed between components as
 * a Parcelable, and toString writes it out as a JSON string.
 */
package com.selvotro.www.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 图片资源
 */
public class Img implements Parcelable {
    private String url;
    private String w;
    private String h;

    public Img() {
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getW() {
        // Empty or null is replaced by "1" and stored, so after this call toString also sends "1";
        // getH behaves the same.
        if(TextUtils.isEmpty(w)) {
            w="1";
        }
        return w;
    }

    public void setW(String w) {
        this.w = w;
    }

    public String getH() {
        if(TextUtils.isEmpty(h)) {
            h="1";
        }
        return h;
    }

    public void setH(String h) {
        this.h = h;
    }

    @Override
    public String toString() {

        // Reads the fields directly; a null url, w or h is dropped from the JSON rather than
        // written.
        JSONObject obj = new JSONObject();
        try {
            obj.put("url",this.url).put("w",this.w).put("h",this.h);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.url);
        dest.writeString(this.w);
        dest.writeString(this.h);
    }

    protected Img(Parcel in) {
        this.url = in.readString();
        this.w = in.readString();
        this.h = in.readString();
    }

    /**
     * Parcelable needs this public static CREATOR to rebuild Img objects and arrays from a Parcel.
     */
    public static final Parcelable.Creator<Img> CREATOR = new Parcelable.Creator<Img>() {
        @Override
        public Img createFromParcel(Parcel source) {
            return new Img(source);
        }

        @Override
        public Img[] newArray(int size) {
            return new Img[size];
        }
    };
}
