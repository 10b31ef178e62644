package com.brileno.royalpos;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.brileno.royalpos.database.DBOrder;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.model.Pay_mode_sale;
import com.brileno.royalpos.model.RItemSalePojo;
import com.brileno.royalpos.print.PrintFormat;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Sales summary of this device for today, read from the local order tables (DBOrder.deviceSummary,
 * which also covers the offline dine-in tables): the order count, the total, each payment mode,
 * then the items sold. DBOrder hands the item lines over in the static itemList.
 */
public class DeviceSummaryActivity extends AppCompatActivity {

    public static List<RItemSalePojo> itemList = new ArrayList<>();

    Context context;
    PrintFormat pf;
    LinearLayout llsales, llitems;
    TextView tvdate, tvnodata;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AppConst.isPortrait(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        setContentView(R.layout.activity_device_summary);
        context = DeviceSummaryActivity.this;
        pf = new PrintFormat(context);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        TextView tvheading = findViewById(R.id.tvheading);
        tvheading.setText(getString(R.string.device_summary));

        tvdate = findViewById(R.id.tvdate);
        tvnodata = findViewById(R.id.tvnodata);
        llsales = findViewById(R.id.llsales);
        llitems = findViewById(R.id.llitems);
        setData();
    }

    /**
     * Today runs from 00:00:00 to 23:59:59 in the "yyyy-MM-dd HH:mm:ss" form deviceSummary compares.
     */
    private void setData() {
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());
        tvdate.setText(day);
        List<Pay_mode_sale> list = new DBOrder(context).deviceSummary(day + " 00:00:00", day + " 23:59:59");
        llsales.removeAllViews();
        llitems.removeAllViews();
        for (Pay_mode_sale pm : list) {
            // The order count row is a count, every other row an amount.
            String value = pm.getType_id() != null && pm.getType_id().equals(getString(R.string.total_sales))
                    ? pm.getSales() : AppConst.currency + pf.setFormat(pm.getSales());
            llsales.addView(row(pm.getType(), value));
        }
        for (RItemSalePojo item : itemList) {
            llitems.addView(row(item.getQuantity() + " X " + item.getDish_name(), AppConst.currency + pf.setFormat(item.getPrice())));
        }
        tvnodata.setVisibility(itemList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private View row(String text, String value) {
        View view = getLayoutInflater().inflate(R.layout.list_txt_row1, null);
        ((TextView) view.findViewById(R.id.tvtext)).setText(text);
        ((TextView) view.findViewById(R.id.tvvalue)).setText(value);
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
