/*
 * Logs the App Events registration event through a new logger on each call; any exception is
 * printed and swallowed, so callers never see a failure.
 */
package com.dalvevo.android.facebook;

import android.content.Context;

import com.facebook.appevents.AppEventsLogger;

public class FacebookEventLogger {
    private static String TAG = FacebookEventLogger.class.getSimpleName();

    public static void pushRegister(Context context, String userId){
        try {
            AppEventsLogger logger = AppEventsLogger.newLogger(context);
            logger.logEvent("fb_mobile_complete_registration");
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
