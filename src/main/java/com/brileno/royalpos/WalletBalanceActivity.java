/*
 * Lets staff add, edit, refund or delete a wallet balance entry for the customer held in
 * CustomerDetailActivity.cust, using the "tag" intent extra to pick the mode: "add", "edit", or
 * any other value for a refund. An on-screen keypad builds the amount string in etamount, and
 * payment-mode chips come from the local DB or, if that is empty, from the API. On save, onClick
 * validates the input and calls addBal or refundBal; delete asks for confirmation and then calls
 * deleteBal. A successful add goes through printReceipt, which prints a receipt when a cash
 * printer is configured. Every successful path ends with RESULT_OK, and back ends with
 * RESULT_CANCELED.
 */
package com.brileno.royalpos;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;
import com.brileno.royalpos.database.DBCustomer;
import com.brileno.royalpos.database.DBPaymentType;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.model.LedgerPojo;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.PaymentModePojo;
import com.brileno.royalpos.model.SuccessPojo;
import com.brileno.royalpos.print.PrintActivity;
import com.brileno.royalpos.print.PrintFormat;
import com.brileno.royalpos.print.newbluetooth.GlobalsNew;
import com.brileno.royalpos.print.newbluetooth.PrintActivityNew;
import com.brileno.royalpos.ui.chips.ChipCloud;
import com.brileno.royalpos.ui.chips.ChipListener;
import com.brileno.royalpos.ui.chips.FlowLayout;
import com.brileno.royalpos.universalprinter.Globals;
import com.brileno.royalpos.utils.AidlUtil;
import com.brileno.royalpos.webservices.APIServiceHeader;
import com.brileno.royalpos.webservices.OrderAPI;
import com.brileno.royalpos.webservices.WalletAPI;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WalletBalanceActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Built from the runtime class's simple name; used only as the log tag in
     * createOtherReceiptData.
     */
    String TAG = WalletBalanceActivity.this.getClass().getSimpleName();
    Context context;
    /**
     * tag must be present because it is compared with equals throughout. currentBal and cardno
     * stay null unless their extras exist, and currentBal is parsed as a double on the add path
     * (canteen update and both receipts). payment_mode holds the selected chip's id and
     * payment_mode_text its label; both become empty strings on deselect.
     */
    String tag, cardid, currentBal, payment_mode, payment_mode_text, cardno, cashprintermodel, cashprintertarget;
    EditText etamount, etcmt;
    TextInputLayout tilamt, tilcmt;
    /**
     * Kept in the same order as the chip labels, so a chip index from ChipListener indexes
     * straight into this list.
     */
    ArrayList<PaymentModePojo> plist = new ArrayList<>();
    Button btnsave, btnclear, btndot, btndelete;
    Button btn0, btn00, btn1, btn2, btn3, btn4, btn5, btn6, btn7, btn8, btn9;
    ImageButton btndel;
    ChipCloud chipCloud;
    /**
     * Static entry that the launching screen must set before starting in edit mode. onCreate reads
     * it to prefill, and addBal (update) and deleteBal use its id.
     */
    public static LedgerPojo ledgerPojo;
    ConnectionDetector connectionDetector;
    TextView tvpt;
    LinearLayout llkeypad;
    PrintFormat pf;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Orientation is locked once, based on AppConst.isPortrait, before the layout is inflated.
        if (AppConst.isPortrait(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }

        setContentView(R.layout.activity_wallet_balance);
        context = WalletBalanceActivity.this;
        connectionDetector = new ConnectionDetector(context);
        pf = new PrintFormat(context);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        tag = getIntent().getStringExtra("tag");
        cardid = getIntent().getStringExtra("card_id");
        if (getIntent().hasExtra("current_bal")) {
            currentBal = getIntent().getStringExtra("current_bal");
        }
        if (getIntent().hasExtra("card_no")) {
            cardno = getIntent().getStringExtra("card_no");
        }
        TextView tvheading = (TextView) findViewById(R.id.tvheading);
        // Picks the heading text for the mode. Any tag other than "add" or "edit" is treated as a
        // refund here and in onClick.
        if (tag.equals("add")) {
            tvheading.setText(context.getString(R.string.add_balance));

        } else if (tag.equals("edit")) {
            tvheading.setText(R.string.update_balance);
        } else {
            tvheading.setText(context.getString(R.string.refund_balance));
        }
        cashprintermodel = M.getCashPrinterModel(context);
        cashprintertarget = M.getCashPrinterIP(context);

        // Loads stored preferences into Globals, whose deviceType the printing methods branch on.
        // The AIDL printer service is connected up front because createOtherReceiptData uses it
        // when deviceType is 5.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        Globals.loadPreferences(sharedPreferences);
        AidlUtil.getInstance().connectPrinterService(context);

        etamount = (EditText) findViewById(R.id.etamount);
        etamount.setTypeface(AppConst.font_medium(context));

        etcmt = (EditText) findViewById(R.id.etcmt);
        etcmt.setTypeface(AppConst.font_regular(context));
        tilcmt = (TextInputLayout) findViewById(R.id.til_cmt);
        tilcmt.setTypeface(AppConst.font_regular(context));
        // The comment field is hidden by default and shown only in edit mode, where onClick
        // requires it for both update and delete.
        tilcmt.setVisibility(View.GONE);

        tilamt = (TextInputLayout) findViewById(R.id.tilamt);
        tilamt.setTypeface(AppConst.font_regular(context));

        chipCloud = (ChipCloud) findViewById(R.id.cc_payment_mode);

        btnsave = (Button) findViewById(R.id.btnsave);
        btnsave.setTypeface(AppConst.font_medium(context));

        btnclear = (Button) findViewById(R.id.buttonClear);
        btnclear.setTypeface(AppConst.font_medium(context));

        btndel = (ImageButton) findViewById(R.id.buttondel);

        btndot = (Button) findViewById(R.id.buttondot);
        btndot.setTypeface(AppConst.font_medium(context));
        btndelete = (Button) findViewById(R.id.btndelete);
        btndelete.setTypeface(AppConst.font_medium(context));

        tvpt = (TextView) findViewById(R.id.tvpt);
        llkeypad = (LinearLayout) findViewById(R.id.linearLayout1);

        // Edit mode prefills the stored amount and shows the existing payment type as text instead
        // of chips. An entry linked to an order number becomes read-only: save, delete and the
        // keypad are all hidden.
        if (tag.equals("edit")) {
            etamount.setText(ledgerPojo.getAmount());
            chipCloud.setVisibility(View.GONE);
            tvpt.setText(context.getString(R.string.payment_type) + ":" + ledgerPojo.getPayment_mode_text());
            tilcmt.setVisibility(View.VISIBLE);
            btndelete.setVisibility(View.VISIBLE);
            btnsave.setText(context.getString(R.string.update));
            if (ledgerPojo.getOrder_no() != null && !ledgerPojo.getOrder_no().isEmpty()) {
                btndelete.setVisibility(View.GONE);
                btnsave.setVisibility(View.GONE);
                llkeypad.setVisibility(View.GONE);
            }
        }

        // onClick appends each digit button's view tag, so the layout must give every one of these
        // buttons a tag.
        btn0 = (Button) findViewById(R.id.button0);
        btn00 = (Button) findViewById(R.id.button00);
        btn1 = (Button) findViewById(R.id.button1);
        btn2 = (Button) findViewById(R.id.button2);
        btn3 = (Button) findViewById(R.id.button3);
        btn4 = (Button) findViewById(R.id.button4);
        btn5 = (Button) findViewById(R.id.button5);
        btn6 = (Button) findViewById(R.id.button6);
        btn7 = (Button) findViewById(R.id.button7);
        btn8 = (Button) findViewById(R.id.button8);
        btn9 = (Button) findViewById(R.id.button9);

        btnsave.setOnClickListener(this);
        btnclear.setOnClickListener(this);
        btndel.setOnClickListener(this);
        btndot.setOnClickListener(this);
        btndelete.setOnClickListener(this);

        btn0.setOnClickListener(this);
        btn1.setOnClickListener(this);
        btn2.setOnClickListener(this);
        btn3.setOnClickListener(this);
        btn4.setOnClickListener(this);
        btn5.setOnClickListener(this);
        btn6.setOnClickListener(this);
        btn7.setOnClickListener(this);
        btn8.setOnClickListener(this);
        btn9.setOnClickListener(this);
        btn00.setOnClickListener(this);

        // Runs after every view is bound, because setchips configures the chipCloud found above.
        getPaymentMode();
    }

    /**
     * Does nothing when no view has focus, since a window token is needed to hide the soft
     * keyboard.
     */
    void hideKeyPad() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager)
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * The receipt is printed only when a cash printer is enabled and deviceType is nonzero. The
     * advanced JSON format is used only for device types below 5 with advanced bill printing on.
     * Otherwise the screen closes at once with RESULT_OK. The advanced path neither sets a result
     * nor finishes this activity.
     */
    private void printReceipt() {
        if ((M.isCashPrinter(context)) && (Globals.deviceType != 0)) {
            if (M.isadvanceprint(M.key_bill, context) && (Globals.deviceType < 5)) {
                createOtherReceiptDataAdv();
            } else createOtherReceiptData();
        } else {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onClick(View v) {

        // Runs on every click so the soft keyboard never covers the on-screen keypad.
        hideKeyPad();
        // A snapshot of the field. The keypad branches below edit this copy and write it back with
        // setText.
        String amount = etamount.getText().toString();

        // Checks run in order, and the first failure stops the save: empty amount, zero amount
        // (for example "0.00" parses to 0), no payment mode, then a missing comment in edit mode.
        if (v == btnsave) {
            // Clears earlier errors so a message from a previous attempt does not remain after the
            // input is corrected.
            tilamt.setError("");
            tilcmt.setError("");
            if (amount.length() == 0) {
                tilamt.setError(getString(R.string.empty_amount));
            } else if (Double.parseDouble(amount) == 0) {
                tilamt.setError(getString(R.string.invalid_amount));
            } else if (payment_mode == null || payment_mode.isEmpty()) {
                Toast.makeText(context, getString(R.string.empty_payment_type), Toast.LENGTH_SHORT).show();
            } else if (tag.equals("edit") && etcmt.getText().toString().length() == 0) {
                tilcmt.setError(context.getString(R.string.empty_comment));
            } else if (tag.equals("add") || tag.equals("edit")) {
                addBal();
            } else {
                refundBal();
            }
        } else if (v == btnclear) {
            etamount.setText("");
        } else if (v == btndot) {
            // A dot is added only to a non-empty amount that has no dot yet. This keeps one
            // decimal point and no leading point, so "12" becomes "12." and "12.5" stays as it is.
            if (!amount.isEmpty()) {
                if (!amount.contains(".")) {
                    amount = amount + ".";
                    etamount.setText(amount);
                }
            }
        } else if (v == btndel) {
            // Backspace drops the last character. A one-character amount becomes empty, and "12.5"
            // becomes "12.".
            if (!amount.isEmpty()) {
                if (amount.length() != 1) {
                    amount = amount.substring(0, amount.length() - 1);
                } else {
                    amount = "";
                }
                etamount.setText(amount);
            }
        } else if ((v == btn1) || (v == btn2) || (v == btn3) || (v == btn4) || (v == btn5) || (v == btn6) ||
                (v == btn7) || (v == btn8) || (v == btn9) || (btn00 == v) || (v == btn0)) {
            // Appends the pressed button's tag text to the current amount string.
            amount = amount + v.getTag().toString();
            etamount.setText(amount);
        } else if (v == btndelete) {
            tilcmt.setError("");
            if (tag.equals("edit") && etcmt.getText().toString().isEmpty()) {
                tilcmt.setError(context.getString(R.string.empty_comment));
            } else {
                new AlertDialog.Builder(context, R.style.AlertDialogCustom)
                        .setTitle(context.getString(R.string.txt_are_sure))
                        .setMessage(context.getString(R.string.you_want_delete) + "?")
                        .setNegativeButton(getString(R.string.txt_no), null)
                        .setPositiveButton(getString(R.string.txt_yes), (dialog, which) -> deleteBal()).create().show();
            }
        }
    }

    /**
     * Does nothing when plist is empty, so the screen then has no chips and save stops at the
     * payment-type check.
     */
    private void setchips() {
        if (!plist.isEmpty()) {
            String[] mLabels = new String[plist.size()];
            int j = 0;

            // Labels are filled in plist order, which keeps chip index i matched to plist.get(i)
            // for the listener below.
            for (PaymentModePojo pojo : plist) {
                mLabels[j] = pojo.getType();
                j++;
            }
            new ChipCloud.Configure()
                    .chipCloud(chipCloud)
                    .selectedFontColor(getResources().getColor(R.color.white))
                    .deselectedFontColor(getResources().getColor(R.color.medium_grey))
                    .selectTransitionMS(500)
                    .deselectTransitionMS(250)
                    .mode(ChipCloud.Mode.SINGLE)
                    .labels(mLabels)
                    .typeface(AppConst.font_medium(context))
                    .allCaps(false)
                    .gravity(FlowLayout.Gravity.LEFT)
                    .textSize(getResources().getDimensionPixelSize(R.dimen.chip_textsize))
                    .verticalSpacing(getResources().getDimensionPixelSize(R.dimen.vertical_spacing))
                    .minHorizontalSpacing(getResources().getDimensionPixelSize(R.dimen.min_horizontal_spacing))
                    .chipListener(new ChipListener() {
                        @Override
                        public void chipSelected(int index) {
                            // SINGLE mode means only one chip is selected at a time, so this
                            // overwrites the previous choice with the id and label of plist at the
                            // same index.
                            payment_mode = plist.get(index).getId();
                            payment_mode_text = plist.get(index).getType();
                        }

                        @Override
                        public void chipDeselected(int index) {
                            // Empty strings, not null. The save check treats both as no payment
                            // mode.
                            payment_mode = "";
                            payment_mode_text = "";
                        }
                    })
                    .build();

            // Preselects the first payment mode as the default choice.
            chipCloud.setSelectedChip(0);
        }
    }

    void getPaymentMode() {
        // The local table is tried first. The API is called only when it returns null or an empty
        // list and the device is online.
        List<PaymentModePojo> list = new DBPaymentType(context).getPaymenttype();
        if (list != null && !list.isEmpty()) {
            if (plist != null) {
                plist.clear();
            } else {
                plist = new ArrayList<>();
            }
            plist.addAll(list);
            setchips();
        } else if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            APIServiceHeader.createService(context, OrderAPI.class)
                    .getPaymentMode(M.getRestID(context), M.getRestUniqueID(context))
                    .enqueue(new Callback<List<PaymentModePojo>>() {
                        @Override
                        public void onResponse(Call<List<PaymentModePojo>> call, Response<List<PaymentModePojo>> response) {
                            M.hideLoadingDialog();
                            // A failed HTTP status, a null body or onFailure leaves plist and the
                            // chips as they were. The loading dialog is hidden on every path.
                            if (response.isSuccessful()) {
                                List<PaymentModePojo> list = response.body();
                                if (list != null) {
                                    if (plist != null) {
                                        plist.clear();
                                    } else {
                                        plist = new ArrayList<>();
                                    }
                                    plist.addAll(list);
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
     * When offline, this returns without sending a request and without showing a message.
     */
    void addBal() {
        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            WalletAPI walletAPI = APIServiceHeader.createService(context, WalletAPI.class);
            // The timestamp uses Locale.ENGLISH so the digits and format stay fixed whatever the
            // device locale.
            Call<SuccessPojo> call = walletAPI.addBalance(CustomerDetailActivity.cust.getId(),
                    cardid, etamount.getText().toString(),
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date()),
                    M.getRestID(context), M.getWaiterid(context), payment_mode);

            // The add call built above is replaced in edit mode, so only the updateBalance request
            // is enqueued. It sends the ledger id, the new amount and the required comment.
            if (tag.equals("edit")) {
                call = walletAPI.updateBalance(M.getRestID(context), ledgerPojo.getId(),
                        etamount.getText().toString(), etcmt.getText().toString());
            }

            call.enqueue(new Callback<SuccessPojo>() {
                @Override
                public void onResponse(Call<SuccessPojo> call, Response<SuccessPojo> response) {
                    M.hideLoadingDialog();
                    if (response.isSuccessful()) {
                        SuccessPojo pojo = response.body();
                        // The server signals success with success == 1. Any other value shows the
                        // server's message, if one is present, and keeps the screen open.
                        if (pojo != null && pojo.getSuccess() == 1) {
                            Toast.makeText(context, R.string.msg_wallet_bal_added, Toast.LENGTH_SHORT).show();
                            // After an add, the canteen option also updates the locally stored
                            // balance. For example, currentBal "150" plus amount "50" stores
                            // "200.0" for the customer. The receipt step then decides whether to
                            // print and finish.
                            if (tag.equals("add")) {
                                if (M.isCustomAllow(M.canteen, context)) {
                                    double updatedwalletBal = Double.parseDouble(currentBal) + Double.parseDouble(etamount.getText().toString());
                                    new DBCustomer(context).updateCustBal(updatedwalletBal + "", CustomerDetailActivity.cust.getId());
                                }
                                printReceipt();
                            } else {
                                setResult(RESULT_OK);
                                finish();
                            }
                        } else if (pojo != null && pojo.getMessage() != null && !pojo.getMessage().isEmpty()) {
                            Toast.makeText(context, pojo.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void onFailure(Call<SuccessPojo> call, Throwable t) {
                    // Network failures only hide the dialog, so the user can retry from the same
                    // screen.
                    M.hideLoadingDialog();
                }
            });
        }
    }

    /**
     * Uses the same customer, card, amount, timestamp, restaurant, waiter and payment-mode values
     * as an add, but calls the refund endpoint. Unlike addBal, it shows a no-internet toast when
     * offline.
     */
    void refundBal() {
        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            Call<SuccessPojo> call = APIServiceHeader.createService(context, WalletAPI.class)
                    .refundBalance(CustomerDetailActivity.cust.getId(),
                            cardid, etamount.getText().toString(),
                            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date()),
                            M.getRestID(context), M.getWaiterid(context), payment_mode, "0");

            call.enqueue(new Callback<SuccessPojo>() {
                @Override
                public void onResponse(Call<SuccessPojo> call, Response<SuccessPojo> response) {
                    M.hideLoadingDialog();
                    if (response.isSuccessful()) {
                        SuccessPojo pojo = response.body();
                        if (pojo != null && pojo.getSuccess() == 1) {
                            Toast.makeText(context, context.getString(R.string.msg_wallet_bal_refund), Toast.LENGTH_SHORT).show();
                            // A refund closes with RESULT_OK so the calling screen can reload. No
                            // receipt is printed on this path.
                            setResult(RESULT_OK);
                            finish();
                        } else if (pojo != null && pojo.getMessage() != null && !pojo.getMessage().isEmpty()) {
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
            Toast.makeText(context, context.getString(R.string.no_internet_alert), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Deletes the entry identified by ledgerPojo's id and sends the comment that onClick already
     * required in edit mode.
     */
    void deleteBal() {
        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            APIServiceHeader.createService(context, WalletAPI.class)
                    .deleteBalance(M.getRestID(context), ledgerPojo.getId(), etcmt.getText().toString())
                    .enqueue(new Callback<SuccessPojo>() {
                        @Override
                        public void onResponse(Call<SuccessPojo> call, Response<SuccessPojo> response) {
                            M.hideLoadingDialog();
                            if (response.isSuccessful()) {
                                SuccessPojo pojo = response.body();
                                if (pojo != null && pojo.getSuccess() == 1) {
                                    Toast.makeText(context, getString(R.string.msg_delete_wallet_balance), Toast.LENGTH_SHORT).show();
                                    // On success the screen closes with RESULT_OK. Failure
                                    // responses are reported the same way as in addBal and
                                    // refundBal.
                                    setResult(RESULT_OK);
                                    finish();
                                } else if (pojo != null && pojo.getMessage() != null && !pojo.getMessage().isEmpty()) {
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
            Toast.makeText(context, context.getString(R.string.no_internet_alert), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the receipt as JSON for PrintActivityNew and passes it both through GlobalsNew and as
     * the intent's text extra. A JSONException is only logged, and the method returns true either
     * way.
     */
    public boolean createOtherReceiptDataAdv() {
        try {
            JSONObject jsonObject = new JSONObject();
            pf.setPaperSize(M.retriveVal(M.key_bill_width, context));
            jsonObject.put("cust_name", CustomerDetailActivity.cust.getName());
            jsonObject.put("cust_phno", CustomerDetailActivity.cust.getPhone_no());
            jsonObject.put("card_no", cardno);
            jsonObject.put("last_bal", pf.setFormat(currentBal));
            jsonObject.put("add_bal", pf.setFormat(etamount.getText().toString()));

            jsonObject.put("payment_mode", payment_mode_text);

            // The new balance is the previous balance plus the added amount. For example, "100"
            // plus "25.5" gives 125.5, which is then formatted by pf.setFormat.
            Double updatedwalletBal = Double.parseDouble(currentBal) + Double.parseDouble(etamount.getText().toString());
            jsonObject.put("current_bal", pf.setFormat(updatedwalletBal + ""));
            GlobalsNew.setReceipttype("6");
            GlobalsNew.setJsonObject(jsonObject);
            Intent sendIntent = new Intent(context, PrintActivityNew.class);
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, jsonObject + "");
            sendIntent.putExtra("internal", "1");
            sendIntent.setType("text/plain");
            context.startActivity(sendIntent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Builds a plain-text receipt and sends it to a printer chosen by Globals.deviceType. Any
     * exception is logged, and the screen still closes with RESULT_OK.
     */
    public boolean createOtherReceiptData() {
        String timeStamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        StringBuilder data = new StringBuilder();
        // The paper size must be set before any padLine2 or divider call, because the
        // PrintFormat.setSize comparisons below depend on it.
        pf.setPaperSize(M.retriveVal(M.key_bill_width, context));
        try {
            // Device types below 5 receive inline $...$ markup tokens that PrintActivity
            // interprets. Other devices get the brand line as plain text only.
            if (Globals.deviceType < 5) {
                data.append("$codepage3$$al_center$$al_center$");
                // The brand line is printed large on wider paper. Small paper instead uses bold
                // text with the taller font.
                if (PrintFormat.setSize != PrintFormat.smallsize) {
                    data.append("$bighw$ $al_center$").append(pf.padLine2(M.getBrandName(context), "")).append(" $big$ \n\n");
                } else {
                    data.append("$bold$$bigh$ $al_center$").append(pf.padLine2(M.getBrandName(context), "")).append(" $big$ $unbold$\n\n");
                }
            } else {
                data.append(pf.padLine2(M.getBrandName(context), "")).append("\n\n");
            }

            if (M.getCustomPrint(M.key_location, context)) {
                data.append(pf.padLine2(M.getRestName(context), "")).append("\n");
            }
            // On wide paper, the waiter name and timestamp share one two-column line. On small
            // paper, each gets its own line so neither gets cut off.
            if (PrintFormat.setSize != PrintFormat.smallsize) {
                data.append(pf.padLine2(M.getWaitername(context), timeStamp)).append("\n");
            } else {
                data.append(pf.padLine2(M.getWaitername(context), "")).append("\n");
                data.append(pf.padLine2(timeStamp, "")).append("\n");
            }

            data.append(pf.divider()).append("\n");

            data.append(pf.padLine2(getString(R.string.txt_customer_name) + " " + CustomerDetailActivity.cust.getName(), ""))
                    .append("\n");

            data.append(pf.padLine2(getString(R.string.txt_customer_phone) + " " + CustomerDetailActivity.cust.getPhone_no(), ""))
                    .append("\n");

            data.append(pf.padLine2("#" + cardno, "")).append("\n");

            data.append(pf.divider()).append("\n");
            data.append(pf.padLine2(getString(R.string.last_balance), pf.setFormat(currentBal))).append("\n");
            // Parses currentBal, so it throws if the current_bal extra was missing. The catch
            // below then skips printing, but the screen still closes.
            Double updatedwalletBal = Double.parseDouble(currentBal) + Double.parseDouble(etamount.getText().toString());
            data.append(pf.padLine2(getString(R.string.add_balance), pf.setFormat(etamount.getText().toString()))).append("\n");
            data.append(pf.padLine2(getString(R.string.payment_by), payment_mode_text)).append("\n");
            data.append(pf.padLine2(getString(R.string.current_balance), pf.setFormat(updatedwalletBal + ""))).append("\n");
            data.append(pf.divider()).append("\n");
            data.append(pf.defFooterTxt());

            // The extra blank lines are added only when the bottom-space print option is on.
            if (M.getCustomPrint(M.key_bill_bottom_space, context)) {
                data.append("\n\n\n\n");
            }

            // The receipt is logged before the device-specific trailer tokens are appended.
            Log.d(TAG, "other data");
            Log.d(TAG, "" + data);

            if (Globals.deviceType < 5) {
                // The trailer tokens are appended only for PrintActivity devices, and the text is
                // then handed over through an ACTION_SEND intent.
                data.append("\n\n$intro$$intro$$intro$$intro$$cutt$$intro$$drawer$$drawer2$");
                Intent sendIntent = new Intent(context, PrintActivity.class);
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, data.toString());
                sendIntent.putExtra("internal", "1");
                sendIntent.setType("text/plain");
                context.startActivity(sendIntent);

            } else if (Globals.deviceType == 5) {
                data.append("\n\n\n");
                AidlUtil.getInstance().printText(data.toString(), PrintFormat.sunmi_font, true, false);
                AidlUtil.getInstance().cuttpaper();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        setResult(RESULT_OK);
        finish();
        return true;
    }

    @Override
    protected void onDestroy() {
        // The shared loading dialog is closed if a request is still pending, so it does not stay
        // attached to a window that is being destroyed.
        hideKeyPad();
        if (M.pDialog != null && M.pDialog.isShowing())
            M.hideLoadingDialog();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow goes through onBackPressed, so it also returns RESULT_CANCELED.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Always reports cancellation, so the caller can tell a back exit from a successful
        // change.
        setResult(RESULT_CANCELED);
        finish();
    }
}
