/*
 * Robolectric tests of the dine-in table flow. They drive real screens against a backend server
 * started in process for each test, then check what the server stored, what was printed and what
 * the screens show. setUp points the app at the server and builds an outlet with tables T1 and T2,
 * and tearDown destroys the screens and stops the server. The private helpers chain into flows:
 * synced pulls outlet settings, startTable opens T1, kot sends dishes to the kitchen, reopened
 * comes back through the table list, and the pay dialog or split screen settles the bill. Settings
 * posted to the server reach the device only through synced, so tests post them before starting a
 * table.
 */
package com.brileno.royalpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.brileno.royalpos.adapter.ActiveTableAdapter;
import com.brileno.royalpos.database.DBKP;
import com.brileno.royalpos.database.DBPaymentType;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.model.PaymentModePojo;
import com.brileno.royalpos.ordermaster.KitchenPrintOrderDetailActivity;
import com.brileno.royalpos.ordermaster.KitchenPrintOrderListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import backend.BackendServer;
import backend.Store;
import backend.TableRoutes;

/** Dine-in with server tables, from the table screen (TableMainActivity / TableFragment). */
@RunWith(RobolectricTestRunner.class)
public class DineInTest {
    /**
     * A new server for each test; openOrders and the store assertions read its data directly.
     */
    BackendServer server;
    DineInFixture fx;

