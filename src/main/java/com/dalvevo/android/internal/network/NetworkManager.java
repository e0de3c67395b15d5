/*
 * Exposes one method per server operation and routes each through a single Retrofit service, built
 * on the first self() call against the versioned API address. Most methods fill in the app id, the
 * fcm value and the stored authorization from ESdkProperties, then pass the call to
 * NetworkProvider.enqueue, which reports through RequestCallBack. getPayments and quickPlayUpdate
 * handle the reply themselves because they also update ESdkProperties, and isVideoRewardAvailable
 * runs synchronously. The timeout setters only change shared values in NetworkEndPoint, so they
 * must run before the first self() call to affect the client.
 */
package com.dalvevo.android.internal.network;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.dalvevo.android.internal.CallBack;
import com.dalvevo.android.internal.ESdkProperties;
import com.dalvevo.android.internal.model.ESDKAdInfo;
import com.dalvevo.android.internal.model.ESDKConfig;
import com.dalvevo.android.internal.model.ESDKPayment;
import com.dalvevo.android.internal.model.ESDKUser;
import com.dalvevo.android.utils.CommonUtil;
import com.dalvevo.android.utils.LoggerUtil;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public final class NetworkManager {

    /**
     * Created lazily by self() and reused for every later call.
     */
    private static NetworkManager mInstance;

    private NetworkInterface service = null;

    /**
     * Reads the base URL, converter and HTTP client settings once, so later changes to the base
     * URL property or the timeouts do not reach this service.
     */
    private NetworkManager() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(NetworkEndPoint.getAPI_URL())
                .addConverterFactory(NetworkProvider.requireGSON())
                .client(NetworkProvider.requireHttpClient())
                .build();

        if (service == null) {
            this.service = retrofit.create(NetworkInterface.class);
        }
    }

    public static NetworkManager self() {
        if (mInstance == null)
            mInstance = new NetworkManager();
        return mInstance;
    }

    /**
     * Takes effect only for a client built afterwards, because the singleton builds its client
     * once, in its constructor.
     */
    public static void readTimeout(long timeout) {
        NetworkEndPoint.DEFAULT_READ_TIMEOUT = timeout;
    }

    public static void connectTimeout(long timeout) {
        NetworkEndPoint.DEFAULT_CONNECT_TIMEOUT = timeout;
    }

    public static void writeTimeout(long timeout) {
        NetworkEndPoint.DEFAULT_WRITE_TIMEOUT = timeout;
    }

    /**
     * Sends a tracking event as query parameters on a GET to the tracking URL. The caller's map is
     * serialised into one JSON string under data, so {level=3} travels as data={"level":3}, and a
     * null map becomes the text null.
     */
    public void send(String appId, String appKey, String playerId, int actionType, Map<String, Object> data, RequestCallBack<Object> callBack) {
        LoggerUtil.i(String.format("ESdkProperties %s: %s", actionType, data));
        Map<String, Object> inputData = new HashMap<>();
        inputData.put("app_id", appId);
        inputData.put("app_key", appKey);
        inputData.put("event_type", actionType);
        inputData.put("user_id", playerId);
        inputData.put("data", new Gson().toJson(data));

        NetworkProvider.enqueue(service.send(NetworkEndPoint.getTRACKING_URL(), inputData), callBack);
    }

    public void getAppConfig(String appId, RequestCallBack<ESDKConfig> callBack) {
        NetworkProvider.enqueue(service.getAppConfig(appId), callBack);
    }

    public void login(String appId, String username, String password, RequestCallBack<ESDKUser> callBack) {
        NetworkProvider.enqueue(service.login(ESdkProperties.self().getFcm(), appId, username, password), callBack);
    }

    public void facebook(String token, RequestCallBack<ESDKUser> callBack) {
        NetworkProvider.enqueue(service.facebookAuth(token, ESdkProperties.self().getFcm(), ESdkProperties.self().getAppId()), callBack);
    }

    public void google(String token, RequestCallBack<ESDKUser> callBack) {
        NetworkProvider.enqueue(service.googleAuth(token, ESdkProperties.self().getFcm(), ESdkProperties.self().getAppId()), callBack);
    }

    /**
     * The arguments are reordered to match the interface, which puts fcm first and password last.
     */
    public void register(String appId, String username, String password, String email, String name, RequestCallBack<ESDKUser> callBack) {
        NetworkProvider.enqueue(service.register(ESdkProperties.self().getFcm(), appId, username, email, name, password), callBack);
    }

    /**
     * May call back twice: first with the list cached by an earlier fetch, if there is one, then
     * with the fresh list from the server. If the cached string fails to parse, the exception is
     * only printed and the request still goes out.
     */
    public void getPayments(String payload, final CallBack.RequestWith<List<ESDKPayment>, String> callback) {
        String items = ESdkProperties.self().getItems();
        if (!TextUtils.isEmpty(items)) {
            try {
                callback.successful(new Gson().fromJson(items, ESDKPayment.getType()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        service.getInApps(payload, ESdkProperties.self().authorization()).enqueue(new Callback<NetworkResponse<List<ESDKPayment>>>() {
            @Override
            public void onResponse(@NonNull Call<NetworkResponse<List<ESDKPayment>>> call, @NonNull Response<NetworkResponse<List<ESDKPayment>>> response) {
                if (response.isSuccessful()) {
                    NetworkResponse<List<ESDKPayment>> responseBody = response.body();
                    if (responseBody != null) {
                        if (responseBody.isSuccessful()) {
                            try {
                                // The fresh list is cached before the callback, so the next call
                                // can answer from it at once; if caching or the callback throws,
                                // the exception is only printed.
                                ESdkProperties.self().cacheItems(new Gson().toJson(responseBody.getData(), ESDKPayment.getType()));
                                callback.successful(responseBody.getData());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            callback.failure(responseBody.message());
                        }
                    } else {
                        // A successful HTTP status with no body reports a null message.
                        callback.failure(null);
                    }
                } else {
                    // For an HTTP error, the reason text from the status line is passed on.
                    callback.failure(response.message());
                }
            }

            @Override
            public void onFailure(@NonNull Call<NetworkResponse<List<ESDKPayment>>> call, @NonNull Throwable t) {
                LoggerUtil.e(call.toString());
                LoggerUtil.e(call.request().toString());
                callback.failure(t.getMessage());
            }
        });
    }

    public void getUserInfo(RequestCallBack<ESDKUser> callBack) {
        NetworkProvider.enqueue(service.getUserInfo(ESdkProperties.self().getAppId(), ESdkProperties.self().authorization()), callBack);
    }

    public void quickPlay(RequestCallBack<ESDKUser> callBack) {
        NetworkProvider.enqueue(service.quickPlay(ESdkProperties.self().getAppId(), ESdkProperties.self().getFcm()), callBack);
    }

    public void updatePlayerInfo(String email, String phone, RequestCallBack<Object> callBack) {
        NetworkProvider.enqueue(service.update(ESdkProperties.self().authorization(), ESdkProperties.self().getFcm(), email, phone), callBack);
    }

    public void changePassword(String old_password, String password1, String password2, RequestCallBack<Object> callBack) {
        NetworkProvider.enqueue(service.changePassword(ESdkProperties.self().authorization(), ESdkProperties.self().getFcm(), old_password, password1, password2), callBack);
    }

    /**
     * Authorization comes from the stored user; with no stored user it stays null and Retrofit
     * omits the field.
     */
    public void quickPlayUpdate(final String email, final String password, final RequestCallBack<ESDKUser> callback) {
        String auth = null;
        if (ESdkProperties.self().getUser2() != null)
            auth = ESdkProperties.self().getUser2().getAuthorization();

        service.quickplayUpdate(auth, email, password).enqueue(new Callback<NetworkResponse>() {
            @Override
            public void onResponse(@NonNull Call<NetworkResponse> call, @NonNull Response<NetworkResponse> response) {
                try {
                    if (response.isSuccessful()) {
                        NetworkResponse responseBody = response.body();
                        if (responseBody != null) {
                            if (responseBody.isSuccessful()) {
                                // On success the stored state is updated before the callback runs:
                                // the updated flag is set to 1, the new password is stored through
                                // setKey, and the email is copied onto the stored user. That user
                                // is then returned, or null if none is stored.
                                ESdkProperties.self().setIsUpdatedQuickPlay(1);
                                ESdkProperties.self().setKey(password);
                                ESDKUser user = ESdkProperties.self().getUser2();
                                if (user != null) {
                                    user.setEmail(email);
                                    ESdkProperties.self().setUser2(user);
                                }
                                callback.onSuccessful(ESdkProperties.self().getUser2());
                            } else {
                                callback.onFailure(responseBody.message());
                            }
                        } else {
                            callback.onFailure(null);
                        }
                    } else {
                        callback.onFailure(response.message());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(@NonNull Call<NetworkResponse> call, @NonNull Throwable t) {
                // A transport failure resets the flag to 0, while a server-side refusal above
                // leaves it unchanged.
                ESdkProperties.self().setIsUpdatedQuickPlay(0);
                callback.onFailure(t.getMessage());
            }
        });
    }

    public void forgotPassword(String email, RequestCallBack<Object> callBack) {
        NetworkProvider.enqueue(service.forgotPassword(ESdkProperties.self().getAppId(), email), callBack);
    }

    public void verifyReceipt(String receipt, String product_id, String payload, RequestCallBack<Object> callBack) {
        NetworkProvider.enqueue(service.verifyReceipt(ESdkProperties.self().authorization(), receipt, product_id, payload), callBack);
    }

    /**
     * Blocks until the reply arrives or a timeout expires, so it must be called off the main
     * thread; on the main thread Android rejects the call and this returns false. It also returns
     * false when the body is null, as it is for a non-2xx status, or when data is missing, since
     * the resulting NullPointerException is caught.
     */
    public boolean isVideoRewardAvailable(String appId, String playerId) {
        Call<NetworkResponse<ESDKAdInfo>> callBack = service.isVideoRewardAvailable(appId, playerId);
        try {
            NetworkResponse<ESDKAdInfo> res = callBack.execute().body();
            if (res != null)
                return res.getData().isAvailable();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void refreshToken(RequestCallBack<ESDKUser> callBack) {
        String auth = ESdkProperties.self().authorization();
        String appId = ESdkProperties.self().getAppId();
        String appKey = ESdkProperties.self().getAppKey();
        // Unix time in whole seconds, so 1234567 ms gives "1234".
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        // Request signature: md5 over app id, token, unix time and app key
        String data = appId + auth + time + appKey;
        // The order is fixed: app id a1, token t, time 1234 and key k hash the string a1t1234k,
        // and a null token is joined as the text null.
        String sign = CommonUtil.md5(data);

        NetworkProvider.enqueue(service.refreshToken(appId, auth, sign, time), callBack);
    }
}
