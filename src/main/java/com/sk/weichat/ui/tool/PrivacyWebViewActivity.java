/*
 * Shows one web page whose address the caller passes in, and needs no logged-in user. start() puts
 * the address in the "url" extra, and onCreate reads it and loads it into the layout's WebView.
 */
package com.sk.weichat.ui.tool;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sk.weichat.R;
import com.sk.weichat.ui.base.BaseActivity;

/**
 * Shows a page of the server (user agreement, privacy policy) in a WebView.
 */
public class PrivacyWebViewActivity extends BaseActivity {

    public PrivacyWebViewActivity() {
        noLoginRequired();
    }

    public static void start(Context ctx, String url) {
        Intent intent = new Intent(ctx, PrivacyWebViewActivity.class);
        intent.putExtra("url", url);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_web_view);
        WebView webView = findViewById(R.id.web_view);
        // A plain WebViewClient keeps link taps inside this WebView instead of handing them to a
        // browser app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
