/*
 * Checks that a cashier's device-code login copies the server's catalogue into the app's local
 * SQLite tables, and that the table screen's drawer Sync brings later changes. backOffice builds a
 * fine-dine brand on the server through OutletFixture posts, reading the password and device code
 * from the server's stub mailbox. deviceLogin then drives the login screens, and the local DB
 * classes are read back to compare. backOffice fills the shared rid and cid fields, so it must run
 * before dishNames or any post that uses them.
 */
package com.brileno.royalpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.brileno.royalpos.database.DBCusines;
import com.brileno.royalpos.database.DBDishes;
import com.brileno.royalpos.database.DBPaymentType;
import com.brileno.royalpos.database.DBTable;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.model.DishPojo;
import com.brileno.royalpos.model.PaymentModePojo;
import com.brileno.royalpos.model.TablePojo;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

/**
 * The catalogue the back office keeps on the server reaches the device's SQLite store. A
 * cashier logs in with the device code the back office mailed (LoginActivity, "device code"), the
 * SyncDialog chain then downloads categories, items, payment modes and tables; later the drawer's
 * Sync entry of the table screen brings the back office's changes.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    BackendServer server;
    OutletFixture office;
    final Context context = RuntimeEnvironment.getApplication();
    /**
     * The outlet id and the Drinks category id, set by backOffice and used later by the DB reads
     * and server posts.
     */
    String rid, cid;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(0);
        AppConst.BASE_URL = server.baseUrl();
        office = new OutletFixture(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The back office: a fine-dine brand with a category, two items, a table, UPI and a cashier. */
    private String backOffice() throws Exception {
        String email = "owner@sync.test";
        office.post("register_brand", "name", "Sync Cafe", "email", email, "phone_number", "9000000003",
                "country", "India", "type_of_business", "3");
        String pwd = mail(email, "password");
        // Logs in as the owner through the API only to learn the outlet id from the response's
        // restaurant object.
        rid = office.post("restaurant_login", "username", email, "password", pwd).getAsJsonObject()
                .getAsJsonObject("restaurant").get("id").getAsString();
        office.post("add_category", "restaurant_id", rid, "cuisine_name", "Drinks");
        // The brand has a single category, so the first entry is Drinks.
        cid = office.post("get_cuisine_by_restaurant", "restaurant_id", rid).getAsJsonArray()
                .get(0).getAsJsonObject().get("cuisine_id").getAsString();
        office.post("add_item", "restaurant_id", rid, "cuisine_id", cid, "dish_name", "Lassi", "price", "60", "sold_by", "each");
        office.post("add_item", "restaurant_id", rid, "cuisine_id", cid, "dish_name", "Chai", "price", "20", "sold_by", "each");
        office.post("add_section", "restaurant_id", rid, "name", "Hall");
        String sid = office.post("get_all_section", "restaurant_id", rid).getAsJsonArray()
                .get(0).getAsJsonObject().get("id").getAsString();
        office.post("add_table", "restaurant_id", rid, "name", "T1", "section_id", sid);
        office.post("add_payment_type", "restaurant_id", rid, "pay_mode_type", "UPI");
        office.post("add_new_cashier", "restaurant_id", rid, "username", "mira", "full_name", "Mira",
                "password", "4321", "role", "Cashier");
        // Adding the cashier is what produces the mail with the device code returned here.
        return mail(email, "device_code");
    }

    /** The latest mail to the address that carries the key. */
    private String mail(String email, String key) throws Exception {
        // Scans every mail in order and keeps overwriting the value, so the last mail holding the
        // key wins; the result is null if none holds it.
        String value = null;
        for (JsonElement e : office.post("stub_mailbox", "email", email).getAsJsonArray()) {
            JsonObject content = e.getAsJsonObject().getAsJsonObject("content");
            if (content.has(key)) value = content.get(key).getAsString();
        }
        return value;
    }

    /** The cashier's device-code login on the app's login screen; returns the screen. */
    private LoginDeviceCodeActivity deviceLogin(String code) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btndevicecode).performClick();
        LoginDeviceCodeActivity screen = OutletFixture.next(LoginDeviceCodeActivity.class);
        assertNotNull(screen);
        ((EditText) screen.findViewById(R.id.etcode)).setText(code);
        screen.findViewById(R.id.btnsignin).performClick();
        return screen;
    }

    private List<String> dishNames() {
        List<String> names = new ArrayList<>();
        // Reads the device's local dishes of the Drinks category, not the server's, which is what
        // the sync tests check.
        for (DishPojo d : new DBDishes(context).getDishes(cid, context, null)) names.add(d.getDishname());
        return names;
    }

    /** The view-choice dialog the login shows once the sync is complete (fine dine). */
    private Dialog chooseView() throws Exception {
        // The wait is not asserted, so a missing dialog shows up as a null or failing lookup in
        // the caller.
        OutletFixture.waitFor(() -> OutletFixture.dialog() != null && OutletFixture.dialog().isShowing()
                && OutletFixture.dialog().findViewById(R.id.tvdinein) != null);
        return OutletFixture.dialog();
    }

    @Test
    public void deviceCodeLoginFillsTheLocalCatalogue() throws Exception {
        String code = backOffice();
        deviceLogin(code);
        assertNotNull(chooseView().findViewById(R.id.tvdinein));

        // The local category table resolves the server's category id to its name, so categories
        // kept their server ids.
        assertEquals("Drinks", new DBCusines(context).getCategorynm(cid));
        List<String> dishes = dishNames();
        assertEquals(2, dishes.size());
        assertTrue(dishes.contains("Lassi") && dishes.contains("Chai"));
        List<TablePojo> tables = new DBTable(context).getAllTables(null);
        assertEquals(1, tables.size());
        assertEquals("T1", tables.get(0).getName());
        List<String> modes = new ArrayList<>();
        for (PaymentModePojo p : new DBPaymentType(context).getPaymenttype()) modes.add(p.getType());
        // Cash and Card were never added by backOffice, yet both are expected next to UPI.
        // Printing the list as the message shows what arrived if the check fails.
        assertTrue(modes.toString(), modes.contains("Cash") && modes.contains("Card") && modes.contains("UPI"));
    }

    @Test
    public void drawerSyncBringsTheBackOfficeChanges() throws Exception {
        String code = backOffice();
        deviceLogin(code);
        chooseView().findViewById(R.id.tvdinein).performClick();
        TableMainActivity main = OutletFixture.next(TableMainActivity.class);
        assertNotNull(main);

        // After the first sync the server gains Coffee and loses Chai. Local data changes only if
        // the drawer sync runs.
        office.post("add_item", "restaurant_id", rid, "cuisine_id", cid, "dish_name", "Coffee", "price", "40", "sold_by", "each");
        String chai = null;
        // The dish id of Chai is found by its name in the server's dish listing, because
        // add_item's reply is not kept.
        for (JsonElement e : office.post("get_all_dish_modifier_new", "restaurant_id", rid).getAsJsonArray())
            if ("Chai".equals(e.getAsJsonObject().get("dishname").getAsString()))
                chai = e.getAsJsonObject().get("dishid").getAsString();
        office.post("delete_item", "restaurant_id", rid, "id", chai);

        // The drawer entry is found by its title text; the click goes to its llrow container.
        View sync = OutletFixture.rowWithText((RecyclerView) main.findViewById(R.id.list_view), R.id.title,
                main.getString(R.string.item_sync));
        assertNotNull(sync);
        sync.findViewById(R.id.llrow).performClick();
        assertTrue(OutletFixture.waitFor(() -> dishNames().contains("Coffee")));
        // Not asserted itself: the size and contents checks below fail if Chai is still stored.
        OutletFixture.waitFor(() -> !dishNames().contains("Chai"));
        List<String> dishes = dishNames();
        // Expects Lassi and Coffee: one dish added and one removed leaves two.
        assertEquals(dishes.toString(), 2, dishes.size());
        assertTrue(dishes.contains("Lassi"));
    }
}
