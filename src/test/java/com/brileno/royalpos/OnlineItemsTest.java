/*
 * Robolectric tests that drive the app's online-store screens against a backend server started for
 * each test, then check the server's store for what the app sent. setUp starts the server, points
 * AppConst.BASE_URL at it, creates an outlet with urbanpiper_status on and adds one item, Lassi at
 * 50; tearDown stops the server. Each test builds an activity, uses waitFor until its lists are
 * filled, clicks or toggles views, and polls the store until the expected value appears.
 */
package com.brileno.royalpos;

import static com.brileno.royalpos.OutletFixture.dialog;
import static com.brileno.royalpos.OutletFixture.row;
import static com.brileno.royalpos.OutletFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.ordermaster.itemmaster.ItemDetailActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;
import backend.DeliveryRoutes;
import backend.Store;

/**
 * The online store. An item is taken off the online menu and a platform switched off from
 * OnlineItemsActivity (home drawer "Online"); the item's online price is changed from the item
 * master's "Online menu".
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineItemsTest {
    /**
     * A new server per test, so each test starts from an empty store apart from what setUp adds.
     */
    BackendServer server;
    OutletFixture f;
    String itemId;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(0);
        // BASE_URL is a static field and must be set before any activity is built, so the app's
        // requests reach this server and not another.
        AppConst.BASE_URL = server.baseUrl();
        f = new OutletFixture(server).outlet("Curd Corner", "urbanpiper_status", "on");
        f.post("add_item", "restaurant_id", f.rid, "cuisine_id", f.categoryId, "dish_name", "Lassi", "price", "50",
                "sold_by", "each");
        // The item id comes from the store after add_item, so it is looked up by dish name.
        itemId = Store.str(server.store().find(Store.ITEMS, "dish_name", "Lassi"), "id");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Reads the item from the store on every call, so the polls inside waitFor see each update.
     */
    private JsonObject item() {
        return server.store().byId(Store.ITEMS, itemId);
    }

    /**
     * Searches only the row's direct children and returns the first SwitchCompat, or null when
     * there is none.
     */
    private static SwitchCompat switchOf(ViewGroup g) {
        for (int i = 0; i < g.getChildCount(); i++)
            if (g.getChildAt(i) instanceof SwitchCompat) return (SwitchCompat) g.getChildAt(i);
        return null;
    }

    @Test
    public void itemSwitchedOffAndPlatformOff() throws Exception {
        OnlineItemsActivity a = Robolectric.buildActivity(OnlineItemsActivity.class).setup().get();
        RecyclerView rv = a.findViewById(R.id.rv);
        // One row is expected: the fixture's single category, which holds a nested list of its
        // items.
        assertTrue(waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 1));
        RecyclerView items = row(rv, 0).findViewById(R.id.rvitem);
        View lassi = row(items, 0);
        assertEquals("Lassi", ((TextView) lassi.findViewById(R.id.tvname)).getText().toString());
        // Tapping the row selects Lassi; the out-of-stock button and the confirm dialog's button
        // then send the change.
        lassi.findViewById(R.id.ll).performClick();
        a.findViewById(R.id.btnoutofstock).performClick();
        Dialog confirm = dialog();
        confirm.findViewById(R.id.btnwtkot).performClick();
        assertTrue(waitFor(() -> "out_of_stock".equals(Store.str(item(), "_online_stock_status"))));
        // the list is read again and shows the item out of stock
        assertTrue(waitFor(() -> "Out of Stock".equals(((TextView) row((RecyclerView) row(a.findViewById(R.id.rv), 0)
                .findViewById(R.id.rvitem), 0).findViewById(R.id.tvstatus)).getText().toString())));

        // Two platform rows are expected; row 1 is taken as zomato, and the swiggy check below
        // shows that only the touched platform changes.
        a.findViewById(R.id.btnplatform).performClick();
        RecyclerView platforms = a.findViewById(R.id.rvplatform);
        assertTrue(waitFor(() -> platforms.getAdapter() != null && platforms.getAdapter().getItemCount() == 2));
        // the adapter gives each row's switch its position as id
        SwitchCompat zomato = switchOf((ViewGroup) row(platforms, 1));
        // a platform row has its switch, no price link
        assertTrue(!row(platforms, 1).findViewById(R.id.tvedit).isShown());
        assertTrue(zomato.isChecked());
        // An ACTION_DOWN at (0,0) is dispatched before setChecked(false), so the change follows a
        // touch as a user toggle would.
        zomato.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        zomato.setChecked(false);
        assertTrue(waitFor(() -> "disable".equals(Store.str(server.store().find(DeliveryRoutes.PLATFORMS, "kitchen", "zomato"), "status"))));
        assertEquals("enable", Store.str(server.store().find(DeliveryRoutes.PLATFORMS, "kitchen", "swiggy"), "status"));
    }

    /** Out of stock ticked, then unticked: the category shows all its items again. */
    @Test
    public void outOfStockUntickedShowsEveryItemAgain() throws Exception {
        // With Kulfi added and Lassi marked out of stock, the category has two items and one of
        // them is out of stock.
        f.post("add_item", "restaurant_id", f.rid, "cuisine_id", f.categoryId, "dish_name", "Kulfi", "price", "40",
                "sold_by", "each");
        f.post("update_online_items_status", "restaurant_id", f.rid, "item_id", itemId, "status", "out_of_stock");
        OnlineItemsActivity a = Robolectric.buildActivity(OnlineItemsActivity.class).setup().get();
        RecyclerView rv = a.findViewById(R.id.rv);
        assertTrue(waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 1));
        android.widget.CheckBox box = a.findViewById(R.id.cboutofstock);
        box.setChecked(true);
        // Ticked, the checkbox leaves only Lassi (1 item); unticked, both items show again (2).
        assertTrue(waitFor(() -> ((RecyclerView) row(rv, 0).findViewById(R.id.rvitem)).getAdapter().getItemCount() == 1));
        box.setChecked(false);
        assertTrue(waitFor(() -> ((RecyclerView) row(rv, 0).findViewById(R.id.rvitem)).getAdapter().getItemCount() == 2));
    }

    /** The Large switch touched without toggling it, then a search shows Small (off) in that row: Large stays in stock online. */
    @Test
    public void touchedVariationSwitchRowReusedForAnotherLeavesItAlone() throws Exception {
        // The variation Size holds Large at 20 and Small at 10; index 1 in pref_category_data is
        // Small, which is then marked out of stock.
        f.postJson("add_variation", com.google.gson.JsonParser.parseString("{\"restaurant_id\":\"" + f.rid + "\",\"category_name\":\"Size\","
                + "\"pref_category_data\":[{\"pref_name\":\"Large\",\"pref_price\":\"20\"},{\"pref_name\":\"Small\",\"pref_price\":\"10\"}]}").getAsJsonObject());
        com.google.gson.JsonArray sizes = server.store().find(Store.VARIATIONS, "category_name", "Size").getAsJsonArray("pref_category_data");
        f.post("update_online_variation_status", "restaurant_id", f.rid, "pref_id", Store.str(sizes.get(1).getAsJsonObject(), "pref_id"), "status", "out_of_stock");
        OnlineItemsActivity a = Robolectric.buildActivity(OnlineItemsActivity.class).setup().get();
        a.findViewById(R.id.btnvariation).performClick();
        RecyclerView rv = a.findViewById(R.id.rvvar);
        assertTrue(waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 2));
        // Row 0 is Large and starts checked, since it is in stock.
        SwitchCompat large = switchOf((ViewGroup) row(rv, 0));
        assertTrue(large.isChecked());
        // Large is only touched, never toggled.
        large.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        ((androidx.appcompat.widget.SearchView) a.findViewById(R.id.svvar)).setQuery("Small", false);
        // Searching "Small" leaves a single row, so the view that showed Large now shows Small,
        // which is off.
        assertTrue(waitFor(() -> rv.getAdapter().getItemCount() == 1));
        row(rv, 0);
        // assertFalse on waitFor means the whole wait runs out without Large becoming
        // out_of_stock; a missing field counts as in_stock.
        assertFalse(waitFor(() -> "out_of_stock".equals(Store.str(sizes.get(0).getAsJsonObject(), "online_stock_status", "in_stock"))));
    }

    @Test
    public void onlinePriceChangedFromOnlineMenu() throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ItemDetailActivity.class);
        String title = RuntimeEnvironment.getApplication().getString(R.string.online_menu);
        // The activity is opened with both item_id and title set to the online menu string.
        i.putExtra("item_id", title);
        i.putExtra("title", title);
        ItemDetailActivity a = Robolectric.buildActivity(ItemDetailActivity.class, i).setup().get();
        RecyclerView rv = a.findViewById(R.id.rv);
        assertTrue(waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 1));
        View lassi = row((RecyclerView) row(rv, 0).findViewById(R.id.rvitem), 0);
        // The price link shows the currency plus the 50 set in setUp.
        assertEquals(AppConst.currency + "50", ((TextView) lassi.findViewById(R.id.tvedit)).getText().toString());
        lassi.findViewById(R.id.tvedit).performClick();
        Dialog price = dialog();
        ((EditText) price.findViewById(R.id.etprice)).setText("65");
        price.findViewById(R.id.btnsubmit).performClick();
        // Submitting 65 is polled until the store's _online_price reads 65.
        assertTrue(waitFor(() -> "65".equals(Store.str(item(), "_online_price"))));

        // a price left empty is not sent
        ((EditText) price.findViewById(R.id.etprice)).setText("");
        price.findViewById(R.id.btnsubmit).performClick();
        // Pending work is run first so that the check below sees whatever the empty submit did;
        // the price must still be 65.
        OutletFixture.idle();
        assertEquals("65", Store.str(item(), "_online_price"));
    }
}
