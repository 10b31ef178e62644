/*
 * Takes a kitchen ticket as text and sends it to a network, USB or Bluetooth printer, using
 * printer type 1, 3 or 4 respectively. init first fills the static printer settings in
 * KitchenGlobalsNew, either from a category printer named by the printerid extra or from default
 * shared preferences. It then fills the tmp* target fields from those settings, from Intent
 * extras, or from $name=value$ markers inside the ticket, which it strips from the text. Next it
 * opens the print settings screen, starts polling a web server for pending jobs, or calls
 * tryToPrint at once and finishes if that reports success. Network jobs go through a shared
 * AsyncNewPrintNew, whose outcome comes back in printResult. Web replies arrive in processFinish,
 * which prints each job and asks for the next one by the id the server returned.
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
import com.brileno.royalpos.database.DBPrinter;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.MemoryCache;
import com.brileno.royalpos.model.KitchenPrinterPojo;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.print.PrintMainActivity;
import com.brileno.royalpos.universalprinter.KitchenGlobals;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements AsyncPrintNewCallBack to receive network print outcomes and AsyncResponse to receive
 * web server replies, so the same activity instance both starts and finishes each job.
 */
public class KitchenPrintActivityNew extends Activity implements AsyncPrintNewCallBack, AsyncResponse {

    private static final int REQUEST_ENABLE_BT = 1;

    private static String internalClassName="KitchenPrintActivityNew";
    private boolean internal=false;
    private  boolean fromWeb=false;
    /**
     * Id of the next pending web job as returned by the server; "0" means there is nothing more to
     * fetch, and both printResult and processFinish stop chaining requests when it holds "0".
     */
    String lastIdFromServer="0";
    PendingIntent mPermissionIntent;
    private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";
    /**
     * Static so that one network print worker is reused across calls and across activity
     * instances; sendAsyncDataToPrinter creates it on first use only.
     */
    private static AsyncNewPrintNew asyncnetprint;
    /**
     * Static because sendAsyncDataToPrinter is static and has no instance to refer to; onCreate
     * points it at the newest activity, so print results always go to the latest instance.
     */
    private static AsyncPrintNewCallBack delegatePrintServices;
    private Activity activity=null;
    /**
     * Static for the same reason as delegatePrintServices; sendAsyncUrlData passes it to each
     * AsyncUrlGet so replies reach processFinish of the latest instance.
     */
    private static  AsyncResponse delegateAsyncResponse;

    /**
     * The ticket text to print. init fills it from the Intent, strips printer markers and may
     * prefix logo image data. tryToPrint empties it after a network send, and processFinish
     * replaces it with each job fetched from the server.
     */
    String datos = "";

    String internalinfo = "";
    SharedPreferences sharedPrefs = null;


    UsbDevice usbDeviceFound = null;
    UsbInterface usbInterfaceFound = null;
    UsbEndpoint usbEndPointIn = null;
    UsbEndpoint usbEndPointOut = null;
    UsbDeviceConnection usbDeviceConnection;
    UsbInterface usbInterface;

    /**
     * Printer type used by tryToPrint: 1 sends over the network to tmpDeviceIP and tmpDevicePort,
     * 3 prints over USB, 4 prints over Bluetooth, and any other value prints nothing. 0 after
     * parsing means the configured KitchenGlobalsNew.deviceType is used.
     */
    int directPrinterDeviceType=0;




    Boolean iscategory=false;

