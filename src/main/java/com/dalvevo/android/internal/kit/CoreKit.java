/*
 * Base for event kits that gather device and app values into the shared ESdkProperties store and
 * post them as one typed event through NetworkManager. Each subclass passes its KitType to the
 * constructor. run() fills the store with build, app and telephony values and then asks for the
 * advertiser id, and the lookup's callback stores that id and calls send(). send() flushes the
 * store and then posts the app id, key, user id, type and the property map built for that type.
 * put() and flush() do nothing when the kit has no context, and the default callback only logs the
 * outcome.
 */
package com.dalvevo.android.internal.kit;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Pair;

import com.dalvevo.android.internal.CallBack;
import com.dalvevo.android.internal.ESdkDefine;
import com.dalvevo.android.internal.ESdkProperties;
import com.dalvevo.android.internal.model.ESDKConfig;
import com.dalvevo.android.internal.network.NetworkManager;
import com.dalvevo.android.internal.network.RequestCallBack;
import com.dalvevo.android.utils.CommonUtil;
import com.dalvevo.android.utils.LoggerUtil;

import java.util.Locale;
import java.util.Map;

public abstract class CoreKit {
    /**
     * Static, so one value is shared by all kits, and each constructor overwrites it with its own
     * simple class name.
     */
    protected static String TAG;
    protected Context context;

    /**
     * Starts as UNDEFINED until the constructor calls setType. compress() and send() use it to
     * choose which properties are sent and as what kind of event.
     */
    private @KitType int type = KitType.UNDEFINED;
    /**
     * Default callback used by send(). It logs success or failure and does nothing else.
     */
    protected RequestCallBack<Object> requestCallBack = new RequestCallBack<Object>() {
        @Override
        public void onSuccessful(Object object) {
            LoggerUtil.i(String.format("Send %s successful.", getTAG()));
        }

        @Override
        public void onFailure(String message) {
            LoggerUtil.e(String.format("Send %s failed: %s", getTAG(), message));
        }
    };

    protected CoreKit(Context context, @KitType int type) {
        this.context = context;
        // Set before the log below so that the log names this class.
        TAG = this.getClass().getSimpleName();
        setType(type);
        LoggerUtil.i(String.format("Initializing %s DONE.", getTAG()));
    }

    public @KitType
    int getType() {
        return type;
    }

    /**
     * Every build, app and language value is put, even when empty. An empty app value is logged
     * but still stored, so its key is present either way.
     */
    public void run() {
        put(ESdkProperties.P_MODEL, android.os.Build.MODEL);
        put(ESdkProperties.P_BRAND, android.os.Build.BRAND);
        put(ESdkProperties.P_DEVICE, android.os.Build.DEVICE);
        put(ESdkProperties.P_CPU_ABI, android.os.Build.CPU_ABI);
        put(ESdkProperties.P_PRODUCT, android.os.Build.PRODUCT);
        put(ESdkProperties.P_DISPLAY, android.os.Build.DISPLAY);
        put(ESdkProperties.P_DEVICE_TYPE, android.os.Build.TYPE);
        put(ESdkProperties.P_CPU_ABI2, android.os.Build.CPU_ABI2);
        // The OS version is stored as an int and P_SDK as the same number in text, for example 30
        // and "30".
        put(ESdkProperties.P_OS_VERSION, android.os.Build.VERSION.SDK_INT);
        put(ESdkProperties.P_FINGER_PRINT, CommonUtil.getUniquePSuedoID());
        put(ESdkProperties.P_SDK, Integer.toString(android.os.Build.VERSION.SDK_INT));
        put(ESdkProperties.P_BUNDLE_ID, context.getPackageName());
        put(ESdkProperties.P_LANGUAGE, Locale.getDefault().getDisplayLanguage());

        String appCode = CommonUtil.getAppCode(context);
        if (TextUtils.isEmpty(appCode)) {
            LoggerUtil.i(ESdkDefine.APP_ERROR.MISS_APP_CODE);
        }
        put(ESdkProperties.P_APP_CODE, appCode);

        String installTime = CommonUtil.getInstallTime(context);
        if (TextUtils.isEmpty(installTime)) {
            LoggerUtil.i(ESdkDefine.APP_ERROR.MISS_INSTALL_TIME);
        }
        put(ESdkProperties.P_INSTALL_TIME, installTime);

        String appVersion = CommonUtil.getAppVersionName(context);
        if (TextUtils.isEmpty(appVersion)) {
            LoggerUtil.i(ESdkDefine.APP_ERROR.MISS_APP_VERSION);
        }
        put(ESdkProperties.P_APP_VERSION, appVersion);

        String lastUpdateTime = CommonUtil.getLastUpdateTime(context);
        if (TextUtils.isEmpty(lastUpdateTime)) {
            LoggerUtil.i(ESdkDefine.APP_ERROR.MISS_LAST_UPDATE_TIME);
        }
        put(ESdkProperties.P_LAST_UPDATE_TIME, lastUpdateTime);

        // Telephony values are put before the advertiser lookup starts, so they are already in the
        // store when the lookup's callback sends.
        getTelInfo();
        getAdvertiserId();
    }

