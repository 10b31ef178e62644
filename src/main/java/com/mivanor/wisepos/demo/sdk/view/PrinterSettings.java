/*
 * Shows two checkboxes bound to printer flags held by the AppSharedPrefrences singleton: one for
 * printer support and one for printing a signature. onCreate gets the application object for its
 * font, inflates the layout, then initViews loads the stored flags into both boxes and attaches
 * click listeners that write each change back. The signature box is visible only while printer
 * support is on. Every click on the printer-support box unchecks the signature box and clears its
 * flag, so signature printing has to be turned on again after each toggle.
 */
package com.mivanor.wisepos.demo.sdk.view;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.TextView;

import com.mivanor.wisepos.demo.sdk.data.AppSharedPrefrences;
import com.mivanor.wisepos.demo.sdk.data.MyApplication;
import com.brileno.royalpos.R;

public class PrinterSettings extends BaseTitleActivity {

	public final static String log_tab = "PrinterSettings=>";

	// Views
	CheckBox mChkPrinterSupport = null, mChkPrintSignature = null;
	MyApplication applicationData = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initViews reads this object's font for every label, so it must be set before initViews
		// runs.
		applicationData = (MyApplication) getApplicationContext();
		// Android requires window features to be requested before setContentView, so these two
		// calls cannot be swapped.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.printer_settings);
		initViews();
	}

	private void initViews() {
		TextView lbl_title_heading;

		lbl_title_heading = (TextView) findViewById(R.id.topbar_LBL_heading);
		lbl_title_heading.setText("Printer Settings");
		lbl_title_heading.setTypeface(applicationData.font);

		mChkPrinterSupport = (CheckBox) findViewById(R.id.settings_CHK_printer_support);
		mChkPrinterSupport.setTypeface(applicationData.font);

		mChkPrintSignature = (CheckBox) findViewById(R.id.settings_CHK_print_signature);
		mChkPrintSignature.setTypeface(applicationData.font);

		// With printer support off, the signature box is hidden from the start, since it means
		// nothing without a printer.
		if (AppSharedPrefrences.getAppSharedPrefrencesInstace().isPrinterSupportRequired()) {
			mChkPrinterSupport.setChecked(true);
		} else {
			mChkPrinterSupport.setChecked(false);
			mChkPrintSignature.setVisibility(View.GONE);
		}

		mChkPrinterSupport.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Clicking this box in either direction resets the signature choice, both on
				// screen here and in storage below.
				mChkPrintSignature.setChecked(false);
				if(mChkPrinterSupport.isChecked()){

					AppSharedPrefrences.getAppSharedPrefrencesInstace()
							.setPrinterSupportRequired(true);
					mChkPrintSignature.setVisibility(View.VISIBLE);
				}else {

					AppSharedPrefrences.getAppSharedPrefrencesInstace()
							.setPrinterSupportRequired(false);
					mChkPrintSignature.setVisibility(View.GONE);
				}

				AppSharedPrefrences.getAppSharedPrefrencesInstace()
						.setPrintSignatureRequired(false);
			}
		});

		// This restores the stored signature state even when the box is hidden, so it is correct
		// once printer support is turned back on.
		if (AppSharedPrefrences.getAppSharedPrefrencesInstace().isPrintSignatureRequired()) {
			mChkPrintSignature.setChecked(true);
		} else {
			mChkPrintSignature.setChecked(false);
		}

		mChkPrintSignature.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// By the time onClick runs, the checkbox has already toggled, so isChecked gives
				// the new state to store.
				if(mChkPrintSignature.isChecked()){
					AppSharedPrefrences.getAppSharedPrefrencesInstace()
						.setPrintSignatureRequired(true);
				}else {
					AppSharedPrefrences.getAppSharedPrefrencesInstace()
							.setPrintSignatureRequired(false);
				}
			}
		});
	}
}
