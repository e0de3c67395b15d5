/*
 * Shared UI setup: a standard layout for payment item lists, thousands grouping for prices, and a
 * fixed settings profile for WebViews.
 */
package com.dalvevo.android.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalvevo.android.internal.ui.pager.SpaceItemDecoration;

import java.text.DecimalFormat;

public final class UiUtil {

    public static void makePaymentView(Context context, RecyclerView recyclerView, boolean isLinear) {
        // Fixed size suits lists whose item count is settled before display; nested scrolling is
        // off, so the list scrolls with its parent. Each call adds another spacing decoration, so
        // calling twice on one view doubles it.
        recyclerView.setHasFixedSize(true);
        RecyclerView.RecycledViewPool recycledViewPool = new RecyclerView.RecycledViewPool();
        recyclerView.setRecycledViewPool(recycledViewPool);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.addItemDecoration(new SpaceItemDecoration(3));
        // Linear lays items in one vertical column; grid uses two columns.
        RecyclerView.LayoutManager manager = isLinear ?
                new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false) :
                new GridLayoutManager(context, 2, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
    }

    public static String formatWithComma(long price) {
        String retPrice = (price < 1000) ? String.valueOf(price) : "0";
        try {
            DecimalFormat decimalFormat = new DecimalFormat("###,###");
            // The "###,###" pattern groups digits by thousands with the locale's separator:
            // 1234567 becomes "1,234,567" in a US locale, and 999 stays "999".
            retPrice = decimalFormat.format(price);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return retPrice;
    }

    public static class WebViewConfig {
        @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
        public static void applySettingForWebView(WebView webView) {
            webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
            webView.getSettings().setDefaultTextEncodingName("utf-8");
            webView.setWebViewClient(new WebViewClient());
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setJavaScriptEnabled(false);
            webView.getSettings().setLoadsImagesAutomatically(true);
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setAllowFileAccess(false);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setBuiltInZoomControls(false);
            webView.getSettings().setDisplayZoomControls(false);

            webView.setWebChromeClient(new WebChromeClient());
            webView.setWebViewClient(new WebViewClient());
        }
    }
}
