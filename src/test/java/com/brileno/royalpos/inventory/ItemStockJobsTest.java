package com.brileno.royalpos.inventory;

import static com.brileno.royalpos.OutletFixture.dialog;
import static com.brileno.royalpos.OutletFixture.next;
import static com.brileno.royalpos.OutletFixture.row;
import static com.brileno.royalpos.OutletFixture.rowWithText;
import static com.brileno.royalpos.OutletFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brileno.royalpos.OutletFixture;
import com.brileno.royalpos.R;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.model.M;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;
import backend.InventoryRoutes;
import backend.Store;

/**
 * J47: stock items from InventoryMgmActivity (add, consumption, reconcile, transfer, purchase
 * orders accepted), each checked in ItemStockActivity; sales lower the stock. J48: a raw
 * material's consumption from the recipe list.
 */
@RunWith(RobolectricTestRunner.class)
public class ItemStockJobsTest {
    BackendServer server;
    OutletFixture f;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(0);
        AppConst.BASE_URL = server.baseUrl();
        f = new OutletFixture(server).outlet("Green Dairy", "add_item_stock_status", "enable",
                "item_stock_consumption_status", "enable", "reconcile_item_stock_status", "enable",
                "transfer_item_stock_status", "enable", "item_stock_request_status", "enable",
                "po_stock_approval", "on", "po_request_to", "supplier", "pin", "2468",
                "recipe_stock_consumption_status", "enable");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens an InventoryMgmActivity entry by its title. */
    private void open(int title) {
        InventoryMgmActivity menu = Robolectric.buildActivity(InventoryMgmActivity.class).setup().get();
        View entry = rowWithText(menu.findViewById(R.id.rvitem), R.id.content, menu.getString(title));
        assertNotNull("menu entry " + menu.getString(title), entry);
        entry.performClick();
    }

