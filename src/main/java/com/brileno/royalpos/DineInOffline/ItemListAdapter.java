/*
 * Lists the dishes of one order: quantity times unit price, line price, variations or preparation
 * text, savings and comment, with every text in red for status "3". As a side effect it fills the
 * shared static lists AppConst.kplist (kitchen printers) and AppConst.totlist (how many categories
 * each printer receives), which run in parallel by index. The constructor clears both shared
 * lists, so building a new adapter discards counts left by an earlier one. countCatPrinter counts
 * each distinct cuisine id once through DBPrinter, both at construction and again as rows bind.
 */
package com.brileno.royalpos.DineInOffline;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brileno.royalpos.R;
import com.brileno.royalpos.database.DBPrinter;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.model.DishOrderPojo;
import com.brileno.royalpos.model.KitchenPrinterPojo;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.VarPojo;
import com.brileno.royalpos.print.PrintFormat;

import java.util.ArrayList;
import java.util.List;

public class ItemListAdapter extends RecyclerView.Adapter<ItemListAdapter.ContentViewHolder> {
    String TAG = "ItemListAdapter";
    Context mcontext;
    View view;
    ContentViewHolder contentviewholder;
    List<DishOrderPojo> dishorederlist = new ArrayList<>();
    /**
     * catlist holds cuisine ids already counted. pidlist holds printer ids already placed in
     * kplist, in the same order.
     */
    ArrayList<String> catlist = new ArrayList<>();
    ArrayList<String> pidlist = new ArrayList<>();
    DBPrinter dbp;
    PrintFormat pf;

    public ItemListAdapter(Context mcontext, List<DishOrderPojo> dishorderlist) {
        this.dishorederlist = dishorderlist;
        this.mcontext = mcontext;
        dbp = new DBPrinter(mcontext);

        // Both shared lists are created if missing and then emptied before counting starts.
        if (AppConst.totlist == null)
            AppConst.totlist = new ArrayList<>();

        AppConst.totlist.clear();

        if (AppConst.kplist == null)
            AppConst.kplist = new ArrayList<>();
        AppConst.kplist.clear();

        pf = new PrintFormat(mcontext);
        // for all category
        DBPrinter dbp = new DBPrinter(mcontext);
        // When category printing is on and an all-category printer exists, the printer for id "-1"
        // goes first with a count equal to the number of dishes. This leading entry makes totlist
        // longer than pidlist by one.
        if (M.isKitchenCatPrinter(mcontext) && dbp.isAllCat()) {
            KitchenPrinterPojo kp = dbp.getCatPrinters("-1");
            AppConst.kplist.add(kp);
            AppConst.totlist.add(dishorderlist.size());
        }

        // Counting every dish here fills the printer lists before any row is bound.
        for (DishOrderPojo d : dishorderlist)
            countCatPrinter(d.getCusineid());

    }

