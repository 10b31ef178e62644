/*
 * Robolectric tests that drive the printer settings screens by clicks, hand each child screen's
 * result back to its parent with receiveResult, and then check what was stored in shared
 * preferences, in DBPrinter and in the Globals and KitchenGlobals statics. Each test starts its
 * own BackendServer in setUp and points AppConst.BASE_URL at it, and stops it in tearDown. Helpers
 * add categories through DBCusines, attach fake USB devices and answer pending permission
 * requests. Inside a test the order matters: each started intent must be taken with
 * getNextStartedActivity before the next click, because each call removes one queued intent.
 */
package com.brileno.royalpos.print;

import static com.brileno.royalpos.OutletFixture.idle;
import static com.brileno.royalpos.OutletFixture.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brileno.royalpos.R;
import com.brileno.royalpos.SettingsActivity;
import com.brileno.royalpos.database.DBCusines;
import com.brileno.royalpos.database.DBPrinter;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.model.CuisineListPojo;
import com.brileno.royalpos.model.KitchenPrinterPojo;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.universalprinter.Globals;
import com.brileno.royalpos.universalprinter.KitchenGlobals;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import backend.BackendServer;

/**
 * The bill printer chosen from the POS settings and the kitchen printer (a printer per
 * category, the KOT label printer): what is chosen on the screens is saved and shown.
 */
@RunWith(RobolectricTestRunner.class)
public class PrinterSettingsTest {
    /**
     * Replaced in every setUp, so no test sees another test's server.
     */
    BackendServer server;
    /**
     * The application context, so the preferences and databases read here are the same ones the
     * activities write.
     */
    Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Assigned before any activity is built, so network calls made by the screens go to this
        // test's server.
        server = BackendServer.start(0);
        AppConst.BASE_URL = server.baseUrl();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void billPrinterChosenInSettingsIsSavedAndShown() {
        // setup() runs the create, start and resume steps, so the views can be found and clicked.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.btn_cash_printer).performClick();
        // The click only queues the intent on the shadow; the test builds the target screen from
        // that intent so that its result can later be returned to settings.
        Intent request = shadowOf(settings).getNextStartedActivity();
        assertEquals(PrintMainActivity.class.getName(), request.getComponent().getClassName());

        // Built from the request intent, so PrintMainActivity gets the same extras the settings
        // screen sent.
        PrintMainActivity pm = Robolectric.buildActivity(PrintMainActivity.class, request).setup().get();
        pm.findViewById(R.id.deviceSelectEthernet).performClick();
        ((EditText) pm.findViewById(R.id.deviceIP)).setText("127.0.0.1");
        ((EditText) pm.findViewById(R.id.devicePort)).setText("9105");
        pm.findViewById(R.id.saveAndClose).performClick();
        // Saving is expected to finish the screen and leave a result code and intent on its
        // shadow.
        ShadowActivity done = shadowOf(pm);
        assertTrue(pm.isFinishing());
        // Passing the same request intent lets Robolectric find the matching request and call the
        // settings screen's result handling as if the child had returned.
        shadowOf(settings).receiveResult(request, done.getResultCode(), done.getResultIntent());
        // Lets work posted while the result was handled run before the label is read.
        idle();

        assertEquals("Ethernet", ((TextView) settings.findViewById(R.id.txt_cash_pritner)).getText().toString());
        // Reset first, so the check on 1 proves loadPreferences read the stored value rather than
        // keeping one the screen had set.
        Globals.deviceType = 0;
        Globals.loadPreferences(PreferenceManager.getDefaultSharedPreferences(context));
        assertEquals(1, Globals.deviceType);
        assertEquals("127.0.0.1", Globals.deviceIP);
        assertEquals(9105, Globals.devicePort);

        // opened again, both screens show what was saved
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("Ethernet", ((TextView) settings.findViewById(R.id.txt_cash_pritner)).getText().toString());
        // Built without an intent, so the screen opens only from what was saved.
        pm = Robolectric.buildActivity(PrintMainActivity.class).setup().get();
        assertTrue(((android.widget.RadioButton) pm.findViewById(R.id.deviceSelectEthernet)).isChecked());
        assertEquals("9105", ((EditText) pm.findViewById(R.id.devicePort)).getText().toString());
    }

