/*
 * Robolectric tests of the customer display in the same JVM as the POS, each against its own
 * backend server whose URL goes into the static AppConst.BASE_URL. The display is paired by
 * answering its pairing screen's result by hand. Carts then reach it in one of two ways: as
 * prefixed bytes sent over a NearConnect link on loopback, or by tapping dishes on the counter's
 * order screen. The counter tests add a shadow external display with FLAG_PRESENTATION, switch
 * dual screen on in printer settings, and check the paired display activity and the presentation
 * dialog side by side. Static cart, offer and host state is reset so one test's leftovers cannot
 * change the next test's totals.
 */
package com.brileno.royalpos.localnetwork;

import static com.brileno.royalpos.OutletFixture.idle;
import static com.brileno.royalpos.OutletFixture.next;
import static com.brileno.royalpos.OutletFixture.rowWithText;
import static com.brileno.royalpos.OutletFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.Display;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.collection.ArraySet;
import androidx.recyclerview.widget.RecyclerView;

import com.adroitandroid.near.connect.NearConnect;
import com.adroitandroid.near.model.Host;
import com.brileno.royalpos.HomeActivity;
import com.brileno.royalpos.MainActivity;
import com.brileno.royalpos.OutletFixture;
import com.brileno.royalpos.PlaceOrder;
import com.brileno.royalpos.R;
import com.brileno.royalpos.WaiterListActivity;
import com.brileno.royalpos.database.DBPaymentType;
import com.brileno.royalpos.dialog.TokenPayDialog;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.OfferHelper;
import com.brileno.royalpos.print.PrinterSettings;
import com.brileno.royalpos.ui.chips.ChipCloud;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplayManager;

import backend.BackendServer;

