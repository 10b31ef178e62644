/*
 * Shows the salespeople loaded from the local database and lets the user pick one, skip, or close.
 * A tapped row is held in the public salesman field and reveals the hidden continue button. The
 * act field records how the dialog ended: "save" when continue is pressed with a choice, "skip"
 * when skip clears the choice, and it stays empty when the X closes it.
 */
package com.brileno.royalpos.dialog.placeorder;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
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

import com.brileno.royalpos.R;
import com.brileno.royalpos.database.DBWaiter;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.DimenHelper;
import com.brileno.royalpos.model.Waiter;

import java.util.List;

public class SalesmanDialog extends Dialog implements View.OnClickListener {

    Context context;
    Activity activity;
    Button btnskip, btncontinue;
    ImageView ivclose;
    ListView lvlist;
    /**
     * The currently tapped salesperson, or null; skip resets it to null.
     */
    public Waiter salesman;
    String TAG = "SalesmanDialog";
    /**
     * Outcome of the dialog; closing with the X leaves it at its empty starting value.
     */
    public String act="";


    public SalesmanDialog(Context context, Activity activity) {
        super(context);
        DimenHelper d = new DimenHelper();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_choose_salesman);
        this.getWindow().setLayout(d.getWidth(activity, context, "max"), ViewGroup.LayoutParams.WRAP_CONTENT);
        this.context = context;
        this.activity = activity;
        TextView tvheading = findViewById(R.id.tvheading);
        tvheading.setText(R.string.choose_person);
        btncontinue = findViewById(R.id.btnsubmit);
        btncontinue.setTypeface(AppConst.font_medium(context));
        // Continue starts hidden and appears only after the first row tap, so it cannot be pressed
        // with nothing chosen.
        btncontinue.setVisibility(View.GONE);
        btnskip = findViewById(R.id.btnskip);
        btnskip.setTypeface(AppConst.font_medium(context));
        ivclose = findViewById(R.id.ivclose);
        lvlist = findViewById(R.id.lvlist);
        ivclose.setOnClickListener(this);
        btncontinue.setOnClickListener(this);
        btnskip.setOnClickListener(this);
        DBWaiter dbWaiter = new DBWaiter(context);
        List<Waiter> clist = dbWaiter.getSalesmanList();
        CustomListAdapter clad = new CustomListAdapter(context, clist);
        lvlist.setAdapter(clad);
    }

    @Override
    public void onClick(View v) {
        if (v == ivclose) {
            this.dismiss();
        } else if (v == btncontinue) {
            // Guards against a press with no choice; in that case the dialog stays open.
            if (salesman!=null){
                act="save";
                this.dismiss();
            }
        }else if(v==btnskip){
            salesman = null;
            act="skip";
            this.dismiss();
        }
    }


    public class CustomListAdapter extends BaseAdapter {
        private Context context;
        List<Waiter> clist;

        public CustomListAdapter(Context context, List<Waiter> clist) {
            this.context = context;
            this.clist = clist;
        }

        @Override
        public int getCount() {
            return clist.size();
        }

        @Override
        public Object getItem(int i) {
            return clist.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                view = inflater.inflate(R.layout.lang_row, viewGroup, false);
            }
            final Waiter waiter = clist.get(i);
            ImageView ivcheck = view.findViewById(R.id.ivcheck);
            TextView tvlang = view.findViewById(R.id.tvlang);
            LinearLayout ll = view.findViewById(R.id.ll);
            // The label is the employee code and the full name, separated by a space.
            tvlang.setText(waiter.getEmp_code() + " " + waiter.getFull_name());
            // A row counts as selected when its user id equals the chosen salesperson's, so a
            // different Waiter object for the same person still matches.
            if (salesman!=null &&waiter.getUser_id().equals(salesman.getUser_id())) {
                tvlang.setTextColor(context.getResources().getColor(R.color.base_color));
                tvlang.setTypeface(AppConst.font_medium(context));
                ivcheck.setVisibility(View.VISIBLE);
            } else {
                tvlang.setTextColor(context.getResources().getColor(R.color.primary_text));
                tvlang.setTypeface(AppConst.font_regular(context));
                ivcheck.setVisibility(View.INVISIBLE);
            }
            // A tap stores this row's Waiter, reveals continue on the first tap, and redraws the
            // list so only the new choice is highlighted.
            ll.setOnClickListener(p -> {
                salesman = waiter;
                if (btncontinue.getVisibility()==View.GONE){
                    btncontinue.setVisibility(View.VISIBLE);
                }
                notifyDataSetChanged();
            });
            return view;
        }
    }
}
