/*
 * Declares the online-order platform calls as a Retrofit interface. They push an online order's
 * state change with its payment, cancellation, refund and rider details, read and set which
 * platforms are active, and switch online items and variations on or off or reprice them. Item and
 * variation calls pair restaurant_id with werafood_merchant_id, and item_id or pref_id picks the
 * target. Every method is form-encoded and returns SuccessPojo, except wf_getPlatforms, which
 * returns a list of PlatformPojo.
 */
package com.brileno.royalpos.webservices;

import com.brileno.royalpos.model.PlatformPojo;
import com.brileno.royalpos.model.SuccessPojo;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface WeraFoodAPI {

    /**
     * One call carries every field any state change might need, 24 Strings in all. The compiler
     * cannot catch two arguments swapped, so the argument order must follow this declaration.
     * Retrofit drops null Field values, so fields that don't apply, such as refund or rider
     * details, can be passed as null and are left out of the form. status is sent as new_state,
     * and rounding_json is one string the caller must build.
     */
    @FormUrlEncoded
    @POST("werafoods_update_online_order_status")
    Call<SuccessPojo> changeStatusOrderApp(@Field("restaurant_id") String restaurant_id, @Field("rest_unique_id") String rest_token,
                                           @Field("order_id") String order_id,
                                           @Field("new_state") String status, @Field("order_no") String order_no, @Field("user_id") String user_id,
                                           @Field("token") String token,
                                           @Field("driver_id") String driver_id, @Field("pay_mode") String pay_mode,
                                           @Field("grand_total") String grand_total, @Field("cash") String cash, @Field("return_cash") String return_cash,
                                           @Field("rounding_json") String rounding_json, @Field("payment_status") String payment_status,
                                           @Field("txn_id") String txn_id, @Field("inventory_consume") String inventory_consume,
                                           @Field("cancellation_reason") String cancellation_reason, @Field("cancellation_date_time") String cancellation_date_time,
                                           @Field("refund_amount") String refund_amount, @Field("refund_amt_pay_mode") String refund_amt_pay_mode,
                                           @Field("preparation_time") String preparation_time, @Field("rejection_id") String rejection_id,
                                           @Field("rider_name") String m_rider_name, @Field("rider_number") String m_rider_number);

    /**
     * Sends only restaurant_id. The PlatformPojo list that comes back is what
     * wf_updatePlatformStatus then changes.
     */
    @FormUrlEncoded
    @POST("werafoods_get_rest_status")
    Call<List<PlatformPojo>> wf_getPlatforms(@Field("restaurant_id") String restaurant_id);

    /**
     * active_platform is a single string, so whatever set of platforms it names must be encoded by
     * the caller.
     */
    @FormUrlEncoded
    @POST("werafoods_update_rest_status")
    Call<SuccessPojo> wf_updatePlatformStatus(@Field("restaurant_id") String restaurant_id,
                                                    @Field("active_platform") String active_platform,
                                                    @Field("werafood_merchant_id") String werafood_merchant_id);

    /**
     * Unlike its neighbours, this path has no werafoods prefix, yet it sends the same merchant id
     * pair and picks a variation by pref_id.
     */
    @FormUrlEncoded
    @POST("update_online_variation_price")
    Call<SuccessPojo> wf_updateOnlineVar(@Field("restaurant_id") String restaurant_id,
                                               @Field("werafood_merchant_id") String werafood_merchant_id,
                                               @Field("pref_id") String pref_id,
                                               @Field("online_pref_price") String online_pref_price);

    /**
     * Sets the status of one item by item_id. wf_updateVarStatus does the same for a variation by
     * pref_id.
     */
    @FormUrlEncoded
    @POST("werafoods_update_online_items_status")
    Call<SuccessPojo> wf_update_online_items_status(@Field("restaurant_id") String restaurant_id,
                                                    @Field("werafood_merchant_id") String werafood_merchant_id,
                                                    @Field("item_id") String item_id,
                                                    @Field("status") String status);

    /**
     * online_price is a string passed through as given, so the caller formats the number.
     */
    @FormUrlEncoded
    @POST("werafoods_update_online_items_price")
    Call<SuccessPojo> wf_updateOnlineItem(@Field("restaurant_id") String restaurant_id,
                                                    @Field("werafood_merchant_id") String werafood_merchant_id,
                                                    @Field("item_id") String item_id,
                                                    @Field("online_price") String online_price);

    @FormUrlEncoded
    @POST("werafoods_update_online_variation_status")
    Call<SuccessPojo> wf_updateVarStatus(@Field("restaurant_id") String restaurant_id,
                                         @Field("werafood_merchant_id") String werafood_merchant_id,
                                         @Field("pref_id") String pref_id,
                                         @Field("status") String status);
}
