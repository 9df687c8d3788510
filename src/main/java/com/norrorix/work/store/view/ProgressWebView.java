/*
 * A WebView with a 3 dp horizontal progress bar over its top edge, kept current by a
 * WebChromeClient wrapper. Every client set on it, including the default one installed at
 * construction, is wrapped, so the bar keeps updating while the given client still receives
 * progress and permission requests.
 */
package com.norrorix.work.store.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

/**
 * 顶部带细进度条的 WebView
 */
public class ProgressWebView extends WebView {

    private ProgressBar progressBar;

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        addView(progressBar, new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (3 * getResources().getDisplayMetrics().density), 0, 0));
        // Installing a plain client here makes the bar work even when no screen sets its own.
        setWebChromeClient(new WebChromeClient());
    }

    /**
     * 进度由包装的 client 更新；转发界面重写的回调
     */
    @Override
    public void setWebChromeClient(final WebChromeClient client) {
        // The given client must be non-null, since both callbacks call into it; only these two
        // callbacks reach it.
        super.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // The bar hides at 100 and shows again as soon as a later load reports less than
                // 100.
                progressBar.setVisibility(newProgress < 100 ? VISIBLE : GONE);
                client.onProgressChanged(view, newProgress);
            }

            @Override
            public void onPermissionRequest(PermissionRequest request) {
                client.onPermissionRequest(request);
            }
        });
    }
}
