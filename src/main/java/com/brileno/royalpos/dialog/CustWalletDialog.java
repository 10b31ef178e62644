/*
 * Lets the cashier look up a customer by the text in the search field and check that customer's
 * first wallet card balance against the payable amount. Searches start from the search button, the
 * keyboard's search/go action or a prefilled card customer, and all of them go through
 * search_cust. search_cust sends an asynchronous request; no match offers membership creation, one
 * match goes straight to setCust, and several matches open a picker that then calls setCust.
 * setCust fills the customer panel, sets walletCust and tags btncontinue "debit" or "credit", and
 * the caller's listener on that button reads them. Adding balance, optionally behind a PIN, starts
 * WalletBalanceActivity for a result on the host activity.
 */
package com.brileno.royalpos.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brileno.royalpos.AddCardMemberShip;
import com.brileno.royalpos.CustomerDetailActivity;
import com.brileno.royalpos.PlaceOrder;
import com.brileno.royalpos.R;
import com.brileno.royalpos.WalletBalanceActivity;
import com.brileno.royalpos.database.DBCustomer;
import com.brileno.royalpos.dialog.alertdialog.NoCustAlertDialog;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.helper.DimenHelper;
import com.brileno.royalpos.model.CustomerPojo;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.print.PrintFormat;
import com.brileno.royalpos.webservices.APIServiceHeader;
import com.brileno.royalpos.webservices.WalletAPI;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Dialog that picks a wallet customer and shows whether the first wallet card can cover
 * grandtotal.
 */
public class CustWalletDialog extends Dialog implements View.OnClickListener {

    String TAG = "CustWalletDialog";
    Activity activity;
    ConnectionDetector connectionDetector;
    PrintFormat pf;
    /**
     * Customer passed in by the caller; when non-null the constructor prefills the search and runs
     * it at once.
     */
    public CustomerPojo cardCust;
    String outletWalletCredit;
    Context context;
    /**
     * Customer last shown by setCust; openAddBalWallet reads its first card.
     */
    CustomerPojo pojo;
    /**
     * Only set when continuing is allowed (enough balance, or wallet credit enabled for both
     * outlet and customer); cleared to null at the start of every search.
     */
    public CustomerPojo walletCust;
    ImageView ivclose;
    LinearLayout ivsearch;
    public AutoCompleteTextView etsearch;
    Button btncontinue;
    Button btnaddbal;
    TextView tvname, tvphone, tvtaxno, tvbal, tvbalerror, tvgrand;
    LinearLayout llcust;
    /**
     * Card balance minus grandtotal for the shown customer; negative means a shortfall.
     */
    public Double ava_bal = 0.0;
    public Double grandtotal = 0.0;


    public CustWalletDialog(Context context, Activity activity, Double grandtotal, CustomerPojo cardCust, View.OnClickListener listener) {
        super(context);
        DimenHelper dh = new DimenHelper();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_cust_wallet);
        // Width comes from DimenHelper for this activity, height wraps the content.
        getWindow().setLayout(dh.getWidth(activity, context), ViewGroup.LayoutParams.WRAP_CONTENT);
        this.context = context;
        this.activity = activity;
        connectionDetector = new ConnectionDetector(context);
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
        etsearch.setMaxLines(1);

        btncontinue = (Button) findViewById(R.id.btncontinue);
        btncontinue.setTypeface(AppConst.font_regular(context));
        // Both action buttons stay hidden until setCust decides which ones apply to the found
        // customer.
        btncontinue.setVisibility(View.INVISIBLE);

        btnaddbal = (Button) findViewById(R.id.btnaddbal);
        btnaddbal.setTypeface(AppConst.font_regular(context));
        btnaddbal.setVisibility(View.INVISIBLE);

        tvname = (TextView) findViewById(R.id.tvname);
        tvphone = (TextView) findViewById(R.id.tvphone);
        tvtaxno = (TextView) findViewById(R.id.tvtaxno);
        tvbal = (TextView) findViewById(R.id.tvbal);
        tvbalerror = (TextView) findViewById(R.id.tvbalerror);
        tvgrand = (TextView) findViewById(R.id.tvgrand);
        tvgrand.setText(context.getString(R.string.txt_payable_amount) + ":" + pf.setFormat(grandtotal + ""));
        tvbalerror.setVisibility(View.GONE);

        llcust = (LinearLayout) findViewById(R.id.llcust);
        llcust.setVisibility(View.GONE);

        ivsearch.setOnClickListener(this);
        ivclose.setOnClickListener(this);
        // The continue button goes to the caller's listener rather than this dialog, so the caller
        // handles the "debit"/"credit" tag and walletCust.
        btncontinue.setOnClickListener(listener);
        btnaddbal.setOnClickListener(this);

        etsearch.setFocusable(true);
        etsearch.setFocusableInTouchMode(true);
        etsearch.requestFocus();

