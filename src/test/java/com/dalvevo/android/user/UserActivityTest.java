/*
 * Drives UserActivity, the screen ESdk.openUser opens over the game, for a user holding a newly
 * registered account. The screens covered are account details, password change, the in-app item
 * list with buying, and the header. Each test starts the game, stores the user as user 1, opens
 * the screen with an open type and drives it by view id. It waits with await where answers come
 * back later, and reads results from the GameCallBack's success and failure fields. Buying goes
 * through BillingServiceStandIn only when a test installs it, and its buy screen always answers
 * user cancelled.
 */
package com.dalvevo.android.user;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.vending.billing.BillingServiceStandIn;
import com.dalvevo.android.ESdk;
import com.dalvevo.android.R;
import com.dalvevo.android.SdkTestSupport;
import com.dalvevo.android.SdkTestSupport.GameCallBack;
import com.dalvevo.android.internal.ESdkProperties;
import com.dalvevo.android.internal.model.ESDKUser;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import server.BackendServer;

import static com.dalvevo.android.SdkTestSupport.await;
import static com.dalvevo.android.SdkTestSupport.awaitDialog;
import static com.dalvevo.android.SdkTestSupport.dialogText;
import static com.dalvevo.android.SdkTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserActivityTest {

    private final GameCallBack game = new GameCallBack();

    /** A logged-in player, as Login100dFragment stores one. */
    private static ESDKUser logIn() {
        // Starting the game sets AppActivity.s_Activity, which openUser launches from.
        SdkTestSupport.startGame();
        ESDKUser user = SdkTestSupport.registerAccount("secret1", "");
        // Stores the account as user 1 directly, without going through the login screen.
        ESdkProperties.self().setUser1(user);
        return user;
    }

    private UserActivity openUser(int openType) {
        // Cleared so next() picks up the UserActivity this call starts and not an earlier
        // activity.
        shadowOf(AppActivity.s_Activity).clearNextStartedActivities();
        ESdk.openUser(AppActivity.s_Activity, openType, "payload-1", game);
        UserActivity activity = SdkTestSupport.next(AppActivity.s_Activity, UserActivity.class).get();
        // Runs pending main-looper work so the opened screen is set up before the test reads it.
        idle();
        return activity;
    }

    /**
     * Generic so each caller gets the view type it assigns to; a wrong type fails at that
     * assignment.
     */
    private static <V extends View> V find(Activity activity, int id) {
        return activity.findViewById(id);
    }

    /**
     * Waits until the view shows exactly this text, since these fields are filled after the screen
     * opens.
     */
    private static void awaitText(final TextView view, final String text) {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(view.getText().toString());
            }
        });
    }


    private static void tapDialogButton() {
        // Clicks the button in the latest dialog; the success callback is checked only after this
        // tap.
        ShadowDialog.getLatestDialog().findViewById(R.id.button).performClick();
        idle();
    }

    @Test
    public void accountDetailsFillFromServerAndUpdateTellsGame() {
        ESDKUser user = logIn();
        UserActivity activity = openUser(0);

        awaitText((TextView) find(activity, R.id.text_view_username), user.getUsername());
        // For an ordinary account the email row is hidden; the next test shows it for a protected
        // guest.
        assertEquals(View.GONE, find(activity, R.id.layout_email).getVisibility());
        ((EditText) find(activity, R.id.text_view_phone)).setText("0912345678");
        find(activity, R.id.button).performClick();
        awaitDialog(activity.getString(R.string.str_update_success));
        tapDialogButton();

        assertEquals(activity.getString(R.string.str_update_success), game.success);
        assertTrue(activity.isFinishing());
        // Reopening the screen shows the saved phone number, so the update was kept.
        UserActivity again = openUser(0);
        awaitText((TextView) find(again, R.id.text_view_phone), "0912345678");
    }

    @Test
    public void accountEmailRowShowsForProtectedGuest() {
        logIn();
        // Making user 2 the same as user 1 and marking it updated makes the logged-in user a
        // protected guest.
        ESdkProperties.self().setUser2(ESdkProperties.self().getUser1());
        ESdkProperties.self().setIsUpdatedQuickPlay(1);

        UserActivity activity = openUser(0);

        assertEquals(View.VISIBLE, find(activity, R.id.layout_email).getVisibility());
    }

    /**
     * Fills the three password fields and submits; idle lets a locally raised dialog appear before
     * the caller reads it.
     */
    private static void fillPasswords(Activity activity, String old, String new1, String new2) {
        ((EditText) find(activity, R.id.text_pass_old)).setText(old);
        ((EditText) find(activity, R.id.text_pass_new_1)).setText(new1);
        ((EditText) find(activity, R.id.text_pass_new_2)).setText(new2);
        find(activity, R.id.button).performClick();
        idle();
    }

    @Test
    public void changePasswordChecksFieldsOldPasswordThenChangesIt() {
        logIn();
        UserActivity activity = openUser(1);

        // Empty new passwords fail locally, a wrong old password gets the server's message, and
        // the right one succeeds.
        fillPasswords(activity, "secret1", "", "");
        assertEquals(activity.getString(R.string.str_require), dialogText());
        fillPasswords(activity, "wrong", "secret2", "secret2");
        awaitDialog("Mật khẩu cũ không đúng.");
        fillPasswords(activity, "secret1", "secret2", "secret2");
        awaitDialog(activity.getString(R.string.str_update_success));
        tapDialogButton();

        assertEquals(activity.getString(R.string.str_update_success), game.success);
    }

    private static RecyclerView awaitItems(Activity activity) {
        final RecyclerView list = find(activity, R.id.recycler_view);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // RecyclerView creates rows only during layout, so each poll measures and lays the
                // list out at 720 by 1280 before counting; three rows are expected.
                list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 720, 1280);
                return list.getChildCount() == 3;
            }
        });
        return list;
    }

    /**
     * Sends a DOWN and then, 50 ms later, an UP at the row's centre, so the row's click handling
     * runs. For example, a row from top 0 with height 200 is tapped at y 100.
     */
    private static void tap(RecyclerView list, int position) {
        View row = list.getChildAt(position);
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    @Test
    public void inAppItemsListFromServerWithPricesAndIconsAndAreCached() {
        logIn();
        UserActivity activity = openUser(2);

        RecyclerView list = awaitItems(activity);
        TextView price = list.getChildAt(0).findViewById(R.id.text_price);
        // Prices are formatted with a thousands separator and the currency. Each icon is fetched
        // from the backend, and the item ids are cached in ESdkProperties.
        assertEquals("20,000 VND", price.getText().toString());
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return BackendServer.requests().contains("GET /upload/image/gold_20k.png");
            }
        });
        assertTrue(ESdkProperties.self().getItems().contains("mobi.velririo.thegioica.gold_50k"));
    }

    @Test
    public void buyingThroughBillingStandInEndsUserCancelled() {
        logIn();
        // Installs the billing service so a purchase reaches a buy screen.
        SdkTestSupport.installBillingService();
        UserActivity activity = openUser(2);
        RecyclerView list = awaitItems(activity);

        tap(list, 1);
        // Tapping row 1 starts the buy intent for gold_50k. BuyActivity is built from that intent
        // and its result handed back, after which the screen reports a user-cancelled failure and
        // stays open.
        IntentForResult buy = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("mobi.velririo.thegioica.gold_50k", buy.intent.getStringExtra("sku"));
        Activity screen = Robolectric.buildActivity(BillingServiceStandIn.BuyActivity.class, buy.intent).create().get();
        shadowOf(activity).receiveResult(buy.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());

        assertTrue(game.failure, game.failure.startsWith("ERROR purchasing:"));
        assertTrue(game.failure, game.failure.contains("User Canceled"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void buyingWithoutBillingServiceReportsFailure() {
        logIn();
        UserActivity activity = openUser(2);
        RecyclerView list = awaitItems(activity);

        // With no billing service installed, the failure says billing is not set up.
        tap(list, 0);

        assertTrue(game.failure, game.failure.contains("not set up"));
    }

    @Test
    public void headerShowsConfigNameMenuSwitchesScreensAndHotlineDials() {
        logIn();
        UserActivity activity = openUser(0);

        // App name and logo come from the config. view_2 and view_1 switch between the item list
        // and the account details and carry the selected state.
        assertEquals("Thế Giới Cá", ((TextView) find(activity, R.id.text_app_name)).getText().toString());
        assertNotNull(((android.widget.ImageView) find(activity, R.id.image_app_logo)).getDrawable());
        View payment = find(activity, R.id.view_2);
        payment.performClick();
        idle();
        assertTrue(payment.isSelected());
        assertFalse(find(activity, R.id.view_1).isSelected());
        assertNotNull(find(activity, R.id.recycler_view));
        find(activity, R.id.view_1).performClick();
        idle();
        assertTrue(find(activity, R.id.view_1).isSelected());
        assertNotNull(find(activity, R.id.text_view_username));

        // Here the hotline is the bare number, unlike the login screen's label followed by the
        // number.
        TextView hotline = find(activity, R.id.text_hotline);
        assertEquals("19001234", hotline.getText().toString());
        hotline.performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:19001234", dial.getDataString());
    }
}
