/*
 * Shows two chips for choosing the price mode: the standard price and the other price. Their
 * labels come from stored values read through M.retriveVal, and their values are the tags in
 * ItemHelper. The chosen tag lives in the static PlaceOrder.selPriceTag, which decides the
 * highlight on each bind. A tap switches the tag only while the current dish order list is null or
 * empty, then posts "resetmenu" on the default EventBus and redraws both chips.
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

import com.brileno.royalpos.PlaceOrder;
import com.brileno.royalpos.R;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.ItemHelper;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.SettingPojo;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class MultiPriceUI {

    Context context;
    Activity activity;
    /**
     * Public, so callers can reach the adapter, for example to refresh it.
     */
    public CustomAdapter adapter;


    public MultiPriceUI(Context context, Activity activity, RecyclerView recyclerView) {
        this.context = context;
        this.activity = activity;


        // The entries are added in a fixed order, so the standard price chip is always left of the
        // other price chip.
        List<SettingPojo> list = new ArrayList<>();
        SettingPojo p = new SettingPojo();
        p.setKey(M.retriveVal(M.priceLabel,context));

        // The value is the tag that is compared with PlaceOrder.selPriceTag when binding and
        // clicking.
        p.setValue(ItemHelper.priceTag);
        list.add(p);

        SettingPojo o = new SettingPojo();
        o.setKey(M.retriveVal(M.otherPriceLabel,context));
        o.setValue(ItemHelper.otherPriceTag);
        list.add(o);



        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        recyclerView.setHasFixedSize(true);
        adapter = new CustomAdapter(list, context);
        recyclerView.setAdapter(adapter);

    }


    public class CustomAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private static final int TYPE_ITEM = 1;
        private final List<SettingPojo> list;
        String TAG = "CustomAdapter";
        Context context;


        public CustomAdapter(List<SettingPojo> list, Context context) {
            this.context = context;
            this.list = list;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // Uses the same row layout as the group chips, so both rows look alike.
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

            final SettingPojo pojo = list.get(i);

            ViewHolderPosts vh = (ViewHolderPosts) viewHolder;
            vh.tv.setText(pojo.getKey());
            // The tag is stored on the view so the click handler reads it from the clicked view,
            // not from the bound item.
            vh.ll.setTag(pojo.getValue());

            // Example: when selPriceTag equals ItemHelper.otherPriceTag, only the second chip gets
            // the selected look.
            if (PlaceOrder.selPriceTag.equals(pojo.getValue())) {
                vh.ll.setBackground(context.getResources().getDrawable(R.drawable.chip_selected));
                vh.tv.setTextColor(context.getResources().getColor(R.color.white));
                vh.tv.setTypeface(AppConst.font_medium(context));
            } else {
                vh.ll.setBackground(context.getResources().getDrawable(R.drawable.chip));
                vh.tv.setTextColor(context.getResources().getColor(R.color.primary_text));
                vh.tv.setTypeface(AppConst.font_regular(context));
            }

            vh.ll.setOnClickListener(v -> {
                // A tap on the chip already selected is ignored.
                if (!PlaceOrder.selPriceTag.equals(v.getTag().toString())) {
                    // While the order holds any dishes, the tap does nothing, so the price mode
                    // cannot change during an order.
                    if ((AppConst.dishorederlist == null || AppConst.dishorederlist.isEmpty()))  {
                        PlaceOrder.selPriceTag = v.getTag().toString();
                        // Subscribers get the plain String "resetmenu" and must read the new tag
                        // from PlaceOrder.selPriceTag.
                        EventBus.getDefault().post("resetmenu");
                        // Both chips change how they look, so all rows are rebound.
                        notifyDataSetChanged();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            return TYPE_ITEM;
        }
    }


}
