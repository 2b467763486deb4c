package com.norralix.brand2019.SpeedMeetings;

import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * WebView settings a video-call room page needs.
 */
public class WebViewUtils {

    /** JavaScript and DOM storage on, and media may play without a tap. */
    public static void configureWebView(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
    }
}
