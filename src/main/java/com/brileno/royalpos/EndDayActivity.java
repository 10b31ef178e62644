/*
 * Runs the end-of-day cash closing screen. It fetches the shift's balance figures from the server,
 * shows them, and lets the user enter the counted cash, either typed or built in a denomination
 * dialog. The entry is checked live against the expected amount before the closing balance is
 * posted. getBalInfo fills the views and the shared state that later steps read: otime,
 * isRestrict, pmslist, the denomination JSON tag on etbal and, when item printing is on, the item
 * list in pojo. Submitting checks the entry, the reason, pending offline orders and active tables,
 * then calls endDay and updateBal. The print button builds a receipt either from the on-screen
 * figures or from the sold items, then leads to logout.
 */
package com.brileno.royalpos;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.brileno.royalpos.database.DBOfflineOrder;
import com.brileno.royalpos.database.DBOrder;
import com.brileno.royalpos.database.DBTable;
import com.brileno.royalpos.dialog.CashDenominationDialog;
import com.brileno.royalpos.dialog.CashierSummaryDialog;
import com.brileno.royalpos.dialog.OpeningBalDialog;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.helper.MemoryCache;
import com.brileno.royalpos.model.BalancePojo;
import com.brileno.royalpos.model.ItemCntPojo;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.Pay_mode_sale;
import com.brileno.royalpos.model.SuccessPojo;
import com.brileno.royalpos.ordermaster.BalanceSummaryActivity;
import com.brileno.royalpos.print.PrintActivity;
import com.brileno.royalpos.print.PrintFormat;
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

