/*
 * Declares the appointment booking, scheduling and customer package endpoints as a Retrofit
 * interface. Most methods post form fields keyed by the outlet pair restaurant_id and
 * rest_unique_id. The two booking calls instead send a whole SendOrderPojo as the request body and
 * decode a SendSuccessPojo. Each method returns an unexecuted Call that the caller runs with
 * execute() or enqueue().
 */
package com.brileno.royalpos.webservices;

import com.brileno.royalpos.model.AppointmentPojo;
import com.brileno.royalpos.model.CustPackPojo;
import com.brileno.royalpos.model.Order_DetailsPojo;
import com.brileno.royalpos.model.SendOrderPojo;
import com.brileno.royalpos.model.SendSuccessPojo;
import com.brileno.royalpos.model.SuccessPojo;
import com.brileno.royalpos.model.TimingSlotPojo;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface AppointmentAPI {

    /**
     * Filters by status, duration and appointment_date together; a filter passed as null is left
     * out of the form body.
     */
    @FormUrlEncoded
    @POST("get_appointment_list")
    Call<List<AppointmentPojo>> getAppointmentList(@Field("restaurant_id") String rest_id,
                                                   @Field("rest_unique_id") String unique_id,
                                                   @Field("status") String status,
                                                   @Field("duration") String duration,
                                                   @Field("appointment_date") String appointment_date);

    @POST("book_appointment")
    Call<SendSuccessPojo> bookAppointment(@Body SendOrderPojo pack);

    /**
     * Posts to the same update_appointment_status path as updateAppointmentStatus, but with
     * cancellation and refund keys instead of payment keys. The order key here is orderid, not the
     * order_id that updateAppointment and orderAppointmentDetail use, so each spelling must stay
     * as its endpoint expects.
     */
    @FormUrlEncoded
    @POST("update_appointment_status")
    Call<SuccessPojo> cancelAppointment(@Field("restaurant_id") String rest_id,
                                        @Field("rest_unique_id") String unique_id,
                                        @Field("orderid") String order_id,
                                        @Field("status") String status,
                                        @Field("cancellation_reason") String cancel_reason,
                                        @Field("cancellation_date_time") String cancel_time,
                                        @Field("refund_amount") String refund_amt,
                                        @Field("refund_amt_pay_mode") String refund_opt);

    /**
     * Sends fourteen string fields covering payment mode, totals, cash, rounding_json, part
     * payment and txn_id. rounding_json goes out as whatever text the caller passes in round, so
     * the caller has to build that string itself.
     */
    @FormUrlEncoded
    @POST("update_appointment_status")
    Call<SuccessPojo> updateAppointmentStatus(@Field("restaurant_id") String rest_id,
                                              @Field("rest_unique_id") String unique_id,
                                              @Field("orderid") String order_id,
                                              @Field("status") String status,
                                              @Field("pay_mode") String pay_mode,
                                              @Field("grand_total") String total,
                                              @Field("cash") String cash,
                                              @Field("return_cash") String return_cash,
                                              @Field("rounding_json") String round,
                                              @Field("part_payment_amt") String part_pay_amount,
                                              @Field("part_payment_flag") String part_pay_flag,
                                              @Field("part_pay_last_updated_at") String part_Date_Time,
                                              @Field("txn_id") String txn_id,
                                              @Field("appointment_start_time") String appointment_start_time);

    /**
     * Covers a start_date to end_date range for one user_id, where getAppointmentList takes a
     * single appointment_date.
     */
    @FormUrlEncoded
    @POST("get_calendar_appointment_list")
    Call<List<AppointmentPojo>> getAppointments(@Field("restaurant_id") String restaurant_id,
                                                @Field("rest_unique_id") String rest_unique_id,
                                                @Field("user_id") String user_id,
                                                @Field("start_date") String start_date,
                                                @Field("end_date") String end_date);

    /**
     * Returns one TimingSlotPojo, not a list, for the given member, service and date; day is sent
     * as its own field next to appointment_date.
     */
    @FormUrlEncoded
    @POST("get_timing_slot")
    Call<TimingSlotPojo> getTimingSlot(@Field("restaurant_id") String restaurant_id,
                                       @Field("rest_unique_id") String rest_unique_id,
                                       @Field("member_id") String member_id,
                                       @Field("appointment_date") String appointment_date,
                                       @Field("day") String day,
                                       @Field("service_id") String service_id);

    /**
     * Needs only cust_id and no outlet keys, and pages through results with page_no, which is sent
     * as a string.
     */
    @FormUrlEncoded
    @POST("get_customer_appointment_list")
    Call<List<AppointmentPojo>> getCustAppointments(@Field("cust_id") String cust_id,
                                                    @Field("page_no") String page);

    /**
     * Takes the same single cust_id and decodes the same CustPackPojo list as getCustPacks; only
     * the path differs.
     */
    @FormUrlEncoded
    @POST("get_customer_package_history")
    Call<List<CustPackPojo>> getCustPackages(@Field("cust_id") String cust_id);

    @FormUrlEncoded
    @POST("get_customer_current_package")
    Call<List<CustPackPojo>> getCustPacks(@Field("cust_id") String cust_id);

    /**
     * Sends a proposed start and end time and decodes the matching entries as Order_DetailsPojo
     * rather than AppointmentPojo.
     */
    @FormUrlEncoded
    @POST("get_appointment_list_from_time_slot")
    Call<List<Order_DetailsPojo>> checkAppointmentTiming(@Field("restaurant_id") String restaurant_id,
                                                         @Field("rest_unique_id") String rest_unique_id,
                                                         @Field("appointment_start_time") String appointment_start_time,
                                                         @Field("appointment_end_time") String appointment_end_time);

    /**
     * Posts the same SendOrderPojo body as bookAppointment, but to book_walk_in_appointment.
     */
    @POST("book_walk_in_appointment")
    Call<SendSuccessPojo> sendPackOrder(@Body SendOrderPojo pack);

    /**
     * The Java parameter new_service is sent under the key update_service_provider.
     */
    @FormUrlEncoded
    @POST("update_appointment")
    Call<SuccessPojo> updateAppointment(@Field("restaurant_id") String rest_id,
                                        @Field("rest_unique_id") String unique_id,
                                        @Field("order_id") String order_id,
                                        @Field("appointment_start_time") String start_time,
                                        @Field("appointment_end_time") String end_time,
                                        @Field("update_service_provider") String new_service);

    /**
     * Decodes a single Order_DetailsPojo for one order_id, keyed by the outlet pair.
     */
    @FormUrlEncoded
    @POST("get_appointment_order_details")
    Call<Order_DetailsPojo> orderAppointmentDetail(@Field("restaurant_id") String rest_id,
                                                   @Field("rest_unique_id") String rest_uid,
                                                   @Field("order_id") String orderID);

}
