/*
 * Shows the master list of setup sections, each a title with a short description, and opens the
 * chosen section. setLayout maps a title to a fragment placed in the detail pane when the layout
 * has one, and otherwise starts ItemDetailActivity with the title. An intent with the action
 * "redirect" and a "page" extra opens and highlights that section at start. getCount asks the
 * server whether data has been added and shows a button that adds demo data only when it has not.
 * Back returns to OutletDashboard unless isGuide is set.
 */
package com.brileno.royalpos.ordermaster.itemmaster;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brileno.royalpos.OutletDashboard;
import com.brileno.royalpos.R;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.model.DataPojo;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.SuccessPojo;
import com.brileno.royalpos.webservices.APIServiceHeader;
import com.brileno.royalpos.webservices.CuisineDishAPI;
import com.brileno.royalpos.webservices.DataAPI;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ItemListActivity extends AppCompatActivity {

    /**
     * True when the inflated layout contains the detail container; this decides whether sections
     * open in place or in a new activity.
     */
    boolean mTwoPane;
    /**
     * Static, so it is shared by every instance; when true, back only finishes this screen instead
     * of reopening the dashboard.
     */
    public static Boolean isGuide = false;
    Button btndemo;

    String TAG = "ItemListActivity";
    Context context;
    ConnectionDetector connectionDetector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The orientation is locked once from AppConst.isPortrait, so the layout chosen here does
        // not change on rotation.
        if (AppConst.isPortrait(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        setContentView(R.layout.activity_item_list);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        context = this;
        connectionDetector = new ConnectionDetector(context);

        if (findViewById(R.id.item_detail_container) != null) {
            mTwoPane = true;
        }
        TextView tvheading = findViewById(R.id.tvheading);
        tvheading.setText(context.getString(R.string.item_master));

        btndemo = findViewById(R.id.btndemo);
        View recyclerView = findViewById(R.id.item_list);
        setupRecyclerView((RecyclerView) recyclerView);

        // The demo button stays hidden until getCount reports that no data has been added.
        btndemo.setVisibility(View.GONE);
        getCount();
        btndemo.setOnClickListener(v -> {

            // Asks for confirmation before the demo data call; a reply of success 1 opens the
            // Items section so the new data is visible, and 0 shows the data_avaliable message.
            final AlertDialog.Builder alertbox = new AlertDialog.Builder(context, R.style.AlertDialogCustom);
            alertbox.setTitle(R.string.txt_are_sure);
            alertbox.setMessage(R.string.you_want_add_demo);
            alertbox.setNegativeButton(android.R.string.no, null);
            alertbox.setPositiveButton(android.R.string.yes, (arg0, arg1) -> {

                if (connectionDetector.isConnectingToInternet()) {

                    M.showLoadingDialog(context);

                    CuisineDishAPI api = APIServiceHeader.createService(context, CuisineDishAPI.class);
                    Call<SuccessPojo> call = api.addDemoData(M.getRestID(context), M.getRestUniqueID(context));
                    call.enqueue(new Callback<SuccessPojo>() {
                        @Override
                        public void onResponse(Call<SuccessPojo> call, Response<SuccessPojo> response) {
                            M.hideLoadingDialog();
                            if (response.isSuccessful()) {

                                SuccessPojo dataPojo = response.body();

                                if (dataPojo != null) {
                                    if (dataPojo.getSuccess() == 1) {
                                        setLayout(getString(R.string.txt_items));
                                    } else if (dataPojo.getSuccess() == 0) {
                                        Toast.makeText(context, R.string.data_avaliable, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<SuccessPojo> call, Throwable t) {
                            M.hideLoadingDialog();
                            M.showToast(context, getString(R.string.no_internet_error));
                        }
                    });
                } else {
                    M.showToast(context, getString(R.string.no_internet_error));
                }
            });

            alertbox.create().show();
        });

        // Only a non-blank "page" extra is opened; it has to equal one of the section titles to
        // match a fragment in two-pane mode.
        if (getIntent().getAction() != null && getIntent().getAction().equals("redirect")) {
            if (getIntent().getExtras() != null && getIntent().getStringExtra("page") != null && getIntent().getStringExtra("page").trim().length() > 0) {
                setLayout(getIntent().getStringExtra("page"));
            }
        }
    }

    /**
     * mValues holds the section titles and shortdesc their descriptions at the same indexes;
     * selIndex is the highlighted row, and -1 means none.
     */
    public class SimpleItemRecyclerViewAdapter extends RecyclerView.Adapter<SimpleItemRecyclerViewAdapter.ViewHolder> {
        private final List<String> mValues;
        int selIndex = -1;
        LinearLayout llselrow;
        List<String> shortdesc;

        SimpleItemRecyclerViewAdapter(ItemListActivity parent, List<String> items, List<String> items2) {
            mValues = items;
            this.shortdesc = items2;
            // For a redirect, the requested page is highlighted at start; if the title is not in
            // the list, indexOf gives -1 and row 0 is chosen on first bind instead.
            if ("redirect".equals(getIntent().getAction()) && getIntent().getStringExtra("page") != null)
                selIndex = items.indexOf(getIntent().getStringExtra("page"));
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_list_content, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {

            final int pos = holder.getAdapterPosition();

            holder.mContentView.setText(mValues.get(pos));
            holder.tvdesc.setText(shortdesc.get(pos));
            holder.tvdesc.setVisibility(View.VISIBLE);

            if (mTwoPane) {

                // In two-pane mode the first section opens by itself when nothing is selected, so
                // the detail pane is never left empty.
                if (pos == 0 && selIndex == -1) {
                    selIndex = 0;
                    setLayout(mValues.get(pos));
                }
                if (selIndex == pos)
                    holder.llrow.setBackgroundColor(context.getResources().getColor(R.color.BGCLR));
                else
                    holder.llrow.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));

                // The row arrow only appears in single-pane mode, where a tap opens a new screen.
                holder.ivmore.setVisibility(View.GONE);
            } else {
                holder.ivmore.setVisibility(View.VISIBLE);
            }

            holder.itemView.setTag(mValues.get(pos));

            // A tap records the row, opens its section and redraws every row so that only the new
            // selection stays highlighted.
            holder.itemView.setOnClickListener(v -> {
                selIndex = pos;
                setLayout(mValues.get(pos));
                notifyDataSetChanged();
            });
        }


        @Override
        public int getItemCount() {
            return mValues.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView mContentView, tvdesc;
            LinearLayout llrow;
            ImageView ivmore;

            ViewHolder(View view) {
                super(view);
                mContentView = view.findViewById(R.id.content);
                tvdesc = view.findViewById(R.id.subcontent);
                llrow = view.findViewById(R.id.llrow);
                ivmore = view.findViewById(R.id.ivmore);
            }
        }
    }


    /**
     * Builds the ordered section list, always adding a title and its description as a pair so the
     * two lists stay index-aligned. Online menu comes first only for the customer-app or
     * online-order setting, and Table appears only when the stored type equals "3". With neither
     * option there are nine sections, from Items down to Settings; with both there are eleven.
     */
    private void setupRecyclerView(@NonNull RecyclerView recyclerView) {

        List<String> values = new ArrayList<>();
        List<String> shortdesc = new ArrayList<>();

        if (M.isCustApp(context) || M.isOnlineOrder(context)) {
            values.add(getString(R.string.online_menu));
            shortdesc.add(getString(R.string.txt_items) + ", " + getString(R.string.txt_variations));
        }
        values.add(getString(R.string.txt_items));
        shortdesc.add(getString(R.string.child_item_desc));

        values.add(getString(R.string.txt_item_import_csv));
        shortdesc.add(getString(R.string.child_item_import_csv_desc));

        values.add(getString(R.string.txt_categories));
        shortdesc.add(getString(R.string.child_category_desc));
        values.add(getString(R.string.txt_taxes));
        shortdesc.add(getString(R.string.child_tax_desc));
        values.add(getString(R.string.payment_type));
        shortdesc.add(getString(R.string.child_payment_type_desc));
        values.add(getString(R.string.txt_variations));
        shortdesc.add(getString(R.string.child_variation_desc));
        if (M.getType(context).equals("3")) {
            shortdesc.add(getString(R.string.child_table_desc));
            values.add(getString(R.string.table));
        }

        values.add(getString(R.string.incomeexpense_category));
        shortdesc.add(getString(R.string.child_ie_cat_desc));
        values.add(getString(R.string.members));
        shortdesc.add(getString(R.string.child_member_desc));
        values.add(getString(R.string.txt_settings));
        shortdesc.add(getString(R.string.child_setting_desc));
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(new SimpleItemRecyclerViewAdapter(this, values, shortdesc));
    }

    /**
     * Sections are matched by their displayed title, so each title here must come from the same
     * string resource used in setupRecyclerView. In two-pane mode each call puts a new fragment in
     * place of the current one, and a title with no match changes nothing. In single-pane mode any
     * title is passed to ItemDetailActivity as both item_id and title.
     */
    private void setLayout(String itemid) {

        if (mTwoPane) {

            Fragment fragment = null;

            if (itemid.equals(getString(R.string.txt_items))) {
                fragment = new ItemFragment();
            } else if (itemid.equals(getString(R.string.txt_item_import_csv))) {
                fragment = new ImportItemCSVFragment();
            } else if (itemid.equals(getString(R.string.txt_categories))) {
                fragment = new CategoryFragment();
            } else if (itemid.equals(getString(R.string.txt_taxes))) {
                fragment = new TaxFragment();
            } else if (itemid.equals(getString(R.string.payment_type))) {
                fragment = new PaymentModeFragment();
            } else if (itemid.equals(getString(R.string.txt_variations))) {
                fragment = new VariationFragment();
            } else if (itemid.equals(getString(R.string.table))) {
                fragment = new TablesFragment();
            } else if (itemid.equals(getString(R.string.members))) {
                fragment = new MembersFragment();
            } else if (itemid.equals(getString(R.string.txt_settings))) {
                fragment = new SettingFragment();
            } else if (itemid.equals(getString(R.string.incomeexpense_category))) {
                fragment = new IECategoryFragment();
            } else if (itemid.equals(getString(R.string.online_menu))) {
                fragment = new OnlineMenuFragment();
            }
            if (fragment != null)
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.item_detail_container, fragment)
                        .commit();
        } else {
            Intent intent = new Intent(context, ItemDetailActivity.class);
            intent.putExtra("item_id", itemid);
            intent.putExtra("title", itemid);
            context.startActivity(intent);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The toolbar's up arrow follows the same path as the back key.
            case android.R.id.home:

                onBackPressed();

                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Outside the guide flow, the dashboard is started as this screen finishes, so back always
        // leads there.
        if (isGuide) {
            finish();
        } else {
            Intent i = new Intent(context, OutletDashboard.class);
            finish();
            startActivity(i);
        }
    }

    /**
     * Shows the demo-data button only when the server's data_added value is "no" in any letter
     * case; any other value hides it. A failed call changes nothing, and being offline shows the
     * no-internet toast.
     */
    void getCount() {

        if (connectionDetector.isConnectingToInternet()) {

            DataAPI dataAPI = APIServiceHeader.createService(context, DataAPI.class);

            Call<DataPojo> call = dataAPI.getDataCount(M.getRestID(context), M.getRestUniqueID(context));
            call.enqueue(new Callback<DataPojo>() {
                @Override
                public void onResponse(Call<DataPojo> call, Response<DataPojo> response) {
                    if (response.isSuccessful()) {
                        DataPojo dataPojo = response.body();

                        if (dataPojo != null) {
                            if (dataPojo.getData_added().equalsIgnoreCase("no")) {
                                btndemo.setVisibility(View.VISIBLE);
                            } else {
                                btndemo.setVisibility(View.GONE);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<DataPojo> call, Throwable t) {
                }
            });
        } else {
            M.showToast(context, getString(R.string.no_internet_error));
        }
    }
}
