package com.selvotro.www.models;

import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * The ad server's answer to an ad request: result "0" with the ads and their bid id, or a message.
 */
public class ADResponse {
    private String result;
    private String msg;
    private String bid;
    private ArrayList<Ad> ads;

    public String getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }

    public String getBid() {
        return bid;
    }

    public ArrayList<Ad> getAds() {
        return ads;
    }

    @Override
    public String toString() {
        // Serializes every field, ads included, so the text can be long.
        return new Gson().toJson(this);
    }
}
