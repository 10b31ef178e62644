/*
 * Lets a cashier divide an order's unpaid amount into several payment rows, charge each row with
 * its own payment mode, and close the order once every row is paid. onCreate parses the order JSON
 * from M.getSplitOrder and subtracts the split_data entries already recorded to get rem_amt.
 * setSplitAmount then shares what is unpaid among the rows the user has not edited. Each pay click
 * appends an entry to splitArray, either at once or after the card sale screen returns through
 * onActivityResult; buildJsonSplit then writes the array back and prints, and splitSuccess offers
 * Continue or New. New hands the order to buildjsonTakeWay, finishOrder or finishOfflineOrder,
 * depending on the table and the view key. Receipts come from createReceiptData; on the ePOS2
 * path, runPrintReceiptSequence must call initializeObject, createReceiptData and printData in
 * that order.
 */
package com.brileno.royalpos;

import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.epson.epos2.Epos2Exception;
import com.epson.epos2.printer.Printer;
import com.epson.epos2.printer.PrinterStatusInfo;
import com.epson.epos2.printer.ReceiveListener;
import com.mivanor.wisepad.sdk.MSWisepadController;
import com.mivanor.wisepad.sdk.Print;
import com.mivanor.wisepad.sdk.device.MSWisepadDeviceController;
import com.mivanor.wisepad.sdk.device.MSWisepadDeviceControllerResponseListener;
import com.mivanor.wisepad.sdk.device.WisePadConnection;
import com.mivanor.wisepos.demo.sdk.data.AppSharedPrefrences;
import com.mivanor.wisepos.demo.sdk.util.Constants;
import com.mivanor.wisepos.demo.sdk.view.cardpaymentactivity.cardsaleactivityintegration.CardSaleTransactionView;
import com.socsi.smartposapi.printer.Align;
import com.socsi.smartposapi.printer.FontLattice;
import com.brileno.royalpos.database.DBOfflineOrder;
import com.brileno.royalpos.database.DBOrder;
import com.brileno.royalpos.database.DBPaymentType;
import com.brileno.royalpos.database.DBTable;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.helper.KitchenHelper;
import com.brileno.royalpos.localnetwork.MyMessage;
import com.brileno.royalpos.model.LocalOrderPojo;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.OfflineOrder;
import com.brileno.royalpos.model.PaymentModePojo;
import com.brileno.royalpos.model.SendTableOrderPojo;
import com.brileno.royalpos.model.SplitPojo;
import com.brileno.royalpos.model.SuccessPojo;
import com.brileno.royalpos.model.Tax;
import com.brileno.royalpos.print.KitchenPrintActivity;
import com.brileno.royalpos.print.OtherPrintReceipt;
import com.brileno.royalpos.print.PrintActivity;
import com.brileno.royalpos.print.PrintFormat;
import com.brileno.royalpos.print.StarPrintReceipt;
import com.brileno.royalpos.print.epson.ShowMsg;
import com.brileno.royalpos.print.mswipeutil.MswipeNeoPrintReceipt;
import com.brileno.royalpos.print.newbluetooth.AsyncNewPrintNew;
import com.brileno.royalpos.print.newbluetooth.GlobalsNew;
import com.brileno.royalpos.print.newbluetooth.KitchenGlobalsNew;
import com.brileno.royalpos.print.newbluetooth.KitchenPrintActivityNew;
import com.brileno.royalpos.print.newbluetooth.PrintActivityNew;
import com.brileno.royalpos.services.WaiterService;
import com.brileno.royalpos.universalprinter.Globals;
import com.brileno.royalpos.universalprinter.KitchenGlobals;
import com.brileno.royalpos.utils.AidlUtil;
import com.brileno.royalpos.webservices.APIServiceHeader;
import com.brileno.royalpos.webservices.OrderAPI;

import dev.sytanex.localnet.LocalClient;
import dev.sytanex.localnet.models.Payload;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Also serves as the ePOS2 ReceiveListener for both Printer objects, so the end of every send made
 * by printData arrives in onPtrReceive, which tears the printers down.
 */
public class SplitActivity extends AppCompatActivity implements ReceiveListener {
    Context context;
    String TAG = "SplitActivity";
    /**
     * Filled from the order JSON in onCreate and reused both as receipt text and as fields of the
     * finished order; ordertype is set to an empty string there and sub_total comes from
     * total_amt.
     */
    String customername, order_no, tm, display_token, token_number, ordertype,sub_total;
    /**
     * grand_total is the order total from the JSON. rem_amt is that total less every split_amount
     * already stored when the screen opened, and it is only rounded afterwards. charge_amt sums
     * the rows charged in this session, including a card row whose result has not come back yet.
     */
    double grand_total = 0.0, charge_amt=0.0, rem_amt = 0.0;
    /**
     * splitJSON is the whole order object and gets its split_data replaced before it is handed
     * back to M.setSplitOrder. jsonObject becomes the same object in buildjsonTakeWay, or is set
     * to splitJSON by createReceiptData for table orders.
     */
    JSONObject splitJSON, jsonObject;
    /**
     * splitArray holds the entries loaded from split_data followed by the ones paid on this
     * screen, so it always grows by appending and earlier payments are kept.
     */
    JSONArray splitArray = new JSONArray(), jsonArray;
    /**
     * Sum of the amount labels of all rows, static and manual, rebuilt from zero by each
     * setSplitAmount call; the pay handler needs it to equal the unpaid amount before charging.
     */
    double splite_amt = 0.0;
    /**
     * A null tableid marks a take-away order and selects buildjsonTakeWay when the split ends;
     * tblnm is only used for display and receipt text.
     */
    String tableid = null, tblnm = "";
    LinearLayout llsplit;
    /**
     * The amount field and label of the row last opened for manual entry; opening another row's
     * label hides this field and shows this label again.
     */
    EditText selet;
    TextView seltv;
    ArrayList<Spinner> spnlist = new ArrayList<>();
    ArrayList<PaymentModePojo> plist;
    /**
     * etsplit, tvamtlist, etphlist, etnmlist and spnlist get one entry per row in the order rows
     * are added, so one index picks the parts of one row; sp_pos and setSplitAmount rely on that
     * alignment.
     */
    ArrayList<EditText> etphlist = new ArrayList<>(), etsplit = new ArrayList<>(), etnmlist = new ArrayList<>();
    ArrayList<TextView> tvamtlist = new ArrayList<>();
    /**
     * Payment type names taken from plist in the same order, used as the spinner data of every row
     * so that a spinner position is also an index into plist.
     */
    ArrayList<String> wlist = new ArrayList<>();
    /**
     * tvno shows the row count as text and is parsed back to an int by the add, remove and delete
     * handlers; tvinc and tvdec are the add and remove controls.
     */
    TextView tvno, tvinc, tvdec, tvtable;
    String payment_mode_text;
    /**
     * True between a completed bind of the card-reader device controller and its unbind, so
     * doUnbindMswipeWisepadDeviceService unbinds only once.
     */
    Boolean sBound = false;
    private SharedPreferences sharedPrefs = null;
    ConnectionDetector connectionDetector;
    /*localnet*/
    LocalClient localClient;
    /**
     * Filled by mConnection when a running WaiterService is bound, and passed with mBound to
     * KitchenHelper in buildjsonTakeWay.
     */
    WaiterService mService;

    /*epson*/
    private Printer mPrinter = null;
    /**
     * Set to the same object as mPrinter when the cash and kitchen printer are one device;
     * otherwise a separate Printer is made from the kitchen model.
     */
    private Printer kitchenPrinter = null;
    PrintFormat pf;
    String cashprintertarget, cashprintermodel, kitchenprintertarget, kitchenprintermodel;
    /**
     * id is set on the views of each new row and is raised only by the add control after the row
     * is built; sp_pos is the list index of the row being paid.
     */
    int id = 0, sp_pos;
    /**
     * is_split turns true when New is tapped in the success dialog; mBound is the WaiterService
     * binding flag that onDestroy checks before unbinding.
     */
    Boolean is_split = false, mBound = false;
    /**
     * Details of a card row, kept from the pay click until onActivityResult, because the card sale
     * result carries only the transaction data; s_cmt stays empty and is passed where
     * buildJsonSplit expects a waiter name.
     */
    String s_cmt = "", s_cust_nm = "", s_cust_ph = "", s_cust_mail = "", s_cust_address = "", s_due_amt = "", s_p_id, s_p_type;
    public MSWisepadDeviceController mMSWisepadDeviceController = null;
    /**
     * sp_v is the view of the row being paid and dialog2 the success dialog; Continue uses sp_v to
     * take that row off the screen.
     */
    View sp_v;
    Dialog dialog2;
    /**
     * Defines callbacks for service binding, passed to bindService()
     */
    private ServiceConnection mConnection = new ServiceConnection() {

        // Keeps the service instance for KitchenHelper and raises mBound so onDestroy knows to
        // unbind.
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // cast the IBinder and get the WaiterService instance
            WaiterService.LocalBinder binder = (WaiterService.LocalBinder) service;
            mService = binder.getService();
            mBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Only the flag is cleared here; mService keeps the last instance it was given.
            mBound = false;
        }
    };

    //--mswipe code
    private ServiceConnection mMSWisepadDeviceControllerService = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // An exception anywhere in this setup is only logged, and sBound then stays false so
            // no unbind is tried later.
            try {
                // cast the IBinder and get the device controller instance
                MSWisepadDeviceController.LocalBinder binder = (MSWisepadDeviceController.LocalBinder) service;
                mMSWisepadDeviceController = binder.getService();
                if (mMSWisepadDeviceController != null) {
                    // Registers MSWisepadDeviceObserver as the receiver of the controller's
                    // callbacks; the boolean and null arguments are passed as they stand.
                    mMSWisepadDeviceController.initMswipeWisepadDeviceController(new MSWisepadDeviceObserver(), true, false, false, false, null);
                }
                sBound = true;
            } catch (Exception e) {
                Log.d("Exception----", "" + e.getMessage());
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            mMSWisepadDeviceController = null;
            sBound = false;
        }
    };

    /**
     * Called from onCreate only when Globals.deviceType is 8; BIND_AUTO_CREATE creates the
     * controller service if needed and mMSWisepadDeviceControllerService completes the setup.
     */
    void doBindMswipeWisepadDeviceService() {
        context.bindService(new Intent(context, MSWisepadDeviceController.class),
                mMSWisepadDeviceControllerService,
                Context.BIND_AUTO_CREATE);
    }

    /**
     * Safe to call more than once, for example from onDestroy after a failed bind, because sBound
     * guards the unbind and is cleared afterwards.
     */
    public void doUnbindMswipeWisepadDeviceService() {
        if (sBound) {
            context.unbindService(mMSWisepadDeviceControllerService);
            sBound = false;
        }
    }

    /**
     * Receives the device controller's callbacks; only the connection and print callbacks do any
     * work, each mapping the reported state to a string resource.
     */
    class MSWisepadDeviceObserver implements MSWisepadDeviceControllerResponseListener {

        /**
         * Receives the wisepad connection state.
         *
         * @param connection
         *            Wispad Connection(Bluetooth)..
         */
        @Override
        public void onReturnWisepadConnection(WisePadConnection connection , BluetoothDevice device) {
            // msg starts as the unknown text, so a connection state other than the four compared
            // below keeps that text.
            String msg = context.getString(R.string.unknown);

            if (connection == connection.WisePadConnection_CONNECTED) {
                msg = context.getString(R.string.device_connected);
            }  else if (connection == connection.WisePadConnection_CONNECTING) {
                msg = context.getString(R.string.device_connecting);
            } else if (connection == connection.WisePadConnection_NOT_CONNECTED) {
                msg = context.getString(R.string.device_not_connected);
            } else if (connection == connection.WisePadConnection_DIS_CONNECTED) {
                msg = context.getString(R.string.device_disconnected);
            }
        }

        @Override
        public void onReturnWisePadOfflineCardTransactionResults(MSWisepadDeviceControllerResponseListener.CheckCardProcessResults checkCardProcessResults, Hashtable<String, Object> hashtable) {

        }

        @Override
        public void onRequestDisplayWispadStatusInfo(MSWisepadDeviceControllerResponseListener.DisplayText displayWispadStatusInfo) {

        }

        @Override
        public void onRequestWisePadCheckCardProcess(MSWisepadDeviceControllerResponseListener.CheckCardProcess checkCardProcess, ArrayList<String> arrayList) {

        }

        @Override
        public void onReturnDeviceInfo(Hashtable<String, String> wispadInfoHashtable) {

        }

        @Override
        public void onError(MSWisepadDeviceControllerResponseListener.Error error, String errorMessage) {

        }

        @Override
        public void onReturnWispadNetwrokSettingInfo(MSWisepadDeviceControllerResponseListener.WispadNetwrokSetting wispadNetwrokSetting, boolean b, Hashtable<String, Object> networkSettingInfoHashtable) {

        }

        /**
         * Response for any function key pressed on device.
         *
         * @param functionKeyResult
         */
        @Override
        public void onReturnFunctionKeyResult(MSWisepadDeviceControllerResponseListener.FunctionKeyResult functionKeyResult) {

        }

        @Override
        public void onReturnNfcDetectCardResult(MSWisepadDeviceControllerResponseListener.NfcDetectCardResult cardDetectResult, Hashtable<String, Object> cardData) {

        }

        @Override
        public void onReturnNfcDataExchangeResult(boolean status, Hashtable<String, String> hashtable) {

        }

        @Override
        public void onPrintResult(MSWisepadDeviceControllerResponseListener.PrintResult result) {

            // As in the connection callback, a result other than the five compared keeps the
            // unknown text.
            String msg = context.getString(R.string.unknown);

            if (result == result.PRINT_SUCCESS) {
                msg = context.getString(R.string.printer_command_success);
            } else if (result == result.PRINT_NO_PAPER_OR_COVER_OPENED) {

                msg = context.getString(R.string.no_paper);

            } else if (result == result.PRINT_WRONG_PRINTER_COMMAND) {

                msg = context.getString(R.string.printer_command_not_available);

            } else if (result == result.PRINT_OVERHEAT) {

                msg = context.getString(R.string.printer_overheat);

            } else if (result == result.PRINT_PRINTER_ERROR) {

                // The printer-error result maps to the same printer_command_not_available text as
                // the wrong-command result.
                msg = context.getString(R.string.printer_command_not_available);

            }

        }
    }
