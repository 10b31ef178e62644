/*
 * Drives the item-master screens end to end under Robolectric against a backend server that runs
 * inside the test, then checks both the server's stored records and what later screens show. setUp
 * gives each test a fresh server and outlet fixture with a cashier PIN, and tearDown stops the
 * server. section() reaches the item-master list on its first call, reuses it on later calls in
 * the same test, and opens one section by its title. Tests that check the counter save through the
 * master screens first, then call syncedCounter(), which logs in again, syncs from the home drawer
 * and returns the counter fragment. marked() checks an empty field's error on its own wrapper, and
 * tap() clicks a row with real touch events.
 */
package com.brileno.royalpos.ordermaster.itemmaster;

import static com.brileno.royalpos.OutletFixture.dialog;
import static com.brileno.royalpos.OutletFixture.next;
import static com.brileno.royalpos.OutletFixture.rowWithText;
import static com.brileno.royalpos.OutletFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;

import com.brileno.royalpos.CounterSaleTest;
import com.brileno.royalpos.HomeActivity;
import com.brileno.royalpos.MainActivity;
import com.brileno.royalpos.OutletDashboard;
import com.brileno.royalpos.OutletFixture;
import com.brileno.royalpos.PlaceOrder;
import com.brileno.royalpos.R;
import com.brileno.royalpos.WaiterListActivity;
import com.brileno.royalpos.database.DBDishes;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.model.DishPojo;
import com.brileno.royalpos.model.M;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackendServer;
import backend.Store;

/**
 * From OutletDashboard's Item master tile: an item with a variation and a tax added in
 * ItemDialog reaches the counter order screen after the home drawer's sync; a category is edited
 * and another one deleted in CategoryDialog; payment types, tables and sections, income/expense
 * categories, members and the decimals setting are set on their own screens and used where they
 * belong (the counter's pay dialog, the cashier login, the counter's prices).
 */
@RunWith(RobolectricTestRunner.class)
public class ItemMasterTest {
    /**
     * Created anew for every test in setUp and stopped in tearDown; its store() holds the records
     * that the assertions read.
     */
    BackendServer server;
    /**
     * Holds the outlet the tests work in: rid, categoryId, an app context, and post/postJson for
     * seeding records straight to the server.
     */
    OutletFixture f;
    /**
     * Null until the first section() call of a test. JUnit builds a new test instance per method,
     * so each test starts again from the dashboard.
     */
    ItemListActivity list;

    @Before
    public void setUp() throws Exception {
        // The address the server actually serves on is read back through baseUrl() rather than
        // built from the number passed here.
        server = BackendServer.start(0);
        // BASE_URL is static, so every request the app makes during this test goes to this server;
        // it must be set before any screen starts loading.
        AppConst.BASE_URL = server.baseUrl();
        // this device's id, which the cashier login sends
        android.provider.Settings.Secure.putString(org.robolectric.RuntimeEnvironment.getApplication().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "master01");
        // The assertions below count on what this outlet starts with: one category, Dairy (id
        // f.categoryId); two payment types, Cash and Card; and one member. PIN checking is on for
        // cashiers, so uploads and logins ask for 4321 or the member's own PIN.
        f = new OutletFixture(server).outlet("Master Cafe", "pin", "4321", "check_pin_cashier", "true");
    }

    @After
    public void tearDown() {
        // Runs after failed tests too, so no server is left running into the next test.
        server.stop();
    }

    /** Dashboard -> Item master tile (once; back to it after) -> the section row with this title -> its screen. */
    private ItemDetailActivity section(int title) throws Exception {
        // Only the first call walks the dashboard; later calls go straight to the list kept in the
        // field, which is still the live activity under any detail screen.
        if (list == null) {
            // Reuses the report tests' route into the outlet dashboard rather than building that
            // path again here.
            OutletDashboard dash = com.brileno.royalpos.ordermaster.report.ReportsTest.dashboard();
            rowWithText(dash.findViewById(R.id.rvmenu), R.id.title, dash.getString(R.string.item_master))
                    .findViewById(R.id.llrow).performClick();
            list = next(ItemListActivity.class);
        }
        // the rows as the list lays them out (its click handler reads the row's adapter position)
        RecyclerView rows = list.findViewById(R.id.item_list);
        // Lets the list lay out and bind its rows first; otherwise rowWithText may find no row, or
        // one whose adapter position is not yet set.
        OutletFixture.idle();
        // The row is matched by the text of the string resource passed in, so callers pass
        // R.string ids, not literal titles.
        View entry = rowWithText(rows, R.id.content, list.getString(title));
        assertNotNull(entry);
        entry.performClick();
        // The detail screen started by the click; the caller finds its section's own views in it.
        return next(ItemDetailActivity.class);
    }

    /**
     * Null means "not stored", which the waitFor conditions use both to wait for a save and to
     * wait for a delete.
     */
    private static JsonObject byName(Store st, String kind, String key, String name) {
        return st.find(kind, key, name);
    }

