/*
 * Singleton open kit. run() gathers every device value and sends, and each send also requests the
 * app config.
 */
package com.dalvevo.android.internal.kit;

import android.content.Context;

public final class OpenKit extends CoreKit {

    private static OpenKit instance;

    private OpenKit(Context context) {
        super(context, KitType.OPEN);
    }

    public static OpenKit install(Context context) {
        if (instance == null) {
            instance = new OpenKit(context);
        }
        return instance;
    }

    @Override
    public void send() {
        super.send();
        getSDKConfig();
    }

    @Override
    public void run() {
        super.run();
        // super.run() ends in a lookup whose callback also calls send(), so one run can send
        // twice.
        send();
    }
}
