/*
 * Stand-in for the Play store's billing service (API 3, item type "inapp"), which can't be had
 * here. It answers unpaid: billing is supported, nothing is owned, and every buy intent opens
 * BuyActivity, whose answer is "user cancelled". Only a test's own call to own() gives it an owned
 * purchase; nothing here signs purchases, so none passes a signature check.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;

public class BillingServiceStandIn extends Service {

    private static final int RESULT_OK = 0;
    private static final int RESULT_USER_CANCELED = 1;
    private static final int RESULT_BILLING_UNAVAILABLE = 3;
    private static final int RESULT_ITEM_NOT_OWNED = 8;

    private static final ArrayList<String> ownedData = new ArrayList<>();
    private static final ArrayList<String> ownedSignatures = new ArrayList<>();

    /** For tests only: the service reports this purchase as owned until it is consumed. */
    public static synchronized void own(String purchaseJson, String signature) {
        ownedData.add(purchaseJson);
        ownedSignatures.add(signature);
    }

    private final IInAppBillingService.Stub binder = new IInAppBillingService.Stub() {
        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            return apiVersion >= 3 && "inapp".equals(type) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            // Unlike Play's service, this ignores the type and developerPayload and puts only the
            // sku in the buy intent.
            Intent buy = new Intent(BillingServiceStandIn.this, BuyActivity.class).putExtra("sku", sku);
            Bundle bundle = new Bundle();
            bundle.putInt("RESPONSE_CODE", RESULT_OK);
            bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(BillingServiceStandIn.this, 0, buy, PendingIntent.FLAG_IMMUTABLE));
            return bundle;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            Bundle bundle = new Bundle();
            // Play's answer also lists owned SKUs under INAPP_PURCHASE_ITEM_LIST; this one omits
            // it and ignores continuationToken.
            bundle.putInt("RESPONSE_CODE", RESULT_OK);
            synchronized (BillingServiceStandIn.class) {
                bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(ownedData));
                bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>(ownedSignatures));
            }
            return bundle;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            synchronized (BillingServiceStandIn.class) {
                for (int i = 0; i < ownedData.size(); i++) {
                    if (ownedData.get(i).contains("\"" + purchaseToken + "\"")) {
                        ownedData.remove(i);
                        ownedSignatures.remove(i);
                        return RESULT_OK;
                    }
                }
            }
            return RESULT_ITEM_NOT_OWNED;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** The buy screen: it answers at once that the user cancelled. */
    public static class BuyActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setResult(Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", RESULT_USER_CANCELED));
            finish();
        }
    }
}
