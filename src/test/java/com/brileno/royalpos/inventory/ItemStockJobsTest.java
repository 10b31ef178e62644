/*
 * Drives the inventory screens end to end against an in-process BackendServer. Each test seeds the
 * outlet, its items, raw materials and suppliers through the server's routes, then taps through
 * the real activities and dialogs. Results are checked in the server's store, and often also on a
 * freshly built ItemStockActivity or recipe consumption screen. setUp gives each test its own
 * server and an outlet with every inventory switch and a PIN turned on, and tearDown stops the
 * server. The dashboard and inventory menu are opened once per test and cached in fields. Shared
 * tap sequences (stockDialog, enter, doneAndOk, pick, transfer, send) wrap the steps the screens
 * have in common, and waits go through waitFor because lists and stock arrive only after the
 * screens' requests complete.
 */
package com.brileno.royalpos.inventory;

import static com.brileno.royalpos.OutletFixture.dialog;
import static com.brileno.royalpos.OutletFixture.next;
import static com.brileno.royalpos.OutletFixture.row;
import static com.brileno.royalpos.OutletFixture.rowWithText;
import static com.brileno.royalpos.OutletFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brileno.royalpos.CounterSaleTest;
import com.brileno.royalpos.HomeActivity;
import com.brileno.royalpos.OutletDashboard;
import com.brileno.royalpos.OutletFixture;
import com.brileno.royalpos.R;
import com.brileno.royalpos.UpdateOrderActivity;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.ordermaster.DeliverOrderDetailActivity;
import com.brileno.royalpos.ordermaster.DeliverOrderListActivity;
import com.brileno.royalpos.ordermaster.TodaysOrderDetailActivity;
import com.brileno.royalpos.ordermaster.TodaysOrderListActivity;
import com.brileno.royalpos.ordermaster.report.ReportDetailActivity;
import com.brileno.royalpos.ordermaster.report.ReportListActivity;
import com.brileno.royalpos.ui.chips.ChipCloud;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import backend.BackendServer;
import backend.InventoryRoutes;
import backend.Store;

/**
 * Stock items from InventoryMgmActivity (add, purchase from a supplier, consumption,
 * reconcile, transfer, from a batch too, purchase orders accepted), each checked in
 * ItemStockActivity; sales lower the stock. Raw materials from the recipe list (consumption,
 * use per item, a request accepted in part), and used up by sales of the items made of them.
 */
@RunWith(RobolectricTestRunner.class)
public class ItemStockJobsTest {
    /**
     * Started anew in setUp and stopped in tearDown. Its store is read directly to check stock,
     * orders and purchase orders without going through a screen.
     */
    BackendServer server;
    /**
     * The outlet under test. The transfer tests reassign its email, password and rid, then log in
     * again to see the receiving branch.
     */
    OutletFixture f;
    /**
     * Cached by dash(), so each test reaches the dashboard once. It stays null until a helper
     * first needs it.
     */
    OutletDashboard dash;
    /**
     * Cached by menu(): opened from the dashboard's Inventory tile on first use, then reused by
     * every open and openRecipe call in the same test.
     */
    InventoryMgmActivity menu;

    @Before
    public void setUp() throws Exception {
        // A new server per test keeps one test's items, orders and purchase orders out of the
        // next.
        server = BackendServer.start(0);
        // Screens read the server address from this static, so it has to be set before any screen
        // is built. TestMyApplication puts the original value back after each test.
        AppConst.BASE_URL = server.baseUrl();
        // Settings are passed as alternating key and value. They switch on every item and recipe
        // entry the tests open and set the PIN that typePin enters on the reconcile, transfer and
        // refund steps.
        f = new OutletFixture(server).outlet("Green Dairy", "add_item_stock_status", "enable",
                "item_stock_consumption_status", "enable", "reconcile_item_stock_status", "enable",
                "transfer_item_stock_status", "enable", "item_stock_request_status", "enable",
                "po_stock_approval", "on", "po_request_to", "supplier", "pin", "2468",
                "recipe_stock_consumption_status", "enable", "recipe_inventory", "true",
                "item_wise_recipe_consumption_status", "enable", "raw_material_stock_request_status", "enable");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The dashboard from the Admin tile, and its Inventory tile (each once; back to them after). */
    private OutletDashboard dash() throws Exception {
        // Builds the dashboard through ReportsTest's helper on the first call only. Later calls
        // return the same instance, so every report helper comes back to one dashboard.
        return dash != null ? dash : (dash = com.brileno.royalpos.ordermaster.report.ReportsTest.dashboard());
    }

    private InventoryMgmActivity menu() throws Exception {
        if (menu == null) {
            // The tile is found by its title read through getString, so the lookup follows the
            // app's current language, Arabic included.
            rowWithText(dash().findViewById(R.id.rvmenu), R.id.title, dash.getString(R.string.inventory)).findViewById(R.id.llrow).performClick();
            // next() takes up the InventoryMgmActivity that the tile's click started.
            menu = next(InventoryMgmActivity.class);
        }
        return menu;
    }

    /** Opens an InventoryMgmActivity entry by its title. */
    private void open(int title) throws Exception {
        InventoryMgmActivity menu = menu();
        // Entries are matched by their shown title. A missing entry fails in the assert below with
        // the title as the message.
        View entry = rowWithText(menu.findViewById(R.id.rvitem), R.id.content, menu.getString(title));
        assertNotNull("menu entry " + menu.getString(title), entry);
        entry.performClick();
    }

    /** Opens a recipe (raw material) entry of InventoryMgmActivity by its title. */
    private void openRecipe(int title) throws Exception {
        InventoryMgmActivity menu = menu();
        // Raw-material entries sit in their own list, rvrecipe, apart from the item entries that
        // open searches in rvitem.
        rowWithText(menu.findViewById(R.id.rvrecipe), R.id.content, menu.getString(title)).performClick();
    }

    /** A raw material of the outlet, set up in the vendor's back office. */
    private String rawMaterial(String name, String stock) throws Exception {
        // Adds the raw material through the server's stub_add_recipe_item route with the given
        // opening stock. It returns the id from the reply, which rawStock later uses to read the
        // stock back.
        return f.post("stub_add_recipe_item", "restaurant_id", f.rid, "recipe_item_name", name,
                "in_stock", stock, "purchased_unit_id", "1").getAsJsonObject().get("id").getAsString();
    }

    private double rawStock(String id) {
        // Reads in_stock straight from the server's store, so it shows what was saved even when no
        // screen has reloaded. The field is kept as a string and parsed by Store.num.
        return Store.num(Store.str(server.store().byId(InventoryRoutes.RECIPE_ITEMS, id), "in_stock"));
    }

    /** The stock the recipe stock use screen shows for the raw material. */
    private double shownRawStock(String name) throws Exception {
        // Each call opens a new consumption screen, so the stock it shows is loaded after the
        // latest change.
        openRecipe(R.string.Recipe_Stock_Consumption);
        RecyclerView rv = next(RecipeConsumptionActivity.class).findViewById(R.id.rv);
        assertTrue(waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0));
        // The row is found by the raw material's name. Its current-stock text is trimmed before
        // parsing, so spaces around the number do not break Double.parseDouble.
        return Double.parseDouble(((TextView) rowWithText(rv, R.id.tvstock, name).findViewById(R.id.tvcurrstock)).getText().toString().trim());
    }

