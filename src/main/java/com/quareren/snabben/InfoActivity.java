/*
 * Shows a bundled HTML info page in a WebView.
 */
package com.quareren.snabben;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class InfoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_info);
        WebView webView = findViewById(R.id.web_view);
        webView.loadUrl("file:///android_asset/pages/info.html");
        webView.setWebViewClient(new MyWebViewClient());
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // Loading the link in the same WebView and returning true keeps every followed link
            // inside this screen instead of handing it to another app.
            webView.loadUrl(url);
            return true;
        }
    }
}
