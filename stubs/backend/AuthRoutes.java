/*
 * Part of the stand-in for the vendor's backend server (which can't be had here): sign-up,
 * logins (brand admin, outlet, magic link, device code), forgot password, the outlet list of a
 * brand, and the membership / account answers of the vendor's LICENCE server. The licence
 * stand-in always refuses: every plan here has already expired and renew_outlet is refused.
 * What the vendor would e-mail (generated password, magic link, device codes) is kept in the
 * store's mailbox (Store.mailbox(email), or GET stub_mailbox?email=...).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;
import java.util.Random;

import static backend.Store.str;

/**
 * Registers each account route on the shared Store, and every handler reads and writes plain
 * JsonObject rows there. Registering a brand makes a brand row with a random password and magic
 * token, then a first outlet with Cash and Card pay modes, then mails the login details with a
 * magic link built from the server's base URL; a known e-mail only mails them again. Logins find
 * brands by e-mail and outlets by username and compare the stored "_password" as plain text. A
 * brand with exactly one outlet gets that outlet's full login reply, any other count a bare
 * brand_admin reply. Magic-link and device-code logins find their row by the stored token or the
 * upper-cased code. A password change needs the current password of the brand row when one exists
 * and then sets the new one on both the brand and the outlet that share the name.
 */
public class AuthRoutes implements Routes {

    private final Random random = new Random();

    @Override
    public void register(BackendServer server) {
        Store st = server.store();
        server.route("register_brand", r -> registerBrand(st, r, server.baseUrl(), null));
        // the vendor's panel: a brand made under a given id (e.g. one the app names, as the self-token brand),
        // optionally with the reseller_id of the reseller who sold it
        server.route("stub_add_brand", r -> registerBrand(st, r, server.baseUrl(), r.s("uniqueid")));
        server.route("get_settings", r -> Store.array(st.list(Store.SETTINGS)));
        server.route("get_business_types", r -> Store.array(st.list(Store.BUSINESS_TYPES)));
        server.route("get_country", r -> Store.array(st.list(Store.COUNTRIES)));
        server.route("get_state_list", r -> Store.array(st.list(Store.STATES)));
        server.route("admin_app_login", r -> adminLogin(st, r));
        server.route("restaurant_login", r -> outletLogin(st, r));
        server.route("magic_login", r -> magicLogin(st, r));
        server.route("device_code_login", r -> deviceCodeLogin(st, r));
        server.route("outlet_forgot_pwd", r -> forgotPassword(st, r));
        server.route("outlet_change_pwd", r -> changePassword(st, r));
        server.route("rest_list", r -> outletList(st, r));
        server.route("get_outlet_details", r -> {
            JsonObject o = st.outlet(r.s("outlet_id"));
            return o == null ? new JsonObject() : restaurantView(st, o);
        });
        server.route("register_device", r -> registerDevice(st, r));
        // licence server stand-in: the plan has expired, renewal is refused
        server.route("splashscreen_api", r -> membership(st, r));
        server.route("get_outlet_status", r -> accountStatus(st, r));
        server.route("renew_outlet", r -> Routes.success(0, "Renewal is not available: the plan has expired"));
        // the stand-in's own look-up of what was "e-mailed"
        server.route("stub_mailbox", r -> Store.array(st.mailbox(r.s("email"))));
    }

    // ---------------------------------------------------------------- sign-up

