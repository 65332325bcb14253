/*
 * WebView that shows a thin horizontal progress bar along its top while a page loads. The
 * constructor adds the bar as a child and installs its own WebChromeClient to drive it; a client
 * set later replaces that one and hides the bar.
 */
package com.elnolin.app.elnolin.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

/**
 * 带进度条的WebView
 */
public class ProgressWebView extends WebView {
    private ProgressBar progressbar;

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressbar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // Full width, 6 pixels high, at x 0 and y 0 in the WebView's absolute layout.
        progressbar.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 6, 0, 0));
        addView(progressbar);
        // super is called directly, because this class's override would hide the bar.
        super.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Example: progress 40 shows the bar 40% full; 100 hides it until a later load
                // reports less.
                progressbar.setVisibility(newProgress == 100 ? GONE : VISIBLE);
                progressbar.setProgress(newProgress);
                super.onProgressChanged(view, newProgress);
            }
        });
    }

    /** 页面自己的WebChromeClient接管进度，进度条不再显示 */
    @Override
    public void setWebChromeClient(WebChromeClient client) {
        progressbar.setVisibility(GONE);
        super.setWebChromeClient(client);
    }
}
