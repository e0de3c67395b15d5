package com.dalvevo.android;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.dalvevo.android.appflyer.AppFlyer;
import com.dalvevo.android.internal.ESdkDefine;
import com.dalvevo.android.internal.ESdkProperties;
import com.dalvevo.android.internal.kit.InstallKit;
import com.dalvevo.android.internal.kit.LoginKit;
import com.dalvevo.android.internal.kit.OpenKit;
import com.dalvevo.android.internal.kit.PaymentKit;
import com.dalvevo.android.internal.kit.QuickPlayKit;
import com.dalvevo.android.internal.kit.RegisterKit;
import com.dalvevo.android.storage.CompressUtil;
import com.dalvevo.android.user.LoginActivity;
import com.dalvevo.android.user.UserActivity;
import com.dalvevo.android.utils.CommonUtil;

/**
 * The SDK's entry point for the game: install once at start, then open the login or user screens.
 */
public final class ESdk {

    /**
     * The asset zip holding the fonts that XTextView reads from the files folder.
     */
    private static final String FONT_ASSET = "fonts.zip";

    /**
     * Read by LoginActivity and UserActivity when they are created.
     */
    public static ESDKCallBack mCallBack = null;

    private ESdk() {
    }

    /**
     * Installs the properties, then the event kits (the open event goes out here), then AppFlyer.
     */
    public static void install(Application application, String appId, String appKey, String appsFlyerKey) {
        // Fonts are extracted before any screen can open, because XTextView reads them from the
        // files folder.
        CommonUtil.enableSSLConnection(application);
        CompressUtil.ZIP.extractFromAsset(application, FONT_ASSET);
        // Properties go in before the kits and before any public call, since every later call
        // checks them through requireInstalled.
        ESdkProperties.install(application, appId, appKey);
        InstallKit.install(application);
        LoginKit.install(application);
        RegisterKit.install(application);
        QuickPlayKit.install(application);
        PaymentKit.install(application);
        // Only the open kit is run here, so its event goes out once per install call; the other
        // kits are only installed.
        OpenKit.install(application).run();
        AppFlyer.install(application, appsFlyerKey);
    }

    public static String getSdkVersion() {
        return ESdkDefine.BUILD;
    }

    public static void login(Activity activity, ESDKCallBack callBack) {
        requireInstalled();
        // Set before the screen starts, because the screen reads it when created; a later login or
        // openUser call replaces it.
        mCallBack = callBack;
        activity.startActivity(new Intent(activity, LoginActivity.class));
    }

    /**
     * openType: 0 account, 1 change password, 2 payment; the payload goes with every payment request.
     */
    public static void openUser(Activity activity, int openType, String payload, ESDKCallBack callBack) {
        requireInstalled();
        mCallBack = callBack;
        Intent intent = new Intent(activity, UserActivity.class);
        intent.putExtra(ESdkDefine.OPEN_TYPE, openType);
        intent.putExtra(ESdkDefine.PAYMENT_PAYLOAD, payload);
        activity.startActivity(intent);
    }

    public static void logout() {
        requireInstalled();
        ESdkProperties.self().logout();
    }

    public static void setFCMKey(String key) {
        requireInstalled();
        ESdkProperties.self().setFcm(key);
    }

    /**
     * A NullPointerException from self() is taken to mean install has not run, and the game gets
     * an IllegalStateException instead.
     */
    private static void requireInstalled() {
        try {
            ESdkProperties.self();
        } catch (NullPointerException e) {
            throw new IllegalStateException(ESdkDefine.APP_ERROR.SDK_COULD_NOT_BE_INSTALLED);
        }
    }
}
