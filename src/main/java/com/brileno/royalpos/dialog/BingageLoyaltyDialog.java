/*
 * A full-screen dialog that attaches a loyalty-programme step to the current bill. The cashier can
 * look up a member, add a new customer, or skip, and can redeem balance after an OTP check.
 * searchCust stores the lookup reply in res and reveals panels. A redeem runs initTrans, which
 * keeps its request and reply in initObj and initRes and shows the OTP panel. verifyOTP then
 * reuses both and hands the request to billingBingage. The caller reads the public param after the
 * dialog closes: "skip" when there is no member, or "redeem" with customer details and payAmt
 * after a bill is accepted. param stays null if the dialog is closed any other way.
 */
package com.brileno.royalpos.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.brileno.royalpos.MyApplication;
import com.brileno.royalpos.R;
import com.brileno.royalpos.database.DBCusines;
import com.brileno.royalpos.database.DBDishes;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.model.DishOrderPojo;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.print.PrintFormat;
import com.brileno.royalpos.webservices.APIServiceHeader;
import com.brileno.royalpos.webservices.OrderAPI;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One onClick handles every button, matching the clicked view by identity against the stored
 * widgets.
 */
public class BingageLoyaltyDialog extends Dialog implements View.OnClickListener {
    Context context;
    String TAG = "BingageLoyaltyDialog";

    Button btnsave, btnskip, btnsubmit, btnredeem;
    LinearLayout ivsearch, lladdcust, llcust, llredeem, llotp;
    TextView tvcustnm, tvcustph, tvpayamt, tvcurrbal, tvresend;
    EditText etname, etphone, etredeem, etotp;
    TextInputLayout til3, til4;
    /**
     * grand is the bill total as text; it must parse as a double for the redeem cap and balance
     * colouring. redeemBal is the amount redeemed, "0" for skip and save, and is returned as
     * payAmt.
     */
    String grand, redeemBal;
    AutoCompleteTextView etsearch;
    ImageView ivclose;

    /**
     * Filled only in the skip branch and in a successful billingBingage reply, each just before
     * dismiss(), so callers should read it on dismissal.
     */
    public JSONObject param;
    ConnectionDetector connectionDetector;
    PrintFormat pf;
    TextInputLayout til1, til2;

    /**
     * res holds the last member lookup; its memberId decides whether bills use the member's name
     * and phone or the typed fields. initObj and initRes hold the pending redemption request and
     * reply that verifyOTP and resendOTP read.
     */
    JsonObject res, initObj, initRes;

