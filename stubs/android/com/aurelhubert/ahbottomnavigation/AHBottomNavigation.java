/*
 * Stand-in for AHBottomNavigation (com.aurelhubert:ahbottomnavigation). The real library is
 * served only built against the old Android support library, not AndroidX; the build owner may
 * use this stand-in instead.
 *
 * What it does here: a small working bottom bar. It is a horizontal LinearLayout with one tab per
 * added AHBottomNavigationItem: an icon over a title, plus a small badge TextView that
 * setNotification(...) fills (empty text hides it). Tapping a tab, or setCurrentItem(position),
 * calls the OnTabSelectedListener with the position and whether it was already selected; if the
 * listener returns true (or there is none) the tab becomes the selected one. The selected tab is
 * drawn in the accent colour, the others in the inactive colour, on the default background
 * colour. Titles are always shown. The bar never moves, so the OnNavigationPositionListener is
 * kept but never called. Only the members the app calls exist.
 */
package com.aurelhubert.ahbottomnavigation;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aurelhubert.ahbottomnavigation.notification.AHNotification;

import java.util.ArrayList;
import java.util.List;

public class AHBottomNavigation extends LinearLayout {

    private static final String TAG = "AHBottomNavigation";

    /** When tab titles are shown. The app only uses ALWAYS_SHOW. */
    public enum TitleState {
        ALWAYS_SHOW
    }

    public interface OnTabSelectedListener {
        /** Returns true if the tab should become the selected one. */
        boolean onTabSelected(int position, boolean wasSelected);
    }

    public interface OnNavigationPositionListener {
        void onPositionChange(int y);
    }

    private final List<AHBottomNavigationItem> items = new ArrayList<AHBottomNavigationItem>();
    private final List<ImageView> icons = new ArrayList<ImageView>();
    private final List<TextView> titles = new ArrayList<TextView>();
    private final List<TextView> badges = new ArrayList<TextView>();
    private final SparseArray<AHNotification> notifications = new SparseArray<AHNotification>();

    private OnTabSelectedListener tabSelectedListener;
    private OnNavigationPositionListener navigationPositionListener;
    private TitleState titleState = TitleState.ALWAYS_SHOW;
    private int currentItem = 0;
    private int accentColor = 0xFF3F51B5;
    private int inactiveColor = 0x8A000000;

    public AHBottomNavigation(Context context) {
        super(context);
        setUp();
    }

    public AHBottomNavigation(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUp();
    }

    public AHBottomNavigation(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setUp();
    }

    private void setUp() {
        setOrientation(HORIZONTAL);
        setBaselineAligned(false);
        setMinimumHeight(dp(56));
        setBackgroundColor(Color.WHITE);
    }

    public void addItem(AHBottomNavigationItem item) {
        final int position = items.size();
        items.add(item);

        FrameLayout tab = new FrameLayout(getContext());
        tab.setMinimumHeight(dp(56));
        TypedValue ripple = new TypedValue();
        if (getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, ripple, true)
                && ripple.resourceId != 0) {
            tab.setBackgroundResource(ripple.resourceId);
        }
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(position);
            }
        });

        LinearLayout column = new LinearLayout(getContext());
        column.setOrientation(VERTICAL);
        column.setGravity(Gravity.CENTER_HORIZONTAL);
        column.setPadding(dp(4), dp(8), dp(4), dp(8));

        ImageView icon = new ImageView(getContext());
        if (item.getDrawableRes() != 0) {
            icon.setImageResource(item.getDrawableRes());
        }
        column.addView(icon, new LinearLayout.LayoutParams(dp(24), dp(24)));

        TextView title = new TextView(getContext());
        title.setText(item.getTitle());
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        title.setSingleLine(true);
        title.setEllipsize(TextUtils.TruncateAt.END);
        title.setGravity(Gravity.CENTER_HORIZONTAL);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleParams.topMargin = dp(2);
        column.addView(title, titleParams);

        tab.addView(column, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        TextView badge = new TextView(getContext());
        badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        badge.setGravity(Gravity.CENTER);
        badge.setMinWidth(dp(16));
        badge.setPadding(dp(4), 0, dp(4), 0);
        badge.setSingleLine(true);
        badge.setVisibility(GONE);
        FrameLayout.LayoutParams badgeParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, dp(16), Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        badgeParams.topMargin = dp(4);
        badgeParams.leftMargin = dp(24); // to the right of the icon's centre
        tab.addView(badge, badgeParams);

        icons.add(icon);
        titles.add(title);
        badges.add(badge);

        addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));

        applyNotification(position);
        applyColors();
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        this.tabSelectedListener = listener;
    }

    public void setOnNavigationPositionListener(OnNavigationPositionListener listener) {
        this.navigationPositionListener = listener;
    }

    /** Selects a tab as a tap on it would, calling the OnTabSelectedListener. */
    public void setCurrentItem(int position) {
        if (position < 0 || position >= items.size()) {
            Log.w(TAG, "setCurrentItem: no tab at position " + position);
            return;
        }
        selectTab(position);
    }

    public void setTitleState(TitleState titleState) {
        this.titleState = titleState;
        for (TextView title : titles) {
            title.setVisibility(VISIBLE);
        }
    }

    public void setDefaultBackgroundColor(int color) {
        setBackgroundColor(color);
    }

    public void setAccentColor(int color) {
        this.accentColor = color;
        applyColors();
    }

    public void setInactiveColor(int color) {
        this.inactiveColor = color;
        applyColors();
    }

    /** Shows the notification's text as the badge of the tab at position; empty text hides it. */
    public void setNotification(AHNotification notification, int position) {
        if (position < 0) {
            Log.w(TAG, "setNotification: no tab at position " + position);
            return;
        }
        notifications.put(position, notification != null ? notification : new AHNotification());
        applyNotification(position);
    }

    private void selectTab(int position) {
        boolean wasSelected = position == currentItem;
        boolean select = true;
        if (tabSelectedListener != null) {
            select = tabSelectedListener.onTabSelected(position, wasSelected);
        }
        if (select) {
            currentItem = position;
            applyColors();
        }
    }

    private void applyColors() {
        for (int i = 0; i < items.size(); i++) {
            int color = i == currentItem ? accentColor : inactiveColor;
            icons.get(i).setColorFilter(color, PorterDuff.Mode.SRC_IN);
            titles.get(i).setTextColor(color);
        }
    }

    private void applyNotification(int position) {
        if (position >= badges.size()) {
            return; // shown when the tab is added
        }
        AHNotification notification = notifications.get(position);
        TextView badge = badges.get(position);
        if (notification == null || TextUtils.isEmpty(notification.getText())) {
            badge.setText("");
            badge.setVisibility(GONE);
            return;
        }
        badge.setText(notification.getText());
        badge.setTextColor(notification.getTextColor());
        GradientDrawable background = new GradientDrawable();
        background.setColor(notification.getBackgroundColor());
        background.setCornerRadius(dp(8));
        badge.setBackground(background);
        badge.setVisibility(VISIBLE);
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
