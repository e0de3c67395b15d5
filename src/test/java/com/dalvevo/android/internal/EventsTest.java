/*
 * Drives the SDK's event tracking against the local BackendServer: each test starts the game,
 * triggers something (start, an install-referrer broadcast, a Firebase token refresh, a logout, or
 * a direct compress call) and then reads the events the backend recorded. Events are told apart by
 * eventType: 0 for install, 1 for open, 2 for what LoginKit.send posts, and 5 for payment in
 * compress. The event count taken before each trigger keeps earlier tests' events out of the
 * check, since the backend runs once for the whole sandbox.
 */
package com.dalvevo.android.internal;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import com.dalvevo.android.ESdk;
import com.dalvevo.android.SdkTestSupport;
import com.dalvevo.android.internal.kit.LoginKit;
import com.dalvevo.android.internal.model.ESDKConfig;
import com.dalvevo.android.internal.model.ESDKImage;
import com.dalvevo.android.utils.CacheUtils;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.cocos2dx.cpp.MyFirebaseInstanceIDService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import server.BackendServer;

import static com.dalvevo.android.SdkTestSupport.awaitEvent;
import static com.dalvevo.android.SdkTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EventsTest {

    private static final String REFERRER_ACTION = "com.android.vending.INSTALL_REFERRER";

    private static JsonObject data(BackendServer.Event event) {
        return new JsonParser().parse(event.data).getAsJsonObject();
    }

    /**
     * Counts the install events (type 0) the backend logged from index from to the end; when from
     * equals the current size it returns 0.
     */
    private static int installEvents(int from) {
        int count = 0;
        for (BackendServer.Event event : BackendServer.events().subList(from, BackendServer.events().size())) {
            if (event.eventType == 0) count++;
        }
        return count;
    }

    /** Another INSTALL_REFERRER receiver of the app, which ESDKReceiver hands the broadcast on to. */
    public static class OtherReferrerReceiver extends BroadcastReceiver {
        /**
         * Static, so the test can read what the instance Android creates from the resolve info
         * saw; it stays null until the broadcast is handed on.
         */
        static String received;

        @Override
        public void onReceive(Context context, Intent intent) {
            received = intent.getStringExtra("referrer");
        }
    }

    @Test
    public void startSendsOpenEventWithDevicePropertiesAndSettingsAnswerFromConfig() {
        // Taken before startGame, because starting the game is itself what posts the open event
        // (type 1).
        int before = BackendServer.events().size();
        SdkTestSupport.startGame();

        JsonObject open = data(awaitEvent(1, before));
        assertEquals("mobi.velririo.thegioica", open.get("bundle_identifier").getAsString());
        // Under Robolectric the device model reports as "robolectric".
        assertEquals("robolectric", open.get("device_model").getAsString());
        assertEquals(ESdkDefine.BUILD, open.get("sdk_version").getAsString());
        ESdkProperties properties = ESdkProperties.self();
        // The test sets none of these values; they come from the config answer the backend returns
        // during startGame.
        assertEquals("https://store.sdkvendor.example/thegioica", properties.getStoreUrl());
        assertEquals("https://support.sdkvendor.example/", properties.getSupportUrl());
        assertFalse(properties.isForceUpdated());
        assertEquals("https://store.sdkvendor.example/thegioica/update", properties.getForceUpdatedUrl());
        assertEquals("1.0", properties.getCurrentVersion());
        List<ESDKImage> images = properties.getPromoteImages();
        // The promo image URL is expected under esdk.base_url, which backend() points at the local
        // server, so the image path is resolved against that base.
        assertEquals(System.getProperty("esdk.base_url") + "upload/image/promo.png", images.get(0).getImage());
        ESDKConfig config = properties.getAppConfig();
        config.getPromoteImages();
        assertEquals(images.get(0).getImage(), config.getPromoteImages().get(0).getImage());
    }

    @Test
    public void installReferrerIsSentOnceAndHandedOn() {
        SdkTestSupport.startGame();
        // The install-event flag is reset to 0, so that state another test left in the shared
        // singleton does not decide whether this referrer is sent.
        ESdkProperties.self().setUpdateInstallEvent(0);
        Application app = RuntimeEnvironment.getApplication();
        ResolveInfo other = new ResolveInfo();
        other.activityInfo = new ActivityInfo();
        other.activityInfo.packageName = app.getPackageName();
        other.activityInfo.name = OtherReferrerReceiver.class.getName();
        // Registers OtherReferrerReceiver in this package for INSTALL_REFERRER, so the package
        // manager lists it when ESDKReceiver looks for receivers to hand the broadcast on to.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(REFERRER_ACTION), other);
        int before = BackendServer.events().size();

        app.sendBroadcast(new Intent(REFERRER_ACTION).putExtra("referrer", "utm_source=test"));
        // Runs the main looper so that onReceive, and whatever it posts, has run before the
        // checks.
        idle();

        JsonObject install = data(awaitEvent(0, before));
        assertEquals("utm_source=test", install.get("referrer").getAsString());
        assertEquals("utm_source=test", OtherReferrerReceiver.received);
        // The referrer and the handed-on receiver's class each send before the first answer.
        SdkTestSupport.await(() -> installEvents(before) == 2 && !ESdkProperties.self().isUpdateInstallEvent());
        // Marks the end of the first round of install events; the second broadcast must add no
        // install event after this index.
        int sent = BackendServer.events().size();
        app.sendBroadcast(new Intent(REFERRER_ACTION).putExtra("referrer", "utm_source=again"));
        idle();
        // The type-2 event from LoginKit.send is awaited so the second broadcast has had the same
        // chance to send; zero install events after sent then means none was sent, not that one is
        // late.
        LoginKit.self().send();
        awaitEvent(2, sent);
        assertEquals(0, installEvents(sent));
    }

    @Test
    public void firebaseTokenReachesLaterRequests() {
        SdkTestSupport.startGame();
        // Starts the instance-id service with the INSTANCE_ID_EVENT action, as the system does on
        // a token refresh; startCommand passes flags 0 and start id 1.
        Robolectric.buildService(MyFirebaseInstanceIDService.class, new Intent("com.google.firebase.INSTANCE_ID_EVENT"))
                .create().startCommand(0, 1);
        String token = FirebaseInstanceId.getInstance().getToken();
        int before = BackendServer.events().size();

        LoginKit.self().send();

        // The service stored the token in ESdkProperties, and the next type-2 event carries it as
        // fcm.
        assertEquals(token, ESdkProperties.self().getFcm());
        assertEquals(token, data(awaitEvent(2, before)).get("fcm").getAsString());
    }

    @Test
    public void logoutLeavesNoUserQuickPlayOrFacebookInNextEvent() {
        SdkTestSupport.startGame();
        // Fills both user slots, quick play and the cached fb id and token, so that logout has
        // every one of them to clear.
        ESdkProperties.self().setUser1(SdkTestSupport.registerAccount("secret1", ""));
        ESdkProperties.self().setUser2(ESdkProperties.self().getUser1());
        ESdkProperties.self().setQuickPlay(1);
        CacheUtils.self().putToCache(CacheUtils.KEY_FB_ID, "fb-id");
        CacheUtils.self().putToCache(CacheUtils.KEY_FB_TOKEN, "fb-business-token");
        int before = BackendServer.events().size();

        ESdk.logout();
        LoginKit.self().send();

        BackendServer.Event event = awaitEvent(2, before);
        // After logout the user id and fb fields are sent as empty strings rather than being left
        // out.
        assertEquals("", event.userId);
        assertEquals("", data(event).get("fb_user_id").getAsString());
        assertEquals("", data(event).get("fb_business_token").getAsString());
        assertFalse(ESdkProperties.self().isQuickPlay());
        assertFalse(ESdkProperties.self().isLoggedIn());
    }

    @Test
    public void compressAddsEachEventTypesOwnProperties() {
        SdkTestSupport.startGame();
        ESdkProperties properties = ESdkProperties.self();
        properties.put(ESdkProperties.P_REFERRER, "ref");
        properties.put(ESdkProperties.P_PAYMENT_PRODUCT_ID, "gold");
        properties.put(ESdkProperties.P_PAYMENT_PRICE, 20000d);

        // The same stored properties give a different map for each event type: 0 is install, 1 is
        // open, 5 is payment.
        Map<String, Object> install = properties.compress(0);
        Map<String, Object> open = properties.compress(1);
        Map<String, Object> payment = properties.compress(5);

        assertEquals("ref", install.get(ESdkProperties.P_REFERRER));
        // The referrer belongs only to install, so the open map leaves it out.
        assertFalse(open.containsKey(ESdkProperties.P_REFERRER));
        assertNotNull(open.get("event_value"));
        assertEquals("android", open.get("platform"));
        // For a payment, event_value is JSON text holding product_id and price; the price was
        // stored as a double, so 20000d renders as 20000.0.
        assertTrue(payment.get("event_value").toString().contains("\"product_id\":\"gold\""));
        assertTrue(payment.get("event_value").toString().contains("\"price\":20000.0"));
        // An event type outside those handled gives an empty map, as 7 shows.
        assertTrue(properties.compress(7).isEmpty());
    }
}
