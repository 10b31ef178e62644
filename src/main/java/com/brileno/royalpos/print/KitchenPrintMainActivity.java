/*
 * Lets the user pick and configure the kitchen printer connection, keeping the choice in the
 * static fields of KitchenGlobals and in shared preferences. onCreate loads the saved settings and
 * lists attached USB devices, plus paired devices when Bluetooth is stored. setDefaultData then
 * pushes the stored state into radio buttons, fields and spinners. Radio clicks, spinner picks and
 * the paper-width dialog write back into KitchenGlobals or the M preference store, and a broadcast
 * receiver keeps the USB list current while the screen is open. Save, the Ethernet OK button and
 * test print copy the IP and port fields into KitchenGlobals before saving preferences, and save
 * returns the chosen device type to the caller.
 */
package com.brileno.royalpos.print;

import android.Manifest;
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
import android.content.pm.PackageManager;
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

import androidx.activity.result.ActivityResult;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputLayout;
import com.brileno.royalpos.R;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.DimenHelper;
import com.brileno.royalpos.helper.MemoryCache;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.print.newbluetooth.AsyncNewPrintNew;
import com.brileno.royalpos.print.newbluetooth.KitchenGlobalsNew;
import com.brileno.royalpos.print.newbluetooth.KitchenPrintActivityNew;
import com.brileno.royalpos.ui.CustomActivityResultHelper;
import com.brileno.royalpos.universalprinter.Globals;
import com.brileno.royalpos.universalprinter.KitchenGlobals;
import com.brileno.royalpos.utils.AidlUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class KitchenPrintMainActivity extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, AdapterView.OnItemSelectedListener {
    /**
     * Request codes for ActivityCompat.requestPermissions. onRequestPermissionsResult acts on a
     * grant only when it carries one of these four codes.
     */
    public static final int PERMISSION_BLUETOOTH = 1;
    public static final int PERMISSION_BLUETOOTH_ADMIN = 2;
    public static final int PERMISSION_BLUETOOTH_CONNECT = 3;
    public static final int PERMISSION_BLUETOOTH_SCAN = 4;
    /**
     * Stored by checkBluetoothPermissions so it can still be run after the permission dialogs,
     * whose answers come back through onRequestPermissionsResult.
     */
    public OnBluetoothPermissionsGranted onBluetoothPermissionsGranted;
    String internalClassName = "KPMActivity";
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
    EditText etepson;
    RadioButton rbpaytm;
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
    BluetoothAdapter mBluetoothAdapter;
    //pull up the memory shared preferenes memory to save/restore settings
    SharedPreferences sharedPrefs = null;
    /**
     * Collects text notes; the Bluetooth scan appends a message here when no adapter exists.
     */
    String internalInfo = "";
    //Bluetooth Devices Vars
    int REQUEST_ENABLE_BT = 1;
    Spinner allBlueToothDevices;
    /**
     * One map per paired device holding its address, name and index. It is filled in the same
     * order as blueToothDevicesItemscls, so a spinner position indexes both.
     */
    ArrayList<HashMap<String, String>> blueToothDevicesMap;
    String cashprintermodel, cashprintertarget, kitchenprintertarget, kitchenprintermodel;
    //Usb Device Vars
    String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";
    PendingIntent mPermissionIntent;
    /**
     * One map per attached USB device holding its IDs as strings. It is filled in the same loop
     * and order as usbDevicesItemscls, so onItemSelected can read it by spinner position.
     */
    ArrayList<HashMap<String, String>> uspDevicesMap;
    Spinner allUsbDevices = null;
    /**
     * Spinner position of the stored USB device found by the last scan, or -1 when no attached
     * device matched.
     */
    int usbSpinnerSelected = -1;
    /**
     * These lists back the spinner adapters built in setDefaultData. They are refilled in place,
     * so an adapter that already holds them can be notified instead of rebuilt.
     */
    LinkedList<ObjectsClassData> blueToothDevicesItemscls = new LinkedList<ObjectsClassData>();
    LinkedList<ObjectsClassData> usbDevicesItemscls = new LinkedList<ObjectsClassData>();

    com.epson.epos2.printer.Printer mPrinter = null;
    /**
     * Series values that run parallel to the series spinner entries: entry n maps to
     * pSeriesModel.get(n).
     */
    List<Integer> pSeriesModel = new ArrayList<>();

    protected final CustomActivityResultHelper<Intent, ActivityResult> activityLauncher = CustomActivityResultHelper.registerActivityForResult(this);

    @Override
    protected void onDestroy() {
        // One call removes the receiver from both filters it was registered with in onCreate.
        unregisterReceiver(mUsbDeviceReceiver);
        super.onDestroy();
        Log.i(internalClassName, "onDestroy");
    }

    private final BroadcastReceiver mUsbDeviceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("BroadcastReceiver=", "onReceive 1 1");
            // Attach and detach rebuild the USB data lists, and the spinner is notified of them.
            refreshUsbDevices();
        }
    };

    //***************************************************************************************************
    //***************************************************************************************************
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_layout);
        // Orientation is locked from AppConst.isPortrait: either portrait, or landscape that can
        // flip with the sensor.
        if (AppConst.isPortrait(KitchenPrintMainActivity.this)) {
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
        MemoryCache memoryCache = new MemoryCache();
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(KitchenPrintMainActivity.this);
        // Settings are loaded before any view is touched, because the deviceType read below
        // decides which sections and lists are shown.
        KitchenGlobals.loadPreferences(sharedPrefs);//read settings
        context = KitchenPrintMainActivity.this;
        TextView mTextView = findViewById(R.id.tvheading);
        mTextView.setText(context.getString(R.string.kitchen_printer));
        // for message passing off of permission
        mPermissionIntent = PendingIntent.getBroadcast(this, 0, new Intent(ACTION_USB_PERMISSION), PendingIntent.FLAG_IMMUTABLE);
        // From API 33 the overload that takes a receiver flag is used; older versions use the
        // plain two-argument form.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(mUsbDeviceReceiver, new IntentFilter(UsbManager.ACTION_USB_DEVICE_ATTACHED), 2);
            registerReceiver(mUsbDeviceReceiver, new IntentFilter(UsbManager.ACTION_USB_DEVICE_DETACHED), 2);
        } else {
            registerReceiver(mUsbDeviceReceiver, new IntentFilter(UsbManager.ACTION_USB_DEVICE_ATTACHED));
            registerReceiver(mUsbDeviceReceiver, new IntentFilter(UsbManager.ACTION_USB_DEVICE_DETACHED));
        }
        // allUsbDevices is still null at this point, so the scan only fills the lists and skips
        // the adapter notification. setDefaultData later wraps the filled list and applies the
        // selection found here.
        refreshUsbDevices();
        try {
            LinearLayout matlinear = findViewById(R.id.llmain);
            // In landscape the main column takes a width from DimenHelper instead of the layout's
            // own width.
            if (!AppConst.isPortrait(context)) {
                DimenHelper dimenHelper = new DimenHelper();
                matlinear.setLayoutParams(new LinearLayout.LayoutParams(dimenHelper.getWidth(this, context, "min"), LinearLayout.LayoutParams.WRAP_CONTENT));
            }
            ((TextInputLayout) findViewById(R.id.tilip)).setTypeface(AppConst.font_regular(context));
            ((TextInputLayout) findViewById(R.id.tilport)).setTypeface(AppConst.font_regular(context));

            testPrinterButton = findViewById(R.id.printTest);
            saveDataButton = findViewById(R.id.saveAndClose);
            closeButton = findViewById(R.id.closeButton);
            btnEthOk = findViewById(R.id.btnEthOk);
            tvpapersize = findViewById(R.id.tvsize);
            deviceSelectEthernet = findViewById(R.id.deviceSelectEthernet);
            deviceSelectUsb = findViewById(R.id.deviceSelectUsb);
            deviceSelectBT = findViewById(R.id.deviceSelectBT);
            cbadvance = findViewById(R.id.cbadvanced);
            cbadvance.setTypeface(AppConst.font_regular(context));
            rbsunmi = findViewById(R.id.rbSunmi);
            rbEpson = findViewById(R.id.rbEpson);
            rbsunmi.setTypeface(AppConst.font_regular(context));
            rbEpson.setTypeface(AppConst.font_regular(context));
            rbpossiflow = findViewById(R.id.rbmosambee);
            rbpossiflow.setTypeface(AppConst.font_regular(context));
            rbpaytm = findViewById(R.id.rbpaytm);
            rbpaytm.setTypeface(AppConst.font_regular(context));
            rbtvs4130 = findViewById(R.id.rbtvs4130);
            rbtvs4130.setTypeface(AppConst.font_regular(context));
            // The TVS radio is hidden, although its branches remain in the click, save and restore
            // code.
            rbtvs4130.setVisibility(View.GONE);
            layoutNet = findViewById(R.id.lly_net);
            layoutUsb = findViewById(R.id.lly_usb);
            layoutBt = findViewById(R.id.lly_bt);
            layoutEpson = findViewById(R.id.llepson);
            llseries = findViewById(R.id.llseries);
            deviceIP = findViewById(R.id.deviceIP);
            devicePort = findViewById(R.id.devicePort);
            etepson = findViewById(R.id.etepson);
            etepson.setTypeface(AppConst.font_regular(context));
            spnEpson = findViewById(R.id.spnEpson);

            allBlueToothDevices = findViewById(R.id.blueToothDevices);
            allUsbDevices = findViewById(R.id.usbDevices);
            if (KitchenGlobals.deviceType == 4) {  //only refresh if bluetooth
                refreshBlueToothDevices();
            }
            // updateUi shows only the section for the stored type and sets the paper width label
            // from the saved key.
            updateUi();

            // Fills the series spinner and restores the saved model. Both happen before the
            // listener is attached below.
            bindSeries();
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        //connect the listeners
        allBlueToothDevices.setOnItemSelectedListener(this);
        allUsbDevices.setOnItemSelectedListener(this);
        // onItemSelected has no branch for spnEpson, so its pick is read only when saving.
        spnEpson.setOnItemSelectedListener(this);
        // Listeners are attached before this call. The selection each spinner reports once
        // setDefaultData gives it an adapter is therefore written back into KitchenGlobals. For
        // USB that is the saved device when it is listed, else the first listed device.
        setDefaultData();
        tvpapersize.setOnClickListener(this);
        llseries.setOnClickListener(this);
        testPrinterButton.setOnClickListener(this);
        btnEthOk.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        saveDataButton.setOnClickListener(this);
        etepson.setOnClickListener(this);
        cbadvance.setOnCheckedChangeListener(this);
    }
    //***************************************************************************************************
    //***************************************************************************************************

    //stores the USB or Bluetooth device picked in the spinners
    public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
        // The map lists are indexed by the reported position; the size check keeps an empty list
        // from being indexed.
        if (arg0.getId() == R.id.usbDevices) {  //user has selected a USB device
            if (uspDevicesMap.size() > 0) {
                HashMap<String, String> map = uspDevicesMap.get(position);
                // Each stored ID is parsed back from its string, with 0 given as the fallback.
                // refreshUsbDevices later matches these three values to find this device again.
                KitchenGlobals.usbDeviceID = KitchenGlobals.mathIntegerFromString(map.get("usbDeviceID"), 0);
                KitchenGlobals.usbProductID = KitchenGlobals.mathIntegerFromString(map.get("ProductID"), 0);
                KitchenGlobals.usbVendorID = KitchenGlobals.mathIntegerFromString(map.get("VendorID"), 0);
                // Remembering the position lets setDefaultData restore it when it builds a new
                // adapter.
                usbSpinnerSelected = position;
            }
        } else if (arg0.getId() == R.id.blueToothDevices) {  //user has selected a blueTooth device
            if (blueToothDevicesMap != null && blueToothDevicesMap.size() > 0) {
                HashMap<String, String> map = blueToothDevicesMap.get(position);
                // Only the address is kept. refreshBlueToothDevices finds the spinner index again
                // by comparing it with each paired address.
                KitchenGlobals.blueToothDeviceAdress = map.get("DeviceAddress");
            }
        }
    }

    public void onNothingSelected(AdapterView<?> arg0) {
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The advanced-print flag is stored under the kitchen key at once. Turning it off closes
        // the socket and streams held by KitchenGlobalsNew; turning it on closes those held by
        // KitchenGlobals. Either way, the connection of the mode being left is dropped.
        if (buttonView == cbadvance) {
            M.setadvanceprint(M.key_kitchen, isChecked, context);
            if (!isChecked) {
                if (KitchenGlobalsNew.mmOutputStream != null) {
                    // The socket is closed first, then both streams. An IOException on any of them
                    // is logged and the closes after it are skipped.
                    try {
                        KitchenGlobalsNew.mmSocket.close();
                        KitchenGlobalsNew.mmOutputStream.close();
                        KitchenGlobalsNew.mmInputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                if (KitchenGlobals.mmOutputStream != null) {
                    try {
                        KitchenGlobals.mmSocket.close();
                        KitchenGlobals.mmOutputStream.close();
                        KitchenGlobals.mmInputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View arg0) {
        if (arg0 == closeButton) {
            finish();
        } else if (arg0 == saveDataButton) {
            // The label of the first checked radio, in this order, becomes the DeviceType extra;
            // if none is checked, the fallback label is kept.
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
                // The spinner position is turned into its series value through pSeriesModel. For
                // example, the thirteenth entry (position 12) stores "19", not "12".
                M.setKitchenPrinterModel(String.valueOf(pSeriesModel.get(spnEpson.getSelectedItemPosition())), context);
            } else if (rbpaytm.isChecked()) {
                printerName = rbpaytm.getText().toString();
            } else if (rbpossiflow.isChecked()) {
                printerName = rbpossiflow.getText().toString();
            } else if (rbtvs4130.isChecked()) {
                printerName = rbtvs4130.getText().toString();
            }
            // The IP and port fields are copied into KitchenGlobals here, just before saving,
            // rather than on each keystroke.
            updateNetCondigFronTextData();
            KitchenGlobals.savePreferences(sharedPrefs);
            Intent intent = new Intent();
            // The result carries the numeric device type under the title_target key, a fixed
            // "selected" under printername, and the radio label under the DeviceType key.
            intent.putExtra(getString(R.string.title_target), KitchenGlobals.deviceType);
            intent.putExtra(getString(R.string.printername), "selected");
            intent.putExtra(getString(R.string.DeviceType), printerName);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else if (arg0 == btnEthOk) {
            // Check for a visible Keyboard and hide
            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(deviceIP.getWindowToken(), 0);
            updateNetCondigFronTextData();
            KitchenGlobals.savePreferences(sharedPrefs);
            Intent intent = new Intent();
            intent.putExtra(getString(R.string.title_target), KitchenGlobals.deviceType);
            intent.putExtra(getString(R.string.printername), "selected");
            // Unlike save, this path always reports the Ethernet label, whatever type is stored.
            intent.putExtra(getString(R.string.DeviceType), deviceSelectEthernet.getText().toString());
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else if (arg0 == testPrinterButton) {
            updateNetCondigFronTextData();
            KitchenGlobals.savePreferences(sharedPrefs);
            // Settings are saved first, so the values just entered are kept even if the test print
            // fails.
            testPrint();
        } else if (arg0 == llseries) {
            // The series row forwards taps to the spinner, so tapping anywhere on the row opens
            // its drop-down.
            spnEpson.performClick();
        } else if (arg0 == tvpapersize) {
            showdialog();
        }
    }

    public void showdialog() {
        // Offers four widths and stores the pick under the kitchen width key as a PrintFormat size
        // value.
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

            // 78 mm has no branch of its own and falls through to normalsize, which updateUi
            // labels as 78 mm.
            if (strName.equals("58 mm")) {
                M.saveVal(M.key_kitchen_width, "" + PrintFormat.smallsize, context);
            } else if (strName.equals("79 mm")) {
                M.saveVal(M.key_kitchen_width, "" + PrintFormat.size79, context);
            } else if (strName.equals("80 mm")) {
                M.saveVal(M.key_kitchen_width, "" + PrintFormat.size80, context);
            } else {
                M.saveVal(M.key_kitchen_width, "" + PrintFormat.normalsize, context);
            }
        });
        builderSingle.show();
    }

    /**
     * Maps each radio to a deviceType code: Ethernet 1, USB 3, Bluetooth 4, Sunmi 5, rbmosambee
     * -3, Paytm -1, TVS -2. The code is set only when the radio ends up checked.
     */
    public void onRadioButtonClicked(View view) {
        // Is the button now checked?
        boolean checked = ((RadioButton) view).isChecked();
        // Check which radio button was clicked
        if (view.getId() == R.id.deviceSelectEthernet) {
            if (checked) {
                KitchenGlobals.deviceType = 1;
            }
            updateUi();
        } else if (view.getId() == R.id.deviceSelectUsb) {
            if (checked) {
                KitchenGlobals.deviceType = 3;
            }
            updateUi();
        } else if (view.getId() == R.id.deviceSelectBT) {
            if (checked) {
                KitchenGlobals.deviceType = 4;
            }
            // Bluetooth re-reads the paired list before the UI refresh, so setDefaultData below
            // finds a current list and selection index.
            refreshBlueToothDevices();
            updateUi();
        } else if (view.getId() == R.id.rbSunmi) {
            if (checked) {
                KitchenGlobals.deviceType = 5;
            }
            updateUi();
        } else if (view.getId() == R.id.rbmosambee) {
            if (checked) {
                KitchenGlobals.deviceType = -3;
            }
            updateUi();
        } else if (view.getId() == R.id.rbpaytm) {
            if (checked) {
                KitchenGlobals.deviceType = -1;
            }
            updateUi();
        } else if (view.getId() == R.id.rbtvs4130) {
            if (checked) {
                KitchenGlobals.deviceType = -2;
            }
            updateUi();
        }
        // setDefaultData re-checks each radio from deviceType and clears the others. The choice is
        // then saved at once, without waiting for the save button.
        setDefaultData();
        KitchenGlobals.savePreferences(sharedPrefs);
    }

    /**
     * Chooses one of three print paths depending on the stored device type.
     */
    public void testPrint() {
        Log.i(internalClassName, "testPrint");
        // Sunmi: prints the stored logo if the file exists, then the demo text, then a paper cut,
        // all through the AidlUtil singleton directly.
        if (KitchenGlobals.deviceType == 5) {
            String printtext = Globals.getSunmiDemoText(this);
            Log.e(internalClassName, "testPrint:" + printtext);
            File imgFile = new File(AppConst.folder_dir + "logo.png");
            if (imgFile.exists()) {
                Bitmap bitmapimage = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                AidlUtil.getInstance().printBitmap(bitmapimage);
            }
            AidlUtil.getInstance().printText(printtext, PrintFormat.sunmi_font, true, false);
            AidlUtil.getInstance().cuttpaper();
        } else if (Globals.deviceType != 10 && Globals.deviceType >= 0) {
            String printtext = KitchenGlobals.getDemoText(getResources(), this);
            Log.e(internalClassName, "testPrint:" + printtext);
            AsyncNewPrintNew.isKitchenAdv = cbadvance.isChecked();
            Intent sendIntent;

            // The advanced activity is used only when the kitchen advanced flag is on and the
            // kitchen type is 4 or less. setJsonObject(null) first clears any JSON object left in
            // KitchenGlobalsNew.
            if (M.isadvanceprint(M.key_kitchen, context) && KitchenGlobals.deviceType <= 4) {
                KitchenGlobalsNew.setJsonObject(null);
                sendIntent = new Intent(this, KitchenPrintActivityNew.class);
            } else {
                sendIntent = new Intent(this, KitchenPrintActivity.class);
            }
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, printtext);
            sendIntent.putExtra("internal", "1");
            sendIntent.setType("text/plain");
            startActivity(sendIntent);
        } else {
            try {
                // Otherwise PrintReceipt connects and prints bill demo text sized by the bill
                // width key; any failure is only logged.
                PrintReceipt printReceipt = new PrintReceipt(context);
                printReceipt.connectToPrinter("", true, M.isCustomAllow(M.tvs4103_device, this));
                printReceipt.readyBillPrint(Globals.getDemoText(null, this, M.retriveVal(M.key_bill_width, context)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void updateNetCondigFronTextData() {
        //update the network fields
        KitchenGlobals.deviceIP = deviceIP.getText().toString();
        // The port text is parsed with 9100 passed as the fallback value.
        KitchenGlobals.devicePort = KitchenGlobals.mathIntegerFromString(devicePort.getText().toString(), 9100);
    }

    /**
     * Pushes the stored state into the widgets. It only reads KitchenGlobals and M, so it can run
     * after any change to resync the screen.
     */
    public void setDefaultData() {
        Log.i(internalClassName, "setDefaultData");
        cbadvance.setChecked(M.isadvanceprint(M.key_kitchen, context));
        //set up the types selection
        deviceSelectEthernet.setChecked(KitchenGlobals.deviceType == 1);
        deviceSelectUsb.setChecked(KitchenGlobals.deviceType == 3);
        deviceSelectBT.setChecked(KitchenGlobals.deviceType == 4);
        rbsunmi.setChecked(KitchenGlobals.deviceType == 5);
        rbpossiflow.setChecked(KitchenGlobals.deviceType == -3);
        rbpaytm.setChecked(KitchenGlobals.deviceType == -1);
        rbtvs4130.setChecked(KitchenGlobals.deviceType == -2);
        //network
        deviceIP.setEnabled(KitchenGlobals.deviceType == 1);
        devicePort.setEnabled(KitchenGlobals.deviceType == 1);
        deviceIP.setText(KitchenGlobals.deviceIP);
        devicePort.setText(String.valueOf(KitchenGlobals.devicePort));
        deviceIP.setSelection(deviceIP.getText().length());
        devicePort.setSelection(devicePort.getText().length());

        // Type 0 disables test print; every other code enables it.
        testPrinterButton.setEnabled(KitchenGlobals.deviceType != 0);

        allUsbDevices.setEnabled(KitchenGlobals.deviceType == 3);
        if (KitchenGlobals.deviceType == 3) {

            // A new adapter is built on each call, wrapping the shared item list that
            // refreshUsbDevices refills.
            ArrayAdapter usbDevicesItemsAdapter = new ArrayAdapter(this, R.layout.spinner_primary_row, R.id.txt, usbDevicesItemscls);
            allUsbDevices.setAdapter(usbDevicesItemsAdapter);
            // -1 means no listed device matched the stored one. Otherwise the index restores the
            // previous pick, and through the listener that keeps the stored USB IDs.
            if (usbSpinnerSelected != -1) {
                allUsbDevices.setSelection(usbSpinnerSelected);
            }
        }
        //Bluetooth Devices
        allBlueToothDevices.setEnabled(KitchenGlobals.deviceType == 4);
        if (KitchenGlobals.deviceType == 4) {
            ArrayAdapter blueToothDevicesItemsAdapter = new ArrayAdapter(this, R.layout.spinner_primary_row, R.id.txt, blueToothDevicesItemscls);
            allBlueToothDevices.setAdapter(blueToothDevicesItemsAdapter);
            // blueToothSpinnerSelected is set by refreshBlueToothDevices; when it is -1, no
            // selection call is made.
            if (KitchenGlobals.blueToothSpinnerSelected != -1) {
                allBlueToothDevices.setSelection(KitchenGlobals.blueToothSpinnerSelected);
            }
        }
        // The Epson section is hidden whatever type is stored.
        layoutEpson.setVisibility(View.GONE);
    }

    /**
     * Requests at most one missing permission per call: BLUETOOTH then BLUETOOTH_ADMIN below
     * Android 12 (API 31), BLUETOOTH_CONNECT then BLUETOOTH_SCAN from API 31 on. Each grant
     * re-enters this method through onRequestPermissionsResult, so the chain moves on to the next
     * missing permission. The callback runs only once none is missing; a denial ends the chain
     * without running it.
     */
    public void checkBluetoothPermissions(OnBluetoothPermissionsGranted onBluetoothPermissionsGranted) {
        this.onBluetoothPermissionsGranted = onBluetoothPermissionsGranted;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH}, PERMISSION_BLUETOOTH);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_ADMIN) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH_ADMIN}, PERMISSION_BLUETOOTH_ADMIN);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH_CONNECT}, PERMISSION_BLUETOOTH_CONNECT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH_SCAN}, PERMISSION_BLUETOOTH_SCAN);
        } else {
            this.onBluetoothPermissionsGranted.onPermissionsGranted();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, which covers each request because each asks for a
        // single permission.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                (requestCode == PERMISSION_BLUETOOTH || requestCode == PERMISSION_BLUETOOTH_ADMIN ||
                        requestCode == PERMISSION_BLUETOOTH_CONNECT || requestCode == PERMISSION_BLUETOOTH_SCAN)) {
            checkBluetoothPermissions(onBluetoothPermissionsGranted);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only once Bluetooth was turned on: a refusal would otherwise ask again at once.
        if (requestCode == REQUEST_ENABLE_BT && resultCode == RESULT_OK) {
            Log.i(internalClassName, "onActivityResult BlueTooth ENABLED OK> refresh Devices");
            refreshBlueToothDevices();
            // The adapter wraps the list just refilled in place, so notifying it updates the
            // spinner without building a new adapter.
            if (allBlueToothDevices.getAdapter() != null) {
                ((ArrayAdapter<?>) allBlueToothDevices.getAdapter()).notifyDataSetChanged();
            }
        }
    }

    /**
     * Rebuilds the paired-device lists and returns true once any paired device has been listed. A
     * thrown exception is logged, not passed on, and the result reached so far is returned.
     */
    private boolean refreshBlueToothDevices() {
        boolean result = false;
        Log.i(internalClassName, "refreshBlueToothDevices  ");
        blueToothDevicesMap = new ArrayList<HashMap<String, String>>();
        try {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (mBluetoothAdapter == null) {
                // Device does not support Bluetooth
                internalInfo = internalInfo + "No bluetooth adapter available";
            }
            // The enable prompt is started and the paired set is read right away; it is read
            // again in onActivityResult once the user has turned Bluetooth on.
            if (!mBluetoothAdapter.isEnabled()) { //if not enabled show yes/no
                Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBluetooth, REQUEST_ENABLE_BT);
            }
            // getBondedDevices returns only devices already paired in system settings; no
            // discovery scan is run here.
            Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
            if (pairedDevices.size() > 0) {  // There are paired devices. Get the name and address of each paired device.
                if (blueToothDevicesMap != null)
                    blueToothDevicesMap.clear();
                if (blueToothDevicesItemscls != null)
                    blueToothDevicesItemscls.clear();
                int i = 0;
                for (BluetoothDevice device : pairedDevices) { //populate the ArrayList
                    result = true;
                    Log.i(internalClassName, "refreshBlueToothDevices pairedDevices:: " + device.getAddress());
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("DeviceAddress", String.valueOf(device.getAddress()));
                    map.put("DeviceName", device.getName());
                    // When the stored address matches, its index becomes blueToothSpinnerSelected;
                    // a match at the third paired device sets it to 2. With no match, the earlier
                    // value is left unchanged.
                    if (KitchenGlobals.blueToothDeviceAdress.equals(String.valueOf((device.getAddress())))) {
                        KitchenGlobals.blueToothSpinnerSelected = i;
                    }
                    map.put("posicion", String.valueOf(i));
                    blueToothDevicesMap.add(map);
                    // The row label joins address and name. The id equals the list index here,
                    // whereas USB item ids start at 1.
                    blueToothDevicesItemscls.add(new ObjectsClassData(i, device.getAddress() + " " + device.getName()));
                    ++i;
                }
                updateUi(); //update the spinner
            }
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Builds the series spinner and pSeriesModel side by side, so adapter position n and
     * pSeriesModel.get(n) describe the same entry. The values follow the positions except where
     * T83III takes 19 and T100 takes 20, which shifts every entry after each of them.
     */
    public void bindSeries() {
        // Clearing first keeps the two lists in step if this method is called again.
        pSeriesModel.clear();
        ArrayAdapter<String> dataAdapter1 = new ArrayAdapter<>(context, R.layout.spinner_primary_row, R.id.txt);
        dataAdapter1.add(context.getString(R.string.printerseries_m10));
        pSeriesModel.add(0);
        dataAdapter1.add(context.getString(R.string.printerseries_m30));
        pSeriesModel.add(1);
        dataAdapter1.add(context.getString(R.string.printerseries_p20));
        pSeriesModel.add(2);
        dataAdapter1.add(context.getString(R.string.printerseries_p60));
        pSeriesModel.add(3);
        dataAdapter1.add(context.getString(R.string.printerseries_p60ii));
        pSeriesModel.add(4);
        dataAdapter1.add(context.getString(R.string.printerseries_p80));
        pSeriesModel.add(5);
        dataAdapter1.add(context.getString(R.string.printerseries_t20));
        pSeriesModel.add(6);
        dataAdapter1.add(context.getString(R.string.printerseries_t60));
        pSeriesModel.add(7);
        dataAdapter1.add(context.getString(R.string.printerseries_t70));
        pSeriesModel.add(8);
        dataAdapter1.add(context.getString(R.string.printerseries_t81));
        pSeriesModel.add(9);
        dataAdapter1.add(context.getString(R.string.printerseries_t82));
        pSeriesModel.add(10);
        dataAdapter1.add(context.getString(R.string.printerseries_t83));
        pSeriesModel.add(11);
        dataAdapter1.add(context.getString(R.string.printerseries_t83iii));
        pSeriesModel.add(19);
        dataAdapter1.add(context.getString(R.string.printerseries_t88));
        pSeriesModel.add(12);
        dataAdapter1.add(context.getString(R.string.printerseries_t90));
        pSeriesModel.add(13);
        dataAdapter1.add(context.getString(R.string.printerseries_t90kp));
        pSeriesModel.add(14);
        dataAdapter1.add(context.getString(R.string.printerseries_t100));
        pSeriesModel.add(20);
        dataAdapter1.add(context.getString(R.string.printerseries_u220));
        pSeriesModel.add(15);
        dataAdapter1.add(context.getString(R.string.printerseries_u330));
        pSeriesModel.add(16);
        dataAdapter1.add(context.getString(R.string.printerseries_l90));
        pSeriesModel.add(17);
        dataAdapter1.add(context.getString(R.string.printerseries_h6000));
        pSeriesModel.add(18);
        spnEpson.setAdapter(dataAdapter1);
        // The saved model is a series value, so indexOf turns it back into a position: a saved
        // "19" selects position 12.
        if (M.getKitchenPrinterModel(context) != null && M.getKitchenPrinterModel(context).trim().length() > 0) {
            spnEpson.setSelection(pSeriesModel.indexOf(Integer.parseInt(M.getKitchenPrinterModel(context))));
        } else {
            spnEpson.setSelection(0);
        }
    }

    /**
     * Scans attached USB devices through UsbManager and rebuilds the per-device map list and the
     * spinner items.
     */
    private void refreshUsbDevices() {
        Log.i(internalClassName, "refreshUsbDevices");
        uspDevicesMap = new ArrayList<HashMap<String, String>>();
        // Reset before the scan, so that when no device matches, setDefaultData leaves the spinner
        // on its default row.
        usbSpinnerSelected = -1;
        UsbManager manager = (UsbManager) getSystemService(Context.USB_SERVICE);
        // UsbManager keys this map by device name. Only its values are used, in the map's
        // iteration order, which becomes the spinner order.
        HashMap<String, UsbDevice> deviceList = manager.getDeviceList();
        Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
        // This refills the same list object, and a spinner adapter built earlier in setDefaultData
        // is notified below so it shows the new list.
        usbDevicesItemscls.clear();
        List<String> list = new ArrayList<>();
        // i is increased before use, so USB item ids start at 1. Selection uses the spinner
        // position, not this id, so the stored device's position is i - 1. It is the first device
        // with the stored vendor and product IDs, or a later one that also has the stored device ID.
        int i = 0;
        while (deviceIterator.hasNext()) {
            ++i;
            UsbDevice device = deviceIterator.next();
            Log.i(internalClassName, "VendorId=" + device.getVendorId() + " ProductId=" + device.getProductId() + " DeviceName=" + device.getDeviceName());

            HashMap<String, String> map = new HashMap<String, String>();
            map.put("usbDeviceID", String.valueOf(device.getDeviceId())); //this we will use as the method parameter
            map.put("DeviceName", device.getDeviceName());
            map.put("DeviceClass", String.valueOf(device.getDeviceClass()));
            map.put("DeviceSubclass", String.valueOf(device.getDeviceSubclass()));
            map.put("VendorID", String.valueOf(device.getVendorId()));
            map.put("ProductID", String.valueOf(device.getProductId()));
            map.put("InterfaceCount", String.valueOf(device.getInterfaceCount()));
            if (device.getVendorId() == KitchenGlobals.usbVendorID && device.getProductId() == KitchenGlobals.usbProductID
                    && (usbSpinnerSelected == -1 || device.getDeviceId() == KitchenGlobals.usbDeviceID)) {
                usbSpinnerSelected = i - 1;
            }
            // USB entries store posicion as -1, whereas the Bluetooth maps store the index.
            map.put("posicion", String.valueOf(-1));
            uspDevicesMap.add(map);
            list.add(String.valueOf(device.getDeviceId()));
            usbDevicesItemscls.add(new ObjectsClassData(i, device.getDeviceId() + " " + device.getDeviceName()));
        }
        if (allUsbDevices != null && allUsbDevices.getAdapter() != null) {
            ((ArrayAdapter<?>) allUsbDevices.getAdapter()).notifyDataSetChanged();
        }
    }

    /**
     * Shows exactly one of the network, USB or Bluetooth sections, for types 1, 3 and 4; every
     * other type hides all three.
     */
    public void updateUi() {
        layoutNet.setVisibility(View.GONE);
        layoutUsb.setVisibility(View.GONE);
        layoutBt.setVisibility(View.GONE);
        if (KitchenGlobals.deviceType == 1) {
            layoutNet.setVisibility(View.VISIBLE);
        }
        if (KitchenGlobals.deviceType == 3) {
            layoutUsb.setVisibility(View.VISIBLE);
        }
        if (KitchenGlobals.deviceType == 4) {
            layoutBt.setVisibility(View.VISIBLE);
        }

        // The paper width label follows the stored value: smallsize shows 58 mm, size79 shows 79
        // mm, normalsize shows 78 mm, and anything else, including no stored value, shows 80 mm.
        if (M.retriveVal(M.key_kitchen_width, context) != null && M.retriveVal(M.key_kitchen_width, context).equals("" + PrintFormat.smallsize)) {
            tvpapersize.setText(R.string.paper_width_58);
        } else if (M.retriveVal(M.key_kitchen_width, context) != null && M.retriveVal(M.key_kitchen_width, context).equals("" + PrintFormat.size79)) {
            tvpapersize.setText(R.string.paper_width_79);
        } else if (M.retriveVal(M.key_kitchen_width, context) != null && M.retriveVal(M.key_kitchen_width, context).equals("" + PrintFormat.normalsize)) {
            tvpapersize.setText(R.string.paper_width_78);
        } else {
            tvpapersize.setText(R.string.paper_width_80);
        }
    }

    /**
     * The toolbar up arrow goes through onBackPressed, which finishes without setting a result,
     * unlike the save button.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Run by checkBluetoothPermissions once every Bluetooth permission it checks is held.
     */
    public interface OnBluetoothPermissionsGranted {
        void onPermissionsGranted();
    }

    /**
     * Spinner row item. ArrayAdapter displays toString, so the row label is the name; id is kept
     * for getId, and selection goes by position, not id.
     */
    public class ObjectsClassData {
        int id;
        String name = null;

        public ObjectsClassData(int _id, String _name) {
            id = _id;
            name = _name;
        }

        public int getId() {
            return id;
        }

        public String toString() {
            return name;
        }
    }
}
