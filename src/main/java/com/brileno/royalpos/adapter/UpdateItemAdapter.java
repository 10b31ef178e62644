/*
 * Lists the dishes of an order and lets the user mark rows for cancellation. Each bound row shows
 * the dish name, quantity times unit price, line total, preferences and any discount. Tax-free
 * prices are used when M.isPriceWT is on and the tax-free value is present. Tapping a row toggles
 * its order detail id in cancellist and posts "cancelItems" on the default EventBus; the caller
 * reads the marked ids through getCancellist. The check mark and grey text are set only in
 * onBindViewHolder, so they show cancellist as it was when the row was last bound.
 */
package com.brileno.royalpos.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brileno.royalpos.R;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.OrderDetailPojo;
import com.brileno.royalpos.model.PreModel;
import com.brileno.royalpos.model.VarPojo;
import com.brileno.royalpos.print.PrintFormat;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class UpdateItemAdapter extends RecyclerView.Adapter<UpdateItemAdapter.ContentViewHolder> {
    String TAG = "UpdateItemAdapter";
    View view;
    ContentViewHolder contentviewholder;
    /**
     * Held by reference: the constructor replaces this empty list with the caller's list, so
     * changes made there appear after a notify call.
     */
    List<OrderDetailPojo> dishorederlist = new ArrayList<>();
    /**
     * Order detail ids are stored as strings (id + ""), so contains and remove compare by string
     * equality whatever the id's type, and toggling keeps each id in the list at most once.
     */
    List<String> cancellist = new ArrayList<>();
    Context mcontext;
    PrintFormat pf;

    public UpdateItemAdapter(Context context, List<OrderDetailPojo> list) {
        this.dishorederlist = list;
        this.mcontext = context;
        pf = new PrintFormat(mcontext);
    }

    @Override
    public ContentViewHolder onCreateViewHolder(ViewGroup paramViewGroup, int paramInt) {
        view = LayoutInflater.from(paramViewGroup.getContext()).inflate(R.layout.row_order_item, paramViewGroup, false);
        contentviewholder = new ContentViewHolder(view);
        return contentviewholder;
    }

    @Override
    public void onBindViewHolder(ContentViewHolder holder, int position) {
        final OrderDetailPojo pojo = dishorederlist.get(position);
        // Weight and unit label are appended only when both are non-blank, e.g. "Rice", "500", "g"
        // gives "Rice 500 g"; otherwise only the dish name shows.
        if (pojo.getWeight() != null && pojo.getDisplay_name() != null &&
                !pojo.getWeight().trim().isEmpty() && !pojo.getDisplay_name().trim().isEmpty()) {
            holder.txtdishname.setText(pojo.getDishname() + " " + pojo.getWeight() + " " + pojo.getDisplay_name());
        } else
            holder.txtdishname.setText(pojo.getDishname());

        // Builds "quantity X unit price", e.g. quantity "2" and unit price 50 give "2 X " followed
        // by 50 as formatted by PrintFormat; if neither unit price is non-blank, only the quantity
        // shows.
        String qty = pojo.getQuantity();
        if ((M.isPriceWT(mcontext)) && pojo.getPrice_per_dish_without_tax() != null && !pojo.getPrice_per_dish_without_tax().trim().isEmpty())
            qty += " X " + pf.setFormat(pojo.getPrice_per_dish_without_tax());
        else if (pojo.getPriceperdish() != null && !pojo.getPriceperdish().trim().isEmpty())
            qty += " X " + pf.setFormat(pojo.getPriceperdish());

        holder.txtqty.setText(qty);

        // The line total uses the tax-free amount only when that mode is on and the value is
        // non-blank; otherwise it falls back to the price with tax.
        if ((M.isPriceWT(mcontext)) && pojo.getPrice_without_tax() != null && !pojo.getPrice_without_tax().trim().isEmpty())
            holder.txtprice.setText(pf.setFormat(pojo.getPrice_without_tax()));
        else
            holder.txtprice.setText(pf.setFormat(pojo.getPrice()));

        // Priced preferences from preferences_json go one per line as name-amount, e.g.
        // "Cheese-10" and "Sauce-5" on two lines. Without that list, plain preference names are
        // joined by commas, e.g. "Hot,Less oil". The text is cleared when the flag is not "true",
        // so a recycled row drops the previous dish's preferences.
        if (pojo.getPreflag().equals("true")) {
            String pre = "";
            if (pojo.getPreferences_json() != null && !pojo.getPreferences_json().isEmpty()) {
                for (VarPojo varPojo : pojo.getPreferences_json()) {
                    String pr = varPojo.getName();
                    if ((M.isPriceWT(mcontext))) {
                        pr += "-" + pf.setFormat(varPojo.getAmount_wt());

                    } else
                        pr += "-" + pf.setFormat(varPojo.getAmount());

                    if (pre.trim().length() <= 0)
                        pre = pr;
                    else
                        pre += "\n" + pr;
                }
            } else {
                for (PreModel model : pojo.getPre()) {
                    if (pre.trim().length() <= 0)
                        pre = model.getPrenm();
                    else
                        pre += "," + model.getPrenm();
                }
            }
            holder.txtpre.setText(pre);
        } else
            holder.txtpre.setText("");

        // The discount is hidden when null, blank or not above zero; Double.parseDouble throws
        // NumberFormatException on non-numeric text, and nothing here catches it. When shown, the
        // raw discount string follows the save label.
        if (pojo.getDiscount() == null || pojo.getDiscount().trim().isEmpty() || Double.parseDouble(pojo.getDiscount()) <= 0) {
            holder.txtdisc.setVisibility(View.GONE);
        } else {
            holder.txtdisc.setVisibility(View.VISIBLE);
            holder.txtdisc.setText(mcontext.getString(R.string.txt_save) + ": " + pojo.getDiscount());
        }

        // Every text colour is set in both branches, so a recycled holder never keeps grey from a
        // row that was marked.
        if (cancellist.contains(pojo.getOrderdetailid() + "")) {
            holder.chk.setChecked(true);
            holder.txtpre.setTextColor(mcontext.getResources().getColor(R.color.medium_grey));
            holder.txtdishname.setTextColor(mcontext.getResources().getColor(R.color.medium_grey));
            holder.txtqty.setTextColor(mcontext.getResources().getColor(R.color.medium_grey));
            holder.txtprice.setTextColor(mcontext.getResources().getColor(R.color.medium_grey));
            holder.txtdisc.setTextColor(mcontext.getResources().getColor(R.color.medium_grey));
        } else {
            holder.chk.setChecked(false);
            holder.txtpre.setTextColor(mcontext.getResources().getColor(R.color.primary_text));
            holder.txtdishname.setTextColor(mcontext.getResources().getColor(R.color.primary_text));
            holder.txtqty.setTextColor(mcontext.getResources().getColor(R.color.primary_text));
            holder.txtprice.setTextColor(mcontext.getResources().getColor(R.color.primary_text));
            holder.txtdisc.setTextColor(mcontext.getResources().getColor(R.color.primary_text));
        }


        // The toggle does not redraw this row; its checkbox and colours change on the next bind of
        // this position.
        holder.ll.setOnClickListener(v -> {
            if (cancellist.contains(pojo.getOrderdetailid() + "")) {
                cancellist.remove(pojo.getOrderdetailid() + "");
            } else
                cancellist.add(pojo.getOrderdetailid() + "");
            // Only a plain event string is posted; subscribers must call getCancellist to learn
            // which ids are marked.
            EventBus.getDefault().post("cancelItems");

        });
    }

    @Override
    public int getItemCount() {
        return this.dishorederlist.size();
    }

    @Override
    public long getItemId(int paramInt) {
        // Defers to RecyclerView.Adapter, whose base version returns NO_ID.
        return super.getItemId(paramInt);
    }

    public static class ContentViewHolder extends RecyclerView.ViewHolder {
        LinearLayout ll;
        TextView txtpre, txtdishname, txtqty, txtprice, txtdisc;
        CheckBox chk;

        public ContentViewHolder(View v) {
            super(v);
            ll = (LinearLayout) v.findViewById(R.id.ll);
            txtpre = (TextView) v.findViewById(R.id.txtpre);
            txtdishname = (TextView) v.findViewById(R.id.txtdishname);
            txtqty = (TextView) v.findViewById(R.id.txtqty);
            txtprice = (TextView) v.findViewById(R.id.txtprice);
            txtdisc = (TextView) v.findViewById(R.id.tvdiscount);
            chk = (CheckBox) v.findViewById(R.id.chk);
            // The checkbox only mirrors state; because it is not clickable, taps reach the row's
            // LinearLayout listener, which does the toggling.
            chk.setClickable(false);
        }
    }

    /**
     * Returns the live list, not a copy: the caller sees later taps, and any edit it makes changes
     * how rows are drawn.
     */
    public List<String> getCancellist() {
        return cancellist;
    }
}
