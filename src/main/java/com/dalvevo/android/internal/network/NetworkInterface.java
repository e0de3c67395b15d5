/*
 * Declares the server requests as Retrofit methods. Retrofit turns each one into a Call whose JSON
 * reply is read into a NetworkResponse holding the typed data. Relative paths are joined to the
 * versioned API address that NetworkManager gives as the base URL, and form methods send their
 * @Field values as a URL-encoded body.
 */
package com.dalvevo.android.internal.network;

import com.dalvevo.android.internal.model.ESDKAdInfo;
import com.dalvevo.android.internal.model.ESDKConfig;
import com.dalvevo.android.internal.model.ESDKPayment;
import com.dalvevo.android.internal.model.ESDKUser;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface NetworkInterface {

    /**
     * The absolute url passed here replaces the base URL, and each map entry becomes a query
     * parameter; NetworkManager uses it for tracking events.
     */
    @GET
    Call<NetworkResponse<Object>> send(@Url String url, @QueryMap Map<String, Object> options);

    /**
     * The path resolves under the base, giving the versioned API address followed by app/config.
     */
    @GET("app/config")
    Call<NetworkResponse<ESDKConfig>> getAppConfig(@Query("id") String appId);

    @FormUrlEncoded
    @POST("player/auth")
    Call<NetworkResponse<ESDKUser>> login(@Field("fcm") String fcm, @Field("app_id") String appId, @Field("username") String username, @Field("password") String password);

    @FormUrlEncoded
    @POST("player/facebookauth")
    Call<NetworkResponse<ESDKUser>> facebookAuth(@Field("fb_access_token") String token, @Field("fcm") String fcm, @Field("app_id") String appId);

    @FormUrlEncoded
    @POST("player/googleauth")
    Call<NetworkResponse<ESDKUser>> googleAuth(@Field("gg_access_token") String token, @Field("fcm") String fcm, @Field("app_id") String appId);

    @FormUrlEncoded
    @POST("player")
    Call<NetworkResponse<ESDKUser>> register(@Field("fcm") String fcm, @Field("app_id") String appId, @Field("username") String username, @Field("email") String email, @Field("name") String name, @Field("password") String password);

    /**
     * Authorization travels in the query string while the other values go in the form body;
     * Retrofit leaves out any parameter whose value is null.
     */
    @FormUrlEncoded
    @POST("player/changepassword")
    Call<NetworkResponse<Object>> changePassword(@Query("authorization") String authorization, @Field("fcm") String fcm, @Field("old_password") String old_password, @Field("password1") String password1, @Field("password2") String password2);

    @FormUrlEncoded
    @POST("player/edit")
    Call<NetworkResponse<Object>> update(@Query("authorization") String authorization, @Field("fcm") String fcm,  @Field("email") String email, @Field("phone_number") String phone_number);

    @GET("player/forgotpassword")
    Call<NetworkResponse<Object>> forgotPassword(@Query("app_id") String appId, @Query("email") String email);

    /**
     * Both payload and authorization go in the query string, and the reply's data is decoded as a
     * list.
     */
    @GET("payment/inapp")
    Call<NetworkResponse<List<ESDKPayment>>> getInApps(@Query("payload") String payload, @Query("authorization") String authorization);

    /**
     * The sign and timestamp must match what the server recomputes; NetworkManager.refreshToken
     * builds both.
     */
    @GET("player/refresh_token")
    Call<NetworkResponse<ESDKUser>> refreshToken(@Query("app_id") String appId, @Query("authorization") String authorization, @Query("sign") String sign, @Query("timestamp") String timestamp);

    @GET("player/info")
    Call<NetworkResponse<ESDKUser>> getUserInfo(@Query("app_id") String appId, @Query("authorization") String authorization);

    @FormUrlEncoded
    @POST("player/quickplay")
    Call<NetworkResponse<ESDKUser>> quickPlay(@Field("app_id") String appId, @Field("fcm") String fcm);

    /**
     * The raw NetworkResponse type leaves the reply's data unbound to a model class, and here
     * authorization is sent as a form field.
     */
    @FormUrlEncoded
    @POST("player/quickplayupdate")
    Call<NetworkResponse> quickplayUpdate(@Field("authorization") String authorization, @Field("email") String email, @Field("password") String password);

    @FormUrlEncoded
    @POST("payment/androidreceipt")
    Call<NetworkResponse<Object>> verifyReceipt(@Field("authorization") String authorization, @Field("receipt") String receipt, @Field("product_id") String product_id, @Field("payload") String payload);

    /**
     * NetworkManager calls this synchronously and reads only the availability flag from the reply.
     */
    @GET("player-ads/is_available")
    Call<NetworkResponse<ESDKAdInfo>> isVideoRewardAvailable(@Query("app_id") String appId, @Query("player_id") String playerId);

}