    /** givenId: the brand's id as the vendor's panel sets it (null: a new id is made). */
    private JsonElement registerBrand(Store st, Request r, String baseUrl, String givenId) {
        String email = r.s("email").trim();
        JsonObject reply = new JsonObject();
        if (email.isEmpty() || r.s("name").trim().isEmpty() || "".equals(givenId)
                || (givenId != null && st.find(Store.BRANDS, "uniqueid", givenId) != null)) {
            reply.addProperty("success", 0);
            reply.addProperty("msg", givenId == null ? "Brand name and email are required"
                    : "Brand name, email and a new brand id are required");
            return reply;
        }
        JsonObject brand = st.find(Store.BRANDS, "email", email);
        if (brand != null) {
            // known e-mail: the login details are sent again
            mailLogin(st, brand, baseUrl);
            reply.addProperty("success", 1);
            reply.addProperty("msg", "existing");
            return reply;
        }
        brand = new JsonObject();
        String[] keys = {"email", "name", "phone_number", "type_of_business", "contact_person_name",
                "contact_person_number", "address", "latitude", "longitude", "country", "city",
                "country_code", "timezone_id", "radiopre", "is_verified", "device_details"};
        for (String k : keys) brand.addProperty(k, r.s(k));
        brand.addProperty("uniqueid", givenId != null ? givenId : st.uniqueId(r.s("name"), "brand"));
        brand.addProperty("no_of_outlets", r.s("approx_outlets").isEmpty() ? "1" : r.s("approx_outlets"));
        brand.addProperty("outlet_count", "1");
        brand.addProperty("plan_id", "1");
        // the vendor's panel names the reseller who sold the brand (stub_add_brand: reseller_id); none is "0"
        brand.addProperty("reseller_id", givenId != null && r.has("reseller_id") ? r.s("reseller_id") : "0");
        brand.addProperty("status", "active");
        brand.addProperty("via", r.s("platform_type"));
        brand.addProperty("avatar_url", "");
        brand.addProperty("is_customer_app_enabled", "no");
        brand.addProperty("created_at", Store.now());
        brand.addProperty("updated_at", Store.now());
        brand.addProperty("_password", newSecret(8));
        brand.addProperty("_magic_token", newSecret(24));
        st.insert(Store.BRANDS, brand);

        JsonObject country = country(st, r.s("country"), r.s("country_code"));
        JsonObject outlet = createOutlet(st, brand, r.s("name"), email, str(brand, "_password"));
        outlet.addProperty("address", r.s("address"));
        outlet.addProperty("city", r.s("city"));
        outlet.addProperty("phno", r.s("phone_number"));
        outlet.addProperty("type_of_business", r.s("type_of_business").isEmpty() ? "3" : r.s("type_of_business"));
        if (country != null) {
            outlet.addProperty("country_name", str(country, "name"));
            outlet.addProperty("country_phonecode", str(country, "phonecode"));
            outlet.addProperty("currency", str(country, "currency"));
        } else {
            outlet.addProperty("country_name", r.s("country"));
            outlet.addProperty("country_phonecode", r.s("country_code"));
        }
        mailLogin(st, brand, baseUrl);
        reply.addProperty("success", 1);
        reply.addProperty("msg", "new");
        return reply;
    }

    private JsonObject country(Store st, String country, String phoneCode) {
        for (JsonObject c : st.list(Store.COUNTRIES)) {
            if (country.equalsIgnoreCase(str(c, "name")) || country.equalsIgnoreCase(str(c, "sortname"))) return c;
        }
        return phoneCode.isEmpty() ? null : st.find(Store.COUNTRIES, "phonecode", phoneCode.replace("+", ""));
    }