/**
 * The customer display is paired with the POS from its connect button, then shows the cart
 * the POS sends to it over the local network (here loopback), and the welcome panel on "clear";
 * the counter sends its cart to the display chosen in its printer settings and to its second screen.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerDisplayTest {
    /**
     * A fresh backend per test; setUp starts it and tearDown stops it.
     */
    BackendServer server;
    OutletFixture f;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(0);
        // AppConst.BASE_URL is static, so it must point at this server before any activity is
        // built and calls the backend.
        AppConst.BASE_URL = server.baseUrl();
        // The fixture holds the outlet's context, rid and categoryId, which the item and payment
        // posts below use.
        f = new OutletFixture(server).outlet("Display Cafe");
    }

    @After
    public void tearDown() {
        server.stop();
        // PrinterSettings.mhost is static and outlives every activity, so it is reset here and no
        // test starts with a host stored by an earlier one.
        PrinterSettings.mhost = null;
    }

    /**
     * The POS-side link only needs to send, and results are checked through the display's views,
     * so every callback is ignored.
     */
    private static final NearConnect.Listener QUIET = new NearConnect.Listener() {
        public void onReceive(byte[] bytes, Host sender) { }
        public void onSendComplete(long jobId) { }
        public void onSendFailure(Throwable e, long jobId) { }
        public void onStartListenFailure(Throwable e) { }
    };

    @Test
    public void displayShowsTheCartThePosSends() throws Exception {
        CDSActivity cds = Robolectric.buildActivity(CDSActivity.class).setup().get();
        // The connect button starts the pairing screen for a result; the test never runs that
        // screen but answers it below with RESULT_OK and a Host in the "sender_name" extra.
        cds.findViewById(R.id.tvconnect).performClick();
        ShadowActivity.IntentForResult pairing = shadowOf(cds).getNextStartedActivityForResult();
        assertEquals(NearMainActivity.class.getName(), pairing.intent.getComponent().getClassName());
        Host pos = new Host("Counter POS", "127.0.0.1", 1);
        shadowOf(cds).receiveResult(pairing.intent, Activity.RESULT_OK, new Intent().putExtra("sender_name", pos));
        // After the reply, the connect label shows the paired host's name; port 1 is never
        // contacted in this test.
        assertEquals("Counter POS", ((TextView) cds.findViewById(R.id.tvconnect)).getText().toString());

        // The display's own address is loopback plus NearConnect.localPort(), so bytes sent to it
        // arrive at the CDSActivity running in this JVM.
        Host display = new Host("Display", "127.0.0.1", NearConnect.localPort());
        ArraySet<Host> peers = new ArraySet<>();
        peers.add(display);
        // posLink plays the POS: its only peer is the display, and its callbacks are delivered on
        // the main looper.
        NearConnect posLink = new NearConnect.Builder().forPeers(peers).setContext(cds)
                .setListener(QUIET, Looper.getMainLooper()).build();
        // Two dosas at a 200.00 sub-total plus 5% GST of 10.00 give the 210.00 grand total, so the
        // display should build one item row and one tax row.
        String cart = "{\"sub_total\":\"200.00\",\"grand_total\":\"210.00\","
                + "\"data\":[{\"dishnm\":\"Masala Dosa\",\"pref\":\"\",\"qty\":\"2\",\"price\":\"200.00\"}],"
                + "\"tax\":[{\"tax_text\":\"GST\",\"tax_per\":\"5\",\"tax_val\":\"10.00\"}]}";
        // The message is CDSActivity.MSG_PREFIX followed by the cart JSON.
        posLink.send((CDSActivity.MSG_PREFIX + cart).getBytes(), display);

        LinearLayout items = cds.findViewById(R.id.llitem);
        // Delivery over the socket is asynchronous, so waitFor polls for the row instead of
        // asserting at once.
        assertTrue(waitFor(() -> items.getChildCount() == 1));
        assertEquals("Masala Dosa", ((TextView) items.getChildAt(0).findViewById(R.id.tvdishname)).getText().toString());
        // endsWith is used because the total's text carries a prefix before the amount.
        assertTrue(((TextView) cds.findViewById(R.id.tvgrand)).getText().toString().endsWith("210.00"));
        assertEquals(1, ((LinearLayout) cds.findViewById(R.id.lltax)).getChildCount());
        assertEquals(View.VISIBLE, cds.findViewById(R.id.llorder).getVisibility());

        // The prefix followed by "clear" empties the item list and brings the welcome panel back.
        posLink.send((CDSActivity.MSG_PREFIX + "clear").getBytes(), display);
        assertTrue(waitFor(() -> items.getChildCount() == 0));
        assertEquals(View.VISIBLE, cds.findViewById(R.id.llwel).getVisibility());
    }

    @Test
    public void displayOpensOnTheWelcomeAlone() throws Exception {
        // next() returns the activity started most recently; the display opens from the main menu
        // tile titled with item_cds.
        RecyclerView tiles = next(MainActivity.class).findViewById(R.id.rvmenu);
        rowWithText(tiles, R.id.title, f.context.getString(R.string.item_cds)).findViewById(R.id.llrow).performClick();
        CDSActivity cds = next(CDSActivity.class);
        // isShown is true only when the view and all of its ancestors are visible.
        assertTrue(cds.findViewById(R.id.txtheading).isShown());
        // no cart and no bill before the counter sends one
        for (int id : new int[]{R.id.tvamount, R.id.tvgrand, R.id.tvbill, R.id.tvpaymenttype})
            assertTrue(!cds.findViewById(id).isShown());
    }

    /**
     * The counter's sale of two items, one changed, paid in cash: the display paired in the printer
     * settings and the second screen (dual screen on) show each cart and then the bill paid.
     */
    @Test
    public void counterSaleShowsOnThePairedDisplayAndTheSecondScreen() throws Exception {
        // Coffee at 60 and Tea at 40: one of each totals 100.00, and a second tea makes 140.00,
        // the values asserted below.
        f.post("add_item", "restaurant_id", f.rid, "cuisine_id", f.categoryId, "dish_name", "Coffee", "price", "60", "sold_by", "each");
        f.post("add_item", "restaurant_id", f.rid, "cuisine_id", f.categoryId, "dish_name", "Tea", "price", "40", "sold_by", "each");
        // The cart lists and the offer list are static; clearing them keeps items from earlier
        // tests out of these totals.
        AppConst.dishorederlist.clear();
        AppConst.selidlist.clear();
        OfferHelper.offerItemList.clear();
        // the counter's second screen: an external presentation display (type 2, TYPE_EXTERNAL)
        int screen = ShadowDisplayManager.addDisplay("w480dp-h320dp", 2);
        // The added display is looked up so its flags can be set; the presentation is later
        // asserted to be on this display id.
        Display second = ((DisplayManager) f.context.getSystemService(Context.DISPLAY_SERVICE)).getDisplay(screen);
        shadowOf(second).setFlags(Display.FLAG_PRESENTATION);

        // the customer display, paired with the counter
        CDSActivity cds = Robolectric.buildActivity(CDSActivity.class).setup().get();
        // The display is paired as in the first test; the host it is given is only a name here.
        cds.findViewById(R.id.tvconnect).performClick();
        shadowOf(cds).receiveResult(shadowOf(cds).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("sender_name", new Host("Counter POS", "127.0.0.1", 1)));

        // the cashier at the counter; from its drawer the printer settings: dual screen, then the display
        HomeActivity home = cashierWithDualScreen();
        // The settings screen was opened, and the field set, by cashierWithDualScreen just above.
        PrinterSettings ps = settings;
        // The display row in printer settings starts the same pairing screen; answering with the
        // display's loopback port gives the counter the address it sends carts to.
        ps.findViewById(R.id.llcds).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(ps).getNextStartedActivityForResult();
        assertEquals(NearMainActivity.class.getName(), pick.intent.getComponent().getClassName());
        shadowOf(ps).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putExtra("sender_name", new Host("Display", "127.0.0.1", NearConnect.localPort())));
        // idle runs pending main-looper tasks, so the pairing reply is applied before the first
        // dish is tapped.
        idle();

        // The order screen is the fragment held in the home screen's content_frame.
        PlaceOrder po = (PlaceOrder) home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        CDSPresentation presentation = shownPresentation();
        assertEquals(screen, presentation.getDisplay().getDisplayId());
        LinearLayout items = cds.findViewById(R.id.llitem);
        LinearLayout onSecond = presentation.findViewById(R.id.llitem);

        tap(po, "Coffee");
        tap(po, "Tea");
        // The wait covers both the two rows and the 100.00 total (60 + 40) arriving on the network
        // display.
        assertTrue(waitFor(() -> items.getChildCount() == 2 && grand(cds.findViewById(R.id.tvgrand)).equals("100.00")));
        // Rows follow tap order, so Tea, tapped second, is at index 1.
        assertEquals("Tea", ((TextView) items.getChildAt(1).findViewById(R.id.tvdishname)).getText().toString());
        assertEquals(2, onSecond.getChildCount());
        assertEquals("100.00", grand(presentation.findViewById(R.id.tvgrand)));

        // a second tea
        tap(po, "Tea");
        // A dish already in the cart raises its quantity instead of adding a row: 60 + 2 × 40 =
        // 140.00, and the Tea row at index 1 shows 2.
        assertTrue(waitFor(() -> grand(cds.findViewById(R.id.tvgrand)).equals("140.00")));
        assertEquals("2", ((TextView) items.getChildAt(1).findViewById(R.id.tvqty)).getText().toString());
        assertEquals("2", ((TextView) onSecond.getChildAt(1).findViewById(R.id.tvqty)).getText().toString());
        assertEquals("140.00", grand(presentation.findViewById(R.id.tvgrand)));

        // 200 is tendered against the 140.00 bill.
        paidInCash(po, "200");
        idle();
        assertTrue(waitFor(() -> cds.findViewById(R.id.llfinish).getVisibility() == View.VISIBLE));
        // The finish panel shows the bill's total, not the amount tendered.
        assertEquals("140.00", grand(cds.findViewById(R.id.tvbill)));
        assertEquals(View.VISIBLE, presentation.findViewById(R.id.llfinish).getVisibility());
        assertEquals("140.00", grand(presentation.findViewById(R.id.tvbill)));
        // the paid bill gives way to the welcome again
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(7200));
        // The display is back on the welcome heading with the bill hidden, and the presentation's
        // finish panel is GONE.
        assertTrue(!cds.findViewById(R.id.tvbill).isShown() && cds.findViewById(R.id.txtheading).isShown());
        assertEquals(View.GONE, presentation.findViewById(R.id.llfinish).getVisibility());
    }

    /** The UPI pay mode's QR shows on the second screen for the customer to scan, until the cashier closes it. */
    @Test
    public void upiQrShowsOnTheSecondScreen() throws Exception {
        // A 40 tea, a UPI pay mode and the outlet's UPI id are stored on the backend before the
        // login.
        f.post("add_item", "restaurant_id", f.rid, "cuisine_id", f.categoryId, "dish_name", "Tea", "price", "40", "sold_by", "each");
        f.post("add_payment_type", "restaurant_id", f.rid, "pay_mode_type", "UPI");
        f.post("stub_outlet_settings", "restaurant_id", f.rid, "upi_id", "displaycafe@upi");
        f.login();
        AppConst.dishorederlist.clear();
        AppConst.selidlist.clear();
        OfferHelper.offerItemList.clear();
        secondScreen();
        HomeActivity home = cashierWithDualScreen();
        PrinterSettings ps = settings;
        // The UPI pay-mode row opens a dialog of pay-mode chips; the chosen chip is saved with
        // btnsave.
        ps.findViewById(R.id.llupipm).performClick();
        // upi is the position of the UPI entry in the locally stored payment types, used as the
        // chip index both here and in the pay dialog.
        int upi = 0;
        while (!"UPI".equals(new DBPaymentType(f.context).getPaymenttype().get(upi).getType())) upi++;
        ((ChipCloud) OutletFixture.dialog().findViewById(R.id.cc_pm)).setSelectedChip(upi);
        OutletFixture.dialog().findViewById(R.id.btnsave).performClick();
        idle();
        PlaceOrder po = (PlaceOrder) home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        tap(po, "Tea");
        // The presentation is looked up once the cart has an item, as in the other tests.
        CDSPresentation presentation = shownPresentation();
        po.getView().findViewById(R.id.btnpay).performClick();
        TokenPayDialog pay = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof TokenPayDialog && d.isShowing()) pay = (TokenPayDialog) d;
        ((ChipCloud) pay.findViewById(R.id.chip_cloud)).setSelectedChip(upi);
        // Paying with the UPI chip selected; no tendered amount is typed.
        pay.findViewById(R.id.btndone).performClick();
        idle();
        assertEquals(View.VISIBLE, presentation.findViewById(R.id.llqrimage).getVisibility());
        // The label ends with the one tea's 40.00, a newline, and then the outlet's UPI id.
        assertTrue(((TextView) presentation.findViewById(R.id.tvupiid)).getText().toString().endsWith("40.00\ndisplaycafe@upi"));
        // Closing the counter's QR dialog hides the QR panel on the second screen too.
        OutletFixture.dialog().findViewById(R.id.ivclose).performClick();
        idle();
        assertEquals(View.GONE, presentation.findViewById(R.id.llqrimage).getVisibility());
    }

    /** An order begun while the paid bill shows on the second screen stays there when the bill's time is up. */
    @Test
    public void nextOrderStaysOnTheSecondScreenAfterThePaidBill() throws Exception {
        f.post("add_item", "restaurant_id", f.rid, "cuisine_id", f.categoryId, "dish_name", "Tea", "price", "40", "sold_by", "each");
        AppConst.dishorederlist.clear();
        AppConst.selidlist.clear();
        OfferHelper.offerItemList.clear();
        secondScreen();
        HomeActivity home = cashierWithDualScreen();
        PlaceOrder po = (PlaceOrder) home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        tap(po, "Tea");
        CDSPresentation presentation = shownPresentation();
        // The exact 40 is tendered for the one tea.
        paidInCash(po, "40");
        idle();
        assertEquals(View.VISIBLE, presentation.findViewById(R.id.llfinish).getVisibility());

        // A new order starts while the paid bill is still shown on the second screen.
        tap(po, "Tea");
        // After the same 7.2 second advance, the second screen still shows the new order's panel,
        // not the welcome.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(7200));
        assertEquals(View.VISIBLE, presentation.findViewById(R.id.llorder).getVisibility());
        assertEquals(View.GONE, presentation.findViewById(R.id.llwel).getVisibility());
    }

    /**
     * Set by cashierWithDualScreen and read by the tests just after it returns; null until then.
     */
    private PrinterSettings settings;

    /** The cashier at the counter; from its drawer the printer settings, dual screen switched on (kept in settings). */
    private HomeActivity cashierWithDualScreen() throws Exception {
        // Gives the counter a fixed device id before any of its screens read one.
        Settings.Secure.putString(f.context.getContentResolver(), Settings.Secure.ANDROID_ID, "counter01");
        // Start order, then the fixture's waiter, opens the home screen with its order fragment.
        rowWithText(next(MainActivity.class).findViewById(R.id.rvmenu), R.id.title, f.context.getString(R.string.item_start_order)).findViewById(R.id.llrow).performClick();
        rowWithText(next(WaiterListActivity.class).findViewById(R.id.rvwaiter), R.id.tvnm, "Asha").findViewById(R.id.llwaiter).performClick();
        HomeActivity home = next(HomeActivity.class);
        // Lets the home screen finish its pending work before the drawer row is tapped.
        idle();
        rowWithText(home.findViewById(R.id.list_view), R.id.title, f.context.getString(R.string.item_print_setting)).findViewById(R.id.llrow).performClick();
        settings = next(PrinterSettings.class);
        settings.findViewById(R.id.swdual).performClick();
        return home;
    }

    /** The counter's second screen: an external presentation display (type 2, TYPE_EXTERNAL). */
    private void secondScreen() {
        int screen = ShadowDisplayManager.addDisplay("w480dp-h320dp", 2);
        shadowOf(((DisplayManager) f.context.getSystemService(Context.DISPLAY_SERVICE)).getDisplay(screen)).setFlags(Display.FLAG_PRESENTATION);
    }

    /** The customer's view shown on the second screen, if any. */
    private static CDSPresentation shownPresentation() {
        CDSPresentation presentation = null;
        // If several presentations are showing, the last one listed wins; returns null when none
        // is showing.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof CDSPresentation && d.isShowing()) presentation = (CDSPresentation) d;
        return presentation;
    }

    /** The counter's bill paid in cash with this amount tendered. */
    private void paidInCash(PlaceOrder po, String amount) {
        // The pay button opens a TokenPayDialog, which is found among the shown dialogs.
        po.getView().findViewById(R.id.btnpay).performClick();
        TokenPayDialog pay = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof TokenPayDialog && d.isShowing()) pay = (TokenPayDialog) d;
        // The cash chip's index is found in the same way as the UPI one, matching the type name
        // without regard to case.
        int cash = 0;
        while (!"Cash".equalsIgnoreCase(new DBPaymentType(f.context).getPaymenttype().get(cash).getType())) cash++;
        ((ChipCloud) pay.findViewById(R.id.chip_cloud)).setSelectedChip(cash);
        ((EditText) pay.findViewById(R.id.editText)).setText(amount);
        pay.findViewById(R.id.btndone).performClick();
    }

    private static void tap(PlaceOrder po, String dish) {
        // Finds the dish's row by name and taps its add control, then idles so the cart update is
        // posted.
        rowWithText(po.getView().findViewById(R.id.rvdish), R.id.tvdishname, dish).findViewById(R.id.lladd).performClick();
        idle();
    }

    private static String grand(TextView tv) {
        // Strips the currency and surrounding spaces so totals compare as plain numbers, e.g. the
        // currency followed by " 140.00" becomes "140.00".
        return tv.getText().toString().replace(AppConst.currency, "").trim();
    }
}
