/*
 * Declares, as Retrofit annotations, the POST calls the app makes for menu categories and dishes,
 * inventory and recipe stock, stock transfers and reconciliation, purchase orders, offers and a
 * few settings. Retrofit builds the implementation from these declarations. Each method returns a
 * Call that sends nothing until execute or enqueue is called on it, and a Call runs only once, so
 * a retry needs clone. Most lookups send the restaurant_id and rest_unique_id pair as form fields,
 * while stock-changing methods post a whole object as the request body.
 */
package com.brileno.royalpos.webservices;

import com.google.gson.JsonObject;
import com.brileno.royalpos.model.BatchPojo;
import com.brileno.royalpos.model.CFCategoryPojo;
import com.brileno.royalpos.model.CatInventoryPojo;
import com.brileno.royalpos.model.ConsumptionItemPojo;
import com.brileno.royalpos.model.ConsumptionRecipePojo;
import com.brileno.royalpos.model.CuisineGroupPojo;
import com.brileno.royalpos.model.CuisineListPojo;
import com.brileno.royalpos.model.DiscountPojo;
import com.brileno.royalpos.model.DishPojo;
import com.brileno.royalpos.model.ExpiryStockPojo;
import com.brileno.royalpos.model.ItemCmtPojo;
import com.brileno.royalpos.model.ItemPojo;
import com.brileno.royalpos.model.LocationPojo;
import com.brileno.royalpos.model.POPojo;
import com.brileno.royalpos.model.PurchaseDetailPojo;
import com.brileno.royalpos.model.RStockPojo;
import com.brileno.royalpos.model.ReceipeStockPojo;
import com.brileno.royalpos.model.ReconcileStockPojo;
import com.brileno.royalpos.model.RestaurantPojo;
import com.brileno.royalpos.model.SendRecipePojo;
import com.brileno.royalpos.model.SendStockPojo;
import com.brileno.royalpos.model.SendSuccessPojo;
import com.brileno.royalpos.model.SendTransferStockPojo;
import com.brileno.royalpos.model.SendVariationPojo;
import com.brileno.royalpos.model.StockItemPojo;
import com.brileno.royalpos.model.SuccessPojo;
import com.brileno.royalpos.model.SupplierPojo;
import com.brileno.royalpos.model.TimeGroupPojo;
import com.brileno.royalpos.model.UnitPojo;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Paths such as get_category_by_restaurant have no leading slash, so Retrofit appends them to the
 * base URL's path rather than to its host root. A base URL with a different path therefore moves
 * every endpoint at once.
 */
public interface CuisineDishAPI {
    @FormUrlEncoded
    @POST("get_category_by_restaurant")
    Call<List<CuisineListPojo>> getCategory(@Field("restaurant_id") String resId,
                                            @Field("rest_unique_id") String rid);

    @FormUrlEncoded
    @POST("get_cuisine_by_restaurant")
    Call<List<CuisineListPojo>> getCuisines(@Field("restaurant_id") String resId,
                                            @Field("rest_unique_id") String rid);

    @FormUrlEncoded
    @POST("get_category_groups")
    Call<List<CuisineGroupPojo>> getCuisineGroup(@Field("restaurant_id") String resId,
                                                 @Field("rest_unique_id") String rid);

    @FormUrlEncoded
    @POST("get_all_dish_modifier_new")
    Call<List<DishPojo>> getDishes(@Field("restaurant_id") String resId,
                                   @Field("rest_unique_id") String rid);

    /**
     * The body methods from here through damage_item send one object, serialized by the converter
     * the Retrofit instance was built with, so the JSON keys come from the model class rather than
     * from this interface. add_stock and add_stock_supplier take the same SendStockPojo type but
     * post it to different paths.
     */
    @POST("add_stock")
    Call<SendSuccessPojo> add_stock(@Body SendStockPojo data);

    @POST("add_recipe_purchase_order")
    Call<SendSuccessPojo> purchase_recipe_supplier(@Body SendRecipePojo data);

    @POST("add_item_purchase_order")
    Call<SendSuccessPojo> add_stock_supplier(@Body SendStockPojo data);

    /**
     * Transfer and reconcile come in item and recipe pairs that share a body type and differ only
     * in the path. Calling the wrong one sends a well-formed body for the other stock kind.
     */
    @POST("transfer_item_stock")
    Call<SendSuccessPojo> transfer_item(@Body SendTransferStockPojo data);

    @POST("reconcile_item_stock")
    Call<SendSuccessPojo> reconcile_item(@Body ReconcileStockPojo data);

    @POST("transfer_recipe_stock")
    Call<SendSuccessPojo> transfer_recipe(@Body SendTransferStockPojo data);

    @POST("reconcile_recipe_stock")
    Call<SendSuccessPojo> reconcile_recipe(@Body ReconcileStockPojo data);

