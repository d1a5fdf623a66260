package com.selvotro.www.utils;

import com.google.gson.Gson;

/**
 * Maps JSON text onto a class by its field names.
 */
public class JSONUtil {

    public static Object json2Object(String json, Class<?> cls) {
        // Null or empty json gives null; malformed json throws JsonSyntaxException.
        return new Gson().fromJson(json, cls);
    }
}
