/*
 * Takes one bill in the print markup from the launching intent and sends it to the printer type
 * stored in Globals, as loaded from the shared preferences. tryToPrint picks the path: raw bytes
 * from preparedBytes over USB or a Bluetooth socket, the static AsyncNetPrint for network
 * printers, a bound printer service driven line by line in possiflowprint, or helper classes for
 * other types. Paths that finish at once return true and the screen closes. The network and
 * bound-service paths close it later, from printResult or from the service job. A failed attempt
 * leaves the buttons so the user can retry, open the settings or close.
 */
package com.brileno.royalpos.print;

import android.app.Activity;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.brileno.royalpos.R;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.print.netprint.AsyncNetPrint;
import com.brileno.royalpos.print.netprint.AsyncPrintCallBack;
import com.brileno.royalpos.print.newbluetooth.GlobalsNew;
import com.brileno.royalpos.universalprinter.Globals;
import com.brileno.royalpos.utils.AidlUtil;
import com.brileno.royalpos.utils.BitmapUtil;

import java.io.DataOutputStream;
import java.io.File;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.nyx.printerservice.print.IPrinterService;
import net.nyx.printerservice.print.PrintTextFormat;

/**
 * Headless bill printer. Callers put the receipt in the receipt markup as Intent.EXTRA_TEXT
 * ("internal" hides the settings button). The text goes to the bill printer chosen in the printer
 * settings (Globals.deviceType): network as ESC/POS over a socket to deviceIP:devicePort, USB and
 * Bluetooth as ESC/POS bytes, the vendor terminals through their own classes. The screen closes
 * when the job is handed over; if it cannot be, it stays with retry, settings and close buttons.
 */
public class PrintActivity extends Activity implements AsyncPrintCallBack {

    /**
     * Log tag shared by the instance methods and the static sendAsyncDataToPrinter.
     */
    private static String internalClassName = "PrintActivity";
    /**
     * Action of the broadcast PendingIntent handed to GlobalsNew for the USB permission request;
     * PrintMainActivity uses the same string.
     */
    private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";
    /**
     * Created on the first network print and reused by every later PrintActivity, so it outlives
     * the screen that made it.
     */
    private static AsyncNetPrint asyncnetprint = null;
    /**
     * The newest PrintActivity, set in onCreate; each network job reports printResult to it.
     */
    private static AsyncPrintCallBack delegatePrintServices = null;

    // whether the bill starts with the outlet logo (logo.png and the logo print option)
    public static boolean islogo = false;

    /**
     * True when the intent carries an "internal" extra, as the settings screen's test print does.
     */
    private boolean internal = false;
    String dataToPrint = "";
    SharedPreferences sharedPrefs = null;

    /**
     * Created while the activity is built on the main thread, so posted work such as the delayed
     * Bluetooth close runs on the UI thread.
     */
    private final Handler handler = new Handler();
    /**
     * Runs the bound-service print jobs one at a time off the UI thread; onDestroy shuts it down.
     */
    private final ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
    private IPrinterService printerService;
    /**
     * Set only from bindService's result, so unbindService is never called without a successful
     * bind.
     */
    private boolean possiflowBound = false;

    private final ServiceConnection connService = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            printerService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            printerService = IPrinterService.Stub.asInterface(service);
            if (printerService != null) {
                // Printing starts 200 ms after the bind, with whatever dataToPrint holds then;
                // possiflowprint hands the work to the executor.
                handler.postDelayed(() -> possiflowprint(dataToPrint), 200);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the first print so a network job started below reports back to this instance.
        delegatePrintServices = this;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.print_layout);

        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Fills Globals.deviceType and the connection fields that tryToPrint reads.
        Globals.loadPreferences(sharedPrefs);

        internal = getIntent().hasExtra("internal");
        dataToPrint = "";
        if (getIntent().hasExtra(Intent.EXTRA_TEXT)) {
            dataToPrint = getIntent().getStringExtra(Intent.EXTRA_TEXT);
        }
        // getStringExtra can return null, so the text is kept non-null for split and replace
        // later.
        if (dataToPrint == null) {
            dataToPrint = "";
        }
        File logo = new File(AppConst.folder_dir + "logo.png");
        // Static, so AsyncNetPrint, preparedBytes and possiflowprint all see the same logo choice
        // for this bill.
        islogo = logo.exists() && M.getCustomPrint(M.key_logo, this);

