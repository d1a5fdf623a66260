/*
 * Holds a video resource: a URL, a duration, w and h as strings, and four lists of strings. It
 * moves between components as a Parcelable, written and read back in one fixed field order, and
 * toString renders it as a JSON object. The w and h getters fill in "1" when empty.
 */
package com.selvotro.www.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 视频资源
 */
public class Video implements Parcelable {
    private String url;
    private String dur;//视频播放时间
    private String w;//视频宽
    private String h;//视频高

    private ArrayList<String> strk;//视频开始链接
    private ArrayList<String> etrk;//视频结束链接
    private ArrayList<String> tgpstrk;
    private ArrayList<String> tgpctrk;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getW() {
        // Empty or null is replaced by "1" and kept, so a later toString or parcel write also
        // carries "1".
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

    public String getDur() {
        return dur;
    }

    public void setDur(String dur) {
        this.dur = dur;
    }

    /**
     * Returns the stored list itself, so a caller's edits change this Video; the other three list
     * getters behave the same.
     */
    public ArrayList<String> getStrk() {
        return strk;
    }

    public void setStrk(ArrayList<String> strk) {
        this.strk = strk;
    }

    public ArrayList<String> getEtrk() {
        return etrk;
    }

    public void setEtrk(ArrayList<String> etrk) {
        this.etrk = etrk;
    }

    public ArrayList<String> getTgpstrk() {
        return tgpstrk;
    }

    public void setTgpstrk(ArrayList<String> tgpstrk) {
        this.tgpstrk = tgpstrk;
    }

    public ArrayList<String> getTgpctrk() {
        return tgpctrk;
    }

    public void setTgpctrk(ArrayList<String> tgpctrk) {
        this.tgpctrk = tgpctrk;
    }

    @Override
    public String toString() {

        JSONObject obj = new JSONObject();
        try {
            // A null list is sent as an empty JSON array, so the four list keys are always
            // present. url, dur, w and h are dropped when null, and w and h are not defaulted here
            // unless getW or getH ran first.
            obj.put("url",this.url)
                    .put("dur",this.dur)
                    .put("strk",new JSONArray(this.strk==null?new ArrayList():this.strk))
                    .put("etrk",new JSONArray(this.etrk==null?new ArrayList():this.etrk))
                    .put("tgpstrk",new JSONArray(this.tgpstrk==null?new ArrayList():this.tgpstrk))
                    .put("tgpctrk",new JSONArray(this.tgpctrk==null?new ArrayList():this.tgpctrk))
                    .put("w",this.w)
                    .put("h",this.h);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    public Video() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.url);
        dest.writeString(this.dur);
        dest.writeString(this.w);
        dest.writeString(this.h);
        // writeStringList accepts null, and createStringArrayList then reads it back as null, not
        // as an empty list.
        dest.writeStringList(this.strk);
        dest.writeStringList(this.etrk);
        dest.writeStringList(this.tgpstrk);
        dest.writeStringList(this.tgpctrk);
    }

    protected Video(Parcel in) {
        this.url = in.readString();
        this.dur = in.readString();
        this.w = in.readString();
        this.h = in.readString();
        this.strk = in.createStringArrayList();
        this.etrk = in.createStringArrayList();
        this.tgpstrk = in.createStringArrayList();
        this.tgpctrk = in.createStringArrayList();
    }

    /**
     * Parcelable needs this public static CREATOR to rebuild Video objects and arrays from a
     * Parcel.
     */
    public static final Parcelable.Creator<Video> CREATOR = new Parcelable.Creator<Video>() {
        @Override
        public Video createFromParcel(Parcel source) {
            return new Video(source);
        }

        @Override
        public Video[] newArray(int size) {
            return new Video[size];
        }
    };
}
