/*
 * Shows one modifier category's options as checkable rows and keeps the order-wide selection in
 * step with taps. The selection lives in shared static state. AppConst.vidlist holds selected
 * option ids, and AppConst.vlist holds, at the same index, the VarPojo built for each.
 * AppConst.mList holds per-category Modifier_cat objects whose tot_sel counts the chosen options
 * of that category. The constructor recounts tot_sel for catPos, getView draws each row from the
 * shared lists, and the row, plus and minus handlers add, swap or remove entries in both lists
 * together before redrawing.
 */
package com.brileno.royalpos.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brileno.royalpos.R;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.ItemHelper;
import com.brileno.royalpos.model.Modifier_cat;
import com.brileno.royalpos.model.PreModel;
import com.brileno.royalpos.model.VarPojo;
import com.brileno.royalpos.print.PrintFormat;

import java.util.ArrayList;
import java.util.List;

public class RowListAdapter extends BaseAdapter {
    /**
     * Private copy of the options; the caller's list is not kept, and the plus and minus handlers
     * write quantities back into this copy.
     */
    List<PreModel> items = new ArrayList<>();
    /**
     * Ids of every option shown here, in display order; used to tell which entries of the shared
     * selection belong to this category.
     */
    List<String> prefIds =new ArrayList<>();
    Context context;
    /**
     * Index into AppConst.mList of the Modifier_cat whose tot_sel this adapter reads and updates.
     */
    int catPos;
    ItemHelper.variationClickListener varListener;
    /**
     * Tax mode used when an option is selected: "1" means the price includes tax, "0" means tax is
     * added on top, and null or blank means the price is used as it is.
     */
    String taxtype;
    /**
     * Tax percentage applied with taxtype, e.g. 10 for ten percent.
     */
    double tax_per_tot =0;
    PrintFormat pf;
    String TAG="RowListAdapter";