    /**
     * The purchase-order posts above answer with SendSuccessPojo, but purchase_recipe and both
     * damage calls parse their reply as SuccessPojo, so response handlers must expect the matching
     * type.
     */
    @POST("purchase_recipe_item")
    Call<SuccessPojo> purchase_recipe(@Body SendRecipePojo data);

    @POST("damage_minus_recipe_stock")
    Call<SuccessPojo> damage_recipe(@Body ConsumptionRecipePojo data);

    @POST("damage_minus_stock")
    Call<SuccessPojo> damage_item(@Body ConsumptionItemPojo data);

    @FormUrlEncoded
    @POST("get_recipe_item")
    Call<List<ReceipeStockPojo>> get_recipe_item(@Field("restaurant_id") String resId,
                                                 @Field("rest_unique_id") String rid);

    @FormUrlEncoded
    @POST("get_item_comments")
    Call<List<ItemCmtPojo>> getItemComment(@Field("blank") String blank);

    /**
     * The two outlets are sent as transfer_from_outlet and transfer_to_outlet in argument order,
     * so swapping the arguments reverses the direction of the lookup.
     */
    @FormUrlEncoded
    @POST("get_transfer_item")
    Call<List<ItemPojo>> getStockItem(@Field("transfer_from_outlet") String from,
                                      @Field("transfer_to_outlet") String to);

    @FormUrlEncoded
    @POST("get_inventory_item")
    Call<List<StockItemPojo>> getInventoryItem(@Field("restaurant_id") String resId,
                                               @Field("rest_unique_id") String rid);

    /**
     * Adds cuisine_id to the usual restaurant pair to narrow the dish list. It returns the same
     * DishPojo element type as getDishes, so either result fits the same handling.
     */
    @FormUrlEncoded
    @POST("get_dish_by_cuisine_restaurant_modifier_new")
    Call<List<DishPojo>> getDishCuisine(@Field("restaurant_id") String resId,
                                        @Field("rest_unique_id") String rid,
                                        @Field("cuisine_id") String cuisineId);

    @FormUrlEncoded
    @POST("get_item_list_for_recipe_consumption")
    Call<List<DishPojo>> getItems(@Field("restaurant_id") String resId,
                                  @Field("rest_unique_id") String rid);

    @FormUrlEncoded
    @POST("expiry_date_wise_item_stock_list")
    Call<List<ExpiryStockPojo>> getExpiryStock(@Field("restaurant_id") String resId,
                                               @Field("rest_unique_id") String rid);

    /**
     * Shares the ExpiryStockPojo element type with getExpiryStock, and the added item_id limits
     * the list to one item.
     */
    @FormUrlEncoded
    @POST("get_items_batch_list_with_qty")
    Call<List<ExpiryStockPojo>> getItemBatch(@Field("restaurant_id") String resId,
                                             @Field("rest_unique_id") String rid,
                                             @Field("item_id") String itemId);

    @FormUrlEncoded
    @POST("get_inventory_item_category_wise")
    Call<List<CatInventoryPojo>> getCatInventoryItem(@Field("restaurant_id") String resId,
                                                     @Field("rest_unique_id") String rid);

    @FormUrlEncoded
    @POST("get_cash_flow_category")
    Call<List<CFCategoryPojo>> getCFCategory(@Field("blank") String blank);

    @FormUrlEncoded
    @POST("get_unit_list")
    Call<List<UnitPojo>> getUnitList(@Field("restaurant_id") String resId, @Field("rest_unique_id") String rid);

    /**
     * Sends only restaurant_id, without rest_unique_id, unlike most lookups here.
     */
    @FormUrlEncoded
    @POST("get_all_variations")
    Call<List<SendVariationPojo>> getAllVariations(@Field("restaurant_id") String resId);

    @FormUrlEncoded
    @POST("get_bill_amt_offer_data")
    Call<List<DiscountPojo>> billOffer(@Field("restaurant_id") String resId,
                                       @Field("rest_unique_id") String rid);

    @FormUrlEncoded
    @POST("get_loyalty_offer_data")
    Call<List<DiscountPojo>> getLoyaltyOffers(@Field("restaurant_id") String resId,
                                              @Field("rest_unique_id") String rid);

    @FormUrlEncoded
    @POST("get_supplier_list")
    Call<List<SupplierPojo>> getSuppliers(@Field("blank") String blank);

    @FormUrlEncoded
    @POST("get_warehouse_outlet_list")
    Call<List<LocationPojo>> getLocations(@Field("blank") String blank);

    /**
     * The field keys, not the parameter names, decide what is sent. The first argument goes out as
     * transfer_from_outlet and the second as transfer_to_outlet, matching getStockItem.
     */
    @FormUrlEncoded
    @POST("get_transfer_recipe_item")
    Call<List<ItemPojo>> getStockRecipe(@Field("transfer_from_outlet") String rid,
                                        @Field("transfer_to_outlet") String warehouseoutletid);

