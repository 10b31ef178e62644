package com.brileno.royalpos.ordermaster;

import android.content.Context;
import android.view.View;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.brileno.royalpos.database.DBDishes;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.model.DishOrderPojo;
import com.brileno.royalpos.model.DishPojo;
import com.brileno.royalpos.model.OrderDetailPojo;
import com.brileno.royalpos.model.Order_DetailsPojo;
import com.brileno.royalpos.model.PreModel;
import com.brileno.royalpos.model.Tax;
import com.brileno.royalpos.model.TaxData;
import com.brileno.royalpos.model.VarPojo;
import com.brileno.royalpos.print.PrintFormat;

import de.greenrobot.event.EventBus;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

// Rebuilds the current order from the order details, either for editing or for reordering.
public class TodaysOrderDetailFragment extends Fragment implements View.OnClickListener {


    /**
     * The order is shared statically and must be set before resetOrder or reorder runs.
     */
    public static Order_DetailsPojo order;

    PrintFormat pf;
    String orderid = null, dis_per = "";
    BottomSheetDialog dialog = null;
    Context context;

    /**
     * Rebuilds the current order from the static order so it can be edited. The order keeps
     * orderid and its detail ids, and modifyOrder is posted when done.
     */
    void resetOrder() {
        // The clearorder event goes out before any line is checked, so the current order is
        // cleared even when a missing dish later stops the rebuild and nothing replaces it.
        EventBus.getDefault().post("clearorder");
        List<DishOrderPojo> dishorderlist = new ArrayList<>();
        List<Integer> selidlist = new ArrayList<>();
        List<OrderDetailPojo> orderdetails = order.getOrder_details();

        List<String> detailids = new ArrayList<>();
        boolean disableitem = false;
        double totaloff = 0.0;

        for (int i = 0; i < orderdetails.size(); i++) {
            OrderDetailPojo pojo = orderdetails.get(i);
            detailids.add(pojo.getOrderdetailid());

            Double newprice = 0.0;
            double disc = 0.0;
            Double dish_disc = 0.0;
            // When dis_per is a positive percentage, that share of the line price is subtracted
            // from the line's discount. The formatted result is written back onto pojo, so the
            // shared order itself changes. This needs pojo's discount to parse as a number.
            if (dis_per != null && !dis_per.isEmpty()) {
                disc = Double.parseDouble(dis_per);
                if (disc > 0.0) {
                    dish_disc = (Double.parseDouble(pojo.getPrice()) * disc) / 100.0;
                    newprice = (Double.parseDouble(pojo.getDiscount())) - dish_disc;
                    pojo.setDiscount(pf.setFormat(newprice.toString()));
                }
            }

            // pojo is for old orders data,dishes is data for disable item list
            long qtysold = Long.parseLong(pojo.getQuantity());
            double dtot, dp = Double.parseDouble(pojo.getPrice());
            DBDishes db = new DBDishes(context);
            DishOrderPojo dish = new DishOrderPojo();
            // The stored price is the total for the line, so it is divided back to a unit price.
            // For example, 300 for a quantity of 3 gives 100. The quantity must be a nonzero whole
            // number.
            dtot = dp / qtysold;

            dish.setPre(pojo.getPre());
            dish.setDishname(pojo.getDishname());
            dish.setIsnew(true);

            dish.setOrderdetailid(pojo.getOrderdetailid());
            dish.setDish_comment(pojo.getComment());

            dish.setDishid(pojo.getDishid());
            dish.setStatus(pojo.getStatus());
            dish.setQty(pojo.getQuantity());
            dish.setMrp(pojo.getMrp());
            dish.setSaving_amt(pojo.getSaving_amt() );

            // A null or blank sold_by falls back to "each".
            if (pojo.getSold_by() == null) {
                dish.setSold_by("each");
            } else {
                if (pojo.getSold_by().trim().isEmpty()) {
                    dish.setSold_by("each");
                } else
                    dish.setSold_by(pojo.getSold_by());
            }
            dish.setUnitid(pojo.getUnit_id());
            dish.setUnitname(pojo.getUnit_name());
            dish.setWeight(pojo.getWeight());
            dish.setSort_nm(pojo.getDisplay_name());
            dish.setPrice(String.valueOf(dtot));
            dish.setDiscount(pojo.getDiscount_amount());
            dish.setOffer(pojo.getOffers());
            dish.setTot_disc(pojo.getDiscount());

            if (pojo.getDiscount() != null && !pojo.getDiscount().trim().isEmpty()) {
                if (Double.parseDouble(pojo.getDiscount()) > 0.0) {
                    // totaloff gathers the line discounts as a negative sum. Discounts of 10 and 5
                    // give -15, which later becomes discount_amount in the order's discount JSON.
                    totaloff = totaloff - Double.parseDouble(pojo.getDiscount());

                    if (pojo.getOffers() != null && !pojo.getOffers().trim().isEmpty()) {
                        try {
                            JSONObject offerdata = new JSONObject(pojo.getOffers());
                            if (offerdata.has("discount_type")) {
                                offerdata.getString("discount_type").equals("bogo");
                            }

                        } catch (JSONException e) {

                        }

                    } else {
                        // This percentage applies only to discounts without offer JSON. For
                        // example, 20 off a line price of 200 gives 10.
                        Double dper = ((Double.parseDouble(pojo.getDiscount()) * 100.0) / dp);
                        dish.setDis_per(pf.setFormat(String.valueOf(dper)));
                    }
                }
            }
            // Every line's dish must still be in the local dish table. The first one that is not
            // shows a toast and ends the loop, so nothing is published to AppConst and modifyOrder
            // is not posted.
            DishPojo dishes = db.getDishData(pojo.getDishid(), context, null);
            if (dishes != null) {
                // The catalogue MRP replaces the order's MRP unless the order's value is an empty,
                // non-null string.
                if (dishes.getMrp() != null && !dishes.getMrp().isEmpty()) {
                    if (pojo.getMrp() == null)
                        dish.setMrp(dishes.getMrp());
                    else if (!pojo.getMrp().isEmpty())
                        dish.setMrp(dishes.getMrp());
                }

                // Saving amount follows the same rule as MRP. The catalogue value wins unless the
                // order holds an empty, non-null string.
                if (dishes.getSaving_amt() != null && !dishes.getSaving_amt().isEmpty()) {
                    if (pojo.getSaving_amt() == null)
                        dish.setSaving_amt(dishes.getSaving_amt());
                    else if (!pojo.getSaving_amt().isEmpty())
                        dish.setSaving_amt(dishes.getSaving_amt());
                }

                dish.setTax_data(dishes.getTax_data());
                dish.setPre(dishes.getPre());
                dish.setPreflag(dishes.getPreflag());
                dish.setAllow_open_price(dishes.getAllow_open_price());
                if (pojo.getTaxes_data() != null && !pojo.getTaxes_data().isEmpty()) {

                    double dtotaltax = 0.0;
                    double dtotaltaxper = 0.0;
                    for (Tax tax : pojo.getTaxes_data()) {
                        dtotaltax += Double.valueOf(Double.parseDouble(tax.getTax_value()));
                        dtotaltaxper += Double.parseDouble(tax.getTax_per());
                    }

                    // Tax values are totals for the line, so they are split per unit, while the
                    // percentages are summed. For example, taxes of 9 and 9 on a quantity of 2
                    // give a tax_amt of 9, and 2.5% plus 2.5% give a tot_tax of 5.
                    Double eachtaxamt = dtotaltax / Long.parseLong(pojo.getQuantity());

                    dish.setTax_amt(String.valueOf(eachtaxamt));
                    dish.setTot_tax(String.valueOf(dtotaltaxper));
                } else {

                    // There is no null check on the price without tax here, so this branch expects
                    // a non-null string.
                    if (!pojo.getPrice_without_tax().isEmpty()) {

                        if (Double.parseDouble(pojo.getPrice()) != Double.parseDouble(pojo.getPrice_without_tax())
                                && !dishes.getTax_data().isEmpty()) {

                            // The tax is derived from the gap between the price and the price
                            // without tax. For example, 236 against 200 on a quantity of 2 gives
                            // 18 per unit. tot_tax sums the catalogue tax values instead.
                            double pricediff = Double.parseDouble(pojo.getPrice()) - Double.parseDouble(pojo.getPrice_without_tax());
                            double totaltax = 0.0;
                            for (TaxData taxData : dishes.getTax_data()) {
                                totaltax += Double.parseDouble(taxData.getValue());
                            }

                            Double eachtaxamt = pricediff / Long.parseLong(pojo.getQuantity());

                            dish.setTax_amt(String.valueOf(eachtaxamt));
                            dish.setTot_tax(String.valueOf(totaltax));
                        } else {
                            dish.setTax_amt("0");
                            dish.setTot_tax("0");
                        }

                    } else {
                        dish.setTax_amt("0");
                        dish.setTot_tax("0");
                    }

                }

                // For lines with offer JSON, the catalogue tax amount replaces whichever amount
                // was computed above.
                if (pojo.getOffers() != null && !pojo.getOffers().trim().isEmpty())
                    dish.setTax_amt(dishes.getTax_amt());

                if (pojo.getPriceperdish() != null && !pojo.getPriceperdish().trim().isEmpty())
                    dish.setPriceperdish(pojo.getPriceperdish());
                else
                    dish.setPriceperdish(dishes.getPrice());

                Double price_per_dish_without_tax = 0.0;
                if (pojo.getPrice_without_tax() != null && !pojo.getPrice_without_tax().trim().isEmpty()) {

                    dish.setPriceper_without_tax(pojo.getPrice_per_dish_without_tax());
                    // The line's price without tax is a total, so it is divided by the quantity
                    // sold. For example, 200 over 2 gives 100.
                    price_per_dish_without_tax = Double.parseDouble(pojo.getPrice_without_tax()) / qtysold;
                } else {
                    dish.setPriceper_without_tax(dish.getPrice_without_tax());
                    // With no price without tax, the unit price minus the per-unit tax amount is
                    // used instead.
                    price_per_dish_without_tax = dtot - Double.parseDouble(dish.getTax_amt());
                }

                dish.setPrice_without_tax(String.valueOf(price_per_dish_without_tax));

                String prenm = "", prefid = "";
                if (pojo.getPreferences_json() != null && !pojo.getPreferences_json().isEmpty()) {

                    List<VarPojo> varlist = new ArrayList<>();
                    for (VarPojo varPojo : pojo.getPreferences_json()) {
                        if (!prenm.trim().isEmpty()) {
                            // This builds display text such as "2 X Name,1 X Other" and a matching
                            // comma-separated id list, in the same order.
                            prenm = prenm + "," + varPojo.getQuantity() + " X " + varPojo.getName();
                            prefid = prefid + "," + varPojo.getId();
                        } else {
                            prenm = varPojo.getQuantity() + " X " + varPojo.getName();
                            prefid = varPojo.getId();
                        }

                        VarPojo var = new VarPojo();
                        // Variation amounts are totals for their own quantity and are stored per
                        // unit. For example, 60 for 3 gives 20. The quantity must be a nonzero
                        // integer string.
                        Double amt = Double.parseDouble(varPojo.getAmount()) / Integer.parseInt(varPojo.getQuantity());
                        Double amt_wt = Double.parseDouble(varPojo.getAmount_wt()) / Integer.parseInt(varPojo.getQuantity());
                        var.setAmount(String.valueOf(amt));
                        var.setAmount_wt(String.valueOf(amt_wt));
                        var.setName(varPojo.getName());
                        var.setId(varPojo.getId());
                        var.setQuantity(varPojo.getQuantity());
                        varlist.add(var);
                    }


                    dish.setPrenm(prenm);
                    dish.setPrefid(prefid);
                    dish.setVarPojoList(varlist);
                } else {
                    if (pojo.getPre() != null && !pojo.getPre().isEmpty()) {
                        for (PreModel prn : pojo.getPre()) {
                            if (!prenm.trim().isEmpty()) {
                                prenm = prenm + "," + prn.getPrenm();
                                prefid = prefid + "," + prn.getPreid();
                            } else {
                                prenm = prn.getPrenm();
                                prefid = prn.getPreid();
                            }
                        }
                        dish.setPrenm(prenm);
                        dish.setPrefid(prefid);

                        dish.setVarPojoList(pojo.getPreferences_json());
                    } else {
                        dish.setPrenm("");
                        // A prefid of "0" marks a line with no preferences.
                        dish.setPrefid("0");
                    }

                }
                dish.setHsn_no(pojo.getHsn_no());
                dishorderlist.add(dish);
                // selidlist stays index-aligned with dishorderlist, with one dish id per added
                // line.
                selidlist.add(Integer.parseInt(pojo.getDishid()));
            } else {
                disableitem = true;
                Toast.makeText(context, pojo.getDishname() + " item disable so you can't update order.", Toast.LENGTH_SHORT).show();
                break;
            }

            // The combo flag and items from the catalogue are copied back onto the order's own
            // line.
            pojo.setCombo_flag(dishes.getCombo_flag());
            pojo.setCombo_item(dishes.getCombo_item());

        }

        // The order and the shared lists are touched only when every line resolved to a dish.
        if (!disableitem) {
            try {
                order.setOrder_id(orderid);
                order.setDetailIds(detailids);
                if (order.getDiscount() != null && !order.getDiscount().trim().isEmpty()) {
                    // A discount of "0" or an empty one is left as it is. Any other value must be
                    // a JSON object. If parsing fails, the lists are not published and modifyOrder
                    // is not posted, although the order id and detail ids are already set.
                    if (!order.getDiscount().equals("0")) {
                        JSONObject ob = new JSONObject(order.getDiscount());
                        ob.put("discount_amount", String.valueOf(totaloff));
                        order.setDiscount(String.valueOf(ob));
                    }
                }

                // The shared lists are cleared in place when they exist, so any holder of the same
                // list object sees the new contents.
                if (AppConst.dishorederlist == null)
                    AppConst.dishorederlist = new ArrayList<>();
                else
                    AppConst.dishorederlist.clear();

                if (AppConst.selidlist == null)
                    AppConst.selidlist = new ArrayList<>();
                else
                    AppConst.selidlist.clear();

                AppConst.dishorederlist.addAll(dishorderlist);
                AppConst.selidlist.addAll(selidlist);
                AppConst.isDelivered = false;

                if (dialog != null) {
                    if (dialog.isShowing())
                        dialog.dismiss();
                }

                // This is posted only after both shared lists are filled, so subscribers read the
                // rebuilt order.
                EventBus.getDefault().post("modifyOrder");
            } catch (JSONException ex) {

            }
        }
    }

