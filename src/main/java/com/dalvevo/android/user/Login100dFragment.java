/*
 * Provides a username-and-password login screen hosted by LoginActivity. A click on login, when
 * isEnoughTime allows it, checks both fields, shows a progress indicator and calls
 * NetworkManager.login with the app id. On success the user is stored in ESdkProperties, quick
 * play is set to 0, LoginKit sends, and the listener from setOnLoginListener receives the user; on
 * failure the listener gets the error text. The other controls switch the host's screen through
 * moveTo (0 back, 2 forgot password, 3 register, 5 support) or close the host.
 */
package com.dalvevo.android.user;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dalvevo.android.R;
import com.dalvevo.android.internal.CallBack;
import com.dalvevo.android.internal.ESdkProperties;
import com.dalvevo.android.internal.kit.LoginKit;
import com.dalvevo.android.internal.model.ESDKUser;
import com.dalvevo.android.internal.network.NetworkManager;
import com.dalvevo.android.internal.network.RequestCallBack;
import com.dalvevo.android.internal.ui.base.CoreFragment;
import com.facebook.CallbackManager;

public class Login100dFragment  extends CoreFragment {

    public static final String TAG = "Login100dFragment";


    final int RC_SIGN_IN = 1533;

    /**
     * Holds the username field at index 0 and the password field at index 1. onApplyViews fills it
     * during onCreateView, so login can only run after the view exists.
     */
    EditText[] editTexts = null;

    CallbackManager callbackManager = null;

    /**
     * While this is null, a successful login still stores the user and sends through LoginKit, but
     * nobody is told; a failure only hides the progress.
     */
    CallBack.RequestWith<ESDKUser, String> callBack = null;

    public Login100dFragment() {

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View mView = inflater.inflate(R.layout.fragment_login_100d, container, false);
        onApplyViews(mView);
        onApplyEvent(mView);

        return mView;
    }

    @Override
    protected LoginActivity getOwnActivity() {
        return (LoginActivity) super.getActivity();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        callbackManager = CallbackManager.Factory.create();
    }

    private void onApplyViews(View mView) {
        editTexts = new EditText[2];

        editTexts[0] = (EditText) mView.findViewById(R.id.text_view_username);
        editTexts[1] = (EditText) mView.findViewById(R.id.text_view_password);
    }

    private void onApplyEvent(View mView) {

        mView.findViewById(R.id.button_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When isEnoughTime returns false the click is ignored and no message is shown.
                if (isEnoughTime()) {
                    login();
                }
            }
        });

        mView.findViewById(R.id.text_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getOwnActivity().moveTo(3);
            }
        });

        mView.findViewById(R.id.text_forgot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getOwnActivity().moveTo(2);
            }
        });

        mView.findViewById(R.id.button_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getOwnActivity().finish();
            }
        });

        mView.findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getOwnActivity().moveTo(0);
            }
        });

        mView.findViewById(R.id.button_support).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getOwnActivity().moveTo(5);
            }
        });

    }


    private void login() {
        String appId = ESdkProperties.self().getAppId();

        String username = editTexts[0].getText().toString();
        String password = editTexts[1].getText().toString();

        // An empty username or password shows the required-field message and sends no request, so
        // the progress indicator never appears for it.
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            getOwnActivity().showError(getString(R.string.str_require), null);
            return;
        }

        getOwnActivity().showProgress(true);
        NetworkManager.self().login(appId, username, password, new RequestCallBack<ESDKUser>() {
            @Override
            public void onSuccessful(ESDKUser user) {
                // The fragment may be detached before the response arrives, making getOwnActivity
                // null; the progress indicator is then skipped and the login still completes.
                try {
                    if (getOwnActivity() != null) getOwnActivity().showProgress(false);
                    // The user is saved before the listener runs, so it is already stored when a
                    // listener such as LoginActivity's finishes the activity.
                    ESdkProperties.self().setUser1(user);
                    ESdkProperties.self().setQuickPlay(0);
                    LoginKit.self().send();
                    if (callBack != null) {
                        callBack.successful(user);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
                // Any exception thrown in this block is printed and stops the rest of it, so the
                // listener is only called after the progress has been hidden.
                try {
                    getOwnActivity().showProgress(false);
                    if (callBack != null) {
                        callBack.failure(error);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


    }


    /**
     * Replaces any earlier listener. LoginActivity passes its shared listener here each time it is
     * created, including after a restore.
     */
    public void setOnLoginListener(CallBack.RequestWith<ESDKUser, String> listener) {
        this.callBack = listener;
    }
}
