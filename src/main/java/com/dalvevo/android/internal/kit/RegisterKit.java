/*
 * Singleton register kit with an empty run(). send() posts the event and then, when there is a
 * context, reports the registration with the user id to AppFlyer and FacebookEventLogger.
 */
package com.dalvevo.android.internal.kit;

import android.content.Context;

import com.dalvevo.android.appflyer.AppFlyer;
import com.dalvevo.android.facebook.FacebookEventLogger;

public final class RegisterKit extends CoreKit {

    private static RegisterKit instance;

    private RegisterKit(Context context) {
        super(context, KitType.REGISTER);
    }

    public static RegisterKit install(Context context) {
        if (instance == null) {
            instance = new RegisterKit(context);
        }
        return instance;
    }

    public static RegisterKit self() {
        return instance;
    }

    @Override
    public void run() {
    }

    @Override
    public void send() {
        // The event is posted first, and the other reports follow only when a context is present.
        super.send();
        if (context != null) {
            AppFlyer.pushRegister(context, getUserId());
            FacebookEventLogger.pushRegister(context, getUserId());
        }
    }
}
