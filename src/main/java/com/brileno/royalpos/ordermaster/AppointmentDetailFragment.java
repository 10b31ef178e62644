/*
 * Loads one appointment by id from the server and shows its services, totals, taxes, discount,
 * rounding, tip, split and part payments, and meanwhile builds jsonObj, the receipt data later
 * used for printing and sharing. The action buttons move the appointment between status codes
 * through AppointmentAPI calls, and after each successful change checkstatus works out again which
 * buttons are visible. Finishing runs AppointmentCompleteActivity; on an OK result a paid order is
 * marked "3" straight away, otherwise the payment dialog collects the mode, cash and rounding and
 * payClick sends status "3" and reloads with a print. Cancelling opens a reason dialog that, for
 * paid or part-paid orders, also asks for a refund payment type. getData must have filled order
 * and jsonObj before any handler runs, and the chipCloud, tvrounding and llrounding fields point
 * at whichever dialog last took them over.
 */
package com.brileno.royalpos.ordermaster;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.brileno.royalpos.AppointmentCompleteActivity;
import com.brileno.royalpos.AppointmentUpdateActivity;
import com.brileno.royalpos.PlaceOrder;
import com.brileno.royalpos.R;
import com.brileno.royalpos.adapter.ServiceListAdapter;
import com.brileno.royalpos.database.DBPaymentType;
import com.brileno.royalpos.dialog.PinLoginDialog;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.helper.DateTimeFormat;
import com.brileno.royalpos.helper.MemoryCache;
import com.brileno.royalpos.helper.RoundHelper;
import com.brileno.royalpos.model.ComboModel;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.OrderDetailPojo;
import com.brileno.royalpos.model.Order_DetailsPojo;
import com.brileno.royalpos.model.PaymentModePojo;
import com.brileno.royalpos.model.PreModel;
import com.brileno.royalpos.model.SplitPojo;
import com.brileno.royalpos.model.SuccessPojo;
import com.brileno.royalpos.model.Tax;
import com.brileno.royalpos.model.VarPojo;
import com.brileno.royalpos.print.OtherPrintReceipt;
import com.brileno.royalpos.print.PrintFormat;
import com.brileno.royalpos.ui.chips.ChipCloud;
import com.brileno.royalpos.ui.chips.ChipListener;
import com.brileno.royalpos.ui.chips.FlowLayout;
import com.brileno.royalpos.universalprinter.Globals;
import com.brileno.royalpos.universalprinter.KitchenGlobals;
import com.brileno.royalpos.utils.AidlUtil;
import com.brileno.royalpos.webservices.APIServiceHeader;
import com.brileno.royalpos.webservices.AppointmentAPI;
import com.brileno.royalpos.webservices.OrderAPI;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fragment for one appointment, chosen by the ARG_ITEM_ID argument. It registers itself with the
 * default EventBus so it can receive String events, and it reacts to its own buttons and to
 * results from the update and complete activities.
 */
public class AppointmentDetailFragment extends Fragment implements View.OnClickListener {

    View rootView;
    public static final String ARG_ITEM_ID = "item_id";
    /**
     * Working copies of order fields taken in getData. Several of them (payment_mode,
     * payment_mode_text, cash, return_cash) are later overwritten by the payment dialog and sent
     * back in updateStatus.
     */
    String TAG = "AppointmentDetailFragment", tm, order_no, customernum, token,
            ordertype, ordercomment, customername, offernm, cashrounding = null,
            display_token = "", payment_mode, payment_mode_text,
            cash, cashprintermodel, cashprintertarget, return_cash;
    /**
     * amount and finalprice are parsed from the server's amount and grand total. finalprice is the
     * base for the preset cash chips in setAmountChip.
     */
    double amount, finalprice;
    /**
     * The last order loaded by getData. Button handlers, dialogs and checkstatus all read it, and
     * successful status calls update its status in place.
     */
    Order_DetailsPojo order;
    SharedPreferences sharedPrefs = null;
    Context context;
    RoundHelper roundHelper;
    PrintFormat pf;
    ConnectionDetector connectionDetector;
    RecyclerView rv;
    ServiceListAdapter adapter;
    /**
     * Set once in onCreate from the fragment arguments and sent with every request. dis_amt and
     * dis_per keep the values from the most recent discount JSON.
     */
    String orderid = null, dis_amt = "", dis_per = "";
    TextView dtvamt, dtvgrand, tvdiscamt, tvdiscper, tvrounding, tvaddress, tvpointtxt, tvorderno, tvphone, tvname,
            tvnoppl, tvpointhint, tvpoint, tvstatus, tvtip, tvstarttime, tvendtime;
    Button btncancel, btnupdate, btnfinish, btnpint, btnaccept, btninprocess, btnwhatsapp;
    LinearLayout lltax, lldiscount, llrounding, llmain, lltip, llsplit, lladdress, llpoint, llpart;
    DateTimeFormat dateTimeFormat = new DateTimeFormat();

    /**
     * Reads the appointment id before any view exists, so onCreateView can tell whether there is
     * an order to show.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the key is missing, orderid stays null and onCreateView skips all setup except
        // inflating the layout.
        if (getArguments().containsKey(ARG_ITEM_ID)) {
            orderid = getArguments().getString(ARG_ITEM_ID);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.appointment_detail, container, false);
        new MemoryCache().clear();
        context = getActivity();
        pf = new PrintFormat(context);
        roundHelper = new RoundHelper(context);
        connectionDetector = new ConnectionDetector(context);
        // The check stops a second registration when the view is created again for the same
        // fragment instance; onDestroy removes the registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        if (orderid != null) {
            // Cash printer model and target are read here, once per view creation, before anything
            // can ask for a print.
            cashprintermodel = M.getCashPrinterModel(context);
            cashprintertarget = M.getCashPrinterIP(context);

            sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            AidlUtil.getInstance().connectPrinterService(context);

            // The printer globals are loaded from default shared preferences before initview
            // starts the first load, because a later "print" reload checks Globals.deviceType.
            Globals.loadPreferences(sharedPrefs);
            KitchenGlobals.loadPreferences(sharedPrefs);
            AppConst.checkSame(context);
            initview();
        }
        return rootView;
    }

    /**
     * Called by greenrobot EventBus on the main thread for every posted String event. Only "clear"
     * does something: it hides the detail panel until the next getData makes it visible again.
     */
    public void onEventMainThread(final String str) {
        if (str.equals("clear")) {
            // llmain is null when initview never ran, for example when there was no order id, so
            // the event must not touch it then.
            if (llmain != null) {
                llmain.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Binds every view the fragment uses, hides the optional rows, starts the first load and
     * attaches the button listeners.
     */
    private void initview() {
        rv = rootView.findViewById(R.id.rvitem);
        rv.setLayoutManager(new LinearLayoutManager(context));
        rv.setHasFixedSize(true);
        lltax = rootView.findViewById(R.id.lltax);
        lldiscount = rootView.findViewById(R.id.lldisc);
        llrounding = rootView.findViewById(R.id.llrounding);
        dtvamt = rootView.findViewById(R.id.tvamount);
        dtvgrand = rootView.findViewById(R.id.tvgrand);
        tvdiscamt = rootView.findViewById(R.id.tvdiscountamt);
        tvdiscper = rootView.findViewById(R.id.tvdiscountper);
        tvstatus = rootView.findViewById(R.id.tvstatus);
        tvstarttime = rootView.findViewById(R.id.tvstarttime);
        tvendtime = rootView.findViewById(R.id.tvendtime);
        llmain = rootView.findViewById(R.id.appoint_detail);
        llsplit = rootView.findViewById(R.id.llsplit);
        llpart = rootView.findViewById(R.id.llpart);
        lladdress = rootView.findViewById(R.id.lladdress);
        // Address, points and tip rows start hidden; getData shows each one only when the order
        // carries matching data.
        lladdress.setVisibility(View.GONE);
        llpoint = rootView.findViewById(R.id.llpoint);
        llpoint.setVisibility(View.GONE);
        lltip = rootView.findViewById(R.id.lltip);
        lltip.setVisibility(View.GONE);
        tvtip = rootView.findViewById(R.id.tvtip);
        tvnoppl = rootView.findViewById(R.id.tvnoppl);
        tvrounding = rootView.findViewById(R.id.tvrounding);

        tvaddress = rootView.findViewById(R.id.tvaddress);
        tvpoint = rootView.findViewById(R.id.tvpoint);
        tvpointtxt = rootView.findViewById(R.id.tvpointtxt);
        tvpointhint = rootView.findViewById(R.id.tvpointhint);
        tvorderno = rootView.findViewById(R.id.tvorderno);
        tvname = rootView.findViewById(R.id.tvname);
        tvphone = rootView.findViewById(R.id.tvphone);
        btncancel = rootView.findViewById(R.id.btncancel);
        btncancel.setTypeface(AppConst.font_medium(context));
        btnupdate = rootView.findViewById(R.id.btnupdate);
        btnupdate.setTypeface(AppConst.font_medium(context));
        btnfinish = rootView.findViewById(R.id.btnfinish);
        btnfinish.setTypeface(AppConst.font_medium(context));
        btnpint = rootView.findViewById(R.id.btnpint);
        btnpint.setTypeface(AppConst.font_medium(context));
        btnaccept = rootView.findViewById(R.id.btnaccept);
        btnaccept.setTypeface(AppConst.font_medium(context));
        btninprocess = rootView.findViewById(R.id.btninprocess);
        btninprocess.setTypeface(AppConst.font_medium(context));
        btnwhatsapp = rootView.findViewById(R.id.btnwhatsapp);
        btnwhatsapp.setTypeface(AppConst.font_medium(context));
        // getData returns before its response arrives; order and jsonObj are only filled in its
        // callback, and the click handlers below read both.
        getData("show");

        btnfinish.setOnClickListener(this);
        btnupdate.setOnClickListener(this);
        btncancel.setOnClickListener(this);
        btnpint.setOnClickListener(this);
        btnaccept.setOnClickListener(this);
        btninprocess.setOnClickListener(this);
        btnwhatsapp.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == btncancel) {
            // When M.getcashierPin returns true, cancelOpenDialog is handed to the PIN dialog as
            // its result callback; otherwise a yes/no confirmation runs it on yes.
            if (M.getcashierPin(context)) {
                PinLoginDialog loginDialog = new PinLoginDialog(context);
                loginDialog.setResult(this::cancelOpenDialog);
                loginDialog.show();
            } else {
                new AlertDialog.Builder(context, R.style.AlertDialogCustom)
                        .setTitle(getString(R.string.alert_titlecancel_order))
                        .setMessage(getString(R.string.alert_msg_cancel_order))
                        .setNegativeButton(android.R.string.no, null)
                        .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                            cancelOpenDialog();
                        }).create().show();
            }
        } else if (v == btnfinish) {
            // The order goes over as a static field instead of through the intent. The static
            // field refers to this fragment's own order object, so setting the id here also sets
            // it on the fragment's copy.
            AppointmentCompleteActivity.order = order;
            AppointmentCompleteActivity.order.setOrder_id(orderid);
            Intent i = new Intent(context, AppointmentCompleteActivity.class);
            i.setAction("finish");
            // Request code 203 is matched in onActivityResult, which then settles payment for the
            // finished appointment.
            startActivityForResult(i, 203);
        } else if (v == btnupdate) {
            // Same static hand-over as for finish; on an OK result for request code 202,
            // onActivityResult reloads the details.
            AppointmentUpdateActivity.order = order;
            AppointmentUpdateActivity.order.setOrder_id(orderid);
            Intent i = new Intent(context, AppointmentUpdateActivity.class);
            i.setAction("update");
            startActivityForResult(i, 202);
        } else if (v == btnpint) {
            // Printing needs both a cash printer and a nonzero Globals.deviceType. The receipt
            // comes from jsonObj as the last getData built it, so a print right after a status
            // change uses reloaded data only when it goes through getData("print").
            if (M.isCashPrinter(context)) {
                if (Globals.deviceType != 0) {
                    OtherPrintReceipt opr = new OtherPrintReceipt(context, jsonObj);
                    opr.createOtherReceiptData();
                }
            }
        } else if (v == btnaccept) {
            // Status "1" is the code that checkstatus labels as accepted. All other update fields
            // are null, so only the status changes.
            updateStatus("1", null, null, null, null, null, null, null, null, null);
        } else if (v == btninprocess) {
            // Status "5" is shown as in process. The current time is sent as the start time, and
            // on success updateStatus also shows it and stores it in order.
            updateStatus("5", null, null, null, null, null,
                    null, null, null, dateTimeFormat.ymdhms.format(new Date()));
        } else if (v == btnwhatsapp) {
            // Sharing needs a nonempty country code. The customernum field is replaced with the
            // prefixed number, but jsonObj keeps the plain phone that getData stored.
            if (M.getcountrycode(context) != null && !M.getcountrycode(context).isEmpty()) {
                customernum = M.getcountrycode(context) + order.getCust_phone();
                OtherPrintReceipt opr = new OtherPrintReceipt(context, jsonObj);
                // Statuses "2" and "3" (paid and finished in checkstatus) share the receipt. Every
                // other status shares an appointment message with the status, customer name and
                // start time.
                if (order.getStatus().equals("2") || order.getStatus().equals("3")) {
                    opr.shareonwhatsapp(customernum);
                } else {
                    opr.shareonwhatsappAppointment(customernum,
                            order.getStatus(), order.getCust_name(),
                            order.getAppointment_start_time());
                }
            }
        }
    }

