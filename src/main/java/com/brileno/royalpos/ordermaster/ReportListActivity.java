/*
 * Lists the available reports and opens the one that is tapped. onCreate sets the orientation and
 * toolbar, builds the list of report names from plan flags and the user type, and attaches the
 * adapter. setView matches a tapped name against the string resources. The chart opens its own
 * activity. On a layout with a detail container, the matching fragment is swapped into that pane;
 * otherwise ReportDetailActivity is started with the name as its title. An intent with action
 * "redirect" and a non-blank "page" extra opens that report at start-up.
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
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.brileno.royalpos.R;
import com.brileno.royalpos.charts.LineChartActivity;
import com.brileno.royalpos.helper.MemoryCache;
import com.brileno.royalpos.helper.PlanHelper;
import com.brileno.royalpos.model.M;

import java.util.ArrayList;
import java.util.List;

/**
 * An activity representing a list of ReportList. This activity
 * has different presentations for handset and tablet-size devices. On
 * handsets, the activity presents a list of items, which when touched,
 * lead to a {@link ReportDetailActivity} representing
 * item details. On tablets, the activity presents the list of items and
 * item details side-by-side using two vertical panes.
 */
public class ReportListActivity extends AppCompatActivity {

    /**
     * Whether or not the activity is in two-pane mode, i.e. running on a tablet
     * device.
     */
    private boolean mTwoPane;
    /**
     * Localized report names in display order; the same strings act as the keys that setView
     * compares against.
     */
    ArrayList<String> list = new ArrayList<>();
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // A boolean resource chooses the orientation: portrait only, or landscape following the
        // sensor.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }

