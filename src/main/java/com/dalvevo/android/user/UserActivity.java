/*
 * Runs the SDK's user screen: a header, a footer menu and a central slot that swaps between
 * account, change-password and payment fragments, plus a hotline link and Google Play in-app
 * billing. onCreate builds the fragment list once, with fixed positions 0, 1 and 2. Every onStart
 * then opens a new billing helper, resets the slot and jumps to the tab chosen by the OPEN_TYPE
 * extra. A purchase goes through buy, then server verification in verifyPayment. Each outcome is
 * reported to the caller through the callback stored in ESdk.mCallBack, and success also closes
 * the activity.
 */
package com.dalvevo.android.user;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalvevo.android.ESDKCallBack;
import com.dalvevo.android.ESdk;
import com.dalvevo.android.R;
import com.dalvevo.android.appflyer.AppFlyer;
import com.dalvevo.android.internal.CallBack;
import com.dalvevo.android.internal.ESdkDefine;
import com.dalvevo.android.internal.ESdkProperties;
import com.dalvevo.android.internal.kit.PaymentKit;
import com.dalvevo.android.internal.model.ESDKConfig;
import com.dalvevo.android.internal.ui.base.CoreActivity;
import com.dalvevo.android.internal.ui.base.CoreFragment;
import com.dalvevo.android.payment.PaymentFragment;
import com.dalvevo.android.payment.inapp.IabBroadcastReceiver;
import com.dalvevo.android.payment.inapp.IabHelper;
import com.dalvevo.android.payment.inapp.IabResult;
import com.dalvevo.android.payment.inapp.PaymentUtil;
import com.dalvevo.android.payment.inapp.Purchase;
import com.dalvevo.android.utils.LoggerUtil;

import java.util.ArrayList;
import java.util.List;

public class UserActivity extends CoreActivity implements IabBroadcastReceiver.IabBroadcastListener {

    private static final String TAG = "UserActivity";
    /**
     * Holds the swappable screens in a fixed order: 0 account, 1 change password, 2 payment; the
     * moveTo methods and the menu index into it by position.
     */
    private List<CoreFragment> fragments = null;
    private MenuFragment menuFragment = null;
    private HeaderFragment headerFragment = null;
    private PaymentFragment paymentFragment = null;
    private ChangePassFragment changePassFragment = null;
    private AccountFragment accountInfoFragment = null;
    private int openType;
    private TextView textHotline;
    /**
     * Request code passed to launchPurchaseFlow; onActivityResult hands results back to mHelper so
     * the helper can match them to the purchase.
     */
    static final int RC_REQUEST = 10001;

