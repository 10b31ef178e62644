/*
 * Part of the stand-in for the vendor's backend server (which can't be had here): the self-token
 * kiosk's customers (employees of the canteen's company). They sign up with an employee code and
 * a PIN, log in with them, and set a new PIN with the code. The calls name no outlet, so a
 * customer belongs to the outlet its brand's latest request named (the kiosk's outlet).
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static backend.Store.str;

public class SelfTokenRoutes implements Routes {

    public static final String CUSTOMERS = "self_token_customers";

    @Override
    public void register(BackendServer server) {
        Store st = server.store();
        server.route("self_token_register_customer", r -> register(st, r));
        server.route("self_token_login_customer", r -> login(st, r));
        server.route("self_token_forgot_password", r -> newPin(st, r));
    }

    private JsonObject find(Store st, Request r, String empCode) {
        for (JsonObject c : st.list(CUSTOMERS)) {
            if (empCode.equalsIgnoreCase(str(c, "emp_code", ""))
                    && String.valueOf(st.outletOf(r)).equals(str(c, "restaurant_id", "null")))
                return c;
        }
        return null;
    }

    /** UserPojo: success, message and the customer without its PIN. */
    private static JsonObject reply(int success, String message, JsonObject customer) {
        JsonObject o = Routes.success(success, message);
        if (customer != null) o.add("user", Store.view(customer));
        return o;
    }

    private JsonElement register(Store st, Request r) {
        String code = r.s("emp_code").trim();
        if (code.isEmpty() || r.s("password").isEmpty() || r.s("name").trim().isEmpty())
            return reply(0, "Employee code, PIN and name are required", null);
        if (find(st, r, code) != null) return reply(0, "Employee code already registered", null);
        JsonObject c = new JsonObject();
        c.addProperty("restaurant_id", st.outletOf(r));
        c.addProperty("emp_code", code);
        c.addProperty("_password", r.s("password"));
        for (String k : new String[]{"name", "email", "department", "company", "role"})
            c.addProperty(k, r.s(k));
        c.addProperty("created_at", Store.now());
        st.insert(CUSTOMERS, c);
        return reply(1, "Registered successfully", c);
    }

    private JsonElement login(Store st, Request r) {
        JsonObject c = find(st, r, r.s("emp_code").trim());
        if (c == null || !r.s("password").equals(str(c, "_password")))
            return reply(0, "Invalid employee code or PIN", null);
        return reply(1, "Login successfully", c);
    }

    private JsonElement newPin(Store st, Request r) {
        JsonObject c = find(st, r, r.s("emp_code").trim());
        if (c == null) return reply(0, "Employee code not registered", null);
        if (r.s("password").isEmpty()) return reply(0, "PIN required", null);
        c.addProperty("_password", r.s("password"));
        return reply(1, "PIN changed", c);
    }
}
