/*
 * Edits the online price of either a menu item or an item variant using an on-screen number pad,
 * then sends the new price to the server. Before showing, the caller calls setVar for a variant or
 * setItem for an item, and whether preModel is set decides which update call and refresh event are
 * used. A stored WeraFood setting switches both modes from the regular data API to the WeraFood
 * API. On success an EventBus string asks listeners to reload, while the dialog itself stays open.
 */
package com.brileno.royalpos.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.material.textfield.TextInputLayout;
import com.brileno.royalpos.R;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.OnlineItemsPojo;
import com.brileno.royalpos.model.PreModel;
import com.brileno.royalpos.model.SuccessPojo;
import com.brileno.royalpos.webservices.APIServiceHeader;
import com.brileno.royalpos.webservices.DataAPI;
import com.brileno.royalpos.webservices.WeraFoodAPI;

import de.greenrobot.event.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PriceDialog extends Dialog implements View.OnClickListener {
    Context context;
    TextView tvname, tvprice;
    EditText etprice;
    Button btnsubmit;
    ImageView ivclose;
    com.google.android.material.textfield.TextInputLayout til1;
    /**
     * When non-null this selects variant mode, and it wins even if item is also set.
     */
    PreModel preModel;
    /**
     * Used only when preModel is null; updateData reads its ID without a check, so setItem must
     * have run in that case.
     */
    OnlineItemsPojo.Category_item item;

    Button buttonDot, buttonZero, buttonOne, buttonTwo, buttonThree, buttonFour, buttonFive, buttonSix, buttonSeven, buttonEight, buttonNine, buttonClear;

    public PriceDialog(@NonNull Context context) {
        super(context);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_price);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        this.context = context;

        tvname = findViewById(R.id.tvheading);
        tvprice = findViewById(R.id.tvtrailing);
        tvprice.setVisibility(View.VISIBLE);
        til1 = findViewById(R.id.til1);
        til1.setTypeface(AppConst.font_regular(context));
        etprice = findViewById(R.id.etprice);
        etprice.setTypeface(AppConst.font_regular(context));
        btnsubmit = findViewById(R.id.btnsubmit);
        btnsubmit.setTypeface(AppConst.font_medium(context));
        ivclose = findViewById(R.id.ivclose);

        buttonClear =  findViewById(R.id.buttonClear);
        buttonClear.setTypeface(AppConst.font_medium(context));
        // The decimal-point key is the view with id buttonEqual.
        buttonDot =  findViewById(R.id.buttonEqual);
        buttonDot.setTypeface(AppConst.font_medium(context));
        buttonZero =  findViewById(R.id.buttonZero);
        buttonZero.setTypeface(AppConst.font_medium(context));
        buttonOne =  findViewById(R.id.buttonOne);
        buttonOne.setTypeface(AppConst.font_medium(context));
        buttonTwo =  findViewById(R.id.buttonTwo);
        buttonTwo.setTypeface(AppConst.font_medium(context));
        buttonThree =  findViewById(R.id.buttonThree);
        buttonThree.setTypeface(AppConst.font_medium(context));

        buttonFour =  findViewById(R.id.buttonFour);
        buttonFour.setTypeface(AppConst.font_medium(context));
        buttonFive =  findViewById(R.id.buttonFive);
        buttonFive.setTypeface(AppConst.font_medium(context));
        buttonSix =  findViewById(R.id.buttonSix);
        buttonSix.setTypeface(AppConst.font_medium(context));

        buttonSeven =  findViewById(R.id.buttonSeven);
        buttonSeven.setTypeface(AppConst.font_medium(context));
        buttonEight =  findViewById(R.id.buttonEight);
        buttonEight.setTypeface(AppConst.font_medium(context));
        buttonNine = findViewById(R.id.buttonNine);
        buttonNine.setTypeface(AppConst.font_medium(context));


        btnsubmit.setOnClickListener(this);
        ivclose.setOnClickListener(this);
        buttonClear.setOnClickListener(this);
        buttonDot.setOnClickListener(this);
        buttonZero.setOnClickListener(this);
        buttonOne.setOnClickListener(this);
        buttonTwo.setOnClickListener(this);
        buttonThree.setOnClickListener(this);
        buttonFour.setOnClickListener(this);
        buttonFive.setOnClickListener(this);
        buttonSix.setOnClickListener(this);
        buttonSeven.setOnClickListener(this);
        buttonEight.setOnClickListener(this);
        buttonNine.setOnClickListener(this);
    }

    /**
     * The title shows the category and the variant name on two lines, and the current price
     * appears beside it with the currency prefix.
     */
    public void setVar(PreModel preModel) {
        this.preModel = preModel;
        tvname.setText(preModel.getCat_name() + "\n" + preModel.getPrenm());
        tvprice.setText(AppConst.currency + preModel.getPreprice());
    }

    /**
     * A null online price leaves the trailing price text as it was.
     */
    public void setItem(OnlineItemsPojo.Category_item item) {
        this.item = item;
        tvname.setText(item.getItem_name());
        if (item.getOnline_price() != null)
            tvprice.setText(AppConst.currency + item.getOnline_price());
    }

    @Override
    public void onClick(View view) {
        // Submit clears any old error first, then refuses an empty entry; the text is sent as
        // typed, without parsing.
        if (view == btnsubmit) {
            til1.setError("");
            if (etprice.getText().toString().isEmpty())
                til1.setError(context.getString(R.string.empty_price));
            else
                updateData();
        } else if (view == ivclose) {
            dismiss();
        } else if (view == buttonOne || view == buttonTwo || view == buttonThree || view == buttonFour
                || view == buttonFive || view == buttonSix || view == buttonSeven || view == buttonEight
                || view == buttonNine || view == buttonZero) {
            // Each digit key's tag holds its digit, which is appended, so pressing 1, 2 and then 5
            // gives "125".
            String sNum = view.getTag().toString();
            String sValue = etprice.getText().toString();
            if (sValue.isEmpty())
                etprice.setText(sNum);
            else
                etprice.setText(sValue + sNum);
        } else if (view == buttonDot) {
            String sValue = etprice.getText().toString();
            // A point is added only after at least one digit and only once: "12" becomes "12.",
            // while "12.5" ignores another tap.
            if (!sValue.isEmpty() && !sValue.contains(".")) {
                etprice.setText(sValue + ".");
            }
        } else if (view == buttonClear) {
            String sValue = etprice.getText().toString();
            // Clear removes one trailing character, for example "12.5" becomes "12."; on empty
            // text it does nothing.
            if (!sValue.isEmpty())
                etprice.setText(sValue.subSequence(0, sValue.length() - 1));
        }

    }

    /**
     * Builds one of four calls: variant or item depending on preModel, and WeraFood or regular
     * depending on the stored flag. The WeraFood calls send the stored merchant ID where the
     * regular calls send the restaurant's unique ID.
     */
    public void updateData() {
        if (new ConnectionDetector(context).isConnectingToInternet()) {
            M.showLoadingDialog(context);
            Call<SuccessPojo> call;
            if (preModel != null) {
                if (M.isCustomAllow(M.key_weraFoodOrder, context))
                    call = APIServiceHeader.createService(context, WeraFoodAPI.class).wf_updateOnlineVar(
                            M.getRestID(context), M.retriveVal(M.key_weraFoodMerchantId, context),
                            preModel.getPreid(),
                            etprice.getText().toString());
                else
                    call = APIServiceHeader.createService(context, DataAPI.class).updateOnlineVar(
                            M.getRestID(context), M.getRestUniqueID(context),
                            preModel.getPreid(),
                            etprice.getText().toString());
            } else {

                if (M.isCustomAllow(M.key_weraFoodOrder, context))
                    call = APIServiceHeader.createService(context, WeraFoodAPI.class).wf_updateOnlineItem(
                            M.getRestID(context), M.retriveVal(M.key_weraFoodMerchantId, context),
                            item.getItem_id(),
                            etprice.getText().toString());
                else
                    call = APIServiceHeader.createService(context, DataAPI.class).updateOnlineItem(
                            M.getRestID(context), M.getRestUniqueID(context),
                            item.getItem_id(),
                            etprice.getText().toString());

            }
            call.enqueue(new Callback<SuccessPojo>() {
                @Override
                public void onResponse(Call<SuccessPojo> call, Response<SuccessPojo> response) {
                    M.hideLoadingDialog();
                    // Only getSuccess() == 1 posts "refreshVar" or "refreshItem", matching the
                    // mode. The dialog is not dismissed here, and unsuccessful responses are silent.
                    if (response.isSuccessful()) {
                        SuccessPojo changeTypePojo = response.body();

                        if (changeTypePojo != null && changeTypePojo.getSuccess() == 1) {
                            if (preModel != null)
                                EventBus.getDefault().post("refreshVar");
                            else
                                EventBus.getDefault().post("refreshItem");
                        }
                    }
                }

                @Override
                public void onFailure(Call<SuccessPojo> call, Throwable t) {
                    M.hideLoadingDialog();
                    // A network failure and a missing connection show the same toast, and in both
                    // cases the entered price stays in the dialog.
                    Toast.makeText(context, R.string.no_internet_error, Toast.LENGTH_SHORT).show();
                }
            });
        } else
            Toast.makeText(context, R.string.no_internet_error, Toast.LENGTH_SHORT).show();
    }
}
