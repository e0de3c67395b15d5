/*
 * Gson-mapped response holding one flag read from "is_available". It has no setter, so the value
 * comes only from deserialization and is false when the key is absent.
 */
package com.dalvevo.android.internal.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ESDKAdInfo implements Serializable {

    @SerializedName("is_available")
    private boolean isAvailable;

    public boolean isAvailable() {
        return isAvailable;
    }
}
