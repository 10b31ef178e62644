/*
 * Lets staff pick lines to return from an existing order, recomputes what remains, and then either
 * updates the order or cancels it entirely on the server. The caller must fill the static iList
 * and order before starting the activity, because onCreate reads the order's grand total at once.
 * The main path is this. A "cancelItems" bus event makes cal() recompute totals. The update button
 * runs taxCal(), which opens the paymentMode() dialog for discount and rounding. Its continue
 * button opens cancelDialog() for reason, payment type and inventory choice, then cancelOrder()
 * runs, after an optional cashier PIN, and calls createJson() or refundOrder(). Numbers pass
 * between these steps as strings or Doubles in view tags (tvusub, tvugrand, tvitemdisc, dtvgrand,
 * llstd, tvrounding, tvdiscount), which later steps parse back.
 */
package com.brileno.royalpos;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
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
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.brileno.royalpos.adapter.UpdateItemAdapter;
import com.brileno.royalpos.database.DBDiscount;
import com.brileno.royalpos.database.DBPaymentType;
import com.brileno.royalpos.dialog.PinLoginDialog;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.helper.RoundHelper;
import com.brileno.royalpos.model.DiscountPojo;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.OrderDetailPojo;
import com.brileno.royalpos.model.Order_DetailsPojo;
import com.brileno.royalpos.model.PaymentModePojo;
import com.brileno.royalpos.model.SuccessPojo;
import com.brileno.royalpos.model.Tax;
import com.brileno.royalpos.model.UpdateOrderPojo;
import com.brileno.royalpos.print.PrintFormat;
import com.brileno.royalpos.ui.chips.ChipCloud;
import com.brileno.royalpos.ui.chips.ChipListener;
import com.brileno.royalpos.ui.chips.FlowLayout;
import com.brileno.royalpos.webservices.APIServiceHeader;
import com.brileno.royalpos.webservices.OrderAPI;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UpdateOrderActivity extends AppCompatActivity {
    String TAG = UpdateOrderActivity.class.getSimpleName();
    Context context;
    TextView tvugrand, tvusub, tvitemdisc;
    Button btnedit;
    /**
     * Order lines shown by the adapter; the same list object is passed to UpdateItemAdapter, and
     * each line is matched against the adapter's cancel list by its order detail id.
     */
    public static List<OrderDetailPojo> iList = new ArrayList<>();
    /**
     * Order being edited; its grand total, packaging and service charges, stored discount JSON,
     * offer ids, id and comment all feed the recalculation and the request.
     */
    public static Order_DetailsPojo order;
    UpdateItemAdapter uadapter;
    Dialog cancelDialog, dialog;
    /**
     * payment_mode holds the chosen payment type id (the tag of et), payment_mode_text its label,
     * and inventory_consume the tag of the checked inventory radio button, or null when inventory
     * is not tracked.
     */
    String payment_mode, payment_mode_text, part_amt, inventory_consume;
    /**
     * et is the payment type field of the cancel dialog, whose tag carries the payment id;
     * etdisamt is the amount-discount field of the payment dialog.
     */
    EditText et, etdisamt;
    /**
     * plist and pnmlist are parallel: index i of pnmlist is the type label of plist's element i,
     * so a chip or list position indexes both.
     */
    ArrayList<PaymentModePojo> plist = new ArrayList<>();
    ArrayList<String> pnmlist = new ArrayList<>();
    ChipCloud cc_pt;
    LinearLayout llitemdisc, llutax;
    ConnectionDetector cd;
    TextView tvrefund_amt;
    /**
     * Taxes after any percentage bill discount; createJson sends this list, so it must be
     * refreshed whenever the discount changes.
     */
    List<Tax> taxDisList;

    // discount
    String offer_id;
    /**
     * Discount offer picked from the offer chips; its id is appended to the offer ids and its type
     * goes into the discount JSON.
     */
    DiscountPojo discountPojo;
    /**
     * Bill-level discount as a percentage and as an amount; the two text watchers keep them
     * consistent, each deriving one from the other against the same base total.
     */
    Double dis_per = 0.0, dis_amt = 0.0;
    ChipCloud cc_offer, chipdiscount;
    /**
     * True when cal() found item-level discounts on the remaining lines; setDiscount then adds
     * tvitemdisc's tag to the total discount and createJson sends discount JSON.
     */
    Boolean setitemOffer = false;

    TextView dtvgrand, tvdiscount, dtvamt, tvservice, tvpackcharge, tvrounding;
    EditText etdiscount;
    LinearLayout lldiscount, lloffer, llstd, llamount, llpmode, llpackcharge, llservice, llrounding;
    RadioButton rbamt, rbper;
    RoundHelper rh;
    PrintFormat pf;
    String pm_rounding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Orientation is locked to portrait or sensor landscape according to AppConst.isPortrait
        // for this context.
        if (AppConst.isPortrait(this)) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        else setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        setContentView(R.layout.activity_update_order);
        // Guarded because registering the same subscriber twice with EventBus throws.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        context = UpdateOrderActivity.this;
        cd = new ConnectionDetector(context);
        pf = new PrintFormat(context);
        rh = new RoundHelper(context);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        ((TextView) findViewById(R.id.tvheading)).setText(getString(R.string.select_return_items));

        tvugrand = findViewById(R.id.tvgrand);
        // Shows the order's original grand total until the first cal() run; the tag is not set
        // here, and only cal() sets the tags of tvugrand and tvusub that later steps parse.
        tvugrand.setText(pf.setFormat(order.getGrand_total()));
        tvusub = findViewById(R.id.tvsub);
        llitemdisc = findViewById(R.id.llitemdisc);
        tvitemdisc = findViewById(R.id.tvitemdisc);

        RecyclerView rvitems = findViewById(R.id.rvitems);
        rvitems.setLayoutManager(new LinearLayoutManager(context));
        rvitems.setHasFixedSize(true);
        btnedit = findViewById(R.id.btnupdate);
        btnedit.setTypeface(AppConst.font_regular(context));
        llutax = findViewById(R.id.lltax);

        // The adapter keeps the selection of lines to return and exposes it through
        // getCancellist() as order detail ids.
        uadapter = new UpdateItemAdapter(context, iList);
        rvitems.setAdapter(uadapter);

        // No selected line gives a toast. If every line is selected (for example 3 of 3), the
        // order is cancelled outright after confirmation through cancelDialog(true). Otherwise
        // taxes are merged and the payment dialog opens for a partial update.
        btnedit.setOnClickListener(v -> {
            List<String> cancellist = uadapter.getCancellist();
            if (cancellist.size() == 0) {
                Toast.makeText(context, getString(R.string.select_min_one_item), Toast.LENGTH_SHORT).show();
            } else if (cancellist.size() == iList.size()) {
                //all items cancel, cancel order
                new AlertDialog.Builder(context, R.style.AlertDialogCustom)
                        .setTitle(context.getString(R.string.alert_titlecancel_order))
                        .setMessage(context.getString(R.string.alert_msg_cancel_order))
                        .setNegativeButton(android.R.string.no, null)
                        .setPositiveButton(android.R.string.yes, (arg0, arg1) -> cancelDialog(true)).create().show();
            } else {
                taxCal();
            }

        });
    }

    /**
     * EventBus delivers posts on the main thread to this method name. Any String event arrives
     * here, but only "cancelItems" recomputes totals and redraws the list.
     */
    public void onEventMainThread(String msg) {
        if (msg.equals("cancelItems")) {
            cal();
            uadapter.notifyDataSetChanged();
        }
    }

    /**
     * Sums the lines not marked for return. tgp sums getPrice, tsub sums getPrice_without_tax, and
     * tidisc sums positive item discounts. offer_id is rebuilt from null as the comma-joined offer
     * ids of those lines, so stale offers from an earlier selection are dropped.
     */
    public void cal() {
        offer_id = null;
        List<String> cancellist = uadapter.getCancellist();
        Double tgp = 0.0, tsub = 0.0, tidisc = 0.0;
        if (iList != null && iList.size() > 0) {
            for (OrderDetailPojo d : iList) {
                // Lines whose order detail id is in the cancel list contribute nothing to totals,
                // discounts or offer ids.
                if (cancellist.contains(d.getOrderdetailid())) {
                } else {
                    double amt = Double.parseDouble(d.getPrice());
                    double amt1 = Double.parseDouble(d.getPrice_without_tax());
                    tsub = tsub + amt1;
                    tgp = tgp + amt;
                    // Blank, zero or negative discount strings are ignored; a non-numeric one
                    // would throw from parseDouble.
                    if (d.getDiscount() != null && d.getDiscount().trim().length() > 0 && Double.parseDouble(d.getDiscount()) > 0) {
                        tidisc = tidisc + Double.parseDouble(d.getDiscount());
                    }
                    // Example: remaining lines with offer ids "4" and "9" give offer_id "4,9";
                    // with none it stays null, which later enables the bill-discount chips.
                    if (d.getOffer_id() != null && d.getOffer_id().trim().length() > 0) {
                        if (offer_id != null && offer_id.trim().length() > 0) {
                            offer_id = offer_id + "," + d.getOffer_id();
                        } else {
                            offer_id = d.getOffer_id();
                        }
                    }
                }
            }
        }
        // Example: prices 100 and 50 with discount 10 give tgp 150, tidisc 10 and a grand total of
        // 140. If tidisc were 200, it is capped to 150 and gtotal keeps its starting value of 0.
        if (tidisc > 0) {
            Double gtotal = 0.0;
            // item discount larger than the item total: whole total is discounted
            if (tidisc > tgp) {
                tidisc = tgp;
            } else {
                gtotal = tgp - tidisc;
            }
            // The text carries the minus sign and currency, while the tag keeps only the formatted
            // number so setDiscount can parse it.
            tvitemdisc.setText("-" + AppConst.currency + " " + pf.setFormat("" + tidisc));
            tvitemdisc.setTag(pf.setFormat("" + tidisc));
            llitemdisc.setVisibility(View.VISIBLE);
            setitemOffer = true;
            tvusub.setText(AppConst.currency + " " + pf.setFormat("" + tsub));
            tvusub.setTag(pf.setFormat("" + tsub));
            tvugrand.setText(AppConst.currency + " " + pf.setFormat("" + gtotal));
            tvugrand.setTag("" + pf.setFormat("" + gtotal));
        } else {
            // A tag of "0" keeps setDiscount's parse valid even though setitemOffer false means it
            // is not read.
            tvitemdisc.setTag("0");
            llitemdisc.setVisibility(View.GONE);
            setitemOffer = false;
            tvusub.setText(AppConst.currency + " " + pf.setFormat("" + tsub));
            tvusub.setTag(pf.setFormat("" + tsub));
            tvugrand.setText(AppConst.currency + " " + pf.setFormat("" + tgp));
            tvugrand.setTag("" + pf.setFormat("" + tgp));
        }
    }

    /**
     * Merges the tax entries of all remaining lines into one list keyed by tax id, or by name plus
     * percent when the id is null. Example: two lines each carrying a tax with no id, name GST and
     * percent 5, with values 2.5 and 1.5, collapse into one GST 5 entry of value 4.0.
     */
    public void taxCal() {
        List<String> cancellist = uadapter.getCancellist();
        List<String> keyId = new ArrayList<>();
        List<Tax> taxesList = new ArrayList<>();

        if (iList != null && iList.size() > 0) {
            for (OrderDetailPojo d : iList) {
                if (cancellist.contains(d.getOrderdetailid())) {
                } else {
                    if (d.getTaxes_data() != null && d.getTaxes_data().size() > 0) {
                        for (Tax t : d.getTaxes_data()) {
                            // i stays -1 when the key has not been seen, which adds a new entry
                            // and records its key at the same index in keyId.
                            int i = -1;
                            if (t.getTax_id() != null && keyId.contains("" + t.getTax_id())) {
                                i = keyId.indexOf(t.getTax_id());
                            } else if (keyId.contains(t.getTax_name() + t.getTax_per())) {
                                i = keyId.indexOf(t.getTax_name() + t.getTax_per());
                            }

                            if (i == -1) {
                                // A new Tax copy is stored so that summing later never changes the
                                // Tax objects inside the order lines.
                                Tax p = new Tax();
                                p.setTax_value(t.getTax_value());
                                p.setTax_per(t.getTax_per());
                                p.setTax_name(t.getTax_name());
                                p.setTax_id(t.getTax_id());
                                taxesList.add(p);
                                if (t.getTax_id() != null)
                                    keyId.add("" + t.getTax_id());
                                else
                                    keyId.add(t.getTax_name() + t.getTax_per());
                            } else {
                                // The stored entry is replaced by a fresh copy with the summed
                                // value, again leaving the lines' own Tax objects untouched.
                                Tax p = new Tax();
                                p.setTax_value("" + (Double.parseDouble(taxesList.get(i).getTax_value()) + Double.parseDouble(t.getTax_value())));
                                p.setTax_per(taxesList.get(i).getTax_per());
                                p.setTax_name(taxesList.get(i).getTax_name());
                                p.setTax_id(taxesList.get(i).getTax_id());
                                taxesList.set(i, p);
                            }
                        }
                    }
                }
            }
        }
        // The merged list becomes the undiscounted base for the payment dialog's tax discounting.
        paymentMode(taxesList);
    }

    /**
     * Opens the full-screen discount and total dialog. Discount state, payment mode and part
     * amount are reset first, so a discount chosen in an earlier opening of the dialog does not
     * carry over.
     */
    private void paymentMode(List<Tax> taxesList) {
        payment_mode = "";
        payment_mode_text = "";
        pm_rounding = "off";
        discountPojo = null;
        dis_per = 0.0;
        dis_amt = 0.0;
        part_amt = "";
        dialog = new Dialog(context, android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.setContentView(R.layout.dialog_pm_update);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView btndone = dialog.findViewById(R.id.btndone);
        TextView ivclose = dialog.findViewById(R.id.ivclose);
        TextView tvpartial = dialog.findViewById(R.id.btnpartial);
        // The partial-payment button is hidden and its tag blanked, since updates are always sent
        // as non-partial.
        tvpartial.setVisibility(View.GONE);
        tvpartial.setTag("");

        dtvamt = dialog.findViewById(R.id.tvdamt);
        // The amount row starts at the subtotal from cal(); llstd's tag mirrors it and later
        // becomes the total amount sent in createJson.
        dtvamt.setText(AppConst.currency + " " + tvusub.getTag().toString());
        dtvamt.setTag(tvusub.getTag().toString());

        dtvgrand = dialog.findViewById(R.id.tvgrand);

        llstd = dialog.findViewById(R.id.llstd);
        llstd.setTag(tvusub.getTag().toString());
        lldiscount = dialog.findViewById(R.id.lldiscount);
        lloffer = dialog.findViewById(R.id.lloffer);
        LinearLayout lldiscper = dialog.findViewById(R.id.lldiscper);
        llamount = dialog.findViewById(R.id.llamount);
        llpmode = dialog.findViewById(R.id.llpmode);
        llservice = dialog.findViewById(R.id.llservice);
        llservice.setVisibility(View.GONE);
        llpackcharge = dialog.findViewById(R.id.llpackcharge);
        llpackcharge.setVisibility(View.GONE);
        llrounding = dialog.findViewById(R.id.llrounding);

        etdiscount = dialog.findViewById(R.id.etdis);
        etdiscount.setTypeface(AppConst.font_regular(context));
        etdiscount.setVisibility(View.GONE);
        etdisamt = dialog.findViewById(R.id.etdisamt);
        etdisamt.setTypeface(AppConst.font_regular(context));
        tvdiscount = dialog.findViewById(R.id.tvdiscount);
        // The discount starts at zero; setDiscount overwrites it and sets its tag.
        tvdiscount.setText(":" + AppConst.currency + pf.setFormat("0"));
        tvrounding = dialog.findViewById(R.id.tvrounding);
        // A rounding tag of "0" means no rounding adjustment, and createJson then sends an empty
        // rounding JSON.
        tvrounding.setTag("0");
        tvservice = dialog.findViewById(R.id.tvservice);
        tvpackcharge = dialog.findViewById(R.id.tvpackcharge);

        chipdiscount = dialog.findViewById(R.id.chip_cloud_discount);
        cc_offer = dialog.findViewById(R.id.chip_cloud_offer);
        rbper = dialog.findViewById(R.id.rbper);
        rbper.setTypeface(AppConst.font_regular(context));
        rbamt = dialog.findViewById(R.id.rbamount);
        rbamt.setTypeface(AppConst.font_regular(context));

        TextView txtreturnamt = dialog.findViewById(R.id.txtreturnamt);
        txtreturnamt.setText(AppConst.currency + " 0.0");

        TextView txtSC = dialog.findViewById(R.id.txtSC);
        txtSC.setText(M.retriveVal(M.key_custom_service_charge, context));
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        btndone.setText(context.getString(R.string.btn_continue));

        // Starts as a copy of the undiscounted merged taxes, so continuing without a discount
        // sends them unchanged.
        if (taxDisList == null) {
            taxDisList = new ArrayList<>();
        }
        taxDisList.clear();
        taxDisList.addAll(taxesList);

        // With round format on, the grand total is passed through RoundHelper and the difference
        // is kept in tvrounding's tag. Example: if 99.97 is rounded to 100.00, the tag holds about
        // 0.03. A zero difference leaves the tag at "0".
        if (M.getRoundFormat(context)) {
            String rg = rh.applyRoundFormat(Double.parseDouble(tvugrand.getTag().toString()));
            dtvgrand.setText(AppConst.currency + " " + rg);
            dtvgrand.setTag(rg);
            Double rm = Double.parseDouble(rg) - Double.parseDouble(tvugrand.getTag().toString());
            if (rm != 0) {
                tvrounding.setText(":" + AppConst.currency + " " + pf.setFormat("" + rm));
                tvrounding.setTag("" + rm);
            }
        } else {
            dtvgrand.setText(AppConst.currency + " " + pf.setFormat(tvugrand.getTag().toString()));
            dtvgrand.setTag(tvugrand.getTag().toString());
        }
        //packaging and service charge
        if (order.getPackaging_charge() != null && order.getPackaging_charge().trim().length() > 0 && Double.parseDouble(order.getPackaging_charge()) > 0) {
            llpackcharge.setVisibility(View.VISIBLE);
            tvpackcharge.setText(pf.setFormat(order.getPackaging_charge()));
        } else {
            llpackcharge.setVisibility(View.GONE);
        }

        if (order.getService_charge() != null && order.getService_charge().trim().length() > 0 && Double.parseDouble(order.getService_charge()) > 0) {
            llservice.setVisibility(View.VISIBLE);
            tvservice.setText(pf.setFormat(order.getService_charge()));
        } else {
            llservice.setVisibility(View.GONE);
        }

        // Switching to amount mode hides the percentage chips and pre-fills the amount field with
        // the current dis_amt. Its watcher then derives dis_per from that amount.
        rbamt.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                lldiscper.setVisibility(View.GONE);
                etdisamt.setVisibility(View.VISIBLE);
                etdisamt.setText("" + dis_amt);

            }
            // Runs on both check and uncheck, keeping the cursor at the end of the amount field.
            etdisamt.setSelection(etdisamt.getText().length());

        });

        rbper.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                lldiscper.setVisibility(View.VISIBLE);
                etdisamt.setVisibility(View.GONE);
            }
        });

        //for discount manual entry
        etdiscount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The watcher removes itself so that its own setText calls do not re-enter it, and
                // it is re-added at the end.
                etdiscount.removeTextChangedListener(this);
                // An entry of three or more characters above 100, for example "150", is replaced
                // with "100", so the percentage cannot pass a full discount.
                if (etdiscount.getText().toString().trim().length() >= 3) {
                    if (Double.parseDouble(etdiscount.getText().toString()) > 100) {
                        etdiscount.setText("100");
                    }
                }
                // A lone "." is skipped because Double.parseDouble(".") throws
                // NumberFormatException.
                if (etdiscount.getText().toString().trim().length() > 0 && !etdiscount.getText().toString().equals(".")) {
                    dis_per = Double.parseDouble(etdiscount.getText().toString());
                    // The base is the grand total, or the subtotal when the
                    // discount_price_without_tax setting is allowed. Example: 10 percent of 140
                    // gives dis_amt 14.
                    Double tot_price = Double.parseDouble(tvugrand.getTag().toString());
                    if (M.isCustomAllow(M.discount_price_without_tax, context)) {
                        tot_price = Double.parseDouble(tvusub.getTag().toString());
                    }
                    dis_amt = dis_per * tot_price / 100;
                } else {
                    dis_per = 0d;
                    dis_amt = 0d;
                }
                // setDiscount uses the new dis_amt for the displayed grand total, then
                // applyDiscountOnTax reduces taxes by dis_per.
                setDiscount();
                applyDiscountOnTax(taxesList);
                etdiscount.setSelection(etdiscount.getText().length());
                etdiscount.addTextChangedListener(this);
            }
        });

        //for amount dis
        etdisamt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                etdisamt.removeTextChangedListener(this);
                // The amount is capped at the grand total even when the subtotal is the base.
                // Example: typing 200 against 140 replaces the text with "140.0".
                if (etdisamt.getText().toString().trim().length() > 0 && !etdisamt.getText().toString().equals(".")) {
                    Double tot_price = Double.parseDouble(tvugrand.getTag().toString());
                    Double disamt = Double.parseDouble(etdisamt.getText().toString());

                    if (tot_price < disamt) {
                        etdisamt.setText("" + tot_price);
                    }
                }
                if (etdisamt.getText().toString().trim().length() > 0 && !etdisamt.getText().toString().equals(".")) {
                    dis_amt = Double.parseDouble(etdisamt.getText().toString());
                    Double tot_price = Double.parseDouble(tvugrand.getTag().toString());
                    if (M.isCustomAllow(M.discount_price_without_tax, context)) {
                        tot_price = Double.parseDouble(tvusub.getTag().toString());
                    }
                    // Example: an amount of 14 against a base of 140 gives dis_per 10, which
                    // applyDiscountOnTax then uses.
                    dis_per = dis_amt * 100 / tot_price;

                } else {
                    dis_per = 0d;
                    dis_amt = 0d;
                }
                applyDiscountOnTax(taxesList);
                setDiscount();
                etdisamt.setSelection(etdisamt.getText().length());
                etdisamt.addTextChangedListener(this);
            }
        });
        //discount
        setDiscountChip();

        // Continue leads to the update path; the close icon only dismisses the dialog and keeps
        // all computed state.
        btndone.setOnClickListener(view -> {
            cancelDialog(false);
        });
        ivclose.setOnClickListener(view -> {
            dialog.dismiss();
        });

        if (!dialog.isShowing())
            dialog.show();
    }

    /**
     * When remaining lines already carry offers, both bill-discount sections are hidden. Otherwise
     * dine-in discounts valid for the current grand total come from DBDiscount; any found are
     * shown as offer chips, and with none the preset percentage chips appear unless the brand id
     * equals one fixed value.
     */
    private void setDiscountChip() {
        if (offer_id != null && offer_id.trim().length() > 0) {
            lloffer.setVisibility(View.GONE);
            lldiscount.setVisibility(View.GONE);

        } else {
            //discount listing
            List<DiscountPojo> disclist = new DBDiscount(context).discountListDinIn(Double.parseDouble(tvugrand.getTag().toString()));
            if (disclist != null && disclist.size() > 0) {
                lloffer.setVisibility(View.VISIBLE);
                lldiscount.setVisibility(View.GONE);
                // Names and ids are built at the same indexes as disclist, so a chip index finds
                // both the discount and its id.
                String[] dilist = new String[disclist.size()];
                String[] dNalist = new String[disclist.size()];
                for (int i = 0; i < disclist.size(); i++) {
                    dilist[i] = disclist.get(i).getName();
                    dNalist[i] = disclist.get(i).getId();
                }
                new ChipCloud.Configure()
                        .chipCloud(cc_offer)
                        .selectedFontColor(getResources().getColor(R.color.white))
                        .deselectedFontColor(getResources().getColor(R.color.medium_grey))
                        .selectTransitionMS(500)
                        .deselectTransitionMS(250)
                        .mode(ChipCloud.Mode.SINGLE)
                        .labels(dilist)
                        .typeface(AppConst.font_medium(context))
                        .allCaps(false)
                        .gravity(FlowLayout.Gravity.LEFT)
                        .textSize(getResources().getDimensionPixelSize(R.dimen.chip_textsize))
                        .verticalSpacing(getResources().getDimensionPixelSize(R.dimen.vertical_spacing))
                        .minHorizontalSpacing(getResources().getDimensionPixelSize(R.dimen.min_horizontal_spacing))
                        .chipListener(new ChipListener() {
                            @Override
                            public void chipSelected(int index) {
                                // A percentage offer fills the hidden percentage field and an
                                // amount offer fills the amount field; in each case that field's
                                // watcher computes dis_per and dis_amt.
                                discountPojo = disclist.get(index);
                                if (discountPojo.getDiscount_type().equalsIgnoreCase("percentage")) {
                                    etdiscount.setText(disclist.get(index).getDiscount_percentage());
                                } else if (discountPojo.getDiscount_type().equalsIgnoreCase("amount")) {
                                    etdisamt.setText(disclist.get(index).getDiscount_amt());
                                } else {
                                    etdiscount.setText("");
                                }
                            }

                            @Override
                            public void chipDeselected(int index) {
                                // Clearing the percentage field makes its watcher set both dis_per
                                // and dis_amt to zero.
                                etdiscount.setText("");
                                discountPojo = null;
                            }
                        })
                        .build();

                // Preselects the chip whose id is in the order's comma-separated offer ids.
                // Example: order offers "3,7" and chip ids [7,3,9] give k = 1, because the last
                // match wins.
                if (order.getOffer_id() != null && order.getOffer_id().trim().length() > 0) {
                    int j = 0;
                    int k = -1;
                    for (String x : dNalist) {
                        if (Arrays.asList(order.getOffer_id().split(",")).contains(x)) {
                            k = j;
                        }
                        j++;
                    }
                    if (k != -1) cc_offer.setSelectedChip(k);
                }
            } else {
                if (!M.getBrandId(context).equals("schmi194")) {
                    discountPojo = null;
                    lloffer.setVisibility(View.GONE);
                    lldiscount.setVisibility(View.VISIBLE);
                    // Preset percentages, with the custom entry last at index 5; the
                    // stored-discount restore below selects index 5 for non-preset values.
                    final String[] dilist = {"5", "10", "15", "20", "25", getString(R.string.custom)};
                    new ChipCloud.Configure()
                            .chipCloud(chipdiscount)
                            .selectedFontColor(getResources().getColor(R.color.white))
                            .deselectedFontColor(getResources().getColor(R.color.medium_grey))
                            .selectTransitionMS(500)
                            .deselectTransitionMS(250)
                            .mode(ChipCloud.Mode.SINGLE)
                            .labels(dilist)
                            .typeface(AppConst.font_medium(context))
                            .allCaps(true)
                            .gravity(FlowLayout.Gravity.LEFT)
                            .textSize(getResources().getDimensionPixelSize(R.dimen.chip_textsize))
                            .verticalSpacing(getResources().getDimensionPixelSize(R.dimen.vertical_spacing))
                            .minHorizontalSpacing(getResources().getDimensionPixelSize(R.dimen.min_horizontal_spacing))
                            .chipListener(new ChipListener() {
                                @Override
                                public void chipSelected(int index) {
                                    // Custom shows the percentage field with the keyboard and
                                    // pre-fills it with any existing dis_per. A preset writes its
                                    // label into the hidden field, whose watcher applies it.
                                    if (dilist[index].equalsIgnoreCase(getString(R.string.custom))) {
                                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                                        etdiscount.setVisibility(View.VISIBLE);
                                        etdisamt.setVisibility(View.GONE);
                                        if (dis_per > 0) {
                                            etdiscount.setText("" + dis_per);
                                        } else {
                                            etdiscount.setText("");
                                        }
                                    } else {
                                        String dper = dilist[index];
                                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                                        etdiscount.setText(dper);
                                        etdiscount.setVisibility(View.GONE);
                                    }
                                    etdiscount.setSelection(etdiscount.getText().length());
                                }

                                @Override
                                public void chipDeselected(int index) {
                                    if (dilist[index].equalsIgnoreCase(getString(R.string.custom))) {
                                        etdiscount.setVisibility(View.GONE);
                                    }
                                    etdiscount.setText("");
                                }
                            })
                            .build();

                    // The order's stored discount is a JSON string holding either discount_per or
                    // discount_amount; blank or "0" means none to restore.
                    String discst = order.getDiscount();
                    if (discst != null && discst.trim().length() > 0 && !discst.equals("0")) {
                        try {
                            JSONObject jobj = new JSONObject(discst);
                            if (jobj.has("discount_per")) {
                                String p = jobj.getString("discount_per");
                                List<String> strArr = new ArrayList<String>(Arrays.asList(dilist));
                                String st = "" + p;
                                // Example: "10.0" becomes "10" so it can match a preset label.
                                if (st.endsWith(".0")) {
                                    st = st.replace(".0", "");
                                }
                                if (strArr.contains(st)) {
                                    int index = strArr.indexOf(st);
                                    chipdiscount.setSelectedChip(index);
                                    rbper.setChecked(true);
                                    // A preset match selects that chip and writes the percentage,
                                    // for example "10.0", which the watcher applies.
                                    etdiscount.setText("" + Double.parseDouble("" + strArr.get(index)));
                                } else {
                                    // A positive non-preset percentage is stored in dis_per and
                                    // the custom chip at index 5 is selected.
                                    if (Double.parseDouble("" + p) > 0) {
                                        rbper.setChecked(true);
                                        dis_per = Double.parseDouble("" + p);
                                        chipdiscount.setSelectedChip(5);
                                    }
                                }
                            } else if (jobj.has("discount_amount")) {
                                // A stored amount is written into the amount field, whose watcher
                                // derives dis_per, and amount mode is checked.
                                dis_amt = Double.parseDouble("" + jobj.getString("discount_amount"));
                                etdisamt.setText("" + dis_amt);
                                etdisamt.setSelection(etdisamt.getText().length());
                                rbamt.setChecked(true);
                            }
                        } catch (Throwable e) {

                        }
                    }
                }
            }
        }
        // Runs on every path so the dialog's grand total and discount reflect the current state.
        setDiscount();
    }

    /**
     * Computes the dialog grand total as the remaining grand total plus packaging charge, minus
     * dis_amt, plus service charge. Example: 140 + 10 − 14 + 5 = 141. The displayed discount adds
     * any item discount: 14 + 10 = 24, stored as a Double in tvdiscount's tag for createJson.
     */
    private void setDiscount() {
        Double serviceCharge = 0d, packCharge = 0d, itemdisc = 0d;
        if (order.getPackaging_charge() != null && order.getPackaging_charge().trim().length() > 0) {
            packCharge = Double.parseDouble(order.getPackaging_charge());
        }
        if (setitemOffer) {
            itemdisc = Double.parseDouble(tvitemdisc.getTag().toString());
        }
        Double gtotal = Double.parseDouble(tvugrand.getTag().toString()) + packCharge - dis_amt;
        Double totaldis = dis_amt + itemdisc;

        //service charge
        if (order.getService_charge() != null && order.getService_charge().trim().length() > 0) {
            serviceCharge = Double.parseDouble(order.getService_charge());
            gtotal = gtotal + serviceCharge;
        }

        tvdiscount.setText(":" + AppConst.currency + " " + pf.setFormat("" + totaldis));
        tvdiscount.setTag(totaldis);

        String gt = "" + gtotal;
        // With round format, the rounded value becomes dtvgrand's tag and the difference goes to
        // tvrounding's tag, or "0" when there is none. The rounding row itself stays hidden in
        // both branches.
        if (M.getRoundFormat(context)) {
            gt = rh.applyRoundFormat(Double.parseDouble("" + gt));
            dtvgrand.setText(AppConst.currency + " " + gt);
            dtvgrand.setTag(gt);
            Double rm = Double.parseDouble(gt) - Double.parseDouble(gtotal + "");
            if (rm != 0) {
                tvrounding.setText(":" + AppConst.currency + " " + pf.setFormat("" + rm));
                tvrounding.setTag("" + rm);
            } else {
                tvrounding.setTag("0");
            }
            llrounding.setVisibility(View.GONE);
        } else {
            dtvgrand.setText(AppConst.currency + " " + pf.setFormat("" + gtotal));
            // Here the tag is a Double rather than a String; readers call toString() before
            // parsing, so both forms work.
            dtvgrand.setTag(gtotal);
            llrounding.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds taxDisList from the merged taxes. With a positive dis_per, each tax value is
     * reduced by that percent, and the removed parts are added to the subtotal for llstd's tag.
     * Example: tax 4.0 at 10 percent becomes 3.60, and a subtotal of 130 becomes 130.40. Without a
     * percentage, the taxes pass through unchanged and llstd returns to the subtotal.
     */
    private void applyDiscountOnTax(List<Tax> taxesList) {
        taxDisList = new ArrayList<>();
        taxDisList.clear();
        if (dis_per > 0 && taxesList != null && taxesList.size() > 0) {
            Double tp = 0d;
            for (Tax t : taxesList) {

                Tax p = new Tax();
                p.setTax_id(t.getTax_id());
                p.setTax_name(t.getTax_name());
                p.setTax_per(t.getTax_per());

                double taxval = Double.parseDouble(t.getTax_value());
                //taxdisc
                taxval = taxval * dis_per / 100;
                tp = tp + taxval;
                p.setTax_value(pf.setFormat("" + (Double.parseDouble(t.getTax_value()) - taxval)));
                taxDisList.add(p);

            }
            Double sp = Double.parseDouble(tvusub.getTag().toString()) + tp;
            dtvamt.setText(":" + AppConst.currency + " " + pf.setFormat("" + sp));
            llstd.setTag(pf.setFormat("" + sp));
        } else {
            taxDisList.addAll(taxesList);
            dtvamt.setText(":" + AppConst.currency + " " + pf.setFormat("" + tvusub.getTag().toString()));
            llstd.setTag(pf.setFormat("" + tvusub.getTag().toString()));
        }
    }

    /**
     * Uses the payment types stored locally when any exist; otherwise it fetches them from the
     * server only when online. In both cases plist and pnmlist are refilled in step before setPT.
     * A failed or unsuccessful fetch leaves the lists as they were.
     */
    void getPaymentMode() {
        List<PaymentModePojo> pmlist = new DBPaymentType(context).getPaymenttype();
        if (pmlist != null && pmlist.size() > 0) {
            if (plist == null) {
                plist = new ArrayList<>();
            }
            plist.clear();
            plist.addAll(pmlist);
            pnmlist.clear();
            for (PaymentModePojo pm : plist) {
                pnmlist.add(pm.getType());
            }
            setPT();
        } else {
            if (cd.isConnectingToInternet()) {
                OrderAPI service = APIServiceHeader.createService(context, OrderAPI.class);
                Call<List<PaymentModePojo>> call = service.getPaymentMode(M.getRestID(context), M.getRestUniqueID(context));
                call.enqueue(new Callback<List<PaymentModePojo>>() {
                    @Override
                    public void onResponse(Call<List<PaymentModePojo>> call, Response<List<PaymentModePojo>> response) {
                        if (response.isSuccessful()) {
                            List<PaymentModePojo> pmlist = response.body();
                            if (pmlist != null) {
                                if (plist == null) {
                                    plist = new ArrayList<>();
                                }
                                plist.clear();
                                plist.addAll(pmlist);

                                if (plist != null && plist.size() > 0) {
                                    pnmlist.clear();
                                    for (PaymentModePojo pm : plist) {
                                        pnmlist.add(pm.getType());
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
     * btnedit's tag is "0" while the cancel dialog is open, and then the types become chips in it.
     * Any other tag, such as a network reply arriving after that dialog was dismissed, shows them
     * in a separate list dialog that writes into et.
     */
    private void setPT() {
        if (plist != null && plist.size() > 0) {
            if (btnedit.getTag() != null && btnedit.getTag().toString().equals("0")) {
                String[] ptlist = new String[pnmlist.size()];
                for (int i = 0; i < pnmlist.size(); i++) {
                    ptlist[i] = pnmlist.get(i);
                }
                new ChipCloud.Configure()
                        .chipCloud(cc_pt)
                        .selectedFontColor(getResources().getColor(R.color.white))
                        .deselectedFontColor(getResources().getColor(R.color.medium_grey))
                        .selectTransitionMS(500)
                        .deselectTransitionMS(250)
                        .mode(ChipCloud.Mode.SINGLE)
                        .labels(ptlist)
                        .typeface(AppConst.font_medium(context))
                        .allCaps(false)
                        .gravity(FlowLayout.Gravity.LEFT)
                        .textSize(getResources().getDimensionPixelSize(R.dimen.chip_textsize))
                        .verticalSpacing(getResources().getDimensionPixelSize(R.dimen.vertical_spacing))
                        .minHorizontalSpacing(getResources().getDimensionPixelSize(R.dimen.min_horizontal_spacing))
                        .chipListener(new ChipListener() {
                            @Override
                            public void chipSelected(int index) {
                                // The chip sets et's tag to the payment id and its text to the
                                // label; the submit button requires the text and reads the tag as
                                // payment_mode.
                                et.setTag(plist.get(index).getId());
                                et.setText(plist.get(index).getType());
                            }

                            @Override
                            public void chipDeselected(int index) {
                                et.setTag("");
                                et.setText("");
                            }
                        })
                        .build();
            } else {
                final Dialog dialog_inactive_table = new Dialog(context);
                dialog_inactive_table.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog_inactive_table.setContentView(R.layout.dialog_inactive_table);
                dialog_inactive_table.getWindow().setLayout(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                ListView lvtable = dialog_inactive_table.findViewById(R.id.lvtable);
                TextView tv = dialog_inactive_table.findViewById(R.id.tvheading);
                tv.setText(context.getString(R.string.txt_payment_list));
                ImageView iv = dialog_inactive_table.findViewById(R.id.ivclose);
                iv.setOnClickListener(view -> {
                    dialog_inactive_table.dismiss();
                });
                lvtable.setAdapter(new ArrayAdapter<>(context, R.layout.inactive_table_row, R.id.txt, pnmlist));
                lvtable.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        et.setText(plist.get(position).getType());
                        et.setTag(plist.get(position).getId());
                        et.setError(null);
                        dialog_inactive_table.dismiss();
                    }
                });
                dialog_inactive_table.show();
            }
        }
    }

    /**
     * Builds the reason and refund dialog. isCancel true means full cancellation, refunding the
     * original grand total. False means an update that refunds the original total minus the new
     * dialog total, for example 200 − 141 = 59. Marking btnedit "0" routes payment types into this
     * dialog's chips until it is dismissed.
     */
    private void cancelDialog(boolean isCancel) {
        btnedit.setTag("0");
        cancelDialog = new Dialog(context);
        cancelDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        cancelDialog.setContentView(R.layout.dialog_cancel_order);
        cancelDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        LinearLayout ll_inv = cancelDialog.findViewById(R.id.ll_inv);

        Spinner spnreason = cancelDialog.findViewById(R.id.spnreason);
        et = cancelDialog.findViewById(R.id.etpt);
        et.setTypeface(AppConst.font_regular(context));

        EditText etreason = cancelDialog.findViewById(R.id.etreason);
        etreason.setTypeface(AppConst.font_regular(context));
        TextView btnaction = cancelDialog.findViewById(R.id.btnsubmit);
        tvrefund_amt = cancelDialog.findViewById(R.id.tvrefund_amt);
        RadioButton rbyes = cancelDialog.findViewById(R.id.rbyes);
        rbyes.setTypeface(AppConst.font_regular(context));
        RadioButton rbno = cancelDialog.findViewById(R.id.rbno);
        rbno.setTypeface(AppConst.font_regular(context));
        ImageView ivclose = cancelDialog.findViewById(R.id.ivclose);
        TextView tvheading = cancelDialog.findViewById(R.id.tvheading);

        cc_pt = cancelDialog.findViewById(R.id.cc_pt);
        TextInputLayout tilreason = cancelDialog.findViewById(R.id.tilreason);
        tilreason.setTypeface(AppConst.font_regular(context));
        EditText etselreason = cancelDialog.findViewById(R.id.etselreason);
        etselreason.setTypeface(AppConst.font_regular(context));

        Double refundamt = 0d;
        if (isCancel) {
            refundamt = Double.parseDouble(order.getGrand_total());
            tvheading.setText("" + context.getString(R.string.cancel_order));
        } else {
            refundamt = Double.parseDouble(order.getGrand_total()) - Double.parseDouble(dtvgrand.getTag().toString());
            tvheading.setText("" + context.getString(R.string.update_order));
        }
        tvrefund_amt.setText(pf.setFormat("" + refundamt));
        tvrefund_amt.setTag("" + refundamt);

        // The inventory question appears only when inventory tracking reads "true"; otherwise
        // inventory_consume is cleared to null.
        if (M.getTrackInventory(context) != null &&
                M.getTrackInventory(context).equals("true")) {
            ll_inv.setVisibility(View.VISIBLE);
        } else {
            inventory_consume = null;
            ll_inv.setVisibility(View.GONE);
        }

        // The last reason in the array means free text: choosing it shows etreason, and submit
        // then requires and sends that text.
        ArrayAdapter cda = new ArrayAdapter<String>(context, R.layout.business_type_row, R.id.txt, getResources().getStringArray(R.array.reason_list));
        spnreason.setAdapter(cda);
        spnreason.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                etselreason.setText(spnreason.getSelectedItem().toString());
                if (position == cda.getCount() - 1) {
                    etreason.setVisibility(View.VISIBLE);
                } else {
                    etreason.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        etselreason.setOnClickListener(view -> {
            spnreason.performClick();
        });
        // Called after cc_pt and et are bound, because setPT writes into both.
        getPaymentMode();
        btnaction.setOnClickListener(view -> {
            // Checks run in order: free-text reason when "other" is chosen, then payment type.
            // Only when both pass is the request built.
            if (spnreason.getSelectedItemPosition() == cda.getCount() - 1 && etreason.getText().toString().trim().length() == 0) {
                etreason.setError(context.getString(R.string.empty_reason));
            } else if (et.getText().toString().trim().length() == 0) {
                Toast.makeText(context, context.getString(R.string.empty_payment_type), Toast.LENGTH_SHORT).show();
            } else {
                if (M.getTrackInventory(context) != null &&
                        M.getTrackInventory(context).equals("true")) {
                    if (rbyes.isChecked()) {
                        inventory_consume = rbyes.getTag().toString();
                    } else if (rbno.isChecked()) {
                        inventory_consume = rbno.getTag().toString();
                    }
                }
                payment_mode_text = et.getText().toString();
                payment_mode = et.getTag().toString();
                String reason = "";
                if (spnreason.getSelectedItemPosition() == cda.getCount() - 1) {
                    reason = etreason.getText().toString();
                } else {
                    reason = "" + spnreason.getSelectedItem();
                }
                cancelOrder(reason, isCancel);
            }
        });
        ivclose.setOnClickListener(view -> {
            cancelDialog.dismiss();
        });
        // Resets the marker so that payment types loaded later do not target this dismissed
        // dialog's chips.
        cancelDialog.setOnDismissListener(dialog -> {
            btnedit.setTag("1");
        });
        cancelDialog.show();
    }

    /**
     * When the cashier PIN setting is on, the chosen action runs only from PinLoginDialog's result
     * callback; otherwise it runs at once.
     */
    private void cancelOrder(String reason, boolean isCancel) {
        if (M.getcashierPin(context)) {
            PinLoginDialog pinLoginDialog = new PinLoginDialog(context);
            pinLoginDialog.setResult(() -> {
                if (isCancel) {
                    refundOrder(reason);
                } else {
                    createJson(reason);
                }
            });
            pinLoginDialog.show();
        } else if (isCancel) {
            refundOrder(reason);
        } else {
            createJson(reason);
        }
    }

    /**
     * Builds the partial-update request from the dialog's tags. Offer ids are the remaining lines'
     * offers plus any chosen discount offer, for example "4,9" plus "12" giving "4,9,12".
     */
    private void createJson(String reason) {
        M.showLoadingDialog(context);
        List<String> cancellist = uadapter.getCancellist();

        String offerIds = offer_id;
        if (discountPojo != null) {
            if (offerIds != null && offerIds.trim().length() > 0) {
                offerIds = offerIds + "," + discountPojo.getId();
            } else {
                offerIds = discountPojo.getId();
            }
        }

        List<Tax> taxList = new ArrayList<>();
        if (taxDisList != null && taxDisList.size() > 0) {
            // Each tax in taxDisList has its id cleared and its value reformatted in place, then
            // it is collected for the request.
            for (Tax t : taxDisList) {
                t.setTax_id(null);
                t.setTax_value(pf.setFormat(t.getTax_value()));
                taxList.add(t);
            }
        }

        UpdateOrderPojo upojo = new UpdateOrderPojo();
        // The total amount comes from llstd's tag, which is the subtotal plus any tax removed by
        // the discount, and the grand total comes from dtvgrand's tag.
        upojo.setTotal_amt(pf.setFormat(llstd.getTag().toString()));
        upojo.setGrand_total(pf.setFormat(dtvgrand.getTag().toString()));
        upojo.setUser_id(M.getWaiterid(this));
        upojo.setRestaurant_id(M.getRestID(this));
        upojo.setRest_unique_id(M.getRestUniqueID(this));
        upojo.setOrder_id(order.getOrder_id());
        // The cancellation time is the device's local time in that pattern.
        String cdt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        upojo.setCancellation_date_time(cdt);
        // The ids of the returned lines are sent comma-joined.
        upojo.setOrder_detail_ids(TextUtils.join(",", cancellist));
        upojo.setTaxes(taxList);
        upojo.setOffer_id(offerIds);
        upojo.setCancellation_reason(reason);
        upojo.setRefund_amount(pf.setFormat(tvrefund_amt.getTag().toString()));
        upojo.setInventory_consume(inventory_consume);
        upojo.setRefund_amt_pay_mode(payment_mode);

        // offerIds has already been copied into upojo above, so a null there is sent as null;
        // turning it into "" here only keeps the length check below from failing on null.
        if (offerIds == null) offerIds = "";

        try {
            // Discount JSON is sent when there is a bill percentage, any offer id, or item
            // discounts. discount_amount is the combined bill and item discount from tvdiscount's
            // tag. Example: {"discount_amount":"24.0","discount_per":"10.0"}.
            if (dis_per > 0 || offerIds.trim().length() > 0 || setitemOffer) {
                Double discountamt = Double.parseDouble("" + tvdiscount.getTag());
                JSONObject json = new JSONObject();
                json.put("discount_amount", "" + discountamt);
                json.put("discount_per", "" + dis_per);
                if (discountPojo != null) json.put("discount_type", discountPojo.getDiscount_type());
                upojo.setDiscount("" + json);
                upojo.setBill_amt_discount("" + dis_amt);
            } else {
                upojo.setBill_amt_discount("0");
                upojo.setDiscount("");
            }

            //round
            if (M.getRoundFormat(context) && tvrounding.getTag() != null &&
                    !tvrounding.getTag().toString().equalsIgnoreCase("0")) {
                // The pre-rounding total is recovered as the rounded grand total minus the
                // rounding difference.
                Double origt = Double.parseDouble(dtvgrand.getTag().toString()) - Double.parseDouble(tvrounding.getTag().toString());

                JSONObject jsn = new JSONObject();
                jsn.put("rounding_id", RoundHelper.rounding_id);
                jsn.put("cash_rounding", pf.setFormat("" + tvrounding.getTag()));
                jsn.put("interval_val", RoundHelper.interval_val);
                jsn.put("original_total", pf.setFormat("" + origt));
                upojo.setRounding_json("" + jsn);
            } else {
                upojo.setRounding_json("");
            }

        } catch (JSONException e) {
        }
        upojo.setCash("");
        upojo.setReturn_cash("");
        upojo.setOrder_comment(order.getOrder_comment());

        // Updates are always sent as non-partial, with no part amount.
        upojo.setPart_payment_flag("no");
        upojo.setPart_payment_amt(null);

        if (cd.isConnectingToInternet()) {
            OrderAPI service = APIServiceHeader.createService(context, OrderAPI.class);
            Call<SuccessPojo> call = service.updateOrderDetail(upojo);
            call.enqueue(new Callback<SuccessPojo>() {
                @Override
                public void onResponse(Call<SuccessPojo> call, Response<SuccessPojo> response) {
                    if (response.isSuccessful()) {
                        SuccessPojo success = response.body();
                        // Only success == 1 counts. It posts "updatePT" on the bus, closes the
                        // dialogs and returns RESULT_OK. The loader is hidden on every reply.
                        if (success != null && success.getSuccess() == 1) {
                            EventBus.getDefault().post("updatePT");
                            Toast.makeText(context, getString(R.string.order_update_msg), Toast.LENGTH_SHORT).show();
                            updateOrderSuccess();
                        }
                    }
                    M.hideLoadingDialog();
                }

                @Override
                public void onFailure(Call<SuccessPojo> call, Throwable t) {
                    M.hideLoadingDialog();
                }
            });
        } else {
            M.hideLoadingDialog();
            Toast.makeText(context, R.string.no_internet_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Full cancellation sends the original grand total with the reason, inventory choice and
     * payment mode. Here a success value of 0 is treated as done, and the caller is told through
     * the "cancelled" extra. The loader is shown only when online.
     */
    void refundOrder(String reason) {
        if (cd.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            OrderAPI service = APIServiceHeader.createService(context, OrderAPI.class);
            String cdt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());

            Call<SuccessPojo> call = service.cancelorder(M.getRestID(context), M.getRestUniqueID(context), order.getOrder_id(),
                    inventory_consume, reason, cdt, order.getGrand_total(), payment_mode);
            call.enqueue(new Callback<SuccessPojo>() {
                @Override
                public void onResponse(Call<SuccessPojo> call, Response<SuccessPojo> response) {
                    if (response.isSuccessful()) {
                        SuccessPojo success = response.body();
                        if (success != null && success.getSuccess() == 0) {
                            EventBus.getDefault().post("updatePT");
                            Toast.makeText(context, getString(R.string.order_cancel_msg), Toast.LENGTH_SHORT).show();
                            updateOrderSuccess(true);
                        }
                    }
                    M.hideLoadingDialog();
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

    /**
     * Varargs let the update path call it with no flag. Both dialogs are dismissed, and the
     * launching intent goes back as the result, with "cancelled" set true only for full
     * cancellation.
     */
    private void updateOrderSuccess(boolean... cancel) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (cancelDialog != null && cancelDialog.isShowing()) {
            cancelDialog.dismiss();
        }
        Intent returnIntent = getIntent();
        if (cancel.length > 0 && cancel[0]) {
            returnIntent.putExtra("cancelled", true);
        }
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (M.pDialog != null && M.pDialog.isShowing()) {
            M.hideLoadingDialog();
        }
        super.onDestroy();
    }
}
