/*
 * Keeps free and discounted offer lines in step with the shared order lists in AppConst. When an
 * order line is added or changed, getOffer or updateQtyItem looks up the offer from
 * DBDishes.bogoOffersByItem. Free dishes from that offer are added to the static offerItemList,
 * either automatically or through a selection dialog built on CustomListAdapter. The paid lines
 * get the same key and time, and sortOffer then swaps lines so the higher-valued dishes stay paid.
 * removeItem and updateOfferNew shrink or drop free lines as paid quantities fall, while
 * addReeloOfferItems and revertReeloItems apply a response-driven discount over a snapshot of the
 * order list and restore it. Changes are reported through refreshListNew, so setResult must be
 * called first.
 */
package com.brileno.royalpos.helper;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brileno.royalpos.PlaceOrder;
import com.brileno.royalpos.R;
import com.brileno.royalpos.database.DBDiscount;
import com.brileno.royalpos.database.DBDishes;
import com.brileno.royalpos.model.DiscountPojo;
import com.brileno.royalpos.model.DishOrderPojo;
import com.brileno.royalpos.model.DishPojo;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.TaxData;
import com.brileno.royalpos.print.PrintFormat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfferHelper {

    /**
     * Callback that refreshListNew invokes so the screen can redraw the order and offer lists.
     */
    public interface HandleResult {
        void updateList();
    }

    /**
     * Set by setResult; refreshListNew calls it without a null check, so it must be set before any
     * method here that refreshes.
     */
    HandleResult handleResult;

    public void setResult(HandleResult handleResult) {
        this.handleResult = handleResult;
    }

    /**
     * Static, so every OfferHelper instance sees the same offer lines. Each index pairs with the
     * same index in offerIds, and every add, set or remove below touches both lists together to
     * keep that pairing.
     */
    public static List<DishOrderPojo> offerItemList = new ArrayList<>();
    /**
     * Offer key per offer line: offer id and paid item id joined by an underscore for item offers,
     * or the reelo_offer discount id and dish id for response discounts.
     */
    public static List<String> offerIds = new ArrayList<>();
    Context context;
    /**
     * Selection dialog; stays null until openItemDialogNew runs, and while it is showing
     * refreshListNew holds back updates.
     */
    Dialog dialog;
    String TAG = "OfferHelper";
    /**
     * Order-list indexes of paid lines tagged by addOfferNew in the current offer pass; sortOffer
     * reads them, then clears this list and offerNewItem.
     */
    List<Integer> mainNewItem = new ArrayList<>();
    /**
     * offerItemList indexes of the free lines added in the current offer pass.
     */
    List<Integer> offerNewItem = new ArrayList<>();
    PrintFormat pf;

    public OfferHelper(Context context) {
        this.context = context;
        pf = new PrintFormat(context);
        mainNewItem.clear();
        offerNewItem.clear();
    }

    /**
     * Starts a fresh offer pass for the order line at pos; an out-of-range pos only refreshes the
     * list.
     */
    public void getOffer(int pos) {
        mainNewItem.clear();
        offerNewItem.clear();
        DishOrderPojo pojo = null;
        if (AppConst.dishorederlist.size() > pos)
            pojo = AppConst.dishorederlist.get(pos);
        else {
            refreshListNew();
            return;
        }

        // A null result means no offer applies to this line, so the list is only refreshed.
        JSONObject res = new DBDishes(context).bogoOffersByItem(pojo);
        if (res != null) {
            try {
                // free_item_id is a comma-separated list of free dish ids.
                String items[] = res.getString("free_item_id").split(",");
                // With auto selection each listed dish is added once, with a per-set count of 1,
                // and sortOffer runs after all are added. Otherwise the user picks dishes and
                // quantities in a dialog whose save button does the same.
                if (res.getString("auto_selection").equals("true")) {
                    for (String s : items)
                        addOfferNew(s, res, 1, pojo, pos);
                    sortOffer();
                } else {
                    openItemDialogNew(res, pojo, pos);
                }
            } catch (JSONException e) {
                Log.d(TAG, "error1:" + e.getMessage());
            }
        } else
            refreshListNew();
    }

    /**
     * Ranks the new paid and free lines by value and swaps any free line that outranks a paid
     * line, so the cheaper dishes end up free.
     */
    private void sortOffer() {
        List<String> sortIndex = new ArrayList<>();
        List<Double> sortValue = new ArrayList<>();
        // Builds sortIndex as tags ordered by line value (qty times price) from highest to lowest,
        // with sortValue holding each value at the same index. A new value goes before the first
        // smaller one, so equal values keep arrival order.
        for (int i : mainNewItem) {
            DishOrderPojo pojo = AppConst.dishorederlist.get(i);
            Double tot = Integer.parseInt(pojo.getQty()) * Double.parseDouble(pojo.getPrice());
            if (sortIndex.isEmpty()) {
                sortIndex.add("m-" + i);
                sortValue.add(tot);
            } else {
                boolean isAdd = false;
                for (int j = 0; j < sortIndex.size(); j++) {
                    if (sortValue.get(j) < tot) {
                        sortIndex.add(j, "m-" + i);
                        sortValue.add(j, tot);
                        isAdd = true;
                        break;
                    }
                }
                if (!isAdd) {
                    sortIndex.add("m-" + i);
                    sortValue.add(tot);
                }
            }
        }

        // Free lines are merged into the same ranking, tagged o- with their offerItemList index.
        for (int o : offerNewItem) {
            DishOrderPojo pojo = offerItemList.get(o);
            Double tot = Integer.parseInt(pojo.getQty()) * Double.parseDouble(pojo.getPrice());
            boolean isAdd = false;
            for (int j = 0; j < sortIndex.size(); j++) {
                if (sortValue.get(j) < tot) {
                    sortIndex.add(j, "o-" + o);
                    sortValue.add(j, tot);
                    isAdd = true;
                    break;
                }
            }
            if (!isAdd) {
                sortIndex.add("o-" + o);
                sortValue.add(tot);
            }
        }

        // The first mainNewItem.size() slots are where paid lines should rank. Each free line
        // found there is swapped with the first paid line ranked below them. Example: a paid line
        // worth 100 (m-0) and a free line worth 150 (o-0) give [o-0, m-0]; slot 0 holds o-0, so
        // the 150 dish becomes paid and the 100 dish becomes free.
        for (int i = 0; i < mainNewItem.size(); i++) {
            String sort = sortIndex.get(i);
            if (sort.startsWith("o-")) {
                for (int m = mainNewItem.size(); m < sortIndex.size(); m++) {
                    String sort2 = sortIndex.get(m);
                    if (sort2.startsWith("m-")) {
                        int offNo = Integer.parseInt(sort.replace("o-", ""));
                        int selMainIndx = Integer.parseInt(sort2.replace("m-", ""));
                        //replacing item
                        DishOrderPojo res2 = offerItemList.get(offNo);
                        String res = res2.getOffer();
                        DishOrderPojo mainPojo = AppConst.dishorederlist.get(selMainIndx);
                        // The paid line takes over the offer data and its whole line value as
                        // discount, using the price without tax when that setting is on.
                        mainPojo.setOffer(res);
                        mainPojo.setMax_qty(res2.getMax_qty());
                        mainPojo.setDiscount(mainPojo.getPrice());
                        double td = Integer.parseInt(mainPojo.getQty());
                        double tot = td * Double.parseDouble(mainPojo.getPrice());
                        if(M.isCustomAllow(M.discount_price_without_tax,context)){
                            tot = td * Double.parseDouble(mainPojo.getPrice_without_tax());
                        }
                        mainPojo.setTot_disc(tot + "");
                        // It moves into the free line's slot; its key comes from the bogo id
                        // addOfferNew set on paid lines, which equals the offer key.
                        offerItemList.set(offNo, mainPojo);
                        offerIds.set(offNo, mainPojo.getBogoId());

                        // The former free line loses its offer fields and discount, then takes the
                        // paid line's order index, with its dish id put into selidlist so both
                        // order lists stay aligned.
                        res2.setOffer("");
                        res2.setTot_disc("0");
                        res2.setDiscount("");
                        res2.setMax_qty("");
                        AppConst.dishorederlist.set(selMainIndx, res2);
                        AppConst.selidlist.set(selMainIndx, Integer.parseInt(res2.getDishid()));
                        // Blanking the used tag stops a later free line from swapping with the
                        // same paid line.
                        sortIndex.set(m, "");
                        break;
                    }
                }
            }
        }
        // The indexes only hold for this pass, so they are dropped before the refresh.
        mainNewItem.clear();
        offerNewItem.clear();
        refreshListNew();
    }

    //remove item from order list
    public void removeItem(int pos) {
        // tm and res stay null when pos is out of range, so only a refresh happens.
        String tm = null, res = null;
        if (AppConst.dishorederlist.size() > pos) {
            DishOrderPojo regPojo = AppConst.dishorederlist.get(pos);
            tm = regPojo.getTm();
            res = regPojo.getBogoId();
            AppConst.dishorederlist.remove(pos);
            AppConst.selidlist.remove(pos);
        }

        // Only a removed line that carried an offer key needs offer cleanup.
        if (res != null && !res.isEmpty()) {
            //remove offer for main order list
            if (!AppConst.dishorederlist.isEmpty()) {
                // If another order line still has the same key and time, the offer survives:
                // updateQtyItem recomputes the free quantity from the remaining paid lines and the
                // method returns.
                for (int i = 0; i < AppConst.dishorederlist.size(); i++) {
                    DishOrderPojo pojo = AppConst.dishorederlist.get(i);
                    if (pojo.getBogoId() != null && pojo.getTm() != null) {
                        if (pojo.getBogoId().equals(res) && pojo.getTm().equals(tm)) {
                            updateQtyItem(i);
                            refreshListNew();
                            return;
                        }
                    }
                }
            }

            //remove item from offer list
            if (Collections.frequency(offerIds, res) == 1) {
                int offIdx = offerIds.indexOf(res);
                offerItemList.remove(offIdx);
                offerIds.remove(offIdx);
            }
            for (int i = offerItemList.size() - 1; i >= 0; i--) {
                DishOrderPojo pojo = offerItemList.get(i);
                if (pojo.getBogoId() != null && pojo.getTm() != null) {
                    if (res.equals(pojo.getBogoId()) && pojo.getTm().equals(tm)) {
                        offerItemList.remove(i);
                        offerIds.remove(i);
                    }
                }
            }
        }
        refreshListNew();
    }

    //update qty if item added to order list
    public void updateQtyItem(int pos) {
        // Recomputes free quantities after the line at pos changed; a line without an offer key
        // gets a fresh lookup through getOffer instead.
        DishOrderPojo pojo = AppConst.dishorederlist.get(pos);
        String res = pojo.getBogoId();
        String tm = pojo.getTm();
        if (res != null && !res.isEmpty()) {
            // totQty sums the quantities of every order line sharing this key and time, which are
            // all paid lines of this offer instance.
            int totQty = 0;
            for (int i = 0; i < AppConst.dishorederlist.size(); i++) {
                DishOrderPojo pojo2 = AppConst.dishorederlist.get(i);
                if (pojo2.getBogoId() != null && pojo2.getTm() != null) {
                    if (pojo2.getBogoId().equals(res) && pojo2.getTm().equals(tm)) {
                        totQty = totQty + Integer.parseInt(pojo2.getQty());
                    }
                }

            }

            // Each matching free line is resized from that total and its own max_qty; walking
            // backward matters because updateOfferNew may remove the line at i.
            for (int i = offerItemList.size() - 1; i >= 0; i--) {
                DishOrderPojo rPojo = offerItemList.get(i);
                if (rPojo.getBogoId().equals(res) && rPojo.getTm().equals(tm)) {
                    updateOfferNew(rPojo, totQty, i, Integer.parseInt(rPojo.getMax_qty()));
                }
            }

            refreshListNew();
        } else {
            getOffer(pos);
        }
    }

    // refresh order list
    private void refreshListNew() {
        // While the selection dialog is open the update is skipped; its dismiss listener refreshes
        // once it closes.
        if (dialog == null || !dialog.isShowing())
            handleResult.updateList();
    }

    //show dialog for free items for user selection
    private void openItemDialogNew(JSONObject res, DishOrderPojo orderPojo, int pos) {
        // Lists the offer's free dishes; the adapter caps the total picked quantity at
        // free_item_qty.
        try {
            DBDishes db = new DBDishes(context);
            List<DishPojo> itemList = db.getItemList(res.getString("free_item_id"), context, PlaceOrder.action);
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_offer_items);

            Button okbtn = (Button) dialog.findViewById(R.id.btnclose);
            okbtn.setTypeface(AppConst.font_regular(context));
            Button savebtn = (Button) dialog.findViewById(R.id.btnsave);
            savebtn.setTypeface(AppConst.font_regular(context));
            ListView lvprintoption = (ListView) dialog.findViewById(R.id.lvitems);
            TextView tvtitle = (TextView) dialog.findViewById(R.id.tvtitle);
            tvtitle.setText("Select Items (Allow " + res.getString("free_item_qty") + " Items)");

            CustomListAdapter adapter = new CustomListAdapter(context, itemList, Integer.parseInt(res.getString("free_item_qty")));
            lvprintoption.setAdapter(adapter);

            // Save adds each picked dish with its picked quantity as the per-set count. sList and
            // qList share indexes, so count walks both, and sortOffer runs only when something was
            // picked.
            savebtn.setOnClickListener(v -> {
                List<DishPojo> sList = adapter.getList();
                List<String> qList = adapter.getQtyList();
                if (sList != null && !sList.isEmpty()) {
                    int count = 0;
                    for (DishPojo itemPojo : sList) {
                        addOfferNew(itemPojo.getDishid(), res, Integer.parseInt(qList.get(count)), orderPojo, pos);
                        count++;
                    }
                    sortOffer();
                }
                dialog.dismiss();
            });

            okbtn.setOnClickListener(v -> dialog.dismiss());

            // Dismissal from either button triggers the refresh that was held back while the
            // dialog showed.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    refreshListNew();
                }
            });
            dialog.show();
        } catch (JSONException e) {
        }
    }

    /**
     * Creates one free line for dish id and tags the paid lines it relies on; no is the free
     * quantity per completed set.
     */
    private void addOfferNew(String id, JSONObject res, int no, DishOrderPojo mainPojo, int pos) {
        try {
            DBDishes db = new DBDishes(context);
            // cart_paid_item_pos, when present, lists comma-separated order-list indexes of the
            // paid lines this offer covers.
            String paid_item_pos[] = null;
            if (res.has("cart_paid_item_pos"))
                paid_item_pos = res.getString("cart_paid_item_pos").split(",");

            int paid_item_min_qty = Integer.parseInt(res.getString("paid_item_min_qty"));
            int cart_paid_item_qty = res.getInt("cart_paid_item_qty");
            // Integer division counts completed sets: 5 paid units, a minimum of 2 and no = 2 give
            // (5 / 2) * 2 = 4 free. A minimum of 0 throws ArithmeticException, which the last
            // catch logs, and no line is added.
            int qty = (cart_paid_item_qty / paid_item_min_qty) * no;

            DishPojo dishPojo = db.getDishData(id, context, PlaceOrder.action);

            // The discount equals the full value of the free quantity, so the line costs nothing;
            // the price without tax is used when that setting is on.
            double tot = qty * Double.parseDouble(dishPojo.getPrice());
            if(M.isCustomAllow(M.discount_price_without_tax,context)){
                tot = qty * Double.parseDouble(dishPojo.getPrice_without_tax());
            }

            // Sums the values of the dish's tax entries into one total stored on the line.
            float tot_tax = 0;
            List<TaxData> tlist = dishPojo.getTax_data();
            if (tlist != null && dishPojo.getTax_data().size() > 0)
                for (TaxData t : dishPojo.getTax_data())
                    tot_tax = tot_tax + Float.parseFloat(t.getValue());

            DishOrderPojo pojo = new DishOrderPojo();
            pojo.setDishid(dishPojo.getDishid());
            pojo.setDishname(dishPojo.getDishname());
            pojo.setQty(qty + "");
            // max_qty keeps no, which updateOfferNew later multiplies by the number of completed
            // sets.
            pojo.setMax_qty(no + "");
            pojo.setIsnew(true);
            pojo.setStatus("0");
            pojo.setPrefid("0");
            pojo.setPrice(pf.setFormat(dishPojo.getPrice()));
            pojo.setPriceperdish(pf.setFormat(dishPojo.getPrice()));
            pojo.setPriceper_without_tax(pf.setFormat(dishPojo.getPrice_without_tax()));
            pojo.setPrice_without_tax(pf.setFormat(dishPojo.getPrice_without_tax()));
            pojo.setDiscount(dishPojo.getPrice());
            pojo.setTot_disc(pf.setFormat(tot + ""));
            // Stored as given; updateOfferNew later parses this string as JSON and reads
            // paid_item_min_qty from it.
            pojo.setOffer(res.getString("origin"));
            pojo.setCusineid(dishPojo.getCusineid());
            pojo.setDescription(dishPojo.getDescription());
            pojo.setDishimage(dishPojo.getDishimage());
            pojo.setPreflag(dishPojo.getPreflag());
            pojo.setPre(dishPojo.getPre());
            pojo.setInventory_item(dishPojo.getInventory_item());
            pojo.setDish_comment("");
            pojo.setHsn_no(dishPojo.getHsn_no());
            pojo.setTot_tax(tot_tax + "");
            pojo.setSold_by(dishPojo.getSold_by());
            // Copying the paid line's tm and building the key from offer id and paid item id is
            // what lets removeItem and updateQtyItem find this free line again.
            pojo.setTm(mainPojo.getTm());
            String bogoId = res.getString("id") + "_" + res.getString("paid_item_id");
            pojo.setBogoId(bogoId);
            offerItemList.add(pojo);
            offerIds.add(bogoId);
            // The new index is queued for sortOffer.
            offerNewItem.add(offerItemList.size() - 1);


            // Each paid line gets the same key and time; mainNewItem keeps each index once even
            // when several free dishes come from the same offer.
            if (paid_item_pos != null && paid_item_pos.length > 0) {
                for (String p : paid_item_pos) {
                    DishOrderPojo pojo2 = AppConst.dishorederlist.get(Integer.parseInt(p));
                    pojo2.setBogoId(bogoId);
                    pojo2.setTm(mainPojo.getTm());
                    AppConst.dishorederlist.set(Integer.parseInt(p), pojo2);
                    if (!mainNewItem.contains(Integer.parseInt(p))) {
                        mainNewItem.add(Integer.parseInt(p));
                    }

                }
            }
            // When ItemHelper.rTax is set, ItemHelper adjusts the line just added.
            if (ItemHelper.rTax)
                new ItemHelper(context).modifyOfferItem(offerItemList.size() - 1);
            refreshListNew();
        } catch (JSONException e) {
            Log.d(TAG, "error2:" + e.getMessage());
        } catch (Exception e) {
            Log.d(TAG, "error21:" + e.getMessage());
        }
    }

    //update offer items
    private void updateOfferNew(DishOrderPojo pojo, int qty, int pos, int max_qty) {
        // Example: 3 paid units, a minimum of 2 and max_qty 1 give (3 / 2) * 1 = 1 free; dropping
        // to 1 paid unit gives 0.
        try {
            int paid_item_min_qty = Integer.parseInt(new JSONObject(pojo.getOffer()).getString("paid_item_min_qty"));
            int nqty = (qty / paid_item_min_qty) * max_qty;
            // At zero the free line and its key are removed, and paid lines with the same key and
            // time lose their key, so a later updateQtyItem on them runs getOffer again.
            if (nqty == 0) {
                String bogoId = pojo.getBogoId();
                offerItemList.remove(pos);
                offerIds.remove(pos);
                for (int i = 0; i < AppConst.dishorederlist.size(); i++) {
                    DishOrderPojo rPojo = AppConst.dishorederlist.get(i);

                    if (rPojo.getBogoId() != null && rPojo.getBogoId().equals(bogoId) && rPojo.getTm().equals(pojo.getTm())) {
                        rPojo.setBogoId(null);
                        AppConst.dishorederlist.set(i, rPojo);
                    }
                }
            } else {
                // Otherwise quantity and discount are resized, the discount again being the full
                // value of the free quantity.
                double tot = nqty * Double.parseDouble(pojo.getPriceperdish());
                if(M.isCustomAllow(M.discount_price_without_tax,context)){
                    tot = nqty * Double.parseDouble(pojo.getPrice_without_tax());
                }
                pojo.setQty(nqty + "");
                pojo.setTot_disc(pf.setFormat(tot + ""));
                offerItemList.set(pos, pojo);
            }
            // Skipped at zero because pos no longer holds this line.
            if (ItemHelper.rTax && nqty != 0)
                new ItemHelper(context).modifyOfferItem(pos);
            refreshListNew();
        } catch (JSONException e) {
            Log.d(TAG, "error2:" + e.getMessage());
        }
    }

    //called when reelo offer applied
    public void addReeloOfferItems(JSONObject response) {
        // Moves lines named in the response products into the offer list, discounted by the
        // response's discount_type and discount_value.
        try {
            JSONArray products = response.getJSONArray("products");
            DBDiscount dbDiscount = new DBDiscount(context);
            // The first stored discount of type reelo_offer supplies the id used in every key
            // built below.
            DiscountPojo pojo1 = dbDiscount.getDiscountByType("reelo_offer").get(0);

            // Snapshots order ids and lines before any change so revertReeloItems can restore
            // them.
            AppConst.tempIdList = new ArrayList<>();
            AppConst.tempIdList.addAll(AppConst.selidlist);

            AppConst.tempItemList = new ArrayList<>();
            AppConst.tempItemList.addAll(AppConst.dishorederlist);


            // Built once before the loop and stored on each offered line as its offer string.
            JSONObject offerObj = new JSONObject();
            offerObj.put("id", pojo1.getId());
            offerObj.put("discount_amt", pojo1.getDiscount_amt());
            offerObj.put("discount_type", pojo1.getDiscount_type());
            offerObj.put("name", pojo1.getName());
            offerObj.put("discount_percentage", pojo1.getDiscount_percentage());
            offerObj.put("type", pojo1.getType());

            for (int i = 0; i < products.length(); i++) {
                JSONObject rec = products.getJSONObject(i);
                int selId = rec.getInt("_id");
                String selId1 = selId + "";
                int qty = rec.getInt("quantity");
                double disc_amount = 0;
                double disc_percent = 0;

                boolean removeTax = M.isCustomAllow(M.discount_price_without_tax, context);
                // percentage fills the percent and fixed fills the amount; any other type leaves
                // both at zero, so the discount stays 0.
                if (response.getString("discount_type").equals("percentage")) {
                    disc_percent = Double.parseDouble(response.getString("discount_value"));
                    pojo1.setDiscount_type("percentage");
                    pojo1.setDiscount_percentage(disc_percent + "");
                } else if (response.getString("discount_type").equals("fixed")) {
                    disc_amount = Double.parseDouble(response.getString("discount_value"));
                    pojo1.setDiscount_type("amount");
                    pojo1.setDiscount_amt(disc_amount + "");
                }
                // When the id string occurs exactly once in selidlist, that single line is
                // discounted, but only if it holds at least the requested quantity.
                if (Collections.frequency(AppConst.selidlist, selId1) == 1) {
                    int lpos = AppConst.selidlist.indexOf(selId);
                    DishOrderPojo sPojo = AppConst.dishorederlist.get(lpos);
                    if (Integer.parseInt(sPojo.getQty()) >= qty) {
                        // Unit price: lines flagged new use the stored price; other lines divide
                        // the stored price by their quantity.
                        double price = removeTax ? Double.parseDouble(sPojo.getPrice_without_tax()) : Double.parseDouble(sPojo.getPrice());
                        if (!sPojo.isIsnew())
                            price = removeTax ? Double.parseDouble(sPojo.getPrice_without_tax()) / Integer.parseInt(sPojo.getQty()) :
                                    Double.parseDouble(sPojo.getPrice()) / Integer.parseInt(sPojo.getQty());
                        double tot = 0;
                        // A fixed amount is capped at the unit price: 100 on a unit price of 80
                        // gives 80 per unit, 30 gives 30 per unit; 10 percent of 80 for qty 2
                        // gives 2 * 8 = 16.
                        if (disc_amount > 0) {
                            tot = disc_amount < price ? qty * disc_amount : qty * price;
                        } else if (disc_percent > 0) {
                            tot = qty * ((price * disc_percent) / 100.00);
                        }
                        sPojo.setTot_disc(tot + "");
                        sPojo.setOffer(offerObj + "");
                        sPojo.setBogoId(pojo1.getId() + "_" + selId);
                        offerItemList.add(sPojo);
                        offerIds.add(pojo1.getId() + "_" + selId);
                        // A line whose quantity matches moves whole to the offer list; otherwise a
                        // copy with the leftover quantity and no offer data stays in the order
                        // list.
                        if (Integer.parseInt(sPojo.getQty()) == qty) {
                            AppConst.dishorederlist.remove(lpos);
                            AppConst.selidlist.remove(lpos);
                        } else {
                            DishOrderPojo xpojo = new DishOrderPojo().setData(sPojo);
                            xpojo.setTot_disc("");
                            xpojo.setOffer("");
                            xpojo.setBogoId(null);
                            xpojo.setQty((Integer.parseInt(sPojo.getQty()) - qty) + "");
                            AppConst.dishorederlist.set(lpos, xpojo);
                        }
                    }
                } else
                    for (int j = 0; j < AppConst.dishorederlist.size(); j++) {
                        // Works on a copy, so the order line changes only through the set or
                        // remove below.
                        DishOrderPojo tPojo = new DishOrderPojo().setData(AppConst.dishorederlist.get(j));
                        if (tPojo.getDishid().equals(selId1)) {
                            int offQty;
                            // Takes at most what this line holds.
                            if (Integer.parseInt(tPojo.getQty()) >= qty)
                                offQty = qty;
                            else
                                offQty = Integer.parseInt(tPojo.getQty());

                            if (offQty > 0) {
                                double price = removeTax ? Double.parseDouble(tPojo.getPrice_without_tax()) : Double.parseDouble(tPojo.getPrice());
                                if (!tPojo.isIsnew())
                                    price = removeTax ? Double.parseDouble(tPojo.getPrice_without_tax()) / Integer.parseInt(tPojo.getQty()) :
                                            Double.parseDouble(tPojo.getPrice()) / Integer.parseInt(tPojo.getQty());
                                double tot = 0;
                                if (disc_amount > 0) {
                                    tot = disc_amount < price ? offQty * disc_amount : offQty * price;
                                } else if (disc_percent > 0) {
                                    tot = offQty * ((price * disc_percent) / 100.00);
                                }

                                tPojo.setTot_disc(tot + "");
                                tPojo.setOffer(offerObj + "");
                                tPojo.setBogoId(pojo1.getId() + "_" + selId);
                                offerItemList.add(tPojo);
                                offerIds.add(pojo1.getId() + "_" + selId);
                                // Removal shifts later lines down, so j-- revisits the same index.
                                if (Integer.parseInt(tPojo.getQty()) == offQty) {
                                    AppConst.dishorederlist.remove(j);
                                    AppConst.selidlist.remove(j);
                                    j--;
                                } else {
                                    DishOrderPojo xpojo = new DishOrderPojo().setData(tPojo);
                                    xpojo.setTot_disc("");
                                    xpojo.setOffer("");
                                    xpojo.setBogoId(null);
                                    xpojo.setQty((Integer.parseInt(tPojo.getQty()) - offQty) + "");
                                    AppConst.dishorederlist.set(j, xpojo);
                                    // The offered copy keeps only the offered quantity.
                                    tPojo.setQty(offQty + "");
                                }
                                // Once the remaining quantity reaches 0, offQty is 0 and later
                                // lines are untouched. Example: 3 wanted across lines of 2 and 2:
                                // the first moves whole, the second splits into 1 offered and 1
                                // kept.
                                qty = qty - offQty;
                            }
                        }
                    }
            }
            refreshListNew();
        } catch (JSONException e) {
        }
    }

    //revert reelo offer changes for order list
    public void revertReeloItems() {
        // Drops offer lines whose key starts with the reelo_offer discount id and an underscore,
        // then replaces the order lists with the snapshot from addReeloOfferItems; nothing happens
        // if the offer list is empty or no such discount is stored.
        if (offerItemList != null && !offerItemList.isEmpty()) {
            DBDiscount dbDiscount = new DBDiscount(context);
            List<DiscountPojo> list1 = dbDiscount.getDiscountByType("reelo_offer");
            if (!list1.isEmpty()) {
                // Walking backward keeps the remaining indexes valid while removing from both
                // parallel lists.
                for (int i = offerIds.size() - 1; i >= 0; i--) {
                    if (offerIds.get(i).startsWith(list1.get(0).getId() + "_")) {
                        offerIds.remove(i);
                        offerItemList.remove(i);
                    }
                }
                // Item-offer lines in offerItemList are kept; only the order lists are reset to
                // the snapshot.
                AppConst.dishorederlist.clear();
                AppConst.selidlist.clear();

                AppConst.dishorederlist.addAll(AppConst.tempItemList);
                AppConst.selidlist.addAll(AppConst.tempIdList);
                refreshListNew();
            }
        }
    }

    //Internal class
    public class CustomListAdapter extends BaseAdapter {
        private Context context;
        List<DishPojo> list;
        /**
         * Cap on the total quantity picked across all rows.
         */
        int allowQty;
        List<DishPojo> sellist = new ArrayList<>();
        List<String> idlist = new ArrayList<>();
        List<String> qtyList = new ArrayList<>();
        /**
         * Running total picked across all rows, checked against allowQty.
         */
        int addQty = 0;

        public CustomListAdapter(Context context, List<DishPojo> list, int qty) {
            this.context = context;
            this.list = list;
            this.allowQty = qty;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int pos) {
            return list.get(pos);
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        @Override
        public View getView(int pos, View view, ViewGroup parent) {
            if (view == null) {
                LayoutInflater mInflater = LayoutInflater.from(context);
                view = mInflater.inflate(R.layout.free_item_row, parent, false);
            }
            final DishPojo pojo = list.get(pos);

            final TextView tvqty = (TextView) view.findViewById(R.id.tvqty);
            ImageView imgdinc = (ImageView) view.findViewById(R.id.imgdinc);
            ImageView imgddec = (ImageView) view.findViewById(R.id.imgddec);
            TextView txtname = (TextView) view.findViewById(R.id.tvname);
            FrameLayout flqty = (FrameLayout) view.findViewById(R.id.flqty);

            txtname.setText(pojo.getDishname());

            // Picked dishes are highlighted and show their stored quantity; others show 0.
            if (idlist.contains(pojo.getDishid())) {
                txtname.setTextColor(context.getResources().getColor(R.color.base_color));
                tvqty.setText(qtyList.get(idlist.indexOf(pojo.getDishid())));
            } else {
                txtname.setTextColor(context.getResources().getColor(R.color.primary_text));
                tvqty.setText("0");
            }

            // Example with allowQty 2: plus on A gives A = 1, plus on B gives B = 1 and a total of
            // 2, and a further plus shows the limit toast.
            imgdinc.setOnClickListener(v -> {
                int tempqty = Integer.parseInt(tvqty.getText().toString());
                // With an allowance of 1, plus on an unpicked dish replaces any earlier pick, so
                // the choice works as a single selection.
                if (tempqty == 0 && allowQty == 1) {
                    addQty = 1;
                    idlist.clear();
                    sellist.clear();
                    qtyList.clear();
                    idlist.add(pojo.getDishid());
                    sellist.add(pojo);
                    qtyList.add("1");
                    notifyDataSetChanged();
                } else if (allowQty > addQty) {
                    int tempqty1 = tempqty + 1;
                    addQty = addQty + 1;
                    tvqty.setText(tempqty1 + "");
                    if (idlist.contains(pojo.getDishid())) {
                        int lpos = idlist.indexOf(pojo.getDishid());
                        qtyList.set(lpos, tempqty1 + "");
                    } else {
                        idlist.add(pojo.getDishid());
                        sellist.add(pojo);
                        qtyList.add("1");
                    }
                    notifyDataSetChanged();
                } else {
                    Toast.makeText(context, "Select only " + allowQty + " items", Toast.LENGTH_SHORT).show();
                }
            });

            // Minus does nothing at 0; reaching 0 removes the dish from all three lists at the
            // same index so they stay aligned.
            imgddec.setOnClickListener(v -> {
                int tempqty = Integer.parseInt(tvqty.getText().toString());
                if (tempqty > 0) {
                    addQty = addQty - 1;
                    tempqty = tempqty - 1;
                    tvqty.setText(tempqty + "");
                    int lpos = idlist.indexOf(pojo.getDishid());
                    if (tempqty == 0) {
                        idlist.remove(lpos);
                        sellist.remove(lpos);
                        qtyList.remove(lpos);
                    } else {
                        qtyList.set(lpos, tempqty + "");
                    }
                    notifyDataSetChanged();
                }
            });

            return view;
        }

        /**
         * Returns the live pick lists, which the save handler reads index by index alongside
         * getQtyList.
         */
        public List<DishPojo> getList() {
            return sellist;
        }

        public List<String> getQtyList() {
            return qtyList;
        }
    }
}
