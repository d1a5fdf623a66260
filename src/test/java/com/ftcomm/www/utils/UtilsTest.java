/*
 * Checks the small utility classes under Robolectric. Covered are MD5 hex output, turning a
 * JSONArray into a string list, reflection lookups for classes, methods and static fields, reading
 * application meta-data as text, and the adid callback being delivered once off the main thread.
 */
package com.ftcomm.www.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    /**
     * Read back by name through ClazzUtils.getStaticProperty, so renaming it or changing its value
     * breaks the reflection test.
     */
    public static final String VERSION = "9.1";

    @Test
    public void md5IsZeroPaddedHex() {
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", MD5Util.admobMd5(""));
        // This expected digest starts with two zero digits, so it fails unless leading zeros are
        // kept and the result stays 32 characters long.
        assertEquals("00411460f7c92d2124a67ea0f4cb5f85", MD5Util.admobMd5("363"));
    }

    @Test
    public void jsonArrayBecomesStrings() throws Exception {
        JSONArray array = new JSONArray().put("a").put(1).put(true).put(new JSONObject().put("k", "v"));
        // Each element becomes its string form: numbers and booleans as text, and nested objects
        // as compact JSON.
        assertEquals(Arrays.asList("a", "1", "true", "{\"k\":\"v\"}"), JSONUtil.JSONArray2Array(array));
    }

    @Test
    public void clazzUtilsFindClassesMethodsAndStaticProperties() throws Exception {
        String name = UtilsTest.class.getName();
        assertTrue(ClazzUtils.classIsValid(name));
        assertFalse(ClazzUtils.classIsValid("com.example.Missing"));
        // Method lookup matches the exact parameter types. dp2px(Context, float) is found,
        // dp2px(Context) is not, and a missing class gives false rather than throwing.
        assertTrue(ClazzUtils.methodIsValid(FtUtil.class.getName(), "dp2px", Context.class, float.class));
        assertFalse(ClazzUtils.methodIsValid(FtUtil.class.getName(), "dp2px", Context.class));
        assertFalse(ClazzUtils.methodIsValid("com.example.Missing", "dp2px"));
        assertEquals("9.1", ClazzUtils.getStaticProperty(name, "VERSION"));
        try {
            // A missing static field surfaces as NoSuchFieldException, not as null.
            ClazzUtils.getStaticProperty(name, "MISSING");
            throw new AssertionError("no exception");
        } catch (NoSuchFieldException expected) {
        }
    }

    @Test
    public void metaDataComesBackAsTextAndTheAdidOnceOffTheMainThread() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Bundle metaData = new Bundle();
        metaData.putInt("num", 42);
        metaData.putBoolean("flag", true);
        // Sets meta-data on the app's package info through the Robolectric shadow, so the utility
        // reads it as it would a manifest entry.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .applicationInfo.metaData = metaData;
        // Non-string values come back as text, here 42 and true.
        assertEquals("42", FtUtil.getAppStringMetaData(context, "num"));
        assertEquals("true", FtUtil.getAppStringMetaData(context, "flag"));
        assertNull(FtUtil.getAppStringMetaData(context, "missing"));
        assertNull(FtUtil.getAppStringMetaData(context, null));

        BlockingQueue<String> ids = new ArrayBlockingQueue<>(2);
        FtUtil.getGoogleAdid(context, adid -> {
            // The callback appends " on main" when it runs on the main looper, which would break
            // the 36-character pattern below, so the first id must arrive off the main thread.
            ids.add(adid + (Looper.myLooper() == Looper.getMainLooper() ? " on main" : ""));
        });
        String first = ids.poll(5, TimeUnit.SECONDS);
        assertTrue(first, first.matches("[0-9a-f-]{36}"));
        // A second request yields the same id, and the empty poll after it shows the first
        // callback fired only once.
        FtUtil.getGoogleAdid(context, ids::add);
        assertEquals(first, ids.poll(5, TimeUnit.SECONDS));
        assertNull(ids.poll(200, TimeUnit.MILLISECONDS));
    }
}
