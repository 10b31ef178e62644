/*
 * Part of the stand-in for the vendor's backend server (which can't be had here): orders after
 * the sale. Counter orders arrive as SendOrderPojo JSON (take_away_order_add, also the upload of
 * orders kept on the device) and are kept as sent in Store.ORDERS; lists, details, payment-mode
 * changes, part payments, order and customer edits, cancel/refund, e-mail and invoices read and change those
 * rows; the take-away e-mail to the customer mails the order as sent. FOC orders (foc_order_add)
 * wait in FOC_ORDERS until approved or rejected. Appointments are orders of type "appointment"
 * kept in APPOINTMENTS: booked (status "6"), rescheduled, started ("5"), completed ("3") or
 * cancelled ("4").
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import static backend.Store.num;
import static backend.Store.str;

/**
 * Registers request names with the server, each handled against the shared Store. addOrder inserts
 * counter, FOC and appointment orders from the request body. A repeat of the same outlet, order
 * number and timestamp is answered without a second insert. Reads go through find, status, row and
 * details, which turn stored rows into list rows and detail objects, naming the pay mode, table,
 * offers and lines. Pay-mode, cancel, part-payment, customer and appointment changes set fields on
 * the object that st.byId or find returns. FOC approval copies the order into Store.ORDERS, and
 * invoice PDFs are built on request from the order whose id is in the file name.
 */
public class OrderHistoryRoutes implements Routes {

    public static final String FOC_ORDERS = "foc_orders";
    public static final String APPOINTMENTS = "appointments";
    static final String SENT_INVOICES = "sent_invoices"; // orders sent whole for their invoice (kept on the device)

    @Override
    public void register(BackendServer server) {
        Store st = server.store();
        server.route("take_away_order_add", r -> addOrder(st, r, Store.ORDERS, "3"));
        server.route("get_all_orders", r -> list(st, r, orders(st, r.s("restaurant_id"), r.s("duration"), r.s("date_param"), null)));
        server.route("payment_mode_wise_orders", r -> list(st, r, orders(st, r.s("restaurant_id"), r.s("duration"), "", r.s("pay_mode"))));
        server.route("get_order_details", r -> details(st, find(st, r.s("order_id"))));
        server.route("update_order_payment_mode", r -> changePayMode(st, r));
        server.route("part_payment_update", r -> partPayment(st, r));
        server.route("update_order_customer", r -> updateCustomer(st, r));
        server.route("update_order", r -> updateOrder(st, r));
        server.route("cancel_order", r -> cancel(st, r, false));
        server.route("cancel_einvoice_using_order_id", r -> cancel(st, r, true));
        server.route("send_order_email_to_customer", r -> email(st, r));
        server.route("send_take_away_order_email_to_customer", r -> takeAwayEmail(st, r));
        server.route("generate_invoice_pdf_using_order_id", r -> invoice(st, r, server.baseUrl()));
        server.route("generate_invoice_pdf_using_order_json", r -> sentInvoice(st, r, server.baseUrl()));
        server.files("invoice/", name -> invoicePdf(st, name));
        server.route("customer_order_history", r -> customerOrders(st, r));
        server.route("cancelled_kot_list", r -> cancelledKot(st, r));

        server.route("foc_order_add", r -> addOrder(st, r, FOC_ORDERS, "1"));
        server.route("foc_order_list", r -> list(st, r, st.ofOutlet(FOC_ORDERS, r.s("restaurant_id"))));
        server.route("get_foc_orders", r -> list(st, r, pendingFoc(st, r)));
        server.route("foc_order_details", r -> details(st, st.byId(FOC_ORDERS, r.s("order_id"))));
        server.route("foc_order_approve_reject", r -> focStatus(st, r));

        server.route("book_appointment", r -> addOrder(st, r, APPOINTMENTS, "6"));
        server.route("book_walk_in_appointment", r -> addOrder(st, r, APPOINTMENTS, "5"));
        server.route("get_appointment_list", r -> appointments(st, r));
        server.route("get_customer_appointment_list", r -> custAppointments(st, r));
        server.route("get_appointment_order_details", r -> details(st, st.byId(APPOINTMENTS, r.s("order_id"))));
        server.route("update_appointment", r -> reschedule(st, r));
        server.route("update_appointment_status", r -> appointmentStatus(st, r));
        server.route("get_timing_slot", r -> timingSlots(st, r));
    }

    // ---------------------------------------------------------------- placing