    @Test
    public void kitchenPrinterAndCategoryPrinterAreSavedAndListed() {
        PrinterSettings ps = Robolectric.buildActivity(PrinterSettings.class).setup().get();
        // single kitchen printer
        ps.findViewById(R.id.btn_kitchen_printer).performClick();
        Intent request = shadowOf(ps).getNextStartedActivity();
        KitchenPrintMainActivity kpm = Robolectric.buildActivity(KitchenPrintMainActivity.class, request).setup().get();
        kpm.findViewById(R.id.deviceSelectEthernet).performClick();
        ((EditText) kpm.findViewById(R.id.deviceIP)).setText("127.0.0.1");
        ((EditText) kpm.findViewById(R.id.devicePort)).setText("9106");
        kpm.findViewById(R.id.saveAndClose).performClick();
        // Same hand-back as for the bill printer, this time from the kitchen printer screen to
        // PrinterSettings.
        shadowOf(ps).receiveResult(request, shadowOf(kpm).getResultCode(), shadowOf(kpm).getResultIntent());
        idle();
        assertEquals("Ethernet", ((TextView) ps.findViewById(R.id.txt_kitchen_pritner)).getText().toString());
        assertEquals("Ethernet", M.getKitchenPrinterName(context));
        // Reloaded from preferences so that the kitchen values checked below come from storage.
        KitchenGlobals.loadPreferences(PreferenceManager.getDefaultSharedPreferences(context));
        assertEquals(1, KitchenGlobals.deviceType);
        assertEquals(9106, KitchenGlobals.devicePort);

        // a printer for the Beverages category
        category("7", "Beverages");
        category("8", "Desserts");
        ps.findViewById(R.id.btn_cat_kitchen_printer).performClick();
        KitchencategoryActivity cats = Robolectric.buildActivity(KitchencategoryActivity.class,
                shadowOf(ps).getNextStartedActivity()).setup().get();
        RecyclerView rvcat = cats.findViewById(R.id.rvcat);
        // Before any printer is assigned, both seeded categories are listed.
        assertEquals(2, rvcat.getAdapter().getItemCount());
        row(rvcat, 0).findViewById(R.id.cb).performClick();   // Beverages
        cats.findViewById(R.id.btnadd).performClick();
        request = shadowOf(cats).getNextStartedActivity();
        // The ticked category travels to the printer screen by its id under the "category" extra.
        assertEquals("7", request.getStringExtra("category"));
        KPCategoryMainActivity kp = Robolectric.buildActivity(KPCategoryMainActivity.class, request).setup().get();
        ((EditText) kp.findViewById(R.id.ettitle)).setText("Bar");
        kp.findViewById(R.id.deviceSelectEthernet).performClick();
        ((EditText) kp.findViewById(R.id.deviceIP)).setText("127.0.0.1");
        ((EditText) kp.findViewById(R.id.devicePort)).setText("9107");
        kp.findViewById(R.id.saveAndClose).performClick();
        shadowOf(cats).receiveResult(request, shadowOf(kp).getResultCode(), shadowOf(kp).getResultIntent());
        idle();

        // The category printer is stored with its device type and port as strings, unlike the int
        // fields of KitchenGlobals.
        KitchenPrinterPojo saved = new DBPrinter(context).getCatPrinters("7");
        assertEquals("Bar", saved.getPrinter_title());
        assertEquals("1", saved.getDeviceType());
        assertEquals("9107", saved.getDevicePort());
        // A category that never got a printer gives null.
        assertEquals(null, new DBPrinter(context).getCatPrinters("8"));
        // the category now has its printer: only Desserts is left to assign, and the printer is listed
        assertEquals(1, rvcat.getAdapter().getItemCount());
        RecyclerView printers = cats.findViewById(R.id.rvprinters);
        TextView title = row(printers, 0).findViewById(R.id.tvprinter);
        assertEquals("Bar", title.getText().toString());
        // Each printer row shows both the printer title and the category it prints for.
        assertEquals("Beverages", ((TextView) row(printers, 0).findViewById(R.id.tvcat)).getText().toString());
    }

