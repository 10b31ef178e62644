package com.brileno.royalpos.print;

import static com.brileno.royalpos.OutletFixture.next;
import static com.brileno.royalpos.OutletFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brileno.royalpos.CounterSaleTest;
import com.brileno.royalpos.HomeActivity;
import com.brileno.royalpos.OutletFixture;
import com.brileno.royalpos.R;
import com.brileno.royalpos.adapter.ItemListAdapter;
import com.brileno.royalpos.database.DBCusines;
import com.brileno.royalpos.database.DBPrinter;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.model.CuisineListPojo;
import com.brileno.royalpos.model.KitchenPrinterPojo;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.OrderDetailPojo;
import com.brileno.royalpos.print.netprint.AsyncNetPrint;
import com.brileno.royalpos.print.newbluetooth.AsyncNewPrintNew;
import com.brileno.royalpos.print.newbluetooth.KitchenGlobalsNew;
import com.brileno.royalpos.print.newbluetooth.KitchenPrintActivityNew;
import com.brileno.royalpos.print.newbluetooth.PrintActivityNew;
import com.brileno.royalpos.universalprinter.Globals;
import com.brileno.royalpos.universalprinter.KitchenGlobals;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.ByteArrayOutputStream;
import java.io.PipedOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.UUID;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

/**
 * A bill and a KOT go to the printers chosen in the settings. Network printers are
 * loopback listeners; the bytes they receive are the ESC/POS job.
 */
