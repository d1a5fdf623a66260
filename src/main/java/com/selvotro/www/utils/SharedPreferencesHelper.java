/*
 * Opens the same private preferences file for every instance, so all helpers share one store. put
 * picks the typed setter from the value's runtime class and writes with apply, and
 * getSharedPreference returns whatever type was stored under the key.
 */
package com.selvotro.www.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own preferences file; values keep the type they were put with.
 */
public class SharedPreferencesHelper {
    private static final String FILE_NAME = "ftad_preferences";
    private final SharedPreferences sharedPreferences;

    public SharedPreferencesHelper(Context context) {
        sharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns the stored value, or defaultObject when the key is not stored.
     */
    public Object getSharedPreference(String key, Object defaultObject) {
        // getAll lets the key be read without knowing its stored type, whereas a typed getter
        // would throw on a type mismatch.
        Object value = sharedPreferences.getAll().get(key);
        return value == null ? defaultObject : value;
    }

    public void put(String key, Object object) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            // Any other value, Double and null included, is stored as String.valueOf text, so null
            // is saved as "null" and a Double reads back as a String.
            editor.putString(key, String.valueOf(object));
        }
        // apply writes to disk in the background, but the in-memory map that getAll reads already
        // holds the new value.
        editor.apply();
    }
}
