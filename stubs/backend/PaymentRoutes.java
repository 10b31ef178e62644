/*
 * Part of the stand-in for the vendor's backend server (which can't be had here): the payment
 * gateways and card terminals the vendor reaches for the app (PhonePe, Paytm QR / payment request
 * / EDC, Razorpay-Ezetap, Pine Labs, BharatPe EDC / QR, Mosambee, NMI). They are billing
 * services: an init call records a transaction (gateway, order, amount, pay mode) as PENDING and
 * every status call answers from what was recorded, in the keys that gateway's caller reads. Only
 * the customer completes it: POST stub_gateway_pay (transaction_id, status "success" | "failed")
 * stands for the customer paying on their phone or at the terminal. Cancel calls cancel a pending
 * transaction. settle() books what a stored order spends from a customer's wallet card and the
 * loyalty points it earns or redeems.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static backend.Store.num;
import static backend.Store.str;

public class PaymentRoutes implements Routes {

    public static final String TRANSACTIONS = "gateway_transactions";

    static final String PENDING = "PENDING", SUCCESS = "SUCCESS", FAILED = "FAILED", CANCELLED = "CANCELLED";

    @Override
    public void register(BackendServer server) {
        Store st = server.store();
        // PhonePe (TransactionPojo: success, message, data{merchantId, qrString, transactionId})
        server.route("init_txn_phone_pe", r -> phonePeInit(st, r, "phonepe_qr"));
        server.route("collect_payment_phone_pe", r -> r.s("phone_no").isEmpty() ? Routes.success(0, "Enter the customer's phone number")
                : phonePeInit(st, r, "phonepe_collect"));
        server.route("check_phone_pe_txn_status", r -> phonePeStatus(st, r));
        server.route("cancel_payment_request_phone_pe", r -> phonePeCancel(st, r));
        // Paytm (status: body{resultInfo{resultStatus, resultMsg}, txnId, ...})
        server.route("generate_dynamic_qr_paytm", r -> reply(init(st, r, "paytm_upi")));
        server.route("payment_request_paytm", r -> r.s("phone_no").isEmpty() ? Routes.success(0, "Enter the customer's phone number")
                : reply(init(st, r, "paytm_paymentrequest")));
        server.route("sale_request_paytm", r -> reply(init(st, r, "paytm_edc")));
        server.route("transaction_status_paytm", r -> paytmStatus(st, r));
        // Razorpay-Ezetap (status: success "1" when paid)
        server.route("initiate_payment_ezetap_razorpay", r -> reply(init(st, r, "razorpay")));
        server.route("transaction_status_ezetap_razorpay", r -> razorpayStatus(st, r));
        server.route("cancel_transaction_ezetap_razorpay", r -> cancelReply(st, r));
        // Pine Labs (ResponseCode, ResponseMessage, PlutusTransactionReferenceID)
        server.route("init_txn_pine_labs", r -> pineLabInit(st, r));
        server.route("check_pine_labs_txn_status", r -> pineLabStatus(st, r));
        server.route("cancel_pine_labs_txn", r -> pineLabCancel(st, r));
        // BharatPe EDC (array) and dynamic QR (object): transactionStatus, gatewayResponseMessage, transactionNum
        server.route("bharatpe_edc_initiate_transaction", r -> reply(init(st, r, "bharatpe_edc")));
        server.route("bharatpe_edc_check_txn_status", r -> {
            JsonArray a = new JsonArray();
            JsonObject t = txn(st, r);
            if (t != null) a.add(bharatPe(t));
            return a;
        });
        server.route("bharatpe_dynamicqr_initiate_transaction", r -> reply(init(st, r, "bharatpe_upi")));
        server.route("bharatpe_dynamicqr_check_txn_status", r -> {
            JsonObject t = txn(st, r);
            return t == null ? Routes.success(0, "Transaction not found") : bharatPe(t);
        });
        // Mosambee (SuccessPojo: success 1 when paid / cancelled). The reply names no transaction:
        // the app asks after it by its order number.
        server.route("mosambee_init_txn", r -> {
            JsonObject t = init(st, r, "mosambee");
            if (t == null) return Routes.success(0, "Unknown outlet");
            t.addProperty("username", r.s("username"));
            return Routes.success(1, "Transaction initiated");
        });
        server.route("mosambee_check_txn_status", r -> {
            JsonObject t = mosambee(st, r);
            if (t == null) return Routes.success(0, "Transaction not found");
            return SUCCESS.equals(str(t, "status")) ? Routes.success(1, "Transaction approved")
                    : Routes.success(0, "Transaction " + str(t, "status").toLowerCase());
        });
        server.route("mosambee_cancel_payment_request", r -> {
            JsonObject t = mosambee(st, r);
            return t != null && cancel(t) ? Routes.success(1, "Transaction cancelled") : Routes.success(0, "Transaction can't be cancelled");
        });
        // NMI (transaction{id, condition})
        server.route("nmi_initiate_transaction", r -> reply(init(st, r, "nmi")));
        server.route("nmi_check_txn_status", r -> nmiStatus(st, r));
        // the customer pays (or declines) on their phone / at the terminal
        server.route("stub_gateway_pay", r -> {
            JsonObject t = st.byId(TRANSACTIONS, r.s("transaction_id"));
            if (t == null) return Routes.success(0, "Transaction not found");
            if (!PENDING.equals(str(t, "status"))) return Routes.success(0, "Transaction is " + str(t, "status").toLowerCase());
            boolean ok = !"failed".equalsIgnoreCase(r.s("status"));
            t.addProperty("status", ok ? SUCCESS : FAILED);
            t.addProperty("reference", ok ? "REF" + (100000 + Integer.parseInt(str(t, "id"))) : "");
            t.addProperty("completed_at", Store.now());
            return Routes.success(1, ok ? "Paid" : "Declined");
        });
    }

    // ---------------------------------------------------------------- transactions

    /** Records a pending transaction of the outlet from the init request; null for an unknown outlet. */
    static JsonObject init(Store st, Request r, String gateway) {
        String rid = r.s("restaurant_id");
        if (st.outlet(rid) == null) return null;
        JsonObject t = new JsonObject();
        t.addProperty("restaurant_id", rid);
        t.addProperty("gateway", gateway);
        t.addProperty("order_no", r.s("order_no"));
        t.addProperty("order_timestamp", r.s("order_timestamp"));
        t.addProperty("amount", Store.money(num(r.s("amount"))));
        t.addProperty("payment_mode", r.s("payment_mode"));
        t.addProperty("payment_type", r.s("payment_type"));
        t.addProperty("user_id", r.s("user_id"));
        t.addProperty("phone_no", r.s("phone_no"));
        t.addProperty("terminal_id", r.s("terminal_id"));
        t.addProperty("status", PENDING);
        t.addProperty("created_at", Store.now());
        st.insert(TRANSACTIONS, t);
        t.addProperty("transactionId", str(t, "id"));
        return t;
    }

    static JsonElement reply(JsonObject t) {
        if (t == null) return Routes.success(0, "Unknown outlet");
        JsonObject o = Routes.success(1, "Transaction initiated");
        o.addProperty("transactionId", str(t, "id"));
        // only a QR gateway shows a code; a request or a terminal sale is collected elsewhere
        if (str(t, "gateway").endsWith("_upi")) o.addProperty("qrString", qr(t));
        return o;
    }

    static String qr(JsonObject t) {
        // Unlike a real gateway's UPI QR string, which names the payee's UPI address in a pa
        // parameter, this string carries only the transaction id, amount and order number, so no
        // UPI app can pay it; payment is completed through stub_gateway_pay.
        return "upi://pay?tr=" + str(t, "id") + "&am=" + str(t, "amount") + "&tn=" + str(t, "order_no");
    }

    /** The outlet's transaction named by transaction_id. */
    static JsonObject txn(Store st, Request r) {
        JsonObject t = st.byId(TRANSACTIONS, r.s("transaction_id"));
        return t != null && r.s("restaurant_id").equals(str(t, "restaurant_id")) ? t : null;
    }

    /** The outlet's latest Mosambee transaction of the order number sent as transaction_id. */
    static JsonObject mosambee(Store st, Request r) {
        JsonObject found = null;
        for (JsonObject t : st.list(TRANSACTIONS))
            if ("mosambee".equals(str(t, "gateway")) && r.s("restaurant_id").equals(str(t, "restaurant_id"))
                    && r.s("transaction_id").equals(str(t, "order_no"))) found = t;
        return found;
    }

    static boolean cancel(JsonObject t) {
        if (!PENDING.equals(str(t, "status"))) return false;
        t.addProperty("status", CANCELLED);
        return true;
    }

    private JsonElement cancelReply(Store st, Request r) {
        JsonObject t = txn(st, r);
        return t != null && cancel(t) ? Routes.success(1, "Transaction cancelled") : Routes.success(0, "Transaction can't be cancelled");
    }

    // ---------------------------------------------------------------- per gateway

    private JsonElement phonePeInit(Store st, Request r, String gateway) {
        JsonObject t = init(st, r, gateway);
        JsonObject o = new JsonObject();
        if (t == null) {
            o.addProperty("success", "0");
            o.addProperty("message", "Unknown outlet");
            return o;
        }
        o.addProperty("success", "1");
        o.addProperty("message", "Transaction initiated");
        JsonObject data = new JsonObject();
        data.addProperty("merchantId", "M" + str(t, "restaurant_id"));
        data.addProperty("qrString", qr(t));
        data.addProperty("transactionId", str(t, "id"));
        o.add("data", data);
        return o;
    }

    private JsonElement phonePeStatus(Store st, Request r) {
        JsonObject t = txn(st, r);
        JsonObject o = new JsonObject();
        if (t == null) {
            o.addProperty("success", false);
            o.addProperty("message", "Transaction not found");
            return o;
        }
        String s = str(t, "status");
        o.addProperty("success", true);
        o.addProperty("message", SUCCESS.equals(s) ? "Payment completed" : "Payment " + s.toLowerCase());
        JsonObject data = new JsonObject();
        data.addProperty("transactionId", str(t, "id"));
        data.addProperty("amount", str(t, "amount"));
        data.addProperty("paymentState", SUCCESS.equals(s) ? "COMPLETED" : s);
        if (SUCCESS.equals(s)) data.addProperty("providerReferenceId", str(t, "reference"));
        o.add("data", data);
        return o;
    }

    /** TransactionPojo; success "4" is what the caller takes for a cancelled request. */
    private JsonElement phonePeCancel(Store st, Request r) {
        JsonObject t = txn(st, r);
        JsonObject o = new JsonObject();
        boolean ok = t != null && cancel(t);
        o.addProperty("success", ok ? "4" : "0");
        o.addProperty("message", ok ? "Payment request cancelled" : "Payment request can't be cancelled");
        return o;
    }

    private JsonElement paytmStatus(Store st, Request r) {
        JsonObject t = txn(st, r);
        JsonObject info = new JsonObject();
        JsonObject body = new JsonObject();
        if (t == null) {
            info.addProperty("resultStatus", "FAILURE");
            info.addProperty("resultMsg", "Transaction not found");
        } else {
            String s = str(t, "status");
            // the QR answers TXN_SUCCESS, payment request and EDC answer SUCCESS
            String ok = "paytm_upi".equals(str(t, "gateway")) ? "TXN_SUCCESS" : SUCCESS;
            info.addProperty("resultStatus", SUCCESS.equals(s) ? ok : PENDING.equals(s) ? "PENDING" : "FAILURE");
            info.addProperty("resultMsg", SUCCESS.equals(s) ? "Txn Success" : PENDING.equals(s) ? "Transaction is pending" : "Transaction " + s.toLowerCase());
            body.addProperty("txnAmount", str(t, "amount"));
            body.addProperty("orderId", str(t, "order_no"));
            if (SUCCESS.equals(s)) {
                body.addProperty("txnId", str(t, "reference"));
                body.addProperty("merchantTransactionId", str(t, "id"));
                body.addProperty("retrievalReferenceNo", str(t, "reference"));
            }
        }
        body.add("resultInfo", info);
        JsonObject o = new JsonObject();
        o.add("body", body);
        return o;
    }

    private JsonElement razorpayStatus(Store st, Request r) {
        JsonObject t = txn(st, r);
        if (t == null) return Routes.success(0, "Transaction not found");
        String s = str(t, "status");
        JsonObject o = Routes.success(SUCCESS.equals(s) ? 1 : 0, "Transaction " + s.toLowerCase());
        o.addProperty("status", s);
        return o;
    }

    private JsonElement pineLabInit(Store st, Request r) {
        JsonObject t = init(st, r, "pinelabs");
        JsonObject o = new JsonObject();
        if (t == null) {
            o.addProperty("ResponseCode", 1);
            o.addProperty("ResponseMessage", "Unknown outlet");
            return o;
        }
        t.addProperty("imei", r.s("imei"));
        t.addProperty("merchant_store_pos_code", r.s("merchant_store_pos_code"));
        t.addProperty("allowed_payement_type", r.s("allowed_payement_type"));
        t.addProperty("PlutusTransactionReferenceID", "PL" + str(t, "id"));
        o.addProperty("ResponseCode", 0);
        o.addProperty("ResponseMessage", "APPROVED");
        o.addProperty("transactionId", str(t, "id"));
        o.addProperty("PlutusTransactionReferenceID", str(t, "PlutusTransactionReferenceID"));
        return o;
    }

    private JsonObject pineLab(Store st, Request r) {
        JsonObject t = txn(st, r);
        if (t == null) t = st.find(TRANSACTIONS, "PlutusTransactionReferenceID", r.s("plutus_transaction_reference_id"));
        return t != null && r.s("restaurant_id").equals(str(t, "restaurant_id")) ? t : null;
    }

    private JsonElement pineLabStatus(Store st, Request r) {
        JsonObject t = pineLab(st, r);
        JsonObject o = new JsonObject();
        if (t == null) {
            o.addProperty("ResponseCode", 1);
            o.addProperty("ResponseMessage", "INVALID PLUTUS TXN REF ID");
            return o;
        }
        String s = str(t, "status");
        o.addProperty("ResponseCode", SUCCESS.equals(s) ? 0 : PENDING.equals(s) ? 1001 : 1);
        o.addProperty("ResponseMessage", SUCCESS.equals(s) ? "TXN APPROVED" : PENDING.equals(s) ? "TXN UPLOADED" : "TXN " + s);
        o.addProperty("PlutusTransactionReferenceID", str(t, "PlutusTransactionReferenceID"));
        return o;
    }

    private JsonElement pineLabCancel(Store st, Request r) {
        JsonObject t = pineLab(st, r);
        JsonObject o = new JsonObject();
        boolean ok = t != null && cancel(t);
        o.addProperty("ResponseCode", ok ? 0 : 1);
        o.addProperty("ResponseMessage", ok ? "TXN CANCELLED" : "CANNOT CANCEL AS TRANSACTION IS IN PROGRESS OR DONE");
        return o;
    }

    private static JsonObject bharatPe(JsonObject t) {
        String s = str(t, "status");
        JsonObject o = new JsonObject();
        o.addProperty("transactionStatus", SUCCESS.equals(s) ? "APPROVED" : s);
        o.addProperty("gatewayResponseMessage", SUCCESS.equals(s) ? "Transaction approved" : "Transaction " + s.toLowerCase());
        o.addProperty("transactionNum", SUCCESS.equals(s) ? str(t, "reference") : str(t, "id"));
        o.addProperty("amount", str(t, "amount"));
        return o;
    }

    /** NMI: a transaction that is not paid is reported with condition "failed". */
    private JsonElement nmiStatus(Store st, Request r) {
        JsonObject t = txn(st, r);
        JsonObject tr = new JsonObject();
        tr.addProperty("id", t == null ? r.s("transaction_id") : str(t, "id"));
        tr.addProperty("condition", t != null && SUCCESS.equals(str(t, "status")) ? "complete" : "failed");
        if (t != null) tr.addProperty("amount", str(t, "amount"));
        JsonObject o = new JsonObject();
        o.add("transaction", tr);
        return o;
    }

    // ---------------------------------------------------------------- wallet and points of an order

    /**
     * Books a stored order (SendOrderPojo keys) against the customer: the part paid with the wallet
     * (pay mode "-6", whole or split part) leaves the order's card as a "debit" ledger row, points
     * redeemed are taken off and points earned (outlet points_per_one_currency per unit paid) are
     * added to the customer with the order's phone number.
     */
    public static void settle(Store st, JsonObject order) {
        String rid = str(order, "restaurant_id", "");
        double wallet = 0;
        JsonElement split = order.get("split_data");
        if (split != null && split.isJsonArray() && split.getAsJsonArray().size() > 0) {
            for (JsonElement e : split.getAsJsonArray()) {
                JsonObject p = e.getAsJsonObject();
                if ("-6".equals(str(p, "payment_mode", ""))) wallet += num(str(p, "split_amount"));
            }
        } else if ("-6".equals(str(order, "pay_mode", ""))) {
            wallet = num(str(order, "grand_total"));
        }
        JsonObject card = st.byId(CustomerRoutes.CARDS, str(order, "customer_membership_id", ""));
        if (wallet > 0 && card != null && rid.equals(str(card, "outlet_id"))) {
            double before = CustomerRoutes.cardBalance(st, str(card, "id"));
            JsonObject e = new JsonObject();
            e.addProperty("outlet_id", rid);
            e.addProperty("customer_id", str(card, "customer_id"));
            e.addProperty("customer_membership_id", str(card, "id"));
            e.addProperty("transaction_type", "debit");
            e.addProperty("amount", Store.money(wallet));
            e.addProperty("current_balance", Store.money(before));
            e.addProperty("minus_balance", Store.money(wallet));
            e.addProperty("new_balance", Store.money(before - wallet));
            e.addProperty("payment_mode", "-6");
            e.addProperty("payment_mode_text", "Wallet");
            e.addProperty("order_id", str(order, "id", "0"));
            e.addProperty("order_no", str(order, "order_no", ""));
            e.addProperty("order_time", str(order, "order_time", ""));
            e.addProperty("transaction_date_time", Store.now());
            e.addProperty("user_id", str(order, "user_id", ""));
            e.addProperty("created_at", Store.now());
            e.addProperty("updated_at", Store.now());
            st.insert(CustomerRoutes.LEDGER, e);
        }
        String phone = str(order, "cust_phone", "");
        if (phone.isEmpty()) return;
        for (JsonObject c : st.ofOutlet(CustomerRoutes.CUSTOMERS, rid)) {
            if (!phone.equals(str(c, "phone_no"))) continue;
            JsonObject outlet = st.outlet(rid);
            double rate = num(str(outlet, "outlet_points_per_one_currency", str(outlet, "points_per_one_currency", "0")));
            double points = num(str(c, "points", "0")) - num(str(order, "redeem_points", "0"))
                    + Math.floor(num(str(order, "grand_total")) * rate);
            c.addProperty("points", String.valueOf((long) Math.max(0, points)));
            return;
        }
    }
}
