/*
 * Robolectric tests that drive a cashier's counter against an in-process backend. Each test starts
 * a BackendServer, points the app's static base URL at it, and sets the device id that the login
 * sends. It then builds an outlet with OutletFixture, logs cashier Asha in by PIN, types the
 * opening balance and taps entries in the home drawer. Results are checked on the screens (end
 * day, balance summary, reports, the text sent to print) and in the server's store (cash flows,
 * daily balances, deposits). Tests that set up a bill printer put Globals.deviceType back to 0 in
 * a finally block, because that static value would otherwise carry into later tests.
 */
package com.brileno.royalpos;

import static com.brileno.royalpos.OutletFixture.dialog;
import static com.brileno.royalpos.OutletFixture.next;
import static com.brileno.royalpos.OutletFixture.rowWithText;
import static com.brileno.royalpos.OutletFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brileno.royalpos.dialog.CashDenominationDialog;
import com.brileno.royalpos.dialog.CashierSummaryDialog;
import com.brileno.royalpos.dialog.OpeningBalDialog;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.OfferHelper;
import com.brileno.royalpos.ordermaster.BalanceSummaryActivity;
import com.brileno.royalpos.ordermaster.report.ReportDetailActivity;
import com.brileno.royalpos.ordermaster.report.ReportListActivity;
import com.brileno.royalpos.print.PrintActivity;
import com.brileno.royalpos.print.PrintMainActivity;
import com.brileno.royalpos.print.PrinterSettings;
import com.brileno.royalpos.universalprinter.Globals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.BackendServer;
import backend.CashRoutes;
import backend.StaffRoutes;
import backend.Store;

/**
 * Cash in and out, end of day and bank deposit from the home drawer of the counter the cashier reaches by her PIN (the opening
 * balance asked at her login while no balance is open): cash in / out, end of day with its cashier summary and cash count by denomination, and the
 * simple and date-wise (advance) bank deposits.
 */
