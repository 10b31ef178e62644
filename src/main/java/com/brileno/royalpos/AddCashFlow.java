/*
 * Shows a cash-in or cash-out entry form, chosen by the launching intent's action "cashin" or
 * "cashout", and posts the entry to the server. On start it fills a single-select chip row with
 * payment modes, read from the local database or else fetched from the server. It then fetches
 * cash-flow categories into a spinner whose first item is a placeholder. The chip listener and the
 * spinner keep payment_mode, payment_mode_text and the chosen category in fields that the submit
 * handler and cashFlow read later. Submitting validates the amount, picks type "cr" for cash in or
 * "dr" for cash out, and sends the request; a successful save closes the screen, posting an
 * "openDrawer" event first when the payment mode is cash.
 */
package com.brileno.royalpos;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputLayout;
import com.brileno.royalpos.database.DBPaymentType;
import com.brileno.royalpos.dialog.ExpenseDialog;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.helper.DimenHelper;
import com.brileno.royalpos.helper.MemoryCache;
import com.brileno.royalpos.model.CFCategoryPojo;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.PaymentModePojo;
import com.brileno.royalpos.model.SuccessPojo;
import com.brileno.royalpos.ui.chips.ChipCloud;
import com.brileno.royalpos.ui.chips.ChipListener;
import com.brileno.royalpos.ui.chips.FlowLayout;
import com.brileno.royalpos.webservices.APIServiceHeader;
import com.brileno.royalpos.webservices.CuisineDishAPI;
import com.brileno.royalpos.webservices.OrderAPI;
import com.brileno.royalpos.webservices.WaiterAPI;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddCashFlow extends AppCompatActivity implements View.OnClickListener {

    String TAG = AddCashFlow.class.getSimpleName();
    LinearLayout llmain, llpayment;
    Context context;
    /**
     * action comes from the intent and decides the title, whether the payment row shows and the
     * type sent; payment_mode and payment_mode_text hold the selected chip's id and label, or are
     * empty when no chip is selected.
     */
    String action = "", payment_mode = "", payment_mode_text = "";
    TextInputLayout til1, til2, tilcat;
    ImageView ivclose;
    TextView tvtitle, tvviewexp;
    EditText etamount, etdesc, etcat;
    Spinner spncategory;
    Button btnsubmit;
    ConnectionDetector connectionDetector;
    ChipCloud chipCloud;
    /**
     * plist is kept in the same order as the chips, so a chip index is a plist index; clist holds
     * the placeholder at index 0 and then matches spinner positions one to one.
     */
    ArrayList<PaymentModePojo> plist = new ArrayList<>();
    ArrayList<CFCategoryPojo> clist = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the orientation to portrait or sensor landscape, according to what
        // AppConst.isPortrait(this) returns.
        if (AppConst.isPortrait(this))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        setContentView(R.layout.activity_add_cash_flow);
        new MemoryCache();
        // finish() does not end onCreate, so with no action the form is still built with action
        // left empty, which gives a blank title and leaves the payment row hidden.
        if (getIntent().getAction() != null)
            action = getIntent().getAction();
        else
            finish();

        context = this;
        connectionDetector = new ConnectionDetector(context);
        initview();
    }

    private void initview() {

        DimenHelper dimensHelper = new DimenHelper();
        llmain = findViewById(R.id.llmain);
        // Bounds the card's width between the minimum and maximum widths that DimenHelper works
        // out for this screen.
        llmain.setMinimumWidth(dimensHelper.getWidth(this, context, "min"));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dimensHelper.getWidth(this, context, "max"), LinearLayout.LayoutParams.WRAP_CONTENT);
        llmain.setLayoutParams(params);


        ivclose = findViewById(R.id.ivclose);
        tvtitle = findViewById(R.id.tvheading);
        tvviewexp = findViewById(R.id.tvviewex);
        etamount = findViewById(R.id.etamt);
        etamount.setTypeface(AppConst.font_regular(context));
        etdesc = findViewById(R.id.etdesc);
        etdesc.setTypeface(AppConst.font_regular(context));
        etcat = findViewById(R.id.etcat);
        etcat.setTypeface(AppConst.font_regular(context));
        btnsubmit = findViewById(R.id.btnsubmit);
        btnsubmit.setTypeface(AppConst.font_regular(context));
        chipCloud = findViewById(R.id.chip_cloud);
        llpayment = findViewById(R.id.llpayment);
        // The payment row starts hidden and only cash out shows it; cash in sends no payment mode.
        llpayment.setVisibility(View.GONE);
        spncategory = findViewById(R.id.spncategory);
        til1 = findViewById(R.id.til1);
        til1.setTypeface(AppConst.font_regular(context));
        til2 = findViewById(R.id.til2);
        til2.setTypeface(AppConst.font_regular(context));
        tilcat = findViewById(R.id.tilcat);
        tilcat.setTypeface(AppConst.font_regular(context));

        if (action.equals("cashin")) {
            tvtitle.setText(R.string.txt_cash_in);
            tvviewexp.setVisibility(View.GONE);
        } else if (action.equals("cashout")) {
            tvtitle.setText(R.string.txt_cash_out);
            llpayment.setVisibility(View.VISIBLE);
            tvviewexp.setVisibility(View.VISIBLE);
        } else {
            tvtitle.setText("");
        }

        // getPaymentMode also starts the category fetch at its end, so both lists are loaded from
        // this one call.
        getPaymentMode();

        btnsubmit.setOnClickListener(this);
        ivclose.setOnClickListener(this);
        tvviewexp.setOnClickListener(this);
        etcat.setOnClickListener(this);
        spncategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The isEmpty check guards the lookup; position indexes clist directly, so
                // choosing the placeholder at position 0 copies its prompt text into etcat.
                if (!clist.isEmpty()) {
                    etcat.setText(clist.get(position).getCategory_name());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void setchips() {
        // With no payment modes the chip cloud stays unbuilt and payment_mode stays empty, which
        // blocks a cash-out submit.
        if (plist.size() > 0) {
            String[] labels = new String[plist.size()];
            int i = 0;
            for (PaymentModePojo p : plist) {
                labels[i] = p.getType();
                i++;
            }
            new ChipCloud.Configure()
                    .chipCloud(chipCloud)
                    .selectedFontColor(getResources().getColor(R.color.white))
                    .deselectedFontColor(getResources().getColor(R.color.medium_grey))
                    .selectTransitionMS(500)
                    .deselectTransitionMS(250)
                    .mode(ChipCloud.Mode.SINGLE)
                    .labels(labels)
                    .typeface(AppConst.font_medium(context))
                    .allCaps(false)
                    .gravity(FlowLayout.Gravity.LEFT)
                    .textSize(getResources().getDimensionPixelSize(R.dimen.chip_textsize))
                    .verticalSpacing(getResources().getDimensionPixelSize(R.dimen.vertical_spacing))
                    .minHorizontalSpacing(getResources().getDimensionPixelSize(R.dimen.min_horizontal_spacing))
                    .chipListener(new ChipListener() {
                        @Override
                        public void chipSelected(int index) {
                            // Single mode allows one chip at a time; deselecting clears both
                            // fields, so the cash-out check then sees no mode.
                            payment_mode = plist.get(index).getId();
                            payment_mode_text = plist.get(index).getType();
                        }

                        @Override
                        public void chipDeselected(int index) {
                            payment_mode = "";
                            payment_mode_text = "";
                        }
                    })
                    .build();

            // Starts with the first payment mode selected.
            chipCloud.setSelectedChip(0);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == btnsubmit) {
            til1.setError("");
            // Checks run in order and stop at the first failure: a blank amount, an amount of just
            // ".", then a cash out with no payment mode. The error on til1 is cleared first so an
            // old message does not linger after a fix.
            if (etamount.getText().toString().trim().length() <= 0) {
                til1.setError(getString(R.string.empty_amount));
            } else if (etamount.getText().toString().equals(".")) {
                til1.setError(getString(R.string.invalid_amount));
            } else if (action.equals("cashout") && payment_mode.trim().length() <= 0) {
                Toast.makeText(context, getString(R.string.empty_payment_mode), Toast.LENGTH_SHORT).show();
            } else {
                String amt = etamount.getText().toString();
                // Pads a bare decimal point so the amount is a full number, e.g. ".5" becomes
                // "0.5" and "12." becomes "12.0".
                if (amt.startsWith("."))
                    amt = "0" + amt;
                if (amt.endsWith("."))
                    amt = amt + "0";
                String type = "";
                // Cash in is sent as "cr" with a null payment mode; cash out is sent as "dr" with
                // the selected chip's id.
                if (action.equals("cashin")) {
                    payment_mode = null;
                    type = "cr";
                } else if (action.equals("cashout"))
                    type = "dr";
                String desc = "";
                // A blank or whitespace-only description is sent as an empty string.
                if (etdesc.getText().toString().trim().length() > 0)
                    desc = etdesc.getText().toString();

                String catid = "";
                // Category id "0" stands for the placeholder or for no loaded categories; cashFlow
                // recomputes the same id from the spinner for the request itself.
                if (clist != null && clist.size() > 0) {
                    catid = clist.get(spncategory.getSelectedItemPosition()).getId();
                } else
                    catid = "0";

                // When AppConst.checkschmitten(context) is true, a real category is required
                // before sending; otherwise "0" is sent as is.
                if (AppConst.checkschmitten(context)) {
                    if (catid.equals("0"))
                        Toast.makeText(context, "Please select any one category", Toast.LENGTH_SHORT).show();
                    else
                        cashFlow(type, AppConst.arabicToEng(amt), desc);
                } else
                    cashFlow(type, AppConst.arabicToEng(amt), desc);
            }
        } else if (v == ivclose) {
            onBackPressed();
        } else if (v == tvviewexp) {
            // ExpenseDialog receives both the context and this activity.
            new ExpenseDialog(context, this).show();
        } else if (v == etcat) {
            // Tapping the category text field opens the spinner's list, whose selection then fills
            // the field.
            spncategory.performClick();
        }
    }

    private void cashFlow(String type, String amt, String desc) {
        String catid = "";
        if (clist != null && clist.size() > 0) {
            catid = clist.get(spncategory.getSelectedItemPosition()).getId();
        } else
            catid = "0";

        // Without a connection nothing is sent and the form stays filled. The loading dialog shown
        // here is hidden in both callbacks.
        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            String rest_id = M.getRestID(context);
            WaiterAPI api = APIServiceHeader.createService(context, WaiterAPI.class);
            Call<SuccessPojo> call = api.addcashFlow(rest_id, type, M.getWaiterid(context), amt, desc, payment_mode, catid);
            call.enqueue(new Callback<SuccessPojo>() {
                @Override
                public void onResponse(Call<SuccessPojo> call, Response<SuccessPojo> response) {
                    M.hideLoadingDialog();
                    if (response.isSuccessful()) {
                        SuccessPojo suc = response.body();
                        if (suc != null) {
                            // Only success == 1 closes the screen. Any other result, an HTTP error
                            // or a failure leaves it open and shows a message.
                            if (suc.getSuccess() == 1) {

                                // Only a payment mode labelled cash, in any letter case, posts the
                                // drawer event, and it is posted before the screen closes.
                                if (payment_mode_text.toLowerCase().equals("cash")) {
                                    EventBus.getDefault().post("openDrawer");
                                }
                                onBackPressed();
                                return;
                            }
                        }
                    }
                    Toast.makeText(context, "Entry could not be saved, please try again", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFailure(Call<SuccessPojo> call, Throwable t) {
                    M.hideLoadingDialog();
                    Toast.makeText(context, "Entry could not be saved, please try again", Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            Toast.makeText(context, R.string.no_internet_error, Toast.LENGTH_SHORT).show();
        }
    }

    void getPaymentMode() {
        DBPaymentType db = new DBPaymentType(context);
        List<PaymentModePojo> list = db.getPaymenttype();
        // The local database is tried first; the server is asked only when it returns null or an
        // empty list, and the fetched list is only kept in plist here.
        if (list != null && list.size() > 0) {
            if (plist != null) {
                plist.clear();
            } else
                plist = new ArrayList<>();
            plist.addAll(list);
            setchips();
        } else {
            if (connectionDetector.isConnectingToInternet()) {
                M.showLoadingDialog(context);
                OrderAPI api = APIServiceHeader.createService(context, OrderAPI.class);
                Call<List<PaymentModePojo>> call = api.getPaymentMode(M.getRestID(context), M.getRestUniqueID(context));
                call.enqueue(new Callback<List<PaymentModePojo>>() {
                    @Override
                    public void onResponse(Call<List<PaymentModePojo>> call, Response<List<PaymentModePojo>> response) {
                        M.hideLoadingDialog();
                        if (response.isSuccessful()) {
                            List<PaymentModePojo> list = response.body();
                            // A null body or an unsuccessful response leaves the chips unbuilt; a
                            // failure does nothing beyond hiding the loading dialog.
                            if (list != null) {
                                if (plist != null) {
                                    plist.clear();
                                } else
                                    plist = new ArrayList<>();
                                plist.addAll(list);
                                setchips();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<List<PaymentModePojo>> call, Throwable t) {
                        M.hideLoadingDialog();
                    }
                });
            }
        }

        // Runs right after the payment-mode step without waiting for its server call, so both
        // requests can be in flight at once.
        getCategory();
    }

    void getCategory() {
        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            CuisineDishAPI api = APIServiceHeader.createService(context, CuisineDishAPI.class);
            Call<List<CFCategoryPojo>> call = api.getCFCategory("");
            call.enqueue(new Callback<List<CFCategoryPojo>>() {
                @Override
                public void onResponse(Call<List<CFCategoryPojo>> call, Response<List<CFCategoryPojo>> response) {
                    M.hideLoadingDialog();
                    if (response.isSuccessful()) {
                        List<CFCategoryPojo> list = response.body();
                        if (list != null) {
                            if (clist != null) {
                                clist.clear();
                            } else
                                clist = new ArrayList<>();

                            // The placeholder with id "0" goes first so spinner position 0 means
                            // no category chosen, which the submit check can reject.
                            CFCategoryPojo pojo = new CFCategoryPojo();
                            pojo.setId("0");
                            pojo.setCategory_name(context.getString(R.string.select_category));
                            clist.add(pojo);

                            clist.addAll(list);
                            ArrayList<String> num_oflist = new ArrayList<>();
                            for (CFCategoryPojo s : clist)
                                num_oflist.add(s.getCategory_name());
                            // Spinner rows show category names in clist order, which keeps spinner
                            // positions aligned with clist indexes.
                            ArrayAdapter adapter = new ArrayAdapter(context, R.layout.spn_category_row, R.id.txt, num_oflist);
                            spncategory.setAdapter(adapter);
                        }
                    }
                }

                @Override
                public void onFailure(Call<List<CFCategoryPojo>> call, Throwable t) {
                    M.hideLoadingDialog();
                }
            });
        } else {
            Toast.makeText(context, R.string.no_internet_error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Hides the soft keyboard from whichever view has focus before leaving; the close icon and
        // a successful save both come through here.
        View v = getCurrentFocus();
        if (v != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
        super.onBackPressed();
        finish();
    }
}
