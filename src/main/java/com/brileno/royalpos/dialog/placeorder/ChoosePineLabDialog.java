/*
 * Shows three fixed options in a single-choice list. When continue is pressed with an option
 * selected, the dialog stores that option's code in the public field pt and dismisses itself.
 * Closing with the close icon, or pressing continue with nothing selected, leaves pt null.
 */
package com.brileno.royalpos.dialog.placeorder;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.brileno.royalpos.R;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.DimenHelper;

public class ChoosePineLabDialog extends Dialog implements android.view.View.OnClickListener {


    Context context;
    ImageView ivclose;
    Button btncontinue;
    ListView lv;
    /**
     * -1 means nothing selected yet; only row clicks in the adapter change it.
     */
    int selpos = -1;
    public String pt;
    /**
     * list and idlist are parallel arrays: index i gives both the label shown and the code stored.
     * For example, choosing "UPI" at index 2 sets pt to "11".
     */
    String list[] = {"Any", "Card", "UPI"};
    int idlist[] = {0, 1, 11};

    public ChoosePineLabDialog(Context context, Activity activity) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        DimenHelper dimenHelper = new DimenHelper();
        setContentView(R.layout.dialog_paytm_terminal);
        getWindow().setLayout(dimenHelper.getWidth(activity, context), WindowManager.LayoutParams.WRAP_CONTENT);
        this.context = context;

        TextView tvheading = (TextView) findViewById(R.id.tvheading);
        tvheading.setText("");
        ivclose = (ImageView) findViewById(R.id.ivclose);
        lv = findViewById(R.id.lv);
        btncontinue = (Button) findViewById(R.id.btncontinue);
        btncontinue.setTypeface(AppConst.font_medium(context));
        ivclose.setOnClickListener(this);
        btncontinue.setOnClickListener(this);


        CustomListAdapter adapter = new CustomListAdapter(context);
        lv.setAdapter(adapter);

    }

    @Override
    public void onClick(View v) {
        if (v == ivclose) {
            dismiss();
        } else if (v == btncontinue) {
            // With no selection, a toast is shown and the dialog stays open.
            if (selpos > -1) {
                pt = "" + idlist[selpos];
                dismiss();
            } else {
                Toast.makeText(context, context.getString(R.string.empty_selection), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Each row click stores its index in selpos and calls notifyDataSetChanged. The redraw then
     * shows the check mark and base colour only on the selected row.
     */
    public class CustomListAdapter extends BaseAdapter {

        private Context context;

        public CustomListAdapter(Context c) {
            context = c;
        }

        @Override
        public int getCount() {
            return list.length;
        }

        @Override
        public Object getItem(int i) {
            return list[i];
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Recycled row views are reused, so every visual state and the click listener are set
            // again on each bind to match the current index.
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.lang_row, viewGroup, false);
            }
            String name = list[i];

            ImageView ivcheck = (ImageView) view.findViewById(R.id.ivcheck);
            TextView tvlang = (TextView) view.findViewById(R.id.tvlang);
            LinearLayout ll = (LinearLayout) view.findViewById(R.id.ll);

            tvlang.setText(name);
            if (selpos == i) {
                tvlang.setTextColor(ContextCompat.getColor(context, R.color.base_color));
                tvlang.setTypeface(AppConst.font_medium(context));
                ivcheck.setVisibility(View.VISIBLE);
            } else {
                tvlang.setTextColor(ContextCompat.getColor(context, R.color.primary_text));
                tvlang.setTypeface(AppConst.font_regular(context));
                ivcheck.setVisibility(View.INVISIBLE);
            }
            // The click is taken on the row's inner layout rather than through the ListView's
            // item-click listener.
            ll.setOnClickListener(view1 -> {
                selpos = i;
                notifyDataSetChanged();
            });
            return view;
        }
    }
}
