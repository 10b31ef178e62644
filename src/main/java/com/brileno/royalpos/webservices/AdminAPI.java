/*
 * Declares the report, statistics, signup and settings endpoints as a Retrofit interface. Retrofit
 * builds the implementation at runtime: each method turns its arguments into form fields of a
 * POST, or sends a bare GET, and returns an unexecuted Call whose reply the configured converter
 * decodes into the declared model type. Most calls identify the outlet by the restaurant_id and
 * rest_unique_id pair and bound the period with start_date and end_date. Every parameter is a
 * String, so callers must format dates and numbers the way the server expects. Nothing is sent
 * until execute() or enqueue() runs on the Call, and a Call runs only once, so a repeat request
 * needs a fresh call or clone().
 */
package com.brileno.royalpos.webservices;

import com.brileno.royalpos.model.BalReportPojo;
import com.brileno.royalpos.model.CashIOReportPojo;
import com.brileno.royalpos.model.CashierSummaryPojo;
import com.brileno.royalpos.model.Category_Statistics;
import com.brileno.royalpos.model.Dish_Statistics;
import com.brileno.royalpos.model.Dish_list;
import com.brileno.royalpos.model.FOCOrderPojo;
import com.brileno.royalpos.model.MasterReportPojo;
import com.brileno.royalpos.model.Pref_category_data;
import com.brileno.royalpos.model.RExpiryStockPojo;
import com.brileno.royalpos.model.RHSNPojo;
import com.brileno.royalpos.model.RInvValuationPojo;
import com.brileno.royalpos.model.RItemSalePojo;
import com.brileno.royalpos.model.RPurchaseStockPojo;
import com.brileno.royalpos.model.RStockPojo;
import com.brileno.royalpos.model.RecipeStockReportPojo;
import com.brileno.royalpos.model.ReportPojo;
import com.brileno.royalpos.model.SendEmailPojo;
import com.brileno.royalpos.model.SettingPojo;
import com.brileno.royalpos.model.SignupSuccess;
import com.brileno.royalpos.model.SuccessPojo;
import com.brileno.royalpos.model.TypePojo;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * Holds no state and no default methods; the proxy from Retrofit.create() takes all its behaviour
 * from the annotations, so editing a path or a field key here changes the request on the wire
 * directly.
 */
public interface AdminAPI {
    /**
     * Sends duration along with start_date and end_date, and the server decides which of them it
     * honours. Retrofit leaves a field out of the form body when its value is null, so a caller
     * can drop an unused bound by passing null.
     */
    @FormUrlEncoded
    @POST("restaurant_statistics")
    Call<ReportPojo> statistics(@Field("restaurant_id") String restaurant_id,
                                @Field("rest_unique_id") String rest_unique_id,
                                @Field("duration") String duration,
                                @Field("start_date") String start_date,
                                @Field("end_date") String end_date);

    @FormUrlEncoded
    @POST("category_statistics")
    Call<List<Category_Statistics>> categoryReport(@Field("restaurant_id") String restaurant_id,
                                                   @Field("rest_unique_id") String rest_unique_id,
                                                   @Field("start_date") String start_date,
                                                   @Field("end_date") String end_date,
                                                   @Field("user_id") String admin_id);

    /**
     * Takes the same five fields in the same order as categoryReport, so a caller can switch
     * between the two; only the path and the decoded Dish_Statistics element type differ.
     */
    @FormUrlEncoded
    @POST("dish_statistics")
    Call<List<Dish_Statistics>> itemReport(@Field("restaurant_id") String restaurant_id,
                                           @Field("rest_unique_id") String rest_unique_id,
                                           @Field("start_date") String start_date,
                                           @Field("end_date") String end_date,
                                           @Field("user_id") String admin_id);

    /**
     * Has the same shape as the two calls above and decodes the reply into Pref_category_data
     * items.
     */
    @FormUrlEncoded
    @POST("add_ons_statistics")
    Call<List<Pref_category_data>> addOnsReport(@Field("restaurant_id") String restaurant_id,
                                                @Field("rest_unique_id") String rest_unique_id,
                                                @Field("start_date") String start_date,
                                                @Field("end_date") String end_date,
                                                @Field("user_id") String admin_id);

    /**
     * Both overloads post to send_report; this one adds user_id after report_type. Retrofit caches
     * its parsed methods by java.lang.reflect.Method, so two overloads with the same name coexist
     * without conflict.
     */
    @FormUrlEncoded
    @POST("send_report")
    Call<SendEmailPojo> sendReportEmail(@Field("restaurant_id") String restaurant_id,
                                        @Field("rest_unique_id") String rest_unique_id,
                                        @Field("start_date") String start_date,
                                        @Field("end_date") String end_date,
                                        @Field("year") String year,
                                        @Field("month") String month,
                                        @Field("day") String day,
                                        @Field("email") String email,
                                        @Field("report_type") String report_type,
                                        @Field("user_id") String user_id);

