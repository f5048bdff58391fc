package com.sysaren.linkme.lib.biswebview;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Stand-in for the host's web page library (lib.biswebview): shows the page of the "param_url"
 * extra in a WebView, titled by the "param_title" extra.
 */
public class ActionItemActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra("param_title");
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
        WebView webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        String url = getIntent().getStringExtra("param_url");
        if (url != null) {
            webView.loadUrl(url);
        }
    }
}
