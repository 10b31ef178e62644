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

// Fragment that shows and manages a single delivery order.
public class DeliverOrderDetailFragment extends Fragment implements View.OnClickListener {

    String TAG = DeliverOrderDetailFragment.class.getSimpleName();
    View rootView;
    Context context;
    private SharedPreferences sharedPrefs = null;
    Order_DetailsPojo order;
    /**
     * Static, so the value outlives this fragment and is shared with any other code that reads
     * DeliverOrderDetailFragment.orderdata.
     */
    public  static Order_DetailsPojo orderdata;
    RoundHelper roundHelper;
    ConnectionDetector connectionDetector;


    JSONObject jsonObj = new JSONObject();
    ArrayList<OrderDetailPojo> prlist = new ArrayList<>();
    ArrayList<String> pridlist = new ArrayList<>();
    ArrayList<DishOrderPojo> itemlist = new ArrayList<>();
    ArrayList<Integer> idlist = new ArrayList<>();
    ArrayList<PaymentModePojo> plist = new ArrayList<>();
    RecyclerView rv;
    LinearLayout lltax, lldiscount, llcharge, llcr,llsercharge,llpoint,lltip,lldelivery,llphone,lldriver,
            llmain,lladdress,llcal,lldphone,llpart,llcustprint,llamount,llpreptm,lldeliverytm,llkitchenalert,llkitchenprint,llrounding;
    double amount, finalprice, retamount;
    ItemListAdapter adapter;
    Button btnprint, btncancel, btnaccept, btnready, btndeliver, btndispatch, btnupdate, btninvoice,btnzomatorider,
            btnitemoutofstock,btnkitchenprint,btnporter,btndeliverytm;
    TextView dtvamt, dtvgrand, txtreturnamt, tvgrand, tvcr, tvcharge, tvamt, tvdiscper, tvdiscamt, tvorderno,tvchannelno, tvname, tvphone, tvaddress,
            tvpoint,tvpointtxt,tvpointhint,tvstatus,tvsercharge,tvtip,tvdelivery,tvdriver,tvdriverstatus,tvtrack,tvdriverphone
            ,tvordertime,tvdeliverytime,tvotp,tvnote,tvviewimg,tvtm,tvdeliverytm,tvordertype,tvpay,tvrounding;

    ImageView ivimg,ivadd,ivminus,ivdadd,ivdminus;

    String order_no, dis_amt = "", dis_per = "", cash = "", return_cash = "", payment_mode, offernm = null,tm,
            cashrounding = null, payment_mode_text = "", pack_charge = null,customername,customernum,ordercomment,wallet_bal,
            ordertype,token,kitchenprintermodel,cashprintermodel,cashprintertarget,kitchenprintertarget;

    int selpos = -1;
    Boolean isConnected = false,bogoOffer = false;
    LocalClient localClient;
    JSONObject roundingJson = null;
    double part_amt = 0.0, without_item_dis;
    String last4digit = "", orderid = null;
    Dialog paydialog,cancelDialog,cutterDialog;
    EditText editText;
    ChipCloud chipCloud,chip_cloud_preset;

    Boolean mBound = false,isOnlineOrder = false;

    WaiterService mService;

    ChoosePorterDialog choosePorterDialog;
    CustWalletDialog custWalletDialog;
    CustomerDialog customerDialog;
    PrintFormat pf;
    CustomerPojo walletCustomer;
    DateTimeFormat dateTimeFormat = new DateTimeFormat();