    @Test
    public void kotLabelPrinterKeepsItsCategoriesAndOrderTypes() throws Exception {
        category("7", "Beverages");
        // The "kotLabel" action puts this screen in label mode; without it the same screen serves
        // one category, and the test at the end of categoryPrinterScreenHidesTheKotLabelChoices
        // checks that the label choices are hidden then.
        Intent i = new Intent(context, KPCategoryMainActivity.class).setAction("kotLabel");
        KPCategoryMainActivity kp = Robolectric.buildActivity(KPCategoryMainActivity.class, i).setup().get();
        kp.findViewById(R.id.saveAndClose).performClick();
        assertEquals(null, M.retriveVal(M.kitchen_label_pinfo, context));   // no category chosen yet

        RecyclerView lvcat = kp.findViewById(R.id.lvcat);
        // The first and only row here is Beverages, id 7, the single category seeded in this test.
        row(lvcat, 0).findViewById(R.id.cb).performClick();
        kp.findViewById(R.id.deviceSelectEthernet).performClick();
        ((EditText) kp.findViewById(R.id.deviceIP)).setText("127.0.0.1");
        ((EditText) kp.findViewById(R.id.devicePort)).setText("9108");
        // Ticking takeaway is what makes order_type read "takeaway" in the saved label info.
        kp.findViewById(R.id.cbtakeaway).performClick();
        kp.findViewById(R.id.saveAndClose).performClick();

        // The label printer is kept as one JSON string holding category_id, order_type, deviceType
        // and devicePort.
        JSONObject label = new JSONObject(M.retriveVal(M.kitchen_label_pinfo, context));
        assertEquals("7", label.getString("category_id"));
        assertEquals("takeaway", label.getString("order_type"));
        assertEquals("1", label.getString("deviceType"));
        assertEquals("9108", label.getString("devicePort"));

        // Built again from the same intent, so the screen is in label mode and must refill its
        // fields from the stored JSON.
        kp = Robolectric.buildActivity(KPCategoryMainActivity.class, i).setup().get();
        assertTrue(((android.widget.CheckBox) kp.findViewById(R.id.cbtakeaway)).isChecked());
        assertEquals("9108", ((EditText) kp.findViewById(R.id.devicePort)).getText().toString());
    }

    @Test
    public void ethernetOkButtonShowsOnlyWithTheEthernetFields() {
        // Opened through PrinterSettings rather than SettingsActivity; the same PrintMainActivity
        // is expected to start.
        PrinterSettings ps = Robolectric.buildActivity(PrinterSettings.class).setup().get();
        ps.findViewById(R.id.btn_cash_printer).performClick();
        PrintMainActivity pm = Robolectric.buildActivity(PrintMainActivity.class, shadowOf(ps).getNextStartedActivity()).setup().get();
        pm.findViewById(R.id.deviceSelectUsb).performClick();
        // isShown is false when the view or any ancestor is not visible, so the button must be
        // hidden while USB is picked.
        assertFalse(pm.findViewById(R.id.btnEthOk).isShown());
        pm.findViewById(R.id.deviceSelectEthernet).performClick();
        assertTrue(pm.findViewById(R.id.btnEthOk).isShown());
    }

