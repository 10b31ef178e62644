/*
 * Prints labels for two items through the back-office Barcode print screen and checks the commands
 * that reach a USB label printer. setUp creates an outlet with two barcoded items on a local
 * BackendServer, registers a permitted USB device with the printer's vendor id, and empties the
 * static TSCUSBActivity.printed list that collects each print job. Each test opens the screen from
 * OutletDashboard and syncs the items into the local DBDishes table before searching. One item is
 * found by a scanned barcode and the other by name, and the label text is then checked.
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
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.brileno.royalpos.database.DBDishes;
import com.brileno.royalpos.helper.AppConst;
import com.example.tscdll.TSCUSBActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import backend.BackendServer;

/**
 * Labels for two items from OutletDashboard's Barcode print tile, printed on the TSC label
 * printer attached by USB (its stand-in keeps each label job): one item found by its scanned
 * barcode, the other by name.
 */
@RunWith(RobolectricTestRunner.class)
public class BarcodePrintTest {
    BackendServer server;
    OutletFixture f;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(0);
        AppConst.BASE_URL = server.baseUrl();
        // OutletFixture supplies rid, categoryId and context for the newly created outlet.
        f = new OutletFixture(server).outlet("Label Mart");
        f.post("add_item", "restaurant_id", f.rid, "cuisine_id", f.categoryId, "dish_name", "Ghee", "price", "450",
                "sold_by", "each", "barcode_no", "8901001");
        f.post("add_item", "restaurant_id", f.rid, "cuisine_id", f.categoryId, "dish_name", "Curd", "price", "40",
                "sold_by", "each", "barcode_no", "8901002");
        UsbManager usb = (UsbManager) f.context.getSystemService(Context.USB_SERVICE);
        // The UsbDevice is created without a constructor, and its name and vendor id are set by
        // reflection; passing true grants the app permission for it.
        UsbDevice printer = Shadow.newInstanceOf(UsbDevice.class);
        ReflectionHelpers.setField(printer, "mName", "/dev/bus/usb/001/002");
        ReflectionHelpers.setField(printer, "mVendorId", 4611);
        shadowOf(usb).addOrUpdateUsbDevice(printer, true);
        // printed is static and survives between tests, so it is cleared to make the job counts
        // below start at zero.
        TSCUSBActivity.printed.clear();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Ticks the item-name and barcode lines of the label, then prints.
     */
    private void print(BarcodePrintActivity screen) {
        ((CheckBox) screen.findViewById(R.id.cbitem)).setChecked(true);
        ((CheckBox) screen.findViewById(R.id.cbbarcode)).setChecked(true);
        screen.findViewById(R.id.btnprint).performClick();
    }

    @Test
    public void labelsOfTwoItemsReachTheLabelPrinter() throws Exception {
        OutletDashboard dash = Robolectric.buildActivity(OutletDashboard.class).setup().get();
        rowWithText(dash.findViewById(R.id.rvmenu), R.id.title, dash.getString(R.string.barcode_print))
                .findViewById(R.id.llrow).performClick();
        BarcodePrintActivity screen = next(BarcodePrintActivity.class);
        assertNotNull(screen);
        // The sync menu item loads the outlet's items into the local database; searches find items
        // only once both have arrived.
        shadowOf(screen).clickMenuItem(R.id.item_sync);
        assertTrue(waitFor(() -> new DBDishes(f.context).getDishCount() == 2));

        ((EditText) screen.findViewById(R.id.etscan)).setText("8901001\n");
        print(screen);
        assertEquals(1, TSCUSBActivity.printed.size());
        String label = TSCUSBActivity.printed.get(0);
        // The price 450 appears on the label with two decimals, as "Rs.450.00", after the item
        // name.
        assertTrue(label, label.contains("\"Ghee - Rs.450.00\""));
        assertTrue(label, label.contains("BARCODE 50,") && label.contains("\"8901001\""));

        ((EditText) screen.findViewById(R.id.etsearch)).setText("Curd");
        screen.findViewById(R.id.ivsearch).performClick();
        ListView matches = dialog().findViewById(R.id.lv);
        // The name search opens a dialog of matches; the first match is picked.
        matches.performItemClick(matches.getAdapter().getView(0, null, matches), 0, 0);
        ((EditText) screen.findViewById(R.id.etnocopy)).setText("3");
        print(screen);
        assertEquals(2, TSCUSBActivity.printed.size());
        label = TSCUSBActivity.printed.get(1);
        assertTrue(label, label.contains("\"Curd - Rs.40.00\"") && label.contains("\"8901002\""));
        // With 3 typed as the copy count, the job ends with PRINT 3,1.
        assertTrue(label, label.endsWith("PRINT 3,1\r\n"));
    }

    @Test
    public void labelLinesShowOnceAnItemIsFound() throws Exception {
        OutletDashboard dash = Robolectric.buildActivity(OutletDashboard.class).setup().get();
        rowWithText(dash.findViewById(R.id.rvmenu), R.id.title, dash.getString(R.string.barcode_print))
                .findViewById(R.id.llrow).performClick();
        BarcodePrintActivity screen = next(BarcodePrintActivity.class);
        // The 50 x 25 mm label size is shown when the screen opens.
        assertEquals("Label 50 x 25 mm", ((RadioButton) screen.findViewById(R.id.rb5025)).getText().toString());
        // The brand line stays hidden until an item has been found.
        assertFalse(screen.findViewById(R.id.cbbrand).isShown());
        shadowOf(screen).clickMenuItem(R.id.item_sync);
        assertTrue(waitFor(() -> new DBDishes(f.context).getDishCount() == 2));
        ((EditText) screen.findViewById(R.id.etscan)).setText("8901002\n");
        assertTrue(screen.findViewById(R.id.cbbrand).isShown());
        assertEquals("Curd - Rs.40.00", ((CheckBox) screen.findViewById(R.id.cbitem)).getText().toString());
    }
}
