/*
 * Part of the stand-in for the vendor's backend server (which can't be had here): staff lists and
 * the cashier/waiter session — waiter_login binds a member to one device, check_waiter_login and
 * check_device_code tell the app whether that session still stands, waiter_logout ends it.
 * Members are created by add_new_cashier (MasterDataRoutes); each gets a device code.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

import static backend.Store.str;

public class StaffRoutes implements Routes {

    /** Role ids of the app (helper/RoleHelper) by the role names the app sends. */
    static final String[][] ROLES = {{"Admin", "1"}, {"Cashier", "2"}, {"Kitchen Manager", "3"},
            {"Driver", "4"}, {"Captain", "5"}, {"Salesman", "6"}, {"Service Provider", "9"}};

    @Override
    public void register(BackendServer server) {
        Store st = server.store();
        server.route("get_waiters", r -> waiters(st, r.s("restaurant_id"), "pos"));
        server.route("get_waiters_and_drivers_list", r -> waiters(st, r.s("restaurant_id"), null));
        server.route("get_salesman", r -> waiters(st, r.s("restaurant_id"), "6"));
        server.route("waiter_login", r -> login(st, r));
        server.route("change_user", r -> changeUser(st, r));
        server.route("change_waiter_device_id", r -> changeDevice(st, r));
        server.route("waiter_logout", r -> logout(st, r));
        server.route("check_waiter_login", r -> checkWaiter(st, r));
        server.route("check_device_code", r -> checkCode(st, r));
    }

    public static String roleId(String roleName) {
        for (String[] r : ROLES) if (r[0].equalsIgnoreCase(roleName.trim()) || r[1].equals(roleName.trim())) return r[1];
        return "2";
    }

    /**
     * Waiter list of an outlet. filter null = every member, "pos" = members who log in to the
     * POS (all but drivers and salesmen; each by its role name, as the device keeps them and
     * picks its service providers out: DBWaiter), else a role id.
     */
    public static JsonArray waiters(Store st, String restaurantId, String filter) {
        JsonArray a = new JsonArray();
        for (JsonObject m : st.ofOutlet(Store.MEMBERS, restaurantId)) {
            String role = str(m, "role_id");
            if ("pos".equals(filter) && ("4".equals(role) || "6".equals(role))) continue;
            if (filter != null && !"pos".equals(filter) && !filter.equals(role)) continue;
            JsonObject w = waiter(m);
            if ("pos".equals(filter)) for (String[] r : ROLES) if (r[1].equals(role)) w.addProperty("role", r[0]);
            a.add(w);
        }
        return a;
    }

    /** Waiter model of a member row. */
    public static JsonObject waiter(JsonObject m) {
        JsonObject w = Store.view(m);
        w.addProperty("user_id", Integer.parseInt(str(m, "id")));
        w.addProperty("role", str(m, "role_id"));
        return w;
    }

    private JsonObject member(Store st, String restaurantId, String userId) {
        JsonObject m = st.byId(Store.MEMBERS, userId);
        if (m != null && restaurantId.equals(str(m, "restaurant_id"))) return m;
        // waiter_login (WaiterAdapter) names the member by its user name
        for (JsonObject o : st.ofOutlet(Store.MEMBERS, restaurantId)) if (userId.equals(str(o, "user_name"))) return o;
        return null;
    }

    /** The session keys of WaiterLoginPojo / DeviceCodePojo. */
    static void sessionFields(Store st, JsonObject outlet, JsonObject member, JsonObject into) {
        String rid = str(outlet, "id");
        into.addProperty("pin", str(member, "_password"));
        into.addProperty("allow_payment", str(member, "allow_payment", "true"));
        // the outlet's switch (vendor's panel), as sync_data gives it at the outlet's login
        into.addProperty("allow_barcode_payment", str(outlet, "allow_barcode_payment", "false"));
        into.addProperty("check_foc", str(outlet, "check_foc", "false"));
        into.addProperty("foc_amt", str(outlet, "foc_amt", "0"));
        into.addProperty("foc_order_amt", str(member, "foc_order_amt", "0"));
        into.addProperty("last_order_no", lastOrderNoOf(st, rid, str(member, "id")));
        JsonObject bal = openBalance(st, rid);
        into.addProperty("daily_balance_addded", bal != null ? "true" : "false");
        into.addProperty("balance_id", bal != null ? str(bal, "id") : "");
        into.addProperty("op_time", bal != null ? str(bal, "op_time") : "");
        into.addProperty("opening_bal", bal != null ? str(bal, "opening_balance") : "");
    }

    /** Today's shift of the outlet that is open (opened, not yet closed), if any. */
    public static JsonObject openBalance(Store st, String restaurantId) {
        for (JsonObject b : st.ofOutlet(Store.DAILY_BALANCES, restaurantId)) {
            String cl = str(b, "cl_time");
            if (cl == null || cl.isEmpty()) return b;
        }
        return null;
    }

    /** The order number, as the app made it, of the member's newest order at the outlet ("" when none). */
    static String lastOrderNoOf(Store st, String restaurantId, String memberId) {
        String no = "";
        for (JsonObject o : st.ofOutlet(Store.ORDERS, restaurantId))
            if (memberId != null && memberId.equals(str(o, "user_id"))) no = str(o, "order_no", "");
        return no;
    }

    static int lastOrderNo(Store st, String restaurantId) {
        int max = 0;
        for (JsonObject o : st.ofOutlet(Store.ORDERS, restaurantId)) {
            max = Math.max(max, (int) Store.num(str(o, "order_no")));
        }
        return max;
    }

    private JsonElement login(Store st, Request r) {
        String rid = r.s("restaurant_id");
        JsonObject outlet = st.outlet(rid);
        JsonObject m = outlet == null ? null : member(st, rid, r.s("username"));
        return session(st, r, outlet, m, null, true, "Login successful");
    }

    private JsonElement changeDevice(Store st, Request r) {
        String rid = r.s("restaurant_id");
        JsonObject outlet = st.outlet(rid);
        JsonObject m = outlet == null ? null : member(st, rid, r.s("user_id"));
        return session(st, r, outlet, m, null, false, "Device changed");
    }

    /** change_user: the old member's session ends, the new one logs in on the same device. */
    private JsonElement changeUser(Store st, Request r) {
        String rid = r.s("restaurant_id");
        JsonObject outlet = st.outlet(rid);
        JsonObject old = outlet == null ? null : member(st, rid, r.s("old_waiter_id"));
        JsonObject m = outlet == null ? null : member(st, rid, r.s("new_waiter_id"));
        return session(st, r, outlet, m, old, true, "Login successful");
    }

    /**
     * WaiterLoginPojo reply binding member m (null = unknown) to the request's device. With check,
     * the pin (when checkpin) must match and the member must not be logged in on another device;
     * old (change_user) is logged out first.
     */
    private JsonElement session(Store st, Request r, JsonObject outlet, JsonObject m, JsonObject old, boolean check, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("device_id", r.s("device_id"));
        if (m == null) return reply(reply, 0, "Unknown user");
        if (check && "true".equals(r.s("checkpin")) && !r.s("password").equals(str(m, "_password")))
            return reply(reply, 0, "Invalid password");
        String bound = str(m, "_device_id", "");
        if (check && "true".equals(str(m, "_logged_in")) && !bound.isEmpty() && !bound.equals(r.s("device_id")))
            return reply(reply, 2, "Already logged in on another device");
        if (old != null) old.addProperty("_logged_in", "false");
        m.addProperty("_device_id", r.s("device_id"));
        m.addProperty("_logged_in", "true");
        sessionFields(st, outlet, m, reply(reply, 1, message));
        return reply;
    }

    private static JsonObject reply(JsonObject reply, int success, String message) {
        reply.addProperty("success", success);
        reply.addProperty("message", message);
        return reply;
    }

    private JsonElement logout(Store st, Request r) {
        JsonObject m = member(st, r.s("restaurant_id"), r.s("user_id"));
        if (m == null) return Routes.success(0, "Unknown user");
        String bound = str(m, "_device_id", "");
        if (!bound.isEmpty() && !bound.equals(r.s("device_id"))) return Routes.success(1, "Logged out");
        m.addProperty("_logged_in", "false");
        m.addProperty("_device_id", "");
        return Routes.success(1, "Logged out");
    }

    private JsonElement checkWaiter(Store st, Request r) {
        JsonObject m = member(st, r.s("restaurant_id"), r.s("user_id"));
        boolean ok = m != null && "true".equals(str(m, "_logged_in")) && r.s("device_id").equals(str(m, "_device_id", ""));
        return exists(ok, "You are logged out from this device");
    }

    private JsonElement checkCode(Store st, Request r) {
        List<JsonObject> found = st.where(Store.MEMBERS, "_device_code", r.s("device_code").trim().toUpperCase());
        boolean ok = !found.isEmpty() && "true".equals(str(found.get(0), "_logged_in"));
        return exists(ok, "This device code is no longer valid");
    }

    /** user_exist reply of the session checks: "yes", or "no" with the message the app shows. */
    private static JsonObject exists(boolean ok, String refusal) {
        JsonObject reply = new JsonObject();
        reply.addProperty("user_exist", ok ? "yes" : "no");
        reply.addProperty("message", ok ? "" : refusal);
        return reply;
    }
}
