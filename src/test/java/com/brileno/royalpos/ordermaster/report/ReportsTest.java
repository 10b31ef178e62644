/*
 * Robolectric tests that drive the app's report screens against a backend server run inside the
 * test, then check the figures they show and, for some reports, what the server recorded. Each
 * test starts its own server, points the app at it and builds an outlet with two sales that add up
 * to 130.00. Most tests then go from the login screen through the dashboard's Reports tile to one
 * report's detail screen, wait for its figures to load and read them off the views. The shared
 * report list is kept in a field, so a second report in the same test opens from that list without
 * going through the dashboard again.
 */
package com.brileno.royalpos.ordermaster.report;

import static com.brileno.royalpos.OutletFixture.next;
import static com.brileno.royalpos.OutletFixture.row;
import static com.brileno.royalpos.OutletFixture.rowWithText;
import static com.brileno.royalpos.OutletFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.brileno.royalpos.CounterSaleTest;
import com.brileno.royalpos.HomeActivity;
import com.brileno.royalpos.MainActivity;
import com.brileno.royalpos.OutletDashboard;
import com.brileno.royalpos.OutletFixture;
import com.brileno.royalpos.R;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.print.PrintMainActivity;
import com.brileno.royalpos.print.PrinterSettings;
import com.brileno.royalpos.print.newbluetooth.PrintActivityNew;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import backend.BackendServer;
import backend.Store;

