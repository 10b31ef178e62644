/*
 * Drives the salon's appointment, customer-package, KOT and FOC screens under Robolectric against
 * an in-process backend, checking what the backend stores after each tap. setUp starts the server,
 * points AppConst.BASE_URL at it, builds an outlet with the cashier PIN check and FOC switched on,
 * adds a service provider, and opens the cashier's counter. Each test then seeds data through
 * fixture posts or the app's own Retrofit interfaces, clicks through real activities (next() for
 * the one just started, dialog() for the one on top), and polls with waitFor until the stored
 * record or the view changes. Helpers build on each other: pendingDetail wraps openPending,
 * acceptedThenWithPriya wraps withPriya, and completedThenPay and the update flows hand results
 * back through result(). Static fields set by the app or by a test are cleared in tearDown so no
 * test sees another's leftovers.
 */
package com.brileno.royalpos.ordermaster;

import static com.brileno.royalpos.OutletFixture.dialog;
import static com.brileno.royalpos.OutletFixture.next;
import static com.brileno.royalpos.OutletFixture.row;
import static com.brileno.royalpos.OutletFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brileno.royalpos.AppointmentCompleteActivity;
import com.brileno.royalpos.AppointmentUpdateActivity;
import com.brileno.royalpos.CounterSaleTest;
import com.brileno.royalpos.CustPackActivity;
import com.brileno.royalpos.CustomerListActivity;
import com.brileno.royalpos.HomeActivity;
import com.brileno.royalpos.OutletFixture;
import com.brileno.royalpos.R;
import com.brileno.royalpos.database.DBDishes;
import com.brileno.royalpos.database.DBKP;
import com.brileno.royalpos.database.DBPaymentType;
import com.brileno.royalpos.dialog.TokenPayDialog;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.model.DishPojo;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.Order;
import com.brileno.royalpos.model.SendOrderPojo;
import com.brileno.royalpos.print.KitchenPrintActivity;
import com.brileno.royalpos.ui.chips.ChipCloud;
import com.brileno.royalpos.universalprinter.KitchenGlobals;
import com.brileno.royalpos.webservices.APIServiceHeader;
import com.brileno.royalpos.webservices.AppointmentAPI;
import com.brileno.royalpos.webservices.OrderAPI;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

import backend.BackendServer;
import backend.CustomerRoutes;
import backend.OrderHistoryRoutes;
import backend.Store;

/**
 * Appointments (booked at the counter, rescheduled, started, completed) and customer
 * packages (sold and taken at the counter), KOT list and cancelled-KOT report, FOC orders.
 */
@RunWith(RobolectricTestRunner.class)
public class KotFocAppointmentTest {
    /**
     * The backend of the current test; its store is read directly to check what each request left
     * behind.
     */
    BackendServer server;
    /**
     * Fixture for the outlet built in setUp; it holds the outlet's ids (rid, categoryId, waiterId)
     * and posts requests to the server.
     */
    OutletFixture f;
    /**
     * The counter screen opened in setUp; tests that change outlet settings reassign it after
     * logging in again.
     */
    HomeActivity home;

    @Before
    public void setUp() throws Exception {
        // Started first so its base URL can be set before any screen or API service is created;
        // every request the app makes below then reaches this server.
        server = BackendServer.start(0);
        AppConst.BASE_URL = server.baseUrl();
        // this device's id, which the cashier login sends
        Settings.Secure.putString(org.robolectric.RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "counter01");
        // check_pin_cashier is what makes cancelling an appointment ask for a PIN, and check_foc
        // enables the FOC order flow tested at the end.
        f = new OutletFixture(server).outlet("Rose Salon", "check_pin_cashier", "true", "check_foc", "true");
        // the salon's service provider, in the staff list the device keeps from its first download
        f.post("add_new_cashier", "restaurant_id", f.rid, "username", "priya", "full_name", "Priya", "password", "4321", "role", "Service Provider");
        // Opened after the outlet and staff exist, so the counter loads them.
        home = CounterSaleTest.cashierAtCounter();
    }

    @After
    public void tearDown() {
        // Stopped first, so no request still running in the app can change the store while static
        // state is reset.
        server.stop();
        // These statics outlive an activity; without clearing them the next test would start with
        // this one's KOT data, printer type or appointment.
        KitchenPrintOrderDetailFragment.kdata = null;
        // Reset to 0 because the KOT test switches it to 1 to send a reprint to a socket.
        KitchenGlobals.deviceType = 0;
        AppointmentUpdateActivity.order = null;
        AppointmentCompleteActivity.order = null;
    }

