/*
 * Key-value store that keeps every value as text in a database table through FTDDBUtil and
 * converts it on read to the type of the given default. The constructor opens the preferences
 * file, records the install time in seconds when none is stored, then copies every entry of the
 * file into the database once, guarded by a flag key. put and getSharedPreference go only to the
 * database.
 */
package com.calrono.www.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.calrono.www.context.Const;
import com.calrono.www.db.FTDDBUtil;

import java.util.Map;

/**
 * Values live in a database table through FTDDBUtil; remove and clear act on both it and the
 * platform preferences file, getAll still reads only the file.
 */
public class SharedPreferencesHelper {

    /**
     * Name of the preferences file copied into the database and acted on by remove, clear and
     * getAll.
     */
    private static final String sharePreFileName = "FORSDK_SHAREPRE";
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;

    public SharedPreferencesHelper(Context context) {

        sharedPreferences = context.getSharedPreferences(sharePreFileName, Context.MODE_PRIVATE);
        // Editor kept for remove and clear, which commit synchronously.
        editor = sharedPreferences.edit();

        // The 0L default makes the result a Long; a missing or empty stored value reads back as 0,
        // which triggers the write.
        if ((long) getSharedPreference(Const.SP_KEY_INSTALL_TIME, 0L) == 0) {
            //安装时间记录
            put(Const.SP_KEY_INSTALL_TIME, System.currentTimeMillis() / 1000);
        }
        //判断sp数据是否已经搬到数据库
        String alreadyCopyFormSp = (String) getSharedPreference(Const.SP_KEY_ALREADY_COPY_FORMSP, "0");
        // The flag reads "0" when absent; once set to "1" below, later constructions skip the
        // copy.
        if ("0".equalsIgnoreCase(alreadyCopyFormSp)) {
            //数据全部搬到数据库
            Map<String, ?> all = sharedPreferences.getAll();
            for (Map.Entry<String, ?> entry : all.entrySet()) {
                // Each value is cast to String before it is stored.
                put(entry.getKey(), (String) entry.getValue());
            }
            // Written after the loop, so the copy repeats on the next construction if the loop
            // does not complete.
            put(Const.SP_KEY_ALREADY_COPY_FORMSP, "1");
        }
    }

    public void put(String key, Object value) {
        // Every value is stored as its String.valueOf text, e.g. 1700000000L becomes "1700000000".
        FTDDBUtil.getInstance().insertSpData(key, String.valueOf(value));
    }

    public Object getSharedPreference(String key, Object defaultValue) {
        String spValue = FTDDBUtil.getInstance().selectSpByKey(key);
        // Null or empty stored text falls back to the default's text, e.g. a missing key with
        // default 0L gives "0", then 0L.
        if (TextUtils.isEmpty(spValue)) {
            spValue = String.valueOf(defaultValue);
        }
        // The default's class picks the parser; text that does not parse as a number throws
        // NumberFormatException, and Boolean gives false for anything but "true".
        if (defaultValue instanceof String) {
            return spValue;
        } else if (defaultValue instanceof Integer) {
            return Integer.parseInt(spValue);
        } else if (defaultValue instanceof Boolean) {
            return Boolean.parseBoolean(spValue);
        } else if (defaultValue instanceof Float) {
            return Float.parseFloat(spValue);
        } else if (defaultValue instanceof Long) {
            return Long.parseLong(spValue);
        } else {
            return spValue;
        }
    }

    public void remove(String key) {
        FTDDBUtil.getInstance().deleteSpData(key);
        editor.remove(key);
        editor.commit();
    }

    public void clear() {
        FTDDBUtil.getInstance().clearSpData();
        editor.clear();
        editor.commit();
    }

    public Boolean contain(String key) {
        // Only a null lookup counts as absent here, whereas getSharedPreference also treats empty
        // text as absent.
        return FTDDBUtil.getInstance().selectSpByKey(key) != null;
    }

    public Map<String, ?> getAll() {
        return sharedPreferences.getAll();
    }
}
