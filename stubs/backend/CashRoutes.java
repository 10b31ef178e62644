/*
 * Part of the stand-in for the vendor's backend server (which can't be had here): the cash drawer
 * of an outlet. A shift (Store.DAILY_BALANCES row) opens with an opening balance and closes with
 * the counted cash; cash-in / cash-out entries and the orders stored in Store.ORDERS belong to the
 * shift that is open when they are first seen. get_balance adds them up: expected cash = opening
 * + cash sales + cash in - cash paid out. Bank deposits (simple and date-wise advance) are kept
 * per outlet.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static backend.Store.num;
import static backend.Store.str;

/**
 * Works out each outlet's shift figures from the shared Store. claim() stamps every order without
 * "_balance_id" with the open shift's id, and it runs on opening, closing and each balance,
 * cashier or date-wise read, so an order lands in whichever shift is open at the first such call
 * after it is stored; cash-in and cash-out rows take their daily_balance_id when inserted.
 * figures() and cashierRows() add up taken() amounts and split them by pay mode name through
 * paidBy(); only names equal to "cash" in any case count as cash sales. Orders with status 4 are
 * left out of sales and counted per cashier with their refunds. The date-wise deposit view groups
 * cash sales and cash expenses by the first ten characters of their timestamps and skips days that
 * already have an advance deposit.
 */
public class CashRoutes implements Routes {

    public static final String CASH_FLOWS = "cash_flows";       // cash in (cr) / cash out (dr)
    public static final String BANK_DEPOSITS = "bank_deposits";
    public static final String ADV_DEPOSITS = "advance_bank_deposits";

    @Override
    public void register(BackendServer server) {
        Store st = server.store();
        server.route("check_daily_bal_add", r -> dailyBalance(st, r.s("restaurant_id")));
        server.route("balance_entry", r -> balanceEntry(st, r));
        server.route("update_opening_balance", r -> changeOpening(st, r));
        server.route("get_balance", r -> {
            JsonObject bal = StaffRoutes.openBalance(st, r.s("restaurant_id"));
            return balance(st, r.s("restaurant_id"), bal);
        });
        server.route("get_summary_by_end_day_id", r -> {
            JsonObject bal = st.byId(Store.DAILY_BALANCES, r.s("balance_id"));
            if (bal != null && !r.s("restaurant_id").equals(str(bal, "restaurant_id"))) bal = null;
            return balance(st, r.s("restaurant_id"), bal);
        });
        server.route("get_balance_cashier_wise", r -> cashierWise(st, r.s("restaurant_id")));
        server.route("get_end_day_item_summary_report", r -> itemSummary(st, r));
        server.route("cash_flow_entry", r -> cashFlow(st, r));
        server.route("get_income_expense", r -> cashFlowList(st, r));
        server.route("merchant_app_delete_cash_flow_entry", r -> {
            JsonObject e = st.byId(CASH_FLOWS, r.s("cashflow_id"));
            if (e == null || !r.s("restaurant_id").equals(str(e, "restaurant_id")))
                return Routes.success(0, "No such entry");
            st.delete(CASH_FLOWS, str(e, "id"));
            return Routes.success(1, "Entry deleted");
        });
        server.route("update_bank_deposite", r -> bankDeposit(st, r));
        server.route("bank_deposite_history", r -> Store.array(st.ofOutlet(BANK_DEPOSITS, r.s("restaurant_id"))));
        server.route("delete_bank_deposite_entry", r -> deleteDeposit(st, r));
        server.route("get_date_wise_data_for_bank_deposit", r -> dateWise(st, r));
        server.route("add_advance_bank_deposit", r -> advanceDeposit(st, r));
    }

    // ---------------------------------------------------------------- shifts

    private JsonElement dailyBalance(Store st, String rid) {
        JsonObject bal = StaffRoutes.openBalance(st, rid);
        JsonObject o = new JsonObject();
        o.addProperty("daily_balance_addded", bal != null ? "true" : "false");
        o.addProperty("balance_id", bal != null ? str(bal, "id") : "");
        return o;
    }

