/*
 * Binds delivery orders into RecyclerView rows, one row per Order_DetailsPojo. Each row shows the
 * order number with its token, the order and delivery times, the total, a source logo, an OTP, a
 * type label, a coloured status and either the customer or the channel order number.
 * onBindViewHolder chooses which action buttons to show from the numeric status code and from
 * whether the order came through an online aggregator. Each button passes the order id and an
 * action name to the shared DeliveryHelper. Tapping a row stores the order in the static field
 * order and then opens the detail fragment or activity with no extras or arguments, so that field
 * is the only link to the chosen order.
 */
package com.brileno.royalpos.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brileno.royalpos.R;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.helper.DeliveryHelper;
import com.brileno.royalpos.model.Order_DetailsPojo;
import com.brileno.royalpos.ordermaster.DeliverOrderDetailActivity;
import com.brileno.royalpos.ordermaster.DeliverOrderDetailFragment;
import com.brileno.royalpos.ordermaster.DeliverOrderListActivity;
import com.brileno.royalpos.print.PrintFormat;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DeliverOrderListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    String TAG = "OrderListAdapter";


    /**
     * Static, so it is shared by every adapter instance; it is overwritten on each row tap just
     * before the detail screen is opened.
     */
    public static Order_DetailsPojo order;
    PrintFormat pf;
    Context context;
    public DeliveryHelper deliveryHelper;
    ConnectionDetector connectionDetector;
    /**
     * Chooses between two-pane fragment replacement and starting a separate activity; it is
     * unboxed when a row is tapped.
     */
    Boolean mTwoPan;

    /**
     * The adapter has only one row layout, so getItemViewType returns this constant for every
     * position.
     */
    private static final int TYPE_ITEM = 1;

    private List<Order_DetailsPojo> list;

    /**
     * When mTwoPan is true, context is later cast to DeliverOrderListActivity, so it must be that
     * activity; activity is passed only to DeliveryHelper.
     */
    public DeliverOrderListAdapter(List<Order_DetailsPojo> list, Context context, Boolean mTwoPan, Activity activity) {

        this.context = context;
        this.list = list;
        this.mTwoPan = mTwoPan;
        pf = new PrintFormat(context);
        connectionDetector = new ConnectionDetector(context);
        deliveryHelper = new DeliveryHelper(context, activity);
    }

    /**
     * Keeps the caller's list reference rather than a copy, and notifyDataSetChanged rebinds every
     * visible row, not just the rows that changed.
     */
    public void updateItems(List<Order_DetailsPojo> items) {
        list = items;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.delivery_order_list_row, parent, false);
        vh = new ViewHolderPosts(v);

        return vh;

    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder viewHolder, int position) {

        // Holders are recycled, so every view whose state depends on the order is set explicitly
        // in both branches below; otherwise a reused row would keep the previous order's values.
        final Order_DetailsPojo data = list.get(position);
        final ViewHolderPosts myholder = (ViewHolderPosts) viewHolder;
        String text = " ";


        String order_no = data.getOrder_no();
        text = context.getString(R.string.order_time) + data.getOrder_time();
        // A non-empty token is appended in brackets, so order "1024" with token "7" shows as "1024
        // (7)".
        if (data.getToken() != null && !data.getToken().isEmpty()) {
            order_no += " (" + data.getToken() + ")";

        }

        myholder.tvorder.setText(order_no);

        // The delivery/pickup line is added only for advance orders ("yes", case-insensitive)
        // whose datetime is non-blank, giving a two-line time text.
        if (data.getIs_advance_order() != null && data.getIs_advance_order().equalsIgnoreCase("yes") && data.getDelivery_pickup_datetime() != null && data.getDelivery_pickup_datetime().trim().length() > 0) {
            text += ("\n" + context.getString(R.string.delivery_time) + data.getDelivery_pickup_datetime());
        }
        myholder.tvtime.setText(text);
        myholder.tvamount.setText(AppConst.currency + pf.setFormat(data.getGrand_total()));
        // True for order types urban_piper, werafood and zomato, compared case-insensitively; the
        // flag later controls the OTP, the buttons, the customer line and the channel order
        // number.
        boolean isOnlineMedium = false;
        if (data.getOrder_type().equalsIgnoreCase("urban_piper") || data.getOrder_type().equalsIgnoreCase("werafood")||data.getOrder_type().equalsIgnoreCase("zomato")) {
            isOnlineMedium = true;
            if (data.getPayment_mode() != null && !data.getPayment_mode().isEmpty()) {
                // The logo comes from the payment mode, except that a zomato order type always
                // gets the zomato logo; this only applies when the payment mode is non-empty, and
                // otherwise the launcher icon is used.
                if (data.getPayment_mode().equalsIgnoreCase("zomato") || data.getOrder_type().equalsIgnoreCase("zomato"))
                    myholder.iv.setImageResource(R.drawable.img_zomato);
                else if (data.getPayment_mode().equalsIgnoreCase("foodpanda"))
                    myholder.iv.setImageResource(R.drawable.img_foodpanda);
                else if (data.getPayment_mode().equalsIgnoreCase("swiggy"))
                    myholder.iv.setImageResource(R.drawable.img_swiggy);
                else if (data.getPayment_mode().equalsIgnoreCase("ubereats"))
                    myholder.iv.setImageResource(R.drawable.img_ubereats);
                else
                    myholder.iv.setImageResource(R.mipmap.ic_launcher);
            } else {
                myholder.iv.setImageResource(R.mipmap.ic_launcher);

            }
            // Hidden first so that a recycled row does not show another order's OTP when neither
            // source below supplies one.
            myholder.tvotp.setVisibility(View.GONE);
            // The substring check avoids parsing JSON that cannot hold the key; if the JSON is
            // malformed, the exception is swallowed and the OTP stays hidden.
            if (data.getExtra_json() != null && !data.getExtra_json().isEmpty()&&data.getExtra_json().contains("otp")) {
                try {
                    JSONObject   jb = new JSONObject(data.getExtra_json());
                    if (jb.has("otp")&&!jb.getString("otp").isEmpty()) {
                        myholder.tvotp.setText(jb.getString("otp"));
                        myholder.tvotp.setVisibility(View.VISIBLE);
                    }

                } catch (JSONException e) {
                }

            }else if(data.getPayment_mode() != null && data.getPayment_mode().equalsIgnoreCase("zomato")&&data.getCust_phone() != null &&!data.getCust_phone().isEmpty()&&data.getCust_phone().length()>4){
                // This fallback runs only when extra_json has no "otp" text. It uses the last four
                // characters of a phone longer than four characters, so "9876543210" gives "3210".
                String otp = data.getCust_phone().substring(data.getCust_phone().length() - 4);
                myholder.tvotp.setText(otp);
                myholder.tvotp.setVisibility(View.VISIBLE);
            }

        } else
            myholder.iv.setImageResource(R.mipmap.ic_launcher);
        // Label priority is customer app first, then advance order, then the payment mode for
        // urban_piper/werafood orders only (not zomato), then the raw order type.
        if (data.getOrder_type().equalsIgnoreCase("customer_app"))
            myholder.tvtype.setText(R.string.customer_app);
        else if (data.getIs_advance_order() != null && data.getIs_advance_order().equalsIgnoreCase("yes"))
            myholder.tvtype.setText(R.string.advance_order);
        else if ((data.getOrder_type().equalsIgnoreCase("urban_piper") || data.getOrder_type().equalsIgnoreCase("werafood")) && data.getPayment_mode() != null && !data.getPayment_mode().trim().isEmpty())
            myholder.tvtype.setText(data.getPayment_mode());
        else
            myholder.tvtype.setText(data.getOrder_type());

        // All five buttons are reset to hidden before the status branch makes a few visible; the
        // accept button is never made visible here.
        myholder.btnready.setVisibility(View.GONE);
        myholder.btndispatch.setVisibility(View.GONE);
        myholder.btndeliver.setVisibility(View.GONE);
        myholder.btnaccept.setVisibility(View.GONE);
        myholder.btncancel.setVisibility(View.GONE);

        // White on white is the default kept for unrecognised status codes, which fall through to
        // the server-supplied status text.
        int textColor = context.getResources().getColor(R.color.white);
        int background = context.getResources().getColor(R.color.white);
        String status;

        // Status "1" (in process): customer-app and aggregator orders get only Ready, and any
        // other order gets Cancel and Dispatch.
        if (data.getStatus().equals("1")) {
            status = context.getString(R.string.txt_in_process);
            textColor = context.getResources().getColor(R.color.clr_process);
            background = context.getResources().getColor(R.color.clr_process_bg);
            if (data.getOrder_type().equals("customer_app")) {
                myholder.btnready.setVisibility(View.VISIBLE);
            } else if (isOnlineMedium) {
                myholder.btnready.setVisibility(View.VISIBLE);
            } else {
                myholder.btncancel.setVisibility(View.VISIBLE);
                myholder.btndispatch.setVisibility(View.VISIBLE);

            }

        } else if (data.getStatus().equals("2")) {
            status = context.getString(R.string.txt_paid);
            textColor = context.getResources().getColor(R.color.clr_complete);
            background = context.getResources().getColor(R.color.clr_complete_bg);
        } else if (data.getStatus().equals("3")) {
            status = context.getString(R.string.txt_finish);
            textColor = context.getResources().getColor(R.color.clr_complete);
            background = context.getResources().getColor(R.color.clr_complete_bg);

        } else if (data.getStatus().equals("4")) {
            status = context.getString(R.string.cancel);
            textColor = context.getResources().getColor(R.color.clr_cancel);
            background = context.getResources().getColor(R.color.clr_cancel_bg);
        } else if (data.getStatus().equals("5")) {
            status = context.getString(R.string.txt_dispatched);
            textColor = context.getResources().getColor(R.color.clr_dispatch);
            background = context.getResources().getColor(R.color.clr_dispatch_bg);
            // Status "5" (dispatched): Deliver is always shown, and Cancel is shown for orders
            // other than customer_app but then hidden again for aggregator orders, so only
            // in-house orders can be cancelled here.
            if (!data.getOrder_type().equals("customer_app"))
                myholder.btncancel.setVisibility(View.VISIBLE);
            myholder.btndeliver.setVisibility(View.VISIBLE);
            if(isOnlineMedium) {
                myholder.btncancel.setVisibility(View.GONE);
            }
        } else if (data.getStatus().equals("6")) {
            status = context.getString(R.string.txt_pending);
            textColor = context.getResources().getColor(R.color.clr_pending);
            background = context.getResources().getColor(R.color.clr_pending_bg);

        } else if (data.getStatus().equals("7")) {
            status = context.getString(R.string.txt_food_ready);
            textColor = context.getResources().getColor(R.color.clr_ready);
            background = context.getResources().getColor(R.color.clr_ready_bg);
            // Status "7" (food ready): a customer-app order with a blank address goes straight to
            // Deliver, one with an address gets Dispatch, aggregator orders get Deliver and any
            // other order gets no button.
            if (data.getOrder_type().equals("customer_app")) {
                if (data.getCust_address().trim().isEmpty())
                    myholder.btndeliver.setVisibility(View.VISIBLE);
                else
                    myholder.btndispatch.setVisibility(View.VISIBLE);
            } else if (isOnlineMedium) {
                myholder.btndeliver.setVisibility(View.VISIBLE);
            }


        } else {
            // Codes outside 1 to 7 show getStatus_text with the white defaults above.
            status = data.getStatus_text();
        }


        myholder.tvorderstatus.setBackgroundColor(background);
        myholder.tvorderstatus.setText(status);
        myholder.tvorderstatus.setTextColor(textColor);
        // Shown only for orders not from an aggregator, when both name and phone are non-null and
        // at least one is non-blank; name "" with phone "555" shows " 555".
        if (!isOnlineMedium && data.getCust_name() != null && data.getCust_phone() != null && (!data.getCust_name().trim().isEmpty() || !data.getCust_phone().trim().isEmpty())) {
            myholder.tvcust.setVisibility(View.VISIBLE);
            myholder.tvcust.setText(data.getCust_name() + " " + data.getCust_phone());

        } else
            myholder.tvcust.setVisibility(View.GONE);

       // The id is split at length minus four, so "AB123456" gives first "...:AB12" and tail
       // "3456"; Math.max keeps ids shorter than four characters from giving a negative index, so
       // "12" gives an empty first part and tail "12".
       if(isOnlineMedium&&data.getChannel_order_id()!=null&&!data.getChannel_order_id().trim().isEmpty()){
            // last four digits of the channel order number are highlighted
            String first = context.getString(R.string.channel_order_no)+":" + data.getChannel_order_id().substring(0, Math.max(0, data.getChannel_order_id().length()-4));
            String next = data.getChannel_order_id().substring(Math.max(0, data.getChannel_order_id().length()-4), data.getChannel_order_id().length());
            SpannableStringBuilder str = new SpannableStringBuilder();
            SpannableString firstTxt = new SpannableString(first);
            SpannableString nextTxt = new SpannableString(next);
            firstTxt.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.primary_text)), 0, first.length(), 0);
            str.append(firstTxt);
            // next is at most four characters, so all three spans cover the whole tail. They give
            // it a yellow background, 1.3x relative size and 25dp absolute size.
            nextTxt.setSpan(new BackgroundColorSpan(Color.YELLOW), 0, next.length(), 0);
            nextTxt.setSpan(new RelativeSizeSpan(1.3f), 0,nextTxt.length(),0);
            nextTxt.setSpan(new AbsoluteSizeSpan(25,true), 0,nextTxt.length(),0);
            str.append(nextTxt);
            // BufferType.SPANNABLE keeps the colour and size spans attached to the displayed text.
            myholder.tvchannelorderno.setText(str, TextView.BufferType.SPANNABLE);

            myholder.tvchannelorderno.setVisibility(View.VISIBLE);

        }else
           myholder.tvchannelorderno.setVisibility(View.GONE);

        // Listeners are reattached on every bind, whether or not the button is visible, so that
        // each lambda captures this row's data rather than the order the recycled holder last
        // showed.
        myholder.btnaccept.setOnClickListener(v -> {
            deliveryHelper.performListClick(data.getOrder_id(), "acceptOrder");
        });
        myholder.btncancel.setOnClickListener(v -> {

            deliveryHelper.performListClick(data.getOrder_id(), "cancelOrder");
        });
        myholder.btndeliver.setOnClickListener(v -> {

            deliveryHelper.performListClick(data.getOrder_id(), "deliverOrder");
        });
        myholder.btnready.setOnClickListener(v -> {
            deliveryHelper.performListClick(data.getOrder_id(), "readyOrder");
        });
        myholder.btndispatch.setOnClickListener(v -> {
            deliveryHelper.performListClick(data.getOrder_id(), "dispatchOrder");

        });
        // Row tap: the static order is set before either navigation path, because neither the
        // fragment nor the intent carries the order itself.
        myholder.ll.setOnClickListener(v -> {
            order = data;
            // In two-pane mode the detail pane is made visible and its container's fragment is
            // replaced with a new DeliverOrderDetailFragment on each tap.
            if (mTwoPan) {
                ((DeliverOrderListActivity) context).lldetail.setVisibility(View.VISIBLE);
                DeliverOrderDetailFragment fragment = new DeliverOrderDetailFragment();
                ((DeliverOrderListActivity) context).getSupportFragmentManager().beginTransaction()
                        .replace(R.id.deliverorderlistactivity_detail_container, fragment).commit();
            } else {
                Intent intent = new Intent(context, DeliverOrderDetailActivity.class);
                context.startActivity(intent);
            }


        });
    }



    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so an item's id changes when the list is reordered or
        // replaced.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_ITEM;
    }



    /**
     * Returns the live backing list, so changes by the caller affect the rows without a notify
     * call.
     */
    public List<Order_DetailsPojo> getItems() {
        return list;
    }

    /**
     * An inner (non-static) class, so that it can use the adapter's context to load the button
     * font.
     */
    public class ViewHolderPosts extends RecyclerView.ViewHolder {
        TextView tvorder, tvtime,tvotp, tvamount, tvorderstatus, tvcust,tvtype,tvchannelorderno;
        Button btnready, btndispatch, btndeliver, btnaccept, btncancel;
        ImageView iv;
        LinearLayout ll;

        public ViewHolderPosts(View view) {
            super(view);

            tvorder = (TextView) view.findViewById(R.id.tvorderno);
            tvtime = (TextView) view.findViewById(R.id.tvtime);
            tvamount = (TextView) view.findViewById(R.id.tvamount);
            tvorderstatus = (TextView) view.findViewById(R.id.tvstatus);
            tvcust = (TextView) view.findViewById(R.id.tvcust);
            tvtype = (TextView) view.findViewById(R.id.tvordertype);
            tvchannelorderno= (TextView) view.findViewById(R.id.tvchannelorderno);
            tvotp = (TextView) view.findViewById(R.id.tvotp);
            // The buttons and OTP start hidden; onBindViewHolder sets them again for each order
            // anyway.
            tvotp.setVisibility(View.GONE);
            btnready = view.findViewById(R.id.btnready);
            btnready.setTypeface(AppConst.font_medium(context));
            btndispatch = view.findViewById(R.id.btndispatch);
            btndispatch.setTypeface(AppConst.font_medium(context));
            btndeliver = view.findViewById(R.id.btndelivered);
            btndeliver.setTypeface(AppConst.font_medium(context));
            btnaccept = view.findViewById(R.id.btnaccept);
            btnaccept.setTypeface(AppConst.font_medium(context));
            btncancel = view.findViewById(R.id.btncancel);
            btncancel.setTypeface(AppConst.font_medium(context));

            btnready.setVisibility(View.GONE);
            btndispatch.setVisibility(View.GONE);
            btndeliver.setVisibility(View.GONE);
            btnaccept.setVisibility(View.GONE);
            btncancel.setVisibility(View.GONE);

            iv = (ImageView) view.findViewById(R.id.iv);
            ll = view.findViewById(R.id.ll);
        }

    }

}
