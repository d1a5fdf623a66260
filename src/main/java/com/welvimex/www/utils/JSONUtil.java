/*
 * Converts JSON for results that are sent outward. lineToHump renames the keys of every object in
 * an array to camelCase, and list2JSONArray turns PaymentResults into an array through their
 * toJSONObject.
 */
package com.welvimex.www.utils;

import com.welvimex.www.googlepay.PaymentResult;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtil {

    /**
     * Copies each object of the array with its snake_case keys in camelCase (expiry_time becomes
     * expiryTime); values are kept.
     */
    public static JSONArray lineToHump(JSONArray array) throws JSONException {
        JSONArray result = new JSONArray();
        for (int i = 0; i < array.length(); i++) {
            // getJSONObject throws if an element is not an object, so one bad element aborts the
            // whole conversion.
            JSONObject item = array.getJSONObject(i);
            JSONObject hump = new JSONObject();
            Iterator<String> keys = item.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                StringBuilder name = new StringBuilder();
                // upper marks that the next kept character follows an underscore. A leading
                // underscore leaves it false, so "_id" gives "id", "__a_b" gives "aB", and a
                // trailing underscore is simply dropped.
                boolean upper = false;
                for (char c : key.toCharArray()) {
                    if (c == '_') {
                        upper = name.length() > 0;
                    } else {
                        name.append(upper ? Character.toUpperCase(c) : c);
                        upper = false;
                    }
                }
                // Keys that map to the same name, such as "a_b" and "aB", collide, and the one met
                // later in iteration wins.
                hump.put(name.toString(), item.get(key));
            }
            result.put(hump);
        }
        return result;
    }

    /**
     * Each result as its toJSONObject(); a null list gives an empty array.
     */
    public static JSONArray list2JSONArray(ArrayList<PaymentResult> results) {
        JSONArray array = new JSONArray();
        if (results != null) {
            for (PaymentResult result : results) {
                // A null entry becomes JSONObject.NULL, so the array keeps its length and
                // positions.
                array.put(result == null ? JSONObject.NULL : result.toJSONObject());
            }
        }
        return array;
    }
}
