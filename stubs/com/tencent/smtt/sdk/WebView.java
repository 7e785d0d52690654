// Stand-in for the browser SDK's WebView, which can't be had here: the system android.webkit.WebView
// with the SDK's own client type.
package com.tencent.smtt.sdk;

import android.content.Context;

public class WebView extends android.webkit.WebView {
    public WebView(Context context) {
        super(context);
    }

    //把系统WebViewClient的页面完成回调转给SDK的client;
    public void setWebViewClient(final WebViewClient client) {
        // Only page-finished is forwarded in this stub; the SDK's view forwards its other client
        // callbacks too.
        super.setWebViewClient(new android.webkit.WebViewClient() {
            @Override
            public void onPageFinished(android.webkit.WebView view, String url) {
                client.onPageFinished(WebView.this, url);
            }
        });
    }
}
