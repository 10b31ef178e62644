/*
 * Walks a list of drawer items and shows one tooltip at a time, each anchored to the matching row
 * view from whichever drawer adapter was given. A Handler moves to the next item every three
 * seconds. Nothing starts until showTip is called. After the last item the tag is marked as seen
 * with M.setTooltip, and onDismiss stops the cycle.
 */
package com.brileno.royalpos.dialog;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.brileno.royalpos.MainActivity;
import com.brileno.royalpos.OutletDashboard;
import com.brileno.royalpos.R;
import com.brileno.royalpos.drawer.DummyModel;
import com.brileno.royalpos.model.M;

import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip;

import java.util.List;

public class SwiftoAutoToolTip {
    Context context;
    List<DummyModel> toolList;
    SimpleTooltip tooltip;
    /**
     * active is the shared index into toolList and into the adapter's rows, so the two lists must
     * line up position for position.
     */
    int active = 0;
    int delaytm = 3000;
    RecyclerView rv;
    MainActivity.DrawerAdapter adapter;
    String tag = "";
    Handler handler;
    OutletDashboard.DrawerAdapter oadapter;

    /**
     * Each constructor sets only one of adapter and oadapter, and showTip asks whichever is
     * non-null for the anchor view.
     */
    public SwiftoAutoToolTip(Context context, List<DummyModel> toolList, RecyclerView rv, MainActivity.DrawerAdapter adapter, String tag) {
        this.context = context;
        this.toolList = toolList;
        this.rv = rv;
        this.adapter = adapter;
        this.tag = tag;
        this.oadapter = null;
        handler = new Handler();
    }

    public SwiftoAutoToolTip(Context context, List<DummyModel> toolList, RecyclerView rv, OutletDashboard.DrawerAdapter adapter, String tag) {
        this.context = context;
        this.toolList = toolList;
        this.rv = rv;
        this.adapter = null;
        this.oadapter = adapter;
        this.tag = tag;
        handler = new Handler();
    }

    void showTip() {
        View view = null;
        if (adapter != null) {
            view = adapter.getView(active);
        } else if (oadapter != null) {
            view = oadapter.getView(active);
        }
        if (tooltip != null && tooltip.isShowing()) {
            tooltip.dismiss();
        }
        // When the adapter has no view for this position, no tip is shown and no callback is
        // posted, so the sequence stops there without marking the tag.
        if (view != null) {
            tooltip = new SimpleTooltip.Builder(context).anchorView(view)
                    .text(toolList.get(active).getmTooltipTxt())
                    .gravity(Gravity.BOTTOM)
                    .animated(true)
                    .dismissOnInsideTouch(false)
                    .dismissOnOutsideTouch(false)
                    .transparentOverlay(false)
                    .textColor(context.getColor(R.color.white))
                    .overlayWindowBackgroundColor(0xff000000).build();
            tooltip.show();
            handler.postDelayed(myRunnable, delaytm);
        }
    }

    Runnable myRunnable = new Runnable() {
        @Override
        public void run() {
            active++;
            if (active < toolList.size()) {
                // rv is scrolled to the new index before showTip asks the adapter for that index's
                // view.
                rv.scrollToPosition(active);
                showTip();
            } else {
                M.setTooltip(tag, true, context);
                onDismiss();
            }
        }
    };

    public void onDismiss() {
        if (handler != null) {
            // Removing the pending runnable stops any further step, and setting the handler to
            // null makes a second onDismiss call do nothing.
            handler.removeCallbacks(myRunnable);
            handler = null;
            if (tooltip != null && tooltip.isShowing()) {
                tooltip.dismiss();
            }
        }
    }
}
