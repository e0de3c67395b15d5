/*
 * Offers account choices that depend on the user stored as getUser2. Protecting the account moves
 * the LoginActivity to index 4, but only when that user exists and isUpdatedQuickPlay is false.
 * Restoring moves to index 6 whenever the user exists. In every other case an error message is
 * shown. Back moves to index 0, close finishes the activity, and the hotline label shows and dials
 * the number from the app config. Each navigation casts the host to LoginActivity, so another host
 * would throw.
 */
package com.dalvevo.android.user;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvevo.android.R;
import com.dalvevo.android.internal.ESdkProperties;
import com.dalvevo.android.internal.model.ESDKConfig;
import com.dalvevo.android.internal.ui.base.CoreFragment;

public class SupportFragment extends CoreFragment {

    private AppCompatImageView buttonBack;
    private TextView textHotline;

    @SuppressWarnings("ConstantConditions")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_support, container, false);
        onApplyViews(view);
        return view;
    }

    public void onApplyViews(View view) {
        // buttonBack is kept in a field so hideBackButton can reach it after the view is built.
        buttonBack = (AppCompatImageView) view.findViewById(R.id.button_back);
        view.findViewById(R.id.button_protect_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ESdkProperties.self().getUser2() != null) {
                    // A missing user gets the not-have-quickplay message before the flag is looked
                    // at. An already updated account gets the update-once message, so index 4 is
                    // reachable only while isUpdatedQuickPlay is false.
                    if (!ESdkProperties.self().isUpdatedQuickPlay())
                        ((LoginActivity) getOwnActivity()).moveTo(4);
                    else
                        ((LoginActivity) getOwnActivity()).showError(getString(R.string.str_update_once), null);
                } else
                    ((LoginActivity) getOwnActivity()).showError(getString(R.string.str_not_have_quickplay), null);
            }
        });
        view.findViewById(R.id.button_restore_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ESdkProperties.self().getUser2() != null)
                    ((LoginActivity) getOwnActivity()).moveTo(6);
                else
                    ((LoginActivity) getOwnActivity()).showError(getString(R.string.str_not_have_quickplay), null);
            }
        });
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((LoginActivity) getOwnActivity()).moveTo(0);
            }
        });
        view.findViewById(R.id.button_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getOwnActivity().finish();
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
        // This is the same view that got the dial listener above; its text changes only when a
        // config is present.
        textHotline = (TextView) view.findViewById(R.id.text_hotline);
        ESDKConfig eSdkConfig = ESdkProperties.self().getAppConfig();
        if (eSdkConfig != null) {
            String message = String.format("%s %s", getString(R.string.str_text_hotline), eSdkConfig.getHotline());
            textHotline.setText(message);
        }
    }

    /**
     * Call only after onCreateView, since buttonBack stays null until onApplyViews runs. GONE also
     * removes the button's space from the layout.
     */
    public void hideBackButton() {
        buttonBack.setVisibility(View.GONE);
    }
}
