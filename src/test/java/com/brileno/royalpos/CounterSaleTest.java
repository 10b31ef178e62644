package com.brileno.royalpos;

import static com.brileno.royalpos.OutletFixture.dialog;
import static com.brileno.royalpos.OutletFixture.idle;
import static com.brileno.royalpos.OutletFixture.next;
import static com.brileno.royalpos.OutletFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.brileno.royalpos.database.DBKP;
import com.brileno.royalpos.database.DBMultiKitchenOrder;
import com.brileno.royalpos.database.DBOrder;
import com.brileno.royalpos.database.DBPaymentType;
import com.brileno.royalpos.database.DBQueue;
import com.brileno.royalpos.database.DBWaiting;
import com.brileno.royalpos.dialog.CustDialog;
import com.brileno.royalpos.dialog.OrderSpecificationDialog;
import com.brileno.royalpos.dialog.TokenPayDialog;
import com.brileno.royalpos.dialog.UPIQRDialog;
import com.brileno.royalpos.dialog.WeightDialog;
import com.brileno.royalpos.dialog.WeightRoundDialog;
import com.brileno.royalpos.dialog.WeightScaleDialog;
import com.brileno.royalpos.dialog.alertdialog.QuickOrderAlertDialog;
import com.brileno.royalpos.dialog.placeorder.SalesmanDialog;
import com.brileno.royalpos.dialog.placeorder.SearchGSTDialog;
import com.brileno.royalpos.dialog.placeorder.StateDialog;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.OfferHelper;
import com.brileno.royalpos.model.CountryPojo;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.PaymentModePojo;
import com.brileno.royalpos.ordermaster.TodaysOrderDetailActivity;
import com.brileno.royalpos.ordermaster.TodaysOrderListActivity;
import com.brileno.royalpos.ordermaster.LocalOrderDetailActivity;
import com.brileno.royalpos.ordermaster.LocalOrderListActivity;
import com.brileno.royalpos.ordermaster.KitchenPrintOrderDetailActivity;
import com.brileno.royalpos.ordermaster.KitchenPrintOrderListActivity;
import com.brileno.royalpos.print.KitchenPrintMainActivity;
import com.brileno.royalpos.print.PrintActivity;
import com.brileno.royalpos.print.PrintMainActivity;
import com.brileno.royalpos.print.PrinterSettings;
import com.brileno.royalpos.print.bluetooth.BluetoothListener;
import com.brileno.royalpos.print.bluetooth.SendReceive;
import com.brileno.royalpos.ui.chips.ChipCloud;
import com.brileno.royalpos.universalprinter.Globals;
import com.epson.epos2.printer.Printer;
import com.google.gson.JsonObject;
import com.mivanor.wisepad.sdk.Print;
import com.mivanor.wisepad.sdk.device.MSWisepadDeviceController;
import com.starmicronics.starprntsdk.Communication;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import backend.BackendServer;
import backend.Store;

/**
 * Counter sale, sale by weight, queue, change of cashier and waiting list from the counter screen a cashier reaches after the PIN login: a sale of two
 * items and a weighed one with an item discount, paid in cash, stored, uploaded and printed on a
 * network printer; an order held in the queue and recalled; the cashier changed; a walk-in
 * waiting list. Then the bill rules the order rests on (tax, discount, rounding).
 */
