package com.brileno.royalpos;

import static com.brileno.royalpos.OutletFixture.next;
import static com.brileno.royalpos.OutletFixture.row;
import static com.brileno.royalpos.OutletFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.model.M;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;
import backend.CustomerRoutes;
import backend.Store;

/** J50: a card customer's wallet is topped up and refunded from the customer screens; the ledger lists both. */
@RunWith(RobolectricTestRunner.class)
public class CustomerWalletTest {
    BackendServer server;
    OutletFixture f;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(0);
        AppConst.BASE_URL = server.baseUrl();
        f = new OutletFixture(server).outlet("Green Grocer", "wallet_status", "enable", "wallet_setting", "enable");
        M.waiterLogin(true, f.context);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void walletTopUpAndRefundAreInTheLedger() throws Exception {
        f.post("add_customer", "outlet_id", f.rid, "name", "Ravi", "phone_no", "9800000001", "card_number", "C-1001");
        CustomerListActivity list = Robolectric.buildActivity(CustomerListActivity.class).setup().get();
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
        assertTrue(pdf[0].startsWith("%PDF") && pdf[0].contains("Ledger of Ravi") && pdf[0].contains("add  500.00"));
    }

    /** The wallet screen opened by the button: amount, the first pay mode, save. */
    private void pay(CustomerDetailActivity detail, int button, String amount) throws Exception {
        detail.findViewById(button).performClick();
        WalletBalanceActivity wallet = next(WalletBalanceActivity.class);
        assertNotNull(wallet);
        com.brileno.royalpos.ui.chips.ChipCloud chips = wallet.findViewById(R.id.cc_payment_mode);
        // the pay modes arrive from the backend; their chips are built then
        assertTrue(waitFor(() -> chips.getChildCount() > 0));
        ((EditText) wallet.findViewById(R.id.etamount)).setText(amount);
        chips.setSelectedChip(0);
        int before = server.store().list(CustomerRoutes.LEDGER).size();
        wallet.findViewById(R.id.btnsave).performClick();
        assertTrue(waitFor(() -> server.store().list(CustomerRoutes.LEDGER).size() == before + 1));
    }
}
