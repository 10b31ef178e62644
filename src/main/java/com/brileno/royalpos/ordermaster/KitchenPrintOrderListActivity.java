/*
 * Lists saved kitchen orders from DBKP so one can be opened and reprinted. onCreate locks the
 * orientation, sets up the toolbar and fills a RecyclerView through OrderListAdapter. Tapping a
 * row stores that order in KitchenPrintOrderDetailFragment.kdata, then shows its detail as a
 * fragment in the side container or as a separate activity. A button opens the cancel-KOT screen,
 * and the home button closes this one.
 */
package com.brileno.royalpos.ordermaster;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.brileno.royalpos.R;
import com.brileno.royalpos.database.DBKP;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.model.KOPojo;

import java.util.ArrayList;
import java.util.List;

/**
 * An activity representing a list of Orders. When the layout has a detail
 * container, the list and the selected order's details are shown side-by-side;
 * otherwise a touched item opens a {@link KitchenPrintOrderDetailActivity}.
 */
public class KitchenPrintOrderListActivity extends AppCompatActivity {

    Context context;
    /**
     * Whether or not the activity is in two-pane mode.
     */
    private boolean mTwoPane;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Orientation follows AppConst.isPortrait: locked portrait, otherwise landscape that may
        // flip with the sensor.
        if (AppConst.isPortrait(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }

        setContentView(R.layout.activity_kitchenprintorderactivity_list);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        context = KitchenPrintOrderListActivity.this;

        // Two-pane mode is decided from the inflated layout; the adapter's click handler reads
        // mTwoPane at tap time.
        if (findViewById(R.id.kitchenprintorderactivity_detail_container) != null) {
            mTwoPane = true;
        }

        TextView tvheading = (TextView) findViewById(R.id.tvheading);
        tvheading.setText(context.getString(R.string.title_activity_kop));

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.kitchenprintorderactivity_list);


        DBKP dbkp = new DBKP(context);
        // The list is read from the database once, here in onCreate.
        ArrayList<KOPojo> list = dbkp.getList();
        OrderListAdapter mOrderListAdapter = new OrderListAdapter(list, context);
        recyclerView.setAdapter(mOrderListAdapter);

        Button btncancelkot = (Button) findViewById(R.id.btncancelkot);
        btncancelkot.setTypeface(AppConst.font_medium(context));
        btncancelkot.setOnClickListener(v->{
            startActivity(new Intent(context, CancelKOTActivity.class));
        });


    }


    /**
     * Adapter over the loaded orders with a single row type; it keeps the list reference it is
     * given.
     */
    public class OrderListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private static final int TYPE_ITEM = 1;
        Context context;
        String TAG = "OrderListAdapter";
        private List<KOPojo> list;


        public OrderListAdapter(List<KOPojo> list, Context context) {
            this.context = context;

            this.list = list;


        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v;
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.order_list_row, parent, false);
            return new ViewHolderPosts(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            final KOPojo pojo = list.get(position);
            if (holder instanceof ViewHolderPosts) {
                ((ViewHolderPosts) holder).tvorder.setText(pojo.getToken());
                ((ViewHolderPosts) holder).tvtime.setText(pojo.getOrder_time());

                ((ViewHolderPosts) holder).ll.setOnClickListener(v -> {
                    // kdata must be set before the fragment or activity is created, because the
                    // detail fragment reads this static field in onCreateView rather than loading
                    // by the id extra.
                    KitchenPrintOrderDetailFragment.kdata = pojo;
                    // The cast of context to this activity below holds because onCreate passes the
                    // activity itself into the adapter.
                    if (KitchenPrintOrderListActivity.this.mTwoPane) {
                        Bundle arguments = new Bundle();
                        arguments.putString(KitchenPrintOrderDetailFragment.ARG_ITEM_ID, pojo.getId() + "");
                        KitchenPrintOrderDetailFragment fragment = new KitchenPrintOrderDetailFragment();
                        fragment.setArguments(arguments);
                        ((KitchenPrintOrderListActivity) context).getSupportFragmentManager().beginTransaction()
                                .replace(R.id.kitchenprintorderactivity_detail_container, fragment)
                                .commit();
                    } else {
                        Intent intent = new Intent(context, KitchenPrintOrderDetailActivity.class);
                        intent.putExtra(KitchenPrintOrderDetailFragment.ARG_ITEM_ID, pojo.getId() + "");
                        context.startActivity(intent);
                    }
                });


            }
        }


        @Override
        public long getItemId(int position) {
            // Item ids are simply list positions.
            return position;
        }

        @Override
        public int getItemCount() {
            return list.size();

        }


        @Override
        public int getItemViewType(int position) {
            // With one view type, onCreateViewHolder returns a ViewHolderPosts for every row, so
            // the instanceof check in onBindViewHolder always passes.
            return TYPE_ITEM;
        }


        public class ViewHolderPosts extends RecyclerView.ViewHolder {
            TextView tvorder, tvamt, tvtime;
            LinearLayout ll;

            public ViewHolderPosts(View view) {
                super(view);
                tvorder = (TextView) view.findViewById(R.id.tvorderid);
                tvamt = (TextView) view.findViewById(R.id.tvamount);
                // The amount view is hidden; rows fill only token and time.
                tvamt.setVisibility(View.GONE);
                tvtime = (TextView) view.findViewById(R.id.tvtime);
                ll = (LinearLayout) view.findViewById(R.id.ll);

            }
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Home/up closes this screen and returns to the previous one.
        if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }
}
