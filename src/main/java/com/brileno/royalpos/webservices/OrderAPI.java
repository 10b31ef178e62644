/*
 * Declares the app's HTTP contract with its back end as a Retrofit service: each method maps to
 * one POST endpoint path and returns an unstarted Call that the caller runs with execute() or
 * enqueue(). Most methods send a form-encoded body whose keys come from each @Field annotation,
 * not from the Java parameter name, so getCKKAInfo's restaurant_id argument is sent under the key
 * outlet_id. The others send a single object as the @Body, serialized by whatever converter the
 * Retrofit instance was built with. Several payment integrations pair an initiate call with status
 * and cancel calls that take a transaction_id string. No state is held in this interface;
 * identifiers travel as arguments on each call.
 */
package com.brileno.royalpos.webservices;

import com.brileno.royalpos.DineInOffline.SendOfflineOrderPojo;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.brileno.royalpos.model.CustOrderPojo;
import com.brileno.royalpos.model.CustStatisticsPojo;
import com.brileno.royalpos.model.DineInOrderPojo;
import com.brileno.royalpos.model.KitchenOrderPojo;
import com.brileno.royalpos.model.OrderData;
import com.brileno.royalpos.model.OrderListPojo;
import com.brileno.royalpos.model.Order_DetailsPojo;
import com.brileno.royalpos.model.PaymentModePojo;
import com.brileno.royalpos.model.PendingCountPojo;
import com.brileno.royalpos.model.PreferencePojo;
import com.brileno.royalpos.model.RItemSalePojo;
import com.brileno.royalpos.model.RejectionPojo;
import com.brileno.royalpos.model.RoundingPojo;
import com.brileno.royalpos.model.SendOrderPojo;
import com.brileno.royalpos.model.SendSuccessPojo;
import com.brileno.royalpos.model.SendTableOrderPojo;
import com.brileno.royalpos.model.SuccessPojo;
import com.brileno.royalpos.model.TransactionPojo;
import com.brileno.royalpos.model.UpdateOrderPojo;
import com.brileno.royalpos.model.Waiter;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface OrderAPI {

    //Method to get todays order
    @FormUrlEncoded
    @POST("get_all_orders")
    Call<List<OrderListPojo>> getTodaysOrder(@Field("restaurant_id") String restaurant_id,
                                             @Field("rest_unique_id") String rest_unique_id,
                                             @Field("duration") String duration,
                                             @Field("year") String year,
                                             @Field("month") String month,
                                             @Field("day") String day,
                                             @Field("date_param") String date_param);

    //Method to get order details
    @FormUrlEncoded
    @POST("get_order_details")
    Call<Order_DetailsPojo> orderDetail(@Field("restaurant_id") String restaurant_id,
                                        @Field("rest_unique_id") String rest_unique_id,
                                        @Field("order_id") String order_id);

    //Method to get delivery order details
    @FormUrlEncoded
    @POST("get_delivery_order_details")
    Call<Order_DetailsPojo> orderDeliveryDetail(@Field("restaurant_id") String restaurant_id,
                                                @Field("rest_unique_id") String rest_unique_id,
                                                @Field("order_id") String order_id);


    //Method to get payment mode order details
    @FormUrlEncoded
    @POST("payment_mode_wise_orders")
    Call<List<OrderListPojo>> orderByPaymentMode(@Field("restaurant_id") String restaurant_id,
                                                 @Field("rest_unique_id") String rest_unique_id,
                                                 @Field("pay_mode") String pay_mode,
                                                 @Field("duration") String duration);

    //Method to get order history
    @FormUrlEncoded
    @POST("order_history")
    Call<List<KitchenOrderPojo>> orderHistory(@Field("restaurant_id") String restaurant_id,
                                              @Field("rest_unique_id") String rest_unique_id);

    //Method to get customer order history
    @FormUrlEncoded
    @POST("customer_order_history")
    Call<List<CustOrderPojo>> customerorderHistory(@Field("restaurant_id") String restaurant_id,
                                              @Field("rest_unique_id") String rest_unique_id,
                                                   @Field("cust_id") String cust_id);

    //Method to get customer analytics
    @FormUrlEncoded
    @POST("customer_analytics")
    Call<CustStatisticsPojo> getCustDetail(@Field("phone_no") String phone_no);

    //Method to fetch GST details
    @FormUrlEncoded
    @POST("fetch_gst_details")
    Call<JsonObject> getGSTData(@Field("restaurant_id") String restaurant_id,
                                @Field("gst_no") String gst_no);

    //Method to get payment mode
    @FormUrlEncoded
    @POST("payment_mode")
    Call<List<PaymentModePojo>> getPaymentMode(@Field("restaurant_id") String restaurant_id,
                                               @Field("rest_unique_id") String rest_unique_id);

    //Method to update order payment mode
    @FormUrlEncoded
    @POST("update_order_payment_mode")
    Call<SuccessPojo> updateOrderPayment(@Field("restaurant_id") String restaurant_id,
                                         @Field("rest_unique_id") String rest_unique_id,
                                         @Field("order_id") String order_id,
                                         @Field("pay_mode") String pay_mode,
                                         @Field("user_id") String user_id,
                                         @Field("txn_id") String txn_id);

    //Method to update partial payment
    @FormUrlEncoded
    @POST("part_payment_update")
    Call<SuccessPojo> updatePayment(@Field("restaurant_id") String restaurant_id,
                                    @Field("rest_unique_id") String rest_unique_id,
                                    @Field("order_id") String order_id,
                                    @Field("part_payment_amt") String part_payment_amt,
                                    @Field("part_pay_last_updated_at") String part_pay_last_updated_at);

    //Method to get cancel Kot order
    @FormUrlEncoded
    @POST("cancelled_kot_list")
    Call<List<RItemSalePojo>> getCancelKot(@Field("restaurant_id") String restaurant_id,
                                           @Field("rest_unique_id") String rest_unique_id,
                                           @Field("start_date") String start_date,
                                           @Field("end_date") String end_date);

    //Method to get order by ID
    @FormUrlEncoded
    @POST("finedine_get_order_by_orderid")
    Call<OrderData> getOrderDetail(@Field("restaurant_id") String restaurant_id,
                                   @Field("rest_unique_id") String rest_unique_id,
                                   @Field("orderid") String orderid);

    //Method to get not served kitchen orders
    @FormUrlEncoded
    @POST("get_not_served_orders")
    Call<List<KitchenOrderPojo>> getKitchenOrder(@Field("restaurant_id") String restaurant_id,
                                                 @Field("rest_unique_id") String rest_unique_id);

    //Method to get all preferences
    @FormUrlEncoded
    @POST("get_rest_pref")
    Call<List<PreferencePojo>> getAllPrefernces(@Field("restaurant_id") String restaurant_id,
                                                @Field("rest_unique_id") String rest_unique_id);

    //Method to get logo and footer preferences
    @FormUrlEncoded
    @POST("get_rest_logo_footer")
    Call<List<PreferencePojo>> get_rest_logo_footer(@Field("restaurant_id") String restaurant_id,
                                                    @Field("rest_unique_id") String rest_unique_id);

    //Method to get FOC order details
    @FormUrlEncoded
    @POST("foc_order_details")
    Call<Order_DetailsPojo> getfocOrderDetail(@Field("restaurant_id") String restaurant_id,
                                              @Field("rest_unique_id") String rest_unique_id,
                                              @Field("order_id") String order_id);

    //Method to get barcode payment order details
    @FormUrlEncoded
    @POST("get_barcode_payment_order_details")
    Call<Order_DetailsPojo> getBarcodeOrder(@Field("restaurant_id") String restaurant_id,
                                            @Field("rest_unique_id") String rest_unique_id,
                                            @Field("order_timestamp") String order_timestamp);

    //Method to get online order count
    @FormUrlEncoded
    @POST("get_online_order_count")
    Call<PendingCountPojo> getOnlineCnt(@Field("restaurant_id") String restaurant_id,
                                        @Field("rest_unique_id") String rest_unique_id);

    //Method to get FOC orders
    @FormUrlEncoded
    @POST("foc_order_list")
    Call<List<OrderListPojo>> getFOCList(@Field("restaurant_id") String restaurant_id,
                                         @Field("rest_unique_id") String rest_unique_id);

    //Method to get driver list
    @FormUrlEncoded
    @POST("get_driver_list")
    Call<List<Waiter>> getDriverList(@Field("restaurant_id") String restaurant_id,
                                     @Field("rest_unique_id") String rest_unique_id);

    //Method to update delivery status
    @FormUrlEncoded
    @POST("delivery_update_status")
    Call<SuccessPojo> updateStatus(@Field("restaurant_id") String restaurant_id,
                                   @Field("rest_unique_id") String rest_unique_id,
                                   @Field("orderid") String orderid,
                                   @Field("status") String status,
                                   @Field("pay_mode") String pay_mode,
                                   @Field("cash") String cash,
                                   @Field("return_cash") String return_cash,
                                   @Field("driver_id") String driver_id,
                                   @Field("rounding_json") String rounding_json,
                                   @Field("grand_total") String grand_total,
                                   @Field("part_payment_amt") String part_payment_amt,
                                   @Field("part_payment_flag") String part_payment_flag,
                                   @Field("part_pay_last_updated_at") String part_pay_last_updated_at,
                                   @Field("txn_id") String txn_id,
                                   @Field("inventory_consume") String inventory_consume,
                                   @Field("cancellation_reason") String cancellation_reason,
                                   @Field("cancellation_date_time") String cancellation_date_time,
                                   @Field("refund_amount") String refund_amount,
                                   @Field("refund_amt_pay_mode") String refund_amt_pay_mode,
                                   @Field("customer_membership_id") String customer_membership_id);

    //Method to update the status of an aggregator (Zomato) order
    @FormUrlEncoded
    @POST("online_order_update_status")
    Call<SuccessPojo> onlineOrderUpdateStatus(@Field("restaurant_id") String restaurant_id,
                                              @Field("rest_unique_id") String rest_unique_id,
                                              @Field("order_id") String order_id,
                                              @Field("new_state") String new_state,
                                              @Field("order_no") String order_no,
                                              @Field("user_id") String user_id,
                                              @Field("token") String token,
                                              @Field("payment_status") String payment_status,
                                              @Field("preparation_time") String preparation_time,
                                              @Field("delivery_time") String delivery_time,
                                              @Field("rejection_id") String rejection_id,
                                              @Field("cancellation_reason") String cancellation_reason,
                                              @Field("rider_name") String rider_name,
                                              @Field("rider_number") String rider_number,
                                              @Field("out_of_stock_items") String out_of_stock_items);

    //Method to update online order status
    @FormUrlEncoded
    @POST("outlet_online_order_update_status")
    Call<SuccessPojo> changeStatusCustApp(@Field("restaurant_id") String restaurant_id,
                                          @Field("rest_unique_id") String rest_unique_id,
                                          @Field("order_id") String order_id,
                                          @Field("new_state") String new_state,
                                          @Field("order_no") String order_no,
                                          @Field("user_id") String user_id,
                                          @Field("token") String token,
                                          @Field("driver_id") String driver_id,
                                          @Field("pay_mode") String pay_mode,
                                          @Field("grand_total") String grand_total,
                                          @Field("cash") String cash,
                                          @Field("return_cash") String return_cash,
                                          @Field("rounding_json") String rounding_json,
                                          @Field("payment_status") String payment_status,
                                          @Field("txn_id") String txn_id,
                                          @Field("inventory_consume") String inventory_consume,
                                          @Field("cancellation_reason") String cancellation_reason,
                                          @Field("cancellation_date_time") String cancellation_date_time,
                                          @Field("refund_amount") String refund_amount,
                                          @Field("refund_amt_pay_mode") String refund_amt_pay_mode,
                                          @Field("prep_time_mins") String prep_time_mins);

    //Method to update delivery pickup time
    @FormUrlEncoded
    @POST("update_delivery_pickup_datetime")
    Call<SuccessPojo> updateDeliveryTm(@Field("restaurant_id") String restaurant_id,
                                       @Field("rest_unique_id") String rest_unique_id,
                                       @Field("orderid") String orderid,
                                       @Field("delivery_pickup_datetime") String delivery_pickup_datetime);

    //Method to update order extra json
    @FormUrlEncoded
    @POST("update_extra_json")
    Call<SuccessPojo> updateExtraJson(@Field("restaurant_id") String restaurant_id,
                                      @Field("rest_unique_id") String rest_unique_id,
                                      @Field("order_id") String order_id,
                                      @Field("extra_json") String extra_json);

    //Method to update order item out of stock
    @FormUrlEncoded
    @POST("update_order_item_out_of_stock")
    Call<SuccessPojo> updateOrderItems(@Field("restaurant_id") String restaurant_id,
                                       @Field("rest_unique_id") String rest_unique_id,
                                       @Field("order_id") String order_id,
                                       @Field("item_id") String item_id);

    //Method to update order customer
    @FormUrlEncoded
    @POST("update_order_customer")
    Call<SuccessPojo> updateOrderCustomer(@Field("restaurant_id") String restaurant_id,
                                          @Field("rest_unique_id") String rest_unique_id,
                                          @Field("order_id") String order_id,
                                          @Field("cust_name") String cust_name,
                                          @Field("cust_phone") String cust_phone,
                                          @Field("cust_email") String cust_email,
                                          @Field("cust_address") String cust_address,
                                          @Field("cust_tax_id") String cust_tax_id,
                                          @Field("customer_custom_fields") String customer_custom_fields);

    //Method to update served status
    @FormUrlEncoded
    @POST("update_is_served")
    Call<SuccessPojo> checkOrder(@Field("restaurant_id") String restaurant_id,
                                 @Field("rest_unique_id") String rest_unique_id,
                                 @Field("order_timestamp") String order_timestamp);

    //Method to pay barcode payment order
    @FormUrlEncoded
    @POST("barcode_payment_order_pay")
    Call<SuccessPojo> updatePayment(@Field("restaurant_id") String restaurant_id,
                                    @Field("rest_unique_id") String rest_unique_id,
                                    @Field("cash") String cash,
                                    @Field("return_cash") String return_cash,
                                    @Field("cust_address") String cust_address,
                                    @Field("cust_email") String cust_email,
                                    @Field("cust_name") String cust_name,
                                    @Field("cust_phone") String cust_phone,
                                    @Field("order_comment") String order_comment,
                                    @Field("discount") String discount,
                                    @Field("bill_amt_discount") String bill_amt_discount,
                                    @Field("grand_total") String grand_total,
                                    @Field("pay_mode") String pay_mode,
                                    @Field("rounding_json") String rounding_json,
                                    @Field("service_charge") String service_charge,
                                    @Field("offer_id") String offer_id,
                                    @Field("redeem_points") String redeem_points,
                                    @Field("orderid") String orderid);

    //Method to update delivery order
    @POST("delivery_update_order")
    Call<SendSuccessPojo> updateDeliveryOrder(@Body SendOrderPojo sendOrderPojo);

    //Method to send take away order
    @POST("take_away_order_add")
    Call<SendSuccessPojo> sendOrder(@Body SendOrderPojo sendOrderPojo);

    //Method to update completed order
    @POST("completed_order_update")
    Call<SendSuccessPojo> updateHistoryOrder(@Body SendOrderPojo sendOrderPojo);

    //Method to send/update dine in orders
    @POST("finedine_update_order")
    Call<SendSuccessPojo> updateOrder(@Body DineInOrderPojo dineInOrderPojo);

    //Method to send FOC order
    @POST("foc_order_add")
    Call<SendSuccessPojo> sendFOCOrder(@Body SendOrderPojo sendOrderPojo);

    //Method to send food court order
    @POST("food_court_order_add")
    Call<SendSuccessPojo> sendFoodCourtOrder(@Body SendOrderPojo sendOrderPojo);

    //Method to send delivery order
    @POST("delivery_order_add")
    Call<SendSuccessPojo> sendDeliveryOrder(@Body SendOrderPojo sendOrderPojo);

    //Method to send take away order email
    @POST("send_take_away_order_email_to_customer")
    Call<SuccessPojo> sendEmailTakeAway(@Body SendOrderPojo sendOrderPojo);

    //Method to send dine-in (offline or self-ordering) order email
    @POST("send_dine_in_order_email_to_customer")
    Call<SuccessPojo> sendEmailDineIn(@Body SendOfflineOrderPojo sendOfflineOrderPojo);

    //Method to send order email to customer
    @FormUrlEncoded
    @POST("send_order_email_to_customer")
    Call<SuccessPojo> sendEmail(@Field("restaurant_id") String restaurant_id,
                                @Field("rest_unique_id") String rest_unique_id,
                                @Field("order_id") String order_id,
                                @Field("cust_email") String cust_email);

    //Method to finish table order
    @POST("finedine_finish_order")
    Call<SuccessPojo> finish_table_order(@Body SendTableOrderPojo sendTableOrderPojo);

    //Method to mark order items served
    @FormUrlEncoded
    @POST("serve_order")
    Call<SuccessPojo> orderServed(@Field("restaurant_id") String restaurant_id,
                                  @Field("rest_unique_id") String rest_unique_id,
                                  @Field("order_detail_ids") String order_detail_ids);

    //Method to cancel order
    @FormUrlEncoded
    @POST("cancel_order")
    Call<SuccessPojo> cancelorder(@Field("restaurant_id") String restaurant_id,
                                  @Field("rest_unique_id") String rest_unique_id,
                                  @Field("orderid") String orderid,
                                  @Field("inventory_consume") String inventory_consume,
                                  @Field("cancellation_reason") String cancellation_reason,
                                  @Field("cancellation_date_time") String cancellation_date_time,
                                  @Field("refund_amount") String refund_amount,
                                  @Field("refund_amt_pay_mode") String refund_amt_pay_mode);

    //Method to cancel e-invoice order
    @FormUrlEncoded
    @POST("cancel_einvoice_using_order_id")
    Call<SuccessPojo> cancelEInvoiceorder(@Field("restaurant_id") String restaurant_id,
                                          @Field("rest_unique_id") String rest_unique_id,
                                          @Field("orderid") String orderid,
                                          @Field("inventory_consume") String inventory_consume,
                                          @Field("cancellation_reason") String cancellation_reason,
                                          @Field("cancellation_date_time") String cancellation_date_time,
                                          @Field("refund_amount") String refund_amount,
                                          @Field("refund_amt_pay_mode") String refund_amt_pay_mode);

    //Method to cancel order table
    @FormUrlEncoded
    @POST("finedine_cancel_order")
    Call<SuccessPojo> cancel_table_order(@Field("restaurant_id") String restaurant_id,
                                         @Field("rest_unique_id") String rest_unique_id,
                                         @Field("orderid") String orderid);

    //Method to cancel table dish
    @FormUrlEncoded
    @POST("finedine_cancel_dish")
    Call<SuccessPojo> cancel_table_dish(@Field("restaurant_id") String restaurant_id,
                                        @Field("rest_unique_id") String rest_unique_id,
                                        @Field("orderdetailid") String orderdetailid);


    //Method to update discount
    @FormUrlEncoded
    @POST("finedine_update_discount")
    Call<SuccessPojo> update_discount(@Field("restaurant_id") String restaurant_id,
                                      @Field("rest_unique_id") String rest_unique_id,
                                      @Field("order_id") String order_id,
                                      @Field("discount_data") String discount_data,
                                      @Field("offer_id") String offer_id,
                                      @Field("bill_amt_discount") String bill_amt_discount,
                                      @Field("service_charge") String service_charge);


    //Method to get rejection messages
    @FormUrlEncoded
    @POST("zomato_rejection_message")
    Call<List<RejectionPojo>> getRejections(@Field("blank") String blank);


    //Method to update rider mask check
    @FormUrlEncoded
    @POST("rider_mask_check")
    Call<SuccessPojo> riderWearMask(@Field("restaurant_id") String restaurant_id,
                                    @Field("order_id") String order_id,
                                    @Field("wearing_mask") String wearing_mask);


    //Method to update rider body temperature
    @FormUrlEncoded
    @POST("rider_body_temperature")
    Call<SuccessPojo> riderBodyTemp(@Field("restaurant_id") String restaurant_id,
                                    @Field("order_id") String order_id,
                                    @Field("temp") String temp,
                                    @Field("phone") String phone);

    //Method to update order
    @POST("update_order")
    Call<SuccessPojo> updateOrderDetail(@Body UpdateOrderPojo updateOrderPojo);

    //Method to sync rounding info
    @FormUrlEncoded
    @POST("sync_data")
    Call<RoundingPojo> getRoundingInfo(@Field("restaurant_id") String restaurant_id,
                                       @Field("rest_unique_id") String rest_unique_id,
                                       @Field("cashier_id") String cashier_id,
                                       @Field("last_updated") String last_updated);

    //Method to collect PhonePe payment
    @FormUrlEncoded
    @POST("collect_payment_phone_pe")
    Call<TransactionPojo> collectPayment(@Field("restaurant_id") String restaurant_id,
                                         @Field("rest_unique_id") String rest_unique_id,
                                         @Field("user_id") String user_id,
                                         @Field("order_no") String order_no,
                                         @Field("order_timestamp") String order_timestamp,
                                         @Field("amount") String amount,
                                         @Field("payment_mode") String payment_mode,
                                         @Field("payment_type") String payment_type,
                                         @Field("phone_no") String phone_no);

    //Method to init PhonePe transaction
    @FormUrlEncoded
    @POST("init_txn_phone_pe")
    Call<TransactionPojo> initTransPhonePe(@Field("restaurant_id") String restaurant_id,
                                           @Field("rest_unique_id") String rest_unique_id,
                                           @Field("user_id") String user_id,
                                           @Field("order_no") String order_no,
                                           @Field("order_timestamp") String order_timestamp,
                                           @Field("amount") String amount,
                                           @Field("payment_mode") String payment_mode,
                                           @Field("payment_type") String payment_type);

    //Method to get generate invoice

    @FormUrlEncoded
    @POST("generate_invoice_pdf_using_order_id")
    Call<SuccessPojo> generateInvoice(@Field("restaurant_id") String restaurant_id,
                                      @Field("rest_unique_id") String rest_unique_id,
                                      @Field("order_id") String order_id,
                                      @Field("online_order_id") String online_order_id);

    //send e-invoice by json data
    @POST("generate_einvoice_using_order_json")
    Call<SuccessPojo> generateEInvoiceByJson(@Body SendOrderPojo sendOrderPojo);

    //Method to get generate invoice

    @POST("generate_invoice_pdf_using_order_json")
    Call<SuccessPojo> generateInvoiceByJson(@Body SendOrderPojo sendOrderPojo);


    //Method to get txn status
    @FormUrlEncoded
    @POST("check_phone_pe_txn_status")
    Call<JsonObject> checkPhonePeStatus(@Field("restaurant_id") String restaurant_id,
                                        @Field("rest_unique_id") String rest_unique_id,
                                        @Field("transaction_id") String transaction_id);

    //Method to cancel PhonePe payment request
    @FormUrlEncoded
    @POST("cancel_payment_request_phone_pe")
    Call<TransactionPojo> cancelPayment(@Field("restaurant_id") String restaurant_id,
                                        @Field("rest_unique_id") String rest_unique_id,
                                        @Field("transaction_id") String transaction_id);

    //Method to get paytm response
    @FormUrlEncoded
    @POST("generate_dynamic_qr_paytm")
    Call<JsonObject> initTransPaytm(@Field("restaurant_id") String restaurant_id,
                                    @Field("rest_unique_id") String rest_unique_id,
                                    @Field("user_id") String user_id,
                                    @Field("order_no") String order_no,
                                    @Field("order_timestamp") String order_timestamp,
                                    @Field("amount") String amount,
                                    @Field("payment_mode") String payment_mode,
                                    @Field("payment_type") String payment_type);

    //Method to get check paytm status
    @FormUrlEncoded
    @POST("transaction_status_paytm")
    Call<JsonObject> checkPaytmStatus(@Field("restaurant_id") String restaurant_id,
                                      @Field("rest_unique_id") String rest_unique_id,
                                      @Field("transaction_id") String transaction_id,
                                      @Field("terminal_id") String terminal_id);

    //Method to get initiate paytm payment
    @FormUrlEncoded
    @POST("payment_request_paytm")
    Call<JsonObject> paytmRequest(@Field("restaurant_id") String restaurant_id,
                                  @Field("rest_unique_id") String rest_unique_id,
                                  @Field("user_id") String user_id,
                                  @Field("order_no") String order_no,
                                  @Field("order_timestamp") String order_timestamp,
                                  @Field("amount") String amount,
                                  @Field("payment_mode") String payment_mode,
                                  @Field("payment_type") String payment_type,
                                  @Field("phone_no") String phone_no);

    //Method to get paytm initiate
    @FormUrlEncoded
    @POST("sale_request_paytm")
    Call<JsonObject> paytmSaleRequest(@Field("restaurant_id") String restaurant_id,
                                      @Field("rest_unique_id") String rest_unique_id,
                                      @Field("user_id") String user_id,
                                      @Field("order_no") String order_no,
                                      @Field("order_timestamp") String order_timestamp,
                                      @Field("amount") String amount,
                                      @Field("payment_mode") String payment_mode,
                                      @Field("payment_type") String payment_type,
                                      @Field("terminal_id") String terminal_id);

    //Method to get razorpay response
    @FormUrlEncoded
    @POST("initiate_payment_ezetap_razorpay")
    Call<JsonObject> initRazorpay(@Field("restaurant_id") String restaurant_id,
                                  @Field("rest_unique_id") String rest_unique_id,
                                  @Field("user_id") String user_id,
                                  @Field("order_no") String order_no,
                                  @Field("order_timestamp") String order_timestamp,
                                  @Field("amount") String amount,
                                  @Field("payment_mode") String payment_mode,
                                  @Field("payment_type") String payment_type);

    //Method to get check razorpay status
    @FormUrlEncoded
    @POST("transaction_status_ezetap_razorpay")
    Call<JsonObject> checkStatusRazorpay(@Field("restaurant_id") String restaurant_id,
                                         @Field("rest_unique_id") String rest_unique_id,
                                         @Field("transaction_id") String transaction_id);

    //Method to get cancel razorpay
    @FormUrlEncoded
    @POST("cancel_transaction_ezetap_razorpay")
    Call<JsonObject> cancelRazorpay(@Field("restaurant_id") String restaurant_id,
                                    @Field("rest_unique_id") String rest_unique_id,
                                    @Field("transaction_id") String transaction_id);

    //Method to get initiate transaction for pine lab
    @FormUrlEncoded
    @POST("init_txn_pine_labs")
    Call<JsonObject> initTransPineLab(@Field("restaurant_id") String restaurant_id,
                                      @Field("rest_unique_id") String rest_unique_id,
                                      @Field("user_id") String user_id,
                                      @Field("order_no") String order_no,
                                      @Field("order_timestamp") String order_timestamp,
                                      @Field("amount") String amount,
                                      @Field("payment_mode") String payment_mode,
                                      @Field("payment_type") String payment_type,
                                      @Field("imei") String imei,
                                      @Field("merchant_store_pos_code") String merchant_store_pos_code,
                                      @Field("allowed_payement_type") String allowed_payement_type);

    //Method to get check status of pine lab
    @FormUrlEncoded
    @POST("check_pine_labs_txn_status")
    Call<JsonObject> checkPinelabStatus(@Field("restaurant_id") String restaurant_id,
                                        @Field("rest_unique_id") String rest_unique_id,
                                        @Field("transaction_id") String transaction_id,
                                        @Field("plutus_transaction_reference_id") String plutus_transaction_reference_id,
                                        @Field("imei") String imei,
                                        @Field("merchant_store_pos_code") String merchant_store_pos_code);

    //Method to get cancel pine lab
    @FormUrlEncoded
    @POST("cancel_pine_labs_txn")
    Call<JsonObject> cancelPineLab(@Field("restaurant_id") String restaurant_id,
                                   @Field("rest_unique_id") String rest_unique_id,
                                   @Field("transaction_id") String transaction_id,
                                   @Field("plutus_transaction_reference_id") String plutus_transaction_reference_id,
                                   @Field("imei") String imei,
                                   @Field("merchant_store_pos_code") String merchant_store_pos_code);

    //Method to get advance order
    @FormUrlEncoded
    @POST("get_advance_order_list")
    Call<List<Order_DetailsPojo>> advanceOrderList(@Field("restaurant_id") String restaurant_id,
                                                   @Field("rest_unique_id") String rest_unique_id,
                                                   @Field("page_no") String page_no,
                                                   @Field("date_param") String date_param);

    //Method to get init reelo
    @POST("reelo_add_award_points_to_customer_by_fetching_bill")
    Call<JsonObject> initTransReelo(@Body JsonObject jsonObject);

    //Method to get reelo member
    @FormUrlEncoded
    @POST("reelo_get_customer_loyalty_details")
    Call<JsonObject> getReeloMember(@Field("restaurant_id") String restaurant_id,
                                    @Field("contact_number") String contact_number);

    //Method to get delete reelo
    @FormUrlEncoded
    @POST("reelo_revert_points_delete_bill")
    Call<JsonObject> deleteBillReelo(@Field("restaurant_id") String restaurant_id,
                                     @Field("transaction_id") String transaction_id);

    //Method to check get reelo otp
    @FormUrlEncoded
    @POST("reelo_redeem_coupon_check_otp")
    Call<JsonObject> checkOTPReelo(@Field("restaurant_id") String restaurant_id,
                                   @Field("contact_number") String contact_number,
                                   @Field("coupon_code") String coupon_code,
                                   @Field("otp") String otp);

    //Method to get send reelo otp
    @FormUrlEncoded
    @POST("reelo_authenticate_redemption_send_otp")
    Call<JsonObject> sendOTPReelo(@Field("restaurant_id") String restaurant_id,
                                  @Field("contact_number") String contact_number,
                                  @Field("coupon_code") String coupon_code,
                                  @Field("points") String points);

    //Method to check get reelo otp for points
    @FormUrlEncoded
    @POST("reelo_redeem_points_check_otp")
    Call<JsonObject> checkOTPReeloPoints(@Field("restaurant_id") String restaurant_id,
                                         @Field("contact_number") String contact_number,
                                         @Field("points") String points,
                                         @Field("otp") String otp);

    //Method to get ckka reward info
    @FormUrlEncoded
    @POST("ckka_customer_reward_info")
    Call<JsonObject> getCKKAInfo(@Field("contact_number") String contact_number,
                                 @Field("outlet_id") String restaurant_id,
                                 @Field("bill_amount") String bill_amount);

    //Method to init ckka
    @FormUrlEncoded
    @POST("ckka_init_transaction")
    Call<JsonObject> initCKKATrans(@Field("contact_number") String contact_number,
                                   @Field("outlet_id") String restaurant_id,
                                   @Field("bill_amount") String bill_amount,
                                   @Field("redeemable_points") String redeemable_points,
                                   @Field("payable_amount") String payable_amount);

    //Method to send bingage billing transaction
    @POST("bingage_transaction_billing")
    Call<JsonObject> transBillingBingage(@Body JsonObject jsonObject);

    //Method to get bingage member
    @FormUrlEncoded
    @POST("bingage_get_member_info")
    Call<JsonObject> getBingageMember(@Field("outlet_id") String restaurant_id,
                                      @Field("contact_number") String contact_number);

    //Method to init bingage
    @POST("bingage_init_transaction")
    Call<JsonObject> initTransBingage(@Body JsonObject jsonObject);

    //Method to verify bingage otp
    @FormUrlEncoded
    @POST("bingage_verify_otp")
    Call<JsonObject> verifyOTPBingage(@Field("transactionId") String transactionId,
                                      @Field("otpCode") String otpCode,
                                      @Field("outlet_id") String outlet_id);

    //Method to resend otp
    @FormUrlEncoded
    @POST("bingage_user_add_balance")
    Call<JsonObject> resendOTPBingage(@Field("transactionId") String transactionId,
                                      @Field("outlet_id") String outlet_id);

    //Method to get porter quote
    @FormUrlEncoded
    @POST("porter_get_quote")
    Call<JsonObject> getPorterQuote(@Field("restaurant_id") String restaurant_id,
                                      @Field("rest_unique_id") String rest_unique_id,
                                    @Field("latitude") String latitude,
                                    @Field("longitude") String longitude,
                                    @Field("cust_name") String cust_name,
                                    @Field("cust_phone") String cust_phone);

    //Method to create porter order
    @POST("porter_create_order")
    Call<SuccessPojo> createPorterOrder(@Body JsonObject jsonObject);

    //Method to track order
    @FormUrlEncoded
    @POST("porter_track_order")
    Call<JsonObject> porterTrackOrder(@Field("restaurant_id") String restaurant_id,
                                      @Field("rest_unique_id") String rest_unique_id,
                                      @Field("order_id") String order_id);

    /**
     * Fetches one page of orders from get_orders_list_new, decoded as a list of Order_DetailsPojo
     * rather than the OrderListPojo list that getTodaysOrder returns. page_no is text, so a caller
     * asking for the second page passes "2" and the form body carries page_no=2. status and
     * filter_status are sent under separate keys. A null for either is dropped from the body
     * instead of being sent empty.
     */
    @FormUrlEncoded
    @POST("get_orders_list_new")
    Call<List<Order_DetailsPojo>> OrderList(@Field("restaurant_id") String restaurant_id,
                                            @Field("rest_unique_id") String rest_unique_id,
                                            @Field("status") String status,
                                            @Field("page_no") String page_no,
                                            @Field("filter_status") String filter_status);

    //Method to check BharatPe EDC status
    @FormUrlEncoded
    @POST("bharatpe_edc_check_txn_status")
    Call<JsonArray> checkStatusBharatPe(@Field("restaurant_id") String restaurant_id,
                                          @Field("rest_unique_id") String rest_unique_id,
                                          @Field("transaction_id") String transaction_id);

    //Method to init BharatPe EDC
    @FormUrlEncoded
    @POST("bharatpe_edc_initiate_transaction")
    Call<JsonObject> initBharatPe(@Field("restaurant_id") String restaurant_id,
                                          @Field("rest_unique_id") String rest_unique_id,
                                          @Field("user_id") String amount,
                                          @Field("order_no") String imei,
                                          @Field("order_timestamp") String order_timestamp,
                                          @Field("amount") String payment_mode,
                                          @Field("payment_mode") String payment_id,
                                          @Field("payment_type") String payment_type);


    //Method to check BharatPe QR status
    @FormUrlEncoded
    @POST("bharatpe_dynamicqr_check_txn_status")
    Call<JsonObject> checkStatusQRBharatPe(@Field("restaurant_id") String restaurant_id,
                                        @Field("rest_unique_id") String rest_unique_id,
                                        @Field("transaction_id") String transaction_id);

    //Method to init BharatPe QR
    @FormUrlEncoded
    @POST("bharatpe_dynamicqr_initiate_transaction")
    Call<JsonObject> initQRBharatPe(@Field("restaurant_id") String restaurant_id,
                                    @Field("rest_unique_id") String rest_unique_id,
                                    @Field("user_id") String amount,
                                    @Field("order_no") String imei,
                                    @Field("order_timestamp") String order_timestamp,
                                    @Field("amount") String payment_mode,
                                    @Field("payment_mode") String payment_id,
                                    @Field("payment_type") String payment_type);

    //mosambee payment integration
    @FormUrlEncoded
    @POST("mosambee_init_txn")
    Call<SuccessPojo> initMosambee(@Field("restaurant_id") String restaurant_id,
                                         @Field("rest_unique_id") String rest_unique_id,
                                         @Field("user_id") String user_id,
                                         @Field("order_no") String order_no,
                                         @Field("amount") String amount,
                                         @Field("order_timestamp") String order_timestamp,
                                         @Field("payment_mode") String pay_mode,
                                         @Field("payment_type") String pay_type,
                                         @Field("username") String username);

    /**
     * Asks for the state of a Mosambee payment using only restaurant_id and transaction_id. Unlike
     * initMosambee, it sends no rest_unique_id, user or amount, so the server identifies the
     * payment from those two keys alone. The reply is read into SuccessPojo, the same type as the
     * initiate call. Callers therefore read the outcome from that object's fields, unlike the
     * JsonObject replies of the Paytm, Razorpay, Pine Labs and NMI status checks.
     */
    @FormUrlEncoded
    @POST("mosambee_check_txn_status")
    Call<SuccessPojo> checkMosambeeStatus(@Field("restaurant_id") String restaurant_id,
                                   @Field("transaction_id") String transaction_id);
    /**
     * Withdraws a pending Mosambee payment request using the same two keys as the status check, so
     * the same transaction_id serves both calls. Like the status check, it has no rest_unique_id
     * field. A null transaction_id would be omitted from the form, leaving only restaurant_id in
     * the body.
     */
    @FormUrlEncoded
    @POST("mosambee_cancel_payment_request")
    Call<SuccessPojo> cancelMosambee(@Field("restaurant_id") String restaurant_id,
                               @Field("transaction_id") String transaction_id);

    //nmi payment integration
    @FormUrlEncoded
    @POST("nmi_initiate_transaction")
    Call<JsonObject> initNMI(@Field("restaurant_id") String restaurant_id,
                               @Field("rest_unique_id") String rest_unique_id,
                               @Field("user_id") String user_id,
                               @Field("order_no") String order_no,
                               @Field("order_timestamp") String order_timestamp,
                               @Field("amount") String amount,
                               @Field("payment_mode") String payment_mode);

    /**
     * Checks an NMI transaction by transaction_id together with both restaurant identifiers, and
     * returns the raw JsonObject, so the caller reads status keys from it directly. Its partner
     * initNMI differs from most initiate calls here: it sends payment_mode but no payment_type
     * field.
     */
    @FormUrlEncoded
    @POST("nmi_check_txn_status")
    Call<JsonObject> checkStatusNMI(@Field("restaurant_id") String restaurant_id,
                               @Field("rest_unique_id") String rest_unique_id,
                               @Field("transaction_id") String transaction_id);

}