    /** balance_entry: type "opening" opens a shift, "closing" closes the given (or open) one. */
    private JsonElement balanceEntry(Store st, Request r) {
        String rid = r.s("restaurant_id");
        if (st.outlet(rid) == null) return Routes.success(0, "Unknown outlet");
        JsonObject open = StaffRoutes.openBalance(st, rid);
        if ("opening".equals(r.s("type"))) {
            if (open != null) return Routes.success(0, "Opening balance is already added");
            JsonObject b = new JsonObject();
            b.addProperty("restaurant_id", rid);
            b.addProperty("user_id", r.s("user_id"));
            b.addProperty("opening_balance", Store.money(num(r.s("balance"))));
            b.addProperty("op_time", Store.now());
            b.addProperty("cl_time", "");
            st.insert(Store.DAILY_BALANCES, b);
            claim(st, rid);
            JsonObject reply = Routes.success(1, "Opening balance added");
            reply.addProperty("daily_balance_id", str(b, "id"));
            return reply;
        }
        if ("closing".equals(r.s("type"))) {
            JsonObject b = r.s("daily_balance_id").isEmpty() ? open : st.byId(Store.DAILY_BALANCES, r.s("daily_balance_id"));
            if (b == null || !rid.equals(str(b, "restaurant_id"))) return Routes.success(0, "No open balance");
            if (!str(b, "cl_time", "").isEmpty()) return Routes.success(0, "This day is already closed");
            claim(st, rid);
            JsonObject figures = figures(st, rid, b);
            b.addProperty("closing_balance", Store.money(num(r.s("balance"))));
            b.addProperty("expected_amount", str(figures, "expected_amount"));
            b.addProperty("difference_amt", r.s("difference_amt"));
            b.addProperty("reason", r.s("reason"));
            b.addProperty("denomination_data", r.s("denomination_data"));
            b.addProperty("closed_by", r.s("user_id"));
            b.addProperty("cl_time", Store.now());
            JsonObject reply = Routes.success(1, "Closing balance added");
            reply.addProperty("daily_balance_id", str(b, "id"));
            reply.addProperty("cl_time", str(b, "cl_time"));
            return reply;
        }
        return Routes.success(0, "Unknown balance type");
    }

    private JsonElement changeOpening(Store st, Request r) {
        JsonObject open = StaffRoutes.openBalance(st, r.s("restaurant_id"));
        if (open == null) return Routes.success(0, "No open balance");
        open.addProperty("opening_balance", Store.money(num(r.s("balance"))));
        open.addProperty("opening_change_reason", r.s("reason"));
        return Routes.success(1, "Opening balance updated");
    }

    /**
     * Gives the orders and cash entries that no shift holds yet to the open shift (they arrived
     * while it was open). Orders are written by the order routes; "_balance_id" is this file's.
     */
    static void claim(Store st, String rid) {
        JsonObject open = StaffRoutes.openBalance(st, rid);
        if (open == null) return;
        for (JsonObject o : st.ofOutlet(Store.ORDERS, rid)) {
            if (!o.has("_balance_id")) o.addProperty("_balance_id", str(open, "id"));
        }
    }

    static List<JsonObject> shiftOrders(Store st, String rid, JsonObject bal) {
        List<JsonObject> out = new ArrayList<>();
        if (bal == null) return out;
        for (JsonObject o : st.ofOutlet(Store.ORDERS, rid)) {
            if (str(bal, "id").equals(str(o, "_balance_id")) && !cancelled(o)) out.add(o);
        }
        return out;
    }

    static boolean cancelled(JsonObject order) {
        return "4".equals(str(order, "order_status")) || "4".equals(str(order, "status"));
    }

