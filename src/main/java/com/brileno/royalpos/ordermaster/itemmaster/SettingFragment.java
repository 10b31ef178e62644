/*
 * Settings screen that maps two radio buttons to the value "2" or "3" and sends a changed choice
 * to the server through updateDecimalVal. setData shows the value returned by M.getDecimalVal on
 * the radios. onClick sends a request only when the choice differs from that value, and
 * M.setDecimalVal gets the new value only after the server confirms with success 1. Every save
 * attempt ends in setData, so the radios then show whatever M.getDecimalVal returns.
 */
package com.brileno.royalpos.ordermaster.itemmaster;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brileno.royalpos.R;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.SuccessPojo;
import com.brileno.royalpos.webservices.APIServiceHeader;
import com.brileno.royalpos.webservices.CuisineDishAPI;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SettingFragment extends Fragment implements View.OnClickListener {

    Context context;
    View view;
    RadioButton rb2, rb3;
    ConnectionDetector cd;
    Button btnsave;
    String TAG = "SettingFragment";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_setting, container, false);
        context = getActivity();
        cd = new ConnectionDetector(context);

        rb2 = view.findViewById(R.id.rb2);
        rb2.setTypeface(AppConst.font_regular(context));

        rb3 = view.findViewById(R.id.rb3);
        rb3.setTypeface(AppConst.font_regular(context));

        btnsave = view.findViewById(R.id.btnsave);
        btnsave.setTypeface(AppConst.font_regular(context));

        setData();

        btnsave.setOnClickListener(this);

        return view;
    }

    private void setData() {
        // Any value other than "3" checks rb2, so an unset or unexpected value shows as "2".
        if (M.getDecimalVal(context).equals("3")) {
            rb3.setChecked(true);
        } else
            rb2.setChecked(true);
    }

    @Override
    public void onClick(View view) {
        if (view == btnsave) {

            String decVal = "2";
            // The value defaults to "2" and becomes "3" only when rb3 is checked and rb2 is not,
            // so a state with neither checked also counts as "2".
            if (!rb2.isChecked() && rb3.isChecked()) {
                decVal = "3";
            }

            // No request is made when the choice matches M.getDecimalVal, for example when it
            // returns "3" and rb3 is checked.
            if (!decVal.equals(M.getDecimalVal(context))) {

                if (cd.isConnectingToInternet()) {
                    M.showLoadingDialog(context);

                    // An effectively final copy, so the anonymous callback can pass it to
                    // M.setDecimalVal later.
                    String finalDecVal = decVal;
                    APIServiceHeader.createService(context, CuisineDishAPI.class)
                            .updateDecimalVal(decVal, "" + M.getPin(context),
                                    "" + M.getcashierPin(context)).enqueue(new Callback<SuccessPojo>() {
                        @Override
                        public void onResponse(Call<SuccessPojo> call, Response<SuccessPojo> response) {
                            M.hideLoadingDialog();

                            if (response.isSuccessful()) {
                                SuccessPojo data = response.body();
                                if (data != null) {

                                    // Success is compared as an int here, and only 1 passes the
                                    // new value to M.setDecimalVal.
                                    if (data.getSuccess() == 1) {
                                        Toast.makeText(context, R.string.update_success_msg, Toast.LENGTH_SHORT).show();
                                        M.setDecimalVal(finalDecVal, context);
                                    }

                                }
                            }

                            // Runs on every reply. Example: the value is "2", the user picks rb3
                            // and the server returns success 0; rb2 is checked again.
                            setData();
                        }

                        @Override
                        public void onFailure(Call<SuccessPojo> call, Throwable t) {
                            M.hideLoadingDialog();
                            // Restores the radios, since no new value was passed on.
                            setData();
                        }
                    });

                } else {
                    M.showToast(context,getString(R.string.no_internet_error));
                    // The choice is reverted at once when offline rather than kept unsaved.
                    setData();
                }

            }
        }
    }
}
