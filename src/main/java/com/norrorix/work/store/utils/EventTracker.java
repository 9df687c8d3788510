/*
 * Stores and reads int, string and long values by key in the "norrorix_events" preferences,
 * through one shared instance that holds no state of its own. ApkDownloadService reads "apkPath"
 * and "apkSize" from it.
 */
package com.norrorix.work.store.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values kept by key in SharedPreferences.
 */
public class EventTracker {

    private static final EventTracker instance = new EventTracker();

    public static EventTracker getInstance() {
        return instance;
    }

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("norrorix_events", Context.MODE_PRIVATE);
    }

    public void putInt(Context context, String key, int value) {
        // apply writes to disk in the background, while the new value is visible to reads at once.
        prefs(context).edit().putInt(key, value).apply();
    }

    public int getInt(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public String getString(Context context, String key, String defValue) {
        // A missing key returns defValue.
        return prefs(context).getString(key, defValue);
    }

    public void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public long getLong(Context context, String key, long defValue) {
        return prefs(context).getLong(key, defValue);
    }
}
