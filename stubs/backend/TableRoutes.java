/*
 * Part of the stand-in for the vendor's backend server (which can't be had here): dine-in with
 * server tables. A table order lives in TABLE_ORDERS while its table is occupied (lines in its
 * "lines" array, OrderDetailPojo keys); finishing it moves it to ORDERS and frees the table.
 * Captain devices send their lines with status "-1" (pending) and the POS accepts them.
 * Offline dine-in orders uploaded later go straight to ORDERS. finedine_update_discount keeps the
 * bill discount, offer and service charge on the open order, and its paid order carries them.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static backend.Store.num;
import static backend.Store.str;

public class TableRoutes implements Routes {

    /** Open table orders (one per occupied table). */
    public static final String TABLE_ORDERS = "table_orders";

    @Override
    public void register(BackendServer server) {
        Store st = server.store();
        server.route("get_all_tables_new", r -> allTables(st, r.s("restaurant_id")));
        server.route("get_inactive_tables", r -> tablesByStatus(st, r.s("restaurant_id"), "inactive"));
        server.route("get_active_tables", r -> activeTables(st, r.s("restaurant_id")));
        server.route("start_new_order", r -> startOrder(st, r));
        server.route("finedine_get_order_by_orderid", r -> orderData(st, r));
        server.route("accept_capto_dinein_order", r -> acceptCapto(st, r));
        server.route("finedine_update_order", r -> updateOrder(st, r));
        server.route("finedine_cancel_dish", r -> cancelDish(st, r));
        server.route("finedine_change_table", r -> changeTable(st, r));
        server.route("finedine_finish_order", r -> finishOrder(st, r));
        server.route("finedine_update_discount", r -> updateDiscount(st, r));
        server.route("finedine_cancel_order", r -> cancelOrder(st, r));
        server.route("dinein_offline_order_add", r -> offlineOrder(st, r));
    }

    // ---------------------------------------------------------------- tables

    private static JsonObject table(Store st, String rid, String id) {
        JsonObject t = st.byId(Store.TABLES, id);
        return t != null && rid.equals(str(t, "restaurant_id")) ? t : null;
    }

    private static JsonObject openOrderOf(Store st, String tableId) {
        for (JsonObject o : st.where(TABLE_ORDERS, "table_id", tableId)) return o;
        return null;
    }

    /** TablePojo rows; an occupied table carries its order as order_data. */
    private JsonElement allTables(Store st, String rid) {
        JsonArray a = SyncRoutes.tables(st, rid);
        for (JsonElement e : a) {
            JsonObject t = e.getAsJsonObject();
            JsonObject o = openOrderOf(st, str(t, "id"));
            if (o != null) t.add("order_data", activeView(st, o));
        }
        return a;
    }

    private JsonElement tablesByStatus(Store st, String rid, String status) {
        JsonArray out = new JsonArray();
        for (JsonElement e : SyncRoutes.tables(st, rid)) {
            if (status.equals(str(e.getAsJsonObject(), "status"))) out.add(e);
        }
        return out;
    }

    /** ActiveTablePojo rows: every open order of the outlet. */
    private JsonElement activeTables(Store st, String rid) {
        JsonArray a = new JsonArray();
        for (JsonObject o : st.ofOutlet(TABLE_ORDERS, rid)) a.add(activeView(st, o));
        return a;
    }

    private static JsonObject activeView(Store st, JsonObject o) {
        JsonObject t = st.byId(Store.TABLES, str(o, "table_id"));
        JsonObject v = new JsonObject();
        v.addProperty("order_id", str(o, "id"));
        v.addProperty("table_id", (int) num(str(o, "table_id")));
        v.addProperty("table_name", t == null ? "" : str(t, "name"));
        v.addProperty("pin", t == null ? "" : str(t, "pin", ""));
        for (String k : new String[]{"order_no", "token", "display_token", "start_time", "user_id", "username",
                "no_of_people", "custnm", "custph", "sitting", "extra_json", "merge_tbl"}) {
            v.addProperty(k, str(o, k, ""));
        }
        int pending = 0, dishes = 0;
        for (JsonObject l : lines(o)) {
            if ("-1".equals(str(l, "status"))) pending++;
            dishes++;
        }
        v.addProperty("amount", Store.money(amount(o)));
        v.addProperty("pendingCount", pending);
        v.addProperty("total_dish", dishes);
        v.addProperty("receiptCnt", (int) num(str(o, "printcnt")));
        return v;
    }

    /** Whether captain lines wait at an open table of the outlet for the POS to accept them. */
    static boolean captainLinesPending(Store st, String rid) {
        for (JsonObject o : st.ofOutlet(TABLE_ORDERS, rid))
            for (JsonObject l : lines(o)) if ("-1".equals(str(l, "status"))) return true;
        return false;
    }

    private static List<JsonObject> lines(JsonObject o) {
        List<JsonObject> out = new java.util.ArrayList<>();
        for (JsonElement e : o.getAsJsonArray("lines")) {
            JsonObject l = e.getAsJsonObject();
            if (!"cancelled".equals(str(l, "_state"))) out.add(l);
        }
        return out;
    }

    private static double amount(JsonObject o) {
        double a = 0;
        for (JsonObject l : lines(o)) a += num(str(l, "price")) - num(str(l, "discount_amount"));
        return a;
    }

    // ---------------------------------------------------------------- orders

    /** StartOrderPojo: "1" with the new order id, or "3" when the table is already occupied. */
    private JsonElement startOrder(Store st, Request r) {
        String rid = r.s("restaurant_id");
        JsonObject t = table(st, rid, r.s("table_id"));
        JsonObject reply = new JsonObject();
        if (t == null) {
            reply.addProperty("success", "0");
            reply.addProperty("message", "Table not found");
            return reply;
        }
        if (openOrderOf(st, str(t, "id")) != null) {
            reply.addProperty("success", "3");
            reply.addProperty("message", str(t, "name") + " is already active");
            return reply;
        }
        String orderNo = r.s("order_no");
        if (orderNo.isEmpty()) orderNo = String.valueOf(StaffRoutes.lastOrderNo(st, rid) + 1);
        JsonObject o = new JsonObject();
        o.addProperty("restaurant_id", rid);
        o.addProperty("table_id", str(t, "id"));
        o.addProperty("user_id", r.s("user_id"));
        JsonObject m = st.byId(Store.MEMBERS, r.s("user_id"));
        o.addProperty("username", m == null ? "" : str(m, "full_name", str(m, "user_name", "")));
        o.addProperty("order_no", orderNo);
        o.addProperty("token", r.s("token"));
        o.addProperty("display_token", r.s("display_token"));
        o.addProperty("no_of_people", r.s("no_of_people"));
        // the customer a captain device starts the table with
        o.addProperty("custnm", r.s("custnm"));
        o.addProperty("custph", r.s("custph"));
        o.addProperty("platform_type", r.s("platform_type"));
        o.addProperty("start_time", startTime(r.s("order_timestamp")));
        o.addProperty("printcnt", "0");
        o.addProperty("extra_json", "");
        o.add("lines", new JsonArray());
        st.insert(TABLE_ORDERS, o);
        t.addProperty("status", "active");
        reply.addProperty("success", "1");
        reply.addProperty("message", "Order started");
        reply.addProperty("orderid", str(o, "id"));
        reply.addProperty("orderno", orderNo);
        reply.addProperty("token", r.s("token"));
        reply.addProperty("display_token", r.s("display_token"));
        return reply;
    }

    private static String startTime(String millis) {
        Date d = new Date();
        try {
            if (!millis.isEmpty()) d = new Date(Long.parseLong(millis));
        } catch (NumberFormatException ignored) {
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(d);
    }

    private static JsonObject order(Store st, Request r, String key) {
        JsonObject o = st.byId(TABLE_ORDERS, r.s(key));
        return o != null && r.s("restaurant_id").equals(str(o, "restaurant_id")) ? o : null;
    }

    /** OrderData with its lines (OrderDetailPojo). */
    private JsonElement orderData(Store st, Request r) {
        JsonObject o = order(st, r, "orderid");
        if (o == null) return new JsonObject();
        JsonObject d = new JsonObject();
        for (String k : new String[]{"token", "display_token", "order_no", "discount", "bill_amt_discount",
                "extra_json", "offer_name", "offer_id", "tip", "service_charge"}) {
            d.addProperty(k, str(o, k, ""));
        }
        d.addProperty("printcnt", (int) num(str(o, "printcnt")));
        JsonArray a = new JsonArray();
        for (JsonObject l : lines(o)) a.add(Store.view(l));
        d.add("order_detail", a);
        return d;
    }

    /** Pending captain lines become ordinary lines; the order takes the POS token. */
    private JsonElement acceptCapto(Store st, Request r) {
        JsonObject o = order(st, r, "orderid");
        if (o == null) return Routes.success(0, "Order not found");
        List<String> ids = Arrays.asList(r.s("order_details_id").split("\\s*,\\s*"));
        for (JsonObject l : lines(o)) {
            if ("-1".equals(str(l, "status")) && (r.s("order_details_id").isEmpty() || ids.contains(str(l, "orderdetailid"))))
                l.addProperty("status", "0");
        }
        if (str(o, "token", "").isEmpty()) {
            o.addProperty("token", r.s("token"));
            o.addProperty("display_token", r.s("display_token"));
            if (!r.s("order_no").isEmpty()) o.addProperty("order_no", r.s("order_no"));
        }
        return Routes.success(1, "Items accepted");
    }

    /** DineInOrderPojo: a line with kot_no changes that sent line, any other line is added. */
    private JsonElement updateOrder(Store st, Request r) {
        JsonObject b = r.body();
        JsonObject o = st.byId(TABLE_ORDERS, str(b, "orderid"));
        if (o == null || !str(b, "restaurant_id", "").equals(str(o, "restaurant_id")))
            return Routes.status(418, "Order is not open");
        JsonArray items = b.has("order") && b.get("order").isJsonArray() ? b.getAsJsonArray("order") : new JsonArray();
        for (JsonElement e : items) {
            JsonObject i = e.getAsJsonObject();
            JsonObject line = null;
            String kot = str(i, "kot_no", "");
            if (!kot.isEmpty()) {
                for (JsonObject l : lines(o)) if (kot.equals(str(l, "orderdetailid"))) line = l;
            }
            if (line == null) {
                line = new JsonObject();
                line.addProperty("orderdetailid", st.nextId("table_order_lines"));
                String status = str(i, "status", "0");
                line.addProperty("status", status.isEmpty() ? "0" : status);
                line.addProperty("user_id", str(b, "user_id", ""));
                o.getAsJsonArray("lines").add(line);
            }
            JsonObject item = st.byId(Store.ITEMS, str(i, "dishid"));
            JsonObject cat = item == null ? null : st.byId(Store.CATEGORIES, str(item, "cuisine_id"));
            line.addProperty("dishid", str(i, "dishid"));
            line.addProperty("dishname", str(i, "dish_name", item == null ? "" : str(item, "dish_name", "")));
            line.addProperty("second_dish_name", str(i, "second_dish_name", ""));
            line.addProperty("cusineid", item == null ? "" : str(item, "cuisine_id", ""));
            line.addProperty("cusinenm", cat == null ? "" : str(cat, "cuisine_name", ""));
            line.addProperty("sold_by", item == null ? "each" : str(item, "sold_by", "each").isEmpty() ? "each" : str(item, "sold_by"));
            line.addProperty("quantity", str(i, "quantity", "1"));
            line.addProperty("price", str(i, "price", "0"));
            line.addProperty("priceperdish", str(i, "price_per_dish", ""));
            line.addProperty("price_without_tax", str(i, "price_without_tax", ""));
            line.addProperty("price_per_dish_without_tax", str(i, "price_per_dish_without_tax", ""));
            line.addProperty("discount_amount", str(i, "discount", ""));
            line.addProperty("comment", str(i, "dish_comment", ""));
            line.addProperty("pref", str(i, "preferencesid", ""));
            line.addProperty("weight", str(i, "weight", "0"));
            line.addProperty("unit_id", str(i, "unit_id", "0"));
            line.addProperty("display_name", st.unitName(line));
            line.addProperty("hsn_no", item == null ? "" : str(item, "hsn_no", ""));
            // a combo's items, as the item holds them
            JsonArray combo = item == null ? null : Store.jsonArray(item.get("combo_item"));
            line.addProperty("combo_flag", combo != null && combo.size() > 0 ? "true" : "false");
            line.add("combo_item", combo == null ? new JsonArray() : combo.deepCopy());
            if (i.has("preferences_data") && i.get("preferences_data").isJsonArray())
                line.add("preferences_json", i.get("preferences_data"));
            if (i.has("taxes_data") && i.get("taxes_data").isJsonArray())
                line.add("taxes_data", i.get("taxes_data"));
        }
        return Routes.status(200, "Order updated");
    }

    /** finedine_cancel_dish answers 0 when the line is cancelled. */
    private JsonElement cancelDish(Store st, Request r) {
        for (JsonObject o : st.ofOutlet(TABLE_ORDERS, r.s("restaurant_id"))) {
            for (JsonObject l : lines(o)) {
                if (r.s("orderdetailid").equals(str(l, "orderdetailid"))) {
                    l.addProperty("_state", "cancelled");
                    return Routes.success(0, "Item cancelled");
                }
            }
        }
        return Routes.success(1, "Item not found");
    }

    /** finedine_change_table answers 0 when the order moved to the (free) new table. */
    private JsonElement changeTable(Store st, Request r) {
        String rid = r.s("restaurant_id");
        JsonObject o = order(st, r, "orderid");
        JsonObject oldT = table(st, rid, r.s("oldtableid"));
        JsonObject newT = table(st, rid, r.s("newtableid"));
        if (o == null || oldT == null || !str(oldT, "id").equals(str(o, "table_id")))
            return Routes.success(1, "Order not found on this table");
        if (newT == null) return Routes.success(1, "Table not found");
        if (openOrderOf(st, str(newT, "id")) != null) return Routes.success(1, str(newT, "name") + " is already active");
        o.addProperty("table_id", str(newT, "id"));
        oldT.addProperty("status", "inactive");
        newT.addProperty("status", "active");
        return Routes.success(0, "Table changed");
    }

    /** SendTableOrderPojo: the order is paid, filed with the outlet's orders, the table freed (0). */
    private JsonElement finishOrder(Store st, Request r) {
        JsonObject b = r.body();
        JsonObject o = st.byId(TABLE_ORDERS, str(b, "orderid"));
        if (o == null || !str(b, "restaurant_id", "").equals(str(o, "restaurant_id")))
            return Routes.success(1, "Order not found");
        JsonObject done = new JsonObject();
        done.addProperty("restaurant_id", str(o, "restaurant_id"));
        done.addProperty("order_type", "dinein");
        done.addProperty("table_order_id", str(o, "id"));
        for (String k : new String[]{"table_id", "order_no", "token", "display_token", "user_id", "no_of_people", "platform_type"})
            done.addProperty(k, str(o, k, ""));
        done.addProperty("order_time", str(o, "start_time"));
        done.addProperty("end_time", Store.now());
        // the bill discount and service charge kept on the open order (finedine_update_discount)
        for (String k : new String[]{"discount", "offer_id", "offer_name", "bill_amt_discount", "service_charge"})
            if (o.has(k)) done.addProperty(k, str(o, k));
        for (String k : new String[]{"total_amt", "grand_total", "pay_mode", "cash", "return_cash", "cust_name",
                "cust_phone", "cust_email", "cust_address", "order_comment", "is_split", "total_split", "tip"})
            done.addProperty(k, str(b, k, ""));
        JsonArray order = new JsonArray(), cancelled = new JsonArray();
        for (JsonElement e : o.getAsJsonArray("lines")) {
            JsonObject l = e.getAsJsonObject();
            if ("cancelled".equals(str(l, "_state"))) cancelled.add(l);
            else {
                JsonObject v = Store.view(l);
                // a finished order's lines keep their variations under the key the order details read
                if (l.has("preferences_json")) v.add("preferences_data", l.get("preferences_json"));
                // and its discount and note under the keys the order details and the reports read
                v.addProperty("discount", str(l, "discount_amount", ""));
                v.addProperty("dish_comment", str(l, "comment", ""));
                order.add(v);
            }
        }
        done.add("order", order);
        done.add("_cancelled_lines", cancelled);   // lines cancelled after their KOT, for the cancelled KOT list
        if (o.has("_served")) done.add("_served", o.get("_served"));   // dishes the kitchen display served
        done.add("taxes", b.has("taxes") && b.get("taxes").isJsonArray() ? b.get("taxes") : new JsonArray());
        done.add("split_data", b.has("split_data") && b.get("split_data").isJsonArray() ? b.get("split_data") : new JsonArray());
        done.addProperty("order_status", "completed");
        st.insert(Store.ORDERS, done);
        free(st, o);
        return Routes.success(0, "Order finished");
    }

    /** finedine_update_discount: the bill discount, its offer(s) and the service charge kept on the open order. */
    private JsonElement updateDiscount(Store st, Request r) {
        JsonObject o = order(st, r, "order_id");
        if (o == null) return Routes.success(0, "Order not found");
        o.addProperty("discount", r.s("discount_data"));
        o.addProperty("offer_id", r.s("offer_id"));
        o.addProperty("bill_amt_discount", r.s("bill_amt_discount"));
        o.addProperty("service_charge", r.s("service_charge"));
        List<String> names = new java.util.ArrayList<>();
        for (String id : r.s("offer_id").split(","))
            if (st.byId(Store.OFFERS, id.trim()) != null) names.add(str(st.byId(Store.OFFERS, id.trim()), "name"));
        o.addProperty("offer_name", String.join(",", names));
        return Routes.success(1, "Discount updated");
    }

    /** finedine_cancel_order: the open order is dropped and its table freed (0). */
    private JsonElement cancelOrder(Store st, Request r) {
        JsonObject o = order(st, r, "orderid");
        if (o == null) return Routes.success(1, "Order not found");
        free(st, o);
        return Routes.success(0, "Order cancelled");
    }

    private static void free(Store st, JsonObject o) {
        JsonObject t = st.byId(Store.TABLES, str(o, "table_id"));
        if (t != null) t.addProperty("status", "inactive");
        st.list(TABLE_ORDERS).remove(o);
    }

    /** SendOfflineOrderPojo: a finished local-table order, filed with the outlet's orders (200). */
    private JsonElement offlineOrder(Store st, Request r) {
        JsonObject b = r.body();
        String rid = str(b, "restaurant_id", "");
        if (st.outlet(rid) == null) return Routes.status(418, "Unknown outlet");
        for (JsonObject o : st.ofOutlet(Store.ORDERS, rid)) {
            // the same offline order uploaded twice is kept once
            if (str(b, "orderid", "").equals(str(o, "offline_orderid")) && str(b, "order_no", "").equals(str(o, "order_no")))
                return Routes.status(200, "Order already uploaded");
        }
        JsonObject done = b.deepCopy();
        done.remove("id");
        done.addProperty("offline_orderid", str(b, "orderid", ""));
        done.remove("orderid");
        done.addProperty("order_type", "dinein");
        st.insert(Store.ORDERS, done);
        return Routes.status(200, "Order uploaded");
    }
}
