/*
 * Drives the app's start-up and login screens under Robolectric against a local BackendServer,
 * which each test starts on a free port and points AppConst.BASE_URL at. A LoginSteps helper signs
 * up a brand, logs in and reports the last started activity. OutletFixture finds dialogs, later
 * activities and list rows, and waits on conditions. Most tests do their setup through server
 * calls or the saved M preferences, then click real views and check which screen started next,
 * what the preferences now hold and what the server's store or mailbox recorded. Each test leaves
 * English saved as the chosen locale, so the splash screen skips the language choice.
 */
package com.brileno.royalpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.SelectLanguage;
import com.brileno.royalpos.model.M;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;
import backend.Store;

/** Start-up routing, logins and sign-up, through the app's own screens. */
@RunWith(RobolectricTestRunner.class)
public class StartupLoginTest {
    /**
     * Started fresh before each test and stopped after it, so no brands, outlets or mail carry
     * over between tests.
     */
    BackendServer server;
    /**
     * The brand most tests sign up and log in with; signUp fills its rid, brand, email and
     * password, which later asserts compare against.
     */
    LoginSteps brand;
    final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        server = BackendServer.start(0);
        AppConst.BASE_URL = server.baseUrl();
        // Built after BASE_URL is set, with this test's server, so its calls reach the same store
        // the app talks to.
        brand = new LoginSteps(server);
        // the language was chosen on the first run (that start is SplashStartTest's)
        SelectLanguage.saveLocale("English", "en", context);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Starts the splash screen and returns the class name of the activity it launched, so the
     * routing tests can compare it with a class's getName().
     */
    private String splashRoute() throws Exception {
        Robolectric.buildActivity(SplashScreen.class).setup();
        return LoginSteps.started();
    }

    // ---------------------------------------------------------------- routing branches

    @Test
    public void noSessionStartsAtLogin() throws Exception {
        // With nothing saved in M the splash has no brand or outlet to resume, so it sends the
        // user to login.
        assertEquals(LoginActivity.class.getName(), splashRoute());
    }

    @Test
    public void deviceCodeWithoutViewStartsAtLogin() throws Exception {
        // A saved brand and device code are not enough to skip login. Nothing saves which screen
        // the cashier chose (dine-in or take-away), and the route still ends at LoginActivity.
        M.setBrandId("abcde101", context);
        M.setDeviceCode("QWERTY", context);
        assertEquals(LoginActivity.class.getName(), splashRoute());
    }

    @Test
    public void brandWithoutOutletStartsAtOutletList() throws Exception {
        // A brand id with no outlet id routes to the outlet list, where the admin picks one.
        M.setBrandId("abcde101", context);
        assertEquals(RestaurantListActivity.class.getName(), splashRoute());
    }

    @Test
    public void expiredPlanOffersSkipToDashboard() throws Exception {
        // loggedIn() is chained on signUp's result, so the brand is signed up and saved as logged
        // in before the splash runs.
        brand.signUp("Lime Bistro").loggedIn();
        Robolectric.buildActivity(SplashScreen.class).setup();
        // the licence stand-in says the plan has ended: the expiry dialog with Skip and Renew
        assertTrue(OutletFixture.waitFor(() -> OutletFixture.dialog() != null && OutletFixture.dialog().isShowing()
                && OutletFixture.dialog().findViewById(R.id.btnskip) != null));
        // The dialog is fetched again only after the wait has confirmed it shows and holds the
        // Skip button.
        Dialog expired = OutletFixture.dialog();
        // Skip ignores the ended plan and opens the dashboard instead of stopping at the dialog.
        expired.findViewById(R.id.btnskip).performClick();
        assertEquals(MainActivity.class.getName(), LoginSteps.started());
    }

