/*
 * Part of the stand-in for the vendor's backend server (which can't be had here): delivery and
 * online orders, and the online store. Delivery orders placed at the counter (delivery_order_add)
 * and orders arriving from an aggregator or the customer app (stub_online_order, the stand-in's
 * own door for what the platforms would push to the vendor) are kept in Store.ORDERS and move
 * through the order status codes: "6" pending -> "1" accepted -> "7" food ready -> "5" dispatched
 * -> "3" delivered, or "4" cancelled/rejected. A change that does not follow that path is refused.
 * An unpaid order can be edited at the counter (delivery_update_order).
 * Porter (the delivery partner) answers its quote from the distance to the customer and keeps the
 * trip it booked. The online store keeps, per outlet, the aggregator platforms (on/off) and the
 * online stock status and price of each item and variation option.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static backend.Store.str;

public class DeliveryRoutes implements Routes {

    public static final String PLATFORMS = "online_platforms";   // per outlet: kitchen, status
    public static final String REJECTIONS = "rejection_reasons";  // the aggregator's reject reasons
    public static final String PORTER_TRIPS = "porter_trips";

    /** Order types that the delivery list shows. */
    static final Set<String> DELIVERY_TYPES = new HashSet<>(Arrays.asList(
            "delivery", "customer_app", "zomato", "urban_piper", "werafood"));

    /** Allowed status changes. */
    static final Map<String, Set<String>> NEXT = new HashMap<>();

    static {
        NEXT.put("6", new HashSet<>(Arrays.asList("1", "4")));
        NEXT.put("1", new HashSet<>(Arrays.asList("7", "5", "3", "4")));
        NEXT.put("7", new HashSet<>(Arrays.asList("5", "3", "4")));
        NEXT.put("5", new HashSet<>(Arrays.asList("3", "4")));
    }

    static final int PAGE_SIZE = 20;

    /** Porter vehicles: type, capacity (kg), base fare and fare per km (paise). */
    static final String[][] VEHICLES = {{"2 Wheeler", "20", "4000", "1000"}, {"3 Wheeler", "500", "15000", "2000"}};

    /** Order keys the app reads as strings; a missing one is sent as "". */
    static final String[] ORDER_KEYS = {"order_no", "token", "display_token", "order_time", "order_timestamp",
            "order_type", "platform_type", "status", "status_text", "pay_mode", "payment_mode", "payment_status",
            "cash", "change_cash", "amount", "total_amt", "grand_total", "discount", "offer_name", "offer_id",
            "cust_name", "cust_phone", "cust_email", "cust_address", "cust_tax_id", "customer_data", "note",
            "order_comment", "delivery_type", "delivery_charge", "delivery_pickup_datetime", "driver_id",
            "driver_name", "driver_phone_no", "rider_status", "extra_json", "txn_id", "rounding_json",
            "channel_order_id", "is_advance_order", "part_payment_amt", "part_payment_flag", "packaging_charge",
            "service_charge", "tip", "redeem_points", "item_album_img_url", "user_id", "username",
            "cancellation_reason", "cancellation_date_time", "preparation_time"};

    @Override
    public void register(BackendServer server) {
        Store st = server.store();
        seed(st);
        // orders
        server.route("delivery_order_add", r -> addOrder(st, r.body(), "delivery", "1"));
        server.route("delivery_update_order", r -> updateOrder(st, r.body()));
        server.route("stub_online_order", r -> addOrder(st, r.body(), "zomato", "6"));
        server.route("get_orders_list_new", r -> orderList(st, r));
        server.route("get_advance_order_list", r -> advanceList(st, r));
        server.route("get_online_order_count", r -> pendingCount(st, r));
        server.route("get_delivery_order_details", r -> {
            JsonObject o = order(st, r.s("restaurant_id"), r.s("order_id"));
            return o == null ? new JsonObject() : detail(st, o);
        });
        server.route("outlet_online_order_update_status", r -> changeStatus(st, r, "new_state", "order_id"));
        server.route("online_order_update_status", r -> changeStatus(st, r, "new_state", "order_id"));
        server.route("werafoods_update_online_order_status", r -> changeStatus(st, r, "new_state", "order_id"));
        server.route("delivery_update_status", r -> changeStatus(st, r, "status", "orderid"));
        server.route("get_driver_list", r -> StaffRoutes.waiters(st, r.s("restaurant_id"), "4"));
        server.route("zomato_rejection_message", r -> Store.array(st.list(REJECTIONS)));
        server.route("update_delivery_pickup_datetime", r -> setField(st, r, "orderid", "delivery_pickup_datetime",
                r.s("delivery_pickup_datetime"), "Delivery time updated"));
        server.route("update_order_item_out_of_stock", r -> outOfStockItem(st, r));
        server.route("rider_mask_check", r -> riderStatus(st, r, "wearing_mask", r.s("wearing_mask")));
        server.route("rider_body_temperature", r -> riderStatus(st, r, "temp", r.s("temp")));
        server.route("porter_get_quote", r -> porterQuote(st, r));
        server.route("porter_create_order", r -> porterOrder(st, r.body(), server.baseUrl()));
        server.route("porter_track_order", r -> porterTrack(st, r));
        server.files("porter/track/", name -> porterPage(st, name));
        // online store
        server.route("get_rest_status", r -> platforms(st, r.s("restaurant_id")));
        server.route("werafoods_get_rest_status", r -> platforms(st, r.s("restaurant_id")));
        server.route("update_rest_status", r -> platformStatus(st, r));
        server.route("werafoods_update_rest_status", r -> wfPlatformStatus(st, r));
        server.route("get_online_category_wise_items_status", r -> onlineItems(st, r.s("restaurant_id")));
        server.route("update_online_items_status", r -> itemStatus(st, r));
        server.route("werafoods_update_online_items_status", r -> itemStatus(st, r));
        server.route("update_online_category_wise_item_status", r -> categoryStatus(st, r));
        server.route("update_online_items_price", r -> itemPrice(st, r));
        server.route("werafoods_update_online_items_price", r -> itemPrice(st, r));
        server.route("get_online_variation_list", r -> onlineVariations(st, r.s("restaurant_id")));
        server.route("update_online_variation_status", r -> variationSet(st, r, "online_stock_status", stockStatus(r.s("status"))));
        server.route("werafoods_update_online_variation_status", r -> variationSet(st, r, "online_stock_status", stockStatus(r.s("status"))));
        server.route("update_online_variation_price", r -> variationSet(st, r, "online_pref_price", r.s("online_pref_price")));
    }

    private void seed(Store st) {
        if (!st.list(REJECTIONS).isEmpty()) return;
        String[] reasons = {"Kitchen is full", "Items out of stock", "Outlet closing", "Rider not available"};
        for (String m : reasons) {
            JsonObject o = new JsonObject();
            o.addProperty("message", m);
            st.insert(REJECTIONS, o);
        }
    }

    // ---------------------------------------------------------------- orders

    /** A delivery order from the counter, or an online order arriving (SendOrderPojo keys). */
    private JsonElement addOrder(Store st, JsonObject b, String defType, String defStatus) {
        String rid = str(b, "restaurant_id", "");
        if (st.outlet(rid) == null) return Routes.status(418, "Unknown outlet");
        JsonObject o = b.deepCopy();
        o.remove("id");
        o.remove("orderid");
        if (str(o, "order_type", "").isEmpty()) o.addProperty("order_type", defType);
        String status = str(o, "status", str(o, "order_status", ""));
        if (!NEXT.containsKey(status) && !"3".equals(status) && !"4".equals(status)) status = defStatus;
        o.addProperty("status", status);
        o.remove("order_status");
        if (str(o, "order_time", "").isEmpty()) o.addProperty("order_time", Store.now());
        if (str(o, "platform_type", "").isEmpty()) o.addProperty("platform_type", "pos");
        if (str(o, "payment_status", "").isEmpty()) o.addProperty("payment_status", "unpaid");
        if (str(o, "pay_mode", "").isEmpty()) o.addProperty("pay_mode", "0");
        deliveryFields(o);
        st.insert(Store.ORDERS, o);
        JsonObject reply = Routes.status(200, "Order added");
        reply.addProperty("success", "1");
        reply.addProperty("order_id", str(o, "id"));
        return reply;
    }

    /**
     * An unpaid delivery order edited at the counter (SendOrderPojo with its orderid): its lines,
     * totals, taxes, discount, charges, customer and salesman become what was sent.
     */
    private JsonElement updateOrder(Store st, JsonObject b) {
        JsonObject o = order(st, str(b, "restaurant_id", ""), str(b, "orderid", ""));
        if (o == null) return Routes.status(418, "Order not found");
        if ((!"1".equals(str(o, "status")) && !"6".equals(str(o, "status"))) || "paid".equals(str(o, "payment_status")))
            return Routes.status(418, "Order can no longer be changed");
        if (b.has("order") && o.has("_stock_applied")) {
            // what the lines as they stood took comes back; the lines sent leave the stock at the next count
            InventoryRoutes.consumeAnswer(o, "no");
            InventoryRoutes.applySales(st, str(o, "restaurant_id"));
            o.remove("_stock_applied");
        }
        for (String k : new String[]{"order", "taxes", "total_amt", "grand_total", "discount", "bill_amt_discount", "offer_id",
                "cust_name", "cust_phone", "cust_email", "cust_address", "cust_tax_id", "order_comment", "tip", "rounding_json",
                "packaging_charge", "service_charge", "salesman_id"}) {
            if (b.has(k) && !b.get(k).isJsonNull()) o.add(k, b.get(k).deepCopy());
        }
        o.addProperty("amount", str(o, "total_amt", str(o, "grand_total", "0")));
        o.addProperty("updated_at", Store.now());
        return Routes.status(200, "Order updated");
    }

    /** The delivery type and subtotal that the detail reads, for an order sent without them (counter or platform). */
    static void deliveryFields(JsonObject o) {
        if (str(o, "delivery_type", "").isEmpty() && "delivery".equalsIgnoreCase(str(o, "order_type")))
            o.addProperty("delivery_type", "delivery");
        if (str(o, "amount", "").isEmpty()) o.addProperty("amount", str(o, "total_amt", str(o, "grand_total", "0")));
    }

    static JsonObject order(Store st, String rid, String id) {
        JsonObject o = st.byId(Store.ORDERS, id);
        if (o == null) o = st.find(Store.ORDERS, "order_no", id);
        return o != null && rid.equals(str(o, "restaurant_id")) ? o : null;
    }

    static boolean isDelivery(JsonObject o) {
        return DELIVERY_TYPES.contains(str(o, "order_type", "").toLowerCase());
    }

    /** get_orders_list_new: delivery orders of the outlet, newest first, by status, paged. */
    private JsonElement orderList(Store st, Request r) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject o : st.ofOutlet(Store.ORDERS, r.s("restaurant_id"))) {
            if (!isDelivery(o)) continue;
            if (!r.s("status").isEmpty() && !r.s("status").equals(str(o, "status"))) continue;
            found.add(o);
        }
        return page(st, found, r.s("page_no"));
    }

    /** get_advance_order_list: the advance orders, optionally of one pickup date. */
    private JsonElement advanceList(Store st, Request r) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject o : st.ofOutlet(Store.ORDERS, r.s("restaurant_id"))) {
            if (!"yes".equalsIgnoreCase(str(o, "is_advance_order", ""))) continue;
            if (!r.s("date_param").isEmpty() && !str(o, "delivery_pickup_datetime", "").startsWith(r.s("date_param")))
                continue;
            found.add(o);
        }
        return page(st, found, r.s("page_no"));
    }

    private JsonArray page(Store st, List<JsonObject> found, String pageNo) {
        int page = Math.max(1, (int) Store.num(pageNo));
        JsonArray a = new JsonArray();
        for (int i = found.size() - 1 - (page - 1) * PAGE_SIZE, n = 0; i >= 0 && n < PAGE_SIZE; i--, n++)
            a.add(detail(st, found.get(i)));
        return a;
    }

    private JsonElement pendingCount(Store st, Request r) {
        int n = 0;
        for (JsonObject o : st.ofOutlet(Store.ORDERS, r.s("restaurant_id")))
            if (isDelivery(o) && "6".equals(str(o, "status"))) n++;
        JsonObject c = new JsonObject();
        c.addProperty("pending_order_count", n);
        c.addProperty("pending_captofinedine_items", TableRoutes.captainLinesPending(st, r.s("restaurant_id")));
        return c;
    }

    /** Order_DetailsPojo: the order's fields and its lines as order_details. */
    static JsonObject detail(Store st, JsonObject o) {
        JsonObject d = Store.view(o);
        d.remove("order");
        for (String k : ORDER_KEYS) if (!d.has(k) || d.get(k).isJsonNull()) d.addProperty(k, "");
        d.addProperty("order_id", str(o, "id"));
        JsonArray lines = new JsonArray();
        int n = 0;
        if (o.has("order") && o.get("order").isJsonArray()) {
            for (JsonElement e : o.getAsJsonArray("order")) {
                JsonObject l = e.getAsJsonObject();
                JsonObject od = new JsonObject();
                n++;
                od.addProperty("orderdetailid", str(o, "id") + "-" + n);
                od.addProperty("dishid", str(l, "dishid", ""));
                od.addProperty("dishname", st.dishName(l));
                od.addProperty("second_dish_name", str(l, "second_dish_name", ""));
                od.addProperty("quantity", String.valueOf((long) Math.max(1, Store.num(str(l, "quantity")))));
                od.addProperty("weight", str(l, "weight", ""));
                od.addProperty("unit_id", str(l, "unit_id", ""));
                od.addProperty("price", str(l, "price", "0"));
                od.addProperty("priceperdish", str(l, "price_per_dish", str(l, "priceperdish", str(l, "price", "0"))));
                od.addProperty("price_without_tax", str(l, "price_without_tax", str(l, "price", "0")));
                od.addProperty("discount", str(l, "discount", ""));
                od.addProperty("comment", str(l, "dish_comment", ""));
                od.addProperty("status", str(l, "status", "1"));
                od.addProperty("mrp", str(l, "mrp", ""));
                od.addProperty("offer_id", str(l, "offer_id", ""));
                od.addProperty("out_of_stock", str(l, "_out_of_stock", "no"));
                od.add("taxes_data", l.has("taxes_data") && l.get("taxes_data").isJsonArray() ? l.get("taxes_data") : new JsonArray());
                JsonObject item = st.byId(Store.ITEMS, str(l, "dishid", ""));
                JsonObject cat = item == null ? null : st.byId(Store.CATEGORIES, str(item, "cuisine_id", ""));
                od.addProperty("cusineid", item == null ? "" : str(item, "cuisine_id", ""));
                od.addProperty("cusinenm", cat == null ? "" : str(cat, "cuisine_name", ""));
                od.addProperty("sold_by", item == null ? "each" : str(item, "sold_by", "each"));
                od.addProperty("unit_name", st.unitName(l));
                od.addProperty("hsn_no", item == null ? "" : str(item, "hsn_no", ""));
                od.addProperty("display_name", str(od, "unit_name"));
                od.addProperty("name", str(od, "dishname"));
                od.addProperty("price_per_dish_without_tax", str(l, "price_per_dish_without_tax", str(od, "priceperdish")));
                // the line's discount, and the item offer its offer_id names (OrderHistoryRoutes.offer)
                od.addProperty("discount_amount", str(l, "discount", "0"));
                JsonObject offer = OrderHistoryRoutes.offer(st, o, str(l, "offer_id", ""));
                od.addProperty("offers", offer == null ? "" : offer.toString());
                boolean pre = l.has("preferences_data") && l.get("preferences_data").isJsonArray()
                        && l.getAsJsonArray("preferences_data").size() > 0;
                od.addProperty("preflag", pre ? "true" : "false");
                od.add("preferences_json", pre ? l.get("preferences_data") : new JsonArray());
                od.add("pre", new JsonArray());
                // a combo's or a package's items, as the item holds them (as Today's orders answers)
                JsonArray combo = item == null ? null : Store.jsonArray(item.get("combo_item"));
                JsonArray pack = item == null ? null : Store.jsonArray(item.get("package_item"));
                od.addProperty("combo_flag", combo != null && combo.size() > 0 ? "true" : "false");
                od.add("combo_item", combo == null ? new JsonArray() : combo.deepCopy());
                od.add("package_item", pack == null ? new JsonArray() : pack.deepCopy());
                lines.add(od);
            }
        }
        d.add("order_details", lines);
        if (!d.has("taxes_data") || !d.get("taxes_data").isJsonArray())
            d.add("taxes_data", o.has("taxes") && o.get("taxes").isJsonArray() ? o.get("taxes") : new JsonArray());
        return d;
    }

    /**
     * Every status endpoint: moves the order along the allowed path, keeping what the change
     * carries (number and token on accept, preparation time, driver, payment, cancel reason); a
     * delivered order is booked against its customer (wallet debit, points) as PaymentRoutes.settle does.
     */
    private JsonElement changeStatus(Store st, Request r, String statusKey, String idKey) {
        JsonObject o = order(st, r.s("restaurant_id"), r.s(idKey));
        if (o == null) return Routes.success(0, "Order not found");
        String from = str(o, "status", "");
        String to = r.s(statusKey);
        Set<String> next = NEXT.get(from);
        if (next == null || !next.contains(to))
            return Routes.success(0, "Order status cannot change from " + from + " to " + to);
        switch (to) {
            case "1":
                if (!r.s("order_no").isEmpty() && !str(o, "platform_type", "").startsWith("kiosk")) {
                    o.addProperty("order_no", r.s("order_no"));
                    o.addProperty("token", r.s("token"));
                }
                String prep = r.s("prep_time_mins").isEmpty() ? r.s("preparation_time") : r.s("prep_time_mins");
                if (!prep.isEmpty()) o.addProperty("preparation_time", prep);
                if (!r.s("delivery_time").isEmpty()) o.addProperty("delivery_time", r.s("delivery_time"));
                if (!r.s("user_id").isEmpty()) o.addProperty("user_id", r.s("user_id"));
                o.addProperty("accepted_at", Store.now());
                if (!r.s("driver_id").isEmpty() && !"0".equals(r.s("driver_id"))) driver(st, o, r.s("driver_id"));
                break;
            case "5":
                if (!r.s("driver_id").isEmpty()) driver(st, o, r.s("driver_id"));
                else if (!r.s("rider_name").isEmpty()) o.addProperty("driver_name", r.s("rider_name"));
                o.addProperty("dispatched_at", Store.now());
                break;
            case "3":
                for (String k : new String[]{"pay_mode", "cash", "return_cash", "rounding_json", "grand_total", "txn_id",
                        "part_payment_amt", "customer_membership_id"}) {
                    if (!r.s(k).isEmpty()) o.addProperty(k, r.s(k));
                }
                if (!r.s("return_cash").isEmpty()) o.addProperty("change_cash", r.s("return_cash"));
                if (!r.s("pay_mode").isEmpty()) o.addProperty("payment_mode", payModeName(st, o, r.s("pay_mode")));
                o.addProperty("payment_status", "paid");
                o.addProperty("delivered_at", Store.now());
                PaymentRoutes.settle(st, o);
                break;
            case "4":
                o.addProperty("cancellation_reason", r.s("cancellation_reason"));
                o.addProperty("cancellation_date_time", r.s("cancellation_date_time").isEmpty() ? Store.now() : r.s("cancellation_date_time"));
                if (!r.s("rejection_id").isEmpty()) {
                    JsonObject reason = st.byId(REJECTIONS, r.s("rejection_id"));
                    o.addProperty("rejection_id", r.s("rejection_id"));
                    if (reason != null && str(o, "cancellation_reason", "").isEmpty())
                        o.addProperty("cancellation_reason", str(reason, "message"));
                }
                if (!r.s("refund_amount").isEmpty()) o.addProperty("refund_amount", r.s("refund_amount"));
                if (!r.s("out_of_stock_items").isEmpty()) o.addProperty("out_of_stock_items", r.s("out_of_stock_items"));
                InventoryRoutes.consumeAnswer(o, r.s("inventory_consume"));
                break;
            default:
                break;
        }
        o.addProperty("status", to);
        return Routes.success(1, "Order status updated");
    }

    private static void driver(Store st, JsonObject o, String driverId) {
        JsonObject m = st.byId(Store.MEMBERS, driverId);
        o.addProperty("driver_id", driverId);
        if (m != null) {
            o.addProperty("driver_name", str(m, "user_name", ""));
            o.addProperty("driver_phone_no", str(m, "phone_no", ""));
        }
    }

    private static String payModeName(Store st, JsonObject o, String payMode) {
        JsonObject p = st.byId(Store.PAY_MODES, payMode);
        if ("-6".equals(payMode)) return "Wallet";
        return p != null && str(o, "restaurant_id", "").equals(str(p, "restaurant_id")) ? str(p, "type") : str(o, "payment_mode", "");
    }

    private JsonElement setField(Store st, Request r, String idKey, String key, String value, String msg) {
        JsonObject o = order(st, r.s("restaurant_id"), r.s(idKey));
        if (o == null) return Routes.success(0, "Order not found");
        o.addProperty(key, value);
        return Routes.success(1, msg);
    }

    /** update_order_item_out_of_stock: the lines of those items (dish ids joined with ",") are marked; the platform is told. */
    private JsonElement outOfStockItem(Store st, Request r) {
        JsonObject o = order(st, r.s("restaurant_id"), r.s("order_id"));
        if (o == null || !o.has("order")) return Routes.success(0, "Order not found");
        boolean found = false;
        for (JsonElement e : o.getAsJsonArray("order")) {
            JsonObject l = e.getAsJsonObject();
            if (Arrays.asList(r.s("item_id").split(",")).contains(str(l, "dishid"))) {
                l.addProperty("_out_of_stock", "yes");
                found = true;
            }
        }
        return found ? Routes.success(1, "Item marked out of stock") : Routes.success(0, "Item not in the order");
    }

    /** Rider checks (mask, temperature) of an aggregator order, by its order number or id. */
    private JsonElement riderStatus(Store st, Request r, String key, String value) {
        JsonObject o = order(st, r.s("restaurant_id"), r.s("order_id"));
        if (o == null) return Routes.success(0, "Order not found");
        JsonObject rider = o.has("_rider") ? o.getAsJsonObject("_rider") : new JsonObject();
        rider.addProperty(key, value);
        if (!r.s("phone").isEmpty()) rider.addProperty("phone", r.s("phone"));
        o.add("_rider", rider);
        return Routes.success(1, "Rider details saved");
    }

    // ---------------------------------------------------------------- porter

    /** porter_get_quote: a fare per vehicle from the distance between outlet and customer. */
    private JsonElement porterQuote(Store st, Request r) {
        JsonObject outlet = st.outlet(r.s("restaurant_id"));
        JsonObject reply = new JsonObject();
        if (outlet == null || r.s("latitude").isEmpty() || r.s("longitude").isEmpty()) {
            reply.addProperty("message", "Location not serviceable");
            return reply;
        }
        JsonObject brand = st.find(Store.BRANDS, "uniqueid", str(outlet, "brand_user_id"));
        double km = km(brand == null ? outlet : brand, Store.num(r.s("latitude")), Store.num(r.s("longitude")));
        JsonArray vehicles = new JsonArray();
        for (String[] v : VEHICLES) {
            JsonObject veh = new JsonObject();
            veh.addProperty("type", v[0]);
            veh.addProperty("eta", Math.round(10 + km * 3) + " mins");
            JsonObject fare = new JsonObject();
            fare.addProperty("currency", "INR");
            fare.addProperty("minor_amount", String.valueOf(Math.round(Store.num(v[2]) + km * Store.num(v[3])) / 100));
            veh.add("fare", fare);
            JsonObject cap = new JsonObject();
            cap.addProperty("value", v[1]);
            cap.addProperty("unit", "kg");
            veh.add("capacity", cap);
            vehicles.add(veh);
        }
        reply.add("vehicles", vehicles);
        return reply;
    }

    /** Straight-line km from the brand's location (given at sign-up) to the customer. */
    private static double km(JsonObject from, double lat, double lng) {
        double oLat = Store.num(str(from, "latitude")), oLng = Store.num(str(from, "longitude"));
        double dLat = Math.toRadians(lat - oLat), dLng = Math.toRadians(lng - oLng);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(oLat)) * Math.cos(Math.toRadians(lat))
                * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** porter_create_order: books the trip; the order becomes a porter delivery with its charge. */
    private JsonElement porterOrder(Store st, JsonObject b, String base) {
        JsonObject o = order(st, str(b, "restaurant_id", ""), str(b, "order_id", ""));
        if (o == null) return Routes.success(0, "Order not found");
        JsonObject trip = new JsonObject();
        trip.addProperty("restaurant_id", str(o, "restaurant_id"));
        trip.addProperty("order_id", str(o, "id"));
        trip.addProperty("fare", str(b, "delivery_charge", "0"));
        trip.addProperty("drop_latitude", str(b, "cust_latitude", ""));
        trip.addProperty("drop_longitude", str(b, "cust_longitude", ""));
        trip.addProperty("created_at", Store.now());
        st.insert(PORTER_TRIPS, trip);
        String porterId = "CRN" + str(trip, "id");
        trip.addProperty("porter_order_id", porterId);
        o.addProperty("delivery_type", "porter");
        o.addProperty("delivery_charge", str(b, "delivery_charge", "0"));
        o.addProperty("grand_total", str(b, "grand_total", str(o, "grand_total")));
        if (!str(b, "cust_address", "").isEmpty()) o.addProperty("cust_address", str(b, "cust_address"));
        if (!str(b, "customer_data", "").isEmpty()) o.addProperty("customer_data", str(b, "customer_data"));
        JsonObject extra = new JsonObject();
        extra.addProperty("porter_order_id", porterId);
        extra.addProperty("tracking_url", base + "porter/track/" + porterId);
        o.addProperty("extra_json", extra.toString());
        return Routes.success(1, "Porter order created");
    }

    private JsonElement porterTrack(Store st, Request r) {
        JsonObject o = order(st, r.s("restaurant_id"), r.s("order_id"));
        JsonObject trip = o == null ? null : st.find(PORTER_TRIPS, "order_id", str(o, "id"));
        JsonObject reply = new JsonObject();
        if (trip == null) {
            reply.addProperty("message", "No porter order");
            return reply;
        }
        JsonObject data = new JsonObject();
        data.addProperty("order_id", str(trip, "porter_order_id"));
        data.addProperty("status", tripStatus(o));
        JsonObject est = new JsonObject();
        est.addProperty("currency", "INR");
        est.addProperty("minor_amount", str(trip, "fare"));
        JsonObject fare = new JsonObject();
        fare.add("estimated_fare_details", est);
        data.add("fare_details", fare);
        reply.add("data", data);
        return reply;
    }

    private static String tripStatus(JsonObject o) {
        return "5".equals(str(o, "status")) ? "started" : "3".equals(str(o, "status")) ? "ended" : "open";
    }

    /** The trip's tracking page (the tracking_url the booking hands out): its id, status and fare. */
    private static byte[] porterPage(Store st, String porterId) {
        JsonObject trip = st.find(PORTER_TRIPS, "porter_order_id", porterId);
        JsonObject o = trip == null ? null : st.byId(Store.ORDERS, str(trip, "order_id"));
        if (o == null) return null;
        return ("<html><body><h1>Porter " + porterId + "</h1><p>Trip " + tripStatus(o) + "</p><p>Fare INR "
                + str(trip, "fare") + "</p></body></html>").getBytes(java.nio.charset.StandardCharsets.UTF_8);
    }

    // ---------------------------------------------------------------- online store

    /** The outlet's aggregator platforms, both switched on until changed. */
    static List<JsonObject> platformRows(Store st, String rid) {
        List<JsonObject> rows = st.ofOutlet(PLATFORMS, rid);
        if (rows.isEmpty() && st.outlet(rid) != null) {
            for (String k : new String[]{"swiggy", "zomato"}) {
                JsonObject p = new JsonObject();
                p.addProperty("restaurant_id", rid);
                p.addProperty("kitchen", k);
                p.addProperty("status", "enable");
                st.insert(PLATFORMS, p);
            }
            rows = st.ofOutlet(PLATFORMS, rid);
        }
        return rows;
    }

    private JsonElement platforms(Store st, String rid) {
        return Store.array(platformRows(st, rid));
    }

    private JsonElement platformStatus(Store st, Request r) {
        for (JsonObject p : platformRows(st, r.s("restaurant_id"))) {
            if (str(p, "kitchen").equalsIgnoreCase(r.s("kitchen_name"))) {
                p.addProperty("status", "enable".equals(r.s("status")) ? "enable" : "disable");
                return Routes.success(1, "Platform status updated");
            }
        }
        return Routes.success(0, "No such platform");
    }

    /** WeraFoods: the comma list of platform ids left on; all others go off. */
    private JsonElement wfPlatformStatus(Store st, Request r) {
        List<JsonObject> rows = platformRows(st, r.s("restaurant_id"));
        if (rows.isEmpty()) return Routes.success(0, "Unknown outlet");
        Set<String> on = new HashSet<>(Arrays.asList(r.s("active_platform").split(",")));
        for (JsonObject p : rows) p.addProperty("status", on.contains(str(p, "id")) ? "enable" : "disable");
        return Routes.success(1, "Platform status updated");
    }

    static String stockStatus(String status) {
        return "in_stock".equals(status) || "enable".equals(status) ? "in_stock" : "out_of_stock";
    }

    /** OnlineItemsPojo list: categories with their items' online status and price. */
    private JsonElement onlineItems(Store st, String rid) {
        JsonArray a = new JsonArray();
        for (JsonObject c : st.ofOutlet(Store.CATEGORIES, rid)) {
            JsonObject cat = new JsonObject();
            cat.addProperty("category_id", str(c, "id"));
            cat.addProperty("category_name", str(c, "cuisine_name", ""));
            JsonArray items = new JsonArray();
            for (JsonObject i : st.where(Store.ITEMS, "cuisine_id", str(c, "id"))) {
                JsonObject it = new JsonObject();
                String status = str(i, "_online_stock_status", "in_stock");
                it.addProperty("cat_id", str(c, "id"));
                it.addProperty("item_id", str(i, "id"));
                it.addProperty("item_name", str(i, "dish_name", ""));
                it.addProperty("online_price", str(i, "_online_price", str(i, "price", "0")));
                it.addProperty("online_stock_status", status);
                it.addProperty("urban_piper_status", "in_stock".equals(status) ? "enable" : "disable");
                it.addProperty("online_tax", "");
                it.addProperty("online_price_without_tax", str(i, "_online_price", str(i, "price", "0")));
                it.addProperty("item_pricing", str(i, "item_pricing", str(c, "item_pricing", "")));
                it.addProperty("turn_on_time", str(i, "_online_turn_on_time", ""));
                items.add(it);
            }
            cat.add("category_item", items);
            a.add(cat);
        }
        return a;
    }

    private JsonObject outletItem(Store st, String rid, String id) {
        JsonObject i = st.byId(Store.ITEMS, id.trim());
        return i != null && rid.equals(str(i, "restaurant_id")) ? i : null;
    }

    /** Online stock of one item, or of a comma list (multiple_items "yes"). */
    private JsonElement itemStatus(Store st, Request r) {
        int n = 0;
        for (String id : r.s("item_id").split(",")) {
            JsonObject i = outletItem(st, r.s("restaurant_id"), id);
            if (i == null) continue;
            i.addProperty("_online_stock_status", stockStatus(r.s("status")));
            i.addProperty("_online_turn_on_time", r.s("turn_on_time"));
            n++;
        }
        return n > 0 ? Routes.success(1, "Item status updated") : Routes.success(0, "Item not found");
    }

    private JsonElement categoryStatus(Store st, Request r) {
        int n = 0;
        for (JsonObject i : st.where(Store.ITEMS, "cuisine_id", r.s("cat_id"))) {
            if (!r.s("restaurant_id").equals(str(i, "restaurant_id"))) continue;
            i.addProperty("_online_stock_status", stockStatus(r.s("status")));
            i.addProperty("_online_turn_on_time", r.s("turn_on_time"));
            n++;
        }
        return n > 0 ? Routes.success(1, "Category status updated") : Routes.success(0, "Category not found");
    }

    private JsonElement itemPrice(Store st, Request r) {
        JsonObject i = outletItem(st, r.s("restaurant_id"), r.s("item_id"));
        if (i == null) return Routes.success(0, "Item not found");
        if (Store.num(r.s("online_price")) <= 0) return Routes.success(0, "Enter a price");
        i.addProperty("_online_price", r.s("online_price"));
        return Routes.success(1, "Price updated");
    }

    /** PreModel list: every option of the outlet's variation groups with its online state. */
    private JsonElement onlineVariations(Store st, String rid) {
        JsonArray a = new JsonArray();
        for (JsonObject g : st.ofOutlet(Store.VARIATIONS, rid)) {
            if (!g.has("pref_category_data") || !g.get("pref_category_data").isJsonArray()) continue;
            for (JsonElement e : g.getAsJsonArray("pref_category_data")) {
                JsonObject p = e.getAsJsonObject();
                JsonObject pm = new JsonObject();
                pm.addProperty("preid", str(p, "pref_id"));
                pm.addProperty("prenm", str(p, "pref_name", ""));
                pm.addProperty("preprice", str(p, "online_pref_price", str(p, "pref_price", "0")));
                pm.addProperty("cat_name", str(g, "category_name", ""));
                pm.addProperty("catIds", str(g, "id"));
                pm.addProperty("pretype", str(g, "id"));
                pm.addProperty("type", str(g, "pref_type", "Multi"));
                pm.addProperty("online_stock_status", str(p, "online_stock_status", "in_stock"));
                a.add(pm);
            }
        }
        return a;
    }

    private JsonElement variationSet(Store st, Request r, String key, String value) {
        if ("online_pref_price".equals(key) && Store.num(value) <= 0) return Routes.success(0, "Enter a price");
        for (JsonObject g : st.ofOutlet(Store.VARIATIONS, r.s("restaurant_id"))) {
            if (!g.has("pref_category_data") || !g.get("pref_category_data").isJsonArray()) continue;
            for (JsonElement e : g.getAsJsonArray("pref_category_data")) {
                JsonObject p = e.getAsJsonObject();
                if (r.s("pref_id").equals(str(p, "pref_id"))) {
                    p.addProperty(key, value);
                    return Routes.success(1, "Variation updated");
                }
            }
        }
        return Routes.success(0, "Variation not found");
    }
}
