package com.brileno.royalpos.ordermaster.itemmaster;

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

/**
 * An activity representing a single Item detail screen.
 */
public class ItemDetailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Orientation is locked to whatever AppConst.isPortrait reports, before the layout is set.
        if (AppConst.isPortrait(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        setContentView(R.layout.activity_item_detail);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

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
        if (savedInstanceState == null) {
            // The launching intent must carry extras. A null Bundle makes containsKey throw. The
            // title defaults to empty when the key is absent.
            String title = "";
            if (getIntent().getExtras().containsKey("title")) {
                title = getIntent().getStringExtra("title");
            }
            TextView tvheading = findViewById(R.id.tvheading);
            tvheading.setText(title);

            // Create the detail fragment and add it to the activity
            // using a fragment transaction.
            String id = getIntent().getStringExtra("item_id");

            Fragment fragment = null;
            if (id.equals(getString(R.string.txt_items))) {
                fragment = new ItemFragment();
            } else if (id.equals(getString(R.string.txt_item_import_csv))) {
                fragment = new ImportItemCSVFragment();
            } else if (id.equals(getString(R.string.txt_categories))) {
                fragment = new CategoryFragment();
            } else if (id.equals(getString(R.string.txt_taxes))) {
                fragment = new TaxFragment();
            } else if (id.equals(getString(R.string.payment_type))) {
                fragment = new PaymentModeFragment();
            } else if (id.equals(getString(R.string.txt_variations))) {
                fragment = new VariationFragment();
            } else if (id.equals(getString(R.string.table))) {
                fragment = new TablesFragment();
            } else if (id.equals(getString(R.string.members))) {
                fragment = new MembersFragment();
            } else if (id.equals(getString(R.string.txt_settings))) {
                fragment = new SettingFragment();
            } else if (id.equals(getString(R.string.incomeexpense_category))) {
                fragment = new IECategoryFragment();
            } else if (id.equals(getString(R.string.online_menu))) {
                fragment = new OnlineMenuFragment();
            }
            // An unrecognised id leaves the container empty instead of failing.
            if (fragment != null) {
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.item_detail_container, fragment)
                        .commit();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // This ID represents the Home or Up button. Use NavUtils to
            // navigate up one level in the application structure.
            NavUtils.navigateUpTo(this, new Intent(this, ItemListActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
