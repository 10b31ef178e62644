/*
 * Drives the self-token kiosk screens under Robolectric against a BackendServer started fresh for
 * each test, with AppConst.BASE_URL pointed at it and an outlet built through OutletFixture. Each
 * test clicks through the screens. next(...) picks up the activity that was just started, and
 * waitFor polls for asynchronous results such as toasts, whose boolean result is asserted.
 * tearDown restores the URL and clears the app statics that the kiosk sets, so tests don't leak
 * state into each other. Further tests cover a network printer on a loopback socket, a failing ads
 * request, per-field errors, and the kiosk tile in the main menu.
 */
package com.brileno.royalpos.selftoken;

import static com.brileno.royalpos.OutletFixture.next;
import static com.brileno.royalpos.OutletFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.brileno.royalpos.LoginActivity;
import com.brileno.royalpos.MainActivity;
import com.brileno.royalpos.OutletFixture;
import com.brileno.royalpos.R;
import com.brileno.royalpos.database.DBOrder;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.model.M;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/**
 * At the kiosk a customer signs up, logs in with the employee code and PIN, and gets a
 * token, which the kiosk keeps as a local order for upload.
 */
@RunWith(RobolectricTestRunner.class)
public class SelfTokenKioskTest {
    /**
     * Started on port 0, so each test gets a free ephemeral port; it is stopped in tearDown.
     */
    BackendServer server;
    OutletFixture f;
    final String baseUrl = AppConst.BASE_URL;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(0);
        AppConst.BASE_URL = server.baseUrl();
        f = new OutletFixture(server).outlet("Canteen Kiosk");
    }

    @After
    public void tearDown() {
        // The kiosk's customer and loading dialog are app statics: none is left for later tests.
        AppConst.selfTokenUser = null;
        M.pDialog = null;
        AppConst.BASE_URL = baseUrl;
        server.stop();
    }

    private static void type(android.app.Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The welcome screen's Sign up, filled in (PIN 4321; last name and company where given), terms ticked and sent. */
    private static CustSignUpActivity signUp(WelcomeActivity welcome, String code, String firstName, String lastName,
                                             String email, String company) throws Exception {
        // Returns the sign-up form so that callers can check it stays open when the server refuses
        // the sign-up.
        welcome.findViewById(R.id.btnsignup).performClick();
        CustSignUpActivity signUp = next(CustSignUpActivity.class);
        type(signUp, R.id.etempcode, code);
        type(signUp, R.id.etpassword, "4321");
        type(signUp, R.id.etconfirmpassword, "4321");
        type(signUp, R.id.etfirstnm, firstName);
        // A null last name or company leaves that field untouched, which tests the form without
        // the optional fields.
        if (lastName != null) type(signUp, R.id.etlastnm, lastName);
        type(signUp, R.id.etemail, email);
        if (company != null) type(signUp, R.id.etcompany, company);
        ((CheckBox) signUp.findViewById(R.id.cb)).setChecked(true);
        signUp.findViewById(R.id.btnsignup).performClick();
        return signUp;
    }

    @Test
    public void customerSignsUpLogsInAndGetsAToken() throws Exception {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        signUp(welcome, "E1024", "Ravi", "Kumar", "ravi@works.test", "Works Ltd");

        CustLoginActivity login = next(CustLoginActivity.class);
        assertNotNull(login);
        login.findViewById(R.id.btnself).performClick();
        type(login, R.id.etempcode, "E1024");
        // 1111 differs from the PIN 4321 set at sign-up, so the server refuses it: the toast must
        // appear and the login screen must stay open.
        type(login, R.id.etpin, "1111");
        login.findViewById(R.id.btnsignin).performClick();
        assertTrue(waitFor(() -> "Invalid employee code or PIN".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(!login.isFinishing());

        // A retry with the right PIN on the same screen must open the token screen.
        type(login, R.id.etpin, "4321");
        login.findViewById(R.id.btnsignin).performClick();
        EmployeeActivity token = next(EmployeeActivity.class);
        assertNotNull(token);
        assertEquals("E1024", ((TextView) token.findViewById(R.id.tvempid)).getText().toString());
        // The shown name is the first and last name joined by one space.
        assertEquals("Ravi Kumar", ((TextView) token.findViewById(R.id.tvempnm)).getText().toString());
        String shown = ((TextView) token.findViewById(R.id.tvtoken)).getText().toString();
        assertTrue(!shown.isEmpty());

        // The token is also kept as a local order. moveToLast takes the most recently added row,
        // and its JSON must carry the employee code as cust_phone, the same token as on screen,
        // and the comment "self".
        SQLiteDatabase db = new DBOrder(f.context).getReadableDatabase();
        try (Cursor c = db.rawQuery("SELECT " + DBOrder.KEY_ORDER + " FROM " + DBOrder.TBL_ORDER, null)) {
            assertTrue(c.moveToLast());
            JSONObject order = new JSONObject(c.getString(0));
            assertEquals("E1024", order.getString("cust_phone"));
            assertEquals(shown, order.getString("display_token"));
            assertEquals("self", order.getString("order_comment"));
        }
    }

    /** Signing up again with a code already registered tells the customer the server's reason and keeps the form. */
    @Test
    public void signUpWithATakenCodeShowsWhy() throws Exception {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Attempt 0 registers E4096 and reaches the login screen. Attempt 1 sends the same code
        // again from the same welcome screen and must get the server's refusal toast while the
        // form stays open.
        for (int attempt = 0; attempt < 2; attempt++) {
            CustSignUpActivity signUp = signUp(welcome, "E4096", "Meera", null, "meera@works.test", null);
            if (attempt == 0) {
                assertNotNull(next(CustLoginActivity.class));
            } else {
                assertTrue(waitFor(() -> "Employee code already registered".equals(ShadowToast.getTextOfLatestToast())));
                assertTrue(!signUp.isFinishing());
            }
        }
    }

    /** With an advanced network bill printer set, the kiosk's token ticket prints the employee code shown on screen. */
    @Test
    public void tokenTicketOnAnAdvancedPrinterShowsTheEmployeeCode() throws Exception {
        java.io.ByteArrayOutputStream printed = new java.io.ByteArrayOutputStream();
        try (java.net.ServerSocket printer = new java.net.ServerSocket(0, 5, java.net.InetAddress.getLoopbackAddress())) {
            Thread t = new Thread(() -> {
                try {
                    while (true) try (java.net.Socket s = printer.accept()) { s.getInputStream().transferTo(printed); }
                } catch (Exception closed) {
                }
            });
            // A daemon thread, so a thread blocked in accept never keeps the JVM alive.
            t.setDaemon(true);
            t.start();
            // the bill printer as the printer settings save it: network, advanced
            com.brileno.royalpos.print.PrintMainActivity pm = Robolectric.buildActivity(com.brileno.royalpos.print.PrintMainActivity.class).setup().get();
            pm.findViewById(R.id.deviceSelectEthernet).performClick();
            type(pm, R.id.deviceIP, "127.0.0.1");
            type(pm, R.id.devicePort, "" + printer.getLocalPort());
            ((CheckBox) pm.findViewById(R.id.cbadvanced)).setChecked(true);
            pm.findViewById(R.id.saveAndClose).performClick();

            WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
            signUp(welcome, "E2048", "Asha", null, "asha@works.test", null);
            CustLoginActivity login = next(CustLoginActivity.class);
            login.findViewById(R.id.btnself).performClick();
            type(login, R.id.etempcode, "E2048");
            type(login, R.id.etpin, "4321");
            login.findViewById(R.id.btnsignin).performClick();
            assertNotNull(next(EmployeeActivity.class));
            // what the print screen is handed to print (it prints the fields as images)
            android.app.Activity print = next(com.brileno.royalpos.print.newbluetooth.PrintActivityNew.class);
            JSONObject ticket = new JSONObject(print.getIntent().getStringExtra(android.content.Intent.EXTRA_TEXT));
            assertEquals("E2048", ticket.getString("emp_id"));
            assertTrue(waitFor(() -> printed.size() > 0));
        } finally {
            // Resets the static device type in finally, even when an assertion fails, so the
            // network printer chosen here doesn't carry over into other tests.
            com.brileno.royalpos.universalprinter.Globals.deviceType = 0;
        }
    }

    /** First launch, no ads kept and the ads request fails: the welcome screen stays up as the ads pager's period passes. */
    @Test
    public void welcomeStaysUpWhenTheAdsRequestFailsOnFirstLaunch() throws Exception {
        // Stopping the server before the welcome screen starts makes its ads request fail.
        server.stop();      // the backend can't be reached
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        androidx.viewpager.widget.ViewPager pager = welcome.findViewById(R.id.pager_feed);
        // A non-null adapter shows that the failed request has been handled.
        assertTrue(waitFor(() -> pager.getAdapter() != null));
        // Advances the main looper's clock by 9 seconds, running everything posted in that time,
        // so the pager's periodic work fires with zero pages. The screen must still be open with
        // an empty adapter.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(9));
        assertTrue(!welcome.isFinishing());
        assertEquals(0, pager.getAdapter().getCount());
    }

    @Test
    public void signUpAndForgotPinShowEachErrorOnItsField() throws Exception {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        welcome.findViewById(R.id.btnsignup).performClick();
        CustSignUpActivity signUp = next(CustSignUpActivity.class);
        // Sending an empty form must put the empty_value error on the employee code layout. The
        // getEditText check proves that the layout wraps etempcode, so the error is on the right
        // field.
        signUp.findViewById(R.id.btnsignup).performClick();
        com.google.android.material.textfield.TextInputLayout code = signUp.findViewById(R.id.tilempcode);
        assertEquals(signUp.findViewById(R.id.etempcode), code.getEditText());
        assertEquals(f.context.getString(R.string.empty_value), code.getError().toString());

        welcome.findViewById(R.id.btnforgotpwd).performClick();
        android.app.Dialog forgot = OutletFixture.dialog();
        ((EditText) forgot.findViewById(R.id.etempcode)).setText("E1024");
        // The forgot-PIN dialog is sent with a code but no PIN, so the error must land on the PIN
        // layout, which wraps etpassword.
        forgot.findViewById(R.id.btnreset).performClick();
        com.google.android.material.textfield.TextInputLayout pin = forgot.findViewById(R.id.tilpwd);
        assertEquals(forgot.findViewById(R.id.etpassword), pin.getEditText());
        assertEquals(f.context.getString(R.string.empty_value), pin.getError().toString());
    }

    @Test
    public void kioskTileShowsForTheSelfTokenBrandAndOpensTheKiosk() throws Exception {
        // the vendor's panel makes the brand under the id the app keeps for the kiosk
        f.post("stub_add_brand", "uniqueid", "aplap534", "name", "Works Canteen", "email", "owner@works.test",
                "phone_number", "9000000003", "country", "India", "type_of_business", "3");
        // The brand's generated password is read from the first mail that the backend kept for the
        // owner's address.
        String password = f.post("stub_mailbox", "email", "owner@works.test").getAsJsonArray().get(0)
                .getAsJsonObject().getAsJsonObject("content").get("password").getAsString();
        M.setRestID("", f.context);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.etusername, "owner@works.test");
        type(login, R.id.etpassword, password);
        login.findViewById(R.id.btnsignin).performClick();
        // Waits until the logged-in brand id is stored locally, which means the login has finished
        // before the main screen is taken.
        assertTrue(waitFor(() -> "aplap534".equals(M.getBrandId(f.context))));
        MainActivity main = next(MainActivity.class);
        // The menu row titled "Self Token System" must be present for this brand, and clicking its
        // row view must open the kiosk's welcome screen.
        android.view.View tile = OutletFixture.rowWithText(main.findViewById(R.id.rvmenu), R.id.title, "Self Token System");
        assertNotNull(tile);
        tile.findViewById(R.id.llrow).performClick();
        assertNotNull(next(WelcomeActivity.class));
    }
}