    /**
     * Port 0 lets the server choose a free port. BASE_URL is set before any screen opens, so every
     * request the app makes goes to this server.
     */
    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(0);
        AppConst.BASE_URL = server.baseUrl();
        fx = new DineInFixture(server).outlet("T1", "T2");
    }

    /**
     * Screens are destroyed and the shared cart lists cleared before the server stops, so nothing
     * from this test runs against the next test's outlet.
     */
    @After
    public void tearDown() {
        DineInFixture.close();
        server.stop();
    }

    /**
     * Measures and lays out the list at 1080 by 4000 pixels. A RecyclerView only creates view
     * holders during layout, so without this findViewHolderForAdapterPosition returns null for
     * rows that were never laid out. The tall height keeps rows in range from being recycled away.
     */
    static void layout(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
    }

    /**
     * Lays the list out, then clicks either the whole row (viewId 0) or the child with that id. A
     * position beyond the laid-out rows gives a null holder and fails with a NullPointerException.
     */
    static void tapRow(RecyclerView rv, int pos, int viewId) {
        layout(rv);
        View row = rv.findViewHolderForAdapterPosition(pos).itemView;
        (viewId == 0 ? row : row.findViewById(viewId)).performClick();
    }

    /**
     * Builds the row view from the list's adapter and passes the position as both position and id
     * to performItemClick, which calls the list's item click listener as a user tap would.
     */
    static void pickFromList(Dialog d, int pos) {
        ListView lv = d.findViewById(R.id.lvtable);
        lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
    }

    /**
     * The table fragment is placed in content_frame after the screen starts, so this waits for it.
     * If it never appears, the cast of null returns null and the caller fails on first use.
     */
    private TableFragment tables(TableMainActivity main) throws Exception {
        DineInFixture.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_frame) != null);
        return (TableFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Starts table T1 for two guests from the table screen and returns its order screen. */
    private OrderScreen startTable() throws Exception {
        TableMainActivity main = DineInFixture.open(TableMainActivity.class, null);
        TableFragment frag = tables(main);
        frag.view.findViewById(R.id.tvneworder).performClick();
        assertTrue(DineInFixture.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.lvtable) != null));
        pickFromList(ShadowDialog.getLatestDialog(), 0);
        Dialog members = ShadowDialog.getLatestDialog();
        ((EditText) members.findViewById(R.id.etno)).setText("2");
        members.findViewById(R.id.tvyes).performClick();
        OrderScreen os = DineInFixture.next(OrderScreen.class);
        assertNotNull(os);
        return os;
    }

    /**
     * The server's open table orders. An order leaves this list when it is paid or cancelled,
     * which several tests use as the sign that a bill was settled.
     */
    private List<JsonObject> openOrders() {
        return server.store().list(TableRoutes.TABLE_ORDERS);
    }

    @Test
    public void tableOrderKotBillFreesTable() throws Exception {
        OrderScreen os = startTable();
        // Rows 0 and 1 of the menu are Paneer Tikka (120) and Naan (30), the two dishes the
        // fixture added, so the cart reaches two lines.
        tapRow(os.rvdishes, 0, R.id.lladd);
        tapRow(os.rvdishes, 1, R.id.lladd);
        assertTrue(DineInFixture.waitFor(() -> AppConst.dishorederlist.size() == 2));

        // The wait ends only when the server holds both lines and the first cart line is no longer
        // marked new, meaning the reply to the KOT was applied locally.
        os.btnkot.performClick();
        assertTrue(DineInFixture.waitFor(() -> !openOrders().isEmpty()
                && openOrders().get(0).getAsJsonArray("lines").size() == 2 && !AppConst.dishorederlist.get(0).isnew()));
        // One kitchen print record is kept in the local database for this KOT.
        assertEquals(1, new DBKP(fx.context).getList().size());
        // the sent lines are now the order's, once each: the bill can be paid straight away
        OutletFixture.idle();
        assertEquals(2, AppConst.dishorederlist.size());

        // back on the table screen the table shows active with its amount
        os.onBackPressed();
        TableMainActivity main = DineInFixture.next(TableMainActivity.class);
        TableFragment frag = tables(main);
        assertTrue(DineInFixture.waitFor(() -> frag.rv.getAdapter() != null && frag.rv.getAdapter().getItemCount() == 1));
        assertEquals("T1", ((ActiveTableAdapter) frag.rv.getAdapter()).getSelectItem(0).getTable_name());

        // open it again and settle the bill
        tapRow(frag.rv, 0, R.id.lltable);
        OrderScreen bill = DineInFixture.next(OrderScreen.class);
        assertTrue(DineInFixture.waitFor(() -> AppConst.dishorederlist.size() == 2));
        bill.btnpay.performClick();
        // the payment row shows the amount it pays; a second row, by card, takes half
        EditText amount = bill.payDialog.findViewById(R.id.etamt);
        assertEquals(View.VISIBLE, amount.getVisibility());
        // 150.00 is 120.00 for Paneer Tikka plus 30.00 for Naan, with no tax, discount or service
        // charge set.
        assertEquals("150.00", amount.getText().toString());
        bill.payDialog.findViewById(R.id.btnaddrow).performClick();
        List<PaymentModePojo> modes = new DBPaymentType(fx.context).getPaymenttype();
        // Finds the Card entry's position in the stored payment modes; the spinner is set to the
        // same position, so the spinner must list the modes in the stored order. A missing Card
        // entry ends the loop with an IndexOutOfBoundsException.
        int card = 0;
        while (!"Card".equalsIgnoreCase(modes.get(card).getType())) card++;
        LinearLayout rows = bill.payDialog.findViewById(R.id.llpayrows);
        ((Spinner) rows.getChildAt(1).findViewById(R.id.spnpaymode)).setSelection(card);
        bill.payDialog.findViewById(R.id.btnfinish).performClick();
        // The table order leaving the server's open list means the whole bill went up as paid.
        assertTrue(DineInFixture.waitFor(() -> openOrders().isEmpty()));

        List<JsonObject> orders = server.store().list(Store.ORDERS);
        assertEquals(1, orders.size());
        assertEquals("150.00", orders.get(0).get("grand_total").getAsString());
        // a bill paid in parts goes up as a split bill (pay mode "0")
        assertEquals("0", orders.get(0).get("pay_mode").getAsString());
        assertEquals(2, orders.get(0).getAsJsonArray("split_data").size());
        // Paying frees the table on the server.
        assertEquals("inactive", server.store().byId(Store.TABLES, fx.tableId("T1")).get("status").getAsString());
        // Continue on the success screen goes back to the table screen.
        paidScreen().findViewById(R.id.btncontinue).performClick();
        assertNotNull(DineInFixture.next(TableMainActivity.class));
    }

    @Test
    public void tableBillDiscountIsKeptByTheServerAndOnThePaidBill() throws Exception {
        fx.post("stub_loyalty_offer", "restaurant_id", fx.rid, "offer_type", "bill_amt_wise", "name", "Free naan",   // not for a table (discountListDinIn)
                "discount_type", "complementary", "item_id", Store.str(server.store().find(Store.ITEMS, "dish_name", "Naan"), "id"), "bill_amt", "100");
        // kot(paneerTaxedAt5(), 0, 1) posts the 5 % GST, syncs, opens T1 and sends both dishes to
        // the kitchen, so the bill is 120.00 + 6.00 tax + 30.00 = 156.00.
        OrderScreen os = kot(paneerTaxedAt5(), 0, 1);
        os.btndiscount.performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertFalse(d.findViewById(R.id.lloffer).isShown());
        ((com.brileno.royalpos.ui.chips.ChipCloud) d.findViewById(R.id.chip_cloud_discount)).setSelectedChip(1);   // 10 %
        d.findViewById(R.id.btndone).performClick();
        // 10 % of 156.00 is 15.60. The wait holds until the server's open order carries that
        // discount.
        assertTrue(DineInFixture.waitFor(() -> "15.60".equals(Store.str(openOrders().get(0), "bill_amt_discount"))));
        // the table opened again from the table screen bills with it
        OrderScreen bill = reopened(os, 2);
        bill.btnpay.performClick();
        // 156.00 less the 15.60 discount is 140.40, which the first payment row offers to pay.
        assertEquals("140.40", ((EditText) bill.payDialog.findViewById(R.id.etamt)).getText().toString());
        bill.payDialog.findViewById(R.id.btnfinish).performClick();
        assertTrue(DineInFixture.waitFor(() -> openOrders().isEmpty()));
        JsonObject paid = server.store().list(Store.ORDERS).get(0);
        assertEquals("140.40", paid.get("grand_total").getAsString());
        assertEquals("15.60", paid.get("bill_amt_discount").getAsString());
        assertEquals("5.40", Store.str(paid.getAsJsonArray("taxes").get(0).getAsJsonObject(), "tax_value"));   // 6.00 less 10 %
    }

    @Test
    public void tableBillChargedOnTheSplitScreenGoesUpAsASplitBill() throws Exception {
        // One Paneer Tikka sent and the table reopened with its single line. Paying on the split
        // screen must still upload a single order with pay mode "0" and two split entries.
        OrderScreen os = startTable();
        tapRow(os.rvdishes, 0, R.id.lladd);
        assertTrue(DineInFixture.waitFor(() -> AppConst.dishorederlist.size() == 1));
        os.btnkot.performClick();
        assertTrue(DineInFixture.waitFor(() -> !openOrders().isEmpty()));
        OrderScreen bill = reopened(os, 1);
        bill.btnpay.performClick();
        paidInTwoSplitParts(bill);
        assertTrue(DineInFixture.waitFor(() -> openOrders().isEmpty()));
        JsonObject order = server.store().list(Store.ORDERS).get(0);
        assertEquals("0", order.get("pay_mode").getAsString());
        assertEquals(2, order.getAsJsonArray("split_data").size());
    }

    @Test
    public void taxedTableBillChargedOnTheSplitScreenGoesUpWithItsTax() throws Exception {
        // The tax must survive the split screen path: one tax entry named GST on the paid order.
        OrderScreen os = kot(paneerTaxedAt5(), 0);
        os.btnpay.performClick();
        paidInTwoSplitParts(os);
        assertTrue(DineInFixture.waitFor(() -> openOrders().isEmpty()));
        JsonObject paid = server.store().list(Store.ORDERS).get(0);
        assertEquals(1, paid.getAsJsonArray("taxes").size());
        assertEquals("GST", Store.str(paid.getAsJsonArray("taxes").get(0).getAsJsonObject(), "tax_name"));
    }

    @Test
    public void tableSplitLeftPartPaidAsksOnlyForWhatIsStillDue() throws Exception {
        // Both dishes sent, so the bill is 150.00 and the split screen shows two parts of 75.00.
        OrderScreen os = kot(startTable(), 0, 1);
        os.btnpay.performClick();
        // the first of the two parts charged, then the split screen left
        SplitActivity split = firstSplitPartSettled(os);
        ShadowDialog.getLatestDialog().findViewById(R.id.btncontinue).performClick();
        split.onBackPressed();
        os.btnpay.performClick();
        os.payDialog.findViewById(R.id.btnsplit).performClick();
        TextView due = DineInFixture.next(SplitActivity.class).findViewById(R.id.tvamount);
        // Opening the split screen again asks only for the unpaid half: 150.00 / 2 = 75.0, shown
        // with one decimal place.
        assertEquals(os.getString(R.string.remaining) + " 75.0", due.getText().toString());
    }

    /** A network bill printer set in the printer settings. */
    public static void networkBillPrinter() throws Exception {
        com.brileno.royalpos.print.PrinterSettings ps = printerSettings();
        ((android.widget.CompoundButton) ps.findViewById(R.id.swcash)).setChecked(true);
        ps.findViewById(R.id.btn_cash_printer).performClick();
        com.brileno.royalpos.print.PrintMainActivity pm = DineInFixture.next(com.brileno.royalpos.print.PrintMainActivity.class);
        pm.findViewById(R.id.deviceSelectEthernet).performClick();
        ((EditText) pm.findViewById(R.id.deviceIP)).setText("127.0.0.1");
        pm.findViewById(R.id.saveAndClose).performClick();
    }

    /** A part of a server table's split bill with no kitchen printer set goes to the bill printer only. */
    @Test
    public void tableSplitPartWithoutKitchenPrinterPrintsNoKitchenTicket() throws Exception {
        // The bill printer is set before the table starts, so settling a split part can start a
        // print.
        networkBillPrinter();
        OrderScreen os = kot(startTable(), 0, 1);
        os.btnpay.performClick();
        firstSplitPartSettled(os);
        OutletFixture.idle();
        // Reads the started activities directly instead of through next(), which would drop every
        // intent but the one class it looks for. Here both the bill print and the kitchen print
        // are checked in one pass.
        List<String> started = new java.util.ArrayList<>();
        android.content.Intent i;
        while ((i = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)
            if (i.getComponent() != null) started.add(i.getComponent().getClassName());
        assertTrue(started.toString(), started.contains(com.brileno.royalpos.print.PrintActivity.class.getName()));
        assertFalse(started.toString(), started.contains(com.brileno.royalpos.print.KitchenPrintActivity.class.getName()));
    }

    /** A part of a server table's split bill, on the bill printer, lists the table's dishes. */
    @Test
    public void tableSplitPartBillListsTheTablesDishes() throws Exception {
        networkBillPrinter();
        OrderScreen os = kot(startTable(), 0, 1);
        os.btnpay.performClick();
        firstSplitPartSettled(os);
        // The print screen receives the bill text in EXTRA_TEXT; the part's bill must list both
        // dishes of the table, not only the paid part.
        String bill = DineInFixture.next(com.brileno.royalpos.print.PrintActivity.class).getIntent().getStringExtra(android.content.Intent.EXTRA_TEXT);
        assertTrue(bill, bill.contains("Paneer Tikka") && bill.contains("Naan"));
    }

    /** The success screen a paid table shows. */
    private static Dialog paidScreen() throws Exception {
        // Waits until the success dialog is the newest dialog, since it is shown after the
        // payment's server call returns.
        assertTrue(DineInFixture.waitFor(() -> ShadowDialog.getLatestDialog() instanceof com.brileno.royalpos.dialog.placeorder.OrderSuccessDialog));
        return ShadowDialog.getLatestDialog();
    }

    /** A table paid in one go shows "Order completed" with the change due, prints its bill, and Continue returns to the tables. */
    @Test
    public void tablePaidInOneGoShowsTheChangeAndPrintsTheBill() throws Exception {
        networkBillPrinter();
        OrderScreen os = kot(startTable(), 0, 1);
        os.btnpay.performClick();
        ((EditText) os.payDialog.findViewById(R.id.etamt)).setText("200");
        os.payDialog.findViewById(R.id.btnfinish).performClick();
        Dialog done = paidScreen();
        assertEquals(os.getString(R.string.order_completed), ((TextView) done.findViewById(R.id.tv)).getText().toString());
        assertTrue(((TextView) done.findViewById(R.id.tvreturn)).getText().toString().endsWith(" 50.00"));
        done.findViewById(R.id.btnprint).performClick();
        String bill = DineInFixture.next(com.brileno.royalpos.print.PrintActivity.class).getIntent().getStringExtra(android.content.Intent.EXTRA_TEXT);
        // The printed bill carries both dishes and the 150.00 total.
        assertTrue(bill, bill.contains("Paneer Tikka") && bill.contains("Naan") && bill.contains("150.00"));
        done.findViewById(R.id.btncontinue).performClick();
        assertNotNull(DineInFixture.next(TableMainActivity.class));
    }

    /** The paid bill of a server table names its payment type, the customer's phone and a dish's HSN code from the vendor's panel, as the counter's bill does. */
    @Test
    public void tablePaidBillPrintsThePaymentTypePhoneAndHsnCode() throws Exception {
        // The HSN code is set on the server before startTableAfterSync, whose Sync brings the
        // updated dish to the device.
        JsonObject paneer = server.store().find(Store.ITEMS, "dish_name", "Paneer Tikka");
        fx.post("update_item", "restaurant_id", fx.rid, "id", Store.str(paneer, "id"), "dish_name", "Paneer Tikka",
                "cuisine_id", Store.str(paneer, "cuisine_id"), "hsn_no", "2106");
        networkBillPrinter();
        OrderScreen os = kot(startTableAfterSync(), 0, 1);
        os.btnpay.performClick();
        ((EditText) os.payDialog.findViewById(R.id.etnm)).setText("Asha");
        ((EditText) os.payDialog.findViewById(R.id.etphone)).setText("9876543210");
        os.payDialog.findViewById(R.id.btnfinish).performClick();
        paidScreen().findViewById(R.id.btnprint).performClick();
        String bill = DineInFixture.next(com.brileno.royalpos.print.PrintActivity.class).getIntent().getStringExtra(android.content.Intent.EXTRA_TEXT);
        // Cash appears as the payment type because the first payment row is left on its default
        // mode.
        assertTrue(bill, bill.contains(os.getString(R.string.payment_by) + " : Cash") && bill.contains("9876543210")
                && bill.contains(os.getString(R.string.txt_hsn) + "2106"));
    }

    /** A dish's variation (Large, 20.00) prints under it on a server table's paid bill, as on the counter's. */
    @Test
    public void tablePaidBillPrintsTheDishesVariation() throws Exception {
        // The variation is added on the server first, and startTableAfterSync's Sync copies the
        // dish with its Size options to the device.
        sizeVariationOnPaneer();
        networkBillPrinter();
        OrderScreen os = startTableAfterSync();
        addPaneerWithItsFirstSize(os);
        os.btnkot.performClick();
        // Waits until the single line has been sent and marked as not new before paying.
        assertTrue(DineInFixture.waitFor(() -> AppConst.dishorederlist.size() == 1 && !AppConst.dishorederlist.get(0).isnew()));
        OutletFixture.idle();
        os.btnpay.performClick();
        os.payDialog.findViewById(R.id.btnfinish).performClick();
        paidScreen().findViewById(R.id.btnprint).performClick();
        String bill = DineInFixture.next(com.brileno.royalpos.print.PrintActivity.class).getIntent().getStringExtra(android.content.Intent.EXTRA_TEXT);
        assertTrue(bill, bill.contains("Large-20.00"));
    }

    /** A sent Paneer Tikka with its variation (Large, 20.00) raised to 3 on the table carries 3 x 20.00 for it, not 3 x 40.00. */
    @Test
    public void sentLineVariationFollowsItsRaisedQuantity() throws Exception {
        sizeVariationOnPaneer();
        OrderScreen os = startTableAfterSync();
        addPaneerWithItsFirstSize(os);
        os.btnkot.performClick();
        // The server gives the sent line an order detail id. Waiting for it makes the following
        // increments change that existing line instead of adding new ones.
        assertTrue(DineInFixture.waitFor(() -> !AppConst.dishorederlist.isEmpty() && AppConst.dishorederlist.get(0).getOrderdetailid() != null));
        // Two increments take the sent line from 1 to 3; startTableAfterSync turned on editing the
        // quantity of sent lines, so the increments are allowed.
        for (int i = 0; i < 2; i++) {
            tapRow(os.rvcart, 0, R.id.imgdinc);
            OutletFixture.idle();
        }
        os.btnkot.performClick();
        assertTrue(DineInFixture.waitFor(() -> firstLine("quantity").equals("\"3\"")));
        // The variation amount follows the quantity: 3 × 20.00 = 60.0. It is not 3 × 40.00, which
        // would double-count earlier increments.
        assertTrue(firstLine("preferences_json"), firstLine("preferences_json").contains("\"amount\":\"60.0\""));
    }

    /** Two Paneer Tikka with Large on a table, its edit opened and closed without saving: the KOT still sends 2 x Large. */
    @Test
    public void lineEditClosedUnsavedKeepsItsVariationCount() throws Exception {
        sizeVariationOnPaneer();
        OrderScreen os = startTableAfterSync();
        addPaneerWithItsFirstSize(os);
        // One increment takes the line to 2. The edit dialog is then closed with its close icon,
        // not saved.
        tapRow(os.rvcart, 0, R.id.imgdinc);
        OutletFixture.idle();
        tapRow(os.rvcart, 0, R.id.llitem);
        ShadowDialog.getLatestDialog().findViewById(R.id.ivclose).performClick();
        OutletFixture.idle();
        os.btnkot.performClick();
        assertTrue(DineInFixture.waitFor(() -> firstLine("quantity").equals("\"2\"")));
        // The variation's own quantity in the stored preferences stays at 2 after the unsaved
        // edit.
        assertTrue(firstLine("preferences_json"), firstLine("preferences_json").contains("\"quantity\":\"2\""));
    }

    /** The line edit's Custom discount chip saved with no percent typed leaves the line undiscounted. */
    @Test
    public void lineSavedWithAnEmptyCustomDiscountHasNone() throws Exception {
        OrderScreen os = onePaneerLineEditOpened();
        Dialog edit = ShadowDialog.getLatestDialog();
        // Percent mode, then chip 4, the Custom option, with no percent typed. Saving must close
        // the dialog and leave the line's 120.00 unchanged.
        edit.findViewById(R.id.rbper).performClick();
        ((com.brileno.royalpos.ui.chips.ChipCloud) edit.findViewById(R.id.cc_disc)).setSelectedChip(4);
        edit.findViewById(R.id.btnsave).performClick();
        OutletFixture.idle();
        assertFalse(edit.isShowing());
        assertEquals(os.getString(R.string.txt_total) + " : " + AppConst.currency + " 120.00", os.tvtotal.getText().toString());
    }

    /** A variation "Size" (Large, 20.00) set on the Paneer Tikka in the back office. */
    private void sizeVariationOnPaneer() throws Exception {
        // Adds a variation category Size with one option, Large at 20. The new category is found
        // by name in the server store, and its id is put on Paneer Tikka as modifier_cat_id.
        fx.postJson("add_variation", com.google.gson.JsonParser.parseString("{\"restaurant_id\":\"" + fx.rid + "\",\"category_name\":\"Size\","
                + "\"pref_category_data\":[{\"pref_name\":\"Large\",\"pref_price\":\"20\"}]}").getAsJsonObject());
        JsonObject paneer = server.store().find(Store.ITEMS, "dish_name", "Paneer Tikka");
        fx.post("update_item", "restaurant_id", fx.rid, "id", Store.str(paneer, "id"), "dish_name", "Paneer Tikka",
                "cuisine_id", Store.str(paneer, "cuisine_id"), "modifier_cat_id", Store.str(server.store().find(Store.VARIATIONS, "category_name", "Size"), "id"));
    }

    /** The table's first dish (Paneer Tikka) added with the first option of its Size. */
    private static void addPaneerWithItsFirstSize(OrderScreen os) throws Exception {
        // Tapping Paneer Tikka opens its detail dialog because the dish now has a variation. The
        // option list fills after the dialog shows, so the wait covers that.
        tapRow(os.rvdishes, 0, R.id.lladd);
        Dialog detail = ShadowDialog.getLatestDialog();
        assertTrue(DineInFixture.waitFor(() -> CounterSaleTest.option(detail, "Size", 0) != null));
        CounterSaleTest.option(detail, "Size", 0).performClick();
        detail.findViewById(R.id.custadd).performClick();
    }

    /** From the pay dialog, the split screen's first part settled; the split screen. */
    private static SplitActivity firstSplitPartSettled(OrderScreen os) throws Exception {
        // Opens the split screen from the pay dialog and clicks the sixth child of its first row,
        // the control that charges that part. The position is fixed, so a change to the row's
        // layout breaks this helper.
        os.payDialog.findViewById(R.id.btnsplit).performClick();
        SplitActivity split = DineInFixture.next(SplitActivity.class);
        ((LinearLayout) ((LinearLayout) split.findViewById(R.id.llsplit)).getChildAt(0)).getChildAt(5).performClick();
        return split;
    }

    /** From the pay dialog, the table's bill paid in two parts on the split screen. */
    private static void paidInTwoSplitParts(OrderScreen os) throws Exception {
        os.payDialog.findViewById(R.id.btnsplit).performClick();
        LinearLayout rows = DineInFixture.next(SplitActivity.class).findViewById(R.id.llsplit);
        ((LinearLayout) rows.getChildAt(0)).getChildAt(5).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btncontinue).performClick();
        ((LinearLayout) rows.getChildAt(0)).getChildAt(5).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnnew).performClick();
    }

    /** A table (item-wise discounts on) with one Paneer Tikka, its line edit opened. */
    private OrderScreen onePaneerLineEditOpened() throws Exception {
        // Item-wise discounts are enabled on the server; the Sync inside startTableAfterSync
        // brings the setting to the device before the line edit is opened.
        fx.post("stub_outlet_settings", "restaurant_id", fx.rid, "allow_item_wise_discount", "enable");
        OrderScreen os = startTableAfterSync();
        tapRow(os.rvdishes, 0, R.id.lladd);
        assertTrue(DineInFixture.waitFor(() -> AppConst.dishorederlist.size() == 1));
        tapRow(os.rvcart, 0, R.id.llitem);
        return os;
    }

    /** A table with the bill printer, 10 % off its 5 % GST bill and a 4 % service charge (even, so the split screen halves it). */
    private OrderScreen discountedWithServiceCharge() throws Exception {
        // Service charges are enabled before the table starts, since Sync inside paneerTaxedAt5
        // copies the outlet settings.
        fx.post("stub_outlet_settings", "restaurant_id", fx.rid, "service_charges", "enable");
        networkBillPrinter();
        // Both dishes sent, with 5 % GST on Paneer Tikka: 150.00 + 6.00 tax.
        OrderScreen os = kot(paneerTaxedAt5(), 0, 1);
        os.btndiscount.performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((com.brileno.royalpos.ui.chips.ChipCloud) d.findViewById(R.id.chip_cloud_discount)).setSelectedChip(1);   // 10 %
        ((EditText) d.findViewById(R.id.etservice)).setText("4");
        // The discount dialog applies 10 % off the bill and a 4 % service charge together. The pay
        // dialog is then opened for the caller.
        d.findViewById(R.id.btndone).performClick();
        os.btnpay.performClick();
        return os;
    }

    /** The paid bill of a server table printed from "Order completed" shows its discount and service charge, taken before the discount, and adds up. */
    @Test
    public void tablePaidBillPrintsItsDiscountAndServiceCharge() throws Exception {
        OrderScreen os = discountedWithServiceCharge();
        os.payDialog.findViewById(R.id.btnfinish).performClick();
        paidScreen().findViewById(R.id.btnprint).performClick();
        String bill = DineInFixture.next(com.brileno.royalpos.print.PrintActivity.class).getIntent().getStringExtra(android.content.Intent.EXTRA_TEXT);
        assertTrue(bill, bill.contains(os.getString(R.string.txt_discount)) && bill.contains("15.60"));
        // 4 % of the 150.00 before the bill discount, as the split bill takes it (5.40 after it)
        assertTrue(bill, bill.matches("(?s).*" + os.getString(R.string.service_charge) + "[^\\n]*\\s6\\.00\\n.*"));
        // its Subtotal: the 150.00 without tax and the 0.60 of tax that the discount takes off (150.60 + 5.40 + 6.00 - 15.60), on the stored order too
        assertTrue(bill, bill.matches("(?s).*Subtotal +150\\.60\n.*Total +146\\.40.*"));
        // The stored total_amt matches the printed Subtotal: 150.00 + 0.60 = 150.60.
        assertEquals("150.60", Store.str(server.store().list(Store.ORDERS).get(0), "total_amt"));
    }

    /** From "Order completed", the paid table's bill in Today's orders. */
    private static com.brileno.royalpos.ordermaster.TodaysOrderDetailActivity todaysOrder() throws Exception {
        // Continue returns to the table screen, whose drawer entry for today's orders opens the
        // list. Exactly one order is expected there before the first row is opened.
        paidScreen().findViewById(R.id.btncontinue).performClick();
        TableMainActivity main = DineInFixture.next(TableMainActivity.class);
        CounterSaleTest.shown(main.findViewById(R.id.list_view), R.id.title, main.getString(R.string.item_orders)).findViewById(R.id.llrow).performClick();
        RecyclerView rv = DineInFixture.next(com.brileno.royalpos.ordermaster.TodaysOrderListActivity.class).findViewById(R.id.rvorder);
        assertTrue(DineInFixture.waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 1));
        OutletFixture.row(rv, 0).findViewById(R.id.ll).performClick();
        return DineInFixture.next(com.brileno.royalpos.ordermaster.TodaysOrderDetailActivity.class);
    }

    /**
     * An item offer of 12.60 off the Paneer Tikka (126.00 with 5 % GST) takes its share off the line's tax, as at a local table:
     * with 10 % off the bill, GST 4.86 (6.00 less 10 % and 10 %) and Subtotal 151.14 (150.00 and the 1.14 of tax taken off; + 4.86 + 6.00 - 26.94 = 135.06),
     * printed, stored and reprinted from Today's orders.
     */
    @Test
    public void tableItemOfferTakesItsShareOffTheLinesTax() throws Exception {
        String paneer = Store.str(server.store().find(Store.ITEMS, "dish_name", "Paneer Tikka"), "id");
        // The offer takes 12.60 off each Paneer Tikka on the server; discountedWithServiceCharge
        // then syncs it and adds the 10 % bill discount and 4 % service charge.
        fx.post("stub_item_offer", "restaurant_id", fx.rid, "name", "Tikka day", "paid_item_id", paneer, "discount_type", "amount", "discount_amt", "12.60");
        OrderScreen os = discountedWithServiceCharge();
        os.payDialog.findViewById(R.id.btnfinish).performClick();
        paidScreen().findViewById(R.id.btnprint).performClick();
        String bill = DineInFixture.next(com.brileno.royalpos.print.PrintActivity.class).getIntent().getStringExtra(android.content.Intent.EXTRA_TEXT);
        // The same pattern is checked on the first print and on the reprint from today's orders,
        // so both paths must compute the same figures.
        String figures = "(?s).*Subtotal +151\\.14\nGST @5% +4\\.86\n.*Total +135\\.06.*";
        assertTrue(bill, bill.matches(figures));
        JsonObject order = server.store().list(Store.ORDERS).get(0);
        // The stored order's total_amt equals the printed Subtotal of 151.14.
        assertEquals("151.14", Store.str(order, "total_amt"));
        assertTrue(order.toString(), order.get("taxes").toString().contains("\"tax_value\":\"4.86\""));
        // the Paneer Tikka line's own GST: 6.00 less its 10 % item discount
        assertTrue(order.toString(), order.get("order").toString().contains("\"tax_value\":\"5.40\""));
        // The reprint is taken from the paid order as stored, not from the cart of the order
        // screen.
        todaysOrder().findViewById(R.id.btnprint).performClick();
        String reprint = DineInFixture.next(com.brileno.royalpos.print.PrintActivity.class).getIntent().getStringExtra(android.content.Intent.EXTRA_TEXT);
        assertTrue(reprint, reprint.matches(figures));
    }

    /** A part of the same table's split bill shows the bill's discount. */
    @Test
    public void tableSplitPartBillPrintsTheDiscount() throws Exception {
        // The split part's bill must carry the same 15.60 bill discount as the whole bill.
        OrderScreen os = discountedWithServiceCharge();
        firstSplitPartSettled(os);
        String bill = DineInFixture.next(com.brileno.royalpos.print.PrintActivity.class).getIntent().getStringExtra(android.content.Intent.EXTRA_TEXT);
        assertTrue(bill, bill.contains(os.getString(R.string.txt_discount)) && bill.contains("15.60"));
    }

    /** A server table's 5 % tip on 150.00, paid in two parts on the split screen, goes up with the paid order. */
    @Test
    public void tableTipPaidOnTheSplitScreenIsOnThePaidOrder() throws Exception {
        // Tips are enabled on the server and synced before the table starts, so the pay dialog
        // shows its tip options.
        fx.post("stub_outlet_settings", "restaurant_id", fx.rid, "tip_calculation", "enable");
        synced();
        OrderScreen os = kot(startTable(), 0, 1);
        os.btnpay.performClick();
        ((LinearLayout) os.payDialog.findViewById(R.id.lltip)).getChildAt(0).performClick();
        paidInTwoSplitParts(os);
        assertTrue(DineInFixture.waitFor(() -> openOrders().isEmpty()));
        // The tip is stored on the order as a JSON text, not as a nested object.
        assertEquals("{\"tip_amount\":\"7.50\"}", server.store().list(Store.ORDERS).get(0).get("tip").getAsString());
    }

    /** Back to the table screen and the (only) table opened again, once its lines are loaded. */
    private OrderScreen reopened(OrderScreen os, int lines) throws Exception {
        // Leaving the order screen starts the table screen; its list must hold exactly one active
        // table before row 0 is tapped.
        os.onBackPressed();
        TableFragment frag = tables(DineInFixture.next(TableMainActivity.class));
        assertTrue(DineInFixture.waitFor(() -> frag.rv.getAdapter() != null && frag.rv.getAdapter().getItemCount() == 1));
        tapRow(frag.rv, 0, R.id.lltable);
        OrderScreen bill = DineInFixture.next(OrderScreen.class);
        // The reopened screen refills the cart from the server; lines is the number of lines
        // expected back.
        assertTrue(DineInFixture.waitFor(() -> AppConst.dishorederlist.size() == lines));
        return bill;
    }

    /** A table started after the drawer's Sync (the outlet's settings and menu), with the quantity of sent lines editable. */
    private OrderScreen startTableAfterSync() throws Exception {
        // Sync runs first so the screen built next uses the outlet's current settings and menu.
        // The quantity edit switch then lets sent lines be changed.
        synced();
        ((android.widget.CompoundButton) printerSettings().findViewById(R.id.sweditqty)).setChecked(true);
        return startTable();
    }

    /** KOT, then the first line as the server now holds it; its quantity raised by one and sent again. */
    private void kotAndSendOneMore(OrderScreen os) throws Exception {
        os.btnkot.performClick();
        // Waits for the server's order detail id on the first line, so the increment changes the
        // sent line. The second KOT then sends the new quantity for that line.
        assertTrue(DineInFixture.waitFor(() -> !AppConst.dishorederlist.isEmpty() && AppConst.dishorederlist.get(0).getOrderdetailid() != null));
        tapRow(os.rvcart, 0, R.id.imgdinc);
        os.btnkot.performClick();
    }

    /** The first line's value on the first open order, or "null" while the order holds no line yet. */
    private String firstLine(String key) {
        // Gives the JSON text of the value, so a string comes back quoted, as in "\"3\"". A
        // missing key gives "null" through String.valueOf, and no order or no lines also give
        // "null", so the waits keep polling.
        com.google.gson.JsonArray lines = openOrders().isEmpty() ? null : openOrders().get(0).getAsJsonArray("lines");
        return lines == null || lines.size() == 0 ? "null" : String.valueOf(lines.get(0).getAsJsonObject().get(key));
    }

    /** A line's own discount (10 off one Paneer Tikka), sent with its KOT, follows the quantity changed after it. */
    @Test
    public void sentLineDiscountFollowsItsChangedQuantity() throws Exception {
        OrderScreen os = onePaneerLineEditOpened();
        Dialog edit = ShadowDialog.getLatestDialog();
        // Percent first, then amount, so the line takes a fixed 10 off instead of a percentage.
        edit.findViewById(R.id.rbper).performClick();
        edit.findViewById(R.id.rbamount).performClick();
        ((EditText) edit.findViewById(R.id.etdisamt)).setText("10");
        edit.findViewById(R.id.btnsave).performClick();
        kotAndSendOneMore(os);
        // After one more is sent the line holds two, and the discount follows the quantity: 2 ×
        // 120.00 − 2 × 10.00 = 220.00.
        assertEquals(os.getString(R.string.txt_total) + " : " + AppConst.currency + " 220.00", os.tvtotal.getText().toString());
        // The server's line carries the doubled discount of 20.00.
        assertTrue(DineInFixture.waitFor(() -> "\"20.00\"".equals(firstLine("discount_amount"))));
    }

    /** A paid table bill whose Paneer Tikka was sent with 10 off and a note: Today's orders shows both on its line. */
    @Test
    public void paidTableLineKeepsItsDiscountAndNoteInTodaysOrders() throws Exception {
        fx.post("stub_outlet_settings", "restaurant_id", fx.rid, "allow_item_wise_discount", "enable");
        OrderScreen os = startTableAfterSync();
        tapRow(os.rvdishes, 0, R.id.lladd);
        tapRow(os.rvdishes, 1, R.id.lladd);
        assertTrue(DineInFixture.waitFor(() -> AppConst.dishorederlist.size() == 2));
        tapRow(os.rvcart, 0, R.id.llitem);
        Dialog edit = ShadowDialog.getLatestDialog();
        edit.findViewById(R.id.rbamount).performClick();
        ((EditText) edit.findViewById(R.id.etdisamt)).setText("10");
        // The note field opens a separate note dialog. Its text is submitted there before the edit
        // is saved, so line, discount and note go up in the same KOT.
        edit.findViewById(R.id.etnote).performClick();
        com.brileno.royalpos.dialog.CustomNoteDialog note = (com.brileno.royalpos.dialog.CustomNoteDialog) ShadowDialog.getLatestDialog();
        note.etnote.setText("less spicy");
        note.findViewById(R.id.btnsubmit).performClick();
        OutletFixture.idle();
        edit.findViewById(R.id.btnsave).performClick();
        os.btnkot.performClick();
        // Waits until the second line is sent too, since each line's new flag clears only after
        // the KOT reply.
        assertTrue(DineInFixture.waitFor(() -> !AppConst.dishorederlist.get(1).isnew()));
        OutletFixture.idle();
        os.btnpay.performClick();
        os.payDialog.findViewById(R.id.btnfinish).performClick();
        RecyclerView items = todaysOrder().findViewById(R.id.rvitem);
        assertTrue(DineInFixture.waitFor(() -> items.getAdapter() != null && items.getAdapter().getItemCount() == 2));
        View paneer = OutletFixture.rowWithText(items, R.id.txtdishname, "Paneer Tikka");
        assertTrue(paneer.findViewById(R.id.tvdiscount).isShown() && paneer.findViewById(R.id.tvcmt).isShown());
        // The saving of 10.00 and the note show together on the Paneer Tikka row of today's
        // orders.
        assertEquals(os.getString(R.string.txt_save) + ": " + AppConst.currency + "10.00 less spicy",
                ((TextView) paneer.findViewById(R.id.tvdiscount)).getText() + " " + ((TextView) paneer.findViewById(R.id.tvcmt)).getText());
    }

    /** A taxed line (5% GST) sent again with one more keeps its tax on the server. */
    @Test
    public void sentLineKeepsItsTaxWhenItsQuantityChanges() throws Exception {
        OrderScreen os = paneerTaxedAt5();
        // One Paneer Tikka at 120.00 with 5 % GST, then kotAndSendOneMore sends it and raises it
        // to two.
        tapRow(os.rvdishes, 0, R.id.lladd);
        assertTrue(DineInFixture.waitFor(() -> AppConst.dishorederlist.size() == 1));
        kotAndSendOneMore(os);
        assertTrue(DineInFixture.waitFor(() -> firstLine("quantity").equals("\"2\"")));
        // The tax follows the quantity: 5 % of 2 × 120.00 = 12.00.
        assertTrue(firstLine("taxes_data"), firstLine("taxes_data").contains("\"tax_value\":\"12.00\""));
    }

    /** 5% GST on Paneer Tikka from the vendor's panel, synced, and a table started. */
    private OrderScreen paneerTaxedAt5() throws Exception {
        // The tax is created on the server, found again by name, and its id put on Paneer Tikka.
        // The Sync inside startTableAfterSync brings the taxed dish to the device.
        fx.post("add_taxes", "restaurant_id", fx.rid, "name", "GST", "percentage", "5", "item_pricing", "0");
        JsonObject paneer = server.store().find(Store.ITEMS, "dish_name", "Paneer Tikka");
        fx.post("update_item", "restaurant_id", fx.rid, "id", Store.str(paneer, "id"), "dish_name", "Paneer Tikka",
                "cuisine_id", Store.str(paneer, "cuisine_id"), "tax_id", Store.str(server.store().find(Store.TAXES, "name", "GST"), "id"), "item_pricing", "0");
        return startTableAfterSync();
    }

    /** Sends the dishes at the given menu positions to the kitchen from the order screen. */
    private OrderScreen kot(OrderScreen os, int... dishes) throws Exception {
        // Each position is tapped once. The wait needs exactly one cart line per position and the
        // last line no longer new, so positions must be distinct.
        for (int d : dishes) tapRow(os.rvdishes, d, R.id.lladd);
        os.btnkot.performClick();
        assertTrue(DineInFixture.waitFor(() -> AppConst.dishorederlist.size() == dishes.length
                && !AppConst.dishorederlist.get(dishes.length - 1).isnew()));
        // Idles the main looper so work queued after the KOT reply runs before the caller goes on.
        OutletFixture.idle();
        return os;
    }

    /** Back to the table screen and its drawer's KOT entry. */
    private RecyclerView kotList(OrderScreen os) throws Exception {
        os.onBackPressed();
        TableMainActivity main = DineInFixture.next(TableMainActivity.class);
        // The drawer list's KOT entry is found by its title text and its row clicked, opening the
        // list of kitchen tickets.
        CounterSaleTest.shown(main.findViewById(R.id.list_view), R.id.title, main.getString(R.string.item_kot))
                .findViewById(R.id.llrow).performClick();
        return DineInFixture.next(KitchenPrintOrderListActivity.class).findViewById(R.id.kitchenprintorderactivity_list);
    }

    @Test
    public void cartRowOfATableOrderShowsNoStatusLabel() throws Exception {
        OrderScreen os = startTable();
        kot(os, 0);
        layout(os.rvcart);
        // Table orders carry no status label on their cart rows.
        assertEquals(View.GONE, os.rvcart.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvstatus).getVisibility());
    }

    @Test
    public void kotListRowShowsNoOrderTypeOrCustomerLabel() throws Exception {
        View row = OutletFixture.row(kotList(kot(startTable(), 0)), 0);
        // A table ticket's row has no order type text and hides the customer label.
        assertEquals("", ((TextView) row.findViewById(R.id.tvordertype)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.tvcust).getVisibility());
    }

    @Test
    public void kotDetailShowsNoVariationForADishWithoutOne() throws Exception {
        OutletFixture.row(kotList(kot(startTable(), 0)), 0).findViewById(R.id.ll).performClick();
        LinearLayout items = DineInFixture.next(KitchenPrintOrderDetailActivity.class).findViewById(R.id.llitem);
        // A dish sent without a variation leaves the preference line of the ticket detail empty.
        assertEquals("", ((TextView) items.getChildAt(0).findViewById(R.id.tvpre)).getText().toString());
    }

    @Test
    public void lineCancelledAfterItsKotShowsAsACancelledKot() throws Exception {
        OrderScreen os = startTable();
        kot(os, 0, 1);
        // Deletes the first line after its KOT and confirms; the cart then holds only Naan.
        tapRow(os.rvcart, 0, R.id.ivdel);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(DineInFixture.waitFor(() -> AppConst.dishorederlist.size() == 1));
        // the newest KOT, the cancelled line's, opened from the list
        OutletFixture.row(kotList(os), 0).findViewById(R.id.ll).performClick();
        KitchenPrintOrderDetailActivity detail = DineInFixture.next(KitchenPrintOrderDetailActivity.class);
        TextView status = detail.findViewById(R.id.tvstatus);
        assertEquals(View.VISIBLE, status.getVisibility());
        // The cancelled line's ticket is marked with the cancel text in the ticket detail.
        assertEquals(detail.getString(R.string.cancel_order_kot), status.getText().toString());
    }

    @Test
    public void tableBillOffersNoTipWhenThePlanTurnsTipsOff() throws Exception {
        // Tips enabled together with the plan flag; with the plan applied by Sync, the pay dialog
        // shows no tip options.
        fx.post("stub_outlet_settings", "restaurant_id", fx.rid, "tip_calculation", "enable", "is_bharat_plan", "yes");
        // the drawer's Sync stores the outlet's settings, applies its plan and restarts the table screen
        synced();
        OrderScreen os = kot(startTable(), 0);
        os.btnpay.performClick();
        assertEquals(0, ((LinearLayout) os.payDialog.findViewById(R.id.lltip)).getChildCount());
    }

    /** A server table's 10 % tip on a 150.00 bill: Today's orders shows the tip the bill took. */
    @Test
    public void tableTipIsOnThePaidOrderInTodaysOrders() throws Exception {
        fx.post("stub_outlet_settings", "restaurant_id", fx.rid, "tip_calculation", "enable");
        synced();
        OrderScreen os = kot(startTable(), 0, 1);
        os.btnpay.performClick();
        ((LinearLayout) os.payDialog.findViewById(R.id.lltip)).getChildAt(1).performClick();
        os.payDialog.findViewById(R.id.btnfinish).performClick();
        TextView tip = todaysOrder().findViewById(R.id.tvtip);
        assertTrue(DineInFixture.waitFor(tip::isShown));
        assertEquals("15.00", tip.getText().toString());
    }

    /** With the outlet's cancel-order PIN on, a table's Cancel order asks for it first. */
    @Test
    public void tableCancelOrderAsksTheCancelOrderPin() throws Exception {
        // The cancel PIN setting and its value go to the server and are synced before the table
        // starts.
        fx.post("stub_outlet_settings", "restaurant_id", fx.rid, "cancel_order_pin_status", "enable", "cancel_order_pin", "4321");
        synced();
        OrderScreen os = kot(startTable(), 0);
        os.btncancel.performClick();
        Dialog pin = ShadowDialog.getLatestDialog();
        assertTrue(pin instanceof com.brileno.royalpos.dialog.PinLoginDialog);
        // The matching PIN lets the cancel go through, which removes the order from the server's
        // open list.
        OutletFixture.typePin(pin, "4321");
        assertTrue(DineInFixture.waitFor(() -> openOrders().isEmpty()));
    }

    /** The text a row shows: its visible text views, in order. */
    static String shownText(View v) {
        // Concatenates the visible text views under v in child order, with no separators. A view
        // that is not VISIBLE adds nothing, and any leaf that is not a TextView adds an empty
        // string.
        if (v.getVisibility() != View.VISIBLE) return "";
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        StringBuilder b = new StringBuilder();
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) b.append(shownText(((android.view.ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    @Test
    public void tableGridChosenInTheSettingsShowsEachTableByItsName() throws Exception {
        // The table row option in the printer settings picks the second layout, a grid of tables.
        printerSettings().findViewById(R.id.lltblrow).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.lltype2).performClick();
        TableFragment frag = tables(DineInFixture.open(TableMainActivity.class, null));
        // The grid lists both tables; row 0 shows only the name T1.
        assertTrue(DineInFixture.waitFor(() -> frag.rvtbls.getAdapter() != null && frag.rvtbls.getAdapter().getItemCount() == 2));
        assertEquals("T1", shownText(OutletFixture.row(frag.rvtbls, 0)));
    }

    /** The printer settings, from the table screen's settings list. */
    private static com.brileno.royalpos.print.PrinterSettings printerSettings() throws Exception {
        // Opens a new table screen for each call and picks Print settings from its drawer list by
        // title.
        TableMainActivity main = DineInFixture.open(TableMainActivity.class, null);
        CounterSaleTest.shown(main.findViewById(R.id.list_view), R.id.title, main.getString(R.string.item_print_setting))
                .findViewById(R.id.llrow).performClick();
        return DineInFixture.next(com.brileno.royalpos.print.PrinterSettings.class);
    }

    @Test
    public void tableKotGoesToTheCategoryPrinterOfItsDishes() throws Exception {
        // category printers on, and a printer for Mains, set in the printer settings
        com.brileno.royalpos.print.PrinterSettings ps = printerSettings();
        ((android.widget.CompoundButton) ps.findViewById(R.id.swcatkitchen)).setChecked(true);
        // Category printers are switched on, Mains is ticked in the category list, and its printer
        // is set to a network address.
        ps.findViewById(R.id.btn_cat_kitchen_printer).performClick();
        com.brileno.royalpos.print.KitchencategoryActivity cats = DineInFixture.next(com.brileno.royalpos.print.KitchencategoryActivity.class);
        OutletFixture.rowWithText(cats.findViewById(R.id.rvcat), R.id.cb, "Mains").findViewById(R.id.cb).performClick();
        cats.findViewById(R.id.btnadd).performClick();
        com.brileno.royalpos.print.KPCategoryMainActivity kp = DineInFixture.next(com.brileno.royalpos.print.KPCategoryMainActivity.class);
        kp.findViewById(R.id.deviceSelectEthernet).performClick();
        ((EditText) kp.findViewById(R.id.deviceIP)).setText("127.0.0.1");
        kp.findViewById(R.id.saveAndClose).performClick();
        // the table's KOT goes to that printer
        kot(startTable(), 0, 1);
        // The kitchen print screen gets a printer id, which the category printer route sets, and
        // the ticket text carries Naan from Mains.
        android.content.Intent print = DineInFixture.next(com.brileno.royalpos.print.KitchenPrintActivity.class).getIntent();
        assertNotNull(print.getStringExtra("printerid"));
        assertTrue(print.getStringExtra(android.content.Intent.EXTRA_TEXT).contains("Naan"));
    }

    @Test
    public void tableKotPrintsOnTheSunmiKitchenPrinter() throws Exception {
        // a Sunmi terminal: its built-in printer service, which keeps what it is sent
        woyou.aidlservice.jiuiv5.IWoyouService.Recorder sunmi = new woyou.aidlservice.jiuiv5.IWoyouService.Recorder();
        android.content.Intent bind = new android.content.Intent("woyou.aidlservice.jiuiv5.IWoyouService").setPackage("woyou.aidlservice.jiuiv5");
        android.content.ComponentName service = new android.content.ComponentName("woyou.aidlservice.jiuiv5", "woyou.aidlservice.jiuiv5.PrinterService");
        // Registers the printer service and an intent filter for its action with the package
        // manager so the app's bindService call resolves. The shadow application then hands the
        // recorder back as the bound service.
        org.robolectric.Shadows.shadowOf(fx.context.getPackageManager()).addServiceIfNotPresent(service);
        org.robolectric.Shadows.shadowOf(fx.context.getPackageManager()).addIntentFilterForService(service, new android.content.IntentFilter(bind.getAction()));
        org.robolectric.Shadows.shadowOf((android.app.Application) fx.context).setComponentNameAndServiceForBindServiceForIntent(bind, service, sunmi);
        // the kitchen printer set to Sunmi in the printer settings
        com.brileno.royalpos.print.PrinterSettings ps = printerSettings();
        ((android.widget.CompoundButton) ps.findViewById(R.id.swkitchen)).setChecked(true);
        ps.findViewById(R.id.btn_kitchen_printer).performClick();
        com.brileno.royalpos.print.KitchenPrintMainActivity kpm = DineInFixture.next(com.brileno.royalpos.print.KitchenPrintMainActivity.class);
        // The kitchen printer switched to the terminal's built-in printer and saved.
        kpm.findViewById(R.id.rbSunmi).performClick();
        kpm.findViewById(R.id.saveAndClose).performClick();
        kot(startTable(), 0, 1);
        String sent = sunmi.sent.toString();
        // The recorder kept both lines of the ticket, and the last thing sent was the cut command.
        assertTrue(sent, sent.contains("1 X Paneer Tikka") && sent.contains("1 X Naan") && sent.endsWith("cut]"));
    }

    /** A network kitchen printer set in the printer settings, which stay open. */
    public static com.brileno.royalpos.print.PrinterSettings networkKitchenPrinter() throws Exception {
        // Sets a network kitchen printer and returns the settings screen still open so a test can
        // change more print options.
        com.brileno.royalpos.print.PrinterSettings ps = printerSettings();
        ((android.widget.CompoundButton) ps.findViewById(R.id.swkitchen)).setChecked(true);
        ps.findViewById(R.id.btn_kitchen_printer).performClick();
        com.brileno.royalpos.print.KitchenPrintMainActivity kpm = DineInFixture.next(com.brileno.royalpos.print.KitchenPrintMainActivity.class);
        kpm.findViewById(R.id.deviceSelectEthernet).performClick();
        ((EditText) kpm.findViewById(R.id.deviceIP)).setText("127.0.0.1");
        kpm.findViewById(R.id.saveAndClose).performClick();
        return ps;
    }

    private static String kotText() throws Exception {
        // The text of the next kitchen ticket; null when no kitchen print screen starts within
        // waitFor's bound.
        return DineInFixture.next(com.brileno.royalpos.print.KitchenPrintActivity.class).getIntent().getStringExtra(android.content.Intent.EXTRA_TEXT);
    }

    @Test
    public void tableKotNamesTheWeightOfAWeighedLine() throws Exception {
        String cid = fx.post("get_cuisine_by_restaurant", "restaurant_id", fx.rid).getAsJsonArray().get(0).getAsJsonObject().get("cuisine_id").getAsString();
        // Rice sold by weight in unit 1; the drawer's Sync inside syncedTableWithKitchenPrinter
        // brings it to the device.
        fx.post("add_item", "restaurant_id", fx.rid, "cuisine_id", cid, "dish_name", "Rice", "price", "200", "sold_by", "weight",
                "purchased_unit_id", "1", "used_unit_id", "1");
        OrderScreen os = syncedTableWithKitchenPrinter();   // the drawer's Sync brings the new dish to this device
        OutletFixture.rowWithText(os.rvdishes, R.id.tvdishname, "Rice").findViewById(R.id.lladd).performClick();
        Dialog weigh = ShadowDialog.getLatestDialog();
        weigh.findViewById(R.id.btncus_we).performClick();   // "Custom weight" opens the weight field
        ((EditText) weigh.findViewById(R.id.etweight)).setText("0.5");
        // Custom weight 0.5 added, so the ticket line reads 1 X Rice 0.5kg.
        weigh.findViewById(R.id.btnadd).performClick();
        OutletFixture.idle();
        os.btnkot.performClick();
        assertTrue(kotText().contains("1 X Rice 0.5kg"));
    }

    /** A dish given a colour in the back office: its tile on the table's menu shows it. */
    @Test
    public void colouredDishTileShowsItsColour() throws Exception {
        String naan = Store.str(server.store().find(Store.ITEMS, "dish_name", "Naan"), "id");
        // The colour is set on the server for Naan; after Sync the dish tile's card background
        // must use it.
        fx.post("stub_item_settings", "restaurant_id", fx.rid, "item_id", naan, "color_code", "#FF8800");
        OrderScreen os = syncedTableWithKitchenPrinter();
        androidx.cardview.widget.CardView tile = OutletFixture.rowWithText(os.rvdishes, R.id.tvdishname, "Naan").findViewById(R.id.cvitem);
        assertEquals(android.graphics.Color.parseColor("#FF8800"), tile.getCardBackgroundColor().getDefaultColor());
    }

    @Test
    public void tableKotListsTheItemsOfACombo() throws Exception {
        demoMenuWithCombo();
        OrderScreen os = syncedTableWithKitchenPrinter();
        // The combo is added with its detail dialog's add button, and the ticket lists its parts
        // indented under it.
        addCombo(os);
        os.btnkot.performClick();
        String kot = kotText();
        assertTrue(kot, kot.contains("1 X Tea and Samosa") && kot.contains("   1 X Samosa"));
    }

    /** The demo menu's combo, which needs an empty menu. */
    private void demoMenuWithCombo() throws Exception {
        // Removes every category, with its dishes, before loading the demo menu with its combo.
        for (com.google.gson.JsonElement c : fx.post("get_cuisine_by_restaurant", "restaurant_id", fx.rid).getAsJsonArray())
            fx.post("delete_category", "restaurant_id", fx.rid, "id", c.getAsJsonObject().get("cuisine_id").getAsString());
        fx.post("test_add_demo_data", "restaurant_id", fx.rid);
    }

    private static void addCombo(OrderScreen os) throws Exception {
        OutletFixture.rowWithText(os.rvdishes, R.id.tvdishname, "Tea and Samosa").findViewById(R.id.lladd).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.custadd).performClick();
        OutletFixture.idle();
    }

    /** A server table's combo paid in two parts: its paid bill lists the combo's items and each part paid, as the counter's split bill does. */
    @Test
    public void tablePaidBillPrintsTheCombosItemsAndEachPartPaid() throws Exception {
        demoMenuWithCombo();
        networkBillPrinter();
        OrderScreen os = startTableAfterSync();
        layout(os.rvdishes);
        addCombo(os);
        os.btnkot.performClick();
        assertTrue(DineInFixture.waitFor(() -> AppConst.dishorederlist.size() == 1 && !AppConst.dishorederlist.get(0).isnew()));
        OutletFixture.idle();
        os.btnpay.performClick();
        // A second payment row splits the amount across two rows.
        os.payDialog.findViewById(R.id.btnaddrow).performClick();
        os.payDialog.findViewById(R.id.btnfinish).performClick();
        paidScreen().findViewById(R.id.btnprint).performClick();
        String bill = DineInFixture.next(com.brileno.royalpos.print.PrintActivity.class).getIntent().getStringExtra(android.content.Intent.EXTRA_TEXT);
        // The paid amount line with 15.00 appears exactly twice, so splitting the bill on that
        // pattern gives three pieces.
        assertTrue(bill, bill.contains("1 X Samosa") && bill.split(os.getString(R.string.txt_amount_paid) + "[^\\n]*15\\.00").length == 3);
    }

    /** The drawer's Sync, a network kitchen printer and a table started on the order screen, its dishes laid out. */
    /** The table screen's drawer Sync, which stores the outlet's settings and restarts the screen. */
    private static void synced() throws Exception {
        // The Sync entry of the drawer stores the outlet's settings and restarts the table screen.
        // Waiting for the old screen to finish marks the sync done.
        TableMainActivity main = DineInFixture.open(TableMainActivity.class, null);
        CounterSaleTest.shown(main.findViewById(R.id.list_view), R.id.title, main.getString(R.string.item_sync)).findViewById(R.id.llrow).performClick();
        assertTrue(DineInFixture.waitFor(main::isFinishing));
    }

    /**
     * Sync, network kitchen printer, then table T1. The menu list is laid out so rowWithText can
     * find dishes by name.
     */
    private OrderScreen syncedTableWithKitchenPrinter() throws Exception {
        synced();
        networkKitchenPrinter();
        OrderScreen os = startTable();
        layout(os.rvdishes);
        return os;
    }

    /** The open-price dialog of the tapped dish: 45 keyed and "Butter" typed as its name, then added. */
    static void keyedAt45AsButter() throws Exception {
        Dialog open = ShadowDialog.getLatestDialog();
        // Keypad 4 then 5 gives 45 as the price. The name field opens its own dialog, where Butter
        // is typed and submitted.
        open.findViewById(R.id.buttonFour).performClick();
        open.findViewById(R.id.buttonFive).performClick();
        open.findViewById(R.id.etchangename).performClick();
        Dialog name = ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.ettxt)).setText("Butter");
        name.findViewById(R.id.btnsubmit).performClick();
        OutletFixture.idle();
        open.findViewById(R.id.custadd).performClick();
        OutletFixture.idle();
    }

    /** An open-price naan with a minimum of 50 on a table: a price of only "." is refused as below it. */
    @Test
    public void openPriceOfOnlyADotIsRefusedBelowTheMinimum() throws Exception {
        String naan = Store.str(server.store().find(Store.ITEMS, "dish_name", "Naan"), "id");
        fx.post("stub_item_settings", "restaurant_id", fx.rid, "item_id", naan, "allow_open_price", "true", "minimum_sale_amt", "50");
        OrderScreen os = startTableAfterSync();
        OutletFixture.rowWithText(os.rvdishes, R.id.tvdishname, "Naan").findViewById(R.id.lladd).performClick();
        Dialog open = ShadowDialog.getLatestDialog();
        ((EditText) open.findViewById(R.id.etchangeprice)).setText(".");
        open.findViewById(R.id.custadd).performClick();
        OutletFixture.idle();
        assertEquals("Allow minimum price 50", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(AppConst.dishorederlist.isEmpty());
    }

    /** A stock-tracked dish added in the back office with no stock entered is added to a table when tapped. */
    @Test
    public void trackedDishWithNoStockEnteredIsAddedToATable() throws Exception {
        String cid = fx.post("get_cuisine_by_restaurant", "restaurant_id", fx.rid).getAsJsonArray().get(0).getAsJsonObject().get("cuisine_id").getAsString();
        // The tracked dish is added with no stock value, and tapping it must still add a cart
        // line.
        fx.post("add_item", "restaurant_id", fx.rid, "cuisine_id", cid, "dish_name", "Lassi", "price", "40", "sold_by", "each",
                "composite_item_track_stock", "true");
        OrderScreen os = startTableAfterSync();
        OutletFixture.rowWithText(os.rvdishes, R.id.tvdishname, "Lassi").findViewById(R.id.lladd).performClick();
        assertTrue(DineInFixture.waitFor(() -> AppConst.dishorederlist.size() == 1));
    }

    /** An open-price, open-name dish on a table: its KOT names it by the typed name. */
    @Test
    public void tableKotNamesAnOpenNameLineByItsTypedName() throws Exception {
        String naan = Store.str(server.store().find(Store.ITEMS, "dish_name", "Naan"), "id");
        fx.post("stub_item_settings", "restaurant_id", fx.rid, "item_id", naan, "allow_open_price", "true", "allow_open_dish_name", "true");
        OrderScreen os = syncedTableWithKitchenPrinter();   // the drawer's Sync brings the setting to this device
        OutletFixture.rowWithText(os.rvdishes, R.id.tvdishname, "Naan").findViewById(R.id.lladd).performClick();
        // Keyed at 45 and named Butter, so the ticket names the line by the typed name.
        keyedAt45AsButter();
        os.btnkot.performClick();
        String kot = kotText();
        assertTrue(kot, kot.contains("1 X Butter"));
    }

    /** An open-name naan tapped again on a table with 3 keyed in its dialog: its one line takes 3. */
    @Test
    public void openNameNaanTappedAgainTakesTheKeyedQuantity() throws Exception {
        String naan = Store.str(server.store().find(Store.ITEMS, "dish_name", "Naan"), "id");
        fx.post("stub_item_settings", "restaurant_id", fx.rid, "item_id", naan, "allow_open_dish_name", "true");
        OrderScreen os = startTableAfterSync();
        OutletFixture.rowWithText(os.rvdishes, R.id.tvdishname, "Naan").findViewById(R.id.lladd).performClick();
        // The first tap adds one Naan with the dialog's default. The second tap keys 3, and the
        // same line takes 3 instead of adding a second line.
        ShadowDialog.getLatestDialog().findViewById(R.id.custadd).performClick();
        OutletFixture.rowWithText(os.rvdishes, R.id.tvdishname, "Naan").findViewById(R.id.lladd).performClick();
        Dialog open = ShadowDialog.getLatestDialog();
        open.findViewById(R.id.buttonThree).performClick();
        open.findViewById(R.id.custadd).performClick();
        OutletFixture.idle();
        assertEquals(1, AppConst.dishorederlist.size());
        assertEquals("3", AppConst.dishorederlist.get(0).getQty());
    }

    /** An item offer of 10.00 off each naan (not "buy X get Y"), set in the back office: two naan on a table are 40.00. */
    @Test
    public void naanOfferTakesTenOffEachNaanOnATable() throws Exception {
        String naan = Store.str(server.store().find(Store.ITEMS, "dish_name", "Naan"), "id");
        fx.post("stub_item_offer", "restaurant_id", fx.rid, "name", "Naan day", "paid_item_id", naan, "discount_type", "amount", "discount_amt", "10");
        OrderScreen os = syncedTableWithKitchenPrinter();
        // Two naan at 30.00 with 10.00 off each: 2 × (30.00 − 10.00) = 40.00.
        for (int i = 0; i < 2; i++) OutletFixture.rowWithText(os.rvdishes, R.id.tvdishname, "Naan").findViewById(R.id.lladd).performClick();
        OutletFixture.idle();
        assertEquals(os.getString(R.string.txt_total) + " : " + AppConst.currency + " 40.00", os.tvtotal.getText().toString());
    }

    @Test
    public void tableKotFollowsTheKotPrintOptions() throws Exception {
        com.brileno.royalpos.print.PrinterSettings ps = networkKitchenPrinter();
        ((android.widget.CompoundButton) ps.findViewById(R.id.swlargefont)).setChecked(true);
        // "Order by" off in the customized print
        ps.findViewById(R.id.llcustomprint).performClick();
        ListView lv = ShadowDialog.getLatestDialog().findViewById(R.id.lvcash);
        // Finds the customized print row whose label ends with the order-by text and flips its
        // switch off.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            if (((TextView) row.findViewById(R.id.tvname)).getText().toString().endsWith(") " + ps.getString(R.string.txt_order_by)))
                row.findViewById(R.id.sw).performClick();
        }
        kot(startTable(), 1);
        String text = kotText();
        assertFalse(text, text.contains(ps.getString(R.string.txt_order_by)));
        // Large font puts the size and bold markers before the line, and order by is left out.
        assertTrue(text, text.contains("$bigw$$bold$1 X Naan"));
    }

    @Test
    public void dineInSettingsHideTheCaptainServerAndTsysRows() throws Exception {
        com.brileno.royalpos.print.PrinterSettings ps = printerSettings();
        // Both rows are hidden in dine-in print settings.
        assertFalse(ps.findViewById(R.id.tvconnect).isShown());
        assertFalse(ps.findViewById(R.id.tvresettsys).isShown());
    }

    @Test
    public void tableScreenOfAnOutletWithMenuAndTablesShowsNeitherEmptyPanel() throws Exception {
        TableFragment frag = tables(DineInFixture.open(TableMainActivity.class, null));
        // With both menu and tables present, the new order control shows, and neither the demo
        // data nor add button panels do.
        assertTrue(frag.view.findViewById(R.id.tvneworder).isShown());
        assertFalse(frag.view.findViewById(R.id.btndemo).isShown());
        assertFalse(frag.view.findViewById(R.id.btnadd).isShown());
    }

    @Test
    public void cashierLoggedOutElsewhereIsSentToTheDashboard() throws Exception {
        // The cashier is logged out on the server, so opening the table screen sends the app to
        // MainActivity and finishes the table screen.
        fx.post("waiter_logout", "restaurant_id", fx.rid, "user_id", fx.waiterId);
        TableMainActivity main = DineInFixture.open(TableMainActivity.class, null);
        assertNotNull(DineInFixture.next(MainActivity.class));
        assertTrue(main.isFinishing());
    }

    @Test
    public void changeTableMovesOrder() throws Exception {
        OrderScreen os = startTable();
        os.onBackPressed();
        TableMainActivity main = DineInFixture.next(TableMainActivity.class);
        TableFragment frag = tables(main);
        assertTrue(DineInFixture.waitFor(() -> frag.rv.getAdapter() != null && frag.rv.getAdapter().getItemCount() == 1));

        // The change button of T1's row opens the change dialog; its new table field opens the
        // list of free tables.
        tapRow(frag.rv, 0, R.id.btnchange);
        Dialog change = ShadowDialog.getLatestDialog();
        change.findViewById(R.id.etnewtbl).performClick();
        // the free tables' list (not a loading dialog)
        assertTrue(DineInFixture.waitFor(() -> ShadowDialog.getLatestDialog() != change
                && ShadowDialog.getLatestDialog().findViewById(R.id.lvtable) != null));
        pickFromList(ShadowDialog.getLatestDialog(), 0);
        change.findViewById(R.id.btnchange).performClick();

        String t2 = fx.tableId("T2");
        // The server's open order moves to T2, T1 becomes inactive and T2 active.
        assertTrue(DineInFixture.waitFor(() -> t2.equals(openOrders().get(0).get("table_id").getAsString())));
        assertEquals("inactive", server.store().byId(Store.TABLES, fx.tableId("T1")).get("status").getAsString());
        assertEquals("active", server.store().byId(Store.TABLES, t2).get("status").getAsString());
    }

    @Test
    public void changeToBusyTableIsRefused() throws Exception {
        String t1 = fx.tableId("T1"), t2 = fx.tableId("T2");
        // Starts orders on both tables directly through the server, then asks to move T1's order
        // onto the busy T2.
        JsonObject o1 = fx.post("start_new_order", "restaurant_id", fx.rid, "rest_unique_id", fx.runique,
                "table_id", t1, "user_id", fx.waiterId, "order_no", "7", "token", "7").getAsJsonObject();
        fx.post("start_new_order", "restaurant_id", fx.rid, "rest_unique_id", fx.runique,
                "table_id", t2, "user_id", fx.waiterId, "order_no", "8", "token", "8");
        JsonObject reply = fx.post("finedine_change_table", "restaurant_id", fx.rid, "rest_unique_id", fx.runique,
                "orderid", o1.get("orderid").getAsString(), "oldtableid", t1, "newtableid", t2).getAsJsonObject();
        assertEquals(1, reply.get("success").getAsInt());
        JsonObject again = fx.post("start_new_order", "restaurant_id", fx.rid, "rest_unique_id", fx.runique,
                "table_id", t2, "user_id", fx.waiterId).getAsJsonObject();
        // After the change, starting another order on T2 gives a success code of "3" instead of a
        // new order.
        assertEquals("3", again.get("success").getAsString());
    }

    @Test
    public void reopenedTableShowsAWeighedLineWithItsUnit() throws Exception {
        String cid = fx.post("get_cuisine_by_restaurant", "restaurant_id", fx.rid).getAsJsonArray().get(0).getAsJsonObject().get("cuisine_id").getAsString();
        fx.post("add_item", "restaurant_id", fx.rid, "cuisine_id", cid, "dish_name", "Rice", "price", "200", "sold_by", "weight",
                "purchased_unit_id", "1", "used_unit_id", "1");
        // T2's order holds half a kilo (unit 1: kg) of rice
        String orderId = fx.post("start_new_order", "restaurant_id", fx.rid, "rest_unique_id", fx.runique, "table_id", fx.tableId("T2"),
                "user_id", fx.waiterId, "order_no", "", "token", "5").getAsJsonObject().get("orderid").getAsString();
        JsonObject body = new JsonObject(), line = new JsonObject();
        body.addProperty("restaurant_id", fx.rid);
        body.addProperty("orderid", orderId);
        line.addProperty("dishid", Store.str(server.store().find(Store.ITEMS, "dish_name", "Rice"), "id"));
        line.addProperty("quantity", "1");
        line.addProperty("price", "100.00");
        line.addProperty("weight", "0.5");
        line.addProperty("unit_id", "1");
        body.add("order", new JsonArray());
        body.getAsJsonArray("order").add(line);
        fx.postJson("finedine_update_order", body);

        TableFragment frag = tables(DineInFixture.open(TableMainActivity.class, null));
        assertTrue(DineInFixture.waitFor(() -> frag.rv.getAdapter() != null && frag.rv.getAdapter().getItemCount() == 1));
        tapRow(frag.rv, 0, R.id.lltable);
        OrderScreen os = DineInFixture.next(OrderScreen.class);
        assertTrue(DineInFixture.waitFor(() -> AppConst.dishorederlist.size() == 1));
        layout(os.rvcart);
        // The cart row reads the weight and unit from the reloaded line: Rice X 0.5 kg.
        assertEquals("Rice X 0.5 kg", ((android.widget.TextView) os.rvcart.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.tvdishname)).getText().toString());
    }

    @Test
    public void tableListShowsTheCustomerAndThePinOfATable() throws Exception {
        String t1 = fx.tableId("T1"), sid = Store.str(server.store().byId(Store.TABLES, t1), "section_id");
        // Each table is given a PIN; T1 is started with customer Asha and a phone number.
        fx.post("update_table", "restaurant_id", fx.rid, "id", t1, "name", "T1", "section_id", sid, "pin", "4321");
        fx.post("update_table", "restaurant_id", fx.rid, "id", fx.tableId("T2"), "name", "T2", "section_id", sid, "pin", "5555");
        // a captain device starts T1 for Asha
        fx.post("start_new_order", "restaurant_id", fx.rid, "rest_unique_id", fx.runique, "table_id", t1,
                "user_id", fx.waiterId, "custnm", "Asha", "custph", "9811111111");
        TableFragment frag = tables(DineInFixture.open(TableMainActivity.class, null));
        assertTrue(DineInFixture.waitFor(() -> frag.rv.getAdapter() != null && frag.rv.getAdapter().getItemCount() == 1));
        layout(frag.rv);
        View row = frag.rv.findViewHolderForAdapterPosition(0).itemView;
        // The active row shows the customer's name and phone, and T1's PIN.
        assertEquals("Asha 9811111111", shownText(row.findViewById(R.id.tvcust)));
        assertEquals("4321", shownText(row.findViewById(R.id.tvpin)));
        frag.view.findViewById(R.id.tvneworder).performClick();   // the free tables
        assertTrue(DineInFixture.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.lvtable) != null));
        ListView free = ShadowDialog.getLatestDialog().findViewById(R.id.lvtable);
        // The free tables list entry joins the table name and its PIN with three spaces.
        assertEquals("T2   5555", free.getAdapter().getItem(0));
    }

    /** The table list names the table's waiter as the app names its staff: by full name. */
    @Test
    public void tableListNamesItsWaiterByFullName() throws Exception {
        fx.post("start_new_order", "restaurant_id", fx.rid, "table_id", fx.tableId("T1"), "user_id", fx.waiterId);
        TableFragment frag = tables(DineInFixture.open(TableMainActivity.class, null));
        assertTrue(DineInFixture.waitFor(() -> frag.rv.getAdapter() != null && frag.rv.getAdapter().getItemCount() == 1));
        layout(frag.rv);
        // The row shows the waiter's full name, Ravi, not the user name ravi.
        assertEquals("Ravi", shownText(frag.rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvuser)));
    }

    @Test
    public void acceptCaptainOrder() throws Exception {
        // a captain device starts T2 without a token and sends a pending line of each dish of the demo menu (with its combo)
        fx.post("delete_category", "restaurant_id", fx.rid, "id", Store.str(server.store().find(Store.CATEGORIES, "cuisine_name", "Mains"), "id"));
        fx.post("test_add_demo_data", "restaurant_id", fx.rid);
        JsonObject started = fx.post("start_new_order", "restaurant_id", fx.rid, "rest_unique_id", fx.runique,
                "table_id", fx.tableId("T2"), "user_id", fx.waiterId, "order_no", "", "token", "").getAsJsonObject();
        JsonObject body = new JsonObject();
        body.addProperty("restaurant_id", fx.rid);
        body.addProperty("orderid", started.get("orderid").getAsString());
        JsonArray lines = new JsonArray();
        for (JsonElement d : fx.post("get_all_dish_modifier_new", "restaurant_id", fx.rid).getAsJsonArray()) {
            JsonObject l = new JsonObject();
            l.addProperty("dishid", d.getAsJsonObject().get("dishid").getAsString());
            l.addProperty("quantity", "1");
            l.addProperty("price", d.getAsJsonObject().get("price").getAsString());
            // Every line is sent with status -1, and the order starts with an empty token.
            l.addProperty("status", "-1");
            lines.add(l);
        }
        body.add("order", lines);
        fx.postJson("finedine_update_order", body);

        TableMainActivity main = DineInFixture.open(TableMainActivity.class, null);
        TableFragment frag = tables(main);
        assertTrue(DineInFixture.waitFor(() -> frag.rv.getAdapter() != null && frag.rv.getAdapter().getItemCount() == 1));
        // Accepting is done from T2's row and confirmed in its dialog.
        tapRow(frag.rv, 0, R.id.btnaccept);
        assertTrue(DineInFixture.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.btnaccept) != null));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnaccept).performClick();

        // The wait holds until every line's status is "0" and the order has a token.
        assertTrue(DineInFixture.waitFor(() -> {
            JsonObject o = openOrders().get(0);
            for (JsonElement l : o.getAsJsonArray("lines"))
                if (!"0".equals(l.getAsJsonObject().get("status").getAsString())) return false;
            return !o.get("token").getAsString().isEmpty();
        }));
        // its KOT lists the combo's parts
        assertTrue(DineInFixture.waitFor(() -> !new DBKP(fx.context).getList().isEmpty()));
        String kot = new DBKP(fx.context).getList().get(0).getData();
        // The first kitchen print record stores the combo's parts as one text.
        assertTrue(kot, kot.contains("\"combo\":\"1 X Tea,1 X Samosa\""));
    }
}