//--mswipe code
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_split);
        // The portrait_only boolean resource picks fixed portrait, otherwise landscape that
        // follows the sensor.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        context = SplitActivity.this;
        connectionDetector = new ConnectionDetector(this);
        // Printer settings are read before the device-type branches below, which, like all
        // printing here, test Globals.deviceType and KitchenGlobals.deviceType after these
        // loadPreferences calls.
        cashprintermodel = M.getCashPrinterModel(context);
        cashprintertarget = M.getCashPrinterIP(context);
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        Globals.loadPreferences(sharedPrefs);
        KitchenGlobals.loadPreferences(sharedPrefs);
        pf = new PrintFormat(context);

        // llsplit is the container for the payment rows that addSplitRow inflates.
        llsplit = (LinearLayout) findViewById(R.id.llsplit);
        TextView tvamt = (TextView) findViewById(R.id.tvamount);
        tvinc = (TextView) findViewById(R.id.imgdinc);
        tvdec = (TextView) findViewById(R.id.imgddec);
        tvtable = (TextView) findViewById(R.id.tvtable);
        tvno = (TextView) findViewById(R.id.tvno);
        //mswipe code
        if(Globals.deviceType == 7) {
            // Type 7 makes the ePOS2 Printer now with model -1, so no separate kitchen Printer is
            // built; runPrintReceiptSequence builds the objects again with the kitchen model when
            // it prints.
            initializeObject(-1);
        } else if(Globals.deviceType == 8) {
            // Type 8 binds the card-reader device controller, which createReceiptData later passes
            // to MswipeNeoPrintReceipt.
            doBindMswipeWisepadDeviceService();
        }

        try {
            // A JSONException anywhere in this block skips the rest of it, including the two
            // starting rows, and is only printed.
            if (M.getSplitOrder(context)!=null) {
                splitJSON = new JSONObject(M.getSplitOrder(context));
            }
            if (splitJSON.has("grand_total"))
            grand_total = Double.parseDouble(splitJSON.getString("grand_total"));
            if (splitJSON.has("order_time"))
                tm = splitJSON.getString("order_time");
            if (splitJSON.has("order_no"))
                order_no = splitJSON.getString("order_no");
            if (splitJSON.has("token"))
                token_number = splitJSON.getString("token");
            if (splitJSON.has("display_token"))
                display_token = splitJSON.getString("display_token");
              ordertype = "";
            // total_amt is read without a has check, so an order JSON without it throws and ends
            // the block here.
            sub_total=splitJSON.getString("total_amt");
            // splitArray starts from the earlier split_data so new entries are appended after
            // payments already stored, and the JSON written back keeps all of them.
            splitArray = new JSONArray();
            if (splitJSON.has("split_data"))
                splitArray = splitJSON.getJSONArray("split_data");
            payment_mode_text = "";
            // rem_amt example: grand_total 150 with stored split amounts 50 and 30 gives 150 - 50
            // - 30 = 70, which the new rows then share.
            rem_amt = grand_total;
            if (splitJSON.has("split_data")) {
                JSONArray jsonArray = splitJSON.getJSONArray("split_data");
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        double am = Double.parseDouble(jsonArray.getJSONObject(i).getString("split_amount"));
                        rem_amt = rem_amt - am;
                    }
                }
            }
            // if table selected
            if (splitJSON.has("tableid")) {
                // tablenm is read with getString, so an order that has tableid must also carry
                // tablenm.
                tableid = splitJSON.getString("tableid");
                tblnm = splitJSON.getString("tablenm");
                tvtable.setText(context.getString(R.string.table) + " : " + tblnm);
                tvtable.setVisibility(View.VISIBLE);
            } else {
                tableid = null;
                tblnm = "";
                tvtable.setVisibility(View.GONE);
            }
            // Shows the amount still unpaid when the screen opened; it is not refreshed as rows
            // are charged.
            tvamt.setText(getString(R.string.remaining) + " " + AppConst.setdecimalfmt(rem_amt,context));
            // get payment modes
            DBPaymentType dbPaymentType = new DBPaymentType(context);
            // With an empty or null list plist stays null and wlist stays empty, so the spinners
            // have no entries.
            List<PaymentModePojo> list = dbPaymentType.getPaymenttype();
            if (list != null && list.size() > 0) {
                if (plist != null) {
                    plist.clear();
                } else {
                    plist = new ArrayList<>();
                }
                plist.addAll(list);
                wlist.clear();
               for (PaymentModePojo i:plist){
                   wlist.add(i.getType());
               }
            }


            // The counter must match the two rows added next, since the handlers below change rows
            // and the counter together.
            tvno.setText("2");
            addSplitRow();
            addSplitRow();

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Zero remaining means the stored split entries already cover grand_total, so the order is
        // closed at once. Example: grand_total 100 with stored amounts 60 and 40 gives 0. The test
        // is exact on doubles.
        if (rem_amt == 0) {
            String waitername = M.getWaitername(context);
            //for offline take-aways
            if (tableid == null) {
                // Take-away path: saves the order locally and leaves for HomeActivity.
                buildjsonTakeWay(waitername, "", "", "", "");
            } else {
                try {
                    // view equal to dineinoffline finishes locally; any other value, or no view
                    // key, sends the order to the server, and a JSONException here is swallowed.
                    if (splitJSON.has("view") && splitJSON.getString("view").equals("dineinoffline"))
                        finishOfflineOrder();
                    else
                        finishOrder();
                } catch (JSONException e) {
                }
            }
        }
        // Raises the count, builds the new row with the current id, then raises id so the next
        // row's views get a new one.
        tvinc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String val = tvno.getText().toString();
                int nm = Integer.parseInt(val) + 1;
                tvno.setText(nm + "");
                addSplitRow();
                id++;
            }
        });
        // Takes off the last added row rather than a chosen one, and stops at one row.
        tvdec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String val = tvno.getText().toString();
                int nm = Integer.parseInt(val);
                if (nm > 1) {
                    nm = nm - 1;
                    tvno.setText(nm + "");
                    removeSplitRow();
                }
            }
        });
        // WaiterService is bound only when it is already running; the bind gives buildjsonTakeWay
        // a service to hand to KitchenHelper.
        if (AppConst.isMyServiceRunning(WaiterService.class,context)) {
            // bind to the running WaiterService
            Intent intent = new Intent(context, WaiterService.class);
            bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }
