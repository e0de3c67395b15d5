/*
 * Helpers for in-app purchases. One builds an inventory listener that hands every owned purchase
 * to consumeAsync, which asks IabHelper to consume it. verifyPayment sends a purchase's original
 * JSON, SKU and developer payload to NetworkManager.verifyReceipt and relays the outcome to an
 * optional callback.
 */
package com.dalvevo.android.payment.inapp;

import com.dalvevo.android.internal.CallBack;
import com.dalvevo.android.internal.network.NetworkManager;
import com.dalvevo.android.internal.network.RequestCallBack;
import com.dalvevo.android.utils.LoggerUtil;

import java.util.List;

public final class PaymentUtil {
    private static final String TAG = "PaymentUtil";

    /**
     * The returned listener keeps a reference to iabHelper and uses it to consume each purchase
     * the query reports.
     */
    public static IabHelper.QueryInventoryFinishedListener addQueryInventoryFinishedListener(final IabHelper iabHelper) {
        return new IabHelper.QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                try {
                    // A failed query is only logged. The code still reads the inventory, and any
                    // exception raised there or while starting a consume is printed instead of
                    // thrown.
                    if (result.isFailure()) {
                        LoggerUtil.e(TAG, "Failed to query inventory: " + result);
                    }

                    List<Purchase> purchases = inventory.getAllPurchases();
                    for (Purchase it : purchases) {
                        consumeAsync(iabHelper, it);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };
    }

    public static void consumeAsync(IabHelper iabHelper, Purchase purchase) {
        try {
            // The completion listener is empty, so the result of each consume is not passed on. An
            // exception while starting the consume is logged by its message only.
            iabHelper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener() {
                @Override
                public void onConsumeFinished(Purchase consumedPurchase, IabResult result) {

                }
            });
        } catch (Exception e) {
            LoggerUtil.e(TAG, e.getMessage());
        }
    }

    public static void verifyPayment(final Purchase purchase, final CallBack.RequestWith<String, String> callBack) {
        NetworkManager.self().verifyReceipt(purchase.getOriginalJson(), purchase.getSku(), purchase.getDeveloperPayload(), new RequestCallBack<Object>() {
            @Override
            public void onSuccessful(Object result) {
                // On success the callback gets the purchase's original JSON, not the server's
                // result object. With a null callback, success does nothing and failure is only
                // logged.
                if (callBack != null) {
                    callBack.successful(purchase.getOriginalJson());
                }
            }

            @Override
            public void onFailure(String message) {
                LoggerUtil.e(TAG, message);
                if (callBack != null) {
                    callBack.failure(message);
                }
            }
        });
    }
}
