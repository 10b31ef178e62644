package com.brileno.royalpos.localnetwork.multikitchen;

import static com.brileno.royalpos.OutletFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brileno.royalpos.OutletFixture;
import com.brileno.royalpos.R;
import com.brileno.royalpos.database.DBDishes;
import com.brileno.royalpos.database.DBMultiKitchenOrder;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.KitchenHelper;
import com.brileno.royalpos.model.DishPojo;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.services.KitchenService;
import com.brileno.royalpos.services.WaiterService;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.net.InetAddress;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import backend.BackendServer;

/**
 * The POS runs the local server (WaiterService, loopback:55555); a kitchen display joins it
 * from MultiKitchenActivity through KitchenService. A KOT the POS punches reaches the display's
 * "new" tab, is accepted, and served from the "in process" tab; the POS then holds it as served.
 */
@RunWith(RobolectricTestRunner.class)
public class MultiKitchenTest {
    final Application app = RuntimeEnvironment.getApplication();
    final String baseUrl = AppConst.BASE_URL;
    BackendServer server;
    ServiceController<WaiterService> pos;
    ServiceController<KitchenService> kitchen;
    ActivityController<MultiKitchenActivity> screen;
    Socket probe;
    String dishId;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(0);
        AppConst.BASE_URL = server.baseUrl();
        OutletFixture f = new OutletFixture(server).outlet("Kitchen Cafe");
        f.item("Paneer Tikka", "10");
        // the POS's menu, as its sync stores it
        for (JsonElement e : f.post("get_all_dish_modifier_new", "restaurant_id", f.rid).getAsJsonArray()) {
            DishPojo dish = new Gson().fromJson(e, DishPojo.class);
            new DBDishes(app).addDishes(dish);
            dishId = dish.getDishid();
        }
    }

    @After
    public void tearDown() throws Exception {
        if (screen != null) screen.pause().stop().destroy();
        if (kitchen != null) kitchen.destroy();
        if (pos != null) pos.destroy();
        if (probe != null) probe.close();
        M.pDialog = null;
        AppConst.BASE_URL = baseUrl;
        server.stop();
    }

    /** What the device's activity manager reports as running. */
    private void running(Class<?>... services) {
        List<ActivityManager.RunningServiceInfo> list = new ArrayList<>();
        for (Class<?> s : services) {
            ActivityManager.RunningServiceInfo i = new ActivityManager.RunningServiceInfo();
            i.service = new ComponentName(app, s);
            list.add(i);
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(list);
    }

    private static View card(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        rv.layout(0, 0, 1080, 4000);
        return rv.findViewHolderForAdapterPosition(0).itemView;
    }

    @Test
    public void kotFromThePosIsAcceptedAndServedOnTheKitchenDisplay() throws Exception {
        OutletFixture.awaitPortFree(55555);
        pos = Robolectric.buildService(WaiterService.class).create().startCommand(0, 1);
        running(WaiterService.class);
        for (int i = 0; i < 200 && probe == null; i++) {
            try {
                probe = new Socket(InetAddress.getLoopbackAddress(), 55555);
            } catch (java.io.IOException e) {
                Thread.sleep(25);
            }
        }
        assertNotNull("POS server listens", probe);

        // Kitchen display (a device with its own id on the Wi-Fi): join the POS by its address.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "kds-tablet-1");
        // its notification sound, which the display plays when a KOT arrives
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app,
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)), new ShadowMediaPlayer.MediaInfo(300, 0));
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        screen = Robolectric.buildActivity(MultiKitchenActivity.class).setup();
        MultiKitchenActivity kds = screen.get();
        assertEquals(View.VISIBLE, kds.findViewById(R.id.lljoin).getVisibility());
        ((EditText) kds.findViewById(R.id.etip)).setText("127.0.0.1");
        kds.findViewById(R.id.btnjoin).performClick();
        Intent[] start = new Intent[1];
        assertTrue(waitFor(() -> (start[0] = shadowOf(app).getNextStartedService()) != null));
        kitchen = Robolectric.buildService(KitchenService.class, start[0]).create();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, KitchenService.class), kitchen.get().onBind(start[0]));
        running(WaiterService.class, KitchenService.class);
        kitchen.startCommand(0, 1);
        assertTrue(waitFor(() -> kds.findViewById(R.id.llstatus).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, kds.findViewById(R.id.lljoin).getVisibility());
        // the display's connection reaches the POS on its own thread: the POS lists it once joined
        assertTrue(waitFor(() -> pos.get().connectedlist != null && !pos.get().connectedlist.isEmpty()));
        // and the display has the lists it asked for on joining (each reply travels on its own
        // thread, so an empty one still under way could land after the KOT's and blank the tab)
        assertTrue(waitFor(() -> kds.orderList != null && kds.processsOrderList != null && kds.historyOrderList != null));

        // The POS punches a take-away KOT, as its order screens do while the server runs.
        JSONObject kot = new JSONObject();
        kot.put("order_no", "12");
        kot.put("token", "12");
        kot.put("order_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        kot.put("order_type", "Take Away");
        kot.put("user_id", M.getWaiterid(app));
        kot.put("user_name", "asha");
        JSONObject line = new JSONObject();
        line.put("dishid", dishId);
        line.put("dishname", "Paneer Tikka");
        line.put("quantity", "2");
        kot.put("order", new JSONArray().put(line));
        new KitchenHelper(app, pos.get(), true).addToDb(kot.toString(), "takeaway");

        RecyclerView rv = kds.findViewById(R.id.rv);
        assertTrue(waitFor(() -> rv.getVisibility() == View.VISIBLE && rv.getAdapter() != null
                && rv.getAdapter().getItemCount() == 1));
        View order = card(rv);
        assertEquals("Token: 12", ((TextView) order.findViewById(R.id.tvtitle)).getText().toString());
        assertEquals(1, ((RecyclerView) order.findViewById(R.id.rvchild)).getAdapter().getItemCount());

        // Accept all: the order leaves "new" and is "in process".
        order.findViewById(R.id.tvacceptall).performClick();
        assertTrue(waitFor(() -> rv.getVisibility() == View.GONE));
        kds.findViewById(R.id.btnprocess).performClick();
        shadowOf(kds).clickMenuItem(R.id.item_refresh);
        assertTrue(waitFor(() -> rv.getVisibility() == View.VISIBLE && rv.getAdapter().getItemCount() == 1));

        // Serve all: nothing is left in process; the POS holds the order as served.
        card(rv).findViewById(R.id.tvservedall).performClick();
        assertTrue(waitFor(() -> rv.getVisibility() == View.GONE));
        DBMultiKitchenOrder posOrders = new DBMultiKitchenOrder(app);
        assertEquals(0, posOrders.getData().length());
        assertEquals(0, posOrders.getInProcess().length());
        assertEquals(1, posOrders.getHistory().length());
    }
}