    /**
     * Posts one consumption entry as eight separate string fields instead of a body object.
     * Quantities and ids travel as text, so their formatting is whatever the caller put in each
     * string.
     */
    @FormUrlEncoded
    @POST("item_wise_recipe_consumption")
    Call<SuccessPojo> damage_item_receipe(@Field("restaurant_id") String restaurant_id,
                                          @Field("rest_unique_id") String rest_unique_id,
                                          @Field("consumption_date") String consumption_date,
                                          @Field("item_id") String item_id,
                                          @Field("qty") String qty,
                                          @Field("unit_id") String unit_id,
                                          @Field("stock_comment") String stock_comment,
                                          @Field("modifier_id") String modifier_id);

    /**
     * Returns a raw Gson JsonObject rather than a model class, so callers read the reply by key
     * and no field mapping is checked during parsing.
     */
    @FormUrlEncoded
    @POST("zorko_check_coupon_code")
    Call<JsonObject> checkCoupon(@Field("outlet_id") String outlet_id,
                                 @Field("coupon_code") String coupon_code);

    @FormUrlEncoded
    @POST("test_add_demo_data")
    Call<SuccessPojo> addDemoData(@Field("restaurant_id") String restaurant_id,
                                  @Field("rest_unique_id") String rest_unique_id);

    /**
     * The body is a hand-built JsonObject, so the shape of the accepted purchase-order data is set
     * by the caller rather than by a model class.
     */
    @POST("accept_po_items")
    Call<SuccessPojo> sendAcceptPO(@Body JsonObject data);

    @FormUrlEncoded
    @POST("search_item_data")
    Call<List<DishPojo>> searchItem(@Field("restaurant_id") String restaurant_id,
                                    @Field("rest_unique_id") String rest_unique_id,
                                    @Field("search_str") String search_str);

    @FormUrlEncoded
    @POST("get_item_wise_batch_list")
    Call<List<BatchPojo>> getBatches(@Field("restaurant_id") String restaurant_id,
                                     @Field("rest_unique_id") String rest_unique_id,
                                     @Field("item_id") String item_id);

    @FormUrlEncoded
    @POST("get_outlet_for_item_stock_transfer")
    Call<List<RestaurantPojo>> getOutletsItem(@Field("restaurant_id") String restaurant_id,
                                              @Field("rest_unique_id") String rest_unique_id);

    @FormUrlEncoded
    @POST("get_outlet_for_recipe_stock_transfer")
    Call<List<RestaurantPojo>> getOutletsRecipe(@Field("restaurant_id") String restaurant_id,
                                                @Field("rest_unique_id") String rest_unique_id);

    /**
     * Sends the decimal value and both pin checks together. A caller changing one setting must
     * still supply the other two, or pass null so that Retrofit omits those keys.
     */
    @FormUrlEncoded
    @POST("update_setting")
    Call<SuccessPojo> updateDecimalVal(@Field("decimal_value") String decimal_value,
                                       @Field("check_pin_admin") String check_pin_admin,
                                       @Field("check_pin_cashier") String check_pin_cashier);

    @FormUrlEncoded
    @POST("get_timing_group")
    Call<List<TimeGroupPojo>> getTimingGroup(@Field("blank") String blank);

    /**
     * The element type is the nested RStockPojo.RItemPojo, so the reply array converts directly
     * into the inner item class.
     */
    @FormUrlEncoded
    @POST("low_stock_item_list")
    Call<List<RStockPojo.RItemPojo>> getLowStock(@Field("restaurant_id") String restaurant_id,
                                                 @Field("rest_unique_id") String rest_unique_id);

    @FormUrlEncoded
    @POST("stock_request_delete")
    Call<SuccessPojo> deleteStockReq(@Field("restaurant_id") String restaurant_id,
                                     @Field("rest_unique_id") String rest_unique_id,
                                     @Field("purchase_order_id") String purchase_order_id,
                                     @Field("purchase_detail_id") String purchase_detail_id);

    @FormUrlEncoded
    @POST("po_detail")
    Call<POPojo> poDetail(@Field("restaurant_id") String restaurant_id,
                          @Field("rest_unique_id") String rest_unique_id,
                          @Field("purchase_order_id") String purchase_order_id);

    /**
     * All six filters are plain strings, so date, status and stock_type formats are not checked
     * here and are sent as given.
     */
    @FormUrlEncoded
    @POST("po_list")
    Call<List<POPojo>> poList(@Field("restaurant_id") String restaurant_id,
                              @Field("rest_unique_id") String rest_unique_id,
                              @Field("startdate") String startdate,
                              @Field("enddate") String enddate,
                              @Field("status") String status,
                              @Field("stock_type") String stock_type);

    /**
     * poDetail returns a single POPojo, while poList and poDispatch return lists, the latter as
     * PurchaseDetailPojo rows for one order.
     */
    @FormUrlEncoded
    @POST("po_dispatch_data")
    Call<List<PurchaseDetailPojo>> poDispatch(@Field("restaurant_id") String restaurant_id,
                                              @Field("rest_unique_id") String rest_unique_id,
                                              @Field("purchase_order_id") String purchase_order_id);

}
