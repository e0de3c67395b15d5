/*
 * Wraps the app's default SharedPreferences in a process-wide singleton that stores ints,
 * booleans, strings and Gson-encoded lists, and reads them back with fixed fallbacks. install must
 * run before self, which returns null until then. Creating the instance also writes the device's
 * ANDROID_ID under KEY_DEVICE_ID. One editor is shared by every write, and each write is committed
 * with apply.
 */
package com.dalvevo.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.List;

public final class CacheUtils {

    private static String TAG = "CacheUtils";

    /**
     * Holds the ANDROID_ID written by setDeviceId.
     */
    public static String KEY_DEVICE_ID = TAG + "_KEY";
    public static String KEY_FB_TOKEN = TAG + "_FB_TOKEN";
    public static String KEY_FB_ID = TAG + "_FB_ID";
    public static String USER_TYPE = "user_type";

    private final SharedPreferences preferences;
    private final SharedPreferences.Editor editor;
    private final Gson gson;
    private static CacheUtils mInstance = null;

    private CacheUtils(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();
        gson = new Gson();
        // Runs on every construction, so the stored id is refreshed once per process.
        setDeviceId(context);
    }

    void setDeviceId(Context context) {
        try {
            putToCache(KEY_DEVICE_ID, Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getDeviceId() {
        return getString(KEY_DEVICE_ID);
    }

    /**
     * Only the first call's context is used, and later calls return the same instance; the check
     * is not synchronized.
     */
    public static CacheUtils install(Context context) {
        if (mInstance == null) {
            mInstance = new CacheUtils(context);
        }
        return mInstance;
    }

    public static CacheUtils self() {
        return mInstance;
    }

    public void logout() {
        removes(USER_TYPE);
    }

    public boolean getBoolean(String key) {
        // Missing keys give false, and getInt gives -1, so a stored -1 cannot be told apart from
        // an absent key.
        return preferences.contains(key) && preferences.getBoolean(key, false);
    }

    public int getInt(String key) {
        return preferences.contains(key) ? preferences.getInt(key, -1) : -1;
    }

    public String getString(String key) {
        return (preferences != null && preferences.contains(key)) ? preferences.getString(key, "") : "";
    }

    public <T> void putToCache(String key, T value) {
        if (preferences != null && editor != null) {
            // Values of other types write nothing, but apply is still called and commits any edits
            // still pending on the shared editor.
            if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value instanceof String) {
                editor.putString(key, (String) value);
            } else if (value instanceof List) {
                // Lists are stored as Gson JSON, so getFromCache reads them back with a list type.
                editor.putString(key, gson.toJson(value));
            }
            editor.apply();
        }
    }

    /**
     * Decodes the stored JSON into the given type, for example a List type for lists saved by
     * putToCache. A parse error is printed and null is returned.
     */
    public <T> T getFromCache(String key, Type type) {
        try {
            String json = getString(key);
            return gson.fromJson(json, type);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public <T> T getFromCache(String key, Class<T> clazz) {
        try {
            String json = getString(key);
            return gson.fromJson(json, clazz);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * All keys are removed in one apply, and an empty argument list just commits pending edits.
     */
    public void removes(String... key) {
        if (preferences != null && editor != null) {
            for (String k : key) {
                editor.remove(k);
            }
            editor.apply();
        }
    }
}
