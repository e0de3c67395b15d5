/*
 * Runs NetworkManager's calls against the local backend with a freshly registered user: token
 * refresh, the refresh's signature check against app_key, video-reward availability, and the
 * payment list with its cache. Answer collects one asynchronous reply. logIn starts the game,
 * registers an account and stores it as user 1, so signed requests have a user to sign for.
 */
package com.dalvevo.android.internal.network;

import com.dalvevo.android.SdkTestSupport;
import com.dalvevo.android.internal.CallBack;
import com.dalvevo.android.internal.ESdkProperties;
import com.dalvevo.android.internal.model.ESDKPayment;
import com.dalvevo.android.internal.model.ESDKUser;
import com.dalvevo.android.utils.CacheUtils;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NetworkManagerTest {

    /**
     * Keeps whichever of success or failure is reported; await idles the main looper until one of
     * them is set, so a test can check either outcome.
     */
    private static final class Answer<T> implements RequestCallBack<T> {
        T success;
        String failure;

        @Override
        public void onSuccessful(T value) {
            success = value;
        }

        @Override
        public void onFailure(String message) {
            failure = message;
        }

        void await() {
            SdkTestSupport.await(() -> success != null || failure != null);
        }
    }

    private static ESDKUser logIn() {
        SdkTestSupport.startGame();
        ESDKUser user = SdkTestSupport.registerAccount("secret1", "");
        ESdkProperties.self().setUser1(user);
        return user;
    }

    @Test
    public void refreshTokenGetsNewAuthorizationForSignedRequest() {
        ESDKUser user = logIn();
        Answer<ESDKUser> answer = new Answer<>();

        NetworkManager.self().refreshToken(answer);
        answer.await();

        assertEquals(user.getUsername(), answer.success.getUsername());
        // Same account, but the backend issued a new authorization.
        assertNotEquals(user.getAuthorization(), answer.success.getAuthorization());
    }

    @Test
    public void refreshTokenSignedWithWrongAppKeyIsRefused() {
        logIn();
        String appKey = ESdkProperties.self().getAppKey();
        // With a wrong app_key the request's signature no longer matches what the backend expects;
        // finally puts the real key back so later tests in the same sandbox still sign correctly.
        ESdkProperties.self().put("app_key", "wrong-key");
        Answer<ESDKUser> answer = new Answer<>();
        try {
            NetworkManager.self().refreshToken(answer);
            answer.await();
        } finally {
            ESdkProperties.self().put("app_key", appKey);
        }

        // The backend's refusal arrives prefixed with its code in brackets.
        assertEquals("[0] Chữ ký không hợp lệ.", answer.failure);
    }

    @Test
    public void videoRewardAvailabilityAnswersFromServer() {
        ESDKUser user = logIn();

        // A synchronous call, so no waiting is needed: the registered player is available, and an
        // unknown player id is not.
        assertTrue(NetworkManager.self().isVideoRewardAvailable(ESdkProperties.self().getAppId(), user.getPlayerId()));
        assertFalse(NetworkManager.self().isVideoRewardAvailable(ESdkProperties.self().getAppId(), "no-such-player"));
    }

    @Test
    public void paymentsAnswerFromCacheFirstThenServerWhichReplacesCache() {
        logIn();
        // Seeds the cache with one item that the server's list does not contain.
        ESdkProperties.self().cacheItems("[{\"id\":\"cached.item\",\"price\":\"1000\",\"currency\":\"VND\",\"icon\":\"c.png\"}]");
        final List<List<ESDKPayment>> answers = new ArrayList<>();

        NetworkManager.self().getPayments("payload-1", new CallBack.RequestWith<List<ESDKPayment>, String>() {
            @Override
            public void successful(List<ESDKPayment> data) {
                answers.add(data);
            }

            @Override
            public void failure(String error) {
                throw new AssertionError(error);
            }
        });
        // Read straight after the call, without idling, so the first answer must come
        // synchronously from the cache.
        assertEquals("cached.item", answers.get(0).get(0).getId());
        // The second answer comes from the server once the looper has idled.
        SdkTestSupport.await(() -> answers.size() == 2);

        assertEquals(3, answers.get(1).size());
        // The server's three items replace the cached list, so the seeded id is gone from the
        // stored items.
        assertTrue(ESdkProperties.self().getItems().contains("mobi.velririo.thegioica.gold_20k"));
        assertFalse(ESdkProperties.self().getItems().contains("cached.item"));
    }

    @Test
    public void cachedListReadsBackWithItsListType() {
        logIn();
        // ESDKPayment.getType gives Gson the list type, so it builds ESDKPayment objects rather
        // than generic maps.
        List<ESDKPayment> items = new Gson().fromJson("[{\"id\":\"gold\",\"price\":\"1000\"}]", ESDKPayment.getType());

        CacheUtils.self().putToCache("cached_list", items);

        // Reading back with the same type gives typed objects whose fields match what was stored.
        List<ESDKPayment> back = CacheUtils.self().getFromCache("cached_list", ESDKPayment.getType());
        assertEquals("gold", back.get(0).getId());
        assertEquals("1000", back.get(0).getPrice());
    }
}
