package com.brileno.royalpos.ordermaster.report;

import static com.brileno.royalpos.OutletFixture.next;
import static com.brileno.royalpos.OutletFixture.row;
import static com.brileno.royalpos.OutletFixture.rowWithText;
import static com.brileno.royalpos.OutletFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brileno.royalpos.OutletDashboard;
import com.brileno.royalpos.OutletFixture;
import com.brileno.royalpos.R;
import com.brileno.royalpos.helper.AppConst;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import backend.Store;

/**
 * J46: the reports of OutletDashboard's Reports tile add up the orders placed in the test: the
 * sales report (orders, sales, sales per pay mode), the item-wise sales report (one row per item
 * sold) and the cashier-wise report (the cashier's orders and sales); a report is e-mailed.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {
    BackendServer server;
    OutletFixture f;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(0);
        AppConst.BASE_URL = server.baseUrl();
        f = new OutletFixture(server).outlet("Report Cafe");
        String milk = f.item("Milk", "20");
        String bread = f.item("Bread", "20");
        f.sale(milk, "Milk", 2, 50, "Cash");
        f.sale(bread, "Bread", 1, 30, "Card");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Dashboard -> Reports tile -> the report row with this title -> its detail screen. */
    private ReportDetailActivity open(int title) throws Exception {
        OutletDashboard dash = Robolectric.buildActivity(OutletDashboard.class).setup().get();
        RecyclerView tiles = dash.findViewById(R.id.rvmenu);
        rowWithText(tiles, R.id.title, dash.getString(R.string.item_reports)).findViewById(R.id.llrow).performClick();
        ReportListActivity list = next(ReportListActivity.class);
        assertNotNull(list);
        View entry = rowWithText(list.findViewById(R.id.report_list), R.id.content, list.getString(title));
        assertNotNull(list.getString(title), entry);
        entry.performClick();
        return next(ReportDetailActivity.class);
    }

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
        assertTrue(waitFor(() -> "2".equals(orders.getText().toString())));
        assertTrue(((TextView) screen.findViewById(R.id.tvsales)).getText().toString().endsWith("130.00"));
        List<String> modes = texts(screen.findViewById(R.id.llsales), new ArrayList<>());
        assertTrue(modes.toString(), modes.contains("Cash") && modes.contains("Card"));
        assertTrue(modes.toString(), modes.get(modes.indexOf("Cash") + 1).endsWith("100.00"));
    }

    @Test
    public void itemSalesReportListsEachItemSold() throws Exception {
        ReportDetailActivity screen = open(R.string.report_item_wise_sales);
        RecyclerView rv = screen.findViewById(R.id.rv);
        assertTrue(waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 2));
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            View r = row(rv, i);
            rows.add(((TextView) r.findViewById(R.id.tvname)).getText() + " " + ((TextView) r.findViewById(R.id.tvprice)).getText());
        }
        assertTrue(rows.toString(), rows.get(0).startsWith("Milk x 2") && rows.get(0).endsWith("100.00"));
        assertTrue(rows.toString(), rows.get(1).startsWith("Bread x 1") && rows.get(1).endsWith("30.00"));
    }

    @Test
    public void cashierReportShowsTheCashiersSales() throws Exception {
        ReportDetailActivity screen = open(R.string.report_cashier_wise_sales);
        LinearLayout data = screen.findViewById(R.id.lldata);
        assertTrue(waitFor(() -> data.getChildCount() == 1));
        List<String> t = texts(data.getChildAt(0), new ArrayList<>());
        assertEquals("Asha", t.get(0));
        assertEquals("2", t.get(t.indexOf(screen.getString(R.string.total_orders)) + 1));
        assertTrue(t.toString(), t.get(t.indexOf(screen.getString(R.string.total_sales)) + 1).endsWith("130.00"));
    }

    @Test
    public void salesReportIsEmailed() throws Exception {
        ReportDetailActivity screen = open(R.string.report_sales);
        assertTrue(waitFor(() -> "2".equals(((TextView) screen.findViewById(R.id.tvorder)).getText().toString())));
        org.robolectric.Shadows.shadowOf(screen).clickMenuItem(R.id.item_email);
        android.app.Dialog d = OutletFixture.dialog();
        ((android.widget.EditText) d.findViewById(R.id.etemail)).setText("owner@report.test ");
        d.findViewById(R.id.btnsubmit).performClick();
        assertTrue(waitFor(() -> !server.store().mailbox("owner@report.test").isEmpty()));
        JsonObject report = server.store().mailbox("owner@report.test").get(0).getAsJsonObject("content").getAsJsonObject("report");
        assertEquals(2, report.get("total_orders").getAsInt());
        assertEquals("130.00", Store.str(report, "total_sales_amount"));
    }
}
