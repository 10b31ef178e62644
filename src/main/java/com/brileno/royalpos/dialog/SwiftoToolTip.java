/*
 * Shows a chain of tooltips from a list of TooltipPojo entries, starting as soon as the object is
 * built. Closing each tooltip moves on to the next entry, and after the last one the tag is marked
 * as seen through M.setTooltip.
 */
package com.brileno.royalpos.dialog;

import android.content.Context;

import com.brileno.royalpos.R;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.TooltipPojo;

import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip;

import java.util.List;

public class SwiftoToolTip {
    Context context;
    List<TooltipPojo> toolList;
    SimpleTooltip tooltip;
    int active = 0;
    /**
     * Ready-made tag values for callers to pass; whichever one is passed becomes the key that
     * M.setTooltip stores.
     */
    public static String tag_mainscreen = "tooltip_mainscreen";
    public static String tag_placeorder = "tooltip_placeorder";
    public static String tag_dashboard = "tooltip_dashboard";
    String tag = "";

    public SwiftoToolTip(Context context, List<TooltipPojo> toolList, String tag) {
        this.context = context;
        this.toolList = toolList;
        this.tag = tag;
        showTip();

    }

    void showTip() {
        if (tooltip != null && tooltip.isShowing()) {
            tooltip.dismiss();
        }
        // toolList must not be empty, since the first call reads index 0; the anchor, text and
        // gravity all come from the current entry.
        tooltip = new SimpleTooltip.Builder(context).anchorView(toolList.get(active).getAnchor())
                .text(toolList.get(active).getTxt())
                .gravity(toolList.get(active).getGravity())
                .animated(true)
                .transparentOverlay(false)
                .textColor(context.getColor(R.color.white))
                .overlayWindowBackgroundColor(0xff000000)
                .onDismissListener(new SimpleTooltip.OnDismissListener() {
                    @Override
                    public void onDismiss(SimpleTooltip tooltip) {
                        // Because the index advances inside the dismiss listener, the next tip
                        // appears only after the current one has closed.
                        active++;
                        if (active < toolList.size()) {
                            showTip();
                        } else {
                            M.setTooltip(tag, true, context);
                        }
                    }
                })
                .build();
        tooltip.show();
    }


}
