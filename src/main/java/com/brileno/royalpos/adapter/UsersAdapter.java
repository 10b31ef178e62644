/*
 * Shows a list of Waiter records as rows of user name and role. The list is held by reference as
 * given. Each row is one user_list_row of a single view type, and item ids are plain positions.
 */
package com.brileno.royalpos.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brileno.royalpos.R;
import com.brileno.royalpos.model.Waiter;

import java.util.List;

public class UsersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The only view type; onCreateViewHolder ignores viewType and always inflates user_list_row.
     */
    private static final int TYPE_ITEM = 1;
    private final List<Waiter> list;
    String TAG = "UsersAdapter";
    Context context;

    public UsersAdapter(List<Waiter> list, Context context) {
        this.context = context;
        this.list = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_list_row, parent, false);
        return new ViewHolderPosts(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final Waiter model = list.get(position);
        // The cast holds because onCreateViewHolder only ever returns ViewHolderPosts.
        final ViewHolderPosts holder = (ViewHolderPosts) viewHolder;
        // Text only is bound; rows have no click handling.
        String name = model.getUser_name();
        holder.tvname.setText(name);
        String role = model.getRole();
        holder.tvrole.setText(role);

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public long getItemId(int position) {
        // The id equals the position, so it follows the row slot rather than a particular Waiter
        // when the list changes.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_ITEM;
    }

    public class ViewHolderPosts extends RecyclerView.ViewHolder {
        TextView tvname, tvrole;

        public ViewHolderPosts(View itemView) {
            super(itemView);
            tvname = itemView.findViewById(R.id.tvnm);
            tvrole = itemView.findViewById(R.id.tvrole);
        }
    }
}
