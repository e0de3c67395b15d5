/*
 * Builds the login screen and runs three sign-in paths: Facebook through a hidden LoginButton and
 * CallbackManager, Google through a sign-in intent, and quick play through stored or newly created
 * credentials. The other buttons only hand navigation to the hosting LoginActivity.
 * onActivityCreated creates callbackManager and mGoogleSignInClient, so it must run before the
 * social icons are tapped, and onActivityResult forwards every result to both flows. Each
 * successful path stores the user as user1 in ESdkProperties, calls send on LoginKit, and reports
 * the user to the listener set by setOnLoginListener. Each failure reports a message string to
 * that same listener.
 */
package com.dalvevo.android.user;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dalvevo.android.ESdk;
import com.dalvevo.android.R;
import com.dalvevo.android.internal.CallBack;
import com.dalvevo.android.internal.ESdkProperties;
import com.dalvevo.android.internal.kit.LoginKit;
import com.dalvevo.android.internal.kit.QuickPlayKit;
import com.dalvevo.android.internal.kit.RegisterKit;
import com.dalvevo.android.internal.model.ESDKConfig;
import com.dalvevo.android.internal.model.ESDKUser;
import com.dalvevo.android.internal.network.NetworkManager;
import com.dalvevo.android.internal.network.RequestCallBack;
import com.dalvevo.android.internal.ui.base.CoreFragment;
import com.dalvevo.android.internal.ui.xwidgets.XTextView;
import com.dalvevo.android.utils.CacheUtils;
import com.dalvevo.android.utils.LoggerUtil;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import java.util.Arrays;

public class LoginFragment extends CoreFragment {

