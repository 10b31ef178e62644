/*
 * Shows the cash balance summary for one balance session, chosen by the "balId" intent extra, and
 * lets the user print it or share it over WhatsApp. onCreate wires the views and reads an optional
 * "extra" JSON of expected, actual, difference and comment values. getBalInfo then fetches a
 * BalancePojo that fills the screen; when a waiter name was loaded, getItems follows with per-item
 * counts for the session's opening-to-current time range. The pojo, itemPojo and extraObj fields
 * feed both receipt builders, and the tag stored on btnprint ("print", "printItem" or "share")
 * tells them which receipt to build and where it goes.
 */
package com.brileno.royalpos.ordermaster;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.brileno.royalpos.LoginActivity;
import com.brileno.royalpos.MainActivity;
import com.brileno.royalpos.R;
import com.brileno.royalpos.dialog.CountryDialog;
import com.brileno.royalpos.dialog.placeorder.SendPhoneDialog;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.model.BalancePojo;
import com.brileno.royalpos.model.ItemCntPojo;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.Pay_mode_sale;
import com.brileno.royalpos.print.OtherPrintReceipt;
import com.brileno.royalpos.print.PrintActivity;
import com.brileno.royalpos.print.PrintFormat;
import com.brileno.royalpos.print.PrintMainActivity;
import com.brileno.royalpos.print.newbluetooth.GlobalsNew;
import com.brileno.royalpos.print.newbluetooth.PrintActivityNew;
import com.brileno.royalpos.universalprinter.Globals;
import com.brileno.royalpos.utils.AidlUtil;
import com.brileno.royalpos.webservices.APIServiceHeader;
import com.brileno.royalpos.webservices.WaiterAPI;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Handles clicks for all five clickable views itself; onClick tells them apart by comparing
 * references with the button fields.
 */
public class BalanceSummaryActivity extends AppCompatActivity implements View.OnClickListener {

    String TAG = "BalanceSummaryActivity";
    Context context;
    /**
     * Besides printing, btnprint's tag carries the current output mode. onClick sets it before
     * calling printinfo or createOtherReceiptDataAdv, and both receipt builders read it with
     * getTag().toString(), so the tag must be set before either builder runs.
     */
    Button btnprint,btnprintItem,btnwhatsapp,btnclose;
    TextView tvopening, tvsales, tvcashout, tvclosing, tvopeningtime,tvclosingtm,tvcashin,btntryagain;
    ConnectionDetector connectionDetector;
    String restaurantid, runiqueid,balanceId,otime,cashprintermodel,cashprintertarget;
    LinearLayout lldata,llnointernet,llsales;
    PrintFormat pf;
    BalancePojo pojo;
    ItemCntPojo itemPojo;
    /**
     * Parsed from the "extra" intent extra. It stays null when that extra is absent or fails to
     * parse, and both receipt builders check for null before reading it.
     */
    JSONObject extraObj;
    /**
     * Stays empty unless the "extra" intent extra is present. A non-empty value is what enables
     * the item-count request in getBalInfo and the logout-and-restart path in onBackPressed.
     */
    String waiternm="";
    Menu menu;
    SendPhoneDialog sendPhoneDialog;

