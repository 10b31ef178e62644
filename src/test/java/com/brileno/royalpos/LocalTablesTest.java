/*
 * Robolectric tests that drive the dine-in tables screen (DineInActivity) and the counter screen
 * (HomeActivity with its PlaceOrder) through real clicks. They then check what the local databases
 * (DBTable, DBOfflineOrder, DBOfflineOrderDetail, DBKP, DBMultiKitchenOrderDetail) and the static
 * cart AppConst.dishorederlist hold. Each test gets a fresh BackendServer on a free port and an
 * outlet with two tables, T1 and T2. The usual sequence is tables() to open the tables screen from
 * the counter, then startTable() to take a free table, then receiveResult() to hand the finished
 * screen's result back to HomeActivity. Some tests also start WaiterService on port 55555 and join
 * it through a plain socket acting as a kitchen display.
 */
package com.brileno.royalpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;

import com.brileno.royalpos.DineInOffline.OfflineOrderDetailActivity;
import com.brileno.royalpos.database.DBCusines;
import com.brileno.royalpos.database.DBKP;
import com.brileno.royalpos.database.DBMultiKitchenOrderDetail;
import com.brileno.royalpos.database.DBOfflineOrder;
import com.brileno.royalpos.database.DBOfflineOrderDetail;
import com.brileno.royalpos.database.DBPaymentType;
import com.brileno.royalpos.database.DBTable;
import com.brileno.royalpos.dialog.TokenPayDialog;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.model.DishOrderPojo;
import com.brileno.royalpos.model.OfflineOrder;
import com.brileno.royalpos.ordermaster.LocalOrderListActivity;
import com.brileno.royalpos.print.KPCategoryMainActivity;
import com.brileno.royalpos.print.KitchenPrintActivity;
import com.brileno.royalpos.print.PrintActivity;
import com.brileno.royalpos.print.PrintMainActivity;
import com.brileno.royalpos.print.PrinterSettings;
import com.brileno.royalpos.ui.chips.ChipCloud;
import com.brileno.royalpos.universalprinter.Globals;
import com.brileno.royalpos.universalprinter.KitchenGlobals;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;

import de.greenrobot.event.EventBus;

import backend.BackendServer;
import backend.Store;

