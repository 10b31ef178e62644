/*
 * Shows a finished cash sale's receipt, takes the customer's signature on it, and uploads the
 * signed receipt through the shared MSWisepadController; the reply appears in a dialog whose
 * button closes the screen. When printer support is on, the activity binds to
 * MswipePrinterService, renders the receipt to bytes with ReceiptUtility and hands them to the
 * service, queuing the request if the service is not yet connected. Printer events come back
 * through PrinterListner, which re-enables the print action, sends queued prints on connection and
 * turns states, results and errors into dialogs or toasts. A gateway listener swaps and pulses the
 * host-status icon in the top bar.
 */
package com.mivanor.wisepos.demo.sdk.view.cashorbanksale;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bbpos.simplyprint.SimplyPrintController;
import com.mivanor.sdk.network.MSGatewayConnectionListener;
import com.mivanor.wisepad.sdk.MSWisepadController;
import com.mivanor.wisepad.sdk.component.CashSaleReceiptView;
import com.mivanor.wisepad.sdk.data.CashSaleReceiptResponseData;
import com.mivanor.wisepad.sdk.data.CashSaleResponseData;
import com.mivanor.wisepad.sdk.data.MSDataStore;
import com.mivanor.wisepad.sdk.data.ReceiptData;
import com.mivanor.wisepad.sdk.listeners.MSWisepadControllerResponseListener;
import com.mivanor.wisepos.demo.sdk.Manager.services.MswipePrinterListner;
import com.mivanor.wisepos.demo.sdk.Manager.services.MswipePrinterService;
import com.mivanor.wisepos.demo.sdk.customviews.CustomProgressDialog;
import com.mivanor.wisepos.demo.sdk.customviews.ListAdapter;
import com.mivanor.wisepos.demo.sdk.data.AppSharedPrefrences;
import com.mivanor.wisepos.demo.sdk.data.MyApplication;
import com.mivanor.wisepos.demo.sdk.util.Constants;
import com.mivanor.wisepos.demo.sdk.util.ReceiptUtility;
import com.brileno.royalpos.R;

import java.util.ArrayList;
import java.util.Hashtable;

public class CashSaleSignatureView extends Activity {
    public static final String log_tab = "CashSaleSignatureView=>";
    CustomProgressDialog mProgressActivity = null;
    String title = "";
    /**
     * Screen density from the display metrics, stored in onCreate.
     */
    float scale = 0;
    MyApplication myApplication = null;
    /**
     * Receipt content taken from mCashSaleResponseData in onCreate; printReceipt renders it.
     */
    ReceiptData mReceiptData = null;

    private MSWisepadController mMSWisepadController = null;
    /**
     * Receipt view that also supplies the signature calls used by the submit, clear and print
     * actions.
     */
    private CashSaleReceiptView mCashSaleReceiptView = null;
    private CashSaleResponseData mCashSaleResponseData = null;
    Animation alphaAnim;

    ImageView imgHostConnectionStatus;

    /**
     * Byte buffers built by printReceipt; each call replaces the list with one rendered receipt.
     */
    private ArrayList<byte[]> receipts;
    /**
     * Request code sent with the system Bluetooth-enable request when the printer reports
     * BLUETOOTH_OFF.
     */
    private static final int REQUEST_ENABLE_BT = 0;

    /**
     * The current printer message dialog; showPrinterDialog dismisses it before creating a new
     * one, so one is open at a time.
     */
    private Dialog mDialogPrinter;

    RelativeLayout mRLTPrint;

    int bluetoothConnectionState = 0;
    /**
     * Devices reported with a MULTIPLE_PAIRED_DEVICE error; the chooser lists their names in this
     * order, so a clicked row's position indexes straight back into this list.
     */
    ArrayList<BluetoothDevice> pairedDevicesFound = new ArrayList<>();
    /**
     * Cleared when the printer disconnects or reports a connection error.
     */
    boolean wisePadDeviceConnecting = false;

    boolean isonPrinterOperationEnd = false;
    /**
     * While true, showPrinterDialog shows nothing.
     */
    boolean isUploadingSignature = false;

    /**
     * Compared case-insensitively with "backbutton", "onlinesubmit" and "stopbluetooth" by
     * EMVProcessTask and the printer callbacks to decide whether to cancel the wait or close the
     * screen; both task callbacks reset it to empty.
     */
    String mstrEMVProcessTaskType = "";
    EMVProcessTask mEMVProcessTask = null;

