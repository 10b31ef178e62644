/*
 * Runs the app's second-device screens under Robolectric against a backend server started fresh
 * for each test: the kitchen display, the barcode bill counter, the barcode check screen, and the
 * logouts forced when a session moves to another device. Most tests first seed an order through
 * counterOrder, which posts a take-away order and reads the stored record back, then open a screen
 * and poll with waitFor, because every screen loads its data asynchronously. setUp points the
 * static AppConst.BASE_URL at the server and tearDown restores it, so that static is state shared
 * across tests. billCounter and restartThroughSkip script multi-screen navigation, following each
 * started activity with OutletFixture.next.
 */
package com.brileno.royalpos;

import static com.brileno.royalpos.OutletFixture.dialog;
import static com.brileno.royalpos.OutletFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brileno.royalpos.database.DBPaymentType;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.SelectLanguage;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.PaymentModePojo;
import com.brileno.royalpos.ui.chips.ChipCloud;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import backend.Store;

/**
 * Cloud kitchen display, bill counter of barcode-receipt orders, temple order check:
 * each from its screen against orders the counter sent to the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SecondDevicesTest {
    /**
     * Started on a free port in setUp and stopped in tearDown, so no orders, cashiers or settings
     * carry over between tests.
     */
    BackendServer server;
    /**
     * Outlet fixture bound to this server; its rid, runique, waiterId, email and context are
     * reused by every request and screen below.
     */
    OutletFixture f;
    /**
     * Captured when the test instance is built, before setUp overwrites the static, so tearDown
     * can put the original URL back for later test classes.
     */
    final String baseUrl = AppConst.BASE_URL;
    /**
     * Only activities opened through open land here and get destroyed in tearDown; activities
     * reached through OutletFixture.next or built directly are not listed.
     */
    final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server choose a free port, which baseUrl() then reports.
        server = BackendServer.start(0);
        // Must run before any screen is opened, since the screens build their request URLs from
        // this static field.
        AppConst.BASE_URL = server.baseUrl();
        f = new OutletFixture(server).outlet("Devices Cafe");
    }

    @After
    public void tearDown() {
        // Closed screens leave no EventBus subscriber or receiver behind for later tests.
        for (ActivityController<?> c : screens) c.pause().stop().destroy();
        // The field is static, so it is cleared here to keep this test's dialog from reaching the
        // next test.
        M.pDialog = null;
        // The URL is restored before the server stops, so nothing afterwards points at a closed
        // port.
        AppConst.BASE_URL = baseUrl;
        server.stop();
    }

    /**
     * setup() takes the activity through create, start and resume; recording the controller lets
     * tearDown later pause, stop and destroy it.
     */
    private <T extends android.app.Activity> T open(Class<T> type) {
        ActivityController<T> c = Robolectric.buildActivity(type).setup();
        screens.add(c);
        return c.get();
    }

    /** A counter order as the counter sends it; unpaid ones wait for the bill counter. */
    private JsonObject counterOrder(String timestamp, String payment, String... customer) throws Exception {
        JsonObject o = new JsonObject();
        // The customer is attached only when exactly a name and a phone are given; with no
        // varargs, or any other count, the order has no customer.
        if (customer.length == 2) {
            o.addProperty("cust_name", customer[0]);
            o.addProperty("cust_phone", customer[1]);
        }
        // Both outlet identifiers come from the fixture, so the order belongs to this test's
        // outlet.
        o.addProperty("restaurant_id", f.rid);
        o.addProperty("rest_unique_id", f.runique);
        o.addProperty("user_id", f.waiterId);
        // Order number and token are both "7", which the kitchen card title, the bill counter's
        // "#7" and the wallet ledger's order_no are checked against.
        o.addProperty("order_no", "7");
        o.addProperty("token", "7");
        o.addProperty("order_time", Store.now());
        // The timestamp is the barcode value that the bill counter and check screen search by, and
        // the key this method reads the order back with, so each order in a test needs a different
        // one.
        o.addProperty("order_timestamp", timestamp);
        o.addProperty("order_type", "Take Away");
        o.addProperty("payment_status", payment);
        // The wallet test relies on this 240: a 300 top-up minus 240 leaves 60 on the card.
        o.addProperty("total_amt", "240.00");
        o.addProperty("grand_total", "240.00");
        JsonArray lines = new JsonArray();
        // Both lines share dishid "1"; the display tells them apart by dish_name.
        for (String dish : new String[]{"Paneer Tikka", "Lassi"}) {
            JsonObject l = new JsonObject();
            l.addProperty("dishid", "1");
            l.addProperty("dish_name", dish);
            l.addProperty("quantity", "2");
            l.addProperty("price", "120.00");
            lines.add(l);
        }
        // the tikka with a variation, the lassi by volume (unit 3: ltr)
        JsonObject cheese = new JsonObject();
        cheese.addProperty("name", "Extra cheese");
        cheese.addProperty("quantity", "1");
        JsonArray variations = new JsonArray();
        variations.add(cheese);
        // Index 0 is the tikka because the loop above adds it first.
        lines.get(0).getAsJsonObject().add("preferences_data", variations);
        lines.get(1).getAsJsonObject().addProperty("weight", "0.5");
        lines.get(1).getAsJsonObject().addProperty("unit_id", "3");
        o.add("order", lines);
        // Sent on the take-away route the counter uses, so the server handles it as a counter
        // order.
        f.postJson("take_away_order_add", o);
        // The stored record is looked up by its timestamp rather than taken from the post's reply,
        // so callers see the server's own fields, such as payment_status.
        return server.store().find(Store.ORDERS, "order_timestamp", timestamp);
    }

    /**
     * Measures and lays out the list at 1080 pixels wide and up to 4000 tall so its view holders
     * are bound before the lookup; a row outside that laid-out height has no holder and the
     * .itemView call throws NullPointerException. It works for the inner dish lists too.
     */
    static View rowView(RecyclerView rv, int pos) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        rv.layout(0, 0, 1080, 4000);
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    /** The kitchen display opened, once it lists {@code count} orders: its list of orders. */
    private RecyclerView kitchenDisplayOrders(int count) throws Exception {
        KitchenActivity kds = open(KitchenActivity.class);
        RecyclerView rv = kds.findViewById(R.id.rvorders);
        // Both checks are needed because the adapter is set only once the asynchronous load
        // finishes; the exact count also waits out a partial list.
        assertTrue(waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == count));
        return rv;
    }

    @Test
    public void kitchenDisplayListsCounterOrderAndServesIt() throws Exception {
        // Paid, so the order goes straight to the kitchen with no bill-counter step.
        counterOrder("1700000000001", "paid");
        KitchenActivity kds = open(KitchenActivity.class);
        RecyclerView rv = kds.findViewById(R.id.rvorders);
        assertTrue(waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 1));
        View card = rowView(rv, 0);
        // The card title shows the order number, "7" from counterOrder.
        assertEquals("7", ((TextView) card.findViewById(R.id.tvtitle)).getText().toString());
        RecyclerView dishes = card.findViewById(R.id.rvchild);
        assertEquals(2, dishes.getAdapter().getItemCount());
        // A variation reads as quantity, "X", then its name, here "1" and "Extra cheese".
        assertEquals("1 X Extra cheese", ((TextView) rowView(dishes, 0).findViewById(R.id.tvpref)).getText().toString());
        // the cloud display serves dishes; it has no Accept step
        assertEquals(View.GONE, rowView(dishes, 0).findViewById(R.id.tvaccept).getVisibility());
        // A weighed line reads as quantity, "x", dish name, then weight and unit, here 2, Lassi,
        // 0.5 and ltr.
        assertEquals("2 x Lassi 0.5ltr", ((TextView) rowView(dishes, 1).findViewById(R.id.tvitem)).getText().toString());

        // Serve-all takes the whole card off the display and moves the order out of the not-served
        // list into the history.
        card.findViewById(R.id.tvservedall).performClick();
        assertTrue(waitFor(() -> rv.getAdapter().getItemCount() == 0));
        assertEquals(0, f.post("get_not_served_orders", "restaurant_id", f.rid).getAsJsonArray().size());
        assertEquals(1, f.post("order_history", "restaurant_id", f.rid).getAsJsonArray().size());
    }

    /** Serve-all tapped twice on the first of two orders before the server answers: only that order leaves the display. */
    @Test
    public void servedAllTappedTwiceTakesOffOnlyThatOrder() throws Exception {
        counterOrder("1700000000001", "paid");
        counterOrder("1700000000002", "paid");
        RecyclerView rv = kitchenDisplayOrders(2);
        View serveAll = rowView(rv, 0).findViewById(R.id.tvservedall);
        // The second click comes before the first request can answer, so the display must not act
        // on it against a different card.
        serveAll.performClick();
        serveAll.performClick();
        // First wait for one card to leave; the assertFalse then requires that the count never
        // reaches zero for the whole wait.
        assertTrue(waitFor(() -> rv.getAdapter().getItemCount() < 2));
        assertFalse(waitFor(() -> rv.getAdapter().getItemCount() == 0));
        // The server too keeps exactly one order not served.
        assertEquals(1, f.post("get_not_served_orders", "restaurant_id", f.rid).getAsJsonArray().size());
    }

    /** The second dish's Serve tapped twice before the server answers: the first dish stays on the card. */
    @Test
    public void dishServedTwiceLeavesTheOtherDishOnTheCard() throws Exception {
        counterOrder("1700000000001", "paid");
        RecyclerView rv = kitchenDisplayOrders(1);
        RecyclerView dishes = rowView(rv, 0).findViewById(R.id.rvchild);
        // Row 1 is the lassi line, whose Serve button is clicked twice.
        View serve = rowView(dishes, 1).findViewById(R.id.tvserved);
        serve.performClick();
        serve.performClick();
        assertTrue(waitFor(() -> dishes.getAdapter().getItemCount() < 2));
        assertFalse(waitFor(() -> dishes.getAdapter().getItemCount() == 0));
        // The tikka moved up to row 0 and is still shown.
        assertTrue(((TextView) rowView(dishes, 0).findViewById(R.id.tvitem)).getText().toString().contains("Paneer Tikka"));
    }

    @Test
    public void kitchenDisplayListsAnOpenTableOrderAndServesIt() throws Exception {
        // A table is created and read back, because starting a dine-in order needs the table's id.
        f.post("add_table", "restaurant_id", f.rid, "name", "T1");
        String table = f.post("get_alltables", "restaurant_id", f.rid).getAsJsonArray().get(0).getAsJsonObject().get("id").getAsString();
        JsonObject kot = new JsonObject();
        kot.addProperty("restaurant_id", f.rid);
        kot.addProperty("orderid", f.post("start_new_order", "restaurant_id", f.rid, "table_id", table, "user_id", f.waiterId,
                "token", "9").getAsJsonObject().get("orderid").getAsString());
        JsonObject naan = new JsonObject();
        naan.addProperty("dishid", "1");
        naan.addProperty("dish_name", "Naan");
        // A single naan line sent as an update to the open order makes it a kitchen ticket for the
        // display.
        kot.add("order", new JsonArray());
        kot.getAsJsonArray("order").add(naan);
        f.postJson("finedine_update_order", kot);
        KitchenActivity kds = open(KitchenActivity.class);
        RecyclerView rv = kds.findViewById(R.id.rvorders);
        assertTrue(waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 1));
        View card = rowView(rv, 0);
        // A table order's card names its table after the localized table label.
        assertEquals(kds.getString(R.string.txt_table) + " T1", ((TextView) card.findViewById(R.id.tvtablenm)).getText().toString());
        card.findViewById(R.id.tvservedall).performClick();
        assertTrue(waitFor(() -> rv.getAdapter().getItemCount() == 0));
    }

    @Test
    public void kitchenDisplayRefreshesOnAPushedOrder() throws Exception {
        // Opened before any order exists, so the later row can only come from the refresh the push
        // triggers.
        KitchenActivity kds = open(KitchenActivity.class);
        RecyclerView rv = kds.findViewById(R.id.rvorders);
        assertTrue(waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 0));
        counterOrder("1700000000004", "paid");
        // The push payload carries only a channel and a message; the take_away channel is what the
        // display refreshes on.
        java.util.Map<String, String> data = new java.util.HashMap<>();
        data.put("channel_name", "take_away");
        data.put("message", "New order");
        // The messaging service is created and handed the message directly, skipping real push
        // delivery.
        Robolectric.buildService(com.brileno.royalpos.helper.MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new com.google.firebase.messaging.RemoteMessage(data));
        assertTrue(waitFor(() -> rv.getAdapter().getItemCount() == 1));
    }

    @Test
    public void billCounterTakesPaymentOfBarcodeOrder() throws Exception {
        // Unpaid, so the order waits for the bill counter.
        JsonObject order = counterOrder("1700000000002", "unpaid");
        Gson gson = new Gson();
        // The server's payment modes are copied into the local database first, because the pay
        // dialog's chips are matched to modes from that local table.
        for (JsonElement e : f.post("payment_mode", "restaurant_id", f.rid).getAsJsonArray())
            new DBPaymentType(f.context).addType(gson.fromJson(e, PaymentModePojo.class));
        List<PaymentModePojo> modes = new DBPaymentType(f.context).getPaymenttype();
        int cash = -1;
        // Position of the cash mode among the local modes; if several match, the last one wins,
        // and it stays -1 if none does.
        for (int i = 0; i < modes.size(); i++) if ("Cash".equalsIgnoreCase(modes.get(i).getType())) cash = i;

        // Asha's session on this counter, which the bill counter checks on start
        f.post("waiter_login", "restaurant_id", f.rid, "username", f.waiterId, "password", "1234", "checkpin", "true", "device_id", "");
        // The session was logged in just before opening, because the bill counter checks it on
        // start.
        BarcodeOrderDetail counter = open(BarcodeOrderDetail.class);
        ((EditText) counter.findViewById(R.id.etsearch)).setText("1700000000002");
        // The search field takes the receipt's barcode, which is the order's timestamp.
        counter.findViewById(R.id.btnsearch).performClick();
        View llorder = counter.findViewById(R.id.llorder);
        assertTrue(waitFor(() -> llorder.getVisibility() == View.VISIBLE));
        // The token line ends with the order's token, 7.
        assertTrue(((TextView) counter.findViewById(R.id.tvtoken)).getText().toString().endsWith("#7"));

        counter.findViewById(R.id.btnpay).performClick();
        Dialog pay = dialog();
        ((ChipCloud) pay.findViewById(R.id.chip_cloud)).setSelectedChip(cash);
        // The chip is selected before Done, so the payment is sent with the cash mode.
        pay.findViewById(R.id.btndone).performClick();
        // Polls the same stored record counterOrder returned until the server marks it paid.
        assertTrue(waitFor(() -> "paid".equals(Store.str(order, "payment_status"))));
        // The order records the chosen mode's id, not its name.
        assertEquals(Store.str(order, "pay_mode"), modes.get(cash).getId());
        // The order panel hides once the payment goes through, ready for the next receipt.
        assertTrue(waitFor(() -> llorder.getVisibility() == View.GONE));

        // Paid once: the same receipt finds no order to pay any more.
        assertTrue(f.post("get_barcode_payment_order_details", "restaurant_id", f.rid,
                "order_timestamp", "1700000000002").getAsJsonObject().get("order_id") == null);
    }

    @Test
    public void templeCounterLetsABarcodeOrderThroughOnce() throws Exception {
        // Only a paid order is let through at this check.
        counterOrder("1700000000003", "paid");
        CheckBarcodeActivity check = open(CheckBarcodeActivity.class);
        EditText scan = check.findViewById(R.id.etscan);
        TextView status = check.findViewById(R.id.txtstatus);
        // The trailing newline acts as the scanner's end of input and submits the code.
        scan.setText("1700000000003\n");
        assertTrue(waitFor(() -> "Valid...".equals(status.getText().toString())));
        // The same code a second time is refused as already served.
        scan.setText("1700000000003\n");
        assertTrue(waitFor(() -> "Order already served".equals(status.getText().toString())));
        // A code matching no order is reported as invalid.
        scan.setText("999\n");
        assertTrue(waitFor(() -> "Invalid order".equals(status.getText().toString())));
    }

    @Test
    public void billCounterOfACashierNowOnAnotherDeviceLogsOut() throws Exception {
        // Reaching the bill counter first establishes the session on this device.
        assertTrue(billCounter() != null);
        // Asha moves her session to a tablet; this counter starts again
        f.post("change_waiter_device_id", "restaurant_id", f.rid, "user_id", f.waiterId, "device_id", "tablet02");
        // Restarting makes the app check the session against the device that now holds it.
        restartThroughSkip();
        // The app reopens on the bill counter, which then finds the session gone and goes to the
        // main screen.
        assertTrue(OutletFixture.next(BarcodeOrderDetail.class) != null);
        assertTrue(OutletFixture.next(MainActivity.class) != null);
        assertEquals("You are logged out from this device", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // this counter's logout leaves her session on the tablet standing
        assertEquals("yes", f.post("check_waiter_login", "restaurant_id", f.rid, "user_id", f.waiterId, "device_id", "tablet02")
                .getAsJsonObject().get("user_exist").getAsString());
    }

    @Test
    public void counterOfACashierNowOnAnotherDeviceLogsOut() throws Exception {
        // This device's id is set so it differs from the tablet the session moves to.
        android.provider.Settings.Secure.putString(f.context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "counter01");
        f.login();
        MainActivity main = OutletFixture.next(MainActivity.class);
        // The Start order tile leads to the cashier list; picking the fixture's cashier opens the
        // order home screen.
        OutletFixture.rowWithText(main.findViewById(R.id.rvmenu), R.id.title, main.getString(R.string.item_start_order)).findViewById(R.id.llrow).performClick();
        WaiterListActivity cashiers = OutletFixture.next(WaiterListActivity.class);
        OutletFixture.rowWithText(cashiers.findViewById(R.id.rvwaiter), R.id.tvnm, "Asha").findViewById(R.id.llwaiter).performClick();
        assertTrue(OutletFixture.next(HomeActivity.class) != null);
        // Asha moves her session to a tablet; this counter starts again
        f.post("change_waiter_device_id", "restaurant_id", f.rid, "user_id", f.waiterId, "device_id", "tablet02");
        restartThroughSkip();
        // After the restart the home screen opens first, then finds the session moved and leaves
        // for the main screen.
        assertTrue(OutletFixture.next(HomeActivity.class) != null);
        assertTrue(OutletFixture.next(MainActivity.class) != null);
        assertEquals("You are logged out from this device", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void kitchenDisplayOfAKitchenUserLoggedOutElsewhereLogsOut() throws Exception {
        // A new Kitchen Manager user; the server mails the outlet's address a device code for that
        // user.
        f.post("add_new_cashier", "restaurant_id", f.rid, "username", "kavi", "full_name", "Kavi", "password", "4321", "role", "Kitchen Manager");
        // The newest message in the outlet's mailbox is the one for this user.
        JsonArray mails = f.post("stub_mailbox", "email", f.email).getAsJsonArray();
        JsonObject mail = mails.get(mails.size() - 1).getAsJsonObject().getAsJsonObject("content");
        // the kitchen screen signs in with Kavi's device code and shows the cloud display
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btndevicecode).performClick();
        LoginDeviceCodeActivity screen = OutletFixture.next(LoginDeviceCodeActivity.class);
        ((EditText) screen.findViewById(R.id.etcode)).setText(mail.get("device_code").getAsString());
        screen.findViewById(R.id.btnsignin).performClick();
        // After signing in, a dialog offers the display type; the cloud button opens the kitchen
        // display.
        assertTrue(waitFor(() -> dialog() != null && dialog().isShowing() && dialog().findViewById(R.id.btncloud) != null));
        dialog().findViewById(R.id.btncloud).performClick();
        assertTrue(OutletFixture.next(KitchenActivity.class) != null);
        // Kavi is logged out of the kitchen elsewhere; this display starts again
        f.post("kitchen_mngr_logout", "restaurant_id", f.rid, "user_id", mail.get("user_id").getAsString());
        // The relaunch reopens the kitchen display, which finds the device code revoked and
        // returns to login.
        restartThroughSkip();
        assertTrue(OutletFixture.next(KitchenActivity.class) != null);
        assertTrue(OutletFixture.next(LoginActivity.class) != null);
        assertEquals("This device code is no longer valid", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void billCounterShowsTheServersMessageForAPaidBarcode() throws Exception {
        // A paid order at the bill counter: the server refuses it and the screen shows the
        // server's message.
        counterOrder("1700000000004", "paid");
        BarcodeOrderDetail counter = billCounter();
        ((EditText) counter.findViewById(R.id.etsearch)).setText("1700000000004");
        counter.findViewById(R.id.btnsearch).performClick();
        assertTrue(waitFor(() -> "Order already paid".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void billCounterWalletToppedUpCoversTheBill() throws Exception {
        // The wallet must be enabled in both settings for the pay dialog to offer it.
        f.post("stub_outlet_settings", "restaurant_id", f.rid, "wallet_status", "enable", "wallet_setting", "enable");
        // The customer with card C-1001 is matched to the order by phone.
        f.post("add_customer", "outlet_id", f.rid, "name", "Ravi", "phone_no", "9800000001", "card_number", "C-1001");
        // The order carries the customer's name and phone for the wallet lookup.
        counterOrder("1700000000005", "unpaid", "Ravi", "9800000001");
        BarcodeOrderDetail counter = billCounter();
        ((EditText) counter.findViewById(R.id.etsearch)).setText("1700000000005");
        counter.findViewById(R.id.btnsearch).performClick();
        assertTrue(waitFor(() -> counter.findViewById(R.id.llorder).getVisibility() == View.VISIBLE));
        counter.findViewById(R.id.btnpay).performClick();
        Dialog pay = dialog();
        // the wallet is the pay dialog's last mode; it finds Ravi by the order's phone, with nothing on his card
        ((ChipCloud) pay.findViewById(R.id.chip_cloud)).setSelectedChip(new DBPaymentType(f.context).getPaymenttype().size());
        // The wallet dialog is now the newest dialog, opened over the pay dialog.
        Dialog wallet = dialog();
        // The add-balance button shows because the card holds nothing yet.
        assertTrue(waitFor(() -> wallet.findViewById(R.id.btnaddbal).getVisibility() == View.VISIBLE));
        wallet.findViewById(R.id.btnaddbal).performClick();
        // The card is topped up by 300 through the shared helper.
        WalletBalanceActivity topUp = CounterSaleTest.toppedUpBy("300");
        assertTrue(waitFor(topUp::isFinishing));
        // Robolectric does not pass a finished activity's result back by itself, so the top-up
        // screen's result is handed to the counter here.
        org.robolectric.Shadows.shadowOf(counter).receiveResult(topUp.getIntent(), org.robolectric.Shadows.shadowOf(topUp).getResultCode(), org.robolectric.Shadows.shadowOf(topUp).getResultIntent());
        assertTrue(waitFor(() -> wallet.findViewById(R.id.btncontinue).getVisibility() == View.VISIBLE));
        // The balance now reads 300.00, and Continue appears since it covers the 240 bill.
        assertTrue(((TextView) wallet.findViewById(R.id.tvbal)).getText().toString().endsWith("300.00"));
        // the wallet pays: the bill leaves his card, with a debit row of the order in his ledger
        wallet.findViewById(R.id.btncontinue).performClick();
        pay.findViewById(R.id.btndone).performClick();
        JsonObject card = server.store().find(backend.CustomerRoutes.CARDS, "card_number", "C-1001");
        // Polls until the card holds 300 minus 240, that is 60.
        assertTrue(waitFor(() -> backend.CustomerRoutes.cardBalance(server.store(), Store.str(card, "id")) == 60));
        JsonObject debit = server.store().find(backend.CustomerRoutes.LEDGER, "transaction_type", "debit");
        // The debit row records the bill's amount and its order number.
        assertEquals("240.00 7", Store.str(debit, "amount") + " " + Store.str(debit, "order_no"));
    }

    @Test
    public void billCounterListsNoCashierNotAllowedToTakePayments() throws Exception {
        // A cashier not allowed to take payments is added beside the fixture's cashier.
        f.post("add_new_cashier", "restaurant_id", f.rid, "username", "ravi", "full_name", "Ravi", "password", "5678", "role", "Cashier", "allow_payment", "false");
        f.post("stub_outlet_settings", "restaurant_id", f.rid, "barcode_receipt_payment", "enable");
        f.login();
        MainActivity main = OutletFixture.next(MainActivity.class);
        OutletFixture.rowWithText(main.findViewById(R.id.rvmenu), R.id.title, main.getString(R.string.item_token_orders)).findViewById(R.id.llrow).performClick();
        RecyclerView cashiers = OutletFixture.next(WaiterListActivity.class).findViewById(R.id.rvwaiter);
        assertTrue(OutletFixture.rowWithText(cashiers, R.id.tvnm, "Asha") != null);
        // The Token orders cashier list leaves out the cashier who may not take payments.
        assertTrue(OutletFixture.rowWithText(cashiers, R.id.tvnm, "Ravi") == null);
    }

    /** The bill counter with barcode receipts on: login, the Token orders tile, cashier Asha. */
    private BarcodeOrderDetail billCounter() throws Exception {
        // The device id is fixed so the session tests can later move the session to a different
        // device.
        android.provider.Settings.Secure.putString(f.context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "counter01");
        // Barcode-receipt payment must be enabled for the Token orders path to reach the bill
        // counter.
        f.post("stub_outlet_settings", "restaurant_id", f.rid, "barcode_receipt_payment", "enable");
        f.login();
        MainActivity main = OutletFixture.next(MainActivity.class);
        // The Token orders tile opens the cashier list; picking the fixture's cashier opens the
        // bill counter.
        OutletFixture.rowWithText(main.findViewById(R.id.rvmenu), R.id.title, main.getString(R.string.item_token_orders)).findViewById(R.id.llrow).performClick();
        WaiterListActivity cashiers = OutletFixture.next(WaiterListActivity.class);
        OutletFixture.rowWithText(cashiers.findViewById(R.id.rvwaiter), R.id.tvnm, "Asha").findViewById(R.id.llwaiter).performClick();
        // Returned so callers can search receipts on it.
        return OutletFixture.next(BarcodeOrderDetail.class);
    }

    /** The app started again from SplashScreen (the language chosen on the first run), past the expired plan's Skip. */
    private void restartThroughSkip() throws Exception {
        // The saved language lets the splash screen go on without asking for one.
        SelectLanguage.saveLocale("English", "en", f.context);
        // Built directly, not through open, so tearDown does not destroy it.
        Robolectric.buildActivity(SplashScreen.class).setup();
        // Waits for the expired plan's dialog with its Skip button before clicking it.
        assertTrue(waitFor(() -> dialog() != null && dialog().isShowing() && dialog().findViewById(R.id.btnskip) != null));
        dialog().findViewById(R.id.btnskip).performClick();
    }
}
