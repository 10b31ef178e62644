package com.brileno.royalpos.ordermaster;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import com.brileno.royalpos.R;
import com.brileno.royalpos.database.DBDishes;
import com.brileno.royalpos.model.ComboModel;
import com.brileno.royalpos.model.DishPojo;
import com.brileno.royalpos.model.OrderDetailPojo;
import com.brileno.royalpos.model.Order_DetailsPojo;
import com.brileno.royalpos.model.PreModel;
import com.brileno.royalpos.model.SplitPojo;
import com.brileno.royalpos.model.Tax;
import com.brileno.royalpos.model.VarPojo;
import com.brileno.royalpos.print.PrintFormat;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the details of the static order and fills jsonObj from it alongside the views.
 */
public class TodaysOrderDetailFragment extends Fragment implements View.OnClickListener {

    LinearLayout llpart, llsplit, lltax;
    public static Order_DetailsPojo order;
    Button btnprint, btnkp, btninvoice, btnwhatsapp, btnrefund, btnsend,
            btnp, btnmore, btnsharebill, btnchange, btnpartial,
            btnkitchenprint, btnupdate, btneditcust;
    PrintFormat pf;
    double part_amt = 0.00;
    /**
     * Collects the order data built below under the keys "order", "part_amount", "part_amt_due",
     * "split_data", "taxes" and "extra_charges". Each method replaces only its own keys.
     */
    JSONObject jsonObj = new JSONObject();
    Context context;
    /**
     * pridlist and prlist are parallel lists: the key at index i of pridlist names the grouped
     * line at index i of prlist. A key is a dish id alone, a dish id with its sorted preference
     * ids, or a dish id with weight and display name.
     */
    ArrayList<String> pridlist = new ArrayList<>();
    private ArrayList<OrderDetailPojo> iList = new ArrayList<>(), prlist = new ArrayList<>();