/**
 * Local (offline) tables in DineInActivity: start, merge, split, the kitchen display following
 * a table's lines; upload of the finished order.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalTablesTest {
    /**
     * Backend the app talks to during the test; it is started in setUp and stopped last in
     * tearDown.
     */
    BackendServer server;
    /**
     * Fixture for the outlet with tables T1 and T2; it supplies the context, the restaurant id
     * (rid), table ids and posts to the backend.
     */
    DineInFixture fx;
    /**
     * Controller of the LAN service; only lanKitchenDisplay sets it, so it stays null in every
     * other test and tearDown checks for that.
     */
    org.robolectric.android.controller.ServiceController<com.brileno.royalpos.services.WaiterService> lan;
    /**
     * Socket joined to the LAN service on port 55555 by lanKitchenDisplay; it is null unless that
     * helper ran.
     */
    Socket display;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the OS pick a free port, and AppConst.BASE_URL is a static the app reads, so
        // it is pointed at this server before the fixture or any screen issues a request.
        server = BackendServer.start(0);
        AppConst.BASE_URL = server.baseUrl();
        // The outlet has exactly two tables; dineIn() waits for the active and free lists to hold
        // two rows between them, so adding a table here would change that wait.
        fx = new DineInFixture(server).outlet("T1", "T2");
        // the home screen that starts DineInActivity brings the local tables up to date first
        new DBCusines(fx.context).checkField();
    }

    @After
    public void tearDown() throws Exception {
        // The socket and the service are closed only when a test created them, and the server is
        // stopped last.
        DineInFixture.close();
        if (display != null) display.close();
        if (lan != null) lan.destroy();
        server.stop();
    }

    private DineInActivity dineIn() throws Exception {
        // Opens the tables screen directly rather than from the counter, with no intent.
        return dineIn(null);
    }

    private DineInActivity dineIn(Intent intent) throws Exception {
        // The intent, when given, is the one HomeActivity started; the wait below returns only
        // once both adapters exist and list T1 and T2 between them.
        DineInActivity a = DineInFixture.open(DineInActivity.class, intent);
        // the default table view lists active and free tables apart
        assertTrue(DineInFixture.waitFor(() -> a.rv.getAdapter() != null && a.rvinactive.getAdapter() != null
                && a.rv.getAdapter().getItemCount() + a.rvinactive.getAdapter().getItemCount() == 2));
        // The screen is returned only after the assertion above has passed.
        return a;
    }

    /** Taps the free table at pos, enters two guests and returns the result DineInActivity hands back. */
    private String startTable(int pos) throws Exception {
        // Uses a freshly opened tables screen.
        return startTable(dineIn(), pos);
    }

    private String startTable(DineInActivity a, int pos) throws Exception {
        // Taps a row of the free-tables list; in these tests position 0 is T1, as
        // startLocalTableOrder checks.
        DineInTest.tapRow(a.rvinactive, pos, R.id.lltbl);
        // The guest-count dialog opened by the tap is the most recent dialog.
        Dialog members = ShadowDialog.getLatestDialog();
        ((EditText) members.findViewById(R.id.etno)).setText("2");
        // Confirming two guests makes the screen finish; the asserts below require RESULT_OK and
        // an "orderid" extra in the result.
        members.findViewById(R.id.tvyes).performClick();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // Returns the new local order's id. When the screen was started from the counter, the
        // caller must still pass this result to HomeActivity with receiveResult.
        return shadowOf(a).getResultIntent().getStringExtra("orderid");
    }

    /** A KOT line of a menu dish, kept with the local order as the order screen keeps it. */
    private void addLine(String orderid, String name, String qty, String price) throws Exception {
        // Builds the line directly and stores it without going through the order screen.
        DishOrderPojo d = new DishOrderPojo();
        // Takes the dish id from the backend's dish list by name. If no dish has that name the id
        // is left unset; if several match, the last one wins.
        for (com.google.gson.JsonElement e : fx.post("get_all_dish_modifier_new", "restaurant_id", fx.rid).getAsJsonArray())
            if (name.equals(e.getAsJsonObject().get("dishname").getAsString()))
                d.setDishid(e.getAsJsonObject().get("dishid").getAsString());
        d.setDishname(name);
        d.setQty(qty);
        // The price is given as total, per-dish and without-tax, all equal, so the stored line
        // carries no tax.
        d.setPrice(price);
        d.setPriceperdish(price);
        d.setPrice_without_tax(price);
        d.setPriceper_without_tax(price);
        d.setSold_by("each");
        d.setPrenm("");
        // Stores the line under the given local order id.
        new DBOfflineOrderDetail(fx.context).addOrderDetail(d, orderid, 1);
    }

    @Test
    public void startLocalTableOrder() throws Exception {
        // Position 0 of the free list is expected to be T1, and the asserts check that table.
        String orderid = startTable(0);
        String t1 = fx.tableId("T1");
        assertEquals(AppConst.tbl_active_status, new DBTable(fx.context).getTableStatus(t1));
        assertEquals(orderid, new DBOfflineOrder(fx.context).getOrderByTbl(t1));
        // "2" is the guest count typed in startTable.
        assertEquals("2", new DBOfflineOrder(fx.context).getOrderData(orderid).getNo_of_people());
    }

    /** The counter screen's table button: the tables screen, started for result, and what it hands back. */
    private DineInActivity tables(HomeActivity home, ShadowActivity.IntentForResult[] started) throws Exception {
        // The counter's table button starts the tables screen for a result.
        home.findViewById(R.id.ivtable).performClick();
        // The started intent goes into started[0], an out-parameter, so the caller can later pass
        // the same intent to receiveResult.
        started[0] = shadowOf(home).getNextStartedActivityForResult();
        // The counter expects results for this request code only.
        assertEquals(PlaceOrder.DINEIN_INTENT, started[0].requestCode);
        // Opening the tables screen with the exact intent the counter built gives it the same
        // extras it gets on the device.
        return dineIn(started[0].intent);
    }

    /** From the counter screen, T1 started from its table button and handed back; the new local order's id. */
    private String tableStartedAtTheCounter(HomeActivity home) throws Exception {
        // One-slot array that tables() fills with the started intent.
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        DineInActivity a = tables(home, started);
        String orderid = startTable(a, 0);
        // Hands the finished tables screen's result to HomeActivity, which loads the new table
        // order into the counter.
        shadowOf(home).receiveResult(started[0].intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        return orderid;
    }

    /** A variation category set on the Paneer Tikka in the back office; {@code fields}: its JSON after the restaurant id. */
    private void variationOnPaneer(String category, String fields) throws Exception {
        // The body is joined as text, so fields must be JSON object members without a leading
        // comma. For example, "\"category_name\":\"Size\"" gives
        // {"restaurant_id":"<rid>","category_name":"Size"}.
        fx.postJson("add_variation", com.google.gson.JsonParser.parseString("{\"restaurant_id\":\"" + fx.rid + "\"," + fields + "}").getAsJsonObject());
        // Reads the dish straight from the server's store to get its id and cuisine.
        JsonObject paneer = server.store().find(Store.ITEMS, "dish_name", "Paneer Tikka");
        // Re-posts the dish's name and cuisine together with modifier_cat_id, the id of the
        // variation category just added, found by its category_name.
        fx.post("update_item", "restaurant_id", fx.rid, "id", Store.str(paneer, "id"), "dish_name", "Paneer Tikka",
                "cuisine_id", Store.str(paneer, "cuisine_id"), "modifier_cat_id", Store.str(server.store().find(Store.VARIATIONS, "category_name", category), "id"));
    }

    /** The Paneer Tikka added from the counter's dishes with the first option of its {@code category}. */
    private static void addPaneerWithItsFirstOption(RecyclerView dishes, String category) throws Exception {
        // Finds the dish row by its shown name, so the row's position does not matter.
        OutletFixture.rowWithText(dishes, R.id.tvdishname, "Paneer Tikka").findViewById(R.id.lladd).performClick();
        Dialog detail = ShadowDialog.getLatestDialog();
        // The options of the category appear in the detail dialog only after loading, hence the
        // wait for option 0.
        assertTrue(DineInFixture.waitFor(() -> CounterSaleTest.option(detail, category, 0) != null));
        CounterSaleTest.option(detail, category, 0).performClick();
        // Adds the dish with the chosen option to the cart.
        detail.findViewById(R.id.custadd).performClick();
    }

    @Test
    public void counterTableOrderKotAndBillFreesTable() throws Exception {
        // The counter screen; its PlaceOrder holds the cart views used below.
        HomeActivity home = DineInFixture.open(HomeActivity.class, null);
        PlaceOrder po = home.placeOrder;
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        DineInActivity a = tables(home, started);
        String orderid = startTable(a, 0);
        // From here the counter's cart belongs to T1's new local order.
        shadowOf(home).receiveResult(started[0].intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());

        // Naan and Paneer Tikka to the kitchen
        androidx.recyclerview.widget.RecyclerView dishes = po.getView().findViewById(R.id.rvdish);
        // Adds rows 0 and 1 of the dish list, Naan and Paneer Tikka as the comment above says.
        DineInTest.tapRow(dishes, 0, R.id.lladd);
        DineInTest.tapRow(dishes, 1, R.id.lladd);
        // AppConst.dishorederlist is the static cart shared across screens, so its size shows both
        // taps have landed.
        assertTrue(DineInFixture.waitFor(() -> AppConst.dishorederlist.size() == 2));
        // Sending the KOT stores both lines under the order and one KOT record.
        po.getView().findViewById(R.id.btnkot).performClick();
        assertEquals(2, new DBOfflineOrderDetail(fx.context).orderDetail(orderid, fx.context).size());
        assertEquals(1, new DBKP(fx.context).getList().size());
        // Lines already sent are no longer marked new.
        assertFalse(AppConst.dishorederlist.get(0).isnew());

        // the table shows active; tapping it brings its order back to the counter screen
        a = tables(home, started);
        // T1 is now the only row in the active list.
        assertEquals(1, a.rv.getAdapter().getItemCount());
        // Tapping the active row finishes the tables screen with T1's order as its result.
        DineInTest.tapRow(a.rv, 0, R.id.lltable);
        shadowOf(home).receiveResult(started[0].intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        // The cart is reloaded with the two sent lines.
        assertEquals(2, AppConst.dishorederlist.size());

        // the bill paid in cash closes the local order and frees the table
        po.getView().findViewById(R.id.btnpay).performClick();
        // The latest dialog is not taken as the pay dialog; instead every shown dialog is scanned,
        // and the last TokenPayDialog still showing is kept.
        TokenPayDialog pay = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof TokenPayDialog && d.isShowing()) pay = (TokenPayDialog) d;
        // Index of the first payment type named Cash, ignoring case; it is used as the chip
        // position, so the chips are taken to follow the order of getPaymenttype().
        int cash = 0;
        while (!"Cash".equalsIgnoreCase(new DBPaymentType(fx.context).getPaymenttype().get(cash).getType())) cash++;
        ((ChipCloud) pay.findViewById(R.id.chip_cloud)).setSelectedChip(cash);
        ((EditText) pay.findViewById(R.id.editText)).setText("200");
        // The 200 in cash is more than the bill, so the bill is covered in full.
        pay.findViewById(R.id.btndone).performClick();
        // Paying is awaited until the order's status is "3", the value this test treats as closed.
        assertTrue(DineInFixture.waitFor(() -> "3".equals(new DBOfflineOrder(fx.context).getOrderData(orderid).getOrder_status())));

        OfflineOrder closed = new DBOfflineOrder(fx.context).getOrderData(orderid);
        assertEquals("3", closed.getOrder_status());
        // 150.00 is the total of the two lines sent in the KOT, with nothing taken off or added.
        assertEquals("150.00", closed.getGrand_total());
        assertEquals(AppConst.tbl_inactive_status, new DBTable(fx.context).getTableStatus(fx.tableId("T1")));
        // Closing the bill also empties the shared cart.
        assertTrue(AppConst.dishorederlist.isEmpty());
    }

    /** A local table's new line saved with the custom discount chip and no percentage typed: saved without a discount. */
    @Test
    public void lineSavedWithAnEmptyCustomDiscountHasNoDiscount() throws Exception {
        // Turns on item-wise discount on the backend; synced() must run before the counter opens
        // so the device has the setting.
        fx.post("stub_outlet_settings", "restaurant_id", fx.rid, "allow_item_wise_discount", "enable");
        synced();
        HomeActivity home = DineInFixture.open(HomeActivity.class, null);
        // T1 is started from the counter and its order is loaded into the cart.
        tableStartedAtTheCounter(home);
        DineInTest.tapRow(home.placeOrder.getView().findViewById(R.id.rvdish), 0, R.id.lladd);
        assertTrue(DineInFixture.waitFor(() -> AppConst.dishorederlist.size() == 1));
        // Tapping the cart row opens its edit dialog.
        DineInTest.tapRow(home.placeOrder.getView().findViewById(R.id.rvcart), 0, R.id.llitem);
        Dialog edit = ShadowDialog.getLatestDialog();
        // Chooses percentage mode before picking the custom chip.
        edit.findViewById(R.id.rbper).performClick();
        ((ChipCloud) edit.findViewById(R.id.cc_disc)).setSelectedChip(4);   // custom
        // Saves with no percentage typed.
        edit.findViewById(R.id.btnsave).performClick();
        assertFalse(edit.isShowing());
        // Passes when the line has no total discount or a total discount of zero or less.
        assertFalse(AppConst.dishorederlist.get(0).getTot_disc() != null && Double.parseDouble(AppConst.dishorederlist.get(0).getTot_disc()) > 0);
    }

    /** A local table's line of two Paneer Tikka, Large: its edit dialog closed unsaved leaves the line's Large count as it was. */
    @Test
    public void variationLineEditClosedUnsavedKeepsItsVariationCount() throws Exception {
        // A Size category with a single option, Large, priced 20.
        variationOnPaneer("Size", "\"category_name\":\"Size\",\"pref_category_data\":[{\"pref_name\":\"Large\",\"pref_price\":\"20\"}]");
        synced();
        HomeActivity home = DineInFixture.open(HomeActivity.class, null);
        tableStartedAtTheCounter(home);
        RecyclerView dishes = home.placeOrder.getView().findViewById(R.id.rvdish);
        // Lays out the list so rowWithText can find its rows.
        DineInTest.layout(dishes);
        addPaneerWithItsFirstOption(dishes, "Size");
        assertTrue(DineInFixture.waitFor(() -> AppConst.dishorederlist.size() == 1));
        RecyclerView cart = home.placeOrder.getView().findViewById(R.id.rvcart);
        // Raises the line to quantity 2.
        DineInTest.tapRow(cart, 0, R.id.imgdinc);
        assertTrue(DineInFixture.waitFor(() -> "2".equals(AppConst.dishorederlist.get(0).getQty())));
        // Keeps whatever Large count the raise produced; the test only checks that the value does
        // not change.
        String large = AppConst.dishorederlist.get(0).getVarPojoList().get(0).getQuantity();
        DineInTest.tapRow(cart, 0, R.id.llitem);
        // Closes the edit dialog without saving.
        ShadowDialog.getLatestDialog().findViewById(R.id.ivclose).performClick();
        // Runs pending main-thread work so any change from closing the dialog would show before
        // the assert.
        OutletFixture.idle();
        assertEquals(large, AppConst.dishorederlist.get(0).getVarPojoList().get(0).getQuantity());
    }

    /** A sent line with a topping (Cheese, 15), raised by one with the device's edit-quantity switch on, keeps 2 x 15 for it. */
    @Test
    public void raisedSentLineKeepsItsToppingsLineTotal() throws Exception {
        // A multi-choice Toppings category with one option, Cheese, priced 15.
        variationOnPaneer("Toppings", "\"category_name\":\"Toppings\",\"pref_type\":\"Multi\",\"pref_category_data\":[{\"pref_name\":\"Cheese\",\"pref_price\":\"15\"}]");
        synced();
        // Flips the device's edit-quantity switch in the printer settings; the click is expected
        // to turn it on.
        DineInFixture.open(PrinterSettings.class, null).findViewById(R.id.sweditqty).performClick();
        HomeActivity home = DineInFixture.open(HomeActivity.class, null);
        PlaceOrder po = home.placeOrder;
        String orderid = tableStartedAtTheCounter(home);
        addPaneerWithItsFirstOption(po.getView().findViewById(R.id.rvdish), "Toppings");
        po.getView().findViewById(R.id.btnkot).performClick();
        // The line has been sent and is no longer new.
        assertTrue(DineInFixture.waitFor(() -> AppConst.dishorederlist.size() == 1 && !AppConst.dishorederlist.get(0).isnew()));

        // Raises the sent line by one and sends the KOT again.
        DineInTest.tapRow(po.getView().findViewById(R.id.rvcart), 0, R.id.imgdinc);
        po.getView().findViewById(R.id.btnkot).performClick();
        DishOrderPojo line = new DBOfflineOrderDetail(fx.context).orderDetail(orderid, fx.context).get(0);
        assertEquals("2", line.getQty());
        // The topping amount follows the quantity: 2 x 15 = 30.
        assertEquals(30.0, Double.parseDouble(line.getVarPojoList().get(0).getAmount()), 0.001);
    }

    /** Change table and a new sitting submitted empty: each error shows under its field. */
    @Test
    public void emptyNewTableAndSittingAreMarkedOnTheirFields() throws Exception {
        HomeActivity home = DineInFixture.open(HomeActivity.class, null);
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        // T1 is started, but its result is not handed back to the counter; only the table's active
        // state is needed.
        startTable(tables(home, started), 0);
        DineInActivity a = tables(home, started);
        // The change-table button on T1's active row opens a dialog asking for the new table.
        DineInTest.tapRow(a.rv, 0, R.id.btnchange);
        // The dialog's own submit button shares the id btnchange; it is tapped with the new-table
        // field left empty.
        assertEquals(a.getString(R.string.txt_table_not_select), markedEmpty(R.id.btnchange, R.id.etnewtbl));
        // Opens the new-sitting dialog from the tables screen.
        a.findViewById(R.id.btnaddcustom).performClick();
        assertEquals(a.getString(R.string.empty_field), markedEmpty(R.id.btnsubmit, R.id.etsitting));
    }

    /** Taps the latest dialog's submit: the error its field's box shows. */
    private static String markedEmpty(int submit, int field) {
        // The dialog opened by the last tap.
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(submit).performClick();
        // The EditText sits in an inner frame of the TextInputLayout, so two getParent() calls
        // reach the layout that holds the error.
        return ((TextInputLayout) d.findViewById(field).getParent().getParent()).getError().toString();
    }

    /** An open-price, open-name dish on a local table keeps its typed name once its KOT is sent. */
    @Test
    public void openNameLineKeepsItsTypedNameAfterItsKot() throws Exception {
        // The backend id of Naan, used to set its item settings.
        String naan = Store.str(server.store().find(Store.ITEMS, "dish_name", "Naan"), "id");
        // Turns on open price and open dish name for Naan.
        fx.post("stub_item_settings", "restaurant_id", fx.rid, "item_id", naan, "allow_open_price", "true", "allow_open_dish_name", "true");
        // the drawer's Sync brings the setting to this device
        synced();
        HomeActivity home = DineInFixture.open(HomeActivity.class, null);
        PlaceOrder po = home.placeOrder;
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        DineInActivity a = tables(home, started);
        startTable(a, 0);
        shadowOf(home).receiveResult(started[0].intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        androidx.recyclerview.widget.RecyclerView dishes = po.getView().findViewById(R.id.rvdish);
        // Lays out the list so the Naan row can be found by its text.
        DineInTest.layout(dishes);
        OutletFixture.rowWithText(dishes, R.id.tvdishname, "Naan").findViewById(R.id.lladd).performClick();
        // The helper fills the open price and name; after the KOT, the cart is expected to show
        // "Naan (Butter)".
        DineInTest.keyedAt45AsButter();
        po.getView().findViewById(R.id.btnkot).performClick();
        // Lets the cart refresh after the KOT before it is searched.
        OutletFixture.idle();
        assertNotNull(CounterSaleTest.shown(po.getView().findViewById(R.id.rvcart), R.id.tvdishname, "Naan (Butter)"));
    }

    @Test
    public void kotPrintsALabelForTheDishOfTheLabelPrintersCategory() throws Exception {
        // StringBuffer is synchronized; the accept thread appends to it while the test thread
        // reads it.
        StringBuffer printed = new StringBuffer();
        // A loopback socket on a free port, with a backlog of 5, that receives what the label
        // printer is sent.
        try (ServerSocket printer = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
            Thread t = new Thread(() -> {
                // Accepts one connection and reads until the sender closes it.
                try (Socket s = printer.accept(); InputStream in = s.getInputStream()) {
                    byte[] buf = new byte[4096];
                    // ISO-8859-1 maps each byte to one char, so any printed bytes survive the
                    // conversion to text.
                    for (int n; (n = in.read(buf)) > 0; ) printed.append(new String(buf, 0, n, StandardCharsets.ISO_8859_1));
                } catch (Exception ignored) {
                }
            });
            // Daemon, so a thread still blocked in accept does not keep the JVM running after the
            // test.
            t.setDaemon(true);
            // Started before the printer is set up, so the socket is ready to accept when the KOT
            // is sent.
            t.start();
            // "KOT label" on, and the label printer set up for the Mains category and dine-in
            PrinterSettings ps = Robolectric.buildActivity(PrinterSettings.class).setup().get();
            ps.findViewById(R.id.swkotlabel).performClick();
            ps.findViewById(R.id.llkotlabel).performClick();
            // Opens the category screen with the intent the settings screen started.
            KPCategoryMainActivity kp = Robolectric.buildActivity(KPCategoryMainActivity.class, shadowOf(ps).getNextStartedActivity()).setup().get();
            // Ticks the first category row, Mains according to the comment above.
            OutletFixture.row(kp.findViewById(R.id.lvcat), 0).findViewById(R.id.cb).performClick();
            kp.findViewById(R.id.deviceSelectEthernet).performClick();
            ((EditText) kp.findViewById(R.id.deviceIP)).setText("127.0.0.1");
            ((EditText) kp.findViewById(R.id.devicePort)).setText("" + printer.getLocalPort());
            // Turns on the label printer for dine-in orders.
            kp.findViewById(R.id.cbdinein).performClick();
            // Saves the ethernet address and port typed above.
            kp.findViewById(R.id.saveAndClose).performClick();

            HomeActivity home = DineInFixture.open(HomeActivity.class, null);
            ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
            DineInActivity a = tables(home, started);
            startTable(a, 0);
            shadowOf(home).receiveResult(started[0].intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
            DineInTest.tapRow(home.placeOrder.getView().findViewById(R.id.rvdish), 0, R.id.lladd);
            DineInTest.tapRow(home.placeOrder.getView().findViewById(R.id.rvdish), 1, R.id.lladd);
            // Sends Naan and Paneer Tikka in one KOT.
            home.placeOrder.getView().findViewById(R.id.btnkot).performClick();

            // The KOT starts a KitchenPrintActivity for the label; its "printerid" extra is
            // expected to be "-1".
            KitchenPrintActivity label = DineInFixture.next(KitchenPrintActivity.class);
            assertEquals("-1", label.getIntent().getStringExtra("printerid"));
            // Waits for the printed bytes to reach the socket; one label is expected for each
            // dish.
            assertTrue(DineInFixture.waitFor(() -> printed.toString().contains("1 X Naan")));
            assertTrue(printed.toString().contains("1 X Paneer Tikka"));
        } finally {
            // KitchenGlobals.deviceType is static and survives into later tests in the same JVM,
            // so it is put back to 0.
            KitchenGlobals.deviceType = 0;
        }
    }

    /** The lines of the local order that the kitchen display (DBMultiKitchenOrderDetail) holds with this detail id. */
    private int onKitchenDisplay(String detailId) {
        // Reads the kitchen-display table directly rather than through the app.
        android.database.sqlite.SQLiteDatabase db = new DBMultiKitchenOrderDetail(fx.context).getReadableDatabase();
        // The detail id is passed as a query argument, not joined into the SQL.
        try (android.database.Cursor c = db.rawQuery("SELECT * FROM " + DBMultiKitchenOrderDetail.TBL_KORDER_Detail
                + " WHERE " + DBMultiKitchenOrderDetail.KEY_DETAIL_ID + "=?", new String[]{detailId})) {
            // 1 while the line is on the display and 0 once it is dropped.
            return c.getCount();
        }
    }

    /**
     * The LAN server (WaiterService) started from the printer settings' Connect, and a kitchen
     * display joined to it: what the display is sent, line by line.
     */
    private java.io.BufferedReader lanKitchenDisplay() throws Exception {
        // Port 55555 may still be held by an earlier test's service, so this waits for it to be
        // free.
        OutletFixture.awaitPortFree(55555);
        // Creates the service but does not start it yet; startCommand follows once Connect has
        // been tapped.
        lan = Robolectric.buildService(com.brileno.royalpos.services.WaiterService.class).create();
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        // Builds a running-service record for WaiterService, used both for binding and for the
        // running-services list.
        android.app.ActivityManager.RunningServiceInfo running = new android.app.ActivityManager.RunningServiceInfo();
        running.service = new android.content.ComponentName(app, com.brileno.royalpos.services.WaiterService.class);
        // Any bind to that component receives the created service's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(running.service, lan.get().onBind(null));
        ((android.net.wifi.WifiManager) app.getSystemService(android.content.Context.WIFI_SERVICE)).setWifiEnabled(true);
        // Connect on the printer settings screen is expected to start WaiterService.
        DineInFixture.open(PrinterSettings.class, null).findViewById(R.id.tvconnect).performClick();
        assertEquals(running.service, shadowOf(app).getNextStartedService().getComponent());
        // Delivers the start to the service with flags 0 and start id 1.
        lan.startCommand(0, 1);
        // From here the ActivityManager reports WaiterService as running.
        shadowOf((android.app.ActivityManager) app.getSystemService(android.content.Context.ACTIVITY_SERVICE)).setServices(java.util.Collections.singletonList(running));
        // At most 300 tries, 50 ms apart: roughly 15 seconds of waiting for the service to listen.
        for (int i = 0; i < 300 && display == null; i++) {
            try {
                display = new Socket(InetAddress.getLoopbackAddress(), 55555);
            } catch (java.io.IOException notYet) {
                Thread.sleep(50);
            }
        }
        // A 10-second read timeout makes readLine throw instead of blocking forever.
        display.setSoTimeout(10000);
        // Each message to the display arrives as one line of text.
        return new java.io.BufferedReader(new java.io.InputStreamReader(display.getInputStream()));
    }

    /** The next list of new orders the display is sent. */
    private static String newOrders(java.io.BufferedReader display) throws Exception {
        // Skips lines until one contains the getDataResponse key in quotes, for example
        // "\"<key>\"" inside the JSON.
        for (String line; (line = display.readLine()) != null; )
            if (line.contains("\"" + com.brileno.royalpos.helper.KitchenHelper.getDataResponse + "\"")) return line;
        // An empty string means the stream ended first; it contains no dish name.
        return "";
    }

    @Test
    public void kitchenDisplayFollowsTheTablesCancelledAndServedLines() throws Exception {
        HomeActivity home = DineInFixture.open(HomeActivity.class, null);
        // The LAN server and display are joined before any table is started.
        java.io.BufferedReader lanDisplay = lanKitchenDisplay();
        PlaceOrder po = home.placeOrder;
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        DineInActivity a = tables(home, started);
        String orderid = startTable(a, 0);
        shadowOf(home).receiveResult(started[0].intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        androidx.recyclerview.widget.RecyclerView dishes = po.getView().findViewById(R.id.rvdish);
        DineInTest.tapRow(dishes, 0, R.id.lladd);
        DineInTest.tapRow(dishes, 1, R.id.lladd);
        po.getView().findViewById(R.id.btnkot).performClick();
        // Detail ids exist once the KOT has stored the lines.
        String first = AppConst.dishorederlist.get(0).getOrderdetailid();
        String second = AppConst.dishorederlist.get(1).getOrderdetailid();
        // the KOT reaches the kitchen display, and the LAN display is sent it at once
        assertEquals(1, onKitchenDisplay(first));
        String name = AppConst.dishorederlist.get(0).getDishname(), other = AppConst.dishorederlist.get(1).getDishname();
        // Reads until the first new-orders message and expects it to list the first dish.
        assertTrue(newOrders(lanDisplay).contains(name));

        // the cashier cancels the first line: the display drops it
        androidx.recyclerview.widget.RecyclerView cart = po.getView().findViewById(R.id.rvcart);
        // Deletes the first cart row and confirms on the alert.
        DineInTest.tapRow(cart, 0, R.id.ivdel);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The outcome of the wait is not asserted; the display checks below carry the test.
        DineInFixture.waitFor(() -> AppConst.dishorederlist.size() == 1);
        assertEquals(0, onKitchenDisplay(first));
        assertEquals(1, onKitchenDisplay(second));
        String orders;
        while ((orders = newOrders(lanDisplay)).contains(name)) ;
        // That list must still hold the second dish.
        assertTrue(orders.contains(other));
        // and the cancelled line gets a cancel KOT, kept in the KOT list
        JSONObject cancelKot = new JSONObject(new DBKP(fx.context).getList().get(0).getData());
        assertEquals(fx.context.getString(R.string.cancel_order_kot), cancelKot.getString("status"));
        // The cancel KOT carries only the cancelled line.
        assertEquals(1, cancelKot.getJSONArray("item").length());
        assertEquals(name, cancelKot.getJSONArray("item").getJSONObject(0).getString("name"));

        // the kitchen serves the other (WaiterService's report): the table's line shows it
        new DBOfflineOrderDetail(fx.context).updateItemStatus("2", second);
        // Posts the same "kdsstatus" string plus JSON that the counter listens for on EventBus.
        EventBus.getDefault().post("kdsstatus" + new org.json.JSONObject().put("new_status", "2")
                .put("detail_id", second).put("order_id", orderid));
        // Lays out the cart so the row's view holder exists.
        DineInTest.layout(cart);
        android.widget.TextView status = cart.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvstatus);
        // The row shows the status_2 text in upper case.
        assertEquals(home.getString(R.string.status_2).toUpperCase(), status.getText().toString());
    }

    @Test
    public void activeLocalTableRowShowsNoPinLabelOrAcceptButton() throws Exception {
        startTable(0);
        // Row 0 of the active list is T1, just started.
        View row = OutletFixture.row(dineIn().rv, 0);
        assertEquals(View.GONE, row.findViewById(R.id.tvpin).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.llaccept).getVisibility());
    }

    @Test
    public void mergeTableIntoActiveTable() throws Exception {
        // Gives T1's order a line before the merge.
        addLine(startTable(0), "Naan", "1", "30");
        DineInActivity a = dineIn();
        // The merge button on T1's active row opens a dialog listing the other tables.
        DineInTest.tapRow(a.rv, 0, R.id.btnmerge);
        Dialog merge = ShadowDialog.getLatestDialog();
        ListView lv = merge.findViewById(R.id.lvtable);
        // Builds row 0 straight from the list adapter and taps it; T2 is the only other table.
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.ll).performClick();
        merge.findViewById(R.id.btnsubmit).performClick();

        String t1 = fx.tableId("T1"), t2 = fx.tableId("T2");
        DBTable db = new DBTable(fx.context);
        // Merging marks T2 active as well.
        assertEquals(AppConst.tbl_active_status, db.getTableStatus(t2));
        // T2 points to its main table by name, "T1", not by id.
        assertEquals("T1", db.getMainTableMerge(t2));
        // T1's merge list holds T2's id.
        assertTrue(db.getMergeTbl(t1).contains(t2));
    }

    /** T1 started at the counter with both dishes sent to the kitchen, T2 merged into it, T1's order back in the cart. */
    private PlaceOrder mergedTableOrder(HomeActivity home) throws Exception {
        // One-slot array that tables() fills with the started intent.
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        DineInActivity a = tables(home, started);
        startTable(a, 0);
        shadowOf(home).receiveResult(started[0].intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        PlaceOrder po = home.placeOrder;
        DineInTest.tapRow(po.getView().findViewById(R.id.rvdish), 0, R.id.lladd);
        DineInTest.tapRow(po.getView().findViewById(R.id.rvdish), 1, R.id.lladd);
        // Both dishes are sent before the merge.
        po.getView().findViewById(R.id.btnkot).performClick();
        a = tables(home, started);
        // The tables screen is opened again; T1 is its only active row.
        DineInTest.tapRow(a.rv, 0, R.id.btnmerge);
        Dialog merge = ShadowDialog.getLatestDialog();
        ListView lv = merge.findViewById(R.id.lvtable);
        // Selects T2, the only other table, as the table to merge.
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.ll).performClick();
        merge.findViewById(R.id.btnsubmit).performClick();
        // Taps T1 on the same screen to hand its order back to the counter.
        DineInTest.tapRow(a.rv, 0, R.id.lltable);
        shadowOf(home).receiveResult(started[0].intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        // After the merge T2 is active as well.
        assertEquals(AppConst.tbl_active_status, new DBTable(fx.context).getTableStatus(fx.tableId("T2")));
        return po;
    }

    @Test
    public void mergedTableIsFreedWhenTheBillIsPaidOnTheSplitScreen() throws Exception {
        PlaceOrder po = mergedTableOrder(DineInFixture.open(HomeActivity.class, null));
        // Opens the split choice and picks split.
        po.getView().findViewById(R.id.btnsplit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnsplit).performClick();
        LinearLayout rows = DineInFixture.next(SplitActivity.class).findViewById(R.id.llsplit);
        ((LinearLayout) rows.getChildAt(0)).getChildAt(5).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btncontinue).performClick();
        ((LinearLayout) rows.getChildAt(0)).getChildAt(5).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnnew).performClick();
        assertEquals(AppConst.tbl_inactive_status, new DBTable(fx.context).getTableStatus(fx.tableId("T1")));
        assertEquals(AppConst.tbl_inactive_status, new DBTable(fx.context).getTableStatus(fx.tableId("T2")));
    }

    @Test
    public void mergedTableIsFreedWhenEveryItemIsPaidInSplitBills() throws Exception {
        HomeActivity home = DineInFixture.open(HomeActivity.class, null);
        // Opens the split-bill screen, started for a result from the counter.
        mergedTableOrder(home).getView().findViewById(R.id.btnsplitbill).performClick();
        // Opens SplitBillActivity with the intent the counter started.
        SplitBillActivity sb = DineInFixture.open(SplitBillActivity.class, shadowOf(home).getNextStartedActivityForResult().intent);
        RecyclerView items = sb.findViewById(R.id.rvitems);
        // Puts item 0 into a bill, then item 1 into the next.
        OutletFixture.row(items, 0).findViewById(R.id.ll).performClick();
        sb.findViewById(R.id.btnadd).performClick();
        OutletFixture.row(items, 1).findViewById(R.id.ll).performClick();
        // Next shows the bills in a dialog.
        sb.findViewById(R.id.btnnext).performClick();
        LinearLayout bills = ShadowDialog.getLatestDialog().findViewById(R.id.ll);
        // Charges the bill at position 0 twice; both tables are expected to be free afterwards.
        bills.getChildAt(0).findViewById(R.id.btncharge).performClick();
        bills.getChildAt(0).findViewById(R.id.btncharge).performClick();
        assertEquals(AppConst.tbl_inactive_status, new DBTable(fx.context).getTableStatus(fx.tableId("T1")));
        assertEquals(AppConst.tbl_inactive_status, new DBTable(fx.context).getTableStatus(fx.tableId("T2")));
    }

    @Test
    public void splitMovesItemsToFreeTable() throws Exception {
        // T1's new local order.
        String orderid = startTable(0);
        // One line of three Paneer Tikka at 120.
        addLine(orderid, "Paneer Tikka", "3", "120");
        DineInActivity a = dineIn();
        DineInTest.tapRow(a.rv, 0, R.id.btnsplit);
        Dialog split = ShadowDialog.getLatestDialog();
        LinearLayout rows = split.findViewById(R.id.lv);
        ((TextInputLayout) rows.getChildAt(0).findViewById(R.id.til)).getEditText().setText("1");
        // Saving moves the one to the free table T2.
        split.findViewById(R.id.btnsave).performClick();

        String t2 = fx.tableId("T2");
        DBTable db = new DBTable(fx.context);
        // T2 becomes active and gets its own local order.
        assertEquals(AppConst.tbl_active_status, db.getTableStatus(t2));
        String newOrder = new DBOfflineOrder(fx.context).getOrderByTbl(t2);
        List<DishOrderPojo> moved = new DBOfflineOrderDetail(fx.context).orderDetail(newOrder, fx.context);
        List<DishOrderPojo> left = new DBOfflineOrderDetail(fx.context).orderDetail(orderid, fx.context);
        assertEquals("1", moved.get(0).getQty());
        // Worked example: 3 - 1 moved = 2 left on T1.
        assertEquals("2", left.get(0).getQty());
    }

    /** A captain's 10 % on T1, kept by the LAN server, is on the bill the cashier takes at the counter. */
    @Test
    public void captainsDiscountIsOnTheCashiersBill() throws Exception {
        // Starts WaiterService and the socket; only the socket's output is used here.
        lanKitchenDisplay();
        String orderid = startTable(0);
        // Two Naan at 30 make a 60.00 bill.
        addLine(orderid, "Naan", "2", "30");
        // Sends one JSON line over the socket, the way a captain's device would, with 10 % of
        // 60.00 = 6.00.
        new java.io.PrintStream(display.getOutputStream(), true).println(new JSONObject().put("key", com.brileno.royalpos.helper.WifiHelper.api_update_discount_offer)
                .put("order_id", orderid).put("disc_json", "{\"discount_amount\":\"6.00\",\"discount_per\":\"10\"}").put("bill_disc_amt", "6.00"));
        // The LAN server stores the discount on the local order.
        assertTrue(DineInFixture.waitFor(() -> new DBOfflineOrder(fx.context).getOrderData(orderid).getOrder_discount() != null));
        HomeActivity home = DineInFixture.open(HomeActivity.class, null);
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        DineInActivity a = tables(home, started);
        DineInTest.tapRow(a.rv, 0, R.id.lltable);
        shadowOf(home).receiveResult(started[0].intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        // 60.00 - 6.00 = 54.00 is shown as the grand total.
        assertEquals(AppConst.currency + "54.00", ((android.widget.TextView) home.placeOrder.getView().findViewById(R.id.tvgrand)).getText().toString());
        // the cashier makes it 20 %, and T1 opened again before it's paid keeps it
        home.placeOrder.getView().findViewById(R.id.btndiscount).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((com.brileno.royalpos.ui.chips.ChipCloud) d.findViewById(R.id.chip_cloud_discount)).setSelectedChip(3);
        // Chip 3 is expected to be 20 %.
        d.findViewById(R.id.btndone).performClick();
        // Reopens T1 from the tables screen before paying, so the order is read back from storage.
        a = tables(home, started);
        DineInTest.tapRow(a.rv, 0, R.id.lltable);
        shadowOf(home).receiveResult(started[0].intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        // 60.00 - 12.00 = 48.00 after reopening, so the 20 % was stored with the order.
        assertEquals(AppConst.currency + "48.00", ((android.widget.TextView) home.placeOrder.getView().findViewById(R.id.tvgrand)).getText().toString());
        home.placeOrder.getView().findViewById(R.id.btnpay).performClick();
        // Done is tapped without choosing a payment type.
        ShadowDialog.getLatestDialog().findViewById(R.id.btndone).performClick();
        assertTrue(DineInFixture.waitFor(() -> "3".equals(new DBOfflineOrder(fx.context).getOrderData(orderid).getOrder_status())));
        OfflineOrder paid = new DBOfflineOrder(fx.context).getOrderData(orderid);
        assertEquals("48.00", paid.getGrand_total());
        // The stored discount is the cashier's 12.00, not the captain's 6.00.
        assertEquals("12.00", new JSONObject(paid.getOrder_discount()).getString("discount_amount"));
    }

    /** 10 % service with 10 % off on T1's two Naan (60.00): the service on the 60.00 before the discount, as the split bill takes it. */
    @Test
    public void serviceChargeIsTakenBeforeTheBillDiscount() throws Exception {
        // Turns on service charges for the outlet; the sync below brings the setting to the
        // device.
        fx.post("stub_outlet_settings", "restaurant_id", fx.rid, "service_charges", "enable");
        synced();
        // Two Naan at 30: 60.00.
        addLine(startTable(0), "Naan", "2", "30");
        HomeActivity home = DineInFixture.open(HomeActivity.class, null);
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        DineInActivity a = tables(home, started);
        DineInTest.tapRow(a.rv, 0, R.id.lltable);
        // T1's order is loaded into the counter.
        shadowOf(home).receiveResult(started[0].intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        home.placeOrder.getView().findViewById(R.id.btndiscount).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((ChipCloud) d.findViewById(R.id.chip_cloud_discount)).setSelectedChip(1);   // 10 %
        ((EditText) d.findViewById(R.id.etservice)).setText("10");
        // The discount and the service charge are applied together.
        d.findViewById(R.id.btndone).performClick();
        // The service charge is taken on 60.00 before the discount: 60.00 + 6.00 - 6.00 = 60.00.
        // Taken after it, the total would be 54.00 + 5.40 = 59.40.
        assertEquals(AppConst.currency + "60.00", ((android.widget.TextView) home.placeOrder.getView().findViewById(R.id.tvgrand)).getText().toString());
    }

    /** The drawer's Sync at the counter, which brings the vendor's settings to this device. */
    private static void synced() throws Exception {
        // A counter screen of its own; the sync finishes it.
        HomeActivity home = DineInFixture.open(HomeActivity.class, null);
        // Finds the drawer row titled with the item_sync text and taps it.
        CounterSaleTest.shown(home.findViewById(R.id.list_view), R.id.title, home.getString(R.string.item_sync)).findViewById(R.id.llrow).performClick();
        // The sync is taken as done once the screen finishes.
        assertTrue(DineInFixture.waitFor(home::isFinishing));
    }

    /** T1's order of two Naan, settled in cash, opened from the local orders' dine-in list. */
    private OfflineOrderDetailActivity paidOrderDetail(String orderid, LocalOrderListActivity[] list) throws Exception {
        // Two Naan at 30: 60.00.
        addLine(orderid, "Naan", "2", "30");
        // the bill settled as the split-bill screen settles a local table
        OfflineOrder paid = new OfflineOrder();
        paid.setTotal_amt("60.00");
        paid.setGrand_total("60.00");
        paid.setCash("60.00");
        paid.setReturn_cash("0");
        // Pay mode "1" with 60.00 cash and nothing returned.
        paid.setPay_mode("1");
        paid.setIssplit("no");
        paid.setSplitarray("[]");
        paid.setTax("[]");
        // Stores the settled bill on the local order.
        new DBOfflineOrder(fx.context).finishorder(paid, orderid);
        // The table is freed by hand, since no screen settled the bill.
        new DBTable(fx.context).updateStatus(fx.tableId("T1"), AppConst.tbl_inactive_status);

        list[0] = DineInFixture.open(LocalOrderListActivity.class, null);
        // Shows the dine-in local orders and opens the first one.
        list[0].findViewById(R.id.btndinein).performClick();
        DineInTest.tapRow(list[0].findViewById(R.id.rvorder), 0, R.id.ll);
        // The detail screen opened from that row.
        return DineInFixture.next(OfflineOrderDetailActivity.class);
    }

    @Test
    public void paidOrderWithoutServiceChargeShowsNoServiceChargeLines() throws Exception {
        OfflineOrderDetailActivity detail = paidOrderDetail(startTable(0), new LocalOrderListActivity[1]);
        // With no service charge, neither its label nor its value is shown.
        assertFalse(detail.findViewById(R.id.txtSC).isShown());
        assertFalse(detail.findViewById(R.id.tvservicecharge).isShown());
        android.widget.TextView grand = detail.findViewById(R.id.tvgrand);
        // The grand total's label is the first child of the row holding the value, so the two read
        // as "<label> 60.00".
        assertEquals(detail.getString(R.string.lbl_grand_total) + " 60.00", ((android.widget.TextView) ((android.view.ViewGroup) grand.getParent()).getChildAt(0)).getText() + " " + grand.getText());
    }

    /** A paid local order's bill printed again twice from its detail: the second bill is the first one again. */
    @Test
    public void billPrintedTwiceFromTheOrderDetailIsTheSameBill() throws Exception {
        DineInFixture.open(PrinterSettings.class, null).findViewById(R.id.btn_cash_printer).performClick();
        PrintMainActivity pm = DineInFixture.next(PrintMainActivity.class);
        pm.findViewById(R.id.deviceSelectEthernet).performClick();
        ((EditText) pm.findViewById(R.id.deviceIP)).setText("127.0.0.1");
        pm.findViewById(R.id.saveAndClose).performClick();
        try {
            // The bill is printed from the detail of T1's paid order.
            OfflineOrderDetailActivity detail = paidOrderDetail(startTable(0), new LocalOrderListActivity[1]);
            detail.findViewById(R.id.btnprint).performClick();
            // The bill text goes to PrintActivity as EXTRA_TEXT.
            String first = DineInFixture.next(PrintActivity.class).getIntent().getStringExtra(Intent.EXTRA_TEXT);
            detail.findViewById(R.id.btnprint).performClick();
            PrintActivity again = DineInFixture.next(PrintActivity.class);
            assertNotNull(again);
            // The second print must carry exactly the same text as the first.
            assertEquals(first, again.getIntent().getStringExtra(Intent.EXTRA_TEXT));
        } finally {
            // Globals.deviceType is static and survives into later tests, so it is put back to 0.
            Globals.deviceType = 0;
        }
    }

    @Test
    public void uploadFinishedOfflineOrder() throws Exception {
        String orderid = startTable(0);
        LocalOrderListActivity[] list = new LocalOrderListActivity[1];
        OfflineOrderDetailActivity detail = paidOrderDetail(orderid, list);
        // Keeps the current adapter so a reload of the list can be detected.
        RecyclerView rv = list[0].findViewById(R.id.rvorder);
        RecyclerView.Adapter<?> shown = rv.getAdapter();
        assertNotNull(detail);
        detail.findViewById(R.id.btnupload).performClick();
        // Upload asks for confirmation in an alert.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The upload is complete once the server's store holds an order.
        assertTrue(DineInFixture.waitFor(() -> !server.store().list(Store.ORDERS).isEmpty()));
        JsonObject order = server.store().list(Store.ORDERS).get(0);
        assertEquals("60.00", order.get("grand_total").getAsString());
        // The server order carries the local order id as offline_orderid.
        assertEquals(orderid, order.get("offline_orderid").getAsString());
        // The local order is marked as sent ("yes").
        assertTrue(DineInFixture.waitFor(() -> "yes".equals(new DBOfflineOrder(fx.context).getOrders(1).get(0).getSend_status())));
        // the list is read again and shows the order as sent
        assertTrue(DineInFixture.waitFor(() -> rv.getAdapter() != shown));
        DineInTest.layout(rv);
        View row = rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll);
        // A sent order's row has the light_grey background.
        assertEquals(fx.context.getResources().getColor(R.color.light_grey), ((ColorDrawable) row.getBackground()).getColor());
    }
}
