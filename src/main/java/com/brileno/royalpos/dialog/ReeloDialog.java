/*
 * Runs the Reelo rewards step against a bill amount as a dialog. The user enters a phone number,
 * and the member lookup decides whether coupons, loyalty points, both or neither are offered. A
 * chosen coupon or point amount is then confirmed by an OTP that is requested and checked through
 * OrderAPI. Panel visibility and view tags carry state between clicks: the searched phone, the
 * selected coupon code, the chip index and the redeemable maximum. Results are left in the public
 * fields action, offerObj and applyOffer when the dialog dismisses itself, and two static helpers
 * send a finished order to Reelo or delete a bill, ignoring the response.
 */
package com.brileno.royalpos.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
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
import com.brileno.royalpos.R;
import com.brileno.royalpos.database.DBCusines;
import com.brileno.royalpos.database.DBDishes;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.helper.DateTimeFormat;
import com.brileno.royalpos.helper.DimenHelper;
import com.brileno.royalpos.model.DishOrderPojo;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.print.PrintFormat;
import com.brileno.royalpos.ui.chips.ChipCloud;
import com.brileno.royalpos.ui.chips.ChipListener;
import com.brileno.royalpos.ui.chips.FlowLayout;
import com.brileno.royalpos.webservices.APIServiceHeader;
import com.brileno.royalpos.webservices.OrderAPI;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReeloDialog extends Dialog implements View.OnClickListener {

    String TAG = "ReeloDialog";
    Context context;
    ConnectionDetector cd;
    /**
     * Outcome code left after dismissal: "" when closed with the close icon, "skip", "nooffer",
     * "coupon" or "loyalty". "coupon" is set as soon as coupons are listed, before any OTP, so
     * pair it with applyOffer to tell a verified redemption apart.
     */
    public String action = "";
    /**
     * Holds the selected coupon while choosing, and after dismissal the result payload. That is
     * the coupon object enriched with phone and applyDis, a new object with phone and
     * discount_value for points, or phone and name for "nooffer".
     */
    public JSONObject offerObj;
    /**
     * Coupons from the last lookup whose minimum bill is within billAmt; cleared by searchCust,
     * verifyCoupon and verifyOTP.
     */
    List<JSONObject> offers = new ArrayList<>();
    PrintFormat pf;
    /**
     * Set to true only when the OTP check returns status_code 200; nothing in this class sets it
     * back to false.
     */
    public boolean applyOffer = false;
    ChipCloud ccOffer;
    ChipListener chipListener;
    Button btnapply, btnverifyotp, btnskip, btncontinue, btnskip1, btnapplyloyalty, btnapplylater, btnlater;
    AutoCompleteTextView etsearch;
    LinearLayout btnsearch, lldata, llloyalty, lloffer, llnodata, llstep1, llstep2;
    TextView txtpoints, txtoffers, tvloyaltypoint, tvitems, tvoffer;
    /**
     * Last member lookup response, read for coupons, loyalty_points, min_bill_for_redemption and
     * total_redeemable_points. It is replaced with an empty object at the start of every network
     * call.
     */
    JsonObject cust;
    EditText etotp, etpoint, etname, etphone;
    TextInputLayout tilotp, tilpoint, tilname, tilphone;
    /**
     * Bill total passed in by the caller, compared against each coupon's minimum bill and against
     * the loyalty redemption minimum.
     */
    double billAmt;
    ImageView ivclose;


    public ReeloDialog(Context context, Activity activity, double tAmt) {
        super(context);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_reelo);

        dimenHelper = new DimenHelper();
        // Width comes from the helper's "max" size for this activity, while height wraps the
        // content.
        getWindow().setLayout(dimenHelper.getWidth(activity, context, "max"), WindowManager.LayoutParams.WRAP_CONTENT);

        this.context = context;
        billAmt = tAmt;
        cd = new ConnectionDetector(context);
        pf = new PrintFormat(context);
        TextView tvhead = findViewById(R.id.tvheading);
        tvhead.setText("Reelo");


        etsearch = findViewById(R.id.etsearch);
        etsearch.setTypeface(AppConst.font_regular(context));
        etsearch.setInputType(InputType.TYPE_CLASS_PHONE);

        btnsearch = findViewById(R.id.btnsearch);
        lldata = findViewById(R.id.lldata);
        llnodata = findViewById(R.id.llnodata);
        // The initial state shows only the no-data panel; the lookup response decides which of the
        // loyalty, offer and step panels appear.
        llnodata.setVisibility(View.VISIBLE);

        llloyalty = findViewById(R.id.llloyalty);
        llloyalty.setVisibility(View.GONE);

        ccOffer = findViewById(R.id.ccoffer);

        btnapply = findViewById(R.id.btnapply);
        btnapply.setTypeface(AppConst.font_medium(context));

        btnverifyotp = findViewById(R.id.btnverifyotp);
        btnverifyotp.setTypeface(AppConst.font_medium(context));

        btnskip = findViewById(R.id.btnskip);
        btnskip.setTypeface(AppConst.font_medium(context));
        btncontinue = findViewById(R.id.btncontinue);
        btncontinue.setTypeface(AppConst.font_medium(context));
        // Continue is shown only for members for whom the lookup reports neither a coupon nor a
        // loyalty discount.
        btncontinue.setVisibility(View.GONE);


        btnskip1 = findViewById(R.id.btnskip1);
        btnskip1.setTypeface(AppConst.font_medium(context));

        btnapplyloyalty = findViewById(R.id.btnapplyloyalty);
        btnapplyloyalty.setTypeface(AppConst.font_medium(context));

        btnapplylater = findViewById(R.id.btnapplylater);
        btnapplylater.setTypeface(AppConst.font_medium(context));

        btnlater = findViewById(R.id.btnlater);
        btnlater.setTypeface(AppConst.font_medium(context));

        tilotp = findViewById(R.id.tilotp);
        tilotp.setTypeface(AppConst.font_regular(context));
        tilpoint = findViewById(R.id.tilpoint);
        tilpoint.setTypeface(AppConst.font_regular(context));

        etotp = findViewById(R.id.etotp);
        etotp.setTypeface(AppConst.font_regular(context));
        etpoint = findViewById(R.id.etpoints);
        etpoint.setTypeface(AppConst.font_regular(context));
        etpoint.setTag("");

        tvloyaltypoint = findViewById(R.id.tvloyaltypoint);
        tvoffer = findViewById(R.id.tvoffer);
        tvitems = findViewById(R.id.tvitems);
        txtpoints = findViewById(R.id.txtpoints);
        txtpoints.setVisibility(View.GONE);
        txtoffers = findViewById(R.id.txtoffer);
        txtoffers.setVisibility(View.GONE);

        lloffer = findViewById(R.id.lloffer);
        lloffer.setVisibility(View.GONE);
        llstep1 = findViewById(R.id.llstep1);
        llstep1.setVisibility(View.GONE);
        llstep2 = findViewById(R.id.llstep2);
        llstep2.setVisibility(View.GONE);
        ivclose = findViewById(R.id.ivclose);

        tilname = findViewById(R.id.tilname);
        tilname.setTypeface(AppConst.font_regular(context));
        tilname.setVisibility(View.GONE);
        tilphone = findViewById(R.id.tilphone);
        tilphone.setTypeface(AppConst.font_regular(context));
        tilphone.setVisibility(View.GONE);

        etname = findViewById(R.id.etname);
        etname.setTypeface(AppConst.font_regular(context));

        etphone = findViewById(R.id.etphone);
        etphone.setTypeface(AppConst.font_regular(context));

        btnsearch.setOnClickListener(this);
        btnapply.setOnClickListener(this);
        ivclose.setOnClickListener(this);
        btnverifyotp.setOnClickListener(this);
        btnskip.setOnClickListener(this);
        btncontinue.setOnClickListener(this);
        btnskip1.setOnClickListener(this);
        btnapplyloyalty.setOnClickListener(this);
        btnlater.setOnClickListener(this);
        btnapplylater.setOnClickListener(this);
        txtpoints.setOnClickListener(this);
        txtoffers.setOnClickListener(this);

        etpoint.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            // Clamps the typed points to the redeemable maximum stored in tvloyaltypoint's tag.
            // With a maximum of "150.0", typing 200 rewrites the field to 150.0 and moves the
            // cursor to the end. The rewrite fires this watcher again, but the value now equals
            // the maximum, so it stops there. An empty field is left alone and means "use the
            // maximum" in the apply and OTP paths.
            @Override
            public void afterTextChanged(Editable editable) {
                if (!etpoint.getText().toString().isEmpty()) {
                    double point = Double.parseDouble(etpoint.getText().toString());
                    double maxPOint = Double.parseDouble(tvloyaltypoint.getTag().toString());
                    if (point > maxPOint) {
                        etpoint.setText(tvloyaltypoint.getTag().toString());
                        etpoint.setSelection(etpoint.getText().length());
                    }
                }
            }
        });


    }

    /**
     * Prefills the search box and triggers the search button, so the same empty check, keyboard
     * hiding and panel reset run as for a manual search. Null or empty input does nothing.
     */
    public void setPhone(String phone) {
        if (phone != null && !phone.isEmpty()) {
            etsearch.setText(phone);
            btnsearch.performClick();
        }
    }

    DimenHelper dimenHelper;

    /**
     * Dispatches by comparing the clicked view with each stored widget, so a view gets behaviour
     * only if it was registered in the constructor and is matched here.
     */
    @Override
    public void onClick(View view) {
        if (view == btnsearch) {
            // Empty or whitespace-only input gets an inline error and no request is made.
            if (etsearch.getText().toString().trim().isEmpty()) {
                etsearch.setError(context.getString(R.string.empty_value));
            } else {
                hideKeyboard();
                // Result panels from a previous member are hidden before the new lookup, so they
                // do not linger while the response is pending.
                lldata.setVisibility(View.GONE);
                llloyalty.setVisibility(View.GONE);
                llstep2.setVisibility(View.GONE);
                searchCust();
            }

        } else if (view == btnapply) {
            // offerObj is set only by a chip selection, and tvoffer's tag then holds that chip's
            // coupon_code, which is sent when requesting the OTP.
            if (offerObj != null) {
                verifyCoupon(tvoffer.getTag().toString(), null);
            } else {
                Toast.makeText(context, context.getString(R.string.offer_not_selected), Toast.LENGTH_SHORT).show();
            }

        } else if (view == btnverifyotp) {
            if (etotp.getText().toString().trim().isEmpty()) {
                tilotp.setError(context.getString(R.string.empty_value));
            } else {
                verifyOTP();
            }

        } else if (view == ivclose) {
            // An empty action marks a close without any decision.
            action = "";
            hideKeyboard();
            this.dismiss();

        } else if (view == btncontinue || view == btnlater || view == btnapplylater) {
            hideKeyboard();
            // The no-offer result carries the phone frozen at search time (etsearch's tag) and
            // whatever is in the name field, which may be empty.
            action = "nooffer";
            try {
                offerObj = new JSONObject();
                offerObj.put("phone", etsearch.getTag().toString());
                offerObj.put("name", etname.getText().toString());
            } catch (JSONException e) {
            }
            this.dismiss();

        } else if (view == btnskip || view == btnskip1) {
            hideKeyboard();
            action = "skip";
            this.dismiss();

        } else if (view == btnapplyloyalty) {
            hideKeyboard();
            // The points come from the field, or from the redeemable maximum when the field is
            // empty, and the watcher has already clamped typed values to that maximum. Both
            // branches concatenate a double, so a maximum of 150 is sent as "150.0".
            String opints = "";
            if (etpoint.getText().toString().isEmpty()) {
                double maxPoint = Double.parseDouble(tvloyaltypoint.getTag().toString());
                opints = "" + maxPoint;
            } else {
                double point = Double.parseDouble(etpoint.getText().toString());
                opints = "" + point;
            }
            verifyCoupon(null, opints);
        } else if (view == txtpoints) {
            // The tabs appear only when both offer types exist. Each tab recolours itself and its
            // twin and swaps the loyalty and coupon panels. verifyOTP later reads which panel is
            // visible to pick its endpoint.
            txtpoints.setTextColor(context.getResources().getColor(R.color.base_color));
            txtoffers.setTextColor(context.getResources().getColor(R.color.primary_text));
            llloyalty.setVisibility(View.VISIBLE);
            lldata.setVisibility(View.GONE);

        } else if (view == txtoffers) {
            txtoffers.setTextColor(context.getResources().getColor(R.color.base_color));
            txtpoints.setTextColor(context.getResources().getColor(R.color.primary_text));
            llstep1.setVisibility(View.VISIBLE);
            lldata.setVisibility(View.VISIBLE);
            lloffer.setVisibility(View.GONE);
            llloyalty.setVisibility(View.GONE);
            lloffer.setVisibility(View.GONE);

        }
    }

    /**
     * Shows the coupon panel and builds one single-select chip per eligible coupon. A coupon
     * qualifies when its min_bill_amount_for_redemption is at most billAmt, with a missing or
     * empty value read as 0. For a bill of 500, a coupon needing "600" is dropped, while coupons
     * needing "500" or "" stay. Labels are the coupon_name plus a "Points Value" line when
     * extra_fields has one.
     */
    private void setCoupon() {
        llnodata.setVisibility(View.GONE);
        llstep1.setVisibility(View.VISIBLE);
        lldata.setVisibility(View.VISIBLE);
        lloffer.setVisibility(View.GONE);
        llstep2.setVisibility(View.GONE);
        llloyalty.setVisibility(View.GONE);
        lloffer.setVisibility(View.GONE);

        action = "coupon";
        JsonArray jemppackdata = cust.getAsJsonArray("coupons");

        for (int i = 0; i < jemppackdata.size(); i++) {
            JsonObject jo = jemppackdata.get(i).getAsJsonObject();
            double minBill = 0;
            if (jo.has("min_bill_amount_for_redemption")) {
                String mBill = jo.get("min_bill_amount_for_redemption").getAsString();
                if (!mBill.isEmpty())
                    minBill = Double.parseDouble(mBill);
            }
            if (minBill <= billAmt) {
                try {
                    JSONObject jo1 = new JSONObject(jo.toString());
                    offers.add(jo1);
                } catch (JSONException e) {
                    Log.d(TAG, "offer convert json error");
                }
            }
        }

        final String[] nmList = new String[offers.size()];
        // Copied so the chip listener indexes the same list the labels were built from. The offers
        // field itself is cleared by the later OTP request.
        final List<JSONObject> chipOffers = new ArrayList<>(offers);

        for (int i = 0; i < offers.size(); i++) {
            JSONObject jsonObject = offers.get(i);
            try {
                String mess = jsonObject.getString("coupon_name");

                if (jsonObject.has("extra_fields")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("extra_fields");
                    for (int j = 0; j < jsonArray.length(); j++) {
                        JSONObject jo2 = jsonArray.getJSONObject(j);
                        if (jo2.has("name")) {
                            if (jo2.getString("name").equals("Points Value")) {
                                // Only the first extra field named "Points Value" is appended,
                                // giving a two-line label such as "Name\nPoints Value:100".
                                mess = mess + "\n" + jo2.getString("name") + ":" + jo2.getString("value");
                                break;
                            }
                        }
                    }
                }
                nmList[i] = mess;
            } catch (JSONException e) {
            }
        }

        chipListener = new ChipListener() {
            @Override
            public void chipSelected(int index) {
                // The chip index is kept as a string tag so checkItems can deselect the same chip
                // when the cart fails the item requirement.
                ccOffer.setTag(index + "");
                offerObj = chipOffers.get(index);
                try {
                    String nm = nmList[index];
                    String cpcode = chipOffers.get(index).getString("coupon_code");
                    tvoffer.setText(nm);
                    // The display label goes in the text and coupon_code in the tag; btnapply and
                    // verifyOTP send the tag.
                    tvoffer.setTag(cpcode);

                    String dison = chipOffers.get(index).getString("discount_on");

                    // For item-level coupons, the product ids are turned into dish names from the
                    // local DBDishes table for display. The cart is then checked before the
                    // selection is kept.
                    if (dison.equals("item") && offerObj.has("products")) {
                        JSONArray itemOffer = offerObj.getJSONArray("products");
                        DBDishes db = new DBDishes(context);
                        List<String> dishList = new ArrayList<>();
                        for (int i = 0; i < itemOffer.length(); i++) {
                            JSONObject jo = itemOffer.getJSONObject(i);
                            int id = jo.getInt("_id");
                            dishList.add(db.getDisheName(id + "", context));
                        }
                        tvitems.setText(TextUtils.join(",", dishList));
                        checkItems();
                    }
                } catch (JSONException e) {

                }

            }

            @Override
            public void chipDeselected(int index) {
                // Clears everything a selection set, so btnapply then reports that no offer is
                // selected.
                offerObj = null;
                tvoffer.setText("");
                tvoffer.setTag("");
                tvitems.setText("");
                ccOffer.setTag("");
            }
        };

        // SINGLE mode allows at most one selected chip, which matches the single offerObj that the
        // listener overwrites.
        new ChipCloud.Configure()
                .chipCloud(ccOffer)
                .selectedFontColor(context.getResources().getColor(R.color.BTNTXTCLR))
                .deselectedFontColor(context.getResources().getColor(R.color.primary_text))
                .selectTransitionMS(0)
                .deselectTransitionMS(0)
                .mode(ChipCloud.Mode.SINGLE)
                .labels(nmList)
                .typeface(AppConst.font_regular(context))
                .allCaps(false)
                .typeface(AppConst.font_regular(context))
                .gravity(FlowLayout.Gravity.LEFT)
                .textSize(context.getResources().getDimensionPixelSize(R.dimen.content_text_size))
                .verticalSpacing(context.getResources().getDimensionPixelSize(R.dimen.listrow_padding))
                .minHorizontalSpacing(context.getResources().getDimensionPixelSize(R.dimen.listrow_padding))
                //provide a listener to know when a chip is selected/deselected
                .chipListener(chipListener)
                .build();
    }

    /**
     * Keeps an item coupon only if at least one of its products is in the cart in the required
     * quantity; otherwise it shows a toast and deselects the chip. A dish id listed once is
     * checked on its own order line. An id listed several times has its quantities summed, so a
     * product needing 3 passes with lines of 1 and 2. Coupons not on items are left alone.
     */
    private void checkItems() {
        try {
            JSONObject offerObj = this.offerObj;
            if (offerObj.getString("discount_on").equals("item") && offerObj.has("products")) {
                JSONArray itemOffer = offerObj.getJSONArray("products");
                boolean hasItem = false;
                for (int i = 0; i < itemOffer.length(); i++) {
                    JSONObject jo = itemOffer.getJSONObject(i);
                    int id = jo.getInt("_id");
                    int qty = jo.getInt("quantity");
                    if (AppConst.selidlist.contains(id)) {
                        if ((Collections.frequency(AppConst.selidlist, id)) == 1) {
                            // The position found in AppConst.selidlist is reused to read
                            // AppConst.dishorederlist, and the dish id is compared again before
                            // that line's quantity counts.
                            int ix = AppConst.selidlist.indexOf(id);
                            DishOrderPojo dop = AppConst.dishorederlist.get(ix);
                            if (dop.getDishid().equals(id + "")) {
                                if (Integer.parseInt(dop.getQty()) >= qty) {
                                    hasItem = true;
                                    break;
                                }
                            }
                        } else {
                            int mqty = 0;
                            for (DishOrderPojo dop : AppConst.dishorederlist) {
                                if (dop.getDishid().equals(id + "")) {
                                    mqty = mqty + Integer.parseInt(dop.getQty());
                                }
                            }
                            if (mqty >= qty) {
                                hasItem = true;
                            }
                        }
                    }
                }
                if (!hasItem) {
                    // Deselects the chip whose index chipSelected stored in the tag.
                    int selIndex = Integer.parseInt(ccOffer.getTag().toString());
                    Toast.makeText(context, "Sorry item is not avaliable in cart", Toast.LENGTH_SHORT).show();
                    ccOffer.chipDeselected(selIndex);
                }
            }
        } catch (JSONException e) {
            Log.d(TAG, "error:" + e.getMessage());
        }
    }

    /**
     * Shows the points panel and decides whether redemption is allowed. The bill must be strictly
     * above min_bill_for_redemption (0 when absent), so a bill of 300 against a minimum of 300
     * gets the red message. When allowed, total_redeemable_points goes into tvloyaltypoint's tag;
     * the watcher uses it as the clamp, and the apply and OTP paths use it as the default amount.
     */
    private void setLoyalty() {
        llloyalty.setVisibility(View.VISIBLE);
        lldata.setVisibility(View.GONE);
        llstep2.setVisibility(View.GONE);
        llnodata.setVisibility(View.GONE);

        double minVal = 0, maxRedeem = 0, lpoints = 0;
        if (cust.has("min_bill_for_redemption")) {
            minVal = cust.get("min_bill_for_redemption").getAsDouble();
        }
        lpoints = cust.get("loyalty_points").getAsDouble();

        if (billAmt > minVal) {
            maxRedeem = cust.get("total_redeemable_points").getAsDouble();
            etpoint.setTag(lpoints + "");
            tvloyaltypoint.setText(context.getString(R.string.txt_points) + ":" + lpoints + "\nMax points for redeem:" + maxRedeem);
            tvloyaltypoint.setTag(maxRedeem + "");
            tvloyaltypoint.setTextColor(context.getResources().getColor(R.color.primary_text));
            btnapplyloyalty.setVisibility(View.VISIBLE);
            tilpoint.setVisibility(View.VISIBLE);

        } else {
            tilpoint.setVisibility(View.GONE);
            etpoint.setTag("");
            // Empty tags mark that nothing may be redeemed, and the point entry and apply button
            // are hidden with them.
            tvloyaltypoint.setTag("");
            tvloyaltypoint.setText("For redeem allow minimum bill amount" + minVal + ".");
            tvloyaltypoint.setTextColor(context.getResources().getColor(R.color.red));
            btnapplyloyalty.setVisibility(View.GONE);
        }
    }

    /**
     * Resets all per-member state, then calls getReeloMember for the typed phone. With success 1
     * and "false" for both coupon_discount and loyalty_points_discount, the name and phone fields
     * appear with Continue. Otherwise loyalty is set up before coupons, so when both are "true"
     * the coupon setup, which hides the loyalty panel, ends on top. When offline, nothing happens
     * and no message is shown.
     */
    private void searchCust() {
        if (cd.isConnectingToInternet()) {

            M.showLoadingDialog(context);
            offers.clear();
            cust = new JsonObject();
            tvoffer.setText("");
            tvoffer.setTag("");
            tvitems.setText("");
            action = "";
            btncontinue.setVisibility(View.GONE);
            tilname.setVisibility(View.GONE);
            tilphone.setVisibility(View.GONE);
            etpoint.setFocusable(true);
            // The searched number is frozen in the tag. Every later request and result payload
            // reads the tag, so editing the box after searching does not change whose rewards are
            // redeemed.
            etsearch.setTag(etsearch.getText().toString());
            txtpoints.setVisibility(View.GONE);
            txtoffers.setVisibility(View.GONE);
            Call<JsonObject> call1 = APIServiceHeader.createService(context, OrderAPI.class).getReeloMember(M.getRestID(context),
                    etsearch.getText().toString());
            call1.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    M.hideLoadingDialog();
                    if (response.isSuccessful()) {
                        JsonObject jo = response.body();
                        if (jo != null) {
                            int status = jo.get("success").getAsInt();
                            // etphone is filled from the search box for every parsed response,
                            // whatever its success value.
                            etphone.setText(etsearch.getText().toString());
                            if (status == 1) {
                                String couponStatus = jo.get("coupon_discount").getAsString();
                                String loyaltyStatus = jo.get("loyalty_points_discount").getAsString();
                                if (couponStatus.equals("false") && loyaltyStatus.equals("false")) {
                                    btncontinue.setVisibility(View.VISIBLE);
                                    tilphone.setVisibility(View.VISIBLE);
                                    tilname.setVisibility(View.VISIBLE);
                                } else {
                                    llnodata.setVisibility(View.GONE);
                                    if (loyaltyStatus.equals("true")) {
                                        cust = jo;
                                        setLoyalty();
                                    }
                                    if (couponStatus.equals("true")) {
                                        cust = jo;
                                        setCoupon();
                                    }
                                    // When both discounts are offered, the tabs appear and
                                    // clicking the offers tab highlights it and shows the coupon
                                    // step.
                                    if (loyaltyStatus.equals("true") && couponStatus.equals("true")) {
                                        txtpoints.setVisibility(View.VISIBLE);
                                        txtoffers.setVisibility(View.VISIBLE);
                                        txtoffers.performClick();
                                    }
                                }
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    // A failed call only closes the loading dialog; the panels stay as the
                    // pre-call reset left them.
                    M.hideLoadingDialog();
                }
            });
        }
    }

    /**
     * Requests the OTP for a redemption. Callers pass either a coupon code with null points or
     * points with a null code, and the handler switches the layout on which one is non-null. A
     * status_code of 200 moves to the OTP step and hides the tabs, so the panel that verifyOTP
     * reads cannot change mid-verification. A "code" field is consulted only when status_code is
     * absent, and then only its message is shown.
     */
    private void verifyCoupon(String code, String lpoints) {
        if (cd.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            offers.clear();
            cust = new JsonObject();

            Call<JsonObject> call1 = APIServiceHeader.createService(context, OrderAPI.class).sendOTPReelo(M.getRestID(context),
                    etsearch.getTag().toString(), code, lpoints);

            call1.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    M.hideLoadingDialog();
                    if (response.isSuccessful()) {
                        JsonObject jobj = response.body();
                        if (jobj != null) {
                            if (jobj.get("status_code") != null) {
                                if (jobj.get("status_code").getAsInt() == 200) {
                                    if (code != null) {
                                        llstep1.setVisibility(View.GONE);
                                        lloffer.setVisibility(View.VISIBLE);
                                    } else if (lpoints != null) {
                                        // In points mode the amount is locked and the apply
                                        // buttons are hidden, so verifyOTP re-reads the same
                                        // amount the OTP was requested for.
                                        etpoint.setFocusable(false);
                                        btnapplyloyalty.setVisibility(View.GONE);
                                        btnapplylater.setVisibility(View.GONE);
                                        btnskip1.setVisibility(View.GONE);
                                    }
                                    llstep2.setVisibility(View.VISIBLE);
                                    txtoffers.setVisibility(View.GONE);
                                    txtpoints.setVisibility(View.GONE);
                                }
                            } else if (jobj.get("code") != null) {
                                int status = jobj.get("code").getAsInt();
                                if (status == 200) {
                                    String msg = jobj.get("message").getAsString();
                                    M.showToast(context, msg + "");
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
        }
    }

    /**
     * Uses the loyalty panel's visibility to choose the endpoint. Points mode sends the field
     * value or the redeemable maximum; coupon mode sends the coupon code held in tvoffer's tag. On
     * status_code 200 it sets applyOffer, builds the result in offerObj and dismisses. Otherwise
     * it shows a top-level message or one nested under response.
     */
    private void verifyOTP() {
        if (cd.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            offers.clear();
            cust = new JsonObject();

            Call<JsonObject> call1 = null;
            OrderAPI orderAPI = APIServiceHeader.createService(context, OrderAPI.class);
            if (llloyalty.getVisibility() == View.VISIBLE) {
                double point = 0;
                // Same empty-means-maximum rule as the apply button, so the amount matches the one
                // the OTP was requested for.
                if (etpoint.getText().toString().isEmpty()) {
                    point = Double.parseDouble(tvloyaltypoint.getTag().toString());
                } else {
                    point = Double.parseDouble(etpoint.getText().toString());
                }
                call1 = orderAPI.checkOTPReeloPoints(M.getRestID(context), etsearch.getTag().toString(), point + "", etotp.getText().toString());
            } else {
                call1 = orderAPI.checkOTPReelo(M.getRestID(context), etsearch.getTag().toString(), tvoffer.getTag().toString(), etotp.getText().toString());
            }
            call1.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    M.hideLoadingDialog();
                    if (response.isSuccessful()) {
                        JsonObject jobj = response.body();
                        if (jobj != null) {
                            if (jobj.has("status_code")) {
                                if (jobj.get("status_code").getAsInt() == 200) {
                                    hideKeyboard();
                                    applyOffer = true;
                                    if (llloyalty.getVisibility() == View.VISIBLE) {
                                        action = "loyalty";
                                        try {
                                            offerObj = new JSONObject();
                                            offerObj.put("phone", etsearch.getTag().toString());
                                            offerObj.put("applyDis", true);
                                            if (etpoint.getText().toString().isEmpty()) {
                                                offerObj.put("discount_value", tvloyaltypoint.getTag().toString());
                                            } else {
                                                // discount_value is stored as a raw string: either
                                                // the typed text, or the tag text such as "150.0".
                                                offerObj.put("discount_value", etpoint.getText().toString());
                                            }
                                        } catch (JSONException e) {
                                        }
                                        dismiss();
                                    } else {
                                        action = "coupon";
                                        try {
                                            // The selected coupon object itself is enriched, so
                                            // the result keeps every coupon field plus phone,
                                            // applyDis and, for item coupons, itemOffer.
                                            offerObj.put("phone", etsearch.getTag().toString());
                                            offerObj.put("applyDis", true);
                                            if (offerObj.getString("discount_on").equals("item")) {
                                                offerObj.put("itemOffer", true);
                                            }
                                        } catch (JSONException e) {

                                        }
                                        dismiss();
                                    }
                                }
                            } else if (jobj.has("message")) {
                                Toast.makeText(context, jobj.get("message").getAsString(), Toast.LENGTH_SHORT).show();
                            } else if (jobj.has("response")) {
                                JsonObject jo = jobj.get("response").getAsJsonObject();
                                if (jo.has("message")) {
                                    Toast.makeText(context, jo.get("message").getAsString(), Toast.LENGTH_SHORT).show();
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
        }
    }

    /**
     * Maps a saved order JSON into the Reelo transaction body, wrapped with customer_key from
     * M.getRestID. Gross and net amounts both take total_amt, while amount takes grand_total. A
     * reelo_coupon_code becomes the redemption reward_id and takes precedence over a
     * reelo_discount amount. A missing required key, including cust_email, or any other exception
     * returns null.
     */
    private static JsonObject createObj(JSONObject obj, Context context) {
        JsonArray item = new JsonArray();
        JsonObject customer = new JsonObject();
        JsonObject transaction = new JsonObject();
        try {
            transaction.addProperty("id", obj.getString("order_no"));
            transaction.addProperty("number", obj.getString("order_no"));
            transaction.addProperty("type", "DINE-IN");
            transaction.addProperty("payment_type", obj.getString("pay_mode_text"));
            transaction.addProperty("gross_amount", obj.getString("total_amt"));
            transaction.addProperty("net_amount", obj.getString("total_amt"));
            transaction.addProperty("amount", obj.getString("grand_total"));
            transaction.addProperty("order_time", obj.getString("order_time"));
            transaction.addProperty("order_from", "POS");
            if (obj.has("reelo_coupon_code")) {
                JsonObject redemption = new JsonObject();
                redemption.addProperty("reward_id", obj.getString("reelo_coupon_code"));
                transaction.add("redemption", redemption);
            } else if (obj.has("reelo_discount")) {
                JsonObject redemption = new JsonObject();
                redemption.addProperty("redeemed_amount", obj.getString("reelo_discount"));
                transaction.add("redemption", redemption);
            }
            JSONArray jarr = obj.getJSONArray("order");
            for (int i = 0; i < jarr.length(); i++) {
                JSONObject jo = jarr.getJSONObject(i);
                String id = jo.getString("dishid");
                // Category name resolution uses the line's cuisineNm when present. If it is absent
                // or empty, the cuisine id comes from cuisineId or, failing that, from DBDishes by
                // dish id, and its name is looked up in DBCusines.
                String cusinemNm = null;
                if (jo.has("cuisineNm")) {
                    cusinemNm = jo.getString("cuisineNm");
                }
                String cat = null;
                if (jo.has("cuisineId")) {
                    cat = jo.getString("cuisineId");
                }
                if (cat == null) {
                    DBDishes db = new DBDishes(context);
                    cat = db.getCuisineId(id);
                } else if (cat.isEmpty()) {
                    DBDishes db = new DBDishes(context);
                    cat = db.getCuisineId(id);
                }
                if (cat != null && !cat.isEmpty() && cusinemNm == null) {
                    DBCusines dc = new DBCusines(context);
                    cusinemNm = dc.getCategorynm(cat);
                } else if (cat != null && !cat.isEmpty() && cusinemNm.isEmpty()) {
                    DBCusines dc = new DBCusines(context);
                    cusinemNm = dc.getCategorynm(cat);
                }
                JsonObject jobj = new JsonObject();
                jobj.addProperty("name", jo.getString("dishname"));
                jobj.addProperty("id", id);
                jobj.addProperty("rate", jo.getString("price"));
                jobj.addProperty("quantity", jo.getString("quantity"));
                jobj.addProperty("subtotal", jo.getString("price_wt"));
                jobj.addProperty("category", cusinemNm);
                item.add(jobj);
            }

            transaction.add("items", item);

            String name = "";
            if (obj.has("cust_name")) {
                name = obj.getString("cust_name");
            }

            String phone = "";
            if (obj.has("cust_phone")) {
                phone = obj.getString("cust_phone");
            }

            String bday = "";
            // A non-empty birth date is parsed with the yyyyMMdd format object and rewritten with
            // the ddMMyyyy one; a missing or empty date is sent as "".
            if (obj.has("cust_birth_date")) {
                if (obj.getString("cust_birth_date") != null && !obj.getString("cust_birth_date").isEmpty()) {

                    DateTimeFormat dateTimeFormat = new DateTimeFormat();
                    Date date = dateTimeFormat.convertStringToDate(obj.getString("cust_birth_date"), dateTimeFormat.yyyyMMdd);
                    bday = dateTimeFormat.ddMMyyyy.format(date);
                }
            }
            customer.addProperty("name", name);
            customer.addProperty("mobile", phone);
            customer.addProperty("dob", bday);
            // anniversary_date is sent empty for every customer.
            customer.addProperty("anniversary_date", "");
            customer.addProperty("email", obj.getString("cust_email"));
        } catch (JSONException e) {
            Log.d("ReeloDialog", "error1:" + e.getMessage());
            return null;
        } catch (Exception e) {
            Log.d("ReeloDialog", "error2:" + e.getMessage());
            return null;
        }

        JsonObject json = new JsonObject();
        json.addProperty("customer_key", M.getRestID(context));
        json.add("customer", customer);
        json.add("transaction", transaction);
        return json;
    }

    /**
     * Sends the createObj payload only when it could be built and the device is online. The
     * response and any failure are ignored, so there is no retry or feedback.
     */
    public static void initTransReelo(JSONObject obj, Context context) {
        JsonObject data = createObj(obj, context);
        if (data != null) {
            ConnectionDetector cd = new ConnectionDetector(context);
            if (cd.isConnectingToInternet()) {
                Call<JsonObject> call1 = APIServiceHeader.createService(context, OrderAPI.class).initTransReelo(data);
                call1.enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                    }
                });
            }
        }
    }

    /**
     * Asks deleteBillReelo to remove the bill for the given order number. Like initTransReelo, it
     * is skipped offline and ignores the outcome.
     */
    public static void cancelOrderReelo(String orderno, Context context) {
        ConnectionDetector cd = new ConnectionDetector(context);
        if (cd.isConnectingToInternet()) {
            Call<JsonObject> call1 = APIServiceHeader.createService(context, OrderAPI.class).deleteBillReelo(M.getRestID(context), orderno);
            call1.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                }
            });
        }
    }

    /**
     * Uses the window token of whichever view in this dialog has focus; with no focused view, the
     * keyboard is left as it is.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null)
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
    }

}
