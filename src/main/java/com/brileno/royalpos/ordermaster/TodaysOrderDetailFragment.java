/*
 * Shows one order loaded from the server by the id in its arguments, keeps a JSON copy of it in
 * jsonObj for receipts, sharing and inventory, and offers reprint, cancel, payment change, part
 * payment, edit and reorder actions on it. getData fills the static order, the views and jsonObj,
 * and filterItems then builds iList, the lines not in status "3", and prlist, the same lines
 * merged by dish, preferences or weight, which both receipt builders print. The "more options"
 * bottom sheet picks its buttons from the order's status, pay mode and type and from settings read
 * through M and AppConst. Actions that change the order pass optional PIN dialogs, call the server
 * through Retrofit, and on success update order, jsonObj and the local order tables, then post
 * EventBus strings so other screens refresh. Receipts are built as marked-up text for the
 * configured printer type and handed to a print activity or printed through AidlUtil.
 */
package com.brileno.royalpos.ordermaster;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.brileno.royalpos.R;
import com.brileno.royalpos.dialog.placeorder.SendEmailDialog;
import com.brileno.royalpos.dialog.placeorder.SendPhoneDialog;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.helper.DateTimeFormat;
import com.brileno.royalpos.helper.DimenHelper;
import com.brileno.royalpos.helper.MemoryCache;
import com.brileno.royalpos.helper.RoundHelper;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.OrderDetailPojo;
import com.brileno.royalpos.model.Order_DetailsPojo;
import com.brileno.royalpos.model.PaymentModePojo;
import com.brileno.royalpos.print.PrintFormat;
import com.brileno.royalpos.ui.CustomActivityResultHelper;
import com.brileno.royalpos.ui.chips.ChipCloud;
import com.brileno.royalpos.universalprinter.Globals;
import com.brileno.royalpos.universalprinter.KitchenGlobals;
import com.brileno.royalpos.utils.AidlUtil;

import de.greenrobot.event.EventBus;
import java.util.ArrayList;
import org.json.JSONObject;
import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.Window;
import android.widget.Toast;
import com.google.android.material.textfield.TextInputLayout;
import com.brileno.royalpos.UpdateOrderActivity;
import com.brileno.royalpos.dialog.ImageDialog;
import com.brileno.royalpos.dialog.PinLoginDialog;
import com.brileno.royalpos.dialog.UpdateCustDialog;
import com.brileno.royalpos.helper.InventoryHelper;
import com.brileno.royalpos.helper.InvoiceGenerator;
import com.brileno.royalpos.print.OtherPrintReceipt;
import java.text.DecimalFormat;
import java.util.Date;
import org.json.JSONException;
import com.brileno.royalpos.database.DBDishes;
import com.brileno.royalpos.model.DishOrderPojo;
import com.brileno.royalpos.model.DishPojo;
import com.brileno.royalpos.model.PreModel;
import com.brileno.royalpos.model.Tax;
import com.brileno.royalpos.model.TaxData;
import com.brileno.royalpos.model.VarPojo;
import java.util.List;
import android.os.Handler;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.Spinner;
import com.brileno.royalpos.model.KitchenPrinterPojo;
import androidx.annotation.NonNull;
import com.brileno.royalpos.adapter.ItemListAdapter;
import com.brileno.royalpos.webservices.APIServiceHeader;
import com.brileno.royalpos.webservices.OrderAPI;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import android.util.TypedValue;
import com.brileno.royalpos.model.ComboModel;
import com.brileno.royalpos.model.SplitPojo;
import java.util.Arrays;
import org.json.JSONArray;
import android.util.Log;
import android.widget.ListView;
import androidx.core.content.ContextCompat;
import com.brileno.royalpos.database.DBCustomer;
import com.brileno.royalpos.database.DBOfflineOrder;
import com.brileno.royalpos.database.DBOrder;
import com.brileno.royalpos.database.DBPaymentType;
import com.brileno.royalpos.dialog.ReeloDialog;
import com.brileno.royalpos.model.CustomerPojo;
import com.brileno.royalpos.model.LocalOrderPojo;
import com.brileno.royalpos.model.OfflineOrder;
import com.brileno.royalpos.model.SuccessPojo;
import com.brileno.royalpos.ui.chips.ChipListener;
import com.brileno.royalpos.ui.chips.FlowLayout;
import com.brileno.royalpos.webservices.WalletAPI;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import com.brileno.royalpos.print.PrintActivity;
import com.brileno.royalpos.print.newbluetooth.GlobalsNew;
import com.brileno.royalpos.print.newbluetooth.PrintActivityNew;
import java.io.File;
import android.net.Uri;
import com.brileno.royalpos.database.DBCusines;
import com.brileno.royalpos.database.DBKP;
import com.brileno.royalpos.database.DBPrinter;
import com.brileno.royalpos.print.KitchenPrintActivity;
import com.brileno.royalpos.print.newbluetooth.AsyncNewPrintNew;
import com.brileno.royalpos.print.newbluetooth.KitchenGlobalsNew;
import com.brileno.royalpos.print.newbluetooth.KitchenPrintActivityNew;

/**
 * Shows the details of a single order from today's orders, with a
 * "more options" bottom sheet of actions for that order.
 * Shows one of today's orders. It fills its views and a JSON object for printing from the server's
 * order details, and it decides which reprint buttons appear.
 * Shows the details of the static order and fills jsonObj from it alongside the views.
 */
public class TodaysOrderDetailFragment extends Fragment implements View.OnClickListener {
    /**
     * Argument key for the order id. onCreate copies the value into orderid, and onCreateView only
     * builds the screen when that id was found, so a fragment created without it shows a bare
     * layout.
     */
    public static final String ARG_ITEM_ID = "item_id";
    /**
     * Static, so it survives fragment recreation and is shared across instances. It must be set
     * before the "more options" sheet is opened for the right order.
     * Static, so it is shared by every instance and with UpdateOrderActivity.
     * The order is shared statically and must be set before resetOrder or reorder runs.
     * The order is static and replaced on every successful load, so whatever reads it elsewhere
     * sees the most recently loaded order.
     * This is static, so every instance shares it. It must be set before any method here runs,
     * since they all dereference it without a null check.
     * Static and shared: it must be set before this method runs, and every read here assumes it is
     * non-null.
     */
    public static Order_DetailsPojo order;
    /**
     * Inflated layout. Every findViewById outside the dialogs goes through it, and its views are
     * only bound when onCreateView finds an order id.
     */
    View rootView;
    /**
     * The hosting activity, taken in onCreateView. Dialogs, database helpers, API services and
     * settings reads all use it, so none of the methods below may run before onCreateView has set
     * it.
     */
    Context context;
    RecyclerView rv;

    /**
     * Formats amounts and pads receipt columns. Each receipt builder calls setPaperSize first,
     * because setSize is held by the PrintFormat class and its padding follows whichever width,
     * bill or kitchen, was set last.
     */
    PrintFormat pf;
    RoundHelper roundHelper;
    ConnectionDetector connectionDetector;

    /**
     * btnp, btnkp, btnmore and btnpaytmstatus come from the fragment layout. The other buttons are
     * looked up in the bottom sheet each time bottomDialog runs, so they are null until the sheet
     * has been opened once and afterwards refer to the latest sheet.
     */
    Button btnp, btnchange, btnmore, btnrefund, btninvoice, btnupdate, btnpartial, btnkp, btnpaytmstatus;
    /**
     * dtvgrand and dtvamt also carry the unformatted grand total and amount as view tags; jsonObj,
     * both receipts and the payment-status check read those tags rather than the formatted text.
     */
    TextView tvorderno, tvstatus, dtvgrand, dtvamt, tvcharge, tvtable, tvdelivery, tvdriver, tvdiscamt, tvdiscper, tvsalesman, tvordertype, tvchannelno, tvrounding, tvpoint, tvpointtxt, tvpointhint, tvname, tvphone, tvaddress,
            tvappstart, tvappend, tvviewimg, tvsercharge, tvnoppl, tvtip;
    /**
     * llcustprint, llkitchenprint and llkitchenalert belong to cutterDialog and are only assigned
     * once OpenPrintDialog has run.
     */
    LinearLayout llcharge, lltax, lldiscount, llrounding, lldelivery, lldriver, llmain, lladdress, llsplit, llkitchenalert, llpoint, llsercharge, lltip, llpart, llcustprint, llkitchenprint;

    /**
     * Bottom sheet buttons, rebound by bottomDialog; onClick compares the clicked view against
     * them by identity, so they must point at the sheet that is showing.
     */
    Button btnsms, btnwhatsapp, btneditcust, btnreorder, btnsend, btnprint, btnkitchenprint, btnsharebill, btneditorder;
    /**
     * Invoice number of the loaded order; the kitchen ticket, the bill and the local-order lookups
     * in refundOrder and updatePart all key on it.
     */
    String order_no;

    /**
     * Single-choice chip group inside the cancel dialog. setPT fills it with the payment mode
     * names, but only while that dialog is open.
     */
    ChipCloud cc_pt;
    /**
     * Cancel reasons adapter. Its last position stands for a typed reason, so both the spinner
     * listener and the submit check compare the selection against getCount() - 1.
     */
    ArrayAdapter<String> cda;
    /**
     * Shared by the change-payment and the cancel dialogs, whichever was built last. Its tag holds
     * the chosen payment mode id and its text the mode name, and both submit handlers read the
     * tag.
     */
    EditText et;

    //Cancel Order
    //Change Payment
    Dialog cancelDialog, changePTDialog;
    String token;

    /**
     * Copies of order fields taken in getData and read later by the bill, the kitchen ticket and
     * the share actions; tm falls back to five spaces when the order has no time.
     */
    String customername;
    String customernum;
    String cash;
    String return_cash;
    String tm;
    /**
     * Sent as the order id inside the payment-status deep link built in onClick.
     */
    String order_timestamp;
    String payment_mode;
    String ordercomment;
    String ordertype;

    /**
     * Printer models and targets read from settings in onCreateView.
     */
    String cashprintermodel;
    String kitchenprintermodel;
    String cashprintertarget;
    String kitchenprintertarget;

    /**
     * Email and phone dialogs. sendPhoneDialog is kept in a field because its own click callback
     * reads its inputs through it.
     */
    SendEmailDialog sendEmailDialog;
    SendPhoneDialog sendPhoneDialog;
    /**
     * Full-screen bill-then-kitchen prompt from OpenPrintDialog; createReceiptData moves it on to
     * the kitchen alert and kitchenreciept closes it.
     */
    Dialog cutterDialog;
    String TAG = "TodaysOrderDetailFrag";

    /**
     * Order id from the arguments; when it stays null onCreateView skips initview, so no view
     * field is bound and no load starts.
     */
    String orderid = null;

    /**
     * Discount amount and percentage text taken from the order's discount JSON in getData. They
     * are only assigned when those keys are present, and resetOrder and reorder scale each line's
     * discount by dis_per.
     */
    String dis_amt = "", dis_per = "";
    /**
     * Amount and grand total parsed in getData with Float.parseFloat, so they hold float precision
     * widened to double.
     */
    double amount;
    double finalprice;
    /**
     * Offer name from the order; it is shown under the discount label and added to jsonObj as
     * "offer_name" when non-blank.
     */
    String offernm = null;


    /**
     * Rounding amount extracted from the order's rounding JSON, or null when it is absent or zero
     * so the bill leaves out its rounding line.
     */
    String cashrounding = null;
    /**
     * Token shown next to the invoice number; when M.isAllowDT allows it, both receipts print it
     * in place of token.
     */
    String display_token = "";
    /**
     * Sum of the amounts in the part-payment list, recomputed from zero by setPart; payBill
     * charges the grand total minus this.
     */
    double part_amt = 0;
    /**
     * Default shared preferences, read in onCreateView to load the printer globals.
     */
    SharedPreferences sharedPrefs = null;
    /**
     * Collects the order data built below under the keys "order", "part_amount", "part_amt_due",
     * "split_data", "taxes" and "extra_charges". Each method replaces only its own keys.
     * This is a JSON copy of the order that is kept in step with it. Cancel, part payment and
     * transaction-id changes are written into it.
     */
    JSONObject jsonObj = new JSONObject();

    /**
     * plist and pnmlist run in parallel, the name at index i labelling mode i, so every removal or
     * addition touches both. pridlist sits here but is the merge-key list of filterItems, index
     * for index with prlist.
     */
    ArrayList<PaymentModePojo> plist = new ArrayList<>();
    ArrayList<String> pnmlist = new ArrayList<>();
    ArrayList<String> pridlist = new ArrayList<>();


    /**
     * iList holds the order's lines not in status "3" and is handed to UpdateOrderActivity; prlist
     * holds those lines merged for printing, in the order their keys first appear.
     */
    private ArrayList<OrderDetailPojo> iList = new ArrayList<>();
    private ArrayList<OrderDetailPojo> prlist = new ArrayList<>();

    /**
     * Tag of the chosen stock radio button, sent with the cancel request; null when inventory
     * tracking is off.
     */
    String inventory_consume = null;
    /**
     * Index into plist chosen in the payment list for a part payment; payBill reads it to name the
     * mode it records.
     */
    int sel_pt_pos = -1;
    /**
     * isCancel makes the kitchen ticket print as CANCELLED; isUpdate makes getData print a kitchen
     * ticket once its reload arrives.
     */
    boolean isChangePT = false;
    boolean isCancel = false;
    boolean isUpdate = false;
    /**
     * Dialog width and date format helpers shared by the dialogs and the cancel and part-payment
     * requests.
     */
    DimenHelper dimenHelper = new DimenHelper();
    DateTimeFormat dateTimeFormat = new DateTimeFormat();