public class EndDayActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * otime is the server's opening time from getBalInfo. ctime is set only after a successful
     * close, so receipts printed before that carry no closing time. restaurantid and runiqueid go
     * into every API call made here.
     */
    String otime, ctime, runiqueid, restaurantid;
    Context context;
    String TAG = "EndDayActivity";
    ConnectionDetector connectionDetector;

    /**
     * Formats every currency amount shown or printed and pads receipt lines to the chosen paper
     * width.
     */
    PrintFormat pf;
    Button btn, btnprint, btncheckcashier;
    TextView btntryagain;
    EditText etbal, etnote;
    LinearLayout ll1, ll2, ll3, ll4, llnointernet, lldata, llsales;
    TextView tvopeningtime, tvopening, tvsales, tvcashin, tvcashout, tvdue, tvdifference, tvtodayscash, tvexpected, tvpendingcnt, tvchange;
    /**
     * Stays null unless item printing is on and the item request returned a body. While it is set,
     * both receipt builders print the item list instead of the balance figures.
     */
    ItemCntPojo pojo;
    /**
     * Per-payment-mode sales last accepted by setSales. Both receipt builders read it; it stays
     * empty when the server sends none or when figures are restricted.
     */
    ArrayList<Pay_mode_sale> pmslist = new ArrayList<>();

    String cashprintermodel;
    String cashprintertarget;

    /**
     * A new instance is created on each tap of etbal while etbal carries a denomination tag;
     * updateBal later reads its calJSON.
     */
    CashDenominationDialog cashDenominationDialog;

    /**
     * isRestrict is true when the server's settlement restriction is anything but "off" (case
     * ignored). It hides the figures, sends an empty difference and logs out right after closing.
     * isFinish makes finish run at most once.
     */
    Boolean isRestrict = false, isFinish = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Orientation is locked from AppConst.isPortrait before the layout is inflated, so the
        // matching layout is used.
        if (AppConst.isPortrait(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        setContentView(R.layout.activity_end_day);
        new MemoryCache();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        context = EndDayActivity.this;
        connectionDetector = new ConnectionDetector(context);
        pf = new PrintFormat(context);

        // The restaurant ids must be read before initview, because initview may call getBalInfo at
        // once and that call sends them.
        restaurantid = M.getRestID(context);
        runiqueid = M.getRestUniqueID(context);
        initview();
    }

    private void initview() {
        cashprintermodel = M.getCashPrinterModel(context);
        cashprintertarget = M.getCashPrinterIP(context);
        // Printer settings are loaded here, before any print path reads Globals.deviceType.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        Globals.loadPreferences(sp);
        AidlUtil.getInstance().connectPrinterService(context);

        TextView tvheading = findViewById(R.id.tvheading);
        tvheading.setText(context.getString(R.string.txt_end_day));
        etbal = findViewById(R.id.etbal);
        etbal.setTypeface(AppConst.font_regular(context));
        etnote = findViewById(R.id.etreason);
        etnote.setTypeface(AppConst.font_regular(context));

        tvopeningtime = findViewById(R.id.tvopeningtime);
        tvopening = findViewById(R.id.tvopening);
        llsales = findViewById(R.id.llsales);
        llnointernet = findViewById(R.id.llnointernet);
        // The no-internet panel, data panel, print and cashier buttons and the four figure rows
        // all start hidden. getBalInfo or a connectivity failure decides which of them appear.
        llnointernet.setVisibility(View.GONE);
        tvsales = findViewById(R.id.tvsales);
        tvcashout = findViewById(R.id.tvcashout);
        tvcashin = findViewById(R.id.tvcashin);
        tvexpected = findViewById(R.id.tvexpected);
        tvdifference = findViewById(R.id.tvdifference);
        tvtodayscash = findViewById(R.id.tvtodaycash);
        tvpendingcnt = findViewById(R.id.tvpendingcnt);
        tvdue = findViewById(R.id.tvdue);
        btn = findViewById(R.id.btnsubmit);
        btn.setTypeface(AppConst.font_regular(context));
        btnprint = findViewById(R.id.btnprint);
        btnprint.setTypeface(AppConst.font_regular(context));
        btnprint.setVisibility(View.GONE);
        btncheckcashier = findViewById(R.id.btncheck);
        btncheckcashier.setTypeface(AppConst.font_regular(context));
        btncheckcashier.setVisibility(View.GONE);

        btntryagain = findViewById(R.id.btntryagain);
        btntryagain.setOnClickListener(this);
        lldata = findViewById(R.id.lldata);
        lldata.setVisibility(View.GONE);
        tvchange = findViewById(R.id.tvchange);
        ll1 = findViewById(R.id.llr1);
        ll1.setVisibility(View.GONE);
        ll2 = findViewById(R.id.llr2);
        ll2.setVisibility(View.GONE);
        ll3 = findViewById(R.id.llr3);
        ll3.setVisibility(View.GONE);
        ll4 = findViewById(R.id.llr4);
        ll4.setVisibility(View.GONE);

        // With no connection only the retry panel shows; btntryagain calls getBalInfo again once
        // the user taps it.
        if (connectionDetector.isConnectingToInternet()) {
            getBalInfo();
        } else {
            llnointernet.setVisibility(View.VISIBLE);
            lldata.setVisibility(View.GONE);
        }

        // Recomputes the difference on every edit of the counted cash, treating an empty entry or
        // a lone "." as 0.
        etbal.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

                // Example: expected shows the currency symbol plus "150.00" and the entry is
                // "120". The difference is -30, shown in red, and the reason field appears. A
                // difference of exactly 0 hides the reason field and clears it, so no stale reason
                // is sent.
                String balstr = etbal.getText().toString().trim();
                if (balstr.length() == 0 || balstr.equals(".")) {
                    balstr = "0";
                }
                if (balstr.length() > 0) {
                    double expbal = 0;
                    // The expected amount is read back from the view's text with the currency
                    // symbol removed; an empty text counts as 0.
                    if (tvexpected.getText().toString().replace(AppConst.currency, "").trim().length() > 0) {
                        expbal = Double.parseDouble(tvexpected.getText().toString().replace(AppConst.currency, ""));
                    }

                    double diff = Double.parseDouble(balstr) - expbal;
                    // The difference is rounded through getroundednumber before display, so the
                    // submit check later parses this rounded text.
                    tvdifference.setText(String.valueOf(getroundednumber(diff)));
                    if (diff < 0) {
                        tvdifference.setTextColor(Color.RED);
                    } else {
                        tvdifference.setTextColor(Color.GREEN);
                    }

                    if (diff == 0) {
                        etnote.setVisibility(View.GONE);
                        etnote.setText("");
                    } else {
                        etnote.setVisibility(View.VISIBLE);
                    }
                } else {
                    tvdifference.setText("0.00");
                    etnote.setVisibility(View.GONE);
                    etnote.setText("");
                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });

        // Pending uploads are the sum of both offline order tables. The submit handler counts them
        // again at click time rather than reusing this number.
        DBOfflineOrder dbOfflineOrder = new DBOfflineOrder(context);
        DBOrder dbOrder = new DBOrder(context);
        int offlineorders = dbOfflineOrder.getPendingcount() + dbOrder.getPendingcount();
        tvpendingcnt.setText(String.valueOf(offlineorders));

        btn.setOnClickListener(this);
        btnprint.setOnClickListener(this);
        btncheckcashier.setOnClickListener(this);
        etbal.setOnClickListener(this);

        // The change-opening-balance link is made invisible for one listed brand id, or when
        // AppConst.checkschmitten returns true. INVISIBLE keeps its space in the layout.
        if (M.getBrandId(EndDayActivity.this).equals("capta945")) {
            tvchange.setVisibility(View.INVISIBLE);
        } else if (AppConst.checkschmitten(EndDayActivity.this)) {
            tvchange.setVisibility(View.INVISIBLE);
        }
        tvchange.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks are told apart by comparing the view with each stored widget.
        if (btntryagain == v) {
            getBalInfo();
        } else if (tvchange == v) {
            // The figures are reloaded only when the opening balance dialog reports that it
            // updated something.
            final OpeningBalDialog openingBalDialog = new OpeningBalDialog(context, EndDayActivity.this);
            openingBalDialog.setOnDismissListener(dialog -> {
                if (openingBalDialog.isUpdate) {
                    getBalInfo();
                }
            });
            openingBalDialog.show();
        } else if (btnprint == v) {
            btnprint.setText("print");
            // A receipt is built only with a cash printer and a nonzero Globals.deviceType. The
            // JSON path is used when advance printing is set for bills and deviceType is below 5;
            // otherwise the text path is used.
            if (M.isCashPrinter(context) && (Globals.deviceType != 0)) {
                if (M.isadvanceprint(M.key_bill, context) && (Globals.deviceType < 5)) {
                    createOtherReceiptDataAdv();
                } else {
                    createOtherReceiptData();
                }
            } else {
                // Without a usable printer, the waiter is logged out here instead of printing. The
                // app goes to the login screen when a device code is stored, or to the main screen
                // otherwise.
                M.waiterlogOut(context);
                Intent i = new Intent(context, MainActivity.class);
                if (M.getDeviceCode(context) != null && M.getDeviceCode(context).trim().length() > 0) {
                    i = new Intent(context, LoginActivity.class);
                }
                // These flags clear the task's back stack, so Back cannot return to this screen
                // after logout.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                finish();
                startActivity(i);
            }
        } else if (btn == v) {
            // The submit checks run in order, and only the first one that fails is reported:
            // counted cash entered, a reason for any nonzero difference, no pending offline
            // orders, then active tables.
            DBOfflineOrder dbOfflineOrder = new DBOfflineOrder(context);
            DBOrder dbOrder = new DBOrder(context);
            int offlineorders = dbOfflineOrder.getPendingcount() + dbOrder.getPendingcount();
            DBTable dbTable = new DBTable(context);
            String actTbl = dbTable.getActiveTbls(context);
            // An empty difference text is sent as "0.0". In restricted mode the difference is sent
            // as an empty string, which also skips the reason check below.
            String difamt = tvdifference.getText().toString();
            if (tvdifference.getText().toString().trim().length() == 0) {
                difamt = "0.0";
            }
            if (isRestrict) {
                difamt = "";
            }
            if (etbal.getText().toString().trim().length() <= 0) {
                etbal.setError(getString(R.string.empty_balance));
            } else if (difamt != null && difamt.trim().length() > 0 && Double.parseDouble(difamt) != 0 && etnote.getText().toString().trim().length() <= 0) {
                etnote.setError(context.getString(R.string.empty_reason));
            } else if (offlineorders > 0) {
                new AlertDialog.Builder(context, R.style.AlertDialogCustom)
                        .setTitle("")
                        .setMessage(offlineorders + " order not upload")
                        .setPositiveButton(android.R.string.ok, null)
                        .create()
                        .show();
            } else if (actTbl.trim().length() > 0) {
                // With active tables the user must confirm. For the three listed brand ids,
                // confirming only shows a toast and the day is not ended; for any other brand it
                // closes. finalDifamt exists because the lambda needs an effectively final
                // variable.
                String msg = getString(R.string.active_tbl_alert_msg);
                String finalDifamt = difamt;
                new AlertDialog.Builder(context, R.style.AlertDialogCustom)
                        .setTitle(getString(R.string.order_pending))
                        .setMessage(msg + getString(R.string.end_day_alert_msg))
                        .setNegativeButton(android.R.string.no, null)
                        .setPositiveButton(android.R.string.yes, (arg0, arg1) ->
                        {
                            if (M.getBrandId(context).equals("capta945")) {
                                M.T(context, "Please complete Active Table.");
                            } else if (M.getBrandId(context).equals("royce498")) {
                                M.T(context, "Please complete Active Table.");
                            } else if (M.getBrandId(context).equals("royal884")) {
                                M.T(context, "Please complete Active Table.");
                            } else {
                                endDay(finalDifamt);
                            }
                        }).create().show();
            } else {
                endDay(difamt);
            }

        } else if (btncheckcashier == v) {
            new CashierSummaryDialog(context).show();
        } else if (etbal == v) {
            // the tag holds the denomination list; the balance is then entered through the denomination dialog
            if (etbal.getTag() != null) {
                try {
                    JSONArray jsonArray = new JSONArray(etbal.getTag().toString());
                    // If the dialog's calculation is null or empty the balance is cleared;
                    // otherwise the total stored in tvtotamt's tag becomes the balance. The tag is
                    // replaced by the dialog's deJson, which is what the next tap opens with.
                    cashDenominationDialog = new CashDenominationDialog(context, jsonArray, v1 -> {
                        if (cashDenominationDialog.calJSON == null) {
                            etbal.setText("");
                        } else if (cashDenominationDialog.calJSON.length() == 0) {
                            etbal.setText("");
                        } else {
                            etbal.setText(cashDenominationDialog.tvtotamt.getTag().toString());
                        }
                        etbal.setTag(cashDenominationDialog.deJson.toString());
                        cashDenominationDialog.dismiss();
                    });
                    cashDenominationDialog.show();
                } catch (JSONException e) {

                }
            }
        }
    }

    private void getBalInfo() {
        // Connectivity is checked again here because the retry button and the opening balance
        // dialog call this method directly.
        if (connectionDetector.isConnectingToInternet()) {
            // Every response path hides this loading dialog before updating the views.
            M.showLoadingDialog(context);
            APIServiceHeader.createService1(context, WaiterAPI.class).balanceInfo(restaurantid, runiqueid).enqueue(new Callback<BalancePojo>() {
                @Override
                public void onResponse(Call<BalancePojo> call, Response<BalancePojo> response) {
                    if (response.isSuccessful()) {
                        BalancePojo balancePojo = response.body();
                        M.hideLoadingDialog();
                        if (balancePojo != null) {
                            // The restriction value is also saved to preferences under
                            // key_endday_restriction, so it outlasts this screen.
                            M.saveVal(M.key_endday_restriction, balancePojo.getSettlement_restriction(), context);
                            isRestrict = !(balancePojo.getSettlement_restriction().equalsIgnoreCase("off"));
                            lldata.setVisibility(View.VISIBLE);
                            llnointernet.setVisibility(View.GONE);
                            otime = balancePojo.getOp_time();
                            // The items are fetched for the span from the opening time to the
                            // server's current time, and only when end-day item printing is
                            // allowed.
                            if (M.isCustomAllow(M.key_print_endday_item, context))
                                getItems(otime, balancePojo.getCurrent_time());
                            tvopeningtime.setText(balancePojo.getOp_time());
                            tvopening.setText(AppConst.currency + pf.setFormat(balancePojo.getOpening_balance()));
                            tvdue.setText(AppConst.currency + pf.setFormat(balancePojo.getTotal_due()));
                            String denominationJson = balancePojo.getDenomination_json();
                            // When denomination JSON is present, the balance field takes no
                            // keyboard focus but responds to taps. A tap opens the denomination
                            // dialog, which reads the JSON kept in the tag. Without that JSON the
                            // field is typed into directly and has no tag.
                            if (denominationJson == null || denominationJson.isEmpty()) {
                                etbal.setFocusable(true);
                                etbal.setClickable(false);
                            } else {
                                etbal.setFocusable(false);
                                etbal.setClickable(true);
                                etbal.setTag(denominationJson);
                            }

                            // In restricted mode the cash in, cash out, expected and sales values
                            // are never filled and their rows stay hidden, so the typed balance is
                            // compared against an unset expected amount.
                            if (isRestrict) {
                                ll1.setVisibility(View.GONE);
                                ll2.setVisibility(View.GONE);
                                ll3.setVisibility(View.GONE);
                                ll4.setVisibility(View.GONE);
                                btncheckcashier.setVisibility(View.GONE);
                            } else {
                                btncheckcashier.setVisibility(View.VISIBLE);
                                tvcashout.setText(AppConst.currency + pf.setFormat(balancePojo.getCash_out()));
                                tvcashin.setText(AppConst.currency + pf.setFormat(balancePojo.getCash_in()));
                                tvexpected.setText(AppConst.currency + pf.setFormat(balancePojo.getExpected_amount()));
                                tvsales.setText(AppConst.currency + pf.setFormat(balancePojo.getTotal_sales()));

                                // Today's cash is shown only when the server sends a non-blank
                                // value; otherwise the view keeps its layout text.
                                if (balancePojo.getToday_sales() != null && balancePojo.getToday_sales().trim().length() > 0) {
                                    tvtodayscash.setText(AppConst.currency + pf.setFormat(balancePojo.getToday_sales()));
                                }

                                if (balancePojo.getPay_mode_sales() != null) {
                                    setSales((ArrayList<Pay_mode_sale>) balancePojo.getPay_mode_sales());
                                }

                                ll1.setVisibility(View.VISIBLE);
                                ll2.setVisibility(View.VISIBLE);
                                ll3.setVisibility(View.VISIBLE);
                                ll4.setVisibility(View.VISIBLE);
                            }

                        } else {
                            // A successful response with no body shows an error and leaves the
                            // screen, since there are no figures to close against.
                            Toast.makeText(context, getString(R.string.api_error_msg), Toast.LENGTH_SHORT).show();
                            onBackPressed();
                        }
                    } else {
                        M.hideLoadingDialog();
                        // After an error status or a failed call, the retry panel appears only
                        // when the device is now offline. Otherwise the error toast shows and the
                        // screen closes.
                        if (!connectionDetector.isConnectingToInternet()) {
                            llnointernet.setVisibility(View.VISIBLE);
                            lldata.setVisibility(View.GONE);
                        } else {
                            Toast.makeText(context, getString(R.string.api_error_msg), Toast.LENGTH_SHORT).show();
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
                        Toast.makeText(context, getString(R.string.api_error_msg), Toast.LENGTH_SHORT).show();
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
     * With "Print items in end day report" on, the items sold in the shift, fetched as
     * BalanceSummaryActivity does; the print button then prints them.
     */
    private void getItems(String start, String end) {
        APIServiceHeader.createService(context, WaiterAPI.class).getItems(restaurantid, runiqueid, start, end).enqueue(new Callback<ItemCntPojo>() {
            @Override
            public void onResponse(Call<ItemCntPojo> call, Response<ItemCntPojo> response) {
                // A null body leaves the print button hidden and pojo null. A failed call changes
                // nothing, so the print button appears only after an item list has arrived.
                pojo = response.body();
                if (pojo != null)
                    btnprint.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(Call<ItemCntPojo> call, Throwable t) {
            }
        });
    }

    /**
     * Replaces pmslist with the given list and rebuilds one row per payment mode showing its type
     * and formatted sales. A null or empty list leaves the previous rows and pmslist unchanged.
     */
    void setSales(ArrayList<Pay_mode_sale> pmsal) {
        if (pmsal != null && pmsal.size() > 0) {
            pmslist = new ArrayList<>();
            pmslist.clear();
            pmslist = pmsal;
            llsales.removeAllViews();
            int i = 0;
            for (Pay_mode_sale pm : pmsal) {
                i++;
                View currentCat = getLayoutInflater().inflate(R.layout.list_txt_row1, null);
                LinearLayout layout = currentCat.findViewById(R.id.ll);
                // Rows get ids 1, 2, 3 and so on in list order.
                layout.setId(i);

                TextView tvtext = currentCat.findViewById(R.id.tvtext);
                TextView tvval = currentCat.findViewById(R.id.tvvalue);

                tvtext.setText(pm.getType());
                tvval.setText(AppConst.currency + pf.setFormat(pm.getSales()));
                llsales.addView(layout);
            }
        }
    }

    /**
     * Sends the closing balance: the counted cash, the difference chosen by the submit checks and
     * the reason text.
     */
    private void endDay(String diff) {

        updateBal(etbal.getText().toString(), "closing", diff, etnote.getText().toString());
    }

    private void updateBal(final String actal, final String baltype, final String diffamt, final String comment) {
        // The daily balance id is sent only when the balance type is "closing"; otherwise null is
        // sent.
        String closingbal = null;
        if (baltype.equals("closing")) {
            closingbal = M.getdaily_balance_id(context);
        }
        String denoJson = null;
        // A tag on the balance field means the denomination path was used, so the dialog's
        // calculation JSON is sent with the balance.
        if (etbal.getTag() != null) {
            denoJson = cashDenominationDialog.calJSON.toString();
        }
        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            APIServiceHeader.createService(context, WaiterAPI.class).updateBalance(restaurantid, runiqueid, baltype, M.getWaiterid(context),
                    actal, closingbal, tvexpected.getText().toString().replace(AppConst.currency, ""), diffamt, comment, denoJson).enqueue(new Callback<SuccessPojo>() {
                @Override
                public void onResponse(Call<SuccessPojo> call, Response<SuccessPojo> response) {
                    if (response.isSuccessful()) {
                        SuccessPojo successPojo = response.body();
                        M.hideLoadingDialog();
                        if (successPojo != null) {
                            // A body with success other than 1, or no body, only hides the loading
                            // dialog, and no message is shown.
                            if (successPojo.getSuccess() == 1) {
                                // The closing time defaults to the device clock in "yyyy-MM-dd
                                // HH:mm:ss" form and is replaced by the server's closing time when
                                // one is returned. The receipt builders print ctime.
                                ctime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                                if (successPojo.getCl_time() != null && !successPojo.getCl_time().isEmpty()){
                                    ctime = successPojo.getCl_time();
                                } 
                                Toast.makeText(context, R.string.closing_bal_success, Toast.LENGTH_SHORT).show();
                                // In restricted mode the waiter is logged out at once. Otherwise
                                // the summary values are packed as JSON and handed to
                                // BalanceSummaryActivity along with the daily balance id, and this
                                // screen stays open underneath.
                                if (isRestrict) {
                                    M.waiterlogOut(context);
                                    Intent i = new Intent(context, MainActivity.class);
                                    if (M.getDeviceCode(context) != null && M.getDeviceCode(context).trim().length() > 0) {
                                        i = new Intent(context, LoginActivity.class);
                                    }
                                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    finish();
                                    startActivity(i);
                                } else {
                                    JSONObject jsonObject = new JSONObject();
                                    try {
                                        // Expected and difference are stored without the currency
                                        // symbol; actual and difference are added only when their
                                        // text is non-empty.
                                        jsonObject.put("expected", tvexpected.getText().toString().replace(AppConst.currency, ""));
                                        if (etnote.getText().toString() != null) {
                                            jsonObject.put("comment", etnote.getText().toString());
                                        }
                                        if (etbal.getText().toString().length() > 0) {
                                            jsonObject.put("actual", etbal.getText().toString());
                                        }
                                        if (tvdifference.getText().toString().length() > 0) {
                                            jsonObject.put("diffamt", tvdifference.getText().toString().replace(AppConst.currency, ""));
                                        }
                                    } catch (JSONException e) {

                                    }
                                    Intent i = new Intent(context, BalanceSummaryActivity.class);
                                    i.putExtra("balId", M.getdaily_balance_id(context));
                                    i.putExtra("extra", String.valueOf(jsonObject));
                                    startActivity(i);
                                }
                            }
                        }
                    } else {
                        M.hideLoadingDialog();
                    }
                }

                @Override
                public void onFailure(Call<SuccessPojo> call, Throwable t) {
                    M.hideLoadingDialog();
                    // A failed request shows a message only when the device is offline at that
                    // moment.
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
     * Called after the text receipt is sent. With a cash printer the user is asked whether the
     * print came out. "No" clicks print again, which rebuilds and resends the receipt and then
     * asks again; "Yes" logs the waiter out. Without a cash printer it goes straight to the login
     * or main screen without calling waiterlogOut.
     */
    private void logoutDialog() {
        if (M.isCashPrinter(context)) {
            new android.app.AlertDialog.Builder(context, R.style.AlertDialogCustom)
                    .setTitle("")
                    .setMessage("Have you got print?")
                    .setNegativeButton("No (Print Again)", (arg0, arg1) -> {
                        btnprint.performClick();
                    })
                    .setPositiveButton("Yes (Logout)", (arg0, arg1) -> {
                        M.waiterlogOut(context);
                        Intent i = new Intent(context, MainActivity.class);
                        if (M.getDeviceCode(context) != null && M.getDeviceCode(context).trim().length() > 0) {
                            i = new Intent(context, LoginActivity.class);
                        }
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        finish();
                        startActivity(i);
                    })
                    .create().show();
        } else {
            Intent i = new Intent(context, MainActivity.class);
            if (M.getDeviceCode(context) != null && M.getDeviceCode(context).trim().length() > 0) {
                i = new Intent(context, LoginActivity.class);
            }
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            finish();
            startActivity(i);
        }
    }

    /**
     * Rounding follows AppConst.setdecimalfmt for this context, so the shown difference uses the
     * app's decimal setting.
     */
    public Double getroundednumber(double number) {
        Double decformat = AppConst.setdecimalfmt(number, context);
        return decformat;
    }

    /**
     * Builds a JSON receipt for PrintActivityNew. With pojo null it carries the balance figures,
     * taken from the views' text with the currency symbol still in place. With items loaded it
     * carries only item_data. It always returns true and, unlike the text path, does not show the
     * logout prompt.
     */
    public boolean createOtherReceiptDataAdv() {
        try {
            JSONObject jsonObject = new JSONObject();
            pf.setPaperSize(M.retriveVal(M.key_bill_width, context));
            if (pojo == null) {
                jsonObject.put("op_time", otime);
                // The closing time is added only after a successful close has set ctime.
                if (ctime != null && ctime.trim().length() > 0) {
                    jsonObject.put("cl_time", ctime);
                }
                jsonObject.put("op_bal", tvopening.getText().toString());
                JSONArray jsonArray = new JSONArray();
                for (Pay_mode_sale pms : pmslist) {
                    JSONObject jsonObject1 = new JSONObject();
                    jsonObject1.put("type", pms.getType());
                    jsonObject1.put("sales", pms.getSales());
                    jsonArray.put(jsonObject1);
                }
                jsonObject.put("pay_sales", jsonArray);
                jsonObject.put("sales", tvsales.getText().toString());
                jsonObject.put("cashin", tvcashin.getText().toString());
                jsonObject.put("cashout", tvcashout.getText().toString());
                jsonObject.put("totaldue", tvdue.getText().toString());
                jsonObject.put("expected", tvexpected.getText().toString());
                if (etnote.getText().toString() != null) {
                    jsonObject.put("comment", etnote.getText().toString());
                }
                if (etbal.getText().toString().length() > 0) {
                    jsonObject.put("actual", etbal.getText().toString());
                }
                if (tvdifference.getText().toString().length() > 0) {
                    jsonObject.put("diffamt", tvdifference.getText().toString());
                }
            } else if (pojo != null && pojo.getItem_data() != null) {
                JSONArray jarr = new JSONArray();
                JSONObject json = null;
                for (ItemCntPojo.Item_data pms : pojo.getItem_data()) {
                    json = new JSONObject();
                    json.put("dishnm", pms.getDish_name());
                    json.put("qty", pms.getQuantity());
                    json.put("amt", pms.getTotal_amount());
                    jarr.put(json);
                }
                jsonObject.put("item_data", jarr);
            }

            // Receipt type "3" and the JSON are stored in GlobalsNew and also sent in the intent's
            // text extra, marked internal with "1".
            GlobalsNew.setReceipttype("3");
            GlobalsNew.setJsonObject(jsonObject);

            Intent i = new Intent(context, PrintActivityNew.class);
            i.setAction(Intent.ACTION_SEND);
            i.putExtra(Intent.EXTRA_TEXT, String.valueOf(jsonObject));
            i.putExtra("internal", "1");
            i.setType("text/plain");
            context.startActivity(i);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Builds a plain text receipt whose $...$ markers are printer control tags for the
     * PrintActivity path. The header and date layout depend on device type and paper size.
     */
    public boolean createOtherReceiptData() {
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        StringBuilder stringBuilder = new StringBuilder();
        pf.setPaperSize(M.retriveVal(M.key_bill_width, context));
        // Device types below 5 get code page, centering and size markers around the brand name.
        // Small paper uses bold with a smaller size; other sizes use the double width and height
        // marker.
        if (Globals.deviceType < 5) {
            stringBuilder.append("$codepage3$$al_center$$al_center$");

            if (PrintFormat.setSize == PrintFormat.smallsize) {
                stringBuilder.append("$bold$$bigh$ $al_center$");
                stringBuilder.append(pf.padLine2(M.getBrandName(EndDayActivity.this), "") + " $big$ $unbold$\n\n");
            } else {
                stringBuilder.append("$bighw$ $al_center$");
                stringBuilder.append(pf.padLine2(M.getBrandName(EndDayActivity.this), "") + " $big$ \n\n");
            }
        } else {
            stringBuilder.append(pf.padLine2(M.getBrandName(EndDayActivity.this), "") + "\n\n");
        }

        // The restaurant name line appears only when the location print setting is on.
        if (M.getCustomPrint(M.key_location, context)) {
            stringBuilder.append(pf.padLine2(M.getRestName(context), "") + "\n");
        }

        // On wider paper the waiter name and date share one padded line; on small paper they go on
        // two lines.
        if (PrintFormat.setSize != PrintFormat.smallsize) {
            stringBuilder.append(pf.padLine2(M.getWaitername(context), date)
                    + "\n");
        } else {
            stringBuilder.append(pf.padLine2(M.getWaitername(context), "")
                    + "\n");
            stringBuilder.append(pf.padLine2(date, "")
                    + "\n");
        }

        stringBuilder.append(pf.divider() + "\n");

        // With no item list, the balance section is printed: opening time, closing time when set,
        // then each amount taken from the views and reformatted by pf.setFormat. Actual,
        // difference and comment lines appear only when their text is non-empty.
        if (pojo == null) {
            stringBuilder.append(pf.padLine2(getString(R.string.opening_time) + " " + otime, "") + "\n");
            if (ctime != null && !ctime.trim().isEmpty()) {
                stringBuilder.append(pf.padLine2(getString(R.string.closing_time) + " " + ctime, "") + "\n");
            }
            stringBuilder.append(pf.padLine2(context.getString(R.string.txt_opening_balance),
                    pf.setFormat(tvopening.getText().toString())) + "\n");
            for (Pay_mode_sale pms : pmslist) {
                stringBuilder.append(pf.padLine2(pms.getType(),
                        pf.setFormat(pms.getSales())) + "\n");
            }
            stringBuilder.append(pf.padLine2(context.getString(R.string.total_sales),
                    pf.setFormat(tvsales.getText().toString())) + "\n");
            stringBuilder.append(pf.padLine2(context.getString(R.string.txt_cash_in),
                    pf.setFormat(tvcashin.getText().toString())) + "\n");
            stringBuilder.append(pf.padLine2(context.getString(R.string.txt_cash_out),
                    pf.setFormat(tvcashout.getText().toString())) + "\n");
            stringBuilder.append(pf.padLine2(context.getString(R.string.credit_partial_amount),
                    pf.setFormat(tvdue.getText().toString())) + "\n");
            stringBuilder.append(pf.padLine2(context.getString(R.string.expected_cash),
                    pf.setFormat(tvexpected.getText().toString())) + "\n");
            if (!etbal.getText().toString().isEmpty()) {
                stringBuilder.append(pf.padLine2(context.getString(R.string.actual_cash),
                        pf.setFormat(etbal.getText().toString())) + "\n");
            }
            if (!tvdifference.getText().toString().isEmpty()) {
                stringBuilder.append(pf.padLine2(context.getString(R.string.txt_difference),
                        pf.setFormat(tvdifference.getText().toString())) + "\n");
            }
            if (!etnote.getText().toString().isEmpty()) {
                stringBuilder.append(pf.padLine2(context.getString(R.string.comment),
                        pf.setFormat(etnote.getText().toString())) + "\n");
            }
        } else if (pojo != null && pojo.getItem_data() != null) {
            // Each item row holds the dish name, quantity and formatted total amount, padded by
            // padLine1.
            for (ItemCntPojo.Item_data pms : pojo.getItem_data()) {
                stringBuilder.append(pf.padLine1(pms.getDish_name(), pms.getQuantity(), "", pf.setFormat(pms.getTotal_amount())) + "\n");
            }
        }

        stringBuilder.append(pf.divider() + "\n");
        stringBuilder.append(pf.defFooterTxt());
        // Extra blank lines are added at the bottom when the bottom space setting is on.
        if (M.getCustomPrint(M.key_bill_bottom_space, context)) {
            stringBuilder.append("\n\n\n\n");
        }
        Log.d(TAG, "other data");
        Log.d(TAG, String.valueOf(stringBuilder));
        // Device type 5 prints directly through AidlUtil, with three extra newlines and a paper
        // cut. Other types of 5 or more, except 11, print nothing here. Types below 5 and type 11
        // get feed, cut and drawer markers and are sent to PrintActivity. Every case then shows
        // the logout prompt.
        if (Globals.deviceType >= 5 && Globals.deviceType != 11) {
            if (Globals.deviceType == 5) {
                stringBuilder.append("\n\n\n");
                AidlUtil.getInstance().printText(stringBuilder.toString(), PrintFormat.sunmi_font, true, false);
                AidlUtil.getInstance().cuttpaper();
            }
        } else {
            stringBuilder.append("\n\n$intro$$intro$$intro$$intro$$cutt$$intro$").append("$drawer$").append("$drawer2$");
            Intent i = new Intent(context, PrintActivity.class);
            i.setAction(Intent.ACTION_SEND);
            i.putExtra(Intent.EXTRA_TEXT, stringBuilder.toString());
            i.putExtra("internal", "1");
            i.setType("text/plain");
            context.startActivity(i);
        }
        logoutDialog();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow follows the same single-finish path as Back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Marks the screen finished so that a network callback arriving later does not call finish
        // again through onBackPressed.
        isFinish = true;
    }

    @Override
    public void onBackPressed() {
        // Back only finishes this screen, at most once; the flag also guards the onBackPressed
        // calls made from getBalInfo's error paths.
        if (!isFinish) {
            finish();
            isFinish = true;
        }
    }
}
