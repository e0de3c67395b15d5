/*
 * Shows the signed-in user's username, phone and email and lets them send an updated email and
 * phone. onCreateView inflates the layout, fills the fields from NetworkManager.getUserInfo and
 * wires the buttons. update posts the typed values with updatePlayerInfo and reports the result
 * through the host UserActivity's showError. The listener given to setOnChangeListener is told of
 * a successful update only when the user clicks the success message.
 */
package com.dalvevo.android.user;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputEditText;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import com.dalvevo.android.R;
import com.dalvevo.android.internal.CallBack;
import com.dalvevo.android.internal.ESdkProperties;
import com.dalvevo.android.internal.model.ESDKUser;
import com.dalvevo.android.internal.network.NetworkManager;
import com.dalvevo.android.internal.network.RequestCallBack;
import com.dalvevo.android.internal.ui.base.CoreFragment;
import com.dalvevo.android.utils.LoggerUtil;

public class AccountFragment extends CoreFragment {
    private CallBack.RequestWith<String, String> callBack = null;
    public static final String TAG = "AccountFragment";
    private TextInputEditText textViewEmail;
    private TextInputEditText textViewPhone;
    private TextInputEditText textViewUserName;
    private View emailLayout;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_account_info, container, false);

        textViewPhone = (TextInputEditText) view.findViewById(R.id.text_view_phone);
        textViewEmail = (TextInputEditText) view.findViewById(R.id.text_view_email);
        textViewUserName = (TextInputEditText) view.findViewById(R.id.text_view_username);
        // The username is not editable. Making it unfocusable lets a tap reach the click listener
        // that copies it.
        textViewUserName.setFocusable(false);
        textViewUserName.setFocusableInTouchMode(false);
        // hide the email field unless the quick play account has been updated
        emailLayout = view.findViewById(R.id.layout_email);
        // The email row stays in the layout but hidden, so update still sends whatever text it
        // holds.
        if(!ESdkProperties.self().isUpdatedQuickPlay()) {
            emailLayout.setVisibility(View.GONE);
        }

        onSyncData();
        onApplyEvent(view);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // This is reapplied on every resume so the keyboard stays hidden when the fragment returns
        // to the screen.
        getOwnActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    protected UserActivity getOwnActivity() {
        return (UserActivity) getActivity();
    }

    @Override
    public String toString() {
        return TAG;
    }

    private void onApplyEvent(View view) {
        view.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                update();
            }
        });

        textViewUserName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboardManager = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                // The field's current text is copied as plain text, then a short toast confirms
                // it.
                ClipData clipData = ClipData.newPlainText("Copied Text", textViewUserName.getText().toString());
                clipboardManager.setPrimaryClip(clipData);

                Toast.makeText(getContext(), "Sao chép tên đăng nhập vào clipboard", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void onSyncData() {
        NetworkManager.self().getUserInfo(new RequestCallBack<ESDKUser>() {
            @Override
            public void onSuccessful(ESDKUser query) {
                String username = query.getUsername();
                String phone = query.getPhone();
                String email = query.getEmail();
                // An email of "undefined", in any letter case, is treated as empty.
                if (TextUtils.isEmpty(email) || email.equalsIgnoreCase("undefined")) {
                    email = "";
                }
                textViewEmail.setText(TextUtils.isEmpty(email) ? "" : email);
                // A known email locks the field, so only an account without one can set it from
                // here.
                if (!TextUtils.isEmpty(email)) {
                    textViewEmail.setEnabled(false);
                    textViewEmail.setFocusable(false);
                }

                textViewPhone.setText(TextUtils.isEmpty(phone) ? "" : phone);
                textViewUserName.setText(TextUtils.isEmpty(username) ? "" : username);
            }

            @Override
            public void onFailure(String message) {
                // A failed load only logs, leaving the fields as inflated.
                LoggerUtil.e(message);
            }
        });
    }

    private void update() {
        // Values are sent as typed, with no checks here.
        String email = textViewEmail.getText().toString();
        String phone = textViewPhone.getText().toString();

        NetworkManager.self().updatePlayerInfo(email, phone, new RequestCallBack<Object>() {
            @Override
            public void onSuccessful(Object result) {
                try {
                    // The success text goes through showError. The listener, if set, is called
                    // with the same text only when the user clicks the message. The try/catch
                    // keeps an exception from a detached fragment, such as a null activity or
                    // getString without a context, inside this callback.
                    getOwnActivity().showError(getString(R.string.str_update_success), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (callBack != null) {
                                callBack.successful(getString(R.string.str_update_success));
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String message) {
                try {
                    getOwnActivity().showError(message, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Replaces any earlier listener, and null turns notification off.
     */
    public void setOnChangeListener(CallBack.RequestWith<String, String> onChangeListener) {
        this.callBack = onChangeListener;
    }
}