    /**
     * Sends nine keys and no user_id. This body matches what the other overload sends when its
     * user_id is null, because a null field is omitted from the form.
     */
    @FormUrlEncoded
    @POST("send_report")
    Call<SendEmailPojo> sendReportEmail(@Field("restaurant_id") String restaurant_id,
                                        @Field("rest_unique_id") String rest_unique_id,
                                        @Field("start_date") String start_date,
                                        @Field("end_date") String end_date,
                                        @Field("year") String year,
                                        @Field("month") String month,
                                        @Field("day") String day,
                                        @Field("email") String email,
                                        @Field("report_type") String report_type);

    /**
     * Takes only the outlet pair and a date range, with no user_id, unlike the category, dish and
     * add-on calls.
     */
    @FormUrlEncoded
    @POST("balance_report")
    Call<List<BalReportPojo>> balanceReport(@Field("restaurant_id") String restaurant_id,
                                            @Field("rest_unique_id") String rest_unique_id,
                                            @Field("start_date") String start_date,
                                            @Field("end_date") String end_date);

    /**
     * Decodes into a single MasterReportPojo rather than a list, so the server must return one
     * object for decoding to succeed.
     */
    @FormUrlEncoded
    @POST("summary_report")
    Call<MasterReportPojo> masterReport(@Field("restaurant_id") String restaurant_id,
                                        @Field("rest_unique_id") String rest_unique_id,
                                        @Field("start_date") String start_date,
                                        @Field("end_date") String end_date);

    /**
     * Sends no dates, only the outlet pair, so the result reflects whatever the server holds when
     * the request runs.
     */
    @FormUrlEncoded
    @POST("current_stock_report_new")
    Call<List<RStockPojo>> stockReport(@Field("restaurant_id") String restaurant_id,
                                       @Field("rest_unique_id") String rest_unique_id);

    /**
     * Decodes into RPurchaseStockPojo, the same type purchaseRecipeReport uses, so code that reads
     * the result can serve both calls.
     */
    @FormUrlEncoded
    @POST("item_purchase_report")
    Call<List<RPurchaseStockPojo>> purchaseItemReport(@Field("restaurant_id") String restaurant_id,
                                                      @Field("rest_unique_id") String rest_unique_id,
                                                      @Field("start_date") String start_date,
                                                      @Field("end_date") String end_date);

    /**
     * Sends the same four fields as the other date-ranged reports and decodes the reply into
     * RItemSalePojo rows.
     */
    @FormUrlEncoded
    @POST("item_wise_sales_report")
    Call<List<RItemSalePojo>> itemSalesReport(@Field("restaurant_id") String restaurant_id,
                                              @Field("rest_unique_id") String rest_unique_id,
                                              @Field("start_date") String start_date,
                                              @Field("end_date") String end_date);

    /**
     * Takes the same four fields as itemSalesReport and decodes RHSNPojo rows from hsn_summary.
     */
    @FormUrlEncoded
    @POST("hsn_summary")
    Call<List<RHSNPojo>> hsnReport(@Field("restaurant_id") String restaurant_id,
                                   @Field("rest_unique_id") String rest_unique_id,
                                   @Field("start_date") String start_date,
                                   @Field("end_date") String end_date);

    /**
     * Posts the same four fields as purchaseItemReport, but to recipe_item_purchase_report.
     */
    @FormUrlEncoded
    @POST("recipe_item_purchase_report")
    Call<List<RPurchaseStockPojo>> purchaseRecipeReport(@Field("restaurant_id") String restaurant_id,
                                                        @Field("rest_unique_id") String rest_unique_id,
                                                        @Field("start_date") String start_date,
                                                        @Field("end_date") String end_date);

    /**
     * Like stockReport, sends no date range; the reply decodes into RecipeStockReportPojo.
     */
    @FormUrlEncoded
    @POST("current_recipe_stock_report")
    Call<List<RecipeStockReportPojo>> recipestockReport(@Field("restaurant_id") String restaurant_id,
                                                        @Field("rest_unique_id") String rest_unique_id);

    /**
     * The element type is the nested CashierSummaryPojo.Cashier_wise_summary class, so the server
     * must return a bare array of these entries, not a wrapping CashierSummaryPojo.
     */
    @FormUrlEncoded
    @POST("cashier_wise_order_summary")
    Call<List<CashierSummaryPojo.Cashier_wise_summary>> cashierWiseSalesReport(@Field("restaurant_id") String restaurant_id,
                                                                               @Field("rest_unique_id") String rest_unique_id,
                                                                               @Field("start_date") String start_date,
                                                                               @Field("end_date") String end_date);

    /**
     * Adds cat_id and type filters to the date range and decodes into one CashIOReportPojo.
     */
    @FormUrlEncoded
    @POST("cash_in_out_statistics")
    Call<CashIOReportPojo> cashinoutReport(@Field("restaurant_id") String restaurant_id,
                                           @Field("rest_unique_id") String rest_unique_id,
                                           @Field("start_date") String start_date,
                                           @Field("end_date") String end_date,
                                           @Field("cat_id") String cat_id,
                                           @Field("type") String type);

