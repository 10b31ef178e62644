/*
 * Shows a dialog-sized screen where a waiter enters an amount and an optional note to record a
 * bank transfer, with a list of earlier transfers below. onCreate sizes and wires the views,
 * registers with EventBus and loads the history unless AppConst.is24carats is true. Submitting
 * checks the amount, sends it through addData and calls onBackPressed when the server answers
 * success 1. A posted "refreshBankDeposite" string reloads the history through getHistory. Both
 * network calls show the shared loading dialog from M and hide it in both Retrofit callbacks, and
 * onDestroy hides any dialog still showing and unregisters from EventBus.
 */
package com.brileno.royalpos;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.brileno.royalpos.adapter.BankHistoryAdapter;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.helper.DateTimeFormat;
import com.brileno.royalpos.helper.DimenHelper;
import com.brileno.royalpos.model.BankHistoryPojo;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.SuccessPojo;
import com.brileno.royalpos.webservices.APIServiceHeader;
import com.brileno.royalpos.webservices.WaiterAPI;

import de.greenrobot.event.EventBus;

import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BankTransferActivity extends AppCompatActivity implements View.OnClickListener {

    Context context;
    LinearLayout llhistory;
    RecyclerView rvlist;
    ImageView ivclose;
    TextView tvtitle;
    Button btnsubmit;
    EditText etamount,etnote;
    ConnectionDetector connectionDetector;
    TextInputLayout til1, til2;
    String TAG = "BankTransferActivity";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Orientation is locked once, from AppConst.isPortrait, so the screen does not rotate away
        // from the layout chosen here.
        if(AppConst.isPortrait(BankTransferActivity.this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        setContentView(R.layout.activity_bank_transfer);
        context = this;
        connectionDetector = new ConnectionDetector(context);
        DimenHelper dimenHelper = new DimenHelper();
        LinearLayout llmain = findViewById(R.id.llmain);
        // The main layout gets a minimum width from DimenHelper's "min" value and a fixed width
        // from its "max" value, with height following its content.
        llmain.setMinimumWidth(dimenHelper.getWidth(BankTransferActivity.this, context, "min"));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams( dimenHelper.getWidth(BankTransferActivity.this, context, "max"), ViewGroup.LayoutParams.WRAP_CONTENT);
        llmain.setLayoutParams(layoutParams);
        ivclose = findViewById(R.id.ivclose);
        tvtitle =findViewById(R.id.tvheading);
        tvtitle.setText(context.getString(R.string.item_bank_transfer));
        etamount = findViewById(R.id.etamt);
        etamount.setTypeface(AppConst.font_regular(context));
        etnote = findViewById(R.id.etnote);
        etnote.setTypeface(AppConst.font_regular(context));
        btnsubmit=findViewById(R.id.btnsubmit);
        btnsubmit.setTypeface(AppConst.font_regular(context));
        rvlist = findViewById(R.id.rvlist);
        rvlist.setLayoutManager(new LinearLayoutManager(context));
        rvlist.setHasFixedSize(true);
        llhistory = findViewById(R.id.llhistory);
        // The history section stays hidden until getHistory receives a non-empty list.
        llhistory.setVisibility(View.GONE);
        til1 = findViewById(R.id.til1);
        til1.setTypeface(AppConst.font_regular(context));

        til2 = findViewById(R.id.til2);
        til2.setTypeface(AppConst.font_regular(context));

        // Registration is guarded because registering the same subscriber twice makes EventBus
        // throw.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // When is24carats is true no history is loaded here, though a refresh event can still load
        // it later.
        if(!AppConst.is24carats(context))
        getHistory();

        ivclose.setOnClickListener(this);
        btnsubmit.setOnClickListener(this);

    }

    /**
     * EventBus delivers every posted String here on the main thread; strings other than
     * "refreshBankDeposite" are ignored.
     */
    public void onEventMainThread(String eventType){

        if(eventType.equals("refreshBankDeposite")){
            getHistory();
            return;
        }

    }

    @Override
    public void onClick(View view) {
        if (view == ivclose) {
            onBackPressed();
        }else if(view == btnsubmit){
            // Clearing the old error first means a corrected amount no longer shows the earlier
            // message.
            til1.setError("");
            // Trimming makes whitespace-only input count as empty, so "  " shows the empty_amount
            // error and nothing is sent.
            if(etamount.getText().toString().trim().length() == 0){
                til1.setError(context.getString(R.string.empty_amount));
            }else {
                // The untrimmed text is sent, so " 50" goes to the server with its leading space.
                addData(etamount.getText().toString());
            }
        }

    }

    private void addData(String amount) {
        // Offline, no dialog is shown and no request is made; only a toast appears.
        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            DateTimeFormat dateFormat = new DateTimeFormat();
            // The timestamp comes from the device clock at the moment of submission, formatted
            // with ymdhms.
            String time = dateFormat.ymdhms.format(new Date());
            WaiterAPI waiterAPI = APIServiceHeader.createService(context, WaiterAPI.class);
            Call<SuccessPojo> call = waiterAPI.bankTransfer(M.getRestID(context),
                    M.getRestUniqueID(context), amount, time, M.getWaiterid(context),
                    etnote.getText().toString());

            // The call runs asynchronously, and the callbacks below run on the main thread, so
            // they may touch views directly.
            call.enqueue(new Callback<SuccessPojo>() {
                @Override
                public void onResponse(Call<SuccessPojo> call, Response<SuccessPojo> response) {
                    M.hideLoadingDialog();
                    if (response.isSuccessful()) {
                        SuccessPojo bankHistoryPojo = response.body();
                        if (bankHistoryPojo != null) {
                            // Only success 1 leaves the screen; any other value, an unsuccessful
                            // response or a null body keeps it open with no message.
                            if (bankHistoryPojo.getSuccess() == 1) {
                                onBackPressed();
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<SuccessPojo> call, Throwable t) {
                    // A network failure just hides the dialog, leaving the typed amount in place
                    // for another try.
                    M.hideLoadingDialog();
                }
            });
        } else {
            Toast.makeText(context, R.string.no_internet_error, Toast.LENGTH_SHORT).show();
        }

    }

    private void getHistory() {
        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            WaiterAPI waiterAPI = APIServiceHeader.createService(context,WaiterAPI.class);
            Call<List<BankHistoryPojo>> call = waiterAPI.getBankHistory(M.getRestID(context),
                    M.getRestUniqueID(context));

            call.enqueue(new Callback<List<BankHistoryPojo>>() {
                @Override
                public void onResponse(Call<List<BankHistoryPojo>> call, Response<List<BankHistoryPojo>> response) {
                    M.hideLoadingDialog();
                    if (response.isSuccessful()) {
                        List<BankHistoryPojo> bankHistoryPojo = response.body();
                        // A null or empty list hides the section; otherwise a new adapter replaces
                        // any earlier one, so a refresh shows the full list again.
                        if (bankHistoryPojo != null && bankHistoryPojo.size() > 0) {
                            BankHistoryAdapter bankHistoryAdapter = new BankHistoryAdapter(bankHistoryPojo, context);
                            rvlist.setAdapter(bankHistoryAdapter);
                            llhistory.setVisibility(View.VISIBLE);
                        } else {
                            llhistory.setVisibility(View.GONE);
                        }
                    } else {
                        // An unsuccessful response hides the history section, just as an empty
                        // list does.
                        llhistory.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFailure(Call<List<BankHistoryPojo>> call, Throwable t) {
                    M.hideLoadingDialog();
                    // A failed request also hides the section rather than keeping a stale list on
                    // screen.
                    llhistory.setVisibility(View.GONE);
                }
            });
        } else {
            Toast.makeText(context, R.string.no_internet_error, Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onBackPressed() {
        // The soft keyboard is hidden from the focused view before leaving, so it does not stay
        // open over the previous screen.
        View view = this.getCurrentFocus();

        if (view != null) {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // A request still in flight could leave the shared loading dialog showing, so it is hidden
        // before the activity goes away.
        if (M.pDialog != null && M.pDialog.isShowing()) {
            M.hideLoadingDialog();
        }
        // Unregistering stops refresh events from reaching this activity after it is destroyed.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }
}