        // With a prefilled customer the phone is put in and the field made unfocusable, and
        // performClick runs onClick, which searches if the text is non-empty.
        if (cardCust != null) {
            etsearch.setText(cardCust.getPhone_no());
            etsearch.setFocusable(false);
            ivsearch.performClick();
        }


        // Keyboard search or go both run search_cust directly, without the empty-text check that
        // the search button applies.
        etsearch.setOnEditorActionListener((TextView v, int actionId, KeyEvent event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search_cust();
                return true;
            } else if (actionId == EditorInfo.IME_ACTION_GO) {
                search_cust();
                return true;
            }
            return false;
        });


    }

    @Override
    public void onClick(View view) {
        // The search button refuses an empty query by showing an error on the field instead of
        // calling the server.
        if (view == ivsearch) {
            String cust_search = etsearch.getText().toString();
            if (cust_search.length() == 0) {
                etsearch.setError(context.getString(R.string.empty_search));
            } else search_cust();
        } else if (view == ivclose) {

            dismiss();

        } else if (view == btnaddbal) {
            // When the add-balance PIN status is "enable", a PinLoginDialog gets the expected PIN
            // and openAddBalWallet as its result callback; otherwise the wallet screen opens
            // directly.
            String pinWallet = M.retriveVal(M.pin_status_addWalletBal, context);
            if (pinWallet != null && pinWallet.equals("enable")) {
                PinLoginDialog dialog = new PinLoginDialog(context);
                dialog.setResultPin(M.retriveVal(M.pin_addWalletBal, context));
                dialog.setResult(() -> {
                    openAddBalWallet();
                });
                dialog.show();
            } else openAddBalWallet();
        }
    }

    /**
     * Only reachable through btnaddbal, which setCust shows only when pojo has card data, so
     * get(0) has a card to read.
     */
    private void openAddBalWallet() {
        Intent intent = new Intent(context, WalletBalanceActivity.class);
        intent.putExtra("tag", "add");
        intent.putExtra("card_id", pojo.getCard_data().get(0).getId());
        intent.putExtra("current_bal", pojo.getCard_data().get(0).getCurrent_balance());
        intent.putExtra("card_no", pojo.getCard_data().get(0).getCard_number());
        // The result goes to the host activity under PlaceOrder.WALLET_INTENT, not to this dialog.
        activity.startActivityForResult(intent, PlaceOrder.WALLET_INTENT);
    }

    /**
     * Shows the chosen customer, decides between debit, credit or add-balance from the first card,
     * then saves the customer locally.
     */
    private void setCust(CustomerPojo pojo) {
        this.pojo = pojo;
        tvname.setText(pojo.getName());
        tvphone.setText(pojo.getPhone_no());

        if (pojo.getTax_id() != null && !pojo.getTax_id().isEmpty())  //check if tax id empty
            tvtaxno.setText(context.getString(R.string.txt_tax) + " # " + pojo.getTax_id());
        else
            tvtaxno.setText("");

        // Without card data neither action button is shown, so walletCust stays null and the
        // customer cannot continue.
        if (pojo.getCard_data() != null && !pojo.getCard_data().isEmpty()) {
            // The first card's current balance must be a numeric string, since Double.parseDouble
            // throws otherwise.
            Double bal = Double.parseDouble(pojo.getCard_data().get(0).getCurrent_balance());
            tvbal.setText(context.getString(R.string.current_balance) + ": " + pf.setFormat(bal + ""));

            // Example: balance 500 and payable 320 give 180; balance 200 gives -120.
            ava_bal = bal - grandtotal;

            // Equality counts as enough, so a balance of exactly 320 against 320 allows a debit.
            if (grandtotal <= bal) {
                tvbal.setTextColor(context.getResources().getColor(R.color.primary_text));
                btncontinue.setVisibility(View.VISIBLE);
                btncontinue.setText(context.getString(R.string.btn_continue));
                btncontinue.setTag("debit");
                walletCust=pojo;
            } else {
                try {
                    tvbal.setTextColor(context.getResources().getColor(R.color.red, context.getTheme()));
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
                tvbalerror.setText(context.getString(R.string.insufficient_wallet_balance));
                tvbalerror.setVisibility(View.VISIBLE);

                // The card id is also kept as the add-balance button's tag.
                btnaddbal.setTag(pojo.getCard_data().get(0).getId());
                btnaddbal.setVisibility(View.VISIBLE);

                // The customer is put in the static CustomerDetailActivity.cust, state shared
                // outside this dialog.
                CustomerDetailActivity.cust = pojo;
                // Credit is offered only when both the outlet setting and the customer's own
                // wallet_credit_customer are "enable"; otherwise only adding balance remains.
                if (outletWalletCredit != null && outletWalletCredit.equals("enable")) {
                    if (pojo.getWallet_credit_customer() != null && pojo.getWallet_credit_customer().equals("enable")) {
                        btncontinue.setVisibility(View.VISIBLE);
                        btncontinue.setText(R.string.using_wallet_credit);
                        btncontinue.setTag("credit");
                        walletCust=pojo;
                    }
                }
            }
        } else {
            tvbal.setText("");
            tvbalerror.setText(context.getString(R.string.wallet_info_not_found));
            tvbalerror.setVisibility(View.VISIBLE);
        }
        // Runs for every customer shown, whether or not it has card data.
        storeCust(pojo);
        llcust.setVisibility(View.VISIBLE);

    }

    /**
     * Adds the customer to the local DBCustomer table unless its phone number is already there, so
     * repeated searches do not duplicate rows.
     */
    private void storeCust(CustomerPojo pojo) {
        if (!M.isCustomAllow(M.canteen, context)) {  //customer save restricted for canteen
            DBCustomer db = new DBCustomer(context);
            if (!db.isExist(pojo.getPhone_no()))
                db.addCust(pojo);
        }
    }

    /**
     * Clears the previous result first so a failed or empty search cannot leave an old customer
     * ready to continue.
     */
    public void search_cust() {
        if (connectionDetector.isConnectingToInternet()) {
            llcust.setVisibility(View.GONE);
            tvbalerror.setText("");
            btncontinue.setVisibility(View.GONE);
            btnaddbal.setVisibility(View.GONE);
            walletCust = null;
            M.showLoadingDialog(context);
            WalletAPI api = APIServiceHeader.createService(context, WalletAPI.class);
            // Queries with the current search text; the callback runs later, after the loading
            // dialog is shown.
            api.searchCustomer(M.getRestID(context), etsearch.getText().toString(), null).enqueue(new Callback<List<CustomerPojo>>() {
                @Override
                public void onResponse(Call<List<CustomerPojo>> call, Response<List<CustomerPojo>> response) {

                    // The loading dialog is hidden on every response and on failure, so it never
                    // stays up after the call ends.
                    if (response.isSuccessful()) {
                        M.hideLoadingDialog();
                        List<CustomerPojo> custCustomerPojos = response.body();
                        if (custCustomerPojos != null) {
                            // With no match, offer to create a membership; the card screen
                            // answers the activity that shows this dialog.
                            if (custCustomerPojos.size() == 0) {
                                //show alert dialog
                                NoCustAlertDialog dialog = new NoCustAlertDialog(context, activity);
                                // Only a "yes" answer in the alert opens AddCardMemberShip in
                                // add-only mode, with the result going to the host activity under
                                // PlaceOrder.CARDMEMSHIP_INTENT.
                                dialog.setOnDismissListener(d -> {
                                    if (dialog.tag != null && !dialog.tag.isEmpty() && dialog.tag.equals("yes")) {
                                        Intent intent = new Intent(context, AddCardMemberShip.class);
                                        intent.putExtra("onlyadd", true);
                                        activity.startActivityForResult(intent, PlaceOrder.CARDMEMSHIP_INTENT);
                                    }
                                });
                                dialog.show();

                            } else if (custCustomerPojos.size() > 0) {
                                // Labels are built in response order, so a list position maps back
                                // to the same index in custCustomerPojos.
                                ArrayList<String> str = new ArrayList<>();
                                for (CustomerPojo c : custCustomerPojos) {
                                    str.add(c.getName() + "\n" + c.getPhone_no());
                                }
                                if (str != null && str.size() > 0) {
                                    // A single match skips the picker and is shown directly.
                                    if (str.size() == 1) {
                                        CustomerPojo pojo = custCustomerPojos.get(0);
                                        setCust(pojo);
                                    } else {
                                        // Several matches open a full-width list dialog; choosing
                                        // a row closes it and shows that customer.
                                        final Dialog dcust = new Dialog(context);
                                        dcust.requestWindowFeature(Window.FEATURE_NO_TITLE);

                                        dcust.setContentView(R.layout.dialog_customer_list);
                                        dcust.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                                        ListView lv = (ListView) dcust.findViewById(R.id.lv);
                                        lv.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, str));
                                        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                dcust.dismiss();
                                                //show selected customer
                                                CustomerPojo pojo = custCustomerPojos.get(position);
                                                setCust(pojo);
                                            }
                                        });
                                        dcust.show();


                                    }

                                }
                            }
                        }

                    } else M.hideLoadingDialog();
                }

                @Override
                public void onFailure(Call<List<CustomerPojo>> call, Throwable t) {
                    Log.d(TAG, "fail:" + t.getMessage());
                    M.hideLoadingDialog();
                }
            });

        } else {
            // Offline, any loading dialog still showing is hidden and a toast is shown; no request
            // is sent.
            if (M.pDialog != null && M.pDialog.isShowing())
                M.hideLoadingDialog();
            Toast.makeText(context, R.string.no_internet_error, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Does nothing when no view in the dialog has focus, since the window token comes from the
     * focused view.
     */
    public void hideKeyboard() {

        InputMethodManager mgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (this.getCurrentFocus() != null)
            mgr.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);

    }

}
