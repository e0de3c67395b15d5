/*
 * Singleton kit for the install event. Each referrer setter stores its values and sends right
 * away. send() posts only while the store's isUpdateInstallEvent() is true, and it uses its own
 * callback that calls setUpdateInstallEvent(1) on success. install() returns nothing, so self() is
 * null until install has been called.
 */
package com.dalvevo.android.internal.kit;

import android.content.Context;

import com.dalvevo.android.internal.ESdkProperties;
import com.dalvevo.android.internal.network.NetworkManager;
import com.dalvevo.android.internal.network.RequestCallBack;
import com.dalvevo.android.utils.LoggerUtil;

public final class InstallKit extends CoreKit {

    private static InstallKit instance;

    private InstallKit(Context context) {
        super(context, KitType.INSTALL);
    }

    /**
     * Later calls keep the first instance, even when they pass another context.
     */
    public static void install(Context context) {
        if (instance == null) {
            instance = new InstallKit(context);
        }
    }

    public static InstallKit self() {
        return instance;
    }

    public void setReferrerDate(String referrerDate, String installType, String mediaSource) {
        put(ESdkProperties.P_MEDIA_SOURCE, mediaSource);
        put(ESdkProperties.P_INSTALL_TYPE, installType);
        put(ESdkProperties.P_REFERRER_DATE, referrerDate);
        send();
    }

    public void setReferrer(String referrer) {
        put(ESdkProperties.P_REFERRER, referrer);
        send();
    }

    public void setClassTrigger(String className) {
        put(ESdkProperties.P_TRIGGER_CLASS_REFERRER, className);
        send();
    }

    @Override
    public void send() {
        flush();
        // When the flag is false, the store is still flushed but nothing is posted.
        if (ESdkProperties.self().isUpdateInstallEvent()) {
            NetworkManager.self().send(getAppId(), getAppKey(), getUserId(), getType(), compress(), new RequestCallBack<Object>() {
                @Override
                public void onSuccessful(Object object) {
                    ESdkProperties.self().setUpdateInstallEvent(1);
                    LoggerUtil.i(String.format("Send %s successful", TAG));
                }

                @Override
                public void onFailure(String message) {
                    // A failure leaves the update flag unchanged.
                    LoggerUtil.e(String.format("Send %s failed: %s", TAG, message));
                }
            });
        }
    }
}
