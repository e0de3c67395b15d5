/*
 * Stand-in for the Cocos2d-x engine's helper: init, which Cocos2dxActivity calls, and
 * setStringForKey, which the game's AppsFlyer listener calls. The value is kept in the app's
 * SharedPreferences, where the engine's key-value store keeps it on Android.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.content.SharedPreferences;

public class Cocos2dxHelper {

    public static final String PREFS_NAME = "Cocos2dxPrefsFile";
    private static SharedPreferences preferences;

    static void init(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void setStringForKey(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