    protected String getTAG() {
        return TAG;
    }

    public void setType(@KitType int type) {
        this.type = type;
    }

    /**
     * A kit built with a null context records nothing, because every put is skipped.
     */
    public <T> void put(String key, T value) {
        if (context != null) {
            ESdkProperties.self().put(key, value);
        }
    }

    public void flush() {
        if (context != null) {
            ESdkProperties.self().flush();
        }
    }

    /**
     * Operator, carrier and Android ID are stored only when they are non-empty, unlike the app
     * values in run().
     */
    protected void getTelInfo() {
        try {
            TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telManager != null) {
                String operator = telManager.getSimOperatorName();
                if (TextUtils.isEmpty(operator)) {
                    LoggerUtil.i(ESdkDefine.DEVICE_ERROR.MISS_OPERATOR);
                } else put(ESdkProperties.P_OPERATOR, operator);

                String carrier = telManager.getNetworkOperatorName();
                if (TextUtils.isEmpty(carrier)) {
                    LoggerUtil.i(ESdkDefine.DEVICE_ERROR.MISS_CARRIER);
                } else put(ESdkProperties.P_CARRIER, carrier);

                // Upper-cased with Locale.ROOT, so "us" is stored as "US". Any exception from this
                // block is caught below, and the values already put stay in the store.
                put(ESdkProperties.P_COUNTRY_CODE, telManager.getSimCountryIso().toUpperCase(Locale.ROOT));

                // Read inside the telephony check, so it is skipped when no TelephonyManager is
                // returned.
                String androidId = Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
                if (TextUtils.isEmpty(androidId)) {
                    LoggerUtil.i(ESdkDefine.DEVICE_ERROR.MISS_ANDROID_ID);
                } else put(ESdkProperties.P_ANDROID_ID, androidId);
            }
        } catch (Exception e) {
            LoggerUtil.e(ESdkDefine.DEVICE_ERROR.MISS_TEL_INFO, e.toString());
        }
    }

    // The event is sent once the advertiser id lookup has answered.
    protected void getAdvertiserId() {
        CommonUtil.getAdvertiserId(context, new CallBack.WithPair<Boolean, String>() {
            @Override
            public void run(Pair<Boolean, String> param) {
                // A null pair means nothing is stored and nothing is sent. The Boolean half of the
                // pair is never read.
                if (!(param == null)) {
                    String advertiserId = param.second;
                    if (TextUtils.isEmpty(advertiserId)) {
                        LoggerUtil.i(ESdkDefine.APP_ERROR.INVALID_ADS_ID);
                    }
                    // An empty id is logged but still stored and sent.
                    put(ESdkProperties.P_ADVERTISER_ID, advertiserId);
                    send();
                }
            }
        });
    }

    /**
     * Returns "" when the store has no instance. getAppId and getAppKey make no such check.
     */
    protected String getUserId() {
        if (ESdkProperties.self() != null)
            return ESdkProperties.self().getUserId();
        else
            return "";
    }

    protected String getAppId() {
        return ESdkProperties.self().getAppId();
    }

    protected String getAppKey() {
        return ESdkProperties.self().getAppKey();
    }

    /**
     * Passes this kit's type so that the store builds the map for this event kind.
     */
    protected Map<String, Object> compress() {
        return ESdkProperties.self().compress(type);
    }

    protected void getSDKConfig() {
        NetworkManager.self().getAppConfig(getAppId(), new RequestCallBack<ESDKConfig>() {
            @Override
            public void onSuccessful(ESDKConfig object) {
                // The config is kept as its Gson JSON text, through ESDKConfig.toString(). A
                // failure is only logged.
                ESdkProperties.self().setAppConfig(object.toString());
            }

            @Override
            public void onFailure(String message) {
                LoggerUtil.e(ESdkDefine.APP_ERROR.CAN_NOT_GET_APP_SETTING + message);
            }
        });
    }

    public void send() {
        // Runs before compress(), so the store is flushed before the map is built.
        flush();
        NetworkManager.self().send(getAppId(), getAppKey(), getUserId(), getType(), compress(), requestCallBack);
    }
}