    /**
     * Set when the service connects and cleared when it disconnects; printReceipt prints only
     * while it is non-null.
     */
    MswipePrinterService mPrinterConnectionService;
    /**
     * True as soon as a bind is requested, not when it completes, so printReceipt does not start a
     * second bind while the first is pending.
     */
    boolean isBound = false;
    /**
     * Set when a print is requested before the service is connected; with signature printing on,
     * the CONNECTED handler clears it as it prints.
     */
    boolean isPrintRequestInQue = false;

    /**
     * Set while a job is handed to the service; the connection-state, connection-error, result,
     * operation-end and error callbacks clear it.
     */
    boolean isPrinterStarted = false;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the back key keeps the user on this screen; it is closed through the upload
        // response dialog's button or by EMVProcessTask.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView installs the layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.cashsale_singnature);
        this.myApplication = MyApplication.getApplicationDataSharedInstance();
        this.scale = getResources().getDisplayMetrics().density;
        this.title = getIntent().getStringExtra("title");
        // Gets the shared controller configured with the stored gateway environment and network
        // source; the observer passed here drives the host-status icon.
        this.mMSWisepadController = MSWisepadController.getSharedMSWisepadController(this, AppSharedPrefrences.getAppSharedPrefrencesInstace().getGatewayEnvironment(), AppSharedPrefrences.getAppSharedPrefrencesInstace().getNetworkSource(), new MSGatewayConncetionObserver());
        // The caller must supply the sale result under "cashSaleResponseData"; it is dereferenced
        // below without a null check.
        this.mCashSaleResponseData = (CashSaleResponseData) getIntent().getSerializableExtra("cashSaleResponseData");

