/*
 * Drives LoginActivity end to end under Robolectric against the test backend. Tests open the login
 * screen through SdkTestSupport, click and type into views found by fragment tag and view id, then
 * check what the GameCallBack received, what ESdkProperties stored, and which requests or events
 * reached BackendServer. The flows covered are account login, quick play, registration, password
 * reset, guest protection, Facebook and Google sign-in, and the hotline. Results show up later, so
 * the tests wait with await, mostly until the activity finishes. Event counts are read before an
 * action and passed to awaitEvent with the expected event number.
 */
package com.dalvevo.android.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvevo.android.ESdk;
import com.dalvevo.android.R;
import com.dalvevo.android.SdkTestSupport;
import com.dalvevo.android.SdkTestSupport.GameCallBack;
import com.dalvevo.android.internal.ESdkDefine;
import com.dalvevo.android.internal.ESdkProperties;
import com.dalvevo.android.internal.model.ESDKConfig;
import com.dalvevo.android.internal.model.ESDKUser;
import com.dalvevo.android.internal.ui.base.CoreFragment;
import com.dalvevo.android.internal.ui.base.WebViewActivity;
import com.dalvevo.android.internal.ui.dialog.ErrorDialog;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.Callable;

import server.BackendServer;

import static com.dalvevo.android.SdkTestSupport.await;
import static com.dalvevo.android.SdkTestSupport.awaitDialog;
import static com.dalvevo.android.SdkTestSupport.awaitEvent;
import static com.dalvevo.android.SdkTestSupport.click;
import static com.dalvevo.android.SdkTestSupport.dialogText;
import static com.dalvevo.android.SdkTestSupport.idle;
import static com.dalvevo.android.SdkTestSupport.next;
import static com.dalvevo.android.SdkTestSupport.openLogin;
import static com.dalvevo.android.SdkTestSupport.registerAccount;
import static com.dalvevo.android.SdkTestSupport.reopenLogin;
import static com.dalvevo.android.SdkTestSupport.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * JUnit builds a new instance for each test, so success starts null every time;
     * assertNull(game.success) relies on this.
     */
    private final GameCallBack game = new GameCallBack();

    /**
     * Condition for await that becomes true once the activity has called finish; the tests use it
     * as the sign that a flow completed.
     */
    private static Callable<Boolean> finished(final Activity activity) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        };
    }


    /**
     * Sets the text of the view with this id inside the fragment tagged tag; the cast fails if
     * that view is not an EditText.
     */
    private static void type(LoginActivity activity, String tag, int id, String text) {
        ((EditText) view(activity, tag, id)).setText(text);
    }

    /**
     * Opens the account form from screen "0", fills username and password on screen "1" and
     * submits. It does not wait, so callers either await or read a dialog afterwards.
     */
    private static void loginWith(LoginActivity activity, String username, String password) {
        click(activity, "0", R.id.button_login);
        type(activity, "1", R.id.text_view_username, username);
        type(activity, "1", R.id.text_view_password, password);
        click(activity, "1", R.id.button_login);
    }

    /**
     * Taps quick play and blocks until the activity finishes, so callers can check stored state
     * right after.
     */
    private static void quickPlay(LoginActivity activity) {
        click(activity, "0", R.id.button_quick_play);
        await(finished(activity));
    }

    @Test
    public void accountLoginStoresUserSendsEventAndTellsGame() {
        LoginActivity activity = openLogin(game);
        String username = registerAccount("secret1", "").getUsername();
        // Count taken before the login and passed to awaitEvent, so events already on the backend
        // are not mistaken for this login's.
        int before = BackendServer.events().size();

        loginWith(activity, username, "secret1");

        await(finished(activity));
        // The game's success string is JSON whose first field is authorization.
        assertTrue(game.success.startsWith("{\"authorization\":\""));
        assertEquals(username, ESdkProperties.self().getUser1().getUsername());
        // The event with number 2 sent after the count must carry the user id ESdkProperties now
        // holds.
        assertEquals(ESdkProperties.self().getUserId(), awaitEvent(2, before).userId);
    }

    @Test
    public void recreatedLoginScreenKeepsEachScreenOnceAndStillLogsIn() {
        AppActivity started = SdkTestSupport.startGame();
        // Clears activities that the game start already queued, so next() finds the LoginActivity
        // opened by ESdk.login.
        shadowOf(started).clearNextStartedActivities();
        ESdk.login(started, game);
        ActivityController<LoginActivity> controller = next(started, LoginActivity.class);
        // Moves off the first screen, so recreating the activity has fragment state to restore.
        click(controller.get(), "0", R.id.text_register);
        String username = registerAccount("secret1", "").getUsername();

        // recreate() destroys the activity and builds it again from its saved state, as a
        // configuration change would.
        LoginActivity activity = controller.recreate().get();

        // Counts CoreFragment screens and visible ones. Seven screens with exactly one shown means
        // restoring added no duplicate screens and hid all but one.
        int screens = 0, shown = 0;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CoreFragment) {
                screens++;
                if (!fragment.isHidden()) shown++;
            }
        }
        assertEquals(7, screens);
        assertEquals(1, shown);
        loginWith(activity, username, "secret1");
        await(finished(activity));
        assertNotNull(game.success);
    }

    @Test
    public void errorDialogClosedBeforeItWasShownDoesNotThrow() {
        // Dismissing a dialog that was never shown must not throw; getting past this line is the
        // only check.
        new ErrorDialog(openLogin(game)).dismiss();
    }

    @Test
    public void accountLoginWithEmptyPasswordAsksForEveryField() {
        LoginActivity activity = openLogin(game);

        loginWith(activity, "someone", "");

        // The generic required-field message appears in a dialog, and the screen stays open.
        assertEquals(activity.getString(R.string.str_require), dialogText());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void accountLoginWithWrongPasswordShowsServerMessage() {
        LoginActivity activity = openLogin(game);
        String username = registerAccount("secret1", "").getUsername();

        loginWith(activity, username, "wrong");

        // The backend's own message is shown as sent, and a failed login stores no user and
        // reports no success to the game.
        awaitDialog("Sai tên đăng nhập hoặc mật khẩu.");
        assertNull(game.success);
        assertNull(ESdkProperties.self().getUser1());
    }

    @Test
    public void quickPlayMakesGuestThenLogsInWithItAndOffersSupport() {
        LoginActivity first = openLogin(game);
        int before = BackendServer.events().size();

        quickPlay(first);

        // After quick play, user 2 holds the guest and user 1 is that same guest, so the guest is
        // both remembered and logged in.
        ESDKUser guest = ESdkProperties.self().getUser2();
        assertTrue(guest.getUsername().startsWith("guest"));
        assertEquals(guest.getUsername(), ESdkProperties.self().getUser1().getUsername());
        assertTrue(ESdkProperties.self().isQuickPlay());
        // Each of these event numbers must appear among the events sent after the count taken
        // before quick play.
        awaitEvent(4, before);
        awaitEvent(3, before);
        awaitEvent(2, before);
        assertNotNull(game.success);

        // A fresh callback and login screen run quick play a second time, now with a guest already
        // stored.
        GameCallBack again = new GameCallBack();
        LoginActivity second = reopenLogin(again);
        // Index of the next request. The second quick play's first request must be the auth call,
        // so the stored guest logs in with no other request before it.
        int requests = BackendServer.requests().size();
        quickPlay(second);

        assertEquals("POST /mobi-v1.2/player/auth", BackendServer.requests().get(requests));
        assertNotNull(again.success);
        // Advances the main looper by 150 ms so the delayed start of the support screen happens;
        // open type 5 with IS_HIDE_BACK set is expected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        Intent support = shadowOf(second).getNextStartedActivity();
        assertEquals(5, support.getIntExtra(ESdkDefine.OPEN_TYPE, 0));
        assertTrue(support.getBooleanExtra("IS_HIDE_BACK", false));
    }

    @Test
    public void registerMakesAccountAndSendsRegisterAndLoginEvents() {
        LoginActivity activity = openLogin(game);
        int before = BackendServer.events().size();
        // The random eight-character suffix keeps the username from clashing with an account
        // already on the backend.
        String username = "r" + UUID.randomUUID().toString().substring(0, 8);

        // The register form is the screen tagged "3", reached from screen "0".
        click(activity, "0", R.id.text_register);
        type(activity, "3", R.id.text_view_username, username);
        type(activity, "3", R.id.text_view_password, "pass123");
        type(activity, "3", R.id.text_view_email, username + "@mail.test");
        click(activity, "3", R.id.button_register);

        await(finished(activity));
        assertEquals(username, ESdkProperties.self().getUser1().getUsername());
        awaitEvent(3, before);
        awaitEvent(2, before);
        assertNotNull(game.success);
    }

    @Test
    public void registerWithEmptyFieldAsksForEveryField() {
        LoginActivity activity = openLogin(game);

        click(activity, "0", R.id.text_register);
        type(activity, "3", R.id.text_view_username, "someone");
        click(activity, "3", R.id.button_register);

        // Only the username is filled, so the required-field dialog appears.
        assertEquals(activity.getString(R.string.str_require), dialogText());
    }

    @Test
    public void registerInWebModeHidesFieldsAndOpensTheConfiguredPage() {
        openLogin(game);
        // Rewrites the stored app config as JSON with setting_22 on and setting_23 set to a URL,
        // then reopens login so the screen reads the new config.
        JsonObject config = new Gson().toJsonTree(ESdkProperties.self().getAppConfig()).getAsJsonObject();
        config.addProperty("setting_22", true);
        config.addProperty("setting_23", "https://register.test/form");
        ESdkProperties.self().setAppConfig(config.toString());
        LoginActivity activity = reopenLogin(game);

        click(activity, "0", R.id.text_register);
        assertEquals(View.GONE, view(activity, "3", R.id.text_view_username).getVisibility());
        assertEquals(View.GONE, view(activity, "3", R.id.layout_password).getVisibility());
        click(activity, "3", R.id.button_register);

        // The WebView is the first child of the content view. It must have loaded the configured
        // URL, and the action bar title must be that URL too.
        WebViewActivity web = next(activity, WebViewActivity.class).get();
        WebView page = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://register.test/form", shadowOf(page).getLastLoadedUrl());
        assertEquals("https://register.test/form", web.getSupportActionBar().getTitle());
    }

    @Test
    public void forgotPasswordClosesForKnownEmailAndShowsServerMessageOtherwise() {
        LoginActivity activity = openLogin(game);
        // Registers an account with this email so the second reset attempt finds it.
        registerAccount("secret1", "known@mail.test");

        click(activity, "0", R.id.button_login);
        click(activity, "1", R.id.text_forgot);
        type(activity, "2", R.id.text_view_email, "nobody@mail.test");
        click(activity, "2", R.id.button);
        // An unknown email shows the server's message and keeps the screen open; the known one
        // then finishes the activity without reporting a login to the game.
        awaitDialog("Email không tồn tại.");

        type(activity, "2", R.id.text_view_email, "known@mail.test");
        click(activity, "2", R.id.button);
        await(finished(activity));
        assertNull(game.success);
    }

    @Test
    public void supportProtectsGuestOnceAndRestoresItsDetails() {
        // Before any quick play there is no guest, so protecting one is refused with a message.
        LoginActivity noGuest = openLogin(game);
        click(noGuest, "0", R.id.button_support);
        click(noGuest, "5", R.id.button_protect_account);
        assertEquals(noGuest.getString(R.string.str_not_have_quickplay), dialogText());

        // Quick play finishes the activity, so login is reopened to reach support with a guest
        // stored.
        quickPlay(noGuest);
        LoginActivity activity = reopenLogin(game);
        click(activity, "0", R.id.button_support);
        click(activity, "5", R.id.button_protect_account);
        type(activity, "4", R.id.text_view_email, "guest@mail.test");
        type(activity, "4", R.id.text_pass_new_1, "newpass1");
        // The two new passwords differ, which is rejected with the confirm-password message.
        type(activity, "4", R.id.text_pass_new_2, "newpass2");
        click(activity, "4", R.id.button);
        assertEquals(activity.getString(R.string.str_confirm_pass_error), dialogText());

        type(activity, "4", R.id.text_pass_new_2, "newpass1");
        click(activity, "4", R.id.button);
        awaitDialog("Cập nhật thành công");
        // After success the guest is marked updated, user 2 holds the new email and password, and
        // a second protect attempt is refused.
        assertTrue(ESdkProperties.self().isUpdatedQuickPlay());
        assertEquals("guest@mail.test", ESdkProperties.self().getUser2().getEmail());
        assertEquals("newpass1", ESdkProperties.self().getUser2().getPassword());
        click(activity, "5", R.id.button_protect_account);
        assertEquals(activity.getString(R.string.str_update_once), dialogText());

        // The restore screen, tagged "6", shows the guest's username.
        click(activity, "5", R.id.button_restore_account);
        TextView username = view(activity, "6", R.id.text_view_username);
        assertEquals(ESdkProperties.self().getUser2().getUsername(), username.getText().toString());
    }

    /** The sign-in service's answer, as FacebookActivity would hand it back with a token. */
    private static Intent facebookAnswer(Intent started, String token) throws Exception {
        // Reads back the login request that FacebookActivity was started with, so the answer
        // matches that request.
        Parcelable request = started.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        AccessToken accessToken = new AccessToken(token, FacebookSdk.getApplicationId(), "fb-user",
                Collections.singletonList("email"), null, AccessTokenSource.WEB_VIEW, null, null, null);
        // createTokenResult is looked up and called by reflection with setAccessible; the
        // parameter types must be the request's runtime class and AccessToken.
        Method result = Class.forName("com.facebook.login.LoginClient$Result")
                .getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
        result.setAccessible(true);
        Bundle extras = new Bundle();
        // The result goes under the extra key the Facebook login fragment reads.
        extras.putParcelable("com.facebook.LoginFragment:Result", (Parcelable) result.invoke(null, request, accessToken));
        return new Intent().putExtras(extras);
    }

    @Test
    public void facebookLoginSendsTokenAndFirstSignInRegisters() throws Exception {
        LoginActivity activity = openLogin(game);
        int before = BackendServer.events().size();

        click(activity, "0", R.id.image_facebook);
        // The click must start FacebookActivity for a result. That intent is answered with OK and
        // a random token, so each run signs in with a new token.
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.facebook.FacebookActivity", started.intent.getComponent().getClassName());
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, facebookAnswer(started.intent, "fb-" + UUID.randomUUID()));

        await(finished(activity));
        // Facebook users get a username starting with fb_, and the same event numbers as
        // registration are awaited.
        assertTrue(ESdkProperties.self().getUser1().getUsername().startsWith("fb_"));
        awaitEvent(3, before);
        awaitEvent(2, before);
        assertNotNull(game.success);
    }

    @Test
    public void facebookCancelShowsFacebookMessage() {
        LoginActivity activity = openLogin(game);

        click(activity, "0", R.id.image_facebook);
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // A cancel with no data; idle runs the main looper so the dialog exists before its text is
        // read.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        idle();

        assertEquals("Vui lòng kiểm tra tài khoản facebook.", dialogText());
        assertNull(game.success);
    }

    @Test
    public void googleLoginSendsIdToken() throws Exception {
        LoginActivity activity = openLogin(game);
        click(activity, "0", R.id.image_google);
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // Builds the account from JSON through the library's zaa factory, with a random token so
        // each run differs.
        GoogleSignInAccount account = GoogleSignInAccount.zaa("{\"id\":\"g1\",\"tokenId\":\"gg-" + UUID.randomUUID()
                + "\",\"expirationTime\":\"4102444800\",\"grantedScopes\":[\"email\"],\"obfuscatedIdentifier\":\"g1\"}");

        // The account is returned in the googleSignInAccount extra of an OK result.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));

        await(finished(activity));
        assertTrue(ESdkProperties.self().getUser1().getUsername().startsWith("gg_"));
        assertNotNull(game.success);
    }

    @Test
    public void googleFailedAnswerShowsGoogleMessage() {
        LoginActivity activity = openLogin(game);
        click(activity, "0", R.id.image_google);
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();

        // A cancel with an empty intent produces the Google message and no success.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, new Intent());
        idle();

        assertEquals("Vui lòng kiểm tra tài khoản google", dialogText());
        assertNull(game.success);
    }

    @Test
    public void hotlineShowsConfigNumberAndTapDialsIt() {
        LoginActivity activity = openLogin(game);
        ESDKConfig config = ESdkProperties.self().getAppConfig();
        TextView hotline = view(activity, "0", R.id.text_hotline);
        // The hotline text is the label, a space and the config's number; tapping it starts
        // ACTION_DIAL with a tel: URI of that number.
        assertEquals(activity.getString(R.string.str_text_hotline) + " " + config.getHotline(), hotline.getText().toString());

        hotline.performClick();

        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + config.getHotline(), dial.getDataString());
    }
}