    /**
     * Created in the field initializer, during construction; UpdateOrderActivity is launched
     * through it and its callback reloads the order.
     */
    protected final CustomActivityResultHelper<Intent, ActivityResult> activityLauncher = CustomActivityResultHelper.registerActivityForResult(this);
    /**
     * The "more options" sheet; null until bottomDialog first runs, and the reorder branch only
     * runs when it exists.
     */
    BottomSheetDialog dialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null here, so the fragment has to be created with an
        // arguments bundle even when that bundle lacks the id.
        if (getArguments().containsKey(ARG_ITEM_ID)) {
            orderid = getArguments().getString(ARG_ITEM_ID);
        }


    }

    /**
     * Builds the screen only when an order id came in; otherwise the bare layout is returned, no
     * view field is bound and no load starts, though the EventBus registration still happens.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Lifts the thread policy for the calling thread, the main thread here, so disk or network
        // access made on it later is not flagged by StrictMode.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();
        StrictMode.setThreadPolicy(policy);

        rootView = inflater.inflate(R.layout.todaysorder_detail, container, false);
        MemoryCache memoryCache = new MemoryCache();
        // The activity is kept in context and used from here on, including inside the Retrofit
        // callbacks.
        context = getActivity();
        pf = new PrintFormat(context);
        roundHelper = new RoundHelper(context);
        connectionDetector = new ConnectionDetector(context);
        // Registration is guarded so a repeated onCreateView does not register twice; onDestroy
        // unregisters, and onEventMainThread receives the events.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        if (orderid != null) {

            // Printer settings and globals are loaded before initview, because getData's reply and
            // both print paths read Globals.deviceType and KitchenGlobals.deviceType.
            cashprintermodel = M.getCashPrinterModel(context);
            cashprintertarget = M.getCashPrinterIP(context);

            kitchenprintermodel = M.getKitchenPrinterModel(context);
            kitchenprintertarget = M.getKitchenPrinterIP(context);

            sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            // Connects the AidlUtil printer service that device type 5 prints through.
            AidlUtil.getInstance().connectPrinterService(context);

            Globals.loadPreferences(sharedPrefs);
            KitchenGlobals.loadPreferences(sharedPrefs);
            AppConst.checkSame(context);

            // initview binds the views and starts the first load, so the views exist before any
            // reply arrives.
            initview();
        }
        return rootView;
    }

    /**
     * EventBus delivers String events here on the main thread. Only "clear" is acted on, hiding
     * the detail panel; llmain is null when initview never ran, which is why it is checked.
     */
    public void onEventMainThread(String eventrefreshmsg) {
        if (eventrefreshmsg.equals("clear")) {
            if (llmain != null) {
                llmain.setVisibility(View.INVISIBLE);
            }
        }

    }

    /**
     * Binds the fragment's views, hides the optional rows until getData decides on them, then
     * starts the load. The listeners are attached after getData is called, but its reply comes
     * through a Retrofit callback later, so they are in place before any data shows.
     */
    private void initview() {
        rv = rootView.findViewById(R.id.rvitem);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
        rv.setLayoutManager(mLayoutManager);
        rv.setHasFixedSize(true);

        lltax = rootView.findViewById(R.id.lltax);
        lldiscount = rootView.findViewById(R.id.lldisc);
        llrounding = rootView.findViewById(R.id.llrounding);
        lldelivery = rootView.findViewById(R.id.lldelivery);
        btnp = rootView.findViewById(R.id.btnprint);
        btnp.setTypeface(AppConst.font_medium(context));

        btnpaytmstatus = rootView.findViewById(R.id.btnpaytmstatus);
        btnpaytmstatus.setTypeface(AppConst.font_medium(context));
        // The status button starts hidden and is shown only when the package named by
        // AppConst.paytm_payapp is installed on the device.
        btnpaytmstatus.setVisibility(View.GONE);
        if (AppConst.appInstalledOrNot(AppConst.paytm_payapp, context)) {
            btnpaytmstatus.setVisibility(View.VISIBLE);
        }

        btnkp = rootView.findViewById(R.id.btnkitchenprint);
        btnkp.setTypeface(AppConst.font_medium(context));
        btnmore = rootView.findViewById(R.id.btnmore);
        btnmore.setTypeface(AppConst.font_medium(context));
        dtvamt = rootView.findViewById(R.id.tvamount);
        dtvgrand = rootView.findViewById(R.id.tvgrand);
        tvdiscamt = rootView.findViewById(R.id.tvdiscountamt);
        tvdiscper = rootView.findViewById(R.id.tvdiscountper);
        tvtable = rootView.findViewById(R.id.tvtable);
        tvstatus = rootView.findViewById(R.id.tvstatus);
        llmain = rootView.findViewById(R.id.todaysorder_detail);
        llsplit = rootView.findViewById(R.id.llsplit);
        llpart = rootView.findViewById(R.id.llpart);
        tvcharge = rootView.findViewById(R.id.tvcharge);
        tvdelivery = rootView.findViewById(R.id.tvdelivery);
        llcharge = rootView.findViewById(R.id.llcharge);
        lldriver = rootView.findViewById(R.id.lldriver);
        lladdress = rootView.findViewById(R.id.lladdress);
        // Address, points, service charge, tip and salesman rows start hidden; getData shows each
        // one only when the order has a value for it.
        lladdress.setVisibility(View.GONE);

        llpoint = rootView.findViewById(R.id.llpoint);
        llpoint.setVisibility(View.GONE);

        llsercharge = rootView.findViewById(R.id.llsercharge);
        llsercharge.setVisibility(View.GONE);

        lltip = rootView.findViewById(R.id.lltip);
        lltip.setVisibility(View.GONE);
        tvtip = rootView.findViewById(R.id.tvtip);

        tvsercharge = rootView.findViewById(R.id.tvsercharge);

        tvdriver = rootView.findViewById(R.id.tvdriver);
        tvnoppl = rootView.findViewById(R.id.tvnoppl);
        tvrounding = rootView.findViewById(R.id.tvrounding);

        tvaddress = rootView.findViewById(R.id.tvaddress);
        tvpoint = rootView.findViewById(R.id.tvpoint);
        tvpointtxt = rootView.findViewById(R.id.tvpointtxt);

        tvpointhint = rootView.findViewById(R.id.tvpointhint);
        tvchannelno = rootView.findViewById(R.id.tvchannelorderno);

        tvorderno = rootView.findViewById(R.id.tvorderno);
        tvordertype = rootView.findViewById(R.id.tvordertype);
        tvname = rootView.findViewById(R.id.tvname);
        tvphone = rootView.findViewById(R.id.tvphone);

        tvappstart = rootView.findViewById(R.id.tvappstart);
        tvappend = rootView.findViewById(R.id.tvappend);
        tvviewimg = rootView.findViewById(R.id.tvviewimg);
        tvsalesman = rootView.findViewById(R.id.tvsalesman);
        tvsalesman.setVisibility(View.GONE);

        // The underline runs from character 0 to 10, which covers the whole ten-character "View
        // Image" label.
        SpannableString content = new SpannableString("View Image");
        content.setSpan(new UnderlineSpan(), 0, 10, 0);
        tvviewimg.setText(content);
        tvviewimg.setVisibility(View.GONE);

        TextView sc_tv = rootView.findViewById(R.id.txtSC);
        // The service charge row label is the custom text stored in settings, the same text the
        // bill prints for that charge.
        sc_tv.setText(M.retriveVal(M.key_custom_service_charge, context));

        // getData is asynchronous; the listeners below are set before its reply can arrive.
        getData();

        btnpaytmstatus.setOnClickListener(this);
        btnp.setOnClickListener(this);
        btnkp.setOnClickListener(this);
        btnmore.setOnClickListener(this);
        tvviewimg.setOnClickListener(this);
    }



    /**
     * Builds a new bottom sheet on every tap of btnmore and rebinds all sheet button fields to it.
     * Visibility is layered: hideButtonsDialog hides most buttons, settings then show some, and
     * the order's status, type and pay mode finally hide or show specific actions, so a later
     * check overrides an earlier one.
     */
    private void bottomDialog() {
        dialog = new BottomSheetDialog(context);
        View view = View.inflate(getContext(), R.layout.button_ui, null);
        dialog.setContentView(view);

        // In landscape the sheet opens at 88% of the screen height, e.g. a 1080-pixel tall screen
        // gives (int)(1080 * .88) = 950; view.getParent() is the sheet container only after
        // setContentView above.
        if (!AppConst.isPortrait(context)) {
            DisplayMetrics displayMetrics = getActivity().getResources().getDisplayMetrics();
            int width = displayMetrics.widthPixels;
            int height = displayMetrics.heightPixels;
            int peekHeight = (int) (height * .88);
            BottomSheetBehavior.from((View) view.getParent()).setPeekHeight(peekHeight);
        }

        TextView tv = dialog.findViewById(R.id.tvheading);
        tv.setText(context.getString(R.string.more_options));

        btnrefund = dialog.findViewById(R.id.btnrefund);
        btnrefund.setTypeface(AppConst.font_medium(context));

        btnprint = dialog.findViewById(R.id.btnprint);
        btnprint.setTypeface(AppConst.font_medium(context));

        btnkitchenprint = dialog.findViewById(R.id.btnkitchenprint);
        btnkitchenprint.setTypeface(AppConst.font_medium(context));

        btnchange = dialog.findViewById(R.id.btnchange);
        btnchange.setTypeface(AppConst.font_medium(context));

        btnupdate = dialog.findViewById(R.id.btnedit);
        btnupdate.setTypeface(AppConst.font_medium(context));

        btnpartial = dialog.findViewById(R.id.btnpartial);
        btnpartial.setTypeface(AppConst.font_medium(context));

        btnsharebill = dialog.findViewById(R.id.btnsharebill);
        btnsharebill.setTypeface(AppConst.font_medium(context));

        btnsms = dialog.findViewById(R.id.btnsms);
        btnsms.setTypeface(AppConst.font_medium(context));

        btnwhatsapp = dialog.findViewById(R.id.btnwhatsapp);
        btnwhatsapp.setTypeface(AppConst.font_medium(context));

        btnsend = dialog.findViewById(R.id.btnsend);
        btnsend.setTypeface(AppConst.font_medium(context));

        btninvoice = dialog.findViewById(R.id.btninvoice);
        btninvoice.setTypeface(AppConst.font_medium(context));

        btneditcust = dialog.findViewById(R.id.btneditcust);
        btneditcust.setTypeface(AppConst.font_medium(context));

        btnreorder = dialog.findViewById(R.id.btnreorder);
        btnreorder.setTypeface(AppConst.font_medium(context));

        btneditorder = dialog.findViewById(R.id.btneditorder);
        btneditorder.setVisibility(View.GONE);
        btneditorder.setTypeface(AppConst.font_medium(context));

        ImageView iv = dialog.findViewById(R.id.ivclose);
        iv.setOnClickListener(v -> dialog.dismiss());

        // Hides the listed buttons first; btnsms and btnreorder are not in that list and keep
        // their layout default until they are set below.
        hideButtonsDialog();
        // Bill reprint shows only with a cash printer configured and when AppConst.checkschmitten
        // is false.
        if (!AppConst.checkschmitten(context)) {
            if (M.isCashPrinter(context)) {
                btnprint.setVisibility(View.VISIBLE);
            }
        }

        // The restrict setting hides both bill reprint buttons, the one in the sheet and btnp on
        // the screen.
        if (M.isCustomAllow(M.key_restrict_reprint_bill, context)) {
            btnprint.setVisibility(View.GONE);
            btnp.setVisibility(View.GONE);
        }

        // Kitchen reprint is offered for every type except "2" and "4", and its own restrict
        // setting then hides both kitchen buttons.
        if (!M.getType(context).equals("2") &&
                !M.getType(context).equals("4")) {
            btnkitchenprint.setVisibility(View.VISIBLE);

            if (M.isCustomAllow(M.key_restrict_reprint_kot, context)) {
                btnkitchenprint.setVisibility(View.GONE);
                btnkp.setVisibility(View.GONE);
            }
        }

        // AppConst.hidereprint overrides both earlier reprint decisions and hides all three
        // reprint buttons.
        if (AppConst.hidereprint(context)) {
            btnprint.setVisibility(View.GONE);
            btnkitchenprint.setVisibility(View.GONE);
            btnkp.setVisibility(View.GONE);
        }

        if (AppConst.smsavailable(context))
            btnsms.setVisibility(View.VISIBLE);

        // Customer editing is offered for orders other than appointments and withdrawn again for
        // split orders.
        if (order != null) {
            if (order.getOrder_type() != null && !order.getOrder_type().equals("appointment")) {
                btneditcust.setVisibility(View.VISIBLE);
            }

            if (order.getSplit_data() != null && !order.getSplit_data().isEmpty()) {
                btneditcust.setVisibility(View.GONE);
            }
        }

        btnwhatsapp.setVisibility(View.VISIBLE);

        btninvoice.setVisibility(View.VISIBLE);
        btnsend.setVisibility(View.VISIBLE);
        btnsharebill.setVisibility(View.VISIBLE);

        // checkschmitten also hides the on-screen bill button.
        if (AppConst.checkschmitten(context)) {
            btnp.setVisibility(View.GONE);
        }

        btnreorder.setVisibility(View.VISIBLE);

        // Status "4", which getData labels with the cancel string, hides every action that changes
        // the order.
        if (order != null) {
            if (order.getStatus() != null && order.getStatus().equals("4")) {
                btnrefund.setVisibility(View.GONE);
                btnupdate.setVisibility(View.GONE);
                btnchange.setVisibility(View.GONE);
                btnpartial.setVisibility(View.GONE);
                btneditorder.setVisibility(View.GONE);
                btneditcust.setVisibility(View.GONE);
            } else {
                btnrefund.setVisibility(View.VISIBLE);

                // Without update permission neither edit button shows.
                if (M.isAllowUpdate(context)) {
                    btnupdate.setVisibility(View.VISIBLE);
                } else {
                    btnupdate.setVisibility(View.GONE);
                    btneditorder.setVisibility(View.GONE);
                }

                // For pay mode "-2" the partial button follows the part-payment flag and the
                // change button stays hidden; in this branch any pay mode other than "-2" and "-6"
                // shows the change button. getPart_payment_flag and getPay_mode are read without
                // null checks, so the order must carry both.
                if (order.getPay_mode() != null && order.getPay_mode().equals("-2")) {
                    if (order.getPart_payment_flag().equals("yes")) {
                        btnpartial.setVisibility(View.VISIBLE);
                    } else {
                        btnpartial.setVisibility(View.GONE);
                    }

                } else if (!order.getPay_mode().equals("-6")) {
                    btnchange.setVisibility(View.VISIBLE);
                }
            }

            // These three order types hide change, refund and both edit buttons; appointments hide
            // only the order edit.
            if (order.getOrder_type() != null && (order.getOrder_type().equals("urban_piper") ||
                    order.getOrder_type().equals("customer_app") ||
                    order.getOrder_type().equals("werafood"))) {

                btnchange.setVisibility(View.GONE);
                btnrefund.setVisibility(View.GONE);
                btnupdate.setVisibility(View.GONE);
                btneditorder.setVisibility(View.GONE);
            } else {
                if (order.getOrder_type() != null && order.getOrder_type().equals("appointment")) {
                    btneditorder.setVisibility(View.GONE);
                }
            }

            // "foc" and "rnpl" modes, matched without case, and split orders hide the change
            // button; getPayment_mode must be non-null here.
            if (order.getPayment_mode().equalsIgnoreCase("foc") || order.getPayment_mode().equalsIgnoreCase("rnpl")) {
                btnchange.setVisibility(View.GONE);
            } else {
                if (order.getIs_split() != null && order.getIs_split().equalsIgnoreCase("yes")) {
                    btnchange.setVisibility(View.GONE);
                }
            }
        }

        // Listeners are attached after visibility is decided, so hidden buttons carry them too but
        // cannot be tapped.
        btnprint.setOnClickListener(this);
        btnkitchenprint.setOnClickListener(this);


        btnsend.setOnClickListener(this);
        btnwhatsapp.setOnClickListener(this);
        btnsharebill.setOnClickListener(this);
        btnchange.setOnClickListener(this);
        btnpartial.setOnClickListener(this);
        btnrefund.setOnClickListener(this);
        btninvoice.setOnClickListener(this);
        btnupdate.setOnClickListener(this);
        btneditcust.setOnClickListener(this);
        btnsms.setOnClickListener(this);
        btnreorder.setOnClickListener(this);
        btneditorder.setOnClickListener(this);

        dialog.show();
    }

    /**
     * Dispatches on the clicked view by identity. btnp and btnprint share one print path, as do
     * btnkp and btnkitchenprint, and every sheet button compared here refers to the latest sheet
     * built by bottomDialog.
     */
    @Override
    public void onClick(View v) {
        if (v == btnpartial) {
            // Completing a part payment asks for confirmation, then getPaymentMode loads the
            // modes; with the cancel dialog not open setPT shows them as a list, and picking one
            // for a "-2" order goes straight to payBill with the remaining amount.
            if (order != null) {
                if (order.getPart_payment_flag() != null && order.getPart_payment_flag().equals("yes")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogCustom);
                    builder.setTitle(R.string.txt_are_sure).setMessage(context.getString(R.string.alert_complete_payment))
                            .setNegativeButton(android.R.string.no, null)
                            .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                                getPaymentMode();
                            }).create().show();
                }
            }
        } else if (v == btnchange) {
            // With the payment-change PIN set to "enable", the dialog opens only after the PIN
            // stored under M.pin_change_paymode is entered.
            String status = M.retriveVal(M.pin_status_change_paymode, context);
            if (status != null && status.equals("enable")) {
                PinLoginDialog dialog = new PinLoginDialog(context);
                dialog.setResultPin(M.retriveVal(M.pin_change_paymode, context));
                dialog.setResult(() -> {
                    openChangePT();
                });
                dialog.show();
            } else openChangePT();
        }
        else if (v == btnsharebill)
            new OtherPrintReceipt(context, jsonObj).share();
        else if (v == btnsms) {
            // customernum was set from the order in getData and must be non-null; an empty number
            // makes sendwhatsapp ask for one in SMS mode.
            if (!customernum.isEmpty()) {
                new OtherPrintReceipt(context, jsonObj).sendSMS(order);
            } else {
                sendwhatsapp(true);
            }
        } else if (v == btnwhatsapp) {

            // Nothing happens when no country code is configured. customernum is replaced by the
            // country code plus the order's stored phone, so a kitchen ticket printed later reads
            // the prefixed number; an empty number opens the phone prompt instead.
            if (M.getcountrycode(context) != null && !M.getcountrycode(context).isEmpty()) {
                if (!customernum.isEmpty()) {
                    customernum = M.getcountrycode(context) + order.getCust_phone();
                    OtherPrintReceipt sendReceipt = new OtherPrintReceipt(context, jsonObj);
                    if (order.getOrder_type() != null && order.getOrder_type().equals("appointment")) {
                        sendReceipt.shareonwhatsappAppointment(customernum, order.getStatus(), order.getCust_name(), order.getAppointment_start_time());
                    } else sendReceipt.shareonwhatsapp(customernum);
                } else {
                    sendwhatsapp(false);
                }
            }
        } else if (v == btnpaytmstatus) {

            // The status check launches the app named by AppConst.paytm_payapp with a deep link
            // that asks it to report back through a callback action.
            String mPackageName = AppConst.paytm_payapp;

            // The callback action is the app's package name followed by this suffix.
            String deeplinkPackage = ".status.CALL_BACK_RESULT";
            String action = mPackageName + deeplinkPackage;
            if (TextUtils.isEmpty(orderid)) {
                Toast.makeText(context, "Please enter valid order Id", Toast.LENGTH_SHORT).show();
            }
            String amount = "";
            // dtvgrand's tag is set only once getData has loaded the order's items; without it the
            // action stops here with a toast.
            if (dtvgrand != null && dtvgrand.getTag() != null) {
                amount = dtvgrand.getTag().toString();
            } else {
                Toast.makeText(context, "Please enter valid amount", Toast.LENGTH_SHORT).show();
                return;
            }
            // amount in paise
            double d = Double.parseDouble(amount) * 100;

            DecimalFormat formatter = new DecimalFormat("#");

            amount = formatter.format(d);

            if (TextUtils.isEmpty(amount) || amount.length() < 3) {
                Toast.makeText(context, "Please enter valid amount", Toast.LENGTH_SHORT).show();

            }

            // The callback link carries the order's timestamp as its order id and goes to the
            // app's launch intent as the "deeplink" extra; when the package has no launch intent
            // nothing is started.
            String paytm_callback_url = "paytmedc://txnStatusV2?callbackAction=" + action + "&stackClear=true&callbackPkg=com.brileno.royalpos&callbackDl=royalpos://txnStatus";
            String deeplink = paytm_callback_url + "&orderId=" + order_timestamp;
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(mPackageName);
            if (intent != null) {
                intent.putExtra("deeplink", deeplink);
                context.startActivity(intent);
            }
        } else if (v == btnsend) {

            // The email dialog gets the order's email and this order's id.
            sendEmailDialog = new SendEmailDialog(context, getActivity(), order.getCust_email(), null, orderid);
            sendEmailDialog.show();
        } else if (v == btnprint || v == btnp) {
            // With the duplicate-print PIN on, this returns at once and the PIN dialog replays the
            // click after a correct entry.
            if (askDuplicatePrintPin(v))
                return;
            // Printing needs a cash printer and a non-zero Globals.deviceType; otherwise the tap
            // does nothing.
            if (M.isCashPrinter(context) && Globals.deviceType != 0) {
                // Types "2" and "4" print through OtherPrintReceipt with "isDuplicate" set in
                // jsonObj, and a JSONException on that put is ignored. The key stays in jsonObj
                // until getData replaces the object, so shares made after a reprint carry it too.
                if (M.getType(context).equals("2") || M.getType(context).equals("4")) {
                    try {
                        jsonObj.put("isDuplicate", true);
                    } catch (JSONException e) {
                    }
                    new OtherPrintReceipt(context, jsonObj).createOtherReceiptData();
                } else {
                    // Without an auto cutter and with bill and kitchen on one printer, the cutter
                    // prompt opens first; createReceiptData then switches it to the kitchen alert,
                    // and confirming there prints the kitchen tickets.
                    if (!M.isAutoCutter(context)
                            && M.isSamePrinter(context))
                        OpenPrintDialog();
                    createReceiptData();
                }

            }
        } else if (v == btnkitchenprint || v == btnkp) {
            // Both flags are cleared so a manual reprint is marked CANCELLED only by the order's
            // own status "4".
            isCancel = false;
            isUpdate = false;
            kitchenPrint();
        } else if (v == btnrefund) {
            // When cancelling earlier orders is set to "disable", only an order whose order time
            // falls on today's calendar day, compared as yyyyMMdd text, can be cancelled.
            if (M.retriveVal(M.cancel_previous_date_orders_status, context) != null &&
                    M.retriveVal(M.cancel_previous_date_orders_status, context).equals("disable")) {
                Date orderDate = dateTimeFormat.convertStringToDate(order.getOrder_time(), dateTimeFormat.ymdhms);
                if (dateTimeFormat.yyyyMMdd.format(orderDate).equals(dateTimeFormat.yyyyMMdd.format(new Date()))) {
                    checkCancelStatus();
                } else
                    Toast.makeText(context, R.string.cancel_order_restriction_msg, Toast.LENGTH_SHORT).show();
            } else checkCancelStatus();

        } else if (v == btninvoice) {
            // A stored invoice URL is shared directly; otherwise the invoice is fetched by this
            // order's id.
            if (order.getInvoice_url() != null && !order.getInvoice_url().isEmpty()) {
                new InvoiceGenerator(context).sharePDF(order.getInvoice_url());
            } else new InvoiceGenerator(context).getInvoiceById(orderid, null);

        } else if (v == btnupdate) {
            // Orders with a recorded part payment other than "0", and split orders, cannot be
            // edited; both get the same alert.
            if (order.getPart_payment_amt() != null && !order.getPart_payment_amt().trim().isEmpty()
                    && !order.getPart_payment_amt().equals("0"))
                Toast.makeText(context, getString(R.string.update_order_alert_msg), Toast.LENGTH_SHORT).show();
            else if (order.getIs_split() != null && order.getIs_split().equals("yes"))
                Toast.makeText(context, getString(R.string.update_order_alert_msg), Toast.LENGTH_SHORT).show();
            else {
                // The order and iList reach UpdateOrderActivity through its static fields, so they
                // must be set before the launch.
                order.setOrder_id(orderid);
                UpdateOrderActivity.order = order;
                UpdateOrderActivity.iList = iList;
                Intent intent = new Intent(context, UpdateOrderActivity.class);
                // On RESULT_OK, isUpdate makes the reload print a kitchen ticket. getData answers
                // later, so the inventory helper receives jsonObj as it was before the update;
                // data must be non-null for the extra check.
                activityLauncher.launch(intent, result -> {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent data = result.getData();
                        isUpdate = true;
                        getData();
                        if (data.hasExtra("cancelled") && data.getBooleanExtra("cancelled", false)) {
                            new InventoryHelper(context).cancelOrder(jsonObj);
                        }
                    }
                });
            }
        } else if (v == btneditcust) {
            // UpdateCustDialog works on the static order, so its id is set first.
            order.setOrder_id(orderid);
            UpdateCustDialog dialog = new UpdateCustDialog(context, getActivity());
            dialog.setOnDismissListener(dialog1 -> {
                // The order list is only told to refresh when the dialog reports a change.
                // The order is reloaded, so the shown customer and the print data (reprint, SMS)
                // take the new values; isUpdate is cleared so no KOT is printed again.
                if (dialog.isUpdate) {
                    isUpdate = false;
                    getData();
                    EventBus.getDefault().post("refreshOrders");
                }

            });
            dialog.show();
        } else if (v == btnreorder) {
            // "clearorder" is posted first so the ordering screen empties before reorder posts
            // "add_reorder", and the sheet is closed before the rebuild.
            EventBus.getDefault().post("clearorder");
            if (dialog != null) {
                dialog.dismiss();
                reorder();
            }

        } else if (v == btneditorder) {
            // Rebuilds the order for editing; resetOrder posts "modifyOrder" only when every dish
            // is still in the local catalogue.
            resetOrder();
        } else if (v == btnmore) {
            bottomDialog();
        } else if (v == tvviewimg) {
            // Opens the order's album image in a dialog.
            ImageDialog dialog=new ImageDialog(context);
            dialog.setUrl(order.getItem_album_img_url());
            dialog.show();
        }
    }

    /** The PIN of a reprint once given, so that the print it opens goes ahead. */
    boolean duplicatePinGiven;

    /**
     * A reprint is a duplicate bill: with the duplicate-print PIN on, as with the cancel PIN, the
     * PIN is asked first and the print goes ahead once it is right. True while it is asked.
     */
    private boolean askDuplicatePrintPin(View v) {
        // The flag is consumed here: the replayed onClick finds it true, clears it and goes on to
        // print, and a tap with the PIN setting off also leaves it false.
        if (duplicatePinGiven || !"enable".equals(M.retriveVal(M.pin_status_duplicate_print, context))) {
            duplicatePinGiven = false;
            return false;
        }
        PinLoginDialog dialog = new PinLoginDialog(context);
        dialog.setResultPin(M.retriveVal(M.pin_duplicate_print, context));
        // A correct PIN replays the same view's click, so the print path runs as it would for a
        // first tap.
        dialog.setResult(() -> {
            duplicatePinGiven = true;
            onClick(v);
        });
        dialog.show();
        return true;
    }

    /**
     * With the cancel PIN enabled the dialog opens only after the PIN. cancelOrder checks the same
     * setting again and asks for the PIN a second time before the request is sent.
     */
    private void checkCancelStatus() {
        String status = M.retriveVal(M.pin_status_cancelOrder, context);
        if (status != null && status.equals("enable")) {
            PinLoginDialog dialog = new PinLoginDialog(context);
            dialog.setResultPin(M.retriveVal(M.pin_cancelOrder, context));
            dialog.setResult(() -> {
                cancelDialog();
            });
            dialog.show();
        } else cancelDialog();
    }

    /**
     * Shows the current mode in the first field and lets the user pick a new one from the list
     * opened by tapping the second field. While this dialog is showing, getPaymentMode leaves the
     * order's current mode out of that list.
     */
    private void openChangePT() {
        changePTDialog = new Dialog(context);
        changePTDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        changePTDialog.setContentView(R.layout.dialog_change_table);
        // Width comes from DimenHelper; the height wraps the content.
        changePTDialog.getWindow().setLayout(dimenHelper.getWidth(getActivity(), context), LinearLayout.LayoutParams.WRAP_CONTENT);

        EditText etoldtbl = changePTDialog.findViewById(R.id.etoldtbl);
        etoldtbl.setTypeface(AppConst.font_regular(context));
        etoldtbl.setHint("");
        TextInputLayout til = changePTDialog.findViewById(R.id.til);
        til.setTypeface(AppConst.font_regular(context));
        til.setHint(context.getString(R.string.hint_current_pt));

        TextInputLayout til1 = changePTDialog.findViewById(R.id.til1);
        til1.setTypeface(AppConst.font_regular(context));
        et = changePTDialog.findViewById(R.id.etnewtbl);
        et.setTypeface(AppConst.font_regular(context));
        til1.setHint(context.getString(R.string.hint_new_payment_type));

        Button btnchange = changePTDialog.findViewById(R.id.btnchange);
        btnchange.setTypeface(AppConst.font_regular(context));
        TextView tvtitle = changePTDialog.findViewById(R.id.tvheading);
        tvtitle.setText(context.getString(R.string.title_change_payment_type));

        // getPayment_mode is the mode name, the same text that is sent back as val when the change
        // succeeds.
        etoldtbl.setText(order.getPayment_mode());
        etoldtbl.setSelection(etoldtbl.getText().length());

        ImageView ivclose = changePTDialog.findViewById(R.id.ivclose);
        ivclose.setOnClickListener(v -> {
            changePTDialog.dismiss();
        });

        // Tapping the field opens the payment list, and setPT's list branch fills et's text and
        // tag from the pick.
        et.setOnClickListener(v -> {
            getPaymentMode();
        });
        btnchange.setOnClickListener(v -> {
            til1.setError("");
            // et's tag is only set by picking a mode, so a null tag means nothing has been chosen
            // yet.
            if (et.getTag() == null) {
                til1.setError(context.getString(R.string.empty_payment_type));
            } else {
                isChangePT = true;
                // The id goes to the server as the type and the name updates the order on success;
                // no transaction id is passed from here.
                changePT(et.getTag().toString(), et.getText().toString(), null);
            }
        });
        changePTDialog.show();
    }

