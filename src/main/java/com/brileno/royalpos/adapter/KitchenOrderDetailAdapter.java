/*
 * Shows the dishes of one kitchen order as rows, each with a button that marks that dish as
 * served. Binding builds the dish line, the preference text and the comment from each
 * OrderDetailPojo. When offline, the serve click records the dish through DBKitchenOrderDetail;
 * when online, it sends orderServed through setData. Both paths remove the served dish from the
 * list the caller passed in and refresh the rows. When that removal empties the list, they post
 * the "updateKitchen" event through EventBus.
 */
package com.brileno.royalpos.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.brileno.royalpos.R;
import com.brileno.royalpos.database.DBKitchenOrderDetail;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.OrderDetailPojo;
import com.brileno.royalpos.model.PreModel;
import com.brileno.royalpos.model.SuccessPojo;
import com.brileno.royalpos.webservices.APIServiceHeader;
import com.brileno.royalpos.webservices.OrderAPI;

import de.greenrobot.event.EventBus;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class KitchenOrderDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_ITEM = 1;
    private final List<OrderDetailPojo> list;
    String TAG = "KitchenOrderDetailAdapter";
    Context context;
    /**
     * Chooses the serve path: true writes locally and false calls the server. It must be non-null,
     * because the click handler unboxes it.
     */
    Boolean isoffline;
    /**
     * The value "history" hides the serve button; any other value shows it.
     */
    String type = "";
    /**
     * Background colour for every serve button. It goes to Color.parseColor on each bind, so it
     * must be a colour string that method accepts, such as "#4CAF50", or binding throws.
     */
    String clr = "";

    public KitchenOrderDetailAdapter(List<OrderDetailPojo> list, Context context, String type, Boolean isoffline, String clr) {
        this.context = context;
        // The list is kept, not copied, so a served dish is removed from the caller's own list as
        // well.
        this.list = list;
        this.type = type;
        this.isoffline = isoffline;
        this.clr = clr;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.child_row, parent, false);
        return new ViewHolderPosts(view);

    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final int grp_pos = holder.getBindingAdapterPosition();
        final OrderDetailPojo orderDetailPojo = list.get(grp_pos);

        final ViewHolderPosts pholder = ((ViewHolderPosts) holder);
        // A weight is shown only when it is non-blank and not "0", and the unit is appended
        // without a space. For example, quantity 2, dish "Rice", weight "500" and unit "g" give "2
        // x Rice 500g".
        if (orderDetailPojo.getWeight() != null && !orderDetailPojo.getWeight().trim().isEmpty() && !orderDetailPojo.getWeight().equals("0")) {
            String weight = orderDetailPojo.getWeight();
            if (orderDetailPojo.getUnit_name() != null && !orderDetailPojo.getUnit_name().trim().isEmpty()) {
                weight += orderDetailPojo.getUnit_name();
            }
            pholder.tvitem.setText(orderDetailPojo.getQuantity() + " x " + orderDetailPojo.getDishname() + " " + weight);
        } else {
            pholder.tvitem.setText(orderDetailPojo.getQuantity() + " x " + orderDetailPojo.getDishname());
        }


        // When the flag is "true" (in any case), the non-blank names from getPre() are joined with
        // commas, e.g. "Less spicy,No onion", so getPre() must then be non-null. Otherwise the
        // plain pref text is used.
        if (orderDetailPojo.getPreflag() != null && orderDetailPojo.getPreflag().equalsIgnoreCase("true")) {
            String predata = "";
            for (PreModel m : orderDetailPojo.getPre()) {
                if (m.getPrenm() != null && !m.getPrenm().trim().isEmpty()) {

                    if (predata.trim().isEmpty()) {
                        predata = m.getPrenm();
                    } else {
                        predata += "," + m.getPrenm();

                    }

                }
            }
            pholder.tvpref.setText(predata);
        }else{
            if(orderDetailPojo.getPref()!=null && !orderDetailPojo.getPref().trim().isEmpty()) {
                pholder.tvpref.setText(orderDetailPojo.getPref());
            }else{
                // Setting empty text here, and hiding the comment below, clears what a recycled
                // holder showed for an earlier dish.
                pholder.tvpref.setText("");
            }
        }


        if(orderDetailPojo.getComment()!=null && !orderDetailPojo.getComment().trim().isEmpty()){
            pholder.tvdcmt.setVisibility(View.VISIBLE);
            pholder.tvdcmt.setText(orderDetailPojo.getComment());
        }else{
            pholder.tvdcmt.setVisibility(View.GONE);
        }
        if (type.equals("history")) {
            pholder.tvserve.setVisibility(View.GONE);
        }else{
            pholder.tvserve.setVisibility(View.VISIBLE);
        }
         pholder.tvserve.setBackgroundColor(Color.parseColor(clr));
        // The lambda captures orderDetailPojo, so a click acts on the dish that was bound at that
        // time, even if rows shift later.
        pholder.tvserve.setOnClickListener(view -> {

            if (isoffline) {
                new DBKitchenOrderDetail(context).serverItem(orderDetailPojo.getOrderdetailid());
                // Removal is by object. The event fires only when this removal emptied the list,
                // so a repeated click on a stale row posts nothing more.
                boolean removed = list.remove(orderDetailPojo);
                if (removed && list.isEmpty()) {
                    EventBus.getDefault().post("updateKitchen");
                }
                notifyDataSetChanged();
            } else {
                setData(orderDetailPojo.getOrderdetailid(), grp_pos);
            }

        });


    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    /**
     * Without a connection, only a toast is shown and nothing changes. Otherwise a loading dialog
     * stays up until the response or failure callback hides it.
     */
    private void setData(final String id, final int grp_pos) {
        ConnectionDetector cd = new ConnectionDetector(context);
        if (cd.isConnectingToInternet()) {
            M.showLoadingDialog(context);

            Call<SuccessPojo> call = APIServiceHeader.createService(context, OrderAPI.class).orderServed(M.getRestID(context), M.getRestUniqueID(context), id);


            call.enqueue(new Callback<SuccessPojo>() {
                @Override
                public void onResponse(Call<SuccessPojo> call, Response<SuccessPojo> response) {
                    M.hideLoadingDialog();
                    if (response.isSuccessful()) {

                        SuccessPojo mPojo = response.body();

                        // A success value other than 1, an unsuccessful HTTP status or a null body
                        // leaves the list unchanged.
                        if (mPojo != null && mPojo.getSuccess() == 1) {
                            boolean removed = false;
                            // The dish is looked up by id rather than by the bound position,
                            // because the list may have changed while the request was pending.
                            // Only the first matching row is removed.
                            for (int i = 0; i < list.size(); i++) {
                                if (TextUtils.equals(id, list.get(i).getOrderdetailid())) {
                                    list.remove(i);
                                    removed = true;
                                    break;
                                }
                            }
                            if (removed && list.isEmpty()) {
                                EventBus.getDefault().post("updateKitchen");
                            }
                            notifyDataSetChanged();
                        }
                    }

                }

                @Override
                public void onFailure(Call<SuccessPojo> call, Throwable t) {
                    // On a network failure, only the dialog is closed; the dish stays in the list
                    // so it can be served again.
                    M.hideLoadingDialog();

                }
            });


        } else {
            Toast.makeText(context, R.string.no_internet_error, Toast.LENGTH_SHORT).show();

        }
    }

    public class ViewHolderPosts extends RecyclerView.ViewHolder {

        TextView tvitem, tvpref, tvserve, tvdcmt;

        public ViewHolderPosts(View itemView) {
            super(itemView);
            this.tvitem = itemView.findViewById(R.id.tvitem);
            this.tvpref = itemView.findViewById(R.id.tvpref);
            this.tvserve = itemView.findViewById(R.id.tvserved);
            this.tvdcmt = itemView.findViewById(R.id.tvdishcmt);
        }
    }


}