    ESDKCallBack callBack = null;
    /**
     * Created on each onStart and set to null in onDestroy; callbacks that run later check for
     * null so they stop once the activity is gone.
     */
    IabHelper mHelper = null;
    IabBroadcastReceiver mBroadcastReceiver;
    /**
     * Payload from the PAYMENT_PAYLOAD extra, or null if the extra is absent; it is given to the
     * payment fragment and sent with each purchase request.
     */
    String payload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);
        // Read once at creation, so a callback swapped into ESdk afterwards is not seen here.
        callBack = ESdk.mCallBack;
        onApplyViews();
        onApplyEvents();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Setup runs again on every start, so returning to the activity replaces the helper
        // without disposing the one from the last start.
        inAppSetup();
        // Shows fragment 0 first, so an unknown openType leaves the account screen in place.
        setDefault();
        // openType comes from the OPEN_TYPE extra read in onApplyViews; any value other than 0,
        // 1 or 2 leaves the account screen shown by setDefault.
        switch (openType) {
            case 0:
                moveToAccountInfo();
                break;
            case 1:
                moveToChangePass();
                break;
            case 2:
                moveToPayment();
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A configuration change always sends the user back to the account screen, whatever tab
        // was open.
        setDefault();
    }

    private void setDefault() {
        // Guards the window before onApplyViews has filled the list; with an empty list nothing is
        // replaced.
        if (fragments != null && fragments.size() > 0) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.layout_fragment, fragments.get(0), fragments.get(0).toString())
                    .commit();
        }
    }

    private void onApplyViews() {
        textHotline = (TextView) findViewById(R.id.text_hotline);
        ESDKConfig config = ESdkProperties.self().getAppConfig();
        if (config != null) {
            // With no config, the hotline text keeps its layout default.
            textHotline.setText(config.getHotline());
        }
        textHotline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The config is read again at click time, so a hotline loaded after the view was
                // built is still used.
                ESDKConfig config = ESdkProperties.self().getAppConfig();
                if (config != null) {
                    // ACTION_DIAL opens the dialer with the number filled in and leaves the call
                    // to the user, so no call permission is needed.
                    Intent callIntent = new Intent(Intent.ACTION_DIAL);
                    callIntent.setData(Uri.parse("tel:" + config.getHotline()));
                    startActivity(callIntent);
                }
            }
        });
        // 0 is the default, so an intent with no OPEN_TYPE opens the account tab.
        this.openType = getIntent().getIntExtra(ESdkDefine.OPEN_TYPE, 0);
        payload = getIntent().getStringExtra(ESdkDefine.PAYMENT_PAYLOAD);

        if (fragments == null) fragments = new ArrayList<>();

        // Emptied before rebuilding so the three entries keep positions 0 to 2 and are never added
        // twice.
        fragments.clear();

        if (accountInfoFragment == null) accountInfoFragment = new AccountFragment();
        // Listeners are set again even on reused fragments, so they always point at this
        // activity's callBackListener.
        accountInfoFragment.setOnChangeListener(callBackListener);
        fragments.add(accountInfoFragment);

        if (changePassFragment == null) changePassFragment = new ChangePassFragment();
        changePassFragment.setOnChangeListener(callBackListener);
        fragments.add(changePassFragment);

        // The payload reaches the payment fragment only when it is first created; a reused
        // instance keeps its old payload.
        if (paymentFragment == null) paymentFragment = PaymentFragment.getInstance(payload);
        fragments.add(paymentFragment);

        if (menuFragment == null) menuFragment = new MenuFragment();
        menuFragment.setOnMenuItemClickListener(new MenuFragment.OnMenuItemClick() {
            @Override
            public void onMenuItem(Integer id, Integer action) {
                // The menu's id is used directly as a list index; an id outside 0 to 2 throws, and
                // the exception is only printed.
                try {
                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.layout_fragment,
                                    fragments.get(id),
                                    fragments.get(id).toString()
                            ).commit();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        getSupportFragmentManager().beginTransaction().replace(R.id.layout_fragment_footer, menuFragment, MenuFragment.TAG).commit();

        if (headerFragment == null) headerFragment = new HeaderFragment();

        getSupportFragmentManager().beginTransaction().replace(R.id.layout_fragment_header, headerFragment, HeaderFragment.TAG).commit();

        // Account info is put in place during creation; onStart sets it again through setDefault.
        moveToAccountInfo();
    }

    /**
     * Shared by the account and change-password fragments: success passes the result on and closes
     * the screen, while failure logs and passes it on but keeps the screen open for another try.
     */
    private CallBack.RequestWith<String, String> callBackListener = new CallBack.RequestWith<String, String>() {
        @Override
        public void successful(String s) {
            if (callBack != null) callBack.onSuccess(s);
            finish();
        }

        @Override
        public void failure(String s) {
            LoggerUtil.e(TAG, s);
            if (callBack != null) callBack.onFailure(s);
        }
    };

    /**
     * Each moveTo method replaces the central slot with one fixed list position and then marks a
     * menu entry selected; any failure, such as the menu being absent, is printed and swallowed.
     */
    public void moveToAccountInfo() {
        try {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.layout_fragment,
                            fragments.get(0),
                            fragments.get(0).toString()
                    ).commit();
            menuFragment.setClick(0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void moveToChangePass() {
        try {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.layout_fragment,
                            fragments.get(1),
                            fragments.get(1).toString()
                    ).commit();
            menuFragment.setClick(2);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void moveToPayment() {
        try {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.layout_fragment,
                            fragments.get(2),
                            fragments.get(2).toString()
                    ).commit();
            menuFragment.setClick(3);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Starts a Play purchase for the given SKU; price and currency are kept only so the
     * verification step can record and report them.
     */
    public void buy(final String item, final String price, final String currency) {
        try {
            // Throws if called before onStart has created mHelper; the catch turns that into a
            // failure callback rather than a crash.
            mHelper.launchPurchaseFlow(UserActivity.this, item, RC_REQUEST,
                    new IabHelper.OnIabPurchaseFinishedListener() {
                        @Override
                        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                            if (result.isSuccess()) {
                                // A successful purchase goes to PaymentUtil.consumeAsync and then
                                // to server verification; the caller gets no success until
                                // verification succeeds.
                                PaymentUtil.consumeAsync(mHelper, purchase);
                                verifyPayment(item, purchase, price, currency);
                            } else {
                                String msg = "ERROR purchasing: " + result;
                                if (callBack != null) callBack.onFailure(msg);
                                LoggerUtil.e(TAG, msg);
                            }
                        }
                    }, payload);
        } catch (Exception ex) {
            if (callBack != null) {
                callBack.onFailure(ex.getMessage());
            }
        }
    }

    /**
     * The progress indicator stays up until the verifier answers. On success the purchase JSON is
     * stored with the current time in milliseconds, reported to AppsFlyer, passed to the caller
     * and the screen closes. On failure only an error is shown, and the caller callback is not
     * invoked.
     */
    private void verifyPayment(final String item, final Purchase purchase, final String price, final String currency) {
        showProgress(true);
        PaymentUtil.verifyPayment(purchase, new CallBack.RequestWith<String, String>() {
            @Override
            public void successful(String s) {
                showProgress(false);
                PaymentKit.self().setPaymentSuccess(System.currentTimeMillis(), purchase.getOriginalJson(), item, price, currency);
                AppFlyer.pushInApp(UserActivity.this, item, price, currency);
                if (callBack != null) callBack.onSuccess(s);
                finish();
            }

            @Override
            public void failure(String s) {
                showProgress(false);
                showError(s, null);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After onDestroy sets the helper to null, a result is dropped and even super does not see
        // it.
        if (mHelper == null) return;
        // Results the billing helper claims are not handed to the framework; all others are.
        if (!mHelper.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }

    private void onApplyEvents() {
        // The close view may be absent from a layout, hence the null check.
        View view = findViewById(R.id.image_view);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    private void inAppSetup() {
        mHelper = new IabHelper(this, getString(R.string.publish_key));
        mHelper.enableDebugLogging(false);
        mHelper.startSetup(new
                                   IabHelper.OnIabSetupFinishedListener() {
                                       @Override
                                       public void onIabSetupFinished(IabResult result) {
                                           try {
                                               // A failed setup leaves billing inactive and no
                                               // receiver registered, so onDestroy has nothing to
                                               // unregister.
                                               if (!result.isSuccess()) {
                                                   return;
                                               }
                                               // Have we been disposed of in the meantime? If so, quit.
                                               if (mHelper == null) return;
                                               // IAB is fully set up. Now, let's get an inventory of stuff we own.
                                               mHelper.queryInventoryAsync(PaymentUtil.addQueryInventoryFinishedListener(mHelper));
                                               // Register for broadcast messages about updated purchases.
                                               mBroadcastReceiver = new IabBroadcastReceiver(UserActivity.this);
                                               // Re-queries inventory whenever Play says purchases
                                               // changed, through receivedBroadcast.
                                               IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                                               registerReceiver(mBroadcastReceiver, broadcastFilter);
                                           } catch (Exception ex) {
                                               ex.printStackTrace();
                                           }
                                       }
                                   });
    }

    @Override
    public void onDestroy() {
        // Unregisters the receiver only if setup got far enough to register one, then disposes the
        // helper and sets it to null so pending setup callbacks quit; any error here is printed,
        // not thrown.
        super.onDestroy();
        try {
            if (mBroadcastReceiver != null) {
                unregisterReceiver(mBroadcastReceiver);
            }
            if (mHelper != null) {
                mHelper.disposeWhenFinished();
                mHelper = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void receivedBroadcast() {
        try {
            // Reached only after setup registered the receiver; if mHelper is already gone, the
            // exception is caught.
            mHelper.queryInventoryAsync(PaymentUtil.addQueryInventoryFinishedListener(mHelper));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
