/*
 * Looks up a customer on the food-court wallet service by the phone number typed into the search
 * box, then shows whether that customer's wallet balance covers the payable amount. The
 * constructor builds the views with the customer panel, the error text and the continue button all
 * hidden. A tap on the search icon hides the keyboard and calls search_cust, whose asynchronous
 * callback hands the returned customer to setCust. setCust stores the customer in the public pojo
 * field, fills the panel, and shows the continue button, tagged "debit", only when the balance is
 * at least the grand total. Taps on continue go to the listener the caller passed in.
 */
package com.brileno.royalpos.dialog.placeorder;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.text.InputType;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brileno.royalpos.R;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.helper.DimenHelper;
import com.brileno.royalpos.model.CustomerPojo;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.print.PrintFormat;
import com.brileno.royalpos.webservices.APIServiceHeader;
import com.brileno.royalpos.webservices.WalletAPI;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FoodCourtDialog extends Dialog implements View.OnClickListener {
    String TAG = "FoodCourtDialog";
    Context context;
    Activity activity;
    ConnectionDetector connectionDetector;
    PrintFormat pf;

    ImageView ivclose;
    LinearLayout ivsearch;
    public AutoCompleteTextView etsearch;
    Button btncontinue, btnaddbal;
    TextView tvname, tvphone, tvtaxno, tvbal, tvbalerror, tvgrand;
    LinearLayout llcust;
    ImageView ivscan;


    /**
     * Payable amount that setCust compares against the wallet balance; the constructor boxes its
     * primitive argument into this field.
     */
    Double grandtotal = 0.0;


    public FoodCourtDialog(Context context, Activity activity, double grandtotal, View.OnClickListener continueclick) {
        super(context);
        DimenHelper dm = new DimenHelper();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_cust_wallet);
        // Width comes from DimenHelper for this activity; the height wraps the content, so the
        // dialog grows when the customer panel becomes visible.
        getWindow().setLayout(dm.getWidth(activity, context), ViewGroup.LayoutParams.WRAP_CONTENT);
        this.context = context;
        this.activity = activity;
        connectionDetector = new ConnectionDetector(context);
        this.grandtotal = grandtotal;
        pf = new PrintFormat(context);

        ((TextView) findViewById(R.id.tvheading)).setText(context.getString(R.string.search_customer));
        ivclose = findViewById(R.id.ivclose);

        ivsearch = findViewById(R.id.btnsearch);
        etsearch = findViewById(R.id.etsearch);
        etsearch.setTypeface(AppConst.font_regular(context));
        // The phone input type brings up a numeric keypad, which suits a search by phone number.
        etsearch.setInputType(InputType.TYPE_CLASS_PHONE);
        etsearch.setHint(context.getString(R.string.search_by_phone));
        etsearch.requestFocus();
        etsearch.setMaxLines(1);
        etsearch.setSingleLine(true);

        btncontinue = findViewById(R.id.btncontinue);
        btncontinue.setTypeface(AppConst.font_regular(context));
        // INVISIBLE keeps the button's space in the layout until setCust finds enough balance;
        // search_cust switches it to GONE at the start of each lookup.
        btncontinue.setVisibility(View.INVISIBLE);

        btnaddbal = findViewById(R.id.btnaddbal);
        btnaddbal.setTypeface(AppConst.font_regular(context));
        btnaddbal.setVisibility(View.GONE);

        tvname = findViewById(R.id.tvname);
        tvphone = findViewById(R.id.tvphone);
        tvtaxno = findViewById(R.id.tvtaxno);
        tvbal = findViewById(R.id.tvbal);
        tvbalerror = findViewById(R.id.tvbalerror);
        tvgrand = findViewById(R.id.tvgrand);
        tvgrand.setText(context.getString(R.string.txt_payable_amount) + ":" + pf.setFormat("" + grandtotal));

        tvbalerror.setVisibility(View.GONE);

        llcust = findViewById(R.id.llcust);
        llcust.setVisibility(View.GONE);

        // The layout's add icon is reused here to show a barcode image; it starts hidden.
        ivscan = findViewById(R.id.ivadd);
        ivscan.requestLayout();
        ivscan.setImageDrawable(context.getDrawable(R.drawable.barcode));
        ivscan.setVisibility(View.GONE);
        // applyDimension turns dp into pixels for this screen, for example 50 dp at density 2.0
        // gives 100 px; the int cast drops any fraction.
        ivscan.getLayoutParams().width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, context.getResources().getDisplayMetrics());
        ivscan.getLayoutParams().height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, context.getResources().getDisplayMetrics());

        ivsearch.setOnClickListener(this);
        ivclose.setOnClickListener(this);
        ivscan.setOnClickListener(this);
        // Continue taps bypass this dialog's onClick and go straight to the caller's listener,
        // which receives the button and its tag.
        btncontinue.setOnClickListener(continueclick);
        InputMethodManager inputMgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Focus was requested above, but the soft keyboard is hidden so it does not cover the
        // dialog when it opens.
        inputMgr.hideSoftInputFromWindow(etsearch.getWindowToken(), 0);
    }

    /**
     * Customer from the latest successful search; search_cust resets it to null before each
     * lookup, so it never holds an earlier customer while a new search is running.
     */
    public CustomerPojo pojo;

    /**
     * Fills the customer panel from the response and decides whether the order can be paid from
     * the wallet.
     */
    private void setCust(CustomerPojo pojo) {
        this.pojo = pojo;
        tvname.setText(pojo.getName());
        tvphone.setText(pojo.getPhone_no());
        // The tax line is filled only for a non-empty tax id; otherwise it is cleared so an
        // earlier customer's tax number does not stay on screen.
        if (pojo.getTax_id() != null && !pojo.getTax_id().isEmpty())
            tvtaxno.setText(context.getString(R.string.txt_tax) + " # " + pojo.getTax_id());
        else
            tvtaxno.setText("");
        if (pojo.getWallet_balance() != null && !pojo.getWallet_balance().isEmpty()) {
            // The balance arrives as a string and must parse as a number here.
            Double balance = Double.parseDouble(pojo.getWallet_balance());
            tvbal.setText(context.getString(R.string.current_balance) + ": " + pf.setFormat("" + balance));
            // balbackup keeps the unmodified balance for the comparison below.
            Double balbackup = balance;
            balance = balance - grandtotal;

            // Example: balance 150.00 and total 200.00 gives 200 > 150, so the balance turns red,
            // the insufficient-balance message shows and continue stays hidden; with a total of
            // 150.00 the values are equal, so the else branch shows continue.
            if (grandtotal > balbackup) {
                try {
                    tvbal.setTextColor(context.getResources().getColor(R.color.red, context.getTheme()));
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
                tvbalerror.setText(context.getString(R.string.insufficient_wallet_balance));
                tvbalerror.setVisibility(View.VISIBLE);


            } else {
                tvbal.setTextColor(context.getResources().getColor(R.color.primary_text));
                btncontinue.setVisibility(View.VISIBLE);
                btncontinue.setText(context.getString(R.string.btn_continue));
                // The caller's continue listener receives this button as its View, so it can read
                // the "debit" tag.
                btncontinue.setTag("debit");
            }
        } else {
            // With no wallet balance, only the message is shown; continue stays hidden because
            // search_cust set it to GONE.
            tvbal.setText("");
            tvbalerror.setText(context.getString(R.string.wallet_info_not_found));
            tvbalerror.setVisibility(View.VISIBLE);
        }

        // The panel is shown for every customer returned, whether or not payment can go ahead.
        llcust.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (v == ivsearch) {
            // An empty search box shows a toast and makes no network call.
            if (!etsearch.getText().toString().isEmpty()) {
                hideKeyboard();
                search_cust();
            } else
                Toast.makeText(context, context.getString(R.string.txt_fill_data), Toast.LENGTH_SHORT).show();
        } else if (v == ivclose) {
            dismiss();
        }
    }

    /**
     * Clears the previous result, then asks the wallet API for the customer with the typed phone
     * number, scoped by the stored food-court unique id.
     */
    public void search_cust() {
        if (connectionDetector.isConnectingToInternet()) {
            llcust.setVisibility(View.GONE);
            tvbalerror.setText("");
            btncontinue.setVisibility(View.GONE);
            pojo = null;

            // The loading dialog is hidden again on every callback path: success, HTTP error and
            // failure.
            M.showLoadingDialog(context);
            APIServiceHeader.createService(context, WalletAPI.class).searchFoodCourtCust(
                    M.retriveVal(M.foodCountUniqId, context),
                    etsearch.getText().toString())
                    .enqueue(new Callback<CustomerPojo>() {
                        @Override
                        public void onResponse(Call<CustomerPojo> call, Response<CustomerPojo> response) {
                            if (response.isSuccessful()) {
                                M.hideLoadingDialog();
                                CustomerPojo pojo = response.body();
                                // A successful response with an empty body leaves the panel hidden
                                // and pojo null.
                                if (pojo != null) {
                                    setCust(pojo);
                                }
                            } else {
                                M.hideLoadingDialog();
                            }
                        }

                        @Override
                        public void onFailure(Call<CustomerPojo> call, Throwable t) {
                            M.hideLoadingDialog();
                        }
                    });
        } else {
            // When offline, any loading dialog that is still showing is closed before the toast.
            if (M.pDialog != null && M.pDialog.isShowing())
                M.hideLoadingDialog();

            Toast.makeText(context, R.string.no_internet_error, Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void dismiss() {
        // The keyboard is hidden with the search box's window token before the window goes away.
        InputMethodManager inputMgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMgr.hideSoftInputFromWindow(etsearch.getWindowToken(), 0);
        super.dismiss();
    }

    public void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // getCurrentFocus is null when no view has focus, and then there is nothing to hide.
        if (getCurrentFocus() != null) {
            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }
}
