/*
 * Declares the login, device, account and customer endpoints as a Retrofit interface. Three
 * parameterless GETs fetch settings and lists, and every other method posts form fields and
 * returns an unexecuted Call decoded into its model type. The outlet key varies by endpoint: most
 * send restaurant_id with rest_unique_id, register_device sends rest_id, and the card,
 * add-customer and outlet-detail calls send outlet_id. Each key must therefore match its endpoint
 * exactly.
 */
package com.brileno.royalpos.webservices;

import com.brileno.royalpos.model.AccountPojo;
import com.brileno.royalpos.model.CardPojo;
import com.brileno.royalpos.model.CheckCodePojo;
import com.brileno.royalpos.model.CountryPojo;
import com.brileno.royalpos.model.CustomerPojo;
import com.brileno.royalpos.model.CustomerSuccessPojo;
import com.brileno.royalpos.model.DeviceCodePojo;
import com.brileno.royalpos.model.MasterLoginPojo;
import com.brileno.royalpos.model.MembershipPojo;
import com.brileno.royalpos.model.Restaurant;
import com.brileno.royalpos.model.RestaurantPojo;
import com.brileno.royalpos.model.SuccessPojo;
import com.brileno.royalpos.model.WaiterLoginPojo;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface AuthenticationAPI {

    /**
     * login and masterLogin send the same two fields to different paths and decode into the same
     * MasterLoginPojo, so one handler can process either reply.
     */
    @FormUrlEncoded
    @POST("restaurant_login")
    Call<MasterLoginPojo> login(@Field("username") String username,
                                @Field("password") String password);

    /**
     * Sends a single verification_string in place of username and password and yields the same
     * MasterLoginPojo.
     */
    @FormUrlEncoded
    @POST("magic_login")
    Call<MasterLoginPojo> magiclogin(@Field("verification_string") String key);

    @FormUrlEncoded
    @POST("admin_app_login")
    Call<MasterLoginPojo> masterLogin(@Field("username") String username,
                                      @Field("password") String password);

    /**
     * A parameterless GET whose reply decodes into SuccessPojo.
     */
    @GET("get_super_admin_settings")
    Call<SuccessPojo> get_offer();

    @GET("rest_list")
    Call<List<RestaurantPojo>> getRestList();

    /**
     * Decodes into CountryPojo, the same type getCountry returns, so both lists can feed the same
     * code.
     */
    @GET("get_state_list")
    Call<List<CountryPojo>> getStateList();

    /**
     * Takes only username and no outlet keys.
     */
    @FormUrlEncoded
    @POST("outlet_forgot_pwd")
    Call<SuccessPojo> forgotRestpwd(@Field("username") String username);

    @FormUrlEncoded
    @POST("send_mail_query")
    Call<SuccessPojo> sendQuery(@Field("restaurant_id") String rest_id,
                                @Field("rest_unique_id") String rest_uid,
                                @Field("query_message") String message);

    /**
     * Sends rest_unique_id before rest_id, the reverse of the order used elsewhere, and under the
     * key rest_id rather than restaurant_id; positional callers must follow this order.
     */
    @FormUrlEncoded
    @POST("register_device")
    Call<SuccessPojo> updatefcm(@Field("rest_unique_id") String rest_unique_id,
                                @Field("rest_id") String rest_id,
                                @Field("fcm_key") String fcm_key,
                                @Field("device_id") String device_id,
                                @Field("user_id") String user_id,
                                @Field("new_version") String new_version);

    @FormUrlEncoded
    @POST("get_outlet_status")
    Call<AccountPojo> getACStatus(@Field("restaurant_id") String restaurant_id);


    /**
     * Sends current_password, new_password and username alongside the outlet pair.
     */
    @FormUrlEncoded
    @POST("outlet_change_pwd")
    Call<SuccessPojo> changepwd(@Field("restaurant_id") String outlet_id,
                                @Field("rest_unique_id") String outlet_unique_id,
                                @Field("current_password") String current_pass,
                                @Field("new_password") String new_pass,
                                @Field("username") String username);

    /**
     * Decodes the reply as a plain list of strings, so the server must return an array of string
     * values.
     */
    @FormUrlEncoded
    @POST("get_ads")
    Call<List<String>> getAds(@Field("restaurant_id") String outlet_id,
                              @Field("rest_unique_id") String outlet_unique_id);


    /**
     * transaction_id, payment_type, amount_paid, plan and token all travel as strings, so the
     * caller formats the amount.
     */
    @FormUrlEncoded
    @POST("renew_outlet")
    Call<SuccessPojo> renew_outlet(@Field("restaurant_id") String outlet_id,
                                   @Field("rest_unique_id") String outlet_unique_id,
                                   @Field("transaction_id") String txnid,
                                   @Field("payment_type") String method,
                                   @Field("amount_paid") String amt_paid,
                                   @Field("plan") String plan,
                                   @Field("token") String tokens);

    @FormUrlEncoded
    @POST("splashscreen_api")
    Call<MembershipPojo> checkMembership(@Field("restaurant_id") String rest_id,
                                         @Field("rest_unique_id") String rest_uid,
                                         @Field("username") String user_name);

    @FormUrlEncoded
    @POST("check_pujari_calendar_for_login")
    Call<SuccessPojo> checkPujariLogin(@Field("restaurant_id") String restaurant_id,
                                       @Field("rest_unique_id") String rest_unique_id);

    /**
     * Looks up card_number for an outlet_id; addCustomerCard sends the same two keys plus
     * customer_id.
     */
    @FormUrlEncoded
    @POST("check_customer_card")
    Call<CardPojo> checkCard(@Field("outlet_id") String outlet_id,
                             @Field("card_number") String card);

    @FormUrlEncoded
    @POST("add_customer_card")
    Call<SuccessPojo> addCustomerCard(@Field("outlet_id") String outlet_id,
                                      @Field("customer_id") String cust_id,
                                      @Field("card_number") String card_no);

    @FormUrlEncoded
    @POST("get_country")
    Call<List<CountryPojo>> getCountry(@Field("blank") String blank);

    /**
     * address_json and customer_custom_fields are sent as strings the caller builds; the Java name
     * cust_key maps to customer_custom_fields. With nine positional strings, a swapped address and
     * email still compile.
     */
    @FormUrlEncoded
    @POST("add_customer")
    Call<CustomerSuccessPojo> addCustomer(@Field("outlet_id") String rest_id,
                                          @Field("name") String cust_name,
                                          @Field("address") String address,
                                          @Field("email") String email,
                                          @Field("phone_no") String phone_no,
                                          @Field("address_json") String address_json,
                                          @Field("card_number") String card_no,
                                          @Field("birth_date") String birth_date,
                                          @Field("customer_custom_fields") String cust_key);

    /**
     * Exchanges device_code, device_id and platform for a DeviceCodePojo; checkCode sends the code
     * alone.
     */
    @FormUrlEncoded
    @POST("device_code_login")
    Call<DeviceCodePojo> deviceCodeLogin(@Field("device_code") String device_code,
                                         @Field("device_id") String device_id,
                                         @Field("platform") String platform);

    @FormUrlEncoded
    @POST("check_device_code")
    Call<CheckCodePojo> checkCode(@Field("device_code") String device_code);

    /**
     * Sends the same four fields to the same keys as changeWaiterDevice, but decodes into
     * CheckCodePojo instead of WaiterLoginPojo.
     */
    @FormUrlEncoded
    @POST("check_waiter_login")
    Call<CheckCodePojo> checkUser(@Field("restaurant_id") String rest_id,
                                  @Field("rest_unique_id") String rest_uid,
                                  @Field("user_id") String user_id,
                                  @Field("device_id") String device_id);

    @FormUrlEncoded
    @POST("change_waiter_device_id")
    Call<WaiterLoginPojo> changeWaiterDevice(@Field("restaurant_id") String rest_id,
                                             @Field("rest_unique_id") String rest_uid,
                                             @Field("user_id") String user_id,
                                             @Field("device_id") String device_id);

    /**
     * The Java parameter addressJsonBool is sent under the key type; the call carries no outlet
     * keys.
     */
    @FormUrlEncoded
    @POST("customer_list")
    Call<List<CustomerPojo>> getCustomerList(@Field("page_no") String page,
                                             @Field("type") String addressJsonBool);

    /**
     * The search text is passed unchanged, and Retrofit URL-encodes it into the form body.
     */
    @FormUrlEncoded
    @POST("search_customer")
    Call<List<CustomerPojo>> searchCustomer(@Field("restaurant_id") String restaurant_id,
                                            @Field("search") String search);

    @FormUrlEncoded
    @POST("get_outlet_details")
    Call<Restaurant> getOutletDetail(@Field("outlet_id") String outlet_id);

    /**
     * Identifies the outlet by restaurant_id and the record by id, unlike addCustomer;
     * wallet_credit_customer appears only in this call.
     */
    @FormUrlEncoded
    @POST("update_customer")
    Call<CustomerSuccessPojo> updateCustomer(@Field("restaurant_id") String restaurant_id,
                                             @Field("name") String name,
                                             @Field("address") String address,
                                             @Field("email") String email,
                                             @Field("phone_no") String phone_no,
                                             @Field("id") String id,
                                             @Field("address_json") String address_json,
                                             @Field("wallet_credit_customer") String wallet_credit_customer);
}
