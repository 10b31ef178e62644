/*
 * Lets the user pick a free part of a table: the full table or parts numbered 1 to 4. Names
 * already in use come from DBTable.sameTbls for the table name. The picked name is left in the
 * public selTBL field when the dialog dismisses, and stays null if it is closed with the close
 * icon.
 */
package com.brileno.royalpos.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brileno.royalpos.R;
import com.brileno.royalpos.database.DBTable;
import com.brileno.royalpos.model.TablePojo;

import java.util.ArrayList;
import java.util.List;

public class vanishDialog extends Dialog {
    List<String> tblnames = new ArrayList<>();
    public String selTBL;
    String TAG = "vanishDialog";
    Context context;

    public vanishDialog(Context context, TablePojo tablePojo) {
        super(context);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_inactive_table);

        ((TextView) findViewById(R.id.tvheading)).setText(context.getString(R.string.txt_new_table));
        ((ImageView) findViewById(R.id.ivclose)).setOnClickListener(v -> dismiss());

        ListView lv = (ListView) findViewById(R.id.lvtable);
        this.context = context;
        DBTable db = new DBTable(context);
        List<String> usedtbls = db.sameTbls(tablePojo.getName());
        // The full table is offered only while none of its parts is in use
        String ft = tablePojo.getName() + " - Full Table";
        // For table T1 with nothing in use, the list is "T1 - Full Table" and "T1 1" to "T1 4".
        // With "T1 2" in use, the full option is dropped and the list is "T1 1", "T1 3", "T1 4".
        if (!usedtbls.contains(ft) && usedtbls.isEmpty()) {
            tblnames.add(ft);
        }
        for (int i = 1; i < 5; i++) {
            String nname = tablePojo.getName() + " " + i;
            if (!usedtbls.contains(nname)) {
                tblnames.add(nname);
            }
        }

        ArrayAdapter adapter;
        adapter = new ArrayAdapter(context, R.layout.inactive_table_row, R.id.txt, tblnames);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener((parent, view, position, id) -> {
            selTBL = tblnames.get(position);
            dismiss();
        });
    }
}
