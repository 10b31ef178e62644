/*
 * Drives the delivery order list and detail screens end to end under Robolectric against an
 * in-process backend whose store each test seeds and then inspects. setUp starts a new server,
 * points the app's static base URL at it, sets the device id and creates an outlet with one driver
 * account. Orders are posted through the order helpers or changed by writing straight into the
 * stored JSON. Screens are reached through list and open, which wait for an exact row count and
 * for the detail's loaded buttons. Results are checked on the views and in the stored order's
 * fields, and several tests go on into the counter screen, the payment and wallet dialogs, printer
 * settings and today's orders.
 */
package com.brileno.royalpos.ordermaster;

import static com.brileno.royalpos.OutletFixture.dialog;
import static com.brileno.royalpos.OutletFixture.next;
import static com.brileno.royalpos.OutletFixture.row;
import static com.brileno.royalpos.OutletFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brileno.royalpos.CounterSaleTest;
import com.brileno.royalpos.HomeActivity;
import com.brileno.royalpos.OutletFixture;
import com.brileno.royalpos.R;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.MyFirebaseMessagingService;
import com.brileno.royalpos.print.PrinterSettings;
import com.brileno.royalpos.services.PendingCountService;
import com.brileno.royalpos.services.RingtonePlayingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import backend.BackendServer;
import backend.Store;

/**
 * Delivery and online orders from DeliverOrderListActivity and their detail screen, against
 * the backend stand-in: a counter delivery order dispatched with a driver and delivered; an online
 * order that arrives by push, rings, is accepted with a preparation time, made ready and
 * delivered; a rejection with a reason; a change the server refuses; an unpaid delivery order
 * edited on the counter screen and saved.
 */
@RunWith(RobolectricTestRunner.class)
public class DeliveryOrdersTest {
    /**
     * Created anew in setUp; its store holds the orders, items, members and cards that the tests
     * create and assert on.
     */
    BackendServer server;
    /**
     * Fixture bound to this server; its rid and runique identify the outlet made in setUp and go
     * into the order bodies posted here.
     */
    OutletFixture f;
    /**
     * user_id of the first entry in the driver list read at the end of setUp.
     */
    String driverId;

    @Before
    public void setUp() throws Exception {
        // A new server for each test, stopped in tearDown, so no order or outlet setting carries
        // into the next test.
        server = BackendServer.start(0);
        // BASE_URL is a static field that the app's requests read, so it has to point at this
        // test's server before any activity or service is built.
        AppConst.BASE_URL = server.baseUrl();
        // this device's id, which the cashier login sends
        Settings.Secure.putString(org.robolectric.RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "counter01");
        // outlet takes its settings as name and value pairs: online orders on and the cashier PIN
        // check enabled.
        f = new OutletFixture(server).outlet("Spice Route", "online_order_status", "on", "check_pin_cashier", "true");
        // Adds an account with the Driver role; the dispatch tests expect this username as the
        // first entry in the dialog's driver list.
        f.post("add_new_cashier", "restaurant_id", f.rid, "username", "ravi", "full_name", "Ravi",
                "password", "1111", "role", "Driver", "phone_no", "9000011111");
        // Walks the JSON reply: the array's first object, then its user_id as a string.
        driverId = f.post("get_driver_list", "restaurant_id", f.rid).getAsJsonArray().get(0).getAsJsonObject()
                .get("user_id").getAsString();
    }

    @After
    public void tearDown() {
        // JUnit runs @After even when the test failed, so the server is stopped on every outcome.
        server.stop();
    }

    /** Posts an order as the counter (delivery_order_add) or a platform (stub_online_order) sends it. */
    private String order(String path, String type, String payMode, String paymentStatus) throws Exception {
        // The single default line: two of dish 1, with price holding the line's 240.00, which
        // matches the fixed 240.00 totals the body carries.
        JsonObject l = new JsonObject();
        l.addProperty("dishid", "1");
        l.addProperty("dish_name", "Paneer Tikka");
        l.addProperty("quantity", "2");
        l.addProperty("price", "240.00");
        // The order number is D- followed by one more than the stored order count, so a test's
        // first order is D-1 and its second D-2.
        return order(path, type, payMode, paymentStatus, "D-" + (server.store().list(Store.ORDERS).size() + 1), l);
    }

    /**
     * Builds the whole body with a fixed customer, address and 240.00 totals, plus the given type,
     * pay mode, payment status, order number and lines, and returns the order_id from the reply.
     * Callers whose lines do not add up to 240.00 still send those fixed totals.
     */
    private String order(String path, String type, String payMode, String paymentStatus, String orderNo, JsonObject... lines) throws Exception {
        JsonObject o = new JsonObject();
        o.addProperty("restaurant_id", f.rid);
        o.addProperty("rest_unique_id", f.runique);
        o.addProperty("order_type", type);
        o.addProperty("order_no", orderNo);
        o.addProperty("cust_name", "Meera");
        o.addProperty("cust_phone", "9876543210");
        o.addProperty("cust_address", "12 Lake Road");
        o.addProperty("total_amt", "240.00");
        o.addProperty("grand_total", "240.00");
        o.addProperty("pay_mode", payMode);
        // The platform type records its own name as payment_mode and also gets a channel_order_id;
        // any other type records Cash.
        o.addProperty("payment_mode", "zomato".equals(type) ? "zomato" : "Cash");
        o.addProperty("payment_status", paymentStatus);
        if ("zomato".equals(type)) o.addProperty("channel_order_id", "ZOM55501234");
        JsonArray a = new JsonArray();
        // Lines go into the order array in argument order.
        for (JsonObject l : lines) a.add(l);
        o.add("order", a);
        // postJson sends the object as the request body; only order_id is read back from the
        // reply.
        return f.postJson(path, o).getAsJsonObject().get("order_id").getAsString();
    }

    /**
     * Returns the store's object for the order; tests add properties to it to change an order on
     * the server side, as another device or the platform would, before or while a screen loads it.
     */
    private JsonObject stored(String id) {
        return server.store().byId(Store.ORDERS, id);
    }