@RunWith(RobolectricTestRunner.class)
public class CashJobsTest {
    /**
     * A new server is started for each test in setUp and stopped in tearDown.
     */
    BackendServer server;
    /**
     * Set either by home() or directly by a test. Its rid, waiterId and categoryId are the keys
     * used to post to the server and to query its store.
     */
    OutletFixture f;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(0);
        // AppConst.BASE_URL is static, so it must be set before any activity starts; after that,
        // every request the app makes in this test goes to this server.
        AppConst.BASE_URL = server.baseUrl();
        // this device's id, which the cashier login sends
        android.provider.Settings.Secure.putString(org.robolectric.RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "till01");
    }

    @After
    public void tearDown() {
        // Stops this test's server, so the next test's setUp starts against its own.
        server.stop();
    }

    /** The cashier's counter with her day's opening balance, from the app's start. */
    private HomeActivity home(String opening, String... settings) throws Exception {
        // Room for four fixed entries plus the caller's settings; with two settings the array
        // holds six entries, the caller's at positions 4 and 5.
        String[] kv = new String[settings.length + 4];
        // The first four entries always turn the cash drawer and the cashier PIN check on. The
        // caller's settings come after them as key, value pairs, so they must be given in pairs.
        System.arraycopy(new String[]{"cash_drawer", "on", "check_pin_cashier", "true"}, 0, kv, 0, 4);
        System.arraycopy(settings, 0, kv, 4, settings.length);
        // The outlet has to exist on the server before the dashboard's Start order is tapped in
        // ashaAtTheCounterWith.
        f = new OutletFixture(server).outlet("Corner Cafe", kv);
        return ashaAtTheCounterWith(opening);
    }

    /** Taps the home drawer's entry with the given title. */
    private static void drawer(HomeActivity home, int title) {
        // Finds the drawer row whose title text equals the string resource. The title is the
        // assertion message, so a missing entry names itself in the failure.
        View row = rowWithText(home.findViewById(R.id.list_view), R.id.title, home.getString(title));
        assertNotNull(home.getString(title), row);
        // The click goes to the row's llrow view rather than to the row itself.
        row.findViewById(R.id.llrow).performClick();
    }

    /** The opening balance the drawer asks for while the day has none. */
    private void openingBalance(String amount) throws Exception {
        // Waits until the newest dialog is the opening balance dialog and is actually showing,
        // since it only appears after the PIN has been handled.
        assertTrue(waitFor(() -> dialog() instanceof OpeningBalDialog && dialog().isShowing()));
        OpeningBalDialog d = (OpeningBalDialog) dialog();
        ((EditText) d.findViewById(R.id.etopeningbal)).setText(amount);
        d.findViewById(R.id.btnsubmit).performClick();
        // Waits until the dialog's isUpdate flag turns true, so callers do not look for
        // HomeActivity before the dialog has finished its update.
        assertTrue(waitFor(() -> d.isUpdate));
    }

    /**
     * Expects the next screen to be AddCashFlow opened with the given action, such as "cashout" or
     * "cashin". It types the amount, submits, waits for exactly one new cash-flow record on the
     * server and returns the screen for further taps.
     */
    private AddCashFlow cash(String action, String amount) throws Exception {
        AddCashFlow screen = next(AddCashFlow.class);
        assertEquals(action, screen.getIntent().getAction());
        // Counted before submitting, so the wait below looks for exactly one record more than were
        // already stored.
        int before = server.store().list(CashRoutes.CASH_FLOWS).size();
        ((EditText) screen.findViewById(R.id.etamt)).setText(amount);
        screen.findViewById(R.id.btnsubmit).performClick();
        assertTrue(waitFor(() -> server.store().list(CashRoutes.CASH_FLOWS).size() == before + 1));
        return screen;
    }

    private static String text(android.app.Activity a, int id) {
        // Reads a TextView's current text as a String; any view id that is not a TextView fails
        // with a ClassCastException.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void openingAndCashOutShowInTheEndDayCountWhichClosesTheDay() throws Exception {
        HomeActivity home = home("500");
        drawer(home, R.string.item_cash_out);
        AddCashFlow out = cash("cashout", "120");
        // Opens the list of the day's cash-out entries in a dialog. Its adapter is filled later,
        // so the test waits for the single 120 entry.
        out.findViewById(R.id.tvviewex).performClick();                // the day's cash-out entries
        RecyclerView expenses = dialog().findViewById(R.id.rvexpense);
        assertTrue(waitFor(() -> expenses.getAdapter() != null && expenses.getAdapter().getItemCount() == 1));
        // While the day is open, the server keeps the opening balance formatted with two decimals.
        assertEquals("500.00", Store.str(StaffRoutes.openBalance(server.store(), f.rid), "opening_balance"));
        f.sale(f.item("Coffee", "50"), "Coffee", 2, 100, "Cash");

        drawer(home, R.string.item_end_day);
        EndDayActivity end = next(EndDayActivity.class);
        // The end day figures come from the server, so the test waits for them. Here 580 is the
        // 500 opening plus the 200 cash sale, less the 120 cash out.
        assertTrue(waitFor(() -> text(end, R.id.tvexpected).contains("580")));
        assertTrue(text(end, R.id.tvopening).contains("500"));
        assertTrue(text(end, R.id.tvcashout).contains("120"));

        ((EditText) end.findViewById(R.id.etbal)).setText("570");
        // The difference is counted minus expected: 570 − 580 = −10.
        assertTrue(text(end, R.id.tvdifference).startsWith("-10"));
        ((EditText) end.findViewById(R.id.etreason)).setText("short change");
        end.findViewById(R.id.btnsubmit).performClick();
        BalanceSummaryActivity summary = next(BalanceSummaryActivity.class);
        TextView closing = summary.findViewById(R.id.tvclosing);
        // The closing balance is filled in after the summary loads, formatted as 570.00.
        assertTrue(waitFor(() -> closing.getText().toString().equals("570.00")));
        // The label is the first child of the view that holds the closing figure.
        assertEquals(summary.getString(R.string.txt_closing_balance), ((TextView) ((ViewGroup) closing.getParent()).getChildAt(0)).getText());
        // Closing the day removes the open balance on the server.
        assertEquals(null, StaffRoutes.openBalance(server.store(), f.rid));
        // The closing balance is kept on the outlet's first daily balance record.
        assertEquals("570.00", Store.str(server.store().ofOutlet(Store.DAILY_BALANCES, f.rid).get(0), "closing_balance"));
    }

    /** Cash in is sent with no payment mode: its screen offers none to pick (a mode picked there was dropped). */
    @Test
    public void cashInOffersNoPaymentMode() throws Exception {
        HomeActivity home = home("100");
        drawer(home, R.string.item_cash_in);
        // The payment mode chips exist in the layout but are not shown for cash in.
        assertFalse(next(AddCashFlow.class).findViewById(R.id.chip_cloud).isShown());
    }

    @Test
    public void cashInRaisesTheExpectedCash() throws Exception {
        HomeActivity home = home("100");
        drawer(home, R.string.item_cash_in);
        cash("cashin", "40");
        drawer(home, R.string.item_end_day);
        EndDayActivity end = next(EndDayActivity.class);
        // Expected cash is 100 opening plus 40 cash in, so 140.
        assertTrue(waitFor(() -> text(end, R.id.tvexpected).contains("140")));
        // each figure beside its label; the retry button only without the day's figures
        assertEquals(end.getString(R.string.gcf_child1), ((TextView) ((ViewGroup) end.findViewById(R.id.tvcashin).getParent()).getChildAt(0)).getText());
        // Once the day's figures have loaded, the retry button stays hidden.
        assertFalse(end.findViewById(R.id.btntryagain).isShown());
    }

    /** End day from the drawer, the expected cash counted and submitted: the day's summary. */
    private BalanceSummaryActivity closedDay(HomeActivity home, String cash) throws Exception {
        drawer(home, R.string.item_end_day);
        EndDayActivity end = next(EndDayActivity.class);
        // Waits for an expected figure that contains the given amount, then types that same amount
        // as counted, so the day closes with no difference.
        assertTrue(waitFor(() -> text(end, R.id.tvexpected).contains(cash)));
        ((EditText) end.findViewById(R.id.etbal)).setText(cash);
        end.findViewById(R.id.btnsubmit).performClick();
        // Returns the summary as soon as it starts; callers wait for whatever content they check.
        return next(BalanceSummaryActivity.class);
    }

    /** End day opened from the drawer and, once its Print shows, printed: the end day screen. */
    private EndDayActivity endDayPrinted(HomeActivity home) throws Exception {
        drawer(home, R.string.item_end_day);
        EndDayActivity end = next(EndDayActivity.class);
        // Print only becomes visible after the end day figures load, so clicking earlier would do
        // nothing.
        assertTrue(waitFor(() -> end.findViewById(R.id.btnprint).getVisibility() == View.VISIBLE));
        end.findViewById(R.id.btnprint).performClick();
        // Returns with the print confirmation dialog still open, for the caller to answer.
        return end;
    }

    /** With "Print items in end day report" on, the end day print lists the items sold. */
    @Test
    public void endDayPrintListsTheItemsSold() throws Exception {
        HomeActivity home = home("100");
        // Two cash sales of different items, so the print must list both names.
        f.sale(f.item("Coffee", "50"), "Coffee", 2, 100, "Cash");
        f.sale(f.item("Samosa", "50"), "Samosa", 3, 60, "Cash");
        // billPrinter leaves the printer settings open, so the end-day items switch can be flipped
        // right after the printer is saved.
        billPrinter(home).findViewById(R.id.swenddayitems).performClick();   // and the switch

        try {
            drawer(home, R.string.item_end_day);
            EndDayActivity end = next(EndDayActivity.class);
            assertTrue(waitFor(() -> end.findViewById(R.id.btnprint).getVisibility() == View.VISIBLE));
            end.findViewById(R.id.btnprint).performClick();
            // The text handed to the printer travels in the PrintActivity intent's EXTRA_TEXT.
            String print = next(PrintActivity.class).getIntent().getStringExtra(Intent.EXTRA_TEXT);
            assertTrue(print.contains("Coffee"));
            assertTrue(print.contains("Samosa"));
        } finally {
            // Runs even when an assertion fails, so the printer chosen in this test never reaches
            // the next one.
            Globals.deviceType = 0;
        }
    }

    /** The end day print confirmed as got ("Yes (Logout)"): the cashier is logged out. */
    @Test
    public void endDayPrintConfirmedLogsTheCashierOut() throws Exception {
        HomeActivity home = home("100");
        billPrinter(home).findViewById(R.id.swenddayitems).performClick();   // and the switch
        try {
            EndDayActivity end = endDayPrinted(home);
            // Before confirming, the cashier's waiter id is stored for this context.
            assertFalse(com.brileno.royalpos.model.M.getWaiterid(end).isEmpty());
            ((android.app.AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Logging out clears the stored waiter id to an empty string.
            assertTrue(waitFor(() -> com.brileno.royalpos.model.M.getWaiterid(end).isEmpty()));
        } finally {
            Globals.deviceType = 0;
        }
    }

    /** A cash entry in the cash mode opens the drawer on the bill printer. */
    @Test
    public void cashOutInCashOpensTheDrawer() throws Exception {
        HomeActivity home = home("100");
        billPrinter(home);
        try {
            drawer(home, R.string.item_cash_out);
            cash("cashout", "50");
            // With a bill printer set, a cash-mode entry sends only this drawer marker text to
            // print, with no bill content.
            assertEquals("$drawer$$drawer2$", next(PrintActivity.class).getIntent().getStringExtra(Intent.EXTRA_TEXT));
        } finally {
            Globals.deviceType = 0;
        }
    }

    /** With no bill printer a cash entry in the cash mode has no drawer to open and says nothing. */
    @Test
    public void cashOutInCashWithNoBillPrinterAsksForNoPrinter() throws Exception {
        HomeActivity home = home("100");
        drawer(home, R.string.item_cash_out);
        AddCashFlow out = cash("cashout", "50");
        // Without a printer the screen still finishes once the entry is saved.
        assertTrue(waitFor(out::isFinishing));
        // No "select printer" toast is shown in that case.
        assertFalse(org.robolectric.shadows.ShadowToast.showedToast(home.getString(R.string.select_printer)));
    }

    /** A bill printer, from the counter drawer's printer settings (which stay open for their switches). */
    private static PrinterSettings billPrinter(HomeActivity home) throws Exception {
        // Goes from the drawer's printer settings to the cash printer's setup and picks an
        // Ethernet device on the loopback address.
        drawer(home, R.string.item_print_setting);
        PrinterSettings ps = next(PrinterSettings.class);
        ps.findViewById(R.id.btn_cash_printer).performClick();
        PrintMainActivity pm = next(PrintMainActivity.class);
        pm.findViewById(R.id.deviceSelectEthernet).performClick();
        ((EditText) pm.findViewById(R.id.deviceIP)).setText("127.0.0.1");
        // Saving closes PrintMainActivity but leaves PrinterSettings open. Every caller resets
        // Globals.deviceType afterwards.
        pm.findViewById(R.id.saveAndClose).performClick();
        return ps;
    }

    /** After the day is closed, its summary's item print names each item's HSN code. */
    @Test
    public void closedDaySummaryPrintsTheItemsHsnCode() throws Exception {
        HomeActivity home = home("100");
        // The item is given its HSN code when it is added.
        f.post("add_item", "restaurant_id", f.rid, "cuisine_id", f.categoryId, "dish_name", "Kulfi", "price", "50", "hsn_no", "2106");
        // The new item's id is looked up in the store by its dish name; the sale is 2 × 50 in
        // cash.
        f.sale(Store.str(server.store().find(Store.ITEMS, "dish_name", "Kulfi"), "id"), "Kulfi", 2, 50, "Cash");
        billPrinter(home);
        try {
            // Counted cash 200 is the 100 opening plus the 100 sale.
            BalanceSummaryActivity summary = closedDay(home, "200");
            // The item print button only shows once the summary has loaded.
            assertTrue(waitFor(() -> summary.findViewById(R.id.btnprintItem).getVisibility() == View.VISIBLE));
            summary.findViewById(R.id.btnprintItem).performClick();
            // The print carries the code in the form "HSN: :.2106".
            assertTrue(next(PrintActivity.class).getIntent().getStringExtra(Intent.EXTRA_TEXT).contains("HSN: :.2106"));
        } finally {
            Globals.deviceType = 0;
        }
    }

    /** The closed day's summary sent on WhatsApp gives the day's opening time (the closing time took its place). */
    @Test
    public void closedDaySummaryOnWhatsappGivesTheOpeningTime() throws Exception {
        HomeActivity home = home("100");
        drawer(home, R.string.item_print_setting);
        PrinterSettings ps = next(PrinterSettings.class);
        ps.findViewById(R.id.llcountrycode).performClick();
        ((android.app.AlertDialog) dialog()).getListView().performItemClick(null, 0, 0);   // India, +91
        // Leaving the settings screen returns to the counter, and idle lets that finish before the
        // drawer is used.
        ps.onBackPressed();
        OutletFixture.idle();
        // A wait of more than a second means the closing time differs from the opening time, so a
        // message carrying the closing time would fail the check.
        Thread.sleep(1100);                                              // the day closes a second after it opened
        BalanceSummaryActivity summary = closedDay(home, "100");
        assertTrue(waitFor(() -> summary.findViewById(R.id.btnwhatsapp).getVisibility() == View.VISIBLE));
        summary.findViewById(R.id.btnwhatsapp).performClick();
        ((EditText) dialog().findViewById(R.id.etphone)).setText("9800000001");
        dialog().findViewById(R.id.btnsubmit).performClick();
        // Sending starts an activity whose data is a link. Its text parameter holds the summary
        // message.
        String url = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString();
        // Takes everything after "&text=" (6 characters) and URL-decodes it.
        String text = java.net.URLDecoder.decode(url.substring(url.indexOf("&text=") + 6), "UTF-8");
        // The opening time recorded on the server is the value the message must quote.
        String opened = Store.str(server.store().ofOutlet(Store.DAILY_BALANCES, f.rid).get(0), "op_time");
        // The decoded message is the failure text, so a mismatch shows what was sent.
        assertTrue(text, text.contains(summary.getString(R.string.opening_time) + " " + opened));
    }

    /** The closed day's summary: a country picked from its menu shows in the menu at once. */
    @Test
    public void countryPickedOnTheSummaryShowsInItsMenu() throws Exception {
        HomeActivity home = home("100");
        BalanceSummaryActivity summary = closedDay(home, "100");
        OutletFixture.idle();
        android.view.Menu menu = ((androidx.appcompat.widget.Toolbar) summary.findViewById(R.id.toolbar)).getMenu();
        // Opens the country picker from the summary's toolbar menu.
        menu.performIdentifierAction(R.id.item_country, 0);
        ((android.app.AlertDialog) dialog()).getListView().performItemClick(null, 1, 1);   // United States, +1
        // The menu title changes right away to the country-code label followed by ":+1".
        assertEquals(summary.getString(R.string.country_code) + ":+1", menu.findItem(R.id.item_country).getTitle().toString());
    }

    /** Start order, cashier Asha by her PIN, the day's opening balance: the counter. */
    private HomeActivity ashaAtTheCounterWith(String opening) throws Exception {
        // The PIN must come before the opening balance, because the balance dialog only appears
        // after the login.
        ashasPin();
        openingBalance(opening);
        return next(HomeActivity.class);
    }

    /** The dashboard's Start order, Asha and her PIN (the opening balance is asked next). */
    private void ashasPin() throws Exception {
        MainActivity main = next(MainActivity.class);
        // The dashboard's Start order opens the list of cashiers.
        rowWithText(main.findViewById(R.id.rvmenu), R.id.title, main.getString(R.string.item_start_order)).findViewById(R.id.llrow).performClick();
        WaiterListActivity cashiers = next(WaiterListActivity.class);
        rowWithText(cashiers.findViewById(R.id.rvwaiter), R.id.tvnm, "Asha").findViewById(R.id.llwaiter).performClick();
        // The PIN goes into the dialog that opens after Asha is picked.
        OutletFixture.typePin(dialog(), "1234");
    }

    /** A free offer item counts nothing in the closed day's item print, the HSN summary and the category and item report. */
    @Test
    public void freeOfferItemCountsNothingInTheItemHsnAndCategorySummaries() throws Exception {
        // The outlet is built here rather than through home(), so the items and the offer are
        // posted before Asha logs in.
        f = new OutletFixture(server).outlet("Corner Cafe", "cash_drawer", "on", "check_pin_cashier", "true");
        f.post("add_item", "restaurant_id", f.rid, "cuisine_id", f.categoryId, "dish_name", "Veg thali", "price", "60", "sold_by", "each", "hsn_no", "2106");
        f.post("add_item", "restaurant_id", f.rid, "cuisine_id", f.categoryId, "dish_name", "Sweet lassi", "price", "60", "sold_by", "each", "hsn_no", "0403");
        // The offer gives one Sweet lassi free when at least two Veg thali are bought, and the
        // free item is added automatically.
        f.post("stub_item_offer", "restaurant_id", f.rid, "name", "Thali treat", "paid_item_id", Store.str(server.store().find(Store.ITEMS, "dish_name", "Veg thali"), "id"),
                "paid_item_min_qty", "2", "free_item_id", Store.str(server.store().find(Store.ITEMS, "dish_name", "Sweet lassi"), "id"), "free_item_qty", "1", "auto_selection", "true");
        // a new app process starts with an empty cart
        AppConst.dishorederlist.clear();
        OfferHelper.offerItemList.clear();
        OfferHelper.offerIds.clear();
        HomeActivity home = ashaAtTheCounterWith("100");
        CounterSaleTest.tap(home.placeOrder, "Veg thali");
        // The second thali reaches the offer's minimum of 2, which adds the free lassi.
        CounterSaleTest.tap(home.placeOrder, "Veg thali");           // and the lassi free
        home.placeOrder.getView().findViewById(R.id.btnpay).performClick();
        OutletFixture.idle();
        ((EditText) dialog().findViewById(R.id.editText)).setText("120");
        dialog().findViewById(R.id.btndone).performClick();
        assertTrue(waitFor(() -> server.store().ofOutlet(Store.ORDERS, f.rid).size() == 1));
        billPrinter(home);
        try {
            // Counted cash 220 is the 100 opening plus the 120 bill.
            BalanceSummaryActivity summary = closedDay(home, "220");
            assertTrue(waitFor(() -> summary.findViewById(R.id.btnprintItem).getVisibility() == View.VISIBLE));
            summary.findViewById(R.id.btnprintItem).performClick();
            String print = next(PrintActivity.class).getIntent().getStringExtra(Intent.EXTRA_TEXT);
            // (?s) lets ".*" span lines. The print must show total sales of 120.00 and the lassi
            // with quantity 1 and amount 0.00.
            assertTrue(print, print.matches("(?s).*Total sales +120\\.00\n.*Sweet lassi +1 +0\\.00\n.*"));
            // Leaving the closed day's summary returns to the start screen, where the reports are
            // opened.
            summary.onBackPressed();                                  // the closed day left: the start screen
        } finally {
            Globals.deviceType = 0;
        }
        OutletDashboard dash = com.brileno.royalpos.ordermaster.report.ReportsTest.dashboard();
        rowWithText(dash.findViewById(R.id.rvmenu), R.id.title, dash.getString(R.string.item_reports)).findViewById(R.id.llrow).performClick();
        ReportListActivity reports = next(ReportListActivity.class);
        rowWithText(reports.findViewById(R.id.report_list), R.id.content, reports.getString(R.string.hsn_summary)).performClick();
        RecyclerView rows = next(ReportDetailActivity.class).findViewById(R.id.rvhsn);
        // One HSN row each for 2106 and 0403. The lassi's code 0403 must carry a tax value of
        // 0.00.
        assertTrue(waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 2));
        assertEquals("0.00", ((TextView) rowWithText(rows, R.id.tvhsn, "0403").findViewById(R.id.tvtaxvalue)).getText().toString());
        // nor in the category and item report, whose category total is the bill's 120.00
        rowWithText(reports.findViewById(R.id.report_list), R.id.content, reports.getString(R.string.report_category_item)).performClick();
        ReportDetailActivity catItem = next(ReportDetailActivity.class);
        RecyclerView items = catItem.findViewById(R.id.rvitem), cats = catItem.findViewById(R.id.rvcategory);
        // Waits for both the item and the category adapters before reading any row.
        assertTrue(waitFor(() -> items.getAdapter() != null && items.getAdapter().getItemCount() == 2 && cats.getAdapter() != null));
        assertEquals(AppConst.currency + "0.00", ((TextView) rowWithText(items, R.id.txtcustdishname, "Sweet lassi").findViewById(R.id.txtprice)).getText().toString());
        // The only category row totals the bill's 120.00, not 180.00.
        assertEquals(AppConst.currency + "120.00", ((TextView) OutletFixture.row(cats, 0).findViewById(R.id.txtprice)).getText().toString());
        rowWithText(reports.findViewById(R.id.report_list), R.id.content, reports.getString(R.string.report_item_wise_sales)).performClick();
        RecyclerView lines = next(ReportDetailActivity.class).findViewById(R.id.rv);
        assertTrue(waitFor(() -> lines.getAdapter() != null && lines.getAdapter().getItemCount() == 2));
        // In item-wise sales the free line is named with its quantity and priced 0.00.
        assertEquals(AppConst.currency + "0.00", ((TextView) rowWithText(lines, R.id.tvname, "Sweet lassi x 1").findViewById(R.id.tvprice)).getText().toString());
    }

    /** A bill paid from the customer's wallet card is the wallet's on the end day screen's sales by pay mode. */
    @Test
    public void walletBillShowsAsTheWalletOnTheEndDay() throws Exception {
        // The outlet has the wallet turned on and named "Wallet", the name expected later on the
        // end day screen.
        f = new OutletFixture(server).outlet("Corner Cafe", "cash_drawer", "on", "check_pin_cashier", "true",
                "wallet_status", "enable", "wallet_setting", "enable", "wallet_name", "Wallet");
        f.post("add_item", "restaurant_id", f.rid, "cuisine_id", f.categoryId, "dish_name", "Coffee", "price", "60", "sold_by", "each");
        f.post("add_customer", "outlet_id", f.rid, "name", "Ravi", "phone_no", "9800000001", "card_number", "C-1001");
        // The card record gives both the customer id and the membership id for the wallet top-up.
        com.google.gson.JsonObject card = server.store().find(backend.CustomerRoutes.CARDS, "card_number", "C-1001");
        // Loads 500 into the wallet, enough for the 60 coffee.
        f.post("add_wallet_balance", "customer_id", Store.str(card, "customer_id"), "customer_membership_id", Store.str(card, "id"),
                "amount", "500", "transaction_date_time", Store.now(), "outlet_id", f.rid, "user_id", f.waiterId, "payment_mode", f.payMode("Cash"));
        // Empties the static cart so the bill holds only this test's coffee.
        AppConst.dishorederlist.clear();
        HomeActivity home = ashaAtTheCounterWith("100");
        CounterSaleTest.tap(home.placeOrder, "Coffee");
        ((EditText) home.placeOrder.getView().findViewById(R.id.etcustphone)).setText("9800000001");
        home.placeOrder.getView().findViewById(R.id.btnpay).performClick();
        OutletFixture.idle();
        android.app.Dialog pay = dialog();
        com.brileno.royalpos.ui.chips.ChipCloud modes = pay.findViewById(R.id.chip_cloud);
        // Selecting the last chip opens a wallet dialog on top of the pay dialog, so dialog() now
        // returns the wallet dialog.
        modes.setSelectedChip(modes.getChildCount() - 1);            // the wallet, found by the bill's phone
        android.app.Dialog wallet = dialog();
        // The customer's details show once the lookup by phone has finished.
        assertTrue(waitFor(() -> wallet.findViewById(R.id.llcust).getVisibility() == View.VISIBLE));
        wallet.findViewById(R.id.btncontinue).performClick();
        // After the wallet step, the payment is finished on the original pay dialog.
        pay.findViewById(R.id.btndone).performClick();
        assertTrue(waitFor(() -> server.store().ofOutlet(Store.ORDERS, f.rid).size() == 1));
        drawer(home, R.string.item_end_day);
        EndDayActivity end = next(EndDayActivity.class);
        ViewGroup sales = end.findViewById(R.id.llsales);
        // Sales by pay mode holds a single row, the wallet's, and no Cash row.
        assertTrue(waitFor(() -> sales.getChildCount() == 1));
        assertEquals("Wallet", ((TextView) sales.getChildAt(0).findViewById(R.id.tvtext)).getText().toString());
    }

    /**
     * Cash rounding on for the outlet (up to 1.00) and for its Cash mode in the vendor's panel: a bill of
     * 137.40 is not rounded in Card, is rounded to 138.00 in Cash on the pay dialog, the bill and Today's orders,
     * and the end day expects the 138.00 taken.
     */
    @Test
    public void cashBillRoundedByTheCashModeIsTheCashTakenAtTheEndDay() throws Exception {
        // Outlet-level cash rounding to an interval of 1.00, with the settings the backend
        // expects.
        f = new OutletFixture(server).outlet("Corner Cafe", "cash_drawer", "on", "check_pin_cashier", "true",
                "is_rounding_on", "on", "rounding_id", "1", "interval_number", "1", "rounding_tag", "3");
        // Rounding is also turned on for the Cash payment mode, which is what makes it apply to
        // cash only.
        f.post("stub_payment_charge", "restaurant_id", f.rid, "type", "Cash", "is_rounding_on", "on");
        f.post("add_item", "restaurant_id", f.rid, "cuisine_id", f.categoryId, "dish_name", "Thali", "price", "137.40", "sold_by", "each");
        AppConst.dishorederlist.clear();
        HomeActivity home = ashaAtTheCounterWith("100");
        CounterSaleTest.tap(home.placeOrder, "Thali");
        home.placeOrder.getView().findViewById(R.id.btnpay).performClick();
        OutletFixture.idle();
        android.app.Dialog pay = dialog();
        com.brileno.royalpos.ui.chips.ChipCloud modes = pay.findViewById(R.id.chip_cloud);
        // In Card the rounding row is INVISIBLE, so the bill stays at 137.40.
        modes.setSelectedChip(1);                                     // Card
        assertEquals(View.INVISIBLE, pay.findViewById(R.id.llrounding).getVisibility());
        modes.setSelectedChip(0);                                     // Cash
        // In Cash, 137.40 rounds up to 138.00, shown as a 0.60 rounding.
        assertEquals(":" + AppConst.currency + "0.60", ((TextView) pay.findViewById(R.id.tvrounding)).getText().toString());
        ((EditText) pay.findViewById(R.id.editText)).setText("140");
        pay.findViewById(R.id.btndone).performClick();
        assertTrue(waitFor(() -> server.store().ofOutlet(Store.ORDERS, f.rid).size() == 1));
        billPrinter(home);
        try {
            // After payment the bill dialog is still showing. Its print runs only now, after a
            // bill printer has been set.
            dialog().findViewById(R.id.btnprint).performClick();
            String bill = next(PrintActivity.class).getIntent().getStringExtra(Intent.EXTRA_TEXT);
            // The bill line's spacing is part of the expected text.
            assertTrue(bill, bill.contains("Cash rounding                       0.60"));
        } finally {
            Globals.deviceType = 0;
        }
        // Continue closes the bill dialog so the drawer can be used.
        dialog().findViewById(R.id.btncontinue).performClick();
        drawer(home, R.string.item_orders);
        RecyclerView rv = next(com.brileno.royalpos.ordermaster.TodaysOrderListActivity.class).findViewById(R.id.rvorder);
        assertTrue(waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 1));
        OutletFixture.row(rv, 0).findViewById(R.id.ll).performClick();
        android.app.Activity detail = next(com.brileno.royalpos.ordermaster.TodaysOrderDetailActivity.class);
        // The order detail loads from the server, and its rounding matches the bill.
        assertTrue(waitFor(() -> "0.60".equals(text(detail, R.id.tvrounding))));
        drawer(home, R.string.item_end_day);
        EndDayActivity end = next(EndDayActivity.class);
        // Expected cash is the 100 opening plus the 138.00 taken.
        assertTrue(waitFor(() -> text(end, R.id.tvexpected).contains("238.00")));
    }

    /** The cash counted note by note, and the summary of each cashier, on the end day screen. */
    @Test
    public void endDayCountsTheCashByDenominationAndShowsEachCashier() throws Exception {
        // Two denominations for the cash count dialog, 500 and 100.
        HomeActivity home = home("400", "denomination_json", "[{\"key\":\"500\",\"value\":\"500\"},{\"key\":\"100\",\"value\":\"100\"}]");
        f.sale(f.item("Coffee", "50"), "Coffee", 3, 100, "Cash");
        drawer(home, R.string.item_end_day);
        EndDayActivity end = next(EndDayActivity.class);
        // 400 opening plus the 300 cash sale gives 700.
        assertTrue(waitFor(() -> text(end, R.id.tvexpected).contains("700")));

        // Opens the summary of cashiers, whose rows are filled after it shows.
        end.findViewById(R.id.btncheck).performClick();
        CashierSummaryDialog summary = (CashierSummaryDialog) dialog();
        ViewGroup cashiers = summary.findViewById(R.id.lldata);
        assertTrue(waitFor(() -> cashiers.getChildCount() == 1));
        assertEquals("Asha", ((TextView) cashiers.getChildAt(0).findViewById(R.id.tvtitle)).getText().toString());
        summary.dismiss();

        // Tapping the counted balance field opens the count by denomination instead of plain
        // typing.
        end.findViewById(R.id.etbal).performClick();
        CashDenominationDialog count = (CashDenominationDialog) dialog();
        // The keypad's 1 goes to the count of the first row, 500.
        count.findViewById(R.id.button1).performClick();              // 1 x 500
        RecyclerView notes = count.findViewById(R.id.lvlist);
        // Moves input to the second row, 100, before typing 2.
        OutletFixture.row(notes, 1).findViewById(R.id.etcount).performClick();
        count.findViewById(R.id.button2).performClick();              // 2 x 100
        count.findViewById(R.id.btnsubmit).performClick();
        // 1 × 500 + 2 × 100 = 700 is written back into the counted field.
        assertEquals(700, Double.parseDouble(text(end, R.id.etbal)), 0.001);

        end.findViewById(R.id.btnsubmit).performClick();
        assertNotNull(next(BalanceSummaryActivity.class));
        com.google.gson.JsonObject day = server.store().ofOutlet(Store.DAILY_BALANCES, f.rid).get(0);
        assertEquals("700.00", Store.str(day, "closing_balance"));
        // The counts are saved with the daily balance as JSON, including the count of 2.
        assertTrue(Store.str(day, "denomination_data").contains("\"count\":2"));
    }

    @Test
    public void bankDepositIsRecorded() throws Exception {
        HomeActivity home = home("100");
        drawer(home, R.string.item_bank_transfer);
        BankTransferActivity bank = next(BankTransferActivity.class);
        ((EditText) bank.findViewById(R.id.etamt)).setText("300");
        bank.findViewById(R.id.btnsubmit).performClick();
        assertTrue(waitFor(() -> server.store().ofOutlet(CashRoutes.BANK_DEPOSITS, f.rid).size() == 1));
        // The deposit is stored with two decimals under the field bank_deposite.
        assertEquals("300.00", Store.str(server.store().ofOutlet(CashRoutes.BANK_DEPOSITS, f.rid).get(0), "bank_deposite"));
    }

    /** Opening balance, cash in and bank deposit sent empty: each error shows under its amount field. */
    @Test
    public void emptyCashAmountsAreMarkedOnTheirFields() throws Exception {
        // Built without home(), because the opening balance is first submitted empty by hand here.
        f = new OutletFixture(server).outlet("Corner Cafe", "cash_drawer", "on", "check_pin_cashier", "true");
        ashasPin();
        assertTrue(waitFor(() -> dialog() instanceof OpeningBalDialog && dialog().isShowing()));
        ((EditText) dialog().findViewById(R.id.etopeningbal)).setText("");
        // Submitting empty leaves the dialog open, so a valid balance can still be entered.
        marked(dialog().findViewById(R.id.btnsubmit), dialog().findViewById(R.id.etopeningbal), R.string.empty_balance);
        openingBalance("100");
        HomeActivity home = next(HomeActivity.class);
        drawer(home, R.string.item_cash_in);
        AddCashFlow in = next(AddCashFlow.class);
        // The amount is left blank, so submit only marks the field.
        marked(in.findViewById(R.id.btnsubmit), in.findViewById(R.id.etamt), R.string.empty_amount);
        drawer(home, R.string.item_bank_transfer);
        BankTransferActivity bank = next(BankTransferActivity.class);
        marked(bank.findViewById(R.id.btnsubmit), bank.findViewById(R.id.etamt), R.string.empty_amount);
    }

    /** Taps submit: the wrapper of the field holds the error. */
    private void marked(View submit, View field, int error) {
        // Submits with the field as it is, then reads the error.
        submit.performClick();
        // A material EditText sits one view down inside its TextInputLayout, so the layout is two
        // parents up from the field.
        assertEquals(f.context.getString(error), ((com.google.android.material.textfield.TextInputLayout) field.getParent().getParent()).getError().toString());
    }

    /**
     * Advance bank deposit: with the outlet's advance deposit on (stored at the cashier's login), the drawer
     * opens the date-wise deposit, which lists the day's net cash and deposits it.
     */
    @Test
    public void advanceDepositTakesTheDaysNetCash() throws Exception {
        // Cash drawer off and advance deposit on: the bank transfer entry opens the date-wise
        // deposit screen.
        f = new OutletFixture(server).outlet("Corner Cafe", "cash_drawer", "off", "advance_bank_deposite", "on",
                "check_pin_cashier", "true");
        // Logs the cashier in through CounterSaleTest's helper rather than ashaAtTheCounterWith.
        HomeActivity home = CounterSaleTest.cashierAtCounter();
        // A 500 cash sale, then a 60 cash entry of type "dr".
        f.sale(f.item("Coffee", "50"), "Coffee", 5, 100, "Cash");
        f.post("cash_flow_entry", "restaurant_id", f.rid, "user_id", f.waiterId, "type", "dr", "cash_amt", "60");

        drawer(home, R.string.item_bank_transfer);
        AdvBankDepositeActivity adv = next(AdvBankDepositeActivity.class);
        assertTrue(waitFor(() -> adv.findViewById(R.id.btnsubmit).getVisibility() == View.VISIBLE));
        // The net cash is read from the view's tag, a plain number: 500 − 60 = 440.
        assertEquals(440, Double.parseDouble(adv.findViewById(R.id.tvtotcash).getTag().toString()), 0.001);
        ((EditText) adv.findViewById(R.id.etcash)).setText("900");
        adv.findViewById(R.id.btnsubmit).performClick();
        assertNotNull(((EditText) adv.findViewById(R.id.etcash)).getError());   // more than 200 off the net cash
        ((EditText) adv.findViewById(R.id.etcash)).setText("430");
        adv.findViewById(R.id.btnsubmit).performClick();
        // Confirms the deposit in the alert that follows submit.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> server.store().ofOutlet(CashRoutes.ADV_DEPOSITS, f.rid).size() == 1));
        com.google.gson.JsonObject d = server.store().ofOutlet(CashRoutes.ADV_DEPOSITS, f.rid).get(0);
        assertEquals("430", Store.str(d, "bank_deposite_amt"));
        // The difference is net cash less the deposit: 440 − 430 = 10.0.
        assertEquals("10.0", Store.str(d, "difference_amt"));
        // The day's cash sale is recorded with the deposit.
        assertEquals("500.00", Store.str(d, "cash_sale"));
    }
}