@RunWith(RobolectricTestRunner.class)
public class PrintJobsTest {
    BackendServer server;
    Context context = RuntimeEnvironment.getApplication();
    Activity screen;
    HomeActivity home;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(0);
        AppConst.BASE_URL = server.baseUrl();
        screen = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void receiptOfAnOrderPrintsOnTheNetworkBillPrinter() throws Exception {
        android.provider.Settings.Secure.putString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "counter01");
        new OutletFixture(server).outlet("Dosa Corner", "check_pin_cashier", "true");       // signed up and logged in
        CounterSaleTest.cashierAtCounter();                     // the counter view picked on the dashboard
        try (LoopbackPrinter printer = new LoopbackPrinter()) {
            // what PrintMainActivity saves for an Ethernet printer
            networkBillPrinter(printer.port());
            M.setCashPrinter(true, context);

            JSONObject order = order("101", "145.00",
                    line("11", "1", "Masala Dosa", "2", "60.00", "120.00"),
                    line("12", "2", "Filter Coffee", "1", "25.00", "25.00"));
            // the bill button of the order-success dialog
            assertTrue(new OtherPrintReceipt(screen, order).createOtherReceiptData());
            next(PrintActivity.class);

            assertTrue(waitFor(() -> printer.text().contains("\u001dV")));
            String job = printer.text();
            assertTrue(job.contains("Masala Dosa"));
            assertTrue(job.contains("Filter Coffee"));
            assertTrue(job.contains("120.00"));
            assertTrue(job.contains("145.00"));
            assertTrue(job.contains("\u001ba\u0001"));      // centred header
            assertFalse(job.contains("$al_center$"));       // markup turned into commands
        }
    }

    @Test
    public void kotGoesToTheKitchenPrinterAndACategoryToItsOwnPrinter() throws Exception {
        try (LoopbackPrinter kitchen = new LoopbackPrinter(); LoopbackPrinter bar = new LoopbackPrinter()) {
            // what KitchenPrintMainActivity saves for the kitchen printer
            networkKitchenPrinter(kitchen.port());
            M.setKitchenPrinter(true, context);
            // what KPCategoryMainActivity saves: the Beverages category on a second printer
            category("1", "South Indian");
            category("2", "Beverages");
            KitchenPrinterPojo bp = new KitchenPrinterPojo();
            bp.setPrinter_name("Ethernet");
            bp.setPrinter_title("Bar");
            bp.setCategoryid("2");
            bp.setDeviceType("1");
            bp.setDeviceIP("127.0.0.1");
            bp.setDevicePort("" + bar.port());
            bp.setUsbDeviceID("0");
            bp.setUsbVendorID("0");
            bp.setUsbProductID("0");
            bp.setPaper_width("" + PrintFormat.normalsize);
            new DBPrinter(context).addPrinter(bp);
            M.setKitchenCatPrinter(true, context);

            // the order's lines, routed to printers as the order screen binds them
            List<OrderDetailPojo> lines = new ArrayList<>();
            lines.add(detail("1", "Masala Dosa", "2"));
            lines.add(detail("2", "Filter Coffee", "1"));
            ItemListAdapter adapter = new ItemListAdapter(screen, lines);
            RecyclerView rv = new RecyclerView(screen);
            rv.setLayoutManager(new LinearLayoutManager(screen));
            for (int i = 0; i < lines.size(); i++) {
                adapter.bindViewHolder(adapter.createViewHolder(rv, adapter.getItemViewType(i)), i);
            }
            assertEquals(1, AppConst.kplist.size());
            KitchenPrinterPojo kp = AppConst.kplist.get(0);
            assertEquals("Bar", kp.getPrinter_title());

            print(kot("Filter Coffee", "1"), kp.getId());
            assertTrue(waitFor(() -> bar.text().contains("\u001dV")));
            assertTrue(bar.text().contains("Filter Coffee"));
            assertFalse(bar.text().contains("Masala Dosa"));

            print(kot("Masala Dosa", "2"), null);
            assertTrue(waitFor(() -> kitchen.text().contains("\u001dV")));
            assertTrue(kitchen.text().contains("Masala Dosa"));
            assertFalse(kitchen.text().contains("Filter Coffee"));

            // in advance mode the category's KOT goes to its own printer too, not to the kitchen's
            int barSent = bar.bytes().length, kitchenSent = kitchen.bytes().length;
            JSONObject adv = new JSONObject().put("restname", "Dosa Corner").put("orderby", "Asha").put("time", "2024-05-04 12:30:00")
                    .put("ordertype", "Take Away").put("token", "101").put("order_no", "Invoice # 101")
                    .put("item", new JSONArray().put(new JSONObject().put("qty", "1").put("name", "Filter Coffee").put("cusineid", "2")));
            KitchenGlobalsNew.setJsonObject(adv);
            AsyncNewPrintNew.isKitchenAdv = true;
            Intent i = new Intent(screen, KitchenPrintActivityNew.class).setAction(Intent.ACTION_SEND)
                    .putExtra(Intent.EXTRA_TEXT, "" + adv).putExtra("printerid", kp.getId()).putExtra("internal", "1");
            Robolectric.buildActivity(KitchenPrintActivityNew.class, i).setup();
            assertTrue(waitFor(() -> bar.bytes().length > barSent));
            assertEquals(kitchenSent, kitchen.bytes().length);
        }
    }

    @Test
    public void unreachablePrinterKeepsThePrintScreenOpen() throws Exception {
        int port;
        try (LoopbackPrinter gone = new LoopbackPrinter()) {
            port = gone.port();
        }
        networkBillPrinter(port);
        Intent i = new Intent(screen, PrintActivity.class).putExtra(Intent.EXTRA_TEXT, "$al_center$Test\n$cutt$");
        PrintActivity print = Robolectric.buildActivity(PrintActivity.class, i).setup().get();
        waitFor(() -> false == com.brileno.royalpos.print.netprint.AsyncNetPrint.getInitialicing()
                && com.brileno.royalpos.print.netprint.AsyncNetPrint.getError());
        assertFalse(print.isFinishing());
        assertTrue(print.findViewById(com.brileno.royalpos.R.id.send).isShown());
    }

    /** A bill printed while the KOT still waits to connect to the busy kitchen printer: both print. */
    @Test
    public void billPrintsWhileTheKotWaitsForTheBusyKitchenPrinter() throws Exception {
        try (LoopbackPrinter bill = new LoopbackPrinter();
             java.net.ServerSocket kitchen = new java.net.ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            List<java.net.Socket> others = busy(kitchen);
            networkKitchenPrinter(kitchen.getLocalPort());
            M.setKitchenPrinter(true, context);
            print(kot("Masala Dosa", "2"), null);
            networkBillPrinter(bill.port());
            Robolectric.buildActivity(PrintActivity.class, new Intent(screen, PrintActivity.class).putExtra(Intent.EXTRA_TEXT, "$al_center$Bill 101\n$cutt$")).setup();
            assertTrue(waitFor(() -> bill.text().contains("Bill 101")));

            assertTrue(nextJobs(kitchen, others).contains("Masala Dosa"));
        }
    }

    /** The same with advanced printing: the bill and the KOT each through their own print screen. */
    @Test
    public void advanceBillPrintsWhileTheKotWaitsForTheBusyKitchenPrinter() throws Exception {
        try (LoopbackPrinter bill = new LoopbackPrinter();
             java.net.ServerSocket kitchen = new java.net.ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            List<java.net.Socket> others = busy(kitchen);
            networkKitchenPrinter(kitchen.getLocalPort());
            AsyncNewPrintNew.isKitchenAdv = false;
            Robolectric.buildActivity(KitchenPrintActivityNew.class, new Intent(screen, KitchenPrintActivityNew.class)
                    .setAction(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, kot("Masala Dosa", "2")).putExtra("internal", "1")).setup();
            networkBillPrinter(bill.port());
            com.brileno.royalpos.print.newbluetooth.GlobalsNew.setReceipttype("2");
            com.brileno.royalpos.print.newbluetooth.GlobalsNew.setJsonObject(new JSONObject().put("data", "$al_center$Bill 101\n$cutt$"));
            Robolectric.buildActivity(PrintActivityNew.class, new Intent(screen, PrintActivityNew.class)
                    .setAction(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, "$al_center$Bill 101\n$cutt$").putExtra("internal", "1")).setup();
            assertTrue(waitFor(() -> bill.text().contains("\u001dV")));

            assertTrue(nextJobs(kitchen, others).contains("Masala Dosa"));
        }
    }

    @Test
    public void billSentAgainAfterThePrinterWasOffPrintsOnce() throws Exception {
        PrinterSettings ps = counterPrinterSettings();
        int port;
        try (LoopbackPrinter off = new LoopbackPrinter()) {
            port = off.port();
        }
        // the bill printer's test print, while the network printer is off: the print screen stays
        billPrinter(ps, port, false).findViewById(R.id.printTest).performClick();
        PrintActivity print = next(PrintActivity.class);
        assertTrue(waitFor(() -> !AsyncNetPrint.getInitialicing() && AsyncNetPrint.getError()));
        // printer on, Send tapped: the bill prints once
        try (LoopbackPrinter on = new LoopbackPrinter(port)) {
            print.findViewById(R.id.send).performClick();
            assertTrue(waitFor(() -> on.text().contains("\u001dV")));
            assertEquals(on.text(), 2, on.text().split("Printer test", -1).length);
        }
    }

    @Test
    public void advanceBillPrintsTheUpiQrWithTheAmount() throws Exception {
        PrinterSettings ps = counterPrinterSettings();
        ((CompoundButton) ps.findViewById(R.id.swcash)).setChecked(true);
        customPrint(ps, R.string.dynamic_upi_qr);
        try (LoopbackPrinter printer = new LoopbackPrinter()) {
            billPrinter(ps, printer.port(), true).findViewById(R.id.saveAndClose).performClick();
            billOfATea();
            next(PrintActivityNew.class);
            // the QR is a 250-dot square image (32 bytes a row, 250 rows)
            assertTrue(waitFor(() -> printer.text().contains("\u001dv0\u0000\u0020\u0000\u00fa\u0000")));
        }
    }

    @Test
    public void billAfterTheUpiQrIsTurnedOffPrintsNoQr() throws Exception {
        PrinterSettings ps = counterPrinterSettings();
        ((CompoundButton) ps.findViewById(R.id.swcash)).setChecked(true);
        customPrint(ps, R.string.dynamic_upi_qr);
        try (LoopbackPrinter printer = new LoopbackPrinter()) {
            billPrinter(ps, printer.port(), false).findViewById(R.id.saveAndClose).performClick();
            billOfATea();
            next(PrintActivity.class);
            String qr = "\u001dv0\u0000\u0020\u0000\u00fa\u0000";   // the 250-dot QR image
            assertTrue(waitFor(() -> printer.text().contains(qr) && printer.text().contains("\u001dV")));
            int first = printer.bytes().length;
            // the option turned off, another bill: only the previous bill carries a QR
            customPrint(ps, R.string.dynamic_upi_qr);
            billOfATea();
            next(PrintActivity.class);
            assertTrue(waitFor(() -> printer.text().substring(first).contains("\u001dV")));
            assertFalse(printer.text().substring(first).contains(qr));
        }
    }

    @Test
    public void bluetoothBillPrintsTheOrderTimeAsABarcodeAndTheUpiQr() throws Exception {
        PrinterSettings ps = counterPrinterSettings();
        ((CompoundButton) ps.findViewById(R.id.swcash)).setChecked(true);
        customPrint(ps, R.string.order_timestamp_in_barcode);
        customPrint(ps, R.string.dynamic_upi_qr);
        // a paired Bluetooth printer that keeps what it is sent, chosen as the bill printer
        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        pairedPrinter(sent);
        ps.findViewById(R.id.btn_cash_printer).performClick();
        PrintMainActivity pm = next(PrintMainActivity.class);
        pm.findViewById(R.id.deviceSelectBT).performClick();
        OutletFixture.idle();
        pm.findViewById(R.id.saveAndClose).performClick();
        billOfATea();
        next(PrintActivity.class);
        String job = new String(sent.toByteArray(), StandardCharsets.ISO_8859_1);
        assertFalse(job, job.contains("{{("));
        assertTrue(job.contains("\u001b*!\u0090\u0001"));   // an image 400 dots wide, the barcode
        assertTrue(job.contains("\u001b*!\u00fa\u0000"));   // and one 250 dots wide, the QR
    }

    /** A Bluetooth bill not printed (the printer unpaired), advanced printing then turned off and the printer paired again: Send prints the bill. */
    @Test
    public void bluetoothBillSentAgainWithAdvancedPrintingOffPrints() throws Exception {
        PrinterSettings ps = counterPrinterSettings();
        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        BluetoothDevice paired = pairedPrinter(sent);
        BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
        ps.findViewById(R.id.btn_cash_printer).performClick();
        PrintMainActivity pm = next(PrintMainActivity.class);
        pm.findViewById(R.id.deviceSelectBT).performClick();
        OutletFixture.idle();
        ((CompoundButton) pm.findViewById(R.id.cbadvanced)).setChecked(true);
        pm.findViewById(R.id.saveAndClose).performClick();
        shadowOf(bt).setBondedDevices(Collections.emptySet());
        billOfATea();
        PrintActivityNew print = next(PrintActivityNew.class);
        assertFalse(print.isFinishing());

        ps.findViewById(R.id.btn_cash_printer).performClick();
        ((CompoundButton) next(PrintMainActivity.class).findViewById(R.id.cbadvanced)).setChecked(false);
        shadowOf(bt).setBondedDevices(Collections.singleton(paired));
        print.findViewById(R.id.send).performClick();
        String job = new String(sent.toByteArray(), StandardCharsets.ISO_8859_1);
        assertTrue(job.contains("\u001dv0"));   // the bill, printed as images
        assertTrue(job.contains("\u001dV"));    // and cut
    }

    /** What PrintMainActivity saves for an Ethernet bill printer on this machine's port. */
    private void networkBillPrinter(int port) {
        Globals.deviceType = 1;
        Globals.deviceIP = "127.0.0.1";
        Globals.devicePort = port;
        Globals.savePreferences(PreferenceManager.getDefaultSharedPreferences(context));
    }

    /** What KitchenPrintMainActivity saves for an Ethernet kitchen printer on this machine's port. */
    private void networkKitchenPrinter(int port) {
        KitchenGlobals.deviceType = 1;
        KitchenGlobals.deviceIP = "127.0.0.1";
        KitchenGlobals.devicePort = port;
        KitchenGlobals.savePreferences(PreferenceManager.getDefaultSharedPreferences(context));
    }

    /** Bluetooth on and a printer paired with it that keeps what it is sent in sent. */
    private static BluetoothDevice pairedPrinter(ByteArrayOutputStream sent) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
        shadowOf(bt).setEnabled(true);
        BluetoothDevice paired = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(bt).setBondedDevices(Collections.singleton(paired));
        shadowOf(paired.createRfcommSocketToServiceRecord(UUID.randomUUID())).setOutputStream(new PipedOutputStream() {
            @Override
            public void write(byte[] b, int off, int len) {
                sent.write(b, off, len);
            }
        });
        return paired;
    }

    /** Other devices' connections that fill the printer's queue: a further one has to wait. */
    private static List<java.net.Socket> busy(java.net.ServerSocket printer) throws Exception {
        List<java.net.Socket> others = new ArrayList<>();
        for (java.net.Socket s = new java.net.Socket(); ; s = new java.net.Socket()) {
            try {
                s.connect(printer.getLocalSocketAddress(), 200);
                others.add(s);
            } catch (java.net.SocketTimeoutException full) {
                s.close();
                return others;
            }
        }
    }

    /** The other devices done, what the busy printer is then sent. */
    private static String nextJobs(java.net.ServerSocket printer, List<java.net.Socket> others) throws Exception {
        ByteArrayOutputStream job = new ByteArrayOutputStream();
        printer.setSoTimeout(20000);
        for (java.net.Socket o : others)
            o.close();
        for (int i = 0; i <= others.size(); i++) {
            try (java.net.Socket c = printer.accept()) {
                c.getInputStream().transferTo(job);
            }
        }
        return new String(job.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    /** A KOT for a category printer on Bluetooth with advanced printing, while the kitchen printer's is off: it prints. */
    @Test
    public void advancedKotPrintsOnABluetoothCategoryPrinter() throws Exception {
        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        pairedPrinter(sent);
        category("2", "Beverages");
        KitchenPrinterPojo bp = new KitchenPrinterPojo();
        bp.setPrinter_name("Bluetooth");
        bp.setPrinter_title("Bar");
        bp.setCategoryid("2");
        bp.setDeviceType("4");
        bp.setBlueToothDeviceAdress("00:11:22:33:44:55");
        bp.setDeviceIP("");
        bp.setDevicePort("9100");
        bp.setUsbDeviceID("0");
        bp.setUsbVendorID("0");
        bp.setUsbProductID("0");
        bp.setPaper_width("" + PrintFormat.normalsize);
        bp.setAdv(true);
        new DBPrinter(context).addPrinter(bp);
        JSONObject adv = new JSONObject().put("restname", "Dosa Corner").put("orderby", "Asha").put("time", "2024-05-04 12:30:00")
                .put("ordertype", "Take Away").put("token", "101").put("order_no", "Invoice # 101")
                .put("item", new JSONArray().put(new JSONObject().put("qty", "1").put("name", "Filter Coffee").put("cusineid", "2")));
        KitchenGlobalsNew.setJsonObject(adv);
        AsyncNewPrintNew.isKitchenAdv = true;
        Robolectric.buildActivity(KitchenPrintActivityNew.class, new Intent(screen, KitchenPrintActivityNew.class).setAction(Intent.ACTION_SEND)
                .putExtra(Intent.EXTRA_TEXT, "" + adv).putExtra("printerid", new DBPrinter(context).getCatPrinters("2").getId()).putExtra("internal", "1")).setup();
        assertTrue(waitFor(() -> new String(sent.toByteArray(), StandardCharsets.ISO_8859_1).contains("\u001dV")));
    }

    /** Turns on an option of the customized bill print. */
    private void customPrint(PrinterSettings ps, int option) {
        ps.findViewById(R.id.llcustomprint).performClick();
        ListView lv = OutletFixture.dialog().findViewById(R.id.lvcash);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            if (((TextView) row.findViewById(R.id.tvname)).getText().toString().endsWith(ps.getString(option)))
                row.findViewById(R.id.sw).performClick();
        }
    }

    /** A tea sold at the counter for cash, then the success screen's bill. */
    private void billOfATea() {
        OutletFixture.rowWithText(home.findViewById(R.id.rvdish), R.id.tvdishname, "Tea").findViewById(R.id.lladd).performClick();
        home.findViewById(R.id.btnpay).performClick();
        OutletFixture.idle();
        ((EditText) OutletFixture.dialog().findViewById(R.id.editText)).setText("40");
        OutletFixture.dialog().findViewById(R.id.btndone).performClick();
        OutletFixture.idle();
        OutletFixture.dialog().findViewById(R.id.btnprint).performClick();
    }

    /** A cashier at the counter of an outlet with a UPI id and a tea, and the drawer's printer settings. */
    private PrinterSettings counterPrinterSettings() throws Exception {
        android.provider.Settings.Secure.putString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "counter01");
        OutletFixture f = new OutletFixture(server).outlet("Idli House", "check_pin_cashier", "true", "upi_id", "idlihouse@upi");
        f.post("add_item", "restaurant_id", f.rid, "cuisine_id", f.categoryId, "dish_name", "Tea", "price", "40", "sold_by", "each");
        home = CounterSaleTest.cashierAtCounter();
        OutletFixture.rowWithText(home.findViewById(R.id.list_view), R.id.title, home.getString(R.string.item_print_setting)).findViewById(R.id.llrow).performClick();
        return next(PrinterSettings.class);
    }

    /** Its bill printer screen set to the network printer at the port. */
    private PrintMainActivity billPrinter(PrinterSettings ps, int port, boolean advance) throws Exception {
        ps.findViewById(R.id.btn_cash_printer).performClick();
        PrintMainActivity pm = next(PrintMainActivity.class);
        pm.findViewById(R.id.deviceSelectEthernet).performClick();
        ((EditText) pm.findViewById(R.id.deviceIP)).setText("127.0.0.1");
        ((EditText) pm.findViewById(R.id.devicePort)).setText("" + port);
        ((CompoundButton) pm.findViewById(R.id.cbadvanced)).setChecked(advance);
        return pm;
    }

    // ------------------------------------------------------------------ order data as callers hand it over

    private void print(String kot, String printerId) {
        Intent i = new Intent(screen, KitchenPrintActivity.class);
        i.setAction(Intent.ACTION_SEND);
        i.putExtra(Intent.EXTRA_TEXT, kot);
        if (printerId != null)
            i.putExtra("printerid", printerId);
        i.putExtra("internal", "1");
        Robolectric.buildActivity(KitchenPrintActivity.class, i).setup();
    }

    /** A KOT in the receipt markup, laid out as the order screens lay it out. */
    private String kot(String item, String qty) {
        PrintFormat pf = new PrintFormat(context);
        return "$al_center$$big$" + pf.padLine2("KOT #101", "") + "\n" + pf.divider() + "\n"
                + pf.padLine2(item, qty) + "\n" + pf.divider() + "\n$intro$$intro$$cutt$";
    }

    private void category(String id, String name) {
        CuisineListPojo c = new CuisineListPojo();
        c.setCuisine_id(id);
        c.setCuisine_name(name);
        new DBCusines(context).addCusines(c);
    }

    private static OrderDetailPojo detail(String cat, String name, String qty) {
        OrderDetailPojo p = new OrderDetailPojo();
        p.setCusineid(cat);
        p.setDishname(name);
        p.setQuantity(qty);
        p.setPrice("10");
        p.setPreflag("false");
        return p;
    }

    static JSONObject line(String dishId, String cat, String name, String qty, String rate, String amount) throws Exception {
        JSONObject o = new JSONObject();
        o.put("dishid", dishId);
        o.put("cuisine_id", cat);
        o.put("dishname", name);
        o.put("quantity", qty);
        o.put("rate", rate);
        o.put("price", amount);
        o.put("priceperdish", rate);
        o.put("priceperdish_wt", rate);
        o.put("price_wt", amount);
        o.put("preferencesid", "");
        o.put("prenm", "");
        o.put("weight", "0");
        o.put("unit_id", "0");
        o.put("unit_name", "");
        o.put("unit_sort_name", "");
        o.put("dish_comment", "");
        return o;
    }

    /** The order JSON the counter screen stores and hands to the bill printing. */
    static JSONObject order(String no, String total, JSONObject... lines) throws Exception {
        JSONObject o = new JSONObject();
        JSONArray items = new JSONArray();
        for (JSONObject l : lines) items.put(l);
        o.put("order", items);
        o.put("order_time", "2024-05-04 12:30:00");
        o.put("order_type", "takeaway");
        o.put("order_no", no);
        o.put("token", no);
        o.put("display_token", no);
        o.put("order_comment", "");
        o.put("order_status", "");
        o.put("cust_name", "");
        o.put("cust_phone", "");
        o.put("cust_address", "");
        o.put("tax_no", "");
        o.put("total_amt", total);
        o.put("grand_total", total);
        o.put("taxes", new JSONArray());
        o.put("pay_mode", "1");
        o.put("pay_mode_text", "Cash");
        o.put("cash", total);
        o.put("return_cash", "0.00");
        return o;
    }
}
