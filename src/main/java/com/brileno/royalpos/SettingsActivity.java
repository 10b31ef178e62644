/*
 * Shows a settings screen with a cash printer label and two switches, and opens the printer and
 * weigh scale screens. onCreate inflates the layout, sizes the container, binds the views and
 * fills them through setData before it attaches any listeners. Printer picks come back through
 * activityLauncher and are written to both the label and M, while switch toggles are passed
 * straight to M.
 */
package com.brileno.royalpos;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.brileno.royalpos.helper.DimenHelper;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.print.PrintMainActivity;
import com.brileno.royalpos.print.weightscale.WeightScaleUSBActivity;
import com.brileno.royalpos.print.weightscale.WieghScaleSettings;
import com.brileno.royalpos.ui.CustomActivityResultHelper;

public class SettingsActivity extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    String TAG = "SettingsActivity";
    Context context;
    LinearLayout lldata;
    LinearLayout btn_cash_printer;
    TextView txt_cash_pritner;
    SwitchCompat swcash, swwescale;
    TextView weighscalesetting,weighscalesettingUSB;

    /**
     * Built as a field, so the launcher exists before onClick can call it.
     */
    protected final CustomActivityResultHelper<Intent, ActivityResult> activityLauncher =
            CustomActivityResultHelper.registerActivityForResult(this);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        context = this;
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar()!=null)
        {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        lldata = findViewById(R.id.lldata);
        DimenHelper dimenHelper = new DimenHelper();
        // The new params replace the container's own: height wraps its content and width comes
        // from DimenHelper with the "max" argument.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.width = dimenHelper.getWidth(this, this, "max");
        lldata.setLayoutParams(layoutParams);

        btn_cash_printer = findViewById(R.id.btn_cash_printer);
        txt_cash_pritner = findViewById(R.id.txt_cash_pritner);
        swcash = findViewById(R.id.swcash);
        swwescale = findViewById(R.id.swwescale);
        weighscalesetting = findViewById(R.id.weighscalesetting);
        weighscalesettingUSB = findViewById(R.id.weighscalesettingusb);
        // Runs before the listeners are attached, so the setChecked calls in setData do not reach
        // onCheckedChanged and write back to M.
        setData();

        swcash.setOnCheckedChangeListener(this);
        swwescale.setOnCheckedChangeListener(this);
        btn_cash_printer.setOnClickListener(this);
        weighscalesetting.setOnClickListener(this);
        weighscalesettingUSB.setOnClickListener(this);
    }

    private void setData() {
        // The label is only changed when the stored name is non-empty; otherwise the layout's
        // default text stays.
        if (M.getCashPrinterName(this).length() > 0) {
            if(M.isadvanceprint(M.key_bill,context)) {
                // With advance print on for the bill key, a name such as "P1" shows as "P1" plus a
                // space and the txt_advance string.
                txt_cash_pritner.setText(M.getCashPrinterName(this)+" "+context.getString(R.string.txt_advance));
            }
            else{
                txt_cash_pritner.setText(""+M.getCashPrinterName(this));
            }
        }

        swcash.setChecked(M.isCashPrinter(context));
        swwescale.setChecked(M.isCustomAllow(M.key_weight_scale,context));
    }


    @Override
    public void onClick(View v)
    {
        if (v == btn_cash_printer)
        {
            Intent intent = new Intent(context, PrintMainActivity.class);
            // The callback acts only on RESULT_OK, so a cancelled pick leaves both the label and
            // the stored name as they were.
            activityLauncher.launch(intent, result -> {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    // The name comes from the extra whose key is the DeviceType string resource,
                    // with every '*' removed, so "*P1*" becomes "P1".
                    String devicName = result.getData().getStringExtra(getString(R.string.DeviceType)).replace("*", "");
                    if(M.isadvanceprint(M.key_bill,context))
                    {
                        txt_cash_pritner.setText(devicName+" "+context.getString(R.string.txt_advance));
                    }
                    else
                    {
                        txt_cash_pritner.setText(devicName);
                    }
                    // The name is saved in the same stripped form that setData shows the next time
                    // the screen opens.
                    M.setCashPrinterName(devicName, context);
                }
            });
        }
        else if (v == weighscalesetting)
        {
            // Started without a result callback, so this screen's label and switches are not
            // refreshed on return.
            context.startActivity(new Intent(context,WieghScaleSettings.class));
        }
        else if (v == weighscalesettingUSB)
        {
            context.startActivity(new Intent(context, WeightScaleUSBActivity.class));
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        // Compares by reference against the two bound switches; any other button is ignored.
        if (buttonView == swcash)
        {
            M.setCashPrinter(isChecked, context);
        }
        else if (buttonView == swwescale)
        {
            M.setCustomAllow(M.key_weight_scale,isChecked,context);
        }
    }
}
