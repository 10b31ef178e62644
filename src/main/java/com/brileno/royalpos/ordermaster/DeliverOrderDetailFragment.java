/*
 * Shows one delivery, takeaway or channel order that is loaded from the server by its id, and
 * moves it through its numeric status codes. getData fills the views, the shared jsonObj and the
 * merged item lists, then checkstatus decides which action buttons show. Each action ends in
 * changeStatus (customer-app and channel orders) or updateStatus (all other orders). Their success
 * handlers update the local order, post EventBus strings, send KDS messages through sendToKDS and
 * redraw the buttons. The payment, cancel and dispatch dialogs are built here and share the chip
 * setup in setchips, which tells them apart by btncancel's tag. Receipts and kitchen tickets are
 * built as tagged text from prlist and jsonObj and sent to print activities or to the built-in
 * printer.
 */
package com.brileno.royalpos.ordermaster;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.brileno.royalpos.R;
import com.brileno.royalpos.adapter.DeliverOrderListAdapter;
import com.brileno.royalpos.adapter.ItemListAdapter;
import com.brileno.royalpos.dialog.CustWalletDialog;
import com.brileno.royalpos.dialog.CustomerDialog;
import com.brileno.royalpos.dialog.placeorder.ChoosePorterDialog;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.helper.DateTimeFormat;
import com.brileno.royalpos.helper.KitchenHelper;
import com.brileno.royalpos.helper.RoundHelper;
import com.brileno.royalpos.localnetwork.MyMessage;
import com.brileno.royalpos.model.CustomerPojo;
import com.brileno.royalpos.model.DishOrderPojo;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.OrderDetailPojo;
import com.brileno.royalpos.model.Order_DetailsPojo;
import com.brileno.royalpos.model.PaymentModePojo;
import com.brileno.royalpos.print.PrintFormat;
import com.brileno.royalpos.services.RingtonePlayingService;
import com.brileno.royalpos.services.WaiterService;
import com.brileno.royalpos.ui.chips.ChipCloud;
import com.brileno.royalpos.universalprinter.Globals;
import com.brileno.royalpos.universalprinter.KitchenGlobals;
import com.brileno.royalpos.utils.AidlUtil;

import dev.sytanex.localnet.LocalClient;
import dev.sytanex.localnet.models.Payload;
import java.util.ArrayList;
import org.json.JSONObject;
import android.app.AlertDialog;
import android.net.Uri;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.widget.Toast;
import com.google.gson.JsonObject;
import com.brileno.royalpos.dialog.CustomDialog;
import com.brileno.royalpos.dialog.DeliveryTimeDialog;
import com.brileno.royalpos.dialog.ImageDialog;
import com.brileno.royalpos.dialog.OutofStockItemDialog;
import com.brileno.royalpos.dialog.PinLoginDialog;
import com.brileno.royalpos.dialog.PreparationTimeDialog;
import com.brileno.royalpos.dialog.RiderDialog;
import com.brileno.royalpos.helper.GenerateToken;
import com.brileno.royalpos.helper.InvoiceGenerator;
import com.brileno.royalpos.model.KitchenPrinterPojo;
import com.brileno.royalpos.model.SuccessPojo;
import com.brileno.royalpos.model.Waiter;
import com.brileno.royalpos.print.OtherPrintReceipt;
import com.brileno.royalpos.webservices.APIServiceHeader;
import com.brileno.royalpos.webservices.OrderAPI;
import de.greenrobot.event.EventBus;
import org.json.JSONException;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.Spinner;
import com.google.android.material.textfield.TextInputLayout;
import com.brileno.royalpos.model.RejectionPojo;
import java.util.Date;
import java.util.List;
import android.graphics.Color;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.RelativeSizeSpan;
import org.json.JSONArray;
import android.text.TextUtils;
import android.util.Log;
import com.brileno.royalpos.database.DBDishes;
import com.brileno.royalpos.model.ComboModel;
import com.brileno.royalpos.model.DishPojo;
import com.brileno.royalpos.model.PreModel;
import com.brileno.royalpos.model.Tax;
import com.brileno.royalpos.model.TaxData;
import com.brileno.royalpos.model.VarPojo;
import java.util.Arrays;
import java.util.Iterator;
import com.brileno.royalpos.dialog.ReeloDialog;
import com.brileno.royalpos.helper.InventoryHelper;
import android.widget.ListView;
import android.widget.RadioGroup;
import com.brileno.royalpos.dialog.trackInfoDialog;
import com.brileno.royalpos.webservices.WeraFoodAPI;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import com.brileno.royalpos.database.DBPaymentType;
import android.app.Activity;
import android.content.DialogInterface;
import android.location.Address;
import android.location.Geocoder;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.brileno.royalpos.PlaceOrder;
import com.brileno.royalpos.ui.chips.ChipListener;
import com.brileno.royalpos.ui.chips.FlowLayout;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Locale;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import com.brileno.royalpos.model.SplitPojo;
import com.brileno.royalpos.print.PrintActivity;
import com.brileno.royalpos.print.newbluetooth.GlobalsNew;
import com.brileno.royalpos.print.newbluetooth.PrintActivityNew;
import java.io.File;
import java.text.SimpleDateFormat;
import com.brileno.royalpos.database.DBCusines;
import com.brileno.royalpos.database.DBKP;
import com.brileno.royalpos.database.DBPrinter;
import com.brileno.royalpos.print.KitchenPrintActivity;
import com.brileno.royalpos.print.newbluetooth.AsyncNewPrintNew;
import com.brileno.royalpos.print.newbluetooth.KitchenGlobalsNew;
import com.brileno.royalpos.print.newbluetooth.KitchenPrintActivityNew;

// Fragment that shows and manages a single delivery order.
/**
 * This screen shows one delivery or online order fetched by orderid. It fills the header, charges,
 * driver and totals views, and collects the order's header fields into jsonObj.
 * Detail screen for a delivery or online order. Each action sends a server call, then updates the
 * local order, messages the KDS and prints as needed.
 */
public class DeliverOrderDetailFragment extends Fragment implements View.OnClickListener {

    String TAG = DeliverOrderDetailFragment.class.getSimpleName();
    View rootView;
    Context context;
    /**
     * Default preferences, read once in onCreateView and handed to Globals and KitchenGlobals.
     * Those classes then hold the printer device types that every print path in this fragment
     * compares, so the preferences must load before any print is attempted.
     */
    private SharedPreferences sharedPrefs = null;
    /**
     * The current order. It starts as the list adapter's static order when one is set, and each
     * successful getData response replaces it. Almost every click handler and both status calls
     * dereference it. Most action buttons stay hidden until getData's response has run
     * checkstatus.
     */
    Order_DetailsPojo order;
    /**
     * Static, so the value outlives this fragment and is shared with any other code that reads
     * DeliverOrderDetailFragment.orderdata.
     * Static, so the order passed on for updating is shared beyond this fragment instance.
     */
    public  static Order_DetailsPojo orderdata;
    /**
     * Reads the rounding JSON stored with an order in getData and updateStatus. In setchips it
     * applies the outlet's rounding rule to the payment dialog totals when the chosen payment mode
     * has rounding turned on.
     */
    RoundHelper roundHelper;
    ConnectionDetector connectionDetector;


    /**
     * This is a field created once, not per call. Keys written by an earlier getData call stay
     * unless the same key is written again. Discount, service charge, delivery charge, txn_id and
     * offer_name are only added conditionally.
     * Holds part_amt_due read in the dialog and receives the updated part_payment_amt in payClick.
     */
    JSONObject jsonObj = new JSONObject();
    /**
     * Order lines used for the printed receipt and the kitchen tickets. setItemList merges
     * repeated lines into one entry. pridlist holds that entry's merge key at the same index, so
     * the two lists must always be cleared and filled together.
     */
    ArrayList<OrderDetailPojo> prlist = new ArrayList<>();
    /**
     * Merge keys kept in step with prlist. A key is a bare dish id, the dish id plus its sorted
     * preference ids, or the dish id plus the weight and unit name.
     */
    ArrayList<String> pridlist = new ArrayList<>();
    /**
     * Unmerged copies of each order line in the form the order-edit screen uses. btnupdate hands
     * this list and idlist over through AppConst before it posts the update event.
     */
    ArrayList<DishOrderPojo> itemlist = new ArrayList<>();
    /**
     * Dish ids in step with itemlist, one per order line that had a record in the local dish
     * table.
     */
    ArrayList<Integer> idlist = new ArrayList<>();
    /**
     * Payment modes the chips are built from. Chip index i reads entry i, so the list must not
     * change between building the chips and a chip being tapped. setchips may append the wallet
     * mode at the end.
     */
    ArrayList<PaymentModePojo> plist = new ArrayList<>();
    RecyclerView rv;
    LinearLayout lltax, lldiscount, llcharge, llcr,llsercharge,llpoint,lltip,lldelivery,llphone,lldriver,
            llmain,lladdress,llcal,lldphone,llpart,llcustprint,llamount,llpreptm,lldeliverytm,llkitchenalert,llkitchenprint,llrounding;
    /**
     * amount and finalprice come from the order's amount and grand total. finalprice seeds the
     * cash suggestion chips. retamount is the change shown by the keypad's text watcher: the typed
     * cash minus the payment dialog's grand total.
     */
    double amount, finalprice, retamount;
    ItemListAdapter adapter;
    Button btnprint, btncancel, btnaccept, btnready, btndeliver, btndispatch, btnupdate, btninvoice,btnzomatorider,
            btnitemoutofstock,btnkitchenprint,btnporter,btndeliverytm;
    TextView dtvamt, dtvgrand, txtreturnamt, tvgrand, tvcr, tvcharge, tvamt, tvdiscper, tvdiscamt, tvorderno,tvchannelno, tvname, tvphone, tvaddress,
            tvpoint,tvpointtxt,tvpointhint,tvstatus,tvsercharge,tvtip,tvdelivery,tvdriver,tvdriverstatus,tvtrack,tvdriverphone
            ,tvordertime,tvdeliverytime,tvotp,tvnote,tvviewimg,tvtm,tvdeliverytm,tvordertype,tvpay,tvrounding;

    ImageView ivimg,ivadd,ivminus,ivdadd,ivdminus;

    /**
     * Order header values copied out of the response in getData, so that the receipt, the kitchen
     * ticket and the status calls can read them. The payment chips later overwrite payment_mode
     * and payment_mode_text. The dialog's Done and a successful updateStatus overwrite cash and
     * return_cash.
     */
    String order_no, dis_amt = "", dis_per = "", cash = "", return_cash = "", payment_mode, offernm = null,tm,
            cashrounding = null, payment_mode_text = "", pack_charge = null,customername,customernum,ordercomment,wallet_bal,
            ordertype,token,kitchenprintermodel,cashprintermodel,cashprintertarget,kitchenprintertarget;

    /**
     * Index of the driver last tapped in the dispatch dialog. It is reset to -1 every time the
     * dialog opens, and -1 makes Done show a toast instead of dispatching.
     */
    int selpos = -1;
    /**
     * isConnected is copied from AppConst.isConnected at creation and decides whether KDS messages
     * also go out over the local network. bogoOffer becomes true when any line's offer has
     * discount_type bogo, and checkstatus then hides the update button.
     */
    Boolean isConnected = false,bogoOffer = false;
    /**
     * Created in onCreateView when AppConst reports a connection. sendToKDS creates it lazily if
     * it is still null at send time.
     */
    LocalClient localClient;
    /**
     * Built by the payment dialog's Done only for cash payments when rounding is on. Each Done
     * resets it to null first, so payClick sends rounding data only in that case.
     */
    JSONObject roundingJson = null;
    /**
     * part_amt is the sum of the part payments that setPart last read. without_item_dis starts in
     * getData as the order discount amount, and setItemList subtracts every positive line discount
     * from it, leaving only the order-level share. btnupdate writes that share back into the
     * discount JSON.
     */
    double part_amt = 0.0, without_item_dis;
    /**
     * Last four characters of a channel order id that is longer than four characters, set in
     * getData. The kitchen ticket prints it next to the payment mode; while it is empty, that
     * header line is skipped.
     */
    String last4digit = "", orderid = null;
    /**
     * paydialog is read by payClick and by the amount chips. cutterDialog is checked by both print
     * paths: while it is showing, the receipt switches it to its kitchen prompt and a finished
     * kitchen ticket dismisses it.
     */
    Dialog paydialog,cancelDialog,cutterDialog;
    EditText editText;
    /**
     * chipCloud points at the cloud of whichever dialog opened last, the cancel dialog or the
     * payment dialog. In refund mode its tag holds the selected payment mode id. chip_cloud_preset
     * holds the cash amount suggestions.
     */
    ChipCloud chipCloud,chip_cloud_preset;

    /**
     * mBound follows the WaiterService connection and is handed to KitchenHelper. isOnlineOrder is
     * true for four channel order-type strings and changes which buttons, endpoints and receipt
     * lines apply.
     */
    Boolean mBound = false,isOnlineOrder = false;

    /**
     * Set when the service binds and still null until then. sendToKDS passes it to KitchenHelper
     * in either state, together with mBound.
     */
    WaiterService mService;

    ChoosePorterDialog choosePorterDialog;
    CustWalletDialog custWalletDialog;
    CustomerDialog customerDialog;
    PrintFormat pf;
    /**
     * The customer picked in the wallet dialog. updateStatus sends that customer's first card id
     * as the wallet member id when an order is finished with payment mode -6.
     */
    CustomerPojo walletCustomer;
    /**
     * Supplies ymdhms for the timestamps sent with cancels and part payments, and dmyhms for the
     * order time printed on the bill.
     */
    DateTimeFormat dateTimeFormat = new DateTimeFormat();

