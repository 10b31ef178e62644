/*
 * Shows kitchen order history in a full-screen dialog as a staggered, vertically scrolling grid.
 * The constructor inflates the layout and picks the column count, setList supplies the orders
 * through a KitchenOrderAdapter in "history" mode, and the close icon dismisses the dialog.
 */
package com.brileno.royalpos.localnetwork.multikitchen;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.brileno.royalpos.R;

import org.json.JSONArray;

public class OrderHistory extends Dialog implements View.OnClickListener {

    KitchenOrderAdapter adapter;
    String TAG = "OrderHistory";
    Context context;
    ImageView ivclose;
    RecyclerView rv;

    public OrderHistory(Context context) {
        super(context, android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_kitchen_order_history);

        this.context = context;
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        ivclose = this.findViewById(R.id.ivclose);
        rv = this.findViewById(R.id.rvorders);
        // The grid has 2 columns when the portrait_only resource is true and 4 otherwise.
        if (context.getResources().getBoolean(R.bool.portrait_only)) {
            rv.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        } else {
            rv.setLayoutManager(new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL));
        }
        rv.setHasFixedSize(true);


        ivclose.setOnClickListener(this);

    }


    /**
     * Each call builds a new adapter from the given array. A null or empty array only hides the
     * list, so any earlier adapter stays attached but invisible.
     */
    public void setList(JSONArray orderList) {
        if (orderList != null && orderList.length() > 0) {
            rv.setVisibility(View.VISIBLE);
            adapter = new KitchenOrderAdapter(context, orderList, "history");
            rv.setAdapter(adapter);
        } else {
            rv.setVisibility(View.GONE);
        }

    }


    @Override
    public void onClick(View v) {
        // The close icon is the only view this listener is registered on.
        if (v == ivclose) {
            dismiss();
        }
    }
}
