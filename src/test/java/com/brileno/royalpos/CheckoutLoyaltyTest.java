/*
 * Checks, under Robolectric, how the counter's Pay step takes loyalty points, a membership card or
 * a wallet. Each test starts a local backend and points the app at it. It creates an outlet with a
 * 60 Coffee and a 40 Tea. It posts that outlet's switches, then logs in by device code and pays,
 * which puts a 100 bill in the cart. The test then drives whichever dialog Pay opened and checks
 * the local order row and the backend's stored records. The switches must be posted before pay(),
 * because the login is what loads them into the app.
 */
package com.brileno.royalpos;

import static com.brileno.royalpos.OutletFixture.dialog;
import static com.brileno.royalpos.OutletFixture.idle;
import static com.brileno.royalpos.OutletFixture.next;
import static com.brileno.royalpos.OutletFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.brileno.royalpos.database.DBOrder;
import com.brileno.royalpos.dialog.BingageLoyaltyDialog;
import com.brileno.royalpos.dialog.CKKADialog;
import com.brileno.royalpos.dialog.CardMembershipDialog;
import com.brileno.royalpos.dialog.TokenPayDialog;
import com.brileno.royalpos.dialog.placeorder.CanteenWalletDialog;
import com.brileno.royalpos.dialog.placeorder.FoodCourtDialog;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.OfferHelper;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.ui.chips.ChipCloud;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import backend.BackendServer;
import backend.CustomerRoutes;
import backend.LoyaltyRoutes;
import backend.Store;

