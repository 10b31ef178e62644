/*
 * Adjusts locally stored stock counts when an order is placed or cancelled. addOrder and
 * cancelOrder walk the "order" array of a JSON payload and pass each entry's dish id, quantity and
 * optional unit id and weight to minusInv or addInv, which differ only in the sign of the change.
 * Both look the dish up in DBDishes and act only when its stock-tracking flag is "true". They then
 * change the stock by the count for composite items, recurse into each combo component scaled by
 * the quantity, or change it by weight times quantity, converted to the used unit when needed.
 */
package com.brileno.royalpos.helper;

import android.content.Context;

import com.brileno.royalpos.database.DBDishes;
import com.brileno.royalpos.database.DBUnit;
import com.brileno.royalpos.model.ComboModel;
import com.brileno.royalpos.model.DishPojo;
import com.brileno.royalpos.model.UnitPojo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class InventoryHelper {
    Context context;

    public InventoryHelper(Context context) {
        this.context = context;
    }

    /**
     * A JSONException on any entry, such as a missing "dishid" or "quantity", ends the loop
     * silently, so earlier entries stay deducted and later ones are skipped.
     */
    public void addOrder(JSONObject jsonObject) {
        try {
            JSONArray jsonArray = jsonObject.getJSONArray("order");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject order = jsonArray.getJSONObject(i);
                String dishId = order.getString("dishid");
                String qty = order.getString("quantity");
                // Absent keys become null, which keeps the entry out of the weighted branch of
                // minusInv.
                String uId = order.has("unit_id") ? order.getString("unit_id") : null;
                String weight = order.has("weight") ? order.getString("weight") : null;
                minusInv(dishId, qty, weight, uId);
            }
        } catch (JSONException ignored) {
        }

    }
    /**
     * Mirrors addOrder but restores stock, so the same payload undoes the deduction as long as the
     * dish records have not changed in between.
     */
    public void cancelOrder(JSONObject jsonObject) {
        try {
            JSONArray jsonArray = jsonObject.getJSONArray("order");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject order = jsonArray.getJSONObject(i);
                String dishId = order.getString("dishid");
                String qty = order.getString("quantity");
                String uId = order.has("unit_id") ? order.getString("unit_id") : null;
                String weight = order.has("weight") ? order.getString("weight") : null;
                addInv(dishId, qty, weight, uId);
            }
        } catch (JSONException ignored) {
        }

    }

    /**
     * Stock values are stored as strings and parsed with Double.parseDouble; a
     * NumberFormatException from a bad quantity or stock value is not a JSONException, so
     * addOrder's handler does not catch it.
     */
    void minusInv(String dishId, String qty, String weight, String uId) {
        DBDishes dbDishes = new DBDishes(context);
        DishPojo dishPojo = dbDishes.getItemById(dishId);
        // An unknown dish or any flag value other than "true" (case ignored) leaves stock
        // untouched.
        if (dishPojo != null && dishPojo.getComposite_item_track_stock() != null && dishPojo.getComposite_item_track_stock().equalsIgnoreCase("true")) {
            if (dishPojo.getSold_by().equalsIgnoreCase("each")) {
                if (dishPojo.getItem_type().equalsIgnoreCase("composite_item")) {
                    // Example: in_stock "10" and qty "2" give 8.0, stored as the string "8.0".
                    double inStock = Double.parseDouble(dishPojo.getIn_stock()) - Double.parseDouble(qty);
                    dbDishes.updateStock(dishId, "" + inStock);
                } else if (dishPojo.getItem_type().equalsIgnoreCase("combo")) {
                    ArrayList<ComboModel> comboModels = dishPojo.getCombo_item();
                    for (ComboModel model : comboModels) {
                        // Each component's per-combo qty is scaled by the ordered count: component
                        // qty "2" with order qty "3" recurses with "6.0". Weight and unit are
                        // passed as null, so a weighed component is not changed, while a nested
                        // combo recurses further.
                        double newQty = (Double.parseDouble(model.getQty()) * Double.parseDouble(qty));
                        minusInv(model.getItem_id(), "" + newQty, null, null);
                    }
                }
            } else if (weight != null && uId != null && !weight.isEmpty() && !uId.isEmpty()&&!uId.equals("0")){
                // This weighted deduction runs only when sold_by is not "each". It needs a
                // non-empty weight and a unit id that is non-empty and not "0".
                double qtyOfWeight = Double.parseDouble(weight);
                // Example: weight "0.5" per unit and qty "4" give a totalWeight of 2.0.
                double totalWeight = qtyOfWeight * Double.parseDouble(qty);
                // Conversion happens only when the purchase and used units differ and the order
                // was taken in the purchase unit. The amount is multiplied by DBUnit's used_unit
                // factor, so 2.0 with a factor of "1000" deducts 2000. If no unit record is found,
                // the unconverted amount is deducted.
                if (!dishPojo.getPurchased_unit_id().equals(dishPojo.getUsed_unit_id()) && uId.equals(dishPojo.getPurchased_unit_id())) {
                    DBUnit dbUnit = new DBUnit(context);
                    UnitPojo data = dbUnit.getUnitInfo(dishPojo.getPurchased_unit_id(), dishPojo.getUsed_unit_id(), context);
                    if (data != null) {
                        totalWeight = totalWeight * Double.parseDouble(data.getUsed_unit());
                    }
                }
                double inStock = Double.parseDouble(dishPojo.getIn_stock()) - totalWeight;
                dbDishes.updateStock(dishId, "" + inStock);
            }
        }
    }
    /**
     * Uses the same branches and conversion as minusInv with addition instead of subtraction.
     * Combo components again recurse with null weight and unit.
     */
    void addInv(String dishId, String qty, String weight, String uId) {
        DBDishes dbDishes = new DBDishes(context);
        DishPojo dishPojo = dbDishes.getItemById(dishId);
        if (dishPojo != null && dishPojo.getComposite_item_track_stock() != null && dishPojo.getComposite_item_track_stock().equalsIgnoreCase("true")) {
            if (dishPojo.getSold_by().equalsIgnoreCase("each")) {
                if (dishPojo.getItem_type().equalsIgnoreCase("composite_item")) {
                    double inStock = Double.parseDouble(dishPojo.getIn_stock()) + Double.parseDouble(qty);
                    dbDishes.updateStock(dishId, "" + inStock);
                } else if (dishPojo.getItem_type().equalsIgnoreCase("combo")) {
                    ArrayList<ComboModel> comboModels = dishPojo.getCombo_item();
                    for (ComboModel model : comboModels) {
                        double newQty = (Double.parseDouble(model.getQty()) * Double.parseDouble(qty));
                        addInv(model.getItem_id(), "" + newQty, null, null);
                    }
                }
            }else {
                if (weight != null && uId != null && !weight.isEmpty() && !uId.isEmpty()&&!uId.equals("0")){
                    double qtyOfWeight = Double.parseDouble(weight);
                    double totalWeight = qtyOfWeight * Double.parseDouble(qty);
                    if (!dishPojo.getPurchased_unit_id().equals(dishPojo.getUsed_unit_id()) && uId.equals(dishPojo.getPurchased_unit_id())) {
                        DBUnit dbUnit = new DBUnit(context);
                        UnitPojo data = dbUnit.getUnitInfo(dishPojo.getPurchased_unit_id(), dishPojo.getUsed_unit_id(), context);
                        if (data != null) {
                            totalWeight = totalWeight * Double.parseDouble(data.getUsed_unit());
                        }
                    }
                    // The weight is converted exactly as in minusInv, so cancelling restores what
                    // placing the order removed.
                    double inStock = Double.parseDouble(dishPojo.getIn_stock()) + totalWeight;
                    dbDishes.updateStock(dishId, "" + inStock);
                }
            }
        }
    }
}
