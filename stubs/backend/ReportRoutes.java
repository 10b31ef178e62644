/*
 * Part of the stand-in for the vendor's backend server (which can't be had here): the back-office
 * reports (AdminAPI). Every figure is added up from what the other route groups stored: the orders
 * in Store.ORDERS (take_away_order_add and the uploads), the cash in / out entries and shifts of
 * CashRoutes, the items, raw materials and the stock ledger of InventoryRoutes. Cancelled orders
 * (status "4") count nowhere. Dates arrive as yyyy-MM-dd; a period is [start_date, end_date] or a
 * duration key (today, yesterday, this_week, this_month, last_month, lifetime, date_param).
 * send_report keeps the report it would have e-mailed in the stand-in's mailbox.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static backend.Store.num;
import static backend.Store.str;

public class ReportRoutes implements Routes {

    @Override
    public void register(BackendServer server) {
        Store st = server.store();
        server.route("restaurant_statistics", r -> sales(st, r.s("restaurant_id"), period(st, r)));
        server.route("day_wise_report", r -> sales(st, r.s("restaurant_id"), dayWise(st, r)));
        server.route("view_more_dishes", r -> topDishes(st, dayWise(st, r), 0));
        server.route("category_statistics", r -> categories(st, byUser(period(st, r), r)));
        server.route("dish_statistics", r -> dishes(st, byUser(period(st, r), r)));
        server.route("add_ons_statistics", r -> addOns(st, byUser(period(st, r), r)));
        server.route("item_wise_sales_report", r -> itemSales(st, period(st, r)));
        server.route("cashier_wise_order_summary", r -> cashiers(st, r.s("restaurant_id"), period(st, r)));
        server.route("hsn_summary", r -> hsn(st, period(st, r)));
        server.route("summary_report", r -> master(st, r.s("restaurant_id"), period(st, r)));
        server.route("balance_report", r -> balances(st, r));
        server.route("cash_in_out_statistics", r -> cashInOut(st, r));
        server.route("current_stock_report_new", r -> stock(st, r.s("restaurant_id")));
        server.route("current_recipe_stock_report", r -> recipeStock(st, r.s("restaurant_id")));
        server.route("item_purchase_report", r -> purchases(st, r, "item"));
        server.route("recipe_item_purchase_report", r -> purchases(st, r, "recipe"));
        server.route("expiry_date_wise_stock_report", r -> expiry(st, r));
        server.route("get_inventory_valuation", r -> valuation(st, r.s("restaurant_id")));
        server.route("send_report", r -> sendReport(st, r));
    }

    // ---------------------------------------------------------------- periods

    /** The orders of one outlet that a report covers. */
    static class Period {
        final String rid;
        final List<JsonObject> orders = new ArrayList<>();
        String from, to;
        Integer weekday;   // the monthly report's day: only that weekday of the range

        Period(String rid) {
            this.rid = rid;
        }

        boolean covers(String dateTime) {
            String d = day(dateTime);
            return d.compareTo(from) >= 0 && d.compareTo(to) <= 0 && (weekday == null || weekday == weekday(dateTime));
        }
    }

    private static String day(String dateTime) {
        return dateTime == null ? "" : dateTime.length() >= 10 ? dateTime.substring(0, 10) : dateTime;
    }

    /** start_date / end_date when sent, else the duration key (today when neither is sent). */
    private Period period(Store st, Request r) {
        String from = r.s("start_date"), to = r.s("end_date");
        String[] range;
        if (!from.isEmpty() || !to.isEmpty()) {
            range = new String[]{from.isEmpty() ? "0000-00-00" : from, to.isEmpty() ? "9999-99-99" : to};
        } else {
            range = OrderHistoryRoutes.range(r.s("duration"), null);
        }
        return collect(st, r.s("restaurant_id"), range[0], range[1], null);
    }

    private Period collect(Store st, String rid, String from, String to, Integer weekday) {
        Period p = new Period(rid);
        p.from = from;
        p.to = to;
        p.weekday = weekday;
        for (JsonObject o : st.ofOutlet(Store.ORDERS, rid)) {
            if (CashRoutes.cancelled(o) || !p.covers(str(o, "order_time", ""))) continue;
            p.orders.add(o);
        }
        return p;
    }

    /** The orders of the cashier the request names (user_id; "all" or none: every cashier). */
    private static Period byUser(Period p, Request r) {
        String uid = r.s("user_id");
        if (!uid.isEmpty() && !"all".equals(uid)) p.orders.removeIf(o -> !uid.equals(str(o, "user_id", "")));
        return p;
    }

    /** Monday 1 .. Sunday 7, as the monthly report's day spinner counts. */
    private static int weekday(String dateTime) {
        try {
            Calendar c = Calendar.getInstance();
            c.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(day(dateTime)));
            int d = c.get(Calendar.DAY_OF_WEEK);
            return d == Calendar.SUNDAY ? 7 : d - 1;
        } catch (Exception e) {
            return -1;
        }
    }

    /** day_wise_report / view_more_dishes: a year, a month (English name or number) and a weekday. */
    private Period dayWise(Store st, Request r) {
        String year = r.s("year"), month = r.s("month"), dayKey = r.s("day");
        if (year.isEmpty() && month.isEmpty() && dayKey.isEmpty()) {
            String[] range = OrderHistoryRoutes.range(r.s("duration"), null);
            return collect(st, r.s("restaurant_id"), range[0], range[1], null);
        }
        if (year.isEmpty()) year = new SimpleDateFormat("yyyy", Locale.US).format(new Date());
        int m = monthNumber(month);
        String from = year + "-" + (m == 0 ? "01" : String.format(Locale.US, "%02d", m)) + "-01";
        String to = year + "-" + (m == 0 ? "12" : String.format(Locale.US, "%02d", m)) + "-31";
        Integer weekday = dayKey.matches("[1-7]") ? Integer.valueOf(dayKey) : null;
        return collect(st, r.s("restaurant_id"), from, to, weekday);
    }

    private static int monthNumber(String month) {
        if (month.matches("\\d{1,2}")) return Integer.parseInt(month);
        String[] names = {"jan", "feb", "mar", "apr", "may", "jun", "jul", "aug", "sep", "oct", "nov", "dec"};
        String m = month.trim().toLowerCase(Locale.US);
        for (int i = 0; i < names.length; i++) if (m.startsWith(names[i])) return i + 1;
        return 0;
    }

    /** The lines sold: a line cancelled by update_order (status "3") counts nowhere. */
    static JsonArray lines(JsonObject order) {
        JsonArray a = Store.jsonArray(order.get("order")), sold = new JsonArray();
        if (a != null) for (JsonElement e : a) if (!"3".equals(str(e.getAsJsonObject(), "status"))) sold.add(e);
        return sold;
    }

    private static double taxOf(JsonObject order) {
        double t = 0;
        JsonArray taxes = Store.jsonArray(order.get("taxes"));
        if (taxes != null) for (JsonElement e : taxes) t += num(str(e.getAsJsonObject(), "tax_value"));
        return t;
    }

    private static List<JsonObject> flows(Store st, String rid, Period p) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject e : st.ofOutlet(CashRoutes.CASH_FLOWS, rid)) if (p.covers(str(e, "date_time", ""))) out.add(e);
        return out;
    }

    private static JsonArray payModes(Store st, List<JsonObject> orders) {
        Map<String, Double> byMode = new LinkedHashMap<>();
        for (JsonObject o : orders)
            for (Map.Entry<String, Double> e : CashRoutes.paidBy(st, o).entrySet()) byMode.merge(e.getKey(), e.getValue(), Double::sum);
        return CashRoutes.modeSales(st, byMode);
    }

    // ---------------------------------------------------------------- sales

    /** ReportPojo: orders, sales, sales per pay mode, cash in / out, top dishes of the period. */
    private JsonElement sales(Store st, String rid, Period p) {
        double total = 0;
        for (JsonObject o : p.orders) total += CashRoutes.taken(o);
        double in = 0, out = 0;
        for (JsonObject e : flows(st, rid, p)) {
            if ("cr".equals(str(e, "type"))) in += num(str(e, "cash_amount"));
            else out += num(str(e, "cash_amount"));
        }
        double opening = 0, closing = 0;
        for (JsonObject b : st.ofOutlet(Store.DAILY_BALANCES, rid)) {
            if (!p.covers(str(b, "op_time", ""))) continue;
            opening += num(str(b, "opening_balance"));
            closing += num(str(b, "closing_balance"));
        }
        JsonObject o = new JsonObject();
        o.addProperty("total_orders", p.orders.size());
        o.addProperty("total_sales_amount", Store.money(total));
        o.addProperty("cash_in", Store.money(in));
        o.addProperty("cash_out", Store.money(out));
        o.addProperty("opening_balance", Store.money(opening));
        o.addProperty("closing_balance", Store.money(closing));
        o.add("pay_mode_sales", payModes(st, p.orders));
        o.add("dish_list", topDishes(st, p, 5));
        return o;
    }

    /** Dish_list rows, most sold first; limit 0 = all. */
    private JsonArray topDishes(Store st, Period p, int limit) {
        Map<String, Double> qty = new LinkedHashMap<>();
        for (JsonObject o : p.orders)
            for (JsonElement e : lines(o)) qty.merge(st.dishName(e.getAsJsonObject()), num(str(e.getAsJsonObject(), "quantity")), Double::sum);
        List<Map.Entry<String, Double>> sorted = new ArrayList<>(qty.entrySet());
        sorted.sort((a, b) -> Double.compare(b.getValue(), a.getValue()));
        JsonArray a = new JsonArray();
        for (Map.Entry<String, Double> e : sorted) {
            if (limit > 0 && a.size() >= limit) break;
            JsonObject x = new JsonObject();
            x.addProperty("dish_name", e.getKey());
            x.addProperty("count", InventoryRoutes.qty(e.getValue()));
            a.add(x);
        }
        return a;
    }

    /** Category_Statistics: quantity and amount per category of the items sold. */
    private JsonElement categories(Store st, Period p) {
        Map<String, double[]> byCat = new LinkedHashMap<>();
        for (JsonObject o : p.orders)
            for (JsonElement e : lines(o)) {
                JsonObject l = e.getAsJsonObject();
                JsonObject item = st.byId(Store.ITEMS, str(l, "dishid", ""));
                String cid = item == null ? "" : str(item, "cuisine_id", "");
                double[] v = byCat.computeIfAbsent(cid, k -> new double[2]);
                v[0] += num(str(l, "quantity"));
                v[1] += Store.net(l);
            }
        JsonArray a = new JsonArray();
        for (Map.Entry<String, double[]> e : byCat.entrySet()) {
            JsonObject c = st.byId(Store.CATEGORIES, e.getKey());
            JsonObject x = new JsonObject();
            x.addProperty("cuisine_id", e.getKey());
            x.addProperty("cuisine_name", c == null ? "" : str(c, "cuisine_name", ""));
            x.addProperty("cuisine_image", "");
            x.addProperty("cuisine_image_url", "");
            x.addProperty("quantity", InventoryRoutes.qty(e.getValue()[0]));
            x.addProperty("total_amount", Store.money(e.getValue()[1]));
            x.addProperty("price", Store.money(e.getValue()[1]));
            a.add(x);
        }
        return a;
    }

    /** Dish_Statistics: quantity and amount per item (and its variations) sold. */
    private JsonElement dishes(Store st, Period p) {
        Map<String, double[]> byDish = new LinkedHashMap<>();
        Map<String, String[]> names = new LinkedHashMap<>();
        for (JsonObject o : p.orders)
            for (JsonElement e : lines(o)) {
                JsonObject l = e.getAsJsonObject();
                String id = str(l, "dishid", "").isEmpty() ? st.dishName(l) : str(l, "dishid"), pref = "";
                // one row per item and the variations chosen with it (preferences_data)
                JsonArray pre = Store.jsonArray(l.get("preferences_data"));
                if (pre != null) for (JsonElement pe : pre) pref += (pref.isEmpty() ? "" : ", ") + str(pe.getAsJsonObject(), "name", "");
                String key = id + "\n" + pref;
                names.put(key, new String[]{id, st.dishName(l), pref});
                double[] v = byDish.computeIfAbsent(key, k -> new double[2]);
                v[0] += num(str(l, "quantity"));
                v[1] += Store.net(l);
            }
        JsonArray a = new JsonArray();
        for (Map.Entry<String, double[]> e : byDish.entrySet()) {
            JsonObject x = new JsonObject();
            x.addProperty("dish_id", names.get(e.getKey())[0]);
            x.addProperty("dish_name", names.get(e.getKey())[1]);
            x.addProperty("dish_image", "");
            x.addProperty("dishimage_url", "");
            x.addProperty("pref_name", names.get(e.getKey())[2]);
            x.addProperty("quantity", InventoryRoutes.qty(e.getValue()[0]));
            x.addProperty("total_amount", Store.money(e.getValue()[1]));
            x.addProperty("price", Store.money(e.getValue()[0] == 0 ? 0 : e.getValue()[1] / e.getValue()[0]));
            a.add(x);
        }
        return a;
    }

    /** Pref_category_data: the variations / add-ons chosen on the lines sold. */
    private JsonElement addOns(Store st, Period p) {
        Map<String, double[]> byPref = new LinkedHashMap<>();
        Map<String, String> names = new LinkedHashMap<>();
        for (JsonObject o : p.orders)
            for (JsonElement e : lines(o)) {
                JsonArray prefs = Store.jsonArray(e.getAsJsonObject().get("preferences_data"));
                if (prefs == null) continue;
                for (JsonElement pe : prefs) {
                    JsonObject v = pe.getAsJsonObject();
                    String id = str(v, "id", "");
                    names.put(id, str(v, "name", ""));
                    double q = num(str(v, "quantity", "1"));
                    double[] t = byPref.computeIfAbsent(id, k -> new double[2]);
                    t[0] += q;
                    t[1] += num(str(v, "amount"));
                }
            }
        JsonArray a = new JsonArray();
        for (Map.Entry<String, double[]> e : byPref.entrySet()) {
            JsonObject x = new JsonObject();
            x.addProperty("pref_id", e.getKey());
            x.addProperty("pref_name", names.get(e.getKey()));
            x.addProperty("pref_category", groupOf(st, e.getKey()));
            x.addProperty("pref_price", Store.money(e.getValue()[1]));
            x.addProperty("quantity", InventoryRoutes.qty(e.getValue()[0]));
            a.add(x);
        }
        return a;
    }

    private static String groupOf(Store st, String prefId) {
        for (JsonObject g : st.list(Store.VARIATIONS)) {
            JsonArray entries = Store.jsonArray(g.get("pref_category_data"));
            if (entries == null) continue;
            for (JsonElement e : entries)
                if (prefId.equals(str(e.getAsJsonObject(), "pref_id"))) return str(g, "category_name", "");
        }
        return "";
    }

    /** RItemSalePojo: one row per line sold, with its order and pay mode. */
    private JsonElement itemSales(Store st, Period p) {
        JsonArray a = new JsonArray();
        for (JsonObject o : p.orders) {
            String mode = OrderHistoryRoutes.modeName(st, o);
            for (JsonElement e : lines(o)) {
                JsonObject l = e.getAsJsonObject();
                JsonObject item = st.byId(Store.ITEMS, str(l, "dishid", ""));
                JsonObject x = new JsonObject();
                x.addProperty("dish_id", str(l, "dishid", ""));
                x.addProperty("dish_name", st.dishName(l));
                x.addProperty("order_id", str(o, "id"));
                x.addProperty("order_no", str(o, "order_no", ""));
                x.addProperty("pay_mode", mode);
                x.addProperty("price", Store.money(Store.net(l)));
                x.addProperty("prodct_no", item == null ? "" : str(item, "prodct_no", ""));
                x.addProperty("quantity", InventoryRoutes.qty(num(str(l, "quantity"))));
                a.add(x);
            }
        }
        return a;
    }

    /** Cashier_wise_summary rows of the period (CashRoutes.cashierRows). */
    private JsonElement cashiers(Store st, String rid, Period p) {
        List<JsonObject> cancelled = new ArrayList<>();
        for (JsonObject o : st.ofOutlet(Store.ORDERS, rid))
            if (CashRoutes.cancelled(o) && p.covers(str(o, "order_time", ""))) cancelled.add(o);
        return CashRoutes.cashierRows(st, p.orders, flows(st, rid, p), cancelled);
    }

    /** RHSNPojo: per HSN code and tax rate, quantity, taxable value and taxes of the lines sold. */
    private JsonElement hsn(Store st, Period p) {
        Map<String, double[]> rows = new LinkedHashMap<>();
        for (JsonObject o : p.orders)
            for (JsonElement e : lines(o)) {
                JsonObject l = e.getAsJsonObject();
                JsonObject item = st.byId(Store.ITEMS, str(l, "dishid", ""));
                String code = item == null ? "" : str(item, "hsn_no", "");
                double rate = 0, tax = 0;
                JsonArray taxes = Store.jsonArray(l.get("taxes_data"));
                if (taxes != null) for (JsonElement te : taxes) {
                    rate += num(str(te.getAsJsonObject(), "tax_per"));
                    tax += num(str(te.getAsJsonObject(), "tax_value"));
                }
                double amount = num(str(l, "price")), left = amount > 0 ? Store.net(l) / amount : 1;   // the share of the line not discounted
                String without = str(l, "price_without_tax", "");
                double taxable = without.isEmpty() ? amount * left - tax : num(without) * left;
                double[] v = rows.computeIfAbsent(code + "|" + InventoryRoutes.qty(rate), k -> new double[4]);
                v[0] += num(str(l, "quantity"));
                v[1] += taxable;
                v[2] += tax;
                v[3] += taxable + tax;
            }
        JsonArray a = new JsonArray();
        for (Map.Entry<String, double[]> e : rows.entrySet()) {
            String[] k = e.getKey().split("\\|", -1);
            double[] v = e.getValue();
            JsonObject x = new JsonObject();
            x.addProperty("hsn", k[0]);
            x.addProperty("gst_rate", k[1]);
            x.addProperty("sum_of_bill_qty", InventoryRoutes.qty(v[0]));
            x.addProperty("item_taxable_value", Store.money(v[1]));
            x.addProperty("sum_of_item_tax", Store.money(v[2]));
            x.addProperty("sum_of_cgst_amount", Store.money(v[2] / 2));
            x.addProperty("sum_of_sgst_amount", Store.money(v[2] / 2));
            x.addProperty("sales_amt", Store.money(v[3]));
            a.add(x);
        }
        return a;
    }

    /** MasterReportPojo: the sale summary of the period with taxes, offers, dues and purchases. */
    private JsonElement master(Store st, String rid, Period p) {
        double sales = 0, tax = 0, in = 0, out = 0;
        Map<List<String>, Double> offers = new LinkedHashMap<>();   // by offer id and name: item offers count their ids apart
        JsonArray dues = new JsonArray();
        for (JsonObject o : p.orders) {
            sales += CashRoutes.taken(o);
            tax += taxOf(o);
            double disc = num(str(o, "discount")) + num(str(o, "bill_amt_discount"));
            // the bill's offer ids joined with "," (PlaceOrder): an item offer's amount from its own lines, a bill offer's the rest
            for (String offer : new LinkedHashSet<>(Arrays.asList(str(o, "offer_id", "").split(",")))) {
                double own = -1, lined = 0;
                for (JsonElement e : lines(o)) {
                    JsonObject l = e.getAsJsonObject();
                    if (!str(l, "offer_id", "").isEmpty()) lined += num(str(l, "discount"));
                    if (offer.equals(str(l, "offer_id", ""))) own = Math.max(own, 0) + num(str(l, "discount"));
                }
                double amt = own < 0 ? disc - lined : own;
                JsonObject of = OrderHistoryRoutes.offer(st, o, offer);
                if (!offer.isEmpty() && !"0".equals(offer) && amt > 0)
                    offers.merge(Arrays.asList(offer, of == null ? "" : str(of, "offer_name", str(of, "name", ""))), amt, Double::sum);
            }
            if ("-2".equals(str(o, "pay_mode")) && !"no".equals(str(o, "part_payment_flag", ""))) {
                double paid = 0;
                JsonArray parts = Store.jsonArray(o.get("part_payment_amt"));
                if (parts != null) for (JsonElement e : parts) paid += num(str(e.getAsJsonObject(), "amount"));
                JsonObject d = new JsonObject();
                d.addProperty("cust_id", str(o, "customer_id", ""));
                d.addProperty("cust_name", str(o, "cust_name", ""));
                d.addProperty("due_amt", Store.money(num(str(o, "grand_total")) - paid));
                dues.add(d);
            }
        }
        for (JsonObject e : flows(st, rid, p)) {
            if ("cr".equals(str(e, "type"))) in += num(str(e, "cash_amount"));
            else out += num(str(e, "cash_amount"));
        }
        JsonArray offerData = new JsonArray();
        for (Map.Entry<List<String>, Double> e : offers.entrySet()) {
            JsonObject x = new JsonObject();
            x.addProperty("offer_id", e.getKey().get(0));
            x.addProperty("offer_name", e.getKey().get(1));
            x.addProperty("discount_amt", Store.money(e.getValue()));
            offerData.add(x);
        }
        JsonObject outlet = st.outlet(rid);
        JsonObject o = new JsonObject();
        o.addProperty("total_order", String.valueOf(p.orders.size()));
        o.addProperty("total_sales_amount", Store.money(sales));
        o.addProperty("total_tax", Store.money(tax));
        o.addProperty("total_cash_in_amt", Store.money(in));
        o.addProperty("total_cash_out_amt", Store.money(out));
        o.addProperty("total_purchase_item_stock_price", Store.money(purchaseTotal(st, rid, p, "item")));
        o.addProperty("total_purchase_stock_price", Store.money(purchaseTotal(st, rid, p, "recipe")));
        o.addProperty("currency", outlet == null ? "" : str(outlet, "currency", ""));
        o.add("pay_mode_sales", payModes(st, p.orders));
        o.add("offer_data", offerData);
        o.add("partial_pay_due", dues);
        return o;
    }

    // ---------------------------------------------------------------- cash

    /** BalReportPojo: the shifts opened in the period. */
    private JsonElement balances(Store st, Request r) {
        Period p = period(st, r);
        JsonArray a = new JsonArray();
        for (JsonObject b : st.ofOutlet(Store.DAILY_BALANCES, r.s("restaurant_id"))) {
            if (!p.covers(str(b, "op_time", ""))) continue;
            JsonObject opener = st.byId(Store.MEMBERS, str(b, "user_id", ""));
            JsonObject closer = st.byId(Store.MEMBERS, str(b, "closed_by", str(b, "user_id", "")));
            JsonObject x = new JsonObject();
            x.addProperty("id", str(b, "id"));
            x.addProperty("op_time", str(b, "op_time", ""));
            x.addProperty("cl_time", str(b, "cl_time", ""));
            x.addProperty("opening_bal", str(b, "opening_balance", "0"));
            x.addProperty("closing_bal", str(b, "closing_balance", ""));
            x.addProperty("op_user_name", opener == null ? "" : str(opener, "user_name", ""));
            x.addProperty("cl_user_name", str(b, "cl_time", "").isEmpty() || closer == null ? "" : str(closer, "user_name", ""));
            a.add(x);
        }
        return a;
    }

    /** CashIOReportPojo: cash in / out entries of the period, by type and category. */
    private JsonElement cashInOut(Store st, Request r) {
        Period p = period(st, r);
        JsonArray data = new JsonArray();
        for (JsonObject e : flows(st, r.s("restaurant_id"), p)) {
            String type = r.s("type");
            if (!type.isEmpty() && !"all".equalsIgnoreCase(type) && !type.equals(str(e, "type"))) continue;
            String cat = r.s("cat_id");
            if (!cat.isEmpty() && !"0".equals(cat) && !cat.equals(str(e, "cat_id"))) continue;
            data.add(Store.view(e));
        }
        JsonObject o = new JsonObject();
        o.add("cash_flow_data", data);
        return o;
    }

    // ---------------------------------------------------------------- stock

    /** RStockPojo: the stock of the tracked items, per category (sales applied first). */
    private JsonElement stock(Store st, String rid) {
        InventoryRoutes.applySales(st, rid);
        JsonArray a = new JsonArray();
        for (JsonObject c : st.ofOutlet(Store.CATEGORIES, rid)) {
            JsonArray items = new JsonArray();
            for (JsonObject i : st.where(Store.ITEMS, "cuisine_id", str(c, "id"))) {
                if (!InventoryRoutes.tracked(i)) continue;
                JsonObject x = new JsonObject();
                x.addProperty("dish_name", str(i, "dish_name", ""));
                x.addProperty("in_stock", str(i, "in_stock", "0").isEmpty() ? "0" : str(i, "in_stock"));
                items.add(x);
            }
            if (items.size() == 0) continue;
            JsonObject x = new JsonObject();
            x.addProperty("cuisine_name", str(c, "cuisine_name", ""));
            x.add("dish_data", items);
            a.add(x);
        }
        return a;
    }

    /** RecipeStockReportPojo: the stock of the raw materials. */
    private JsonElement recipeStock(Store st, String rid) {
        InventoryRoutes.applySales(st, rid);
        JsonArray a = new JsonArray();
        for (JsonObject raw : st.ofOutlet(InventoryRoutes.RECIPE_ITEMS, rid)) {
            JsonObject v = InventoryRoutes.recipeItem(st, raw);
            JsonObject x = new JsonObject();
            x.addProperty("dish_name", str(raw, "recipe_item_name", ""));
            x.addProperty("in_stock", str(raw, "in_stock", "0"));
            x.addProperty("unit_name", str(v, "unit_name", ""));
            a.add(x);
        }
        return a;
    }

    private static List<JsonObject> purchaseMoves(Store st, String rid, Period p, String stockType) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject m : st.ofOutlet(InventoryRoutes.STOCK_MOVES, rid)) {
            if (!stockType.equals(str(m, "stock_type")) || !p.covers(str(m, "date_time", ""))) continue;
            String type = str(m, "type", "");
            if (type.equals("purchase") || type.equals("add")) out.add(m);
        }
        return out;
    }

    /** The price of one unit bought: as paid on the purchase, else the raw material's price, the item's costing price. */
    private static double unitPrice(JsonObject m, JsonObject row, String stockType) {
        if (!str(m, "price", "").isEmpty()) return num(str(m, "price"));
        return num(str(row, "recipe".equals(stockType) ? "price" : "costing_price"));
    }

    private static double purchaseTotal(Store st, String rid, Period p, String stockType) {
        double t = 0;
        for (JsonObject m : purchaseMoves(st, rid, p, stockType)) {
            JsonObject row = InventoryRoutes.row(st, stockType, str(m, "stock_item_id"));
            if (row != null) t += num(str(m, "qty")) * unitPrice(m, row, stockType);
        }
        return t;
    }

    /** RPurchaseStockPojo: the stock bought / added in the period. */
    private JsonElement purchases(Store st, Request r, String stockType) {
        Period p = period(st, r);
        String rid = r.s("restaurant_id");
        JsonArray a = new JsonArray();
        for (JsonObject m : purchaseMoves(st, rid, p, stockType)) {
            JsonObject row = InventoryRoutes.row(st, stockType, str(m, "stock_item_id"));
            if (row == null) continue;
            double q = num(str(m, "qty")), price = unitPrice(m, row, stockType);
            JsonObject x = new JsonObject();
            x.addProperty("stock_item_id", (int) num(str(row, "id")));
            x.addProperty("stock_item_name", str(row, "recipe".equals(stockType) ? "recipe_item_name" : "dish_name", ""));
            x.addProperty("prodct_no", str(row, "recipe".equals(stockType) ? "product_no" : "prodct_no", ""));
            JsonObject po = st.byId(InventoryRoutes.PURCHASE_ORDERS, str(m, "purchase_order_id", ""));
            if (po != null) x.addProperty("purchase_order_id", (int) num(str(po, "id")));
            x.addProperty("purchase_order_no", po == null ? "" : str(po, "purchase_order_no"));
            x.addProperty("purchase_stock", InventoryRoutes.qty(q));
            JsonObject unit = st.byId(Store.UNITS, str(row, "purchased_unit_id", ""));
            x.addProperty("purchase_stock_unit", unit == null ? "" : str(unit, "unit_name", ""));
            x.addProperty("per_unit_price", Store.money(price));
            x.addProperty("purchase_total_price", Store.money(q * price));
            x.addProperty("created_at", str(m, "date_time", ""));
            a.add(x);
        }
        return a;
    }

    /** RExpiryStockPojo: batches added with an expiry date, expiring within the days asked. */
    private JsonElement expiry(Store st, Request r) {
        String rid = r.s("restaurant_id");
        String within = r.s("expired_in"), cat = r.s("category_id");
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        JsonArray a = new JsonArray();
        for (JsonObject m : st.ofOutlet(InventoryRoutes.STOCK_MOVES, rid)) {
            String exp = str(m, "exp_date", "");
            if (exp.isEmpty() || !"item".equals(str(m, "stock_type"))) continue;
            JsonObject item = st.byId(Store.ITEMS, str(m, "stock_item_id"));
            if (item == null) continue;
            if (!cat.isEmpty() && !"0".equals(cat) && !"all".equals(cat) && !cat.equals(str(item, "cuisine_id"))) continue;
            long days;
            try {
                days = (f.parse(day(exp)).getTime() - f.parse(Store.today()).getTime()) / 86_400_000L;
            } catch (Exception e) {
                continue;
            }
            if (!within.isEmpty() && !"all".equalsIgnoreCase(within) && days > num(within)) continue;
            JsonObject unit = st.byId(Store.UNITS, str(item, "purchased_unit_id", ""));
            JsonObject x = new JsonObject();
            x.addProperty("item_name", str(item, "dish_name", ""));
            x.addProperty("batch_no", str(m, "batch_no", ""));
            x.addProperty("mfg_date", str(m, "mfg_date", ""));
            x.addProperty("exp_date", exp);
            x.addProperty("expiring_in_days", String.valueOf(days));
            x.addProperty("added_stock", str(m, "qty", "0"));
            x.addProperty("remaining_stock", str(item, "in_stock", "0"));
            x.addProperty("unit", unit == null ? "" : str(unit, "unit_name", ""));
            a.add(x);
        }
        return a;
    }

    /** RInvValuationPojo: stock x price and stock x costing price of the tracked items. */
    private JsonElement valuation(Store st, String rid) {
        JsonObject o = new JsonObject();
        if (st.outlet(rid) == null) {
            o.addProperty("success", "0");
            return o;
        }
        InventoryRoutes.applySales(st, rid);
        double value = 0, cost = 0;
        for (JsonObject i : st.ofOutlet(Store.ITEMS, rid)) {
            if (!InventoryRoutes.tracked(i)) continue;
            double q = num(str(i, "in_stock"));
            value += q * num(str(i, "price"));
            cost += q * num(str(i, "costing_price"));
        }
        o.addProperty("success", "1");
        o.addProperty("total_stock_value", Store.money(value));
        o.addProperty("total_stock_costing_value", Store.money(cost));
        return o;
    }

    // ---------------------------------------------------------------- e-mail

    /** SendEmailPojo: the report of the given type is kept as a mail to each address. */
    private JsonElement sendReport(Store st, Request r) {
        String rid = r.s("restaurant_id");
        JsonObject reply = new JsonObject();
        if (st.outlet(rid) == null || r.s("email").trim().isEmpty()) {
            reply.addProperty("send_email", "Report not sent");
            return reply;
        }
        String type = r.s("report_type");
        Period p = r.has("month") && !r.s("month").isEmpty() ? dayWise(st, r) : period(st, r);
        JsonElement report;
        switch (type) {
            case "balance": report = balances(st, r); break;
            case "cash_in_out": report = cashInOut(st, r); break;
            case "item_stock_report": report = stock(st, rid); break;
            case "recipe_stock_report": report = recipeStock(st, rid); break;
            case "item_purchase_report": report = purchases(st, r, "item"); break;
            case "recipe_item_purchase_report": report = purchases(st, r, "recipe"); break;
            case "hsn_summary": report = hsn(st, p); break;
            case "item_wise_sales_report": report = itemSales(st, p); break;
            case "cat_item": report = dishes(st, byUser(p, r)); break;
            default: report = sales(st, rid, p);
        }
        JsonObject content = new JsonObject();
        content.addProperty("report_type", type);
        content.addProperty("start_date", p.from);
        content.addProperty("end_date", p.to);
        content.add("report", report);
        for (String to : r.s("email").split(",")) if (!to.trim().isEmpty()) st.mail(to.trim(), "Report: " + type, content);
        reply.addProperty("send_email", "Report sent to " + r.s("email"));
        return reply;
    }
}
