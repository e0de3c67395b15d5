/*
 * Singleton login kit. Its run() is empty, so the event carries only what other code has put.
 * send() posts the event and then, when there is a context, reports the login with the stored user
 * id to AppFlyer.
 */
package com.dalvevo.android.internal.kit;

import android.content.Context;

import com.dalvevo.android.appflyer.AppFlyer;

public final class LoginKit extends CoreKit {

    private static LoginKit instance;

    private LoginKit(Context context) {
        super(context, KitType.LOGIN);
    }

    public static LoginKit install(Context context) {
        if (instance == null) {
            instance = new LoginKit(context);
        }
        return instance;
    }

    public static LoginKit self() {
        return instance;
    }

    @Override
    public void run() {
    }

    @Override
    public void send() {
        super.send();
        if (context != null) {
            AppFlyer.pushLogin(context, getUserId());
        }
    }
}