// Rebuilds the current order from the order details, either for editing or for reordering.
    void resetOrder() {
        // Posting "clearorder" first lets the ordering screen empty before "modifyOrder" hands it
        // the rebuilt list.
        EventBus.getDefault().post("clearorder");
        List<DishOrderPojo> dishorderlist = new ArrayList<>();
        List<Integer> selidlist = new ArrayList<>();
        // The loop works on the order's own line objects: it changes a line's discount for a while
        // and writes the catalogue's combo fields into it for good.
        List<OrderDetailPojo> orderdetails = order.getOrder_details();

        List<String> detailids = new ArrayList<>();
        boolean disableitem = false;
        // Collects line discounts as a negative total, e.g. discounts of 10 and 5 give -15, which
        // later replaces discount_amount in the order's discount JSON.
        double totaloff = 0.0;

        for (int i = 0; i < orderdetails.size(); i++) {
            OrderDetailPojo pojo = orderdetails.get(i);
            detailids.add(pojo.getOrderdetailid());

            Double newprice = 0.0;
            double disc = 0.0;
            Double dish_disc = 0.0;
            String orig_disc = pojo.getDiscount();
            // When dis_per is a positive percentage, that share of the line price is subtracted
            // from the line's discount. The formatted result is written onto pojo for this line
            // and the original value is put back before the dish lookup. This needs pojo's
            // discount to parse as a number.
            if (dis_per != null && !dis_per.isEmpty()) {
                disc = Double.parseDouble(dis_per);
                if (disc > 0.0) {
                    // For example a line price of 200 with dis_per 10 gives 20, so a line discount
                    // of 25 becomes 5.
                    dish_disc = (Double.parseDouble(pojo.getPrice()) * disc) / 100.0;
                    newprice = (Double.parseDouble(pojo.getDiscount())) - dish_disc;
                    pojo.setDiscount(pf.setFormat(newprice.toString()));
                }
            }

            // pojo is for old orders data,dishes is data for disable item list
            long qtysold = Long.parseLong(pojo.getQuantity());
            // The unit price is the line price over the quantity, e.g. 300 over 3 gives 100; the
            // quantity must parse as a whole number.
            double dtot, dp = Double.parseDouble(pojo.getPrice());
            DBDishes db = new DBDishes(context);
            DishOrderPojo dish = new DishOrderPojo();
            dtot = dp / qtysold;

            dish.setPre(pojo.getPre());
            dish.setDishname(pojo.getDishname());
            dish.setIsnew(true);

            dish.setOrderdetailid(pojo.getOrderdetailid());
            dish.setDish_comment(pojo.getComment());

            dish.setDishid(pojo.getDishid());
            dish.setStatus(pojo.getStatus());
            dish.setQty(pojo.getQuantity());
            dish.setMrp(pojo.getMrp());
            dish.setSaving_amt(pojo.getSaving_amt() );

            // A missing or blank sold_by counts as "each".
            if (pojo.getSold_by() == null) {
                dish.setSold_by("each");
            } else {
                if (pojo.getSold_by().trim().isEmpty()) {
                    dish.setSold_by("each");
                } else
                    dish.setSold_by(pojo.getSold_by());
            }
            dish.setUnitid(pojo.getUnit_id());
            dish.setUnitname(pojo.getUnit_name());
            dish.setWeight(pojo.getWeight());
            dish.setSort_nm(pojo.getDisplay_name());
            // The rebuilt line carries the unit price, not the line total.
            dish.setPrice(String.valueOf(dtot));
            dish.setDiscount(pojo.getDiscount_amount());
            dish.setOffer(pojo.getOffers());
            dish.setTot_disc(pojo.getDiscount());

            // Reads the discount as adjusted by dis_per, which is only restored after this block.
            if (pojo.getDiscount() != null && !pojo.getDiscount().trim().isEmpty()) {
                if (Double.parseDouble(pojo.getDiscount()) > 0.0) {
                    totaloff = totaloff - Double.parseDouble(pojo.getDiscount());

                    if (pojo.getOffers() != null && !pojo.getOffers().trim().isEmpty()) {
                        try {
                            JSONObject offerdata = new JSONObject(pojo.getOffers());
                            if (offerdata.has("discount_type")) {
                                offerdata.getString("discount_type").equals("bogo");
                            }

                        } catch (JSONException e) {

                        }

                    } else {
                        // A line without an offer gets its discount as a percentage of the line
                        // price, e.g. 15 off 300 gives 5.
                        Double dper = ((Double.parseDouble(pojo.getDiscount()) * 100.0) / dp);
                        dish.setDis_per(pf.setFormat(String.valueOf(dper)));
                    }
                }
            }
            // Puts the line's own discount back so the order's data is left as it came from the
            // server.
            pojo.setDiscount(orig_disc);
            // A dish missing from the local catalogue stops the rebuild in the else branch below.
            DishPojo dishes = db.getDishData(pojo.getDishid(), context, null);
            if (dishes != null) {
                // The catalogue MRP replaces the order's unless the order's MRP is an empty
                // string: a null and a non-empty MRP both take the catalogue value. The saving
                // amount below follows the same rule.
                if (dishes.getMrp() != null && !dishes.getMrp().isEmpty()) {
                    if (pojo.getMrp() == null)
                        dish.setMrp(dishes.getMrp());
                    else if (!pojo.getMrp().isEmpty())
                        dish.setMrp(dishes.getMrp());
                }

                if (dishes.getSaving_amt() != null && !dishes.getSaving_amt().isEmpty()) {
                    if (pojo.getSaving_amt() == null)
                        dish.setSaving_amt(dishes.getSaving_amt());
                    else if (!pojo.getSaving_amt().isEmpty())
                        dish.setSaving_amt(dishes.getSaving_amt());
                }

                // Tax data, preferences, preference flag and open-price permission come from the
                // catalogue, overriding the preferences set from the order line above.
                dish.setTax_data(dishes.getTax_data());
                dish.setPre(dishes.getPre());
                dish.setPreflag(dishes.getPreflag());
                dish.setAllow_open_price(dishes.getAllow_open_price());
                // With line taxes, the unit tax is their total over the quantity and the rate is
                // the sum of their rates, e.g. two 9% taxes of 9 each on quantity 2 give tax_amt 9
                // and tot_tax 18.
                if (pojo.getTaxes_data() != null && !pojo.getTaxes_data().isEmpty()) {

                    double dtotaltax = 0.0;
                    double dtotaltaxper = 0.0;
                    for (Tax tax : pojo.getTaxes_data()) {
                        dtotaltax += Double.valueOf(Double.parseDouble(tax.getTax_value()));
                        dtotaltaxper += Double.parseDouble(tax.getTax_per());
                    }

                    Double eachtaxamt = dtotaltax / Long.parseLong(pojo.getQuantity());

                    dish.setTax_amt(String.valueOf(eachtaxamt));
                    dish.setTot_tax(String.valueOf(dtotaltaxper));
                } else {

                    // Without line taxes, the unit tax is price minus price without tax over
                    // quantity, e.g. 236 and 200 over 2 give 18, but only when the two differ and
                    // the catalogue dish has taxes; the rate is then the sum of the catalogue tax
                    // values. getPrice_without_tax must be non-null here.
                    if (!pojo.getPrice_without_tax().isEmpty()) {

                        if (Double.parseDouble(pojo.getPrice()) != Double.parseDouble(pojo.getPrice_without_tax())
                                && !dishes.getTax_data().isEmpty()) {

                            double pricediff = Double.parseDouble(pojo.getPrice()) - Double.parseDouble(pojo.getPrice_without_tax());
                            double totaltax = 0.0;
                            for (TaxData taxData : dishes.getTax_data()) {
                                totaltax += Double.parseDouble(taxData.getValue());
                            }

                            Double eachtaxamt = pricediff / Long.parseLong(pojo.getQuantity());

                            dish.setTax_amt(String.valueOf(eachtaxamt));
                            dish.setTot_tax(String.valueOf(totaltax));
                        } else {
                            dish.setTax_amt("0");
                            dish.setTot_tax("0");
                        }

                    } else {
                        dish.setTax_amt("0");
                        dish.setTot_tax("0");
                    }

                }

                // Offer lines take the catalogue's tax amount instead of the one derived above.
                if (pojo.getOffers() != null && !pojo.getOffers().trim().isEmpty())
                    dish.setTax_amt(dishes.getTax_amt());

                // The order's stored per-dish price wins; otherwise the catalogue price is used.
                if (pojo.getPriceperdish() != null && !pojo.getPriceperdish().trim().isEmpty())
                    dish.setPriceperdish(pojo.getPriceperdish());
                else
                    dish.setPriceperdish(dishes.getPrice());

                // The unit price without tax is the line's value over the quantity, e.g. 200 over
                // 2 gives 100, or else the unit price minus the unit tax.
                Double price_per_dish_without_tax = 0.0;
                if (pojo.getPrice_without_tax() != null && !pojo.getPrice_without_tax().trim().isEmpty()) {

                    dish.setPriceper_without_tax(pojo.getPrice_per_dish_without_tax());
                    price_per_dish_without_tax = Double.parseDouble(pojo.getPrice_without_tax()) / qtysold;
                } else {
                    dish.setPriceper_without_tax(dish.getPrice_without_tax());
                    price_per_dish_without_tax = dtot - Double.parseDouble(dish.getTax_amt());
                }

                dish.setPrice_without_tax(String.valueOf(price_per_dish_without_tax));

                String prenm = "", prefid = "";
                // Preferences are joined as "quantity X name" text with matching ids, e.g. "2 X
                // Cheese,1 X Olives" with "4,7", and each amount is divided by its own quantity,
                // so 40 for 2 becomes 20.
                if (pojo.getPreferences_json() != null && !pojo.getPreferences_json().isEmpty()) {

                    List<VarPojo> varlist = new ArrayList<>();
                    for (VarPojo varPojo : pojo.getPreferences_json()) {
                        if (!prenm.trim().isEmpty()) {
                            prenm = prenm + "," + varPojo.getQuantity() + " X " + varPojo.getName();
                            prefid = prefid + "," + varPojo.getId();
                        } else {
                            prenm = varPojo.getQuantity() + " X " + varPojo.getName();
                            prefid = varPojo.getId();
                        }

                        VarPojo var = new VarPojo();
                        Double amt = Double.parseDouble(varPojo.getAmount()) / Integer.parseInt(varPojo.getQuantity());
                        Double amt_wt = Double.parseDouble(varPojo.getAmount_wt()) / Integer.parseInt(varPojo.getQuantity());
                        var.setAmount(String.valueOf(amt));
                        var.setAmount_wt(String.valueOf(amt_wt));
                        var.setName(varPojo.getName());
                        var.setId(varPojo.getId());
                        var.setQuantity(varPojo.getQuantity());
                        varlist.add(var);
                    }


                    dish.setPrenm(prenm);
                    dish.setPrefid(prefid);
                    dish.setVarPojoList(varlist);
                } else {
                    // Lines with only the older preference list join its names and ids with commas
                    // and keep the line's preferences_json as it is.
                    if (pojo.getPre() != null && !pojo.getPre().isEmpty()) {
                        for (PreModel prn : pojo.getPre()) {
                            if (!prenm.trim().isEmpty()) {
                                prenm = prenm + "," + prn.getPrenm();
                                prefid = prefid + "," + prn.getPreid();
                            } else {
                                prenm = prn.getPrenm();
                                prefid = prn.getPreid();
                            }
                        }
                        dish.setPrenm(prenm);
                        dish.setPrefid(prefid);

                        dish.setVarPojoList(pojo.getPreferences_json());
                    } else {
                        // Without any preferences the names are empty and the id is "0".
                        dish.setPrenm("");
                        dish.setPrefid("0");
                    }

                }
                dish.setHsn_no(pojo.getHsn_no());
                dishorderlist.add(dish);
                // Dish ids must parse as int for the selection list.
                selidlist.add(Integer.parseInt(pojo.getDishid()));
            } else {
                // One missing dish abandons the whole rebuild: the loop stops and nothing is
                // posted.
                disableitem = true;
                Toast.makeText(context, pojo.getDishname() + " item disable so you can't update order.", Toast.LENGTH_SHORT).show();
                break;
            }

            // Reached only with a catalogue dish, since the missing case breaks out; the
            // catalogue's combo flag and items are written into the order's own line.
            pojo.setCombo_flag(dishes.getCombo_flag());
            pojo.setCombo_item(dishes.getCombo_item());

        }

        // Only a complete rebuild is published.
        if (!disableitem) {
            try {
                order.setOrder_id(orderid);
                order.setDetailIds(detailids);
                // A discount other than blank or "0" must be JSON, and its discount_amount becomes
                // the negative total collected above; a parse failure skips everything below, so
                // nothing is posted.
                if (order.getDiscount() != null && !order.getDiscount().trim().isEmpty()) {
                    if (!order.getDiscount().equals("0")) {
                        JSONObject ob = new JSONObject(order.getDiscount());
                        ob.put("discount_amount", String.valueOf(totaloff));
                        order.setDiscount(String.valueOf(ob));
                    }
                }

                // The shared AppConst lists are created when missing or cleared in place, then
                // filled from the rebuilt lists.
                if (AppConst.dishorederlist == null)
                    AppConst.dishorederlist = new ArrayList<>();
                else
                    AppConst.dishorederlist.clear();

                if (AppConst.selidlist == null)
                    AppConst.selidlist = new ArrayList<>();
                else
                    AppConst.selidlist.clear();

                AppConst.dishorederlist.addAll(dishorderlist);
                AppConst.selidlist.addAll(selidlist);
                // isDelivered is reset before "modifyOrder" is posted.
                AppConst.isDelivered = false;

                // The sheet is closed before the ordering screen takes over.
                if (dialog != null) {
                    if (dialog.isShowing())
                        dialog.dismiss();
                }

                EventBus.getDefault().post("modifyOrder");
            } catch (JSONException ex) {

            }
        }
    }

    /**
     * Converts each line as resetOrder does, but for a fresh order: no detail ids are kept, lines
     * with a "bogo" offer are left out, weight dishes take their purchase and use units from the
     * catalogue, and the result is posted as "add_reorder". Every dish must still exist in the
     * local catalogue, since getDishData's result is used without a null check.
     */
    private void reorder() {
        List<OrderDetailPojo> orderdetails = order.getOrder_details();
        List<DishOrderPojo> dishorderlist = new ArrayList<>();
        List<Integer> selidlist = new ArrayList<>();
        boolean isCompletedOffer = false;
        for (int i = 0; i < orderdetails.size(); i++) {
            OrderDetailPojo pojo = orderdetails.get(i);

            // BOGO offer lines are left out of the reorder
            isCompletedOffer = false;
            // isCompletedOffer is reset just above for each line, so one "bogo" line does not drop
            // the next; the quantity must parse as a whole number.
            long qtysold = Long.parseLong(pojo.getQuantity());
            double dtot, disc = 0.0, dp = Double.parseDouble(pojo.getPrice());
            Double dish_disc = 0.0;
            String orig_disc = pojo.getDiscount();
            // Same dis_per scaling as in resetOrder, undone again once the discount percentage has
            // been taken.
            if (dis_per != null && !dis_per.isEmpty()) {
                disc = Double.parseDouble(dis_per);
                if (disc > 0.0) {
                    dish_disc = (Double.parseDouble(pojo.getPrice()) * disc) / 100.0;
                    Double newprice = (Double.parseDouble(pojo.getDiscount())) - dish_disc;
                    pojo.setDiscount(pf.setFormat(newprice.toString()));
                }
            }

            // pojo is for old orders data,dishes is data for disable item list

            dtot = (dp / qtysold);

            DishOrderPojo dish = new DishOrderPojo();
            dish.setPre(pojo.getPre());
            dish.setDishname(pojo.getDishname());
            dish.setIsnew(true);
            dish.setDish_comment(pojo.getComment());
            dish.setDishid(pojo.getDishid());
            dish.setStatus(pojo.getStatus());
            dish.setQty(pojo.getQuantity());

            if (pojo.getSold_by() == null) {
                dish.setSold_by("each");
            } else {
                if (pojo.getSold_by().trim().isEmpty()) {
                    dish.setSold_by("each");
                } else
                    dish.setSold_by(pojo.getSold_by());
            }

            dish.setUnitid(pojo.getUnit_id());
            dish.setUnitname(pojo.getUnit_name());
            dish.setWeight(pojo.getWeight());
            dish.setSort_nm(pojo.getDisplay_name());
            dish.setPrice(String.valueOf(dtot));
            dish.setDiscount(pojo.getDiscount_amount());

            dish.setOffer(pojo.getOffers());
            dish.setTot_disc(pojo.getDiscount());

            if (pojo.getDiscount() != null && !pojo.getDiscount().trim().isEmpty()) {
                if (Double.parseDouble(pojo.getDiscount()) > 0.0) {

                    if (pojo.getOffers() != null && !pojo.getOffers().trim().isEmpty()) {
                        try {
                            JSONObject offerdata = new JSONObject(pojo.getOffers());
                            if (offerdata.has("discount_type")) {
                                // Marks the line so it is skipped when the lists are filled at the
                                // end of the loop.
                                if (offerdata.getString("discount_type").equals("bogo"))
                                    isCompletedOffer = true;
                            }

                        } catch (JSONException e) {

                        }

                    } else {
                        Double dper = ((Double.parseDouble(pojo.getDiscount()) * 100.0) / dp);
                        dish.setDis_per(pf.setFormat(String.valueOf(dper)));
                    }
                }
            }

            // Puts the line's own discount back.
            pojo.setDiscount(orig_disc);
            DBDishes db = new DBDishes(context);
            DishPojo dishes = db.getDishData(pojo.getDishid(), context, null);
            dish.setTax_data(dishes.getTax_data());
            dish.setPre(dishes.getPre());
            dish.setPreflag(dishes.getPreflag());
            dish.setAllow_open_price(dishes.getAllow_open_price());

            // Only dishes sold by "weight" get purchase and use units.
            if (dishes.getSold_by() != null && dishes.getSold_by().equals("weight")) {
                dish.setPurchased_unit_id(dishes.getPurchased_unit_id());
                dish.setPurchased_unit_name(dishes.getPurchased_unit_name());
                dish.setUsed_unit_id(dishes.getUsed_unit_id());
                dish.setUsed_unit_name(dishes.getUsed_unit_name());
            }

            // Same per-unit tax derivation as in resetOrder, from line taxes or from the price
            // difference.
            if (pojo.getTaxes_data() != null && !pojo.getTaxes_data().isEmpty()) {

                double dtotaltax = 0.0;
                double dtotaltaxper = 0.0;
                for (Tax tax : pojo.getTaxes_data()) {

                    dtotaltax += Double.valueOf(Double.parseDouble(tax.getTax_value()));
                    dtotaltaxper += Double.parseDouble(tax.getTax_per());
                }

                Double eachtaxamt = dtotaltax / Long.parseLong(pojo.getQuantity());

                dish.setTax_amt(String.valueOf(eachtaxamt));
                dish.setTot_tax(String.valueOf(dtotaltaxper));
            } else {

                if (!pojo.getPrice_without_tax().isEmpty()) {

                    if (Double.parseDouble(pojo.getPrice()) != Double.parseDouble(pojo.getPrice_without_tax())
                            && !dishes.getTax_data().isEmpty()) {

                        double pricediff = Double.parseDouble(pojo.getPrice()) - Double.parseDouble(pojo.getPrice_without_tax());
                        double totaltax = 0.0;
                        for (TaxData taxData : dishes.getTax_data()) {
                            totaltax += Double.parseDouble(taxData.getValue());
                        }

                        Double eachtaxamt = pricediff / Long.parseLong(pojo.getQuantity());

                        dish.setTax_amt(String.valueOf(eachtaxamt));
                        dish.setTot_tax(String.valueOf(totaltax));
                    } else {
                        dish.setTax_amt("0");
                        dish.setTot_tax("0");
                    }

                } else {
                    dish.setTax_amt("0");
                    dish.setTot_tax("0");
                }

            }

            if (pojo.getOffers() != null && !pojo.getOffers().trim().isEmpty())
                dish.setTax_amt(dishes.getTax_amt());

            if (pojo.getPriceperdish() != null && !pojo.getPriceperdish().trim().isEmpty())
                dish.setPriceperdish(pojo.getPriceperdish());
            else
                dish.setPriceperdish(dishes.getPrice());

            Double price_per_dish_without_tax = 0.0;
            if (pojo.getPrice_without_tax() != null && !pojo.getPrice_without_tax().trim().isEmpty()) {

                dish.setPriceper_without_tax(pojo.getPrice_per_dish_without_tax());
                price_per_dish_without_tax = Double.parseDouble(pojo.getPrice_without_tax()) / qtysold;
            } else {
                dish.setPriceper_without_tax(dish.getPrice_without_tax());
                price_per_dish_without_tax = dtot - Double.parseDouble(dish.getTax_amt());
            }

            dish.setPrice_without_tax(String.valueOf(price_per_dish_without_tax));

            String prenm = "", prefid = "";
            if (pojo.getPreferences_json() != null && !pojo.getPreferences_json().isEmpty()) {

                List<VarPojo> varlist = new ArrayList<>();
                for (VarPojo varPojo : pojo.getPreferences_json()) {
                    if (!prenm.trim().isEmpty()) {
                        prenm = prenm + "," + varPojo.getQuantity() + " X " + varPojo.getName();
                        prefid = prefid + "," + varPojo.getId();
                    } else {
                        prenm = varPojo.getQuantity() + " X " + varPojo.getName();
                        prefid = varPojo.getId();
                    }

                    VarPojo var = new VarPojo();
                    Double amt = Double.parseDouble(varPojo.getAmount()) / Integer.parseInt(varPojo.getQuantity());
                    Double amt_wt = Double.parseDouble(varPojo.getAmount_wt()) / Integer.parseInt(varPojo.getQuantity());
                    var.setAmount(String.valueOf(amt));
                    var.setAmount_wt(String.valueOf(amt_wt));
                    var.setName(varPojo.getName());
                    var.setId(varPojo.getId());
                    var.setQuantity(varPojo.getQuantity());
                    varlist.add(var);
                }


                dish.setPrenm(prenm);
                dish.setPrefid(prefid);
                dish.setVarPojoList(varlist);
            } else {
                if (pojo.getPre() != null && !pojo.getPre().isEmpty()) {
                    for (PreModel prn : pojo.getPre()) {
                        if (!prenm.trim().isEmpty()) {
                            prenm = prenm + "," + prn.getPrenm();
                            prefid = prefid + "," + prn.getPreid();
                        } else {
                            prenm = prn.getPrenm();
                            prefid = prn.getPreid();
                        }
                    }
                    dish.setPrenm(prenm);
                    dish.setPrefid(prefid);

                    dish.setVarPojoList(pojo.getPreferences_json());
                } else {
                    dish.setPrenm("");
                    dish.setPrefid("0");
                }

            }
            dish.setHsn_no(pojo.getHsn_no());
            // Only lines without a "bogo" offer reach the reorder lists.
            if (!isCompletedOffer) {
                dishorderlist.add(dish);
                selidlist.add(Integer.parseInt(pojo.getDishid()));
            }

        }

        // The shared AppConst lists are created when missing or cleared in place, then filled.
        if (AppConst.dishorederlist == null)
            AppConst.dishorederlist = new ArrayList<>();
        else
            AppConst.dishorederlist.clear();


        if (AppConst.selidlist == null)
            AppConst.selidlist = new ArrayList<>();
        else
            AppConst.selidlist.clear();


        AppConst.dishorederlist.addAll(dishorderlist);
        AppConst.selidlist.addAll(selidlist);

        // The ordering screen takes the shared lists up on this event.
        EventBus.getDefault().post("add_reorder");

    }


