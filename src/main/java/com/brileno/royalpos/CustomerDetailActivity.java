/*
 * Shows one customer's loyalty points, wallet balance, membership cards and wallet ledger, and
 * lets staff top up or refund the wallet, switch wallet credit on or off, and download the ledger
 * as a PDF. The customer comes from the static cust field, and onCreate starts search_cust to
 * fetch the live record. That response fills the balance and card panels and, when a card exists,
 * loads the ledger for the date range held in the etstart and etend tags, which default to the
 * current month. The isCalling flag links search_cust, the switch listener and edit_cust so that
 * programmatic switch changes do not send updates. Ledger PDFs are fetched only after the storage
 * permission request and are saved by a background task.
 */
package com.brileno.royalpos;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brileno.royalpos.adapter.LedgerAdapter;
import com.brileno.royalpos.database.DBCustomer;
import com.brileno.royalpos.dialog.PinLoginDialog;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.helper.DateTimeFormat;
import com.brileno.royalpos.model.CardListPojo;
import com.brileno.royalpos.model.CustomerPojo;
import com.brileno.royalpos.model.CustomerSuccessPojo;
import com.brileno.royalpos.model.LedgerPojo;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.SuccessPojo;
import com.brileno.royalpos.ordermaster.CustomerOrderListActivity;
import com.brileno.royalpos.print.PrintFormat;
import com.brileno.royalpos.ui.CustomActivityResultHelper;
import com.brileno.royalpos.webservices.APIServiceHeader;
import com.brileno.royalpos.webservices.AuthenticationAPI;
import com.brileno.royalpos.webservices.WalletAPI;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the click listener for every button and date field and as the checked-change listener
 * for the wallet credit switch. onClick tells the views apart by identity.
 */
