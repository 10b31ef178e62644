/*
 * Lists an order's lines in a RecyclerView and, while binding them, tallies how the lines map to
 * kitchen printers. The tallies go into two shared lists read together by index: AppConst.kplist
 * holds KitchenPrinterPojo entries, and AppConst.totlist holds the count for the printer at the
 * same index. The constructor empties both. When kitchen category printing is on and the
 * all-category printer is set, it puts that printer first with the total number of lines. Each
 * later bind adds or bumps a printer entry for the line's cuisine, so the tallies grow as rows are
 * drawn.
 */
package com.brileno.royalpos.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brileno.royalpos.R;
import com.brileno.royalpos.database.DBPrinter;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.model.KitchenPrinterPojo;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.OrderDetailPojo;
import com.brileno.royalpos.print.PrintFormat;

import java.util.ArrayList;
import java.util.List;

public class ServiceListAdapter extends RecyclerView.Adapter<ServiceListAdapter.ContentViewHolder>
        {
        private static final String TAG = "ItemListAdapter";
        /**
         * Order lines shown; the caller's list is kept, not copied, so getItems returns that same
         * list.
         */
        List<OrderDetailPojo> dishorederlist=new ArrayList<OrderDetailPojo>();
        Context mcontext;
        ContentViewHolder contentviewholder;
        View view;
        DBPrinter dbp;
        /**
         * Cuisine ids already counted, so a row bound again does not count its cuisine twice.
         */
        ArrayList<String> catlist=new ArrayList<>();
        /**
         * Ids of printers found by cuisine, in the order they were added to AppConst.kplist after
         * any all-category entry.
         */
        ArrayList<String> pidlist=new ArrayList<>();
        PrintFormat pf;
public ServiceListAdapter(Context mcontext, List<OrderDetailPojo> serviceorederlist)
        {
        this.dishorederlist = serviceorederlist;
        this.mcontext=mcontext;
        dbp=new DBPrinter(mcontext);



        // The shared tallies are reset for each new adapter, so they describe only this order's
        // lines.
        if(AppConst.totlist==null){
        AppConst.totlist=new ArrayList<>();
        }
        AppConst.totlist.clear();

        if(AppConst.kplist==null){
        AppConst.kplist=new ArrayList<>();
        }
        AppConst.kplist.clear();

        pf=new PrintFormat(mcontext);

        DBPrinter dbp=new DBPrinter(mcontext);
        if(M.isKitchenCatPrinter(mcontext)) {

                // "-1" looks up the printer set for all categories; its count is the whole number
                // of lines, e.g. 5 for five lines.
                if(dbp.isAllCat()) {
                KitchenPrinterPojo kp = dbp.getCatPrinters("-1");
                AppConst.kplist.add(kp);
                AppConst.totlist.add(serviceorederlist.size());
                }
        }

        }

@NonNull
@Override
public ContentViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.dish_order_item, viewGroup, false);
        contentviewholder = new ContentViewHolder(view);
        return contentviewholder;
        }

