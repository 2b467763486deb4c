/*
 * Stand-in for SpinKit's SpinKitView (com.github.ybq:Android-SpinKit), which no registry serves.
 *
 * What it does here: the app uses it only as a loading spinner that layouts inflate and code
 * shows or hides. It is a plain indeterminate android.widget.ProgressBar with the constructors a
 * layout inflater needs and setColor(int), which tints the spinner. SpinKit's own animation
 * styles are not rebuilt, and its XML attributes are not read.
 */
package com.github.ybq.android.spinkit;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class SpinKitView extends ProgressBar {

    public SpinKitView(Context context) {
        super(context);
        setIndeterminate(true);
    }

    public SpinKitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }

    public SpinKitView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setIndeterminate(true);
    }

    /** Draws the spinner in the given ARGB colour. */
    public void setColor(int color) {
        setIndeterminateTintList(ColorStateList.valueOf(color));
    }
}
