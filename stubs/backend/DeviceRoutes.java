/*
 * Part of the stand-in for the vendor's backend server (which can't be had here): the second
 * devices. The cloud kitchen display lists the outlet's orders (Store.ORDERS, as the counter sent
 * them, and the open server-table orders) whose dishes are not all served, marks dishes served and
 * shows the served ones as history;
 * the bill counter finds an unpaid barcode-receipt order by the timestamp printed in its barcode
 * and takes its payment; a temple counter checks a barcode order once; the customer display and
 * the kiosk read the outlet's ads. Served dish ids are kept on the order in "_served".
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static backend.Store.str;

public class DeviceRoutes implements Routes {

    @Override
    public void register(BackendServer server) {
        Store st = server.store();
        server.route("get_not_served_orders", r -> kitchenOrders(st, r.s("restaurant_id"), false));
        server.route("order_history", r -> kitchenOrders(st, r.s("restaurant_id"), true));
        server.route("serve_order", r -> serve(st, r));
        server.route("kitchen_mngr_logout", r -> kitchenLogout(st, r));
        server.route("get_barcode_payment_order_details", r -> barcodeOrder(st, r));
        server.route("barcode_payment_order_pay", r -> barcodePay(st, r));
        server.route("update_is_served", r -> checkOrder(st, r));
        server.route("get_ads", r -> ads(st, r));
    }

    // ---------------------------------------------------------------- kitchen display

    /** The id a dish line of an order goes by (the same as get_order_details gives it). */
    static String lineId(JsonObject order, JsonObject line, int n) {
        return str(line, "orderdetailid", str(order, "id") + "-" + n);
    }

    private static JsonArray served(JsonObject order) {
        JsonElement e = order.get("_served");
        if (e == null || !e.isJsonArray()) {
            JsonArray a = new JsonArray();
            order.add("_served", a);
            return a;
        }
        return e.getAsJsonArray();
    }

    /** The outlet's orders (ORDERS) and open table orders; a table order's lines are its "lines". */
    private static List<JsonObject> orders(Store st, String rid) {
        List<JsonObject> out = st.ofOutlet(Store.ORDERS, rid);
        out.addAll(st.ofOutlet(TableRoutes.TABLE_ORDERS, rid));
        return out;
    }

    private static JsonArray lines(JsonObject o) {
        return Store.jsonArray(o.get(o.has("order") ? "order" : "lines"));
    }

    /** KitchenOrderPojo list: orders still cooking (history = false) or fully served. */
    private JsonElement kitchenOrders(Store st, String rid, boolean history) {
        JsonArray out = new JsonArray();
        for (JsonObject o : orders(st, rid)) {
            if (CashRoutes.cancelled(o)) continue;
            JsonArray lines = lines(o);
            if (lines == null || lines.size() == 0) continue;
            JsonArray served = served(o);
            JsonArray details = new JsonArray();
            int n = 0, left = 0;
            for (JsonElement e : lines) {
                JsonObject l = e.getAsJsonObject();
                String id = lineId(o, l, ++n);
                if ("cancelled".equals(str(l, "_state"))) continue;
                boolean done = served.contains(new JsonPrimitive(id));
                if (!done) left++;
                if (done != history) continue;
                JsonObject d = new JsonObject();
                d.addProperty("orderdetailid", id);
                d.addProperty("dishid", str(l, "dishid", ""));
                d.addProperty("dishname", st.dishName(l));
                d.addProperty("quantity", str(l, "quantity", "1"));
                d.addProperty("weight", str(l, "weight", ""));
                d.addProperty("unit_name", str(l, "unit_sort_name", str(l, "unit_name", st.unitName(l))));
                d.addProperty("preflag", "false");
                d.addProperty("pref", str(l, "prenm", variations(l)));
                d.addProperty("comment", str(l, "dish_comment", str(l, "comment", "")));
                details.add(d);
            }
            if (history ? left > 0 : left == 0) continue;
            JsonObject k = new JsonObject();
            k.addProperty("id", str(o, "id"));
            k.addProperty("order_id", str(o, "id"));
            k.addProperty("order_no", str(o, "order_no", ""));
            k.addProperty("token", str(o, "token", str(o, "order_no", "")));
            k.addProperty("display_token", str(o, "display_token", ""));
            k.addProperty("order_time", str(o, "order_time", str(o, "start_time", Store.now())));
            k.addProperty("order_type", str(o, "order_type", ""));
            k.addProperty("cust_name", str(o, "cust_name", ""));
            JsonObject table = st.byId(Store.TABLES, str(o, "table_id", ""));
            k.addProperty("table_id", str(o, "table_id", ""));
            k.addProperty("table_name", table == null ? "" : str(table, "name", ""));
            k.addProperty("sitting", str(o, "sitting", ""));
            k.addProperty("payment_mode", OrderHistoryRoutes.modeName(st, o));
            k.addProperty("userid", str(o, "user_id", ""));
            JsonObject member = st.byId(Store.MEMBERS, str(o, "user_id", ""));
            k.addProperty("username", member == null ? str(o, "user_name", "") : str(member, "full_name", str(member, "user_name", "")));
            k.add("order_details", details);
            out.add(k);
        }
        return out;
    }

    /** A line's variations as the app writes them ("1 X Ghee,2 X Cheese"), from the preferences_data sent with it (a table line's preferences_json). */
    private static String variations(JsonObject line) {
        StringBuilder b = new StringBuilder();
        JsonArray pre = Store.jsonArray(line.get(line.has("preferences_data") ? "preferences_data" : "preferences_json"));
        if (pre != null) for (JsonElement e : pre)
            b.append(b.length() > 0 ? "," : "").append(str(e.getAsJsonObject(), "quantity", "1")).append(" X ").append(str(e.getAsJsonObject(), "name", ""));
        return b.toString();
    }

    /** Marks the given dish ids served (comma separated); success 0 when none of them is known. */
    private JsonElement serve(Store st, Request r) {
        List<String> ids = new ArrayList<>(Arrays.asList(r.s("order_detail_ids").split(",")));
        ids.removeIf(s -> s.trim().isEmpty());
        int marked = 0;
        for (JsonObject o : orders(st, r.s("restaurant_id"))) {
            JsonArray lines = lines(o);
            if (lines == null) continue;
            int n = 0;
            for (JsonElement e : lines) {
                String id = lineId(o, e.getAsJsonObject(), ++n);
                if (ids.contains(id.trim())) {
                    JsonArray served = served(o);
                    if (!served.contains(new JsonPrimitive(id))) served.add(id);
                    marked++;
                }
            }
        }
        return marked > 0 ? Routes.success(1, "Order served") : Routes.success(0, "Order not found");
    }

    private JsonElement kitchenLogout(Store st, Request r) {
        JsonObject m = st.byId(Store.MEMBERS, r.s("user_id"));
        if (m == null || !r.s("restaurant_id").equals(str(m, "restaurant_id")))
            return Routes.success(0, "User not found");
        m.addProperty("_logged_in", "false");
        m.addProperty("_device_id", "");
        return Routes.success(1, "Logout successfully");
    }

    // ---------------------------------------------------------------- bill counter

    private JsonObject byTimestamp(Store st, String rid, String timestamp) {
        for (JsonObject o : st.ofOutlet(Store.ORDERS, rid))
            if (!timestamp.isEmpty() && timestamp.equals(str(o, "order_timestamp", ""))) return o;
        return null;
    }

    /** Order_DetailsPojo of an unpaid barcode order; an object without order_id when there is none. */
    private JsonElement barcodeOrder(Store st, Request r) {
        JsonObject o = byTimestamp(st, r.s("restaurant_id"), r.s("order_timestamp").trim());
        JsonObject none = new JsonObject();
        if (o == null || CashRoutes.cancelled(o)) {
            none.addProperty("message", "Order not found");
            return none;
        }
        if (!"unpaid".equals(str(o, "payment_status", ""))) {
            none.addProperty("message", "Order already paid");
            return none;
        }
        return OrderHistoryRoutes.details(st, o);
    }

    private JsonElement barcodePay(Store st, Request r) {
        JsonObject o = st.byId(Store.ORDERS, r.s("orderid"));
        if (o == null || !r.s("restaurant_id").equals(str(o, "restaurant_id")) || CashRoutes.cancelled(o))
            return Routes.success(0, "Order not found");
        if (!"unpaid".equals(str(o, "payment_status", "")))
            return Routes.success(0, "Order already paid");
        if (r.s("pay_mode").isEmpty())
            return Routes.success(0, "Payment mode required");
        for (String k : new String[]{"cash", "return_cash", "pay_mode", "grand_total", "rounding_json"})
            o.addProperty(k, r.s(k));
        // the wallet pays from the first card of the customer the request names (TokenPayDialog)
        if ("-6".equals(r.s("pay_mode"))) for (JsonObject c : st.ofOutlet(CustomerRoutes.CUSTOMERS, r.s("restaurant_id"))) {
            if (r.s("cust_phone").isEmpty() || !r.s("cust_phone").equals(str(c, "phone_no"))) continue;
            List<JsonObject> cards = st.where(CustomerRoutes.CARDS, "customer_id", str(c, "id"));
            if (!cards.isEmpty()) o.addProperty("customer_membership_id", str(cards.get(0), "id"));
            break;
        }
        o.addProperty("payment_status", "paid");
        o.addProperty("paid_at", Store.now());
        PaymentRoutes.settle(st, o);
        return Routes.success(1, "Payment done");
    }

    /** A temple counter lets each barcode order through once. */
    private JsonElement checkOrder(Store st, Request r) {
        JsonObject o = byTimestamp(st, r.s("restaurant_id"), r.s("order_timestamp").trim());
        if (o == null || CashRoutes.cancelled(o)) return Routes.success(0, "Invalid order");
        if ("yes".equals(str(o, "is_served", ""))) return Routes.success(0, "Order already served");
        o.addProperty("is_served", "yes");
        return Routes.success(1, "success");
    }

    // ---------------------------------------------------------------- ads

    /** Image urls the outlet shows on its customer display and kiosk ("ads" on the outlet row). */
    private JsonElement ads(Store st, Request r) {
        JsonObject outlet = st.outlet(r.s("restaurant_id"));
        JsonArray ads = outlet == null ? null : Store.jsonArray(outlet.get("ads"));
        return ads == null ? new JsonArray() : ads;
    }
}
