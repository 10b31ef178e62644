/*
 * Shows the pending items of an online order and accepts them on the server in one request. The
 * constructor keeps only details with status "-1", lists them, and stores their detail ids,
 * comma-joined, as the accept button's tag. Pressing accept either reuses the order's token or
 * first gets one from GenerateToken, then acceptItems sends the tag's ids. On success it may store
 * a new token, sets isUpdate and dismisses, so the caller reads isUpdate once the dialog has
 * closed.
 */
package com.brileno.royalpos.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brileno.royalpos.R;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.helper.DateTimeFormat;
import com.brileno.royalpos.helper.GenerateToken;
import com.brileno.royalpos.model.ActiveTablePojo;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.OrderData;
import com.brileno.royalpos.model.OrderDetailPojo;
import com.brileno.royalpos.model.SuccessPojo;
import com.brileno.royalpos.webservices.APIServiceHeader;
import com.brileno.royalpos.webservices.TableAPI;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OnlineOrderDetailDialog extends Dialog implements View.OnClickListener {
    public ActiveTablePojo actTbl;
    public OrderData order;
    /**
     * Becomes true only after a successful accept; it stays false when the dialog is closed with
     * the close icon or the request fails.
     */
    public boolean isUpdate = false;
    Context context;
    ListView lv;
    Button btnaccept;
    ImageView ivclose;
    ConnectionDetector connectionDetector;
    String orderId;
    String TAG = "OnlineOrderDetailDialog";

    public OnlineOrderDetailDialog(Context context, OrderData order, String orderId) {
        super(context);
        this.context = context;
        this.order = order;
        this.orderId = orderId;
        connectionDetector = new ConnectionDetector(context);
        setContentView(R.layout.dialog_online_order_detail);
        TextView tvHeading = findViewById(R.id.tvheading);
        tvHeading.setText(context.getString(R.string.pending_items));
        lv = findViewById(R.id.lv);
        btnaccept = findViewById(R.id.btnaccept);
        ivclose = findViewById(R.id.ivclose);

        List<OrderDetailPojo> orderDetailPojoList;
        List<String> lvlist = new ArrayList<>();
        List<String> conformitemlist;
        orderDetailPojoList = new ArrayList<>();
        conformitemlist = new ArrayList<>();
        for (OrderDetailPojo pojo : order.getOrder_detail()) {
            // Only details with status "-1" count as pending. A detail with quantity 2, dish
            // "Soup" and id "15", plus another pending detail with id "18", give the row "2 X
            // Soup" and later the tag "15,18".
            if (pojo.getStatus().equals("-1")) {
                orderDetailPojoList.add(pojo);
                lvlist.add(pojo.getQuantity() + " X " + pojo.getDishname());
                conformitemlist.add(pojo.getOrderdetailid());
            }

        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, lvlist);
        lv.setAdapter(adapter);

        String itemid = TextUtils.join(",", conformitemlist);

        // The tag is where acceptItems reads the ids back with getTag, so it has to be set here,
        // before any click can happen.
        btnaccept.setTag(itemid);

        ivclose.setOnClickListener(this);
        btnaccept.setOnClickListener(this);


    }

    @Override
    public void onClick(View v) {
        if (v == ivclose) {

            dismiss();

        } else if (v == btnaccept) {
            // A null or empty token means none has been issued for this order yet, so one is
            // generated first. Otherwise the order's existing number, token and display token are
            // reused.
            if (order.getToken() == null || order.getToken().isEmpty())
                generateToken();
            else
                acceptItems(order.getOrder_no(), order.getToken(), order.getDisplay_token());
        }

    }

    private void generateToken() {

        JSONObject object = new GenerateToken().generateToken(context);
        // If GenerateToken returns null, nothing is sent and the dialog stays open.
        if (object != null) {
            String orderno = "";
            String token = "";
            String displayToken = null;
            try {

                // Missing keys leave orderno and token empty and displayToken null; the display
                // token is read only when M.isAllowDT allows it.
                if (object.has("orderno"))
                    orderno = object.getString("orderno");

                if (object.has("token"))
                    token = object.getString("token");

                if (object.has("display_token") && M.isAllowDT(context))
                    displayToken = object.getString("display_token");

                acceptItems(orderno, token, displayToken);

            } catch (JSONException e) {
                e.printStackTrace();
            }


        }
    }

    public void acceptItems(String orderno, String token, String displayToken) {

        // Without a connection only a toast is shown; no request is made and the dialog stays
        // open.
        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            APIServiceHeader.createService(context, TableAPI.class).acceptCapto(
                    M.getRestID(context),
                    M.getRestUniqueID(context),
                    orderId, orderno, token, displayToken,
                    M.getWaiterid(context),
                    btnaccept.getTag().toString()).enqueue(new Callback<SuccessPojo>() {

                @Override
                public void onResponse(Call<SuccessPojo> call, Response<SuccessPojo> response) {
                    M.hideLoadingDialog();
                    if (response.isSuccessful()) {
                        SuccessPojo temp = response.body();
                        if (temp.getSuccess() == 1) {

                            // The order's token is checked here before it is set just below. So
                            // the new values are stored and "regenerateToken" is posted only when
                            // this dialog issued the token.
                            if (order.getToken() == null || order.getToken().isEmpty()) {
                                M.setToken(orderno, context);
                                order.setToken(token);
                                if (M.isAllowDT(context)) {
                                    DateTimeFormat dateTimeFormat = new DateTimeFormat();
                                    M.setDisplayToken(displayToken, context);

                                    // Next to the display token, the current time is stored in
                                    // DateTimeFormat's ymdhms format.
                                    M.setDTDate(dateTimeFormat.ymdhms.format(new Date()), context);
                                }
                                EventBus.getDefault().post("regenerateToken");
                            }

                            // Only a response with success 1 gets here; any other value or an HTTP
                            // error only hides the loader and leaves the dialog open.
                            isUpdate = true;
                            dismiss();

                        }
                    }
                }

                @Override
                public void onFailure(Call<SuccessPojo> call, Throwable t) {
                    // On a network failure only the loader is hidden, so accept can be pressed
                    // again.
                    M.hideLoadingDialog();
                }
            });

        } else {
            M.showToast(context, context.getString(R.string.no_internet_error));
        }
    }
}