    /**
     * Counts failed Bluetooth socket opens so that bluetoothOpenDevice retries only once; it is
     * reset to 0 after every failure chain.
     */
    int openattemps=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        delegatePrintServices=this;
        delegateAsyncResponse=this;
        activity=this;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        new MemoryCache().clear();
        // Cleared on every start; only the USB branch of tryToPrint sets it back to true, so it
        // reflects whether the current job went to a USB printer.
        AppConst.iskitchenusb=false;
        setContentView(R.layout.print_layout);
        init();
    }

    /**
     * Order matters here: printer settings must be loaded before the type is resolved, the type
     * and target must be set before the markers are stripped, and datos must be complete,
     * including the logo prefix, before anything is printed.
     */
    public void init() {

        Intent intent_iniciador = getIntent();
        String  kprinterid =intent_iniciador.getStringExtra("printerid");
            // Passed to mathIntegerFromString as the second argument. The calls here use 0 for
            // device type and the configured USB ids, and 9100 for the port.
            Integer intTemp = 0;
        Integer intTemp2 = 9100;

        if(kprinterid!=null){
            iscategory=true;
            String id=intent_iniciador.getStringExtra("printerid");
            KitchenPrinterPojo pojo=null;
            // "-1" selects the label printer settings stored as JSON under M.kitchen_label_pinfo.
            // If any listed key is missing, getString throws JSONException, pojo is set back to
            // null, and none of the globals below are changed.
            if(id.equals("-1")){
                String settings=M.retriveVal(M.kitchen_label_pinfo,KitchenPrintActivityNew.this);
                try {
                    JSONObject obj = new JSONObject(settings);

                   pojo=new KitchenPrinterPojo();
                    pojo.setAdv(obj.getString("advance_printer").equals("yes"));
                    pojo.setUsbDeviceID(obj.getString("usbDeviceID"));
                    pojo.setUsbVendorID( obj.getString("usbVendorID"));
                    pojo.setUsbProductID( obj.getString("usbProductID"));
                    pojo.setLink_code( obj.getString("link_code"));
                    pojo.setPicturePath( obj.getString("picturePath"));
                    pojo.setBlueToothDeviceAdress( obj.getString("blueToothDeviceAdress"));
                    pojo.setDeviceType( obj.getString("deviceType"));
                    pojo.setDeviceIP( obj.getString("deviceIP"));
                    pojo.setDevicePort( obj.getString("devicePort"));
                    pojo.setLogoProcesed( obj.getString("logoProcesed"));
                }
                catch (JSONException err){
                    pojo=null;
                }
            }else {

                // Any other id is looked up as a saved printer row; a null result also leaves the
                // globals untouched.
                DBPrinter dbPrinter=new DBPrinter(KitchenPrintActivityNew.this);
                 pojo=dbPrinter.getPrintersData(id);
            }

            // KitchenGlobalsNew fields are static, so when pojo is null they keep whatever an
            // earlier run or preference load left in them. Each null string below is stored as ""
            // so later trim and equals calls on these fields do not throw.
            if(pojo!=null){
                KitchenGlobalsNew.usbDeviceID=KitchenGlobalsNew.mathIntegerFromString(pojo.getUsbDeviceID(),intTemp);
                KitchenGlobalsNew. usbVendorID = KitchenGlobalsNew.mathIntegerFromString(pojo.getUsbVendorID(),intTemp);
                KitchenGlobalsNew. usbProductID = KitchenGlobalsNew.mathIntegerFromString(pojo.getUsbProductID(),intTemp);
                if(pojo.getLink_code()==null){
                    KitchenGlobalsNew. link_code = "";
                }else {
                    KitchenGlobalsNew. link_code = pojo.getLink_code();
                }
                if(pojo.getPicturePath()==null){
                    KitchenGlobalsNew. picturePath = "";
                }else {
                    KitchenGlobalsNew. picturePath = pojo.getPicturePath();
                }

                if(pojo.getBlueToothDeviceAdress()==null){
                    KitchenGlobalsNew. blueToothDeviceAdress = "";
                }else {
                    KitchenGlobalsNew. blueToothDeviceAdress = pojo.getBlueToothDeviceAdress();
                }


                KitchenGlobalsNew. deviceType = KitchenGlobalsNew.mathIntegerFromString(pojo.getDeviceType(),intTemp);

                if(pojo.getDeviceIP()==null){
                    KitchenGlobalsNew. deviceIP = "";
                }else {
                    KitchenGlobalsNew. deviceIP = pojo.getDeviceIP();
                }
                // Port falls back through intTemp2, so a printer saved without a port argument is
                // given 9100 here.
                KitchenGlobalsNew. devicePort = KitchenGlobalsNew.mathIntegerFromString(pojo.getDevicePort(),intTemp2);


                if(pojo.getLogoProcesed()==null){
                    KitchenGlobalsNew. logoProcesed = "";
                }else {
                    KitchenGlobalsNew. logoProcesed = pojo.getLogoProcesed();
                }

            }

        }else {
            iscategory=false;
        // Cargar variables globales cuando se crea la activity DEL PRINCIPAL
            sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
            // With no printerid extra, the main kitchen printer settings come from the default
            // shared preferences instead.
            KitchenGlobalsNew.loadPreferences(sharedPrefs);
            }

        mPermissionIntent = PendingIntent.getBroadcast(this, 0, new Intent(ACTION_USB_PERMISSION), PendingIntent.FLAG_IMMUTABLE);
        IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
        // The same receiver instance is registered twice, once for each action; the single
        // unregisterReceiver call in onDestroy removes both registrations.
        registerReceiver(mUsbDeviceReceiver, new IntentFilter(UsbManager.ACTION_USB_DEVICE_ATTACHED));
        registerReceiver(mUsbDeviceReceiver, new IntentFilter(UsbManager.ACTION_USB_DEVICE_DETACHED));

        internal = false;
        // Only the presence of these extras matters; their values are never read.
        if (getIntent().hasExtra("internal")){
            internal = true;
        }

        fromWeb = false;
        if (getIntent().hasExtra("fromWeb")){
            fromWeb = true;
        }



        datos = "";
        // A text extra takes priority over the Intent's data URI. With neither present, datos
        // stays "" and a print sends empty text.
        if (getIntent().hasExtra(Intent.EXTRA_TEXT)) {
            Log.i(internalClassName,"Print from Intent");
            datos = getIntent().getStringExtra(Intent.EXTRA_TEXT);
            Log.i(internalClassName,"dataToPrint from intent="+datos);
        } else {
            Log.i(internalClassName,"Print from web ");
            Uri ur = getIntent().getData();
            if (ur != null) {
                try {
                    datos = URLDecoder.decode(ur.toString(), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    Log.i(internalClassName, "Received  error on decode url : " + datos);
                    datos=ur.toString().substring(28);
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    Log.i(internalClassName, "Received  error on decode url : " + datos);
                    datos=ur.toString();
                    e.printStackTrace();
                }
            }
        }

        directPrinterDeviceType=0;
        // The type comes from the printer_type_id extra, or else from a $printer_type_id marker in
        // the ticket. A non-numeric marker value makes Integer.valueOf throw
        // NumberFormatException, which init does not catch.
        if (getIntent().hasExtra("printer_type_id")){
            directPrinterDeviceType = KitchenGlobalsNew.mathIntegerFromString(getIntent().getStringExtra("printer_type_id").toString(),intTemp);
            Log.i(internalClassName, "directPrinterDeviceType"+ directPrinterDeviceType);
        }else{
            if(datos.contains("$printer_type_id")){
                Log.i(internalClassName,"$printer_type_id FOUND");
                directPrinterDeviceType=Integer.valueOf(KitchenGlobals.getVble(datos, "printer_type_id", "0"));
            }
        }
        // With no type given, the configured printer is used, and its network, USB and Bluetooth
        // settings are copied into the tmp* fields that tryToPrint reads.
        if (directPrinterDeviceType==0){
            directPrinterDeviceType=KitchenGlobalsNew.deviceType;
            KitchenGlobalsNew.tmpDeviceIP=KitchenGlobalsNew.deviceIP;
            KitchenGlobalsNew.tmpDevicePort=KitchenGlobalsNew.devicePort;
            KitchenGlobalsNew.tmpUsbVendorID=KitchenGlobalsNew.usbVendorID;
            KitchenGlobalsNew.tmpUsbProductID=KitchenGlobalsNew.usbProductID;
            KitchenGlobalsNew.tmpUsbDeviceID=KitchenGlobalsNew.usbDeviceID;
            KitchenGlobalsNew.tmpBlueToothDeviceAdress=KitchenGlobalsNew.blueToothDeviceAdress;


        }else{
            if(datos.contains("$printer_type_id")){
                KitchenGlobalsNew.tmpDeviceIP=KitchenGlobals.getVble(datos, "printer_ip", "192.168.0.150");
                KitchenGlobalsNew.tmpDevicePort=Integer.valueOf(KitchenGlobals.getVble(datos, "printer_port", "9100"));
                KitchenGlobalsNew.tmpBlueToothDeviceAdress=KitchenGlobals.getVble(datos, "printer_bt_adress", "0");
                KitchenGlobalsNew.tmpUsbVendorID=Integer.valueOf(KitchenGlobals.getVble(datos, "printer_usb_vendor_id", "0"));
                KitchenGlobalsNew.tmpUsbProductID=Integer.valueOf(KitchenGlobals.getVble(datos, "printer_usb_product_id", "0"));
                KitchenGlobalsNew.tmpUsbDeviceID=Integer.valueOf(KitchenGlobals.getVble(datos, "printer_usb_device_id", "0"));


                // Removal matches only text equal to the rebuilt marker, so a value whose parsed
                // form differs from how it was written, such as "$printer_port=09100$" parsed to
                // 9100, stays in the printed text.
                datos = datos.replace("$printer_type_id="+String.valueOf(directPrinterDeviceType)+"$", "");
                datos = datos.replace("$printer_ip="+KitchenGlobalsNew.tmpDeviceIP+"$", "");
                datos = datos.replace("$printer_port="+String.valueOf(KitchenGlobalsNew.tmpDevicePort)+"$", "");
                datos = datos.replace("$printer_bt_adress="+KitchenGlobalsNew.tmpBlueToothDeviceAdress+"$", "");
                datos = datos.replace("$printer_usb_vendor_id="+String.valueOf(KitchenGlobalsNew.tmpUsbVendorID)+"$", "");
                datos = datos.replace("$printer_usb_product_id="+String.valueOf(KitchenGlobalsNew.tmpUsbProductID)+"$", "");
                datos = datos.replace("$printer_usb_device_id="+String.valueOf(KitchenGlobalsNew.tmpUsbDeviceID)+"$", "");
            }else{
                // Each extra overrides only its own tmp* field. A field with no extra keeps its
                // previous static value, which may come from an earlier job.
                if (getIntent().hasExtra("printer_ip")){
                    KitchenGlobalsNew.tmpDeviceIP = getIntent().getStringExtra("printer_ip").toString();
                }
                if (getIntent().hasExtra("printer_port")){
                    KitchenGlobalsNew.tmpDevicePort = KitchenGlobalsNew.mathIntegerFromString(getIntent().getStringExtra("printer_port").toString(),intTemp2);
                }
                if (getIntent().hasExtra("printer_bt_adress")){
                    KitchenGlobalsNew.tmpBlueToothDeviceAdress = getIntent().getStringExtra("printer_bt_adress").toString();
                }
                if (getIntent().hasExtra("printer_usb_vendor_id")){
                    KitchenGlobalsNew.tmpUsbVendorID = KitchenGlobalsNew.mathIntegerFromString(getIntent().getStringExtra("printer_usb_vendor_id").toString(),intTemp2);
                }
                if (getIntent().hasExtra("printer_usb_product_id")){
                    KitchenGlobalsNew.tmpUsbProductID = KitchenGlobalsNew.mathIntegerFromString(getIntent().getStringExtra("printer_usb_product_id").toString(),intTemp2);
                }
                if (getIntent().hasExtra("printer_usb_device_id")){
                    KitchenGlobalsNew.tmpUsbDeviceID = KitchenGlobalsNew.mathIntegerFromString(getIntent().getStringExtra("printer_usb_device_id").toString(),intTemp2);
                }

            }
        }

        // When a logo picture path is configured, image data is placed before the ticket so the
        // logo prints first. In billing mode without an active licence, getImageDataPosPrinterLogo
        // supplies the image instead.
        if(KitchenGlobalsNew.picturePath!=null && KitchenGlobalsNew.picturePath.trim().length()>0) {
            if (KitchenGlobalsNew.inAppBillingModeON) {
                if (KitchenGlobals.get_status_licence()) {
                    datos = KitchenGlobals.getImageData() + datos;
                } else {
                    datos = KitchenGlobalsNew.getImageDataPosPrinterLogo(this.getResources()) + datos;
                }
            } else {
                datos = KitchenGlobals.getImageData() + datos;
            }
        }


        // The config extra opens the settings screen and prints nothing. A web job begins polling
        // from id "0". Otherwise the ticket is printed at once, and the activity stays open with
        // its buttons when tryToPrint returns false.
        if (getIntent().hasExtra("config")) {
            // Show config layout screen
            loadCondigActivity();

        } else {

            // try to print direct
            if(fromWeb){

                getPendingDataToPrintFromWeb("0");
            }else{
                // For type 1 tryToPrint returns false even when the send was started, so the
                // activity is finished later by printResult.
                if ( tryToPrint() ) {
                    finish();
                }
            }
        }
        // The buttons are looked up after a possible finish call; a layout without these ids
        // yields a NullPointerException, which is caught and logged here.
        try{



            Button btnSend = (Button) findViewById(R.id.send);
            Button btnClose = (Button) findViewById(R.id.close);
            Button btnConfig = (Button) findViewById(R.id.config);

            // Callers marked internal get no route to the settings screen.
            if(internal){
                btnConfig.setVisibility(View.GONE);
            }

            // Send retries with the current datos and the tmp* target. After a network send datos
            // is already empty.
            btnSend.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // try to print
                    if ( tryToPrint() ) {
                        finish();
                    }
                }
            });

            btnClose.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    finish();
                }
            });

        }  catch (NullPointerException npe) {
            npe.printStackTrace();

        }catch (Exception e) {
            e.printStackTrace();  }

    }

    private void loadCondigActivity() {

        // Show config activity
        Intent localIntent = new Intent(getApplicationContext(), PrintMainActivity.class);
        localIntent.setFlags(268435456);
        // Started through the application context, so this activity stays open underneath the
        // settings screen.
        getApplicationContext().startActivity(localIntent);

    }


    /**
     * Returns true only when the USB or Bluetooth path reports success. Network printing always
     * returns false here because its outcome arrives later in printResult.
     */
    private boolean tryToPrint() {

        Log.i(internalClassName, "tryToPrint");
        Log.i(internalClassName, "directPrinterDeviceType=" + String.valueOf(directPrinterDeviceType));

        Log.e(internalClassName, "DATA:"+ datos);
        boolean printedData = false;

        if ( directPrinterDeviceType == 1 ) {
            // The data is handed to the shared async worker and then cleared, so another Send
            // press or call transmits an empty string unless processFinish refills datos.
            sendAsyncDataToPrinter(KitchenGlobalsNew.tmpDeviceIP, KitchenGlobalsNew.tmpDevicePort, datos,this);
            datos = "";
        }

        if ( directPrinterDeviceType == 3 ) {
            // Set before the USB print and left true afterwards; only onCreate resets it.
            AppConst.iskitchenusb=true;
            // Example: vendor 1208 and product 514 give "1208_514", which
            // KitchenGlobalsNew.printInUsbDevice receives together with the device id.
            String vendorproduct=String.valueOf(KitchenGlobalsNew.tmpUsbVendorID) + "_" + String.valueOf(KitchenGlobalsNew.tmpUsbProductID);
            printedData=KitchenGlobalsNew.printInUsbDevice(this, KitchenGlobalsNew.tmpUsbDeviceID, vendorproduct);

        }

        if ( directPrinterDeviceType == 4 ) {
            printedData=printInBTDevice(KitchenGlobalsNew.tmpBlueToothDeviceAdress);
        }
        return printedData;
    }



    private boolean printInUsbDevice( int myUsbDeviceID, String myUsbVendorProduct ) {
        boolean printedData = false;
        Log.i(internalClassName, "printInUsbDevice");
        if ( connectToUsbDevice(myUsbDeviceID, myUsbVendorProduct) ) {
            if ( usbDeviceFound != null ) {

                    if(M.isadvanceprint(M.key_kitchen,KitchenPrintActivityNew.this)){
                    AppConst.iskitchenusb=true;
                    KitchenGlobalsNew.printadvance(this);

                    }


            } else {
                Log.i(internalClassName,"printInUsbDevice: ERROR "+ datos);
            }
        }
        return printedData;
    }


    /**
     * Keeps one Bluetooth connection open in the static KitchenGlobalsNew fields and reuses it
     * when the requested address matches the connected device. The return value reflects only
     * whether a device was found and opened, or reused.
     */
    private boolean printInBTDevice( String myBlueToothAdress ) {
        Log.i(internalClassName, "printInBTDevice= ");
        boolean printedData = true;
        boolean getnew = true;

        if ( KitchenGlobalsNew.mmDevice == null ) {
            Log.i(internalClassName, "       ->mmDevice=null");
            getnew = true;
        } else {
            // The address is compared with String.equals, so letter case must match. A null
            // address reaching this point throws NullPointerException.
            if ( myBlueToothAdress.equals(KitchenGlobalsNew.mmDevice.getAddress().toString()) ) {
                getnew = false;
            } else {
                Log.i(internalClassName, "->mmdevice= " + KitchenGlobalsNew.mmDevice.getAddress().toString()+ " ??=?? " + myBlueToothAdress);
                // A different printer was requested, so the old socket and streams are closed
                // before the new device is looked up. Example: connected to AA:11 with BB:22
                // requested leads to close, then find, then open.
                getnew = true;
               try{
                   bluetoothCloseDevice();
               }catch (IOException E){
                   E.printStackTrace();
               }
            }
        }

        if ( getnew ) {

            // Open is attempted only after the device was found among the paired devices, because
            // bluetoothOpenDevice reads KitchenGlobalsNew.mmDevice.
            printedData = bluetoothFindDevice( myBlueToothAdress );
            if ( printedData ) {
                printedData = bluetoothOpenDevice();
            }
        }
        if ( printedData ) {
            // the send result does not change the returned value
            bluetoothSendData( datos );
        } else {
            Log.i("datos aintent=","error3");
        }
        return printedData;
    }

    /**
     * Searches only bonded, meaning already paired, devices for an exact address match and stores
     * the match in KitchenGlobalsNew.mmDevice for bluetoothOpenDevice. It returns true only on a
     * match.
     */
    boolean bluetoothFindDevice( String myBlueToothAdress ) {
        Log.i(internalClassName, "bluetoothFindDevice");
        boolean printedData = false;
        try {
            KitchenGlobalsNew.mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            boolean adapterAvailable;
            if ( KitchenGlobalsNew.mBluetoothAdapter == null ) {
                this.internalinfo = this.internalinfo +"No bluetooth adapter available";
                Log.e(internalClassName, "mBluetoothAdapter NULL");
                adapterAvailable = false;
            } else {
                adapterAvailable = true;
            }
            // With no adapter this call throws NullPointerException, which is caught below, so the
            // method returns false. A disabled adapter only triggers the system enable request;
            // the search continues at once without waiting for the user.
            if ( !KitchenGlobalsNew.mBluetoothAdapter.isEnabled() ) {
                Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBluetooth, 0);
            }
            Set<BluetoothDevice> pairedDevices = KitchenGlobalsNew.mBluetoothAdapter.getBondedDevices();
            if (pairedDevices.size() > 0) {
                for (BluetoothDevice device : pairedDevices) {
                    if ( device.getAddress().equals( myBlueToothAdress )) {
                        KitchenGlobalsNew.mmDevice = device;
                        Log.i(internalClassName, "ENCONTRADO = " + device.getName() );
                        return true;
                    }
                    Log.i(internalClassName, "         = " + device.getName() );
                }
            }
            // a missing paired device counts as failure
            printedData = false;
        } catch (NullPointerException npe) {
            Log.e(internalClassName,"NullPointerException = "+npe.toString());
            npe.printStackTrace();
        } catch (Exception e) {
            Log.e(internalClassName,"Exception = "+e.toString());
            e.printStackTrace();
        }
        return printedData;
    }


    /**
     * Opens an RFCOMM socket using the standard Serial Port Profile UUID and stores the socket and
     * both of its streams in KitchenGlobalsNew. connect() blocks the calling thread until it
     * succeeds or fails.
     */
    boolean bluetoothOpenDevice() {
        Log.i(internalClassName, "bluetoothOpenDevice");
        boolean printedData = false;
        try {
            UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
            KitchenGlobalsNew.mmSocket = KitchenGlobalsNew.mmDevice.createRfcommSocketToServiceRecord(uuid);
            KitchenGlobalsNew.mmSocket.connect();
            KitchenGlobalsNew.mmOutputStream = KitchenGlobalsNew.mmSocket.getOutputStream();
            KitchenGlobalsNew.mmInputStream = KitchenGlobalsNew.mmSocket.getInputStream();
            printedData = true;

            Log.i(internalClassName, "OpenBluet OK = ");

        } catch (NullPointerException npe) {
            Log.e(internalClassName, "NullPointerException = "+npe.toString());
            npe.printStackTrace();
        } catch (Exception e) {
            // Trace: the first failure raises openattemps to 1 and retries. A second failure
            // raises it to 2, skips the retry and resets it to 0. The outer call then returns the
            // false result of that retry and resets the counter again.
            openattemps++;
            Log.e(internalClassName,"Exception = "+e.toString());
            try {
                // The half-open socket is closed before a retry, so each attempt starts from a
                // fresh socket.
                if ( KitchenGlobalsNew.mmSocket != null ) {
                    KitchenGlobalsNew.mmSocket.close();
                }
            } catch (IOException ce) {
                ce.printStackTrace();
            }

            // In exception case try again
            if ( openattemps < 2 ) {
                // The retry's result is returned by this call.
                printedData = bluetoothOpenDevice();
            }
            openattemps = 0;
            e.printStackTrace();
        }
        return printedData;
    }


    /**
     * Printing in both branches is done by KitchenGlobalsNew.printadvance, which writes the ticket
     * held there. The data argument is not passed on.
     */
    boolean bluetoothSendData( String data ) {
        Log.i(internalClassName, "bluetoothSendData");
        boolean printedData = false;
        try {


            if(M.isadvanceprint(M.key_kitchen,KitchenPrintActivityNew.this)){

                boolean output=KitchenGlobalsNew.printadvance(this);

                // For an advanced printer the connection is closed 2 seconds after printadvance
                // returns, on the looper of the calling thread, which lets the output finish
                // before the socket goes away.
                Handler handler = new Handler();
                handler.postDelayed(() -> {
                    try {
                        bluetoothCloseDevice();

                    } catch (IOException e) {
                        throw new RuntimeException(e);
                    }
                }, 2000);

                printedData = output;
            }else{
                // the ticket stored in KitchenGlobalsNew, as the network path prints it for an
                // advanced printer
                printedData = KitchenGlobalsNew.printadvance(this);
            }
        } catch (NullPointerException npe) {
            Log.e(internalClassName,"NullPointerException: "+npe.toString());
            npe.printStackTrace();
        } catch (Exception e) {
            Log.i(internalClassName,"Exception: "+e.toString());
            // Clearing the cached device after a send failure makes the next printInBTDevice look
            // the printer up and reconnect instead of reusing a broken socket.
            KitchenGlobalsNew.mmDevice = null;
            e.printStackTrace();
        }
        return printedData;
    }

    /**
     * Closes the output stream, input stream and socket in that order, then clears mmDevice so the
     * next print reconnects. If any of these is null, the NullPointerException stops the sequence
     * before mmDevice is cleared. Errors are logged and not passed to the caller.
     */
    void bluetoothCloseDevice() throws IOException {
        Log.i(internalClassName, "bluetoothCloseDevice");
        try {
            KitchenGlobalsNew.mmOutputStream.close();
            KitchenGlobalsNew.mmInputStream.close();
            KitchenGlobalsNew.mmSocket.close();
            KitchenGlobalsNew.mmDevice = null;
            Log.i(internalClassName, "Cerrado OK");
        } catch (NullPointerException npe) {
            Log.e(internalClassName,	"NullPointerException: "+npe.toString());
            npe.printStackTrace();
        } catch (Exception e) {
            Log.e(internalClassName,"Exception: "+e.toString());
            e.printStackTrace();
        }
    }



    private void searchUsbDevice( int myUsbDeviceID, String myUsbVendorProduct) {
        Log.i(internalClassName, "searchUsbDevice");
        UsbManager mUsbManager = (UsbManager) getSystemService(Context.USB_SERVICE);

        usbInterfaceFound = null;
        usbEndPointOut = null;
        usbEndPointIn = null;

        HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();
        Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
        int intf;
        while(deviceIterator.hasNext()){
            UsbDevice usbDevice = deviceIterator.next();
            Log.i("Buscndo =","???="+ usbDevice.getDeviceId());
            if ( myUsbDeviceID > 0 ) {
                if ( myUsbDeviceID ==  usbDevice.getDeviceId()) {
                    Log.i("envontrados=","OKKKKKK=" + usbDevice.getDeviceId());
                    usbDeviceFound = usbDevice;
                }
            } else {
                if ( myUsbVendorProduct.equals(String.valueOf(usbDevice.getVendorId()) + "_" + String.valueOf(usbDevice.getProductId())) ) {
                    Log.i("envontrados=","OKKKKKK="	+ usbDevice.getDeviceId());
                    usbDeviceFound = usbDevice;
                }
            }

        }
        if ( usbDeviceFound == null ) {
            Toast.makeText(this, R.string.no_device, Toast.LENGTH_LONG).show();
        } else {
            // Datos del device
            String mensaje = usbDeviceFound.toString() + "\n" +
                    "DeviceID: " + usbDeviceFound.getDeviceId() + "\n" +
                    "DeviceName: " + usbDeviceFound.getDeviceName() + "\n" +
                    "DeviceClass: " + usbDeviceFound.getDeviceClass() + "\n" +
                    "DeviceSubClass: " + usbDeviceFound.getDeviceSubclass() + "\n" +
                    "VendorID: " + usbDeviceFound.getVendorId() + "\n" +
                    "ProductID: " + usbDeviceFound.getProductId() + "\n" +
                    "InterfaceCount: " + usbDeviceFound.getInterfaceCount();

            Log.i(internalClassName,"="+ mensaje);


            for (intf = 0; intf < usbDeviceFound.getInterfaceCount(); intf++) {
                UsbInterface usbIf = usbDeviceFound.getInterface(intf);
                UsbEndpoint epOut = null;
                UsbEndpoint epIn = null;
                int epCount = usbIf.getEndpointCount();
                if ( epCount >= 2 ) {
                    for (int ep = 0; ep < epCount; ep++) {
                        if ( usbIf.getEndpoint(ep).getType() == UsbConstants.USB_ENDPOINT_XFER_BULK ) {
                            if ( usbIf.getEndpoint(ep).getDirection() == 0 ) {
                                epOut = usbIf.getEndpoint(ep);
                            } else if ( usbIf.getEndpoint(ep).getDirection() == 128 ) {
                                epIn = usbIf.getEndpoint(ep);
                            }
                        }
                    }
                    if ( epOut != null && epIn != null ) {
                        usbInterfaceFound = usbIf;
                        usbEndPointOut = epOut;
                        usbEndPointIn = epIn;
                    }
                }
            }
            if ( usbInterfaceFound == null ) {
                Log.i(internalClassName, "Error ");
            } else {
                String datos = "UsbInterface found: " +
                        usbInterfaceFound.toString() +
                        "\n\n" +
                        "Endpoint OUT: " +
                        usbEndPointOut.toString() +
                        "\n\n" +
                        "Endpoint IN: " +
                        usbEndPointIn.toString();

                Log.i(internalClassName,"Datos="+ datos);
            }
        }
    }

    private boolean connectToUsbDevice( int myUsbDeviceID, String myUsbVendorProduct) {
        Log.i(internalClassName, "connectToUsbDevice");
        Log.i(internalClassName, "deviceNumber="+String.valueOf(myUsbDeviceID)+"vendorProduct="+myUsbVendorProduct);
        boolean printedData = false;
        searchUsbDevice(myUsbDeviceID, "");
        if ( usbInterfaceFound != null ) {
            printedData = setupUsbComm();
        } else {
            printedData = false;
            searchUsbDevice(0, myUsbVendorProduct);
            if ( usbInterfaceFound != null ) {
                printedData = setupUsbComm();
            }
        }
        return printedData;
    }



    private boolean setupUsbComm() {
        Log.i(internalClassName, "setupUsbComm");
        UsbManager mUsbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
        boolean printedData = true;
        Boolean permitWorldToDisable = mUsbManager.hasPermission(usbDeviceFound);
        Log.i(internalClassName, "setupUsbComm 1");
        if (permitWorldToDisable) {
            // Yes, we are allowed to use this device.

            usbDeviceConnection = mUsbManager.openDevice(usbDeviceFound);
            if ( usbDeviceConnection != null ) {

                usbDeviceConnection.claimInterface(usbInterfaceFound, true);
            }
        }

        else {
            // We do not have permission, so ask for it.
            mUsbManager.requestPermission(usbDeviceFound, mPermissionIntent);
            Toast.makeText(this, getString(R.string.permission_to_read) + permitWorldToDisable, Toast.LENGTH_LONG).show();
            printedData = false;
        }
        return printedData;
    }


    private final BroadcastReceiver mUsbDeviceReceiver = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {


            Log.i("BroadcastReceiver=","onReceive");



        }

    };


    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent data) {
    }


    @Override
    protected void onDestroy() {

        // Removes the receiver for both actions registered in init.
        unregisterReceiver(mUsbDeviceReceiver);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    // ASYNC NETPRINT
    public static void sendAsyncDataToPrinter(String printerip, int printerport, String myDataToPrint, Context context) {
        Log.e(internalClassName, "sendAsyncUrlData :"+ printerip);
        Log.e(internalClassName, "port             :"+printerport);
        Log.e(internalClassName, "datos            :"+myDataToPrint);

        if (asyncnetprint == null) {
            // create new instance of AsyncNetPrint
            Log.e(internalClassName, "Start AsyncNetPrint:");
            asyncnetprint = new AsyncNewPrintNew();
        }else{
            // print status
            Log.e(internalClassName, "AsyncNetPrint Actual Status :");
            Log.e(internalClassName, "        getInitialicing:"+AsyncNewPrintNew.getInitialicing());
            Log.e(internalClassName, "        getOperative   :"+AsyncNewPrintNew.getOperative());
            Log.e(internalClassName, "        getError       :"+AsyncNewPrintNew.getError());
        }
        // The callback is reassigned on every call because the worker outlives the activity that
        // first created it.
        asyncnetprint.printerCallBack = KitchenPrintActivityNew.delegatePrintServices;
        asyncnetprint.initialice(M.key_kitchen,myDataToPrint, printerip, printerport,context);
    }


    @Override
    public void statusChange() {
    }


    @Override
    public void processStringCallBack(String bytesReaded) {

    }


    @Override
    public void processUpdate(int progress) {

    }


    @Override
    public void printResult(String result) {

            if(fromWeb){
                if(!lastIdFromServer.equals("0")){
                    // Looper.prepare gives the current thread a Looper for the request; it throws
                    // if the thread already has one. The looper is quit before loop() is entered,
                    // so loop() returns without blocking this thread.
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
            }
            finish();

    }


    @Override
    public void printErrorResult(String error) {

    }


    public void onEventMainThread(String e) {

    }

    /**
     * Asks the server for a pending job by sending the stored link_code and an id. The id is "0"
     * on the first request and afterwards the id returned with the previous job.
     */
    private void getPendingDataToPrintFromWeb(String my_string_id) {
        Log.e(internalClassName, "getPendingDataToPrintFromWeb string_id="+my_string_id);
        JSONObject obj1 = new JSONObject();
        try {
            obj1.put("linkcode", KitchenGlobalsNew.link_code);
            obj1.put("id", my_string_id);
            sendAsyncUrlData(obj1, "getdata", KitchenGlobals.server_getData);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }
    // ASYNC URL
    public void sendAsyncUrlData(JSONObject jsondata, String process, String url) {

        Log.e(internalClassName, "sendAsyncUrlData :"+ process +" url="+KitchenGlobalsNew.getServerUrl()+url);
        AsyncUrlGet asyncurl = new AsyncUrlGet();
        asyncurl.initialice(KitchenPrintActivityNew.delegateAsyncResponse,activity,KitchenGlobalsNew.getServerUrl()+url,jsondata);
        asyncurl.processName = process;
        asyncurl.execute();
    }
    @Override
    public void processFinish(String output) {
        Log.d(internalClassName,"processFinish= : "+ output);
        try {

            JSONObject objs = new JSONObject(output);
            String async_process =objs.getString("async");
            String user_process = objs.getString("process");
            String data=objs.getString("data");
            String result=objs.getString("result");
            Boolean issuccess=false;
            if(result.equals("ok")){
                issuccess=true;
            }
            if(issuccess){
                if(async_process.equals("geturl")){
                    if(user_process.equals("getdata")){
                        // The data field is itself a JSON string holding the ticket under "data"
                        // and an optional next id. Example: {"data":"Table 4","id":"17"} sets
                        // datos to "Table 4$intro$" and lastIdFromServer to "17".
                        JSONObject jsonObject = new JSONObject(data);
                        this.datos = jsonObject.getString("data");
                        // Reset before reading so that a reply without an id ends the chain
                        // instead of repeating the previous id.
                        lastIdFromServer="0";
                        if(jsonObject.has("id")){
                            lastIdFromServer = jsonObject.getString("id");
                        }
                        // The $intro$ marker is appended to every fetched ticket before printing.
                        if(!datos.equals("")){
                            datos=datos+"$intro$";
                            // a USB or Bluetooth job goes on to the next one only once printed, as a
                            // network job does through printResult; a failed one stays for Send
                            boolean printed = tryToPrint();
                            if ( directPrinterDeviceType != 1 && printed ) {
                                if(!lastIdFromServer.equals("0")){
                                    getPendingDataToPrintFromWeb(lastIdFromServer);
                                }else{
                                    finish();
                                }
                            }
                        }else{
                            // An empty job moves on to the next id. With no next id, the activity
                            // stays open without finishing.
                            if(!lastIdFromServer.equals("0")){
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



}