public class CustomerDetailActivity extends AppCompatActivity implements
        View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    Context context;
    ConnectionDetector connectionDetector;
    /**
     * onCreate reads this without a null check, so the caller must assign it before starting the
     * activity. Its id keys every API call on this screen.
     */
    public static CustomerPojo cust;
    EditText etstart, etend;
    LinearLayout lllegder, llcards, llw, llwallet;
    ImageView ivdownload;
    Button btnorders, btnaddbal, btnrefundbal, btnaddCard;
    RecyclerView rvlegder;
    TextView tvpoints, tvcurrentbal, tvwallet;
    SwitchCompat swwallet;
    TextView ivsearch, ivsearch1;
    /**
     * Read once in onCreate. search_cust requires both values to equal "enable" before it shows
     * the wallet panel.
     */
    String walletEnabled, walletSettingEnabled;
    /**
     * 1024 * 1024 = 1048576 bytes, the size of the copy buffer used in downloadFile.
     */
    private final int MEGABYTE = 1024 * 1024;
    PrintFormat pf;
    String TAG = "CustomerDetailActivity";
    DateTimeFormat dateTimeFormat = new DateTimeFormat();
    /**
     * Each date field keeps two forms: its tag holds the date in defaultfmt form, which the ledger
     * and PDF calls send, and its text holds the dtfmt form shown to the user.
     */
    SimpleDateFormat defaultfmt = dateTimeFormat.yyyyMMdd, dtfmt = dateTimeFormat.ddMMMMyyyy;
    /**
     * Starts true so the setChecked call in the first search_cust response does not reach
     * edit_cust. edit_cust also sets it while a request is running or while it reverts the switch.
     */
    boolean isCalling = true, isportrait;

    /**
     * Created as a field initializer, so registration happens when the activity is constructed,
     * before it starts. Each launch passes its own result lambda.
     */
    protected final CustomActivityResultHelper<Intent, ActivityResult> activityLauncher =
            CustomActivityResultHelper.registerActivityForResult(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait or to sensor-driven landscape, whichever
        // AppConst.isPortrait picks. isportrait below caches the same check.
        if (AppConst.isPortrait(CustomerDetailActivity.this))
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        else
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        setContentView(R.layout.activity_customer_detail);
        context = CustomerDetailActivity.this;
        connectionDetector = new ConnectionDetector(context);
        pf = new PrintFormat(context);
        isportrait = AppConst.isPortrait(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        ((TextView) findViewById(R.id.tvheading)).setText(String.format("%s   %s", cust.getName(), cust.getPhone_no()));

        btnorders = findViewById(R.id.btnorders);
        btnorders.setTypeface(AppConst.font_medium(context));
        btnorders.setOnClickListener(this);

        btnaddbal = findViewById(R.id.btnaddbal);
        btnaddbal.setTypeface(AppConst.font_medium(context));
        btnaddbal.setOnClickListener(this);

        btnrefundbal = findViewById(R.id.btnrefundbal);
        btnrefundbal.setTypeface(AppConst.font_medium(context));
        btnrefundbal.setOnClickListener(this);

        btnaddCard = findViewById(R.id.btnaddCard);
        btnaddCard.setTypeface(AppConst.font_medium(context));
        btnaddCard.setOnClickListener(this);

        llwallet = findViewById(R.id.llwallet);
        // The wallet, ledger and llw sections start hidden. search_cust shows them only when
        // wallet is enabled and the customer has at least one card.
        llwallet.setVisibility(View.GONE);

        llcards = findViewById(R.id.llcards);

        lllegder = findViewById(R.id.llledger);
        lllegder.setVisibility(View.GONE);

        llw = findViewById(R.id.llw);
        llw.setVisibility(View.GONE);

        rvlegder = findViewById(R.id.rvledger);
        rvlegder.setLayoutManager(new LinearLayoutManager(context));
        rvlegder.setHasFixedSize(true);
        // Nested scrolling is turned off so the list scrolls with the page around it instead of on
        // its own.
        rvlegder.setNestedScrollingEnabled(false);

        ivsearch = findViewById(R.id.ivsearch);
        ivsearch.setOnClickListener(this);
        ivsearch1 = findViewById(R.id.ivsearch1);
        ivsearch1.setOnClickListener(this);

        // Only one of the two search views is visible, depending on orientation. Both reach the
        // same branch in onClick.
        if (AppConst.isPortrait(context))
            ivsearch.setVisibility(View.GONE);
        else
            ivsearch1.setVisibility(View.GONE);

        ivdownload = findViewById(R.id.ivdownload);
        ivdownload.setOnClickListener(this);

        etstart = findViewById(R.id.etstartdt);
        etstart.setTypeface(AppConst.font_regular(context));
        etend = findViewById(R.id.etenddt);
        etend.setTypeface(AppConst.font_regular(context));
        etstart.setOnClickListener(this);
        etend.setOnClickListener(this);

        tvpoints = findViewById(R.id.tvpoints);
        tvcurrentbal = findViewById(R.id.tvcurrentbal);
        // Gives openAddBalWallet a "0" balance to pass when no wallet card has been loaded yet.
        tvcurrentbal.setTag("0");
        tvwallet = findViewById(R.id.tvwallet);
        swwallet = findViewById(R.id.swwallet);
        walletEnabled = M.retriveVal(M.key_wallet, context);
        walletSettingEnabled = M.retriveVal(M.key_wallet_setting, context);

        Calendar cal1 = Calendar.getInstance();
        // Example: on the 17th of a month, cal1 becomes the 1st, so the start tag and text show
        // the first day of the current month.
        cal1.set(Calendar.DAY_OF_MONTH, 1); // first day of month
        etstart.setTag(defaultfmt.format(cal1.getTime()));
        etstart.setText(dtfmt.format(cal1.getTime()));

        Calendar cal2 = Calendar.getInstance();
        // getActualMaximum uses the real month length, so a 30-day month ends on the 30th and
        // February in a leap year ends on the 29th.
        cal2.set(Calendar.DAY_OF_MONTH, cal2.getActualMaximum(Calendar.DAY_OF_MONTH)); // last date of month
        etend.setTag(defaultfmt.format(cal2.getTime()));
        etend.setText(dtfmt.format(cal2.getTime()));

        String walletName = M.retriveVal(M.key_wallet_name, context);
        if (walletName != null && !walletName.isEmpty())
            tvwallet.setText(String.format("%s %s", walletName, context.getString(R.string.txt_credit)));

        // The request is asynchronous. Its response callback runs on the main thread after
        // onCreate returns, so btnaddCard's tag, set just below, is already in place when
        // search_cust reads it.
        search_cust();


        String card_membership = M.retriveVal(M.key_card_membership, context);
        String wallet = M.retriveVal(M.key_wallet, context);
        String wallet_settings = M.retriveVal(M.key_wallet_setting, context);
        // The add-card button is allowed when card membership is "true", ignoring case, or when
        // both wallet flags equal "enable". Null values count as off. search_cust still hides it
        // if the customer already has card data.
        if ((card_membership != null &&
                card_membership.equalsIgnoreCase("true")) ||
                (wallet != null && wallet.equals("enable") &&
                        wallet_settings != null && wallet_settings.equals("enable"))) {
            btnaddCard.setTag("show");
        } else {
            btnaddCard.setTag("hide");
        }
        // Keeps the range ordered: when the start date moves past the end date, the end field
        // takes the start's text and tag. Example: end on the 10th and start picked as the 15th
        // makes both the 15th.
        etstart.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs only when both tags hold a date string. Empty or missing tags leave the end
                // field unchanged.
                if (etstart.getTag() != null && !etstart.getTag().toString().isEmpty()) {
                    Date datestart = dateTimeFormat.convertStringToDate(etstart.getTag().toString(), defaultfmt);
                    if (etend.getTag() != null && !etend.getTag().toString().isEmpty()) {
                        Date dateend = dateTimeFormat.convertStringToDate(etend.getTag().toString(), defaultfmt);
                        if (datestart.after(dateend)) {
                            etend.setText(etstart.getText().toString());
                            etend.setTag(etstart.getTag().toString());
                        }
                    }
                }
            }
        });
        // Added last. Until the first customer response clears isCalling, changes to the switch
        // are ignored.
        swwallet.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // Sends an update only when the user changes the switch. While search_cust or edit_cust
        // sets it from code, isCalling is true and the change is ignored.
        if (compoundButton == swwallet && !isCalling)
            edit_cust();
    }

    /**
     * Passes the shown balance, the card id from llwallet's tag and the card number from
     * btnaddbal's tag, all set by search_cust. A RESULT_OK return reloads the customer so the
     * balance and ledger refresh.
     */
    private void openAddBalWallet() {
        Intent ii = new Intent(context, WalletBalanceActivity.class);
        ii.putExtra("tag", "add");
        ii.putExtra("current_bal", tvcurrentbal.getTag().toString());
        ii.putExtra("card_id", llwallet.getTag().toString());
        ii.putExtra("card_no", btnaddbal.getTag().toString());
        activityLauncher.launch(ii, result -> {
            if (result.getResultCode() == RESULT_OK) {
                search_cust();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == btnorders) {
            Intent ii = new Intent(context, CustomerOrderListActivity.class);
            ii.putExtra("customer_id", cust.getId());
            ii.putExtra("customer_name", cust.getName());
            startActivity(ii);
        } else if (v == btnaddbal) {
            // When the add-balance PIN setting equals "enable", the wallet screen opens only
            // through the dialog's result callback. Otherwise it opens directly.
            String isPinEnabled = M.retriveVal(M.pin_status_addWalletBal, context);
            if (isPinEnabled != null && isPinEnabled.equals("enable")) {
                PinLoginDialog dialog = new PinLoginDialog(context);
                dialog.setResultPin(M.retriveVal(M.pin_addWalletBal, context));
                dialog.setResult(() -> openAddBalWallet());
                dialog.show();
            } else
                openAddBalWallet();
        } else if (v == btnrefundbal) {
            // Refund passes only the card id, not the balance or card number. A RESULT_OK return
            // reloads the customer the same way as a top-up.
            Intent ii = new Intent(context, WalletBalanceActivity.class);
            ii.putExtra("tag", "refund");
            ii.putExtra("card_id", llwallet.getTag().toString());
            activityLauncher.launch(ii, result -> {
                if (result.getResultCode() == RESULT_OK) {
                    search_cust();
                }
            });
        } else if (v == btnaddCard) {
            // Started without a result callback, so returning from it does not refresh this
            // screen.
            Intent ii = new Intent(context, AddCardMemberShip.class);
            ii.setAction("addcard");
            startActivity(ii);
        } else if (v == ivsearch || v == ivsearch1) {
            // Checks the visible texts for emptiness. getLegder then uses the tags, which the
            // pickers keep in step with the texts.
            if (etstart.getText().toString().trim().isEmpty()) {
                etstart.setError(getString(R.string.empty_start_date));
            } else if (etend.getText().toString().trim().isEmpty()) {
                etend.setError(getString(R.string.empty_end_date));
            } else getLegder();
        } else if (v == etstart) {
            // Opens the picker at the date currently held in the tag. The picker writes the chosen
            // date back as dtfmt text and a defaultfmt tag.
            Date sdate = dateTimeFormat.convertStringToDate(etstart.getTag().toString(), defaultfmt);
            Calendar c = Calendar.getInstance();
            c.setTime(sdate);
            dateTimeFormat.openDateTimePicker(context, etstart, dtfmt, defaultfmt, 0L, 0L, c, false);
        } else if (v == etend) {
            Date sdate = dateTimeFormat.convertStringToDate(etend.getTag().toString(), defaultfmt);
            Calendar c = Calendar.getInstance();
            c.setTime(sdate);
            // Same as the start picker, except it passes the start date in milliseconds where the
            // start picker passes 0L.
            dateTimeFormat.openDateTimePicker(context, etend, dtfmt, defaultfmt, 0L, dateTimeFormat.convertStringToDate(etstart.getTag().toString(), defaultfmt).getTime(), c, false);
        } else if (v == ivdownload) {
            // The download does not start here. It goes through the permission flow, which calls
            // getLegderPDF once storage access is in place.
            requestForSpecificPermission();
        }
    }

    /**
     * Fetches ledger rows for the customer between the two defaultfmt tags. A non-empty list
     * replaces the adapter. An empty or null body hides the list. Failures and error responses
     * only close the loading dialog.
     */
    private void getLegder() {
        String starttag = "", endtag = "";
        starttag = etstart.getTag().toString();
        endtag = etend.getTag().toString();
        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            APIServiceHeader.createService(context, WalletAPI.class).getLedgerInfo(cust.getId(), starttag, endtag).enqueue(new Callback<List<LedgerPojo>>() {
                @Override
                public void onResponse(Call<List<LedgerPojo>> call, Response<List<LedgerPojo>> response) {
                    if (response.isSuccessful()) {
                        M.hideLoadingDialog();
                        List<LedgerPojo> ledgerpojo = response.body();
                        if (ledgerpojo != null && ledgerpojo.size() != 0) {
                            LedgerAdapter ledgerAdapter = new LedgerAdapter(ledgerpojo, context);
                            rvlegder.setAdapter(ledgerAdapter);
                            rvlegder.setVisibility(View.VISIBLE);
                        } else {
                            rvlegder.setVisibility(View.GONE);
                        }
                    } else {
                        M.hideLoadingDialog();
                    }
                }

                @Override
                public void onFailure(Call<List<LedgerPojo>> call, Throwable t) {
                    M.hideLoadingDialog();
                }
            });
        } else {
            // Offline: closes any loading dialog still showing, for example one left by another
            // request, then shows a toast.
            if (M.pDialog != null && M.pDialog.isShowing()) {
                M.hideLoadingDialog();
            }
            Toast.makeText(context, R.string.no_internet_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Loads the customer again by id and rebuilds the points, balance, switch and card views from
     * the first item returned. It runs from onCreate, after top-ups and refunds, and after a
     * wallet result in onActivityResult. Every exit path clears isCalling.
     */
    private void search_cust() {
        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            APIServiceHeader.createService(context, WalletAPI.class).searchCustomer(M.getRestID(context), null, cust.getId()).enqueue(new Callback<List<CustomerPojo>>() {
                @Override
                public void onResponse(Call<List<CustomerPojo>> call, Response<List<CustomerPojo>> response) {
                    if (response.isSuccessful()) {
                        M.hideLoadingDialog();
                        List<CustomerPojo> list = response.body();
                        if (list != null && list.size() != 0) {
                            CustomerPojo customerPojo = list.get(0);
                            if (customerPojo.getPoints() != null && !customerPojo.getPoints().isEmpty()) {
                                // Example: points "120" are shown as "120" on the first line and
                                // the current-points label, with its colons removed, on the
                                // second.
                                tvpoints.setText(String.format("%s\n%s", customerPojo.getPoints(), context.getString(R.string.txt_current_point).replaceAll(":", "")));
                            } else {
                                tvpoints.setVisibility(View.GONE);
                            }
                            // The balance stays hidden unless the wallet branch below finds a card
                            // and shows it again.
                            tvcurrentbal.setVisibility(View.GONE);
                            if (btnaddCard.getTag().toString().equals("show") && customerPojo.getCard_data().isEmpty())
                                btnaddCard.setVisibility(View.VISIBLE);
                            else btnaddCard.setVisibility(View.GONE);

                            // Sets the switch from the server value, treating anything but
                            // "enable" as off. On the first load isCalling is still true, so this
                            // does not call edit_cust.
                            swwallet.setChecked(customerPojo.getWallet_credit_customer() != null && customerPojo.getWallet_credit_customer().equals("enable"));
                            isCalling = false;
                            if (walletEnabled != null && !walletEnabled.isEmpty() && walletSettingEnabled != null && !walletSettingEnabled.isEmpty()) {
                                if (walletEnabled.equals("enable") && walletSettingEnabled.equals("enable")) {
                                    if (customerPojo.getCard_data() != null && customerPojo.getCard_data().size() > 0) {
                                        // Only the first card's balance drives the headline
                                        // balance, its colour, the ledger and the local database
                                        // update. Every card is still listed in the rows below.
                                        String bal = pf.setFormat(customerPojo.getCard_data().get(0).getCurrent_balance());

                                        btnaddCard.setVisibility(View.GONE);
                                        lllegder.setVisibility(View.VISIBLE);
                                        tvcurrentbal.setVisibility(View.VISIBLE);
                                        // The ledger loads only from this branch, so customers
                                        // without a wallet card never see it.
                                        getLegder();
                                        llw.setVisibility(View.VISIBLE);
                                        llwallet.setVisibility(View.VISIBLE);
                                        // These tags carry the first card's id and number to the
                                        // add and refund screens launched from onClick.
                                        llwallet.setTag(customerPojo.getCard_data().get(0).getId());
                                        btnaddbal.setTag(customerPojo.getCard_data().get(0).getCard_number());
                                        tvcurrentbal.setText(String.format("%s%s\n%s Balance", AppConst.currency, bal, M.retriveVal(M.key_wallet_name, context)));
                                        // Stores the formatted balance so the next top-up screen
                                        // gets the value shown here.
                                        tvcurrentbal.setTag(bal);
                                        // Clears rows from any earlier load so repeated calls do
                                        // not stack duplicate card lists.
                                        llcards.removeAllViews();
                                        // A balance below zero is shown in red and anything else
                                        // in the primary text colour. Example: "-25.00" turns red
                                        // and "0.00" does not.
                                        if (Double.parseDouble(bal) >= 0)
                                            tvcurrentbal.setTextColor(context.getResources().getColor(R.color.primary_text));
                                        else
                                            tvcurrentbal.setTextColor(context.getResources().getColor(R.color.red));
                                        TextView textView = new TextView(context);
                                        textView.setTypeface(AppConst.font_medium(context));
                                        textView.setTextColor(context.getResources().getColor(R.color.BTNTXTCLR));
                                        textView.setBackgroundColor(context.getResources().getColor(R.color.GRAYCLR));

                                        int pad = getResources().getDimensionPixelOffset(R.dimen.content_padding);
                                        textView.setPadding(pad, pad, pad, pad);
                                        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_size));
                                        textView.setText(R.string.card_membership_info);
                                        llcards.addView(textView);

                                        // A transparent spacer at least 5px high separates the
                                        // info banner from the table.
                                        View vv = new View(context);
                                        vv.setMinimumHeight(5);
                                        vv.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
                                        llcards.addView(vv);
                                        // The bold first row acts as the column header. Each card
                                        // then gets a regular-weight row with its number and
                                        // currency-prefixed balance.
                                        addCardRow(getString(R.string.card_no), getString(R.string.current_balance), true);
                                        for (CardListPojo card : customerPojo.getCard_data()) {
                                            addCardRow(card.getCard_number(), AppConst.currency + pf.setFormat(card.getCurrent_balance()), false);
                                        }
                                        // Writes the first card's balance to the local customer
                                        // record so other screens can read it without a network
                                        // call.
                                        DBCustomer dbcust = new DBCustomer(context);
                                        dbcust.updateCustBal(bal, cust.getId());
                                    }
                                }
                            }
                        }
                        isCalling = false;
                    } else {
                        M.hideLoadingDialog();
                        isCalling = false;
                    }
                }

                @Override
                public void onFailure(Call<List<CustomerPojo>> call, Throwable t) {
                    M.hideLoadingDialog();
                    isCalling = false;
                }
            });
        } else {
            if (M.pDialog != null && M.pDialog.isShowing()) {
                M.hideLoadingDialog();
            }
            Toast.makeText(context, R.string.no_internet_error, Toast.LENGTH_SHORT).show();
            isCalling = false;
        }
    }

    /**
     * Sends the cust profile with only the wallet credit flag taken from the switch. If the server
     * does not accept it, the switch is flipped back. isCalling stays true through the flip, so
     * the revert does not start another update.
     */
    private void edit_cust() {
        if (isCalling)
            return;

        if (connectionDetector.isConnectingToInternet()) {
            isCalling = true;
            M.showLoadingDialog(context);
            APIServiceHeader.createService(context, AuthenticationAPI.class).updateCustomer(M.getRestID(context), cust.getName(), cust.getAddress(), cust.getEmail(), cust.getPhone_no(), cust.getId(), null, swwallet.isChecked() ? "enable" : "disable").enqueue(new Callback<CustomerSuccessPojo>() {
                @Override
                public void onResponse(Call<CustomerSuccessPojo> call, Response<CustomerSuccessPojo> response) {
                    M.hideLoadingDialog();
                    if (response.isSuccessful()) {
                        CustomerSuccessPojo customerSuccessPojo = response.body();
                        // revert the switch when the update was not accepted
                        if (customerSuccessPojo == null || !customerSuccessPojo.getSuccess().equalsIgnoreCase("1")) {
                            swwallet.setChecked(!swwallet.isChecked());
                        }
                    } else {
                        // An unsuccessful HTTP status also flips the switch back to its previous
                        // state.
                        swwallet.setChecked(!swwallet.isChecked());
                    }
                    isCalling = false;
                }

                @Override
                public void onFailure(Call<CustomerSuccessPojo> call, Throwable t) {
                    M.hideLoadingDialog();
                    swwallet.setChecked(!swwallet.isChecked());
                    isCalling = false;
                }
            });
        } else {
            // Offline: isCalling is set before the revert so onCheckedChanged ignores it, then
            // cleared so the user can try again.
            isCalling = true;
            swwallet.setChecked(!swwallet.isChecked());
            Toast.makeText(context, R.string.no_internet_error, Toast.LENGTH_SHORT).show();
            isCalling = false;
        }
    }

    /**
     * Adds one two-column row to llcards, followed by a 1px divider. Both columns share one set of
     * params with zero width and weight 1, so they split the row evenly. The first column shows
     * the card number and the second shows the centred balance.
     */
    void addCardRow(String CardNo, String CurrentBalance, boolean isBold) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        row.setLayoutParams(lp);

        int pad = getResources().getDimensionPixelOffset(R.dimen.content_padding);
        row.setPadding(pad, pad, pad, pad);

        LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);

        TextView tv_user = new TextView(context);
        tv_user.setTypeface(isBold ? AppConst.font_medium(context) : AppConst.font_regular(context));
        tv_user.setLayoutParams(layoutparams);
        tv_user.setTextColor(context.getResources().getColor(R.color.primary_text));
        tv_user.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_size));
        tv_user.setText(CardNo);


        TextView tv_pass = new TextView(context);
        tv_pass.setTypeface(isBold ? AppConst.font_medium(context) : AppConst.font_regular(context));
        tv_pass.setLayoutParams(layoutparams);
        tv_pass.setGravity(Gravity.CENTER);
        tv_pass.setTextColor(context.getResources().getColor(R.color.primary_text));
        tv_pass.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_size));
        tv_pass.setText(CurrentBalance);

        row.addView(tv_user);
        row.addView(tv_pass);

        llcards.addView(row);

        View v = new View(context);
        v.setMinimumHeight(1);
        v.setBackgroundColor(context.getResources().getColor(R.color.DIVIDERCLR));
        llcards.addView(v);
    }

    /**
     * Asks the server for a ledger PDF over the same tagged range. On success == 1 it downloads
     * the returned file URL. The file name is the part after the last "/", so "a/b/report.pdf"
     * saves as "report.pdf".
     */
    private void getLegderPDF() {
        ivdownload.setTag("");
        String starttag = "", endtag = "";
        starttag = etstart.getTag().toString();
        endtag = etend.getTag().toString();
        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            APIServiceHeader.createService(context, WalletAPI.class).ledgerPDF(cust.getId(), starttag, endtag).enqueue(new Callback<SuccessPojo>() {
                @Override
                public void onResponse(Call<SuccessPojo> call, Response<SuccessPojo> response) {
                    if (response.isSuccessful()) {
                        M.hideLoadingDialog();
                        SuccessPojo sp = response.body();
                        if (sp != null && sp.getSuccess() == 1) {
                            // A new task is created for each download, since an AsyncTask instance
                            // can be executed only once.
                            DownloadFile downloadFile = new DownloadFile();
                            String[] split = sp.getFile_url().split("/");
                            downloadFile.execute(sp.getFile_url(), split[split.length - 1]);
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
            if (M.pDialog != null && M.pDialog.isShowing()) {
                M.hideLoadingDialog();
            }
            Toast.makeText(context, R.string.no_internet_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs the file download off the main thread, showing the loading dialog before it starts and
     * hiding it when doInBackground returns. Errors are only logged, so the dialog still closes on
     * failure.
     */
    private class DownloadFile extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            M.showLoadingDialog(context);

        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            M.hideLoadingDialog();
        }

        @Override
        protected Void doInBackground(String... sources) {
            String fileurl = sources[0];
            String filename = sources[1];
            Log.d(TAG, fileurl + " / " + filename);
            String dir = AppConst.pdf_dir;

            // mkdir creates only the last folder. If that leaves the directory missing, mkdirs
            // creates any missing parents as well.
            File direct = new File(dir);
            if (!direct.exists())
                direct.mkdir();


            if (!direct.exists()) {
                direct.mkdirs();
            }

            File file = new File(direct, filename);

            try {
                // Creates an empty target file. If that fails, the error is logged and the
                // download is still attempted.
                file.createNewFile();
            } catch (IOException e) {
                Log.d(TAG, "create error:" + e.getMessage());
                e.printStackTrace();
            }

            downloadFile(fileurl, file);
            return null;
        }
    }

    /**
     * Despite its name, the second argument is the target file, not a folder. The body is streamed
     * into it in chunks of up to 1 MiB until read returns -1. Any I/O or URL error is logged and
     * swallowed, which can leave a partial or empty file.
     */
    public void downloadFile(String fileURL, File directory) {
        try {
            URL u = new URL(fileURL);
            HttpURLConnection c = (HttpURLConnection) u.openConnection();
            c.connect();

            // Try-with-resources closes both streams, and the finally block disconnects the
            // connection even when the copy throws.
            try (InputStream in = c.getInputStream();
                 FileOutputStream f = new FileOutputStream(directory)) {

                c.getContentLength();
                byte[] buffer = new byte[MEGABYTE];
                int len1 = 0;
                while ((len1 = in.read(buffer)) > 0) {
                    f.write(buffer, 0, len1);
                }
                f.close();
            } finally {
                c.disconnect();
            }
        } catch (FileNotFoundException e) {
            Log.d(TAG, "error1:" + e.getMessage());
            e.printStackTrace();
        } catch (MalformedURLException e) {
            Log.d(TAG, "error2:" + e.getMessage());
            e.printStackTrace();
        } catch (IOException e) {
            Log.d(TAG, "error3:" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * On API 33 and later, the permissions in AppConst.storge_permissions_33 are always requested,
     * and the PDF starts only from the result callback. On older versions, the download starts at
     * once if both read and write storage are already granted.
     */
    private void requestForSpecificPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            ActivityCompat.requestPermissions(this, AppConst.storge_permissions_33, 101);
        else {
            if (checkSelfPermission(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                    PackageManager.PERMISSION_GRANTED ||
                    checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) !=
                            PackageManager.PERMISSION_GRANTED) {
                // Request code 101 must match the check in onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
            } else {
                getLegderPDF();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked. If the request is denied or dismissed with an
        // empty result array, nothing happens.
        if (requestCode == 101
                && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            getLegderPDF();
        }
    }

    /**
     * A ledger row edited or deleted (LedgerAdapter, PlaceOrder.WALLET_INTENT) reloads the customer.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PlaceOrder.WALLET_INTENT && resultCode == RESULT_OK)
            search_cust();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like the back button. The super result is still returned.
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Closes any loading dialog still showing, so a request finishing late does not leave it
        // open after this activity is gone.
        if (M.pDialog != null && M.pDialog.isShowing()) {
            M.hideLoadingDialog();
        }
        super.onDestroy();
    }
}
