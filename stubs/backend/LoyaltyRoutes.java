/*
 * Part of the stand-in for the vendor's backend server (which can't be had here): the loyalty
 * partners the vendor reaches for the app (Reelo, Bingage, CKKA). They are billing services: each
 * partner keeps members per outlet (contact number, name, points or balance), coupons, one-time
 * codes and the bills it was sent, all in this store, and every answer is built from them.
 * Rules of the stand-in: a bill earns floor(amount paid x the outlet's points_per_one_currency);
 * one point is worth one unit of money; a redemption needs the OTP "sent" to the customer (kept
 * in the OTPS table, where a test reads it, as the customer would read the SMS); Reelo takes the
 * points off when the OTP is checked and gives them back (and takes back what the bill earned)
 * when the bill is deleted; a bill must be over the outlet's reelo_min_bill_for_redemption (stub_outlet_settings)
 * for Reelo points to be redeemed. POST stub_loyalty_coupon (partner, restaurant_id, contact_number,
 * coupon_code, coupon_name, discount_on, discount_type, discount_value, min_bill_amount_for_redemption,
 * and for an item coupon products, a JSON array of {_id, quantity}) stands for the partner's
 * campaign issuing a coupon to a customer. POST stub_loyalty_offer
 * (restaurant_id, offer_type e.g. bingage_offer, name) stands for the vendor's panel setting up
 * the partner's offer that the app books redemptions under (a loyalty offer of the sync); with
 * offer_type bill_amt_wise it sets up a bill-amount offer (discount_type percentage / amount /
 * complementary, discount_percentage, discount_amt, item_id, bill_amt, timing_group_id).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;
import java.util.Random;

import static backend.Store.num;
import static backend.Store.str;

public class LoyaltyRoutes implements Routes {

    public static final String MEMBERS = "loyalty_members";      // partner, restaurant_id, contact_number, name, points
    public static final String COUPONS = "loyalty_coupons";      // partner, restaurant_id, contact_number, coupon_code, ..., used
    public static final String OTPS = "loyalty_otps";            // partner, restaurant_id, contact_number, otp, points|coupon_code|amount, status
    public static final String BILLS = "loyalty_bills";          // partner, restaurant_id, contact_number, number, amount, earned, redeemed

    private final Random random = new Random();

    @Override
    public void register(BackendServer server) {
        Store st = server.store();
        // Reelo
        server.route("reelo_get_customer_loyalty_details", r -> reeloMember(st, r));
        server.route("reelo_authenticate_redemption_send_otp", r -> reeloSendOtp(st, r));
        server.route("reelo_redeem_points_check_otp", r -> reeloCheckOtp(st, r, false));
        server.route("reelo_redeem_coupon_check_otp", r -> reeloCheckOtp(st, r, true));
        server.route("reelo_add_award_points_to_customer_by_fetching_bill", r -> reeloBill(st, r));
        server.route("reelo_revert_points_delete_bill", r -> reeloDelete(st, r));
        // Bingage
        server.route("bingage_get_member_info", r -> bingageMember(st, r));
        server.route("bingage_init_transaction", r -> bingageInit(st, r));
        server.route("bingage_verify_otp", r -> bingageVerify(st, r));
        server.route("bingage_user_add_balance", r -> bingageResend(st, r));
        server.route("bingage_transaction_billing", r -> bingageBill(st, r));
        // CKKA
        server.route("ckka_customer_reward_info", r -> ckkaInfo(st, r));
        server.route("ckka_init_transaction", r -> ckkaInit(st, r));
        // the partner's campaign gives a customer a coupon
        server.route("stub_loyalty_coupon", r -> {
            if (st.outlet(r.s("restaurant_id")) == null) return Routes.success(0, "Unknown outlet");
            JsonObject c = new JsonObject();
            for (String k : new String[]{"partner", "restaurant_id", "contact_number", "coupon_code", "coupon_name",
                    "discount_on", "discount_type", "discount_value", "min_bill_amount_for_redemption"})
                c.addProperty(k, r.s(k));
            // an item coupon's products: [{"_id": dish id, "quantity": n}, ...]
            if (r.has("products")) c.add("products", JsonParser.parseString(r.s("products")));
            c.addProperty("used", "no");
            st.insert(COUPONS, c);
            return Routes.success(1, "Coupon issued");
        });
        // the vendor's panel sets up the partner's offer
        server.route("stub_loyalty_offer", r -> {
            if (st.outlet(r.s("restaurant_id")) == null) return Routes.success(0, "Unknown outlet");
            JsonObject o = new JsonObject();
            o.addProperty("restaurant_id", r.s("restaurant_id"));
            // a bill-amount offer (offer_type bill_amt_wise) is listed by get_bill_amt_offer_data
            o.addProperty("type", "bill_amt_wise".equals(r.s("offer_type")) ? "bill" : "loyalty");
            o.addProperty("_offer_type", r.s("offer_type"));
            o.addProperty("name", r.s("name"));
            o.addProperty("discount_type", r.has("discount_type") ? r.s("discount_type") : "amount");
            for (String k : new String[]{"discount_amt", "discount_percentage", "bill_amt"})
                o.addProperty(k, r.has(k) ? r.s(k) : "0");
            for (String k : new String[]{"item_id", "timing_group_id"})
                if (r.has(k)) o.addProperty(k, r.s(k));
            st.insert(Store.OFFERS, o);
            st.touch(r.s("restaurant_id"));
            return Routes.success(1, "Offer added");
        });
    }

    // ---------------------------------------------------------------- shared

    static JsonObject member(Store st, String partner, String rid, String phone) {
        for (JsonObject m : st.where(MEMBERS, "contact_number", phone))
            if (partner.equals(str(m, "partner")) && rid.equals(str(m, "restaurant_id"))) return m;
        return null;
    }

    static JsonObject memberOrNew(Store st, String partner, String rid, String phone, String name) {
        JsonObject m = member(st, partner, rid, phone);
        if (m == null) {
            m = new JsonObject();
            m.addProperty("partner", partner);
            m.addProperty("restaurant_id", rid);
            m.addProperty("contact_number", phone);
            m.addProperty("name", name == null ? "" : name);
            m.addProperty("points", "0");
            m.addProperty("created_at", Store.now());
            st.insert(MEMBERS, m);
        } else if (name != null && !name.isEmpty() && str(m, "name", "").isEmpty()) {
            m.addProperty("name", name);
        }
        return m;
    }

    static double points(JsonObject m) {
        return m == null ? 0 : num(str(m, "points"));
    }

    static void setPoints(JsonObject m, double p) {
        m.addProperty("points", Store.money(Math.max(0, p)));
    }

    /** What a bill paid earns at the outlet. */
    static double earned(Store st, String rid, double paid) {
        double rate = num(str(st.outlet(rid), "points_per_one_currency", "0"));
        return Math.floor(Math.max(0, paid) * rate);
    }

    private JsonObject otp(Store st, String partner, String rid, String phone) {
        JsonObject o = new JsonObject();
        o.addProperty("partner", partner);
        o.addProperty("restaurant_id", rid);
        o.addProperty("contact_number", phone);
        o.addProperty("otp", String.valueOf(1000 + random.nextInt(9000)));
        o.addProperty("status", "sent");
        o.addProperty("created_at", Store.now());
        return st.insert(OTPS, o);
    }

    /** The latest OTP still open for the customer. */
    static JsonObject openOtp(Store st, String partner, String rid, String phone) {
        List<JsonObject> l = st.where(OTPS, "contact_number", phone);
        for (int i = l.size() - 1; i >= 0; i--) {
            JsonObject o = l.get(i);
            if (partner.equals(str(o, "partner")) && rid.equals(str(o, "restaurant_id")) && "sent".equals(str(o, "status")))
                return o;
        }
        return null;
    }

    private static JsonArray coupons(Store st, String partner, String rid, String phone) {
        JsonArray a = new JsonArray();
        for (JsonObject c : st.where(COUPONS, "contact_number", phone))
            if (partner.equals(str(c, "partner")) && rid.equals(str(c, "restaurant_id")) && "no".equals(str(c, "used")))
                a.add(Store.view(c));
        return a;
    }

    private static JsonObject coupon(Store st, String rid, String phone, String code) {
        for (JsonElement e : coupons(st, "reelo", rid, phone))
            if (code.equals(str(e.getAsJsonObject(), "coupon_code")))
                return st.byId(COUPONS, str(e.getAsJsonObject(), "id"));
        return null;
    }

    private static JsonObject message(String key, int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty(key, code);
        o.addProperty("message", message);
        return o;
    }

    // ---------------------------------------------------------------- Reelo

    private JsonElement reeloMember(Store st, Request r) {
        String rid = r.s("restaurant_id");
        if (st.outlet(rid) == null) return Routes.success(0, "Unknown outlet");
        JsonObject m = member(st, "reelo", rid, r.s("contact_number"));
        JsonArray coupons = coupons(st, "reelo", rid, r.s("contact_number"));
        double p = points(m);
        JsonObject o = Routes.success(1, m == null ? "Customer not found" : "Customer found");
        o.addProperty("coupon_discount", coupons.size() > 0 ? "true" : "false");
        o.addProperty("loyalty_points_discount", p > 0 ? "true" : "false");
        o.addProperty("name", m == null ? "" : str(m, "name", ""));
        o.addProperty("loyalty_points", p);
        o.addProperty("total_redeemable_points", p);
        // the outlet's Reelo minimum bill for redemption, set in the vendor's panel (stub_outlet_settings)
        o.addProperty("min_bill_for_redemption", num(str(st.outlet(rid), "reelo_min_bill_for_redemption", "0")));
        o.add("coupons", coupons);
        return o;
    }

    private JsonElement reeloSendOtp(Store st, Request r) {
        String rid = r.s("restaurant_id"), phone = r.s("contact_number");
        JsonObject m = member(st, "reelo", rid, phone);
        if (st.outlet(rid) == null || (m == null && r.f("coupon_code") == null))
            return message("code", 404, "Customer not found");
        JsonObject o;
        if (r.f("coupon_code") != null) {
            if (coupon(st, rid, phone, r.s("coupon_code")) == null) return message("code", 404, "Coupon not valid");
            o = otp(st, "reelo", rid, phone);
            o.addProperty("coupon_code", r.s("coupon_code"));
        } else {
            double want = num(r.s("points"));
            if (want <= 0 || want > points(m)) return message("code", 400, "Not enough points");
            o = otp(st, "reelo", rid, phone);
            o.addProperty("points", want);
        }
        JsonObject reply = message("status_code", 200, "OTP sent to " + phone);
        reply.addProperty("code", 200);
        return reply;
    }

    private JsonElement reeloCheckOtp(Store st, Request r, boolean isCoupon) {
        String rid = r.s("restaurant_id"), phone = r.s("contact_number");
        JsonObject o = openOtp(st, "reelo", rid, phone);
        boolean same = o != null && (isCoupon ? r.s("coupon_code").equals(str(o, "coupon_code"))
                : o.has("points") && num(r.s("points")) == num(str(o, "points")));
        if (!same || !r.s("otp").equals(str(o, "otp"))) {
            JsonObject reply = new JsonObject();
            reply.add("response", Routes.success(0, "Invalid OTP"));
            return reply;
        }
        JsonObject c = isCoupon ? coupon(st, rid, phone, r.s("coupon_code")) : null;
        if (isCoupon && c == null) {
            JsonObject reply = new JsonObject();
            reply.addProperty("message", "Coupon not valid");
            return reply;
        }
        o.addProperty("status", "used");
        JsonObject reply = message("status_code", 200, "Redeemed");
        JsonObject res = new JsonObject();
        if (isCoupon) {
            c.addProperty("used", "yes");
            reply.addProperty("discount_on", str(c, "discount_on", "bill"));
            res.addProperty("coupon_code", str(c, "coupon_code"));
            res.addProperty("discount_value", str(c, "discount_value"));
        } else {
            JsonObject m = member(st, "reelo", rid, phone);
            double p = num(str(o, "points"));
            setPoints(m, points(m) - p);
            reply.addProperty("discount_on", "bill");
            res.addProperty("redeemed_points", p);
            res.addProperty("discount_value", p);
            res.addProperty("balance_points", points(m));
        }
        res.addProperty("message", reply.get("message").getAsString());
        reply.add("response", res);
        return reply;
    }

    /** The bill: the customer earns its points once per bill number; what it redeemed is kept. */
    private JsonElement reeloBill(Store st, Request r) {
        JsonObject b = r.body();
        String rid = str(b, "customer_key", "");
        if (st.outlet(rid) == null || !b.has("customer") || !b.has("transaction"))
            return Routes.success(0, "Unknown outlet");
        JsonObject cust = b.getAsJsonObject("customer"), t = b.getAsJsonObject("transaction");
        String phone = str(cust, "mobile", "");
        if (phone.isEmpty()) return Routes.success(0, "Customer mobile is required");
        for (JsonObject old : st.where(BILLS, "number", str(t, "number")))
            if ("reelo".equals(str(old, "partner")) && rid.equals(str(old, "restaurant_id")))
                return Routes.success(0, "Bill already added");
        JsonObject m = memberOrNew(st, "reelo", rid, phone, str(cust, "name"));
        double amount = num(str(t, "amount"));
        double gained = earned(st, rid, amount);
        setPoints(m, points(m) + gained);
        JsonObject bill = new JsonObject();
        bill.addProperty("partner", "reelo");
        bill.addProperty("restaurant_id", rid);
        bill.addProperty("contact_number", phone);
        bill.addProperty("number", str(t, "number"));
        bill.addProperty("amount", amount);
        bill.addProperty("earned", gained);
        JsonObject red = t.has("redemption") ? t.getAsJsonObject("redemption") : new JsonObject();
        bill.addProperty("redeemed", num(str(red, "redeemed_amount")));
        bill.addProperty("reward_id", str(red, "reward_id", ""));
        bill.addProperty("status", "added");
        bill.add("items", t.has("items") ? t.get("items") : new JsonArray());
        st.insert(BILLS, bill);
        JsonObject o = Routes.success(1, "Points awarded");
        o.addProperty("points_awarded", gained);
        o.addProperty("loyalty_points", points(m));
        return o;
    }

    private JsonElement reeloDelete(Store st, Request r) {
        String rid = r.s("restaurant_id");
        for (JsonObject bill : st.where(BILLS, "number", r.s("transaction_id"))) {
            if (!"reelo".equals(str(bill, "partner")) || !rid.equals(str(bill, "restaurant_id"))
                    || !"added".equals(str(bill, "status"))) continue;
            JsonObject m = member(st, "reelo", rid, str(bill, "contact_number"));
            setPoints(m, points(m) - num(str(bill, "earned")) + num(str(bill, "redeemed")));
            bill.addProperty("status", "deleted");
            JsonObject o = Routes.success(1, "Bill deleted, points reverted");
            o.addProperty("loyalty_points", points(m));
            return o;
        }
        return Routes.success(0, "Bill not found");
    }

    // ---------------------------------------------------------------- Bingage

    private JsonElement bingageMember(Store st, Request r) {
        String rid = r.s("outlet_id");
        if (st.outlet(rid) == null) return Routes.success(0, "Unknown outlet");
        JsonObject m = member(st, "bingage", rid, r.s("contact_number"));
        if (m == null) return message("code", 417, "Member not found");
        return bingageReply(m);
    }

    private static JsonObject bingageReply(JsonObject m) {
        JsonObject o = new JsonObject();
        o.addProperty("code", 200);
        o.addProperty("memberId", str(m, "id"));
        o.addProperty("name", str(m, "name", ""));
        o.addProperty("contactNumber", str(m, "contact_number"));
        o.addProperty("balance", points(m));
        return o;
    }

    private JsonElement bingageInit(Store st, Request r) {
        JsonObject b = r.body();
        String rid = str(b, "outlet_id", "");
        if (st.outlet(rid) == null) return Routes.success(0, "Unknown outlet");
        JsonObject m = member(st, "bingage", rid, str(b, "contactNo", ""));
        if (m == null) return message("code", 417, "Member not found");
        double amount = 0;
        if (b.has("redeemDetails") && b.get("redeemDetails").isJsonArray())
            for (JsonElement e : b.getAsJsonArray("redeemDetails")) amount += num(str(e.getAsJsonObject(), "amount"));
        if (amount <= 0 || amount > points(m)) return message("code", 417, "Balance is not enough");
        JsonObject o = otp(st, "bingage", rid, str(m, "contact_number"));
        o.addProperty("amount", amount);
        o.addProperty("invoiceNo", str(b, "invoiceNo", ""));
        o.addProperty("transactionId", "BT" + str(o, "id"));
        o.addProperty("transactionIdOtp", "BO" + str(o, "id"));
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 200);
        reply.addProperty("transactionId", str(o, "transactionId"));
        reply.addProperty("transactionIdOtp", str(o, "transactionIdOtp"));
        return reply;
    }

    private JsonElement bingageVerify(Store st, Request r) {
        JsonObject o = st.find(OTPS, "transactionIdOtp", r.s("transactionId"));
        if (o == null || !r.s("outlet_id").equals(str(o, "restaurant_id")) || !"sent".equals(str(o, "status"))
                || !r.s("otpCode").equals(str(o, "otp")))
            return message("code", 417, "Invalid OTP");
        o.addProperty("status", "verified");
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 200);
        reply.addProperty("transactionIdOtp", str(o, "transactionIdOtp"));
        return reply;
    }

    private JsonElement bingageResend(Store st, Request r) {
        JsonObject o = st.find(OTPS, "transactionId", r.s("transactionId"));
        if (o == null || !r.s("outlet_id").equals(str(o, "restaurant_id")) || !"sent".equals(str(o, "status"))) {
            JsonObject reply = new JsonObject();
            reply.addProperty("message", "Transaction not found");
            return reply;
        }
        o.addProperty("otp", String.valueOf(1000 + random.nextInt(9000)));
        JsonObject reply = new JsonObject();
        reply.addProperty("message", "OTP sent again to " + str(o, "contact_number"));
        return reply;
    }

    /** The bill: a verified redemption is taken off the balance, what is paid earns points. */
    private JsonElement bingageBill(Store st, Request r) {
        JsonObject b = r.body();
        String rid = str(b, "outlet_id", ""), phone = str(b, "contactNo", "");
        if (st.outlet(rid) == null) return Routes.success(0, "Unknown outlet");
        if (phone.isEmpty()) return message("code", 417, "Contact number is required");
        double redeemed = 0;
        if (b.has("isBillingWithRedeem") && b.get("isBillingWithRedeem").getAsBoolean()) {
            JsonObject o = st.find(OTPS, "transactionIdOtp", str(b, "redeemVerify", ""));
            if (o == null || !"verified".equals(str(o, "status")) || !phone.equals(str(o, "contact_number")))
                return message("code", 417, "Redemption is not verified");
            o.addProperty("status", "used");
            redeemed = num(str(o, "amount"));
        }
        JsonObject m = memberOrNew(st, "bingage", rid, phone, str(b, "customerName"));
        double invoice = num(str(b, "invoiceAmount"));
        double gained = earned(st, rid, invoice - redeemed);
        setPoints(m, points(m) - redeemed + gained);
        JsonObject bill = new JsonObject();
        bill.addProperty("partner", "bingage");
        bill.addProperty("restaurant_id", rid);
        bill.addProperty("contact_number", phone);
        bill.addProperty("number", str(b, "invoiceNo", ""));
        bill.addProperty("amount", invoice);
        bill.addProperty("earned", gained);
        bill.addProperty("redeemed", redeemed);
        bill.addProperty("status", "added");
        bill.add("items", b.has("productList") ? b.get("productList") : new JsonArray());
        st.insert(BILLS, bill);
        return bingageReply(m);
    }

    // ---------------------------------------------------------------- CKKA

    private JsonElement ckkaInfo(Store st, Request r) {
        String rid = r.s("outlet_id");
        if (st.outlet(rid) == null) return Routes.success(0, "Unknown outlet");
        JsonObject m = member(st, "ckka", rid, r.s("contact_number"));
        JsonObject info = new JsonObject();
        info.addProperty("total_points", points(m));
        info.addProperty("redeemable_points", Math.floor(Math.min(points(m), num(r.s("bill_amount")))));
        JsonObject o = new JsonObject();
        o.add("reward_information", info);
        return o;
    }

    /** The bill: the points redeemed on it are taken off, the amount payable earns points. */
    private JsonElement ckkaInit(Store st, Request r) {
        String rid = r.s("outlet_id"), phone = r.s("contact_number");
        if (st.outlet(rid) == null || phone.isEmpty()) return Routes.success(0, "Unknown outlet or customer");
        JsonObject m = memberOrNew(st, "ckka", rid, phone, null);
        double redeemed = Math.min(points(m), Math.max(0, num(r.s("redeemable_points"))));
        double gained = earned(st, rid, num(r.s("payable_amount")));
        setPoints(m, points(m) - redeemed + gained);
        JsonObject bill = new JsonObject();
        bill.addProperty("partner", "ckka");
        bill.addProperty("restaurant_id", rid);
        bill.addProperty("contact_number", phone);
        bill.addProperty("amount", num(r.s("bill_amount")));
        bill.addProperty("earned", gained);
        bill.addProperty("redeemed", redeemed);
        bill.addProperty("status", "added");
        st.insert(BILLS, bill);
        JsonObject o = Routes.success(1, "Transaction recorded");
        JsonObject info = new JsonObject();
        info.addProperty("total_points", points(m));
        o.add("reward_information", info);
        return o;
    }
}
