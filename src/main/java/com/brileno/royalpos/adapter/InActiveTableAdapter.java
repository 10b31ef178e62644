/*
 * Shows each table in the given list as a row with its name, and when a row is tapped it posts
 * that table on the default EventBus so that another component can start an order for it. The list
 * is held by reference, so changes to it appear once the owner notifies the adapter.
 */
package com.brileno.royalpos.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brileno.royalpos.R;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.helper.DateTimeFormat;
import com.brileno.royalpos.model.TablePojo;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InActiveTableAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_ITEM = 1;
    private final List<TablePojo> list;
    Context context;
    String TAG = "InActiveTableAdapter";
    String display_token;
    String token_number;
    String order_no;
    ConnectionDetector connectionDetector;
    DateTimeFormat dateTimeFormat;

    public InActiveTableAdapter(List<TablePojo> list, Context context) {
        this.context = context;
        this.list = list;
        connectionDetector = new ConnectionDetector(context);
        dateTimeFormat = new DateTimeFormat();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.inactivetable_row, parent, false);
        return new ViewHolderPosts(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TablePojo pojo = list.get(position);
        ViewHolderPosts myHolder = (ViewHolderPosts) holder;
        myHolder.tvnm.setText(pojo.getName());
        // The listener captures this row's pojo, so a tap reports the table bound here. The event
        // is a single string: "startTblOrder" followed by the JSON text holding the table's id and
        // name. Receivers must strip that prefix before parsing.
        myHolder.cvtbl.setOnClickListener(view -> {
            try {
                JSONObject jresponse = new JSONObject();
                jresponse.put("id", pojo.getId());
                jresponse.put("name", pojo.getName());
                EventBus.getDefault().post("startTblOrder" + jresponse);
            } catch (JSONException e) {

            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    /**
     * Ids are only positions, so they stay stable only while the list order does not change.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * Every row has the same view type, so every holder is a ViewHolderPosts and the cast in
     * onBindViewHolder holds.
     */
    public int getItemViewType(int position) {
        return TYPE_ITEM;
    }

    public class ViewHolderPosts extends RecyclerView.ViewHolder {
        TextView tvnm;
        LinearLayout cvtbl;

        public ViewHolderPosts(View itemView) {
            super(itemView);
            tvnm = (TextView) itemView.findViewById(R.id.tvtablename);
            cvtbl = (LinearLayout) itemView.findViewById(R.id.lltbl);
        }
    }
}