    @Test
    public void categoryPrinterScreenHidesTheKotLabelChoices() {
        // Leaves the printer screen's start intent queued on cats, which is taken on the next
        // line.
        KitchencategoryActivity cats = beveragesTickedAndAdded();
        KPCategoryMainActivity kp = Robolectric.buildActivity(KPCategoryMainActivity.class,
                shadowOf(cats).getNextStartedActivity()).setup().get();
        // Without the kotLabel action, neither the takeaway box nor the all-categories text is
        // shown.
        assertFalse(kp.findViewById(R.id.cbtakeaway).isShown());
        assertFalse(kp.findViewById(R.id.tvallcat).isShown());
    }

    /** Storage refused for the item-image download leaves dual screen on (it was switched off and saved). */
    @Test
    public void refusedImageDownloadLeavesDualScreenOn() {
        PrinterSettings ps = Robolectric.buildActivity(PrinterSettings.class).setup().get();
        // Each answerPermissions call takes the next pending request, so the answers must come in
        // the order the screen asks for them.
        answerPermissions(ps, android.content.pm.PackageManager.PERMISSION_GRANTED);    // Bluetooth, asked at opening
        android.widget.CompoundButton dual = ps.findViewById(R.id.swdual);
        // Switching dual screen on is what raises the storage request answered next.
        dual.setChecked(true);
        answerPermissions(ps, android.content.pm.PackageManager.PERMISSION_GRANTED);    // storage for the slideshow
        ps.findViewById(R.id.lldownload).performClick();
        ((android.app.AlertDialog) com.brileno.royalpos.OutletFixture.dialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        answerPermissions(ps, android.content.pm.PackageManager.PERMISSION_DENIED);     // storage for the images
        // Refusing storage must not undo the dual screen switch, neither on screen nor in storage.
        assertTrue(dual.isChecked());
        assertTrue(M.isDualScreen(context));
    }

    /** The system's answer to the screen's pending permission request. */
    private static void answerPermissions(Activity a, int grant) {
        // Robolectric records a permission request as a started activity, so it is answered like
        // an activity result.
        Intent request = shadowOf(a).getNextStartedActivity();
        // These extra keys are the ones the platform's permission screen uses for the requested
        // names and their results.
        String[] names = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        // One result per requested name, all set to the same answer, so a test cannot grant some
        // and deny others.
        int[] results = new int[names.length];
        java.util.Arrays.fill(results, grant);
        shadowOf(a).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        // Lets the screen's handling of the answer run before the caller checks anything.
        idle();
    }

    @Test
    public void newCategoryPrinterShowsThePaperWidthItSaves() {
        KitchencategoryActivity cats = beveragesTickedAndAdded();
        Intent request = shadowOf(cats).getNextStartedActivity();
        KPCategoryMainActivity kp = Robolectric.buildActivity(KPCategoryMainActivity.class, request).setup().get();
        // Whatever width the new printer screen shows by default is captured, so the test does not
        // depend on the default value.
        String shown = ((TextView) kp.findViewById(R.id.tvsize)).getText().toString();
        ((EditText) kp.findViewById(R.id.ettitle)).setText("Bar");
        kp.findViewById(R.id.deviceSelectEthernet).performClick();
        ((EditText) kp.findViewById(R.id.deviceIP)).setText("127.0.0.1");
        ((EditText) kp.findViewById(R.id.devicePort)).setText("9107");
        kp.findViewById(R.id.saveAndClose).performClick();   // width left as shown
        shadowOf(cats).receiveResult(request, shadowOf(kp).getResultCode(), shadowOf(kp).getResultIntent());
        idle();

        // the saved printer opened again shows the width it was saved with
        row(cats.findViewById(R.id.rvprinters), 0).findViewById(R.id.llprinter).performClick();
        KPCategoryMainActivity again = Robolectric.buildActivity(KPCategoryMainActivity.class,
                shadowOf(cats).getNextStartedActivity()).setup().get();
        // The reopened printer must show the same width text that was on screen when it was saved.
        assertEquals(shown, ((TextView) again.findViewById(R.id.tvsize)).getText().toString());
    }

    /** Bluetooth off when the kitchen printer's Bluetooth is picked: once the user turns it on, the paired printer is listed. */
    @Test
    public void kitchenPrinterListsThePairedPrinterOnceBluetoothIsTurnedOn() {
        // Granted up front so the screen can query the adapter without raising a permission
        // request first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.BLUETOOTH_CONNECT);
        android.bluetooth.BluetoothAdapter bt = android.bluetooth.BluetoothAdapter.getDefaultAdapter();
        // With Bluetooth off, picking Bluetooth is expected to start the system's enable request.
        shadowOf(bt).setEnabled(false);
        PrinterSettings ps = Robolectric.buildActivity(PrinterSettings.class).setup().get();
        ps.findViewById(R.id.btn_kitchen_printer).performClick();
        KitchenPrintMainActivity kpm = Robolectric.buildActivity(KitchenPrintMainActivity.class, shadowOf(ps).getNextStartedActivity()).setup().get();
        kpm.findViewById(R.id.deviceSelectBT).performClick();
        Intent prompt = shadowOf(kpm).getNextStartedActivity();
        assertEquals(android.bluetooth.BluetoothAdapter.ACTION_REQUEST_ENABLE, prompt.getAction());
        // the user accepts: Bluetooth is on and its paired printer shows
        shadowOf(bt).setEnabled(true);
        shadowOf(bt).setBondedDevices(java.util.Collections.singleton(org.robolectric.shadows.ShadowBluetoothDevice.newInstance("00:11:22:33:44:55")));
        // RESULT_OK with no data, the same as the system sends when the user accepts.
        shadowOf(kpm).receiveResult(prompt, Activity.RESULT_OK, null);
        idle();
        android.widget.Spinner devices = kpm.findViewById(R.id.blueToothDevices);
        assertEquals(1, devices.getAdapter().getCount());
        // Only the start of the item text is checked, so any text after the address does not
        // matter.
        assertTrue(devices.getAdapter().getItem(0).toString().startsWith("00:11:22:33:44:55"));
    }

    /** A USB printer detached while the kitchen printer's USB list shows: the list drops it. */
    @Test
    public void kitchenPrinterUsbListDropsADetachedDevice() {
        android.hardware.usb.UsbManager usb = (android.hardware.usb.UsbManager) context.getSystemService(Context.USB_SERVICE);
        // Both devices have vendor 0; only their names tell them apart.
        usbPrinter("/dev/bus/usb/001/002", 0);
        android.hardware.usb.UsbDevice second = usbPrinter("/dev/bus/usb/001/003", 0);
        PrinterSettings ps = Robolectric.buildActivity(PrinterSettings.class).setup().get();
        ps.findViewById(R.id.btn_kitchen_printer).performClick();
        KitchenPrintMainActivity kpm = Robolectric.buildActivity(KitchenPrintMainActivity.class, shadowOf(ps).getNextStartedActivity()).setup().get();
        kpm.findViewById(R.id.deviceSelectUsb).performClick();
        android.widget.Spinner devices = kpm.findViewById(R.id.usbDevices);
        assertEquals(2, devices.getAdapter().getCount());

        // Removed from the manager before the broadcast, so a screen that rereads the device list
        // on detach finds one device.
        shadowOf(usb).removeUsbDevice(second);
        context.sendBroadcast(new Intent(android.hardware.usb.UsbManager.ACTION_USB_DEVICE_DETACHED));
        // Lets the broadcast reach the screen's receiver before the count is checked.
        idle();
        assertEquals(1, devices.getAdapter().getCount());
    }

    /** The kitchen printer's second USB printer saved: the screen opened again and saved keeps it. */
    @Test
    public void kitchenPrinterKeepsTheSavedUsbPrinter() {
        // Different vendor ids, so the saved choice can be identified by usbVendorID.
        usbPrinter("/dev/bus/usb/001/002", 0x0416);
        usbPrinter("/dev/bus/usb/001/003", 0x04b8);
        PrinterSettings ps = Robolectric.buildActivity(PrinterSettings.class).setup().get();
        ps.findViewById(R.id.btn_kitchen_printer).performClick();
        KitchenPrintMainActivity kpm = Robolectric.buildActivity(KitchenPrintMainActivity.class, shadowOf(ps).getNextStartedActivity()).setup().get();
        kpm.findViewById(R.id.deviceSelectUsb).performClick();
        ((android.widget.Spinner) kpm.findViewById(R.id.usbDevices)).setSelection(1);
        idle();
        kpm.findViewById(R.id.saveAndClose).performClick();
        KitchenGlobals.loadPreferences(PreferenceManager.getDefaultSharedPreferences(context));
        // Read back from storage, so the last check compares against what the first save stored.
        int picked = KitchenGlobals.usbVendorID;

        ps.findViewById(R.id.btn_kitchen_printer).performClick();
        kpm = Robolectric.buildActivity(KitchenPrintMainActivity.class, shadowOf(ps).getNextStartedActivity()).setup().get();
        // The reopened screen must select the saved device again, not fall back to the first one.
        assertEquals(1, ((android.widget.Spinner) kpm.findViewById(R.id.usbDevices)).getSelectedItemPosition());
        // Saving without touching the spinner must keep the same vendor in storage.
        kpm.findViewById(R.id.saveAndClose).performClick();
        KitchenGlobals.loadPreferences(PreferenceManager.getDefaultSharedPreferences(context));
        assertEquals(picked, KitchenGlobals.usbVendorID);
    }

    /** A USB printer of the given vendor attached to the device. */
    private android.hardware.usb.UsbDevice usbPrinter(String name, int vendor) {
        // Created without running a constructor; the fields the code reads are then set by
        // reflection.
        android.hardware.usb.UsbDevice device = org.robolectric.shadow.api.Shadow.newInstanceOf(android.hardware.usb.UsbDevice.class);
        org.robolectric.util.ReflectionHelpers.setField(device, "mName", name);
        // An empty configuration array instead of null, so code that walks the configurations sees
        // none.
        org.robolectric.util.ReflectionHelpers.setField(device, "mConfigurations", new android.hardware.usb.UsbConfiguration[0]);
        org.robolectric.util.ReflectionHelpers.setField(device, "mVendorId", vendor);
        // The true argument marks the device as already permitted, so no USB permission request is
        // raised.
        shadowOf((android.hardware.usb.UsbManager) context.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, true);
        return device;
    }

    /** The category printers, opened from the printer settings, with Beverages (the only category) ticked and Add pressed. */
    private KitchencategoryActivity beveragesTickedAndAdded() {
        // Seeds Beverages as id 7 and opens a fresh PrinterSettings, so callers start from the
        // category list with one row.
        category("7", "Beverages");
        PrinterSettings ps = Robolectric.buildActivity(PrinterSettings.class).setup().get();
        ps.findViewById(R.id.btn_cat_kitchen_printer).performClick();
        KitchencategoryActivity cats = Robolectric.buildActivity(KitchencategoryActivity.class,
                shadowOf(ps).getNextStartedActivity()).setup().get();
        row(cats.findViewById(R.id.rvcat), 0).findViewById(R.id.cb).performClick();
        // Pressing Add queues the start of the printer screen for the ticked category; callers
        // take it from cats.
        cats.findViewById(R.id.btnadd).performClick();
        return cats;
    }

    private void category(String id, String name) {
        // Written through DBCusines, so the screens list it like any other stored category.
        CuisineListPojo c = new CuisineListPojo();
        c.setCuisine_id(id);
        c.setCuisine_name(name);
        new DBCusines(context).addCusines(c);
    }
}
