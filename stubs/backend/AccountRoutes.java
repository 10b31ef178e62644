/*
 * Part of the stand-in for the vendor's backend server (which can't be had here): the account
 * screens' calls — a support query from the dashboard (kept in the vendor's support mailbox), a
 * quote request (kept as a lead), a cashier's own PIN change, and the outlet's receipt logo and
 * footer image entries that the cashier login sync reads.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static backend.Store.str;

public class AccountRoutes implements Routes {

    /** The vendor's support address: queries sent from the app land in this mailbox. */
    public static final String SUPPORT = "support";
    public static final String QUOTES = "quotes";

    @Override
    public void register(BackendServer server) {
        Store st = server.store();
        server.route("send_mail_query", r -> sendQuery(st, r));
        server.route("add_quotes", r -> addQuote(st, r));
        server.route("cashier_change_pwd", r -> cashierChangePassword(st, r));
        server.route("get_rest_logo_footer", r -> logoFooter(st, r));
    }

    private JsonElement sendQuery(Store st, Request r) {
        JsonObject outlet = st.outlet(r.s("restaurant_id"));
        if (outlet == null) return Routes.success(0, "Unknown outlet");
        if (r.s("query_message").trim().isEmpty()) return Routes.success(0, "Write your query");
        JsonObject m = new JsonObject();
        m.addProperty("restaurant_id", str(outlet, "id"));
        m.addProperty("outlet", str(outlet, "name"));
        m.addProperty("reply_to", str(outlet, "email"));
        m.addProperty("query_message", r.s("query_message"));
        st.mail(SUPPORT, "Query from " + str(outlet, "name"), m);
        return Routes.success(1, "Query sent");
    }

    private JsonElement addQuote(Store st, Request r) {
        if (r.s("name").trim().isEmpty() || r.s("email").trim().isEmpty())
            return Routes.success(0, "Name and email are required");
        JsonObject q = new JsonObject();
        for (String k : new String[]{"name", "phone", "email", "country_id", "city", "address", "business_type_id"})
            q.addProperty(k, r.s(k));
        q.addProperty("created_at", Store.now());
        st.insert(QUOTES, q);
        return Routes.success(1, "Quote request received");
    }

    /** A member's PIN (its password) changes when the current one matches. */
    private JsonElement cashierChangePassword(Store st, Request r) {
        JsonObject m = st.byId(Store.MEMBERS, r.s("member_id"));
        if (m == null || !r.s("restaurant_id").equals(str(m, "restaurant_id")))
            return Routes.success(0, "Unknown user");
        if (!r.s("current_password").equals(str(m, "_password")))
            return Routes.success(0, "Current password is wrong");
        if (r.s("new_password").trim().isEmpty()) return Routes.success(0, "New password is required");
        m.addProperty("_password", r.s("new_password"));
        return Routes.success(1, "Password changed");
    }

    /** PreferencePojo rows: text "logo" / "footer", value the image URL, for the images the outlet has set. */
    private JsonElement logoFooter(Store st, Request r) {
        JsonObject outlet = st.outlet(r.s("restaurant_id"));
        JsonArray a = new JsonArray();
        if (outlet == null) return a;
        String[][] rows = {{"logo", "logo"}, {"footer", "footer_image"}};
        for (String[] row : rows) {
            if (str(outlet, row[1], "").isEmpty()) continue;
            JsonObject p = new JsonObject();
            p.addProperty("id", row[0]);
            p.addProperty("text", row[0]);
            p.addProperty("value", str(outlet, row[1], ""));
            p.addProperty("tax_amount", "");
            a.add(p);
        }
        return a;
    }
}