    /**
     * The amount a bill took: its grand total, and its cash rounding where the total was kept unrounded
     * (TokenPayDialog stores a rounded cash bill's original_total as grand_total, the rounding in rounding_json).
     */
    static double taken(JsonObject order) {
        double total = num(str(order, "grand_total"));
        String r = str(order, "rounding_json", "").trim();
        if (!r.startsWith("{")) return total;
        JsonObject rounding = com.google.gson.JsonParser.parseString(r).getAsJsonObject();
        return Store.money(total).equals(Store.money(num(str(rounding, "original_total")))) ? total + num(str(rounding, "cash_rounding")) : total;
    }

    /** The pay mode name of an order ("Cash", "Card", ...); split orders give their parts. */
    static Map<String, Double> paidBy(Store st, JsonObject order) {
        Map<String, Double> out = new LinkedHashMap<>();
        String mode = str(order, "pay_mode", "");
        JsonArray split = Store.jsonArray(order.get("split_data"));
        if ("0".equals(mode) && split != null && split.size() > 0) {
            for (JsonElement e : split) {
                JsonObject p = e.getAsJsonObject();
                String name = modeName(st, str(p, "payment_mode"), str(p, "payment_mode_text"));
                out.merge(name, num(str(p, "split_amount")), Double::sum);
            }
        } else {
            out.put(modeName(st, mode, str(order, "payment_mode_text")), taken(order));
        }
        return out;
    }

    private static String modeName(Store st, String id, String text) {
        JsonObject p = st.byId(Store.PAY_MODES, id);
        if (p != null) return str(p, "type");
        if ("-6".equals(id)) return "Wallet";   // the customer's wallet card (as OrderHistoryRoutes.modeName names it)
        return text == null || text.isEmpty() ? "Other" : text;
    }

    static boolean isCash(String modeName) {
        return modeName != null && modeName.equalsIgnoreCase("cash");
    }

    private static List<JsonObject> shiftFlows(Store st, String rid, JsonObject bal) {
        List<JsonObject> out = new ArrayList<>();
        if (bal == null) return out;
        for (JsonObject e : st.ofOutlet(CASH_FLOWS, rid)) {
            if (str(bal, "id").equals(str(e, "daily_balance_id"))) out.add(e);
        }
        return out;
    }

    /**
     * The figures of a shift: sales per pay mode, cash in / out, and the cash the drawer should
     * hold: opening + cash sales + cash in - cash out paid in cash.
     */
    static JsonObject figures(Store st, String rid, JsonObject bal) {
        double sales = 0, cashSales = 0, cashIn = 0, cashOut = 0, cashOutCash = 0, due = 0;
        Map<String, Double> byMode = new LinkedHashMap<>();
        for (JsonObject o : shiftOrders(st, rid, bal)) {
            sales += taken(o);
            if ("-2".equals(str(o, "pay_mode")) || "1".equals(str(o, "part_payment_flag"))) {
                due += num(str(o, "grand_total"));
                continue;
            }
            for (Map.Entry<String, Double> p : paidBy(st, o).entrySet()) {
                byMode.merge(p.getKey(), p.getValue(), Double::sum);
                if (isCash(p.getKey())) cashSales += p.getValue();
            }
        }
        for (JsonObject e : shiftFlows(st, rid, bal)) {
            double amt = num(str(e, "cash_amount"));
            if ("cr".equals(str(e, "type"))) cashIn += amt;
            else {
                cashOut += amt;
                String mode = str(e, "payment_mode", "");
                if (mode.isEmpty() || isCash(mode)) cashOutCash += amt;
            }
        }
        double opening = bal == null ? 0 : num(str(bal, "opening_balance"));
        JsonObject f = new JsonObject();
        f.addProperty("total_sales", Store.money(sales));
        f.addProperty("today_sales", Store.money(cashSales));
        f.addProperty("cash_in", Store.money(cashIn));
        f.addProperty("cash_out", Store.money(cashOut));
        f.addProperty("total_due", Store.money(due));
        f.addProperty("total_order", String.valueOf(shiftOrders(st, rid, bal).size()));
        f.addProperty("expected_amount", Store.money(opening + cashSales + cashIn - cashOutCash));
        f.add("pay_mode_sales", modeSales(st, byMode));
        return f;
    }

