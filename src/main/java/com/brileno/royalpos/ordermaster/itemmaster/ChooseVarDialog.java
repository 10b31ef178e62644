/*
 * Shows a two-tab dialog for choosing items for an item. Entries whose pref_type is "Single" go on
 * one tab and "Multi" entries go on the other, and each entry is a checkbox row. The chosen
 * entries are kept in three parallel public lists, which start with the second constructor list.
 * Tapping a row adds the entry to all three lists or removes it from all three. Submit sets
 * isUpdate before dismissing, and the close controls only dismiss. The lists change as rows are
 * tapped, so the caller should read isUpdate and the lists after dismissal.
 */
package com.brileno.royalpos.ordermaster.itemmaster;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brileno.royalpos.R;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.DimenHelper;
import com.brileno.royalpos.model.SendVariationPojo;

import java.util.ArrayList;
import java.util.List;

public class ChooseVarDialog extends Dialog implements View.OnClickListener
{
    TextView tvvar;
    TextView tvaddons;
    ListView lvvar;
    ListView lvaddons;
    Button btnclose, btnsubmit;
    ImageView ivclose;
    Context context;

    /**
     * varList takes "Single" entries and addonsList takes "Multi" entries. An entry with any other
     * pref_type is shown on neither tab.
     */
    List<SendVariationPojo> varList = new ArrayList<>();
    List<SendVariationPojo> addonsList = new ArrayList<>();
    /**
     * The three lists stay aligned: index n in each one refers to the same entry. Every add and
     * every remove changes all three at once.
     */
    public List<SendVariationPojo> selList = new ArrayList<>();
    public List<String> selIdList = new ArrayList<>();
    public List<String> selNmList = new ArrayList<>();
    /**
     * Becomes true only through the submit button. The caller reads it after dismissal to decide
     * whether to apply the selection.
     */
    public boolean isUpdate = false;

    public ChooseVarDialog(Context contxt, Activity activity, List<SendVariationPojo> cmlist, List<SendVariationPojo> lsT)
    {
        super(contxt);
        DimenHelper dimenHelper = new DimenHelper();

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_choose_variation);
        // Width comes from DimenHelper and height wraps the content.
        getWindow().setLayout(dimenHelper.getWidth(activity, contxt), ViewGroup.LayoutParams.WRAP_CONTENT);
        this.context = contxt;

        TextView tvheading = findViewById(R.id.tvheading);
        tvheading.setText(R.string.assign_variation_to_item);
        tvvar = findViewById(R.id.tvvar);
        tvaddons = findViewById(R.id.tvaddons);
        lvvar = findViewById(R.id.lvvar);
        lvaddons = findViewById(R.id.lvaddons);
        btnclose = findViewById(R.id.btnclose);
        btnclose.setTypeface(AppConst.font_regular(contxt));
        btnsubmit = findViewById(R.id.btnsubmit);
        btnsubmit.setTypeface(AppConst.font_regular(contxt));
        ivclose = findViewById(R.id.ivclose);

        btnsubmit.setOnClickListener(this);
        btnclose.setOnClickListener(this);
        tvvar.setOnClickListener(this);
        tvaddons.setOnClickListener(this);
        ivclose.setOnClickListener(this);

        varList.clear();
        addonsList.clear();
        for(SendVariationPojo v : cmlist){
            // Matching ignores case, so "single" or "MULTI" are sorted the same way as "Single"
            // and "Multi".
            if(v.getPref_type().equalsIgnoreCase("Single")) {
                varList.add(v);
            } else if(v.getPref_type().equalsIgnoreCase("Multi")) {
                addonsList.add(v);
            }
        }
        // Seeding from lsT makes the rows that were already assigned appear checked, because rows
        // are matched by id through selIdList.
        for(SendVariationPojo v : lsT){
            selIdList.add(v.getId());
            selNmList.add(v.getCategory_name());
            selList.add(v);
        }

        // Simulates a click on the first tab, so the dialog opens showing the "Single" list with
        // its adapter already set.
        tvvar.performClick();
    }

    @Override
    public void onClick(View view)
    {
        if(view==btnclose || view==ivclose)
        {
            dismiss();
        }else if(view==tvvar)
        {
            lvvar.setVisibility(View.VISIBLE);
            lvaddons.setVisibility(View.GONE);
            tvvar.setBackgroundColor(context.getResources().getColor(R.color.BTNBGCLR));
            tvvar.setTextColor(context.getResources().getColor(R.color.BTNTXTCLR));
            tvaddons.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
            tvaddons.setTextColor(context.getResources().getColor(R.color.primary_text_light));
            ListAdapter listAdapter = new ListAdapter(context, varList);
            lvvar.setAdapter(listAdapter);
        } else if(view==tvaddons)
        {
            lvvar.setVisibility(View.GONE);
            lvaddons.setVisibility(View.VISIBLE);
            tvvar.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
            tvvar.setTextColor(context.getResources().getColor(R.color.primary_text_light));
            tvaddons.setBackgroundColor(context.getResources().getColor(R.color.BTNBGCLR));
            tvaddons.setTextColor(context.getResources().getColor(R.color.BTNTXTCLR));
            ListAdapter listAdapter = new ListAdapter(context, addonsList);
            lvaddons.setAdapter(listAdapter);
        } else if(view==btnsubmit)
        {
            isUpdate = true;
            dismiss();
        }
    }

    /**
     * Inner (non-static) class, so every row reads and changes the enclosing dialog's selection
     * lists directly.
     */
    public class ListAdapter extends BaseAdapter
    {
        List<SendVariationPojo> listData;
        Context context;

        public ListAdapter(Context context, List<SendVariationPojo> list)
        {
            this.listData = list;
            this.context = context;
        }

        @Override
        public int getCount()
        {
            return listData.size();
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup)
        {
            // Reuses a recycled row when the ListView supplies one and inflates a new row only
            // otherwise.
            if (view == null) view = LayoutInflater.from(context).inflate(R.layout.checkbox_row, null);

            CheckBox cb = (CheckBox) view.findViewById(R.id.cb);
            cb.setTypeface(AppConst.font_regular(context));
            LinearLayout ll = (LinearLayout) view.findViewById(R.id.ll);
            cb.setText(listData.get(i).getCategory_name());

            // The checked state is set again on every bind. A recycled row would otherwise keep
            // the previous entry's checkbox state.
            if(selIdList.contains(listData.get(i).getId()))
            {
                cb.setChecked(true);
            }else {
                cb.setChecked(false);
            }
            // The listener is replaced on every bind, so a recycled row toggles the entry at its
            // current position i.
            ll.setOnClickListener(view1 -> {
                if(selIdList.contains(listData.get(i).getId()))
                {
                    // indexOf finds the first match, and removing that same index from all three
                    // lists keeps them aligned. For example, with ids [a, b, c], tapping b removes
                    // index 1, which leaves [a, c] in the id list and the matching items in the
                    // other two lists.
                    int c = selIdList.indexOf(listData.get(i).getId());
                    if (c < selIdList.size()) {
                        selList.remove(c);
                        selIdList.remove(c);
                        selNmList.remove(c);
                    }
                }else {
                    selList.add(listData.get(i));
                    selIdList.add(listData.get(i).getId());
                    selNmList.add(listData.get(i).getCategory_name());
                }
                // Rebinds the visible rows so their checkboxes show the new selection.
                notifyDataSetChanged();
            });
            return view;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            // Uses the position as the id.
            return i;
        }
    }
}
