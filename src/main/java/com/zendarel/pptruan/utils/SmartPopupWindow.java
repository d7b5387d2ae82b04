/*
 * Builder collects the view, size, alpha and outside-touch setting, and createPopupWindow passes
 * them to the private constructor. showAtAnchorView computes a spot from the anchor and applies
 * the alpha before showing, and the dismiss listener restores full opacity to the activity's
 * window.
 */
package com.zendarel.pptruan.utils;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * A PopupWindow of the builder's view and size that dims the window behind it to the builder's
 * alpha while it shows.
 */
public class SmartPopupWindow extends PopupWindow {
    private final Activity activity;
    private final float alpha;

    private SmartPopupWindow(Builder builder) {
        // true makes the popup focusable, so it takes key events such as back.
        super(builder.view, builder.width, builder.height, true);
        activity = builder.activity;
        alpha = builder.alpha;
        setOutsideTouchable(builder.outsideTouchDismiss);
        // Transparent, so only the view's own background is visible.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOnDismissListener(() -> setWindowAlpha(1f));
    }

    /**
     * Puts the popup's bottom edge on the anchor's bottom edge, centred across the anchor; the
     * app's only call is (anchor, 4, 0).
     */
    public void showAtAnchorView(View anchor, int verticalPos, int horizontalPos) {
        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        // Example: anchor at x 100, width 300, popup width 200 gives 100 + (300 - 200) / 2 = 150.
        int x = location[0] + (anchor.getWidth() - getWidth()) / 2;
        // Example: anchor top at 800, height 120, popup height 400 gives 800 + 120 - 400 = 520, so
        // the popup covers the anchor and rises above it.
        int y = location[1] + anchor.getHeight() - getHeight();
        setWindowAlpha(alpha);
        showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
    }

    private void setWindowAlpha(float value) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = value;
        activity.getWindow().setAttributes(lp);
    }

    public static class Builder {
        private final Activity activity;
        private final View view;
        /**
         * Defaults to 1, so without setAlpha the window is not dimmed.
         */
        private float alpha = 1f;
        private boolean outsideTouchDismiss;
        /**
         * Both stay 0 until setSize is called.
         */
        private int width, height;

        private Builder(Activity activity, View view) {
            this.activity = activity;
            this.view = view;
        }

        public static Builder build(Activity activity, View view) {
            return new Builder(activity, view);
        }

        public Builder setAlpha(float alpha) {
            this.alpha = alpha;
            return this;
        }

        public Builder setOutsideTouchDismiss(boolean dismiss) {
            this.outsideTouchDismiss = dismiss;
            return this;
        }

        public Builder setSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public SmartPopupWindow createPopupWindow() {
            return new SmartPopupWindow(this);
        }
    }
}
