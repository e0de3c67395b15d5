/*
 * Handles the install-referrer broadcast: it first runs InstallKit.install, stores the referrer
 * extra on the InstallKit singleton, then hands the same intent to the other receivers in this
 * app's own package that are registered for the install-referrer action. Each of those receivers
 * is built by reflection through its no-argument constructor and called directly, and its class
 * name is recorded on InstallKit just before the call.
 */
package com.dalvevo.android.internal.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.dalvevo.android.internal.kit.InstallKit;
import com.dalvevo.android.utils.LoggerUtil;

import java.util.List;

public class ESDKReceiver extends BroadcastReceiver {

    private static String TAG = ESDKReceiver.class.getSimpleName();

    public ESDKReceiver(){
        LoggerUtil.e(TAG, ESDKReceiver.class.getSimpleName());
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        InstallKit.install(context);
        LoggerUtil.e(TAG, ESDKReceiver.class.getSimpleName());
        if (intent != null) {
            // A missing extra leaves any referrer stored earlier untouched, but the forwarding
            // below still runs.
            String referrer = intent.getStringExtra("referrer");// get the referrer
                                                              // key from the
                                                              // intent.
            if (referrer != null) {
                InstallKit.self().setReferrer(referrer);// give referrer key
            }
            // forward and call to all other INSTALL_REFERRER receivers of this package
            PackageManager pkgManager = context.getPackageManager();
            List<ResolveInfo> list = pkgManager.queryBroadcastReceivers(
                    new Intent("com.android.vending.INSTALL_REFERRER"), 0);
            for (ResolveInfo info : list) {
                String intentAction = intent.getAction();
                // Forwarding needs all three conditions; the class-name check keeps this receiver
                // from calling itself over and over. Because the action test sits inside the loop,
                // an intent with any other action is forwarded to none.
                if (info.activityInfo.packageName.equals(context
                        .getPackageName())
                        && "com.android.vending.INSTALL_REFERRER"
                                .equals(intentAction)
                        && !getClass().getName().equals(info.activityInfo.name)) {
                    // set the class name sent the referrer key
                    InstallKit.self().setClassTrigger(info.activityInfo.name);
                    try {
                        BroadcastReceiver receiver = (BroadcastReceiver) Class
                                .forName(info.activityInfo.name).newInstance();
                        receiver.onReceive(context, intent);// call next receiver
                    } catch (Throwable e) {
                        // Catching Throwable, not just Exception, lets a class that cannot be
                        // loaded, built or cast be logged and skipped while the loop goes on to
                        // the rest.
                        LoggerUtil
                                .e("error in BroadcastReceiver "
                                        + info.activityInfo.name, e.toString());
                    }
                }
            }
        }
    }
}
