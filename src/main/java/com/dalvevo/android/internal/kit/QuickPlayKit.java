/*
 * Singleton quick-play kit. Unlike the other kits it is not final, but its constructor is private.
 * send() posts the event and then, when there is a context, calls pushRegister on both AppFlyer
 * and FacebookEventLogger with the user id.
 */
package com.dalvevo.android.internal.kit;

import android.content.Context;

import com.dalvevo.android.appflyer.AppFlyer;
import com.dalvevo.android.facebook.FacebookEventLogger;

public class QuickPlayKit extends CoreKit {

    private static QuickPlayKit instance;

    private QuickPlayKit(Context context) {
        super(context, KitType.QUICK_PLAY);
    }

    public static QuickPlayKit install(Context context) {
        if (instance == null) {
            instance = new QuickPlayKit(context);
        }
        return instance;
    }

    public static QuickPlayKit self() {
        return instance;
    }

    @Override
    public void run() {
    }

    @Override
    public void send() {
        super.send();
        if (context != null) {
            // These are the same reports RegisterKit makes.
            AppFlyer.pushRegister(context, getUserId());
            FacebookEventLogger.pushRegister(context, getUserId());
        }
    }
}
