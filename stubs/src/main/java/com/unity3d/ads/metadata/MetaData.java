// Stand-in for the Unity Ads SDK's meta data (consent and the like): commit() keeps the values in
// the app's shared preferences file "unityads_metadata", as the SDK would keep them between runs.
package com.unity3d.ads.metadata;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class MetaData {

    private final Context context;
    private final Map<String, Boolean> values = new HashMap<>();

    public MetaData(Context context) {
        this.context = context;
    }

    public void set(String key, boolean value) {
        values.put(key, value);
    }

    public void commit() {
        SharedPreferences.Editor editor = context.getSharedPreferences("unityads_metadata", Context.MODE_PRIVATE).edit();
        for (Map.Entry<String, Boolean> entry : values.entrySet()) {
            editor.putBoolean(entry.getKey(), entry.getValue());
        }
        editor.apply();
    }
}