    /** pay_mode_sales rows: type, its pay mode id and the amount taken in it. */
    static JsonArray modeSales(Store st, Map<String, Double> byMode) {
        JsonArray modes = new JsonArray();
        for (Map.Entry<String, Double> m : byMode.entrySet()) {
            JsonObject p = new JsonObject();
            JsonObject row = st.find(Store.PAY_MODES, "type", m.getKey());
            p.addProperty("type", m.getKey());
            p.addProperty("type_id", row == null ? "" : str(row, "id"));
            p.addProperty("sales", Store.money(m.getValue()));
            modes.add(p);
        }
        return modes;
    }

    /** BalancePojo of a shift (the open one for get_balance, any for the summary). */
    private JsonElement balance(Store st, String rid, JsonObject bal) {
        JsonObject outlet = st.outlet(rid);
        claim(st, rid);
        JsonObject o = figures(st, rid, bal);
        o.addProperty("opening_balance", bal == null ? "0" : str(bal, "opening_balance"));
        o.addProperty("op_time", bal == null ? "" : str(bal, "op_time"));
        String cl = bal == null ? "" : str(bal, "cl_time", "");
        o.addProperty("current_time", cl.isEmpty() ? Store.now() : cl);
        o.addProperty("closing_balance", bal == null ? "0" : str(bal, "closing_balance", "0"));
        String restriction = outlet == null ? "" : str(outlet, "settlement_restriction", "");
        o.addProperty("settlement_restriction", restriction.isEmpty() ? "off" : restriction);
        o.addProperty("denomination_json", outlet == null ? "" : str(outlet, "denomination_json", ""));
        return o;
    }

    /** CashierSummaryPojo: the open shift's figures per member who sold, cancelled or moved cash. */
    private JsonElement cashierWise(Store st, String rid) {
        claim(st, rid);
        JsonObject bal = StaffRoutes.openBalance(st, rid);
        JsonObject outlet = st.outlet(rid);
        JsonObject o = new JsonObject();
        o.addProperty("op_time", bal == null ? "" : str(bal, "op_time"));
        o.addProperty("current_time", Store.now());
        o.addProperty("opening_balance", bal == null ? "0" : str(bal, "opening_balance"));
        String restriction = outlet == null ? "" : str(outlet, "settlement_restriction", "");
        o.addProperty("settlement_restriction", restriction.isEmpty() ? "off" : restriction);
        List<JsonObject> cancelledOrders = new ArrayList<>();
        if (bal != null) for (JsonObject ord : st.ofOutlet(Store.ORDERS, rid))
            if (str(bal, "id").equals(str(ord, "_balance_id")) && cancelled(ord)) cancelledOrders.add(ord);
        o.add("cashier_wise_summary", cashierRows(st, shiftOrders(st, rid, bal), shiftFlows(st, rid, bal), cancelledOrders));
        return o;
    }

