package com.brileno.royalpos;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.brileno.royalpos.model.M;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import backend.Store;

/**
 * An outlet for the inventory and cash jobs: signed up through the backend stand-in, its inventory
 * switches turned on in the vendor's panel (the stand-in's stub_outlet_settings), then logged in
 * through the app's LoginActivity, which stores those switches from the login reply. A category
 * with stock-tracked items and a cashier come from the stand-in's own endpoints.
 */
public class OutletFixture {
    public final BackendServer server;
    public final Context context = RuntimeEnvironment.getApplication();
    public String rid, runique, brand, email, password, waiterId, categoryId;

    public OutletFixture(BackendServer server) {
        this.server = server;
    }

    public JsonElement post(String path, String... kv) throws Exception {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) {
            if (b.length() > 0) b.append('&');
            b.append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        return send(path, "application/x-www-form-urlencoded", b.toString());
    }

    public JsonElement postJson(String path, JsonObject body) throws Exception {
        return send(path, "application/json", body.toString());
    }

    private JsonElement send(String path, String type, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", type);
        try (OutputStream os = c.getOutputStream()) {
            os.write(body.getBytes(StandardCharsets.UTF_8));
        }
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        try (Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return JsonParser.parseString(s.hasNext() ? s.next() : "{}");
        }
    }

    /** Signs the brand up, sets the given outlet settings in the vendor's panel, logs in. */
    public OutletFixture outlet(String name, String... settings) throws Exception {
        email = name.toLowerCase().replace(' ', '.') + "@outlet.test";
        post("register_brand", "name", name, "email", email, "phone_number", "9000000002",
                "country", "India", "city", "Pune", "type_of_business", "3");
        JsonArray mails = post("stub_mailbox", "email", email).getAsJsonArray();
        password = mails.get(0).getAsJsonObject().getAsJsonObject("content").get("password").getAsString();
        JsonObject rest = post("restaurant_login", "username", email, "password", password)
                .getAsJsonObject().getAsJsonObject("restaurant");
        rid = rest.get("id").getAsString();
        runique = rest.get("rest_unique_id").getAsString();
        brand = rest.get("brand_user_id").getAsString();
        String[] kv = new String[settings.length + 2];
        kv[0] = "restaurant_id";
        kv[1] = rid;
        System.arraycopy(settings, 0, kv, 2, settings.length);
        post("stub_outlet_settings", kv);
        login();
        post("add_new_cashier", "restaurant_id", rid, "username", "asha", "full_name", "Asha", "password", "1234", "role", "Cashier");
        for (JsonElement e : post("get_waiters", "restaurant_id", rid).getAsJsonArray()) {
            JsonObject o = e.getAsJsonObject();
            if ("asha".equals(o.get("user_name").getAsString())) waiterId = o.get("id").getAsString();
        }
        M.setWaiterid(waiterId, context);
        M.setWaitername("asha", context);
        post("add_category", "restaurant_id", rid, "cuisine_name", "Dairy");
        categoryId = post("get_cuisine_by_restaurant", "restaurant_id", rid).getAsJsonArray()
                .get(0).getAsJsonObject().get("cuisine_id").getAsString();
        return this;
    }