    @Test
    public void inactiveAccountLogsOut() throws Exception {
        brand.signUp("Plum Diner").loggedIn();
        // Marks this brand's outlet record in the server store as inactive. The splash's next
        // status check sees it and shows the Cancel/Ok dialog.
        server.store().outlet(brand.rid).addProperty("status", "inactive");
        Robolectric.buildActivity(SplashScreen.class).setup();
        assertTrue(OutletFixture.waitFor(() -> OutletFixture.dialog() != null && OutletFixture.dialog().isShowing()
                && OutletFixture.dialog().findViewById(R.id.btncancel) != null));
        // the dialog says why it stops here, not only Cancel and Ok
        java.util.ArrayList<android.view.View> says = new java.util.ArrayList<>();
        // Searches the whole dialog window for the inactive-account string, so the check passes
        // wherever in the dialog it is shown.
        OutletFixture.dialog().getWindow().getDecorView().findViewsWithText(says,
                context.getString(R.string.txt_account_inactive), android.view.View.FIND_VIEWS_WITH_TEXT);
        // Exactly one view shows the message: it is neither missing nor repeated.
        assertEquals(1, says.size());
        OutletFixture.dialog().findViewById(R.id.btncancel).performClick();
        // Cancel logs out by clearing both saved ids to empty strings, so the next start routes to
        // login again.
        assertEquals("", M.getRestID(context));
        assertEquals("", M.getBrandId(context));
    }

    // ---------------------------------------------------------------- e-mail / password

