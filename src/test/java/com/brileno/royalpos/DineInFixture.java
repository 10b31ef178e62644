/*
 * Builds a dine-in outlet for Robolectric tests by calling the in-process backend over HTTP. It
 * then copies the menu, payment modes, sections and tables into the app's local databases and
 * writes the session values the app reads at start. post and postJson both go through send, which
 * POSTs to the server's base URL and parses the reply as JSON. outlet must run first: it fills
 * rid, runique and waiterId, which tableId and the tests read. The static helpers drive the main
 * looper and started activities, and open records every screen so close can destroy them and reset
 * the shared order statics between tests.
 */
package com.brileno.royalpos;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.brileno.royalpos.database.DBCusines;
import com.brileno.royalpos.database.DBDishes;
import com.brileno.royalpos.database.DBPaymentType;
import com.brileno.royalpos.database.DBSection;
import com.brileno.royalpos.database.DBTable;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.ItemHelper;
import com.brileno.royalpos.helper.RoleHelper;
import com.brileno.royalpos.model.CuisineListPojo;
import com.brileno.royalpos.model.DishPojo;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.PaymentModePojo;
import com.brileno.royalpos.model.SectionPojo;
import com.brileno.royalpos.model.TablePojo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * A fine-dine outlet made through the backend stand-in's own endpoints (sign-up, login, menu,
 * tables, a cashier logged in on this device), its menu and tables stored through the app's own
 * database classes, and the session kept where the app keeps it.
 */
class DineInFixture {
    /**
     * The backend the fixture talks to; its baseUrl() is the prefix of every request path sent by
     * send.
     */
    final BackendServer server;
    /**
     * The Robolectric application context. The database helpers, M's setters and the device id
     * lookup all use it, so the data lands where the app under test reads it.
     */
    final Context context = RuntimeEnvironment.getApplication();
    /**
     * Set by outlet(): the restaurant id and unique id from the owner's login, and the id of the
     * cashier named ravi. All three are null until outlet() has run.
     */
    String rid, runique, waiterId;

    DineInFixture(BackendServer server) {
        this.server = server;
    }

    /**
     * Builds a form body from alternating key and value arguments, so kv must have an even length.
     * Only values are URL-encoded; keys go as given. For ("a", "x y", "b", "1") the body is
     * a=x+y&b=1, and with no pairs the body is empty.
     */
    JsonElement post(String path, String... kv) throws Exception {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) {
            if (b.length() > 0) b.append('&');
            b.append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        return send(path, "application/x-www-form-urlencoded", b.toString());
    }

    /**
     * Sends the object's JSON text as the body, for endpoints that take nested arrays such as
     * order lines or variation options.
     */
    JsonElement postJson(String path, JsonObject body) throws Exception {
        return send(path, "application/json", body.toString());
    }

    /**
     * Opens a fresh connection per call and writes the whole body before reading. A non-success
     * status makes HttpURLConnection.getInputStream throw an IOException, so a failing endpoint
     * fails the test. The \A delimiter makes the scanner return the whole reply as one token. An
     * empty reply has no token and is parsed as an empty JSON object.
     */
    private JsonElement send(String path, String type, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", type);
        try (OutputStream os = c.getOutputStream()) {
            os.write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return JsonParser.parseString(s.hasNext() ? s.next() : "{}");
        }
    }