    /**
     * Seeds a 5% tax and a single-choice variation on the server, then adds a 100-priced item
     * through the dialog with both attached. Its saved links, and its 105.00 price on the synced
     * counter, are then checked.
     */
    @Test
    public void itemWithVariationAndTaxReachesTheOrderScreen() throws Exception {
        // item_pricing "0" is the value the tax dialog saves when rbex is chosen (see the tax test
        // below), so this tax is exclusive and adds to the price.
        f.post("add_taxes", "restaurant_id", f.rid, "name", "GST", "percentage", "5", "item_pricing", "0");
        JsonObject size = new JsonObject();
        size.addProperty("restaurant_id", f.rid);
        size.addProperty("category_name", "Size");
        size.addProperty("pref_type", "Single");
        JsonArray entries = new JsonArray();
        JsonObject large = new JsonObject();
        large.addProperty("pref_name", "Large");
        large.addProperty("pref_price", "20");
        entries.add(large);
        size.add("pref_category_data", entries);
        // One option, Large at 20; the assign dialog below is expected to list exactly this one
        // variation.
        f.postJson("add_variation", size);

        ItemDetailActivity items = section(R.string.txt_items);
        RecyclerView rv = items.findViewById(R.id.rvitem);
        // The adapter appears once the item screen's categories have loaded; Add is only pressed
        // after that.
        assertTrue(waitFor(() -> rv.getAdapter() != null));
        items.findViewById(R.id.btnadd_item).performClick();
        Dialog item = dialog();
        // a low stock typed there was not sent while the item's stock is not tracked
        assertFalse(item.findViewById(R.id.etstock).isShown());
        ((EditText) item.findViewById(R.id.etdnm)).setText("Lassi");
        ((EditText) item.findViewById(R.id.etprice)).setText("100");

        // Lets the variations load before their dialog opens, so its list holds the seeded one.
        OutletFixture.idle();
        item.findViewById(R.id.tvassignvar).performClick();
        Dialog vars = dialog();
        ListView lv = vars.findViewById(R.id.lvvar);
        // Exactly one row: the Size variation posted above.
        assertEquals(1, lv.getAdapter().getCount());
        // Builds the first row through the adapter and clicks its ll view to select Size, then
        // Submit attaches it to the item.
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.ll).performClick();
        vars.findViewById(R.id.btnsubmit).performClick();
        OutletFixture.idle();

        // Choosing rbex lists the outlet's taxes as checkboxes in lltax; there is only GST, so one
        // child.
        item.findViewById(R.id.rbex).performClick();
        LinearLayout taxes = item.findViewById(R.id.lltax);
        assertEquals(1, taxes.getChildCount());
        ((CheckBox) taxes.getChildAt(0)).performClick();
        item.findViewById(R.id.btnadddish).performClick();

        // Saving is asynchronous, so this polls until the server has stored the item.
        assertTrue(waitFor(() -> byName(server.store(), Store.ITEMS, "dish_name", "Lassi") != null));
        JsonObject saved = byName(server.store(), Store.ITEMS, "dish_name", "Lassi");
        // The stored item must point at the seeded variation's id and the seeded tax's id, not
        // copy their names.
        assertEquals(Store.str(byName(server.store(), Store.VARIATIONS, "category_name", "Size"), "id"), Store.str(saved, "modifier_cat_id"));
        assertEquals(Store.str(byName(server.store(), Store.TAXES, "name", "GST"), "id"), Store.str(saved, "tax_id"));
        // The item is expected to be stored with item_pricing "0", matching the exclusive tax
        // chosen in the dialog.
        assertEquals("0", Store.str(saved, "item_pricing", Store.str(saved, "tax_amount")));