    /** A new outlet of a brand, with the vendor's default settings and payment modes. */
    public static JsonObject createOutlet(Store st, JsonObject brand, String name, String username, String password) {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, String> e : Store.outletDefaults().entrySet()) o.addProperty(e.getKey(), e.getValue());
        o.addProperty("id", st.nextId(Store.OUTLETS));
        o.addProperty("rest_unique_id", st.uniqueId(name, "outlet"));
        o.addProperty("name", name);
        o.addProperty("username", username);
        o.addProperty("email", str(brand, "email"));
        o.addProperty("brand_user_id", str(brand, "uniqueid"));
        o.addProperty("brand_name", str(brand, "name"));
        o.addProperty("currency", "INR");
        o.addProperty("country_name", "");
        o.addProperty("country_phonecode", "");
        o.addProperty("type_of_business", str(brand, "type_of_business", "3"));
        o.addProperty("plan_id", str(brand, "plan_id", "1"));
        // the licence has ended: the expiry date is already past
        o.addProperty("membership_end_date", Store.expiredDate());
        o.addProperty("_password", password);
        o.addProperty("_data_updated_at", Store.now());
        st.insert(Store.OUTLETS, o);
        for (String mode : new String[]{"Cash", "Card"}) {
            JsonObject p = new JsonObject();
            p.addProperty("restaurant_id", str(o, "id"));
            p.addProperty("type", mode);
            p.addProperty("is_rounding_on", "off");
            p.addProperty("per_charge", "0");
            p.addProperty("fc_wallet_type", "");
            st.insert(Store.PAY_MODES, p);
        }
        return o;
    }

    private void mailLogin(Store st, JsonObject brand, String baseUrl) {
        JsonObject m = new JsonObject();
        m.addProperty("username", str(brand, "email"));
        m.addProperty("password", str(brand, "_password"));
        m.addProperty("brand_user_id", str(brand, "uniqueid"));
        m.addProperty("verification_string", str(brand, "_magic_token"));
        // MagicLoginActivity takes the fifth path segment of the link as the token
        m.addProperty("magic_link", baseUrl + "app/magic_login/" + str(brand, "uniqueid") + "/" + str(brand, "_magic_token"));
        JsonArray outlets = new JsonArray();
        for (JsonObject o : st.where(Store.OUTLETS, "brand_user_id", str(brand, "uniqueid"))) {
            JsonObject x = new JsonObject();
            x.addProperty("name", str(o, "name"));
            x.addProperty("username", str(o, "username"));
            x.addProperty("password", str(o, "_password"));
            outlets.add(x);
        }
        m.add("outlets", outlets);
        st.mail(str(brand, "email"), "Your login details", m);
    }

    private String newSecret(int len) {
        String chars = "abcdefghijkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < len; i++) b.append(chars.charAt(random.nextInt(chars.length())));
        return b.toString();
    }

    // ---------------------------------------------------------------- logins

    private JsonElement adminLogin(Store st, Request r) {
        String user = r.s("username").trim();
        JsonObject brand = st.find(Store.BRANDS, "email", user);
        if (brand != null) {
            if (!r.s("password").equals(str(brand, "_password"))) return loginRefused("Invalid username or password");
            return brandLogin(st, brand);
        }
        JsonObject outlet = st.find(Store.OUTLETS, "username", user);
        if (outlet == null || !r.s("password").equals(str(outlet, "_password")))
            return loginRefused("Invalid username or password");
        return loginReply(st, outlet, "outlet_admin");
    }

    private JsonObject brandLogin(Store st, JsonObject brand) {
        String bid = str(brand, "uniqueid");
        List<JsonObject> outlets = st.where(Store.OUTLETS, "brand_user_id", bid);
        JsonObject reply;
        if (outlets.size() == 1) {
            reply = loginReply(st, outlets.get(0), "brand_admin");
        } else {
            reply = new JsonObject();
            reply.addProperty("success", "1");
            reply.addProperty("message", "Login successful");
            reply.addProperty("role", "brand_admin");
            reply.addProperty("decimal_value", "2");
        }
        reply.addProperty("username", str(brand, "email"));
        reply.addProperty("brand_user_id", bid);
        reply.addProperty("outlet_count", outlets.size());
        JsonObject userData = Store.view(brand);
        userData.addProperty("outlet_count", String.valueOf(outlets.size()));
        reply.add("user_data", userData);
        return reply;
    }

    /** MasterLoginPojo for one outlet. */
    private JsonObject loginReply(Store st, JsonObject outlet, String role) {
        JsonObject reply = new JsonObject();
        reply.addProperty("success", "1");
        reply.addProperty("message", "Login successful");
        reply.addProperty("role", role);
        reply.addProperty("username", str(outlet, "username"));
        reply.addProperty("brand_user_id", str(outlet, "brand_user_id"));
        reply.addProperty("decimal_value", str(outlet, "decimal_value", "2"));
        reply.addProperty("outlet_count", 1);
        reply.addProperty("kitchen_mngr_id", "");
        reply.add("restaurant", restaurantView(st, outlet));
        JsonObject brand = st.find(Store.BRANDS, "uniqueid", str(outlet, "brand_user_id"));
        if (brand != null) reply.add("user_data", Store.view(brand));
        reply.add("waiters", StaffRoutes.waiters(st, str(outlet, "id"), null));
        return reply;
    }

    private JsonObject loginRefused(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("success", "0");
        o.addProperty("message", message);
        return o;
    }

    private JsonElement outletLogin(Store st, Request r) {
        JsonObject outlet = st.find(Store.OUTLETS, "username", r.s("username").trim());
        if (outlet == null || !r.s("password").equals(str(outlet, "_password")))
            return loginRefused("Invalid username or password");
        return loginReply(st, outlet, "outlet_admin");
    }

    private JsonElement magicLogin(Store st, Request r) {
        String token = r.s("verification_string");
        JsonObject brand = token.isEmpty() ? null : st.find(Store.BRANDS, "_magic_token", token);
        if (brand == null) return loginRefused("This login link is not valid");
        return brandLogin(st, brand);
    }

    private JsonElement deviceCodeLogin(Store st, Request r) {
        JsonObject member = st.find(Store.MEMBERS, "_device_code", r.s("device_code").trim().toUpperCase());
        JsonObject reply = new JsonObject();
        JsonObject outlet = member == null ? null : st.outlet(str(member, "restaurant_id"));
        if (outlet == null) {
            reply.addProperty("success", 0);
            reply.addProperty("message", "Invalid device code");
            return reply;
        }
        member.addProperty("_device_id", r.s("device_id"));
        member.addProperty("_logged_in", "true");
        reply.addProperty("success", 1);
        reply.addProperty("message", "Login successful");
        reply.add("restaurant", restaurantView(st, outlet));
        reply.addProperty("member_id", str(member, "id"));
        reply.addProperty("member_username", str(member, "user_name"));
        reply.addProperty("member_role_id", str(member, "role_id"));
        StaffRoutes.sessionFields(st, outlet, member, reply);
        return reply;
    }

    private JsonElement forgotPassword(Store st, Request r) {
        String user = r.s("username").trim();
        JsonObject brand = st.find(Store.BRANDS, "email", user);
        JsonObject outlet = st.find(Store.OUTLETS, "username", user);
        if (brand == null && outlet == null) return Routes.success(0, "No account with this username");
        JsonObject m = new JsonObject();
        m.addProperty("username", user);
        m.addProperty("password", str(brand != null ? brand : outlet, "_password"));
        st.mail(str(brand != null ? brand : outlet, "email"), "Your password", m);
        return Routes.success(1, "Password sent to your e-mail");
    }

    /** Changes the password of the login the username names: the brand's and/or the outlet's. */
    private JsonElement changePassword(Store st, Request r) {
        String user = r.s("username").trim();
        JsonObject brand = st.find(Store.BRANDS, "email", user);
        JsonObject outlet = st.find(Store.OUTLETS, "username", user);
        if (brand == null && outlet == null) return Routes.success(0, "No account with this username");
        if (!r.s("current_password").equals(str(brand != null ? brand : outlet, "_password")))
            return Routes.success(0, "Current password is wrong");
        if (brand != null) brand.addProperty("_password", r.s("new_password"));
        if (outlet != null) outlet.addProperty("_password", r.s("new_password"));
        return Routes.success(1, "Password changed");
    }

    /** RestaurantPojo list of the brand the request names (its brand_id header). */
    private JsonElement outletList(Store st, Request r) {
        JsonArray a = new JsonArray();
        for (JsonObject o : st.list(Store.OUTLETS)) {
            if (r.brandId == null || !r.brandId.equals(str(o, "brand_user_id"))) continue;
            JsonObject x = new JsonObject();
            x.addProperty("id", str(o, "id"));
            x.addProperty("name", str(o, "name"));
            x.addProperty("username", str(o, "username"));
            x.addProperty("address", str(o, "address"));
            x.addProperty("stock_expiry_module", str(o, "stock_expiry_module"));
            a.add(x);
        }
        return a;
    }

    private JsonElement registerDevice(Store st, Request r) {
        JsonObject d = st.find(Store.DEVICES, "device_id", r.s("device_id"));
        if (d == null) d = st.insert(Store.DEVICES, new JsonObject());
        d.addProperty("restaurant_id", r.s("rest_id"));
        d.addProperty("rest_unique_id", r.s("rest_unique_id"));
        d.addProperty("device_id", r.s("device_id"));
        d.addProperty("fcm_key", r.s("fcm_key"));
        d.addProperty("user_id", r.s("user_id"));
        d.addProperty("new_version", r.s("new_version"));
        return Routes.success(1, "Device registered");
    }

    /** The outlet as the login replies carry it (Restaurant). */
    public static JsonObject restaurantView(Store st, JsonObject outlet) {
        return Store.view(outlet);
    }

    // ---------------------------------------------------------------- licence server

    /** MembershipPojo: the outlet's plan has expired (expiry date in the past). */
    private JsonElement membership(Store st, Request r) {
        JsonObject outlet = st.outlet(r.s("restaurant_id"));
        JsonObject o = new JsonObject();
        String[] copy = {"decimal_value", "po_stock_approval", "urbanpiper_status", "werafoods_status",
                "werafood_merchant_id", "add_item_stock_status", "item_stock_consumption_status",
                "item_stock_request_status", "transfer_item_stock_status", "add_recipe_stock_status",
                "item_wise_recipe_consumption_status", "recipe_stock_consumption_status",
                "raw_material_stock_request_status", "reconcile_recipe_stock_status",
                "reconcile_item_stock_status", "transfer_recipe_stock_status",
                "cancel_previous_date_orders_status", "self_ordering"};
        for (String k : copy) o.addProperty(k, outlet == null ? null : str(outlet, k));
        o.addProperty("status", outlet == null ? "inactive" : str(outlet, "status", "active"));
        // always a past date, whatever the outlet row holds: nothing here can extend the plan
        o.addProperty("membership_end_date", Store.expiredDate());
        o.addProperty("membership_expires", "yes");
        o.addProperty("version_number", st.setting("app_version"));
        o.addProperty("current_date", Store.today());
        o.addProperty("current_time", Store.nowTime());
        o.add("tax_data", outlet == null ? new JsonArray() : SyncRoutes.preferences(st, str(outlet, "id")));
        return o;
    }

    /** AccountPojo: status "expired". */
    private JsonElement accountStatus(Store st, Request r) {
        JsonObject outlet = st.outlet(r.s("restaurant_id"));
        JsonObject o = new JsonObject();
        o.addProperty("success", "1");
        o.addProperty("status", "expired");
        o.addProperty("membership_end_date", Store.expiredDate());
        JsonObject brand = outlet == null ? null : st.find(Store.BRANDS, "uniqueid", str(outlet, "brand_user_id"));
        o.addProperty("reseller_id", brand == null ? "0" : str(brand, "reseller_id", "0"));
        return o;
    }
}
