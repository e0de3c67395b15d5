/*
 * Shows a password-reset screen inside LoginActivity: the user types an email, and verify sends it
 * through NetworkManager.forgotPassword, then passes the outcome to the listener set by
 * setOnChangePassListener. Its buttons switch the host activity to screen 0 (back) or screen 5
 * (support) through moveTo, or close the host. The hotline label is filled from the app config and
 * opens the phone dialer when tapped. Results that arrive while the listener is null are dropped,
 * so the listener must be set before a request finishes.
 */
package com.dalvevo.android.user;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvevo.android.R;
import com.dalvevo.android.internal.CallBack;
import com.dalvevo.android.internal.ESdkProperties;
import com.dalvevo.android.internal.model.ESDKConfig;
import com.dalvevo.android.internal.model.ESDKUser;
import com.dalvevo.android.internal.network.NetworkManager;
import com.dalvevo.android.internal.network.RequestCallBack;
import com.dalvevo.android.internal.ui.base.CoreFragment;

public class ForgotPasswordFragment extends CoreFragment {

    EditText textViewEmail;
    TextView textHotline;
    /**
     * Receives the reset result. A success passes null rather than a user, so a listener such as
     * LoginActivity's finishes without reporting any user.
     */
    CallBack.RequestWith<ESDKUser, String> callBack = null;


    public ForgotPasswordFragment(){

    };

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_forgot, container, false);


        onApplyViews(mView);

        return mView;
    }

    private void onApplyViews(View mView) {

        mView.findViewById(R.id.text_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getOwnActivity().moveTo(0);
            }
        });

        mView.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                verify();
            }
        });
        mView.findViewById(R.id.button_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getOwnActivity().finish();
            }
        });
        mView.findViewById(R.id.button_support).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getOwnActivity().moveTo(5);
            }
        });

        mView.findViewById(R.id.text_hotline).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The config is read again when the label is tapped, and a null config makes the
                // tap do nothing. ACTION_DIAL only opens the dialer with the number filled in; it
                // does not place the call.
                ESDKConfig esdkConfig = ESdkProperties.self().getAppConfig();
                if (esdkConfig != null) {
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + esdkConfig.getHotline()));
                    startActivity(intent);
                }
            }
        });

        textViewEmail = (EditText) mView.findViewById(R.id.text_view_email);

        textHotline = (TextView) mView.findViewById(R.id.text_hotline);

        // Without a config the label keeps its layout text; otherwise it reads the hotline prefix
        // string, a space, then the number.
        ESDKConfig esdkConfig = ESdkProperties.self().getAppConfig();
        if (esdkConfig != null) {
            textHotline.setText(String.format("%s %s", getString(R.string.str_text_hotline), esdkConfig.getHotline()));
        }
    }


    @Override
    protected LoginActivity getOwnActivity() {
        return (LoginActivity) super.getActivity();
    }


    private void verify() {

        // The text is sent as typed, with no empty or format check before the request.
        String email = textViewEmail.getText().toString();

        NetworkManager.self().forgotPassword(email, new RequestCallBack<Object>() {
            @Override
            public void onSuccessful(Object o) {
                if (callBack != null) {
                    callBack.successful(null);
                }
            }

            @Override
            public void onFailure(String error) {
                if (callBack != null) {
                    callBack.failure(error);
                }
            }
        });
    }

    public void setOnChangePassListener(CallBack.RequestWith<ESDKUser, String> callBack) {
        this.callBack = callBack;
    }
}