        // finish() only schedules the close, so the buttons below are still wired when the first
        // attempt fails.
        if (tryToPrint()) {
            finish();
        }

        try {
            Button button = findViewById(R.id.send);
            Button buttonclose = findViewById(R.id.close);
            Button buttonconfig = findViewById(R.id.config);
            if (internal) {
                buttonconfig.setVisibility(View.GONE);
            }
            buttonconfig.setOnClickListener(v -> loadCondigActivity());
            button.setOnClickListener(v -> {
                if (tryToPrint()) {
                    finish();
                }
            });
            buttonclose.setOnClickListener(v -> finish());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadCondigActivity() {
        Intent intent = new Intent(getApplicationContext(), PrintMainActivity.class);
        // The activity is started from the application context, which has no task of its own, so a
        // new task flag is needed.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getApplicationContext().startActivity(intent);
    }

    /**
     * Returns true when the job has been handed to the printer and the screen may close. The
     * network job closes the screen itself once the socket has taken it (printResult).
     */
    private boolean tryToPrint() {
        // Returns false for any type not listed, such as 0 when nothing has been chosen, which
        // leaves the retry screen up.
        Log.i(internalClassName, "tryToPrint deviceType=" + Globals.deviceType);
        switch (Globals.deviceType) {
            case 1: //Network printer
                sendAsyncDataToPrinter(Globals.deviceIP, Globals.devicePort, dataToPrint);
                dataToPrint = "";   // a job not sent stays queued in AsyncNetPrint for the retry
                return false;
            case 3: //USB printer
                return printInUsbDevice(Globals.usbDeviceID, Globals.usbVendorID + "_" + Globals.usbProductID);
            case 4: //Bluetooth printer
                return printInBTDevice(Globals.blueToothDeviceAdress);
            case 5: //Sunmi built-in printer
                // The built-in printer takes plain text, so the markup is converted by
                // prepareDataToPrint1 instead of into ESC/POS bytes.
                AidlUtil.getInstance().printText(GlobalsNew.prepareDataToPrint1(dataToPrint), PrintFormat.sunmi_font, true, false);
                AidlUtil.getInstance().cuttpaper();
                return true;
            case 11:
            case -1:
            case -2:
                // Types 11, -1 and -2 all go through PrintReceipt; the last argument comes from
                // the tvs4103 custom setting.
                PrintReceipt printReceipt = new PrintReceipt(PrintActivity.this);
                printReceipt.connectToPrinter(dataToPrint, false, M.isCustomAllow(M.tvs4103_device, PrintActivity.this));
                return true;
            case -3: //possiflow printer service
                // Returns false because the bind only starts the job; onServiceConnected prints
                // and the service job closes the screen.
                bindPossiflowService();
                return false;
        }
        return false;
    }

    // the bill with its logo first, as printer bytes
    private byte[] preparedBytes() {
        // Works on a copy, so dataToPrint stays as received for a retry.
        String data = dataToPrint;
        if (islogo) {
            Bitmap logo = BitmapFactory.decodeFile(AppConst.folder_dir + "logo.png");
            // The logo goes in front of the bill as a centred image in the printer's markup.
            data = "$al_center$" + Globals.getImageDataPosPrinterLogo(logo) + data;
        }
        // a {{(value)}} line (the order time of a Bluetooth bill) prints as its barcode, as possiflowprint draws it
        for (String lin : data.split("\n")) {
            if (lin.startsWith("{{(")) {
                // replace swaps every copy of that line's text; the loop walks the lines split
                // before the first change, so inserted image data is not scanned again.
                data = data.replace(lin, "$al_center$" + Globals.getImageDataPosPrinterLogo(BitmapUtil.generateBitmap(lin.replace("{{(", "").replace(")}}", ""), 8, 400, 100)));
            }
        }
        if (AppConst.upi_qrcode != null) {   // the bill's UPI QR before its cut, as AsyncNetPrint sends it
            // Each $cutt$ gets the QR image first, so a bill with two cuts prints the QR twice.
            data = data.replace("$cutt$", "$al_center$" + Globals.getImageDataPosPrinterLogo(AppConst.upi_qrcode) + "\n$cutt$");
        }
        return Globals.stringToBytesASCII(Globals.prepareDataToPrint(data));
    }

    private boolean printInUsbDevice(int deviceNumber, String vendorProduct) {
        GlobalsNew.xcontext = this;
        GlobalsNew.mPermissionIntent = PendingIntent.getBroadcast(this, 0, new Intent(ACTION_USB_PERMISSION), PendingIntent.FLAG_IMMUTABLE);
        // Bytes are sent only when the connect call succeeds and both the connection and the
        // output endpoint exist.
        if (GlobalsNew.connectToUsbDevice(deviceNumber, vendorProduct)
                && GlobalsNew.usbDeviceConnection != null && GlobalsNew.usbEndPointOut != null) {
            byte[] dataRaw = preparedBytes();
            // The bulk transfer waits up to 10 s; it returns the bytes sent or a negative value on
            // failure, and only a negative result counts as a failed print.
            int rta = GlobalsNew.usbDeviceConnection.bulkTransfer(GlobalsNew.usbEndPointOut, dataRaw, dataRaw.length, 10000);
            Log.i(internalClassName, "printInUsbDevice: " + rta);
            return rta >= 0;
        }
        Log.i(internalClassName, "printInUsbDevice: no device");
        return false;
    }

    /**
     * Finds the paired printer with this address, opens its serial socket, and sends the bill.
     */
    private boolean printInBTDevice(String deviceAdress) {
        try {
            GlobalsNew.mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (GlobalsNew.mBluetoothAdapter == null) {
                Log.e(internalClassName, "No bluetooth adapter available");
                return false;
            }
            if (!GlobalsNew.mBluetoothAdapter.isEnabled()) {
                // The user is asked to switch Bluetooth on and the attempt counts as failed; the
                // retry button tries again afterwards.
                startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 0);
                return false;
            }
            BluetoothDevice found = null;
            Set<BluetoothDevice> pairedDevices = GlobalsNew.mBluetoothAdapter.getBondedDevices();
            for (BluetoothDevice device : pairedDevices) {
                // Only an exact address match among the bonded devices is used; nothing is
                // discovered here.
                if (device.getAddress().equals(deviceAdress)) {
                    found = device;
                    break;
                }
            }
            if (found == null) {
                Log.i(internalClassName, "printer not paired: " + deviceAdress);
                return false;
            }
            GlobalsNew.mmDevice = found;
            UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
            // Opens an RFCOMM socket to the service record with this UUID; connect blocks on the
            // UI thread until it links or throws.
            GlobalsNew.mmSocket = found.createRfcommSocketToServiceRecord(uuid);
            GlobalsNew.mmSocket.connect();
            GlobalsNew.mmOutputStream = GlobalsNew.mmSocket.getOutputStream();
            DataOutputStream writer = new DataOutputStream(GlobalsNew.mmOutputStream);
            byte[] dataRaw = preparedBytes();
            writer.write(dataRaw, 0, dataRaw.length);
            writer.flush();
            // let the printer take the buffered bytes before the link closes
            handler.postDelayed(this::bluetoothCloseDevice, 3000);
            return true;
        } catch (Exception e) {
            Log.e(internalClassName, "Bluetooth: " + e);
            // Any failure after the socket is made, including connect, closes what was opened, so
            // the next try starts fresh.
            bluetoothCloseDevice();
            return false;
        }
    }

