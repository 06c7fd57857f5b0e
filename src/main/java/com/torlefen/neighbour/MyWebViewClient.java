/*
 * Keeps every link inside the WebView: it loads the requested URL there and reports it handled.
 */
package com.torlefen.neighbour;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class MyWebViewClient extends WebViewClient { 

    @Override

    public boolean shouldOverrideUrlLoading(WebView view, String url) { 

        view.loadUrl(url); 

        return true; 
    } 
}