    /**
     * Rebuilds three things from the current order: iList (every line whose status is not "3"),
     * prlist (those lines grouped by dish, preferences or weight) and the "order" array in
     * jsonObj. Each call starts from empty lists and replaces "order".
     */
    private void filterItems() {

        if (iList == null)
            iList = new ArrayList<>();
        iList.clear();

        if (pridlist == null)
            pridlist = new ArrayList<>();
        pridlist.clear();

        if (prlist == null)
            prlist = new ArrayList<>();
        prlist.clear();

        JSONArray jarr = new JSONArray();
        String prenm = "", preid = "";
        DBDishes dbCustomPrice = new DBDishes(context);
        // order must be set before this runs. It is static, so every instance of this fragment
        // reads the same order.
        for (OrderDetailPojo ord : TodaysOrderDetailFragment.order.getOrder_details()) {

            // Lines with status "3" are left out of the JSON, iList and the grouped list
            // altogether.
            if (!ord.getStatus().equals("3")) {
                this.iList.add(ord);
                // The line is added to iList before this block. A JSONException here leaves it
                // listed there but possibly missing from the "order" array and from prlist.
                try {
                    JSONObject j1 = new JSONObject();
                    j1.put("status", ord.getStatus());
                    j1.put("dishname", ord.getDishname());
                    j1.put("dishid", ord.getDishid());
                    j1.put("cusinenm", ord.getCusinenm());
                    j1.put("quantity", ord.getQuantity());
                    j1.put("price", ord.getPrice());
                    j1.put("price_wt", ord.getPrice_without_tax());
                    j1.put("priceperdish_wt", ord.getPrice_per_dish_without_tax());
                    j1.put("priceperdish", ord.getPriceperdish());
                    if (ord.getMrp() != null && !ord.getMrp().isEmpty())
                        j1.put("mrp", ord.getMrp());
                    if (ord.getSaving_amt() != null && !ord.getSaving_amt().isEmpty())
                        j1.put("saving_amt", ord.getSaving_amt());
                    j1.put("dish_comment", ord.getComment());
                    j1.put("weight", ord.getWeight());
                    j1.put("unit_name", ord.getUnit_name());
                    j1.put("unit_id", ord.getUnit_id());
                    j1.put("unit_sort_name", ord.getDisplay_name());
                    j1.put("discount", ord.getDiscount());
                    j1.put("hsn_no", ord.getHsn_no());
                    if (ord.getTaxes_data() != null && !ord.getTaxes_data().isEmpty()) {
                        JSONArray jtax = new JSONArray();
                        for (Tax pp : ord.getTaxes_data()) {
                            JSONObject j2 = new JSONObject();
                            j2.put("tax_value", pp.getTax_value());
                            j2.put("tax_per", pp.getTax_per());
                            j2.put("tax_name", pp.getTax_name());
                            jtax.put(j2);
                        }
                        j1.put("taxes_data", jtax);
                    }
                    prenm = "";
                    preid = "";
                    String combo = "";
                    if (ord.getPre() != null && !ord.getPre().isEmpty()) {
                        for (PreModel pp : ord.getPre()) {
                            if (!prenm.trim().isEmpty()) {
                                prenm += "," + pp.getPrenm();
                                preid += "," + pp.getPreid();
                            } else {
                                prenm = pp.getPrenm();
                                preid = pp.getPreid();
                            }
                        }
                    }
                    if (ord.getCombo_item() != null && !ord.getCombo_item().isEmpty()) {
                        for (ComboModel co : ord.getCombo_item()) {
                            if (combo.trim().isEmpty()) {
                                combo = co.getItem_name();
                            } else {
                                combo += "," + co.getItem_name();
                            }
                        }
                        j1.put("combo", combo);
                    }
                    // combo is not cleared before this loop. When a line has both combo and
                    // package items, "package" holds the combo names followed by the package
                    // names.
                    if (ord.getPackage_item() != null && !ord.getPackage_item().isEmpty()) {
                        for (ComboModel co : ord.getPackage_item()) {
                            if (combo.trim().isEmpty()) {
                                combo = co.getItem_name();
                            } else {
                                combo += "," + co.getItem_name();
                            }
                        }
                        j1.put("package", combo);
                    }
                    j1.put("prenm", prenm);
                    if (ord.getPreferences_json() != null && !ord.getPreferences_json().isEmpty()) {
                        JSONArray jarr1 = new JSONArray();
                        for (VarPojo vp : ord.getPreferences_json()) {
                            JSONObject j2 = new JSONObject();
                            j2.put("id", vp.getId());
                            j2.put("name", vp.getName());
                            j2.put("amount", vp.getAmount());
                            j2.put("amount_wt", vp.getAmount_wt());
                            j2.put("quantity", vp.getQuantity());
                            jarr1.put(j2);
                        }
                        j1.put("pre_array", jarr1);
                    }
                    jarr.put(j1);
                    // Preference text or weight that is blank or exactly "0" counts as absent.
                    // Such a line merges with the other plain lines of the same dish by dish id
                    // alone.
                    String pre = prenm;
                    if (pre != null && (pre.trim().isEmpty() || pre.equals("0"))) {
                        pre = null;
                    }
                    String wt = ord.getWeight();
                    if (wt != null && (wt.trim().isEmpty() || wt.equals("0"))) {
                        wt = null;
                    }

                    // The cuisine name is refreshed from the dish table only after j1 is built. So
                    // the "order" JSON keeps the name stored on the order, while iList and prlist
                    // show the table's name. A dish not found in the table keeps its stored name.
                    DishPojo ld = dbCustomPrice.getDishData(ord.getDishid(), context, null);
                    if (ld != null)
                        ord.setCusinenm(ld.getCusinenm());

                    // merge lines of the same dish without preferences or weight, else key by preferences or weight
                    if (!pridlist.contains(ord.getDishid()) && pre == null && wt == null) {
                        pridlist.add(ord.getDishid());
                        prlist.add(ord);
                    } else if (pridlist.contains(ord.getDishid()) && pre == null && wt == null) {
                        int indexof = pridlist.indexOf(ord.getDishid());
                        // A new object replaces the stored entry instead of the entry being
                        // updated, because the first line for a key is the same object held in
                        // iList and must keep its own quantity and price. Quantity adds as a whole
                        // number and prices add as doubles: qty "2", price "100" plus qty "1",
                        // price "50" gives qty "3", price "150.0". Per-dish prices and the other
                        // copied fields come from the first line. Fields not set here stay at the
                        // new object's defaults.
                        OrderDetailPojo ll = new OrderDetailPojo();
                        // Quantities must be whole-number strings. A value such as "1.5" throws
                        // NumberFormatException, and the JSONException handler below does not
                        // catch it.
                        long qty = Long.parseLong(prlist.get(indexof).getQuantity()) +
                                Long.parseLong(ord.getQuantity());
                        Double price = Double.parseDouble(prlist.get(indexof).getPrice()) +
                                Double.parseDouble(ord.getPrice());
                        Double price_wt = Double.parseDouble(prlist.get(indexof).getPrice_without_tax()) +
                                Double.parseDouble(ord.getPrice_without_tax());
                        ll.setDishname(prlist.get(indexof).getDishname());
                        ll.setCusinenm(prlist.get(indexof).getCusinenm());
                        ll.setWeight(prlist.get(indexof).getWeight());
                        ll.setDisplay_name(prlist.get(indexof).getDisplay_name());
                        ll.setCombo_item(prlist.get(indexof).getCombo_item());
                        ll.setCombo_flag(prlist.get(indexof).getCombo_flag());
                        ll.setQuantity(String.valueOf(qty));
                        ll.setPrice(String.valueOf(price));
                        ll.setPrice_without_tax(String.valueOf(price_wt));
                        ll.setPrice_per_dish_without_tax(prlist.get(indexof).getPrice_per_dish_without_tax());
                        ll.setPriceperdish(prlist.get(indexof).getPriceperdish());
                        ll.setPreferences_json(prlist.get(indexof).getPreferences_json());
                        ll.setPre(prlist.get(indexof).getPre());
                        ll.setPref(prlist.get(indexof).getPref());
                        ll.setHsn_no(prlist.get(indexof).getHsn_no());
                        ll.setPackage_item(prlist.get(indexof).getPackage_item());
                        ll.setStatus(prlist.get(indexof).getStatus());
                        prlist.set(indexof, ll);
                    }
                    else if (ord.getPre() != null && !ord.getPre().isEmpty()) {
                        String s = ord.getDishid();

                        if (preid != null && !preid.trim().isEmpty()) {
                            if (preid.contains(",")) {
                                // Preference ids are sorted so the key does not depend on the
                                // order they were picked. Ids "7,3" and "3,7" both give the key
                                // "<dishid>,3,7". The sort compares strings, so "10" comes before
                                // "9".
                                String[] ids = preid.split(",");
                                Arrays.sort(ids);
                                String commaSeperated = TextUtils.join(",", ids);
                                s = s + "," + commaSeperated;
                            } else
                                s = s + "," + preid;
                        }

                        if (pridlist.contains(s)) {
                            int indexof = pridlist.indexOf(s);
                            OrderDetailPojo ll = new OrderDetailPojo();
                            long qty = Long.parseLong(prlist.get(indexof).getQuantity()) +
                                    Long.parseLong(ord.getQuantity());
                            Double price = Double.parseDouble(prlist.get(indexof).getPrice()) +
                                    Double.parseDouble(ord.getPrice());
                            Double price_wt = Double.parseDouble(prlist.get(indexof).getPrice_without_tax()) +
                                    Double.parseDouble(ord.getPrice_without_tax());
                            ll.setDishname(prlist.get(indexof).getDishname());
                            ll.setCusinenm(prlist.get(indexof).getCusinenm());
                            ll.setWeight(prlist.get(indexof).getWeight());
                            ll.setDisplay_name(prlist.get(indexof).getDisplay_name());
                            ll.setCombo_item(prlist.get(indexof).getCombo_item());
                            ll.setCombo_flag(prlist.get(indexof).getCombo_flag());
                            ll.setQuantity(String.valueOf(qty));
                            ll.setPrice(String.valueOf(price));
                            ll.setPrice_without_tax(String.valueOf(price_wt));
                            ll.setPrice_per_dish_without_tax(prlist.get(indexof).getPrice_per_dish_without_tax());
                            ll.setPriceperdish(prlist.get(indexof).getPriceperdish());
                            ll.setPreferences_json(prlist.get(indexof).getPreferences_json());
                            ll.setPre(prlist.get(indexof).getPre());
                            ll.setPref(prlist.get(indexof).getPref());
                            ll.setHsn_no(prlist.get(indexof).getHsn_no());
                            ll.setPackage_item(prlist.get(indexof).getPackage_item());
                            ll.setStatus(prlist.get(indexof).getStatus());
                            prlist.set(indexof, ll);
                        } else {
                            pridlist.add(s);
                            prlist.add(ord);
                        }
                    } else if (ord.getWeight() != null && !ord.getWeight().trim().isEmpty()) {
                        String s = ord.getDishid() + "," + ord.getWeight() + ord.getDisplay_name();
                        if (pridlist.contains(s)) {
                            int indexof = pridlist.indexOf(s);
                            OrderDetailPojo ll = new OrderDetailPojo();
                            long qty = Long.parseLong(prlist.get(indexof).getQuantity()) +
                                    Long.parseLong(ord.getQuantity());
                            Double price = Double.parseDouble(prlist.get(indexof).getPrice()) +
                                    Double.parseDouble(ord.getPrice());
                            Double price_wt = Double.parseDouble(prlist.get(indexof).getPrice_without_tax()) +
                                    Double.parseDouble(ord.getPrice_without_tax());
                            ll.setDishname(prlist.get(indexof).getDishname());
                            ll.setCusinenm(prlist.get(indexof).getCusinenm());
                            ll.setWeight(prlist.get(indexof).getWeight());
                            ll.setDisplay_name(prlist.get(indexof).getDisplay_name());
                            ll.setCombo_item(prlist.get(indexof).getCombo_item());
                            ll.setCombo_flag(prlist.get(indexof).getCombo_flag());
                            ll.setQuantity(String.valueOf(qty));
                            ll.setPrice(String.valueOf(price));
                            ll.setPrice_without_tax(String.valueOf(price_wt));
                            ll.setPrice_per_dish_without_tax(prlist.get(indexof).getPrice_per_dish_without_tax());
                            ll.setPriceperdish(prlist.get(indexof).getPriceperdish());
                            ll.setPreferences_json(prlist.get(indexof).getPreferences_json());
                            ll.setPre(prlist.get(indexof).getPre());
                            ll.setPref(prlist.get(indexof).getPref());
                            ll.setHsn_no(prlist.get(indexof).getHsn_no());
                            ll.setPackage_item(prlist.get(indexof).getPackage_item());
                            ll.setStatus(prlist.get(indexof).getStatus());
                            prlist.set(indexof, ll);
                        } else {
                            pridlist.add(s);
                            prlist.add(ord);
                        }
                    }

                } catch (JSONException e) {
                }
            }

        }
        try {
            jsonObj.put("order", jarr);
        } catch (JSONException e) {
        }

    }

