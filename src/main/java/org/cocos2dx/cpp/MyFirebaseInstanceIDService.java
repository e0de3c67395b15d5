/*
 * On each Firebase instance ID token refresh, reads the current token, passes it to
 * ESdk.setFCMKey, then logs it at error level.
 */
package org.cocos2dx.cpp;

import com.dalvevo.android.ESdk;
import com.dalvevo.android.utils.LoggerUtil;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {
    @Override
    public void onTokenRefresh() {
        String token = FirebaseInstanceId.getInstance().getToken();
        ESdk.setFCMKey(token);
        LoggerUtil.e("TOKEN: ", token);
    }
}
