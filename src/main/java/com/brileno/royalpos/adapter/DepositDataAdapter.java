/*
 * Shows one row per day of cash figures from AdvDataPojo: the date, the cash sale, the cash
 * expense and the net cash, which is sale minus expense. Amounts are formatted by PrintFormat, and
 * the date string is parsed with one DateTimeFormat pattern and shown in another.
 */
package com.brileno.royalpos.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brileno.royalpos.R;
import com.brileno.royalpos.helper.DateTimeFormat;
import com.brileno.royalpos.model.AdvDataPojo;
import com.brileno.royalpos.print.PrintFormat;

import java.text.SimpleDateFormat;
import java.util.List;

public class DepositDataAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    String TAG = "DepositDataAdapter";


    PrintFormat pf;
    DateTimeFormat dateTimeFormat = new DateTimeFormat();
    /**
     * defaultfmt parses the stored date_param and dtfmt formats the parsed date for display; both
     * come from the same DateTimeFormat instance.
     */
    SimpleDateFormat defaultfmt = dateTimeFormat.yyyyMMdd;
    SimpleDateFormat dtfmt = dateTimeFormat.ddMMMMyyyy;


    Context context;
    private static final int TYPE_ITEM = 1;

    /**
     * Final, and the adapter has no update method, so it always shows the list it was constructed
     * with.
     */
    private final List<AdvDataPojo> list;

    public DepositDataAdapter(List<AdvDataPojo> list, Context context) {
        this.context = context;
        this.list = list;
        pf = new PrintFormat(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.deposit_row, parent, false);
        vh = new ViewHolderPosts(v);
        return vh;

    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder viewHolder, int position) {

        final AdvDataPojo data = list.get(position);
        final ViewHolderPosts myHolder = (ViewHolderPosts) viewHolder;
        myHolder.tvexpense.setText(pf.setFormat(data.getCash_expense()));
        myHolder.tvsale.setText(pf.setFormat(data.getCash_sale()));
        // date_param must match defaultfmt's pattern, because it is converted to a Date and then
        // reformatted with dtfmt.
        String datetime = dtfmt.format(dateTimeFormat.convertStringToDate(data.getDate_param(), defaultfmt));
        myHolder.tvdate.setText(datetime);
        // Net cash is computed as a double and then turned into a string for PrintFormat; sale
        // "1500.50" minus expense "200" gives "1300.5". A non-numeric amount makes
        // Double.parseDouble throw NumberFormatException.
        String cash = "" + (Double.parseDouble(data.getCash_sale()) - Double.parseDouble(data.getCash_expense()));
        myHolder.tvcash.setText(pf.setFormat(cash));

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the item id.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_ITEM;
    }

    public class ViewHolderPosts extends RecyclerView.ViewHolder {
        TextView tvdate, tvsale, tvexpense, tvcash;

        public ViewHolderPosts(View view) {
            super(view);

            tvdate = view.findViewById(R.id.tvdate);
            tvsale = view.findViewById(R.id.tvsale);
            // The three amount columns are right-aligned in code, whatever gravity the layout
            // sets.
            tvsale.setGravity(Gravity.END);
            tvexpense = view.findViewById(R.id.tvexpense);
            tvexpense.setGravity(Gravity.END);

            tvcash = view.findViewById(R.id.tvcash);
            tvcash.setGravity(Gravity.END);
        }


    }

}
