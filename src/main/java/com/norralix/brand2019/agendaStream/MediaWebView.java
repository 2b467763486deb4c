package com.norralix.brand2019.agendaStream;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;

/**
 * WebView for a session's stream. A plain WebView pauses its media when its window stops being
 * visible; this one keeps playing (picture-in-picture, screen off) and only stops when gone.
 */
public class MediaWebView extends WebView {

    public MediaWebView(Context context) {
        super(context);
    }

    public MediaWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MediaWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        if (visibility != View.GONE)
            super.onWindowVisibilityChanged(View.VISIBLE);
    }
}
