/*
 * Edits one kitchen printer's connection settings in one of two modes, chosen by the intent
 * action. The default "categorykp" mode saves a KitchenPrinterPojo through DBPrinter: it adds a
 * new printer when the static kpPojo is null and updates that printer when it is set. The
 * "kotLabel" mode keeps the settings as one JSON string, read and written under
 * M.kitchen_label_pinfo, along with the categories in the static
 * KitchencategoryActivity.selcategory and the checked order types. onCreate loads the saved values
 * into fields, registers a USB attach/detach receiver and lists devices, then calls updateUi and
 * setDefaultData so the radios, spinners and layouts follow deviceType. Radio clicks change
 * deviceType and sync the screen again. Saving first copies the typed IP and port into fields
 * through updateNetCondigFronTextData, then calls addPrinter.
 */
package com.brileno.royalpos.print;

import android.Manifest;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.brileno.royalpos.R;
import com.brileno.royalpos.adapter.CategoryAdapter;
import com.brileno.royalpos.database.DBCusines;
import com.brileno.royalpos.database.DBPrinter;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.DimenHelper;
import com.brileno.royalpos.model.CuisineListPojo;
import com.brileno.royalpos.model.KitchenPrinterPojo;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.ui.CustomActivityResultHelper;
import com.brileno.royalpos.universalprinter.KitchenGlobals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click and spinner-selection listener, so onClick and onItemSelected pick
 * their branch by comparing the view, or the parent id, with its own widget fields.
 */
