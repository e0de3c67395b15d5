/*
 * Screen that lists payment options and starts a purchase on tap. Each onStart asks NetworkManager
 * for the options, passing the payload from the arguments, and the callback either fills the
 * adapter or shows an error through the host, which must be a UserActivity. A tap looks the option
 * up in the adapter and calls the host's buy only when the app config allows it.
 */
package com.dalvevo.android.payment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalvevo.android.R;
import com.dalvevo.android.internal.CallBack;
import com.dalvevo.android.internal.ESdkProperties;
import com.dalvevo.android.internal.model.ESDKConfig;
import com.dalvevo.android.internal.model.ESDKPayment;
import com.dalvevo.android.internal.network.NetworkManager;
import com.dalvevo.android.internal.ui.base.CoreFragment;
import com.dalvevo.android.internal.ui.pager.RecyclerItemClickListener;
import com.dalvevo.android.user.UserActivity;
import com.dalvevo.android.utils.CommonUtil;
import com.dalvevo.android.utils.UiUtil;

import java.util.List;

public class PaymentFragment extends CoreFragment implements RecyclerItemClickListener.OnItemClickListener {

    public static final String TAG = PaymentFragment.class.getSimpleName();

    private PaymentAdapter adapter = null;
    private RecyclerView recyclerView = null;

    public static PaymentFragment getInstance() {
        return new PaymentFragment();
    }

    /**
     * The payload is stored in the arguments, so it survives fragment recreation and is read back
     * in onStart.
     */
    public static PaymentFragment getInstance(String payLoad) {
        PaymentFragment paymentFragment = new PaymentFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ESdkProperties.P_PAYLOAD, payLoad);
        paymentFragment.setArguments(bundle);
        return paymentFragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.fragment_payment, viewGroup, false);

        recyclerView = view.findViewById(R.id.recycler_view);
        UiUtil.makePaymentView(getOwnActivity(), recyclerView, CommonUtil.isOrientationPortrait(getOwnActivity()));
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), this));

        // The adapter outlives the view, so a recreated view reuses its items. Its orientation
        // flag stays as measured when the adapter was first made.
        if (adapter == null) {
            adapter = new PaymentAdapter(CommonUtil.isOrientationPortrait(getOwnActivity()));
        }
        recyclerView.setAdapter(adapter);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Bundle bundle = getArguments();
        // Without arguments the payload is an empty string. With arguments that lack the key,
        // getString returns null.
        String payload = bundle != null ? bundle.getString(ESdkProperties.P_PAYLOAD) : "";
        // This runs on every start, so returning to the screen fetches the list again.
        NetworkManager.self().getPayments(payload, this.paymentCallback);
    }

    @Override
    protected UserActivity getOwnActivity() {
        // The cast throws ClassCastException when the host is any other activity.
        return ((UserActivity)getActivity());
    }

    @Override
    public void onItemClick(View view, int position) {
        ESDKPayment payment = adapter.getItem(position);
        if (payment != null) {
            ESDKConfig config = ESdkProperties.self().getAppConfig();
            // When the config is missing or the setting is off, the tap does nothing.
            if (config != null && config.isSetting05()) {
                getOwnActivity().buy(payment.getId(), payment.getPrice(), payment.getCurrency());
            }
        } else {
            getOwnActivity().showError(getString(R.string.str_st_wrong), null);
        }
    }

    CallBack.RequestWith<List<ESDKPayment>, String> paymentCallback = new CallBack.RequestWith<List<ESDKPayment>, String>() {
        @Override
        public void successful(List<ESDKPayment> result) {
            try {
                // A null or empty result leaves the items already shown in place.
                if (result != null && !result.isEmpty()) {
                    adapter.replaceAll(result);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void failure(String e) {
            try {
                getOwnActivity().showError(e, null);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    @Override
    public String toString() {
        return TAG;
    }
}
