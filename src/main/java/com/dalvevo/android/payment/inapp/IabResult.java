package com.dalvevo.android.payment.inapp;

/**
 * The outcome of an in-app billing operation: a response code (the billing service's, or one of
 * IabHelper's own negative codes) and a message that names it.
 */
public class IabResult {
    private final int mResponse;
    private final String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        // Built once with the code's name, e.g. "User canceled. (response: -1005:User cancelled)".
        mMessage = message + " (response: " + IabHelper.describe(response) + ")";
    }

    public int getResponse() {
        return mResponse;
    }

    public String getMessage() {
        return mMessage;
    }

    public boolean isSuccess() {
        // Only code 0 is success; every other code, the helper's negative ones included, is a
        // failure.
        return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + getMessage();
    }
}
