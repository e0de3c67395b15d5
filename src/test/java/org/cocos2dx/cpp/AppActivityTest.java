/*
 * Checks the game's start-up path: AppActivity installs the SDK with its app id and config, sends
 * an event and opens login. It also checks that AppsFlyerFunc writes conversion data to the game's
 * preferences and maps each purchase argument to its own event key.
 */
package org.cocos2dx.cpp;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalvevo.android.SdkTestSupport;
import com.dalvevo.android.internal.ESdkProperties;
import com.dalvevo.android.user.LoginActivity;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    @Test
    public void startInstallsSdkAndOpensLogin() {
        // Events are counted first, so the awaited event is one sent by this start.
        int before = BackendServer.events().size();
        AppActivity game = SdkTestSupport.startGame();

        // Starting the game sets the static s_Activity that later SDK calls launch from.
        assertSame(game, AppActivity.s_Activity);
        assertEquals("YOUR_ESDK_APP_ID", ESdkProperties.self().getAppId());
        assertEquals("19001234", ESdkProperties.self().getAppConfig().getHotline());
        assertNotNull(SdkTestSupport.awaitEvent(1, before));
        assertNotNull(SdkTestSupport.next(game, LoginActivity.class).get());
    }

    @Test
    public void gameConversionListenerStoresMediaSourceAndCampaign() {
        AppActivity game = SdkTestSupport.startGame();
        // Built directly with a null last argument; only its conversion listener is used.
        AppsFlyerFunc appsFlyer = new AppsFlyerFunc(game.getApplication(), game, "android-id", null);
        Map<String, String> conversion = new HashMap<>();
        conversion.put("media_source", "facebook_ads");
        conversion.put("campaign", "winter");

        appsFlyer.conversionListener.onInstallConversionDataLoaded(conversion);

        // Read from the Cocos2dx preferences file: media_source is stored under the same key, and
        // campaign is stored as campaign_name.
        SharedPreferences store = game.getSharedPreferences(Cocos2dxHelper.PREFS_NAME, Context.MODE_PRIVATE);
        assertEquals("facebook_ads", store.getString("media_source", null));
        assertEquals("winter", store.getString("campaign_name", null));
    }

    @Test
    public void gamePurchaseEventPutsEachArgumentUnderItsOwnKey() {
        AppActivity game = SdkTestSupport.startGame();
        final Map<String, Object> sent = new HashMap<>();
        // trackEvent is overridden to capture the values map instead of sending it.
        AppsFlyerFunc appsFlyer = new AppsFlyerFunc(game.getApplication(), game, "android-id", null) {
            @Override
            public void trackEvent(String eventName, Map eventValues) {
                sent.putAll(eventValues);
            }
        };

        // The first argument must land under af_content_id, the second under af_currency, the
        // third under af_receipt_id and the fourth under af_content_type.
        appsFlyer.trackEventPurchase("0.99", "USD", "GPA.1234-5678", "gold_pack", 0.99f);

        assertEquals("GPA.1234-5678", sent.get("af_receipt_id"));
        assertEquals("0.99", sent.get("af_content_id"));
        assertEquals("gold_pack", sent.get("af_content_type"));
        assertEquals("USD", sent.get("af_currency"));
    }
}
