/*
 * Offers every status except the line's current one as a list. A tap writes the chosen code to the
 * offline order line and updates the model and its slot in AppConst.dishorederlist. It then posts
 * "updateCartItem" on EventBus and closes the dialog.
 */
package com.brileno.royalpos.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brileno.royalpos.R;
import com.brileno.royalpos.database.DBOfflineOrderDetail;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.DimenHelper;
import com.brileno.royalpos.model.DishOrderPojo;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Moves one line of a local table order to another kitchen status (new, preparing, prepared,
 * served); cancelling ("3") goes through the cart's cancel icon instead. The status is stored on
 * the order line and the cart is redrawn.
 */
public class ItemStatusDialog extends Dialog {

    /**
     * Status codes in menu order; the names array below lists the matching strings at the same
     * index.
     */
    private final String[] codes = {"0", "1", "4", "2"};

    public ItemStatusDialog(Context context, Activity activity, DishOrderPojo model, int pos) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_inactive_table);
        getWindow().setLayout(new DimenHelper().getWidth(activity, context), WindowManager.LayoutParams.WRAP_CONTENT);

        ((TextView) findViewById(R.id.tvheading)).setText(model.getDishname());
        ((ImageView) findViewById(R.id.ivclose)).setOnClickListener(v -> dismiss());

        List<String> labels = new ArrayList<>();
        List<String> values = new ArrayList<>();
        int[] names = {R.string.status_0, R.string.status_1, R.string.status_4, R.string.status_2};
        // The current status is skipped, so labels and values stay parallel to each other but
        // shift against codes. Example: status "1" gives the values "0", "4" and "2", so tapping
        // row 1 stores "4".
        for (int i = 0; i < codes.length; i++) {
            if (codes[i].equals(model.getStatus())) continue;
            labels.add(context.getString(names[i]));
            values.add(codes[i]);
        }
        ListView lv = findViewById(R.id.lvtable);
        lv.setAdapter(new ArrayAdapter<>(context, R.layout.inactive_table_row, R.id.txt, labels));
        lv.setOnItemClickListener((parent, view, position, id) -> {
            String status = values.get(position);
            new DBOfflineOrderDetail(context).updateItemStatus(status, model.getOrderdetailid());
            model.setStatus(status);
            // The shared list slot is replaced only when pos falls inside the list. A negative or
            // stale pos skips this step, while the database row has still been updated.
            if (AppConst.dishorederlist != null && pos >= 0 && pos < AppConst.dishorederlist.size())
                AppConst.dishorederlist.set(pos, model);
            EventBus.getDefault().post("updateCartItem");
            dismiss();
        });
    }
}