    /** Signs up, logs in, adds a category with two dishes, a section with tables, a cashier. */
    DineInFixture outlet(String... tables) throws Exception {
        String email = "owner@dine.test";
        post("register_brand", "name", "Dine Hall", "email", email, "phone_number", "9000000001",
                "country", "India", "type_of_business", "3");
        // Registration mails the owner's password. The server's mailbox endpoint returns the
        // messages for this address, and the first one's content holds the password used to log
        // in.
        JsonArray mails = post("stub_mailbox", "email", email).getAsJsonArray();
        String pwd = mails.get(0).getAsJsonObject().getAsJsonObject("content").get("password").getAsString();
        // The login reply carries the restaurant object, whose id and unique id every later
        // request and session value use.
        JsonObject login = post("admin_app_login", "username", email, "password", pwd).getAsJsonObject();
        JsonObject rest = login.getAsJsonObject("restaurant");
        rid = rest.get("id").getAsString();
        runique = rest.get("rest_unique_id").getAsString();

        post("add_category", "restaurant_id", rid, "cuisine_name", "Mains");
        // The category list is read back to get the new category's id because add_category's reply
        // is not used. The first entry is taken since Mains is the only category at this point.
        String cid = post("get_cuisine_by_restaurant", "restaurant_id", rid).getAsJsonArray()
                .get(0).getAsJsonObject().get("cuisine_id").getAsString();
        post("add_item", "restaurant_id", rid, "cuisine_id", cid, "dish_name", "Paneer Tikka", "price", "120", "sold_by", "each");
        post("add_item", "restaurant_id", rid, "cuisine_id", cid, "dish_name", "Naan", "price", "30", "sold_by", "each");
        post("add_section", "restaurant_id", rid, "name", "Hall");
        // Same for the section: every table name passed in is added, in the given order, into the
        // one section just made.
        String sid = post("get_all_section", "restaurant_id", rid).getAsJsonArray().get(0).getAsJsonObject().get("id").getAsString();
        for (String t : tables) post("add_table", "restaurant_id", rid, "name", t, "section_id", sid);

        // The cashier is looked up by user name in the waiter list to get its id. If no entry
        // matches, waiterId stays null.
        post("add_new_cashier", "restaurant_id", rid, "username", "ravi", "full_name", "Ravi", "password", "1234", "role", "Cashier");
        for (JsonElement e : post("get_waiters", "restaurant_id", rid).getAsJsonArray()) {
            JsonObject o = e.getAsJsonObject();
            if ("ravi".equals(o.get("user_name").getAsString())) waiterId = o.get("id").getAsString();
        }
        // The device id goes with the cashier's PIN login. A null id is sent as an empty string
        // because URLEncoder.encode throws on null.
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        post("waiter_login", "restaurant_id", rid, "username", waiterId, "password", "1234",
                "checkpin", "true", "device_id", androidId == null ? "" : androidId);

        // Each list is fetched after all server-side changes so the local tables match the server.
        // Each JSON element is mapped with Gson onto the app's model class and stored through a
        // fresh database helper.
        Gson gson = new Gson();
        for (JsonElement e : post("get_cuisine_by_restaurant", "restaurant_id", rid).getAsJsonArray())
            new DBCusines(context).addCusines(gson.fromJson(e, CuisineListPojo.class));
        for (JsonElement e : post("get_all_dish_modifier_new", "restaurant_id", rid).getAsJsonArray())
            new DBDishes(context).addDishes(gson.fromJson(e, DishPojo.class));
        for (JsonElement e : post("payment_mode", "restaurant_id", rid).getAsJsonArray())
            new DBPaymentType(context).addType(gson.fromJson(e, PaymentModePojo.class));
        for (JsonElement e : post("get_all_section", "restaurant_id", rid).getAsJsonArray())
            new DBSection(context).addSection(gson.fromJson(e, SectionPojo.class));
        for (JsonElement e : post("get_alltables", "restaurant_id", rid).getAsJsonArray())
            new DBTable(context).addTable(gson.fromJson(e, TablePojo.class));

        // Writes the session the app reads on start: the restaurant ids, the logged-in cashier and
        // the dine-in view. The type value is the same type_of_business sent at registration.
        M.setRestID(rid, context);
        M.setRestUniqueID(runique, context);
        M.setWaiterid(waiterId, context);
        M.setWaitername("ravi", context);
        M.setType("3", context);
        M.setView(RoleHelper.dinein, context);
        // what the cashier login stores when the outlet has one price list
        M.saveVal(M.priceTakeAway, "price", context);
        M.saveVal(M.priceDineIn, "price", context);
        // Returns the fixture so construction and setup chain in one expression, as in new
        // DineInFixture(server).outlet("T1", "T2").
        return this;
    }

    /**
     * Asks the server for the current table list on each call. It returns the id of the first
     * table with exactly that name, or null when none matches.
     */
    String tableId(String name) throws Exception {
        for (JsonElement e : post("get_alltables", "restaurant_id", rid).getAsJsonArray()) {
            JsonObject t = e.getAsJsonObject();
            if (name.equals(t.get("name").getAsString())) return t.get("id").getAsString();
        }
        return null;
    }

    /** Idles the main looper until the condition holds (bounded: 10 s). */
    static boolean waitFor(BooleanSupplier condition) throws Exception {
        // Each of up to 500 rounds advances the main looper's clock by 20 ms and runs what is due,
        // then checks the condition. It then sleeps 20 ms of real time so work on other threads,
        // such as HTTP calls, can finish. It returns false instead of throwing, so callers wrap it
        // in assertTrue.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return true;
            Thread.sleep(20);
        }
        return false;
    }

    /** Waits for the next activity the app starts and starts it. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Class<T> type) throws Exception {
        // A one-element array, because the lambda cannot assign a local and must hand the matching
        // intent out.
        Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent i;
            // Drains the queue of started activities. Intents for other classes are taken off and
            // dropped, so a screen started in between can no longer be found by a later call.
            while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        // Null when no matching start appears within waitFor's bound; otherwise the screen is
        // built from that very intent so it sees the extras the app put in.
        if (found[0] == null) return null;
        return open(type, found[0]);
    }

    /** Screens started by a test; close() destroys them so they leave EventBus. */
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    /**
     * setup() takes the new screen through create, start, resume and visible, so its views and
     * listeners exist when the test continues. Every controller is kept in opened until close().
     */
    static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        return c.get();
    }

    /**
     * Ends what a test left behind in the process: its screens (EventBus subscribers) and the
     * order statics the dine-in screens set (PlaceOrder.action/orderData, the shared cart lists).
     */
    static void close() {
        // Screens are taken back through pause, stop and destroy in the order they were opened.
        for (ActivityController<?> c : opened) {
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // a screen that already finished itself
            }
        }
        opened.clear();
        // Puts the dine-in statics back to the takeaway action with no order data and empties the
        // shared cart lists. Without this, the next test's order screen would start with lines
        // left here.
        PlaceOrder.action = ItemHelper.plTakeaway;
        PlaceOrder.orderData = null;
        if (AppConst.dishorederlist != null) AppConst.dishorederlist.clear();
        if (AppConst.selidlist != null) AppConst.selidlist.clear();
        if (AppConst.placelist != null) AppConst.placelist.clear();
    }
}
