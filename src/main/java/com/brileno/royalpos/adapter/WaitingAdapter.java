/*
 * Lists waiting customers and lets staff assign or cancel each entry. Each row shows the name,
 * phone number and party size from a CustomerPojo. Both row buttons open a yes/no confirmation. A
 * yes writes the new status ("assign" or "cancel") through DBWaiting, removes the entry from the
 * list and redraws every row. The list is the caller's own object, so removals also show in the
 * caller.
 */
package com.brileno.royalpos.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brileno.royalpos.R;
import com.brileno.royalpos.database.DBWaiting;
import com.brileno.royalpos.model.CustomerPojo;

import java.util.List;

public class WaitingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The only view type; every row uses the same layout.
     */
    private static final int TYPE_ITEM = 1;
    Context context;
    String TAG = "WaitingAdapter";
    /**
     * Held by reference, not copied; entries removed after a confirmation disappear from the
     * caller's list as well.
     */
    private List<CustomerPojo> list;


    public WaitingAdapter(List<CustomerPojo> list, Context context) {
        this.context = context;
        this.list = list;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.waiting_row, parent, false);
        return new ViewHolderPosts(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        final CustomerPojo model = list.get(position);
        final ViewHolderPosts holder1 = (ViewHolderPosts) holder;
        holder1.tvname.setText(model.getName());
        holder1.tvphone.setText(model.getPhone_no());
        holder1.tvnoperson.setText(model.getNo_person());

        // The assign button is the layout's btndone view; a no answer only closes the dialog,
        // since its listener is null.
        holder1.tvassign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(context).setTitle(R.string.txt_sure)
                        .setMessage(context.getString(R.string.que_assign_table))
                        .setNegativeButton(android.R.string.no, null)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // The status change is stored first, then the entry at the
                                // position captured at bind time is removed from the list.
                                new DBWaiting(context).updateStatus(model.getId(), "assign");
                                list.remove(position);
                                // A full refresh rebinds every row, so later rows get their new
                                // positions for the next click.
                                notifyDataSetChanged();

                            }
                        }).create().show();

            }
        });

        holder1.tvcancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(context).setTitle(R.string.txt_sure)
                        .setMessage(context.getString(R.string.dialog_cancel_waiting))
                        .setNegativeButton(android.R.string.no, null)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Same flow as assign, with status "cancel" and a different
                                // confirmation message.
                                new DBWaiting(context).updateStatus(model.getId(), "cancel");
                                list.remove(position);
                                notifyDataSetChanged();

                            }
                        }).create().show();

            }
        });

    }


    @Override
    public long getItemId(int position) {
        // Ids follow positions, so they change as entries are removed.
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
        TextView tvassign;
        TextView tvcancel;

        public ViewHolderPosts(View itemView) {
            super(itemView);
            tvname = itemView.findViewById(R.id.tvcustnm);
            tvphone = itemView.findViewById(R.id.tvcustphone);
            tvnoperson = itemView.findViewById(R.id.tvnoperson);
            tvassign = itemView.findViewById(R.id.btndone);
            tvcancel = itemView.findViewById(R.id.btncancel);

        }
    }


}
