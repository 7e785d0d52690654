// Stand-in for the browser SDK's WebViewClient, which can't be had here: the page callbacks that
// the SDK's WebView hands on.
package com.tencent.smtt.sdk;

public class WebViewClient {
    public void onPageFinished(WebView view, String url) {
    }
}