    private void hideButtons() {
        btnp.setVisibility(View.GONE);
        btnkp.setVisibility(View.GONE);
        btnmore.setVisibility(View.GONE);
    }

    private void hideButtonsDialog() {
        btnchange.setVisibility(View.GONE);
        btnpartial.setVisibility(View.GONE);
        btnprint.setVisibility(View.GONE);
        btnwhatsapp.setVisibility(View.GONE);
        btnsharebill.setVisibility(View.GONE);
        btnsend.setVisibility(View.GONE);
        btnrefund.setVisibility(View.GONE);
        btnupdate.setVisibility(View.GONE);
        btnkitchenprint.setVisibility(View.GONE);
        btninvoice.setVisibility(View.GONE);
        btneditcust.setVisibility(View.GONE);
    }

    /**
     * The raw part-payment string is stored in jsonObj and on the order before it is parsed, so a
     * malformed string is still stored. Each entry needs "amount" and "payment_mode_text". An
     * empty array leaves earlier rows and "part_amt_due" unchanged.
     */
    private void setPart(String data) {
        try {
            jsonObj.put("part_amount", data);
            TodaysOrderDetailFragment.order.setPart_payment_amt(data);
            JSONArray jarr = new JSONArray(data);
            if (jarr.length() > 0) {
                llpart.removeAllViews();
                for (int i = 0; i < jarr.length(); i++) {
                    JSONObject jo = jarr.getJSONObject(i);
                    Double amt = Double.parseDouble(jo.getString("amount"));
                    part_amt += amt;
                    View vi = LayoutInflater.from(context).inflate(R.layout.split_row, null);
                    LinearLayout lltax = vi.findViewById(R.id.lls);
                    TextView tvamt = vi.findViewById(R.id.tvamt);
                    TextView tvmode = vi.findViewById(R.id.tvmode);
                    TextView tt = vi.findViewById(R.id.txt);
                    tt.setText(context.getString(R.string.txt_amount_paid));
                    tvmode.setText(jo.getString("payment_mode_text"));
                    tvamt.setText(pf.setFormat(jo.getString("amount")));
                    llpart.addView(lltax);
                }
                // The amount still due is shown only when there is exactly one part payment. A
                // grand total of 500 with 200 paid gives 300.0. With several payments the key is
                // dropped, because putting null removes a mapping from a JSONObject.
                if (jarr.length() == 1) {
                    Double amount = Double.parseDouble(TodaysOrderDetailFragment.order.getGrand_total()) - part_amt;
                    View vi = LayoutInflater.from(context).inflate(R.layout.split_row, null);
                    LinearLayout lltax = vi.findViewById(R.id.lls);
                    TextView tvamt = vi.findViewById(R.id.tvamt);
                    TextView tt = vi.findViewById(R.id.txt);
                    tt.setText(context.getString(R.string.amount_due));
                    LinearLayout llpt = vi.findViewById(R.id.llpt);
                    llpt.setVisibility(View.GONE);
                    tvamt.setText(pf.setFormat(String.valueOf(amount)));
                    jsonObj.put("part_amt_due", String.valueOf(amount));
                    llpart.addView(lltax);
                } else {
                    jsonObj.put("part_amt_due", (Object) null);
                }
            }
        } catch (JSONException e) {
        }
    }

