/*
 * Loads the cuisine groups from the database, shows them as a horizontal row of chips, and keeps
 * the selected group in the static field cg so that other code can read it without an instance.
 * The constructor preselects the first group when the list is not empty. Tapping a different chip
 * replaces cg, posts "changeGroup" on the default EventBus and redraws every row so the highlight
 * moves. resetUI puts the selection back on the first group.
 */
package com.brileno.royalpos.ui;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brileno.royalpos.R;
import com.brileno.royalpos.database.DBCuisineGroup;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.model.CuisineGroupPojo;

import de.greenrobot.event.EventBus;

import java.util.List;

public class GroupUI {

    Context context;
    Activity activity;
    GroupAdapter groupAdapter;
    List<CuisineGroupPojo> list;
    /**
     * Static, so the value is shared by all instances; it stays null until a constructor loads a
     * non-empty list.
     */
    public static CuisineGroupPojo cg;


    public GroupUI(Context context, Activity activity, RecyclerView recyclerView) {
        this.context = context;
        this.activity = activity;
        DBCuisineGroup db = new DBCuisineGroup(context);
       list = db.groupList();
        // With no groups, cg keeps its earlier value, and no chip is drawn as selected while it is
        // null.
        if(!list.isEmpty()){
            cg = list.get(0);
        }

        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        recyclerView.setHasFixedSize(true);
        // The adapter is given the same list object as this class, so both fields refer to one
        // list.
        groupAdapter = new GroupAdapter(list, context);
        recyclerView.setAdapter(groupAdapter);

    }

    public void resetUI() {
        // The old highlight may be on any row, so the whole list is redrawn rather than a single
        // item.
        cg = list.get(0);
        groupAdapter.notifyDataSetChanged();

    }


    public class GroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private static final int TYPE_ITEM = 1;
        private final List<CuisineGroupPojo> list;
        String TAG = "GroupAdapter";
        Context context;


        public GroupAdapter(List<CuisineGroupPojo> list, Context context) {
            this.context = context;
            this.list = list;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cui_group_row, parent, false);
            return new ViewHolderPosts(view);

        }

        public class ViewHolderPosts extends RecyclerView.ViewHolder {
            TextView tv;
            LinearLayout ll;

            public ViewHolderPosts(View v) {
                super(v);

                tv = v.findViewById(R.id.txt);
                ll = v.findViewById(R.id.llrow);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {

            final CuisineGroupPojo pojo = list.get(i);

            ViewHolderPosts vh = (ViewHolderPosts) viewHolder;
            vh.tv.setText(pojo.getName());

            // Ids are matched with equals, so a different object holding the same id is still
            // drawn as selected.
            if (cg!=null && cg.getId().equals(pojo.getId())) {
                vh.ll.setBackground(context.getResources().getDrawable(R.drawable.chip_selected));
                vh.tv.setTextColor(context.getResources().getColor(R.color.white));
                vh.tv.setTypeface(AppConst.font_medium(context));
            } else {
                vh.ll.setBackground(context.getResources().getDrawable(R.drawable.chip));
                vh.tv.setTextColor(context.getResources().getColor(R.color.primary_text));
                vh.tv.setTypeface(AppConst.font_regular(context));
            }

            vh.ll.setOnClickListener(v -> {
                // A tap on the chip that is already selected does nothing: no event is posted and
                // nothing is redrawn.
                if(!cg.getId().equals(pojo.getId())) {
                    cg = pojo;
                    // Subscribers receive the plain String "changeGroup" and must read the new
                    // selection from cg.
                    EventBus.getDefault().post("changeGroup");
                    // Both the old and the new chip change how they look, so all rows are rebound.
                    notifyDataSetChanged();
                }
            });

        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        @Override
        public long getItemId(int position) {
            // Ids are plain positions, so they are not stable when the list changes.
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // Every row uses the same layout, so there is a single view type.
            return TYPE_ITEM;
        }
    }


}
