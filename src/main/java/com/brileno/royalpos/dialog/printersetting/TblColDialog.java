package com.brileno.royalpos.dialog.printersetting;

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
import com.brileno.royalpos.helper.DimenHelper;

import java.util.List;

/**
 * Picks one value from a short list (a column count, the default dine-in option). selPos is the
 * index picked, or -1 when the dialog closes without a pick; the current value starts checked.
 */
public class TblColDialog extends Dialog {

    public int selPos = -1;

    public TblColDialog(Context context, Activity activity, String title, List<String> list, String selected) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_inactive_table);
        getWindow().setLayout(new DimenHelper().getWidth(activity, context), WindowManager.LayoutParams.WRAP_CONTENT);

        ((TextView) findViewById(R.id.tvheading)).setText(title);
        ((ImageView) findViewById(R.id.ivclose)).setOnClickListener(v -> dismiss());

        ListView lv = findViewById(R.id.lvtable);
        lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        lv.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice, list));
        if (selected != null && list.indexOf(selected) >= 0) {
            lv.setItemChecked(list.indexOf(selected), true);
        }
        lv.setOnItemClickListener((parent, view, position, id) -> {
            selPos = position;
            dismiss();
        });
    }
}
