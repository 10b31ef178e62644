/*
 * Holds shared string constants and posts local notifications. TXT_SUCCESS and TXT_FAIL hold "1"
 * and "0", and most api_ and search_ names come in pairs whose second value is the first with
 * "Result" added. sendNotification builds a notification that opens SplashScreen when tapped,
 * creating its channel first on Android 8.0 and later.
 */
package com.brileno.royalpos.helper;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.brileno.royalpos.R;
import com.brileno.royalpos.SplashScreen;

public class WifiHelper {
    public static String TXT_SUCCESS = "1";
    public static String TXT_FAIL = "0";

    public static String KEY_EXIT_SERVER = "exitServer";

    public static String KEY_CONNECTION = "connection";
    public static String KEY_CHECK_CONNECTION= "checkConnection";


    public static String api_active_table         ="getActiveTable";
    public static String api_active_table_response="getActiveTableResult";

    public static String search_order="searchOrder";
    public static String search_order_response="searchOrderResult";

    public static String api_assign_table         ="assignTable";
    public static String api_assign_table_response="assignTableResult";

    public static String api_change_table         ="changeTable";
    public static String api_change_table_response="changeTableResult";

    public static String api_add_merge         ="addmergeTbl";
    public static String api_add_merge_response="addmergeTblResult";

    public static String api_merge_table         ="getMergeTbl";
    public static String api_merge_table_response="getMergeTblResult";

    public static String api_all_table            ="getAllTable";
    public static String api_all_table_response   ="getAllTableResult";

    public static String api_custom_table         ="getCustomTable";
    public static String api_custom_table_response="getCustomTableResult";

    public static String api_inactive_table         ="getInactiveTable";
    public static String api_inactive_table_response="getInactiveTableResult";

    public static String api_get_order_detail          ="getOrderDetail";
    public static String api_get_order_detail_response ="getOrderDetailResult";

    public static String api_start_order         ="startNewOrder";
    public static String api_start_order_response="startNewOrderResult";

    public static String api_split_order         ="splitOrder";
    public static String api_split_order_response="splitOrderResult";

    public static String api_cancel_order         ="cancelOrder";
    public static String api_cancel_order_response="cancelOrderResult";

    public static String api_update_order        ="updateOrder";
    public static String api_update_order_response="updateOrderResult";

    public static String api_finish_order         ="finishOrder";
    public static String api_finish_order_response="finishOrderResult";

    public static String api_cancel_order_item         ="cancelItem";
    public static String api_cancel_order_item_response="cancelItemResult";

    /**
     * Unlike its neighbours, this name has no paired request constant and no "Result" suffix.
     */
    public static String api_update_setting_response="updateSetting";

    /**
     * The request value "check_connection" does not match its response "checkConnectionResult" by
     * the "Result" pattern, so neither can be derived from the other.
     */
    public static String api_check_connction ="check_connection";
    public static String api_check_connction_response="checkConnectionResult";

    public static String api_update_payment_trans="updatePaymentTrans";
    public static String api_update_payment_trans_response="updatePaymentTransResult";

    public static String api_update_discount_offer ="updateDiscountOffer";
    public static String api_update_discount_offer_response="updateDiscountOfferResult";

    public static String api_update_item_status ="updateItemStatus";
    public static String api_update_item_status_response="updateItemStatusResult";

    /**
     * closeTable, print_bill, send_bill_email and help are single names with no response constant.
     */
    public static String api_close_table="closeTable";

    public static String api_print_bill="print_bill";

    public static String api_send_bill_email="send_bill_email";

    public static String pay_token_order="payTokenOrder";
    public static String pay_token_order_response="payTokenOrderResult";

    public static String api_request_help="help";

    /**
     * Posts under the given id, so a later call with the same id replaces the earlier notification
     * instead of adding another; messageBody is shown as the title line and title as the body
     * text.
     */
    public static void sendNotification(String messageBody, String title, int id, Context context) {

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The app name serves as both channel id and channel name, so every notification from this
        // method shares one channel.
        String channelId =context.getResources().getString(R.string.app_name);

        Intent intent = new Intent(context, SplashScreen.class);
        // With CLEAR_TOP, if SplashScreen is already in the task, the activities above it are
        // finished and the tap returns to it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_IMMUTABLE states the PendingIntent's mutability, which apps targeting Android 12 or
        // later must declare; request code 0 with the same intent matches the same PendingIntent
        // on every call.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0 /* Request code */, intent,
                PendingIntent.FLAG_IMMUTABLE);
        // Auto-cancel removes the notification once it is tapped; the sound set here applies only
        // before Android 8.0, since from then the channel's settings decide it.
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(context, channelId)

                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(messageBody)
                        .setContentText(title)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setChannelId(channelId)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    channelId,
                    NotificationManager.IMPORTANCE_DEFAULT);
            // Creating a channel whose id already exists changes nothing but its name and
            // description, so this can run on every call.
            notificationManager.createNotificationChannel(channel);
        }
        notificationManager.notify(id /* ID of notification */, notificationBuilder.build());
    }
}
