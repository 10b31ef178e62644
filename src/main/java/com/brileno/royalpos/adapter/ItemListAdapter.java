/*
 * Renders the dishes of an order as rows showing the name, quantity times unit price, line total,
 * chosen preferences, any saving and a comment, and builds the kitchen printer routing for that
 * order at the same time. The constructor resets the shared AppConst.kplist and AppConst.totlist
 * and fills them in parallel: one printer per kplist entry, with the matching count at the same
 * index in totlist. When category printing covers all categories, a catch-all printer comes first
 * with the dish count. After that, each distinct cuisine id in the rows adds its printer or raises
 * that printer's count. The M.isPriceWT setting decides whether prices are shown with or without
 * tax.
 */
package com.brileno.royalpos.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brileno.royalpos.R;
import com.brileno.royalpos.database.DBPrinter;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.model.KitchenPrinterPojo;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.OrderDetailPojo;
import com.brileno.royalpos.model.PreModel;
import com.brileno.royalpos.model.VarPojo;
import com.brileno.royalpos.print.PrintFormat;

import java.util.ArrayList;
import java.util.List;

public class ItemListAdapter extends RecyclerView.Adapter<ItemListAdapter.ContentViewHolder> {
    private final List<OrderDetailPojo> dishorederlist;
    DBPrinter dbp;
    Context mcontext;
    /**
     * Cuisine ids already routed; keeps addCatPrinter from counting a cuisine twice.
     */
    ArrayList<String> catlist = new ArrayList<>();
    /**
     * Printer ids already added by addCatPrinter, in the order they were appended to
     * AppConst.kplist.
     */
    ArrayList<String> pidlist = new ArrayList<>();
    PrintFormat pf;
    View view;
    ContentViewHolder contentviewholder;
    String TAG = "ItemListAdapter";

    public ItemListAdapter(Context context, List<OrderDetailPojo> list) {
        dishorederlist = list;
        mcontext = context;
        dbp = new DBPrinter(context);
        if (AppConst.totlist == null) {
            AppConst.totlist = new ArrayList<>();
        }
        // The lists are static and shared, so each new adapter discards the routing of the
        // previous one; creating another adapter later replaces this one's data.
        AppConst.totlist.clear();
        if (AppConst.kplist == null) {
            AppConst.kplist = new ArrayList<>();
        }
        AppConst.kplist.clear();
        pf = new PrintFormat(context);
        DBPrinter dBPrinter = new DBPrinter(context);
        // The catch-all printer is fetched with id "-1" and counted with every row, so it sits at
        // index 0 of both lists, ahead of any cuisine printer.
        if (M.isKitchenCatPrinter(context) && dBPrinter.isAllCat()) {
            KitchenPrinterPojo kp = dBPrinter.getCatPrinters("-1");
            AppConst.kplist.add(kp);
            AppConst.totlist.add(dishorederlist.size());
        }
        for (OrderDetailPojo item : dishorederlist) {
            addCatPrinter(item);
        }
    }

