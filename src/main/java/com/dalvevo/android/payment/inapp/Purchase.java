/*
 * Parses one purchase JSON from the billing service, keeping the exact string alongside the
 * product id, developer payload and purchase token read from it.
 */
package com.dalvevo.android.payment.inapp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the billing service signs it: the original JSON and the fields read from it.
 */
public class Purchase {
    private final String mSku;
    private final String mDeveloperPayload;
    private final String mToken;
    private final String mOriginalJson;

    public Purchase(String jsonPurchaseInfo) throws JSONException {
        mOriginalJson = jsonPurchaseInfo;
        // Invalid JSON throws JSONException. Missing keys become empty strings through optString,
        // so consumeAsync treats an empty token as a bad response.
        JSONObject json = new JSONObject(jsonPurchaseInfo);
        mSku = json.optString("productId");
        mDeveloperPayload = json.optString("developerPayload");
        mToken = json.optString("purchaseToken");
    }

    public String getSku() {
        return mSku;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    public String getToken() {
        return mToken;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }
}
