/*
 * Runs the cashier app under Robolectric against an in-process backend server and checks the
 * today's-orders and local-orders screens: pay-mode filtering, reprints, kitchen tickets, pay-mode
 * change, cancellation, upload, invoices and customer editing. Each test gets a fresh server,
 * outlet and logged-in cashier from setUp. It posts orders through the app's own OrderAPI client
 * so they land in the server's store, or writes one straight into the device database with
 * storeLocalOrder. It then opens the order through the navigation drawer with openOnlyOrder or
 * openLocalOrder. Printing is seen by pointing the static printer globals at a loopback
 * ServerSocket and reading the text extra of the print activity that starts; server effects are
 * read back from the store inside waitFor.
 */
package com.brileno.royalpos.ordermaster;

import static com.brileno.royalpos.OutletFixture.dialog;
import static com.brileno.royalpos.OutletFixture.next;
import static com.brileno.royalpos.OutletFixture.row;
import static com.brileno.royalpos.OutletFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brileno.royalpos.OutletFixture;
import com.brileno.royalpos.R;
import com.brileno.royalpos.database.DBOrder;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.model.LocalOrderPojo;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.Order;
import com.brileno.royalpos.model.SendOrderPojo;
import com.brileno.royalpos.universalprinter.Globals;
import com.brileno.royalpos.webservices.APIServiceHeader;
import com.brileno.royalpos.webservices.OrderAPI;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

import backend.BackendServer;
import backend.Store;

/** Today's orders and local orders, from their list screens. */
@RunWith(RobolectricTestRunner.class)
public class OrderHistoryTest {
    /**
     * Backend for this test only: started in setUp and stopped in tearDown. Its store is read
     * directly to check what the app sent.
     */
    BackendServer server;
    /**
     * Outlet fixture. Its rid, runique, waiterId, categoryId and context feed the order builder
     * and the helpers, and its post calls stub outlet settings on the server.
     */
    OutletFixture f;
    /**
     * Screen the drawer helpers navigate from. Tests that change outlet settings log in again and
     * replace it, so the new settings are loaded.
     */
    com.brileno.royalpos.HomeActivity home;

    @Before
    public void setUp() throws Exception {
        // The server must be up and BASE_URL pointed at it before the fixture and the cashier
        // login run, because both talk to it. Service clients built later in the tests use this
        // URL as well.
        server = BackendServer.start(0);
        AppConst.BASE_URL = server.baseUrl();
        // this device's id, which the cashier login sends
        android.provider.Settings.Secure.putString(org.robolectric.RuntimeEnvironment.getApplication().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "counter01");
        // The outlet is created with check_pin_cashier set, so the cashier login in
        // cashierAtCounter goes through the outlet's cashier PIN setting.
        f = new OutletFixture(server).outlet("Lotus Cafe", "check_pin_cashier", "true");
        home = com.brileno.royalpos.CounterSaleTest.cashierAtCounter();
    }

    @After
    public void tearDown() {
        // The printer device types are static. Resetting them to 0 stops a network printer set up
        // by one test from reaching the next test in the same JVM.
        server.stop();
        Globals.deviceType = 0;
        com.brileno.royalpos.universalprinter.KitchenGlobals.deviceType = 0;
    }

    /** A counter order as the order screen builds it. */
    static SendOrderPojo order(OutletFixture f, String no, String payMode, String total) {
        // Builds an order paid in full at the counter: cash equals the total, no change is
        // returned, and there is no customer. It has one line of two of the same dish.
        SendOrderPojo p = new SendOrderPojo();
        p.setRestaurant_id(f.rid);
        p.setRest_unique_id(f.runique);
        p.setUser_id(f.waiterId);
        p.setOrder_no(no);
        p.setToken(no);
        p.setOrder_time(Store.now());
        // The order number plus the current time in milliseconds, so two orders built in one test
        // get different timestamps even with the same number.
        p.setOrder_timestamp(no + System.currentTimeMillis());
        p.setOrder_type("Take Away");
        // payMode turns a mode name into the outlet's own payment-mode id, which is what the
        // server stores and what later assertions compare against.
        p.setPay_mode(f.payMode(payMode));
        p.setTotal_amt(total);
        p.setGrand_total(total);
        p.setCash(total);
        p.setReturn_cash("0");
        p.setCust_name("");
        p.setCust_phone("");
        Order l = new Order();
        l.setDishid("1");
        l.setDish_name("Masala tea");
        l.setQuantity("2");
        l.setPrice(total);
        // Unit price is half the total because the quantity is 2. For example, "40.00" gives 20.0,
        // printed by String.valueOf without trailing zeros.
        l.setPrice_per_dish(String.valueOf(Double.parseDouble(total) / 2));
        l.setStatus("2");
        // Copied into an ArrayList because Collections.singletonList is immutable, and the reprint
        // test appends a combo line to this list.
        p.setOrder(new ArrayList<>(Collections.singletonList(l)));
        return p;
    }

    @Test
    public void todaysOrdersByPayModeReprintChangePayModeAndCancel() throws Exception {
        // Both orders go through the app's own retrofit service, and each must answer status 200
        // before the screens are checked.
        OrderAPI api = APIServiceHeader.createService(f.context, OrderAPI.class);
        assertEquals(200, (int) api.sendOrder(order(f, "101", "Cash", "40.00")).execute().body().getStatus());
        assertEquals(200, (int) api.sendOrder(order(f, "102", "Card", "90.00")).execute().body().getStatus());
        // The server-side id of the cash order is kept, so the pay-mode change and the refund can
        // be checked on that stored record.
        String orderId = Store.str(server.store().find(Store.ORDERS, "order_no", "101"), "id");

        // Opens Today's orders from the home drawer entry and returns the list activity that
        // starts.
        TodaysOrderListActivity list = OutletFixture.drawer(home, R.string.item_orders, TodaysOrderListActivity.class);
        RecyclerView rv = list.findViewById(R.id.rvorder);
        // The adapter is set after the orders are loaded, so the wait covers both its creation and
        // the count of two.
        assertTrue(waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 2));

