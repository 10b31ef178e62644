/*
 * Declares the Retrofit POST calls for dashboard counts, online platform status, and online item
 * and variation status and prices. It also covers adding, editing and deleting categories, items,
 * payment types, variations, income and expense categories, tables, sections and taxes, plus
 * adding cashiers and a CSV item upload. Retrofit generates the implementation, and each method
 * returns a Call that does nothing until it is executed or enqueued. Most calls send URL-encoded
 * form fields, the variation calls post a serialized body, and the CSV upload is multipart. Update
 * and delete calls identify the record by an id field.
 */
package com.brileno.royalpos.webservices;

import com.brileno.royalpos.model.DataPojo;
import com.brileno.royalpos.model.DataSuccessPojo;
import com.brileno.royalpos.model.OnlineItemsPojo;
import com.brileno.royalpos.model.PlatformPojo;
import com.brileno.royalpos.model.PreModel;
import com.brileno.royalpos.model.SendVariationPojo;
import com.brileno.royalpos.model.SuccessPojo;
import com.brileno.royalpos.model.UnitListPojo;
import com.brileno.royalpos.model.UpdateSuccessPojo;
import com.brileno.royalpos.model.UploadCSVPojo;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * Most create, update and delete calls answer with DataSuccessPojo. The status and price toggles,
 * the income and expense category calls and addMember answer with SuccessPojo, and cashierAction
 * answers with UpdateSuccessPojo, so response handling must match the call.
 */
public interface DataAPI {
    /**
     * Unlike most lookups in this codebase, getDataCount returns one DataPojo object rather than a
     * list.
     */
    @FormUrlEncoded
    @POST("get_count")
    Call<DataPojo> getDataCount(@Field("restaurant_id") String resId,
                                @Field("rest_unique_id") String rid);

    @FormUrlEncoded
    @POST("get_rest_status")
    Call<List<PlatformPojo>> getPlatforms(@Field("restaurant_id") String resId);

    /**
     * kitchen_name picks the platform whose status changes. The status string is passed through
     * unchecked.
     */
    @FormUrlEncoded
    @POST("update_rest_status")
    Call<SuccessPojo> updatePlatformStatus(@Field("restaurant_id") String resId,
                                           @Field("kitchen_name") String kitchen_name,
                                           @Field("status") String status);

    /**
     * addCategory sends tax_id before item_pricing and editCategory sends them in reverse. The
     * form body is keyed by name, so order only matters to callers. Because every parameter is a
     * String, a swapped argument compiles and silently sends a value under the wrong key.
     */
    @FormUrlEncoded
    @POST("add_category")
    Call<DataSuccessPojo> addCategory(@Field("restaurant_id") String resId,
                                      @Field("rest_unique_id") String rid,
                                      @Field("cuisine_name") String name,
                                      @Field("tax_id") String tax_id,
                                      @Field("item_pricing") String item_pricing);

    @FormUrlEncoded
    @POST("update_category")
    Call<DataSuccessPojo> editCategory(@Field("restaurant_id") String resId,
                                       @Field("rest_unique_id") String rid,
                                       @Field("cuisine_name") String name,
                                       @Field("id") String id,
                                       @Field("item_pricing") String item_pricing,
                                       @Field("tax_id") String tax_id);

    @FormUrlEncoded
    @POST("delete_category")
    Call<DataSuccessPojo> deleteCategory(@Field("restaurant_id") String resId,
                                         @Field("rest_unique_id") String rid,
                                         @Field("id") String id);

    /**
     * One item is described by twenty-one String fields. The compiler cannot catch two swapped
     * arguments, and item_pricing is filled from the parameter named pricing, so the key strings
     * are what the server actually receives.
     */
    @FormUrlEncoded
    @POST("add_item")
    Call<DataSuccessPojo> addItem(@Field("restaurant_id") String resId,
                                  @Field("rest_unique_id") String rid,
                                  @Field("dish_name") String dish_name,
                                  @Field("item_type") String item_type,
                                  @Field("cuisine_id") String cuisine_id,
                                  @Field("composite_item_track_stock") String composite_item_track_stock,
                                  @Field("barcode_no") String barcode_no,
                                  @Field("batch_no") String batch_no,
                                  @Field("prodct_no") String prodct_no,
                                  @Field("description") String description,
                                  @Field("modifier_cat_id") String modifier_cat_id,
                                  @Field("price") String price,
                                  @Field("in_stock") String in_stock,
                                  @Field("low_stock") String low_stock,
                                  @Field("sold_by") String sold_by,
                                  @Field("purchased_unit_id") String purchased_unit_id,
                                  @Field("used_unit_id") String used_unit_id,
                                  @Field("default_sale_value") String default_sale_value,
                                  @Field("costing_price") String costing_price,
                                  @Field("tax_id") String tax_id,
                                  @Field("item_pricing") String pricing);

