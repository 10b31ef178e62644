/*
 * Lists kitchen printers, each row showing its title, device name and assigned category text, with
 * actions to open, edit or delete it. Opening a row hands the printer to KPCategoryMainActivity
 * through its static kpPojo field and starts that activity for a result from the hosting
 * KitchencategoryActivity. Editing loads the printer's categories from DBPrinter into a checkbox
 * dialog backed by CategoryAdapter. Both adapters share the static
 * KitchencategoryActivity.selcategory list as the current selection, and saving writes it back as
 * a comma-separated id string. Deleting and editing both post the "updateprinter" string on the
 * default EventBus after changing the database.
 */
package com.brileno.royalpos.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brileno.royalpos.R;
import com.brileno.royalpos.database.DBPrinter;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.model.CuisineListPojo;
import com.brileno.royalpos.model.KitchenPrinterPojo;
import com.brileno.royalpos.print.KPCategoryMainActivity;
import com.brileno.royalpos.print.KitchencategoryActivity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CatPrinterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    String TAG = "CatPrinterAdapter";
    private static final int TYPE_ITEM = 1;
    Context context;

    private final List<KitchenPrinterPojo> list;

    public CatPrinterAdapter(List<KitchenPrinterPojo> list, Context context) {
        super();
        this.context = context;
        this.list = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.printer_row, parent, false);
        RecyclerView.ViewHolder vh = new ViewHolderPosts(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        KitchenPrinterPojo pp = list.get(position);
        ViewHolderPosts v = (ViewHolderPosts) holder;
        v.tvprinterno.setText(pp.getPrinter_title());
        // Advance printers get the localized advance label appended, which replaces the plain
        // title set just above.
        if(pp.isAdv()){
            v.tvprinterno.setText(pp.getPrinter_title()+" "+context.getString(R.string.txt_advance));
        }
        // Device type "1" shows the IP value in parentheses after the name, so name "Bar" with IP
        // value X gives "Bar(X)"; any other type shows only the name.
        if (pp.getDeviceType().equals("1")) {
            v.tvprinternm.setText(pp.getPrinter_name() + "(" + pp.getDeviceIP() + ")");
        } else {
            v.tvprinternm.setText(pp.getPrinter_name());
        }
        v.tvcat.setText(pp.getCategorynm());

        v.tvedit.setOnClickListener(v1 -> {
            editPrinterGroup(position);
        });

        v.llprinter.setOnClickListener(view -> {
            // The printer object is passed through a static field, and only the category id string
            // travels as an intent extra. The context must be a KitchencategoryActivity for the
            // cast below to succeed, and request code 201 is the code that activity receives back
            // with the result.
            KPCategoryMainActivity.kpPojo = pp;
            Intent intent = new Intent(context, KPCategoryMainActivity.class);
            intent.putExtra("category", pp.getCategoryid());
            ((KitchencategoryActivity) context).startActivityForResult(intent, 201);
        });

        v.tvdelete.setOnClickListener(view -> {
            new AlertDialog.Builder(context, R.style.AlertDialogCustom)
                    .setTitle(R.string.txt_are_sure)
                    .setMessage(context.getString(R.string.you_want_delete) + pp.getPrinter_title() + "?")
                    .setNegativeButton(android.R.string.no, null)
                    .setPositiveButton(android.R.string.yes, (arg0, arg1) -> {
                        // On confirmation the printer is deleted by id, removed from this list at
                        // the bound position, the update event is posted and all rows are redrawn.
                        DBPrinter dbPrinter = new DBPrinter(context);
                        dbPrinter.deletePrinter(pp.getId());
                        list.remove(position);
                        EventBus.getDefault().post("updateprinter");
                        notifyDataSetChanged();
                    }).create().show();
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return (position == list.size()) ? TYPE_ITEM : TYPE_ITEM;
    }

    public class ViewHolderPosts extends RecyclerView.ViewHolder {
        TextView tvcat, tvprinterno, tvprinternm, tvedit, tvdelete;
        LinearLayout llprinter;

        public ViewHolderPosts(View itemView) {
            super(itemView);
            tvcat = itemView.findViewById(R.id.tvcat);
            tvprinterno = itemView.findViewById(R.id.tvprinter);
            tvprinternm = itemView.findViewById(R.id.tvprinternm);
            tvedit = itemView.findViewById(R.id.tvedit);
            tvdelete = itemView.findViewById(R.id.tvdelete);
            llprinter = itemView.findViewById(R.id.llprinter);
        }
    }

    /**
     * Opens the category edit dialog for the printer at this position. Nothing is shown if
     * DBPrinter returns null or no categories for that printer id.
     */
    private void editPrinterGroup(int position) {
        DBPrinter dbPrinter = new DBPrinter(context);
        List<CuisineListPojo> pizzalist = new ArrayList<>();
        pizzalist = dbPrinter.updateCategory(list.get(position).getId());

        if (pizzalist != null && !pizzalist.isEmpty()) {
            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_update_printer_category);

            RecyclerView rv = (RecyclerView) dialog.findViewById(R.id.rv);
            rv.setLayoutManager(new LinearLayoutManager(context));
            rv.setHasFixedSize(true);

            Button btnedit = dialog.findViewById(R.id.btnedit);
            btnedit.setTypeface(AppConst.font_regular(context));

            // preselect the printer's current categories
            String cardstr = list.get(position).getCategoryid();
            // Category ids are split on commas with surrounding whitespace dropped, so "3, 5 ,7"
            // gives ["3","5","7"].
            List<String> selcat = Arrays.asList(cardstr.split("\\s*,\\s*"));
            // The shared selection list is created if absent, cleared, and then filled from the
            // saved ids so that CategoryAdapter opens with those categories checked.
            if (KitchencategoryActivity.selcategory == null) {
                KitchencategoryActivity.selcategory = new ArrayList<>();
            }
            KitchencategoryActivity.selcategory.clear();
            // An empty id string is skipped because splitting it would yield a single empty id.
            if (!TextUtils.isEmpty(cardstr)) {
                KitchencategoryActivity.selcategory.addAll(selcat);
            }

            CategoryAdapter adapter = new CategoryAdapter(pizzalist, context);
            rv.setAdapter(adapter);

            btnedit.setOnClickListener(view -> {
                // Joins the current selection, so ["3","7"] becomes "3,7". An empty selection
                // joins to "" and shows a toast instead of saving, so a printer keeps at least one
                // category.
                String catid = TextUtils.join(",", KitchencategoryActivity.selcategory);
                if (catid != null && !catid.trim().isEmpty()) {
                    // The list entry is updated in place before the database write, so the row
                    // shows the new ids the next time it binds.
                    KitchenPrinterPojo kpPojo = list.get(position);
                    kpPojo.setCategoryid(catid);
                    dbPrinter.updatePrinterCategory(kpPojo);
                    EventBus.getDefault().post("updateprinter");
                    dialog.dismiss();
                } else {
                    Toast.makeText(context, R.string.select_min_1_category, Toast.LENGTH_SHORT).show();
                }
            });

            dialog.show();
        }
    }
}
