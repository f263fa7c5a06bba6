/*
 * Shows a WebView and loads the URL passed in the intent's loadUrl string extra. If there is no
 * intent or no such extra, nothing is loaded.
 */
package com.ixnedex.ui.activity;

import android.webkit.WebView;

import butterknife.BindView;

import com.ixnedex.R;

public class WebActivity extends BaseAppCompatActivity {
    @BindView(R.id.webView)
    protected WebView webView;

    @Override
    protected int getLayoutID() {
        return R.layout.activity_web;
    }

    @Override
    protected void initUI() {
        if (getIntent() != null) {
            final String url = getIntent().getStringExtra("loadUrl");
            if (url != null) {
                webView.loadUrl(url);
            }
        }
    }
}