    @Test
    public void appointmentIsBookedRescheduledStartedAndCompleted() throws Exception {
        // A single service item priced 300, sold each, which hairCutAt10 books below.
        f.post("add_item", "restaurant_id", f.rid, "cuisine_id", f.categoryId, "dish_name", "Hair cut", "price", "300",
                "sold_by", "each", "item_type", "service");
        String itemId = "";
        // Each dish the server returns is saved to the local dish table; itemId ends up holding
        // the last dish's id, which the booking below uses.
        for (JsonElement e : f.post("get_all_dish_modifier_new", "restaurant_id", f.rid).getAsJsonArray()) {
            DishPojo d = new Gson().fromJson(e, DishPojo.class);
            new DBDishes(f.context).addDishes(d);     // as the app's sync stores the menu
            itemId = d.getDishid();
        }
        // booked as the order screen books it, for today 10:00
        SendOrderPojo p = hairCutAt10("501", itemId, Store.today());
        // Executed synchronously, so the appointment is stored before the list is opened.
        APIServiceHeader.createService(f.context, AppointmentAPI.class).bookAppointment(p).execute();
        // The waits below read fields of this same stored object, so they see each status change
        // the screens make.
        JsonObject stored = server.store().find(OrderHistoryRoutes.APPOINTMENTS, "order_no", "501");

        // The pending list is expected to hold exactly this one appointment.
        AppointmentDetailActivity detail = openPending();
        assertNotNull(detail);
        // Accept shows only after the detail's data arrives, so the click waits for it.
        assertTrue(waitFor(() -> detail.findViewById(R.id.btnaccept).isShown()));
        detail.findViewById(R.id.btnaccept).performClick();
        // After Accept the stored status becomes "1".
        assertTrue(waitFor(() -> "1".equals(Store.str(stored, "status"))));

        // reschedule to 11:00 (no service provider chosen: the plain time field)
        detail.findViewById(R.id.btnupdate).performClick();
        // Update starts the update screen; idle lets it finish loading before the time field is
        // tapped.
        AppointmentUpdateActivity update = next(AppointmentUpdateActivity.class);
        OutletFixture.idle();
        // With no provider chosen the plain time field is visible, and tapping it opens a
        // TimePickerDialog.
        update.findViewById(R.id.ettime).performClick();
        TimePickerDialog time = (TimePickerDialog) dialog();
        // 11:00 replaces the booked 10:00; the date stays today.
        time.updateTime(11, 0);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        update.findViewById(R.id.btncontinue).performClick();
        // The screen finishes once the server accepts the new time, so the stored start time is
        // checked only after that.
        assertTrue(waitFor(update::isFinishing));
        assertEquals(Store.today() + " 11:00:00", Store.str(stored, "appointment_start_time"));
        // The detail screen only refreshes when it receives the update screen's result, which
        // Robolectric does not deliver by itself.
        result(detail, update);

        // In process moves the stored status to "5".
        detail.findViewById(R.id.btninprocess).performClick();
        assertTrue(waitFor(() -> "5".equals(Store.str(stored, "status"))));

        // complete, then pay in cash
        Dialog pay = completedThenPay(detail);
        ((ChipCloud) pay.findViewById(R.id.chip_cloud)).setSelectedChip(0);
        pay.findViewById(R.id.btndone).performClick();
        // Paying the completed appointment sets status "3" and payment_status "paid".
        assertTrue(waitFor(() -> "3".equals(Store.str(stored, "status"))));
        assertEquals("paid", Store.str(stored, "payment_status"));
    }

    /** The rest of a part-paid appointment paid in cash: the change is on what is still due. */
    @Test
    public void partPaidAppointmentsChangeIsOnTheAmountDue() throws Exception {
        // 300 booked with 100 already paid in cash.
        JsonObject stored = partPaid("511");
        AppointmentDetailActivity detail = pendingDetail();
        detail.findViewById(R.id.btnaccept).performClick();
        // Each button appears only after the previous step's response, so every click waits for
        // the next button.
        assertTrue(waitFor(() -> detail.findViewById(R.id.btninprocess).isShown()));
        detail.findViewById(R.id.btninprocess).performClick();
        assertTrue(waitFor(() -> detail.findViewById(R.id.btnfinish).isShown()));
        Dialog pay = completedThenPay(detail);
        ChipCloud modes = pay.findViewById(R.id.chip_cloud);
        // Cash is found by its label, since the chip order depends on the outlet's payment types.
        modes.setSelectedChip(chipOf(modes, "Cash"));
        // 100 of 300 paid before: 250 handed over for the 200 due
        ((EditText) pay.findViewById(R.id.editText)).setText("250");
        pay.findViewById(R.id.btndone).performClick();
        assertTrue(waitFor(() -> "3".equals(Store.str(stored, "status"))));
        // Worked figure: 50, not 250 - 300 = -50, shows change is taken on what is still due.
        assertEquals(50.0, Double.parseDouble(Store.str(stored, "return_cash")), 0.001);
    }

    /** A part-paid appointment cancelled with its refund: the refund keeps the mode chosen for it. */
    @Test
    public void partPaidAppointmentsRefundKeepsItsMode() throws Exception {
        // Sets the outlet's PIN to 4321, then logs in and reopens the counter so the app holds the
        // new setting before the cancel asks for it.
        f.post("stub_outlet_settings", "restaurant_id", f.rid, "pin", "4321");
        f.login();
        home = CounterSaleTest.cashierAtCounter();
        JsonObject stored = partPaid("512");
        AppointmentDetailActivity detail = pendingDetail();
        detail.findViewById(R.id.btnaccept).performClick();
        assertTrue(waitFor(() -> detail.findViewById(R.id.btncancel).isShown()));
        detail.findViewById(R.id.btncancel).performClick();
        // Cancel first asks for a PIN because check_pin_cashier is on for this outlet.
        Dialog pin = dialog();
        assertTrue(pin instanceof com.brileno.royalpos.dialog.PinLoginDialog);
        OutletFixture.typePin(pin, "4321");       // the outlet's PIN
        // The PIN dialog is replaced by the cancel dialog once the PIN is accepted; waiting for
        // the top dialog to change avoids grabbing the PIN dialog again.
        assertTrue(waitFor(() -> dialog() != pin));
        Dialog cancel = dialog();
        ChipCloud modes = cancel.findViewById(R.id.cc_pt);
        // Refund modes load after the dialog shows, so Cash can only be picked once chips exist.
        assertTrue(waitFor(() -> modes.getChildCount() > 0));
        modes.setSelectedChip(chipOf(modes, "Cash"));
        cancel.findViewById(R.id.btnsubmit).performClick();
        // Cancelled appointments are stored with status "4".
        assertTrue(waitFor(() -> "4".equals(Store.str(stored, "status"))));
        // The refund equals the 100 paid beforehand, in the Cash mode chosen in the dialog rather
        // than some other mode.
        assertEquals(100.0, Double.parseDouble(Store.str(stored, "refund_amount")), 0.001);
        assertEquals(f.payMode("Cash"), Store.str(stored, "refund_amt_pay_mode"));
    }

