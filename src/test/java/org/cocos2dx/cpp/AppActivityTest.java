package org.cocos2dx.cpp;

import com.dalvevo.android.SdkTestSupport;
import com.dalvevo.android.internal.ESdkProperties;
import com.dalvevo.android.user.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    @Test
    public void startInstallsSdkAndOpensLogin() {
        int before = BackendServer.events().size();
        AppActivity game = SdkTestSupport.startGame();

        assertSame(game, AppActivity.s_Activity);
        assertEquals("YOUR_ESDK_APP_ID", ESdkProperties.self().getAppId());
        assertEquals("19001234", ESdkProperties.self().getAppConfig().getHotline());
        assertNotNull(SdkTestSupport.awaitEvent(1, before));
        assertNotNull(SdkTestSupport.next(game, LoginActivity.class).get());
    }
}
