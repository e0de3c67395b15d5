/*
 * Tests the in-app billing helper on both sides of the purchase signature check: setup with and
 * without a bindable billing service, how handleActivityResult reads purchase answers, and
 * inventory queries with an owned purchase whose signature does not verify under the app's
 * publish_key. The last test begins with a Purchase built directly and follows it through server
 * verification by PaymentUtil and on to the payment event PaymentKit posts to the backend. The
 * fields result, purchase and inventory receive listener replies and are read after waiting.
 */
package com.dalvevo.android.payment.inapp;

import android.app.Activity;
import android.content.Intent;

import com.android.vending.billing.BillingServiceStandIn;
import com.dalvevo.android.R;
import com.dalvevo.android.SdkTestSupport;
import com.dalvevo.android.internal.CallBack;
import com.dalvevo.android.internal.ESdkProperties;
import com.dalvevo.android.internal.kit.PaymentKit;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class IabHelperTest {

    /**
     * Purchase JSON for the gold_20k SKU with payload-1, used both as a flow answer and as an
     * owned purchase.
     */
    private static final String PURCHASE = "{\"orderId\":\"GPA.1\",\"productId\":\"mobi.velririo.thegioica.gold_20k\","
            + "\"purchaseToken\":\"token-1\",\"developerPayload\":\"payload-1\"}";

    /**
     * A plain activity hosts the helper and the purchase flow; it is built anew for each test
     * instance.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private IabResult result;
    private Purchase purchase;
    private Inventory inventory;

    /** The helper as UserActivity makes it: with the app's publish_key, which holds no key. */
    private IabHelper setUp() {
        IabHelper helper = new IabHelper(activity, activity.getString(R.string.publish_key));
        // startSetup answers through its listener; await idles the looper until result has been
        // set.
        helper.startSetup(r -> result = r);
        SdkTestSupport.await(() -> result != null);
        return helper;
    }

    private IabResult purchaseAnswer(IabHelper helper, int resultCode, Intent data) {
        // Request code 10001 ties this launch to the handleActivityResult call below.
        helper.launchPurchaseFlow(activity, "mobi.velririo.thegioica.gold_20k", 10001, (r, p) -> {
            result = r;
            purchase = p;
        }, "payload-1");
        // result is cleared after the launch, so the value returned is only what
        // handleActivityResult reports.
        result = null;
        // true means the helper took the request code as that of its own pending launch.
        assertTrue(helper.handleActivityResult(10001, resultCode, data));
        return result;
    }

    @Test
    public void withoutBillingServiceSetupFailsAndPurchaseCannotStart() {
        IabHelper helper = setUp();

        // With no billing service registered, setup reports billing unavailable and the helper
        // stays unset, so a launch throws IllegalStateException mentioning "not set up".
        assertEquals(IabHelper.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, result.getResponse());
        try {
            helper.launchPurchaseFlow(activity, "sku", 10001, null, "payload-1");
            fail();
        } catch (IllegalStateException expected) {
            assertTrue(expected.getMessage().contains("not set up"));
        }
    }

    @Test
    public void purchaseAnswersAreReadAndNoSignaturePassesWithoutKey() {
        // Makes the billing bind intent resolve to BillingServiceStandIn, so setup succeeds.
        SdkTestSupport.installBillingService();
        IabHelper helper = setUp();
        assertTrue(result.isSuccess());
        Intent bought = new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", PURCHASE).putExtra("INAPP_DATA_SIGNATURE", "c2lnbmF0dXJl");

        // Request code 42 is not the helper's, so it returns false and leaves the answer unread.
        assertFalse(helper.handleActivityResult(42, Activity.RESULT_OK, bought));
        // publish_key holds no key, so the signature cannot verify and an OK answer is reported as
        // verification failed, yet the purchase is still parsed and handed to the listener.
        assertEquals(IabHelper.IABHELPER_VERIFICATION_FAILED, purchaseAnswer(helper, Activity.RESULT_OK, bought).getResponse());
        assertEquals("mobi.velririo.thegioica.gold_20k", purchase.getSku());
        // A cancelled result, an OK result with no data, and RESPONSE_CODE 1 each map to their own
        // response.
        assertEquals(IabHelper.IABHELPER_USER_CANCELLED, purchaseAnswer(helper, Activity.RESULT_CANCELED, new Intent()).getResponse());
        assertEquals(IabHelper.IABHELPER_BAD_RESPONSE, purchaseAnswer(helper, Activity.RESULT_OK, null).getResponse());
        assertEquals(IabHelper.BILLING_RESPONSE_RESULT_USER_CANCELED,
                purchaseAnswer(helper, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 1)).getResponse());
        // The last answer carried no purchase data, so the listener got a null purchase.
        assertNull(purchase);
    }

    @Test
    public void ownedPurchaseWithoutValidSignatureIsLeftOutOfInventory() {
        SdkTestSupport.installBillingService();
        // Marks PURCHASE as owned with the same signature, so the inventory query finds it.
        BillingServiceStandIn.own(PURCHASE, "c2lnbmF0dXJl");
        IabHelper helper = setUp();

        helper.queryInventoryAsync((r, inv) -> {
            result = r;
            inventory = inv;
        });
        SdkTestSupport.await(() -> inventory != null);

        // The query reports verification failed and drops the purchase, but still hands back an
        // inventory.
        assertEquals(IabHelper.IABHELPER_VERIFICATION_FAILED, result.getResponse());
        assertTrue(inventory.getAllPurchases().isEmpty());
    }

    /** From behind the signature check: what follows a verified purchase. */
    @Test
    public void verifiedPurchaseIsCheckedByServerThenSentAsPaymentEvent() throws Exception {
        // verifyPayment asks the backend, so the game has to run with a logged-in user.
        SdkTestSupport.startGame();
        ESdkProperties.self().setUser1(SdkTestSupport.registerAccount("secret1", ""));
        final Purchase bought = new Purchase(PURCHASE);
        final String[] answer = new String[2];
        CallBack.RequestWith<String, String> callBack = new CallBack.RequestWith<String, String>() {
            @Override
            public void successful(String data) {
                answer[0] = data;
            }

            @Override
            public void failure(String error) {
                answer[1] = error;
            }
        };

        PaymentUtil.verifyPayment(bought, callBack);
        SdkTestSupport.await(() -> answer[1] != null);
        // The backend refuses receipts until they are marked paid, so the first call fails with
        // its message.
        assertEquals("[0] Giao dịch chưa được thanh toán.", answer[1]);
        // setReceiptsPaid is static backend state; finally resets it so later tests see unpaid
        // receipts.
        BackendServer.setReceiptsPaid(true);
        try {
            PaymentUtil.verifyPayment(bought, callBack);
            SdkTestSupport.await(() -> answer[0] != null);
        } finally {
            BackendServer.setReceiptsPaid(false);
        }
        // On success the answer is the purchase's original JSON.
        assertEquals(PURCHASE, answer[0]);

        int before = BackendServer.events().size();
        // The success time 1500L arrives as the string "1500", and the price string "20000"
        // arrives as the number 20000 in event_value.
        PaymentKit.self().setPaymentSuccess(1500L, answer[0], bought.getSku(), "20000", "VND");
        JsonObject payment = new JsonParser().parse(SdkTestSupport.awaitEvent(5, before).data).getAsJsonObject();
        assertEquals(PURCHASE, payment.get("payment_receipt").getAsString());
        assertEquals("1500", payment.get("payment_success_time").getAsString());
        JsonObject value = payment.getAsJsonObject("event_value");
        assertEquals("mobi.velririo.thegioica.gold_20k", value.get("product_id").getAsString());
        assertEquals(20000d, value.get("price").getAsDouble(), 0);
    }
}
