/*
 * Keeps a static property map, plus user, config and flag state in CacheUtils, and builds event
 * payloads from them. install must run first: it creates the single instance, clears the map,
 * calls CacheUtils.install and seeds platform, app id and app key; self throws until then. Callers
 * fill the map with put. compress reads the map back for a KitType and merges in the general
 * device properties, and flush copies the map into CacheUtils as strings. User accounts,
 * quick-play flags, the app config, the fcm token and item responses are read and written through
 * CacheUtils only.
 */
package com.dalvevo.android.internal;

import android.content.Context;
import android.text.TextUtils;

import com.dalvevo.android.internal.kit.KitType;
import com.dalvevo.android.internal.model.ESDKConfig;
import com.dalvevo.android.internal.model.ESDKImage;
import com.dalvevo.android.internal.model.ESDKUser;
import com.dalvevo.android.utils.CacheUtils;
import com.dalvevo.android.utils.CommonUtil;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ESdkProperties {

    private static final String TAG = ESdkProperties.class.getSimpleName();
    /**
     * Static and shared by the single instance. Insertion order is kept, so flush writes entries
     * in the order they were first put.
     */
    private static LinkedHashMap<String, Object> properties;
    private static ESdkProperties instance;

    /**
     * Each name is a key in the in-memory map, a key in CacheUtils, or a field name in compress
     * payloads. The user and quick-play keys are used only with CacheUtils, while fcm is both a
     * cache key and a payload field.
     */
    private static final String P_FCM_KEY = "fcm";
    private static final String P_KEY_USER_1 = "key_user_1";
    private static final String P_KEY_USER_2 = "key_user_2";
    private static final String P_KEY_QUICK_PLAY = "is_quick_play";
    private static final String P_KEY_IS_UPDATE_QUICK_PLAY = "is_update_quick_play";
    private static final String P_APP_ID = "app_id";
    public static final String P_ANDROID_ID = "android_id";
    private static final String P_APP_KEY = "app_key";
    public static final String P_COUNTRY_CODE = "country_code";
    public static final String P_BUNDLE_ID = "bundle_identifier";
    public static final String P_LAST_UPDATE_TIME = "last_update_time";
    public static final String P_PAYLOAD = "payload";
    public static final String P_APP_VERSION = "app_version";
    public static final String P_MEDIA_SOURCE = "media_source";
    public static final String P_REFERRER_DATE = "referrer_date";
    public static final String P_INSTALL_TIME = "install_time";
    public static final String P_OPERATOR = "operator";
    public static final String P_INSTALL_TYPE = "install_type";
    public static final String P_MODEL = "device_model";
    public static final String P_DISPLAY = "display";
    public static final String P_PRODUCT = "product";
    public static final String P_BRAND = "brand";
    public static final String P_DEVICE = "device";
    public static final String P_APP_CODE = "app_code";
    public static final String P_DEVICE_TYPE = "device_type";
    public static final String P_ADVERTISER_ID = "advertiser_id";
    public static final String P_OS_VERSION = "os_version";
    public static final String P_SDK = "sdk";
    public static final String P_LANGUAGE = "language";
    public static final String P_CPU_ABI = "cpu_abi";
    public static final String P_FINGER_PRINT = "finger_print";
    public static final String P_CPU_ABI2 = "cpu_abi2";
    public static final String P_CARRIER = "carrier";
    public static final String P_REFERRER = "referrer";
    public static final String P_TRIGGER_CLASS_REFERRER = "trigger_class_referer";
    private static final String P_PLATFORM = "platform";
    private static final String P_INSTALL_EVENT = "install_event";
    private static final String P_APP_CONFIG = "app_setting";
    private static final String P_TIME_STAMP = "timestamp";
    private static final String P_TIME_ZONE = "time_zone";

    /**
     * Dialog timing keys. compress reads them with getString, so they must be stored as strings to
     * reach the payload.
     */
    private static final String P_DIALOG_LOGIN_TIME_OK_CLICK = "login_time_ok_click";
    private static final String P_DIALOG_LOGIN_TIME_CANCEL_CLICK = "login_time_cancel_click";
    private static final String P_DIALOG_LOGIN_TIME_FIRST_LAUNCH = "login_time_open";
    private static final String P_DIALOG_LOGIN_TIME_REGISTER_CLICK = "login_time_register_click";
    private static final String P_DIALOG_QUICK_PLAY_TIME_CLICK = "quick_play_time_click";

    public static final String P_DIALOG_PAYMENT_SUCCESS = "payment_success_time";
    private static final String P_DIALOG_PAYMENT_CANCEL = "payment_cancel_time";
    private static final String P_DIALOG_PAYMENT_OPEN = "payment_open_time";
    public static final String P_PAYMENT_RECEIPT = "payment_receipt";
    public static final String P_PAYMENT_PRODUCT_ID = "payment_product_id";
    public static final String P_PAYMENT_CURRENCY = "payment_currency";
    public static final String P_PAYMENT_PRICE = "payment_price";

    private static final String P_CACHE_IN_APP = "cache_in_app";
    private static final String P_IS_FIRST_LAUNCH = "is_first_launch";
    private static final String P_SDK_VERSION = "sdk_version";

    private static final String P_FB_TOKEN_KEY = "fb_business_token";
    private static final String P_FB_ID_KEY = "fb_user_id";
    private static final String P_EVENT_VALUE = "event_value";

    /**
     * Prefixed with this class's simple name, unlike the property keys.
     */
    public static final String T_URL = TAG + "_url";
    public static final String T_IS_CLOSED = TAG + "_isClosed";

    /**
     * The static map outlives instances, so it is cleared before seeding. CacheUtils.install runs
     * here because the user, config and Facebook accessors all read through CacheUtils.self().
     */
    private ESdkProperties(Context context, String appId, String appKey){
        if (properties == null){
            properties = new LinkedHashMap<>();
        }
        properties.clear();
        CacheUtils.install(context);
        put(ESdkProperties.P_PLATFORM, "android");
        put(ESdkProperties.P_APP_ID, appId);
        put(ESdkProperties.P_APP_KEY, appKey);
    }

    /**
     * Only the first call constructs the instance. Later calls return it without re-seeding, so a
     * different appId or appKey passed later is ignored.
     */
    public static ESdkProperties install(Context context, String appId, String appKey){
        if (instance == null) {
            instance = new ESdkProperties(context, appId, appKey);
        }
        return instance;
    }

    /**
     * Throws NullPointerException until install has run; with a private constructor, every
     * instance is reached through here or through install.
     */
    public static ESdkProperties self(){
        if (instance == null){
            throw new NullPointerException();
        }
        return instance;
    }

    /**
     * True while install_event is absent or 0, so after setUpdateInstallEvent(1) it returns false.
     * A non-Integer value makes getInt fall back to 0, so it returns true.
     */
    public boolean isUpdateInstallEvent(){
        return getInt(P_INSTALL_EVENT, 0) == 0;
    }
    public void setUpdateInstallEvent(int install_event){
       put(P_INSTALL_EVENT, install_event);
    }

    /**
     * Stores the value with its runtime type, so each typed getter succeeds only when that type
     * was put; for example, an int becomes an Integer that getInt can read.
     */
    public <T> void put(String property, T value){
        if (properties != null) {
            properties.put(property, value);
        }
    }

    /**
     * An absent key returns null, not an empty string. The empty string comes back only when the
     * cast fails: after put(P_OS_VERSION, 28), getString(P_OS_VERSION) gives "".
     */
    public String getString(String property){
        try {
            return (String) properties.get(property);
        } catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns 0.0 for an absent key or for any value not boxed as Double. put(P_PAYMENT_PRICE,
     * 4.99) reads back as 4.99, but an Integer 5 or the string "4.99" reads as 0.0.
     */
    private Double getDouble(String property){
        try {
            Object o = properties.get(property);
            if (o == null){
                return 0D;
            }
            return (Double) o;
        } catch (Exception e){
            e.printStackTrace();
        }
        return 0D;
    }

    /**
     * The (int) cast on an Object unboxes through Integer, so a Long or String value throws
     * ClassCastException, which is caught and yields failure.
     */
    private int getInt(String property, int failure){
        try {
            Object o = properties.get(property);
            if (o == null){
                return failure;
            }
            return  (int) o;
        } catch (Exception e){
            e.printStackTrace();
        }
        return failure;
    }

    /**
     * Carried in payloads under event_value. toString renders it with Gson, which skips null
     * fields, so EventValue(3) gives {"login_count":3,"success":true,"price":0.0}.
     */
    private static class EventValue {
        private int login_count;
        private boolean success;
        private double price;
        private String currency;
        private String product_id;

        /**
         * Leaves price at 0.0 and currency and product_id null; only PAYMENT payloads use the
         * four-argument form.
         */
        EventValue(int login_count) {
            this.login_count = login_count;
            success = true;
        }

        EventValue(int login_count, double price, String currency, String product_id) {
            this.login_count = login_count;
            this.price = price;
            this.currency = currency;
            this.product_id = product_id;
            success = true;
        }

        @Override
        public String toString() {
            return new Gson().toJson(this);
        }
    }

    /**
     * Builds the payload for one KitType: INSTALL the referrer, UNDEFINED and OPEN only the login
     * count, LOGIN, REGISTER and QUICK_PLAY the dialog timings, PAYMENT the payment; every known
     * type also adds the general properties. Any other type returns an empty map.
     */
    public Map<String, Object> compress(int type){
        // A fresh map on each call, so payloads never share state. In each case the putAll of the
        // general properties comes last, and since no case key matches a general key, nothing is
        // overwritten.
        final Map<String, Object> data = new HashMap<>();
        switch (type){
            case KitType.INSTALL:{
                    // An absent key goes into the payload as a null value, since getString returns
                    // null for it.
                    data.put(ESdkProperties.P_REFERRER, getString(ESdkProperties.P_REFERRER));
                    data.put(ESdkProperties.P_MEDIA_SOURCE, getString(ESdkProperties.P_MEDIA_SOURCE));
                    data.put(ESdkProperties.P_INSTALL_TYPE, getString(ESdkProperties.P_INSTALL_TYPE));
                    data.put(ESdkProperties.P_REFERRER_DATE, getString(ESdkProperties.P_REFERRER_DATE));
                    data.put(ESdkProperties.P_IS_FIRST_LAUNCH, getString(ESdkProperties.P_IS_FIRST_LAUNCH));
                    data.put(ESdkProperties.P_TRIGGER_CLASS_REFERRER, getString(ESdkProperties.P_TRIGGER_CLASS_REFERRER));
                    // The login count comes from the cached user1, and is 0 when none is stored.
                    data.put(P_EVENT_VALUE, new EventValue(getLoginCount()));
                    data.putAll(compressGeneralProperties());
            }
            break;
            // UNDEFINED falls through to OPEN and gets the same payload.
            case KitType.UNDEFINED:
            case KitType.OPEN: {
                data.put(ESdkProperties.P_EVENT_VALUE, new EventValue(getLoginCount()));
                data.putAll(compressGeneralProperties());
                break;
            }
            case KitType.LOGIN:{
                data.put(ESdkProperties.P_DIALOG_LOGIN_TIME_OK_CLICK, getString(ESdkProperties.P_DIALOG_LOGIN_TIME_OK_CLICK));
                data.put(ESdkProperties.P_DIALOG_LOGIN_TIME_CANCEL_CLICK, getString(ESdkProperties.P_DIALOG_LOGIN_TIME_CANCEL_CLICK));
                data.put(ESdkProperties.P_DIALOG_LOGIN_TIME_FIRST_LAUNCH, getString(ESdkProperties.P_DIALOG_LOGIN_TIME_FIRST_LAUNCH));
                data.put(P_EVENT_VALUE, new EventValue(getLoginCount()));
                data.putAll(compressGeneralProperties());
            }
            break;
            // Same as LOGIN, but with the register click time in place of the OK click time.
            case KitType.REGISTER:{
                data.put(ESdkProperties.P_DIALOG_LOGIN_TIME_CANCEL_CLICK, getString(ESdkProperties.P_DIALOG_LOGIN_TIME_CANCEL_CLICK));
                data.put(ESdkProperties.P_DIALOG_LOGIN_TIME_FIRST_LAUNCH, getString(ESdkProperties.P_DIALOG_LOGIN_TIME_FIRST_LAUNCH));
                data.put(ESdkProperties.P_DIALOG_LOGIN_TIME_REGISTER_CLICK, getString(ESdkProperties.P_DIALOG_LOGIN_TIME_REGISTER_CLICK));
                data.put(P_EVENT_VALUE, new EventValue(getLoginCount()));
                data.putAll(compressGeneralProperties());
            }
            break;
            // The quick-play click time replaces the register click time; the cancel and open
            // times are shared with LOGIN.
            case KitType.QUICK_PLAY:{
                data.put(ESdkProperties.P_DIALOG_QUICK_PLAY_TIME_CLICK, getString(ESdkProperties.P_DIALOG_QUICK_PLAY_TIME_CLICK));
                data.put(ESdkProperties.P_DIALOG_LOGIN_TIME_CANCEL_CLICK, getString(ESdkProperties.P_DIALOG_LOGIN_TIME_CANCEL_CLICK));
                data.put(ESdkProperties.P_DIALOG_LOGIN_TIME_FIRST_LAUNCH, getString(ESdkProperties.P_DIALOG_LOGIN_TIME_FIRST_LAUNCH));
                data.put(P_EVENT_VALUE, new EventValue(getLoginCount()));
                data.putAll(compressGeneralProperties());
            }
            break;
            case KitType.PAYMENT: {
                data.put(ESdkProperties.P_PAYMENT_RECEIPT, getString(ESdkProperties.P_PAYMENT_RECEIPT));
                data.put(ESdkProperties.P_DIALOG_PAYMENT_OPEN, getString(ESdkProperties.P_DIALOG_PAYMENT_OPEN));
                data.put(ESdkProperties.P_DIALOG_PAYMENT_SUCCESS, getString(ESdkProperties.P_DIALOG_PAYMENT_SUCCESS));
                data.put(ESdkProperties.P_DIALOG_PAYMENT_CANCEL, getString(ESdkProperties.P_DIALOG_PAYMENT_CANCEL));
                // The only case that fills price, currency and product id. The price must have
                // been put as a Double, or it is sent as 0.0.
                data.put(P_EVENT_VALUE, new EventValue(getLoginCount(), getDouble(P_PAYMENT_PRICE), getString(P_PAYMENT_CURRENCY), getString(P_PAYMENT_PRODUCT_ID)));
                data.putAll(compressGeneralProperties());
            }
            break;

        }
        return data;
    }


    /**
     * Built on every compress. The timestamp is taken at call time, platform and sdk_version are
     * constants, fcm and the Facebook keys come from CacheUtils rather than the map, and the rest
     * come from the map.
     */
    private Map<String, Object> compressGeneralProperties() {
        final Map<String, Object> data = new HashMap<>();
        data.put(P_FCM_KEY, getFcm());
        data.put(ESdkProperties.P_PLATFORM, "android");
        data.put(ESdkProperties.P_SDK, getString(ESdkProperties.P_SDK));
        data.put(ESdkProperties.P_ANDROID_ID, getString(ESdkProperties.P_ANDROID_ID));
        data.put(P_SDK_VERSION, ESdkDefine.BUILD);
        data.put(ESdkProperties.P_MODEL, getString(ESdkProperties.P_MODEL));
        data.put(ESdkProperties.P_BRAND, getString(ESdkProperties.P_BRAND));
        data.put(ESdkProperties.P_DEVICE, getString(ESdkProperties.P_DEVICE));
        data.put(ESdkProperties.P_APP_ID, getString(ESdkProperties.P_APP_ID));
        data.put(ESdkProperties.P_BUNDLE_ID, getString(ESdkProperties.P_BUNDLE_ID));
        data.put(ESdkProperties.P_CARRIER, getString(ESdkProperties.P_CARRIER));
        data.put(P_TIME_STAMP, System.currentTimeMillis());
        data.put(P_TIME_ZONE, CommonUtil.getTimeZone());
        // Falls back to 14 when os_version is absent or not stored as an Integer.
        data.put(ESdkProperties.P_OS_VERSION, getInt(ESdkProperties.P_OS_VERSION, 14));
        data.put(ESdkProperties.P_COUNTRY_CODE, getString(ESdkProperties.P_COUNTRY_CODE));
        data.put(ESdkProperties.P_APP_KEY, getString(ESdkProperties.P_APP_KEY));
        data.put(ESdkProperties.P_CPU_ABI, getString(ESdkProperties.P_CPU_ABI));
        data.put(ESdkProperties.P_PRODUCT, getString(ESdkProperties.P_PRODUCT));
        data.put(ESdkProperties.P_DISPLAY, getString(ESdkProperties.P_DISPLAY));
        data.put(ESdkProperties.P_OPERATOR, getString(ESdkProperties.P_OPERATOR));
        data.put(ESdkProperties.P_APP_CODE, getString(ESdkProperties.P_APP_CODE));
        data.put(ESdkProperties.P_LANGUAGE, getString(ESdkProperties.P_LANGUAGE));
        data.put(ESdkProperties.P_CPU_ABI2, getString(ESdkProperties.P_CPU_ABI2));
        data.put(ESdkProperties.P_APP_VERSION, getString(ESdkProperties.P_APP_VERSION));
        data.put(ESdkProperties.P_DEVICE_TYPE, getString(ESdkProperties.P_DEVICE_TYPE));
        data.put(ESdkProperties.P_FINGER_PRINT, getString(ESdkProperties.P_FINGER_PRINT));
        data.put(ESdkProperties.P_INSTALL_TIME, getString(ESdkProperties.P_INSTALL_TIME));
        data.put(ESdkProperties.P_ADVERTISER_ID, getString(ESdkProperties.P_ADVERTISER_ID));
        data.put(ESdkProperties.P_LAST_UPDATE_TIME, getString(ESdkProperties.P_LAST_UPDATE_TIME));
        data.put(P_FB_TOKEN_KEY, CacheUtils.self().getString(CacheUtils.KEY_FB_TOKEN));
        data.put(P_FB_ID_KEY, CacheUtils.self().getString(CacheUtils.KEY_FB_ID));
        return data;
    }

    /**
     * Stores the raw string. getAppConfig parses it into ESDKConfig on each read and returns null
     * when parsing throws.
     */
    public void setAppConfig(String config) {
        CacheUtils.self().putToCache(P_APP_CONFIG, config);
    }

    public ESDKConfig getAppConfig() {
        try {
            return CacheUtils.self().getFromCache(P_APP_CONFIG, ESDKConfig.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Each config getter re-reads the cache. Without a config, the string getters return an empty
     * string, isForceUpdated returns false and getPromoteImages returns null.
     */
    public String getStoreUrl() {
        ESDKConfig config = getAppConfig();
        return config != null ? config.getStoreUrl() : "";
    }

    public String getSupportUrl() {
        ESDKConfig config = getAppConfig();
        return config != null ? config.getSupportUrl() : "";
    }

    public boolean isForceUpdated() {
        ESDKConfig config = getAppConfig();
        return config != null && config.isForceUpdated();
    }

    public String getForceUpdatedUrl() {
        ESDKConfig config = getAppConfig();
        return config != null ? config.getForceUpdateUrl() : "";
    }

    public String getCurrentVersion() {
        ESDKConfig config = getAppConfig();
        return config != null ? config.getVersion() : "";
    }

    public List<ESDKImage> getPromoteImages() {
        ESDKConfig config = getAppConfig();
        return config != null ? config.getPromoteImages() : null;
    }

    /**
     * True only when user2 is cached and the quick-play flag equals 1. logout resets the flag to
     * 0, so this turns false after it; any exception also gives false.
     */
    public boolean isQuickPlay() {
        try {
            boolean result = false;
            if (getUser2() != null) {
                result = CacheUtils.self().getInt(P_KEY_QUICK_PLAY) == 1;
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public String getAppId(){
        return getString(P_APP_ID);
    }
    public String getAppKey(){
        return getString(P_APP_KEY);
    }
    /**
     * Returns an empty string rather than null when no user1 is stored.
     */
    public String getUserId(){
        ESDKUser eskUser = getUser1();
        return eskUser != null ? eskUser.getPlayerId() : "";
    }

    /**
     * Returns null when no user1 is stored; isLoggedIn relies on TextUtils.isEmpty treating null
     * and empty alike.
     */
    public String authorization(){
        ESDKUser eskUser = getUser1();
        return eskUser != null ? eskUser.getAuthorization() : null;
    }

    /**
     * Read from CacheUtils rather than the property map, so the clear done at install does not
     * affect it.
     */
    public String getFcm(){
        return CacheUtils.self().getString(P_FCM_KEY);
    }

    public void setFcm(String fcm){
        CacheUtils.self().putToCache(P_FCM_KEY, fcm);
    }

    /**
     * Changes the given user's update time, then stores its toString form, which getUser1 must be
     * able to parse back into ESDKUser.
     */
    public void setUser1(ESDKUser user1){
        user1.setTimeUpdate(System.currentTimeMillis());
        CacheUtils.self().putToCache(P_KEY_USER_1, user1.toString());
    }
    /**
     * Each cached user is updated separately, and either may be absent. Rewriting through setUser1
     * or setUser2 also refreshes that user's update time.
     */
    public void setKey(String key){
        ESDKUser eskUser = getUser1();
        if (eskUser != null) {
            eskUser.setKey(key);
            this.setUser1(eskUser);
        }
        eskUser = getUser2();
        if (eskUser != null){
            eskUser.setKey(key);
            this.setUser2(eskUser);
        }
    }
    public void setUser2(ESDKUser user2){
        user2.setTimeUpdate(System.currentTimeMillis());
        CacheUtils.self().putToCache(P_KEY_USER_2, user2.toString());
    }

    public void setQuickPlay(int quickPlay){
        CacheUtils.self().putToCache(P_KEY_QUICK_PLAY, quickPlay);
    }

    public void setIsUpdatedQuickPlay(int value){
        CacheUtils.self().putToCache(P_KEY_IS_UPDATE_QUICK_PLAY, value);
    }

    /**
     * Same rule as isQuickPlay, applied to the update flag, but with no catch, so a CacheUtils
     * failure reaches the caller.
     */
    public boolean isUpdatedQuickPlay(){
        boolean result = false;
        if (getUser2() != null) {
            result = CacheUtils.self().getInt(P_KEY_IS_UPDATE_QUICK_PLAY) == 1;
        }
        return result;
    }

    /**
     * Exceptions from the cache read are printed and turned into null, so callers only need a null
     * check.
     */
    public ESDKUser getUser1(){
        try {
            return CacheUtils.self().getFromCache(P_KEY_USER_1, ESDKUser.class);
        } catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    public ESDKUser getUser2(){
        try {
            return CacheUtils.self().getFromCache(P_KEY_USER_2, ESDKUser.class);
        } catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Zero when no user1 is cached or reading it fails; this count feeds every EventValue.
     */
    private int getLoginCount(){
        int loginCount = 0;
        try {
            ESDKUser eskUser = getUser1();
            loginCount = eskUser != null ? eskUser.getLoginCount() : 0;
        } catch (Exception e){
            e.printStackTrace();
        }
        return loginCount;
    }

    /**
     * Resets the quick-play flag and drops user1 and the Facebook id and token; user2, fcm and the
     * app config stay cached.
     */
    public void logout(){
        CacheUtils.self().putToCache(P_KEY_QUICK_PLAY, 0);
        CacheUtils.self().removes(P_KEY_USER_1);
        CacheUtils.self().removes(CacheUtils.KEY_FB_ID);
        CacheUtils.self().removes(CacheUtils.KEY_FB_TOKEN);
    }

    public boolean isLoggedIn(){
        return !TextUtils.isEmpty(authorization());
    }
    /**
     * Copies each map entry into CacheUtils through String.valueOf, so numbers become text and a
     * null value becomes "null"; for example, install_event 1 is cached as "1". The map itself is
     * kept.
     */
    public void flush() {
        for (Map.Entry<String, Object> entry : properties.entrySet()) {
            final String key = entry.getKey();
            final Object value = entry.getValue();
            CacheUtils.self().putToCache(key, String.valueOf(value));
        }
    }
    /**
     * Stores the raw response text. getItems returns it, or an empty string only if the cache read
     * throws.
     */
    public void cacheItems(String itemsResponse){
        try {
            CacheUtils.self().putToCache(P_CACHE_IN_APP, itemsResponse);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public String getItems(){
        try {
            return CacheUtils.self().getString(P_CACHE_IN_APP);
        } catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Sets the code on the cached user1, rewrites it with a new update time and returns it. With
     * no user1, nothing is created and null is returned, as on any exception.
     */
    public ESDKUser setAuthorization(String code){
        try {
            ESDKUser eskUser = getUser1();
            if (eskUser != null) {
                eskUser.setAuthorization(code);
                setUser1(eskUser);
                return eskUser;
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }
}