        // the cashier's counter screen, then the home drawer's Sync
        RecyclerView dishes = syncedCounter().getView().findViewById(R.id.rvdish);
        assertTrue(waitFor(() -> rowWithText(dishes, R.id.tvdishname, "Lassi") != null));
        DishPojo local = null;
        // Reads the device's local dish table after the sync, for the category the server filed
        // the item under, and keeps the Lassi entry.
        for (DishPojo d : new DBDishes(f.context).getDishes(Store.str(saved, "cuisine_id"), f.context, null))
            if ("Lassi".equals(d.getDishname())) local = d;
        assertNotNull(local);
        // Worked price: 100 plus 5% exclusive tax is 105, shown with two decimals under the
        // outlet's decimal setting here.
        assertEquals("105.00", local.getPrice());
        java.util.List<com.brileno.royalpos.model.Modifier_cat> mods =
                new com.brileno.royalpos.database.DBModifier(f.context).getModifierByDish(local.getDishid());
        // The sync also stored the item's variation link locally: one modifier category, Size.
        assertEquals(1, mods.size());
        assertEquals("Size", mods.get(0).getCat_name());
    }

    /** The default sale value and the units show only for an item sold by weight, the only one whose saving sends them. */
    @Test
    public void weightFieldsShowOnlyForAnItemSoldByWeight() throws Exception {
        ItemDetailActivity items = section(R.string.txt_items);
        RecyclerView rv = items.findViewById(R.id.rvitem);
        assertTrue(waitFor(() -> rv.getAdapter() != null));
        items.findViewById(R.id.btnadd_item).performClick();
        Dialog item = dialog();
        // a default sale value typed there was not sent for an item sold each
        assertFalse(item.findViewById(R.id.etdefaultsale).isShown());
        item.findViewById(R.id.rbeach).performClick();
        // Sold each, both the default sale value and the purchase field stay hidden.
        assertFalse(item.findViewById(R.id.etdefaultsale).isShown() || item.findViewById(R.id.etpur).isShown());
        item.findViewById(R.id.rbweight).performClick();
        // Sold by weight, both fields become visible.
        assertTrue(item.findViewById(R.id.etdefaultsale).isShown() && item.findViewById(R.id.etpur).isShown());
    }

    /** A new item's name field asks for the item's name and shows its error; sold by weight, the price field names the unit. */
    @Test
    public void itemFieldsCarryTheirLabelsAndErrors() throws Exception {
        ItemDetailActivity items = section(R.string.txt_items);
        RecyclerView rv = items.findViewById(R.id.rvitem);
        assertTrue(waitFor(() -> rv.getAdapter() != null));
        // the units load after the categories, and the dialog takes them when Add is pressed
        ItemFragment fragment = (ItemFragment) items.getSupportFragmentManager().findFragmentById(R.id.item_detail_container);
        // Polls the fragment's unit list directly, because the wrapper hint checked at the end
        // needs a unit name.
        assertTrue(waitFor(() -> !fragment.unitlist.isEmpty()));
        items.findViewById(R.id.btnadd_item).performClick();
        Dialog item = dialog();
        // til1 and tilprice are the Material wrappers whose hint and error are checked, each tied
        // to its field through getEditText().
        TextInputLayout name = item.findViewById(R.id.til1), price = item.findViewById(R.id.tilprice);
        assertEquals(item.findViewById(R.id.etdnm), name.getEditText());
        assertEquals(f.context.getString(R.string.item_name), name.getHint().toString());
        // Saving with the name empty must put the empty-name error on the name's own wrapper.
        item.findViewById(R.id.btnadddish).performClick();
        assertEquals(f.context.getString(R.string.empty_item_name), name.getError().toString());
        item.findViewById(R.id.rbweight).performClick();
        assertEquals(item.findViewById(R.id.etprice), price.getEditText());
        // Sold by weight, the price hint becomes the price label, a slash and the unit; only the
        // prefix is checked, so the unit's name does not matter.
        assertTrue(price.getHint().toString().startsWith(f.context.getString(R.string.txt_price) + "/"));
    }

    @Test
    public void csvOfTwoItemsIsPickedAndUploaded() throws Exception {
        File csv = new File(f.context.getCacheDir(), "items.csv");
        // A header line and two items in one category, written to the cache dir so that a file URI
        // can point at it.
        Files.write(csv.toPath(), "category,item,price\nDrinks,Lassi,60\nDrinks,Mojito,90\n".getBytes(StandardCharsets.UTF_8));
        ItemDetailActivity screen = section(R.string.txt_item_import_csv);
        screen.findViewById(R.id.btnattach).performClick();
        // the storage permission is granted, and the file picker then opens
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        shadowOf(screen.getApplication()).grantPermissions(asked.requestedPermissions);
        // A new int array is all zeros, and 0 is PackageManager.PERMISSION_GRANTED, so every
        // requested permission is reported as granted.
        int[] granted = new int[asked.requestedPermissions.length];
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        Intent picker = shadowOf(screen).getNextStartedActivity();
        // The picker is opened through a chooser intent; the test only checks the action and
        // answers it below.
        assertEquals(Intent.ACTION_CHOOSER, picker.getAction());
        // Returns the CSV's file URI as the picked document, as the picker would on success.
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(csv)));
        screen.findViewById(R.id.btnupload).performClick();
        // The upload asks for the cashier PIN that setUp configured.
        OutletFixture.typePin(dialog(), "4321");
        // The second row is awaited first; Lassi is then checked so that both rows are known to
        // have reached the server.
        assertTrue(waitFor(() -> byName(server.store(), Store.ITEMS, "dish_name", "Mojito") != null));
        assertNotNull(byName(server.store(), Store.ITEMS, "dish_name", "Lassi"));
    }

    @Test
    public void categoryIsEditedAndAnotherDeleted() throws Exception {
        f.post("add_category", "restaurant_id", f.rid, "cuisine_name", "Bakery");
        ItemDetailActivity screen = section(R.string.txt_categories);
        RecyclerView rv = screen.findViewById(R.id.rvcategory);
        // Two rows: the fixture's Dairy plus Bakery posted above.
        assertTrue(waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 2));

        // Tapping a category's name opens its edit dialog, with the name in etcnm.
        rowWithText(rv, R.id.tvcategory, "Dairy").findViewById(R.id.tvcategory).performClick();
        Dialog edit = dialog();
        ((EditText) edit.findViewById(R.id.etcnm)).setText("Dairy Fresh");
        edit.findViewById(R.id.btnupdte).performClick();
        assertTrue(waitFor(() -> rowWithText(rv, R.id.tvcategory, "Dairy Fresh") != null));
        // The server record is looked up by its id, so this proves a rename rather than a new
        // category.
        assertEquals("Dairy Fresh", Store.str(server.store().byId(Store.CATEGORIES, f.categoryId), "cuisine_name"));

        rowWithText(rv, R.id.tvcategory, "Bakery").findViewById(R.id.tvcategory).performClick();
        // Delete opens an androidx AlertDialog; only its positive button carries out the delete.
        dialog().findViewById(R.id.btndelete).performClick();
        ((androidx.appcompat.app.AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> byName(server.store(), Store.CATEGORIES, "cuisine_name", "Bakery") == null));
        // The list must also shrink to one row, not just the server.
        assertTrue(waitFor(() -> rv.getAdapter().getItemCount() == 1));
        // The server side is already awaited, so this checks that no stale Bakery row is left on
        // screen.
        assertNull(rowWithText(rv, R.id.tvcategory, "Bakery"));
    }

    /** The outlet's only category deleted: the list is left empty, with no row of it to open. */
    @Test
    public void lastCategoryDeletedLeavesTheListEmpty() throws Exception {
        ItemDetailActivity screen = section(R.string.txt_categories);
        RecyclerView rv = screen.findViewById(R.id.rvcategory);
        assertTrue(waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 1));
        rowWithText(rv, R.id.tvcategory, "Dairy").findViewById(R.id.tvcategory).performClick();
        dialog().findViewById(R.id.btndelete).performClick();
        ((androidx.appcompat.app.AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The fixture's only category is gone from the server once the confirm goes through.
        assertTrue(waitFor(() -> server.store().byId(Store.CATEGORIES, f.categoryId) == null));
        assertTrue(waitFor(() -> rv.getAdapter().getItemCount() == 0));
    }

    /** With item-wise tax (the outlet's default here) a new category offers no tax choice, which its save skips. */
    @Test
    public void categoryOffersNoTaxWhenTaxIsItemWise() throws Exception {
        section(R.string.txt_categories).findViewById(R.id.btnadd_category).performClick();
        Dialog add = dialog();
        assertTrue(add.findViewById(R.id.etcnm).isShown());
        // Neither tax choice is visible, which is what item-wise tax here is expected to give.
        assertFalse(add.findViewById(R.id.rbin).isShown() || add.findViewById(R.id.rbex).isShown());
    }

    /** Add category with no name: the error shows on the name field itself. */
    @Test
    public void emptyCategoryNameIsMarkedOnItsField() throws Exception {
        section(R.string.txt_categories).findViewById(R.id.btnadd_category).performClick();
        Dialog add = dialog();
        add.findViewById(R.id.btnaddcuisine).performClick();
        TextInputLayout name = add.findViewById(R.id.til1);
        // The checked wrapper must be the one that holds etcnm, not another TextInputLayout in the
        // dialog.
        assertEquals(add.findViewById(R.id.etcnm), name.getEditText());
        assertEquals(add.getContext().getString(R.string.empty_category_name), name.getError().toString());
    }

    /** Each item-master dialog saved empty marks the empty field itself; the payment type and section dialogs name their field. */
    @Test
    public void emptyFieldsOfTheMasterDialogsAreMarkedOnThemselves() throws Exception {
        // Each call saves a dialog empty and returns the wrapper that shows the error. A call with
        // add set to 0 saves the still-open dialog again after the first field is filled. For
        // tables, the first save marks the name and, once it holds G1, the second marks the
        // section, so the fields are checked in order.
        TextInputLayout name = marked(section(R.string.payment_type), R.id.btnadd_type, R.id.btnadd, R.id.etpnm, R.string.empty_payment_type);
        assertEquals(f.context.getString(R.string.payment_type), name.getHint().toString());
        ItemDetailActivity tables = section(R.string.table);
        // btnsection switches the tables screen to its sections list and btntable switches back;
        // each has its own add button.
        tables.findViewById(R.id.btnsection).performClick();
        name = marked(tables, R.id.btnadd_section, R.id.btnadd, R.id.etpnm, R.string.empty_value);
        assertEquals(f.context.getString(R.string.section_name), name.getHint().toString());
        tables.findViewById(R.id.btntable).performClick();
        marked(tables, R.id.btnadd_table, R.id.btnaddtable, R.id.etcnm, R.string.empty_table_name).getEditText().setText("G1");
        marked(tables, 0, R.id.btnaddtable, R.id.etsection, R.string.empty_value);
        ItemDetailActivity taxes = section(R.string.txt_taxes);
        marked(taxes, R.id.btnadd_tax, R.id.btnaddtax, R.id.ettnm, R.string.empty_tax_name).getEditText().setText("CGST");
        marked(taxes, 0, R.id.btnaddtax, R.id.etval, R.string.empty_tax_value);
        // Only the password field is checked, so it must be the one marked when the member dialog
        // is saved empty.
        marked(section(R.string.members), R.id.btnadd_member, R.id.btnaddmember, R.id.etpwd, R.string.empty_password);
        marked(section(R.string.txt_variations), R.id.btnadd_variation, R.id.btnpre, R.id.etvnm, R.string.empty_name);
        marked(section(R.string.incomeexpense_category), R.id.btnadd_category, R.id.btnadd, R.id.etcnm, R.string.empty_category_name);
    }

    /** The screen's add button (if any) tapped, the dialog saved as it stands: the wrapper of field, holding error. */
    private TextInputLayout marked(Activity screen, int add, int save, int field, int error) {
        // 0 skips opening a dialog, so the one already showing is saved again.
        if (add != 0) screen.findViewById(add).performClick();
        // Lets the dialog finish loading before Save is pressed.
        OutletFixture.idle();
        dialog().findViewById(save).performClick();
        // A TextInputLayout wraps its EditText in an inner frame, so the field's grandparent is
        // the wrapper that shows the error.
        TextInputLayout box = (TextInputLayout) dialog().findViewById(field).getParent().getParent();
        assertEquals(f.context.getString(error), box.getError().toString());
        return box;
    }

    /** A finger's tap at the middle of target, delivered to the row that holds it. */
    public static void tap(View row, View target) {
        // Starts at the target's centre in its own coordinates; each pass of the loop adds one
        // ancestor's offset until row is reached. Example: a 100×40 target at left 16 inside a
        // view at left 8 gives x = 50 + 16 + 8 = 74. Target must be inside row, or the walk passes
        // the root.
        int x = target.getWidth() / 2, y = target.getHeight() / 2;
        for (View v = target; v != row; v = (View) v.getParent()) {
            x += v.getLeft();
            y += v.getTop();
        }
        // DOWN and UP at the same point only 50 ms apart make a tap, well under the long-press
        // timeout.
        long t = android.os.SystemClock.uptimeMillis();
        row.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        row.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        // Runs the click handlers that the touch events queued.
        OutletFixture.idle();
    }

    @Test
    public void taxesAndAVariationAreSavedAndADishOpensByItsName() throws Exception {
        ItemDetailActivity taxes = section(R.string.txt_taxes);
        // Each entry is name, value and pricing flag; "1" picks rbin and "0" picks rbex. The
        // stored item_pricing must echo the flag.
        String[][] both = {{"CGST", "6", "1"}, {"Service tax", "5", "0"}};
        for (String[] tax : both) {
            taxes.findViewById(R.id.btnadd_tax).performClick();
            Dialog d = dialog();
            assertEquals(taxes.getString(R.string.lbl_tax_name), ((TextInputLayout) d.findViewById(R.id.til1)).getHint().toString());
            ((EditText) d.findViewById(R.id.ettnm)).setText(tax[0]);
            ((EditText) d.findViewById(R.id.etval)).setText(tax[1]);
            d.findViewById(tax[2].equals("1") ? R.id.rbin : R.id.rbex).performClick();
            d.findViewById(R.id.btnaddtax).performClick();
            // tax is a fresh final variable on each pass, so the lambda can read it.
            assertTrue(waitFor(() -> byName(server.store(), Store.TAXES, "name", tax[0]) != null));
            assertEquals(tax[2], Store.str(byName(server.store(), Store.TAXES, "name", tax[0]), "item_pricing"));
        }

        ItemDetailActivity variations = section(R.string.txt_variations);
        variations.findViewById(R.id.btnadd_variation).performClick();
        Dialog v = dialog();
        ((EditText) v.findViewById(R.id.etvnm)).setText("Size");
        // With rb1 chosen, til2 is gone, and the saved variation is asserted below to be Single.
        v.findViewById(R.id.rb1).performClick();
        assertEquals(View.GONE, v.findViewById(R.id.til2).getVisibility());
        LinearLayout rows = v.findViewById(R.id.container1);
        String[][] options = {{"Small", "0"}, {"Large", "30"}};
        for (String[] o : options) {
            v.findViewById(R.id.btnaddrow).performClick();
            // Each press of btnaddrow appends a row at the end, so the last child is the one just
            // added.
            View r = rows.getChildAt(rows.getChildCount() - 1);
            assertEquals("Name / Price", ((TextInputLayout) r.findViewById(R.id.tilnm)).getHint() + " / " + ((TextInputLayout) r.findViewById(R.id.tilprice)).getHint());
            ((EditText) r.findViewById(R.id.etprenm)).setText(o[0]);
            ((EditText) r.findViewById(R.id.etpreprice)).setText(o[1]);
        }
        // A third row is added and deleted at once; the stored variation must still hold exactly
        // the two filled options, in order, with Large at index 1.
        v.findViewById(R.id.btnaddrow).performClick();
        View extra = rows.getChildAt(rows.getChildCount() - 1), extraName = extra.findViewById(R.id.etprenm);
        extra.findViewById(R.id.ivdelpre).performClick();
        assertFalse(extraName.isShown());   // a deleted option row leaves no field behind
        v.findViewById(R.id.btnpre).performClick();
        assertTrue(waitFor(() -> byName(server.store(), Store.VARIATIONS, "category_name", "Size") != null));
        JsonObject size = byName(server.store(), Store.VARIATIONS, "category_name", "Size");
        assertEquals("Single", Store.str(size, "pref_type"));
        assertEquals(2, size.getAsJsonArray("pref_category_data").size());
        assertEquals("Large", Store.str(size.getAsJsonArray("pref_category_data").get(1).getAsJsonObject(), "pref_name"));

        // Posted straight to the server into the fixture's Dairy category, so the items screen has
        // a dish to open.
        f.post("add_item", "restaurant_id", f.rid, "cuisine_id", f.categoryId, "dish_name", "Paneer roll", "price", "80");
        ItemDetailActivity items = section(R.string.txt_items);
        RecyclerView cats = items.findViewById(R.id.rvitem);
        assertTrue(waitFor(() -> cats.getAdapter() != null && cats.getAdapter().getItemCount() > 0));
        // Tapping a category row fills that row's own nested rvitem with its dishes, which the
        // wait below polls for.
        rowWithText(cats, R.id.tvcategory, "Dairy").findViewById(R.id.tvcategory).performClick();
        assertTrue(waitFor(() -> {
            RecyclerView dishes = rowWithText(cats, R.id.tvcategory, "Dairy").findViewById(R.id.rvitem);
            return dishes.getAdapter() != null && rowWithText(dishes, R.id.tvdish, "Paneer roll") != null;
        }));
        RecyclerView dishes = rowWithText(cats, R.id.tvcategory, "Dairy").findViewById(R.id.rvitem);
        View dish = rowWithText(dishes, R.id.tvdish, "Paneer roll");
        // The service marker is hidden for this dish.
        assertEquals(View.GONE, dish.findViewById(R.id.tvservice).getVisibility());
        // The dialog showing before the tap, so a new dialog can be told apart from an old one.
        Dialog before = dialog();
        // The tap goes to the dish row as touch events, and the dish opens in its edit dialog.
        tap(dish, dish.findViewById(R.id.tvdish));
        assertTrue(dialog() != before);
        assertEquals("Paneer roll", ((EditText) dialog().findViewById(R.id.etdnm)).getText().toString());
    }

    /** A multiple-choice variation renamed without retyping its counts keeps its maximum selection. */
    @Test
    public void variationEditedKeepsItsMaximumSelection() throws Exception {
        JsonObject toppings = new JsonObject();
        toppings.addProperty("restaurant_id", f.rid);
        toppings.addProperty("category_name", "Toppings");
        toppings.addProperty("pref_type", "Multi");
        toppings.addProperty("min_selection", "1");
        // Minimum one and maximum two picks from three options; the edit below changes only the
        // name.
        toppings.addProperty("modifier_selection", "2");
        JsonArray entries = new JsonArray();
        for (String n : new String[]{"Cheese", "Olives", "Corn"}) {
            JsonObject o = new JsonObject();
            o.addProperty("pref_name", n);
            o.addProperty("pref_price", "10");
            entries.add(o);
        }
        toppings.add("pref_category_data", entries);
        f.postJson("add_variation", toppings);

        ItemDetailActivity screen = section(R.string.txt_variations);
        RecyclerView rv = screen.findViewById(R.id.rvvariation);
        assertTrue(waitFor(() -> rv.getAdapter() != null && rowWithText(rv, R.id.tvcategory, "Toppings") != null));
        rowWithText(rv, R.id.tvcategory, "Toppings").findViewById(R.id.tvcategory).performClick();
        Dialog edit = dialog();
        ((EditText) edit.findViewById(R.id.etvnm)).setText("Extra toppings");
        edit.findViewById(R.id.btnupdate).performClick();
        assertTrue(waitFor(() -> byName(server.store(), Store.VARIATIONS, "category_name", "Extra toppings") != null));
        // The stored maximum stays "2" although the count fields were not retyped.
        assertEquals("2", Store.str(byName(server.store(), Store.VARIATIONS, "category_name", "Extra toppings"), "modifier_selection"));
    }

    /** The cashier's counter after the home drawer's Sync, as in the first test. */
    private PlaceOrder syncedCounter() throws Exception {
        f.login();                                  // the app's login again, then Start order and Asha's PIN
        // The counter path is the one set up in the counter sale tests.
        HomeActivity home = CounterSaleTest.cashierAtCounter();
        rowWithText(home.findViewById(R.id.list_view), R.id.title, home.getString(R.string.item_sync))
                .findViewById(R.id.llrow).performClick();
        // Sync starts a new HomeActivity; the counter fragment is read from that one, not from the
        // earlier home.
        HomeActivity synced = next(HomeActivity.class);
        OutletFixture.idle();
        return (PlaceOrder) synced.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static void tapDish(PlaceOrder po, String name) throws Exception {
        RecyclerView dishes = po.getView().findViewById(R.id.rvdish);
        // Dishes load asynchronously after the sync, so the row is awaited before its add area is
        // clicked.
        assertTrue(waitFor(() -> rowWithText(dishes, R.id.tvdishname, name) != null));
        rowWithText(dishes, R.id.tvdishname, name).findViewById(R.id.lladd).performClick();
        OutletFixture.idle();
    }

    @Test
    public void paymentTypeAddedRenamedAndDeletedIsOfferedAtTheCounter() throws Exception {
        // A dish is needed so the counter has something to bill before Pay.
        f.post("add_item", "restaurant_id", f.rid, "cuisine_id", f.categoryId, "dish_name", "Tea", "price", "40");
        ItemDetailActivity screen = section(R.string.payment_type);
        RecyclerView rv = screen.findViewById(R.id.rvpaymenttype);
        // Two rows at first: Cash and Card, as the final list shows.
        assertTrue(waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 2));
        screen.findViewById(R.id.btnadd_type).performClick();
        ((EditText) dialog().findViewById(R.id.etpnm)).setText("UPI");
        dialog().findViewById(R.id.btnadd).performClick();
        assertTrue(waitFor(() -> rowWithText(rv, R.id.tvcategory, "UPI") != null));
        rowWithText(rv, R.id.tvcategory, "UPI").findViewById(R.id.tvcategory).performClick();
        ((EditText) dialog().findViewById(R.id.etpnm)).setText("UPI QR");
        dialog().findViewById(R.id.btnupdte).performClick();
        assertTrue(waitFor(() -> rowWithText(rv, R.id.tvcategory, "UPI QR") != null));
        rowWithText(rv, R.id.tvcategory, "Card").findViewById(R.id.tvcategory).performClick();
        dialog().findViewById(R.id.btndelete).performClick();
        ((android.app.AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // One added and one deleted leaves two, with no Card row.
        assertTrue(waitFor(() -> rv.getAdapter().getItemCount() == 2 && rowWithText(rv, R.id.tvcategory, "Card") == null));

        PlaceOrder po = syncedCounter();
        tapDish(po, "Tea");
        po.getView().findViewById(R.id.btnpay).performClick();
        OutletFixture.idle();
        ViewGroup chips = dialog().findViewById(R.id.chip_cloud);
        List<String> modes = new ArrayList<>();
        for (int i = 0; i < chips.getChildCount(); i++) modes.add(((TextView) chips.getChildAt(i)).getText().toString());
        // The pay dialog offers exactly the remaining types in this order; the rename carried over
        // and the deleted Card is gone.
        assertEquals(Arrays.asList("Cash", "UPI QR"), modes);
    }

    @Test
    public void tableAddedInANewSectionIsListedWithItAndRenamed() throws Exception {
        ItemDetailActivity screen = section(R.string.table);
        RecyclerView rv = screen.findViewById(R.id.rvlist);
        screen.findViewById(R.id.btnsection).performClick();
        screen.findViewById(R.id.btnadd_section).performClick();
        ((EditText) dialog().findViewById(R.id.etpnm)).setText("Garden");
        dialog().findViewById(R.id.btnadd).performClick();
        // The adapter may not exist until the sections have loaded, so it is part of the wait.
        assertTrue(waitFor(() -> rv.getAdapter() != null && rowWithText(rv, R.id.tvcategory, "Garden") != null));

        screen.findViewById(R.id.btntable).performClick();
        screen.findViewById(R.id.btnadd_table).performClick();
        Dialog table = dialog();
        // Lets the dialog load its sections before the section field is used.
        OutletFixture.idle();
        ((EditText) table.findViewById(R.id.etcnm)).setText("G1");
        table.findViewById(R.id.etsection).performClick();
        ((Spinner) table.findViewById(R.id.spnsection)).setSelection(0);
        OutletFixture.idle();
        table.findViewById(R.id.btnaddtable).performClick();
        assertTrue(waitFor(() -> rowWithText(rv, R.id.tvtext, "G1") != null));
        // A table row shows its section's name in tvvalue.
        assertEquals("Garden", ((TextView) rowWithText(rv, R.id.tvtext, "G1").findViewById(R.id.tvvalue)).getText().toString());

        // The row's ll opens the table's edit dialog.
        rowWithText(rv, R.id.tvtext, "G1").findViewById(R.id.ll).performClick();
        OutletFixture.idle();
        ((EditText) dialog().findViewById(R.id.etcnm)).setText("G2");
        dialog().findViewById(R.id.btnupdte).performClick();
        assertTrue(waitFor(() -> rowWithText(rv, R.id.tvtext, "G2") != null));
        JsonObject saved = byName(server.store(), Store.TABLES, "name", "G2");
        // After the rename the table still points at Garden's server id.
        assertEquals(Store.str(byName(server.store(), Store.SECTIONS, "name", "Garden"), "id"), Store.str(saved, "section_id"));
    }

    @Test
    public void incomeExpenseCategoryAddedHereIsActive() throws Exception {
        ItemDetailActivity screen = section(R.string.incomeexpense_category);
        RecyclerView rv = screen.findViewById(R.id.rvcategory);
        screen.findViewById(R.id.btnadd_category).performClick();
        ((EditText) dialog().findViewById(R.id.etcnm)).setText("Rent");
        dialog().findViewById(R.id.btnadd).performClick();
        assertTrue(waitFor(() -> rv.getAdapter() != null && rowWithText(rv, R.id.tvcategory, "Rent") != null));
        // Saved as active by default.
        assertEquals("active", Store.str(byName(server.store(), Store.IE_CATEGORIES, "category_name", "Rent"), "status"));
        rowWithText(rv, R.id.tvcategory, "Rent").findViewById(R.id.tvcategory).performClick();
        // The edit dialog reads that status back with active checked.
        assertTrue(((RadioButton) dialog().findViewById(R.id.rbactive)).isChecked());
    }

    @Test
    public void membersAddedHereEachLogInAsThemselves() throws Exception {
        ItemDetailActivity screen = section(R.string.members);
        RecyclerView rv = screen.findViewById(R.id.rvmember);
        // Each entry is a name and its PIN.
        for (String[] m : new String[][]{{"Kiran", "2468"}, {"Meera", "1357"}}) {
            screen.findViewById(R.id.btnadd_member).performClick();
            Dialog d = dialog();
            ((EditText) d.findViewById(R.id.etnm)).setText(m[0]);
            ((EditText) d.findViewById(R.id.etpwd)).setText(m[1]);
            d.findViewById(R.id.btnaddmember).performClick();
            // The dialog closes once the member is saved; waiting for that keeps the next dialog()
            // from returning this one.
            assertTrue(waitFor(() -> !d.isShowing()));
        }
        // Three members: the fixture's one plus the two added.
        assertTrue(waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 3));

        // the dashboard's Start order, Meera from the cashiers
        f.login();
        MainActivity main = next(MainActivity.class);
        rowWithText(main.findViewById(R.id.rvmenu), R.id.title, main.getString(R.string.item_start_order)).findViewById(R.id.llrow).performClick();
        RecyclerView cashiers = next(WaiterListActivity.class).findViewById(R.id.rvwaiter);
        assertTrue(waitFor(() -> rowWithText(cashiers, R.id.tvnm, "Meera") != null));
        rowWithText(cashiers, R.id.tvnm, "Meera").findViewById(R.id.llwaiter).performClick();
        // The chosen member's own PIN, not the cashier PIN from setUp.
        OutletFixture.typePin(dialog(), "1357");
        assertNotNull(next(HomeActivity.class));
        // The waiter id stored on the device after login is the server id of the member who logged
        // in.
        assertEquals(Store.str(byName(server.store(), Store.MEMBERS, "full_name", "Meera"), "id"), M.getWaiterid(f.context));
    }

    @Test
    public void threeDecimalPriceReachesTheCounter() throws Exception {
        ItemDetailActivity settings = section(R.string.txt_settings);
        // rb3 picks three decimals, and Save stores "3" in the app's settings.
        settings.findViewById(R.id.rb3).performClick();
        settings.findViewById(R.id.btnsave).performClick();
        assertTrue(waitFor(() -> "3".equals(M.getDecimalVal(f.context))));

        ItemDetailActivity items = section(R.string.txt_items);
        RecyclerView rv = items.findViewById(R.id.rvitem);
        assertTrue(waitFor(() -> rv.getAdapter() != null));
        items.findViewById(R.id.btnadd_item).performClick();
        Dialog item = dialog();
        ((EditText) item.findViewById(R.id.etdnm)).setText("Kahwa");
        ((EditText) item.findViewById(R.id.etprice)).setText("1.125");
        item.findViewById(R.id.btnadddish).performClick();
        assertTrue(waitFor(() -> byName(server.store(), Store.ITEMS, "dish_name", "Kahwa") != null));

        PlaceOrder po = syncedCounter();
        tapDish(po, "Kahwa");
        // One Kahwa and no tax, so the grand total is the price itself, 1.125 after the currency
        // sign.
        assertEquals(AppConst.currency + "1.125",
                ((TextView) po.getView().findViewById(R.id.tvgrand)).getText().toString());
    }
}
