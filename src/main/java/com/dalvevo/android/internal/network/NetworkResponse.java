/*
 * Wraps a server reply as data, an integer success flag where only 1 means success, and msg;
 * message() renders e.g. "[0] bad".
 */
package com.dalvevo.android.internal.network;

import java.io.Serializable;

public class NetworkResponse<T> implements Serializable {
    private T data;
    private int success;
    private String msg;

    public T getData() {
        return data;
    }

    boolean isSuccessful() {
        return success == 1;
    }

    public String message() {
        return String.format("[%s] %s", success, msg);
    }

}
