/*
 * Done turns each adapter entry that has a quantity into a Consumption_item_data, wraps the list
 * with the restaurant ids in a ConsumptionItemPojo and posts it through damage_item. The Done
 * button is unclickable from the tap until a response, a failure or a missing connection
 * re-enables it, so a second tap cannot send the same entries again while a call runs.
 */
package com.brileno.royalpos.inventory;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.brileno.royalpos.R;
import com.brileno.royalpos.adapter.inventory.StockItemAdapter;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.model.ConsumptionItemPojo;
import com.brileno.royalpos.model.Consumption_item_data;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.StockItemPojo;
import com.brileno.royalpos.model.SuccessPojo;
import com.brileno.royalpos.webservices.APIServiceHeader;
import com.brileno.royalpos.webservices.CuisineDishAPI;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Records item stock consumption (damage, wastage, own use). It is the reconcile stock screen
 * (same layout, item list by category, chosen entries in StockItemAdapter.stlist, total, up
 * arrow and clean-up) in "minus" mode: Done sends the entries as minus stock.
 */
public class ConsumptionActivity extends ReconcileStockActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate builds the reconcile screen first; the heading and mode are set
        // afterwards, so they replace whatever the parent's onCreate set.
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.tvheading)).setText(getString(R.string.Item_Stock_Consumption));
        // ItemStockDialog reads this shared mode: "minus" asks for the quantity used and refuses
        // more than the stock on hand.
        AppConst.type = "minus";
    }

    @Override
    public void onClick(View v) {
        if (v == btndone) {
            // Nothing is sent while the adapter is empty; if every entry has a blank quantity, the
            // request still goes out with an empty list.
            if (stockListAdapter.getItemCount() == 0) {
                Toast.makeText(context, R.string.txt_fill_data, Toast.LENGTH_SHORT).show();
            } else {
                btndone.setClickable(false);
                // Entries with a blank quantity are skipped; a null comment is sent as "".
                ArrayList<Consumption_item_data> list = new ArrayList<>();
                for (StockItemPojo p : stockListAdapter.getItems()) {
                    if (p.getAdd_stock() != null && p.getAdd_stock().trim().length() > 0) {
                        Consumption_item_data data = new Consumption_item_data();
                        data.setStock_item_id(p.getStock_item_id());
                        // A null or blank unit id is sent as "0".
                        if (p.getUnit_id() != null && p.getUnit_id().trim().length() > 0)
                            data.setUnit_id(p.getUnit_id());
                        else
                            data.setUnit_id("0");
                        data.setDamage_date(AppConst.arabicToEng(p.getStock_date()));
                        data.setComment(p.getComment() != null ? p.getComment() : "");
                        // The quantity entered in the add_stock field is what the server receives
                        // as minus_stock.
                        data.setMinus_stock(p.getAdd_stock());
                        list.add(data);
                    }
                }
                ConsumptionItemPojo consumptionItemPojo = new ConsumptionItemPojo();
                consumptionItemPojo.setRestaurant_id(M.getRestID(context));
                consumptionItemPojo.setRest_unique_id(M.getRestUniqueID(context));
                consumptionItemPojo.setDamage_minus_stock(list);
                minusStock(consumptionItemPojo);
            }
        }
    }

    /**
     * Sends the consumption. Success 1 reopens the screen with an empty form; any other result
     * keeps the entries.
     */
    public void minusStock(ConsumptionItemPojo consumptionItemPojo) {
        // Without a connection no call is made: the button is re-enabled and a toast is shown, and
        // the entries are kept.
        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            CuisineDishAPI apiService = APIServiceHeader.createService(context, CuisineDishAPI.class);
            Call<SuccessPojo> call = apiService.damage_item(consumptionItemPojo);
            call.enqueue(new Callback<SuccessPojo>() {
                @Override
                public void onResponse(Call<SuccessPojo> call, Response<SuccessPojo> response) {
                    // The loading dialog and the button are restored before the body is checked,
                    // so they recover on every reply, including HTTP errors and a null body, which
                    // show nothing.
                    M.hideLoadingDialog();
                    btndone.setClickable(true);
                    if (response.isSuccessful()) {
                        SuccessPojo successPojo = response.body();
                        if (successPojo != null) {
                            if (successPojo.getSuccess() == 1) {
                                // Both lists are static on StockItemAdapter and outlive this
                                // activity, so they are emptied before the relaunch; otherwise the
                                // new screen would start with the sent entries.
                                StockItemAdapter.stidlist.clear();
                                StockItemAdapter.stlist.clear();
                                Intent intent = new Intent(context, ConsumptionActivity.class);
                                // Finishing and starting a fresh ConsumptionActivity runs onCreate
                                // again, which sets the minus mode anew.
                                finish();
                                startActivity(intent);
                            } else if (successPojo.getMessage() != null && successPojo.getMessage().trim().length() > 0) {
                                Toast.makeText(context, successPojo.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<SuccessPojo> call, Throwable t) {
                    // A network failure shows no message; the entries stay for another try.
                    M.hideLoadingDialog();
                    btndone.setClickable(true);
                }
            });
        } else {
            btndone.setClickable(true);
            Toast.makeText(context, R.string.no_internet_error, Toast.LENGTH_SHORT).show();
        }
    }
}
