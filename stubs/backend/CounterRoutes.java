/*
 * Part of the stand-in for the vendor's backend server (which can't be had here): the counter
 * sale. The counter screen itself calls take_away_order_add (OrderHistoryRoutes) and the
 * cashier routes (StaffRoutes); what it needs besides is set up in the vendor's back office,
 * which no screen of the app writes: an item's "buy X get Y" (BOGO) offer or amount off each unit, which the menu
 * download then carries in the item's "offers" field (DishPojo.offers), and the charge a payment
 * mode adds to a bill when the outlet's payment-wise charges are on (per_charge of the mode),
 * and whether an item is sold at a price or name the cashier types (allow_open_price,
 * allow_open_dish_name: "true" or "false"), its minimum open price, other name and MRP, which
 * the app's item master doesn't send.
 * The GST register that fetch_gst_details looks a buyer's GST number up in is outside the app
 * too: stub_gst_number registers a number with the details sent (legal_name, address, ...).
 * The back office also keeps the outlet's item comments that a cart line picks (stub_item_comment:
 * comment) and its category groups that the counter's chips filter by (stub_category_group: name,
 * category_ids, comma-separated), which the sync downloads (get_item_comments, get_category_groups).
 */
package backend;

import com.google.gson.JsonObject;

import static backend.Store.str;

public class CounterRoutes implements Routes {

    @Override
    public void register(BackendServer server) {
        Store st = server.store();
        // the vendor's back office: buying paid_item_min_qty of the paid items gives free_item_qty
        // of the free items (auto_selection "true": added without asking)
        server.route("stub_item_offer", r -> {
            JsonObject item = st.byId(Store.ITEMS, r.s("paid_item_id"));
            if (item == null || !r.s("restaurant_id").equals(str(item, "restaurant_id")))
                return Routes.success(0, "Item not found");
            JsonObject offer = new JsonObject();
            offer.addProperty("id", st.nextId("item_offers"));
            offer.addProperty("name", r.s("name"));
            // a non-BOGO offer ("amount") takes discount_amt off each unit
            String type = r.has("discount_type") ? r.s("discount_type") : "bogo";
            offer.addProperty("discount_type", type);
            if (!type.equals("bogo")) offer.addProperty("discount_amt", r.s("discount_amt"));
            offer.addProperty("paid_item_id", r.s("paid_item_id"));
            offer.addProperty("paid_item_min_qty", r.s("paid_item_min_qty"));
            offer.addProperty("free_item_id", r.s("free_item_id"));
            offer.addProperty("free_item_qty", r.s("free_item_qty"));
            offer.addProperty("auto_selection", r.s("auto_selection"));
            item.addProperty("offers", offer.toString());
            item.addProperty("discount_amount", type.equals("bogo") ? "0" : r.s("discount_amt"));
            st.touch(r.s("restaurant_id"));
            return Routes.success(1, "Offer saved");
        });
        // the vendor's back office: an item sold at a typed price (not below minimum_sale_amt) / under a
        // typed name, its other name (second_dish_name) and its MRP
        server.route("stub_item_settings", r -> {
            JsonObject item = st.byId(Store.ITEMS, r.s("item_id"));
            if (item == null || !r.s("restaurant_id").equals(str(item, "restaurant_id")))
                return Routes.success(0, "Item not found");
            // platform: the order types it is sold for, ItemHelper's ids ("2" take-away, "3" delivery, "4" dine-in;
            // comma-separated, none for all); color_code: its tile colour "#RRGGBB"; batch_wise_discount "true": sold from a picked batch;
            // custom_unit_ids: the secondary units its stock is also bought in (ids of the unit list, comma-separated)
            for (String k : new String[]{"allow_open_price", "allow_open_dish_name", "minimum_sale_amt", "second_dish_name", "mrp",
                    "platform", "color_code", "batch_wise_discount", "custom_unit_ids"})
                if (r.has(k)) item.addProperty(k, r.s(k));
            st.touch(r.s("restaurant_id"));
            return Routes.success(1, "Item saved");
        });
        // the vendor's back office: the percentage the payment mode of this type adds to a bill, and its cash rounding ("on"/"off")
        server.route("stub_payment_charge", r -> {
            for (JsonObject p : st.ofOutlet(Store.PAY_MODES, r.s("restaurant_id"))) {
                if (!r.s("type").equalsIgnoreCase(str(p, "type")))
                    continue;
                for (String k : new String[]{"per_charge", "is_rounding_on"})
                    if (r.has(k)) p.addProperty(k, r.s(k));
                st.touch(r.s("restaurant_id"));
                return Routes.success(1, "Charge saved");
            }
            return Routes.success(0, "Payment mode not found");
        });
        server.route("stub_item_comment", r -> {
            JsonObject c = new JsonObject();
            c.addProperty("restaurant_id", r.s("restaurant_id"));
            c.addProperty("comment", r.s("comment"));
            st.insert(Store.ITEM_COMMENTS, c);
            st.touch(r.s("restaurant_id"));
            return Routes.success(1, "Comment saved");
        });
        server.route("stub_category_group", r -> {
            JsonObject g = new JsonObject();
            g.addProperty("restaurant_id", r.s("restaurant_id"));
            g.addProperty("name", r.s("name"));
            g.addProperty("categoryId", r.s("category_ids"));
            st.insert(Store.CATEGORY_GROUPS, g);
            st.touch(r.s("restaurant_id"));
            return Routes.success(1, "Group saved");
        });
        server.route("stub_gst_number", r -> {
            JsonObject gst = new JsonObject();
            r.fields.forEach(gst::addProperty);
            st.insert("gst_numbers", gst);
            return Routes.success(1, "GST number registered");
        });
        server.route("fetch_gst_details", r -> {
            JsonObject gst = st.find("gst_numbers", "gst_no", r.s("gst_no"));
            if (gst == null)
                return Routes.success(0, "GST number not found");
            JsonObject o = gst.deepCopy();
            o.addProperty("success", 1);
            return o;
        });
    }
}