/**
 * Loyalty, coupons and wallet payments at Pay on the counter screen, each on an outlet with its switch set in the vendor's
 * panel and a cashier logged in with her device code (which syncs the switches): CKKA points and
 * Bingage balance redeemed on the bill, a membership card holder as the bill's customer, a
 * canteen bill paid from the card wallet after a top-up, a food court bill paid from the food
 * court's wallet.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckoutLoyaltyTest {
    /**
     * A fresh backend for each test, stopped in tearDown so the next test gets an empty store.
     */
    BackendServer server;
    /**
     * The outlet under test: its id, context, owner email and helpers for posting to the backend.
     */
    OutletFixture f;
    /**
     * Set by pay(); the canteen test hands the wallet top-up's result back to this screen.
     */
    HomeActivity home;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(0);
        // The base URL is read from the running server, so the app reaches whatever port it was
        // given.
        AppConst.BASE_URL = server.baseUrl();
        f = new OutletFixture(server).outlet("Loyal Cafe");
        // The cart and offer lists are static and outlive a test, so they are emptied before each
        // test starts.
        AppConst.dishorederlist.clear();
        AppConst.selidlist.clear();
        OfferHelper.offerItemList.clear();
        OfferHelper.offerIds.clear();
        // Coffee 60 plus Tea 40 makes the 100 bill that every expected total starts from.
        f.post("add_item", "restaurant_id", f.rid, "cuisine_id", f.categoryId, "dish_name", "Coffee", "price", "60", "sold_by", "each");
        f.post("add_item", "restaurant_id", f.rid, "cuisine_id", f.categoryId, "dish_name", "Tea", "price", "40", "sold_by", "each");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Prefixes the outlet id to key/value pairs: settings("ckka_enable", "true") posts
     * restaurant_id, rid, ckka_enable, true. The kv array must hold whole pairs.
     */
    private void settings(String... kv) throws Exception {
        String[] all = new String[kv.length + 2];
        all[0] = "restaurant_id";
        all[1] = f.rid;
        System.arraycopy(kv, 0, all, 2, kv.length);
        f.post("stub_outlet_settings", all);
    }

    /** The cashier's device-code login, take-away, Coffee and Tea in the cart, then Pay. */
    private void pay() throws Exception {
        // Scans the owner's stub mailbox; if several mails carry a device_code, the last one read
        // is kept.
        String code = null;
        for (JsonElement e : f.post("stub_mailbox", "email", f.email).getAsJsonArray())
            if (e.getAsJsonObject().getAsJsonObject("content").has("device_code"))
                code = e.getAsJsonObject().getAsJsonObject("content").get("device_code").getAsString();
        M.setRestID("", f.context);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btndevicecode).performClick();
        LoginDeviceCodeActivity screen = next(LoginDeviceCodeActivity.class);
        ((EditText) screen.findViewById(R.id.etcode)).setText(code);
        screen.findViewById(R.id.btnsignin).performClick();
        // Sign-in is followed by the order-type dialog; the test waits until its take-away choice
        // exists before tapping it.
        assertTrue(waitFor(() -> dialog() != null && dialog().isShowing() && dialog().findViewById(R.id.tvtakeaway) != null));
        dialog().findViewById(R.id.tvtakeaway).performClick();
        home = next(HomeActivity.class);
        // Lets the dish list finish loading, so the tiles can be found by name.
        idle();
        for (String d : new String[]{"Coffee", "Tea"}) {
            // Finds the dish tile by its name; the assert carries the dish name as its message.
            View tile = OutletFixture.rowWithText(home.placeOrder.getView().findViewById(R.id.rvdish), R.id.tvdishname, d);
            assertNotNull(d, tile);
            tile.findViewById(R.id.lladd).performClick();
            idle();
        }
        // Which dialog Pay opens depends on the switches posted earlier; each test looks it up by
        // class.
        home.placeOrder.getView().findViewById(R.id.btnpay).performClick();
    }

    /**
     * Walks every dialog shown so far and keeps the last one of that type still showing, so a
     * newer dialog wins over an older one. Returns null if none is open.
     */
    private static <T extends Dialog> T shown(Class<T> type) {
        T found = null;
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (type.isInstance(d) && d.isShowing()) found = type.cast(d);
        return found;
    }

    /** Done on the payment dialog (its first mode), then the stored and uploaded order. */
    private JSONObject payFirstMode() throws Exception {
        // The payment dialog may open only after earlier dialogs close, hence the wait.
        assertTrue(waitFor(() -> shown(TokenPayDialog.class) != null));
        shown(TokenPayDialog.class).findViewById(R.id.btndone).performClick();
        return savedOrder();
    }

    /**
     * Waits for the order's upload to reach the backend, then reads the newest row of the local
     * order table as JSON.
     */
    private JSONObject savedOrder() throws Exception {
        assertTrue(waitFor(() -> !server.store().ofOutlet(Store.ORDERS, f.rid).isEmpty()));
        android.database.sqlite.SQLiteDatabase db = new DBOrder(f.context).getReadableDatabase();
        try (android.database.Cursor c = db.rawQuery("SELECT " + DBOrder.KEY_ORDER + " FROM " + DBOrder.TBL_ORDER, null)) {
            // moveToLast picks the most recently stored order, should the table hold more than
            // one.
            assertTrue(c.moveToLast());
            return new JSONObject(c.getString(0));
        }
    }

    /**
     * The newest loyalty bill of that partner, or null while none has been posted.
     */
    private JsonObject lastBill(String partner) {
        List<JsonObject> bills = server.store().where(LoyaltyRoutes.BILLS, "partner", partner);
        return bills.isEmpty() ? null : bills.get(bills.size() - 1);
    }

    @Test
    public void ckkaPointsRedeemedOnTheBill() throws Exception {
        // At 0.1 points per unit spent, the earlier 300 bill earns the 30 points this test
        // redeems.
        settings("ckka_enable", "true", "points_per_one_currency", "0.1");
        // an earlier bill of 300 earned the customer 30 points
        f.post("ckka_init_transaction", "contact_number", "9822222222", "outlet_id", f.rid, "bill_amount", "300",
                "redeemable_points", "0", "payable_amount", "300");
        pay();
        CKKADialog ckka = shown(CKKADialog.class);
        assertNotNull(ckka);
        ((EditText) ckka.findViewById(R.id.etsearch)).setText("9822222222");
        ckka.findViewById(R.id.ivsearch).performClick();
        // Apply only shows once the phone lookup has found the member.
        assertTrue(waitFor(() -> ckka.findViewById(R.id.btnapply).getVisibility() == View.VISIBLE));
        ckka.findViewById(R.id.btnapply).performClick();
        JSONObject order = payFirstMode();
        // The 100 bill less 30 points, each worth 1, gives 70.
        assertEquals(70.0, Double.parseDouble(order.getString("grand_total")), 0.001);
        // The loyalty bill is posted after the order, so the test waits for its redeemed figure.
        assertTrue(waitFor(() -> lastBill("ckka") != null && Store.num(Store.str(lastBill("ckka"), "redeemed")) == 30));
        // 30 - 30 redeemed + 7 earned on the 70 paid
        assertEquals(7.0, Store.num(Store.str(server.store().find(LoyaltyRoutes.MEMBERS, "contact_number", "9822222222"), "points")), 0.001);
    }

    @Test
    public void bingageBalanceRedeemedWithTheOtp() throws Exception {
        settings("bingage_enable", "true", "points_per_one_currency", "0.1");
        // The outlet's Bingage offer, whose name the paid order carries as offer_name.
        f.post("stub_loyalty_offer", "restaurant_id", f.rid, "offer_type", "bingage_offer", "name", "Bingage");
        JsonObject old = new JsonObject();
        old.addProperty("outlet_id", f.rid);
        old.addProperty("contactNo", "9844444444");
        old.addProperty("customerName", "Nila");
        old.addProperty("invoiceAmount", "300");
        old.addProperty("invoiceNo", "OLD-1");
        // An earlier 300 invoice builds the balance that 20 is redeemed from.
        f.postJson("bingage_transaction_billing", old);
        pay();
        BingageLoyaltyDialog bingage = shown(BingageLoyaltyDialog.class);
        assertNotNull(bingage);
        ((EditText) bingage.findViewById(R.id.etsearch)).setText("9844444444");
        bingage.findViewById(R.id.ivsearch).performClick();
        assertTrue(waitFor(() -> bingage.findViewById(R.id.llredeem).getVisibility() == View.VISIBLE));
        ((EditText) bingage.findViewById(R.id.etredeem)).setText("20");
        bingage.findViewById(R.id.btnredeem).performClick();
        // The OTP field appears only after the redeem request; the OTP is read straight from the
        // backend's store.
        assertTrue(waitFor(() -> bingage.findViewById(R.id.llotp).getVisibility() == View.VISIBLE));
        JsonObject otp = server.store().find(LoyaltyRoutes.OTPS, "contact_number", "9844444444");
        ((EditText) bingage.findViewById(R.id.etotp)).setText(Store.str(otp, "otp"));
        bingage.findViewById(R.id.btnsubmit).performClick();
        JSONObject order = payFirstMode();
        // 100 less the 20 redeemed.
        assertEquals(80.0, Double.parseDouble(order.getString("grand_total")), 0.001);
        assertEquals("Bingage", order.getString("offer_name"));
        assertEquals("9844444444", order.getString("cust_phone"));
        assertEquals(20.0, Store.num(Store.str(lastBill("bingage"), "redeemed")), 0.001);
    }

    /** Card membership on, Meera's card M-77 in the back office, and the bill paid: the card dialog it asks with. */
    private CardMembershipDialog meerasCardAsked() throws Exception {
        // The same setup that membershipCardHolderIsTheBillsCustomer writes out inline.
        settings("cust_card_membership_enable", "true");
        f.post("add_customer", "outlet_id", f.rid, "name", "Meera", "phone_no", "9800000002", "card_number", "M-77");
        pay();
        // Returns null if the card dialog did not open; callers that need it must check.
        return shown(CardMembershipDialog.class);
    }

    /** A card number typed in the card dialog and searched. */
    private static void search(CardMembershipDialog card, String number) {
        ((EditText) card.findViewById(R.id.etcard)).setText(number);
        card.findViewById(R.id.ivsearch).performClick();
    }

    @Test
    public void membershipCardHolderIsTheBillsCustomer() throws Exception {
        settings("cust_card_membership_enable", "true");
        f.post("add_customer", "outlet_id", f.rid, "name", "Meera", "phone_no", "9800000002", "card_number", "M-77");
        pay();
        CardMembershipDialog card = shown(CardMembershipDialog.class);
        assertNotNull(card);
        ((EditText) card.findViewById(R.id.etcard)).setText("M-77");
        card.findViewById(R.id.ivsearch).performClick();
        // The customer panel shows once the card is found.
        assertTrue(waitFor(() -> card.findViewById(R.id.llcust).getVisibility() == View.VISIBLE));
        // the card's issue date, today
        assertTrue(((android.widget.TextView) card.findViewById(R.id.tvphone)).getText().toString().contains(" : " + Store.today()));
        card.findViewById(R.id.btncontinue).performClick();
        JSONObject order = payFirstMode();
        assertEquals("Meera", order.getString("cust_name"));
        // The customer's phone and card data are checked on the uploaded copy of the order, not
        // the local row.
        JsonObject sent = server.store().ofOutlet(Store.ORDERS, f.rid).get(0);
        assertEquals("9800000002", Store.str(sent, "cust_phone"));
        assertTrue(Store.str(sent, "customer_data").contains("M-77"));
    }

    @Test
    public void membershipCardFoundAfterAMistypedOneCanContinue() throws Exception {
        CardMembershipDialog card = meerasCardAsked();
        search(card, "M-78");
        // A card that does not exist still shows the panel; the second search has to refill it
        // with Meera's details.
        assertTrue(waitFor(() -> card.findViewById(R.id.llcust).getVisibility() == View.VISIBLE));
        search(card, "M-77");
        assertTrue(waitFor(() -> "Meera".equals(((android.widget.TextView) card.findViewById(R.id.tvname)).getText().toString())));
        assertEquals(View.VISIBLE, card.findViewById(R.id.btncontinue).getVisibility());
        card.findViewById(R.id.btncontinue).performClick();
        assertEquals("Meera", payFirstMode().getString("cust_name"));
    }

    @Test
    public void membershipCardWithTheDiscountOffShowsTheTaxNumberAndLeavesTheCardOffTheBill() throws Exception {
        // Card membership on, but its discount off.
        settings("cust_card_membership_enable", "true", "membership_card_discount", "false");
        f.post("add_customer", "outlet_id", f.rid, "name", "Meera", "phone_no", "9800000002", "card_number", "M-77", "tax_id", "27AAB1234C");
        pay();
        CardMembershipDialog card = shown(CardMembershipDialog.class);
        ((EditText) card.findViewById(R.id.etcard)).setText("M-77");
        card.findViewById(R.id.ivsearch).performClick();
        assertTrue(waitFor(() -> card.findViewById(R.id.llcust).getVisibility() == View.VISIBLE));
        // The customer's tax id is shown after a " # " separator.
        assertTrue(((android.widget.TextView) card.findViewById(R.id.tvtaxno)).getText().toString().endsWith(" # 27AAB1234C"));
        card.findViewById(R.id.btncontinue).performClick();
        assertEquals("Meera", payFirstMode().getString("cust_name"));
        // The default "" covers an order sent with no customer_data at all.
        assertTrue(!Store.str(server.store().ofOutlet(Store.ORDERS, f.rid).get(0), "customer_data", "").contains("M-77"));
    }

    @Test
    public void canteenBillPaidFromTheCardAfterATopUp() throws Exception {
        settings("canteen_module", "enable");
        f.post("add_customer", "outlet_id", f.rid, "name", "Ravi", "phone_no", "9800000001", "card_number", "C-1001", "tax_id", "27AAB1234C");
        // The card record that add_customer created; its id and customer_id are what the top-up
        // posts.
        JsonObject card = server.store().find(CustomerRoutes.CARDS, "card_number", "C-1001");
        // 50 credited in cash, which is short of the 100 bill.
        f.post("add_wallet_balance", "customer_id", Store.str(card, "customer_id"), "customer_membership_id", Store.str(card, "id"),
                "amount", "50", "transaction_date_time", Store.now(), "outlet_id", f.rid, "user_id", f.waiterId,
                "payment_mode", f.payMode("Cash"));
        pay();
        CanteenWalletDialog wallet = shown(CanteenWalletDialog.class);
        assertNotNull(wallet);
        wallet.etsearch.setText("9800000001");
        wallet.findViewById(R.id.btnsearch).performClick();
        assertTrue(waitFor(() -> wallet.findViewById(R.id.btnaddbal).getVisibility() == View.VISIBLE));
        assertTrue(((android.widget.TextView) wallet.findViewById(R.id.tvtaxno)).getText().toString().endsWith(" # 27AAB1234C"));
        // 50 is short of the bill of 100: the card is topped up with 100 first
        wallet.findViewById(R.id.btnaddbal).performClick();
        WalletBalanceActivity topUp = CounterSaleTest.toppedUpBy("100");
        assertTrue(waitFor(topUp::isFinishing));
        // Robolectric does not pass the top-up's result back by itself, so it is handed to the
        // counter screen that hosts the wallet dialog.
        shadowOf(home).receiveResult(topUp.getIntent(), Activity.RESULT_OK, null);
        // Continue's tag turns to "debit" once the topped-up balance covers the bill.
        assertTrue(waitFor(() -> "debit".equals(wallet.findViewById(R.id.btncontinue).getTag())));
        wallet.findViewById(R.id.btncontinue).performClick();
        JSONObject order = savedOrder();
        assertEquals("-6", order.getString("pay_mode"));
        // 50 + 100 topped up - 100 billed leaves 50.
        assertEquals(50.0, CustomerRoutes.cardBalance(server.store(), Store.str(card, "id")), 0.001);
    }

    /** A canteen customer with no wallet card: Check balance tells that no wallet is found. */
    @Test
    public void canteenCustomerWithoutACardHasNoBalanceToCheck() throws Exception {
        settings("canteen_module", "enable");
        f.post("add_customer", "outlet_id", f.rid, "name", "Asha", "phone_no", "9800000003");
        pay();
        CanteenWalletDialog wallet = shown(CanteenWalletDialog.class);
        assertNotNull(wallet);
        wallet.etsearch.setText("9800000003");
        wallet.findViewById(R.id.btnsearch).performClick();
        // The customer panel opens for a customer with no card; only the balance check then fails.
        assertTrue(waitFor(() -> wallet.findViewById(R.id.llcust).getVisibility() == View.VISIBLE));
        wallet.findViewById(R.id.btnchkbal).performClick();
        // Compared with the string resource, so the check holds in any locale.
        assertEquals(wallet.getContext().getString(R.string.wallet_info_not_found), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    /** A canteen with wallet credit off: a card short of the bill offers a top-up, not Continue on credit. */
    @Test
    public void canteenWithoutWalletCreditOffersNoCreditForAShortCard() throws Exception {
        // Wallet credit off: a balance short of the bill may not be paid on credit.
        settings("canteen_module", "enable", "wallet_credit", "disable");
        f.post("add_customer", "outlet_id", f.rid, "name", "Ravi", "phone_no", "9800000001", "card_number", "C-1001");
        pay();
        CanteenWalletDialog wallet = shown(CanteenWalletDialog.class);
        wallet.etsearch.setText("9800000001");
        wallet.findViewById(R.id.btnsearch).performClick();
        assertTrue(waitFor(() -> wallet.findViewById(R.id.btnaddbal).getVisibility() == View.VISIBLE));
        // Continue is either not shown or gone; either way it is not VISIBLE.
        assertTrue(wallet.findViewById(R.id.btncontinue).getVisibility() != View.VISIBLE);
    }

    @Test
    public void foodCourtBillPaidFromTheFoodCourtWallet() throws Exception {
        // A food-court outlet; its unique id has to reach the uploaded order (checked below).
        settings("outlet_type", "5", "food_court_id", "7", "food_court_uniqueid", "FC-7");
        // The only pay mode flagged as the food court's wallet.
        f.post("add_payment_type", "restaurant_id", f.rid, "pay_mode_type", "Court Wallet", "fc_wallet_type", "yes");
        // Dev's food-court wallet holds 500.
        f.post("stub_food_court_customer", "food_court_uniqueid", "FC-7", "name", "Dev", "phone_no", "9833333333", "amount", "500");
        pay();
        // a food court outlet offers its wallet pay mode only
        assertTrue(waitFor(() -> shown(TokenPayDialog.class) != null));
        // Done is tapped without picking a mode.
        shown(TokenPayDialog.class).findViewById(R.id.btndone).performClick();
        assertTrue(waitFor(() -> shown(FoodCourtDialog.class) != null));
        FoodCourtDialog court = shown(FoodCourtDialog.class);
        court.etsearch.setText("9833333333");
        court.findViewById(R.id.btnsearch).performClick();
        assertTrue(waitFor(() -> court.findViewById(R.id.btncontinue).getVisibility() == View.VISIBLE));
        court.findViewById(R.id.btncontinue).performClick();
        JSONObject order = savedOrder();
        assertEquals(f.payMode("Court Wallet"), order.getString("pay_mode"));
        JsonObject sent = server.store().ofOutlet(Store.ORDERS, f.rid).get(0);
        assertEquals("FC-7", Store.str(sent, "food_court_uniqueid"));
        // 500 - 100 billed = 400, stored with two decimals.
        assertEquals("400.00", Store.str(server.store().find(CustomerRoutes.FOOD_COURT_CUSTOMERS, "phone_no", "9833333333"), "wallet_balance"));
    }
}
