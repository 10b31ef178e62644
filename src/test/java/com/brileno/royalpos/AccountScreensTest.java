/*
 * Robolectric tests that run the app's account screens against a local BackendServer started fresh
 * for each test. Each test signs a brand up through LoginSteps, seeds the server through its HTTP
 * routes, then drives the screens by clicks and typed text. Results are checked on both sides: the
 * server's Store records and the state the app keeps in M. setUp must point AppConst.BASE_URL at
 * the server before any screen is built, and tearDown stops that server.
 */
package com.brileno.royalpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.model.M;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.AccountRoutes;
import backend.BackendServer;
import backend.Store;

/** Dashboard and cashier login, cashier logout, back-office home and account screens, change of cashier. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
    /**
     * Started on port 0 so the system picks a free port, and stopped after every test.
     */
    BackendServer server;
    /**
     * Holds the brand's rid, email, password and HTTP helper; signUp fills these, so most tests
     * call it first.
     */
    LoginSteps brand;
    /**
     * The application context in which M reads and writes the stored login state checked below.
     */
    final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        server = BackendServer.start(0);
        // Set before any activity is built, so each request the screens make goes to this test's
        // server.
        AppConst.BASE_URL = server.baseUrl();
        brand = new LoginSteps(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Taps the tile (dashboard grid or drawer row) whose title shows the text. */
    private static void tap(Activity screen, int listId, int titleRes) {
        RecyclerView rv = screen.findViewById(listId);
        // The row is found by its shown title rather than its position, so only the visible text
        // must match.
        View row = OutletFixture.rowWithText(rv, R.id.title, screen.getString(titleRes));
        // The tile's title is the assertion message, so a missing tile reports which one was not
        // found.
        assertNotNull(screen.getString(titleRes), row);
        // The click goes to the row's llrow view, not the row itself.
        row.findViewById(R.id.llrow).performClick();
    }

    /**
     * Reads a field of this brand's outlet record straight from the server's Store, which shows
     * what the app actually sent.
     */
    private String outlet(String key) {
        return Store.str(server.store().outlet(brand.rid), key);
    }

    /**
     * Needs a signed-up brand. The name from LoginSteps.started() is discarded and OutletDashboard
     * is built directly rather than reached through the app.
     */
    private Activity adminDashboard() throws Exception {
        brand.login(brand.email, brand.password);
        LoginSteps.started();
        return Robolectric.buildActivity(OutletDashboard.class).setup().get();
    }

    /** Outlet signed up with a cashier "asha" (PIN 1234), owner on the dashboard, cashier picked. */
    private Activity cashierLogin(int tile) throws Exception {
        return cashierLogin(tile, true);
    }

    /**
     * Pass false when the caller has already signed up and seeded data, such as the low-stock
     * item, so the brand is not signed up a second time.
     */
    private Activity cashierLogin(int tile, boolean signUp) throws Exception {
        if (signUp) brand.signUp("Tulsi Cafe");
        brand.http.post("add_new_cashier", "restaurant_id", brand.rid, "username", "asha", "full_name", "Asha",
                "password", "1234", "role", "Cashier");
        // Turns on the cashier PIN check for this outlet, so picking a cashier opens the PIN
        // dialog typed into below.
        brand.http.post("stub_outlet_settings", "restaurant_id", brand.rid, "check_pin_cashier", "true");
        MainActivity main = brand.loginToDashboard();
        tap(main, R.id.rvmenu, tile);
        WaiterListActivity cashiers = OutletFixture.next(WaiterListActivity.class);
        RecyclerView rv = cashiers.findViewById(R.id.rvwaiter);
        OutletFixture.rowWithText(rv, R.id.tvnm, "Asha").findViewById(R.id.llwaiter).performClick();
        OutletFixture.typePin(OutletFixture.dialog(), "1234");
        // Returns the cashier list, not the screen the PIN opens; callers find that through
        // LoginSteps.started() or OutletFixture.next.
        return cashiers;
    }

    // ---------------------------------------------------------------- dashboard and cashier login

    @Test
    public void startOrderTileLogsTheCashierInWithPin() throws Exception {
        cashierLogin(R.string.item_start_order);
        assertEquals(HomeActivity.class.getName(), LoginSteps.started());
        // The login is checked on the app side here (flag and member id) and on the server side
        // below (_logged_in).
        assertTrue(M.iswaiterloggedin(context));
        assertEquals(Store.str(server.store().find(Store.MEMBERS, "user_name", "asha"), "id"), M.getWaiterid(context));
        assertEquals("true", Store.str(server.store().find(Store.MEMBERS, "user_name", "asha"), "_logged_in"));
    }

    @Test
    public void lowStockIsShownBeforeTheOrderScreen() throws Exception {
        brand.signUp("Tulsi Cafe");
        brand.http.post("add_category", "restaurant_id", brand.rid, "cuisine_name", "Dairy");
        // The brand has only the one category just added, so entry 0 of the list holds its id.
        String category = brand.http.post("get_cuisine_by_restaurant", "restaurant_id", brand.rid).getAsJsonArray()
                .get(0).getAsJsonObject().get("cuisine_id").getAsString();
        // Stock is tracked with in_stock 2 below low_stock 5, which should bring up the low-stock
        // dialog after login.
        brand.http.post("add_item", "restaurant_id", brand.rid, "cuisine_id", category, "dish_name", "Paneer", "price", "80",
                "sold_by", "each", "composite_item_track_stock", "true", "in_stock", "2", "low_stock", "5");
        cashierLogin(R.string.item_start_order, false);
        // The dialog must be showing and contain the llitems list; an earlier dialog without it
        // does not count.
        assertTrue(OutletFixture.waitFor(() -> OutletFixture.dialog() != null && OutletFixture.dialog().isShowing()
                && OutletFixture.dialog().findViewById(R.id.llitems) != null));
        Dialog low = OutletFixture.dialog();
        // The only stock-tracked item fills the first row.
        View row = ((android.view.ViewGroup) low.findViewById(R.id.llitems)).getChildAt(0);
        assertEquals("Paneer", ((TextView) row.findViewById(R.id.tvname)).getText().toString());
        assertEquals("2", ((TextView) row.findViewById(R.id.tvstock)).getText().toString());
        // Confirming the dialog lets the login go on to the order screen.
        low.findViewById(R.id.btnok).performClick();
        assertEquals(HomeActivity.class.getName(), LoginSteps.started());
    }

    @Test
    public void kitchenTileListsTheKitchenUserAndOpensTheKitchenDisplay() throws Exception {
        brand.signUp("Ginger Kitchen");
        // This user has the Kitchen Manager role, and check_pin_cashier is not set in this test.
        brand.http.post("add_new_cashier", "restaurant_id", brand.rid, "username", "kavi", "full_name", "Kavi",
                "password", "1234", "role", "Kitchen Manager");
        MainActivity main = brand.loginToDashboard();
        tap(main, R.id.rvmenu, R.string.item_kitchen);
        WaiterListActivity users = OutletFixture.next(WaiterListActivity.class);
        assertNotNull(users);
        RecyclerView rv = users.findViewById(R.id.rvwaiter);
        OutletFixture.rowWithText(rv, R.id.tvnm, "Kavi").findViewById(R.id.llwaiter).performClick();
        // Waits for the dialog that carries btncloud, which is the one that opens the kitchen
        // display.
        assertTrue(OutletFixture.waitFor(() -> OutletFixture.dialog() != null && OutletFixture.dialog().isShowing()
                && OutletFixture.dialog().findViewById(R.id.btncloud) != null));
        OutletFixture.dialog().findViewById(R.id.btncloud).performClick();
        assertEquals(KitchenActivity.class.getName(), LoginSteps.started());
    }

    /** The cashier list keeps its rows when a theme, locale or window change recreates it. */
    @Test
    public void cashierListKeepsItsRowsWhenRecreated() throws Exception {
        brand.signUp("Tulsi Cafe");
        brand.http.post("add_new_cashier", "restaurant_id", brand.rid, "username", "asha", "full_name", "Asha",
                "password", "1234", "role", "Cashier");
        tap(brand.loginToDashboard(), R.id.rvmenu, R.string.item_start_order);
        // A one-element array lets the lambda store the intent it found, since a lambda can only
        // capture effectively final locals.
        Intent[] started = new Intent[1];
        // Polls the started intents until one is for WaiterListActivity; each intent checked is
        // taken from the queue, including ones that do not match.
        assertTrue(OutletFixture.waitFor(() -> (started[0] = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity()) != null && started[0].getComponent() != null
                && WaiterListActivity.class.getName().equals(started[0].getComponent().getClassName())));
        // Built from the app's own intent so the screen gets the same extras it would on a device.
        org.robolectric.android.controller.ActivityController<WaiterListActivity> cashiers =
                Robolectric.buildActivity(WaiterListActivity.class, started[0]).setup();
        // Destroys and recreates the activity, as a configuration change does; the row must still
        // be there afterwards.
        cashiers.recreate();
        assertNotNull(OutletFixture.rowWithText(cashiers.get().findViewById(R.id.rvwaiter), R.id.tvnm, "Asha"));
    }

    // ---------------------------------------------------------------- cashier logout

    @Test
    public void cashierLogsOutFromTheTableDrawer() throws Exception {
        // The dine-in tile leads through the same cashier login to the table screen.
        cashierLogin(R.string.item_dine_in);
        TableMainActivity tables = OutletFixture.next(TableMainActivity.class);
        // The logout entry sits in the drawer list (list_view), not in the dashboard grid.
        tap(tables, R.id.list_view, R.string.item_logout);
        // Logout asks for confirmation first; tvyes accepts.
        OutletFixture.dialog().findViewById(R.id.tvyes).performClick();
        assertEquals(MainActivity.class.getName(), LoginSteps.started());
        assertEquals("false", Store.str(server.store().find(Store.MEMBERS, "user_name", "asha"), "_logged_in"));
        // An empty waiter id is how the app records that no cashier is logged in.
        assertEquals("", M.getWaiterid(context));
    }

    @Test
    public void sessionEndedOnTheServerLogsTheCashierOut() throws Exception {
        cashierLogin(R.string.item_dine_in);
        assertEquals(TableMainActivity.class.getName(), LoginSteps.started());
        String member = Store.str(server.store().find(Store.MEMBERS, "user_name", "asha"), "id");
        // The session is ended by calling the server directly, without going through the app.
        brand.http.post("waiter_logout", "restaurant_id", brand.rid, "user_id", member, "device_id", "device00001");
        // the next start of the table screen re-checks the session and ends it here too
        Robolectric.buildActivity(TableMainActivity.class).setup();
        assertEquals(MainActivity.class.getName(), LoginSteps.started());
        assertEquals("", M.getWaiterid(context));
    }

    // ---------------------------------------------------------------- back-office dashboard

    @Test
    public void adminTileAsksForTheOutletPassword() throws Exception {
        brand.signUp("Clove Corner");
        // With check_pin_admin on, the admin tile asks for the outlet password before it opens.
        brand.http.post("stub_outlet_settings", "restaurant_id", brand.rid, "check_pin_admin", "true");
        MainActivity main = brand.loginToDashboard();
        tap(main, R.id.rvmenu, R.string.item_admin);
        Dialog password = OutletFixture.dialog();
        ((EditText) password.findViewById(R.id.etpwd)).setText("wrong");
        password.findViewById(R.id.btnsubmit).performClick();
        // A wrong password leaves the same dialog open, so the correct one is typed into it next.
        assertTrue(LoginSteps.toast("Invalid username or password"));
        ((EditText) password.findViewById(R.id.etpwd)).setText(brand.password);
        password.findViewById(R.id.btnsubmit).performClick();
        assertEquals(OutletDashboard.class.getName(), LoginSteps.started());
    }

    // ---------------------------------------------------------------- outlet profile

    @Test
    public void profileEditReachesTheServer() throws Exception {
        brand.signUp("Anise Cafe");
        tap(adminDashboard(), R.id.rvmenu, R.string.item_profile);
        ProfileActivity profile = OutletFixture.next(ProfileActivity.class);
        ((EditText) profile.findViewById(R.id.etname)).setText("Anise Cafe MG Road");
        ((EditText) profile.findViewById(R.id.etphone)).setText("9123456780");
        ((EditText) profile.findViewById(R.id.etaddress)).setText("12 MG Road");
        ((EditText) profile.findViewById(R.id.ettax)).setText("29ABCDE1234F1Z5");
        profile.findViewById(R.id.btnsubmit).performClick();
        // Saving is asynchronous; the screen finishing is the sign that the server replied.
        assertTrue(OutletFixture.waitFor(profile::isFinishing));
        assertEquals("Anise Cafe MG Road", outlet("name"));
        assertEquals("12 MG Road", outlet("address"));
        // Besides the server record, the app's stored outlet name is updated too.
        assertEquals("Anise Cafe MG Road", M.getRestName(context));
    }

    /** Quote, profile and settings sent with a field empty: each error shows under its own field. */
    @Test
    public void emptyAccountFieldsAreMarkedOnThemselves() throws Exception {
        brand.signUp("Mace Cafe");
        MainActivity main = brand.loginToDashboard();
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);   // a device with no app for the chat link
        main.findViewById(R.id.tvcontactus).performClick();   // falls back to the query dialog
        Dialog query = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        query.findViewById(R.id.btnsubmit).performClick();
        // The error is set on the TextInputLayout, two parents above the EditText in Material's
        // layout, not on the EditText itself.
        assertEquals(main.getString(R.string.write), ((com.google.android.material.textfield.TextInputLayout) query.findViewById(R.id.etquery).getParent().getParent()).getError().toString());
        // Reset so later activity starts are not checked for a resolving app.
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        query.findViewById(R.id.ivclose).performClick();
        main.findViewById(R.id.btnquote).performClick();
        QuoteActivity quote = OutletFixture.next(QuoteActivity.class);
        ((EditText) quote.findViewById(R.id.etbrandname)).setText("");     // both come filled with the outlet's
        ((EditText) quote.findViewById(R.id.etphone)).setText("");
        // The order of these calls follows the validation order: each fills its field after
        // checking it, so the next submit stops at the next empty field.
        marked(quote, R.id.etbrandname, R.string.empty_brand_name, "Mace Cafe");
        marked(quote, R.id.etemail, R.string.empty_email, "buyer@mace.test");
        marked(quote, R.id.etphone, R.string.empty_phone, "9000011111");
        marked(quote, R.id.etcountry, R.string.empty_country, "");
        // The profile and settings screens are reached from the back-office dashboard, which is
        // opened here once and reused.
        Activity dash = adminDashboard();
        tap(dash, R.id.rvmenu, R.string.item_profile);
        ProfileActivity profile = OutletFixture.next(ProfileActivity.class);
        ((EditText) profile.findViewById(R.id.etname)).setText("");
        // The outlet name is the only field cleared here.
        marked(profile, R.id.etname, R.string.empty_outlet_name, "");
        tap(dash, R.id.rvmenu, R.string.txt_settings);
        ChangePasswordActivity settings = OutletFixture.next(ChangePasswordActivity.class);
        // Settings checks current, new and confirm password, in that order.
        marked(settings, R.id.etcurrpwd, R.string.empty_current_pwd, "old");
        marked(settings, R.id.etnewpwd, R.string.empty_new_pwd, "new");
        marked(settings, R.id.etconfirmpwd, R.string.empty_new_confirm_pwd, "");
    }

    /** The screen's submit tapped: the wrapper of the field holds the error; then the text is typed in. */
    private static void marked(Activity screen, int field, int error, String then) {
        EditText et = screen.findViewById(field);
        screen.findViewById(screen instanceof QuoteActivity ? R.id.btnadd : R.id.btnsubmit).performClick();
        assertEquals(screen.getString(error), ((com.google.android.material.textfield.TextInputLayout) et.getParent().getParent()).getError().toString());
        et.setText(then);
    }

    // ---------------------------------------------------------------- password and PINs

    @Test
    public void outletPasswordChange() throws Exception {
        brand.signUp("Saffron Hut");
        tap(adminDashboard(), R.id.rvmenu, R.string.txt_settings);
        ChangePasswordActivity screen = OutletFixture.next(ChangePasswordActivity.class);
        ((EditText) screen.findViewById(R.id.etcurrpwd)).setText(brand.password);
        ((EditText) screen.findViewById(R.id.etnewpwd)).setText("newpass9");
        ((EditText) screen.findViewById(R.id.etconfirmpwd)).setText("newpass9");
        screen.findViewById(R.id.btnsubmit).performClick();
        // The change is confirmed when the server's stored _password holds the new value, not by
        // anything shown on screen.
        assertTrue(OutletFixture.waitFor(() -> "newpass9".equals(outlet("_password"))));
        // the login takes the new password and refuses the old one
        brand.login(brand.email, brand.password);
        assertTrue(LoginSteps.toast("Invalid username or password"));
        brand.login(brand.email, "newpass9");
        assertEquals(MainActivity.class.getName(), LoginSteps.started());
    }

    @Test
    public void cashierPinSwitchSetsTheOutletInUseWhileAnotherBrandWorks() throws Exception {
        // A second brand on the same server checks that the switch changes only this outlet's
        // setting.
        LoginSteps other = new LoginSteps(server).signUp("Basil Barn");
        brand.signUp("Nutmeg Inn");
        tap(adminDashboard(), R.id.rvmenu, R.string.txt_settings);
        ChangePasswordActivity screen = OutletFixture.next(ChangePasswordActivity.class);
        // another brand's device names its own outlet meanwhile
        other.http.post("get_waiters", "restaurant_id", other.rid);
        ((androidx.appcompat.widget.SwitchCompat) screen.findViewById(R.id.swcashierpin)).setChecked(true);
        assertTrue(OutletFixture.waitFor(() -> "true".equals(outlet("check_pin_cashier"))));
        // The other outlet's check_pin_cashier keeps its value, "false".
        assertEquals("false", Store.str(server.store().outlet(other.rid), "check_pin_cashier"));
    }

    // ---------------------------------------------------------------- my account

    @Test
    public void myAccountShowsTheExpiredPlanAndCardPaymentIsRefused() throws Exception {
        brand.signUp("Pepper Point");
        tap(adminDashboard(), R.id.rvmenu, R.string.myaccount);
        MyAccount account = OutletFixture.next(MyAccount.class);
        // no Play billing service here: unpaid
        assertTrue(ShadowToast.showedToast(account.getString(R.string.app_purchase_disable)));
        TextView status = account.findViewById(R.id.tv);
        // The status text is filled in asynchronously; it must begin with the membership-expired
        // text.
        assertTrue(OutletFixture.waitFor(() -> status.getText().toString().startsWith(account.getString(R.string.txt_membership_expire))));

        account.findViewById(R.id.btnPaybyCard).performClick();
        PayByCard pay = OutletFixture.next(PayByCard.class);
        ((EditText) pay.findViewById(R.id.etcardno)).setText("4111111111111111");
        pay.findViewById(R.id.btnpay).performClick();
        // A card payment is refused for an expired plan.
        assertTrue(LoginSteps.toast("Renewal is not available: the plan has expired"));
        // The refusal leaves the membership end date unchanged on the server.
        assertEquals(Store.expiredDate(), outlet("membership_end_date"));
    }

    /** A brand its reseller registered in the vendor's panel: My account offers no purchase of its own. */
    @Test
    public void myAccountOfAResellersBrandOffersNoPurchase() throws Exception {
        // The brand is created on the server with a reseller_id; the assignment inside the call
        // also sets brand.email for the login below.
        brand.http.post("stub_add_brand", "uniqueid", "rsl101", "name", "Clove Corner", "email", brand.email = "clove@brand.test",
                "phone_number", "9000000004", "country", "India", "type_of_business", "3", "reseller_id", "12");
        // No sign-up happens here, so the password is taken from the mail the server sent with the
        // login details.
        brand.password = brand.mail("Your login details").get("password").getAsString();
        tap(adminDashboard(), R.id.rvmenu, R.string.myaccount);
        MyAccount account = OutletFixture.next(MyAccount.class);
        TextView status = account.findViewById(R.id.tv);
        assertTrue(OutletFixture.waitFor(() -> status.getText().toString().startsWith(account.getString(R.string.txt_membership_expire))));
        // For a reseller's brand the pay-by-card button is hidden.
        assertEquals(View.GONE, account.findViewById(R.id.btnPaybyCard).getVisibility());
    }

    // ---------------------------------------------------------------- help and support

    @Test
    public void quoteRequestIsSent() throws Exception {
        brand.signUp("Cumin Co");
        MainActivity main = brand.loginToDashboard();
        main.findViewById(R.id.btnquote).performClick();
        QuoteActivity quote = OutletFixture.next(QuoteActivity.class);
        Spinner countries = quote.findViewById(R.id.spncountry);
        // Waits for the country list to load more than one entry, so that index 1 below exists.
        assertTrue(OutletFixture.waitFor(() -> countries.getAdapter() != null && countries.getAdapter().getCount() > 1));
        ((EditText) quote.findViewById(R.id.etbrandname)).setText("Cumin Co");
        ((EditText) quote.findViewById(R.id.etemail)).setText("buyer@cumin.test");
        ((EditText) quote.findViewById(R.id.etphone)).setText("9000011111");
        ((EditText) quote.findViewById(R.id.etcity)).setText("Chennai");
        countries.setSelection(1);
        quote.findViewById(R.id.btnadd).performClick();
        // The request is counted as sent once the server's QUOTES list has an entry, and that
        // entry must carry the typed email.
        assertTrue(OutletFixture.waitFor(() -> !server.store().list(AccountRoutes.QUOTES).isEmpty()));
        assertEquals("buyer@cumin.test", Store.str(server.store().list(AccountRoutes.QUOTES).get(0), "email"));
    }

    @Test
    public void tutorialVideoOpensThePlayer() throws Exception {
        // Picasso's singleton can be set only once per process, so a later test gets
        // IllegalStateException, which is ignored.
        try {
            // what picasso's own start-up provider does on a device
            com.squareup.picasso.Picasso.setSingletonInstance(new com.squareup.picasso.Picasso.Builder(context).build());
        } catch (IllegalStateException alreadySet) {
        }
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ExpandableListView elv = guide.findViewById(R.id.elv);
        // The group view is built straight from the adapter, and its video icon is clicked there.
        View group = elv.getExpandableListAdapter().getGroupView(0, false, null, elv);
        group.findViewById(R.id.ivvideo).performClick();
        // Only the intent the guide started is checked here; the player is then built from that
        // same intent.
        Intent video = org.robolectric.Shadows.shadowOf(guide).getNextStartedActivity();
        assertEquals(YouTubePlayerActivity.class.getName(), video.getComponent().getClassName());
        Robolectric.buildActivity(YouTubePlayerActivity.class, video).setup();
        // the YouTube stand-in has no player service: the screen says so
        assertTrue(LoginSteps.toast(String.format(guide.getString(R.string.error_youtube_initialize) + " (%1$s)", "SERVICE_MISSING")));
    }

    // ---------------------------------------------------------------- change of cashier

    @Test
    public void cashierChangesAtTheCounterWithThePinOfTheNextOne() throws Exception {
        brand.signUp("Tulsi Cafe");
        // A second cashier with PIN 5678; the first, from cashierLogin, has 1234.
        brand.http.post("add_new_cashier", "restaurant_id", brand.rid, "username", "ravi", "full_name", "Ravi",
                "password", "5678", "role", "Cashier");
        // The first cashier logs in and the order screen opens.
        cashierLogin(R.string.item_start_order, false);
        HomeActivity home = OutletFixture.next(HomeActivity.class);
        home.findViewById(R.id.ivchangeuser).performClick();
        // The change-user dialog lists the cashiers in its own RecyclerView (rv).
        RecyclerView rv = OutletFixture.dialog().findViewById(R.id.rv);
        OutletFixture.rowWithText(rv, R.id.tvnm, "Ravi").findViewById(R.id.llwaiter).performClick();
        Dialog pin = OutletFixture.dialog();
        // The next cashier's own PIN is typed, not the PIN of the one logged in.
        OutletFixture.typePin(pin, "5678");
        // the PIN screen closes on the counter, which names the new cashier
        assertTrue(OutletFixture.waitFor(() -> !pin.isShowing()));
        assertEquals(Store.str(server.store().find(Store.MEMBERS, "user_name", "ravi"), "id"), M.getWaiterid(context));
        // The subtitle shows the user name ("ravi"), not the full name.
        assertEquals("ravi", ((TextView) home.findViewById(R.id.tvsubtitle)).getText().toString());
    }
}
