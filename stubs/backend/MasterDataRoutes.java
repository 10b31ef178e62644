/*
 * Part of the stand-in for the vendor's backend server (which can't be had here): the item
 * master (DataAPI) — add / edit / delete of categories, items, variation groups, taxes, payment
 * modes, tables, sections, income/expense categories, members, settings, demo data and the CSV
 * import, a cashier's price or stock change — plus the item-master reads that show them back. The menu builders category() and
 * dish() are shared with SyncRoutes, so what is written here is what the sync downloads.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import static backend.Store.str;

public class MasterDataRoutes implements Routes {

    private static final String[] ITEM_KEYS = {"dish_name", "item_type", "cuisine_id", "composite_item_track_stock",
            "barcode_no", "batch_no", "prodct_no", "description", "modifier_cat_id", "price", "in_stock", "low_stock",
            "sold_by", "purchased_unit_id", "used_unit_id", "default_sale_value", "costing_price", "tax_id",
            "item_pricing", "package_item", "service_duration", "buffer_duration", "other_price", "expiry_days", "hsn_no"};

    private final Random random = new Random();

    @Override
    public void register(BackendServer server) {
        Store st = server.store();
        // categories
        server.route("add_category", r -> saveCategory(st, r, null));
        server.route("update_category", r -> saveCategory(st, r, r.s("id")));
        server.route("delete_category", r -> deleteRow(st, r, Store.CATEGORIES, "Category deleted"));
        server.route("get_category_by_restaurant", r -> categories(st, r.s("restaurant_id"), true));
        // items
        server.route("add_item", r -> saveItem(st, r, null));
        server.route("update_item", r -> saveItem(st, r, r.s("id")));
        server.route("delete_item", r -> deleteRow(st, r, Store.ITEMS, "Item deleted"));
        server.route("get_dish_by_cuisine_restaurant_modifier_new", r -> dishes(st, r.s("restaurant_id"), r.s("cuisine_id"), null));
        server.route("search_item_data", r -> dishes(st, r.s("restaurant_id"), null, r.s("search_str")));
        server.route("add_item_using_csv", r -> importCsv(st, r));
        server.route("cashier_action", r -> cashierAction(st, r));
        // variation groups
        server.route("add_variation", r -> saveVariation(st, r, null));
        server.route("update_variation", r -> saveVariation(st, r, r.s("id")));
        server.route("get_all_variations", r -> variations(st, r.s("restaurant_id")));
        // taxes (these calls carry no outlet id: they belong to the outlet in use)
        server.route("add_taxes", r -> saveTax(st, r, null));
        server.route("update_taxes", r -> saveTax(st, r, r.s("id")));
        // payment modes
        server.route("add_payment_type", r -> savePayMode(st, r, null));
        server.route("update_payment_type", r -> savePayMode(st, r, r.s("id")));
        server.route("delete_payment_type", r -> deleteRow(st, r, Store.PAY_MODES, "Payment mode deleted"));
        // tables and sections
        server.route("add_table", r -> saveTable(st, r, null));
        server.route("update_table", r -> saveTable(st, r, r.s("id")));
        server.route("delete_table", r -> deleteRow(st, r, Store.TABLES, "Table deleted"));
        server.route("add_section", r -> saveSection(st, r, null));
        server.route("update_section", r -> saveSection(st, r, r.s("id")));
        // income / expense categories (no outlet id either)
        server.route("add_income_expense_category", r -> saveIECategory(st, r, null));
        server.route("update_income_expense_category", r -> saveIECategory(st, r, r.s("id")));
        server.route("delete_income_expense_category", r -> {
            JsonObject c = st.byId(Store.IE_CATEGORIES, r.s("id"));
            if (c == null) return Routes.success(0, "Category not found");
            st.delete(Store.IE_CATEGORIES, r.s("id"));
            return Routes.success(1, "Category deleted");
        });
        server.route("get_cash_flow_category", r -> Store.array(st.ofOutlet(Store.IE_CATEGORIES, st.outletOf(r))));
        // members
        server.route("add_new_cashier", r -> addMember(st, r));
        // units and settings
        server.route("get_all_units", r -> Store.array(st.list(Store.UNITS)));
        server.route("update_setting", r -> updateSetting(st, r));
        server.route("menu_settings", r -> menuSettings(st, r));
        // empty menu: counts and demo data
        server.route("get_count", r -> {
            String rid = r.s("restaurant_id");
            JsonObject o = new JsonObject();
            boolean any = !st.ofOutlet(Store.CATEGORIES, rid).isEmpty() || !st.ofOutlet(Store.ITEMS, rid).isEmpty();
            o.addProperty("data_added", any ? "yes" : "no");
            return o;
        });
        server.route("test_add_demo_data", r -> addDemoData(st, r));
    }

    // ---------------------------------------------------------------- menu builders (shared)

    /** CuisineListPojo rows of an outlet, optionally with their dishes. */
    public static JsonArray categories(Store st, String rid, boolean withDishes) {
        JsonArray a = new JsonArray();
        for (JsonObject c : st.ofOutlet(Store.CATEGORIES, rid)) a.add(category(st, c, withDishes));
        return a;
    }

    public static JsonObject category(Store st, JsonObject c, boolean withDishes) {
        JsonObject o = new JsonObject();
        o.addProperty("cuisine_id", str(c, "id"));
        o.addProperty("cuisine_name", str(c, "cuisine_name"));
        o.addProperty("tax_id", str(c, "tax_id", ""));
        o.addProperty("item_pricing", str(c, "item_pricing", ""));
        o.addProperty("type", str(c, "type", "normal"));
        if (withDishes) {
            JsonArray d = new JsonArray();
            for (JsonObject i : st.where(Store.ITEMS, "cuisine_id", str(c, "id"))) d.add(dish(st, i));
            o.add("dish_data", d);
        }
        return o;
    }

    private static JsonArray dishes(Store st, String rid, String cuisineId, String search) {
        JsonArray a = new JsonArray();
        String q = search == null ? null : search.trim().toLowerCase();
        for (JsonObject i : st.ofOutlet(Store.ITEMS, rid)) {
            if (cuisineId != null && !cuisineId.equals(str(i, "cuisine_id"))) continue;
            if (q != null && !(str(i, "dish_name", "").toLowerCase().contains(q)
                    || str(i, "barcode_no", "").toLowerCase().contains(q))) continue;
            a.add(dish(st, i));
        }
        return a;
    }

    /** DishPojo of an item row: prices with its taxes, variations (pre), combo and package lines. */
    public static JsonObject dish(Store st, JsonObject i) {
        JsonObject d = new JsonObject();
        JsonObject cat = st.byId(Store.CATEGORIES, str(i, "cuisine_id"));
        d.addProperty("dishid", str(i, "id"));
        d.addProperty("dishname", str(i, "dish_name", ""));
        d.addProperty("second_dish_name", str(i, "second_dish_name", ""));
        d.addProperty("cusineid", str(i, "cuisine_id"));
        d.addProperty("cusinenm", cat == null ? "" : str(cat, "cuisine_name"));
        d.addProperty("description", str(i, "description", ""));
        d.addProperty("item_type", str(i, "item_type", "composite_item").isEmpty() ? "composite_item" : str(i, "item_type"));
        String soldBy = str(i, "sold_by", "");
        d.addProperty("sold_by", soldBy.isEmpty() ? "each" : soldBy);
        for (String k : new String[]{"barcode_no", "batch_no", "prodct_no", "in_stock", "low_stock",
                "default_sale_value", "costing_price", "composite_item_track_stock", "purchased_unit_id", "used_unit_id"}) {
            d.addProperty(k, str(i, k, ""));
        }
        if (d.get("composite_item_track_stock").getAsString().isEmpty()) d.addProperty("composite_item_track_stock", "false");
        JsonObject pu = st.byId(Store.UNITS, str(i, "purchased_unit_id"));
        JsonObject uu = st.byId(Store.UNITS, str(i, "used_unit_id"));
        d.addProperty("purchased_unit_name", pu == null ? "" : str(pu, "unit_name"));
        d.addProperty("used_unit_name", uu == null ? "" : str(uu, "unit_name"));

        // taxes: the item's own, else its category's
        String taxIds = str(i, "tax_id", "");
        String pricing = str(i, "item_pricing", "");
        if (taxIds.isEmpty() && cat != null) taxIds = str(cat, "tax_id", "");
        if (pricing.isEmpty() && cat != null) pricing = str(cat, "item_pricing", "");
        List<JsonObject> taxes = new ArrayList<>();
        for (String t : taxIds.split(",")) {
            JsonObject tax = st.byId(Store.TAXES, t.trim());
            if (tax != null) taxes.add(tax);
        }
        if (pricing.isEmpty()) pricing = taxes.isEmpty() ? "1" : str(taxes.get(0), "item_pricing", "1");
        double rate = 0;
        for (JsonObject t : taxes) rate += Store.num(str(t, "percentage"));
        // the price and, when one was sent, the other price of the take-away / delivery price sets
        String[][] sets = {{"price", "price_without_tax", "tax_amt", "tax_data"},
                {"other_price", "other_price_without_tax", "other_tax_amt", "other_price_tax_data"}};
        // in the outlet's number of decimals (its settings: 2 or 3)
        String dec = str(st.outlet(str(i, "restaurant_id")), "decimal_value", "2");
        for (String[] k : sets) {
            boolean none = k != sets[0] && str(i, k[0], "").isEmpty();
            double entered = Store.num(str(i, k[0]));
            double without = "1".equals(pricing) ? entered / (1 + rate / 100) : entered;
            double with = "1".equals(pricing) ? entered : entered * (1 + rate / 100);
            d.addProperty(k[0], none ? "" : money(with, dec));
            d.addProperty(k[1], none ? "" : money(without, dec));
            d.addProperty(k[2], none ? "" : money(with - without, dec));
            JsonArray taxData = new JsonArray();
            if (!none) for (JsonObject t : taxes) {
                JsonObject td = new JsonObject();
                td.addProperty("id", str(t, "id"));
                td.addProperty("text", str(t, "name"));
                td.addProperty("value", str(t, "percentage"));
                td.addProperty("tax_amount", pricing);
                td.addProperty("tax_value", money(without * Store.num(str(t, "percentage")) / 100, dec));
                taxData.add(td);
            }
            d.add(k[3], taxData);
        }
        // the MRP set in the back office (else the price), and the saving: what the MRP is above the price
        double mrp = str(i, "mrp", "").isEmpty() ? Store.num(d.get("price").getAsString()) : Store.num(str(i, "mrp"));
        d.addProperty("mrp", money(mrp, dec));
        d.addProperty("saving_amt", money(Math.max(0, mrp - Store.num(d.get("price").getAsString())), dec));

        // variations: the groups named in modifier_cat_id
        JsonArray pre = new JsonArray();
        JsonArray modCats = new JsonArray();
        for (String gid : str(i, "modifier_cat_id", "").split(",")) {
            JsonObject g = st.byId(Store.VARIATIONS, gid.trim());
            if (g != null) pre.addAll(options(st, g, modCats));
        }
        d.addProperty("preflag", pre.size() > 0 || modCats.size() > 0 ? "true" : "false");
        d.add("pre", pre);
        d.add("modifier_cat", modCats);

        // combos: lines of other items
        JsonArray combo = i.has("combo_item") ? i.getAsJsonArray("combo_item").deepCopy() : new JsonArray();
        d.addProperty("combo_flag", combo.size() > 0 ? "true" : "false");
        d.add("combo_item", combo);
        // packages (item_type "package"): the services and quantities the package holds
        JsonArray pack = Store.jsonArray(i.get("package_item"));
        d.addProperty("package_flag", pack != null && pack.size() > 0 ? "true" : "false");
        d.add("package_item", pack == null ? new JsonArray() : pack.deepCopy());

        d.addProperty("offers", str(i, "offers", ""));
        d.addProperty("discount_amount", str(i, "discount_amount", "0"));
        d.addProperty("allow_open_price", str(i, "allow_open_price", "false"));
        d.addProperty("allow_open_dish_name", str(i, "allow_open_dish_name", "false"));
        d.addProperty("minimum_sale_amt", str(i, "minimum_sale_amt", "0"));
        d.addProperty("dishimage", "");
        d.addProperty("dishimage_url", "");
        for (String k : new String[]{"service_duration", "buffer_duration"})
            d.addProperty(k, str(i, k, "").isEmpty() ? "0" : str(i, k));
        d.addProperty("hsn_no", str(i, "hsn_no", ""));
        d.addProperty("color_code", str(i, "color_code", ""));
        d.addProperty("batch_wise_discount", str(i, "batch_wise_discount", "false"));
        d.add("inventory_item", new JsonArray());
        d.addProperty("platform", str(i, "platform", ""));
        d.addProperty("best_selling_item", "no");
        d.addProperty("discountable_item", "yes");
        return d;
    }

    /**
     * PreModel rows of a variation group, its Modifier_cat row added to modCats. An option sent with
     * add_ons (ids of add-on groups) carries those groups' rows in add_ons_data: they show once it is
     * picked (variation_wise_addons). other_pref_price: its price in the other (take-away) price set.
     */
    private static JsonArray options(Store st, JsonObject g, JsonArray modCats) {
        JsonObject mc = new JsonObject();
        mc.addProperty("cat_id", str(g, "id"));
        mc.addProperty("cat_name", str(g, "category_name"));
        mc.addProperty("modifier_selection", str(g, "modifier_selection", "0"));
        mc.addProperty("min_selection", str(g, "min_selection", "0"));
        modCats.add(mc);
        JsonArray pre = new JsonArray();
        if (g.has("pref_category_data")) {
            for (JsonElement e : g.getAsJsonArray("pref_category_data")) {
                JsonObject p = e.getAsJsonObject();
                JsonObject pm = new JsonObject();
                pm.addProperty("preid", str(p, "pref_id"));
                pm.addProperty("prenm", str(p, "pref_name"));
                pm.addProperty("preprice", str(p, "pref_price", "0"));
                pm.addProperty("pretype", str(g, "id"));
                pm.addProperty("type", str(g, "pref_type", "Multi"));
                pm.addProperty("catIds", str(g, "id"));
                pm.addProperty("cat_name", str(g, "category_name"));
                pm.addProperty("qty", str(p, "quantity", "1"));
                pm.addProperty("online_stock_status", "1");
                JsonArray addOns = new JsonArray();
                for (String a : str(p, "add_ons", "").split(",")) {
                    JsonObject ag = st.byId(Store.VARIATIONS, a.trim());
                    if (ag != null) addOns.addAll(options(st, ag, modCats));
                }
                pm.add("add_ons_data", addOns);
                pm.addProperty("variation_wise_addons", addOns.size() > 0 ? "true" : "false");
                pm.addProperty("other_pref_price", str(p, "other_pref_price", ""));
                pre.add(pm);
            }
        }
        return pre;
    }

    /** SendVariationPojo rows of an outlet. */
    public static JsonArray variations(Store st, String rid) {
        return Store.array(st.ofOutlet(Store.VARIATIONS, rid));
    }

    // ---------------------------------------------------------------- writes

    private JsonElement saveCategory(Store st, Request r, String id) {
        String rid = r.s("restaurant_id");
        if (st.outlet(rid) == null) return Routes.dataSuccess("0", "Unknown outlet");
        if (r.s("cuisine_name").trim().isEmpty()) return Routes.dataSuccess("0", "Category name is required");
        JsonObject c = id == null ? new JsonObject() : st.byId(Store.CATEGORIES, id);
        if (c == null || (id != null && !rid.equals(str(c, "restaurant_id")))) return Routes.dataSuccess("0", "Category not found");
        c.addProperty("restaurant_id", rid);
        c.addProperty("cuisine_name", r.s("cuisine_name").trim());
        c.addProperty("tax_id", r.s("tax_id"));
        c.addProperty("item_pricing", r.s("item_pricing"));
        if (!c.has("type")) c.addProperty("type", "normal");
        if (id == null) st.insert(Store.CATEGORIES, c);
        st.touch(rid);
        return Routes.dataSuccess("1", id == null ? "Category added" : "Category updated");
    }

    private JsonElement saveItem(Store st, Request r, String id) {
        String rid = r.s("restaurant_id");
        if (st.outlet(rid) == null) return Routes.dataSuccess("0", "Unknown outlet");
        if (r.s("dish_name").trim().isEmpty()) return Routes.dataSuccess("0", "Item name is required");
        JsonObject cat = st.byId(Store.CATEGORIES, r.s("cuisine_id"));
        if (cat == null || !rid.equals(str(cat, "restaurant_id"))) return Routes.dataSuccess("0", "Choose a category");
        JsonObject i = id == null ? new JsonObject() : st.byId(Store.ITEMS, id);
        if (i == null || (id != null && !rid.equals(str(i, "restaurant_id")))) return Routes.dataSuccess("0", "Item not found");
        i.addProperty("restaurant_id", rid);
        for (String k : ITEM_KEYS) if (r.has(k)) i.addProperty(k, r.s(k)); else if (!i.has(k)) i.addProperty(k, "");
        i.addProperty("dish_name", r.s("dish_name").trim());
        if (id == null) st.insert(Store.ITEMS, i);
        st.touch(rid);
        return Routes.dataSuccess("1", id == null ? "Item added" : "Item updated");
    }

    /**
     * A cashier's price update or stock add on one item (UpdateSuccessPojo, with the item as it now is).
     * The price comes as the counter's field shows it: without tax for tax-inclusive items, else with tax.
     */
    private JsonElement cashierAction(Store st, Request r) {
        String rid = r.s("restaurant_id");
        JsonObject i = st.byId(Store.ITEMS, r.s("item_id"));
        if (i == null || !rid.equals(str(i, "restaurant_id"))) return Routes.success(0, "Item not found");
        InventoryRoutes.applySales(st, rid);
        if (r.s("action").equals("price_update")) {
            JsonObject d = dish(st, i);
            double with = Store.num(str(d, "price")), without = Store.num(str(d, "price_without_tax"));
            JsonArray tax = d.getAsJsonArray("tax_data");
            boolean inclusive = tax.size() > 0 && "1".equals(str(tax.get(0).getAsJsonObject(), "tax_amount"));
            double factor = with == 0 || without == 0 ? 1 : inclusive ? with / without : without / with;
            i.addProperty("price", Store.money(Store.num(r.s("price")) * factor));
        } else if (r.s("action").equals("stock_add")) {
            InventoryRoutes.move(st, "item", i, Store.num(r.s("stock")), "cashier_add", "");
        } else return Routes.success(0, "Unknown action");
        st.touch(rid);
        JsonObject reply = Routes.success(1, "Updated");
        reply.add("item_data", dish(st, i));
        return reply;
    }

    private JsonElement deleteRow(Store st, Request r, String kind, String message) {
        String rid = r.s("restaurant_id");
        JsonObject row = st.byId(kind, r.s("id"));
        if (row == null || !rid.equals(str(row, "restaurant_id"))) return Routes.dataSuccess("0", "Not found");
        st.delete(kind, r.s("id"));
        if (Store.CATEGORIES.equals(kind)) {
            for (JsonObject i : st.where(Store.ITEMS, "cuisine_id", r.s("id"))) st.delete(Store.ITEMS, str(i, "id"));
        }
        st.touch(rid);
        return Routes.dataSuccess("1", message);
    }

    private JsonElement saveVariation(Store st, Request r, String id) {
        JsonObject b = r.body();
        String rid = str(b, "restaurant_id", st.outletOf(r));
        if (rid == null || st.outlet(rid) == null) return Routes.dataSuccess("0", "Unknown outlet");
        if (str(b, "category_name", "").trim().isEmpty()) return Routes.dataSuccess("0", "Variation name is required");
        JsonObject g = id == null ? new JsonObject() : st.byId(Store.VARIATIONS, id);
        if (g == null) return Routes.dataSuccess("0", "Variation not found");
        g.addProperty("restaurant_id", rid);
        g.addProperty("category_name", str(b, "category_name"));
        g.addProperty("pref_type", str(b, "pref_type", ""));
        g.addProperty("min_selection", str(b, "min_selection", "0"));
        g.addProperty("modifier_selection", str(b, "modifier_selection", "0"));
        if (id == null) st.insert(Store.VARIATIONS, g);
        JsonArray entries = new JsonArray();
        if (b.has("pref_category_data") && b.get("pref_category_data").isJsonArray()) {
            for (JsonElement e : b.getAsJsonArray("pref_category_data")) {
                JsonObject p = e.getAsJsonObject().deepCopy();
                String pid = str(p, "pref_id", "");
                if (pid.isEmpty()) p.addProperty("pref_id", st.nextId("variation_entries"));
                p.addProperty("pref_category", str(g, "id"));
                if (!p.has("pref_price") || p.get("pref_price").isJsonNull()) p.addProperty("pref_price", "0");
                if (!p.has("quantity") || p.get("quantity").isJsonNull()) p.addProperty("quantity", "1");
                entries.add(p);
            }
        }
        g.add("pref_category_data", entries);
        st.touch(rid);
        return Routes.dataSuccess("1", id == null ? "Variation added" : "Variation updated");
    }

    private JsonElement saveTax(Store st, Request r, String id) {
        String rid = st.outletOf(r);
        if (rid == null) return Routes.dataSuccess("0", "Log in to an outlet first");
        if (r.s("name").trim().isEmpty()) return Routes.dataSuccess("0", "Tax name is required");
        JsonObject t = id == null ? new JsonObject() : st.byId(Store.TAXES, id);
        if (t == null) return Routes.dataSuccess("0", "Tax not found");
        if (!t.has("restaurant_id")) t.addProperty("restaurant_id", rid);
        t.addProperty("name", r.s("name").trim());
        t.addProperty("percentage", r.s("percentage"));
        t.addProperty("item_pricing", r.s("item_pricing"));
        if (id == null) st.insert(Store.TAXES, t);
        st.touch(str(t, "restaurant_id"));
        return Routes.dataSuccess("1", id == null ? "Tax added" : "Tax updated");
    }

    private JsonElement savePayMode(Store st, Request r, String id) {
        String rid = r.s("restaurant_id");
        if (st.outlet(rid) == null) return Routes.dataSuccess("0", "Unknown outlet");
        if (r.s("pay_mode_type").trim().isEmpty()) return Routes.dataSuccess("0", "Payment mode is required");
        JsonObject p = id == null ? new JsonObject() : st.byId(Store.PAY_MODES, id);
        if (p == null || (id != null && !rid.equals(str(p, "restaurant_id")))) return Routes.dataSuccess("0", "Payment mode not found");
        p.addProperty("restaurant_id", rid);
        p.addProperty("type", r.s("pay_mode_type").trim());
        if (!p.has("is_rounding_on")) p.addProperty("is_rounding_on", "off");
        if (!p.has("per_charge")) p.addProperty("per_charge", "0");
        // "yes": the food court's wallet, for an outlet of a food court
        if (r.f("fc_wallet_type") != null) p.addProperty("fc_wallet_type", r.s("fc_wallet_type"));
        else if (!p.has("fc_wallet_type")) p.addProperty("fc_wallet_type", "");
        if (id == null) st.insert(Store.PAY_MODES, p);
        st.touch(rid);
        return Routes.dataSuccess("1", id == null ? "Payment mode added" : "Payment mode updated");
    }

    private JsonElement saveTable(Store st, Request r, String id) {
        String rid = r.s("restaurant_id");
        if (st.outlet(rid) == null) return Routes.dataSuccess("0", "Unknown outlet");
        if (r.s("name").trim().isEmpty()) return Routes.dataSuccess("0", "Table name is required");
        JsonObject t = id == null ? new JsonObject() : st.byId(Store.TABLES, id);
        if (t == null || (id != null && !rid.equals(str(t, "restaurant_id")))) return Routes.dataSuccess("0", "Table not found");
        JsonObject section = st.byId(Store.SECTIONS, r.s("section_id"));
        t.addProperty("restaurant_id", rid);
        t.addProperty("name", r.s("name").trim());
        t.addProperty("section_id", r.s("section_id"));
        t.addProperty("section_name", section == null ? "" : str(section, "name"));
        if (!t.has("status")) t.addProperty("status", "inactive");
        // the table's PIN is set in the vendor's panel (the app's calls send none)
        if (r.f("pin") != null) t.addProperty("pin", r.s("pin"));
        else if (!t.has("pin")) t.addProperty("pin", "");
        if (id == null) st.insert(Store.TABLES, t);
        st.touch(rid);
        return Routes.dataSuccess("1", id == null ? "Table added" : "Table updated");
    }

    private JsonElement saveSection(Store st, Request r, String id) {
        String rid = r.s("restaurant_id");
        if (st.outlet(rid) == null) return Routes.dataSuccess("0", "Unknown outlet");
        if (r.s("name").trim().isEmpty()) return Routes.dataSuccess("0", "Section name is required");
        JsonObject s = id == null ? new JsonObject() : st.byId(Store.SECTIONS, id);
        if (s == null || (id != null && !rid.equals(str(s, "restaurant_id")))) return Routes.dataSuccess("0", "Section not found");
        s.addProperty("restaurant_id", rid);
        s.addProperty("name", r.s("name").trim());
        if (id == null) st.insert(Store.SECTIONS, s);
        for (JsonObject t : st.where(Store.TABLES, "section_id", str(s, "id"))) t.addProperty("section_name", str(s, "name"));
        st.touch(rid);
        return Routes.dataSuccess("1", id == null ? "Section added" : "Section updated");
    }

    private JsonElement saveIECategory(Store st, Request r, String id) {
        String rid = st.outletOf(r);
        if (rid == null) return Routes.success(0, "Log in to an outlet first");
        if (r.s("category_name").trim().isEmpty()) return Routes.success(0, "Category name is required");
        JsonObject c = id == null ? new JsonObject() : st.byId(Store.IE_CATEGORIES, id);
        if (c == null) return Routes.success(0, "Category not found");
        if (!c.has("restaurant_id")) c.addProperty("restaurant_id", rid);
        c.addProperty("category_name", r.s("category_name").trim());
        c.addProperty("status", r.s("status"));
        if (id == null) st.insert(Store.IE_CATEGORIES, c);
        return Routes.success(1, id == null ? "Category added" : "Category updated");
    }

    private JsonElement addMember(Store st, Request r) {
        String rid = r.s("restaurant_id");
        JsonObject outlet = st.outlet(rid);
        if (outlet == null) return Routes.success(0, "Unknown outlet");
        if (r.s("password").trim().isEmpty()) return Routes.success(0, "Password is required");
        JsonObject m = new JsonObject();
        m.addProperty("id", st.nextId(Store.MEMBERS));
        m.addProperty("restaurant_id", rid);
        // the app sends one fixed user name for each member it adds: one taken at the outlet gets the id
        String user = r.s("username");
        for (JsonObject o : st.ofOutlet(Store.MEMBERS, rid)) if (user.equals(str(o, "user_name"))) user += str(m, "id");
        m.addProperty("user_name", user);
        m.addProperty("full_name", r.s("full_name"));
        String roleId = StaffRoutes.roleId(r.s("role"));
        m.addProperty("role_id", roleId);
        m.addProperty("role", roleId);
        m.addProperty("emp_code", "");
        m.addProperty("color_code", "");
        m.addProperty("speciality", "");
        m.addProperty("kdk_show", "3".equals(roleId) ? "yes" : "no");
        // allow_payment "false": a cashier the vendor's panel lets take no payments (the app's member screen doesn't send it)
        m.addProperty("allow_payment", r.has("allow_payment") ? r.s("allow_payment") : "true");
        m.addProperty("allow_barcode_payment", "false");
        m.addProperty("phone_no", r.s("phone_no"));
        m.addProperty("address", r.s("address"));
        m.addProperty("_password", r.s("password"));
        m.addProperty("_device_code", newDeviceCode(st));
        st.insert(Store.MEMBERS, m);
        st.touch(rid);
        JsonObject mail = new JsonObject();
        mail.addProperty("user_id", str(m, "id"));
        mail.addProperty("full_name", str(m, "full_name"));
        mail.addProperty("device_code", str(m, "_device_code"));
        st.mail(str(outlet, "email"), "Device code", mail);
        return Routes.success(1, "Member added");
    }

    private static String money(double v, String decimals) {
        return String.format(java.util.Locale.US, "%." + decimals + "f", v);
    }

    private String newDeviceCode(Store st) {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ";
        while (true) {
            StringBuilder b = new StringBuilder();
            for (int k = 0; k < 6; k++) b.append(chars.charAt(random.nextInt(chars.length())));
            if (st.find(Store.MEMBERS, "_device_code", b.toString()) == null) return b.toString();
        }
    }

    private JsonElement updateSetting(Store st, Request r) {
        JsonObject outlet = st.outlet(st.outletOf(r));
        if (outlet == null) return Routes.success(0, "Log in to an outlet first");
        if (r.has("decimal_value")) outlet.addProperty("decimal_value", r.s("decimal_value"));
        if (r.has("check_pin_admin")) outlet.addProperty("check_pin_admin", r.s("check_pin_admin"));
        if (r.has("check_pin_cashier")) outlet.addProperty("check_pin_cashier", r.s("check_pin_cashier"));
        for (String k : new String[]{"reporting_emails", "cash_drawer", "name", "address", "phno", "gst_no"})
            if (r.has(k)) outlet.addProperty(k, r.s(k));
        st.touch(str(outlet, "id"));
        return Routes.success(1, "Settings updated");
    }

    private JsonElement menuSettings(Store st, Request r) {
        JsonObject outlet = st.outlet(r.s("restaurant_id"));
        if (outlet == null) return Routes.success(0, "Unknown outlet");
        for (String k : new String[]{"reporting_emails", "cash_drawer", "name", "address", "phno", "gst_no"}) {
            if (r.has(k)) outlet.addProperty(k, r.s(k));
        }
        st.touch(str(outlet, "id"));
        return Routes.success(1, "Settings updated");
    }

    // ---------------------------------------------------------------- demo data and CSV

    /** Fills an empty menu with a small sample; refused (0) when the outlet already has items. */
    private JsonElement addDemoData(Store st, Request r) {
        String rid = r.s("restaurant_id");
        if (st.outlet(rid) == null) return Routes.success(0, "Unknown outlet");
        if (!st.ofOutlet(Store.ITEMS, rid).isEmpty()) return Routes.success(0, "Data is already available");
        JsonObject drinks = demoCategory(st, rid, "Beverages");
        JsonObject food = demoCategory(st, rid, "Snacks");
        JsonObject size = new JsonObject();
        size.addProperty("restaurant_id", rid);
        size.addProperty("category_name", "Size");
        size.addProperty("pref_type", "Single");
        size.addProperty("min_selection", "1");
        size.addProperty("modifier_selection", "1");
        st.insert(Store.VARIATIONS, size);
        JsonArray entries = new JsonArray();
        String[][] sizes = {{"Regular", "0"}, {"Large", "20"}};
        for (String[] s : sizes) {
            JsonObject p = new JsonObject();
            p.addProperty("pref_id", st.nextId("variation_entries"));
            p.addProperty("pref_name", s[0]);
            p.addProperty("pref_category", str(size, "id"));
            p.addProperty("pref_price", s[1]);
            p.addProperty("quantity", "1");
            entries.add(p);
        }
        size.add("pref_category_data", entries);
        JsonObject tea = demoItem(st, rid, drinks, "Tea", "20", str(size, "id"));
        demoItem(st, rid, drinks, "Coffee", "30", str(size, "id"));
        JsonObject samosa = demoItem(st, rid, food, "Samosa", "15", "");
        demoItem(st, rid, food, "Sandwich", "60", "");
        JsonObject combos = demoCategory(st, rid, "Combos");
        combos.addProperty("type", "combo");
        JsonObject combo = demoItem(st, rid, combos, "Tea and Samosa", "30", "");
        JsonArray lines = new JsonArray();
        for (JsonObject part : Arrays.asList(tea, samosa)) {
            JsonObject line = new JsonObject();
            line.addProperty("item_id", str(part, "id"));
            line.addProperty("item_name", str(part, "dish_name"));
            line.addProperty("qty", "1");
            lines.add(line);
        }
        combo.add("combo_item", lines);
        st.touch(rid);
        return Routes.success(1, "Demo data added");
    }

    private JsonObject demoCategory(Store st, String rid, String name) {
        JsonObject c = new JsonObject();
        c.addProperty("restaurant_id", rid);
        c.addProperty("cuisine_name", name);
        c.addProperty("tax_id", "");
        c.addProperty("item_pricing", "1");
        c.addProperty("type", "normal");
        return st.insert(Store.CATEGORIES, c);
    }

    private JsonObject demoItem(Store st, String rid, JsonObject cat, String name, String price, String variations) {
        JsonObject i = new JsonObject();
        i.addProperty("restaurant_id", rid);
        for (String k : ITEM_KEYS) i.addProperty(k, "");
        i.addProperty("dish_name", name);
        i.addProperty("item_type", "composite_item");
        i.addProperty("cuisine_id", str(cat, "id"));
        i.addProperty("composite_item_track_stock", "false");
        i.addProperty("sold_by", "each");
        i.addProperty("price", price);
        i.addProperty("modifier_cat_id", variations);
        return st.insert(Store.ITEMS, i);
    }

    /**
     * add_item_using_csv: a CSV with a header row; columns are found by name (category or
     * category_name, item or item_name or dish_name, price, and optionally barcode_no,
     * description, in_stock). Missing categories are created; items already there are counted.
     */
    private JsonElement importCsv(Store st, Request r) {
        String rid = r.s("restaurant_id");
        JsonObject reply = new JsonObject();
        byte[] file = r.files.isEmpty() ? null : r.files.values().iterator().next();
        if (st.outlet(rid) == null || file == null) {
            reply.addProperty("success", "0");
            reply.addProperty("message", st.outlet(rid) == null ? "Unknown outlet" : "No CSV file received");
            return reply;
        }
        String[] rows = new String(file, StandardCharsets.UTF_8).replace("\r", "").split("\n");
        List<String> head = new ArrayList<>();
        for (String h : csv(rows[0])) head.add(h.trim().toLowerCase());
        int ci = col(head, "category", "category_name", "cuisine_name");
        int ii = col(head, "item", "item_name", "dish_name", "name");
        int pi = col(head, "price");
        if (ci < 0 || ii < 0) {
            reply.addProperty("success", "0");
            reply.addProperty("message", "The CSV needs category and item columns");
            return reply;
        }
        int bi = col(head, "barcode_no", "barcode"), di = col(head, "description"), si = col(head, "in_stock", "stock");
        java.util.Set<String> catNew = new java.util.HashSet<>(), catOld = new java.util.HashSet<>();
        int itemNew = 0, itemOld = 0;
        for (int n = 1; n < rows.length; n++) {
            if (rows[n].trim().isEmpty()) continue;
            List<String> v = csv(rows[n]);
            String cname = at(v, ci), iname = at(v, ii);
            if (cname.isEmpty() || iname.isEmpty()) continue;
            JsonObject cat = null;
            for (JsonObject c : st.ofOutlet(Store.CATEGORIES, rid)) if (cname.equalsIgnoreCase(str(c, "cuisine_name"))) cat = c;
            if (cat == null) {
                cat = demoCategory(st, rid, cname);
                catNew.add(str(cat, "id"));
            } else if (!catNew.contains(str(cat, "id"))) catOld.add(str(cat, "id"));
            boolean exists = false;
            for (JsonObject i : st.where(Store.ITEMS, "cuisine_id", str(cat, "id"))) if (iname.equalsIgnoreCase(str(i, "dish_name"))) exists = true;
            if (exists) {
                itemOld++;
                continue;
            }
            JsonObject item = demoItem(st, rid, cat, iname, at(v, pi), "");
            item.addProperty("barcode_no", at(v, bi));
            item.addProperty("description", at(v, di));
            item.addProperty("in_stock", at(v, si));
            itemNew++;
        }
        st.touch(rid);
        reply.addProperty("success", "1");
        reply.addProperty("message", itemNew + " items imported");
        reply.addProperty("category_count", String.valueOf(catNew.size()));
        reply.addProperty("category_already_count", String.valueOf(catOld.size()));
        reply.addProperty("item_count", String.valueOf(itemNew));
        reply.addProperty("item_already_count", String.valueOf(itemOld));
        return reply;
    }

    private static int col(List<String> head, String... names) {
        for (String n : names) if (head.contains(n)) return head.indexOf(n);
        return -1;
    }

    private static String at(List<String> v, int i) {
        return i < 0 || i >= v.size() ? "" : v.get(i).trim();
    }

    /** One CSV line, with "quoted, fields". */
    private static List<String> csv(String line) {
        List<String> out = new ArrayList<>();
        StringBuilder cur = new StringBuilder();
        boolean q = false;
        for (int k = 0; k < line.length(); k++) {
            char c = line.charAt(k);
            if (c == '"') {
                if (q && k + 1 < line.length() && line.charAt(k + 1) == '"') {
                    cur.append('"');
                    k++;
                } else q = !q;
            } else if (c == ',' && !q) {
                out.add(cur.toString());
                cur.setLength(0);
            } else cur.append(c);
        }
        out.add(cur.toString());
        return out;
    }
}
