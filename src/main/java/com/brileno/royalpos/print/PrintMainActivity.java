/*
 * Lets the user choose and configure the bill printer and writes the choice to the static Globals
 * fields and the default shared preferences. Radio buttons set Globals.deviceType and save at once
 * through onRadioButtonClicked. setDefaultData and updateUi then make the widgets and panels match
 * that type, and the USB and Bluetooth lists are rebuilt into spinners whose positions line up
 * with parallel maps of device details. The test button saves first and then prints a demo bill
 * through the path for the current type. Save and the Ethernet OK button store the network fields
 * and return the printer's label to the caller.
 */
package com.brileno.royalpos.print;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.brileno.royalpos.R;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.DimenHelper;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.print.epson.EPSONPrintReceipt;
import com.brileno.royalpos.print.newbluetooth.GlobalsNew;
import com.brileno.royalpos.print.newbluetooth.PrintActivityNew;
import com.brileno.royalpos.universalprinter.Globals;
import com.brileno.royalpos.utils.AidlUtil;
import com.mivanor.wisepad.sdk.Print;
import com.socsi.smartposapi.printer.Align;
import com.socsi.smartposapi.printer.FontLattice;
import com.starmicronics.starioextension.ICommandBuilder;
import com.starmicronics.starioextension.StarIoExt;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Settings screen for the bill (cash) printer, the counterpart of KitchenPrintMainActivity on the
 * same layout. The choice lives in the static Globals fields and is written to the default shared
 * preferences. deviceType codes: 1 Ethernet, 3 USB, 4 Bluetooth, 5 Sunmi, 6 WisePOS, 7 Epson,
 * 8 Mswipe Neo, 9 Star, -3 possiflow, -1 Paytm, -2 TVS 4130, 0 nothing chosen. Save returns the
 * printer's label to the caller.
 */
public class PrintMainActivity extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, AdapterView.OnItemSelectedListener {
    /**
     * Log tag only; separate from PrintActivity's.
     */
    String internalClassName = "PMActivity";
    Button testPrinterButton;
    Button saveDataButton;
    Button closeButton;
    Button btnEthOk;
    RadioButton deviceSelectEthernet;
    RadioButton deviceSelectUsb;
    RadioButton deviceSelectBT;
    RadioButton rbsunmi;
    RadioButton rbpossiflow;
    RadioButton rbtvs4130;
    RadioButton rbEpson;
    RadioButton rbpaytm;
    RadioButton rbwisepos;
    RadioButton rbmswipeneo;
    RadioButton rbstar;
    EditText etepson;
    LinearLayout layoutNet;
    LinearLayout layoutUsb;
    LinearLayout layoutBt;
    LinearLayout layoutEpson, llseries;
    EditText deviceIP;
    EditText devicePort;
    Context context;
    Spinner spnEpson;
    TextView tvpapersize;
    CheckBox cbadvance;
    SharedPreferences sharedPrefs = null;
    /**
     * Request code for the Bluetooth enable prompt; onActivityResult matches it to reload the
     * device list.
     */
    int REQUEST_ENABLE_BT = 1;
    Spinner allBlueToothDevices;
    /**
     * Same index as blueToothDevicesItemscls, so a spinner position finds its device address here.
     */
    ArrayList<HashMap<String, String>> blueToothDevicesMap;
    /**
     * Position of the saved Bluetooth address in the list, or -1 when no paired device matches it.
     */
    int blueToothSpinnerSelected = -1;
    /**
     * Same action string as PrintActivity's USB permission intent.
     */
    String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";
    PendingIntent mPermissionIntent;
    /**
     * Same index as usbDevicesItemscls, holding the ids that onItemSelected copies into Globals.
     */
    ArrayList<HashMap<String, String>> uspDevicesMap;
    Spinner allUsbDevices = null;
    LinkedList<ObjectsClassData> blueToothDevicesItemscls = new LinkedList<>();
    LinkedList<ObjectsClassData> usbDevicesItemscls = new LinkedList<>();
    /**
     * Same index as the series spinner; each entry is the series code stored for that position.
     */
    List<Integer> pSeriesModel = new ArrayList<>();