    /**
     * Holds the last non-empty payment-mode list passed to setSales.
     */
    ArrayList<Pay_mode_sale> pmslist = new ArrayList<>();
    /**
     * True only when the "extra" branch of onCreate finds a non-blank device code; onBackPressed
     * uses it to pick LoginActivity over MainActivity.
     */
    Boolean isCodeLogin = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the orientation before setContentView, so the layout is inflated in the fixed
        // orientation.
        if (AppConst.isPortrait(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }

        setContentView(R.layout.balance_summary);
        context = this;
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
        connectionDetector = new ConnectionDetector(context);
        pf = new PrintFormat(context);
        restaurantid = M.getRestID(context);
        runiqueid = M.getRestUniqueID(context);

        // The print, item-print and share buttons start hidden. Print and share appear only after
        // getBalInfo receives a body, and item print appears only after getItems succeeds, so
        // their click paths can assume pojo or itemPojo is loaded.
        btnprint = (Button) findViewById(R.id.btnprint);
        btnprint.setTypeface(AppConst.font_regular(context));
        btnprint.setVisibility(View.GONE);
        btnprint.setOnClickListener(this);
        btnprintItem = (Button) findViewById(R.id.btnprintItem);
        btnprintItem.setTypeface(AppConst.font_regular(context));
        btnprintItem.setVisibility(View.GONE);
        btnprintItem.setOnClickListener(this);
        btnwhatsapp = (Button) findViewById(R.id.btnwhatsapp);
        btnwhatsapp.setTypeface(AppConst.font_regular(context));
        btnwhatsapp.setVisibility(View.GONE);

        btnwhatsapp.setOnClickListener(this);
        btnclose = (Button) findViewById(R.id.btnclose);
        btnclose.setTypeface(AppConst.font_regular(context));
        btnclose.setOnClickListener(this);
        btntryagain = (TextView) findViewById(R.id.btntryagain);
        btntryagain.setOnClickListener(this);

        tvopeningtime = (TextView) findViewById(R.id.tvopeningtime);
        tvopening = (TextView) findViewById(R.id.tvopening);
        tvsales = (TextView) findViewById(R.id.tvsales);
        tvcashout = (TextView) findViewById(R.id.tvcashout);
        tvcashin = (TextView) findViewById(R.id.tvcashin);
        tvclosing = (TextView) findViewById(R.id.tvclosing);
        tvclosingtm = (TextView) findViewById(R.id.tvclosingtm);
        lldata = (LinearLayout) findViewById(R.id.lldata);
        llnointernet = (LinearLayout) findViewById(R.id.llnointernet);
        llnointernet.setVisibility(View.GONE);
        llsales = (LinearLayout) findViewById(R.id.llsales);

        // May be null when the extra is missing; it is passed to balanceSummary unchanged.
        balanceId = getIntent().getStringExtra("balId");
        Log.d(TAG, "balanceid---" + balanceId);

        // Each of the four optional keys reveals its row only when present. If parsing the string
        // throws, extraObj stays null and no row is shown. A getString failure partway through
        // keeps the rows already revealed.
        if (getIntent().hasExtra("extra")) {
            try {
                String data = getIntent().getStringExtra("extra");
                extraObj = new JSONObject(data);

                LinearLayout llactual = (LinearLayout) findViewById(R.id.llactual);
                LinearLayout llexpected = (LinearLayout) findViewById(R.id.llexpected);
                LinearLayout lldiff = (LinearLayout) findViewById(R.id.lldiff);
                LinearLayout llnote = (LinearLayout) findViewById(R.id.llnote);

                if (extraObj.has("expected")) {
                    TextView tvexpected = (TextView) findViewById(R.id.tvexpected);
                    tvexpected.setText(pf.setFormat(extraObj.getString("expected")));
                    llexpected.setVisibility(View.VISIBLE);
                }

                if (extraObj.has("actual")) {
                    TextView tvactual = (TextView) findViewById(R.id.tvactual);
                    tvactual.setText(pf.setFormat(extraObj.getString("actual")));
                    llactual.setVisibility(View.VISIBLE);
                }

                if (extraObj.has("diffamt")) {
                    TextView tvdiff = (TextView) findViewById(R.id.tvdiff);
                    tvdiff.setText(pf.setFormat(extraObj.getString("diffamt")));
                    lldiff.setVisibility(View.VISIBLE);
                }

                if (extraObj.has("comment")) {
                    TextView tvnote = (TextView) findViewById(R.id.tvnote);
                    tvnote.setText(extraObj.getString("comment"));
                    llnote.setVisibility(View.VISIBLE);
                }

            } catch (JSONException e) {

            } catch (Exception e) {
                Log.d(TAG, "-----error=====");
                Log.d(TAG,e.getMessage());
            }
            // Waiter name and device code are read only inside this branch, so without the "extra"
            // extra waiternm stays "" and isCodeLogin stays false.
            waiternm = M.getWaitername(context);

            if (M.getDeviceCode(context) != null && M.getDeviceCode(context).trim().length() > 0)
                isCodeLogin = true;

        }
        // When offline, the no-internet panel replaces the data panel; its try-again view calls
        // getBalInfo again through onClick.
        if (connectionDetector.isConnectingToInternet()) {
            Log.d(TAG, "-----get balance info=====");
            getBalInfo();
        } else {
            llnointernet.setVisibility(View.VISIBLE);
            lldata.setVisibility(View.GONE);
        }
        cashprintermodel = M.getCashPrinterModel(context);
        cashprintertarget = M.getCashPrinterIP(context);

        // Printer preferences are loaded into Globals here, and printinfo and
        // createOtherReceiptData later branch on Globals.deviceType.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Globals.loadPreferences(prefs);
        // The AidlUtil printer connection is opened up front because createOtherReceiptData prints
        // through AidlUtil.getInstance() when deviceType is 5.
        AidlUtil.getInstance().connectPrinterService(context);
    }