    /**
     * Null or empty data leaves the split rows and "split_data" from an earlier call in place.
     * Amounts are shown as given, without pf formatting.
     */
    private void setSplit(ArrayList<SplitPojo> data) {
        if (data != null && !data.isEmpty()) {
            llsplit.removeAllViews();
            JSONArray jarr = new JSONArray();
            try {
                for (SplitPojo pp : data) {
                    View vi = LayoutInflater.from(context).inflate(R.layout.split_row, null);
                    LinearLayout lltax = vi.findViewById(R.id.lls);
                    TextView tvamt = vi.findViewById(R.id.tvamt);
                    TextView tvmode = vi.findViewById(R.id.tvmode);
                    tvamt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                    tvmode.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                    tvamt.setText(pp.getSplit_amount());
                    tvmode.setText(pp.getPayment_mode());
                    llsplit.addView(lltax);

                    JSONObject jj = new JSONObject();
                    jj.put("split_amount", pp.getSplit_amount());
                    jj.put("payment_mode", pp.getPayment_mode());
                    jarr.put(jj);
                }
                jsonObj.put("split_data", jarr);
            } catch (JSONException e) {
            }
        }
    }

    /**
     * Tax rows and extra-charge rows share lltax, which is cleared first. This method only ever
     * makes the container visible; it never hides it.
     */
    void setTaxData(ArrayList<Tax> taxData) {
        lltax.removeAllViews();
        try {
            if (taxData != null && !taxData.isEmpty()) {
                lltax.setVisibility(View.VISIBLE);
                JSONArray jarr = new JSONArray();
                for (Tax ln : taxData) {
                    // Only the exact string "0" is skipped. A value such as "0.00" still gets a
                    // row and a JSON entry.
                    if (!ln.getTax_value().equals("0")) {
                        String amount = pf.setFormat(ln.getTax_value());
                        String text;
                        // Without a percentage the row shows the tax name alone. Putting a null
                        // "tax_per" leaves that key out of the JSON entry.
                        if (ln.getTax_per() != null)
                            text = ln.getTax_name() + "(" + ln.getTax_per() + "%)";
                        else
                            text = ln.getTax_name();
                        setCustomRow(text, amount);
                        JSONObject j1 = new JSONObject();
                        j1.put("tax_name", ln.getTax_name());
                        j1.put("tax_per", ln.getTax_per());
                        j1.put("tax_value", ln.getTax_value());
                        jarr.put(j1);
                    }
                }
                jsonObj.put("taxes", jarr);
            }

            // Extra charges are a JSON array string, and each entry needs "payment_mode_name",
            // "charges_per" and "charges_value". A missing key stops the remaining rows and
            // "extra_charges" is not stored, while "taxes" put above remains.
            if (TodaysOrderDetailFragment.order.getExtra_charges() != null && !TodaysOrderDetailFragment.order.getExtra_charges().isEmpty()) {
                JSONArray jcharges = new JSONArray(TodaysOrderDetailFragment.order.getExtra_charges());
                for (int i = 0; i < jcharges.length(); i++) {
                    JSONObject jo = jcharges.getJSONObject(i);
                    String text = jo.getString("payment_mode_name") + "(" + jo.getString("charges_per") + "%)";
                    String amount = pf.setFormat(jo.getString("charges_value"));
                    setCustomRow(text, amount);
                }
                // Stored as the raw string, not as a parsed array.
                jsonObj.put("extra_charges", TodaysOrderDetailFragment.order.getExtra_charges());
                lltax.setVisibility(View.VISIBLE);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Appends one label and value row to lltax.
     */
    private void setCustomRow(String text, String amount) {
        View vi = LayoutInflater.from(context).inflate(R.layout.tax_row, null);
        LinearLayout ll = vi.findViewById(R.id.ll);
        TextView tt = vi.findViewById(R.id.tvtext);
        TextView tv = vi.findViewById(R.id.tvvalue);
        tt.setText(text);
        tv.setText(amount);
        lltax.addView(ll);
    }

}
