package com.brileno.royalpos;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.model.CustomerPojo;
import com.brileno.royalpos.model.CustomerSuccessPojo;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.SuccessPojo;
import com.brileno.royalpos.webservices.APIServiceHeader;
import com.brileno.royalpos.webservices.AuthenticationAPI;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Issues a membership (wallet) card. Opened from the home drawer (id 18) and, with "onlyadd",
 * from the wallet dialogs when the customer searched for has no card: a new customer is added
 * with the card (add_customer). With the action "addcard" (CustomerDetailActivity) the card is
 * added to the customer shown there, CustomerDetailActivity.cust (add_customer_card). On success
 * the result is RESULT_OK and the screen closes.
 */
public class AddCardMemberShip extends AppCompatActivity implements View.OnClickListener {

    Context context;
    ConnectionDetector connectionDetector;
    EditText etname, etphone, etaddress, etcardno;
    Button btnsave;
    CustomerPojo cust;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_card_membership);
        context = AddCardMemberShip.this;
        connectionDetector = new ConnectionDetector(context);
        etname = findViewById(R.id.etname);
        etphone = findViewById(R.id.etphone);
        etaddress = findViewById(R.id.etaddress);
        etcardno = findViewById(R.id.etcardno);
        btnsave = findViewById(R.id.btnsave);
        btnsave.setTypeface(AppConst.font_medium(context));
        if ("addcard".equals(getIntent().getAction()) && CustomerDetailActivity.cust != null) {
            cust = CustomerDetailActivity.cust;
            ((LinearLayout) findViewById(R.id.llcust)).setVisibility(View.GONE);
            TextView tvcust = findViewById(R.id.tvcust);
            tvcust.setText(cust.getName() + "\n" + cust.getPhone_no());
            tvcust.setVisibility(View.VISIBLE);
        }
        btnsave.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String card = etcardno.getText().toString().trim();
        if (cust == null && etname.getText().toString().trim().isEmpty()) {
            etname.setError(getString(R.string.empty_name));
        } else if (cust == null && etphone.getText().toString().trim().isEmpty()) {
            etphone.setError(getString(R.string.empty_phone));
        } else if (card.isEmpty()) {
            etcardno.setError(getString(R.string.invalid_card_no));
        } else if (!connectionDetector.isConnectingToInternet()) {
            Toast.makeText(context, R.string.no_internet_alert, Toast.LENGTH_SHORT).show();
        } else if (cust != null) {
            addCard(card);
        } else {
            addCustomer(card);
        }
    }

    private void addCustomer(String card) {
        M.showLoadingDialog(context);
        APIServiceHeader.createService(context, AuthenticationAPI.class).addCustomer(M.getRestID(context),
                etname.getText().toString().trim(), etaddress.getText().toString().trim(), "",
                etphone.getText().toString().trim(), "", card, "", "").enqueue(new Callback<CustomerSuccessPojo>() {
            @Override
            public void onResponse(Call<CustomerSuccessPojo> call, Response<CustomerSuccessPojo> response) {
                M.hideLoadingDialog();
                CustomerSuccessPojo pojo = response.body();
                if (response.isSuccessful() && pojo != null && "1".equals(pojo.getSuccess())) {
                    done(getString(R.string.membership_card));
                } else {
                    Toast.makeText(context, R.string.invalid_card_no, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<CustomerSuccessPojo> call, Throwable t) {
                M.hideLoadingDialog();
                Toast.makeText(context, R.string.no_internet_alert, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void addCard(String card) {
        M.showLoadingDialog(context);
        APIServiceHeader.createService(context, AuthenticationAPI.class).addCustomerCard(M.getRestID(context),
                cust.getId(), card).enqueue(new Callback<SuccessPojo>() {
            @Override
            public void onResponse(Call<SuccessPojo> call, Response<SuccessPojo> response) {
                M.hideLoadingDialog();
                SuccessPojo pojo = response.body();
                if (response.isSuccessful() && pojo != null && pojo.getSuccess() == 1) {
                    done(pojo.getMessage());
                } else if (pojo != null) {
                    Toast.makeText(context, pojo.getMessage(), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, R.string.invalid_card_no, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<SuccessPojo> call, Throwable t) {
                M.hideLoadingDialog();
                Toast.makeText(context, R.string.no_internet_alert, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void done(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        setResult(RESULT_OK, getIntent());
        finish();
    }
}