    /** The app's own login screen, which stores the outlet and its settings. */
    public void login() throws Exception {
        M.setRestID("", context);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etusername)).setText(email);
        ((EditText) login.findViewById(R.id.etpassword)).setText(password);
        login.findViewById(R.id.btnsignin).performClick();
        waitFor(() -> rid.equals(M.getRestID(context)));
        idle();
    }

    /** A stock-tracked item of the outlet's category, with its id. */
    public String item(String name, String stock) throws Exception {
        post("add_item", "restaurant_id", rid, "cuisine_id", categoryId, "dish_name", name, "price", "50",
                "sold_by", "each", "composite_item_track_stock", "true", "in_stock", stock);
        for (JsonElement e : post("get_inventory_item", "restaurant_id", rid, "rest_unique_id", runique).getAsJsonArray()) {
            JsonObject o = e.getAsJsonObject();
            if (name.equals(o.get("stock_item_name").getAsString())) return o.get("stock_item_id").getAsString();
        }
        return null;
    }

    /** The item's stock as the stand-in holds it. */
    public double stock(String itemId) {
        JsonObject row = server.store().byId(Store.ITEMS, itemId);
        return Store.num(Store.str(row, "in_stock"));
    }

    /**
     * A counter sale of qty x item, paid in the given mode, as the counter part's route stores it
     * in Store.ORDERS (posted to take_away_order_add; stored as sent while that route is absent).
     */
    public void sale(String itemId, String name, int qty, double price, String payMode) throws Exception {
        JsonObject order = new JsonObject();
        order.addProperty("restaurant_id", rid);
        order.addProperty("rest_unique_id", runique);
        order.addProperty("user_id", waiterId);
        order.addProperty("order_no", String.valueOf(server.store().list(Store.ORDERS).size() + 1));
        order.addProperty("order_time", Store.now());
        order.addProperty("order_status", "3");
        order.addProperty("pay_mode", payMode(payMode));
        order.addProperty("grand_total", Store.money(qty * price));
        JsonArray lines = new JsonArray();
        JsonObject l = new JsonObject();
        l.addProperty("dishid", itemId);
        l.addProperty("dish_name", name);
        l.addProperty("quantity", String.valueOf(qty));
        l.addProperty("price", Store.money(qty * price));
        lines.add(l);
        order.add("order", lines);
        JsonElement reply = postJson("take_away_order_add", order);
        if (reply.isJsonObject() && reply.getAsJsonObject().has("status")
                && reply.getAsJsonObject().get("status").getAsInt() == 200) return;
        server.store().insert(Store.ORDERS, order);
    }

    public String payMode(String type) {
        for (JsonObject p : server.store().ofOutlet(Store.PAY_MODES, rid))
            if (type.equalsIgnoreCase(Store.str(p, "type"))) return Store.str(p, "id");
        return "";
    }

    // ---------------------------------------------------------------- driving the screens

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (bounded: 10 s). */
    public static boolean waitFor(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return true;
            Thread.sleep(20);
        }
        return false;
    }

    /** The counter drawer's entry with this title, and the screen it opens. */
    public static <T extends Activity> T drawer(HomeActivity home, int title, Class<T> screen) throws Exception {
        rowWithText(home.findViewById(R.id.list_view), R.id.title, home.getString(title)).findViewById(R.id.llrow).performClick();
        return next(screen);
    }

    /** Waits for the next start of the given screen and starts it. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Class<T> type) throws Exception {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent i;
            while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        if (found[0] == null) return null;
        return Robolectric.buildActivity(type, found[0]).setup().get();
    }

    /**
     * Row pos of a list, laid out by the list itself (so its holder knows its adapter position);
     * when the list can't lay it out, a row its adapter builds and binds.
     */
    @SuppressWarnings("unchecked")
    public static View row(RecyclerView rv, int pos) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 8000);
        RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(pos);
        if (h != null) return h.itemView;
        RecyclerView.Adapter<RecyclerView.ViewHolder> a = (RecyclerView.Adapter<RecyclerView.ViewHolder>) rv.getAdapter();
        h = a.createViewHolder(rv, a.getItemViewType(pos));
        a.bindViewHolder(h, pos);
        return h.itemView;
    }

    /** The row of a list whose text view shows the text. */
    public static View rowWithText(RecyclerView rv, int textId, String text) {
        for (int i = 0; rv.getAdapter() != null && i < rv.getAdapter().getItemCount(); i++) {
            View v = row(rv, i);
            android.widget.TextView t = v.findViewById(textId);
            if (t != null && t.getText().toString().trim().equals(text)) return v;
        }
        return null;
    }

    /**
     * Waits (bounded: 15 s) until nothing holds the fixed LAN port, so a server a test starts on it
     * is its own and not one still closing (or another process's).
     */
    public static void awaitPortFree(int port) throws Exception {
        for (int i = 0; i < 300; i++) {
            try (java.net.ServerSocket s = new java.net.ServerSocket(port)) {
                return;
            } catch (java.io.IOException busy) {
                Thread.sleep(50);
            }
        }
        throw new AssertionError("port " + port + " stays in use");
    }

    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Types a PIN into the PIN dialog's pass-code field, key by key. */
    public static void typePin(Dialog pinDialog, String pin) {
        View field = pinDialog.findViewById(R.id.type_pin);
        for (char c : pin.toCharArray()) {
            field.onKeyDown(android.view.KeyEvent.KEYCODE_0 + (c - '0'),
                    new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_0 + (c - '0')));
        }
    }
}
