/*
 * Lets the user type or scan a membership card number. It looks the number up on the server for
 * the current restaurant and shows the holder's name, phone, card dates and tax id. The lookup
 * result stays in the public pojo field and the number in the public etcard, so the caller's
 * continue listener can read them; skip and continue are supplied by the caller. Scanning is
 * started from the host activity, so the scan result arrives in that activity's result callback,
 * not in this dialog. setCardNum fills the field and runs the same lookup as the search icon.
 */
package com.brileno.royalpos.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.brileno.royalpos.R;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.CaptureActivityPortrait;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.helper.DimenHelper;
import com.brileno.royalpos.model.CardPojo;
import com.brileno.royalpos.model.CustomerPojo;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.webservices.APIServiceHeader;
import com.brileno.royalpos.webservices.AuthenticationAPI;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CardMembershipDialog extends Dialog {
    String TAG="CardMembershipDialog";
    Context context;
    Button btnskip,btncontinue;
    ImageView ivclose,ivscan,ivsearch;
    public EditText etcard;
    TextView tvname,tvphone,tvtaxno;
    LinearLayout llcust;
    /**
     * Body of the last successful HTTP response, whether or not the server reported success; null
     * before any lookup.
     */
    public CardPojo pojo;

    ConnectionDetector connectionDetector;
    public CardMembershipDialog(Context context, Activity activity, View.OnClickListener skipClickListener,
                View.OnClickListener continueClickListener) {
        super(context);
        DimenHelper dimenHelper = new DimenHelper();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_card_membership);

        // The width comes from DimenHelper for this activity; the height wraps its content.
        getWindow().setLayout(dimenHelper.getWidth(activity, context),
                LinearLayout.LayoutParams.WRAP_CONTENT);

        this.context = context;
        connectionDetector = new ConnectionDetector(context);
        TextView tvheading = findViewById(R.id.tvheading);
        tvheading.setText(context.getString(R.string.membership_card));

        ivclose = findViewById(R.id.ivclose);

        llcust = findViewById(R.id.llcust);
        llcust.setVisibility(View.GONE);
        btnskip = findViewById(R.id.btnskip);
        btnskip.setTypeface(AppConst.font_regular(context));
        btncontinue = findViewById(R.id.btncontinue);
        btncontinue.setTypeface(AppConst.font_regular(context));
        etcard = findViewById(R.id.etcard);
        etcard.setTypeface(AppConst.font_regular(context));
        ivscan = findViewById(R.id.ivadd);
        ivscan.setImageDrawable(context.getDrawable(R.drawable.barcode));
        ivscan.setVisibility(View.VISIBLE);
        // The scan icon is resized to 50 dp by 60 dp in pixels; for example, at a density of 2.0
        // that is 100 by 120 px.
        int ddpi = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
                context.getResources().getDisplayMetrics());
        ivscan.getLayoutParams().width = ddpi;
        int dh = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
                context.getResources().getDisplayMetrics());
        ivscan.getLayoutParams().height = dh;
        ivsearch = findViewById(R.id.ivsearch);
        tvname = findViewById(R.id.tvname);
        tvphone = findViewById(R.id.tvphone);
        tvtaxno=findViewById(R.id.tvtaxno);

        // The keyboard is hidden on open; the card field only takes focus when the device reports
        // a hardware QWERTY keyboard.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(etcard.getWindowToken(), 0);
        if (context.getResources().getConfiguration().keyboard == Configuration.KEYBOARD_QWERTY) {
            etcard.requestFocus();
        }

        ivscan.setOnClickListener(view -> {
            // Portrait mode uses CaptureActivityPortrait as the capture screen; otherwise the
            // integrator's default capture activity is used.
            if (AppConst.isPortrait(context)) {
                // Built on the activity, not the dialog's context, so the activity receives the
                // scan result.
                IntentIntegrator integrator = new IntentIntegrator(activity);
                integrator.setPrompt(context.getString(R.string.scan_qr_code));
                integrator.setCaptureActivity(CaptureActivityPortrait.class);
                integrator.initiateScan();
            } else {
                IntentIntegrator integrator = new IntentIntegrator(activity);
                integrator.setPrompt(context.getString(R.string.scan_qr_code));
                integrator.initiateScan();
            }

        });

        ivsearch.setOnClickListener(view -> {
            checkCardNumber();

        });

        btnskip.setOnClickListener(skipClickListener);
        btncontinue.setOnClickListener(continueClickListener);

        ivclose.setOnClickListener(view -> dismiss());

    }

    /**
     * Fills the card field and runs the same lookup as the search icon.
     */
    public void setCardNum(String cardnum) {
        etcard.setText(cardnum);
        checkCardNumber();
    }

    private void checkCardNumber() {
        // The previous customer is hidden before anything else, even when offline, so stale
        // details are never shown for a new number.
        llcust.setVisibility(View.GONE);
        if (connectionDetector.isConnectingToInternet()) {
            // Captured before the request so the number stamped on the customer matches the one
            // that was searched.
            String cardno=etcard.getText().toString();

            M.showLoadingDialog(context);

            AuthenticationAPI service = APIServiceHeader.createService(context, AuthenticationAPI.class);
            Call<CardPojo> call = service.checkCard(M.getRestID(context),
                    cardno);

            call.enqueue(new Callback<CardPojo>() {
                @Override
                public void onResponse(Call<CardPojo> call, Response<CardPojo> response) {
                    M.hideLoadingDialog();

                    if (response.isSuccessful()) {
                        pojo = response.body();
                        // success 1 with customer details fills the customer view; success 1
                        // without details shows an invalid-card toast; success 0 shows the server
                        // message; other values change nothing.
                        if (pojo.getSuccess()==1) {
                            if (pojo!=null && pojo.getCustomer_details()!=null) {
                                CustomerPojo customerPojo=pojo.getCustomer_details();
                                // Example: a response with membership_card_discount "false" still
                                // shows the customer, but with a null card number; any other
                                // value, including null, stores the searched number.
                                if (pojo.getMembership_card_discount()!=null &&
                                        pojo.getMembership_card_discount().equals("false")){
                                    customerPojo.setCardno(null);
                                } else{
                                    customerPojo.setCardno(cardno);
                                }
                                pojo.setCustomer_details(customerPojo);
                                tvname.setText(pojo.getCustomer_details().getName());
                                // Shows three lines: the phone, then the labelled issue date, then
                                // the labelled expiry date.
                                tvphone.setText(pojo.getCustomer_details().getPhone_no()
                                        +
                                        "\n"+
                                        context.getString(R.string.issue_date)+" : "+
                                        pojo.getCustomer_details().getCard_issue_date()
                                        +"\n"+
                                        context.getString(R.string.expiry_date)+" : "+
                                        pojo.getCustomer_details().getCard_expiry_date());

                                // The tax line appears only for a non-empty tax id and is
                                // otherwise cleared, so a previous customer's value does not
                                // linger.
                                if (pojo.getCustomer_details().getTax_id()!=null &&!pojo.getCustomer_details().getTax_id().isEmpty()){
                                    tvtaxno.setText(context.getString(R.string.txt_tax)+" # "+pojo.getCustomer_details().getTax_id());
                                } else {
                                    tvtaxno.setText("");
                                }
                                btncontinue.setVisibility(View.VISIBLE);
                                llcust.setVisibility(View.VISIBLE);
                            }else{
                                Toast.makeText(context, R.string.invalid_card_no, Toast.LENGTH_SHORT).show();
                            }
                        } else if (pojo.getSuccess()==0){
                            // The server message is shown in the name slot and continue is hidden,
                            // so a rejected card cannot be continued.
                            tvname.setText(pojo.getMessage());
                            llcust.setVisibility(View.VISIBLE);
                            btncontinue.setVisibility(View.GONE);
                        }

                    }
                }
                @Override
                public void onFailure(Call<CardPojo> call, Throwable t) {
                    // On a network failure the customer view stays hidden.
                    M.hideLoadingDialog();
                }
            });
        } else {
            // Offline lookups only show this toast and send no request.
            Toast.makeText(context,R.string.no_internet_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Hides the keyboard using the card field's window token before closing.
     */
    @Override
    public void dismiss() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(etcard.getWindowToken(), 0);
        super.dismiss();
    }

    /**
     * Uses whichever view currently has focus, and does nothing when no view is focused.
     */
    public void hideKeyboard(){
        InputMethodManager inputMethodManager =
                (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (getCurrentFocus()!=null)
        inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
    }
}