//----------------add split row-----------------
    private void addSplitRow() {
        // Builds one payment row from add_split_row: a spinner, an amount label that holds a
        // computed share, a hidden field for a typed amount, name and phone fields, a pay button
        // and a delete icon. The row joins all five lists and llsplit, and setSplitAmount then
        // shares the unpaid amount again.
        LayoutInflater inflater2 = LayoutInflater.from(context);
        View addView = inflater2.inflate(R.layout.add_split_row, null);
        final LinearLayout ll = (LinearLayout) addView.findViewById(R.id.ll);
        final Spinner spn = (Spinner) addView.findViewById(R.id.spnpaymode);
        // The spinner, label, field and button of a row share one id.
        spn.setId(id);
        final TextView tvsamt = (TextView) addView.findViewById(R.id.tvamt);
        tvsamt.setTypeface(AppConst.font_regular(context));
        tvsamt.setId(id);
        // static marks a label whose amount setSplitAmount assigns; the tag turns to manual once
        // the user opens the row, and it never returns to static.
        tvsamt.setTag("static");
        final EditText etamt = (EditText) addView.findViewById(R.id.etamt);
        etamt.setTypeface(AppConst.font_regular(context));
        etamt.setId(id);
        etamt.setTag("static");
        final EditText etnm = (EditText) addView.findViewById(R.id.etnm);
        etamt.setTypeface(AppConst.font_regular(context));
        final EditText etph = (EditText) addView.findViewById(R.id.etphone);
        etamt.setTypeface(AppConst.font_regular(context));
        final Button btn = (Button) addView.findViewById(R.id.btncharge);
        btn.setTypeface(AppConst.font_regular(context));
        btn.setId(id);
        ImageView imgdel = (ImageView) addView.findViewById(R.id.ivdel);
        // set payment mode
        if (wlist != null) {
            // Every row gets a new adapter over the same wlist, so the selected position indexes
            // plist in the pay handler.
            ArrayAdapter<String> aa = new ArrayAdapter<String>(context, R.layout.spn_category_row, R.id.txt, wlist);
            spn.setAdapter(aa);
        }
        // manual amount textview click event listeners
        tvsamt.setOnClickListener(new View.OnClickListener() {
            // Only one row is edited at a time: the previously opened field is disabled and hidden
            // and its label shown again, and that row keeps its manual tag and amount.
            @Override
            public void onClick(View v) {
                if (selet != null) {
                    selet.setEnabled(false);
                    selet.setVisibility(View.GONE);
                    seltv.setVisibility(View.VISIBLE);
                }
                tvsamt.setVisibility(View.GONE);
                etamt.setVisibility(View.VISIBLE);
                etamt.setEnabled(true);
                etamt.setText(tvsamt.getText().toString());
                etamt.setSelection(etamt.getText().length());
                // With the manual tag this row drops out of the shared amount; the field starts
                // from the label's current value with the cursor at its end.
                tvsamt.setTag("manual");
                etamt.setTag("manual");
                etamt.requestFocus();
                selet = etamt;
                seltv = tvsamt;
            }
        });
        // perform event on manual amount changed------------
        etamt.addTextChangedListener(new TextWatcher() {
            // m_amt and diff_amt are set before each edit and read in onTextChanged; beforeval
            // keeps the text to put back when an edit goes over the cap.
            double m_amt=0.0,diff_amt=0.0;
            String beforeval;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                beforeval = etamt.getText().toString();
                m_amt = 0.0;
                // get manual amount
                for (EditText et : etsplit) {
                    // Rows are told apart by field. Only fields other than this one count towards
                    // the other manual amounts.
                    if (et != etamt){
                        // A manual field left empty adds nothing; a field holding only a point
                        // would fail to parse here.
                        if (et.getTag().equals("manual")) {
                            if (!et.getText().toString().isEmpty())
                            m_amt += Double.parseDouble(et.getText().toString());
                        }
                    }
                }
                // diff_amt is the cap for this row: rem_amt less charge_amt and the manual amounts
                // of the other rows.
                diff_amt = rem_amt - charge_amt - m_amt;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The watcher is taken off while the text is rewritten, since setText would
                // otherwise call this watcher again and recurse.
                etamt.removeTextChangedListener(this);
                String val = etamt.getText().toString();
                // Empty text counts as 0.0 and a trailing point gets a zero, so typing 12. is
                // checked as 12.0 while the field still shows 12.
                if (etamt.getText().toString().trim().length() == 0)
                    val = "0.0";
                else {
                    if (s.toString().endsWith(".")) {
                        val = s + "0";
                    }
                }
                // Example: rem_amt 100, charge_amt 0 and another manual row at 30 give diff_amt
                // 70; typing 75 puts the previous text back, while 70 is accepted and copied to
                // the label.
                Double curamt = Double.valueOf(Double.parseDouble(val));
                // An amount above the cap restores the text from before the keystroke, in both the
                // field and its label, where an empty text shows as 0.0.
                if (curamt > diff_amt) {
                    etamt.setText("" + beforeval);
                    tvsamt.setText(beforeval.isEmpty() ? "0.0" : "" + beforeval);
                } else {
                        tvsamt.setText(val);

                }
                // The rewrite puts the cursor at the start, so it is moved back to the end before
                // typing goes on.
                etamt.setSelection(etamt.getText().length());
                etamt.addTextChangedListener(this);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, the restoring one included, so the static shares and
                // splite_amt follow the amount now in the field.
                setSplitAmount();
            }
        });
        // The row container is tagged with its id as text.
        ll.setTag(id + "");
        // cancel button event listener
        imgdel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The row leaves all five lists before its view is removed, so setSplitAmount no
                // longer counts it and the indexes of later rows stay aligned.
                etsplit.remove(etamt);
                tvamtlist.remove(tvsamt);
                etphlist.remove(etph);
                etnmlist.remove(etnm);
                spnlist.remove(spn);
                ((LinearLayout) addView.getParent()).removeView(addView);
                String val = tvno.getText().toString();
                int nm = Integer.parseInt(val);
                // At a count of one the row is still removed from the screen and lists, but the
                // counter and the shares are not updated.
                if (nm > 1) {
                    nm = nm - 1;
                    tvno.setText(nm + "");
                    // set split amount
                    setSplitAmount();
                }
            }
        });
        // pay button click event
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both sides are rounded the same way before the exact comparison. A row is
                // charged only when all row amounts together equal the amount still unpaid.
                splite_amt = AppConst.setdecimalfmt(splite_amt,context);
                // Example: rem_amt 100 and charge_amt 60 after one paid row give due_amt 40, and
                // the remaining rows must then add up to 40.
                rem_amt =  AppConst.setdecimalfmt(rem_amt,context);
                double due_amt = AppConst.setdecimalfmt(rem_amt - charge_amt,context);

                if (splite_amt == due_amt) {
                    // The label, not the field, gives the amount, so a manual amount must have
                    // gone through the watcher; a trailing point gets a zero before parsing.
                    String sval = tvsamt.getText().toString();
                    if (sval.endsWith("."))
                        sval = sval + "0";
                    // The amount is counted as charged before any card result is known;
                    // paymentFail takes it back when a card sale fails or is cancelled, and mswipe
                    // takes it back when the merchant is not authenticated.
                    charge_amt += Double.parseDouble(sval);
                    // The spinner position indexes plist because wlist was built from plist in the
                    // same order; an empty plist makes this lookup fail.
                    String pcode = plist.get(spn.getSelectedItemPosition()).getId();
                    String pnm = plist.get(spn.getSelectedItemPosition()).getType();
                    String cnm = etnm.getText().toString();
                    String cph = etph.getText().toString();
                    // Kept for the success dialog, whose Continue button removes this row by
                    // sp_pos; sp_pos is read before any row leaves the lists.
                    sp_v = addView;
                    sp_pos = etsplit.indexOf(etamt);
                    //mswipe code
                    if(M.isCustomAllow(M.key_custom_mswipe,context)&&pnm.equalsIgnoreCase("MSWIPE")) {
                        // A payment mode named MSWIPE, when M.isCustomAllow allows it, goes to the
                        // card sale screen; the row details are saved here for paymentSuccess,
                        // which records the entry with its transaction id.
                        s_cust_ph = cph;
                        s_cust_nm = cnm;
                        s_due_amt = ""+sval;
                        s_cust_address = "";
                        s_cust_mail = "";
                        s_p_id = pcode;
                        s_p_type = pnm;
                        //payment gateway code
                        mswipe(sval);

                    }else {
                        // Any other payment mode is recorded at once as an entry with the mode id,
                        // its name, the rounded amount and the customer name and phone.
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("payment_mode", pcode);
                            jsonObject.put("payment_mode_text", plist.get(spn.getSelectedItemPosition()).getType());
                            // getroundednumber rounds with AppConst.setdecimalfmt, the same
                            // rounding used for the totals compared above.
                            jsonObject.put("split_amount", "" + getroundednumber(Double.parseDouble(sval)));
                            jsonObject.put("cust_name", etnm.getText().toString());
                            jsonObject.put("cust_phone", etph.getText().toString());
                            splitArray.put(jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        String waitername = M.getWaitername(context);
                        // buildJsonSplit writes the enlarged splitArray back and prints before the
                        // dialog appears.
                        buildJsonSplit(waitername, etnm.getText().toString(), etph.getText().toString());
                        // print success alert
                        splitSuccess(cnm, cph, "" + sval);
                    }
                } else {
                    // balamt is the unpaid part not yet covered by the row amounts.
                    double balamt = due_amt - splite_amt;
                    // Example: due_amt 100 with rows adding up to 90 shows 10.0 followed by the
                    // remaining-amount text, and nothing is charged.
                    Toast.makeText(context, balamt + " " + getString(R.string.txt_amount_remaining),Toast.LENGTH_SHORT).show();
                }

            }
        });
        etsplit.add(etamt);
        tvamtlist.add(tvsamt);
        etphlist.add(etph);
        etnmlist.add(etnm);
        spnlist.add(spn);
        llsplit.addView(ll);
        setSplitAmount();
    }

    //-----------mswipe----
    public void mswipe(String totalamt) {
        // Starts the card sale screen for totalamt only when the merchant is authenticated; the
        // result comes back to onActivityResult under PlaceOrder.MSWIPE_INTENT.
        if (AppConst.isMerchantAuthenticated()) {
            // Call Card Sale SDK
            AppSharedPrefrences.getAppSharedPrefrencesInstace().setGatewayEnvironment(MSWisepadController.GATEWAY_ENVIRONMENT.PRODUCTION);

            // The gateway environment is set to PRODUCTION just above, before it is read back into
            // this intent.
            Intent intent = new Intent(context, CardSaleTransactionView.class);
            intent.putExtra("autoconnect", true);
            intent.putExtra("cardsale", true);
            intent.putExtra("baseamount", "" + totalamt);
            intent.putExtra("checkcardAfterConnection", true);

            // Postand Get
            intent.putExtra("referenceid", AppSharedPrefrences.getAppSharedPrefrencesInstace().getReferenceId());
            // Session values come from the same AppSharedPrefrences instance set up for the card
            // sale screen.
            intent.putExtra("sessiontoken", AppSharedPrefrences.getAppSharedPrefrencesInstace().getSessionToken());
            intent.putExtra("tipenable", AppSharedPrefrences.getAppSharedPrefrencesInstace().getTipEnabled());

            //Page Properties
            intent.putExtra("receiptenable", AppSharedPrefrences.getAppSharedPrefrencesInstace().isReceiptEnabled());
            intent.putExtra("gatewayenvironment", AppSharedPrefrences.getAppSharedPrefrencesInstace().getGatewayEnvironment());
            intent.putExtra("networksource", AppSharedPrefrences.getAppSharedPrefrencesInstace().getNetworkSource());

            //Payment property
            intent.putExtra("conveniencepercentage", AppSharedPrefrences.getAppSharedPrefrencesInstace().getConveniencePercentage());
            intent.putExtra("servicepercentageonconvenience", AppSharedPrefrences.getAppSharedPrefrencesInstace().getServicePercentageOnConvenience());

            //User Data
            intent.putExtra("totalamount", "" + totalamt);
            // The customer phone saved from the pay click goes as the mobile number, and the order
            // number, trimmed, as the receipt number.
            intent.putExtra("mobileno", s_cust_ph);
            String invoiceid = order_no;
            invoiceid = invoiceid.trim();
            intent.putExtra("receiptno", invoiceid);
            // PlaceOrder.MSWIPE_INTENT is the request code that onActivityResult compares against.
            startActivityForResult(intent, PlaceOrder.MSWIPE_INTENT);
        } else {
            // No card sale starts, so the amount the pay click added to charge_amt is taken off
            // again and the row can be paid once more.
            charge_amt -= Double.parseDouble(totalamt);
            Constants.showDialog(context, "Card sale", "you have to login first.");
        }
    }

    /**
     * Recomputes the label of each static row and splite_amt from rem_amt, charge_amt and the
     * amounts in the manual rows.
     */
    private void setSplitAmount() {
        double total_amount = 0.0;
        splite_amt=0.0;
        // Starts from what is still unpaid in this session and takes off each manual row's amount,
        // leaving the part the static rows share.
        double manual_amt = rem_amt - charge_amt;
       int staticviewcnt=0;
        // Walks etsplit and tvamtlist by one index, which holds because both lists change together
        // in every handler.
        for (int i = 0; i < etsplit.size(); i++) {
            TextView v = tvamtlist.get(i);
            EditText et = etsplit.get(i);
            if (v.getTag().equals("static")) {
                staticviewcnt++;
            } else {
                if (et.getText().toString().isEmpty()) {
                    manual_amt -= 0.0;
                } else {
                    // A trailing point gets a zero so that 12. counts as 12.0.
                    if (et.getText().toString().endsWith("."))
                        manual_amt -= Double.parseDouble(et.getText().toString() + "0");
                    else
                        manual_amt -= Double.parseDouble(et.getText().toString());
                }
            }
        }
        // Static rows share what the manual rows leave of rem_amt less charge_amt. Example: rem_amt 100, three
        // rows, one manual at 40: 60 / 2 gives 30 per static row, and splite_amt becomes 100. If
        // every row is manual, staticviewcnt is 0 and the quotient is not finite, but no static
        // row is written.
        total_amount = manual_amt / (double) staticviewcnt;
        // Manual rows worth more than the unpaid amount leave a negative share, which is shown as
        // zero.
        if (total_amount < 0.0)
            total_amount = 0.0;
        // Counts static rows as they are passed so that the last one can be told apart.
        int staticseen = 0;
        for (int i = 0; i < etsplit.size(); i++) {
            TextView v = tvamtlist.get(i);
            // Example: 100 over three static rows, with setdecimalfmt keeping two decimals, gives
            // 33.33, 33.33 and 100 - 66.66 = 33.34, so the shares add up exactly.
            if (v.getTag().equals("static")) {
                staticseen++;
                // The last static row takes what the rounded shares of the others leave.
                if (staticseen == staticviewcnt && total_amount > 0.0)
                    v.setText("" + AppConst.setdecimalfmt(manual_amt - AppConst.setdecimalfmt(total_amount, context) * (staticviewcnt - 1), context));
                else
                    v.setText("" + AppConst.setdecimalfmt(total_amount, context));
            }
            // Every row adds its label, static or manual, so splite_amt is what all rows together
            // would charge.
            splite_amt += Double.parseDouble(v.getText().toString());
        }
    }

    private void removeSplitRow() {
            // Only the last row's entry in etsplit and tvamtlist and the last child of llsplit are
            // dropped here.
            etsplit.remove(etsplit.size()-1);// This will remove the parent view
            tvamtlist.remove(tvamtlist.size()-1);
            llsplit.removeViewAt(llsplit.getChildCount()-1);
        // Shares the unpaid amount again over the rows that remain.
        setSplitAmount();
    }

    //------------------------- after split success alert-----------------------------------
    void splitSuccess(String custnm, String custph, String amt){
        // Shows a full-screen result that cannot be dismissed with back, so the user must choose
        // Continue or New.
        dialog2 = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog2.setContentView(R.layout.dialog_split_success);
        dialog2.setCancelable(false);
        TextView tvdbamt = (TextView) dialog2.findViewById(R.id.txtcharge);
        TextView tvsplitamt = (TextView) dialog2.findViewById(R.id.tvsplitamt);
        TextView tvcust = (TextView) dialog2.findViewById(R.id.tvcust);
        Button btncont = (Button) dialog2.findViewById(R.id.btncontinue);
        btncont.setTypeface(AppConst.font_regular(context));
        Button btnnew = (Button) dialog2.findViewById(R.id.btnnew);
        btnnew.setTypeface(AppConst.font_regular(context));
        // Shows the full order total, the amount just charged and the customer name and phone.
        tvdbamt.setText(grand_total + "");
        tvsplitamt.setText("" + amt);
        tvcust.setText(custnm + " " + custph);
        // charge_amt grows with each row charged in this session while rem_amt stays fixed, so
        // equality means every row is paid. Example: rem_amt 100 split 60 and 40 shows Continue
        // after 60 and New after 40. charge_amt is rounded as rem_amt is before the comparison.
        if (AppConst.setdecimalfmt(charge_amt,context)==rem_amt) {
            // All rows paid: only New is offered, so the order can only move on to being finished.
            btncont.setVisibility(View.GONE);
            btnnew.setVisibility(View.VISIBLE);
        } else {
            btncont.setVisibility(View.VISIBLE);
            btnnew.setVisibility(View.GONE);
        }
        // Takes the paid row out of all five lists and off the screen so it cannot be charged
        // again, then shares what is still unpaid among the rest.
        btncont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // remove the paid row
                etsplit.remove(etsplit.get(sp_pos));
                etphlist.remove(etphlist.get(sp_pos));
                etnmlist.remove(etnmlist.get(sp_pos));
                spnlist.remove(spnlist.get(sp_pos));
                tvamtlist.remove(tvamtlist.get(sp_pos));
                ((LinearLayout) sp_v.getParent()).removeView(sp_v);
                setSplitAmount();
                dialog2.dismiss();
            }
        });
        btnnew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the split as done and closes the order the same way onCreate does when
                // nothing is left to pay.
                is_split = true;
                dialog2.dismiss();
                // call api here
                String waitername = M.getWaitername(context);
                //for offline take-aways
                if (tableid == null) {
                    // Take-away orders are saved locally and the screen returns to HomeActivity.
                    buildjsonTakeWay(waitername, "", "", "", "");
                } else {
                    // table orders
                    if (splitJSON.has("view")) {
                        // view equal to dineinoffline finishes locally; any other value goes to
                        // the server, and a JSONException is swallowed so nothing happens.
                        try {
                            if (splitJSON.getString("view").equals("dineinoffline"))
                                finishOfflineOrder();
                            else
                                finishOrder();
                        } catch (JSONException e) {
                        }
                    } else
                        finishOrder();

                }

            }
        });
        // The dialog is shown after both handlers are set, so either button works from the first
        // tap.
        dialog2.show();
    }

    // store split data and print receipt
    public void buildJsonSplit(String waitername, String custnm, String custph) {
        String waiterid = M.getWaiterid(context);
        try {
            // split_data is replaced by splitArray, which already holds the earlier entries, so
            // onCreate can rebuild rem_amt from the JSON given to M.setSplitOrder if the screen
            // opens again.
            splitJSON.put("split_data",splitArray);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        M.setSplitOrder(splitJSON.toString(),context);
        // print kitchen and splits reciept
        if ((M.isCashPrinter(context)) && Globals.deviceType!=0) {
            // Printing happens only when M.isCashPrinter is true and Globals.deviceType is not 0;
            // user types 2 and 4 hand the whole order JSON to OtherPrintReceipt.
            if (M.getType(context).equals("2") || M.getType(context).equals("4")) {
                //mswipe code
                new OtherPrintReceipt(context,splitJSON).createOtherReceiptData();
            }else{
                if (Globals.deviceType == 7) {
                    // A model stays -1 unless the kitchen printer is also type 7 and its model
                    // text parses, and -1 makes initializeObject skip a separate kitchen Printer.
                    int model = -1;
                    try {
                        if (M.isKitchenPrinter(context) && KitchenGlobals.deviceType == 7) {
                            model = Integer.parseInt(M.getKitchenPrinterModel(context));
                        }
                    } catch (NumberFormatException e) {
                    }
                    // The ePOS2 path must build the Printer objects before queuing commands, so it
                    // goes through runPrintReceiptSequence instead of calling createReceiptData
                    // directly.
                    runPrintReceiptSequence(model);
                } else {
                    // Every other device type builds and dispatches the receipt in
                    // createReceiptData alone.
                    createReceiptData();
                }
            }
        }

    }


    // for take-way
    public void buildjsonTakeWay(String waitername, String custnm, String custph, String address, String email) {
        jsonArray = new JSONArray();
        // jsonObject is the same object as splitJSON, so the puts below change splitJSON too, and
        // createReceiptData later finds the field already set.
        jsonObject = splitJSON;
        try {
            // is_split is stored as a boolean here while finishOrder sends the string yes;
            // total_split counts every entry, the earlier ones included.
            jsonObject.put("is_split",true);
            int total_split= splitArray!=null? splitArray.length():0; // get length
            jsonObject.put("total_split",total_split);

                jsonObject.put("split_data",splitArray);

            LocalOrderPojo orderPojo;
            DBOrder dbOrder = new DBOrder(context);
            orderPojo = new LocalOrderPojo();
            // order_time is required here; a missing key throws into the catch, skipping the save,
            // but the screen still leaves below.
            orderPojo.setTime(jsonObject.getString("order_time"));
            orderPojo.setIssend("no");
            orderPojo.setOrder(jsonObject.toString());
            orderPojo.setUser_id(M.getWaiterid(context));
            // Saved with issend set to no under the current waiter id, carrying the full order
            // JSON as text.
            dbOrder.addOrder(orderPojo);
            // M.setSplitOrder gets null and M.setToken the order number once the order is saved.
            M.setSplitOrder(null, context);
            M.setToken(jsonObject.getString("order_no"), context);

            // send lan msg
            if (M.getType(context).equals("1") || M.getType(context).equals("3")) {
                // Only user types 1 and 3 notify others: over the local network when
                // AppConst.isConnected is set, and always through KitchenHelper.
                if (AppConst.isConnected) {
                    // LocalClient is created once and reused; the message carries the whole order
                    // JSON tagged takeaway.
                    if (localClient == null) {
                        localClient = new LocalClient(context);
                    }
                    if (localClient != null) {
                        localClient.sendSessionMessage(new Payload<>(new MyMessage("" + jsonObject, "takeaway")));
                    }
                }
                // KitchenHelper gets the bound WaiterService and the bind flag, which may be false
                // when the service was not running.
                KitchenHelper kitchenHelper = new KitchenHelper(context,mService,mBound);
                kitchenHelper.addToDb(""+jsonObject,"takeaway");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached after a JSONException too, so the screen leaves for HomeActivity even when the
        // order was not saved.
        Intent in = new Intent(context, HomeActivity.class);
        finish();
        startActivity(in);

    }

    // finish split orders
    public void finishOrder() {
        // Sends the finished table order with all split entries to the server; the screen leaves
        // only after a reply whose success value is 0.
        M.showLoadingDialog(context);
        SendTableOrderPojo pojo = new SendTableOrderPojo();
        // This local jsonObject hides the field of the same name and mirrors the pojo only for the
        // log line.
        JSONObject jsonObject = new JSONObject();
        try {
            // orderid, rest_unique_id, restaurant_id, cash, pay_mode and return_cash are required;
            // any missing key throws into the catch at the end, which only hides the dialog.
            pojo.setOrderid(splitJSON.getString("orderid"));
            jsonObject.put("orderid",splitJSON.getString("orderid"));
            pojo.setRest_unique_id(splitJSON.getString("rest_unique_id"));
            jsonObject.put("rest_unique_id",splitJSON.getString("rest_unique_id"));
            pojo.setRestaurant_id(splitJSON.getString("restaurant_id"));
            jsonObject.put("restaurant_id",splitJSON.getString("restaurant_id"));
            pojo.setCash(splitJSON.getString("cash"));
            jsonObject.put("cash",splitJSON.getString("cash"));
            // Customer fields and the comment are sent empty, since each split entry carries its
            // own customer name and phone.
            pojo.setCust_address("");
            jsonObject.put("cust_address","");
            pojo.setCust_email("");
            jsonObject.put("cust_email","");
            pojo.setCust_name("");
            jsonObject.put("cust_name","");
            pojo.setCust_phone("");
            jsonObject.put("cust_phone","");
            // Sends the full grand_total and the total_amt read in onCreate, not the split
            // amounts.
            pojo.setGrand_total(""+grand_total);
            jsonObject.put("grand_total",""+grand_total);
            pojo.setOrder_comment("");
            jsonObject.put("order_comment","");
            pojo.setPay_mode(splitJSON.getString("pay_mode"));
            jsonObject.put("pay_mode",splitJSON.getString("pay_mode"));
            pojo.setReturn_cash(splitJSON.getString("return_cash"));
            jsonObject.put("return_cash",splitJSON.getString("return_cash"));
            pojo.setTotal_amt(sub_total);
            jsonObject.put("total_amt",sub_total);
            pojo.setTableid(tableid);
            jsonObject.put("tableid",""+tableid);
            // the tip the table's bill took (OrderScreen), kept with the paid order
            if (splitJSON.has("tip")) pojo.setTip(splitJSON.getString("tip"));
            ArrayList<Tax> taxes = new ArrayList<>();
            // taxes is required; each entry becomes a Tax holding id, name, percent and value as
            // strings.
            JSONArray taxes2 = splitJSON.getJSONArray("taxes");
            if (taxes2 != null && taxes2.length() > 0) {
                List<Tax> denominationPojos = new ArrayList<>();
                for (int i = 0; i < taxes2.length(); i++) {
                    JSONObject dataObject = taxes2.getJSONObject(i);
                    Tax taxes1 = new Tax();
                    taxes1.setTax_id(dataObject.getString("tax_id"));
                    taxes1.setTax_name(dataObject.getString("tax_name"));
                    taxes1.setTax_per(dataObject.getString("tax_per"));
                    taxes1.setTax_value(dataObject.getString("tax_value"));
                    denominationPojos.add(taxes1);
                }
                taxes.addAll(denominationPojos);
            }
            jsonObject.put("taxes",taxes2);
            pojo.setTaxes(taxes);
            // check either split or not
            jsonObject.put("is_split","yes");
            // is_split is the string yes here, while total_split counts every entry in splitArray.
            pojo.setIs_split("yes");
            int total_split= splitArray!=null? splitArray.length():0; // get length
            jsonObject.put("total_split",total_split);
            pojo.setTotal_split(""+total_split);
                jsonObject.put("split_data",splitArray);
                // Each entry becomes a SplitPojo; txn_id is copied only when present, as it is for
                // card rows recorded by paymentSuccess.
                if (splitArray != null && splitArray.length() > 0) {
                    List<SplitPojo> denominationPojos = new ArrayList<>();
                    for (int i = 0; i < splitArray.length(); i++) {
                        JSONObject dataObject = splitArray.getJSONObject(i);
                        SplitPojo splitPojo = new SplitPojo();
                        splitPojo.setCust_name(dataObject.getString("cust_name"));
                        splitPojo.setCust_phone(dataObject.getString("cust_phone"));
                        splitPojo.setPayment_mode(dataObject.getString("payment_mode"));
                        splitPojo.setSplit_amount(dataObject.getString("split_amount"));
                        if(dataObject.has("txn_id")){
                        splitPojo.setTxn_id(dataObject.getString("txn_id"));
                        }
                        denominationPojos.add(splitPojo);
                    }
                    pojo.setSplit_data(denominationPojos);
                }
            Log.d(TAG,"final json:"+jsonObject);
            // Without a connection no request is made: the dialog is hidden and a toast shown, and
            // the split stays stored.
            if (connectionDetector.isConnectingToInternet()) {
                OrderAPI api = APIServiceHeader.createService(context, OrderAPI.class);
                Call<SuccessPojo> call = api.finish_table_order(pojo);
                call.enqueue(new Callback<SuccessPojo>() {
                    @Override
                    public void onResponse(Call<SuccessPojo> call, Response<SuccessPojo> response) {
                        M.hideLoadingDialog();
                        // A non-zero success value, a null body or an error code only hides the
                        // dialog, leaving the user on this screen.
                        if (response.isSuccessful()) {
                            SuccessPojo sp = response.body();
                            if (sp != null) {
                                if (sp.getSuccess() == 0) {
                                    M.setSplitOrder(null,context);
                                    // On success M.setSplitOrder gets null and the screen is
                                    // replaced by TableMainActivity.
                                    Intent ik = new Intent(context, TableMainActivity.class);
                                    finish();
                                    startActivity(ik);
                                }
                            }
                        } else {
                            int sc = response.code();
                            ResponseBody responseBody = response.errorBody();
                            Log.d(TAG, "error:" + sc + " " + responseBody);
                        }
                    }

                    @Override
                    public void onFailure(Call<SuccessPojo> call, Throwable t) {
                        // A network failure only hides the dialog; the order can be finished again
                        // with New.
                        Log.d("response:", "fail:" + t.getMessage());
                        M.hideLoadingDialog();
                    }
                });
            } else {
                M.hideLoadingDialog();
                M.showToast(context,getString(R.string.no_internet_error));

            }

        } catch (Exception e) {
            // Logs and hides the dialog; the user stays on this screen.
            Log.d(TAG,"error:"+e.getMessage());
            e.printStackTrace();
            M.hideLoadingDialog();
        }
    }

    // finish split orders
    public void finishOfflineOrder() {
        // Finishes an offline dine-in order locally. Taxes and the split array are stored as JSON
        // strings, the table and the tables merged into it are set inactive and the stored split is cleared.
        M.showLoadingDialog(context);
        OfflineOrder offlineOrder = new OfflineOrder();
        JSONObject jsonObject = new JSONObject();
        try {
            // orderid is both the id of the OfflineOrder and the key passed to finishorder.
            String orderid = splitJSON.getString("orderid");// orderid:<order number>
            offlineOrder.setId(orderid);
            jsonObject.put("orderid",splitJSON.getString("orderid"));
            offlineOrder.setCash(splitJSON.getString("cash"));
            jsonObject.put("cash",splitJSON.getString("cash"));
            offlineOrder.setCust_address("");
            jsonObject.put("cust_address","");
            offlineOrder.setCust_email("");
            jsonObject.put("cust_email","");
            offlineOrder.setCust_name("");
            jsonObject.put("cust_name","");
            offlineOrder.setCust_phone("");
            jsonObject.put("cust_phone","");
            offlineOrder.setGrand_total(""+grand_total);
            jsonObject.put("grand_total",""+grand_total);
            offlineOrder.setOrder_comment("");
            jsonObject.put("order_comment","");
            offlineOrder.setPay_mode(splitJSON.getString("pay_mode"));
            jsonObject.put("pay_mode",splitJSON.getString("pay_mode"));
            offlineOrder.setReturn_cash(splitJSON.getString("return_cash"));
            jsonObject.put("return_cash",splitJSON.getString("return_cash"));
            offlineOrder.setTotal_amt(sub_total);
            jsonObject.put("total_amt",sub_total);
            offlineOrder.setTable_id(tableid);
            jsonObject.put("tableid",""+tableid);
            ArrayList<Tax> taxes = new ArrayList<>();
            JSONArray taxes2 = splitJSON.getJSONArray("taxes");
            jsonObject.put("taxes",taxes2);
            // Stored by string concatenation, which gives the JSON text of the array.
            offlineOrder.setTax(""+taxes2);
            // check either split or not
            jsonObject.put("is_split","yes");
            offlineOrder.setIssplit("yes");
            int total_split= splitArray!=null? splitArray.length():0; // get length
            jsonObject.put("total_split",total_split);
            jsonObject.put("split_data",splitArray);
            offlineOrder.setSplitarray(""+splitArray);

            Log.d(TAG,"final json:"+jsonObject);
            // finishorder gets the filled OfflineOrder and its id; customer and comment fields are
            // blank here too.
            DBOfflineOrder dbOfflineOrder= new DBOfflineOrder(context);
            dbOfflineOrder.finishorder(offlineOrder,orderid);
            for (String id : new DBTable(context).getMergeTbl(tableid))
                new DBTable(context).removeMerge(id);
            // Merged tables are released first, then the main table is set to
            // AppConst.tbl_inactive_status.
            new DBTable(context).updateStatus(tableid,AppConst.tbl_inactive_status);
            // M.setSplitOrder gets null before leaving for HomeActivity; the loading dialog is
            // left to onDestroy to hide.
            M.setSplitOrder(null,context);
            Intent in = new Intent(context, HomeActivity.class);
            finish();
            startActivity(in);

        } catch (Exception e) {
            Log.d(TAG,"error:"+e.getMessage());
            e.printStackTrace();
            M.hideLoadingDialog();
        }
    }


//--------------------------- Printing-------------------------//
    private boolean createReceiptData() {

        if(jsonObject==null)// for table orders
            jsonObject=splitJSON;
        // textData gathers the receipt as text with $-delimited tags for device types below 5 and
        // as plain lines for the others; for type 7 it is moved into mPrinter in parts.
        StringBuilder textData = new StringBuilder();
        //print logo
        File file = new File(AppConst.folder_dir + "logo.png");
        File file_fotter = new File(AppConst.folder_dir + "footerimg.png");
        // The logo and footer images load only when their files exist under AppConst.folder_dir
        // and M.getCustomPrint enables them.
        Bitmap bitmap = null, bitmap_fotter = null;

        //print logo
        if(file.exists() && M.getCustomPrint(M.key_logo, context)) {
             // A file that cannot be decoded leaves bitmap null, and the logo steps below then
             // skip it.
             bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());

        }

        if (file_fotter.exists() && M.getCustomPrint(M.key_footer_img, context)) {
             bitmap_fotter = BitmapFactory.decodeFile(file_fotter.getAbsolutePath());
        }
        // set bill paper size
        pf.setPaperSize(M.retriveVal(M.key_bill_width, context));
        int i;
        long totalQty = 0;
        long totalItem = 0;

        try {
            boolean isShowBrandName = M.getCustomPrint(M.key_brandName, context);
            if (M.isCashPrinter(context)) {
                // Types below 5 put tags in the text, 6 prints the logo at once through Print, 7
                // queues commands on mPrinter, and any other type prints the logo through
                // AidlUtil.
                if(Globals.deviceType<5) {

                    //start cashier printer job
                    textData.append("$codepage3$");
                    textData.append("$al_center$" + "$al_center$");
                    textData.append("$bighw$ $al_center$");

                    if (isShowBrandName) {
                        // Small paper prints the brand name in bold instead of in the larger size
                        // tag.
                        if (PrintFormat.setSize != (PrintFormat.smallsize)) {
                            textData.append("$bigh$ $al_center$");
                            textData.append(pf.padLine2(M.getBrandName(context), "") + " $big$ " + "\n\n");
                        } else {
                            textData.append("$bold$$bigl$ $al_center$");
                            textData.append(pf.padLine2(M.getBrandName(context), "") + " $big$ $unbold$" + "\n\n");
                        }
                    }
                }
                else if(Globals.deviceType == 6) {
                    if(bitmap!=null)
                    Print.StartPrintingImage(bitmap, Align.CENTER);
                    if (isShowBrandName) {
                        textData.append(pf.padLine2(M.getBrandName(context), "") + "\n\n");
                    }
                }// for epson
                else if(Globals.deviceType == 7) {
                    // Without an ePOS2 Printer nothing can be queued, so the method returns false
                    // and runPrintReceiptSequence releases the cash printer.
                    if(mPrinter==null){
                        return false;
                    }
                //print logo
                    mPrinter.addTextAlign(Printer.ALIGN_CENTER);
                    if(bitmap!=null)
                        mPrinter.addImage(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), Printer.COLOR_1, Printer.MODE_MONO, Printer.HALFTONE_DITHER, (double) Printer.PARAM_DEFAULT, Printer.COMPRESS_AUTO);
                    // Size 2 by 2 covers only the brand name, and the size is set back to 1 by 1
                    // right after it.
                    mPrinter.addTextSize(2, 2);
                    if (isShowBrandName) {

                            mPrinter.addText(pf.padLine2(M.getBrandName(context), ""));
                    }
                    mPrinter.addTextSize(1, 1);
                    mPrinter.addFeedLine(1);
                }//for aidl
                else {
                    if(bitmap!=null)
                    AidlUtil.getInstance().printBitmap(bitmap);
                    if (isShowBrandName) {
                        textData.append( pf.padLine2(M.getBrandName(context), "") +"\n\n");
                    }
                }
                // The restaurant name prints only when its option is on, while the address and
                // phone always print.
                if (M.getCustomPrint(M.key_location, context))
                    textData.append(pf.padLine2(M.getRestName(context), "") + "\n");
                textData.append(pf.padLine4(M.getRestAddress(context)) + "\n");
                textData.append(pf.padLine2(getString(R.string.txt_phone) + ": " + M.getRestPhoneNumber(context), "") + "\n");

                if (M.getGST(context) != null && M.getGST(context).trim().length() > 0) {
                    textData.append(pf.padLine2(M.getGST(context), "") + "\n");
                }
                textData.append(pf.divider() + "\n");
                // if order is done by waiter
                String waitername = getString(R.string.txt_order_by);
                // Types 2 and 4 print the salesman label in place of the order-taker label.
                if (M.getType(context).equals("2") || M.getType(context).equals("4")) {
                    waitername = getString(R.string.txt_salesman);
                }
                // The order time sits on the right, with or without the name on the left.
                if (M.getCustomPrint(M.key_order_by, context))
                    textData.append(pf.padLine2(waitername+" : " + M.getWaitername(context), tm) + "\n");
                else
                    textData.append(pf.padLine2("", tm) + "\n");
                String token_no = "";
                // A display token wins when allowed and not blank; otherwise token_number prints
                // only if the token option is on.
                if (M.isAllowDT(context)  && display_token!=null&&display_token.trim().length()>0 ) {
                    token_no = display_token;
                } else if (M.getCustomPrint(M.key_token, context)) {
                    token_no = token_number;
                }
                if (token_no != null && token_no.trim().length() > 0) {
                       if(Globals.deviceType<5) {
                           textData.append("$bigw$ $al_center$");
                           textData.append(pf.padLine2(context.getResources().getString(R.string.txt_token) + " # " + token_no, "") + " $big$" + "\n");
                       }else if(Globals.deviceType == 7) {
                           if(mPrinter==null){
                               return false;
                           }
                           mPrinter.addTextAlign(Printer.ALIGN_CENTER);
                           mPrinter.addFeedLine(1);
                           mPrinter.addTextSize(2,2);
                           mPrinter
                                   .addText(pf.padLine2(context.getResources().getString(R.string.txt_token) + " # " + token_no, ""));
                           mPrinter.addTextSize(1, 1);
                           mPrinter.addFeedLine(1);
                    } else {
                           textData.append(pf.padLine2(context.getResources().getString(R.string.txt_token) + " # " + token_no, "") + "\n");
                       }
                    textData.append(pf.divider() + "\n");
                }

                String order_type = "";
                if (M.getCustomPrint(M.key_order_type, context))
                    order_type = ordertype;
                // Take-away receipts put the order type on the right of the invoice line, table
                // receipts the table name.
                if (tableid == null) {
                    textData.append(pf.padLine2(getString(R.string.invoice_no) + " # " + order_no, order_type) + "\n");
                } else {
                    textData.append(pf.padLine2(getString(R.string.invoice_no) + " # " + order_no, getString(R.string.table).toUpperCase() + " #" + tblnm) + "\n");
                }
                textData.append(pf.divider() + "\n");

                if(customername != null && customername.length() > 0) {
                    textData.append(pf.padLine2(getString(R.string.txt_customer_name) + "\t" + customername,""));
                    textData.append(pf.divider() + "\n");
                }
                if (PrintFormat.setSize != (PrintFormat.smallsize))
                    textData.append(pf.padLine1(getString(R.string.item), getString(R.string.txt_qty), getString(R.string.txt_rate), getString(R.string.txt_amount)) + "\n");
                else
                    textData.append(pf.padLine1(getString(R.string.item), getString(R.string.txt_qty), "", getString(R.string.txt_amount)) + "\n");
                // Lists each item with quantity, unit price and quantity times price; example:
                // quantity 3 at price 2.5 gives 7.5. price_wt replaces price when M.isPriceWT is
                // true and the key exists.
                if (!(jsonObject == null)) {
                    if (jsonObject.has("order")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("order");
                        for (i = 0; i < jsonArray.length(); i++) {
                            totalItem++;
                            JSONObject j = new JSONObject(jsonArray.get(i).toString());
                            String qty, dishNM, weight, price;
                            double itemtotal;
                            qty = j.getString("quantity");
                            // quantity is read with Long.parseLong, so a fractional quantity
                            // throws and ends receipt building through the catch below.
                            totalQty = totalQty + Long.parseLong(qty);
                            dishNM = j.getString("dishname");
                            price = j.getString("price");
                            if (M.isPriceWT(context)) {
                                if (j.has("price_wt")) {
                                    price = j.getString("price_wt");
                                }
                            }
                            itemtotal =  Double.parseDouble(qty) * Double.parseDouble(price);
                            // zero price: unit price taken from item total
                            if (Double.parseDouble(price)==0.0) {
                                price = Double.valueOf(itemtotal / Long.parseLong(qty)).toString();
                            }
                            // set unit
                            weight = j.getString("weight");
                            String unit1="";
                            // A weight above zero is joined to unit_sort_name with no space, so
                            // weight 2 with unit kg prints 2kg after the dish name.
                            if (weight != null && weight.trim().length() > 0){
                                if (Double.parseDouble(weight)>0)
                                unit1 = weight+j.getString("unit_sort_name");
                            }
                            textData.append(pf.padLine1(dishNM+" "+unit1, "" + qty, pf.setFormat(price),pf.setFormat(itemtotal+"")) + "\n");
                            //------- predefined modifiers--------------
                            if (j.has("pre_array")) {
                                // pre_array entries print as name-amount, using amount_wt when the
                                // setting asks and the key exists; items without pre_array fall
                                // back to prenm, printed as it is.
                                JSONArray jsonArray2 = j.getJSONArray("pre_array");
                                if (jsonArray2 != null && jsonArray2.length() > 0) {

                                    for (int k = 0; k < jsonArray2.length(); k++) {
                                        JSONObject predefined_jsonObject = jsonArray2.getJSONObject(k);
                                        String str_m = predefined_jsonObject.getString("name");
                                        String nm = predefined_jsonObject.getString("amount");
                                        if (M.isPriceWT(context)) {
                                            if (predefined_jsonObject.has("amount_wt"))
                                                nm = predefined_jsonObject.getString("amount_wt");
                                        }
                                        str_m = str_m + "-" + pf.setFormat(""+nm);
                                        textData.append(pf.padLine1("    " + str_m, "", "", "") + "\n");
                                    }
                                }
                            }else
                                //------- old modifiers--------------
                            if (j.has("prenm")) {
                                String str_m = j.getString("prenm");

                                textData.append(pf.padLine1("    " + str_m, "", "", "") + "\n");
                            }
                            //------- discount--------------
                            if (j.has("discount")) {
                                // An item discount prints only when it parses to more than zero.
                                String discount = j.getString("discount");
                                if (discount != null && discount.trim().length() > 0) {
                                    if(Double.parseDouble(discount)>0)
                                    textData.append(pf.padLine1("    " , " ", " ", getString(R.string.txt_discount) +" "+discount) + "\n");
                                }
                            }
                        }
                    }
                }
                // The item and quantity totals line is shown only when at least one item with a
                // positive quantity was listed.
                if (totalItem > 0 && totalQty > 0) {
                    textData.append(pf.divider() + "\n");
                    textData.append(pf.padLine2(getString(R.string.txt_items)+":" + totalItem, getString(R.string.txt_qty)+":"+totalQty) + "\n");
                }
                textData.append(pf.divider() + "\n");
                textData.append(pf.padLine2(getString(R.string.txt_subtotal), sub_total)+"\n");
                //-----tax-------------
                JSONArray jsonArray1 = null;
                // Each tax prints as its name, an at sign and its percent on the left, and its
                // value on the right.
                if (jsonObject.has("taxes")) {
                    jsonArray1 = jsonObject.getJSONArray("taxes");
                    if (jsonArray1 != null && jsonArray1.length() > 0) {
                        for (int j = 0; j < jsonArray1.length(); j++) {
                            JSONObject dataObject = jsonArray1.getJSONObject(j);
                            textData.append(pf.padLine2(dataObject.getString("tax_name") + " @" + dataObject.getString("tax_per") + "%", dataObject.getString("tax_value")) + "\n");
                        }
                    }
                }
                //-----discount-------------
                if (jsonObject.has("discount")) {
                    // The order-level discount is stored as JSON text and parsed here to read
                    // discount_amount.
                    JSONObject disobj = new JSONObject(jsonObject.getString("discount"));
                    textData.append(pf.padLine2(getString(R.string.txt_discount), pf.setFormat(""+disobj.getString("discount_amount"))) + "\n");
                }

                // For type 7 the text so far goes into mPrinter first, since addTextSize affects
                // only commands added after it; the total then prints at double size and textData
                // starts empty again.
                if(Globals.deviceType<5) {
                    textData.append("$bighw$" +pf.padLine2(getString(R.string.txt_total), grand_total+"")+ "\n$big$");
                } else
                    if(Globals.deviceType == 7) {
                        mPrinter.addText(textData.toString());
                        textData.delete(0, textData.length());
                        mPrinter.addTextSize(2,2);
                        mPrinter
                                .addText(pf.padLine3(getString(R.string.txt_total), pf.setFormat(grand_total+"")));
                        mPrinter.addTextSize(1, 1);
                        mPrinter.addFeedLine(1);

                    } else {
                        textData.append(pf.padLine2(getString(R.string.txt_total), grand_total+"") + "\n");
                    }
                textData.append(pf.divider() + "\n");
                // A blank custom footer is replaced by the two default thank-you lines.
                if (M.getreceipt_footer(context).length() == 0) {
                    textData.append(pf.padLine4(context.getString(R.string.txt_thanku)) + "\n");
                    textData.append(pf.padLine4(context.getString(R.string.txt_visitagain)) + "\n");
                }else{
                    textData.append(pf.padLine4(M.getreceipt_footer(context)) + "\n");
                }
                textData.append(pf.padLine2(getString(R.string.txt_powered_by)+" "+M.getfooterphone(context),""));

                // The footer image goes through the device's own call for types 5, 6 and 7, and as
                // image data in the text for types below 5.
                if (bitmap_fotter != null) {
                   if(Globals.deviceType == 5) {
                       AidlUtil.getInstance().printBitmap(bitmap_fotter);
                   }else if(Globals.deviceType == 6) {
                       Print.StartPrintingImage(bitmap_fotter, Align.CENTER);
                   }else if(Globals.deviceType == 7) {
                       mPrinter.addImage(bitmap_fotter, 0, 0, bitmap_fotter.getWidth(), bitmap_fotter.getHeight(), Printer.COLOR_1, Printer.MODE_MONO, Printer.HALFTONE_DITHER, (double) Printer.PARAM_DEFAULT, Printer.COMPRESS_AUTO);

                   }else if(Globals.deviceType<5) {
                       if (PrintFormat.setSize != (PrintFormat.smallsize)) {
                           textData.append("$al_center$ " + Globals.getImageDataPosPrinterLogo(bitmap_fotter));
                       } else {
                           textData.append(Globals.getImageDataPosPrinterLogo(bitmap_fotter));
                       }
                   }


                }

                // Types below 5 end with feed and cut tags so the print screen cuts after the
                // receipt.
                if(Globals.deviceType<5) {
                    textData.append("\n\n$intro$$intro$$intro$$intro$$cutt$$intro$");
                }
                // When cash and kitchen share a printer nothing is sent here; textData runs on
                // into the kitchen ticket and is sent from the kitchen block.
                if (!M.isSamePrinter(context)) {
                    if(Globals.deviceType<5) {
                        Intent printCashier;
                        // Advanced printing passes the text through GlobalsNew to
                        // PrintActivityNew; otherwise PrintActivity gets it, and both receive it
                        // as EXTRA_TEXT too.
                        if (M.isadvanceprint(M.key_bill, context)) {
                            GlobalsNew.setReceipttype("2");
                            JSONObject jsonObject1 = new JSONObject();
                            jsonObject1.put("data", textData.toString());
                            GlobalsNew.setJsonObject(jsonObject1);
                            printCashier = new Intent(context, PrintActivityNew.class);
                        } else {
                            printCashier = new Intent(context, PrintActivity.class);
                        }
                        printCashier.setAction(Intent.ACTION_SEND);
                        printCashier.putExtra(Intent.EXTRA_TEXT, textData.toString());
                        printCashier.putExtra("internal", "1");
                        printCashier.setType("text/plain");
                        startActivity(printCashier);
                    }else if(Globals.deviceType == 6) {
                        textData.append("\n\n\n\n");
                        Print.StartPrinting(textData.toString(), FontLattice.TWENTY_FOUR, true, Align.CENTER, true);
                    }else if(Globals.deviceType == 5) {
                        // Type 5 prints, opens the drawer, cuts and shows the payment mode text
                        // with the total on the customer display.
                        textData.append( "\n\n\n");
                        AidlUtil.getInstance().printText(textData.toString(),PrintFormat.sunmi_font ,true,false);
                        AidlUtil.getInstance().openDrawer();
                        AidlUtil.getInstance().cuttpaper();
                        AidlUtil.getInstance().lcdmessage(""+payment_mode_text,"Total : "+grand_total);
                    }else if(Globals.deviceType == 7) {
                        // Type 7 only queues the rest of the text and a cut; printData sends the
                        // buffer after this method returns.
                        mPrinter.addText(textData.toString());
                        textData.delete(0,textData.length());
                        mPrinter.addFeedLine(2);
                        mPrinter.addCut(Printer.CUT_FEED);
                    }else if(Globals.deviceType == 8) {
                        // Type 8 hands the text to MswipeNeoPrintReceipt with the device
                        // controller bound in onCreate.
                        MswipeNeoPrintReceipt mswipeNeoPrintReceipt=new MswipeNeoPrintReceipt(context,textData.toString(),mMSWisepadDeviceController);

                    }else if(Globals.deviceType == 9) {
                        // Type 9 wraps the text in JSON for StarPrintReceipt, which prints it with
                        // printusingstar in advanced mode and printBill otherwise.
                        JSONObject jsonObject12 = new JSONObject();
                        jsonObject12.put("data", textData.toString());
                        StarPrintReceipt printReceipt = new StarPrintReceipt(context,this, jsonObject12);
                        if (M.isadvanceprint(M.key_bill, context)) {
                            printReceipt.printusingstar();
                        } else {
                            printReceipt.printBill(textData.toString());

                        }
                    }
                }
            }

            /*------------- KITCHEN RECEIPT PRINTING------------------*/
            JSONObject jsonObject2 = new JSONObject();
            // jsonObject2 carries the kitchen ticket as fields and an item array, used when
            // advanced kitchen printing is on.
            if (M.isKitchenPrinter(context)) {
                if(KitchenGlobals.deviceType!=0) {

                    // A separate kitchen printer gets a new buffer and the kitchen paper width; a
                    // shared one keeps appending to the receipt text.
                    if (!M.isSamePrinter(context)) {
                        textData= new StringBuilder();
                        pf.setPaperSize(M.retriveVal(M.key_kitchen_width, context));
                    }
                    if (M.getCustomPrint(M.key_top_space, context)) {
                        textData.append("\n\n\n");
                    }
                    // The kitchen ticket uses the display token when allowed and not blank,
                    // otherwise token_number with no option check.
                    String token_no = "";
                    if (M.isAllowDT(context)  && display_token!=null&&display_token.trim().length()>0 ) {
                        token_no = jsonObject.getString("display_token");
                    } else {
                        token_no = token_number;
                    }
                    //print big token no
                    if(KitchenGlobals.deviceType<5) {
                        textData.append("$al_center$" + "$al_center$");
                        textData.append("$bigw$ $al_center$");
                        textData.append(pf.padLine2(context.getResources().getString(R.string.txt_token) + " # " + token_no, "") + " $big$" + "\n");
                    } else
                        if(KitchenGlobals.deviceType == 7) {
                            // Without a kitchen Printer the kitchen ticket cannot be queued, so
                            // the method returns false.
                            if (kitchenPrinter == null) {
                                return false;
                            }
                            kitchenPrinter.addTextAlign(Printer.ALIGN_CENTER);
                            kitchenPrinter.addFeedLine(1);
                            kitchenPrinter.addTextAlign(Printer.ALIGN_CENTER);
                            kitchenPrinter.addTextSize(2, 2);
                        kitchenPrinter
                                .addText(pf.padLine2(context.getResources().getString(R.string.txt_token) + " # " + token_no, ""));
                        kitchenPrinter.addTextSize(1, 1);
                        kitchenPrinter.addFeedLine(1);
                    }else {
                            textData.append(pf.padLine2(context.getResources().getString(R.string.txt_token) + " # " + token_no, "") + "\n");
                    }
                    if(KitchenGlobals.deviceType<5) {
                        textData.append("$smallw$ $al_center$");
                        }
                    textData.append(pf.padLine2(M.getRestName(context), "") + "\n");
                    jsonObject2.put("restname", M.getRestName(context));
                    jsonObject2.put("orderby", M.getWaitername(context));
                    jsonObject2.put("time", tm);
                    jsonObject2.put("token", context.getString(R.string.txt_token) + " # " + token_no);
                    jsonObject2.put("ordertype", ""+ordertype);
                    textData.append(pf.divider() + "\n");
                    textData.append(pf.padLine2(getString(R.string.invoice_no) + " # " + order_no, "") + "\n");
                    textData.append(pf.divider() + "\n");
                    String ot = getString(R.string.txt_order_by);
                    if (M.getType(context).equals("2") || M.getType(context).equals("4"))
                        ot = getString(R.string.txt_salesman);
                    textData.append(pf.padLine2(ot+" : " + M.getWaitername(context), tm));
                    textData.append(pf.padLine1("", ordertype, payment_mode_text, "") + "\n");
                    textData.append(pf.divider() + "\n");

                    // customer name
                    if(customername != null && customername.length() > 0) {
                        textData.append(pf.padLine2(getString(R.string.customer) + " \t" + customername,""));
                        textData.append(pf.divider() + "\n");
                    }
                    jsonObject2.put("custnm", customername);

                    textData.append(pf.divider() + "\n");
                        // Each item adds qty and name, plus weight, prenm, dish_comment and combo
                        // when present; example: combo Fries,Cola prints two lines and is stored
                        // as a two-element array.
                        JSONArray jsonArray1 = new JSONArray();
                        if (jsonObject != null) {
                            if (jsonObject.has("order")) {
                                JSONArray jsonArray = jsonObject.getJSONArray("order");
                                for (i = 0; i < jsonArray.length(); i++) {

                                    JSONObject j = new JSONObject(jsonArray.get(i).toString());
                                    JSONObject jsonObject1 = new JSONObject();
                                    String qty = j.getString("quantity");
                                    long qt = Long.parseLong(qty);
                                    String dishNM = j.getString("dishname");
                                    jsonObject1.put("qty", qty);
                                    jsonObject1.put("name", dishNM);
                                    // unit
                                    String weight = j.getString("weight");
                                    String unit1="";
                                    if (weight != null && weight.trim().length() > 0){
                                        if (Double.parseDouble(weight)>0){
                                            unit1 = weight+j.getString("unit_sort_name");
                                            jsonObject1.put("weight",unit1);}
                                    }
                                    textData.append(pf.padLine2(qty + " X " + dishNM+" "+unit1, "  ") + "\n");
                                    if (j.has("prenm")) {
                                        String prenm = j.getString("prenm");
                                        textData.append(pf.padLine2("    " + prenm, "") + "\n");
                                        jsonObject1.put("prenm", prenm);
                                    }
                                    if (j.has("dish_comment")) {
                                        if (j.getString("dish_comment").length() > 0) {
                                            String prenm = j.getString("dish_comment");
                                            textData.append(pf.padLine2("    " + prenm, " ") + "\n");
                                            jsonObject1.put("dish_comment", prenm);
                                        }
                                    }
                                    // combo
                                    if (j.has("combo")) {
                                        if (j.getString("combo").length() > 0) {
                                           String combos[] = j.getString("combo").split(",");
                                            for (String combo : combos) {
                                                textData.append(pf.padLine1("    " + combo, " ", " ", " ") + "\n");
                                            }
                                                jsonObject1.put("combo", combos);

                                        }
                                        }
                                    jsonArray1.put(jsonObject1);
                                }
                            }
                        }
                        jsonObject2.put("item", jsonArray1);
                        textData.append(pf.divider() + "\n");
                        if(KitchenGlobals.deviceType<5) {
                        textData.append("$intro$$intro$$intro$$intro$$cutt$$intro$");
                    }
                        Log.d(TAG,"Kitchen Data:"+textData);
                // One shared printer: the receipt and kitchen ticket go out together as one job
                // through the kitchen device type.
                if(M.isSamePrinter(context)) {
                    if(KitchenGlobals.deviceType<5) {
                        Intent kitchenBill = new Intent(context, PrintActivity.class);
                        kitchenBill.setAction(Intent.ACTION_SEND);
                        kitchenBill.putExtra(Intent.EXTRA_TEXT, textData.toString());
                        kitchenBill.putExtra("internal", "1");
                        kitchenBill.setType("text/plain");
                        startActivity(kitchenBill);
                    }else if(KitchenGlobals.deviceType == 5) {
                        textData.append("\n\n\n");
                        AidlUtil.getInstance().printText(textData.toString(),PrintFormat.sunmi_font ,true,false);
                        AidlUtil.getInstance().cuttpaper();
                        AidlUtil.getInstance().lcdmessage(""+payment_mode_text,"Total : "+grand_total);
                    }else if(KitchenGlobals.deviceType == 6) {
                        textData.append("\n\n\n\n");
                        Print.StartPrinting(textData.toString(), FontLattice.TWENTY_FOUR, true, Align.CENTER, true);
                    }else if(KitchenGlobals.deviceType == 7) {
                        kitchenPrinter.addText(textData.toString());
                        textData.delete(0,textData.length());
                        kitchenPrinter.addFeedLine(2);
                        kitchenPrinter.addCut(Printer.CUT_FEED);
                    }
                }
            }
                }
            Log.d(TAG, "customer data---------");
            Log.d(TAG, ""+textData);
            // A separate kitchen printer gets only the kitchen ticket, dispatched by
            // KitchenGlobals.deviceType.
            if(M.isKitchenPrinter(context) && KitchenGlobals.deviceType!=0 && !M.isSamePrinter(context)) {
                if (KitchenGlobals.deviceType < 5) {
                    Intent kitchenBill;

                    kitchenBill = new Intent(context, KitchenPrintActivity.class);
                    // AsyncNewPrintNew.isKitchenAdv is set before the screen starts; advanced mode
                    // sends the JSON ticket, otherwise the plain text.
                    AsyncNewPrintNew.isKitchenAdv = M.isadvanceprint(M.key_kitchen, context);
                    if(M.isadvanceprint(M.key_kitchen, context)) {

                        KitchenGlobalsNew.setJsonObject(jsonObject2);
                        kitchenBill = new Intent(context, KitchenPrintActivityNew.class);
                        kitchenBill.putExtra(Intent.EXTRA_TEXT, "" + jsonObject2);
                    }else
                        {
                        kitchenBill.putExtra(Intent.EXTRA_TEXT, textData.toString());
                    }
                    kitchenBill.setAction(Intent.ACTION_SEND);
                    kitchenBill.putExtra("internal", "1");
                    kitchenBill.setType("text/plain");
                    startActivity(kitchenBill);
                    }else if(KitchenGlobals.deviceType == 5) {
                        AidlUtil.getInstance().printText(textData.toString(),PrintFormat.sunmi_font ,true,false);
                        AidlUtil.getInstance().cuttpaper();
                    }else if(KitchenGlobals.deviceType == 6) {
                    textData.append("\n\n\n\n");
                        Print.StartPrinting(textData.toString(), FontLattice.TWENTY_FOUR, true, Align.CENTER, true);
                    }else if(KitchenGlobals.deviceType == 7) {
                    kitchenPrinter.addText(textData.toString());
                    textData.delete(0,textData.length());
                    kitchenPrinter.addFeedLine(2);
                    kitchenPrinter.addCut(Printer.CUT_FEED);
                }
                    }

//------------end kitchen receipt data----------------//
        } catch (JSONException e) {
            // A JSONException is only logged and the method still returns true, so
            // runPrintReceiptSequence goes on to printData with whatever was queued; any other
            // exception returns false.
            Log.d(TAG,"json error:" + e.getMessage());
        } catch (Exception e) {
            Log.d(TAG,"error:" + e.getMessage());
            return false;
        }

        return true;
    }

    /**
     * Adds the card payment as a split entry and continues the split flow
     */
    private void paymentSuccess(String txnId) {
        // Records the card row from the details saved at the pay click, adding the transaction id
        // as txn_id so finishOrder can send it.
        JSONObject jsonObject1 = new JSONObject();
        try {
            jsonObject1.put("payment_mode", s_p_id);
            jsonObject1.put("payment_mode_text", s_p_type);
            jsonObject1.put("split_amount", "" + getroundednumber(Double.parseDouble(s_due_amt)));
            jsonObject1.put("cust_name", s_cust_nm);
            jsonObject1.put("cust_phone", s_cust_ph);
            jsonObject1.put("txn_id",txnId);
            splitArray.put(jsonObject1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        buildJsonSplit(s_cmt, s_cust_nm, s_cust_ph);
        // print success alert
        splitSuccess(s_cust_nm,s_cust_ph,s_due_amt);
    }

    private void paymentFail() {
        // Takes the card amount back out of charge_amt so the unpaid amount and the row's pay
        // check match again; example: charge_amt 40 after a failed 40 returns to 0.
        charge_amt -= Double.parseDouble(s_due_amt);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the card sale request code is handled; a success status records the row, while a
        // failed status or a cancel takes the amount back.
        if (requestCode == PlaceOrder.MSWIPE_INTENT) {
            if (resultCode == RESULT_OK) {
                boolean status = data.getBooleanExtra("status", false);
                String plutus_tran = data.getStringExtra("transaction");
                // The transaction extra is dereferenced without a null check.
                System.out.println("MSWIPE ---" + plutus_tran.toString());

                if (status) {
                    M.showToast(context, getString(R.string.payment_successful));
                    // PlaceOrder.getmswipeinvoiceno turns the transaction text into the value
                    // stored as txn_id.
                    paymentSuccess(PlaceOrder.getmswipeinvoiceno(plutus_tran));
                } else {
                    String reason = data.getStringExtra("reason");
                    Log.d("MSWIPE --reason-", "" + reason);
                    M.showToast(context, getString(R.string.payment_fail) + "\n" + reason);
                    paymentFail();
                }
            } else if (resultCode == RESULT_CANCELED) {
                // Cancelling from the card sale screen counts as a failure for charge_amt.
                M.showToast(context, getString(R.string.payment_cancel));
                paymentFail();
            }
        }
    }
    @Override
    protected void onDestroy() {
        // mBound is a Boolean, so it is null-checked before being unboxed in the same condition.
        if(mBound!=null && mConnection !=null && mBound) {
            context.unbindService(mConnection);
        }
        if (M.pDialog != null && M.pDialog.isShowing()) {
            M.hideLoadingDialog();
        }
        // Unbinds the card-reader controller when it was bound in onCreate; the sBound guard makes
        // this a no-op otherwise.
        doUnbindMswipeWisepadDeviceService();
        super.onDestroy();
    }

    public Double getroundednumber(double amt){
        // Rounds with AppConst.setdecimalfmt so stored split amounts match the rounding used in
        // the pay check.
        return   AppConst.setdecimalfmt(amt,context);
    }

    private boolean initializeObject(int model) {
        // Any earlier cash Printer is closed and dropped first, so each print sequence starts with
        // a new object.
        disconnectPrinter();
        try {
            if(M.getCashPrinterModel(context)!=null && M.getCashPrinterModel(context).trim().length()>0) {
                mPrinter = new Printer(Integer.valueOf(M.getCashPrinterModel(context)), 0, context);
            }
            // One shared device makes kitchenPrinter the same object as mPrinter; otherwise a
            // kitchen Printer is built only for a model other than -1.
            if(M.isKitchenPrinter(context) && M.isSamePrinter(context)) {
                kitchenPrinter = mPrinter;
            }else if(model !=  -1){

                try {
                    kitchenPrinter = new Printer(model, 0, context);
                } catch (Exception e) {
                    ShowMsg.showException(e, "Printer", context);
                    return false;
                }
            }
        } catch (Exception e) {
            ShowMsg.showException(e, "Printer", context);
            return false;
        }
        // Both objects report to onPtrReceive, which disconnects them once a send finishes.
        if(mPrinter!=null) {
            mPrinter.setReceiveEventListener(this);
        }
        if(kitchenPrinter!=null){
            kitchenPrinter.setReceiveEventListener(this);
        }

        return true;
    }

    /**
     * Ends the transaction and disconnects, then drops the cash Printer; each step is tried even
     * when the one before failed.
     */
    private void disconnectPrinter() {
        if (mPrinter == null) {
            return;
        }

        try {
            mPrinter.endTransaction();
        }
        catch (final Exception e) {
            // Errors are shown on the UI thread because this method also runs on the background
            // thread started in onPtrReceive.
            runOnUiThread(new Runnable() {
                @Override
                public synchronized void run() {
                    ShowMsg.showException(e, "endTransaction", context);
                }
            });
        }

        try {
            mPrinter.disconnect();
        }
        catch (final Exception e) {
            runOnUiThread(new Runnable() {
                @Override
                public synchronized void run() {
                    ShowMsg.showException(e, "disconnect", context);
                }
            });
        }

        finalizeObject();
    }

    /**
     * Clears queued commands and detaches the listener before dropping the object, so a later
     * callback finds no listener.
     */
    private void finalizeObject() {
        if (mPrinter == null) {
            return;
        }

        mPrinter.clearCommandBuffer();

        mPrinter.setReceiveEventListener(null);

        mPrinter = null;
    }

    /**
     * Order matters: initializeObject makes the Printer objects, createReceiptData queues commands
     * on them, printData connects and sends; a failure in the last two releases only the cash
     * Printer.
     */
    private boolean runPrintReceiptSequence(int model) {

        if (!initializeObject(model)) {
            return false;
        }

        if (!createReceiptData()) {
            finalizeObject();
            return false;
        }

        if (!printData()) {
            finalizeObject();
            return false;
        }

        return true;
    }

    /**
     * Only the cash Printer is connected and sent here; commands queued on a separate kitchen
     * Printer are not sent by this method.
     */
    private boolean printData() {
        if (mPrinter == null) {
            return false;
        }

        if (!connectPrinter()) {
            return false;
        }

        // Status is read after connecting so connection and online state reflect the device
        // itself.
        PrinterStatusInfo status = mPrinter.getStatus();

        dispPrinterWarnings(status);

        // An offline or unreachable printer shows the combined error text and disconnects, and the
        // queued commands are not sent.
        if (!isPrintable(status)) {
            ShowMsg.showMsg(makeErrorMessage(status), context);
            try {
                mPrinter.disconnect();
            }
            catch (Exception ex) {
                // Do nothing
            }
            return false;
        }

        try {
            // The send is asynchronous: success returns at once and the finished job arrives in
            // onPtrReceive, which closes both printers.
            mPrinter.sendData(Printer.PARAM_DEFAULT);
        }
        catch (Exception e) {
            ShowMsg.showException(e, "sendData", context);
            try {
                mPrinter.disconnect();
            }
            catch (Exception ex) {
                // Do nothing
            }
            return false;
        }

        return true;
    }

    /**
     * Printable only with a status that reports both a connection and online state; paper and
     * cover problems do not block the send.
     */
    private boolean isPrintable(PrinterStatusInfo status) {
        if (status == null) {
            return false;
        }

        if (status.getConnection() == Printer.FALSE) {
            return false;
        }
        else if (status.getOnline() == Printer.FALSE) {
            return false;
        }

        return true;
    }
    /**
     * Builds a string of count NUL characters and replaces each with value; example: repeat("-",
     * 3) gives "---", count 0 gives "", and a negative count throws.
     */
    protected String repeat(String value, int count) {
        return new String(new char[count]).replace("\0", value);
    }
    /**
     * Adds one message per problem found, so several can appear together; for example an open
     * cover with no paper gives both texts.
     */
    private String makeErrorMessage(PrinterStatusInfo status) {
        String msg = "";

        if (status.getOnline() == Printer.FALSE) {
            msg += "" + getString(R.string.handlingmsg_err_offline);
        }
        if (status.getConnection() == Printer.FALSE) {
            msg += getString(R.string.handlingmsg_err_no_response);
        }
        if (status.getCoverOpen() == Printer.TRUE) {
            msg += getString(R.string.handlingmsg_err_cover_open);
        }
        if (status.getPaper() == Printer.PAPER_EMPTY) {
            msg += getString(R.string.handlingmsg_err_receipt_end);
        }
        if (status.getPaperFeed() == Printer.TRUE || status.getPanelSwitch() == Printer.SWITCH_ON) {
            msg += getString(R.string.handlingmsg_err_paper_feed);
        }
        if (status.getErrorStatus() == Printer.MECHANICAL_ERR || status.getErrorStatus() == Printer.AUTOCUTTER_ERR) {
            msg += getString(R.string.handlingmsg_err_autocutter);
            msg += getString(R.string.handlingmsg_err_need_recover);
        }
        if (status.getErrorStatus() == Printer.UNRECOVER_ERR) {
            msg += getString(R.string.handlingmsg_err_unrecover);
        }
        if (status.getErrorStatus() == Printer.AUTORECOVER_ERR) {
            if (status.getAutoRecoverError() == Printer.HEAD_OVERHEAT) {
                msg += getString(R.string.handlingmsg_err_overheat);
                msg += getString(R.string.handlingmsg_err_head);
            }
            if (status.getAutoRecoverError() == Printer.MOTOR_OVERHEAT) {
                msg += getString(R.string.handlingmsg_err_overheat);
                msg += getString(R.string.handlingmsg_err_motor);
            }
            if (status.getAutoRecoverError() == Printer.BATTERY_OVERHEAT) {
                msg += getString(R.string.handlingmsg_err_overheat);
                msg += getString(R.string.handlingmsg_err_battery);
            }
            if (status.getAutoRecoverError() == Printer.WRONG_PAPER) {
                msg += getString(R.string.handlingmsg_err_wrong_paper);
            }
        }
        if (status.getBatteryLevel() == Printer.BATTERY_LEVEL_0) {
            msg += getString(R.string.handlingmsg_err_battery_real_end);
        }

        return msg;
    }

    /**
     * Collects warnings for paper near its end and battery level 1; a null status returns with
     * nothing collected.
     */
    private void dispPrinterWarnings(PrinterStatusInfo status) {
        String warningsMsg = "";

        if (status == null) {
            return;
        }

        if (status.getPaper() == Printer.PAPER_NEAR_END) {
            warningsMsg += getString(R.string.handlingmsg_warn_receipt_near_end);
        }

        if (status.getBatteryLevel() == Printer.BATTERY_LEVEL_1) {
            warningsMsg += getString(R.string.handlingmsg_warn_battery_near_end);
        }
    }
    /**
     * Connects to the address from M.getCashPrinterIP and opens a transaction so the later send is
     * kept as one job.
     */
    private boolean connectPrinter() {
        if (mPrinter == null) {
            return false;
        }

        try {
            mPrinter.connect(M.getCashPrinterIP(context), Printer.PARAM_DEFAULT);
        }
        catch (Exception e) {
            Log.d(TAG, "connectPrinter():"+e.getMessage());
            ShowMsg.showException(e, "connect", context);
            return false;
        }

        boolean isBeginTransaction = false;
        try {
            mPrinter.beginTransaction();
            isBeginTransaction = true;

        }catch (Exception e) {
            Log.d(TAG, "connectPrinter()1:"+e.getMessage());
            ShowMsg.showException(e, "beginTransaction", context);
        }
        // A failed beginTransaction disconnects; the method then returns false only when that
        // disconnect throws, and true otherwise, as it does after a successful begin.
        if (!isBeginTransaction) {
            try {
                mPrinter.disconnect();
            }
            catch (Epos2Exception e) {
                Log.d(TAG, "connectPrinter()2:"+e.getMessage());
                return false;
            }
        }
        return true;
    }

    @Override
    public void onPtrReceive(Printer printerObj, int i, PrinterStatusInfo printerStatusInfo, String s) {
        // The callback comes on the SDK's thread; the disconnects run on a new thread so their
        // blocking calls stay off the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public synchronized void run() {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        disconnectPrinter();
                        disconnectKitchenPrinter();
                    }
                }).start();
            }
        });
    }
    /**
     * Mirrors disconnectPrinter for the kitchen Printer, showing each failure on the UI thread
     * before dropping the object.
     */
    private void disconnectKitchenPrinter() {
        if (kitchenPrinter == null) {
            return;
        }

        try {
            kitchenPrinter.endTransaction();
        }
        catch (final Exception e) {
            runOnUiThread(new Runnable() {
                @Override
                public synchronized void run() {
                    ShowMsg.showException(e, "endTransaction", context);
                }
            });
        }

        try {
            kitchenPrinter.disconnect();
        }
        catch (final Exception e) {
            runOnUiThread(new Runnable() {
                @Override
                public synchronized void run() {
                    ShowMsg.showException(e, "disconnect", context);
                }
            });
        }

        kitchenfinalizeObject();
    }
    /**
     * Clears the kitchen command buffer and detaches the listener before dropping the reference.
     */
    private void kitchenfinalizeObject() {
        if (kitchenPrinter == null) {
            return;
        }

        kitchenPrinter.clearCommandBuffer();

        kitchenPrinter.setReceiveEventListener(null);

        kitchenPrinter = null;
    }
    /**
     * Mirrors connectPrinter for the kitchen Printer, connecting to the address from
     * M.getKitchenPrinterIP.
     */
    private boolean connectKitchenPrinter() {
        if (kitchenPrinter == null) {
            return false;
        }

        try {
            kitchenPrinter.connect(M.getKitchenPrinterIP(context), Printer.PARAM_DEFAULT);
        }
        catch (Exception e) {
            ShowMsg.showException(e, "connect", context);
            return false;
        }

        boolean isBeginTransaction = false;
        try {
            kitchenPrinter.beginTransaction();
            isBeginTransaction = true;

        }catch (Exception e) {
            ShowMsg.showException(e, "beginTransaction", context);
        }
        if (!isBeginTransaction) {
            try {
                kitchenPrinter.disconnect();
            }
            catch (Epos2Exception e) {
                return false;
            }
        }
        return true;
    }

}