    @Override
    public ContentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dish_order_item, parent, false);
        contentviewholder = new ContentViewHolder(view);
        return contentviewholder;
    }

    @Override
    public void onBindViewHolder(ContentViewHolder holder, int position) {
        OrderDetailPojo pojo = dishorederlist.get(position);
        // Status "3" paints every text in the row red. Otherwise all texts are reset to the normal
        // color, which is needed because holders are reused and would keep red from an earlier
        // row.
        if (pojo.getStatus() != null && pojo.getStatus().equals("3")) {
            holder.txtpre.setTextColor(mcontext.getResources().getColor(R.color.red));
            holder.txtdishname.setTextColor(mcontext.getResources().getColor(R.color.red));
            holder.txtqty.setTextColor(mcontext.getResources().getColor(R.color.red));
            holder.txtprice.setTextColor(mcontext.getResources().getColor(R.color.red));
            holder.txtdisc.setTextColor(mcontext.getResources().getColor(R.color.red));
            holder.tvcmt.setTextColor(mcontext.getResources().getColor(R.color.red));
        } else {
            holder.txtpre.setTextColor(mcontext.getResources().getColor(R.color.primary_text));
            holder.txtdishname.setTextColor(mcontext.getResources().getColor(R.color.primary_text));
            holder.txtqty.setTextColor(mcontext.getResources().getColor(R.color.primary_text));
            holder.txtprice.setTextColor(mcontext.getResources().getColor(R.color.primary_text));
            holder.txtdisc.setTextColor(mcontext.getResources().getColor(R.color.primary_text));
            holder.tvcmt.setTextColor(mcontext.getResources().getColor(R.color.primary_text));
        }
        // Weight and display name are appended only when both are non-blank. For example, dish
        // "Rice", weight "500" and display name "g" give "Rice 500 g".
        if (pojo.getWeight() != null && pojo.getDisplay_name() != null && pojo.getWeight().trim().length() > 0 && pojo.getDisplay_name().trim().length() > 0) {
            holder.txtdishname.setText(pojo.getDishname() + " " + pojo.getWeight() + " " + pojo.getDisplay_name());
        } else {
            holder.txtdishname.setText(pojo.getDishname());
        }
        String str = pojo.getQuantity();
        // With tax-free pricing on, the per-dish price without tax is used when present; otherwise
        // the regular per-dish price is used. With neither, only the quantity is shown. Example:
        // quantity "2" and price "50" give "2 X " + currency + the formatted 50.
        if (M.isPriceWT(mcontext) && pojo.getPrice_per_dish_without_tax() != null && pojo.getPrice_per_dish_without_tax().trim().length() > 0) {
            str = str + " X " + AppConst.currency + pf.setFormat(pojo.getPrice_per_dish_without_tax());
        } else if (pojo.getPriceperdish() != null && pojo.getPriceperdish().trim().length() > 0) {
            str = str + " X " + AppConst.currency + pf.setFormat(pojo.getPriceperdish());
        }
        holder.txtqty.setText(str);
        // The line total uses the same tax-free choice, and otherwise getPrice.
        if (M.isPriceWT(mcontext) && pojo.getPrice_without_tax() != null && pojo.getPrice_without_tax().trim().length() > 0) {
            holder.txtprice.setText(AppConst.currency + pf.setFormat(pojo.getPrice_without_tax()));
        } else {
            holder.txtprice.setText(AppConst.currency + pf.setFormat(pojo.getPrice()));
        }
        // getPreflag must be non-null here. Entries in preferences_json take precedence: each
        // becomes its own line, "qty X name-" + currency + amount. Without them, the names in the
        // pre list are joined by commas.
        if (pojo.getPreflag().equals("true")) {
            String preStr = "";
            if (pojo.getPreferences_json() != null && pojo.getPreferences_json().size() > 0) {
                for (VarPojo vpj : pojo.getPreferences_json()) {
                    String newprenm = vpj.getQuantity() + " X " + vpj.getName();
                    if (M.isPriceWT(mcontext)) {
                        newprenm = newprenm + "-" + AppConst.currency + pf.setFormat(vpj.getAmount_wt());
                    } else {
                        newprenm = newprenm + "-" + AppConst.currency + pf.setFormat(vpj.getAmount());
                    }
                    if (preStr.trim().length() > 0) {
                        preStr = preStr + "\n" + newprenm;
                    } else {
                        preStr = newprenm;
                    }
                }
            } else {
                for (PreModel premod : pojo.getPre()) {
                    if (preStr.trim().length() > 0) {
                        preStr = preStr + "," + premod.getPrenm();
                    } else {
                        preStr = premod.getPrenm();
                    }
                }
            }
            holder.txtpre.setText(preStr);
        } else {
            holder.txtpre.setText("");
        }
        // A non-blank discount must be numeric text, since it is parsed; only a value above zero
        // shows the saving line.
        if (pojo.getDiscount() != null && !pojo.getDiscount().trim().isEmpty() && Double.parseDouble(pojo.getDiscount()) > 0.0d) {
            holder.txtdisc.setVisibility(View.VISIBLE);
            holder.txtdisc.setText(mcontext.getString(R.string.txt_save) + ": " + AppConst.currency + pf.setFormat(pojo.getDiscount()));
        } else {
            holder.txtdisc.setVisibility(View.GONE);
        }
        // An empty or missing comment hides the view so that it takes no space.
        if (pojo.getComment() != null && !pojo.getComment().isEmpty()) {
            holder.tvcmt.setText(pojo.getComment());
            holder.tvcmt.setVisibility(View.VISIBLE);
        } else {
            holder.tvcmt.setVisibility(View.GONE);
        }
        // Category printer logic
        addCatPrinter(pojo);
    }

    private void addCatPrinter(OrderDetailPojo pojo) {
        String str2 = pojo.getCusineid();
        // Each cuisine id is counted once per adapter, the first time it is seen. All rows are
        // checked when the adapter is created, so totlist counts distinct cuisines per printer, not
        // dishes. A cuisine with no printer is ignored.
        if (str2 != null && !str2.trim().isEmpty() && !catlist.contains(str2)) {
            catlist.add(str2);
            KitchenPrinterPojo kp = dbp.getCatPrinters(str2);
            if (kp != null) {
                if (!pidlist.contains(kp.getId())) {
                    pidlist.add(kp.getId());
                    AppConst.kplist.add(kp);
                    AppConst.totlist.add(1);
                } else {
                    // kplist can hold entries that come before pidlist's printers and are not in
                    // pidlist, such as the catch-all printer, so the difference in sizes is added
                    // to map a pidlist index to a kplist index. Example: with kplist [catch-all,
                    // P1, P2] and pidlist [P1, P2], P2 maps to 1 + (3 - 2) = 2, and totlist[2]
                    // goes up by one.
                    int index = pidlist.indexOf(kp.getId()) + (AppConst.kplist.size() - pidlist.size());
                    int val = AppConst.totlist.get(index) + 1;
                    AppConst.totlist.set(index, val);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return dishorederlist.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when rows move.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    /**
     * Returns the backing list field itself, so edits made by callers change what the adapter
     * shows.
     */
    public List<OrderDetailPojo> getItems() {
        return dishorederlist;
    }

    public static class ContentViewHolder extends RecyclerView.ViewHolder implements android.view.View.OnClickListener {
        TextView txtdishname;
        TextView txtdisc;
        TextView txtpre;
        TextView txtprice;
        TextView txtqty;
        TextView tvcmt;

        public ContentViewHolder(View itemView) {
            super(itemView);
            txtpre = (TextView) itemView.findViewById(R.id.txtpre);
            txtdishname = (TextView) itemView.findViewById(R.id.txtdishname);
            txtqty = (TextView) itemView.findViewById(R.id.txtqty);
            txtprice = (TextView) itemView.findViewById(R.id.txtprice);
            txtdisc = (TextView) itemView.findViewById(R.id.tvdiscount);
            tvcmt = (TextView) itemView.findViewById(R.id.tvcmt);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
        }
    }
}