@RunWith(RobolectricTestRunner.class)
public class CounterSaleTest {
    BackendServer server;
    OutletFixture f;
    ServerSocket printer;
    final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(0);
        AppConst.BASE_URL = server.baseUrl();
        // this device's id, which the cashier login sends
        android.provider.Settings.Secure.putString(org.robolectric.RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "counter01");
        f = new OutletFixture(server).outlet("Counter Cafe", "allow_item_wise_discount", "enable", "check_pin_cashier", "true");
        f.post("add_taxes", "name", "GST", "percentage", "10", "item_pricing", "2");
        String taxId = Store.str(server.store().ofOutlet(Store.TAXES, f.rid).get(0), "id");
        f.post("add_item", "restaurant_id", f.rid, "cuisine_id", f.categoryId, "dish_name", "Coffee", "price", "60", "sold_by", "each", "tax_id", taxId, "item_pricing", "2");
        f.post("add_item", "restaurant_id", f.rid, "cuisine_id", f.categoryId, "dish_name", "Tea", "price", "40", "sold_by", "each");
        f.post("add_item", "restaurant_id", f.rid, "cuisine_id", f.categoryId, "dish_name", "Rice", "price", "200", "sold_by", "weight",
                "purchased_unit_id", "1", "used_unit_id", "1");
        f.post("add_new_cashier", "restaurant_id", f.rid, "username", "ravi", "full_name", "Ravi", "password", "5678", "role", "Cashier");
        // a new app process starts with an empty cart
        AppConst.dishorederlist.clear();
        AppConst.selidlist.clear();
        OfferHelper.offerItemList.clear();
        OfferHelper.offerIds.clear();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        Method stop = SendReceive.class.getDeclaredMethod("stop");
        stop.setAccessible(true);
        stop.invoke(SendReceive.getInstance());
        if (printer != null) printer.close();
        Globals.deviceType = 0;
    }

    /** The dashboard's "Start order" tile, the cashier and her PIN: the counter screen. */
    public static HomeActivity cashierAtCounter() throws Exception {
        MainActivity main = next(MainActivity.class);
        RecyclerView tiles = main.findViewById(R.id.rvmenu);
        OutletFixture.rowWithText(tiles, R.id.title, main.getString(R.string.item_start_order)).findViewById(R.id.llrow).performClick();
        WaiterListActivity cashiers = next(WaiterListActivity.class);
        OutletFixture.rowWithText(cashiers.findViewById(R.id.rvwaiter), R.id.tvnm, "Asha").findViewById(R.id.llwaiter).performClick();
        OutletFixture.typePin(dialog(), "1234");
        HomeActivity home = next(HomeActivity.class);
        assertNotNull(home);
        idle();
        return home;
    }

    public static void tap(PlaceOrder po, String dish) {
        View tile = OutletFixture.rowWithText(po.getView().findViewById(R.id.rvdish), R.id.tvdishname, dish);
        assertNotNull(dish, tile);
        tile.findViewById(R.id.lladd).performClick();
        idle();
    }

    /** A number keyed in on the keypad that a locked field opens (CustomDialog), then Submit. */
    static void keypad(View field, String number) {
        field.performClick();
        Dialog pad = dialog();
        for (char c : number.toCharArray()) pad.getWindow().getDecorView().findViewWithTag(String.valueOf(c)).performClick();
        pad.findViewById(R.id.btnsubmit).performClick();
        idle();
    }

    /** The row of a list, as the list lays it out, whose text view shows the text. */
    static View shown(RecyclerView rv, int textId, String text) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView t = rv.getChildAt(i).findViewById(textId);
            if (t != null && t.getText().toString().trim().equals(text)) return rv.getChildAt(i);
        }
        return null;
    }

    private static String amount(PlaceOrder po, int id) {
        // the bill's own discount line (cart and offer rows have discount labels too)
        String t = id == R.id.tvdiscount ? po.tvdiscount.getText().toString() : text(po, id);
        return t.replace(AppConst.currency, "").trim();
    }

    private static String text(PlaceOrder po, int id) {
        return ((TextView) po.getView().findViewById(id)).getText().toString();
    }

    private List<JSONObject> localOrders() throws Exception {
        List<JSONObject> out = new ArrayList<>();
        android.database.sqlite.SQLiteDatabase db = new DBOrder(f.context).getReadableDatabase();
        try (android.database.Cursor c = db.rawQuery("SELECT " + DBOrder.KEY_ORDER + " FROM " + DBOrder.TBL_ORDER, null)) {
            while (c.moveToNext()) out.add(new JSONObject(c.getString(0)));
        }
        return out;
    }

    /** A network printer on loopback that keeps what it is sent. */
    private void loopbackPrinter() throws Exception {
        printer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Thread t = new Thread(() -> {
            try (Socket s = printer.accept(); InputStream in = s.getInputStream()) {
                byte[] b = new byte[4096];
                int n;
                while ((n = in.read(b)) > 0) synchronized (printed) { printed.write(b, 0, n); }
            } catch (Exception ignored) {
            }
        });
        t.setDaemon(true);
        t.start();
        // what the printer settings screens store: a network bill printer and its address
        PreferenceManager.getDefaultSharedPreferences(f.context).edit().putString("deviceType", "1")
                .putString("deviceIP", "127.0.0.1").putString("devicePort", "" + printer.getLocalPort()).commit();
        M.setCashPrinter(true, f.context);
    }

    private String printedText() {
        synchronized (printed) { return new String(printed.toByteArray(), StandardCharsets.ISO_8859_1); }
    }

    private int modeIndex(String type) {
        List<PaymentModePojo> modes = new DBPaymentType(f.context).getPaymenttype();
        for (int i = 0; i < modes.size(); i++) if (type.equalsIgnoreCase(modes.get(i).getType())) return i;
        return -1;
    }

    private TokenPayDialog payDialog() {
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof TokenPayDialog && d.isShowing()) return (TokenPayDialog) d;
        return null;
    }

    // ---------------------------------------------------------------- counter sale and sale by weight

    @Test
    public void counterSaleWithWeighedItemDiscountCashAndPrint() throws Exception {
        loopbackPrinter();
        PlaceOrder po = cashierAtCounter().placeOrder;
        tap(po, "Coffee");
        tap(po, "Tea");
        // the weighed dish asks its weight: 0.5 kg at 200 a kg
        tap(po, "Rice");
        Dialog weigh = dialog();
        assertTrue(weigh instanceof WeightDialog);
        weigh.findViewById(R.id.btncus_we).performClick();   // "Custom weight" opens the weight field
        ((EditText) weigh.findViewById(R.id.etweight)).setText("0.5");
        weigh.findViewById(R.id.btnadd).performClick();
        idle();
        assertEquals(3, AppConst.dishorederlist.size());

        // 10 off the tea through its cart line
        RecyclerView cart = po.getView().findViewById(R.id.rvcart);
        shown(cart, R.id.tvdishname, "Tea").findViewById(R.id.llitem).performClick();
        Dialog line = dialog();
        ((RadioButton) line.findViewById(R.id.rbamount)).setChecked(true);
        keypad(line.findViewById(R.id.etdisamt), "10");
        line.findViewById(R.id.btnsave).performClick();
        idle();
        // 66 (60 + 10% tax) + 40 + 100 = 206, less 10
        assertEquals("206.00", amount(po, R.id.tvsubtotal));
        assertEquals("10.00", amount(po, R.id.tvdiscount));
        assertEquals("196.00", amount(po, R.id.tvgrand));

        po.getView().findViewById(R.id.btnpay).performClick();
        TokenPayDialog pay = payDialog();
        ((ChipCloud) pay.findViewById(R.id.chip_cloud)).setSelectedChip(modeIndex("Cash"));
        ((EditText) pay.findViewById(R.id.editText)).setText("200");
        pay.findViewById(R.id.btndone).performClick();
        idle();

        List<JSONObject> local = localOrders();
        assertEquals(1, local.size());
        JSONObject order = local.get(0);
        assertEquals("196.00", order.getString("grand_total"));
        assertEquals("200", order.getString("cash"));
        assertEquals(4.0, Double.parseDouble(order.getString("return_cash")), 0.001);
        JSONArray lines = order.getJSONArray("order");
        assertEquals(3, lines.length());
        assertEquals("0.5", lines.getJSONObject(2).getString("weight"));
        assertTrue(waitFor(() -> !server.store().ofOutlet(Store.ORDERS, f.rid).isEmpty()));
        JsonObject sent = server.store().ofOutlet(Store.ORDERS, f.rid).get(0);
        assertEquals("196.00", Store.str(sent, "grand_total"));
        assertEquals(f.waiterId, Store.str(sent, "user_id"));
        assertTrue(waitFor(() -> new DBOrder(f.context).getPendingcount() == 0));

        // the receipt goes to the network printer
        dialog().findViewById(R.id.btnprint).performClick();
        next(PrintActivity.class);
        assertTrue(waitFor(() -> printedText().contains("Rice")));
        assertTrue(printedText().contains("196.00"));
    }

    // ---------------------------------------------------------------- terminal bill printers

    @Test
    public void billPrintsOnTheTerminalPrinterChosenInTheSettings() throws Exception {
        // the Mswipe Neo terminal's own device service
        MSWisepadDeviceController neo = Robolectric.buildService(MSWisepadDeviceController.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(f.context, MSWisepadDeviceController.class), neo.onBind(null));
        Printer.printed.clear();
        Communication.sent.clear();
        Print.printed.clear();
        MSWisepadDeviceController.printed.clear();
        HomeActivity home = cashierAtCounter();

        billPrinter(home, R.id.rbEpson, "TCP:127.0.0.1");
        sellAndPrint(home.placeOrder);
        assertTrue(waitFor(() -> Printer.printed.size() == 1));
        assertBill(Printer.printed.get(0));

        billPrinter(home, R.id.rbstar, "BT:00:11:62:0A:0B:0C");
        sellAndPrint(home.placeOrder);
        assertEquals(1, Communication.sent.size());
        assertEquals("BT:00:11:62:0A:0B:0C", Communication.sent.get(0)[0]);
        assertBill(new String((byte[]) Communication.sent.get(0)[1], StandardCharsets.UTF_8));

        billPrinter(home, R.id.rbwisepos, null);
        sellAndPrint(home.placeOrder);
        assertEquals(1, Print.printed.size());
        String bill = Print.printed.get(0);
        assertBill(bill);

        // the Neo prints the same bill drawn as a raster: a row per line of its text
        billPrinter(home, R.id.rbmswipeneo, null);
        sellAndPrint(home.placeOrder);
        assertTrue(waitFor(() -> MSWisepadDeviceController.printed.size() == 1));
        byte[] raster = MSWisepadDeviceController.printed.get(0);
        assertEquals((bill.split("\n").length + 1) * 30, (raster[6] & 0xFF) | (raster[7] & 0xFF) << 8);
    }

    /** The drawer's printer settings: the bill printer switched on and the terminal chosen for it. */
    private void billPrinter(HomeActivity home, int terminal, String address) throws Exception {
        shown(home.findViewById(R.id.list_view), R.id.title, home.getString(R.string.item_print_setting)).findViewById(R.id.llrow).performClick();
        PrinterSettings settings = next(PrinterSettings.class);
        SwitchCompat cash = settings.findViewById(R.id.swcash);
        if (!cash.isChecked()) cash.performClick();
        settings.findViewById(R.id.btn_cash_printer).performClick();
        PrintMainActivity printers = next(PrintMainActivity.class);
        printers.findViewById(terminal).performClick();
        if (address != null) {
            assertTrue(printers.findViewById(R.id.etepson).isShown());
            ((EditText) printers.findViewById(R.id.etepson)).setText(address);
        }
        printers.findViewById(R.id.saveAndClose).performClick();
        settings.onBackPressed();
        idle();
    }

    /** Coffee and tea paid in cash, then the bill button of the order-success dialog. */
    private void sellAndPrint(PlaceOrder po) throws Exception {
        tap(po, "Coffee");
        tap(po, "Tea");
        po.getView().findViewById(R.id.btnpay).performClick();
        TokenPayDialog pay = payDialog();
        ((ChipCloud) pay.findViewById(R.id.chip_cloud)).setSelectedChip(modeIndex("Cash"));
        ((EditText) pay.findViewById(R.id.editText)).setText("106");
        pay.findViewById(R.id.btndone).performClick();
        idle();
        Dialog success = dialog();
        success.findViewById(R.id.btnprint).performClick();
        idle();
        success.findViewById(R.id.btncontinue).performClick();
        idle();
    }

    private static void assertBill(String printed) {
        assertTrue(printed, printed.contains("Coffee"));
        assertTrue(printed, printed.contains("Tea"));
        assertTrue(printed, printed.contains("106.00"));
    }

    // ---------------------------------------------------------------- queue

    @Test
    public void heldOrderIsRecalledFromTheQueue() throws Exception {
        HomeActivity home = cashierAtCounter();
        PlaceOrder po = home.placeOrder;
        tap(po, "Coffee");
        tap(po, "Tea");
        po.getView().findViewById(R.id.btnqueue).performClick();
        idle();
        assertTrue(AppConst.dishorederlist.isEmpty());
        assertEquals(1, new DBQueue(f.context).getOrders().size());

        shown(home.findViewById(R.id.list_view), R.id.title, home.getString(R.string.item_queue)).findViewById(R.id.llrow).performClick();
        QueueActivity queue = next(QueueActivity.class);
        shown(queue.findViewById(R.id.rvqueue), R.id.tvtime, new DBQueue(f.context).getOrders().get(0).getQ_time())
                .findViewById(R.id.ll).performClick();
        idle();
        assertEquals(2, AppConst.dishorederlist.size());
        assertEquals("106.00", amount(po, R.id.tvgrand));
        assertNotNull(shown(po.getView().findViewById(R.id.rvcart), R.id.tvdishname, "Tea"));
    }

    // ---------------------------------------------------------------- category tabs and dish search

    @Test
    public void categoryTabShowsItsDishes() throws Exception {
        f.post("add_category", "restaurant_id", f.rid, "cuisine_name", "Bakery");
        String bakery = Store.str(server.store().find(Store.CATEGORIES, "cuisine_name", "Bakery"), "id");
        f.post("add_item", "restaurant_id", f.rid, "cuisine_id", bakery, "dish_name", "Bun", "price", "20", "sold_by", "each");
        PlaceOrder po = cashierAtCounter().placeOrder;
        // the tab is the category's name, tapped as a whole
        View tab = OutletFixture.rowWithText(po.getView().findViewById(R.id.rvcategory), R.id.tvtxt, "Bakery").findViewById(R.id.ll);
        assertEquals("Bakery", ((TextView) tab.findViewById(R.id.tvtxt)).getText().toString());
        tab.performClick();
        idle();
        assertNotNull(OutletFixture.rowWithText(po.getView().findViewById(R.id.rvdish), R.id.tvdishname, "Bun"));
        assertEquals(null, OutletFixture.rowWithText(po.getView().findViewById(R.id.rvdish), R.id.tvdishname, "Tea"));
    }

    /** The counter's search screen takes typed text: the dish found goes to the cart. */
    @Test
    public void dishSearchedOnTheSearchScreenGoesToTheCart() throws Exception {
        cashierAtCounter().findViewById(R.id.ivsearch).performClick();
        SearchActivity search = next(SearchActivity.class);
        android.widget.EditText field = search.findViewById(R.id.search_input);
        assertTrue(field.isShown() && field.isEnabled());
        field.setText("Cof");
        OutletFixture.rowWithText(search.findViewById(R.id.rvresults), R.id.tvdishname, "Coffee").findViewById(R.id.lladd).performClick();
        idle();
        assertEquals("Coffee", AppConst.dishorederlist.get(0).getDishname());
        assertTrue(search.isFinishing());
    }

    /** The drawer's local orders, and the first one opened. */
    private Activity localOrder(HomeActivity home) throws Exception {
        shown(home.findViewById(R.id.list_view), R.id.title, home.getString(R.string.item_local_orders)).findViewById(R.id.llrow).performClick();
        LocalOrderListActivity list = next(LocalOrderListActivity.class);
        OutletFixture.row(list.findViewById(R.id.rvorder), 0).findViewById(R.id.ll).performClick();
        Activity detail = next(LocalOrderDetailActivity.class);
        idle();
        return detail;
    }

    @Test
    public void counterOrderCancelledFromLocalOrdersStaysCancelled() throws Exception {
        HomeActivity home = cashierAtCounter();
        // the counter is offline: the sale stays on the device
        shadowOf((android.net.ConnectivityManager) f.context.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tap(home.placeOrder, "Tea");
        home.placeOrder.getView().findViewById(R.id.btnpay).performClick();
        payCash("40");
        View cancel = localOrder(home).findViewById(R.id.btncancel);
        assertEquals(View.VISIBLE, cancel.getVisibility());
        cancel.performClick();
        assertEquals(View.GONE, localOrder(home).findViewById(R.id.btncancel).getVisibility());
        assertEquals("4", localOrders().get(0).getString("order_status"));
    }

    @Test
    public void orderTypeDialogTakesTheBillsCustomer() throws Exception {
        // the customer bought here before
        JsonObject earlier = new JsonObject();
        earlier.addProperty("restaurant_id", f.rid);
        earlier.addProperty("order_no", "7");
        earlier.addProperty("cust_name", "Meera");
        earlier.addProperty("cust_phone", "9800000007");
        earlier.addProperty("grand_total", "120.00");
        f.postJson("take_away_order_add", earlier);
        // and paid a bill from her wallet card, with no phone on the bill
        f.post("add_customer", "outlet_id", f.rid, "name", "Meera", "phone_no", "9800000007", "card_number", "C-7");
        earlier.remove("cust_phone");
        earlier.addProperty("order_no", "8");
        earlier.addProperty("customer_membership_id", Store.str(server.store().find(backend.CustomerRoutes.CARDS, "card_number", "C-7"), "id"));
        f.postJson("take_away_order_add", earlier);
        HomeActivity home = cashierAtCounter();
        switchOn(printerSettings(home), R.id.swphone);
        // no customer on the bill: the dialog opens, and the number is asked before the order type
        HomeActivity.tvheading.performClick();
        Dialog type = dialog();
        assertTrue(type instanceof OrderSpecificationDialog);
        assertEquals(View.GONE, type.findViewById(R.id.llcust).getVisibility());
        type.findViewById(R.id.rbdelivered).performClick();
        assertEquals(f.context.getString(R.string.empty_phone), ShadowToast.getTextOfLatestToast());
        assertTrue(home.findViewById(R.id.etcustphone).hasFocus());
        ((EditText) home.findViewById(R.id.etcustname)).setText("Meera");
        ((EditText) home.findViewById(R.id.etcustphone)).setText("9800000007");
        HomeActivity.tvheading.performClick();
        type = dialog();
        assertEquals("Meera\n9800000007", ((TextView) type.findViewById(R.id.tvcust)).getText().toString());
        // Orders: hers as the server keeps them (the one paid from her card too), under the id it knows her by
        assertTrue(waitFor(() -> AppConst.selCust.getId() != null && !AppConst.selCust.getId().isEmpty()));
        type.findViewById(R.id.btnorders).performClick();
        RecyclerView orders = next(com.brileno.royalpos.ordermaster.CustomerOrderListActivity.class).findViewById(R.id.customerorder_list);
        assertTrue(waitFor(() -> orders.getAdapter() != null && orders.getAdapter().getItemCount() == 2));
        type.findViewById(R.id.rbdelivered).performClick();
        assertEquals("Meera", HomeActivity.tvheading.getText().toString());
        assertTrue(dialog() instanceof CustDialog);
        // her statistics: the earlier orders, their amount and outlet
        Dialog stats = dialog();
        assertTrue(waitFor(() -> ((TextView) stats.findViewById(R.id.tvorders)).getText().toString().startsWith("2\n")));
        assertEquals("Counter Cafe", ((TextView) stats.findViewById(R.id.tvoutlet)).getText().toString());
        assertTrue(((TextView) ((android.view.ViewGroup) stats.findViewById(R.id.llvisited)).getChildAt(0)).getText().toString().endsWith(" - Counter Cafe (Pune)"));
        assertTrue(stats.findViewById(R.id.tvoutlet).isShown());
        assertEquals(f.context.getString(R.string.lbl_outlet), ((TextView) ((android.view.ViewGroup) stats.findViewById(R.id.tvoutlet).getParent()).getChildAt(0)).getText());
    }

    @Test
    public void cashierChangesAnItemsPriceFromItsTile() throws Exception {
        f.post("stub_outlet_settings", "restaurant_id", f.rid, "cashier_price_update_status", "enable");
        f.login();
        PlaceOrder po = cashierAtCounter().placeOrder;
        OutletFixture.rowWithText(po.getView().findViewById(R.id.rvdish), R.id.tvdishname, "Tea").findViewById(R.id.lladd).performLongClick();
        Dialog stock = dialog();
        assertTrue(stock instanceof com.brileno.royalpos.dialog.ShowStockDialog);
        ((EditText) stock.findViewById(R.id.etprice)).setText("45");
        stock.findViewById(R.id.btnupdateprice).performClick();
        assertTrue(waitFor(() -> "45.00".equals(Store.str(server.store().find(Store.ITEMS, "dish_name", "Tea"), "price"))));
        assertTrue(waitFor(() -> !stock.isShowing()));   // the reply taken into the device's menu
        idle();
        tap(po, "Tea");
        assertEquals("45.00", amount(po, R.id.tvgrand));
    }

    /** Both cashier switches on: the tile's dialog offers both tabs, each showing its own field; with a line in the cart it offers none. */
    @Test
    public void stockDialogShowsTheFieldOfItsTabOnly() throws Exception {
        f.post("stub_outlet_settings", "restaurant_id", f.rid, "cashier_price_update_status", "enable", "cashier_stock_add_status", "enable");
        f.post("add_item", "restaurant_id", f.rid, "cuisine_id", f.categoryId, "dish_name", "Milk", "price", "30", "sold_by", "each", "composite_item_track_stock", "true", "in_stock", "8");
        f.login();
        PlaceOrder po = cashierAtCounter().placeOrder;
        OutletFixture.rowWithText(po.getView().findViewById(R.id.rvdish), R.id.tvdishname, "Tea").findViewById(R.id.lladd).performLongClick();
        Dialog stock = dialog();
        assertTrue(stock.findViewById(R.id.btnaddstock).isShown());
        assertFalse(stock.findViewById(R.id.tvstock).isShown());   // Tea keeps no stock
        stock.findViewById(R.id.btnaddstock).performClick();
        assertFalse(stock.findViewById(R.id.etprice).isShown());
        ((EditText) stock.findViewById(R.id.etstock)).setText("5");
        stock.findViewById(R.id.btnstockadd).performClick();
        assertTrue(waitFor(() -> !stock.isShowing()));
        idle();
        tap(po, "Tea");
        OutletFixture.rowWithText(po.getView().findViewById(R.id.rvdish), R.id.tvdishname, "Milk").findViewById(R.id.lladd).performLongClick();
        Dialog milk = dialog();
        assertEquals("8", ((TextView) milk.findViewById(R.id.tvstock)).getText().toString());
        assertFalse(milk.findViewById(R.id.btneditprice).isShown() || milk.findViewById(R.id.etprice).isShown() || milk.findViewById(R.id.etstock).isShown());
    }

    // ---------------------------------------------------------------- change of cashier

    @Test
    public void anotherCashierTakesOverTheCounter() throws Exception {
        HomeActivity home = cashierAtCounter();
        String raviId = Store.str(server.store().find(Store.MEMBERS, "user_name", "ravi"), "id");
        home.findViewById(R.id.ivchangeuser).performClick();
        Dialog list = dialog();
        shown(list.findViewById(R.id.rv), R.id.tvnm, "Ravi").findViewById(R.id.llwaiter).performClick();
        Dialog confirm = dialog();
        if (confirm instanceof androidx.appcompat.app.AlertDialog)
            ((androidx.appcompat.app.AlertDialog) confirm).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        else
            OutletFixture.typePin(confirm, "5678");
        assertTrue(waitFor(() -> raviId.equals(M.getWaiterid(f.context))));
        idle();
        assertEquals("ravi", ((TextView) home.findViewById(R.id.tvsubtitle)).getText().toString());
        assertEquals("true", Store.str(server.store().byId(Store.MEMBERS, raviId), "_logged_in"));
    }

    // ---------------------------------------------------------------- waiting list

    @Test
    public void walkInWaitsThenGetsATable() throws Exception {
        HomeActivity home = cashierAtCounter();
        home.findViewById(R.id.ivwaiting).performClick();
        Dialog waiting = dialog();
        ((EditText) waiting.findViewById(R.id.etname)).setText("Meera");
        ((EditText) waiting.findViewById(R.id.etphone)).setText("9800000007");
        ((EditText) waiting.findViewById(R.id.etperson)).setText("4");
        waiting.findViewById(R.id.btnadd).performClick();
        View row = shown(waiting.findViewById(R.id.rv), R.id.tvcustnm, "Meera");
        assertEquals("4", ((TextView) row.findViewById(R.id.tvnoperson)).getText().toString());
        row.findViewById(R.id.btndone).performClick();
        ((android.app.AlertDialog) dialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(new DBWaiting(f.context).getWaitinglist().isEmpty());
        assertEquals("assign", new DBWaiting(f.context).waitingHistory().get(0).getStatus());
    }

    // ---------------------------------------------------------------- bill rules

    @Test
    public void percentDiscountLowersTheLineAndItsTax() throws Exception {
        PlaceOrder po = cashierAtCounter().placeOrder;
        tap(po, "Coffee");
        tap(po, "Coffee");
        shown(po.getView().findViewById(R.id.rvcart), R.id.tvdishname, "Coffee").findViewById(R.id.llitem).performClick();
        Dialog line = dialog();
        ((RadioButton) line.findViewById(R.id.rbper)).setChecked(true);
        ((ChipCloud) line.findViewById(R.id.cc_disc)).setSelectedChip(1);    // 10 %
        line.findViewById(R.id.btnsave).performClick();
        idle();
        // 2 x 66 = 132, 10 % off = 13.20; tax 2 x 6 = 12 less 10 % = 10.80
        assertEquals("132.00", amount(po, R.id.tvsubtotal));
        assertEquals("13.20", amount(po, R.id.tvdiscount));
        assertEquals("118.80", amount(po, R.id.tvgrand));
        po.getView().findViewById(R.id.btnpay).performClick();
        TokenPayDialog pay = payDialog();
        ((ChipCloud) pay.findViewById(R.id.chip_cloud)).setSelectedChip(modeIndex("Card"));
        pay.findViewById(R.id.btndone).performClick();
        idle();
        JSONObject order = localOrders().get(0);
        assertEquals("10.80", order.getJSONArray("taxes").getJSONObject(0).getString("tax_value"));
        assertEquals("121.20", order.getString("total_amt"));
        assertEquals("13.20", new JSONObject(order.getString("discount")).getString("discount_amount"));
    }

    /** Item discounts switched off in the vendor's panel: a cart line offers no discount (an amount typed there was dropped on save). */
    @Test
    public void cartLineOffersNoDiscountWhileItemDiscountsAreOff() throws Exception {
        f.post("stub_outlet_settings", "restaurant_id", f.rid, "allow_item_wise_discount", "disable");
        f.login();
        PlaceOrder po = cashierAtCounter().placeOrder;
        tap(po, "Tea");
        shown(po.getView().findViewById(R.id.rvcart), R.id.tvdishname, "Tea").findViewById(R.id.llitem).performClick();
        assertFalse(dialog().findViewById(R.id.rbamount).isShown() || dialog().findViewById(R.id.etdisamt).isShown());
    }

    /** A dish sold each: its cart line offers no weight, weighed amount or weight keypad (typed there, they were dropped). */
    @Test
    public void cartLineOfADishSoldEachOffersNoWeight() throws Exception {
        PlaceOrder po = cashierAtCounter().placeOrder;
        tap(po, "Tea");
        shown(po.getView().findViewById(R.id.rvcart), R.id.tvdishname, "Tea").findViewById(R.id.llitem).performClick();
        assertFalse(dialog().findViewById(R.id.etweight).isShown() || dialog().findViewById(R.id.etamount).isShown()
                || dialog().findViewById(R.id.buttonOne).isShown());
    }

    @Test
    public void lineDiscountChipsAndCustomPercentShowOnlyOnceTheirChoiceIsPicked() throws Exception {
        PlaceOrder po = cashierAtCounter().placeOrder;
        tap(po, "Coffee");
        shown(po.getView().findViewById(R.id.rvcart), R.id.tvdishname, "Coffee").findViewById(R.id.llitem).performClick();
        Dialog line = dialog();
        View chips = line.findViewById(R.id.cc_disc), custom = line.findViewById(R.id.etdiscount);
        // a chip tapped or a percent entered now would be dropped on save
        assertFalse(chips.isShown() || custom.isShown());
        ((RadioButton) line.findViewById(R.id.rbper)).setChecked(true);
        assertTrue(chips.isShown());
        ((ChipCloud) chips).setSelectedChip(4);    // Custom
        assertTrue(custom.isShown());
    }

    /** The custom line discount picked and the line saved with no percent typed: the line keeps its price. */
    @Test
    public void customLineDiscountSavedWithNoPercentKeepsThePrice() throws Exception {
        PlaceOrder po = cashierAtCounter().placeOrder;
        tap(po, "Coffee");
        shown(po.getView().findViewById(R.id.rvcart), R.id.tvdishname, "Coffee").findViewById(R.id.llitem).performClick();
        Dialog line = dialog();
        ((RadioButton) line.findViewById(R.id.rbper)).setChecked(true);
        ((ChipCloud) line.findViewById(R.id.cc_disc)).setSelectedChip(4);    // Custom
        line.findViewById(R.id.btnsave).performClick();
        idle();
        assertFalse(line.isShowing());
        assertEquals("66.00", amount(po, R.id.tvgrand));
    }

    /** A cart line's discount amount opens the keypad named for what it takes. */
    @Test
    public void keypadNamesWhatItTakes() throws Exception {
        PlaceOrder po = cashierAtCounter().placeOrder;
        tap(po, "Tea");
        shown(po.getView().findViewById(R.id.rvcart), R.id.tvdishname, "Tea").findViewById(R.id.llitem).performClick();
        ((RadioButton) dialog().findViewById(R.id.rbamount)).setChecked(true);
        dialog().findViewById(R.id.etdisamt).performClick();
        View price = dialog().findViewById(R.id.etprice);
        assertEquals(f.context.getString(R.string.amount), ((com.google.android.material.textfield.TextInputLayout) price.getParent().getParent()).getHint().toString());
    }

    @Test
    public void manualDiscountWaitsForTheOutletsDiscountPin() throws Exception {
        f.post("stub_outlet_settings", "restaurant_id", f.rid, "manual_discount_pin", "4455", "manual_discount_pin_status", "enable");
        PlaceOrder po = cashierAtCounter().placeOrder;
        tap(po, "Tea");
        shown(po.getView().findViewById(R.id.rvcart), R.id.tvdishname, "Tea").findViewById(R.id.llitem).performClick();
        Dialog line = dialog();
        ((RadioButton) line.findViewById(R.id.rbamount)).setChecked(true);
        keypad(line.findViewById(R.id.etdisamt), "10");
        line.findViewById(R.id.btnsave).performClick();
        idle();
        assertEquals("40.00", amount(po, R.id.tvgrand));
        OutletFixture.typePin(dialog(), "4455");
        idle();
        assertEquals("30.00", amount(po, R.id.tvgrand));
    }

    @Test
    public void dishWithAVariationIsAddedFromItsDetailDialog() throws Exception {
        PlaceOrder po = shakeWithASize();
        Dialog detail = dialog();
        assertTrue(detail instanceof com.brileno.royalpos.dialog.placeorder.DishDetailDialog);
        detail.findViewById(R.id.imgdinc).performClick();
        detail.findViewById(R.id.custadd).performClick();
        idle();
        assertEquals("2", AppConst.dishorederlist.get(0).getQty());
        assertEquals("160.00", amount(po, R.id.tvgrand));
    }

    /** A shake whose Large size opens the Toppings add-ons (back office): they show once Large is picked (not Regular, picked first) and add their price. */
    @Test
    public void largeShakeShowsItsToppingsAndAddsTheirPrice() throws Exception {
        String head = "{\"restaurant_id\":\"" + f.rid + "\",\"category_name\":";
        f.postJson("add_variation", com.google.gson.JsonParser.parseString(head + "\"Toppings\",\"pref_type\":\"Multi\","
                + "\"pref_category_data\":[{\"pref_name\":\"Cheese\",\"pref_price\":\"15\"}]}").getAsJsonObject());
        String toppings = Store.str(server.store().find(Store.VARIATIONS, "category_name", "Toppings"), "id");
        f.postJson("add_variation", com.google.gson.JsonParser.parseString(head + "\"Size\",\"pref_type\":\"Single\",\"modifier_selection\":\"1\","
                + "\"pref_category_data\":[{\"pref_name\":\"Regular\",\"pref_price\":\"80\"},{\"pref_name\":\"Large\",\"pref_price\":\"100\",\"add_ons\":\"" + toppings + "\"}]}").getAsJsonObject());
        f.post("add_item", "restaurant_id", f.rid, "cuisine_id", f.categoryId, "dish_name", "Shake", "price", "80", "sold_by", "each",
                "modifier_cat_id", Store.str(server.store().find(Store.VARIATIONS, "category_name", "Size"), "id"));
        PlaceOrder po = cashierAtCounter().placeOrder;
        tap(po, "Shake");
        Dialog detail = dialog();
        assertTrue(waitFor(() -> option(detail, "Size", 0) != null));
        assertEquals(null, option(detail, "Toppings", 0));
        option(detail, "Size", 1).performClick();
        assertTrue(waitFor(() -> option(detail, "Toppings", 0) != null));
        option(detail, "Toppings", 0).performClick();
        detail.findViewById(R.id.custadd).performClick();
        idle();
        assertEquals("115.00", amount(po, R.id.tvgrand));
    }

    /** Two large shakes in the cart: their line opened and closed, then opened and saved unchanged, still bills two large ones. */
    @Test
    public void cartLineOpenedAndClosedKeepsItsOptionCount() throws Exception {
        PlaceOrder po = shakeSizedAtTheCounter("\"pref_type\":\"Single\","
                + "\"modifier_selection\":\"1\",\"pref_category_data\":[{\"pref_name\":\"Regular\",\"pref_price\":\"80\"},{\"pref_name\":\"Large\",\"pref_price\":\"100\"}]");
        Dialog detail = dialog();
        assertTrue(waitFor(() -> option(detail, "Size", 1) != null));
        option(detail, "Size", 1).performClick();
        detail.findViewById(R.id.imgdinc).performClick();
        detail.findViewById(R.id.custadd).performClick();
        idle();
        assertEquals("200.00", amount(po, R.id.tvgrand));
        shown(po.getView().findViewById(R.id.rvcart), R.id.tvdishname, "Shake").findViewById(R.id.llitem).performClick();
        dialog().findViewById(R.id.ivclose).performClick();
        idle();
        shown(po.getView().findViewById(R.id.rvcart), R.id.tvdishname, "Shake").findViewById(R.id.llitem).performClick();
        dialog().findViewById(R.id.btnsave).performClick();
        idle();
        assertEquals("200.00", amount(po, R.id.tvgrand));
    }

    /** A stock-tracked dish added in the back office with no stock entered is sold at the counter when tapped. */
    @Test
    public void trackedDishWithNoStockEnteredIsAddedAtTheCounter() throws Exception {
        f.post("add_item", "restaurant_id", f.rid, "cuisine_id", f.categoryId, "dish_name", "Lassi", "price", "40", "sold_by", "each",
                "composite_item_track_stock", "true");
        PlaceOrder po = cashierAtCounter().placeOrder;
        tap(po, "Lassi");
        assertEquals("40.00", amount(po, R.id.tvgrand));
    }

    /** A "Single" option (one size) offers no quantity: its row shows no count and no +/- (+ would read the placeholder as a number). */
    @Test
    public void singleOptionOffersNoQuantity() throws Exception {
        f.postJson("add_variation", com.google.gson.JsonParser.parseString("{\"restaurant_id\":\"" + f.rid + "\",\"category_name\":\"Size\",\"pref_type\":\"Single\","
                + "\"pref_category_data\":[{\"pref_name\":\"Regular\",\"pref_price\":\"80\"}]}").getAsJsonObject());
        f.post("add_item", "restaurant_id", f.rid, "cuisine_id", f.categoryId, "dish_name", "Shake", "price", "80", "sold_by", "each",
                "modifier_cat_id", Store.str(server.store().find(Store.VARIATIONS, "category_name", "Size"), "id"));
        PlaceOrder po = cashierAtCounter().placeOrder;
        tap(po, "Shake");
        ListView sizes = dialog().findViewById(R.id.lvvar);
        assertTrue(waitFor(() -> sizes.getChildCount() == 1 && sizes.getChildAt(0).findViewById(R.id.cb).isShown()));
        View row = sizes.getChildAt(0);
        assertFalse(row.findViewById(R.id.imgdinc).isShown() || row.findViewById(R.id.imgddec).isShown() || row.findViewById(R.id.tvqty).isShown());
    }

    /** An option's price in the other price set (other_pref_price, back office) is what a delivery priced from that set bills. */
    @Test
    public void deliveryBillsAnOptionAtItsOtherPrice() throws Exception {
        f.postJson("add_variation", com.google.gson.JsonParser.parseString("{\"restaurant_id\":\"" + f.rid + "\",\"category_name\":\"Size\",\"pref_type\":\"Single\","
                + "\"pref_category_data\":[{\"pref_name\":\"Regular\",\"pref_price\":\"80\",\"other_pref_price\":\"90\"}]}").getAsJsonObject());
        f.post("add_item", "restaurant_id", f.rid, "cuisine_id", f.categoryId, "dish_name", "Shake", "price", "80", "sold_by", "each",
                "modifier_cat_id", Store.str(server.store().find(Store.VARIATIONS, "category_name", "Size"), "id"));
        f.post("stub_outlet_settings", "restaurant_id", f.rid, "multiple_price", "enable", "delivery_price", "other_price");
        f.login();
        HomeActivity home = cashierAtCounter();
        home.findViewById(R.id.tvheading).performClick();
        dialog().findViewById(R.id.rbdelivered).performClick();
        idle();
        tap(home.placeOrder, "Shake");
        Dialog detail = dialog();
        assertTrue(waitFor(() -> option(detail, "Size", 0) != null));   // Regular, picked as the first
        detail.findViewById(R.id.custadd).performClick();
        idle();
        assertEquals("90.00", amount(home.placeOrder, R.id.tvgrand));
    }

    /** An option of a variation group shown in the dish's detail dialog, as its list builds it (null: group not shown). */
    static View option(Dialog detail, String group, int pos) {
        java.util.ArrayDeque<View> views = new java.util.ArrayDeque<>(java.util.List.of(detail.findViewById(R.id.lllist)));
        while (!views.isEmpty()) {
            View v = views.pop();
            if (v.getId() == R.id.tvcatnm && ((TextView) v).getText().toString().startsWith(group)) {
                ListView lv = ((View) v.getParent()).findViewById(R.id.lvvar);
                return lv.getAdapter().getView(pos, null, lv).findViewById(R.id.ll);
            }
            if (v instanceof android.view.ViewGroup)
                for (int k = 0; k < ((android.view.ViewGroup) v).getChildCount(); k++) views.push(((android.view.ViewGroup) v).getChildAt(k));
        }
        return null;
    }

    @Test
    public void openPriceFieldStaysHiddenForADishWithoutOpenPrice() throws Exception {
        shakeWithASize();
        // a price typed there sold the dish at it
        assertFalse(dialog().findViewById(R.id.etchangeprice).isShown());
    }

    @Test
    public void openPriceAndNameFieldsStayHiddenForAComboWithoutThem() throws Exception {
        // the demo menu's combo, which needs an empty menu
        f.post("delete_category", "restaurant_id", f.rid, "id", f.categoryId);
        f.post("test_add_demo_data", "restaurant_id", f.rid);
        PlaceOrder po = cashierAtCounter().placeOrder;
        OutletFixture.rowWithText(po.getView().findViewById(R.id.rvcategory), R.id.tvtxt, "Combos").findViewById(R.id.ll).performClick();
        idle();
        tap(po, "Tea and Samosa");
        Dialog combo = dialog();
        assertTrue(combo instanceof com.brileno.royalpos.dialog.placeorder.ComboDialog);
        assertFalse(combo.findViewById(R.id.etchangeprice).isShown());
        assertFalse(combo.findViewById(R.id.etchangename).isShown());
    }

    @Test
    public void openNameFieldStaysHiddenForADishWithoutOpenName() throws Exception {
        PlaceOrder po = shakeWithASize();
        // a name typed there was dropped from the line
        assertFalse(dialog().findViewById(R.id.etchangename).isShown());
        tap(po, "Tea");
        shown(po.getView().findViewById(R.id.rvcart), R.id.tvdishname, "Tea").findViewById(R.id.llitem).performClick();
        assertFalse(dialog().findViewById(R.id.etchangename).isShown());
    }

    /** An item set in the vendor's back office to be sold at a typed price under a typed name. */
    @Test
    public void openPriceDishIsSoldAtTheTypedPriceAndName() throws Exception {
        itemSettings("Tea", "allow_open_price", "true", "allow_open_dish_name", "true");
        PlaceOrder po = cashierAtCounter().placeOrder;
        masalaTea(po);
        assertNotNull(shown(po.getView().findViewById(R.id.rvcart), R.id.tvdishname, "Tea (Masala)"));
        assertEquals("55.00", amount(po, R.id.tvgrand));
    }

    /** A dish set in the back office for delivery only (platform 3) isn't on the counter's take-away menu. */
    @Test
    public void deliveryOnlyDishIsNotOnTheTakeAwayMenu() throws Exception {
        itemSettings("Tea", "platform", "3");
        RecyclerView dishes = cashierAtCounter().placeOrder.getView().findViewById(R.id.rvdish);
        assertNotNull(OutletFixture.rowWithText(dishes, R.id.tvdishname, "Coffee"));
        assertEquals(null, OutletFixture.rowWithText(dishes, R.id.tvdishname, "Tea"));
    }

    /** A dish sold batch-wise (back office), its stock added in two batches: sold from the batch picked at the counter. */
    @Test
    public void batchWiseDishIsSoldFromThePickedBatch() throws Exception {
        String honey = f.item("Honey", "0");
        for (String b : new String[]{"HN-1", "HN-2"})
            f.postJson("add_stock", com.google.gson.JsonParser.parseString("{\"restaurant_id\":\"" + f.rid + "\",\"stock_update\":[{\"stock_item_id\":\""
                    + honey + "\",\"stock\":\"5\",\"batch_no\":\"" + b + "\"}]}").getAsJsonObject());
        f.post("stub_item_settings", "restaurant_id", f.rid, "item_id", honey, "batch_wise_discount", "true");
        HomeActivity home = cashierAtCounter();
        tap(home.placeOrder, "Honey");
        assertTrue(waitFor(() -> dialog() instanceof com.brileno.royalpos.dialog.placeorder.BatchDialog));
        shown(dialog().findViewById(R.id.rvbatch), R.id.tvname, "HN-2").findViewById(R.id.ll).performClick();
        dialog().findViewById(R.id.btnsubmit).performClick();
        idle();
        home.placeOrder.getView().findViewById(R.id.btnpay).performClick();
        payCash("50");
        assertTrue(waitFor(() -> !server.store().ofOutlet(Store.ORDERS, f.rid).isEmpty()));
        JsonObject batches = new JsonObject();
        for (com.google.gson.JsonElement e : f.post("get_items_batch_list_with_qty", "restaurant_id", f.rid, "item_id", honey).getAsJsonArray())
            batches.add(e.getAsJsonObject().get("batch_no").getAsString(), e.getAsJsonObject().get("remaining_stock"));
        assertEquals("{\"HN-1\":\"5\",\"HN-2\":\"4\"}", batches.toString());
    }

    /** A batch line's + opens its batch picker with the line's quantity filled in: submitted as filled, the line keeps that quantity. */
    @Test
    public void batchPickerSubmittedAsFilledKeepsTheLinesQuantity() throws Exception {
        String honey = f.item("Honey", "0");
        f.postJson("add_stock", com.google.gson.JsonParser.parseString("{\"restaurant_id\":\"" + f.rid + "\",\"stock_update\":[{\"stock_item_id\":\""
                + honey + "\",\"stock\":\"5\",\"batch_no\":\"HN-1\"}]}").getAsJsonObject());
        f.post("stub_item_settings", "restaurant_id", f.rid, "item_id", honey, "batch_wise_discount", "true");
        HomeActivity home = cashierAtCounter();
        tap(home.placeOrder, "Honey");
        assertTrue(waitFor(() -> dialog() instanceof com.brileno.royalpos.dialog.placeorder.BatchDialog));
        Dialog first = dialog();
        shown(first.findViewById(R.id.rvbatch), R.id.tvname, "HN-1").findViewById(R.id.ll).performClick();
        first.findViewById(R.id.btnsubmit).performClick();
        idle();
        shown(home.placeOrder.getView().findViewById(R.id.rvcart), R.id.tvdishname, "Honey").findViewById(R.id.imgdinc).performClick();
        assertTrue(waitFor(() -> dialog() != first && dialog() instanceof com.brileno.royalpos.dialog.placeorder.BatchDialog));
        dialog().findViewById(R.id.btnsubmit).performClick();
        idle();
        assertEquals("1", AppConst.dishorederlist.get(0).getQty());
    }

    /** The open-price, open-name Tea sold at a typed 55 as "Masala". */
    private static void masalaTea(PlaceOrder po) {
        tap(po, "Tea");
        Dialog open = dialog();
        assertTrue(open instanceof com.brileno.royalpos.dialog.placeorder.CustomQtyPriceDialog);
        open.findViewById(R.id.buttonFive).performClick();
        open.findViewById(R.id.buttonFive).performClick();
        open.findViewById(R.id.etchangename).performClick();
        Dialog name = dialog();
        ((EditText) name.findViewById(R.id.ettxt)).setText("Masala");
        name.findViewById(R.id.btnsubmit).performClick();
        idle();
        open.findViewById(R.id.custadd).performClick();
        idle();
    }

    /** The typed name goes up with the order: Today's orders name the line by it. */
    @Test
    public void openNameDishIsNamedByItOnTodaysOrders() throws Exception {
        itemSettings("Tea", "allow_open_price", "true", "allow_open_dish_name", "true");
        HomeActivity home = cashierAtCounter();
        masalaTea(home.placeOrder);
        home.placeOrder.getView().findViewById(R.id.btnpay).performClick();
        payCash("55");
        assertTrue(waitFor(() -> !server.store().ofOutlet(Store.ORDERS, f.rid).isEmpty()));
        dialog().findViewById(R.id.btncontinue).performClick();
        shown(home.findViewById(R.id.list_view), R.id.title, home.getString(R.string.item_orders)).findViewById(R.id.llrow).performClick();
        RecyclerView rv = next(TodaysOrderListActivity.class).findViewById(R.id.rvorder);
        assertTrue(waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 1));
        OutletFixture.row(rv, 0).findViewById(R.id.ll).performClick();
        RecyclerView items = next(TodaysOrderDetailActivity.class).findViewById(R.id.rvitem);
        assertTrue(waitFor(() -> items.getAdapter() != null && items.getAdapter().getItemCount() == 1));
        assertNotNull(shown(items, R.id.txtdishname, "Masala"));
    }

    /** A weighed open-price dish: a custom weight, then the price per kg typed. */
    @Test
    public void weighedOpenPriceDishIsSoldAtTheTypedPricePerUnit() throws Exception {
        itemSettings("Rice", "allow_open_price", "true");
        PlaceOrder po = cashierAtCounter().placeOrder;
        tap(po, "Rice");
        Dialog weigh = dialog();
        assertTrue(weigh.findViewById(R.id.btncus_we).isShown());
        weigh.findViewById(R.id.btncus_we).performClick();
        ((EditText) weigh.findViewById(R.id.etweight)).setText("2");
        ((EditText) weigh.findViewById(R.id.etchangeprice)).setText("250");
        weigh.findViewById(R.id.btnadd).performClick();
        idle();
        assertEquals("500.00", amount(po, R.id.tvgrand));
    }

    /** An open-price tea whose minimum price, set in the back office, is 50: 45 typed is refused, 55 taken. */
    @Test
    public void openPriceBelowTheItemsMinimumIsRefused() throws Exception {
        itemSettings("Tea", "allow_open_price", "true", "minimum_sale_amt", "50");
        PlaceOrder po = cashierAtCounter().placeOrder;
        for (int first : new int[]{R.id.buttonFour, R.id.buttonFive}) {
            tap(po, "Tea");
            Dialog open = dialog();
            open.findViewById(first).performClick();
            open.findViewById(R.id.buttonFive).performClick();
            open.findViewById(R.id.custadd).performClick();
            idle();
        }
        assertEquals("Allow minimum price 50", ShadowToast.getTextOfLatestToast());
        assertEquals("55.00", amount(po, R.id.tvgrand));
    }

    /** The same tea with only a dot typed as its price: refused as below the minimum, nothing added. */
    @Test
    public void openPriceOfADotIsRefusedBelowTheMinimum() throws Exception {
        itemSettings("Tea", "allow_open_price", "true", "minimum_sale_amt", "50");
        PlaceOrder po = cashierAtCounter().placeOrder;
        tap(po, "Tea");
        Dialog open = dialog();
        ((EditText) open.findViewById(R.id.etchangeprice)).setText(".");
        open.findViewById(R.id.custadd).performClick();
        idle();
        assertEquals("Allow minimum price 50", ShadowToast.getTextOfLatestToast());
        assertTrue(AppConst.dishorederlist.isEmpty());
    }

    /** A weighed dish without open price or name: only its weight, or its amount after "Custom price". */
    @Test
    public void weighedDishShowsOnlyTheFieldsItTakes() throws Exception {
        PlaceOrder po = cashierAtCounter().placeOrder;
        tap(po, "Rice");
        Dialog weigh = dialog();
        // a price or name typed there was dropped, an amount typed there was billed from its rounded weight
        assertFalse(weigh.findViewById(R.id.etchangeprice).isShown());
        assertFalse(weigh.findViewById(R.id.etchangename).isShown());
        assertFalse(weigh.findViewById(R.id.etamount).isShown());
        weigh.findViewById(R.id.btncus_pr).performClick();
        ((EditText) weigh.findViewById(R.id.etamount)).setText("50.1");
        weigh.findViewById(R.id.btnadd).performClick();
        idle();
        assertEquals("50.10", amount(po, R.id.tvgrand));
    }

    /** An amount typed from its decimal point after "Custom price": ".5" is billed 0.50. */
    @Test
    public void amountTypedFromItsDecimalPointIsBilled() throws Exception {
        PlaceOrder po = cashierAtCounter().placeOrder;
        tap(po, "Rice");
        Dialog weigh = dialog();
        weigh.findViewById(R.id.btncus_pr).performClick();
        ((EditText) weigh.findViewById(R.id.etamount)).setText(".");
        ((EditText) weigh.findViewById(R.id.etamount)).setText(".5");
        weigh.findViewById(R.id.btnadd).performClick();
        idle();
        assertEquals("0.50", amount(po, R.id.tvgrand));
    }

    /** The cart line's quantity keypad: 0 typed, then minus, gives no negative quantity (the line stays at 1). */
    @Test
    public void quantityKeypadMinusOnZeroGoesNoLower() throws Exception {
        PlaceOrder po = cashierAtCounter().placeOrder;
        tap(po, "Tea");
        shown(po.getView().findViewById(R.id.rvcart), R.id.tvdishname, "Tea").findViewById(R.id.llitem).performClick();
        Dialog line = dialog();
        line.findViewById(R.id.btnkeypad).performClick();
        Dialog keypad = dialog();
        keypad.findViewById(R.id.buttonClear).performClick();
        keypad.findViewById(R.id.buttonZero).performClick();
        keypad.findViewById(R.id.imgddec).performClick();
        keypad.findViewById(R.id.custadd).performClick();
        idle();
        line.findViewById(R.id.btnsave).performClick();
        idle();
        assertEquals("40.00", amount(po, R.id.tvgrand));
    }

    private PlaceOrder shakeWithASize() throws Exception {
        shakeItem();
        PlaceOrder po = cashierAtCounter().placeOrder;
        tap(po, "Shake");
        return po;
    }

    /** The Toppings add-on group (Cheese at 15), in the back office; its id. */
    private String toppings() throws Exception {
        f.postJson("add_variation", com.google.gson.JsonParser.parseString("{\"restaurant_id\":\"" + f.rid + "\",\"category_name\":\"Toppings\",\"pref_type\":\"Multi\","
                + "\"pref_category_data\":[{\"pref_name\":\"Cheese\",\"pref_price\":\"15\"}]}").getAsJsonObject());
        return Store.str(server.store().find(Store.VARIATIONS, "category_name", "Toppings"), "id");
    }

    /** A shake (80) whose Size variation has these fields (the JSON after its name), in the back office. */
    private void shakeSized(String sizeFields) throws Exception {
        f.postJson("add_variation", com.google.gson.JsonParser.parseString("{\"restaurant_id\":\"" + f.rid + "\",\"category_name\":\"Size\"," + sizeFields + "}").getAsJsonObject());
        f.post("add_item", "restaurant_id", f.rid, "cuisine_id", f.categoryId, "dish_name", "Shake", "price", "80", "sold_by", "each",
                "modifier_cat_id", Store.str(server.store().find(Store.VARIATIONS, "category_name", "Size"), "id"));
    }

    /** That shake tapped at the counter, its detail dialog open. */
    private PlaceOrder shakeSizedAtTheCounter(String sizeFields) throws Exception {
        shakeSized(sizeFields);
        PlaceOrder po = cashierAtCounter().placeOrder;
        tap(po, "Shake");
        return po;
    }

    /** A shake that comes in one size (a variation), in the back office. */
    private void shakeItem() throws Exception {
        JsonObject size = new JsonObject();
        size.addProperty("restaurant_id", f.rid);
        size.addProperty("category_name", "Size");
        JsonObject large = new JsonObject();
        large.addProperty("pref_name", "Large");
        large.addProperty("pref_price", "20");
        size.add("pref_category_data", new com.google.gson.JsonArray());
        size.getAsJsonArray("pref_category_data").add(large);
        f.postJson("add_variation", size);
        f.post("add_item", "restaurant_id", f.rid, "cuisine_id", f.categoryId, "dish_name", "Shake", "price", "80", "sold_by", "each",
                "modifier_cat_id", Store.str(server.store().find(Store.VARIATIONS, "category_name", "Size"), "id"));
    }

    /** A shake given free with two teas (back office), the two teas tapped at the counter and the free shake's offer line opened. */
    private void freeShakeLineOpened() throws Exception {
        shakeItem();
        String tea = Store.str(server.store().find(Store.ITEMS, "dish_name", "Tea"), "id");
        String shake = Store.str(server.store().find(Store.ITEMS, "dish_name", "Shake"), "id");
        f.post("stub_item_offer", "restaurant_id", f.rid, "name", "Tea time", "paid_item_id", tea, "paid_item_min_qty", "2",
                "free_item_id", shake, "free_item_qty", "1", "auto_selection", "true");
        PlaceOrder po = cashierAtCounter().placeOrder;
        tap(po, "Tea");
        tap(po, "Tea");
        shown(po.getView().findViewById(R.id.rvoffer), R.id.tvdishname, "Shake").findViewById(R.id.lldish).performClick();
    }

    /** A free shake given with two teas, opened from its offer line: no open price or name, which that dialog never reads. */
    @Test
    public void offerLineShowsNoOpenPriceOrName() throws Exception {
        freeShakeLineOpened();
        // a price or name typed there was dropped on save
        assertFalse(dialog().findViewById(R.id.etchangeprice).isShown());
        assertFalse(dialog().findViewById(R.id.etchangename).isShown());
    }

    /** The free shake's line saved with its quantity cleared: the dialog asks for a quantity and the line stays. */
    @Test
    public void offerLineSavedWithNoQuantityAsksForOne() throws Exception {
        freeShakeLineOpened();
        Dialog line = dialog();
        ((EditText) line.findViewById(R.id.edtqty)).setText("");
        line.findViewById(R.id.btnsave).performClick();
        idle();
        assertEquals("Please enter quantity", ShadowToast.getTextOfLatestToast());
        assertTrue(line.isShowing());
        assertEquals(1, OfferHelper.offerItemList.size());
    }

    @Test
    public void twoTeasBringAFreeCoffee() throws Exception {
        // a "buy 2 tea, get 1 coffee" offer set in the vendor's back office
        String tea = Store.str(server.store().find(Store.ITEMS, "dish_name", "Tea"), "id");
        String coffee = Store.str(server.store().find(Store.ITEMS, "dish_name", "Coffee"), "id");
        f.post("stub_item_offer", "restaurant_id", f.rid, "name", "Tea time", "paid_item_id", tea, "paid_item_min_qty", "2",
                "free_item_id", coffee, "free_item_qty", "1", "auto_selection", "true");
        PlaceOrder po = cashierAtCounter().placeOrder;
        tap(po, "Tea");
        assertTrue(OfferHelper.offerItemList.isEmpty());
        tap(po, "Tea");
        assertEquals(1, OfferHelper.offerItemList.size());
        assertEquals("Coffee", OfferHelper.offerItemList.get(0).getDishname());
        // 2 x 40 and the coffee (66) given free
        assertEquals("146.00", amount(po, R.id.tvsubtotal));
        assertEquals("66.00", amount(po, R.id.tvdiscount));
        assertEquals("80.00", amount(po, R.id.tvgrand));
    }

    /** "Buy a tea, get a kulfi and a biscuit": taking the tea off the bill takes both free lines off with it. */
    @Test
    public void teaTakenOffTakesItsTwoFreeItemsOff() throws Exception {
        f.post("add_item", "restaurant_id", f.rid, "cuisine_id", f.categoryId, "dish_name", "Kulfi", "price", "20", "sold_by", "each");
        f.post("add_item", "restaurant_id", f.rid, "cuisine_id", f.categoryId, "dish_name", "Biscuit", "price", "10", "sold_by", "each");
        String tea = Store.str(server.store().find(Store.ITEMS, "dish_name", "Tea"), "id");
        String kulfi = Store.str(server.store().find(Store.ITEMS, "dish_name", "Kulfi"), "id");
        String biscuit = Store.str(server.store().find(Store.ITEMS, "dish_name", "Biscuit"), "id");
        f.post("stub_item_offer", "restaurant_id", f.rid, "name", "Tea treat", "paid_item_id", tea, "paid_item_min_qty", "1",
                "free_item_id", kulfi + "," + biscuit, "free_item_qty", "1", "auto_selection", "true");
        PlaceOrder po = cashierAtCounter().placeOrder;
        tap(po, "Tea");
        assertEquals(2, OfferHelper.offerItemList.size());
        shown(po.getView().findViewById(R.id.rvcart), R.id.tvdishname, "Tea").findViewById(R.id.imgddec).performClick();
        idle();
        assertTrue(OfferHelper.offerItemList.isEmpty());
    }

    /** An item offer of 10.00 off each tea (not "buy X get Y"), set in the vendor's back office. */
    @Test
    public void teaOfferTakesTenOffEachTea() throws Exception {
        String tea = Store.str(server.store().find(Store.ITEMS, "dish_name", "Tea"), "id");
        f.post("stub_item_offer", "restaurant_id", f.rid, "name", "Tea day", "paid_item_id", tea, "discount_type", "amount", "discount_amt", "10");
        PlaceOrder po = cashierAtCounter().placeOrder;
        tap(po, "Tea");
        tap(po, "Tea");
        assertEquals("20.00", amount(po, R.id.tvdiscount));
        assertEquals("60.00", amount(po, R.id.tvgrand));
    }

    /** Tea sold below the MRP of 50 set in the back office: the bill reprinted from Today's orders prints its MRP and savings. */
    @Test
    public void billPrintsTheMrpAndSavingOfATea() throws Exception {
        itemSettings("Tea", "mrp", "50");
        loopbackPrinter();
        HomeActivity home = cashierAtCounter();
        customPrint(printerSettings(home), R.id.lvcash, "MRP per item", "Saving per item", "Total saving");
        tap(home.placeOrder, "Tea");
        TodaysOrderDetailActivity detail = paidAndOpened(home, "40");
        detail.findViewById(R.id.btnprint).performClick();
        String bill = next(PrintActivity.class).getIntent().getStringExtra(android.content.Intent.EXTRA_TEXT);
        assertTrue(bill, bill.matches("(?s).*MRP\\.50\\.00 +SAVING 10\\.00.*Total saving +10\\.00.*"));
    }

    /** Tea with the other name "Chai" set in the back office: its KOT from Today's orders names both. */
    @Test
    public void kotFromTodaysOrdersNamesTheTeaByItsOtherName() throws Exception {
        itemSettings("Tea", "second_dish_name", "Chai");
        HomeActivity home = cashierAtCounter();
        customPrint(networkKitchenPrinter(home), R.id.lvkot, "Other item name in KOT");
        tap(home.placeOrder, "Tea");
        TodaysOrderDetailActivity detail = paidAndOpened(home, "40");
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        detail.findViewById(R.id.btnkitchenprint).performClick();
        String kot = next(com.brileno.royalpos.print.KitchenPrintActivity.class).getIntent().getStringExtra(android.content.Intent.EXTRA_TEXT);
        assertTrue(kot, kot.contains("1 X Chai\nTea"));
    }

    /** The counter's own KOT of that tea, and a local table's, name it by its other name too. */
    @Test
    public void counterAndLocalTableKotsNameTheTeaByItsOtherName() throws Exception {
        itemSettings("Tea", "second_dish_name", "Chai");
        HomeActivity home = tableT1AtTheCounter();
        customPrint(printerSettings(home), R.id.lvkot, "Other item name in KOT");
        tap(home.placeOrder, "Tea");
        home.placeOrder.getView().findViewById(R.id.btnpay).performClick();
        payCash("40");
        dialog().findViewById(R.id.btnkitchenprint).performClick();
        dialog().findViewById(R.id.btncontinue).performClick();
        t1ForTwo(home);
        tap(home.placeOrder, "Tea");
        home.placeOrder.getView().findViewById(R.id.btnkot).performClick();
        for (int i = 0; i < 2; i++) {
            JSONObject kot = new JSONObject(new DBKP(f.context).getList().get(i).getData());
            assertEquals("Chai\nTea", kot.getJSONArray("item").getJSONObject(0).getString("name"));
        }
    }

    /** The printer settings' Customize print: the titled switches of the list turned on. */
    private static void customPrint(PrinterSettings ps, int list, String... titles) {
        ps.findViewById(R.id.llcustomprint).performClick();
        ListView rows = dialog().findViewById(list);
        for (int i = 0; i < rows.getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            for (String t : titles)
                if (((TextView) row.findViewById(R.id.tvname)).getText().toString().endsWith(") " + t)) row.findViewById(R.id.sw).performClick();
        }
    }

    /**
     * Arabic chosen on the language screen: a held order stays in the queue; Today's orders and the device summary
     * count the day's sales (a local table's bill too); a wallet top-up is in the customer's ledger.
     */
    @Test
    public void daysWorkIsKeptAndCountedInArabic() throws Exception {
        f.post("stub_outlet_settings", "restaurant_id", f.rid, "wallet_status", "enable", "wallet_setting", "enable");
        f.post("add_section", "restaurant_id", f.rid, "name", "Hall");
        String sid = f.post("get_all_section", "restaurant_id", f.rid).getAsJsonArray().get(0).getAsJsonObject().get("id").getAsString();
        f.post("add_table", "restaurant_id", f.rid, "name", "T1", "section_id", sid);
        f.post("add_customer", "outlet_id", f.rid, "name", "Ravi", "phone_no", "9800000001", "card_number", "C-1001");
        f.login();
        Robolectric.buildActivity(SplashScreen.class).setup();
        AppStart.chooseLanguage(next(ChooseLangActivity.class), "ar");
        next(SplashScreen.class);
        assertTrue(waitFor(() -> dialog() != null && dialog().isShowing() && dialog().findViewById(R.id.btnskip) != null));
        dialog().findViewById(R.id.btnskip).performClick();
        HomeActivity home = cashierAtCounter();
        tap(home.placeOrder, "Coffee");
        home.placeOrder.getView().findViewById(R.id.btnqueue).performClick();
        idle();
        shown(home.findViewById(R.id.list_view), R.id.title, home.getString(R.string.item_queue)).findViewById(R.id.llrow).performClick();
        RecyclerView held = next(QueueActivity.class).findViewById(R.id.rvqueue);
        assertTrue(held.getAdapter() != null && held.getAdapter().getItemCount() == 1);
        for (int sale = 1; sale <= 2; sale++) {
            tap(home.placeOrder, "Tea");
            home.placeOrder.getView().findViewById(R.id.btnpay).performClick();
            payCash("40");
            int n = sale;
            assertTrue(waitFor(() -> server.store().ofOutlet(Store.ORDERS, f.rid).size() == n));
            dialog().findViewById(R.id.btncontinue).performClick();
        }
        shown(home.findViewById(R.id.list_view), R.id.title, home.getString(R.string.item_orders)).findViewById(R.id.llrow).performClick();
        RecyclerView rv = next(TodaysOrderListActivity.class).findViewById(R.id.rvorder);
        assertTrue(waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 2));
        // T1 of the local tables: a tea sent to the kitchen and paid
        t1ForTwo(home);
        tap(home.placeOrder, "Tea");
        home.placeOrder.getView().findViewById(R.id.btnkot).performClick();
        home.placeOrder.getView().findViewById(R.id.btnpay).performClick();
        payCash("40");
        shown(home.findViewById(R.id.list_view), R.id.title, home.getString(R.string.device_summary)).findViewById(R.id.llrow).performClick();
        android.view.ViewGroup sales = next(DeviceSummaryActivity.class).findViewById(R.id.llsales);
        assertEquals("3", ((TextView) sales.getChildAt(0).findViewById(R.id.tvvalue)).getText().toString());

        shown(home.findViewById(R.id.list_view), R.id.title, home.getString(R.string.item_customer)).findViewById(R.id.llrow).performClick();
        RecyclerView customers = next(CustomerListActivity.class).findViewById(R.id.rvcust);
        assertTrue(waitFor(() -> customers.getAdapter() != null && customers.getAdapter().getItemCount() == 1));
        OutletFixture.row(customers, 0).findViewById(R.id.llcust).performClick();
        CustomerDetailActivity customer = next(CustomerDetailActivity.class);
        assertTrue(waitFor(() -> customer.findViewById(R.id.btnaddbal).getTag() != null));
        customer.findViewById(R.id.btnaddbal).performClick();
        toppedUpBy("500");
        assertTrue(waitFor(() -> server.store().list(backend.CustomerRoutes.LEDGER).size() == 1));
        customer.findViewById(R.id.ivsearch1).performClick();
        RecyclerView ledger = customer.findViewById(R.id.rvledger);
        assertTrue(waitFor(() -> ledger.getAdapter() != null && ledger.getAdapter().getItemCount() == 1));
    }

    /** A bill with two item offers: the order details name both (not the loyalty offer of the same id), the sale summary sums each from its own lines. */
    @Test
    public void twoItemOffersAreNamedAndSummedApart() throws Exception {
        f.post("stub_loyalty_offer", "restaurant_id", f.rid, "offer_type", "bingage_offer", "name", "Bingage");   // a loyalty offer under id 1 too
        f.post("add_item", "restaurant_id", f.rid, "cuisine_id", f.categoryId, "dish_name", "Kulfi", "price", "20", "sold_by", "each");
        String tea = Store.str(server.store().find(Store.ITEMS, "dish_name", "Tea"), "id");
        String coffee = Store.str(server.store().find(Store.ITEMS, "dish_name", "Coffee"), "id");
        String kulfi = Store.str(server.store().find(Store.ITEMS, "dish_name", "Kulfi"), "id");
        f.post("stub_item_offer", "restaurant_id", f.rid, "name", "Tea time", "paid_item_id", tea, "paid_item_min_qty", "2",
                "free_item_id", coffee, "free_item_qty", "1", "auto_selection", "true");
        f.post("stub_item_offer", "restaurant_id", f.rid, "name", "Kulfi trio", "paid_item_id", kulfi, "paid_item_min_qty", "3",
                "free_item_id", kulfi, "free_item_qty", "1", "auto_selection", "true");
        HomeActivity home = cashierAtCounter();
        for (String dish : new String[]{"Tea", "Tea", "Kulfi", "Kulfi", "Kulfi"}) tap(home.placeOrder, dish);
        TextView discount = paidAndOpened(home, "140").findViewById(R.id.tvdiscountper);
        assertTrue(discount.getText().toString(), waitFor(() -> discount.getText().toString().endsWith("(Tea time,Kulfi trio)")));
        assertEquals("[Tea time=" + AppConst.currency + "66.00, Kulfi trio=" + AppConst.currency + "20.00]", saleSummaryOffers().toString());
    }

    /** The sale summary's offer rows (name=amount), opened from the dashboard's reports. */
    private List<String> saleSummaryOffers() throws Exception {
        OutletDashboard dash = Robolectric.buildActivity(OutletDashboard.class).setup().get();
        OutletFixture.rowWithText(dash.findViewById(R.id.rvmenu), R.id.title, dash.getString(R.string.item_reports)).findViewById(R.id.llrow).performClick();
        com.brileno.royalpos.ordermaster.report.ReportListActivity reports = next(com.brileno.royalpos.ordermaster.report.ReportListActivity.class);
        OutletFixture.rowWithText(reports.findViewById(R.id.report_list), R.id.content, reports.getString(R.string.report_sale_summary)).performClick();
        android.view.ViewGroup offers = next(com.brileno.royalpos.ordermaster.report.ReportDetailActivity.class).findViewById(R.id.lloffer);
        assertTrue(waitFor(() -> offers.getChildCount() > 0));
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < offers.getChildCount(); i++)
            rows.add(((TextView) offers.getChildAt(i).findViewById(R.id.tvtext)).getText() + "=" + ((TextView) offers.getChildAt(i).findViewById(R.id.tvvalue)).getText());
        return rows;
    }

    @Test
    public void cashRoundingFollowsTheOutletRule() throws Exception {
        // rounding to the nearest whole amount, set in the vendor's panel, stored by the cashier login
        f.post("stub_outlet_settings", "restaurant_id", f.rid, "is_rounding_on", "on", "rounding_id", "1",
                "interval_number", "1", "rounding_tag", "1");
        cashierAtCounter();
        com.brileno.royalpos.helper.RoundHelper round = new com.brileno.royalpos.helper.RoundHelper(f.context);
        assertEquals("196.00", round.applyRoundFormat(196.40));
        assertEquals("197.00", round.applyRoundFormat(196.50));
        assertEquals("12.00", round.applyRoundFormat(12.0));
    }

    @Test
    public void emptyCartCannotBePaidOrHeld() throws Exception {
        PlaceOrder po = cashierAtCounter().placeOrder;
        po.getView().findViewById(R.id.btnpay).performClick();
        po.getView().findViewById(R.id.btnqueue).performClick();
        assertEquals(f.context.getString(R.string.select_min_one_item), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(null, payDialog());
        assertTrue(new DBQueue(f.context).getOrders().isEmpty());
    }

    // ---------------------------------------------------------------- order settings

    /** The drawer's printer settings of the counter. */
    private PrinterSettings printerSettings(HomeActivity home) throws Exception {
        shown(home.findViewById(R.id.list_view), R.id.title, home.getString(R.string.item_print_setting)).findViewById(R.id.llrow).performClick();
        PrinterSettings ps = next(PrinterSettings.class);
        assertNotNull(ps);
        return ps;
    }

    private static void switchOn(Activity a, int id) {
        ((android.widget.CompoundButton) a.findViewById(id)).setChecked(true);
    }

    private void payCash(String cash) {
        TokenPayDialog pay = payDialog();
        assertNotNull(pay);
        ((ChipCloud) pay.findViewById(R.id.chip_cloud)).setSelectedChip(modeIndex("Cash"));
        ((EditText) pay.findViewById(R.id.editText)).setText(cash);
        pay.findViewById(R.id.btndone).performClick();
        idle();
    }

    /** Barcode receipts and their payment allowed in the vendor's panel: the cashier's take-away success offers no send or share. */
    @Test
    public void barcodeReceiptTakeAwayOffersNoSendOrShare() throws Exception {
        f.post("stub_outlet_settings", "restaurant_id", f.rid, "barcode_receipt_payment", "enable", "allow_barcode_payment", "true");
        f.login();
        HomeActivity home = cashierAtCounter();
        tap(home.placeOrder, "Tea");
        home.placeOrder.getView().findViewById(R.id.btnpay).performClick();
        payCash("40");
        assertEquals(View.GONE, dialog().findViewById(R.id.btnsend).getVisibility());
    }

    @Test
    public void salesmanAndCustomerStateAreChosenAtCheckout() throws Exception {
        f.post("add_taxes", "name", "CGST", "percentage", "2.5", "item_pricing", "2");
        f.post("add_taxes", "name", "SGST", "percentage", "2.5", "item_pricing", "2");
        f.post("add_taxes", "name", "IGST", "percentage", "5", "item_pricing", "2");
        String cgst = Store.str(server.store().find(Store.TAXES, "name", "CGST"), "id");
        String sgst = Store.str(server.store().find(Store.TAXES, "name", "SGST"), "id");
        f.post("add_item", "restaurant_id", f.rid, "cuisine_id", f.categoryId, "dish_name", "Juice", "price", "100", "sold_by", "each",
                "tax_id", cgst + "," + sgst, "item_pricing", "2");
        f.post("add_new_cashier", "restaurant_id", f.rid, "username", "sunil", "full_name", "Sunil", "password", "4321", "role", "Salesman");
        String sunil = Store.str(server.store().find(Store.MEMBERS, "user_name", "sunil"), "id");
        // the outlet is in Karnataka and picks its salesmen, as set in the vendor's panel
        String karnataka = Store.str(server.store().find(Store.STATES, "name", "Karnataka"), "id");
        f.post("stub_outlet_settings", "restaurant_id", f.rid, "state", karnataka, "salesman_selection_setting", "enable");
        f.login();
        HomeActivity home = cashierAtCounter();
        switchOn(printerSettings(home), R.id.swigst);
        PlaceOrder po = home.placeOrder;
        tap(po, "Juice");
        po.getView().findViewById(R.id.btnpay).performClick();

        Dialog pick = dialog();
        assertTrue(pick instanceof SalesmanDialog);
        ListView salesmen = pick.findViewById(R.id.lvlist);
        assertEquals(1, salesmen.getAdapter().getCount());
        salesmen.getAdapter().getView(0, null, salesmen).findViewById(R.id.ll).performClick();
        pick.findViewById(R.id.btnsubmit).performClick();
        idle();

        // a customer from Goa pays IGST instead of CGST + SGST
        Dialog states = dialog();
        assertTrue(states instanceof StateDialog);
        // the list dialog's second heading holds no table words of its own
        assertEquals("", ((TextView) states.findViewById(R.id.tvtitle)).getText().toString());
        ListView lv = states.findViewById(R.id.lvtable);
        int goa = -1;
        for (int i = 0; i < lv.getAdapter().getCount(); i++)
            if ("Goa".equals(((CountryPojo) lv.getAdapter().getItem(i)).getName())) goa = i;
        lv.performItemClick(lv.getAdapter().getView(goa, null, lv), goa, goa);
        idle();
        assertEquals("105.00", amount(po, R.id.tvgrand));
        payCash("105");

        JSONObject order = localOrders().get(0);
        assertEquals(sunil, order.getString("salesman_id"));
        JSONArray taxes = order.getJSONArray("taxes");
        assertEquals(1, taxes.length());
        assertEquals("IGST", taxes.getJSONObject(0).getString("tax_name"));
        assertEquals("5.00", taxes.getJSONObject(0).getString("tax_value"));
        assertTrue(waitFor(() -> !server.store().ofOutlet(Store.ORDERS, f.rid).isEmpty()));
        assertEquals(sunil, Store.str(server.store().ofOutlet(Store.ORDERS, f.rid).get(0), "salesman_id"));
        // today's orders name the order's salesman
        RecyclerView rv = org.robolectric.Robolectric.buildActivity(com.brileno.royalpos.ordermaster.TodaysOrderListActivity.class)
                .setup().get().findViewById(R.id.rvorder);
        assertTrue(waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 1));
        OutletFixture.row(rv, 0).findViewById(R.id.ll).performClick();
        TextView salesman = next(com.brileno.royalpos.ordermaster.TodaysOrderDetailActivity.class).findViewById(R.id.tvsalesman);
        assertTrue(waitFor(() -> "Sunil".equals(salesman.getText().toString())));
    }

    @Test
    public void quickOrderAlertTakesTheCustomer() throws Exception {
        HomeActivity home = cashierAtCounter();
        PrinterSettings ps = printerSettings(home);
        switchOn(ps, R.id.swquick);
        switchOn(ps, R.id.cbqmcust);
        PlaceOrder po = home.placeOrder;
        tap(po, "Tea");
        po.getView().findViewById(R.id.btnpay).performClick();
        Dialog alert = dialog();
        assertTrue(alert instanceof QuickOrderAlertDialog);
        ((EditText) alert.findViewById(R.id.etcustomername)).setText("Meera");
        ((EditText) alert.findViewById(R.id.etphone)).setText("9800000007");
        alert.findViewById(R.id.btnok).performClick();
        idle();
        payCash("40");
        JSONObject order = localOrders().get(0);
        assertEquals("Meera", order.getString("cust_name"));
        assertEquals("9800000007", order.getString("cust_phone"));
    }

    @Test
    public void customerEmptiedFromTheBillIsTakenOffTheOrder() throws Exception {
        HomeActivity home = cashierAtCounter();
        tap(home.placeOrder, "Tea");
        ((EditText) home.findViewById(R.id.etcustname)).setText("Meera");
        ((EditText) home.findViewById(R.id.etcustphone)).setText("9800000007");
        HomeActivity.tvheading.performClick();
        dialog().findViewById(R.id.rbnormal).performClick();
        ((EditText) home.findViewById(R.id.etcustname)).setText("");
        ((EditText) home.findViewById(R.id.etcustphone)).setText("");
        home.placeOrder.getView().findViewById(R.id.btnpay).performClick();
        payCash("40");
        JSONObject order = localOrders().get(0);
        assertEquals("", order.getString("cust_name"));
        assertEquals("", order.getString("cust_phone"));
    }

    @Test
    public void takeAwayPaidAtTheCounterReachesTheKitchenDisplay() throws Exception {
        PlaceOrder po = cashierAtCounter().placeOrder;
        tap(po, "Tea");
        po.getView().findViewById(R.id.btnpay).performClick();
        payCash("40");
        // the new orders the LAN kitchen display is sent on its Refresh
        JSONArray kds = new DBMultiKitchenOrder(f.context).getData();
        assertEquals(1, kds.length());
        assertEquals("Take Away", kds.getJSONObject(0).getString(DBMultiKitchenOrder.KEY_order_type));
        assertTrue(kds.toString().contains("Tea"));
    }

    @Test
    public void scaleReadingOfAWeighedDishIsOfferedRounded() throws Exception {
        // flour priced by the kg and weighed in grams
        f.post("add_item", "restaurant_id", f.rid, "cuisine_id", f.categoryId, "dish_name", "Flour", "price", "200", "sold_by", "weight",
                "purchased_unit_id", "1", "used_unit_id", "2");
        HomeActivity home = cashierAtCounter();
        PrinterSettings ps = printerSettings(home);
        switchOn(ps, R.id.swwescale);
        switchOn(ps, R.id.swweround);
        OutputStream scale = pairedScale();
        PlaceOrder po = home.placeOrder;
        tap(po, "Flour");
        assertTrue(dialog() instanceof WeightScaleDialog);
        scale.write("620.0".getBytes(StandardCharsets.US_ASCII));
        scale.flush();
        assertTrue(waitFor(() -> dialog() instanceof WeightRoundDialog));
        Dialog round = dialog();
        // 620 g rounded down to the outlet's factor (20 g) is offered with the usual weights
        ChipCloud chips = round.findViewById(R.id.cc);
        assertEquals(6, chips.getChildCount());
        chips.setSelectedChip(2);   // 250, 500, 600, 620, 750, 1000
        round.findViewById(R.id.btnadd).performClick();
        idle();
        assertEquals(1, AppConst.dishorederlist.size());
        assertEquals(600.0, Double.parseDouble(AppConst.dishorederlist.get(0).getWeight()), 0.001);
        assertEquals("120.00", amount(po, R.id.tvgrand));
    }

    /**
     * A Bluetooth scale paired with the device and connected (the app keeps its connection in
     * SendReceive, as WieghScaleSettings leaves it): what is written here is what it reads.
     */
    private OutputStream pairedScale() throws Exception {
        android.bluetooth.BluetoothSocket socket = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55")
                .createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        Method start = SendReceive.class.getDeclaredMethod("start", android.bluetooth.BluetoothSocket.class, BluetoothListener.onReceiveListener.class);
        start.setAccessible(true);
        start.invoke(SendReceive.getInstance(), socket, null);
        return shadowOf(socket).getInputStreamFeeder();
    }

    @Test
    public void packagingAndPayModeChargesAreOnTheBill() throws Exception {
        f.post("stub_outlet_settings", "restaurant_id", f.rid, "packaging_charge", "15", "payment_wise_charges", "enable",
                "tip_calculation", "enable");
        f.post("stub_payment_charge", "restaurant_id", f.rid, "type", "Card", "per_charge", "2");
        HomeActivity home = cashierAtCounter();
        switchOn(printerSettings(home), R.id.swpacktakeaway);
        PlaceOrder po = home.placeOrder;
        assertEquals(View.VISIBLE, po.getView().findViewById(R.id.btntip).getVisibility());
        tap(po, "Coffee");
        // 66 and the packaging charge
        assertEquals("81.00", amount(po, R.id.tvgrand));
        po.getView().findViewById(R.id.btnpay).performClick();
        TokenPayDialog pay = payDialog();
        ((ChipCloud) pay.findViewById(R.id.chip_cloud)).setSelectedChip(modeIndex("Card"));
        pay.findViewById(R.id.btndone).performClick();
        idle();
        JSONObject order = localOrders().get(0);
        assertEquals("15.00", order.getString("pack_charge"));
        // the card adds 2 %
        assertEquals("82.62", order.getString("grand_total"));
        JSONObject charge = new JSONArray(order.getString("extra_charges")).getJSONObject(0);
        assertEquals("Card", charge.getString("payment_mode_name"));
        assertEquals("1.62", charge.getString("charges_value"));
        assertTrue(waitFor(() -> !server.store().ofOutlet(Store.ORDERS, f.rid).isEmpty()));
        JsonObject sent = server.store().ofOutlet(Store.ORDERS, f.rid).get(0);
        assertEquals("15.00", Store.str(sent, "packaging_charge"));
        assertEquals("82.62", Store.str(sent, "grand_total"));
    }

    // ---------------------------------------------------------------- delivery price set, dish names

    @Test
    public void deliveryIsBilledAtTheDeliveryPriceAndTheBackendNamesItsDish() throws Exception {
        // a dish with a delivery price; the vendor's panel prices delivery orders from that price set
        f.post("add_item", "restaurant_id", f.rid, "cuisine_id", f.categoryId, "dish_name", "Samosa", "price", "30",
                "other_price", "45", "sold_by", "each");
        f.post("stub_outlet_settings", "restaurant_id", f.rid, "multiple_price", "enable", "delivery_price", "other_price");
        f.login();
        HomeActivity home = cashierAtCounter();
        home.findViewById(R.id.tvheading).performClick();
        dialog().findViewById(R.id.rbdelivered).performClick();
        idle();
        PlaceOrder po = home.placeOrder;
        tap(po, "Samosa");
        assertEquals("45.00", amount(po, R.id.tvgrand));
        po.getView().findViewById(R.id.btnpay).performClick();
        payCash("45");
        assertTrue(waitFor(() -> !server.store().ofOutlet(Store.ORDERS, f.rid).isEmpty()));
        String id = Store.str(server.store().ofOutlet(Store.ORDERS, f.rid).get(0), "id");

        // the line went up with its dish id only: the kitchen display, the delivery order and the invoice name it
        JsonObject kds = f.post("get_not_served_orders", "restaurant_id", f.rid).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("Samosa", kds.getAsJsonArray("order_details").get(0).getAsJsonObject().get("dishname").getAsString());
        JsonObject delivery = f.post("get_delivery_order_details", "restaurant_id", f.rid, "order_id", id).getAsJsonObject();
        assertEquals("Samosa", delivery.getAsJsonArray("order_details").get(0).getAsJsonObject().get("dishname").getAsString());
        // the delivery list's detail shows it as a delivery with its subtotal
        RecyclerView rows = Robolectric.buildActivity(com.brileno.royalpos.ordermaster.DeliverOrderListActivity.class).setup().get().findViewById(R.id.rvorder);
        assertTrue(waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1));
        OutletFixture.row(rows, 0).findViewById(R.id.ll).performClick();
        Activity detail = next(com.brileno.royalpos.ordermaster.DeliverOrderDetailActivity.class);
        assertTrue(waitFor(() -> ((TextView) detail.findViewById(R.id.tvamount)).getText().toString().endsWith("45.00")));
        assertEquals(home.getString(R.string.delivery).toUpperCase(), ((TextView) detail.findViewById(R.id.tvordertype)).getText().toString());
        String url = f.post("generate_invoice_pdf_using_order_id", "order_id", id).getAsJsonObject().get("file_url").getAsString();
        try (InputStream in = new java.net.URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.ISO_8859_1).contains("1 x Samosa  45.00"));
        }
    }

    // ---------------------------------------------------------------- settings stored at login

    @Test
    public void b2bOrderTakesTheLookedUpGstNumberToItsEInvoice() throws Exception {
        // the outlet makes B2B invoices (vendor's panel); the buyer's number is in the GST register
        f.post("stub_outlet_settings", "restaurant_id", f.rid, "b2b_invoice", "on");
        f.post("stub_gst_number", "gst_no", "29ABCDE1234F1Z5", "legal_name", "Asha Traders");
        f.login();
        HomeActivity home = cashierAtCounter();
        PlaceOrder po = home.placeOrder;
        tap(po, "Tea");
        po.getView().findViewById(R.id.btnpay).performClick();
        Dialog gst = dialog();
        assertTrue(gst instanceof SearchGSTDialog);
        ((EditText) gst.findViewById(R.id.etsearch)).setText("29ABCDE1234F1Z5");
        gst.findViewById(R.id.btnsearch).performClick();
        assertTrue(waitFor(() -> payDialog() != null));
        payCash("40");
        assertEquals("29ABCDE1234F1Z5", localOrders().get(0).getString("tax_no"));
        assertTrue(waitFor(() -> !server.store().ofOutlet(Store.ORDERS, f.rid).isEmpty()));
        JsonObject sent = server.store().ofOutlet(Store.ORDERS, f.rid).get(0);
        dialog().findViewById(R.id.btncontinue).performClick();

        // Today's orders cancels it through the e-invoice cancel
        shown(home.findViewById(R.id.list_view), R.id.title, home.getString(R.string.item_orders)).findViewById(R.id.llrow).performClick();
        RecyclerView rv = next(TodaysOrderListActivity.class).findViewById(R.id.rvorder);
        assertTrue(waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 1));
        OutletFixture.row(rv, 0).findViewById(R.id.ll).performClick();
        TodaysOrderDetailActivity detail = next(TodaysOrderDetailActivity.class);
        TextView tvorderno = detail.findViewById(R.id.tvorderno);
        assertTrue(waitFor(() -> tvorderno.getText().toString().contains("#" + Store.str(sent, "order_no"))));
        detail.findViewById(R.id.btnmore).performClick();
        dialog().findViewById(R.id.btnrefund).performClick();
        Dialog cancel = dialog();
        EditText etpt = cancel.findViewById(R.id.etpt);
        etpt.setText("Cash");
        etpt.setTag(f.payMode("Cash"));
        cancel.findViewById(R.id.btnsubmit).performClick();
        assertTrue(waitFor(() -> "4".equals(Store.str(sent, "status"))));
        assertEquals("yes", Store.str(sent, "_einvoice_cancelled"));
    }

    @Test
    public void localTableBillKeepsTheBuyersGstNumberAndThePayModeCharge() throws Exception {
        f.post("stub_outlet_settings", "restaurant_id", f.rid, "b2b_invoice", "on", "payment_wise_charges", "enable");
        f.post("stub_gst_number", "gst_no", "29ABCDE1234F1Z5", "legal_name", "Asha Traders");
        f.post("stub_payment_charge", "restaurant_id", f.rid, "type", "Card", "per_charge", "2");
        HomeActivity home = tableT1AtTheCounter();
        // the local tables: T1 started for two guests, its tea sent to the kitchen
        String orderid = t1ForTwo(home);
        PlaceOrder po = home.placeOrder;
        tap(po, "Tea");
        po.getView().findViewById(R.id.btnkot).performClick();

        // the bill: the buyer's GST number looked up, paid by card (2 %)
        po.getView().findViewById(R.id.btnpay).performClick();
        ((EditText) dialog().findViewById(R.id.etsearch)).setText("29ABCDE1234F1Z5");
        dialog().findViewById(R.id.btnsearch).performClick();
        assertTrue(waitFor(() -> payDialog() != null));
        ((ChipCloud) payDialog().findViewById(R.id.chip_cloud)).setSelectedChip(modeIndex("Card"));
        payDialog().findViewById(R.id.btndone).performClick();
        idle();
        // the closed local order, as its detail screen and upload read it
        com.brileno.royalpos.DineInOffline.SendOfflineOrderPojo closed = new com.brileno.royalpos.database.DBOfflineOrder(f.context).getOrderById(orderid);
        assertEquals("40.80", closed.getGrand_total());
        assertEquals("29ABCDE1234F1Z5", closed.getCust_tax_id());
        assertEquals("0.80", new JSONArray(closed.getExtra_charges()).getJSONObject(0).getString("charges_value"));
    }

    /** A local table's bill printed before payment: T1 shows billed and, with "update dine-in order after print" off, takes no new dish. */
    @Test
    public void localTableBillPrintedBeforePaymentMarksItBilledAndLocksIt() throws Exception {
        loopbackPrinter();
        HomeActivity home = tableT1AtTheCounter();
        t1ForTwo(home);
        PlaceOrder po = home.placeOrder;
        tap(po, "Tea");
        po.getView().findViewById(R.id.btnkot).performClick();
        po.getView().findViewById(R.id.btnprintbill).performClick();
        next(PrintActivity.class);
        assertTrue(waitFor(() -> printedText().contains("40.00")));
        tap(po, "Coffee");
        assertEquals(1, AppConst.dishorederlist.size());

        home.findViewById(R.id.ivtable).performClick();
        DineInActivity tables = Robolectric.buildActivity(DineInActivity.class, shadowOf(home).getNextStartedActivityForResult().intent).setup().get();
        assertTrue(waitFor(() -> tables.rv.getAdapter() != null && tables.rv.getAdapter().getItemCount() == 1));
        View t1 = OutletFixture.row(tables.rv, 0).findViewById(R.id.lltable);
        assertEquals(R.drawable.tableorange, shadowOf(t1.getBackground()).getCreatedFromResId());
    }

    /** At a food-court outlet a local table's bill of 150.00, paid from the food-court wallet of 500.00, leaves 350.00. */
    @Test
    public void foodCourtLocalTableIsPaidFromTheFoodCourtWallet() throws Exception {
        f.post("stub_outlet_settings", "restaurant_id", f.rid, "outlet_type", "5", "food_court_id", "7", "food_court_uniqueid", "FC-7");
        f.post("add_payment_type", "restaurant_id", f.rid, "pay_mode_type", "Court Wallet", "fc_wallet_type", "yes");
        f.post("stub_food_court_customer", "food_court_uniqueid", "FC-7", "name", "Dev", "phone_no", "9833333333", "amount", "500");
        f.post("add_item", "restaurant_id", f.rid, "cuisine_id", f.categoryId, "dish_name", "Thali", "price", "150", "sold_by", "each");
        HomeActivity home = tableT1AtTheCounter();
        String orderid = t1ForTwo(home);
        tap(home.placeOrder, "Thali");
        home.placeOrder.getView().findViewById(R.id.btnkot).performClick();
        home.placeOrder.getView().findViewById(R.id.btnpay).performClick();
        payDialog().findViewById(R.id.btndone).performClick();   // the food court's wallet, its only pay mode
        assertTrue(waitFor(() -> dialog() instanceof com.brileno.royalpos.dialog.placeorder.FoodCourtDialog));
        com.brileno.royalpos.dialog.placeorder.FoodCourtDialog court = (com.brileno.royalpos.dialog.placeorder.FoodCourtDialog) dialog();
        court.etsearch.setText("9833333333");
        court.findViewById(R.id.btnsearch).performClick();
        assertTrue(waitFor(() -> court.findViewById(R.id.btncontinue).getVisibility() == View.VISIBLE));
        court.findViewById(R.id.btncontinue).performClick();
        assertTrue(waitFor(() -> "3".equals(new com.brileno.royalpos.database.DBOfflineOrder(f.context).getOrderData(orderid).getOrder_status())));
        assertEquals("350.00", Store.str(server.store().find(backend.CustomerRoutes.FOOD_COURT_CUSTOMERS, "phone_no", "9833333333"), "wallet_balance"));
    }

    @Test
    public void withoutKotChecksOutWithNoKitchenTicket() throws Exception {
        HomeActivity home = cashierAtCounter();
        PrinterSettings ps = printerSettings(home);
        switchOn(ps, R.id.swquick);
        switchOn(ps, R.id.swwtkot);
        // the success screen prints the KOT by itself
        switchOn(ps, R.id.swreprintkot);
        PlaceOrder po = home.placeOrder;
        for (int id : new int[]{R.id.btnwtkot, R.id.btnok}) {
            tap(po, "Tea");
            po.getView().findViewById(R.id.btnpay).performClick();
            Dialog alert = dialog();
            assertEquals(View.VISIBLE, alert.findViewById(R.id.btnwtkot).getVisibility());
            alert.findViewById(id).performClick();
            idle();
            payCash("40");
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
            // Without KOT: the order is saved with no KOT, until the kitchen button is tapped; OK: the next one gets its KOT
            assertEquals(id == R.id.btnok ? 2 : 0, new DBKP(f.context).getList().size());
            if (id == R.id.btnwtkot) dialog().findViewById(R.id.btnkitchenprint).performClick();
            dialog().findViewById(R.id.btncontinue).performClick();
            assertEquals(id == R.id.btnok ? 2 : 1, localOrders().size());
            assertEquals(id == R.id.btnok ? 2 : 1, new DBKP(f.context).getList().size());
        }
    }

    @Test
    public void splitPaymentGoesUpAsSplitWithItsParts() throws Exception {
        PlaceOrder po = cashierAtCounter().placeOrder;
        tap(po, "Coffee");
        tap(po, "Tea");
        po.getView().findViewById(R.id.btnsplit).performClick();
        android.widget.LinearLayout rows = dialog().findViewById(R.id.llsplit);
        for (String[] part : new String[][]{{"Cash", "40"}, {"Card", "66"}}) {
            View row = rows.getChildAt(0);
            ((android.widget.Spinner) row.findViewById(R.id.spnpaymode)).setSelection(modeIndex(part[0]));
            ((EditText) row.findViewById(R.id.etamt)).setText(part[1]);
            row.findViewById(R.id.btncharge).performClick();
            idle();
        }
        assertTrue(waitFor(() -> !server.store().ofOutlet(Store.ORDERS, f.rid).isEmpty()));
        JsonObject sent = server.store().ofOutlet(Store.ORDERS, f.rid).get(0);
        assertEquals("0", Store.str(sent, "pay_mode"));
        com.google.gson.JsonArray parts = Store.jsonArray(sent.get("split_data"));
        assertEquals(f.payMode("Card"), Store.str(parts.get(1).getAsJsonObject(), "payment_mode"));
        assertEquals("66.00", Store.str(parts.get(1).getAsJsonObject(), "split_amount"));
    }

    @Test
    public void counterKotCarriesTheLinesNote() throws Exception {
        PlaceOrder po = cashierAtCounter().placeOrder;
        tap(po, "Tea");
        // the cart line's note: "No sugar"
        shown(po.getView().findViewById(R.id.rvcart), R.id.tvdishname, "Tea").findViewById(R.id.llitem).performClick();
        Dialog line = dialog();
        line.findViewById(R.id.etnote).performClick();
        ((EditText) dialog().findViewById(R.id.etnote)).setText("No sugar");
        dialog().findViewById(R.id.btnsubmit).performClick();
        idle();
        line.findViewById(R.id.btnsave).performClick();
        idle();
        po.getView().findViewById(R.id.btnpay).performClick();
        payCash("40");
        // the success screen's KOT, as the KOT list keeps it
        dialog().findViewById(R.id.btnkitchenprint).performClick();
        JSONObject kot = new JSONObject(new DBKP(f.context).getList().get(0).getData());
        assertEquals("No sugar", kot.getJSONArray("item").getJSONObject(0).getString("dish_comment"));
        // the payment type, which its label prints with the "Payment type" option
        assertEquals("Cash", kot.getString("paymentmode"));
    }

    /** The vendor panel's settings of the named dish (stub_item_settings). */
    private void itemSettings(String dish, String... kv) throws Exception {
        String[] all = new String[kv.length + 4];
        System.arraycopy(new String[]{"restaurant_id", f.rid, "item_id", Store.str(server.store().find(Store.ITEMS, "dish_name", dish), "id")}, 0, all, 0, 4);
        System.arraycopy(kv, 0, all, 4, kv.length);
        f.post("stub_item_settings", all);
    }

    /** The cart paid in cash, then the text of the success screen's KOT. */
    private String paidKot(PlaceOrder po, String cash) throws Exception {
        po.getView().findViewById(R.id.btnpay).performClick();
        payCash(cash);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        dialog().findViewById(R.id.btnkitchenprint).performClick();
        return next(com.brileno.royalpos.print.KitchenPrintActivity.class).getIntent().getStringExtra(android.content.Intent.EXTRA_TEXT);
    }

    @Test
    public void counterKotFollowsTheKotPrintOptions() throws Exception {
        HomeActivity home = cashierAtCounter();
        PrinterSettings ps = networkKitchenPrinter(home);
        // large font on and "Order by" off in the customized print
        switchOn(ps, R.id.swlargefont);
        customPrint(ps, R.id.lvcash, ps.getString(R.string.txt_order_by));
        tap(home.placeOrder, "Tea");
        String kot = paidKot(home.placeOrder, "40");
        assertFalse(kot, kot.contains(ps.getString(R.string.txt_order_by)));
        assertTrue(kot, kot.contains("$bigw$$bold$1 X Tea"));
    }

    @Test
    public void counterKotNamesTheWeightOfAWeighedLine() throws Exception {
        HomeActivity home = cashierAtCounter();
        networkKitchenPrinter(home);
        tap(home.placeOrder, "Rice");
        dialog().findViewById(R.id.btncus_we).performClick();
        ((EditText) dialog().findViewById(R.id.etweight)).setText("0.5");
        dialog().findViewById(R.id.btnadd).performClick();
        idle();
        String kot = paidKot(home.placeOrder, "100");
        assertTrue(kot, kot.contains("1 X Rice 0.5kg"));
    }

    @Test
    public void counterKotListsTheItemsOfACombo() throws Exception {
        // the demo menu's combo, which needs an empty menu
        f.post("delete_category", "restaurant_id", f.rid, "id", f.categoryId);
        f.post("test_add_demo_data", "restaurant_id", f.rid);
        HomeActivity home = cashierAtCounter();
        networkKitchenPrinter(home);
        OutletFixture.rowWithText(home.placeOrder.getView().findViewById(R.id.rvcategory), R.id.tvtxt, "Combos").findViewById(R.id.ll).performClick();
        idle();
        tap(home.placeOrder, "Tea and Samosa");
        dialog().findViewById(R.id.custadd).performClick();
        idle();
        String kot = paidKot(home.placeOrder, "30");
        assertTrue(kot, kot.contains("1 X Tea and Samosa") && kot.contains("   1 X Samosa"));
    }

    @Test
    public void commentPickedForACartLineFromTheOutletsCommentsIsOnTheKot() throws Exception {
        f.post("stub_item_comment", "restaurant_id", f.rid, "comment", "Less spicy");
        f.post("stub_item_comment", "restaurant_id", f.rid, "comment", "No onion");
        PlaceOrder po = cashierAtCounter().placeOrder;
        tap(po, "Tea");
        shown(po.getView().findViewById(R.id.rvcart), R.id.tvdishname, "Tea").findViewById(R.id.llitem).performClick();
        Dialog line = dialog();
        assertTrue(line.findViewById(R.id.llcmt).isShown());
        line.findViewById(R.id.tvcmt).performClick();
        android.widget.ListView comments = dialog().findViewById(R.id.lvcomment);
        assertEquals(2, comments.getCount());
        shadowOf(comments).performItemClick(1);
        dialog().findViewById(R.id.btnsubmit).performClick();
        line.findViewById(R.id.btnsave).performClick();
        idle();
        po.getView().findViewById(R.id.btnpay).performClick();
        payCash("40");
        dialog().findViewById(R.id.btnkitchenprint).performClick();
        JSONObject kot = new JSONObject(new DBKP(f.context).getList().get(0).getData());
        assertEquals("No onion", kot.getJSONArray("item").getJSONObject(0).getString("dish_comment"));
    }

    /** A note with its own comma saved beside a picked comment: the line opened again shows the note as typed. */
    @Test
    public void lineNoteWithACommaIsKeptBesideAPickedComment() throws Exception {
        f.post("stub_item_comment", "restaurant_id", f.rid, "comment", "No onion");
        PlaceOrder po = cashierAtCounter().placeOrder;
        tap(po, "Tea");
        shown(po.getView().findViewById(R.id.rvcart), R.id.tvdishname, "Tea").findViewById(R.id.llitem).performClick();
        Dialog line = dialog();
        ((EditText) line.findViewById(R.id.etnote)).setText("Hot, less sugar");
        line.findViewById(R.id.tvcmt).performClick();
        shadowOf((android.widget.ListView) dialog().findViewById(R.id.lvcomment)).performItemClick(0);
        dialog().findViewById(R.id.btnsubmit).performClick();
        line.findViewById(R.id.btnsave).performClick();
        idle();
        shown(po.getView().findViewById(R.id.rvcart), R.id.tvdishname, "Tea").findViewById(R.id.llitem).performClick();
        assertEquals("Hot, less sugar", ((EditText) dialog().findViewById(R.id.etnote)).getText().toString());
    }

    @Test
    public void categoryGroupChipsShowAndFilterTheCategories() throws Exception {
        f.post("stub_outlet_settings", "restaurant_id", f.rid, "category_tag", "enable");
        f.post("add_category", "restaurant_id", f.rid, "cuisine_name", "Bakery");
        String bakery = Store.str(server.store().find(Store.CATEGORIES, "cuisine_name", "Bakery"), "id");
        f.post("stub_category_group", "restaurant_id", f.rid, "name", "Drinks", "category_ids", f.categoryId);
        f.post("stub_category_group", "restaurant_id", f.rid, "name", "Baked", "category_ids", bakery);
        PlaceOrder po = cashierAtCounter().placeOrder;
        RecyclerView groups = po.getView().findViewById(R.id.rvgroup), categories = po.getView().findViewById(R.id.rvcategory);
        assertTrue(groups.isShown());
        OutletFixture.rowWithText(groups, R.id.txt, "Baked").findViewById(R.id.llrow).performClick();
        idle();
        assertNotNull(OutletFixture.rowWithText(categories, R.id.tvtxt, "Bakery"));
        assertEquals(null, OutletFixture.rowWithText(categories, R.id.tvtxt, "Dairy"));
    }

    @Test
    public void counterKotReprintedFromTheKotListNamesItsTokenAndOrderType() throws Exception {
        HomeActivity home = cashierAtCounter();
        networkKitchenPrinter(home);
        PlaceOrder po = home.placeOrder;
        tap(po, "Tea");
        po.getView().findViewById(R.id.btnpay).performClick();
        payCash("40");
        dialog().findViewById(R.id.btnkitchenprint).performClick();
        dialog().findViewById(R.id.btncontinue).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // the drawer's KOT list: the KOT reprinted
        shown(home.findViewById(R.id.list_view), R.id.title, home.getString(R.string.item_kot)).findViewById(R.id.llrow).performClick();
        KitchenPrintOrderListActivity list = next(KitchenPrintOrderListActivity.class);
        OutletFixture.row(list.findViewById(R.id.kitchenprintorderactivity_list), 0).findViewById(R.id.ll).performClick();
        next(KitchenPrintOrderDetailActivity.class).findViewById(R.id.btnprint).performClick();
        String kot = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra(android.content.Intent.EXTRA_TEXT);
        assertTrue(kot, kot.contains(home.getString(R.string.txt_token) + "#11"));
        assertTrue(kot, kot.contains("Take Away"));
    }

    /** A kitchen printer on the network, set in the printer settings. */
    private PrinterSettings networkKitchenPrinter(HomeActivity home) throws Exception {
        PrinterSettings ps = printerSettings(home);
        switchOn(ps, R.id.swkitchen);
        ps.findViewById(R.id.btn_kitchen_printer).performClick();
        android.content.Intent request = shadowOf(ps).getNextStartedActivity();
        KitchenPrintMainActivity kpm = Robolectric.buildActivity(KitchenPrintMainActivity.class, request).setup().get();
        kpm.findViewById(R.id.deviceSelectEthernet).performClick();
        ((EditText) kpm.findViewById(R.id.deviceIP)).setText("127.0.0.1");
        ((EditText) kpm.findViewById(R.id.devicePort)).setText("9106");
        kpm.findViewById(R.id.saveAndClose).performClick();
        return ps;
    }

    @Test
    public void kotLabelReachesTheLabelPrinterAndOpensNoKitchenScreenWithoutAKitchenPrinter() throws Exception {
        HomeActivity home = cashierAtCounter();
        keepingPrinter();
        // the KOT label for the outlet's category on take-away orders, set in the printer settings; no kitchen printer
        PrinterSettings ps = printerSettings(home);
        switchOn(ps, R.id.swkotlabel);
        PlaceOrder po = home.placeOrder;
        for (boolean advance : new boolean[]{false, false, true}) {
            ps.findViewById(R.id.llkotlabel).performClick();
            com.brileno.royalpos.print.KPCategoryMainActivity kp = next(com.brileno.royalpos.print.KPCategoryMainActivity.class);
            if (!advance) {
                OutletFixture.row(kp.findViewById(R.id.lvcat), 0).findViewById(R.id.cb).performClick();
                kp.findViewById(R.id.deviceSelectEthernet).performClick();
                ((EditText) kp.findViewById(R.id.deviceIP)).setText("127.0.0.1");
                ((EditText) kp.findViewById(R.id.devicePort)).setText("" + printer.getLocalPort());
                kp.findViewById(R.id.cbtakeaway).performClick();
            }
            ((android.widget.CheckBox) kp.findViewById(R.id.cbadvanced)).setChecked(advance);
            kp.findViewById(R.id.saveAndClose).performClick();
            tap(po, "Tea");
            po.getView().findViewById(R.id.btnpay).performClick();
            payCash("40");
            shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
            dialog().findViewById(R.id.btnkitchenprint).performClick();
            // no kitchen print screen, also after a label print
            assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            dialog().findViewById(R.id.btncontinue).performClick();
            int before = printedText().length();
            next((Class<? extends Activity>) (advance ? com.brileno.royalpos.print.newbluetooth.KitchenPrintActivityNew.class : com.brileno.royalpos.print.KitchenPrintActivity.class));
            assertTrue(waitFor(() -> printedText().length() > before));
            if (!advance) assertTrue(printedText().contains("1 X Tea"));
        }
    }

    /** A network printer on loopback that keeps every job it is sent. */
    private void keepingPrinter() throws Exception {
        printer = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        Thread t = new Thread(() -> {
            try {
                while (true) try (Socket s = printer.accept()) { s.getInputStream().transferTo(printed); }
            } catch (Exception closed) {
            }
        });
        t.setDaemon(true);
        t.start();
    }

    @Test
    public void counterKotOfACategoryGoesToItsPrinterWithOnlyItsDishes() throws Exception {
        f.post("add_category", "restaurant_id", f.rid, "cuisine_name", "Bakery");
        String bakery = Store.str(server.store().find(Store.CATEGORIES, "cuisine_name", "Bakery"), "id");
        f.post("add_item", "restaurant_id", f.rid, "cuisine_id", bakery, "dish_name", "Bun", "price", "20", "sold_by", "each");
        HomeActivity home = cashierAtCounter();
        keepingPrinter();
        // category printers on, and a network printer for Bakery, set in the printer settings
        PrinterSettings ps = printerSettings(home);
        switchOn(ps, R.id.swcatkitchen);
        PlaceOrder po = home.placeOrder;
        for (boolean advance : new boolean[]{false, true}) {
            ps.findViewById(R.id.btn_cat_kitchen_printer).performClick();
            com.brileno.royalpos.print.KitchencategoryActivity cats = next(com.brileno.royalpos.print.KitchencategoryActivity.class);
            if (!advance) {
                OutletFixture.rowWithText(cats.findViewById(R.id.rvcat), R.id.cb, "Bakery").findViewById(R.id.cb).performClick();
                cats.findViewById(R.id.btnadd).performClick();
            } else
                OutletFixture.row(cats.findViewById(R.id.rvprinters), 0).findViewById(R.id.llprinter).performClick();
            toKeepingPrinter(next(com.brileno.royalpos.print.KPCategoryMainActivity.class), advance);
            // a tea and a bun sold, then the success screen's KOT
            soldWithKot(po, "60", "Bakery", "Bun", "Dairy", "Tea");
            int before = printedText().length();
            Activity kot = next((Class<? extends Activity>) (advance ? com.brileno.royalpos.print.newbluetooth.KitchenPrintActivityNew.class : com.brileno.royalpos.print.KitchenPrintActivity.class));
            // the Bakery printer's KOT holds the bun alone, and the printer prints it
            String sent = kot.getIntent().getStringExtra(android.content.Intent.EXTRA_TEXT);
            assertTrue(sent, sent.contains("Bun") && !sent.contains("Tea"));
            assertTrue(waitFor(() -> printedText().substring(before).contains("\u001dV")));
            if (!advance) assertTrue(printedText().substring(before).contains("1 X Bun"));
        }
    }

    @Test
    public void kotLabelPrintsInItsOwnSlotAfterThreeCategoryPrinters() throws Exception {
        for (String[] catDish : new String[][]{{"Tawa", "Roti"}, {"Oven", "Naan"}}) {
            f.post("add_category", "restaurant_id", f.rid, "cuisine_name", catDish[0]);
            f.post("add_item", "restaurant_id", f.rid, "cuisine_id", Store.str(server.store().find(Store.CATEGORIES, "cuisine_name", catDish[0]), "id"),
                    "dish_name", catDish[1], "price", "20", "sold_by", "each");
        }
        HomeActivity home = cashierAtCounter();
        keepingPrinter();
        // a plain network printer for each category and an advance label printer, set in the printer settings
        PrinterSettings ps = printerSettings(home);
        switchOn(ps, R.id.swcatkitchen);
        switchOn(ps, R.id.swkotlabel);
        for (String cat : new String[]{"Dairy", "Tawa", "Oven"}) {
            ps.findViewById(R.id.btn_cat_kitchen_printer).performClick();
            com.brileno.royalpos.print.KitchencategoryActivity cats = next(com.brileno.royalpos.print.KitchencategoryActivity.class);
            OutletFixture.rowWithText(cats.findViewById(R.id.rvcat), R.id.cb, cat).findViewById(R.id.cb).performClick();
            cats.findViewById(R.id.btnadd).performClick();
            toKeepingPrinter(next(com.brileno.royalpos.print.KPCategoryMainActivity.class), false);
        }
        ps.findViewById(R.id.llkotlabel).performClick();
        com.brileno.royalpos.print.KPCategoryMainActivity label = next(com.brileno.royalpos.print.KPCategoryMainActivity.class);
        OutletFixture.row(label.findViewById(R.id.lvcat), 0).findViewById(R.id.cb).performClick();
        label.findViewById(R.id.cbtakeaway).performClick();
        toKeepingPrinter(label, true);
        // a dish of each category sold, then the success screen's KOT
        PlaceOrder po = home.placeOrder;
        soldWithKot(po, "80", "Dairy", "Tea", "Tawa", "Roti", "Oven", "Naan");
        // each print screen opens as it starts, until four jobs are cut: three KOTs and the label
        assertTrue(waitFor(() -> {
            for (android.content.Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
                Robolectric.buildActivity((Class<? extends Activity>) (i.getComponent().getClassName().endsWith("New")
                        ? com.brileno.royalpos.print.newbluetooth.KitchenPrintActivityNew.class : com.brileno.royalpos.print.KitchenPrintActivity.class), i).setup();
            return printedText().split("\u001dV", -1).length == 5;
        }));
        String jobs = printedText();
        assertTrue(jobs, jobs.contains("1 X Tea") && jobs.contains("1 X Roti") && jobs.contains("1 X Naan") && !jobs.contains("printType"));
    }

    /** Each tab's dish sold (tab, dish, tab, dish ...), paid in cash, then the success screen's KOT. */
    private void soldWithKot(PlaceOrder po, String cash, String... tabDish) {
        for (int i = 0; i < tabDish.length; i += 2) {
            OutletFixture.rowWithText(po.getView().findViewById(R.id.rvcategory), R.id.tvtxt, tabDish[i]).findViewById(R.id.ll).performClick();
            idle();
            tap(po, tabDish[i + 1]);
        }
        po.getView().findViewById(R.id.btnpay).performClick();
        payCash(cash);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        dialog().findViewById(R.id.btnkitchenprint).performClick();
        dialog().findViewById(R.id.btncontinue).performClick();
    }

    /** A printer screen set to the keeping network printer, saved. */
    private void toKeepingPrinter(Activity kp, boolean advance) {
        kp.findViewById(R.id.deviceSelectEthernet).performClick();
        ((EditText) kp.findViewById(R.id.deviceIP)).setText("127.0.0.1");
        ((EditText) kp.findViewById(R.id.devicePort)).setText("" + printer.getLocalPort());
        ((android.widget.CheckBox) kp.findViewById(R.id.cbadvanced)).setChecked(advance);
        kp.findViewById(R.id.saveAndClose).performClick();
    }

    @Test
    public void advanceIsUntickedAfterAnAdvanceNetworkKot() throws Exception {
        HomeActivity home = cashierAtCounter();
        keepingPrinter();
        // an advance network kitchen printer, set in the printer settings
        PrinterSettings ps = printerSettings(home);
        switchOn(ps, R.id.swkitchen);
        ps.findViewById(R.id.btn_kitchen_printer).performClick();
        toKeepingPrinter(next(KitchenPrintMainActivity.class), true);
        PlaceOrder po = home.placeOrder;
        tap(po, "Tea");
        po.getView().findViewById(R.id.btnpay).performClick();
        payCash("40");
        dialog().findViewById(R.id.btnkitchenprint).performClick();
        dialog().findViewById(R.id.btncontinue).performClick();
        assertTrue(waitFor(next(com.brileno.royalpos.print.newbluetooth.KitchenPrintActivityNew.class)::isFinishing));
        // Advance unticked on the kitchen printer screen
        ps.findViewById(R.id.btn_kitchen_printer).performClick();
        KitchenPrintMainActivity kpm = next(KitchenPrintMainActivity.class);
        ((android.widget.CheckBox) kpm.findViewById(R.id.cbadvanced)).setChecked(false);
        kpm.findViewById(R.id.saveAndClose).performClick();
        assertTrue(kpm.isFinishing() && !M.isadvanceprint(M.key_kitchen, f.context));
    }

    @Test
    public void removeTaxTakesTheTaxOffTheCounterBill() throws Exception {
        HomeActivity home = cashierAtCounter();
        PlaceOrder po = home.placeOrder;
        tap(po, "Coffee");
        assertEquals(1, ((android.widget.LinearLayout) po.getView().findViewById(R.id.lltax)).getChildCount());
        // the settings' Remove tax switch, then back to the counter
        shown(home.findViewById(R.id.list_view), R.id.title, home.getString(R.string.item_print_setting)).findViewById(R.id.llrow).performClick();
        ActivityController<PrinterSettings> settings = Robolectric.buildActivity(PrinterSettings.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        org.junit.Assert.assertFalse(settings.get().findViewById(R.id.rbpricewt).isShown());
        switchOn(settings.get(), R.id.swremovetax);
        assertTrue(settings.get().findViewById(R.id.rbpricewt).isShown());
        settings.pause().stop().destroy();
        idle();
        assertEquals(0, ((android.widget.LinearLayout) po.getView().findViewById(R.id.lltax)).getChildCount());
        po.getView().findViewById(R.id.btnpay).performClick();
        payCash("66");
        assertEquals(0, localOrders().get(0).getJSONArray("taxes").length());
    }

    // ---------------------------------------------------------------- unread settings: pay modes, menu columns

    /** A payment mode picked on a settings row (ChoosePMDialog). */
    private void choosePayMode(PrinterSettings ps, int rowId, String type) {
        ps.findViewById(rowId).performClick();
        Dialog choose = dialog();
        ((ChipCloud) choose.findViewById(R.id.cc_pm)).setSelectedChip(modeIndex(type));
        choose.findViewById(R.id.btnsave).performClick();
    }

    @Test
    public void defaultPayModeOfTheSettingsStartsSelected() throws Exception {
        HomeActivity home = cashierAtCounter();
        choosePayMode(printerSettings(home), R.id.lldefaultpm, "Card");
        PlaceOrder po = home.placeOrder;
        tap(po, "Tea");
        po.getView().findViewById(R.id.btnpay).performClick();
        payDialog().findViewById(R.id.btndone).performClick();
        idle();
        assertEquals(f.payMode("Card"), localOrders().get(0).getString("pay_mode"));
    }

    @Test
    public void upiPayModeShowsTheOutletsQrAndCheckoutFinishesTheOrder() throws Exception {
        f.post("add_payment_type", "restaurant_id", f.rid, "pay_mode_type", "UPI");
        f.post("stub_outlet_settings", "restaurant_id", f.rid, "upi_id", "countercafe@upi");
        f.login();
        HomeActivity home = cashierAtCounter();
        choosePayMode(printerSettings(home), R.id.llupipm, "UPI");
        PlaceOrder po = home.placeOrder;
        tap(po, "Tea");
        po.getView().findViewById(R.id.btnpay).performClick();
        ((ChipCloud) payDialog().findViewById(R.id.chip_cloud)).setSelectedChip(modeIndex("UPI"));
        payDialog().findViewById(R.id.btndone).performClick();
        idle();
        Dialog qr = dialog();
        assertTrue(qr instanceof UPIQRDialog);
        assertEquals("countercafe@upi", ((TextView) qr.findViewById(R.id.tvupiid)).getText().toString());
        assertTrue(localOrders().isEmpty());
        qr.findViewById(R.id.btncheckout).performClick();
        idle();
        assertEquals(f.payMode("UPI"), localOrders().get(0).getString("pay_mode"));
    }

    /** The drawer's device summary adds up this device's counter sales, each pay mode on its own row. */
    @Test
    public void deviceSummaryAddsUpTheCashAndCardSales() throws Exception {
        f.post("stub_outlet_settings", "restaurant_id", f.rid, "device_summary_pin_status", "enable", "device_summary_pin", "4321");
        f.login();
        HomeActivity home = cashierAtCounter();
        PlaceOrder po = home.placeOrder;
        tap(po, "Tea");
        po.getView().findViewById(R.id.btnpay).performClick();
        payCash("50");
        dialog().findViewById(R.id.btncontinue).performClick();
        tap(po, "Coffee");
        po.getView().findViewById(R.id.btnpay).performClick();
        ((ChipCloud) payDialog().findViewById(R.id.chip_cloud)).setSelectedChip(modeIndex("Card"));
        payDialog().findViewById(R.id.btndone).performClick();
        idle();
        shown(home.findViewById(R.id.list_view), R.id.title, home.getString(R.string.device_summary)).findViewById(R.id.llrow).performClick();
        OutletFixture.typePin(dialog(), "4321");                      // the outlet's device summary PIN
        android.view.ViewGroup sales = next(DeviceSummaryActivity.class).findViewById(R.id.llsales);
        String c = AppConst.currency;
        String[][] rows = {{f.context.getString(R.string.total_sales), "2"}, {"Cash", c + "40.00"}, {"Card", c + "66.00"},
                {f.context.getString(R.string.total_sale_amount), c + "106.00"}};
        assertEquals(rows.length, sales.getChildCount());
        for (int i = 0; i < rows.length; i++) {
            assertEquals(rows[i][0], ((TextView) sales.getChildAt(i).findViewById(R.id.tvtext)).getText().toString());
            assertEquals(rows[i][1], ((TextView) sales.getChildAt(i).findViewById(R.id.tvvalue)).getText().toString());
        }
    }

    // ---------------------------------------------------------------- events and results the counter takes

    /** The outlet's table T1 in a hall, synced by the login, and the cashier at the counter. */
    private HomeActivity tableT1AtTheCounter() throws Exception {
        f.post("add_section", "restaurant_id", f.rid, "name", "Hall");
        String sid = f.post("get_all_section", "restaurant_id", f.rid).getAsJsonArray().get(0).getAsJsonObject().get("id").getAsString();
        f.post("add_table", "restaurant_id", f.rid, "name", "T1", "section_id", sid);
        f.login();
        return cashierAtCounter();
    }

    /** The local tables opened from the counter, T1 started for two guests and taken back to the counter; its order id. */
    private String t1ForTwo(HomeActivity home) throws Exception {
        home.findViewById(R.id.ivtable).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        DineInActivity tables = Robolectric.buildActivity(DineInActivity.class, started.intent).setup().get();
        assertTrue(waitFor(() -> tables.rvinactive.getAdapter() != null && tables.rvinactive.getAdapter().getItemCount() == 1));
        OutletFixture.row(tables.rvinactive, 0).findViewById(R.id.lltbl).performClick();
        ((EditText) dialog().findViewById(R.id.etno)).setText("2");
        dialog().findViewById(R.id.tvyes).performClick();
        String orderid = shadowOf(tables).getResultIntent().getStringExtra("orderid");
        shadowOf(home).receiveResult(started.intent, shadowOf(tables).getResultCode(), shadowOf(tables).getResultIntent());
        return orderid;
    }

    /** The wallet top-up screen just started: the amount topped up in its first pay mode and saved. */
    static WalletBalanceActivity toppedUpBy(String amount) throws Exception {
        WalletBalanceActivity topUp = next(WalletBalanceActivity.class);
        ChipCloud modes = topUp.findViewById(R.id.cc_payment_mode);
        assertTrue(waitFor(() -> modes.getChildCount() > 0));
        ((EditText) topUp.findViewById(R.id.etamount)).setText(amount);
        modes.setSelectedChip(0);
        topUp.findViewById(R.id.btnsave).performClick();
        return topUp;
    }

    /** The cart paid in cash, and the only order of Today's orders opened. */
    private TodaysOrderDetailActivity paidAndOpened(HomeActivity home, String cash) throws Exception {
        home.placeOrder.getView().findViewById(R.id.btnpay).performClick();
        payCash(cash);
        assertTrue(waitFor(() -> !server.store().ofOutlet(Store.ORDERS, f.rid).isEmpty()));
        dialog().findViewById(R.id.btncontinue).performClick();
        shown(home.findViewById(R.id.list_view), R.id.title, home.getString(R.string.item_orders)).findViewById(R.id.llrow).performClick();
        RecyclerView rv = next(TodaysOrderListActivity.class).findViewById(R.id.rvorder);
        assertTrue(waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 1));
        OutletFixture.row(rv, 0).findViewById(R.id.ll).performClick();
        TodaysOrderDetailActivity detail = next(TodaysOrderDetailActivity.class);
        TextView no = detail.findViewById(R.id.tvorderno);
        assertTrue(waitFor(() -> no.getText().toString().contains("#")));   // its order loaded (More acts on it)
        return detail;
    }

    /** The drawer's printer settings, as a controller the test closes. */
    private static ActivityController<PrinterSettings> settings(HomeActivity home) {
        shown(home.findViewById(R.id.list_view), R.id.title, home.getString(R.string.item_print_setting)).findViewById(R.id.llrow).performClick();
        return Robolectric.buildActivity(PrinterSettings.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
    }

    @Test
    public void itemColumnCountChosenInTheSettingsShapesTheMenu() throws Exception {
        HomeActivity home = cashierAtCounter();
        RecyclerView dishes = home.placeOrder.getView().findViewById(R.id.rvdish);
        assertEquals(3, ((androidx.recyclerview.widget.GridLayoutManager) dishes.getLayoutManager()).getSpanCount());
        ActivityController<PrinterSettings> settings = settings(home);
        settings.get().findViewById(R.id.llitemrow).performClick();
        ((ListView) dialog().findViewById(R.id.lvtable)).performItemClick(null, 2, 2);
        idle();
        settings.pause().stop().destroy();
        idle();
        assertEquals(5, ((androidx.recyclerview.widget.GridLayoutManager) dishes.getLayoutManager()).getSpanCount());
    }

    @Test
    public void reorderFromTodaysOrdersComesBackToTheCounterCart() throws Exception {
        HomeActivity home = cashierAtCounter();
        PlaceOrder po = home.placeOrder;
        tap(po, "Tea");
        tap(po, "Tea");
        po.getView().findViewById(R.id.btnpay).performClick();
        payCash("80");
        assertTrue(waitFor(() -> !server.store().ofOutlet(Store.ORDERS, f.rid).isEmpty()));
        dialog().findViewById(R.id.btncontinue).performClick();
        assertEquals("0.00", amount(po, R.id.tvgrand));

        shown(home.findViewById(R.id.list_view), R.id.title, home.getString(R.string.item_orders)).findViewById(R.id.llrow).performClick();
        RecyclerView rv = next(TodaysOrderListActivity.class).findViewById(R.id.rvorder);
        assertTrue(waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 1));
        OutletFixture.row(rv, 0).findViewById(R.id.ll).performClick();
        TodaysOrderDetailActivity detail = next(TodaysOrderDetailActivity.class);
        TextView grand = detail.findViewById(R.id.tvgrand);
        assertTrue(waitFor(() -> "80.00".equals(grand.getText().toString())));
        detail.findViewById(R.id.btnmore).performClick();
        dialog().findViewById(R.id.btnreorder).performClick();
        idle();
        assertEquals("80.00", amount(po, R.id.tvgrand));
        assertEquals(HomeActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void walletToppedUpFromThePayDialogCoversTheBill() throws Exception {
        f.post("stub_outlet_settings", "restaurant_id", f.rid, "wallet_status", "enable", "wallet_setting", "enable");
        f.login();
        f.post("add_customer", "outlet_id", f.rid, "name", "Ravi", "phone_no", "9800000001", "card_number", "C-1001");
        HomeActivity home = cashierAtCounter();
        tap(home.placeOrder, "Tea");
        home.placeOrder.getView().findViewById(R.id.btnpay).performClick();
        // the wallet is the pay dialog's last mode; with no customer on the bill it has nothing to search
        int walletMode = new DBPaymentType(f.context).getPaymenttype().size();
        ((ChipCloud) payDialog().findViewById(R.id.chip_cloud)).setSelectedChip(walletMode);
        assertEquals(f.context.getString(R.string.empty_search), String.valueOf(((EditText) dialog().findViewById(R.id.etsearch)).getError()));
        dialog().findViewById(R.id.ivclose).performClick();
        payDialog().findViewById(R.id.btnclose).performClick();
        // with her on the bill, the wallet finds her by the bill's phone
        ((EditText) home.findViewById(R.id.etcustname)).setText("Ravi");
        ((EditText) home.findViewById(R.id.etcustphone)).setText("9800000001");
        home.placeOrder.getView().findViewById(R.id.btnpay).performClick();
        ((ChipCloud) payDialog().findViewById(R.id.chip_cloud)).setSelectedChip(walletMode);
        Dialog wallet = dialog();
        assertTrue(waitFor(() -> wallet.findViewById(R.id.btnaddbal).getVisibility() == View.VISIBLE));
        assertEquals("Ravi", ((TextView) wallet.findViewById(R.id.tvname)).getText().toString());
        assertTrue(wallet.findViewById(R.id.btncontinue).getVisibility() != View.VISIBLE);

        wallet.findViewById(R.id.btnaddbal).performClick();
        WalletBalanceActivity topUp = toppedUpBy("100");
        assertTrue(waitFor(topUp::isFinishing));
        shadowOf(home).receiveResult(topUp.getIntent(), shadowOf(topUp).getResultCode(), shadowOf(topUp).getResultIntent());
        assertTrue(waitFor(() -> wallet.findViewById(R.id.btncontinue).getVisibility() == View.VISIBLE));
        assertTrue(((TextView) wallet.findViewById(R.id.tvbal)).getText().toString().endsWith("100.00"));
    }

    /** The bill paid from the customer's wallet card prints the card's balance left, as the receipt reads it. */
    @Test
    public void walletBillPrintsTheBalanceLeft() throws Exception {
        teaForWalletCard("wallet_status", "enable", "wallet_setting", "enable");
        TokenPayDialog pay = payDialog();
        ((ChipCloud) pay.findViewById(R.id.chip_cloud)).setSelectedChip(new DBPaymentType(f.context).getPaymenttype().size());
        Dialog wallet = dialog();   // found by the bill's phone
        assertTrue(waitFor(() -> wallet.findViewById(R.id.btncontinue).getVisibility() == View.VISIBLE));
        wallet.findViewById(R.id.btncontinue).performClick();
        pay.findViewById(R.id.btndone).performClick();
        assertTrue(printedBill().contains("Wallet Balance: 60.00"));
    }

    /** A canteen's bill paid from the card also prints the card's balance left. */
    @Test
    public void canteenBillPrintsTheBalanceLeft() throws Exception {
        teaForWalletCard("canteen_module", "enable");
        dialog().findViewById(R.id.btnok).performClick();   // the canteen's quick-order alert
        com.brileno.royalpos.dialog.placeorder.CanteenWalletDialog wallet = (com.brileno.royalpos.dialog.placeorder.CanteenWalletDialog) dialog();
        wallet.etsearch.setText("9800000001");
        wallet.findViewById(R.id.btnsearch).performClick();
        assertTrue(waitFor(() -> wallet.findViewById(R.id.btncontinue).getVisibility() == View.VISIBLE));
        wallet.findViewById(R.id.btncontinue).performClick();
        assertTrue(printedBill().contains("Wallet Balance: 60.00"));
    }

    /** A card holding 100 in the outlet's "Wallet" with the given settings, and Pay on a tea at the counter. */
    private void teaForWalletCard(String... settings) throws Exception {
        List<String> kv = new ArrayList<>(java.util.Arrays.asList("restaurant_id", f.rid, "wallet_name", "Wallet"));
        kv.addAll(java.util.Arrays.asList(settings));
        f.post("stub_outlet_settings", kv.toArray(new String[0]));
        f.login();
        f.post("add_customer", "outlet_id", f.rid, "name", "Ravi", "phone_no", "9800000001", "card_number", "C-1001");
        JsonObject card = server.store().find(backend.CustomerRoutes.CARDS, "card_number", "C-1001");
        f.post("add_wallet_balance", "customer_id", Store.str(card, "customer_id"), "customer_membership_id", Store.str(card, "id"),
                "amount", "100", "transaction_date_time", Store.now(), "outlet_id", f.rid, "user_id", f.waiterId, "payment_mode", f.payMode("Cash"));
        loopbackPrinter();
        HomeActivity home = cashierAtCounter();
        tap(home.placeOrder, "Tea");
        ((EditText) home.findViewById(R.id.etcustphone)).setText("9800000001");
        home.placeOrder.getView().findViewById(R.id.btnpay).performClick();
    }

    /** The bill printed from the order-success dialog. */
    private String printedBill() throws Exception {
        idle();
        dialog().findViewById(R.id.btnprint).performClick();
        return next(PrintActivity.class).getIntent().getStringExtra(android.content.Intent.EXTRA_TEXT);
    }

    /** After a cash bill the success dialog's SMS texts the bill to the customer and its Drawer kicks the network printer's drawer. */
    @Test
    public void successDialogTextsTheBillAndOpensTheDrawer() throws Exception {
        f.post("stub_outlet_settings", "restaurant_id", f.rid, "sms_setting", "enable");
        f.login();
        loopbackPrinter();
        HomeActivity home = cashierAtCounter();
        tap(home.placeOrder, "Tea");
        ((EditText) home.findViewById(R.id.etcustphone)).setText("9800000001");
        home.placeOrder.getView().findViewById(R.id.btnpay).performClick();
        payCash("40");
        Dialog success = dialog();
        success.findViewById(R.id.btnsms).performClick();
        assertTrue(waitFor(() -> !server.store().mailbox("9800000001").isEmpty()));
        success.findViewById(R.id.btndrawer).performClick();
        next(PrintActivity.class);
        assertTrue(waitFor(() -> printedText().contains("\u001bp\u0000\u0019\u00fa\u001bp\u0001\u0019\u00fa")));
    }

    /** The bill sent on WhatsApp from the order-success dialog goes to the customer's number with the outlet's country code. */
    @Test
    public void whatsappBillGoesToTheNumberWithItsCountryCode() throws Exception {
        HomeActivity home = cashierAtCounter();
        PrinterSettings ps = printerSettings(home);
        ps.findViewById(R.id.llcountrycode).performClick();
        ((android.app.AlertDialog) dialog()).getListView().performItemClick(null, 0, 0);   // India, +91
        ps.onBackPressed();
        idle();
        tap(home.placeOrder, "Tea");
        ((EditText) home.findViewById(R.id.etcustphone)).setText("9800000001");
        home.placeOrder.getView().findViewById(R.id.btnpay).performClick();
        payCash("40");
        dialog().findViewById(R.id.btnwhatsapp).performClick();
        String url = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString();
        assertTrue(url, url.startsWith("https://api.whatsapp.com/send?phone=+919800000001&"));
        // a sale with no customer sends no bare country code
        dialog().findViewById(R.id.btncontinue).performClick();
        tap(home.placeOrder, "Tea");
        home.placeOrder.getView().findViewById(R.id.btnpay).performClick();
        payCash("40");
        dialog().findViewById(R.id.btnwhatsapp).performClick();
        url = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString();
        assertTrue(url, url.startsWith("https://api.whatsapp.com/send?phone=&"));
    }

    @Test
    public void orderEditedFromTodaysOrdersIsReTotalledRePaidAndReprinted() throws Exception {
        f.post("stub_outlet_settings", "restaurant_id", f.rid, "allow_update_order", "enable", "pin", "4321",
                "is_rounding_on", "on", "rounding_id", "1", "interval_number", "1", "rounding_tag", "1");
        f.login();
        loopbackPrinter();
        HomeActivity home = cashierAtCounter();
        PlaceOrder po = home.placeOrder;
        tap(po, "Coffee");
        tap(po, "Coffee");
        tap(po, "Tea");
        shown(po.getView().findViewById(R.id.rvcart), R.id.tvdishname, "Tea").findViewById(R.id.llitem).performClick();
        Dialog line = dialog();   // 10 off the tea
        ((RadioButton) line.findViewById(R.id.rbamount)).setChecked(true);
        keypad(line.findViewById(R.id.etdisamt), "10");
        line.findViewById(R.id.btnsave).performClick();
        idle();
        po.getView().findViewById(R.id.btnpay).performClick();
        payCash("200");
        assertTrue(waitFor(() -> !server.store().ofOutlet(Store.ORDERS, f.rid).isEmpty()));
        dialog().findViewById(R.id.btncontinue).performClick();
        JsonObject sent = server.store().ofOutlet(Store.ORDERS, f.rid).get(0);

        shown(home.findViewById(R.id.list_view), R.id.title, home.getString(R.string.item_orders)).findViewById(R.id.llrow).performClick();
        RecyclerView rv = next(TodaysOrderListActivity.class).findViewById(R.id.rvorder);
        assertTrue(waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 1));
        assertEquals("Take Away", ((TextView) OutletFixture.row(rv, 0).findViewById(R.id.tvordertype)).getText().toString());
        OutletFixture.row(rv, 0).findViewById(R.id.ll).performClick();
        TodaysOrderDetailActivity detail = next(TodaysOrderDetailActivity.class);
        TextView grand = detail.findViewById(R.id.tvgrand);
        assertTrue(waitFor(() -> "162.00".equals(grand.getText().toString())));
        assertTrue(!detail.findViewById(R.id.llrounding).isShown());   // 162.00 needed none
        detail.findViewById(R.id.btnmore).performClick();
        dialog().findViewById(R.id.btnedit).performClick();
        // the tea is taken back with its own discount, the two coffees (66.00 with GST) get 10% off
        UpdateOrderActivity edit = next(UpdateOrderActivity.class);
        OutletFixture.rowWithText(edit.findViewById(R.id.rvitems), R.id.txtdishname, "Tea").findViewById(R.id.ll).performClick();
        idle();
        assertEquals(AppConst.currency + " 132.00", ((TextView) edit.findViewById(R.id.tvgrand)).getText().toString());
        edit.findViewById(R.id.btnupdate).performClick();
        Dialog pay = dialog();
        assertEquals(AppConst.currency + " 132.00", ((TextView) pay.findViewById(R.id.tvgrand)).getText().toString());
        ((ChipCloud) pay.findViewById(R.id.chip_cloud_discount)).setSelectedChip(1);
        assertEquals(AppConst.currency + " 119.00", ((TextView) pay.findViewById(R.id.tvgrand)).getText().toString());
        pay.findViewById(R.id.btndone).performClick();
        Dialog refund = dialog();
        assertEquals(edit.getString(R.string.update_order), ((TextView) refund.findViewById(R.id.tvheading)).getText().toString()
                + ((TextView) refund.findViewById(R.id.tvtitle)).getText());
        assertEquals("43.00", ((TextView) refund.findViewById(R.id.tvrefund_amt)).getText().toString());
        ((ChipCloud) refund.findViewById(R.id.cc_pt)).setSelectedChip(modeIndex("Cash"));
        refund.findViewById(R.id.btnsubmit).performClick();
        OutletFixture.typePin(dialog(), "4321");
        assertTrue(waitFor(edit::isFinishing));
        assertEquals("3", Store.str(Store.jsonArray(sent.get("order")).get(1).getAsJsonObject(), "status"));
        assertEquals("119.00", Store.str(sent, "grand_total"));
        assertEquals("43.00", Store.str(sent, "refund_amount"));

        // the detail shows the new totals, its discount labelled; then the bill is paid by card and reprinted
        shadowOf(detail).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertTrue(waitFor(() -> "119.00".equals(grand.getText().toString())));
        assertEquals("0.20", ((TextView) detail.findViewById(R.id.tvrounding)).getText().toString());
        android.view.ViewGroup discount = detail.findViewById(R.id.lldisc);
        assertEquals("Discount 13.20", ((TextView) discount.getChildAt(0)).getText() + " " + ((TextView) discount.getChildAt(1)).getText());
        detail.findViewById(R.id.btnmore).performClick();
        dialog().findViewById(R.id.btnchange).performClick();
        Dialog change = dialog();
        change.findViewById(R.id.etnewtbl).performClick();
        ((ListView) dialog().findViewById(R.id.lvtable)).performItemClick(null, 0, 0);   // the modes but the current one: Card
        change.findViewById(R.id.btnchange).performClick();
        assertTrue(waitFor(() -> f.payMode("Card").equals(Store.str(sent, "pay_mode"))));
        assertTrue(waitFor(() -> !change.isShowing()));   // the reply taken into the detail's order
        detail.findViewById(R.id.btnprint).performClick();
        String bill = next(PrintActivity.class).getIntent().getStringExtra(android.content.Intent.EXTRA_TEXT);
        assertTrue(bill, bill.contains("Payment by : Card") && !bill.contains("Tea") && bill.contains("Total         119.00"));
    }

    /** An order with an item offer edited from Today's orders: its kept lines name the offer, so no bill discount is offered on top. */
    @Test
    public void editedOrderKeepsItsItemOfferAlone() throws Exception {
        f.post("stub_outlet_settings", "restaurant_id", f.rid, "allow_update_order", "enable");
        f.login();
        f.post("add_item", "restaurant_id", f.rid, "cuisine_id", f.categoryId, "dish_name", "Kulfi", "price", "20", "sold_by", "each");
        String tea = Store.str(server.store().find(Store.ITEMS, "dish_name", "Tea"), "id");
        String coffee = Store.str(server.store().find(Store.ITEMS, "dish_name", "Coffee"), "id");
        f.post("stub_item_offer", "restaurant_id", f.rid, "name", "Tea time", "paid_item_id", tea, "paid_item_min_qty", "2",
                "free_item_id", coffee, "free_item_qty", "1", "auto_selection", "true");
        HomeActivity home = cashierAtCounter();
        for (String dish : new String[]{"Tea", "Tea", "Kulfi"}) tap(home.placeOrder, dish);
        TodaysOrderDetailActivity detail = paidAndOpened(home, "100");
        detail.findViewById(R.id.btnmore).performClick();
        dialog().findViewById(R.id.btnedit).performClick();
        UpdateOrderActivity edit = next(UpdateOrderActivity.class);
        View kulfi = OutletFixture.rowWithText(edit.findViewById(R.id.rvitems), R.id.txtdishname, "Kulfi");
        com.brileno.royalpos.ordermaster.itemmaster.ItemMasterTest.tap(kulfi, kulfi.findViewById(R.id.txtdishname));   // the row is tapped on its name
        edit.findViewById(R.id.btnupdate).performClick();
        Dialog pay = dialog();
        assertFalse(pay.findViewById(R.id.lldiscount).isShown() || pay.findViewById(R.id.lloffer).isShown());
    }

    /** An edited order's pay dialog: the two coffees kept (132.00 with GST), the tea taken back. */
    private Dialog editedOrderPayDialog() throws Exception {
        HomeActivity home = cashierAtCounter();
        for (String dish : new String[]{"Coffee", "Coffee", "Tea"}) tap(home.placeOrder, dish);
        TodaysOrderDetailActivity detail = paidAndOpened(home, "200");
        detail.findViewById(R.id.btnmore).performClick();
        dialog().findViewById(R.id.btnedit).performClick();
        UpdateOrderActivity edit = next(UpdateOrderActivity.class);
        OutletFixture.rowWithText(edit.findViewById(R.id.rvitems), R.id.txtdishname, "Tea").findViewById(R.id.ll).performClick();
        idle();
        edit.findViewById(R.id.btnupdate).performClick();
        return dialog();
    }

    /** A custom bill discount typed with four digits on an edited order is held at 100 %: the bill comes to nothing, not below. */
    @Test
    public void editedOrdersCustomDiscountStopsAtAHundredPercent() throws Exception {
        f.post("stub_outlet_settings", "restaurant_id", f.rid, "allow_update_order", "enable");
        f.login();
        Dialog pay = editedOrderPayDialog();
        ((ChipCloud) pay.findViewById(R.id.chip_cloud_discount)).setSelectedChip(5);   // Custom
        EditText percent = pay.findViewById(R.id.etdis);
        for (char c : "1000".toCharArray()) percent.append(String.valueOf(c));
        assertEquals(AppConst.currency + " 0.00", ((TextView) pay.findViewById(R.id.tvgrand)).getText().toString());
        assertEquals("100", percent.getText().toString());
    }

    /** A bill discount changed on an edited order from a rounded total (119.00) to one that needs no rounding (99.00) sends no rounding. */
    @Test
    public void editedOrderSendsNoRoundingOnceItsNewTotalNeedsNone() throws Exception {
        f.post("stub_outlet_settings", "restaurant_id", f.rid, "allow_update_order", "enable", "pin", "4321",
                "is_rounding_on", "on", "rounding_id", "1", "interval_number", "1", "rounding_tag", "1");
        f.login();
        Dialog pay = editedOrderPayDialog();
        ChipCloud chips = pay.findViewById(R.id.chip_cloud_discount);
        chips.setSelectedChip(1);   // 10 %
        assertEquals(AppConst.currency + " 119.00", ((TextView) pay.findViewById(R.id.tvgrand)).getText().toString());
        chips.setSelectedChip(4);   // 25 %
        assertEquals(AppConst.currency + " 99.00", ((TextView) pay.findViewById(R.id.tvgrand)).getText().toString());
        pay.findViewById(R.id.btndone).performClick();
        Dialog refund = dialog();
        ((ChipCloud) refund.findViewById(R.id.cc_pt)).setSelectedChip(modeIndex("Cash"));
        refund.findViewById(R.id.btnsubmit).performClick();
        OutletFixture.typePin(dialog(), "4321");
        JsonObject sent = server.store().ofOutlet(Store.ORDERS, f.rid).get(0);
        assertTrue(waitFor(() -> "99.00".equals(Store.str(sent, "grand_total"))));
        assertEquals("", Store.str(sent, "rounding_json"));
    }

    // ---------------------------------------------------------------- bill discount and service charge

    /** "50 off above 300" and "10 % above 500" (in an all-day timing group) from the vendor's panel, and Thali at 150. */
    private HomeActivity twoBillOffers() throws Exception {
        String group = f.post("stub_timing_group", "restaurant_id", f.rid, "name", "All day", "start_time", "00:00:00",
                "end_time", "23:59:59", "occurrence_all_day", "true").getAsJsonObject().get("id").getAsString();
        f.post("stub_loyalty_offer", "restaurant_id", f.rid, "offer_type", "bill_amt_wise", "name", "50 off above 300",
                "discount_type", "amount", "discount_amt", "50", "bill_amt", "300");
        f.post("stub_loyalty_offer", "restaurant_id", f.rid, "offer_type", "bill_amt_wise", "name", "10 % above 500",
                "discount_type", "percentage", "discount_percentage", "10", "bill_amt", "500", "timing_group_id", group);
        f.post("add_item", "restaurant_id", f.rid, "cuisine_id", f.categoryId, "dish_name", "Thali", "price", "150", "sold_by", "each");
        return cashierAtCounter();
    }

    /** The Discount button's dialog on the bill as it stands. */
    private Dialog billDiscount(PlaceOrder po) {
        po.getView().findViewById(R.id.btndiscount).performClick();
        return dialog();
    }

    @Test
    public void billAmountOffersReachedAreOfferedAndTakenOff() throws Exception {
        loopbackPrinter();
        HomeActivity home = twoBillOffers();
        PlaceOrder po = home.placeOrder;
        for (int i = 0; i < 3; i++) tap(po, "Thali");
        Dialog d = billDiscount(po);
        ChipCloud offers = d.findViewById(R.id.chip_cloud_offer);
        assertEquals(1, offers.getChildCount());
        offers.setSelectedChip(0);
        d.findViewById(R.id.btndone).performClick();
        idle();
        assertEquals("400.00", amount(po, R.id.tvgrand));
        tap(po, "Thali");   // 600: both offered, the second's 10 % taken
        Dialog both = billDiscount(po);
        ChipCloud two = both.findViewById(R.id.chip_cloud_offer);
        assertEquals(2, two.getChildCount());
        two.setSelectedChip(1);
        both.findViewById(R.id.btndone).performClick();
        idle();
        assertEquals("540.00", amount(po, R.id.tvgrand));
        po.getView().findViewById(R.id.btnpay).performClick();
        payCash("540");
        dialog().findViewById(R.id.btnprint).performClick();
        next(PrintActivity.class);
        assertTrue(waitFor(() -> printedText().contains("540.00")));
        assertTrue(printedText(), printedText().matches("(?s).*Discount +60\\.00.*"));
        shown(home.findViewById(R.id.list_view), R.id.title, home.getString(R.string.item_orders)).findViewById(R.id.llrow).performClick();
        RecyclerView rv = next(TodaysOrderListActivity.class).findViewById(R.id.rvorder);
        assertTrue(waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 1));
        OutletFixture.row(rv, 0).findViewById(R.id.ll).performClick();
        TodaysOrderDetailActivity detail = next(TodaysOrderDetailActivity.class);
        TextView named = detail.findViewById(R.id.tvdiscountper);
        assertTrue(waitFor(() -> named.getText().toString().endsWith("(10 % above 500)")));
        assertEquals("60.00", ((TextView) detail.findViewById(R.id.tvdiscountamt)).getText().toString().replace(AppConst.currency, "").trim());
    }

    /** "10 % above 100" in a timing group from a minute ago until two minutes before that time tomorrow (past midnight) is offered now. */
    @Test
    public void billOfferInATimingGroupPastMidnightIsOffered() throws Exception {
        java.text.SimpleDateFormat hms = new java.text.SimpleDateFormat("HH:mm:ss", java.util.Locale.US);
        long now = System.currentTimeMillis();
        String group = f.post("stub_timing_group", "restaurant_id", f.rid, "name", "Late", "start_time", hms.format(new java.util.Date(now - 60000)),
                "end_time", hms.format(new java.util.Date(now - 120000)), "occurrence_all_day", "true").getAsJsonObject().get("id").getAsString();
        f.post("stub_loyalty_offer", "restaurant_id", f.rid, "offer_type", "bill_amt_wise", "name", "10 % above 100",
                "discount_type", "percentage", "discount_percentage", "10", "bill_amt", "100", "timing_group_id", group);
        f.post("add_item", "restaurant_id", f.rid, "cuisine_id", f.categoryId, "dish_name", "Thali", "price", "150", "sold_by", "each");
        f.post("stub_outlet_settings", "restaurant_id", f.rid, "category_tag", "enable");   // the cashier's login then fetches the timing groups
        f.login();
        PlaceOrder po = cashierAtCounter().placeOrder;
        tap(po, "Thali");
        assertEquals(1, ((ChipCloud) billDiscount(po).findViewById(R.id.chip_cloud_offer)).getChildCount());
    }

    @Test
    public void manualBillDiscountWaitsForTheDiscountPin() throws Exception {
        f.post("stub_outlet_settings", "restaurant_id", f.rid, "manual_discount_pin", "4455", "manual_discount_pin_status", "enable");
        PlaceOrder po = cashierAtCounter().placeOrder;
        for (int i = 0; i < 5; i++) tap(po, "Tea");
        Dialog d = billDiscount(po);
        ((ChipCloud) d.findViewById(R.id.chip_cloud_discount)).setSelectedChip(0);    // 5 %
        d.findViewById(R.id.btndone).performClick();
        idle();
        assertEquals("200.00", amount(po, R.id.tvgrand));
        OutletFixture.typePin(dialog(), "4455");
        idle();
        assertEquals("190.00", amount(po, R.id.tvgrand));
    }

    @Test
    public void complementaryOfferAddsItsItemFree() throws Exception {
        String coffee = Store.str(server.store().find(Store.ITEMS, "dish_name", "Coffee"), "id");
        f.post("stub_loyalty_offer", "restaurant_id", f.rid, "offer_type", "bill_amt_wise", "name", "Free coffee",
                "discount_type", "complementary", "item_id", coffee, "bill_amt", "100");
        HomeActivity home = cashierAtCounter();
        PlaceOrder po = home.placeOrder;
        for (int i = 0; i < 3; i++) tap(po, "Tea");
        Dialog d = billDiscount(po);
        ((ChipCloud) d.findViewById(R.id.chip_cloud_offer)).setSelectedChip(0);
        d.findViewById(R.id.btndone).performClick();
        idle();
        View free = shown(po.getView().findViewById(R.id.rvoffer), R.id.tvdishname, "Coffee");
        assertNotNull(free);
        assertEquals("120.00", amount(po, R.id.tvgrand));
        // the free item's price is the bill's discount, named by the offer (as SplitBillActivity books it)
        TextView discount = paidAndOpened(home, "120").findViewById(R.id.tvdiscountper);
        assertTrue(waitFor(() -> discount.getText().toString().endsWith("(Free coffee)")));
        assertEquals("[Free coffee=" + AppConst.currency + "66.00]", saleSummaryOffers().toString());
    }

    /** 10 % service with 5 % off on 200.00: the service on the 200.00 before the discount, as the split bill takes it. */
    @Test
    public void serviceChargeOnAddsItsPercentage() throws Exception {
        f.post("stub_outlet_settings", "restaurant_id", f.rid, "service_charges", "enable");
        f.login();
        PlaceOrder po = cashierAtCounter().placeOrder;
        for (int i = 0; i < 5; i++) tap(po, "Tea");
        Dialog d = billDiscount(po);
        ((ChipCloud) d.findViewById(R.id.chip_cloud_discount)).setSelectedChip(0);    // 5 %
        ((EditText) d.findViewById(R.id.etservice)).setText("10");
        d.findViewById(R.id.btndone).performClick();
        idle();
        assertEquals("210.00", amount(po, R.id.tvgrand));
    }

    /** 2 Coffee (60.00 + 6.00 tax each), 10 % off and 5 % service, reprinted from Today's orders: its Subtotal is the 120.00 without tax and the 1.20 of tax that the discount takes off. */
    @Test
    public void discountedBillsSubtotalAddsUpToItsTotal() throws Exception {
        f.post("stub_outlet_settings", "restaurant_id", f.rid, "service_charges", "enable");
        f.login();
        loopbackPrinter();
        HomeActivity home = cashierAtCounter();
        tap(home.placeOrder, "Coffee");
        tap(home.placeOrder, "Coffee");
        Dialog d = billDiscount(home.placeOrder);
        ((ChipCloud) d.findViewById(R.id.chip_cloud_discount)).setSelectedChip(1);    // 10 %
        ((EditText) d.findViewById(R.id.etservice)).setText("5");
        d.findViewById(R.id.btndone).performClick();
        idle();
        TodaysOrderDetailActivity detail = paidAndOpened(home, "130");
        detail.findViewById(R.id.btnprint).performClick();
        String bill = next(PrintActivity.class).getIntent().getStringExtra(android.content.Intent.EXTRA_TEXT);
        // 121.20 + 10.80 + 6.00 - 13.20
        assertTrue(bill, bill.matches("(?s).*Subtotal +121\\.20\n.*Total +124\\.80.*"));
    }

    /** A shake's Large (opening the Toppings) with Cheese picked, then Large taken down to 0 by its minus: Cheese goes with it. */
    @Test
    public void optionLoweredToZeroTakesItsAddOnsAway() throws Exception {
        String toppings = toppings();
        PlaceOrder po = shakeSizedAtTheCounter("\"pref_type\":\"Multi\","
                + "\"pref_category_data\":[{\"pref_name\":\"Large\",\"pref_price\":\"20\",\"add_ons\":\"" + toppings + "\"}]");
        Dialog detail = dialog();
        assertTrue(waitFor(() -> option(detail, "Size", 0) != null));
        option(detail, "Size", 0).performClick();
        assertTrue(waitFor(() -> option(detail, "Toppings", 0) != null));
        option(detail, "Toppings", 0).performClick();
        option(detail, "Size", 0).getRootView().findViewById(R.id.imgddec).performClick();
        idle();
        detail.findViewById(R.id.custadd).performClick();
        idle();
        assertEquals("80.00", amount(po, R.id.tvgrand));
    }
}