    /**
     * Carries the same fields as addItem plus id, which sits right after low_stock. A call adapted
     * from addItem must insert the id at that position, or every later value shifts one key along.
     */
    @FormUrlEncoded
    @POST("update_item")
    Call<DataSuccessPojo> updateItem(@Field("restaurant_id") String resId,
                                     @Field("rest_unique_id") String rid,
                                     @Field("dish_name") String dish_name,
                                     @Field("item_type") String item_type,
                                     @Field("cuisine_id") String cuisine_id,
                                     @Field("composite_item_track_stock") String composite_item_track_stock,
                                     @Field("barcode_no") String barcode_no,
                                     @Field("batch_no") String batch_no,
                                     @Field("prodct_no") String prodct_no,
                                     @Field("description") String description,
                                     @Field("modifier_cat_id") String modifier_cat_id,
                                     @Field("price") String price,
                                     @Field("in_stock") String in_stock,
                                     @Field("low_stock") String low_stock,
                                     @Field("id") String id,
                                     @Field("sold_by") String sold_by,
                                     @Field("purchased_unit_id") String purchased_unit_id,
                                     @Field("used_unit_id") String used_unit_id,
                                     @Field("default_sale_value") String default_sale_value,
                                     @Field("costing_price") String costing_price,
                                     @Field("tax_id") String tax_id,
                                     @Field("item_pricing") String pricing);

    @FormUrlEncoded
    @POST("delete_item")
    Call<DataSuccessPojo> deleteItem(@Field("restaurant_id") String resId,
                                     @Field("rest_unique_id") String rid,
                                     @Field("id") String id);

    @FormUrlEncoded
    @POST("get_online_category_wise_items_status")
    Call<List<OnlineItemsPojo>> getItems(@Field("restaurant_id") String resId,
                                         @Field("rest_unique_id") String rid);

    /**
     * Besides item_id and status, turn_on_time and multiple_items travel as free-form strings that
     * are not checked here. Passing null for either drops that key from the body.
     */
    @FormUrlEncoded
    @POST("update_online_items_status")
    Call<SuccessPojo> update_online_items_status(@Field("restaurant_id") String restaurant_id,
                                                 @Field("rest_unique_id") String rest_unique_id,
                                                 @Field("item_id") String item_id,
                                                 @Field("status") String status,
                                                 @Field("turn_on_time") String turn_on_time,
                                                 @Field("multiple_items") String multiple_items);

    /**
     * This category-wide switch sends cat_id with restaurant_id only, without rest_unique_id,
     * unlike the item-level status call above.
     */
    @FormUrlEncoded
    @POST("update_online_category_wise_item_status")
    Call<SuccessPojo> updateCatStatus(@Field("restaurant_id") String restaurant_id,
                                      @Field("cat_id") String cat_id,
                                      @Field("status") String status,
                                      @Field("turn_on_time") String turn_on_time);

    @FormUrlEncoded
    @POST("update_online_items_price")
    Call<SuccessPojo> updateOnlineItem(@Field("restaurant_id") String restaurant_id,
                                       @Field("rest_unique_id") String rest_unique_id,
                                       @Field("item_id") String item_id,
                                       @Field("online_price") String online_price);

    /**
     * These variation calls mirror the online item calls. onlineVariation lists the variations,
     * updateVarStatus toggles one by pref_id, and updateOnlineVar sets online_pref_price.
     */
    @FormUrlEncoded
    @POST("get_online_variation_list")
    Call<List<PreModel>> onlineVariation(@Field("restaurant_id") String restaurant_id,
                                         @Field("rest_unique_id") String rest_unique_id);

    @FormUrlEncoded
    @POST("update_online_variation_status")
    Call<SuccessPojo> updateVarStatus(@Field("restaurant_id") String restaurant_id,
                                      @Field("rest_unique_id") String rest_unique_id,
                                      @Field("pref_id") String pref_id,
                                      @Field("status") String status,
                                      @Field("turn_on_time") String turn_on_time);

    @FormUrlEncoded
    @POST("update_online_variation_price")
    Call<SuccessPojo> updateOnlineVar(@Field("restaurant_id") String restaurant_id,
                                      @Field("rest_unique_id") String rest_unique_id,
                                      @Field("pref_id") String pref_id,
                                      @Field("online_pref_price") String online_pref_price);

    /**
     * Payment types follow the add, update, delete pattern, and only the update and delete calls
     * carry an id.
     */
    @FormUrlEncoded
    @POST("add_payment_type")
    Call<DataSuccessPojo> addMode(@Field("restaurant_id") String resId,
                                  @Field("rest_unique_id") String rid,
                                  @Field("pay_mode_type") String pay_mode_type);

    @FormUrlEncoded
    @POST("update_payment_type")
    Call<DataSuccessPojo> updateMode(@Field("restaurant_id") String resId,
                                     @Field("rest_unique_id") String rid,
                                     @Field("pay_mode_type") String pay_mode_type,
                                     @Field("id") String id);

    @FormUrlEncoded
    @POST("delete_payment_type")
    Call<DataSuccessPojo> deleteMode(@Field("restaurant_id") String resId,
                                     @Field("rest_unique_id") String rid,
                                     @Field("id") String id);

