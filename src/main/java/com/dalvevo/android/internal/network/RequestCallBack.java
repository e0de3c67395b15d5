/*
 * Receives one request's outcome: decoded data, or a failure message.
 */
package com.dalvevo.android.internal.network;

public interface RequestCallBack<T> {

    void onSuccessful(T success);

    void onFailure(String message);

}
