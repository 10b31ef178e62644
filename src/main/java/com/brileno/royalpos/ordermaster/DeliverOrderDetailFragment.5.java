package com.brileno.royalpos.ordermaster;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;
import com.brileno.royalpos.database.DBDishes;
import com.brileno.royalpos.model.ComboModel;
import com.brileno.royalpos.model.DishOrderPojo;
import com.brileno.royalpos.model.DishPojo;
import com.brileno.royalpos.model.OrderDetailPojo;
import com.brileno.royalpos.model.Order_DetailsPojo;
import com.brileno.royalpos.model.PreModel;
import com.brileno.royalpos.model.Tax;
import com.brileno.royalpos.model.TaxData;
import com.brileno.royalpos.model.VarPojo;
import com.brileno.royalpos.print.PrintFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeliverOrderDetailFragment extends Fragment implements View.OnClickListener {

    String TAG = "DeliverOrderDetailFragment";

    /**
     * Order-level discount percentage as text. An empty or null value, or zero, applies no extra
     * discount.
     */
    String dis_per = "";
    JSONObject jsonObj = new JSONObject();
    ArrayList<OrderDetailPojo> prlist = new ArrayList<OrderDetailPojo>();
    ArrayList<String> pridlist = new ArrayList<String>();
    ArrayList<DishOrderPojo> itemlist = new ArrayList<DishOrderPojo>();
    ArrayList<Integer> idlist = new ArrayList<>();
    Order_DetailsPojo order;
    Context context;
    PrintFormat pf;
    /**
     * Each positive item discount is subtracted from without_item_dis.
     */
    double amount, without_item_dis;
    Boolean bogoOffer;

    /**
     * Rebuilds the merged line list for the order held in order. Each detail whose dish exists
     * locally becomes a DishOrderPojo in itemlist and an entry in the "order" JSON array. Matching
     * lines are then folded together in prlist, with keys in pridlist at the same index.
     */
    void setItemList() {
        // The flag is reset on every call, so it reflects only the current order.
        bogoOffer = false;
        if (pridlist == null) {
            pridlist = new ArrayList<>();
        } else {
            pridlist.clear();
        }
        if (prlist == null) {
            prlist = new ArrayList<>();
        } else {
            prlist.clear();
        }
        List<OrderDetailPojo> temp = order.getOrder_details();
        JSONArray jsonarray = new JSONArray();

        try {
            for (int z = 0; z < temp.size(); z++)
            {
                OrderDetailPojo obj = temp.get(z);

                Double item_total = 0.0;
                if (obj.getPrice() != null && !obj.getPrice().isEmpty()) {
                    item_total = Double.parseDouble(obj.getPrice());
                }

                // The order-level percentage is taken off each item's stored discount, and obj is
                // changed in place, so later steps read the reduced discount. For example, dis_per
                // "10", price "200" and discount "30" give 20 off, leaving a discount of 10.
                if (dis_per != null && !dis_per.isEmpty()) {

                    Double dis_percentage = Double.parseDouble(dis_per);
                    if (dis_percentage > 0) {
                        if(obj.getDiscount()!=null && !obj.getDiscount().isEmpty()){
                            double dis_actual = (dis_percentage * item_total) / 100;

                            Double item_dis = Double.parseDouble(obj.getDiscount());
                            item_dis = item_dis - dis_actual;

                            obj.setDiscount(pf.setFormat(item_dis.toString()));
                        }
                    }
                }

                // This is double division, so a quantity of "0" gives Infinity (or NaN for a zero
                // total) rather than an exception. A non-numeric quantity throws
                // NumberFormatException, which the JSONException handler below does not catch.
                long item_qty = Long.parseLong(obj.getQuantity());
                double per_pr = item_total / item_qty;

                DishOrderPojo op = new DishOrderPojo();
                op.setPre(obj.getPre());
                op.setDishname(obj.getDishname());
                op.setSecond_dish_name(obj.getSecond_dish_name());
                op.setIsnew(true);
                op.setOrderdetailid(obj.getOrderdetailid());
                op.setDish_comment(obj.getComment());
                op.setDishid(obj.getDishid());
                op.setStatus(obj.getStatus());
                op.setQty(obj.getQuantity());

                // A missing or blank flag defaults to "false" and a missing or blank sold_by to
                // "each". The merge step below compares against exactly these strings.
                if (obj.getPreflag() == null) {
                    op.setPreflag("false");
                } else {
                    if (obj.getPreflag().trim().length() == 0) {
                        op.setPreflag("false");
                    } else {
                        op.setPreflag(obj.getPreflag());
                    }
                }

                if (obj.getSold_by() == null) {
                    op.setSold_by("each");
                } else {
                    if (obj.getSold_by().trim().length() == 0) {
                        op.setSold_by("each");
                    } else {
                        op.setSold_by(obj.getSold_by());
                    }
                }
                op.setUnitid(obj.getUnit_id());
                op.setUnitname(obj.getUnit_name());
                op.setWeight(obj.getWeight());
                op.setSort_nm(obj.getDisplay_name());
                op.setPrice(String.valueOf(per_pr));

                op.setDiscount(obj.getDiscount_amount());
                op.setOffer(obj.getOffers());
                op.setTot_disc(obj.getDiscount());

                if(obj.getDiscount()!=null && !obj.getDiscount().trim().isEmpty()){
                    if(Double.parseDouble(obj.getDiscount())>0){
                        without_item_dis = without_item_dis-Double.parseDouble(obj.getDiscount());
                        if(obj.getOffers()!=null && obj.getOffers().trim().length()>0){
                            try {
                                JSONObject jsonObj = new JSONObject(obj.getOffers());
                                // A discount coming from an offer whose discount_type is "bogo"
                                // flags the whole order. A malformed offers string is only logged.
                                if(jsonObj.has("discount_type") && jsonObj.getString("discount_type").equals("bogo"))
                                {
                                    bogoOffer = true;
                                }
                            }catch (JSONException e){Log.d(TAG,"Exception----"+e.getMessage());}
                        }else {
                            // A percentage is recorded only for plain discounts with no offer. A
                            // discount of 20 on a total of 200 gives 10. A zero item_total gives
                            // Infinity.
                            Double per = (Double.parseDouble(obj.getDiscount()) * 100) / item_total;
                            op.setDis_per(pf.setFormat(String.valueOf(per)));
                        }
                    }
                }

                // If the dish is not in the local table, the line is skipped entirely. It is not
                // added to itemlist, idlist, prlist or the JSON array.
                DishPojo dishobj = new DBDishes(context).getDishData(obj.getDishid(), context, "delivery");

                if (dishobj != null) {

                    op.setCusineid(dishobj.getCusineid());
                    op.setCusinenm(dishobj.getCusinenm());

                    if (dishobj.getTax_data() != null) {
                        op.setTax_data(dishobj.getTax_data());
                    }

                    op.setPre(dishobj.getPre());
                    op.setAllow_open_price(dishobj.getAllow_open_price());

                    // Tax values and percentages from the order are summed, and the amount is
                    // turned into a per-unit figure. For example, two taxes of 9 each at 5% each
                    // on quantity 2 give tax_amt 9 and tot_tax 10.
                    if (obj.getTaxes_data() != null && obj.getTaxes_data().size() > 0) {
                        double total_tax = 0;
                        double per = 0;
                        for (Tax tax_amt : obj.getTaxes_data()) {
                            Double one = 0.0;
                            Double two = 0.0;
                            if (tax_amt.getTax_value() != null && !tax_amt.getTax_value().isEmpty()) {
                                one = Double.parseDouble(tax_amt.getTax_value());
                            }
                            if (tax_amt.getTax_per() != null && !tax_amt.getTax_per().isEmpty()) {
                                two = Double.parseDouble(tax_amt.getTax_per());
                            }
                            total_tax = total_tax + one;

                            per = per + two;
                        }
                        op.setTax_amt(String.valueOf(total_tax / Long.parseLong(obj.getQuantity())));
                        op.setTot_tax(String.valueOf(per));
                    }
                    else if(!obj.getPrice_without_tax().isEmpty() &&  (item_total != Double.parseDouble(obj.getPrice_without_tax())) &&
                            dishobj.getTax_data().size()>0){
                        double tax_amt = item_total - Double.parseDouble(obj.getPrice_without_tax());
                        double per = 0;
                        for(TaxData amt: dishobj.getTax_data())
                        {
                            per+=Double.parseDouble(amt.getValue());
                        }
                        op.setTax_amt(String.valueOf(tax_amt/Long.parseLong(obj.getQuantity())));
                        op.setTot_tax(String.valueOf(per));
                    }else {
                        op.setTax_amt("0");
                        op.setTot_tax("0");
                    }

                    // When any offer is present, the computed tax amount is replaced by the dish's
                    // catalogue tax amount.
                    if(obj.getOffers()!=null && obj.getOffers().trim().length()>0){
                        op.setTax_amt(dishobj.getTax_amt());
                    }

                    if (obj.getPriceperdish() != null && obj.getPriceperdish().trim().length() > 0) {
                        op.setPriceperdish(obj.getPriceperdish());
                    } else {
                        op.setPriceperdish(dishobj.getPrice());
                    }
                    Double can_per_without_tax = 0.0;

                    // The per-unit price without tax comes from the order's value divided by
                    // quantity. Otherwise it is the per-unit price minus the per-unit tax already
                    // set on op.
                    if (obj.getPrice_without_tax() != null && obj.getPrice_without_tax().trim().length() > 0) {
                        op.setPriceper_without_tax(obj.getPrice_per_dish_without_tax());
                        can_per_without_tax = Double.parseDouble(obj.getPrice_without_tax()) / item_qty;
                    } else {
                        op.setPriceper_without_tax(op.getPrice_without_tax());
                        can_per_without_tax = per_pr - Double.parseDouble(op.getTax_amt());
                    }
                    op.setPrice_without_tax(String.valueOf(can_per_without_tax));

                    // Only the first preference gets the quantity prefix, e.g. "2 X
                    // Cheese,Olives". Each amount is stored per single unit of that preference's
                    // quantity.
                    if (obj.getPreferences_json() != null && obj.getPreferences_json().size() > 0) {
                        String str = "";
                        String prefid = "";
                        List<VarPojo> pojolist1 = new ArrayList<>();

                        for (VarPojo pre_obj : obj.getPreferences_json()) {
                            if (str.trim().length() > 0) {
                                str = str + "," + pre_obj.getName();
                                prefid = prefid + "," + pre_obj.getId();

                            } else {
                                // A preference quantity of "0" makes the divisions below yield
                                // Infinity or NaN. A non-numeric quantity throws.
                                str = pre_obj.getQuantity() + " X " + pre_obj.getName();
                                prefid = pre_obj.getId();
                            }

                            Double amt_per = 0.0;
                            Double amt_wt_per = 0.0;

                            VarPojo pojo = new VarPojo();
                            if (pre_obj.getAmount() != null && !pre_obj.getAmount().isEmpty())
                                amt_per = Double.parseDouble(pre_obj.getAmount()) / Integer.parseInt(pre_obj.getQuantity());

                            if (pre_obj.getAmount_wt() != null && !pre_obj.getAmount_wt().isEmpty())
                                amt_wt_per = Double.parseDouble(pre_obj.getAmount_wt()) / Integer.parseInt(pre_obj.getQuantity());

                            pojo.setAmount(String.valueOf(amt_per));
                            pojo.setAmount_wt(String.valueOf(amt_wt_per));
                            pojo.setName(pre_obj.getName());
                            pojo.setId(pre_obj.getId());
                            pojo.setQuantity(pre_obj.getQuantity());
                            pojolist1.add(pojo);
                        }

                        op.setPrenm(str);
                        op.setPrefid(prefid);
                        op.setVarPojoList(pojolist1);
                    } else if (obj.getPre() != null && obj.getPre().size() > 0) {
                        String strpre = "";
                        String strid = "";
                        for (PreModel pojo : obj.getPre()) {
                            if (strpre.trim().length() > 0) {
                                strpre = strpre + "," + pojo.getPrenm();
                                strid = strid + "," + pojo.getPreid();
                            } else {
                                strpre = pojo.getPrenm();
                                strid = pojo.getPreid();
                            }
                        }
                        op.setPrenm(strpre);
                        op.setPrefid(strid);
                        op.setVarPojoList(obj.getPreferences_json());
                    } else {
                        op.setPrenm("");
                        // With no preferences at all, the id is "0" rather than empty.
                        op.setPrefid("0");
                    }
                    op.setHsn_no(obj.getHsn_no());

                    try {
                        JSONObject object = new JSONObject();
                        object.put("dishname", obj.getDishname());
                        object.put("dishid", obj.getDishid());
                        object.put("quantity", obj.getQuantity());
                        object.put("price", obj.getPrice());
                        object.put("price_wt", obj.getPrice_without_tax());
                        object.put("priceper_wt", op.getPriceper_without_tax());
                        object.put("priceperdish", obj.getPriceperdish());
                        // "rate" carries the same value as "priceperdish".
                        object.put("rate", obj.getPriceperdish());
                        object.put("dish_comment",obj.getComment());
                        object.put("weight", obj.getWeight());
                        object.put("unit_name", obj.getUnit_name());
                        object.put("unit_id", obj.getUnit_id());
                        object.put("unit_sort_name", obj.getDisplay_name());
                        object.put("prenm", op.getPrenm());
                        object.put("hsn_no", obj.getHsn_no());

                        if (obj.getPreferences_json() != null && obj.getPreferences_json().size() > 0) {
                            JSONArray jsonarray_item = new JSONArray();
                            for (VarPojo hvpj : obj.getPreferences_json()) {
                                JSONObject vcjo = new JSONObject();
                                vcjo.put("id", hvpj.getId());
                                vcjo.put("name", hvpj.getName());
                                vcjo.put("amount", hvpj.getAmount());
                                vcjo.put("amount_wt", hvpj.getAmount_wt());
                                vcjo.put("quantity", hvpj.getQuantity());

                                jsonarray_item.put(vcjo);
                            }
                            object.put("pre_array", jsonarray_item);
                        }
                        // Combo parts are listed with their quantities, and package parts by name
                        // only, both comma-separated.
                        if (dishobj.getCombo_item() != null && dishobj.getCombo_item().size() > 0) {
                            String item_name = "";
                            for (ComboModel it : dishobj.getCombo_item()) {
                                if (item_name.trim().length() == 0)
                                    item_name = it.getQty() + " X " + it.getItem_name();
                                else
                                    item_name = item_name + "," + it.getQty() + " X " + it.getItem_name();
                            }
                            object.put("combo", item_name);
                        }
                        if (dishobj.getPackage_item() != null && dishobj.getPackage_item().size() > 0) {
                            String item_name = "";
                            for (ComboModel it : dishobj.getPackage_item()) {
                                if (item_name.trim().length() == 0)
                                    item_name = it.getItem_name();
                                else
                                    item_name = item_name + "," + it.getItem_name();
                            }
                            object.put("package", item_name);
                        }
                        jsonarray.put(object);
                    } catch (JSONException e) {
                        Log.d(TAG, "Exception---" + e.getMessage());
                    }

                    itemlist.add(op);
                    idlist.add(Integer.parseInt(obj.getDishid()));

                    obj.setCombo_flag(dishobj.getCombo_flag());
                    obj.setCombo_item(dishobj.getCombo_item());

                    obj.setCusineid(dishobj.getCusineid());
                    obj.setCusinenm(dishobj.getCusinenm());

                    // merge identical items, keyed by dish id plus preferences or weight
                    if (!pridlist.contains(obj.getDishid()) && op.getPreflag().equals("false") && op.getSold_by().equals("each")) {
                        pridlist.add(obj.getDishid());
                        prlist.add(obj);
                    } else if(pridlist.contains(obj.getDishid()) && op.getPreflag().equals("false") && op.getSold_by().equals("each")){
                        int index = pridlist.indexOf(obj.getDishid());
                        OrderDetailPojo ordobj = prlist.get(index);

                        long qty_total = Long.parseLong(ordobj.getQuantity()) + Long.parseLong(obj.getQuantity());

                        Double price = Double.parseDouble(ordobj.getPrice()) + Double.parseDouble(obj.getPrice());

                        Double sub_total = 0.0;

                        // Only the incoming value is checked for null. The stored entry's value is
                        // parsed as it is.
                        if(obj.getPrice_without_tax()!=null) {
                            sub_total = Double.parseDouble(ordobj.getPrice_without_tax()) + Double.parseDouble(obj.getPrice_without_tax());
                        }

                        ordobj.setQuantity(String.valueOf(qty_total));
                        ordobj.setPrice(String.valueOf(price));
                        ordobj.setPrice_without_tax(String.valueOf(sub_total));
                        prlist.set(index,ordobj);
                    }
                    else if (obj.getPre() != null && obj.getPre().size() > 0) {
                        String temp_id = "";
                        temp_id = obj.getDishid();
                        if (op.getPrefid() != null && op.getPrefid().trim().length() > 0) {
                            if (op.getPrefid().contains(",")) {
                                String str[] = op.getPrefid().split(",");
                                Arrays.sort(str);
                                temp_id = temp_id + "," + TextUtils.join(",", str);
                            } else {
                                temp_id = temp_id + "," + op.getPrefid();
                            }
                        }
                        if (pridlist.contains(temp_id)) {
                            int index = pridlist.indexOf(temp_id);
                            OrderDetailPojo ordobj = prlist.get(index);

                            long qty_total = Long.parseLong(ordobj.getQuantity()) + Long.parseLong(obj.getQuantity());

                            Double price = Double.parseDouble(ordobj.getPrice()) + Double.parseDouble(obj.getPrice());

                            Double sub_total = Double.parseDouble(ordobj.getPrice_without_tax()) + Double.parseDouble(obj.getPrice_without_tax());

                            ordobj.setQuantity(String.valueOf(qty_total));
                            ordobj.setPrice(String.valueOf(price));
                            ordobj.setPrice_without_tax(String.valueOf(sub_total));
                            prlist.set(index, ordobj);
                        } else {
                            pridlist.add(temp_id);
                            prlist.add(obj);
                        }
                    }
                    else if (obj.getWeight() != null && obj.getWeight().trim().length() > 0) {
                        // Weight and display name are joined with no separator between them, so
                        // dish "12" with weight "0.5" and unit "kg" gets the key "12,0.5kg".
                        String temp_id = obj.getDishid() + "," + obj.getWeight() + obj.getDisplay_name();

                        if (pridlist.contains(temp_id)) {
                            int index = pridlist.indexOf(temp_id);
                            OrderDetailPojo ordobj = prlist.get(index);

                            long qty_total = Long.parseLong(ordobj.getQuantity()) + Long.parseLong(obj.getQuantity());

                            Double price = Double.parseDouble(ordobj.getPrice()) + Double.parseDouble(obj.getPrice());

                            Double sub_total = Double.parseDouble(ordobj.getPrice_without_tax()) + Double.parseDouble(obj.getPrice_without_tax());

                            ordobj.setQuantity(String.valueOf(qty_total));
                            ordobj.setPrice(String.valueOf(price));
                            ordobj.setPrice_without_tax(String.valueOf(sub_total));
                            prlist.set(index, ordobj);
                        } else {
                            pridlist.add(temp_id);
                            prlist.add(obj);
                        }
                    } else {
                        pridlist.add(obj.getDishid());
                        prlist.add(obj);
                    }
                }
                // This runs once per detail and puts the same array under the same key each time,
                // so the final value holds every item built. If the order has no details, "order"
                // is never set.
                jsonObj.put("order", jsonarray);
            }
        } catch (JSONException e) {
            Log.d(TAG, "error items:" + e.getMessage());
        }
    }

}
