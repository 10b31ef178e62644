/*
 * Lets the cashier find a customer by phone or card text and shows that customer's first wallet
 * card balance against the payable total. It also decides whether, and how, the order may continue
 * from this dialog. A search first queries the local customer database and calls the remote wallet
 * search only when nothing matches locally. Both paths end in setCust, which fills the customer
 * panel and sets walletCust and the continue button's tag. The continue button's click listener
 * comes from the caller, and walletCust, ava_bal and the "debit"/"credit" tag are left on public
 * fields and views for it. Scanning and adding balance hand off to the host activity through
 * startActivityForResult, so their results arrive there rather than in this dialog.
 */
package com.brileno.royalpos.dialog.placeorder;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.brileno.royalpos.AddCardMemberShip;
import com.brileno.royalpos.CustomerDetailActivity;
import com.brileno.royalpos.HomeActivity;
import com.brileno.royalpos.PlaceOrder;
import com.brileno.royalpos.R;
import com.brileno.royalpos.WalletBalanceActivity;
import com.brileno.royalpos.database.DBCustomer;
import com.brileno.royalpos.dialog.PinLoginDialog;
import com.brileno.royalpos.dialog.alertdialog.NoCustAlertDialog;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.CaptureActivityPortrait;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.helper.DimenHelper;
import com.brileno.royalpos.model.CardListPojo;
import com.brileno.royalpos.model.CustomerPojo;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.SuccessPojo;
import com.brileno.royalpos.print.PrintFormat;
import com.brileno.royalpos.webservices.APIServiceHeader;
import com.brileno.royalpos.webservices.WalletAPI;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CanteenWalletDialog extends Dialog implements android.view.View.OnClickListener {

    String TAG = "CanteenWalletDialog";
    Context context;
    Activity activity;
    ConnectionDetector cd;
    ImageView ivclose;
    /**
     * ava_bal is the card balance minus grandtotal, computed in setCust, and is negative when the
     * balance is short: a balance of 80 against a total of 100 gives -20. It stays 0.0 until a
     * customer with card data has been shown.
     */
    public Double grandtotal = 0.0, ava_bal = 0.0;
    PrintFormat pf;
    TextView tvname, tvphone, tvtaxno, tvbal, tvbalerror, tvgrand;
    LinearLayout llcust, ivsearch;
    public AutoCompleteTextView etsearch;
    Button btnaddbal, btncontinue, btnchkbal;
    /**
     * Set only when continuing is allowed, either because the balance covers the total or because
     * wallet credit is enabled. Every search resets it to null first, so the previous customer is
     * not left here while a new one is looked up.
     */
    public CustomerPojo walletCust;
    /**
     * Last customer passed to setCust, whatever the balance outcome; checkBal and openAddBalWallet
     * read its first card.
     */
    CustomerPojo pojo;
    /**
     * Read once at construction; only the exact string "enable" turns on the credit path in
     * setCust.
     */
    String outletWalletCredit;
    ImageView ivscan;

    /**
     * When non-null at construction, its phone number is put in the search field, the field is
     * made non-focusable and a search starts at once.
     */
    public CustomerPojo cardCust;

    /**
     * The given listener is attached only to the continue button; every other clickable view is
     * handled by this dialog's onClick.
     */
    public CanteenWalletDialog(Context context, Activity activity, Double grandtotal, CustomerPojo cardCust, View.OnClickListener listener) {
        super(context);
        DimenHelper dimenHelper = new DimenHelper();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_cust_wallet);
        getWindow().setLayout(dimenHelper.getWidth(activity, context), WindowManager.LayoutParams.WRAP_CONTENT);

        this.context = context;
        this.activity = activity;
        cd = new ConnectionDetector(context);
        this.grandtotal = grandtotal;
        pf = new PrintFormat(context);
        this.cardCust = cardCust;
        outletWalletCredit = M.retriveVal(M.key_wallet_credit, context);

        TextView tvheading = (TextView) findViewById(R.id.tvheading);
        tvheading.setText(context.getString(R.string.search_customer));
        ivclose = (ImageView) findViewById(R.id.ivclose);
        ivsearch = (LinearLayout) findViewById(R.id.btnsearch);
        etsearch = (AutoCompleteTextView) findViewById(R.id.etsearch);
        etsearch.setTypeface(AppConst.font_regular(context));
        etsearch.setHint(context.getString(R.string.txt_search));
        etsearch.requestFocus();
        etsearch.setMaxLines(1);
        etsearch.setSingleLine(true);
        btncontinue = (Button) findViewById(R.id.btncontinue);
        btncontinue.setTypeface(AppConst.font_regular(context));
        // Continue and add-balance stay hidden until setCust decides which of them applies to the
        // found customer.
        btncontinue.setVisibility(View.INVISIBLE);
        btnaddbal = (Button) findViewById(R.id.btnaddbal);
        btnaddbal.setTypeface(AppConst.font_regular(context));
        btnaddbal.setVisibility(View.INVISIBLE);
        btnchkbal = (Button) findViewById(R.id.btnchkbal);
        btnchkbal.setTypeface(AppConst.font_regular(context));
        tvname = (TextView) findViewById(R.id.tvname);
        tvphone = (TextView) findViewById(R.id.tvphone);
        tvtaxno = (TextView) findViewById(R.id.tvtaxno);
        tvbal = (TextView) findViewById(R.id.tvbal);
        tvbalerror = (TextView) findViewById(R.id.tvbalerror);
        tvgrand = (TextView) findViewById(R.id.tvgrand);
        tvgrand.setText(context.getString(R.string.txt_payable_amount) + ":" + pf.setFormat("" + grandtotal));
        tvbalerror.setVisibility(View.GONE);
        llcust = (LinearLayout) findViewById(R.id.llcust);
        llcust.setVisibility(View.GONE);
        ivscan = findViewById(R.id.ivadd);
        ivscan.requestLayout();
        ivscan.setImageDrawable(context.getDrawable(R.drawable.barcode));
        ivscan.setVisibility(View.VISIBLE);
        // The scan icon is sized in dp, 50 wide and 60 high, and converted to pixels for the
        // current display density.
        ivscan.getLayoutParams().width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
                context.getResources().getDisplayMetrics());
        ivscan.getLayoutParams().height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
                context.getResources().getDisplayMetrics());

        ivsearch.setOnClickListener(this);
        ivclose.setOnClickListener(this);
        ivscan.setOnClickListener(this);
        btncontinue.setOnClickListener(listener);
        btnaddbal.setOnClickListener(this);
        btnchkbal.setOnClickListener(this);

        etsearch.setFocusable(true);
        etsearch.setFocusableInTouchMode(true);
        etsearch.requestFocus();

        InputMethodManager imm = (InputMethodManager) context.getSystemService(Service.INPUT_METHOD_SERVICE);
        // Focus stays on the search field, but the soft keyboard is dismissed when the dialog is
        // built.
        imm.hideSoftInputFromWindow(etsearch.getWindowToken(), 0);

        // The Search and Go keyboard actions call search_cust directly and skip the empty-text
        // check the search button does. Any other action returns false, so default handling goes
        // on.
        etsearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search_cust();
                    return true;
                }
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    search_cust();
                    return true;
                }
                return false;
            }
        });

        // performClick goes through onClick, so the empty-text check still applies: a card
        // customer with an empty phone number gets the error instead of a search.
        if (cardCust != null) {
            etsearch.setText(cardCust.getPhone_no());
            etsearch.setFocusable(false);
            ivsearch.performClick();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == ivsearch) {
            // Only a zero-length string is rejected; text made only of spaces is still searched.
            if (etsearch.getText().toString().length() == 0) {
                etsearch.setError(context.getString(R.string.empty_search));
            } else {
                search_cust();
            }
        } else if (v == ivclose) {
            dismiss();
        } else if (v == ivscan) {
            // Portrait mode uses a custom capture activity and landscape uses the scanner
            // library's default. Either way the scan result goes to the host activity's
            // onActivityResult, not to this dialog.
            if (AppConst.isPortrait(context)) {
                IntentIntegrator intentIntegrator = new IntentIntegrator(activity);
                intentIntegrator.setPrompt(context.getString(R.string.scan_qr_code));
                intentIntegrator.setCaptureActivity(CaptureActivityPortrait.class);
                intentIntegrator.initiateScan();
            } else {
                IntentIntegrator intentIntegrator = new IntentIntegrator(activity);
                intentIntegrator.setPrompt(context.getString(R.string.scan_qr_code));
                intentIntegrator.initiateScan();
            }
        } else if (v == btnchkbal) {
            checkBal();
        } else if (v == btnaddbal) {
            // Adding balance asks for the stored PIN only when the stored PIN status is exactly
            // "enable". openAddBalWallet is passed as the PIN dialog's result callback.
            String st = M.retriveVal(M.pin_status_addWalletBal, context);
            if (st != null && st.equals("enable")) {
                PinLoginDialog pinLD = new PinLoginDialog(context);
                pinLD.setResultPin(M.retriveVal(M.pin_addWalletBal, context));
                pinLD.setResult(() -> openAddBalWallet());
                pinLD.show();
            } else {
                openAddBalWallet();
            }
        }
    }

    /**
     * Opens the balance screen in "add" mode with the first card's id, current balance and number;
     * the result returns to the host activity under WALLET_INTENT. It reads pojo's first card, and
     * the add button only becomes visible in setCust's short-balance branch, which requires card
     * data.
     */
    private void openAddBalWallet() {
        Intent intent = new Intent(context, WalletBalanceActivity.class);
        intent.putExtra("tag", "add");
        intent.putExtra("card_id", pojo.getCard_data().get(0).getId());
        intent.putExtra("current_bal", pojo.getCard_data().get(0).getCurrent_balance());
        intent.putExtra("card_no", pojo.getCard_data().get(0).getCard_number());
        activity.startActivityForResult(intent, PlaceOrder.WALLET_INTENT);
    }

    /**
     * Only the first entry of card_data is used, and a null or empty balance string counts as 0.
     * For example, balance "150" against a total of 100 gives ava_bal 50 and a "debit" continue
     * button. Balance "80" gives ava_bal -20, red text, the error and the add button. A "credit"
     * continue is added only if outlet wallet credit is enabled. setCust only ever makes buttons
     * visible, so callers hide them beforehand.
     */
    private void setCust(CustomerPojo pojo) {
        this.pojo = pojo;
        btnchkbal.setVisibility(View.VISIBLE);
        tvname.setText(pojo.getName());
        tvphone.setText(pojo.getPhone_no());
        if (pojo.getTax_id() != null && !pojo.getTax_id().isEmpty())
            tvtaxno.setText(context.getString(R.string.txt_tax) + " # " + pojo.getTax_id());
        else
            tvtaxno.setText("");
        if (pojo.getCard_data() != null && !pojo.getCard_data().isEmpty()) {
            Double bal = 0.0;
            if (pojo.getCard_data().get(0).getCurrent_balance() != null && !pojo.getCard_data().get(0).getCurrent_balance().isEmpty()) {
                bal = Double.parseDouble(pojo.getCard_data().get(0).getCurrent_balance());
            }

            tvbal.setText(context.getString(R.string.current_balance) + ": " + pf.setFormat("" + bal));
            ava_bal = bal - grandtotal;
            // A balance exactly equal to the total counts as enough and takes the debit path.
            if (grandtotal <= bal) {
                tvbal.setTextColor(context.getResources().getColor(R.color.primary_text));
                btncontinue.setVisibility(View.VISIBLE);
                btncontinue.setText(context.getString(R.string.btn_continue));
                btncontinue.setTag("debit");
                walletCust = pojo;
            } else {
                try {
                    // If the red colour cannot be resolved, the exception is printed and the rest
                    // of the short-balance setup still runs.
                    tvbal.setTextColor(context.getResources().getColor(R.color.red, context.getTheme()));
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }

                tvbalerror.setText(context.getString(R.string.insufficient_wallet_balance));
                tvbalerror.setVisibility(View.VISIBLE);

                btnaddbal.setTag(pojo.getCard_data().get(0).getId());
                btnaddbal.setVisibility(View.VISIBLE);
                // The customer is published through CustomerDetailActivity's static field only in
                // the short-balance case; other outcomes leave whatever value it already held.
                CustomerDetailActivity.cust = pojo;
                // balance is short; allow paying on wallet credit when the outlet permits it
                if (outletWalletCredit != null && outletWalletCredit.equals("enable")) {
                    btncontinue.setVisibility(View.VISIBLE);
                    btncontinue.setText(R.string.using_wallet_credit);
                    btncontinue.setTag("credit");
                    walletCust = pojo;
                }
            }
        } else {
            // Without card data, neither continue nor add-balance is offered, only the "wallet
            // info not found" message.
            tvbal.setText("");
            tvbalerror.setText(context.getString(R.string.wallet_info_not_found));
            tvbalerror.setVisibility(View.VISIBLE);
        }
        llcust.setVisibility(View.VISIBLE);
    }


    /**
     * A local match wins, and the first local result is used without offering a choice even when
     * several match. Buttons, error text and walletCust are reset before setCust because setCust
     * never hides anything itself.
     */
    public void search_cust() {

        DBCustomer dbCustomer = new DBCustomer(context);
        List<CustomerPojo> searchlist = dbCustomer.searchCustomer(etsearch.getText().toString());
        if (searchlist != null && !searchlist.isEmpty()) {
            llcust.setVisibility(View.GONE);
            tvbalerror.setText("");
            btncontinue.setVisibility(View.GONE);
            btnaddbal.setVisibility(View.GONE);
            walletCust = null;
            setCust(searchlist.get(0));
        } else {
            search_cust_o();
        }
    }

    public void search_cust_o() {

        // When offline, any open loading dialog is closed and a toast is shown; the panel and
        // walletCust are left untouched.
        if (cd.isConnectingToInternet()) {
            llcust.setVisibility(View.GONE);
            tvbalerror.setText("");
            btncontinue.setVisibility(View.GONE);
            btnaddbal.setVisibility(View.GONE);
            walletCust = null;
            M.showLoadingDialog(context);
            APIServiceHeader.createService(context, WalletAPI.class).searchByPhoneCard(M.getRestID(context),
                    etsearch.getText().toString()).enqueue(new Callback<List<CustomerPojo>>() {
                @Override
                public void onResponse(Call<List<CustomerPojo>> call, Response<List<CustomerPojo>> response) {

                    if (response.isSuccessful()) {
                        M.hideLoadingDialog();
                        List<CustomerPojo> list = response.body();
                        if (list != null) {
                            // An empty remote result opens a no-customer alert. If its tag is
                            // "yes" when it is dismissed, the add-membership screen is started for
                            // a result, which assumes the dialog's context is a HomeActivity.
                            if (list.size() == 0) {

                                NoCustAlertDialog alertDialog = new NoCustAlertDialog(context, activity);
                                alertDialog.setOnDismissListener(d -> {
                                    if (alertDialog.tag != null && !alertDialog.tag.isEmpty()) {
                                        if (alertDialog.tag.equals("yes")) {
                                            Intent i = new Intent(context, AddCardMemberShip.class);
                                            i.putExtra("onlyadd", true);
                                            ((HomeActivity) context).startActivityForResult(i, PlaceOrder.CARDMEMSHIP_INTENT);
                                        }
                                    }
                                });
                                alertDialog.show();
                            } else if (list.size() > 0) {
                                // Each label is the name and phone number on two lines, built in
                                // list order, so a tapped position indexes list directly.
                                ArrayList<String> stringList = new ArrayList<>();
                                for (CustomerPojo pojo : list) {
                                    stringList.add(pojo.getName() + "\n" +
                                            pojo.getPhone_no());
                                }
                                if (stringList != null && stringList.size() > 0) {
                                    // A single match is shown straight away; two or more open a
                                    // picker dialog whose tapped row is passed to setCust.
                                    if (stringList.size() == 1) {
                                        CustomerPojo pojo = list.get(0);
                                        setCust(pojo);

                                    } else {
                                        Dialog dialog = new Dialog(context);
                                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                        dialog.setContentView(R.layout.dialog_customer_list);
                                        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                                                WindowManager.LayoutParams.WRAP_CONTENT);
                                        ListView lv = (ListView) dialog.findViewById(R.id.lv);

                                        ArrayAdapter arrayAdapter = new ArrayAdapter(context, android.R.layout.simple_list_item_1,
                                                stringList);
                                        lv.setAdapter(arrayAdapter);
                                        lv.setOnItemClickListener((parent, view, position, id) -> {
                                            dialog.dismiss();
                                            CustomerPojo pojo = list.get(position);
                                            setCust(pojo);
                                        });
                                        dialog.show();
                                    }
                                }
                            }
                        }

                    } else {
                        // An unsuccessful HTTP response only closes the loading dialog; no message
                        // is shown and the customer panel stays hidden.
                        M.hideLoadingDialog();
                    }
                }

                @Override
                public void onFailure(Call<List<CustomerPojo>> call, Throwable t) {
                    // A network failure is handled the same way as an unsuccessful response: the
                    // loading dialog closes and nothing else changes.
                    M.hideLoadingDialog();
                }
            });
        } else {
            if (M.pDialog != null && M.pDialog.isShowing())
                M.hideLoadingDialog();
            Toast.makeText(context, R.string.no_internet_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Needs a shown customer with at least one card; otherwise it shows a toast and returns. On
     * success == 1 it writes the returned balance into the first card of pojo and stores it in the
     * local customer table so later local searches see it. It then reruns setCust to recompute the
     * continue and credit state. Any other success value leaves the screen unchanged apart from
     * closing the loading dialog.
     */
    public void checkBal() {
        if (pojo == null || pojo.getCard_data() == null || pojo.getCard_data().isEmpty()) {
            Toast.makeText(context, R.string.wallet_info_not_found, Toast.LENGTH_SHORT).show();
            return;
        }
        if (cd.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            APIServiceHeader.createService(context, WalletAPI.class)
                    .checkBalance(M.getRestID(context), pojo.getId(), pojo.getCard_data().get(0).getId()).
                    enqueue(new Callback<SuccessPojo>() {
                        @Override
                        public void onResponse(Call<SuccessPojo> call, Response<SuccessPojo> response) {
                            if (response.isSuccessful()) {
                                M.hideLoadingDialog();
                                // This local pojo is the server reply and shadows the field; the
                                // shown customer is reached through CanteenWalletDialog.this.pojo.
                                SuccessPojo pojo = response.body();
                                if (pojo != null) {
                                    if (pojo.getSuccess() == 1) {
                                        // Reset before setCust for the same reason as in
                                        // search_cust: setCust only makes views visible.
                                        llcust.setVisibility(View.GONE);
                                        tvbalerror.setText("");
                                        btncontinue.setVisibility(View.GONE);
                                        btnaddbal.setVisibility(View.GONE);

                                        CardListPojo cpojo = CanteenWalletDialog.this.pojo.getCard_data().get(0);
                                        cpojo.setCurrent_balance(pojo.getCurrent_balance());
                                        List<CardListPojo> cardListPojos = CanteenWalletDialog.this.pojo.getCard_data();
                                        cardListPojos.set(0, cpojo);
                                        CanteenWalletDialog.this.pojo.setCard_data(cardListPojos);

                                        DBCustomer dbCustomer = new DBCustomer(context);
                                        dbCustomer.updateCustBal(pojo.getCurrent_balance(), CanteenWalletDialog.this.pojo.getId());
                                        setCust(CanteenWalletDialog.this.pojo);
                                        Toast.makeText(context, "Balance:" + pojo.getCurrent_balance(), Toast.LENGTH_SHORT).show();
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
            if (M.pDialog != null && M.pDialog.isShowing())
                M.hideLoadingDialog();
            Toast.makeText(context, R.string.no_internet_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The soft keyboard is hidden through the search field's window token before the dialog
     * closes.
     */
    @Override
    public void dismiss() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Service.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(etsearch.getWindowToken(), 0);
        super.dismiss();
    }

    /**
     * Uses whichever view in this dialog has focus and does nothing when none does.
     */
    public void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager)
                context.getSystemService(Context.INPUT_METHOD_SERVICE);
        View v = getCurrentFocus();
        if (v != null)
            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    0);
    }

}
