package com.brileno.royalpos.ordermaster.report;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;
import androidx.fragment.app.Fragment;

import com.brileno.royalpos.R;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.MemoryCache;

/**
 * Shows one report, chosen by the "title" extra. The title is both the heading and the key that
 * picks the fragment.
 */
public class ReportDetailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The orientation is set before setContentView so the layout inflates for the locked
        // orientation.
        if (AppConst.isPortrait(ReportDetailActivity.this))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        setContentView(R.layout.activity_report_detail);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        MemoryCache memcache = new MemoryCache();

        // Show the Up button in the action bar.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        // The heading is set on every creation because the TextView does not keep its text when
        // the activity is recreated.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("title"))
            ((TextView) findViewById(R.id.tvheading)).setText(getIntent().getStringExtra("title"));

        // savedInstanceState is non-null when there is fragment state
        // saved from previous configurations of this activity
        // (e.g. when rotating the screen from portrait to landscape).
        // In this case, the fragment will automatically be re-added
        // to its container so we don't need to manually add it.
        if (savedInstanceState == null && getIntent().getExtras() != null) {
            // Create the detail fragment and add it to the activity
            // using a fragment transaction.
            String title = "";
            // Without a "title" extra the title stays "", the heading is blank and the fallback
            // report is shown.
            if (getIntent().getExtras().containsKey("title"))
                title = getIntent().getStringExtra("title");
            ((TextView) findViewById(R.id.tvheading)).setText(title);

            // Titles are matched against localized string resources, so callers must pass the
            // exact getString() text of the same resource. An unknown or empty title falls back to
            // SalesReportFragment. Only the sale summary reads the optional "action" extra. Keep
            // this chain in step with ReportListActivity.setView and the list built there.
            Fragment fragment = title.equals(getString(R.string.report_sale_summary)) ? getIntent().getExtras().containsKey("action") ? new MasterSaleReport(getIntent().getStringExtra("action")) : new MasterSaleReport() :
                    title.equals(getString(R.string.report_sales)) ? new SalesReportFragment() :
                            title.equals(getString(R.string.report_monthly)) ? new MonthlyDayReportFragment() :
                                    title.equals(getString(R.string.report_balance)) ? new BalanceReportFragment() :
                                            title.equals(getString(R.string.report_category_item)) ? new ReportCategoryItemFragment() :
                                                    title.equals(getString(R.string.report_item_wise_sales)) ? new ItemSalesReportFragment() :
                                                            title.equals(getString(R.string.report_cash_in_out)) ? new CashFlowReportFragment() :
                                                                    title.equals(getString(R.string.report_stock)) ? new StockReportFragment() :
                                                                            title.equals(getString(R.string.report_recipe_stock)) ? new RecipeStockReportFragment() :
                                                                                    title.equals(getString(R.string.report_purchase_item_stock)) ? new ReportPurchaseItemFragment() :
                                                                                            title.equals(getString(R.string.report_purchase_recipe_stock)) ? new ReportPurchaseRecipeFragment() :
                                                                                                    title.equals(getString(R.string.report_expiry_date_wise_stock)) ? new ReportExpiryDateStockFragment() :
                                                                                                            title.equals(getString(R.string.total_inventory_valuation)) ? new TotalInventoryFragment() :
                                                                                                                    title.equals(getString(R.string.report_cashier_wise_sales)) ? new CashierSalesReportFragment() :
                                                                                                                            title.equals(getString(R.string.hsn_summary)) ? new HSNReportFragment() :
                                                                                                                                    new SalesReportFragment();

            // add() rather than replace() is enough because this runs only on first creation, when
            // the container is still empty.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.report_detail_container, fragment)
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // navigateUpTo finishes this activity and returns to the list. The Up intent carries no
        // "redirect" action, so the list does not reopen a report on its own.
        if (item.getItemId() == android.R.id.home) {
            // This ID represents the Home or Up button. In the case of this
            // activity, the Up button is shown.
            NavUtils.navigateUpTo(this, new Intent(this, ReportListActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