    @Test
    public void emailLoginOpensDashboard() throws Exception {
        // Signing up alone saves no session; the login below sets the outlet id, brand id and
        // name.
        brand.signUp("Green Cafe");
        brand.login(brand.email, brand.password);
        // The dashboard opens directly because this brand has only its own outlet; the
        // several-outlets test shows the outlet list coming first.
        assertNotNull(OutletFixture.next(MainActivity.class));
        assertEquals(brand.rid, M.getRestID(context));
        assertEquals(brand.brand, M.getBrandId(context));
        assertEquals("Green Cafe", M.getRestName(context));
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        brand.signUp("Mint House");
        // Prefixing "not-" always gives a password different from the real one.
        brand.login(brand.email, "not-" + brand.password);
        assertTrue(LoginSteps.toast("Invalid username or password"));
        assertEquals("", M.getRestID(context));
        // A refused login starts no activity and saves no outlet id.
        assertNull(org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** The login screen's password starts masked (Show password unticked), and an empty field's error shows under it (the device-code login's too). */
    @Test
    public void emptyLoginFieldsAreMarkedOnThemselves() throws Exception {
        // Reaching login through the splash first confirms that nothing was saved at the start of
        // this test.
        assertEquals(LoginActivity.class.getName(), splashRoute());
        // Submits a filled username with an empty password, so the only error expected is the
        // password's.
        LoginActivity login = brand.login("owner@brand.test", "");
        EditText pwd = login.findViewById(R.id.etpassword);
        // The password field starts with the masking transformation, that is, with Show password
        // unticked.
        assertTrue(pwd.getTransformationMethod() instanceof android.text.method.PasswordTransformationMethod);
        com.google.android.material.textfield.TextInputLayout field = login.findViewById(R.id.txt2);
        // Confirms txt2 is the layout that wraps etpassword, so the error checked next belongs to
        // that field.
        assertEquals(pwd, field.getEditText());
        assertEquals(context.getString(R.string.empty_password), field.getError().toString());
        // and the device-code login's empty code
        login.findViewById(R.id.btndevicecode).performClick();
        LoginDeviceCodeActivity screen = OutletFixture.next(LoginDeviceCodeActivity.class);
        screen.findViewById(R.id.btnsignin).performClick();
        // A Material TextInputLayout holds its EditText inside an inner frame, so the layout is
        // the code field's grandparent.
        field = (com.google.android.material.textfield.TextInputLayout) screen.findViewById(R.id.etcode).getParent().getParent();
        assertEquals(context.getString(R.string.empty_device_code), field.getError().toString());
    }

    /**
     * Covers the forgot-password dialog's three outcomes in order: empty address, unknown address,
     * then the owner's address.
     */
    @Test
    public void forgotPasswordMailsTheOwnerAndRefusesAnUnknownAddress() throws Exception {
        brand.signUp("Teal Tavern");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tvuserforgot).performClick();
        // The dialog opened by the tap; it stays the same object across the three submits.
        Dialog forgot = OutletFixture.dialog();
        EditText address = forgot.findViewById(R.id.etusernm);
        com.google.android.material.textfield.TextInputLayout field = forgot.findViewById(R.id.til1);
        forgot.findViewById(R.id.btnsubmit).performClick();
        // the error shows on the address field itself
        assertEquals(address, field.getEditText());
        assertEquals(context.getString(R.string.empty_email), field.getError().toString());
        address.setText("nobody@brand.test");
        forgot.findViewById(R.id.btnsubmit).performClick();
        // An unknown address gives a toast and leaves the dialog open, so the user can correct it.
        assertTrue(LoginSteps.toast("No account with this username"));
        assertTrue(forgot.isShowing());
        address.setText(brand.email);
        forgot.findViewById(R.id.btnsubmit).performClick();
        assertTrue(LoginSteps.toast(context.getString(R.string.txt_check_email_pwd)));
        // Only the successful request closes the dialog.
        assertFalse(forgot.isShowing());
        // The server's mail for this address, looked up by its subject, carries the same password
        // the brand signed up with.
        assertEquals(brand.password, brand.mail("Your password").get("password").getAsString());
    }

    // ---------------------------------------------------------------- device code

    @Test
    public void deviceCodeLoginOpensTheCashierScreen() throws Exception {
        brand.signUp("Sage Kitchen");
        // Adding a cashier through the back-office call makes the server mail the brand a device
        // code, which is read next.
        brand.http.post("add_new_cashier", "restaurant_id", brand.rid, "username", "ravi", "full_name", "Ravi",
                "password", "4321", "role", "Cashier");
        String code = brand.mail("Device code").get("device_code").getAsString();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btndevicecode).performClick();
        LoginDeviceCodeActivity screen = OutletFixture.next(LoginDeviceCodeActivity.class);
        ((EditText) screen.findViewById(R.id.etcode)).setText(code);
        // This login does not go straight to a screen: it syncs first, then waits for the
        // cashier's choice in a dialog.
        screen.findViewById(R.id.btnsignin).performClick();
        // the outlet is a restaurant (type 3): the cashier picks take-away or dine-in after the sync
        assertTrue(OutletFixture.waitFor(() -> OutletFixture.dialog() != null && OutletFixture.dialog().isShowing()
                && OutletFixture.dialog().findViewById(R.id.tvdinein) != null));
        // Dine-in leads to the table screen, where take-away would lead elsewhere.
        OutletFixture.dialog().findViewById(R.id.tvdinein).performClick();
        assertEquals(TableMainActivity.class.getName(), LoginSteps.started());
        assertEquals(code, M.getDeviceCode(context));
        assertEquals(brand.rid, M.getRestID(context));
        // The server records the cashier behind the code as logged in, kept as the string "true"
        // in the member record.
        assertEquals("true", Store.str(server.store().find(Store.MEMBERS, "user_name", "ravi"), "_logged_in"));
    }

    // ---------------------------------------------------------------- magic link

    @Test
    public void magicLinkFromTheMailLogsIn() throws Exception {
        brand.signUp("Olive Grill");
        // The sign-up mail holds a login link; opening it as a VIEW intent on MagicLoginActivity
        // logs in with no typed password.
        String link = brand.mail("Your login details").get("magic_link").getAsString();
        Robolectric.buildActivity(MagicLoginActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup();
        assertEquals(MainActivity.class.getName(), LoginSteps.started());
        assertEquals(brand.rid, M.getRestID(context));
    }

    @Test
    public void magicLinkRetriedAfterNoConnectionLogsIn() throws Exception {
        brand.signUp("Olive Grill");
        String link = brand.mail("Your login details").get("magic_link").getAsString();
        // Points the app at an address where nothing answers, so the link's first attempt fails
        // and the screen shows its Login button.
        AppConst.BASE_URL = "http://127.0.0.1:1/"; // no server answers: the screen offers Login again
        MagicLoginActivity screen = Robolectric.buildActivity(MagicLoginActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
        assertTrue(OutletFixture.waitFor(() -> screen.findViewById(R.id.btnlogin).getVisibility() == android.view.View.VISIBLE));
        // The real server address is restored before the retry tap, so the second attempt reaches
        // it.
        AppConst.BASE_URL = server.baseUrl();
        screen.findViewById(R.id.btnlogin).performClick();
        assertEquals(MainActivity.class.getName(), LoginSteps.started());
        assertEquals(brand.rid, M.getRestID(context));
    }

    // ---------------------------------------------------------------- sign up

    @Test
    public void signUpRegistersTheBrandAndMailsItsPassword() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tvsignup).performClick();
        SignUpActivity form = OutletFixture.next(SignUpActivity.class);
        Spinner types = form.findViewById(R.id.spntype);
        // The business-type spinner is filled from the server after the screen opens. The form is
        // filled only once it has more than one entry.
        assertTrue(OutletFixture.waitFor(() -> types.getAdapter() != null && types.getAdapter().getCount() > 1));
        ((EditText) form.findViewById(R.id.etbrandname)).setText("Basil Bakery");
        ((EditText) form.findViewById(R.id.etemail)).setText("owner@basil.test");
        ((EditText) form.findViewById(R.id.etphone)).setText("9876543210");
        ((EditText) form.findViewById(R.id.etpersonnm)).setText("Asha");
        ((EditText) form.findViewById(R.id.etaddress)).setText("1 Market Road");
        ((EditText) form.findViewById(R.id.etcity)).setText("Pune");
        form.findViewById(R.id.btnsignup).performClick();
        // the e-mail is not verified yet: the app asks first, OK registers anyway
        OutletFixture.idle();
        // The dialog asks about the unverified e-mail; OK goes on with the registration.
        OutletFixture.dialog().findViewById(R.id.btnok).performClick();
        SignupSuccessActivity done = OutletFixture.next(SignupSuccessActivity.class);
        // the screen says where the password went, then the address
        java.util.ArrayList<android.view.View> says = new java.util.ArrayList<>();
        done.getWindow().getDecorView().findViewsWithText(says, context.getString(R.string.txt_check_email_pwd),
                android.view.View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, says.size());
        // tvmsg shows the address alone; the sentence about the password is a separate view, found
        // by its text above.
        assertEquals("owner@basil.test", ((android.widget.TextView) done.findViewById(R.id.tvmsg)).getText().toString());
        assertEquals("Basil Bakery", Store.str(server.store().find(Store.BRANDS, "email", "owner@basil.test"), "name"));
        // Registration sends exactly one mail to the new address, the one holding the password.
        assertEquals(1, server.store().mailbox("owner@basil.test").size());
    }

    /** Sign up tapped with each field in turn left empty: its error shows under that field. */
    @Test
    public void emptySignUpFieldsAreMarkedOnThemselves() throws Exception {
        Robolectric.buildActivity(LoginActivity.class).setup().get().findViewById(R.id.tvsignup).performClick();
        SignUpActivity form = OutletFixture.next(SignUpActivity.class);
        Spinner types = form.findViewById(R.id.spntype);
        assertTrue(OutletFixture.waitFor(() -> types.getAdapter() != null && types.getAdapter().getCount() > 1));
        // Pairs of field id and expected error. The order must match the order in which the form
        // checks its fields, since each click reports only the first empty one.
        int[][] fields = {{R.id.etbrandname, R.string.empty_brand_name}, {R.id.etemail, R.string.empty_email}, {R.id.etphone, R.string.empty_phone},
                {R.id.etpersonnm, R.string.empty_person_name}, {R.id.etaddress, R.string.empty_address}, {R.id.etcity, R.string.empty_city}};
        for (int[] field : fields) {
            form.findViewById(R.id.btnsignup).performClick();
            EditText et = form.findViewById(field[0]);
            assertEquals(context.getString(field[1]), ((com.google.android.material.textfield.TextInputLayout) et.getParent().getParent()).getError().toString());
            // One value fills every field, and it is also a well-formed e-mail address for the
            // e-mail field.
            et.setText("a@b.in");
        }
    }

    // ---------------------------------------------------------------- several outlets

    @Test
    public void brandAdminChoosesAnOutletAndLogsIn() throws Exception {
        brand.signUp("Fig Foods");
        // Adds a second outlet with its own username and password under the brand. This is why the
        // login below opens the outlet list instead of the dashboard.
        brand.http.post("stub_add_outlet", "restaurant_id", brand.rid, "name", "Fig Foods Airport",
                "username", "airport@fig.test", "password", "gate42");
        brand.login(brand.email, brand.password);
        RestaurantListActivity list = OutletFixture.next(RestaurantListActivity.class);
        RecyclerView rv = list.findViewById(R.id.rvrest);
        // Two rows: the brand's own outlet and the added airport outlet.
        assertTrue(OutletFixture.waitFor(() -> rv.getAdapter().getItemCount() == 2));
        // The row is found by its name text; the tap goes to its llrest container, which opens the
        // outlet's password dialog.
        OutletFixture.rowWithText(rv, R.id.tvnm, "Fig Foods Airport").findViewById(R.id.llrest).performClick();
        Dialog outletLogin = OutletFixture.dialog();
        ((EditText) outletLogin.findViewById(R.id.etpwd)).setText("gate42");
        outletLogin.findViewById(R.id.btnsubmit).performClick();
        assertEquals(MainActivity.class.getName(), LoginSteps.started());
        // The airport outlet's id is looked up in the store by its username, since the test never
        // received it.
        String airport = Store.str(server.store().find(Store.OUTLETS, "username", "airport@fig.test"), "id");
        assertEquals(airport, M.getRestID(context));
        assertEquals("Fig Foods Airport", M.getRestName(context));
    }

    @Test
    public void eachBrandListsOnlyItsOwnOutlets() throws Exception {
        // A second brand with one extra outlet, signed up before this test's brand, so its data is
        // already in the store when this brand's list loads.
        LoginSteps other = new LoginSteps(server).signUp("Date Foods");
        other.http.post("stub_add_outlet", "restaurant_id", other.rid, "name", "Date Foods Mall",
                "username", "mall@date.test", "password", "mall42");
        brand.signUp("Fig Foods");
        brand.http.post("stub_add_outlet", "restaurant_id", brand.rid, "name", "Fig Foods Airport",
                "username", "airport@fig.test", "password", "gate42");
        brand.login(brand.email, brand.password);
        RestaurantListActivity list = OutletFixture.next(RestaurantListActivity.class);
        RecyclerView rv = list.findViewById(R.id.rvrest);
        assertTrue(OutletFixture.waitFor(() -> rv.getAdapter().getItemCount() == 2));
        // the other brand's admin logs in on another device; this one's list stays its own
        other.http.post("admin_app_login", "username", other.email, "password", other.password);
        // A new start with this device's saved brand must still list only this brand's two
        // outlets.
        Robolectric.buildActivity(SplashScreen.class).setup();
        RestaurantListActivity again = OutletFixture.next(RestaurantListActivity.class);
        RecyclerView rv2 = again.findViewById(R.id.rvrest);
        assertTrue(OutletFixture.waitFor(() -> rv2.getAdapter().getItemCount() == 2));
        assertNotNull(OutletFixture.rowWithText(rv2, R.id.tvnm, "Fig Foods Airport"));
        assertNull(OutletFixture.rowWithText(rv2, R.id.tvnm, "Date Foods Mall"));
    }
}
