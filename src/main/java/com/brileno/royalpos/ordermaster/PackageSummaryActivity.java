/*
 * Shows how one customer package has been used, taking the package from the static data field. The
 * heading shows the package name. For each package item, one row is inflated for every
 * used-quantity entry, marked Complete in the complete colour. Then one row follows for every
 * booked-quantity entry, marked Booked in the pending colour. Rows are appended to llservices in
 * that order, and the toolbar's up arrow goes back through onBackPressed.
 */
package com.brileno.royalpos.ordermaster;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.brileno.royalpos.R;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.model.CustPackPojo;
import com.brileno.royalpos.model.PackageItemPojo;

public class PackageSummaryActivity extends AppCompatActivity {
    /**
     * Must be assigned before this activity starts; when it is gone (the process was restarted),
     * the screen closes.
     */
    public static CustPackPojo data;
    String TAG = "PackageSummaryActivity";
    Context context;
    ConnectionDetector connectionDetector;
    LinearLayout llservices;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The check runs before setContentView, so a missing package closes the screen without
        // inflating a layout or touching the toolbar.
        if (data == null) {
            finish();
            return;
        }
        if (AppConst.isPortrait(this))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        setContentView(R.layout.activity_package_summary);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);

        TextView tvheading = findViewById(R.id.tvheading);
        tvheading.setText(data.getPackage_name());

        context = this;
        connectionDetector = new ConnectionDetector(context);

        llservices = findViewById(R.id.llservices);

        // Rows are grouped by item, not sorted by time: item A's completed rows come first, then
        // its booked rows, then item B's rows.
        for (PackageItemPojo pp : data.getPackage_item()) {
            for (PackageItemPojo.PackHistoryPojo ph : pp.getUsed_qty_list()) {
                // The row is inflated with a null parent, so its root layout attributes are
                // dropped and addView gives it LinearLayout's default parameters instead.
                View v = getLayoutInflater().inflate(R.layout.pack_history_row, null);
                TextView tvservice = v.findViewById(R.id.tvservice);
                TextView tvorderno = v.findViewById(R.id.tvorderno);
                TextView tvtime = v.findViewById(R.id.tvtime);
                TextView tvstatus = v.findViewById(R.id.tvstatus);

                // The label is the history entry's quantity followed by the item's name; a
                // quantity of 2 on an item named "Haircut" shows "2X Haircut".
                tvservice.setText(ph.getItem_qty() + "X " + pp.getItem_name());
                tvorderno.setText(ph.getOrder_no());
                tvtime.setText(ph.getAppointment_start_time());
                tvstatus.setText("Complete");
                tvstatus.setTextColor(context.getResources().getColor(R.color.clr_complete));

                llservices.addView(v);
            }
            for (PackageItemPojo.PackHistoryPojo ph : pp.getBooked_qty_list()) {
                View v = getLayoutInflater().inflate(R.layout.pack_history_row, null);
                TextView tvservice = v.findViewById(R.id.tvservice);
                TextView tvorderno = v.findViewById(R.id.tvorderno);
                TextView tvtime = v.findViewById(R.id.tvtime);
                TextView tvstatus = v.findViewById(R.id.tvstatus);

                tvservice.setText(ph.getItem_qty() + "X " + pp.getItem_name());
                tvorderno.setText(ph.getOrder_no());
                tvtime.setText(ph.getAppointment_start_time());
                tvstatus.setText("Booked");
                tvstatus.setTextColor(context.getResources().getColor(R.color.clr_pending));

                llservices.addView(v);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                // The up arrow acts like the device back button; the call still falls through to
                // the superclass afterwards.
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }

}
