/*
 * Declares customer wallet and ledger calls as a Retrofit interface. It covers listing and
 * searching customers, reading a card balance, adding, refunding, editing and deleting wallet
 * transactions, and fetching ledger rows or a ledger PDF. Each form keys by restaurant_id,
 * outlet_id, customer_id or a food-court id, and none sends rest_unique_id. Balance calls name the
 * customer by customer_id plus customer_membership_id. updateBalance and deleteBalance instead
 * name a single transaction by txn_id.
 */
package com.brileno.royalpos.webservices;

import com.brileno.royalpos.model.CustomerPojo;
import com.brileno.royalpos.model.LedgerPojo;
import com.brileno.royalpos.model.SuccessPojo;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface WalletAPI {

    /**
     * page_no is an int, which Retrofit writes into the form as its decimal text. Each call
     * fetches one page of the card-wise customer list.
     */
    @FormUrlEncoded
    @POST("customer_list_card_wise")
    Call<List<CustomerPojo>> getCustomers(@Field("restaurant_id") String restaurant_id,
                                          @Field("page_no") int page_no);
    /**
     * Returns one CustomerPojo rather than a list and looks it up by food-court id and phone
     * number.
     */
    @FormUrlEncoded
    @POST("search_food_court_customer")
    Call<CustomerPojo> searchFoodCourtCust(@Field("food_court_uniqueid") String food_court_uniqueid, @Field("phone_no") String phone_no);

    /**
     * Searches on search_str and also sends customer_id. The next method sends only the outlet and
     * search string.
     */
    @FormUrlEncoded
    @POST("search_customer_by_number_membership")
    Call<List<CustomerPojo>> searchCustomer( @Field("outlet_id") String outlet_id,
                                             @Field("search_str") String search_str,
                                             @Field("customer_id") String customer_id );

    @FormUrlEncoded
    @POST("search_customer_by_phone_and_card")
    Call<List<CustomerPojo>> searchByPhoneCard(@Field("outlet_id") String outlet_id, @Field("search_str") String search_str);


    @FormUrlEncoded
    @POST("get_card_current_balance")
    Call<SuccessPojo> checkBalance(@Field("restaurant_id") String restaurant_id,
                                   @Field("customer_id") String customer_id,
                                   @Field("customer_membership_id") String customer_membership_id);

    /**
     * The amount and transaction time are strings sent as given. payment_mode records how the
     * top-up was paid.
     */
    @FormUrlEncoded
    @POST("add_wallet_balance")
    Call<SuccessPojo> addBalance(@Field("customer_id") String customer_id, @Field("customer_membership_id") String customer_membership_id,
                                 @Field("amount") String amount, @Field("transaction_date_time") String transaction_date_time,
                                 @Field("outlet_id") String outlet_id, @Field("user_id") String user_id, @Field("payment_mode") String payment_mode);

    /**
     * Has the same fields as addBalance plus order_id, which ties the refund to an order.
     */
    @FormUrlEncoded
    @POST("refund_wallet_balance")
    Call<SuccessPojo> refundBalance(@Field("customer_id") String customer_id, @Field("customer_membership_id") String customer_membership_id,
                                    @Field("amount") String amount, @Field("transaction_date_time") String transaction_date_time,
                                    @Field("outlet_id") String outlet_id, @Field("user_id") String user_id,
                                    @Field("payment_mode") String payment_mode, @Field("order_id") String order_id);
    @FormUrlEncoded
    @POST("get_ledger_by_customer")
    Call<List<LedgerPojo>> getLedgerInfo(@Field("customer_id") String customer_id, @Field("start_date") String start_date, @Field("end_date") String end_date);

    /**
     * txn_id chooses the transaction and updated_amount is its new value. A comment goes with the
     * change, as it does for deleteBalance.
     */
    @FormUrlEncoded
    @POST("update_wallet")
    Call<SuccessPojo> updateBalance(@Field("outlet_id") String outlet_id, @Field("txn_id") String txn_id,
                                    @Field("updated_amount") String updated_amount, @Field("comment") String comment);

    @FormUrlEncoded
    @POST("delete_wallet")
    Call<SuccessPojo> deleteBalance(@Field("outlet_id") String outlet_id, @Field("txn_id") String txn_id,
                                    @Field("comment") String comment);

    /**
     * Returns SuccessPojo rather than a raw response body, so the PDF reply is converted like any
     * other status reply.
     */
    @FormUrlEncoded
    @POST("get_ledger_pdf_by_customer")
    Call<SuccessPojo> ledgerPDF(@Field("customer_id") String customer_id, @Field("start_date") String start_date, @Field("end_date") String end_date);
}
