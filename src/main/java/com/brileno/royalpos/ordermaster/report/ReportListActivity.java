/*
 * Lists the reports the current account may use and opens the chosen one. onCreate builds the
 * title list, leaving out inventory reports when the plan helper hides inventory and recipe
 * reports unless the type is "1" or "3" and recipe inventory is shown. Two-pane mode is detected
 * from the detail container in the inflated layout; there a tapped title replaces the detail
 * fragment in place and its row is highlighted, otherwise ReportDetailActivity starts with the
 * title as an extra. The localized title string is the only key from list row to fragment, here
 * and in ReportDetailActivity, so both title-to-fragment mappings must stay in step. An intent
 * with action "redirect" and a non-blank "page" extra opens that report at start.
 */
package com.brileno.royalpos.ordermaster.report;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brileno.royalpos.R;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.MemoryCache;
import com.brileno.royalpos.helper.PlanHelper;
import com.brileno.royalpos.model.M;

import java.util.ArrayList;
import java.util.List;

public class ReportListActivity extends AppCompatActivity {
    /**
     * Whether or not the activity is in two-pane mode, i.e. running on a tablet
     * device.
     */
    private boolean mTwoPane;
    /**
     * Set to this activity in onCreate; the adapter and setView use it for resources and to start
     * activities.
     */
    Context context;
    /**
     * Report titles in display order; the adapter keeps this same list, so a row position maps
     * straight to a title.
     */
    ArrayList<String> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AppConst.isPortrait(ReportListActivity.this)) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        else setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        setContentView(R.layout.activity_report_list);
        MemoryCache memcache = new MemoryCache();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        context = this;
        ((TextView) findViewById(R.id.tvheading)).setText(context.getString(R.string.title_report_list));
        PlanHelper planHelper = new PlanHelper();
        // h hides the four inventory reports (stock, purchase item stock, expiry-date stock, total
        // valuation); s hides the two recipe reports.
        boolean h = planHelper.isHide(PlanHelper.inventory, context);
        boolean s = planHelper.isHide(PlanHelper.recipe_inventory, context);

        if (list == null) list = new ArrayList<>();

        // Cleared so the list is rebuilt from scratch each time onCreate runs.
        list.clear();
        list.add(getString(R.string.report_sale_summary));

        list.add(getString(R.string.report_sales));
        list.add(getString(R.string.report_monthly));
        list.add(getString(R.string.report_balance));
        list.add(getString(R.string.report_category_item));
        list.add(getString(R.string.report_item_wise_sales));
        list.add(getString(R.string.report_cash_in_out));
        if (!h)
            list.add(getString(R.string.report_stock));
        // Recipe reports need both a type of "1" or "3" and recipe inventory not hidden. With
        // everything shown the list has 15 titles; with h true and type "2" it has 9.
        if ((M.getType(context).equals("1") || M.getType(context).equals("3")) && (!s))
            list.add(getString(R.string.report_recipe_stock));
        if (!h)
            list.add(getString(R.string.report_purchase_item_stock));
        if ((M.getType(context).equals("1") || M.getType(context).equals("3")) && (!s))
            list.add(getString(R.string.report_purchase_recipe_stock));
        if (!h) {
            list.add(getString(R.string.report_expiry_date_wise_stock));
            list.add(getString(R.string.total_inventory_valuation));
        }
        list.add(getString(R.string.report_cashier_wise_sales));
        list.add(getString(R.string.hsn_summary));

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.report_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setHasFixedSize(true);
        setupRecyclerView(recyclerView);

        if (findViewById(R.id.report_detail_container) != null) {
            // The detail container view will be present only in the
            // large-screen layouts. If this view is present, then the
            // activity should be in two-pane mode.
            mTwoPane = true;
        }
    }

    /**
     * Binds the adapter to the already built list and then handles a redirect request, so the
     * redirect opens its report after the list is ready.
     */
    private void setupRecyclerView(RecyclerView recyclerView) {
        SimpleItemRecyclerViewAdapter adapter = new SimpleItemRecyclerViewAdapter(list);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // Requires action "redirect" plus a "page" extra that is non-null and not blank; that page
        // value must equal one of the localized report titles to open anything other than the
        // fallback.
        if (getIntent().getAction() != null && getIntent().getAction().equals("redirect") && getIntent().getExtras() != null && getIntent().getStringExtra("page") != null && getIntent().getStringExtra("page").trim().length() > 0)
            setView(getIntent().getStringExtra("page"));
    }

    /**
     * Picks the fragment by comparing the title with each localized report string; an unknown
     * title falls back to SalesReportFragment. Here MasterSaleReport is always built with its
     * no-argument constructor.
     */
    private void setView(String title){
        if (mTwoPane) {
            // In two-pane mode, show the detail view in this activity by
            // adding or replacing the detail fragment using a
            // fragment transaction.
            Fragment fragment = title.equals(getString(R.string.report_sale_summary)) ? new MasterSaleReport() :
                    title.equals(getString(R.string.report_sales)) ? new SalesReportFragment() :
                            title.equals(getString(R.string.report_monthly)) ? new MonthlyDayReportFragment() :
                                    title.equals(getString(R.string.report_balance)) ? new BalanceReportFragment() :
                                            title.equals(getString(R.string.report_category_item)) ? new ReportCategoryItemFragment() :
                                                    title.equals(getString(R.string.report_item_wise_sales)) ? new ItemSalesReportFragment() :
                                                            title.equals(getString(R.string.report_cash_in_out)) ? new CashFlowReportFragment() :
                                                                    title.equals(getString(R.string.report_stock)) ? new StockReportFragment() :
                                                                            title.equals(getString(R.string.report_recipe_stock)) ? new RecipeStockReportFragment() :
                                                                                    title.equals(context.getString(R.string.report_purchase_item_stock)) ? new ReportPurchaseItemFragment() :
                                                                                            title.equals(context.getString(R.string.report_purchase_recipe_stock)) ? new ReportPurchaseRecipeFragment() :
                                                                                                    title.equals(context.getString(R.string.report_expiry_date_wise_stock)) ? new ReportExpiryDateStockFragment() :
                                                                                                            title.equals(context.getString(R.string.total_inventory_valuation)) ? new TotalInventoryFragment() :
                                                                                                                    title.equals(context.getString(R.string.report_cashier_wise_sales)) ? new CashierSalesReportFragment() :
                                                                                                                            title.equals(context.getString(R.string.hsn_summary)) ? new HSNReportFragment() : new SalesReportFragment();


            // replace rather than add, so choosing another report swaps out the one already shown
            // in the detail pane.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.report_detail_container, fragment)
                    .commit();

        } else {
            // In single-pane mode, simply start the detail activity
            // for the selected report.
            Intent intent = new Intent(context, ReportDetailActivity.class);
            // ReportDetailActivity uses this extra both for its heading and to choose which
            // fragment to create.
            intent.putExtra("title", title);
            context.startActivity(intent);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Closes this screen on the Up button, then still returns whatever the superclass returns.
        if (item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }

    public class SimpleItemRecyclerViewAdapter
            extends RecyclerView.Adapter<SimpleItemRecyclerViewAdapter.ViewHolder> {

        List<String> mValues;
        /**
         * Position of the highlighted row in two-pane mode; -1 means none is highlighted yet.
         */
        int selIndex = -1;

        public SimpleItemRecyclerViewAdapter(List<String> items) {
            mValues = items;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent,
                                             int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.report_list_content, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            final String item = mValues.get(position);

            holder.mContentView.setText(item);
            // Highlighting only applies in two-pane mode, where the report opens beside the list;
            // the more arrow is shown only in single-pane mode, where a tap opens a new screen.
            if(mTwoPane) {
                if (selIndex == position)
                    holder.mView.setBackgroundColor(context.getResources().getColor(R.color.BGCLR));
                else
                    holder.mView.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));

                holder.ivmore.setVisibility(View.GONE);
            }else
                holder.ivmore.setVisibility(View.VISIBLE);

            // The title is captured at bind time; in two-pane mode the current adapter position
            // becomes the selection and a full rebind moves the highlight to the tapped row.
            holder.mView.setOnClickListener(view -> {
                setView(item);
                if (mTwoPane) {
                    selIndex = holder.getAdapterPosition();
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return mValues.size();
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Caches the row's root view, title text and more arrow so binding does not look them up
         * again.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public final View mView;
            public final TextView mContentView;
            ImageView ivmore;

            public ViewHolder(View view) {
                super(view);
                mView = view;
                mContentView = (TextView) view.findViewById(R.id.content);
                ivmore = view.findViewById(R.id.ivmore);
            }

            @Override
            public String toString() {
                return super.toString() + " '" + mContentView.getText() + "'";
            }
        }
    }
}