    public RowListAdapter(Context context, List<PreModel> items, int catPos, String taxtype, double tax_per_tot)
    {
        this.context = context;
        this.items.addAll(items) ;
        this.catPos = catPos;
        this.taxtype=taxtype;
        this.tax_per_tot=tax_per_tot;

        pf=new PrintFormat(context);
        for(PreModel m:items)
        {
            prefIds.add(m.getPreid());
        }
        // Recounts tot_sel from the shared selection so a reopened category starts with the right
        // count; with no selection the stored count is left untouched.
        if (AppConst.vidlist != null) {
            if(!AppConst.vidlist.isEmpty())
            {
                // Copied before retainAll so the shared list is not trimmed; what remains are the
                // selected ids of this category, e.g. vidlist [a, x, c] and prefIds [a, b, c]
                // leave [a, c], so tot_sel becomes 2.
                List<String> final_list =new ArrayList<>(AppConst.vidlist);


                final_list.retainAll(prefIds);

                Modifier_cat ctt = AppConst.mList.get(catPos);
                ctt.setTot_sel(final_list.size());
                AppConst.mList.set(catPos,ctt);

            }

        }



    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so every view state below is set again for each position rather than
        // only on inflation.
        View v = convertView;
        if (v == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            v = inflater.inflate(R.layout.variation_row,parent,false);
        }

        PreModel item = items.get(position);
        LinearLayout ll=(LinearLayout) v.findViewById(R.id.ll);
        CheckBox cb=(CheckBox) v.findViewById(R.id.cb);
        TextView tvqty=(TextView)v.findViewById(R.id.tvqty);
        ImageView imgdinc=(ImageView) v.findViewById(R.id.imgdinc);
        ImageView imgddec=(ImageView) v.findViewById(R.id.imgddec);
        FrameLayout flqty=(FrameLayout) v.findViewById(R.id.flqty);
        // The checkbox only displays state; taps go to the row layout ll, whose handler decides
        // whether the change is allowed.
        cb.setFocusable(false);
        cb.setClickable(false);
        cb.setTypeface(AppConst.font_regular(context));

        // The tick comes from the shared selection, not from the view, so a recycled row never
        // keeps another option's tick.
        cb.setChecked(AppConst.vidlist.contains(item.getPreid()));

        // Single options look like radio buttons, with a filled background when selected; other
        // types show name and price on two lines plus a quantity box.
        if(item.getType().equals("Single")) {

            if(AppConst.vidlist.contains(item.getPreid()))
            {
                ll.setBackground(context.getResources().getDrawable(R.drawable.btn_bg_base));
                cb.setTextColor(context.getResources().getColor(R.color.white));
                cb.setTypeface(AppConst.font_medium(context));
                cb.setButtonDrawable(context.getResources().getDrawable(R.drawable.check_circle));
                cb.setButtonTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.white)));
            }
            else
            {
                ll.setBackground(context.getResources().getDrawable(R.drawable.layout_rouded_corner));
                cb.setTextColor(context.getResources().getColor(R.color.primary_text));
                cb.setButtonDrawable(context.getResources().getDrawable(R.drawable.unchecked_circle));
                cb.setButtonTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.base_color)));
            }
            cb.setText("  " + item.getPrenm() + "  " + AppConst.currency + pf.setFormat(item.getPreprice()));
            cb.setPadding(0,10,0,10);

        }
        else
        {
            cb.setText(item.getPrenm() + "\n" + AppConst.currency + pf.setFormat(item.getPreprice()) );

        }


        ll.setOnClickListener(view ->
        {
                Modifier_cat ctt= AppConst.mList.get(catPos);
                String preid=item.getPreid();
                // The tick drawn in getView decides the direction: unticked means try to select,
                // ticked means unselect.
                Boolean chck=cb.isChecked();
                // Parsed once for the tax maths below; a non-numeric price string throws here.
                double price=Double.parseDouble(item.getPreprice());
                int sel=ctt.getTot_sel();

                Boolean flag = false;

                if(!chck) {
                        // An unticked option that is already in the shared selection is left
                        // alone.
                        if(!AppConst.vidlist.contains(preid)) {
                            flag = true;
                            // modifier_selection is the category's maximum number of choices, and
                            // 0 means no limit.
                            int qy=ctt.getModifier_selection();
                            if(qy==0) {
                                flag = true;
                            }
                            else {
                                    if (sel < qy) {
                                        flag = true;
                                    } else {
                                        flag = false;

                                        // single-choice category: replace the current selection
                                        if (qy == 1) {
                                            // Finds which of this category's options is currently
                                            // chosen; the swap runs only when exactly one is, e.g.
                                            // prefIds [a, b, c] with vidlist [x, b] gives [b].
                                            List<String> final_list =new ArrayList<>(prefIds);

                                            final_list.retainAll(AppConst.vidlist);

                                            if(final_list.size()==1) {

                                                // vidlist and vlist are parallel, so the index found
                                                // in vidlist also removes the matching VarPojo from
                                                // vlist; both removals must use the same pos.
                                                int pos=AppConst.vidlist.indexOf(final_list.get(0));

                                                if(varListener!=null)
                                                {
                                                    if(item.getVariation_wise_addons()!=null&&item.getVariation_wise_addons().equals("true")) {
                                                        varListener.onUnSelect(AppConst.vidlist.get(pos));
                                                    }
                                                }
                                                AppConst.vidlist.remove(pos);
                                                AppConst.vlist.remove(pos);
                                                // Lowering sel here lets the later tot_sel = sel + 1
                                                // leave the count at 1 after the swap.
                                                if (sel > 0) {
                                                    sel--;
                                                    ctt.setTot_sel(sel);
                                                    notifyDataSetChanged();
                                                }
                                                flag=true;
                                            }
                                        }
                                    }
                            }
                            if (flag) {
                            AppConst.vidlist.add(preid);
                            VarPojo var = new VarPojo();
                            var.setId(preid);
                            var.setName(item.getPrenm());

                            // Quantity defaults to 1 when the option has none, or it is blank or
                            // "0", so a selected option always counts at least once.
                            if(item.getQty()==null)
                            {
                                 var.setQuantity("1");
                            }
                            else {
                                if(item.getQty().isEmpty() || item.getQty().equals("0"))
                                {
                                    var.setQuantity("1");
                                }
                                else {
                                    var.setQuantity(item.getQty());
                                }
                            }

                            if(taxtype!=null&&!taxtype.trim().isEmpty()) {
                                if(taxtype.equals("1")) {
                                    // price includes tax: amount without tax is the price minus the tax part
                                    var.setAmount(String.valueOf(price));
                                    // With price 110 and tax 10: 100/(110)*110 = 100, then 110 -
                                    // (110 - 100) = 100, so amount is 110 and amount_wt 100;
                                    // tax_per_tot being double keeps the division fractional.
                                    var.setAmount_wt(String.valueOf(price - (price - (100/(100+tax_per_tot)*price))));
                                }
                                else if(taxtype.equals("0")) {
                                    // Tax is added on top: 100 at 10 percent gives amount 110,
                                    // while amount_wt keeps the listed 100.
                                    var.setAmount(String.valueOf(price + (tax_per_tot * price / 100.)));
                                    var.setAmount_wt(item.getPreprice());
                                }
                            }
                            else {
                                var.setAmount(item.getPreprice());
                                var.setAmount_wt(item.getPreprice());
                            }
                            // Appended at the end, like the id added to vidlist above, which keeps
                            // the two shared lists aligned by index.
                            AppConst.vlist.add(var);
                            ctt.setTot_sel(sel+1);
                            AppConst.mList.set(catPos,ctt);

                            if(varListener!=null)
                            {
                                if(item.getVariation_wise_addons()!=null&&item.getVariation_wise_addons().equals("true")) {
                                    // onSelect receives the option's category ids, while
                                    // onUnSelect elsewhere receives the option id.
                                    varListener.onSelect(item.getCatIds());
                                }
                            }
                            notifyDataSetChanged();
                        }
                        else {
                            // The limit is reached in a multi-choice category, so the tick is
                            // cleared and the toast states the maximum, e.g. 3 when qy is 3.
                            cb.setChecked(false);
                                Toast.makeText(context, context.getString(R.string.txt_max)+" "+qy+" "+context.getString(R.string.txt_allowd), Toast.LENGTH_SHORT).show();
                        }
                    }

                } else {
                    // The listener is told first, while the id is still in vidlist; then the same
                    // index is removed from both lists and tot_sel drops by one.
                    if (AppConst.vidlist.contains(preid)) {
                        int pos = AppConst.vidlist.indexOf(preid);
                        if(varListener!=null)
                        {
                            if(item.getVariation_wise_addons()!=null&&item.getVariation_wise_addons().equals("true")) {
                                varListener.onUnSelect(AppConst.vidlist.get(pos));
                            }
                        }
                        AppConst.vidlist.remove(pos);
                        AppConst.vlist.remove(pos);

                        sel--;
                        ctt.setTot_sel(sel);
                        AppConst.mList.set(catPos,ctt);
                        notifyDataSetChanged();
                    }
                }



        });

        // Stores the incremented quantity on the option before anything else, so if the option is
        // not selected yet, the simulated row tap adds it with that quantity, e.g. 0 becomes a
        // selection of 1.
        imgdinc.setOnClickListener(view-> {
            int val = Integer.parseInt(tvqty.getText().toString()) + 1;
            item.setQty(String.valueOf(val));
            items.set(position, item);

            String preid = item.getPreid();

            if (AppConst.vidlist == null || !AppConst.vidlist.contains(preid)) {
                ll.performClick();
                return;
            }

            // For an option that is already selected, only its VarPojo quantity changes; tot_sel
            // stays the same.
            int pos = AppConst.vidlist.indexOf(preid);
            VarPojo var = AppConst.vlist.get(pos);
            var.setQuantity(String.valueOf(val));
            AppConst.vlist.set(pos, var);
            notifyDataSetChanged();

        });

        // Above 1, the quantity drops on the option and, if it is selected, on its VarPojo. At
        // exactly 1 the option goes to 0 and is unselected, lowering tot_sel. At 0 nothing
        // happens.
        imgddec.setOnClickListener(view-> {

                int val=Integer.parseInt(tvqty.getText().toString());
                if(val>1)
                {
                    --val;
                    item.setQty(String.valueOf(val));
                    items.set(position, item);

                    String preid = item.getPreid();

                    if (AppConst.vidlist != null) {
                        if (AppConst.vidlist.contains(preid)) {
                            int pos = AppConst.vidlist.indexOf(preid);
                            VarPojo var = AppConst.vlist.get(pos);
                            var.setQuantity(String.valueOf(val));
                            AppConst.vlist.set(pos, var);
                        }
                    }
                    notifyDataSetChanged();

                }
                else if(val==1) {

                    //decrease quantity to 0 and remove from arraylists vlist and vidlist
                    item.setQty(String.valueOf(0));

                    String preid = item.getPreid();

                    if (AppConst.vidlist != null) {
                        if (AppConst.vidlist.contains(preid)) {
                            Modifier_cat ctt = AppConst.mList.get(catPos);
                            int sel = ctt.getTot_sel();
                            int pos = AppConst.vidlist.indexOf(preid);
                            if(varListener!=null)
                            {
                                if(item.getVariation_wise_addons()!=null&&item.getVariation_wise_addons().equals("true")) {
                                    varListener.onUnSelect(AppConst.vidlist.get(pos));
                                }
                            }
                            AppConst.vidlist.remove(pos);
                            AppConst.vlist.remove(pos);
                            ctt.setTot_sel(sel - 1);
                            AppConst.mList.set(catPos, ctt);
                        }
                    }
                    notifyDataSetChanged();

                }
        });

        // Single options hide the quantity box; when the category has nothing chosen, drawing the
        // first row taps it, so one option is preselected.
        if(item.getType().equals("Single")) {
            flqty.setVisibility(View.GONE);
            Modifier_cat ctt = AppConst.mList.get(catPos);
                // nothing selected yet: select the first option by default
                if (ctt.getTot_sel() == 0) {
                    if (position == 0) {
                        ll.performClick();
                    }
                }
        }
        else{
            flqty.setVisibility(View.VISIBLE);
            // The shown quantity comes from the selected VarPojo when there is one, otherwise from
            // the option, with null or blank shown as 0.
            if (AppConst.vidlist != null&&AppConst.vidlist.contains(item.getPreid())) {

                int vp=AppConst.vidlist.indexOf(item.getPreid());
                VarPojo vpn=AppConst.vlist.get(vp);
                tvqty.setText(vpn.getQuantity());
            }
            else {
                if(item.getQty()==null || item.getQty().isEmpty())
                {
                    tvqty.setText("0");
                }
                else {
                    tvqty.setText(item.getQty());
                }
            }
        }

        return v;
    }

    /**
     * Set this before the user taps so select and unselect events for options with variation-wise
     * add-ons are reported; without a listener, the shared lists still update.
     */
    public void setListener(ItemHelper.variationClickListener varListener)
    {
        this.varListener=varListener;
    }
}