    /**
     * This method works when our mConnection is bind with our service
     * Our Service is called by this mConnection object that helps us to determine
     * whether the service is connected to fragment or not.
     */
    private final ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            WaiterService.LocalBinder b = (WaiterService.LocalBinder) binder;
            mService = b.getService();
            // mBound is the flag callers check; mService is only meaningful while it is true.
            mBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // mService keeps its last reference here; only mBound marks the loss of the
            // connection.
            mBound = false;
        }
    };
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // An "orderId" argument takes priority over the list selection: clearing the shared static
        // order here stops onCreateView from loading a previously selected order in place of the
        // requested one.
        if (getArguments() != null && getArguments().containsKey("orderId")) {
            DeliverOrderListAdapter.order = null;
            // orderid stays null when the argument is absent, and is filled in later from
            // DeliverOrderListAdapter.order.
            orderid = getArguments().getString("orderId");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.deliverorderlistactivity_detail, container, false);

        // Reached only when no "orderId" argument was given, or when the adapter set a new order
        // after onCreate; that order then replaces orderid.
        if (DeliverOrderListAdapter.order != null) {
            order = DeliverOrderListAdapter.order;
            orderid = order.getOrder_id();
        }

        context = getActivity();
        pf = new PrintFormat(context);
        roundHelper = new RoundHelper(context);
        connectionDetector = new ConnectionDetector(context);
        cashprintermodel = M.getCashPrinterModel(context);
        cashprintertarget = M.getCashPrinterIP(context);
        kitchenprintermodel = M.getKitchenPrinterModel(context);
        kitchenprintertarget = M.getKitchenPrinterIP(context);

        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        AidlUtil.getInstance().connectPrinterService(context);
        Globals.loadPreferences(sharedPrefs);
        KitchenGlobals.loadPreferences(sharedPrefs);

        // checkSame must run before AppConst.isConnected is read, because the flag decides whether
        // a LocalClient is created for this screen.
        AppConst.checkSame(context);
        if (AppConst.isConnected) {
            isConnected = AppConst.isConnected;
            // localClient stays null when not connected; sendToKDS creates it on demand if the
            // connection comes up later.
            localClient = new LocalClient(context);
        }

        // initview needs context and sharedPrefs set first, because it styles the buttons with
        // AppConst fonts and reads stored values through M.
        initview();

        // Binding happens only if WaiterService is already running, so mService can stay null for
        // this fragment. The keep-screen-on flag is tied to the same condition.
        if (AppConst.isMyServiceRunning(WaiterService.class, context)) {
            Intent i = new Intent(context, WaiterService.class);
            // Binding is asynchronous: mService and mBound are only set once onServiceConnected
            // fires, which may be after the first use of sendToKDS.
            getActivity().bindService(i, mConnection, Context.BIND_AUTO_CREATE);
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        return rootView;
    }

    /**
     * Finds every view and hides the optional sections and action buttons. getData then decides
     * what to show, and the click listeners are attached afterwards.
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
        // These sections start hidden and are only made visible when the loaded order has the
        // matching data.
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
        // The span covers indices 0 to 10, which is exactly the 10 characters of "View Image".
        // Changing the text needs a matching end index, or setSpan throws.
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
        // Runs after all view lookups above, so any view it touches is already assigned. It runs
        // before the listeners are set, so no click is handled while data is filling in.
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

        // Stops any alert sound that is still playing once the order detail is on screen.
        RingtonePlayingService.closemp();
    }


    /**
     * Sends the order to the kitchen display, but only for types "1" and "3"; for any other type
     * this does nothing.
     */
    private void sendToKDS(String orderObj) {
        if (M.getType(context).equals("1") || M.getType(context).equals("3")) {

            // The network send is best effort and is skipped when not connected, while the local
            // store below always runs for the allowed types.
            if (isConnected) {
                if (localClient == null) {
                    localClient = new LocalClient(context);
                }
                // The message carries the current ordertype together with the order JSON, so
                // ordertype must be set before this is called.
                Payload<MyMessage> data = new Payload<>(new MyMessage(orderObj, ordertype));
                localClient.sendSessionMessage(data);
            }
            // mService and mBound are passed as they are at call time. If the service is not bound
            // yet, the helper gets a null service and false.
            KitchenHelper helper = new KitchenHelper(context, mService, mBound);
            helper.addToDb(orderObj, ordertype);
        }
    }


}
