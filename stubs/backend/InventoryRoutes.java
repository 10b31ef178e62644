/*
 * Part of the stand-in for the vendor's backend server (which can't be had here): inventory.
 * Stock items are the outlet's items that track stock (composite_item_track_stock "true"); their
 * stock is the item's "in_stock", in the purchased unit. Raw materials (recipe items), recipes
 * (raw material per item), suppliers and warehouses are kept by the vendor's back office, which
 * the app never edits: the stand-in's own stub_* endpoints stand for that back office
 * (stub_add_recipe_item: a raw material, with custom_unit_ids, the secondary units it is also bought in).
 * Every entry moves stock: add / purchase adds, consumption subtracts, reconcile sets, transfer
 * moves to the same-named item of another outlet of the brand, accepted purchase orders add.
 * Each order stored in Store.ORDERS lowers the stock of its items once (sales), and of the batch a
 * line names (batch_id, picked at the counter); lines given back
 * with "consume inventory" No raise it again.
 * Every movement is kept in a ledger (stock_moves).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import static backend.Store.num;
import static backend.Store.str;

public class InventoryRoutes implements Routes {

    public static final String RECIPE_ITEMS = "recipe_items";   // raw materials: restaurant_id, recipe_item_name, in_stock, price, units
    public static final String RECIPES = "recipes";             // item_id, recipe_item_id, quantity (per item sold)
    public static final String SUPPLIERS = "suppliers";         // brand_user_id, supplier_name
    public static final String WAREHOUSES = "warehouses";       // brand_user_id, name
    public static final String PURCHASE_ORDERS = "purchase_orders";
    public static final String STOCK_MOVES = "stock_moves";     // ledger: stock_type, restaurant_id, stock_item_id, qty, type, batch_no ...

    @Override
    public void register(BackendServer server) {
        Store st = server.store();
        // item stock
        server.route("get_inventory_item", r -> stockItems(st, r.s("restaurant_id")));
        server.route("get_inventory_item_category_wise", r -> stockByCategory(st, r.s("restaurant_id")));
        server.route("add_stock", r -> addStock(st, r));
        server.route("add_item_purchase_order", r -> addStock(st, r));
        server.route("damage_minus_stock", r -> minus(st, r, "item", "damage_minus_stock", "stock_item_id"));
        server.route("reconcile_item_stock", r -> reconcile(st, r, "item"));
        server.route("get_outlet_for_item_stock_transfer", r -> otherOutlets(st, r.s("restaurant_id")));
        server.route("get_transfer_item", r -> transferable(st, r, "item"));
        server.route("get_item_wise_batch_list", r -> batches(st, r));
        server.route("get_items_batch_list_with_qty", r -> batchPicker(st, r));
        server.route("transfer_item_stock", r -> transfer(st, r, "item"));
        // raw material (recipe) stock
        server.route("get_recipe_item", r -> recipeItems(st, r.s("restaurant_id")));
        server.route("purchase_recipe_item", r -> purchaseRecipe(st, r));
        server.route("add_recipe_purchase_order", r -> purchaseRecipe(st, r));
        server.route("damage_minus_recipe_stock", r -> minus(st, r, "recipe", "damage_minus_recipe_stock", "recipe_item_id"));
        server.route("get_item_list_for_recipe_consumption", r -> recipeDishes(st, r.s("restaurant_id")));
        server.route("item_wise_recipe_consumption", r -> itemWiseConsumption(st, r));
        server.route("reconcile_recipe_stock", r -> reconcile(st, r, "recipe"));
        server.route("get_outlet_for_recipe_stock_transfer", r -> otherOutlets(st, r.s("restaurant_id")));
        server.route("get_transfer_recipe_item", r -> transferable(st, r, "recipe"));
        server.route("transfer_recipe_stock", r -> transfer(st, r, "recipe"));
        // suppliers, warehouses, purchase orders and stock requests
        server.route("get_supplier_list", r -> suppliers(st, r));
        server.route("get_warehouse_outlet_list", r -> locations(st, r));
        server.route("po_list", r -> poList(st, r));
        server.route("po_detail", r -> poDetail(st, r));
        server.route("po_dispatch_data", r -> poDispatch(st, r));
        server.route("accept_po_items", r -> acceptPO(st, r));
        server.route("stock_request_delete", r -> deleteRequestLine(st, r));
        // the vendor's back office (no screen of the app writes these)
        server.route("stub_outlet_settings", r -> outletSettings(st, r));
        server.route("stub_add_outlet", r -> addOutlet(st, r));
        server.route("stub_add_supplier", r -> backOffice(st, r, SUPPLIERS, "supplier_name"));
        server.route("stub_add_warehouse", r -> backOffice(st, r, WAREHOUSES, "name"));
        server.route("stub_add_recipe_item", r -> addRecipeItem(st, r));
        server.route("stub_add_recipe", r -> addRecipe(st, r));
        server.route("stub_dispatch_po", r -> dispatchPO(st, r));
    }

    // ---------------------------------------------------------------- numbers and units

    /** A quantity as the vendor writes it: "12", "2.5". */
    public static String qty(double v) {
        BigDecimal b = BigDecimal.valueOf(Math.round(v * 1000) / 1000.0).stripTrailingZeros();
        return b.scale() < 0 ? b.setScale(0).toPlainString() : b.toPlainString();
    }

    /** A quantity entered in unit_id (the used or a custom unit) turned into the purchased unit. */
    static double toPurchased(Store st, JsonObject row, String unitId, double q) {
        String purchased = str(row, "purchased_unit_id", "");
        if (unitId == null || unitId.isEmpty() || "0".equals(unitId) || unitId.equals(purchased)) return q;
        JsonObject u = st.byId(Store.UNITS, unitId);
        JsonObject p = st.byId(Store.UNITS, purchased);
        if (u == null || p == null || num(str(p, "unit_value")) == 0) return q;
        return q * num(str(u, "unit_value")) / num(str(p, "unit_value"));
    }

    static JsonObject row(Store st, String stockType, String id) {
        return st.byId("recipe".equals(stockType) ? RECIPE_ITEMS : Store.ITEMS, id);
    }

    static boolean tracked(JsonObject item) {
        return "true".equals(str(item, "composite_item_track_stock"));
    }

    /** Changes the stock of an item or raw material and writes the ledger line. */
    static void move(Store st, String stockType, JsonObject row, double delta, String type, String comment) {
        double now = num(str(row, "in_stock")) + delta;
        row.addProperty("in_stock", qty(now));
        JsonObject m = new JsonObject();
        m.addProperty("stock_type", stockType);
        m.addProperty("restaurant_id", str(row, "restaurant_id"));
        m.addProperty("stock_item_id", str(row, "id"));
        m.addProperty("qty", qty(delta));
        m.addProperty("balance", qty(now));
        m.addProperty("type", type);
        m.addProperty("comment", comment == null ? "" : comment);
        m.addProperty("date_time", Store.now());
        st.insert(STOCK_MOVES, m);
        if ("item".equals(stockType)) st.touch(str(row, "restaurant_id"));
    }

    /** A cancel's "consume inventory" answer, kept on the lines still on the order (not returned before). */
    static void consumeAnswer(JsonObject o, String answer) {
        JsonArray lines = Store.jsonArray(o.get("order"));
        if (lines == null) return;
        for (JsonElement e : lines)
            if (!"3".equals(str(e.getAsJsonObject(), "status", ""))) e.getAsJsonObject().addProperty("inventory_consume", answer);
        o.add("order", lines);
    }

    /**
     * Sales: each line of an order of the outlet lowers, once, the stock of its tracked item and the raw
     * materials of its item's recipe ("_stock_out_" and the line's place mark it). Cancelled orders (status "4") lower nothing.
     * Lines given back with "consume inventory" No (returned by an order edit, status "3", or the order
     * cancelled; the answer kept on each line it was given for) raise it again, as InventoryHelper.cancelOrder does on the device.
     */
    static void applySales(Store st, String rid) {
        for (JsonObject o : st.ofOutlet(Store.ORDERS, rid)) {
            JsonArray lines = Store.jsonArray(o.get("order"));
            boolean back = false;
            if (lines != null) for (JsonElement e : lines) back |= e.isJsonObject() && "no".equals(str(e.getAsJsonObject(), "inventory_consume", ""));
            if (o.has("_stock_applied") && !back) continue;
            o.addProperty("_stock_applied", "true");
            if (CashRoutes.cancelled(o) && !back) continue;
            if (lines == null) continue;
            int n = 0;
            for (JsonElement e : lines) {
                String mark = "_stock_out_" + n++;   // on the order: its lines stay as sent
                if (!e.isJsonObject()) continue;
                JsonObject l = e.getAsJsonObject();
                boolean out = !"no".equals(str(l, "inventory_consume", ""));
                if (out == o.has(mark)) continue;
                if (out) o.addProperty(mark, "true");
                else o.remove(mark);
                JsonObject item = st.byId(Store.ITEMS, str(l, "dishid", str(l, "dish_id", "")));
                if (item == null || !rid.equals(str(item, "restaurant_id"))) continue;
                double q = "weight".equals(str(item, "sold_by")) && num(str(l, "weight")) > 0
                        ? toPurchased(st, item, str(l, "unit_id", ""), num(str(l, "weight"))) * num(str(l, "quantity"))   // weight of each, as InventoryHelper
                        : num(str(l, "quantity"));
                if (!out) q = -q;
                if (tracked(item)) move(st, "item", item, -q, out ? "sale" : "return", "order " + str(o, "order_no", str(o, "id", "")));
                JsonObject batch = st.byId(STOCK_MOVES, str(l, "batch_id", ""));   // sold from the batch picked at the counter
                if (tracked(item) && batch != null) batch.addProperty("batch_left", qty(num(str(batch, "batch_left", str(batch, "qty"))) - q));
                useRecipe(st, item, q, out ? "sale" : "return", "order");   // whether or not the item tracks stock
            }
        }
    }

    /** The raw materials of the item's recipe, for q of the item, leave the stock. */
    static void useRecipe(Store st, JsonObject item, double q, String type, String comment) {
        for (JsonObject rc : st.where(RECIPES, "item_id", str(item, "id"))) {
            JsonObject raw = st.byId(RECIPE_ITEMS, str(rc, "recipe_item_id"));
            if (raw != null) move(st, "recipe", raw, -q * num(str(rc, "quantity")), type, comment);
        }
    }

    // ---------------------------------------------------------------- item stock

    static JsonObject unitsOf(Store st, JsonObject row, JsonObject into) {
        JsonObject pu = st.byId(Store.UNITS, str(row, "purchased_unit_id"));
        JsonObject uu = st.byId(Store.UNITS, str(row, "used_unit_id"));
        String pid = pu == null ? "" : str(pu, "id");
        into.addProperty("purchased_unit_id", pid);
        into.addProperty("purchased_unit_name", pu == null ? "" : str(pu, "unit_name"));
        into.addProperty("used_unit_id", uu == null ? pid : str(uu, "id"));
        into.addProperty("used_unit_name", uu == null ? into.get("purchased_unit_name").getAsString() : str(uu, "unit_name"));
        // the secondary units the back office gives it (custom_unit_ids: ids of the unit list, comma-separated)
        JsonArray custom = new JsonArray();
        for (String id : str(row, "custom_unit_ids", "").split(","))
            if (st.byId(Store.UNITS, id.trim()) != null) custom.add(Store.view(st.byId(Store.UNITS, id.trim())));
        into.add("custom_units", custom);
        return into;
    }

    /** StockItemPojo of an item. */
    static JsonObject stockItem(Store st, JsonObject item) {
        JsonObject o = new JsonObject();
        o.addProperty("stock_item_id", str(item, "id"));
        o.addProperty("stock_item_name", str(item, "dish_name", ""));
        String soldBy = str(item, "sold_by", "");
        o.addProperty("sold_by", soldBy.isEmpty() ? "each" : soldBy);
        o.addProperty("in_stock", str(item, "in_stock", "0").isEmpty() ? "0" : str(item, "in_stock"));
        o.addProperty("actual_stock", o.get("in_stock").getAsString());
        o.addProperty("barcode_no", str(item, "barcode_no", ""));
        o.addProperty("prodct_no", str(item, "prodct_no", ""));
        o.addProperty("price", str(item, "costing_price", ""));
        JsonObject outlet = st.outlet(str(item, "restaurant_id"));
        o.addProperty("stock_expiry_module", outlet == null ? "disable" : str(outlet, "stock_expiry_module", "disable"));
        o.addProperty("expiry_days", str(item, "expiry_days", ""));
        return unitsOf(st, item, o);
    }

    static List<JsonObject> trackedItems(Store st, String rid) {
        applySales(st, rid);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject i : st.ofOutlet(Store.ITEMS, rid)) if (tracked(i)) out.add(i);
        return out;
    }

    private JsonElement stockItems(Store st, String rid) {
        JsonArray a = new JsonArray();
        for (JsonObject i : trackedItems(st, rid)) a.add(stockItem(st, i));
        return a;
    }

    /** CatInventoryPojo list: categories that hold stock items. */
    private JsonElement stockByCategory(Store st, String rid) {
        List<JsonObject> items = trackedItems(st, rid);
        JsonArray a = new JsonArray();
        for (JsonObject c : st.ofOutlet(Store.CATEGORIES, rid)) {
            JsonArray data = new JsonArray();
            for (JsonObject i : items) if (str(c, "id").equals(str(i, "cuisine_id"))) data.add(stockItem(st, i));
            if (data.size() == 0) continue;
            JsonObject o = new JsonObject();
            o.addProperty("cuisine_id", str(c, "id"));
            o.addProperty("cuisine_name", str(c, "cuisine_name"));
            o.add("inventory_item_data", data);
            a.add(o);
        }
        return a;
    }

    /**
     * add_stock / add_item_purchase_order (SendStockPojo). Status "3" (or none) adds the stock
     * now; status "1" is a stock request: a purchase order to a supplier or another location,
     * which adds stock only when it is dispatched and accepted.
     */
    private JsonElement addStock(Store st, Request r) {
        JsonObject b = r.body();
        String rid = str(b, "restaurant_id", "");
        JsonArray lines = Store.jsonArray(b.get("stock_update"));
        if (st.outlet(rid) == null) return Routes.status(418, "Unknown outlet");
        if (lines == null || lines.size() == 0) return Routes.status(418, "No stock to add");
        applySales(st, rid);
        for (JsonElement e : lines) {
            JsonObject item = st.byId(Store.ITEMS, str(e.getAsJsonObject(), "stock_item_id"));
            if (item == null || !rid.equals(str(item, "restaurant_id"))) return Routes.status(418, "Unknown item");
        }
        if ("1".equals(str(b, "status"))) {
            JsonObject po = purchaseOrder(st, b, rid, "item", "request");
            JsonArray details = new JsonArray();
            for (JsonElement e : lines) {
                JsonObject l = e.getAsJsonObject();
                JsonObject item = st.byId(Store.ITEMS, str(l, "stock_item_id"));
                details.add(detail(st, po, item, str(l, "custom_unit_id", ""), num(str(l, "stock")), num(str(l, "purchase_price_per_each"))));
            }
            po.add("_details", details);
            return Routes.status(200, "Stock request sent");
        }
        JsonObject po = b.has("supplier_id") && !str(b, "supplier_id", "").isEmpty()
                ? purchaseOrder(st, b, rid, "item", "purchase") : null;
        JsonArray details = new JsonArray();   // a purchase from a supplier: its lines, received in full
        for (JsonElement e : lines) {
            JsonObject l = e.getAsJsonObject();
            JsonObject item = st.byId(Store.ITEMS, str(l, "stock_item_id"));
            double q = num(str(l, "stock"));
            if (po != null) {
                JsonObject d = detail(st, po, item, str(l, "custom_unit_id", ""), q, num(str(l, "purchase_price_per_each")));
                d.addProperty("received_qty", qty(q));
                details.add(d);
            }
            move(st, "item", item, toPurchased(st, item, str(l, "custom_unit_id", ""), q), po != null ? "purchase" : "add", str(l, "stock_comment", ""));
            JsonObject last = st.list(STOCK_MOVES).get(st.list(STOCK_MOVES).size() - 1);
            last.addProperty("price", str(l, "purchase_price_per_each", "").isEmpty() ? "" : String.valueOf(num(str(l, "purchase_price_per_each"))
                    / toPurchased(st, item, str(l, "custom_unit_id", ""), 1)));   // per purchased unit, as the stock moved
            if (!str(l, "purchase_date", "").isEmpty()) last.addProperty("date_time", str(l, "purchase_date") + " " + Store.nowTime());   // the date given on the row
            if (po != null) last.addProperty("purchase_order_id", str(po, "id"));
            if (!str(l, "batch_no", "").isEmpty()) {
                last.addProperty("batch_no", str(l, "batch_no"));
                last.addProperty("mfg_date", str(l, "mfg_date", ""));
                last.addProperty("exp_date", str(l, "exp_date", ""));
            }
        }
        if (po != null) {
            po.add("_details", details);
            po.addProperty("status", "3");
            po.addProperty("purchase_order_status", "closed");
        }
        return Routes.status(200, "Stock added");
    }

    /** damage_minus_stock / damage_minus_recipe_stock: consumption, never below zero. */
    private JsonElement minus(Store st, Request r, String stockType, String listKey, String idKey) {
        JsonObject b = r.body();
        String rid = str(b, "restaurant_id", "");
        JsonArray lines = Store.jsonArray(b.get(listKey));
        if (st.outlet(rid) == null || lines == null || lines.size() == 0) return Routes.success(0, "No stock to consume");
        applySales(st, rid);
        List<Object[]> todo = new ArrayList<>();
        for (JsonElement e : lines) {
            JsonObject l = e.getAsJsonObject();
            JsonObject row = row(st, stockType, str(l, idKey));
            if (row == null || !rid.equals(str(row, "restaurant_id"))) return Routes.success(0, "Unknown item");
            double q = toPurchased(st, row, str(l, "unit_id", ""), num(str(l, "minus_stock")));
            if (q > num(str(row, "in_stock")) + 1e-9)
                return Routes.success(0, "Consumption of " + name(row) + " is more than its stock");
            todo.add(new Object[]{row, q, str(l, "comment", "")});
        }
        for (Object[] t : todo) move(st, stockType, (JsonObject) t[0], -(Double) t[1], "consumption", (String) t[2]);
        return Routes.success(1, "Stock consumption saved");
    }

    /** reconcile_item_stock / reconcile_recipe_stock: the counted stock becomes the stock. */
    private JsonElement reconcile(Store st, Request r, String stockType) {
        JsonObject b = r.body();
        String rid = str(b, "restaurant_id", "");
        JsonArray lines = Store.jsonArray(b.get("reconcile_stock"));
        if (st.outlet(rid) == null || lines == null || lines.size() == 0) return Routes.status(418, "No stock to reconcile");
        applySales(st, rid);
        for (JsonElement e : lines) {
            JsonObject l = e.getAsJsonObject();
            JsonObject row = row(st, stockType, str(l, "stock_item_id"));
            if (row == null || !rid.equals(str(row, "restaurant_id"))) return Routes.status(418, "Unknown item");
        }
        for (JsonElement e : lines) {
            JsonObject l = e.getAsJsonObject();
            JsonObject row = row(st, stockType, str(l, "stock_item_id"));
            double counted = toPurchased(st, row, str(l, "unit_id", ""), num(str(l, "stock")));
            move(st, stockType, row, counted - num(str(row, "in_stock")), "reconcile", str(l, "comment", ""));
        }
        return Routes.status(200, "Stock reconciled");
    }

    // ---------------------------------------------------------------- transfers

    /** RestaurantPojo list: the other outlets of the outlet's brand. */
    private JsonElement otherOutlets(Store st, String rid) {
        JsonObject outlet = st.outlet(rid);
        JsonArray a = new JsonArray();
        if (outlet == null) return a;
        for (JsonObject o : st.where(Store.OUTLETS, "brand_user_id", str(outlet, "brand_user_id"))) {
            if (rid.equals(str(o, "id"))) continue;
            JsonObject x = new JsonObject();
            x.addProperty("id", str(o, "id"));
            x.addProperty("name", str(o, "name"));
            x.addProperty("rest_unique_id", str(o, "rest_unique_id"));
            x.addProperty("username", str(o, "username"));
            x.addProperty("address", str(o, "address", ""));
            x.addProperty("stock_expiry_module", str(o, "stock_expiry_module", "disable"));
            a.add(x);
        }
        return a;
    }

    private static String name(JsonObject row) {
        return str(row, "dish_name", str(row, "recipe_item_name", ""));
    }

    /** ItemPojo list: the sender's stock items or raw materials, with their stock. */
    private JsonElement transferable(Store st, Request r, String stockType) {
        String from = r.s("transfer_from_outlet");
        JsonArray a = new JsonArray();
        if (st.outlet(from) == null || st.outlet(r.s("transfer_to_outlet")) == null) return a;
        List<JsonObject> rows = "recipe".equals(stockType) ? st.ofOutlet(RECIPE_ITEMS, from) : trackedItems(st, from);
        for (JsonObject i : rows) {
            JsonObject o = new JsonObject();
            o.addProperty("item_id", str(i, "id"));
            o.addProperty("item_name", name(i));
            o.addProperty("barcode_no", str(i, "barcode_no", ""));
            o.addProperty("inventory_item_count", str(i, "in_stock", "0"));
            String soldBy = str(i, "sold_by", "");
            o.addProperty("sold_by", soldBy.isEmpty() ? "each" : soldBy);
            o.addProperty("stock_expiry_module", str(st.outlet(from), "stock_expiry_module", "disable"));
            unitsOf(st, i, o);
            o.remove("custom_units");
            a.add(o);
        }
        return a;
    }

    /**
     * BatchPojo list: batches added with a batch number, with what is left of each; the rest of the
     * item's stock (set with no batch) is one more batch, under the item's batch number and no id.
     */
    private JsonElement batches(Store st, Request r) {
        JsonArray a = new JsonArray();
        double batched = 0;
        for (JsonObject m : st.where(STOCK_MOVES, "stock_item_id", r.s("item_id"))) {
            if (!"item".equals(str(m, "stock_type")) || str(m, "batch_no", "").isEmpty()) continue;
            if (!r.s("restaurant_id").equals(str(m, "restaurant_id"))) continue;
            JsonObject o = new JsonObject();
            o.addProperty("id", str(m, "id"));
            o.addProperty("batch_no", str(m, "batch_no"));
            o.addProperty("quantity", str(m, "batch_left", str(m, "qty")));
            batched += num(o.get("quantity").getAsString());
            a.add(o);
        }
        JsonObject item = st.byId(Store.ITEMS, r.s("item_id"));
        double rest = item == null ? 0 : num(str(item, "in_stock")) - batched;
        if (item != null && r.s("restaurant_id").equals(str(item, "restaurant_id")) && (rest > 1e-9 || a.size() == 0)) {
            JsonObject o = new JsonObject();
            o.addProperty("id", "");
            o.addProperty("batch_no", str(item, "batch_no", ""));
            o.addProperty("quantity", qty(Math.max(rest, 0)));
            a.add(o);
        }
        return a;
    }

    /** The counter's batch picker (ExpiryStockPojo list): the item's batches with stock left, after the sales. */
    private JsonElement batchPicker(Store st, Request r) {
        applySales(st, r.s("restaurant_id"));
        JsonArray a = new JsonArray();
        for (JsonElement e : batches(st, r).getAsJsonArray()) {
            JsonObject b = e.getAsJsonObject();
            if (str(b, "id").isEmpty() || num(str(b, "quantity")) <= 0) continue;
            b.addProperty("remaining_stock", str(b, "quantity"));
            a.add(b);
        }
        return a;
    }

    /**
     * transfer_item_stock / transfer_recipe_stock: each line leaves the sender and arrives at the
     * same-named item (raw material) of the receiver, which is created there when it has none.
     */
    private JsonElement transfer(Store st, Request r, String stockType) {
        JsonObject b = r.body();
        String from = str(b, "transfer_from_outlet", ""), to = str(b, "transfer_to_outlet", "");
        JsonArray lines = Store.jsonArray(b.get("transfer_stock"));
        if (st.outlet(from) == null || st.outlet(to) == null || from.equals(to))
            return Routes.status(418, "Choose another outlet");
        JsonObject a = st.outlet(from), c = st.outlet(to);
        if (!str(a, "brand_user_id").equals(str(c, "brand_user_id"))) return Routes.status(418, "Outlets of another brand");
        if (lines == null || lines.size() == 0) return Routes.status(418, "No stock to transfer");
        applySales(st, from);
        applySales(st, to);
        List<Object[]> todo = new ArrayList<>();
        for (JsonElement e : lines) {
            JsonObject l = e.getAsJsonObject();
            JsonObject src = row(st, stockType, str(l, "stock_item_id"));
            if (src == null || !from.equals(str(src, "restaurant_id"))) return Routes.status(418, "Unknown item");
            double q = toPurchased(st, src, str(l, "unit_id", ""), num(str(l, "stock")));
            if (q <= 0) continue;
            if (q > num(str(src, "in_stock")) + 1e-9)
                return Routes.status(418, "Transfer of " + name(src) + " is more than its stock");
            JsonObject batch = st.byId(STOCK_MOVES, str(l, "batch_id", ""));
            if (batch != null && q > num(str(batch, "batch_left", str(batch, "qty"))) + 1e-9)
                return Routes.status(418, "Transfer of " + name(src) + " is more than batch " + str(batch, "batch_no") + " holds");
            todo.add(new Object[]{src, q, batch});
        }
        String comment = str(b, "comment", "");
        for (Object[] t : todo) {
            JsonObject src = (JsonObject) t[0];
            double q = (Double) t[1];
            JsonObject dst = counterpart(st, stockType, src, to);
            move(st, stockType, src, -q, "transfer_out", comment);
            JsonObject batch = (JsonObject) t[2];   // the batch it leaves, when one was chosen
            if (batch != null) batch.addProperty("batch_left", qty(num(str(batch, "batch_left", str(batch, "qty"))) - q));
            move(st, stockType, dst, toPurchased(st, dst, str(src, "purchased_unit_id", ""), q), "transfer_in", comment);   // in the receiver's purchased unit
            // "minus raw material inventory": the raw materials the items were made of leave the sender too
            if ("item".equals(stockType) && "yes".equals(str(b, "minus_raw_material_inventory", ""))) useRecipe(st, src, q, "transfer_out", comment);
        }
        return Routes.status(200, "Stock transferred");
    }

    private static JsonObject counterpart(Store st, String stockType, JsonObject src, String to) {
        String kind = "recipe".equals(stockType) ? RECIPE_ITEMS : Store.ITEMS;
        for (JsonObject o : st.ofOutlet(kind, to)) if (name(o).equalsIgnoreCase(name(src))) return o;
        JsonObject copy = Store.view(src);
        copy.remove("id");
        copy.addProperty("restaurant_id", to);
        copy.addProperty("in_stock", "0");
        if (!"recipe".equals(stockType)) {
            // the receiver gets the item in a category of the same name
            JsonObject cat = st.byId(Store.CATEGORIES, str(src, "cuisine_id"));
            JsonObject dcat = null;
            if (cat != null) for (JsonObject c : st.ofOutlet(Store.CATEGORIES, to))
                if (str(c, "cuisine_name", "").equalsIgnoreCase(str(cat, "cuisine_name"))) dcat = c;
            if (dcat == null && cat != null) {
                dcat = Store.view(cat);
                dcat.remove("id");
                dcat.addProperty("restaurant_id", to);
                st.insert(Store.CATEGORIES, dcat);
            }
            if (dcat != null) copy.addProperty("cuisine_id", str(dcat, "id"));
        }
        return st.insert(kind, copy);
    }

    // ---------------------------------------------------------------- raw materials

    static JsonObject recipeItem(Store st, JsonObject raw) {
        JsonObject o = new JsonObject();
        o.addProperty("recipe_item_id", str(raw, "id"));
        o.addProperty("recipe_item_name", str(raw, "recipe_item_name"));
        o.addProperty("in_stock", str(raw, "in_stock", "0"));
        o.addProperty("actual_stock", str(raw, "in_stock", "0"));
        o.addProperty("price", str(raw, "price", "0"));
        o.addProperty("product_no", str(raw, "product_no", ""));
        unitsOf(st, raw, o);
        o.addProperty("unit_id", o.get("purchased_unit_id").getAsString());
        o.addProperty("unit_name", o.get("purchased_unit_name").getAsString());
        o.addProperty("unit", o.get("purchased_unit_name").getAsString());
        return o;
    }

    private JsonElement recipeItems(Store st, String rid) {
        applySales(st, rid);
        JsonArray a = new JsonArray();
        for (JsonObject raw : st.ofOutlet(RECIPE_ITEMS, rid)) a.add(recipeItem(st, raw));
        return a;
    }

    /**
     * purchase_recipe_item / add_recipe_purchase_order (SendRecipePojo). Status "1" is a request
     * (a purchase order); otherwise the raw material stock grows now. purchase_recipe_item
     * answers success 200, the purchase order call status 200.
     */
    private JsonElement purchaseRecipe(Store st, Request r) {
        boolean direct = r.path.endsWith("purchase_recipe_item");
        JsonObject b = r.body();
        String rid = str(b, "restaurant_id", "");
        JsonArray lines = Store.jsonArray(b.get("recipe_stock_purchase"));
        if (st.outlet(rid) == null || lines == null || lines.size() == 0)
            return direct ? Routes.success(0, "No stock to add") : Routes.status(418, "No stock to add");
        for (JsonElement e : lines) {
            JsonObject raw = st.byId(RECIPE_ITEMS, str(e.getAsJsonObject(), "recipe_item_id"));
            if (raw == null || !rid.equals(str(raw, "restaurant_id")))
                return direct ? Routes.success(0, "Unknown raw material") : Routes.status(418, "Unknown raw material");
        }
        if ("1".equals(str(b, "status"))) {
            JsonObject po = purchaseOrder(st, b, rid, "recipe", "request");
            JsonArray details = new JsonArray();
            for (JsonElement e : lines) {
                JsonObject l = e.getAsJsonObject();
                JsonObject raw = st.byId(RECIPE_ITEMS, str(l, "recipe_item_id"));
                details.add(detail(st, po, raw, str(l, "custom_unit_id", ""), num(str(l, "quantity")), num(str(l, "price"))));
            }
            po.add("_details", details);
        } else {
            for (JsonElement e : lines) {
                JsonObject l = e.getAsJsonObject();
                JsonObject raw = st.byId(RECIPE_ITEMS, str(l, "recipe_item_id"));
                move(st, "recipe", raw, toPurchased(st, raw, str(l, "custom_unit_id", ""), num(str(l, "quantity"))), "purchase", str(l, "stock_comment", ""));
                st.list(STOCK_MOVES).get(st.list(STOCK_MOVES).size() - 1).addProperty("price", str(l, "price", "").isEmpty() ? ""
                        : String.valueOf(num(str(l, "price")) / toPurchased(st, raw, str(l, "custom_unit_id", ""), 1)));   // per purchased unit, as the stock moved
                if (!str(l, "purchase_date", "").isEmpty())   // the date given on the row
                    st.list(STOCK_MOVES).get(st.list(STOCK_MOVES).size() - 1).addProperty("date_time", str(l, "purchase_date") + " " + Store.nowTime());
            }
        }
        return direct ? Routes.success(200, "Raw material stock added") : Routes.status(200, "Stock request sent");
    }

    /** DishPojo list: items that have a recipe. */
    private JsonElement recipeDishes(Store st, String rid) {
        JsonArray a = new JsonArray();
        for (JsonObject i : st.ofOutlet(Store.ITEMS, rid)) {
            if (!st.where(RECIPES, "item_id", str(i, "id")).isEmpty()) a.add(MasterDataRoutes.dish(st, i));
        }
        return a;
    }

    /** item_wise_recipe_consumption: qty of an item made (wasted) uses its recipe's raw materials. */
    private JsonElement itemWiseConsumption(Store st, Request r) {
        String rid = r.s("restaurant_id");
        JsonObject item = st.byId(Store.ITEMS, r.s("item_id"));
        if (item == null || !rid.equals(str(item, "restaurant_id"))) return Routes.success(0, "Unknown item");
        List<JsonObject> recipe = st.where(RECIPES, "item_id", str(item, "id"));
        if (recipe.isEmpty()) return Routes.success(0, "This item has no recipe");
        double q = toPurchased(st, item, r.s("unit_id"), num(r.s("qty")));
        if (q <= 0) return Routes.success(0, "Enter a quantity");
        applySales(st, rid);
        for (JsonObject rc : recipe) {
            JsonObject raw = st.byId(RECIPE_ITEMS, str(rc, "recipe_item_id"));
            if (raw != null) move(st, "recipe", raw, -q * num(str(rc, "quantity")), "item_consumption", r.s("stock_comment"));
        }
        return Routes.success(1, "Consumption saved");
    }

    // ---------------------------------------------------------------- suppliers, locations, POs

    private JsonElement suppliers(Store st, Request r) {
        JsonArray a = new JsonArray();
        JsonObject outlet = st.outlet(st.outletOf(r));
        for (JsonObject s : st.list(SUPPLIERS)) {
            if (outlet != null && !str(outlet, "brand_user_id").equals(str(s, "brand_user_id"))) continue;
            JsonObject o = new JsonObject();
            o.addProperty("supplier_id", str(s, "id"));
            o.addProperty("supplier_name", str(s, "supplier_name"));
            a.add(o);
        }
        return a;
    }

    /** LocationPojo list: the brand's warehouses and its other outlets. */
    private JsonElement locations(Store st, Request r) {
        JsonArray a = new JsonArray();
        JsonObject outlet = st.outlet(st.outletOf(r));
        if (outlet == null) return a;
        for (JsonObject w : st.where(WAREHOUSES, "brand_user_id", str(outlet, "brand_user_id"))) {
            JsonObject o = new JsonObject();
            o.addProperty("id", "w" + str(w, "id"));
            o.addProperty("name", str(w, "name"));
            a.add(o);
        }
        for (JsonElement e : (JsonArray) otherOutlets(st, str(outlet, "id"))) {
            JsonObject o = new JsonObject();
            o.addProperty("id", str(e.getAsJsonObject(), "id"));
            o.addProperty("name", str(e.getAsJsonObject(), "name"));
            a.add(o);
        }
        return a;
    }

    private static JsonObject purchaseOrder(Store st, JsonObject b, String rid, String stockType, String poType) {
        JsonObject po = new JsonObject();
        po.addProperty("restaurant_id", rid);
        po.addProperty("stock_type", stockType);
        po.addProperty("po_type", poType);
        po.addProperty("order_date", str(b, "purchase_date", "").isEmpty() ? Store.today() : str(b, "purchase_date"));
        po.addProperty("date_time", Store.now());
        po.addProperty("status", "1");
        po.addProperty("purchase_order_status", "pending");
        po.addProperty("notes", str(b, "notes", ""));
        po.addProperty("shipping_address", str(b, "shipping_address", ""));
        po.addProperty("send_to", str(b, "send_to", "supplier"));
        String supplier = str(b, "supplier_id", "");
        JsonObject s = st.byId(SUPPLIERS, supplier);
        po.addProperty("supplier_name", s == null ? "" : str(s, "supplier_name"));
        if (!supplier.isEmpty() && supplier.matches("\\d+")) po.addProperty("supplier_id", Integer.parseInt(supplier));
        String target = str(b, "send_to_outlet_id", "");
        if (!target.isEmpty()) {
            JsonObject t = target.startsWith("w") ? st.byId(WAREHOUSES, target.substring(1)) : st.outlet(target);
            po.addProperty("send_to_outlet", t == null ? "" : str(t, "name"));
            po.addProperty("send_to_outlet_name", t == null ? "" : str(t, "name"));
            if (target.matches("\\d+")) po.addProperty("send_to_outlet_id", Integer.parseInt(target));
        }
        st.insert(PURCHASE_ORDERS, po);
        po.addProperty("purchase_order_no", "PO-" + str(po, "id"));
        return po;
    }

    private static JsonObject detail(Store st, JsonObject po, JsonObject row, String customUnit, double q, double price) {
        JsonObject d = new JsonObject();
        d.addProperty("id", st.nextId("purchase_details"));
        d.addProperty("item_id", str(row, "id"));
        d.addProperty("item_name", name(row));
        d.addProperty("order_qty", qty(q));
        d.addProperty("main_qty", qty(q));
        d.addProperty("qty", "0");
        d.addProperty("received_qty", "0");
        d.addProperty("price", Store.money(price));
        d.addProperty("total", Store.money(price * q));
        d.addProperty("total_amount", Store.money(price * q));
        // the unit the line's quantity is in: the chosen secondary unit, else the purchased unit
        JsonObject u = st.byId(Store.UNITS, customUnit.isEmpty() || "0".equals(customUnit) ? str(row, "purchased_unit_id") : customUnit);
        d.addProperty("unit_id", u == null ? "" : str(u, "id"));
        d.addProperty("unit_name", u == null ? "" : str(u, "unit_name"));
        d.addProperty("custom_unit_id", customUnit);
        return d;
    }

    private static JsonObject poView(JsonObject po) {
        JsonObject o = Store.view(po);
        JsonArray details = po.has("_details") ? po.getAsJsonArray("_details") : new JsonArray();
        o.add("purchase_details", details.deepCopy());
        o.addProperty("total_items", String.valueOf(details.size()));
        double total = 0;
        for (JsonElement e : details) total += num(str(e.getAsJsonObject(), "total"));
        o.addProperty("total_amount", Store.money(total));
        o.addProperty("show_accept_btn", "5".equals(str(po, "status")) || "2".equals(str(po, "status")) ? "yes" : "no");
        return o;
    }

    /** POPojo list of the outlet's requests, by order date, status ("all" = any) and stock type. */
    private JsonElement poList(Store st, Request r) {
        JsonArray a = new JsonArray();
        String from = r.s("startdate"), to = r.s("enddate"), status = r.s("status");
        for (JsonObject po : st.ofOutlet(PURCHASE_ORDERS, r.s("restaurant_id"))) {
            if (!r.s("stock_type").isEmpty() && !r.s("stock_type").equals(str(po, "stock_type"))) continue;
            if (!status.isEmpty() && !"all".equals(status) && !status.equals(str(po, "status"))) continue;
            String d = str(po, "order_date", "");
            if ((!from.isEmpty() && d.compareTo(from) < 0) || (!to.isEmpty() && d.compareTo(to) > 0)) continue;
            a.add(poView(po));
        }
        return a;
    }

    private JsonObject ownPO(Store st, Request r) {
        JsonObject po = st.byId(PURCHASE_ORDERS, r.s("purchase_order_id"));
        return po != null && r.s("restaurant_id").equals(str(po, "restaurant_id")) ? po : null;
    }

    private JsonElement poDetail(Store st, Request r) {
        JsonObject po = ownPO(st, r);
        return po == null ? new JsonObject() : poView(po);
    }

    /** PurchaseDetailPojo list of what was dispatched and not yet received. */
    private JsonElement poDispatch(Store st, Request r) {
        JsonObject po = ownPO(st, r);
        JsonArray a = new JsonArray();
        if (po == null || !po.has("_details")) return a;
        for (JsonElement e : po.getAsJsonArray("_details")) {
            JsonObject d = e.getAsJsonObject();
            if (num(str(d, "qty")) > 0) a.add(d.deepCopy());
        }
        return a;
    }

    /** accept_po_items: accepted quantities join the stock; the order is then closed. */
    private JsonElement acceptPO(Store st, Request r) {
        JsonObject b = r.body();
        JsonObject po = st.byId(PURCHASE_ORDERS, str(b, "purchase_order_id", ""));
        String rid = str(b, "restaurant_id", "");
        if (po == null || !rid.equals(str(po, "restaurant_id"))) return Routes.success(0, "Unknown purchase order");
        if (!"5".equals(str(po, "status")) && !"2".equals(str(po, "status")))
            return Routes.success(0, "Nothing was dispatched for this order");
        JsonArray lines = Store.jsonArray(b.get("stock_dispatch"));
        if (lines == null || lines.size() == 0) return Routes.success(0, "Nothing to accept");
        applySales(st, rid);
        String stockType = str(po, "stock_type", "item");
        for (JsonElement e : lines) {
            JsonObject l = e.getAsJsonObject();
            JsonObject d = null;
            for (JsonElement x : po.getAsJsonArray("_details"))
                if (str(l, "id").equals(str(x.getAsJsonObject(), "id"))) d = x.getAsJsonObject();
            if (d == null) return Routes.success(0, "Unknown line");
            double acc = num(str(l, "accepted_qty"));
            if (acc < 0 || acc > num(str(d, "qty")) + 1e-9) return Routes.success(0, "Accepted quantity is more than dispatched");
        }
        for (JsonElement e : lines) {
            JsonObject l = e.getAsJsonObject();
            for (JsonElement x : po.getAsJsonArray("_details")) {
                JsonObject d = x.getAsJsonObject();
                if (!str(l, "id").equals(str(d, "id"))) continue;
                double acc = num(str(l, "accepted_qty"));
                JsonObject row = row(st, stockType, str(d, "item_id"));
                if (row != null && acc > 0) move(st, stockType, row, toPurchased(st, row, str(d, "custom_unit_id", ""), acc), "po_accept", str(po, "purchase_order_no"));
                d.addProperty("received_qty", qty(num(str(d, "received_qty")) + acc));
                d.addProperty("rejected_qty", str(l, "rejected_qty", "0"));
                d.addProperty("qty", "0");
            }
        }
        boolean all = true;
        for (JsonElement x : po.getAsJsonArray("_details")) {
            JsonObject d = x.getAsJsonObject();
            if (num(str(d, "received_qty")) + 1e-9 < num(str(d, "order_qty"))) all = false;
        }
        po.addProperty("status", all ? "3" : "2");
        po.addProperty("purchase_order_status", all ? "closed" : "partially received");
        po.addProperty("accepted_date", str(b, "accepted_date", Store.today()));
        return Routes.success(1, "Stock accepted");
    }

    /** stock_request_delete: removes one line of a pending request; an emptied request stays, with no lines. */
    private JsonElement deleteRequestLine(Store st, Request r) {
        JsonObject po = ownPO(st, r);
        if (po == null || !"1".equals(str(po, "status"))) return Routes.success(0, "Only pending requests can be changed");
        JsonArray details = po.getAsJsonArray("_details");
        for (int i = 0; i < details.size(); i++) {
            if (r.s("purchase_detail_id").equals(str(details.get(i).getAsJsonObject(), "id"))) {
                details.remove(i);
                return Routes.success(1, "Deleted");
            }
        }
        return Routes.success(0, "No such line");
    }

    // ---------------------------------------------------------------- the vendor's back office

    /** Sets outlet settings as the vendor's panel does (e.g. the inventory feature switches). */
    private JsonElement outletSettings(Store st, Request r) {
        JsonObject outlet = st.outlet(r.s("restaurant_id"));
        if (outlet == null) return Routes.success(0, "Unknown outlet");
        for (java.util.Map.Entry<String, String> e : r.fields.entrySet()) {
            String k = e.getKey();
            // the licence fields stay as the licence server set them (the plan has expired)
            if (k.equals("restaurant_id") || k.startsWith("_") || k.equals("id") || k.equals("membership_end_date")
                    || k.equals("plan_id") || k.equals("status") || k.equals("brand_user_id")) continue;
            outlet.addProperty(k, e.getValue());
        }
        st.touch(str(outlet, "id"));
        return Routes.success(1, "Settings updated");
    }

    /** Another outlet of the brand that owns restaurant_id (login: username / password). */
    private JsonElement addOutlet(Store st, Request r) {
        JsonObject outlet = st.outlet(r.s("restaurant_id"));
        if (outlet == null || r.s("name").isEmpty()) return Routes.success(0, "Unknown outlet");
        JsonObject brand = st.find(Store.BRANDS, "uniqueid", str(outlet, "brand_user_id"));
        if (brand == null) return Routes.success(0, "Unknown brand");
        JsonObject o = AuthRoutes.createOutlet(st, brand, r.s("name"), r.s("username"), r.s("password"));
        o.addProperty("type_of_business", str(outlet, "type_of_business", "3"));
        brand.addProperty("outlet_count", String.valueOf(st.where(Store.OUTLETS, "brand_user_id", str(brand, "uniqueid")).size()));
        JsonObject reply = Routes.success(1, "Outlet added");
        reply.addProperty("id", str(o, "id"));
        reply.addProperty("rest_unique_id", str(o, "rest_unique_id"));
        return reply;
    }

    private JsonElement backOffice(Store st, Request r, String kind, String nameKey) {
        JsonObject outlet = st.outlet(r.s("restaurant_id"));
        if (outlet == null || r.s(nameKey).isEmpty()) return Routes.success(0, "Unknown outlet or empty name");
        JsonObject o = new JsonObject();
        o.addProperty("brand_user_id", str(outlet, "brand_user_id"));
        o.addProperty(nameKey, r.s(nameKey));
        st.insert(kind, o);
        JsonObject reply = Routes.success(1, "Added");
        reply.addProperty("id", str(o, "id"));
        return reply;
    }

    private JsonElement addRecipeItem(Store st, Request r) {
        String rid = r.s("restaurant_id");
        if (st.outlet(rid) == null || r.s("recipe_item_name").isEmpty()) return Routes.success(0, "Unknown outlet or empty name");
        JsonObject o = new JsonObject();
        o.addProperty("restaurant_id", rid);
        o.addProperty("recipe_item_name", r.s("recipe_item_name"));
        o.addProperty("in_stock", qty(num(r.s("in_stock"))));
        o.addProperty("price", r.s("price"));
        o.addProperty("purchased_unit_id", r.s("purchased_unit_id"));
        o.addProperty("used_unit_id", r.s("used_unit_id").isEmpty() ? r.s("purchased_unit_id") : r.s("used_unit_id"));
        o.addProperty("custom_unit_ids", r.s("custom_unit_ids"));
        st.insert(RECIPE_ITEMS, o);
        JsonObject reply = Routes.success(1, "Added");
        reply.addProperty("id", str(o, "id"));
        return reply;
    }

    private JsonElement addRecipe(Store st, Request r) {
        if (st.byId(Store.ITEMS, r.s("item_id")) == null || st.byId(RECIPE_ITEMS, r.s("recipe_item_id")) == null)
            return Routes.success(0, "Unknown item or raw material");
        JsonObject o = new JsonObject();
        o.addProperty("item_id", r.s("item_id"));
        o.addProperty("recipe_item_id", r.s("recipe_item_id"));
        o.addProperty("quantity", qty(num(r.s("quantity"))));
        st.insert(RECIPES, o);
        return Routes.success(1, "Added");
    }

    /** The supplier / warehouse dispatches a request: every line in full, or "qty" of each. */
    private JsonElement dispatchPO(Store st, Request r) {
        JsonObject po = st.byId(PURCHASE_ORDERS, r.s("purchase_order_id"));
        if (po == null || !"1".equals(str(po, "status"))) return Routes.success(0, "Only pending requests can be dispatched");
        for (JsonElement e : po.getAsJsonArray("_details")) {
            JsonObject d = e.getAsJsonObject();
            d.addProperty("qty", r.has("qty") ? qty(num(r.s("qty"))) : str(d, "order_qty"));
        }
        po.addProperty("status", "5");
        po.addProperty("purchase_order_status", "dispatched");
        return Routes.success(1, "Dispatched");
    }
}
