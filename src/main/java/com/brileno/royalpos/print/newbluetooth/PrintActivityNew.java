/*
 * Takes a print job from an Intent text extra, from the launching URI, or from a web server queue,
 * works out which printer to use, and sends the job over the network, USB or Bluetooth. onCreate
 * resolves the printer type and its address fields into the static GlobalsNew.tmp fields, using
 * Intent extras, $name=value$ tags embedded in the job text, or the saved Globals configuration.
 * It then opens the config screen, starts a server fetch, or calls tryToPrint. Network jobs
 * complete through the printResult callback, which ends the activity, while the USB and Bluetooth
 * paths return a boolean directly. In web mode, getPendingDataToPrintFromWeb, processFinish,
 * tryToPrint and printResult form a chain that keeps requesting the next server id until a reply
 * carries id "0". The Bluetooth socket, streams and device are GlobalsNew statics that can outlive
 * this activity, so an open connection can be reused by the next job to the same address.
 */
package com.brileno.royalpos.print.newbluetooth;

import android.app.Activity;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import asyncProcess.AsyncResponse;
import asyncProcess.AsyncUrlGet;

import com.brileno.royalpos.R;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.MemoryCache;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.print.PrintMainActivity;
import com.brileno.royalpos.universalprinter.Globals;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class PrintActivityNew extends Activity implements AsyncPrintNewCallBack, AsyncResponse {

    /**
     * Action of the broadcast that mPermissionIntent sends once the user answers the USB
     * permission request made in setupUsbComm.
     */
    private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";
    PendingIntent mPermissionIntent;

    UsbInterface usbInterface;
    /**
     * Opened in setupUsbComm; printInUsbDevice copies it into AppConst together with
     * usbEndPointOut, so code outside this activity can write to the printer.
     */
    UsbDeviceConnection usbDeviceConnection;

    private static String internalClassName = "PrintActivitynew";
    /**
     * Static, so one network print task is shared by every instance of this activity and reused
     * from job to job; only the first call of sendAsyncDataToPrinter creates it.
     */
    private static AsyncNewPrintNew asyncnetprint;
    /**
     * Both delegates are static and are set in onCreate to the most recently created instance, so
     * callbacks from the shared print task and from server fetches reach the newest activity.
     */
    private static AsyncPrintNewCallBack delegatePrintServices;
    private static AsyncResponse delegateAsyncResponse;
    private static final int REQUEST_ENABLE_BT = 1;
    /**
     * True from onCreate until onDestroy, and readable from other classes.
     */
    public static boolean isprinting = false;
    /**
     * Set when the launching Intent has an "internal" extra, whatever its value; it hides the
     * config button.
     */
    private boolean internal = false;
    /**
     * Set by a "fromWeb" extra; it makes onCreate fetch the job from the server instead of
     * printing the Intent data, and makes printResult fetch the next pending record.
     */
    private boolean fromWeb = false;
    /**
     * Id of the next server record to fetch, kept as text; "0" means nothing further is queued.
     */
    String lastIdFromServer = "0";
    private Activity activity = null;
    /**
     * Job text; it may carry $name=value$ tags that onCreate reads and strips before printing.
     */
    String dataToPrint = "";
    String internalInfo = "";
    SharedPreferences sharedPrefs = null;

    /**
     * Set by searchUsbDevice and read by setupUsbComm and printInUsbDevice; searchUsbDevice never
     * resets it, so a device matched by an earlier search stays here.
     */
    UsbDevice usbDeviceFound = null;
    UsbInterface usbInterfaceFound = null;
    UsbEndpoint usbEndPointIn = null;
    UsbEndpoint usbEndPointOut = null;
    /**
     * tryToPrint acts on 1 (network IP and port), 3 (USB) and 4 (Bluetooth); 0 means no type was
     * supplied and onCreate falls back to the saved configuration; any other value prints nothing.
     */
    int directPrinterDeviceType = 0;//numero de device_type para imprimir en impresora directa
    String TAG = "PrintActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(internalClassName, "onCreate");
        // The static delegates are taken over first, so callbacks from a task started by an
        // earlier instance now reach this one.
        delegatePrintServices = this;
        delegateAsyncResponse = this;
        activity = this;
        isprinting = true;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.print_layout);
        MemoryCache memoryCache = new MemoryCache();
        Intent intent = getIntent();

        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Saved preferences are loaded through GlobalsNew before any of its values are read below.
        GlobalsNew.loadPreferences(sharedPrefs);
        // FLAG_IMMUTABLE states the PendingIntent's mutability, which Android requires of apps
        // targeting API 31 and later.
        mPermissionIntent = PendingIntent.getBroadcast(this, 0, new Intent(ACTION_USB_PERMISSION), PendingIntent.FLAG_IMMUTABLE);
        IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
        IntentFilter filterattach = new IntentFilter(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        // Registered here and unregistered in onDestroy; the two calls must stay paired, because
        // unregisterReceiver throws IllegalArgumentException for a receiver that was never
        // registered.
        this.registerReceiver(mUsbDeviceReceiver, filterattach);

        // Reset on each launch; only the USB branch of tryToPrint and printInUsbDevice set it back
        // to true.
        AppConst.isusb=false;
        internal = false;
        if (getIntent().hasExtra("internal")) {
            internal = true;
        }

        fromWeb = false;
        if (getIntent().hasExtra("fromWeb")) {
            fromWeb = true;
        }
        //FROM INTENT
        dataToPrint = "";
        // EXTRA_TEXT wins; the Intent URI is read only when that extra is absent, and with neither
        // the job stays empty.
        if (getIntent().hasExtra(Intent.EXTRA_TEXT)) {
            Log.i(internalClassName, "Print from Intent");
            dataToPrint = getIntent().getStringExtra(Intent.EXTRA_TEXT);
            Log.i(internalClassName, "dataToPrint from intent=" + dataToPrint);
        }
        //FROM WEB
        else {
            Log.i(internalClassName, "Print from web ");
            Uri data = getIntent().getData();
            if (data != null) {
                try {
                    // URLDecoder turns %XX escapes into characters and '+' into a space, so
                    // "a+b%24" becomes "a b$".
                    dataToPrint = URLDecoder.decode(data.toString(), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    Log.i(internalClassName, "Received  error on decode url : " + dataToPrint);
                    dataToPrint = data.toString().substring(28);
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    Log.i(internalClassName, "Received  error on decode url : " + dataToPrint);
                    // A malformed escape, such as the trailing '%' in "50%", makes URLDecoder
                    // throw IllegalArgumentException, so the undecoded URI text is printed as it
                    // is.
                    dataToPrint = data.toString();
                    e.printStackTrace();
                }
            }
        }

        directPrinterDeviceType = 0;
        //Si hay directive se toman los valores que trae
        if (intent.hasExtra("printer_type_id")) {
            // An explicit printer_type_id extra outranks a $printer_type_id tag inside the job
            // text.
            directPrinterDeviceType = GlobalsNew.mathIntegerFromString(intent.getStringExtra("printer_type_id").toString(), 0);
            Log.i(internalClassName, "directPrinterDeviceType" + directPrinterDeviceType);
        } else {
            if (dataToPrint.contains("$printer_type_id")) {
                String sdevicetype = "";
                Log.i(internalClassName, "$printer_type_id FOUND");
                sdevicetype = Globals.getVble(dataToPrint, "printer_type_id", "0");
                // Integer.valueOf throws NumberFormatException for a non-numeric tag value, and
                // onCreate has no handler for it; a tag value of "0" sends the code to the saved
                // configuration below.
                directPrinterDeviceType = Integer.valueOf(sdevicetype);
            }
        }


        //Si no hay valores opr intent se toman los valores grabados
        if (directPrinterDeviceType == 0) {
            //DATOS DEFAULT DE CONFIGURACION
            directPrinterDeviceType = Globals.deviceType;
            // With no type given, every address field comes from the saved configuration, and any
            // $printer_...$ tags stay in the text unstripped.
            GlobalsNew.tmpDeviceIP = Globals.deviceIP;
            GlobalsNew.tmpDevicePort = Globals.devicePort;
            GlobalsNew.tmpUsbVendorID = Globals.usbVendorID;
            GlobalsNew.tmpUsbProductID = Globals.usbProductID;
            GlobalsNew.tmpUsbDeviceID = Globals.usbDeviceID;
            GlobalsNew.tmpBlueToothDeviceAdress = Globals.blueToothDeviceAdress;
        }
        //si no hay datos en el intent se toman de la info del LINKCODE
        else {
            // When the text has a type tag, the tags supply every address field, even if the type
            // itself came from an Intent extra.
            if (dataToPrint.contains("$printer_type_id")) {

                // Each field is read through Globals.getVble with its own fallback text; the
                // numeric ones must parse as decimal integers.
                GlobalsNew.tmpDeviceIP = Globals.getVble(dataToPrint, "printer_ip", "192.168.0.150");
                GlobalsNew.tmpDevicePort = Integer.valueOf(Globals.getVble(dataToPrint, "printer_port", "9100"));
                GlobalsNew.tmpBlueToothDeviceAdress = Globals.getVble(dataToPrint, "printer_bt_adress", "0");
                GlobalsNew.tmpUsbVendorID = Integer.valueOf(Globals.getVble(dataToPrint, "printer_usb_vendor_id", "0"));
                GlobalsNew.tmpUsbProductID = Integer.valueOf(Globals.getVble(dataToPrint, "printer_usb_product_id", "0"));
                GlobalsNew.tmpUsbDeviceID = Integer.valueOf(Globals.getVble(dataToPrint, "printer_usb_device_id", "0"));

                //Quito variable administrador del texto a imprimir en caso que considerarlo realice esta accion
                String whereString = "";
                // Each tag is rebuilt from the value just parsed and then removed, so it is
                // stripped only when its text matches that form exactly; for example
                // "$printer_port=09100$" parses to 9100, is rebuilt as "$printer_port=9100$", and
                // so stays in the job.
                whereString = "$printer_type_id=" + String.valueOf(directPrinterDeviceType) + "$";
                dataToPrint = dataToPrint.replace(whereString, "");
                whereString = "$printer_ip=" + GlobalsNew.tmpDeviceIP + "$";
                dataToPrint = dataToPrint.replace(whereString, "");
                whereString = "$printer_port=" + String.valueOf(GlobalsNew.tmpDevicePort) + "$";
                dataToPrint = dataToPrint.replace(whereString, "");
                whereString = "$printer_bt_adress=" + GlobalsNew.tmpBlueToothDeviceAdress + "$";
                dataToPrint = dataToPrint.replace(whereString, "");
                whereString = "$printer_usb_vendor_id=" + String.valueOf(GlobalsNew.tmpUsbVendorID) + "$";
                dataToPrint = dataToPrint.replace(whereString, "");
                whereString = "$printer_usb_product_id=" + String.valueOf(GlobalsNew.tmpUsbProductID) + "$";
                dataToPrint = dataToPrint.replace(whereString, "");
                whereString = "$printer_usb_device_id=" + String.valueOf(GlobalsNew.tmpUsbDeviceID) + "$";
                dataToPrint = dataToPrint.replace(whereString, "");
            } else {//Si se reciben en el Intent se toman de Allí
                // Without tags, a field is overwritten only when its extra is present; these
                // fields are static and this branch does not reset them, so a missing extra keeps
                // the value left by an earlier job.
                if (getIntent().hasExtra("printer_ip")) {
                    GlobalsNew.tmpDeviceIP = intent.getStringExtra("printer_ip").toString();
                }
                if (getIntent().hasExtra("printer_port")) {
                    GlobalsNew.tmpDevicePort = GlobalsNew.mathIntegerFromString(intent.getStringExtra("printer_port").toString(), 9100);
                }
                if (getIntent().hasExtra("printer_bt_adress")) {
                    GlobalsNew.tmpBlueToothDeviceAdress = intent.getStringExtra("printer_bt_adress").toString();
                }
                if (getIntent().hasExtra("printer_usb_vendor_id")) {
                    GlobalsNew.tmpUsbVendorID = GlobalsNew.mathIntegerFromString(intent.getStringExtra("printer_usb_vendor_id").toString(), 9100);
                }
                if (getIntent().hasExtra("printer_usb_product_id")) {
                    GlobalsNew.tmpUsbProductID = GlobalsNew.mathIntegerFromString(intent.getStringExtra("printer_usb_product_id").toString(), 9100);
                }
                if (getIntent().hasExtra("printer_usb_device_id")) {
                    GlobalsNew.tmpUsbDeviceID = GlobalsNew.mathIntegerFromString(intent.getStringExtra("printer_usb_device_id").toString(), 9100);
                }
            }
        }

        if (GlobalsNew.picturePath != "") {
            if (GlobalsNew.inAppBillingModeON) {
                dataToPrint = dataToPrint;
            } else {
                dataToPrint = dataToPrint;
            }

        }

        //Si se invoca
        if (intent.hasExtra("config")) {
            // A "config" extra opens the settings screen and prints nothing from this launch.
            loadCondigActivity();
        } else {
            //Si se va imprimir lo recibido como datos
            if (fromWeb) {
                // Id "0" asks for the first pending record; printing then continues in
                // processFinish.
                getPendingDataToPrintFromWeb("0");
            } else {
                // Only the USB and Bluetooth paths can return true; a network job returns false
                // and the activity stays open until printResult finishes it.
                if (tryToPrint()) {
                    finish();
                }
            }
        }
        // findViewById returns null when print_layout lacks one of these ids; the resulting
        // NullPointerException is caught and logged, after the print flow above has already run.
        try {
            Button button = (Button) findViewById(R.id.send);
            Button buttonclose = (Button) findViewById(R.id.close);
            Button buttonconfig = (Button) findViewById(R.id.config);
            //Para que el facturador no deje entrar a configuración
            if (internal) {
                buttonconfig.setVisibility(View.GONE);
            }

            buttonconfig.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadCondigActivity();
                }
            });
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tries again with the current settings; a successful USB or Bluetooth print
                    // also closes the activity.
                    if (tryToPrint()) {
                        finish();
                    }
                }
            });
            buttonclose.setOnClickListener(new View.OnClickListener() {
                @Override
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


    //LOAD CONFIG ACTIVITY
    private void loadCondigActivity() {
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-activity
        // context such as the application context.
        Intent intent = new Intent(getApplicationContext(), PrintMainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getApplicationContext().startActivity(intent);
    }

    //TRY TO PRINT DIRECT AND COMPARE TYPE OF DEVICE PRINTER DIRECT
    private boolean tryToPrint() {
        Log.i(internalClassName, "tryToPrint");
        // Only one branch can match the single type value; result stays false unless the USB or
        // Bluetooth branch sets it.
        boolean result = false;
        Log.i(internalClassName, "directPrinterDeviceType=" + String.valueOf(directPrinterDeviceType));
        //Si es por RED
        Log.e(internalClassName, "DATA:" + dataToPrint);
        if (directPrinterDeviceType == 1) {
            // Hands the job to the shared network task with the resolved IP and port; completion
            // is reported asynchronously through printResult.
            sendAsyncDataToPrinter(GlobalsNew.tmpDeviceIP, GlobalsNew.tmpDevicePort, dataToPrint);
            // Cleared after the hand-off, so pressing the send button again sends an empty string
            // rather than the same job twice.
            dataToPrint="";

        }
        //Si es por USB DEVICE
        if (directPrinterDeviceType == 3) {
            AppConst.isusb=true;
            // Vendor and product ids are joined as decimal text with an underscore; vendor 1155
            // and product 22304 give "1155_22304", the same form searchUsbDevice builds from each
            // attached device.
            String vendorproductid = String.valueOf(GlobalsNew.tmpUsbVendorID) + "_" + String.valueOf(GlobalsNew.tmpUsbProductID);
            result = GlobalsNew.printInUsbDevice(PrintActivityNew.this, GlobalsNew.tmpUsbDeviceID, vendorproductid);
            cmdGpioPwrOn();
        }
        //Si es por Bluetooth
        if (directPrinterDeviceType == 4) {
            result = printInBTDevice(GlobalsNew.tmpBlueToothDeviceAdress);
        }
        return result;

    }

    //PRINT IN USB DEVICE - in advance
    private boolean printInUsbDevice(int deviceNumber, String vendorProduct) {
        // Connects through connectToUsbDevice and, on success, publishes the connection and OUT
        // endpoint in AppConst; the advance receipt is printed only when
        // M.isadvanceprint(M.key_bill, this) returns true. It returns true once a device is found
        // and connected, whether or not anything was printed.
        Log.i(internalClassName, "printInUsbDevice -advance...");
        boolean success = false;
        if (connectToUsbDevice(deviceNumber, vendorProduct)) {
            if (usbDeviceFound != null) {
                success = true;
                AppConst.isusb=true;
                AppConst.usbDeviceConnection=usbDeviceConnection;
                AppConst.usbEndPointOut=usbEndPointOut;
                if (M.isadvanceprint(M.key_bill,PrintActivityNew.this)) {
                    Log.i(internalClassName, "printInUsbDevice -advance...1");
                    GlobalsNew.printadvance(PrintActivityNew.this);
                }
            } else {
                Log.i(internalClassName, "printInUsbDevice: ERROR " + dataToPrint);
            }
        }
        return success;
    }

    //PRINT IN BLUETOOTH DEVICE
    private boolean printInBTDevice(String blueToothAdress) {
        // Three cases: with no open device it searches and opens; with an open device of the same
        // address it reuses it, with printOk already true; with an open device of another address
        // it closes that one first, then searches and opens. For example, after a job to address
        // A, a second job to A skips the search, while a job to B closes A and then looks for B
        // among the bonded devices.
        boolean printOk = false;
        boolean closeFirst = false;
        boolean realtryToFind = true;
        Log.i(internalClassName, "printInBTDevice= ");
        //se pregunta si hay seleccionado un mmDevice
        if (GlobalsNew.mmDevice == null) {
            Log.i(internalClassName, "       ->mmDevice=null");
            realtryToFind = true;
        } else {
            printOk = true;
            realtryToFind = false;
            if (!blueToothAdress.equals(GlobalsNew.mmDevice.getAddress().toString())) {
                Log.i(internalClassName, "->mmdevice= " + GlobalsNew.mmDevice.getAddress().toString() + " ??=?? " + blueToothAdress);
                realtryToFind = true;
                closeFirst = true;
            }
        }
        if (closeFirst) {
            try {
                bluetoothCloseDevice();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (realtryToFind) {
            //look for device BT
            printOk = bluetoothFindDevice(blueToothAdress);
            if (printOk) {
                //open device BT
                printOk = bluetoothOpenDevice();
            }
        }
        if (printOk) {
            //send data
            Log.d(internalClassName,"data:"+dataToPrint);
            // Reached only when the device was found and opened, or reused.
            bluetoothSendData(dataToPrint);

        } else {
            Log.i("datos aintent=", "error3");
        }
        return printOk;
    }

    boolean bluetoothFindDevice(String blueToothAdress) {
        // Looks only among bonded (paired) devices and compares addresses with String.equals, so
        // the match is case-sensitive; getAddress returns upper-case hex, so a lower-case address
        // in the job never matches. The first match becomes GlobalsNew.mmDevice.
        Log.i(internalClassName, "bluetoothFindDevice");
        boolean printerFound = false;
        try {

            //***ENCONTRAR BLUETOOTH ENABLE
            GlobalsNew.mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (GlobalsNew.mBluetoothAdapter == null) {
                printerFound = false;
                internalInfo += "No bluetooth adapter available";
                Log.e(internalClassName, "mBluetoothAdapter NULL");
            } else {
                printerFound = false;
            }
            // With no adapter this call throws NullPointerException, which is caught below, so the
            // method returns false. If Bluetooth is off, the enable request is started but not
            // awaited; the search goes on at once, and getBondedDevices returns an empty set while
            // the adapter is off.
            if (!GlobalsNew.mBluetoothAdapter.isEnabled()) {
                Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBluetooth, 0);
            }
            //***seleccionar device Bluetooth
            Set<BluetoothDevice> pairedDevices = GlobalsNew.mBluetoothAdapter.getBondedDevices();
            if (pairedDevices.size() > 0) {
                for (BluetoothDevice device : pairedDevices) {

                    if (device.getAddress().equals(blueToothAdress)) {
                        GlobalsNew.mmDevice = device;
                        printerFound = true;
                        Log.i(internalClassName, "ENCONTRADO = " + device.getName());
                        break;
                    } else {
                        Log.i(internalClassName, "         = " + device.getName());
                    }
                }
            }
        } catch (NullPointerException e) {
            printerFound = false;
            Log.e(internalClassName, "NullPointerException = " + e.toString());
            e.printStackTrace();
        } catch (Exception e) {
            printerFound = false;
            Log.e(internalClassName, "Exception = " + e.toString());
            e.printStackTrace();
        }
        return printerFound;
    }

    //****OPEN DEVICE
    boolean bluetoothOpenDevice() {
        // Opens an RFCOMM socket to GlobalsNew.mmDevice and keeps the socket and both streams in
        // GlobalsNew statics, where bluetoothSendData and bluetoothCloseDevice find them.
        // connect() blocks until it succeeds or fails; on failure the socket is closed and false
        // is returned. mmDevice must already be set by bluetoothFindDevice; otherwise the
        // NullPointerException handler returns false.
        Log.i(internalClassName, "bluetoothOpenDevice");
        boolean printerIsOpen = false;
        try {
            UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb"); //Standard SerialPortService ID
            GlobalsNew.mmSocket = GlobalsNew.mmDevice.createRfcommSocketToServiceRecord(uuid);
            GlobalsNew.mmSocket.connect();
            GlobalsNew.mmOutputStream = GlobalsNew.mmSocket.getOutputStream();
            GlobalsNew.mmInputStream = GlobalsNew.mmSocket.getInputStream();
            printerIsOpen = true;
            Log.i(internalClassName, "OpenBluet OK = ");
            Log.d("Printer socket---", "" + GlobalsNew.mmSocket.isConnected());
        } catch (NullPointerException e) {
            Log.e(internalClassName, "NullPointerException = " + e.toString());
            e.printStackTrace();
        } catch (Exception e) {
            Log.e(internalClassName, "Exception = " + e.toString());
            e.printStackTrace();
            if (GlobalsNew.mmSocket != null) {
                try {
                    GlobalsNew.mmSocket.close();
                } catch (IOException ce) {
                    ce.printStackTrace();
                }
            }
        }
        return printerIsOpen;
    }

    //*****SEND DATA TO DEVICE *******
    boolean bluetoothSendData(String message) {
        // The message argument is only logged; in both branches the printed output comes from
        // GlobalsNew.printadvance, which is given only this activity.
        Log.i(internalClassName, "bluetoothSendData" + message);
        boolean result = false;
        try {


            if( M.isadvanceprint(M.key_bill,PrintActivityNew.this)) {
                boolean printOk = GlobalsNew.printadvance(PrintActivityNew.this);
                // Handler() posts to the calling thread's Looper, and five seconds later the
                // connection is closed and mmDevice cleared, so the next job searches and
                // reconnects. In the other branch the connection stays open and the next job to
                // the same address reuses it. bluetoothCloseDevice catches its own exceptions, so
                // the rethrow path is not reached.
                Handler handler = new Handler();
                handler.postDelayed(() -> {
                    try {
                        bluetoothCloseDevice();
                    } catch (IOException e) {
                        throw new RuntimeException(e);
                    }
                }, 5000);
                result=printOk;
            }
                else
            {
                // the receipt stored in GlobalsNew, as the network and USB paths print it
                result=GlobalsNew.printadvance(PrintActivityNew.this);
            }

        } catch (NullPointerException e) {
            Log.e(internalClassName, "NullPointerException: " + e.toString());
            e.printStackTrace();
        } catch (Exception e) {
            Log.i(internalClassName, "Exception: " + e.toString());
            // Any other failure clears mmDevice, so the next printInBTDevice searches and opens
            // again instead of reusing this connection.
            GlobalsNew.mmDevice = null;
            e.printStackTrace();
        }
        return result;
    }

    //******CLOSE DEVICE*******
    void bluetoothCloseDevice() throws IOException {
        // Closes the output stream, the input stream and then the socket; any exception skips the
        // remaining steps, so mmDevice is cleared only when all three close. A null stream, for
        // instance, raises NullPointerException before the socket is closed and leaves mmDevice
        // set.
        Log.i(internalClassName, "bluetoothCloseDevice");
        try {
            GlobalsNew.mmOutputStream.close();
            GlobalsNew.mmInputStream.close();
            GlobalsNew.mmSocket.close();
            GlobalsNew.mmDevice = null;
            Log.i(internalClassName, "Cerrado OK");
        } catch (NullPointerException e) {
            Log.e(internalClassName, "NullPointerException: " + e.toString());
            e.printStackTrace();
        } catch (Exception e) {
            Log.e(internalClassName, "Exception: " + e.toString());
            e.printStackTrace();
        }
    }


    //**************GET DEVICE INFO
    private void searchUsbDevice(int deviceNumber, String vendorProduct) {
        // Scans every attached USB device: with deviceNumber > 0 it matches the system device id,
        // otherwise the "vendor_product" text. The loop never breaks, so when several devices
        // match, the last one iterated wins.
        Log.i(internalClassName, "searchUsbDevice");
        String TmpInfo = "";
        usbInterfaceFound = null;
        usbEndPointOut = null;
        usbEndPointIn = null;
        UsbManager usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
        //Si se busca por nunero de conexion
        Iterator<UsbDevice> iterator = deviceList.values().iterator();
        while (iterator.hasNext()) {
            UsbDevice usbDevice = iterator.next();
            Log.i("Buscndo =", "???=" + usbDevice.getDeviceId());
            if (deviceNumber > 0) {
                if (deviceNumber == usbDevice.getDeviceId()) {
                    Log.i("envontrados=", "OKKKKKK=" + usbDevice.getDeviceId());
                    usbDeviceFound = usbDevice;
                }
            } else {
                //Si se busca por VendorProductId
                if (vendorProduct.equals(String.valueOf(usbDevice.getVendorId()) + "_" + String.valueOf(usbDevice.getProductId()))) {
                    Log.i("envontrados=", "OKKKKKK=" + usbDevice.getDeviceId());
                    usbDeviceFound = usbDevice;
                }
            }
        }

        if (usbDeviceFound == null) {
            // No match by either key; connectToUsbDevice can still fall back to the vendor/product
            // search after this.
            Toast.makeText(this, R.string.no_device, Toast.LENGTH_LONG).show();
        } else {
            TmpInfo = usbDeviceFound.toString() + "\n" +
                    "DeviceID: " + usbDeviceFound.getDeviceId() + "\n" +
                    "DeviceName: " + usbDeviceFound.getDeviceName() + "\n" +
                    "DeviceClass: " + usbDeviceFound.getDeviceClass() + "\n" +
                    "DeviceSubClass: " + usbDeviceFound.getDeviceSubclass() + "\n" +
                    "VendorID: " + usbDeviceFound.getVendorId() + "\n" +
                    "ProductID: " + usbDeviceFound.getProductId() + "\n" +
                    "InterfaceCount: " + usbDeviceFound.getInterfaceCount();
            Log.i(internalClassName, "=" + TmpInfo);
            // An interface qualifies only if it has at least two endpoints, including one bulk OUT
            // and one bulk IN; an interface with a bulk OUT and an interrupt IN is skipped. When
            // several qualify, the last one wins.
            for (int i = 0; i < usbDeviceFound.getInterfaceCount(); i++) {
                UsbInterface tmpInterface = usbDeviceFound.getInterface(i);
                int endPointCount = tmpInterface.getEndpointCount();
                if (endPointCount >= 2) {
                    UsbEndpoint tmpEpOut = null;
                    UsbEndpoint tmpEpIn = null;
                    for (int j = 0; j < endPointCount; j++) {
                        if (tmpInterface.getEndpoint(j).getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                            if (tmpInterface.getEndpoint(j).getDirection() == UsbConstants.USB_DIR_OUT) {
                                tmpEpOut = tmpInterface.getEndpoint(j);
                            } else if (tmpInterface.getEndpoint(j).getDirection() == UsbConstants.USB_DIR_IN) {
                                tmpEpIn = tmpInterface.getEndpoint(j);
                            }
                        }
                    }
                    if (tmpEpOut != null && tmpEpIn != null) {
                        //Tengo todos los datos
                        usbInterfaceFound = tmpInterface;
                        usbEndPointOut = tmpEpOut;
                        usbEndPointIn = tmpEpIn;
                    }
                }
            }
            if (usbInterfaceFound == null) {
                Log.i(internalClassName, "Error ");
            } else {
                TmpInfo = "UsbInterface found: " + usbInterfaceFound.toString() + "\n\n"
                        + "Endpoint OUT: " + usbEndPointOut.toString() + "\n\n" + "Endpoint IN: " + usbEndPointIn.toString();

                Log.i(internalClassName, "Datos=" + TmpInfo);
            }
        }

    }


    //*************CONNECT TO DEVICE
    private boolean connectToUsbDevice(int deviceNumber, String vendorProduct) {
        // Searches by device id first, passing an empty vendorProduct; with deviceNumber 0 that
        // first pass compares "" against texts such as "1155_22304" and never matches. Only when
        // it yields no usable interface does the second pass search by vendor and product.
        Log.i(internalClassName, "connectToUsbDevice");
        Log.i(internalClassName, "deviceNumber=" + String.valueOf(deviceNumber) + "vendorProduct=" + vendorProduct);
        boolean success = false;
        searchUsbDevice(deviceNumber, "");
        if (usbInterfaceFound != null) {
            success = setupUsbComm();
        } else {
            searchUsbDevice(0, vendorProduct);
            if (usbInterfaceFound != null) {
                success = setupUsbComm();
            }
        }
        return success;
    }

    //********SETUP USB COMMUNICTION WITH USB DEVICE
    private boolean setupUsbComm() {
        // Without permission it asks the user through mPermissionIntent and returns false at once;
        // the grant arrives later as a broadcast, so this print attempt fails and has to be
        // repeated. With permission it opens the device and claims the interface with force set to
        // true, which detaches any kernel driver bound to it.
        Log.i(internalClassName, "setupUsbComm");
        boolean success = true;
        UsbManager usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
        Boolean permitToRead = usbManager.hasPermission(usbDeviceFound);
        Log.i(internalClassName, "setupUsbComm 1");
        if (permitToRead) {
            usbDeviceConnection = usbManager.openDevice(usbDeviceFound);
            if (usbDeviceConnection != null) {
                usbDeviceConnection.claimInterface(usbInterfaceFound, true);
            }
        } else {
            success = false;
            usbManager.requestPermission(usbDeviceFound, mPermissionIntent);
            Toast.makeText(PrintActivityNew.this, getString(R.string.permission_to_read) + permitToRead, Toast.LENGTH_LONG).show();
        }
        return success;
    }

    //****TO END THE ACTIVITY
    @Override
    protected void onDestroy() {
        // The static delegates and the shared network task keep pointing at this instance after it
        // is destroyed, until another instance replaces them.
        isprinting = false;
        unregisterReceiver(mUsbDeviceReceiver);
        super.onDestroy();
    }

    public void sendAsyncDataToPrinter(String urladdress, int port, String datosparaenviar) {
        // Creates the shared task only on first use and otherwise logs its static status flags;
        // the callback is reassigned on every call, so results go to the latest activity.
        Log.e(internalClassName, "sendAsyncUrlData :" + urladdress);
        Log.e(internalClassName, "port             :" + port);
        Log.e(internalClassName, "datos            :" + datosparaenviar);
        if (asyncnetprint == null) {
            Log.e(internalClassName, "Start AsyncNetPrint:");
            asyncnetprint = new AsyncNewPrintNew();
        } else {
            Log.e(internalClassName, "AsyncNetPrint Actual Status :");
            Log.e(internalClassName, "        getInitialicing:" + AsyncNewPrintNew.getInitialicing());
            Log.e(internalClassName, "        getOperative   :" + AsyncNewPrintNew.getOperative());
            Log.e(internalClassName, "        getError       :" + AsyncNewPrintNew.getError());
        }
        asyncnetprint.printerCallBack = delegatePrintServices;
        asyncnetprint.initialice(M.key_bill,datosparaenviar, urladdress, port, this);
    }

    //PROCESS CALL BACK FROM ASYNCPRINTNEW
    @Override
    public void printResult(String strmessage) {

        //Si se debe obtener informacion Que estaba en el servidor
        if (fromWeb && !lastIdFromServer.equals("0")) {
            // In web mode with a non-zero id, the next record is requested before finishing.
            // Looper.prepare attaches a Looper to the calling thread and throws RuntimeException
            // if it already has one, as the main thread does. Because quit runs before loop, loop
            // returns at once after the 500 ms pause.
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
        // The activity ends after every network result, also when a further record was just
        // requested; the reply to that request goes to delegateAsyncResponse.
        finish(); //Se termina la impresion
    }




    /**
     * Empty: a network print error neither finishes the activity nor retries, so it stays open
     * with its buttons.
     */
    @Override
    public void printErrorResult(String errormessage) {

    }

    //ASYNC START
    private void getPendingDataToPrintFromWeb(String lastIdFromServer) {
        // Builds {"linkcode": GlobalsNew.link_code, "id": lastIdFromServer} and posts it under the
        // process name "getdata", which processFinish checks before it prints the reply.
        Log.e(internalClassName, "getPendingDataToPrintFromWeb string_id=" + lastIdFromServer);
        JSONObject obj = new JSONObject();
        try {
            obj.put("linkcode", GlobalsNew.link_code);
            obj.put("id", lastIdFromServer);
            sendAsyncUrlData(obj, "getdata", GlobalsNew.server_getData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void sendAsyncUrlData(JSONObject jsonsenddata, String proceso, String server_descarga) {
        // The URL is the server base from GlobalsNew.getServerUrl plus the given path; the request
        // runs asynchronously and its reply arrives in processFinish through
        // delegateAsyncResponse.
        Log.e(internalClassName, "sendAsyncUrlData :" + proceso + " url=" + GlobalsNew.getServerUrl() + server_descarga);

        AsyncUrlGet asyncurlget = new AsyncUrlGet();
        asyncurlget.initialice(delegateAsyncResponse, activity, GlobalsNew.getServerUrl() + server_descarga, jsonsenddata);
        asyncurlget.processName = proceso;
        asyncurlget.execute();
    }

    @Override
    public void processFinish(String output) {

        // Expects an envelope with "async", "process", "data" and "result" keys; a missing key
        // raises JSONException and the reply is dropped. Only an "ok" result from "geturl" for
        // "getdata" is handled, and its "data" field is itself a JSON string that holds the job
        // text and an optional next id.
        Log.d(internalClassName, "processFinish= : " + output);
        try {
            JSONObject obj = new JSONObject(output);
            String asyncname = obj.getString("async");
            String proceso = obj.getString("process");
            String data = obj.getString("data");
            String srtResult = obj.getString("result");
            Boolean result = srtResult.equals("ok");
            if (result) {
                if (asyncname.equals("geturl")) {
                    if (proceso.equals("getdata")) {
                        JSONObject objdata = new JSONObject(data);
                        dataToPrint=objdata.getString("data");
                        lastIdFromServer = "0";
                        if(objdata.has("id")) {
                            lastIdFromServer = objdata.getString("id");
                        }
                        if (!dataToPrint.equals("")) {
                            // Appends the $intro$ tag before printing. The boolean from tryToPrint
                            // is not used here, and only the network path reaches printResult, so
                            // only network jobs continue the chain to the next id.
                            dataToPrint = dataToPrint + "$intro$";
                            tryToPrint();
                        } else {
                            if (!lastIdFromServer.equals("0")) {
                                // An empty record with a non-zero id skips straight to the next
                                // one; for {"data":"","id":"17"} the next request asks for id 17.
                                // Empty data with id "0" ends the chain with nothing printed and
                                // the activity left open.
                                getPendingDataToPrintFromWeb(lastIdFromServer);
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //Receiver for attached USB devices; only logs the event
    private final BroadcastReceiver mUsbDeviceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("BroadcastReceiver=", "onReceive");
         }
    };

    @Override
    public void processUpdate(int output) {

    }

    @Override
    public void statusChange() {

    }

    @Override
    public void processStringCallBack(String value) {
    }

    /**
     * Called by tryToPrint after the USB print call; its body is empty.
     */
    public void cmdGpioPwrOn() {
    }

    /**
     * The Bluetooth enable request from bluetoothFindDevice, started with request code 0, returns
     * here; the result is not used, so printing does not resume once Bluetooth is on.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

}
