/*
 * Shows tables in list_txt_row2 rows, with the table name in tvtext and its section name in
 * tvvalue. Tapping anywhere on the row's LinearLayout posts "modifyTbl" through the default
 * EventBus, with the row position as the text. The subscriber looks that index up in the list
 * passed to the constructor.
 */
package com.brileno.royalpos.adapter.outletitems;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brileno.royalpos.R;
import com.brileno.royalpos.model.EventPojo;
import com.brileno.royalpos.model.TablePojo;

import de.greenrobot.event.EventBus;

import java.util.List;

public class TableAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_ITEM = 1;
    String TAG = "TableAdapter";
    Context context;
    private List<TablePojo> list;

    public TableAdapter(List<TablePojo> list, Context context) {
        this.context = context;
        this.list = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_txt_row2, parent, false);
        return new ViewHolderPosts(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final TablePojo temp = list.get(position);
        final ViewHolderPosts myHolder = (ViewHolderPosts) holder;

        // Null and empty section names both clear tvsection.
        if (temp.getSection_name() != null && !temp.getSection_name().isEmpty()) {
            myHolder.tvsection.setText(temp.getSection_name());
        } else {
            // The text is cleared explicitly so that a recycled row does not keep the previous
            // table's section name.
            myHolder.tvsection.setText("");
        }
        myHolder.tvnm.setText(temp.getName());

        // The listener sits on the whole row layout rather than on one text view, so a tap on
        // either label counts. It posts the position captured at this bind.
        myHolder.ll.setOnClickListener(v -> EventBus.getDefault().post(new EventPojo("modifyTbl", "" + position)));

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they shift when entries are inserted or removed ahead of a row.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_ITEM;
    }

    public class ViewHolderPosts extends RecyclerView.ViewHolder {
        TextView tvnm, tvsection;
        LinearLayout ll;

        public ViewHolderPosts(View view) {
            super(view);

            tvnm = view.findViewById(R.id.tvtext);
            // The section label uses the tvvalue view and the name uses tvtext, so the field names
            // do not match the layout ids.
            tvsection = view.findViewById(R.id.tvvalue);
            ll = view.findViewById(R.id.ll);
        }
    }
}
