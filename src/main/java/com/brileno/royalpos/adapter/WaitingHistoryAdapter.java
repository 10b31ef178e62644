/*
 * Shows the waiting-list history as rows of name, phone number, party size and status taken from
 * CustomerPojo entries. Rows are display-only: there are no click handlers, and the list passed in
 * by the caller is read but never changed here.
 */
package com.brileno.royalpos.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brileno.royalpos.R;
import com.brileno.royalpos.model.CustomerPojo;

import java.util.List;

public class WaitingHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The only view type; every row uses the waiting_history_row layout.
     */
    private static final int TYPE_ITEM = 1;
    Context context;
    String TAG = "WaitingHistoryAdapter";
    /**
     * The caller's list, held by reference; changes the caller makes show after it notifies this
     * adapter.
     */
    private List<CustomerPojo> list;


    public WaitingHistoryAdapter(List<CustomerPojo> list, Context context) {
        this.context = context;
        this.list = list;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.waiting_history_row, parent, false);
        return new ViewHolderPosts(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        final CustomerPojo model = list.get(position);
        final ViewHolderPosts holder1 = (ViewHolderPosts) holder;
        holder1.tvname.setText(model.getName());
        holder1.tvphone.setText(model.getPhone_no());
        holder1.tvnoperson.setText(model.getNo_person());
        // The status text is shown exactly as stored in the model, for example the "assign" or
        // "cancel" written by the waiting screen.
        holder1.tvstatus.setText(model.getStatus());

    }


    @Override
    public long getItemId(int position) {
        // Ids follow positions, not the customers' own ids.
        return position;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {

        return TYPE_ITEM;

    }

    /**
     * View Holder class *
     */
    public class ViewHolderPosts extends RecyclerView.ViewHolder {
        TextView tvname;
        TextView tvphone;
        TextView tvnoperson;
        TextView tvstatus;

        public ViewHolderPosts(View itemView) {
            super(itemView);
            tvname = itemView.findViewById(R.id.tvcustnm);
            tvphone = itemView.findViewById(R.id.tvcustphone);
            tvnoperson = itemView.findViewById(R.id.tvnoperson);
            tvstatus = itemView.findViewById(R.id.tvstatus);


        }
    }


}