    private DeliverOrderListActivity list(int count) throws Exception {
        // setup() runs create, start and resume, so the list starts loading as soon as it returns.
        DeliverOrderListActivity a = Robolectric.buildActivity(DeliverOrderListActivity.class).setup().get();
        RecyclerView rv = a.findViewById(R.id.rvorder);
        // The count has to match exactly; a list showing more or fewer rows fails once waitFor
        // gives up.
        assertTrue(waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == count));
        return a;
    }

    /** Taps the first row of the list and waits for its detail screen to load. */
    private View open(DeliverOrderListActivity a) throws Exception {
        // The click goes to the row's ll view rather than to the row itself.
        row(a.findViewById(R.id.rvorder), 0).findViewById(R.id.ll).performClick();
        // next returns the activity the click started; on this default layout that is a separate
        // detail activity, whereas the tablet tests read the detail from a pane inside the list.
        DeliverOrderDetailActivity d = next(DeliverOrderDetailActivity.class);
        assertNotNull(d);
        View root = d.getWindow().getDecorView();
        // Either button turning visible is taken as the detail having loaded: Accept for a pending
        // online order, Print for orders past that point, such as an accepted one.
        assertTrue(waitFor(() -> root.findViewById(R.id.btnprint).getVisibility() == View.VISIBLE
                || root.findViewById(R.id.btnaccept).getVisibility() == View.VISIBLE));
        return root;
    }

    private static boolean shown(View root, int id) {
        // Checks only the view's own visibility flag; unlike isShown, which some tests use
        // instead, it ignores whether a parent is hidden.
        return root.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * A paid counter delivery order is listed as In process, gets stored status 5 after dispatch
     * with the first listed driver, and status 3 after Delivered is tapped, staying paid
     * throughout.
     */
    @Test
    public void deliveryOrderIsDispatchedWithDriverAndDelivered() throws Exception {
        String id = order("delivery_order_add", "delivery", f.payMode("Cash"), "paid");
        DeliverOrderListActivity a = list(1);
        View first = row(a.findViewById(R.id.rvorder), 0);
        assertEquals(a.getString(R.string.txt_in_process), ((TextView) first.findViewById(R.id.tvstatus)).getText().toString());

        View root = open(a);
        assertTrue(shown(root, R.id.btndispatch));
        root.findViewById(R.id.btndispatch).performClick();
        // The dispatch dialog is found by its driver list, so a loading or other dialog showing
        // first does not end the wait.
        assertTrue(waitFor(() -> dialog() != null && dialog().findViewById(R.id.lvdriver) != null && dialog().isShowing()));
        Dialog dispatch = dialog();
        ListView drivers = dispatch.findViewById(R.id.lvdriver);
        assertEquals("ravi", drivers.getAdapter().getItem(0));
        // performItemClick with a null view selects the driver by position alone, here the first.
        drivers.performItemClick(null, 0, 0);
        dispatch.findViewById(R.id.btndone).performClick();
        // Polls the stored order rather than the screen, so the check is on what the server
        // recorded.
        assertTrue(waitFor(() -> "5".equals(Store.str(stored(id), "status"))));
        assertEquals("ravi", Store.str(stored(id), "driver_name"));

        // Delivered becomes visible only after dispatch; the wait covers the screen's refresh.
        assertTrue(waitFor(() -> shown(root, R.id.btndelivered)));
        root.findViewById(R.id.btndelivered).performClick();
        assertTrue(waitFor(() -> "3".equals(Store.str(stored(id), "status"))));
        assertEquals("paid", Store.str(stored(id), "payment_status"));
        // the list heard of the change and shows the delivered order
        assertTrue(waitFor(() -> a.getString(R.string.txt_finish).equals(((TextView) row(a.findViewById(R.id.rvorder), 0)
                .findViewById(R.id.tvstatus)).getText().toString())));
    }

    /**
     * With the outlet showing prices without tax, the item line shows the quantity times the
     * per-dish price without tax: 2 X, the currency symbol and 100.00, instead of the 240.00 line
     * price.
     */
    @Test
    public void lineShowsItsPriceWithoutTax() throws Exception {
        f.post("stub_outlet_settings", "restaurant_id", f.rid, "outlet_show_item_price_without_tax", "true");
        f.login();
        String id = order("delivery_order_add", "delivery", f.payMode("Cash"), "paid");
        // the counter's line carries its prices without tax too
        JsonObject l = stored(id).getAsJsonArray("order").get(0).getAsJsonObject();
        // Both fields are written into the stored line before the list loads: 100.00 for one dish
        // and 200.00 for the two.
        l.addProperty("price_per_dish_without_tax", "100.00");
        l.addProperty("price_without_tax", "200.00");
        View line = row(open(list(1)).findViewById(R.id.rvitem), 0);
        assertEquals("2 X " + AppConst.currency + "100.00", ((TextView) line.findViewById(R.id.txtqty)).getText().toString());
    }

    /**
     * An order already dispatched elsewhere opens at Delivered, shows its driver name, and hides
     * the rows it has no data for.
     */
    @Test
    public void dispatchedOrderShowsItsDriverAndNoEmptyRows() throws Exception {
        String id = order("delivery_order_add", "delivery", f.payMode("Cash"), "paid");
        // dispatched from another device
        stored(id).addProperty("status", "5");
        stored(id).addProperty("driver_name", "ravi");
        View root = open(list(1));
        assertTrue(waitFor(() -> shown(root, R.id.btndelivered)));
        assertTrue(root.findViewById(R.id.tvdriver).isShown());
        assertEquals("ravi", ((TextView) root.findViewById(R.id.tvdriver)).getText().toString());
        // A driver name with no driver status leaves the status text empty.
        assertEquals("", ((TextView) root.findViewById(R.id.tvdriverstatus)).getText().toString());
        // no driver phone, packing, delivery or service charge on this order: their rows stay hidden
        for (int v : new int[]{R.id.tvdriverphone, R.id.tvcharge, R.id.tvdelivery, R.id.txtSC})
            assertTrue(!root.findViewById(v).isShown());
        // the item line shows the item, not row labels
        View line = row(root.findViewById(R.id.rvitem), 0);
        assertEquals("Paneer Tikka", ((TextView) line.findViewById(R.id.txtdishname)).getText().toString());
        // tvoffer must be absent from the item row altogether, not merely hidden.
        assertEquals(null, line.findViewById(R.id.tvoffer));
    }

    /**
     * A booked delivery trip makes the detail show a tracking link; its dialog's button starts an
     * ACTION_VIEW intent, and the page at that URL is fetched to check its text.
     */
    @Test
    public void porterTripOpensItsTrackingPage() throws Exception {
        String id = order("delivery_order_add", "delivery", f.payMode("Cash"), "paid");
        // the trip as the detail's Porter button books it
        JsonObject trip = new JsonObject();
        trip.addProperty("restaurant_id", f.rid);
        trip.addProperty("order_id", id);
        trip.addProperty("delivery_charge", "60");
        // Booked through the server before the screen opens, so the detail loads with the trip
        // already on it.
        f.postJson("porter_create_order", trip);
        View root = open(list(1));
        assertTrue(waitFor(() -> shown(root, R.id.tvtrack)));
        root.findViewById(R.id.tvtrack).performClick();
        assertTrue(waitFor(() -> dialog() != null && dialog().findViewById(R.id.btn) != null && dialog().isShowing()));
        dialog().findViewById(R.id.btn).performClick();
        // The started intent is read from the application's shadow, which records activities
        // started from any context.
        Intent view = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The URL is opened with a plain network read, and the page must contain the trip's
        // reference text.
        try (java.io.InputStream in = new java.net.URL(view.getDataString()).openStream()) {
            assertTrue(new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8).contains("Porter CRN1"));
        }
    }

    /** On a tablet the detail is a pane of the list: the place picked for Porter's address fills it. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w900dp-land")
    public void tabletPorterAddressTakesThePickedPlace() throws Exception {
        // The trip booking switch is set on the server first; the order is posted only after the
        // Sync below.
        f.post("stub_outlet_settings", "restaurant_id", f.rid, "porter_status", "enable");
        // the switch reaches the device with the home drawer's Sync
        HomeActivity home = CounterSaleTest.cashierAtCounter();
        // rowWithText finds the drawer row by its title text, so the lookup follows the string
        // resource rather than a position.
        OutletFixture.rowWithText(home.findViewById(R.id.list_view), R.id.title, home.getString(R.string.item_sync))
                .findViewById(R.id.llrow).performClick();
        // Sync ends by starting HomeActivity again; asserting that start makes the sync finish
        // before the order is posted.
        assertNotNull(next(HomeActivity.class));
        order("delivery_order_add", "delivery", f.payMode("Cash"), "paid");
        DeliverOrderListActivity a = list(1);
        row(a.findViewById(R.id.rvorder), 0).findViewById(R.id.ll).performClick();
        // Under this wide landscape qualifier the detail opens inside the list activity, so the
        // button is looked up on the list itself.
        assertTrue(waitFor(() -> a.findViewById(R.id.btnporter) != null && a.findViewById(R.id.btnporter).getVisibility() == View.VISIBLE));
        a.findViewById(R.id.btnporter).performClick();
        EditText address = dialog().findViewById(R.id.etaddress);
        address.performClick();
        // The address field starts a place picker for a result; it is answered with RESULT_OK and
        // extras for an address, latitude and longitude, and the field must take the address.
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent()
                .putExtra(Autocomplete.EXTRA_PLACE_ADDRESS, "7 Hill Street").putExtra(Autocomplete.EXTRA_PLACE_LAT, 12.9)
                .putExtra(Autocomplete.EXTRA_PLACE_LNG, 77.6));
        // Only the address text is checked; the latitude and longitude extras are sent but not
        // asserted.
        assertEquals("7 Hill Street", address.getText().toString());
    }

    /**
     * Takes an online order through push, notification, list reload, ringing, accept with a
     * preparation time, ready and delivered; its stored status goes to 1, then 7, then 3.
     */
    @Test
    public void onlineOrderPushRingsThenIsAcceptedPreparedAndDelivered() throws Exception {
        // The list is already open and empty, so the row that appears later comes from the push's
        // reload and not from opening the screen.
        DeliverOrderListActivity a = list(0);
        // The order is in the store before the push names it by id.
        String id = order("stub_online_order", "zomato", "-3", "paid");
        Map<String, String> data = new HashMap<>();
        data.put("order_id", id);
        data.put("channel_name", "zomato");
        data.put("message", "New order from Zomato");
        Context app = a.getApplicationContext();
        // The service is built by Robolectric and called directly with a data-only RemoteMessage,
        // the form a data push arrives in.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification is posted for the one push.
        assertEquals(1, shadowOf(nm).size());
        // the push's broadcast reloads the open list
        RecyclerView rv = a.findViewById(R.id.rvorder);
        assertTrue(waitFor(() -> rv.getAdapter().getItemCount() == 1));
        assertEquals(a.getString(R.string.txt_pending), ((TextView) row(rv, 0).findViewById(R.id.tvstatus)).getText().toString());
        // the pending-count alarm finds it waiting and rings
        new PendingCountService().onReceive(app, new Intent(app, PendingCountService.class));
        // The ringing is recognised by the class name of the next service started on the
        // application.
        assertTrue(waitFor(() -> {
            Intent s = shadowOf(a.getApplication()).getNextStartedService();
            return s != null && RingtonePlayingService.class.getName().equals(s.getComponent().getClassName());
        }));

        View root = open(a);
        assertTrue(shown(root, R.id.llpreptm));
        // One tap on ivadd before Accept makes the stored preparation_time 20.
        root.findViewById(R.id.ivadd).performClick();
        root.findViewById(R.id.btnaccept).performClick();
        assertTrue(waitFor(() -> "1".equals(Store.str(stored(id), "status"))));
        assertEquals("20", Store.str(stored(id), "preparation_time"));

        assertTrue(waitFor(() -> shown(root, R.id.btnready)));
        root.findViewById(R.id.btnready).performClick();
        assertTrue(waitFor(() -> "7".equals(Store.str(stored(id), "status"))));
        assertTrue(waitFor(() -> shown(root, R.id.btndelivered)));
        root.findViewById(R.id.btndelivered).performClick();
        assertTrue(waitFor(() -> "3".equals(Store.str(stored(id), "status"))));
    }

    /**
     * With the notification switch in printer settings clicked once, a push posts no notification,
     * while the open list still reloads.
     */
    @Test
    public void pushedOrderWithNotificationsOffPostsNone() throws Exception {
        // The switch is clicked before the list opens and before the push arrives.
        Robolectric.buildActivity(PrinterSettings.class).setup().get().findViewById(R.id.swnotification).performClick();
        DeliverOrderListActivity a = list(0);
        Map<String, String> data = new HashMap<>();
        data.put("order_id", order("stub_online_order", "zomato", "-3", "paid"));
        data.put("channel_name", "zomato");
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
        NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
        // Zero here, against one in the previous test, where the switch is left alone.
        assertEquals(0, shadowOf(nm).size());
        // the broadcast still reloads the open list
        RecyclerView rv = a.findViewById(R.id.rvorder);
        assertTrue(waitFor(() -> rv.getAdapter().getItemCount() == 1));
    }

    /** Scrolls the list from its top to its end, as a swipe does; at the end the next page is asked for. */
    private static void scrollToEnd(RecyclerView rv) {
        // Gives the list an exact 1080 by 400 pixel size and lays it out, so it has rows placed
        // and a height to scroll through.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 400);
        // The huge negative scroll stops at the top and the positive one at the end, so the end is
        // reached from whatever offset the list had.
        rv.scrollBy(0, -1_000_000);
        rv.scrollBy(0, 1_000_000);
    }

    /** The filter changed while the old filter's next page still loads: the new filter's list pages on to its last order. */
    @Test
    public void filterChangedWhileAPageLoadsPagesTheNewFilter() throws Exception {
        // Twenty in-process orders plus one pending order make 21.
        for (int i = 0; i < 20; i++)
            order("delivery_order_add", "delivery", f.payMode("Cash"), "paid");   // in process
        order("stub_online_order", "zomato", "-3", "paid");   // pending
        // The unfiltered list opens with 20 of the 21 orders, so one page holds 20 and the last
        // order needs a second page.
        DeliverOrderListActivity a = list(20);
        RecyclerView rv = a.findViewById(R.id.rvorder);
        Spinner status = a.findViewById(R.id.spstatus);
        status.setSelection(2);   // In process: its 20 orders fill one page
        // Both conditions are needed: the loading dialog gone and an In process first row, so the
        // filtered load has finished.
        assertTrue(waitFor(() -> !dialog().isShowing() && a.getString(R.string.txt_in_process)
                .equals(((TextView) row(rv, 0).findViewById(R.id.tvstatus)).getText().toString())));
        // a slow server: neither answer comes before the filter is changed
        synchronized (server.store()) {
            scrollToEnd(rv);
            // The dialog raised by the page request; backing out of it lets the spinner be changed
            // while that request is still unanswered.
            Dialog wait = dialog();
            // Dismissing by back leaves the page request in flight.
            wait.onBackPressed();
            status.setSelection(0);   // All
            // A different dialog means the All filter has started its own load.
            assertTrue(waitFor(() -> dialog() != wait));
        }
        // Outside the block, the test waits until no loading dialog shows.
        assertTrue(waitFor(() -> !dialog().isShowing()));
        scrollToEnd(rv);
        // 21 is the whole All list: the first page's 20 plus the one order on the next page, with
        // no rows from the old filter's late page.
        assertTrue(waitFor(() -> rv.getAdapter().getItemCount() == 21));
    }

    /**
     * Rejecting after the confirm dialog submits the reason dialog at its default selection; the
     * stored order gets status 4, that reason's text and rejection_id 1.
     */
    @Test
    public void onlineOrderIsRejectedWithReason() throws Exception {
        String id = order("stub_online_order", "zomato", "-3", "paid");
        View root = open(list(1));
        root.findViewById(R.id.btncancel).performClick();
        // The confirm dialog is the latest AlertDialog, and its positive button goes on to the
        // reason dialog.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> dialog() != null && dialog().findViewById(R.id.spnreason) != null));
        // Submitted without touching the spinner.
        dialog().findViewById(R.id.btnsubmit).performClick();
        assertTrue(waitFor(() -> "4".equals(Store.str(stored(id), "status"))));
        assertEquals("Kitchen is full", Store.str(stored(id), "cancellation_reason"));
        assertEquals("1", Store.str(stored(id), "rejection_id"));
    }

    /** A delivery order paid in two parts is cancelled with a refund of what the two parts paid. */
    @Test
    public void cancelAfterTwoPartPaymentsRefundsWhatWasPaid() throws Exception {
        JsonObject o = new JsonObject();
        o.addProperty("restaurant_id", f.rid);
        o.addProperty("order_type", "delivery");
        o.addProperty("order_no", "D-1");
        o.addProperty("grand_total", "240.00");
        o.addProperty("pay_mode", "-2");
        o.addProperty("part_payment_flag", "yes");
        // The two parts, 100.00 cash and 50.00 card, travel as a JSON string inside this field,
        // not as a JSON array.
        o.addProperty("part_payment_amt", "[{\"amount\":\"100.00\",\"payment_mode_text\":\"Cash\"},"
                + "{\"amount\":\"50.00\",\"payment_mode_text\":\"Card\"}]");
        JsonObject l = new JsonObject();
        l.addProperty("dishid", "1");
        l.addProperty("dish_name", "Paneer Tikka");
        l.addProperty("quantity", "2");
        l.addProperty("price", "240.00");
        JsonArray lines = new JsonArray();
        lines.add(l);
        o.add("order", lines);
        String id = f.postJson("delivery_order_add", o).getAsJsonObject().get("order_id").getAsString();
        View root = open(list(1));
        root.findViewById(R.id.btncancel).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> dialog() != null && dialog().findViewById(R.id.spnreason) != null));
        dialog().findViewById(R.id.btnsubmit).performClick();
        assertTrue(waitFor(() -> "4".equals(Store.str(stored(id), "status"))));
        // The refund is the sum of the parts, 100 + 50 = 150, not the 240.00 grand total.
        assertEquals(150.0, Double.parseDouble(Store.str(stored(id), "refund_amount")), 0.001);
    }

    /** The out-of-stock picker sends the dish ids it marks joined with ","; each of their lines is marked. */
    /** A platform order whose channel order number is shorter than four characters is listed with its number. */
    @Test
    public void shortChannelOrderNumberIsListed() throws Exception {
        // The stored channel_order_id is replaced by the three-character Z12 before the list
        // loads; the row's text must end with a colon and the whole number.
        String id = order("stub_online_order", "zomato", "-3", "paid");
        stored(id).addProperty("channel_order_id", "Z12");
        TextView no = row(list(1).findViewById(R.id.rvorder), 0).findViewById(R.id.tvchannelorderno);
        // The row's text doubles as the assertion message, so a failure shows what was listed.
        assertTrue(no.getText().toString(), no.getText().toString().endsWith(":Z12"));
    }

    /**
     * A pending order with two lines, both ticked in the out-of-stock dialog; each stored line
     * must then be marked _out_of_stock yes.
     */
    @Test
    public void twoItemsOfAPendingOrderAreMarkedOutOfStock() throws Exception {
        String id = order("stub_online_order", "urban_piper", "-3", "paid");
        JsonObject l = new JsonObject();   // a second dish on the order
        l.addProperty("dishid", "2");
        l.addProperty("dish_name", "Lassi");
        l.addProperty("quantity", "1");
        l.addProperty("price", "60.00");
        // The second line is added to the stored order's array before the detail loads, so the
        // dialog lists two items.
        stored(id).getAsJsonArray("order").add(l);
        View root = open(list(1));
        assertTrue(shown(root, R.id.btnitemoutofstock));
        root.findViewById(R.id.btnitemoutofstock).performClick();
        Dialog d = dialog();
        ListView lv = d.findViewById(R.id.lvitems);
        // Each row view comes from the adapter's getView and is clicked once, ticking positions 0
        // and 1.
        for (int i = 0; i < 2; i++) lv.getAdapter().getView(i, null, lv).findViewById(R.id.ll).performClick();
        d.findViewById(R.id.btnsumbit).performClick();
        // Success is read from the latest toast text.
        assertTrue(waitFor(() -> "Successfully sent".equals(ShadowToast.getTextOfLatestToast())));
        for (int i = 0; i < 2; i++)
            assertEquals("yes", Store.str(stored(id).getAsJsonArray("order").get(i).getAsJsonObject(), "_out_of_stock"));
    }

    /**
     * The order is cancelled on the server after the detail has loaded; tapping Accept must leave
     * stored status 4 and the screen still showing Pending with its Accept button.
     */
    @Test
    public void changeOutOfTurnIsRefusedAndScreenKeepsStatus() throws Exception {
        String id = order("stub_online_order", "zomato", "-3", "paid");
        View root = open(list(1));
        // meanwhile the platform cancelled the order
        stored(id).addProperty("status", "4");
        // Tapped on the screen that still shows the order as pending.
        root.findViewById(R.id.btnaccept).performClick();
        // Idle, a short real sleep, then idle again, so any reply and the work it posts to the
        // main looper are handled before checking that nothing changed.
        OutletFixture.idle();
        Thread.sleep(300);
        OutletFixture.idle();
        assertEquals("4", Store.str(stored(id), "status"));
        assertTrue(shown(root, R.id.btnaccept));
        // The paid suffix is stripped so that only the status word is compared.
        assertEquals(root.getContext().getString(R.string.txt_pending),
                ((TextView) root.findViewById(R.id.tvstatus)).getText().toString().replace(" (PAID)", ""));
    }

    /** The outlet's counter set up to edit delivery orders, and the id of an order with the extra fields given. */
    private String counterDeliveryOrder(String... extra) throws Exception {
        // delivery orders are priced from the delivery price set (vendor's panel)
        f.post("stub_outlet_settings", "restaurant_id", f.rid, "multiple_price", "enable", "delivery_price", "other_price");
        f.login();
        // Paneer Tikka at 120, so the two on the order come to 240.00.
        f.post("add_item", "restaurant_id", f.rid, "cuisine_id", f.categoryId, "dish_name", "Paneer Tikka", "price", "120", "sold_by", "each");
        // Lassi costs 60, with other_price 70; since delivery orders take the other price set,
        // adding it during an edit adds 70, while the later walk-in sale charges 60.
        f.post("add_item", "restaurant_id", f.rid, "cuisine_id", f.categoryId, "dish_name", "Lassi", "price", "60", "other_price", "70", "sold_by", "each");
        // an unpaid delivery order of two Paneer Tikka, in process
        JsonObject o = new JsonObject();
        o.addProperty("restaurant_id", f.rid);
        o.addProperty("rest_unique_id", f.runique);
        o.addProperty("order_type", "delivery");
        o.addProperty("order_no", "D-1");
        o.addProperty("cust_name", "Meera");
        o.addProperty("cust_phone", "9876543210");
        o.addProperty("cust_address", "12 Lake Road");
        o.addProperty("total_amt", "240.00");
        o.addProperty("grand_total", "240.00");
        JsonArray lines = new JsonArray();
        JsonObject l = new JsonObject();
        // dishid is the item's real id looked up by name, unlike the fixed 1 in order(), so the
        // order's line belongs to an item that exists.
        l.addProperty("dishid", Store.str(server.store().find(Store.ITEMS, "dish_name", "Paneer Tikka"), "id"));
        l.addProperty("quantity", "2");
        l.addProperty("price", "240.00");
        lines.add(l);
        o.add("order", lines);
        // extra is read as name and value pairs that may replace fields set above, such as
        // grand_total; an odd count throws ArrayIndexOutOfBoundsException on the last name.
        for (int i = 0; i < extra.length; i += 2) o.addProperty(extra[i], extra[i + 1]);
        // These lists are static, so clearing them keeps lines from an earlier edit out of this
        // one.
        AppConst.dishorederlist.clear();
        AppConst.selidlist.clear();
        return f.postJson("delivery_order_add", o).getAsJsonObject().get("order_id").getAsString();
    }

    /**
     * Update hands the order to the counter screen; one Lassi is added, and Pay saves the same
     * order with two lines, keeping its number, address and unpaid status.
     */
    @Test
    public void deliveryOrderIsEditedAtTheCounterAndSaved() throws Exception {
        String id = counterDeliveryOrder();
        HomeActivity home = CounterSaleTest.cashierAtCounter();

        View root = open(list(1));
        assertTrue(shown(root, R.id.btnupdate));
        root.findViewById(R.id.btnupdate).performClick();
        // Runs the queued main-looper work so the counter screen holds the order when it is
        // checked.
        OutletFixture.idle();
        // the counter screen (the same one, brought to the front) comes back with the order's lines and customer
        assertEquals(HomeActivity.class.getName(), shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        // One entry: the order's single line of two.
        assertEquals(1, AppConst.dishorederlist.size());
        assertEquals("Meera", ((EditText) home.findViewById(R.id.etcustname)).getText().toString());
        View tile = OutletFixture.rowWithText(home.findViewById(R.id.rvdish), R.id.tvdishname, "Lassi");
        // The dish tile is found by name in the dish grid and its add control tapped once.
        tile.findViewById(R.id.lladd).performClick();
        OutletFixture.idle();
        home.findViewById(R.id.btnpay).performClick();

        assertTrue(waitFor(() -> Store.jsonArray(stored(id).get("order")).size() == 2));
        // 240.00 for the two Paneer Tikka plus Lassi at its delivery price of 70 gives 310.00.
        assertEquals("310.00", Store.str(stored(id), "grand_total"));
        assertEquals("D-1", Store.str(stored(id), "order_no"));
        assertEquals("12 Lake Road", Store.str(stored(id), "cust_address"));
        assertEquals("unpaid", Store.str(stored(id), "payment_status"));
        assertTrue(waitFor(() -> AppConst.dishorederlist.isEmpty()));

        // the edit is over: the next walk-in sale is a normal counter sale
        assertEquals(com.brileno.royalpos.model.M.getRestName(f.context), HomeActivity.tvheading.getText().toString());
        // A new Lassi sale right after the edit must not reuse the edited order's customer or
        // prices.
        OutletFixture.rowWithText(home.findViewById(R.id.rvdish), R.id.tvdishname, "Lassi").findViewById(R.id.lladd).performClick();
        OutletFixture.idle();
        home.findViewById(R.id.btnpay).performClick();
        dialog().findViewById(R.id.btndone).performClick();
        // The walk-in sale is stored as Take Away with no customer name and the counter price of
        // 60.00, not 70.
        assertTrue(waitFor(() -> server.store().find(Store.ORDERS, "order_type", "Take Away") != null));
        assertEquals("", Store.str(server.store().find(Store.ORDERS, "order_type", "Take Away"), "cust_name"));
        assertEquals("60.00", Store.str(server.store().find(Store.ORDERS, "order_type", "Take Away"), "grand_total"));
    }

    /**
     * Stock follows the edited order's final lines: adding an item in one edit takes one from
     * stock, and removing it in a second edit returns it.
     */
    @Test
    public void deliveryOrderEditedAtTheCounterLeavesStockAtItsFinalLines() throws Exception {
        String id = counterDeliveryOrder();
        // The new item starts with stock 10.
        String lassi = f.item("Mango lassi", "10");   // Item stock read: the order counted as it stands
        HomeActivity home = CounterSaleTest.cashierAtCounter();
        open(list(1)).findViewById(R.id.btnupdate).performClick();
        OutletFixture.idle();
        OutletFixture.rowWithText(home.findViewById(R.id.rvdish), R.id.tvdishname, "Mango lassi").findViewById(R.id.lladd).performClick();
        OutletFixture.idle();
        home.findViewById(R.id.btnpay).performClick();
        assertTrue(waitFor(() -> Store.jsonArray(stored(id).get("order")).size() == 2));
        f.post("get_inventory_item", "restaurant_id", f.rid, "rest_unique_id", f.runique);   // Item stock read again
        // 10 less the one lassi now on the order leaves 9.
        assertEquals(9, f.stock(lassi), 0.001);
        // a second edit takes the lassi out again: it comes back
        open(list(1)).findViewById(R.id.btnupdate).performClick();
        OutletFixture.idle();
        // This time the lassi is found in the cart list, and its decrease control takes away its
        // one unit, so Pay leaves one line.
        OutletFixture.rowWithText(home.findViewById(R.id.rvcart), R.id.tvdishname, "Mango lassi").findViewById(R.id.imgddec).performClick();
        OutletFixture.idle();
        home.findViewById(R.id.btnpay).performClick();
        assertTrue(waitFor(() -> Store.jsonArray(stored(id).get("order")).size() == 1));
        f.post("get_inventory_item", "restaurant_id", f.rid, "rest_unique_id", f.runique);
        // Back to 10 once the lassi is off the order.
        assertEquals(10, f.stock(lassi), 0.001);
    }

    /**
     * An edit keeps the order's charges and bill discount and only adds the new line's price.
     */
    @Test
    public void editedDeliveryOrderKeepsItsChargesAndBillDiscount() throws Exception {
        // grand_total is replaced by 280.00 with charges of 15, 30 and 20 and a bill discount of
        // 25; 240 - 25 + 65 = 280.
        String id = counterDeliveryOrder("grand_total", "280.00", "packaging_charge", "15", "delivery_charge", "30",
                "service_charge", "20", "discount", "{\"discount_amount\":\"25\",\"discount_per\":\"10\"}");
        HomeActivity home = CounterSaleTest.cashierAtCounter();
        open(list(1)).findViewById(R.id.btnupdate).performClick();
        OutletFixture.idle();
        OutletFixture.rowWithText(home.findViewById(R.id.rvdish), R.id.tvdishname, "Lassi").findViewById(R.id.lladd).performClick();
        OutletFixture.idle();
        home.findViewById(R.id.btnpay).performClick();
        assertTrue(waitFor(() -> Store.jsonArray(stored(id).get("order")).size() == 2));
        // 240 + 70 less its 25 bill discount, plus its 15 + 30 + 20 of charges
        assertEquals("350.00", Store.str(stored(id), "grand_total"));
        // The discount stays a JSON string, and its amount comes back formatted to two decimals.
        assertTrue(Store.str(stored(id), "discount").contains("\"discount_amount\":\"25.00\""));
    }

    /**
     * A salesman and a buyer GST number chosen during a delivery edit show up on that order in
     * today's orders.
     */
    @Test
    public void salesmanAndGstNumberPickedAtADeliveryEditAreOnTodaysOrders() throws Exception {
        // the outlet picks its salesmen and makes B2B invoices (vendor's panel); the order was sold by Sunil
        f.post("add_new_cashier", "restaurant_id", f.rid, "username", "sunil", "full_name", "Sunil", "password", "4321", "role", "Salesman");
        f.post("add_new_cashier", "restaurant_id", f.rid, "username", "asha", "full_name", "Asha", "password", "4322", "role", "Salesman");
        f.post("stub_outlet_settings", "restaurant_id", f.rid, "salesman_selection_setting", "enable", "b2b_invoice", "on");
        f.post("stub_gst_number", "gst_no", "29ABCDE1234F1Z5", "legal_name", "Meera Foods");
        // The order starts with the first salesman's member id; the edit then picks the second,
        // and today's order detail must show the second.
        counterDeliveryOrder("salesman_id", Store.str(server.store().find(Store.MEMBERS, "user_name", "sunil"), "id"));
        HomeActivity home = CounterSaleTest.cashierAtCounter();
        open(list(1)).findViewById(R.id.btnupdate).performClick();
        OutletFixture.idle();
        home.findViewById(R.id.btnpay).performClick();
        // the edit is saved with Asha picked
        Dialog pick = dialog();
        ListView salesmen = pick.findViewById(R.id.lvlist);
        // Goes through every row of the salesman list and clicks the one whose label ends with the
        // second salesman's name.
        for (int i = 0; i < salesmen.getAdapter().getCount(); i++) {
            View v = salesmen.getAdapter().getView(i, null, salesmen);
            if (((TextView) v.findViewById(R.id.tvlang)).getText().toString().endsWith("Asha")) v.findViewById(R.id.ll).performClick();
        }
        // Submitting the salesman choice leads to the GST dialog that follows.
        pick.findViewById(R.id.btnsubmit).performClick();
        OutletFixture.idle();
        Dialog gst = dialog();
        ((EditText) gst.findViewById(R.id.etsearch)).setText("29ABCDE1234F1Z5");
        // After the search the edit ends, which the wait on the emptied static list confirms.
        gst.findViewById(R.id.btnsearch).performClick();
        assertTrue(waitFor(() -> AppConst.dishorederlist.isEmpty()));
        // Opens today's orders from the drawer, then the only order's detail.
        OutletFixture.rowWithText(home.findViewById(R.id.list_view), R.id.title, home.getString(R.string.item_orders)).findViewById(R.id.llrow).performClick();
        RecyclerView rv = next(TodaysOrderListActivity.class).findViewById(R.id.rvorder);
        assertTrue(waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 1));
        row(rv, 0).findViewById(R.id.ll).performClick();
        TodaysOrderDetailActivity detail = next(TodaysOrderDetailActivity.class);
        TextView salesman = detail.findViewById(R.id.tvsalesman);
        // The salesman text fills in once the detail has loaded.
        assertTrue(waitFor(() -> !salesman.getText().toString().isEmpty()));
        assertEquals("Asha", salesman.getText().toString());
        // the customer's edit shows the buyer's GST number
        detail.findViewById(R.id.btnmore).performClick();
        dialog().findViewById(R.id.btneditcust).performClick();
        assertEquals("29ABCDE1234F1Z5", ((EditText) dialog().findViewById(R.id.etgstno)).getText().toString());
    }

    /**
     * A short wallet is topped up in the payment dialog and then pays the whole order.
     */
    @Test
    public void walletToppedUpAtDeliveryPaymentCoversTheOrder() throws Exception {
        f.post("stub_outlet_settings", "restaurant_id", f.rid, "wallet_status", "enable", "wallet_setting", "enable");
        f.login();
        // The customer with the order's phone number holds card C-2001.
        f.post("add_customer", "outlet_id", f.rid, "name", "Meera", "phone_no", "9876543210", "card_number", "C-2001");
        // Unpaid, so marking it delivered opens the payment dialog.
        String id = order("delivery_order_add", "delivery", f.payMode("Cash"), "unpaid");
        DeliverOrderDetailActivity d = dispatchedAndDelivered();
        Dialog pay = dialog();
        // The payment dialog is kept first, because topUpWallet opens the wallet dialog on top of
        // it.
        Dialog wallet = topUpWallet(d);

        // the wallet pays: the order is delivered and its total leaves the customer's card
        wallet.findViewById(R.id.btncontinue).performClick();
        pay.findViewById(R.id.btndone).performClick();
        assertTrue(waitFor(() -> "3".equals(Store.str(stored(id), "status"))));
        assertEquals("Wallet", Store.str(stored(id), "payment_mode"));
        JsonObject card = server.store().find(backend.CustomerRoutes.CARDS, "card_number", "C-2001");
        // 300 added less the 240.00 order total leaves 60 on the card.
        assertEquals(60.0, backend.CustomerRoutes.cardBalance(server.store(), Store.str(card, "id")), 0.001);
    }

    /** Its customer has no card: Yes to a new membership opens the card screen on the detail screen. */
    @Test
    public void walletCustomerWithoutACardIsOfferedTheCardScreen() throws Exception {
        // No customer or card is added this time.
        f.post("stub_outlet_settings", "restaurant_id", f.rid, "wallet_status", "enable", "wallet_setting", "enable");
        f.login();
        order("delivery_order_add", "delivery", f.payMode("Cash"), "unpaid");
        DeliverOrderDetailActivity d = dispatchedAndDelivered();
        com.brileno.royalpos.ui.chips.ChipCloud payModes = dialog().findViewById(R.id.chip_cloud);
        assertTrue(waitFor(() -> payModes.getChildCount() > 0));
        // The last chip is taken as the wallet pay mode, as topUpWallet also does.
        payModes.setSelectedChip(payModes.getChildCount() - 1);
        // With no card for the customer, a membership question appears; Yes is tapped.
        assertTrue(waitFor(() -> dialog().findViewById(R.id.tvyes) != null));
        dialog().findViewById(R.id.tvyes).performClick();
        OutletFixture.idle();
        // The card screen is started for a result from the detail activity, so its answer returns
        // to that screen.
        assertEquals(com.brileno.royalpos.AddCardMemberShip.class.getName(),
                shadowOf(d).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    /**
     * Opens the only order, dispatches it with the outlet's driver (a delivery order offers no
     * self delivery), marks it delivered and waits for its payment dialog.
     */
    private DeliverOrderDetailActivity dispatchedAndDelivered() throws Exception {
        // list(1) means the store must hold only this order.
        row(list(1).findViewById(R.id.rvorder), 0).findViewById(R.id.ll).performClick();
        DeliverOrderDetailActivity d = next(DeliverOrderDetailActivity.class);
        // Returns the activity itself, not its decor view, so callers can deliver results to it.
        assertTrue(waitFor(() -> d.findViewById(R.id.btndispatch).getVisibility() == View.VISIBLE));
        d.findViewById(R.id.btndispatch).performClick();
        assertTrue(waitFor(() -> dialog() != null && dialog().findViewById(R.id.lvdriver) != null && dialog().isShowing()));
        Dialog dispatch = dialog();
        ((ListView) dispatch.findViewById(R.id.lvdriver)).performItemClick(null, 0, 0);
        dispatch.findViewById(R.id.btndone).performClick();
        // isShown here, so the button counts only once its parents are visible too.
        assertTrue(waitFor(() -> d.findViewById(R.id.btndelivered).isShown()));
        d.findViewById(R.id.btndelivered).performClick();
        // Returns right after the click; callers reach the payment dialog through dialog().
        return d;
    }

    /**
     * Deliver on a list row opens the same payment dialog, and a wallet top-up from there reaches
     * the list.
     */
    @Test
    public void walletToppedUpAtTheListRowsDeliveryIsShown() throws Exception {
        f.post("stub_outlet_settings", "restaurant_id", f.rid, "wallet_status", "enable", "wallet_setting", "enable");
        f.login();
        f.post("add_customer", "outlet_id", f.rid, "name", "Meera", "phone_no", "9876543210", "card_number", "C-2001");
        // The stored status is set to 5, as a dispatch would, so the row offers Deliver without a
        // dispatch here.
        stored(order("delivery_order_add", "delivery", f.payMode("Cash"), "unpaid")).addProperty("status", "5");
        CounterSaleTest.cashierAtCounter();   // the cashier's start keeps the pay modes on the device
        // The list is built after the cashier's start.
        DeliverOrderListActivity a = list(1);
        // the row's Deliver opens the payment on the list itself (DeliveryHelper)
        row(a.findViewById(R.id.rvorder), 0).findViewById(R.id.btndelivered).performClick();
        assertTrue(waitFor(() -> dialog() != null && dialog().findViewById(R.id.chip_cloud) != null));
        // The list activity is the host that receives the wallet screen's result here.
        topUpWallet(a);
    }

    /**
     * Picks the wallet (the last pay mode) in the open payment dialog, tops the short wallet up by
     * 300 on the wallet screen and hands its result to the host that started it; the wallet dialog
     * then shows the new balance and lets the payment go on.
     */
    private Dialog topUpWallet(android.app.Activity host) throws Exception {
        // The host must be the activity that started the wallet screen; the result is passed to it
        // by hand, since Robolectric does not deliver results between activities itself.
        com.brileno.royalpos.ui.chips.ChipCloud payModes = dialog().findViewById(R.id.chip_cloud);
        assertTrue(waitFor(() -> payModes.getChildCount() > 0));
        payModes.setSelectedChip(payModes.getChildCount() - 1);
        Dialog wallet = dialog();
        // The add-balance button showing means the wallet cannot cover the payment as it stands.
        assertTrue(waitFor(() -> wallet.findViewById(R.id.btnaddbal).getVisibility() == View.VISIBLE));

        wallet.findViewById(R.id.btnaddbal).performClick();
        com.brileno.royalpos.WalletBalanceActivity topUp = next(com.brileno.royalpos.WalletBalanceActivity.class);
        com.brileno.royalpos.ui.chips.ChipCloud modes = topUp.findViewById(R.id.cc_payment_mode);
        assertTrue(waitFor(() -> modes.getChildCount() > 0));
        ((EditText) topUp.findViewById(R.id.etamount)).setText("300");
        // Amount 300, paid with the first payment mode on the wallet screen.
        modes.setSelectedChip(0);
        topUp.findViewById(R.id.btnsave).performClick();
        // Saving finishes the wallet screen; its result code and intent are then read from its
        // shadow.
        assertTrue(waitFor(topUp::isFinishing));
        // The request intent is the wallet screen's own intent.
        shadowOf(host).receiveResult(topUp.getIntent(), shadowOf(topUp).getResultCode(), shadowOf(topUp).getResultIntent());
        // Continue appears once the wallet covers the payment; a balance ending in 300.00 after
        // adding 300 means it held nothing before.
        assertTrue(waitFor(() -> wallet.findViewById(R.id.btncontinue).getVisibility() == View.VISIBLE));
        assertTrue(((TextView) wallet.findViewById(R.id.tvbal)).getText().toString().endsWith("300.00"));
        return wallet;
    }

    /** A captain's pending order with a combo and a free (BOGO) line: no Update; accepted from its row, its KOT lists the combo's parts. */
    @Test
    public void acceptedOrdersKotListsTheCombosPartsAndABogoLineHidesUpdate() throws Exception {
        // Demo data supplies Tea, Samosa and the combo Tea and Samosa; the offer below gives one
        // samosa free with one tea.
        f.post("test_add_demo_data", "restaurant_id", f.rid);
        String tea = Store.str(server.store().find(Store.ITEMS, "dish_name", "Tea"), "id");
        String samosa = Store.str(server.store().find(Store.ITEMS, "dish_name", "Samosa"), "id");
        f.post("stub_item_offer", "restaurant_id", f.rid, "name", "Free samosa", "paid_item_id", tea, "paid_item_min_qty", "1",
                "free_item_id", samosa, "free_item_qty", "1", "auto_selection", "true");
        // A network kitchen printer is set up so that accepting the order leaves a kitchen ticket
        // in DBKP.
        com.brileno.royalpos.DineInTest.networkKitchenPrinter();
        JsonObject combo = new JsonObject(), free = new JsonObject();
        combo.addProperty("dishid", Store.str(server.store().find(Store.ITEMS, "dish_name", "Tea and Samosa"), "id"));
        combo.addProperty("quantity", "1");
        combo.addProperty("price", "30.00");
        free.addProperty("dishid", samosa);
        free.addProperty("quantity", "1");
        free.addProperty("price", "15.00");
        // The free line carries its full 15.00 as a discount and points at the offer.
        free.addProperty("discount", "15.00");
        free.addProperty("offer_id", "1");   // the outlet's first item offer
        String id = order("stub_online_order", "customer_app", "-3", "paid", "CAPTO-9", combo, free);
        DeliverOrderListActivity a = list(1);
        View root = open(a);
        // Checked on the detail: Accept shows, Update does not.
        assertTrue(shown(root, R.id.btnaccept) && !shown(root, R.id.btnupdate));
        // Accept is then tapped on the list row, not in the detail.
        row(a.findViewById(R.id.rvorder), 0).findViewById(R.id.btnaccept).performClick();
        assertTrue(waitFor(() -> "1".equals(Store.str(stored(id), "status"))));
        assertTrue(waitFor(() -> !new com.brileno.royalpos.database.DBKP(f.context).getList().isEmpty()));
        String kot = new com.brileno.royalpos.database.DBKP(f.context).getList().get(0).getData();
        // The ticket's data must name the combo's parts, comma-joined in this order.
        assertTrue(kot, kot.contains("\"combo\":\"Tea,Samosa\""));
    }

    /** An online order accepted from its row while its bill and its kitchen ticket both print by themselves: the kitchen gets one ticket. */
    @Test
    public void acceptedWithAutoBillAndAutoKotSendsOneKot() throws Exception {
        // Both automatic printing switches are on, so after accept the bill and the kitchen ticket
        // each print by themselves.
        PrinterSettings ps = com.brileno.royalpos.DineInTest.networkKitchenPrinter();
        ((android.widget.CompoundButton) ps.findViewById(R.id.swdeliveryorderbill)).setChecked(true);
        ((android.widget.CompoundButton) ps.findViewById(R.id.swautokitchenprint)).setChecked(true);
        // A bill printer is added as well, so the automatic bill has somewhere to print.
        com.brileno.royalpos.DineInTest.networkBillPrinter();
        String id = order("stub_online_order", "customer_app", "-3", "paid");
        DeliverOrderListActivity a = list(1);
        row(a.findViewById(R.id.rvorder), 0).findViewById(R.id.btnaccept).performClick();
        assertTrue(waitFor(() -> "1".equals(Store.str(stored(id), "status"))));
        assertTrue(waitFor(() -> !new com.brileno.royalpos.database.DBKP(f.context).getList().isEmpty()));
        // Ten seconds of looper time lets any delayed print run, so a second ticket would already
        // be in DBKP when counted.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(10));
        assertEquals(1, new com.brileno.royalpos.database.DBKP(f.context).getList().size());
    }

    /** An accepted online order's package: its bill from the detail lists the package's items once. */
    @Test
    public void packageItemsPrintOnceOnTheDeliveryBill() throws Exception {
        // Two plain items that the package below is made of.
        f.post("add_item", "restaurant_id", f.rid, "cuisine_id", f.categoryId, "dish_name", "Paneer tikka", "price", "120", "sold_by", "each");
        f.post("add_item", "restaurant_id", f.rid, "cuisine_id", f.categoryId, "dish_name", "Butter naan", "price", "40", "sold_by", "each");
        String tikka = Store.str(server.store().find(Store.ITEMS, "dish_name", "Paneer tikka"), "id");
        String naan = Store.str(server.store().find(Store.ITEMS, "dish_name", "Butter naan"), "id");
        // The package lists two tikka and four naan as a JSON string in package_item.
        f.post("add_item", "restaurant_id", f.rid, "cuisine_id", f.categoryId, "dish_name", "Family pack", "price", "350", "sold_by", "each",
                "item_type", "package", "package_item", "[{\"item_id\":\"" + tikka + "\",\"item_name\":\"Paneer tikka\",\"qty\":\"2\"},"
                        + "{\"item_id\":\"" + naan + "\",\"item_name\":\"Butter naan\",\"qty\":\"4\"}]");
        f.login();
        CounterSaleTest.cashierAtCounter();
        com.brileno.royalpos.DineInTest.networkBillPrinter();
        JsonObject pack = new JsonObject();
        pack.addProperty("dishid", Store.str(server.store().find(Store.ITEMS, "dish_name", "Family pack"), "id"));
        pack.addProperty("quantity", "1");
        pack.addProperty("price", "350.00");
        String id = order("stub_online_order", "zomato", "-3", "paid", "D-91", pack);
        // Set straight to status 1, so the detail loads it as accepted and shows Print.
        stored(id).addProperty("status", "1");   // accepted on the platform's tablet
        open(list(1)).findViewById(R.id.btnprint).performClick();
        String bill = next(com.brileno.royalpos.print.PrintActivity.class).getIntent().getStringExtra(Intent.EXTRA_TEXT);
        // split with limit -1 keeps trailing empty strings, so the piece count minus one counts
        // every occurrence, even one at the very end.
        assertEquals(bill, 1, bill.split("Butter naan", -1).length - 1);
    }

    /** On a tablet the order dispatched from its list row shows its new status in the detail pane beside it. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w900dp-land")
    public void tabletRowDispatchUpdatesTheDetailPane() throws Exception {
        // Under the tablet qualifier the row opens its detail in a pane of the list activity.
        String id = order("delivery_order_add", "delivery", f.payMode("Cash"), "paid");
        DeliverOrderListActivity a = list(1);
        row(a.findViewById(R.id.rvorder), 0).findViewById(R.id.ll).performClick();
        // The detail pane inside the list activity; its buttons are checked in it directly.
        View pane = a.findViewById(R.id.deliverorderlistactivity_detail_container);
        assertTrue(waitFor(() -> shown(pane, R.id.btndispatch)));
        // Dispatch is tapped on the row, not in the pane.
        row(a.findViewById(R.id.rvorder), 0).findViewById(R.id.btndispatch).performClick();
        assertTrue(waitFor(() -> dialog() != null && dialog().findViewById(R.id.lvdriver) != null && dialog().isShowing()));
        ((ListView) dialog().findViewById(R.id.lvdriver)).performItemClick(null, 0, 0);
        dialog().findViewById(R.id.btndone).performClick();
        assertTrue(waitFor(() -> "5".equals(Store.str(stored(id), "status"))));
        // The pane must switch from Dispatch to Delivered without being opened again.
        assertTrue(waitFor(() -> shown(pane, R.id.btndelivered) && !shown(pane, R.id.btndispatch)));
    }
}
