/*
 * Copies a JSON array into a list of strings, keeping element order.
 */
package com.ftcomm.www.utils;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * JSON conversions.
 */
public class JSONUtil {

    public static ArrayList<String> JSONArray2Array(JSONArray array) throws JSONException {
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // getString coerces non-string elements to text, so 7 becomes "7".
            list.add(array.getString(i));
        }
        return list;
    }
}