        // payment mode filter: Card leaves the card order only
        list.findViewById(R.id.llpay).performClick();
        // The pay-mode picker is the newest dialog, and its modes are rows of a ListView.
        ListView modes = dialog().findViewById(R.id.lvtable);
        // Position 2 is the Card entry in this picker, so only order 102 stays in the list.
        modes.performItemClick(null, 2, 2);
        assertTrue(waitFor(() -> rv.getAdapter().getItemCount() == 1));
        assertEquals("102", ((TextView) row(rv, 0).findViewById(R.id.tvorderid)).getText().toString());
        // Opens the picker again and chooses position 0, which brings back both orders, so the
        // rows can be used by position below.
        list.findViewById(R.id.llpay).performClick();
        ((ListView) dialog().findViewById(R.id.lvtable)).performItemClick(null, 0, 0);
        assertTrue(waitFor(() -> rv.getAdapter().getItemCount() == 2));

        // open the cash order (newest first: 102, 101)
        row(rv, 1).findViewById(R.id.ll).performClick();
        // next returns the activity started by the row click, here the order's detail.
        TodaysOrderDetailActivity detail = next(TodaysOrderDetailActivity.class);
        assertNotNull(detail);
        TextView tvorderno = detail.findViewById(R.id.tvorderno);
        // The detail fills its title after loading, so the wait ends only once it names order 101.
        assertTrue(waitFor(() -> tvorderno.getText().toString().endsWith("#101")));

        // reprint to a network receipt printer
        AtomicInteger bytes = new AtomicInteger();
        // Port 0 lets the OS pick a free port on loopback, with a backlog of 5. Try-with-resources
        // closes the socket when the block ends.
        try (ServerSocket printer = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
            // Accepts one connection and counts every byte the app writes until the stream ends.
            // Exceptions are ignored, because accept or read fails once the socket closes at the
            // end of the block.
            Thread t = new Thread(() -> {
                try (Socket s = printer.accept(); InputStream in = s.getInputStream()) {
                    byte[] buf = new byte[4096];
                    int n;
                    while ((n = in.read(buf)) > 0) bytes.addAndGet(n);
                } catch (Exception ignored) {
                }
            });
            // Daemon, so a thread still blocked in accept cannot keep the JVM running.
            t.setDaemon(true);
            t.start();
            // The printer globals must point at this socket before the print click, because the
            // print job reads them.
            receiptPrinter(printer);
            detail.findViewById(R.id.btnprint).performClick();
            com.brileno.royalpos.print.PrintActivity job = next(com.brileno.royalpos.print.PrintActivity.class);
            // The bill text travels to the print activity as EXTRA_TEXT, so the dish name can be
            // checked there before any bytes are sent.
            assertTrue(job.getIntent().getStringExtra(android.content.Intent.EXTRA_TEXT).contains("Masala tea"));
            // A count above zero shows the print job really wrote to the network printer, not only
            // built the text.
            assertTrue(waitFor(() -> bytes.get() > 0));
        }

        // change the pay mode to Card
        detail.findViewById(R.id.btnmore).performClick();
        // The More dialog's Change button opens a second dialog; dialog() then returns that newer
        // one.
        dialog().findViewById(R.id.btnchange).performClick();
        Dialog change = dialog();
        EditText et = change.findViewById(R.id.etnewtbl);
        // The hint sits on the surrounding TextInputLayout, not on the EditText, which is why
        // wrapperOf is used.
        assertEquals(f.context.getString(R.string.hint_new_payment_type), wrapperOf(et).getHint().toString());
        et.setText("Card");
        // The text and the tag are set directly instead of through a picker. The tag holds the
        // outlet's Card id, which is the value the stored pay_mode is compared with.
        et.setTag(f.payMode("Card"));
        change.findViewById(R.id.btnchange).performClick();
        // The change reaches the server asynchronously, so the stored record is read again until
        // its pay_mode is the Card id.
        assertTrue(waitFor(() -> f.payMode("Card").equals(Store.str(server.store().byId(Store.ORDERS, orderId), "pay_mode"))));