    /**
     * Requests item counts between start and end and, on a successful response, stores the body in
     * itemPojo and reveals btnprintItem. It is called only from getBalInfo's success path, with
     * the session's opening and current times.
     */
    private void getItems(String start, String end){

        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            WaiterAPI taskService = APIServiceHeader.createService(context, WaiterAPI.class);
            Call<ItemCntPojo> call = taskService.getItems(restaurantid, runiqueid, start, end
            );
            call.enqueue(new Callback<ItemCntPojo>() {
                @Override
                public void onResponse(Call<ItemCntPojo> call, Response<ItemCntPojo> response) {
                    if (response.isSuccessful()) {

                        itemPojo = response.body();
                        M.hideLoadingDialog();
                        btnprintItem.setVisibility(View.VISIBLE);

                    } else {
                        M.hideLoadingDialog();
                    }
                    // Runs after both successful and error HTTP responses, but not from onFailure.
                    M.waiterlogOut(context);
                }

                @Override
                public void onFailure(Call<ItemCntPojo> call, Throwable t) {
                    M.hideLoadingDialog();
                    // On failure a toast appears only when the device is offline; otherwise the
                    // loading dialog just closes.
                    if (!connectionDetector.isConnectingToInternet()) {
                        M.showToast(context, getString(R.string.no_internet_error));
                    }
                }
            });
        } else {
            M.showToast(context, getString(R.string.no_internet_error));
        }

    }

    /**
     * Fetches the session summary through createService1 (getItems uses createService). A body
     * fills the screen; a null body, or an error response while online, shows a toast and leaves
     * through onBackPressed; being offline shows the retry panel instead.
     */
    private void getBalInfo() {
        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            WaiterAPI taskService = APIServiceHeader.createService1(context, WaiterAPI.class);
            Call<BalancePojo> call = taskService.balanceSummary(restaurantid, runiqueid, balanceId
            );
            call.enqueue(new Callback<BalancePojo>() {
                @Override
                public void onResponse(Call<BalancePojo> call, Response<BalancePojo> response) {
                    if (response.isSuccessful()) {
                        pojo = response.body();
                        M.hideLoadingDialog();
                        if (pojo != null) {
                            btnprint.setVisibility(View.VISIBLE);
                            btnwhatsapp.setVisibility(View.VISIBLE);
                            lldata.setVisibility(View.VISIBLE);
                            llnointernet.setVisibility(View.GONE);
                            otime=pojo.getOp_time();
                            tvopeningtime.setText(pojo.getOp_time());
                            // Amounts pass through PrintFormat.setFormat before display, while
                            // times are shown exactly as returned.
                            tvopening.setText(pf.setFormat(pojo.getOpening_balance()));
                            tvclosingtm.setText(pojo.getCurrent_time());
                            tvclosing.setText(pf.setFormat(pojo.getClosing_balance()));
                            tvcashout.setText(pf.setFormat(pojo.getCash_out()));
                            tvcashin.setText(pf.setFormat(pojo.getCash_in()));
                            tvsales.setText(pf.setFormat(pojo.getTotal_sales()));

                            // A null payment-mode list leaves llsales untouched; otherwise the
                            // list is cast to ArrayList for setSales.
                            if (pojo.getPay_mode_sales() != null) {
                                setSales((ArrayList<Pay_mode_sale>) pojo.getPay_mode_sales());
                            }
                            // Only waiter sessions fetch item counts. The session's own opening
                            // and current times are the range, so in that flow the item receipt
                            // covers exactly this balance period.
                            if(!waiternm.isEmpty()){
                                getItems(pojo.getOp_time(),pojo.getCurrent_time());
                            }


                        } else {
                            Toast.makeText(context, context.getString(R.string.api_error_msg), Toast.LENGTH_SHORT).show();
                            // This onBackPressed may also log the waiter out and restart the app
                            // (see onBackPressed).
                            onBackPressed();
                        }

                    } else {
                        M.hideLoadingDialog();
                        // Same split as onFailure: offline shows the retry panel, while an error
                        // response while online closes the screen.
                        if (!connectionDetector.isConnectingToInternet()) {
                            llnointernet.setVisibility(View.VISIBLE);
                            lldata.setVisibility(View.GONE);
                        } else {
                            Toast.makeText(context, context.getString(R.string.api_error_msg), Toast.LENGTH_SHORT).show();
                            onBackPressed();
                        }
                    }
                }

                @Override
                public void onFailure(Call<BalancePojo> call, Throwable t) {
                    M.hideLoadingDialog();
                    if (!connectionDetector.isConnectingToInternet()) {
                        llnointernet.setVisibility(View.VISIBLE);
                        lldata.setVisibility(View.GONE);
                    } else {
                        Toast.makeText(context, context.getString(R.string.api_error_msg), Toast.LENGTH_SHORT).show();
                        onBackPressed();
                    }
                }
            });
        } else {
            llnointernet.setVisibility(View.VISIBLE);
            lldata.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds one tax_row per payment mode inside llsales. For example, three modes give three
     * rows, each with the mode type as label and its formatted sales as value. A null or empty
     * list returns without touching rows already shown.
     */
    void setSales(ArrayList<Pay_mode_sale> spmslist) {

        if (spmslist != null && spmslist.size() > 0) {
            pmslist = new ArrayList<>();
            pmslist.clear();
            pmslist = spmslist;

            // Clearing first keeps a retried getBalInfo from stacking duplicate rows.
            llsales.removeAllViews();
            int count = 0;
            for (Pay_mode_sale data : spmslist
            ) {
                count++;
                LayoutInflater inflater = getLayoutInflater();
                View v = inflater.inflate(R.layout.tax_row, null);

                LinearLayout ll = (LinearLayout) v.findViewById(R.id.ll);
                // Ids count up from 1, so rows added in one pass get distinct ids within llsales.
                ll.setId(count);
                TextView tvtext = (TextView) v.findViewById(R.id.tvtext);
                TextView tvvalue = (TextView) v.findViewById(R.id.tvvalue);

                tvtext.setText(data.getType());
                tvvalue.setText(pf.setFormat(data.getSales()));
                llsales.addView(ll);

            }

        }

    }

    @Override
    public void onClick(View v) {
        // "print" and "printItem" both go through printinfo, which checks printer settings. Share
        // skips printinfo and always builds the JSON receipt.
        if (v == btnprint) {
            //Print
            btnprint.setTag("print");
            printinfo();
        } else if (v == btnprintItem) {
            btnprint.setTag("printItem");
            printinfo();
        } else if (v == btntryagain) {
            getBalInfo();
        } else if (v == btnwhatsapp) {
            // Nothing happens when no country code is stored. The code is set through the country
            // menu item, whose title onCreateOptionsMenu shows when a code exists.
            if (M.getcountrycode(context) == null || M.getcountrycode(context).equals("")) {

            } else {
                btnprint.setTag("share");
                createOtherReceiptDataAdv();
            }
        } else if (v == btnclose) {
            //Close
            onBackPressed();
        }
    }
    /**
     * Shows the phone dialog for sharing data. An empty trimmed number keeps the dialog open with
     * an error. Otherwise the stored country code and the number are joined with no separator
     * (code "91" and "12345" give "9112345") and passed to OtherPrintReceipt.shareWABalSummary
     * with the JSON, and the dialog is dismissed.
     */
    public void sendWA(JSONObject data) {
        sendPhoneDialog = new SendPhoneDialog(context, this, view -> {
            // Clears any earlier empty-phone error so it disappears once a valid number is
            // submitted.
            sendPhoneDialog.til1.setError("");
            if (sendPhoneDialog.etphone.getText().toString().trim().isEmpty()) {
                sendPhoneDialog.til1.setError(context.getString(R.string.empty_phone));
            } else {
                String fphone = M.getcountrycode(context) + sendPhoneDialog.etphone.getText().toString().trim();
                OtherPrintReceipt otReceipt = new OtherPrintReceipt(context, data);
                otReceipt.shareWABalSummary(fphone);
                sendPhoneDialog.dismiss();
            }
        });
        sendPhoneDialog.show();
    }

    /**
     * Nothing is printed unless M.isCashPrinter returns true and Globals.deviceType is non-zero.
     * The JSON builder is used when advanced bill printing is on and deviceType is below 5;
     * otherwise the text builder runs. For example, deviceType 3 with advanced printing takes the
     * JSON path, and deviceType 5 takes the text path.
     */
    public void printinfo(){

        if (M.isCashPrinter(context)) {

            if (Globals.deviceType != 0) {
                if (M.isadvanceprint(M.key_bill, context) && Globals.deviceType < 5) {
                    createOtherReceiptDataAdv();
                } else {
                    createOtherReceiptData();
                }
            }
        }
    }

    /**
     * Builds the receipt as a JSONObject. "printItem" produces item_data and tot_sales from
     * itemPojo; any other tag produces balance fields from pojo and extraObj. The tag then routes
     * the object to PrintActivityNew or to sendWA. It always returns true; a JSONException is
     * printed, and nothing is sent.
     */
    public boolean createOtherReceiptDataAdv() {

        try {

            JSONObject o = new JSONObject();

            // The stored bill width is applied before each build, as createOtherReceiptData also
            // does, so a width chosen from the menu takes effect on the next receipt.
            pf.setPaperSize(M.retriveVal(M.key_bill_width, context));
            if(btnprint.getTag().toString().equals("printItem")){

                JSONArray jsonitemArray = new JSONArray();
                JSONObject jsonitem;

                // Relies on itemPojo being loaded, which the item-print button's visibility rule
                // ensures.
                for (ItemCntPojo.Item_data ch : itemPojo.getItem_data()) {
                    jsonitem = new JSONObject();
                    jsonitem.put("dishnm", ch.getDish_name());
                    jsonitem.put("qty", ch.getQuantity());
                    jsonitem.put("amt", ch.getTotal_amount());

                    // The "hsn" key is present only for items with a non-empty HSN value.
                    if (ch.getHsn_no() != null && !ch.getHsn_no().isEmpty())
                        jsonitem.put("hsn", ch.getHsn_no());

                    jsonitemArray.put(jsonitem);
                }
                o.put("item_data", jsonitemArray);

                o.put("tot_sales", itemPojo.getTotal());
            }else{

                o.put("op_time", pojo.getOp_time());
                // "cl_time" is left out when the current time is blank.
                if (pojo.getCurrent_time() != null && pojo.getCurrent_time().trim().length() > 0)
                    o.put("cl_time", pojo.getCurrent_time());

                // op_bal, cl_bal and sales go in as the raw strings from pojo, while cashin,
                // cashout and the extra amounts go through setFormat.
                o.put("op_bal", pojo.getOpening_balance());
                o.put("cl_bal", pojo.getClosing_balance());

                JSONArray jsonsalesArray = new JSONArray();
                JSONObject jsonsales;
                if (pojo.getPay_mode_sales() != null)
                for (Pay_mode_sale ch : pojo.getPay_mode_sales()) {

                    jsonsales = new JSONObject();

                    jsonsales.put("type", ch.getType());
                    jsonsales.put("sales", ch.getSales());

                    jsonsalesArray.put(jsonsales);
                }
                o.put("pay_sales", jsonsalesArray);


                o.put("sales", pojo.getTotal_sales());
                o.put("cashin", pf.setFormat(pojo.getCash_in()));
                o.put("cashout", pf.setFormat(pojo.getCash_out()));

                // Mirrors the optional rows revealed in onCreate, except that an empty comment is
                // left out here.
                if (extraObj != null) {
                    if (extraObj.has("expected"))
                        o.put("expected", pf.setFormat(extraObj.getString("expected")));

                    if (extraObj.has("comment")) {
                        if (!extraObj.getString("comment").isEmpty())
                            o.put("comment", extraObj.getString("comment"));
                    }

                    if (extraObj.has("actual"))
                        o.put("actual", pf.setFormat(extraObj.getString("actual")));

                    if (extraObj.has("diffamt"))
                        o.put("diffamt", pf.setFormat(extraObj.getString("diffamt")));

                }
            }

            // Both "print" and "printItem" start with "print", so only "share" reaches sendWA.
            // Print hands receipt type "3" and the object to GlobalsNew statics, and also passes
            // the object's string form as EXTRA_TEXT.
            if (btnprint.getTag().toString().startsWith("print")) {
                GlobalsNew.setReceipttype("3");
                GlobalsNew.setJsonObject(o);
                Intent intent = new Intent(context, PrintActivityNew.class);
                intent.setAction(android.content.Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_TEXT, "" + o);
                intent.putExtra("internal", "1");
                intent.setType("text/plain");
                context.startActivity(intent);
            } else {
                sendWA(o);
            }
        } catch (JSONException e) {
            e.printStackTrace();

        }
        return true;
    }

    /**
     * Builds a plain-text receipt and sends it to a printer chosen by Globals.deviceType. Below 5
     * the text carries inline $...$ printer tags. Same tag-driven choice between item and balance
     * content as the JSON builder; it always returns true.
     */
    public boolean createOtherReceiptData() {

        // The header timestamp is the device's local time at build time, not a session time.
        final String currentDateTimeString = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());

        StringBuilder senddata = new StringBuilder();

        pf.setPaperSize(M.retriveVal(M.key_bill_width, context));

        try {

            /*ORDER DATA*/
            if (Globals.deviceType < 5) {
                senddata.append("$codepage3$");
                senddata.append("$al_center$$al_center$");

                // Larger paper prints the brand with $bighw$; small paper uses bold with $bigh$
                // and unbolds after it.
                if (PrintFormat.setSize != PrintFormat.smallsize) {
                    senddata.append("$bighw$ $al_center$");
                    senddata.append(pf.padLine2(M.getBrandName(context), "") + " $big$ \n\n");
                } else {
                    senddata.append("$bold$$bigh$ $al_center$");
                    senddata.append(pf.padLine2(M.getBrandName(context), "") + " $big$ $unbold$\n\n");
                }
            } else {
                senddata.append(pf.padLine2(M.getBrandName(context), "") + "\n\n");
            }

            // The restaurant name line appears only when the custom-print location flag is set.
            if (M.getCustomPrint(M.key_location, context))
                senddata.append(pf.padLine2(M.getRestName(context), "") + "\n");

            // On wider paper the waiter name and timestamp share one line; on small (58 mm) paper
            // they go on two lines.
            if (PrintFormat.setSize != PrintFormat.smallsize) {
                senddata.append(pf.padLine2(waiternm, currentDateTimeString) + "\n");
            } else {
                senddata.append(pf.padLine2(waiternm, "") + "\n");
                senddata.append(pf.padLine2(currentDateTimeString, "") + "\n");
            }

            senddata.append(pf.divider() + "\n");

            if (btnprint.getTag().toString().equals("printItem")) {

                // The total line is skipped when the total is null or empty.
                if (itemPojo.getTotal() != null && !itemPojo.getTotal().isEmpty())
                    senddata.append(pf.padLine2(context.getString(R.string.total_sales), pf.setFormat(itemPojo.getTotal())) + "\n");

                for (ItemCntPojo.Item_data ch : itemPojo.getItem_data()) {
                    // Item rows use padLine1 with four columns: dish name, quantity, an empty
                    // column and the formatted amount.
                    senddata.append(pf.padLine1(ch.getDish_name(), ch.getQuantity(), "", pf.setFormat(ch.getTotal_amount())) + "\n");
                    if (ch.getHsn_no() != null && !ch.getHsn_no().isEmpty())
                        senddata.append(pf.padLine1(context.getString(R.string.txt_hsn) + ":." + ch.getHsn_no(), "", "", "") + "\n");

                }
            } else{
                // The balance body keeps a fixed order: opening time, closing time if non-blank,
                // opening and closing balances, each payment mode, total sales, cash in and out,
                // then any extra values.
                senddata.append(pf.padLine2(context.getString(R.string.opening_time) + " " + pojo.getOp_time(), "") + "\n");
                if (pojo.getCurrent_time() != null && pojo.getCurrent_time().trim().length() > 0)
                    senddata.append(pf.padLine2(context.getString(R.string.closing_time) + " " + pojo.getCurrent_time(), "") + "\n");

                senddata.append(pf.padLine2(context.getString(R.string.txt_opening_balance), pf.setFormat(pojo.getOpening_balance())) + "\n");
                senddata.append(pf.padLine2(context.getString(R.string.txt_closing_balance), pf.setFormat(pojo.getClosing_balance())) + "\n");

                if (pojo.getPay_mode_sales() != null)
                for (Pay_mode_sale ch : pojo.getPay_mode_sales()) {
                    senddata.append(pf.padLine2(ch.getType(), pf.setFormat(ch.getSales())) + "\n");
                }

                senddata.append(pf.padLine2(context.getString(R.string.total_sales), pf.setFormat(pojo.getTotal_sales())) + "\n");

                senddata.append(pf.padLine2(context.getString(R.string.txt_cash_in), pf.setFormat(pojo.getCash_in())) + "\n");
                senddata.append(pf.padLine2(context.getString(R.string.txt_cash_out), pf.setFormat(pojo.getCash_out())) + "\n");

                if(extraObj!=null){
                    if (extraObj.has("expected"))
                        senddata.append(pf.padLine2(context.getString(R.string.expected_cash), pf.setFormat(extraObj.getString("expected"))) + "\n");

                    if (extraObj.has("actual"))
                        senddata.append(pf.padLine2(context.getString(R.string.actual_cash), pf.setFormat(extraObj.getString("actual"))) + "\n");

                    if (extraObj.has("diffamt"))
                        senddata.append(pf.padLine2(context.getString(R.string.txt_difference), pf.setFormat(extraObj.getString("diffamt"))) + "\n");

                    if (extraObj.has("comment")) {
                        if (!extraObj.getString("comment").isEmpty())
                            senddata.append(pf.padLine2(context.getString(R.string.comment), extraObj.getString("comment")) + "\n");
                    }

                }

            }

            senddata.append(pf.divider() + "\n");
            senddata.append(pf.defFooterTxt());

            Log.d(TAG, "other data");
            Log.d(TAG, "" + senddata);

            // Routing by deviceType: 5 adds three newlines, prints through AidlUtil with
            // sunmi_font and cuts the paper. Other values of 5 or above except 11 (say 7) print
            // nothing. Values of 11 and below 5 get control tags appended and go to PrintActivity.
            // A type-11 header was built without inline tags, since 11 is not below 5.
            if (Globals.deviceType >= 5 && Globals.deviceType != 11) {
                if (Globals.deviceType == 5) {
                    senddata.append("\n\n\n");
                    AidlUtil.getInstance().printText(senddata.toString(), PrintFormat.sunmi_font, true, false);
                    AidlUtil.getInstance().cuttpaper();
                }

            } else {
                // These tags are appended after the log lines, so the logged text does not show
                // them.
                senddata.append("$intro$$intro$$intro$$intro$$cutt$$intro$");
                senddata.append("$drawer$");
                senddata.append("$drawer2$");


                Intent intent = new Intent(context, PrintActivity.class);
                intent.setAction(android.content.Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_TEXT, senddata.toString());
                intent.putExtra("internal", "1");
                intent.setType("text/plain");
                context.startActivity(intent);
            }


        } catch (JSONException e) {
        }
        return true;
    }


    /**
     * Shows the main item, hides email, and labels the paper-size item from the stored bill width.
     * Any size other than small, 79 or 80 is labelled 78 mm.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_email_report, menu);
        MenuItem item = menu.findItem(R.id.item);
        item.setVisible(true);


        MenuItem item_email = menu.findItem(R.id.item_email);
        item_email.setVisible(false);

        pf.setPaperSize(M.retriveVal(M.key_bill_width,context));
        if (PrintFormat.setSize == PrintFormat.smallsize) {
            MenuItem item_paper_size = menu.findItem(R.id.item_paper_size);
            item_paper_size.setTitle(context.getString(R.string.paper_width_58));
        } else if (PrintFormat.setSize == PrintFormat.size79) {
            MenuItem item_paper_size = menu.findItem(R.id.item_paper_size);
            item_paper_size.setTitle(context.getString(R.string.paper_width_79));
        } else if (PrintFormat.setSize == PrintFormat.size80) {
            MenuItem item_paper_size = menu.findItem(R.id.item_paper_size);
            item_paper_size.setTitle(context.getString(R.string.paper_width_80));
        } else {
            MenuItem item_paper_size = menu.findItem(R.id.item_paper_size);
            item_paper_size.setTitle(context.getString(R.string.paper_width_78));
        }

        String countryCode = M.getcountrycode(context);
        if (countryCode != null && !countryCode.isEmpty()) {
            MenuItem item_country = menu.findItem(R.id.item_country);
            item_country.setTitle(getString(R.string.country_code) + ":" + countryCode);
        }

        // The menu is kept so the country handler can pass it to CountryDialog.showcountrydialog.
        this.menu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.item_settings) {
            // Opens printer settings with request code 101.
            Intent i = new Intent(context, PrintMainActivity.class);
            startActivityForResult(i, 101);
        } else if (item.getItemId() == R.id.item_paper_size) {

            AlertDialog.Builder builderSingle = new AlertDialog.Builder(context,R.style.AlertDialogCustom);
            builderSingle.setTitle(getString(R.string.select_one_name));

            // Four fixed choices; their strings are matched exactly in the click handler below.
            final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(context, android.R.layout.select_dialog_singlechoice);
            arrayAdapter.add("58 mm");
            arrayAdapter.add("78 mm");
            arrayAdapter.add("79 mm");
            arrayAdapter.add("80 mm");
            builderSingle.setNegativeButton("cancel", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            builderSingle.setAdapter(arrayAdapter,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            String strName = arrayAdapter.getItem(which);

                            // This title uses paper_width plus the choice text, unlike the
                            // dedicated width strings onCreateOptionsMenu sets.
                            item.setTitle(getString(R.string.paper_width) + strName);

                            if (strName.equals("58 mm")) {
                                M.setPrinterpapersize(PrintFormat.smallsize, context);
                            } else if (strName.equals("79 mm")) {
                                M.setPrinterpapersize(PrintFormat.size79, context);
                            } else if (strName.equals("80 mm")) {
                                M.setPrinterpapersize(PrintFormat.size80, context);
                            } else {
                                // Reached only by "78 mm", which maps to normalsize; this matches
                                // the 78 mm fallback label in onCreateOptionsMenu.
                                M.setPrinterpapersize(PrintFormat.normalsize, context);
                            }
                        }
                    });
            builderSingle.show();

        } else if (item.getItemId() == R.id.item_country) {
            CountryDialog countryDialog = new CountryDialog(context);
            countryDialog.showcountrydialog(menu);
        } else if (id == android.R.id.home) {
            onBackPressed();
        }

        // Each branch, including home, still falls through to the superclass call.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        // Closes a loading dialog left showing when the screen is destroyed, for example after
        // back is pressed during getBalInfo.
        if (M.pDialog != null && M.pDialog.isShowing()) {
            M.hideLoadingDialog();
        }
        super.onDestroy();

    }

    /**
     * With a waiter name set, this logs the waiter out and starts LoginActivity for device-code
     * logins, or MainActivity otherwise. Without a waiter name it is a normal back. The close
     * button and getBalInfo's error paths come here too.
     */
    @Override
    public void onBackPressed() {

        if(!waiternm.isEmpty()){
            M.waiterlogOut(context);
            Intent intent = new Intent(context, MainActivity.class);
            if(isCodeLogin)
                intent = new Intent(context, LoginActivity.class);
            // The new-task and clear-task flags drop the existing back stack, so back from the
            // restarted screen cannot return to this summary.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            finish();
            startActivity(intent);

        }else
            super.onBackPressed();
    }
}
