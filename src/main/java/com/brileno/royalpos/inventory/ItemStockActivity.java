/*
 * Shows the restaurant's inventory stock items in a scrolling list. onCreate fixes the screen
 * orientation, sets up the toolbar and the RecyclerView, then calls getData. getData fetches the
 * item list asynchronously through Retrofit and attaches a StockItemAdapter only when the list has
 * at least one entry. The list stays hidden while loading, and it remains hidden if the call fails
 * or returns nothing. The inner adapter fills each row with the item name, the formatted current
 * stock and the purchased unit.
 */
package com.brileno.royalpos.inventory;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brileno.royalpos.R;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.helper.MemoryCache;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.StockItemPojo;
import com.brileno.royalpos.print.PrintFormat;
import com.brileno.royalpos.webservices.APIServiceHeader;
import com.brileno.royalpos.webservices.CuisineDishAPI;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ItemStockActivity extends AppCompatActivity {

    RecyclerView rvstock;

    ConnectionDetector connectionDetector;
    Context context;
    String TAG = "ItemStockActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait devices are locked to portrait, and every other device is locked to landscape,
        // with the sensor choosing which way round.
        if (AppConst.isPortrait(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        setContentView(R.layout.activity_item_stock);

        MemoryCache memoryCache = new MemoryCache();
        context = this;
        connectionDetector = new ConnectionDetector(context);


        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The action bar is null-checked because setSupportActionBar can leave none, for example
        // when the theme supplies no toolbar support.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        TextView tvheading = (TextView) findViewById(R.id.tvheading);
        tvheading.setText(context.getString(R.string.item_stock));

        rvstock = (RecyclerView) findViewById(R.id.rvstock);
        rvstock.setLayoutManager(new LinearLayoutManager(context));
        // This tells the RecyclerView that changes to the adapter's contents never change its own
        // size, so it can skip re-measuring itself when rows change.
        rvstock.setHasFixedSize(true);

        getData();


    }

    /**
     * Loads the stock list once, from onCreate. When there is no connection it only shows a toast,
     * with no retry and no loading dialog. Otherwise it shows the dialog and enqueues the call,
     * and the callback builds the adapter on the main thread.
     */
    void getData() {
        if (connectionDetector.isConnectingToInternet()) {
            // The list is hidden before the request, so an empty or failed result leaves a blank
            // screen with no message.
            rvstock.setVisibility(View.GONE);
            M.showLoadingDialog(this);
            CuisineDishAPI cuisineDishAPI = APIServiceHeader.createService(context, CuisineDishAPI.class);
            Call<List<StockItemPojo>> listCall = cuisineDishAPI.getInventoryItem(M.getRestID(context), M.getRestUniqueID(context));
            listCall.enqueue(new Callback<List<StockItemPojo>>() {
                @Override
                public void onResponse(Call<List<StockItemPojo>> call, Response<List<StockItemPojo>> response) {
                    if (response.isSuccessful()) {
                        List<StockItemPojo> list = response.body();
                        // A null body or an empty list sets no adapter, so the RecyclerView stays
                        // GONE.
                        if (list != null && list.size() > 0) {
                            StockItemAdapter stockItemAdapter = new StockItemAdapter(list, context);
                            rvstock.setAdapter(stockItemAdapter);
                            rvstock.setVisibility(View.VISIBLE);
                        }
                    }
                    // The dialog is closed for both successful and unsuccessful HTTP statuses.
                    // onFailure closes it for network errors.
                    M.hideLoadingDialog();
                }

                @Override
                public void onFailure(Call<List<StockItemPojo>> call, Throwable t) {
                    M.hideLoadingDialog();
                }
            });
        } else {
            M.showToast(context, getString(R.string.no_internet_error));
        }
    }

    /**
     * The adapter keeps a reference to the list passed in, so getItemCount and onBindViewHolder
     * read that same list directly.
     */
    public class StockItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        Context context;
        PrintFormat pf;
        String TAG = "StockItemAdapter";

        private List<StockItemPojo> list;

        public StockItemAdapter(List<StockItemPojo> list,
                                Context context) {
            this.context = context;
            // One PrintFormat is built per adapter and shared by every bind, not created again for
            // each row.
            pf = new PrintFormat(this.context);
            this.list = list;
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                          int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.add_stock_row, parent, false);
            RecyclerView.ViewHolder viewHolder = new ViewHolderPosts(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            StockItemPojo mList = list.get(position);
            final ViewHolderPosts viewHolder = (ViewHolderPosts) holder;

            viewHolder.tvstock.setText(" "+mList.getStock_item_name());

            // When the stock value is null the text is left untouched, so the row shows whatever
            // the layout or an earlier bind put there.
            if (mList.getActual_stock() != null)
                viewHolder.tvcurrstock.setText(pf.setFormat1(mList.getActual_stock()));

            if (mList.getPurchased_unit_name() != null && mList.getPurchased_unit_name().trim().length() > 0) {
                viewHolder.tvunit.setVisibility(View.VISIBLE);
                viewHolder.tvunit.setText(mList.getPurchased_unit_name());
            } else {
                // INVISIBLE, unlike GONE, keeps the unit view's space in the row layout while
                // hiding it when the name is null or blank.
                viewHolder.tvunit.setVisibility(View.INVISIBLE);
            }

        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Using the position as the view type gives every row its own type, so a pooled holder is
         * only ever rebound to the same position.
         */
        @Override
        public int getItemViewType(int position) {
            return position;
        }


        public class ViewHolderPosts extends RecyclerView.ViewHolder {
            TextView tvstock, tvcurrstock, tvunit;
            LinearLayout llstock;

            public ViewHolderPosts(View itemView) {
                super(itemView);
                tvstock = itemView.findViewById(R.id.tvstock);
                tvcurrstock = itemView.findViewById(R.id.tvcurrstock);
                tvunit = itemView.findViewById(R.id.tvunit);
                llstock = itemView.findViewById(R.id.llstock);

            }
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the toolbar's up/home button is handled, and it behaves like back. Every item,
        // including home, still reaches super.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // If a request is still pending when the activity is destroyed, its loading dialog is
        // closed here rather than left attached to a dead window.
        if (M.pDialog != null && M.pDialog.isShowing())
            M.hideLoadingDialog();

        super.onDestroy();
    }
}
