package com.brileno.royalpos;

import static com.brileno.royalpos.OutletFixture.dialog;
import static com.brileno.royalpos.OutletFixture.next;
import static com.brileno.royalpos.OutletFixture.row;
import static com.brileno.royalpos.OutletFixture.rowWithText;
import static com.brileno.royalpos.OutletFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.ordermaster.CustomerOrderListActivity;
import com.brileno.royalpos.ordermaster.TodaysOrderDetailActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;
import backend.CustomerRoutes;
import backend.Store;

/**
 * A card customer's wallet is topped up and refunded from the customer screens; the ledger lists both,
 * and a row corrected there changes the balance shown. A customer's row shows what part-paid orders still owe.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerWalletTest {
    BackendServer server;
    OutletFixture f;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(0);
        AppConst.BASE_URL = server.baseUrl();
        // this device's id, which the cashier login sends
        android.provider.Settings.Secure.putString(org.robolectric.RuntimeEnvironment.getApplication().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "till01");
        f = new OutletFixture(server).outlet("Green Grocer", "wallet_status", "enable", "wallet_setting", "enable", "check_pin_cashier", "true");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void walletTopUpAndRefundAreInTheLedger() throws Exception {
        f.post("add_customer", "outlet_id", f.rid, "name", "Ravi", "phone_no", "9800000001", "card_number", "C-1001");
        CustomerListActivity list = customers();
        RecyclerView rv = list.findViewById(R.id.rvcust);
        assertTrue(waitFor(() -> rv.getAdapter().getItemCount() == 1));
        row(rv, 0).findViewById(R.id.llcust).performClick();
        CustomerDetailActivity detail = next(CustomerDetailActivity.class);
        assertNotNull(detail);
        assertTrue(waitFor(() -> detail.findViewById(R.id.btnaddbal).getTag() != null));

        pay(detail, R.id.btnaddbal, "500");
        pay(detail, R.id.btnrefundbal, "120");

        JsonObject card = server.store().find(CustomerRoutes.CARDS, "card_number", "C-1001");
        assertEquals(380.0, CustomerRoutes.cardBalance(server.store(), Store.str(card, "id")), 0.001);
        detail.findViewById(R.id.ivsearch1).performClick();
        RecyclerView ledger = detail.findViewById(R.id.rvledger);
        assertTrue(waitFor(() -> ledger.getAdapter() != null && ledger.getAdapter().getItemCount() == 2));
        // newest first: the refund in the debit column, the top-up in the credit column
        assertTrue(((TextView) row(ledger, 0).findViewById(R.id.tvdr)).getText().toString().endsWith("120.00"));
        assertTrue(((TextView) row(ledger, 1).findViewById(R.id.tvcr)).getText().toString().endsWith("500.00"));

        // the ledger's download: storage allowed, the statement is saved as a PDF of its rows
        detail.findViewById(R.id.ivdownload).performClick();
        String[] asked = org.robolectric.Shadows.shadowOf(detail).getLastRequestedPermission().requestedPermissions;
        int[] granted = new int[asked.length];
        detail.onRequestPermissionsResult(101, asked, granted);
        String[] pdf = {""};
        assertTrue(waitFor(() -> {
            java.io.File[] files = new java.io.File(AppConst.pdf_dir).listFiles();
            try {
                if (files != null && files.length == 1)
                    pdf[0] = new String(java.nio.file.Files.readAllBytes(files[0].toPath()), java.nio.charset.StandardCharsets.ISO_8859_1);
            } catch (java.io.IOException e) {
                return false;
            }
            return pdf[0].endsWith("%%EOF\n");
        }));
        assertTrue(pdf[0].startsWith("%PDF") && pdf[0].contains("Ledger of Ravi") && pdf[0].contains("credit  500.00"));
    }

    /** A ledger row corrected on the wallet screen: the customer's balance and the ledger's balances are read again. */
    @Test
    public void correctedLedgerRowChangesTheShownBalance() throws Exception {
        f.post("add_customer", "outlet_id", f.rid, "name", "Ravi", "phone_no", "9800000001", "card_number", "C-1001");
        JsonObject card = server.store().find(CustomerRoutes.CARDS, "card_number", "C-1001");
        f.post("add_wallet_balance", "customer_id", Store.str(card, "customer_id"), "customer_membership_id", Store.str(card, "id"),
                "amount", "500", "outlet_id", f.rid, "payment_mode", f.payMode("Cash"));
        f.post("refund_wallet_balance", "customer_id", Store.str(card, "customer_id"), "customer_membership_id", Store.str(card, "id"),
                "amount", "100", "outlet_id", f.rid, "payment_mode", f.payMode("Cash"));
        RecyclerView rv = customers().findViewById(R.id.rvcust);
        assertTrue(waitFor(() -> rv.getAdapter().getItemCount() == 1));
        row(rv, 0).findViewById(R.id.llcust).performClick();
        CustomerDetailActivity detail = next(CustomerDetailActivity.class);
        RecyclerView ledger = detail.findViewById(R.id.rvledger);
        assertTrue(waitFor(() -> ledger.getAdapter() != null && ledger.getAdapter().getItemCount() == 2));

        row(ledger, 1).findViewById(R.id.llmodify).performClick();
        Intent edit = shadowOf(detail).getNextStartedActivityForResult().intent;
        WalletBalanceActivity wallet = Robolectric.buildActivity(WalletBalanceActivity.class, edit).setup().get();
        ((EditText) wallet.findViewById(R.id.etamount)).setText("450");
        ((EditText) wallet.findViewById(R.id.etcmt)).setText("typed 500 for 450");
        wallet.findViewById(R.id.btnsave).performClick();
        assertTrue(waitFor(wallet::isFinishing));
        shadowOf(detail).receiveResult(edit, shadowOf(wallet).getResultCode(), null);
        TextView balance = detail.findViewById(R.id.tvcurrentbal);
        assertTrue(waitFor(() -> balance.getText().toString().contains("350.00")));
        // the rows from the corrected one on show the balance as it now runs
        assertTrue(waitFor(() -> ((TextView) row(ledger, 0).findViewById(R.id.tvbal)).getText().toString().endsWith("350.00")));
        assertTrue(((TextView) row(ledger, 1).findViewById(R.id.tvbal)).getText().toString().endsWith("450.00"));
    }

    /** What a part-paid order still owes shows on its customer's row. */
    @Test
    public void partPaidOrderShowsAsTheCustomersDue() throws Exception {
        f.post("add_customer", "outlet_id", f.rid, "name", "Kiran", "phone_no", "9800000002");
        JsonObject order = new JsonObject();
        order.addProperty("restaurant_id", f.rid);
        order.addProperty("order_no", "1");
        order.addProperty("order_time", Store.now());
        order.addProperty("pay_mode", "-2");
        order.addProperty("part_payment_flag", "yes");
        order.addProperty("part_payment_amt", "[{\"amount\":\"200\"}]");
        order.addProperty("grand_total", "500.00");
        order.addProperty("cust_phone", "9800000002");
        f.postJson("take_away_order_add", order);
        RecyclerView rv = customers().findViewById(R.id.rvcust);
        assertTrue(waitFor(() -> rv.getAdapter().getItemCount() == 1));
        TextView due = row(rv, 0).findViewById(R.id.tvdueamt);
        assertEquals(View.VISIBLE, due.getVisibility());
        assertTrue(due.getText().toString().endsWith("300.00"));
    }

    /**
     * The due paid off or the order's customer changed in the order's detail: the customer list's row
     * takes the new amount due, as today's orders take the change.
     */
    @Test
    public void settledOrMovedDueLeavesTheCustomersRow() throws Exception {
        f.post("add_customer", "outlet_id", f.rid, "name", "Kiran", "phone_no", "9800000002");
        partPaid("1", "500.00", "200");
        partPaid("2", "150.00", "50");
        RecyclerView rv = customers().findViewById(R.id.rvcust);
        assertTrue(waitFor(() -> rv.getAdapter().getItemCount() == 1));
        TextView due = row(rv, 0).findViewById(R.id.tvdueamt);
        assertTrue(due.getText().toString().endsWith("400.00"));
        row(rv, 0).findViewById(R.id.llcust).performClick();
        RecyclerView orders = next(CustomerOrderListActivity.class).findViewById(R.id.customerorder_list);
        assertTrue(waitFor(() -> orders.getAdapter() != null && orders.getAdapter().getItemCount() == 2));

        // order 1: the rest paid in the first pay mode
        TodaysOrderDetailActivity detail = openOrder(orders, "1", "500.00");
        detail.findViewById(R.id.btnmore).performClick();
        dialog().findViewById(R.id.btnpartial).performClick();
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // the pay modes come from the server; the list then opens
        assertTrue(waitFor(() -> dialog().findViewById(R.id.lvtable) != null));
        shadowOf((ListView) dialog().findViewById(R.id.lvtable)).performItemClick(0);
        assertTrue(waitFor(() -> due.getText().toString().endsWith("100.00")));

        // order 2: its customer's phone changed
        detail = openOrder(orders, "2", "150.00");
        detail.findViewById(R.id.btnmore).performClick();
        dialog().findViewById(R.id.btneditcust).performClick();
        ((EditText) dialog().findViewById(R.id.etphone)).setText("9800000009");
        dialog().findViewById(R.id.btnsubmit).performClick();
        assertTrue(waitFor(() -> row(rv, 0).findViewById(R.id.tvdueamt).getVisibility() == View.GONE));
    }

    /** The list refreshed while its second page is still loading: the first page is read again, no customer goes missing. */
    @Test
    public void refreshWhileAPageLoadsKeepsTheFirstPage() throws Exception {
        for (int i = 1; i <= 55; i++)
            f.post("add_customer", "outlet_id", f.rid, "name", "Guest " + i, "phone_no", String.valueOf(9800000100L + i));
        CustomerListActivity list = customers();
        RecyclerView rv = list.findViewById(R.id.rvcust);
        assertTrue(waitFor(() -> rv.getAdapter().getItemCount() == 50));
        // scrolled to the end: the second page is asked for
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 400);
        rv.scrollBy(0, 1_000_000);
        assertTrue(list.isLoading);
        // an order's customer changed meanwhile
        de.greenrobot.event.EventBus.getDefault().post("refreshOrders");
        assertTrue(waitFor(() -> !list.isLoading));
        assertEquals(50, rv.getAdapter().getItemCount());
    }

    private void partPaid(String no, String total, String paid) throws Exception {
        JsonObject order = new JsonObject();
        order.addProperty("restaurant_id", f.rid);
        order.addProperty("order_no", no);
        order.addProperty("order_time", Store.now());
        order.addProperty("order_type", "Take Away");
        order.addProperty("pay_mode", "-2");
        order.addProperty("part_payment_flag", "yes");
        order.addProperty("part_payment_amt", "[{\"amount\":\"" + paid + "\"}]");
        order.addProperty("total_amt", total);
        order.addProperty("grand_total", total);
        order.addProperty("cust_name", "Kiran");
        order.addProperty("cust_phone", "9800000002");
        order.add("order", JsonParser.parseString("[{\"dishid\":\"1\",\"dish_name\":\"Thali\",\"quantity\":\"1\",\"price\":\""
                + total + "\",\"price_per_dish\":\"" + total + "\",\"status\":\"2\"}]"));
        f.postJson("take_away_order_add", order);
    }

    /** The order's detail, once it shows the order's total (its More button shows from the start). */
    private TodaysOrderDetailActivity openOrder(RecyclerView orders, String no, String total) throws Exception {
        rowWithText(orders, R.id.tvorderid, no).findViewById(R.id.ll).performClick();
        TodaysOrderDetailActivity detail = next(TodaysOrderDetailActivity.class);
        TextView grand = detail.findViewById(R.id.tvgrand);
        assertTrue(waitFor(() -> total.equals(grand.getText().toString())));
        return detail;
    }

    /** The customer list, from the counter's drawer. */
    private CustomerListActivity customers() throws Exception {
        HomeActivity home = CounterSaleTest.cashierAtCounter();
        rowWithText(home.findViewById(R.id.list_view), R.id.title, home.getString(R.string.item_customer))
                .findViewById(R.id.llrow).performClick();
        return next(CustomerListActivity.class);
    }

    /** The wallet screen opened by the button: amount, the first pay mode, save. */
    private void pay(CustomerDetailActivity detail, int button, String amount) throws Exception {
        detail.findViewById(button).performClick();
        WalletBalanceActivity wallet = next(WalletBalanceActivity.class);
        assertNotNull(wallet);
        com.brileno.royalpos.ui.chips.ChipCloud chips = wallet.findViewById(R.id.cc_payment_mode);
        // the pay modes arrive from the backend; their chips are built then
        assertTrue(waitFor(() -> chips.getChildCount() > 0));
        // a comment typed there was not sent: only a correction takes one
        assertFalse(wallet.findViewById(R.id.etcmt).isShown());
        // saved empty, the amount field shows its error
        EditText field = wallet.findViewById(R.id.etamount);
        wallet.findViewById(R.id.btnsave).performClick();
        assertEquals(wallet.getString(R.string.empty_amount), ((com.google.android.material.textfield.TextInputLayout) field.getParent().getParent()).getError().toString());
        field.setText(amount);
        chips.setSelectedChip(0);
        int before = server.store().list(CustomerRoutes.LEDGER).size();
        wallet.findViewById(R.id.btnsave).performClick();
        assertTrue(waitFor(() -> server.store().list(CustomerRoutes.LEDGER).size() == before + 1));
    }
}