// Kitchen and bill printing dialog, and the cancel-order dialog and its flow.
    private void kitchenPrint() {

        // Kitchen tickets are printed only for types "1" and "3".
        if (M.getType(context).equals("1") || M.getType(context).equals("3")) {
            // Category printers are used when enabled and AppConst.kplist has entries; otherwise
            // one ticket goes to the single kitchen printer with its device type, advance flag and
            // paper width from settings.
            if (M.isKitchenCatPrinter(context) && AppConst.kplist != null && !AppConst.kplist.isEmpty()) {
                int i = 0, time = 0;
                // printers are staggered so each one gets time to finish its job
                for (final KitchenPrinterPojo kp : AppConst.kplist) {
                    // A printer with a blank or "0" device type is skipped, but its totlist entry
                    // still adds to the delay, so totlist needs an entry for each kplist entry;
                    // e.g. totlist [2, 3] starts the first printer at 0 ms and the second at 2000
                    // ms.
                    if (kp.getDeviceType() != null && !kp.getDeviceType().trim().isEmpty() && !kp.getDeviceType().equals("0")) {
                        // new Handler() binds to the calling thread's looper, here the main
                        // thread, so the delayed tickets run there.
                        Handler handler = new Handler();
                        handler.postDelayed(() -> kitchenreciept(kp.getCategoryid(), kp.getId(), Integer.parseInt(kp.getDeviceType()), kp.isAdv(), kp.getPaper_width()), time);
                    }
                    time += AppConst.totlist.get(i) * 1000;
                    i++;
                }
            } else
                kitchenreciept(null, null, KitchenGlobals.deviceType, M.isadvanceprint(M.key_kitchen, context), M.retriveVal(M.key_kitchen_width, context));

        }

    }

    /**
     * Full-screen prompt shown before the bill prints when there is no auto cutter and bill and
     * kitchen share a printer. It opens on the bill section; createReceiptData then swaps in the
     * kitchen alert, and "yes" shows the kitchen section and prints the tickets.
     */
    private void OpenPrintDialog() {

        cutterDialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        cutterDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        cutterDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        cutterDialog.setContentView(R.layout.dialog_printer_cutter);
        Button btn_yes, btn_no;

        btn_yes = cutterDialog.findViewById(R.id.btnyes);
        btn_yes.setTypeface(AppConst.font_medium(context));
        btn_no = cutterDialog.findViewById(R.id.btnno);
        btn_no.setTypeface(AppConst.font_medium(context));
        llcustprint = cutterDialog.findViewById(R.id.llbill);
        llkitchenprint = cutterDialog.findViewById(R.id.llkitchen);
        // The kitchen section and its alert start hidden.
        llkitchenprint.setVisibility(View.GONE);

        llkitchenalert = cutterDialog.findViewById(R.id.llkitchenalert);
        llkitchenalert.setVisibility(View.GONE);
        btn_yes.setOnClickListener(view1 -> {
            llkitchenalert.setVisibility(View.GONE);
            llkitchenprint.setVisibility(View.VISIBLE);
            // Same scheduling as kitchenPrint, except that the single-printer case also needs a
            // kitchen printer and a non-zero KitchenGlobals.deviceType.
            if (M.getType(context).equals("1") || M.getType(context).equals("3")) {
                if (M.isKitchenCatPrinter(context) && AppConst.kplist != null && !AppConst.kplist.isEmpty()) {
                    int i = 0, time = 0;
                    for (final KitchenPrinterPojo kp : AppConst.kplist) {
                        if (kp.getDeviceType() != null && !kp.getDeviceType().trim().isEmpty() && !kp.getDeviceType().equals("0")) {
                            Handler handler = new Handler();
                            handler.postDelayed(() -> kitchenreciept(kp.getCategoryid(), kp.getId(), Integer.parseInt(kp.getDeviceType()), kp.isAdv(), kp.getPaper_width()), time);
                        }
                        time += AppConst.totlist.get(i) * 1000;
                        i++;
                    }
                } else if (M.isKitchenPrinter(context) && KitchenGlobals.deviceType != 0) {
                    kitchenreciept(null, null, KitchenGlobals.deviceType, M.isadvanceprint(M.key_kitchen, context), M.retriveVal(M.key_kitchen_width, context));
                }
            }
        });

        // "No" closes the prompt without printing kitchen tickets.
        btn_no.setOnClickListener(view1 -> cutterDialog.dismiss());
        cutterDialog.show();

    }

    /**
     * The "0" tag on btnrefund tells setPT that the cancel dialog is open, so the payment modes
     * appear as chips in cc_pt; the dismiss listener below sets it to "1" again.
     */
    private void cancelDialog() {
        btnrefund.setTag("0");
        cancelDialog = new Dialog(context);
        cancelDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        cancelDialog.setContentView(R.layout.dialog_cancel_order);
        // Width uses DimenHelper's "max" variant; the height wraps the content.
        cancelDialog.getWindow().setLayout(dimenHelper.getWidth(getActivity(), context, "max"), ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout llInventory = cancelDialog.findViewById(R.id.ll_inv);

        ((TextView) cancelDialog.findViewById(R.id.tvheading)).setText(context.getString(R.string.cancel_order));
        Spinner spnreason = cancelDialog.findViewById(R.id.spnreason);
        EditText etreason = cancelDialog.findViewById(R.id.etreason);
        etreason.setTypeface(AppConst.font_regular(context));

        TextView btnsubmit = cancelDialog.findViewById(R.id.btnsubmit);

        ((TextView) cancelDialog.findViewById(R.id.tvrefund_amt)).setText(pf.setFormat(order.getGrand_total()));

        RadioButton rbYes = cancelDialog.findViewById(R.id.rbyes);
        rbYes.setTypeface(AppConst.font_regular(context));
        RadioButton rbNo = cancelDialog.findViewById(R.id.rbno);
        rbNo.setTypeface(AppConst.font_regular(context));
        ImageView ivclose = cancelDialog.findViewById(R.id.ivclose);
        cc_pt = cancelDialog.findViewById(R.id.cc_pt);
        et = cancelDialog.findViewById(R.id.etpt);
        TextInputLayout tilreason = cancelDialog.findViewById(R.id.tilreason);
        tilreason.setTypeface(AppConst.font_regular(context));
        EditText etselreason = cancelDialog.findViewById(R.id.etselreason);
        etselreason.setTypeface(AppConst.font_regular(context));
        // Loads the modes into cc_pt, so cc_pt, et and btnrefund's tag must all be set before this
        // call.
        getPaymentMode();
        // The stock return choice shows only when inventory tracking is "true"; otherwise
        // inventory_consume is cleared so the request sends null.
        if (M.getTrackInventory(context) != null && M.getTrackInventory(context).equals("true"))
            llInventory.setVisibility(View.VISIBLE);
        else {
            inventory_consume = null;
            llInventory.setVisibility(View.GONE);
        }

        // Appointments use their own reason list.
        if (order.getOrder_type() != null && order.getOrder_type().equalsIgnoreCase("appointment"))
            cda = new ArrayAdapter<>(context, R.layout.spinner_primary_row, R.id.txt, getResources().getStringArray(R.array.appointment_reason_list));
        else
            cda = new ArrayAdapter<>(context, R.layout.spinner_primary_row, R.id.txt, getResources().getStringArray(R.array.reason_list));
        spnreason.setAdapter(cda);
        spnreason.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The chosen reason is mirrored into the field that opens the spinner.
                etselreason.setText(spnreason.getSelectedItem().toString());
                // the last entry lets the user type a custom reason
                if (i == cda.getCount() - 1) etreason.setVisibility(View.VISIBLE);
                else etreason.setVisibility(View.GONE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Tapping the field opens the spinner.
        etselreason.setOnClickListener(view -> spnreason.performClick());

        btnsubmit.setOnClickListener(view -> {

            // A typed reason is required when the last entry is chosen, and a payment mode must be
            // chosen; et's text stays empty until a chip or list entry sets it.
            if (spnreason.getSelectedItemPosition() == cda.getCount() - 1 && etreason.getText().toString().trim().isEmpty())
                etreason.setError(getString(R.string.empty_reason));
            else if (et.getText().toString().trim().isEmpty())
                Toast.makeText(context, getString(R.string.empty_payment_type), Toast.LENGTH_SHORT).show();
            else {
                String reason;

                if (spnreason.getSelectedItemPosition() == cda.getCount() - 1)
                    reason = etreason.getText().toString();
                else
                    reason = String.valueOf(spnreason.getSelectedItem());
                if (M.getTrackInventory(context) != null && M.getTrackInventory(context).equals("true")) {
                    // The radio buttons' tags are the values sent; with neither checked,
                    // inventory_consume keeps its earlier value.
                    if (rbYes.isChecked()) inventory_consume = rbYes.getTag().toString();
                    else if (rbNo.isChecked())
                        inventory_consume = rbNo.getTag().toString();
                }
                // Passes the chosen mode id and the reason text on to the cancel request.
                cancelOrder(et.getTag().toString(), reason);
            }

        });
        ivclose.setOnClickListener(view -> cancelDialog.dismiss());
        // Resetting the tag makes setPT show the list dialog again for other actions.
        cancelDialog.setOnDismissListener(dialogInterface -> btnrefund.setTag("1"));
        cancelDialog.show();
    }

    /**
     * Asks the cancel PIN again when it is enabled, then calls refundOrder with the order id, the
     * chosen mode id and the reason, in that order.
     */
    private void cancelOrder(String refundid, String reason) {
        String cancelStatus = M.retriveVal(M.pin_status_cancelOrder, context);
        if (cancelStatus != null && cancelStatus.equals("enable")) {
            String cancelPin = M.retriveVal(M.pin_cancelOrder, context);
            PinLoginDialog dialog = new PinLoginDialog(context);
            dialog.setResultPin(cancelPin);
            dialog.setResult(() -> refundOrder(orderid, refundid, reason));
            dialog.show();
        } else {
            refundOrder(orderid, refundid, reason);
        }
    }

    // Loads the order's details from the server and fills the screen and the print data with them.
    private void getData() {
        // Offline, a toast shows and the reprint and more buttons are hidden.
        if (connectionDetector.isConnectingToInternet()) {
            // Shows the panel again in case a "clear" event hid it.
            llmain.setVisibility(View.VISIBLE);
            M.showLoadingDialog(context);

            OrderAPI apiService =
                    APIServiceHeader.createService(context, OrderAPI.class);

            // Fetches the order by restaurant id, restaurant unique id and orderid.
            Call<Order_DetailsPojo> call = apiService.orderDetail(M.getRestID(context), M.getRestUniqueID(context), orderid);

            call.enqueue(new Callback<Order_DetailsPojo>() {
                @Override
                public void onResponse(@NonNull Call<Order_DetailsPojo> call, @NonNull Response<Order_DetailsPojo> response) {

                    // A non-success reply hides the buttons; a success with an empty body only
                    // closes the loading dialog.
                    if (response.isSuccessful()) {

                        Order_DetailsPojo data = response.body();
                        M.hideLoadingDialog();
                        if (data != null) {

                            // The static order and jsonObj are replaced, so keys written for an
                            // earlier load, such as "isDuplicate", "split_data" or "part_amount",
                            // disappear unless they are rebuilt below.
                            order = data;
                            jsonObj = new JSONObject();
                            tm = order.getOrder_time();
                            // Five spaces keep the time column of both receipts filled when the
                            // order has no time.
                            if (tm == null) {
                                tm = "     ";
                            }

                            order_no = order.getOrder_no();
                            token = order.getToken();
                            ordertype = order.getOrder_type();
                            ordercomment = order.getOrder_comment();
                            payment_mode = order.getPayment_mode();
                            order_timestamp = order.getOrder_timestamp();
                            amount = 0.0;
                            customername = order.getCust_name();
                            customernum = order.getCust_phone();
                            cash = order.getCash();
                            return_cash = order.getChange_cash();
                            offernm = order.getOffer_name();
                            String disc_json = data.getDiscount();

                            // The header shows the invoice label, "#", the invoice number and,
                            // when present, the display token in brackets.
                            if (order.getDisplay_token() != null && !order.getDisplay_token().trim().isEmpty()) {
                                display_token = order.getDisplay_token();
                                tvorderno.setText(context.getString(R.string.invoice_no) + "#" + order_no + " (" + display_token + ")");
                            } else {
                                tvorderno.setText(context.getString(R.string.invoice_no) + "#" + order_no);
                            }

                            lldiscount.setVisibility(View.GONE);
                            if (customername != null && !customername.trim().isEmpty()) {
                                tvname.setText(context.getString(R.string.txt_customer_name) + ":" + customername);
                                tvname.setVisibility(View.VISIBLE);
                            } else {
                                tvname.setVisibility(View.GONE);
                            }

                            if (customernum != null && !customernum.trim().isEmpty()) {
                                tvphone.setText(context.getString(R.string.txt_customer_phone) + ":" + customernum);
                                tvphone.setVisibility(View.VISIBLE);
                            } else {
                                tvphone.setVisibility(View.GONE);
                            }

                            // These two order types show their channel order number and their
                            // payment mode in capitals; other types hide both rows.
                            if (order.getOrder_type() != null && (order.getOrder_type().equals("urban_piper") || order.getOrder_type().equals("werafood"))) {

                                if (order.getChannel_order_id() != null && !order.getChannel_order_id().trim().isEmpty()) {
                                    tvchannelno.setVisibility(View.VISIBLE);
                                    tvchannelno.setText(context.getString(R.string.channel_order_no) + ":" + order.getChannel_order_id());
                                }
                                if (order.getPayment_mode() != null && !order.getPayment_mode().trim().isEmpty()) {
                                    tvordertype.setVisibility(View.VISIBLE);
                                    tvordertype.setText(order.getPayment_mode().toUpperCase());
                                }
                            } else {
                                tvchannelno.setVisibility(View.GONE);
                                tvordertype.setVisibility(View.GONE);
                            }

                            // A discount of blank or "0" is skipped; otherwise the JSON is kept as
                            // a string under "discount", which createReceiptData reads back for
                            // its amount and percentage.
                            if (disc_json != null && !disc_json.trim().isEmpty() && !disc_json.equals("0")) {
                                try {
                                    JSONObject jsonObject = new JSONObject(disc_json);
                                    jsonObj.put("discount", String.valueOf(jsonObject));
                                    if (jsonObject.has("discount_amount")) {
                                        dis_amt = jsonObject.getString("discount_amount");
                                    }
                                    if (jsonObject.has("discount_per")) {
                                        dis_per = jsonObject.getString("discount_per");
                                    }


                                    // The discount row shows only for a positive amount, labelled
                                    // with the offer name when there is one.
                                    if (dis_amt != null && !dis_amt.trim().isEmpty() && Double.parseDouble(dis_amt) > 0) {
                                        lldiscount.setVisibility(View.VISIBLE);
                                        if (offernm != null && !offernm.trim().isEmpty()) {
                                            tvdiscper.setText(context.getString(R.string.txt_discount) + "\n(" + offernm + ")");
                                        } else {
                                            tvdiscper.setText(context.getString(R.string.txt_discount));
                                        }
                                        tvdiscamt.setText(pf.setFormat(dis_amt));

                                    } else {
                                        lldiscount.setVisibility(View.GONE);
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    lldiscount.setVisibility(View.GONE);
                                }
                            }

                            // Packaging and delivery charges show only when positive.
                            if (data.getPackaging_charge() != null && !data.getPackaging_charge().trim().isEmpty() && Double.parseDouble(data.getPackaging_charge()) > 0) {
                                llcharge.setVisibility(View.VISIBLE);
                                tvcharge.setText(pf.setFormat(data.getPackaging_charge()));
                            } else {
                                llcharge.setVisibility(View.GONE);
                            }

                            if (data.getDelivery_charge() != null && !data.getDelivery_charge().trim().isEmpty() && Double.parseDouble(data.getDelivery_charge()) > 0) {
                                lldelivery.setVisibility(View.VISIBLE);
                                tvdelivery.setText(pf.setFormat(data.getDelivery_charge()));
                            } else {
                                lldelivery.setVisibility(View.GONE);
                            }

                            // Status codes map to labels; an unknown code leaves the previous
                            // text. getStatus must be non-null.
                            String statusmsg = "";
                            if (order.getStatus().equals("1")) {
                                statusmsg = context.getString(R.string.txt_in_process);
                            } else if (order.getStatus().equals("2")) {
                                statusmsg = context.getString(R.string.txt_paid);
                            } else if (order.getStatus().equals("3")) {
                                statusmsg = context.getString(R.string.txt_finish);
                            } else if (order.getStatus().equals("4")) {
                                statusmsg = context.getString(R.string.cancel);
                            } else if (order.getStatus().equals("5")) {
                                statusmsg = context.getString(R.string.txt_dispatched);
                            } else if (order.getStatus().equals("6")) {
                                statusmsg = context.getString(R.string.txt_pending);
                            } else if (order.getStatus().equals("7")) {
                                statusmsg = context.getString(R.string.txt_food_ready);
                            }


                            if (statusmsg != null && !statusmsg.trim().isEmpty()) {
                                tvstatus.setText(statusmsg);
                            }


                            // The table name wins over the sitting; with neither the view becomes
                            // INVISIBLE so it keeps its space.
                            if (data.getTable_name() != null && !data.getTable_name().trim().isEmpty()) {
                                tvtable.setVisibility(View.VISIBLE);
                                tvtable.setText(data.getTable_name());
                            } else if (data.getSitting() != null && !data.getSitting().isEmpty()) {
                                tvtable.setVisibility(View.VISIBLE);
                                tvtable.setText(data.getSitting());
                            } else {
                                tvtable.setVisibility(View.INVISIBLE);
                            }

                            if (data.getSalesman_name() != null && !data.getSalesman_name().isEmpty()) {
                                tvsalesman.setVisibility(View.VISIBLE);
                                tvsalesman.setText(data.getSalesman_name());
                            }

                            // getAmount and getGrand_total must be non-null; a blank amount leaves
                            // 0.0 and a blank grand total leaves finalprice as it was.
                            if (!data.getAmount().trim().isEmpty()) {
                                amount = Float.parseFloat(data.getAmount());
                            }
                            if (!data.getGrand_total().trim().isEmpty()) {
                                finalprice = Float.parseFloat(data.getGrand_total());
                            }

                            // The shared kitchen printer lists are created if needed and emptied
                            // on each successful load; kitchenPrint and OpenPrintDialog read them.
                            if (AppConst.totlist == null) {
                                AppConst.totlist = new ArrayList<>();
                            }
                            AppConst.totlist.clear();

                            if (AppConst.kplist == null) {
                                AppConst.kplist = new ArrayList<>();
                            }
                            AppConst.kplist.clear();

                            // Only an order with lines sets the totals, their tags, the tax rows
                            // and the print lines; the jsonObj block below reads those tags.
                            if (data.getOrder_details() != null && !data.getOrder_details().isEmpty()) {

                                ItemListAdapter adapterToppings = new ItemListAdapter(context, data.getOrder_details());
                                rv.setAdapter(adapterToppings);


                                // The text is formatted through pf while the tags keep the
                                // server's strings.
                                dtvgrand.setText(pf.setFormat(data.getGrand_total()));
                                dtvgrand.setTag(data.getGrand_total());

                                dtvamt.setText(pf.setFormat(data.getAmount()));
                                dtvamt.setTag(data.getAmount());

                                // setTaxData shows the tax area again when there are taxes or
                                // extra charges.
                                lltax.setVisibility(View.GONE);

                                setTaxData(data.getTaxes_data());

                                filterItems();
                            }

                            if (order.getSplit_data() != null && !order.getSplit_data().isEmpty()) {
                                setSplit(data.getSplit_data());
                            }

                            // The guests row is hidden for a blank value or "0".
                            if (order.getNo_of_people() != null && !order.getNo_of_people().trim().isEmpty() && !order.getNo_of_people().equals("0")) {
                                tvnoppl.setVisibility(View.VISIBLE);
                                tvnoppl.setText(context.getString(R.string.no_of_person) + " : " + order.getNo_of_people());
                            } else {
                                tvnoppl.setVisibility(View.GONE);
                            }

                            if (order.getDriver_name() != null && !order.getDriver_name().trim().isEmpty()) {
                                lldriver.setVisibility(View.VISIBLE);
                                tvdriver.setText(order.getDriver_name());
                            } else {
                                lldriver.setVisibility(View.GONE);
                            }

                            // The rounding row shows for a non-zero amount; cashrounding is null
                            // otherwise so the bill leaves it out.
                            if (order.getRounding_json() != null && !order.getRounding_json().trim().isEmpty()) {
                                cashrounding = roundHelper.extractRoundJSON(order.getRounding_json());

                                if (cashrounding != null && Double.parseDouble(cashrounding) != 0) {
                                    tvrounding.setText(cashrounding);
                                    llrounding.setVisibility(View.VISIBLE);
                                } else
                                    cashrounding = null;
                            } else {
                                llrounding.setVisibility(View.GONE);
                                cashrounding = null;
                            }

                            if (order.getAppointment_start_time() != null && !order.getAppointment_start_time().isEmpty()) {
                                tvappstart.setText(context.getString(R.string.start_datetime) + ": " + order.getAppointment_start_time());
                                tvappstart.setVisibility(View.VISIBLE);
                            } else {
                                tvappstart.setVisibility(View.GONE);
                            }
                            if (order.getAppointment_end_time() != null && !order.getAppointment_end_time().isEmpty()) {
                                tvappend.setText(context.getString(R.string.end_datetime) + ": " + order.getAppointment_end_time());
                                tvappend.setVisibility(View.VISIBLE);
                            } else {
                                tvappend.setVisibility(View.GONE);
                            }

                            // A JSONException anywhere in this block skips the keys after it.
                            // getCust_address must be non-null, and the address shows and goes
                            // into jsonObj only for delivery orders.
                            try {

                                if (!order.getCust_address().trim().isEmpty()) {
                                    if (order.getDelivery_type() != null && order.getDelivery_type().equals("delivery")) {
                                        lladdress.setVisibility(View.VISIBLE);
                                        tvaddress.setText(order.getCust_address());
                                        jsonObj.put("cust_address", order.getCust_address());
                                    }
                                } else {
                                    lladdress.setVisibility(View.GONE);
                                }

                                // Part payments are drawn for pay mode "-2" orders not in status
                                // "4".
                                if (order.getPay_mode().equals("-2") && !order.getStatus().equals("4")) {
                                    setPart(order.getPart_payment_amt());
                                }


                                // The redeem JSON must hold "redeem_points",
                                // "points_per_one_currency" and "redeem_amount"; tvpointtxt's tag
                                // keeps "(points)" for the bill's redeem line.
                                if (order.getRedeem_points() != null && !order.getRedeem_points().trim().isEmpty()) {
                                    JSONObject jsonObject = new JSONObject(order.getRedeem_points());
                                    tvpointtxt.setText(context.getString(R.string.redeem_point) + "(" + jsonObject.getString("redeem_points") + ")");
                                    tvpointtxt.setTag("(" + jsonObject.getString("redeem_points") + ")");
                                    tvpointhint.setText("(" + jsonObject.getString("points_per_one_currency") + getString(R.string.txt_points) + "=1)");
                                    tvpoint.setText(pf.setFormat(jsonObject.getString("redeem_amount")));

                                    llpoint.setVisibility(View.VISIBLE);

                                    jsonObj.put("redeem_points", order.getRedeem_points());
                                }

                                // The service charge row and its key are added only when the value
                                // is positive.
                                if (order.getService_charge() != null && !order.getService_charge().trim().isEmpty()) {

                                    if (Double.parseDouble(order.getService_charge()) > 0) {
                                        llsercharge.setVisibility(View.VISIBLE);
                                        tvsercharge.setText(pf.setFormat(order.getService_charge()));
                                        jsonObj.put("service_charge", order.getService_charge());
                                    }
                                } else {
                                    llsercharge.setVisibility(View.GONE);
                                }

                                // The tip row shows only when the tip JSON has "tip_amount".
                                if (order.getTip() != null && !order.getTip().isEmpty()) {
                                    JSONObject jsonObject = new JSONObject(order.getTip());

                                    if (jsonObject.has("tip_amount")) {
                                        tvtip.setText(pf.setFormat(jsonObject.getString("tip_amount")));
                                        lltip.setVisibility(View.VISIBLE);
                                    }
                                }


                                // Fields the receipts, share, SMS and inventory helpers read from
                                // jsonObj; the totals come from the view tags set above.
                                jsonObj.put("order_status", order.getStatus());
                                jsonObj.put("pay_mode_text", payment_mode);
                                jsonObj.put("pay_mode", order.getPay_mode());
                                jsonObj.put("order_time", tm);
                                jsonObj.put("order_timestamp", order.getOrder_timestamp());
                                jsonObj.put("order_type", ordertype);
                                jsonObj.put("cash", cash);
                                jsonObj.put("return_cash", return_cash);
                                jsonObj.put("total_amt", dtvamt.getTag().toString());
                                jsonObj.put("grand_total", dtvgrand.getTag().toString());
                                jsonObj.put("order_no", order_no);
                                jsonObj.put("token", token);
                                if (display_token != null && !display_token.trim().isEmpty()) {
                                    jsonObj.put("display_token", display_token);
                                }
                                jsonObj.put("order_comment", ordercomment);
                                jsonObj.put("cust_name", customername);
                                jsonObj.put("cust_phone", customernum);
                                jsonObj.put("cust_email", order.getCust_email());
                                jsonObj.put("tax_no", order.getCust_tax_id());
                                jsonObj.put("pack_charge", order.getPackaging_charge());
                                jsonObj.put("delivery_charge", order.getDelivery_charge());
                                jsonObj.put("part_payment_amt", order.getPart_payment_amt());
                                jsonObj.put("order_status", order.getStatus());
                                jsonObj.put("rounding_json", order.getRounding_json());
                                if (order.getChannel_order_id() != null && !order.getChannel_order_id().trim().isEmpty()) {
                                    jsonObj.put("channel_no", order.getChannel_order_id());
                                }

                                if (offernm != null && !offernm.trim().isEmpty()) {
                                    jsonObj.put("offer_name", offernm);
                                }

                                jsonObj.put("tip", order.getTip());

                                jsonObj.put("cust_data", order.getCustomer_data());
                                jsonObj.put("txn_id", order.getTxn_id());
                                jsonObj.put("payment_status", order.getPayment_status());


                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                            // After an edit, types "1" and "3" print a kitchen ticket for the
                            // reloaded order.
                            if (isUpdate && (M.getType(context).equals("1") || M.getType(context).equals("3"))) {
                                kitchenPrint();
                            }

                            // The "View Image" link shows only when the order has an album image.
                            if (order.getItem_album_img_url() != null && !order.getItem_album_img_url().isEmpty()) {
                                tvviewimg.setVisibility(View.VISIBLE);
                            } else {
                                tvviewimg.setVisibility(View.GONE);
                            }


                            // When M.iswaiterloggedin is false all three buttons are hidden;
                            // otherwise the reprint buttons follow the printer and restrict
                            // settings, and hidereprint hides both.
                            if (!M.iswaiterloggedin(context)) {
                                hideButtons();
                            } else {

                                if (M.isCashPrinter(context) && !M.isCustomAllow(M.key_restrict_reprint_bill, context)) {
                                    btnp.setVisibility(View.VISIBLE);
                                } else {
                                    btnp.setVisibility(View.GONE);
                                }

                                if (M.getType(context).equals("2") || M.getType(context).equals("4") || M.isCustomAllow(M.key_restrict_reprint_kot, context)) {
                                    btnkp.setVisibility(View.GONE);
                                } else {
                                    btnkp.setVisibility(View.VISIBLE);
                                }

                                if (AppConst.hidereprint(context)) {
                                    btnp.setVisibility(View.GONE);
                                    btnkp.setVisibility(View.GONE);
                                }
                            }

                        }
                    } else {
                        // A failed reply, like onFailure below, closes the loading dialog and
                        // hides the buttons.
                        M.hideLoadingDialog();
                        hideButtons();
                    }
                }

                @Override
                public void onFailure(@NonNull Call<Order_DetailsPojo> call, @NonNull Throwable t) {
                    M.hideLoadingDialog();
                    hideButtons();
                }
            });
        } else {
            Toast.makeText(context, R.string.no_internet_error, Toast.LENGTH_SHORT).show();
            hideButtons();
        }
    }

    /**
     * Builds three things from the order's lines not in status "3": iList, the "order" array in
     * jsonObj, and prlist, where lines are merged under keys kept in pridlist. A plain line keys
     * on its dish id, a line with older preferences on the dish id plus its sorted preference ids,
     * and a weighed line on dish id, weight and unit name; merged lines sum quantity, price and
     * price without tax.
     */
    private void filterItems() {

        // All three lists are emptied so a reload does not append to the previous order.
        if (iList == null)
            iList = new ArrayList<>();
        iList.clear();

        if (pridlist == null)
            pridlist = new ArrayList<>();
        pridlist.clear();

        if (prlist == null)
            prlist = new ArrayList<>();
        prlist.clear();

        JSONArray jarr = new JSONArray();
        String prenm = "", preid = "";
        DBDishes dbCustomPrice = new DBDishes(context);
        // Reads the static order, so getData must have set it.
        for (OrderDetailPojo ord : TodaysOrderDetailFragment.order.getOrder_details()) {

            if (!ord.getStatus().equals("3")) {
                this.iList.add(ord);
                try {
                    JSONObject j1 = new JSONObject();
                    j1.put("status", ord.getStatus());
                    j1.put("dishname", ord.getDishname());
                    j1.put("dishid", ord.getDishid());
                    // cusinenm here is the server's value; the catalogue name is written into the
                    // line only further down, after this JSON is built.
                    j1.put("cusinenm", ord.getCusinenm());
                    j1.put("quantity", ord.getQuantity());
                    j1.put("price", ord.getPrice());
                    j1.put("price_wt", ord.getPrice_without_tax());
                    j1.put("priceperdish_wt", ord.getPrice_per_dish_without_tax());
                    j1.put("priceperdish", ord.getPriceperdish());
                    if (ord.getMrp() != null && !ord.getMrp().isEmpty())
                        j1.put("mrp", ord.getMrp());
                    if (ord.getSaving_amt() != null && !ord.getSaving_amt().isEmpty())
                        j1.put("saving_amt", ord.getSaving_amt());
                    j1.put("dish_comment", ord.getComment());
                    j1.put("weight", ord.getWeight());
                    j1.put("unit_name", ord.getUnit_name());
                    j1.put("unit_id", ord.getUnit_id());
                    j1.put("unit_sort_name", ord.getDisplay_name());
                    j1.put("discount", ord.getDiscount());
                    j1.put("hsn_no", ord.getHsn_no());
                    if (ord.getTaxes_data() != null && !ord.getTaxes_data().isEmpty()) {
                        JSONArray jtax = new JSONArray();
                        for (Tax pp : ord.getTaxes_data()) {
                            JSONObject j2 = new JSONObject();
                            j2.put("tax_value", pp.getTax_value());
                            j2.put("tax_per", pp.getTax_per());
                            j2.put("tax_name", pp.getTax_name());
                            jtax.put(j2);
                        }
                        j1.put("taxes_data", jtax);
                    }
                    // prenm and preid are reset for each line; they hold the line's older
                    // preference names and ids.
                    prenm = "";
                    preid = "";
                    String combo = "";
                    if (ord.getPre() != null && !ord.getPre().isEmpty()) {
                        for (PreModel pp : ord.getPre()) {
                            if (!prenm.trim().isEmpty()) {
                                prenm += "," + pp.getPrenm();
                                preid += "," + pp.getPreid();
                            } else {
                                prenm = pp.getPrenm();
                                preid = pp.getPreid();
                            }
                        }
                    }
                    // Combo and package names share one string, so the "package" value starts with
                    // the combo names before the package names.
                    if (ord.getCombo_item() != null && !ord.getCombo_item().isEmpty()) {
                        for (ComboModel co : ord.getCombo_item()) {
                            if (combo.trim().isEmpty()) {
                                combo = co.getItem_name();
                            } else {
                                combo += "," + co.getItem_name();
                            }
                        }
                        j1.put("combo", combo);
                    }
                    if (ord.getPackage_item() != null && !ord.getPackage_item().isEmpty()) {
                        for (ComboModel co : ord.getPackage_item()) {
                            if (combo.trim().isEmpty()) {
                                combo = co.getItem_name();
                            } else {
                                combo += "," + co.getItem_name();
                            }
                        }
                        j1.put("package", combo);
                    }
                    j1.put("prenm", prenm);
                    if (ord.getPreferences_json() != null && !ord.getPreferences_json().isEmpty()) {
                        JSONArray jarr1 = new JSONArray();
                        for (VarPojo vp : ord.getPreferences_json()) {
                            JSONObject j2 = new JSONObject();
                            j2.put("id", vp.getId());
                            j2.put("name", vp.getName());
                            j2.put("amount", vp.getAmount());
                            j2.put("amount_wt", vp.getAmount_wt());
                            j2.put("quantity", vp.getQuantity());
                            jarr1.put(j2);
                        }
                        j1.put("pre_array", jarr1);
                    }
                    jarr.put(j1);
                    String pre = prenm;
                    // A blank or "0" preference text or weight counts as none, e.g. weight "0" is
                    // none while "0.0" still keys as a weighed line.
                    if (pre != null && (pre.trim().isEmpty() || pre.equals("0"))) {
                        pre = null;
                    }
                    String wt = ord.getWeight();
                    if (wt != null && (wt.trim().isEmpty() || wt.equals("0"))) {
                        wt = null;
                    }

                    // The cuisine name is refreshed from the local catalogue when the dish exists
                    // there.
                    DishPojo ld = dbCustomPrice.getDishData(ord.getDishid(), context, null);
                    if (ld != null)
                        ord.setCusinenm(ld.getCusinenm());

                    // merge lines of the same dish without preferences or weight, else key by preferences or weight
                    if (!pridlist.contains(ord.getDishid()) && pre == null && wt == null) {
                        // For example two plain lines of dish 5, quantity 1 at 100 and quantity 2
                        // at 200, become one line under key "5" with quantity 3 and price 300.
                        pridlist.add(ord.getDishid());
                        prlist.add(ord);
                    } else if (pridlist.contains(ord.getDishid()) && pre == null && wt == null) {
                        int indexof = pridlist.indexOf(ord.getDishid());
                        // The merged line is a new object built from the first line, so fields not
                        // set here, such as dish id, comment, discount, line taxes and cuisine id,
                        // are absent from it.
                        OrderDetailPojo ll = new OrderDetailPojo();
                        long qty = Long.parseLong(prlist.get(indexof).getQuantity()) +
                                Long.parseLong(ord.getQuantity());
                        Double price = Double.parseDouble(prlist.get(indexof).getPrice()) +
                                Double.parseDouble(ord.getPrice());
                        Double price_wt = Double.parseDouble(prlist.get(indexof).getPrice_without_tax()) +
                                Double.parseDouble(ord.getPrice_without_tax());
                        ll.setDishname(prlist.get(indexof).getDishname());
                        ll.setCusinenm(prlist.get(indexof).getCusinenm());
                        ll.setWeight(prlist.get(indexof).getWeight());
                        ll.setDisplay_name(prlist.get(indexof).getDisplay_name());
                        ll.setCombo_item(prlist.get(indexof).getCombo_item());
                        ll.setCombo_flag(prlist.get(indexof).getCombo_flag());
                        ll.setQuantity(String.valueOf(qty));
                        ll.setPrice(String.valueOf(price));
                        ll.setPrice_without_tax(String.valueOf(price_wt));
                        ll.setPrice_per_dish_without_tax(prlist.get(indexof).getPrice_per_dish_without_tax());
                        ll.setPriceperdish(prlist.get(indexof).getPriceperdish());
                        ll.setPreferences_json(prlist.get(indexof).getPreferences_json());
                        ll.setPre(prlist.get(indexof).getPre());
                        ll.setPref(prlist.get(indexof).getPref());
                        ll.setHsn_no(prlist.get(indexof).getHsn_no());
                        ll.setPackage_item(prlist.get(indexof).getPackage_item());
                        ll.setStatus(prlist.get(indexof).getStatus());
                        prlist.set(indexof, ll);
                    }
                    else if (ord.getPre() != null && !ord.getPre().isEmpty()) {
                        // Preference ids are sorted as text so the same set in any order gives one
                        // key, e.g. ids "9,3" on dish 5 give "5,3,9"; text order puts "10" before
                        // "9".
                        String s = ord.getDishid();

                        if (preid != null && !preid.trim().isEmpty()) {
                            if (preid.contains(",")) {
                                String[] ids = preid.split(",");
                                Arrays.sort(ids);
                                String commaSeperated = TextUtils.join(",", ids);
                                s = s + "," + commaSeperated;
                            } else
                                s = s + "," + preid;
                        }

                        if (pridlist.contains(s)) {
                            int indexof = pridlist.indexOf(s);
                            OrderDetailPojo ll = new OrderDetailPojo();
                            long qty = Long.parseLong(prlist.get(indexof).getQuantity()) +
                                    Long.parseLong(ord.getQuantity());
                            Double price = Double.parseDouble(prlist.get(indexof).getPrice()) +
                                    Double.parseDouble(ord.getPrice());
                            Double price_wt = Double.parseDouble(prlist.get(indexof).getPrice_without_tax()) +
                                    Double.parseDouble(ord.getPrice_without_tax());
                            ll.setDishname(prlist.get(indexof).getDishname());
                            ll.setCusinenm(prlist.get(indexof).getCusinenm());
                            ll.setWeight(prlist.get(indexof).getWeight());
                            ll.setDisplay_name(prlist.get(indexof).getDisplay_name());
                            ll.setCombo_item(prlist.get(indexof).getCombo_item());
                            ll.setCombo_flag(prlist.get(indexof).getCombo_flag());
                            ll.setQuantity(String.valueOf(qty));
                            ll.setPrice(String.valueOf(price));
                            ll.setPrice_without_tax(String.valueOf(price_wt));
                            ll.setPrice_per_dish_without_tax(prlist.get(indexof).getPrice_per_dish_without_tax());
                            ll.setPriceperdish(prlist.get(indexof).getPriceperdish());
                            ll.setPreferences_json(prlist.get(indexof).getPreferences_json());
                            ll.setPre(prlist.get(indexof).getPre());
                            ll.setPref(prlist.get(indexof).getPref());
                            ll.setHsn_no(prlist.get(indexof).getHsn_no());
                            ll.setPackage_item(prlist.get(indexof).getPackage_item());
                            ll.setStatus(prlist.get(indexof).getStatus());
                            prlist.set(indexof, ll);
                        } else {
                            pridlist.add(s);
                            prlist.add(ord);
                        }
                    } else if (ord.getWeight() != null && !ord.getWeight().trim().isEmpty()) {
                        // For example dish 5 weighing 0.5 with unit "kg" keys as "5,0.5kg".
                        String s = ord.getDishid() + "," + ord.getWeight() + ord.getDisplay_name();
                        if (pridlist.contains(s)) {
                            int indexof = pridlist.indexOf(s);
                            OrderDetailPojo ll = new OrderDetailPojo();
                            long qty = Long.parseLong(prlist.get(indexof).getQuantity()) +
                                    Long.parseLong(ord.getQuantity());
                            Double price = Double.parseDouble(prlist.get(indexof).getPrice()) +
                                    Double.parseDouble(ord.getPrice());
                            Double price_wt = Double.parseDouble(prlist.get(indexof).getPrice_without_tax()) +
                                    Double.parseDouble(ord.getPrice_without_tax());
                            ll.setDishname(prlist.get(indexof).getDishname());
                            ll.setCusinenm(prlist.get(indexof).getCusinenm());
                            ll.setWeight(prlist.get(indexof).getWeight());
                            ll.setDisplay_name(prlist.get(indexof).getDisplay_name());
                            ll.setCombo_item(prlist.get(indexof).getCombo_item());
                            ll.setCombo_flag(prlist.get(indexof).getCombo_flag());
                            ll.setQuantity(String.valueOf(qty));
                            ll.setPrice(String.valueOf(price));
                            ll.setPrice_without_tax(String.valueOf(price_wt));
                            ll.setPrice_per_dish_without_tax(prlist.get(indexof).getPrice_per_dish_without_tax());
                            ll.setPriceperdish(prlist.get(indexof).getPriceperdish());
                            ll.setPreferences_json(prlist.get(indexof).getPreferences_json());
                            ll.setPre(prlist.get(indexof).getPre());
                            ll.setPref(prlist.get(indexof).getPref());
                            ll.setHsn_no(prlist.get(indexof).getHsn_no());
                            ll.setPackage_item(prlist.get(indexof).getPackage_item());
                            ll.setStatus(prlist.get(indexof).getStatus());
                            prlist.set(indexof, ll);
                        } else {
                            pridlist.add(s);
                            prlist.add(ord);
                        }
                    }

                } catch (JSONException e) {
                }
            }

        }
        try {
            // Stored as "order" for the receipts and the share and inventory helpers.
            jsonObj.put("order", jarr);
        } catch (JSONException e) {
        }

    }

    /**
     * Hides the on-screen reprint and more buttons when the order could not be loaded or no waiter
     * is logged in.
     */
    private void hideButtons() {
        btnp.setVisibility(View.GONE);
        btnkp.setVisibility(View.GONE);
        btnmore.setVisibility(View.GONE);
    }

    /**
     * Needs the sheet buttons bound, so it only runs from bottomDialog after they are looked up.
     */
    private void hideButtonsDialog() {
        btnchange.setVisibility(View.GONE);
        btnpartial.setVisibility(View.GONE);
        btnprint.setVisibility(View.GONE);
        btnwhatsapp.setVisibility(View.GONE);
        btnsharebill.setVisibility(View.GONE);
        btnsend.setVisibility(View.GONE);
        btnrefund.setVisibility(View.GONE);
        btnupdate.setVisibility(View.GONE);
        btnkitchenprint.setVisibility(View.GONE);
        btninvoice.setVisibility(View.GONE);
        btneditcust.setVisibility(View.GONE);
    }

    /**
     * Takes the part-payment JSON array, stores it in jsonObj and the order, and draws one row per
     * payment with its mode and amount. With exactly one payment an amount-due row follows, e.g. a
     * grand total of 500 and one payment of 200 show 300 due, stored as "part_amt_due"; with more
     * payments that key is removed, since org.json's put with a null value removes the mapping.
     */
    private void setPart(String data) {
        try {
            jsonObj.put("part_amount", data);
            TodaysOrderDetailFragment.order.setPart_payment_amt(data);
            JSONArray jarr = new JSONArray(data);
            // part_amt is recomputed from zero so repeated calls do not add up.
            part_amt = 0;
            // An empty array leaves the previous rows in place; data must be JSON array text.
            if (jarr.length() > 0) {
                llpart.removeAllViews();
                for (int i = 0; i < jarr.length(); i++) {
                    JSONObject jo = jarr.getJSONObject(i);
                    Double amt = Double.parseDouble(jo.getString("amount"));
                    part_amt += amt;
                    View vi = LayoutInflater.from(context).inflate(R.layout.split_row, null);
                    LinearLayout lltax = vi.findViewById(R.id.lls);
                    TextView tvamt = vi.findViewById(R.id.tvamt);
                    TextView tvmode = vi.findViewById(R.id.tvmode);
                    TextView tt = vi.findViewById(R.id.txt);
                    tt.setText(context.getString(R.string.txt_amount_paid));
                    tvmode.setText(jo.getString("payment_mode_text"));
                    tvamt.setText(pf.setFormat(jo.getString("amount")));
                    llpart.addView(lltax);
                }
                if (jarr.length() == 1) {
                    Double amount = Double.parseDouble(TodaysOrderDetailFragment.order.getGrand_total()) - part_amt;
                    View vi = LayoutInflater.from(context).inflate(R.layout.split_row, null);
                    LinearLayout lltax = vi.findViewById(R.id.lls);
                    TextView tvamt = vi.findViewById(R.id.tvamt);
                    TextView tt = vi.findViewById(R.id.txt);
                    tt.setText(context.getString(R.string.amount_due));
                    LinearLayout llpt = vi.findViewById(R.id.llpt);
                    llpt.setVisibility(View.GONE);
                    tvamt.setText(pf.setFormat(String.valueOf(amount)));
                    jsonObj.put("part_amt_due", String.valueOf(amount));
                    llpart.addView(lltax);
                } else {
                    jsonObj.put("part_amt_due", (Object) null);
                }
            }
        } catch (JSONException e) {
        }
    }

    /**
     * Draws one row per split payment and stores the amounts and modes as "split_data"; an empty
     * list leaves the existing rows untouched.
     */
    private void setSplit(ArrayList<SplitPojo> data) {
        if (data != null && !data.isEmpty()) {
            llsplit.removeAllViews();
            JSONArray jarr = new JSONArray();
            try {
                for (SplitPojo pp : data) {
                    View vi = LayoutInflater.from(context).inflate(R.layout.split_row, null);
                    LinearLayout lltax = vi.findViewById(R.id.lls);
                    TextView tvamt = vi.findViewById(R.id.tvamt);
                    TextView tvmode = vi.findViewById(R.id.tvmode);
                    // Split rows use 16dp text for both amount and mode.
                    tvamt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                    tvmode.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                    tvamt.setText(pp.getSplit_amount());
                    tvmode.setText(pp.getPayment_mode());
                    llsplit.addView(lltax);

                    JSONObject jj = new JSONObject();
                    jj.put("split_amount", pp.getSplit_amount());
                    jj.put("payment_mode", pp.getPayment_mode());
                    jarr.put(jj);
                }
                jsonObj.put("split_data", jarr);
            } catch (JSONException e) {
            }
        }
    }

    /**
     * Adds one row per non-zero tax as "name(rate%)", or the bare name when the rate is null, and
     * stores them as "taxes"; then one row per extra charge as "mode(charges_per%)" from the
     * order's extra-charges JSON, stored unchanged as "extra_charges". The area shows when either
     * part adds rows.
     */
    void setTaxData(ArrayList<Tax> taxData) {
        lltax.removeAllViews();
        try {
            if (taxData != null && !taxData.isEmpty()) {
                lltax.setVisibility(View.VISIBLE);
                JSONArray jarr = new JSONArray();
                for (Tax ln : taxData) {
                    // Only the exact string "0" is skipped, so "0.00" still gets a row.
                    if (!ln.getTax_value().equals("0")) {
                        String amount = pf.setFormat(ln.getTax_value());
                        String text;
                        if (ln.getTax_per() != null)
                            text = ln.getTax_name() + "(" + ln.getTax_per() + "%)";
                        else
                            text = ln.getTax_name();
                        setCustomRow(text, amount);
                        JSONObject j1 = new JSONObject();
                        j1.put("tax_name", ln.getTax_name());
                        j1.put("tax_per", ln.getTax_per());
                        j1.put("tax_value", ln.getTax_value());
                        jarr.put(j1);
                    }
                }
                jsonObj.put("taxes", jarr);
            }

            if (TodaysOrderDetailFragment.order.getExtra_charges() != null && !TodaysOrderDetailFragment.order.getExtra_charges().isEmpty()) {
                // Each charge needs "payment_mode_name", "charges_per" and "charges_value"; a
                // malformed entry stops the rows after it.
                JSONArray jcharges = new JSONArray(TodaysOrderDetailFragment.order.getExtra_charges());
                for (int i = 0; i < jcharges.length(); i++) {
                    JSONObject jo = jcharges.getJSONObject(i);
                    String text = jo.getString("payment_mode_name") + "(" + jo.getString("charges_per") + "%)";
                    String amount = pf.setFormat(jo.getString("charges_value"));
                    setCustomRow(text, amount);
                }
                jsonObj.put("extra_charges", TodaysOrderDetailFragment.order.getExtra_charges());
                lltax.setVisibility(View.VISIBLE);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Rows are added to lltax, the tax area bound in initview.
     */
    private void setCustomRow(String text, String amount) {
        View vi = LayoutInflater.from(context).inflate(R.layout.tax_row, null);
        LinearLayout ll = vi.findViewById(R.id.ll);
        TextView tt = vi.findViewById(R.id.tvtext);
        TextView tv = vi.findViewById(R.id.tvvalue);
        tt.setText(text);
        tv.setText(amount);
        lltax.addView(ll);
    }

    /**
     * The parameters are used by position whatever their names: from cancelOrder the first is the
     * order id, the second the chosen payment mode id and the third the reason text, and the
     * request puts them in those same slots along with inventory_consume, the current time and the
     * grand total.
     */
    void refundOrder(String cancel_reason, String cancel_note, String cancelMode) {

        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            OrderAPI orderAPI = APIServiceHeader.createService(context, OrderAPI.class);
            Call<SuccessPojo> call;

            // Orders with a B2B invoice go through the e-invoice cancel endpoint with the same
            // fields.
            if (order.getB2b_invoice_available() != null
                    && order.getB2b_invoice_available().equals("yes")) {
                call = orderAPI.cancelEInvoiceorder(
                        M.getRestID(context),
                        M.getRestUniqueID(context),
                        cancel_reason,
                        inventory_consume,
                        cancelMode,
                        dateTimeFormat.ymdhms.format(new Date()),
                        order.getGrand_total(),
                        cancel_note);
            } else {
                call = orderAPI.cancelorder(
                        M.getRestID(context),
                        M.getRestUniqueID(context),
                        cancel_reason,
                        inventory_consume,
                        cancelMode,
                        dateTimeFormat.ymdhms.format(new Date()),
                        order.getGrand_total(),
                        cancel_note);
            }
            call.enqueue(new Callback<SuccessPojo>() {
                @Override
                public void onResponse(Call<SuccessPojo> call, Response<SuccessPojo> response) {
                    if (response.isSuccessful()) {
                        SuccessPojo pojo = response.body();
                        M.hideLoadingDialog();
                        // Success is signalled here by 0, while changePT and updatePart test for
                        // 1.
                        if (pojo != null && pojo.getSuccess() == 0) {
                            // For types "1" and "3", isCancel is set before kitchenPrint() is
                            // called, once the server has accepted the cancel.
                            if (M.getType(context).equals("1") || M.getType(context).equals("3")) {
                                isCancel = true;
                                kitchenPrint();
                            }
                            // The inventory helper receives jsonObj before the reload below
                            // replaces it.
                            InventoryHelper helper = new InventoryHelper(context);
                            helper.cancelOrder(jsonObj);

                            if (cancelDialog != null && cancelDialog.isShowing())
                                cancelDialog.dismiss();
                            // Status, buttons and status text change at once; the reload below
                            // redraws the screen, and its cancel label then replaces the refund
                            // text.
                            order.setStatus("4");
                            try {
                                jsonObj.put("order_status", "4"); // order cancelled
                            } catch (JSONException exception) {
                            }
                            btnrefund.setVisibility(View.GONE);
                            btnupdate.setVisibility(View.GONE);
                            btnchange.setVisibility(View.GONE);
                            btnpartial.setVisibility(View.GONE);
                            tvstatus.setText(R.string.refund);
                            EventBus.getDefault().post("updatePT");
                            // getData's reply arrives after the local tables below have been
                            // updated.
                            getData();

                            // Table or sitting orders cancel their offline copy; "Take Away" and
                            // "Dinein" orders mark the saved local order as "4" only when invoice
                            // number, order time and both restaurant ids all match.
                            if (order.getTable_name() != null && !order.getTable_name().trim().isEmpty() || order.getSitting() != null && !order.getSitting().isEmpty()) {
                                DBOfflineOrder dbOfflineOrder = new DBOfflineOrder(context);
                                OfflineOrder offlineOrder = dbOfflineOrder.fetchData(order);
                                if (offlineOrder != null)
                                    dbOfflineOrder.cancelorder(offlineOrder.getId());
                            } else if (order.getOrder_type() != null && (order.getOrder_type().equals("Take Away") || order.getOrder_type().equals("Dinein"))) {
                                DBOrder dborder = new DBOrder(context);
                                LocalOrderPojo localOrderPojo = dborder.getInfo(order_no);
                                if (localOrderPojo != null) {
                                    try {
                                        String localOrderPojo_order_json = localOrderPojo.getOrder();
                                        JSONObject object = new JSONObject(localOrderPojo_order_json);
                                        if (object.getString("order_no").equals(order_no) &&
                                                object.getString("order_time").equals(order.getOrder_time()) &&
                                                object.getString("restaurant_id").equals(M.getRestID(context)) &&
                                                object.getString("rest_unique_id").equals(M.getRestUniqueID(context))) {
                                            object.put("order_status", "4");
                                            localOrderPojo.setOrder(String.valueOf(object));
                                            dborder.updateOrder(localOrderPojo);
                                        }
                                    } catch (JSONException exception) {
                                    }

                                }
                            }

                            // With M.key_reelo allowed, ReeloDialog is told about the cancelled
                            // invoice.
                            if (M.isCustomAllow(M.key_reelo, context))
                                ReeloDialog.cancelOrderReelo(order.getOrder_no(), context);

                            // For pay mode "-6" with the canteen setting on, the wallet balance is
                            // refreshed.
                            if (M.isCustomAllow(M.canteen, context) && order.getPay_mode().equals("-6")) {
                                // for canteen app
                                checkBal();
                            }
                        }
                    } else {
                        // A failed HTTP reply only closes the loading dialog; a reply with a
                        // non-zero success code closes it above and changes nothing else.
                        M.hideLoadingDialog();
                    }
                }

                @Override
                public void onFailure(Call<SuccessPojo> call, Throwable t) {
                    M.hideLoadingDialog();
                }

            });
        } else {
            M.showToast(context, getString(R.string.no_internet_error));
        }
    }

    // for canteen app
    public void checkBal() {

        // Looks up the customer locally by the order's phone and asks the server for the wallet
        // balance of the first match's first card; when the reply's success is 1 the stored
        // balance is updated, keyed by the order's customer id.
        DBCustomer dbCustomer = new DBCustomer(context);
        List<CustomerPojo> customerPojos = dbCustomer.searchCustomer(order.getCust_phone());
        // Being offline and having no local customer both end in the no-internet toast; the first
        // customer must have at least one card.
        if (connectionDetector.isConnectingToInternet() && !customerPojos.isEmpty()) {

            WalletAPI walletAPI = APIServiceHeader.createService(context, WalletAPI.class);
            Call<SuccessPojo> call;
            call = walletAPI.checkBalance(
                    M.getRestID(context),
                    customerPojos.get(0).getId(),
                    customerPojos.get(0).getCard_data().get(0).getId());
            call.enqueue(new Callback<SuccessPojo>() {
                @Override
                public void onResponse(Call<SuccessPojo> call, Response<SuccessPojo> response) {
                    if (response.isSuccessful()) {
                        SuccessPojo pojo = response.body();
                        if (pojo != null && pojo.getSuccess() == 1) {
                            DBCustomer dbCustomer = new DBCustomer(context);
                            dbCustomer.updateCustBal(pojo.getCurrent_balance(), order.getCust_id());
                        }
                    }
                }

                @Override
                public void onFailure(Call<SuccessPojo> call, Throwable t) {
                }
            });

        } else {
            Toast.makeText(context, R.string.no_internet_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Loads the payment modes from the local table, or from the server when it is empty, then
     * calls setPT. While the change-payment dialog is showing the order's current mode is left
     * out, matched by id against pay_mode locally and by name against payment_mode from the
     * server.
     */
    void getPaymentMode() {
        DBPaymentType db = new DBPaymentType(context);
        List<PaymentModePojo> payment_details = db.getPaymenttype();

        if (payment_details != null && !payment_details.isEmpty()) {
            if (plist == null)
                plist = new ArrayList<>();
            // plist and pnmlist are rebuilt together so their indexes stay aligned.
            plist.clear();
            plist.addAll(payment_details);
            pnmlist.clear();

            int index = 0;
            int remove_index = -1;
            for (PaymentModePojo pojo : plist) {
                pnmlist.add(pojo.getType());
                if (changePTDialog != null && changePTDialog.isShowing() &&
                        order.getPayment_mode() != null) {
                    // For example modes Cash with id 1 and Card with id 2 and a pay_mode of "2"
                    // leave only Cash; with duplicates the last match is the one removed.
                    if (pojo.getId().equals(order.getPay_mode()))
                        remove_index = index;
                }
                index++;
            }

            if (remove_index > -1) {
                plist.remove(remove_index);
                pnmlist.remove(remove_index);
            }
            setPT();
        } else {
            // Offline with an empty local table nothing happens.
            if (connectionDetector.isConnectingToInternet()) {
                OrderAPI orderAPI = APIServiceHeader.createService(context, OrderAPI.class);
                Call<List<PaymentModePojo>> call;

                call = orderAPI.getPaymentMode(M.getRestID(context), M.getRestUniqueID(context));
                call.enqueue(new Callback<List<PaymentModePojo>>() {
                    @Override
                    public void onResponse(Call<List<PaymentModePojo>> call, Response<List<PaymentModePojo>> response) {

                        if (response.isSuccessful()) {
                            List<PaymentModePojo> payment_details = response.body();

                            if (payment_details != null) {

                                if (plist == null) plist = new ArrayList<>();
                                plist.clear();
                                plist.addAll(payment_details);

                                if (plist != null && !plist.isEmpty()) {

                                    pnmlist.clear();

                                    int index = 0;
                                    int remove_index = -1;
                                    for (PaymentModePojo pojo : plist) {
                                        pnmlist.add(pojo.getType());
                                        if (changePTDialog != null && changePTDialog.isShowing() &&
                                                order.getPayment_mode() != null) {
                                            if (pojo.getType().equals(order.getPayment_mode()))
                                                remove_index = index;
                                        }
                                        index++;
                                    }
                                    // From the server the current mode is kept for pay mode "-2"
                                    // orders.
                                    if (remove_index > -1 && !order.getPay_mode().equals("-2")) {
                                        plist.remove(remove_index);
                                        pnmlist.remove(remove_index);
                                    }
                                    setPT();
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<List<PaymentModePojo>> call, Throwable t) {

                    }
                });
            }
        }
    }

    /**
     * While the cancel dialog is open, shown by btnrefund's tag "0", the modes become
     * single-choice chips that set et's tag and text; otherwise a list dialog opens. In the list,
     * a pay mode "-2" order takes the pick as a part payment through payBill, and any other order
     * fills et.
     */
    private void setPT() {

        if (plist != null && !plist.isEmpty()) {
            if (btnrefund.getTag() != null && btnrefund.getTag().toString().equals("0")) {

                // A "-6" order gets an extra entry with id "-6" named by the wallet setting;
                // getPaymentMode clears both lists first, so it is added once per call.
                if (order.getPay_mode().equals("-6")) {
                    // for canteen app
                    PaymentModePojo pojo = new PaymentModePojo();
                    pojo.setId("-6");
                    pojo.setType(M.retriveVal(M.key_wallet_name, context));
                    pojo.setIs_rounding_on("off");
                    plist.add(pojo);
                    pnmlist.add(pojo.getType());
                }
                // Labels are copied in plist order, so a chip's index is also its plist index.
                String[] pit = new String[pnmlist.size()];
                for (int i = 0; i < pnmlist.size(); i++) pit[i] = pnmlist.get(i);

                new ChipCloud.Configure()
                        .chipCloud(cc_pt)
                        .selectedFontColor(ContextCompat.getColor(context, R.color.white))
                        .deselectedFontColor(ContextCompat.getColor(context, R.color.medium_grey))
                        .selectTransitionMS(500)
                        .deselectTransitionMS(250)
                        .mode(ChipCloud.Mode.SINGLE)
                        .labels(pit)
                        .typeface(AppConst.font_medium(context))
                        .allCaps(false)
                        .gravity(FlowLayout.Gravity.LEFT)
                        .textSize(getResources().getDimensionPixelSize(R.dimen.chip_textsize))
                        .verticalSpacing(getResources().getDimensionPixelSize(R.dimen.vertical_spacing))
                        .minHorizontalSpacing(getResources().getDimensionPixelSize(R.dimen.min_horizontal_spacing))
                        .chipListener(new ChipListener() {
                            @Override
                            public void chipSelected(int index) {
                                et.setTag(plist.get(index).getId());
                                et.setText(plist.get(index).getType());
                            }

                            @Override
                            public void chipDeselected(int index) {
                                // Deselecting clears both, which the cancel submit then treats as
                                // no mode chosen.
                                et.setTag("");
                                et.setText("");
                            }
                        })
                        .build();
            } else {

                final Dialog dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_inactive_table);

                Window window = dialog.getWindow();
                window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                ImageView ivclose = (ImageView) dialog.findViewById(R.id.ivclose);
                ivclose.setOnClickListener(view -> dialog.dismiss());

                ListView lvtable = (ListView) dialog.findViewById(R.id.lvtable);
                TextView tvheading = (TextView) dialog.findViewById(R.id.tvheading);
                tvheading.setText(context.getString(R.string.txt_payment_list));
                lvtable.setAdapter(new ArrayAdapter(context, R.layout.inactive_table_row, R.id.txt, pnmlist));

                lvtable.setOnItemClickListener((adapterView, view, i, l) -> {
                    // sel_pt_pos keeps the picked index for payBill.
                    if (order.getPay_mode().equals("-2")) {
                        sel_pt_pos = i;
                        dialog.dismiss();
                        payBill(null);
                    } else {
                        et.setText(plist.get(i).getType());
                        et.setTag(plist.get(i).getId());
                        et.setError(null);
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        }
    }

    /**
     * Appends a payment of the remaining amount to the part-payment list, e.g. grand total 500
     * minus part_amt 200 gives 300, with the picked mode's name and id, the current time and an
     * optional transaction id. The order and jsonObj hold the new list before updatePart sends it
     * and before the server answers.
     */
    private void payBill(String txn_id) {

        try {
            Double amt = Double.parseDouble(order.getGrand_total()) - part_amt;
            String part_payment_amt = order.getPart_payment_amt();
            // getPart_payment_amt must be JSON array text.
            JSONArray jsonArray = new JSONArray(part_payment_amt);

            JSONObject object = new JSONObject();
            String time = dateTimeFormat.ymdhms.format(new Date());
            object.put("payment_mode_text", plist.get(sel_pt_pos).getType());
            object.put("payment_mode", plist.get(sel_pt_pos).getId());
            object.put("amount", amt);
            object.put("paid_at", time);
            if (txn_id != null)
                object.put("txn_id", txn_id);

            jsonArray.put(object);
            order.setPart_payment_amt(String.valueOf(jsonArray));
            jsonObj.put("part_payment_amt", order.getPart_payment_amt());
            updatePart(String.valueOf(jsonArray), time);
        } catch (JSONException e) {
        }
    }

    /**
     * Sends the new mode id as the type, with the waiter id and the transaction id, and on success
     * 1 stores the mode name in the order, payment_mode and jsonObj; any other code shows the
     * server's message.
     */
    public void changePT(String type, String val, String txn_id) {
        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            OrderAPI orderAPI = APIServiceHeader.createService(context, OrderAPI.class);
            Call<SuccessPojo> call;

            call = orderAPI.updateOrderPayment(
                    M.getRestID(context),
                    M.getRestUniqueID(context),
                    orderid,
                    type,
                    M.getWaiterid(context),
                    txn_id);

            call.enqueue(new Callback<SuccessPojo>() {
                @Override
                public void onResponse(Call<SuccessPojo> call, Response<SuccessPojo> response) {
                    // The loading dialog closes before the reply is examined.
                    M.hideLoadingDialog();
                    if (response.isSuccessful()) {
                        SuccessPojo pojo = response.body();
                        if (pojo.getSuccess() == 1) {
                            // The order and its reprint keep the mode name (val), while the request sends type.
                            // The dialog is assumed to be open when this succeeds.
                            order.setPayment_mode(val);
                            payment_mode = val;
                            order.setTxn_id(txn_id);
                            try {
                                jsonObj.put("pay_mode_text", val);
                                jsonObj.put("txn_id", txn_id);
                            } catch (JSONException e) {
                            }
                            EventBus.getDefault().post("updatePT");
                            Toast.makeText(context, R.string.update_success_msg, Toast.LENGTH_SHORT).show();
                            changePTDialog.dismiss();
                        } else {
                            Toast.makeText(context, pojo.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void onFailure(Call<SuccessPojo> call, Throwable t) {
                    M.hideLoadingDialog();
                }
            });
        } else {
            M.showToast(context, context.getString(R.string.no_internet_error));
        }
    }

    /**
     * Sends the full part-payment list with its paid time. On success 1, "dinein" orders with a
     * table id update their offline copy by invoice number, and others update the saved local
     * order JSON and set its part-payment flag to "no"; the partial button is then hidden and
     * setPart redraws the rows from the sent list.
     */
    public void updatePart(String part_pay_txt, String paid_at) {
        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            OrderAPI orderAPI = APIServiceHeader.createService(context, OrderAPI.class);
            Call<SuccessPojo> call;

            call = orderAPI.updatePayment(
                    M.getRestID(context),
                    M.getRestUniqueID(context),
                    orderid,
                    part_pay_txt, paid_at);

            call.enqueue(new Callback<SuccessPojo>() {
                @Override
                public void onResponse(Call<SuccessPojo> call, Response<SuccessPojo> response) {
                    M.hideLoadingDialog();
                    if (response.isSuccessful()) {
                        SuccessPojo pojo = response.body();
                        if (pojo.getSuccess() == 1) {
                            if (order.getOrder_type() != null && order.getOrder_type().equals("dinein") &&
                                    order.getTable_id() != null && !order.getTable_id().isEmpty()) {
                                DBOfflineOrder dbOfflineOrder = new DBOfflineOrder(context);
                                dbOfflineOrder.updatePart(part_pay_txt, order.getOrder_no());

                            } else {
                                DBOrder dborder = new DBOrder(context);
                                LocalOrderPojo localOrderPojo = dborder.getInfo(order_no);
                                if (localOrderPojo != null) {
                                    try {
                                        String localOrderPojo_order_json = localOrderPojo.getOrder();
                                        JSONObject object = new JSONObject(localOrderPojo_order_json);
                                        object.put("part_payment_amt", part_pay_txt);
                                        object.put("part_payment_flag", "no");
                                        Log.d(TAG, "json:" + object);
                                        localOrderPojo.setOrder(String.valueOf(object));
                                        dborder.updateOrder(localOrderPojo);
                                    } catch (JSONException exception) {
                                    }
                                }
                            }
                            btnpartial.setVisibility(View.GONE);
                            EventBus.getDefault().post("updatePT");
                            setPart(part_pay_txt);
                        }else{
                            Toast.makeText(context, pojo.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void onFailure(Call<SuccessPojo> call, Throwable t) {
                    M.hideLoadingDialog();
                }
            });
        } else {
            M.showToast(context, context.getString(R.string.no_internet_error));
        }
    }


    // Builds the receipt text and sends it to the printer or to the print activity
    private boolean createReceiptData() {

        StringBuilder printData = new StringBuilder();

        // The logo and footer image are decoded only when their file exists in AppConst.folder_dir
        // and its print setting is on.
        File imgFile = new File(AppConst.folder_dir + "logo.png");
        File imgfooterFile = new File(AppConst.folder_dir + "footerimg.png");
        Bitmap myBitmap = null, footerImg = null;
        if (imgFile.exists() && M.getCustomPrint(M.key_logo, context)) {
            myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
        }
        if (imgfooterFile.exists() && M.getCustomPrint(M.key_footer_img, context)) {
            footerImg = BitmapFactory.decodeFile(imgfooterFile.getAbsolutePath());
        }
        // Any exception in this block, such as a missing JSON key or an unparsable number, ends
        // the method with false; for device type 5 the logo may already have printed by then.
        try {
            // The bill width must be applied before any line is padded.
            pf.setPaperSize(M.retriveVal(M.key_bill_width, context));
            // Types below 5 take $...$ markup tags; type 5 prints the logo bitmap at once through
            // AidlUtil and the text at the end; other types get plain text.
            if (Globals.deviceType < 5) {
                printData.append("$codepage3$");
                printData.append("$al_center$$al_center$");
                if (M.getCustomPrint(M.key_brandName, context)) {
                    // Large paper prints the brand name in tall text, small paper in bold wide
                    // text.
                    if (pf.setSize != pf.smallsize) {
                        printData.append("$bigh$ $al_center$");
                        printData.append(pf.padLine2(M.getBrandName(context), "") + " $big$ \n\n");
                    } else {
                        printData.append("$bold$$bigl$ $al_center$");
                        printData.append(pf.padLine2(M.getBrandName(context), "") + " $big$ $unbold$\n\n");
                    }
                }
            } else if (Globals.deviceType == 5) {
                if (myBitmap != null) {
                    AidlUtil.getInstance().printBitmap(myBitmap);
                }
                if (M.getCustomPrint(M.key_brandName, context)) {
                    printData.append(pf.padLine2(M.getBrandName(context), "") + "\n\n");
                }
            } else {// other printer types
                if (M.getCustomPrint(M.key_brandName, context)) {
                    printData.append(pf.padLine2(M.getBrandName(context), "") + "\n\n");
                }
            }
            // location
            if (M.getCustomPrint(M.key_location, context)) {
                printData.append(pf.padLine2(M.getRestName(context), "") + "\n");
            }
            // address
            if (M.getCustomPrint(M.key_outlet_address, context))
                printData.append(pf.padLine4(M.getRestAddress(context)) + "\n");
            // phone
            if (M.getCustomPrint(M.key_outlet_phone, context))
                printData.append(pf.padLine2(context.getString(R.string.txt_phone) + ": " + M.getRestPhoneNumber(context), "") + "\n");
            // gst
            if (M.getCustomPrint(M.key_outlet_tax_no, context) && M.getGST(context) != null && !M.getGST(context).trim().isEmpty()) {
                printData.append(pf.padLine4(M.getGST(context)) + "\n");
            }

            printData.append(pf.divider() + "\n");

            // For types "2" and "4" the label reads salesman instead of order by.
            String ordertypename = getString(R.string.txt_order_by);
            if (M.getType(context).equals("2") || M.getType(context).equals("4")) {
                ordertypename = getString(R.string.txt_salesman);
            }
            String tm = this.tm;
            if (tm != null && !tm.isEmpty()) {
                // Only this local copy of tm is turned into dmyhms text, so the field keeps its
                // ymdhms text for the next print.
                tm = dateTimeFormat.dmyhms.format(dateTimeFormat.convertStringToDate(tm, dateTimeFormat.ymdhms));
            }
            // With the order-by setting off only the time prints; large paper puts the name and
            // time on one line and small paper on two.
            if (!M.getCustomPrint(M.key_order_by, context)) {
                printData.append(pf.padLine2(tm, "") + "\n");
            } else if (pf.setSize != pf.smallsize) {
                printData.append(pf.padLine2(ordertypename + " : " + M.getWaitername(context), tm) + "\n");
            } else {
                printData.append(pf.padLine2(ordertypename + " : " + M.getWaitername(context), "") + "\n");//waitername
                printData.append(pf.padLine2(tm, "") + "\n");//time
            }

            // Pay mode "0" prints no payment line.
            if (M.getCustomPrint(M.key_payment_type, context) && !order.getPay_mode().equals("0")) {
                if (payment_mode != null && !payment_mode.trim().isEmpty())
                    printData.append(pf.padLine2(context.getString(R.string.payment_by) + " : " + payment_mode, "") + "\n");//payment mode
            }

            String temptoken = "";
            // The display token prints when M.isAllowDT allows it and one exists; otherwise token
            // prints only with the token setting on.
            if (!(M.isAllowDT(context) && display_token != null && !display_token.trim().isEmpty())) {
                if (M.getCustomPrint(M.key_token, context))
                    temptoken = token;
            } else {
                temptoken = display_token;
            }
            if (temptoken != null && !temptoken.trim().isEmpty()) {
                if (Globals.deviceType < 5) {
                    printData.append("$al_center$$bigw$");
                    printData.append(pf.padLine2(context.getResources().getString(R.string.txt_token) + " # " + temptoken, "") + " $big$\n");
                } else {
                    printData.append(pf.padLine2(context.getResources().getString(R.string.txt_token) + " # " + temptoken, "") + "\n");
                }
                printData.append(pf.divider() + "\n");
            }//token


            // With the invoice setting off the label is blank, but the line still carries its
            // right-hand value.
            String invoiceno = context.getString(R.string.invoice_no) + " # " + order_no;
            if (!M.getCustomPrint(M.key_invoice_no, context)) {
                invoiceno = "";
            }

            // The right side shows the table name, or the sitting when the table id is "0",
            // nothing for the three order types listed, and the order type otherwise; ordertype
            // must be non-null here.
            if (order.getTable_name() != null && !order.getTable_name().trim().isEmpty()) {// dine in table
                printData.append(pf.padLine2(invoiceno, getString(R.string.table).toUpperCase() + " #" + order.getTable_name()) + "\n");//tableno
            } else if (order.getTable_id() != null && order.getTable_id().trim().equals("0") && order.getSitting() != null && !order.getSitting().isEmpty()) {
                printData.append(pf.padLine2(invoiceno, " #" + order.getSitting()) + "\n");//sitting
            } else if (ordertype.equals("barcode_payment") || ordertype.equals("urban_piper") || ordertype.equals("werafood")) {
                printData.append(pf.padLine2(invoiceno, "") + "\n");
            } else {
                printData.append(pf.padLine2(invoiceno, ordertype) + "\n");//ordertype
            }

            // The duplicate label depends only on this setting.
            if (M.getCustomPrint(M.key_print_duplicate, context)) {
                printData.append(pf.padLine4(getString(R.string.duplicate)) + "\n");//duplicate print
            }

            printData.append(pf.divider() + "\n");
            // channel order number
            if (ordertype.equals("urban_piper") || ordertype.equals("werafood")) {
                if (order.getChannel_order_id() != null && !order.getChannel_order_id().trim().isEmpty()) {
                    String channel_order_id = "";
                    if (!M.getCustomPrint(M.key_channelno, context)) {
                        channel_order_id = "";
                    } else {
                        channel_order_id = context.getString(R.string.channel_order_no) + " # " + order.getChannel_order_id();
                    }
                    printData.append(pf.padLine2(channel_order_id, order.getPayment_mode()) + "\n");
                    printData.append(pf.divider() + "\n");

                }
            }
            // customer details
            if (!customername.isEmpty()) {
                // customer name
                if (M.getCustomPrint(M.key_cust_name, context))
                    printData.append(pf.padLine2(context.getString(R.string.txt_customer_name) + " " + customername, "") + "\n");
                //cust address
                if (M.getCustomPrint(M.key_cust_address, context) && order.getCust_address() != null && !order.getCust_address().isEmpty()) {
                    // Name, address and phone print inside the customer block, which runs only
                    // when customername is non-empty, and customername must be non-null; an
                    // address or phone without a name is not printed.
                    printData.append(pf.padLine2(order.getCust_address(), "") + "\n");//cust_address
                }
                // customernum
                if (M.getCustomPrint(M.key_cust_phone, context) && !customernum.isEmpty())
                    printData.append(pf.padLine2(context.getString(R.string.txt_customer_phone) + " " + customernum, "") + "\n");
                printData.append(pf.divider() + "\n");
            }
            //order comment
            if (M.getCustomPrint(M.key_order_note, context) && ordercomment != null && !ordercomment.isEmpty()) {
                printData.append(pf.padLine2(ordercomment, "") + "\n");
                printData.append(pf.divider() + "\n");
            }

            // customer tax number
            String taxno = "";//cust taxno
            // taxno keeps the customer tax number for the QR code and the advance print data.
            if (M.getCustomPrint(M.key_cust_taxno, context) && order.getCust_tax_id() != null && !order.getCust_tax_id().isEmpty()) {
                taxno = order.getCust_tax_id();
                printData.append(pf.padLine2(order.getCust_tax_id(), "") + "\n");
                printData.append(pf.divider() + "\n");
            }
            // The customer data JSON's card number prints when its setting is on.
            if (order.getCustomer_data() != null && !order.getCustomer_data().isEmpty()) {
                JSONObject jsonObject = new JSONObject(order.getCustomer_data());
                // customer card no
                if (M.getCustomPrint(M.key_cust_cardno, context) && jsonObject.has("card_no")) {
                    printData.append(pf.padLine2(jsonObject.getString("card_no"), "") + "\n");
                    printData.append(pf.divider() + "\n");
                }
            }
            if (M.getCustomPrint(M.key_transid, context)) {
                if (order.getTxn_id() != null && !order.getTxn_id().trim().isEmpty()) {
                    String txnid = order.getTxn_id();
                    printData.append(pf.padLine2(txnid, "") + "\n");
                    printData.append(pf.divider() + "\n");
                }
            }

            //item details

            printData.append(pf.padLine1(context.getString(R.string.item), getString(R.string.txt_qty), getString(R.string.txt_rate), getString(R.string.txt_amount)) + "\n");
            printData.append(pf.divider() + "\n");


            int totalquantity = 0, totalItem = 0;
            double total_saving = 0.0;
            // filterItems put no status "3" lines into prlist, so each line in it prints.
            for (int i = 0; i < prlist.size(); i++) {
                OrderDetailPojo pasrdata = prlist.get(i);
                if (order.getStatus().equals("4") || order.getStatus().equals("4") || !pasrdata.getStatus().equals("3")) {
                    totalItem++;
                    String qty = pasrdata.getQuantity();
                    // Quantities must be whole numbers; totalquantity sums them and totalItem
                    // counts the lines.
                    totalquantity = Integer.parseInt(qty) + totalquantity;
                    String dish = pasrdata.getDishname();

                    String amount = pasrdata.getPrice();
                    String unitPrice = pasrdata.getPriceperdish();

                    // With the price-without-tax setting, amounts and unit prices exclude tax.
                    if (M.isPriceWT(context)) {
                        amount = pasrdata.getPrice_without_tax();
                        unitPrice = pasrdata.getPrice_per_dish_without_tax();
                    }

                    // A zero unit price is derived from the amount, e.g. 150 over 3 gives 50.0.
                    if (Double.parseDouble(unitPrice) == 0) {
                        unitPrice = (Double.parseDouble(amount) / Long.parseLong(qty)) + "";
                    }
                    // A positive weight is appended to the name with its unit, e.g. "Rice 0.5kg".
                    if (pasrdata.getWeight() != null && !pasrdata.getWeight().trim().isEmpty() && Double.parseDouble(pasrdata.getWeight()) > 0) {
                        String weight = pasrdata.getWeight() + pasrdata.getDisplay_name();
                        dish = dish + " " + weight;
                    }
                    printData.append(pf.padLine1(dish, qty, pf.setFormat(unitPrice), pf.setFormat(amount)) + "\n");// items

                    String mrpdiscount = "";
                    String saving = "";
                    // total_saving sums each non-zero saving even when the item saving line is
                    // off, and the MRP prints only alongside a saving.
                    if (pasrdata.getSaving_amt() != null && !pasrdata.getSaving_amt().isEmpty() && Double.parseDouble(pasrdata.getSaving_amt()) != 0.0) {
                        total_saving += Double.parseDouble(pasrdata.getSaving_amt());
                        if (M.getCustomPrint(M.key_item_saving, context)) {
                            saving = "SAVING " + pf.setFormat(pasrdata.getSaving_amt());
                            if (M.getCustomPrint(M.key_item_mrp, context) && pasrdata.getMrp() != null && !pasrdata.getMrp().isEmpty())
                                mrpdiscount = "MRP." + pf.setFormat(pasrdata.getMrp());
                        }
                    }
                    if (!mrpdiscount.isEmpty() || !saving.isEmpty())
                        printData.append(pf.padLine2(mrpdiscount, saving) + "\n");

                    // Preferences print with their amounts, or without tax when that setting is
                    // on; the older list prints names with prices.
                    if (pasrdata.getPreferences_json() != null && !pasrdata.getPreferences_json().isEmpty()) {
                        for (VarPojo preModel : pasrdata.getPreferences_json()) {
                            String amt = preModel.getAmount();
                            if (M.isPriceWT(context)) {
                                amt = preModel.getAmount_wt();
                            }
                            printData.append(pf.padLine2("    " + preModel.getQuantity() + " X " + preModel.getName() + "-" + pf.setFormat(amt), "   ") + "\n");// item modifiers
                        }
                    } else if (pasrdata.getPre() != null && !pasrdata.getPre().isEmpty()) {
                        for (PreModel preModel : pasrdata.getPre()) {
                            String premodifiers = preModel.getPrenm() + "-" + pf.setFormat(preModel.getPreprice());
                            printData.append(pf.padLine1("    " + premodifiers, "", "", "") + "\n");// item modifiers
                        }
                    }
                    // hsn number
                    if (M.getCustomPrint(M.key_hsn_no, context) && pasrdata.getHsn_no() != null && !pasrdata.getHsn_no().trim().isEmpty()) {
                        printData.append(pf.padLine1(context.getString(R.string.txt_hsn) + pasrdata.getHsn_no(), "", "", "") + "\n");
                    }

                    // getCombo_flag must be non-null; combo items print under the line only when
                    // it is "true".
                    if (pasrdata.getCombo_flag().equals("true") && pasrdata.getCombo_item() != null && !pasrdata.getCombo_item().isEmpty()) {
                        for (ComboModel comboModel : pasrdata.getCombo_item()) {
                            dish = comboModel.getItem_name();
                            printData.append(pf.padLine1(dish, "", "", "") + "\n");// combo items
                        }
                    }

                    if (pasrdata.getPackage_item() != null && !pasrdata.getPackage_item().isEmpty()) {
                        for (ComboModel comboModel : pasrdata.getPackage_item()) {
                            dish = comboModel.getItem_name();
                            printData.append(pf.padLine1(dish, "", "", "") + "\n");// package items
                        }
                    }

                    // Item taxes print on one line separated by tabs, each as name@rate%-value,
                    // e.g. "Tax@9%-9.00".
                    if (M.getCustomPrint(M.key_item_taxes, context)) {
                        if (pasrdata.getTaxes_data() != null && !pasrdata.getTaxes_data().isEmpty()) {
                            List<String> tax = new ArrayList<>();
                            for (Tax taxModel : pasrdata.getTaxes_data()) {
                                tax.add(taxModel.getTax_name() + "@" + taxModel.getTax_per() + "%" + "-" + pf.setFormat(taxModel.getTax_value()));
                            }
                            String phrase = TextUtils.join("\t", tax);
                            printData.append(pf.padLine2(phrase, "") + "\n");//item taxes
                        }
                    }
                    // discount
                    if (M.getCustomPrint(M.key_item_discount, context) && pasrdata.getDiscount() != null && !pasrdata.getDiscount().trim().isEmpty() && Double.parseDouble(pasrdata.getDiscount()) > 0) {
                        printData.append(pf.padLine2("  ", context.getString(R.string.txt_discount) + " " + pf.setFormat(pasrdata.getDiscount())) + "\n");// item discount
                    }
                    //item notes
                    if (M.getCustomPrint(M.key_item_comment, context) && pasrdata.getComment() != null && !pasrdata.getComment().isEmpty()) {
                        printData.append(pf.padLine2("   " + pasrdata.getComment(), "") + "\n");
                    }
                }
            }// line
            printData.append(pf.divider() + "\n");

            //total items and total quantity
            if (M.getCustomPrint(M.key_qty_totitem, context)) {
                printData.append(pf.padLine2(context.getString(R.string.txt_items) + ":" + totalItem, getString(R.string.txt_qty) + ":" + totalquantity) + "\n");
                printData.append(pf.divider() + "\n");
            }
            // subtotal
            if (M.getCustomPrint(M.key_subtotal, context)) {
                // The subtotal comes from dtvamt's tag.
                String subtotal = dtvamt.getTag().toString();
                printData.append(pf.padLine2(context.getString(R.string.txt_subtotal), pf.setFormat(subtotal)) + "\n");// sub total
            }
            //---------redeem point///
            if (M.getCustomPrint(M.key_loyalty_points, context)) {
                if (order.getRedeem_points() != null && !order.getRedeem_points().trim().isEmpty()) {
                    // Uses tvpointtxt's tag and tvpoint's text set in getData.
                    String reedeem_txt = context.getString(R.string.redeem_point) + tvpointtxt.getTag().toString();// input redeem point
                    printData.append(pf.padLine2(reedeem_txt, pf.setFormat(tvpoint.getText().toString())) + "\n");//redeem points

                    if (Globals.deviceType < 5) {
                        printData.append(" $small$ " + (pf.padLine2((tvpointhint.getText().toString()), "  ")) + "$big$ \n");//point to amount
                    } else {
                        printData.append(pf.padLine2(tvpointhint.getText().toString(), "  ") + "\n");//point to amount
                    }
                }
            }
            // taxvalue totals the order taxes whether or not the list prints; the QR code and the
            // advance print use it.
            double taxvalue = 0.0;
            // tax data
            if (order.getTaxes_data() != null && !order.getTaxes_data().isEmpty()) {

                for (Tax taxModel : order.getTaxes_data()) {
                    taxvalue += Double.parseDouble(taxModel.getTax_value());
                    if (M.getCustomPrint(M.key_tax_list, context))
                        printData.append(pf.padLine2(taxModel.getTax_name() + " @" + taxModel.getTax_per() + "%", pf.setFormat(taxModel.getTax_value())) + "\n");// order taxes
                }
            }

            // service charge
            if (M.getCustomPrint(M.key_service_charge, context) && order.getService_charge() != null && !order.getService_charge().trim().isEmpty()) {
                // The service charge label is the custom text from settings.
                String servicecharge = M.retriveVal(M.key_custom_service_charge, context);
                printData.append(pf.padLine2(servicecharge, pf.setFormat(order.getService_charge())) + "\n");// service charge
            }
            // packing charge
            if (M.getCustomPrint(M.key_packaging_charge, context) && order.getPackaging_charge() != null && !order.getPackaging_charge().trim().isEmpty() && Double.valueOf(Double.parseDouble(order.getPackaging_charge())) > 0) {
                printData.append(pf.padLine2(context.getString(R.string.txt_packaging_charge), order.getPackaging_charge()) + "\n");// packaging charge
            }
            // delivery charge
            if (M.getCustomPrint(M.key_delivery_charge, context) && order.getDelivery_charge() != null && !order.getDelivery_charge().trim().isEmpty() && Double.valueOf(Double.parseDouble(order.getDelivery_charge())) > 0) {
                printData.append(pf.padLine2(context.getString(R.string.delivery_charges), pf.setFormat(order.getDelivery_charge())) + "\n");// delivery charge
            }
            // extra charge
            if (M.getCustomPrint(M.key_extra_charge, context) && order.getExtra_charges() != null && !order.getExtra_charges().isEmpty()) {
                JSONArray jsonArrayCharges = new JSONArray(order.getExtra_charges());
                for (int i = 0; i < jsonArrayCharges.length(); i++) {
                    JSONObject jsonObject = jsonArrayCharges.getJSONObject(i);
                    String unitName = jsonObject.getString("payment_mode_name") + "(" + jsonObject.getString("charges_per") + "%)";
                    String unitPrice = pf.setFormat(jsonObject.getString("charges_value"));
                    printData.append(pf.padLine2(unitName, unitPrice) + "\n");
                }
            }

            // Rounding prints only when cashrounding was kept non-null and non-zero by getData.
            if (M.getCustomPrint(M.key_cash_rounding, context) && cashrounding != null && Double.parseDouble(cashrounding) != 0) {
                printData.append(pf.padLine2(context.getString(R.string.cash_rounding), pf.setFormat(cashrounding)) + "\n");
            }
            // tip
            if (M.getCustomPrint(M.key_tip, context) && order.getTip() != null && !order.getTip().isEmpty()) {
                JSONObject jsonObject = new JSONObject(order.getTip());
                if (jsonObject.has("tip_amount")) {
                    printData.append(pf.padLine2(context.getString(R.string.txt_tip), pf.setFormat(jsonObject.getString("tip_amount"))) + "\n");// tip
                }
            }
            // The discount comes from the "discount" JSON that getData stored, which must hold
            // "discount_amount"; the amount line adds it back to the grand total, e.g. 450 plus 50
            // gives 500.
            double amt = 0;
            String discount_amount = "0", disc_per = "";
            if (jsonObj.has("discount")) {
                JSONObject jsonobject = new JSONObject(jsonObj.getString("discount"));
                discount_amount = jsonobject.getString("discount_amount");
                if (jsonobject.has("discount_per")) {
                    disc_per = jsonobject.getString("discount_per");
                    if (disc_per != null && !disc_per.isEmpty()) {
                        disc_per = "(" + disc_per + "%)";
                    }
                }
            }

            amt = Double.parseDouble(dtvgrand.getTag().toString()) + Double.parseDouble(discount_amount);// grand total without discount
            if (M.getCustomPrint(M.key_amount, context)) {
                printData.append(pf.padLine2(context.getString(R.string.amount), pf.setFormat(String.valueOf(amt))) + "\n");// amount
            }

            if (M.getCustomPrint(M.key_discount, context) && discount_amount != null && !discount_amount.isEmpty() && Double.parseDouble(discount_amount) != 0.0) {
                printData.append(pf.padLine2(context.getString(R.string.txt_discount) + disc_per, pf.setFormat(discount_amount)) + "\n");// total discount
            }

            if (M.getCustomPrint(M.key_total_saving, context)) {
                printData.append(pf.padLine2(context.getString(R.string.total_saving), pf.setFormat(String.valueOf(total_saving))) + "\n");// total saving
            }

            if (M.getCustomPrint(M.key_total, context)) {
                if (Globals.deviceType < 5) {
                    printData.append("$al_center$ $bighw$" + (pf.padLine3(getString(R.string.txt_total), pf.setFormat(dtvgrand.getTag().toString()))) + "$big$");// grand total
                } else {
                    printData.append(pf.padLine3(getString(R.string.txt_total), pf.setFormat(dtvgrand.getTag().toString())));
                }
                printData.append("\n\n");
            }


            // Status "4" adds the refund banner under the total.
            if (order.getStatus().equals("4")) {
                if (Globals.deviceType < 5) {
                    printData.append("$bighw$" + (pf.padLine3(getString(R.string.refund), "")) + "$big$\n\n");// refund
                } else {
                    printData.append(pf.padLine3(getString(R.string.refund), "") + "\n\n");// refund
                }
            }

            // Each split payment prints its amount and mode.
            if (order.getSplit_data() != null && !order.getSplit_data().isEmpty()) {
                for (SplitPojo splitPojo : order.getSplit_data()) {
                    printData.append(pf.padLine2(context.getString(R.string.txt_amount_paid), pf.setFormat(splitPojo.getSplit_amount())) + "\n");// amount paid
                    printData.append(pf.padLine2(context.getString(R.string.payment_type), splitPojo.getPayment_mode()) + "\n");// payment type
                }
            }
            // For pay mode "-2" each part payment prints; with exactly one and the order not in
            // status "4", the amount due is the grand total minus that payment.
            if (order.getPay_mode().equals("-2") && order.getPart_payment_amt() != null && !order.getPart_payment_amt().trim().isEmpty()) {
                JSONArray partArray = new JSONArray(order.getPart_payment_amt());
                for (int i = 0; i < partArray.length(); i++) {
                    JSONObject jsonObject = partArray.getJSONObject(i);
                    printData.append(pf.padLine2(context.getString(R.string.txt_amount_paid), pf.setFormat(jsonObject.getString("amount"))) + "\n");// amount paid
                    printData.append(pf.padLine2(context.getString(R.string.payment_type), jsonObject.getString("payment_mode_text")) + "\n");
                }
                if (!order.getStatus().equals("4") && partArray.length() == 1) {
                    JSONObject jsonObject = partArray.getJSONObject(0);
                    Double paybal = Double.parseDouble(dtvgrand.getTag().toString()) - Double.parseDouble(jsonObject.getString("amount"));
                    printData.append(pf.padLine2(context.getString(R.string.amount_due), pf.setFormat(String.valueOf(paybal))) + "\n");
                }
            }

            // return cash
            if (M.getCustomPrint(M.key_change_cash, context) && cash != null && return_cash != null && !return_cash.trim().isEmpty() && Double.parseDouble(return_cash) != 0) {
                // Cash and change print only when the change is non-zero and cash is set.
                printData.append("\n");
                printData.append(pf.padLine2(context.getString(R.string.txt_cash), pf.setFormat(cash)) + "\n");//cash amount

                printData.append(pf.padLine2(context.getString(R.string.txt_change), pf.setFormat(return_cash)) + "\n");//return cash
            }
            // The delivery address prints for delivery orders other than those two types; the
            // order type and getCust_address must be non-null.
            if (order.getOrder_type() != null && !order.getOrder_type().equals("urban_piper") && !order.getOrder_type().equals("werafood")) {
                if (!order.getCust_address().trim().isEmpty() && order.getDelivery_type() != null && !order.getDelivery_type().trim().isEmpty() && order.getDelivery_type().equalsIgnoreCase("delivery")) {
                    printData.append(pf.padLine2(context.getString(R.string.delivery_address), "") + "\n");
                    printData.append(pf.padLine2(order.getCust_address(), "") + "\n");
                }
            }
            printData.append(pf.divider() + "\n");

            // An empty footer text prints the thank-you and visit-again lines instead.
            if (M.getCustomPrint(M.key_footer_text, context)) {
                if (M.getreceipt_footer(context).isEmpty()) {
                    printData.append(pf.padLine4(context.getString(R.string.txt_thanku)) + "\n");
                    printData.append(pf.padLine4(context.getString(R.string.txt_visitagain)) + "\n");
                } else {
                    printData.append(pf.padLine4(M.getreceipt_footer(context)) + "\n");
                }
            }
            if (Globals.deviceType < 5) {
                printData.append("$al_center$");
            }
            printData.append(pf.defFooterTxt());

            // With the QR setting on, a QR code from customer tax number, order time, tax total
            // and grand total replaces the footer image.
            if (M.getCustomPrint(M.key_qrcode_ksa, context)) {
                Bitmap bm = pf.generateQRCode(pf.generateQRCodeTxt(taxno, order.getOrder_time(), pf.setFormat(String.valueOf(taxvalue)), pf.setFormat(dtvgrand.getTag().toString())));
                if (bm != null) {
                    if (Globals.deviceType == 5) {
                        AidlUtil.getInstance().printBitmap(bm);
                    } else if (Globals.deviceType < 5) {
                        if (pf.setSize != pf.smallsize) {
                            printData.append("$al_center$ " + Globals.getImageDataPosPrinterLogo(bm));
                        } else {
                            printData.append(Globals.getImageDataPosPrinterLogo(bm));
                        }
                    }
                }

            } else {
                if (footerImg != null) {
                    if (Globals.deviceType == 5) {
                        AidlUtil.getInstance().printBitmap(footerImg);
                    } else if (Globals.deviceType < 5) {
                        if (pf.setSize != pf.smallsize) {
                            printData.append("$al_center$ " + Globals.getImageDataPosPrinterLogo(footerImg));
                        } else {
                            printData.append(Globals.getImageDataPosPrinterLogo(footerImg));
                        }
                    }
                }
            }

            // Line feeds and the cut tag end the markup.
            if (Globals.deviceType < 5) {
                printData.append("\n\n$intro$$intro$$intro$$intro$$cutt$$intro$");
            }

            Log.d(TAG, "customer data----");
            Log.d(TAG, String.valueOf(printData));


            // Types below 5 and type 11 go to a print activity as plain text; with advance bill
            // printing, GlobalsNew also gets receipt type "2" and a JSON with the text and the QR
            // fields, and PrintActivityNew is used.
            if (Globals.deviceType < 5 || Globals.deviceType == 11) {
                if (M.isadvanceprint(M.key_bill, context)) {
                    GlobalsNew.setReceipttype("2");
                    JSONObject mainObject = new JSONObject();
                    mainObject.put("data", printData.toString());
                    mainObject.put("orderTime", order.getOrder_time());
                    mainObject.put("taxAmount", pf.setFormat(String.valueOf(taxvalue)));
                    mainObject.put("custTax", taxno);
                    mainObject.put("grandTotal", pf.setFormat(dtvgrand.getTag().toString()));
                    GlobalsNew.setJsonObject(mainObject);
                }
                Intent intent = null;
                if (M.isadvanceprint(M.key_bill, context)) {
                    intent = new Intent(getActivity(), PrintActivityNew.class);
                } else {
                    intent = new Intent(getActivity(), PrintActivity.class);
                }
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_TEXT, printData.toString());
                intent.putExtra("internal", "1");
                intent.setType("text/plain");
                startActivity(intent);
            } else if (Globals.deviceType == 5) {

                // Type 5 prints directly, cuts, opens the drawer and shows the payment mode and
                // total on the display.
                printData.append("\n\n\n");
                AidlUtil.getInstance().printText(printData.toString(), pf.sunmi_font, true, false);
                AidlUtil.getInstance().cuttpaper();
                AidlUtil.getInstance().openDrawer();
                AidlUtil.getInstance().lcdmessage(payment_mode, "Total : " + dtvgrand.getTag().toString());
            }
        } catch (Exception e) {
            Log.d(TAG, "print error:" + e.getMessage());
            return false;
        }

        // After the bill, a showing cutter prompt switches to the kitchen alert; kitchenreciept
        // closes it.
        if (cutterDialog != null) {
            if (cutterDialog.isShowing()) {
                llcustprint.setVisibility(View.GONE);
                llkitchenalert.setVisibility(View.VISIBLE);
                llkitchenprint.setVisibility(View.GONE);
            }
        }
        return true;

    }

    /**
     * Builds one kitchen ticket, as text and as a JSON object, for the prlist lines whose cuisine
     * id is in cuisineids, or for all lines when it is null or blank. The JSON is saved in DBKP
     * under the invoice number and time and given to KitchenGlobalsNew.printLabel, and the ticket
     * is sent only when a kitchen or category printer is configured. Only a non-JSON exception
     * returns false, and that leaves the cutter prompt open.
     */
    private boolean kitchenreciept(String cuisineids, String printerid, int printType, boolean isAdvance, String printersize) {

        StringBuilder billcontent = new StringBuilder();
        if (printType < 5) {
            billcontent.append("$al_center$$al_center$");
        }
        JSONObject object = new JSONObject();
        // The kitchen width must be applied before any line is padded.
        pf.setPaperSize(printersize);
        try {
            // The display token is used when allowed and present, otherwise token, with no token
            // setting checked here.
            String Str_token = (M.isAllowDT(context) && display_token != null && !display_token.trim().isEmpty()) ? display_token : token;

            // Optional blank lines above the ticket.
            if (M.getCustomPrint(M.key_top_space, context)) {
                billcontent.append("\n\n\n");
            }

            // The heading shows the first category of the list, e.g. "3,7" gives category "3",
            // when the cuisine setting is on.
            if (cuisineids != null && !cuisineids.isEmpty() &&
                    M.getCustomPrint(M.key_kot_cuisine, context)) {
                String catID = "";
                if (cuisineids.contains(",")) {
                    catID = cuisineids.split(",")[0];
                } else {
                    catID = cuisineids;
                }
                if (catID != null && !catID.isEmpty()) {
                    String cat = new DBCusines(context).getCategorynm(catID);
                    billcontent.append(pf.padLine2(cat, "") + "\n");
                }
            }

            // The heading label is the table name, then the sitting, else the token label.
            String stringEL = context.getResources().getString(R.string.txt_token);
            if (order.getTable_name() != null && !order.getTable_name().trim().isEmpty()) {
                stringEL = order.getTable_name();
            } else if (order.getSitting() != null && !order.getSitting().isEmpty()) {
                stringEL = order.getSitting();
            }

            if (printType < 5) {
                billcontent.append("$al_center$$bigw$");
                // CANCELLED prints for status "4" or while isCancel is set.
                if (order.getStatus().equals("4") || isCancel) {
                    object.put("status", "CANCELLED");
                    billcontent.append(pf.padLine2("CANCELLED", "") + "\n");
                }
                billcontent.append(pf.padLine2(stringEL + " # " + Str_token, "") + "$big$\n");
            } else {
                if (order.getStatus().equals("4") || isCancel) {
                    object.put("status", "CANCELLED");
                    billcontent.append(pf.padLine2("CANCELLED", "") + "\n");
                }
                billcontent.append(pf.padLine2(stringEL + " # " + Str_token, "") + "\n");
            }

            String title = M.getRestName(context);
            billcontent.append(pf.padLine2(title, "") + "\n");
            object.put("restname", title);

            billcontent.append(pf.divider() + "\n");
            String order_string = getString(R.string.invoice_no);
            billcontent.append(pf.padLine2(order_string + " # " + order_no, "") + "\n");
            billcontent.append(pf.divider() + "\n");

            String time_tm = getString(R.string.txt_order_by);
            if (!M.getCustomPrint(M.key_order_by, context)) {
                billcontent.append(pf.padLine2(tm, "") + "\n");
            } else {
                // setSize is held by the class, so it reflects the setPaperSize call above.
                if (PrintFormat.setSize != PrintFormat.smallsize) {
                    billcontent.append(pf.padLine2(time_tm + " : " + M.getWaitername(context), tm) + "\n");
                } else {
                    billcontent.append(pf.padLine2(time_tm + " : " + M.getWaitername(context), "") + "\n");
                    billcontent.append(pf.padLine2(tm, "") + "\n");
                }
            }
            object.put("orderby", M.getWaitername(context));
            object.put("time", tm);

            // Channel orders print their channel number and mode; others record table or sitting
            // in the JSON, or print the payment line with the order type.
            if (order.getOrder_type() != null && (order.getOrder_type().equals("urban_piper") || order.getOrder_type().equals("werafood"))
                    && order.getChannel_order_id() != null && !order.getChannel_order_id().trim().isEmpty()) {
                String orderid = context.getString(R.string.channel_order_no) + " # " + order.getChannel_order_id();

                billcontent.append(pf.padLine2(orderid, order.getPayment_mode()) + "\n");
                object.put("paymentmode", order.getPayment_mode());
                object.put("channelorderid", order.getChannel_order_id());
            } else {
                if (order.getTable_name() != null && !order.getTable_name().trim().isEmpty()) {
                    object.put("table", order.getTable_name());
                } else if (order.getSitting() != null && !order.getSitting().isEmpty()) {
                    object.put("sitting", order.getSitting());
                } else {
                    if (!order.getPay_mode().equals("0") && payment_mode != null && !payment_mode.trim().isEmpty()) {
                        object.put("paymentmode", payment_mode);
                        billcontent.append(pf.padLine2(context.getString(R.string.payment_by) + " : " + payment_mode, ordertype) + "\n");
                    } else {
                        billcontent.append(pf.padLine2("", ordertype) + "\n");
                    }
                }
            }

            object.put("token", Str_token);
            object.put("order_no", getString(R.string.invoice_no) + " # " + order_no);
            object.put("ordertype", ordertype);

            billcontent.append(pf.divider() + "\n");
            String customerdetais = "";
            // Name and phone print by their settings, tab-separated; the JSON carries both either
            // way.
            if (M.getCustomPrint(M.key_kot_custnm, context) && customername != null && !customername.isEmpty()) {
                customerdetais = customername;
            }
            if (M.getCustomPrint(M.key_kot_custph, context) && customernum != null && !customernum.isEmpty()) {
                customerdetais = customerdetais + "\t" + customernum;
            }
            if (customerdetais != null && !customerdetais.trim().isEmpty()) {
                billcontent.append(pf.padLine2(getString(R.string.customer) + "\t" + customerdetais, "") + " \n");
                billcontent.append(pf.divider() + "\n");
            }
            object.put("custph", customernum);
            object.put("custnm", customername);

            if (ordercomment != null && !ordercomment.isEmpty()) {
                billcontent.append(pf.padLine2(context.getString(R.string.order_cmt) + " \t" + ordercomment, "") + "\n");
                object.put("ordercmt", getString(R.string.order_cmt) + " \t" + ordercomment);
                billcontent.append(pf.divider() + "\n");
            }

            // Large font wraps the item block in $bigw$ and $big$ for markup types.
            boolean islargefont = M.isCustomAllow(M.key_large_font, context);
            if (islargefont && printType < 5) {
                billcontent.append("$bigw$");
            }

            JSONArray itemarray = new JSONArray();
            for (int i = 0; i < prlist.size(); i++) {
                OrderDetailPojo name = prlist.get(i);
                JSONObject object1 = new JSONObject();
                Boolean same = false;
                // An empty cuisineids prints every item. Otherwise the list is split on commas
                // with the spaces around them removed, so "3, 7" gives ["3","7"]. An item is
                // printed only if its cuisine id matches one of these exactly.
                if (cuisineids == null || cuisineids.trim().isEmpty()) {
                    same = true;
                } else {
                    List<String> data = Arrays.asList(cuisineids.split("\\s*,\\s*"));
                    same = data.contains(name.getCusineid());
                }
                if (same) {

                    String quantityText = name.getQuantity();
                    String dish_nm = "";
                    // When allowed, the second dish name comes first on its own line.
                    if (M.getCustomPrint(M.key_kot_itemname, context)) {
                        dish_nm = name.getDishname();
                    }

                    if (M.getCustomPrint(M.key_kot_other_itemname, context) && name.getSecond_dish_name() != null
                            && !name.getSecond_dish_name().isEmpty()) {
                        if (dish_nm.isEmpty()) {
                            dish_nm = name.getSecond_dish_name();
                        } else {
                            dish_nm = name.getSecond_dish_name() + "\n" + dish_nm;
                        }
                    }

                    object1.put("qty", quantityText);
                    object1.put("name", dish_nm);
                    object1.put("cusineid", name.getCusineid());
                    String weightitem = "";
                    if (name.getWeight() != null && !name.getWeight().trim().isEmpty() && Double.parseDouble(name.getWeight()) > 0) {
                        weightitem = name.getWeight() + name.getDisplay_name();
                        object1.put("weight", weightitem);
                    }
                    // For example "2 X Soup " with a trailing space when there is no weight.
                    String itemDetails = quantityText + " X " + dish_nm + " " + weightitem;

                    if (!order.getStatus().equals("4") && !isCancel && name.getStatus().equals("3")) {
                        object1.put("status", "CANCELLED");
                        itemDetails = itemDetails + " CANCELLED";
                    }

                    if (printType < 5) {
                        billcontent.append("$bold$");
                    }
                    String allitem = itemDetails;
                    billcontent.append(pf.padLine2(allitem, "   ") + "\n");
                    if (printType < 5) {
                        billcontent.append("$unbold$");
                    }

                    // Preferences print one per line and are joined with newlines in the JSON; the
                    // older list prints on one comma-joined line.
                    if (name.getPreferences_json() != null && !name.getPreferences_json().isEmpty()) {
                        List<String> prevar = new ArrayList<>();
                        String pre_nm = "";
                        for (VarPojo model : name.getPreferences_json()) {
                            pre_nm = model.getQuantity() + " X " + model.getName();
                            prevar.add(pre_nm);
                            billcontent.append(pf.padLine2("    " + pre_nm, "  ") + "\n");
                        }
                        object1.put("prenm", TextUtils.join("\n", prevar));
                    } else if (name.getPre() != null && !name.getPre().isEmpty()) {
                        String pre_nm = "";
                        for (PreModel model : name.getPre()) {
                            if (!pre_nm.trim().isEmpty()) {
                                pre_nm = pre_nm + "," + model.getPrenm();
                            } else {
                                pre_nm = model.getPrenm();
                            }
                            object1.put("prenm", pre_nm);

                        }
                        billcontent.append(pf.padLine2("    " + pre_nm, "") + "\n");
                    }

                    if (name.getComment() != null && !name.getComment().isEmpty()) {
                        String comment = name.getComment();
                        billcontent.append(pf.padLine2("    " + comment, " ") + "\n");
                        object1.put("dish_comment", comment);
                    }


                    // Combo items print as "quantity X name"; getCombo_flag must be non-null.
                    if (name.getCombo_flag().equals("true") && name.getCombo_item() != null && !name.getCombo_item().isEmpty()) {
                        String pre_nm = "";
                        for (ComboModel model : name.getCombo_item()) {
                            String combo_nm;
                            combo_nm = model.getQty() + " X " + model.getItem_name();
                            billcontent.append(pf.padLine2("   " + combo_nm, "  ") + "\n");
                            if (pre_nm.trim().isEmpty()) {
                                pre_nm = combo_nm;
                            } else {
                                pre_nm = pre_nm + "," + combo_nm;
                            }
                        }
                        object1.put("combo", pre_nm);
                    }
                    itemarray.put(object1);
                }

            }
            object.put("item", itemarray);

            if (islargefont && printType < 5) {
                billcontent.append("$big$");
            }

            billcontent.append(pf.divider() + "\n");

            if (M.getCustomPrint(M.key_bottom_space, context)) {
                billcontent.append("\n\n\n");
            }

            if (printType < 5) {
                billcontent.append("$big$" + "$intro$" + "$intro$"
                        + "$intro$" + "$intro$" + "$cutt$" + "$intro$");
            }
            // The ticket is saved and the label printed before the printer check, so both happen
            // even without a kitchen printer.
            new DBKP(context).addData(order_no, tm, String.valueOf(object));
            KitchenGlobalsNew.printLabel(context, object, ordertype);
            // Sent only with a kitchen printer of non-zero type or with category printers.
            if ((M.isKitchenPrinter(context) && KitchenGlobals.deviceType != 0) || M.isKitchenCatPrinter(context)) {
                if (printType < 5 || printType == 11) {
                    Intent intent = null;
                    if (printerid != null) {
                        DBPrinter dbPrinter = new DBPrinter(context);
                        dbPrinter.getPrintersData(printerid);
                    }
                    // With one shared printer the text goes to PrintActivity; otherwise the
                    // advance flag is set on AsyncNewPrintNew, where it is static, and the ticket
                    // goes as JSON to KitchenPrintActivityNew or as text to KitchenPrintActivity.
                    if (M.isSamePrinter(context)) {
                        intent = new Intent(context, PrintActivity.class);
                        intent.putExtra(Intent.EXTRA_TEXT, billcontent.toString());

                    } else {
                        AsyncNewPrintNew.isKitchenAdv = isAdvance;
                        if (isAdvance) {
                            KitchenGlobalsNew.setJsonObject(object);
                            intent = new Intent(context, KitchenPrintActivityNew.class);
                            intent.putExtra(Intent.EXTRA_TEXT, String.valueOf(object));
                        } else {
                            intent = new Intent(context, KitchenPrintActivity.class);
                            intent.putExtra(Intent.EXTRA_TEXT, billcontent.toString());
                        }
                    }
                    // The printer id and the "internal" marker travel as extras.
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra("printerid", printerid);
                    intent.putExtra("internal", "1");
                    intent.setType("text/plain");
                    startActivity(intent);
                } else if (printType == 5) {
                    AidlUtil.getInstance().printText(billcontent.append("\n\n").toString(), PrintFormat.sunmi_font, true, false);
                    AidlUtil.getInstance().cuttpaper();
                }
            }

        } catch (JSONException je) {

        } catch (Exception ex) {
            Log.d(TAG, "error:" + ex.getMessage());
            return false;
        }
        // Also reached after a JSONException, which ends the ticket early but still closes the
        // prompt and returns true.
        if (cutterDialog != null && cutterDialog.isShowing()) {
            cutterDialog.dismiss();
        }
        return true;
    }

    /**
     * Asks for a phone number and prefixes the country code; in SMS mode the number is written
     * into the order before sendSMS, otherwise the receipt is shared to it. An empty number keeps
     * the dialog open with an error.
     */
    void sendwhatsapp(Boolean isSMS) {
        sendPhoneDialog = new SendPhoneDialog(context, getActivity(), view -> {
            sendPhoneDialog.til1.setError("");
            if (sendPhoneDialog.etphone.getText().toString().trim().isEmpty()) {
                sendPhoneDialog.til1.setError(context.getString(R.string.empty_phone));
            } else {
                String phoneno = M.getcountrycode(context) + sendPhoneDialog.etphone.getText().toString().trim();
                if (isSMS) {
                    order.setCust_phone(phoneno);

                    OtherPrintReceipt sendReceiptAsEmailTask = new OtherPrintReceipt(context, jsonObj);
                    sendReceiptAsEmailTask.sendSMS(order);
                } else {
                    OtherPrintReceipt sendReceiptAsEmailTask = new OtherPrintReceipt(context, jsonObj);
                    sendReceiptAsEmailTask.shareonwhatsapp(phoneno);
                }

                sendPhoneDialog.dismiss();
            }
        });
        if (isSMS) {
            sendPhoneDialog.setAsSMS();
        }
        sendPhoneDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reads the "deeplink" extra of a matching result and shows a toast for "SUCCESS" or for
        // "FAIL" and "NO_TXN"; other statuses show nothing, and data must be non-null.
        if (requestCode == 702 && resultCode == Activity.RESULT_OK) {
            final String paymentUrl = data.getStringExtra("deeplink");
            Uri uri = Uri.parse(paymentUrl);
            Log.d("Paytm----", "Paytm---" + uri);
            uri.getQueryParameter("amount");
            String orderId = uri.getQueryParameter("orderId");
            String status = uri.getQueryParameter("status");
            String errormsg = uri.getQueryParameter("errorMsg");
            uri.getQueryParameter("txnId");
            Log.d("here---", "Paytm---");
            if (status != null && status.equals("SUCCESS")) {
                M.showToast(context, "Payment SUCCESS ---" + orderId);
            } else if (status != null && (status.equals("FAIL") || status.equals("NO_TXN"))) {
                M.showToast(context, "Payment failed---" + errormsg);
            }
        }

    }

    @Override
    public void onDestroy() {
        // Open dialogs are dismissed so none outlives the activity's window, and the EventBus
        // registration made in onCreateView is dropped before the fragment goes.
        if (cutterDialog != null && cutterDialog.isShowing()) {
            cutterDialog.dismiss();
        }

        if (cancelDialog != null && cancelDialog.isShowing()) {
            cancelDialog.dismiss();
        }

        if (M.pDialog != null && M.pDialog.isShowing()) {
            M.hideLoadingDialog();
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }


}