    /**
     * The fields are cleared even when closing throws, so no later print reuses a broken socket.
     */
    private void bluetoothCloseDevice() {
        try {
            if (GlobalsNew.mmOutputStream != null) GlobalsNew.mmOutputStream.close();
            if (GlobalsNew.mmSocket != null) GlobalsNew.mmSocket.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        GlobalsNew.mmOutputStream = null;
        GlobalsNew.mmSocket = null;
        GlobalsNew.mmDevice = null;
    }

    private void bindPossiflowService() {
        Intent intent = new Intent();
        intent.setPackage("net.nyx.printerservice");
        intent.setAction("net.nyx.printerservice.IPrinterService");
        // bindService returns false when no service answers this package and action; then nothing
        // prints and the screen stays.
        possiflowBound = bindService(intent, connService, Context.BIND_AUTO_CREATE);
    }

    /**
     * Line by line on the possiflow service: images for {{( )}} lines, text otherwise (larger for
     * $big lines), then paper out and the cash box.
     */
    private void possiflowprint(String data) {
        final PrintActivity context = this;
        singleThreadExecutor.submit(() -> {
            PrintFormat printformat = new PrintFormat(context);
            // One format object is reused for every text line, with each setting set again per
            // line.
            PrintTextFormat textFormat = new PrintTextFormat();
            try {
                if (islogo) {
                    printerService.printBitmap(BitmapFactory.decodeFile(AppConst.folder_dir + "logo.png"), 1, 1);
                }
                for (String lin : data.split("\n")) {
                    // The footer image prints only when its file exists and the footer-image print
                    // option is on; otherwise the line is dropped.
                    if (lin.equals("{{(footerBitMap)}}")) {
                        File file = new File(AppConst.folder_dir + "footerimg.png");
                        if (file.exists() && M.getCustomPrint(M.key_footer_img, context)) {
                            printerService.printBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()), 1, 1);
                        }
                    } else if (lin.startsWith("{{(")) {
                        String value = lin.replace("{{(", "").replace(")}}", "");
                        // A value starting with {{u}} becomes a UPI QR code; any other value
                        // becomes a barcode, so "{{(1234)}}" prints "1234" as a barcode.
                        Bitmap bitmap = value.startsWith("{{u}}") ? printformat.generateUPIQR(value.replace("{{u}}", ""))
                                : BitmapUtil.generateBitmap(value, 8, 400, 100);
                        if (bitmap != null) {
                            printerService.printBitmap(bitmap, 1, 1);
                        }
                    } else if (lin.trim().length() > 0 && !lin.contains("$cutt") && !lin.contains("$drawer$")) {
                        textFormat.setFont(4);
                        textFormat.setAli(1);
                        textFormat.setStyle(lin.contains("$bold$") ? 1 : 0);
                        textFormat.setTextSize(lin.contains("$big") ? 30 : 22);
                        printerService.printText(GlobalsNew.prepareDataToPrint1(lin), textFormat);
                    }
                }
                printerService.paperOut(80);
                printerService.openCashBox();
                // Closes on the UI thread only after the whole bill, the paper feed and the cash
                // box have gone through.
                runOnUiThread(context::finish);
            } catch (RemoteException e) {
                Log.d(internalClassName, "possiflow: " + e.getMessage());
                // stay open for the retry, which binds the service afresh
                runOnUiThread(() -> {
                    // Unbinding here lets the retry's tryToPrint bind again and reach
                    // onServiceConnected with a fresh service.
                    if (possiflowBound) {
                        unbindService(connService);
                        possiflowBound = false;
                    }
                    printerService = null;
                });
            }
        });
    }

    /**
     * Static so it needs no instance; the callback is set on every call so the shared
     * AsyncNetPrint reports to the newest screen.
     */
    public static void sendAsyncDataToPrinter(String urlToPrint, int portToPrint, String dataToPrint) {
        if (asyncnetprint == null) {
            asyncnetprint = new AsyncNetPrint();
        } else {
            // Only logged when an earlier job's instance is reused, to show the state it was left
            // in.
            Log.e(internalClassName, "AsyncNetPrint status: initialicing=" + AsyncNetPrint.getInitialicing()
                    + " operative=" + AsyncNetPrint.getOperative() + " error=" + AsyncNetPrint.getError());
        }
        asyncnetprint.printerCallBack = delegatePrintServices;
        // The logo flag is passed so the network job adds the logo, as preparedBytes does for USB
        // and Bluetooth.
        asyncnetprint.initialice(dataToPrint, urlToPrint, portToPrint, islogo, false);
    }

    @Override
    public void printResult(String datos) {
        // The network job has taken the bill, so the screen closes.
        finish();
    }

    /**
     * Left empty, so a failed network job keeps the screen open for retry.
     */
    @Override
    public void printErrorResult(String datos) {
    }

    @Override
    public void statusChange() {
    }

    @Override
    protected void onDestroy() {
        // Unbinds only when still bound; the catch path in possiflowprint may already have done
        // it.
        if (possiflowBound) {
            unbindService(connService);
        }
        // shutdown lets a queued job finish but takes no new ones.
        singleThreadExecutor.shutdown();
        super.onDestroy();
    }
}
