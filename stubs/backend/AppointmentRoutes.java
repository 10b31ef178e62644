/*
 * Part of the stand-in for the vendor's backend server (which can't be had here): what the order
 * screen of a service outlet asks about appointments and packages. A customer's package is a
 * sale line (Store.ORDERS, matched by the customer's phone) of an item of type "package", whose
 * services and quantities the item carries (package_item). Its services are booked by
 * appointments (OrderHistoryRoutes.APPOINTMENTS) whose lines name the package (pack_id) and the
 * order it was bought with (order_id): booked while the appointment waits ("6", "1"), used once
 * it is under way or done ("5", "3"); a cancelled one ("4") gives them back.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static backend.Store.num;
import static backend.Store.str;

public class AppointmentRoutes implements Routes {

    @Override
    public void register(BackendServer server) {
        Store st = server.store();
        server.route("get_customer_current_package", r -> packages(st, r.s("cust_id"), true));
        server.route("get_customer_package_history", r -> packages(st, r.s("cust_id"), false));
        server.route("get_appointment_list_from_time_slot", r -> inSlot(st, r));
    }

    /** CustPackPojo rows of the customer; current ones only while a service is left. */
    private JsonElement packages(Store st, String custId, boolean current) {
        JsonArray a = new JsonArray();
        JsonObject c = st.byId(CustomerRoutes.CUSTOMERS, custId);
        if (c == null || str(c, "phone_no", "").isEmpty()) return a;
        String rid = str(c, "restaurant_id", "");
        for (JsonObject o : st.ofOutlet(Store.ORDERS, rid)) {
            if (CashRoutes.cancelled(o) || !str(c, "phone_no").equals(str(o, "cust_phone", ""))) continue;
            JsonArray lines = Store.jsonArray(o.get("order"));
            if (lines == null) continue;
            for (JsonElement e : lines) {
                JsonObject line = e.getAsJsonObject();
                JsonObject item = st.byId(Store.ITEMS, str(line, "dishid", ""));
                JsonArray services = item == null ? null : Store.jsonArray(item.get("package_item"));
                if (services == null || !"package".equals(str(item, "item_type"))) continue;
                JsonObject pack = new JsonObject();
                pack.addProperty("package_id", str(item, "id"));
                pack.addProperty("package_name", str(item, "dish_name", ""));
                pack.addProperty("main_order_id", str(o, "id"));
                JsonArray items = new JsonArray();
                int left = 0;
                for (JsonElement s : services) {
                    JsonObject p = packItem(st, rid, o, item, s.getAsJsonObject(), num(str(line, "quantity", "1")));
                    left += (int) num(str(p, "remaining_qty"));
                    items.add(p);
                }
                pack.add("package_item", items);
                if (!current || left > 0) a.add(pack);
            }
        }
        return a;
    }

    /** PackageItemPojo: one service of a package with what the appointments booked and used of it. */
    private JsonObject packItem(Store st, String rid, JsonObject order, JsonObject pack, JsonObject service, double packs) {
        int qty = (int) (num(str(service, "qty", "1")) * Math.max(1, packs));
        String itemId = str(service, "item_id", str(service, "dishid", ""));
        JsonArray used = new JsonArray(), booked = new JsonArray();
        int usedQty = 0, bookedQty = 0;
        for (JsonObject a : st.ofOutlet(OrderHistoryRoutes.APPOINTMENTS, rid)) {
            String status = OrderHistoryRoutes.status(a);
            if (status.equals("4")) continue;
            JsonArray lines = Store.jsonArray(a.get("order"));
            if (lines == null) continue;
            for (JsonElement e : lines) {
                JsonObject l = e.getAsJsonObject();
                if (!str(pack, "id").equals(str(l, "pack_id")) || !str(order, "id").equals(str(l, "order_id"))
                        || !itemId.equals(str(l, "dishid"))) continue;
                int n = (int) num(str(l, "quantity", "1"));
                JsonObject h = new JsonObject();
                h.addProperty("item_qty", String.valueOf(n));
                h.addProperty("order_id", str(a, "id"));
                h.addProperty("order_no", str(a, "order_no", ""));
                h.addProperty("restaurant_id", rid);
                h.addProperty("rest_unique_id", str(a, "rest_unique_id", ""));
                h.addProperty("appointment_start_time", str(a, "appointment_start_time", ""));
                h.addProperty("appointment_end_time", str(a, "appointment_end_time", ""));
                if (status.equals("6") || status.equals("1")) {
                    bookedQty += n;
                    booked.add(h);
                } else {
                    usedQty += n;
                    used.add(h);
                }
            }
        }
        JsonObject p = new JsonObject();
        p.addProperty("item_id", itemId);
        JsonObject item = st.byId(Store.ITEMS, itemId);
        p.addProperty("item_name", str(service, "item_name", item == null ? "" : str(item, "dish_name", "")));
        p.addProperty("qty", String.valueOf(qty));
        p.addProperty("used_qty", String.valueOf(usedQty));
        p.addProperty("booked_qty", String.valueOf(bookedQty));
        p.addProperty("remaining_qty", String.valueOf(Math.max(0, qty - usedQty - bookedQty)));
        p.add("used_qty_list", used);
        p.add("booked_qty_list", booked);
        return p;
    }

    /** Order_DetailsPojo rows: the open appointments of the outlet that overlap the time asked for. */
    private JsonElement inSlot(Store st, Request r) {
        String from = r.s("appointment_start_time"), to = r.s("appointment_end_time");
        if (to.compareTo(from) <= 0) to = from;
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject a : st.ofOutlet(OrderHistoryRoutes.APPOINTMENTS, r.s("restaurant_id"))) {
            String s = OrderHistoryRoutes.status(a);
            if (s.equals("3") || s.equals("4")) continue;
            String start = str(a, "appointment_start_time", ""), end = str(a, "appointment_end_time", "");
            if (end.compareTo(start) <= 0) end = start;
            boolean overlaps = start.equals(from) || (start.compareTo(to) < 0 && end.compareTo(from) > 0);
            if (overlaps) found.add(a);
        }
        JsonArray out = new JsonArray();
        for (JsonObject a : found) out.add(OrderHistoryRoutes.details(st, a));
        return out;
    }
}
