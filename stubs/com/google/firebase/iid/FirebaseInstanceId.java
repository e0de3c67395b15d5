/*
 * Stand-in for Firebase's instance id: getToken answers the token this device was given. There is
 * no Firebase server here, so the token is made once on this device (a random id) and kept in the
 * app's SharedPreferences. FirebaseInstanceIdService hands it the app's context.
 */
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final String PREFS_NAME = "firebase_instance_id";
    private static final String KEY_TOKEN = "token";
    private static FirebaseInstanceId instance;
    private final SharedPreferences preferences;

    private FirebaseInstanceId(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    static synchronized void init(Context context) {
        if (instance == null) {
            instance = new FirebaseInstanceId(context.getApplicationContext());
        }
    }

    /**
     * Null until the token service has been created by the host.
     */
    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public String getToken() {
        String token = preferences.getString(KEY_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            preferences.edit().putString(KEY_TOKEN, token).apply();
        }
        return token;
    }
}