    /**
     * Cashier_wise_summary rows, of a shift (cashier summary) or of a period (cashier-wise report):
     * each member's orders, sales per pay mode, dues, cancelled orders and refunds, cash in / out.
     */
    static JsonArray cashierRows(Store st, List<JsonObject> orders, List<JsonObject> flows, List<JsonObject> cancelledOrders) {
        Map<String, List<JsonObject>> ordersBy = new TreeMap<>();
        for (JsonObject o : orders) ordersBy.computeIfAbsent(str(o, "user_id", ""), k -> new ArrayList<>()).add(o);
        Map<String, List<JsonObject>> flowsBy = new TreeMap<>();
        for (JsonObject e : flows) flowsBy.computeIfAbsent(str(e, "user_id", ""), k -> new ArrayList<>()).add(e);
        Map<String, int[]> cancelled = new TreeMap<>();
        Map<String, Double> refunds = new TreeMap<>();
        for (JsonObject o : cancelledOrders) {
            cancelled.computeIfAbsent(str(o, "user_id", ""), k -> new int[1])[0]++;
            refunds.merge(str(o, "user_id", ""), num(str(o, "refund_amount")), Double::sum);
        }
        java.util.Set<String> users = new java.util.TreeSet<>(ordersBy.keySet());
        users.addAll(flowsBy.keySet());
        users.addAll(cancelled.keySet());
        JsonArray list = new JsonArray();
        for (String uid : users) {
            JsonObject m = st.byId(Store.MEMBERS, uid);
            List<JsonObject> ords = ordersBy.getOrDefault(uid, new ArrayList<>());
            double sales = 0, cash = 0, due = 0, in = 0, out = 0;
            Map<String, Double> byMode = new LinkedHashMap<>();
            for (JsonObject o : ords) {
                sales += taken(o);
                if ("-2".equals(str(o, "pay_mode"))) due += num(str(o, "grand_total"));
                for (Map.Entry<String, Double> e : paidBy(st, o).entrySet()) {
                    byMode.merge(e.getKey(), e.getValue(), Double::sum);
                    if (isCash(e.getKey())) cash += e.getValue();
                }
            }
            Map<String, Double> outBy = new LinkedHashMap<>();
            for (JsonObject e : flowsBy.getOrDefault(uid, new ArrayList<>())) {
                double amt = num(str(e, "cash_amount"));
                if ("cr".equals(str(e, "type"))) in += amt;
                else {
                    out += amt;
                    outBy.merge(str(e, "payment_mode", "").isEmpty() ? "Cash" : str(e, "payment_mode"), amt, Double::sum);
                }
            }
            JsonObject c = new JsonObject();
            c.addProperty("user_id", uid);
            c.addProperty("user_name", m == null ? "" : str(m, "user_name", ""));
            c.addProperty("full_name", m == null ? "" : str(m, "full_name", ""));
            c.addProperty("total_order", String.valueOf(ords.size()));
            c.addProperty("total_sales", Store.money(sales));
            c.addProperty("total_sales_amount", Store.money(sales));
            c.addProperty("today_sales", Store.money(cash));
            c.addProperty("cash_in", Store.money(in));
            c.addProperty("cash_out", Store.money(out));
            c.addProperty("total_due", Store.money(due));
            c.addProperty("total_cancelled_order", String.valueOf(cancelled.containsKey(uid) ? cancelled.get(uid)[0] : 0));
            c.addProperty("total_refund", Store.money(refunds.getOrDefault(uid, 0.0)));
            c.add("pay_mode_sales", modeSales(st, byMode));
            JsonArray pco = new JsonArray();
            for (Map.Entry<String, Double> e : outBy.entrySet()) {
                JsonObject row = st.find(Store.PAY_MODES, "type", e.getKey());
                JsonObject x = new JsonObject();
                x.addProperty("id", row == null ? "" : str(row, "id"));
                x.addProperty("type", e.getKey());
                x.addProperty("cash_out", Store.money(e.getValue()));
                pco.add(x);
            }
            c.add("pay_mode_cash_out", pco);
            list.add(c);
        }
        return list;
    }

    /** ItemCntPojo: items sold in the shift that opened at op_time, each with its item's HSN code. */
    private JsonElement itemSummary(Store st, Request r) {
        String rid = r.s("restaurant_id");
        JsonObject bal = null;
        for (JsonObject b : st.ofOutlet(Store.DAILY_BALANCES, rid)) if (r.s("op_time").equals(str(b, "op_time"))) bal = b;
        Map<String, double[]> items = new LinkedHashMap<>();
        Map<String, String> hsn = new LinkedHashMap<>();
        double total = 0;
        for (JsonObject o : shiftOrders(st, rid, bal)) {
            for (JsonElement e : ReportRoutes.lines(o)) {
                JsonObject l = e.getAsJsonObject();
                String name = st.dishName(l);
                hsn.put(name, str(st.byId(Store.ITEMS, str(l, "dishid", "")), "hsn_no", ""));
                double qty = num(str(l, "quantity"));
                double amt = Store.net(l);
                double[] v = items.computeIfAbsent(name, k -> new double[2]);
                v[0] += qty;
                v[1] += amt;
                total += amt;
            }
        }
        JsonArray data = new JsonArray();
        for (Map.Entry<String, double[]> e : items.entrySet()) {
            JsonObject x = new JsonObject();
            x.addProperty("dish_name", e.getKey());
            x.addProperty("hsn_no", hsn.get(e.getKey()));
            x.addProperty("quantity", InventoryRoutes.qty(e.getValue()[0]));
            x.addProperty("total_amount", Store.money(e.getValue()[1]));
            data.add(x);
        }
        JsonObject o = new JsonObject();
        o.add("item_data", data);
        o.addProperty("total", Store.money(total));
        return o;
    }

