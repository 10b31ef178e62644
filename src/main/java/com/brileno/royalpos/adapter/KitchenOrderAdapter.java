/*
 * Lists open or past kitchen orders as cards. Each card has a header colored by the order's age, a
 * label for the table, seating or order type, and a nested list of its dishes handled by
 * KitchenOrderDetailAdapter. The serve-all button sends the order on in one of two ways. Offline,
 * it goes to DBKitchenOrder.serverItem and an "updateKitchen" event follows. Online, the
 * orderServed API receives all its detail ids, and on success the card is removed. The order list
 * and oidlist are static, so every instance and any other code that reads them share them; each
 * new adapter replaces items, while oidlist is created once and kept.
 */
package com.brileno.royalpos.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.curioustechizen.ago.RelativeTimeTextView;
import com.brileno.royalpos.R;
import com.brileno.royalpos.database.DBKitchenOrder;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.helper.DateTimeFormat;
import com.brileno.royalpos.model.KitchenOrderPojo;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.OrderDetailPojo;
import com.brileno.royalpos.model.SuccessPojo;
import com.brileno.royalpos.webservices.APIServiceHeader;
import com.brileno.royalpos.webservices.OrderAPI;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class KitchenOrderAdapter extends RecyclerView.Adapter<KitchenOrderAdapter.ItemViewHolder> {
    public static ArrayList<KitchenOrderPojo> items;
    public static ArrayList<String> oidlist;
    String TAG = "KitchenOrderAdapter";
    Boolean isoffline = false;

    /**
     * Age limits in milliseconds: 600000 and 1200000.
     */
    long min_10 = 10 * 60 * 1000L;
    long min_20 = 20 * 60 * 1000L;
    private final Context context;
    DateTimeFormat dateTimeFormat = new DateTimeFormat();
    String type;

    public KitchenOrderAdapter(Context context, ArrayList<KitchenOrderPojo> items, String type, Boolean isoffline) {
        this.context = context;
        KitchenOrderAdapter.items = items;
        this.type = type;
        if (oidlist == null) {
            oidlist = new ArrayList<>();
        }
        this.isoffline = isoffline;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.kitch_order_row, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        KitchenOrderPojo pojo = items.get(position);
        // A blank or missing customer name hides the line instead of leaving an empty gap.
        if (pojo.getCust_name() == null || pojo.getCust_name().trim().isEmpty()) {
            holder.tvcustomer.setText("");
            holder.tvcustomer.setVisibility(View.GONE);
        } else {
            holder.tvcustomer.setText(pojo.getCust_name());
            holder.tvcustomer.setVisibility(View.VISIBLE);
        }
        // The title is the token, with the display token in brackets when present; for example,
        // token "12" and display token "A3" give "12(A3)".
        if (pojo.getDisplay_token() != null && !pojo.getDisplay_token().isEmpty()) {
            holder.tvtitle.setText(pojo.getToken() + "(" + pojo.getDisplay_token() + ")");
        } else {
            holder.tvtitle.setText(pojo.getToken());
        }

        // The order time must match the ymdhms pattern of DateTimeFormat to parse into a Date. The
        // relative time label counts from it and ends with the user's name as a suffix.
        Date odate = dateTimeFormat.convertStringToDate(pojo.getOrder_time(), dateTimeFormat.ymdhms);
        long otime = odate.getTime();
        Date cdate = new Date();
        long ctime = cdate.getTime();

        holder.tvsubtitle.setReferenceTime(otime);
        holder.tvsubtitle.setSuffix(", " + pojo.getUsername());

        // diff_min holds milliseconds, not minutes. Up to 10 minutes gives the first color, up to
        // 20 minutes the second, and anything older keeps the default. For example, an order 15
        // minutes old has 900000 ms, which is above 600000 and below 1200000, so it gets the
        // second color. The same color goes to the header, the serve-all button and the child
        // list.
        long diff_min = ctime - otime;
        String color = "#c62828";
        if (diff_min <= min_10) {
            color = "#4caf50";
        } else if (diff_min <= min_20) {
            color = "#03a9f4";
        }
        holder.llheader.setBackgroundColor(Color.parseColor(color));
        holder.tvallserve.setBackgroundColor(Color.parseColor(color));

        // The label takes the first case that applies: table name; then sitting; then delivery;
        // customer app; two order types that show their payment mode; barcode payment, which hides
        // the label; any other order type, shown as is; and nothing when there is no type.
        if (pojo.getTable_name() != null && !pojo.getTable_name().trim().isEmpty()) {
            holder.tvtbl.setVisibility(View.VISIBLE);
            holder.tvtbl.setText(context.getString(R.string.txt_table) + " " + pojo.getTable_name());
        } else if (pojo.getSitting() != null && !pojo.getSitting().trim().isEmpty()) {
            holder.tvtbl.setVisibility(View.VISIBLE);
            holder.tvtbl.setText(pojo.getSitting());
        } else if (pojo.getOrder_type() != null && pojo.getOrder_type().equalsIgnoreCase("delivery")) {
            holder.tvtbl.setVisibility(View.VISIBLE);
            holder.tvtbl.setText(context.getString(R.string.delivery));
        } else if (pojo.getOrder_type() != null && pojo.getOrder_type().equalsIgnoreCase("customer_app")) {
            holder.tvtbl.setVisibility(View.VISIBLE);
            holder.tvtbl.setText(R.string.customer_app);
        } else if (pojo.getOrder_type() != null && (pojo.getOrder_type().equalsIgnoreCase("urban_piper") || pojo.getOrder_type().equalsIgnoreCase("werafood")) && pojo.getPayment_mode() != null && !pojo.getPayment_mode().trim().isEmpty()) {
            holder.tvtbl.setVisibility(View.VISIBLE);
            holder.tvtbl.setText(pojo.getPayment_mode());
        } else if (pojo.getOrder_type() != null && pojo.getOrder_type().equalsIgnoreCase("barcode_payment")) {
            holder.tvtbl.setVisibility(View.GONE);
        } else if (pojo.getOrder_type() != null) {
            holder.tvtbl.setVisibility(View.VISIBLE);
            holder.tvtbl.setText(pojo.getOrder_type());
        } else {
            holder.tvtbl.setVisibility(View.GONE);
        }

        // A child adapter is always set, even for an order with no details, so a recycled card
        // never keeps the dishes of an earlier order.
        if (pojo.getOrder_details() != null && !pojo.getOrder_details().isEmpty()) {
            KitchenOrderDetailAdapter adapter = new KitchenOrderDetailAdapter(pojo.getOrder_details(), context, type, isoffline, color);
            holder.rv.setAdapter(adapter);
        } else {
            KitchenOrderDetailAdapter adapter = new KitchenOrderDetailAdapter(new ArrayList<>(), context, type, isoffline, color);
            holder.rv.setAdapter(adapter);
        }

        // The serve-all button is hidden on history cards.
        if (type.equals("history")) {
            holder.tvallserve.setVisibility(View.GONE);
        } else {
            holder.tvallserve.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * odids is a comma-separated list of order detail ids, and grp_pos picks the order whose card
     * is removed on success. Without a connection, only a toast is shown and nothing is sent.
     */
    private void setData(String odids, int grp_pos) {
        ConnectionDetector cd = new ConnectionDetector(context);
        if (cd.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            // Held as an object so that the response can find it again with indexOf.
            final KitchenOrderPojo order = items.get(grp_pos);
            APIServiceHeader.createService(context,OrderAPI.class).orderServed(
                    M.getRestID(context), M.getRestUniqueID(context), odids)
                    .enqueue(new Callback<SuccessPojo>() {
                        @Override
                        public void onResponse(@NonNull Call<SuccessPojo> call, @NonNull Response<SuccessPojo> response) {
                            if (response.isSuccessful()) {
                                SuccessPojo pojo = response.body();
                                if (pojo != null) {
                                    int result = pojo.getSuccess();
                                    if (result == 1) {
                                        // Removes the card of the order that was tapped, wherever
                                        // it sits when the response arrives, if it is still listed.
                                        int idx = items.indexOf(order);
                                        if (idx >= 0) {
                                            // The order id is removed from oidlist as text, so
                                            // oidlist must hold ids in their string form.
                                            String oid = items.get(idx).getOrder_id() + "";
                                            oidlist.remove(oid);
                                            items.remove(idx);
                                            notifyDataSetChanged();
                                        }
                                    }
                                }
                            }
                            // The loading dialog is closed after every response, successful or
                            // not, and in onFailure, so it never stays open once the request ends.
                            M.hideLoadingDialog();
                        }

                        @Override
                        public void onFailure(@NonNull Call<SuccessPojo> call, @NonNull Throwable t) {
                            M.hideLoadingDialog();
                        }
                    });
        } else {
            Toast.makeText(context, R.string.no_internet_error, Toast.LENGTH_SHORT).show();
        }
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView tvtitle;
        RelativeTimeTextView tvsubtitle;
        TextView tvallserve;
        TextView tvacceptall;
        TextView tvtbl;
        TextView tvcustomer;
        RecyclerView rv;
        LinearLayout llheader;

        public ItemViewHolder(View view) {
            super(view);
            llheader = (LinearLayout) view.findViewById(R.id.llheader);
            tvtitle = (TextView) view.findViewById(R.id.tvtitle);
            tvsubtitle = (RelativeTimeTextView) view.findViewById(R.id.tvsubtitle);
            tvallserve = (TextView) view.findViewById(R.id.tvservedall);
            tvacceptall = (TextView) view.findViewById(R.id.tvacceptall);
            // The accept-all control exists in the layout, but this adapter always hides it.
            tvacceptall.setVisibility(View.GONE);
            tvtbl = (TextView) view.findViewById(R.id.tvtablenm);
            tvcustomer = (TextView) view.findViewById(R.id.tvcustomer);
            rv = (RecyclerView) view.findViewById(R.id.rvchild);
            // The child list sits inside the outer scrolling list, so its own nested scrolling is
            // turned off.
            rv.setLayoutManager(new LinearLayoutManager(context));
            rv.setHasFixedSize(true);
            rv.setNestedScrollingEnabled(false);
            tvallserve.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int pos = getBindingAdapterPosition();
            // Offline, the order's local key is passed to DBKitchenOrder.serverItem and then an
            // "updateKitchen" event is posted; the size check skips a tap whose position lies
            // beyond the list.
            if (isoffline) {
                if (items.size() > pos) {
                    String keyid = items.get(pos).getId() + "";
                    DBKitchenOrder kod = new DBKitchenOrder(context);
                    kod.serverItem(keyid);
                    EventBus.getDefault().post("updateKitchen");
                }
            } else {
                // Online, the ids of all the order's details are joined with commas, so details 31
                // and 32 give "31,32"; missing details give an empty string.
                String ids = "";
                List<OrderDetailPojo> dlist = items.get(getBindingAdapterPosition()).getOrder_details();
                for (OrderDetailPojo pojo : dlist != null ? dlist : new ArrayList<OrderDetailPojo>()) {
                    if (ids.trim().isEmpty()) {
                        ids = pojo.getOrderdetailid();
                    } else {
                        ids = ids + "," + pojo.getOrderdetailid();
                    }
                }
                setData(ids, pos);
            }
        }
    }
}
