/*
 * Shows every table from DBTable by name in a list. Tapping a row stores the matching TablePojo in
 * selTbl and closes the dialog. Callers read selTbl after dismissal.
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
import com.brileno.royalpos.database.DBTable;
import com.brileno.royalpos.helper.DimenHelper;
import com.brileno.royalpos.model.TablePojo;

import java.util.ArrayList;

public class ChooseTblDialog extends Dialog {
    String TAG = "ChooseTblDialog";
    /**
     * Stays null if the dialog is closed with the close icon, so a caller can tell a cancel from a
     * pick.
     */
    public TablePojo selTbl;

    public ChooseTblDialog(Context context, Activity activity) {
        super(context);
        DimenHelper dimenHelper = new DimenHelper();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_inactive_table);
        getWindow().setLayout(dimenHelper.getWidth(activity, context), WindowManager.LayoutParams.WRAP_CONTENT);

        // The names list is built in the same order as this list, so a list position maps straight
        // back to its TablePojo.
        final ArrayList<TablePojo> alist = (ArrayList<TablePojo>) new DBTable(context).getAllTables(null);
        ArrayList<String> alistname = new ArrayList<>();
        alistname.clear();

        for (TablePojo pojo : alist) {
            alistname.add(pojo.getName());
        }

        ((TextView) findViewById(R.id.tvheading)).setText(context.getString(R.string.txt_select_table));
        ((ImageView) findViewById(R.id.ivclose)).setOnClickListener(v -> dismiss());

        ListView lv = (ListView) findViewById(R.id.lvtable);
        // The row layout's R.id.txt view shows each name string.
        lv.setAdapter(new ArrayAdapter(context, R.layout.inactive_table_row, R.id.txt, alistname));
        lv.setOnItemClickListener((parent, view, position, id) -> {
            // The position from the ListView indexes alist because both lists share one order.
            selTbl = alist.get(position);
            dismiss();
        });
    }
}
