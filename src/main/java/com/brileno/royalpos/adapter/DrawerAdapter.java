/*
 * Drives a navigation drawer list in which each DummyModel row shows an icon and text. Tapping a
 * row runs selectItem, which branches on the item's id. Depending on the id, it opens a screen,
 * puts a PIN dialog in front of that screen, asks the server for the day's opening cash balance,
 * or logs the waiter out. Settings such as PIN states, restaurant ids and the cash drawer flag are
 * read through M calls. checkMembership, check_opening_bal and logout end in a dialog or a
 * Retrofit callback, so their results arrive after selectItem has returned.
 */
package com.brileno.royalpos.adapter;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.brileno.royalpos.AddCardMemberShip;
import com.brileno.royalpos.AddCashFlow;
import com.brileno.royalpos.AdvBankDepositeActivity;
import com.brileno.royalpos.BankTransferActivity;
import com.brileno.royalpos.CustomerListActivity;
import com.brileno.royalpos.DeviceSummaryActivity;
import com.brileno.royalpos.EndDayActivity;
import com.brileno.royalpos.LoginActivity;
import com.brileno.royalpos.MainActivity;
import com.brileno.royalpos.MyAccount;
import com.brileno.royalpos.OnlineItemsActivity;
import com.brileno.royalpos.OutletDashboard;
import com.brileno.royalpos.QueueActivity;
import com.brileno.royalpos.R;
import com.brileno.royalpos.dialog.OpeningBalDialog;
import com.brileno.royalpos.dialog.OutletLoginDialog;
import com.brileno.royalpos.dialog.PinLoginDialog;
import com.brileno.royalpos.dialog.SyncDialog;
import com.brileno.royalpos.dialog.alertdialog.LogoutAlertDialog;
import com.brileno.royalpos.drawer.DummyModel;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.helper.DateTimeFormat;
import com.brileno.royalpos.helper.WifiHelper;
import com.brileno.royalpos.inventory.ItemStockActivity;
import com.brileno.royalpos.model.DailyBalPojo;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.RestaurantPojo;
import com.brileno.royalpos.model.SuccessPojo;
import com.brileno.royalpos.ordermaster.DeliverOrderListActivity;
import com.brileno.royalpos.ordermaster.FOCOrderListActivity;
import com.brileno.royalpos.ordermaster.KitchenPrintOrderListActivity;
import com.brileno.royalpos.ordermaster.LocalOrderListActivity;
import com.brileno.royalpos.ordermaster.TodaysOrderListActivity;
import com.brileno.royalpos.ordermaster.report.ReportDetailActivity;
import com.brileno.royalpos.ordermaster.report.ReportListActivity;
import com.brileno.royalpos.print.PrinterSettings;
import com.brileno.royalpos.services.PendingCountNewService;
import com.brileno.royalpos.services.PendingCountService;
import com.brileno.royalpos.services.WaiterService;
import com.brileno.royalpos.webservices.APIServiceHeader;
import com.brileno.royalpos.webservices.WaiterAPI;

import de.greenrobot.event.EventBus;

import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DrawerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used for intents, toasts, resources and M lookups; activity below is the one that starts
     * most screens and receives transition overrides and finish calls.
     */
    Context context;

    /**
     * Null until setDrawerLayout is called; when set, selectItem closes the drawer at the start
     * edge after every tap.
     */
    DrawerLayout mDrawerLayout;

    /**
     * Null until setDialog is called; when set, selectItem dismisses it after every tap, so the
     * same adapter can fill a dialog instead of a drawer.
     */
    Dialog optionDialog;
    String TAG = "DrawerAdapter";
    /**
     * Kept so the logout success callback can dismiss the confirmation dialog that started it.
     */
    LogoutAlertDialog logoutAlertDialog;
