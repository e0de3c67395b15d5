/*
 * Wires the AppsFlyer SDK into the app and forwards its events. install must run first: it starts
 * InstallKit, initialises AppsFlyer with the dev key and the shared conversion listener, then
 * starts tracking. The listener hands install conversion data to InstallKit. The push methods send
 * purchase, registration and login events, and each catches every exception so a tracking failure
 * never reaches the caller.
 */
package com.dalvevo.android.appflyer;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.dalvevo.android.internal.kit.InstallKit;
import com.dalvevo.android.utils.LoggerUtil;

import java.util.HashMap;
import java.util.Map;

public final class AppFlyer {
    private static String TAG = AppFlyer.class.getSimpleName();

    /**
     * Only install conversion data reaches InstallKit; the other three callbacks just log. A key
     * missing from the map arrives at setReferrerDate as a null argument.
     */
    static AppsFlyerConversionListener conversionDataListener = new AppsFlyerConversionListener() {
        @Override
        public void onInstallConversionDataLoaded(Map<String, String> map) {
            LoggerUtil.e(TAG, map.toString());
            InstallKit.self().setReferrerDate(
                    map.get("install_time"),
                    map.get("af_status"),
                    map.get("media_source"));
        }

        @Override
        public void onInstallConversionFailure(String s) {
            LoggerUtil.e(TAG, "onInstallConversionFailure: " + s);
        }

        @Override
        public void onAppOpenAttribution(Map<String, String> map) {
            LoggerUtil.e(TAG, "onAppOpenAttribution: " + map.toString());
        }

        @Override
        public void onAttributionFailure(String s) {
            LoggerUtil.e(TAG, "onAttributionFailure: " + s);
        }
    };

    public static void install(Application application, String key){
        LoggerUtil.i(TAG, "Starting install ...");
        // A null or empty key falls back to the fixed literal, so init always receives a non-empty
        // string.
        String appsFlyerKey = TextUtils.isEmpty(key) ? "YOUR_APPSFLYER_DEV_KEY" : key;
        InstallKit.self().run();
        // init registers the key and the listener, and startTracking must follow it on the same
        // application to begin reporting.
        AppsFlyerLib.getInstance().init(appsFlyerKey, conversionDataListener, application);
        AppsFlyerLib.getInstance().startTracking(application);
        LoggerUtil.i(TAG, " install successfully.");
    }

    /**
     * Revenue is passed on as the string it arrives as, and the order id is sent as af_content_id.
     */
    public static void pushInApp(Context application, String order_id, String revenue, String currency){
        try {
            Map<String, Object> values = new HashMap<>();
            values.put("af_revenue", revenue);
            values.put("af_content_id", order_id);
            values.put("af_currency", currency);
            AppsFlyerLib.getInstance().trackEvent(application, "af_purchase", values);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void pushRegister(Context application, String user_id){
        try {
            Map<String, Object> values = new HashMap<>();
            // The user id goes under af_customer_user_id, the same field that pushLogin uses.
            values.put("af_customer_user_id", user_id);
            AppsFlyerLib.getInstance().trackEvent(application, "af_complete_registration", values);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void pushLogin(Context application, String user_id){
        try {
            Map<String, Object> values = new HashMap<>();
            values.put("af_customer_user_id", user_id);
            AppsFlyerLib.getInstance().trackEvent(application, "af_login", values);
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