    /**
     * Copies the order's lines into a new order and posts add_reorder. BOGO lines are dropped and
     * no id is carried over. Unlike resetOrder, there is no check for a missing dish, so each
     * line's dish must exist in the local table.
     */
    private void reorder() {
        List<OrderDetailPojo> orderdetails = order.getOrder_details();
        List<DishOrderPojo> dishorderlist = new ArrayList<>();
        List<Integer> selidlist = new ArrayList<>();
        boolean isCompletedOffer = false;
        for (int i = 0; i < orderdetails.size(); i++) {
            OrderDetailPojo pojo = orderdetails.get(i);

            // BOGO offer lines are left out of the reorder
            isCompletedOffer = false;
            long qtysold = Long.parseLong(pojo.getQuantity());
            double dtot, disc = 0.0, dp = Double.parseDouble(pojo.getPrice());
            Double dish_disc = 0.0;
            if (dis_per != null && !dis_per.isEmpty()) {
                disc = Double.parseDouble(dis_per);
                if (disc > 0.0) {
                    dish_disc = (Double.parseDouble(pojo.getPrice()) * disc) / 100.0;
                    Double newprice = (Double.parseDouble(pojo.getDiscount())) - dish_disc;
                    pojo.setDiscount(pf.setFormat(newprice.toString()));
                }
            }

            // pojo is for old orders data,dishes is data for disable item list

            dtot = (dp / qtysold);

            DishOrderPojo dish = new DishOrderPojo();
            dish.setPre(pojo.getPre());
            dish.setDishname(pojo.getDishname());
            dish.setIsnew(true);
            dish.setDish_comment(pojo.getComment());
            dish.setDishid(pojo.getDishid());
            dish.setStatus(pojo.getStatus());
            dish.setQty(pojo.getQuantity());

            if (pojo.getSold_by() == null) {
                dish.setSold_by("each");
            } else {
                if (pojo.getSold_by().trim().isEmpty()) {
                    dish.setSold_by("each");
                } else
                    dish.setSold_by(pojo.getSold_by());
            }

            dish.setUnitid(pojo.getUnit_id());
            dish.setUnitname(pojo.getUnit_name());
            dish.setWeight(pojo.getWeight());
            dish.setSort_nm(pojo.getDisplay_name());
            dish.setPrice(String.valueOf(dtot));
            dish.setDiscount(pojo.getDiscount_amount());

            dish.setOffer(pojo.getOffers());
            dish.setTot_disc(pojo.getDiscount());

            if (pojo.getDiscount() != null && !pojo.getDiscount().trim().isEmpty()) {
                if (Double.parseDouble(pojo.getDiscount()) > 0.0) {

                    if (pojo.getOffers() != null && !pojo.getOffers().trim().isEmpty()) {
                        try {
                            JSONObject offerdata = new JSONObject(pojo.getOffers());
                            if (offerdata.has("discount_type")) {
                                // Only a discount_type of exactly "bogo" marks the line to be
                                // skipped. Malformed offer JSON leaves the line in.
                                if (offerdata.getString("discount_type").equals("bogo"))
                                    isCompletedOffer = true;
                            }

                        } catch (JSONException e) {

                        }

                    } else {
                        Double dper = ((Double.parseDouble(pojo.getDiscount()) * 100.0) / dp);
                        dish.setDis_per(pf.setFormat(String.valueOf(dper)));
                    }
                }
            }

            DBDishes db = new DBDishes(context);
            DishPojo dishes = db.getDishData(pojo.getDishid(), context, null);
            dish.setTax_data(dishes.getTax_data());
            dish.setPre(dishes.getPre());
            dish.setPreflag(dishes.getPreflag());
            dish.setAllow_open_price(dishes.getAllow_open_price());

            // Purchased and used unit fields are copied only for dishes sold by weight.
            if (dishes.getSold_by() != null && dishes.getSold_by().equals("weight")) {
                dish.setPurchased_unit_id(dishes.getPurchased_unit_id());
                dish.setPurchased_unit_name(dishes.getPurchased_unit_name());
                dish.setUsed_unit_id(dishes.getUsed_unit_id());
                dish.setUsed_unit_name(dishes.getUsed_unit_name());
            }

            if (pojo.getTaxes_data() != null && !pojo.getTaxes_data().isEmpty()) {

                double dtotaltax = 0.0;
                double dtotaltaxper = 0.0;
                for (Tax tax : pojo.getTaxes_data()) {

                    dtotaltax += Double.valueOf(Double.parseDouble(tax.getTax_value()));
                    dtotaltaxper += Double.parseDouble(tax.getTax_per());
                }

                Double eachtaxamt = dtotaltax / Long.parseLong(pojo.getQuantity());

                dish.setTax_amt(String.valueOf(eachtaxamt));
                dish.setTot_tax(String.valueOf(dtotaltaxper));
            } else {

                if (!pojo.getPrice_without_tax().isEmpty()) {

                    if (Double.parseDouble(pojo.getPrice()) != Double.parseDouble(pojo.getPrice_without_tax())
                            && !dishes.getTax_data().isEmpty()) {

                        double pricediff = Double.parseDouble(pojo.getPrice()) - Double.parseDouble(pojo.getPrice_without_tax());
                        double totaltax = 0.0;
                        for (TaxData taxData : dishes.getTax_data()) {
                            totaltax += Double.parseDouble(taxData.getValue());
                        }

                        Double eachtaxamt = pricediff / Long.parseLong(pojo.getQuantity());

                        dish.setTax_amt(String.valueOf(eachtaxamt));
                        dish.setTot_tax(String.valueOf(totaltax));
                    } else {
                        dish.setTax_amt("0");
                        dish.setTot_tax("0");
                    }

                } else {
                    dish.setTax_amt("0");
                    dish.setTot_tax("0");
                }

            }

            if (pojo.getOffers() != null && !pojo.getOffers().trim().isEmpty())
                dish.setTax_amt(dishes.getTax_amt());

            if (pojo.getPriceperdish() != null && !pojo.getPriceperdish().trim().isEmpty())
                dish.setPriceperdish(pojo.getPriceperdish());
            else
                dish.setPriceperdish(dishes.getPrice());

            Double price_per_dish_without_tax = 0.0;
            if (pojo.getPrice_without_tax() != null && !pojo.getPrice_without_tax().trim().isEmpty()) {

                dish.setPriceper_without_tax(pojo.getPrice_per_dish_without_tax());
                price_per_dish_without_tax = Double.parseDouble(pojo.getPrice_without_tax()) / qtysold;
            } else {
                dish.setPriceper_without_tax(dish.getPrice_without_tax());
                price_per_dish_without_tax = dtot - Double.parseDouble(dish.getTax_amt());
            }

            dish.setPrice_without_tax(String.valueOf(price_per_dish_without_tax));

            String prenm = "", prefid = "";
            if (pojo.getPreferences_json() != null && !pojo.getPreferences_json().isEmpty()) {

                List<VarPojo> varlist = new ArrayList<>();
                for (VarPojo varPojo : pojo.getPreferences_json()) {
                    if (!prenm.trim().isEmpty()) {
                        prenm = prenm + "," + varPojo.getQuantity() + " X " + varPojo.getName();
                        prefid = prefid + "," + varPojo.getId();
                    } else {
                        prenm = varPojo.getQuantity() + " X " + varPojo.getName();
                        prefid = varPojo.getId();
                    }

                    VarPojo var = new VarPojo();
                    Double amt = Double.parseDouble(varPojo.getAmount()) / Integer.parseInt(varPojo.getQuantity());
                    Double amt_wt = Double.parseDouble(varPojo.getAmount_wt()) / Integer.parseInt(varPojo.getQuantity());
                    var.setAmount(String.valueOf(amt));
                    var.setAmount_wt(String.valueOf(amt_wt));
                    var.setName(varPojo.getName());
                    var.setId(varPojo.getId());
                    var.setQuantity(varPojo.getQuantity());
                    varlist.add(var);
                }


                dish.setPrenm(prenm);
                dish.setPrefid(prefid);
                dish.setVarPojoList(varlist);
            } else {
                if (pojo.getPre() != null && !pojo.getPre().isEmpty()) {
                    for (PreModel prn : pojo.getPre()) {
                        if (!prenm.trim().isEmpty()) {
                            prenm = prenm + "," + prn.getPrenm();
                            prefid = prefid + "," + prn.getPreid();
                        } else {
                            prenm = prn.getPrenm();
                            prefid = prn.getPreid();
                        }
                    }
                    dish.setPrenm(prenm);
                    dish.setPrefid(prefid);

                    dish.setVarPojoList(pojo.getPreferences_json());
                } else {
                    dish.setPrenm("");
                    dish.setPrefid("0");
                }

            }
            dish.setHsn_no(pojo.getHsn_no());
            // Skipped lines are left out of both lists, so the two stay aligned.
            if (!isCompletedOffer) {
                dishorderlist.add(dish);
                selidlist.add(Integer.parseInt(pojo.getDishid()));
            }

        }

        if (AppConst.dishorederlist == null)
            AppConst.dishorederlist = new ArrayList<>();
        else
            AppConst.dishorederlist.clear();


        if (AppConst.selidlist == null)
            AppConst.selidlist = new ArrayList<>();
        else
            AppConst.selidlist.clear();


        AppConst.dishorederlist.addAll(dishorderlist);
        AppConst.selidlist.addAll(selidlist);

        // This is posted after both shared lists hold the copied lines.
        EventBus.getDefault().post("add_reorder");

    }



}
