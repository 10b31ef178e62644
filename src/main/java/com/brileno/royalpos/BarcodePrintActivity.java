/*
 * Lets the user find a dish in the local database by scanned, typed or searched code, shows its
 * details as checkable label fields, and prints those fields as labels on a USB printer through
 * TscDll. onCreate wires the views and input listeners, picks a USB device and asks for
 * permission, and mUsbReceiver records a grant. searchItem tries an exact barcode match, then a
 * filtered list in a picker dialog, and setItem fills the checkbox texts that print5025 and
 * print5038 later read. The sync menu runs getCuisine and then getAllDishes to rebuild local
 * cuisine, dish, preference, modifier and combo data from the server. onClick must store nocopy
 * before either print method runs.
 */
package com.brileno.royalpos;

import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.example.tscdll.TSCUSBActivity;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.brileno.royalpos.database.DBCombo;
import com.brileno.royalpos.database.DBCusines;
import com.brileno.royalpos.database.DBDishes;
import com.brileno.royalpos.database.DBModifier;
import com.brileno.royalpos.database.DBPreferences;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.CaptureActivityPortrait;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.model.ComboModel;
import com.brileno.royalpos.model.CuisineListPojo;
import com.brileno.royalpos.model.DishPojo;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.Modifier_cat;
import com.brileno.royalpos.model.PreModel;
import com.brileno.royalpos.webservices.APIServiceHeader;
import com.brileno.royalpos.webservices.CuisineDishAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as its own click listener; onClick routes by view id for the scan icon, the search icon and
 * the print button.
 */
public class BarcodePrintActivity extends AppCompatActivity implements View.OnClickListener {
    Context context;
    String TAG = "BarcodePrintActivity";
    /**
     * One TscDll instance serves every print; each print call opens the port again before sending
     * commands.
     */
    TSCUSBActivity TscDll = new TSCUSBActivity();
    /**
     * The same action string builds the permission PendingIntent and the receiver's filter, so the
     * two must stay equal for the grant broadcast to arrive.
     */
    private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";
    /**
     * These four are static, so their values are shared by every instance of this activity in the
     * process.
     */
    private static UsbManager mUsbManager;
    private static PendingIntent mPermissionIntent;
    private static boolean hasPermissionToCommunicate = false;
    /**
     * Holds the device chosen by the loop in onCreate; both print methods check permission for
     * this device and open it.
     */
    private static UsbDevice device;
    /**
     * The seven setup values below are passed, in this order, to TscDll.setup by both print
     * methods.
     */
    private static final int paper_width = 100;
    private static final int paper_height = 50;
    private static final int speed = 4;
    private static final int density = 12;
    private static final int sensor = 1;
    private static final int sensor_distance = 1;
    private static final int sensor_offset = 0;
    ImageView ivscan, ivsearch;
    EditText etscan, etsearch, etnocopy, etnote;
    CheckBox cbbrand, cbitem, cblocation, cbcat, cbbarcode;
    LinearLayout llreult;
    /**
     * Filled from etnocopy and etnote in onClick just before printing; the print methods parse
     * nocopy for the copy count.
     */
    String nocopy, note;
    Button btnprint;
    /**
     * These two radio buttons choose between the print5025 and print5038 layouts; rb5025 starts
     * checked.
     */
    RadioButton rb5025, rb5038;

    IntentFilter filterAttached_and_Detached = new IntentFilter(UsbManager.ACTION_USB_DEVICE_ATTACHED);

    ConnectionDetector connectionDetector;

