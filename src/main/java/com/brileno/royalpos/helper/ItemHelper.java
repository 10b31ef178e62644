/*
 * Rewrites the price and tax fields of cart lines held in the static lists AppConst.dishorederlist
 * and OfferHelper.offerItemList according to a remove-tax switch, and checks whether an offer's
 * timing group is active now. The constructor reads the switch into the static rTax, so every new
 * instance refreshes it for all code. modifyItems, modifyItem and modifyOfferItem rebuild each
 * line's price, price without tax, tax amount, total tax and tax list from the line's stored temp
 * price JSON and temp tax list, zeroing tax when rTax is set. modifyItems and modifyItem post
 * "updateCartItem" on EventBus so listeners can redraw; modifyOfferItem posts nothing.
 * checkOfferGroup compares the current weekday and time with a DBTimeGroup record.
 */
package com.brileno.royalpos.helper;

import android.content.Context;

import com.brileno.royalpos.database.DBTimeGroup;
import com.brileno.royalpos.model.DishOrderPojo;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.TaxData;
import com.brileno.royalpos.model.TimeGroupPojo;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemHelper {
    String TAG = "ItemHelper";
    Context context;
    /**
     * Re-read from the key_removetax_price setting at the start of each modify call. When rTax is
     * set, it decides whether the tax-inclusive price is kept.
     */
    boolean applyPrice;
    /**
     * Static, so the setting is shared by every instance; each new instance reads it from the
     * settings' "Remove tax" switch. When true, cart lines are shown with tax removed.
     */
    public static boolean rTax = false;
    public static String priceTag = "price";
    public static String otherPriceTag = "other_price";
    public static String plAll = "1", plTakeaway = "2", plDelivery = "3", plDinein = "4", plSwiggy = "5", plZomato = "6", plOndc= "7";

    public ItemHelper(Context context) {
        this.context = context;
        rTax = M.isCustomAllow(M.key_manual_removetax, context);
    }

    public interface variationClickListener {
        void onSelect(String msg);

        void onUnSelect(String msg);
    }

    /**
     * Offer lines are processed only when the cart list is non-empty, since they are copied in
     * only inside that check.
     */
    public void modifyItems() {
        applyPrice = M.isCustomAllow(M.key_removetax_price, context);
        if (AppConst.dishorederlist != null && !AppConst.dishorederlist.isEmpty()) {
            List<DishOrderPojo> list = new ArrayList<>();
            // Works on a combined copy: cart lines first, then offer lines. Each index is later
            // written back to the list it came from.
            list.addAll(AppConst.dishorederlist);
            if (OfferHelper.offerItemList != null && !OfferHelper.offerItemList.isEmpty()) {
                list.addAll(OfferHelper.offerItemList);
            }
            for (int i = 0; i < list.size(); i++) {
                DishOrderPojo old = list.get(i);
                String price = "";
                String priceWOTax = "";
                String taxAmt = "";
                String totalTax = "";
                List<TaxData> taxDataList = old.getTax_data();
                List<TaxData> tempTaxList = null;

                JSONObject p=null;
                // The temp price JSON is the source of the values. A line without it ends with
                // price and price_without_tax set to "" and tax amount and total tax blank, or "0"
                // when rTax is set.
                if (old.getTempPrice() != null) {
                    p = old.getTempPrice();
                }
                if (p != null) {
                    // If a key is missing, the fields read before it keep their values, later ones
                    // stay "", and tempTaxList stays null.
                    try {
                        price = old.getTempPrice().getString("price");
                        priceWOTax = old.getTempPrice().getString("pricewt");
                        taxAmt = old.getTempPrice().getString("taxAmt");
                        totalTax = old.getTempPrice().getString("totTax");
                        tempTaxList = old.getTempTax();
                    } catch (JSONException ignored) {
                    }
                }

                // Example: price "105", pricewt "100", taxAmt "5". With applyPrice off, price
                // becomes 100 with tax 0. With applyPrice on, both prices become 105 with tax 0,
                // so the tax-inclusive amount is charged as untaxed.
                if (rTax) {
                    if (applyPrice) {
                        priceWOTax = price;
                    }
                    price = priceWOTax;
                    taxAmt = "0";
                    // The tax list is replaced with an empty one only when a temp tax list exists;
                    // otherwise the line's current list is kept.
                    if (tempTaxList != null) {
                        taxDataList = new ArrayList<TaxData>();
                    }
                    totalTax = "0";
                } else {
                    // With tax kept, the tax list is restored from the temp copy, which is null if
                    // the line has none.
                    taxDataList = tempTaxList;
                }

                old.setPrice(price);
                old.setPrice_without_tax(priceWOTax);
                old.setTax_amt(taxAmt);
                old.setTot_tax(totalTax);
                old.setTax_data(taxDataList);
                // Example: with 3 cart lines and 2 offer lines, i = 4 writes offer index 4 - 3 =
                // 1.
                if (i < AppConst.dishorederlist.size()) {
                    AppConst.dishorederlist.set(i, old);
                } else {
                    int oi = i - AppConst.dishorederlist.size();
                    OfferHelper.offerItemList.set(oi, old);
                }
            }
            EventBus.getDefault().post("updateCartItem");
        }
    }

    /**
     * Applies the same rebuild as modifyItems to one cart line. A position at or beyond the list
     * size, or an empty list, is ignored without posting an event.
     */
    public void modifyItem(int position) {
        applyPrice = M.isCustomAllow(M.key_removetax_price, context);
        if (AppConst.dishorederlist != null && !AppConst.dishorederlist.isEmpty() && position < AppConst.dishorederlist.size()) {
            DishOrderPojo old = AppConst.dishorederlist.get(position);
            String price = "";
            String priceWOTax = "";
            String taxAmt = "";
            String totalTax = "";
            List<TaxData> taxDataList = old.getTax_data();
            List<TaxData> tempTaxList = null;
            JSONObject p=null;
            if (old.getTempPrice() != null) {
                p = old.getTempPrice();
            }
            if (p != null) {
                try {
                    price = old.getTempPrice().getString("price");
                    priceWOTax = old.getTempPrice().getString("pricewt");
                    taxAmt = old.getTempPrice().getString("taxAmt");
                    totalTax = old.getTempPrice().getString("totTax");
                    tempTaxList = old.getTempTax();
                } catch (JSONException ignored) {
                }
            }

            if (rTax) {
                if (applyPrice) {
                    priceWOTax = price;
                }
                price = priceWOTax;
                taxAmt = "0";
                if (tempTaxList != null) {
                    taxDataList = new ArrayList<>();
                }
                totalTax = "0";
            } else {
                taxDataList = tempTaxList;
            }
            old.setPrice(price);
            old.setPrice_without_tax(priceWOTax);
            old.setTax_amt(taxAmt);
            old.setTot_tax(totalTax);
            old.setTax_data(taxDataList);
            AppConst.dishorederlist.set(position, old);
            EventBus.getDefault().post("updateCartItem");
        }
    }

    /**
     * Offer-list counterpart of modifyItem. It posts no "updateCartItem" event, so no redraw is
     * signalled from here.
     */
    public void modifyOfferItem(int position) {
        applyPrice = M.isCustomAllow(M.key_removetax_price, context);
        if (OfferHelper.offerItemList != null && !OfferHelper.offerItemList.isEmpty() && position < OfferHelper.offerItemList.size()) {
            DishOrderPojo old = OfferHelper.offerItemList.get(position);
            String price = "";
            String priceWOTax = "";
            String taxAmt = "";
            String totalTax = "";
            List<TaxData> taxDataList = old.getTax_data();
            List<TaxData> tempTaxList = null;

            JSONObject p=null;
            if (old.getTempPrice() != null) {
                p = old.getTempPrice();
            }
            if (p != null) {
                try {
                    price = old.getTempPrice().getString("price");
                    priceWOTax = old.getTempPrice().getString("pricewt");
                    taxAmt = old.getTempPrice().getString("taxAmt");
                    totalTax = old.getTempPrice().getString("totTax");
                    tempTaxList = old.getTempTax();
                } catch (JSONException ignored) {
                }
            }

            if (rTax) {
                if (applyPrice) {
                    priceWOTax = price;
                }
                price = priceWOTax;
                taxAmt = "0";
                if (tempTaxList != null) {
                    taxDataList = new ArrayList<>();
                }
                totalTax = "0";
            } else {
                taxDataList = tempTaxList;
            }

            old.setPrice(price);
            old.setPrice_without_tax(priceWOTax);
            old.setTax_amt(taxAmt);
            old.setTot_tax(totalTax);
            old.setTax_data(taxDataList);
            OfferHelper.offerItemList.set(position, old);
        }
    }

    /**
     * Returns true when the offer has no or an empty timing_group_id, or when no group record
     * exists for it. Invalid offer JSON is rethrown as a RuntimeException, and a non-numeric id
     * throws NumberFormatException.
     */
    public boolean checkOfferGroup(String offer) {
        boolean res = true;
        String enable = "true";
        // The weekday name from mdf.eeee is turned into its index here, Sunday 0 to Saturday 6.
        // occurrence_days is then searched for that index as text in its comma-separated list, so
        // "1,3" matches Monday and Wednesday. A name not in the list gives -1.
        List<String> weekDays = Arrays.asList("Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday");
        try {
            DateTimeFormat mdf = new DateTimeFormat();
            JSONObject object = new JSONObject(offer);
            if (object.has("timing_group_id") && object.getString("timing_group_id") != null && !object.getString("timing_group_id").isEmpty()) {
                DBTimeGroup dbTimeGroup = new DBTimeGroup(context);
                int timeId = Integer.parseInt(object.getString("timing_group_id"));
                TimeGroupPojo groupPojo = dbTimeGroup.getTmGroup(timeId);
                if (groupPojo != null) {
                    Date date = new Date();
                    // The comparison with "true" is exact and case-sensitive.
                    boolean allDay = groupPojo.getOccurrence_all_day().equals(enable);
                    // occurrence days are only consulted when the group is not active all day
                    boolean restWeekDay = !allDay && Arrays.asList(groupPojo.getOccurrence_days().split(",")).contains(weekDays.indexOf(mdf.eeee.format(date)) + "");
                    // Times must have the form "HH:mm:ss"; fewer parts throw an uncaught
                    // ArrayIndexOutOfBoundsException. Both bounds are set on today's date and
                    // compared strictly, so the exact start or end second counts as outside. A
                    // window with its end before its start, e.g. 22:00:00 to 02:00:00, runs past
                    // midnight, so one bound is then moved by a day.
                    String[] startT = groupPojo.getStart_time().split(":");
                    String[] endT = groupPojo.getEnd_time().split(":");
                    Calendar startTime = Calendar.getInstance();
                    Calendar endTime = Calendar.getInstance();
                    startTime.setTime(date);
                    endTime.setTime(date);
                    startTime.set(Calendar.HOUR_OF_DAY, Integer.parseInt(startT[0]));
                    endTime.set(Calendar.HOUR_OF_DAY, Integer.parseInt(endT[0]));
                    startTime.set(Calendar.MINUTE, Integer.parseInt(startT[1]));
                    endTime.set(Calendar.MINUTE, Integer.parseInt(endT[1]));
                    startTime.set(Calendar.SECOND, Integer.parseInt(startT[2]));
                    endTime.set(Calendar.SECOND, Integer.parseInt(endT[2]));
                    // Example for 22:00:00 to 02:00:00. At 01:00 the current time is before
                    // today's end, so the start moves to yesterday 22:00 and the time is inside.
                    // At 23:00 the end moves to tomorrow 02:00, again inside. At 12:00 the end
                    // also moves to tomorrow, but 12:00 is before today's 22:00 start, so it is
                    // outside.
                    if (endTime.before(startTime)) {
                        if (date.before(endTime.getTime()))
                            startTime.add(Calendar.DAY_OF_MONTH, -1);
                        else
                            endTime.add(Calendar.DAY_OF_MONTH, 1);
                    }
                    // An all-day group only skips the weekday test; the current time must still
                    // fall inside the start and end window.
                    if ((allDay || restWeekDay) && date.after(startTime.getTime()) && date.before(endTime.getTime())) {
                        res = true;
                    } else {
                        res = false;
                    }
                }
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        return res;
    }

}
