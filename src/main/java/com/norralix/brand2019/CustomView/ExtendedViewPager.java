package com.norralix.brand2019.CustomView;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The pager of the exhibition map pictures. A zoomed TouchImageView inside it reports that it can
 * still scroll sideways, so ViewPager leaves the drag to the picture and turns the page only once
 * the picture's edge is reached.
 */
public class ExtendedViewPager extends ViewPager {

    public ExtendedViewPager(Context context) {
        super(context);
    }

    public ExtendedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