Activity activity;
    /**
     * Held by reference; selectItem indexes into it with the tapped row position.
     */
    private final List<DummyModel> mDrawerItems;

    public DrawerAdapter(List<DummyModel> items, Context context,Activity activity) {
        this.context = context;
        this.activity = activity;
        mDrawerItems = items;
        mDrawerLayout = null;
        optionDialog = null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.drawer_row, parent, false);
        return new ViewHolderPosts(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {


        // The cast holds because onCreateViewHolder returns only ViewHolderPosts.
        ViewHolderPosts vh = (ViewHolderPosts) holder;
        DummyModel item = mDrawerItems.get(position);

        vh.icon.setImageResource(item.getIconRes());
        vh.title.setText(item.getText());

        // The tag stores the position as text, e.g. position 3 becomes "3".
        vh.llrow.setTag("" + position);


        // The lambda captures the position given at bind time, so rows must be rebound whenever
        // the list is inserted into or removed from.
        vh.llrow.setOnClickListener(v -> selectItem(position));

    }


    @Override
    public int getItemCount() {
        return mDrawerItems.size();
    }


    /**
     * Picks an action by the row's DummyModel id, not its position. Position -1 stands for id 1,
     * which no branch handles, so it only closes the drawer and dismisses the dialog. Any other id
     * without a branch does the same.
     */
    public void selectItem(int position) {
        long id;
        if (position != -1) {
            DummyModel item = mDrawerItems.get(position);
            id = item.getId();
        } else {
            id = 1;
        }
        if (id == 2) {
            // When the cash drawer value reads "on" in any case, cash-in waits for
            // check_opening_bal. Otherwise AddCashFlow opens at once, with the intent action
            // naming the flow.
            if (M.getCashDrawer(context).equalsIgnoreCase("on")) {
                check_opening_bal("cashin");
            } else {
                Intent intent = new Intent(context, AddCashFlow.class);
                intent.setAction("cashin");
                activity.startActivity(intent);
                // Zero animation resources make the screen switch without a transition.
                activity.overridePendingTransition(0, 0);
            }

        } else if (id == 3) {
            // Same gate as cash-in, carrying the "cashout" action.
            if (M.getCashDrawer(context).equalsIgnoreCase("on")) {
                check_opening_bal("cashout");
            } else {
                Intent intent = new Intent(context, AddCashFlow.class);
                intent.setAction("cashout");
                activity.startActivity(intent);
                activity.overridePendingTransition(0, 0);
            }
        } else if (id == 4) {
            // PIN gate: only the exact value "enable" shows the dialog, and a null or any other
            // status opens the order list directly. The dialog gets the stored PIN, and the
            // callback given to setResult starts the screen.
            String pinStatus = M.retriveVal(M.pin_status_orderList, context);
            if (pinStatus != null && pinStatus.equals("enable")) {
                PinLoginDialog dialog = new PinLoginDialog(context);
                dialog.setResultPin(M.retriveVal(M.pin_orderList, context));
                dialog.setResult(() -> {
                    Intent intent = new Intent(context, TodaysOrderListActivity.class);
                    activity.startActivity(intent);
                });
                dialog.show();
            } else {
                Intent intent = new Intent(context, TodaysOrderListActivity.class);
                activity.startActivity(intent);
            }
        } else if (id == 5) {
            // Syncing is refused while AppConst.dishorederlist holds any entry; a null or empty
            // list lets SyncDialog open.
            if (AppConst.dishorederlist != null && !AppConst.dishorederlist.isEmpty()) {
                Toast.makeText(context, R.string.txt_first_complete_order, Toast.LENGTH_SHORT).show();
            } else {
                new SyncDialog(context).show();
            }

        } else if (id == 6) {
            // The report list receives the current restaurant through the static
            // AppConst.restaurant field rather than intent extras, so the field is filled before
            // startActivity.
            RestaurantPojo restaurant = new RestaurantPojo();
            restaurant.setId(M.getRestID(context));
            restaurant.setName(M.getRestName(context));
            restaurant.setRest_unique_id(M.getRestUniqueID(context));

            Intent intent = new Intent(context, ReportListActivity.class);
            AppConst.restaurant = restaurant;
            activity.startActivity(intent);

        } else if (id == 7) {

            // With the cash drawer on, end of day goes through check_opening_bal and then
            // openEndDay. With it off, the sale summary report opens with action "endday" instead
            // of EndDayActivity, and it is started from context rather than activity.
            if (M.getCashDrawer(context).equalsIgnoreCase("on")) {
                check_opening_bal("endday");
            } else {
                Intent i = new Intent(context, ReportDetailActivity.class);
                i.putExtra("title", context.getString(R.string.report_sale_summary));
                i.putExtra("action", "endday");
                context.startActivity(i);
            }

        } else if (id == 8) {
            // PIN gate for printer settings, in the same pattern as id 4; the screen opens with
            // the "takeaway" action on both paths.
            String pinStatus = M.retriveVal(M.pin_status_printerSetting, context);
            if (pinStatus != null && pinStatus.equals("enable")) {
                PinLoginDialog dialog = new PinLoginDialog(context);
                dialog.setResultPin(M.retriveVal(M.pin_printerSetting, context));
                dialog.setResult(() -> {

                    Intent intent = new Intent(context, PrinterSettings.class);
                    intent.setAction("takeaway");
                    activity.startActivity(intent);
                });
                dialog.show();
            } else {
                Intent intent = new Intent(context, PrinterSettings.class);
                intent.setAction("takeaway");
                activity.startActivity(intent);
            }

        } else if (id == 9) {
            Intent intent = new Intent(context, QueueActivity.class);
            activity.startActivity(intent);
        } else if (id == 10) {
            // logout runs only when the confirmation dialog's listener fires; the dialog is kept
            // in the field so logout can dismiss it.
            logoutAlertDialog = new LogoutAlertDialog(context, activity, view -> logout());
            logoutAlertDialog.show();


        } else if (id == 11) {
            Intent intent = new Intent(context, KitchenPrintOrderListActivity.class);
            activity.startActivity(intent);

        } else if (id == 12) {
            Intent i = new Intent(context, LocalOrderListActivity.class);
            activity.startActivity(i);

        } else if (id == 13) {
            Intent i = new Intent(context, CustomerListActivity.class);
            activity.startActivity(i);

        } else if (id == 15) {
            Intent i = new Intent(context, OnlineItemsActivity.class);
            activity.startActivity(i);
        } else if (id == 16) {
            Intent i = new Intent(context, FOCOrderListActivity.class);
            activity.startActivity(i);
        } else if (id == 17) {
            // The bank screen is chosen by M.isCustomAllow with the advanceBankDeposite key: true
            // gives AdvBankDepositeActivity, false gives BankTransferActivity.
            Intent i = new Intent(context, M.isCustomAllow(M.advanceBankDeposite, context) ? AdvBankDepositeActivity.class : BankTransferActivity.class);
            activity.startActivity(i);
        } else if (id == 18) {
            Intent i = new Intent(context, AddCardMemberShip.class);
            activity.startActivity(i);
        } else if (id == 19) {
            // PIN gate for the device summary, in the same pattern as ids 4 and 8.
            String pinStatus = M.retriveVal(M.pin_status_device_summary, context);
            if (pinStatus != null && pinStatus.equals("enable")) {
                PinLoginDialog dialog = new PinLoginDialog(context);
                dialog.setResultPin(M.retriveVal(M.pin_device_summary, context));
                dialog.setResult(() -> {

                    Intent i = new Intent(context, DeviceSummaryActivity.class);
                    activity.startActivity(i);
                });
                dialog.show();
            } else {
                Intent i = new Intent(context, DeviceSummaryActivity.class);
                activity.startActivity(i);
            }

        }else if (id == 20) {
            Intent intent= new Intent(context, ItemStockActivity.class);
            activity.startActivity(intent);
        }
        else if (id == 21) {
            OutletLoginDialog dialog = new OutletLoginDialog(context, activity,context.getString(R.string.outletpassword),M.getRestUserName(context));
            // The dashboard opens on dismissal only when the dialog's isLogin flag is true; a
            // dismissal with the flag false opens nothing.
            dialog.setOnDismissListener(dialogInterface -> {
                if(dialog.isLogin){
                    Intent intent= new Intent(context, OutletDashboard.class);
                    activity.startActivity(intent);
                }
            });
            dialog.show();

        }
        else if (id == 101) {
            // Delivery orders open only when checkMembership returns true; when it returns false
            // it has already shown the expiry dialog.
            if (checkMembership()) {
                Intent intent = new Intent(context, DeliverOrderListActivity.class);
                context.startActivity(intent);
            }

        }

        // This cleanup runs straight after dispatch, before any PIN dialog, network call or
        // confirmation resolves, so the drawer is already closed when those finish.
        if (mDrawerLayout != null)
            mDrawerLayout.closeDrawer(GravityCompat.START);
        if (optionDialog != null)
            optionDialog.dismiss();
    }


    /**
     * Returns true when no expiry is stored (null or blank) or when the current moment is before
     * the parsed expiry. Otherwise it shows a dialog with the expiry message and formatted date,
     * and returns false without waiting for that dialog.
     */
    public Boolean checkMembership() {
        String expiry_date = M.getExpiry(context);
        Boolean matchDate = true;
        if (expiry_date != null && !expiry_date.trim().isEmpty()) {

            DateTimeFormat format = new DateTimeFormat();
            Date expiryDate = format.convertStringToDate(expiry_date, format.yyyyMMdd);

            Date today_date = new Date();
            // Date.before compares to the millisecond against the current moment.
            if (today_date.before(expiryDate)) {
                matchDate = true;
            } else {
                matchDate = false;
                final Dialog dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_membership);
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

                TextView tv_cancle = (TextView) dialog.findViewById(R.id.btnskip);
                TextView tv_continue = (TextView) dialog.findViewById(R.id.btnok);
                ((TextView) dialog.findViewById(R.id.txt)).setText(context.getString(R.string.txt_membership_expire) + "\n" + format.ddMMMyyyy.format(expiryDate));
                // The skip button is always hidden; the continue button stays visible only when
                // the device code is null or blank.
                tv_cancle.setVisibility(View.GONE);
                if (M.getDeviceCode(context) != null && !M.getDeviceCode(context).trim().isEmpty()) {
                    tv_continue.setVisibility(View.GONE);
                }

                // Continue finishes the host activity before opening MyAccount, which removes the
                // host from the back stack.
                tv_continue.setOnClickListener(v -> {
                    dialog.dismiss();
                    Intent i = new Intent(context, MyAccount.class);
                    activity.finish();
                    activity.startActivity(i);
                });


                dialog.show();
            }
            return matchDate;

        } else
            return matchDate;
    }

    /**
     * Opens EndDayActivity, behind a PIN dialog when the stored end-day PIN status is exactly
     * "enable"; it is reached only from check_opening_bal.
     */
    private void openEndDay() {
        String pinStatus = M.retriveVal(M.pin_status_endday, context);
        if (pinStatus != null && pinStatus.equals("enable")) {
            PinLoginDialog dialog = new PinLoginDialog(context);
            dialog.setResultPin(M.retriveVal(M.pin_endday, context));
            dialog.setResult(() -> {
                Intent intent = new Intent(context, EndDayActivity.class);
                activity.startActivity(intent);
            });
            dialog.show();
        } else {
            Intent intent = new Intent(context, EndDayActivity.class);
            activity.startActivity(intent);
        }
    }


    /**
     * Asks the server for the daily balance state before running action, which is "cashin",
     * "cashout" or "endday". Offline, it does nothing and shows no message. Both callbacks hide
     * the loading dialog that was shown before the call.
     */
    private void check_opening_bal(String action) {

        ConnectionDetector cd = new ConnectionDetector(context);

        if (cd.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            String rest_id = M.getRestID(context);
            String rest_unique_id = M.getRestUniqueID(context);
            Call<DailyBalPojo> call = APIServiceHeader.createService(context,WaiterAPI.class).dailybalanceInfo(rest_id, rest_unique_id);
            call.enqueue(new Callback<DailyBalPojo>() {
                @Override
                public void onResponse(Call<DailyBalPojo> call, Response<DailyBalPojo> response) {
                    M.hideLoadingDialog();
                    if (response.isSuccessful()) {
                        DailyBalPojo total_bal = response.body();
                        if (total_bal != null) {
                            String is_balance_added = total_bal.getDaily_balance_addded();
                            // When the server reports "false", the opening balance dialog is shown
                            // first, and the action runs on its dismissal. A dismiss listener
                            // fires on every dismissal, however it happens.
                            if (is_balance_added.equals("false")) {
                                OpeningBalDialog openingBalDialog = new OpeningBalDialog(context, activity);
                                openingBalDialog.setOnDismissListener(dialog -> {
                                    if (action.equals("endday")) {
                                        openEndDay();
                                    } else {
                                        Intent intent = new Intent(context, AddCashFlow.class);
                                        intent.setAction(action);
                                        activity.startActivity(intent);
                                        activity.overridePendingTransition(0, 0);
                                    }


                                });
                                openingBalDialog.show();
                            } else {
                                // When a balance exists, its id is stored through M before the
                                // action runs.
                                M.setdaily_balance_id(total_bal.getBalance_id(), context);

                                if (action.equals("endday")) {
                                    openEndDay();
                                } else {
                                    Intent intent = new Intent(context, AddCashFlow.class);
                                    intent.setAction(action);
                                    activity.startActivity(intent);
                                    activity.overridePendingTransition(0, 0);
                                }



                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<DailyBalPojo> call, Throwable t) {
                    M.hideLoadingDialog();
                }
            });
        }
    }

    /**
     * Reports the waiter logout to the server along with the device's ANDROID_ID. Only a
     * successful response whose success field is 1 clears local login state, stops background work
     * and restarts at a login screen. Offline, it shows a toast and changes nothing.
     */
    public void logout() {

        ConnectionDetector cd = new ConnectionDetector(context);
        String device_id = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        if (cd.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            String rest_id = M.getRestID(context);
            String rest_unique_id = M.getRestUniqueID(context);

            APIServiceHeader.createService(context,WaiterAPI.class).waiterLogout(rest_id, rest_unique_id, device_id, M.getWaiterid(context)).enqueue(new Callback<SuccessPojo>() {
                @Override
                public void onResponse(Call<SuccessPojo> call, Response<SuccessPojo> response) {
                    M.hideLoadingDialog();
                    if (response.isSuccessful()) {
                        if (response.body().getSuccess() == 1) {

                            Intent intent;
                            // A non-null device code leads to LoginActivity; without one,
                            // MainActivity opens and the confirmation dialog is dismissed if it is
                            // still showing.
                            if (M.getDeviceCode(context) != null) {
                                intent = new Intent(context, LoginActivity.class);
                            } else {
                                intent = new Intent(context, MainActivity.class);
                                if (logoutAlertDialog != null && logoutAlertDialog.isShowing())
                                    logoutAlertDialog.dismiss();
                            }
                            // Posted on the default EventBus so subscribers elsewhere can react,
                            // before M.waiterlogOut runs.
                            EventBus.getDefault().post("logout");

                            M.waiterlogOut(context);



                            // The WifiHelper.KEY_EXIT_SERVER broadcast is sent only while
                            // WaiterService is running.
                            if (AppConst.isMyServiceRunning(WaiterService.class, context)) {
                                Intent stopIntent = new Intent(WifiHelper.KEY_EXIT_SERVER);
                                context.sendBroadcast(stopIntent);
                            }

                            // AlarmManager.cancel removes only alarms whose PendingIntent matches
                            // this one, a broadcast with request code 0 targeting
                            // PendingCountService. A cancel failure is logged and does not stop
                            // the logout.
                            if (M.isCustApp(context) || M.isOnlineOrder(context)) {
                                Intent intent1 = new Intent(context, PendingCountService.class);

                                AlarmManager manager1 = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent1, PendingIntent.FLAG_IMMUTABLE);
                                try {
                                    manager1.cancel(pendingIntent);
                                } catch (Exception e) {
                                    Log.e("Cancel", "AlarmManager update was not canceled. " + e.toString());
                                }

                                if (AppConst.isMyServiceRunning(PendingCountNewService.class, context)) {
                                    context.stopService(new Intent(context, PendingCountNewService.class));
                                }
                            }
                            // NEW_TASK together with CLEAR_TASK wipes the existing back stack, so
                            // back cannot return to the logged-in screens.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            activity.finish();
                            context.startActivity(intent);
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


    /**
     * One view type, so every row uses drawer_row.
     */
    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    /**
     * Ids are positions, so they change when rows shift.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }


    /**
     * An inner, non-static class, so it can read the adapter's context to set the title font.
     */
    public class ViewHolderPosts extends RecyclerView.ViewHolder {

        ImageView icon;
        TextView title;
        LinearLayout llrow, llanim;

        public ViewHolderPosts(View v) {
            super(v);
            icon = (ImageView) v.findViewById(R.id.ivicon);
            title = (TextView) v.findViewById(R.id.title);
            title.setTypeface(AppConst.font_regular(context));
            llrow = (LinearLayout) v.findViewById(R.id.llrow);
            llanim = (LinearLayout) v.findViewById(R.id.llanim);
        }
    }

    public void setDialog(Dialog optionDialog) {
        this.optionDialog = optionDialog;
    }

    /**
     * Both setters should be called before the first tap, since selectItem checks these fields
     * only at the end of each selection.
     */
    public void setDrawerLayout(DrawerLayout mDrawerLayout) {
        this.mDrawerLayout = mDrawerLayout;
    }

}