    /** Taps an item in a category-grouped stock list and enters the quantity in its dialog. */
    private void enter(Activity screen, String item, String qty, String comment) throws Exception {
        RecyclerView rv = screen.findViewById(R.id.rv);
        assertTrue(waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0));
        RecyclerView items = row(rv, 0).findViewById(R.id.rvitem);
        View r = rowWithText(items, R.id.tvstock, item);
        assertNotNull(item, r);
        r.findViewById(R.id.llstock).performClick();
        Dialog d = dialog();
        ((EditText) d.findViewById(R.id.etqty)).setText(qty);
        if (comment != null) ((EditText) d.findViewById(R.id.etcmt)).setText(comment);
        d.findViewById(R.id.ivadd).performClick();
    }

    /** The stock ItemStockActivity shows for the item. */
    private double shownStock(String item) throws Exception {
        ItemStockActivity stock = Robolectric.buildActivity(ItemStockActivity.class).setup().get();
        RecyclerView rv = stock.findViewById(R.id.rvstock);
        assertTrue(waitFor(() -> rv.getAdapter() != null));
        View r = rowWithText(rv, R.id.tvstock, item);
        return r == null ? Double.NaN : Double.parseDouble(((TextView) r.findViewById(R.id.tvcurrstock)).getText().toString().trim());
    }

    @Test
    public void addStockThenSaleLowersIt() throws Exception {
        String milk = f.item("Milk", "0");
        open(R.string.item_manage_stock);
        AddStockActivity add = next(AddStockActivity.class);
        enter(add, "Milk", "10", null);
        add.findViewById(R.id.btndone).performClick();
        dialog().findViewById(R.id.btnok).performClick();
        assertTrue(waitFor(() -> f.stock(milk) == 10));
        assertEquals(10, shownStock("Milk"), 0.001);

        f.sale(milk, "Milk", 3, 50, "Cash");
        assertEquals(7, shownStock("Milk"), 0.001);
    }

    @Test
    public void reconcileSetsTheCountedStock() throws Exception {
        String milk = f.item("Milk", "12");
        open(R.string.reconcile_item_stock);
        OutletFixture.typePin(dialog(), "2468");
        ReconcileStockActivity rec = next(ReconcileStockActivity.class);
        enter(rec, "Milk", "5", "counted");
        rec.findViewById(R.id.btndone).performClick();
        assertTrue(waitFor(() -> f.stock(milk) == 5));
        assertEquals(5, shownStock("Milk"), 0.001);
    }

    @Test
    public void transferMovesStockToTheOtherOutlet() throws Exception {
        String milk = f.item("Milk", "9");
        String branch = f.post("stub_add_outlet", "restaurant_id", f.rid, "name", "Green Dairy Two",
                "username", "two@outlet.test", "password", "pw2").getAsJsonObject().get("id").getAsString();
        open(R.string.transfer_item_stock);
        OutletFixture.typePin(dialog(), "2468");
        TransferStockActivity tr = next(TransferStockActivity.class);
        Spinner outlets = tr.findViewById(R.id.spnoutlet);
        assertTrue(waitFor(() -> outlets.getAdapter() != null));
        if (outlets.getOnItemSelectedListener() != null && outlets.getSelectedItemPosition() >= 0)
            outlets.getOnItemSelectedListener().onItemSelected(outlets, null, 0, 0);
        RecyclerView rv = tr.findViewById(R.id.rv);
        assertTrue(waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0));
        rowWithText(rv, R.id.tvstock, "Milk").findViewById(R.id.llstock).performClick();
        Dialog d = dialog();
        ((EditText) d.findViewById(R.id.etqty)).setText("4");
        d.findViewById(R.id.ivadd).performClick();
        tr.findViewById(R.id.btndone).performClick();
        Dialog confirm = dialog();
        ((RadioButton) confirm.findViewById(R.id.rbno)).setChecked(true);
        ((EditText) confirm.findViewById(R.id.etcmt)).setText("to branch");
        confirm.findViewById(R.id.btnsubmit).performClick();
        assertTrue(waitFor(() -> f.stock(milk) == 5));
        assertEquals(5, shownStock("Milk"), 0.001);

        M.setRestID(branch, f.context);
        M.setRestUniqueID(Store.str(server.store().outlet(branch), "rest_unique_id"), f.context);
        assertEquals(4, shownStock("Milk"), 0.001);
    }

    @Test
    public void consumptionLowersStockAndNeverPastZero() throws Exception {
        String milk = f.item("Milk", "6");
        open(R.string.Item_Stock_Consumption);
        ConsumptionActivity use = next(ConsumptionActivity.class);
        enter(use, "Milk", "8", "spilt");
        use.findViewById(R.id.btndone).performClick();
        assertTrue(waitFor(() -> use.findViewById(R.id.btndone).isClickable()));
        assertEquals(6, f.stock(milk), 0.001);

        StockListEdit.first(use, "2");
        use.findViewById(R.id.btndone).performClick();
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
        f.post("stub_dispatch_po", "purchase_order_id", po);

        open(R.string.stock_accept);
        POListActivity list = next(POListActivity.class);
        Spinner status = list.findViewById(R.id.spnstatus);
        status.setSelection(2);
        status.getOnItemSelectedListener().onItemSelected(status, null, 2, 2);
        list.findViewById(R.id.ivsearch1).performClick();
        RecyclerView rv = list.findViewById(R.id.rvlist);
        assertTrue(waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 1));
        row(rv, 0).findViewById(R.id.ll).performClick();
        PODetailActivity detail = next(PODetailActivity.class);
        assertTrue(waitFor(() -> detail.findViewById(R.id.btnaccept).getVisibility() == View.VISIBLE
                && ((android.view.ViewGroup) detail.findViewById(R.id.lldata)).getChildCount() == 1));
        ((EditText) ((android.view.ViewGroup) detail.findViewById(R.id.lldata)).getChildAt(0).findViewById(R.id.etqty)).setText("6");
        detail.findViewById(R.id.btnaccept).performClick();
        assertTrue(waitFor(() -> f.stock(milk) == 7));
        assertEquals("3", Store.str(server.store().byId(InventoryRoutes.PURCHASE_ORDERS, po), "status"));
        assertEquals(7, shownStock("Milk"), 0.001);
    }

    /** J48: a raw material used up through the recipe list's stock consumption screen. */
    @Test
    public void recipeConsumptionLowersTheRawMaterial() throws Exception {
        String flour = f.post("stub_add_recipe_item", "restaurant_id", f.rid, "recipe_item_name", "Flour",
                "in_stock", "10", "purchased_unit_id", "1").getAsJsonObject().get("id").getAsString();
        InventoryMgmActivity menu = Robolectric.buildActivity(InventoryMgmActivity.class).setup().get();
        rowWithText(menu.findViewById(R.id.rvrecipe), R.id.content, menu.getString(R.string.Recipe_Stock_Consumption)).performClick();
        RecipeConsumptionActivity use = next(RecipeConsumptionActivity.class);
        RecyclerView rv = use.findViewById(R.id.rv);
        assertTrue(waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 1));
        rowWithText(rv, R.id.tvstock, "Flour").findViewById(R.id.ll).performClick();
        Dialog d = dialog();
        ((EditText) d.findViewById(R.id.etqty)).setText("3");
        ((EditText) d.findViewById(R.id.etcmt)).setText("spoilt");
        d.findViewById(R.id.ivadd).performClick();
        use.findViewById(R.id.btndone).performClick();
        assertTrue(waitFor(() -> Store.num(Store.str(server.store().byId(InventoryRoutes.RECIPE_ITEMS, flour), "in_stock")) == 7));
    }

    @Test
    public void entriesFollowTheServerSwitches() throws Exception {
        f.post("stub_outlet_settings", "restaurant_id", f.rid, "reconcile_item_stock_status", "disable",
                "transfer_item_stock_status", "disable");
        f.login();
        InventoryMgmActivity menu = Robolectric.buildActivity(InventoryMgmActivity.class).setup().get();
        RecyclerView items = menu.findViewById(R.id.rvitem);
        assertNull(rowWithText(items, R.id.content, menu.getString(R.string.reconcile_item_stock)));
        assertNull(rowWithText(items, R.id.content, menu.getString(R.string.transfer_item_stock)));
        assertNotNull(rowWithText(items, R.id.content, menu.getString(R.string.item_manage_stock)));
    }

    /** With requests going to both, the send-to dialog's Location leads to a request to another outlet. */
    @Test
    public void stockRequestOfTwoItemsGoesToTheChosenOutlet() throws Exception {
        String milk = f.item("Milk", "5");
        String curd = f.item("Curd", "3");
        f.post("stub_outlet_settings", "restaurant_id", f.rid, "po_request_to", "both");
        f.login();
        f.post("stub_add_outlet", "restaurant_id", f.rid, "name", "Green Dairy Two",
                "username", "two@outlet.test", "password", "pw2");
        open(R.string.item_stock_request);
        dialog().findViewById(R.id.btnlocation).performClick();
        AddStockActivity req = next(AddStockActivity.class);
        assertNotNull(req);
        enter(req, "Milk", "4", null);
        enter(req, "Curd", "2", null);
        req.findViewById(R.id.btndone).performClick();
        Dialog places = dialog();
        android.widget.ListView lv = places.findViewById(R.id.lvtable);
        assertTrue(waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1));
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.ll).performClick();
        OutletFixture.idle();
        assertEquals("Green Dairy Two", ((TextView) req.findViewById(R.id.tvsupplier)).getText().toString());
        req.findViewById(R.id.btndone).performClick();
        dialog().findViewById(R.id.btnok).performClick();
        assertTrue(waitFor(() -> !server.store().list(InventoryRoutes.PURCHASE_ORDERS).isEmpty()));
        com.google.gson.JsonObject po = server.store().list(InventoryRoutes.PURCHASE_ORDERS).get(0);
        assertEquals("outlet", Store.str(po, "send_to"));
        assertEquals(2, po.getAsJsonArray("_details").size());
        assertEquals(5, f.stock(milk), 0.001);
        assertEquals(3, f.stock(curd), 0.001);
    }

    /** Edits the first chosen entry of a stock screen through its dialog. */
    static class StockListEdit {
        static void first(Activity screen, String qty) {
            RecyclerView chosen = screen.findViewById(R.id.rvstock);
            row(chosen, 0).findViewById(R.id.lls).performClick();
            Dialog d = dialog();
            ((EditText) d.findViewById(R.id.etqty)).setText(qty);
            d.findViewById(R.id.ivadd).performClick();
        }
    }
}