/**
 * The reports of OutletDashboard's Reports tile add up the orders placed in the test: the
 * sales report (orders, sales, sales per pay mode), the item-wise sales report (one row per item
 * sold) and the cashier-wise report (the cashier's orders and sales); a report is e-mailed. The
 * home drawer's End day (cash drawer off) shows today's sale summary; the item purchase and
 * expiry reports show the stock bought; the category and item report follows its cashier filter.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {
    /**
     * Started fresh in each setUp and stopped in tearDown, so the orders, stock and mail one test
     * stores are not seen by another.
     */
    BackendServer server;
    /**
     * Holds the outlet's ids (rid, waiterId, categoryId) that the direct posts below send;
     * waiterId decides whose sale a later post records.
     */
    OutletFixture f;
    /**
     * Id of the Milk item, used by several tests for further sales and stock purchases.
     */
    String milk;
    /**
     * Null until open() first reaches the report list; after that it is reused for each further
     * report opened in the same test.
     */
    ReportListActivity list;

    @Before
    public void setUp() throws Exception {
        // The server's address is read back from baseUrl() rather than fixed, so setUp never
        // depends on a chosen port.
        server = BackendServer.start(0);
        // AppConst.BASE_URL is static and is set before any screen is opened, so every request the
        // app makes in the test reaches this server.
        AppConst.BASE_URL = server.baseUrl();
        // this device's id, which the cashier login sends
        Settings.Secure.putString(org.robolectric.RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "till01");
        // The check_pin_cashier setting is passed as "true" when the outlet is created; everything
        // below builds on this outlet.
        f = new OutletFixture(server).outlet("Report Cafe", "check_pin_cashier", "true");
        milk = f.item("Milk", "20");
        String bread = f.item("Bread", "20");
        // Two Milk at 50 make 100.00 paid by Cash, and one Bread at 30 adds 30.00 by Card: 2
        // orders and 130.00 in all, the figures most tests expect.
        f.sale(milk, "Milk", 2, 50, "Cash");
        f.sale(bread, "Bread", 1, 30, "Card");
    }

    @After
    public void tearDown() {
        // Stops the server started in setUp.
        server.stop();
    }

    /** The Admin tile of the screen that the app's login (or a cashier's logout) opens: the outlet's dashboard. */
    public static OutletDashboard dashboard() throws Exception {
        MainActivity main = next(MainActivity.class);
        // The click goes to the llrow child of the row that holds the Admin title, not to the
        // matched row itself.
        rowWithText(main.findViewById(R.id.rvmenu), R.id.title, main.getString(R.string.item_admin)).findViewById(R.id.llrow).performClick();
        return next(OutletDashboard.class);
    }

    /** Dashboard -> Reports tile (once; back to it after) -> the report row with this title -> its detail screen. */
    private ReportDetailActivity open(int title) throws Exception {
        // Only the first call walks through the dashboard. Each detail screen opens on top of the
        // list, so later calls in the same test click straight into the kept list.
        if (list == null) {
            OutletDashboard dash = dashboard();
            rowWithText(dash.findViewById(R.id.rvmenu), R.id.title, dash.getString(R.string.item_reports)).findViewById(R.id.llrow).performClick();
            list = next(ReportListActivity.class);
        }
        View entry = rowWithText(list.findViewById(R.id.report_list), R.id.content, list.getString(title));
        // The title text is the failure message, so a report missing from the list fails with its
        // name.
        assertNotNull(list.getString(title), entry);
        entry.performClick();
        return next(ReportDetailActivity.class);
    }

    /**
     * Collects the trimmed text of every TextView under v, depth first, in the order the children
     * are laid out. A label therefore comes right before its value, which is why callers read
     * indexOf(label) + 1: for texts [Cash, 100.00, Card, 30.00], the value after Cash is 100.00.
     */
    private static List<String> texts(View v, List<String> out) {
        if (v instanceof TextView) out.add(((TextView) v).getText().toString().trim());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    @Test
    public void salesReportAddsUpTodaysOrders() throws Exception {
        ReportDetailActivity screen = open(R.string.report_sales);
        TextView orders = screen.findViewById(R.id.tvorder);
        // waitFor polls until the loaded count replaces whatever the screen showed first.
        assertTrue(waitFor(() -> "2".equals(orders.getText().toString())));
        // Only the end of the text is checked, so whatever precedes the amount is not tested.
        assertTrue(((TextView) screen.findViewById(R.id.tvsales)).getText().toString().endsWith("130.00"));
        List<String> modes = texts(screen.findViewById(R.id.llsales), new ArrayList<>());
        assertTrue(modes.toString(), modes.contains("Cash") && modes.contains("Card"));
        // The text right after Cash holds that pay mode's total: 2 × 50 = 100.00.
        assertTrue(modes.toString(), modes.get(modes.indexOf("Cash") + 1).endsWith("100.00"));
    }

    @Test
    public void salesReportOfADayWithoutSalesShowsNoTopDishes() throws Exception {
        ReportDetailActivity screen = open(R.string.report_sales);
        TextView orders = screen.findViewById(R.id.tvorder);
        View dishes = screen.findViewById(R.id.rvdish);
        // Waits until the dishes list is also shown, so the later isShown() check sees a real
        // change rather than a list that never appeared.
        assertTrue(waitFor(() -> "2".equals(orders.getText().toString()) && dishes.isShown()));
        ((Spinner) screen.findViewById(R.id.spn)).setSelection(1);      // Yesterday
        // No sale was made yesterday, so the order count drops to 0.
        assertTrue(waitFor(() -> "0".equals(orders.getText().toString())));
        assertFalse(dishes.isShown());
    }

    @Test
    public void itemSalesReportListsEachItemSold() throws Exception {
        f.sale(milk, "Milk", 1, 50, "Cash");   // its line then cancelled by an edit of the order
        // setUp made orders 1 and 2, so order_no 3 is the sale just made; its store id is needed
        // for the edit.
        String edited = Store.str(server.store().find(Store.ORDERS, "order_no", "3"), "id");
        // The edit sends order_detail_ids and a grand total of 0, after which the item-wise report
        // must not count this third Milk.
        f.post("update_order", "restaurant_id", f.rid, "order_id", edited, "order_detail_ids", edited + "-1", "grand_total", "0");
        ReportDetailActivity screen = open(R.string.report_item_wise_sales);
        RecyclerView rv = screen.findViewById(R.id.rv);
        // One row per item: Milk and Bread, with no row for the edited order's line.
        assertTrue(waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 2));
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            View r = row(rv, i);
            rows.add(((TextView) r.findViewById(R.id.tvname)).getText() + " " + ((TextView) r.findViewById(R.id.tvprice)).getText());
        }
        // Milk x 2 comes to 2 × 50 = 100.00 and Bread x 1 to 30.00, and Milk is expected in the
        // first row.
        assertTrue(rows.toString(), rows.get(0).startsWith("Milk x 2") && rows.get(0).endsWith("100.00"));
        assertTrue(rows.toString(), rows.get(1).startsWith("Bread x 1") && rows.get(1).endsWith("30.00"));
    }

    @Test
    public void cashierReportShowsTheCashiersSales() throws Exception {
        ReportDetailActivity screen = open(R.string.report_cashier_wise_sales);
        LinearLayout data = screen.findViewById(R.id.lldata);
        // All of setUp's sales were made under the fixture's one cashier, so exactly one cashier
        // block is built.
        assertTrue(waitFor(() -> data.getChildCount() == 1));
        List<String> t = texts(data.getChildAt(0), new ArrayList<>());
        // The cashier's name is the first text of the block.
        assertEquals("Asha", t.get(0));
        assertEquals("2", t.get(t.indexOf(screen.getString(R.string.total_orders)) + 1));
        // Both orders belong to this cashier, so the block's sales are the full 130.00.
        assertTrue(t.toString(), t.get(t.indexOf(screen.getString(R.string.total_sales)) + 1).endsWith("130.00"));
    }

    @Test
    public void salesReportIsEmailed() throws Exception {
        ReportDetailActivity screen = open(R.string.report_sales);
        assertTrue(waitFor(() -> "2".equals(((TextView) screen.findViewById(R.id.tvorder)).getText().toString())));
        // Robolectric's shadow fires the options-menu item as if it had been tapped.
        org.robolectric.Shadows.shadowOf(screen).clickMenuItem(R.id.item_email);
        android.app.Dialog d = OutletFixture.dialog();
        ((android.widget.EditText) d.findViewById(R.id.etemail)).setText("owner@report.test ");
        d.findViewById(R.id.btnsubmit).performClick();
        assertTrue(waitFor(() -> !server.store().mailbox("owner@report.test").isEmpty()));
        // For the sales report the mailed content holds "report" as one object with the totals.
        JsonObject report = server.store().mailbox("owner@report.test").get(0).getAsJsonObject("content").getAsJsonObject("report");
        assertEquals(2, report.get("total_orders").getAsInt());
        assertEquals("130.00", Store.str(report, "total_sales_amount"));
    }

    /** Stock bought for the item from a supplier, at a price each, with a batch expiring in some days. */
    private void purchase(String itemId, String qty, String priceEach, int expiresInDays) throws Exception {
        // A new supplier is added on each call; the stock line below is bought from it.
        String supplier = f.post("stub_add_supplier", "restaurant_id", f.rid, "supplier_name", "Farm Co")
                .getAsJsonObject().get("id").getAsString();
        JsonObject req = new JsonObject();
        req.addProperty("restaurant_id", f.rid);
        req.addProperty("supplier_id", supplier);
        JsonArray lines = new JsonArray();
        JsonObject l = new JsonObject();
        l.addProperty("stock_item_id", itemId);
        l.addProperty("stock", qty);
        l.addProperty("purchase_price_per_each", priceEach);
        l.addProperty("batch_no", "B1");
        // The expiry date is now plus the given days, at 86,400,000 ms a day; the L keeps the
        // product a long, so 5 days adds 432,000,000 ms. The date is formatted with the US locale
        // and the default time zone.
        l.addProperty("exp_date", new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US)
                .format(new java.util.Date(System.currentTimeMillis() + expiresInDays * 86_400_000L)));
        lines.add(l);
        req.add("stock_update", lines);
        f.postJson("add_stock", req);
    }

    @Test
    public void endDayWithoutCashDrawerShowsTodaysSaleSummary() throws Exception {
        // Reaches the till's home screen as the cashier, by the route CounterSaleTest takes.
        HomeActivity home = CounterSaleTest.cashierAtCounter();
        rowWithText(home.findViewById(R.id.list_view), R.id.title, home.getString(R.string.item_end_day))
                .findViewById(R.id.llrow).performClick();
        ReportDetailActivity screen = next(ReportDetailActivity.class);
        // End day needs no report choice; the screen loads today's count directly.
        assertTrue(waitFor(() -> "2".equals(((TextView) screen.findViewById(R.id.tvorder)).getText().toString())));
        TextView sales = screen.findViewById(R.id.tvsales);
        assertTrue(sales.getText().toString().endsWith("130.00"));
        // The label before the sales figure is the gr_child2 string.
        assertEquals(screen.getString(R.string.gr_child2), ((TextView) ((ViewGroup) sales.getParent()).getChildAt(0)).getText());
        // The report time is shown while the date field and the search button stay hidden: the
        // summary is fixed to today.
        assertTrue(screen.findViewById(R.id.tvreporttm).isShown());
        assertTrue(!screen.findViewById(R.id.etstartdt).isShown() && !screen.findViewById(R.id.ivsearch1).isShown());
    }

    @Test
    public void itemPurchaseReportShowsThePricePaidAndIsEmailed() throws Exception {
        // Six Milk at 12 each make a purchase total of 72.00.
        purchase(milk, "6", "12", 5);
        // a cashier's stock add from the counter is no purchase
        f.post("cashier_action", "restaurant_id", f.rid, "action", "stock_add", "item_id", milk, "stock", "4");
        ReportDetailActivity screen = open(R.string.report_purchase_item_stock);
        RecyclerView rv = screen.findViewById(R.id.rvpur_item);
        // Only one row is listed, so the cashier's stock_add above does not appear among the
        // purchases.
        assertTrue(waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 1));
        assertTrue(((TextView) row(rv, 0).findViewById(R.id.tvtotal_price)).getText().toString().endsWith("72.00"));
        // The one purchase is shown as order PO-1.
        assertEquals("PO-1", ((TextView) row(rv, 0).findViewById(R.id.tvpur_order_no)).getText().toString());
        org.robolectric.Shadows.shadowOf(screen).clickMenuItem(R.id.item_email);
        Dialog d = OutletFixture.dialog();
        ((EditText) d.findViewById(R.id.etemail)).setText("owner@report.test ");
        d.findViewById(R.id.btnsubmit).performClick();
        assertTrue(waitFor(() -> !server.store().mailbox("owner@report.test").isEmpty()));
        // Unlike the sales report, this report is mailed as an array of purchase lines, and the
        // first one is read.
        JsonObject bought = server.store().mailbox("owner@report.test").get(0).getAsJsonObject("content")
                .getAsJsonArray("report").get(0).getAsJsonObject();
        assertEquals("Milk", Store.str(bought, "stock_item_name"));
        assertEquals("72.00", Store.str(bought, "purchase_total_price"));
    }

    @Test
    public void expiryReportListsTheBatchesOfAllCategories() throws Exception {
        // One batch, B1, of six Milk expiring in five days.
        purchase(milk, "6", "12", 5);
        ReportDetailActivity screen = open(R.string.report_expiry_date_wise_stock);
        RecyclerView rv = screen.findViewById(R.id.rv);
        // Only the one purchased batch is listed.
        assertTrue(waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 1));
        View r = row(rv, 0);
        // The item text starts with the name and a line break; only that start is checked.
        assertTrue(((TextView) r.findViewById(R.id.item)).getText().toString().startsWith("Milk\n"));
        // Only the figure after the last colon of the stock text is checked.
        assertTrue(((TextView) r.findViewById(R.id.stock)).getText().toString().endsWith(":24"));
    }

    @Test
    public void categoryItemReportShowsTheChosenCashiersSales() throws Exception {
        // Adds a second cashier whose sales must be kept apart from the first cashier's.
        f.post("add_new_cashier", "restaurant_id", f.rid, "username", "ravi", "full_name", "Ravi", "password", "4321", "role", "Cashier");
        // Keeps the first cashier's id so it can be restored once the second cashier's sales are
        // posted.
        String asha = f.waiterId;
        // Finds the new cashier's id among the outlet's waiters by user name; the sales posted
        // next are recorded under it.
        for (JsonElement e : f.post("get_waiters", "restaurant_id", f.rid).getAsJsonArray())
            if ("ravi".equals(Store.str(e.getAsJsonObject(), "user_name"))) f.waiterId = Store.str(e.getAsJsonObject(), "id");
        // Five Milk at 50 by the second cashier, for 250.
        f.sale(milk, "Milk", 5, 50, "Cash");
        // and one large milk: a variation of the item, its own row
        f.postJson("take_away_order_add", com.google.gson.JsonParser.parseString("{\"restaurant_id\":\"" + f.rid + "\",\"user_id\":\""
                + f.waiterId + "\",\"order_no\":\"9\",\"grand_total\":\"60.00\",\"order\":[{\"dishid\":\"" + milk
                + "\",\"quantity\":\"1\",\"price\":\"60.00\",\"preferences_data\":[{\"name\":\"Large\"}]}]}").getAsJsonObject());
        // Restores the first cashier, so the counter login below is hers again.
        f.waiterId = asha;
        HomeActivity home = CounterSaleTest.cashierAtCounter();   // the counter's cashier list, then her logout
        rowWithText(home.findViewById(R.id.list_view), R.id.title, home.getString(R.string.item_logout)).findViewById(R.id.llrow).performClick();
        // Confirms the logout, which leads back to the screen from which dashboard() goes on.
        OutletFixture.dialog().findViewById(R.id.tvyes).performClick();
        ReportDetailActivity screen = open(R.string.report_category_item);
        RecyclerView items = screen.findViewById(R.id.rvitem);
        // Three rows across both cashiers: Milk, Bread and the Large Milk as a row of its own.
        assertTrue(waitFor(() -> items.getAdapter() != null && items.getAdapter().getItemCount() == 3));
        assertNotNull(rowWithText(items, R.id.txtcustdishname, "Milk\nLarge"));
        Spinner users = screen.findViewById(R.id.spnuser);
        int pos = 0;
        while (!"Asha".equals(users.getItemAtPosition(pos))) pos++;
        users.setSelection(pos);
        // The selection listener is also called directly, so the screen has the chosen cashier
        // before the search runs.
        users.getOnItemSelectedListener().onItemSelected(users, null, pos, pos);
        screen.findViewById(R.id.ivsearch1).performClick();
        // Filtered to the first cashier, Milk shows only her 2, not the 8 sold by both cashiers
        // together.
        assertTrue(waitFor(() -> {
            View m = rowWithText(items, R.id.txtcustdishname, "Milk");
            return m != null && "2".equals(((TextView) m.findViewById(R.id.txtqty)).getText().toString());
        }));
        RecyclerView cats = screen.findViewById(R.id.rvcategory);
        // Her sales fall in a single category row totalling 100.00 + 30.00 = 130.00.
        assertTrue(waitFor(() -> cats.getAdapter() != null && cats.getAdapter().getItemCount() == 1 && ((TextView) row(cats, 0).findViewById(R.id.txtprice)).getText().toString().endsWith("130.00")));
    }

    /** With advanced bill printing on, the category and item report goes to the printer once, as the advanced receipt. */
    @Test
    public void categoryItemReportPrintsOnceWithAdvancedPrinting() throws Exception {
        // Opens the printer settings from the till's drawer to set up the cash printer.
        HomeActivity home = CounterSaleTest.cashierAtCounter();
        PrinterSettings ps = OutletFixture.drawer(home, R.string.item_print_setting, PrinterSettings.class);
        ps.findViewById(R.id.btn_cash_printer).performClick();
        PrintMainActivity pm = next(PrintMainActivity.class);
        pm.findViewById(R.id.deviceSelectEthernet).performClick();
        ((EditText) pm.findViewById(R.id.deviceIP)).setText("127.0.0.1");
        ((EditText) pm.findViewById(R.id.devicePort)).setText("9100");
        ((CompoundButton) pm.findViewById(R.id.cbadvanced)).setChecked(true);
        pm.findViewById(R.id.saveAndClose).performClick();
        // Logs the cashier out so the dashboard, and from it the reports, can be reached.
        rowWithText(home.findViewById(R.id.list_view), R.id.title, home.getString(R.string.item_logout)).findViewById(R.id.llrow).performClick();
        OutletFixture.dialog().findViewById(R.id.tvyes).performClick();
        ReportDetailActivity screen = open(R.string.report_category_item);
        RecyclerView items = screen.findViewById(R.id.rvitem);
        // Only the setUp sales exist here, so Milk and Bread are the two rows.
        assertTrue(waitFor(() -> items.getAdapter() != null && items.getAdapter().getItemCount() == 2));
        org.robolectric.shadows.ShadowApplication app = org.robolectric.Shadows.shadowOf(screen.getApplication());
        // Empties Robolectric's queue of started activities, so only the starts caused by the
        // print item are counted below.
        while (app.getNextStartedActivity() != null) {
            // the screens opened on the way here
        }
        org.robolectric.Shadows.shadowOf(screen).clickMenuItem(R.id.item_print);
        List<String> started = new ArrayList<>();
        // Collects the class of each activity started, skipping intents without a component.
        for (Intent i; (i = app.getNextStartedActivity()) != null; )
            if (i.getComponent() != null) started.add(i.getComponent().getClassName());
        // Exactly one start, PrintActivityNew, means the report went to the printer once, as the
        // advanced receipt.
        assertEquals(java.util.Collections.singletonList(PrintActivityNew.class.getName()), started);
    }

    /** A pull to refresh while a Custom range is chosen reloads that range, not today's figures. */
    @Test
    public void salesReportRefreshKeepsTheCustomRange() throws Exception {
        ReportDetailActivity screen = open(R.string.report_sales);
        TextView orders = screen.findViewById(R.id.tvorder);
        assertTrue(waitFor(() -> "2".equals(orders.getText().toString())));
        Spinner range = screen.findViewById(R.id.spn);
        range.setSelection(range.getCount() - 1);      // Custom
        // Runs the pending work, so the Custom choice has taken effect before the date fields are
        // tapped.
        OutletFixture.idle();
        // Start and end are both yesterday, a day without sales, so the Custom range yields 0
        // orders where today yields 2.
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        for (int field : new int[]{R.id.etstartdt, R.id.etenddt}) {
            screen.findViewById(field).performClick();
            // Tapping a date field opens a DatePickerDialog; setting the date and pressing OK
            // fills the field.
            DatePickerDialog picker = (DatePickerDialog) OutletFixture.dialog();
            picker.updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            OutletFixture.idle();
        }
        // On this screen the Custom range is searched with ivsearch, not ivsearch1.
        screen.findViewById(R.id.ivsearch).performClick();
        assertTrue(waitFor(() -> "0".equals(orders.getText().toString())));
        pull(screen.findViewById(R.id.srl));
        // Waits until the refresh has finished and no progress dialog is left showing, so the
        // count read next comes from the reload.
        assertTrue(waitFor(() -> !((SwipeRefreshLayout) screen.findViewById(R.id.srl)).isRefreshing()
                && (M.pDialog == null || !M.pDialog.isShowing())));
        // Had the refresh loaded today's figures, the count would be 2.
        assertEquals("0", orders.getText().toString());
    }

    /** The list scrolled back to its top, then a finger's pull down from there, far enough to refresh it. */
    private static void pull(ViewGroup srl) {
        // Scrolls each child back to the top; SwipeRefreshLayout only starts a pull when its
        // content cannot scroll further up.
        for (int i = 0; i < srl.getChildCount(); i++) srl.getChildAt(i).scrollTo(0, 0);
        long t = android.os.SystemClock.uptimeMillis();
        float x = srl.getWidth() / 2f;
        // The finger goes down at y = 10, moves from y = 40 to y = 1000 in steps of 60, 17 moves
        // with rising event times, and lifts at y = 1000.
        srl.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 40; y <= 1000; y += 60)
            srl.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        srl.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, x, 1000, 0));
        // the spinner's animation, at whose end the layout calls its refresh listener, is not run here
        assertTrue(((SwipeRefreshLayout) srl).isRefreshing());
        try {
            // Reads the layout's private listener field by reflection and calls onRefresh()
            // directly; if the field cannot be found or read, the test fails with an
            // AssertionError.
            java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(srl)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void hsnAndRecipeReportsShowTheTaxAndTheRawMaterialBought() throws Exception {
        // Kulfi carries HSN code 2106 and a price of 50.
        f.post("add_item", "restaurant_id", f.rid, "cuisine_id", f.categoryId, "dish_name", "Kulfi", "price", "50", "sold_by", "each", "hsn_no", "2106");
        String kulfi = Store.str(server.store().find(Store.ITEMS, "dish_name", "Kulfi"), "id");
        // One Kulfi at 55.00: 50.00 before tax plus 10% GST of 5.00.
        f.postJson("take_away_order_add", com.google.gson.JsonParser.parseString("{\"restaurant_id\":\"" + f.rid + "\",\"user_id\":\""
                + f.waiterId + "\",\"order_no\":\"3\",\"grand_total\":\"55.00\",\"order\":[{\"dishid\":\"" + kulfi + "\",\"quantity\":\"1\",\"price\":\"55.00\","
                + "\"price_without_tax\":\"50.00\",\"taxes_data\":[{\"tax_name\":\"GST\",\"tax_per\":\"10\",\"tax_value\":\"5.00\"}]}]}").getAsJsonObject());
        ReportDetailActivity hsn = open(R.string.hsn_summary);
        RecyclerView rows = hsn.findViewById(R.id.rvhsn);
        // Two HSN rows are expected; the taxed one is found by its rate of 10.
        assertTrue(waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 2));
        View taxed = rowWithText(rows, R.id.tvgstrate, "10");
        assertEquals("2106", ((TextView) taxed.findViewById(R.id.tvhsn)).getText().toString());
        TextView taxable = taxed.findViewById(R.id.tvtaxvalue);
        // The taxable value is the price before tax, 50.00, not the 55.00 charged.
        assertEquals("50.00", taxable.getText().toString());
        assertEquals(hsn.getString(R.string.lbl_tax_value), ((TextView) ((ViewGroup) taxable.getParent()).getChildAt(0)).getText());
        // Pins the label's wording as well as the resource it comes from.
        assertEquals("Taxable value", hsn.getString(R.string.lbl_tax_value));

        // flour bought at 30 a kg; each bread sold uses half a kilo
        String flour = f.post("stub_add_recipe_item", "restaurant_id", f.rid, "recipe_item_name", "Flour", "in_stock", "10", "purchased_unit_id", "1")
                .getAsJsonObject().get("id").getAsString();
        String bun = f.item("Bun", "5");
        // Each Bun uses 0.5 of Flour.
        f.post("stub_add_recipe", "item_id", bun, "recipe_item_id", flour, "quantity", "0.5");
        // Buys 5 more Flour at 30 each.
        f.postJson("purchase_recipe_item", com.google.gson.JsonParser.parseString("{\"restaurant_id\":\"" + f.rid
                + "\",\"recipe_stock_purchase\":[{\"recipe_item_id\":\"" + flour + "\",\"quantity\":\"5\",\"price\":\"30\"}]}").getAsJsonObject());
        f.sale(bun, "Bun", 1, 20, "Cash");
        ReportDetailActivity stock = open(R.string.report_recipe_stock);
        RecyclerView rv = stock.findViewById(R.id.rv);
        assertTrue(waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 1));
        // 10 in stock + 5 bought − 0.5 used by the one Bun sold = 14.5 kg.
        assertEquals("14.5 kg", ((TextView) row(rv, 0).findViewById(R.id.txtstock)).getText().toString());
        assertEquals(stock.findViewById(R.id.srl), rv.getParent());      // the list the pull refreshes
        // Opened from the same kept list as the reports above.
        ReportDetailActivity bought = open(R.string.report_purchase_recipe_stock);
        RecyclerView pur = bought.findViewById(R.id.rvpur_recipe);
        assertTrue(waitFor(() -> pur.getAdapter() != null && pur.getAdapter().getItemCount() == 1));
        assertTrue(((TextView) row(pur, 0).findViewById(R.id.tvprice_per_unit)).getText().toString().endsWith("30.00/kg"));
        // The purchase line totals 5 × 30 = 150.00, at 30.00 per kg.
        assertTrue(((TextView) row(pur, 0).findViewById(R.id.tvtotal_price)).getText().toString().endsWith("150.00"));
    }

    @Test
    public void monthlyReportShowsOnlyTheChosenWeekday() throws Exception {
        // A cash-in entry of 40 by the cashier, which the monthly report shows beside the orders.
        f.post("cash_flow_entry", "restaurant_id", f.rid, "user_id", f.waiterId, "type", "cr", "cash_amt", "40");
        ReportDetailActivity screen = open(R.string.report_monthly);
        TextView cashIn = screen.findViewById(R.id.tvcashin);
        assertTrue(waitFor(() -> "2".equals(((TextView) screen.findViewById(R.id.tvorder)).getText().toString())));
        // The report's default weekday includes today's two orders and the 40.00 cash in.
        assertTrue(cashIn.getText().toString().endsWith("40.00"));
        Spinner day = screen.findViewById(R.id.spnday);
        // Adding one and taking the remainder by 7 wraps the last weekday, 6, round to 0.
        day.setSelection((day.getSelectedItemPosition() + 1) % 7);    // another weekday of the month
        screen.findViewById(R.id.ivsearch1).performClick();
        // All sales were made today, so another weekday has no orders.
        assertTrue(waitFor(() -> "0".equals(((TextView) screen.findViewById(R.id.tvorder)).getText().toString())));
        // 40.00 also ends with 0.00, so the second check is what proves the cash in changed.
        assertTrue(cashIn.getText().toString(), cashIn.getText().toString().endsWith("0.00") && !cashIn.getText().toString().endsWith("40.00"));
        // With no sales on the chosen day the top dishes list is hidden.
        assertFalse(screen.findViewById(R.id.rvdish).isShown());
    }
}