    /**
     * The single blank field exists only because a form-encoded Retrofit method needs at least one
     * field.
     */
    @FormUrlEncoded
    @POST("get_all_units")
    Call<List<UnitListPojo>> getUnits(@Field("blank") String blank);

    /**
     * updateVariation and addVariation post the same SendVariationPojo type. Only the path decides
     * whether a record is created or changed, so anything that identifies the variation for an
     * update must be inside the object.
     */
    @POST("update_variation")
    Call<DataSuccessPojo> updateVariation(@Body SendVariationPojo data);

    @POST("add_variation")
    Call<DataSuccessPojo> addVariation(@Body SendVariationPojo data);

    /**
     * The income and expense category calls send no restaurant fields. Add sends name and status,
     * edit adds id first, and delete sends id alone.
     */
    @FormUrlEncoded
    @POST("add_income_expense_category")
    Call<SuccessPojo> addIECategory(@Field("category_name") String category_name,
                                    @Field("status") String status);

    @FormUrlEncoded
    @POST("update_income_expense_category")
    Call<SuccessPojo> editIECategory(@Field("id") String id,
                                     @Field("category_name") String category_name,
                                     @Field("status") String status);

    @FormUrlEncoded
    @POST("delete_income_expense_category")
    Call<SuccessPojo> deleteIECategory(@Field("id") String id);

    /**
     * A single path serves several cashier actions, chosen by the action field. Values an action
     * does not use can be passed as null, which Retrofit leaves out of the body.
     */
    @FormUrlEncoded
    @POST("cashier_action")
    Call<UpdateSuccessPojo> cashierAction(@Field("restaurant_id") String restaurant_id,
                                          @Field("rest_unique_id") String rest_unique_id,
                                          @Field("user_id") String user_id,
                                          @Field("action") String action,
                                          @Field("item_id") String item_id,
                                          @Field("price") String price,
                                          @Field("stock") String stock,
                                          @Field("unit_id") String unit_id);

    /**
     * All eight member details, including role and password, go out as ordinary URL-encoded form
     * fields. The reply type is SuccessPojo rather than the DataSuccessPojo used by most add
     * calls.
     */
    @FormUrlEncoded
    @POST("add_new_cashier")
    Call<SuccessPojo> addMember(@Field("restaurant_id") String restaurant_id,
                                @Field("rest_unique_id") String rest_unique_id,
                                @Field("username") String username,
                                @Field("password") String password,
                                @Field("role") String role,
                                @Field("full_name") String full_name,
                                @Field("address") String address,
                                @Field("phone_no") String phone_no);

    /**
     * Each table is tied to a section through section_id. editTable places id between name and
     * section_id, which callers must follow positionally.
     */
    @FormUrlEncoded
    @POST("add_table")
    Call<DataSuccessPojo> addTable(@Field("restaurant_id") String restaurant_id,
                                   @Field("rest_unique_id") String rest_unique_id,
                                   @Field("name") String name,
                                   @Field("section_id") String section_id);

    @FormUrlEncoded
    @POST("update_table")
    Call<DataSuccessPojo> editTable(@Field("restaurant_id") String restaurant_id,
                                    @Field("rest_unique_id") String rest_unique_id,
                                    @Field("name") String name,
                                    @Field("id") String id,
                                    @Field("section_id") String section_id);

    @FormUrlEncoded
    @POST("delete_table")
    Call<DataSuccessPojo> deleteTable(@Field("restaurant_id") String restaurant_id,
                                      @Field("rest_unique_id") String rest_unique_id,
                                      @Field("id") String id);

    /**
     * Section calls send restaurant_id and name without rest_unique_id, and updateSection adds the
     * id last.
     */
    @FormUrlEncoded
    @POST("add_section")
    Call<DataSuccessPojo> insertSection(@Field("restaurant_id") String restaurant_id,
                                        @Field("name") String name);

    @FormUrlEncoded
    @POST("update_section")
    Call<DataSuccessPojo> updateSection(@Field("restaurant_id") String restaurant_id,
                                        @Field("name") String name,
                                        @Field("id") String id);

    /**
     * updateTax and addTax share name, percentage and item_pricing, all sent as text, and the
     * update appends id. Neither call sends any restaurant field.
     */
    @FormUrlEncoded
    @POST("update_taxes")
    Call<DataSuccessPojo> updateTax(@Field("name") String name,
                                    @Field("percentage") String percentage,
                                    @Field("item_pricing") String item_pricing,
                                    @Field("id") String id);

    @FormUrlEncoded
    @POST("add_taxes")
    Call<DataSuccessPojo> addTax(@Field("name") String name,
                                 @Field("percentage") String percentage,
                                 @Field("item_pricing") String item_pricing);

    @Multipart
    @POST("add_item_using_csv")
    Call<UploadCSVPojo> uploadItemCSV(@Part("restaurant_id") RequestBody restaurant_id,
                                      @Part("rest_unique_id") RequestBody rest_unique_id,
                                      @Part MultipartBody.Part img);
}
