// Stand-in for the Android Simple Tooltip library (io.github.douglasjunior.androidSimpleTooltip):
// shows a small popup with a text next to an anchor view, over an optional tinted overlay.
// Written from the app's callers.
package io.github.douglasjunior.androidSimpleTooltip;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

public class SimpleTooltip {
    private static final String TAG = "SimpleTooltip";

    public interface OnDismissListener {
        void onDismiss(SimpleTooltip tooltip);
    }

    private final Context context;
    private final View anchor;
    private final CharSequence text;
    private final int gravity;
    private final boolean animated;
    private final boolean transparentOverlay;
    private final boolean dismissOnInsideTouch;
    private final boolean dismissOnOutsideTouch;
    private final int textColor;
    private final int overlayColor;
    private final OnDismissListener onDismissListener;

    private PopupWindow popup;
    private PopupWindow overlay;
    private boolean pending;
    private boolean dismissed;

    private SimpleTooltip(Builder b) {
        context = b.context;
        anchor = b.anchorView;
        text = b.text;
        gravity = b.gravity;
        animated = b.animated;
        transparentOverlay = b.transparentOverlay;
        dismissOnInsideTouch = b.dismissOnInsideTouch;
        dismissOnOutsideTouch = b.dismissOnOutsideTouch;
        textColor = b.textColor;
        overlayColor = b.overlayWindowBackgroundColor;
        onDismissListener = b.onDismissListener;
    }

    /** Shows the tooltip once the anchor is attached to a window. */
    public void show() {
        // Showing a tooltip that was already dismissed just returns here, whereas the Android
        // Simple Tooltip library's show() throws an IllegalArgumentException once the tooltip has
        // been dismissed.
        if (anchor == null || dismissed) {
            return;
        }
        pending = true;
        if (anchor.getWindowToken() != null) {
            showNow();
        } else {
            anchor.post(this::showNow);
        }
    }

    private void showNow() {
        if (!pending || dismissed) {
            return;
        }
        pending = false;
        if (anchor.getWindowToken() == null) {
            Log.w(TAG, "anchor not attached, tooltip not shown");
            return;
        }
        View root = anchor.getRootView();
        if (!transparentOverlay) {
            View shade = new View(context);
            shade.setBackgroundColor(overlayColor);
            shade.setAlpha(0.6f);
            shade.setOnClickListener(v -> {
                if (dismissOnOutsideTouch) {
                    dismiss();
                }
            });
            overlay = new PopupWindow(shade, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            overlay.setClippingEnabled(false);
            overlay.showAtLocation(root, Gravity.NO_GRAVITY, 0, 0);
        }

        // The popup here is only a padded TextView on a rounded background with no arrow, whereas
        // the library draws an arrow pointing at the anchor by default.
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextColor(textColor);
        int pad = dp(8);
        tv.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xFF1E88E5);
        bg.setCornerRadius(dp(6));
        tv.setBackground(bg);
        tv.setOnClickListener(v -> {
            if (dismissOnInsideTouch) {
                dismiss();
            }
        });

        popup = new PopupWindow(tv, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOutsideTouchable(dismissOnOutsideTouch);
        popup.setFocusable(false);
        if (animated) {
            popup.setAnimationStyle(android.R.style.Animation_Dialog);
        }
        popup.setOnDismissListener(this::dismiss);

        tv.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int w = tv.getMeasuredWidth();
        int h = tv.getMeasuredHeight();
        int[] loc = new int[2];
        anchor.getLocationOnScreen(loc);
        int ax = loc[0], ay = loc[1], aw = anchor.getWidth(), ah = anchor.getHeight();
        int x, y;
        int g = Gravity.getAbsoluteGravity(gravity, anchor.getLayoutDirection());
        if ((g & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.LEFT && (g & Gravity.VERTICAL_GRAVITY_MASK) == 0) {
            x = ax - w;
            y = ay + (ah - h) / 2;
        } else if ((g & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT && (g & Gravity.VERTICAL_GRAVITY_MASK) == 0) {
            x = ax + aw;
            y = ay + (ah - h) / 2;
        } else if ((g & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.TOP) {
            x = ax + (aw - w) / 2;
            y = ay - h;
        } else if (g == Gravity.CENTER) {
            x = ax + (aw - w) / 2;
            y = ay + (ah - h) / 2;
        } else {
            x = ax + (aw - w) / 2;
            y = ay + ah;
        }
        popup.showAtLocation(root, Gravity.NO_GRAVITY, Math.max(0, x), Math.max(0, y));
    }

    public boolean isShowing() {
        return pending || (popup != null && popup.isShowing());
    }

    /** Hides the tooltip and its overlay; the listener hears of it once. */
    public void dismiss() {
        if (dismissed) {
            return;
        }
        dismissed = true;
        pending = false;
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
        if (overlay != null && overlay.isShowing()) {
            overlay.dismiss();
        }
        if (onDismissListener != null) {
            onDismissListener.onDismiss(this);
        }
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }

    public static class Builder {
        private final Context context;
        private View anchorView;
        private CharSequence text = "";
        private int gravity = Gravity.BOTTOM;
        private boolean animated;
        private boolean transparentOverlay = true;
        private boolean dismissOnInsideTouch = true;
        private boolean dismissOnOutsideTouch = true;
        private int textColor = Color.WHITE;
        private int overlayWindowBackgroundColor = Color.BLACK;
        private OnDismissListener onDismissListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder anchorView(View anchorView) {
            this.anchorView = anchorView;
            return this;
        }

        public Builder text(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder gravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder animated(boolean animated) {
            this.animated = animated;
            return this;
        }

        public Builder transparentOverlay(boolean transparentOverlay) {
            this.transparentOverlay = transparentOverlay;
            return this;
        }

        public Builder dismissOnInsideTouch(boolean dismiss) {
            this.dismissOnInsideTouch = dismiss;
            return this;
        }

        public Builder dismissOnOutsideTouch(boolean dismiss) {
            this.dismissOnOutsideTouch = dismiss;
            return this;
        }

        public Builder textColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        public Builder overlayWindowBackgroundColor(int color) {
            this.overlayWindowBackgroundColor = color;
            return this;
        }

        public Builder onDismissListener(OnDismissListener listener) {
            this.onDismissListener = listener;
            return this;
        }

        /**
         * This stub's build() checks none of its arguments, so a missing anchor only makes show()
         * return without showing anything; the library's build() throws an
         * IllegalArgumentException when the context or the anchor view is not specified.
         */
        public SimpleTooltip build() {
            return new SimpleTooltip(this);
        }
    }
}
