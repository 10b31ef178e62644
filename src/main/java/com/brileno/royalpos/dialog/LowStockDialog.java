/*
 * Builds a title-less dialog that lists the items it is given, one inflated row each with the dish
 * name and in-stock value. The close icon and the OK button both just dismiss it.
 */
package com.brileno.royalpos.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.brileno.royalpos.R;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.model.RStockPojo;

import java.util.List;

/**
 * Shown after a cashier logs in (WaiterAdapter.checkStock): the items whose stock is low, by name
 * and quantity in stock. Closing it lets the login go on to the order screen.
 */
public class LowStockDialog extends Dialog {

    public LowStockDialog(@NonNull Context context, List<RStockPojo.RItemPojo> items) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_low_stock);
        // The width spans the screen and the height wraps the rows, so the dialog grows with the
        // list.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        TextView tvheading = findViewById(R.id.tvheading);
        tvheading.setTypeface(AppConst.font_medium(context));
        LinearLayout llitems = findViewById(R.id.llitems);
        // A null list leaves the container empty, so only the heading and the buttons show.
        if (items != null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            for (RStockPojo.RItemPojo item : items) {
                // The row is inflated with llitems as parent but not attached, so its layout
                // params resolve against the LinearLayout. It is then added explicitly once its
                // texts are set.
                View row = inflater.inflate(R.layout.low_stock_row, llitems, false);
                ((TextView) row.findViewById(R.id.tvname)).setText(item.getDish_name());
                ((TextView) row.findViewById(R.id.tvstock)).setText(item.getIn_stock());
                llitems.addView(row);
            }
        }
        findViewById(R.id.ivclose).setOnClickListener(v -> dismiss());
        findViewById(R.id.btnok).setOnClickListener(v -> dismiss());
    }
}