    // ---------------------------------------------------------------- cash in / out

    private JsonElement cashFlow(Store st, Request r) {
        String rid = r.s("restaurant_id");
        if (st.outlet(rid) == null) return Routes.success(0, "Unknown outlet");
        String type = r.s("type");
        if (!"cr".equals(type) && !"dr".equals(type)) return Routes.success(0, "Unknown entry type");
        double amt = num(r.s("cash_amt"));
        if (amt <= 0) return Routes.success(0, "Enter an amount");
        JsonObject bal = StaffRoutes.openBalance(st, rid);
        JsonObject e = new JsonObject();
        e.addProperty("restaurant_id", rid);
        e.addProperty("daily_balance_id", bal == null ? "" : str(bal, "id"));
        e.addProperty("user_id", r.s("user_id"));
        e.addProperty("type", type);
        e.addProperty("cash_amount", Store.money(amt));
        e.addProperty("description", r.s("description"));
        JsonObject mode = st.byId(Store.PAY_MODES, r.s("pay_mode"));
        e.addProperty("payment_mode", mode == null ? "" : str(mode, "type"));
        JsonObject cat = st.byId(Store.IE_CATEGORIES, r.s("cat_id"));
        e.addProperty("cat_id", r.s("cat_id"));
        e.addProperty("category_name", cat == null ? "" : str(cat, "category_name", ""));
        e.addProperty("date_time", Store.now());
        st.insert(CASH_FLOWS, e);
        return Routes.success(1, "cr".equals(type) ? "Cash in added" : "Cash out added");
    }

    /** CashIOReportPojo: the open shift's entries (today's when no shift is open). */
    private JsonElement cashFlowList(Store st, Request r) {
        String rid = r.s("restaurant_id");
        JsonObject bal = StaffRoutes.openBalance(st, rid);
        JsonArray data = new JsonArray();
        for (JsonObject e : st.ofOutlet(CASH_FLOWS, rid)) {
            boolean inShift = bal != null ? str(bal, "id").equals(str(e, "daily_balance_id"))
                    : str(e, "date_time", "").startsWith(Store.today());
            if (!inShift) continue;
            if (!r.s("type").isEmpty() && !r.s("type").equals(str(e, "type"))) continue;
            if (!r.s("cat_id").isEmpty() && !"0".equals(r.s("cat_id")) && !r.s("cat_id").equals(str(e, "cat_id"))) continue;
            data.add(Store.view(e));
        }
        JsonObject o = new JsonObject();
        o.add("cash_flow_data", data);
        return o;
    }

    // ---------------------------------------------------------------- bank deposits

    private JsonElement bankDeposit(Store st, Request r) {
        String rid = r.s("restaurant_id");
        if (st.outlet(rid) == null) return Routes.success(0, "Unknown outlet");
        if (num(r.s("bank_deposite")) <= 0) return Routes.success(0, "Enter an amount");
        JsonObject last = null;
        for (JsonObject b : st.ofOutlet(Store.DAILY_BALANCES, rid)) last = b;
        JsonObject m = st.byId(Store.MEMBERS, r.s("user_id"));
        JsonObject d = new JsonObject();
        d.addProperty("restaurant_id", rid);
        d.addProperty("daily_balance_id", last == null ? "" : str(last, "id"));
        d.addProperty("bank_deposite", Store.money(num(r.s("bank_deposite"))));
        d.addProperty("deposite_time", r.s("deposite_time").isEmpty() ? Store.now() : r.s("deposite_time"));
        d.addProperty("notes", r.s("notes"));
        d.addProperty("user_id", r.s("user_id"));
        d.addProperty("username", m == null ? "" : str(m, "user_name", ""));
        st.insert(BANK_DEPOSITS, d);
        return Routes.success(1, "Bank deposit added");
    }