    private final BroadcastReceiver mUsbDeviceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both attach and detach rebuild the lists; the spinner gets a new adapter only while
            // USB is the chosen type, since it stays hidden otherwise.
            refreshUsbDevices();
            if (Globals.deviceType == 3) {
                allUsbDevices.setAdapter(new ArrayAdapter<>(PrintMainActivity.this, R.layout.spinner_primary_row, R.id.txt, usbDevicesItemscls));
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_layout);
        // Orientation follows what AppConst.isPortrait reports for this device.
        if (AppConst.isPortrait(PrintMainActivity.this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        Toolbar mToolBar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        context = PrintMainActivity.this;
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        Globals.loadPreferences(sharedPrefs);
        TextView mTextView = findViewById(R.id.tvheading);
        mTextView.setText(context.getString(R.string.cash_printer));
        mPermissionIntent = PendingIntent.getBroadcast(this, 0, new Intent(ACTION_USB_PERMISSION), PendingIntent.FLAG_IMMUTABLE);
        // From API 33 the overload with a flags argument is used; the same receiver is registered
        // once for attach and once for detach.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(mUsbDeviceReceiver, new IntentFilter(UsbManager.ACTION_USB_DEVICE_ATTACHED), 2);
            registerReceiver(mUsbDeviceReceiver, new IntentFilter(UsbManager.ACTION_USB_DEVICE_DETACHED), 2);
        } else {
            registerReceiver(mUsbDeviceReceiver, new IntentFilter(UsbManager.ACTION_USB_DEVICE_ATTACHED));
            registerReceiver(mUsbDeviceReceiver, new IntentFilter(UsbManager.ACTION_USB_DEVICE_DETACHED));
        }
        // Builds the USB list before setDefaultData can put it into the spinner.
        refreshUsbDevices();

        LinearLayout matlinear = findViewById(R.id.llmain);
        if (!AppConst.isPortrait(context)) {
            DimenHelper dimenHelper = new DimenHelper();
            // In landscape the settings column gets the narrower width from DimenHelper instead of
            // filling the screen.
            matlinear.setLayoutParams(new LinearLayout.LayoutParams(dimenHelper.getWidth(this, context, "min"), LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        testPrinterButton = findViewById(R.id.printTest);
        saveDataButton = findViewById(R.id.saveAndClose);
        closeButton = findViewById(R.id.closeButton);
        btnEthOk = findViewById(R.id.btnEthOk);
        tvpapersize = findViewById(R.id.tvsize);
        deviceSelectEthernet = findViewById(R.id.deviceSelectEthernet);
        deviceSelectUsb = findViewById(R.id.deviceSelectUsb);
        deviceSelectBT = findViewById(R.id.deviceSelectBT);
        cbadvance = findViewById(R.id.cbadvanced);
        rbsunmi = findViewById(R.id.rbSunmi);
        rbEpson = findViewById(R.id.rbEpson);
        rbpossiflow = findViewById(R.id.rbmosambee);
        rbpaytm = findViewById(R.id.rbpaytm);
        rbtvs4130 = findViewById(R.id.rbtvs4130);
        // Hidden, but setDefaultData still checks it when Globals already holds type -2.
        rbtvs4130.setVisibility(View.GONE);
        // The layout, shared with the kitchen printer screen, starts these hidden: only the bill
        // printing drives them.
        rbwisepos = findViewById(R.id.rbwisepos);
        rbmswipeneo = findViewById(R.id.rbmswipeneo);
        rbstar = findViewById(R.id.rbstar);
        rbwisepos.setVisibility(View.VISIBLE);
        rbmswipeneo.setVisibility(View.VISIBLE);
        rbstar.setVisibility(View.VISIBLE);
        layoutNet = findViewById(R.id.lly_net);
        layoutUsb = findViewById(R.id.lly_usb);
        layoutBt = findViewById(R.id.lly_bt);
        layoutEpson = findViewById(R.id.llepson);
        llseries = findViewById(R.id.llseries);
        deviceIP = findViewById(R.id.deviceIP);
        devicePort = findViewById(R.id.devicePort);
        etepson = findViewById(R.id.etepson);
        spnEpson = findViewById(R.id.spnEpson);
        allBlueToothDevices = findViewById(R.id.blueToothDevices);
        allUsbDevices = findViewById(R.id.usbDevices);
        // The same field holds the Epson printer IP and the Star port name;
        // updateNetCondigFronTextData saves it for the Star type.
        if (M.getCashPrinterIP(context) != null) {
            etepson.setText(M.getCashPrinterIP(context));
        }
        // Only the Bluetooth type loads paired devices here, because the refresh asks to turn
        // Bluetooth on when it is off.
        if (Globals.deviceType == 4) {
            refreshBlueToothDevices();
        }
        updateUi();
        bindSeries();

        allBlueToothDevices.setOnItemSelectedListener(this);
        allUsbDevices.setOnItemSelectedListener(this);
        spnEpson.setOnItemSelectedListener(this);
        setDefaultData();
        tvpapersize.setOnClickListener(this);
        llseries.setOnClickListener(this);
        testPrinterButton.setOnClickListener(this);
        btnEthOk.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        saveDataButton.setOnClickListener(this);
        // Attached after setDefaultData has set the box, so that first setChecked does not save
        // the mode or close the Bluetooth link.
        cbadvance.setOnCheckedChangeListener(this);
    }

    @Override
    protected void onDestroy() {
        // One call removes both registrations made in onCreate.
        unregisterReceiver(mUsbDeviceReceiver);
        super.onDestroy();
    }

    /**
     * The bill as Star printer commands: the markup stripped to text, then a partial cut.
     */
    public static byte[] createGenericData(String data, StarIoExt.Emulation emulation) {
        // The emulation picks the command set of the target printer model.
        ICommandBuilder builder = StarIoExt.createCommandBuilder(emulation);
        builder.beginDocument();
        // Markup is stripped to text and written as UTF-8 bytes.
        builder.append(GlobalsNew.prepareDataToPrint1(data).getBytes(StandardCharsets.UTF_8));
        // A final line feed before the cut keeps the last line from being cut through.
        builder.append((byte) 10);
        builder.appendCutPaper(ICommandBuilder.CutPaperAction.PartialCutWithFeed);
        builder.endDocument();
        return builder.getCommands();
    }

    public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
        if (arg0.getId() == R.id.usbDevices) {
            // An empty list is skipped, so Globals keeps its earlier USB ids.
            if (uspDevicesMap.size() > 0) {
                HashMap<String, String> map = uspDevicesMap.get(position);
                // Unparsable ids become 0.
                Globals.usbDeviceID = Globals.mathIntegerFromString(map.get("usbDeviceID"), 0);
                Globals.usbProductID = Globals.mathIntegerFromString(map.get("ProductID"), 0);
                Globals.usbVendorID = Globals.mathIntegerFromString(map.get("VendorID"), 0);
            }
        } else if (arg0.getId() == R.id.blueToothDevices) {
            // The map is null until the Bluetooth list has been loaded, so this guards the first
            // selection.
            if (blueToothDevicesMap != null && blueToothDevicesMap.size() > 0) {
                Globals.blueToothDeviceAdress = blueToothDevicesMap.get(position).get("DeviceAddress");
            }
        }
    }

    public void onNothingSelected(AdapterView<?> arg0) {
    }

    /**
     * Toggling advanced printing saves the mode and closes the Bluetooth link the bill printer
     * still holds.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView == cbadvance) {
            M.setadvanceprint(M.key_bill, isChecked, context);
            // Clears the shared socket fields even when closing throws, so the next bill opens a
            // new connection in whichever mode is now set.
            if (GlobalsNew.mmSocket != null) {
                try {
                    GlobalsNew.mmSocket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                GlobalsNew.mmSocket = null;
                GlobalsNew.mmOutputStream = null;
                GlobalsNew.mmDevice = null;
            }
        }
    }

    @Override
    public void onClick(View arg0) {
        if (arg0 == closeButton) {
            finish();
        } else if (arg0 == saveDataButton) {
            // Stays "Select Printer" when no radio button is checked, and that label goes back to
            // the caller.
            String printerName = "Select Printer";
            if (deviceSelectBT.isChecked()) {
                printerName = deviceSelectBT.getText().toString();
            } else if (deviceSelectEthernet.isChecked()) {
                printerName = deviceSelectEthernet.getText().toString();
            } else if (deviceSelectUsb.isChecked()) {
                printerName = deviceSelectUsb.getText().toString();
            } else if (rbsunmi.isChecked()) {
                printerName = rbsunmi.getText().toString();
            } else if (rbEpson.isChecked()) {
                printerName = rbEpson.getText().toString();
                // The stored model is the series code at the spinner's position, not the position
                // itself.
                M.setCashPrinterModel(String.valueOf(pSeriesModel.get(spnEpson.getSelectedItemPosition())), context);
                M.setCashPrinterIP(etepson.getText().toString(), context);
            } else if (rbpaytm.isChecked()) {
                printerName = rbpaytm.getText().toString();
            } else if (rbpossiflow.isChecked()) {
                printerName = rbpossiflow.getText().toString();
            } else if (rbtvs4130.isChecked()) {
                printerName = rbtvs4130.getText().toString();
            } else if (rbwisepos.isChecked()) {
                printerName = rbwisepos.getText().toString();
            } else if (rbmswipeneo.isChecked()) {
                printerName = rbmswipeneo.getText().toString();
            } else if (rbstar.isChecked()) {
                printerName = rbstar.getText().toString();
            }
            // Every save writes the IP and port fields, even for types that do not use them.
            updateNetCondigFronTextData();
            Globals.savePreferences(sharedPrefs);
            returnResult(printerName);
        } else if (arg0 == btnEthOk) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            // Hides the keyboard left open by the IP and port fields before the screen closes.
            imm.hideSoftInputFromWindow(deviceIP.getWindowToken(), 0);
            updateNetCondigFronTextData();
            Globals.savePreferences(sharedPrefs);
            returnResult(deviceSelectEthernet.getText().toString());
        } else if (arg0 == testPrinterButton) {
            updateNetCondigFronTextData();
            // Saved first because PrintActivity reloads Globals from these preferences before
            // printing.
            Globals.savePreferences(sharedPrefs);
            testPrint();
        } else if (arg0 == llseries) {
            // Tapping the series row opens the spinner's list.
            spnEpson.performClick();
        } else if (arg0 == tvpapersize) {
            showdialog();
        }
    }

    private void returnResult(String printerName) {
        Intent intent = new Intent();
        // The extras are keyed by string resources: the type code, the fixed word "selected" and
        // the label.
        intent.putExtra(getString(R.string.title_target), Globals.deviceType);
        intent.putExtra(getString(R.string.printername), "selected");
        intent.putExtra(getString(R.string.DeviceType), printerName);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Lets the user pick the bill paper width, stored under M.key_bill_width.
     */
    public void showdialog() {
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(context, R.style.AlertDialogCustom);
        builderSingle.setTitle(getString(R.string.select_one_name));
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(context, android.R.layout.select_dialog_singlechoice);
        arrayAdapter.add("58 mm");
        arrayAdapter.add("78 mm");
        arrayAdapter.add("79 mm");
        arrayAdapter.add("80 mm");
        builderSingle.setNegativeButton("cancel", (dialog, which) -> dialog.dismiss());
        builderSingle.setAdapter(arrayAdapter, (dialog, which) -> {
            String strName = arrayAdapter.getItem(which);
            tvpapersize.setText(getString(R.string.paper_width) + strName);
            // 78 mm falls to the else branch and is stored as normalsize.
            if (strName.equals("58 mm")) {
                M.saveVal(M.key_bill_width, "" + PrintFormat.smallsize, context);
            } else if (strName.equals("79 mm")) {
                M.saveVal(M.key_bill_width, "" + PrintFormat.size79, context);
            } else if (strName.equals("80 mm")) {
                M.saveVal(M.key_bill_width, "" + PrintFormat.size80, context);
            } else {
                // updateUi reads normalsize back as the 78 mm label.
                M.saveVal(M.key_bill_width, "" + PrintFormat.normalsize, context);
            }
        });
        builderSingle.show();
    }

    /**
     * Radio buttons of the layout call this (android:onClick). The choice is saved at once.
     */
    public void onRadioButtonClicked(View view) {
        // An unchecked click changes no type but still refreshes the view and saves.
        boolean checked = ((RadioButton) view).isChecked();
        if (checked) {
            if (view.getId() == R.id.deviceSelectEthernet) {
                Globals.deviceType = 1;
            } else if (view.getId() == R.id.deviceSelectUsb) {
                Globals.deviceType = 3;
            } else if (view.getId() == R.id.deviceSelectBT) {
                Globals.deviceType = 4;
            } else if (view.getId() == R.id.rbSunmi) {
                Globals.deviceType = 5;
            } else if (view.getId() == R.id.rbEpson) {
                Globals.deviceType = 7;
            } else if (view.getId() == R.id.rbmosambee) {
                Globals.deviceType = -3;
            } else if (view.getId() == R.id.rbpaytm) {
                Globals.deviceType = -1;
            } else if (view.getId() == R.id.rbtvs4130) {
                Globals.deviceType = -2;
            } else if (view.getId() == R.id.rbwisepos) {
                Globals.deviceType = 6;
            } else if (view.getId() == R.id.rbmswipeneo) {
                Globals.deviceType = 8;
            } else if (view.getId() == R.id.rbstar) {
                Globals.deviceType = 9;
            }
        }
        // Reloads the list even when already checked, so devices paired since the last refresh
        // appear.
        if (view.getId() == R.id.deviceSelectBT) {
            refreshBlueToothDevices();
        }
        updateUi();
        // Unchecks the other buttons and enables the widgets for the new type; the preferences are
        // then written with it.
        setDefaultData();
        Globals.savePreferences(sharedPrefs);
    }

    /**
     * Sunmi prints the plain demo through AidlUtil, WisePOS through Print and Star through
     * StarPrintReceipt, Epson its own test receipt, the ESC/POS printers and the possiflow service
     * get the demo bill through the print activities, the other terminals through PrintReceipt.
     * The Mswipe Neo prints only through its device service, bound by the bill printing, so its
     * test button stays off.
     */
    public void testPrint() {
        if (Globals.deviceType == 5) {
            File imgFile = new File(AppConst.folder_dir + "logo.png");
            if (imgFile.exists()) {
                Bitmap bitmapimage = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                AidlUtil.getInstance().printBitmap(bitmapimage);
            }
            AidlUtil.getInstance().printText(Globals.getSunmiDemoText(this), PrintFormat.sunmi_font, true, false);
            AidlUtil.getInstance().cuttpaper();
        } else if (Globals.deviceType == 6) {
            // Uses the same demo text as type 5, printed centred at a 24-dot font.
            Print.StartPrinting(Globals.getSunmiDemoText(this) + "\n", FontLattice.TWENTY_FOUR, true, Align.CENTER, true);
        } else if (Globals.deviceType == 9) {
            new StarPrintReceipt(context, this, null).printBill(Globals.getSunmiDemoText(this));
        } else if (Globals.deviceType == 7) {
            // Stores the spinner's series and the IP first, since the test receipt is printed with
            // the saved settings.
            M.setCashPrinterModel(String.valueOf(pSeriesModel.get(spnEpson.getSelectedItemPosition())), context);
            M.setCashPrinterIP(etepson.getText().toString(), context);
            new EPSONPrintReceipt(context, this, null).runPrintTestReceiptSequence();
        } else if (Globals.deviceType == -3 || (Globals.deviceType > 0 && Globals.deviceType <= 4)) {
            String printtext = Globals.getDemoText(getResources(), this, M.retriveVal(M.key_bill_width, context));
            Intent sendIntent;
            // Advanced printing needs a positive type, so the bound printer service always goes to
            // PrintActivity.
            if (M.isadvanceprint(M.key_bill, context) && Globals.deviceType > 0) {
                GlobalsNew.setReceipttype("2");
                GlobalsNew.setJsonObject(null);
                sendIntent = new Intent(this, PrintActivityNew.class);
            } else {
                sendIntent = new Intent(this, PrintActivity.class);
            }
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, printtext);
            // The extra's presence hides the settings button on the print screen.
            sendIntent.putExtra("internal", "1");
            sendIntent.setType("text/plain");
            startActivity(sendIntent);
        } else if (Globals.deviceType != 0) {
            try {
                PrintReceipt printReceipt = new PrintReceipt(context);
                printReceipt.connectToPrinter("", true, M.isCustomAllow(M.tvs4103_device, this));
                printReceipt.readyBillPrint(Globals.getDemoText(null, this, M.retriveVal(M.key_bill_width, context)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void updateNetCondigFronTextData() {
        Globals.deviceIP = deviceIP.getText().toString();
        // An empty or unparsable port becomes 9100.
        Globals.devicePort = Globals.mathIntegerFromString(devicePort.getText().toString(), 9100);
        if (Globals.deviceType == 9) {    // Star: its port, where the Star settings (PrinterSettingManager) are read
            M.setCashPrinterIP(etepson.getText().toString(), context);
            // Also written to the "star_printer" preferences under portName, where the Star
            // settings read it.
            getSharedPreferences("star_printer", MODE_PRIVATE).edit().putString("portName", etepson.getText().toString()).apply();
        }
    }

    /**
     * Makes every widget reflect Globals and rebuilds the USB or Bluetooth list for the current
     * type.
     */
    public void setDefaultData() {
        cbadvance.setChecked(M.isadvanceprint(M.key_bill, context));
        deviceSelectEthernet.setChecked(Globals.deviceType == 1);
        deviceSelectUsb.setChecked(Globals.deviceType == 3);
        deviceSelectBT.setChecked(Globals.deviceType == 4);
        rbsunmi.setChecked(Globals.deviceType == 5);
        rbEpson.setChecked(Globals.deviceType == 7);
        rbpossiflow.setChecked(Globals.deviceType == -3);
        rbpaytm.setChecked(Globals.deviceType == -1);
        rbtvs4130.setChecked(Globals.deviceType == -2);
        rbwisepos.setChecked(Globals.deviceType == 6);
        rbmswipeneo.setChecked(Globals.deviceType == 8);
        rbstar.setChecked(Globals.deviceType == 9);
        deviceIP.setEnabled(Globals.deviceType == 1);
        devicePort.setEnabled(Globals.deviceType == 1);
        deviceIP.setText(Globals.deviceIP);
        devicePort.setText(String.valueOf(Globals.devicePort));
        // Puts the cursor at the end of the restored text.
        deviceIP.setSelection(deviceIP.getText().length());
        devicePort.setSelection(devicePort.getText().length());
        // Off when no type is chosen and for type 8, whose test print needs a service this screen
        // does not bind.
        testPrinterButton.setEnabled(Globals.deviceType != 0 && Globals.deviceType != 8);

        allUsbDevices.setEnabled(Globals.deviceType == 3);
        if (Globals.deviceType == 3) {
            // A fresh adapter each call, so the spinner shows the list refreshUsbDevices last
            // built.
            allUsbDevices.setAdapter(new ArrayAdapter<>(this, R.layout.spinner_primary_row, R.id.txt, usbDevicesItemscls));
        }
        allBlueToothDevices.setEnabled(Globals.deviceType == 4);
        if (Globals.deviceType == 4) {
            allBlueToothDevices.setAdapter(new ArrayAdapter<>(this, R.layout.spinner_primary_row, R.id.txt, blueToothDevicesItemscls));
            // Restores the saved printer in the list; the index came from refreshBlueToothDevices.
            if (blueToothSpinnerSelected != -1) {
                allBlueToothDevices.setSelection(blueToothSpinnerSelected);
            }
        }
        // The IP field serves both Epson and Star; only Epson has a series choice.
        layoutEpson.setVisibility(Globals.deviceType == 7 || Globals.deviceType == 9 ? View.VISIBLE : View.GONE);
        llseries.setVisibility(Globals.deviceType == 7 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ENABLE_BT) {
            // Runs for any result code, so the list reloads whether or not Bluetooth was turned
            // on.
            refreshBlueToothDevices();
            setDefaultData();
        }
    }

    /**
     * Reloads the paired Bluetooth devices; asks to switch Bluetooth on when it is off.
     */
    private boolean refreshBlueToothDevices() {
        boolean result = false;
        // Replaced before the checks, so an early return leaves an empty map, not the old one.
        blueToothDevicesMap = new ArrayList<>();
        try {
            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (mBluetoothAdapter == null) {
                return false;
            }
            if (!mBluetoothAdapter.isEnabled()) {
                startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
                // Returns false without a list; onActivityResult runs the refresh again once the
                // prompt closes.
                return false;
            }
            Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
            // The item list is cleared in place, so adapters built earlier see it emptied and
            // refilled.
            blueToothDevicesItemscls.clear();
            int i = 0;
            for (BluetoothDevice device : pairedDevices) {
                // True as soon as one paired device exists.
                result = true;
                HashMap<String, String> map = new HashMap<>();
                map.put("DeviceAddress", String.valueOf(device.getAddress()));
                map.put("DeviceName", device.getName());
                if (String.valueOf(device.getAddress()).equals(Globals.blueToothDeviceAdress)) {
                    // A match by address remembers its position; with no match the earlier value
                    // stays.
                    blueToothSpinnerSelected = i;
                }
                blueToothDevicesMap.add(map);
                blueToothDevicesItemscls.add(new ObjectsClassData(i, device.getAddress() + " " + device.getName()));
                ++i;
            }
            // Updates the panels once the list is loaded; setDefaultData rebinds the spinner.
            updateUi();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Fills the Epson series spinner; pSeriesModel holds the series code of each position.
     */
    public void bindSeries() {
        pSeriesModel.clear();
        ArrayAdapter<String> dataAdapter1 = new ArrayAdapter<>(context, R.layout.spinner_primary_row, R.id.txt);
        int[] names = {R.string.printerseries_m10, R.string.printerseries_m30, R.string.printerseries_p20,
                R.string.printerseries_p60, R.string.printerseries_p60ii, R.string.printerseries_p80,
                R.string.printerseries_t20, R.string.printerseries_t60, R.string.printerseries_t70,
                R.string.printerseries_t81, R.string.printerseries_t82, R.string.printerseries_t83,
                R.string.printerseries_t83iii, R.string.printerseries_t88, R.string.printerseries_t90,
                R.string.printerseries_t90kp, R.string.printerseries_t100, R.string.printerseries_u220,
                R.string.printerseries_u330, R.string.printerseries_l90, R.string.printerseries_h6000};
        // Codes follow the names, not the positions: T83III at position 12 stores 19, and T100 at
        // 16 stores 20.
        int[] codes = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 19, 12, 13, 14, 20, 15, 16, 17, 18};
        for (int i = 0; i < names.length; i++) {
            dataAdapter1.add(context.getString(names[i]));
            pSeriesModel.add(codes[i]);
        }
        spnEpson.setAdapter(dataAdapter1);
        String model = M.getCashPrinterModel(context);
        int pos = 0;
        if (model != null && model.trim().length() > 0) {
            // A saved code not in the list gives indexOf -1, which becomes position 0; an empty
            // model also selects position 0.
            pos = Math.max(0, pSeriesModel.indexOf(Globals.mathIntegerFromString(model, 0)));
        }
        spnEpson.setSelection(pos);
    }

    private void refreshUsbDevices() {
        uspDevicesMap = new ArrayList<>();
        // Each refresh makes new lists, so spinners hold the old list until given a new adapter.
        usbDevicesItemscls = new LinkedList<>();
        UsbManager manager = (UsbManager) getSystemService(Context.USB_SERVICE);
        int i = 0;
        for (UsbDevice device : manager.getDeviceList().values()) {
            // Counting starts at 1 here, while the Bluetooth items start at 0; the spinner shows
            // only the name.
            ++i;
            HashMap<String, String> map = new HashMap<>();
            map.put("usbDeviceID", String.valueOf(device.getDeviceId()));
            map.put("DeviceName", device.getDeviceName());
            map.put("VendorID", String.valueOf(device.getVendorId()));
            map.put("ProductID", String.valueOf(device.getProductId()));
            uspDevicesMap.add(map);
            usbDevicesItemscls.add(new ObjectsClassData(i, device.getDeviceId() + " " + device.getDeviceName()));
        }
    }

    /**
     * Shows only the panel of the chosen connection type and the saved bill paper width.
     */
    public void updateUi() {
        layoutNet.setVisibility(Globals.deviceType == 1 ? View.VISIBLE : View.GONE);
        layoutUsb.setVisibility(Globals.deviceType == 3 ? View.VISIBLE : View.GONE);
        layoutBt.setVisibility(Globals.deviceType == 4 ? View.VISIBLE : View.GONE);
        String width = M.retriveVal(M.key_bill_width, context);
        // Stored widths are compared as strings; any value not matched below, including none
        // saved, shows the 80 mm label.
        if (("" + PrintFormat.smallsize).equals(width)) {
            tvpapersize.setText(R.string.paper_width_58);
        } else if (("" + PrintFormat.size79).equals(width)) {
            tvpapersize.setText(R.string.paper_width_79);
        } else if (("" + PrintFormat.normalsize).equals(width)) {
            tvpapersize.setText(R.string.paper_width_78);
        } else {
            tvpapersize.setText(R.string.paper_width_80);
        }
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow acts as the back button.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Spinner item; the spinner shows toString().
     */
    public class ObjectsClassData {
        /**
         * Not read by the spinner, which shows only name.
         */
        int id;
        String name;

        public ObjectsClassData(int _id, String _name) {
            id = _id;
            name = _name;
        }

        public String toString() {
            return name;
        }
    }
}
