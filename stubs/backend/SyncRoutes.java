/*
 * Part of the stand-in for the vendor's backend server (which can't be had here): the reads of
 * the sync chain that runs after every login (WaiterAdapter / SyncDialog): outlet settings
 * (sync_data), categories, the full menu with variations, modifiers and combos, payment modes,
 * units, taxes, item comments, category and time groups, offers, tables and sections, low stock.
 * Everything is read from the Store that the item master and the other parts write. POST
 * stub_timing_group (restaurant_id, name, description, start_time, end_time "HH:mm:ss",
 * occurrence_all_day true/false, occurrence_days e.g. "1,2,3" with 0 for Sunday) stands for the
 * vendor's panel adding a timing group; it answers the group's id, which a bill-amount offer names.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

import static backend.Store.str;

public class SyncRoutes implements Routes {

    @Override
    public void register(BackendServer server) {
        Store st = server.store();
        server.route("sync_data", r -> settings(st, r));
        server.route("get_cuisine_by_restaurant", r -> MasterDataRoutes.categories(st, r.s("restaurant_id"), false));
        server.route("get_all_dish_modifier_new", r -> menu(st, r.s("restaurant_id")));
        server.route("payment_mode", r -> payModes(st, r.s("restaurant_id")));
        server.route("get_unit_list", r -> unitPairs(st));
        server.route("get_rest_pref", r -> preferences(st, r.s("restaurant_id")));
        server.route("get_item_comments", r -> Store.array(st.ofOutlet(Store.ITEM_COMMENTS, st.outletOf(r))));
        server.route("get_category_groups", r -> Store.array(st.ofOutlet(Store.CATEGORY_GROUPS, r.s("restaurant_id"))));
        server.route("get_timing_group", r -> Store.array(st.ofOutlet(Store.TIME_GROUPS, st.outletOf(r))));
        // the vendor's panel adds a timing group (TimeGroupPojo) that a bill-amount offer names
        server.route("stub_timing_group", r -> {
            if (st.outlet(r.s("restaurant_id")) == null) return Routes.success(0, "Unknown outlet");
            JsonObject g = new JsonObject();
            for (String k : new String[]{"restaurant_id", "name", "description", "start_time", "end_time", "occurrence_all_day", "occurrence_days"})
                g.addProperty(k, r.s(k));
            st.insert(Store.TIME_GROUPS, g);
            st.touch(r.s("restaurant_id"));
            JsonObject o = Routes.success(1, "Timing group added");
            o.addProperty("id", str(g, "id"));
            return o;
        });
        server.route("get_bill_amt_offer_data", r -> offers(st, r.s("restaurant_id"), "bill"));
        server.route("get_loyalty_offer_data", r -> offers(st, r.s("restaurant_id"), "loyalty"));
        server.route("get_alltables", r -> tables(st, r.s("restaurant_id")));
        server.route("get_all_section", r -> Store.array(st.ofOutlet(Store.SECTIONS, r.s("restaurant_id"))));
        server.route("low_stock_item_list", r -> lowStock(st, r.s("restaurant_id")));
    }

    /** RoundingPojo: the outlet's settings, and whether its data changed since last_updated. */
    private JsonElement settings(Store st, Request r) {
        JsonObject outlet = st.outlet(r.s("restaurant_id"));
        if (outlet == null) return new JsonObject();
        JsonObject o = AuthRoutes.restaurantView(st, outlet);
        // RoundingPojo reads these two settings as lists: the custom fields (JSON) and the EDC terminals
        o.add("customer_custom_fields", list(str(outlet, "customer_custom_fields", ""), false));
        o.add("edc_terminal_id", list(str(outlet, "edc_terminal_id", ""), true));
        String last = r.s("last_updated");
        String changed = str(outlet, "_data_updated_at", "");
        // times are "yyyy-MM-dd HH:mm:ss", so text order is time order
        o.addProperty("is_data_updated", !last.isEmpty() && last.compareTo(changed) > 0 ? "no" : "yes");
        return o;
    }

    /** A stored list setting as a JSON array: JSON text as it is, else comma-separated values. */
    private static JsonArray list(String value, boolean commaSeparated) {
        String v = value.trim();
        if (v.startsWith("[")) return com.google.gson.JsonParser.parseString(v).getAsJsonArray();
        JsonArray a = new JsonArray();
        if (commaSeparated) for (String s : v.split(",")) if (!s.trim().isEmpty()) a.add(s.trim());
        return a;
    }

    /** DishPojo list: every item of the outlet, combos included. */
    private JsonElement menu(Store st, String rid) {
        JsonArray a = new JsonArray();
        for (JsonObject i : st.ofOutlet(Store.ITEMS, rid)) a.add(MasterDataRoutes.dish(st, i));
        return a;
    }

    private JsonElement payModes(Store st, String rid) {
        JsonArray a = new JsonArray();
        for (JsonObject p : st.ofOutlet(Store.PAY_MODES, rid)) {
            JsonObject o = new JsonObject();
            o.addProperty("id", str(p, "id"));
            o.addProperty("type", str(p, "type"));
            o.addProperty("is_rounding_on", str(p, "is_rounding_on", "off"));
            o.addProperty("per_charge", str(p, "per_charge", "0"));
            o.addProperty("fc_wallet_type", str(p, "fc_wallet_type", ""));
            a.add(o);
        }
        return a;
    }

    /** UnitPojo: each purchase unit with each used unit of the same kind, and how many fit. */
    private JsonElement unitPairs(Store st) {
        JsonArray a = new JsonArray();
        List<JsonObject> units = st.list(Store.UNITS);
        for (JsonObject p : units) {
            for (JsonObject u : units) {
                if (!str(p, "unit_type").equals(str(u, "unit_type"))) continue;
                double ratio = Store.num(str(p, "unit_value")) / Math.max(1e-9, Store.num(str(u, "unit_value")));
                JsonObject o = new JsonObject();
                o.addProperty("purchased_unit_id", str(p, "id"));
                o.addProperty("purchased_unit_name", str(p, "unit_name"));
                o.addProperty("purchased_unit_display_name", str(p, "unit_name"));
                o.addProperty("used_unit_id", str(u, "id"));
                o.addProperty("used_unit_name", str(u, "unit_name"));
                o.addProperty("used_unit_display_name", str(u, "unit_name"));
                o.addProperty("used_unit", ratio == Math.rint(ratio) ? String.valueOf((long) ratio) : String.valueOf(ratio));
                a.add(o);
            }
        }
        return a;
    }

    /** PreferencePojo list: the outlet's taxes (tax_amount "1" = price includes the tax). */
    public static JsonArray preferences(Store st, String rid) {
        JsonArray a = new JsonArray();
        for (JsonObject t : st.ofOutlet(Store.TAXES, rid)) {
            JsonObject o = new JsonObject();
            o.addProperty("id", str(t, "id"));
            o.addProperty("text", str(t, "name"));
            o.addProperty("value", str(t, "percentage"));
            o.addProperty("tax_amount", str(t, "item_pricing", "0"));
            a.add(o);
        }
        return a;
    }

    private JsonElement offers(Store st, String rid, String type) {
        JsonArray a = new JsonArray();
        for (JsonObject o : st.ofOutlet(Store.OFFERS, rid)) {
            if (!type.equals(str(o, "type"))) continue;
            JsonObject v = Store.view(o);
            // a partner's offer (LoyaltyRoutes) is listed under its own offer type
            if (o.has("_offer_type")) v.addProperty("type", str(o, "_offer_type"));
            a.add(v);
        }
        return a;
    }

    /** TablePojo list of the outlet, with their section names. */
    public static JsonArray tables(Store st, String rid) {
        JsonArray a = new JsonArray();
        for (JsonObject t : st.ofOutlet(Store.TABLES, rid)) {
            JsonObject o = Store.view(t);
            JsonObject s = st.byId(Store.SECTIONS, str(t, "section_id"));
            o.addProperty("section_name", s == null ? "" : str(s, "name"));
            if (!o.has("status")) o.addProperty("status", "inactive");
            a.add(o);
        }
        return a;
    }

    /** RItemPojo list: stock-tracked items at or under their low-stock level. */
    private JsonElement lowStock(Store st, String rid) {
        JsonArray a = new JsonArray();
        for (JsonObject i : st.ofOutlet(Store.ITEMS, rid)) {
            if (!"true".equals(str(i, "composite_item_track_stock"))) continue;
            String low = str(i, "low_stock", "");
            if (low.isEmpty() || Store.num(str(i, "in_stock")) > Store.num(low)) continue;
            JsonObject o = new JsonObject();
            o.addProperty("dish_name", str(i, "dish_name"));
            o.addProperty("in_stock", str(i, "in_stock", "0"));
            a.add(o);
        }
        return a;
    }
}
