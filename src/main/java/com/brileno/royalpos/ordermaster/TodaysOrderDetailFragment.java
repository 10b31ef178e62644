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

/**
 * Shows the details of a single order from today's orders, with a
 * "more options" bottom sheet of actions for that order.
 */
public class TodaysOrderDetailFragment extends Fragment implements View.OnClickListener {
    public static final String ARG_ITEM_ID = "item_id";
    /**
     * Static, so it survives fragment recreation and is shared across instances. It must be set
     * before the "more options" sheet is opened for the right order.
     */
    public static Order_DetailsPojo order;
    View rootView;
    Context context;
    RecyclerView rv;

    PrintFormat pf;
    RoundHelper roundHelper;
    ConnectionDetector connectionDetector;

    Button btnp, btnchange, btnmore, btnrefund, btninvoice, btnupdate, btnpartial, btnkp, btnpaytmstatus;
    TextView tvorderno, tvstatus, dtvgrand, dtvamt, tvcharge, tvtable, tvdelivery, tvdriver, tvdiscamt, tvdiscper, tvsalesman, tvordertype, tvchannelno, tvrounding, tvpoint, tvpointtxt, tvpointhint, tvname, tvphone, tvaddress,
            tvappstart, tvappend, tvviewimg, tvsercharge, tvnoppl, tvtip;
    LinearLayout llcharge, lltax, lldiscount, llrounding, lldelivery, lldriver, llmain, lladdress, llsplit, llkitchenalert, llpoint, llsercharge, lltip, llpart, llcustprint, llkitchenprint;

    Button btnsms, btnwhatsapp, btneditcust, btnreorder, btnsend, btnprint, btnkitchenprint, btnsharebill, btneditorder;
    String order_no;

    ChipCloud cc_pt;
    ArrayAdapter<String> cda;
    EditText et;

    Dialog cancelDialog, changePTDialog;
    String token;

    String customername;
    String customernum;
    String cash;
    String return_cash;
    String tm;
    String order_timestamp;
    String payment_mode;
    String ordercomment;
    String ordertype;

    String cashprintermodel;
    String kitchenprintermodel;
    String cashprintertarget;
    String kitchenprintertarget;

    SendEmailDialog sendEmailDialog;
    SendPhoneDialog sendPhoneDialog;
    Dialog cutterDialog;
    String TAG = "TodaysOrderDetailFrag";

    String orderid = null;

    String dis_amt = "", dis_per = "";
    double amount;
    double finalprice;
    String offernm = null;


    String cashrounding = null;
    String display_token = "";
    double part_amt = 0;
    SharedPreferences sharedPrefs = null;
    JSONObject jsonObj = new JSONObject();

    ArrayList<PaymentModePojo> plist = new ArrayList<>();
    ArrayList<String> pnmlist = new ArrayList<>();
    ArrayList<String> pridlist = new ArrayList<>();


    private ArrayList<OrderDetailPojo> iList = new ArrayList<>();
    private ArrayList<OrderDetailPojo> prlist = new ArrayList<>();

    String inventory_consume = null;
    int sel_pt_pos = -1;
    boolean isChangePT = false;
    boolean isCancel = false;
    boolean isUpdate = false;
    DimenHelper dimenHelper = new DimenHelper();
    DateTimeFormat dateTimeFormat = new DateTimeFormat();

    protected final CustomActivityResultHelper<Intent, ActivityResult> activityLauncher = CustomActivityResultHelper.registerActivityForResult(this);
    BottomSheetDialog dialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be created with an arguments bundle. Without ARG_ITEM_ID, orderid
        // stays null and onCreateView returns the layout with none of its views looked up.
        if (getArguments().containsKey(ARG_ITEM_ID)) {
            orderid = getArguments().getString(ARG_ITEM_ID);
        }


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();
        StrictMode.setThreadPolicy(policy);

