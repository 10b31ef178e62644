package com.brileno.royalpos.helper;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Widths for dialogs, centred panels and the navigation drawer, as a share of the screen width:
 * wide on a portrait phone, narrower on a landscape tablet.
 */
public class DimenHelper {

    private int screenWidth(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    /** Default dialog width. */
    public int getWidth(Activity activity, Context context) {
        int width = screenWidth(activity);
        return (int) (width * (AppConst.isPortrait(context) ? 0.9 : 0.6));
    }

    /** "max" gives the widest dialog width, "min" the narrowest; anything else the default. */
    public int getWidth(Activity activity, Context context, String size) {
        int width = screenWidth(activity);
        boolean portrait = AppConst.isPortrait(context);
        if ("max".equals(size))
            return (int) (width * (portrait ? 0.95 : 0.75));
        if ("min".equals(size))
            return (int) (width * (portrait ? 0.8 : 0.45));
        return getWidth(activity, context);
    }

    /** Gives a centred form panel (login, sign-up, ...) the default dialog width. */
    public void setWidth(LinearLayout layout, Activity activity, Context context) {
        int width = getWidth(activity, context);
        ViewGroup.LayoutParams params = layout.getLayoutParams();
        if (params == null)
            params = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        else
            params.width = width;
        layout.setLayoutParams(params);
    }

    /** Width of the navigation drawer. */
    public int drawerWidth(Activity activity, Context context) {
        int width = screenWidth(activity);
        return (int) (width * (AppConst.isPortrait(context) ? 0.8 : 0.35));
    }
}
