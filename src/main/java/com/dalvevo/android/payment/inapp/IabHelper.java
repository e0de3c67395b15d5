/*
 * Wraps the Play in-app billing service in a setup-then-use lifecycle: startSetup binds and checks
 * support, after which a purchase flow, an inventory query or a consume may run. Only one of these
 * runs at a time, guarded by the flag that flagStartAsync sets and flagEndAsync clears. The buy
 * flow ends in handleActivityResult, which the activity must forward its results to; queries and
 * consumes run on a new thread and post to their listeners on the main looper. Every purchase
 * passes verifyPurchase against the constructor's public key. disposeWhenFinished unbinds,
 * deferring while an operation runs, and any later call then throws IllegalStateException.
 */
package com.dalvevo.android.payment.inapp;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;
import com.dalvevo.android.utils.LoggerUtil;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the Play billing service (API 3, item type "inapp"). Every purchase's signature is
 * checked against the app's public key; a purchase that fails the check is never handed on as
 * bought. Setup, inventory queries and consumes call back on the main thread.
 */
public class IabHelper {

    private static final String TAG = "IabHelper";

    /**
     * Codes the billing service itself returns; 0 is the only success value, and
     * IabResult.isSuccess tests for it.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    /**
     * The helper's own codes are negative, so they never collide with the service's codes listed
     * above. describe turns each into a label, and IabResult appends that label to its message.
     */
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    public static final int IABHELPER_UNKNOWN_ERROR = -1008;

    /**
     * Keys under which the service returns its answers; each purchase data entry pairs with the
     * signature under the matching key or list index.
     */
    static final String RESPONSE_CODE = "RESPONSE_CODE";
    static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
    static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";

