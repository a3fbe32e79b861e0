/*
 * Wraps the default SharedPreferences so that every caller shares one store, and adds two small
 * conversions.
 */
package com.melnora.storymaker.utils;

import android.content.Context;
import android.preference.PreferenceManager;

import java.util.concurrent.TimeUnit;

public class Utils {

    public static String getPref(Context context, String key, String defValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defValue);
    }

    public static long getPref(Context context, String key, long defValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong(key, defValue);
    }

    public static void setPref(Context context, String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }

    public static void setPref(Context context, String key, long value) {
        // apply writes to disk in the background, but a read right after already sees the new
        // value.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(key, value).apply();
    }

    public static long convertMillToMinutes(long millis) {
        // Truncates: 119,999 ms gives 1 minute.
        return TimeUnit.MILLISECONDS.toMinutes(millis);
    }

    public static String nullSafe(String value) {
        // Turns null into the empty string and returns any other value unchanged.
        return value == null ? "" : value;
    }
}