        // cancel with a cash refund
        detail.findViewById(R.id.btnmore).performClick();
        // Refund in the More dialog opens the cancel dialog, whose payment-type field takes the
        // refund mode.
        dialog().findViewById(R.id.btnrefund).performClick();
        Dialog cancel = dialog();
        EditText etpt = cancel.findViewById(R.id.etpt);
        etpt.setText("Cash");
        etpt.setTag(f.payMode("Cash"));
        cancel.findViewById(R.id.btnsubmit).performClick();
        // Fetched once; the wait then reads status from this object, and the refund fields are
        // checked once the status is "4".
        JsonObject stored = server.store().byId(Store.ORDERS, orderId);
        assertTrue(waitFor(() -> "4".equals(Store.str(stored, "status"))));
        // The full total of 40.00 is refunded, in the Cash mode given in the dialog.
        assertEquals("40.00", Store.str(stored, "refund_amount"));
        assertEquals(f.payMode("Cash"), Store.str(stored, "refund_amt_pay_mode"));
    }

    /** With inventory tracked, the cancel dialog's Yes and No stand under their question. */
    @Test
    public void cancelAsksWhetherTheReturnedItemsStockStaysUsed() throws Exception {
        // Turns on recipe inventory for the outlet, then logs in again so the app picks up the
        // changed setting before the order is opened.
        f.post("stub_outlet_settings", "restaurant_id", f.rid, "recipe_inventory", "true");
        f.login();
        APIServiceHeader.createService(f.context, OrderAPI.class).sendOrder(order(f, "501", "Cash", "40.00")).execute();
        openOnlyOrder("501").findViewById(R.id.btnmore).performClick();
        dialog().findViewById(R.id.btnrefund).performClick();
        // The inventory block of the cancel dialog must be visible, with its question as the first
        // child.
        android.view.ViewGroup inv = dialog().findViewById(R.id.ll_inv);
        assertTrue(inv.isShown());
        assertEquals("Consume inventory of the returned items?", String.valueOf(((TextView) inv.getChildAt(0)).getText()));
    }

    /** The order's Send e-mail with no address: the error shows under the e-mail field. */
    @Test
    public void emptyMailAddressIsMarkedOnItsField() throws Exception {
        APIServiceHeader.createService(f.context, OrderAPI.class).sendOrder(order(f, "502", "Cash", "40.00")).execute();
        openOnlyOrder("502").findViewById(R.id.btnmore).performClick();
        // The Send button is checked as shown before it is clicked, so a hidden button would not
        // pass silently.
        assertTrue(dialog().findViewById(R.id.btnsend).isShown());
        dialog().findViewById(R.id.btnsend).performClick();
        // Submitted with the e-mail field left empty, which should leave the send dialog open and
        // show the error.
        dialog().findViewById(R.id.btnsubmit).performClick();
        View mail = dialog().findViewById(R.id.etemail);
        // The error is read from the TextInputLayout two parents above the field, the same lookup
        // wrapperOf makes.
        assertEquals(f.context.getString(R.string.empty_email), ((com.google.android.material.textfield.TextInputLayout) mail.getParent().getParent()).getError().toString());
    }

    @Test
    public void reprintNamesAWeighedLineWithItsUnitAndVariationAndAComboWithItsItems() throws Exception {
        // Adds the demo menu. The combo below is found by its dish name in this data.
        f.post("test_add_demo_data", "restaurant_id", f.rid);
        // A dish sold by weight, with unit 1 both when bought and when used.
        f.post("add_item", "restaurant_id", f.rid, "cuisine_id", f.categoryId, "dish_name", "Rice", "price", "200",
                "sold_by", "weight", "purchased_unit_id", "1", "used_unit_id", "1");
        // the counter's line carries the dish id, its weight in kg (unit 1) and a variation, no name
        SendOrderPojo p = order(f, "401", "Cash", "110.00");
        // The line is reshaped into the counter's form: the Rice id, no name, quantity 1 and
        // weight 0.5 in unit 1. The reprint must find the name by id and print "Rice 0.5kg".
        Order l = p.getOrder().get(0);
        l.setDishid(Store.str(server.store().find(Store.ITEMS, "dish_name", "Rice"), "id"));
        l.setDish_name(null);
        l.setQuantity("1");
        l.setWeight("0.5");
        l.setUnit_id("1");
        // One unit of a variation, which the bill should show as "1 X Ghee" under its line.
        com.brileno.royalpos.model.VarPojo ghee = new com.brileno.royalpos.model.VarPojo();
        ghee.setId("9");
        ghee.setName("Ghee");
        ghee.setQuantity("1");
        ghee.setAmount("10");
        ghee.setAmount_wt("10");
        l.setPreferences_data(new ArrayList<>(Collections.singletonList(ghee)));
        // The combo line carries only its dish id. The bill must name the combo and list its part
        // Samosa on a line of its own.
        Order combo = new Order();
        combo.setDishid(Store.str(server.store().find(Store.ITEMS, "dish_name", "Tea and Samosa"), "id"));
        combo.setQuantity("1");
        combo.setPrice("30.00");
        combo.setStatus("2");
        p.getOrder().add(combo);
        APIServiceHeader.createService(f.context, OrderAPI.class).sendOrder(p).execute();
        TodaysOrderDetailActivity detail = openOnlyOrder("401");
        try (ServerSocket printer = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
            receiptPrinter(printer);
            detail.findViewById(R.id.btnprint).performClick();
            String bill = next(com.brileno.royalpos.print.PrintActivity.class).getIntent().getStringExtra(android.content.Intent.EXTRA_TEXT);
            // The bill is the assertion message, so a failure shows the whole printed text.
            assertTrue(bill, bill.contains("Rice 0.5kg") && bill.contains("1 X Ghee"));
            assertTrue(bill, bill.contains("Tea and Samosa") && bill.contains("\nSamosa"));
        }
    }

    @Test
    public void reprintAddsUpTheLinesSaving() throws Exception {
        SendOrderPojo p = order(f, "601", "Cash", "40.00");
        // MRP 25 with a saving of 10 on the one line.
        p.getOrder().get(0).setMrp("25");
        p.getOrder().get(0).setSaving_amt("10");
        APIServiceHeader.createService(f.context, OrderAPI.class).sendOrder(p).execute();
        // Enables the Total saving row in the cash print list before the order is opened.
        customPrint(R.id.lvcash, "Total saving");
        TodaysOrderDetailActivity detail = openOnlyOrder("601");
        try (ServerSocket printer = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
            receiptPrinter(printer);
            detail.findViewById(R.id.btnprint).performClick();
            String bill = next(com.brileno.royalpos.print.PrintActivity.class).getIntent().getStringExtra(android.content.Intent.EXTRA_TEXT);
            // "(?s)" lets the dot match newlines, so the row can sit anywhere in the bill. With
            // one line the total saving is its saving_amt of 10, printed as 10.00 after one or
            // more spaces.
            assertTrue(bill, bill.matches("(?s).*Total saving +10.00.*"));
        }
    }

    @Test
    public void kotReprintNamesTheLineByItsOtherName() throws Exception {
        SendOrderPojo p = order(f, "602", "Cash", "40.00");
        // Gives the line a second name, which the KOT option below prints in place of the dish
        // name.
        p.getOrder().get(0).setSecond_dish_name("Chai");
        APIServiceHeader.createService(f.context, OrderAPI.class).sendOrder(p).execute();
        // Turns on the kitchen option that prints the other item name.
        customPrint(R.id.lvkot, "Other item name in KOT");
        // a kitchen printer, as KotFocAppointmentTest sets it
        M.setKitchenPrinter(true, f.context);
        // Both the static device type and its saved copy are set, the same way receiptPrinter does
        // for the bill printer.
        com.brileno.royalpos.universalprinter.KitchenGlobals.deviceType = 1;
        com.brileno.royalpos.universalprinter.KitchenGlobals.savePreferences(PreferenceManager.getDefaultSharedPreferences(f.context));
        openOnlyOrder("602").findViewById(R.id.btnkitchenprint).performClick();
        String kot = next(com.brileno.royalpos.print.KitchenPrintActivity.class).getIntent().getStringExtra(android.content.Intent.EXTRA_TEXT);
        // The kitchen ticket shows the quantity with the other name, then the usual dish name on
        // the next line.
        assertTrue(kot, kot.contains("2 X Chai\nMasala tea"));
    }

    /** A second reprint of the same loaded order prints the order's time again, day first. */
    @Test
    public void secondReprintKeepsTheOrdersTime() throws Exception {
        APIServiceHeader.createService(f.context, OrderAPI.class).sendOrder(order(f, "621", "Cash", "40.00")).execute();
        // The time as the server stored it, in year-month-day order with seconds.
        String ymd = Store.str(server.store().find(Store.ORDERS, "order_no", "621"), "order_time");
        // Reformats the stored time into day-month-year order, keeping hours, minutes and seconds.
        // Locale.ENGLISH keeps the digits and parsing the same on any default locale.
        String dmy = new java.text.SimpleDateFormat("dd-MM-yyyy HH:mm:ss", java.util.Locale.ENGLISH)
                .format(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.ENGLISH).parse(ymd));
        TodaysOrderDetailActivity detail = openOnlyOrder("621");
        try (ServerSocket printer = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
            receiptPrinter(printer);
            // Printing twice from the same loaded detail checks that the first print does not
            // change the time the second one uses.
            for (int i = 0; i < 2; i++) {
                detail.findViewById(R.id.btnprint).performClick();
                String bill = next(com.brileno.royalpos.print.PrintActivity.class).getIntent().getStringExtra(android.content.Intent.EXTRA_TEXT);
                assertTrue(bill, bill.contains(dmy));
            }
        }
    }

    /** With the kitchen printer being the bill printer, a local order's kitchen reprint sends the ticket to it. */
    @Test
    public void localKotReprintOnTheBillPrinterCarriesTheTicket() throws Exception {
        // The local order stays on the device, so no server call is made before its detail is
        // opened.
        storeLocalOrder();
        try (ServerSocket printer = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
            receiptPrinter(printer);
            M.setKitchenPrinter(true, f.context);
            com.brileno.royalpos.universalprinter.KitchenGlobals.deviceType = 1;
            com.brileno.royalpos.universalprinter.KitchenGlobals.savePreferences(PreferenceManager.getDefaultSharedPreferences(f.context));
            // one network printer set up as both, as the printer screens store it
            M.setCashPrinterModel("1", f.context);
            M.setKitchenPrinterModel("1", f.context);
            M.setCashPrinterIP("127.0.0.1", f.context);
            M.setKitchenPrinterIP("127.0.0.1", f.context);
            openLocalOrder().findViewById(R.id.btn_kitchen_printer).performClick();
            String kot = next(com.brileno.royalpos.print.PrintActivity.class).getIntent().getStringExtra(android.content.Intent.EXTRA_TEXT);
            // String.valueOf lets a missing ticket show as "null" in the failure message instead
            // of throwing.
            assertTrue(String.valueOf(kot), kot != null && kot.contains("Masala tea"));
        }
    }

    @Test
    public void reprintAsksTheDuplicatePrintPin() throws Exception {
        // Turns on the PIN for duplicate prints with a fixed PIN, which typePin enters below.
        f.post("stub_outlet_settings", "restaurant_id", f.rid,
                "duplicate_print_pin_status", "enable", "duplicate_print_pin", "2468");
        f.login();
        // A new login and counter screen, so the detail is opened with the PIN setting loaded.
        home = com.brileno.royalpos.CounterSaleTest.cashierAtCounter();
        APIServiceHeader.createService(f.context, OrderAPI.class).sendOrder(order(f, "301", "Cash", "40.00")).execute();
        TodaysOrderDetailActivity detail = openOnlyOrder("301");
        try (ServerSocket printer = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
            receiptPrinter(printer);
            detail.findViewById(R.id.btnprint).performClick();
            // nothing prints until the PIN is given
            assertEquals(null, shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).peekNextStartedActivity());
            OutletFixture.typePin(dialog(), "2468");
            // Once the PIN is typed into the dialog, the print activity starts.
            assertNotNull(next(com.brileno.royalpos.print.PrintActivity.class));
        }
    }

    @Test
    public void localOrderIsUploaded() throws Exception {
        storeLocalOrder();
        // The local order was stored with issend "no", so the detail offers an upload.
        LocalOrderDetailActivity detail = openLocalOrder();
        detail.findViewById(R.id.btnupload).performClick();
        // The upload asks for confirmation in a platform AlertDialog, which Robolectric's shadow
        // returns as the latest one.
        android.app.AlertDialog confirm = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The upload must create order 201 on the server and mark the device copy as sent.
        assertTrue(waitFor(() -> server.store().find(Store.ORDERS, "order_no", "201") != null));
        assertTrue(waitFor(() -> "yes".equals(new DBOrder(f.context).getOrders(1).get(0).getIssend())));
    }

    @Test
    public void localOrderCancelIsKept() throws Exception {
        storeLocalOrder();
        // Cancelling happens on the device copy only.
        openLocalOrder().findViewById(R.id.btncancel).performClick();
        // the list opened again shows the order cancelled
        assertEquals(View.GONE, openLocalOrder().findViewById(R.id.btncancel).getVisibility());
        assertEquals("4", new DBOrder(f.context).getOrders(1).get(0).getStatus());
    }

    @Test
    public void localOrderInvoiceOpensAsPdf() throws Exception {
        storeLocalOrder();
        // The invoice button is on the local detail itself, not behind More.
        openLocalOrder().findViewById(R.id.btninvoice).performClick();
        android.content.Intent[] share = new android.content.Intent[1];
        // Started activities are taken one by one until an ACTION_SEND share appears, so other
        // activities started on the way are skipped.
        assertTrue(waitFor(() -> {
            share[0] = shadowOf((android.app.Application) f.context).getNextStartedActivity();
            return share[0] != null && android.content.Intent.ACTION_SEND.equals(share[0].getAction());
        }));
        // The local invoice is written under the app folder's Invoice directory as sent1.pdf.
        // ISO-8859-1 maps each byte to one char, so the PDF text can be searched as a String.
        String pdf = new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(AppConst.folder_dir, "Invoice", "sent1.pdf")),
                java.nio.charset.StandardCharsets.ISO_8859_1);
        // The PDF must name the local order 201, its two teas and the 60.00 total, with two spaces
        // after Total.
        assertTrue(pdf.contains("Invoice #201") && pdf.contains("2 x Masala tea") && pdf.contains("Total  60.00"));
    }

    @Test
    public void orderDetailsNameEachTotalAndHideTheServiceChargeLabel() throws Exception {
        // Stubs a loyalty offer named Bingage, so the order below can refer to it by the id the
        // store gave it.
        f.post("stub_loyalty_offer", "restaurant_id", f.rid, "offer_type", "bingage_offer", "name", "Bingage");
        SendOrderPojo offered = order(f, "401", "Cash", "40.00");
        offered.setOffer_id(Store.str(server.store().list(Store.OFFERS).get(0), "id"));
        // A discount of 5 is passed as JSON text. The asserts check how it is labelled, not a
        // recomputed total.
        offered.setDiscount("{\"discount_amount\":\"5\"}");
        assertEquals(200, (int) APIServiceHeader.createService(f.context, OrderAPI.class).sendOrder(offered).execute().body().getStatus());
        TodaysOrderDetailActivity today = openOnlyOrder("401");
        // On Today's detail, the grand total label runs straight into its value with no space.
        assertEquals(today.getString(R.string.lbl_grand_total) + "40.00", rowText(today.findViewById(R.id.tvgrand)));
        // The discount label gets the offer name in brackets on a second line.
        assertEquals(today.getString(R.string.txt_discount) + "\n(Bingage)", ((TextView) today.findViewById(R.id.tvdiscountper)).getText().toString());
        // The service charge label stays hidden, since the order has no service charge.
        assertFalse(today.findViewById(R.id.txtSC).isShown());
        storeLocalOrder();
        LocalOrderDetailActivity local = openLocalOrder();
        // The local detail prints a space between label and value, unlike Today's detail.
        assertEquals(local.getString(R.string.lbl_grand_total) + " 60.00", rowText(local.findViewById(R.id.tvgrand)));
        assertFalse(local.findViewById(R.id.txtSC).isShown());
    }

    @Test
    public void splitBillNamesEachPartsPayMode() throws Exception {
        SendOrderPojo p = order(f, "501", "Cash", "230.00");
        // Pay mode "0" with split data: the parts are 100.00 Cash and 130.00 Card, which add up to
        // the 230.00 total.
        p.setPay_mode("0");
        java.util.List<com.brileno.royalpos.model.SplitPojo> parts = new ArrayList<>();
        for (String[] s : new String[][]{{"Cash", "100.00"}, {"Card", "130.00"}}) {
            com.brileno.royalpos.model.SplitPojo part = new com.brileno.royalpos.model.SplitPojo();
            part.setPayment_mode(f.payMode(s[0]));
            part.setSplit_amount(s[1]);
            parts.add(part);
        }
        p.setSplit_data(parts);
        APIServiceHeader.createService(f.context, OrderAPI.class).sendOrder(p).execute();
        android.view.ViewGroup split = openOnlyOrder("501").findViewById(R.id.llsplit);
        // The row at index 1 of the split block must name Card, the second part's mode.
        assertEquals("Card", ((TextView) split.getChildAt(1).findViewById(R.id.tvmode)).getText().toString());
    }

    /**
     * The outlet's two custom customer fields, filled in Edit customer, are shown filled when Edit customer opens again on
     * the same detail, and a second submit keeps both on the server (and in Today's orders opened anew).
     */
    @Test
    public void editCustomerShowsTheCustomFieldsFilledBefore() throws Exception {
        // Two customer fields, a text one and a number one, neither required, given to the outlet
        // before order 601 is opened.
        TodaysOrderDetailActivity detail = withCustomFields(
                "[{\"id\":\"7\",\"field_name\":\"Vehicle no\",\"field_type\":\"input\",\"field_belongs_to\":\"customer\",\"is_required\":0},"
                        + "{\"id\":\"8\",\"field_name\":\"Flat no\",\"field_type\":\"number\",\"field_belongs_to\":\"customer\",\"is_required\":0}]",
                "601");
        Dialog edit = editCustomer(detail);
        ((EditText) edit.findViewById(R.id.etcustomername)).setText("Ravi");
        ((EditText) edit.findViewById(R.id.etphone)).setText("9000000011");
        // The first field's hint is its field name, read from the TextInputLayout around it.
        assertEquals("Vehicle no", wrapperOf(customField(edit, 0)).getHint().toString());
        customField(edit, 0).setText("MH12 AB 1234");
        customField(edit, 1).setText("42");
        edit.findViewById(R.id.btnsubmit).performClick();
        // The dialog closes once the submit has gone through, and only then is Edit customer
        // opened again.
        assertTrue(waitFor(() -> !edit.isShowing()));
        Dialog again = editCustomer(detail);
        assertEquals("MH12 AB 1234", customField(again, 0).getText().toString());
        assertEquals("42", customField(again, 1).getText().toString());
        // Submitting again without changes must not drop the two values.
        again.findViewById(R.id.btnsubmit).performClick();
        assertTrue(waitFor(() -> !again.isShowing()));
        // Opening Today's orders afresh loads the order from the server, so the values shown now
        // come from what was stored.
        editCustomer(openOnlyOrder("601"));
        assertEquals("MH12 AB 1234", customField(dialog(), 0).getText().toString());
        assertEquals("42", customField(dialog(), 1).getText().toString());
    }

    /** A date-time custom field that holds a time opens its pickers on that time, so confirming them keeps it. */
    @Test
    public void dateTimeCustomFieldKeepsItsTimeThroughThePickers() throws Exception {
        // One date-time field with a default value, given to the outlet before order 621 is
        // opened.
        Dialog edit = editCustomer(withCustomFields(
                "[{\"id\":\"9\",\"field_name\":\"Pickup at\",\"field_type\":\"date_time_picker\",\"field_belongs_to\":\"customer\","
                        + "\"is_required\":0,\"default_value\":\"2026-05-01 10:30:00\"}]",
                "621"));
        // The stored value is shown as day-month-year and hours:minutes, without the seconds.
        assertEquals("01-05-2026 10:30", customField(edit, 0).getText().toString());
        customField(edit, 0).performClick();
        // Each picker is confirmed with its positive button, and idle lets the next picker appear
        // before the loop takes it.
        for (int picker = 0; picker < 2; picker++) {     // the date, then the time
            ((android.app.AlertDialog) dialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            com.brileno.royalpos.OutletFixture.idle();
        }
        // Confirming both pickers without changes must leave the same date and time in the field.
        assertEquals("01-05-2026 10:30", customField(edit, 0).getText().toString());
    }

    /** The customer given in Edit customer is shown on the same detail and printed by its reprint. */
    @Test
    public void editCustomerIsShownAndReprintedOnTheSameDetail() throws Exception {
        APIServiceHeader.createService(f.context, OrderAPI.class).sendOrder(order(f, "611", "Cash", "40.00")).execute();
        TodaysOrderDetailActivity detail = openOnlyOrder("611");
        // The reprint below uses the detail that was edited, not one loaded again.
        editCustomerToRavi(detail);
        try (ServerSocket printer = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
            receiptPrinter(printer);
            detail.findViewById(R.id.btnprint).performClick();
            String bill = next(com.brileno.royalpos.print.PrintActivity.class).getIntent().getStringExtra(android.content.Intent.EXTRA_TEXT);
            // The edited customer's name and phone must both be on the bill.
            assertTrue(bill, bill.contains("Ravi") && bill.contains("9000000011"));
        }
    }

    /** A part-paid order reloaded after Edit customer still shows what is due: the paid part is counted once. */
    @Test
    public void partPaidOrderKeepsItsAmountDueAfterEditCustomer() throws Exception {
        SendOrderPojo p = order(f, "631", "Cash", "240.00");
        // Pay mode "-2" with 100.00 already paid in cash on a 240.00 order, so 140.00 is due.
        p.setPay_mode("-2");
        p.setPart_payment_flag("yes");
        p.setPart_payment_amt("[{\"amount\":\"100.00\",\"payment_mode_text\":\"Cash\"}]");
        APIServiceHeader.createService(f.context, OrderAPI.class).sendOrder(p).execute();
        TodaysOrderDetailActivity detail = openOnlyOrder("631");
        android.view.ViewGroup part = detail.findViewById(R.id.llpart);
        // The second row of the part-payment block shows the amount due.
        assertEquals("140.00", ((TextView) part.getChildAt(1).findViewById(R.id.tvamt)).getText().toString());
        editCustomerToRavi(detail);
        // Still 140.00 after the reload. Counting the 100.00 twice would show 40.00.
        assertEquals("140.00", ((TextView) part.getChildAt(1).findViewById(R.id.tvamt)).getText().toString());
    }

    /** The box (TextInputLayout) a field sits in, which shows its hint and error. */
    static com.google.android.material.textfield.TextInputLayout wrapperOf(View field) {
        // A TextInputEditText sits in an inner frame of its TextInputLayout, so two getParent
        // calls reach the layout.
        return (com.google.android.material.textfield.TextInputLayout) field.getParent().getParent();
    }

    /** The outlet given these custom customer fields, the cashier at the counter, and this cash order for 40.00 opened. */
    private TodaysOrderDetailActivity withCustomFields(String fields, String orderNo) throws Exception {
        // The fields are posted as JSON text in the outlet settings, and the login that follows
        // loads them.
        f.post("stub_outlet_settings", "restaurant_id", f.rid, "customer_custom_fields", fields);
        f.login();
        home = com.brileno.royalpos.CounterSaleTest.cashierAtCounter();   // the cashier's start keeps the fields on the device
        APIServiceHeader.createService(f.context, OrderAPI.class).sendOrder(order(f, orderNo, "Cash", "40.00")).execute();
        return openOnlyOrder(orderNo);
    }

    /** Edit customer, opened from the detail's More: its dialog. */
    private static Dialog editCustomer(TodaysOrderDetailActivity detail) {
        // dialog() returns the newest dialog, so after each click it is the one that click opened.
        detail.findViewById(R.id.btnmore).performClick();
        dialog().findViewById(R.id.btneditcust).performClick();
        return dialog();
    }

    /** Edit customer on the detail given Ravi, 9000000011 and submitted: the detail shows Ravi. */
    private static void editCustomerToRavi(TodaysOrderDetailActivity detail) throws Exception {
        // Sets name and phone on the dialog and submits without checking the custom fields.
        Dialog edit = editCustomer(detail);
        ((EditText) edit.findViewById(R.id.etcustomername)).setText("Ravi");
        ((EditText) edit.findViewById(R.id.etphone)).setText("9000000011");
        edit.findViewById(R.id.btnsubmit).performClick();
        TextView tvname = detail.findViewById(R.id.tvname);
        // The detail shows the new customer only once the edit has been saved, so the wait ends
        // when the name row is visible and ends with a colon and the new name.
        assertTrue(waitFor(() -> tvname.isShown() && tvname.getText().toString().endsWith(":Ravi")));
    }

    /** The text box of the i-th custom customer field in Edit customer. */
    private static EditText customField(Dialog edit, int i) {
        // llcustom holds one child per custom field, in the order the outlet gives them, each with
        // its text box under the id tie.
        return ((android.view.ViewGroup) edit.findViewById(R.id.llcustom)).getChildAt(i).findViewById(R.id.tie);
    }

    /** The label and value a detail row shows. */
    static String rowText(View value) {
        // The label is the first child of the value's row. The two texts are joined with no
        // separator, so expected strings carry any space the screen shows.
        android.view.ViewGroup row = (android.view.ViewGroup) value.getParent();
        return ((TextView) row.getChildAt(0)).getText() + ((TextView) value).getText().toString();
    }

    /** An order the counter kept on the device while it was offline. */
    private void storeLocalOrder() throws Exception {
        // Gson leaves out null fields, so keys the builder never set are missing from this JSON.
        // The loop then adds each listed key that is missing, with an empty string.
        JSONObject json = new JSONObject(new Gson().toJson(order(f, "201", "Cash", "60.00")));
        for (String k : new String[]{"discount", "bill_amt_discount", "offer_id", "order_comment", "cust_address",
                "cust_email", "cust_birth_date", "cust_data", "customer_custom_fields", "customer_membership_id",
                "display_token", "extra_charges", "extra_json", "is_split", "item_album_img_url", "pack_charge",
                "part_payment_amt", "part_payment_flag", "payment_mode", "pay_mode_text", "redeem_points",
                "reelo_redemption", "ref", "rounding_json", "salesman_id", "service_charge", "sitting", "split_amount",
                "tbl_id", "tip", "total_split", "txn_id"})
            if (!json.has(k)) json.put(k, "");
        // These keys are then given their proper types: empty arrays for taxes and split_data,
        // "[]" for the custom fields and false for is_split, overwriting the empty strings set
        // above.
        json.put("taxes", new org.json.JSONArray());
        json.put("split_data", new org.json.JSONArray());
        json.put("customer_custom_fields", "[]");
        json.put("is_split", false);
        // The first line also needs a preferencesid key, which the builder never sets.
        json.getJSONArray("order").getJSONObject(0).put("preferencesid", "");
        LocalOrderPojo local = new LocalOrderPojo();
        local.setOrder(json.toString());
        // Stored as not yet sent, which the upload test later sees turn to "yes".
        local.setIssend("no");
        local.setTime(Store.now());
        local.setUser_id(f.waiterId);
        new DBOrder(f.context).addOrder(local);
    }

    /** The local orders list, and the first order opened from it. */
    private LocalOrderDetailActivity openLocalOrder() throws Exception {
        LocalOrderListActivity list = OutletFixture.drawer(home, R.string.item_local_orders, LocalOrderListActivity.class);
        RecyclerView rv = list.findViewById(R.id.rvorder);
        // Exactly one local order is expected, so this helper suits tests that store just one.
        assertEquals(1, rv.getAdapter().getItemCount());
        row(rv, 0).findViewById(R.id.ll).performClick();
        LocalOrderDetailActivity detail = next(LocalOrderDetailActivity.class);
        assertNotNull(detail);
        // Lets queued work run so the detail is filled before it is returned.
        OutletFixture.idle();
        return detail;
    }

    @Test
    public void invoiceOpensAsPdfAndTheB2bOrderIsCancelledWithItsEInvoice() throws Exception {
        // Turns on B2B invoicing. An order with a customer tax id then counts as B2B when
        // cancelled.
        f.post("stub_outlet_settings", "restaurant_id", f.rid, "b2b_invoice", "on");
        SendOrderPojo b2b = order(f, "301", "Cash", "40.00");
        b2b.setCust_name("Asha Traders");
        b2b.setCust_tax_id("29ABCDE1234F1Z5");
        assertEquals(200, (int) APIServiceHeader.createService(f.context, OrderAPI.class).sendOrder(b2b).execute().body().getStatus());
        // The server id also names the invoice file below.
        String orderId = Store.str(server.store().find(Store.ORDERS, "order_no", "301"), "id");

        TodaysOrderDetailActivity detail = openOnlyOrder("301");

        // the invoice is downloaded and shared as a PDF holding the order's lines
        detail.findViewById(R.id.btnmore).performClick();
        dialog().findViewById(R.id.btninvoice).performClick();
        android.content.Intent[] share = new android.content.Intent[1];
        assertTrue(waitFor(() -> {
            share[0] = shadowOf((android.app.Application) f.context).getNextStartedActivity();
            return share[0] != null && android.content.Intent.ACTION_SEND.equals(share[0].getAction());
        }));
        // The share is typed as a PDF, and its file is checked by its content too.
        assertEquals("application/pdf", share[0].getType());
        // The invoice is saved as the order's server id plus .pdf under the app folder's Invoice
        // directory.
        String pdf = new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(AppConst.folder_dir, "Invoice", orderId + ".pdf")),
                java.nio.charset.StandardCharsets.ISO_8859_1);
        // The file must start with the PDF header and hold the two teas and the 40.00 total.
        assertTrue(pdf.startsWith("%PDF") && pdf.contains("2 x Masala tea") && pdf.contains("Total  40.00"));

        // a B2B order is cancelled through the e-invoice cancel
        detail.findViewById(R.id.btnmore).performClick();
        dialog().findViewById(R.id.btnrefund).performClick();
        Dialog cancel = dialog();
        EditText etpt = cancel.findViewById(R.id.etpt);
        etpt.setText("Cash");
        etpt.setTag(f.payMode("Cash"));
        cancel.findViewById(R.id.btnsubmit).performClick();
        JsonObject stored = server.store().byId(Store.ORDERS, orderId);
        assertTrue(waitFor(() -> "4".equals(Store.str(stored, "status"))));
        // A cancelled B2B order is marked on the server as having its e-invoice cancelled.
        assertEquals("yes", Store.str(stored, "_einvoice_cancelled"));
    }

    /** Today's orders holding one order, and that order opened. */
    private TodaysOrderDetailActivity openOnlyOrder(String orderNo) throws Exception {
        TodaysOrderListActivity list = OutletFixture.drawer(home, R.string.item_orders, TodaysOrderListActivity.class);
        RecyclerView rv = list.findViewById(R.id.rvorder);
        // Fails unless the list holds exactly one order, so tests post a single order before
        // calling it.
        assertTrue(waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 1));
        row(rv, 0).findViewById(R.id.ll).performClick();
        TodaysOrderDetailActivity detail = next(TodaysOrderDetailActivity.class);
        TextView tvorderno = detail.findViewById(R.id.tvorderno);
        // Returns only once the detail has loaded and shows the given order number.
        assertTrue(waitFor(() -> tvorderno.getText().toString().endsWith("#" + orderNo)));
        return detail;
    }

    /** Turns the titled switch on in the printer settings' Customize print. */
    private void customPrint(int list, String title) throws Exception {
        // Opens printer settings from the drawer, then the Customize print dialog; the list id
        // picks which section's switches to scan.
        OutletFixture.drawer(home, R.string.item_print_setting, com.brileno.royalpos.print.PrinterSettings.class).findViewById(R.id.llcustomprint).performClick();
        ListView rows = dialog().findViewById(list);
        for (int i = 0; i < rows.getCount(); i++) {
            // getView builds a new row for each position, so every entry is checked, including
            // ones the ListView never laid out.
            View row = rows.getAdapter().getView(i, null, rows);
            // Names carry a prefix ending in ") ", so a suffix match finds the wanted title. A
            // click toggles the switch.
            if (((TextView) row.findViewById(R.id.tvname)).getText().toString().endsWith(") " + title)) row.findViewById(R.id.sw).performClick();
        }
    }

    /** The bill printer: a network receipt printer at the given socket. */
    private void receiptPrinter(ServerSocket printer) {
        // Device type 1 with a loopback IP and the socket's port makes the bill printer the test's
        // network printer.
        Globals.deviceType = 1;
        Globals.deviceIP = "127.0.0.1";
        Globals.devicePort = printer.getLocalPort();
        // The static values are also saved to the default shared preferences.
        Globals.savePreferences(PreferenceManager.getDefaultSharedPreferences(f.context));
        // Turns the cash printer on, so print clicks go to this printer.
        M.setCashPrinter(true, f.context);
    }

}
