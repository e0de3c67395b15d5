/*
 * Shows the stored quick-play account (user2) in read-only fields: username, phone and email. Back
 * and support route to the hosting LoginActivity, close finishes it, and the hotline opens the
 * dialer. Views are bound in onCreateView but filled in onResume, so the data is refreshed each
 * time the fragment returns. Tapping the username copies it to the clipboard.
 */
package com.dalvevo.android.user;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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
import com.dalvevo.android.internal.ESdkProperties;
import com.dalvevo.android.internal.model.ESDKConfig;
import com.dalvevo.android.internal.model.ESDKUser;
import com.dalvevo.android.internal.ui.base.CoreFragment;

public class PlayNowInfoFragment extends CoreFragment {

    /**
     * Display-only fields, bound in onSyncView and filled in onSyncData.
     */
    private TextInputEditText textViewPhone;
    private TextInputEditText textViewEmail;
    private TextInputEditText textViewUserName;
    public final static String TAG = "PlayNowInfoFragment";

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_play_now_info, container, false);
        onSyncView(rootView);
        onSyncEvent(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // All fields are read-only, so the soft keyboard is kept hidden whenever this screen
        // resumes.
        getOwnActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Refilled on each resume so a user2 changed elsewhere shows here.
        onSyncData();
    }

    @Override
    protected LoginActivity getOwnActivity() {
        // The host must be a LoginActivity, whose moveTo the buttons call.
        return (LoginActivity) getActivity();
    }

    @NonNull
    @Override
    public String toString() {
        // Returns the TAG constant rather than the default class-name-and-hash text.
        return TAG;
    }

    private void onSyncView(View view) {
        textViewPhone = view.findViewById(R.id.text_view_phone);
        textViewEmail = view.findViewById(R.id.text_view_email);
        textViewUserName = view.findViewById(R.id.text_view_username);
        // Username stays enabled, unlike phone and email, so it still receives clicks for copying
        // while never taking focus or opening the keyboard.
        textViewUserName.setFocusable(false);
        textViewUserName.setFocusableInTouchMode(false);
        textViewPhone.setEnabled(false);
        textViewPhone.setFocusable(false);
        textViewPhone.setFocusableInTouchMode(false);
        textViewEmail.setEnabled(false);
        textViewEmail.setFocusable(false);
        textViewEmail.setFocusableInTouchMode(false);

    }

    private void onSyncEvent(View view) {
        // Back and support both call moveTo(5).
        view.findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getOwnActivity().moveTo(5);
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
                ESDKConfig config = ESdkProperties.self().getAppConfig();
                if (config != null) {
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + config.getHotline()));
                    startActivity(intent);
                }
            }
        });

        textViewUserName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the text currently shown, so a user2 with no username copies an empty
                // string.
                ClipData clip = ClipData.newPlainText("Copied Text", textViewUserName.getText().toString());
                clipboard.setPrimaryClip(clip);
                // A short toast confirms the copy with a fixed message.
                Toast.makeText(getContext(), "Sao chép tên đăng nhập vào clipboard", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void onSyncData() {
        // With no user2 stored, the fields keep whatever they last showed.
        ESDKUser user = ESdkProperties.self().getUser2();
        if (user != null) {
            String username = user.getUsername();
            String phone = user.getPhone();
            String email = user.getEmail();
            // An empty email or the literal "undefined" in any letter case, such as "UNDEFINED",
            // is shown as blank.
            if (TextUtils.isEmpty(email) || email.equalsIgnoreCase("undefined"))
                email = "";
            textViewEmail.setText(email);
            if (!TextUtils.isEmpty(email)) {
                textViewEmail.setEnabled(false);
                textViewEmail.setFocusable(false);
            }
            // A null or empty phone or username is shown as an empty string rather than left
            // unset.
            textViewPhone.setText((!TextUtils.isEmpty(phone) ? phone : ""));
            textViewUserName.setText((!TextUtils.isEmpty(username) ? username : ""));
        }
    }
}