    /** SendOrderPojo as sent; the same order (outlet, number, timestamp) sent twice is kept once. */
    private JsonElement addOrder(Store st, Request r, String kind, String status) {
        JsonObject b = r.body();
        String rid = str(b, "restaurant_id", "");
        if (st.outlet(rid) == null) return Routes.status(418, "Unknown outlet");
        for (JsonObject o : st.ofOutlet(kind, rid)) {
            if (str(b, "order_no", "").equals(str(o, "order_no"))
                    && str(b, "order_timestamp", "").equals(str(o, "order_timestamp", "")))
                return Routes.status(200, "Order already added");
        }
        JsonObject o = b.deepCopy();
        o.remove("id");
        if (str(o, "order_time", "").isEmpty()) o.addProperty("order_time", Store.now());
        if (str(o, "order_no", "").isEmpty()) o.addProperty("order_no", String.valueOf(st.list(kind).size() + 1));
        String given = str(o, "order_status", "");
        o.addProperty("status", given.equals("4") ? "4" : status);
        if (kind.equals(FOC_ORDERS)) o.addProperty("foc_order_status", "pending");
        if (kind.equals(APPOINTMENTS)) {
            o.addProperty("order_type", "appointment");
            o.addProperty("appointment_start_time", str(b, "appointment_start_time", str(o, "order_time")));
            o.addProperty("appointment_end_time", str(b, "appointment_end_time", str(b, "end_time", "")));
        }
        // the outlet's B2B e-invoice (b2b_invoice "on") is made for an order sent with the buyer's tax id
        if (kind.equals(Store.ORDERS) && !str(o, "cust_tax_id", "").trim().isEmpty()
                && "on".equals(str(st.outlet(rid), "b2b_invoice")) && !o.has("b2b_invoice_available"))
            o.addProperty("b2b_invoice_available", "yes");
        if (kind.equals(Store.ORDERS) && DeliveryRoutes.isDelivery(o)) DeliveryRoutes.deliveryFields(o);
        st.insert(kind, o);
        if (kind.equals(Store.ORDERS)) PaymentRoutes.settle(st, o);
        return Routes.status(200, "Order added");
    }

    // ---------------------------------------------------------------- reading

    static JsonObject find(Store st, String id) {
        JsonObject o = st.byId(Store.ORDERS, id);
        if (o == null) o = st.byId(APPOINTMENTS, id);
        if (o == null) o = st.byId(FOC_ORDERS, id);
        return o;
    }

    static String status(JsonObject o) {
        if (CashRoutes.cancelled(o)) return "4";
        String s = str(o, "status", "");
        return s.matches("[1-7]") ? s : "3";
    }

    static String statusText(String s) {
        switch (s) {
            case "1": return "in process";
            case "2": return "paid";
            case "4": return "cancelled";
            case "5": return "dispatched";
            case "6": return "pending";
            case "7": return "food ready";
            default: return "finished";
        }
    }

    static String modeName(Store st, JsonObject o) {
        String mode = str(o, "pay_mode", "");
        JsonObject p = st.byId(Store.PAY_MODES, mode);
        if (p != null) return str(p, "type");
        if (mode.equals("-2")) return "Partial";
        if (mode.equals("-6")) return "Wallet";
        return str(o, "payment_mode_text", str(o, "pay_mode_text", ""));
    }