    @Override
    public ContentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.dish_order_item, parent, false);
        contentviewholder = new ContentViewHolder(view);
        return contentviewholder;
    }

    @Override
    public void onBindViewHolder(ContentViewHolder holder, final int position) {
        DishOrderPojo doj = dishorederlist.get(position);

        // Status "3" turns the row red; any other status restores primary_text, since holders are
        // recycled.
        if (doj.getStatus() != null && doj.getStatus().equals("3")) {
            holder.txtpre.setTextColor(mcontext.getResources().getColor(R.color.red));
            holder.txtdishname.setTextColor(mcontext.getResources().getColor(R.color.red));
            holder.txtqty.setTextColor(mcontext.getResources().getColor(R.color.red));
            holder.txtprice.setTextColor(mcontext.getResources().getColor(R.color.red));
            holder.txtdisc.setTextColor(mcontext.getResources().getColor(R.color.red));
        } else {
            holder.txtpre.setTextColor(mcontext.getResources().getColor(R.color.primary_text));
            holder.txtdishname.setTextColor(mcontext.getResources().getColor(R.color.primary_text));
            holder.txtqty.setTextColor(mcontext.getResources().getColor(R.color.primary_text));
            holder.txtprice.setTextColor(mcontext.getResources().getColor(R.color.primary_text));
            holder.txtdisc.setTextColor(mcontext.getResources().getColor(R.color.primary_text));
        }

        // For a category already in catlist this call changes nothing.
        countCatPrinter(doj.getCusineid());

        String qty = doj.getQty();
        String pnm = doj.getDishname();

        // The name is built as dish name, then changename in parentheses, then two spaces, the
        // weight and the sort_nm value. The weight part is added only when both weight and unit
        // name are non-blank.
        if (doj.getChangename() != null && !doj.getChangename().isEmpty())
            pnm = pnm + " (" + doj.getChangename() + ")";

        if (doj.getWeight() != null && doj.getUnitname() != null
                && doj.getWeight().trim().length() > 0 && doj.getUnitname().trim().length() > 0)
            pnm = pnm + "  " + doj.getWeight() + " " + doj.getSort_nm();

        holder.txtdishname.setText(pnm);

        // When M.isPriceWT is on and a tax-free unit price exists, that price is used; otherwise
        // the unit price per dish. For example, qty "2" with price "50" gives "2 X " plus 50
        // formatted by PrintFormat, and with no price the quantity stays alone.
        if (M.isPriceWT(mcontext) && doj.getPriceper_without_tax() != null && doj.getPriceper_without_tax().trim().length() > 0)
            qty = qty + " X " + pf.setFormat(doj.getPriceper_without_tax());
        else if (doj.getPriceperdish() != null && doj.getPriceperdish().trim().length() > 0)
            qty = qty + " X " + pf.setFormat(doj.getPriceperdish());

        holder.txtqty.setText(qty);

        // The line price follows the same tax-free preference but falls back to getPrice without a
        // blank check.
        if (M.isPriceWT(mcontext) && doj.getPrice_without_tax() != null && doj.getPrice_without_tax().trim().length() > 0)
            holder.txtprice.setText(pf.setFormat(doj.getPrice_without_tax()));
        else
            holder.txtprice.setText(pf.setFormat(doj.getPrice()));


        // Variations are shown one per line as "qty X name-amount", using the tax-free amount when
        // M.isPriceWT is on. Without variations the preparation name is shown, or the text is
        // cleared.
        if (doj.getVarPojoList() != null && doj.getVarPojoList().size() > 0) {
            String varprenm = "";

            for (VarPojo pojo : doj.getVarPojoList()) {
                String name = pojo.getName();
                String qt = pojo.getQuantity();
                String amt = qt + " X " + name + "-" +
                        (M.isPriceWT(mcontext) ? pf.setFormat(pojo.getAmount_wt()) : pf.setFormat(pojo.getAmount()));

                if (varprenm.trim().length() == 0)
                    varprenm = amt;
                else
                    varprenm += "\n" + amt;
            }
            holder.txtpre.setText(varprenm);
        } else {
            String prenm = doj.getPrenm();

            if (prenm != null && prenm.trim().length() > 0)
                holder.txtpre.setText(doj.getPrenm());
            else
                holder.txtpre.setText("");
        }

        // Savings appear only when the discount parses to more than zero.
        if (doj.getTot_disc() != null && doj.getTot_disc().trim().length() > 0 && Double.parseDouble(doj.getTot_disc()) > 0) {
            holder.txtdisc.setVisibility(View.VISIBLE);
            holder.txtdisc.setText(mcontext.getString(R.string.txt_save) + ": " + pf.setFormat(doj.getTot_disc()));
        } else
            holder.txtdisc.setVisibility(View.GONE);

        if (doj.getDish_comment() != null && !doj.getDish_comment().isEmpty()) {
            holder.txtcmt.setVisibility(View.VISIBLE);
            holder.txtcmt.setText(doj.getDish_comment());
        } else {
            holder.txtcmt.setVisibility(View.GONE);
        }

        // Repeats the status colouring and also covers the comment and savings texts, which the
        // earlier block does not touch.
        if (doj.getStatus() != null && doj.getStatus().equals("3")) {
            holder.txtdisc.setTextColor(mcontext.getResources().getColor(R.color.red));
            holder.txtpre.setTextColor(mcontext.getResources().getColor(R.color.red));
            holder.txtprice.setTextColor(mcontext.getResources().getColor(R.color.red));
            holder.txtqty.setTextColor(mcontext.getResources().getColor(R.color.red));
            holder.txtdishname.setTextColor(mcontext.getResources().getColor(R.color.red));
            holder.txtcmt.setTextColor(mcontext.getResources().getColor(R.color.red));
        } else {
            holder.txtdisc.setTextColor(mcontext.getResources().getColor(R.color.primary_text));
            holder.txtpre.setTextColor(mcontext.getResources().getColor(R.color.primary_text));
            holder.txtprice.setTextColor(mcontext.getResources().getColor(R.color.primary_text));
            holder.txtqty.setTextColor(mcontext.getResources().getColor(R.color.primary_text));
            holder.txtdishname.setTextColor(mcontext.getResources().getColor(R.color.primary_text));
            holder.txtcmt.setTextColor(mcontext.getResources().getColor(R.color.primary_text));

        }
    }

    @Override
    public int getItemCount() {
        return dishorederlist.size();
    }

    /**
     * kplist and totlist share indexes, but totlist may have an extra leading all-category entry,
     * so an index in pidlist is shifted by (totlist size − pidlist size). For example, with
     * totlist [5,1,1] and pidlist [A,B], another category routed to B gives 1+3−2 = 2, and totlist
     * becomes [5,1,2].
     */
    private void countCatPrinter(String catid) {
        // Printer counting happens for every dish when the adapter is made, and again when a row
        // is bound, once per category for the adapter's life.
        // Blank category ids are ignored.
        if (catid != null && catid.trim().length() > 0 && !catlist.contains(catid)) {
            catlist.add(catid);
            // If a category has no printer, it is still recorded in catlist, so later lookups for
            // it are skipped.
            KitchenPrinterPojo kp = dbp.getCatPrinters(catid);

            if (kp != null) {
                if (!pidlist.contains(kp.getId())) {
                    pidlist.add(kp.getId());
                    AppConst.kplist.add(kp);
                    AppConst.totlist.add(1);
                } else {
                    int ind = pidlist.indexOf(kp.getId()) + AppConst.totlist.size() - pidlist.size();
                    int cnt = AppConst.totlist.get(ind);
                    AppConst.totlist.set(ind, cnt + 1);
                }
            }
        }
    }

    /**
     * Static holder that caches the six text views of dish_order_item; all binding logic stays in
     * onBindViewHolder.
     */
    public static class ContentViewHolder extends RecyclerView.ViewHolder {
        TextView txtpre, txtdishname, txtqty, txtprice, txtdisc, txtcmt;

        public ContentViewHolder(View itemView) {
            super(itemView);
            txtpre = itemView.findViewById(R.id.txtpre);
            txtdishname = itemView.findViewById(R.id.txtdishname);
            txtqty = itemView.findViewById(R.id.txtqty);
            txtprice = itemView.findViewById(R.id.txtprice);
            txtdisc = itemView.findViewById(R.id.tvdiscount);
            txtcmt = itemView.findViewById(R.id.tvcmt);
        }
    }

}
