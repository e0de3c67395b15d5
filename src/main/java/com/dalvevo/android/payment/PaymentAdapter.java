/*
 * Recycler adapter listing payment options, each shown as a price with its currency and an icon
 * loaded from a URL. The fragment fills it through replaceAll and reads the tapped option back
 * through getItem.
 */
package com.dalvevo.android.payment;

import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalvevo.android.R;
import com.dalvevo.android.internal.model.ESDKPayment;
import com.dalvevo.android.storage.GlideUtil;
import com.dalvevo.android.utils.CommonUtil;
import com.dalvevo.android.utils.UiUtil;

import java.util.ArrayList;
import java.util.List;

class PaymentAdapter extends RecyclerView.Adapter<PaymentAdapter.PaymentViewHolder> {

    private List<ESDKPayment> mData = new ArrayList<>();
    private boolean mIsPortrait = false;


    /**
     * The orientation flag is fixed at construction and decides the item height for every view
     * this adapter creates.
     */
    PaymentAdapter(boolean mIsPortrait) {
        this.mIsPortrait = mIsPortrait;
    }

    @NonNull
    @Override
    public PaymentViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int type) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_inapp, viewGroup, false);
        if (mIsPortrait) {
            // In portrait each row's height is a quarter of the screen width, for example 270 for
            // a width of 1080. In landscape, rows size to their content.
            view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, CommonUtil.getScreenWidth(viewGroup.getContext()) / 4));
        } else {
            view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        }
        return new PaymentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PaymentViewHolder paymentViewHolder, int position) {
        if (this.mData != null && this.mData.size() > 0) {
            ESDKPayment payment = this.mData.get(position);
            if (payment != null) {
                paymentViewHolder.bind(payment.getPrice(), payment.getCurrency(), payment.getIcon());
            }
        }
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    void replaceAll(List<ESDKPayment> list) {
        // A null list is ignored and the current items stay. Otherwise the elements are copied
        // into this adapter's own list, so later changes to the caller's list do not reach it.
        if (list == null) return;
        if (mData == null) mData = new ArrayList<>();
        mData.clear();
        mData.addAll(list);
        notifyDataSetChanged();
    }

    ESDKPayment getItem(int position) {
        // An out-of-range position returns null instead of throwing, and the click handler treats
        // that as an error.
        try {
            return mData.get(position);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }


    class PaymentViewHolder extends RecyclerView.ViewHolder {
        TextView textPrice;
        AppCompatImageView imageView;

        PaymentViewHolder(View view) {
            super(view);
            textPrice = view.findViewById(R.id.text_price);
            imageView = view.findViewById(R.id.image_view);
        }

        void bind(String price, String currency, String url) {
            try {
                // The price arrives as a string. If it parses as a long, UiUtil formats it.
                // Otherwise, for example with "4.99", the raw value is shown, as in "4.99 USD".
                textPrice.setText(String.format("%s %s", UiUtil.formatWithComma(Long.parseLong(price)) ,currency));
            } catch (Exception e) {
                textPrice.setText(String.format("%s %s", price ,currency));
            }
            GlideUtil.makeFitCenter(imageView, url);
        }
    }
}
