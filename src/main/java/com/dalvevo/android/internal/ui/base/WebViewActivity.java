/*
 * Opens a url in a full-screen WebView activity: start packs the title flag and url into the
 * intent, and onCreate reads them back, sets up the action bar, then builds, configures and loads
 * the WebView.
 */
package com.dalvevo.android.internal.ui.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.webkit.WebView;

import com.dalvevo.android.internal.ESdkDefine;
import com.dalvevo.android.utils.UiUtil;

/**
 * Shows a page in a WebView; with the title flag the action bar shows the url, otherwise it is
 * hidden.
 */
public class WebViewActivity extends CoreActivity {

    public static void start(Activity activity, boolean showTitle, String url) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra(ESdkDefine.KEY_TITLE, showTitle);
        intent.putExtra(ESdkDefine.KEY_CLICK_URL, url);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra(ESdkDefine.KEY_CLICK_URL);
        ActionBar actionBar = getSupportActionBar();
        // The support action bar is null under a theme without one, and the title flag is then
        // ignored.
        if (actionBar != null) {
            if (getIntent().getBooleanExtra(ESdkDefine.KEY_TITLE, false)) {
                actionBar.setTitle(url);
            } else {
                actionBar.hide();
            }
        }
        // The view is configured through UiUtil before it becomes the content and before the load,
        // so the settings apply to the first page.
        WebView webView = new WebView(this);
        UiUtil.WebViewConfig.applySettingForWebView(webView);
        setContentView(webView);
        webView.loadUrl(url);
    }
}
