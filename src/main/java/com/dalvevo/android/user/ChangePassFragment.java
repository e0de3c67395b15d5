/*
 * Lets the user change their password from an old value and a new one typed twice. onCreateView
 * looks up the three fields and wires the submit button and, in portrait, a back link to the
 * account screen. changePassword checks the input, calls NetworkManager.changePassword and shows
 * the outcome through UserActivity.showError. A listener set with setOnChangeListener hears of
 * success only when the user clicks the success message.
 */
package com.dalvevo.android.user;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputEditText;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.dalvevo.android.R;
import com.dalvevo.android.internal.CallBack;
import com.dalvevo.android.internal.network.NetworkManager;
import com.dalvevo.android.internal.network.RequestCallBack;
import com.dalvevo.android.internal.ui.base.CoreFragment;
import com.dalvevo.android.utils.CommonUtil;

public class ChangePassFragment extends CoreFragment {
    /**
     * The fields are package-private and are set in onApplyViews, which runs before onApplyEvent
     * wires the button that reads them.
     */
    CallBack.RequestWith<String, String> callBack = null;
    TextInputEditText textPassOld;
    TextInputEditText textPassNew1;
    TextInputEditText textPassNew2;

    public static final String TAG = "ChangePassFragment";

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_change_password, container, false);

        onApplyViews(view);
        onApplyEvent(view);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // This is reapplied on each resume so the keyboard stays hidden when the fragment comes
        // back.
        getOwnActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    protected UserActivity getOwnActivity() {
        // The cast fails if any other activity hosts the fragment, and the method returns null
        // once the fragment is detached.
        return (UserActivity) getActivity();
    }

    @Override
    public String toString() {
        return TAG;
    }

    private void onApplyViews(View view) {
        textPassOld = (TextInputEditText) view.findViewById(R.id.text_pass_old);
        textPassNew1 = (TextInputEditText) view.findViewById(R.id.text_pass_new_1);
        textPassNew2 = (TextInputEditText) view.findViewById(R.id.text_pass_new_2);
    }

    private void onApplyEvent(View view) {
        view.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePassword();
            }
        });

        // A layout may lack text_back, so a null view is skipped. In portrait the link is shown
        // and returns to the account screen; otherwise it is hidden.
        View textBack = view.findViewById(R.id.text_back);

        if (textBack != null) {
            if (CommonUtil.isOrientationPortrait(getOwnActivity())) {
                textBack.setVisibility(View.VISIBLE);

                textBack.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getOwnActivity().moveToAccountInfo();
                    }
                });
            } else {
                textBack.setVisibility(View.GONE);
            }
        }
    }

    private void changePassword() {
        String passOld = textPassOld.getText().toString();
        String passNew1 = textPassNew1.getText().toString();
        String passNew2 = textPassNew2.getText().toString();

        // Only emptiness is checked here. An empty field shows the str_require message and nothing
        // is sent; otherwise all three values go out as typed.
        if (TextUtils.isEmpty(passOld) || TextUtils.isEmpty(passNew1) || TextUtils.isEmpty(passNew2)) {
            getOwnActivity().showError(getString(R.string.str_require), null);
            return;
        }

        NetworkManager.self().changePassword(passOld, passNew1, passNew2, new RequestCallBack<Object>() {
            @Override
            public void onSuccessful(Object result) {
                // Unlike AccountFragment, this callback has no try/catch of its own: once the
                // fragment is detached its first call throws, and NetworkProvider catches that.
                getOwnActivity().showError(getString(R.string.str_update_success), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener is read when the message is clicked, so one set after the
                        // request started still gets the call.
                        if (callBack != null) {
                            callBack.successful(getString(R.string.str_update_success));
                        }
                    }
                });
            }

            @Override
            public void onFailure(String message) {
                // The server's message is shown as is, with no text of the fragment's own.
                getOwnActivity().showError(message, null);
            }
        });
    }

    public void setOnChangeListener(CallBack.RequestWith<String, String> onChangeListener) {
        this.callBack = onChangeListener;
    }
}
