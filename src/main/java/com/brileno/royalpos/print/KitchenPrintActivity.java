/*
 * Takes one print job, works out which printer it goes to, and sends it by network, USB,
 * Bluetooth, a receipt helper or a bound printer service. onCreate runs init, which loads printer
 * settings into the static KitchenGlobals fields: from stored label JSON, a database row or the
 * default preferences. init then reads the job text from EXTRA_TEXT or the data URI and copies the
 * target printer into the KitchenGlobals tmp* fields, taking per-job overrides from "$name=value$"
 * tokens or intent extras. After that it opens the config screen, starts a server fetch, or calls
 * tryToPrint, which dispatches on directPrinterDeviceType. In web mode processFinish feeds fetched
 * text to tryToPrint, and printResult asks for the next job after the last id.
 */
package com.brileno.royalpos.print;

import android.app.Activity;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import asyncProcess.AsyncResponse;
import asyncProcess.AsyncUrlGet;

import com.brileno.royalpos.OutletData;
import com.brileno.royalpos.R;
import com.brileno.royalpos.database.DBPrinter;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.MemoryCache;
import com.brileno.royalpos.model.KitchenPrinterPojo;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.print.bluetooth.Bluetooth;
import com.brileno.royalpos.print.bluetooth.BluetoothListener;
import com.brileno.royalpos.print.bluetooth.Connection;
import com.brileno.royalpos.print.netprint.AsyncNetPrint;
import com.brileno.royalpos.print.netprint.AsyncPrintCallBack;
import com.brileno.royalpos.print.newbluetooth.GlobalsNew;
import com.brileno.royalpos.print.newbluetooth.PrintActivityNew;
import com.brileno.royalpos.universalprinter.BitmapHelper;
import com.brileno.royalpos.universalprinter.Globals;
import com.brileno.royalpos.universalprinter.KitchenGlobals;
import com.brileno.royalpos.universalprinter.PrinterCommands;
import com.brileno.royalpos.utils.BitmapUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.nyx.printerservice.print.IPrinterService;
import net.nyx.printerservice.print.PrintTextFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class KitchenPrintActivity extends Activity implements AsyncPrintCallBack, AsyncResponse {
    private static String internalClassName = "KitchenPrintActivity";
    private static final int REQUEST_ENABLE_BT = 1;
    /**
     * Both delegates are set to the newest instance in onCreate, so the static
     * sendAsyncDataToPrinter and sendAsyncUrlData deliver their callbacks to the activity created
     * most recently.
     */
    private static AsyncResponse delegateAsyncResponse = null;
    private static AsyncPrintCallBack delegatePrintServices = null;
    /**
     * Created lazily on the first network print and reused afterwards; each call to
     * sendAsyncDataToPrinter reassigns its callback before starting it.
     */
    private static AsyncNetPrint asyncnetprint = null;
    /**
     * Static, so it keeps the value set by the last Bluetooth (case 4) job, and cases 11, -1 and
     * -2 of tryToPrint pass that value on to PrintReceipt.
     */
    public static boolean is4103 = false;
    /**
     * Action of the broadcast PendingIntent that setupUsbComm hands to
     * UsbManager.requestPermission.
     */
    private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";
    private boolean internal = false;
    private boolean fromWeb = false;
    /**
     * onDestroy unbinds the printer service only when this static flag is true.
     */
    public static boolean ispossiflow = false;
    /**
     * Id of the last job fetched from the server; "0" means none, and printResult and
     * processFinish stop asking for more when it is "0".
     */
    String lastIdFromServer = "0";
    private Activity activity = null;
    /**
     * Text of the current job. init fills it, strips any printer tokens and may prepend logo data,
     * and processFinish replaces it with fetched text; the network case clears it after handing it
     * off.
     */
    String dataToPrint = "";
    String internalInfo = "";
    SharedPreferences sharedPrefs = null;
    /**
     * The four USB fields below are set by searchUsbDevice and read by setupUsbComm and
     * printInUsbDevice.
     */
    UsbDevice usbDeviceFound = null;
    UsbInterface usbInterfaceFound = null;
    UsbEndpoint usbEndPointIn = null;
    UsbEndpoint usbEndPointOut = null;
    /**
     * Printer kind for this job: 1 network, 3 USB, 4 Bluetooth, 11, -1 and -2 the receipt helper,
     * -3 the bound printer service; other values make tryToPrint return false. init replaces 0
     * with the configured type.
     */
    int directPrinterDeviceType = 0;
    Boolean iscategory = false;
    /**
     * Value of the "printerid" extra; "-1" selects the label printer stored as JSON in init and
     * the label bitmap path in tryToPrint case 4.
     */
    String pid = "";


    /**
     * Created on the UI thread, so the delayed rebind and the delayed print start from there.
     */
    private Handler handler = new Handler();
    /**
     * One worker thread, so printer service calls stay off the UI thread and run one job at a
     * time, in submission order.
     */
    private ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
    private IPrinterService printerService;

    /**
     * Printing for type -3 starts from this callback pair and not from tryToPrint, because
     * printerService is only non-null once onServiceConnected has run.
     */
    ServiceConnection connService = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            printerService = null;
            // Keeps retrying every 5 seconds until the service is connected again.
            handler.postDelayed(KitchenPrintActivity.this::bindService, 5000);
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d("onServiceConnected: %s", "" + name);
            printerService = IPrinterService.Stub.asInterface(service);
            // Waits 200 ms and then prints the current dataToPrint; the second argument is always
            // false here.
            handler.postDelayed(() -> possiflowprint(dataToPrint, false), 200);
        }
    };
    boolean success = true;

    /**
     * Replaced on every Bluetooth print call; the connection listeners read these fields when the
     * socket state changes.
     */
    Connection connection;
    OutputStream outputStream;

    /**
     * Opened in setupUsbComm, then closed and set to null by printInUsbDevice after each transfer,
     * so every USB job opens the device again.
     */
    UsbDeviceConnection usbDeviceConnection;
    UsbInterface usbInterface;

    /**
     * Built in init with FLAG_IMMUTABLE; from Android 12 on, a PendingIntent must state whether it
     * is mutable.
     */
    PendingIntent mPermissionIntent;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Delegates and the activity reference are set before init, because init may start async
        // work whose callbacks go through them.
        delegatePrintServices = this;
        delegateAsyncResponse = this;
        activity = this;
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.print_layout);
        MemoryCache memoryCache = new MemoryCache();


        // While PrintActivityNew.isprinting is set, init and with it the print are delayed by one
        // second; otherwise they run at once.
        if (PrintActivityNew.isprinting) {
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    setContentView(R.layout.print_layout);
                    init();


                }
            }, 1000);
        } else {
            setContentView(R.layout.print_layout);
            init();

        }
    }


    /**
     * Order matters: KitchenGlobals must hold the chosen printer's settings before the tmp* copies
     * are made, and the tmp* values must be final before tryToPrint reads them. It also wires the
     * three buttons, which stay usable when the activity is not finished.
     */
    public void init() {


        //get Printer Data if execute from Main Menu or receive data from Intent
        KitchenPrinterPojo printer = null;


        Intent intent = getIntent();

        // With a "printerid" extra the printer comes from stored data; without one the default
        // preferences are loaded into KitchenGlobals.
        if (intent.getStringExtra("printerid") != null) {
            iscategory = true;
            pid = intent.getStringExtra("printerid");
            // "-1" means the label printer saved as JSON. If any key is missing, getString throws,
            // printer becomes null, and KitchenGlobals keeps whatever values it held before.
            if (pid.equals("-1")) {
                String mainpid = M.retriveVal(M.kitchen_label_pinfo, KitchenPrintActivity.this);

                try {
                    JSONObject printerpObjdata = new JSONObject(mainpid);
                    printer = new KitchenPrinterPojo();
                    // Advanced mode is true only when the stored text equals "yes" exactly.
                    printer.setAdv(printerpObjdata.getString("advance_printer").equals("yes"));
                    printer.setUsbDeviceID(printerpObjdata.getString("usbDeviceID"));
                    printer.setUsbVendorID(printerpObjdata.getString("usbVendorID"));
                    printer.setUsbProductID(printerpObjdata.getString("usbProductID"));
                    printer.setLink_code(printerpObjdata.getString("link_code"));
                    printer.setPicturePath(printerpObjdata.getString("picturePath"));
                    printer.setBlueToothDeviceAdress(printerpObjdata.getString("blueToothDeviceAdress"));
                    printer.setDeviceType(printerpObjdata.getString("deviceType"));
                    printer.setDeviceIP(printerpObjdata.getString("deviceIP"));
                    printer.setDevicePort(printerpObjdata.getString("devicePort"));
                    printer.setLogoProcesed(printerpObjdata.getString("logoProcesed"));

                } catch (JSONException e) {
                    printer = null;
                }
            } else {
                DBPrinter dbp = new DBPrinter(KitchenPrintActivity.this);
                // Any other id is looked up as a printer row in the database.
                printer = dbp.getPrintersData(pid);
            }

            if (printer != null) {
                // The numeric settings go through mathIntegerFromString; the port gets 9100 as its
                // fallback argument and the others get 0.
                KitchenGlobals.usbDeviceID = KitchenGlobals.mathIntegerFromString(printer.getUsbDeviceID(), 0);
                KitchenGlobals.usbVendorID = KitchenGlobals.mathIntegerFromString(printer.getUsbVendorID(), 0);
                KitchenGlobals.usbProductID = KitchenGlobals.mathIntegerFromString(printer.getUsbProductID(), 0);
                // Null strings are stored as "", so later trim, replace and concatenation calls on
                // these fields never meet null.
                if (printer.getLink_code() == null) {
                    KitchenGlobals.link_code = "";
                } else {
                    KitchenGlobals.link_code = printer.getLink_code();
                }
                if (printer.getPicturePath() == null) {
                    KitchenGlobals.picturePath = "";
                } else {
                    KitchenGlobals.picturePath = printer.getPicturePath();
                }
                if (printer.getBlueToothDeviceAdress() == null) {
                    KitchenGlobals.blueToothDeviceAdress = "";
                } else {
                    KitchenGlobals.blueToothDeviceAdress = printer.getBlueToothDeviceAdress();
                }
                KitchenGlobals.deviceType = KitchenGlobals.mathIntegerFromString(printer.getDeviceType(), 0);
                if (printer.getDeviceIP() == null) {
                    KitchenGlobals.deviceIP = "";
                } else {
                    KitchenGlobals.deviceIP = printer.getDeviceIP();
                }
                KitchenGlobals.devicePort = KitchenGlobals.mathIntegerFromString(printer.getDevicePort(), 9100);
                if (printer.getLogoProcesed() == null) {
                    KitchenGlobals.logoProcesed = "";
                } else {
                    KitchenGlobals.logoProcesed = printer.getLogoProcesed();
                }
            }
        } else {
            iscategory = false;
            sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
            KitchenGlobals.loadPreferences(sharedPrefs);

        }


        mPermissionIntent = PendingIntent.getBroadcast(this, 0, new Intent(ACTION_USB_PERMISSION), PendingIntent.FLAG_IMMUTABLE);
        IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);


        // The three-argument registerReceiver with RECEIVER_EXPORTED exists from Android 13; older
        // versions use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.registerReceiver(mUsbDeviceReceiver, new IntentFilter(UsbManager.ACTION_USB_DEVICE_ATTACHED), RECEIVER_EXPORTED);
            this.registerReceiver(mUsbDeviceReceiver, new IntentFilter(UsbManager.ACTION_USB_DEVICE_DETACHED), RECEIVER_EXPORTED);
        } else {
            this.registerReceiver(mUsbDeviceReceiver, new IntentFilter(UsbManager.ACTION_USB_DEVICE_ATTACHED));
            this.registerReceiver(mUsbDeviceReceiver, new IntentFilter(UsbManager.ACTION_USB_DEVICE_DETACHED));
        }

        //Get the data to print and auto close if exist data

        internal = false;
        // Only the presence of the extra counts, not its value; internal mode hides the config
        // button.
        if (getIntent().hasExtra("internal")) {
            internal = true;
        }

        fromWeb = false;
        // Presence of "fromWeb" switches to fetching jobs from the server instead of printing the
        // intent data.
        if (getIntent().hasExtra("fromWeb")) {
            fromWeb = true;
        }

        dataToPrint = "";
        // EXTRA_TEXT takes precedence; the data URI is used only when that extra is absent.
        if (getIntent().hasExtra(Intent.EXTRA_TEXT)) {
            Log.i(internalClassName, "Print from Intent");
            dataToPrint = getIntent().getStringExtra(Intent.EXTRA_TEXT);
            Log.i(internalClassName, "dataToPrint from intent=" + dataToPrint);
        } else { //get data from web
            Log.i(internalClassName, "Print from web ");
            Uri uri = getIntent().getData();
            if (uri != null) {
                try {
                    // The whole URI string, scheme included, is URL-decoded; for example "%20"
                    // becomes a space. A malformed escape such as "%zz" raises
                    // IllegalArgumentException, and the raw string is then used as is.
                    dataToPrint = URLDecoder.decode(uri.toString(), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    Log.i(internalClassName, "Received  error on decode url : " + dataToPrint);
                    dataToPrint = uri.toString().substring(28);
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    Log.i(internalClassName, "Received  error on decode url : " + dataToPrint);
                    dataToPrint = uri.toString();
                    e.printStackTrace();
                }
            }
        }

        //Check if printer type are send by Intent or jquery variables
        //to change default values for this printer only
        //if printer dont has type from intent then printer from settings are used
        directPrinterDeviceType = 0;
        // Source of the printer type, in priority order: the "printer_type_id" extra, a
        // "$printer_type_id" token in the text, then (below) the configured type.
        if (intent.hasExtra("printer_type_id")) {
            directPrinterDeviceType = KitchenGlobals.mathIntegerFromString(getIntent().getStringExtra("printer_type_id").toString(), 0);
            Log.i(internalClassName, "directPrinterDeviceType" + directPrinterDeviceType);
        } else {
            if (dataToPrint.contains("$printer_type_id")) {
                Log.i(internalClassName, "$printer_type_id FOUND");
                directPrinterDeviceType = Integer.valueOf(KitchenGlobals.getVble(dataToPrint, "printer_type_id", "0"));
            }
        }
        // With no override, the configured values are copied into the tmp* fields; tryToPrint
        // reads only tmp*, so a per-job override never changes the stored settings.
        if (directPrinterDeviceType == 0) {
            directPrinterDeviceType = KitchenGlobals.deviceType;
            KitchenGlobals.tmpDeviceIP = KitchenGlobals.deviceIP;
            KitchenGlobals.tmpDevicePort = KitchenGlobals.devicePort;
            KitchenGlobals.tmpUsbVendorID = KitchenGlobals.usbVendorID;
            KitchenGlobals.tmpUsbProductID = KitchenGlobals.usbProductID;
            KitchenGlobals.tmpUsbDeviceID = KitchenGlobals.usbDeviceID;
            KitchenGlobals.tmpBlueToothDeviceAdress = KitchenGlobals.blueToothDeviceAdress;
            Log.d("Bluetooth device", "kitchen print--" + KitchenGlobals.tmpBlueToothDeviceAdress);
        } else {
            // Token form: each value is read from the text and its "$name=value$" token removed.
            // For example "$printer_type_id=3$$printer_usb_vendor_id=1234$Hi" gives type 3, vendor
            // 1234 and text "Hi". Removal matches the value's re-rendered text, so a port written
            // as "09100" is read as 9100 but its token stays in the text.
            if (dataToPrint.contains("$printer_type_id")) {
                KitchenGlobals.tmpDeviceIP = KitchenGlobals.getVble(dataToPrint, "printer_ip", "192.168.0.150");
                KitchenGlobals.tmpDevicePort = Integer.valueOf(KitchenGlobals.getVble(dataToPrint, "printer_port", "9100"));
                KitchenGlobals.tmpBlueToothDeviceAdress = KitchenGlobals.getVble(dataToPrint, "printer_bt_adress", "0");
                KitchenGlobals.tmpUsbVendorID = Integer.valueOf(KitchenGlobals.getVble(dataToPrint, "printer_usb_vendor_id", "0"));
                KitchenGlobals.tmpUsbProductID = Integer.valueOf(KitchenGlobals.getVble(dataToPrint, "printer_usb_product_id", "0"));
                KitchenGlobals.tmpUsbDeviceID = Integer.valueOf(KitchenGlobals.getVble(dataToPrint, "printer_usb_device_id", "0"));
                //Get data without Printer Data
                dataToPrint = dataToPrint
                        .replace("$printer_type_id=" + String.valueOf(directPrinterDeviceType) + "$", "")
                        .replace("$printer_ip=" + KitchenGlobals.tmpDeviceIP + "$", "")
                        .replace("$printer_port=" + String.valueOf(KitchenGlobals.tmpDevicePort) + "$", "")
                        .replace("$printer_bt_adress=" + KitchenGlobals.tmpBlueToothDeviceAdress + "$", "")
                        .replace("$printer_usb_vendor_id=" + String.valueOf(KitchenGlobals.tmpUsbVendorID) + "$", "")
                        .replace("$printer_usb_product_id=" + String.valueOf(KitchenGlobals.tmpUsbProductID) + "$", "")
                        .replace("$printer_usb_device_id=" + String.valueOf(KitchenGlobals.tmpUsbDeviceID) + "$", "");
            } else {
                // Extras form: only fields that have an extra are set; the others keep the static
                // tmp* values left by an earlier job.
                if (getIntent().hasExtra("printer_ip")) {
                    KitchenGlobals.tmpDeviceIP = intent.getStringExtra("printer_ip").toString();
                }
                if (getIntent().hasExtra("printer_port")) {
                    KitchenGlobals.tmpDevicePort = KitchenGlobals.mathIntegerFromString(getIntent().getStringExtra("printer_port").toString(), 9100);
                }
                if (getIntent().hasExtra("printer_bt_adress")) {
                    KitchenGlobals.tmpBlueToothDeviceAdress = getIntent().getStringExtra("printer_bt_adress").toString();

                }
                if (getIntent().hasExtra("printer_usb_vendor_id")) {
                    KitchenGlobals.tmpUsbVendorID = KitchenGlobals.mathIntegerFromString(getIntent().getStringExtra("printer_usb_vendor_id").toString(), 0);
                }
                if (getIntent().hasExtra("printer_usb_product_id")) {
                    KitchenGlobals.tmpUsbProductID = KitchenGlobals.mathIntegerFromString(getIntent().getStringExtra("printer_usb_product_id").toString(), 0);
                }
                if (getIntent().hasExtra("printer_usb_device_id")) {
                    KitchenGlobals.tmpUsbDeviceID = KitchenGlobals.mathIntegerFromString(getIntent().getStringExtra("printer_usb_device_id").toString(), 0);
                }
            }
        }

        //prepend printer logo bitmap
        if (KitchenGlobals.picturePath != null && KitchenGlobals.picturePath.trim().length() > 0) {
            if (KitchenGlobals.inAppBillingModeON) {
                if (KitchenGlobals.get_status_licence()) {
                    dataToPrint = KitchenGlobals.getImageData() + dataToPrint;
                } else {
                    dataToPrint = KitchenGlobals.getImageDataPosPrinterLogo(getResources()) + dataToPrint;
                }
            } else {
                dataToPrint = KitchenGlobals.getImageData() + dataToPrint;
            }
        }
        // "config" opens the settings screen and skips printing. Web mode starts the fetch with id
        // "0". Otherwise the activity finishes only when tryToPrint returns true; for a network
        // job that happens later, in printResult.
        if (intent.hasExtra("config")) {
            loadCondigActivity();
        } else {
            if (fromWeb) {
                getPendingDataToPrintFromWeb("0");
            } else {
                if (tryToPrint()) {
                    this.finish();
                }
            }
        }

        // If the layout lacks one of these ids, the resulting NullPointerException is caught, and
        // the listeners after that point are not set.
        try {

            Button button_send = (Button) findViewById(R.id.send);
            Button button_close = (Button) findViewById(R.id.close);
            Button button_config = (Button) findViewById(R.id.config);
            if (internal) {
                button_config.setVisibility(View.GONE);
            }
            button_config.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    loadCondigActivity();
                }
            });
            button_send.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    if (tryToPrint()) {
                        finish();
                    }
                }
            });
            button_close.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    finish();
                }
            });
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Started from the application context, which requires FLAG_ACTIVITY_NEW_TASK.
     */
    private void loadCondigActivity() {
        Intent intent = new Intent(getApplicationContext(), PrintMainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getApplicationContext().startActivity(intent);
    }

    /**
     * Registered for USB attach and detach in init; it only logs.
     */
    private final BroadcastReceiver mUsbDeviceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("BroadcastReceiver=", "onReceive");
        }
    };


    /**
     * The return value means the activity may finish now. Network returns false because sending is
     * async and printResult finishes it. USB returns whether the bulk transfer succeeded.
     * Bluetooth and service types return true once the work has started.
     */
    private boolean tryToPrint() {
        Log.i(internalClassName, "tryToPrint");
        Log.i(internalClassName, "directPrinterDeviceType=" + String.valueOf(directPrinterDeviceType));
        switch (directPrinterDeviceType) {
            case 1: //Network printer
                sendAsyncDataToPrinter(KitchenGlobals.tmpDeviceIP, KitchenGlobals.tmpDevicePort, dataToPrint);
                // The string was already passed to AsyncNetPrint; a later Send press on this
                // activity sends an empty string.
                dataToPrint = "";
                return false;

            case 2:
                return false;

            case 3: //USB Printer
                // USB lookup tries the device id first and then "vendor_product"; for example
                // vendor 1208 and product 514 give "1208_514".
                int deviceNumber = KitchenGlobals.tmpUsbDeviceID;
                String vendorProduct = String.valueOf(KitchenGlobals.tmpUsbVendorID) + "_" + String.valueOf(KitchenGlobals.tmpUsbProductID);
                return printInUsbDevice(deviceNumber, vendorProduct);

            case 4://Bluetooth Printer
                // For the label printer a fixed label bitmap is sent; every other printerid sends
                // the job text.
                if (pid.equalsIgnoreCase("-1")) {
                    bluetoothlabelprint(KitchenGlobals.tmpBlueToothDeviceAdress);
                }
                else {
                    // The custom setting decides between the receipt helper and plain Bluetooth
                    // text, and is stored in the static is4103.
                    is4103 = M.isCustomAllow(M.tvs4103_device, KitchenPrintActivity.this);
                    if (is4103) {
                        PrintReceipt printReceipt = new PrintReceipt(KitchenPrintActivity.this);
                        printReceipt.connectToPrinter(dataToPrint, true, is4103);
                    }else {
                        if (AppConst.upi_qrcode != null) {
                            newbluetoothprint(KitchenGlobals.tmpBlueToothDeviceAdress, is4103);

                        } else {
                            newbluetoothprint(KitchenGlobals.tmpBlueToothDeviceAdress, is4103);
                        }

                    }

                }


                // Returned before the Bluetooth connection completes; the listener reads
                // dataToPrint later, when the socket connects.
                return true;

            case 5:
                return false;

            case 6:
                return false;

            case 7:
                return false;

            case 8:
                return false;

            case 9:
                return false;

            case 10:
                return false;

            case 11:
                // Cases 11, -1 and -2 all hand the text to PrintReceipt with the current static
                // is4103.
                PrintReceipt printReceipt = new PrintReceipt(KitchenPrintActivity.this);
                printReceipt.connectToPrinter(dataToPrint, true, is4103);
                return true;

            case -1:

                PrintReceipt posisFlowReceipt = new PrintReceipt(KitchenPrintActivity.this);
                posisFlowReceipt.connectToPrinter(dataToPrint, true, is4103);
                return true;

            case -2:

                PrintReceipt posisFlowReceipt1 = new PrintReceipt(KitchenPrintActivity.this);
                posisFlowReceipt1.connectToPrinter(dataToPrint, true, is4103);
                return true;

            case -3: //possiflow printer service

                // Only binds here; the actual printing runs from onServiceConnected.
                bindService();
                return true;
        }
        return false;
    }


    /**
     * Explicit intent by package and action; since Android 5, bindService rejects implicit service
     * intents. BIND_AUTO_CREATE starts the service if it is not running.
     */
    private void bindService() {

        Intent intent = new Intent();
        intent.setPackage("net.nyx.printerservice");
        intent.setAction("net.nyx.printerservice.IPrinterService");
        bindService(intent, connService, Context.BIND_AUTO_CREATE);
    }

    /**
     * Runs on the single-thread executor and sends the text line by line. Marker lines become
     * bitmaps and other non-blank lines become text. A RemoteException is rethrown as
     * RuntimeException; because submit stores it in the ignored Future, the rest of the job is
     * silently skipped.
     */
    private void possiflowprint(String data, boolean is4103) {

        KitchenPrintActivity context = this;
        singleThreadExecutor.submit(new Runnable() {
            @Override
            public void run() {

                PrintFormat printformat = new PrintFormat(context);
                String datin = data;
                String modifiedStr = "";
                String[] lineArray = datin.split("\n");
                PrintTextFormat textFormat = new PrintTextFormat();
                textFormat.setFont(4);
                textFormat.setFont(22);
                textFormat.setAli(1);


                for (int i = 0; i < lineArray.length; i++) {
                    String lin = lineArray[i];
                    // The footer image prints only when the file exists and the footer-image
                    // custom setting is on.
                    if (lin.equals("{{(footerBitMap)}}")) {
                        File file = new File(AppConst.folder_dir + "footerimg.png");
                        if (file.exists()) {
                            if (M.getCustomPrint(M.key_footer_img, context)) {

                                Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                                try {
                                    printerService.printBitmap(bitmap, 1, 1);
                                } catch (RemoteException e) {
                                    throw new RuntimeException(e);
                                }

                            }
                        }
                    } else if (lin.startsWith("{{(")) {
                        // Markers are unwrapped first: "{{({{u}}abc)}}" becomes "{{u}}abc", which
                        // is printed as the QR image generateUPIQR builds from "abc"; any other
                        // unwrapped value goes to BitmapUtil.generateBitmap.
                        String value = lin.replace("{{(", "").replace(")}}", "");

                        if (value.startsWith("{{u}}")) {
                            Bitmap bitmap = printformat.generateUPIQR(value.replace("{{u}}", ""));

                            try {
                                printerService.printBitmap(bitmap, 1, 1);
                            } catch (RemoteException e) {
                                Log.d("exception===", "exception-==" + e.getMessage());
                                throw new RuntimeException(e);

                            }
                        } else {
                            Bitmap bitmap = BitmapUtil.generateBitmap(value, 8, 400, 100);
                            try {
                                printerService.printBitmap(bitmap, 1, 1);
                            } catch (RemoteException e) {
                                Log.d("exception===", "exception-==" + e.getMessage());
                                throw new RuntimeException(e);
                            }

                        }


                    } else {

                        // Blank lines are skipped below, so they print nothing; the prepared text
                        // is computed before that check.
                        modifiedStr = GlobalsNew.prepareDataToPrint1(lin);


                        if (lin.trim().length() > 0) {


                            //default print
                            if (!lin.contains("$cutt") && !lin.contains("$drawer$")) {
                                textFormat.setFont(4);
                                textFormat.setAli(1);
                                textFormat.setStyle(1);
                                textFormat.setTextSize(lin.contains("$big") ? 30 : 22);

                                try {
                                    printerService.printText(modifiedStr, textFormat);
                                } catch (RemoteException e) {
                                    Log.d("exception===", "exception-==" + e.getMessage());
                                    throw new RuntimeException(e);
                                }
                                if (lin.contains("$cutt") || lin.contains("$cut$")) {
                                    try {

                                        printerService.printText("\n", textFormat);
                                        printerService.printText("\n", textFormat);
                                        printerService.printText("\n", textFormat);
                                    } catch (RemoteException e) {
                                        throw new RuntimeException(e);
                                    }
                                }
                            }
                        }

                    }


                }
                // Once every line is handled, the paper is advanced and the cash box opened,
                // whether or not the text had a drawer token.
                try {
                    printerService.paperOut(80);
                    printerService.openCashBox();

                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                }


            }
        });

    }


    /**
     * Opens a new Connection with the Serial Port Profile UUID and connects asynchronously. On
     * CONNECTED it sends printer init, the label bitmap and a form feed, then disconnects. Always
     * returns true, before any data is sent.
     */
    public boolean bluetoothlabelprint(String bluetoothadress) {
        connection = new Connection(KitchenPrintActivity.this);
        new Bluetooth(KitchenPrintActivity.this).turnOnWithPermission(KitchenPrintActivity.this);
        connection.setUUID(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        BluetoothListener.onConnectionListener connectionListener = new BluetoothListener.onConnectionListener() {
            @Override
            public void onConnectionStateChanged(BluetoothSocket socket, int state) {
                switch (state) {
                    case BluetoothListener.CONNECTING:
                        Log.d(OutletData.TAG, "Connecting...");
                        break;

                    case BluetoothListener.CONNECTED:
                        Log.d(OutletData.TAG, "Connected Kitchen...");
                        ByteArrayOutputStream baos;
                        baos = new ByteArrayOutputStream();


                        if (connection.isConnected()) {
                            try {
                                outputStream = socket.getOutputStream();
                                outputStream.write(baos.toByteArray());
                                // The commands are collected in baos so they go out in one write
                                // followed by a flush.
                                baos.write(PrinterCommands.INITIALIZE_PRINTER);
                                baos.write(BitmapHelper.getBytesFromBitmap(Globals.createLabelBitmap(384 ,30)));
                                baos.write(PrinterCommands.FORM_FEED);
                                outputStream.write(baos.toByteArray());
                                outputStream.flush();
                                connection.disconnect();
                            } catch (IOException e) {
                                throw new RuntimeException(e);
                            }
                        }

                        break;

                    case BluetoothListener.DISCONNECTED:
                        Log.d(OutletData.TAG, "Disconnected");
                        connection.disconnect();
                        break;
                }


            }

            @Override
            public void onConnectionFailed(int error) {
                switch (error) {
                    case BluetoothListener.CONNECT_FAILED:
                        Log.d(OutletData.TAG, "Connect Failed");
                        break;

                    case BluetoothListener.SOCKET_NOT_FOUND:
                        Log.d(OutletData.TAG, "Socket not found");
                        break;
                }
                // Every failure code ends with a disconnect.
                connection.disconnect();

            }
        };
        connection.connect(bluetoothadress, false, connectionListener, null);


        return true;
    }

    /**
     * Same connection flow as the label path, but on CONNECTED it formats dataToPrint as it is at
     * that moment, with preparedata4103 or prepareDataToPrint, and sends it as ASCII bytes. It
     * disconnects only when send reports success.
     */
    public boolean newbluetoothprint(String bluetoothadress, boolean is4103) {
        connection = new Connection(KitchenPrintActivity.this);
        new Bluetooth(KitchenPrintActivity.this).turnOnWithPermission(KitchenPrintActivity.this);
        connection.setUUID(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        BluetoothListener.onConnectionListener connectionListener = new BluetoothListener.onConnectionListener() {
            @Override
            public void onConnectionStateChanged(BluetoothSocket socket, int state) {
                switch (state) {
                    case BluetoothListener.CONNECTING:
                        Log.d(OutletData.TAG, "Connecting...");
                        break;

                    case BluetoothListener.CONNECTED:
                        Log.d(OutletData.TAG, "Connected Kitchen...");

                        String modifiedStr;
                        if (is4103) {
                            modifiedStr = KitchenGlobals.preparedata4103(dataToPrint);
                        } else {
                            modifiedStr = KitchenGlobals.prepareDataToPrint(dataToPrint);
                        }

                        if (connection.isConnected()) {
                            byte[] dataRaw = Globals.stringToBytesASCII(modifiedStr);
                            boolean sent = connection.send(dataRaw, 0, dataRaw.length);
                            if (sent) {
                                success = true;
                                connection.disconnect();

                            }

                        }

                        break;

                    case BluetoothListener.DISCONNECTED:
                        Log.d(OutletData.TAG, "Disconnected");
                        connection.disconnect();
                        break;
                }


            }

            @Override
            public void onConnectionFailed(int error) {
                switch (error) {
                    case BluetoothListener.CONNECT_FAILED:
                        Log.d(OutletData.TAG, "Connect Failed");
                        break;

                    case BluetoothListener.SOCKET_NOT_FOUND:
                        Log.d(OutletData.TAG, "Socket not found");
                        break;
                }
                connection.disconnect();

            }
        };
        connection.connect(bluetoothadress, false, connectionListener, null);


        return true;
    }

    /**
     * Returns true only when bulkTransfer reports zero or more bytes; Android returns a negative
     * value on failure. The timeout is 10000 ms. Without USB permission it returns false, so the
     * activity stays open and Send can be pressed after permission is granted.
     */
    private boolean printInUsbDevice(int deviceNumber, String vendorProduct) {
        Log.i(internalClassName, "printInUsbDevice");
        //Detect if USB printer device is connect
        boolean printedData = false;
        if (connectToUsbDevice(deviceNumber, vendorProduct)) {
            if (usbDeviceFound != null) {
                String modifiedStr = KitchenGlobals.prepareDataToPrint(dataToPrint);
                byte[] dataRaw = KitchenGlobals.stringToBytesASCII(modifiedStr);
                if (usbDeviceConnection != null && usbEndPointOut != null) {
                    int rta = usbDeviceConnection.bulkTransfer(usbEndPointOut, dataRaw, dataRaw.length, 10000);
                    Log.i(internalClassName, "printInUsbDevice: OK" + String.valueOf(rta));
                    usbDeviceConnection.releaseInterface(usbInterfaceFound);
                    usbDeviceConnection.close();
                    usbDeviceConnection = null;
                    printedData = rta >= 0;
                }
            } else {
                Log.i(internalClassName, "printInUsbDevice: ERROR " + dataToPrint);
            }
        }
        return printedData;
    }

    /**
     * Reuses KitchenGlobals.mmDevice when its address matches. Otherwise it closes the old device,
     * searches the paired devices and opens the one found, then sends dataToPrint once connected.
     */
    private boolean printInBTDevice(String deviceAdress) {
        Log.i(internalClassName, "printInBTDevice= ");
        boolean printedData = false;
        boolean connect = false;
        boolean search = true;
        if (KitchenGlobals.mmDevice == null) {
            Log.i(internalClassName, "       ->mmDevice=null");
            search = true;
            connect = false;
        } else {
            if (deviceAdress.equals(KitchenGlobals.mmDevice.getAddress().toString())) {
                search = false;
                connect = true;
            } else {
                Log.i(internalClassName, "->mmdevice= " + KitchenGlobals.mmDevice.getAddress().toString() + " ??=?? " + deviceAdress);
                connect = false;
                search = true;
                try {
                    bluetoothCloseDevice();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (search == true) {
            if (bluetoothFindDevice(deviceAdress)) {
                if (bluetoothOpenDevice()) {
                    connect = true;
                }
            }
        }
        if (connect) {
            bluetoothSendData(dataToPrint);
            printedData = true;
        } else {
            Log.i("datos aintent=", "error3");
        }
        return printedData;
    }

    /**
     * Get mmDevice selected
     *
     * @return if a mmDevice was selected
     */
    boolean bluetoothFindDevice(String deviceAdress) {
        Log.i(internalClassName, "bluetoothFindDevice");
        boolean printedData = false;
        try {
            boolean adapterAvailable = false;
            KitchenGlobals.mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (KitchenGlobals.mBluetoothAdapter == null) {
                internalInfo = internalInfo + "No bluetooth adapter available";
                Log.e(internalClassName, "mBluetoothAdapter NULL");
            } else {
                adapterAvailable = true;
            }
            if (!KitchenGlobals.mBluetoothAdapter.isEnabled()) {
                Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBluetooth, 0);
            }
            Set<BluetoothDevice> pairedDevices = KitchenGlobals.mBluetoothAdapter.getBondedDevices();
            if (pairedDevices.size() > 0) {
                for (BluetoothDevice device : pairedDevices) {
                    if (device.getAddress().equals(deviceAdress)) {
                        KitchenGlobals.mmDevice = device;
                        Log.i(internalClassName, "ENCONTRADO = " + device.getName());
                        return true;
                    } else {
                        Log.i(internalClassName, "         = " + device.getName());
                    }
                }
            }
        } catch (NullPointerException e) {
            Log.e(internalClassName, "NullPointerException = " + e.toString());
            e.printStackTrace();
        } catch (Exception e) {
            Log.e(internalClassName, "Exception = " + e.toString());
            e.printStackTrace();
        }
        return printedData;
    }

    /**
     * Closes and nulls the shared output stream and socket, ignoring close errors, so a new socket
     * can be created.
     */
    private void resetConnection() {
        if (KitchenGlobals.mmOutputStream != null) {
            try {
                KitchenGlobals.mmOutputStream.close();
            } catch (Exception e) {
            }
            KitchenGlobals.mmOutputStream = null;
        }
        if (KitchenGlobals.mmOutputStream != null) {
            try {
                KitchenGlobals.mmOutputStream.close();
            } catch (Exception e) {
            }
            KitchenGlobals.mmOutputStream = null;
        }
        if (KitchenGlobals.mmSocket != null) {
            try {
                KitchenGlobals.mmSocket.close();
            } catch (Exception e) {
            }
            KitchenGlobals.mmSocket = null;
        }
    }

    /**
     * Open selected mmDevice
     *
     * @return if the mmDevice was opened
     */

    boolean bluetoothOpenDevice() {
        Log.i(internalClassName, "bluetoothOpenDevice");
        boolean printedData = false;
        try {

            UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
            KitchenGlobals.mmSocket = KitchenGlobals.mmDevice.createRfcommSocketToServiceRecord(uuid);
            try {
                KitchenGlobals.mmSocket.connect();
                Log.e("", "Connected");
            } catch (IOException e) {
                Log.e("", e.getMessage());
            }

            Log.i(internalClassName, " connect----" + KitchenGlobals.mmSocket.isConnected());
            if (!KitchenGlobals.mmSocket.isConnected()) {
                resetConnection();

                KitchenGlobals.mmSocket = KitchenGlobals.mmDevice.createRfcommSocketToServiceRecord(uuid);
                KitchenGlobals.mmSocket.connect();

            }
            KitchenGlobals.mmOutputStream = KitchenGlobals.mmSocket.getOutputStream();
            KitchenGlobals.mmInputStream = KitchenGlobals.mmSocket.getInputStream();
            Log.i(internalClassName, "OpenBluet OK = ");
            printedData = true;
        } catch (NullPointerException e) {
            Log.e(internalClassName, "NullPointerException = " + e.toString());
            e.printStackTrace();
        } catch (Exception e) {
            Log.e(internalClassName, "Exception = " + e.toString());
            e.printStackTrace();
            resetConnection();
        }
        return printedData;
    }

    /**
     * Send a string to the printer
     */
    boolean bluetoothSendData(String dataToSend) {
        Log.i(internalClassName, "bluetoothSendData");
        boolean printedData = false;
        try {
            String modifiedStr = KitchenGlobals.prepareDataToPrint(dataToSend);
            DataOutputStream writer = new DataOutputStream(KitchenGlobals.mmOutputStream);

            byte[] dataRaw = KitchenGlobals.stringToBytesASCII(modifiedStr);
            writer.write(dataRaw, 0, dataRaw.length);

            writer.flush();

            Log.i(internalClassName, "bluetoothSendData" + modifiedStr);
            printedData = true;
        } catch (NullPointerException e) {
            bluetoothOpenDevice();
            Log.e(internalClassName, "NullPointerException: " + e.toString());
            e.printStackTrace();
        } catch (Exception e) {
            Log.i(internalClassName, "Exception: " + e.toString());
            KitchenGlobals.mmDevice = null;
            e.printStackTrace();
        }
        return printedData;
    }

    /**
     * Close mmDevice
     *
     * @throws IOException
     */
    void bluetoothCloseDevice() throws IOException {
        Log.i(internalClassName, "bluetoothCloseDevice");
        try {
            KitchenGlobals.mmOutputStream.close();
            KitchenGlobals.mmInputStream.close();
            KitchenGlobals.mmSocket.close();
            Log.i(internalClassName, "Cerrado OK");
        } catch (NullPointerException e) {
            Log.e(internalClassName, "NullPointerException: " + e.toString());
            e.printStackTrace();
        } catch (Exception e) {
            Log.e(internalClassName, "Exception: " + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * With deviceNumber > 0 it matches by device id, otherwise by the "vendor_product" string; if
     * several devices match, the last one in the map wins. A toast is shown when nothing matches.
     */
    private void searchUsbDevice(int deviceNumber, String vendorProduct) {
        Log.i(internalClassName, "searchUsbDevice");
        usbInterfaceFound = null;
        usbEndPointOut = null;
        usbEndPointIn = null;
        //go through all connected devices
        UsbManager manager = (UsbManager) getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> deviceList = manager.getDeviceList();
        for (UsbDevice device : deviceList.values()) {
            Log.i("Buscndo =", "???=" + device.getDeviceId());
            if (deviceNumber > 0) {
                if (deviceNumber == device.getDeviceId()) {
                    Log.i("envontrados=", "OKKKKKK=" + device.getDeviceId());
                    usbDeviceFound = device;
                }
            } else {
                if (vendorProduct.equals(String.valueOf(device.getVendorId()) + "_" + String.valueOf(device.getProductId()))) {
                    Log.i("envontrados=", "OKKKKKK=" + device.getDeviceId());
                    usbDeviceFound = device;
                }
            }
        }

        if (usbDeviceFound == null) {
            Toast.makeText(this, R.string.no_device, Toast.LENGTH_LONG).show();
        } else {
            String datos = "";

            datos = usbDeviceFound.toString()
                    + "\nDeviceID: " + usbDeviceFound.getDeviceId()
                    + "\nDeviceName: " + usbDeviceFound.getDeviceName()
                    + "\nDeviceClass: " + usbDeviceFound.getDeviceClass()
                    + "\nDeviceSubClass: " + usbDeviceFound.getDeviceSubclass()
                    + "\nVendorID: " + usbDeviceFound.getVendorId()
                    + "\nProductID: " + usbDeviceFound.getProductId()
                    + "\nInterfaceCount: " + usbDeviceFound.getInterfaceCount();

            Log.i(internalClassName, "=" + datos);

            UsbInterface usbIf = null;

            // Type 2 is UsbConstants.USB_ENDPOINT_XFER_BULK. An interface is taken only if it has
            // both a bulk OUT and a bulk IN endpoint, and a later qualifying interface overwrites
            // an earlier one.
            for (int i = 0; i < usbDeviceFound.getInterfaceCount(); i++) {

                usbIf = usbDeviceFound.getInterface(i);
                int endPointXferBlk = 2;
                int endpointCnt = usbIf.getEndpointCount();
                // A printer interface needs at least a bulk OUT and a bulk IN endpoint
                if (endpointCnt >= 2) {
                    UsbEndpoint endpointOut = null;
                    UsbEndpoint endpointIn = null;
                    for (int j = 0; j < endpointCnt; j++) {
                        if (usbIf.getEndpoint(j).getType() == endPointXferBlk) {
                            if (usbIf.getEndpoint(j).getDirection() == UsbConstants.USB_DIR_OUT) {
                                endpointOut = usbIf.getEndpoint(j);
                            } else if (usbIf.getEndpoint(j).getDirection() == UsbConstants.USB_DIR_IN) {
                                endpointIn = usbIf.getEndpoint(j);
                            }
                        }
                    }
                    if (endpointOut != null && endpointIn != null) {
                        usbInterfaceFound = usbIf;
                        usbEndPointOut = endpointOut;
                        usbEndPointIn = endpointIn;
                    }
                }
            }

            if (usbInterfaceFound == null) {
                // Device has no blk i/o interface; so it's of no use.
                Log.i(internalClassName, "Error ");
            } else {
                datos = "UsbInterface found: " + usbInterfaceFound.toString()
                        + "\n\nEndpoint OUT: " + usbEndPointOut.toString()
                        + "\n\nEndpoint IN: " + usbEndPointIn.toString();

                Log.i(internalClassName, "Datos=" + datos);
            }
        }


    }


    /**
     * Device id first, then vendor and product. With an id of 0, the first search compares "" with
     * strings like "1208_514", which never match, so the lookup falls through to vendor and
     * product.
     */
    private boolean connectToUsbDevice(int usbDeviceID, String usbVendorProductID) {
        Log.i(internalClassName, "connectToUsbDevice");
        Log.i(internalClassName, "deviceNumber=" + String.valueOf(usbDeviceID) + "vendorProduct=" + usbVendorProductID);
        boolean printedData = false;
        //Buscar dispositivo con deviceId=usbDeviceID
        searchUsbDevice(usbDeviceID, "");
        if (usbInterfaceFound != null) {
            //setup usb communication
            if (setupUsbComm()) {
                printedData = true;
            }
        } else {
            //Buscar dispositivo con vendorProduct=usbVendorProductID
            printedData = false;
            searchUsbDevice(0, usbVendorProductID);
            if (usbInterfaceFound != null) {
                //setup usb communication
                if (setupUsbComm()) {
                    printedData = true;
                }
            }
        }
        return printedData;
    }

    /**
     * With permission it opens the device and claims the interface with force set to true, which
     * detaches any kernel driver. It returns true even if openDevice gave null; printInUsbDevice
     * checks the connection for null. Without permission it requests it and returns false.
     */
    private boolean setupUsbComm() {
        Log.i(internalClassName, "setupUsbComm");
        UsbManager manager = (UsbManager) getSystemService(Context.USB_SERVICE);
        UsbDeviceConnection usbConnection;
        boolean enviado = false;
        boolean hasPermission = manager.hasPermission(usbDeviceFound);
        Log.i(internalClassName, "setupUsbComm 1");
        if (hasPermission) {
            usbConnection = manager.openDevice(usbDeviceFound);
            usbDeviceConnection = usbConnection;
            if (usbConnection != null) {
                usbConnection.claimInterface(usbInterfaceFound, true);
            }
            enviado = true;
        } else {

            manager.requestPermission(usbDeviceFound, mPermissionIntent);
            Toast.makeText(KitchenPrintActivity.this, getString(R.string.permission_to_read) + hasPermission, Toast.LENGTH_LONG).show();

        }

        return enviado;
    }


    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered,
     * for example when the delayed init never ran; that is swallowed here.
     */
    @Override
    protected void onDestroy() {
        if (ispossiflow) {
            if (connService != null)
                unbindService(connService);
        }
        try {
            this.unregisterReceiver(this.mUsbDeviceReceiver);
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    /**
     * Left empty, so the result of the Bluetooth enable request is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    //PROCESS DATA
    //--------------------------------------------------
    // ASYNC Call to send the data to a network printer
    //--------------------------------------------------
    public static void sendAsyncDataToPrinter(String UrlToPrint, int portToPrint, String dataToPrint) {
        Log.e(internalClassName, "sendAsyncUrlData :" + UrlToPrint);
        Log.e(internalClassName, "port             :" + portToPrint);
        Log.e(internalClassName, "datos            :" + dataToPrint);
        if (asyncnetprint == null) {
            Log.e(internalClassName, "Start AsyncNetPrint:");
            asyncnetprint = new AsyncNetPrint();
        } else {
            Log.e(internalClassName, "AsyncNetPrint Actual Status :");
            Log.e(internalClassName, "        getInitialicing:" + AsyncNetPrint.getInitialicing());
            Log.e(internalClassName, "        getOperative   :" + AsyncNetPrint.getOperative());
            Log.e(internalClassName, "        getError       :" + AsyncNetPrint.getError());
        }
        asyncnetprint.printerCallBack = delegatePrintServices;
        asyncnetprint.initialice(dataToPrint, UrlToPrint, portToPrint, false, true);
    }

    //----------------------------------------------------
    // BACKGROUND RESPONSE FROM AsyncNetPrint
    //----------------------------------------------------
    @Override
    public void printResult(String datos) {
        if (fromWeb && !lastIdFromServer.equals("0")) {
            Looper.prepare();
            getPendingDataToPrintFromWeb(lastIdFromServer);
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Looper.myLooper().quit();
            Looper.loop();
        }
        this.finish();
    }

    @Override
    public void printErrorResult(String datos) {
    }


    /**
     * Expects JSON with "async", "process", "data" and "result". Only a "geturl"/"getdata" result
     * is handled, and its data is itself JSON with "data" and an optional "id". Non-empty text
     * gets "$intro$" appended and is printed with the type chosen in init. Empty text with an id
     * fetches the next job, and id "0" stops the loop. Missing keys throw JSONException, which is
     * only logged.
     */
    @Override
    public void processFinish(String output) {
        //here you will receive the result fired from async class
        Boolean error = false;
        Log.d(internalClassName, "processFinish= : " + output);
        String async_name = "";
        String process = "";
        String dataInfo = "";
        try {
            JSONObject objOutput = new JSONObject(output);
            async_name = objOutput.getString("async");
            process = objOutput.getString("process");
            dataInfo = objOutput.getString("data");
            if (!objOutput.getString("result").equals("ok")) {
                error = true;
            }
            if (!error) {
                if (async_name.equals("geturl")) {
                    if (process.equals("getdata")) {
                        JSONObject jobjData = new JSONObject(dataInfo);
                        dataToPrint = jobjData.getString("data");
                        lastIdFromServer = "0";
                        if (jobjData.has("id")) {
                            lastIdFromServer = jobjData.getString("id");
                        }
                        if (!dataToPrint.equals("")) {
                            dataToPrint = dataToPrint + "$intro$";
                            tryToPrint();
                        } else {
                            if (!lastIdFromServer.equals("0")) {
                                getPendingDataToPrintFromWeb(lastIdFromServer);
                            }
                        }

                    }
                }
            }

        } catch (JSONException e) {
            if (!error) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the printer's link code and the last id ("0" on the first call) to the server's
     * get-data address.
     */
    private void getPendingDataToPrintFromWeb(String string_id) {
        Log.e(internalClassName, "getPendingDataToPrintFromWeb string_id=" + string_id);
        JSONObject jOrderObj = new JSONObject();
        try {
            jOrderObj.put("linkcode", KitchenGlobals.link_code);
            jOrderObj.put("id", string_id);
            sendAsyncUrlData(jOrderObj, "getdata", KitchenGlobals.server_getData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    //--------------------------------------------------
    // ASYNC Call to fetch pending data to print from the server
    //--------------------------------------------------
    public void sendAsyncUrlData(JSONObject jorderDataObj, String webProcess, String serverProcess) {
        Log.e(internalClassName, "sendAsyncUrlData :" + webProcess + " url=" + KitchenGlobals.getServerUrl() + serverProcess);
        AsyncUrlGet getOrdersAsync = new AsyncUrlGet();
        getOrdersAsync.initialice(delegateAsyncResponse, activity, KitchenGlobals.getServerUrl() + serverProcess, jorderDataObj);
        getOrdersAsync.processName = webProcess;
        getOrdersAsync.execute();
    }

    //----------------------------------------------------
    // ASYNC RESPOSE FROM AsyncUrlGet
    //----------------------------------------------------
    @Override
    public void processUpdate(int val) {

    }

    @Override
    public void processStringCallBack(String returnProcess) {

    }


    @Override
    public void statusChange() {

    }


}
