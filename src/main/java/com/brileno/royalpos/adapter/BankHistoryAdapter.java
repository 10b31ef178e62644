/*
 * Shows bank deposit history rows with amount, time and an optional note, and offers deletion only
 * for deposits whose date matches today. Deleting sends the deposit's time and daily balance id to
 * the server through WaiterAPI. On success the adapter posts "refreshBankDeposite" on the EventBus
 * instead of changing its own list, so the screen listening for that event has to reload the data.
 */
package com.brileno.royalpos.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.brileno.royalpos.R;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.helper.DateTimeFormat;
import com.brileno.royalpos.model.BankHistoryPojo;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.SuccessPojo;
import com.brileno.royalpos.webservices.APIServiceHeader;
import com.brileno.royalpos.webservices.WaiterAPI;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BankHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_ITEM = 1;
    Context context;
    String TAG = "BankHistoryAdapter";
    /**
     * Shared date helpers. ft parses the stored deposit time with its ymdhms pattern, and dtFmt,
     * taken from ft, renders both dates for the same-day check.
     */
    DateTimeFormat ft = new DateTimeFormat();
    SimpleDateFormat dtFmt = ft.yyyyMMdd;
    /**
     * Final and never changed here. A deleted deposit leaves the screen only after the receiver of
     * the refresh event rebuilds the list.
     */
    private final List<BankHistoryPojo> list;

    public BankHistoryAdapter(List<BankHistoryPojo> list, Context context) {
        this.context = context;
        this.list = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemLayoutView;
        RecyclerView.ViewHolder viewHolder = null;
        itemLayoutView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.bank_history_row, parent, false);
        viewHolder = new ViewHolderPosts(itemLayoutView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final BankHistoryPojo ms = list.get(position);
        ViewHolderPosts genericViewHolder = (ViewHolderPosts) holder;

        // Amount and time are shown as the raw strings from the record, with no currency or date
        // formatting.
        genericViewHolder.tvamount.setText(ms.getBank_deposite());
        genericViewHolder.tvtime.setText(ms.getDeposite_time());
        if (ms.getNotes() != null && ms.getNotes().trim().length() > 0) {
            genericViewHolder.tvnote.setVisibility(View.VISIBLE);
            genericViewHolder.tvnote.setText(ms.getNotes());
        } else {
            genericViewHolder.tvnote.setVisibility(View.GONE);
        }

        // deposits can only be deleted on the day they were made
        Date baldate = ft.convertStringToDate(ms.getDeposite_time(), ft.ymdhms);
        // Formats the deposit date and the current date through dtFmt and compares the resulting
        // strings, so they match whenever dtFmt renders both the same. Both branches set
        // visibility because holders are recycled.
        if (dtFmt.format(baldate).equals(dtFmt.format(new Date()))) {
            genericViewHolder.ivdel.setVisibility(View.VISIBLE);
        } else {
            genericViewHolder.ivdel.setVisibility(View.GONE);
        }

        genericViewHolder.ivdel.setOnClickListener(v -> {
            // Deletion is keyed by both the deposit time and the daily balance id.
            delete(ms.getDeposite_time(), ms.getDaily_balance_id());
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_ITEM;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class ViewHolderPosts extends RecyclerView.ViewHolder {
        TextView tvamount, tvtime, tvnote;
        ImageView ivdel;

        public ViewHolderPosts(View itemView) {
            super(itemView);
            tvamount = itemView.findViewById(R.id.tvamount);
            tvtime = itemView.findViewById(R.id.tvtime);
            tvnote = itemView.findViewById(R.id.tvnote);
            ivdel = itemView.findViewById(R.id.ivdel);
        }
    }

    /**
     * Without a connection, only a toast appears and no request is sent.
     */
    private void delete(String time, String id) {
        ConnectionDetector cd = new ConnectionDetector(context);
        if (cd.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            Call<SuccessPojo> call = APIServiceHeader.createService(context, WaiterAPI.class).deleteBankDeposite(M.getRestID(context), M.getRestUniqueID(context), id, time);
            call.enqueue(new Callback<SuccessPojo>() {
                @Override
                public void onResponse(Call<SuccessPojo> call, Response<SuccessPojo> response) {
                    M.hideLoadingDialog();
                    // M.hideLoadingDialog runs first on every response and on failure. A success
                    // flag of 1 posts the refresh event. Any other flag shows the server message
                    // if there is one, and an unsuccessful HTTP response or a failure shows
                    // nothing.
                    if (response.isSuccessful()) {
                        SuccessPojo checkLogin = response.body();
                        if (checkLogin != null && checkLogin.getSuccess() == 1) {
                            EventBus.getDefault().post("refreshBankDeposite");
                        } else if (checkLogin != null && checkLogin.getMessage() != null && !checkLogin.getMessage().isEmpty()) {
                            Toast.makeText(context, checkLogin.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void onFailure(Call<SuccessPojo> call, Throwable t) {
                    M.hideLoadingDialog();
                }
            });
        } else {
            Toast.makeText(context, R.string.no_internet_error, Toast.LENGTH_SHORT).show();
        }
    }
}
