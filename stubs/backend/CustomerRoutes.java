/*
 * Part of the stand-in for the vendor's backend server (which can't be had here): an outlet's
 * customers (and a phone number's orders across the brand), their membership cards (the wallet)
 * and the wallet ledger. A card's balance is the
 * sum of its ledger rows: top-ups (transaction_type "credit") add, refunds and wallet payments
 * ("debit") take away; edited rows count with their new amount, deleted rows not at all.
 * A food court (the food_court_uniqueid of its outlets) keeps its own customers with one wallet
 * each: POST stub_food_court_customer (food_court_uniqueid, name, phone_no, amount) stands for
 * the food court's counter issuing or topping up a customer's wallet; an outlet's food court
 * order (food_court_order_add) paid with a food court wallet pay mode spends from the wallet of
 * the order's customer (cust_phone) and is kept with the outlet's orders.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import static backend.Store.num;
import static backend.Store.str;

public class CustomerRoutes implements Routes {

    public static final String CUSTOMERS = "customers";
    public static final String CARDS = "customer_cards";
    public static final String LEDGER = "wallet_ledger";
    public static final String FOOD_COURT_CUSTOMERS = "food_court_customers"; // food_court_uniqueid, name, phone_no, wallet_balance
    static final int PAGE = 50;

    @Override
    public void register(BackendServer server) {
        Store st = server.store();
        server.route("add_customer", r -> addCustomer(st, r));
        server.route("update_customer", r -> updateCustomer(st, r));
        server.route("customer_list", r -> page(st, st.outletOf(r), (int) num(r.s("page_no"))));
        server.route("customer_list_card_wise", r -> page(st, r.s("restaurant_id"), (int) num(r.s("page_no"))));
        server.route("customer_analytics", r -> analytics(st, r));
        server.route("search_customer", r -> search(st, r.s("restaurant_id"), r.s("search"), null));
        server.route("search_customer_by_number_membership", r -> search(st, r.s("outlet_id"), r.s("search_str"), r.f("customer_id")));
        server.route("search_customer_by_phone_and_card", r -> search(st, r.s("outlet_id"), r.s("search_str"), null));
        server.route("add_customer_card", r -> addCard(st, r.s("outlet_id"), r.s("customer_id"), r.s("card_number")));
        server.route("check_customer_card", r -> checkCard(st, r));
        server.route("get_card_current_balance", r -> balance(st, r));
        server.route("add_wallet_balance", r -> ledgerEntry(st, r, "add"));
        server.route("refund_wallet_balance", r -> ledgerEntry(st, r, "refund"));
        server.route("update_wallet", r -> updateEntry(st, r));
        server.route("delete_wallet", r -> deleteEntry(st, r));
        server.route("get_ledger_by_customer", r -> ledger(st, r.s("customer_id"), r.s("start_date"), r.s("end_date")));
        server.route("get_ledger_pdf_by_customer", r -> ledgerPdf(st, r, server.baseUrl()));
        server.files("ledger/", name -> ledgerFile(st, name));
        // food court
        server.route("stub_food_court_customer", r -> foodCourtTopUp(st, r));
        server.route("search_food_court_customer", r -> {
            JsonObject c = foodCourtCustomer(st, r.s("food_court_uniqueid"), r.s("phone_no"));
            return c == null ? new JsonObject() : Store.view(c);
        });
        server.route("food_court_order_add", r -> foodCourtOrder(st, r));
    }

    // ---------------------------------------------------------------- food court

    static JsonObject foodCourtCustomer(Store st, String court, String phone) {
        if (court.isEmpty()) return null;
        for (JsonObject c : st.where(FOOD_COURT_CUSTOMERS, "phone_no", phone))
            if (court.equals(str(c, "food_court_uniqueid"))) return c;
        return null;
    }

    private JsonElement foodCourtTopUp(Store st, Request r) {
        String court = r.s("food_court_uniqueid");
        if (court.isEmpty() || r.s("phone_no").isEmpty()) return Routes.success(0, "Food court and phone are required");
        JsonObject c = foodCourtCustomer(st, court, r.s("phone_no"));
        if (c == null) {
            c = new JsonObject();
            c.addProperty("food_court_uniqueid", court);
            c.addProperty("name", r.s("name"));
            c.addProperty("phone_no", r.s("phone_no"));
            c.addProperty("wallet_balance", "0");
            st.insert(FOOD_COURT_CUSTOMERS, c);
        }
        c.addProperty("wallet_balance", Store.money(num(str(c, "wallet_balance")) + num(r.s("amount"))));
        return Routes.success(1, "Wallet balance added");
    }

    /** SendOrderPojo of a food court outlet; a food court wallet pay mode spends from the wallet. */
    private JsonElement foodCourtOrder(Store st, Request r) {
        JsonObject b = r.body();
        String rid = str(b, "restaurant_id", "");
        JsonObject outlet = st.outlet(rid);
        if (outlet == null || str(outlet, "food_court_uniqueid", "").isEmpty()) return Routes.status(418, "Not a food court outlet");
        for (JsonObject o : st.ofOutlet(Store.ORDERS, rid))
            if (str(b, "order_no", "").equals(str(o, "order_no")) && str(b, "order_timestamp", "").equals(str(o, "order_timestamp", "")))
                return Routes.status(200, "Order already added");
        JsonObject mode = st.byId(Store.PAY_MODES, str(b, "pay_mode", ""));
        if (mode != null && "yes".equals(str(mode, "fc_wallet_type"))) {
            JsonObject c = foodCourtCustomer(st, str(outlet, "food_court_uniqueid"), str(b, "cust_phone", ""));
            double total = num(str(b, "grand_total"));
            if (c == null || num(str(c, "wallet_balance")) + 0.001 < total) return Routes.status(418, "Insufficient wallet balance");
            c.addProperty("wallet_balance", Store.money(num(str(c, "wallet_balance")) - total));
        }
        JsonObject o = b.deepCopy();
        o.remove("id");
        o.addProperty("status", "3");
        o.addProperty("food_court_uniqueid", str(outlet, "food_court_uniqueid"));
        st.insert(Store.ORDERS, o);
        return Routes.status(200, "Order added");
    }

    // ---------------------------------------------------------------- customers

    private JsonElement addCustomer(Store st, Request r) {
        String rid = r.s("outlet_id");
        if (st.outlet(rid) == null) return customerReply("0", "Unknown outlet", null);
        if (r.s("phone_no").isEmpty()) return customerReply("0", "Phone number is required", null);
        for (JsonObject c : st.ofOutlet(CUSTOMERS, rid))
            if (r.s("phone_no").equals(str(c, "phone_no"))) return customerReply("0", "Customer already exists", c);
        JsonObject c = new JsonObject();
        c.addProperty("restaurant_id", rid);
        for (String k : new String[]{"name", "address", "email", "phone_no", "birth_date", "tax_id"}) c.addProperty(k, r.s(k));
        c.addProperty("address_json", r.s("address_json"));
        setFields(c, r.f("customer_custom_fields"));
        c.addProperty("points", "0");
        c.addProperty("wallet_credit_customer", "disable");
        c.addProperty("created_at", Store.now());
        st.insert(CUSTOMERS, c);
        if (!r.s("card_number").isEmpty()) addCard(st, rid, str(c, "id"), r.s("card_number"));
        return customerReply("1", "Customer added", c);
    }

    /** CustStatisticsPojo of a phone number (and its wallet cards) across the outlets of the brand in use: orders, spend, last order, outlets, top items. */
    private JsonElement analytics(Store st, Request r) {
        String phone = r.s("phone_no");
        JsonObject reply = new JsonObject(), last = null;
        reply.addProperty("success", "1");
        reply.addProperty("phone_no", phone);
        double spend = 0;
        int n = 0;
        JsonArray visited = new JsonArray();
        java.util.Map<String, double[]> items = new java.util.LinkedHashMap<>();
        java.util.Set<String> cards = new java.util.HashSet<>();   // the phone's wallet cards: orders paid from them count too
        for (JsonObject outlet : st.where(Store.OUTLETS, "brand_user_id", str(st.outlet(st.outletOf(r)), "brand_user_id", ""))) {
            for (JsonObject c : st.ofOutlet(CUSTOMERS, str(outlet, "id"))) {
                if (!phone.equals(str(c, "phone_no"))) continue;
                for (String k : new String[]{"name", "email", "address", "points"}) reply.addProperty(k, str(c, k, ""));
                for (JsonObject card : st.where(CARDS, "customer_id", str(c, "id"))) cards.add(str(card, "id"));
            }
            double sales = 0;
            int before = n;
            for (JsonObject o : st.ofOutlet(Store.ORDERS, str(outlet, "id"))) {
                if (!phone.equals(str(o, "cust_phone")) && !cards.contains(str(o, "customer_membership_id", "")) || CashRoutes.cancelled(o)) continue;
                n++;
                sales += num(str(o, "grand_total"));
                if (last == null || str(o, "order_time", "").compareTo(str(last, "order_time", "")) >= 0) last = o;
                for (JsonElement e : ReportRoutes.lines(o)) {
                    double[] v = items.computeIfAbsent(st.dishName(e.getAsJsonObject()), k -> new double[2]);
                    v[0] += num(str(e.getAsJsonObject(), "quantity"));
                    v[1] += num(str(e.getAsJsonObject(), "price"));
                }
            }
            if (n == before) continue;
            JsonObject v = new JsonObject();
            v.addProperty("rest_id", str(outlet, "id"));
            v.addProperty("rest_name", str(outlet, "name"));
            v.addProperty("sales_amt", Store.money(sales));
            v.addProperty("city", str(outlet, "city", ""));
            visited.add(v);
            spend += sales;
        }
        reply.addProperty("total_orders", String.valueOf(n));
        reply.addProperty("total_spend_amount", Store.money(spend));
        if (last != null) {
            if (!reply.has("name")) reply.addProperty("name", str(last, "cust_name", ""));
            reply.addProperty("last_order_outlet", str(st.outlet(str(last, "restaurant_id")), "name", ""));
            reply.addProperty("last_order_no", str(last, "order_no", ""));
            reply.addProperty("last_order_amount", str(last, "grand_total", "0"));
            reply.addProperty("last_order_time", str(last, "order_time", ""));
        }
        reply.add("outlet_visited", visited);
        JsonArray top = new JsonArray();
        items.entrySet().stream().sorted((a, b) -> Double.compare(b.getValue()[0], a.getValue()[0])).forEach(e -> {
            JsonObject t = new JsonObject();
            t.addProperty("dish_name", e.getKey());
            t.addProperty("quantity", InventoryRoutes.qty(e.getValue()[0]));
            t.addProperty("total_amount", Store.money(e.getValue()[1]));
            top.add(t);
        });
        reply.add("top_items", top);
        return reply;
    }

    private JsonElement updateCustomer(Store st, Request r) {
        JsonObject c = st.byId(CUSTOMERS, r.s("id"));
        if (c == null || !r.s("restaurant_id").equals(str(c, "restaurant_id")))
            return customerReply("0", "Customer not found", null);
        for (String k : new String[]{"name", "address", "email", "phone_no", "tax_id"}) if (r.f(k) != null) c.addProperty(k, r.s(k));
        if (r.f("address_json") != null) c.addProperty("address_json", r.s("address_json"));
        if (r.f("wallet_credit_customer") != null) c.addProperty("wallet_credit_customer", r.s("wallet_credit_customer"));
        return customerReply("1", "Customer updated", c);
    }

    private static void setFields(JsonObject c, String fields) {
        if (fields != null && fields.trim().startsWith("[")) c.add("customer_custom_fields", JsonParser.parseString(fields));
        else c.add("customer_custom_fields", new JsonArray());
    }

    private static JsonObject customerReply(String success, String message, JsonObject c) {
        JsonObject o = new JsonObject();
        o.addProperty("success", success);
        o.addProperty("message", message);
        if (c != null) o.addProperty("customer_id", str(c, "id"));
        return o;
    }

    /** CustomerPojo with its cards and their balances. */
    static JsonObject view(Store st, JsonObject c) {
        JsonObject v = Store.view(c);
        JsonArray cards = new JsonArray();
        double wallet = 0;
        for (JsonObject card : st.where(CARDS, "customer_id", str(c, "id"))) {
            JsonObject cv = Store.view(card);
            double bal = cardBalance(st, str(card, "id"));
            wallet += bal;
            cv.addProperty("current_balance", Store.money(bal));
            cards.add(cv);
        }
        v.add("card_data", cards);
        v.addProperty("wallet_balance", Store.money(wallet));
        // what is still owed on the customer's part-paid orders (pay mode "-2")
        double due = 0;
        for (JsonObject o : st.ofOutlet(Store.ORDERS, str(c, "restaurant_id"))) {
            if (!"-2".equals(str(o, "pay_mode")) || "no".equals(str(o, "part_payment_flag", "")) || CashRoutes.cancelled(o)
                    || !str(c, "phone_no", "").equals(str(o, "cust_phone", ""))) continue;
            due += num(str(o, "grand_total"));
            JsonArray parts = Store.jsonArray(o.get("part_payment_amt"));
            if (parts != null) for (JsonElement e : parts) due -= num(str(e.getAsJsonObject(), "amount"));
        }
        v.addProperty("due_amt", Store.money(due));
        return v;
    }

    private JsonElement page(Store st, String rid, int page) {
        List<JsonObject> all = st.ofOutlet(CUSTOMERS, rid);
        JsonArray a = new JsonArray();
        int from = (Math.max(page, 1) - 1) * PAGE;
        for (int i = from; i < all.size() && i < from + PAGE; i++) a.add(view(st, all.get(i)));
        return a;
    }

    /** By id when one is given, else by name, phone or card number. */
    private JsonElement search(Store st, String rid, String text, String customerId) {
        JsonArray a = new JsonArray();
        String q = text == null ? "" : text.toLowerCase();
        for (JsonObject c : st.ofOutlet(CUSTOMERS, rid)) {
            boolean hit;
            if (customerId != null && !customerId.isEmpty()) hit = customerId.equals(str(c, "id"));
            else {
                hit = !q.isEmpty() && (str(c, "name", "").toLowerCase().contains(q) || str(c, "phone_no", "").contains(q));
                for (JsonObject card : st.where(CARDS, "customer_id", str(c, "id")))
                    if (!q.isEmpty() && q.equals(str(card, "card_number", "").toLowerCase())) hit = true;
            }
            if (hit) a.add(view(st, c));
        }
        return a;
    }

    // ---------------------------------------------------------------- cards and wallet

    private JsonElement addCard(Store st, String rid, String customerId, String number) {
        JsonObject c = st.byId(CUSTOMERS, customerId);
        if (c == null || !rid.equals(str(c, "restaurant_id"))) return Routes.success(0, "Customer not found");
        if (number.isEmpty()) return Routes.success(0, "Card number is required");
        for (JsonObject card : st.ofOutlet(CARDS, rid))
            if (number.equals(str(card, "card_number"))) return Routes.success(0, "Card already issued");
        JsonObject card = new JsonObject();
        card.addProperty("restaurant_id", rid);
        card.addProperty("outlet_id", rid);
        card.addProperty("customer_id", customerId);
        card.addProperty("card_number", number);
        card.addProperty("card_issue_date", Store.today());
        java.util.Calendar cal = java.util.Calendar.getInstance();
        cal.add(java.util.Calendar.YEAR, 1);
        card.addProperty("card_expiry_date", new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).format(cal.getTime()));
        st.insert(CARDS, card);
        return Routes.success(1, "Card added");
    }

    private JsonElement checkCard(Store st, Request r) {
        for (JsonObject card : st.ofOutlet(CARDS, r.s("outlet_id"))) {
            if (!r.s("card_number").equals(str(card, "card_number"))) continue;
            JsonObject o = Routes.success(1, "Card found");
            JsonObject holder = view(st, st.byId(CUSTOMERS, str(card, "customer_id")));
            holder.addProperty("card_issue_date", str(card, "card_issue_date", ""));
            holder.addProperty("card_expiry_date", str(card, "card_expiry_date", ""));
            o.add("customer_details", holder);
            // the outlet's switch: "false" and the bill keeps no card number
            o.addProperty("membership_card_discount", str(st.outlet(r.s("outlet_id")), "membership_card_discount", "true"));
            return o;
        }
        return Routes.success(0, "Card not found");
    }

    public static double cardBalance(Store st, String cardId) {
        double bal = 0;
        for (JsonObject e : st.where(LEDGER, "customer_membership_id", cardId)) {
            if ("yes".equals(str(e, "_deleted"))) continue;
            bal += "credit".equals(str(e, "transaction_type")) ? num(str(e, "amount")) : -num(str(e, "amount"));
        }
        return bal;
    }

    private JsonElement balance(Store st, Request r) {
        JsonObject card = st.byId(CARDS, r.s("customer_membership_id"));
        if (card == null || !r.s("customer_id").equals(str(card, "customer_id"))) return Routes.success(0, "Card not found");
        JsonObject o = Routes.success(1, "Balance");
        o.addProperty("current_balance", Store.money(cardBalance(st, str(card, "id"))));
        return o;
    }

    /** A top-up or a refund of a card; a refund may not take more than the card holds. */
    private JsonElement ledgerEntry(Store st, Request r, String type) {
        JsonObject card = st.byId(CARDS, r.s("customer_membership_id"));
        if (card == null || !r.s("customer_id").equals(str(card, "customer_id"))
                || !r.s("outlet_id").equals(str(card, "outlet_id")))
            return Routes.success(0, "Card not found");
        double amount = num(r.s("amount"));
        if (amount <= 0) return Routes.success(0, "Invalid amount");
        double before = cardBalance(st, str(card, "id"));
        if (!type.equals("add") && amount > before + 0.001) return Routes.success(0, "Insufficient wallet balance");
        JsonObject e = new JsonObject();
        e.addProperty("outlet_id", r.s("outlet_id"));
        e.addProperty("customer_id", r.s("customer_id"));
        e.addProperty("customer_membership_id", str(card, "id"));
        e.addProperty("transaction_type", type.equals("add") ? "credit" : "debit");
        e.addProperty("amount", Store.money(amount));
        e.addProperty("current_balance", Store.money(before));
        e.addProperty(type.equals("add") ? "added_balance" : "minus_balance", Store.money(amount));
        e.addProperty("new_balance", Store.money(type.equals("add") ? before + amount : before - amount));
        e.addProperty("payment_mode", r.s("payment_mode"));
        JsonObject pm = st.byId(Store.PAY_MODES, r.s("payment_mode"));
        e.addProperty("payment_mode_text", pm == null ? r.s("payment_mode") : str(pm, "type"));
        e.addProperty("order_id", r.s("order_id").isEmpty() ? "0" : r.s("order_id"));
        JsonObject order = st.byId(Store.ORDERS, r.s("order_id"));
        e.addProperty("order_no", order == null ? "" : str(order, "order_no", ""));
        e.addProperty("order_time", order == null ? "" : str(order, "order_time", ""));
        e.addProperty("transaction_date_time", r.s("transaction_date_time").isEmpty() ? Store.now() : r.s("transaction_date_time"));
        e.addProperty("user_id", r.s("user_id"));
        e.addProperty("created_at", Store.now());
        e.addProperty("updated_at", Store.now());
        st.insert(LEDGER, e);
        return Routes.success(1, type.equals("add") ? "Balance added" : "Balance refunded");
    }

    private JsonObject entry(Store st, Request r) {
        JsonObject e = st.byId(LEDGER, r.s("txn_id"));
        return e == null || !r.s("outlet_id").equals(str(e, "outlet_id")) || "yes".equals(str(e, "_deleted")) ? null : e;
    }

    private JsonElement updateEntry(Store st, Request r) {
        JsonObject e = entry(st, r);
        if (e == null) return Routes.success(0, "Transaction not found");
        if (num(r.s("updated_amount")) <= 0) return Routes.success(0, "Invalid amount");
        e.addProperty("amount", Store.money(num(r.s("updated_amount"))));
        e.addProperty("comment", r.s("comment"));
        e.addProperty("updated_at", Store.now());
        rebalance(st, e);
        return Routes.success(1, "Transaction updated");
    }

    private JsonElement deleteEntry(Store st, Request r) {
        JsonObject e = entry(st, r);
        if (e == null) return Routes.success(0, "Transaction not found");
        e.addProperty("_deleted", "yes");
        e.addProperty("comment", r.s("comment"));
        rebalance(st, e);
        return Routes.success(1, "Transaction deleted");
    }

    /** The running balances of the changed row's card, from that row on. */
    private static void rebalance(Store st, JsonObject changed) {
        double bal = 0;
        boolean from = false;
        for (JsonObject e : st.where(LEDGER, "customer_membership_id", str(changed, "customer_membership_id"))) {
            from |= e == changed;
            if ("yes".equals(str(e, "_deleted"))) continue;
            double amount = "credit".equals(str(e, "transaction_type")) ? num(str(e, "amount")) : -num(str(e, "amount"));
            if (from) {
                e.addProperty("current_balance", Store.money(bal));
                e.addProperty(amount >= 0 ? "added_balance" : "minus_balance", Store.money(Math.abs(amount)));
                e.addProperty("new_balance", Store.money(bal + amount));
            }
            bal += amount;
        }
    }

    /** LedgerPojo rows of the customer from start to end date, newest first. */
    private JsonArray ledger(Store st, String customerId, String start, String end) {
        JsonArray a = new JsonArray();
        for (JsonObject e : st.where(LEDGER, "customer_id", customerId)) {
            if ("yes".equals(str(e, "_deleted"))) continue;
            String day = str(e, "transaction_date_time", "");
            day = day.length() >= 10 ? day.substring(0, 10) : day;
            if (day.compareTo(start) < 0 || day.compareTo(end) > 0) continue;
            a.add(Store.view(e));
        }
        JsonArray out = new JsonArray();
        for (int i = a.size() - 1; i >= 0; i--) out.add(a.get(i));
        return out;
    }

    /** The statement is a PDF of the ledger, served where the reply's file_url points. */
    private JsonElement ledgerPdf(Store st, Request r, String base) {
        if (st.byId(CUSTOMERS, r.s("customer_id")) == null) return Routes.success(0, "Customer not found");
        JsonObject o = Routes.success(1, "Ledger generated");
        o.addProperty("file_url", base + "ledger/" + r.s("customer_id") + "_" + r.s("start_date") + "_" + r.s("end_date") + ".pdf");
        return o;
    }

    /** The PDF of ledger/<customer id>_<start>_<end>.pdf: the customer and the ledger's rows of those dates. */
    private byte[] ledgerFile(Store st, String name) {
        String[] p = name.replaceFirst("\\.pdf$", "").split("_", -1);
        JsonObject c = p.length == 3 ? st.byId(CUSTOMERS, p[0]) : null;
        if (c == null) return null;
        List<String> text = new ArrayList<>();
        text.add("Ledger of " + str(c, "name", "") + "  " + str(c, "phone_no", ""));
        text.add(p[1] + " to " + p[2]);
        for (JsonElement e : ledger(st, p[0], p[1], p[2])) {
            JsonObject l = e.getAsJsonObject();
            text.add(str(l, "transaction_date_time", "") + "  " + str(l, "transaction_type", "") + "  "
                    + str(l, "amount", "") + "  " + str(l, "payment_mode_text", "") + "  balance " + str(l, "new_balance", ""));
        }
        return Pdf.page(text);
    }
}
