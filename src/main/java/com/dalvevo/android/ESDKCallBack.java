package com.dalvevo.android;

/**
 * The game's callback for the SDK screens: success carries the screen's result (the exported user
 * for login, a message for the user screens), failure carries the error text.
 */
public interface ESDKCallBack {
    /**
     * ESdk keeps one callback, so the screen answers whichever callback the last login or openUser
     * call set.
     */
    void onSuccess(String result);

    void onFailure(String error);
}
