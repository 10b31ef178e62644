/*
 * Declares the table and dine-in order calls as a Retrofit service interface. Retrofit builds the
 * implementation, and each method returns a Call that sends nothing until the caller runs execute
 * or enqueue. The converter set on the Retrofit instance turns the reply into the named model
 * type. Every form method names the outlet with restaurant_id and rest_unique_id, and the table,
 * order and user ids it sends are the ones that link listing tables, starting an order, moving it
 * and accepting it.
 */
package com.brileno.royalpos.webservices;

import com.brileno.royalpos.DineInOffline.SendOfflineOrderPojo;
import com.brileno.royalpos.model.ActiveTablePojo;
import com.brileno.royalpos.model.SectionPojo;
import com.brileno.royalpos.model.SendSuccessPojo;
import com.brileno.royalpos.model.StartOrderPojo;
import com.brileno.royalpos.model.SuccessPojo;
import com.brileno.royalpos.model.TablePojo;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface TableAPI {
    /**
     * Moves an open order from oldtableid to newtableid. The first argument goes out as
     * restaurant_id whatever its Java name, and Retrofit leaves any null argument out of the form.
     */
    @FormUrlEncoded
    @POST("finedine_change_table")
    Call<SuccessPojo> changetable(@Field("restaurant_id") String user_id,
                                  @Field("rest_unique_id") String rest_unique_id,
                                  @Field("orderid") String orderid,
                                  @Field("oldtableid") String oldtableid,
                                  @Field("newtableid") String newtableid);

    @FormUrlEncoded
    @POST("get_all_tables_new")
    Call<List<TablePojo>> getTables(@Field("restaurant_id") String restaurant_id,
                                    @Field("rest_unique_id") String resttoken);

    @FormUrlEncoded
    @POST("get_all_section")
    Call<List<SectionPojo>> getSection(@Field("restaurant_id") String restaurant_id,
                                       @Field("rest_unique_id") String resttoken);

    /**
     * The only table list that also sends waiter_id, carrying the given user id along with the two
     * outlet fields.
     */
    @FormUrlEncoded
    @POST("get_active_tables")
    Call<List<ActiveTablePojo>> getActiveTables(@Field("restaurant_id") String restaurant_id,
                                                @Field("rest_unique_id") String resttoken,
                                                @Field("waiter_id") String user_id);

    @FormUrlEncoded
    @POST("get_alltables")
    Call<List<TablePojo>> getAllTables(@Field("restaurant_id") String restaurant_id,
                                       @Field("rest_unique_id") String resttoken);

    @FormUrlEncoded
    @POST("get_inactive_tables")
    Call<List<TablePojo>> getInActiveTables(@Field("restaurant_id") String restaurant_id,
                                            @Field("rest_unique_id") String resttoken);


    /**
     * All ten values, counts and timestamps included, are Strings written into the form as given,
     * so the caller must format them. The order_id parameter is sent under order_no.
     */
    @FormUrlEncoded
    @POST("start_new_order")
    Call<StartOrderPojo> startOrder(@Field("restaurant_id") String restaurant_id,
                                    @Field("rest_unique_id") String resttoken,
                                    @Field("table_id") String table_id,
                                    @Field("user_id") String user_id,
                                    @Field("order_no") String order_id,
                                    @Field("token") String token,
                                    @Field("display_token") String display_token,
                                    @Field("no_of_people") String no_of_people,
                                    @Field("order_timestamp") String order_timestamp,
                                    @Field("platform_type") String platform_type);

    /**
     * The cashier_id parameter travels as user_id and the user_id parameter as restaurant_id. Only
     * the field names in the annotations reach the server.
     */
    @FormUrlEncoded
    @POST("accept_capto_dinein_order")
    Call<SuccessPojo> acceptCapto(@Field("restaurant_id") String user_id,
                                  @Field("rest_unique_id") String resttoken,
                                  @Field("orderid") String order_id,
                                  @Field("order_no") String order_no,
                                  @Field("token") String token,
                                  @Field("display_token") String display_token,
                                  @Field("user_id") String cashier_id, @Field("order_details_id") String order_details_id);

    /**
     * This method has no FormUrlEncoded, so the converter on the Retrofit instance serializes the
     * whole SendOfflineOrderPojo as the request body instead of sending separate fields.
     */
    @POST("dinein_offline_order_add")
    Call<SendSuccessPojo> sendOfflineOrder(@Body SendOfflineOrderPojo sendOfflineOrderPojo);


}
