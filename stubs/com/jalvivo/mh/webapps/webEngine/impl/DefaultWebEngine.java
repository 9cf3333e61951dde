// Stand-in for the web-app SDK (com.jalvivo.mh), which is not served: the engine that makes the
// WebView a web app runs in, with JavaScript and DOM storage on.
package com.jalvivo.mh.webapps.webEngine.impl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebView;

public class DefaultWebEngine {
    @SuppressLint("SetJavaScriptEnabled")
    public WebView createWebView(Context context) {
        WebView webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        return webView;
    }
}