@Override
public void onBindViewHolder(@NonNull ContentViewHolder contentViewHolder, int position) {

        OrderDetailPojo order_item = dishorederlist.get(position);



        // Lines with status "3" are drawn in red; the else branch restores the normal colour
        // because holders are reused.
        if(order_item.getStatus()!=null&&order_item.getStatus().equals("3")) {
            contentViewHolder.txtpre.setTextColor(mcontext.getResources().getColor(R.color.red));
            contentViewHolder.txtdishname.setTextColor(mcontext.getResources().getColor(R.color.red));
            contentViewHolder.txtqty.setTextColor(mcontext.getResources().getColor(R.color.red));
            contentViewHolder.txtprice.setTextColor(mcontext.getResources().getColor(R.color.red));
            contentViewHolder.txtdisc.setTextColor(mcontext.getResources().getColor(R.color.red));
        }
        else {
            contentViewHolder.txtpre.setTextColor(mcontext.getResources().getColor(R.color.primary_text));
            contentViewHolder.txtdishname.setTextColor(mcontext.getResources().getColor(R.color.primary_text));
            contentViewHolder.txtqty.setTextColor(mcontext.getResources().getColor(R.color.primary_text));
            contentViewHolder.txtprice.setTextColor(mcontext.getResources().getColor(R.color.primary_text));
            contentViewHolder.txtdisc.setTextColor(mcontext.getResources().getColor(R.color.primary_text));
        }

        String cusid=order_item.getCusineid();

        // count items per kitchen printer, once per cuisine
        if(cusid!=null&&!cusid.trim().isEmpty()) {
            // A printer shared by several cuisines gets one entry, counted once per distinct
            // cuisine rather than once per line.
            if (!catlist.contains(cusid)) {
                catlist.add(cusid);
                KitchenPrinterPojo kp = dbp.getCatPrinters(cusid);
                if (kp != null) {
                    if (!pidlist.contains(kp.getId())) {
                        pidlist.add(kp.getId());
                        AppConst.kplist.add(kp);
                        AppConst.totlist.add(1);
                    } else {
                        // totlist may start with the all-category entry that pidlist lacks, so the
                        // size difference shifts the index; e.g. totlist [5, 1, 1] and pidlist [A,
                        // B] put B at 1 + (3 - 2) = 2.
                        int pos = pidlist.indexOf(kp.getId()) + (AppConst.totlist.size() - pidlist.size());
                        int cnt = AppConst.totlist.get(pos);
                        ++cnt;
                        AppConst.totlist.set(pos, cnt);
                    }
                }
            }
        }

        // Weight and display name are appended only when both are non-blank.
        if(order_item.getWeight()!=null&&order_item.getDisplay_name()!=null
                &&!order_item.getWeight().trim().isEmpty()&&!order_item.getDisplay_name().trim().isEmpty()) {
            contentViewHolder.txtdishname.setText(order_item.getDishname() + " " + order_item.getWeight() + " " + order_item.getDisplay_name());
        }
        else {
            contentViewHolder.txtdishname.setText(order_item.getDishname());
        }

        String qty=order_item.getQuantity();
        // With M.isPriceWT on and a without-tax unit price present, that price follows the
        // quantity after " X "; otherwise the normal unit price is used, and with neither only the
        // quantity is shown.
        if(M.isPriceWT(mcontext)&&order_item.getPrice_per_dish_without_tax()!=null&&!order_item.getPrice_per_dish_without_tax().trim().isEmpty()){
        qty=qty + " X " + pf.setFormat(order_item.getPrice_per_dish_without_tax());
        }
        else if(order_item.getPriceperdish()!=null&&!order_item.getPriceperdish().trim().isEmpty()) {
        qty=qty + " X " + pf.setFormat(order_item.getPriceperdish());
        }
        contentViewHolder.txtqty.setText(qty);


        // The line total follows the same rule: the without-tax total when the setting is on and
        // the value exists, otherwise the normal price.
        if(M.isPriceWT(mcontext)&&order_item.getPrice_without_tax()!=null&&!order_item.getPrice_without_tax().trim().isEmpty()) {
            contentViewHolder.txtprice.setText(pf.setFormat(order_item.getPrice_without_tax()));
        }
        else {
            contentViewHolder.txtprice.setText(pf.setFormat(order_item.getPrice()));
        }

        // The person label prefers name, then user_name, and is hidden when both are blank.
        if(order_item.getName()!=null&&!order_item.getName().trim().isEmpty()) {
            contentViewHolder.txtpre.setText(order_item.getName());
            contentViewHolder.txtpre.setVisibility(View.VISIBLE);
            Drawable img = mcontext.getResources().getDrawable(R.drawable.ic_person);
            contentViewHolder.txtpre.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
        }
        else if(order_item.getUser_name()!=null&&!order_item.getUser_name().trim().isEmpty()) {
            contentViewHolder.txtpre.setText(order_item.getUser_name());
            contentViewHolder.txtpre.setVisibility(View.VISIBLE);
            Drawable img = mcontext.getResources().getDrawable(R.drawable.ic_person);
            contentViewHolder.txtpre.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
        }
        else {
            contentViewHolder.txtpre.setVisibility(View.GONE);
        }

        // The discount shows only when it parses above zero; a non-numeric value throws here.
        if(order_item.getDiscount()!=null&&!order_item.getDiscount().trim().isEmpty()&&
                Double.parseDouble(order_item.getDiscount())>0)
        {
            contentViewHolder.txtdisc.setVisibility(View.VISIBLE);
            contentViewHolder.txtdisc.setText(mcontext.getString(R.string.txt_save)+": "+order_item.getDiscount());
        }
        else {
            contentViewHolder.txtdisc.setVisibility(View.GONE);
        }

        }

@Override
public int getItemCount() {
        return dishorederlist.size();
        }

public List<OrderDetailPojo> getItems() {
        return dishorederlist;
        }

public static class ContentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView txtpre;
        TextView txtdishname;
        TextView txtqty;
        TextView txtprice,txtdisc;

/**
 * Views are looked up once per holder and reused on every bind.
 */
public ContentViewHolder(View itemView) {
        super(itemView);
        txtpre=(TextView) itemView.findViewById(R.id.txtpre);
        txtdishname=(TextView) itemView.findViewById(R.id.txtdishname);
        txtqty=(TextView) itemView.findViewById(R.id.txtqty);
        txtprice=(TextView) itemView.findViewById(R.id.txtprice);
            txtdisc=(TextView) itemView.findViewById(R.id.tvdiscount);
        itemView.setOnClickListener(this);
        }

@Override
public void onClick(View view) {

        }
        }
        }