        if (this.title == null) {
            this.title = "cash sale";
        }
        this.mReceiptData = this.mCashSaleResponseData.getReceiptData();
        initViews();
        // Binding here lets the service connect the printer early; otherwise printReceipt starts
        // the bind on demand.
        if (AppSharedPrefrences.getAppSharedPrefrencesInstace().isPrinterSupportRequired()) {
            doBindService();
        }
    }

    /**
     * Fills the top bar and receipt view, and wires the submit, clear and print actions.
     */
    public void initViews() {
        ((TextView) findViewById(R.id.topbar_LBL_heading)).setText(this.title);
        ((TextView) findViewById(R.id.topbar_LBL_heading)).setTypeface(this.myApplication.fontMedium);
        ((RelativeLayout) findViewById(R.id.top_bar_REL_content)).setBackgroundColor(getResources().getColor(R.color.green));
        ((LinearLayout) findViewById(R.id.topbar_LNR_topbar_menu)).setVisibility(View.GONE);


        ((TextView) findViewById(R.id.creditsale_TXT_removecard)).setVisibility(View.GONE);

        this.mCashSaleReceiptView = (CashSaleReceiptView) findViewById(R.id.cashsalereceiptview_CSRV_receipt);
        // Gives the receipt view the sale data and the stored currency code.
        this.mCashSaleReceiptView.setCashSaleResponseData(this.mCashSaleResponseData, AppSharedPrefrences.getAppSharedPrefrencesInstace().getCurrencyCode());
        this.mCashSaleReceiptView = (CashSaleReceiptView) findViewById(R.id.cashsalereceiptview_CSRV_receipt);

        ((ImageButton) findViewById(R.id.creditsale_BTN_submitsignature)).setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                // Upload requires a drawn signature; without one a dialog asks the customer to
                // sign.
                if (CashSaleSignatureView.this.mCashSaleReceiptView.isSignatureDrawn()) {
                    // ignore repeated taps within two seconds
                    if (System.currentTimeMillis() - lastRequestTime >= 2000) {
                        // Uploads the sale data with the signed receipt view using the stored
                        // reference id and session token; the reply arrives in
                        // MSWisepadControllerResponseListenerObserver, which dismisses the
                        // progress dialog shown next.
                        CashSaleSignatureView.this.mMSWisepadController.processCashSaleReceipt(AppSharedPrefrences.getAppSharedPrefrencesInstace().getReferenceId(), AppSharedPrefrences.getAppSharedPrefrencesInstace().getSessionToken(), CashSaleSignatureView.this.mCashSaleResponseData, CashSaleSignatureView.this.mCashSaleReceiptView, new MSWisepadControllerResponseListenerObserver());
                        CashSaleSignatureView.this.mProgressActivity = new CustomProgressDialog(CashSaleSignatureView.this, CashSaleSignatureView.this.title);
                        CashSaleSignatureView.this.mProgressActivity.show();
                    }
                    // The time is recorded on every tap, even ignored ones, so the window
                    // restarts: taps at 0 s, 1.5 s and 3 s send only the first, since 3 − 1.5 =
                    // 1.5 s is still under 2 s.
                    lastRequestTime = System.currentTimeMillis();
                    return;
                }
                Constants.showDialog(CashSaleSignatureView.this, CashSaleSignatureView.this.title, CashSaleSignatureView.this.getString(R.string.cashsalesignatureactivity_please_sign_the_receipt_to_proceed));

            }
        });

        ((ImageButton) findViewById(R.id.cashsalereceiptview_BTN_clear)).setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                CashSaleSignatureView.this.mCashSaleReceiptView.clearSignature();
            }
        });

        mRLTPrint = (RelativeLayout) findViewById(R.id.creditsale_REL_print_action);
        mRLTPrint.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                // With signature printing on, the receipt prints only once signed, because the
                // signature goes into the printed output; with it off, printing starts at once.
                if (AppSharedPrefrences.getAppSharedPrefrencesInstace().isPrintSignatureRequired()) {
                    if (CashSaleSignatureView.this.mCashSaleReceiptView.isSignatureDrawn()) {
                        CashSaleSignatureView.this.printReceipt();
                    } else {
                        Constants.showDialog(CashSaleSignatureView.this, CashSaleSignatureView.this.title, CashSaleSignatureView.this.getString(R.string.cashsalesignatureactivity_please_sign_the_receipt_to_proceed));
                    }
                } else {
                    CashSaleSignatureView.this.printReceipt();
                }
            }
        });
        // The print action is hidden when signature printing is off; printer callbacks make it
        // visible again later.
        if (!AppSharedPrefrences.getAppSharedPrefrencesInstace().isPrintSignatureRequired()) {
            mRLTPrint.setVisibility(View.GONE);
        }

        // Starts hidden; the gateway observer changes only its image and animation.
        imgHostConnectionStatus = (ImageView) findViewById(R.id.topbar_IMG_position2);
        imgHostConnectionStatus.setVisibility(View.INVISIBLE);
        // Pulse played on the icon while the gateway is connecting or disconnected.
        alphaAnim = AnimationUtils.loadAnimation(this, R.anim.alpha_anim);
    }

    /**
     * Closes the screen; called from the upload response dialog's button.
     */
    public void doneWithCreditSale() {
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Releases the printer service before teardown; doUnbindService does nothing if no bind
        // was requested.
        doUnbindService();
        super.onDestroy();
    }

    /**
     * Time of the last submit tap in milliseconds, used for the two-second debounce; the initial 0
     * lets the first tap through.
     */
    private long lastRequestTime = 0;

    /**
     * Renders and sends the receipt when the service is connected; otherwise queues the request.
     */
    private void printReceipt() {
        if (isBound && mPrinterConnectionService != null) {

            isPrinterStarted = true;
            ReceiptUtility receiptUtility = new ReceiptUtility(this);
            receipts = new ArrayList<byte[]>();
            // ReceiptUtility turns the receipt data and captured signature into printer bytes,
            // given the signature-printing setting and the CASH receipt type.
            receipts.add(receiptUtility.printReceipt(mReceiptData, mCashSaleReceiptView.getSignature(),
                    AppSharedPrefrences.getAppSharedPrefrencesInstace().isPrintSignatureRequired(), ReceiptUtility.TYPE.CASH));
            // Only the first buffer is sent; the list holds one receipt per call.
            if (receipts.size() > 0)
                mPrinterConnectionService.printReceipt(receipts.get(0));
        } else {
            // With no connected service, the request is remembered and the bind is started if
            // not yet requested; the CONNECTED callback later sends the queued print.
            isPrintRequestInQue = true;
            if (!isBound) {
                doBindService();
            }
        }
    }


    void doBindService() {
        Intent i = new Intent(this, MswipePrinterService.class);
        // BIND_AUTO_CREATE starts the service if needed; the binder arrives later in
        // mConnection.onServiceConnected.
        bindService(i, mConnection, Context.BIND_AUTO_CREATE);
        // Set when the bind is requested, before onServiceConnected has run.
        isBound = true;
    }

    /*
        UnBind Service
    */
    void doUnbindService() {
        // Unbinding a connection that was never bound makes Android throw
        // IllegalArgumentException, so only a requested bind is released.
        if (isBound) {
            unbindService(mConnection);
            isBound = false;
        }
    }

    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            try {
                // The cast works only with the service's LocalBinder; any exception here is
                // ignored, leaving the service reference as far as it got.
                MswipePrinterService.LocalBinder binder = (MswipePrinterService.LocalBinder) service;
                mPrinterConnectionService = binder.getService();
                // This listener routes printer state changes, results and errors back to this
                // activity.
                mPrinterConnectionService.setPrinterListner(new PrinterListner());
            } catch (Exception ex) {
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // With the reference cleared, later prints queue; isBound stays true, so printReceipt
            // does not rebind and relies on Android delivering onServiceConnected again.
            mPrinterConnectionService = null;
        }
    };


    /**
     * Shows a printer chooser for several paired devices; the background step does nothing, so
     * onPostExecute just builds the dialog on the UI thread.
     */
    private class TaskShowMultiplePairedDevices extends AsyncTask<String, Void, String> {

        @Override
        protected void onPostExecute(String s) {
            final Dialog dlgPairedDevices = Constants.showAppCustomDialog(CashSaleSignatureView.this, CashSaleSignatureView.this.getResources().getString(R.string.mswisepadview_select_wisepad));
            dlgPairedDevices.setCancelable(true);
            dlgPairedDevices.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    // Cancelling without a choice re-enables the print action, which was disabled
                    // when the chooser opened.
                    mRLTPrint.setEnabled(true);
                }
            });
            ArrayList<String> listDevices = new ArrayList<String>();
            for (int i = 0; i < pairedDevicesFound.size(); i++) {
                listDevices.add(pairedDevicesFound.get(i).getName());
            }
            ListView listPairedDevice = ((ListView) dlgPairedDevices.findViewById(R.id.customapplicationdlg_LST_applications));
            listPairedDevice.setAdapter(new ListAdapter(CashSaleSignatureView.this, listDevices));
            listPairedDevice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Print stays disabled while the chosen device connects; a later state or
                    // error callback enables it again.
                    mRLTPrint.setEnabled(false);
                    if (mPrinterConnectionService != null) {
                        // If the service has disconnected meanwhile, the choice is dropped.
                        mPrinterConnectionService.connectToWisePad(pairedDevicesFound.get(position));
                    }
                    dlgPairedDevices.dismiss();
                }
            });
            dlgPairedDevices.findViewById(R.id.customapplicationdlg_BTN_cancel).setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    mRLTPrint.setEnabled(true);
                    dlgPairedDevices.dismiss();
                }
            });
            dlgPairedDevices.show();
        }

        @Override
        protected String doInBackground(String... params) {
            return "";
        }
    }

    /**
     * Timed wait driven by mstrEMVProcessTaskType: it sleeps up to 15 one-second steps (6 for
     * "stopbluetooth") and may then finish the activity; printer callbacks can cancel it early.
     */
    class EMVProcessTask extends AsyncTask<Void, Integer, Void> {
        protected void onCancelled() {
            // Given its last clause, this test passes only when the type is "stopbluetooth", so
            // only that wait closes the screen when cancelled.
            if (!CashSaleSignatureView.this.mstrEMVProcessTaskType.equalsIgnoreCase("backbutton") && !CashSaleSignatureView.this.mstrEMVProcessTaskType.equalsIgnoreCase("onlinesubmit") && CashSaleSignatureView.this.mstrEMVProcessTaskType.equalsIgnoreCase("stopbluetooth")) {
                try {
                    notify();
                } catch (Exception e) {
                }
                CashSaleSignatureView.this.finish();
            }
            CashSaleSignatureView.this.mstrEMVProcessTaskType = "";
        }

        protected Void doInBackground(Void... arg0) {
            int isPrimaryTimerValue = 15;
            int i;
            // For example, "stopbluetooth" gives a 6-second wait instead of 15.
            if (CashSaleSignatureView.this.mstrEMVProcessTaskType.equalsIgnoreCase("stopbluetooth")) {
                isPrimaryTimerValue = 6;
            }
            // isCancelled is checked before each sleep; cancel(true) interrupts the sleep, the
            // exception is swallowed, and the next check ends the loop.
            for (i = 0; !isCancelled() & (i < isPrimaryTimerValue); i++) {
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                }
            }
            return null;
        }

        protected void onPostExecute(Void result) {
            // Same test as in onCancelled: only a "stopbluetooth" wait that runs its full time
            // finishes the screen.
            if (!CashSaleSignatureView.this.mstrEMVProcessTaskType.equalsIgnoreCase("backbutton") && !CashSaleSignatureView.this.mstrEMVProcessTaskType.equalsIgnoreCase("onlinesubmit") && CashSaleSignatureView.this.mstrEMVProcessTaskType.equalsIgnoreCase("stopbluetooth")) {
                CashSaleSignatureView.this.finish();
            }
            CashSaleSignatureView.this.mstrEMVProcessTaskType = "";
        }
    }

    /**
     * Printer service callbacks; each updates the print action and busy flag and turns the event
     * into a dialog, toast or follow-up step.
     */
    class PrinterListner extends MswipePrinterListner {
        PrinterListner() {
        }

        public void onRegisterd() {
            super.onRegisterd();
        }

        public void onUnRegisterd() {
            super.onUnRegisterd();
        }

        public void onPrinterStateChanged(PRINTER_STATE printer_state) {
            super.onPrinterStateChanged(printer_state);
            // The printer is waiting for a link: print is enabled again and the user is told
            // connecting may take a while.
            if (printer_state == PRINTER_STATE.WAITINGFORCONNECTION) {
                isPrinterStarted = false;
                mRLTPrint.setEnabled(true);
                mRLTPrint.setVisibility(View.VISIBLE);
                final Dialog dialog = Constants.showDialog(CashSaleSignatureView.this, CashSaleSignatureView.this.title, CashSaleSignatureView.this.getString(R.string.connecting_to_printer_if_its_taking_longer_than_usual_please_restart_the_printer_and_try_reconnecting), Constants.CUSTOM_DLG_TYPE.CUSTOM_DLG_TYPE_RETURN_DLG_INFO);
                ((Button) dialog.findViewById(R.id.customdlg_BTN_yes)).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            } else if (printer_state == PRINTER_STATE.CONNECTED) {
                isPrinterStarted = false;
                mRLTPrint.setEnabled(true);
                mRLTPrint.setVisibility(View.VISIBLE);
                // A connection ends a pending "backbutton" or "onlinesubmit" wait early.
                if ((CashSaleSignatureView.this.mstrEMVProcessTaskType.equalsIgnoreCase("backbutton") || CashSaleSignatureView.this.mstrEMVProcessTaskType.equalsIgnoreCase("onlinesubmit")) && CashSaleSignatureView.this.mEMVProcessTask != null && CashSaleSignatureView.this.mEMVProcessTask.getStatus() != AsyncTask.Status.FINISHED) {
                    CashSaleSignatureView.this.mEMVProcessTask.cancel(true);
                }

                // Prints on a new thread after a one-second pause. With signature printing on,
                // only a print queued by printReceipt is sent; with it off, each connection prints
                // the receipt automatically, which is how receipts print while the print action is
                // hidden.
                new Thread() {
                    public void run() {
                        try {
                            sleep(1000);
                            if (AppSharedPrefrences.getAppSharedPrefrencesInstace().isPrintSignatureRequired()) {
                                if (isPrintRequestInQue) {
                                    isPrintRequestInQue = false;
                                    printReceipt();
                                }
                            } else {
                                printReceipt();
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
            } else if (printer_state == PRINTER_STATE.DISCONNECTED) {
                isPrinterStarted = false;
                mRLTPrint.setEnabled(true);
                mRLTPrint.setVisibility(View.VISIBLE);
                CashSaleSignatureView.this.wisePadDeviceConnecting = false;
                bluetoothConnectionState = 0;
                // A disconnect also cancels a "stopbluetooth" wait, whose onCancelled then
                // finishes the activity.
                if ((CashSaleSignatureView.this.mstrEMVProcessTaskType.equalsIgnoreCase("backbutton") || CashSaleSignatureView.this.mstrEMVProcessTaskType.equalsIgnoreCase("onlinesubmit") || CashSaleSignatureView.this.mstrEMVProcessTaskType.equalsIgnoreCase("stopbluetooth")) && CashSaleSignatureView.this.mEMVProcessTask != null && CashSaleSignatureView.this.mEMVProcessTask.getStatus() != AsyncTask.Status.FINISHED) {
                    CashSaleSignatureView.this.mEMVProcessTask.cancel(true);
                }
            } else if (printer_state == PRINTER_STATE.PRINTING) {

            }
        }

        /**
         * Maps a connection error to a message; only a non-empty message reaches
         * showPrinterDialog, and cases with their own UI return early.
         */
        public void onPrinterConnectionError(PRINTER_CONNECTION_ERROR printer_connection_error, ArrayList<BluetoothDevice> arrayList) {
            super.onPrinterConnectionError(printer_connection_error, arrayList);
            mRLTPrint.setEnabled(true);
            isPrinterStarted = false;
            mRLTPrint.setVisibility(View.VISIBLE);
            CashSaleSignatureView.this.wisePadDeviceConnecting = false;
            String dialogMsg = "";
            if (printer_connection_error == PRINTER_CONNECTION_ERROR.NO_PAIRED_DEVICE_FOUND) {
                dialogMsg = CashSaleSignatureView.this.getString(R.string.no_paired_printer_found_please_pair_the_printer_from_your_phones_bluetooth_settings_and_try_again);

            } else if (printer_connection_error == PRINTER_CONNECTION_ERROR.MULTIPLE_PAIRED_DEVICE) {
                // The reported devices replace pairedDevicesFound before the chooser reads them;
                // print stays disabled until a choice or cancel.
                pairedDevicesFound = arrayList;
                new CashSaleSignatureView.TaskShowMultiplePairedDevices().execute(new String[0]);
                mRLTPrint.setEnabled(false);
                return;
            } else if (printer_connection_error == PRINTER_CONNECTION_ERROR.BLUETOOTH_OFF) {
                Intent intent = new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE");
                // Asks the system to turn Bluetooth on; this case shows no printer dialog.
                startActivityForResult(intent, CashSaleSignatureView.REQUEST_ENABLE_BT);
                dialogMsg = "";
            } else if (printer_connection_error == PRINTER_CONNECTION_ERROR.UNKNOWN) {
                dialogMsg = CashSaleSignatureView.this.getString(R.string.unable_to_connect_to_the_bluetooth_printer);

            } else if (printer_connection_error == PRINTER_CONNECTION_ERROR.CONNECTING) {
                dialogMsg = CashSaleSignatureView.this.getString(R.string.connecting_to_printer_if_its_taking_longer_than_usual_please_restart_the_printer_and_try_reconnecting);

            } else if (printer_connection_error == PRINTER_CONNECTION_ERROR.WISEPAD_SWITCHED_OFF) {
                final Dialog dialog = Constants.showDialog(CashSaleSignatureView.this, CashSaleSignatureView.this.title, CashSaleSignatureView.this.getString(R.string.printer_not_connected_please_make_sure_that_the_printer_is_switched_on),
                        Constants.CUSTOM_DLG_TYPE.CUSTOM_DLG_TYPE_RETURN_DLG_INFO,
                        CashSaleSignatureView.this.getResources().getString(R.string.connect),
                        CashSaleSignatureView.this.getResources().getString(R.string.close));
                // The positive button, relabelled OK, dismisses the dialog and calls
                // reconnectToDevice on the service; the early return skips the generic dialog.
                final Button dialogRetryBtn = (Button) dialog.findViewById(R.id.customdlg_BTN_yes);
                ((Button) dialog.findViewById(R.id.customdlg_BTN_yes)).setText(getResources().getString(R.string.ok));
                dialogRetryBtn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        dialog.dismiss();
                        mPrinterConnectionService.reconnectToDevice();
                    }
                });
                dialog.show();
                return;
            } else if (printer_connection_error == PRINTER_CONNECTION_ERROR.PRINTING_IN_PROGRESS) {
                // Posting to the main looper makes the toast run on the UI thread, whatever thread
                // delivered this callback.
                Looper mainLooper = Looper.getMainLooper();
                new Handler(mainLooper).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(CashSaleSignatureView.this, getString(R.string.printing_in_process), Toast.LENGTH_SHORT).show();
                    }
                });
                dialogMsg = "";
            }
            if (dialogMsg.length() > 0) {
                showPrinterDialog(dialogMsg);
            }
        }


        /**
         * Reads device details by key into a message string; a missing key yields null, which
         * string concatenation writes as "null".
         */
        public void onReturnDeviceInfo(Hashtable<String, String> hashtable) {
            String productID = hashtable.get("productId");
            String firmwareVersion = hashtable.get("firmwareVersion");
            String bootloaderVersion = hashtable.get("bootloaderVersion");
            String hardwareVersion = hashtable.get("hardwareVersion");
            String isUsbConnected = hashtable.get("isUsbConnected");
            String isCharging = hashtable.get("isCharging");
            String batteryLevel = hashtable.get("batteryLevel");


            String message = CashSaleSignatureView.this.getString(R.string.product_id) + productID + "\n";
            message += CashSaleSignatureView.this.getString(R.string.firmware_version) + firmwareVersion + "\n";
            message += CashSaleSignatureView.this.getString(R.string.bootloader_version) + bootloaderVersion + "\n";
            message += CashSaleSignatureView.this.getString(R.string.hardware_version) + hardwareVersion + "\n";
            message += CashSaleSignatureView.this.getString(R.string.usb) + isUsbConnected + "\n";
            message += CashSaleSignatureView.this.getString(R.string.charge) + isCharging + "\n";
            message += CashSaleSignatureView.this.getString(R.string.battery_level);
        }

        /**
         * Any result ends the job; SUCCESS, NO_PAPER, WRONG_CMD and OVERHEAT get their own texts,
         * and any other result leaves the message empty.
         */
        public void onReturnPrinterResult(SimplyPrintController.PrinterResult printerResult) {
            isPrinterStarted = false;
            mRLTPrint.setVisibility(View.VISIBLE);
            String dialogMsg = "";
            if (printerResult == SimplyPrintController.PrinterResult.SUCCESS) {
                dialogMsg = CashSaleSignatureView.this.getString(R.string.printer_command_success);
            } else if (printerResult == SimplyPrintController.PrinterResult.NO_PAPER) {
                dialogMsg = CashSaleSignatureView.this.getString(R.string.no_paper);
            } else if (printerResult == SimplyPrintController.PrinterResult.WRONG_CMD) {
                dialogMsg = CashSaleSignatureView.this.getString(R.string.wrong_printer_cmd);
            } else if (printerResult == SimplyPrintController.PrinterResult.OVERHEAT) {
                dialogMsg = CashSaleSignatureView.this.getString(R.string.printer_overheat);
            }
            showPrinterDialog(dialogMsg);
        }

        /**
         * Records that the service has finished its operation.
         */
        public void onPrinterOperationEnd() {
            isPrinterStarted = false;
            isonPrinterOperationEnd = true;
        }

        /**
         * LOW and CRITICALLY_LOW get their own texts; any other status leaves the message empty,
         * and failures showing the dialog are only printed.
         */
        public void onBatteryLow(SimplyPrintController.BatteryStatus batteryStatus) {
            String message = "";
            if (batteryStatus == SimplyPrintController.BatteryStatus.LOW) {
                message = CashSaleSignatureView.this.getString(R.string.printer_battery_low);
            } else if (batteryStatus == SimplyPrintController.BatteryStatus.CRITICALLY_LOW) {
                message = CashSaleSignatureView.this.getString(R.string.printer_battery_critically_low);
            }

            try {
                Constants.showDialog(CashSaleSignatureView.this, CashSaleSignatureView.this.title, message);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * A printer error cancels a pending "backbutton" or "onlinesubmit" wait, then shows the
         * matching text; unlisted errors give an empty message.
         */
        public void onError(SimplyPrintController.Error error) {
            isPrinterStarted = false;
            if ((CashSaleSignatureView.this.mstrEMVProcessTaskType.equalsIgnoreCase("backbutton") || CashSaleSignatureView.this.mstrEMVProcessTaskType.equalsIgnoreCase("onlinesubmit")) && CashSaleSignatureView.this.mEMVProcessTask != null && CashSaleSignatureView.this.mEMVProcessTask.getStatus() != AsyncTask.Status.FINISHED) {
                CashSaleSignatureView.this.mEMVProcessTask.cancel(true);
            }
            String dialogMsg = "";
            if (error == SimplyPrintController.Error.UNKNOWN) {
                dialogMsg = CashSaleSignatureView.this.getString(R.string.printer_unknown_error);
            } else if (error == SimplyPrintController.Error.CMD_NOT_AVAILABLE) {
                dialogMsg = CashSaleSignatureView.this.getString(R.string.printer_command_not_available);
            } else if (error == SimplyPrintController.Error.TIMEOUT) {
                dialogMsg = CashSaleSignatureView.this.getString(R.string.printer_device_no_response);
            } else if (error == SimplyPrintController.Error.DEVICE_BUSY) {
                dialogMsg = CashSaleSignatureView.this.getString(R.string.printer_device_busy);
            } else if (error == SimplyPrintController.Error.INPUT_OUT_OF_RANGE) {
                dialogMsg = CashSaleSignatureView.this.getString(R.string.printer_out_of_range);
            } else if (error == SimplyPrintController.Error.INPUT_INVALID) {
                dialogMsg = CashSaleSignatureView.this.getString(R.string.printer_input_invalid);
            } else if (error == SimplyPrintController.Error.CRC_ERROR) {
                dialogMsg = CashSaleSignatureView.this.getString(R.string.printer_crc_error);
            } else if (error == SimplyPrintController.Error.FAIL_TO_START_BTV2) {
                dialogMsg = CashSaleSignatureView.this.getString(R.string.printer_fail_to_start_bluetooth);
            } else if (error == SimplyPrintController.Error.COMM_LINK_UNINITIALIZED) {
                dialogMsg = CashSaleSignatureView.this.getString(R.string.printer_comm_link_uninitialized);
            } else if (error == SimplyPrintController.Error.BTV2_ALREADY_STARTED) {
                dialogMsg = CashSaleSignatureView.this.getString(R.string.printer_bluetooth_already_started);
            }
            showPrinterDialog(dialogMsg);
            mRLTPrint.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows a one-button info dialog for printer messages, titled with the screen title.
     */
    private void showPrinterDialog(String info) {
        if (isUploadingSignature) return;
        try {
            // Dismissing first means a quick run of callbacks replaces the dialog instead of
            // stacking several.
            dismissPrinterDialog();
            mDialogPrinter = new Dialog(this);
            mDialogPrinter.setContentView(R.layout.customdlg);
            mDialogPrinter.setCanceledOnTouchOutside(false);
            mDialogPrinter.setCancelable(true);
            MyApplication.getApplicationDataSharedInstance();
            final TextView lblTitle = (TextView) mDialogPrinter.findViewById(R.id.customdlg_TXT_title);
            lblTitle.setText(title);
            TextView lblMsg = (TextView) mDialogPrinter.findViewById(R.id.customdlg_TXT_Info);
            lblMsg.setText(info);
            final Button btnYes = (Button) mDialogPrinter.findViewById(R.id.customdlg_BTN_yes);
            final Button btnNo = (Button) mDialogPrinter.findViewById(R.id.customdlg_BTN_no);
            ((Button) this.mDialogPrinter.findViewById(R.id.customdlg_BTN_yes)).setText(getResources().getString(R.string.ok));
            ((Button) this.mDialogPrinter.findViewById(R.id.customdlg_BTN_no)).setText(getResources().getString(R.string.cancel));
            // Only OK remains, and it just dismisses.
            btnNo.setVisibility(View.GONE);
            btnYes.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    mDialogPrinter.dismiss();
                }
            });
            // Set before show so the dialog opens full width with its height fitted to the text.
            mDialogPrinter.getWindow().setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
            mDialogPrinter.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses and forgets the current printer dialog; errors from dismiss are ignored.
     */
    private void dismissPrinterDialog() {
        try {
            if (mDialogPrinter != null) {
                mDialogPrinter.dismiss();
            }
            mDialogPrinter = null;
        } catch (Exception e) {
        }

    }

    /**
     * Pulses the inactive host icon while the gateway is connecting or disconnected, and shows the
     * still active icon once connected.
     */
    class MSGatewayConncetionObserver implements MSGatewayConnectionListener {
        MSGatewayConncetionObserver() {
        }

        public void Connecting(String msg) {
            imgHostConnectionStatus.startAnimation(CashSaleSignatureView.this.alphaAnim);
            imgHostConnectionStatus.setImageResource(R.drawable.topbar_img_host_inactive);
        }

        public void Connected(String msg) {
            // Clearing the animation stops the pulse started by Connecting or disConnect.
            imgHostConnectionStatus.setAnimation(null);
            imgHostConnectionStatus.setImageResource(R.drawable.topbar_img_host_active);
        }

        public void disConnect(String msg) {
            imgHostConnectionStatus.startAnimation(CashSaleSignatureView.this.alphaAnim);
            imgHostConnectionStatus.setImageResource(R.drawable.topbar_img_host_inactive);
        }
    }


    /**
     * Receives the reply to processCashSaleReceipt from the submit action.
     */
    class MSWisepadControllerResponseListenerObserver implements MSWisepadControllerResponseListener {
        MSWisepadControllerResponseListenerObserver() {
        }

        public void onReponseData(MSDataStore mr) {
            // Nulling the field after dismissal keeps a second reply from dismissing the same
            // dialog again.
            if (CashSaleSignatureView.this.mProgressActivity != null) {
                CashSaleSignatureView.this.mProgressActivity.dismiss();
                CashSaleSignatureView.this.mProgressActivity = null;
            }
            // The reply is cast to CashSaleReceiptResponseData; a true status shows the success
            // message, a false one the failure reason.
            CashSaleReceiptResponseData mCashSaleReceiptResponseData = (CashSaleReceiptResponseData) mr;
            String message = mCashSaleReceiptResponseData.getResponseStatus().booleanValue() ? mCashSaleReceiptResponseData.getResponseSuccessMessage() : mCashSaleReceiptResponseData.getResponseFailureReason();
            final Dialog dlg = Constants.showDialog(CashSaleSignatureView.this, CashSaleSignatureView.this.title, message, Constants.CUSTOM_DLG_TYPE.CUSTOM_DLG_TYPE_RETURN_DLG_INFO);
            ((Button) dlg.findViewById(R.id.customdlg_BTN_yes)).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dlg.dismiss();
                    // Either outcome closes the screen once OK is tapped, so a failed upload is
                    // not retried from here.
                    CashSaleSignatureView.this.doneWithCreditSale();
                }
            });
            dlg.show();
        }
    }
}
