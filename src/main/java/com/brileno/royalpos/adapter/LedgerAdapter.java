/*
 * Lists a customer's wallet ledger entries, one row per LedgerPojo. Each row shows the date, a
 * credit or debit amount, the running balance, the payment mode and an optional order number.
 * Tapping a row hands that entry to WalletBalanceActivity for editing, which is started for a
 * result from the hosting CustomerDetailActivity.
 */
package com.brileno.royalpos.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brileno.royalpos.CustomerDetailActivity;
import com.brileno.royalpos.PlaceOrder;
import com.brileno.royalpos.R;
import com.brileno.royalpos.WalletBalanceActivity;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.DateTimeFormat;
import com.brileno.royalpos.model.LedgerPojo;
import com.brileno.royalpos.print.PrintFormat;

import java.text.SimpleDateFormat;
import java.util.List;

public class LedgerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    final int TYPE_ITEM = 1;
    String TAG = "LegderAdapter";
    Context context;

    List<LedgerPojo> list;
    DateTimeFormat dateTimeFormat = new DateTimeFormat();
    /**
     * Parsing pattern for stored transaction times. f_dtfmt below is the display pattern, and both
     * come from the same DateTimeFormat instance.
     */
    SimpleDateFormat f_defaultfmt = dateTimeFormat.ymdhms;
    SimpleDateFormat f_dtfmt = dateTimeFormat.dmYHm;
    PrintFormat pf;

    public LedgerAdapter(List<LedgerPojo> list, Context context) {
        this.context = context;
        this.list = list;
        pf = new PrintFormat(this.context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.legder_row, parent, false);
        return new ViewHolderPosts(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {


        final LedgerPojo pojo = list.get(position);
        final ViewHolderPosts pholder = ((ViewHolderPosts) holder);

        // The amount goes into the credit column for "credit", the debit column for "debit", and
        // neither column for any other type. The type must be non-null, because equals is called
        // on it.
        String cr= pojo.getTransaction_type().equals("credit")?AppConst.currency+pf.setFormat(pojo.getAmount()):"";
        String dr= pojo.getTransaction_type().equals("debit")?AppConst.currency+pf.setFormat(pojo.getAmount()):"";
        String type =pojo.getPayment_mode_text()!=null &&!pojo.getPayment_mode_text().isEmpty()?pojo.getPayment_mode_text():"";
        pholder.tvpaymenttype.setText(context.getString(R.string.payment_by)+" : "+type);
        // The stored time string is parsed with f_defaultfmt and then formatted again with f_dtfmt
        // for display.
        pholder.tvtime.setText(f_dtfmt.format(dateTimeFormat.convertStringToDate(pojo.getTransaction_date_time(), f_defaultfmt)));
        pholder.tvcr.setText(cr);
        pholder.tvdr.setText(dr);
        pholder.tvbal.setText("Bal: "+AppConst.currency+pf.setFormat(pojo.getNew_balance()));
        // The order label appears only for entries tied to an order; for example, order number
        // "57" shows as the txt_order text followed by "#57". Rows without an order hide the
        // label, so a recycled row drops an old number.
        if(pojo.getOrder_no()!=null && !pojo.getOrder_no().isEmpty()){
            pholder.tvorderno.setText(context.getString(R.string.txt_order)+"#"+pojo.getOrder_no());
            pholder.tvorderno.setVisibility(View.VISIBLE);
        }else{
            pholder.tvorderno.setVisibility(View.GONE);
        }

        // The adapter's context must be a CustomerDetailActivity, because the click casts it to
        // start WalletBalanceActivity for a result with request code PlaceOrder.WALLET_INTENT.
        pholder.llmodify.setOnClickListener(view -> {

            // The whole entry is passed through this static field, while the intent carries only
            // the membership id as "card_id" and the tag "edit".
            WalletBalanceActivity.ledgerPojo=pojo;
            Intent intent = new Intent(context, WalletBalanceActivity.class);
            intent.putExtra("tag", "edit");
            intent.putExtra("card_id", pojo.getCustomer_membership_id());
            ((CustomerDetailActivity)context).startActivityForResult(intent, PlaceOrder.WALLET_INTENT);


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
        return TYPE_ITEM;
    }

    public class ViewHolderPosts extends RecyclerView.ViewHolder {

        TextView tvtime,tvcr,tvdr,tvbal,tvpaymenttype,tvorderno;
        LinearLayout llmodify;

        public ViewHolderPosts(View itemView) {
            super(itemView);
            this.tvtime=itemView.findViewById(R.id.tvtime);
            this.tvcr=itemView.findViewById(R.id.tvcr);
            this.tvdr=itemView.findViewById(R.id.tvdr);
            this.tvbal=itemView.findViewById(R.id.tvbal);
            this.tvpaymenttype=itemView.findViewById(R.id.tvtype);
            this.tvorderno=itemView.findViewById(R.id.tvorderno);
            this.llmodify=itemView.findViewById(R.id.llmodify);
        }
    }

}
