/*
 * Declares staff, cash-drawer and end-of-day calls as a Retrofit interface. It covers login, user
 * switching, staff lists, opening and closing balances, cash-flow and bank-deposit entries, item
 * summaries, logouts, settings and password change. Each method returns an unsent Call whose reply
 * the configured converter turns into the named model. Most methods send restaurant_id and
 * rest_unique_id as form fields. removeCashFlowEntry and addcashFlow send restaurant_id without
 * rest_unique_id, and sendBankDeposit sends one serialized object as the body.
 */
package com.brileno.royalpos.webservices;

import com.brileno.royalpos.model.AdvDataPojo;
import com.brileno.royalpos.model.BalancePojo;
import com.brileno.royalpos.model.BankHistoryPojo;
import com.brileno.royalpos.model.CashierSummaryPojo;
import com.brileno.royalpos.model.DailyBalPojo;
import com.brileno.royalpos.model.ItemCntPojo;
import com.brileno.royalpos.model.SendAdvDepositPojo;
import com.brileno.royalpos.model.SendSuccessPojo;
import com.brileno.royalpos.model.SuccessPojo;
import com.brileno.royalpos.model.Waiter;
import com.brileno.royalpos.model.WaiterLoginPojo;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface WaiterAPI {

    /**
     * Credentials go in the form body, not the URL. The email parameter is sent as username and
     * device_token as device_id. checkpin is passed through as an unchanged string.
     */
    @FormUrlEncoded
    @POST("waiter_login")
    Call<WaiterLoginPojo> waiterLogin(@Field("restaurant_id") String user_id,
                                      @Field("rest_unique_id") String resttoken,
                                      @Field("username") String email,
                                      @Field("password") String password,
                                      @Field("checkpin") String checkpin,
                                      @Field("device_id") String device_token);

    /**
     * Waiters and drivers both come back as Waiter objects, the same element type that getWaiters
     * and getSalesman use.
     */
    @FormUrlEncoded
    @POST("get_waiters_and_drivers_list")
    Call<List<Waiter>> getUsers(@Field("restaurant_id") String restaurant_id,
                                @Field("rest_unique_id") String resttoken);

    @FormUrlEncoded
    @POST("get_waiters")
    Call<List<Waiter>> getWaiters(@Field("restaurant_id") String restaurant_id,
                                  @Field("rest_unique_id") String resttoken);
    /**
     * Sends the same two form fields as getWaiters, under a different path.
     */
    @FormUrlEncoded
    @POST("get_salesman")
    Call<List<Waiter>> getSalesman(@Field("restaurant_id") String restaurant_id,
                                 @Field("rest_unique_id") String token);

    /**
     * Returns WaiterLoginPojo, the same type as waiterLogin, so the reply to a user switch is read
     * like a login reply. It sends the old and new waiter ids along with the device id, password
     * and checkpin.
     */
    @FormUrlEncoded
    @POST("change_user")
    Call<WaiterLoginPojo> changeUser(@Field("restaurant_id") String user_id,
                                     @Field("rest_unique_id") String rest_unique_id,
                                     @Field("old_waiter_id") String old_waiter_id,
                                     @Field("new_waiter_id") String new_waiter_id,
                                     @Field("device_id") String device_token,
                                     @Field("password") String pwd,
                                     @Field("checkpin") String checkpin);
    /**
     * The counted balance, expected_amt and difference_amt go out as three separate strings, and
     * this interface works none of them out. A count of 480 against an expected 500 must therefore
     * come with a difference the caller has already computed. denomination_data is a single
     * string, so any breakdown must be serialized beforehand.
     */
    @FormUrlEncoded
    @POST("balance_entry")
    Call<SuccessPojo> updateBalance(@Field("restaurant_id") String restaurant_id,
                                    @Field("rest_unique_id") String token,
                                    @Field("type") String type,
                                    @Field("user_id") String user_id,
                                    @Field("balance") String balance,
                                    @Field("daily_balance_id") String daily_balance_id,
                                    @Field("expected_amt") String amount,
                                    @Field("difference_amt") String diff_amt,
                                    @Field("reason") String reason,
                                    @Field("denomination_data") String denomination_data
    );
    /**
     * As elsewhere, the parameter named user_id fills restaurant_id and cashier_id fills user_id.
     */
    @FormUrlEncoded
    @POST("update_opening_balance")
    Call<SuccessPojo> changeOpeningBal(@Field("restaurant_id") String user_id,
                                       @Field("rest_unique_id") String rest_unique_id,
                                       @Field("user_id") String cashier_id,
                                       @Field("balance") String balance,
                                       @Field("reason") String reason);


    /**
     * balanceInfo and balanceSummary share the BalancePojo reply type. The summary differs only in
     * adding balance_id to choose an end-of-day record.
     */
    @FormUrlEncoded
    @POST("get_balance")
    Call<BalancePojo> balanceInfo(@Field("restaurant_id") String restaurant_id,
                                  @Field("rest_unique_id") String token);
    @FormUrlEncoded
    @POST("get_summary_by_end_day_id")
    Call<BalancePojo> balanceSummary(@Field("restaurant_id") String restaurant_id,
                                  @Field("rest_unique_id") String token,
                                     @Field("balance_id") String balance_id);
    /**
     * Sends neither rest_unique_id nor a token, only restaurant_id, the acting user, the entry id
     * and a role string.
     */
    @FormUrlEncoded
    @POST("merchant_app_delete_cash_flow_entry")
    Call<SuccessPojo> removeCashFlowEntry(@Field("restaurant_id") String restaurant_id,
                                          @Field("user_id") String cashier_id,
                                          @Field("cashflow_id") String cashflow_id,
                                          @Field("role") String role);

    /**
     * The amount is a String sent as entered, and payout_cat_id goes out under cat_id. Like
     * removeCashFlowEntry, this form has no rest_unique_id.
     */
    @FormUrlEncoded
    @POST("cash_flow_entry")
    Call<SuccessPojo> addcashFlow(@Field("restaurant_id") String restaurant_id,
                                  @Field("type") String type,
                                  @Field("user_id") String user_id,
                                  @Field("cash_amt") String cash_amt,
                                  @Field("description") String description,
                                  @Field("pay_mode") String pay_mode,
                                  @Field("cat_id") String payout_cat_id);

    @FormUrlEncoded
    @POST("bank_deposite_history")
    Call<List<BankHistoryPojo>> getBankHistory(@Field("restaurant_id") String restaurant_id,
                                               @Field("rest_unique_id") String resttoken);

    /**
     * The same two fields as balanceInfo, but the reply is a DailyBalPojo. The next method returns
     * a CashierSummaryPojo instead.
     */
    @FormUrlEncoded
    @POST("check_daily_bal_add")
    Call<DailyBalPojo> dailybalanceInfo(@Field("restaurant_id") String restaurant_id,
                                  @Field("rest_unique_id") String token);
    @FormUrlEncoded
    @POST("get_balance_cashier_wise")
    Call<CashierSummaryPojo> cashierbalanceInfo(@Field("restaurant_id") String restaurant_id,
                                  @Field("rest_unique_id") String token);

    /**
     * The amount parameter is sent under bank_deposite, spelled as the server field is.
     * deposite_time is later used with daily_balance_id to pick an entry in deleteBankDeposite.
     */
    @FormUrlEncoded
    @POST("update_bank_deposite")
    Call<SuccessPojo> bankTransfer(@Field("restaurant_id") String restaurant_id,
                                   @Field("rest_unique_id") String resttoken,
                                   @Field("bank_deposite") String amount,
                                   @Field("deposite_time") String deposite_time,
                                   @Field("user_id") String user_id,
                                   @Field("notes") String notes);

    /**
     * start_date and end_date are plain strings, so the caller chooses their format.
     */
    @FormUrlEncoded
    @POST("get_date_wise_data_for_bank_deposit")
    Call<List<AdvDataPojo>> getDepositData(@Field("restaurant_id") String restaurant_id,
                                           @Field("rest_unique_id") String rest_unique_id,
                                           @Field("start_date") String v_from_date,
                                           @Field("end_date") String v_to_date);

    /**
     * Like sendOfflineOrder, this sends one serialized object as the body rather than form fields.
     */
    @POST("add_advance_bank_deposit")
    Call<SendSuccessPojo> sendBankDeposit(@Body SendAdvDepositPojo sendAdvDepositPojo);

    /**
     * fDate is sent as op_time and tDate as cl_time, marking the open and close bounds of the item
     * summary.
     */
    @FormUrlEncoded
    @POST("get_end_day_item_summary_report")
    Call<ItemCntPojo> getItems(@Field("restaurant_id") String restaurant_id, @Field("rest_unique_id") String token,
                               @Field("op_time") String fDate,
                               @Field("cl_time") String tDate);

    /**
     * Sends device_id together with user_id, matching the device_id that waiterLogin and
     * changeUser send.
     */
    @FormUrlEncoded
    @POST("waiter_logout")
    Call<SuccessPojo> waiterLogout(@Field("restaurant_id") String restaurant_id, @Field("rest_unique_id") String token,
                                   @Field("device_id") String device_token, @Field("user_id") String user_id);

    /**
     * Unlike waiterLogout, this sends no device id.
     */
    @FormUrlEncoded
    @POST("kitchen_mngr_logout")
    Call<SuccessPojo> kitchen_logout(@Field("restaurant_id") String restaurant_id, @Field("rest_unique_id") String token,
                                     @Field("user_id") String user_id);

    /**
     * An entry is named by two fields, daily_balance_id and deposite_time, not by one id.
     */
    @FormUrlEncoded
    @POST("delete_bank_deposite_entry")
    Call<SuccessPojo> deleteBankDeposite(@Field("restaurant_id") String restaurant_id,
                                         @Field("rest_unique_id") String resttoken,
                                         @Field("daily_balance_id") String daily_balance_id,
                                         @Field("deposite_time") String deposite_time);
    /**
     * All eight settings are strings. reporting_emails carries every address in a single field, so
     * joining them is up to the caller.
     */
    @FormUrlEncoded
    @POST("menu_settings")
    Call<SuccessPojo> update_setting(@Field("restaurant_id") String restaurant_id,
                                    @Field("rest_unique_id") String rest_unique_id,
                                    @Field("reporting_emails") String reporting_emails,
                                    @Field("cash_drawer") String cash_drawer,
                                    @Field("name") String name,
                                    @Field("address") String address,
                                    @Field("phno") String phno,
                                    @Field("gst_no") String gst_no);

    /**
     * The account is named by member_id, and the current password is sent together with the new
     * one.
     */
    @FormUrlEncoded
    @POST("cashier_change_pwd")
    Call<SuccessPojo> changepwd(@Field("restaurant_id") String restaurant_id,
                                @Field("rest_unique_id") String rest_unique_id,
                                @Field("current_password") String current_password,
                                @Field("new_password") String new_password,
                                @Field("member_id") String member_id);
}
