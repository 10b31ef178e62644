/*
 * Lets the user tick other tables to merge into the active table's order, then records that merge
 * locally. The constructor builds the dialog around the active table and a list of candidate
 * tables. CustomListAdapter draws each candidate and adds or removes its id in selList when the
 * row is tapped. The submit handler reads selList, looks up table names through DBTable, stores
 * the merge through DBOfflineOrder and posts "refreshTables" on EventBus before closing. selList
 * is the only state shared between the rows and the submit button.
 */
package com.brileno.royalpos.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brileno.royalpos.DineInActivity;
import com.brileno.royalpos.R;
import com.brileno.royalpos.database.DBOfflineOrder;
import com.brileno.royalpos.database.DBTable;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.DimenHelper;
import com.brileno.royalpos.model.ActiveTablePojo;
import com.brileno.royalpos.model.TablePojo;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class MergeTblDialog extends Dialog {
    String TAG = "MergeTblDialog";
    Context context;
    ArrayList<TablePojo> tlist;
    /**
     * Ids of ticked tables, kept in tap order; it drives both the checkmarks in the list and what
     * gets merged on submit.
     */
    ArrayList<String> selList = new ArrayList<>();

    public MergeTblDialog(Context context, ActiveTablePojo pojo, ArrayList<TablePojo> tlist) {
        super(context);
        this.context = context;
        this.tlist = tlist;
        DimenHelper dimenHelper = new DimenHelper();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_merge_table);

        // The context is cast to DineInActivity to size the window, so this dialog can only be
        // opened from that activity; any other context throws ClassCastException here.
        getWindow().setLayout(dimenHelper.getWidth((DineInActivity) context, context), ViewGroup.LayoutParams.WRAP_CONTENT);

        TextView tvheading = findViewById(R.id.tvheading);
        ListView lvTable = findViewById(R.id.lvtable);

        Button btnSubmit = findViewById(R.id.btnsubmit);
        btnSubmit.setTypeface(AppConst.font_regular(context));
        ImageView ivclose = findViewById(R.id.ivclose);
        tvheading.setText(context.getString(R.string.merge_table) + "\n" + pojo.getTable_name());
        lvTable.setAdapter(new CustomListAdapter(context, tlist));

        btnSubmit.setOnClickListener(view -> {
            // With nothing ticked the dialog stays open and only shows a toast, so a merge is
            // never saved without at least one table.
            if (selList.size() > 0) {
                // Ids are joined in tap order: tapping table "7" and then table "3" gives "7,3",
                // which is used both for the name lookup and for the stored merge.
                String selectedTables = TextUtils.join(",", selList);
                String tableNames = new DBTable(context).getOrderTbl(selectedTables);

                DBOfflineOrder dborder = new DBOfflineOrder(context);
                // The active table id becomes a string by concatenation. The merge is saved before
                // the refresh event is posted, so listeners reload tables that already include it.
                dborder.addMerged(selectedTables, pojo.getTable_id() + "", pojo.getOrder_id(),tableNames);
                EventBus.getDefault().post("refreshTables");
                dismiss();
            } else {
                Toast.makeText(context, context.getString(R.string.plz_select_merge_table), Toast.LENGTH_SHORT).show();
            }
        });

        ivclose.setOnClickListener(v -> dismiss());
    }

    public class CustomListAdapter extends BaseAdapter {
        List<TablePojo> list;
        private final Context context;

        public CustomListAdapter(Context context, List<TablePojo> list) {

            this.context = context;
            this.list = list;

        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are list positions, not table ids.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {

            // Recycled rows keep their inflated layout; only the text, colour, checkmark and click
            // listener are rebound below.
            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                view = inflater.inflate(R.layout.lang_row, parent, false);
            }
            // The label is the name plus the upper-cased status: a table named "T4" with status
            // "busy" shows as "T4 (BUSY)".
            String tblName = list.get(position).getName() + " (" + list.get(position).getStatus().toUpperCase() + ")";
            String tableId = list.get(position).getId();
            ImageView ivcheck = view.findViewById(R.id.ivcheck);
            TextView tvlang = view.findViewById(R.id.tvlang);
            LinearLayout llItem = view.findViewById(R.id.ll);
            tvlang.setText(tblName);

            // Unticked rows use INVISIBLE rather than GONE, so the check icon keeps its space and
            // rows do not shift when toggled.
            if (selList.contains(tableId)) {
                tvlang.setTextColor(context.getResources().getColor(R.color.base_color));
                ivcheck.setVisibility(View.VISIBLE);
            } else {
                tvlang.setTextColor(context.getResources().getColor(R.color.primary_text));
                ivcheck.setVisibility(View.INVISIBLE);
            }


            // The listener is set on every bind so a recycled row captures the id of the table it
            // now shows. notifyDataSetChanged redraws all rows so the checkmark and colour follow
            // selList.
            llItem.setOnClickListener(view1 -> {
                if (selList.contains(tableId)) {
                    selList.remove(tableId);
                    notifyDataSetChanged();
                } else {
                    selList.add(tableId);
                    notifyDataSetChanged();
                }
            });

            return view;
        }
    }
}