    /** Hair cut booked on two lines: the detail shows each line with its own quantity and price. */
    @Test
    public void sameServiceOnTwoLinesShowsEachLineAsBooked() throws Exception {
        f.post("add_item", "restaurant_id", f.rid, "cuisine_id", f.categoryId, "dish_name", "Hair cut", "price", "300",
                "sold_by", "each", "item_type", "service");
        SendOrderPojo p = hairCutAt10("521", Store.str(server.store().find(Store.ITEMS, "dish_name", "Hair cut"), "id"), Store.today());
        // The same line object twice: two lines of one Hair cut each, not one line of two.
        p.setOrder(Arrays.asList(p.getOrder().get(0), p.getOrder().get(0)));
        APIServiceHeader.createService(f.context, AppointmentAPI.class).bookAppointment(p).execute();
        RecyclerView services = pendingDetail().findViewById(R.id.rvitem);
        // Both rows must read "1 X 300.00"; a row showing 2 X 300.00 or 600.00 would mean the
        // lines were merged.
        for (int i = 0; i < 2; i++) {
            assertEquals("1 X 300.00", ((TextView) row(services, i).findViewById(R.id.txtqty)).getText().toString());
            assertEquals("300.00", ((TextView) row(services, i).findViewById(R.id.txtprice)).getText().toString());
        }
    }

    /** Meera's Hair cut for 300 booked through the backend with 100 of it paid in cash beforehand. */
    private JsonObject partPaid(String no) throws Exception {
        f.post("add_item", "restaurant_id", f.rid, "cuisine_id", f.categoryId, "dish_name", "Hair cut", "price", "300",
                "sold_by", "each", "item_type", "service");
        // Looks the item up by name in the store, so it does not depend on which dishes the local
        // table holds.
        SendOrderPojo p = hairCutAt10(no, Store.str(server.store().find(Store.ITEMS, "dish_name", "Hair cut"), "id"), Store.today());
        // pay_mode and the part-payment fields are the form in which an appointment with an
        // advance is booked.
        p.setPay_mode("-2");
        p.setPart_payment_flag("yes");
        // One advance entry: 100 in the outlet's Cash mode, stamped now; the tests above work out
        // change and refund from it.
        p.setPart_payment_amt("[{\"payment_mode_text\":\"Cash\",\"payment_mode\":\"" + f.payMode("Cash")
                + "\",\"amount\":\"100\",\"paid_at\":\"" + Store.now() + "\"}]");
        APIServiceHeader.createService(f.context, AppointmentAPI.class).bookAppointment(p).execute();
        // Returned object is the stored appointment, whose fields the callers poll.
        return server.store().find(OrderHistoryRoutes.APPOINTMENTS, "order_no", no);
    }

    /** The only pending appointment, opened from the appointment list, once its Accept shows. */
    private static AppointmentDetailActivity pendingDetail() throws Exception {
        // Only returns once Accept is visible, so callers can click it straight away.
        AppointmentDetailActivity detail = openPending();
        assertTrue(waitFor(() -> detail.findViewById(R.id.btnaccept).isShown()));
        return detail;
    }

