package com.dalvevo.android.internal.ui.base;

import android.app.ProgressDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.dalvevo.android.internal.ui.dialog.ErrorDialog;

/**
 * Base of the SDK's screens: one error dialog and one progress dialog per activity.
 */
public class CoreActivity extends AppCompatActivity {

    private ErrorDialog errorDialog = null;
    private ProgressDialog progressDialog = null;

    /**
     * The listener runs after the dialog's button closes it.
     */
    public void showError(String message, View.OnClickListener clickListener) {
        // Created on first use and reused, so repeated errors share one dialog.
        if (errorDialog == null) {
            errorDialog = new ErrorDialog(this);
        }
        errorDialog.show(message, clickListener);
    }

    public void showProgress(boolean show) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            // Not cancelable by the user, so only showProgress(false) closes it.
            progressDialog.setCancelable(false);
        }
        if (show) {
            progressDialog.show();
        } else {
            progressDialog.dismiss();
        }
    }
}
