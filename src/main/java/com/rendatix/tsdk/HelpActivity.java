package com.rendatix.tsdk;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The help screen: the tsdk service's help page (layout activity_help, WebView webView).
 */
public class HelpActivity extends Activity {
    public static final String EXTRA_URL = "com.rendatix.tsdk.HELP_URL";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getResources().getIdentifier("activity_help", "layout", getPackageName()));
        WebView webView = (WebView) findViewById(getResources().getIdentifier("webView", "id", getPackageName()));
        // Links of the help pages open in this screen, not in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }
}