    /** The only pending appointment, opened from the appointment list. */
    private static AppointmentDetailActivity openPending() throws Exception {
        // Built and set up directly rather than from the drawer, which the pending-appointment
        // tests do not need.
        AppointmentListActivity list = Robolectric.buildActivity(AppointmentListActivity.class).setup().get();
        RecyclerView rv = list.findViewById(R.id.appointment_list);
        // The pending filter must be applied before the count check; the wait then expects exactly
        // one row, so a second pending appointment fails it.
        list.findViewById(R.id.btnpending).performClick();
        assertTrue(waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 1));
        // The row's inner layout carries the click handler that opens the detail.
        row(rv, 0).findViewById(R.id.ll).performClick();
        return next(AppointmentDetailActivity.class);
    }

    /** The detail's Finish, the complete screen continued and its result handed back: the pay dialog, once its modes show. */
    private static Dialog completedThenPay(AppointmentDetailActivity detail) throws Exception {
        // Finish starts the complete screen; Continue there finishes it with a result.
        detail.findViewById(R.id.btnfinish).performClick();
        AppointmentCompleteActivity complete = next(AppointmentCompleteActivity.class);
        complete.findViewById(R.id.btncontinue).performClick();
        assertTrue(waitFor(complete::isFinishing));
        // Without handing the result back the detail never shows the pay dialog.
        result(detail, complete);
        Dialog pay = dialog();
        ChipCloud modes = pay.findViewById(R.id.chip_cloud);
        // The dialog is returned only once payment-mode chips exist, so callers can select one by
        // index.
        assertTrue(waitFor(() -> modes.getChildCount() > 0));
        return pay;
    }

    /**
     * Index of the first chip whose text equals the label exactly; if no chip matches, the
     * AssertionError names the missing label so the test fails clearly.
     */
    private static int chipOf(ChipCloud chips, String label) {
        for (int i = 0; i < chips.getChildCount(); i++)
            if (label.equals(((TextView) chips.getChildAt(i)).getText().toString())) return i;
        throw new AssertionError(label + " not offered");
    }

    /** A salon's service provider is offered for its appointments, not as a cashier at the counter. */
    @Test
    public void serviceProviderIsNotACashier() throws Exception {
        // Switches the outlet to type 4 and logs in again so the app picks up the change.
        f.post("stub_outlet_settings", "restaurant_id", f.rid, "type_of_business", "4");
        f.login();
        com.brileno.royalpos.MainActivity main = next(com.brileno.royalpos.MainActivity.class);
        // Start order from the main menu leads to the waiter list the cashier picks from.
        OutletFixture.rowWithText(main.findViewById(R.id.rvmenu), R.id.title, main.getString(R.string.item_start_order)).findViewById(R.id.llrow).performClick();
        RecyclerView rv = next(com.brileno.royalpos.WaiterListActivity.class).findViewById(R.id.rvwaiter);
        // Asha is the fixture's own waiter and must be offered; rowWithText yields null when no
        // row matches, which is what Priya must give.
        assertNotNull(OutletFixture.rowWithText(rv, R.id.tvnm, "Asha"));
        assertEquals(null, OutletFixture.rowWithText(rv, R.id.tvnm, "Priya"));
    }

    /** Once Priya takes an appointment at 10:00, that time isn't offered again for her. */
    @Test
    public void providersTakenTimeIsNotOfferedAgain() throws Exception {
        // Salon outlet with Hair cut (30 minutes), Facial and Meera as a customer.
        HomeActivity home = salonCounter();
        customer(home, R.id.rbappointment);
        tap(home, "Hair cut");
        // Paying an appointment order asks for the date first, then the time.
        home.findViewById(R.id.btnpay).performClick();
        DatePickerDialog date = (DatePickerDialog) dialog();
        Calendar day = Calendar.getInstance();
        // Tomorrow, so today's passed hours cannot limit the booking.
        day.add(Calendar.DAY_OF_MONTH, 1);
        date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        OutletFixture.idle();
        ((TimePickerDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Exactly one appointment stored before moving on to the customer's list.
        assertTrue(waitFor(() -> server.store().list(OrderHistoryRoutes.APPOINTMENTS).size() == 1));
        CustomerListActivity customers = OutletFixture.drawer(home, R.string.item_customer, CustomerListActivity.class);
        RecyclerView rvc = customers.findViewById(R.id.rvcust);
        assertTrue(waitFor(() -> rvc.getAdapter() != null && rvc.getAdapter().getItemCount() == 1));
        // The customer row's appointment link opens that customer's appointments.
        row(rvc, 0).findViewById(R.id.tvappointment).performClick();
        RecyclerView rv = next(CustAppointmentListActivity.class).findViewById(R.id.rvappointments);
        assertTrue(waitFor(() -> rv.getAdapter().getItemCount() == 1));
        row(rv, 0).findViewById(R.id.ll).performClick();
        AppointmentDetailActivity detail = next(AppointmentDetailActivity.class);
        // Priya takes it at 10:00
        ChipCloud slots = acceptedThenWithPriya(detail);
        // 10:00's position among Priya's free slots, taken before it is booked.
        int at10 = slotAt10(slots);
        slots.setSelectedChip(at10);
        // The chip cloud lives on the update screen, so its context is that activity.
        AppointmentUpdateActivity update = (AppointmentUpdateActivity) slots.getContext();
        update.findViewById(R.id.btncontinue).performClick();
        assertTrue(waitFor(update::isFinishing));
        // Handing the result back lets the detail refresh before Update is opened again.
        result(detail, update);
        // her slots now start after it
        ChipCloud again = withPriya(detail);
        // The chip at 10:00's old position now reads 10:30, so 10:00 is no longer offered for her.
        assertEquals("10:30:00", ((TextView) again.getChildAt(at10)).getText().toString());
    }

    /** Priya's 10:00 picked for today, then the date moved to tomorrow, when she has 10:00 taken: the time has to be picked again. */
    @Test
    public void timePickedBeforeTheDateChangesMustBePickedAgain() throws Exception {
        f.post("add_item", "restaurant_id", f.rid, "cuisine_id", f.categoryId, "dish_name", "Hair cut", "price", "300",
                "sold_by", "each", "item_type", "service");
        for (JsonElement e : f.post("get_all_dish_modifier_new", "restaurant_id", f.rid).getAsJsonArray())
            new DBDishes(f.context).addDishes(new Gson().fromJson(e, DishPojo.class));     // as the app's sync stores the menu
        // Priya's member id, so appointment 601 can be booked in her name.
        String priya = Store.str(server.store().find(Store.MEMBERS, "full_name", "Priya"), "id");
        // Locale.US keeps the date digits in the form the booking strings use.
        java.text.SimpleDateFormat ymd = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US);
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 1);
        String tomorrow = ymd.format(day.getTime());
        // Tomorrow at 10:00 taken by Priya; today's 602 is booked for the fixture's waiter, so
        // Priya is free today at 10:00.
        book("601", tomorrow, priya);
        book("602", Store.today(), f.waiterId);

        AppointmentListActivity list = Robolectric.buildActivity(AppointmentListActivity.class).setup().get();
        RecyclerView rv = list.findViewById(R.id.appointment_list);
        list.findViewById(R.id.btnpending).performClick();
        // Two appointments are pending, so the row is found by its order number rather than by
        // position.
        assertTrue(waitFor(() -> rv.getAdapter() != null && OutletFixture.rowWithText(rv, R.id.tvorderid, "602") != null));
        OutletFixture.rowWithText(rv, R.id.tvorderid, "602").findViewById(R.id.ll).performClick();
        AppointmentDetailActivity detail = next(AppointmentDetailActivity.class);
        // Priya's slots for today, where 10:00 is still free and gets picked.
        ChipCloud slots = acceptedThenWithPriya(detail);
        int at10 = slotAt10(slots);
        slots.setSelectedChip(at10);
        AppointmentUpdateActivity update = (AppointmentUpdateActivity) slots.getContext();
        // Moving the date to tomorrow reloads her slots for that day.
        update.findViewById(R.id.etdate).performClick();
        DatePickerDialog date = (DatePickerDialog) dialog();
        date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A final copy so the lambda below can read the index.
        final int taken = at10;
        // The same position reads 10:30 once tomorrow's slots arrive, since her 10:00 is taken
        // there.
        assertTrue(waitFor(() -> "10:30:00".equals(((TextView) slots.getChildAt(taken)).getText().toString())));
        update.findViewById(R.id.btncontinue).performClick();
        // Continue must reject the save: the 10:00 picked for today was dropped with the date
        // change, so the time field carries the empty-time error.
        assertEquals(update.getString(R.string.empty_appointment_time), String.valueOf(((EditText) update.findViewById(R.id.ettime)).getError()));
    }

    /** Meera's appointment for one Hair cut (this dish id) at 10:00 to 10:30 on the given day, as the order screen books it. */
    private SendOrderPojo hairCutAt10(String no, String itemId, String day) throws Exception {
        // The base order comes from OrderHistoryTest with Cash and 300.00; its lines and times are
        // replaced below.
        SendOrderPojo p = OrderHistoryTest.order(f, no, "Cash", "300.00");
        Order line = new Order();
        line.setDishid(itemId);
        line.setDish_name("Hair cut");
        line.setQuantity("1");
        line.setPrice("300.00");
        line.setPrice_per_dish("300.00");
        // The line status is set to "2" as the order screen sets it for these lines.
        line.setStatus("2");
        p.setOrder(Collections.singletonList(line));
        p.setCust_name("Meera");
        // Start and end are the given day's 10:00 and 10:30, in the date-time form the backend
        // stores.
        p.setOrder_time(day + " 10:00:00");
        p.setEnd_time(day + " 10:30:00");
        return p;
    }

    /** An appointment for Hair cut at 10:00 on the given day, booked through the backend for the given member. */
    private void book(String no, String day, String userId) throws Exception {
        SendOrderPojo p = hairCutAt10(no, Store.str(server.store().find(Store.ITEMS, "dish_name", "Hair cut"), "id"), day);
        // The member the appointment is booked for, which decides whose slots it takes.
        p.setUser_id(userId);
        APIServiceHeader.createService(f.context, AppointmentAPI.class).bookAppointment(p).execute();
    }

    /** The detail's Accept, once shown, then its Update with Priya: her free times. */
    private static ChipCloud acceptedThenWithPriya(AppointmentDetailActivity detail) throws Exception {
        // Update only shows after Accept's response, so both clicks wait for their buttons.
        assertTrue(waitFor(() -> detail.findViewById(R.id.btnaccept).isShown()));
        detail.findViewById(R.id.btnaccept).performClick();
        assertTrue(waitFor(() -> detail.findViewById(R.id.btnupdate).isShown()));
        return withPriya(detail);
    }

    /** Where the 10:00 slot stands among the slots. */
    private static int slotAt10(ChipCloud slots) {
        // Counts up from the first chip until one reads 10:00:00; with no such chip the scan runs
        // past the last one and ends in an exception.
        int at10 = 0;
        while (!"10:00:00".equals(((TextView) slots.getChildAt(at10)).getText().toString())) at10++;
        return at10;
    }

    /** The detail's Update, Priya chosen as the provider: her free times. */
    private static ChipCloud withPriya(AppointmentDetailActivity detail) throws Exception {
        detail.findViewById(R.id.btnupdate).performClick();
        AppointmentUpdateActivity update = next(AppointmentUpdateActivity.class);
        // Idle lets the screen build its service rows and spinners before they are searched.
        OutletFixture.idle();
        // the screen's own provider spinner (each service row holds a hidden one of the same id)
        android.view.ViewGroup box = (android.view.ViewGroup) update.findViewById(R.id.llitems).getParent();
        android.widget.Spinner providers = null;
        for (int i = 0; i < box.getChildCount(); i++)
            if (box.getChildAt(i) instanceof android.widget.Spinner) providers = (android.widget.Spinner) box.getChildAt(i);
        // Two entries are expected, with Priya at index 1.
        assertEquals(2, providers.getCount());
        providers.setSelection(1);
        OutletFixture.idle();
        ChipCloud slots = update.findViewById(R.id.cc_tm);
        // the box shows at once; its chips come with the server's answer
        assertTrue(waitFor(() -> slots.isShown() && slots.getChildCount() > 0));
        assertTrue(!update.findViewById(R.id.ettime).isShown());     // the plain time field goes with its box
        return slots;
    }

    /**
     * Meera's phone; the customer lookups and the bill fields use it to tie bookings and packages
     * to her.
     */
    static final String PHONE = "9811100001";

    /**
     * A salon (service outlet, type 4, switched in the vendor's panel) with two services and a
     * package of them, its customer Meera, and the cashier at the counter.
     */
    private HomeActivity salonCounter() throws Exception {
        // Type 4 makes the outlet a service outlet; logging in again loads that setting.
        f.post("stub_outlet_settings", "restaurant_id", f.rid, "type_of_business", "4");
        f.login();
        f.post("add_item", "restaurant_id", f.rid, "cuisine_id", f.categoryId, "dish_name", "Hair cut", "price", "300",
                "sold_by", "each", "item_type", "service", "service_duration", "30");
        f.post("add_item", "restaurant_id", f.rid, "cuisine_id", f.categoryId, "dish_name", "Facial", "price", "500",
                "sold_by", "each", "item_type", "service", "service_duration", "40", "buffer_duration", "5");
        String cut = Store.str(server.store().find(Store.ITEMS, "dish_name", "Hair cut"), "id");
        String facial = Store.str(server.store().find(Store.ITEMS, "dish_name", "Facial"), "id");
        // Glow pack costs 1500 and holds 3 Hair cuts and 2 Facials, by the ids just looked up.
        f.post("add_item", "restaurant_id", f.rid, "cuisine_id", f.categoryId, "dish_name", "Glow pack", "price", "1500",
                "sold_by", "each", "item_type", "package", "package_item", "[{\"item_id\":\"" + cut + "\",\"item_name\":\"Hair cut\",\"qty\":\"3\"},"
                        + "{\"item_id\":\"" + facial + "\",\"item_name\":\"Facial\",\"qty\":\"2\"}]");
        f.post("add_customer", "outlet_id", f.rid, "name", "Meera", "phone_no", PHONE);
        // The cart lists are static, so lines left by an earlier screen would otherwise appear on
        // this counter's bill.
        AppConst.dishorederlist.clear();
        AppConst.selidlist.clear();
        // The counter is reopened after the new items and settings exist, and stored in the field
        // too.
        return home = CounterSaleTest.cashierAtCounter();
    }

    private static void tap(HomeActivity home, String dish) {
        // The dish tile is found by its name; the assert reports the dish name when it is missing.
        View tile = OutletFixture.rowWithText(home.findViewById(R.id.rvdish), R.id.tvdishname, dish);
        assertNotNull(dish, tile);
        // The add control on the tile puts the dish in the cart; idle lets the cart update before
        // the next step.
        tile.findViewById(R.id.lladd).performClick();
        OutletFixture.idle();
    }

    /** The customer typed into the bill, then the order type chosen on the heading. */
    private static void customer(HomeActivity home, int orderType) {
        ((EditText) home.findViewById(R.id.etcustname)).setText("Meera");
        ((EditText) home.findViewById(R.id.etcustphone)).setText(PHONE);
        // Tapping the heading opens the order-type dialog, whose radio button chooses appointment
        // or normal order.
        home.findViewById(R.id.tvheading).performClick();
        dialog().findViewById(orderType).performClick();
        OutletFixture.idle();
    }

    @Test
    public void appointmentForTwoServicesIsBookedAtTheCounterAndListed() throws Exception {
        // The salon setup from salonCounter, where the two services' durations matter for the end
        // time.
        HomeActivity home = salonCounter();
        customer(home, R.id.rbappointment);
        tap(home, "Hair cut");
        tap(home, "Facial");
        // Paying an appointment order asks for the date, then the time.
        home.findViewById(R.id.btnpay).performClick();
        // tomorrow at 10:00
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 1);
        DatePickerDialog date = (DatePickerDialog) dialog();
        date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        OutletFixture.idle();
        TimePickerDialog time = (TimePickerDialog) dialog();
        // 10:00 tomorrow is the start the stored appointment must carry.
        time.updateTime(10, 0);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> server.store().list(OrderHistoryRoutes.APPOINTMENTS).size() == 1));
        JsonObject booked = server.store().list(OrderHistoryRoutes.APPOINTMENTS).get(0);
        String tomorrow = new java.text.SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
        assertEquals(tomorrow + " 10:00:00", Store.str(booked, "appointment_start_time"));
        // End time is the start plus each service and buffer: 10:00 + 30 (Hair cut) + 40 + 5
        // (Facial) = 11:15.
        assertEquals(tomorrow + " 11:15:00", Store.str(booked, "appointment_end_time"));
        // Both services are stored as two lines of the one appointment, with status "6" as booked
        // at the counter.
        assertEquals(2, booked.getAsJsonArray("order").size());
        assertEquals("6", Store.str(booked, "status"));
        // The cart empties once the booking is saved.
        assertTrue(waitFor(() -> AppConst.dishorederlist.isEmpty()));

        // listed with the customer's appointments
        CustomerListActivity customers = OutletFixture.drawer(home, R.string.item_customer, CustomerListActivity.class);
        RecyclerView rvc = customers.findViewById(R.id.rvcust);
        assertTrue(waitFor(() -> rvc.getAdapter() != null && rvc.getAdapter().getItemCount() == 1));
        row(rvc, 0).findViewById(R.id.tvappointment).performClick();
        CustAppointmentListActivity list = next(CustAppointmentListActivity.class);
        RecyclerView rv = list.findViewById(R.id.rvappointments);
        assertTrue(waitFor(() -> rv.getAdapter().getItemCount() == 1));
        assertEquals(Store.str(booked, "order_no"), ((TextView) row(rv, 0).findViewById(R.id.tvorderid)).getText().toString());
        // its detail lists the services, with no comment line where none was written
        row(rv, 0).findViewById(R.id.ll).performClick();
        AppointmentDetailActivity detail = next(AppointmentDetailActivity.class);
        RecyclerView services = detail.findViewById(R.id.rvitem);
        // The services list is checked only after both Accept and the adapter are there, so its
        // rows exist.
        assertTrue(waitFor(() -> detail.findViewById(R.id.btnaccept).isShown() && services.getAdapter() != null));
        View cut = row(services, 0);
        assertEquals("Hair cut", ((TextView) cut.findViewById(R.id.txtdishname)).getText().toString());
        // No comment was written for the line, so its comment view must stay hidden.
        assertTrue(!cut.findViewById(R.id.tvcmt).isShown());
    }

    /** A customer's appointments are her outlet's: one booked for her phone at the brand's other outlet isn't listed. */
    @Test
    public void customerAppointmentsAreTheOutletsOwn() throws Exception {
        f.post("stub_outlet_settings", "restaurant_id", f.rid, "type_of_business", "4");
        f.login();
        // A second outlet of the same brand, whose id the loop below books against.
        String branch = f.post("stub_add_outlet", "restaurant_id", f.rid, "name", "Rose Salon Two",
                "username", "two@rose.test", "password", "pw2").getAsJsonObject().get("id").getAsString();
        f.post("add_customer", "outlet_id", f.rid, "name", "Meera", "phone_no", PHONE);
        // One appointment per outlet for the same phone: order 11 here and 22 at the branch.
        for (String[] b : new String[][]{{f.rid, "11"}, {branch, "22"}}) {
            JsonObject o = new JsonObject();
            o.addProperty("restaurant_id", b[0]);
            o.addProperty("order_no", b[1]);
            o.addProperty("cust_phone", PHONE);
            f.postJson("book_appointment", o);
        }
        CustomerListActivity customers = OutletFixture.drawer(home, R.string.item_customer, CustomerListActivity.class);
        RecyclerView rvc = customers.findViewById(R.id.rvcust);
        assertTrue(waitFor(() -> rvc.getAdapter() != null && rvc.getAdapter().getItemCount() == 1));
        row(rvc, 0).findViewById(R.id.tvappointment).performClick();
        RecyclerView rv = next(CustAppointmentListActivity.class).findViewById(R.id.rvappointments);
        // Waits for rows to arrive first, so the exact count is not read before the list loads.
        assertTrue(waitFor(() -> rv.getAdapter().getItemCount() > 0));
        assertEquals(1, rv.getAdapter().getItemCount());
        // The single row is order 11, this outlet's own booking.
        assertEquals("11", ((TextView) row(rv, 0).findViewById(R.id.tvorderid)).getText().toString());
    }

    @Test
    public void customerPackageIsSoldAndItsServiceTakenAtTheCounter() throws Exception {
        HomeActivity home = salonCounter();
        // the package sold to Meera
        ((EditText) home.findViewById(R.id.etcustname)).setText("Meera");
        ((EditText) home.findViewById(R.id.etcustphone)).setText(PHONE);
        // Tapping a package item opens a dialog whose add button puts the package in the cart.
        tap(home, "Glow pack");
        dialog().findViewById(R.id.custadd).performClick();
        OutletFixture.idle();
        home.findViewById(R.id.btnpay).performClick();
        TokenPayDialog pay = null;
        // The pay dialog is found among all dialogs shown, by type and by still showing.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof TokenPayDialog && d.isShowing()) pay = (TokenPayDialog) d;
        int cash = 0;
        while (!"Cash".equalsIgnoreCase(new DBPaymentType(f.context).getPaymenttype().get(cash).getType())) cash++;
        ((ChipCloud) pay.findViewById(R.id.chip_cloud)).setSelectedChip(cash);
        ((EditText) pay.findViewById(R.id.editText)).setText("1500");
        pay.findViewById(R.id.btndone).performClick();
        // The package sale is stored as an ordinary order of this outlet.
        assertTrue(waitFor(() -> server.store().ofOutlet(Store.ORDERS, f.rid).size() == 1));
        String custId = Store.str(server.store().find(CustomerRoutes.CUSTOMERS, "phone_no", PHONE), "id");

        // Meera back for a hair cut: her package is offered and the service taken from it
        customer(home, R.id.rbnormal);
        CustPackActivity packs = next(CustPackActivity.class);
        assertNotNull(packs);
        LinearLayout cards = packs.findViewById(R.id.llpacks);
        // One card for her one package.
        assertEquals(1, cards.getChildCount());
        // the card lists the package's services, without empty name or summary rows
        assertEquals(null, cards.getChildAt(0).findViewById(R.id.tvsummary));
        cards.getChildAt(0).performClick();
        Dialog take = dialog();
        ((LinearLayout) take.findViewById(R.id.llitems)).getChildAt(0).findViewById(R.id.cb).performClick();
        take.findViewById(R.id.custadd).performClick();
        OutletFixture.idle();
        // Taking the service puts exactly one line in the cart.
        assertEquals(1, AppConst.dishorederlist.size());
        home.findViewById(R.id.btnpay).performClick();
        // The service taken from the package is stored as an appointment whose line carries the
        // package's id.
        assertTrue(waitFor(() -> server.store().list(OrderHistoryRoutes.APPOINTMENTS).size() == 1));
        JsonObject line = server.store().list(OrderHistoryRoutes.APPOINTMENTS).get(0).getAsJsonArray("order").get(0).getAsJsonObject();
        assertEquals(Store.str(server.store().find(Store.ITEMS, "dish_name", "Glow pack"), "id"), Store.str(line, "pack_id"));
        JsonObject cut = f.post("get_customer_current_package", "cust_id", custId).getAsJsonArray().get(0).getAsJsonObject()
                .getAsJsonArray("package_item").get(0).getAsJsonObject();
        assertEquals("Hair cut", Store.str(cut, "item_name"));
        // Of the package's 3 Hair cuts, 1 is now used and 3 - 1 = 2 remain.
        assertEquals("1", Store.str(cut, "used_qty"));
        assertEquals("2", Store.str(cut, "remaining_qty"));

        // the package shows in her package history, from the customer list
        CustomerListActivity customers = OutletFixture.drawer(home, R.string.item_customer, CustomerListActivity.class);
        RecyclerView rvc = customers.findViewById(R.id.rvcust);
        assertTrue(waitFor(() -> rvc.getAdapter() != null && rvc.getAdapter().getItemCount() == 1));
        // The customer row's package link opens her package history.
        row(rvc, 0).findViewById(R.id.tvpackage).performClick();
        CustPackageListActivity history = next(CustPackageListActivity.class);
        RecyclerView rvp = history.findViewById(R.id.rvpackage);
        assertTrue(waitFor(() -> rvp.getAdapter() != null && rvp.getAdapter().getItemCount() == 1));
        View packRow = row(rvp, 0);
        assertEquals("Glow pack", ((TextView) packRow.findViewById(R.id.tvname)).getText().toString());
        assertEquals("Hair cut", ((TextView) row(packRow.findViewById(R.id.rvdata), 0).findViewById(R.id.tvitem)).getText().toString());
    }

    /** Hands a finished screen's result back to the detail screen that started it. */
    private static void result(Activity starter, Activity finished) {
        // Robolectric does not pass a finished activity's result to the one that started it; this
        // delivers the finished screen's result code and intent to the starter.
        shadowOf(starter).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
    }

    @Test
    public void kotIsListedAndReprintedAndCancelledKotIsReported() throws Exception {
        // a KOT as the order screen keeps it
        new DBKP(f.context).addData("601", Store.now(),
                "{\"token\":\"601\",\"order_no\":\"601\",\"item\":[{\"qty\":\"2\",\"name\":\"Masala tea\"}]}");
        // Kitchen printing has to be on for the reprint to send anything.
        M.setKitchenPrinter(true, f.context);
        AtomicInteger bytes = new AtomicInteger();
        // A socket on a free loopback port stands in for the network printer; try-with-resources
        // closes it when the test ends.
        try (ServerSocket printer = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
            // Accepts one connection and counts every byte read until the stream ends; errors are
            // ignored because only the count is checked.
            Thread t = new Thread(() -> {
                try (Socket s = printer.accept(); InputStream in = s.getInputStream()) {
                    byte[] buf = new byte[4096];
                    int n;
                    while ((n = in.read(buf)) > 0) bytes.addAndGet(n);
                } catch (Exception ignored) {
                }
            });
            // Daemon, so a print that never connects does not keep the test run alive.
            t.setDaemon(true);
            t.start();
            // Type 1 with this IP and port, saved to the default preferences so the print screen
            // reads them.
            KitchenGlobals.deviceType = 1;
            KitchenGlobals.deviceIP = "127.0.0.1";
            KitchenGlobals.devicePort = printer.getLocalPort();
            KitchenGlobals.savePreferences(PreferenceManager.getDefaultSharedPreferences(f.context));

            KitchenPrintOrderListActivity list = OutletFixture.drawer(home, R.string.item_kot, KitchenPrintOrderListActivity.class);
            RecyclerView rv = list.findViewById(R.id.kitchenprintorderactivity_list);
            // Only the KOT stored above is listed.
            assertEquals(1, rv.getAdapter().getItemCount());
            row(rv, 0).findViewById(R.id.ll).performClick();
            KitchenPrintOrderDetailActivity detail = next(KitchenPrintOrderDetailActivity.class);
            assertEquals("601", ((TextView) detail.findViewById(R.id.tvorderno)).getText().toString());
            detail.findViewById(R.id.btnprint).performClick();
            KitchenPrintActivity job = next(KitchenPrintActivity.class);
            // The print job's text holds the line as quantity, " X " and name: "2 X Masala tea".
            assertTrue(job.getIntent().getStringExtra(Intent.EXTRA_TEXT).contains("2 X Masala tea"));
            // Bytes reaching the socket show the job was actually sent to the printer.
            assertTrue(waitFor(() -> bytes.get() > 0));

            // a dine-in item cancelled after its KOT went to the kitchen
            f.post("add_section", "restaurant_id", f.rid, "name", "Hall");
            String sid = f.post("get_all_section", "restaurant_id", f.rid).getAsJsonArray().get(0).getAsJsonObject().get("id").getAsString();
            f.post("add_table", "restaurant_id", f.rid, "name", "T1", "section_id", sid);
            String tid = f.post("get_alltables", "restaurant_id", f.rid).getAsJsonArray().get(0).getAsJsonObject().get("id").getAsString();
            String oid = f.post("start_new_order", "restaurant_id", f.rid, "table_id", tid, "user_id", f.waiterId)
                    .getAsJsonObject().get("orderid").getAsString();
            // One Lassi line for 60, sent as the update that puts it on the table's order.
            JsonObject upd = new Gson().fromJson("{\"order\":[{\"dishid\":\"9\",\"dish_name\":\"Lassi\",\"quantity\":\"1\",\"price\":\"60\"}]}", JsonObject.class);
            upd.addProperty("restaurant_id", f.rid);
            upd.addProperty("orderid", oid);
            f.postJson("finedine_update_order", upd);
            String lineId = f.post("finedine_get_order_by_orderid", "restaurant_id", f.rid, "orderid", oid).getAsJsonObject()
                    .getAsJsonArray("order_detail").get(0).getAsJsonObject().get("orderdetailid").getAsString();
            // The line is cancelled by its detail id after it was sent to the kitchen.
            f.post("finedine_cancel_dish", "restaurant_id", f.rid, "orderdetailid", lineId);
            // the table's bill is then paid: the cancelled line stays in the list
            upd.remove("order");
            f.postJson("finedine_finish_order", upd);

            list.findViewById(R.id.btncancelkot).performClick();
            CancelKOTActivity report = next(CancelKOTActivity.class);
            RecyclerView rvk = report.findViewById(R.id.rvlist);
            assertTrue(waitFor(() -> rvk.getAdapter() != null && rvk.getAdapter().getItemCount() == 1));
            // The report row shows the quantity, "X" and name without spaces: "1XLassi".
            assertEquals("1XLassi", ((TextView) row(rvk, 0).findViewById(R.id.tvtext)).getText().toString());
        }
    }

    @Test
    public void focOrdersAreListedOpenedAndShowTheApproversDecision() throws Exception {
        OrderAPI api = APIServiceHeader.createService(f.context, OrderAPI.class);
        // Two FOC orders: 701 for 80.00 and 702 for 50.00.
        api.sendFOCOrder(OrderHistoryTest.order(f, "701", "Cash", "80.00")).execute();
        api.sendFOCOrder(OrderHistoryTest.order(f, "702", "Cash", "50.00")).execute();

        FOCOrderListActivity list = OutletFixture.drawer(home, R.string.item_foc_order, FOCOrderListActivity.class);
        RecyclerView rv = list.findViewById(R.id.rvorder);
        assertTrue(waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 2));
        // A new FOC order shows as PENDING until the approver decides.
        assertEquals("PENDING", ((TextView) row(rv, 0).findViewById(R.id.tvordertype)).getText().toString());
        row(rv, 0).findViewById(R.id.ll).performClick();
        FOCOrderDetailActivity detail = next(FOCOrderDetailActivity.class);
        assertNotNull(detail);
        TextView grand = detail.findViewById(R.id.tvgrand);
        // The grand total fills in after the detail's data arrives, so it is awaited before the
        // labelled text is checked.
        assertTrue(waitFor(() -> grand.getText().toString().trim().equals("80.00")));
        assertEquals(detail.getString(R.string.lbl_grand_total) + " 80.00", OrderHistoryTest.rowText(grand));

        // the approver accepts one and rejects the other (FOCListAdapter's request)
        for (JsonObject o : server.store().list(OrderHistoryRoutes.FOC_ORDERS))
            f.post("foc_order_approve_reject", "restaurant_id", f.rid, "rest_unique_id", f.runique,
                    "order_id", Store.str(o, "id"), "status", "701".equals(Store.str(o, "order_no")) ? "accept" : "reject");
        // The list only shows the decisions after its refresh menu item reloads it.
        shadowOf(list).clickMenuItem(R.id.item_refresh);
        assertTrue(waitFor(() -> "APPROVED".equals(((TextView) row(rv, 0).findViewById(R.id.tvordertype)).getText().toString())));
        assertEquals("REJECTED", ((TextView) row(rv, 1).findViewById(R.id.tvordertype)).getText().toString());
        // The accepted FOC order is also stored as an ordinary order.
        assertNotNull(server.store().find(Store.ORDERS, "order_no", "701"));
    }
}
