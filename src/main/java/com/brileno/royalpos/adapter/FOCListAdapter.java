/*
 * Shows FOC orders in a RecyclerView, one row each, with restaurant name and start time, total
 * amount, and accept and reject buttons. A button press goes through updateStatus, which checks
 * connectivity, shows a loading dialog and enqueues an AdminAPI call. If the server answers with a
 * success flag of 1, the row is removed from the shared list and every row is rebound. The list
 * given to the constructor is the adapter's only data and is changed in place.
 */
package com.brileno.royalpos.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brileno.royalpos.R;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.model.FOCOrderPojo;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.SuccessPojo;
import com.brileno.royalpos.webservices.APIServiceHeader;
import com.brileno.royalpos.webservices.AdminAPI;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FOCListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    String TAG = "FOCListAdapter";
    private static final int TYPE_ITEM = 1;
    private final List<FOCOrderPojo> list;
    Context context;

    public FOCListAdapter(List<FOCOrderPojo> list, Context context) {
        this.context = context;
        this.list = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Passing the parent with attachToRoot false gives the row its layout params from the
        // RecyclerView while leaving the attaching to the RecyclerView.
        View layoutView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.foc_order_list_row, viewGroup, false);
        ViewHolderPosts rcv = new ViewHolderPosts(layoutView);
        return rcv;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final FOCOrderPojo response = list.get(position);
            final ViewHolderPosts holder1 = (ViewHolderPosts) holder;
            holder1.tvrest.setText(response.getRestaurant_name() + "\n" + response.getStart_time());
            holder1.tvamount.setText(response.getTotal_amt() + "");

            // Each listener captures this row's order data and its bind-time position. It sends
            // the status as the literal string "accept" or "reject".
            holder1.btnaccept.setOnClickListener(v -> {
                updateStatus("accept", response.getOrder_id(), position, response.getRestaurant_id(), response.getRest_unique_id());
            });
            holder1.btnreject.setOnClickListener(v -> {
                updateStatus("reject", response.getOrder_id(), position, response.getRestaurant_id(), response.getRest_unique_id());


            });


    }

    /**
     * Without a connection, only a toast is shown and no request is made. With one, the loading
     * dialog is hidden in both onResponse and onFailure, so it never stays up after the call ends.
     */
    private void updateStatus(String accept, String order_id, int position, String restaurant_id, String rest_unique_id) {
        if (new ConnectionDetector(context).isConnectingToInternet()) {
            M.showLoadingDialog(context);

            AdminAPI service = APIServiceHeader.createService(context, AdminAPI.class);
            Call<SuccessPojo> ccc = service.updateFOCstatus(restaurant_id, rest_unique_id, order_id, accept);

            ccc.enqueue(new Callback<SuccessPojo>() {
                @Override
                public void onResponse(Call<SuccessPojo> call, Response<SuccessPojo> response) {
                    M.hideLoadingDialog();
                    // A non-2xx reply, a null body or a success value other than 1 leaves the list
                    // untouched and gives the user no message.
                    if (response.isSuccessful()) {


                        SuccessPojo aPojo = response.body();
                        if (aPojo != null) {
                            if (aPojo.getSuccess() == 1) {

                                // The position is the one captured when the row was bound. Calling
                                // notifyDataSetChanged rebinds every row, so the buttons on the
                                // remaining rows pick up their shifted positions.
                                list.remove(position);

                                notifyDataSetChanged();
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<SuccessPojo> call, Throwable t) {
                    M.hideLoadingDialog();
                }
            });

        } else {
            M.showToast(context, context.getString(R.string.no_internet_error));
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // There is one row layout, so every position reports the same type.
        return TYPE_ITEM;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids shift whenever a row is removed.
        return position;
    }

    /**
     * Looks up the row's views once so binding does not search the layout again. The class is an
     * inner class because applying the button fonts needs the adapter's context.
     */
    public class ViewHolderPosts extends RecyclerView.ViewHolder {

        LinearLayout ll;
        TextView tvamount, tvrest;
        Button btnaccept, btnreject;

        public ViewHolderPosts(View itemView) {
            super(itemView);

            tvamount = (TextView) itemView.findViewById(R.id.tvamount);
            tvrest = (TextView) itemView.findViewById(R.id.tvrestname);
            btnaccept = itemView.findViewById(R.id.btnaccept);
            btnaccept.setTypeface(AppConst.font_regular(context));
            btnreject = itemView.findViewById(R.id.btnreject);
            btnreject.setTypeface(AppConst.font_regular(context));
            ll = itemView.findViewById(R.id.ll);


        }
    }

}
