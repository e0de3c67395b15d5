/*
 * Checks that install-conversion data handed to AppFlyer's listener ends up, renamed, in the
 * install event the SDK posts to the local backend.
 */
package com.dalvevo.android.appflyer;

import com.dalvevo.android.SdkTestSupport;
import com.dalvevo.android.internal.ESdkProperties;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import server.BackendServer;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AppFlyerTest {

    @Test
    public void conversionDataReachesInstallEvent() {
        SdkTestSupport.startGame();
        // ESdkProperties is a singleton that lives as long as the sandbox, so the install-event
        // flag is put in a known state, 0, before the conversion arrives.
        ESdkProperties.self().setUpdateInstallEvent(0);
        // Events already logged are counted so that awaitEvent looks only at events posted after
        // this point.
        int before = BackendServer.events().size();
        Map<String, String> conversion = new HashMap<>();
        conversion.put("install_time", "2026-12-01 10:00:00");
        conversion.put("af_status", "Non-organic");
        conversion.put("media_source", "facebook_ads");

        AppFlyer.conversionDataListener.onInstallConversionDataLoaded(conversion);

        // awaitEvent(0, before) returns the first install-type (0) event past the earlier ones;
        // install_time comes back as referrer_date, af_status as install_type, and media_source
        // keeps its name.
        JsonObject install = new JsonParser().parse(SdkTestSupport.awaitEvent(0, before).data).getAsJsonObject();
        assertEquals("2026-12-01 10:00:00", install.get("referrer_date").getAsString());
        assertEquals("Non-organic", install.get("install_type").getAsString());
        assertEquals("facebook_ads", install.get("media_source").getAsString());
    }
}
