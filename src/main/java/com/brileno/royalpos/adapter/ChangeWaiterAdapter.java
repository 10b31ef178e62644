/*
 * Shows the waiters in a list dialog and lets the user switch the active waiter by tapping a row.
 * Each row shows the waiter's full name, or the user name when the full name is blank, and the row
 * matching M.getWaiterid is greyed. Tapping another waiter either opens a fullscreen 4-digit PIN
 * screen (when M.getcashierPin is true) or a yes/no confirmation. Both paths end in loginWaiter,
 * which sends an asynchronous changeUser request. On success it dismisses the list dialog passed
 * to the constructor and the PIN dialog, then posts a "changewaiter" event.
 */
package com.brileno.royalpos.adapter;

import android.app.Dialog;
import android.content.Context;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.brileno.royalpos.R;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.Waiter;
import com.brileno.royalpos.model.WaiterLoginPojo;
import com.brileno.royalpos.passcodeview.PassCodeView;
import com.brileno.royalpos.webservices.APIServiceHeader;
import com.brileno.royalpos.webservices.WaiterAPI;

import de.greenrobot.event.EventBus;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChangeWaiterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    String TAG = "ChangeWaiterAdapter";

    private static final int TYPE_ITEM = 1;
    private final List<Waiter> list;
    Context context;
    /**
     * dialog1 is the PIN screen of the most recent tap and is replaced on each new tap, so
     * loginWaiter's success handler only ever closes the latest one; waiterDialog is the list
     * dialog that hosts this adapter.
     */
    Dialog dialog1, waiterDialog;
    ConnectionDetector connectionDetector;
    String restaurantid, runiqueid;

    public ChangeWaiterAdapter(List<Waiter> list, Context context, Dialog waiterDialog) {
        this.context = context;
        this.list = list;
        this.waiterDialog = waiterDialog;
        this.connectionDetector = new ConnectionDetector(context);
        restaurantid = M.getRestID(context);
        runiqueid = M.getRestUniqueID(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.waiter_row, parent, false);
        RecyclerView.ViewHolder vh = new ViewHolderPosts(itemView);
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Waiter waiter = list.get(position);
        ViewHolderPosts posts = ((ViewHolderPosts) holder);

        if (waiter.getFull_name() != null && !waiter.getFull_name().trim().isEmpty())
            posts.tvname.setText(waiter.getFull_name());
        else
            posts.tvname.setText(waiter.getUser_name());

        // The int id is compared as text, e.g. user_id 7 becomes "7". Both branches set a colour
        // because rows are recycled, so without the else a reused row would keep the grey of a
        // previous waiter.
        if (M.getWaiterid(context).equals("" + waiter.getUser_id())) {
            posts.tvname.setBackgroundColor(context.getResources().getColor(R.color.light_grey));
        } else
            posts.tvname.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));

        posts.ll.setOnClickListener(v -> {

            // Tapping the waiter who is already active does nothing.
            if (!M.getWaiterid(context).equals("" + waiter.getUser_id())) {
                if (M.getcashierPin(context)) {

                    // A new fullscreen dialog is built on every tap rather than reused, so its PIN
                    // field always starts empty.
                    dialog1 = new Dialog(context, android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
                    dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog1.setContentView(R.layout.dialog_waiter_password);

                    ImageView ivBack = dialog1.findViewById(R.id.ivclose);

                    PassCodeView passCodeView = (PassCodeView) dialog1.findViewById(R.id.type_pin);


                    passCodeView.setOnTextChangeListener(text -> {
                        // Fires each time the entered text reaches exactly four characters,
                        // sending the typed PIN with force "true"; shorter input sends nothing.
                        if (text.length() == 4) {
                            loginWaiter(waiter.getUser_id(), waiter.getUser_name(), text, "true");
                        }
                    });


                    ivBack.setOnClickListener(v1 -> {
                        dialog1.dismiss();
                    });

                    dialog1.show();
                } else {
                    // Without the PIN setting, the change needs only a confirmation and is sent
                    // with an empty PIN and force "false".
                    new AlertDialog.Builder(context, R.style.AlertDialogCustom)
                            .setTitle(context.getString(R.string.txt_are_sure))
                            .setMessage(context.getString(R.string.txt_change_cashier))
                            .setNegativeButton(android.R.string.no, null)
                            .setPositiveButton(android.R.string.yes, (arg0, arg1) -> loginWaiter(waiter.getUser_id(), waiter.getUser_name(), "", "false")).create().show();
                }
            }
        });
    }

    /**
     * Sends the change request only when a connection is available, passing the restaurant ids,
     * the current waiter id, the target id as text, the device's ANDROID_ID, the PIN and the force
     * flag. The loading dialog shown here is hidden in every callback path: success, HTTP error
     * and failure.
     */
    private void loginWaiter(int id, String name, String pin, String force) {

        if (connectionDetector.isConnectingToInternet()) {
            String deviceid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            M.showLoadingDialog(context);
            String restid = M.getRestID(context);
            String uniqueid = M.getRestUniqueID(context);

            Call<WaiterLoginPojo> call = APIServiceHeader.createService(context, WaiterAPI.class).changeUser(restid, uniqueid, M.getWaiterid(context), id + "", deviceid, pin, force);
            call.enqueue(new Callback<WaiterLoginPojo>() {
                @Override
                public void onResponse(Call<WaiterLoginPojo> call, Response<WaiterLoginPojo> response) {

                    // A non-2xx response only hides the loading dialog; the user sees no message
                    // and the dialogs stay open so they can retry.
                    if (response.isSuccessful()) {

                        WaiterLoginPojo waiterLogin = response.body();
                        M.hideLoadingDialog();
                        // A successful response with no body changes nothing.
                        if (waiterLogin != null) {
                            // Only success 1 switches the waiter. It stores the new id and name,
                            // stores the last order number as the token, closes the list dialog
                            // and the PIN screen, and posts "changewaiter" for subscribers. Success 2 shows the
                            // already-logged-in message. Any other value is ignored silently.
                            if (waiterLogin.getSuccess() == 1) {

                                M.setWaiterid(id + "", context);
                                M.setWaitername(name, context);
                                M.setToken(waiterLogin.getLast_order_no(), context);

                                // The PIN dialog is checked before dismissing because the
                                // confirmation path never creates it, so dialog1 may be null or an
                                // older, already-closed dialog.
                                waiterDialog.dismiss();
                                if (dialog1 != null && dialog1.isShowing())
                                    dialog1.dismiss();

                                EventBus.getDefault().post("changewaiter");

                            } else if (waiterLogin.getSuccess() == 2) {
                                Toast.makeText(context, R.string.error_msg_already_login, Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        M.hideLoadingDialog();
                    }
                }

                @Override
                public void onFailure(Call<WaiterLoginPojo> call, Throwable t) {

                    // Any transport failure, not only a missing connection, is reported with the
                    // no-internet message.
                    M.hideLoadingDialog();
                    M.showToast(context, context.getString(R.string.no_internet_error));
                }
            });
        } else {
            // When offline, no request is made and only the message is shown.
            M.showToast(context, context.getString(R.string.no_internet_error));
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids are row positions, so they are not stable once the list changes.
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

    public class ViewHolderPosts extends RecyclerView.ViewHolder {

        TextView tvname;
        LinearLayout ll;

        public ViewHolderPosts(View view) {
            super(view);

            tvname = view.findViewById(R.id.tvnm);
            ll = view.findViewById(R.id.llwaiter);
        }
    }
}
