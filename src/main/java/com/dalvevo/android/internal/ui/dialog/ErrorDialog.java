/*
 * Shows a modal error message rendered from HTML, with one button that closes the dialog and then
 * runs an optional click listener. The text is set through show(String, listener), and the window
 * width is set from the host activity's screen size when the dialog is created.
 */
package com.dalvevo.android.internal.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dalvevo.android.R;
import com.dalvevo.android.utils.CommonUtil;

public class ErrorDialog extends Dialog {

    private TextView textView = null;
    private Activity mOwnerActivity;
    private View.OnClickListener mClickListener = null;

    public ErrorDialog(Context context) {
        super(context, R.style.CoreAppTheme_Dialog);
        // With a non-activity context there is no owner activity, so the screen-size adjustment in
        // onCreate is skipped.
        mOwnerActivity = context instanceof Activity ? (Activity) context : null;
        if (mOwnerActivity != null) {
            setOwnerActivity(mOwnerActivity);
        }
        // Neither the back key nor a touch outside closes it, so the user leaves through the
        // button.
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.mOwnerActivity = getOwnerActivity();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.dialog_error);

        Window window = this.getWindow();
        if (window != null){
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            adjustDialogByScreenSize(window, layoutParams);
        }

        this.textView = findViewById(R.id.text_view);
        findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing before the listener runs means the listener sees the dialog already
                // closed and its text cleared.
                ErrorDialog.this.dismiss();
                if (mClickListener != null) {
                    mClickListener.onClick(v);
                }
            }
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Clears the message so a reused dialog never briefly shows the old text; before the first
        // show there is no text view yet.
        if (textView != null) {
            textView.setText("");
        }
    }

    /**
     * Works in dp so the threshold does not depend on pixel density. For example, 1080x1920 px at
     * density 3 is 360x640 dp; the smaller side, 360, is not above 600, so the width becomes 8/10
     * of the screen width. Multiplying before dividing keeps integer math from truncating the
     * fraction to zero.
     */
    private void adjustDialogByScreenSize(Window window, WindowManager.LayoutParams layoutParams){
        try {
            if (getOwnerActivity() != null) {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                getOwnerActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                int width = displayMetrics.widthPixels;
                int height = displayMetrics.heightPixels;
                float densityRatio = displayMetrics.density;
                float dp_width = width / densityRatio;
                float dp_height = height / densityRatio;
                float min = Math.min(dp_width, dp_height);
                if (min > 720) {
                    layoutParams.width = CommonUtil.getScreenWidth(mOwnerActivity) * 2 / 3;
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                } else {
                    if (min > 600) {
                        layoutParams.width = CommonUtil.getScreenWidth(mOwnerActivity) * 2 / 3;
                        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    } else {
                        layoutParams.width = CommonUtil.getScreenWidth(mOwnerActivity) * 8 / 10;
                        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        window.setAttributes(layoutParams);
                    }
                }
            }
        } catch (Exception e) {
            // A failure while measuring leaves the size the theme gives.
            e.printStackTrace();
        }
    }

    public void show(String errorMsg, View.OnClickListener clickListener){
        // super.show() comes first because onCreate runs on the first show, and only then is the
        // text view that setText needs created.
        super.show();
        try {
            textView.setText(Html.fromHtml(errorMsg));
            this.mClickListener = clickListener;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
