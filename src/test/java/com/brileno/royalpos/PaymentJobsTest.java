/*
 * Drives the counter screen's payment flows end to end under Robolectric, against a backend server
 * started fresh for each test. Results are checked in two places: the orders the app keeps in its
 * local DBOrder table, and the records held in the server's Store. setUp points AppConst.BASE_URL
 * at the server before OutletFixture signs an outlet up and logs in, then clears the static cart
 * and adds Coffee at 60, Tea at 40 and a Paytm payment type, so most bills total 100. The helpers
 * act as a cashier would: cashierAtCounter stores extra settings and walks from the dashboard to
 * HomeActivity, counter and pay tap dishes and press Pay, and shown, gateway and dialog find the
 * dialog on screen. Gateway payments complete through stub_gateway_pay, which marks the latest
 * transaction paid before the dialog's Done button runs its check.
 */
package com.brileno.royalpos;

import static com.brileno.royalpos.OutletFixture.dialog;
import static com.brileno.royalpos.OutletFixture.idle;
import static com.brileno.royalpos.OutletFixture.next;
import static com.brileno.royalpos.OutletFixture.row;
import static com.brileno.royalpos.OutletFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brileno.royalpos.database.DBOrder;
import com.brileno.royalpos.database.DBPaymentType;
import com.brileno.royalpos.dialog.CustWalletDialog;
import com.brileno.royalpos.dialog.ReeloDialog;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.PaymentModePojo;
import com.brileno.royalpos.ui.chips.ChipCloud;
import com.google.gson.JsonObject;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import backend.CustomerRoutes;
import backend.LoyaltyRoutes;
import backend.PaymentRoutes;
import backend.Store;

