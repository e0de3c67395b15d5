/*
 * Lets the user attach an email and a new password to the current account: the form is checked
 * locally, sent with NetworkManager.quickPlayUpdate, and the result is shown through the hosting
 * LoginActivity. The screen also shows a hotline number from the app config and dials it on tap.
 * Its close, back and support buttons either finish the activity or switch it with moveTo. Every
 * handler reaches the activity through getOwnActivity, so the fragment must be hosted by a
 * LoginActivity.
 */
package com.dalvevo.android.user;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputEditText;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvevo.android.R;
import com.dalvevo.android.internal.CallBack;
import com.dalvevo.android.internal.ESdkProperties;
import com.dalvevo.android.internal.model.ESDKConfig;
import com.dalvevo.android.internal.model.ESDKUser;
import com.dalvevo.android.internal.network.NetworkManager;
import com.dalvevo.android.internal.network.RequestCallBack;
import com.dalvevo.android.internal.ui.base.CoreFragment;

public class QPUpdateInfoFragment extends CoreFragment {

    public static final String TAG = "QPUpdateInfoFragment";
    private CallBack.RequestWith<ESDKUser, String> callBack = null;
    private TextInputEditText textViewEmail, textPass1, textPass2;
    private TextView textHotline;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_update_info, container, false);
        textViewEmail = (TextInputEditText) view.findViewById(R.id.text_view_email);
        textPass1 = (TextInputEditText) view.findViewById(R.id.text_pass_new_1);
        textPass2 = (TextInputEditText) view.findViewById(R.id.text_pass_new_2);

        textHotline = (TextView) view.findViewById(R.id.text_hotline);
        // With no config loaded, the label keeps its layout text. With a config, the string
        // resource and the hotline are joined by one space, e.g. the prefix text followed by the
        // number.
        ESDKConfig eSdkConfig = ESdkProperties.self().getAppConfig();
        if (eSdkConfig != null) {
            String message = String.format("%s %s", getString(R.string.str_text_hotline), eSdkConfig.getHotline());
            textHotline.setText(message);
        }

        view.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                update();
            }
        });
        view.findViewById(R.id.button_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getOwnActivity().finish();
            }
        });
        // Back and support both move the activity to index 5, the same index the support button
        // uses on the register screen.
        view.findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getOwnActivity().moveTo(5);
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
                // The config is read again when the label is tapped; if it is null at that moment,
                // the tap does nothing.
                ESDKConfig eSdkConfig = ESdkProperties.self().getAppConfig();
                if (eSdkConfig != null) {
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    // ACTION_DIAL only opens the dialer with the number filled in, so no call
                    // permission is needed.
                    intent.setData(Uri.parse(String.format("tel:%s", eSdkConfig.getHotline())));
                    startActivity(intent);
                }
            }
        });
        return view;
    }

    @Override
    protected LoginActivity getOwnActivity() {
        // Throws ClassCastException if the host is another activity, and returns null once the
        // fragment is detached.
        return (LoginActivity) getActivity();
    }

    @Override
    public String toString() {
        return TAG;
    }

    /**
     * Checks run in order: first all three fields must be non-empty, then the two passwords must
     * match. The first failing check shows its message and returns, so no request is sent. E.g.
     * "abc" and "abd" pass the first check and stop at the second. Only p1 is sent, since it is
     * known to equal p2.
     */
    private void update() {
        String p1 = textPass1.getText().toString();
        String p2 = textPass2.getText().toString();
        String e = textViewEmail.getText().toString();
        if (TextUtils.isEmpty(p1) || TextUtils.isEmpty(p2) || TextUtils.isEmpty(e)) {
            getOwnActivity().showError(getString(R.string.str_require), null);
            return;
        }

        if (!p1.equals(p2)) {
            getOwnActivity().showError(getString(R.string.str_confirm_pass_error), null);
            return;
        }

        // Progress is switched on before the request and switched off in both outcomes, so the
        // indicator is not left showing after a reply.
        getOwnActivity().showProgress(true);
        NetworkManager.self().quickPlayUpdate(e, p1, new RequestCallBack<ESDKUser>() {
            @Override
            public void onSuccessful(ESDKUser eSdkUser) {
                getOwnActivity().showProgress(false);
                updateSuccess();
            }

            @Override
            public void onFailure(String message) {
                getOwnActivity().showProgress(false);
                getOwnActivity().showError(message, null);
            }
        });
    }

    /**
     * Success reuses the error dialog with a fixed message. Its click listener finishes the
     * activity, so the whole login screen closes once the user acknowledges it.
     */
    private void updateSuccess() {
        getOwnActivity().showError("Cập nhật thành công", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getOwnActivity().finish();
            }
        });
    }

    /**
     * Replaces any earlier listener; null clears it.
     */
    public void setOnUpdateListener(CallBack.RequestWith<ESDKUser, String> callBack) {
        this.callBack = callBack;
    }
}