    private JsonElement deleteDeposit(Store st, Request r) {
        for (JsonObject d : st.ofOutlet(BANK_DEPOSITS, r.s("restaurant_id"))) {
            if (r.s("daily_balance_id").equals(str(d, "daily_balance_id")) && r.s("deposite_time").equals(str(d, "deposite_time"))) {
                st.delete(BANK_DEPOSITS, str(d, "id"));
                return Routes.success(1, "Deposit deleted");
            }
        }
        return Routes.success(0, "No such deposit");
    }

    /** AdvDataPojo per day in the range not yet deposited: cash sales and cash expenses. */
    private JsonElement dateWise(Store st, Request r) {
        String rid = r.s("restaurant_id");
        String from = r.s("start_date"), to = r.s("end_date");
        claim(st, rid);
        Map<String, double[]> days = new TreeMap<>();
        for (JsonObject o : st.ofOutlet(Store.ORDERS, rid)) {
            if (cancelled(o)) continue;
            String day = day(o, "order_time");
            for (Map.Entry<String, Double> p : paidBy(st, o).entrySet())
                if (isCash(p.getKey())) days.computeIfAbsent(day, k -> new double[2])[0] += p.getValue();
        }
        for (JsonObject e : st.ofOutlet(CASH_FLOWS, rid)) {
            String mode = str(e, "payment_mode", "");
            if ("dr".equals(str(e, "type")) && (mode.isEmpty() || isCash(mode)))
                days.computeIfAbsent(day(e, "date_time"), k -> new double[2])[1] += num(str(e, "cash_amount"));
        }
        List<String> deposited = new ArrayList<>();
        for (JsonObject d : st.ofOutlet(ADV_DEPOSITS, rid)) deposited.add(str(d, "date_param"));
        JsonArray a = new JsonArray();
        for (Map.Entry<String, double[]> e : days.entrySet()) {
            String day = e.getKey();
            if ((!from.isEmpty() && day.compareTo(from) < 0) || (!to.isEmpty() && day.compareTo(to) > 0)) continue;
            if (deposited.contains(day)) continue;
            JsonObject x = new JsonObject();
            x.addProperty("date_param", day);
            x.addProperty("cash_sale", Store.money(e.getValue()[0]));
            x.addProperty("cash_expense", Store.money(e.getValue()[1]));
            a.add(x);
        }
        return a;
    }

    private static String day(JsonObject row, String key) {
        String t = str(row, key, "");
        return t.length() >= 10 && t.charAt(4) == '-' ? t.substring(0, 10) : Store.today();
    }

    private JsonElement advanceDeposit(Store st, Request r) {
        JsonObject b = r.body();
        String rid = str(b, "restaurant_id", "");
        JsonArray days = Store.jsonArray(b.get("bank_deposit_data"));
        if (st.outlet(rid) == null || days == null || days.size() == 0)
            return Routes.dataSuccess("0", "Nothing to deposit");
        for (JsonElement e : days) {
            JsonObject d = e.getAsJsonObject().deepCopy();
            d.addProperty("restaurant_id", rid);
            d.addProperty("user_id", str(b, "user_id", ""));
            d.addProperty("notes", str(b, "notes", ""));
            d.addProperty("bank_deposite_amt", str(b, "bank_deposite_amt", ""));
            d.addProperty("difference_amt", str(b, "difference_amt", ""));
            d.addProperty("deposite_time", Store.now());
            st.insert(ADV_DEPOSITS, d);
        }
        JsonObject o = Routes.dataSuccess("1", "Bank deposit added");
        o.addProperty("message", "Bank deposit added");
        return o;
    }
}