    /** Picks the first row of the supplier / location list dialog. */
    private static void pickFirst() throws Exception {
        // Two waits: first until the last dialog has its list view, then until that list's adapter
        // holds at least one row.
        assertTrue(waitFor(() -> dialog().findViewById(R.id.lvtable) != null));
        android.widget.ListView lv = dialog().findViewById(R.id.lvtable);
        assertTrue(waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0));
        // getView builds a new row view for position 0, and the click goes to its ll container.
        // This works only because the row's click listener is attached to the row view inside
        // getView.
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.ll).performClick();
        // Idling lets the pick's posted work finish, so the caller then sees the chosen supplier
        // or location on the screen.
        OutletFixture.idle();
    }

    /** The only purchase order of the accept list (item or recipe menu) in the status at pos, opened. */
    private PODetailActivity purchaseOrder(boolean recipe, int pos) throws Exception {
        // The item and recipe menus each have their own accept entry, and both lead to
        // POListActivity.
        if (recipe) openRecipe(R.string.stock_accept);
        else open(R.string.stock_accept);
        POListActivity list = next(POListActivity.class);
        Spinner status = list.findViewById(R.id.spnstatus);
        status.setSelection(pos);
        // The listener is called directly after setSelection, so the list's status filter is in
        // place before the search button is tapped.
        status.getOnItemSelectedListener().onItemSelected(status, null, pos, pos);
        // The search button reloads the list for the chosen status.
        list.findViewById(R.id.ivsearch1).performClick();
        RecyclerView rv = list.findViewById(R.id.rvlist);
        // Exactly one row is required, so every caller has made a single order in the chosen
        // status.
        assertTrue(waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 1));
        row(rv, 0).findViewById(R.id.ll).performClick();
        return next(PODetailActivity.class);
    }

    /** The only dispatched purchase order, accepted with qty. */
    private PODetailActivity accept(boolean recipe, String qty) throws Exception {
        // Position 2 of the status spinner is the status this helper treats as dispatched.
        // purchaseFromSupplierShowsInTheClosedOrders uses position 4 for closed orders.
        PODetailActivity detail = purchaseOrder(recipe, 2);
        android.view.ViewGroup lines = detail.findViewById(R.id.lldata);
        // The accept button and the single order line appear only after the detail loads, so both
        // are waited for before a quantity is typed into the line.
        assertTrue(waitFor(() -> detail.findViewById(R.id.btnaccept).getVisibility() == View.VISIBLE && lines.getChildCount() == 1));
        ((EditText) lines.getChildAt(0).findViewById(R.id.etqty)).setText(qty);
        // A quantity below the one ordered makes a part acceptance, as
        // recipeRequestOfPartKilosIsAcceptedInPart checks: 2.5 ordered, 2 accepted.
        detail.findViewById(R.id.btnaccept).performClick();
        // The detail screen is returned so callers can read its lines afterwards, such as the unit
        // a line shows.
        return detail;
    }

    /** Taps an item in a category-grouped stock list and enters the quantity in its dialog. */
    private void enter(Activity screen, String item, String qty, String comment) throws Exception {
        // stockDialog waits for the category list and taps the item, which opens its quantity
        // dialog.
        Dialog d = stockDialog(screen, item);
        ((EditText) d.findViewById(R.id.etqty)).setText(qty);
        // A null comment leaves the comment field as the dialog filled it.
        if (comment != null) ((EditText) d.findViewById(R.id.etcmt)).setText(comment);
        // ivadd only adds the entry to the screen's chosen list. Nothing is sent to the server
        // until the screen's Done.
        d.findViewById(R.id.ivadd).performClick();
    }

    /** Taps an item in a category-grouped stock list, enters the quantity and picks the row's date: its quantity dialog. */
    private Dialog datedStockDialog(Activity screen, String item, String qty, Calendar day) throws Exception {
        Dialog d = stockDialog(screen, item);
        ((EditText) d.findViewById(R.id.etqty)).setText(qty);
        // Tapping the date field opens the date picker that pick then answers.
        d.findViewById(R.id.etdate).performClick();
        pick(day);
        return d;
    }

    /** Done on a stock screen, and its confirmation answered OK. */
    private static void doneAndOk(Activity screen) {
        // Done opens a confirmation dialog, and its OK submits the chosen entries.
        screen.findViewById(R.id.btndone).performClick();
        dialog().findViewById(R.id.btnok).performClick();
    }

    /** Taps an item in a category-grouped stock list: its quantity dialog. */
    private Dialog stockDialog(Activity screen, String item) throws Exception {
        RecyclerView rv = screen.findViewById(R.id.rv);
        assertTrue(waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0));
        // Rows are grouped by category, and only the nested item list inside row 0 is searched. So
        // the item must belong to the first category shown.
        View r = rowWithText(row(rv, 0).findViewById(R.id.rvitem), R.id.tvstock, item);
        // A missing item fails with its name as the message instead of a null pointer at the
        // click.
        assertNotNull(item, r);
        r.findViewById(R.id.llstock).performClick();
        return dialog();
    }

    /** The item transfer screen (behind the PIN) with the brand's other outlet chosen, and the item tapped. */
    private TransferStockActivity transfer(String item) throws Exception {
        open(R.string.transfer_item_stock);
        // The transfer entry is behind the outlet PIN that setUp configured.
        OutletFixture.typePin(dialog(), "2468");
        TransferStockActivity tr = next(TransferStockActivity.class);
        Spinner outlets = tr.findViewById(R.id.spnoutlet);
        assertTrue(waitFor(() -> outlets.getAdapter() != null));
        // When the spinner has a listener and a selection, its listener is fired for position 0.
        // This makes the first other outlet the destination before any item is tapped.
        if (outlets.getOnItemSelectedListener() != null && outlets.getSelectedItemPosition() >= 0)
            outlets.getOnItemSelectedListener().onItemSelected(outlets, null, 0, 0);
        RecyclerView rv = tr.findViewById(R.id.rv);
        assertTrue(waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0));
        // Tapping the item's row opens its quantity dialog, which callers then reach through
        // dialog().
        rowWithText(rv, R.id.tvstock, item).findViewById(R.id.llstock).performClick();
        return tr;
    }

    /** Sends the chosen transfer with a comment, answering the raw material question. */
    private static void send(TransferStockActivity tr, boolean minusRawMaterial) {
        // Done opens a confirmation that asks whether to also take the item's raw material. rbyes
        // answers yes and rbno answers no, and the comment is required text for the submit.
        tr.findViewById(R.id.btndone).performClick();
        Dialog confirm = dialog();
        ((RadioButton) confirm.findViewById(minusRawMaterial ? R.id.rbyes : R.id.rbno)).setChecked(true);
        ((EditText) confirm.findViewById(R.id.etcmt)).setText("to branch");
        confirm.findViewById(R.id.btnsubmit).performClick();
    }

    /** The stock ItemStockActivity shows for the item. */
    private double shownStock(String item) throws Exception {
        // A new ItemStockActivity is built on each call, so the stock is loaded fresh from the
        // server after the latest change.
        ItemStockActivity stock = Robolectric.buildActivity(ItemStockActivity.class).setup().get();
        RecyclerView rv = stock.findViewById(R.id.rvstock);
        assertTrue(waitFor(() -> rv.getAdapter() != null));
        View r = rowWithText(rv, R.id.tvstock, item);
        // An item that is not listed gives NaN. Because NaN differs from every number, an
        // assertEquals against a number then fails instead of passing.
        return r == null ? Double.NaN : Double.parseDouble(((TextView) r.findViewById(R.id.tvcurrstock)).getText().toString().trim());
    }

    @Test
    public void addStockThenSaleLowersIt() throws Exception {
        // f.item creates Milk with a stock of 0 and returns its id.
        String milk = f.item("Milk", "0");
        open(R.string.item_manage_stock);
        AddStockActivity add = next(AddStockActivity.class);
        enter(add, "Milk", "10", null);
        // Done with no supplier chosen goes straight to the confirmation, which has no note field
        // showing.
        add.findViewById(R.id.btndone).performClick();
        // without a supplier the stock is added without a note: a note typed there was dropped
        assertFalse(dialog().findViewById(R.id.etnote).isShown());
        dialog().findViewById(R.id.btnok).performClick();
        // The wait covers the request's round trip: 0 + 10 = 10.
        assertTrue(waitFor(() -> f.stock(milk) == 10));
        assertEquals(10, shownStock("Milk"), 0.001);

        f.sale(milk, "Milk", 3, 50, "Cash");
        // Selling 3 lowers the stock from 10 to 7.
        assertEquals(7, shownStock("Milk"), 0.001);
    }

    /** A stock-kept dish sold by weight: 2 x 0.5 kg sold at the counter take 1 kg of its 5 kg (the line's weight is each one's). */
    @Test
    public void weighedDishSoldTwiceTakesBothWeightsFromItsStock() throws Exception {
        // Sets the device's ANDROID_ID and turns on the cashier PIN check before logging in. This
        // is the same setup the other counter-sale tests use before
        // CounterSaleTest.cashierAtCounter.
        android.provider.Settings.Secure.putString(f.context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "counter01");
        f.post("stub_outlet_settings", "restaurant_id", f.rid, "check_pin_cashier", "true");
        // Rice is sold by weight and keeps its own stock, starting at 5.
        f.post("add_item", "restaurant_id", f.rid, "cuisine_id", f.categoryId, "dish_name", "Rice", "price", "200", "sold_by", "weight",
                "purchased_unit_id", "1", "used_unit_id", "1", "composite_item_track_stock", "true", "in_stock", "5");
        f.login();
        // The PlaceOrder fragment is the one shown in the content frame of the cashier's home
        // screen.
        com.brileno.royalpos.PlaceOrder po = (com.brileno.royalpos.PlaceOrder) CounterSaleTest.cashierAtCounter().getSupportFragmentManager().findFragmentById(R.id.content_frame);
        CounterSaleTest.tap(po, "Rice");
        Dialog weigh = dialog();
        weigh.findViewById(R.id.btncus_we).performClick();   // "Custom weight": 0.5 kg, twice
        ((EditText) weigh.findViewById(R.id.etweight)).setText("0.5");
        // imgdinc raises the count of the 0.5 weight line to two.
        weigh.findViewById(R.id.imgdinc).performClick();
        weigh.findViewById(R.id.btnadd).performClick();
        OutletFixture.idle();
        // Pay opens the payment dialog. 200 tendered covers 2 x 0.5 = 1 kg at 200.
        po.getView().findViewById(R.id.btnpay).performClick();
        ((EditText) dialog().findViewById(R.id.editText)).setText("200");
        dialog().findViewById(R.id.btndone).performClick();
        // Waits until the order is stored, so the stock read below is taken after the sale.
        assertTrue(waitFor(() -> !server.store().ofOutlet(Store.ORDERS, f.rid).isEmpty()));
        // 1 kg taken from 5 leaves 4. Reading 0.5 as the whole line's weight would leave 4.5
        // instead.
        assertEquals(4, shownStock("Rice"), 0.001);
    }

    /** Stock added through the guide (the tutorial offered at the first start) keeps its price: 3 Milk for 150 are 50 each. */
    @Test
    public void stockAddedFromTheGuideKeepsItsPrice() throws Exception {
        String milk = f.item("Milk", "0");
        // Picasso's singleton can be set only once per process. An earlier test in the shared
        // sandbox may already have set it, so IllegalStateException is ignored.
        try {
            // what picasso's own start-up provider does on a device
            com.squareup.picasso.Picasso.setSingletonInstance(new com.squareup.picasso.Picasso.Builder(f.context).build());
        } catch (IllegalStateException alreadySet) {
        }
        // Takes up the MainActivity started next. Every CustomAlertDialog still showing is
        // answered with OK before the guide is taken up.
        next(com.brileno.royalpos.MainActivity.class);
        for (Dialog shown : org.robolectric.shadows.ShadowDialog.getShownDialogs())
            if (shown instanceof com.brileno.royalpos.dialog.alertdialog.CustomAlertDialog && shown.isShowing())
                shown.findViewById(R.id.btnok).performClick();
        com.brileno.royalpos.GuideActivity guide = next(com.brileno.royalpos.GuideActivity.class);
        android.widget.ExpandableListView elv = guide.findViewById(R.id.elv);
        android.widget.ExpandableListAdapter guides = elv.getExpandableListAdapter();
        View link = null;
        // Builds every child of every guide group and compares its title. The last match wins, and
        // link stays null if nothing matches, which fails at the click below.
        for (int g = 0; g < guides.getGroupCount(); g++)
            for (int c = 0; c < guides.getChildrenCount(g); c++) {
                View child = guides.getChildView(g, c, false, null, elv);
                if (((TextView) child.findViewById(R.id.tvstitle)).getText().toString().equals(guide.getString(R.string.ginv_child1)))
                    link = child.findViewById(R.id.tvspath);
            }
        // The matched guide entry's path link opens AddStockActivity.
        link.performClick();
        AddStockActivity add = next(AddStockActivity.class);
        Dialog d = stockDialog(add, "Milk");
        ((EditText) d.findViewById(R.id.etqty)).setText("3");
        ((EditText) d.findViewById(R.id.ettotprice)).setText("150");
        d.findViewById(R.id.ivadd).performClick();
        doneAndOk(add);
        // 0 + 3 = 3 in stock.
        assertTrue(waitFor(() -> f.stock(milk) == 3));
        java.util.List<com.google.gson.JsonObject> moves = server.store().list(InventoryRoutes.STOCK_MOVES);
        // The last stock move in the store is the one just saved. Its price is per unit: 150 / 3 =
        // 50.
        assertEquals(50, Store.num(Store.str(moves.get(moves.size() - 1), "price")), 0.001);
    }

    /** Adding stock takes it in the purchased unit: the dialog offers no unit choice or secondary unit. */
    @Test
    public void addStockDialogOffersNoUnitToPick() throws Exception {
        f.item("Milk", "0");
        open(R.string.item_manage_stock);
        Dialog d = stockDialog(next(AddStockActivity.class), "Milk");
        // isShown is false when the view or any parent is hidden, so these asserts hold however
        // the dialog hides its unit controls.
        assertFalse(d.findViewById(R.id.rbuse).isShown());
        assertFalse(d.findViewById(R.id.spnunit2).isShown());
    }

    /** Eggs, kept in pieces and also bought by the dozen (vendor's back office). */
    private String eggsAlsoByTheDozen() throws Exception {
        // Creates stock-kept Eggs with 0 stock, finds its id by name, and then gives it a second
        // unit through stub_item_settings.
        f.post("add_item", "restaurant_id", f.rid, "cuisine_id", f.categoryId, "dish_name", "Eggs", "price", "6",
                "sold_by", "each", "composite_item_track_stock", "true", "in_stock", "0", "purchased_unit_id", "5");
        String eggs = server.store().find(Store.ITEMS, "dish_name", "Eggs").get("id").getAsString();
        f.post("stub_item_settings", "restaurant_id", f.rid, "item_id", eggs, "custom_unit_ids", "6");
        return eggs;
    }

    /** An item also bought by the dozen (vendor's back office): 2 added in dozens (240.00 paid) are 24 pieces. */
    @Test
    public void itemStockAddedInItsSecondaryUnit() throws Exception {
        String eggs = eggsAlsoByTheDozen();
        open(R.string.item_manage_stock);
        AddStockActivity add = next(AddStockActivity.class);
        Dialog d = stockDialog(add, "Eggs");
        ((EditText) d.findViewById(R.id.etqty)).setText("2");
        ((EditText) d.findViewById(R.id.ettotprice)).setText("240");
        ((Spinner) d.findViewById(R.id.spnunit2)).setSelection(1);
        // Spinner position 1 picks the dozen, so the 2 typed become 2 x 12 = 24 in stock.
        d.findViewById(R.id.ivadd).performClick();
        doneAndOk(add);
        assertTrue(waitFor(() -> f.stock(eggs) == 24));

        // The item purchase report searched from today has one row, and its total ends with
        // 240.00, the total as typed.
        RecyclerView rv = boughtFrom(Calendar.getInstance(), R.string.report_purchase_item_stock, R.id.rvpur_item);
        assertTrue(((TextView) row(rv, 0).findViewById(R.id.tvtotal_price)).getText().toString().endsWith("240.00"));
        // The sale summary report, reached from the dashboard's item reports, must also end with
        // that 240.00.
        rowWithText(dash().findViewById(R.id.rvmenu), R.id.title, dash.getString(R.string.item_reports)).findViewById(R.id.llrow).performClick();
        ReportListActivity reports = next(ReportListActivity.class);
        rowWithText(reports.findViewById(R.id.report_list), R.id.content, reports.getString(R.string.report_sale_summary)).performClick();
        TextView bought = next(ReportDetailActivity.class).findViewById(R.id.tvitem);
        assertTrue(waitFor(() -> bought.getText().toString().endsWith("240.00")));
    }

    /** Stock added with an earlier date in its row is a purchase of that date in the item purchase report. */
    @Test
    public void stockAddedWithAnEarlierDateIsBoughtOnThatDate() throws Exception {
        String milk = f.item("Milk", "0");
        Calendar day = yesterday();
        // Yesterday formatted as yyyy-MM-dd is what both the date field and the report's date are
        // compared with.
        String yesterday = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime());
        open(R.string.item_manage_stock);
        AddStockActivity add = next(AddStockActivity.class);
        Dialog d = datedStockDialog(add, "Milk", "5", day);
        // The date field shows the picked day in the yyyy-MM-dd form.
        assertEquals(yesterday, ((EditText) d.findViewById(R.id.etdate)).getText().toString());
        d.findViewById(R.id.ivadd).performClick();
        doneAndOk(add);
        assertTrue(waitFor(() -> f.stock(milk) == 5));

        // The search runs from yesterday onward, so rows from today would match too. The single
        // row must therefore carry yesterday's date.
        assertTrue(dateBoughtFrom(day, R.string.report_purchase_item_stock, R.id.rvpur_item).startsWith(yesterday));
    }

    /** Two Milk rows (5 of yesterday, re-dated to today, and 3 of today), then 2 more today: 10 added, not 12. */
    @Test
    public void stockAddedToTwoRowsOfTheSameDayIsCountedOnce() throws Exception {
        String milk = f.item("Milk", "0");
        Calendar day = yesterday();
        open(R.string.item_manage_stock);
        AddStockActivity add = next(AddStockActivity.class);
        // The first row holds 5 and yesterday's date. The 3 entered next is dated today, so it
        // becomes a second row.
        Dialog d = datedStockDialog(add, "Milk", "5", day);
        d.findViewById(R.id.ivadd).performClick();
        enter(add, "Milk", "3", null);
        RecyclerView rows = add.findViewById(R.id.rvstock);
        // Two rows, because their dates differ at this point.
        assertTrue(waitFor(() -> rows.getAdapter().getItemCount() == 2));
        // lls on chosen row 0, the dated 5, opens its edit dialog. Its date is moved to today.
        row(rows, 0).findViewById(R.id.lls).performClick();
        Dialog edit = dialog();
        edit.findViewById(R.id.etdate).performClick();
        pick(Calendar.getInstance());
        edit.findViewById(R.id.ivadd).performClick();
        // Another 2 are entered today after the edit, so the expected total is 5 + 3 + 2 = 10.
        enter(add, "Milk", "2", null);
        doneAndOk(add);
        // The wait is only for some stock to arrive. The exact value is then asserted, so a wrong
        // total fails showing its value instead of timing out.
        assertTrue(waitFor(() -> f.stock(milk) > 0));
        assertEquals(10, f.stock(milk), 0.001);
    }

    /** The same for a raw material: the recipe purchase report lists it on the date of its row. */
    @Test
    public void rawMaterialAddedWithAnEarlierDateIsBoughtOnThatDate() throws Exception {
        // Recipe stock needs the outlet setting and a new login to take effect.
        recipeStockOn();
        String flour = rawMaterial("Flour", "0");
        Calendar day = yesterday();
        AddRecipeActivity add = recipeStock();
        Dialog d = rawMaterialDialog(add, "Flour", "5");
        d.findViewById(R.id.etdate).performClick();
        pick(day);
        // The row is added with yesterday's date and then sent with Done and OK.
        d.findViewById(R.id.ivadd).performClick();
        doneAndOk(add);
        assertTrue(waitFor(() -> rawStock(flour) == 5));

        assertTrue(dateBoughtFrom(day, R.string.report_purchase_recipe_stock, R.id.rvpur_recipe)
                .startsWith(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime())));
    }

    /** A raw material's row edited to an earlier date before Done: the recipe purchase report lists it on that date. */
    @Test
    public void rawMaterialRowEditedToAnEarlierDateIsBoughtOnThatDate() throws Exception {
        recipeStockOn();
        String flour = rawMaterial("Flour", "0");
        Calendar day = yesterday();
        AddRecipeActivity add = recipeStock();
        // The raw material is first added with today's date.
        rawMaterialDialog(add, "Flour", "5").findViewById(R.id.ivadd).performClick();
        OutletFixture.idle();
        // Row 0 of the chosen raw-material list, rvrecipe, reopens its dialog for edit.
        row(add.findViewById(R.id.rvrecipe), 0).findViewById(R.id.llstock).performClick();
        Dialog edit = dialog();
        edit.findViewById(R.id.etdate).performClick();
        pick(day);
        // The edit moves the date back a day before Done.
        edit.findViewById(R.id.ivadd).performClick();
        doneAndOk(add);
        assertTrue(waitFor(() -> rawStock(flour) == 5));

        assertTrue(dateBoughtFrom(day, R.string.report_purchase_recipe_stock, R.id.rvpur_recipe)
                .startsWith(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime())));
    }

    /** A raw material also bought by the dozen (vendor's back office): 2 added in dozens at 120.00 are 24 pieces for 240.00. */
    @Test
    public void rawMaterialAddedInItsSecondaryUnit() throws Exception {
        recipeStockOn();
        // Adds Eggs as a raw material with a second unit.
        String eggs = f.post("stub_add_recipe_item", "restaurant_id", f.rid, "recipe_item_name", "Eggs", "in_stock", "0",
                "purchased_unit_id", "5", "custom_unit_ids", "6").getAsJsonObject().get("id").getAsString();
        AddRecipeActivity add = recipeStock();
        Dialog d = rawMaterialDialog(add, "Eggs", "2");
        ((EditText) d.findViewById(R.id.ettotprice)).setText("120");
        ((Spinner) d.findViewById(R.id.spnunit2)).setSelection(1);
        // Spinner position 1 is the second unit, so 2 become 24 in stock. The report's 240.00 is 2
        // x 120, so here the 120 typed counts per dozen.
        d.findViewById(R.id.ivadd).performClick();
        doneAndOk(add);
        assertTrue(waitFor(() -> rawStock(eggs) == 24));

        RecyclerView rv = boughtFrom(Calendar.getInstance(), R.string.report_purchase_recipe_stock, R.id.rvpur_recipe);
        assertTrue(((TextView) row(rv, 0).findViewById(R.id.tvtotal_price)).getText().toString().endsWith("240.00"));
    }

    /** Recipe stock switched on in the vendor's back office, and the cashier logged in again to take it. */
    private void recipeStockOn() throws Exception {
        f.post("stub_outlet_settings", "restaurant_id", f.rid, "add_recipe_stock_status", "enable");
        // The cashier logs in again so the app picks up the switched setting.
        f.login();
    }

    /** This time yesterday. */
    private static Calendar yesterday() {
        Calendar day = Calendar.getInstance();
        // Calendar.add rolls the month and year back as needed, for example on the first of a
        // month.
        day.add(Calendar.DAY_OF_MONTH, -1);
        return day;
    }

    /** The recipe stock screen, once it lists the outlet's one raw material. */
    private AddRecipeActivity recipeStock() throws Exception {
        openRecipe(R.string.item_recipe_stock);
        AddRecipeActivity add = next(AddRecipeActivity.class);
        RecyclerView items = add.findViewById(R.id.rv);
        // Exactly one raw material is required, so only tests that made a single raw material use
        // this.
        assertTrue(waitFor(() -> items.getAdapter() != null && items.getAdapter().getItemCount() == 1));
        return add;
    }

    /** Taps a raw material on the recipe stock screen and enters the quantity: its quantity dialog. */
    private static Dialog rawMaterialDialog(AddRecipeActivity add, String item, String qty) throws Exception {
        // On this screen the ll container of the row opens the dialog, not llstock as on the item
        // screens.
        rowWithText(add.findViewById(R.id.rv), R.id.tvstock, item).findViewById(R.id.ll).performClick();
        Dialog d = dialog();
        ((EditText) d.findViewById(R.id.etqty)).setText(qty);
        return d;
    }

    /** Dashboard -> Reports -> the purchase report of this title, from the day on: the date its one row shows. */
    private String dateBoughtFrom(Calendar day, int title, int list) throws Exception {
        // The date is read from the report's single row as shown text, so callers compare it by
        // its leading yyyy-MM-dd.
        RecyclerView rv = boughtFrom(day, title, list);
        return ((TextView) row(rv, 0).findViewById(R.id.tvdate)).getText().toString();
    }

    /** Dashboard -> Reports -> the purchase report of this title, from the day on: its one row. */
    private RecyclerView boughtFrom(Calendar day, int title, int list) throws Exception {
        // Each call opens the report chain anew from the cached dashboard, so several reports can
        // be checked in one test.
        rowWithText(dash().findViewById(R.id.rvmenu), R.id.title, dash.getString(R.string.item_reports)).findViewById(R.id.llrow).performClick();
        ReportListActivity reports = next(ReportListActivity.class);
        rowWithText(reports.findViewById(R.id.report_list), R.id.content, reports.getString(title)).performClick();
        ReportDetailActivity report = next(ReportDetailActivity.class);
        report.findViewById(R.id.etstartdt).performClick();
        // Only the start date is set; the end date stays as the screen filled it.
        pick(day);
        report.findViewById(R.id.ivsearch1).performClick();
        RecyclerView rv = report.findViewById(list);
        // Exactly one row is required, so earlier purchases of the same test would make this wait
        // fail.
        assertTrue(waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 1));
        return rv;
    }

    /** Picks the day in the date picker shown. */
    private static void pick(Calendar day) {
        // The last dialog must be a date picker, otherwise this cast fails.
        DatePickerDialog date = (DatePickerDialog) dialog();
        // updateDate followed by the positive button sets the date as a user's pick would, and
        // idling runs the work the click posted.
        date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        OutletFixture.idle();
    }

    /** 5 Milk (of 2) bought for 150 from the first supplier through Manage stock. */
    private void fiveMilkBoughtFromTheSupplier(String milk) throws Exception {
        // Callers start Milk at 2, so the stock afterwards is 2 + 5 = 7.
        open(R.string.item_manage_stock);
        AddStockActivity add = next(AddStockActivity.class);
        Dialog d = stockDialog(add, "Milk");
        ((EditText) d.findViewById(R.id.etqty)).setText("5");
        ((EditText) d.findViewById(R.id.ettotprice)).setText("150");
        d.findViewById(R.id.ivadd).performClick();
        doneAndOk(add);   // choose a supplier now
        // The first Done opens the supplier list, and its first row is chosen.
        pickFirst();
        // The second Done and OK send the purchase with that supplier.
        doneAndOk(add);
        assertTrue(waitFor(() -> f.stock(milk) == 7));
    }

    /** Stock bought from a supplier at a price joins the stock; the closed purchase order lists it. */
    @Test
    public void purchaseFromSupplierShowsInTheClosedOrders() throws Exception {
        String milk = f.item("Milk", "2");
        f.post("stub_add_supplier", "restaurant_id", f.rid, "supplier_name", "Farm Co");
        fiveMilkBoughtFromTheSupplier(milk);
        assertEquals(7, shownStock("Milk"), 0.001);

        // Status position 4 is where this test expects the purchase, as a closed order with the
        // Milk line.
        android.view.ViewGroup lines = purchaseOrder(false, 4).findViewById(R.id.lldata);
        assertTrue(waitFor(() -> lines.getChildCount() == 1));
        assertEquals("Milk", ((TextView) lines.getChildAt(0).findViewById(R.id.tvname)).getText().toString());
        assertEquals("5", ((TextView) lines.getChildAt(0).findViewById(R.id.tvqty)).getText().toString());
        assertTrue(((TextView) lines.getChildAt(0).findViewById(R.id.tvtotal)).getText().toString().contains("150"));
    }

    /** Arabic chosen on the language screen: a purchase from a supplier and a raw material request are listed by their date. */
    @Test
    public void purchaseOrdersAreListedInArabic() throws Exception {
        String milk = f.item("Milk", "2");
        rawMaterial("Flour", "1");
        f.post("stub_add_supplier", "restaurant_id", f.rid, "supplier_name", "Farm Co");
        // A new splash screen opens the language screen. Choosing ar there starts the splash
        // again, which next() takes up.
        Robolectric.buildActivity(com.brileno.royalpos.SplashScreen.class).setup();
        com.brileno.royalpos.AppStart.chooseLanguage(next(com.brileno.royalpos.ChooseLangActivity.class), "ar");
        next(com.brileno.royalpos.SplashScreen.class);
        assertTrue(waitFor(() -> dialog() != null && dialog().isShowing() && dialog().findViewById(R.id.btnskip) != null));
        // After the language change a dialog with a skip button appears, and it is skipped.
        dialog().findViewById(R.id.btnskip).performClick();
        // The menu is opened in Arabic. Its rows are looked up by getString, which now returns the
        // Arabic titles.
        assertNotNull(menu());

        fiveMilkBoughtFromTheSupplier(milk);
        assertNotNull(purchaseOrder(false, 4));

        openRecipe(R.string.recipe_stock_request);
        AddRecipeActivity req = next(AddRecipeActivity.class);
        RecyclerView rv = req.findViewById(R.id.rv);
        assertTrue(waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 1));
        // Done needs the supplier list, which loads after the raw materials.
        assertTrue(waitFor(() -> req.supplier_list != null));
        rowWithText(rv, R.id.tvstock, "Flour").findViewById(R.id.ll).performClick();
        ((EditText) dialog().findViewById(R.id.etqty)).setText("2");
        dialog().findViewById(R.id.ivadd).performClick();
        req.findViewById(R.id.btndone).performClick();
        pickFirst();
        // The second Done after choosing the supplier opens the confirmation, and OK sends the
        // request.
        req.findViewById(R.id.btndone).performClick();
        dialog().findViewById(R.id.btnok).performClick();
        // Two purchase orders now exist: the Milk purchase and this Flour request.
        assertTrue(waitFor(() -> server.store().list(InventoryRoutes.PURCHASE_ORDERS).size() == 2));
        // The request is expected in the recipe list under status position 1.
        assertNotNull(purchaseOrder(true, 1));
    }

    @Test
    public void reconcileSetsTheCountedStock() throws Exception {
        // Milk starts at 12.
        String milk = f.item("Milk", "12");
        open(R.string.reconcile_item_stock);
        OutletFixture.typePin(dialog(), "2468");
        ReconcileStockActivity rec = next(ReconcileStockActivity.class);
        // Reconcile is also behind the PIN.
        enter(rec, "Milk", "5", "counted");
        rec.findViewById(R.id.btndone).performClick();
        // The counted 5 replaces the 12; it is not subtracted from it, which would give 7.
        assertTrue(waitFor(() -> f.stock(milk) == 5));
        assertEquals(5, shownStock("Milk"), 0.001);
    }

    @Test
    public void transferMovesStockToTheOtherOutlet() throws Exception {
        String milk = f.item("Milk", "9");
        // The branch's id is kept to log in as it later.
        String branch = f.post("stub_add_outlet", "restaurant_id", f.rid, "name", "Green Dairy Two",
                "username", "two@outlet.test", "password", "pw2").getAsJsonObject().get("id").getAsString();
        TransferStockActivity tr = transfer("Milk");
        Dialog d = dialog();
        ((EditText) d.findViewById(R.id.etqty)).setText("4");
        d.findViewById(R.id.ivadd).performClick();
        send(tr, false);
        // 9 - 4 = 5 left at this outlet.
        assertTrue(waitFor(() -> f.stock(milk) == 5));
        assertEquals(5, shownStock("Milk"), 0.001);

        // the other outlet's login on this device
        f.email = "two@outlet.test";
        f.password = "pw2";
        f.rid = branch;
        f.login();
        // The branch now shows the 4 it received.
        assertEquals(4, shownStock("Milk"), 0.001);
    }

    /** A switch to another branch with a row chosen, dismissed with Back, leaves the outlet shown the one the stock goes to. */
    @Test
    public void transferSwitchDismissedWithBackKeepsTheOutletShown() throws Exception {
        String milk = f.item("Milk", "9");
        f.post("stub_add_outlet", "restaurant_id", f.rid, "name", "Green Dairy Two", "username", "two@outlet.test", "password", "pw2");
        // Two other outlets, so the spinner offers a real choice.
        f.post("stub_add_outlet", "restaurant_id", f.rid, "name", "Green Dairy Three", "username", "three@outlet.test", "password", "pw3");
        TransferStockActivity tr = transfer("Milk");
        Dialog d = dialog();
        ((EditText) d.findViewById(R.id.etqty)).setText("4");
        d.findViewById(R.id.ivadd).performClick();
        Spinner outlets = tr.findViewById(R.id.spnoutlet);
        // Choosing another outlet after a row is already chosen shows a dialog. Cancelling it
        // plays the part of the Back key.
        outlets.setSelection(1);
        OutletFixture.idle();
        dialog().cancel();
        OutletFixture.idle();
        send(tr, false);
        assertTrue(waitFor(() -> f.stock(milk) == 5));
        // The outlet the spinner shows after the cancel is looked up by name. The 4 Milk must
        // arrive at exactly that outlet.
        String shown = outlets.getSelectedItem().toString();
        String branch = Store.str(server.store().find(Store.OUTLETS, "name", shown), "id");
        assertTrue(waitFor(() -> server.store().ofOutlet(Store.ITEMS, branch).stream()
                .anyMatch(i -> "Milk".equals(Store.str(i, "dish_name")) && Store.num(Store.str(i, "in_stock")) == 4)));
    }

    /** Rice kept by the kg here and by the gram at the branch: 2 kg transferred are 2000 gm there. */
    @Test
    public void transferJoinsTheBranchStockInItsUnit() throws Exception {
        // Rice here keeps 5 in one unit, while the branch's Rice is added with another unit and 0
        // stock. The test's doc reads these as kg and gram.
        f.post("add_item", "restaurant_id", f.rid, "cuisine_id", f.categoryId, "dish_name", "Rice", "price", "60", "sold_by", "weight",
                "purchased_unit_id", "1", "used_unit_id", "1", "composite_item_track_stock", "true", "in_stock", "5");
        String rice = Store.str(server.store().find(Store.ITEMS, "dish_name", "Rice"), "id");
        String branch = f.post("stub_add_outlet", "restaurant_id", f.rid, "name", "Green Dairy Two",
                "username", "two@outlet.test", "password", "pw2").getAsJsonObject().get("id").getAsString();
        f.post("add_category", "restaurant_id", branch, "cuisine_name", "Branch grains");
        // The branch needs its own category and its own Rice for the transfer to join.
        f.post("add_item", "restaurant_id", branch, "cuisine_id", Store.str(server.store().find(Store.CATEGORIES, "cuisine_name", "Branch grains"), "id"),
                "dish_name", "Rice", "price", "0.06", "sold_by", "weight", "purchased_unit_id", "2", "used_unit_id", "2",
                "composite_item_track_stock", "true", "in_stock", "0");
        TransferStockActivity tr = transfer("Rice");
        ((EditText) dialog().findViewById(R.id.etqty)).setText("2");
        dialog().findViewById(R.id.ivadd).performClick();
        send(tr, false);
        // 5 - 2 = 3 left here.
        assertTrue(waitFor(() -> f.stock(rice) == 3));

        f.email = "two@outlet.test";
        f.password = "pw2";
        f.rid = branch;
        f.login();
        // 2 kg received become 2 x 1000 = 2000 at the branch.
        assertEquals(2000, shownStock("Rice"), 0.001);
    }

    /**
     * With stock expiry on, stock set with no batch is transferred as the item's batch; stock added in a
     * batch (its expiry filled from the item's days to expiry) leaves that batch when transferred (the
     * batch then shows what is left), and "minus raw material inventory" takes the item's raw material too.
     */
    @Test
    public void transferFromABatchLowersItAndTheRawMaterial() throws Exception {
        // Both expiry settings are turned on for this outlet, followed by a new login.
        f.post("stub_outlet_settings", "restaurant_id", f.rid, "stock_expiry_module", "on", "brand_stock_expiry_date_module", "on");
        f.login();
        String branch = f.post("stub_add_outlet", "restaurant_id", f.rid, "name", "Green Dairy Two", "username",
                "two@outlet.test", "password", "pw2").getAsJsonObject().get("id").getAsString();
        // The receiving branch needs stock expiry on too.
        f.post("stub_outlet_settings", "restaurant_id", branch, "stock_expiry_module", "on");
        // the item keeps 31 days to expiry, and comes with stock of no batch (set with the item)
        f.post("add_item", "restaurant_id", f.rid, "cuisine_id", f.categoryId, "dish_name", "Paneer", "price", "50", "sold_by", "each",
                "composite_item_track_stock", "true", "in_stock", "3", "batch_no", "P0", "expiry_days", "31");
        String paneer = Store.str(server.store().find(Store.ITEMS, "dish_name", "Paneer"), "id");
        String milk = rawMaterial("Milk", "20");
        // Each Paneer uses 2 Milk, according to the recipe.
        f.post("stub_add_recipe", "item_id", paneer, "recipe_item_id", milk, "quantity", "2");
        TransferStockActivity first = transfer("Paneer");
        Spinner unbatched = dialog().findViewById(R.id.spnbatch);
        assertTrue(waitFor(() -> unbatched.getAdapter() != null && unbatched.getAdapter().getCount() == 1));
        // The stock set with the item is offered as its batch, shown as batch-number and quantity:
        // P0 with 3.
        assertEquals("P0-3", unbatched.getAdapter().getItem(0));
        ((EditText) dialog().findViewById(R.id.etqty)).setText("3");
        dialog().findViewById(R.id.ivadd).performClick();
        // This transfer answers No, so none of the Milk is taken.
        send(first, false);
        // 3 - 3 = 0 left.
        assertTrue(waitFor(() -> f.stock(paneer) == 0));
        open(R.string.item_manage_stock);
        AddStockActivity add = next(AddStockActivity.class);
        Dialog d = stockDialog(add, "Paneer");
        ((EditText) d.findViewById(R.id.etqty)).setText("10");
        ((EditText) d.findViewById(R.id.etmfgdate)).setText("2026-12-01");
        // The expiry date is filled as the manufacture date plus the item's 31 days.
        assertEquals("2027-01-01", ((EditText) d.findViewById(R.id.etexpdate)).getText().toString());
        d.findViewById(R.id.etexpdate).performClick();
        android.app.DatePickerDialog expiry = (android.app.DatePickerDialog) dialog();
        // the calendar lets the user go past today
        assertTrue(expiry.getDatePicker().getMaxDate() > System.currentTimeMillis() + 86_400_000L);
        // The expiry is moved to a later day of the same month, and the field must then show that
        // day.
        expiry.updateDate(2027, 0, 15);
        expiry.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        OutletFixture.idle();
        assertEquals("2027-01-15", ((EditText) d.findViewById(R.id.etexpdate)).getText().toString());
        ((EditText) d.findViewById(R.id.etbatchno)).setText("B1");
        d.findViewById(R.id.ivadd).performClick();
        doneAndOk(add);
        // 0 + 10 = 10 in batch B1.
        assertTrue(waitFor(() -> f.stock(paneer) == 10));

        TransferStockActivity tr = transfer("Paneer");
        Spinner batch = dialog().findViewById(R.id.spnbatch);
        assertTrue(waitFor(() -> batch.getAdapter() != null && batch.getAdapter().getCount() == 1));
        // The unbatched stock is gone, so only B1 with 10 is offered.
        assertEquals("B1-10", batch.getAdapter().getItem(0));
        ((EditText) dialog().findViewById(R.id.etqty)).setText("4");
        dialog().findViewById(R.id.ivadd).performClick();
        // This time Yes, so the raw material is taken as well.
        send(tr, true);
        assertTrue(waitFor(() -> f.stock(paneer) == 6));
        // 4 Paneer x 2 Milk = 8 taken from 20, leaving 12. The first transfer answered No and took
        // none.
        assertEquals(12, shownRawStock("Milk"), 0.001);
        transfer("Paneer");
        Spinner left = dialog().findViewById(R.id.spnbatch);
        assertTrue(waitFor(() -> left.getAdapter() != null && left.getAdapter().getCount() == 1));
        // The batch now shows 10 - 4 = 6.
        assertEquals("B1-6", left.getAdapter().getItem(0));
    }

    /** A transfer larger than the chosen batch is refused, as one larger than the item's stock is. */
    @Test
    public void transferLargerThanTheBatchIsRefused() throws Exception {
        f.post("stub_outlet_settings", "restaurant_id", f.rid, "stock_expiry_module", "on", "brand_stock_expiry_date_module", "on");
        f.login();
        String branch = f.post("stub_add_outlet", "restaurant_id", f.rid, "name", "Green Dairy Two", "username", "two@outlet.test",
                "password", "pw2").getAsJsonObject().get("id").getAsString();
        f.post("stub_outlet_settings", "restaurant_id", branch, "stock_expiry_module", "on");
        // Honey starts with 3 of no batch.
        String honey = f.item("Honey", "3");
        // Then 5 are added in batch HN-1, which makes 8 in all.
        f.postJson("add_stock", com.google.gson.JsonParser.parseString("{\"restaurant_id\":\"" + f.rid
                + "\",\"stock_update\":[{\"stock_item_id\":\"" + honey + "\",\"stock\":\"5\",\"batch_no\":\"HN-1\"}]}").getAsJsonObject());
        TransferStockActivity tr = transfer("Honey");
        Spinner batch = dialog().findViewById(R.id.spnbatch);
        assertTrue(waitFor(() -> batch.getAdapter() != null && batch.getAdapter().getCount() == 2));
        // Both the batch and the unbatched stock are offered, HN-1 first.
        assertEquals("HN-1-5", batch.getAdapter().getItem(0));
        ((EditText) dialog().findViewById(R.id.etqty)).setText("7");
        dialog().findViewById(R.id.ivadd).performClick();
        // 7 fits within the item's 8 but not within the batch's 5.
        send(tr, false);
        // A one-element array lets the lambda keep the message view it found. The refusal must
        // name the batch.
        TextView[] refusal = new TextView[1];
        assertTrue(waitFor(() -> (refusal[0] = dialog().findViewById(android.R.id.message)) != null && refusal[0].getText().toString().contains("HN-1")));
        // Nothing moved, so the stock stays at 8.
        assertEquals(8, shownStock("Honey"), 0.001);
    }

    /** A sale cancelled from Today's orders with "consume inventory" No gives its stock back. */
    @Test
    public void saleCancelledWithoutConsumingGivesTheStockBack() throws Exception {
        android.provider.Settings.Secure.putString(f.context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "counter01");
        f.post("stub_outlet_settings", "restaurant_id", f.rid, "check_pin_cashier", "true");
        f.login();
        String dosa = f.item("Masala dosa", "10");
        // 10 - 1 = 9 after the sale.
        f.sale(dosa, "Masala dosa", 1, 80, "Cash");
        assertEquals(9, shownStock("Masala dosa"), 0.001);
        HomeActivity home = CounterSaleTest.cashierAtCounter();
        rowWithText(home.findViewById(R.id.list_view), R.id.title, home.getString(R.string.item_orders)).findViewById(R.id.llrow).performClick();
        RecyclerView rv = next(TodaysOrderListActivity.class).findViewById(R.id.rvorder);
        assertTrue(waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 1));
        row(rv, 0).findViewById(R.id.ll).performClick();
        TodaysOrderDetailActivity detail = next(TodaysOrderDetailActivity.class);
        assertTrue(waitFor(() -> ((TextView) detail.findViewById(R.id.tvorderno)).getText().toString().contains("#")));   // its order loaded
        detail.findViewById(R.id.btnmore).performClick();
        // The refund button in the more menu opens the cancel dialog.
        dialog().findViewById(R.id.btnrefund).performClick();
        Dialog cancel = dialog();
        ((RadioButton) cancel.findViewById(R.id.rbno)).setChecked(true);
        ((EditText) cancel.findViewById(R.id.etpt)).setText("Cash");
        // The tag is set to the id f.payMode gives for Cash, next to the text typed.
        cancel.findViewById(R.id.etpt).setTag(f.payMode("Cash"));
        cancel.findViewById(R.id.btnsubmit).performClick();
        assertTrue(waitFor(() -> !cancel.isShowing()));
        // The 1 sold comes back: 9 + 1 = 10.
        assertEquals(10, shownStock("Masala dosa"), 0.001);
    }

    /** A delivery order cancelled from its detail screen with "consume inventory" No gives its stock back. */
    @Test
    public void deliveryOrderCancelledWithoutConsumingGivesTheStockBack() throws Exception {
        android.provider.Settings.Secure.putString(f.context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "counter01");
        f.post("stub_outlet_settings", "restaurant_id", f.rid, "check_pin_cashier", "true");
        f.login();
        String dosa = f.item("Masala dosa", "10");
        // One delivery order of 1 dosa is posted straight to the server, leaving 10 - 1 = 9.
        f.postJson("delivery_order_add", com.google.gson.JsonParser.parseString("{\"restaurant_id\":\"" + f.rid
                + "\",\"order_type\":\"delivery\",\"cust_name\":\"Meera\",\"grand_total\":\"80.00\",\"order\":[{\"dishid\":\""
                + dosa + "\",\"quantity\":\"1\",\"price\":\"80.00\"}]}").getAsJsonObject());
        assertEquals(9, shownStock("Masala dosa"), 0.001);
        RecyclerView rv = Robolectric.buildActivity(DeliverOrderListActivity.class).setup().get().findViewById(R.id.rvorder);
        assertTrue(waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 1));
        row(rv, 0).findViewById(R.id.ll).performClick();
        // Views are looked up through the detail's decor view.
        View detail = next(DeliverOrderDetailActivity.class).getWindow().getDecorView();
        assertTrue(waitFor(() -> detail.findViewById(R.id.btncancel).isShown()));
        detail.findViewById(R.id.btncancel).performClick();
        ((android.app.AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> dialog().findViewById(R.id.rbno) != null));
        Dialog cancel = dialog();   // its "consume inventory" answer stays No (the dialog hides the choice)
        assertTrue(((RadioButton) cancel.findViewById(R.id.rbno)).isChecked());
        cancel.findViewById(R.id.btnsubmit).performClick();
        assertTrue(waitFor(() -> !cancel.isShowing()));
        // 9 + 1 = 10 once the cancel is done.
        assertEquals(10, shownStock("Masala dosa"), 0.001);
    }

    /**
     * Lines returned from Today's orders keep the "consume inventory" answer they were given:
     * the dosa returned with Yes stays used up after the idli is returned and the order cancelled with No.
     */
    @Test
    public void lineReturnedConsumingStaysUsedUpWhateverTheLaterAnswers() throws Exception {
        android.provider.Settings.Secure.putString(f.context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "counter01");
        f.post("stub_outlet_settings", "restaurant_id", f.rid, "check_pin_cashier", "true", "allow_update_order", "enable");
        f.login();
        JsonArray lines = new JsonArray();   // one counter sale of the three, as PlaceOrder sends it
        for (String dish : new String[]{"Masala dosa", "Idli", "Vada"}) {
            JsonObject l = new JsonObject();
            // Each dish starts at 6.
            l.addProperty("dishid", f.item(dish, "6"));
            l.addProperty("dish_name", dish);
            l.addProperty("quantity", "1");
            l.addProperty("price", "50.00");
            l.addProperty("price_without_tax", "50.00");
            lines.add(l);
        }
        JsonObject order = new JsonObject();
        order.addProperty("restaurant_id", f.rid);
        order.addProperty("order_no", "1");
        order.addProperty("order_time", Store.now());
        order.addProperty("pay_mode", f.payMode("Cash"));
        order.addProperty("grand_total", "150.00");
        order.add("order", lines);
        f.postJson("take_away_order_add", order);
        // One of each is sold: 6 - 1 = 5.
        assertEquals(5, shownStock("Masala dosa"), 0.001);
        HomeActivity home = CounterSaleTest.cashierAtCounter();
        returnLine(home, "Masala dosa", true);
        // The dosa was returned with Yes, so it stays at 5.
        assertEquals(5, shownStock("Masala dosa"), 0.001);
        returnLine(home, "Idli", false);
        // The idli was returned with No and comes back: 5 + 1 = 6. The dosa is still at 5.
        assertEquals(6, shownStock("Idli"), 0.001);
        assertEquals(5, shownStock("Masala dosa"), 0.001);
        returnLine(home, "Vada", false);   // the last line: the order is cancelled
        // Returning the vada, the last line, cancels the order with No. The vada comes back to 6
        // while the dosa keeps its Yes and stays at 5.
        assertEquals(6, shownStock("Vada"), 0.001);
        assertEquals(5, shownStock("Masala dosa"), 0.001);
    }

    /** Opens the only order of Today's orders for edit and returns the dish's line, answering "consume inventory". */
    private void returnLine(HomeActivity home, String dish, boolean consume) throws Exception {
        rowWithText(home.findViewById(R.id.list_view), R.id.title, home.getString(R.string.item_orders)).findViewById(R.id.llrow).performClick();
        RecyclerView rv = next(TodaysOrderListActivity.class).findViewById(R.id.rvorder);
        assertTrue(waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 1));
        row(rv, 0).findViewById(R.id.ll).performClick();
        TodaysOrderDetailActivity detail = next(TodaysOrderDetailActivity.class);
        assertTrue(waitFor(() -> ((TextView) detail.findViewById(R.id.tvorderno)).getText().toString().contains("#")));   // its order loaded
        detail.findViewById(R.id.btnmore).performClick();
        dialog().findViewById(R.id.btnedit).performClick();
        UpdateOrderActivity edit = next(UpdateOrderActivity.class);
        RecyclerView items = edit.findViewById(R.id.rvitems);
        // Lines are counted before the return. With one line left, the update cancels the order
        // and asks through an AlertDialog instead of the usual done dialog.
        boolean last = items.getAdapter().getItemCount() == 1;
        // Tapping the dish's line marks it as returned.
        rowWithText(items, R.id.txtdishname, dish).findViewById(R.id.ll).performClick();
        OutletFixture.idle();
        edit.findViewById(R.id.btnupdate).performClick();
        if (last) ((android.app.AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        else dialog().findViewById(R.id.btndone).performClick();
        OutletFixture.idle();
        Dialog refund = dialog();
        ((RadioButton) refund.findViewById(consume ? R.id.rbyes : R.id.rbno)).setChecked(true);
        ((ChipCloud) refund.findViewById(R.id.cc_pt)).setSelectedChip(0);
        // Submitting the refund asks for the PIN.
        refund.findViewById(R.id.btnsubmit).performClick();
        OutletFixture.typePin(dialog(), "2468");
        // The edit screen finishes once the return has gone through.
        assertTrue(waitFor(edit::isFinishing));
    }

    @Test
    public void consumptionLowersStockAndNeverPastZero() throws Exception {
        String milk = f.item("Milk", "6");
        open(R.string.Item_Stock_Consumption);
        ConsumptionActivity use = next(ConsumptionActivity.class);
        // 8 is asked for against a stock of 6.
        enter(use, "Milk", "8", "spilt");
        use.findViewById(R.id.btndone).performClick();
        // Done becoming clickable again marks the end of the refused request, with the stock
        // unchanged at 6.
        assertTrue(waitFor(() -> use.findViewById(R.id.btndone).isClickable()));
        assertEquals(6, f.stock(milk), 0.001);

        // The chosen entry is edited down to 2 before a second Done.
        StockListEdit.first(use, "2");
        use.findViewById(R.id.btndone).performClick();
        // 6 - 2 = 4.
        assertTrue(waitFor(() -> f.stock(milk) == 4));
        assertEquals(4, shownStock("Milk"), 0.001);
    }

    @Test
    public void dispatchedPurchaseOrderIsAcceptedIntoStock() throws Exception {
        String milk = f.item("Milk", "1");
        String supplier = f.post("stub_add_supplier", "restaurant_id", f.rid, "supplier_name", "Farm Co")
                .getAsJsonObject().get("id").getAsString();
        com.google.gson.JsonObject req = new com.google.gson.JsonObject();
        req.addProperty("restaurant_id", f.rid);
        req.addProperty("supplier_id", supplier);
        // With status 1 and send_to supplier, add_stock makes a purchase order, which is the first
        // one in the store.
        req.addProperty("status", "1");
        req.addProperty("send_to", "supplier");
        com.google.gson.JsonArray lines = new com.google.gson.JsonArray();
        com.google.gson.JsonObject l = new com.google.gson.JsonObject();
        l.addProperty("stock_item_id", milk);
        l.addProperty("stock", "6");
        lines.add(l);
        req.add("stock_update", lines);
        f.postJson("add_stock", req);
        String po = server.store().list(InventoryRoutes.PURCHASE_ORDERS).get(0).get("id").getAsString();
        // The order is marked dispatched, which is the status accept lists.
        f.post("stub_dispatch_po", "purchase_order_id", po);

        accept(false, "6");
        // Stock moves only on acceptance: 1 + 6 = 7.
        assertTrue(waitFor(() -> f.stock(milk) == 7));
        // A full acceptance leaves the order at status 3, while the part acceptance test sees 2.
        assertEquals("3", Store.str(server.store().byId(InventoryRoutes.PURCHASE_ORDERS, po), "status"));
        assertEquals(7, shownStock("Milk"), 0.001);
    }

    /** 2 Eggs requested by the dozen (the item's secondary unit) from the supplier, dispatched (shown in dozens) and accepted, are 24 pieces. */
    @Test
    public void itemRequestedInItsSecondaryUnitIsAcceptedInPieces() throws Exception {
        String eggs = eggsAlsoByTheDozen();
        f.post("stub_add_supplier", "restaurant_id", f.rid, "supplier_name", "Farm Co");
        open(R.string.item_stock_request);
        AddStockActivity req = next(AddStockActivity.class);
        // Done needs the supplier list, so it is waited for before any entry.
        assertTrue(waitFor(() -> req.supplier_list != null));
        Dialog d = stockDialog(req, "Eggs");
        ((EditText) d.findViewById(R.id.etqty)).setText("2");
        ((Spinner) d.findViewById(R.id.spnunit2)).setSelection(1);
        d.findViewById(R.id.ivadd).performClick();
        req.findViewById(R.id.btndone).performClick();
        pickFirst();
        req.findViewById(R.id.btndone).performClick();
        dialog().findViewById(R.id.btnok).performClick();
        assertTrue(waitFor(() -> !server.store().list(InventoryRoutes.PURCHASE_ORDERS).isEmpty()));
        f.post("stub_dispatch_po", "purchase_order_id", Store.str(server.store().list(InventoryRoutes.PURCHASE_ORDERS).get(0), "id"));

        android.view.ViewGroup lines = accept(false, "2").findViewById(R.id.lldata);
        // The dispatched line shows the unit it was requested in.
        assertEquals("dozen", ((TextView) lines.getChildAt(0).findViewById(R.id.tvunit)).getText().toString());
        // 2 dozens accepted become 2 x 12 = 24.
        assertTrue(waitFor(() -> f.stock(eggs) == 24));
    }

    /** A raw material used up through the recipe list's stock consumption screen. */
    @Test
    public void recipeConsumptionLowersTheRawMaterial() throws Exception {
        String flour = rawMaterial("Flour", "10");
        openRecipe(R.string.Recipe_Stock_Consumption);
        RecipeConsumptionActivity use = next(RecipeConsumptionActivity.class);
        RecyclerView rv = use.findViewById(R.id.rv);
        assertTrue(waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 1));
        rowWithText(rv, R.id.tvstock, "Flour").findViewById(R.id.ll).performClick();
        Dialog d = dialog();
        ((EditText) d.findViewById(R.id.etqty)).setText("3");
        ((EditText) d.findViewById(R.id.etcmt)).setText("spoilt");
        d.findViewById(R.id.ivadd).performClick();
        use.findViewById(R.id.btndone).performClick();
        // 10 - 3 = 7.
        assertTrue(waitFor(() -> rawStock(flour) == 7));
    }

    /**
     * An item made from a raw material (its recipe) and not itself stock-tracked uses the raw
     * material up when sold, and when wasted through the recipe use per item screen.
     */
    @Test
    public void recipeItemSoldOrWastedUsesItsRawMaterial() throws Exception {
        String flour = rawMaterial("Flour", "10");
        // Bread is added without composite_item_track_stock, so it keeps no stock of its own.
        f.post("add_item", "restaurant_id", f.rid, "cuisine_id", f.categoryId, "dish_name", "Bread", "price", "30", "sold_by", "each");
        String bread = Store.str(server.store().find(Store.ITEMS, "dish_name", "Bread"), "id");
        // Each Bread uses 0.5 Flour.
        f.post("stub_add_recipe", "item_id", bread, "recipe_item_id", flour, "quantity", "0.5");
        f.sale(bread, "Bread", 4, 30, "Cash");
        // 4 sold x 0.5 = 2 taken from 10, leaving 8.
        assertEquals(8, shownRawStock("Flour"), 0.001);

        openRecipe(R.string.item_wise_recipe_consumption);
        RecyclerView rv = next(ItemRecipeConsumptionActivity.class).findViewById(R.id.rv);
        assertTrue(waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 1));
        rowWithText(rv, R.id.tvstock, "Bread").findViewById(R.id.llstock).performClick();
        Dialog d = dialog();
        ((EditText) d.findViewById(R.id.etqty)).setText("2");
        ((EditText) d.findViewById(R.id.etcmt)).setText("burnt");
        // Waste on this screen is saved from the dialog itself, with no Done.
        d.findViewById(R.id.ivadd).performClick();
        // 2 wasted x 0.5 = 1 more, leaving 7.
        assertTrue(waitFor(() -> rawStock(flour) == 7));
        assertEquals(7, shownRawStock("Flour"), 0.001);
    }

    /** A raw material requested by the kilo from a supplier, dispatched, and accepted in part. */
    @Test
    public void recipeRequestOfPartKilosIsAcceptedInPart() throws Exception {
        String flour = rawMaterial("Flour", "1");
        f.post("stub_add_supplier", "restaurant_id", f.rid, "supplier_name", "Mill Co");
        openRecipe(R.string.recipe_stock_request);
        AddRecipeActivity req = next(AddRecipeActivity.class);
        RecyclerView rv = req.findViewById(R.id.rv);
        assertTrue(waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 1));
        assertTrue(waitFor(() -> req.supplier_list != null));      // Done needs the suppliers, loaded after the items
        rowWithText(rv, R.id.tvstock, "Flour").findViewById(R.id.ll).performClick();
        ((EditText) dialog().findViewById(R.id.etqty)).setText("2.5");
        dialog().findViewById(R.id.ivadd).performClick();
        req.findViewById(R.id.btndone).performClick();
        pickFirst();
        // The chosen supplier's name shows on the screen before the second Done.
        assertEquals("Mill Co", ((TextView) req.findViewById(R.id.tvsupplier)).getText().toString());
        req.findViewById(R.id.btndone).performClick();
        dialog().findViewById(R.id.btnok).performClick();
        assertTrue(waitFor(() -> !server.store().list(InventoryRoutes.PURCHASE_ORDERS).isEmpty()));
        com.google.gson.JsonObject po = server.store().list(InventoryRoutes.PURCHASE_ORDERS).get(0);
        f.post("stub_dispatch_po", "purchase_order_id", Store.str(po, "id"));

        accept(true, "2");
        // 1 + 2 accepted = 3.
        assertTrue(waitFor(() -> rawStock(flour) == 3));
        // This is a part acceptance, so the order status is 2, and the rejected quantity is 2.5 -
        // 2 = 0.5.
        assertEquals("2", Store.str(po, "status"));
        assertEquals("0.5", Store.str(po.getAsJsonArray("_details").get(0).getAsJsonObject(), "rejected_qty"));
    }

    @Test
    public void entriesFollowTheServerSwitches() throws Exception {
        // Reconcile and transfer are switched off, and a new login picks that up.
        f.post("stub_outlet_settings", "restaurant_id", f.rid, "reconcile_item_stock_status", "disable",
                "transfer_item_stock_status", "disable");
        f.login();
        InventoryMgmActivity menu = menu();
        RecyclerView items = menu.findViewById(R.id.rvitem);
        // The menu leaves out the two disabled entries but keeps Manage stock.
        assertNull(rowWithText(items, R.id.content, menu.getString(R.string.reconcile_item_stock)));
        assertNull(rowWithText(items, R.id.content, menu.getString(R.string.transfer_item_stock)));
        assertNotNull(rowWithText(items, R.id.content, menu.getString(R.string.item_manage_stock)));
    }

    /** With requests going to both, the send-to dialog's Location leads to a request to another outlet. */
    @Test
    public void stockRequestOfTwoItemsGoesToTheChosenOutlet() throws Exception {
        String milk = f.item("Milk", "5");
        String curd = f.item("Curd", "3");
        // With requests going to both, the request entry first asks where to send it.
        f.post("stub_outlet_settings", "restaurant_id", f.rid, "po_request_to", "both");
        f.login();
        f.post("stub_add_outlet", "restaurant_id", f.rid, "name", "Green Dairy Two",
                "username", "two@outlet.test", "password", "pw2");
        open(R.string.item_stock_request);
        // btnlocation leads to a request to another outlet rather than to a supplier.
        dialog().findViewById(R.id.btnlocation).performClick();
        AddStockActivity req = next(AddStockActivity.class);
        assertNotNull(req);
        enter(req, "Milk", "4", null);
        enter(req, "Curd", "2", null);
        req.findViewById(R.id.btndone).performClick();
        Dialog places = dialog();
        android.widget.ListView lv = places.findViewById(R.id.lvtable);
        // Exactly one place is offered: the outlet added above.
        assertTrue(waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1));
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.ll).performClick();
        OutletFixture.idle();
        assertEquals("Green Dairy Two", ((TextView) req.findViewById(R.id.tvsupplier)).getText().toString());
        req.findViewById(R.id.btndone).performClick();
        dialog().findViewById(R.id.btnok).performClick();
        assertTrue(waitFor(() -> !server.store().list(InventoryRoutes.PURCHASE_ORDERS).isEmpty()));
        com.google.gson.JsonObject po = server.store().list(InventoryRoutes.PURCHASE_ORDERS).get(0);
        // The order is sent to an outlet and carries both items as two lines.
        assertEquals("outlet", Store.str(po, "send_to"));
        assertEquals(2, po.getAsJsonArray("_details").size());
        // A request moves no stock, so Milk and Curd keep 5 and 3.
        assertEquals(5, f.stock(milk), 0.001);
        assertEquals(3, f.stock(curd), 0.001);
    }

    /** Edits the first chosen entry of a stock screen through its dialog. */
    static class StockListEdit {
        /**
         * Opens the edit dialog of row 0 in the chosen list (rvstock) and replaces its quantity.
         * Done is left to the caller.
         */
        static void first(Activity screen, String qty) {
            RecyclerView chosen = screen.findViewById(R.id.rvstock);
            row(chosen, 0).findViewById(R.id.lls).performClick();
            Dialog d = dialog();
            ((EditText) d.findViewById(R.id.etqty)).setText(qty);
            d.findViewById(R.id.ivadd).performClick();
        }
    }
}