    /**
     * Sends restaurant_id alone, without rest_unique_id, which makes it the only call here keyed
     * by a single outlet field.
     */
    @FormUrlEncoded
    @POST("get_inventory_valuation")
    Call<RInvValuationPojo> getInvValuation(@Field("restaurant_id") String restaurant_id);

    /**
     * Filters by expired_in and category_id instead of a date range; both go as plain strings, so
     * the caller chooses their format.
     */
    @FormUrlEncoded
    @POST("expiry_date_wise_stock_report")
    Call<List<RExpiryStockPojo>> expiryStockReport(@Field("restaurant_id") String restaurant_id,
                                                   @Field("rest_unique_id") String rest_unique_id,
                                                   @Field("expired_in") String expired_in,
                                                   @Field("category_id") String category_id);

    /**
     * Sends the same cat_id and type filters as cashinoutReport, with no dates, to
     * get_income_expense, and decodes into the same CashIOReportPojo.
     */
    @FormUrlEncoded
    @POST("get_income_expense")
    Call<CashIOReportPojo> cashFlowList(@Field("restaurant_id") String restaurant_id,
                                        @Field("rest_unique_id") String rest_unique_id,
                                        @Field("cat_id") String cat_id,
                                        @Field("type") String type);

    /**
     * Picks the period with separate year, month and day strings instead of start_date and
     * end_date, and decodes into the same ReportPojo as statistics.
     */
    @FormUrlEncoded
    @POST("day_wise_report")
    Call<ReportPojo> dailyReport(@Field("restaurant_id") String restaurant_id,
                                 @Field("rest_unique_id") String rest_unique_id,
                                 @Field("year") String year,
                                 @Field("month") String month,
                                 @Field("day") String day);

    /**
     * The Java parameters outlet_id and outlet_unique_id go out under the usual restaurant_id and
     * rest_unique_id keys; the decision travels as the status string.
     */
    @FormUrlEncoded
    @POST("foc_order_approve_reject")
    Call<SuccessPojo> updateFOCstatus(@Field("restaurant_id") String outlet_id,
                                      @Field("rest_unique_id") String outlet_unique_id,
                                      @Field("order_id") String order_id,
                                      @Field("status") String status);

    @FormUrlEncoded
    @POST("get_foc_orders")
    Call<List<FOCOrderPojo>> getFOCOrders(@Field("blank") String blank);

    /**
     * Takes duration plus year, month and day, the same inputs as statistics and dailyReport
     * together, and returns Dish_list items.
     */
    @FormUrlEncoded
    @POST("view_more_dishes")
    Call<List<Dish_list>> getDishes(@Field("restaurant_id") String rest_id,
                                    @Field("rest_unique_id") String unique_id,
                                    @Field("duration") String duration,
                                    @Field("year") String year,
                                    @Field("month") String month,
                                    @Field("day") String day);

    /**
     * Sends no outlet keys, only contact details and business_type_id, which the Java code calls
     * type_id.
     */
    @FormUrlEncoded
    @POST("add_quotes")
    Call<SuccessPojo> addQuote(@Field("name") String name,
                               @Field("phone") String phone,
                               @Field("email") String email,
                               @Field("country_id") String country_id,
                               @Field("city") String city,
                               @Field("address") String address,
                               @Field("business_type_id") String type_id);

    /**
     * Several Java names differ from their keys: password goes out as radiopre, rest_timezone as
     * timezone_id, and device_id as device_details. The call takes eighteen positional String
     * arguments, so two swapped values still compile and reach the server under the wrong keys.
     */
    @FormUrlEncoded
    @POST("register_brand")
    Call<SignupSuccess> brand_signup(@Field("email") String brand_email,
                                     @Field("name") String brand_name,
                                     @Field("phone_number") String phone_number,
                                     @Field("type_of_business") String type_of_business,
                                     @Field("contact_person_name") String contact_person_name,
                                     @Field("contact_person_number") String contact_person_number,
                                     @Field("address") String address,
                                     @Field("latitude") String latitude,
                                     @Field("longitude") String longitude,
                                     @Field("country") String country,
                                     @Field("city") String city,
                                     @Field("radiopre") String password,
                                     @Field("country_code") String country_code,
                                     @Field("approx_outlets") String approx_outlets,
                                     @Field("is_verified") String is_verified,
                                     @Field("timezone_id") String rest_timezone,
                                     @Field("platform_type") String platform_type,
                                     @Field("device_details") String device_id);

    /**
     * A plain GET with no parameters; the reply decodes straight into a list of SettingPojo.
     */
    @GET("get_settings")
    Call<List<SettingPojo>> getSettings();

    /**
     * Also a parameterless GET. It needs no placeholder field because, unlike getFOCOrders, it is
     * not form-encoded.
     */
    @GET("get_business_types")
    Call<List<TypePojo>> getTypes();
}