        rootView = inflater.inflate(R.layout.todaysorder_detail, container, false);
        MemoryCache memoryCache = new MemoryCache();
        context = getActivity();
        pf = new PrintFormat(context);
        roundHelper = new RoundHelper(context);
        connectionDetector = new ConnectionDetector(context);
        // greenrobot EventBus throws if the same subscriber registers twice. onCreateView can run
        // again for the same fragment instance, so registration is guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // With no order id, initview() is skipped and every view field stays null. The event
        // handler checks llmain for null because of this.
        if (orderid != null) {

            cashprintermodel = M.getCashPrinterModel(context);
            cashprintertarget = M.getCashPrinterIP(context);

            kitchenprintermodel = M.getKitchenPrinterModel(context);
            kitchenprintertarget = M.getKitchenPrinterIP(context);

            sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            AidlUtil.getInstance().connectPrinterService(context);

            // Printer settings are loaded before initview(), so getData() and anything it triggers
            // already see them.
            Globals.loadPreferences(sharedPrefs);
            KitchenGlobals.loadPreferences(sharedPrefs);
            AppConst.checkSame(context);

            initview();
        }
        return rootView;
    }

    /**
     * EventBus calls this on the main thread for each posted String. Only "clear" is acted on. It
     * makes the panel INVISIBLE, so it keeps its layout space.
     */
    public void onEventMainThread(String eventrefreshmsg) {
        if (eventrefreshmsg.equals("clear")) {
            if (llmain != null) {
                llmain.setVisibility(View.INVISIBLE);
            }
        }

    }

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

        SpannableString content = new SpannableString("View Image");
        // The end index 10 is the length of "View Image". If the text changes, this index must
        // change with it, because a span past the end of the text throws.
        content.setSpan(new UnderlineSpan(), 0, 10, 0);
        tvviewimg.setText(content);
        tvviewimg.setVisibility(View.GONE);

        TextView sc_tv = rootView.findViewById(R.id.txtSC);
        sc_tv.setText(M.retriveVal(M.key_custom_service_charge, context));

        // getData() runs only after every view above has been found, since it fills them. Click
        // listeners are attached afterwards.
        getData();

        btnpaytmstatus.setOnClickListener(this);
        btnp.setOnClickListener(this);
        btnkp.setOnClickListener(this);
        btnmore.setOnClickListener(this);
        tvviewimg.setOnClickListener(this);
    }



    /**
     * Builds a new bottom sheet on each call and replaces the previous one held in dialog. Button
     * fields are rebound to the new sheet's views.
     */
    private void bottomDialog() {
        dialog = new BottomSheetDialog(context);
        View view = View.inflate(getContext(), R.layout.button_ui, null);
        dialog.setContentView(view);

        // In landscape the sheet peeks at 88% of the screen height, for example 1080 px gives
        // (int) 950.4 = 950. The view's parent, the sheet container, exists only after
        // setContentView, so this must stay after it.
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

        // The rules below run in order on top of this call, so a later GONE overrides an earlier
        // VISIBLE. Moving a block changes the final visibility.
        hideButtonsDialog();
        if (!AppConst.checkschmitten(context)) {
            if (M.isCashPrinter(context)) {
                btnprint.setVisibility(View.VISIBLE);
            }
        }

        // This restriction hides reprinting both in the sheet and on the main screen (btnp), even
        // when a cash printer enabled it above.
        if (M.isCustomAllow(M.key_restrict_reprint_bill, context)) {
            btnprint.setVisibility(View.GONE);
            btnp.setVisibility(View.GONE);
        }

        // Types "2" and "4" never get the kitchen print button in the sheet. For other types, the
        // KOT reprint restriction can still hide it along with btnkp.
        if (!M.getType(context).equals("2") &&
                !M.getType(context).equals("4")) {
            btnkitchenprint.setVisibility(View.VISIBLE);

            if (M.isCustomAllow(M.key_restrict_reprint_kot, context)) {
                btnkitchenprint.setVisibility(View.GONE);
                btnkp.setVisibility(View.GONE);
            }
        }

        // This hides all reprint buttons and overrides the cash printer and type checks above.
        if (AppConst.hidereprint(context)) {
            btnprint.setVisibility(View.GONE);
            btnkitchenprint.setVisibility(View.GONE);
            btnkp.setVisibility(View.GONE);
        }

        if (AppConst.smsavailable(context))
            btnsms.setVisibility(View.VISIBLE);

        // order is a static field shared by every instance of this fragment and set elsewhere.
        // When it is null, none of the order-based rules apply.
        if (order != null) {
            if (order.getOrder_type() != null && !order.getOrder_type().equals("appointment")) {
                btneditcust.setVisibility(View.VISIBLE);
            }

            // For split orders the customer cannot be edited, even though the check above just
            // showed the button.
            if (order.getSplit_data() != null && !order.getSplit_data().isEmpty()) {
                btneditcust.setVisibility(View.GONE);
            }
        }

        btnwhatsapp.setVisibility(View.VISIBLE);

        btninvoice.setVisibility(View.VISIBLE);
        btnsend.setVisibility(View.VISIBLE);
        btnsharebill.setVisibility(View.VISIBLE);

        if (AppConst.checkschmitten(context)) {
            btnp.setVisibility(View.GONE);
        }

        btnreorder.setVisibility(View.VISIBLE);

        if (order != null) {
            // For status "4", every button that changes the order is hidden. Refund, change and
            // partial appear only for other statuses.
            if (order.getStatus() != null && order.getStatus().equals("4")) {
                btnrefund.setVisibility(View.GONE);
                btnupdate.setVisibility(View.GONE);
                btnchange.setVisibility(View.GONE);
                btnpartial.setVisibility(View.GONE);
                btneditorder.setVisibility(View.GONE);
                btneditcust.setVisibility(View.GONE);
            } else {
                btnrefund.setVisibility(View.VISIBLE);

                if (M.isAllowUpdate(context)) {
                    btnupdate.setVisibility(View.VISIBLE);
                } else {
                    btnupdate.setVisibility(View.GONE);
                    btneditorder.setVisibility(View.GONE);
                }

                // For pay mode "-2", only the partial-payment button can show, depending on the
                // part-payment flag, and change stays hidden. For "-6", neither change nor partial
                // is shown.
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

            // Orders of these types cannot be changed, refunded, updated or edited here, whatever
            // their status or pay mode.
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

            // This runs last for the change button. FOC, RNPL and split payments hide it even if
            // the pay-mode rule showed it. It reads getPayment_mode(), not getPay_mode().
            if (order.getPayment_mode().equalsIgnoreCase("foc") || order.getPayment_mode().equalsIgnoreCase("rnpl")) {
                btnchange.setVisibility(View.GONE);
            } else {
                if (order.getIs_split() != null && order.getIs_split().equalsIgnoreCase("yes")) {
                    btnchange.setVisibility(View.GONE);
                }
            }
        }

        // Listeners are set on all buttons, whatever their visibility. A hidden button cannot
        // receive clicks, so visibility alone gates each action.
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

        // The sheet is shown only after every visibility rule has run, so it never appears with
        // the wrong set of buttons.
        dialog.show();
    }


}