    public static final String TAG = "LoginFragment";
    /**
     * Request code for the Google sign-in intent; onActivityResult compares against it to pick out
     * the Google result from other results.
     */
    final int RC_SIGN_IN = 1533;
    /**
     * Facebook's own login button, clicked from code when imageFacebook is tapped; its permissions
     * and callback are set in onActivityCreated.
     */
    LoginButton loginButton;
    private XTextView imageFacebook, imageGoogle;
    private RelativeLayout buttonQuickPlay;
    private XTextView textHotline;
    /**
     * Created in onActivityCreated and handed every activity result, so the Facebook SDK can
     * complete the login the hidden button started.
     */
    CallbackManager callbackManager = null;
    /**
     * Receives the final user or an error message from every login path; each path checks for
     * null, so without a listener the outcomes are dropped.
     */
    CallBack.RequestWith<ESDKUser, String> callBack = null;
    /**
     * Built in onActivityCreated with the options requesting an ID token; the Google icon's click
     * handler uses it directly.
     */
    GoogleSignInClient mGoogleSignInClient = null;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_login, container, false);
        // Views are bound first because onApplyEvent attaches listeners to the fields filled here.
        onApplyViews(rootView);
        onApplyEvent(rootView);
        return rootView;
    }

    /**
     * init views
     *
     * @param view //view
     */
    private void onApplyViews(View view) {
        imageFacebook = view.findViewById(R.id.image_facebook);
        imageGoogle = view.findViewById(R.id.image_google);
        loginButton = view.findViewById(R.id.facebook_login_button);
        buttonQuickPlay = view.findViewById(R.id.button_quick_play);
        textHotline = view.findViewById(R.id.text_hotline);
        ESDKConfig config = ESdkProperties.self().getAppConfig();
        // With no app config loaded yet, the hotline text keeps whatever the layout supplies.
        if (config != null) {
            textHotline.setText(String.format("%s %s", getString(R.string.str_text_hotline), config.getHotline()));
        }
    }

    /**
     * apply click listener
     *
     * @param view //view
     */
    private void onApplyEvent(View view) {
        view.findViewById(R.id.button_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Login, quick play and both social icons act only when isEnoughTime returns true;
                // register, close, support and hotline do not check it.
                if (isEnoughTime()) {
                    getOwnActivity().moveTo(1);
                }
            }
        });
        buttonQuickPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isEnoughTime()) {
                    playNow();
                }
            }
        });
        view.findViewById(R.id.text_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getOwnActivity().moveTo(3);
            }
        });
        view.findViewById(R.id.button_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getOwnActivity().finish();
            }
        });
        view.findViewById(R.id.button_support).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getOwnActivity().moveTo(5);
            }
        });
        imageFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEnoughTime()) {
                    try {
                        // Ends the current SDK session, then triggers the hidden Facebook button,
                        // whose result comes back through callbackManager; exceptions here are
                        // only printed and the listener is not told.
                        ESdk.logout();
                        loginButton.performClick();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });
        imageGoogle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isEnoughTime()) {
                    ESdk.logout();
                    // Signing the Google client out first makes the sign-in intent show the
                    // account picker again instead of reusing the last account.
                    mGoogleSignInClient.signOut();
                    Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                    startActivityForResult(signInIntent, RC_SIGN_IN);
                }
            }
        });
        view.findViewById(R.id.text_hotline).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Config is read at click time; if it is still null, the tap does nothing.
                ESDKConfig config = ESdkProperties.self().getAppConfig();
                if (config != null) {
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    // ACTION_DIAL with a tel: URI opens the dialer with the hotline prefilled,
                    // without placing the call.
                    intent.setData(Uri.parse("tel:" + config.getHotline()));
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must exist before registerCallback below and before any activity result arrives.
        callbackManager = CallbackManager.Factory.create();
        loginButton.setReadPermissions(Arrays.asList("email"));
        // Binding the button to this fragment sends the Facebook login result to this fragment's
        // onActivityResult.
        loginButton.setFragment(this);
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // Exchanges the Facebook access token with the backend, which returns the SDK
                // user.
                NetworkManager.self().facebook(loginResult.getAccessToken().getToken(), new RequestCallBack<ESDKUser>() {
                    @Override
                    public void onSuccessful(final ESDKUser user) {
                        // Starts an asynchronous Graph request; the user is stored and reported
                        // without waiting for it.
                        collectFacebookStuffs();
                        ESdkProperties.self().setUser1(user);
                        // A login count of 0 means a first login, so RegisterKit is sent in
                        // addition to LoginKit.
                        if (user.getLoginCount() == 0) {
                            RegisterKit.self().send();
                        }
                        LoginKit.self().send();
                        if (callBack != null) {
                            callBack.successful(user);
                        }
                    }

                    @Override
                    public void onFailure(String message) {
                        if (callBack != null) {
                            callBack.failure(message);
                        }
                    }
                });
            }

            @Override
            public void onCancel() {
                if (callBack != null) {
                    // Cancel and error both report the same fixed message to the listener; only
                    // the log line differs.
                    callBack.failure("Vui lòng kiểm tra tài khoản facebook.");
                }
                LoggerUtil.e(TAG, "Facebook cancel");
            }

            @Override
            public void onError(FacebookException e) {
                LoggerUtil.e(TAG, "Facebook failed: " + e.toString());
                if (callBack != null) {
                    callBack.failure("Vui lòng kiểm tra tài khoản facebook.");
                }
            }
        });

        // requestIdToken with the server client id is what makes account.getIdToken return a token
        // for NetworkManager.google in onActivityResult.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.google_server_client_id))
                .requestEmail()
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(getOwnActivity(), gso);
    }


    /**
     * Fetches token_for_business for the current Facebook token; Graph also returns id. On success
     * both are cached. If parsing throws, for example on a missing field, both cache entries are
     * set to empty strings. If the response carries an error, nothing is written and earlier
     * cached values stay.
     */
    private void collectFacebookStuffs() {
        new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "/me?fields=token_for_business",
                null,
                HttpMethod.GET,
                new GraphRequest.Callback() {
                    public void onCompleted(GraphResponse response) {
                        /* handle the result */
                        try {
                            if(response.getError() == null){
                                String token = response.getJSONObject().getString("token_for_business");
                                String fb_id = response.getJSONObject().getString("id");
                                CacheUtils.self().putToCache(CacheUtils.KEY_FB_TOKEN,token);
                                CacheUtils.self().putToCache(CacheUtils.KEY_FB_ID,fb_id);
                            }
                        } catch (Exception e){
                            CacheUtils.self().putToCache(CacheUtils.KEY_FB_TOKEN,"");
                            CacheUtils.self().putToCache(CacheUtils.KEY_FB_ID,"");
                            e.printStackTrace();
                        }

                    }
                }
        ).executeAsync();
    }

    @Override
    protected LoginActivity getOwnActivity() {
        // The host must be a LoginActivity; moveTo and showSupportScreen come from it.
        return (LoginActivity) super.getActivity();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Facebook's manager gets the result first. The Google branch below then handles only
        // RC_SIGN_IN.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // getResult throws ApiException when Google sign-in fails or is cancelled; the
                // catch logs the status code and reports a fixed message.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                // A null account ends here without calling the listener.
                if (account == null) return;
                NetworkManager.self().google(account.getIdToken(), new RequestCallBack<ESDKUser>() {
                    @Override
                    public void onSuccessful(final ESDKUser user) {
                        // Same handling as the Facebook path except that no Graph data is
                        // collected.
                        ESdkProperties.self().setUser1(user);
                        if (user.getLoginCount() == 0) {
                            RegisterKit.self().send();
                        }
                        LoginKit.self().send();
                        if (callBack != null) {
                            callBack.successful(user);
                        }
                    }

                    @Override
                    public void onFailure(String message) {
                        if (callBack != null) {
                            callBack.failure(message);
                        }
                    }
                });
            } catch (ApiException e) {
                LoggerUtil.e(TAG, "Google failed: " + e.getStatusCode());
                if (callBack != null) {
                    callBack.failure("Vui lòng kiểm tra tài khoản google");
                }
            }
        }
    }

    /**
     * If a quick-play account is already stored as user2, logs in with its username and password.
     * Otherwise asks the backend for a new quick-play account and stores it as both user1 and
     * user2, so the next tap takes the first branch. Both branches set the quick-play flag to 1.
     */
    private void playNow() {
        if (ESdkProperties.self().getUser2() != null) {
            String appId = ESdkProperties.self().getAppId();
            String username = ESdkProperties.self().getUser2().getUsername();
            String password = ESdkProperties.self().getUser2().getPassword();
            NetworkManager.self().login(appId, username, password, new RequestCallBack<ESDKUser>() {
                @Override
                public void onSuccessful(final ESDKUser user) {
                    try {
                        ESdkProperties.self().setUser1(user);
                        ESdkProperties.self().setQuickPlay(1);
                        LoginKit.self().send();
                        if (callBack != null)
                            callBack.successful(user);
                        // Runs after the listener is told of success; any exception in this block
                        // is only printed, so the listener may already have been called.
                        if (!ESdkProperties.self().isUpdatedQuickPlay()) {
                            getOwnActivity().showSupportScreen();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(String message) {
                    if (callBack != null)
                        callBack.failure(message);
                }
            });
        } else {
            NetworkManager.self().quickPlay(new RequestCallBack<ESDKUser>() {
                @Override
                public void onSuccessful(final ESDKUser user) {
                    ESdkProperties.self().setQuickPlay(1);
                    ESdkProperties.self().setUser1(user);
                    ESdkProperties.self().setUser2(user);
                    // A new quick-play account sends all three kits, including RegisterKit.
                    QuickPlayKit.self().send();
                    LoginKit.self().send();
                    RegisterKit.self().send();
                    if (callBack != null)
                        callBack.successful(user);
                }

                @Override
                public void onFailure(String message) {
                    if (callBack != null)
                        callBack.failure(message);
                }
            });
        }
    }

    /**
     * Replaces any earlier listener; passing null silences every login outcome.
     */
    public void setOnLoginListener(CallBack.RequestWith<ESDKUser, String> requestWith) {
        this.callBack = requestWith;
    }

}
