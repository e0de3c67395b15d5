/*
 * Supplies the HTTP plumbing for NetworkManager: an OkHttp client that carries platform and SDK
 * version headers and the configured timeouts, a default Gson converter, and enqueue, which turns
 * a Retrofit reply into one RequestCallBack outcome. A reply counts as a success only when the
 * HTTP status is successful, a body is present and its success flag is 1; other replies go to
 * onFailure with a message.
 */
package com.dalvevo.android.internal.network;

import android.support.annotation.NonNull;

import com.dalvevo.android.ESdk;
import com.dalvevo.android.utils.LoggerUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.converter.gson.GsonConverterFactory;

final class NetworkProvider {

    /**
     * Exceptions thrown inside the callbacks, including by callBack itself, are printed and not
     * passed on. Calling enqueue on a call that has already run throws, which the outer catch
     * prints, and then no callback runs.
     */
    public static <T> void enqueue(Call<NetworkResponse<T>> call, final RequestCallBack<T> callBack) {
        try {
            call.enqueue(new Callback<NetworkResponse<T>>() {
                @Override
                public void onResponse(@NonNull Call<NetworkResponse<T>> call, @NonNull Response<NetworkResponse<T>> response) {
                    try {
                        if (response.isSuccessful()) {
                            NetworkResponse<T> responseBody = response.body();
                            if (responseBody != null) {
                                if (responseBody.isSuccessful()) {
                                    if (callBack != null) {
                                        callBack.onSuccessful(responseBody.getData());
                                    }

                                } else {
                                    if (callBack != null) {
                                        callBack.onFailure(responseBody.message());
                                    }
                                }
                            } else if (callBack != null) {
                                // A successful status with an empty body reports the HTTP reason
                                // text, whereas getPayments reports null in that case.
                                callBack.onFailure(response.message());
                            }

                        } else {
                            if (callBack != null) {
                                callBack.onFailure(response.message());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(@NonNull Call<NetworkResponse<T>> call, @NonNull Throwable t) {
                    try {
                        LoggerUtil.i(call.toString());
                        LoggerUtil.i(call.request().toString());
                        // With a null callBack this line throws, and the catch below only prints
                        // the exception.
                        callBack.onFailure(t.getMessage());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Timeouts are read in seconds when the client is built, so later changes to NetworkEndPoint
     * do not affect a client that already exists.
     */
    static OkHttpClient requireHttpClient() {
        OkHttpClient.Builder builder = requireHttpClientBuilder();
        builder.addInterceptor(headerInterceptor());
        builder.readTimeout(NetworkEndPoint.DEFAULT_READ_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(NetworkEndPoint.DEFAULT_WRITE_TIMEOUT, TimeUnit.SECONDS)
                .connectTimeout(NetworkEndPoint.DEFAULT_CONNECT_TIMEOUT, TimeUnit.SECONDS);
        return builder.build();
    }

    private static Interceptor headerInterceptor() {
        return new Interceptor() {
            @Override
            public okhttp3.Response intercept(@NonNull Chain chain) throws IOException {
                // addHeader appends rather than replaces, so a request that already carries these
                // names ends up with both values; the SDK version is read on each request.
                Request.Builder builder = chain.request().newBuilder()
                        .addHeader("X-Platform", "android")
                        .addHeader("X-Version", ESdk.getSdkVersion());
                return chain.proceed(builder.build());
            }
        };
    }

    static GsonConverterFactory requireGSON() {
        Gson gson = new GsonBuilder()
                .create();
        return GsonConverterFactory.create(gson);
    }

    private static OkHttpClient.Builder requireHttpClientBuilder() {
        return new OkHttpClient.Builder();
    }

}