public class KPCategoryMainActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    /**
     * Request code for the Bluetooth enable request started in refreshBlueToothDevices and checked
     * in onActivityResult. PERMISSION_BLUETOOTH has the same value but comes back through
     * onRequestPermissionsResult, so the two never meet.
     */
    static final int REQUEST_ENABLE_BT = 1;
    /**
     * When null, the screen works as "add new printer" and addPrinter calls dbPrinter.addPrinter.
     * Otherwise its id is reused for updatePrinterCategory. Because it is static, it keeps
     * whatever value the last caller gave it.
     */
    public static KitchenPrinterPojo kpPojo; // Set before this activity starts; used when editing an existing printer
    Button saveDataButton, closeButton, btnEthOk;
    LinearLayout layoutNet, layoutUsb, layoutBt, layoutEpson, llseries;
    EditText ettitle, deviceIP, devicePort, etepson;
    /**
     * One map per bonded device, with the keys DeviceAddress, DeviceName and posicion. Its order
     * matches blueToothDevicesItemscls, so onItemSelected can look up the address by spinner
     * position.
     */
    ArrayList<HashMap<String, String>> blueToothDevicesMap;
    RadioButton deviceSelectEthernet, deviceSelectUsb, deviceSelectBT, rbEpson, rbsunmi, rbtvs4130;
    Spinner allBlueToothDevices, allUsbDevices, spnEpson;
    BluetoothAdapter mBluetoothAdapter;
    /**
     * One map per attached USB device, in the same order as usbDevicesItemscls. onItemSelected
     * reads usbDeviceID, VendorID and ProductID from the entry at the selected position.
     */
    ArrayList<HashMap<String, String>> uspDevicesMap;
    /**
     * These two lists back the spinner adapters. They are cleared and refilled in place, never
     * replaced, so an adapter built over them shows the new contents after notifyDataSetChanged.
     */
    LinkedList<ObjectsClassData> blueToothDevicesItemscls = new LinkedList<>();
    LinkedList<ObjectsClassData> usbDevicesItemscls = new LinkedList<>();
    LinearLayout llkotLabel;
    CheckBox cbtakeaway, cbdinein, cbdelivery, cbadvance;
    CategoryAdapter cadapter;
    TextView tvpapersize, tvallcat;
    RecyclerView lvcat;
    /**
     * Index of the bonded device whose address equals blueToothDeviceAdress, set in
     * refreshBlueToothDevices. While it stays -1, setDefaultData leaves the Bluetooth spinner's
     * selection alone.
     */
    int blueToothSpinnerSelected = -1;
    /**
     * "categorykp" unless the intent action is "kotLabel". The save checks in onClick and the
     * storage branch in addPrinter both depend on it.
     */
    String action = "categorykp";
    String blueToothDeviceAdress = "";
    String deviceIPtxt = "0.0.0.0";
    String link_code = "";
    String picturePath = "";
    String logoProcesed = "";
    /**
     * Holds the TCP port for Ethernet. For deviceType 7 it holds the value parsed from etepson's
     * tag instead, and bindSeries uses it to choose the series spinner entry.
     */
    int devicePorttxt = 9100;
    int usbDeviceID = 0;
    int usbVendorID = 0;
    int usbProductID = 0;
    /**
     * 0 means no radio is checked. onRadioButtonClicked sets 1 for Ethernet, 3 for USB, 4 for
     * Bluetooth, 5 for rbsunmi, 7 for rbEpson and -2 for rbtvs4130. setDefaultData, updateUi and
     * updateNetCondigFronTextData read the same codes back.
     */
    int deviceType = 0;
    Context context;
    DBPrinter dbPrinter;
    /**
     * Runs parallel to the spnEpson entries: index i holds the value for entry i, which is not
     * always i. For example, the thirteenth entry holds 19.
     */
    List<Integer> pSeriesModel = new ArrayList<>();

    /**
     * Action string of the broadcast wrapped into mPermissionIntent in onCreate. The receiver
     * registered there filters only USB attach and detach.
     */
    static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";
    PendingIntent mPermissionIntent;

    protected final CustomActivityResultHelper<Intent, ActivityResult> activityLauncher = CustomActivityResultHelper.registerActivityForResult(this);

    //Permissions
    public static final int PERMISSION_BLUETOOTH = 1;
    public static final int PERMISSION_BLUETOOTH_ADMIN = 2;
    /**
     * Each constant is the request code for one permission request in checkBluetoothPermissions.
     * onRequestPermissionsResult accepts any of the four and continues the chain.
     */
    public static final int PERMISSION_BLUETOOTH_CONNECT = 3;
    public static final int PERMISSION_BLUETOOTH_SCAN = 4;
    /**
     * Stored by checkBluetoothPermissions so the same callback can be passed along again after
     * each single permission is granted.
     */
    public OnBluetoothPermissionsGranted onBluetoothPermissionsGranted;

    /**
     * Comes from the "category" extra in category mode and is copied into the saved pojo's
     * category id.
     */
    String catid;

    String internalClassName = "KPCategoryMainActivity";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fixes the orientation to the one AppConst.isPortrait reports at start, so a rotation
        // does not recreate the activity mid-edit.
        if (AppConst.isPortrait(this))
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        else
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        setContentView(R.layout.kitchencat_main_layout);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        context = this;
        ettitle = findViewById(R.id.ettitle);

        TextView header = findViewById(R.id.tvheading);
        // The action is compared without regard to case. Label mode hides the title field because
        // the JSON saved by addPrinter has no title key.
        if (getIntent().getAction() != null && getIntent().getAction().equalsIgnoreCase("kotLabel")) {
            header.setText(context.getString(R.string.kot_as_label));
            ettitle.setVisibility(View.GONE);
            action = "kotLabel";
        } else {
            // Category mode needs the "category" extra, which becomes catid. Without it the
            // activity is finished.
            if (getIntent().getStringExtra("category") == null) {
                finish();
            } else {
                catid = getIntent().getStringExtra("category");
            }
            header.setText(context.getString(R.string.txt_category_kitchen));
        }

        dbPrinter = new DBPrinter(context);
        LinearLayout llmain = findViewById(R.id.llmain);
        // In landscape, the main column gets the width DimenHelper returns for "min" instead of
        // the layout's own width.
        if (!AppConst.isPortrait(context)) {
            DimenHelper helper = new DimenHelper();
            llmain.setLayoutParams(new LinearLayout.LayoutParams(helper.getWidth(this, context, "min"), LinearLayout.LayoutParams.WRAP_CONTENT));
        }


        TextInputLayout tilip = findViewById(R.id.tilip);
        tilip.setTypeface(AppConst.font_regular(context));
        TextInputLayout tilport = findViewById(R.id.tilport);
        tilport.setTypeface(AppConst.font_regular(context));

        etepson = findViewById(R.id.etepson);
        etepson.setTypeface(AppConst.font_regular(context));

        cbadvance = findViewById(R.id.cbadvanced);
        cbadvance.setTypeface(AppConst.font_regular(context));

        tvpapersize = findViewById(R.id.tvsize);
        tvpapersize.setText(context.getString(R.string.paper_width_78));
        // addPrinter saves the tag, not the visible text, so every place that changes the text
        // also sets a matching PrintFormat tag.
        tvpapersize.setTag(PrintFormat.normalsize + "");

        saveDataButton = (Button) findViewById(R.id.saveAndClose);
        closeButton = (Button) findViewById(R.id.closeButton);
        btnEthOk = (Button) findViewById(R.id.btnEthOk);

        deviceSelectEthernet = (RadioButton) findViewById(R.id.deviceSelectEthernet);
        deviceSelectEthernet.setTypeface(AppConst.font_regular(context));

        deviceSelectUsb = (RadioButton) findViewById(R.id.deviceSelectUsb);
        deviceSelectUsb.setTypeface(AppConst.font_regular(context));

        deviceSelectBT = (RadioButton) findViewById(R.id.deviceSelectBT);
        deviceSelectBT.setTypeface(AppConst.font_regular(context));
        rbsunmi = (RadioButton) findViewById(R.id.rbSunmi);
        rbsunmi.setTypeface(AppConst.font_regular(context));
        rbEpson = (RadioButton) findViewById(R.id.rbEpson);
        rbEpson.setTypeface(AppConst.font_regular(context));

        rbtvs4130 = (RadioButton) findViewById(R.id.rbtvs4130);
        rbtvs4130.setTypeface(AppConst.font_regular(context));
        // Hidden from the user, but setDefaultData still checks it when a loaded deviceType is -2.
        rbtvs4130.setVisibility(View.GONE);

        layoutNet = (LinearLayout) findViewById(R.id.lly_net);
        layoutUsb = (LinearLayout) findViewById(R.id.lly_usb);
        layoutBt = (LinearLayout) findViewById(R.id.lly_bt);
        layoutEpson = (LinearLayout) findViewById(R.id.llepson);
        llseries = (LinearLayout) findViewById(R.id.llseries);
        deviceIP = (EditText) findViewById(R.id.deviceIP);
        devicePort = (EditText) findViewById(R.id.devicePort);

        spnEpson = findViewById(R.id.spnEpson);
        allBlueToothDevices = (Spinner) findViewById(R.id.blueToothDevices);
        allUsbDevices = (Spinner) findViewById(R.id.usbDevices);
        llkotLabel = findViewById(R.id.llkotLabel);
        cbtakeaway = findViewById(R.id.cbtakeaway);
        cbtakeaway.setTypeface(AppConst.font_regular(context));
        cbdinein = findViewById(R.id.cbdinein);
        cbdinein.setTypeface(AppConst.font_regular(context));
        cbdelivery = findViewById(R.id.cbdelivery);
        cbdelivery.setTypeface(AppConst.font_regular(context));

        tvallcat = findViewById(R.id.tvallcat);
        tvallcat.setOnClickListener(this);
        lvcat = findViewById(R.id.lvcat);
        lvcat.setLayoutManager(new LinearLayoutManager(context));
        lvcat.setHasFixedSize(true);
        lvcat.setNestedScrollingEnabled(false);

        if (action.equalsIgnoreCase("categorykp")) {
            llkotLabel.setVisibility(View.GONE);
            if (kpPojo != null) {
                // The pojo stores numbers as strings. Each one is converted through
                // KitchenGlobals.mathIntegerFromString with 0 as the second argument.
                usbDeviceID = KitchenGlobals.mathIntegerFromString(kpPojo.getUsbDeviceID(), 0);
                usbVendorID = KitchenGlobals.mathIntegerFromString(kpPojo.getUsbVendorID(), 0);
                usbProductID = KitchenGlobals.mathIntegerFromString(kpPojo.getUsbProductID(), 0);
                link_code = kpPojo.getLink_code();
                picturePath = kpPojo.getPicturePath();
                blueToothDeviceAdress = kpPojo.getBlueToothDeviceAdress();
                deviceType = KitchenGlobals.mathIntegerFromString(kpPojo.getDeviceType(), 0);
                deviceIPtxt = kpPojo.getDeviceIP();
                // A null stored port becomes 0, while a present one is parsed with 9100 as the
                // second argument.
                if (kpPojo.getDevicePort() != null) {
                    devicePorttxt = KitchenGlobals.mathIntegerFromString(kpPojo.getDevicePort(), 9100);
                } else {
                    devicePorttxt = 0;
                }
                logoProcesed = kpPojo.getLogoProcesed();

                ettitle.setText(kpPojo.getPrinter_title());
                // The tag is the fallback title addPrinter uses when the field is left blank. When
                // editing, it is built from the printer's id.
                ettitle.setTag("Kitchen Printer " + kpPojo.getId());
                cbadvance.setChecked(kpPojo.isAdv());

                if (kpPojo.getPaper_width() != null && kpPojo.getPaper_width().equals(PrintFormat.smallsize + "")) {
                    tvpapersize.setText(context.getString(R.string.paper_width_58));
                    tvpapersize.setTag(PrintFormat.smallsize + "");
                }

                // Maps the stored width to a label and tag: smallsize gives 58 mm, size79 gives 79
                // mm and normalsize gives 78 mm. Anything else, null included, gives the 80 mm
                // label with tag size80. For example, a null width shows 80 mm.
                if (kpPojo.getPaper_width() != null && kpPojo.getPaper_width().equals(PrintFormat.smallsize + "")) {
                    tvpapersize.setText(R.string.paper_width_58);
                    tvpapersize.setTag(PrintFormat.smallsize + "");
                } else if (kpPojo.getPaper_width() != null && kpPojo.getPaper_width().equals(PrintFormat.size79 + "")) {
                    tvpapersize.setText(R.string.paper_width_79);
                    tvpapersize.setTag(PrintFormat.size79 + "");
                } else if (kpPojo.getPaper_width() != null && kpPojo.getPaper_width().equals(PrintFormat.normalsize + "")) {
                    tvpapersize.setText(R.string.paper_width_78);
                    tvpapersize.setTag(PrintFormat.normalsize + "");
                } else {
                    tvpapersize.setText(R.string.paper_width_80);
                    tvpapersize.setTag(PrintFormat.size80 + "");
                }

                // Loading the bonded list now lets blueToothSpinnerSelected point at the saved
                // address before setDefaultData builds the Bluetooth spinner.
                if (deviceType == 4) {
                    refreshBlueToothDevices();
                }

            } else {
                // A new printer is titled from the stored count plus one. For example, two stored
                // printers give "Kitchen Printer 3", used as both text and fallback tag.
                int size = new DBPrinter(context).getPrinterCount() + 1;
                ettitle.setTag("Kitchen Printer " + size);
                ettitle.setText("Kitchen Printer " + size);
            }
            // Puts the cursor after the prefilled title.
            ettitle.setSelection(ettitle.getText().length());
        } else {
            btnEthOk.setVisibility(View.GONE);
            // Starts the shared static selection empty, so categories from an earlier screen do
            // not carry over. It is refilled below only from the stored category_id.
            KitchencategoryActivity.selcategory = new ArrayList<>();
            KitchencategoryActivity.selcategory.clear();
            try {
                // With no stored value, every field keeps its default, and the category list below
                // is still built.
                String valprinter = M.retriveVal(M.kitchen_label_pinfo, context);
                if (valprinter != null && !valprinter.isEmpty()) {

                    JSONObject jobject = new JSONObject(valprinter);

                    // JSONObject.getString throws when a key is absent. That jumps to the catch
                    // block and skips everything after it in this try, including the category list
                    // setup.
                    usbDeviceID = KitchenGlobals.mathIntegerFromString(jobject.getString("usbDeviceID"), 0);
                    usbVendorID = KitchenGlobals.mathIntegerFromString(jobject.getString("usbVendorID"), 0);
                    usbProductID = KitchenGlobals.mathIntegerFromString(jobject.getString("usbProductID"), 0);
                    link_code = jobject.getString("link_code");
                    picturePath = jobject.getString("picturePath");
                    blueToothDeviceAdress = jobject.getString("blueToothDeviceAdress");
                    deviceType = KitchenGlobals.mathIntegerFromString(jobject.getString("deviceType"), 0);
                    deviceIPtxt = jobject.getString("deviceIP");
                    if (jobject.has("devicePort") && jobject.getString("devicePort") != null) {
                        devicePorttxt = KitchenGlobals.mathIntegerFromString(jobject.getString("devicePort"), 9100);
                    } else {
                        devicePorttxt = 0;
                    }
                    logoProcesed = jobject.getString("logoProcesed");
                    // addPrinter writes "yes" or "no" here, so any other value leaves the box
                    // unchecked.
                    cbadvance.setChecked(jobject.getString("advance_printer").equals("yes"));

                    // addPrinter stores the ids joined with commas. For example, "3,7" is split
                    // back into the two entries "3" and "7".
                    String selcategory = jobject.getString("category_id");
                    if (selcategory != null && !selcategory.isEmpty()) {
                        String[] cat_arraylist = selcategory.split(",");
                        KitchencategoryActivity.selcategory.addAll(new ArrayList<String>(Arrays.asList(cat_arraylist)));
                    }

                    // For example, "takeaway,delivery" checks two boxes. An empty string splits
                    // into one empty entry and checks none.
                    List<String> orderType = Arrays.asList(jobject.getString("order_type").split(","));
                    cbtakeaway.setChecked(orderType.contains("takeaway"));
                    cbdinein.setChecked(orderType.contains("dinein"));
                    cbdelivery.setChecked(orderType.contains("delivery"));

                    String paper_width = jobject.getString("paper_width");
                    if (paper_width != null && paper_width.equals(PrintFormat.smallsize + "")) {
                        tvpapersize.setText(context.getString(R.string.paper_width_58));
                        tvpapersize.setTag(PrintFormat.smallsize + "");
                    }

                    if (paper_width != null && paper_width.equals(PrintFormat.smallsize + "")) {
                        tvpapersize.setText(R.string.paper_width_58);
                        tvpapersize.setTag(PrintFormat.smallsize + "");
                    } else if (paper_width != null && paper_width.equals(PrintFormat.size79 + "")) {
                        tvpapersize.setText(R.string.paper_width_79);
                        tvpapersize.setTag(PrintFormat.size79 + "");
                    } else if (paper_width != null && paper_width.equals(PrintFormat.normalsize + "")) {
                        tvpapersize.setText(R.string.paper_width_78);
                        tvpapersize.setTag(PrintFormat.normalsize + "");
                    } else {
                        tvpapersize.setText(R.string.paper_width_80);
                        tvpapersize.setTag(PrintFormat.size80 + "");
                    }

                    if (deviceType == 4) {
                        refreshBlueToothDevices();
                    }

                }

                // The adapter is handed tvallcat, and onClick routes taps on tvallcat to
                // cadapter.selectAll.
                List<CuisineListPojo> categorys = new DBCusines(context).getcusines(false, context, null);
                llkotLabel.setVisibility(View.VISIBLE);
                cadapter = new CategoryAdapter(categorys, context);
                cadapter.setTextView(tvallcat);
                lvcat.setAdapter(cadapter);
            } catch (JSONException j) {
            }
        }


        // Get permission for USB device connection
        mPermissionIntent = PendingIntent.getBroadcast(this, 0, new Intent(ACTION_USB_PERMISSION), PendingIntent.FLAG_IMMUTABLE);

        // Register receiver for USB device attach and detach
        if (Build.VERSION.SDK_INT >= 33) {
            // From API 33, a receiver registered at runtime must state an export flag. The same
            // receiver is registered once per action, and onDestroy's single unregister removes
            // both registrations.
            registerReceiver(mUsbDeviceReceiver, new IntentFilter(UsbManager.ACTION_USB_DEVICE_ATTACHED), Context.RECEIVER_EXPORTED);
            registerReceiver(mUsbDeviceReceiver, new IntentFilter(UsbManager.ACTION_USB_DEVICE_DETACHED), Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(mUsbDeviceReceiver, new IntentFilter(UsbManager.ACTION_USB_DEVICE_ATTACHED));
            registerReceiver(mUsbDeviceReceiver, new IntentFilter(UsbManager.ACTION_USB_DEVICE_DETACHED));
        }

        // The USB list is filled before setDefaultData builds its adapter, and bindSeries runs
        // after devicePorttxt is loaded. setDefaultData comes last so the radios and fields show
        // the loaded values.
        refreshUsbDevices();
        updateUi();

        bindSeries();

        allBlueToothDevices.setOnItemSelectedListener(this);
        allUsbDevices.setOnItemSelectedListener(this);

        llseries.setOnClickListener(this);

        btnEthOk.setOnClickListener(this);
        tvpapersize.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        saveDataButton.setOnClickListener(this);
        etepson.setOnClickListener(this);

        setDefaultData();


    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Spinner positions line up with the map lists because both lists are filled in the same
        // loop. The empty check keeps get(position) from running on an empty USB list.
        if (parent.getId() == allUsbDevices.getId()) {
            if (!uspDevicesMap.isEmpty()) {
                Log.d(internalClassName, "Click en device ID " + uspDevicesMap.get(position).get("usbDeviceID"));
                HashMap<String, String> mapDevUsb = uspDevicesMap.get(position);

                usbDeviceID = KitchenGlobals.mathIntegerFromString(mapDevUsb.get("usbDeviceID"), 0);
                usbProductID = KitchenGlobals.mathIntegerFromString(mapDevUsb.get("ProductID"), 0);
                usbVendorID = KitchenGlobals.mathIntegerFromString(mapDevUsb.get("VendorID"), 0);
            }
        } else if (parent.getId() == allBlueToothDevices.getId()) {
            // The Bluetooth map exists only after refreshBlueToothDevices has run, hence the null
            // check.
            if (blueToothDevicesMap != null && !blueToothDevicesMap.isEmpty()) {
                HashMap<String, String> mapDevBT = blueToothDevicesMap.get(position);
                blueToothDeviceAdress = mapDevBT.get("DeviceAddress");
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onClick(View v) {

        if (v == saveDataButton) {

            // Label mode saves only when at least one category and at least one order type are
            // selected. Otherwise it shows a toast and stays open.
            if (action.equalsIgnoreCase("kotLabel") && KitchencategoryActivity.selcategory.isEmpty()) {
                Toast.makeText(context, "Select Category", Toast.LENGTH_SHORT).show();
                return;
            }

            if (action.equalsIgnoreCase("kotLabel") && !cbtakeaway.isChecked() && !cbdinein.isChecked() && !cbdelivery.isChecked()) {
                Toast.makeText(context, "Select OrderType", Toast.LENGTH_SHORT).show();
                return;
            }

            // The name comes from the first checked radio, in this order, and is "Select Printer"
            // if none is checked. addPrinter strips any "*" from it.
            String deviceName = "Select Printer";
            if (deviceSelectBT.isChecked()) {
                deviceName = deviceSelectBT.getText().toString();
            } else if (deviceSelectEthernet.isChecked()) {
                deviceName = deviceSelectEthernet.getText().toString();
            } else if (deviceSelectUsb.isChecked()) {
                deviceName = deviceSelectUsb.getText().toString();
            } else if (rbsunmi.isChecked()) {
                deviceName = rbsunmi.getText().toString();
            } else if (rbEpson.isChecked()) {
                deviceName = rbEpson.getText().toString();
            } else if (rbtvs4130.isChecked()) {
                deviceName = rbtvs4130.getText().toString();
            }

            Log.i(internalClassName, "saveDataButton -> Save data ");

            // Copies the typed IP and port into fields before addPrinter reads them. Otherwise
            // edits made since setDefaultData last filled the boxes would not be saved.
            updateNetCondigFronTextData();
            addPrinter(deviceName);
            // The caller receives RESULT_OK with an empty intent once the printer is stored.
            setResult(RESULT_OK, new Intent());
            finish();
        } else if (v == closeButton) {
            finish();
        } else if (v == tvpapersize) {
            showdialog();
        } else if (v == btnEthOk) {
            // Saves with the Ethernet radio's label as the name, whichever radio is checked, after
            // hiding the keyboard from the IP field.
            Log.i(internalClassName, "btnEthOk PRESSED");
            InputMethodManager inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMgr.hideSoftInputFromWindow(deviceIP.getWindowToken(), 0);
            updateNetCondigFronTextData();
            addPrinter(deviceSelectEthernet.getText().toString());
            setResult(RESULT_OK, new Intent());
            finish();
        } else if (v == llseries) {
            // Tapping the series row opens the series spinner's dropdown.
            spnEpson.performClick();
        } else if (v == tvallcat) {
            cadapter.selectAll();
        }

    }

    /**
     * Offers four widths. The chosen text is appended to the paper_width string, and the tag is
     * set to match. "78 mm" falls to the last branch and gets normalsize. Cancel leaves the text
     * and tag unchanged.
     */
    public void showdialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogCustom);
        builder.setTitle(getString(R.string.select_one_name));
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(context, android.R.layout.select_dialog_singlechoice);
        arrayAdapter.add("58 mm");
        arrayAdapter.add("78 mm");
        arrayAdapter.add("79 mm");
        arrayAdapter.add("80 mm");

        builder.setNegativeButton("cancel", (dialog, which) -> dialog.dismiss());

        builder.setAdapter(arrayAdapter, (dialog, which) -> {
            String strName = arrayAdapter.getItem(which);
            tvpapersize.setText(getString(R.string.paper_width) + strName);
            if (strName.equals("58 mm")) {
                tvpapersize.setTag(PrintFormat.smallsize + "");
            } else if (strName.equals("79 mm")) {
                tvpapersize.setTag(PrintFormat.size79 + "");
            } else if (strName.equals("80 mm")) {
                tvpapersize.setTag(PrintFormat.size80 + "");
            } else {
                tvpapersize.setTag(PrintFormat.normalsize + "");
            }
        });
        builder.show();
    }

    /**
     * Writes the current field values to one of two stores. Category mode goes to DBPrinter, and
     * label mode goes to the JSON string that onCreate reads back.
     */
    private void addPrinter(String name) {
        if (action.equalsIgnoreCase("categorykp")) {
            KitchenPrinterPojo pojo = new KitchenPrinterPojo();
            pojo.setPrinter_name(name.replace("*", ""));
            pojo.setUsbVendorID(usbVendorID + "");
            pojo.setUsbProductID(usbProductID + "");
            pojo.setUsbDeviceID(usbDeviceID + "");
            pojo.setPicturePath(picturePath);
            pojo.setLogoProcesed(logoProcesed);
            pojo.setBlueToothDeviceAdress(blueToothDeviceAdress);
            pojo.setLink_code(link_code);
            pojo.setCategoryid(catid);
            pojo.setDeviceIP(deviceIPtxt);
            pojo.setDevicePort(devicePorttxt + "");
            pojo.setDeviceType(deviceType + "");
            pojo.setAdv(cbadvance.isChecked());
            pojo.setNew(false);
            // Without a tag the width falls back to normalsize, the same value onCreate sets at
            // start.
            if (tvpapersize.getTag() != null) {
                String size = tvpapersize.getTag().toString();
                pojo.setPaper_width(size);
            } else {
                pojo.setPaper_width(PrintFormat.normalsize + "");
            }
            // A blank or whitespace-only title is replaced by the tag set in onCreate. For
            // example, "  " is saved as "Kitchen Printer 3".
            String defalutTitle = ettitle.getTag().toString();
            pojo.setPrinter_title(!ettitle.getText().toString().trim().isEmpty() ? ettitle.getText().toString() : defalutTitle);

            // Adds a new row when not editing. Otherwise it keeps the edited printer's id so the
            // update targets that row.
            if (kpPojo == null) {
                dbPrinter.addPrinter(pojo);
            } else {
                pojo.setId(kpPojo.getId());
                dbPrinter.updatePrinterCategory(pojo);
            }
        } else {
            try {
                // Order types are collected in a fixed order. For example, takeaway and delivery
                // checked give "takeaway,delivery", which onCreate splits again.
                List<String> ordertypes = new ArrayList<>();
                if (cbtakeaway.isChecked())
                    ordertypes.add("takeaway");
                if (cbdinein.isChecked())
                    ordertypes.add("dinein");
                if (cbdelivery.isChecked())
                    ordertypes.add("delivery");

                // Uses the same keys onCreate reads, with numbers turned into strings.
                // advance_printer is written as "yes" or "no".
                JSONObject jobject = new JSONObject();
                jobject.put("printer_name", name.replace("*", ""));
                jobject.put("usbVendorID", usbVendorID + "");
                jobject.put("usbProductID", usbProductID + "");
                jobject.put("usbDeviceID", usbDeviceID + "");
                jobject.put("picturePath", picturePath);
                jobject.put("logoProcesed", logoProcesed);
                jobject.put("blueToothDeviceAdress", blueToothDeviceAdress);
                jobject.put("link_code", link_code);
                jobject.put("category_id", TextUtils.join(",", KitchencategoryActivity.selcategory));
                jobject.put("order_type", TextUtils.join(",", ordertypes));
                jobject.put("deviceIP", deviceIPtxt);
                jobject.put("devicePort", devicePorttxt + "");
                jobject.put("deviceType", deviceType + "");
                jobject.put("advance_printer", cbadvance.isChecked() ? "yes" : "no");
                jobject.put("newPrinter", "no");
                if (tvpapersize.getTag() != null) {
                    String size = tvpapersize.getTag().toString();
                    jobject.put("paper_width", size);
                } else {
                    jobject.put("paper_width", PrintFormat.normalsize + "");
                }
                // Saved under the same key that onCreate reads with M.retriveVal, so the next
                // opening in label mode restores these values.
                M.saveVal(M.kitchen_label_pinfo, jobject.toString(), context);
            } catch (JSONException j) {
            }

        }

    }


    @Override
    protected void onDestroy() {
        // One call removes both registrations made in onCreate for this receiver.
        unregisterReceiver(mUsbDeviceReceiver);
        super.onDestroy();
        Log.i(internalClassName, "onDestroy");
    }

    /**
     * Handles the connection type according to the user's RadioButton selection.
     */
    public void onRadioButtonClicked(View view) {
        // Is the button now checked?
        boolean checked = ((RadioButton) view).isChecked();
        // Check which radio button was clicked
        if (view.getId() == deviceSelectEthernet.getId()) {
            // deviceType changes only when the event reports the radio as checked. Choosing
            // Bluetooth also reloads the bonded devices before the layout is switched.
            if (checked) deviceType = 1;
            updateUi();
        } else if (view.getId() == deviceSelectUsb.getId()) {
            if (checked) deviceType = 3;
            updateUi();
        } else if (view.getId() == deviceSelectBT.getId()) {
            if (checked) deviceType = 4;
            refreshBlueToothDevices();
            updateUi();
        } else if (view.getId() == rbsunmi.getId()) {
            if (checked) deviceType = 5;
            updateUi();
        } else if (view.getId() == rbEpson.getId()) {
            if (checked) deviceType = 7;
            updateUi();
        } else if (view.getId() == rbtvs4130.getId()) {
            if (checked) deviceType = -2;
            updateUi();
        }
        // Syncs the screen again so the radio states, enabled fields and spinner adapters all
        // follow the new deviceType.
        setDefaultData();
    }

    public void updateNetCondigFronTextData() {
        Log.i(internalClassName, "updateNetCondigFronTextData");
        // For Epson, the IP comes from etepson's text and the port value from its tag. The tag
        // must hold an integer string because Integer.parseInt is applied to it directly.
        if (deviceType == 7) {
            deviceIPtxt = etepson.getText().toString();
            devicePorttxt = Integer.parseInt(etepson.getTag().toString());
        } else {
            deviceIPtxt = deviceIP.getText().toString();
            // Every other type reads both boxes. The port text goes through the parser with 9100
            // as the second argument.
            devicePorttxt = KitchenGlobals.mathIntegerFromString(devicePort.getText().toString(), 9100);
        }
    }

    public void setDefaultData() {
        Log.i(internalClassName, "setDefaultData");
        // Each radio is checked only when its code equals deviceType, so at most one ends up
        // checked. A code of 0 checks none.
        deviceSelectEthernet.setChecked(this.deviceType == 1);
        deviceSelectUsb.setChecked(this.deviceType == 3);
        deviceSelectBT.setChecked(this.deviceType == 4);
        rbsunmi.setChecked(this.deviceType == 5);
        rbEpson.setChecked(this.deviceType == 7);
        rbtvs4130.setChecked(this.deviceType == -2);

        // Only Ethernet can edit the IP and port.
        deviceIP.setEnabled(this.deviceType == 1);
        devicePort.setEnabled(this.deviceType == 1);

        // The boxes are rewritten from deviceIPtxt and devicePorttxt. Text typed before a radio
        // change is replaced by the last values copied into those fields.
        deviceIP.setText(deviceIPtxt);
        devicePort.setText(devicePorttxt + "");
        deviceIP.setSelection(deviceIP.getText().length());
        devicePort.setSelection(devicePort.getText().length());

        // A new adapter is built on each call over the shared item list, and only for the active
        // type.
        allUsbDevices.setEnabled((this.deviceType == 3));
        if (this.deviceType == 3) {
            ArrayAdapter<ObjectsClassData> dataAdapterUsb = new ArrayAdapter<ObjectsClassData>(this,
                    R.layout.spinner_primary_row, R.id.txt, usbDevicesItemscls);
            allUsbDevices.setAdapter(dataAdapterUsb);
        }

        allBlueToothDevices.setEnabled((this.deviceType == 4));
        if (this.deviceType == 4) {
            ArrayAdapter<ObjectsClassData> dataAdapterBT = new ArrayAdapter<ObjectsClassData>(this,
                    R.layout.spinner_primary_row, R.id.txt, blueToothDevicesItemscls);
            allBlueToothDevices.setAdapter(dataAdapterBT);
            // Restores the spinner to the saved Bluetooth address when refreshBlueToothDevices
            // found it among the bonded devices.
            if (blueToothSpinnerSelected != -1) {
                allBlueToothDevices.setSelection(blueToothSpinnerSelected);
            }
        }
        // The Epson layout is hidden whatever deviceType is.
        layoutEpson.setVisibility(View.GONE);

    }

    /**
     * Requests at most one missing permission per call: BLUETOOTH, then BLUETOOTH_ADMIN below
     * Android S, or BLUETOOTH_CONNECT, then BLUETOOTH_SCAN from S on. Each grant calls this method
     * again through onRequestPermissionsResult. The stored callback runs only once nothing is
     * missing, and a denial ends the chain without calling it.
     */
    public void checkBluetoothPermissions(OnBluetoothPermissionsGranted onBluetoothPermissionsGranted) {
        this.onBluetoothPermissionsGranted = onBluetoothPermissionsGranted;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH}, PERMISSION_BLUETOOTH);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_ADMIN) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH_ADMIN}, PERMISSION_BLUETOOTH_ADMIN);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH_CONNECT}, PERMISSION_BLUETOOTH_CONNECT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH_SCAN}, PERMISSION_BLUETOOTH_SCAN);
        } else {
            this.onBluetoothPermissionsGranted.onPermissionsGranted();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result (a cancelled request) or a denial stops here, so the stored callback is
        // not called.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == PERMISSION_BLUETOOTH || requestCode == PERMISSION_BLUETOOTH_ADMIN ||
                    requestCode == PERMISSION_BLUETOOTH_CONNECT || requestCode == PERMISSION_BLUETOOTH_SCAN) {
                checkBluetoothPermissions(onBluetoothPermissionsGranted);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only once Bluetooth was turned on: a refusal would otherwise ask again at once.
        if (requestCode == REQUEST_ENABLE_BT && resultCode == RESULT_OK) {
            refreshBlueToothDevices();
            // The Bluetooth spinner has an adapter only after setDefaultData has run with
            // deviceType 4.
            if (allBlueToothDevices.getAdapter() != null) {
                ((ArrayAdapter<?>) allBlueToothDevices.getAdapter()).notifyDataSetChanged();
            }
        }
    }

    /**
     * Rebuilds the bonded-device lists. It returns true only when at least one bonded device was
     * listed, and false otherwise. If Bluetooth is off, it starts the enable request and still
     * reads the bonded set in the same call. BluetoothAdapter.getDefaultAdapter returns null on
     * hardware without Bluetooth, which ends in the catch and false.
     */
    private boolean refreshBlueToothDevices() {
        Log.i(internalClassName, "refreshBlueToothDevices  ");
        blueToothDevicesMap = new ArrayList<HashMap<String, String>>();
        try {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (!mBluetoothAdapter.isEnabled()) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
            }

            Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();

            if (pairedDevices.size() > 0) {
                if (this.blueToothDevicesMap != null)
                    this.blueToothDevicesMap.clear();
                if (this.blueToothDevicesItemscls != null)
                    this.blueToothDevicesItemscls.clear();

                int posicion = 0;
                for (BluetoothDevice device : pairedDevices) {
                    HashMap<String, String> mapa = new HashMap<String, String>();
                    mapa.put("DeviceAddress", String.valueOf(device.getAddress()));
                    mapa.put("DeviceName", String.valueOf(device.getName()));

                    // Records the position of the saved address. For example, if it matches the
                    // third bonded device, blueToothSpinnerSelected becomes 2.
                    if (this.blueToothDeviceAdress.equals(
                            String.valueOf(device.getAddress()))) {
                        this.blueToothSpinnerSelected = posicion;
                    }

                    mapa.put("posicion", String.valueOf(posicion));
                    this.blueToothDevicesMap.add(mapa);
                    // The spinner label is the address followed by the name.
                    this.blueToothDevicesItemscls.add(new ObjectsClassData(posicion, "" + device.getAddress() + " " + device.getName()));
                    posicion++;
                }

                // Update the UI
                updateUi();
                return true;
            }

        } catch (NullPointerException ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Runs at start and on every USB attach or detach broadcast, listing the devices UsbManager
     * currently reports. posicion is incremented before use, so ObjectsClassData ids start at 1.
     * onItemSelected uses the spinner position, which starts at 0, so it is unaffected.
     */
    private void refreshUsbDevices() {
        Log.i(internalClassName, "refreshUsbDevices");

        this.uspDevicesMap = new ArrayList<HashMap<String, String>>();
        UsbManager manager = (UsbManager) this.getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> deviceList = manager.getDeviceList();
        Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();

        int posicion = 0;
        // This refills the same list object, and a spinner adapter built earlier in setDefaultData
        // is notified below so it shows the new list.
        usbDevicesItemscls.clear();
        List<String> ids = new ArrayList<String>();

        while (deviceIterator.hasNext()) {
            posicion++;
            UsbDevice usbDevice = deviceIterator.next();
            Log.i(internalClassName, "VendorId=" + usbDevice.getVendorId() + " ProductId=" + usbDevice.getProductId() + " DeviceName=" + usbDevice.getDeviceName());
            HashMap<String, String> mapa = new HashMap<String, String>();
            mapa.put("usbDeviceID", String.valueOf(usbDevice.getDeviceId()));
            mapa.put("DeviceName", usbDevice.getDeviceName());
            mapa.put("DeviceClass", String.valueOf(usbDevice.getDeviceClass()));
            mapa.put("DeviceSubclass", String.valueOf(usbDevice.getDeviceSubclass()));
            mapa.put("VendorID", String.valueOf(usbDevice.getVendorId()));
            mapa.put("ProductID", String.valueOf(usbDevice.getProductId()));
            mapa.put("InterfaceCount", String.valueOf(usbDevice.getInterfaceCount()));
            mapa.put("posicion", String.valueOf(-1));
            this.uspDevicesMap.add(mapa);
            ids.add(String.valueOf(usbDevice.getDeviceId()));
            this.usbDevicesItemscls.add(new ObjectsClassData(posicion, "" + usbDevice.getDeviceId() + " " + usbDevice.getDeviceName()));
        }
        // Only an adapter already built by setDefaultData needs notifying. It shares the refilled
        // list.
        if (allUsbDevices != null && allUsbDevices.getAdapter() != null) {
            ((ArrayAdapter<?>) allUsbDevices.getAdapter()).notifyDataSetChanged();
        }
    }

    /**
     * Hides all three connection layouts, then shows only the one for Ethernet, USB or Bluetooth.
     * The other codes show none.
     */
    public void updateUi() {
        layoutNet.setVisibility(View.GONE);
        layoutUsb.setVisibility(View.GONE);
        layoutBt.setVisibility(View.GONE);

        if (deviceType == 1) {
            layoutNet.setVisibility(View.VISIBLE);
        }

        if (deviceType == 3) {
            layoutUsb.setVisibility(View.VISIBLE);
        }

        if (deviceType == 4) {
            layoutBt.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the series spinner, and pSeriesModel in step with it. Display order and stored value
     * differ: t83iii is the thirteenth entry with value 19, and t100 has value 20. The selection
     * is the entry whose value equals devicePorttxt; for example, 19 selects the thirteenth entry.
     */
    public void bindSeries() {
        pSeriesModel.clear();
        ArrayAdapter<String> dtaAdapter = new ArrayAdapter<String>(
                context, R.layout.spinner_primary_row, R.id.txt);

        dtaAdapter.add(context.getString(R.string.printerseries_m10));
        pSeriesModel.add(0);

        dtaAdapter.add(context.getString(R.string.printerseries_m30));
        pSeriesModel.add(1);

        dtaAdapter.add(context.getString(R.string.printerseries_p20));
        pSeriesModel.add(2);

        dtaAdapter.add(context.getString(R.string.printerseries_p60));
        pSeriesModel.add(3);

        dtaAdapter.add(context.getString(R.string.printerseries_p60ii));
        pSeriesModel.add(4);

        dtaAdapter.add(context.getString(R.string.printerseries_p80));
        pSeriesModel.add(5);

        dtaAdapter.add(context.getString(R.string.printerseries_t20));
        pSeriesModel.add(6);

        dtaAdapter.add(context.getString(R.string.printerseries_t60));
        pSeriesModel.add(7);

        dtaAdapter.add(context.getString(R.string.printerseries_t70));
        pSeriesModel.add(8);

        dtaAdapter.add(context.getString(R.string.printerseries_t81));
        pSeriesModel.add(9);

        dtaAdapter.add(context.getString(R.string.printerseries_t82));
        pSeriesModel.add(10);

        dtaAdapter.add(context.getString(R.string.printerseries_t83));
        pSeriesModel.add(11);

        dtaAdapter.add(context.getString(R.string.printerseries_t83iii));
        pSeriesModel.add(19);

        dtaAdapter.add(context.getString(R.string.printerseries_t88));
        pSeriesModel.add(12);

        dtaAdapter.add(context.getString(R.string.printerseries_t90));
        pSeriesModel.add(13);

        dtaAdapter.add(context.getString(R.string.printerseries_t90kp));
        pSeriesModel.add(14);

        dtaAdapter.add(context.getString(R.string.printerseries_t100));
        pSeriesModel.add(20);

        dtaAdapter.add(context.getString(R.string.printerseries_u220));
        pSeriesModel.add(15);

        dtaAdapter.add(context.getString(R.string.printerseries_u330));
        pSeriesModel.add(16);

        dtaAdapter.add(context.getString(R.string.printerseries_l90));
        pSeriesModel.add(17);

        dtaAdapter.add(context.getString(R.string.printerseries_h6000));
        pSeriesModel.add(18);

        spnEpson.setAdapter(dtaAdapter);

        if (devicePorttxt >= 0) {
            spnEpson.setSelection(pSeriesModel.indexOf(devicePorttxt));
        } else {
            spnEpson.setSelection(0);
        }
    }

    /**
     * Spinner row item. ArrayAdapter shows each item's toString, so name is the visible label.
     */
    public class ObjectsClassData {
        int id;
        String name;

        public ObjectsClassData(int id, String name) {
            this.id = id;
            this.name = name;
        }

        public int getId() {
            return this.id;
        }

        @Override
        public String toString() {
            return this.name;
        }
    }

    /**
     * The intent is not inspected: any attach or detach rebuilds the whole USB list.
     */
    private final BroadcastReceiver mUsbDeviceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("BroadcastReceiver=", "onReceive 1 1");
            refreshUsbDevices();
        }
    };

    /**
     * Called by checkBluetoothPermissions once every permission it checks is granted.
     */
    public interface OnBluetoothPermissionsGranted {
        void onPermissionsGranted();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow acts as Back. The item is then also passed to the superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