    /**
     * Reacts only to the permission action and sets hasPermissionToCommunicate when the grant
     * extra is true and a device is attached to the intent.
     */
    private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_USB_PERMISSION.equals(action)) {
                synchronized (this) {
                    UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {//user choose YES for your previously popup window asking for grant permission for this usb device
                        if (usbDevice != null) {
                            hasPermissionToCommunicate = true;
                        }
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or those lookups would fail.
        setContentView(R.layout.activity_barcode_print);
        context = this;
        connectionDetector = new ConnectionDetector(context);
        Toolbar tool = findViewById(R.id.toolbar);
        setSupportActionBar(tool);
        ivscan = findViewById(R.id.ivscan);
        ivscan.setOnClickListener(BarcodePrintActivity.this);
        ivsearch = findViewById(R.id.ivsearch);
        ivsearch.setOnClickListener(BarcodePrintActivity.this);
        etscan = findViewById(R.id.etscan);
        etsearch = findViewById(R.id.etsearch);
        etsearch.setTypeface(AppConst.font_regular(context));
        etnocopy = findViewById(R.id.etnocopy);
        etnocopy.setTypeface(AppConst.font_regular(context));
        etnote = findViewById(R.id.etnote);
        etnote.setTypeface(AppConst.font_regular(context));
        llreult = findViewById(R.id.llresult);
        // The result panel stays hidden until setItem shows a found dish.
        llreult.setVisibility(View.GONE);

        cbbrand = findViewById(R.id.cbbrand);
        cbbrand.setTypeface(AppConst.font_regular(context));
        cbitem = findViewById(R.id.cbitem);
        cbitem.setTypeface(AppConst.font_regular(context));
        cblocation = findViewById(R.id.cblocation);
        cblocation.setTypeface(AppConst.font_regular(context));
        cbcat = findViewById(R.id.cbcat);
        cbcat.setTypeface(AppConst.font_regular(context));
        cbbarcode = findViewById(R.id.cbbarcode);
        cbbarcode.setTypeface(AppConst.font_regular(context));

        btnprint = findViewById(R.id.btnprint);
        btnprint.setOnClickListener(BarcodePrintActivity.this);

        rb5025 = findViewById(R.id.rb5025);
        rb5038 = findViewById(R.id.rb5038);
        rb5025.setChecked(true);

        etscan.requestFocus();
        etscan.setFocusable(true);

        // etsearch takes focus and the soft keyboard is hidden; with a hardware QWERTY keyboard,
        // focus goes back to etscan so key input lands there.
        etsearch.requestFocus();
        etsearch.setMaxLines(1);
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(etscan.getWindowToken(), 0);

        if (getResources().getConfiguration().keyboard == getResources().getConfiguration().KEYBOARD_QWERTY) {
            etscan.requestFocus();
        }
        // Treats a trailing newline as the end of one code. For example, input "890123\n" calls
        // searchItem("890123") and then clears the field; clearing fires this watcher again with
        // empty text, which the length check ignores.
        etscan.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() > 0 && s.charAt(s.length() - 1) == '\n') {
                    if (etscan.getText().toString() != null && etscan.getText().toString().trim().length() > 0) {
                        searchItem(etscan.getText().toString().trim());
                    }
                    etscan.setText("");
                }
            }
        });
        // The IME search key also runs a lookup, but unlike the newline path it leaves the text in
        // the field.
        etscan.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                if (etscan.getText().toString() != null && etscan.getText().toString().trim().length() > 0) {
                    searchItem(etscan.getText().toString().trim());
                }
                return true;
            }
            return false;
        });

        // Any exception in the USB setup below, including when no usable device is found, shows a
        // toast with the error and closes the activity.
        try {
            mUsbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
            mPermissionIntent = PendingIntent.getBroadcast(this, 0, new Intent(ACTION_USB_PERMISSION), PendingIntent.FLAG_IMMUTABLE);
            IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
            // From API 33 the overload with an export flag is used; older versions use the
            // two-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(mUsbReceiver, filter, RECEIVER_EXPORTED);
            } else {
                registerReceiver(mUsbReceiver, filter);
            }
            mUsbManager.getAccessoryList();
            HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();
            Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
            // Stops at the first device whose vendor id is one of the three listed values; if none
            // match, device is left as the last device the iterator returned.
            while (deviceIterator.hasNext()) {
                device = deviceIterator.next();
                if (device.getVendorId() == 4611) {
                    Log.d("Device-2>--", "" + device.getVendorId());
                    break;

                } else if (device.getVendorId() == 4070 || device.getVendorId() == 5455) {

                    break;
                }
            }
            Log.d("Device--1>-", "" + device.getVendorId());
            // Permission is requested only when it is not held yet; the user's answer comes back
            // asynchronously through mUsbReceiver.
            PendingIntent permissionIntent = PendingIntent.getBroadcast(context, 0, new Intent(ACTION_USB_PERMISSION), PendingIntent.FLAG_IMMUTABLE);
            if (mUsbManager != null && !mUsbManager.hasPermission(device)) {
                mUsbManager.requestPermission(device, permissionIntent);
            }
            Log.d("Device--1>-", "" + device.getDeviceName());
            boolean hasUsbPermition = mUsbManager.hasPermission(device);
        } catch (Exception e) {
            M.showToast(BarcodePrintActivity.this, "Barcode Printer is Not attached.." + e.toString());
            finish();
            e.printStackTrace();
        }
    }

    /**
     * Fills the checkbox texts from one dish: brand and restaurant names from M, the cuisine name
     * looked up in DBCusines by the dish's cuisine id, and the barcode number. The price always
     * gets an "Rs." prefix; for example, dish "Tea" at price "20" shows "Tea - Rs.20".
     */
    void setItem(DishPojo dishPojo) {
        String cusinename = new DBCusines(context).getCategorynm(dishPojo.getCusineid());

        llreult.setVisibility(View.VISIBLE);
        cbbrand.setText(M.getBrandName(context));
        cblocation.setText(M.getRestName(context));
        cbcat.setText(cusinename);
        String dishname = dishPojo.getDishname();
        String curcode = M.getCurrency(context);
        if (curcode.equals("₹")) {

        }
        String price = "Rs." + dishPojo.getPrice();
        cbitem.setText(dishname + " - " + price);
        cbbarcode.setText(dishPojo.getBarcode_no());
    }

    /**
     * Hides the panel first so a failed search does not leave an earlier dish on screen. An exact
     * barcode match is shown at once; otherwise filterItems1 results are listed by name in a
     * dialog. With no match at all, nothing is shown.
     */
    void searchItem(String code) {
        llreult.setVisibility(View.GONE);
        DBDishes db = new DBDishes(context);
        DishPojo dish = db.getItemByBarcode(code, context, null);
        if (dish != null) {
            setItem(dish);
        } else {
            List<DishPojo> dishlist = db.filterItems1(code, context, null);
            if (dishlist != null && !dishlist.isEmpty()) {
                // Names are added in dishlist order, so a tapped list position maps straight back
                // to the same DishPojo in the click handler.
                List<String> list = new ArrayList<>();
                for (DishPojo  dishdata: dishlist) {
                    list.add(dishdata.getDishname());

                }
                final Dialog dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_customer_list);
                // The window size is set after setContentView so the dialog spans the screen width
                // and wraps its height.
                dialog.getWindow().setLayout(android.view.WindowManager.LayoutParams.MATCH_PARENT, android.view.WindowManager.LayoutParams.WRAP_CONTENT);
                ListView listView = dialog.findViewById(R.id.lv);
                listView.setAdapter(new ArrayAdapter(context, android.R.layout.simple_list_item_1, list));
                listView.setOnItemClickListener((parent, view, position, id) -> {
                    dialog.dismiss();
                    setItem(dishlist.get(position));
                });
                dialog.show();
            }

        }
    }

    /**
     * First step of the sync chain. It shows the loading dialog and, on success, replaces the
     * cuisine rows only when the body is non-null, then hands off to getAllDishes. An error
     * response or network failure hides the dialog and stops the chain.
     */
    private void getCuisine() {
        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            CuisineDishAPI cuisineAPI = APIServiceHeader.createService(context, CuisineDishAPI.class);
            Call<List<CuisineListPojo>> call = cuisineAPI.getCuisines(M.getRestID(context), M.getRestUniqueID(context));
            call.enqueue(new Callback<List<CuisineListPojo>>() {
                @Override
                public void onResponse(Call<List<CuisineListPojo>> call, Response<List<CuisineListPojo>> response) {
                    if (response.isSuccessful()) {
                        List<CuisineListPojo> cuisineList = response.body();
                        if (cuisineList != null) {
                            DBCusines db = new DBCusines(context);
                            db.deleteallcuisine();
                            for (CuisineListPojo cuisinePojo : cuisineList)
                                db.addCusines(cuisinePojo);
                        }
                        // Runs even when the body was null; getAllDishes is then responsible for
                        // hiding the loading dialog.
                        getAllDishes();
                    } else {
                        M.hideLoadingDialog();
                    }
                }

                @Override
                public void onFailure(Call<List<CuisineListPojo>> call, Throwable t) {
                    M.hideLoadingDialog();
                }
            });

        } else {
            Toast.makeText(context, R.string.no_internet_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Second step of the sync chain, using createService1 instead of createService. On success it
     * calls the clear methods of the four local stores and then inserts each dish with its
     * preferences, modifier categories, combo items and package items, keyed by dish id.
     */
    private void getAllDishes() {
        if (connectionDetector.isConnectingToInternet()) {
            CuisineDishAPI cuisineDishAPI = APIServiceHeader.createService1(context, CuisineDishAPI.class);
            Call<List<DishPojo>> call = cuisineDishAPI.getDishes(M.getRestID(context), M.getRestUniqueID(context));
            call.enqueue(new Callback<List<DishPojo>>() {
                @Override
                public void onResponse(Call<List<DishPojo>> call, Response<List<DishPojo>> response) {
                    if (response.isSuccessful()) {
                        List<DishPojo> dishList = response.body();
                        DBDishes db = new DBDishes(context);
                        // The four clear calls run before the null check on dishList, so they run
                        // even when the body is null.
                        db.deleteallcuisine();

                        DBPreferences dbPref = new DBPreferences(context);
                        dbPref.deleteAllPre();

                        DBModifier dbModifier = new DBModifier(context);
                        dbModifier.deleteAllModi();

                        DBCombo dbCombo = new DBCombo(context);
                        dbCombo.deleteAllPre();
                        if (dishList != null)
                            for (DishPojo dishPojo : dishList) {
                                String dishid = dishPojo.getDishid();
                                db.addDishes(dishPojo);

                                // Preferences are stored only when preflag is the text "true" and
                                // a preference list exists. Nested add-ons are stored flat under
                                // the same dish id, and modifier categories are handled only
                                // inside this branch.
                                if (dishPojo.getPreflag().equals("true") && dishPojo.getPre() != null) {
                                    for (PreModel preModel : dishPojo.getPre()) {
                                        dbPref.addPref(preModel, dishid);
                                        if (preModel.getAdd_ons_data() != null && !preModel.getAdd_ons_data().isEmpty()) {
                                            for (PreModel preModal : preModel.getAdd_ons_data()) {
                                                dbPref.addPref(preModal, dishid);
                                            }
                                        }
                                    }
                                    for (Modifier_cat modCat : dishPojo.getModifier_cat())
                                        dbModifier.check(modCat, dishid);
                                }

                                // Combo items and package items both go through dbCombo.addcombo
                                // under the same dish id, each behind its own "true" flag and null
                                // check.
                                if (dishPojo.getCombo_flag() != null && dishPojo.getCombo_flag().equals("true") && dishPojo.getCombo_item() != null) {
                                    for (ComboModel preModel : dishPojo.getCombo_item())
                                        dbCombo.addcombo(preModel, dishid);
                                }

                                if (dishPojo.getPackage_flag() != null && dishPojo.getPackage_flag().equals("true") && dishPojo.getPackage_item() != null) {
                                    for (ComboModel preModel : dishPojo.getPackage_item())
                                        dbCombo.addcombo(preModel, dishid);
                                }

                            }
                        M.hideLoadingDialog();
                    } else {
                        M.hideLoadingDialog();
                    }
                }

                @Override
                public void onFailure(Call<List<DishPojo>> call, Throwable t) {
                    M.hideLoadingDialog();
                }
            });

        } else {
            Toast.makeText(context, R.string.no_internet_error, Toast.LENGTH_SHORT).show();
            // Hides the loading dialog here too, because getCuisine has already shown it before
            // calling this method.
            M.hideLoadingDialog();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_barcode_print, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Sync starts the getCuisine chain, the printer item does nothing, and logout leaves the
        // activity through the back action.
        if (item.getItemId() == R.id.item_sync) {
            getCuisine();
        } else if (item.getItemId() == R.id.item_printer) {

        } else if (item.getItemId() == R.id.item_logout) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ivscan) {
            // In portrait mode the scan uses CaptureActivityPortrait; either way the scanned text
            // comes back through onActivityResult.
            if (AppConst.isPortrait(context)) {
                IntentIntegrator integrator = new IntentIntegrator(this);
                integrator.setPrompt(context.getString(R.string.scan_qr_code));
                integrator.setCaptureActivity(CaptureActivityPortrait.class);
                integrator.initiateScan();
            } else {
                try {
                    IntentIntegrator integrator = new IntentIntegrator(this);
                    integrator.setPrompt(context.getString(R.string.scan_qr_code));
                    integrator.initiateScan();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (v.getId() == R.id.ivsearch) {
            // The search text is passed without trimming, unlike codes from etscan and from the
            // scanner.
            if (!etsearch.getText().toString().isEmpty())
                searchItem(etsearch.getText().toString());
        } else if (v.getId() == R.id.btnprint) {
            // Stores the copy count and note in fields before printing, since print5025 and
            // print5038 read nocopy.
            nocopy = etnocopy.getText().toString();
            note = etnote.getText().toString();
            List<String> list = new ArrayList<>();
            if (cbbrand.isChecked())
                list.add(cbbrand.getText().toString());
            if (cblocation.isChecked())
                list.add(cblocation.getText().toString());
            if (cbcat.isChecked())
                list.add(cbcat.getText().toString());
            if (cbitem.isChecked())
                list.add(cbitem.getText().toString());
            if (!note.isEmpty())
                list.add(note);
            // The joined text is only logged; the print methods read the checkboxes themselves.
            // For example, brand "B" and item "Tea - Rs.20" checked with note "hot" logs "B Tea -
            // Rs.20 hot".
            String barcode = TextUtils.join(" ", list);
            Log.d(TAG, barcode);
            if (rb5025.isChecked()) {
                print5025();
            } else if (rb5038.isChecked()) {
                print5038();
            }
        }
    }

    /**
     * Prints only when USB permission is held for device; without it the method returns silently.
     * Each checked field is printed at two x positions, 50 and 475, on the same row. With every
     * box checked, rows fall at 25, 55, 80, 105 and 135. An unchecked field adds no gap, so item
     * and barcode alone print at 50 and 80.
     */
    public void print5025() {
        try {

            if (mUsbManager.hasPermission(device)) {
                TscDll.openport(mUsbManager, device);
                TscDll.setup(paper_width, paper_height, speed, density, sensor, sensor_distance, sensor_offset);
                TscDll.clearbuffer();
                TscDll.sendcommand("TEXT 100,25,\"ARIAL.TTF\",0,12,12,@1\r\n");
                TscDll.sendcommand("CLS");
                String itemname;
                int leftrowgap = 25;
                int row = 25;
                itemname = cbbrand.getText().toString();
                if (cbbrand.isChecked()) {
                    TscDll.printerfont(50, row, "2", 0, 1, 1, itemname);
                    TscDll.printerfont(50, row, "2", 0, 1, 1, itemname);
                    TscDll.printerfont(475, row, "2", 0, 1, 1, itemname);
                }
                if (cblocation.isChecked()) {
                    row = row + 30;
                    itemname = cblocation.getText().toString();
                    TscDll.printerfont(50, row, "2", 0, 1, 1, itemname);
                    TscDll.printerfont(475, row, "2", 0, 1, 1, itemname);
                }
                if (cbcat.isChecked()) {
                    row = row + leftrowgap;
                    itemname = cbcat.getText().toString();
                    TscDll.printerfont(50, row, "2", 0, 1, 1, itemname);
                    TscDll.printerfont(475, row, "2", 0, 1, 1, itemname);
                }
                if (cbitem.isChecked()) {
                    row = row + leftrowgap;
                    itemname = cbitem.getText().toString();
                    TscDll.printerfont(50, row, "2", 0, 1, 1, itemname);
                    TscDll.printerfont(475, row, "2", 0, 1, 1, itemname);
                }
                if (cbbarcode.isChecked()) {
                    row = row + 30;
                    TscDll.barcode(50, row, "128", 50, 1, 0, 3, 4, cbbarcode.getText().toString());
                    TscDll.barcode(475, row, "128", 50, 1, 0, 3, 4, cbbarcode.getText().toString());
                }
                // The copy count defaults to 1 when the field is empty. Text such as "3" prints
                // three copies; non-numeric text throws inside the try, so the error is logged and
                // printlabel is never reached.
                int num = 1;
                if (!nocopy.equals("")) {
                    num = Integer.valueOf(nocopy).intValue();
                }
                TscDll.printlabel(num, 1);
            }

        } catch (Exception e) {
            Log.d("Exception---", "" + e.toString());
        }
    }

    /**
     * Same flow as print5025 with a different layout. It starts at row 30, uses font "3" for brand
     * and item, uses barcode height 60, and also prints the trimmed etnote text 90 below the last
     * row. With every box checked and a note, rows fall at 30, 60, 85, 110, 140 and 230.
     */
    public void print5038() {
        try {
            if (mUsbManager.hasPermission(device)) {
                TscDll.openport(mUsbManager, device);
                TscDll.setup(paper_width, paper_height, speed, density, sensor, sensor_distance, sensor_offset);
                TscDll.clearbuffer();
                TscDll.sendcommand("TEXT 100,38,\"ARIAL.TTF\",0,12,12,@1\r\n");
                TscDll.sendcommand("CLS");
                String itemname;
                int leftrowgap = 25;
                int row = 30;
                itemname = cbbrand.getText().toString();
                if (cbbrand.isChecked()) {
                    TscDll.printerfont(50, row, "3", 0, 1, 1, itemname);
                    TscDll.printerfont(50, row, "3", 0, 1, 1, itemname);
                    TscDll.printerfont(475, row, "3", 0, 1, 1, itemname);
                }
                if (cblocation.isChecked()) {
                    row = row + 30;
                    itemname = cblocation.getText().toString();
                    TscDll.printerfont(50, row, "2", 0, 1, 1, itemname);
                    TscDll.printerfont(475, row, "2", 0, 1, 1, itemname);
                }
                if (cbcat.isChecked()) {
                    row = row + leftrowgap;
                    itemname = cbcat.getText().toString();
                    TscDll.printerfont(50, row, "2", 0, 1, 1, itemname);
                    TscDll.printerfont(475, row, "2", 0, 1, 1, itemname);
                }
                if (cbitem.isChecked()) {
                    row = row + leftrowgap;
                    itemname = cbitem.getText().toString();
                    TscDll.printerfont(50, row, "3", 0, 1, 1, itemname);
                    TscDll.printerfont(475, row, "3", 0, 1, 1, itemname);
                }
                if (cbbarcode.isChecked()) {
                    row = row + 30;
                    TscDll.barcode(50, row, "128", 60, 1, 0, 3, 4, cbbarcode.getText().toString());
                    TscDll.barcode(475, row, "128", 60, 1, 0, 3, 4, cbbarcode.getText().toString());
                }

                // Reads etnote directly and trims it, rather than using the note field stored in
                // onClick.
                if (!etnote.getText().toString().trim().isEmpty()) {
                    row = row + 90;
                    itemname = etnote.getText().toString().trim();
                    TscDll.printerfont(50, row, "2", 0, 1, 1, itemname);
                    TscDll.printerfont(475, row, "2", 0, 1, 1, itemname);
                }
                // Same copy-count rule as print5025: empty means 1, and unparsable text skips
                // printing through the catch below.
                int num = 1;
                if (!nocopy.equals("")) {
                    num = Integer.valueOf(nocopy).intValue();
                }
                TscDll.printlabel(num, 1);
            }

        } catch (Exception e) {
            Log.d("Exception---", "" + e.toString());
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // parseActivityResult returns null for results not started by IntentIntegrator; those go
        // to super. A cancelled scan has null contents, so no search runs.
        IntentResult scanIntent = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (scanIntent != null) {
            String scanContent = null;
            if (scanIntent.getContents() != null) {
                scanContent = scanIntent.getContents().trim();
                searchItem(scanContent);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

}
