/*
 * Shows a full-screen payment dialog for an order: the user picks a payment mode from chips built
 * from the stored payment types, plus a wallet mode when both wallet settings are enabled, and
 * Done writes the chosen payment into the caller's JSON object. Numbers travel through view tags.
 * The mode chips adjust the tags on tvgrand, tvpay and tvrounding for cash rounding, and the
 * change calculation and the Done handler read those tags back. For cash, a second chip row offers
 * suggested tender amounts or a Custom keypad, and each edit to the amount field recomputes the
 * change shown. Picking the wallet mode opens CustWalletDialog, whose callback sets the wallet
 * customer and balance that Done later copies; payObj is filled only by Done, so closing the
 * dialog any other way leaves it unchanged.
 */
package com.brileno.royalpos.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brileno.royalpos.PlaceOrder;
import com.brileno.royalpos.R;
import com.brileno.royalpos.database.DBCustomer;
import com.brileno.royalpos.database.DBPaymentType;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.helper.RoundHelper;
import com.brileno.royalpos.model.CustomerPojo;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.Order_DetailsPojo;
import com.brileno.royalpos.model.PaymentModePojo;
import com.brileno.royalpos.print.PrintFormat;
import com.brileno.royalpos.ui.chips.ChipCloud;
import com.brileno.royalpos.ui.chips.ChipListener;
import com.brileno.royalpos.ui.chips.FlowLayout;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenPayDialog extends Dialog {

    ConnectionDetector connectionDetector;
    Order_DetailsPojo detailPojo;
    EditText editText;
    Context context;
    PrintFormat pf;
    Activity activity;
    LinearLayout llcal, llrounding, llamount;
    TextView tvamt, tvgrand, tvpay, tvrounding, txtreturnamt;
    String TAG = "TokenPayDialog";
    /**
     * Change due, computed as the entered amount minus the grand-total tag on each edit of the
     * amount field, and copied into return_cash by Done; it keeps its last value when the field is
     * emptied.
     */
    double retamount;
    ChipCloud chipCloud, chip_cloud_preset;
    /**
     * Id and label of the selected mode chip; deselection sets both to empty, and Done refuses to
     * finish while the id is null or empty. The id "-6" marks the wallet mode appended in
     * setchips.
     */
    String payment_mode, payment_mode_text;
    /**
     * Filled only for the cash mode and reset to empty at the start of every Done press, so a
     * non-cash payment writes empty strings.
     */
    String cash = "";
    String return_cash = "";
    /**
     * Payment modes in chip order: setchips builds one label per entry in list order, so chip
     * index i maps straight to plist.get(i).
     */
    ArrayList<PaymentModePojo> plist = new ArrayList<>();
    /**
     * Built by Done only for cash when the rounding format is on; otherwise it stays null and is
     * written into payObj as the text "null".
     */
    JSONObject roundingJson = null;
    /**
     * Supplied by the caller and filled in place by Done; it is the only result this dialog hands
     * back.
     */
    public JSONObject payObj = null;
    RoundHelper roundHelper;
    /**
     * Set by the wallet dialog callback; Done writes wallet_bal as the balance and uses the id of
     * walletCustomer's first card as the membership id.
     */
    CustomerPojo walletCustomer;
    String wallet_bal;
    public CustWalletDialog custWalletDialog;

    /**
     * Builds the whole dialog in one go: it binds the views, loads the payment chips and attaches
     * every listener before show() is called.
     */
    public TokenPayDialog(Context context, Activity activity, Order_DetailsPojo order_detailsPojo, JSONObject payObj) {
        super(context);
        // requestWindowFeature has to run before setContentView, which Android enforces by
        // throwing otherwise.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.setContentView(R.layout.dialog_deliver_payment_mode);
        detailPojo = order_detailsPojo;
        this.context = context;
        this.activity = activity;
        connectionDetector = new ConnectionDetector(context);
        this.payObj = payObj;
        pf = new PrintFormat(context);
        roundHelper = new RoundHelper(context);

        tvamt = findViewById(R.id.tvdamt);
        tvamt.setText(": " + AppConst.currency + pf.setFormat(order_detailsPojo.getAmount()));
        // Tags keep the raw amounts, and all later arithmetic parses numbers from the tags, never
        // from the displayed text with its currency prefix.
        tvamt.setTag(order_detailsPojo.getAmount());
        tvgrand = findViewById(R.id.tvgrand);
        tvgrand.setText(" " + AppConst.currency + pf.setFormat(order_detailsPojo.getGrand_total()));
        tvgrand.setTag(order_detailsPojo.getGrand_total());
        tvpay = findViewById(R.id.tvpay);
        tvpay.setText(" " + AppConst.currency + pf.setFormat(order_detailsPojo.getGrand_total()));
        tvpay.setTag(order_detailsPojo.getGrand_total());

        tvrounding = findViewById(R.id.tvrounding);
        // Rounding starts at zero, so the first mode selection subtracts nothing from the totals.
        tvrounding.setTag("0");

        Button button7 = findViewById(R.id.buttonSeven);
        Button button8 = findViewById(R.id.buttonEight);
        Button button9 = findViewById(R.id.buttonNine);
        Button button4 = findViewById(R.id.buttonFour);
        Button button5 = findViewById(R.id.buttonFive);
        Button button6 = findViewById(R.id.buttonSix);
        Button button1 = findViewById(R.id.buttonOne);
        Button button2 = findViewById(R.id.buttonTwo);
        Button button3 = findViewById(R.id.buttonThree);
        Button buttonclear = findViewById(R.id.buttonClear);
        Button button0 = findViewById(R.id.buttonZero);
        Button buttonEqual = findViewById(R.id.buttonEqual);

        editText = findViewById(R.id.editText);
        editText.setTypeface(AppConst.font_regular(context));

        llrounding = findViewById(R.id.llrounding);
        // INVISIBLE rather than GONE keeps the rounding row's space reserved while no rounding
        // applies.
        llrounding.setVisibility(View.INVISIBLE);

        llcal = findViewById(R.id.llcal);
        // The keypad stays hidden until the Custom preset chip is picked.
        llcal.setVisibility(View.GONE);
        llamount = findViewById(R.id.llamount);

        LinearLayout llpmode = findViewById(R.id.llpmode);

        txtreturnamt = findViewById(R.id.txtreturnamt);
        txtreturnamt.setText(AppConst.currency + " 0.0");
        Button btndone = findViewById(R.id.btndone);
        btndone.setTypeface(AppConst.font_regular(context));
        Button btnclose = findViewById(R.id.btnclose);
        btndone.setTypeface(AppConst.font_regular(context));

        chip_cloud_preset = findViewById(R.id.chip_cloud_mode);
        chipCloud = findViewById(R.id.chip_cloud);

        // This runs after both chip clouds and txtreturnamt are bound, since setchips configures
        // both clouds and setAmountChip writes the change text.
        getPaymentMode();

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Each digit key appends to the amount field, and the TextWatcher below then recomputes
        // the change.
        button0.setOnClickListener(view -> {
            editText.setText(editText.getText() + "0");

        });

        button1.setOnClickListener(view -> {
            editText.setText(editText.getText() + "1");

        });

        button2.setOnClickListener(view -> {
            editText.setText(editText.getText() + "2");

        });

        button3.setOnClickListener(view -> {
            editText.setText(editText.getText() + "3");

        });

        button4.setOnClickListener(view -> {
            editText.setText(editText.getText() + "4");

        });

        button5.setOnClickListener(view -> {
            editText.setText(editText.getText() + "5");

        });

        button6.setOnClickListener(view -> {
            editText.setText(editText.getText() + "6");

        });

        button7.setOnClickListener(view -> {
            editText.setText(editText.getText() + "7");

        });

        button8.setOnClickListener(view -> {
            editText.setText(editText.getText() + "8");

        });

        button9.setOnClickListener(view -> {
            editText.setText(editText.getText() + "9");

        });


        buttonEqual.setOnClickListener(view -> {

        });

        // Removes the last character; on an already empty field it just sets empty text again.
        buttonclear.setOnClickListener(view -> {
            if (editText.getText().length() > 0) {
                CharSequence name = editText.getText();
                editText.setText(name.subSequence(0, name.length() - 1));
            } else
                editText.setText("");
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The grand-total tag is read on every edit, so change is measured against the
                // rounded total once a rounding mode has changed it. Example: tag 137.40 with 150
                // entered gives about 12.6, shown in black, while 100 entered gives -37.4, shown
                // in red.
                Double getdamt = Double.parseDouble(tvgrand.getTag().toString());
                // A lone "." cannot be parsed, so it and an empty field both show zero change
                // instead.
                if (editText.getText().toString().length() > 0 && !editText.getText().toString().equals(".")) {

                    double getcamt = Double.valueOf(editText.getText().toString());
                    retamount = (getcamt - getdamt);
                    txtreturnamt.setText(AppConst.currency + pf.setFormat(String.valueOf(retamount)));
                    if (retamount < 0)
                        txtreturnamt.setTextColor(context.getResources().getColor(R.color.red));
                    else
                        txtreturnamt.setTextColor(context.getResources().getColor(R.color.black));
                } else {
                    txtreturnamt.setText(AppConst.currency + pf.setFormat("0" + ".00"));
                }
            }
        });


        btndone.setOnClickListener(view -> {

            // Values from an earlier Done press are cleared first, so a mode change between
            // presses cannot carry old cash or rounding data over.
            cash = "";
            return_cash = "";
            roundingJson = null;

            if (payment_mode == null || payment_mode.isEmpty()) {
                Toast.makeText(context, context.getString(R.string.empty_payment_type), Toast.LENGTH_SHORT).show();
            } else {

                try {
                    // Non-cash modes, and cash with the rounding format off, report the order's
                    // stored grand total, not any rounded tag value.
                    Double grandtot = Double.parseDouble(detailPojo.getGrand_total());

                    if (payment_mode_text.equalsIgnoreCase("cash")) {
                        cash = editText.getText().toString();
                        return_cash = String.valueOf(retamount);
                        // Cash with nothing entered is recorded with empty cash and change rather
                        // than a stale or negative change.
                        if (cash.trim().length() <= 0) {
                            cash = "";
                            return_cash = "";
                        }

                        if (M.getRoundFormat(context)) {
                                roundingJson = new JSONObject();
                                // Subtracting the rounding tag from the pay tag recovers the
                                // pre-rounding total, and that value, not the rounded one, becomes
                                // both original_total and grand_total. Example: pay tag 10.50 with
                                // rounding tag 0.03 gives 10.47.
                                grandtot = Double.parseDouble(tvpay.getTag().toString()) - Double.parseDouble(tvrounding.getTag().toString());

                                roundingJson.put("rounding_id", RoundHelper.rounding_id);
                                roundingJson.put("cash_rounding", pf.setFormat(String.valueOf(tvrounding.getTag())));
                                roundingJson.put("interval_val", RoundHelper.interval_val);
                                roundingJson.put("original_total", pf.setFormat(String.valueOf(grandtot)));
                        }

                    }

                    this.payObj.put("cash", cash);
                    this.payObj.put("return_cash", return_cash);
                    this.payObj.put("pay_mode", payment_mode);
                    this.payObj.put("pay_mode_text", payment_mode_text);
                    // String.format turns a null roundingJson into the text "null", so the key is
                    // written as a string either way.
                    this.payObj.put("rounding_json", String.format("%s", roundingJson));
                    this.payObj.put("grand_total", pf.setFormat(grandtot + ""));
                    this.payObj.put("payment_status", "paid");
                    // Wallet payments also record the balance and membership id taken from the
                    // CustWalletDialog callback; when the canteen option is allowed, the locally
                    // stored customer balance is updated as well.
                    if (payment_mode.equals("-6")) {
                        this.payObj.put("wallet_bal", String.valueOf(wallet_bal));
                        this.payObj.put("customer_membership_id", walletCustomer.getCard_data().get(0).getId());
                        if (M.isCustomAllow(M.canteen, context)) {
                            new DBCustomer(context).updateCustBal(String.valueOf(wallet_bal), walletCustomer.getId());
                        }
                    }

                    // The dialog closes only after payObj is filled; on a JSONException it stays
                    // open and the error is only logged.
                    dismiss();

                } catch (JSONException e) {
                    Log.d(TAG, "error:" + e);
                }
            }


        });

        // Closing without Done leaves payObj untouched.
        btnclose.setOnClickListener(view -> {
            dismiss();
        });
    }

    /**
     * Copies the stored payment types into plist and builds the chips. When the store returns null
     * or an empty list, setchips is not called, so neither the mode chips nor the preset amount
     * chips are built and the wallet mode is not offered.
     */
    void getPaymentMode() {

        DBPaymentType dbPaymentType = new DBPaymentType(context);
        List<PaymentModePojo> payMgetList = dbPaymentType.getPaymenttype();
        if (payMgetList != null && payMgetList.size() > 0) {
            if (plist == null) {
                plist = new ArrayList<>();
            }
            // Clearing before refilling keeps repeated calls from stacking entries; setchips then
            // appends the wallet mode again.
            plist.clear();
            plist.addAll(payMgetList);
            setchips();
        }
    }


    /**
     * Appends the wallet mode when enabled, builds one chip per plist entry in the same order,
     * wires the selection listener and preselects the default mode. It then builds the cash preset
     * chips from the order's stored grand total.
     */
    public void setchips() {

        final List<String> plistIdL = new ArrayList<>();
        List<String> plistNameL = new ArrayList<>();

        String wallet = M.retriveVal(M.key_wallet, context);
        String wallet_settings = M.retriveVal(M.key_wallet_setting, context);

        // Both the wallet flag and the wallet setting must be exactly "enable"; a null or any
        // other value leaves the wallet mode out.
        if (wallet != null && wallet.equals("enable")) {
            if (wallet_settings != null && wallet_settings.equals("enable")) {
                // the wallet is offered as an extra payment mode with id "-6"
                PaymentModePojo paymentModePojo = new PaymentModePojo();
                paymentModePojo.setId("-6");
                paymentModePojo.setType(M.retriveVal(M.key_wallet_name, context));
                paymentModePojo.setIs_rounding_on("off");
                plist.add(paymentModePojo);
            }
        }

        if (plist.size() > 0) {
            for (PaymentModePojo gst : plist) {
                String id = gst.getId();
                String type = gst.getType();

                plistIdL.add(id);
                plistNameL.add(type);
            }

            String[] chips = new String[plistNameL.size()];
            for (int i = 0; i < plistNameL.size(); i++) {
                chips[i] = plistNameL.get(i);
            }


            // SINGLE mode keeps one payment mode chosen at a time.
            new ChipCloud.Configure()
                    .chipCloud(chipCloud)
                    .selectedFontColor(context.getResources().getColor(R.color.white))
                    .deselectedFontColor(context.getResources().getColor(R.color.medium_grey))
                    .selectTransitionMS(500)
                    .deselectTransitionMS(250)
                    .mode(ChipCloud.Mode.SINGLE)
                    .labels(chips)
                    .typeface(AppConst.font_medium(context))
                    .allCaps(false)
                    .gravity(FlowLayout.Gravity.LEFT)
                    .textSize(context.getResources().getDimensionPixelSize(R.dimen.chip_textsize))
                    .verticalSpacing(context.getResources().getDimensionPixelSize(R.dimen.vertical_spacing))
                    .minHorizontalSpacing(context.getResources().getDimensionPixelSize(R.dimen.min_horizontal_spacing))
                    .chipListener(new ChipListener() {
                        @Override
                        public void chipSelected(int index) {

                            payment_mode = plist.get(index).getId();
                            payment_mode_text = plist.get(index).getType();

                            String is_rounding_on = plist.get(index).getIs_rounding_on();
                            if (M.getRoundFormat(context)) {
                                // Subtracting the current rounding tag undoes the previous
                                // rounding before the new mode is applied, so switching between
                                // modes does not stack adjustments.
                                Double grandtot = Double.parseDouble(tvgrand.getTag().toString()) - Double.parseDouble(tvrounding.getTag().toString());
                                Double paytot = Double.parseDouble(tvpay.getTag().toString()) - Double.parseDouble(tvrounding.getTag().toString());

                                if (is_rounding_on != null && is_rounding_on.equals("on")) {
                                    llrounding.setVisibility(View.VISIBLE);

                                    // Example: if applyRoundFormat turns 10.47 into "10.50", the
                                    // grand tag becomes 10.50 and the rounding tag becomes about
                                    // 0.03, which the next selection subtracts again.
                                    String grandtotFormat = roundHelper.applyRoundFormat(grandtot);
                                    tvgrand.setText(AppConst.currency + " " + grandtotFormat);
                                    tvgrand.setTag(grandtotFormat);

                                    String paytotFormat = roundHelper.applyRoundFormat(paytot);
                                    tvpay.setText(AppConst.currency + paytotFormat);
                                    tvpay.setTag(paytotFormat);

                                    Double roundingamt = Double.parseDouble(grandtotFormat) - grandtot;
                                    tvrounding.setText(":" + AppConst.currency + pf.setFormat(String.valueOf(roundingamt)));
                                    tvrounding.setTag(String.valueOf(roundingamt));

                                } else {
                                    // Without rounding, the unrounded totals are restored in
                                    // formatted form and the rounding tag goes back to zero.
                                    tvgrand.setText(AppConst.currency + pf.setFormat(String.valueOf(grandtot)));
                                    tvgrand.setTag(pf.setFormat(String.valueOf(grandtot)));

                                    tvpay.setText(AppConst.currency + pf.setFormat(String.valueOf(paytot)));
                                    tvpay.setTag(pf.setFormat(String.valueOf(paytot)));

                                    llrounding.setVisibility(View.INVISIBLE);
                                    tvrounding.setTag("0");

                                }
                            } else {
                                // With the rounding format off, the total tags are left as they
                                // are and only the rounding value is zeroed.
                                llrounding.setVisibility(View.INVISIBLE);
                                tvrounding.setTag("0");
                            }

                            // Only cash shows the preset amounts and the amount row; the wallet
                            // branch leaves their visibility as the previous selection set it.
                            if (payment_mode_text.equalsIgnoreCase("cash")) {
                                chip_cloud_preset.setVisibility(View.VISIBLE);
                                llamount.setVisibility(View.VISIBLE);
                            } else if (payment_mode.equals("-6")) {
                                // This clears the balance and customer from an earlier wallet pick
                                // before the new dialog opens.
                                wallet_bal = null;
                                walletCustomer = null;
                                // The wallet dialog is seeded with the order's customer name and
                                // phone and with its stored grand total.
                                CustomerPojo pojo = new CustomerPojo();
                                pojo.setName(detailPojo.getCust_name());
                                pojo.setPhone_no(detailPojo.getCust_phone());
                                custWalletDialog = new CustWalletDialog(context, activity, Double.parseDouble(detailPojo.getGrand_total()),pojo, view -> {

                                        // A "credit" tag from the wallet dialog needs confirmation
                                        // before the customer and balance are taken; declining
                                        // closes only the alert and leaves the wallet dialog open
                                        // with nothing taken.
                                        if (view.getTag().toString().equals("credit")) {
                                            new AlertDialog.Builder(context, R.style.AlertDialogCustom)
                                                    .setTitle(R.string.txt_are_sure)
                                                    .setMessage(R.string.wallet_credit_alert_msg)
                                                    .setNegativeButton(android.R.string.no, null)
                                                    .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                                                        walletCustomer = custWalletDialog.walletCust;
                                                        wallet_bal = String.valueOf(custWalletDialog.ava_bal);
                                                        custWalletDialog.dismiss();
                                                    }).create().show();
                                        } else {
                                            walletCustomer = custWalletDialog.walletCust;
                                            wallet_bal = String.valueOf(custWalletDialog.ava_bal);
                                            custWalletDialog.dismiss();
                                        }

                                });

                                // Runs on every close of the wallet dialog, including after a
                                // customer was taken; chipCloud is reset through chip 0 only while
                                // walletCustomer is still null.
                                custWalletDialog.setOnDismissListener(dialog -> {
                                    if (walletCustomer == null) {
                                        chipCloud.chipSelected(0);
                                        chipCloud.chipDeselected(0);
                                    }
                                });
                                custWalletDialog.show();
                            } else {
                                // Other modes hide the presets and the amount row and reset the
                                // change text, while the amount field keeps its text.
                                chip_cloud_preset.setVisibility(View.INVISIBLE);
                                llamount.setVisibility(View.GONE);
                                txtreturnamt.setText(AppConst.currency + " 0.0");
                            }
                        }

                        @Override
                        public void chipDeselected(int index) {
                            // Empty strings rather than null; Done checks for both cases.
                            payment_mode = "";
                            payment_mode_text = "";
                        }
                    })
                    .build();

            // The default payment mode of the settings starts out selected, else the first.
            chipCloud.setSelectedChip(Math.max(0, plistIdL.indexOf(M.retriveVal(M.defaultPaymentMode, context))));
        }

        // Presets use the order's stored grand total even when a rounding mode has changed the
        // displayed total.
        setAmountChip(chip_cloud_preset, Double.parseDouble(detailPojo.getGrand_total()));
    }

    /**
     * Builds the cash preset chips: the amount rounded to a whole number, the amount stepped to
     * multiples of 10, 25, 50 and 100, and each of the fixed values 200, 500, 1000, 1500 and 2000
     * that is above the amount. These are sorted, passed through PlaceOrder.removeDuplicates and
     * followed by a Custom chip.
     */
    void setAmountChip(ChipCloud mchip_cloud_preset, Double actualamt) {

        txtreturnamt.setText(AppConst.currency + " " + pf.setFormat("0"));
        Double actamount = actualamt;
        DecimalFormat decim = new DecimalFormat();
        decim.setDecimalSeparatorAlwaysShown(false);
        List<String> chiplist = new ArrayList<>();
        chiplist.add(String.valueOf(Math.round(actamount)));
        // Example for 137.40: Math.round gives 137, div1 = round(142.4/10)*10 = 140, div2 =
        // round(161.4/25)*25 = 150, div3 = round(186.4/50)*50 = 200, and div4 =
        // round(236.4/100)*100 = 200.
        double div1 = Math.round((actamount + 5) / 10) * 10.0;

        double div2 = Math.round((actamount + 24) / 25) * 25L;
        double div3 = Math.round((actamount + 49) / 50) * 50L;
        double div4 = Math.round((actamount + 99) / 100) * 100L;

        chiplist.add(decim.format(div1));
        chiplist.add(decim.format(div2));
        chiplist.add(decim.format(div3));
        chiplist.add(decim.format(div4));

        // For 137.40 all five fixed values qualify, so before sorting the list holds 137, 140,
        // 150, 200, 200, 200, 500, 1000, 1500 and 2000.
        if (actualamt < 200)
            chiplist.add(String.valueOf(200));

        if (actualamt < 500)
            chiplist.add(String.valueOf(500));

        if (actualamt < 1000)
            chiplist.add(String.valueOf(1000));

        if (actualamt < 1500)
            chiplist.add(String.valueOf(1500));

        if (actualamt < 2000)
            chiplist.add(String.valueOf(2000));

        if (chiplist.size() == 0) {
            chiplist.add("100");
        }

        double stringArray[] = new double[chiplist.size()];
        for (int i = 0; i < chiplist.size(); i++) {
            // DecimalFormat follows the device locale, so labels may carry grouping marks or
            // Arabic digits. Each label goes through AppConst.arabicToEng and loses commas, spaces
            // and the Arabic thousands separator, and a trailing decimal point is cut before
            // parsing.
            String arabicremove = AppConst.arabicToEng(chiplist.get(i));
            String str = arabicremove.replaceAll(",", "")
                    .replaceAll(" ", "")
                    .replaceAll("\u066c", "");

            if (str.endsWith(".")) {
                str = str.substring(0, str.length() - 1);
            }
            stringArray[i] = Double.parseDouble(str);
        }

        boolean hasDuplicateNumber = false;

        double lastElement = stringArray[0];
        for (int i = 0; i < stringArray.length; i++) {

            if (lastElement == stringArray[i] && !hasDuplicateNumber) {
                hasDuplicateNumber = true;
            } else if (lastElement != stringArray[i]) {
                lastElement = stringArray[i];
                hasDuplicateNumber = false;
            }
        }

        // Sorting gives ascending suggestions, so the fixed values interleave with the computed
        // steps before removeDuplicates receives them.
        Arrays.sort(stringArray);

        double[] finalArr = PlaceOrder.removeDuplicates(stringArray);

        List<String> al1 = new ArrayList<String>();

        // add all elements to array list
        for (int i = 0; i < finalArr.length; i++) {
            // String.valueOf(double) makes labels such as "140.0", and the preset listener copies
            // that text straight into the amount field.
            al1.add(String.valueOf(finalArr[i]));
        }

        // Custom always comes last and is matched by its text, not by its position.
        al1.add(context.getString(R.string.custom));

        String[] labels = al1.toArray(new String[0]);

        new ChipCloud.Configure()
                .chipCloud(mchip_cloud_preset)
                .selectedFontColor(context.getResources().getColor(R.color.white))
                .deselectedFontColor(context.getResources().getColor(R.color.primary_text))
                .selectTransitionMS(500)
                .deselectTransitionMS(250)
                .mode(ChipCloud.Mode.SINGLE)
                .labels(labels)
                .typeface(AppConst.font_medium(context))
                .allCaps(true)
                .gravity(FlowLayout.Gravity.LEFT)
                .textSize(context.getResources().getDimensionPixelSize(R.dimen.chip_textsize))
                .verticalSpacing(context.getResources().getDimensionPixelSize(R.dimen.vertical_spacing))
                .minHorizontalSpacing(context.getResources().getDimensionPixelSize(R.dimen.min_horizontal_spacing))
                .chipListener(new ChipListener() {
                    @Override
                    public void chipSelected(int index) {

                        // Custom opens the keypad with an empty field, which the TextWatcher shows
                        // as zero change. Any other chip writes its label into the field, so
                        // picking "150.0" against a grand tag of 137.40 shows about 12.6.
                        if (labels[index].equalsIgnoreCase(context.getString(R.string.custom))) {
                            llcal.setVisibility(View.VISIBLE);
                            // The field is disabled in both branches and the soft keyboard is kept
                            // hidden, so input comes only from the keypad or the preset chips.
                            editText.setEnabled(false);
                            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                            editText.setText("");
                        } else {
                            llcal.setVisibility(View.GONE);
                            String wrd = labels[index];
                            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                            editText.setEnabled(false);
                            editText.setText(wrd);
                        }

                        editText.setSelection(editText.getText().length());
                    }

                    @Override
                    public void chipDeselected(int index) {
                        // Deselecting a preset resets only the change text; the amount field and
                        // retamount keep their values, and Done still uses them.
                        txtreturnamt.setText(AppConst.currency + " 0.0");
                    }
                }).build();
    }


}