        setContentView(R.layout.activity_report_list);
        new MemoryCache();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);

        context = ReportListActivity.this;

        M.retriveVal(M.key_stock_expiry,context);
        M.retriveVal(M.key_brand_stock_expiry,context);

        PlanHelper planHelper = new PlanHelper();
        // These flags, read from PlanHelper, control which stock rows appear: iHide removes the
        // stock, purchase item stock and expiry-date stock reports, and irHide removes the two
        // recipe stock reports.
        boolean iHide = planHelper.isHide(PlanHelper.inventory, context);
        boolean irHide = planHelper.isHide(PlanHelper.recipe_inventory, context);

        if (list == null)
            list = new ArrayList<>();

        list.clear();
        // These seven reports are always listed, whatever the plan or user type.
        list.add(getString(R.string.report_sale_summary));
        list.add(getString(R.string.report_sales));
        list.add(getString(R.string.report_monthly));
        list.add(getString(R.string.report_balance));
        list.add(getString(R.string.report_category_item));
        list.add(getString(R.string.report_item_wise_sales));
        list.add(getString(R.string.report_cash_in_out));

        if (!iHide)
            list.add(getString(R.string.report_stock));


        // Recipe stock reports are offered only when M.getType returns "1" or "3", and even then
        // only if irHide is false.
        if (M.getType(context).equals("1") || M.getType(context).equals("3")){
            if (!irHide)
                list.add(getString(R.string.report_recipe_stock));
        }

        if (!iHide)
            list.add(getString(R.string.report_purchase_item_stock));

        if (M.getType(context).equals("1") || M.getType(context).equals("3")){
            if (!irHide)
                list.add(getString(R.string.report_purchase_recipe_stock));
        }

        if (!iHide){
            list.add(getString(R.string.report_expiry_date_wise_stock));
        }
        // The chart entry is always added, and always last.
        list.add(getString(R.string.report_chart));

        View recyclerView = findViewById(R.id.report_list);
        setupRecyclerView((RecyclerView) recyclerView);

        // Two-pane mode depends only on whether the inflated layout contains the detail container.
        if (findViewById(R.id.report_detail_container) != null) {
            // The detail container view will be present only in the
            // large-screen layouts.
            // If this view is present, then the
            // activity should be in two-pane mode.
            mTwoPane = true;
        }
    }

    private void setupRecyclerView(RecyclerView recyclerView) {
        recyclerView.setAdapter(new SimpleItemRecyclerViewAdapter(list));

        // A redirect is handled while the adapter is attached, and mTwoPane is only set after this
        // method returns, so at this point setView takes the ReportDetailActivity path.
        if (getIntent().getAction() != null) {
            if (getIntent().getAction().equals("redirect")) {
                if (getIntent().getExtras() != null) {
                    if (getIntent().getStringExtra("page") != null) {
                        if (getIntent().getStringExtra("page").trim().length() > 0) {
                            setView(getIntent().getStringExtra("page"));
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows each report name as a row, and passes the tapped name to setView. It keeps a reference
     * to the activity's list, not a copy.
     */
    public class SimpleItemRecyclerViewAdapter
            extends RecyclerView.Adapter<SimpleItemRecyclerViewAdapter.ViewHolder> {

        private final List<String> mValues;

        public SimpleItemRecyclerViewAdapter(List<String> items) {
            mValues = items;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.report_list_content, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            // The name is captured when the row is bound, so the click listener opens the report
            // shown at that moment.
            final String mItem = mValues.get(position);

            holder.mContentView.setText(mValues.get(position));

            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setView(mItem);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mValues.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public final View mView;
            public final TextView mContentView;

            public ViewHolder(View view) {
                super(view);
                mView = view;
                mContentView = (TextView) view.findViewById(R.id.content);
            }

            @Override
            public String toString() {
                // Adds the displayed report name to the default ViewHolder description.
                return super.toString() + " '" + mContentView.getText() + "'";
            }
        }
    }

    /**
     * Opens the report whose display name is screen; a name must equal its string resource
     * exactly, or it will not match.
     */
    private void setView(String screen) {

        // The chart opens LineChartActivity in both single-pane and two-pane mode.
        if (screen.equals(getString(R.string.report_chart))){
            startActivity(new Intent(ReportListActivity.this, LineChartActivity.class));

        }else {

            if (mTwoPane) {
                Fragment fragment = null;
                if (screen.equals(getString(R.string.report_sale_summary))) {
                    fragment = new MasterSaleReport();
                } else if (screen.equals(getString(R.string.report_sales))) {
                    fragment = new SalesReportFragment();
                } else if (screen.equals(getString(R.string.report_monthly))) {
                    fragment = new MonthlyDayReportFragment();
                } else if (screen.equals(getString(R.string.report_balance))) {
                    fragment = new BalanceReportFragment();
                } else if (screen.equals(getString(R.string.report_category_item))) {
                    fragment = new ReportCategoryItemFragment();
                } else if (screen.equals(getString(R.string.report_item_wise_sales))) {
                    fragment = new ItemSalesReportFragment();
                } else if (screen.equals(getString(R.string.report_cash_in_out))) {
                    fragment = new CashFlowReportFragment();
                } else if (screen.equals(getString(R.string.report_stock))) {
                    fragment = new StockReportFragment();
                } else if (screen.equals(getString(R.string.report_recipe_stock))) {
                    fragment = new RecipeStockReportFragment();
                } else if (screen.equals(context.getString(R.string.report_purchase_item_stock)))
                    fragment = new ReportPurchaseItemFragment();
                else if (screen.equals(context.getString(R.string.report_purchase_recipe_stock)))
                    fragment = new ReportPurchaseRecipeFragment();
                else if (screen.equals(context.getString(R.string.report_expiry_date_wise_stock))) {
                    fragment = new ReportExpiryDateStockFragment();
                } else {
                    fragment = new SalesReportFragment();
                }

                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fm.beginTransaction();
                // replace removes whatever report is in the detail pane, so only one report is
                // shown there at a time.
                fragmentTransaction.replace(R.id.report_detail_container, fragment).commit();

            } else {
                // On single-pane layouts the name is passed as the "title" extra, and
                // ReportDetailActivity chooses the report from it.
                Intent intent = new Intent(context, ReportDetailActivity.class);
                intent.putExtra("title", screen);
                context.startActivity(intent);
            }
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up button closes this activity; every item is still passed on to the
        // superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