    /**
     * Sets up a full-screen, untitled dialog and hides all four panels, so only the search row is
     * usable until a lookup answers.
     */
    public BingageLoyaltyDialog(Context context, String grand) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_bingage_loyalty);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.context = context;
        connectionDetector = new ConnectionDetector(context);
        pf = new PrintFormat(context);
        this.grand = grand;
        ((TextView) findViewById(R.id.tvheading)).setText(context.getString(R.string.bingage_loyalty));
        lladdcust = (LinearLayout) findViewById(R.id.lladdcust);
        lladdcust.setVisibility(View.GONE);
        llcust = (LinearLayout) findViewById(R.id.llcust);
        llcust.setVisibility(View.GONE);
        llotp = (LinearLayout) findViewById(R.id.llotp);
        llotp.setVisibility(View.GONE);
        llredeem = (LinearLayout) findViewById(R.id.llredeem);
        llredeem.setVisibility(View.GONE);
        ivsearch = (LinearLayout) findViewById(R.id.ivsearch);
        btnskip = (Button) findViewById(R.id.btnskip);
        btnskip.setTypeface(AppConst.font_medium(context));
        btnsave = (Button) findViewById(R.id.btnsave);
        btnsave.setTypeface(AppConst.font_medium(context));
        btnsubmit = (Button) findViewById(R.id.btnsubmit);
        btnsubmit.setTypeface(AppConst.font_medium(context));
        btnredeem = (Button) findViewById(R.id.btnredeem);
        btnredeem.setTypeface(AppConst.font_medium(context));
        etname = findViewById(R.id.etcustomername);
        etname.setTypeface(AppConst.font_regular(context));
        etphone = findViewById(R.id.etphone);
        etphone.setTypeface(AppConst.font_regular(context));
        etredeem = findViewById(R.id.etredeem);
        etredeem.setTypeface(AppConst.font_regular(context));
        etotp = findViewById(R.id.etotp);
        etotp.setTypeface(AppConst.font_regular(context));
        etsearch = findViewById(R.id.etsearch);
        etsearch.setTypeface(AppConst.font_regular(context));
        til1 = findViewById(R.id.til1);
        til1.setTypeface(AppConst.font_regular(context));
        til2 = findViewById(R.id.til2);
        til2.setTypeface(AppConst.font_regular(context));
        til3 = findViewById(R.id.til3);
        til3.setTypeface(AppConst.font_regular(context));
        til4 = findViewById(R.id.til4);
        til4.setTypeface(AppConst.font_regular(context));
        tvcustnm = (TextView) findViewById(R.id.tvname);
        tvcustph = (TextView) findViewById(R.id.tvphone);
        tvpayamt = findViewById(R.id.tvgrand);
        // The payable amount line is fixed here from grand and is not updated by redemption.
        tvpayamt.setText(context.getString(R.string.txt_payable_amount) + ":" + pf.setFormat(grand));
        tvcurrbal = findViewById(R.id.tvbal);
        tvresend= findViewById(R.id.tvresend);
        ivclose = (ImageView) findViewById(R.id.ivclose);
        // All clickable views share this dialog as listener; onClick tells them apart by
        // reference.
        ivsearch.setOnClickListener(this);
        btnskip.setOnClickListener(this);
        btnsave.setOnClickListener(this);
        btnsubmit.setOnClickListener(this);
        tvresend.setOnClickListener(this);
        btnredeem.setOnClickListener(this);
        ivclose.setOnClickListener(this);
    }

    /**
     * Back simply closes the dialog, leaving param as it was, which is null unless a flow already
     * completed.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // An empty query is ignored silently, with no error shown.
        if (view == ivsearch) {
            if (!etsearch.getText().toString().isEmpty())
                searchCust();
        } else if (view == btnskip) {
            // For a found member, skip still posts the bill with nothing redeemed, and param
            // becomes "redeem" with payAmt 0.0 on success. Without a member it returns "skip" at
            // once.
            redeemBal = "0";
            if (res != null && res.has("memberId")) {
                billingBingage(createObj());
            } else {
                try {
                    param = new JSONObject();
                    param.put("action", "skip");
                    dismiss();
                } catch (JSONException e) {
                }
            }
        } else if (view == btnsave) {
            // Save validates the add-customer form. The phone length check applies only when a
            // country-code setting is +91 or 91 or the country setting is India. Then a phone
            // whose length differs from MyApplication.PhoneNoLength, for example one digit short,
            // gets an error.
            if (etname.getText().toString().isEmpty()) {
                etname.setError(context.getString(R.string.empty_name));
            } else if (etphone.getText().toString().isEmpty())
                etphone.setError(context.getString(R.string.empty_phone));
            else if (((M.getcountrycode(context) != null && (M.getcountrycode(context).equals("+91") ||
                    M.getcountrycode(context).equals("91"))) ||
                    (M.retriveVal(M.key_rest_country_code, context) != null && (M.
                            retriveVal(M.key_rest_country_code, context).equals("+91") ||
                            M.retriveVal(M.key_rest_country_code, context).equals("91"))) ||
                    (M.retriveVal(M.key_country, context) != null && M.
                            retriveVal(M.key_country, context).equalsIgnoreCase("india"))) &&
                    !etphone.getText().toString().isEmpty() && etphone.getText().toString().length() != MyApplication.PhoneNoLength)
                etphone.setError(context.getString(R.string.incorrect_phone));
            else {
                // createObj takes the name and phone from these typed fields because res carries
                // no memberId in this case.
                redeemBal = "0";
                billingBingage(createObj());
            }
        } else if (view == btnsubmit) {
            // An empty OTP does nothing and shows no error.
            if (!etotp.getText().toString().isEmpty()) {
                verifyOTP();
            }
        } else if (view == tvresend)
            resendOTP();
        else if (view == btnredeem) {
            // The most that can be redeemed is the smaller of the bill and the balance. Example:
            // bill 500, balance 300 gives a cap of 300.0. Entering 350 shows "max 300.0 allowed",
            // while 250 sets redeemBal to "250" and starts initTrans.
            if (etredeem.getText().toString().isEmpty())
                etredeem.setError(context.getString(R.string.empty_value));
            else {
                double grand1 = Double.parseDouble(grand);
                // The raw balance is read from the tag searchCust set, not from the formatted
                // label text.
                double bal = Double.parseDouble(tvcurrbal.getTag().toString());
                if (bal < grand1)
                    grand1 = bal;
                if (grand1 < Double.parseDouble(etredeem.getText().toString()))
                    etredeem.setError(context.getString(R.string.txt_max) + " " + grand1 + " " +
                            context.getString(R.string.txt_allowd));
                else {
                    // Stored now so billingBingage can report it as payAmt once the bill goes
                    // through.
                    redeemBal = etredeem.getText().toString();
                    initTrans();
                }
            }
        } else if (view == ivclose)
            dismiss();
    }

    /**
     * Clears the previous lookup and any pending redemption and hides every panel, so stale member
     * or OTP data cannot carry into a new search. It then queries the member by restaurant id and
     * the search text.
     */
    private void searchCust() {
        res = null;
        initRes = null;
        initObj = null;
        lladdcust.setVisibility(View.GONE);
        llcust.setVisibility(View.GONE);
        llredeem.setVisibility(View.GONE);
        llotp.setVisibility(View.GONE);
        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            APIServiceHeader.createService(context, OrderAPI.class).getBingageMember(M.getRestID(context),
                    etsearch.getText().toString()).enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    M.hideLoadingDialog();
                    if (response.isSuccessful()) {
                        JsonObject res1 = response.body();
                        if (res1 != null) {
                            // A reply carrying both success and message is only shown as a toast,
                            // and res stays null, so skip afterwards returns "skip".
                            if (res1.has("success") && res1.has("message"))
                                Toast.makeText(context, res1.get("message").getAsString(), Toast.LENGTH_SHORT).show();
                            else {
                                res = res1;
                                // A code 417 reply opens the add-customer form; res is still kept,
                                // but without memberId it does not count as a member.
                                if (res.has("code") && res.get("code").getAsInt() == 417)
                                    lladdcust.setVisibility(View.VISIBLE);
                                else if (res.has("memberId")) {
                                    llcust.setVisibility(View.VISIBLE);
                                    tvcustnm.setText(res.get("name").getAsString());
                                    tvcustph.setText(res.get("contactNumber").getAsString());
                                    if (res.has("balance")) {
                                        // The label turns red when the balance cannot cover the
                                        // whole bill. Example: bill 500 and balance 300 gives red,
                                        // while balance 600 gives normal text. The redeem panel
                                        // appears only for a positive balance.
                                        double balance = res.get("balance").getAsDouble();
                                        tvcurrbal.setText(context.getString(R.string.current_balance)
                                                + ": " + pf.setFormat("" + balance));
                                        tvcurrbal.setTag("" + balance);
                                        if (Double.parseDouble(grand)<=balance)
                                            tvcurrbal.setTextColor(context.getResources().getColor(R.color.primary_text));
                                        else
                                            tvcurrbal.setTextColor(context.getResources().getColor(R.color.red));
                                        if (balance>0)
                                            llredeem.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        }
                    }
                }

                // A network failure only removes the loader; all panels stay hidden and no message
                // is shown.
                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    M.hideLoadingDialog();
                }
            });
        } else
            M.showToast(context, context.getString(R.string.no_internet_error));
    }

    /**
     * Builds the bill payload from the shared order list in AppConst.dishorederlist, one product
     * entry per order line. Member fields come from res when it has memberId, otherwise from the
     * form.
     */
    private JsonObject createObj() {
        JsonArray prodlist = new JsonArray();
        for (DishOrderPojo dord : AppConst.dishorederlist) {
            JsonObject prod = new JsonObject();
            String cat = "";
            // The category comes from the line's cuisine id if present, else from the dish's
            // cuisine found in the local dish table, else it is an empty string.
            if (dord.getCusineid() != null && !dord.getCusineid().isEmpty())
                cat = new DBCusines(context).getCategorynm(dord.getCusineid());
            else if (dord.getDishid() != null && !dord.getDishid().isEmpty()) {
                String cid = new DBDishes(context).getCuisineId(dord.getDishid());
                cat = new DBCusines(context).getCategorynm(cid);
            }
            prod.addProperty("productName", dord.getDishname());
            prod.addProperty("productCategory", cat);
            prod.addProperty("productCode", dord.getDishid());
            // Price and quantity are copied as the order line holds them; no line totals are
            // computed here.
            prod.addProperty("productCost", dord.getPrice());
            prod.addProperty("productCount", dord.getQty());
            prodlist.add(prod);
        }
        JsonObject bill = new JsonObject();
        bill.addProperty("outlet_id", M.getRestID(context));
        bill.addProperty("contactNo", res != null && res.has("memberId") ? res.get("contactNumber").
                getAsString() : etphone.getText().toString());
        bill.addProperty("customerName", res != null && res.has("memberId") ? res.get("name").getAsString() :
                etname.getText().toString());
        bill.addProperty("email", "");
        // The invoice amount is the full bill even when part of it is redeemed; the redeemed part
        // travels separately in redeemDetails.
        bill.addProperty("invoiceAmount", grand);
        // The invoice number is the current local time formatted to the second.
        bill.addProperty("invoiceNo", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        bill.add("productList", prodlist);
        return bill;
    }

    /**
     * Starts a redemption: it clears any earlier pending one, then adds a redeem detail with the
     * entered amount to a fresh bill, marked as not yet verified. Replies with success plus
     * message, or code 417 plus message, are only shown as a toast. Any other reply moves the
     * dialog from the redeem panel to the OTP panel.
     */
    private void initTrans() {
        initObj = null;
        initRes = null;
        JsonObject obj = createObj();
        JsonObject redeemObj = new JsonObject();
        // The amount is the raw text that onClick just validated against the cap and copied into
        // redeemBal.
        redeemObj.addProperty("amount", etredeem.getText().toString());
        redeemObj.addProperty("offerName", "string");
        redeemObj.addProperty("redeemOnBill", true);
        JsonArray redeemArray = new JsonArray();
        redeemArray.add(redeemObj);
        obj.addProperty("orderType", "Cash");
        obj.addProperty("isBillingWithRedeem", false);
        obj.addProperty("redeemVerify", "");
        obj.add("redeemDetails", redeemArray);
        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            APIServiceHeader.createService(context, OrderAPI.class).initTransBingage(obj)
                    .enqueue(new Callback<JsonObject>() {
                        @Override
                        public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                            M.hideLoadingDialog();
                            if (response.isSuccessful()) {
                                JsonObject res1 = response.body();
                                if (res1 != null) {
                                    if (res1.has("success") && res1.has("message"))
                                        Toast.makeText(context, res1.get("message").getAsString(), Toast.LENGTH_SHORT).show();
                                    else if (res1.has("code") && res1.get("code").getAsInt() == 417 && res1.has("message"))
                                        Toast.makeText(context, res1.get("message").getAsString(), Toast.LENGTH_SHORT).show();
                                    else {
                                        // The exact request is kept so verifyOTP can send it again
                                        // with only the verification fields changed.
                                        initObj = obj;
                                        initRes = res1;
                                        llotp.setVisibility(View.VISIBLE);
                                        llredeem.setVisibility(View.GONE);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<JsonObject> call, Throwable t) {
                            M.hideLoadingDialog();
                        }
                    });
        } else
            M.showToast(context, context.getString(R.string.no_internet_error));
    }

    /**
     * Sends the OTP transaction id from initRes with the typed code and restaurant id. It needs
     * initRes from a successful initTrans. A search in between nulls initRes.
     */
    private void verifyOTP() {
        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            APIServiceHeader.createService(context, OrderAPI.class).verifyOTPBingage(
                    initRes.get("transactionIdOtp").getAsString(),
                    etotp.getText().toString(),
                    M.getRestID(context))
                    .enqueue(new Callback<JsonObject>() {
                        @Override
                        public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                            M.hideLoadingDialog();
                            if (response.isSuccessful()) {
                                JsonObject res1 = response.body();
                                if (res1 != null) {
                                    if (res1.has("success") && res1.has("message"))
                                        Toast.makeText(context, res1.get("message").getAsString(), Toast.LENGTH_SHORT).show();
                                    else if (res1.has("code") && res1.get("code").getAsInt() == 417 && res1.has("message"))
                                        Toast.makeText(context, res1.get("message").getAsString(), Toast.LENGTH_SHORT).show();
                                    else {
                                        // The bill is posted only when the reply echoes the same
                                        // OTP transaction id; a mismatch does nothing and shows no
                                        // message.
                                        if (initRes.get("transactionIdOtp").getAsString().equals(res1.get("transactionIdOtp").getAsString())) {
                                            JsonObject obj = initObj;
                                            // addProperty replaces the values initTrans set, so
                                            // the stored request now carries the redeem flag and
                                            // the verified id.
                                            obj.addProperty("isBillingWithRedeem", true);
                                            obj.addProperty("redeemVerify", res1.get("transactionIdOtp").getAsString());
                                            billingBingage(obj);
                                        }
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<JsonObject> call, Throwable t) {
                            M.hideLoadingDialog();
                        }
                    });
        } else
            M.showToast(context, context.getString(R.string.no_internet_error));
    }

    /**
     * Posts a bill and, when it is accepted, returns "redeem" with the customer's name, phone and
     * payAmt. It serves three paths: skip for a found member, save for a new customer (both with
     * redeemBal "0"), and OTP-verified redemption. Error replies are toasted and the dialog stays
     * open.
     */
    private void billingBingage(JsonObject obj) {
        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            APIServiceHeader.createService(context, OrderAPI.class).transBillingBingage(obj)
                    .enqueue(new Callback<JsonObject>() {
                        @Override
                        public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                            M.hideLoadingDialog();
                            if (response.isSuccessful()) {
                                JsonObject res1 = response.body();
                                if (res1 != null) {
                                    if (res1.has("success") && res1.has("message"))
                                        Toast.makeText(context, res1.get("message").getAsString(), Toast.LENGTH_SHORT).show();
                                    else if (res1.has("code") && res1.get("code").getAsInt() == 417 && res1.has("message"))
                                        Toast.makeText(context, res1.get("message").getAsString(), Toast.LENGTH_SHORT).show();
                                    else {
                                        try {
                                            param = new JSONObject();
                                            param.put("action", "redeem");
                                            // Name and phone are chosen the same way as in
                                            // createObj, so the caller gets the values that were
                                            // sent in the bill.
                                            param.put("custName", res != null && res.has("memberId") ? res.get("name").getAsString() :
                                                    etname.getText().toString());
                                            param.put("custPhone", res != null && res.has("memberId") ? res.get("contactNumber").
                                                    getAsString() : etphone.getText().toString());
                                            // redeemBal is numeric text here: "0" from skip or
                                            // save, or the validated entry, so "250" becomes
                                            // 250.0.
                                            param.put("payAmt", Double.parseDouble(redeemBal));
                                            // Closing happens only after param is filled, so a
                                            // caller reacting to dismissal sees the complete
                                            // result.
                                            dismiss();
                                        } catch (JSONException e) {
                                        }
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<JsonObject> call, Throwable t) {
                            M.hideLoadingDialog();
                        }
                    });
        } else
            M.showToast(context, context.getString(R.string.no_internet_error));
    }

    /**
     * Asks for a new OTP using transactionId from initRes, which is a different key from the
     * transactionIdOtp that verifyOTP sends. It changes no state.
     */
    private void resendOTP() {
        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            APIServiceHeader.createService(context, OrderAPI.class).resendOTPBingage(
                    initRes.get("transactionId").getAsString(),
                    M.getRestID(context))
                    .enqueue(new Callback<JsonObject>() {
                        @Override
                        public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                            M.hideLoadingDialog();
                            if (response.isSuccessful()) {
                                JsonObject res1 = response.body();
                                if (res1 != null) {
                                    // Any message in the reply is shown, whether it reports
                                    // success or an error.
                                    if (res1.has("message"))
                                        Toast.makeText(context, res1.get("message").getAsString(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<JsonObject> call, Throwable t) {
                            M.hideLoadingDialog();
                        }
                    });
        } else
            M.showToast(context, context.getString(R.string.no_internet_error));
    }
}
