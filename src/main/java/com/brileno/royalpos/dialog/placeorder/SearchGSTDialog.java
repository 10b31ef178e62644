/*
 * Asks for a GST number and looks it up through the order web service for the current restaurant.
 * The public action field tracks the state: it starts as "inprocess", becomes "close" when the X
 * is tapped, and becomes "verify" once the server reports success. At that point gstCustomer holds
 * the server's JSON with the typed number added under gstNo, and the dialog closes. A failed
 * lookup shows a toast or nothing and keeps the dialog open.
 */
package com.brileno.royalpos.dialog.placeorder;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.brileno.royalpos.R;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.helper.DimenHelper;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.webservices.APIServiceHeader;
import com.brileno.royalpos.webservices.OrderAPI;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchGSTDialog extends Dialog implements View.OnClickListener {
    Context context;
    ImageView ivclose;
    EditText etsearch;
    LinearLayout btnsearch;
    ConnectionDetector connectionDetector;
    public String action = "inprocess";
    public JsonObject gstCustomer;

    public SearchGSTDialog(Context context, Activity activity) {
        super(context);
        DimenHelper d = new DimenHelper();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_search_gst);
        this.getWindow().setLayout(d.getWidth(activity, context), ViewGroup.LayoutParams.WRAP_CONTENT);
        this.context = context;
        connectionDetector = new ConnectionDetector(context);
        TextView tvheading = findViewById(R.id.tvheading);
        tvheading.setText("Search GST No.");
        ivclose = findViewById(R.id.ivclose);
        ivclose.setOnClickListener(this);
        etsearch = findViewById(R.id.etsearch);
        etsearch.setTypeface(AppConst.font_regular(context));
        etsearch.setHint(context.getString(R.string.txt_gst_number));
        // Input is forced to capital letters, matching the uppercase letters the GST pattern
        // expects.
        etsearch.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        btnsearch = findViewById(R.id.btnsearch);
        btnsearch.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == ivclose) {
            action = "close";
            this.dismiss();
        } else if (v == btnsearch) {
            checkGST();
        }
    }

    /**
     * Checks a 15-character layout: two digits, five capital letters, four digits, one capital
     * letter, one digit 1-9 or a letter, a literal Z, then one digit or letter. For example
     * "27ABCDE1234F1Z5" passes and any lowercase letter fails; null returns false before matching.
     */
    public static boolean isValidGSTNo(String str) {
        Pattern gstNoPatter = Pattern.compile("^[0-9]{2}[A-Z]{5}[0-9]{4}[A-Z]{1}[1-9A-Z]{1}Z[0-9A-Z]{1}$");
        if (str == null) return false;
        Matcher m = gstNoPatter.matcher(str);
        return m.matches();
    }


    private void checkGST() {
        // The lookup needs a connection; offline, the text is not sent and only a toast is shown.
        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            APIServiceHeader.createService(context, OrderAPI.class).
                    getGSTData(M.getRestID(context), etsearch.getText().toString()).
                    enqueue(new Callback<JsonObject>() {
                        @Override
                        public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                            M.hideLoadingDialog();
                            JsonObject jsonObject = response.body();
                            // A null body, as on an HTTP error, only hides the loader; the dialog
                            // stays open with no message.
                            if (jsonObject != null) {
                                if (jsonObject.get("success").getAsInt() == 1) {
                                    action = "verify";
                                    gstCustomer = jsonObject;
                                    // The typed number is stored alongside the server data so the
                                    // result carries the number that was checked.
                                    gstCustomer.addProperty("gstNo", etsearch.getText().toString());
                                    dismiss();
                                } else {
                                    Toast.makeText(context, "GST No. Invalid", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<JsonObject> call, Throwable t) {
                            // A network failure only hides the loader, leaving action at
                            // inprocess.
                            M.hideLoadingDialog();
                        }
                    });
        } else {
            Toast.makeText(context, context.getString(R.string.no_internet_alert), Toast.LENGTH_SHORT).show();
        }
    }
}