    /**
     * This method works when our mConnection is bind with our service
     * Our Service is called by this mConnection object that helps us to determine
     * whether the service is connected to fragment or not.
     */
    private final ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The binder is cast to WaiterService.LocalBinder, so only that service's binder can
            // be received here; any other binder would throw ClassCastException.
            WaiterService.LocalBinder b = (WaiterService.LocalBinder) binder;
            mService = b.getService();
            mBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // After a disconnect, mService keeps its last value. Only mBound tells KitchenHelper
            // that the link is gone.
            mBound = false;
        }
    };
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // An orderId argument takes priority. The adapter's static order is cleared here so that
        // onCreateView does not replace this id with the last row tapped in the list.
        if (getArguments() != null && getArguments().containsKey("orderId")) {
            DeliverOrderListAdapter.order = null;
            orderid = getArguments().getString("orderId");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.deliverorderlistactivity_detail, container, false);

        // Without an argument, the order the list adapter left in its static field supplies both
        // the initial order object and the id that getData requests.
        if (DeliverOrderListAdapter.order != null) {
            order = DeliverOrderListAdapter.order;
            orderid = order.getOrder_id();
        }

        context = getActivity();
        pf = new PrintFormat(context);
        roundHelper = new RoundHelper(context);
        connectionDetector = new ConnectionDetector(context);
        // The cash and kitchen printer models and their targets are read once here and kept in
        // fields for the life of the fragment.
        cashprintermodel = M.getCashPrinterModel(context);
        cashprintertarget = M.getCashPrinterIP(context);
        kitchenprintermodel = M.getKitchenPrinterModel(context);
        kitchenprintertarget = M.getKitchenPrinterIP(context);

        // Globals and KitchenGlobals load their device types from these preferences. btnprint
        // compares Globals.deviceType and the kitchen fallback uses KitchenGlobals.deviceType, so
        // these loads must happen before anything can print.
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        AidlUtil.getInstance().connectPrinterService(context);
        Globals.loadPreferences(sharedPrefs);
        KitchenGlobals.loadPreferences(sharedPrefs);

        // checkSame refreshes AppConst.isConnected. The local network client is created only when
        // it is true, and sendToKDS checks the copied flag again before sending.
        AppConst.checkSame(context);
        if (AppConst.isConnected) {
            isConnected = AppConst.isConnected;
            localClient = new LocalClient(context);
        }

        // initview finds the views and starts getData, so context, pf, roundHelper and
        // connectionDetector must already be set above.
        initview();

        // The fragment binds only when WaiterService is already running, so mService stays null
        // otherwise. The keep-screen-on flag is likewise added only in that case.
        if (AppConst.isMyServiceRunning(WaiterService.class, context)) {
            Intent i = new Intent(context, WaiterService.class);
            getActivity().bindService(i, mConnection, Context.BIND_AUTO_CREATE);
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        return rootView;
    }

    /**
     * Looks up all views. Every optional row and every action button starts hidden; getData and
     * checkstatus reveal them once the order is known.
     */
    private void initview() {
        rv = rootView.findViewById(R.id.rvitem);
        rv.setLayoutManager(new LinearLayoutManager(context));
        rv.setHasFixedSize(true);
        lltax = rootView.findViewById(R.id.lltax);
        lldiscount = rootView.findViewById(R.id.lldisc);
        llcharge = rootView.findViewById(R.id.llcharge);
        llcr = rootView.findViewById(R.id.llrounding);
        llpoint = rootView.findViewById(R.id.llpoint);
        llpoint.setVisibility(View.GONE);
        llsercharge = rootView.findViewById(R.id.llsercharge);
        llsercharge.setVisibility(View.GONE);
        lltip = rootView.findViewById(R.id.lltip);
        lltip.setVisibility(View.GONE);
        lldelivery = rootView.findViewById(R.id.lldelivery);
        lldelivery.setVisibility(View.GONE);
        llphone = rootView.findViewById(R.id.llphone);
        llphone.setVisibility(View.GONE);
        lldphone = rootView.findViewById(R.id.lldphone);
        lldphone.setVisibility(View.GONE);
        tvtip=rootView.findViewById(R.id.tvtip);
        tvsercharge=rootView.findViewById(R.id.tvsercharge);
        tvdelivery=rootView.findViewById(R.id.tvdelivery);
        btndeliver = rootView.findViewById(R.id.btndelivered);
        btndeliver.setTypeface(AppConst.font_medium(context));
        btndeliver.setVisibility(View.GONE);
        btndispatch = rootView.findViewById(R.id.btndispatch);
        btndispatch.setTypeface(AppConst.font_medium(context));
        btndispatch.setVisibility(View.GONE);
        btncancel = rootView.findViewById(R.id.btncancel);
        btncancel.setTypeface(AppConst.font_medium(context));
        btncancel.setVisibility(View.GONE);

        btnready = rootView.findViewById(R.id.btnready);
        btnready.setTypeface(AppConst.font_medium(context));
        btnready.setVisibility(View.GONE);
        btnupdate = rootView.findViewById(R.id.btnupdate);
        btnupdate.setTypeface(AppConst.font_medium(context));
        btnupdate.setVisibility(View.GONE);
        btnprint = rootView.findViewById(R.id.btnprint);
        btnprint.setTypeface(AppConst.font_medium(context));
        btnprint.setVisibility(View.GONE);
        btnkitchenprint = rootView.findViewById(R.id.btnkitchenprint);
        btnkitchenprint.setTypeface(AppConst.font_medium(context));
        btnkitchenprint.setVisibility(View.GONE);
        btnaccept = rootView.findViewById(R.id.btnaccept);
        btnaccept.setTypeface(AppConst.font_medium(context));
        btnaccept.setVisibility(View.GONE);
        btninvoice = rootView.findViewById(R.id.btninvoice);
        btninvoice.setTypeface(AppConst.font_medium(context));
        btninvoice.setVisibility(View.GONE);
        btndeliverytm = rootView.findViewById(R.id.btndeliverytm);
        btndeliverytm.setTypeface(AppConst.font_medium(context));
        btndeliverytm.setVisibility(View.GONE);
        btnzomatorider = rootView.findViewById(R.id.btnzomatorider);
        btnzomatorider.setTypeface(AppConst.font_medium(context));
        btnzomatorider.setVisibility(View.GONE);
        btnitemoutofstock = rootView.findViewById(R.id.btnitemoutofstock);
        btnitemoutofstock.setTypeface(AppConst.font_medium(context));
        btnitemoutofstock.setVisibility(View.GONE);
        btnporter = rootView.findViewById(R.id.btnporter);
        btnporter.setTypeface(AppConst.font_medium(context));
        btnporter.setVisibility(View.GONE);

        dtvamt = rootView.findViewById(R.id.tvamount);
        dtvgrand = rootView.findViewById(R.id.tvgrand);
        tvdiscamt = rootView.findViewById(R.id.tvdiscountamt);
        tvdiscper	 = rootView.findViewById(R.id.tvdiscountper);
        tvstatus = rootView.findViewById(R.id.tvstatus);
        tvcharge = rootView.findViewById(R.id.tvcharge);
        tvcr = rootView.findViewById(R.id.tvrounding);
        tvpoint = rootView.findViewById(R.id.tvpoint);
        tvpointtxt = rootView.findViewById(R.id.tvpointtxt);
        tvpointhint = rootView.findViewById(R.id.tvpointhint);
        tvaddress = rootView.findViewById(R.id.tvaddress);
        tvorderno = rootView.findViewById(R.id.tvorderno);
        tvchannelno = rootView.findViewById(R.id.tvchannelorderno);
        tvname = rootView.findViewById(R.id.tvname);
        tvphone = rootView.findViewById(R.id.tvphone);
        tvphone.setOnClickListener(this);
        tvordertype = rootView.findViewById(R.id.tvordertype);
        tvotp = rootView.findViewById(R.id.tvotp);
        llmain = rootView.findViewById(R.id.deliverorderlistactivity_detail);
        lldriver = rootView.findViewById(R.id.lldriver);
        tvdriver = rootView.findViewById(R.id.tvdriver);
        tvdriverstatus = rootView.findViewById(R.id.tvdriverstatus);
        tvdriverphone = rootView.findViewById(R.id.tvdriverphone);
        tvdriverphone.setOnClickListener(this);
        tvtrack = rootView.findViewById(R.id.tvtrack);
        tvtrack.setVisibility(View.GONE);
        lladdress = rootView.findViewById(R.id.lladdress);
        lladdress.setVisibility(View.GONE);
        ivimg = rootView.findViewById(R.id.ivimg);
        llpart = rootView.findViewById(R.id.llpart);
        tvordertime = rootView.findViewById(R.id.tvordertime);
        tvdeliverytime=rootView.findViewById(R.id.tvdeliverytime);
        TextView txtSC =rootView.findViewById(R.id.txtSC);
        txtSC.setText(M.retriveVal(M.key_custom_service_charge, context));
        tvnote = rootView.findViewById(R.id.tvnote);
        tvviewimg = rootView.findViewById(R.id.tvviewimg);
        SpannableString spannableString=new SpannableString("View Image");
        // Underlines all ten characters of the text View Image; the span's end index must match
        // the text length.
        spannableString.setSpan(new UnderlineSpan(),0,10,0);
        tvviewimg.setText(spannableString);
        tvviewimg.setVisibility(View.GONE);
        llpreptm=rootView.findViewById(R.id.llpreptm);
        tvtm = rootView.findViewById(R.id.tvtm);
        ivadd=rootView.findViewById(R.id.ivadd);
        ivminus=rootView.findViewById(R.id.ivminus);
        lldeliverytm=rootView.findViewById(R.id.lldeliverytm);
        lldeliverytm.setVisibility(View.GONE);
        tvdeliverytm = rootView.findViewById(R.id.tvdeliverytm);
        ivdadd=rootView.findViewById(R.id.ivdadd);
        ivdminus=rootView.findViewById(R.id.ivdminus);
        // getData only starts the request here. Its response arrives later on the main thread,
        // after the listeners below are attached and this method has returned.
        getData();
        btnupdate.setOnClickListener(this);
        btncancel.setOnClickListener(this);
        btndispatch.setOnClickListener(this);
        btndeliver.setOnClickListener(this);
        btnprint.setOnClickListener(this);
        btnaccept.setOnClickListener(this);
        btnkitchenprint.setOnClickListener(this);
        btnready.setOnClickListener(this);
        btninvoice.setOnClickListener(this);
        btndeliverytm.setOnClickListener(this);
        btnzomatorider.setOnClickListener(this);
        btnitemoutofstock.setOnClickListener(this);
        btnporter.setOnClickListener(this);
        ivadd.setOnClickListener(this);
        ivminus.setOnClickListener(this);
        tvtm.setOnClickListener(this);
        tvviewimg.setOnClickListener(this);
        ivdadd.setOnClickListener(this);
        ivdminus.setOnClickListener(this);
        tvdeliverytm.setOnClickListener(this);
        tvtrack.setOnClickListener(this);

        // Opening the detail stops the new-order ringtone through RingtonePlayingService.closemp.
        // acceptOrder also stops the ringtone service itself.
        RingtonePlayingService.closemp();
    }


    /**
     * KDS messages go out only for the M.getType values 1 and 3, the same types that get kitchen
     * printing. When a local network session exists, the message is also sent as a Payload. For
     * those types KitchenHelper.addToDb always stores the message with the current ordertype,
     * passing the bound service if there is one.
     */
    private void sendToKDS(String orderObj) {
        if (M.getType(context).equals("1") || M.getType(context).equals("3")) {

            if (isConnected) {
                if (localClient == null) {
                    localClient = new LocalClient(context);
                }
                Payload<MyMessage> data = new Payload<>(new MyMessage(orderObj, ordertype));
                localClient.sendSessionMessage(data);
            }
            KitchenHelper helper = new KitchenHelper(context, mService, mBound);
            helper.addToDb(orderObj, ordertype);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == tvphone) {
            // A call is offered only when the SIM is ready. ACTION_DIAL just opens the dialer with
            // the number, and the user still has to press call.
            TelephonyManager manager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
            if (manager != null && manager.getSimState() == TelephonyManager.SIM_STATE_READY) {
                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                callIntent.setData(Uri.parse("tel:" + order.getCust_phone()));
                context.startActivity(callIntent);
            } else
                Toast.makeText(context, "Dial not alow", Toast.LENGTH_SHORT).show();

        } else if (view == tvdriverphone) {
            TelephonyManager manager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
            if (manager != null && manager.getSimState() == TelephonyManager.SIM_STATE_READY) {
                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                callIntent.setData(Uri.parse("tel:" + order.getDriver_phone_no()));
                context.startActivity(callIntent);
            } else
                Toast.makeText(context, "Dial not alow", Toast.LENGTH_SHORT).show();

        } else if (view == btnupdate) {
            // orderdata points at the same object as order, so the discount rewrite below also
            // changes the discount JSON on order itself.
            orderdata = order;
            try {
                // replace the discount amount with the one that excludes item-level discounts
                if (orderdata.getDiscount() != null && orderdata.getDiscount().trim().length() > 0
                        && !orderdata.getDiscount().equals("0")) {
                    // Example: an order discount of 50 with line discounts totalling 10 leaves
                    // without_item_dis at 40, which replaces discount_amount. A discount string
                    // that does not parse throws here, and the catch ends the handler before any
                    // event is posted.
                    JSONObject discountObj = new JSONObject(orderdata.getDiscount());
                    discountObj.put("discount_amount", String.valueOf(without_item_dis));
                    orderdata.setDiscount(String.valueOf(discountObj));
                }
                // The order-edit flow reads these shared AppConst fields. They end up holding this
                // fragment's own list objects, not copies of them.
                AppConst.dishorederlist = new ArrayList<>();
                AppConst.dishorederlist.clear();
                AppConst.selidlist = new ArrayList<>();
                AppConst.selidlist.clear();
                AppConst.dishorederlist = itemlist;
                AppConst.selidlist = idlist;
                AppConst.isDelivered = true;
                EventBus.getDefault().post("updateDeliverOrder");
            } catch (JSONException e) {
            }

        } else if (view == btncancel) {
            // When the cancel PIN setting is enable, the PIN dialog guards the same action that
            // the plain yes/no confirmation runs otherwise.
            String val = M.retriveVal(M.pin_status_cancelOrder, context);
            if (val != null && val.equals("enable")) {
                PinLoginDialog pinLogin = new PinLoginDialog(context);
                pinLogin.setResultPin(M.retriveVal(M.pin_cancelOrder, context));
                pinLogin.setText(context.getString(R.string.cancel_order), "");
                pinLogin.setResult(() -> {
                    // One channel type needs its rejection reasons from the server first, so it
                    // goes through fetchRejection, which opens the cancel dialog with that list.
                    // Every other type opens the dialog without a list.
                    if (order.getOrder_type().equalsIgnoreCase("zomato"))
                        fetchRejection();

                    else {
                        cancelOpenDialog();
                    }
                });
                pinLogin.show();
            } else {
                new AlertDialog.Builder(context, R.style.AlertDialogCustom)
                        .setTitle(context.getString(R.string.alert_titlecancel_order))
                        .setMessage(context.getString(R.string.alert_msg_cancel_order))
                        .setNegativeButton(android.R.string.no, null)
                        .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                            if (order.getOrder_type().equalsIgnoreCase("zomato"))
                                fetchRejection();

                            else {
                                cancelOpenDialog();
                            }
                        }).create().show();

            }
        } else if (view == btndeliver) {

            // Delivered. A paid customer-app order, or any channel order, finishes through
            // changeStatus with paid. Other paid orders finish through updateStatus with their
            // stored pay mode and cash values. Unpaid orders open the payment dialog, whose Done
            // finishes them.
            if (order.getOrder_type().equals("customer_app") && order.getPayment_status().equals("paid"))
                changeStatus("3", null, null, null, order.getGrand_total(), null, null,
                        order.getRounding_json(), order.getPart_payment_amt(), "paid", null, null, null, null, null, null, null, null, null, null, null, null);
            else if (isOnlineOrder)
                changeStatus("3", null, null, null, order.getGrand_total(), null, null,
                        order.getRounding_json(), order.getPay_mode(), "paid", null, null, null, null, null, null, null, null, null, null, null, null);

            else if (order.getPayment_status().equals("paid"))
                updateStatus("3", order.getPay_mode(), order.getCash(), order.getChange_cash(), null, null, order.getGrand_total(),
                        null, null, null, null, null, null, null, null);
            else
                paymentMode();

        } else if (view == btndispatch) {

            // Dispatching a delivery order whose delivery_type is takeaway is handled as a direct
            // finish, or as payment when it is unpaid. Otherwise a missing driver id (null, empty
            // or 0) opens the driver list for status 5, and an order that already has a driver
            // goes straight to payment.
            if (order.getOrder_type().equalsIgnoreCase("delivery") && order.getDelivery_type() != null && order.getDelivery_type().equals("takeaway")) {

                if (order.getPayment_status().equals("paid"))
                    updateStatus("3", order.getPay_mode(), order.getCash(), order.getChange_cash(), null, null, order.getGrand_total(),
                            null, null, null, null, null, null, null, null);
                else
                    paymentMode();

            } else if (order.getDriver_id() == null || order.getDriver_id().isEmpty() || order.getDriver_id().equals("0"))
                getDriverList("5");
            else {
                paymentMode();
            }

        } else if (view == btnprint) {

            // A receipt prints only when a cash printer is configured and Globals.deviceType is
            // non-zero. M.getType values 2 and 4 use OtherPrintReceipt with jsonObj instead of the
            // layout that createReceiptData builds.
            if (M.isCashPrinter(context) && Globals.deviceType != 0) {
                if (M.getType(context).equals("2") || M.getType(context).equals("4"))
                    new OtherPrintReceipt(context, jsonObj).createOtherReceiptData();

                else {

                    // With one shared printer and no auto cutter, the cutter dialog opens first so
                    // the bill can be torn off before a kitchen ticket prints. createReceiptData
                    // then switches that dialog to its kitchen prompt.
                    if (!M.isAutoCutter(context) && (M.isSamePrinter(context)))
                        OpenPrintDialog();

                    createReceiptData(false);
                }
            }

        } else if (view == btnaccept) {
            acceptOrder(null);

        } else if (view == btnkitchenprint) {

            // Kitchen tickets print only for M.getType values 1 and 3, and only with a kitchen
            // printer or category printers. Category printers each get their own ticket, filtered
            // by their category ids. Otherwise a single ticket with every line goes to the one
            // kitchen printer.
            if ((M.getType(context).equals("1") || M.getType(context).equals("3")) && (M.isKitchenPrinter(context)
                    || M.isKitchenCatPrinter(context))) {
                if (M.isKitchenCatPrinter(context) && (AppConst.kplist != null && AppConst.kplist.size() > 0)) {
                    int counter = 0;
                    int index = 0;

                    for (KitchenPrinterPojo pojo : AppConst.kplist) {

                        // Printers whose device type is blank or 0 are skipped, but the delay
                        // counter below still advances for them.
                        if (pojo.getDeviceType() != null && pojo.getDeviceType().trim().length() > 0 && !pojo.getDeviceType().equals("0")) {
                            int delyTime = counter;
                            new Handler().postDelayed(() -> {
                                kitchenreciept(pojo.getCategoryid(), pojo.getId(), Integer.parseInt(pojo.getDeviceType()), pojo.isAdv(), pojo.getPaper_width(), pojo.getStar_settings());
                            }, delyTime);
                        }

                        // Each printer starts after one second per count in totlist for all
                        // earlier printers. Example: counts 2, 3 and 1 give start times of 0, 2000
                        // and 5000 ms. totlist must therefore hold an entry for every kplist
                        // entry.
                        counter += AppConst.totlist.get(index).intValue() * 1000;
                        index++;
                    }


                } else {
                    kitchenreciept(null, null, KitchenGlobals.deviceType, M.isadvanceprint(M.key_kitchen, context)
                            , M.retriveVal(M.key_kitchen_width, context), null);
                }
            }
        } else if (view == btnready) {
            // Ready sends status 7 through changeStatus, whose success handler also sends
            // finishOrder to the KDS.
            changeStatus("7", null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null);


        } else if (view == btninvoice) {
            // Finished or cancelled orders (status 3 or 4) pass the id as the first argument of
            // getInvoiceById; all other orders pass it as the second.
            if (order.getStatus().equals("3") || order.getStatus().equals("4"))
                new InvoiceGenerator(context).getInvoiceById(order.getOrder_id(), null);
            else
                new InvoiceGenerator(context).getInvoiceById(null, order.getOrder_id());

        } else if (view == btndeliverytm) {
            DeliveryTimeDialog dialog = new DeliveryTimeDialog(context, orderid);
            // The order is reloaded only when the delivery time dialog reports that it made an
            // update.
            dialog.setOnDismissListener(dialog1 -> {
                if (dialog.isUpdated)
                    getData();
            });
            dialog.show();
        } else if (view == btnzomatorider) {
            RiderDialog dialog = new RiderDialog(context, order.getOrder_no(), order.getCust_phone());
            dialog.show();
        } else if (view == ivadd) {
            // The preparation time lives in the view's tag as whole minutes, so the tag must
            // already hold a number. Each press of plus adds 5.
            long tm = Long.parseLong(tvtm.getTag().toString()) + 5;
            tvtm.setTag(String.valueOf(tm));
            tvtm.setText(tm + " Mins");
        } else if (view == ivminus) {
            // Minus steps down by 5 but ignores a result of 0 or less, so a tag of 5 stays at 5.
            long tm = Long.parseLong(tvtm.getTag().toString()) - 5;
            if (tm > 0) {
                tvtm.setTag(String.valueOf(tm));
                tvtm.setText(tm + " Mins");
            }
        } else if (view == tvtm) {
            CustomDialog dialog = new CustomDialog(context, getActivity(),
                    context.getString(R.string.set_preparation_time) + "(In Mins)", tvtm.getTag().toString(), context.getString(R.string.enter_value));
            // The typed value is stored exactly as typed. The plus and minus handlers later parse
            // it with Long.parseLong, so it must be a whole number.
            dialog.setOnDismissListener(dialog12 -> {
                if (dialog.isUpdate) {
                    tvtm.setText(dialog.etprice.getText().toString() + " Mins");
                    tvtm.setTag(dialog.etprice.getText().toString());
                }
            });
            dialog.show();
        } else if (view == tvdeliverytm) {
            CustomDialog dialog = new CustomDialog(context, getActivity(),
                    context.getString(R.string.delivery_time) + "(In Mins)", tvdeliverytm.getTag().toString(), context.getString(R.string.enter_value));
            dialog.setOnDismissListener(dialog12 -> {
                if (dialog.isUpdate) {
                    tvdeliverytm.setText(dialog.etprice.getText().toString() + " Mins");
                    tvdeliverytm.setTag(dialog.etprice.getText().toString());
                }
            });
            dialog.show();
        } else if (view == tvviewimg) {
            ImageDialog dialog = new ImageDialog(context);
            dialog.setUrl(order.getItem_album_img_url());
            dialog.show();
        } else if (view == ivdadd) {
            long tm = Long.parseLong(tvdeliverytm.getTag().toString()) + 5;
            tvdeliverytm.setTag(String.valueOf(tm));
            tvdeliverytm.setText(tm + " Mins");
        } else if (view == ivdminus) {
            long tm = Long.parseLong(tvdeliverytm.getTag().toString()) - 5;
            if (tm > 0) {
                tvdeliverytm.setTag(String.valueOf(tm));
                tvdeliverytm.setText(tm + " Mins");
            }
        } else if (view == btnitemoutofstock) {
            // Once the dialog closes with an item chosen, that item's dish id is sent to
            // updateItemStatus.
            OutofStockItemDialog dialog = new OutofStockItemDialog(context, getActivity(), order.getOrder_details(), null);
            dialog.setOnDismissListener(di -> {
                if (dialog.itemName != null)
                    updateItemStatus(dialog.dishId);

            });
            dialog.show();
        } else if (view == tvtrack) {
            getTrack();
        } else if (view == btnporter) {
            // Delivery partner flow. The customer dialog confirms the address first. Only when it
            // reports isupdate does the partner choice open, with that address, the customer's
            // name and phone, and the current grand total.
            customerDialog = new CustomerDialog(context, getActivity(), order);
            customerDialog.setOnDismissListener(dialog -> {
                if (customerDialog.isupdate) {
                    choosePorterDialog = new ChoosePorterDialog(context, getActivity(), customerDialog.addressObj, order.getCust_name(),
                            order.getCust_phone(), order.getGrand_total());
                    choosePorterDialog.setOnDismissListener(dialog1 -> {
                        try {
                            if (choosePorterDialog.action != null && choosePorterDialog.action.equals("apply")) {
                                // On apply, the new delivery charge is the existing charge plus
                                // the quote's fare minor_amount, and the total is the grand total
                                // plus that combined charge. Example: a grand total of 500, an
                                // existing charge of 40 and a minor_amount of 60 give a charge of
                                // 100 and a total of 600.
                                Double deliverychrg = 0.0;
                                Double totalPrice = Double.parseDouble(order.getGrand_total());

                                if (order.getDelivery_charge() != null && !order.getDelivery_charge().isEmpty()) {
                                    deliverychrg = Double.parseDouble(order.getDelivery_charge());
                                }
                                if (choosePorterDialog.selObj != null) {

                                    String min_amount = choosePorterDialog.selObj.getJSONObject("fare").getString("minor_amount");

                                    deliverychrg += Double.parseDouble(min_amount);
                                    totalPrice += deliverychrg;
                                }


                                // Coordinates and zipcode come from the address JSON inside the
                                // customer data of the dialog's order. A missing key throws
                                // JSONException, and then nothing is sent.
                                JSONObject customerObj = new JSONObject(customerDialog.order.getCustomer_data());
                                JSONObject addressObj4 = new JSONObject(customerObj.getString("address"));
                                createPorterOrder(deliverychrg + "", totalPrice + "",
                                        addressObj4.getString("latitude"), addressObj4.getString("longitude"), addressObj4.getString("zipcode"));

                            }
                        } catch (JSONException e) {

                        }
                    });
                    choosePorterDialog.show();
                }
            });
            customerDialog.show();
        }


    }

    /**
     * Books the delivery partner with the outlet ids, the customer's contact details, address and
     * coordinates, and the new charge and total. On success 1 the order is reloaded so that its
     * new delivery type, tracking data and totals show. customerDialog must already be set,
     * because its order supplies the address and the customer data.
     */
    public void createPorterOrder(String deliveryCharge,
                                  String grandTotal,
                                  String latitude,
                                  String longitude,
                                  String pincode) {

        JsonObject object = new JsonObject();
        object.addProperty("restaurant_id", M.getRestID(context));
        object.addProperty("rest_unique_id", M.getRestUniqueID(context));
        object.addProperty("cust_latitude", latitude);
        object.addProperty("cust_longitude", longitude);
        object.addProperty("cust_name", order.getCust_name());
        object.addProperty("cust_phone", order.getCust_phone());
        object.addProperty("cust_address", customerDialog.order.getCust_address());
        object.addProperty("cust_pincode", pincode);
        object.addProperty("order_id", orderid);
        object.addProperty("grand_total", grandTotal);
        object.addProperty("delivery_charge", deliveryCharge);
        object.addProperty("customer_data", customerDialog.order.getCustomer_data());


        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            APIServiceHeader.createService(context, OrderAPI.class)
                    .createPorterOrder(object)
                    .enqueue(new Callback<SuccessPojo>() {
                        @Override
                        public void onResponse(Call<SuccessPojo> call, Response<SuccessPojo> response) {
                            M.hideLoadingDialog();
                            if (response.isSuccessful() && response.body() != null) {
                                SuccessPojo resp = response.body();

                                if (resp.getSuccess() == 1) {
                                    getData();

                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<SuccessPojo> call, Throwable t) {
                            M.hideLoadingDialog();
                        }
                    });
        } else
            M.showToast(context, context.getString(R.string.no_internet_error));
    }

    /**
     * Stops the ringtone service only if it is running. Any exception is swallowed so that
     * accepting the order continues.
     */
    private void stopRingTone() {
        try {
            if (AppConst.isMyServiceRunning(RingtonePlayingService.class, context)) {
                Intent intent = new Intent(context, RingtonePlayingService.class);
                context.stopService(intent);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Accepting uses a fresh order number and token from GenerateToken; if that returns null,
     * nothing happens. Missing keys leave empty strings. One channel type first asks for a
     * preparation time and proceeds only with a non-empty entry. Otherwise the given waiter's user
     * id, or 0 when there is none, is sent in the driver id slot.
     */
    private void acceptOrder(Waiter waiter) {
        JSONObject obj = new GenerateToken().generateToken(context);
        stopRingTone();
        if (obj != null) {
            try {
                String orderno = "";
                if (obj.has("orderno"))
                    orderno = obj.getString("orderno");
                String token = "";

                if (obj.has("token"))
                    token = obj.getString("token");

                if (order.getOrder_type().equalsIgnoreCase("werafood")) {
                    PreparationTimeDialog dialog = new PreparationTimeDialog(context);
                    String finalOrderNo = orderno;
                    String finalToken = token;
                    dialog.setOnDismissListener(di -> {
                        if (dialog.tm != null && !dialog.tm.isEmpty()) {
                            changeStatus("1", finalOrderNo, finalToken, null, null, null, null, null, null, null, null, null, null, null, null, null, dialog.tm, null, null, null, null, null);
                        }
                    });
                    dialog.show();
                } else if (waiter != null)
                    changeStatus("1", orderno, token, String.valueOf(waiter.getUser_id()), null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null);

                else
                    changeStatus("1", orderno, token, "0", null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null);


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the cancel dialog. rejectionReasons is a varargs array: callers pass one list for the
     * channel type whose reasons come from the server, and nothing otherwise, in which case index
     * 0 is never read.
     */
    private void cancelOpenDialog(List<RejectionPojo>... rejectionReasons) {
        cancelDialog = new Dialog(context);
        cancelDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        cancelDialog.setContentView(R.layout.dialog_cancel_order);
        cancelDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        LinearLayout llinv = cancelDialog.findViewById(R.id.ll_inv);
        LinearLayout llrefund = cancelDialog.findViewById(R.id.ll_refund);
        Spinner spnReason = cancelDialog.findViewById(R.id.spnreason);
        EditText etreason = cancelDialog.findViewById(R.id.etreason);
        etreason.setTypeface(AppConst.font_regular(context));
        TextView btnSubmit = cancelDialog.findViewById(R.id.btnsubmit);
        TextView tvrefund = cancelDialog.findViewById(R.id.tvrefund_amt);
        RadioButton rbyes = cancelDialog.findViewById(R.id.rbyes);
        rbyes.setTypeface(AppConst.font_regular(context));
        RadioButton rbno = cancelDialog.findViewById(R.id.rbno);
        rbno.setTypeface(AppConst.font_regular(context));
        rbno.setChecked(true);
        ImageView close = cancelDialog.findViewById(R.id.ivclose);

        chipCloud = (ChipCloud) cancelDialog.findViewById(R.id.cc_pt);
        chipCloud.setTag("");

        TextInputLayout tilreason = cancelDialog.findViewById(R.id.tilreason);
        tilreason.setTypeface(AppConst.font_regular(context));
        EditText etselreason = cancelDialog.findViewById(R.id.etselreason);
        etselreason.setTypeface(AppConst.font_regular(context));
        LinearLayout lloutofstock = cancelDialog.findViewById(R.id.lloutofstock);
        TextView tvitems = cancelDialog.findViewById(R.id.tvitems);

        // A refund applies when a non-channel order is paid, or whenever the part payment flag is
        // yes, because && binds before ||. Tag 1 on btncancel makes setchips build refund chips
        // that only store the chosen mode id in chipCloud's tag.
        if (!order.getOrder_type().equalsIgnoreCase("zomato") &&
                (order.getPayment_status() != null && order.getPayment_status().equals("paid"))
                || order.getPart_payment_flag().equals("yes")) {
            btncancel.setTag("1");
            getPaymentMode();
            llrefund.setVisibility(View.VISIBLE);
        } else
            llrefund.setVisibility(View.GONE);
        llinv.setVisibility(View.GONE);

        try {
            if (order.getPart_payment_flag().equals("yes")) {
                // refund excludes the part amount still due
                Double refunamt = Double.parseDouble(order.getGrand_total()) - Double.parseDouble(jsonObj.getString("part_amt_due"));
                // Example: a grand total of 500 with part_amt_due 300 shows a refund of 200. When
                // the refund works out to exactly 0, the row is hidden and submit sends no refund
                // amount.
                tvrefund.setText(AppConst.currency + pf.setFormat(String.valueOf(refunamt)));
                tvrefund.setTag(String.valueOf(refunamt));
            } else {
                tvrefund.setText(AppConst.currency + pf.setFormat(order.getGrand_total()));
                tvrefund.setTag(order.getGrand_total());
            }

            if (Double.parseDouble(tvrefund.getTag().toString()) == 0.0)
                llrefund.setVisibility(View.GONE);

        } catch (JSONException e) {
            // Several part payments leave no single amount due, so the refund is the sum paid.
            tvrefund.setText(AppConst.currency + pf.setFormat(String.valueOf(part_amt)));
            tvrefund.setTag(String.valueOf(part_amt));
            if (part_amt == 0.0)
                llrefund.setVisibility(View.GONE);
        }

        // Reason lists: the server list for one channel type, the wf_reason_list resource for
        // another, and reason_list for all others. For the two resource lists, picking the last
        // entry reveals the free-text reason field.
        ArrayAdapter reasonAdapter;
        if (order.getOrder_type().equalsIgnoreCase("zomato")) {
            List<String> greList = new ArrayList<>();
            for (RejectionPojo rejectionPojo : rejectionReasons[0]) {
                greList.add(rejectionPojo.getMessage());
            }

            reasonAdapter = new ArrayAdapter(context, R.layout.business_type_row, R.id.txt, greList);
        } else if (order.getOrder_type().equals("werafood")) {
            reasonAdapter = new ArrayAdapter(context, R.layout.business_type_row, R.id.txt, getResources().getStringArray(R.array.wf_reason_list));
        } else
            reasonAdapter = new ArrayAdapter(context, R.layout.business_type_row, R.id.txt, getResources().getStringArray(R.array.reason_list));

        spnReason.setAdapter(reasonAdapter);
        spnReason.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                etselreason.setText(spnReason.getSelectedItem().toString());

                if (!order.getOrder_type().equalsIgnoreCase("zomato")) {
                    if (position == reasonAdapter.getCount() - 1)
                        etreason.setVisibility(View.VISIBLE);
                    else
                        etreason.setVisibility(View.GONE);
                } else {
                    etreason.setVisibility(View.GONE);

                    // The out-of-stock picker appears only for the server-list channel, and only
                    // when the chosen reason text is exactly Items out of stock, ignoring case.
                    if (etselreason.getText().toString().equalsIgnoreCase("Items out of stock"))
                        lloutofstock.setVisibility(View.VISIBLE);
                    else
                        lloutofstock.setVisibility(View.GONE);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // The picker reopens with the previously chosen item id preselected. On close it shows the
        // item name, keeps the item id on tvitems and keeps the dish id on lloutofstock, which
        // submit sends.
        lloutofstock.setOnClickListener(v -> {

            OutofStockItemDialog mfilter = new OutofStockItemDialog(context, getActivity(),
                    order.getOrder_details(), tvitems.getTag() != null ? tvitems.getTag().toString() : null);
            mfilter.setOnDismissListener(dialog -> {
                if (mfilter.itemName != null) {
                    tvitems.setText(mfilter.itemName);
                    tvitems.setTag(mfilter.itemId);
                    lloutofstock.setTag(mfilter.dishId);
                }
            });
            mfilter.show();
        });

        // Tapping the read-only reason field opens the spinner.
        etselreason.setOnClickListener(v -> spnReason.performClick());

        btnSubmit.setOnClickListener(v -> {
            // Validation runs in this order: a free-text reason is required when the last entry is
            // chosen; a refund payment mode is required for paid non-channel orders; an item is
            // required when the server-list channel's reason is out of stock.
            if (etreason.getVisibility() == View.VISIBLE && spnReason.getSelectedItemPosition() == reasonAdapter.getCount() - 1 && etreason.getText().toString().trim().length() == 0)
                etreason.setError(getString(R.string.empty_reason));
            else if (!order.getOrder_type().equalsIgnoreCase("zomato") && (order.getPayment_status() != null && order.getPayment_status().equals("paid")) && chipCloud.getTag().toString().length() == 0)
                Toast.makeText(context, getString(R.string.empty_payment_type), Toast.LENGTH_SHORT).show();
            else if (order.getOrder_type().equalsIgnoreCase("zomato") && etselreason.getText().toString().equalsIgnoreCase("Items out of stock") && tvitems.getTag() == null)
                Toast.makeText(context, "Please select out of stock item", Toast.LENGTH_SHORT).show();
            else {
                String cancelreason;
                String rejId;
                // Free text replaces the spinner label, except for the channel type that reports a
                // reason position. For the server-list channel the rejection id is read from the
                // list at the spinner position, so the adapter must show that list in the same
                // order.
                if (etreason.getVisibility() == View.VISIBLE && !order.getOrder_type().equals("werafood") && spnReason.getSelectedItemPosition() == reasonAdapter.getCount() - 1) {
                    cancelreason = etreason.getText().toString();
                    rejId = null;
                } else {
                    cancelreason = String.valueOf(spnReason.getSelectedItem());
                    if (order.getOrder_type().equalsIgnoreCase("zomato")) {
                        rejId = rejectionReasons[0].get(spnReason.getSelectedItemPosition()).getId();
                    } else
                        rejId = null;
                }

                // pt is the refund mode id from the chip tag, set only for paid non-channel
                // orders. refAmt is sent only while the refund row is visible. trackInv is the
                // checked radio button's tag, and only when inventory tracking is the string true.
                String pt = !order.getOrder_type().equalsIgnoreCase("zomato") && (order.getPayment_status() != null && order.getPayment_status().equals("paid")) ? chipCloud.getTag().toString() : null;
                String refAmt = llrefund.getVisibility() == View.VISIBLE ? tvrefund.getTag().toString() : null;
                String trackInv = (M.getTrackInventory(context) != null && M.getTrackInventory(context).equals("true")) ? rbyes.isChecked() ? rbyes.getTag().toString() : rbno.isChecked() ? rbno.getTag().toString() : null : null;
                if (order.getOrder_type().equals("werafood")) {
                    // The reason position sent is 1-based: the first entry in the list sends 1.
                    String position = String.valueOf(reasonAdapter.getPosition(cancelreason) + 1);
                    changeStatus("4", null, null, null, null, null, null,
                            null, null, null, null, trackInv, cancelreason, dateTimeFormat.ymdhms.format(new Date()),
                            refAmt, pt, null, position, null, null, null, null);
                } else if (order.getOrder_type().equals("customer_app")) {

                    changeStatus("4", null, null, null, null, null, null,
                            null, null, null, null, trackInv, cancelreason, dateTimeFormat.ymdhms.format(new Date()),
                            refAmt, pt, null, null, null, null, null, null);
                } else if (order.getOrder_type().equals("zomato")) {
                    // The server-list channel sends its rejection id and, when an item was picked,
                    // the dish id stored on lloutofstock; it sends no refund or payment data.
                    changeStatus("4", null, null, null, null, null, null,
                            null, null, null, null, null, cancelreason, dateTimeFormat.ymdhms.format(new Date()),
                            null, null, null, null, null, null, rejId, tvitems.getTag() == null ? null : lloutofstock.getTag().toString());
                } else
                    updateStatus("4", null, null, null, null, null,
                            null, null, null, null, trackInv, cancelreason, dateTimeFormat.ymdhms.format(new Date()),
                            refAmt, pt);

            }
        });

        close.setOnClickListener(v -> cancelDialog.dismiss());
        cancelDialog.show();
    }

    /**
     * Full-screen prompt shown before a bill on a shared printer without an auto cutter. It starts
     * with only the bill panel. createReceiptData hides that panel and shows the kitchen alert;
     * its Yes shows the kitchen panel and clicks the kitchen print button, and kitchenreciept
     * dismisses the dialog once a ticket is done.
     */
    private void OpenPrintDialog() {

        cutterDialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        cutterDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        cutterDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        cutterDialog.setContentView(R.layout.dialog_printer_cutter);

        Button btnYes = cutterDialog.findViewById(R.id.btnyes);
        btnYes.setTypeface(AppConst.font_medium(context));

        Button btnNo = cutterDialog.findViewById(R.id.btnno);
        btnNo.setTypeface(AppConst.font_medium(context));

        llcustprint = cutterDialog.findViewById(R.id.llbill);
        llkitchenprint = cutterDialog.findViewById(R.id.llkitchen);

        llkitchenprint.setVisibility(View.GONE);

        llkitchenalert = cutterDialog.findViewById(R.id.llkitchenalert);
        llkitchenalert.setVisibility(View.GONE);

        btnYes.setOnClickListener(v -> {
            llkitchenalert.setVisibility(View.GONE);
            llkitchenprint.setVisibility(View.VISIBLE);
            btnkitchenprint.performClick();
        });

        btnNo.setOnClickListener(v -> cutterDialog.dismiss());
        cutterDialog.show();
    }

    /**
     * Loads the order by id and rebuilds the screen from it. The response handler fills the
     * header, discount, address, driver, charges and totals, and writes jsonObj. It rebuilds the
     * lists in setItemList, the tax rows in setTaxData and the part payments in setPart, then ends
     * in checkstatus. Offline, only a toast shows and the current view stays as it is.
     */
    void getData() {
        if (connectionDetector.isConnectingToInternet()) {
            llmain.setVisibility(View.VISIBLE);
            isOnlineOrder = false;

            M.showLoadingDialog(context);
            APIServiceHeader.createService(context, OrderAPI.class)
                    .orderDeliveryDetail(M.getRestID(context), M.getRestUniqueID(context), orderid)
                    .enqueue(new Callback<Order_DetailsPojo>() {
                        @Override
                        public void onResponse(Call<Order_DetailsPojo> call, Response<Order_DetailsPojo> response) {
                            // The loading dialog is hidden only while it is still showing, because
                            // the other calls share M.pDialog.
                            if (M.pDialog != null && M.pDialog.isShowing())
                                M.hideLoadingDialog();
                            if (response.isSuccessful()) {
                                Order_DetailsPojo pojo = response.body();
                                if (pojo != null) {

                                    // bogoOffer is reset before setItemList runs again, so a
                                    // reloaded order does not keep the flag from the previous
                                    // load.
                                    bogoOffer = false;
                                    btnprint.setVisibility(View.VISIBLE);
                                    if (M.getType(context).equals("1") || M.getType(context).equals("3")) {
                                        btnkitchenprint.setVisibility(View.VISIBLE);
                                    }

                                    order = response.body();
                                    // The response's order id is overwritten with the requested
                                    // id, which the status calls, the invoice and jsonObj then
                                    // use.
                                    order.setOrder_id(orderid);

                                    tm = order.getOrder_time();
                                    // A missing order time becomes five spaces, so tm is never
                                    // null when it is printed or stored with a kitchen ticket.
                                    if (tm == null)
                                        tm = "     ";
                                    order_no = order.getOrder_no();
                                    token = order.getToken();
                                    ordertype = order.getOrder_type();
                                    ordercomment = order.getOrder_comment();
                                    payment_mode = order.getPayment_mode();
                                    payment_mode_text = order.getPayment_mode();

                                    amount = 0;

                                    customername = order.getCust_name();
                                    customernum = order.getCust_phone();

                                    cash = order.getCash();
                                    return_cash = order.getChange_cash();
                                    pack_charge = order.getPackaging_charge();

                                    String totaldiscount = pojo.getDiscount();
                                    offernm = order.getOffer_name();
                                    lldiscount.setVisibility(View.GONE);

                                    // Four order-type strings count as channel orders. The flag is
                                    // recomputed on every load, so buttons and endpoints follow
                                    // the latest response.
                                    isOnlineOrder = pojo.getOrder_type() != null && (pojo.getOrder_type().equals("urban_piper") || pojo.getOrder_type().equals("werafood") || pojo.getOrder_type().equalsIgnoreCase("zomato") || pojo.getOrder_type().equals("customer_appb"));

                                    if (customername == null || customername.trim().isEmpty()) {
                                        tvname.setVisibility(View.GONE);
                                    } else {
                                        tvname.setText(context.getString(R.string.txt_customer_name) + ":" + customername);
                                    }


                                    if (customernum == null || customernum.trim().isEmpty()) {
                                        llphone.setVisibility(View.GONE);
                                    } else {
                                        llphone.setVisibility(View.VISIBLE);
                                        tvphone.setText(":" + customernum);
                                    }

                                    if (order.getNote() != null && !order.getNote().isEmpty()) {
                                        tvnote.setVisibility(View.VISIBLE);
                                        tvnote.setText(context.getString(R.string.txt_note) + ": " + order.getNote());
                                    }

                                    String s = "";

                                    if (order_no != null)
                                        s = context.getString(R.string.invoice_no) + "#" + order_no;
                                    if (token != null && !token.isEmpty())
                                        s = s + "\n" + context.getString(R.string.txt_token) + ":" + token;
                                    tvorderno.setText(s);

                                    if (order.getOrder_time() != null && !order.getOrder_time().isEmpty()) {
                                        tvordertime.setVisibility(View.VISIBLE);
                                        tvordertime.setText(context.getString(R.string.order_time) + " " + order.getOrder_time());
                                    } else tvordertime.setVisibility(View.GONE);
                                    String deliverytime = order.getDelivery_pickup_datetime();
                                    // The all-zero datetime string counts as unset, just like null
                                    // or blank.
                                    if (deliverytime != null && !deliverytime.trim().isEmpty() && !deliverytime.equals("0000-00-00 00:00:00")) {
                                        tvdeliverytime.setVisibility(View.VISIBLE);
                                        tvdeliverytime.setText(context.getString(R.string.delivery_time) + " " + order.getDelivery_pickup_datetime());
                                    } else tvdeliverytime.setVisibility(View.GONE);

                                    if (isOnlineOrder) {

                                        if (order.getChannel_order_id() != null && !order.getChannel_order_id().trim().isEmpty()) {
                                            tvchannelno.setVisibility(View.VISIBLE);
                                            // Only ids longer than four characters get the
                                            // highlight and set last4digit. Example: id 12345678
                                            // sets 5678 and gives those four characters a yellow
                                            // background and larger size. Shorter ids leave the
                                            // view visible with its previous text.
                                            if (order.getChannel_order_id().length() > 4) {
                                                String num = order.getChannel_order_id();
                                                last4digit = (num != null && num.length() >= 4) ? num.substring(num.length() - 4) : num;
                                                // highlight the last four digits of the channel order id
                                                SpannableString spannable = new SpannableString(num);
                                                spannable.setSpan(new BackgroundColorSpan(Color.YELLOW), num.length() - 4,
                                                        num.length(),
                                                        0);
                                                spannable.setSpan(new RelativeSizeSpan(1.3f), num.length() - 4, num.length(),
                                                        0);
                                                spannable.setSpan(new AbsoluteSizeSpan(25, true), num.length() - 4,
                                                        num.length(),
                                                        0);
                                                tvchannelno.setText(spannable);
                                            }

                                        }
                                        // The OTP comes from the otp key of extra_json when
                                        // present. Otherwise, for orders whose payment mode is one
                                        // channel's name, the last four digits of the customer
                                        // phone are shown instead.
                                        if (order.getExtra_json() != null && order.getExtra_json().contains("otp")) {
                                            try {
                                                JSONObject jsonObject = new JSONObject(order.getExtra_json());
                                                if (jsonObject.has("otp") && !jsonObject.getString("otp").isEmpty()) {
                                                    tvotp.setText(jsonObject.getString("otp"));
                                                    tvotp.setVisibility(View.VISIBLE);
                                                }
                                            } catch (JSONException e) {
                                            }
                                        } else if ("zomato".equalsIgnoreCase(order.getPayment_mode()) && customernum != null && customernum.trim().length() >= 4) {
                                            String num = customernum.substring(customernum.length() - 4);
                                            tvotp.setText(num);
                                            tvotp.setVisibility(View.VISIBLE);

                                        }

                                        // The channel logo and type label are chosen from the
                                        // order type first, then from the payment mode text.
                                        if (order.getOrder_type().toString().equals("zomato")) {
                                            ivimg.setImageResource(R.drawable.img_zomato);
                                            tvordertype.setVisibility(View.VISIBLE);
                                            tvordertype.setText(order.getOrder_type().toUpperCase());

                                        } else if (order.getPayment_mode() != null && order.getPayment_mode().trim().length() > 0) {
                                            tvordertype.setVisibility(View.VISIBLE);
                                            tvordertype.setText(order.getPayment_mode().toUpperCase());

                                            if (order.getPayment_mode().equalsIgnoreCase("zomato"))
                                                ivimg.setImageResource(R.drawable.img_zomato);
                                            else if (order.getPayment_mode().equalsIgnoreCase("foodpanda"))
                                                ivimg.setImageResource(R.drawable.img_foodpanda);
                                            else if (order.getPayment_mode().equalsIgnoreCase("swiggy"))
                                                ivimg.setImageResource(R.drawable.img_swiggy);
                                            else if (order.getPayment_mode().equalsIgnoreCase("ubereats"))
                                                ivimg.setImageResource(R.drawable.img_ubereats);
                                        }
                                        btnporter.setVisibility(View.GONE);
                                    } else if (order.getOrder_type().equalsIgnoreCase("customer_app") || order.getOrder_type().equalsIgnoreCase("delivery")) {


                                        // For customer-app and delivery orders, the delivery
                                        // partner button shows only when its custom option is
                                        // allowed, the status is neither 3 nor 4, and the order is
                                        // not already on the partner delivery type.
                                        if (M.isCustomAllow(M.porter, context) && order.getStatus() != null &&
                                                !order.getStatus().equals("4") && !order.getStatus().equals("3") && !"porter".equals(order.getDelivery_type()))
                                            btnporter.setVisibility(View.VISIBLE);
                                        else
                                            btnporter.setVisibility(View.GONE);

                                        tvordertype.setVisibility(View.VISIBLE);
                                        tvchannelno.setVisibility(View.GONE);
                                        // The type label reads delivery, or delivery with the
                                        // partner suffix when the partner type has a tracking_url
                                        // in extra_json (which also reveals the track link), or
                                        // takeaway for anything else.
                                        if (order.getDelivery_type() != null && !order.getDelivery_type().trim().isEmpty() && order.getDelivery_type().equalsIgnoreCase("delivery"))
                                            tvordertype.setText(context.getString(R.string.delivery).toUpperCase());

                                        else if (order.getDelivery_type() != null && !order.getDelivery_type().trim().isEmpty() && order.getDelivery_type().equalsIgnoreCase("porter")
                                                && order.getExtra_json() != null && order.getExtra_json().contains("tracking_url")) {
                                            tvordertype.setText(context.getString(R.string.delivery).toUpperCase() + "(Porter)");
                                            tvtrack.setVisibility(View.VISIBLE);
                                        } else tvordertype.setText(context.getString(R.string.txt_take_away).toUpperCase());
                                    } else {
                                        tvchannelno.setVisibility(View.GONE);
                                        tvordertype.setVisibility(View.GONE);
                                    }

                                    // The discount JSON is stored whole under discount for the
                                    // receipt. dis_amt and dis_per keep their earlier values when
                                    // the JSON lacks those keys.
                                    if (totaldiscount != null && !totaldiscount.trim().isEmpty() && !totaldiscount.equals("0")) {
                                        try {
                                            JSONObject jsonObject = new JSONObject(totaldiscount);
                                            jsonObj.put("discount", jsonObject);

                                            if (jsonObject.has("discount_amount"))
                                                dis_amt = jsonObject.getString("discount_amount");

                                            if (jsonObject.has("discount_per"))
                                                dis_per = jsonObject.getString("discount_per");

                                            // The discount row needs both an amount and a
                                            // percentage. The offer name, if there is one, is
                                            // shown under the label.
                                            if (dis_amt != null && dis_per != null && dis_per.trim().length() > 0 && dis_amt.trim().length() > 0) {

                                                lldiscount.setVisibility(View.VISIBLE);
                                                tvdiscamt.setText(AppConst.currency + pf.setFormat(dis_amt));

                                                if (offernm != null && offernm.trim().length() > 0)
                                                    tvdiscper.setText(context.getString(R.string.txt_discount) + "\n(" + offernm + ")");
                                                else
                                                    tvdiscper.setText(context.getString(R.string.txt_discount));
                                            } else
                                                lldiscount.setVisibility(View.GONE);
                                            // without_item_dis is reset here to the whole order
                                            // discount amount; setItemList then subtracts the line
                                            // discounts from it.
                                            without_item_dis = Double.parseDouble(dis_amt);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            lldiscount.setVisibility(View.GONE);

                                        }
                                    }

                                    // The address row shows only for the delivery type or the
                                    // partner delivery type.
                                    if (order.getDelivery_type() != null && !order.getDelivery_type().trim().isEmpty() && (order.getDelivery_type().equalsIgnoreCase("delivery") || order.getDelivery_type().equalsIgnoreCase("porter"))) {
                                        lladdress.setVisibility(View.VISIBLE);
                                        tvaddress.setText(order.getCust_address());
                                    } else
                                        lladdress.setVisibility(View.GONE);

                                    // rider_status is a JSON array: its last entry gives the
                                    // current status and its first gives the phone. The block
                                    // below repeats this for any order with a rider status, even
                                    // without a driver name, and also takes the driver's name from
                                    // the first entry.
                                    if (order.getDriver_name() != null && !order.getDriver_name().trim().isEmpty()) {
                                        lldriver.setVisibility(View.VISIBLE);
                                        tvdriver.setText(order.getDriver_name());
                                        if (order.getRider_status() != null && !order.getRider_status().isEmpty()) {
                                            try {
                                                JSONArray jsonArray = new JSONArray(order.getRider_status());
                                                JSONObject jsonObject = jsonArray.getJSONObject(jsonArray.length() - 1);
                                                JSONObject jsonObjectphone = jsonArray.getJSONObject(0);
                                                tvdriverstatus.setText(jsonObject.getString("status"));
                                                if (jsonObjectphone.has("phone")) {
                                                    tvdriverphone.setText(jsonObjectphone.getString("phone"));
                                                    lldphone.setVisibility(View.VISIBLE);
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    } else {
                                        lldriver.setVisibility(View.GONE);
                                    }

                                    if (order.getRider_status() != null && !order.getRider_status().isEmpty()) {
                                        lldriver.setVisibility(View.VISIBLE);

                                        try {
                                            JSONArray jsonArray = new JSONArray(order.getRider_status());
                                            JSONObject jsonObject = jsonArray.getJSONObject(jsonArray.length() - 1);
                                            JSONObject jsonObjectphone = jsonArray.getJSONObject(0);
                                            tvdriverstatus.setText(jsonObject.getString("status"));
                                            if (jsonObjectphone.has("name")) {
                                                tvdriver.setText(jsonObjectphone.getString("name"));
                                                tvdriver.setVisibility(View.VISIBLE);
                                            }
                                            if (jsonObjectphone.has("phone")) {
                                                tvdriverphone.setText(jsonObjectphone.getString("phone"));
                                                tvdriverphone.setTag(jsonObjectphone.getString("phone"));
                                                lldphone.setVisibility(View.VISIBLE);
                                            }

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }


                                    // An empty amount or grand total keeps the earlier value:
                                    // amount was reset to 0 above, but finalprice was not.
                                    if (!pojo.getAmount().trim().isEmpty())
                                        amount = Double.parseDouble(pojo.getAmount());
                                    if (!pojo.getGrand_total().trim().isEmpty())
                                        finalprice = Double.parseDouble(pojo.getGrand_total());

                                    // The charge row needs a positive packaging charge.
                                    // pack_charge holds the same string, read from the order at
                                    // the top of the handler.
                                    if (pojo.getPackaging_charge() != null && !pojo.getPackaging_charge().trim().isEmpty() && Double.parseDouble(pack_charge) > 0) {
                                        llcharge.setVisibility(View.VISIBLE);
                                        tvcharge.setText(AppConst.currency + pf.setFormat(pojo.getPackaging_charge()));
                                    } else {
                                        llcharge.setVisibility(View.GONE);
                                    }
                                    // The shared kitchen-printer lists are emptied on every load.
                                    // The kitchen print loops read kplist and totlist index by
                                    // index, so the two must stay the same length.
                                    if (AppConst.totlist == null)
                                        AppConst.totlist = new ArrayList<>();
                                    AppConst.totlist.clear();
                                    if (AppConst.kplist == null)
                                        AppConst.kplist = new ArrayList<>();
                                    AppConst.kplist.clear();

                                    // The on-screen list shows the response's lines unmerged;
                                    // setItemList then builds the merged prlist used for printing.
                                    adapter = new ItemListAdapter(context
                                            , pojo.getOrder_details());
                                    rv.setAdapter(adapter);


                                    setItemList();

                                    dtvgrand.setText(AppConst.currency + pf.setFormat(pojo.getGrand_total()));
                                    dtvgrand.setTag(pojo.getGrand_total());
                                    dtvamt.setText(AppConst.currency + pf.setFormat(pojo.getAmount()));
                                    dtvamt.setTag(pojo.getAmount());

                                    lltax.setVisibility(View.GONE);
                                    setTaxData(pojo.getTaxes_data());

                                    // The rounding row shows only when extractRoundJSON yields a
                                    // non-zero value. Otherwise cashrounding is null, so the
                                    // receipt skips the rounding line.
                                    if (order.getRounding_json() != null && order.getRounding_json().trim().length() > 0) {
                                        cashrounding = roundHelper.extractRoundJSON(order.getRounding_json());
                                        if (cashrounding != null && Double.parseDouble(cashrounding) != 0) {
                                            tvcr.setText(cashrounding);
                                            llcr.setVisibility(View.VISIBLE);
                                        } else
                                            cashrounding = null;
                                    } else {
                                        llcr.setVisibility(View.GONE);
                                        cashrounding = null;
                                    }
                                    if (isOnlineOrder) {
                                        btninvoice.setVisibility(View.GONE);
                                    }

                                    try {
                                        // Redeemed points are a JSON string with the keys
                                        // redeem_points, points_per_one_currency and
                                        // redeem_amount. A missing key throws into the catch
                                        // below, which skips every later step in this try,
                                        // including the jsonObj header fields; checkstatus still
                                        // runs.
                                        if (order.getRedeem_points() != null && order.getRedeem_points().trim().length() > 0) {
                                            JSONObject jsonObject = new JSONObject(order.getRedeem_points());
                                            tvpointtxt.setText(context.getString(R.string.redeem_point) + "(" + jsonObject.getString("redeem_points") + ")");
                                            tvpointtxt.setTag("(" + jsonObject.getString("redeem_points") + ")");
                                            tvpointhint.setText("(" + jsonObject.getString("points_per_one_currency") + getString(R.string.txt_points) + "=1)");
                                            tvpoint.setText(pf.setFormat(jsonObject.getString("redeem_amount")));
                                            llpoint.setVisibility(View.VISIBLE);
                                        }

                                        if (order.getService_charge() != null && order.getService_charge().trim().length() > 0) {
                                            llsercharge.setVisibility(View.VISIBLE);
                                            tvsercharge.setText(AppConst.currency + pf.setFormat(order.getService_charge()));
                                            jsonObj.put("service_charge", order.getService_charge());
                                        } else
                                            llsercharge.setVisibility(View.GONE);

                                        if (order.getDelivery_charge() != null && order.getDelivery_charge().trim().length() > 0 && Double.parseDouble(order.getDelivery_charge()) > 0) {
                                            lldelivery.setVisibility(View.VISIBLE);
                                            tvdelivery.setText(pf.setFormat(order.getDelivery_charge()));
                                            jsonObj.put("delivery_charge", order.getDelivery_charge());
                                        } else
                                            lldelivery.setVisibility(View.GONE);

                                        // Header fields that the receipt, the KDS acceptance
                                        // message and the inventory helper read from jsonObj.
                                        jsonObj.put("order_time", tm);
                                        jsonObj.put("order_type", ordertype);
                                        jsonObj.put("payment_mode", order.getPayment_mode());
                                        jsonObj.put("pay_mode_text", order.getPayment_mode());
                                        jsonObj.put("pay_mode", order.getPay_mode());
                                        jsonObj.put("cash", cash);
                                        jsonObj.put("return_cash", return_cash);
                                        jsonObj.put("total_amt", dtvamt.getTag().toString());
                                        jsonObj.put("grand_total", dtvgrand.getTag().toString());
                                        jsonObj.put("rounding_json", order.getRounding_json());
                                        jsonObj.put("order_no", order_no);
                                        jsonObj.put("token", token);
                                        jsonObj.put("order_comment", ordercomment);
                                        jsonObj.put("cust_name", customername);
                                        jsonObj.put("cust_phone", customernum);
                                        jsonObj.put("tax_no", order.getCust_tax_id());
                                        jsonObj.put("cust_address", order.getCust_address());
                                        jsonObj.put("pack_charge", pack_charge);
                                        jsonObj.put("order_id", orderid);
                                        jsonObj.put("tip", order.getTip());
                                        jsonObj.put("payment_status", order.getPayment_status());
                                        if (order.getTxn_id() != null && !order.getTxn_id().isEmpty())
                                            jsonObj.put("txn_id", order.getTxn_id());
                                        if (offernm != null && offernm.trim().length() > 0)
                                            jsonObj.put("offer_name", offernm);

                                        // "-2" marks a part payment
                                        if (order.getPay_mode().equals("-2")) {
                                            // Cancelled orders skip the part payment rows, so
                                            // part_amt and part_amt_due keep their values from any
                                            // earlier load.
                                            if (!order.getStatus().equals("4"))
                                                setPart(order.getPart_payment_amt());
                                        }

                                        if (order.getTip() != null && !order.getTip().isEmpty()) {
                                            // tip is a JSON string, and only its tip_amount key is
                                            // shown.
                                            JSONObject jsonObject = new JSONObject(order.getTip());
                                            if (jsonObject.has("tip_amount")) {
                                                tvtip.setText(pf.setFormat(jsonObject.getString("tip_amount")));
                                                lltip.setVisibility(View.VISIBLE);
                                            }
                                        }

                                        if (order.getItem_album_img_url() != null && !order.getItem_album_img_url().isEmpty())
                                            tvviewimg.setVisibility(View.VISIBLE);
                                        else
                                            tvviewimg.setVisibility(View.GONE);


                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    // checkstatus relies on order, isOnlineOrder and bogoOffer all
                                    // being set above.
                                    checkstatus();
                                }
                            } else {
                                if (M.pDialog != null && M.pDialog.isShowing())
                                    M.hideLoadingDialog();
                            }

                        }


                        @Override
                        public void onFailure(Call<Order_DetailsPojo> call, Throwable t) {
                            if (M.pDialog != null && M.pDialog.isShowing())
                                M.hideLoadingDialog();
                        }
                    });
        } else
            M.showToast(context, context.getString(R.string.no_internet_error));
    }

    /**
     * Walks the order lines once to build three outputs: itemlist and idlist for the edit flow,
     * prlist and pridlist merged for printing, and the order array in jsonObj for the KDS and the
     * inventory. A line whose dish is missing from the local dish table is skipped in all three.
     * It also rewrites each line's discount to its line-only part.
     */
    void setItemList() {
        bogoOffer = false;
        if (pridlist == null) {
            pridlist = new ArrayList<>();
        } else {
            pridlist.clear();
        }
        if (prlist == null) {
            prlist = new ArrayList<>();
        } else {
            prlist.clear();
        }
        itemlist = new ArrayList<>();
        idlist = new ArrayList<>();
        List<OrderDetailPojo> temp = order.getOrder_details();
        JSONArray jsonarray = new JSONArray();

        try {
            for (int z = 0; z < temp.size(); z++)
            {
                OrderDetailPojo obj = temp.get(z);

                Double item_total = 0.0;
                if (obj.getPrice() != null && !obj.getPrice().isEmpty()) {
                    item_total = Double.parseDouble(obj.getPrice());
                }

                // With an order-level percentage, the order's share is taken out of each line
                // discount. Example: 10 percent on a line of 200 with a discount of 30 leaves 10.
                if (dis_per != null && !dis_per.isEmpty()) {

                    Double dis_percentage = Double.parseDouble(dis_per);
                    if (dis_percentage > 0) {
                        if(obj.getDiscount()!=null && !obj.getDiscount().isEmpty()){
                            double dis_actual = (dis_percentage * item_total) / 100;

                            Double item_dis = Double.parseDouble(obj.getDiscount());
                            item_dis = item_dis - dis_actual;

                            obj.setDiscount(pf.setFormat(item_dis.toString()));
                        }
                    }
                }

                // The unit price is the line total divided by the quantity: 300 for a quantity of
                // 3 gives 100.
                long item_qty = Long.parseLong(obj.getQuantity());
                double per_pr = item_total / item_qty;

                DishOrderPojo op = new DishOrderPojo();
                op.setPre(obj.getPre());
                op.setDishname(obj.getDishname());
                op.setSecond_dish_name(obj.getSecond_dish_name());
                op.setIsnew(true);
                op.setOrderdetailid(obj.getOrderdetailid());
                op.setDish_comment(obj.getComment());
                op.setDishid(obj.getDishid());
                op.setStatus(obj.getStatus());
                op.setQty(obj.getQuantity());

                // A blank preflag counts as false and a blank sold_by counts as each; both values
                // feed the merge test below.
                if (obj.getPreflag() == null) {
                    op.setPreflag("false");
                } else {
                    if (obj.getPreflag().trim().length() == 0) {
                        op.setPreflag("false");
                    } else {
                        op.setPreflag(obj.getPreflag());
                    }
                }

                if (obj.getSold_by() == null) {
                    op.setSold_by("each");
                } else {
                    if (obj.getSold_by().trim().length() == 0) {
                        op.setSold_by("each");
                    } else {
                        op.setSold_by(obj.getSold_by());
                    }
                }
                op.setUnitid(obj.getUnit_id());
                op.setUnitname(obj.getUnit_name());
                op.setWeight(obj.getWeight());
                op.setSort_nm(obj.getDisplay_name());
                op.setPrice(String.valueOf(per_pr));

                op.setDiscount(obj.getDiscount_amount());
                op.setOffer(obj.getOffers());
                op.setTot_disc(obj.getDiscount());

                // Every positive line discount lowers without_item_dis. A bogo offer sets
                // bogoOffer. A line without an offer gets its discount as a percent of the line
                // price, so 20 on 200 gives 10.
                if(obj.getDiscount()!=null && !obj.getDiscount().trim().isEmpty()){
                    if(Double.parseDouble(obj.getDiscount())>0){
                        without_item_dis = without_item_dis-Double.parseDouble(obj.getDiscount());
                        if(obj.getOffers()!=null && obj.getOffers().trim().length()>0){
                            try {
                                JSONObject jsonObj = new JSONObject(obj.getOffers());
                                if(jsonObj.has("discount_type") && jsonObj.getString("discount_type").equals("bogo"))
                                {
                                    bogoOffer = true;
                                }
                            }catch (JSONException e){Log.d(TAG,"Exception----"+e.getMessage());}
                        }else {
                            Double per = (Double.parseDouble(obj.getDiscount()) * 100) / item_total;
                            op.setDis_per(pf.setFormat(String.valueOf(per)));
                        }
                    }
                }

                // The local dish record supplies the cuisine, tax data, preference setup and combo
                // or package items. Lines without a record are dropped from every output.
                DishPojo dishobj = new DBDishes(context).getDishData(obj.getDishid(), context, "delivery");

                if (dishobj != null) {

                    op.setCusineid(dishobj.getCusineid());
                    op.setCusinenm(dishobj.getCusinenm());

                    if (dishobj.getTax_data() != null) {
                        op.setTax_data(dishobj.getTax_data());
                    }

                    op.setPre(dishobj.getPre());
                    op.setAllow_open_price(dishobj.getAllow_open_price());

                    // The per-unit tax is the sum of the line's tax values divided by the quantity
                    // (18 on a quantity of 2 gives 9). The total rate is the sum of the tax
                    // percents.
                    if (obj.getTaxes_data() != null && obj.getTaxes_data().size() > 0) {
                        double total_tax = 0;
                        double per = 0;
                        for (Tax tax_amt : obj.getTaxes_data()) {
                            Double one = 0.0;
                            Double two = 0.0;
                            if (tax_amt.getTax_value() != null && !tax_amt.getTax_value().isEmpty()) {
                                one = Double.parseDouble(tax_amt.getTax_value());
                            }
                            if (tax_amt.getTax_per() != null && !tax_amt.getTax_per().isEmpty()) {
                                two = Double.parseDouble(tax_amt.getTax_per());
                            }
                            total_tax = total_tax + one;

                            per = per + two;
                        }
                        op.setTax_amt(String.valueOf(total_tax / Long.parseLong(obj.getQuantity())));
                        op.setTot_tax(String.valueOf(per));
                    }
                    else if(obj.getPrice_without_tax() != null && !obj.getPrice_without_tax().isEmpty() &&  (item_total != Double.parseDouble(obj.getPrice_without_tax())) &&
                            dishobj.getTax_data().size()>0){
                        // Without line tax data, the tax is the price minus the price without tax,
                        // when they differ and the dish has tax rates. Example: 236 minus 200 over
                        // a quantity of 2 gives 18 per unit.
                        double tax_amt = item_total - Double.parseDouble(obj.getPrice_without_tax());
                        double per = 0;
                        for(TaxData amt: dishobj.getTax_data())
                        {
                            per+=Double.parseDouble(amt.getValue());
                        }
                        op.setTax_amt(String.valueOf(tax_amt/Long.parseLong(obj.getQuantity())));
                        op.setTot_tax(String.valueOf(per));
                    }else {
                        op.setTax_amt("0");
                        op.setTot_tax("0");
                    }

                    // Lines that carry an offer take the dish's own tax amount instead of the
                    // computed one.
                    if(obj.getOffers()!=null && obj.getOffers().trim().length()>0){
                        op.setTax_amt(dishobj.getTax_amt());
                    }

                    if (obj.getPriceperdish() != null && obj.getPriceperdish().trim().length() > 0) {
                        op.setPriceperdish(obj.getPriceperdish());
                    } else {
                        op.setPriceperdish(dishobj.getPrice());
                    }
                    Double can_per_without_tax = 0.0;

                    // The per-unit price without tax is the line's value over the quantity (200
                    // for 2 gives 100). Without that value, it is the unit price minus the
                    // per-unit tax.
                    if (obj.getPrice_without_tax() != null && obj.getPrice_without_tax().trim().length() > 0) {
                        op.setPriceper_without_tax(obj.getPrice_per_dish_without_tax());
                        can_per_without_tax = Double.parseDouble(obj.getPrice_without_tax()) / item_qty;
                    } else {
                        op.setPriceper_without_tax(op.getPrice_without_tax());
                        can_per_without_tax = per_pr - Double.parseDouble(op.getTax_amt());
                    }
                    op.setPrice_without_tax(String.valueOf(can_per_without_tax));

                    if (obj.getPreferences_json() != null && obj.getPreferences_json().size() > 0) {
                        String str = "";
                        String prefid = "";
                        List<VarPojo> pojolist1 = new ArrayList<>();

                        // Only the first preference in the label gets its quantity prefix, as in 2
                        // X Cheese,Olive. Each copy stores per-unit amounts, the amount divided by
                        // that preference's quantity.
                        for (VarPojo pre_obj : obj.getPreferences_json()) {
                            if (str.trim().length() > 0) {
                                str = str + "," + pre_obj.getName();
                                prefid = prefid + "," + pre_obj.getId();

                            } else {
                                str = pre_obj.getQuantity() + " X " + pre_obj.getName();
                                prefid = pre_obj.getId();
                            }

                            Double amt_per = 0.0;
                            Double amt_wt_per = 0.0;

                            VarPojo pojo = new VarPojo();
                            if (pre_obj.getAmount() != null && !pre_obj.getAmount().isEmpty())
                                amt_per = Double.parseDouble(pre_obj.getAmount()) / Integer.parseInt(pre_obj.getQuantity());

                            if (pre_obj.getAmount_wt() != null && !pre_obj.getAmount_wt().isEmpty())
                                amt_wt_per = Double.parseDouble(pre_obj.getAmount_wt()) / Integer.parseInt(pre_obj.getQuantity());

                            pojo.setAmount(String.valueOf(amt_per));
                            pojo.setAmount_wt(String.valueOf(amt_wt_per));
                            pojo.setName(pre_obj.getName());
                            pojo.setId(pre_obj.getId());
                            pojo.setQuantity(pre_obj.getQuantity());
                            pojolist1.add(pojo);
                        }

                        op.setPrenm(str);
                        op.setPrefid(prefid);
                        op.setVarPojoList(pojolist1);
                    } else if (obj.getPre() != null && obj.getPre().size() > 0) {
                        String strpre = "";
                        String strid = "";
                        for (PreModel pojo : obj.getPre()) {
                            if (strpre.trim().length() > 0) {
                                strpre = strpre + "," + pojo.getPrenm();
                                strid = strid + "," + pojo.getPreid();
                            } else {
                                strpre = pojo.getPrenm();
                                strid = pojo.getPreid();
                            }
                        }
                        op.setPrenm(strpre);
                        op.setPrefid(strid);
                        op.setVarPojoList(obj.getPreferences_json());
                    } else {
                        // A line with no preferences gets an empty name and preference id 0.
                        op.setPrenm("");
                        op.setPrefid("0");
                    }
                    op.setHsn_no(obj.getHsn_no());

                    // The JSON line for jsonObj's order array, with combo and package item names
                    // joined with commas.
                    try {
                        JSONObject object = new JSONObject();
                        object.put("dishname", obj.getDishname());
                        object.put("dishid", obj.getDishid());
                        object.put("quantity", obj.getQuantity());
                        object.put("price", obj.getPrice());
                        object.put("price_wt", obj.getPrice_without_tax());
                        object.put("priceper_wt", op.getPriceper_without_tax());
                        object.put("priceperdish", obj.getPriceperdish());
                        object.put("rate", obj.getPriceperdish());
                        object.put("dish_comment",obj.getComment());
                        object.put("weight", obj.getWeight());
                        object.put("unit_name", obj.getUnit_name());
                        object.put("unit_id", obj.getUnit_id());
                        object.put("unit_sort_name", obj.getDisplay_name());
                        object.put("prenm", op.getPrenm());
                        object.put("hsn_no", obj.getHsn_no());

                        if (obj.getPreferences_json() != null && obj.getPreferences_json().size() > 0) {
                            JSONArray jsonarray_item = new JSONArray();
                            for (VarPojo hvpj : obj.getPreferences_json()) {
                                JSONObject vcjo = new JSONObject();
                                vcjo.put("id", hvpj.getId());
                                vcjo.put("name", hvpj.getName());
                                vcjo.put("amount", hvpj.getAmount());
                                vcjo.put("amount_wt", hvpj.getAmount_wt());
                                vcjo.put("quantity", hvpj.getQuantity());

                                jsonarray_item.put(vcjo);
                            }
                            object.put("pre_array", jsonarray_item);
                        }
                        if (dishobj.getCombo_item() != null && dishobj.getCombo_item().size() > 0) {
                            String item_name = "";
                            for (ComboModel it : dishobj.getCombo_item()) {
                                if (item_name.trim().length() == 0)
                                    item_name = it.getQty() + " X " + it.getItem_name();
                                else
                                    item_name = item_name + "," + it.getQty() + " X " + it.getItem_name();
                            }
                            object.put("combo", item_name);
                        }
                        if (dishobj.getPackage_item() != null && dishobj.getPackage_item().size() > 0) {
                            String item_name = "";
                            for (ComboModel it : dishobj.getPackage_item()) {
                                if (item_name.trim().length() == 0)
                                    item_name = it.getItem_name();
                                else
                                    item_name = item_name + "," + it.getItem_name();
                            }
                            object.put("package", item_name);
                        }
                        jsonarray.put(object);
                    } catch (JSONException e) {
                        Log.d(TAG, "Exception---" + e.getMessage());
                    }

                    itemlist.add(op);
                    idlist.add(Integer.parseInt(obj.getDishid()));

                    obj.setCombo_flag(dishobj.getCombo_flag());
                    obj.setCombo_item(dishobj.getCombo_item());

                    obj.setCusineid(dishobj.getCusineid());
                    obj.setCusinenm(dishobj.getCusinenm());

                    // merge identical items, keyed by dish id plus preferences or weight
                    if (!pridlist.contains(obj.getDishid()) && op.getPreflag().equals("false") && op.getSold_by().equals("each")) {
                        pridlist.add(obj.getDishid());
                        prlist.add(obj);
                    } else if(pridlist.contains(obj.getDishid()) && op.getPreflag().equals("false") && op.getSold_by().equals("each")){
                        // Repeated plain lines add their quantity, price and price without tax
                        // into the first entry, so 2 for 100 plus 1 for 50 becomes 3 for 150.
                        // ordobj is the same object as that first line in temp, so its fields
                        // change there too.
                        int index = pridlist.indexOf(obj.getDishid());
                        OrderDetailPojo ordobj = prlist.get(index);

                        long qty_total = Long.parseLong(ordobj.getQuantity()) + Long.parseLong(obj.getQuantity());

                        Double price = Double.parseDouble(ordobj.getPrice()) + Double.parseDouble(obj.getPrice());

                        Double sub_total = 0.0;

                        if(obj.getPrice_without_tax()!=null) {
                            sub_total = Double.parseDouble(ordobj.getPrice_without_tax()) + Double.parseDouble(obj.getPrice_without_tax());
                        }

                        ordobj.setQuantity(String.valueOf(qty_total));
                        ordobj.setPrice(String.valueOf(price));
                        ordobj.setPrice_without_tax(String.valueOf(sub_total));
                        prlist.set(index,ordobj);
                    }
                    else if (obj.getPre() != null && obj.getPre().size() > 0) {
                        // With preferences, the key is the dish id plus the preference ids sorted
                        // as strings. Dish 7 with ids 5,2 gives 7,2,5, so the order in which
                        // preferences were picked does not split the line.
                        String temp_id = "";
                        temp_id = obj.getDishid();
                        if (op.getPrefid() != null && op.getPrefid().trim().length() > 0) {
                            if (op.getPrefid().contains(",")) {
                                String str[] = op.getPrefid().split(",");
                                Arrays.sort(str);
                                temp_id = temp_id + "," + TextUtils.join(",", str);
                            } else {
                                temp_id = temp_id + "," + op.getPrefid();
                            }
                        }
                        if (pridlist.contains(temp_id)) {
                            int index = pridlist.indexOf(temp_id);
                            OrderDetailPojo ordobj = prlist.get(index);

                            long qty_total = Long.parseLong(ordobj.getQuantity()) + Long.parseLong(obj.getQuantity());

                            Double price = Double.parseDouble(ordobj.getPrice()) + Double.parseDouble(obj.getPrice());

                            Double sub_total = Double.parseDouble(ordobj.getPrice_without_tax()) + Double.parseDouble(obj.getPrice_without_tax());

                            ordobj.setQuantity(String.valueOf(qty_total));
                            ordobj.setPrice(String.valueOf(price));
                            ordobj.setPrice_without_tax(String.valueOf(sub_total));
                            prlist.set(index, ordobj);
                        } else {
                            pridlist.add(temp_id);
                            prlist.add(obj);
                        }
                    }
                    else if (obj.getWeight() != null && obj.getWeight().trim().length() > 0) {
                        // Weighted lines key on dish id, weight and unit name, such as 7,0.5kg, so
                        // only lines with the same weight and unit merge.
                        String temp_id = obj.getDishid() + "," + obj.getWeight() + obj.getDisplay_name();

                        if (pridlist.contains(temp_id)) {
                            int index = pridlist.indexOf(temp_id);
                            OrderDetailPojo ordobj = prlist.get(index);

                            long qty_total = Long.parseLong(ordobj.getQuantity()) + Long.parseLong(obj.getQuantity());

                            Double price = Double.parseDouble(ordobj.getPrice()) + Double.parseDouble(obj.getPrice());

                            Double sub_total = Double.parseDouble(ordobj.getPrice_without_tax()) + Double.parseDouble(obj.getPrice_without_tax());

                            ordobj.setQuantity(String.valueOf(qty_total));
                            ordobj.setPrice(String.valueOf(price));
                            ordobj.setPrice_without_tax(String.valueOf(sub_total));
                            prlist.set(index, ordobj);
                        } else {
                            pridlist.add(temp_id);
                            prlist.add(obj);
                        }
                    } else {
                        // The remaining lines, which have flagged preferences without a list or a
                        // non-each unit without a weight, are added under their dish id without
                        // merging.
                        pridlist.add(obj.getDishid());
                        prlist.add(obj);
                    }
                }
                // The same array is stored under order after each line, so jsonObj holds the full
                // list once the loop ends.
                jsonObj.put("order", jsonarray);
            }
        } catch (JSONException e) {
            Log.d(TAG, "error items:" + e.getMessage());
        }
    }

    /**
     * Redraws the tax and extra charge rows in lltax. Taxes whose value is the string 0 are hidden
     * and left out of the taxes array. Extra charges come from a JSON array with
     * payment_mode_name, charges_per and charges_value, and are stored in jsonObj as the raw
     * string.
     */
    void setTaxData(ArrayList<Tax> tax_list) {
        lltax.removeAllViews();
        try {
            if (tax_list != null && !tax_list.isEmpty()) {
                lltax.setVisibility(View.VISIBLE);
                JSONArray taxesArray = new JSONArray();
                for (Tax tax : tax_list) {
                    if (!tax.getTax_value().equals("0")) {
                        String tax_value = pf.setFormat(tax.getTax_value());
                        String taxname;
                        if (tax.getTax_per()!=null){
                             taxname = tax.getTax_name()+"("+tax.getTax_per()+"%)";
                        }else {
                             taxname =tax.getTax_name();
                        }
                        setCustomRow(taxname, AppConst.currency + tax_value);
                        JSONObject jsonObject1 = new JSONObject();
                        jsonObject1.put("tax_name", tax.getTax_name());
                        jsonObject1.put("tax_per", tax.getTax_per());
                        jsonObject1.put("tax_value", tax.getTax_value());
                        taxesArray.put(jsonObject1);
                    }
                }
                jsonObj.put("taxes", taxesArray);
            }
            if (order.getExtra_charges() != null && !order.getExtra_charges().isEmpty()) {
                JSONArray array = new JSONArray(order.getExtra_charges());
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    String name = jsonObject.getString("payment_mode_name") + "(" + jsonObject.getString("charges_per") + "%)";
                    String value = pf.setFormat(jsonObject.getString("charges_value"));
                    setCustomRow(name, AppConst.currency + value);
                }

                lltax.setVisibility(View.VISIBLE);
                jsonObj.put("extra_charges", order.getExtra_charges());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds one label and value row to the tax area; tax and extra charge rows share this layout.
     */
    private void setCustomRow(String text, String value) {
        View view = LayoutInflater.from(context).inflate(R.layout.tax_row, null);
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.ll);
        TextView txt = (TextView) view.findViewById(R.id.tvtext);
        TextView tvvalue = (TextView) view.findViewById(R.id.tvvalue);
        txt.setText(text);
        tvvalue.setText(value);
        lltax.addView(layout);
    }

    /**
     * Rebuilds the part payment rows from the JSON array, summing the amounts into part_amt and
     * storing the raw array both in jsonObj and on order. An empty array leaves the old rows and
     * part_amt untouched. Example: a grand total of 500 with one payment of 200 adds an amount-due
     * row of 300 and sets part_amt_due to 300.0.
     */
    private void setPart(String part_amount) {
        try {
            jsonObj.put("part_amount", part_amount);
            order.setPart_payment_amt(part_amount);
            JSONArray partArr = new JSONArray(part_amount);
            if (partArr.length() > 0) {
                llpart.removeAllViews();
                part_amt = 0;
                for (int i = 0; i < partArr.length(); i++) {
                    JSONObject jsonObject = partArr.getJSONObject(i);
                    Double amt = Double.parseDouble(jsonObject.getString("amount"));
                    part_amt = part_amt + amt;
                    View view = LayoutInflater.from(context).inflate(R.layout.split_row, null);
                    LinearLayout layout = (LinearLayout) view.findViewById(R.id.lls);
                    TextView tvamt = (TextView) view.findViewById(R.id.tvamt);
                    TextView tvmode = (TextView) view.findViewById(R.id.tvmode);
                    TextView txt = view.findViewById(R.id.txt);
                    txt.setText(context.getString(R.string.txt_amount_paid));
                    tvmode.setText(jsonObject.getString("payment_mode_text"));

                    tvamt.setText(AppConst.currency + pf.setFormat(jsonObject.getString("amount")));
                    llpart.addView(layout);
                }

                // a single part payment leaves the rest of the grand total due
                if (partArr.length() == 1) {
                    Double amt = Double.parseDouble(order.getGrand_total()) - part_amt;
                    View view = LayoutInflater.from(context).inflate(R.layout.split_row, null);
                    LinearLayout layout = (LinearLayout) view.findViewById(R.id.lls);
                    TextView tvamt = (TextView) view.findViewById(R.id.tvamt);
                    TextView txt = view.findViewById(R.id.txt);
                    txt.setText(context.getString(R.string.amount_due));
                    LinearLayout llpt = (LinearLayout) view.findViewById(R.id.llpt);
                    llpt.setVisibility(View.GONE);
                    tvamt.setText(AppConst.currency + pf.setFormat(String.valueOf(amt)));

                    jsonObj.put("part_amt_due", String.valueOf(amt));
                    llpart.addView(layout);
                } else {
                    jsonObj.put("part_amt_due", null);
                }

            }

        } catch (JSONException e) {
        }

    }

    /**
     * Sets the buttons for the current status code, after first hiding every action button. Status
     * 3 keeps bill and kitchen printing. Status 1 shows ready, plus delivery time for customer-app
     * orders, or only ready for channel orders, or otherwise cancel, dispatch and update when
     * unpaid. Status 5 shows deliver with cancel or delivery time. Status 6 shows accept and
     * cancel and hides printing. Status 7 shows dispatch or deliver.
     */
    void checkstatus() {
        btncancel.setVisibility(View.GONE);
        btndispatch.setVisibility(View.GONE);
        btndeliver.setVisibility(View.GONE);
        btnupdate.setVisibility(View.GONE);
        btnaccept.setVisibility(View.GONE);
        btnready.setVisibility(View.GONE);
        btndeliverytm.setVisibility(View.GONE);
        btnzomatorider.setVisibility(View.GONE);
        btnprint.setVisibility(View.VISIBLE);
        btninvoice.setVisibility(View.VISIBLE);
        btnitemoutofstock.setVisibility(View.GONE);
        llpreptm.setVisibility(View.GONE);
        lldeliverytm.setVisibility(View.GONE);

        if (order.getStatus().equals("3")) {
            btnprint.setVisibility(View.VISIBLE);
            if (M.getType(context).equals("1") || M.getType(context).equals("3")) {
                btnkitchenprint.setVisibility(View.VISIBLE);
            }
        }
        else if (order.getStatus().equals("1")) {
            if (order.getOrder_type().equals("customer_app")) {
                btnready.setVisibility(View.VISIBLE);
                btndeliverytm.setVisibility(View.VISIBLE);
            } else if (isOnlineOrder) {
                btnready.setVisibility(View.VISIBLE);
            } else {
                btncancel.setVisibility(View.VISIBLE);
                btndispatch.setVisibility(View.VISIBLE);
                if (order.getPayment_status().equals("unpaid")){
                btnupdate.setVisibility(View.VISIBLE);}
            }
        } else if (order.getStatus().equals("5")) {
            if (!order.getOrder_type().equals("customer_app")) {
                btncancel.setVisibility(View.VISIBLE);
            } else {
                btndeliverytm.setVisibility(View.VISIBLE);
            }
            btndeliver.setVisibility(View.VISIBLE);
        } else if (order.getStatus().equals("6")) {
            btncancel.setVisibility(View.VISIBLE);
            btnaccept.setVisibility(View.VISIBLE);
            btnprint.setVisibility(View.GONE);
            btninvoice.setVisibility(View.GONE);
            btnkitchenprint.setVisibility(View.GONE);
            // Pending orders whose number starts with CAPTO can be edited before they are
            // accepted.
            if (order.getOrder_no().startsWith("CAPTO")) {
                btnupdate.setVisibility(View.VISIBLE);
            }
            // For two channel types, pending orders show a preparation time; one of them also
            // shows a delivery time, and the other shows the item out-of-stock button.
            if (order.getOrder_type().equals("urban_piper") || order.getOrder_type().equalsIgnoreCase("zomato")) {
                llpreptm.setVisibility(View.VISIBLE);
                if (order.getOrder_type().equalsIgnoreCase("zomato")) {
                    lldeliverytm.setVisibility(View.VISIBLE);
                }
                if (order.getOrder_type().equals("urban_piper")) {
                    btnitemoutofstock.setVisibility(View.VISIBLE);
                }
            }
        } else if (order.getStatus().equals("7")) {
            if (order.getOrder_type().equals("customer_app")) {
                btndeliverytm.setVisibility(View.VISIBLE);
                // A ready customer-app order with a blank address is finished directly; one with
                // an address is dispatched first.
                if (order.getCust_address().trim().isEmpty()) {
                    btndeliver.setVisibility(View.VISIBLE);
                } else {
                    btndispatch.setVisibility(View.VISIBLE);
                }
            }
            else if (isOnlineOrder) {
                btndeliver.setVisibility(View.VISIBLE);
                if (order.getPayment_mode() != null && order.getPayment_mode().equalsIgnoreCase("zomato")) {
                    btnzomatorider.setVisibility(View.VISIBLE);
                }
            }
        }

        // Orders with a bogo offer cannot be edited, and one fixed brand id never shows the update
        // button.
        if ((btnupdate.getVisibility() == View.VISIBLE) && bogoOffer) {
            btnupdate.setVisibility(View.GONE);
        }

        if (M.getBrandId(context).equals("pizza785")){
            btnupdate.setVisibility(View.GONE);
        }
        // When a delivery time is already set, the button text changes so it offers to update that
        // time.
        String d_time = order.getDelivery_pickup_datetime();
        if (d_time != null && !d_time.isEmpty() && !d_time.equals("0000-00-00 00:00:00"))
            btndeliverytm.setText("Update Delivery Time");

        int colorpaid = context.getResources().getColor(R.color.white);
        int colorpaidbackground = context.getResources().getColor(R.color.white);
        String status = "";
        // Status labels: 1 in process, 2 paid, 3 finished, 4 cancelled, 5 dispatched, 6 pending
        // and 7 food ready, each with its own color pair. Any other code leaves the label
        // unchanged.
        if (order.getStatus().equals("1")) {
            status = context.getString(R.string.txt_in_process);
            colorpaid = context.getResources().getColor(R.color.clr_process);
            colorpaidbackground = context.getResources().getColor(R.color.clr_process_bg);
        } else if (order.getStatus().equals("2")) {
            status = context.getString(R.string.txt_paid);
            colorpaid = context.getResources().getColor(R.color.clr_complete);
            colorpaidbackground = context.getResources().getColor(R.color.clr_complete_bg);

        } else if (order.getStatus().equals("3")) {
            status = context.getString(R.string.txt_finish);
            colorpaid = context.getResources().getColor(R.color.clr_complete);
            colorpaidbackground = context.getResources().getColor(R.color.clr_complete_bg);
        } else if (order.getStatus().equals("4")) {
            status = context.getString(R.string.cancel);
            colorpaid = context.getResources().getColor(R.color.clr_cancel);
            colorpaidbackground = context.getResources().getColor(R.color.clr_cancel_bg);
        } else if (order.getStatus().equals("5")) {
            status = context.getString(R.string.txt_dispatched);
            colorpaid = context.getResources().getColor(R.color.clr_dispatch);
            colorpaidbackground = context.getResources().getColor(R.color.clr_dispatch_bg);
        } else if (order.getStatus().equals("6")) {
            status = context.getString(R.string.txt_pending);
            colorpaid = context.getResources().getColor(R.color.clr_pending);
            colorpaidbackground = context.getResources().getColor(R.color.clr_pending_bg);
        } else if (order.getStatus().equals("7")) {
            status = context.getString(R.string.txt_food_ready);
            colorpaid = context.getResources().getColor(R.color.clr_ready);
            colorpaidbackground = context.getResources().getColor(R.color.clr_ready_bg);
        }

        if (status != null && !status.trim().isEmpty()) {
            tvstatus.setText(status);
            // Pay mode -3 appends the payment status in capitals, such as (PAID).
            if (order.getPay_mode().equals("-3") && order.getPayment_status() != null && order.getPayment_status().trim().length() > 0)
                tvstatus.setText(status + " (" + order.getPayment_status().toUpperCase() + ")");
            tvstatus.setTextColor(colorpaid);
            tvstatus.setBackgroundColor(colorpaidbackground);
        }
    }

    /**
     * Status update for orders that are neither channel nor customer-app orders. Finishing or
     * cancelling sends the partial flag no; finishing with wallet mode -6 also adds the wallet
     * member id. On success it records part payments, closes the cancel dialog, posts
     * updateDeliveryOrder, refreshes cash, rounding and totals in jsonObj and the view, tells the
     * KDS about a cancel or finish, and redraws the buttons.
     */
    void updateStatus(String status, String pay_mode, String cashs, String returncash, String d_man_id, String round_data, String grand_total, String part_amt, String
                      rider_name, String txn_id, String opending_time, String prep_time, String latitude, String longitude, String delivery_time) {
        String partial_payment = order.getPart_payment_flag();
        if (status == "4" || status == "3")
            partial_payment = "no";

        String wallet_member_id = null;

        // The wallet member id is the first card of the customer picked in the wallet dialog.
        if (status == "3" && payment_mode.equals("-6") && walletCustomer != null)
            wallet_member_id = walletCustomer.getCard_data().get(0).getId();

        final String finalWallet_member_id = wallet_member_id;
        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            OrderAPI api = APIServiceHeader.createService(context, OrderAPI.class);

            api.updateStatus(M.getRestID(context), M.getRestUniqueID(context), orderid, status, pay_mode, cashs, returncash, d_man_id,
                    round_data, grand_total, part_amt, partial_payment, rider_name,
                    txn_id, opending_time, prep_time, latitude, longitude, delivery_time,
                    finalWallet_member_id).enqueue(new Callback<SuccessPojo>() {
                @Override
                public void onResponse(Call<SuccessPojo> call, Response<SuccessPojo> response) {
                    if (M.pDialog != null && M.pDialog.isShowing())
                        M.hideLoadingDialog();

                    if (response.isSuccessful()) {

                        SuccessPojo successPojo = response.body();
                        if (successPojo != null && successPojo.getSuccess() == 1) {
                            // A sent part array resets the flag to no and redraws the part rows
                            // from that array.
                            if (part_amt != null) {
                                order.setPart_payment_flag("no");
                                order.setPart_payment_amt(part_amt);
                                setPart(order.getPart_payment_amt());
                            }
                            if (cancelDialog != null && cancelDialog.isShowing())
                                cancelDialog.dismiss();

                            EventBus.getDefault().post("updateDeliveryOrder");

                            try {
                                if (finalWallet_member_id != null && !finalWallet_member_id.isEmpty()) {
                                    jsonObj.put("wallet_bal", wallet_bal);
                                }

                                // cash and return_cash are replaced even when null, but only
                                // non-null values are written into jsonObj.
                                cash = cashs;
                                return_cash = returncash;
                                if (cash != null)
                                    jsonObj.put("cash", cashs);
                                if (return_cash != null)
                                    jsonObj.put("return_cash", return_cash);
                                if (pay_mode != null)
                                    jsonObj.put("pay_mode_text", payment_mode_text);

                                if (round_data != null) {

                                    cashrounding = roundHelper.extractRoundJSON(round_data);
                                    if (cashrounding != null && Double.parseDouble(cashrounding) != 0) {
                                        tvcr.setText(cashrounding);
                                        llcr.setVisibility(View.VISIBLE);
                                        jsonObj.put("rounding_json", round_data);
                                    } else {
                                        cashrounding = null;
                                    }

                                }
                                if (grand_total != null) {
                                    dtvgrand.setText(AppConst.currency + pf.setFormat(grand_total));
                                    dtvgrand.setTag(grand_total);
                                    jsonObj.put("grand_total", dtvgrand.getTag().toString());
                                }
                                // A cancel or finish sends the KDS a small action message with the
                                // order number. A finish first books jsonObj into inventory.
                                if (status.equals("4") || status.equals("3")) {

                                    JSONObject object = new JSONObject();

                                    if (status.equals("4")) {
                                        object.put("action", "cancelOrder");
                                    } else if (status.equals("3")) {
                                        object.put("action", "finishOrder");
                                        new InventoryHelper(context).addOrder(jsonObj);
                                    }
                                    object.put("order_no", order_no);
                                    sendToKDS(object + "");
                                }
                                if (txn_id != null) {
                                    order.setTxn_id(txn_id);
                                    jsonObj.put("txn_id", txn_id);
                                }


                            } catch (JSONException e) {
                            }

                            order.setStatus(status);
                            checkstatus();
                            // A driver assignment reloads the order so the driver's details show.
                            if (d_man_id != null && !d_man_id.isEmpty())
                                getData();
                            // When its custom option is allowed, the dialog helper call below runs
                            // after every successful update, whatever the new status is.
                            if (M.isCustomAllow(M.key_reelo, context)) {
                                ReeloDialog.cancelOrderReelo(order.getOrder_no(), context);
                            }
                        }
                    } else {
                        if (M.pDialog != null && M.pDialog.isShowing())
                            M.hideLoadingDialog();

                    }
                }

                @Override
                public void onFailure(Call<SuccessPojo> call, Throwable t) {
                    if (M.pDialog != null && M.pDialog.isShowing())
                        M.hideLoadingDialog();

                }
            });
        } else {
            M.showToast(context, context.getString(R.string.no_internet_error));
        }

    }

    /**
     * Status update for customer-app and channel orders. The endpoint depends on the order type:
     * one channel uses onlineOrderUpdateStatus, another uses its own API with the full argument
     * set, and every other type uses changeStatusCustApp. Arguments are forwarded by position, so
     * each caller must put every value in its slot, with null in the slots it does not use.
     */
    void changeStatus(String status, String temp_orderno, String temp_token, String driver_id, String vehicleno, String bank_ref, String remark, String reason, String paymode, String amt, String txn_id, String rcash, String rounding, String grandtotal, String part_array, String order_f, String orders_r, String order_cancelled, String driver_name, String coupon_disc_total_ded, String roundoff_type, String roundoff_amount) {
        String time = null, deltime = null;
        // When two channel types are accepted, the visible preparation and delivery time tags are
        // sent as minutes.
        if (order.getOrder_type() != null && (order.getOrder_type().equals("urban_piper") || order.getOrder_type().equalsIgnoreCase("zomato")) && status.equals("1")) {
            if (llpreptm.getVisibility() == View.VISIBLE)
                time = tvtm.getTag().toString();
            if (lldeliverytm.getVisibility() == View.VISIBLE)
                deltime = tvdeliverytm.getTag().toString();
        }
        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            // Kiosk orders keep their existing number and token on acceptance, so the freshly
            // generated ones passed in are dropped.
            if (status.equals("1") && order.getPlatform_type().startsWith("kiosk")) {
                temp_orderno = order.getOrder_no();
                temp_token = order.getToken();
            }
            Call<SuccessPojo> itemcall = null;
            if (order.getOrder_type() != null && order.getOrder_type().equalsIgnoreCase("zomato")) {
                itemcall = APIServiceHeader.createService(context, OrderAPI.class).onlineOrderUpdateStatus(M.getRestID(context), M.getRestUniqueID(context), orderid, status, temp_orderno, M.getWaiterid(context), temp_token, amt, time, deltime, roundoff_type, rounding, driver_name, coupon_disc_total_ded, roundoff_amount);
            } else if (order.getOrder_type() != null && order.getOrder_type().equals("werafood")) {
                itemcall = APIServiceHeader.createService(context, WeraFoodAPI.class).changeStatusOrderApp(M.getRestID(context), M.getRestUniqueID(context), orderid, status, temp_orderno, M.getWaiterid(context), temp_token, driver_id, paymode, vehicleno, bank_ref, remark, reason, amt, txn_id, rcash, rounding, grandtotal, part_array, order_f, orders_r, order_cancelled, driver_name, coupon_disc_total_ded);
            } else
                itemcall = APIServiceHeader.createService(context, OrderAPI.class).changeStatusCustApp(M.getRestID(context), M.getRestUniqueID(context), orderid, status, temp_orderno, M.getWaiterid(context), temp_token, driver_id, paymode, vehicleno, bank_ref, remark, reason, amt, txn_id, rcash, rounding, grandtotal, part_array, order_f, time);
            String finalTemp_token = temp_token;
            String finalTemp_orderno = temp_orderno;
            itemcall.enqueue(new Callback<SuccessPojo>() {
                @Override
                public void onResponse(Call<SuccessPojo> call, Response<SuccessPojo> response) {
                    if (response.isSuccessful()) {
                        if (M.pDialog != null && M.pDialog.isShowing())
                            M.hideLoadingDialog();
                        SuccessPojo item = response.body();
                        if (item != null && item.getSuccess() == 1) {
                            EventBus.getDefault().post("updateDeliveryOrder");
                            try {
                                // On acceptance, the new number and token replace the fields. For
                                // non-kiosk orders they are also stored on order and through
                                // M.setToken, a regenerateToken event is posted and the header is
                                // redrawn.
                                if (status.equals("1")) {
                                    token = finalTemp_token;
                                    order_no = finalTemp_orderno;
                                    if (!order.getPlatform_type().startsWith("kiosk")) {
                                        order.setToken(finalTemp_token);
                                        order.setOrder_no(finalTemp_orderno);
                                        M.setToken(finalTemp_orderno, context);
                                        EventBus.getDefault().post("regenerateToken");
                                        String html = "";
                                        if (order_no != null)
                                            html += context.getString(R.string.invoice_no) + "#" + order_no;

                                        if (token != null && !token.isEmpty()) {
                                            html += "\n";
                                            html += context.getString(R.string.txt_token) + ":" + token;
                                        }

                                        tvorderno.setText(html);
                                    }

                                    jsonObj.put("order_no", order_no);
                                    jsonObj.put("orderid", orderid);
                                    jsonObj.put("token", token);

                                    // The KDS gets the whole jsonObj on acceptance. With a cash
                                    // printer and auto bill allowed, the bill prints, and types 1
                                    // and 3 also queue kitchen tickets after it. With auto bill
                                    // off, kitchen print is clicked instead. With auto bill on but
                                    // no cash printer, nothing prints.
                                    sendToKDS(String.valueOf(jsonObj));
                                    if (M.isCashPrinter(context) && Globals.deviceType != 0 && M.isCustomAllow(M.deliveryOrderAutoBill, context)) {
                                        if (M.getType(context).equals("2") || M.getType(context).equals("4"))
                                            new OtherPrintReceipt(context, jsonObj).createOtherReceiptData();
                                        else {
                                            createReceiptData(true);
                                        }
                                    } else if (!M.isCustomAllow(M.deliveryOrderAutoBill, context))
                                        btnkitchenprint.performClick();
                                }

                                // Acceptance and cancel both broadcast newonlineorder.
                                if (status.equals("1") || status.equals("4")) {
                                    Intent custlist = new Intent("newonlineorder");
                                    context.sendBroadcast(custlist);
                                }
                                // The local jsonObj in these blocks shadows the field; the
                                // inventory call further down uses the field again.
                                if (status.equals("4")) {
                                    JSONObject jsonObj = new JSONObject();
                                    if (status.equals("4")) jsonObj.put("action", "cancelOrder");
                                    jsonObj.put("orderid", orderid);
                                    jsonObj.put("order_no", order_no);
                                    sendToKDS(String.valueOf(jsonObj));
                                    if (cancelDialog != null && cancelDialog.isShowing())
                                        cancelDialog.dismiss();
                                }

                                // Ready (7) and finished (3) both send finishOrder to the KDS.
                                if (status.equals("7") || status.equals("3")) {
                                    JSONObject jsonObj = new JSONObject();
                                    jsonObj.put("action", "finishOrder");
                                    jsonObj.put("orderid", orderid);
                                    jsonObj.put("order_no", order_no);
                                    sendToKDS(String.valueOf(jsonObj));
                                }

                                // A finish marks the order paid and books jsonObj into inventory.
                                if (status.equals("3")) {
                                    order.setPayment_status("paid");
                                    InventoryHelper inventoryHelper = new InventoryHelper(context);
                                    inventoryHelper.addOrder(jsonObj);
                                }

                                if (txn_id != null) {
                                    order.setTxn_id(txn_id);
                                    jsonObj.put("txn_id", txn_id);
                                }
                            } catch (JSONException e) {

                            }
                            order.setStatus(status);
                            checkstatus();

                        }

                    } else {
                        if (M.pDialog != null && M.pDialog.isShowing())
                            M.hideLoadingDialog();
                    }
                }

                @Override
                public void onFailure(Call<SuccessPojo> call, Throwable t) {
                    if (M.pDialog != null && M.pDialog.isShowing())
                        M.hideLoadingDialog();
                }
            });
        } else
            M.showToast(context, context.getString(R.string.no_internet_error));
    }

    /**
     * Fetches the drivers and opens the dispatch dialog with them. newStatus is passed through and
     * decides between accepting with a driver (1) and dispatching.
     */
    void getDriverList(String newStatus) {
        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            Call<List<Waiter>> itemcall = APIServiceHeader.createService(context, OrderAPI.class).getDriverList(M.getRestID(context), M.getRestUniqueID(context));
            itemcall.enqueue(new Callback<List<Waiter>>() {
                @Override
                public void onResponse(Call<List<Waiter>> call, Response<List<Waiter>> response) {
                    if (M.pDialog != null && M.pDialog.isShowing())
                        M.hideLoadingDialog();
                    if (response.isSuccessful()) {
                        List<Waiter> item = response.body();
                        dispatchDialog(item, newStatus);
                    }
                }

                @Override
                public void onFailure(Call<List<Waiter>> call, Throwable t) {
                    if (M.pDialog != null && M.pDialog.isShowing())
                        M.hideLoadingDialog();
                }
            });
        } else
            M.showToast(context, context.getString(R.string.no_internet_error));
    }

    /**
     * Loads the rejection reasons and opens the cancel dialog with them. A failed or unsuccessful
     * response opens nothing.
     */
    void fetchRejection() {
        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            APIServiceHeader.createService(context, OrderAPI.class).getRejections("").enqueue(new Callback<List<RejectionPojo>>() {
                @Override
                public void onResponse(Call<List<RejectionPojo>> call, Response<List<RejectionPojo>> response) {
                    if (M.pDialog != null && M.pDialog.isShowing())
                        M.hideLoadingDialog();
                    if (response.isSuccessful()) {
                        List<RejectionPojo> item = response.body();
                        cancelOpenDialog(item);
                    }
                }

                @Override
                public void onFailure(Call<List<RejectionPojo>> call, Throwable t) {
                    if (M.pDialog != null && M.pDialog.isShowing())
                        M.hideLoadingDialog();
                }
            });
        } else
            M.showToast(context, context.getString(R.string.no_internet_error));
    }

    /**
     * Fetches tracking data and shows it with the tracking_url from the order's extra JSON. If
     * that key is missing, nothing is shown.
     */
    void getTrack() {
        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            APIServiceHeader.createService(context, OrderAPI.class).porterTrackOrder(M.getRestID(context), M.getRestUniqueID(context), orderid).enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    if (M.pDialog != null && M.pDialog.isShowing())
                        M.hideLoadingDialog();
                    if (response.isSuccessful()) {
                        JsonObject item = response.body();
                        if (order.getExtra_json() != null) {
                            try {
                                JSONObject json = new JSONObject(order.getExtra_json());
                                new trackInfoDialog(context, getActivity(), new JSONObject(item + ""), json.getString("tracking_url")).show();
                            } catch (JSONException e) {

                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    if (M.pDialog != null && M.pDialog.isShowing())
                        M.hideLoadingDialog();
                }
            });
        } else
            M.showToast(context, context.getString(R.string.no_internet_error));
    }

    /**
     * The dispatch dialog lets the user choose self delivery or one of the fetched drivers, whose
     * names fill the list in server order.
     */
    private void dispatchDialog(List<Waiter> item, String newStatus) {
        List<String> driverList = new ArrayList<>();
        if (item != null && !item.isEmpty()) {
            for (Waiter waiter : item) {
                driverList.add(waiter.getUser_name());
            }
        }
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_dispatch);
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        ListView lvdriver = (ListView) dialog.findViewById(R.id.lvdriver);
        RadioGroup rg = (RadioGroup) dialog.findViewById(R.id.rg);
        RadioButton rbself = (RadioButton) dialog.findViewById(R.id.rbself);
        RadioButton rbdriver = (RadioButton) dialog.findViewById(R.id.rbdriver);
        LinearLayout llself = (LinearLayout) dialog.findViewById(R.id.llself);
        LinearLayout lldriver = (LinearLayout) dialog.findViewById(R.id.lldriver);
        Button btndone = (Button) dialog.findViewById(R.id.btndone);
        btndone.setTypeface(AppConst.font_regular(context));
        selpos = -1;
        // Choosing self hides the driver list. Driver mode with no drivers hides both the list and
        // Done and shows a toast.
        rbself.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                llself.setVisibility(View.VISIBLE);
                lldriver.setVisibility(View.GONE);
                btndone.setVisibility(View.VISIBLE);
            } else {
                llself.setVisibility(View.GONE);
                lldriver.setVisibility(View.VISIBLE);
                if (driverList != null && driverList.size() > 0)
                    btndone.setVisibility(View.VISIBLE);
                else {
                    lldriver.setVisibility(View.INVISIBLE);
                    btndone.setVisibility(View.GONE);
                    Toast.makeText(context, getString(R.string.empty_driver_list), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Customer-app orders cannot choose self delivery. When delivery_type is set, the choice
        // is hidden and self is picked for takeaway, driver otherwise. With no drivers at all,
        // self is forced.
        if (order.getOrder_type().equals("customer_app")) {
            rbself.setVisibility(View.GONE);
        } else if (order.getDelivery_type() != null && !order.getDelivery_type().trim().isEmpty()) {
            rg.setVisibility(View.GONE);
            if (order.getDelivery_type().equals("takeaway"))
                rbself.setChecked(true);
            else
                rbdriver.setChecked(true);
        } else
            rg.setVisibility(View.VISIBLE);
        if (driverList.size() > 0) {
            ArrayAdapter driverAdapter = new ArrayAdapter(context, R.layout.inactive_table_row, R.id.txt, driverList);
            lvdriver.setAdapter(driverAdapter);
        } else {
            rbself.setChecked(true);
        }
        lvdriver.setOnItemClickListener((parent, view, position, id) -> {
            selpos = position;
        });
        btndone.setOnClickListener(v -> {
            // Self goes straight to payment. A chosen driver sends status 5 with the driver id
            // through changeStatus for the channel and customer-app types; channel types also pass
            // the driver name and an empty coupon slot. All other types go through updateStatus,
            // which then reloads the order.
            if (rbself.isChecked()) {
                dialog.dismiss();
                paymentMode();
            } else {
                if (selpos == -1) {
                    Toast.makeText(context, getString(R.string.driver_not_select), Toast.LENGTH_SHORT).show();
                } else {
                    Waiter model = item.get(selpos);
                    String driver_id = String.valueOf(model.getUser_id());
                    dialog.dismiss();
                    if ("1".equals(newStatus))
                        acceptOrder(model);
                    else if (order.getOrder_type().equals("zomato")) {
                        changeStatus("5", null, null, driver_id, null, null, null, null, order.getPay_mode(), null, null, null, null, null, null, null, null, null, model.getUser_name(), "", null, null);
                    } else if (order.getOrder_type().equals("werafood")) {
                        changeStatus("5", null, null, driver_id, null, null, null, null, order.getPay_mode(), null, null, null, null, null, null, null, null, null, model.getUser_name(), "", null, null);
                    } else if (order.getOrder_type().equals("customer_app")) {
                        changeStatus("5", null, null, driver_id, null, null, null, null, order.getPay_mode(), null, null, null, null, null, null, null, null, null, null, null, null, null);
                    } else
                        updateStatus("5", null, null, null, driver_id, null, null, null, null, null, null, null, null, null, null);
                }
            }

        });
        dialog.show();
    }

    /**
     * Finishes a payment from the dialog. For a part payment, a new entry (mode, mode text, amount
     * from tvpay, time, optional txn id) is appended to the stored array; that array is sent
     * instead of a single mode, and payment_mode reverts to the order's pay mode. Customer-app
     * orders finish through changeStatus, the rest through updateStatus with the dialog's grand
     * total.
     */
    void payClick(String txnId) {
        paydialog.dismiss();


        boolean is_part_payment = false;
        String part_payment_json = null, paid_at = null;
        // && binds first, so this counts as a part payment for customer-app orders with stored
        // part amounts, or for any order whose flag is yes.
        if (order.getOrder_type().equals("customer_app") && order.getPart_payment_amt() != null && order.getPart_payment_amt().trim().length() > 0 ||
                order.getPart_payment_flag() != null && order.getPart_payment_flag().equals("yes"))
            is_part_payment = true;
        if (is_part_payment) {
            try {

                JSONArray part_pay_amt_array = new JSONArray(order.getPart_payment_amt());
                JSONObject json = new JSONObject();
                paid_at = dateTimeFormat.ymdhms.format(new Date());
                json.put("payment_mode_text", payment_mode_text);
                json.put("payment_mode", payment_mode);
                json.put("amount", tvpay.getTag().toString());
                json.put("paid_at", paid_at);
                if (txnId != null && txnId.trim().length() > 0)
                    json.put("txn_id", txnId);
                part_pay_amt_array.put(json);
                order.setPart_payment_amt(part_pay_amt_array + "");
                jsonObj.put("part_payment_amt", order.getPart_payment_amt());
                part_payment_json = part_pay_amt_array.toString();
                // txnId is cleared once it has been stored in the part payment entry.
                txnId = "";
                payment_mode = order.getPay_mode();
            } catch (JSONException e) {
                paid_at = null;
            }

        }
        if (order.getOrder_type().equals("customer_app")) {
            String payMode = payment_mode;
            if (is_part_payment)
                payMode = part_payment_json;
            if (roundingJson != null)
                changeStatus("3", null, null, null, order.getGrand_total(), cash, return_cash, roundingJson + "", payMode, "paid", txnId, null, null, null, null, null, null, null, null, null, null, null);
            else
                changeStatus("3", null, null, null, order.getGrand_total(), cash, return_cash, null, payMode, "paid", txnId, null, null, null, null, null, null, null, null, null, null, null);
        } else {
            if (roundingJson != null)
                updateStatus("3", payment_mode, cash, return_cash, null, roundingJson + "", pf.setFormat(tvgrand.getTag().toString()), part_payment_json, paid_at, txnId, null, null, null, null, null);
            else
                updateStatus("3", payment_mode, cash, return_cash, null, null, pf.setFormat(tvgrand.getTag().toString()), part_payment_json, paid_at, txnId, null, null, null, null, null);
        }
    }

    /**
     * Sends the chosen out-of-stock dish id for this order; success only shows a toast.
     */
    void updateItemStatus(String status) {
        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            APIServiceHeader.createService(context, OrderAPI.class).updateOrderItems(M.getRestID(context), M.getRestUniqueID(context), orderid, status).enqueue(new Callback<SuccessPojo>() {
                @Override
                public void onResponse(Call<SuccessPojo> call, Response<SuccessPojo> response) {
                    if (M.pDialog != null && M.pDialog.isShowing())
                        M.hideLoadingDialog();
                    if (response.isSuccessful()) {
                        SuccessPojo pojo = response.body();
                        if (pojo != null && pojo.getSuccess() == 1) {
                            Toast.makeText(context, "Successfully sent", Toast.LENGTH_SHORT).show();
                        }

                    }

                }

                @Override
                public void onFailure(Call<SuccessPojo> call, Throwable t) {
                    if (M.pDialog != null && M.pDialog.isShowing())
                        M.hideLoadingDialog();
                }
            });

        } else
            M.showToast(context, context.getString(R.string.no_internet_error));
    }

    /**
     * The payment dialog holds amounts, a keypad, payment mode chips and cash suggestion chips.
     * tvgrand and tvpay start at the order's grand total and tvrounding at 0; setchips adjusts
     * them when a mode with rounding is picked.
     */
    private void paymentMode() {
        paydialog = new Dialog(context);
        paydialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        paydialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        paydialog.setContentView(R.layout.dialog_deliver_payment_mode);
        paydialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        tvamt = paydialog.findViewById(R.id.tvdamt);
        tvamt.setText(": " + AppConst.currency + pf.setFormat(dtvamt.getTag().toString()));
        tvamt.setTag(dtvamt.getTag().toString());
        tvgrand = paydialog.findViewById(R.id.tvgrand);

        tvgrand.setText(" " + AppConst.currency + pf.setFormat(dtvgrand.getTag().toString()));
        tvgrand.setTag(dtvgrand.getTag().toString());
        tvpay = paydialog.findViewById(R.id.tvpay);

        tvpay.setText(" " + AppConst.currency + pf.setFormat(dtvgrand.getTag().toString()));
        tvpay.setTag(dtvgrand.getTag().toString());
        tvrounding = paydialog.findViewById(R.id.tvrounding);
        tvrounding.setTag("0");
        Button seven = paydialog.findViewById(R.id.buttonSeven);
        Button eight = paydialog.findViewById(R.id.buttonEight);
        Button nine = paydialog.findViewById(R.id.buttonNine);
        Button four = paydialog.findViewById(R.id.buttonFour);
        Button five = paydialog.findViewById(R.id.buttonFive);
        Button six = paydialog.findViewById(R.id.buttonSix);
        Button one = paydialog.findViewById(R.id.buttonOne);
        Button two = paydialog.findViewById(R.id.buttonTwo);
        Button three = paydialog.findViewById(R.id.buttonThree);
        Button clear = paydialog.findViewById(R.id.buttonClear);
        Button zero = paydialog.findViewById(R.id.buttonZero);
        Button equal = paydialog.findViewById(R.id.buttonEqual);
        editText = paydialog.findViewById(R.id.editText);
        editText.setTypeface(AppConst.font_regular(context));
        llrounding = paydialog.findViewById(R.id.llrounding);
        llrounding.setVisibility(View.INVISIBLE);
        llcal = paydialog.findViewById(R.id.llcal);
        llcal.setVisibility(View.GONE);
        llamount = paydialog.findViewById(R.id.llamount);

        LinearLayout llpmode = paydialog.findViewById(R.id.llpmode);
        txtreturnamt = paydialog.findViewById(R.id.txtreturnamt);
        txtreturnamt.setText(AppConst.currency+" 0.0");
        Button done = paydialog.findViewById(R.id.btndone);
        done.setTypeface(AppConst.font_regular(context));
        Button del = paydialog.findViewById(R.id.btnclose);

        done.setTypeface(AppConst.font_regular(context));
        chip_cloud_preset = paydialog.findViewById(R.id.chip_cloud_mode);
        chipCloud = paydialog.findViewById(R.id.chip_cloud);

        // With the part flag yes, the amount to pay is the remaining due from setPart. With
        // several payments part_amt_due is absent, so tvpay keeps the grand total.
        if (order.getPart_payment_flag().equals("yes")) {
            try {
                tvpay.setText(AppConst.currency + pf.setFormat(jsonObj.getString("part_amt_due")));
                tvpay.setTag(pf.setFormat(jsonObj.getString("part_amt_due")));
            } catch (JSONException e) {
            }
        }
        // Tag 0 makes setchips build payment chips and cash suggestions instead of refund chips.
        btncancel.setTag("0");
        getPaymentMode();
        paydialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Keypad digits append to the amount text; there is no decimal point key.
        zero.setOnClickListener(view -> editText.setText(editText.getText() + "0"));

        one.setOnClickListener(view -> editText.setText(editText.getText() + "1"));

        two.setOnClickListener(view -> editText.setText(editText.getText() + "2"));

        three.setOnClickListener(view -> editText.setText(editText.getText() + "3"));

        four.setOnClickListener(view -> editText.setText(editText.getText() + "4"));

        five.setOnClickListener(view -> editText.setText(editText.getText() + "5"));

        six.setOnClickListener(view -> editText.setText(editText.getText() + "6"));

        seven.setOnClickListener(view -> editText.setText(editText.getText() + "7"));

        eight.setOnClickListener(view -> editText.setText(editText.getText() + "8"));

        nine.setOnClickListener(view -> editText.setText(editText.getText() + "9"));

        equal.setOnClickListener(view -> {


        });

        // Clear removes the last character, and does nothing visible on empty text.
        clear.setOnClickListener(view -> {

            if (editText.getText().length() > 0) {
                CharSequence name = editText.getText();
                editText.setText(name.subSequence(0, name.length() - 1));

            } else {
                editText.setText("");
            }


        });
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {

                // Change is the typed amount minus the dialog's grand total: 200 against 137.4
                // shows 62.6 in black, and 100 shows -37.4 in red.
                Double grandtotal = Double.parseDouble(tvgrand.getTag().toString());

                if (editText.getText().toString().length() > 0 && !editText.getText().toString().equals(".")) {
                    Double payamt = Double.valueOf(editText.getText().toString());
                    retamount = payamt - grandtotal;
                    txtreturnamt.setText(AppConst.currency + pf.setFormat(String.valueOf(retamount)));
                    if (retamount < 0) {
                        txtreturnamt.setTextColor(getResources().getColor(R.color.red));
                    } else {
                        txtreturnamt.setTextColor(getResources().getColor(R.color.black));
                    }
                } else {
                    txtreturnamt.setText(AppConst.currency + pf.setFormat("0.00"));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

            }
        });

        done.setOnClickListener(view -> {

            cash = "";
            return_cash = "";
            roundingJson = null;
            // Done needs a selected mode, because chipDeselected leaves payment_mode empty.
            if (payment_mode.isEmpty())
                Toast.makeText(context, context.getString(R.string.empty_payment_type), Toast.LENGTH_SHORT).show();
            else {
                // Cash records the typed amount and the change, both blank when nothing was typed.
                if (payment_mode_text.equalsIgnoreCase("cash")) {
                    cash = editText.getText().toString();
                    return_cash = String.valueOf(retamount);
                    if (cash.trim().length() <= 0) {
                        cash = "";
                        return_cash = "";
                    }
                    // With rounding on, the original total is the pay amount minus the rounding:
                    // paying 137 with a rounding of -0.4 records 137.4.
                    if (M.getRoundFormat(context)) {
                        try {
                            roundingJson = new JSONObject();
                            Double orginal_price = Double.parseDouble(tvpay.getTag().toString()) - Double.parseDouble(tvrounding.getTag().toString());
                            roundingJson.put("rounding_id", RoundHelper.rounding_id);
                            roundingJson.put("cash_rounding", pf.setFormat(tvrounding.getTag() + ""));
                            roundingJson.put("interval_val", RoundHelper.interval_val);
                            roundingJson.put("original_total", pf.setFormat(orginal_price + ""));
                        } catch (JSONException e) {
                        }

                    }

                }
                payClick(null);
            }


        });


        del.setOnClickListener(view -> paydialog.dismiss());
        paydialog.show();


    }

    /**
     * Payment modes come from the local table first; only an empty table triggers the server call.
     * Offline with an empty table, no chips are built.
     */
    void getPaymentMode() {
        List<PaymentModePojo> paymentModes = new DBPaymentType(context).getPaymenttype();
        if (paymentModes != null && paymentModes.size() > 0) {
            if (plist == null)
                plist = new ArrayList<>();
            plist.clear();
            plist.addAll(paymentModes);
            setchips();
            return;
        }
        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            APIServiceHeader.createService(context, OrderAPI.class).getPaymentMode(M.getRestID(context), M.getRestUniqueID(context)).enqueue(new Callback<List<PaymentModePojo>>() {
                @Override
                public void onResponse(Call<List<PaymentModePojo>> call, Response<List<PaymentModePojo>> response) {
                    M.hideLoadingDialog();
                    if (response.isSuccessful()) {
                        List<PaymentModePojo> plists = response.body();
                        if (plists != null) {
                            if (plist == null)
                                plist = new ArrayList<>();
                            plist.clear();
                            plist.addAll(plists);
                            setchips();
                        }
                    }

                }

                @Override
                public void onFailure(Call<List<PaymentModePojo>> call, Throwable t) {
                    M.hideLoadingDialog();
                }
            });

        }
    }

    /**
     * Builds chips from plist, plus wallet mode -6 when both wallet settings are enable. In refund
     * mode (btncancel tag 1) a chip only stores its id. In payment mode (tag 0) a chip also
     * recomputes rounded totals and shows the cash or wallet controls; the first chip is then
     * requested and cash suggestions added.
     */
    public void setchips() {
        ArrayList<String> paymentid = new ArrayList<>();
        ArrayList<String> paymenttype = new ArrayList<>();
        String wallet = M.retriveVal(M.key_wallet,context);
        String wallet_setting = M.retriveVal(M.key_wallet_setting,context);
        if (wallet != null && wallet.equals("enable")) {
            if (wallet_setting != null && wallet_setting.equals("enable")) {
                PaymentModePojo paymentmode = new PaymentModePojo();
                paymentmode.setId("-6");
                paymentmode.setType(M.retriveVal(M.key_wallet_name,context));
                paymentmode.setIs_rounding_on("off");
                plist.add(paymentmode);
            }
        }

        if (plist.size() > 0) {
            for (PaymentModePojo p : plist) {
                String id = p.getId();
                String type = p.getType();
                paymentid.add(id);
                paymenttype.add(type);
            }

            final String[] labels = new String[paymenttype.size()];
            for (int i = 0; i < paymenttype.size(); i++)
                labels[i] = paymenttype.get(i);

            if (btncancel.getTag().toString().equals("1")) {
                new ChipCloud.Configure()
                        .chipCloud(chipCloud)
                        .selectedFontColor(getResources().getColor(R.color.white))
                        .deselectedFontColor(getResources().getColor(R.color.medium_grey))
                        .selectTransitionMS(500)
                        .deselectTransitionMS(250)
                        .mode(ChipCloud.Mode.SINGLE)
                        .labels(labels)
                        .typeface(AppConst.font_medium(context))
                        .allCaps(false)
                        .gravity(FlowLayout.Gravity.LEFT)
                        .textSize(getResources().getDimensionPixelSize(R.dimen.chip_textsize))
                        .verticalSpacing(getResources().getDimensionPixelSize(R.dimen.vertical_spacing))
                        .minHorizontalSpacing(getResources().getDimensionPixelSize(R.dimen.min_horizontal_spacing))
                        .chipListener(new ChipListener() {
                            @Override
                            public void chipSelected(int i) {
                                chipCloud.setTag(plist.get(i).getId());
                            }

                            @Override
                            public void chipDeselected(int i) {
                                chipCloud.setTag("");
                            }
                        })
                        .build();
            } else {
                new ChipCloud.Configure()
                        .chipCloud(chipCloud)
                        .selectedFontColor(getResources().getColor(R.color.white))
                        .deselectedFontColor(getResources().getColor(R.color.medium_grey))
                        .selectTransitionMS(500)
                        .deselectTransitionMS(250)
                        .mode(ChipCloud.Mode.SINGLE)
                        .labels(labels)
                        .typeface(AppConst.font_medium(context))
                        .allCaps(false)
                        .gravity(FlowLayout.Gravity.LEFT)
                        .textSize(getResources().getDimensionPixelSize(R.dimen.chip_textsize))
                        .verticalSpacing(getResources().getDimensionPixelSize(R.dimen.vertical_spacing))
                        .minHorizontalSpacing(getResources().getDimensionPixelSize(R.dimen.min_horizontal_spacing))
                        .chipListener(new ChipListener() {
                            @Override
                            public void chipSelected(int i) {
                                payment_mode = plist.get(i).getId();
                                payment_mode_text = plist.get(i).getType();
                                String is_rounding_on = plist.get(i).getIs_rounding_on();
                                if (M.getRoundFormat(context)) {
                                    // Both totals first drop the previous rounding, so switching
                                    // modes does not stack it. If 137.4 rounds to 137, the tag
                                    // becomes -0.4, and switching to a mode without rounding
                                    // restores 137.4.
                                    Double grand = Double.parseDouble(tvgrand.getTag().toString()) - Double.parseDouble(tvrounding.getTag().toString());
                                    Double payprice = Double.parseDouble(tvpay.getTag().toString()) - Double.parseDouble(tvrounding.getTag().toString());
                                    if (is_rounding_on != null && is_rounding_on.equals("on")) {
                                        llrounding.setVisibility(View.VISIBLE);
                                        String round_grand_tot = roundHelper.applyRoundFormat(grand);
                                        tvgrand.setText(AppConst.currency + " " + round_grand_tot);
                                        tvgrand.setTag(round_grand_tot);
                                        String roundpayprice = roundHelper.applyRoundFormat(payprice);
                                        tvpay.setText(AppConst.currency + roundpayprice);
                                        tvpay.setTag(roundpayprice);

                                        Double price = Double.parseDouble(round_grand_tot) - grand;
                                        tvrounding.setText(":" + AppConst.currency + pf.setFormat(String.valueOf(price)));
                                        tvrounding.setTag(String.valueOf(price));
                                    } else {
                                        tvgrand.setText(AppConst.currency + pf.setFormat(String.valueOf(grand)));
                                        tvgrand.setTag(pf.setFormat(String.valueOf(grand)));
                                        tvpay.setText(AppConst.currency + pf.setFormat(String.valueOf(payprice)));
                                        tvpay.setTag(pf.setFormat(String.valueOf(payprice)));
                                        llrounding.setVisibility(View.INVISIBLE);
                                        tvrounding.setTag("0");
                                    }
                                } else {
                                    llrounding.setVisibility(View.INVISIBLE);
                                    tvrounding.setTag("0");
                                }
                                if (payment_mode_text.equalsIgnoreCase("cash")) {
                                    chip_cloud_preset.setVisibility(View.VISIBLE);
                                    llamount.setVisibility(View.VISIBLE);
                                } else {
                                    // The wallet mode opens the wallet dialog for the order's
                                    // customer. A credit choice first asks for confirmation.
                                    // Closing without a picked customer calls chipSelected and
                                    // chipDeselected on chip 0.
                                    if (payment_mode.equals("-6")) {
                                        wallet_bal=null;
                                        CustomerPojo customerPojo = new CustomerPojo();
                                        customerPojo.setName(order.getCust_name());
                                        customerPojo.setPhone_no(order.getCust_phone());
                                        custWalletDialog = new CustWalletDialog(context,getActivity(),
                                                Double.parseDouble(dtvgrand.getTag().toString()), customerPojo, view -> {
                                            if (view.getTag().toString().equals("credit")) {
                                                AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogCustom);
                                                builder.setTitle(R.string.txt_are_sure);
                                                builder.setMessage(R.string.wallet_credit_alert_msg);
                                                builder.setNegativeButton(android.R.string.no, null);
                                                builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface arg0, int arg1) {
                                                        walletCustomer = custWalletDialog.walletCust;
                                                        wallet_bal=String.valueOf(custWalletDialog.ava_bal);
                                                        custWalletDialog.dismiss();
                                                    }
                                                });
                                                AlertDialog dialog_btn = builder.create();
                                                dialog_btn.show();
                                            } else {
                                                walletCustomer = custWalletDialog.walletCust;
                                                wallet_bal=String.valueOf(custWalletDialog.ava_bal);
                                                custWalletDialog.dismiss();
                                            }
                                        });
                                        custWalletDialog.setOnDismissListener(dialog -> {
                                            if (walletCustomer == null) {
                                                chipCloud.chipSelected(0);
                                                chipCloud.chipDeselected(0);
                                            }
                                        });
                                        custWalletDialog.show();
                                    } else {
                                        chip_cloud_preset.setVisibility(View.INVISIBLE);
                                        llamount.setVisibility(View.GONE);
                                        txtreturnamt.setText(AppConst.currency+" 0.0");
                                    }
                                }
                            }

                            @Override
                            public void chipDeselected(int i) {
                                payment_mode = "";
                                payment_mode_text = "";
                            }
                        })
                        .build();
                chipCloud.setSelectedChip(0);
            }
        }
        // Cash suggestions are built only with tag 0, and they use finalprice from the last load.
        if (btncancel.getTag().equals("0")) {
            setAmountChip(chip_cloud_preset, finalprice);
        }
    }

    /**
     * Suggests cash amounts: the rounded total, the next steps of 10, 25, 50 and 100, and each
     * fixed note from 200 to 2000 above the total, sorted, passed through removeDuplicates, and
     * followed by Custom. Example: 137.4 yields 137, 140, 150, 200, 200, then 200, 500, 1000, 1500
     * and 2000 before sorting.
     */
    void setAmountChip(ChipCloud chipcloud, Double i) {
        txtreturnamt.setText(AppConst.currency+" 0.0");
        double fin10, fin25, fin50, fin100;
        DecimalFormat df = new DecimalFormat();
        df.setDecimalSeparatorAlwaysShown(false);
        ArrayList<String> cashlist = new ArrayList<>();

        cashlist.add(String.valueOf(Math.round(i)));
        fin10 = Math.round((i + 5) / 10.0);
        fin25 = Math.round((i + 24) / 25.0);
        fin50 = Math.round((i + 49) / 50.0);
        fin100 = Math.round((i + 99) / 100.0);
        fin10 = fin10 * 10;
        fin25 = fin25 * 25;
        fin50 = fin50 * 50;
        fin100 = fin100 * 100;
        cashlist.add(df.format(fin10));
        cashlist.add(df.format(fin25));
        cashlist.add(df.format(fin50));
        cashlist.add(df.format(fin100));

        if (i < 200.00)
            cashlist.add(String.valueOf(200));
        if (i < 500.00)
            cashlist.add(String.valueOf(500));
        if (i < 1000.00)
            cashlist.add(String.valueOf(1000));
        if (i < 1500.00)
            cashlist.add(String.valueOf(1500));
        if (i < 2000.00)
            cashlist.add(String.valueOf(2000));

        if (cashlist.size() == 0)
            cashlist.add("100");

        int count = cashlist.size();
        double[] numbers = new double[count];

        // DecimalFormat follows the default locale, so each text is normalised with
        // AppConst.arabicToEng and has its separators removed before it is parsed.
        for (int h = 0; h < cashlist.size(); h++) {
            String a = cashlist.get(h);
            a = AppConst.arabicToEng(a);
            a = a.replaceAll(",", "");
            a = a.replaceAll(" ", "");
            a = a.replaceAll("\u066c", "");
            if (a.endsWith("."))
                a = a.substring(0, a.length() - 1);

            numbers[h] = Double.parseDouble(a);
        }

        boolean repeat = false;
        double last = numbers[0];
        for (int j = 0; j < count; j++) {
            double current = numbers[j];
            if (last == current && !repeat) {
                repeat = true;
            } else if (last != current) {
                repeat = false;
                last = current;
            }
        }
        Arrays.sort(numbers);
        numbers = PlaceOrder.removeDuplicates(numbers);
        List<String> chiplist = new ArrayList<>();
        for (int j = 0; j < numbers.length; j++) {
            chiplist.add(String.valueOf(numbers[j]));
        }
        chiplist.add(context.getString(R.string.custom));
        final String[] labels = chiplist.toArray(new String[0]);

        new ChipCloud.Configure()
                .chipCloud(chipcloud)
                .selectedFontColor(getResources().getColor(R.color.white))
                .deselectedFontColor(getResources().getColor(R.color.medium_grey))
                .selectTransitionMS(500)
                .deselectTransitionMS(250)
                .mode(ChipCloud.Mode.SINGLE)
                .labels(labels)
                .typeface(AppConst.font_medium(context))
                .allCaps(true)
                .gravity(FlowLayout.Gravity.LEFT)
                .textSize(getResources().getDimensionPixelSize(R.dimen.chip_textsize))
                .verticalSpacing(getResources().getDimensionPixelSize(R.dimen.vertical_spacing))
                .minHorizontalSpacing(getResources().getDimensionPixelSize(R.dimen.min_horizontal_spacing))
                .chipListener(new ChipListener() {
                    @Override
                    public void chipSelected(int i) {
                        // Custom clears the amount and shows the keypad; a suggestion fills in its
                        // amount and hides the keypad. The text watcher computes the change either
                        // way.
                        if (labels[i].equalsIgnoreCase(context.getString(R.string.custom))) {
                            llcal.setVisibility(View.VISIBLE);
                            editText.setEnabled(false);
                            paydialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                            editText.setText("");
                        } else {
                            llcal.setVisibility(View.GONE);
                            String str = labels[i];
                            paydialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                            editText.setEnabled(false);
                            editText.setText(str);
                        }
                        editText.setSelection(editText.getText().length());
                    }

                    @Override
                    public void chipDeselected(int i) {
                        txtreturnamt.setText(AppConst.currency+" 0.0");
                    }
                })
                .build();
    }

    /**
     * A wallet result refreshes the wallet dialog's search. A place result fills the customer
     * dialog's address and stores a JSON tag with the coordinates, address and id, plus zipcode,
     * city and state when geocoding finds them. A geocoder IOException leaves the tag unset.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PlaceOrder.WALLET_INTENT && resultCode == Activity.RESULT_OK) {
            custWalletDialog.search_cust();
        } else if (requestCode == PlaceOrder.PLACE_AUTOCOMPLETE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            Place place = Autocomplete.getPlaceFromIntent(data);
            customerDialog.etaddress.setText(place.getFormattedAddress());
            String lat = "" + place.getLocation().latitude;
            String lon = "" + place.getLocation().longitude;
            Geocoder geocoder = new Geocoder(context, new Locale("en"));
            try {
                JSONObject address = new JSONObject();
                address.put("latitude", lat);
                address.put("longitude", lon);
                address.put("address", place.getFormattedAddress());
                address.put("id", place.getId());

                List<Address> addresses = geocoder.getFromLocation(
                        place.getLocation().latitude,
                        place.getLocation().longitude, 1);
                if (addresses != null && !addresses.isEmpty()) {
                    address.put("zipcode", addresses.get(0).getPostalCode());
                    address.put("city", addresses.get(0).getLocality());
                    address.put("state", addresses.get(0).getAdminArea());
                }
                customerDialog.etaddress.setTag(address);
            } catch (IOException | JSONException e) {

            }
        }
    }


    /**
     * Builds the customer bill as text, with $...$ layout tags for device types below 5 and each
     * section switched by M.getCustomPrint, then prints it. With isallitemsplit true it also
     * queues kitchen tickets afterwards. It returns false when building or printing throws.
     */
    private boolean createReceiptData(Boolean isallitemsplit) {
        StringBuilder sb = null;
        String printableData = null;

        sb = new StringBuilder();

        // The logo and footer images are read from fixed file names in AppConst.folder_dir, and
        // only when their print options are on.
        File file = new File(AppConst.folder_dir + "logo." + "png");
        File filefooter = new File(AppConst.folder_dir + "footerimg." + "png");
        Bitmap logobmp = null, footerimgbmp = null;


        if (file.exists() && M.getCustomPrint(M.key_logo, context)) {
            logobmp = BitmapFactory.decodeFile(file.getAbsolutePath());
        }
        if (filefooter.exists() && M.getCustomPrint(M.key_footer_img, context)) {
            footerimgbmp = BitmapFactory.decodeFile(filefooter.getAbsolutePath());
        }

        // The paper width sets the column layout for every padLine call below.
        pf.setPaperSize(M.retriveVal(M.key_bill_width, context));

        try {
            boolean printbrandname = M.getCustomPrint(M.key_brandName, context);

            // Device types below 5 get codepage and size tags. Type 5 prints the logo bitmap first
            // through AidlUtil. Other types get plain text.
            if (Globals.deviceType < 5) {
                sb.append("$codepage3$");
                sb.append("$al_center$" + "$al_center$");
                if (printbrandname) {
                    if (PrintFormat.setSize != PrintFormat.smallsize) {
                        sb.append("$bigh$" + " $al_center$");
                        sb.append(pf.padLine2(M.getBrandName(context), "") + " $big$" + " \n\n");
                    } else {
                        sb.append("$bold$" + "$bigl$" + " $al_center$");
                        sb.append(pf.padLine2(M.getBrandName(context), "") + " $big$" + " $unbold$" + "\n\n");
                    }
                }
            } else if (Globals.deviceType == 5) {
                if (logobmp != null) {
                    AidlUtil.getInstance().printBitmap(logobmp);
                }
                if (printbrandname) {
                    sb.append(pf.padLine2(M.getBrandName(context), "") + "\n\n");
                }

            } else {
                if (printbrandname) {
                    sb.append(pf.padLine2(M.getBrandName(context), "") + "\n\n");
                }
            }


            if (M.getCustomPrint(M.key_location, context)) {
                sb.append(pf.padLine2(M.getRestName(context), "") + "\n");
            }


            if (M.getCustomPrint(M.key_outlet_address, context)) {
                sb.append(pf.padLine4(M.getRestAddress(context)) + "\n");
            }

            if (M.getCustomPrint(M.key_outlet_phone, context)) {
                sb.append(pf.padLine2(context.getString(R.string.txt_phone) + ": " + M.getRestPhoneNumber(context), "") + "\n");
            }
            if (M.getCustomPrint(M.key_outlet_tax_no, context) && M.getGST(context) != null && M.getGST(context).trim().length() > 0) {
                sb.append(pf.padLine4(context.getString(R.string.txt_tax) + " # " + M.getGST(context)) + "\n");
            }

            sb.append(pf.divider() + "\n");

            String waitername = context.getString(R.string.txt_order_by);
            if (M.getType(context).equals("2") || M.getType(context).equals("4")) {
                waitername = context.getString(R.string.txt_salesman);
            }


            // A local copy of tm is rewritten from the order's year-month-day time as
            // day-month-year for printing. The field keeps the stored time for kitchen tickets.
            String tm = this.tm;
            if (order.getOrder_time() != null && !order.getOrder_time().isEmpty()) {
                SimpleDateFormat sdf = dateTimeFormat.dmyhms;
                SimpleDateFormat sdf1 = dateTimeFormat.ymdhms;
                tm = sdf.format(dateTimeFormat.convertStringToDate(order.getOrder_time(), sdf1));
            }

            // Header line: the order-by name for delivery orders, the order type label for
            // customer-app or delivery orders, or otherwise only the time. Small paper splits each
            // pair onto two lines.
            if (M.getCustomPrint(M.key_order_by, context) && order.getOrder_type().equalsIgnoreCase("delivery")) {
                if (PrintFormat.setSize != PrintFormat.smallsize) {
                    sb.append(pf.padLine2(waitername + " : " + M.getWaitername(context), tm) + "\n");
                } else {
                    sb.append(pf.padLine2(waitername + " : " + M.getWaitername(context), "") + "\n");
                    sb.append(pf.padLine2(tm, "") + "\n");
                }


            } else if (M.getCustomPrint(M.key_order_type, context) && (order.getOrder_type()
                    .equalsIgnoreCase("customer_app") || order.getOrder_type().equalsIgnoreCase("delivery"))) {
                String deliveryTxt;
                if (order.getDelivery_type().equalsIgnoreCase("delivery") ||
                        order.getDelivery_type().equalsIgnoreCase("porter")) {
                    deliveryTxt = context.getString(R.string.delivery).toUpperCase();
                } else {
                    deliveryTxt = context.getString(R.string.txt_take_away).toUpperCase();
                }
                if (PrintFormat.setSize != PrintFormat.smallsize) {
                    sb.append(pf.padLine2(tm, deliveryTxt) + "\n");
                } else {
                    sb.append(pf.padLine2(tm, "") + "\n");
                    sb.append(pf.padLine2(deliveryTxt, "") + "\n");
                }

            } else {
                sb.append(pf.padLine2(tm, "") + "\n");
            }


            sb.append(pf.divider() + "\n");

            if (M.getCustomPrint(M.key_token, context)) {
                if (Globals.deviceType < 5) {
                    sb.append("$bigw$" + " $al_center$");
                    sb.append(pf.padLine2(context.getResources().getString(R.string.txt_token) + " # " + token, "") + " $big$" + "\n");
                } else {
                    sb.append(pf.padLine2(context.getResources().getString(R.string.txt_token) + " # " + token, "") + "\n");
                }
                sb.append(pf.divider() + "\n");
            }

            if (M.getCustomPrint(M.key_invoice_no, context)) {
                sb.append(pf.padLine2(context.getString(R.string.invoice_no) + " # " + order.getOrder_no(), "") + "\n");
            }


            // Channel orders print their channel number, with the payment mode on the same line
            // when that option is on. Other orders print payment by, or UNPAID for unpaid orders.
            if (isOnlineOrder && order.getChannel_order_id() != null && order.getChannel_order_id().trim().length() > 0) {
                String param1 = context.getString(R.string.channel_order_no) + " # " + order.getChannel_order_id();
                if (!M.getCustomPrint(M.key_channelno, context)) {
                    param1 = "";
                }
                if (M.getCustomPrint(M.key_payment_type, context) && order.getPayment_mode() != null && order.getPayment_mode().trim().length() > 0) {
                    sb.append(pf.padLine2(param1, order.getPayment_mode()) + "\n");
                } else {
                    if (!param1.isEmpty())
                        sb.append(pf.padLine2(param1, "") + "\n");
                }


            } else {
                if (M.getCustomPrint(M.key_payment_type, context)) {
                    if (payment_mode_text != null && payment_mode_text.trim().length() > 0) {
                        if (order.getPayment_status().equalsIgnoreCase("unpaid")) {
                            sb.append(pf.padLine2(context.getResources().getString(R.string.payment_by) + " : " + context.getString(R.string.txt_unpaid).toUpperCase(), "") + "\n");
                        } else {
                            sb.append(pf.padLine2(context.getResources().getString(R.string.payment_by) + " : " + payment_mode_text, "") + "\n");
                        }
                    }

                }
            }

            sb.append(pf.divider() + "\n");

            if (Globals.deviceType < 5) {
                sb.append("$bold$" + " $al_center$");
            }


            if (M.getCustomPrint(M.key_cust_name, context) && customername != null && customername.length() > 0) {
                sb.append(pf.padLine2(context.getString(R.string.txt_customer_name) + " " + customername, "") + "\n");
            }
            if (M.getCustomPrint(M.key_cust_address, context) && !isOnlineOrder && order.getCust_address().trim().length() > 0) {
                sb.append(pf.padLine2(order.getCust_address(), "") + " \n");
            }

            if (M.getCustomPrint(M.key_cust_phone, context) && customernum != null && customernum.length() > 0) {
                sb.append(pf.padLine2(context.getString(R.string.txt_customer_phone) + " " + customernum, "") + "\n");
            }

            if (Globals.deviceType < 5) {
                sb.append(" $unbold$");
            }

            sb.append(pf.divider() + "\n");


            if (M.getCustomPrint(M.key_order_note, context) && ordercomment != null && ordercomment.trim().length() > 0) {

                sb.append(pf.padLine2(ordercomment, "") + "\n");
                sb.append(pf.divider() + "\n");
            }

            String cust_tax_no = "";
            if (M.getCustomPrint(M.key_cust_taxno, context) && order.getCust_tax_id() != null && order.getCust_tax_id().length() > 0) {
                cust_tax_no = order.getCust_tax_id();

                sb.append(pf.padLine2(order.getCust_tax_id(), "") + "\n");
                sb.append(pf.divider() + "\n");
            }

            if (M.getCustomPrint(M.key_transid, context) && order.getTxn_id() != null && order.getTxn_id().trim().length() > 0) {
                String txn = order.getTxn_id();

                sb.append(pf.padLine2(txn, "") + "\n");
                sb.append(pf.divider() + "\n");
            }


            sb.append(pf.padLine1(getString(R.string.item),
                    getString(R.string.txt_qty), getString(R.string.txt_rate), getString(R.string.txt_amount)) + "\n");

            sb.append(pf.divider() + "\n");
            long pcount = 0, totalitemcount = 0;

            // Receipt lines come from the merged prlist, so repeated items print once with their
            // summed quantity.
            for (int i = 0; i < (prlist.size()); i++) {
                OrderDetailPojo plist = prlist.get(i);
                totalitemcount = totalitemcount + 1;

                String qty = plist.getQuantity();
                pcount = pcount + Long.parseLong(qty);
                String dish_name = plist.getDishname();
                String unit_price = plist.getPrice();
                String single_qtyprice = plist.getPriceperdish();
                // With price-without-tax printing on, both the line price and the unit price
                // switch to their without-tax values, but only when both are present.
                if (M.isPriceWT(context) && plist.getPrice_without_tax() != null && plist.getPrice_per_dish_without_tax() != null &&
                        plist.getPrice_without_tax().trim().length() > 0 && plist.getPrice_per_dish_without_tax().trim().length() > 0) {
                    unit_price = plist.getPrice_without_tax();
                    single_qtyprice = plist.getPrice_per_dish_without_tax();
                }
                // A zero unit price is derived from the line price over the quantity: 300 for 3
                // gives 100.
                if (Double.parseDouble(single_qtyprice) == 0) {
                    single_qtyprice = Double.valueOf(Double.parseDouble(unit_price) / Long.parseLong(qty)).toString();
                }
                if (plist.getWeight() != null && plist.getWeight().trim().length() > 0 && Double.parseDouble(plist.getWeight()) > 0) {
                    String kg = plist.getWeight() + plist.getDisplay_name();
                    dish_name = dish_name + " " + kg;
                }
                sb.append(pf.padLine1(dish_name,
                        qty, pf.setFormat(single_qtyprice), pf.setFormat(unit_price)) + "\n");


                if (plist.getPreferences_json() != null && plist.getPreferences_json().size() > 0) {
                    for (VarPojo preItem : plist.getPreferences_json()) {

                        String pre_price = preItem.getAmount();
                        if (M.isPriceWT(context)) {
                            pre_price = preItem.getAmount_wt();
                        }
                        sb.append(pf.padLine2("    " + preItem.getQuantity() + " X"
                                + " " + preItem.getName() + "-" + pf.setFormat(pre_price), "   ") + "\n");
                    }

                } else {
                    if (plist.getPre() != null && plist.getPre().size() > 0) {
                        for (PreModel preItem : plist.getPre()) {

                            String preferance = preItem.getPrenm() + "-" + preItem.getPreprice();
                            sb.append(pf.padLine2("    " + preferance, "   ") + "\n");
                        }
                    }
                }

                if (M.getCustomPrint(M.key_hsn_no, context) && plist.getHsn_no() != null && plist.getHsn_no().trim().length() > 0) {
                    sb.append(pf.padLine1(context.getString(R.string.txt_hsn) + plist.getHsn_no(),
                            "", "", "") + "\n");
                }

                // Combo sub-items print only when combo_flag is the string "true". Package items
                // print only when no combo items did: the line takes the menu dish's combo list,
                // which for a package dish already holds its items (DBDishes).
                if (plist.getCombo_flag().equals("true") && plist.getCombo_item() != null &&
                        plist.getCombo_item().size() > 0) {
                    for (ComboModel combolist : plist.getCombo_item()) {


                        String combo_name = combolist.getItem_name();

                        sb.append(pf.padLine1(combo_name,
                                "", "", "") + "\n");
                    }

                } else if (plist.getPackage_item() != null && plist.getPackage_item().size() > 0) {
                    for (ComboModel packagelist : plist.getPackage_item()) {


                        String combo_name = packagelist.getItem_name();

                        sb.append(pf.padLine1(combo_name,
                                "", "", "") + "\n");
                    }

                }


                if (M.getCustomPrint(M.key_item_taxes, context) && plist.getTaxes_data() != null && !plist.getTaxes_data().isEmpty()) {
                    List<String> taxlist = new ArrayList<>();

                    for (Tax taxlist1 : plist.getTaxes_data()) {
                        String txtax = taxlist1.getTax_name() + "@" + taxlist1.getTax_per() + "%-" + pf.setFormat(taxlist1.getTax_value());
                        taxlist.add(txtax);
                    }
                    sb.append(pf.padLine2(TextUtils.join("\t", taxlist), "") + "\n");
                }

                if (M.getCustomPrint(M.key_item_discount, context) &&
                        plist.getDiscount() != null && plist.getDiscount().trim().length() > 0 && Double.parseDouble(plist.getDiscount()) > 0) {
                    sb.append(pf.padLine2("    ", context.getString(R.string.txt_discount) + " " + pf.setFormat(plist.getDiscount()))
                            + "\n");
                }

                if (M.getCustomPrint(M.key_item_comment, context) && plist.getComment() != null && !plist.getComment().isEmpty()) {
                    sb.append(pf.padLine2("   " + plist.getComment(), "") + "\n");
                }

            }

            sb.append(pf.divider() + "\n");

            if (M.getCustomPrint(M.key_qty_totitem, context)) {

                sb.append(pf.padLine2(context.getString(R.string.txt_items) + ":" + totalitemcount,
                        getString(R.string.txt_qty) + ":" + pcount) + "\n");

                sb.append(pf.divider() + "\n");
            }


            if (M.getCustomPrint(M.key_subtotal, context)) {
                sb.append(pf.padLine2(context.getString(R.string.txt_subtotal),
                        pf.setFormat(dtvamt.getTag().toString())) + "\n");
            }


            if (M.getCustomPrint(M.key_loyalty_points, context) &&
                    order.getRedeem_points() != null && order.getRedeem_points().trim().length() > 0) {

                sb.append(pf.padLine2(context.getString(R.string.redeem_point) + tvpointtxt.getTag().toString(),
                        pf.setFormat(tvpoint.getText().toString())) + "\n");
                if (Globals.deviceType < 5) {
                    sb.append("$small$" + pf.padLine2(tvpointhint.getText().toString(),
                            "  ") + "$big$" + "\n");
                } else {
                    sb.append(pf.padLine2(tvpointhint.getText().toString(),
                            "  ") + "\n");
                }
            }

            // totaltaxvalue sums the order's tax values for the QR code and the advanced print
            // JSON, whether or not the tax rows print.
            double totaltaxvalue = 0;
            if (order.getTaxes_data() != null && order.getTaxes_data().size() > 0) {

                for (Tax tax : order.getTaxes_data()) {
                    totaltaxvalue = totaltaxvalue + Double.parseDouble(tax.getTax_value());
                    if (M.getCustomPrint(M.key_tax_list, context)) {
                        sb.append(pf.padLine2(tax.getTax_name() + " @" + tax.getTax_per() + "%",
                                pf.setFormat(tax.getTax_value())) + "\n");
                    }

                }
            }

            if (M.getCustomPrint(M.key_service_charge, context) && order.getService_charge() != null && order.getService_charge().trim().length() > 0) {
                sb.append(pf.padLine2(M.retriveVal(M.key_custom_service_charge, context),
                        pf.setFormat(order.getService_charge())) + "\n");
            }


            if (M.getCustomPrint(M.key_packaging_charge, context) && pack_charge != null && pack_charge.trim().length() > 0 && Double.valueOf(Double.parseDouble(pack_charge)) > 0) {

                sb.append(pf.padLine2(context.getString(R.string.txt_packaging_charge),
                        pf.setFormat(pack_charge)) + "\n");
            }
            if (M.getCustomPrint(M.key_delivery_charge, context) && order.getDelivery_charge() != null && order.getDelivery_charge().trim().length() > 0) {
                Double delCharge = Double.parseDouble(order.getDelivery_charge());
                if (delCharge > 0) {
                    sb.append(pf.padLine2(context.getString(R.string.delivery_charges),
                            pf.setFormat(delCharge.toString())) + "\n");
                }
            }

            if (M.getCustomPrint(M.key_extra_charge, context) && order.getExtra_charges() != null && !order.getExtra_charges().isEmpty()) {
                JSONArray ext_charge = new JSONArray(order.getExtra_charges());
                for (int m = 0; m < ext_charge.length(); m++) {

                    JSONObject extraChargeObj = ext_charge.getJSONObject(m);

                    String paymentMode = extraChargeObj.getString("payment_mode_name");
                    String percentage = extraChargeObj.getString("charges_per");
                    String chargesValue = extraChargeObj.getString("charges_value");

                    String chrg = paymentMode + "(" + percentage + "%)";
                    String value = pf.setFormat(chargesValue);
                    sb.append(pf.padLine2(chrg, value) + "\n");
                }
            }

            if (M.getCustomPrint(M.key_cash_rounding, context) && cashrounding != null && Double.parseDouble(cashrounding) != 0) {
                sb.append(pf.padLine2(context.getString(R.string.cash_rounding),
                        pf.setFormat(cashrounding)) + "\n");
            }

            if (M.getCustomPrint(M.key_tip, context) && order.getTip() != null && !order.getTip().isEmpty()) {
                JSONObject tip = new JSONObject(order.getTip());
                if (tip.has("tip_amount")) {
                    sb.append(pf.padLine2(context.getString(R.string.txt_tip),
                            pf.setFormat(tip.getString("tip_amount"))) + "\n");
                }
            }
            // The discount comes from jsonObj's discount JSON, whose discount_amount key must
            // exist.
            String perdiscount = "", discountamount = "0";
            if (jsonObj.has("discount")) {
                JSONObject discjsonObj = new JSONObject(jsonObj.getString("discount"));
                String discValue = discjsonObj.getString("discount_amount");
                discountamount = "0";
                if (discValue != null && discValue.trim().length() > 0 && Double.parseDouble(discValue) > 0) {
                    discountamount = discjsonObj.getString("discount_amount");
                }
                if (discjsonObj.has("discount_per")) {
                    perdiscount = discjsonObj.getString("discount_per");
                    if (perdiscount != null && !perdiscount.isEmpty()) {
                        perdiscount = "(" + perdiscount + "%)";
                    }
                }
            }
            // Amount is the grand total plus the discount, so it shows the total before discount:
            // 450 with a discount of 50 prints 500.
            Double totalamot = (Double.parseDouble(dtvgrand.getTag().toString()) + Double.parseDouble(discountamount));
            if (M.getCustomPrint(M.key_amount, context)) {
                sb.append(pf.padLine2(context.getString(R.string.amount),
                        pf.setFormat(String.valueOf(totalamot))) + "\n");
            }


            if (M.getCustomPrint(M.key_discount, context) && discountamount != null && !discountamount.isEmpty() && Double.parseDouble(discountamount) != 0) {
                sb.append(pf.padLine2(context.getString(R.string.txt_discount) + perdiscount,
                        pf.setFormat(discountamount)) + "\n");

            }
            if (M.getCustomPrint(M.key_total, context)) {
                if (Globals.deviceType < 5) {
                    sb.append("$bighw$" + pf.padLine3(context.getString(R.string.txt_total),
                            pf.setFormat(dtvgrand.getTag().toString())) + "$big$");
                } else {
                    sb.append(pf.padLine3(context.getString(R.string.txt_total),
                            pf.setFormat(dtvgrand.getTag().toString())));
                }
                sb.append("\n");
            }

            if (order.getSplit_data() != null && order.getSplit_data().size() > 0) {
                for (SplitPojo items : order.getSplit_data()) {

                    sb.append(pf.padLine2(context.getString(R.string.amount_due),
                            items.getSplit_amount()) + "\n");

                    sb.append(pf.padLine2(context.getString(R.string.payment_type),
                            items.getPayment_mode()) + "\n");
                }
            }

            // Part payments print each amount and mode. With one payment on an order that is not
            // cancelled, the remaining due also prints: a grand total of 500 paid 200 prints 300
            // due. Unpaid orders print the whole grand total as due.
            if (order.getPay_mode().equals("-2") && order.getPart_payment_amt() != null && order.getPart_payment_amt().trim().length() > 0) {
                JSONArray partSplitArry = new JSONArray(order.getPart_payment_amt());
                for (int m = 0; m < partSplitArry.length(); m++) {
                    JSONObject partSplitObj = partSplitArry.getJSONObject(m);
                    sb.append(pf.padLine2(context.getString(R.string.txt_amount_paid),
                            pf.setFormat(partSplitObj.getString("amount"))) + "\n");
                    sb.append(pf.padLine2(context.getString(R.string.payment_type),
                            partSplitObj.getString("payment_mode_text")) + "\n");

                }
                if (!order.getStatus().equals("4") && partSplitArry.length() == 1) {
                    JSONObject partSplitObj = partSplitArry.getJSONObject(0);
                    Double balance = (Double.parseDouble(dtvgrand.getTag().toString()) - Double.parseDouble(partSplitObj.getString("amount")));
                    sb.append(pf.padLine2(context.getString(R.string.amount_due),
                            pf.setFormat(String.valueOf(balance))) + "\n");
                }
            } else if (order.getPayment_status().equalsIgnoreCase("unpaid")) {
                sb.append(pf.padLine2(context.getString(R.string.amount_due),
                        pf.setFormat(order.getGrand_total())) + "\n");
            }


            // Cash and change print only when the change is non-zero.
            if (M.getCustomPrint(M.key_change_cash, context) && cash != null) {
                if (return_cash != null && return_cash.trim().length() > 0 && Double.parseDouble(return_cash) != 0) {

                    sb.append("\n");
                    sb.append(pf.padLine2(context.getString(R.string.txt_cash),
                            pf.setFormat(cash)) + "\n");
                    sb.append(pf.padLine2(context.getString(R.string.txt_change),
                            pf.setFormat(return_cash)) + "\n");
                }
            }
            // The wallet balance prints when a wallet finish has stored it in jsonObj.
            if (jsonObj.has("wallet_bal")) {

                String wallet_name = M.retriveVal(M.key_wallet_name, context);
                sb.append(pf.padLine2(wallet_name + " Balance: " +
                        pf.setFormat(jsonObj.getString("wallet_bal")), "") + "\n");

            }
            if (M.getCustomPrint(M.key_delivery_time, context) && order.getDelivery_pickup_datetime() != null
                    && !order.getDelivery_pickup_datetime().isEmpty() && !order.getDelivery_pickup_datetime().equals("0000-00-00 00:00:00")) {
                sb.append(pf.padLine2(context.getString(R.string.delivery_time) + " " + order.getDelivery_pickup_datetime(), "") + "\n");
            }

            sb.append(pf.divider() + "\n");

            if (M.getCustomPrint(M.key_footer_text, context)) {
                if (M.getreceipt_footer(context).length() == 0) {

                    sb.append(pf.padLine4(context.getString(R.string.txt_thanku)) + "\n");
                    sb.append(pf.padLine4(context.getString(R.string.txt_visitagain)) + "\n");

                } else {
                    sb.append(pf.padLine4(M.getreceipt_footer(context)) + "\n");
                }
            }
            sb.append(pf.defFooterTxt());

            // With the QR option on, a QR code built from the customer tax id, order time, total
            // tax and grand total replaces the footer image.
            if (M.getCustomPrint(M.key_qrcode_ksa, context)) {

                String qrText = pf.generateQRCodeTxt(
                        cust_tax_no,
                        order.getOrder_time(),
                        pf.setFormat(String.valueOf(totaltaxvalue)),
                        pf.setFormat(dtvgrand.getTag().toString()));
                Bitmap qrBitmapImg = pf.generateQRCode(qrText);

                if (qrBitmapImg != null) {
                    if (Globals.deviceType == 5) {
                        AidlUtil.getInstance().printBitmap(qrBitmapImg);

                    } else if (Globals.deviceType < 5) {
                        if (PrintFormat.setSize != PrintFormat.smallsize) {
                            sb.append("$al_center$ " + Globals.getImageDataPosPrinterLogo(qrBitmapImg));

                        } else {
                            sb.append(Globals.getImageDataPosPrinterLogo(qrBitmapImg));
                        }
                    }
                }
            } else {
                if (footerimgbmp != null) {
                    if (Globals.deviceType == 5) {
                        AidlUtil.getInstance().printBitmap(footerimgbmp);

                    } else if (Globals.deviceType < 5) {
                        if (PrintFormat.setSize != PrintFormat.smallsize) {
                            sb.append("$al_center$ " + Globals.getImageDataPosPrinterLogo(footerimgbmp));
                        } else {
                            sb.append(Globals.getImageDataPosPrinterLogo(footerimgbmp));
                        }
                    }
                }
            }

            Log.d(TAG, "customer data----");
            printableData = String.valueOf(sb);
            Log.d(TAG, printableData);


            // Type 5 prints the text, opens the drawer, cuts the paper and shows the total on the
            // customer display. Other types go to PrintActivityNew, with the JSON passed through
            // GlobalsNew for advanced printing, or to PrintActivity with feed and cut tags.
            if (Globals.deviceType == 5) {
                sb.append("\n\n\n");
                AidlUtil.getInstance().printText(sb.toString(), PrintFormat.sunmi_font, true, false);

                AidlUtil.getInstance().openDrawer();
                AidlUtil.getInstance().cuttpaper();
                AidlUtil.getInstance().lcdmessage(payment_mode_text, "Total : " + dtvgrand.getTag().toString());
            } else {
                if (M.isadvanceprint(M.key_bill, context)) {
                    GlobalsNew.setReceipttype("2");
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("data", sb.toString());
                    jsonObject.put("orderTime", order.getOrder_time());
                    jsonObject.put("taxAmount", pf.setFormat(String.valueOf(totaltaxvalue)));
                    jsonObject.put("custTax", cust_tax_no);
                    jsonObject.put("grandTotal", dtvgrand.getTag().toString());
                    GlobalsNew.setJsonObject(jsonObject);
                }
                Intent pi;

                if (M.isadvanceprint(M.key_bill, context)) {
                    pi = new Intent(context, PrintActivityNew.class);

                } else {
                    sb.append("\n\n$intro$$intro$$intro$" +
                            "$intro$$cutt$$intro$");
                    pi = new Intent(context, PrintActivity.class);

                }
                pi.setAction(Intent.ACTION_SEND);
                pi.putExtra(Intent.EXTRA_TEXT, sb.toString());
                pi.putExtra("internal", "1");
                pi.setType("text/plain");
                startActivity(pi);

            }
        } catch (Exception ex) {
            Log.d(TAG, "print error:" + ex.getMessage());
            return false;
        }

        // If the cutter dialog is open, it now switches to the kitchen alert.
        if (cutterDialog != null && cutterDialog.isShowing()) {
            llcustprint.setVisibility(View.GONE);
            llkitchenalert.setVisibility(View.VISIBLE);
            llkitchenprint.setVisibility(View.GONE);

        }
        // Automatic kitchen printing waits one second per order line (1.5 seconds when there are
        // none). It is skipped while the cutter dialog is open, because the user starts it from
        // there.
        if (isallitemsplit) {
            int delay_time = 1500;
            if (order.getOrder_details() != null && order.getOrder_details().size() > 0) {
                delay_time = order.getOrder_details().size() * 1000;
            }

            if (M.getType(context).equals("1") || M.getType(context).equals("3")) {

                if (M.isKitchenPrinter(context) || M.isKitchenCatPrinter(context)) {
                    if (cutterDialog == null || !cutterDialog.isShowing()) {
                        new Handler().postDelayed(() -> {

                            if (M.isKitchenCatPrinter(context) && AppConst.kplist != null && AppConst.kplist.size() > 0) {
                                int totpre = 0;

                                int count = 0;

                                // each category printer starts after the previous printers' items had time to print
                                for (final KitchenPrinterPojo kp : AppConst.kplist) {
                                    Log.d(TAG, (count) + "kms:" + totpre);

                                    if (kp.getDeviceType() != null && kp.getDeviceType().trim().length() > 0 && !kp.getDeviceType().equals("0")) {

                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                kitchenreciept(kp.getCategoryid(), kp.getId(), Integer.parseInt(kp.getDeviceType()),
                                                        kp.isAdv(), kp.getPaper_width(), kp.getStar_settings());

                                            }
                                        }, totpre);
                                    }
                                    totpre = totpre + (AppConst.totlist.get(count) * 1000);
                                    count++;
                                }
                            } else {
                                kitchenreciept(null, null, KitchenGlobals.deviceType,
                                        M.isadvanceprint(M.key_kitchen, context),
                                        M.retriveVal(M.key_kitchen_width, context), null);

                            }

                        }, delay_time);
                    }
                }
            }
        }
        return true;
    }

    /**
     * Builds the kitchen ticket twice, as tagged text and as JSON. devicetype below 5 adds $...$
     * layout tags and sends it through a print activity, devicetype 5 prints plain text through
     * AidlUtil, and any higher devicetype only builds and stores it.
     */
    private boolean kitchenreciept(String cusineid, String printerid, int devicetype, boolean isAdv, String printersize, String starsetting) {
        // customername1 builds the optional customer line, so it starts empty for each ticket.
        String customername1 = "";
        StringBuilder receipt = new StringBuilder();
        String qty, weight, dish_comment, dishname;
        if (devicetype < 5) {
            receipt.append("$al_center$" + "$al_center$");
        }
        JSONObject jsonObjectrecipt = new JSONObject();
        pf.setPaperSize(printersize);
        try {
            if (M.getCustomPrint(M.key_top_space, context)) {
                receipt.append(System.lineSeparator());
                receipt.append(System.lineSeparator());
                receipt.append(System.lineSeparator());
            }
            String cuisine = "";
            // With the cuisine option on, the first id of a comma list names the ticket's cuisine,
            // looked up in DBCusines.
            if (cusineid != null && !cusineid.isEmpty() && M.getCustomPrint(M.key_kot_cuisine, context)) {
                if (cusineid.contains(",")) cuisine = cusineid.split(",")[0];
                else cuisine = cusineid;
                if (cuisine != null && !cuisine.isEmpty()) {
                    String cusine_name = new DBCusines(context).getCategorynm(cuisine);
                    receipt.append(pf.padLine2(cusine_name, "") + "\n");
                }
            }
            if (devicetype < 5) {
                receipt.append("$bigw$" + " $al_center$");
                // Channel orders with a long channel id print the payment mode and the last four
                // characters above the token.
                if (last4digit.length() > 0) {
                    receipt.append(pf.padLine2(order.getPayment_mode().toUpperCase() + " # " + last4digit, "") + " $big$" + "\n");
                }
                receipt.append(pf.padLine2(context.getResources().getString(R.string.txt_token) + " # " + token, "") + " $big$" + "\n");
            } else {
                receipt.append(pf.padLine2(context.getResources().getString(R.string.txt_token) + " # " + token, "") + "\n");

            }
            if (devicetype < 5) {
                receipt.append("$smallw$" + " $al_center$");
            }
            receipt.append(pf.padLine2(M.getRestName(context), "") + "\n");

            jsonObjectrecipt.put("restname", M.getRestName(context));
            receipt.append(pf.deliverydivider() + "\n");
            String orderby= context.getString(R.string.txt_order_by);

            // Without the order-by option, only the time prints; with it, delivery orders also
            // print the order-by name.
            if(!M.getCustomPrint(M.key_order_by,context)){
                receipt.append(pf.padLine2(tm, "") + "\n");
            }else{
                if(order.getOrder_type().equalsIgnoreCase("delivery")){
                    if(PrintFormat.setSize!=PrintFormat.smallsize) {
                        receipt.append(pf.padLine2(orderby + " : " + M.getWaitername(context), tm) + "\n");
                    }else{
                        receipt.append(pf.padLine2(orderby + " : " + M.getWaitername(context), "") + "\n");
                        receipt.append(pf.padLine2(tm, "") + "\n");
                    }
                }else{
                    receipt.append(pf.padLine2(tm, "") + "\n");
                }
            }
            jsonObjectrecipt.put("orderby", M.getWaitername(context));
            jsonObjectrecipt.put("time", tm);

            receipt.append(pf.padLine2(context.getString(R.string.invoice_no) + " # " + order_no, "") + "\n");



                if(isOnlineOrder && order.getChannel_order_id()!=null&& order.getChannel_order_id().trim().length()>0) {
                    receipt.append(pf.padLine2(context.getString(R.string.channel_order_no) + " # " + order.getChannel_order_id(), order.getPayment_mode()) + "\n");
                    jsonObjectrecipt.put("paymentmode", order.getPayment_mode());
                    jsonObjectrecipt.put("channelorderid", order.getChannel_order_id());
                }else {
                    if (payment_mode_text != null &&!payment_mode_text.isEmpty()) {
                        receipt.append(pf.padLine2(context.getString(R.string.payment_by) + " : " + payment_mode_text, ordertype) + "\n");
                        jsonObjectrecipt.put("paymentmode", payment_mode_text);
                    } else {
                        receipt.append(pf.padLine2("", ordertype) + "\n");
                    }
                }

            receipt.append(pf.deliverydivider() + "\n");
            jsonObjectrecipt.put("token", token);
            jsonObjectrecipt.put("ordertype", ordertype);

            // The customer name and phone print on one line, each controlled by its own option;
            // the JSON keeps both regardless.
            if (M.getCustomPrint(M.key_kot_custnm, context) && customername != null && customername.length() > 0) {
                customername1 = customername;
            }
            if (M.getCustomPrint(M.key_kot_custph, context) && customernum != null && customernum.length() > 0) {
                customername1 = customername1 + "\t" + customernum;
            }
            if (customername1 != null && customername1.trim().length() > 0) {
                receipt.append(pf.padLine2(context.getString(R.string.customer) + "\t" + customername1, "") + " \n");
                receipt.append(pf.deliverydivider() + "\n");
            }
            jsonObjectrecipt.put("custph", customernum);
            jsonObjectrecipt.put("custnm", customername);

            if (ordercomment != null && ordercomment.length() > 0) {
                receipt.append(pf.padLine2(context.getString(R.string.order_cmt) + " \t" + ordercomment, "") + "\n");
                jsonObjectrecipt.put("ordercmt", context.getString(R.string.order_cmt) + " \t" + ordercomment);
                receipt.append(pf.deliverydivider() + "\n");
            }
            boolean largeFont = M.isCustomAllow(M.key_large_font, context);
            if (largeFont && devicetype < 5) {
                receipt.append("$bigw$");
            }
            JSONObject jsObj2;
            JSONArray jsArray = new JSONArray();
            for (int i = 0; i < prlist.size(); i++) {
                OrderDetailPojo detailPojo = prlist.get(i);
                jsObj2 = new JSONObject();
                Boolean cusinefound = false;
                // A line prints only if its cuisine id is in the comma list, with spaces around
                // commas ignored; a null or blank list prints every line. Example: the list 3, 5
                // keeps lines whose cuisine is 3 or 5.
                if (cusineid != null && cusineid.trim().length() > 0)
                    cusinefound = Arrays.asList(cusineid.split("\\s*,\\s*")).contains(detailPojo.getCusineid());
                else cusinefound = true;
                if (cusinefound) {
                     qty = detailPojo.getQuantity();
                     dishname="";
                     // The item name is used when the item-name option is on. The second name goes
                     // above it, or is used alone when the first is off.
                     if(M.getCustomPrint(M.key_kot_itemname,context))
                     {
                     dishname=detailPojo.getDishname();
                     }
                    if (M.getCustomPrint(M.key_kot_other_itemname,context)&&detailPojo.getSecond_dish_name()!=null&&!detailPojo.getSecond_dish_name().isEmpty()) {
                        if(dishname.isEmpty()){
                            dishname= detailPojo.getSecond_dish_name();
                        }else {
                            dishname = detailPojo.getSecond_dish_name() + "\n" + dishname;
                        }
                    }
                     weight = "";
                    jsObj2.put("qty", qty);
                    jsObj2.put("name", dishname);
                    jsObj2.put("cusineid", detailPojo.getCusineid());
                    if (detailPojo.getWeight() != null && detailPojo.getWeight().trim().length() > 0 && Double.parseDouble(detailPojo.getWeight()) > 0) {
                        weight = detailPojo.getWeight() + detailPojo.getDisplay_name();
                        jsObj2.put("weight", weight);
                    }
                    if (devicetype < 5) {
                        receipt.append("$bold$");
                    }
                    receipt.append(pf.padLine2(qty + " X " + dishname + " " + weight, "   ") + "\n");
                    if (devicetype < 5) {
                        receipt.append("$unbold$");
                    }
                    // New-style preferences print each on its own line, while older ones are
                    // joined by commas on one line.
                    if (detailPojo.getPreferences_json() != null && detailPojo.getPreferences_json().size() > 0) {

                        String subname1;
                        List<String> list=new ArrayList<>();
                        for (VarPojo vpojo : detailPojo.getPreferences_json()) {
                            subname1=vpojo.getQuantity() + " X " + vpojo.getName();
                            receipt.append(pf.padLine2("    "+subname1, "  ") + "\n");
                            list.add(subname1);
                        }
                        jsObj2.put("prenm",TextUtils.join("\n", list));
                    } else if (detailPojo.getPre()!=null&& detailPojo.getPre().size()>0) {
                        String subname = "";
                        for (PreModel submodeladd : detailPojo.getPre()) {
                            if (subname.trim().length() > 0) {
                                subname = subname + "," + submodeladd.getPrenm();
                            } else {
                                subname = submodeladd.getPrenm();
                            }
                            jsObj2.put("prenm", subname);
                        }
                        if (subname != null && subname.length() > 0) {
                                    receipt.append(pf.padLine3("    " + subname, "") + "\n");
                        }
                    }
                    if (detailPojo.getComment() != null && detailPojo.getComment().length() > 0) {
                        dish_comment = detailPojo.getComment();
                        receipt.append(pf.padLine3("  " + dish_comment, " ") + "\n");
                        jsObj2.put("dish_comment", dish_comment);
                    }
                    // Combo parts print only when combo_flag is the string true.
                    if (detailPojo.getCombo_flag().equals("true") && (detailPojo.getCombo_item() != null && detailPojo.getCombo_item().size() > 0)) {
                        String subname = "";
                        String subname1;
                        for (ComboModel submodeladd : detailPojo.getCombo_item()) {
                            subname1 = submodeladd.getQty() + " X " + submodeladd.getItem_name();
                            receipt.append(pf.padLine2("   " + subname1, "  ") + "\n");
                            if (subname.trim().isEmpty()) {
                                subname = subname1;
                            } else {
                                subname += "," + subname1;
                            }
                        }
                        jsObj2.put("combo", subname);
                    }
                    jsArray.put(jsObj2);
                }
            }
            jsonObjectrecipt.put("item", jsArray);

            if (largeFont && devicetype < 5) {
                receipt.append(" "+"$big$");
            }
            receipt.append(pf.divider() + "\n");
            if (M.getCustomPrint(M.key_bottom_space,context)) {
                receipt.append(System.lineSeparator());
                receipt.append(System.lineSeparator());
                receipt.append(System.lineSeparator());
            }
            if (devicetype < 5) {
                receipt.append("$intro$" + "$intro$" + "$intro$" + "$intro$" + "$cutt$" + "$intro$");
            }
            // Every ticket is stored in DBKP with the order number and time, and label printing is
            // called, before and regardless of the printer checks below.
            new DBKP(context).addData(order_no, tm, String.valueOf(jsonObjectrecipt));
            KitchenGlobalsNew.printLabel(context, jsonObjectrecipt, ordertype);

            Log.d(TAG, "kitchen ");
            Log.d(TAG, receipt + "");

            // Printing needs a kitchen printer with a non-zero device type, or category printers.
            // Below type 5, a shared printer uses PrintActivity and sets AppConst.iskitchenprint.
            // Otherwise advanced printers get the JSON through KitchenGlobalsNew and the rest get
            // the text.
            if ((M.isKitchenPrinter(context) && KitchenGlobals.deviceType != 0) || M.isKitchenCatPrinter(context)) {
                if (devicetype < 5) {
                    if (printerid != null) {
                        new DBPrinter(context).getPrintersData(printerid);
                    }

                    Intent intent = null;
                    if (M.isSamePrinter(context)) {
                        AppConst.iskitchenprint = true;
                        intent = new Intent(context, PrintActivity.class);
                        intent.putExtra(Intent.EXTRA_TEXT, "" + receipt);
                    } else {
                        AsyncNewPrintNew.isKitchenAdv = isAdv;
                        if(isAdv) {
                            KitchenGlobalsNew.setJsonObject(jsonObjectrecipt);
                            intent = new Intent(context, KitchenPrintActivityNew.class);
                            intent.putExtra(Intent.EXTRA_TEXT, jsonObjectrecipt + "");
                        }
                        else {
                            intent = new Intent(context, KitchenPrintActivity.class);
                            intent.putExtra(Intent.EXTRA_TEXT, "" + receipt);
                        }
                    }
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra("printerid", printerid);
                    intent.putExtra("internal","1");
                    intent.setType("text/plain");
                    startActivity(intent);
                } else if (devicetype == 5) {
                    AidlUtil.getInstance().printText(receipt.append("\n\n").toString(), PrintFormat.sunmi_font, true, false);
                    AidlUtil.getInstance().cuttpaper();
                }
            }
        } catch (JSONException e) {
        } catch (Exception ex) {
            Log.d(TAG, "error:" + ex.getMessage());
            return false;
        }
        // A successful ticket closes the cutter dialog.
        if (cutterDialog != null && cutterDialog.isShowing())
            cutterDialog.dismiss();

        return true;
    }
    /**
     * Unbinds the service only when it is bound, then hides the shared loading dialog and closes
     * the cutter dialog so neither outlives the fragment.
     */
    @Override
    public void onDestroy() {
        if (mBound != null && mConnection != null && mBound) {
            context.unbindService(mConnection);
        }
        if (M.pDialog!=null&&M.pDialog.isShowing())
            M.hideLoadingDialog();
        if (cutterDialog != null && cutterDialog.isShowing())
            cutterDialog.dismiss();

        super.onDestroy();
    }


}
