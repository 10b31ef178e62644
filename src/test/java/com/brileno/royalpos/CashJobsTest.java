package com.brileno.royalpos;

import static com.brileno.royalpos.OutletFixture.next;
import static com.brileno.royalpos.OutletFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.brileno.royalpos.dialog.OpeningBalDialog;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.ordermaster.BalanceSummaryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;
import backend.CashRoutes;
import backend.StaffRoutes;
import backend.Store;

/**
 * J40 / J41 / J42: opening balance (the dialog the home drawer shows while no balance is open),
 * cash out, end of day, bank deposit.
 */
@RunWith(RobolectricTestRunner.class)
public class CashJobsTest {
    BackendServer server;
    OutletFixture f;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(0);
        AppConst.BASE_URL = server.baseUrl();
        f = new OutletFixture(server).outlet("Corner Cafe", "cash_drawer", "on");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void openingBalance(String amount) throws Exception {
        DeviceSummaryActivity home = Robolectric.buildActivity(DeviceSummaryActivity.class).setup().get();
        OpeningBalDialog d = new OpeningBalDialog(home, home);
        d.show();
        ((EditText) d.findViewById(R.id.etopeningbal)).setText(amount);
        d.findViewById(R.id.btnsubmit).performClick();
        assertTrue(waitFor(() -> d.isUpdate));
    }

    private void cash(String action, String amount) throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), AddCashFlow.class).setAction(action);
        AddCashFlow screen = Robolectric.buildActivity(AddCashFlow.class, i).setup().get();
        OutletFixture.idle();
        int before = server.store().list(CashRoutes.CASH_FLOWS).size();
        ((EditText) screen.findViewById(R.id.etamt)).setText(amount);
        screen.findViewById(R.id.btnsubmit).performClick();
        assertTrue(waitFor(() -> server.store().list(CashRoutes.CASH_FLOWS).size() == before + 1));
    }

    @Test
    public void openingAndCashOutShowInTheEndDayCountWhichClosesTheDay() throws Exception {
        openingBalance("500");
        assertEquals(M.getdaily_balance_id(f.context), Store.str(StaffRoutes.openBalance(server.store(), f.rid), "id"));
        cash("cashout", "120");
        f.sale(f.item("Coffee", "50"), "Coffee", 2, 100, "Cash");

        EndDayActivity end = Robolectric.buildActivity(EndDayActivity.class).setup().get();
        TextView expected = end.findViewById(R.id.tvexpected);
        assertTrue(waitFor(() -> expected.getText().toString().contains("580")));
        assertTrue(((TextView) end.findViewById(R.id.tvopening)).getText().toString().contains("500"));
        assertTrue(((TextView) end.findViewById(R.id.tvcashout)).getText().toString().contains("120"));

        ((EditText) end.findViewById(R.id.etbal)).setText("570");
        assertTrue(((TextView) end.findViewById(R.id.tvdifference)).getText().toString().startsWith("-10"));
        ((EditText) end.findViewById(R.id.etreason)).setText("short change");
        end.findViewById(R.id.btnsubmit).performClick();
        assertNotNull(next(BalanceSummaryActivity.class));
        assertEquals(null, StaffRoutes.openBalance(server.store(), f.rid));
        assertEquals("570.00", Store.str(server.store().ofOutlet(Store.DAILY_BALANCES, f.rid).get(0), "closing_balance"));
    }

    @Test
    public void cashInRaisesTheExpectedCash() throws Exception {
        openingBalance("100");
        cash("cashin", "40");
        EndDayActivity end = Robolectric.buildActivity(EndDayActivity.class).setup().get();
        TextView expected = end.findViewById(R.id.tvexpected);
        assertTrue(waitFor(() -> expected.getText().toString().contains("140")));
    }

    @Test
    public void bankDepositIsRecorded() throws Exception {
        openingBalance("100");
        BankTransferActivity bank = Robolectric.buildActivity(BankTransferActivity.class).setup().get();
        OutletFixture.idle();
        ((EditText) bank.findViewById(R.id.etamt)).setText("300");
        bank.findViewById(R.id.btnsubmit).performClick();
        assertTrue(waitFor(() -> server.store().ofOutlet(CashRoutes.BANK_DEPOSITS, f.rid).size() == 1));
        assertEquals("300.00", Store.str(server.store().ofOutlet(CashRoutes.BANK_DEPOSITS, f.rid).get(0), "bank_deposite"));
    }
}
