/*
 * Shows every stored item comment in a multi-choice ListView and mirrors the ticks into selList,
 * keyed by comment id. The order of the DBItemComment list supplies both the row texts and the id
 * lookup, so a row position maps straight to a comment. The submit button runs only the caller's
 * listener.
 */
package com.brileno.royalpos.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brileno.royalpos.R;
import com.brileno.royalpos.database.DBItemComment;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.model.ItemCmtPojo;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the cashier tick the stored item comments (DBItemComment) for an order line. selList holds
 * the ids of the ticked comments; it starts with the ids passed in, and the caller reads it in the
 * listener given for the submit button, then dismisses the dialog.
 */
public class ItemCommentDialog extends Dialog {

    /**
     * Public so it can be read after submit. Ids passed in that match no stored comment stay here,
     * even though no row shows them ticked.
     */
    public List<String> selList = new ArrayList<>();

    public ItemCommentDialog(Context context, ArrayList<String> preSelected, View.OnClickListener submitListener) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_item_comment);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // The ids are copied, so ticking rows never changes the caller's list.
        if (preSelected != null)
            selList.addAll(preSelected);

        TextView tvheading = findViewById(R.id.tvheading);
        tvheading.setText(context.getString(R.string.comment));
        ImageView ivclose = findViewById(R.id.ivclose);
        ListView lvcomment = findViewById(R.id.lvcomment);
        Button btnsubmit = findViewById(R.id.btnsubmit);
        btnsubmit.setTypeface(AppConst.font_medium(context));

        List<ItemCmtPojo> comments = new DBItemComment(context).getList();
        List<String> names = new ArrayList<>();
        for (ItemCmtPojo pojo : comments)
            names.add(pojo.getComment());
        lvcomment.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        lvcomment.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_multiple_choice, names));
        // Rows whose comment id is already in selList start out ticked.
        for (int i = 0; i < comments.size(); i++) {
            if (selList.contains(comments.get(i).getId()))
                lvcomment.setItemChecked(i, true);
        }
        // In CHOICE_MODE_MULTIPLE the ListView has already toggled the row when this runs, so
        // isItemChecked gives the new state; the contains check keeps ids from being added twice.
        lvcomment.setOnItemClickListener((parent, view, position, id) -> {
            String cid = comments.get(position).getId();
            if (lvcomment.isItemChecked(position)) {
                if (!selList.contains(cid))
                    selList.add(cid);
            } else {
                // remove(Object) drops the id by value, not by index.
                selList.remove(cid);
            }
        });

        ivclose.setOnClickListener(v -> dismiss());
        btnsubmit.setOnClickListener(submitListener);
    }
}