/**
 * Split payment, split bill, card, loyalty and wallet payments from the counter order screen (HomeActivity / PlaceOrder) of a logged-in cashier: a bill
 * paid in two modes on the split screen, an order split into two bills, a wallet payment, a Paytm
 * QR payment polled until the customer pays, a Paytm request and a PhonePe collect sent to the
 * customer's phone, Pine Labs and Mosambee sales on the device chosen in the settings, a
 * membership card issued, Reelo points redeemed on a bill; plus the split share, wallet balance
 * and points cap rules.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentJobsTest {
    /**
     * Started anew in setUp and stopped in tearDown, so no transaction, order or customer carries
     * over from one test to the next.
     */
    BackendServer server;
    /**
     * Holds the outlet's ids (rid, runique, waiterId, categoryId) that every post below sends, and
     * the application context the local databases are opened with.
     */
    OutletFixture f;

    @Before
    public void setUp() throws Exception {
        // The server has to be running before the fixture posts anything to it.
        server = BackendServer.start(0);
        // Set before outlet(...), because the fixture logs in through the app's own LoginActivity,
        // whose request goes to AppConst.BASE_URL. Without this the app would call some other
        // host, and the outlet ids would never be stored.
        AppConst.BASE_URL = server.baseUrl();
        // The outlet starts with the wallet switched on and named Wallet; the wallet tests choose
        // it as the last chip of the pay dialog.
        f = new OutletFixture(server).outlet("Pay Cafe", "wallet_status", "enable", "wallet_setting", "enable", "wallet_name", "Wallet");
        // the cart is static: a bill left unpaid by an earlier test is not this test's
        if (AppConst.dishorederlist != null) AppConst.dishorederlist.clear();
        // Both lists are static fields of AppConst, so they outlive a test; the null checks cover
        // a first run in which neither list has been created yet.
        if (AppConst.selidlist != null) AppConst.selidlist.clear();
        // Coffee at 60 and Tea at 40 give the 100 total that the split, terminal and Reelo checks
        // below are built around.
        f.post("add_item", "restaurant_id", f.rid, "cuisine_id", f.categoryId, "dish_name", "Coffee", "price", "60", "sold_by", "each");
        f.post("add_item", "restaurant_id", f.rid, "cuisine_id", f.categoryId, "dish_name", "Tea", "price", "40", "sold_by", "each");
        // This lets payMode("Paytm") and modeIndex("Paytm") resolve in the Paytm tests; other
        // gateway types are added by the tests that need them.
        f.post("add_payment_type", "restaurant_id", f.rid, "pay_mode_type", "Paytm");
    }

    @After
    public void tearDown() {
        // Stopping the server lets the next test's BackendServer.start begin from an empty store.
        server.stop();
    }

    /** The counter screen with the given dishes tapped into the cart. */
    private PlaceOrder counter(String... dishes) throws Exception {
        // Without extra settings, cashierAtCounter uses only the outlet's settings from setUp, and
        // its login takes the counter screen's PlaceOrder fragment from HomeActivity.
        PlaceOrder po = cashierAtCounter().placeOrder;
        RecyclerView rv = po.getView().findViewById(R.id.rvdish);
        // A dish tapped twice adds two units, as the Paneer tikka test relies on; the order of the
        // names is the order of the taps.
        for (String d : dishes) {
            // The dish grid is searched by its shown name, and the rows are laid out on demand by
            // OutletFixture.row, so a tile off screen can still be found.
            View tile = OutletFixture.rowWithText(rv, R.id.tvdishname, d);
            assertNotNull(d, tile);
            tile.findViewById(R.id.lladd).performClick();
            // Runs the main looper after each tap, so the cart update a tap posts is finished
            // before the next tap or assertion reads it.
            idle();
        }
        return po;
    }

    /**
     * Collects, depth first, every view of the given type under v, including v itself. Because
     * parents come before their children, first(...) means the first such view in layout order.
     */
    private static <T extends View> List<T> all(View v, Class<T> type, List<T> out) {
        // isInstance also matches subclasses: asking for TextView returns EditTexts and Buttons
        // too, which label(...) then filters out.
        if (type.isInstance(v)) out.add(type.cast(v));
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) all(((ViewGroup) v).getChildAt(i), type, out);
        return out;
    }

    /** The amount label of a split row (the one tagged static / manual). */
    private static TextView label(View row) {
        // EditText and Button are both TextView subclasses, so they are excluded by hand. Among
        // the plain TextViews, the amount label is told apart only by having a tag.
        for (TextView t : all(row, TextView.class, new ArrayList<>()))
            if (!(t instanceof EditText) && !(t instanceof Button) && t.getTag() != null) return t;
        // A null here makes the caller fail on getText, naming the row that has no tagged label.
        return null;
    }

    private static <T extends View> T first(View v, Class<T> type) {
        // Throws IndexOutOfBoundsException when the row has no view of that type, which fails the
        // test at that point.
        return all(v, type, new ArrayList<>()).get(0);
    }

    private List<JSONObject> localOrders() throws Exception {
        List<JSONObject> out = new ArrayList<>();
        // Reads the app's own order store, not the server's, so these checks see what the device
        // kept, whatever the server answered.
        android.database.sqlite.SQLiteDatabase db = new DBOrder(f.context).getReadableDatabase();
        // Each row's KEY_ORDER column holds one order as JSON text. Sorting by KEY_ID makes get(0)
        // the first order kept, which the two-bill and two-gateway tests depend on.
        try (android.database.Cursor c = db.rawQuery("SELECT " + DBOrder.KEY_ORDER + " FROM " + DBOrder.TBL_ORDER + " ORDER BY " + DBOrder.KEY_ID, null)) {
            while (c.moveToNext()) out.add(new JSONObject(c.getString(0)));
        }
        return out;
    }

    private int modeIndex(String type) {
        // The position in the stored payment types is passed straight to Spinner.setSelection and
        // ChipCloud.setSelectedChip, so these tests expect the spinner and chips to list the types
        // in that same order.
        List<PaymentModePojo> modes = new DBPaymentType(f.context).getPaymenttype();
        for (int i = 0; i < modes.size(); i++) if (type.equals(modes.get(i).getType())) return i;
        // A missing type returns -1, which is passed on to the spinner or chip cloud as it is.
        return -1;
    }

    /** Coffee and Tea at the counter, their bill opened on the split screen. */
    private SplitActivity splitScreen() throws Exception {
        PlaceOrder po = counter("Coffee", "Tea");
        // The counter's split button opens a dialog; its own btnsplit then starts SplitActivity
        // with the current bill.
        po.getView().findViewById(R.id.btnsplit).performClick();
        dialog().findViewById(R.id.btnsplit).performClick();
        // next(...) drains the started-activity queue until it finds a SplitActivity intent, then
        // builds that activity from it. It returns null if none starts within the wait.
        return next(SplitActivity.class);
    }

    /** The rows of that split screen once its + is tapped {@code added} times. */
    private LinearLayout splitRows(int added) throws Exception {
        SplitActivity split = splitScreen();
        // The screen opens with two rows; each + adds one, so added = 1 gives three rows and added
        // = 2 gives four. For a bill of 100 that is 50.0, 33.33 or 25.0 a row.
        for (int i = 0; i < added; i++) split.findViewById(R.id.imgdinc).performClick();
        return split.findViewById(R.id.llsplit);
    }

    /** The split amounts of the stored parts added up. */
    private static double splitSum(JSONArray parts) throws Exception {
        double sum = 0;
        // split_amount is stored as a string; adding the parsed values lets the tests compare the
        // total with 100 within 0.001 rather than matching text.
        for (int i = 0; i < parts.length(); i++) sum += Double.parseDouble(parts.getJSONObject(i).getString("split_amount"));
        return sum;
    }

    /** The first row of the split screen charged, then the pay dialog's {@code next} (Continue, or New order after the last row). */
    private static void chargeFirstRow(LinearLayout rows, int next) {
        // The first Button of row 0 charges it and opens the pay dialog, whose button with the
        // given id is then pressed.
        first(rows.getChildAt(0), Button.class).performClick();
        // btncontinue keeps the split screen open for the remaining rows; btnnew ends the bill. So
        // the last charge has to use btnnew for the order to be kept.
        dialog().findViewById(next).performClick();
    }

    /** The split screen's first row charged {@code count} times in turn: Continue after each, New order after the last. */
    private static void chargeRowByRow(LinearLayout rows, int count) {
        // With count = 3, the first two charges press Continue and the third presses New order.
        // Every charge targets row 0, so each Continue has to leave the next unpaid row first in
        // the list.
        for (int i = 0; i < count; i++) chargeFirstRow(rows, i < count - 1 ? R.id.btncontinue : R.id.btnnew);
    }

    // ---------------------------------------------------------------- split payment

    @Test
    public void billPaidInTwoModesOnTheSplitScreen() throws Exception {
        // Coffee 60 + Tea 40 = 100, opened on the split screen.
        SplitActivity split = splitScreen();
        assertNotNull(split);
        LinearLayout rows = split.findViewById(R.id.llsplit);
        // A new split screen shows two rows, each with half the bill.
        assertEquals(2, rows.getChildCount());
        // 100 / 2 = 50.0. Grouping commas are stripped so the text compares the same in any locale
        // grouping.
        assertEquals("50.0", label(rows.getChildAt(0)).getText().toString().replace(",", ""));
        // Row 0 keeps its first mode, which the check below expects to be Cash; row 1 is switched
        // to Card.
        first(rows.getChildAt(1), Spinner.class).setSelection(modeIndex("Card"));
        chargeRowByRow(rows, 2);

        List<JSONObject> orders = localOrders();
        // All split parts of one bill end up in a single local order, as entries of its split_data
        // array.
        assertEquals(1, orders.size());
        JSONArray parts = orders.get(0).getJSONArray("split_data");
        assertEquals(2, parts.length());
        assertEquals("Cash", parts.getJSONObject(0).getString("payment_mode_text"));
        assertEquals("Card", parts.getJSONObject(1).getString("payment_mode_text"));
        assertEquals(100.0, Double.parseDouble(parts.getJSONObject(0).getString("split_amount"))
                + Double.parseDouble(parts.getJSONObject(1).getString("split_amount")), 0.001);
    }

    @Test
    public void manualSplitAmountLeavesTheRestToTheOtherRows() throws Exception {
        // One + tap gives three rows.
        LinearLayout rows = splitRows(1);
        assertEquals(3, rows.getChildCount());
        // Tapping the label opens the row's amount for typing; the EditText is then found in that
        // same row.
        label(rows.getChildAt(0)).performClick();
        first(rows.getChildAt(0), EditText.class).setText("40");
        // 100 - 40 = 60 is left for the two rows not set by hand, so each gets 30.0.
        assertEquals("30.0", label(rows.getChildAt(1)).getText().toString());
        assertEquals("30.0", label(rows.getChildAt(2)).getText().toString());
        // charging is refused while the rows don't add up to what is due
        first(rows.getChildAt(0), EditText.class).setText("");
        first(rows.getChildAt(1), Button.class).performClick();
        assertTrue(localOrders().isEmpty());
    }

    @Test
    public void billSplitInThreeEqualRowsCanBeCharged() throws Exception {
        // Three equal rows of 100 / 3 each; the sum is checked within 0.001, since thirds cannot
        // add up exactly.
        LinearLayout rows = splitRows(1);
        chargeRowByRow(rows, 3);

        List<JSONObject> orders = localOrders();
        assertEquals(1, orders.size());
        JSONArray parts = orders.get(0).getJSONArray("split_data");
        assertEquals(3, parts.length());
        assertEquals(100.0, splitSum(parts), 0.001);
    }

    @Test
    public void splitRowDeletedAfterAPaidRowSharesOnlyWhatIsStillDue() throws Exception {
        // Four rows of 25.0. The first is charged and Continue pressed, so 75.0 is still due.
        LinearLayout rows = splitRows(2);
        chargeFirstRow(rows, R.id.btncontinue);
        // Deletes the row now first in the list. The 75.0 still due is shared by the two unpaid
        // rows left: 75 / 2 = 37.5 each.
        rows.getChildAt(0).findViewById(R.id.ivdel).performClick();
        assertEquals("37.5", label(rows.getChildAt(0)).getText().toString());
        chargeRowByRow(rows, 2);

        JSONArray parts = localOrders().get(0).getJSONArray("split_data");
        // One paid part and the two rows charged after the delete: 25 + 37.5 + 37.5 = 100.
        assertEquals(3, parts.length());
        assertEquals(100.0, splitSum(parts), 0.001);
    }

    @Test
    public void secondManualSplitAmountIsTakenKeyByKey() throws Exception {
        // Four rows: 40 is typed into the first row, then a second manual amount into the last
        // row.
        LinearLayout rows = splitRows(2);
        label(rows.getChildAt(0)).performClick();
        first(rows.getChildAt(0), EditText.class).setText("40");
        label(rows.getChildAt(3)).performClick();
        EditText last = first(rows.getChildAt(3), EditText.class);
        // Two setText calls act like typing 3 and then 0. The check below expects the field to
        // keep 30, with no rewrite after the first key.
        last.setText("3");
        last.setText("30");
        assertEquals("30", last.getText().toString());
        // 100 - 40 - 30 = 30 is left for the two rows between, so 15.0 each.
        assertEquals("15.0", label(rows.getChildAt(1)).getText().toString());
    }

    // ---------------------------------------------------------------- split bill

    @Test
    public void orderSplitIntoTwoBills() throws Exception {
        // Coffee and Tea in the cart, opened on the split-bill screen.
        PlaceOrder po = counter("Coffee", "Tea");
        po.getView().findViewById(R.id.btnsplitbill).performClick();
        SplitBillActivity sb = next(SplitBillActivity.class);
        assertNotNull(sb);
        RecyclerView items = sb.findViewById(R.id.rvitems);
        // The first item row is picked for the current bill, btnadd starts a second bill, and the
        // next item row goes into that one.
        row(items, 0).findViewById(R.id.ll).performClick();
        sb.findViewById(R.id.btnadd).performClick();
        row(items, 1).findViewById(R.id.ll).performClick();
        // btnnext shows the bills dialog, with one child per bill in its ll container.
        sb.findViewById(R.id.btnnext).performClick();
        Dialog bills = dialog();
        LinearLayout ll = bills.findViewById(R.id.ll);
        assertEquals(2, ll.getChildCount());
        // Each charge leaves the next bill first in the list, so index 0 is pressed twice to
        // charge both bills.
        ll.getChildAt(0).findViewById(R.id.btncharge).performClick();
        ll.getChildAt(0).findViewById(R.id.btncharge).performClick();

        List<JSONObject> orders = localOrders();
        assertEquals(2, orders.size());
        // The two grand totals add back up to the 100 of the original order.
        assertEquals(100.0, Double.parseDouble(orders.get(0).getString("grand_total"))
                + Double.parseDouble(orders.get(1).getString("grand_total")), 0.001);
        // Each bill gets its own order number.
        assertTrue(!orders.get(0).getString("order_no").equals(orders.get(1).getString("order_no")));
        // After the last bill is charged, the split-bill screen finishes.
        assertTrue(sb.isFinishing());
    }

    @Test
    public void discountedBillSplitInTwoGivesEachPartItsShare() throws Exception {
        PlaceOrder po = counter("Coffee", "Tea");
        po.getView().findViewById(R.id.btndiscount).performClick();
        Dialog d = dialog();
        ((ChipCloud) d.findViewById(R.id.chip_cloud_discount)).setSelectedChip(1);    // 10 %
        d.findViewById(R.id.btndone).performClick();
        // Runs the discount's update of the cart before the split-bill screen reads it.
        idle();
        po.getView().findViewById(R.id.btnsplitbill).performClick();
        SplitBillActivity sb = next(SplitBillActivity.class);
        RecyclerView items = sb.findViewById(R.id.rvitems);
        row(items, 0).findViewById(R.id.ll).performClick();
        sb.findViewById(R.id.btnadd).performClick();
        row(items, 1).findViewById(R.id.ll).performClick();
        sb.findViewById(R.id.btnnext).performClick();
        LinearLayout ll = dialog().findViewById(R.id.ll);
        ll.getChildAt(0).findViewById(R.id.btncharge).performClick();
        ll.getChildAt(0).findViewById(R.id.btncharge).performClick();
        List<JSONObject> orders = localOrders();
        // 10 % off each line: Coffee 60 becomes 54.00 and Tea 40 becomes 36.00, together the 90
        // that the discounted bill totals.
        assertEquals("54.00", orders.get(0).getString("grand_total"));
        assertEquals("36.00", orders.get(1).getString("grand_total"));
    }

    // ---------------------------------------------------------------- wallet payment

    private String walletCard(String amount) throws Exception {
        // The card_number and tax_id given here are found again below: the card by its number, and
        // the tax id in the wallet dialog's text.
        f.post("add_customer", "outlet_id", f.rid, "name", "Ravi", "phone_no", "9800000001", "card_number", "C-1001",
                "tax_id", "27AAB1234C");
        // Looks the card up in the server's store by its number, to get its own id and the
        // customer_id it was issued to.
        JsonObject card = server.store().find(CustomerRoutes.CARDS, "card_number", "C-1001");
        // The top-up is paid in the outlet's Cash mode and is made by the cashier the fixture
        // created.
        f.post("add_wallet_balance", "customer_id", Store.str(card, "customer_id"), "customer_membership_id",
                Store.str(card, "id"), "amount", amount, "transaction_date_time", Store.now(), "outlet_id", f.rid,
                "user_id", f.waiterId, "payment_mode", f.payMode("Cash"));
        // Returns the card (membership) id, which balance(...) takes.
        return Store.str(card, "id");
    }

    /** The card's balance as the stand-in answers it. */
    private double balance(String card) throws Exception {
        // The card row gives the customer_id that get_card_current_balance needs along with the
        // card id.
        JsonObject c = server.store().byId(CustomerRoutes.CARDS, card);
        return f.post("get_card_current_balance", "restaurant_id", f.rid, "customer_id", Store.str(c, "customer_id"),
                "customer_membership_id", card).getAsJsonObject().get("current_balance").getAsDouble();
    }

    /** Pay, choose the wallet chip, find the customer; returns the wallet dialog. */
    private Dialog payByWallet(PlaceOrder po) throws Exception {
        ((EditText) po.getView().findViewById(R.id.etcustphone)).setText("9800000001");
        // Once the bill carries a phone number, choosing the wallet chip below opens the wallet
        // dialog for that customer.
        po.getView().findViewById(R.id.btnpay).performClick();
        Dialog pay = dialog();
        ChipCloud modes = pay.findViewById(R.id.chip_cloud);
        // The wallet chip is the last one in the pay dialog.
        modes.setSelectedChip(modes.getChildCount() - 1);
        Dialog wallet = dialog();
        assertTrue(wallet instanceof CustWalletDialog);   // found by the bill's phone
        // The customer lookup finishes later, so the test waits until the customer panel becomes
        // visible rather than reading it at once.
        assertTrue(waitFor(() -> wallet.findViewById(R.id.llcust).getVisibility() == View.VISIBLE));
        return wallet;
    }

    @Test
    public void walletPaymentLowersTheBalance() throws Exception {
        // Balance 500 before a Coffee of 60.
        String card = walletCard("500");
        PlaceOrder po = counter("Coffee");
        Dialog wallet = payByWallet(po);
        wallet.findViewById(R.id.btncontinue).performClick();
        Dialog payDialog = null;
        // Every shown TokenPayDialog is scanned and the last one kept. If none was shown,
        // payDialog stays null and the next line fails.
        for (Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs())
            if (d instanceof com.brileno.royalpos.dialog.TokenPayDialog) payDialog = d;
        payDialog.findViewById(R.id.btndone).performClick();
        // The order reaches the server asynchronously; the balance is read only after it has
        // arrived.
        assertTrue(waitFor(() -> !server.store().ofOutlet(Store.ORDERS, f.rid).isEmpty()));
        // 500 - 60 = 440.
        assertEquals(440.0, balance(card), 0.001);
        // The order kept on the device records the pay_mode value that the wallet payment gives.
        assertEquals("-6", localOrders().get(0).getString("pay_mode"));
    }

    @Test
    public void shortWalletOffersTopUpInsteadOfPaying() throws Exception {
        // A balance of 50 cannot cover the Coffee's 60.
        walletCard("50");
        PlaceOrder po = counter("Coffee");
        Dialog wallet = payByWallet(po);
        assertEquals(View.VISIBLE, wallet.findViewById(R.id.btnaddbal).getVisibility());
        assertEquals(View.VISIBLE, wallet.findViewById(R.id.tvbalerror).getVisibility());
        assertTrue(wallet.findViewById(R.id.btncontinue).getVisibility() != View.VISIBLE);
        // The customer's tax id from walletCard appears at the end of the tax line, after " # ".
        assertTrue(((android.widget.TextView) wallet.findViewById(R.id.tvtaxno)).getText().toString().endsWith(" # 27AAB1234C"));
    }

    // ---------------------------------------------------------------- card and terminal payments

    @Test
    public void paytmQrPaymentIsPolledUntilPaid() throws Exception {
        // Paytm with dynamic QR on, mapped to the outlet's Paytm mode. These settings reach the
        // app through the cashier login inside cashierAtCounter.
        PlaceOrder po = cashierAtCounter("paytm_enable", "true", "dynamicqr_status", "true",
                "dynamicqr_payment_mode", f.payMode("Paytm")).placeOrder;
        OutletFixture.rowWithText(po.getView().findViewById(R.id.rvdish), R.id.tvdishname, "Coffee").findViewById(R.id.lladd).performClick();
        idle();
        po.getView().findViewById(R.id.btnpay).performClick();
        Dialog pay = dialog();
        ((ChipCloud) pay.findViewById(R.id.chip_cloud)).setSelectedChip(modeIndex("Paytm"));
        pay.findViewById(R.id.btndone).performClick();
        Dialog[] found = new Dialog[1];
        // The QR dialog opens once the transaction has been created, so the test waits for it
        // among all shown dialogs.
        assertTrue(waitFor(() -> {
            for (Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs())
                if (d instanceof com.brileno.royalpos.dialog.PaytmDialog) found[0] = d;
            return found[0] != null;
        }));
        // The first transaction of this test's server, for the one Coffee: 60.00.
        JsonObject txn = server.store().list(PaymentRoutes.TRANSACTIONS).get(0);
        assertEquals("60.00", Store.str(txn, "amount"));
        Dialog qr = found[0];

        // Done before the customer has paid: the check finds the transaction unpaid and no order
        // is kept.
        qr.findViewById(R.id.btndone).performClick();          // not paid yet
        // Waits for the progress dialog shown during the check to close before reading the local
        // orders.
        waitFor(() -> M.pDialog == null || !M.pDialog.isShowing());
        assertTrue(localOrders().isEmpty());

        // Marks the transaction paid on the server, as the customer's payment would, so the next
        // check finds it paid.
        f.post("stub_gateway_pay", "transaction_id", Store.str(txn, "id"));
        qr.findViewById(R.id.btndone).performClick();
        assertTrue(waitFor(() -> !server.store().ofOutlet(Store.ORDERS, f.rid).isEmpty()));
        JsonObject order = server.store().ofOutlet(Store.ORDERS, f.rid).get(0);
        // The kept order's txn_id holds the gateway name, and its pay_mode is the outlet's Paytm
        // mode.
        assertTrue(Store.str(order, "txn_id").contains("paytm_upi"));
        assertEquals(f.payMode("Paytm"), Store.str(order, "pay_mode"));
    }

    /**
     * The outlet's switches set in the vendor's panel, stored by the cashier's login from the
     * dashboard's Start order tile: the counter screen that follows.
     */
    private HomeActivity cashierAtCounter(String... settings) throws Exception {
        // Puts restaurant_id and rid in front of the caller's key-value pairs, the same layout
        // OutletFixture.outlet uses.
        String[] kv = new String[settings.length + 2];
        kv[0] = "restaurant_id";
        kv[1] = f.rid;
        System.arraycopy(settings, 0, kv, 2, settings.length);
        // The settings are stored on the server before the cashier login below, whose reply gives
        // them to the app.
        f.post("stub_outlet_settings", kv);
        // this device's id, which the cashier login sends
        android.provider.Settings.Secure.putString(f.context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "counter02");
        // MainActivity was started by the fixture's earlier login. Its intent is still in the
        // started-activity queue, so next(...) finds it there.
        MainActivity main = next(MainActivity.class);
        OutletFixture.rowWithText(main.findViewById(R.id.rvmenu), R.id.title, main.getString(R.string.item_start_order))
                .findViewById(R.id.llrow).performClick();
        // The Start order tile leads to the cashier list, where Asha, the cashier the fixture
        // created, is picked.
        WaiterListActivity cashiers = next(WaiterListActivity.class);
        OutletFixture.rowWithText(cashiers.findViewById(R.id.rvwaiter), R.id.tvnm, "Asha").findViewById(R.id.llwaiter).performClick();
        HomeActivity home = next(HomeActivity.class);
        // Runs anything HomeActivity posted at start-up before the caller reaches its placeOrder
        // fragment.
        idle();
        return home;
    }

    /** Two dishes tapped, the customer's phone, Pay in the mode. */
    private void pay(PlaceOrder po, String mode) {
        // Coffee and Tea again make 100, the amount paidAndStored expects of every gateway
        // transaction.
        RecyclerView rv = po.getView().findViewById(R.id.rvdish);
        for (String d : new String[]{"Coffee", "Tea"}) {
            OutletFixture.rowWithText(rv, R.id.tvdishname, d).findViewById(R.id.lladd).performClick();
            idle();
        }
        ((EditText) po.getView().findViewById(R.id.etcustphone)).setText("9800000009");
        po.getView().findViewById(R.id.btnpay).performClick();
        // Unlike dialog(), shown(...) picks a TokenPayDialog that is showing now, whichever dialog
        // came last.
        Dialog pay = shown(com.brileno.royalpos.dialog.TokenPayDialog.class);
        ((ChipCloud) pay.findViewById(R.id.chip_cloud)).setSelectedChip(modeIndex(mode));
        pay.findViewById(R.id.btndone).performClick();
    }

    private static <T extends Dialog> T gateway(Class<T> type) throws Exception {
        // The gateway dialog opens only after its request returns, so the test waits for it and
        // then fetches it again.
        assertTrue(waitFor(() -> shown(type) != null));
        return shown(type);
    }

    /** The customer pays the latest transaction; the dialog's check finds it paid and the order is stored. */
    private JsonObject paidAndStored(Dialog gateway, int ordersBefore) throws Exception {
        List<JsonObject> txns = server.store().list(PaymentRoutes.TRANSACTIONS);
        // The newest transaction, so the second payment of a test finds its own transaction and
        // not the first one.
        JsonObject txn = txns.get(txns.size() - 1);
        f.post("stub_gateway_pay", "transaction_id", Store.str(txn, "id"));
        gateway.findViewById(R.id.btndone).performClick();
        // ordersBefore is the count of orders already kept, 0 or 1; the new order must raise it by
        // exactly one, both on the server and on the device.
        assertTrue(waitFor(() -> server.store().ofOutlet(Store.ORDERS, f.rid).size() == ordersBefore + 1));
        assertEquals(ordersBefore + 1, localOrders().size());
        // Coffee 60 + Tea 40 from pay(...).
        assertEquals("100.00", Store.str(txn, "amount"));
        return txn;
    }

    /** The device row of the POS settings (home drawer), its chooser and the row picked. */
    private void chooseDevice(HomeActivity home, int rowId, int pick) throws Exception {
        // The print-settings entry of the home drawer opens PrinterSettings, which holds the
        // payment-device rows.
        View entry = OutletFixture.rowWithText(home.findViewById(R.id.list_view), R.id.title, home.getString(R.string.item_print_setting));
        entry.findViewById(R.id.llrow).performClick();
        com.brileno.royalpos.print.PrinterSettings settings = next(com.brileno.royalpos.print.PrinterSettings.class);
        settings.findViewById(rowId).performClick();
        Dialog chooser = dialog();
        android.widget.ListView lv = chooser.findViewById(R.id.lv);
        // The row view is built from the ListView's adapter, not laid out by the list, and its ll
        // is clicked to pick it.
        lv.getAdapter().getView(pick, null, lv).findViewById(R.id.ll).performClick();
        chooser.findViewById(R.id.btncontinue).performClick();
    }

    @Test
    public void paytmRequestAndPhonePeCollectGoToTheCustomersPhone() throws Exception {
        // PhonePe gets its own payment type, so that it has a mode to be mapped to.
        f.post("add_payment_type", "restaurant_id", f.rid, "pay_mode_type", "PhonePe");
        // Paytm payment requests and PhonePe collect are both on, so each is sent as a request to
        // the customer's phone rather than shown as a QR code.
        PlaceOrder po = cashierAtCounter("paytm_enable", "true", "paymentrequest_status", "true",
                "paymentrequest_payment_mode", f.payMode("Paytm"), "phonepe_enable", "true",
                "phonepe_mapped_pay_mode", f.payMode("PhonePe")).placeOrder;

        pay(po, "Paytm");
        // Zero orders are kept before the first payment and one before the second, which is why
        // the second call passes 1.
        JsonObject request = paidAndStored(gateway(com.brileno.royalpos.dialog.PaytmDialog.class), 0);
        assertEquals("paytm_paymentrequest", Store.str(request, "gateway"));
        assertEquals("9800000009", Store.str(request, "phone_no"));
        // The order kept on the device names the gateway in its txn_id.
        assertTrue(localOrders().get(0).getString("txn_id").contains("paytm_paymentrequest"));

        pay(po, "PhonePe");
        JsonObject collect = paidAndStored(gateway(com.brileno.royalpos.dialog.OnlineTransDialog.class), 1);
        assertEquals("phonepe_collect", Store.str(collect, "gateway"));
        assertEquals("9800000009", Store.str(collect, "phone_no"));
        JSONObject order = localOrders().get(1);
        assertEquals(f.payMode("PhonePe"), order.getString("pay_mode"));
        // For PhonePe, the txn_id holds the transaction's reference from the server.
        assertTrue(order.getString("txn_id").contains(Store.str(collect, "reference")));
    }

    @Test
    public void pineLabsSaleGoesToTheTerminalChosenInTheSettings() throws Exception {
        f.post("add_payment_type", "restaurant_id", f.rid, "pay_mode_type", "Pine Labs");
        // Two terminals are listed; chooseDevice picks the second of them.
        HomeActivity home = cashierAtCounter("pinelabs_enable", "true", "pinelabs_mapped_pay_mode", f.payMode("Pine Labs"),
                "pinelabs_device_extra", "[{\"imei\":\"IM1\",\"merchant_store_pos_code\":\"POS1\"},"
                        + "{\"imei\":\"IM2\",\"merchant_store_pos_code\":\"POS2\"}]");
        // Row 1 of the device chooser: IM2 / POS2.
        chooseDevice(home, R.id.llpinelabdevice, 1);
        pay(home.placeOrder, "Pine Labs");
        // the terminal's payment type: Card
        Dialog type = gateway(com.brileno.royalpos.dialog.placeorder.ChoosePineLabDialog.class);
        android.widget.ListView lv = type.findViewById(R.id.lv);
        // Row 1 of the payment-type list; the transaction below records it as "1".
        lv.getAdapter().getView(1, null, lv).findViewById(R.id.ll).performClick();
        type.findViewById(R.id.btncontinue).performClick();

        JsonObject txn = paidAndStored(gateway(com.brileno.royalpos.dialog.PinelabDialog.class), 0);
        assertEquals("IM2", Store.str(txn, "imei"));
        assertEquals("POS2", Store.str(txn, "merchant_store_pos_code"));
        assertEquals("1", Store.str(txn, "allowed_payement_type"));
        // The order's txn_id equals the PlutusTransactionReferenceID the server holds for the
        // transaction.
        assertEquals(Store.str(txn, "PlutusTransactionReferenceID"), localOrders().get(0).getString("txn_id"));
    }

    @Test
    public void pineLabsSaleWithNoTerminalChosenAsksForOneFirst() throws Exception {
        f.post("add_payment_type", "restaurant_id", f.rid, "pay_mode_type", "Pine Labs");
        // One terminal is listed, but none is chosen in the settings.
        HomeActivity home = cashierAtCounter("pinelabs_enable", "true", "pinelabs_mapped_pay_mode", f.payMode("Pine Labs"),
                "pinelabs_device_extra", "[{\"imei\":\"IM1\",\"merchant_store_pos_code\":\"POS1\"}]");
        pay(home.placeOrder, "Pine Labs");
        // With no terminal chosen, a terminal chooser and then the payment-type chooser appear in
        // turn, and row 0 is taken in each.
        for (Class<? extends Dialog> chooser : java.util.Arrays.asList(com.brileno.royalpos.dialog.placeorder.PaytmTerminalDialog.class,
                com.brileno.royalpos.dialog.placeorder.ChoosePineLabDialog.class)) {
            Dialog d = gateway(chooser);
            android.widget.ListView lv = d.findViewById(R.id.lv);
            lv.getAdapter().getView(0, null, lv).findViewById(R.id.ll).performClick();
            d.findViewById(R.id.btncontinue).performClick();
        }
        JsonObject txn = paidAndStored(gateway(com.brileno.royalpos.dialog.PinelabDialog.class), 0);
        // The only listed terminal is the one charged.
        assertEquals("IM1", Store.str(txn, "imei"));
    }

    @Test
    public void pineLabsSaleWithNoTerminalListedIsRefused() throws Exception {
        f.post("add_payment_type", "restaurant_id", f.rid, "pay_mode_type", "Pine Labs");
        // No terminal list is given at all, so the sale has no device to go to.
        HomeActivity home = cashierAtCounter("pinelabs_enable", "true", "pinelabs_mapped_pay_mode", f.payMode("Pine Labs"));
        pay(home.placeOrder, "Pine Labs");
        // Runs the looper so the toast is shown before it is read.
        idle();
        // The refusal is the no_device toast, and no order is kept.
        assertEquals(f.context.getString(R.string.no_device), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(localOrders().isEmpty());
    }

    /** Mosambee on, its one device (mos-7) chosen in the settings, and a counter sale paid by Mosambee: the device's payment dialog. */
    private Dialog mosambeeSaleOnItsDevice() throws Exception {
        // Mosambee gets its own payment type, so that it has a mode to be mapped to.
        f.post("add_payment_type", "restaurant_id", f.rid, "pay_mode_type", "Mosambee");
        HomeActivity home = cashierAtCounter("mosambee_enable", "true", "mosambee_mapped_pay_mode", f.payMode("Mosambee"),
                "mosambee_devices", "[{\"username\":\"mos-7\"}]");
        // Row 0, the only device: mos-7.
        chooseDevice(home, R.id.llmosambeedevice, 0);
        pay(home.placeOrder, "Mosambee");
        // The Mosambee sale is shown in the same PinelabDialog class as Pine Labs.
        return gateway(com.brileno.royalpos.dialog.PinelabDialog.class);
    }

    @Test
    public void mosambeeSaleIsCheckedOnTheChosenDevice() throws Exception {
        Dialog d = mosambeeSaleOnItsDevice();
        // The dialog is headed Mosambee and has an empty title.
        assertEquals("Mosambee", ((TextView) d.findViewById(R.id.tvheading)).getText().toString());
        assertEquals("", ((TextView) d.findViewById(R.id.tvtitle)).getText().toString());
        JsonObject txn = paidAndStored(d, 0);
        // The transaction goes to the chosen device's username.
        assertEquals("mos-7", Store.str(txn, "username"));
        assertTrue(localOrders().get(0).getString("txn_id").contains("mosambee"));
    }

    /** A Mosambee sale paid at the device while the dialog is left open: its own check after six minutes finds it paid. */
    @Test
    public void mosambeeSaleLeftOpenIsFoundPaidByTheCheckAfterSixMinutes() throws Exception {
        // The dialog is left open; nothing in it is pressed.
        mosambeeSaleOnItsDevice();
        List<JsonObject> txns = server.store().list(PaymentRoutes.TRANSACTIONS);
        // The sale is paid on the server, as if done at the device.
        f.post("stub_gateway_pay", "transaction_id", Store.str(txns.get(txns.size() - 1), "id"));
        // Moves the main looper's clock six minutes ahead, which runs the dialog's own delayed
        // check.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(6));
        // That check finds the sale paid and keeps the order, without any button being pressed.
        assertTrue(waitFor(() -> server.store().ofOutlet(Store.ORDERS, f.rid).size() == 1));
        assertTrue(localOrders().get(0).getString("txn_id").contains("mosambee"));
    }

    // ---------------------------------------------------------------- loyalty and coupons

    @Test
    public void membershipCardIssuedForANewCustomer() throws Exception {
        // The screen is built directly, with no login or counter screen in front of it.
        AddCardMemberShip add = Robolectric.buildActivity(AddCardMemberShip.class).setup().get();
        ((EditText) add.findViewById(R.id.etname)).setText("Meera");
        ((EditText) add.findViewById(R.id.etphone)).setText("9800000002");
        ((EditText) add.findViewById(R.id.etcardno)).setText("M-77");
        add.findViewById(R.id.btnsave).performClick();
        // The screen finishes once the card is saved, so the test waits for that before reading
        // the store.
        assertTrue(waitFor(add::isFinishing));
        JsonObject card = server.store().find(CustomerRoutes.CARDS, "card_number", "M-77");
        assertNotNull(card);
        // The card is linked to a customer record that carries the name that was typed.
        assertEquals("Meera", Store.str(server.store().byId(CustomerRoutes.CUSTOMERS, Store.str(card, "customer_id")), "name"));
    }

    /**
     * Reelo on in the vendor's panel (stored by the cashier's login), a customer who earned 100 points on an earlier bill of
     * 1000 at 0.1 point per unit; the counter bill for that customer opens the Reelo dialog.
     */
    private ReeloDialog reeloAtPay(String phone) throws Exception {
        // 0.1 point per currency unit, so the earlier bill of 1000 below earns 1000 x 0.1 = 100
        // points.
        PlaceOrder po = cashierAtCounter("reelo_enable", "true", "points_per_one_currency", "0.1").placeOrder;
        JsonObject cust = new JsonObject(), t = new JsonObject(), bill = new JsonObject();
        cust.addProperty("name", "Kiran");
        cust.addProperty("mobile", phone);
        t.addProperty("number", "OLD-1");
        t.addProperty("amount", "1000");
        // The bill is posted under the outlet's rid as its customer_key.
        bill.addProperty("customer_key", f.rid);
        bill.add("customer", cust);
        bill.add("transaction", t);
        // Sent as JSON, not form fields, because the body nests the customer and the transaction.
        f.postJson("reelo_add_award_points_to_customer_by_fetching_bill", bill);
        for (String d : new String[]{"Coffee", "Tea"}) {
            OutletFixture.rowWithText(po.getView().findViewById(R.id.rvdish), R.id.tvdishname, d).findViewById(R.id.lladd).performClick();
            idle();
        }
        ((EditText) po.getView().findViewById(R.id.etcustphone)).setText(phone);
        po.getView().findViewById(R.id.btnpay).performClick();
        ReeloDialog reelo = shown(ReeloDialog.class);
        // The member lookup is asynchronous, so the test waits for the loyalty panel to show
        // before returning.
        assertTrue(waitFor(() -> reelo.findViewById(R.id.llloyalty).getVisibility() == View.VISIBLE));
        return reelo;
    }

    private static <T extends Dialog> T shown(Class<T> type) {
        // The last showing dialog of that type, or null when none is showing, so callers can poll
        // it inside waitFor.
        T found = null;
        for (Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs())
            if (type.isInstance(d) && d.isShowing()) found = type.cast(d);
        return found;
    }

    /** 30 points applied in the Reelo dialog, the OTP sent to {@code phone} typed and verified, and the bill paid and stored. */
    private void thirtyPointsRedeemedAndPaid(ReeloDialog reelo, String phone) throws Exception {
        ((EditText) reelo.findViewById(R.id.etpoints)).setText("30");
        // Applying points sends an OTP; the second step shows once that request returns.
        reelo.findViewById(R.id.btnapplyloyalty).performClick();
        assertTrue(waitFor(() -> reelo.findViewById(R.id.llstep2).getVisibility() == View.VISIBLE));
        // The OTP is read from the server's store for that contact number, as the member would
        // read it on their phone.
        String otp = Store.str(server.store().find(LoyaltyRoutes.OTPS, "contact_number", phone), "otp");
        ((EditText) reelo.findViewById(R.id.etotp)).setText(otp);
        otpVerifiedAndPaid(reelo);
    }

    /** The OTP typed in the Reelo dialog verified, and the bill paid and stored. */
    private void otpVerifiedAndPaid(ReeloDialog reelo) throws Exception {
        // A verified OTP leads on to the pay dialog, whose Done then keeps the bill.
        reelo.findViewById(R.id.btnverifyotp).performClick();
        assertTrue(waitFor(() -> shown(com.brileno.royalpos.dialog.TokenPayDialog.class) != null));
        shown(com.brileno.royalpos.dialog.TokenPayDialog.class).findViewById(R.id.btndone).performClick();
        // Waits until the server holds the order before the caller reads points or local orders.
        assertTrue(waitFor(() -> !server.store().ofOutlet(Store.ORDERS, f.rid).isEmpty()));
    }

    private String points(String phone) {
        // The member's points are stored as a string with two decimals, such as 70.00.
        return Store.str(server.store().find(LoyaltyRoutes.MEMBERS, "contact_number", phone), "points");
    }

    @Test
    public void reeloPointsRedeemedOnTheBillLowerStoredPoints() throws Exception {
        ReeloDialog reelo = reeloAtPay("9811111111");
        thirtyPointsRedeemedAndPaid(reelo, "9811111111");
        // 100 - 30 redeemed = 70.00 points left.
        assertEquals("70.00", points("9811111111"));
        JSONObject order = localOrders().get(0);
        // Here the 30 points take 30 off the bill of 100, leaving 70.
        assertEquals(70.0, Double.parseDouble(order.getString("grand_total")), 0.001);
        assertTrue(order.getString("reelo_redemption").contains("30"));
    }

    /** The search box edited after the lookup: the OTP and its check are for the member whose points were shown. */
    @Test
    public void reeloPointsAfterTheSearchBoxIsEditedGoToTheSearchedMember() throws Exception {
        ReeloDialog reelo = reeloAtPay("9811111115");
        ((EditText) reelo.findViewById(R.id.etsearch)).setText("9811111199");
        thirtyPointsRedeemedAndPaid(reelo, "9811111115");
        assertEquals("70.00", points("9811111115"));
    }

    /** Reelo's minimum bill for redemption set in the vendor's panel: a bill under it shows the points and no Apply. */
    @Test
    public void reeloPointsWaitForTheMinimumBill() throws Exception {
        // The minimum bill is stored before reeloAtPay's cashier login, so the app already knows
        // it when the bill of 100 (under 500) is opened.
        f.post("stub_outlet_settings", "restaurant_id", f.rid, "reelo_min_bill_for_redemption", "500");
        ReeloDialog reelo = reeloAtPay("9811111112");
        assertEquals(View.GONE, reelo.findViewById(R.id.btnapplyloyalty).getVisibility());
    }

    /** A Reelo member with points is offered the points field and asked for no name or phone (those are for a number with nothing to redeem). */
    @Test
    public void reeloMemberWithPointsIsAskedNoNameOrPhone() throws Exception {
        ReeloDialog reelo = reeloAtPay("9811111114");
        // isShown also requires every parent to be visible, not just the view itself.
        assertTrue(reelo.findViewById(R.id.etpoints).isShown());
        assertTrue(!reelo.findViewById(R.id.etname).isShown() && !reelo.findViewById(R.id.etphone).isShown());
    }

    /** A Reelo coupon of 10 % on one Paneer tikka, redeemed with its OTP on a line of two: 20.00 off 400.00, two units stored, booked under the Reelo offer. */
    @Test
    public void reeloItemCouponTakesItsPercentOffItsDishUnderTheReeloOffer() throws Exception {
        // The Reelo offer the order is booked under, found again below by its name.
        f.post("stub_loyalty_offer", "restaurant_id", f.rid, "offer_type", "reelo_offer", "name", "Reelo");
        f.post("add_item", "restaurant_id", f.rid, "cuisine_id", f.categoryId, "dish_name", "Paneer tikka", "price", "200", "sold_by", "each");
        String paneer = Store.str(server.store().find(Store.ITEMS, "dish_name", "Paneer tikka"), "id");
        f.post("stub_loyalty_coupon", "partner", "reelo", "restaurant_id", f.rid, "contact_number", "9811111113", "coupon_code", "PT10",
                "coupon_name", "Paneer 10", "discount_on", "item", "discount_type", "percentage", "discount_value", "10",
                "products", "[{\"_id\":" + paneer + ",\"quantity\":1}]");
        PlaceOrder po = cashierAtCounter("reelo_enable", "true").placeOrder;
        OutletFixture.rowWithText(po.getView().findViewById(R.id.rvdish), R.id.tvdishname, "Paneer tikka").findViewById(R.id.lladd).performClick();
        idle();
        // A second tap makes a line of two Paneer tikka: 2 x 200 = 400.
        OutletFixture.rowWithText(po.getView().findViewById(R.id.rvdish), R.id.tvdishname, "Paneer tikka").findViewById(R.id.lladd).performClick();
        idle();
        ((EditText) po.getView().findViewById(R.id.etcustphone)).setText("9811111113");
        po.getView().findViewById(R.id.btnpay).performClick();
        ReeloDialog reelo = shown(ReeloDialog.class);
        // The coupon list comes with the member data, so the test waits for that panel before
        // picking the first offer chip.
        assertTrue(waitFor(() -> reelo.findViewById(R.id.lldata).getVisibility() == View.VISIBLE));
        ((com.brileno.royalpos.ui.chips.ChipCloud) reelo.findViewById(R.id.ccoffer)).setSelectedChip(0);
        reelo.findViewById(R.id.btnapply).performClick();
        assertTrue(waitFor(() -> reelo.findViewById(R.id.llstep2).getVisibility() == View.VISIBLE));
        ((EditText) reelo.findViewById(R.id.etotp)).setText(Store.str(server.store().find(LoyaltyRoutes.OTPS, "contact_number", "9811111113"), "otp"));
        otpVerifiedAndPaid(reelo);
        JSONObject order = localOrders().get(0);
        // 10 % of one unit at 200 is 20 off, so 400 - 20 = 380.
        assertEquals(380.0, Double.parseDouble(order.getString("grand_total")), 0.001);
        assertEquals("400.00", order.getString("total_amt"));   // the Subtotal before the coupon
        int units = 0;
        // Units are added over all lines, so two units are counted whether they stay on one line
        // or are split into two.
        for (int i = 0; i < order.getJSONArray("order").length(); i++) units += order.getJSONArray("order").getJSONObject(i).getInt("quantity");
        assertEquals(2, units);
        assertEquals("Reelo", order.getString("offer_name"));
        // The order's offer_id matches the id of the Reelo offer in the server's store.
        assertEquals(Store.str(server.store().find(Store.OFFERS, "name", "Reelo"), "id"), order.getString("offer_id"));
    }

    @Test
    public void reeloPointsAreCappedAtTheBalanceAndAWrongOtpRedeemsNothing() throws Exception {
        ReeloDialog reelo = reeloAtPay("9811111112");
        EditText et = reelo.findViewById(R.id.etpoints);
        et.setText("500");
        // The field lowers 500 to the member's balance of 100 and shows it as 100.0.
        assertEquals("100.0", et.getText().toString());
        reelo.findViewById(R.id.btnapplyloyalty).performClick();
        assertTrue(waitFor(() -> reelo.findViewById(R.id.llstep2).getVisibility() == View.VISIBLE));
        ((EditText) reelo.findViewById(R.id.etotp)).setText("0");
        reelo.findViewById(R.id.btnverifyotp).performClick();
        // Waits for the verify request's progress dialog to close before checking the result.
        waitFor(() -> M.pDialog == null || !M.pDialog.isShowing());
        assertTrue(reelo.isShowing());
        // A failed check keeps the Reelo dialog open and leaves all 100 points in place.
        assertEquals("100.00", points("9811111112"));
    }
}
