/*
 * Stand-in for STooltip's Tooltip (cl.jesualex.stooltip), which no registry serves.
 *
 * What it does here: a small working tooltip. Tooltip.on(anchor) starts a builder; the options
 * the app sets are honoured: text, background colour, border colour and width, corner radius,
 * hide on tap, and position. show(durationMillis) opens a PopupWindow holding a TextView with
 * the text, centred below the anchor (Position.BOTTOM), and closes it after that many
 * milliseconds (0 or less keeps it open), when it is tapped if clickToHide(true) was set, or
 * when the anchor leaves its window. Border width and corner radius are in dp.
 */
package cl.jesualex.stooltip;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

public final class Tooltip {

    private static final int MARGIN_DP = 8;

    private final View anchor;
    private final PopupWindow popup;
    private final View content;
    private final View.OnAttachStateChangeListener anchorDetachListener;

    private Tooltip(View anchor, PopupWindow popup, View content) {
        this.anchor = anchor;
        this.popup = popup;
        this.content = content;
        this.anchorDetachListener = new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                dismiss();
            }
        };
    }

    /** Starts a tooltip for the given anchor view. */
    public static Builder on(View anchor) {
        return new Builder(anchor);
    }

    private void dismiss() {
        anchor.removeOnAttachStateChangeListener(anchorDetachListener);
        if (popup.isShowing() && content.isAttachedToWindow()) {
            popup.dismiss();
        }
    }

    public static final class Builder {

        private final View anchor;
        private CharSequence text = "";
        private int color = Color.DKGRAY;
        private int borderColor = Color.TRANSPARENT;
        private float borderWidthDp = 0f;
        private int cornerDp = 0;
        private boolean clickToHide = false;
        private Position position = Position.BOTTOM;

        private Builder(View anchor) {
            this.anchor = anchor;
        }

        public Builder text(CharSequence text) {
            this.text = text;
            return this;
        }

        /** Background colour of the bubble. */
        public Builder color(int color) {
            this.color = color;
            return this;
        }

        /** Border colour and width (dp) of the bubble. */
        public Builder border(int color, float width) {
            this.borderColor = color;
            this.borderWidthDp = width;
            return this;
        }

        public Builder clickToHide(boolean clickToHide) {
            this.clickToHide = clickToHide;
            return this;
        }

        /** Corner radius of the bubble, in dp. */
        public Builder corner(int radius) {
            this.cornerDp = radius;
            return this;
        }

        public Builder position(Position position) {
            this.position = position;
            return this;
        }

        /** Shows the tooltip and closes it after durationMillis (if above 0). */
        public Tooltip show(long durationMillis) {
            Context context = anchor.getContext();
            DisplayMetrics dm = context.getResources().getDisplayMetrics();

            TextView textView = new TextView(context);
            textView.setText(text);
            textView.setTextColor(Color.WHITE);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            int padH = dp(12, dm);
            int padV = dp(8, dm);
            textView.setPadding(padH, padV, padH, padV);

            GradientDrawable background = new GradientDrawable();
            background.setColor(color);
            background.setCornerRadius(cornerDp * dm.density);
            if (borderWidthDp > 0f) {
                background.setStroke(Math.max(1, Math.round(borderWidthDp * dm.density)), borderColor);
            }
            textView.setBackground(background);

            int margin = dp(MARGIN_DP, dm);
            int screenWidth = anchor.getRootView().getWidth() > 0 ? anchor.getRootView().getWidth() : dm.widthPixels;
            int maxWidth = Math.max(screenWidth - 2 * margin, 1);
            textView.measure(
                    View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            int width = textView.getMeasuredWidth();
            int height = textView.getMeasuredHeight();

            PopupWindow popup = new PopupWindow(textView, width, height, false);
            popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            popup.setClippingEnabled(true);

            final Tooltip tooltip = new Tooltip(anchor, popup, textView);

            if (clickToHide) {
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tooltip.dismiss();
                    }
                });
            }

            if (!anchor.isAttachedToWindow()) {
                return tooltip;
            }
            anchor.addOnAttachStateChangeListener(tooltip.anchorDetachListener);

            switch (position) {
                case BOTTOM:
                default:
                    // Centred under the anchor, a small gap below it. PopupWindow moves it above
                    // the anchor if it does not fit below.
                    int xOff = (anchor.getWidth() - width) / 2;
                    popup.showAsDropDown(anchor, xOff, margin / 2, Gravity.TOP | Gravity.START);
                    break;
            }

            if (durationMillis > 0) {
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tooltip.dismiss();
                    }
                }, durationMillis);
            }
            return tooltip;
        }

        private static int dp(int value, DisplayMetrics dm) {
            return Math.round(value * dm.density);
        }
    }
}
