/*
 * Stand-in for Firebase messaging's token service (no served Firebase version has this class).
 * When the host starts it, it calls onTokenRefresh, as Firebase does when a token is created or
 * rotated.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseInstanceId.init(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onTokenRefresh();
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
