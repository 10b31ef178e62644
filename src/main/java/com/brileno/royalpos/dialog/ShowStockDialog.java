/*
 * Shows one dish's locally stored stock and, when no order items are pending, lets a cashier
 * change its price or add stock on the server. The constructor loads the dish from the local dish
 * database and fills the heading, price field and stock display. It then reveals tab-like buttons
 * according to cashier settings and preselects one by simulating a click. Those clicks set the
 * shared action string: updateUI uses it to show one input panel and highlight its button, and
 * saveValue uses it to choose the request. A successful save writes the returned item to the local
 * database, posts "resetmenu" and closes the dialog.
 */
package com.brileno.royalpos.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.material.textfield.TextInputLayout;
import com.brileno.royalpos.R;
import com.brileno.royalpos.database.DBDishes;
import com.brileno.royalpos.database.DBUnit;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.helper.DimenHelper;
import com.brileno.royalpos.model.DishPojo;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.TaxData;
import com.brileno.royalpos.model.UnitPojo;
import com.brileno.royalpos.model.UpdateSuccessPojo;
import com.brileno.royalpos.webservices.APIServiceHeader;
import com.brileno.royalpos.webservices.DataAPI;

import de.greenrobot.event.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ShowStockDialog extends Dialog implements View.OnClickListener {

    ImageView ivclose;
    TextView btnaddstock, btneditprice, btnreconsilestock;
    Context context;
    Button btnupdateprice, btnstockadd;
    /**
     * After a tab click, action holds "stock_add", "price_update" or "reconsile_stock"; until then
     * it stays "". Both updateUI and saveValue branch on it.
     */
    String dishId, TAG = "ShowStockDialog", action = "";
    ConnectionDetector connectionDetector;
    LinearLayout lleditprice, lladdstock;
    TextInputLayout tilprice, tilstock;
    EditText etprice, etstock;

    public ShowStockDialog(@NonNull Context c, Activity activity, String dishId) {
        super(c);
        DimenHelper dimenHelper = new DimenHelper();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_show_stock);
        // The width comes from DimenHelper for the given activity, and the height fits the
        // content.
        getWindow().setLayout(dimenHelper.getWidth(activity, c,"max"), ViewGroup.LayoutParams.WRAP_CONTENT);


        context = c;
        this.dishId = dishId;
        connectionDetector = new ConnectionDetector(c);

        TextView tvheading = findViewById(R.id.tvheading);

        ivclose = (ImageView) findViewById(R.id.ivclose);
        ivclose.setOnClickListener(this);

        final TextView tvstock = findViewById(R.id.tvstock);
        final TextView tvhint = findViewById(R.id.tvhint);
        final TextView tvname = findViewById(R.id.tvname);
        tvname.setText(R.string.device_stock_offline);
        final LinearLayout llShowStock = findViewById(R.id.llshowStock);

        btnaddstock = findViewById(R.id.btnaddstock);
        // Every tab button and both input panels start hidden. The settings block near the end
        // reveals only the ones that are enabled.
        btnaddstock.setVisibility(View.GONE);
        btneditprice = findViewById(R.id.btneditprice);
        btneditprice.setVisibility(View.GONE);
        btnreconsilestock = findViewById(R.id.btnreconcilestock);
        btnreconsilestock.setVisibility(View.GONE);

        lleditprice = findViewById(R.id.lleditprice);
        lleditprice.setVisibility(View.GONE);
        lladdstock = findViewById(R.id.lladdstock);
        lladdstock.setVisibility(View.GONE);

        tilprice = findViewById(R.id.tilprice);
        tilprice.setTypeface(AppConst.font_regular(context));
        etprice = findViewById(R.id.etprice);
        etprice.setTypeface(AppConst.font_regular(context));
        btnupdateprice = findViewById(R.id.btnupdateprice);
        btnupdateprice.setTypeface(AppConst.font_medium(context));
        btnupdateprice.setOnClickListener(this);

        tilstock = findViewById(R.id.tilstock);
        tilstock.setTypeface(AppConst.font_regular(context));
        etstock = findViewById(R.id.etstock);
        etstock.setTypeface(AppConst.font_regular(context));
        btnstockadd = findViewById(R.id.btnstockadd);
        btnstockadd.setTypeface(AppConst.font_medium(context));
        btnstockadd.setOnClickListener(this);

        // The dish is read from the local database. Its price fills the price field and may be
        // replaced below by the tax-exclusive price.
        DishPojo dish = new DBDishes(context).getDishData(dishId, context, null);

        tvheading.setText(dish.getDishname());
        etprice.setText(dish.getPrice());

        // Stock is shown only when the track-stock flag is exactly the string "true". Otherwise
        // the whole stock row is hidden.
        if (dish.getComposite_item_track_stock() != null && dish.getComposite_item_track_stock().equals("true")) {
            llShowStock.setVisibility(View.VISIBLE);
            // For items sold by weight, the stock value is first shown in the used unit with that
            // unit's name.
            if (dish.getSold_by().equals("weight")) {
                tvstock.setText(dish.getIn_stock() + " " + dish.getUsed_unit_name());
                // When the purchased unit differs, the stock is divided by the used-unit factor
                // from the unit table and labelled with the purchased unit name. For example,
                // stock "2500" with factor "1000" shows "2.5" followed by the purchased unit name.
                if (!dish.getPurchased_unit_id().equals(dish.getUsed_unit_id())) {
                    UnitPojo unitPojo = new DBUnit(context).getUnitInfo(dish.getPurchased_unit_id(), dish.getUsed_unit_id(), context);
                    double d = Double.parseDouble(dish.getIn_stock());
                    double purchaseUnit = Double.parseDouble(unitPojo.getUsed_unit());
                    tvstock.setText(d / purchaseUnit + " " + dish.getPurchased_unit_name());
                }
            } else {
                // Items not sold by weight show the raw stock value with no unit.
                tvstock.setText(dish.getIn_stock());
            }
            tvhint.setText(context.getString(R.string.offline_stock_hint));
        } else {
            llShowStock.setVisibility(View.GONE);
        }

        // The editing tabs are considered only when the shared dish order list is null or empty,
        // so they stay hidden while that list holds items.
        if (AppConst.dishorederlist == null || AppConst.dishorederlist.isEmpty()) {

            String priceUpdateStatus = M.retriveVal(M.cashier_price_update_status, context);
            String stockAddStatus = M.retriveVal(M.cashier_stock_add_status, context);
            M.retriveVal(M.cashier_reconsile_stock_status, context);

            if (priceUpdateStatus != null && priceUpdateStatus.equals("enable")) {
                if (dish.getTax_data() != null && !dish.getTax_data().isEmpty()) {
                    // When the first tax entry has tax_amount "1", the price is edited without
                    // tax: the hint changes and the field gets price_without_tax.
                    if (dish.getTax_data().get(0).getTax_amount().equals("1")) {
                        tilprice.setHint(context.getString(R.string.price_without_tax));
                        etprice.setText(dish.getPrice_without_tax());
                    }
                }
                btneditprice.setVisibility(View.VISIBLE);
                btneditprice.setOnClickListener(this);
                // The simulated click runs onClick, which sets action to "price_update" and opens
                // the price panel as the starting view.
                btneditprice.performClick();
            }
            if (stockAddStatus != null && stockAddStatus.equals("enable")) {
                btnaddstock.setVisibility(View.VISIBLE);
                btnaddstock.setOnClickListener(this);
                // The stock tab is preselected only when the price tab is hidden, so when both are
                // enabled the price panel opens first.
                if(btneditprice.getVisibility()==View.GONE){
                    btnaddstock.performClick();
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view == ivclose) {
            dismiss();
        } else if (view == btnaddstock) {
            action = "stock_add";
            updateUI();
        } else if (view == btneditprice) {
            action = "price_update";
            updateUI();
        } else if (view == btnreconsilestock) {
            action = "reconsile_stock";
            updateUI();
        } else if (view == btnupdateprice) {
            // Clears any earlier error before validating. An empty field sets the error and sends
            // nothing.
            tilprice.setError("");
            if (etprice.getText().toString().isEmpty()) {
                tilprice.setError(context.getString(R.string.empty_value));
            } else {
                saveValue();
            }
        } else if (view == btnstockadd) {
            tilstock.setError("");
            if (etstock.getText().toString().isEmpty()) {
                tilstock.setError(context.getString(R.string.empty_value));
            } else {
                saveValue();
            }
        }
    }

    /**
     * Resets every panel and tab button to hidden and unhighlighted, then shows and colours only
     * the one matching action. "reconsile_stock" highlights its button but has no panel to show.
     */
    private void updateUI() {
        lleditprice.setVisibility(View.GONE);
        lladdstock.setVisibility(View.GONE);

        btnaddstock.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
        btnaddstock.setTextColor(context.getResources().getColor(R.color.primary_text_light));
        btneditprice.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
        btneditprice.setTextColor(context.getResources().getColor(R.color.primary_text_light));
        btnreconsilestock.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
        btnreconsilestock.setTextColor(context.getResources().getColor(R.color.primary_text_light));

        if (action.equals("stock_add")) {
            lladdstock.setVisibility(View.VISIBLE);
            btnaddstock.setBackgroundColor(context.getResources().getColor(R.color.BTNBGCLR));
            btnaddstock.setTextColor(context.getResources().getColor(R.color.BTNTXTCLR));
        } else if (action.equals("price_update")) {
            lleditprice.setVisibility(View.VISIBLE);
            btneditprice.setBackgroundColor(context.getResources().getColor(R.color.BTNBGCLR));
            btneditprice.setTextColor(context.getResources().getColor(R.color.BTNTXTCLR));
        } else if (action.equals("reconsile_stock")) {
            btnreconsilestock.setBackgroundColor(context.getResources().getColor(R.color.BTNBGCLR));
            btnreconsilestock.setTextColor(context.getResources().getColor(R.color.BTNTXTCLR));
        }
    }

    /**
     * Both actions use the same cashierAction endpoint with the restaurant, unique and waiter ids.
     * price_update fills only the price argument and stock_add only the stock argument, leaving
     * the other value arguments null. Values are sent as the typed text.
     */
    private void saveValue() {
        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            DataAPI dataAPI = APIServiceHeader.createService(context, DataAPI.class);
            Call<UpdateSuccessPojo> call = null;

            if (action.equals("price_update")) {
                call = dataAPI.cashierAction(M.getRestID(context), M.getRestUniqueID(context),
                        M.getWaiterid(context), action,dishId,etprice.getText().toString(),null,null);
            } else if (action.equals("stock_add")) {
                call = dataAPI.cashierAction(M.getRestID(context), M.getRestUniqueID(context),
                        M.getWaiterid(context), action,dishId,null,etstock.getText().toString(),null);
            }

            call.enqueue(new Callback<UpdateSuccessPojo>() {
                @Override
                public void onResponse(Call<UpdateSuccessPojo> call, Response<UpdateSuccessPojo> response) {
                    if (response.isSuccessful()) {
                        UpdateSuccessPojo pojo = response.body();
                        if (pojo != null) {
                            // On success, the returned item data is saved through
                            // DBDishes.addDishes with true. "resetmenu" is then posted on the
                            // default EventBus for its subscribers, and the dialog closes.
                            if (pojo.getSuccess() == 1) {
                                Toast.makeText(context, "Updated successfully", Toast.LENGTH_SHORT).show();
                                DBDishes dbDishes =new DBDishes(context);
                                dbDishes.addDishes(pojo.getItem_data(),true);
                                // Every branch of the response and failure handlers hides the
                                // loading indicator, so it is never left on screen.
                                M.hideLoadingDialog();
                                EventBus.getDefault().post("resetmenu");
                                dismiss();
                            } else {
                                // A non-success reply shows the server message when there is one
                                // and leaves the dialog open for another attempt.
                                M.hideLoadingDialog();
                                if (pojo.getMessage() != null && !pojo.getMessage().isEmpty()) {
                                    Toast.makeText(context, pojo.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else {
                            Toast.makeText(context, "Not Update", Toast.LENGTH_SHORT).show();
                            M.hideLoadingDialog();
                        }
                    } else {
                        M.hideLoadingDialog();
                    }
                }

                @Override
                public void onFailure(Call<UpdateSuccessPojo> call, Throwable t) {
                    M.hideLoadingDialog();
                    Toast.makeText(context, "Not Update", Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            // When offline, only a toast is shown; no loading indicator was opened, so none needs
            // hiding.
            Toast.makeText(context, R.string.no_internet_error, Toast.LENGTH_SHORT).show();
        }
    }
}