    /**
     * Every call that takes an item type passes in-app, so subscriptions are never queried or
     * bought here.
     */
    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";
    /**
     * The bind intent is limited to the Play store package, so setup binds only to a service that
     * this package provides.
     */
    private static final String SERVICE_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    private static final String SERVICE_PACKAGE = "com.android.vending";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    private final Context mContext;
    private final String mSignatureBase64;
    /**
     * Bound to the main looper, so inventory and consume results reach their listeners on the UI
     * thread rather than on the worker thread that made the call.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mDebugLog = false;
    /**
     * Set only when the connected service reports in-app support; checkSetupDone reads it before
     * each operation.
     */
    private boolean mSetupDone = false;
    private boolean mDisposed = false;
    /**
     * mAsyncInProgress and mAsyncOperation allow one operation at a time and name the running one
     * in the error for a second. mDisposeAfterAsync holds a dispose requested mid-operation. All
     * three are read and changed under the helper's lock.
     */
    private boolean mDisposeAfterAsync = false;
    private boolean mAsyncInProgress = false;
    private String mAsyncOperation = "";
    private IInAppBillingService mService;
    private ServiceConnection mServiceConn;
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public IabHelper(Context context, String base64PublicKey) {
        // Holds the application context, which binds, unbinds and supplies the package name for
        // every service call.
        mContext = context.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    /**
     * Binds to the billing service and checks that it supports in-app items; without a service
     * that answers the bind action, setup fails with billing unavailable.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        checkNotDisposed();
        if (mSetupDone) throw new IllegalStateException("IAB helper is already set up.");
        // The listener runs later, from this connection callback, once the service binds; a helper
        // disposed in the meantime ignores the connection and never calls back.
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                if (mDisposed) return;
                mService = IInAppBillingService.Stub.asInterface(service);
                IabResult result;
                try {
                    // Any non-zero code, e.g. 3 for billing unavailable, leaves setup undone and
                    // reaches the listener as the result.
                    int response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
                    if (response == BILLING_RESPONSE_RESULT_OK) {
                        mSetupDone = true;
                        result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful.");
                    } else {
                        result = new IabResult(response, "Error checking for billing v3 support.");
                    }
                } catch (RemoteException | RuntimeException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing.");
                }
                if (listener != null) listener.onIabSetupFinished(result);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }
        };
        Intent serviceIntent = new Intent(SERVICE_ACTION);
        serviceIntent.setPackage(SERVICE_PACKAGE);
        // Binding is tried only when the package manager resolves a service for the action.
        // Otherwise the listener hears billing unavailable at once, and nothing is bound.
        List<ResolveInfo> services = mContext.getPackageManager().queryIntentServices(serviceIntent, 0);
        if (services != null && !services.isEmpty()) {
            mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
        } else if (listener != null) {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
        }
    }

    /**
     * Disposes now, or once the running asynchronous operation has finished.
     */
    public void disposeWhenFinished() {
        // Checking the flag under the lock keeps it in step with flagEndAsync, which reads
        // mDisposeAfterAsync under the same lock and disposes when the running operation ends.
        synchronized (this) {
            if (mAsyncInProgress) {
                mDisposeAfterAsync = true;
                return;
            }
        }
        dispose();
    }

    private void dispose() {
        mSetupDone = false;
        // Unbinds only if the service had connected. Setting mDisposed makes checkNotDisposed
        // throw from then on, and it stops posted results and a late connection from calling their
        // listeners.
        if (mServiceConn != null && mService != null) {
            mContext.unbindService(mServiceConn);
        }
        mDisposed = true;
        mService = null;
        mServiceConn = null;
        mPurchaseListener = null;
    }

    /**
     * Starts the service's buy screen for result; its answer reaches handleActivityResult.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
        // Disposed and setup checks run before the async flag is set. Once it is set, each failure
        // path below clears it with flagEndAsync so the next operation can start.
        checkNotDisposed();
        checkSetupDone("launchPurchaseFlow");
        flagStartAsync("launchPurchaseFlow");
        try {
            // extraData goes to the service as the developer payload, which Purchase later reads
            // back from the signed purchase JSON.
            Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
            int response = getResponseCode(buyIntentBundle.get(RESPONSE_CODE));
            // A non-zero code ends the flow here: the flag is cleared and the listener gets the
            // service's code with a null purchase.
            if (response != BILLING_RESPONSE_RESULT_OK) {
                flagEndAsync();
                if (listener != null) listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
            // On success the async flag stays set; only handleActivityResult clears it when the
            // buy screen returns.
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            flagEndAsync();
            if (listener != null) listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
        } catch (RemoteException e) {
            flagEndAsync();
            if (listener != null) listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow"), null);
        }
    }

    /**
     * Returns false for a request code that is not the purchase flow's; otherwise reads the
     * service's answer, checks the purchase's signature and tells the purchase listener.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A request code other than the stored one returns false before any check, so the activity
        // can pass every result here and handle the rest itself.
        if (requestCode != mRequestCode) return false;
        checkNotDisposed();
        checkSetupDone("handleActivityResult");
        flagEndAsync();
        // The listener is taken and cleared before it runs, so one purchase flow calls it at most
        // once.
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;
        IabResult result;
        Purchase purchase = null;
        if (data == null) {
            result = new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result");
        } else {
            // Missing extras or a missing code count as OK through getResponseCode, so the
            // purchase data and signature checks below decide the outcome.
            int response = getResponseCode(data.getExtras() == null ? null : data.getExtras().get(RESPONSE_CODE));
            String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
            String dataSignature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
            // By case: result OK with code 0 goes on to verify the data; result OK with another
            // code, e.g. 3, reports that code; a cancelled screen reports -1005; any other result
            // code reports -1006.
            if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
                if (purchaseData == null || dataSignature == null) {
                    result = new IabResult(IABHELPER_UNKNOWN_ERROR, "IAB returned null purchaseData or dataSignature");
                } else {
                    try {
                        // The purchase is parsed before verification, so a signature failure still
                        // hands it to the listener, paired with a -1003 result. Callers must check
                        // the result before granting the item.
                        purchase = new Purchase(purchaseData);
                        if (verifyPurchase(mSignatureBase64, purchaseData, dataSignature)) {
                            result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
                        } else {
                            result = new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed for sku " + purchase.getSku());
                        }
                    } catch (JSONException e) {
                        // Unparseable data drops the purchase, and the listener gets null with a
                        // bad response result.
                        purchase = null;
                        result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
                    }
                }
            } else if (resultCode == Activity.RESULT_OK) {
                result = new IabResult(response, "Problem purchasing item.");
            } else if (resultCode == Activity.RESULT_CANCELED) {
                result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
            } else {
                result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response.");
            }
        }
        if (listener != null) listener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    /**
     * Reads the owned items in the background; purchases whose signature fails are left out.
     */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        checkNotDisposed();
        checkSetupDone("queryInventory");
        flagStartAsync("refresh inventory");
        // The inventory is filled on a new thread. The flag is cleared there before the result is
        // posted, so the listener can start the next operation at once.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Inventory inventory = new Inventory();
                IabResult result;
                try {
                    int response = queryPurchases(inventory);
                    result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Inventory refresh successful." : "Error refreshing inventory (querying owned items).");
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
                } catch (JSONException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
                }
                flagEndAsync();
                final IabResult finalResult = result;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The disposed check runs on the main thread at delivery, so disposing
                        // after the query ends but before delivery silences the listener.
                        if (!mDisposed && listener != null) listener.onQueryInventoryFinished(finalResult, inventory);
                    }
                });
            }
        }).start();
    }

    /**
     * Consumes in the background so the item can be bought again.
     */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        checkNotDisposed();
        checkSetupDone("consume");
        flagStartAsync("consume");
        new Thread(new Runnable() {
            @Override
            public void run() {
                IabResult result;
                String token = purchase.getToken();
                try {
                    // An empty token, which Purchase yields for JSON without a purchaseToken,
                    // fails without any service call.
                    if (TextUtils.isEmpty(token)) {
                        result = new IabResult(IABHELPER_BAD_RESPONSE, "PurchaseInfo is missing token for sku: " + purchase.getSku());
                    } else {
                        int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), token);
                        // Code zero means the item is consumed and can be bought again; any other
                        // code is passed on with the error message.
                        result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Successful consume of sku " + purchase.getSku() : "Error consuming sku " + purchase.getSku());
                    }
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming. PurchaseInfo: " + purchase.getSku());
                }
                // As in queryInventoryAsync, the flag is cleared on the worker thread before
                // posting, which may also run a pending dispose.
                flagEndAsync();
                final IabResult finalResult = result;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!mDisposed && listener != null) listener.onConsumeFinished(purchase, finalResult);
                    }
                });
            }
        }).start();
    }

    private int queryPurchases(Inventory inventory) throws RemoteException, JSONException {
        boolean verificationFailed = false;
        String continueToken = null;
        // Reads owned purchases page by page: each reply's continuation token feeds the next call
        // until the token is null or empty.
        do {
            Bundle ownedItems = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, continueToken);
            int response = getResponseCode(ownedItems.get(RESPONSE_CODE));
            // A non-zero code on any page aborts at once, leaving purchases from earlier pages in
            // the inventory.
            if (response != BILLING_RESPONSE_RESULT_OK) return response;
            ArrayList<String> purchaseDataList = ownedItems.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
            ArrayList<String> signatureList = ownedItems.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
            if (purchaseDataList == null || signatureList == null) return IABHELPER_BAD_RESPONSE;
            // Data and signature lists are paired by index; a failed check skips that purchase,
            // and the loop goes on.
            for (int i = 0; i < purchaseDataList.size(); ++i) {
                String purchaseData = purchaseDataList.get(i);
                if (verifyPurchase(mSignatureBase64, purchaseData, signatureList.get(i))) {
                    inventory.addPurchase(new Purchase(purchaseData));
                } else {
                    logDebug("Purchase signature verification FAILED: " + purchaseData);
                    verificationFailed = true;
                }
            }
            continueToken = ownedItems.getString(INAPP_CONTINUATION_TOKEN);
        } while (!TextUtils.isEmpty(continueToken));
        // One failed signature marks the whole query: e.g. three owned items with one bad
        // signature leave two in the inventory and return -1003.
        return verificationFailed ? IABHELPER_VERIFICATION_FAILED : BILLING_RESPONSE_RESULT_OK;
    }

    /**
     * True only when the data is signed (SHA1withRSA) by the key; a missing key, data or signature
     * never verifies.
     */
    static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
        if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            return false;
        }
        try {
            // The Base64 key is decoded as an X.509 RSA public key, and the Base64 signature is
            // checked over the purchase JSON's bytes.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(signedData.getBytes());
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            LoggerUtil.e(TAG, "Signature check failed: " + e);
            return false;
        }
    }

    /**
     * The service sends the code as an Integer or a Long; a missing code means OK.
     */
    private static int getResponseCode(Object code) {
        if (code == null) return BILLING_RESPONSE_RESULT_OK;
        if (code instanceof Integer) return (Integer) code;
        // Long codes are narrowed to int, e.g. 3L gives 3; any other type throws RuntimeException.
        if (code instanceof Long) return (int) ((Long) code).longValue();
        throw new RuntimeException("Unexpected type for response code: " + code.getClass().getName());
    }

    /**
     * Labels a code as number and name for IabResult's message, e.g. -1003 gives "-1003:Purchase
     * signature verification failed"; an unlisted code such as 7 gives "7:Unknown".
     */
    static String describe(int code) {
        switch (code) {
            case BILLING_RESPONSE_RESULT_OK: return "0:OK";
            case BILLING_RESPONSE_RESULT_USER_CANCELED: return "1:User Canceled";
            case BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE: return "3:Billing Unavailable";
            case IABHELPER_REMOTE_EXCEPTION: return "-1001:Remote exception during initialization";
            case IABHELPER_BAD_RESPONSE: return "-1002:Bad response received";
            case IABHELPER_VERIFICATION_FAILED: return "-1003:Purchase signature verification failed";
            case IABHELPER_SEND_INTENT_FAILED: return "-1004:Send intent failed";
            case IABHELPER_USER_CANCELLED: return "-1005:User cancelled";
            case IABHELPER_UNKNOWN_PURCHASE_RESPONSE: return "-1006:Unknown purchase response";
            case IABHELPER_UNKNOWN_ERROR: return "-1008:Unknown error";
            default: return code + ":Unknown";
        }
    }

    private void checkNotDisposed() {
        if (mDisposed) throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
    }

    private void checkSetupDone(String operation) {
        if (!mSetupDone) throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
    }

    /**
     * Synchronized so two threads cannot both pass the check; a second start while one runs
     * throws, naming both, e.g. consume during "refresh inventory".
     */
    private synchronized void flagStartAsync(String operation) {
        if (mAsyncInProgress) {
            throw new IllegalStateException("Can't start async operation (" + operation + ") because another async operation (" + mAsyncOperation + ") is in progress.");
        }
        mAsyncOperation = operation;
        mAsyncInProgress = true;
    }

    /**
     * Reads the pending dispose under the lock but disposes outside it; on a worker thread, this
     * is where a deferred disposeWhenFinished finally takes effect.
     */
    private void flagEndAsync() {
        boolean disposeNow;
        synchronized (this) {
            mAsyncOperation = "";
            mAsyncInProgress = false;
            disposeNow = mDisposeAfterAsync;
        }
        if (disposeNow) dispose();
    }

    /**
     * Prints only after enableDebugLogging(true); queryPurchases uses it for purchases that fail
     * verification.
     */
    private void logDebug(String msg) {
        if (mDebugLog) LoggerUtil.i(TAG, msg);
    }
}
