/*
 * Shows a dialog for editing a list of amount values, which are drawn as deletable chips in a
 * grid. The list is first loaded from WeightHelper.aList. Typed entries are formatted by
 * PrintFormat and added with the add button, and each chip's delete icon removes its entry. Submit
 * joins the list with commas and saves it under M.key_weight_amount. The dialog and its RowAdapter
 * use the same list object, so a change made in either place appears after notifyDataSetChanged.
 */
package com.brileno.royalpos.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.brileno.royalpos.R;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.DimenHelper;
import com.brileno.royalpos.helper.WeightHelper;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.print.PrintFormat;

import java.util.ArrayList;
import java.util.List;

public class AmountSlotDialog extends Dialog implements View.OnClickListener {
    String TAG = "AmountSlotDialog";
    Context mcontext;
    Button btnadd;
    RowAdapter adapter;
    PrintFormat pf;
    /**
     * Holds the slot values. The constructor replaces this empty list, and the adapter keeps
     * whichever list this field holds when the adapter is built.
     */
    List<String> elist = new ArrayList<>();
    ImageView ivclose;
    TextView btn;
    EditText et;
    RecyclerView rv;

    public AmountSlotDialog(@NonNull Context context, Activity activity) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_amount_slots);
        DimenHelper dimenHelper = new DimenHelper();
        // Width comes from DimenHelper with the "max" option, and height wraps the content.
        getWindow().setLayout(dimenHelper.getWidth(activity, context, "max"), WindowManager.LayoutParams.WRAP_CONTENT);
        mcontext = context;
        pf = new PrintFormat(mcontext);
        TextView tvh = findViewById(R.id.tvheading);
        tvh.setText(mcontext.getString(R.string.amount_slots));
        TextInputLayout til = findViewById(R.id.til);
        til.setTypeface(AppConst.font_regular(context));

        et = findViewById(R.id.etamount);
        et.setTypeface(AppConst.font_regular(context));
        btn = findViewById(R.id.btnsubmit);
        btn.setTypeface(AppConst.font_medium(context));
        ivclose = findViewById(R.id.ivclose);
        rv = findViewById(R.id.rvamt);
        // Uses a three-column grid in portrait and a five-column grid in landscape.
        if (AppConst.isPortrait(mcontext)) {
            rv.setLayoutManager(new GridLayoutManager(mcontext, 3));

        } else {
            rv.setLayoutManager(new GridLayoutManager(mcontext, 5));

        }
        rv.setHasFixedSize(true);
        btnadd = findViewById(R.id.btnadd);
        btnadd.setTypeface(AppConst.font_medium(context));
        WeightHelper wh = new WeightHelper();
        // This must run before the adapter is created on the next lines. Otherwise the adapter
        // would hold the original empty list while the dialog edits the loaded one.
        elist = wh.aList(context);

        adapter = new RowAdapter(mcontext);
        rv.setAdapter(adapter);

        btn.setOnClickListener(this);
        btnadd.setOnClickListener(this);
        ivclose.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        if (v == btn) {
            // Submit needs at least one value. With an empty list it shows a toast and leaves the
            // dialog open without saving.
            if (elist.size() > 0) {
                M.saveVal(M.key_weight_amount, TextUtils.join(",", elist), mcontext);
                dismiss();
            } else {
                Toast.makeText(mcontext, mcontext.getString(R.string.add_min_one_value), Toast.LENGTH_SHORT).show();
            }
        } else if (v == ivclose) {
            dismiss();
        } else if (v == btnadd) {
            // Blank input is ignored. Duplicates are checked on the formatted string, so two
            // inputs that pf.setFormat turns into the same text count as one entry.
            if (!et.getText().toString().isEmpty()) {
                if (!elist.contains(pf.setFormat(et.getText().toString()))) {
                    elist.add(pf.setFormat(et.getText().toString()));
                    adapter.notifyDataSetChanged();
                    // Scrolls so the entry just appended at the end of the list is visible.
                    rv.scrollToPosition(elist.size() - 1);
                }
                // The field is cleared even when the value was a duplicate and was not added.
                et.setText("");
            }
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public class RowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private static final int TYPE_ITEM = 1;

        private final List<String> list;
        Context context;

        public RowAdapter(Context context) {
            this.context = context;
            // This aliases the dialog's elist rather than copying it, so removals through elist
            // and additions in onClick both change what this adapter shows.
            list = elist;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.add_row, parent, false);
            return new ViewHolderPosts(v);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
            String item = list.get(position);
            final ViewHolderPosts mHolder = (ViewHolderPosts) holder;
            mHolder.tv.setText(item);

            // The position is captured when the row is bound. Calling notifyDataSetChanged after a
            // removal rebinds the rows, so their delete listeners get the shifted positions.
            mHolder.ivdel.setOnClickListener(v -> {
                elist.remove(position);
                notifyDataSetChanged();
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
            // Every row uses the same add_row layout, so there is only one view type.
            return TYPE_ITEM;
        }

        public class ViewHolderPosts extends RecyclerView.ViewHolder {
            TextView tv;
            ImageView ivdel;
            LinearLayout ll;
            View v;

            public ViewHolderPosts(View v1) {
                super(v1);

                tv = v1.findViewById(R.id.tv);
                tv.setGravity(Gravity.CENTER);
                ivdel = v1.findViewById(R.id.ivdel);
                this.ll = v1.findViewById(R.id.ll);
                // The margins and padding below are raw pixel values, not density-scaled ones, and
                // they override whatever the layout file sets for the chip container.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
                        (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(5, 5, 5, 5);
                ll.setLayoutParams(params);
                this.ll.setPadding(8, 8, 8, 8);

                ll.setBackground(context.getResources().getDrawable(R.drawable.chip));

                this.v = v1.findViewById(R.id.v);
                // The view with id v is hidden in every chip row.
                v.setVisibility(View.GONE);
            }
        }

    }

}
