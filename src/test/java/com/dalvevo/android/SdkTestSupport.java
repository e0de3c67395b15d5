package com.dalvevo.android;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.BillingServiceStandIn;
import com.dalvevo.android.internal.ESdkProperties;
import com.dalvevo.android.internal.model.ESDKUser;
import com.dalvevo.android.internal.network.NetworkManager;
import com.dalvevo.android.internal.network.RequestCallBack;
import com.dalvevo.android.user.LoginActivity;
import com.dalvevo.android.utils.CacheUtils;

import org.cocos2dx.cpp.AppActivity;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

import server.BackendServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: the stand-in backend on a free port (once per sandbox, as the SDK's singletons
 * live that long), the game's start, and waiting for replies that arrive on the main looper.
 */
public final class SdkTestSupport {

    /**
     * -1 means no backend yet. It is static, so one server serves every test in the sandbox, as
     * the SDK's singletons do.
     */
    private static int port = -1;

    private SdkTestSupport() {
    }

    /**
     * Synchronized so two callers cannot start two servers. Port 0 lets the OS pick a free one,
     * and the port it returns is kept for every later call.
     */
    public static synchronized int backend() {
        if (port < 0) {
            try {
                port = BackendServer.start(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            // These properties are set only after start() returns, so the URLs carry the chosen
            // port. They must also be set before the activity is built, because the SDK reads them
            // then.
            System.setProperty("esdk.base_url", "http://127.0.0.1:" + port + "/");
            System.setProperty("esdk.tracking_url", "http://127.0.0.1:" + port + "/tracking");
        }
        return port;
    }

    /** Starts the game as the launcher does and forgets any account an earlier test left. */
    public static AppActivity startGame() {
        // The backend comes first so the SDK's first requests at launch reach it.
        backend();
        AppActivity game = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Stored state outlives a test in this sandbox, so these keys are removed on every start.
        // A new kind of stored account state has to be added here too, or it leaks into the next
        // test.
        CacheUtils.self().removes("key_user_1", "key_user_2", "is_quick_play", "is_update_quick_play",
                "cache_in_app", CacheUtils.KEY_FB_ID, CacheUtils.KEY_FB_TOKEN);
        // The config arrives in a reply on the main looper. Tests read ESdkProperties right after
        // this and rely on it being loaded.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ESdkProperties.self().getAppConfig() != null;
            }
        });
        return game;
    }

    /** Builds the activity the given one started, as the host would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        // This takes the intent out of the queue, so each started activity can be claimed only
        // once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            fail("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** The game's callback, as a test sees it. */
    public static final class GameCallBack implements ESDKCallBack {
        public String success;
        public String failure;

        @Override
        public void onSuccess(String result) {
            success = result;
        }

        @Override
        public void onFailure(String error) {
            failure = error;
        }
    }

    /** Starts the game, then opens the login screen through ESdk as the game does. */
    public static LoginActivity openLogin(ESDKCallBack callBack) {
        AppActivity game = startGame();
        // Clearing here drops whatever the game started during setup, so next() sees the intent
        // from ESdk.login.
        shadowOf(game).clearNextStartedActivities();
        ESdk.login(game, callBack);
        return next(game, LoginActivity.class).get();
    }

    /** Opens the login screen again from the running game, keeping the stored accounts. */
    public static LoginActivity reopenLogin(ESDKCallBack callBack) {
        // This needs s_Activity to be the running game, so startGame or openLogin must have run
        // earlier in this sandbox.
        shadowOf(AppActivity.s_Activity).clearNextStartedActivities();
        ESdk.login(AppActivity.s_Activity, callBack);
        return next(AppActivity.s_Activity, LoginActivity.class).get();
    }

    /** Makes an account on the backend through the SDK's own register call. */
    public static ESDKUser registerAccount(String password, String email) {
        // "u" plus the first 8 hex characters of a random UUID, e.g. "u3f2a9c1b". Tests share one
        // backend, so fixed names would clash.
        String username = "u" + UUID.randomUUID().toString().substring(0, 8);
        // A one-slot array lets the anonymous callback set the result.
        final ESDKUser[] user = new ESDKUser[1];
        NetworkManager.self().register(ESdkProperties.self().getAppId(), username, password, email, username, new RequestCallBack<ESDKUser>() {
            @Override
            public void onSuccessful(ESDKUser success) {
                user[0] = success;
            }

            @Override
            public void onFailure(String message) {
                throw new AssertionError(message);
            }
        });
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return user[0] != null;
            }
        });
        return user[0];
    }

    /** Registers the Play billing stand-in as the service IabHelper binds to. */
    public static void installBillingService() {
        Application app = RuntimeEnvironment.getApplication();
        // The action and package must match the intent IabHelper binds. If they don't, the bind
        // stays unresolved and setup reports billing unavailable.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = "com.android.vending";
        info.serviceInfo.name = BillingServiceStandIn.class.getName();
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, info);
        // Built through Robolectric so the service is created before its binder is handed out.
        BillingServiceStandIn service = Robolectric.setupService(BillingServiceStandIn.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name), service.onBind(bind));
    }

    /** Finds a view inside the login screen's fragment with that tag (its moveTo index). */
    @SuppressWarnings("unchecked")
    public static <V extends View> V view(FragmentActivity activity, String tag, int id) {
        // This throws if no fragment with that tag is attached, or if it has no view yet.
        return (V) activity.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(id);
    }

    public static void click(FragmentActivity activity, String tag, int id) {
        view(activity, tag, id).performClick();
        // Idling runs the work the click posted before the test looks at the screen.
        idle();
    }

    /** The text of the error dialog shown last. */
    public static String dialogText() {
        // This is null before any dialog has shown, and the lines below then throw.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(R.id.text_view)).getText().toString();
    }

    /** Waits until the error dialog shows a text that contains the given one. */
    public static void awaitDialog(final String text) {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Before the dialog appears, dialogText() throws. That counts as "not yet" rather
                // than as a failure.
                try {
                    return dialogText().contains(text);
                } catch (RuntimeException e) {
                    return false;
                }
            }
        });
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, for up to ten seconds. */
    public static void await(Callable<Boolean> condition) {
        // A 10 s wall-clock deadline. Each round idles the looper first, then checks, then sleeps
        // 20 ms so backend threads can answer.
        long end = System.currentTimeMillis() + 10000;
        try {
            while (System.currentTimeMillis() < end) {
                idle();
                if (condition.call()) return;
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // Checked exceptions from the condition, and an interrupted sleep, surface as test
            // failures.
            throw new AssertionError(e);
        }
        // Reached only after the deadline passes without the condition holding.
        fail("timed out waiting");
    }

    /** Waits for the backend's next event of the type after the first skip events. */
    public static BackendServer.Event awaitEvent(final int type, final int skip) {
        final BackendServer.Event[] found = new BackendServer.Event[1];
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<BackendServer.Event> events = BackendServer.events();
                // skip is normally the event count taken before the action. The first matching
                // event at or after it is taken, so events from earlier steps are never matched.
                for (int i = skip; i < events.size(); i++) {
                    if (events.get(i).eventType == type) {
                        found[0] = events.get(i);
                        return true;
                    }
                }
                return false;
            }
        });
        return found[0];
    }
}
