/*
 * Wraps the app's default SharedPreferences in one shared instance, created by the first inject
 * call with that call's context. Getters check contains first and return a fixed fallback for
 * missing keys, while the save methods and removes write through an editor with apply.
 */
package com.dalvevo.android.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class PrefUtil {
    private static PrefUtil self;
    private SharedPreferences preferences;

    /**
     * Later calls ignore their context and return the instance built by the first call.
     */
    public static PrefUtil inject(Context context) {
        if (self == null) {
            self = new PrefUtil(context);
        }
        return self;
    }

    private PrefUtil(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * A missing key gives -1, so a stored -1 cannot be told apart from an absent key. getString
     * and getBoolean likewise fall back to "" and false.
     */
    public int getInt(String key) {
        if(preferences.contains(key)) {
            return preferences.getInt(key, -1);
        }

        return -1;
    }

    public String getString(String key) {
        if(preferences != null && preferences.contains(key)) {
           return preferences.getString(key, "");
        }

        return "";
    }

    public boolean getBoolean(String key) {
        if(preferences != null && preferences.contains(key)) {
            return preferences.getBoolean(key, false);
        }

        return false;
    }

    public boolean save(String key, int value) {
        if(preferences == null) {
            return false;
        }

        // apply updates the in-memory values at once and writes to disk in the background, so true
        // means the edit was queued, not that it reached storage.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.apply();

        return true;
    }

    public boolean save(String key, boolean value) {
        if(preferences == null) {
            return false;
        }

        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.apply();

        return true;
    }

    public boolean save(String key, String value) {
        if(preferences == null) {
            return false;
        }

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.apply();

        return true;
    }

    /**
     * All keys are removed in one edit, and keys that are absent are ignored. A call with no keys
     * still applies an empty edit and returns true.
     */
    public boolean removes(String... keys) {
        if(preferences == null) {
            return false;
        }

        SharedPreferences.Editor editor = preferences.edit();
        for (String key : keys) {
            editor.remove(key);
        }

        editor.apply();

        return true;
    }
}
