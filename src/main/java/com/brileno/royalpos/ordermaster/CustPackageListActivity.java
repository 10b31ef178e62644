/*
 * Lists a customer's packages, with their items and quantities, fetched from the server. onCreate
 * fixes the orientation, sets up the toolbar and reads the customer id from the intent, then calls
 * getData. getData sends getCustPackages and, on a non-empty reply, attaches a PackageAdapter to
 * the outer list. Each package row builds its own PackageItemAdapter for its nested item list and
 * hands it the row's summary link, whose visibility the item adapter sets. Tapping that link
 * places the package in PackageSummaryActivity.data and then opens that screen.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brileno.royalpos.R;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.model.CustPackPojo;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.PackageItemPojo;
import com.brileno.royalpos.webservices.APIServiceHeader;
import com.brileno.royalpos.webservices.AppointmentAPI;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CustPackageListActivity extends AppCompatActivity {

    String TAG = "CustPackageListActivity";
    RecyclerView rv;
    PackageAdapter adapter;
    String custid;
    Context context;
    String custnm;
    ConnectionDetector connectionDetector;
    TextView tvnodata;
    LinearLayout lldata;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Orientation is locked per device: portrait when AppConst.isPortrait says so, otherwise
        // landscape that may flip with the sensor.
        if (AppConst.isPortrait(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        setContentView(R.layout.activity_cust_package_list);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
        TextView textView = findViewById(R.id.tvheading);
        textView.setText(getString(R.string.txt_packages));

        context = CustPackageListActivity.this;
        connectionDetector = new ConnectionDetector(context);

        // custid goes straight into the request; a missing extra leaves it null.
        custid = getIntent().getStringExtra("custid");
        custnm = getIntent().getStringExtra("custname");

        rv = findViewById(R.id.rvpackage);
        rv.setLayoutManager(new LinearLayoutManager(context));
        rv.setHasFixedSize(true);
        rv.setNestedScrollingEnabled(false);

        tvnodata = findViewById(R.id.tvnodata);
        // The no-data message stays hidden until a reply shows that the list is empty.
        tvnodata.setVisibility(View.GONE);

        lldata = findViewById(R.id.lldata);

        getData();
    }

    private void getData() {
        // Without a connection, only a toast is shown and no request is made, so both views keep
        // the visibility they were inflated with.
        if (connectionDetector.isConnectingToInternet()) {
            AppointmentAPI apiInterface = APIServiceHeader.createService(context, AppointmentAPI.class);
            Call<List<CustPackPojo>> call = apiInterface.getCustPackages(custid);
            call.enqueue(new Callback<List<CustPackPojo>>() {
                @Override
                public void onResponse(Call<List<CustPackPojo>> call, Response<List<CustPackPojo>> response) {
                    // The loading dialog is dismissed on both the success and failure paths before
                    // any view is touched.
                    M.hideLoadingDialog();
                    // An unsuccessful HTTP status changes neither view and shows no message.
                    if (response.isSuccessful()) {
                        List<CustPackPojo> posts = response.body();
                        // A null body and an empty list are treated alike: lldata is hidden and
                        // tvnodata is shown.
                        if (posts != null && posts.size() > 0) {
                            // A fresh adapter replaces any earlier one on each reply.
                            adapter = new PackageAdapter(posts, context);
                            rv.setAdapter(adapter);
                            lldata.setVisibility(View.VISIBLE);
                            tvnodata.setVisibility(View.GONE);

                        } else {
                            lldata.setVisibility(View.GONE);
                            tvnodata.setVisibility(View.VISIBLE);
                        }
                    }
                }

                @Override
                public void onFailure(Call<List<CustPackPojo>> call, Throwable t) {
                    M.hideLoadingDialog();
                    // Network or parsing failures end here with a generic error toast, and the
                    // views keep their current state.
                    Toast.makeText(context, context.getString(R.string.api_error_msg), Toast.LENGTH_SHORT).show();
                }
            });
        }else{
            Toast.makeText(context, context.getString(R.string.no_internet_alert), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow acts like the back button, and the item is still passed on to
            // the superclass.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    /**
     * Outer adapter with one row per package; each row holds a nested list of that package's
     * items.
     */
    public class PackageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private static final int TYPE_ITEM = 1;
        private List<CustPackPojo> list;
        Context context;
        String TAG = "PackageAdapter";

        public PackageAdapter(List<CustPackPojo> list, Context context) {
            this.context = context;
            this.list = list;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_package, parent, false);
            return new ViewHolderPosts(view);
        }


        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            CustPackPojo model = list.get(position);
            ViewHolderPosts holderPosts = (ViewHolderPosts) holder;
            holderPosts.tvname.setText(model.getPackage_name());

            // A new item adapter is built on every bind, so a recycled row never shows a previous
            // package's items. It receives this row's summary link so that it can set the link's
            // visibility.
            PackageItemAdapter adapter = new PackageItemAdapter(model.getPackage_item(), context, holderPosts.tvsummary);
            holderPosts.rvdata.setAdapter(adapter);

            holderPosts.tvsummary.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The intent carries no extras, so the tapped package reaches the next screen
                    // only through this static field, which must be assigned before the activity
                    // is started.
                    PackageSummaryActivity.data = model;
                    Intent i = new Intent(context, PackageSummaryActivity.class);
                    context.startActivity(i);
                }
            });

        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        @Override
        public long getItemId(int position) {
            // Ids equal positions, so they identify a slot rather than a particular package.
            return position;
        }

        public int getItemViewType(int position) {
            return TYPE_ITEM;
        }

        public class ViewHolderPosts extends RecyclerView.ViewHolder {
            TextView tvname, tvitem, tvqty, tvrqty, tvsummary;
            RecyclerView rvdata;

            public ViewHolderPosts(View view) {
                super(view);
                tvname = view.findViewById(R.id.tvname);
                tvitem = view.findViewById(R.id.tvitem);
                // These three text views render in capitals whatever text they are given.
                tvitem.setAllCaps(true);
                tvqty = view.findViewById(R.id.tvqty);
                tvqty.setAllCaps(true);
                tvrqty = view.findViewById(R.id.tvrqty);
                tvrqty.setAllCaps(true);
                tvsummary = view.findViewById(R.id.tvsummary);
                rvdata = view.findViewById(R.id.rvdata);
                // Each row's nested list gets its own vertical layout manager, and nested
                // scrolling is off so that scrolling is left to the outer list.
                rvdata.setLayoutManager(new LinearLayoutManager(context));
                rvdata.setHasFixedSize(true);
                rvdata.setNestedScrollingEnabled(false);
            }
        }
    }

    /**
     * Inner adapter with one row per item of a single package, showing the item's name, qty and
     * remaining_qty values.
     */
    public class PackageItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private static final int TYPE_ITEM = 1;
        private List<PackageItemPojo> list;
        Context context;
        String TAG = "PackageAdapter";
        /**
         * Summary link of the enclosing package row, shared by every item row of that package.
         */
        TextView tvsummary;

        public PackageItemAdapter(List<PackageItemPojo> list, Context context, TextView tvsummary) {
            this.context = context;
            this.list = list;
            this.tvsummary = tvsummary;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pack_row, parent, false);
            return new ViewHolderPosts(view);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            PackageItemPojo model = list.get(position);
            ViewHolderPosts holderPosts = (ViewHolderPosts) holder;
            holderPosts.tvitem.setText(model.getItem_name());
            holderPosts.tvqty.setText(model.getQty());
            holderPosts.tvrqty.setText(model.getRemaining_qty());

            // The summary link is shown when any item of the package has booked or used
            // quantities. Every item row writes the same shared view, so each row checks the whole
            // package.
            boolean show = false;
            // The loop scans all items without stopping early. Example: if item A has empty booked
            // and used lists and item B has one used entry, show ends up true and the link
            // appears.
            for (PackageItemPojo item : list) {
                if (item.getBooked_qty_list() != null && item.getBooked_qty_list().size() > 0) {
                    show = true;
                } else if (item.getUsed_qty_list() != null && item.getUsed_qty_list().size() > 0) {
                    show = true;
                }
            }
            // With an empty item list no row is ever bound, so this line never runs and the link
            // keeps the visibility it already had.
            tvsummary.setVisibility(show ? View.VISIBLE : View.GONE);
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public int getItemViewType(int position) {
            return TYPE_ITEM;
        }

        public class ViewHolderPosts extends RecyclerView.ViewHolder {
            TextView tvitem, tvqty, tvrqty;

            public ViewHolderPosts(View view) {
                super(view);
                tvitem = view.findViewById(R.id.tvitem);
                tvqty = view.findViewById(R.id.tvqty);
                tvrqty = view.findViewById(R.id.tvrqty);
            }
        }
    }
}
