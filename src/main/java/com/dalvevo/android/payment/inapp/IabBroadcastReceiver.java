package com.dalvevo.android.payment.inapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Tells its listener when the Play store broadcasts that purchases were updated outside the app.
 */
public class IabBroadcastReceiver extends BroadcastReceiver {

    public interface IabBroadcastListener {
        void receivedBroadcast();
    }

    private final IabBroadcastListener mListener;

    public IabBroadcastReceiver(IabBroadcastListener listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any broadcast this receiver gets is passed on without reading the intent, so the filter
        // it is registered with decides what counts.
        if (mListener != null) {
            mListener.receivedBroadcast();
        }
    }
}
