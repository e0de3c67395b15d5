/*
 * Creates an account in one of two modes chosen from the app config. When isSetting22 is true, the
 * fields are hidden and the register button opens getSetting23 in WebViewActivity. Otherwise the
 * username, password and email are sent with NetworkManager.register. onCreateView calls
 * onApplyViews, which binds the views and picks the mode, before onApplyEvent wires the buttons,
 * so the mode and url are set before any click. A successful registration stores the user, sends
 * the register and login kits, and hands the user to the listener set with setOnRegisterListener;
 * a failure hands on the server message.
 */
package com.dalvevo.android.user;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dalvevo.android.R;
import com.dalvevo.android.internal.CallBack;
import com.dalvevo.android.internal.ESdkProperties;
import com.dalvevo.android.internal.kit.LoginKit;
import com.dalvevo.android.internal.kit.RegisterKit;
import com.dalvevo.android.internal.model.ESDKConfig;
import com.dalvevo.android.internal.model.ESDKUser;
import com.dalvevo.android.internal.network.NetworkManager;
import com.dalvevo.android.internal.network.RequestCallBack;
import com.dalvevo.android.internal.ui.base.CoreFragment;
import com.dalvevo.android.internal.ui.base.WebViewActivity;
import com.dalvevo.android.internal.ui.xwidgets.XTextView;

public class RegisterFragment extends CoreFragment {

    private TextInputLayout textInputLayout = null;
    /**
     * Holds the username, password and email at indices 0, 1 and 2; register reads them by these
     * same indices.
     */
    private EditText[] editTexts = null;
    private CallBack.RequestWith<ESDKUser, String> callBack = null;
    private XTextView textHotline;

    /**
     * With no config, both keep their defaults, false and null, so the form stays visible and the
     * network path is used.
     */
    private boolean isRegister = false;
    private String url;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_register, container, false);
        onApplyViews(view);
        onApplyEvent(view);
        return view;
    }

    private void onApplyViews(View view) {
        editTexts = new EditText[3];
        editTexts[0] = (EditText) view.findViewById(R.id.text_view_username);
        editTexts[1] = (EditText) view.findViewById(R.id.text_view_password);
        editTexts[2] = (EditText) view.findViewById(R.id.text_view_email);
        textHotline = (XTextView) view.findViewById(R.id.text_hotline);
        textInputLayout = (TextInputLayout) view.findViewById(R.id.layout_password);
        ESDKConfig eSdkConfig = ESdkProperties.self().getAppConfig();
        if (eSdkConfig != null) {
            isRegister = eSdkConfig.isSetting22();
            // url takes the config value only in web mode; in form mode it is the empty string and
            // register never reads it.
            url = isRegister ? eSdkConfig.getSetting23() : "";
            // Registration through a web page hides the input fields
            for (EditText editText : editTexts)
                editText.setVisibility(isRegister ? View.GONE : View.VISIBLE);
            // The password layout is hidden or shown together with the fields, so web mode shows
            // none of the form.
            textInputLayout.setVisibility(isRegister ? View.GONE : View.VISIBLE);
            String message = String.format("%s %s", getString(R.string.str_text_hotline), eSdkConfig.getHotline());
            textHotline.setText(message);
        }
    }

    private void onApplyEvent(View view) {
        view.findViewById(R.id.button_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // register runs only when isEnoughTime returns true; otherwise the click does
                // nothing.
                if (isEnoughTime())
                    register();
            }
        });
        view.findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back returns to index 0, while support moves to index 5, the index the other
                // screens also use for support.
                getOwnActivity().moveTo(0);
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
        view.findViewById(R.id.text_hotline).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ESDKConfig eSdkConfig = ESdkProperties.self().getAppConfig();
                if (eSdkConfig != null) {
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse(String.format("tel:%s", eSdkConfig.getHotline())));
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected LoginActivity getOwnActivity() {
        // Throws ClassCastException under any other host and returns null once the fragment is
        // detached.
        return (LoginActivity) super.getActivity();
    }

    private void register() {
        if (isRegister) {
            // In web mode no input is read or checked; the page at url handles registration, and
            // no listener is called from here.
            WebViewActivity.start(getOwnActivity(), true, url);
        } else {
            String appId = ESdkProperties.self().getAppId();
            final String u, p, e;
            u = editTexts[0].getText().toString();
            p = editTexts[1].getText().toString();
            e = editTexts[2].getText().toString();
            // Only the username and password are required here; the email may be empty and is sent
            // as it is.
            if (TextUtils.isEmpty(u) || TextUtils.isEmpty(u) || TextUtils.isEmpty(p)) {
                getOwnActivity().showError(getString(R.string.str_require), null);
                return;
            }

            getOwnActivity().showProgress(true);
            // The username is passed twice, as both the second and the fifth argument.
            NetworkManager.self().register(appId, u, p, e, u, new RequestCallBack<ESDKUser>() {
                @Override
                public void onSuccessful(ESDKUser eSdkUser) {
                    // The progress indicator is hidden first, so it goes away even if a later step
                    // throws; a detached fragment has no activity and skips it. The user is stored
                    // before the register and login kits are sent. Any exception is printed and
                    // swallowed, so the listener is not called if an earlier step fails.
                    try {
                        if (getOwnActivity() != null) getOwnActivity().showProgress(false);
                        ESdkProperties.self().setUser1(eSdkUser);
                        RegisterKit.self().send();
                        LoginKit.self().send();
                        if (callBack != null)
                            callBack.successful(eSdkUser);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onFailure(String message) {
                    try {
                        // On a detached fragment getOwnActivity returns null and this call throws;
                        // the catch prints the exception, and the listener is skipped.
                        getOwnActivity().showProgress(false);
                        if (callBack != null)
                            callBack.failure(message);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Replaces any earlier listener; with null, register results go to no listener.
     */
    public void setOnRegisterListener(CallBack.RequestWith<ESDKUser, String> callBack) {
        this.callBack = callBack;
    }
}