    /** The orders of an outlet in a period (duration keys or one date), newest first. */
    static List<JsonObject> orders(Store st, String rid, String duration, String date, String payMode) {
        String[] range = range(duration, date);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : st.ofOutlet(Store.ORDERS, rid)) {
            String day = str(o, "order_time", "");
            day = day.length() >= 10 ? day.substring(0, 10) : day;
            if (day.compareTo(range[0]) < 0 || day.compareTo(range[1]) > 0) continue;
            if (payMode != null && !payMode.equals(str(o, "pay_mode", ""))) continue;
            out.add(0, o);
        }
        return out;
    }

    /** [first day, last day] as yyyy-MM-dd. */
    static String[] range(String duration, String date) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Calendar c = Calendar.getInstance();
        if (date != null && !date.isEmpty()) return new String[]{date, date};
        if (duration == null) duration = "";
        switch (duration) {
            case "yesterday":
                c.add(Calendar.DAY_OF_MONTH, -1);
                return new String[]{f.format(c.getTime()), f.format(c.getTime())};
            case "this_week": {
                String end = f.format(c.getTime());
                c.set(Calendar.DAY_OF_WEEK, c.getFirstDayOfWeek());
                return new String[]{f.format(c.getTime()), end};
            }
            case "this_month": {
                String end = f.format(c.getTime());
                c.set(Calendar.DAY_OF_MONTH, 1);
                return new String[]{f.format(c.getTime()), end};
            }
            case "last_month": {
                c.set(Calendar.DAY_OF_MONTH, 1);
                c.add(Calendar.DAY_OF_MONTH, -1);
                String end = f.format(c.getTime());
                c.set(Calendar.DAY_OF_MONTH, 1);
                return new String[]{f.format(c.getTime()), end};
            }
            case "lifetime":
                return new String[]{"0000-00-00", "9999-99-99"};
            default:
                return new String[]{Store.today(), Store.today()};
        }
    }

    /** OrderListPojo rows. */
    private JsonElement list(Store st, Request r, List<JsonObject> rows) {
        JsonArray a = new JsonArray();
        for (JsonObject o : rows) a.add(row(st, o));
        return a;
    }

    static JsonObject row(Store st, JsonObject o) {
        JsonObject v = new JsonObject();
        String s = status(o);
        v.addProperty("order_id", Long.parseLong(str(o, "id")));
        v.addProperty("order_no", str(o, "order_no", ""));
        v.addProperty("token_no", str(o, "token", ""));
        v.addProperty("display_token", str(o, "display_token", ""));
        v.addProperty("start_time", str(o, "order_time", ""));
        v.addProperty("status", s);
        v.addProperty("status_text", statusText(s));
        v.addProperty("total_amt", str(o, "total_amt", "0"));
        v.addProperty("grand_total", str(o, "grand_total", "0"));
        v.addProperty("cash", str(o, "cash", ""));
        v.addProperty("change_cash", str(o, "return_cash", ""));
        v.addProperty("order_type", str(o, "order_type", ""));
        v.addProperty("pay_mode", str(o, "pay_mode", ""));
        v.addProperty("payment_mode", modeName(st, o));
        v.addProperty("cust_name", str(o, "cust_name", ""));
        v.addProperty("cust_phone", str(o, "cust_phone", ""));
        v.addProperty("user_id", (int) num(str(o, "user_id")));
        v.addProperty("table_id", str(o, "table_id", "0"));
        v.addProperty("table_name", tableName(st, o));
        v.addProperty("sitting", str(o, "sitting", ""));
        v.addProperty("foc_order_status", str(o, "foc_order_status", ""));
        return v;
    }

    private static String tableName(Store st, JsonObject o) {
        JsonObject t = st.byId(Store.TABLES, str(o, "table_id", ""));
        return t == null ? "" : str(t, "name", "");
    }

    /**
     * The order's offer: an item offer (PlaceOrder names it on the lines it gives; kept on the paid
     * item, CounterRoutes) or a bill / loyalty offer. The two kinds count their ids apart.
     */
    static JsonObject offer(Store st, JsonObject o, String id) {
        JsonArray lines = Store.jsonArray(o.get("order"));
        if (lines != null) for (JsonElement e : lines) {
            if (!id.equals(str(e.getAsJsonObject(), "offer_id", ""))) continue;
            for (JsonObject i : st.ofOutlet(Store.ITEMS, str(o, "restaurant_id", ""))) {
                String off = str(i, "offers", "");
                JsonObject itemOffer = off.startsWith("{") ? com.google.gson.JsonParser.parseString(off).getAsJsonObject() : null;
                if (itemOffer != null && id.equals(str(itemOffer, "id"))) return itemOffer;
            }
            break;   // a bill offer's line (its complementary item)
        }
        return st.byId(Store.OFFERS, id);
    }

    /** Order_DetailsPojo: the order as sent, with its lines as OrderDetailPojo and its taxes. */
    static JsonElement details(Store st, JsonObject o) {
        if (o == null) return new JsonObject();
        JsonObject v = Store.view(o);
        v.remove("order");
        v.remove("taxes");
        String[] strings = {"cust_name", "cust_phone", "cust_email", "cust_address", "cust_tax_id", "order_comment",
                "discount", "offer_name", "token", "display_token", "cash", "pay_mode", "part_payment_amt",
                "part_payment_flag", "service_charge", "packaging_charge", "delivery_charge", "redeem_points",
                "rounding_json", "tip", "txn_id", "order_timestamp", "no_of_people", "sitting", "customer_data"};
        for (String k : strings) if (str(o, k) == null) v.addProperty(k, "");
        String s = status(o);
        v.addProperty("order_id", str(o, "id"));
        v.addProperty("status", s);
        v.addProperty("status_text", statusText(s));
        v.addProperty("payment_mode", modeName(st, o));
        v.addProperty("amount", str(o, "total_amt", "0"));
        v.addProperty("change_cash", str(o, "return_cash", ""));
        v.addProperty("table_name", tableName(st, o));
        List<String> names = new ArrayList<>();   // the bill's offer ids joined with "," (PlaceOrder), each named
        for (String id : new java.util.LinkedHashSet<>(java.util.Arrays.asList(str(o, "offer_id", "").split(",")))) {
            JsonObject offer = offer(st, o, id);
            if (offer != null) names.add(str(offer, "offer_name", str(offer, "name", "")));
        }
        if (!names.isEmpty()) v.addProperty("offer_name", String.join(",", names));
        JsonObject salesman = st.byId(Store.MEMBERS, str(o, "salesman_id", ""));
        v.addProperty("salesman_name", salesman == null ? "" : str(salesman, "full_name", str(salesman, "user_name", "")));
        JsonArray details = new JsonArray();
        JsonArray lines = Store.jsonArray(o.get("order"));
        int n = 0;
        if (lines != null) for (JsonElement e : lines) {
            JsonObject l = e.getAsJsonObject();
            JsonObject d = new JsonObject();
            JsonObject item = st.byId(Store.ITEMS, str(l, "dishid", ""));
            d.addProperty("orderdetailid", str(l, "orderdetailid", str(o, "id") + "-" + (++n)));
            d.addProperty("dishid", str(l, "dishid", ""));
            d.addProperty("dishname", st.dishName(l));
            d.addProperty("second_dish_name", str(l, "second_dish_name", ""));
            d.addProperty("quantity", str(l, "quantity", "1"));
            d.addProperty("price", str(l, "price", "0"));
            d.addProperty("priceperdish", str(l, "price_per_dish", str(l, "priceperdish", str(l, "price", "0"))));
            d.addProperty("price_without_tax", str(l, "price_without_tax", ""));
            d.addProperty("price_per_dish_without_tax", str(l, "price_per_dish_without_tax", ""));
            d.addProperty("status", str(l, "status", "2"));
            JsonArray pre = Store.jsonArray(l.get("preferences_data"));
            d.addProperty("preflag", pre != null && pre.size() > 0 ? "true" : "false");
            d.add("preferences_json", pre == null ? new JsonArray() : pre);
            // a combo's or a package's items, as the item holds them
            JsonArray combo = item == null ? null : Store.jsonArray(item.get("combo_item"));
            JsonArray pack = item == null ? null : Store.jsonArray(item.get("package_item"));
            d.addProperty("combo_flag", combo != null && combo.size() > 0 ? "true" : str(l, "combo_flag", "false"));
            d.add("combo_item", combo == null ? new JsonArray() : combo.deepCopy());
            d.add("package_item", pack == null ? new JsonArray() : pack.deepCopy());
            d.addProperty("comment", str(l, "dish_comment", ""));
            d.addProperty("weight", str(l, "weight", ""));
            d.addProperty("unit_id", str(l, "unit_id", ""));
            d.addProperty("discount", str(l, "discount", "0"));
            d.addProperty("offer_id", str(l, "offer_id", ""));
            d.addProperty("mrp", str(l, "mrp", ""));
            d.addProperty("saving_amt", str(l, "saving_amt", ""));
            d.addProperty("user_id", str(l, "user_id", str(o, "user_id", "")));
            d.addProperty("cusineid", item == null ? "" : str(item, "cuisine_id", str(item, "category_id", "")));
            d.addProperty("cusinenm", str(st.byId(Store.CATEGORIES, str(d, "cusineid")), "cuisine_name", ""));
            d.addProperty("sold_by", item == null ? "each" : str(item, "sold_by", "each"));
            d.addProperty("hsn_no", item == null ? "" : str(item, "hsn_no", ""));
            d.addProperty("unit_name", st.unitName(l));
            d.addProperty("display_name", str(d, "unit_name"));
            JsonArray tx = Store.jsonArray(l.get("taxes_data"));
            d.add("taxes_data", tx == null ? new JsonArray() : tx);
            details.add(d);
        }
        v.add("order_details", details);
        JsonArray taxes = Store.jsonArray(o.get("taxes"));
        v.add("taxes_data", taxes == null ? new JsonArray() : taxes);
        JsonArray split = Store.jsonArray(o.get("split_data")), parts = new JsonArray();
        if (split != null) for (JsonElement e : split) {
            JsonObject p = e.getAsJsonObject().deepCopy();   // each part's pay mode by its name, as the order's own
            p.addProperty("pay_mode", str(p, "payment_mode", ""));
            p.addProperty("payment_mode", modeName(st, p));
            parts.add(p);
        }
        v.add("split_data", parts);
        return v;
    }

    // ---------------------------------------------------------------- changing

    private JsonElement changePayMode(Store st, Request r) {
        JsonObject o = st.byId(Store.ORDERS, r.s("order_id"));
        if (o == null) return Routes.success(0, "Order not found");
        if (CashRoutes.cancelled(o)) return Routes.success(0, "Order is cancelled");
        o.addProperty("pay_mode", r.s("pay_mode"));
        if (r.has("txn_id")) o.addProperty("txn_id", r.s("txn_id"));
        return Routes.success(1, "Payment mode updated");
    }

    /** UpdateOrderPojo: the lines in order_detail_ids are cancelled (status "3"), the new totals kept. */
    private JsonElement updateOrder(Store st, Request r) {
        JsonObject o = st.byId(Store.ORDERS, r.s("order_id"));
        if (o == null) return Routes.success(0, "Order not found");
        if (CashRoutes.cancelled(o)) return Routes.success(0, "Order is cancelled");
        List<String> ids = java.util.Arrays.asList(r.s("order_detail_ids").split("\\s*,\\s*"));
        JsonArray lines = Store.jsonArray(o.get("order"));
        int n = 0;
        if (lines != null) for (JsonElement e : lines) {
            JsonObject l = e.getAsJsonObject();
            if (ids.contains(str(l, "orderdetailid", str(o, "id") + "-" + (++n)))) {
                l.addProperty("status", "3");
                l.addProperty("cancellation_reason", r.s("cancellation_reason"));
                l.addProperty("cancellation_date_time", r.s("cancellation_date_time"));
                l.addProperty("inventory_consume", r.s("inventory_consume"));
            }
        }
        if (lines != null) o.add("order", lines);
        for (String k : new String[]{"total_amt", "grand_total", "discount", "bill_amt_discount", "offer_id", "cash",
                "return_cash", "rounding_json", "order_comment", "refund_amount", "refund_amt_pay_mode",
                "part_payment_flag", "part_payment_amt", "inventory_consume"})
            if (r.has(k)) o.addProperty(k, r.s(k));
        if (r.body().has("taxes")) o.add("taxes", r.body().get("taxes"));
        return Routes.success(1, "Order updated");
    }

    /** The parts paid so far, as the JSON-array string the app sends; fully paid when they reach the total. */
    private JsonElement partPayment(Store st, Request r) {
        JsonObject o = st.byId(Store.ORDERS, r.s("order_id"));
        if (o == null) return Routes.success(0, "Order not found");
        o.addProperty("part_payment_amt", r.s("part_payment_amt"));
        double paid = 0;
        JsonArray parts = Store.jsonArray(o.get("part_payment_amt"));
        if (parts != null) for (JsonElement e : parts) paid += num(str(e.getAsJsonObject(), "amount"));
        if (paid + 0.001 >= num(str(o, "grand_total"))) o.addProperty("part_payment_flag", "no");
        return Routes.success(1, "Payment updated");
    }

    private JsonElement updateCustomer(Store st, Request r) {
        JsonObject o = find(st, r.s("order_id"));
        if (o == null) return Routes.success(0, "Order not found");
        for (String k : new String[]{"cust_name", "cust_phone", "cust_email", "cust_address", "cust_tax_id"})
            o.addProperty(k, r.s(k));
        if (r.f("customer_custom_fields") != null)
            o.add("customer_custom_fields", Store.jsonArray(r.body().get("customer_custom_fields")) != null
                    ? Store.jsonArray(r.body().get("customer_custom_fields"))
                    : com.google.gson.JsonParser.parseString(r.s("customer_custom_fields")));
        return Routes.success(1, "Customer updated");
    }

    /** Cancels with its refund (einvoice: and the order's B2B e-invoice); the app counts success 0 as done. */
    private JsonElement cancel(Store st, Request r, boolean einvoice) {
        JsonObject o = st.byId(Store.ORDERS, r.s("orderid"));
        if (o == null || !r.s("restaurant_id").equals(str(o, "restaurant_id")))
            return Routes.success(1, "Order not found");
        if (CashRoutes.cancelled(o)) return Routes.success(1, "Order already cancelled");
        o.addProperty("status", "4");
        o.addProperty("order_status", "4");
        o.addProperty("cancellation_reason", r.s("cancellation_reason"));
        o.addProperty("cancellation_date_time", r.s("cancellation_date_time"));
        o.addProperty("refund_amount", r.s("refund_amount"));
        o.addProperty("refund_amt_pay_mode", r.s("refund_amt_pay_mode"));
        o.addProperty("inventory_consume", r.s("inventory_consume"));
        InventoryRoutes.consumeAnswer(o, r.s("inventory_consume"));
        if (einvoice) o.addProperty("_einvoice_cancelled", "yes");
        return Routes.success(0, "Order cancelled");
    }

    private JsonElement email(Store st, Request r) {
        JsonObject o = find(st, r.s("order_id"));
        if (o == null) return Routes.success(0, "Order not found");
        if (r.s("cust_email").isEmpty()) return Routes.success(0, "E-mail is required");
        st.mail(r.s("cust_email"), "Invoice #" + str(o, "order_no", ""), (JsonObject) details(st, o));
        return Routes.success(1, "E-mail sent");
    }

    /**
     * The take-away order as sent (SendOrderPojo): mailed to the customer's e-mail and, when
     * send_sms is "yes", texted to the phone (kept in the mailbox under the number).
     */
    private JsonElement takeAwayEmail(Store st, Request r) {
        JsonObject b = r.body();
        if (st.outlet(str(b, "restaurant_id", "")) == null) return Routes.success(0, "Unknown outlet");
        String subject = "Order #" + str(b, "order_no", "");
        boolean sent = false;
        if (!str(b, "cust_email", "").isEmpty()) {
            st.mail(str(b, "cust_email"), subject, b.deepCopy());
            sent = true;
        }
        if ("yes".equals(str(b, "send_sms", "")) && !str(b, "cust_phone", "").isEmpty()) {
            st.mail(str(b, "cust_phone"), subject, b.deepCopy());
            sent = true;
        }
        return sent ? Routes.success(1, "Order sent") : Routes.success(0, "E-mail or phone is required");
    }

    /** The invoice is a PDF of the order, served where the reply's file_url points. */
    private JsonElement invoice(Store st, Request r, String base) {
        JsonObject o = find(st, r.s("order_id"));
        if (o == null) return Routes.success(0, "Order not found");
        JsonObject reply = Routes.success(1, "Invoice generated");
        reply.addProperty("file_url", base + "invoice/" + str(o, "id") + ".pdf");
        return reply;
    }

    /** An order the device still holds, sent whole (SendOrderPojo): kept, and its PDF served as invoice/sent<n>.pdf. */
    private JsonElement sentInvoice(Store st, Request r, String base) {
        JsonObject o = r.body().deepCopy();
        if (st.outlet(str(o, "restaurant_id", "")) == null) return Routes.success(0, "Unknown outlet");
        o.remove("id");
        JsonObject reply = Routes.success(1, "Invoice generated");
        reply.addProperty("file_url", base + "invoice/sent" + str(st.insert(SENT_INVOICES, o), "id") + ".pdf");
        return reply;
    }

    /** The PDF of invoice/<order id>.pdf (or sent<n>.pdf): the outlet, the order's number, time, customer, lines and total. */
    private static byte[] invoicePdf(Store st, String name) {
        String id = name.replaceFirst("\\.pdf$", "");
        JsonObject o = id.startsWith("sent") ? st.byId(SENT_INVOICES, id.substring(4)) : find(st, id);
        if (o == null) return null;
        List<String> text = new ArrayList<>();
        text.add(str(st.outlet(str(o, "restaurant_id")), "name", ""));
        text.add("Invoice #" + str(o, "order_no", "") + "  " + str(o, "order_time", ""));
        if (!str(o, "cust_name", "").isEmpty()) text.add(str(o, "cust_name") + "  " + str(o, "cust_phone", ""));
        JsonArray lines = Store.jsonArray(o.get("order"));
        if (lines != null) for (JsonElement e : lines) {
            JsonObject l = e.getAsJsonObject();
            text.add(str(l, "quantity", "1") + " x " + st.dishName(l) + "  " + str(l, "price", "0"));
        }
        text.add("Total  " + str(o, "grand_total", "0"));
        return Pdf.page(text);
    }

    /** CustOrderPojo rows: the orders whose customer phone is the customer's, or paid from her wallet cards. */
    private JsonElement customerOrders(Store st, Request r) {
        JsonObject c = st.byId(CustomerRoutes.CUSTOMERS, r.s("cust_id"));
        JsonArray a = new JsonArray();
        if (c == null) return a;
        java.util.Set<String> cards = new java.util.HashSet<>();
        for (JsonObject card : st.where(CustomerRoutes.CARDS, "customer_id", str(c, "id"))) cards.add(str(card, "id"));
        List<JsonObject> all = st.ofOutlet(Store.ORDERS, r.s("restaurant_id"));
        for (int i = all.size() - 1; i >= 0; i--) {
            JsonObject o = all.get(i);
            if (!str(c, "phone_no", "").equals(str(o, "cust_phone", "")) && !cards.contains(str(o, "customer_membership_id", ""))) continue;
            JsonObject v = new JsonObject();
            v.addProperty("order_id", str(o, "id"));
            v.addProperty("order_no", str(o, "order_no", ""));
            v.addProperty("order_time", str(o, "order_time", ""));
            v.addProperty("grand_total", str(o, "grand_total", "0"));
            v.addProperty("status", status(o));
            v.addProperty("pay_mode", str(o, "pay_mode", ""));
            v.addProperty("payment_mode", modeName(st, o));
            v.addProperty("part_payment_amt", str(o, "part_payment_amt", ""));
            v.addProperty("part_payment_flag", str(o, "part_payment_flag", ""));
            a.add(v);
        }
        return a;
    }

    /** RItemSalePojo rows: order lines cancelled after their KOT (line status "3", or a dine-in line cancelled by finedine_cancel_dish) in the dates. */
    private JsonElement cancelledKot(Store st, Request r) {
        String from = r.s("start_date"), to = r.s("end_date");
        JsonArray a = new JsonArray();
        List<JsonObject> all = new ArrayList<>(st.ofOutlet(Store.ORDERS, r.s("restaurant_id")));
        all.addAll(st.ofOutlet(TableRoutes.TABLE_ORDERS, r.s("restaurant_id")));
        for (JsonObject o : all) {
            String day = str(o, "order_time", str(o, "start_time", ""));
            day = day.length() >= 10 ? day.substring(0, 10) : day;
            if (day.compareTo(from) < 0 || day.compareTo(to) > 0) continue;
            JsonArray lines = Store.jsonArray(o.has("order") ? o.get("order") : o.get("lines"));
            if (lines == null) continue;
            JsonArray kept = Store.jsonArray(o.get("_cancelled_lines"));   // a closed table's (TableRoutes)
            if (kept != null) (lines = lines.deepCopy()).addAll(kept);
            for (JsonElement e : lines) {
                JsonObject l = e.getAsJsonObject();
                if (!"3".equals(str(l, "status")) && !"cancelled".equals(str(l, "_state"))) continue;
                JsonObject v = new JsonObject();
                v.addProperty("order_id", str(o, "id"));
                v.addProperty("order_no", str(o, "order_no", ""));
                v.addProperty("dish_id", str(l, "dishid", ""));
                v.addProperty("dish_name", st.dishName(l));
                v.addProperty("quantity", str(l, "quantity", ""));
                v.addProperty("price", str(l, "price", ""));
                v.addProperty("pay_mode", modeName(st, o));
                a.add(v);
            }
        }
        return a;
    }

    // ---------------------------------------------------------------- packages

    private static List<JsonObject> ordersAndAppointments(Store st, String rid) {
        List<JsonObject> all = new ArrayList<>(st.ofOutlet(Store.ORDERS, rid));
        all.addAll(st.ofOutlet(APPOINTMENTS, rid));
        return all;
    }

    /** PackageItemPojo: qty of the item in the package, what later orders used or booked of it. */
    private static JsonObject packItem(Store st, JsonObject sale, String mainId, String packId, String itemId, String name, double qty) {
        JsonArray used = new JsonArray(), booked = new JsonArray();
        double u = 0, b = 0;
        for (JsonObject o : ordersAndAppointments(st, str(sale, "restaurant_id"))) {
            JsonArray lines = Store.jsonArray(o.get("order"));
            if (lines == null || CashRoutes.cancelled(o)) continue;
            for (JsonElement e : lines) {
                JsonObject l = e.getAsJsonObject();
                if (!packId.equals(str(l, "pack_id")) || !mainId.equals(str(l, "order_id"))
                        || !itemId.equals(str(l, "dishid"))) continue;
                JsonObject h = new JsonObject();
                h.addProperty("item_qty", str(l, "quantity", "1"));
                h.addProperty("order_id", str(o, "id"));
                h.addProperty("order_no", str(o, "order_no", ""));
                h.addProperty("restaurant_id", str(o, "restaurant_id"));
                h.addProperty("rest_unique_id", str(o, "rest_unique_id", ""));
                h.addProperty("appointment_start_time", str(o, "appointment_start_time", ""));
                h.addProperty("appointment_end_time", str(o, "appointment_end_time", ""));
                boolean done = !"appointment".equals(str(o, "order_type")) || "3".equals(status(o));
                if (done) u += num(str(l, "quantity", "1"));
                else b += num(str(l, "quantity", "1"));
                (done ? used : booked).add(h);
            }
        }
        JsonObject v = new JsonObject();
        v.addProperty("item_id", itemId);
        v.addProperty("item_name", name);
        v.addProperty("qty", count(qty));
        v.addProperty("used_qty", count(u));
        v.addProperty("booked_qty", count(b));
        v.addProperty("remaining_qty", count(qty - u - b));
        v.add("used_qty_list", used);
        v.add("booked_qty_list", booked);
        return v;
    }

    /** A whole count as the app parses it (Integer.parseInt of remaining_qty). */
    private static String count(double q) {
        return String.valueOf((long) Math.floor(q + 0.0001));
    }

    // ---------------------------------------------------------------- FOC

    private List<JsonObject> pendingFoc(Store st, Request r) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : st.ofOutlet(FOC_ORDERS, st.outletOf(r)))
            if ("pending".equals(str(o, "foc_order_status"))) out.add(o);
        return out;
    }

    /** status "accept"/"approve"/"1" moves the order to the outlet's orders; anything else rejects it. */
    private JsonElement focStatus(Store st, Request r) {
        JsonObject o = st.byId(FOC_ORDERS, r.s("order_id"));
        if (o == null) return Routes.success(0, "Order not found");
        if (!"pending".equals(str(o, "foc_order_status"))) return Routes.success(0, "Order already " + str(o, "foc_order_status"));
        boolean ok = r.s("status").equals("accept") || r.s("status").startsWith("approve") || r.s("status").equals("1");
        o.addProperty("foc_order_status", ok ? "approved" : "rejected");
        o.addProperty("status", ok ? "3" : "4");
        if (ok) {
            JsonObject sale = o.deepCopy();
            sale.remove("id");
            sale.addProperty("foc_order_id", str(o, "id"));
            st.insert(Store.ORDERS, sale);
        }
        return Routes.success(1, ok ? "FOC order approved" : "FOC order rejected");
    }

    // ---------------------------------------------------------------- appointments

    /** AppointmentPojo rows: status "6" pending (booked or started), "3" history (done or cancelled). */
    private JsonElement appointments(Store st, Request r) {
        boolean pending = "6".equals(r.s("status"));
        String[] range = range("date_param".equals(r.s("duration")) ? "" : r.s("duration"),
                "date_param".equals(r.s("duration")) ? r.s("appointment_date") : "");
        JsonArray a = new JsonArray();
        for (JsonObject o : st.ofOutlet(APPOINTMENTS, r.s("restaurant_id"))) {
            String s = status(o);
            boolean open = s.equals("6") || s.equals("5") || s.equals("1");
            if (open != pending) continue;
            String day = str(o, "appointment_start_time", "");
            day = day.length() >= 10 ? day.substring(0, 10) : day;
            if (day.compareTo(range[0]) < 0 || day.compareTo(range[1]) > 0) continue;
            a.add(appointmentRow(st, o));
        }
        return a;
    }

    /** AppointmentPojo rows of the customer's outlet booked for the customer's phone. */
    private JsonElement custAppointments(Store st, Request r) {
        JsonObject c = st.byId(CustomerRoutes.CUSTOMERS, r.s("cust_id"));
        JsonArray a = new JsonArray();
        if (c == null || num(r.s("page_no")) > 1) return a;
        for (JsonObject o : st.ofOutlet(APPOINTMENTS, str(c, "restaurant_id", "")))
            if (str(c, "phone_no", "").equals(str(o, "cust_phone", ""))) a.add(appointmentRow(st, o));
        return a;
    }

    private JsonObject appointmentRow(Store st, JsonObject o) {
        JsonObject v = row(st, o);
        v.addProperty("order_time", str(o, "order_time", ""));
        v.addProperty("order_timestamp", str(o, "order_timestamp", ""));
        v.addProperty("token", str(o, "token", ""));
        v.addProperty("appointment_start_time", str(o, "appointment_start_time", ""));
        v.addProperty("appointment_end_time", str(o, "appointment_end_time", ""));
        v.addProperty("cust_email", str(o, "cust_email", ""));
        v.addProperty("cust_address", str(o, "cust_address", ""));
        JsonObject m = st.byId(Store.MEMBERS, str(o, "user_id", ""));
        v.addProperty("username", m == null ? "" : str(m, "name", ""));
        v.add("order_details", ((JsonObject) details(st, o)).get("order_details"));
        return v;
    }

    /** New start and end; update_service_provider moves service lines to another provider. */
    private JsonElement reschedule(Store st, Request r) {
        JsonObject o = st.byId(APPOINTMENTS, r.s("order_id"));
        if (o == null) return Routes.success(0, "Appointment not found");
        if (r.s("appointment_start_time").isEmpty()) return Routes.success(0, "Start time is required");
        o.addProperty("appointment_start_time", r.s("appointment_start_time"));
        o.addProperty("appointment_end_time", r.s("appointment_end_time"));
        JsonArray moves = Store.jsonArray(r.body().has("update_service_provider")
                ? r.body().get("update_service_provider") : new com.google.gson.JsonPrimitive(r.s("update_service_provider")));
        JsonArray lines = Store.jsonArray(o.get("order"));
        if (moves != null && lines != null) {
            for (JsonElement m : moves) {
                String detailId = str(m.getAsJsonObject(), "order_detail_id", "");
                int n = 0;
                for (JsonElement e : lines) {
                    JsonObject l = e.getAsJsonObject();
                    String id = str(l, "orderdetailid", str(o, "id") + "-" + (++n));
                    if (id.equals(detailId)) l.addProperty("user_id", str(m.getAsJsonObject(), "user_id", ""));
                }
            }
        }
        return Routes.success(1, "Appointment updated");
    }

    /** "1" accepted, "5" started, "3" completed and paid, "4" cancelled with its refund. */
    private JsonElement appointmentStatus(Store st, Request r) {
        JsonObject o = st.byId(APPOINTMENTS, r.s("orderid"));
        if (o == null) return Routes.success(0, "Appointment not found");
        String s = r.s("status");
        String now = status(o);
        if (now.equals("3") || now.equals("4")) return Routes.success(0, "Appointment already closed");
        if (s.equals("5")) {
            o.addProperty("appointment_start_time", r.s("appointment_start_time").isEmpty() ? Store.now() : r.s("appointment_start_time"));
        } else if (s.equals("3")) {
            for (String k : new String[]{"pay_mode", "cash", "return_cash", "rounding_json", "part_payment_amt",
                    "part_payment_flag", "txn_id"})
                if (r.has(k)) o.addProperty(k, r.s(k));
            if (r.has("grand_total") && !r.s("grand_total").isEmpty()) o.addProperty("grand_total", r.s("grand_total"));
            o.addProperty("payment_status", "paid");
            o.addProperty("end_time", Store.now());
        } else if (s.equals("4")) {
            o.addProperty("order_status", "4");
            for (String k : new String[]{"cancellation_reason", "cancellation_date_time", "refund_amount", "refund_amt_pay_mode"})
                o.addProperty(k, r.s(k));
        } else if (!s.equals("1")) return Routes.success(0, "Unknown status");
        o.addProperty("status", s);
        return Routes.success(1, "Appointment updated");
    }

    /** Free half-hour starts (09:00-21:00) of the provider on the date, not inside a booking. */
    private JsonElement timingSlots(Store st, Request r) {
        String date = r.s("appointment_date");
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        List<long[]> busy = new ArrayList<>();
        for (JsonObject o : st.ofOutlet(APPOINTMENTS, r.s("restaurant_id"))) {
            String s = status(o);
            if (s.equals("3") || s.equals("4")) continue;
            // the provider of a service is its line's user_id (update_service_provider), else the order's
            String member = r.s("member_id");
            JsonArray lines = Store.jsonArray(o.get("order"));
            boolean hers = member.isEmpty() || lines == null && member.equals(str(o, "user_id", ""));
            if (lines != null) for (JsonElement e : lines) hers |= member.equals(str(e.getAsJsonObject(), "user_id", str(o, "user_id", "")));
            if (!hers) continue;
            try {
                long a = f.parse(str(o, "appointment_start_time", "")).getTime();
                String e = str(o, "appointment_end_time", "");
                long b = e.isEmpty() ? a + 30 * 60000L : f.parse(e).getTime();
                busy.add(new long[]{a, b});
            } catch (ParseException ignored) {
            }
        }
        StringBuilder slots = new StringBuilder();
        for (int m = 9 * 60; m < 21 * 60; m += 30) {
            String t = String.format(Locale.US, "%02d:%02d:00", m / 60, m % 60);
            long at;
            try {
                at = f.parse(date + " " + t).getTime();
            } catch (ParseException e) {
                return timing("0", "", "Invalid date");
            }
            boolean free = true;
            for (long[] b : busy) if (at >= b[0] && at < b[1]) free = false;
            if (free) slots.append(slots.length() > 0 ? "," : "").append(t);
        }
        return slots.length() == 0 ? timing("0", "", "No free time on this day") : timing("1", slots.toString(), "");
    }

    private static JsonObject timing(String success, String timing, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("success", success);
        o.addProperty("timing", timing);
        o.addProperty("message", message);
        return o;
    }
}
