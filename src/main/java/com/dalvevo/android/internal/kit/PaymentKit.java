/*
 * Singleton payment kit with an empty run(). setPaymentSuccess stores the purchase details and
 * sends the payment event.
 */
package com.dalvevo.android.internal.kit;

import android.content.Context;

import com.dalvevo.android.internal.ESdkProperties;

public final class PaymentKit extends CoreKit {

    private static PaymentKit instance;

    private PaymentKit(Context context) {
        super(context, KitType.PAYMENT);
    }

    public static PaymentKit install(Context context) {
        if (instance == null) {
            instance = new PaymentKit(context);
        }
        return instance;
    }

    public static PaymentKit self() {
        return instance;
    }

    @Override
    public void run() {
    }

    public void setPaymentSuccess(long time, String receipt, String productId, String price, String currency) {
        put(ESdkProperties.P_PAYMENT_RECEIPT, receipt);
        put(ESdkProperties.P_PAYMENT_PRODUCT_ID, productId);
        // The price must parse as a double, so "0.99" is stored as 0.99. A null or non-numeric
        // price throws here, before anything is sent, and the receipt and product id already put
        // stay in the store.
        put(ESdkProperties.P_PAYMENT_PRICE, Double.valueOf(price));
        put(ESdkProperties.P_PAYMENT_CURRENCY, currency);
        // The time is stored as decimal text, so 1500 becomes "1500".
        put(ESdkProperties.P_DIALOG_PAYMENT_SUCCESS, Long.toString(time));
        send();
    }
}