    /**
     * cancelDialog is kept so cancelStatus can close it on success and onDestroy can close it if
     * it is still open. chipCloud points at the chip cloud of whichever dialog built it last.
     */
    Dialog cancelDialog;
    ChipCloud chipCloud;
    EditText editText;

    /**
     * Builds the cancel dialog. It collects a reason from the spinner or free text and, for orders
     * with a payment, shows a refund amount and payment type chips. The submit button checks the
     * inputs and calls cancelStatus.
     */
    private void cancelOpenDialog() {
        cancelDialog = new Dialog(context);
        cancelDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        cancelDialog.setContentView(R.layout.dialog_cancel_order);
        cancelDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout llinv = cancelDialog.findViewById(R.id.ll_inv);
        LinearLayout llref = cancelDialog.findViewById(R.id.ll_refund);
        Spinner spnreason = cancelDialog.findViewById(R.id.spnreason);
        EditText etreason = cancelDialog.findViewById(R.id.etreason);
        etreason.setTypeface(AppConst.font_regular(context));
        TextView tvorder = cancelDialog.findViewById(R.id.tvtitle);
        tvorder.setText(getString(R.string.title_cancel_appointment));
        TextView tvsub = cancelDialog.findViewById(R.id.btnsubmit);
        TextView tvref = cancelDialog.findViewById(R.id.tvrefund_amt);
        RadioButton rbyes = cancelDialog.findViewById(R.id.rbyes);
        rbyes.setTypeface(AppConst.font_regular(context));
        RadioButton rbno = cancelDialog.findViewById(R.id.rbno);
        rbno.setTypeface(AppConst.font_regular(context));
        ImageView ivclose = cancelDialog.findViewById(R.id.ivclose);
        TextInputLayout tilreason = cancelDialog.findViewById(R.id.tilreason);
        tilreason.setTypeface(AppConst.font_regular(context));
        EditText etselreason = cancelDialog.findViewById(R.id.etselreason);
        etselreason.setTypeface(AppConst.font_regular(context));
        // An empty tag means no refund payment type is chosen yet; the refund-mode chip listener
        // in setchips writes the selected id here.
        chipCloud = cancelDialog.findViewById(R.id.cc_pt);
        chipCloud.setTag("");

        // && binds tighter than ||, so the refund row opens when the payment status is "paid" or
        // when the part payment flag is "yes", whatever the payment status is.
        if (order.getPayment_status() != null && order.getPayment_status().equals("paid")
                || order.getPart_payment_flag().equals("yes")) {
            // Tag "1" tells setchips to build the refund-style chips on this dialog's chip cloud
            // instead of the payment-mode chips. getPaymentMode may fill them from the network
            // after the dialog is already showing.
            btncancel.setTag("1");
            getPaymentMode();
            llref.setVisibility(View.VISIBLE);
        } else {
            llref.setVisibility(View.GONE);
        }
        llinv.setVisibility(View.GONE);
        try {
            // For part payments the refund is what has been paid so far. Example: grand total 500
            // with part_amt_due 300 (set by setPart) gives a refund of 200.
            if (order.getPart_payment_flag().equals("yes")) {
                Double totalamtdue = Double.parseDouble(order.getGrand_total())
                        - Double.parseDouble(jsonObj.getString("part_amt_due"));
                tvref.setText(pf.setFormat(String.valueOf(totalamtdue)));
            } else {
                tvref.setText(pf.setFormat(order.getGrand_total()));
            }
            // A refund of zero hides the row again, so submit then sends no refund amount, and
            // sends no payment type unless the order is marked paid.
            if (Double.parseDouble(tvref.getText().toString()) == 0) {
                llref.setVisibility(View.GONE);
            }
        } catch (JSONException e) {

        }
        // The entries come from the appointment_reason_list array resource. The last entry is the
        // free-text option that the listener and the submit check compare against cda.getCount() -
        // 1.
        ArrayAdapter cda = new ArrayAdapter<String>(context,
                R.layout.business_type_row,
                R.id.txt,
                getResources().getStringArray(R.array.appointment_reason_list));
        spnreason.setAdapter(cda);
        spnreason.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // The read-only field mirrors the spinner choice, and the free-text box is shown
                // only for the last entry.
                etselreason.setText(spnreason.getSelectedItem().toString());
                if (position == (cda.getCount() - 1)) {
                    etreason.setVisibility(View.VISIBLE);
                } else {
                    etreason.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });
        // Tapping the read-only field opens the spinner, so the field works as the visible face of
        // the spinner.
        etselreason.setOnClickListener(v -> {
            spnreason.performClick();
        });
        tvsub.setOnClickListener(v -> {
            // Checks run in order: an empty free-text reason first, then a missing payment type,
            // and only when both pass is the cancel sent.
            if (spnreason.getSelectedItemPosition() == (cda.getCount() - 1) && etreason
                    .getText().toString().trim().length() == 0) {
                etreason.setError(getString(R.string.empty_reason));
            } else if (order.getPayment_status() != null &&
                    order.getPayment_status().equals("paid") && chipCloud.getTag().toString().length() == 0) {
                Toast.makeText(context, getString(R.string.empty_payment_type), Toast.LENGTH_SHORT).show();
            } else {
                // The reason is the typed text for the last spinner entry and the spinner label
                // for every other entry.
                String reason = spnreason.getSelectedItemPosition() == (cda.getCount() - 1) ?
                        etreason.getText().toString() : String.valueOf(spnreason.getSelectedItem());
                // The chip tag is sent as the payment type for paid orders or whenever the refund
                // row is visible; otherwise null is sent.
                String pay_type = order.getPayment_status() != null && order.getPayment_status()
                        .equals("paid") || llref.getVisibility() == View.VISIBLE ? chipCloud.getTag().toString() : null;
                String ref_amt = llref.getVisibility() == View.VISIBLE ? tvref.getText().toString() : null;
                // cancelStatus passes its four arguments in order to cancelAppointment. Here they
                // carry the reason, the cancel time in ymdhms format, the refund amount and the
                // refund payment type id.
                cancelStatus(reason, dateTimeFormat.ymdhms.format(new Date()), ref_amt, pay_type);
            }
        });
        ivclose.setOnClickListener(view -> {
            cancelDialog.dismiss();
        });
        cancelDialog.show();
    }

    /**
     * Sends a status change and optional payment data to updateAppointmentStatus. The API argument
     * order differs from this method's parameter order, and the literal "no" always goes in the
     * ninth slot. A success code of 1 updates the local order and the buttons; every other outcome
     * only clears the loading dialog.
     */
    void updateStatus(String status, String payment_mode, String cash, String return_cash, String cashrounding,
                      String order_total, String part_amount, String partpaidAt, String partmode_text, String starttime) {
        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            APIServiceHeader
                    .createService(context, AppointmentAPI.class)
                    .updateAppointmentStatus(M.getRestID(context),
                            M.getRestUniqueID(context),
                            orderid, status, payment_mode, order_total, cash,
                            return_cash, cashrounding, part_amount, "no",
                            partpaidAt, partmode_text, starttime).enqueue(new Callback<SuccessPojo>() {
                @Override
                public void onResponse(Call<SuccessPojo> call, Response<SuccessPojo> response) {
                    M.hideLoadingDialog();
                    if (response.isSuccessful()) {
                        SuccessPojo spojo = response.body();
                        // A body with success 1 is the only case that changes local state; any
                        // other body leaves order and the buttons as they were.
                        if (spojo != null && spojo.getSuccess() == 1) {
                            order.setStatus(status);
                            // checkstatus runs right after the local status changes, so the
                            // buttons always match the new code without a reload.
                            checkstatus();
                            if (status.equals("3")) {
                                // A finished order ("3") is loaded again with action "print", so
                                // the receipt is printed from the refreshed details.
                                getData("print");
                            } else if (status.equals("5")) {
                                // The in-process start time shown is the device clock. It is also
                                // written into order in ymdhms format, the format that getData
                                // expects and that the reminder share reads.
                                tvstarttime.setText(getString(R.string.start_datetime) + ":" +
                                        dateTimeFormat.dmyhm.format(new Date().getTime()));
                                order.setAppointment_start_time(dateTimeFormat.ymdhms.format(new Date().getTime()));
                            }
                        }
                    } else {
                        M.hideLoadingDialog();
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
     * Cancels the appointment by sending status "4". On success it marks the local order
     * cancelled, refreshes the buttons and closes the cancel dialog; failures only clear the
     * loading dialog.
     */
    void cancelStatus(String payment_mode, String order_total, String cash, String return_cash) {
        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            APIServiceHeader
                    .createService(context, AppointmentAPI.class)
                    .cancelAppointment(M.getRestID(context),
                            M.getRestUniqueID(context),
                            orderid, "4", payment_mode, order_total, cash,
                            return_cash).enqueue(new Callback<SuccessPojo>() {
                @Override
                public void onResponse(Call<SuccessPojo> call, Response<SuccessPojo> response) {
                    M.hideLoadingDialog();
                    if (response.isSuccessful()) {
                        SuccessPojo spojo = response.body();
                        if (spojo != null && spojo.getSuccess() == 1) {
                            order.setStatus("4");
                            checkstatus();
                            cancelDialog.dismiss();
                        }
                    } else {
                        M.hideLoadingDialog();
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
     * State of the payment dialog. tvpay holds the amount to collect, tvgrand the grand total and
     * retamount the change last computed by the TextWatcher. roundingJson is built when done is
     * pressed and read by payClick.
     */
    Dialog paydialog;
    TextView tvpay;
    TextView txtreturnamt = null, tvamt, tvgrand;
    LinearLayout llamount;
    double retamount = 0;
    ChipCloud chip_cloud_preset;
    LinearLayout llcal;
    JSONObject roundingJson = null;

    /**
     * Builds the full-screen payment dialog. It copies the totals from the fragment views, points
     * the rounding fields at the dialog, fills the payment chips through getPaymentMode, and wires
     * a digit keypad and a TextWatcher that shows the change. Done hands over to payClick.
     */
    private void paymentMode() {
        paydialog = new Dialog(context);
        paydialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        paydialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        paydialog.setContentView(R.layout.dialog_deliver_payment_mode);
        paydialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        tvamt = paydialog.findViewById(R.id.tvdamt);
        // The tags hold the raw amount strings that getData stored, so the dialog works with
        // unformatted numbers and shows formatted text.
        tvamt.setText(": " + AppConst.currency + dtvamt.getTag().toString());
        tvamt.setTag(dtvamt.getTag().toString());
        tvgrand = paydialog.findViewById(R.id.tvgrand);
        tvgrand.setText(" " + AppConst.currency + dtvgrand.getTag().toString());
        tvgrand.setTag(dtvgrand.getTag().toString());
        tvpay = paydialog.findViewById(R.id.tvpay);
        // The amount to collect starts at the grand total; for part payments it is replaced
        // further down with the amount still due.
        tvpay.setText(" " + AppConst.currency + dtvgrand.getTag().toString());
        tvpay.setTag(dtvgrand.getTag().toString());
        // From here on, the tvrounding and llrounding fields point at the dialog's views, not the
        // fragment layout. Dismissing the dialog points them back at the fragment layout.
        tvrounding = paydialog.findViewById(R.id.tvrounding);
        // No rounding is applied yet; the chip listener subtracts this tag to get back the
        // unrounded totals before it rounds again.
        tvrounding.setTag("0");
        paydialog.setOnDismissListener(d -> {
            tvrounding = rootView.findViewById(R.id.tvrounding);
            llrounding = rootView.findViewById(R.id.llrounding);
        });

        Button buttonSeven = paydialog.findViewById(R.id.buttonSeven);
        Button buttonEight = paydialog.findViewById(R.id.buttonEight);
        Button buttonNine = paydialog.findViewById(R.id.buttonNine);
        Button buttonFour = paydialog.findViewById(R.id.buttonFour);
        Button buttonFive = paydialog.findViewById(R.id.buttonFive);
        Button buttonSix = paydialog.findViewById(R.id.buttonSix);
        Button buttonOne = paydialog.findViewById(R.id.buttonOne);
        Button buttonTwo = paydialog.findViewById(R.id.buttonTwo);
        Button buttonThree = paydialog.findViewById(R.id.buttonThree);
        Button buttonClear = paydialog.findViewById(R.id.buttonClear);
        Button buttonZero = paydialog.findViewById(R.id.buttonZero);
        Button buttonEqual = paydialog.findViewById(R.id.buttonEqual);
        editText = paydialog.findViewById(R.id.editText);
        editText.setTypeface(AppConst.font_regular(context));
        // The rounding row stays invisible until a payment mode with rounding on is chosen, and
        // the keypad stays hidden until the custom amount chip is chosen.
        llrounding = paydialog.findViewById(R.id.llrounding);
        llrounding.setVisibility(View.INVISIBLE);
        llcal = paydialog.findViewById(R.id.llcal);
        llcal.setVisibility(View.GONE);
        llamount = paydialog.findViewById(R.id.llamount);
        txtreturnamt = paydialog.findViewById(R.id.txtreturnamt);
        txtreturnamt.setText(AppConst.currency + " 0.0");
        Button btn_done = paydialog.findViewById(R.id.btndone);
        btn_done.setTypeface(AppConst.font_regular(context));
        Button btnclose = paydialog.findViewById(R.id.btnclose);
        btn_done.setTypeface(AppConst.font_regular(context));
        chip_cloud_preset = paydialog.findViewById(R.id.chip_cloud_mode);
        // From here on the shared chipCloud field points at this dialog's payment chips, which
        // setchips configures.
        chipCloud = paydialog.findViewById(R.id.chip_cloud);

        // For part payments only the remaining due is collected. If part_amt_due is missing from
        // jsonObj, the JSONException leaves tvpay at the grand total.
        if (order.getPart_payment_flag().equals("yes")) {
            try {
                tvpay.setText(pf.setFormat(jsonObj.getString("part_amt_due")));
                tvpay.setTag(pf.setFormat(jsonObj.getString("part_amt_due")));
            } catch (JSONException e) {

            }
        }
        // Tag "0" selects payment-mode chips in setchips, and setchips then also builds the preset
        // cash chips.
        btncancel.setTag("0");
        getPaymentMode();
        paydialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Each digit key appends to the amount. No decimal point key is wired here, so a decimal
        // can only arrive through a preset chip.
        buttonZero.setOnClickListener(arg0 -> editText.setText(editText.getText() + "0"));

        buttonOne.setOnClickListener(arg0 -> editText.setText(editText.getText() + "1"));

        buttonTwo.setOnClickListener(arg0 -> editText.setText(editText.getText() + "2"));

        buttonThree.setOnClickListener(arg0 -> editText.setText(editText.getText() + "3"));

        buttonFour.setOnClickListener(arg0 -> editText.setText(editText.getText() + "4"));

        buttonFive.setOnClickListener(arg0 -> editText.setText(editText.getText() + "5"));

        buttonSix.setOnClickListener(arg0 -> editText.setText(editText.getText() + "6"));

        buttonSeven.setOnClickListener(arg0 -> editText.setText(editText.getText() + "7"));

        buttonEight.setOnClickListener(arg0 -> editText.setText(editText.getText() + "8"));

        buttonNine.setOnClickListener(arg0 -> editText.setText(editText.getText() + "9"));

        // Clear works as backspace and removes the last character; on an empty field it leaves the
        // field empty.
        buttonClear.setOnClickListener(arg0 -> {
            if (editText.getText().length() > 0) {
                CharSequence number = editText.getText();
                editText.setText(number.subSequence(0, number.length() - 1));
            } else {
                editText.setText("");
            }
        });

        editText.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                // Change is measured against tvpay, the amount collected after any rounding. Example:
                // total 137.45 with 200 entered shows 62.55. A shortfall shows as a negative value
                // in red.
                Double f_price = Double.parseDouble(tvpay.getTag().toString());
                if (editText.getText().toString().length() > 0) {
                    // A lone "." would make Double.parseDouble throw, so it counts as zero change.
                    // Example of a shortfall: 100 entered against 137.45 shows -37.45 in red.
                    if (editText.getText().toString().equals(".")) {
                        txtreturnamt.setText(AppConst.currency + " 0.0");
                    } else {
                        Double cash = Double.parseDouble(editText.getText().toString());
                        retamount = (cash) - f_price;
                        txtreturnamt.setText(AppConst.currency + " " +
                                pf.setFormat(String.valueOf(retamount)));

                        if (retamount < 0) {
                            txtreturnamt.setTextColor(getResources().getColor(R.color.red));
                        } else {
                            txtreturnamt.setTextColor(getResources().getColor(R.color.black));
                        }

                    }
                } else {
                    txtreturnamt.setText(AppConst.currency + " 0.0");
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

        });

        // Gathers the payment values for the chosen mode and calls payClick, which closes the
        // dialog and sends status "3".
        btn_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Values are reset on every press, so a non-cash mode sends empty cash and change
                // strings and no rounding JSON.
                cash = "";
                return_cash = "";
                roundingJson = null;
                if ("cash".equalsIgnoreCase(payment_mode_text)) {
                    cash = editText.getText().toString();
                    return_cash = String.valueOf(retamount);
                    // An empty amount for a cash payment sends empty strings rather than a change
                    // worked out from nothing entered.
                    if (cash.trim().length() == 0) {
                        cash = "";
                        return_cash = "";
                    }
                    if (M.getRoundFormat(context)) {
                        try {
                            roundingJson = new JSONObject();
                            // original_total is the amount before rounding. Example: tvpay tag
                            // 137.5 and rounding tag 0.05 give 137.45.
                            double rounding = Double.parseDouble(tvpay.getTag().toString()) - Double.parseDouble(tvrounding.getTag().toString());
                            roundingJson.put("rounding_id", RoundHelper.rounding_id);
                            roundingJson.put("cash_rounding", pf.setFormat(String.valueOf(tvrounding.getTag())));
                            roundingJson.put("interval_val", RoundHelper.interval_val);
                            roundingJson.put("original_total", String.valueOf(rounding));
                        } catch (JSONException e) {

                        }
                    }
                }
                // A null transaction id: payments from this dialog carry no txn_id.
                payClick(null);
            }
        });
        btnclose.setOnClickListener(view -> {
            paydialog.dismiss();
        });
        paydialog.show();
    }

    /**
     * Closes the payment dialog and sends status "3" with the collected values. For part-payment
     * orders it first adds this payment to the part-payment JSON array and switches payment_mode
     * to the order's pay_mode, with an empty mode text.
     */
    void payClick(String txnid) {
        paydialog.dismiss();
        String part_amount = null, partpaidAt = null, mode_text = txnid;
        if (order.getPart_payment_flag() != null && order.getPart_payment_flag().equals("yes")) {
            try {
                // The new entry records the mode, the amount actually collected (tvpay tag, after
                // any rounding) and a timestamp, plus txn_id when one is given.
                String part_payment = order.getPart_payment_amt();
                JSONArray arr = new JSONArray(part_payment);
                JSONObject obj = new JSONObject();
                partpaidAt = dateTimeFormat.ymdhms.format(new Date());
                obj.put("payment_mode_text", payment_mode_text);
                obj.put("payment_mode", payment_mode);
                obj.put("amount", tvpay.getTag().toString());
                obj.put("paid_at", partpaidAt);
                if (txnid != null && txnid.trim().length() > 0) {
                    obj.put("txn_id", txnid);
                }

                arr.put(obj);
                // The grown array is stored on order and in jsonObj so a following print lists
                // every part, and it is sent as part_amount.
                order.setPart_payment_amt(String.valueOf(arr));
                jsonObj.put("part_payment_amt", order.getPart_payment_amt());
                part_amount = arr.toString();
                payment_mode = order.getPay_mode();
                mode_text = "";
            } catch (JSONException e) {
                // A parse failure leaves part_amount null and clears partpaidAt, so the status
                // update goes out without part-payment data.
                partpaidAt = null;
            }
        }

        // The rounding JSON goes only when done built one (a cash payment with rounding format
        // on). The order total is the dialog's grand total, rounded or not.
        if (roundingJson != null) {
            updateStatus("3", payment_mode, cash, return_cash, String.valueOf(roundingJson),
                    pf.setFormat(tvgrand.getTag().toString()), part_amount, partpaidAt, mode_text, null);
        } else {
            updateStatus("3", payment_mode, cash, return_cash, null,
                    pf.setFormat(tvgrand.getTag().toString()), part_amount, partpaidAt, mode_text,
                    null);
        }
    }

    /**
     * Fetches the appointment details and, in the callback, refreshes every view, fills the status
     * buttons, groups the service lines and rebuilds jsonObj from scratch. Action "print" also
     * clicks the print button once the data is in place. With no connection, a failed response or
     * a failure, all action buttons are hidden.
     */
    private void getData(String action) {
        if (connectionDetector.isConnectingToInternet()) {
            // The panel is made visible again here because a "clear" event hides it.
            llmain.setVisibility(View.VISIBLE);
            M.showLoadingDialog(context);
            APIServiceHeader
                    .createService(context, AppointmentAPI.class)
                    .orderAppointmentDetail(M.getRestID(context),
                            M.getRestUniqueID(context), orderid).enqueue(new Callback<Order_DetailsPojo>() {
                @Override
                public void onResponse(Call<Order_DetailsPojo> call, Response<Order_DetailsPojo> response) {
                    if (response.isSuccessful()) {
                        Order_DetailsPojo spojo = response.body();
                        M.hideLoadingDialog();
                        if (spojo != null) {
                            order = spojo;
                            // jsonObj starts empty on every load, so keys from an earlier order or
                            // an earlier load of this order never carry over.
                            jsonObj = new JSONObject();
                            tm = order.getOrder_time();
                            // A blank placeholder replaces a null order time, so the receipt gets
                            // a string instead of null.
                            if (tm == null) {
                                tm = "     ";
                            }
                            order_no = order.getOrder_no();
                            token = order.getToken();
                            ordertype = order.getOrder_type();
                            ordercomment = order.getOrder_comment();
                            payment_mode = order.getPayment_mode();
                            amount = 0.0;
                            customername = order.getCust_name();
                            customernum = order.getCust_phone();

                            cash = order.getCash();
                            return_cash = order.getChange_cash();
                            offernm = order.getOffer_name();
                            String discounts = spojo.getDiscount();

                            // A nonblank display token is added to the invoice line in parentheses
                            // and later stored in jsonObj.
                            if (order.getDisplay_token() != null && order.getDisplay_token().trim().length() > 0) {
                                display_token = order.getDisplay_token();
                                tvorderno.setText(context.getString(R.string.invoice_no) + "#" + order_no +
                                        " (" + display_token + ")");
                            } else {
                                tvorderno.setText(context.getString(R.string.invoice_no) + "#" + order_no);
                            }
                            lldiscount.setVisibility(View.GONE);
                            if (customername != null && customername.trim().length() > 0) {
                                tvname.setText(context.getString(R.string.txt_customer_name) + ":" + customername);
                            } else {
                                tvname.setVisibility(View.GONE);
                            }
                            if (customernum != null && customernum.trim().length() > 0) {
                                tvphone.setText(context.getString(R.string.txt_customer_phone) + ":" + customernum);
                            } else {
                                tvphone.setVisibility(View.GONE);
                            }
                            // Start and end times arrive in ymdhms format and are shown in dmyhm
                            // format; an empty or null time leaves the text as it was.
                            if (spojo.getAppointment_start_time() != null && !spojo.getAppointment_start_time().isEmpty()) {
                                tvstarttime.setText(context.getString(R.string.start_datetime) + ":" +
                                        dateTimeFormat.dmyhm.format(dateTimeFormat
                                                .convertStringToDate(spojo.getAppointment_start_time(), dateTimeFormat.ymdhms)));
                            }
                            if (spojo.getAppointment_end_time() != null && !spojo.getAppointment_end_time().isEmpty()) {
                                tvendtime.setText(getString(R.string.end_datetime) + ":" +
                                        dateTimeFormat.dmyhm.format(dateTimeFormat
                                                .convertStringToDate(spojo.getAppointment_end_time(), dateTimeFormat.ymdhms)));
                            }
                            JSONArray jar = new JSONArray();
                            // A discount of "0", blank or null counts as none, and the discount
                            // row stays hidden as set a few lines earlier.
                            if (discounts != null && discounts.trim().length() > 0 && !discounts.equals("0")) {
                                try {
                                    JSONObject obj = new JSONObject(discounts);
                                    jsonObj.put("discount", String.valueOf(obj));
                                    if (obj.has("discount_amount")) {
                                        dis_amt = obj.getString("discount_amount");
                                    }
                                    if (obj.has("discount_per")) {
                                        dis_per = obj.getString("discount_per");
                                    }
                                    // The row is shown only for a positive discount_amount; the
                                    // offer name, if any, goes on a second line of the label.
                                    if (dis_amt != null && (dis_amt.trim().length() > 0 &&
                                            Double.parseDouble(dis_amt) > 0)) {
                                        lldiscount.setVisibility(View.VISIBLE);
                                        if (offernm != null && offernm.trim().length() > 0) {
                                            tvdiscper.setText(context.getString(R.string.txt_discount) +
                                                    "\n(" + offernm + ")");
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
                            checkstatus();
                            // Both amounts are parsed as float and widened to double; a blank
                            // string keeps the 0.0 reset above for amount, and finalprice keeps
                            // its earlier value.
                            if (spojo.getAmount().trim().length() > 0) {
                                amount = Float.parseFloat(spojo.getAmount());
                            }
                            if (spojo.getGrand_total().trim().length() > 0) {
                                finalprice = Float.parseFloat(spojo.getGrand_total());
                            }
                            // These shared static lists are emptied on every load, so nothing from
                            // an earlier order stays in them.
                            if (AppConst.totlist == null) {
                                AppConst.totlist = new ArrayList<>();
                            }
                            AppConst.totlist.clear();
                            if (AppConst.kplist == null) {
                                AppConst.kplist = new ArrayList<>();
                            }
                            AppConst.kplist.clear();
                            // Totals and taxes are filled only when the order has service lines.
                            // The tags keep the raw server strings that paymentMode and jsonObj
                            // read later.
                            if (spojo.getOrder_details() != null && spojo.getOrder_details().size() > 0) {
                                adapter = new ServiceListAdapter(context, spojo.getOrder_details());
                                rv.setAdapter(adapter);
                                dtvgrand.setText(pf.setFormat(spojo.getGrand_total()));
                                dtvgrand.setTag(spojo.getGrand_total());
                                dtvamt.setText(pf.setFormat(spojo.getAmount()));
                                dtvamt.setTag(spojo.getAmount());
                                if (spojo.getTaxes_data() != null && spojo.getTaxes_data().size() > 0) {
                                    lltax.setVisibility(View.VISIBLE);
                                    setTaxData(spojo.getTaxes_data());
                                } else {
                                    lltax.setVisibility(View.GONE);
                                }
                                if (iList == null) {
                                    iList = new ArrayList<OrderDetailPojo>();
                                }
                                // iList, pridlist and prlist are cleared together, and pridlist
                                // and prlist must stay the same length because a key's index in
                                // pridlist is the index of its entry in prlist.
                                iList.clear();

                                if (pridlist == null) {
                                    pridlist = new ArrayList<>();
                                }
                                pridlist.clear();
                                if (prlist == null) {
                                    prlist = new ArrayList<>();
                                }
                                prlist.clear();
                                for (OrderDetailPojo item : spojo.getOrder_details()) {
                                    // Lines with status "3" are left out of iList but are still
                                    // added to the receipt array and to the grouping below.
                                    if (!item.getStatus().equals("3")) {
                                        iList.add(item);
                                    }
                                    try {
                                        // One receipt entry per service line, with prices, weight,
                                        // unit, discount and joined preference and combo names.
                                        JSONObject obj = new JSONObject();
                                        obj.put("status", item.getStatus());
                                        obj.put("dishname", item.getDishname());
                                        obj.put("quantity", item.getQuantity());
                                        obj.put("price", item.getPrice());
                                        obj.put("price_wt", item.getPrice_without_tax());
                                        obj.put("priceperdish_wt", item.getPrice_per_dish_without_tax());
                                        obj.put("priceperdish", item.getPriceperdish());
                                        obj.put("dish_comment", item.getComment());
                                        obj.put("weight", item.getWeight());
                                        obj.put("unit_name", item.getUnit_name());
                                        obj.put("unit_sort_name", item.getDisplay_name());
                                        obj.put("discount", item.getDiscount());
                                        obj.put("hsn_no", item.getHsn_no());
                                        // Preference names and ids are joined with commas in
                                        // matching order; the first element is detected by an
                                        // empty prenm.
                                        String prenm = "";
                                        String prid = "";
                                        if (item.getPre() != null && item.getPre().size() > 0) {
                                            for (PreModel p : item.getPre()) {
                                                if (prenm.trim().length() > 0) {
                                                    prenm = prenm + "," + p.getPrenm();
                                                    prid = prid + "," + p.getPreid();
                                                } else {
                                                    prenm = p.getPrenm();
                                                    prid = p.getPreid();
                                                }
                                            }
                                        }

                                        String combo = "";
                                        if (item.getCombo_item() != null && item.getCombo_item().size() > 0) {
                                            for (ComboModel c : item.getCombo_item()) {
                                                if (combo.trim().length() == 0) {
                                                    combo = c.getItem_name();
                                                } else {
                                                    combo = combo + "," + c.getItem_name();
                                                }
                                            }
                                            obj.put("combo", combo);
                                        }
                                        obj.put("prenm", prenm);

                                        // Each preference's id, name, amounts and quantity also go
                                        // into a pre_array on the entry.
                                        if (item.getPreferences_json() != null && item.getPreferences_json().size() > 0) {
                                            JSONArray proarr = new JSONArray();
                                            for (VarPojo v : item.getPreferences_json()) {
                                                JSONObject zobj = new JSONObject();
                                                zobj.put("id", v.getId());
                                                zobj.put("name", v.getName());
                                                zobj.put("amount", v.getAmount());
                                                zobj.put("amount_wt", v.getAmount_wt());
                                                zobj.put("quantity", v.getQuantity());
                                                proarr.put(zobj);
                                            }
                                            obj.put("pre_array", proarr);
                                        }
                                        jar.put(obj);
                                        // Empty or "0" preference names and weights become null,
                                        // so only real preferences or weights make a line count as
                                        // special in the grouping.
                                        if (prenm != null && (prenm.trim().length() == 0 || prenm.equals("0"))) {
                                            prenm = null;
                                        }

                                        String weight = item.getWeight();
                                        if (weight != null && (weight.trim().length() == 0 || weight.equals("0"))) {
                                            weight = null;
                                        }
                                        // Lines are grouped under a key: the dish id for plain
                                        // lines, the dish id plus sorted preference ids for lines
                                        // with preferences, and the dish id plus weight and unit
                                        // name for weighed lines. Example: two plain lines of dish
                                        // "12" with quantities 2 and 3 and prices 40.0 and 60.0
                                        // become one entry with quantity 5 and price 100.0.
                                        if (!pridlist.contains(item.getDishid()) && prenm == null && weight == null) {
                                            pridlist.add(item.getDishid());
                                            prlist.add(item);
                                        } else {
                                            // A matching line adds its quantity and price to the
                                            // entry kept for its key. The totals go into a new
                                            // object that replaces that entry, because the first
                                            // line is the same object shown in the list and must
                                            // keep its own quantity and price.
                                            if (pridlist.contains(item.getDishid()) && prenm == null && weight == null) {
                                                int pos1 = pridlist.indexOf(item.getDishid());
                                                OrderDetailPojo orderDetailPojo = prlist.get(pos1);
                                                OrderDetailPojo merged = new OrderDetailPojo();
                                                merged.setDishname(orderDetailPojo.getDishname());
                                                merged.setWeight(orderDetailPojo.getWeight());
                                                merged.setDisplay_name(orderDetailPojo.getDisplay_name());
                                                merged.setPre(orderDetailPojo.getPre());
                                                // The quantity must parse as a whole number and the
                                                // price as a decimal; a NumberFormatException here
                                                // is not caught by the JSONException handler.
                                                long quantity = Long.parseLong(orderDetailPojo.getQuantity()) + Long.parseLong(item.getQuantity());
                                                Double price = Double.parseDouble(orderDetailPojo.getPrice()) + Double.parseDouble(item.getPrice());
                                                merged.setQuantity(String.valueOf(quantity));
                                                merged.setPrice(String.valueOf(price));
                                                prlist.set(pos1, merged);
                                            } else if (item.getPre() != null && item.getPre().size() > 0) {
                                                String prodid = item.getDishid();
                                                if (prid != null && prid.trim().length() > 0) {
                                                    if (prid.contains(",")) {
                                                        String[] ex = prid.split(",");
                                                        Arrays.sort(ex);
                                                        prodid = prodid + "," + TextUtils.join(",", ex);
                                                    } else {
                                                        prodid = prodid + "," + prid;
                                                    }
                                                }
                                                if (pridlist.contains(prodid)) {
                                                    int pos1 = pridlist.indexOf(prodid);
                                                    OrderDetailPojo orderDetailPojo = prlist.get(pos1);
                                                    OrderDetailPojo merged = new OrderDetailPojo();
                                                    merged.setDishname(orderDetailPojo.getDishname());
                                                    merged.setWeight(orderDetailPojo.getWeight());
                                                    merged.setDisplay_name(orderDetailPojo.getDisplay_name());
                                                    merged.setPre(orderDetailPojo.getPre());
                                                    long quantity = Long.parseLong(orderDetailPojo.getQuantity()) + Long.parseLong(item.getQuantity());
                                                    Double price = Double.parseDouble(orderDetailPojo.getPrice()) + Double.parseDouble(item.getPrice());
                                                    merged.setQuantity(String.valueOf(quantity));
                                                    merged.setPrice(String.valueOf(price));
                                                    prlist.set(pos1, merged);
                                                } else {
                                                    pridlist.add(prodid);
                                                    prlist.add(item);
                                                }
                                            } else if (item.getWeight() != null && item.getWeight().trim().length() > 0) {
                                                // Weight and unit are joined without a separator.
                                                // Example: dish "12", weight "500", display name "g"
                                                // gives key "12,500g".
                                                String prodid = item.getDishid() + "," + item.getWeight() + item.getDisplay_name();
                                                if (pridlist.contains(prodid)) {
                                                    int pos1 = pridlist.indexOf(prodid);
                                                    OrderDetailPojo orderDetailPojo = prlist.get(pos1);
                                                    OrderDetailPojo merged = new OrderDetailPojo();
                                                    merged.setDishname(orderDetailPojo.getDishname());
                                                    merged.setWeight(orderDetailPojo.getWeight());
                                                    merged.setDisplay_name(orderDetailPojo.getDisplay_name());
                                                    merged.setPre(orderDetailPojo.getPre());
                                                    long quantity = Long.parseLong(orderDetailPojo.getQuantity()) + Long.parseLong(item.getQuantity());
                                                    Double price = Double.parseDouble(orderDetailPojo.getPrice()) + Double.parseDouble(item.getPrice());
                                                    merged.setQuantity(String.valueOf(quantity));
                                                    merged.setPrice(String.valueOf(price));
                                                    prlist.set(pos1, merged);
                                                } else {
                                                    pridlist.add(prodid);
                                                    prlist.add(item);
                                                }

                                            }
                                        }

                                    } catch (JSONException e) {

                                    }
                                }
                            }


                            // Split rows are built only when the order has split data; setSplit
                            // also adds split_data to jsonObj.
                            if (order.getSplit_data() != null && order.getSplit_data().size() > 0) {
                                setSplit(spojo.getSplit_data());
                            }
                            if (order.getNo_of_people() != null && (order.getNo_of_people().trim().length() > 0
                                    && !order.getNo_of_people().equals("0"))) {
                                tvnoppl.setVisibility(View.VISIBLE);
                                tvnoppl.setText(context.getString(R.string.no_of_person) + " : " + order.getNo_of_people());
                            } else {
                                tvnoppl.setVisibility(View.GONE);
                            }

                            // Rounding is shown only when the order's rounding JSON yields a
                            // nonzero value; a zero value sets cashrounding to null.
                            if (order.getRounding_json() != null && order.getRounding_json().trim().length() > 0) {
                                cashrounding = roundHelper.extractRoundJSON(order.getRounding_json());
                                if (cashrounding != null && Double.parseDouble(cashrounding) != 0) {
                                    tvrounding.setText(cashrounding);
                                    llrounding.setVisibility(View.VISIBLE);
                                } else {
                                    cashrounding = null;
                                }
                            } else {
                                llrounding.setVisibility(View.GONE);
                                cashrounding = null;
                            }
                            try {
                                // The tip row appears only when the tip JSON has tip_amount. A
                                // malformed tip JSON jumps to the catch and skips every jsonObj
                                // field after it.
                                if (order.getTip() != null && !order.getTip().isEmpty()) {
                                    JSONObject tObj = new JSONObject(order.getTip());
                                    if (tObj.has("tip_amount")) {
                                        tvtip.setText(pf.setFormat(tObj.getString("tip_amount")));
                                        lltip.setVisibility(View.VISIBLE);
                                    }
                                }
                                // The address is shown and kept for the receipt only for orders
                                // whose delivery type is "delivery".
                                if (order.getCust_address().trim().length() > 0) {
                                    if (order.getDelivery_type() != null &&
                                            order.getDelivery_type().equals("delivery")) {
                                        lladdress.setVisibility(View.VISIBLE);
                                        tvaddress.setText(order.getCust_address());
                                        jsonObj.put("cust_address", order.getCust_address());
                                    }
                                } else {
                                    lladdress.setVisibility(View.GONE);
                                }
                                // For pay_mode "-2" on an order not cancelled ("4"), setPart
                                // builds the part-payment rows and the amount due.
                                if (order.getPay_mode().equals("-2")) {
                                    if (!order.getStatus().equals("4")) {
                                        setPart(order.getPart_payment_amt());
                                    }
                                }
                                // Redeemed points JSON must have redeem_points,
                                // points_per_one_currency and redeem_amount; a missing key throws
                                // and skips the rest of this block.
                                if (order.getRedeem_points() != null && order.getRedeem_points().trim().length() > 0) {
                                    JSONObject obb = new JSONObject(order.getRedeem_points());
                                    tvpointtxt.setText(context.getString(R.string.redeem_point) + "(" + obb.getString("redeem_points") + ")");
                                    tvpointtxt.setTag("(" + obb.getString("redeem_points") + ")");
                                    tvpointhint.setText("(" + obb.getString("points_per_one_currency")
                                            + getString(R.string.txt_points) + "=1)");
                                    tvpoint.setText(pf.setFormat(obb.getString("redeem_amount")));
                                    llpoint.setVisibility(View.VISIBLE);
                                    jsonObj.put("redeem_points", order.getRedeem_points());
                                }
                                // The receipt object for print and share. Totals come from the
                                // view tags, so they are missing when the order had no service
                                // lines and the tags were never set.
                                jsonObj.put("order_status", order.getStatus());
                                jsonObj.put("pay_mode_text", payment_mode);
                                jsonObj.put("pay_mode", order.getPay_mode());
                                jsonObj.put("order_time", tm);
                                jsonObj.put("order_type", ordertype);
                                jsonObj.put("cash", cash);
                                jsonObj.put("return_cash", return_cash);
                                jsonObj.put("total_amt", dtvamt.getTag().toString());
                                jsonObj.put("grand_total", dtvgrand.getTag().toString());
                                jsonObj.put("order_no", order_no);
                                jsonObj.put("token", token);
                                if (display_token != null && display_token.trim().length() > 0) {
                                    jsonObj.put("display_token", display_token);
                                }
                                jsonObj.put("order_comment", ordercomment);
                                jsonObj.put("cust_name", customername);
                                jsonObj.put("cust_phone", customernum);
                                jsonObj.put("pack_charge", order.getPackaging_charge());
                                jsonObj.put("order", jar);
                                jsonObj.put("part_payment_amt", order.getPart_payment_amt());
                                jsonObj.put("order_status", order.getStatus());
                                jsonObj.put("rounding_json", order.getRounding_json());
                                if (order.getChannel_order_id() != null
                                        && order.getChannel_order_id().trim().length() > 0) {
                                    jsonObj.put("channel_no", order.getChannel_order_id());
                                }
                                if (offernm != null && offernm.trim().length() > 0) {
                                    jsonObj.put("offer_name", offernm);
                                }
                                jsonObj.put("tip", order.getTip());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Clicking the print button reuses the printer checks in onClick with
                            // the jsonObj just built.
                            if (action.equals("print")) {
                                btnpint.performClick();
                            }
                        }
                    } else {
                        // A failed response clears the loading dialog and hides every action
                        // button, the print button included.
                        M.hideLoadingDialog();
                        hideButtons();
                    }
                }

                @Override
                public void onFailure(Call<Order_DetailsPojo> call, Throwable t) {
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
     * Hides the six status buttons and shows those that fit the order's status: "1" accepted shows
     * update, cancel, in-process and reminder; "2" paid and "3" finished show share; "4" cancelled
     * shows none; "5" in process shows finish, cancel and update; "6" pending shows cancel and
     * accept; "7" only changes the label. The print button is left as it is.
     */
    void checkstatus() {
        String status_text = "";
        btncancel.setVisibility(View.GONE);
        btnupdate.setVisibility(View.GONE);
        btnfinish.setVisibility(View.GONE);
        btnaccept.setVisibility(View.GONE);
        btninprocess.setVisibility(View.GONE);
        btnwhatsapp.setVisibility(View.GONE);
        if (order.getStatus().equals("1")) {
            status_text = getString(R.string.txt_accepted);

            btnupdate.setVisibility(View.VISIBLE);
            btncancel.setVisibility(View.VISIBLE);
            btninprocess.setVisibility(View.VISIBLE);
            btnwhatsapp.setVisibility(View.VISIBLE);
            btnwhatsapp.setText(context.getString(R.string.send_reminder));
        } else if (order.getStatus().equals("2")) {
            status_text = context.getString(R.string.txt_paid);
            btnwhatsapp.setVisibility(View.VISIBLE);
            btnwhatsapp.setText(context.getString(R.string.txt_whatsapp));
        } else if (order.getStatus().equals("3")) {
            status_text = context.getString(R.string.txt_finish);
            btnwhatsapp.setVisibility(View.VISIBLE);
            btnwhatsapp.setText(context.getString(R.string.txt_whatsapp));
        } else if (order.getStatus().equals("4")) {
            status_text = context.getString(R.string.cancel);
        } else if (order.getStatus().equals("5")) {
            status_text = getString(R.string.txt_in_process);
            btnfinish.setVisibility(View.VISIBLE);
            btncancel.setVisibility(View.VISIBLE);
            btnupdate.setVisibility(View.VISIBLE);
        } else if (order.getStatus().equals("6")) {
            status_text = context.getString(R.string.txt_pending);
            btncancel.setVisibility(View.VISIBLE);
            btnaccept.setVisibility(View.VISIBLE);
        } else if (order.getStatus().equals("7")) {
            status_text = context.getString(R.string.txt_food_ready);
        }
        // An unknown status code leaves the status text unchanged instead of blanking it.
        if (status_text != null && status_text.trim().length() > 0) {
            tvstatus.setText(status_text);
        }
    }

    /**
     * Hides every action button, print included; used when the details can't be loaded.
     */
    private void hideButtons() {
        btncancel.setVisibility(View.GONE);
        btnupdate.setVisibility(View.GONE);
        btnfinish.setVisibility(View.GONE);
        btnaccept.setVisibility(View.GONE);
        btnpint.setVisibility(View.GONE);
        btninprocess.setVisibility(View.GONE);
        btnwhatsapp.setVisibility(View.GONE);
    }

    /**
     * Sum of paid parts, rebuilt by setPart on every load.
     */
    double part_amt = 0;

    /**
     * Shows one row per part payment with its mode and amount and totals them in part_amt. With
     * exactly one part it adds an amount-due row and stores part_amt_due in jsonObj, which the
     * payment and cancel dialogs read.
     */
    private void setPart(String part_amt_list) {
        try {
            jsonObj.put("part_amount", part_amt_list);
            order.setPart_payment_amt(part_amt_list);
            JSONArray arrPart = new JSONArray(part_amt_list);
            if (arrPart.length() > 0) {
                llpart.removeAllViews();
                // sum of the paid parts is rebuilt on every refresh
                part_amt = 0;
                for (int i = 0; i < arrPart.length(); i++) {
                    JSONObject obj = arrPart.getJSONObject(i);
                    Double amt = Double.parseDouble(obj.getString("amount"));
                    part_amt = part_amt + amt;
                    View child = LayoutInflater.from(context).inflate(R.layout.split_row, null);
                    LinearLayout ll = child.findViewById(R.id.lls);
                    TextView tvamt = child.findViewById(R.id.tvamt);
                    TextView tvmode = child.findViewById(R.id.tvmode);
                    TextView txt = child.findViewById(R.id.txt);
                    txt.setText(context.getString(R.string.txt_amount_paid));
                    tvmode.setText(obj.getString("payment_mode_text"));
                    tvamt.setText(pf.setFormat(obj.getString("amount")));
                    llpart.addView(ll);
                }
                // Example: grand total 500 with one part of 200 shows 300 due and stores
                // part_amt_due "300.0".
                if (arrPart.length() == 1) {
                    Double amt = Double.parseDouble(order.getGrand_total()) - part_amt;
                    View child = LayoutInflater.from(context).inflate(R.layout.split_row, null);
                    LinearLayout ll = child.findViewById(R.id.lls);
                    TextView tvamt = child.findViewById(R.id.tvamt);
                    TextView txt = child.findViewById(R.id.txt);
                    txt.setText(context.getString(R.string.amount_due));
                    LinearLayout llpt = child.findViewById(R.id.llpt);
                    llpt.setVisibility(View.GONE);
                    tvamt.setText(pf.setFormat(String.valueOf(amt)));
                    jsonObj.put("part_amt_due", String.valueOf(amt));
                    llpart.addView(ll);
                } else {
                    // Putting null removes the key from the org.json object, so with two or more
                    // parts part_amt_due is absent.
                    jsonObj.put("part_amt_due", null);
                }

            }
        } catch (JSONException e) {

        }
    }

    /**
     * Rebuilds the split rows from scratch and stores the same amount and mode pairs as split_data
     * in jsonObj. A null or empty list changes nothing.
     */
    private void setSplit(ArrayList<SplitPojo> splitPojo) {
        if (splitPojo != null && splitPojo.size() > 0) {
            llsplit.removeAllViews();
            JSONArray split = new JSONArray();
            try {
                for (SplitPojo c : splitPojo) {
                    View child = LayoutInflater.from(context).inflate(R.layout.split_row, null);
                    LinearLayout ll = child.findViewById(R.id.lls);
                    TextView tvamt = child.findViewById(R.id.tvamt);
                    TextView tvmode = child.findViewById(R.id.tvmode);
                    tvamt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                    tvmode.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                    tvamt.setText(c.getSplit_amount());
                    tvmode.setText(c.getPayment_mode());
                    llsplit.addView(ll);
                    JSONObject jObj = new JSONObject();
                    jObj.put("split_amount", c.getSplit_amount());
                    jObj.put("payment_mode", c.getPayment_mode());
                    split.put(jObj);
                }
                jsonObj.put("split_data", split);
            } catch (JSONException e) {

            }
        }
    }

    /**
     * plist holds the payment types in the same order as the chips, so a chip index doubles as a
     * plist index.
     */
    ArrayList<String> pnmlist = new ArrayList<String>();
    ArrayList<PaymentModePojo> plist = new ArrayList<PaymentModePojo>();

    /**
     * Shows one row per tax whose value string is not exactly "0" and stores those same taxes in
     * jsonObj. The counter i counts skipped taxes too, so row ids can have gaps.
     */
    void setTaxData(ArrayList<Tax> taxlist) {
        if (taxlist.size() > 0) {
            lltax.removeAllViews();
            try {
                JSONArray jarr = new JSONArray();
                int i = 0;
                for (Tax h : taxlist) {
                    i++;
                    if (!h.getTax_value().equals("0")) {
                        View child = LayoutInflater.from(context).inflate(R.layout.tax_row, null);
                        LinearLayout ll = child.findViewById(R.id.ll);
                        ll.setId(i);
                        TextView tvtext = child.findViewById(R.id.tvtext);
                        TextView tvvalue = child.findViewById(R.id.tvvalue);
                        if (h.getTax_per() != null) {
                            tvtext.setText(h.getTax_name() + "(" + h.getTax_per() + "%)");
                        } else {
                            tvtext.setText(h.getTax_name());
                        }
                        tvvalue.setText(pf.setFormat(h.getTax_value()));
                        lltax.addView(ll);
                        JSONObject obj = new JSONObject();
                        obj.put("tax_name", h.getTax_name());
                        obj.put("tax_per", h.getTax_per());
                        obj.put("tax_value", h.getTax_value());
                        jarr.put(obj);
                    }
                }
                jsonObj.put("taxes", jarr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads payment types from the local DBPaymentType store and falls back to the network only
     * when that store is empty. Either source ends in setchips, so chips may appear after the
     * dialog is already visible.
     */
    void getPaymentMode() {
        DBPaymentType dbst = new DBPaymentType(context);
        List<PaymentModePojo> data = dbst.getPaymenttype();
        if (data != null && data.size() > 0) {
            if (plist == null) {
                plist = new ArrayList<>();
            }
            plist.clear();
            plist.addAll(data);
            pnmlist.clear();
            for (PaymentModePojo pm : plist) {
                pnmlist.add(pm.getType());
            }
            setchips();
        } else {
            // With no connection and an empty local store, no chips are built and nothing is shown
            // to the user.
            if (connectionDetector.isConnectingToInternet()) {
                APIServiceHeader
                        .createService(context, OrderAPI.class)
                        .getPaymentMode(M.getRestID(context),
                                M.getRestUniqueID(context)).enqueue(new Callback<List<PaymentModePojo>>() {
                    @Override
                    public void onResponse(Call<List<PaymentModePojo>> call, Response<List<PaymentModePojo>> response) {
                        if (response.isSuccessful()) {
                            List<PaymentModePojo> data = response.body();
                            if (data != null) {
                                if (plist == null) {
                                    plist = new ArrayList<PaymentModePojo>();
                                }
                                plist.clear();
                                plist.addAll(data);
                                if (plist != null && plist.size() > 0) {
                                    pnmlist.clear();
                                    for (PaymentModePojo pm : plist) {
                                        pnmlist.add(pm.getType());
                                    }
                                    setchips();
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

    ArrayList<OrderDetailPojo> prlist = new ArrayList<OrderDetailPojo>();
    ArrayList<OrderDetailPojo> iList = new ArrayList<OrderDetailPojo>();

    ArrayList<String> pridlist = new ArrayList<String>();


    int sel_pt_pos = -1;

    /**
     * Builds chips for the payment types on the current chipCloud. Tag "0" on btncancel gives
     * payment-mode chips that set payment_mode and apply rounding; any other tag gives refund
     * chips that only store the chosen id in chipCloud's tag. It then asks for the first chip to
     * be selected and, in payment mode, builds the cash presets.
     */
    public void setchips() {
        ArrayList<String> idlst = new ArrayList<>();
        ArrayList<String> nmlst = new ArrayList<>();
        nmlst.clear();
        if (plist.size() > 0) {
            for (PaymentModePojo pm : plist) {
                String id = pm.getId();
                String type = pm.getType();
                idlst.add(id);
                nmlst.add(type);
            }

            final String[] labels = new String[nmlst.size()];
            for (int i = 0; i < nmlst.size(); i++) {
                labels[i] = nmlst.get(i);
            }

            if (btncancel.getTag().toString().equals("0")) {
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
                            public void chipSelected(int index) {
                                // The chosen type's id and name are what payClick sends and what
                                // done compares against "cash".
                                payment_mode = plist.get(index).getId();
                                payment_mode_text = plist.get(index).getType();
                                String is_rounding_on = plist.get(index).getIs_rounding_on();
                                // Subtracting the rounding tag first restores the unrounded
                                // totals, so switching between modes never rounds an already
                                // rounded amount.
                                if (M.getRoundFormat(context)) {
                                    Double rounding = Double.parseDouble(tvgrand.getTag().toString())
                                            - Double.parseDouble(tvrounding.getTag().toString());
                                    Double total = Double.parseDouble(tvpay.getTag().toString())
                                            - Double.parseDouble(tvrounding.getTag().toString());

                                    // If applyRoundFormat turns 137.45 into 137.5, the grand total
                                    // and amount to pay show 137.5 and the tag stores the 0.05
                                    // difference, which the next selection subtracts again.
                                    if (is_rounding_on != null && is_rounding_on.equals("on")) {
                                        llrounding.setVisibility(View.VISIBLE);
                                        String gtotal = roundHelper.applyRoundFormat(rounding);
                                        tvgrand.setText(AppConst.currency + " " + gtotal);
                                        tvgrand.setTag(gtotal);
                                        String total_pay = roundHelper.applyRoundFormat(total);
                                        tvpay.setText(AppConst.currency + " " + total_pay);
                                        tvpay.setTag(total_pay);
                                        Double diff = (Double.parseDouble(gtotal)) - rounding;
                                        tvrounding.setText(":" + AppConst.currency + " "
                                                + pf.setFormat(String.valueOf(diff)));
                                        tvrounding.setTag(String.valueOf(diff));
                                    } else {
                                        // Modes without rounding show the unrounded totals and
                                        // reset the tag to "0".
                                        tvgrand.setText(AppConst.currency + " " + pf.setFormat(String.valueOf(rounding)));
                                        tvgrand.setTag(pf.setFormat(String.valueOf(rounding)));
                                        tvpay.setText(AppConst.currency + " " + pf.setFormat(String.valueOf(total)));
                                        tvpay.setTag(pf.setFormat(String.valueOf(total)));
                                        llrounding.setVisibility(View.INVISIBLE);
                                        tvrounding.setTag("0");
                                    }
                                } else {
                                    llrounding.setVisibility(View.INVISIBLE);
                                    tvrounding.setTag("0");
                                }
                                // Only cash shows the preset chips and amount entry; other modes
                                // hide them and reset the change shown.
                                if (payment_mode_text.equalsIgnoreCase("cash")) {
                                    chip_cloud_preset.setVisibility(View.VISIBLE);
                                    llamount.setVisibility(View.VISIBLE);
                                } else {
                                    chip_cloud_preset.setVisibility(View.INVISIBLE);
                                    llamount.setVisibility(View.GONE);
                                    txtreturnamt.setText(AppConst.currency + " 0.0");
                                }
                            }

                            @Override
                            public void chipDeselected(int i) {
                                // Deselecting clears the mode, so done then sends an empty mode
                                // and skips the cash branch.
                                payment_mode = "";
                                payment_mode_text = "";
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
                            public void chipSelected(int index) {
                                // In refund mode the payment type id is kept on the chip cloud's
                                // tag, where the cancel dialog's submit reads it.
                                chipCloud.setTag(plist.get(index).getId());
                            }

                            @Override
                            public void chipDeselected(int i) {
                                chipCloud.setTag("");
                            }
                        })
                        .build();
            }
            chipCloud.setSelectedChip(0);
        }
        // Presets are built from finalprice, the full grand total, even when a part payment makes
        // the amount to collect smaller.
        if (btncancel.getTag().toString().equals("0")) {
            setAmountChip(chip_cloud_preset, finalprice);
        }

    }

    /**
     * Builds preset cash chips from a total: the total rounded, the totals raised to the next
     * multiples of 10, 25, 50 and 100, and fixed notes above the total, sorted and followed by a
     * custom chip. Example: 137.45 gives 137, 140, 150, 200, 200, 500, 1000, 1500, 2000, which
     * sorting and PlaceOrder.removeDuplicates reduce before the chips are built.
     */
    void setAmountChip(ChipCloud chipCloud_pr, final Double amt) {
        txtreturnamt.setText(AppConst.currency + " 0.0");
        DecimalFormat decimalFormat = new DecimalFormat();
        decimalFormat.setDecimalSeparatorAlwaysShown(false);
        List<String> cashlist = new ArrayList<>();
        cashlist.add(String.valueOf(Math.round(amt)));
        // Adding half a step before rounding rounds up in most cases, for example (137.45 + 5) /
        // 10 rounds to 14, giving 140.
        double ten = Math.round((amt + 5) / 10) * 10;
        double twentyFive = Math.round((amt + 24) / 25.0) * 25;
        double fifty = Math.round((amt + 49) / 50.0) * 50;
        double hundred = Math.round((amt + 99) / 100.0) * 100;
        cashlist.add(decimalFormat.format(ten));
        cashlist.add(decimalFormat.format(twentyFive));
        cashlist.add(decimalFormat.format(fifty));
        cashlist.add(decimalFormat.format(hundred));
        // Fixed notes are offered only when they exceed the total, so a 600 bill gets 1000, 1500
        // and 2000 but not 200 or 500.
        if (amt < 200) {
            cashlist.add(String.valueOf(200));
        }

        if (amt < 500) {
            cashlist.add(String.valueOf(500));
        }
        if (amt < 1000) {
            cashlist.add(String.valueOf(1000));
        }
        if (amt < 1500) {
            cashlist.add(String.valueOf(1500));
        }
        if (amt < 2000) {
            cashlist.add(String.valueOf(2000));
        }
        if (cashlist.size() == 0) {
            cashlist.add("100");
        }
        double[] numbers = new double[cashlist.size()];
        for (int i = 0; i < cashlist.size(); i++) {
            // DecimalFormat may insert grouping characters for the current locale, so they are
            // stripped before parsing; a trailing point is dropped for the same reason.
            String cash = AppConst.arabicToEng(cashlist.get(i)).replaceAll(",", "")
                    .replaceAll(" ", "").replaceAll("\u066c", "");
            if (cash.endsWith(".")) {
                cash = cash.substring(0, cash.length() - 1);
            }
            numbers[i] = Double.parseDouble(cash);
        }
        boolean flag = false;
        double nxt;
        double temp = numbers[0];

        for (double value : numbers) {
            nxt = value;
            if (temp == nxt && !flag) {
                flag = true;
            } else {
                if (temp != nxt) {
                    flag = false;
                    temp = nxt;
                }
            }
        }
        // Sorting puts equal values side by side, which removeDuplicates receives; labels then
        // read like "140.0" because String.valueOf is used on doubles.
        Arrays.sort(numbers);
        double[] uniqueArray = PlaceOrder.removeDuplicates(numbers);
        List<String> list = new ArrayList<>();
        for (int i = 0; i < uniqueArray.length; i++) {
            list.add(String.valueOf(uniqueArray[i]));
        }
        // The custom chip is always last, after the numeric presets.
        list.add(getString(R.string.custom));
        final String[] chipsinput = list.toArray(new String[0]);
        new ChipCloud.Configure()
                .chipCloud(chipCloud_pr)
                .selectedFontColor(getResources().getColor(R.color.white))
                .deselectedFontColor(getResources().getColor(R.color.medium_grey))
                .selectTransitionMS(500)
                .deselectTransitionMS(250)
                .mode(ChipCloud.Mode.SINGLE)
                .labels(chipsinput)
                .typeface(AppConst.font_medium(context))
                .allCaps(true)
                .gravity(FlowLayout.Gravity.LEFT)
                .textSize(getResources().getDimensionPixelSize(R.dimen.chip_textsize))
                .verticalSpacing(getResources().getDimensionPixelSize(R.dimen.vertical_spacing))
                .minHorizontalSpacing(getResources().getDimensionPixelSize(R.dimen.min_horizontal_spacing))
                .chipListener(new ChipListener() {
                    @Override
                    public void chipSelected(int index) {
                        // Custom opens the keypad and empties the amount; any other chip writes
                        // its value, which makes the TextWatcher compute the change.
                        if (chipsinput[index].equalsIgnoreCase(getString(R.string.custom))) {
                            llcal.setVisibility(View.VISIBLE);
                            editText.setEnabled(false);
                            paydialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                            editText.setText("");
                        } else {
                            llcal.setVisibility(View.GONE);
                            final String uncash = chipsinput[index];
                            paydialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                            editText.setEnabled(false);
                            editText.setText(uncash);
                        }
                        editText.setSelection(editText.getText().length());

                    }

                    @Override
                    public void chipDeselected(int i) {
                        txtreturnamt.setText(AppConst.currency + " 0.0");
                    }
                })
                .build();
    }

    private void payBill(String txnid) {
        try {
            Double balance_amt = Double.parseDouble(order.getGrand_total()) - part_amt;
            String part_payment = order.getPart_payment_amt();
            JSONArray arr = new JSONArray(part_payment);
            JSONObject obj = new JSONObject();
            String paidAt = dateTimeFormat.ymdhms.format(new Date());
            obj.put("payment_mode_text", plist.get(sel_pt_pos).getType());
            obj.put("payment_mode", plist.get(sel_pt_pos).getId());
            obj.put("amount", balance_amt);
            obj.put("paid_at", paidAt);
            if (txnid != null) {
                obj.put("txn_id", txnid);
            }
            arr.put(obj);
            jsonObj.put("part_payment_amt", String.valueOf(arr));
            updateStatus("3", payment_mode, "", "", null, pf.setFormat(tvgrand.getTag().toString()),
                    String.valueOf(arr), paidAt, txnid, null);
        } catch (JSONException e) {

        }

    }

    /**
     * Receipt data built by getData and extended by setPart, setSplit, setTaxData and payClick;
     * OtherPrintReceipt reads it for printing and sharing.
     */
    JSONObject jsonObj = new JSONObject();


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 201 && resultCode == Activity.RESULT_OK) {
            isUpdate = true;
            getData("show");
        } else if (requestCode == 202 && resultCode == Activity.RESULT_OK) {
            getData("show");
        } else if (requestCode == 203 && resultCode == Activity.RESULT_OK) {
            // A null payment status counts as unpaid, as it does in the cancel dialog.
            if (order.getPayment_status() != null) {
                if (order.getPayment_status().equals("paid")) {
                    updateStatus("3", order.getPay_mode(), null, null, null, null,
                            null, null, null, null);
                } else {
                    paymentMode();
                }
            } else {
                paymentMode();
            }
        }
    }

    boolean isUpdate = false;

    @Override
    public void onDestroy() {
        if (cancelDialog != null && cancelDialog.isShowing()) {
            cancelDialog.dismiss();
        }
        if (paydialog != null && paydialog.isShowing()) {
            paydialog.dismiss();
        }
        if (M.pDialog != null && M.pDialog.isShowing()) {
            M.hideLoadingDialog();
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

}
