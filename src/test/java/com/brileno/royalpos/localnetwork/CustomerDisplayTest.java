package com.brileno.royalpos.localnetwork;

import static com.brileno.royalpos.OutletFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.collection.ArraySet;

import com.adroitandroid.near.connect.NearConnect;
import com.adroitandroid.near.model.Host;
import com.brileno.royalpos.OutletFixture;
import com.brileno.royalpos.R;
import com.brileno.royalpos.helper.AppConst;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import backend.BackendServer;

/**
 * J32: the customer display is paired with the POS from its connect button, then shows the cart
 * the POS sends to it over the local network (here loopback), and the welcome panel on "clear".
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerDisplayTest {
    BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(0);
        AppConst.BASE_URL = server.baseUrl();
        new OutletFixture(server).outlet("Display Cafe");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static final NearConnect.Listener QUIET = new NearConnect.Listener() {
        public void onReceive(byte[] bytes, Host sender) { }
        public void onSendComplete(long jobId) { }
        public void onSendFailure(Throwable e, long jobId) { }
        public void onStartListenFailure(Throwable e) { }
    };

    @Test
    public void displayShowsTheCartThePosSends() throws Exception {
        CDSActivity cds = Robolectric.buildActivity(CDSActivity.class).setup().get();
        cds.findViewById(R.id.tvconnect).performClick();
        ShadowActivity.IntentForResult pairing = shadowOf(cds).getNextStartedActivityForResult();
        assertEquals(NearMainActivity.class.getName(), pairing.intent.getComponent().getClassName());
        Host pos = new Host("Counter POS", "127.0.0.1", 1);
        shadowOf(cds).receiveResult(pairing.intent, Activity.RESULT_OK, new Intent().putExtra("sender_name", pos));
        assertEquals("Counter POS", ((TextView) cds.findViewById(R.id.tvconnect)).getText().toString());

        Host display = new Host("Display", "127.0.0.1", NearConnect.localPort());
        ArraySet<Host> peers = new ArraySet<>();
        peers.add(display);
        NearConnect posLink = new NearConnect.Builder().forPeers(peers).setContext(cds)
                .setListener(QUIET, Looper.getMainLooper()).build();
        String cart = "{\"sub_total\":\"200.00\",\"grand_total\":\"210.00\","
                + "\"data\":[{\"dishnm\":\"Masala Dosa\",\"pref\":\"\",\"qty\":\"2\",\"price\":\"200.00\"}],"
                + "\"tax\":[{\"tax_text\":\"GST\",\"tax_per\":\"5\",\"tax_val\":\"10.00\"}]}";
        posLink.send((CDSActivity.MSG_PREFIX + cart).getBytes(), display);

        LinearLayout items = cds.findViewById(R.id.llitem);
        assertTrue(waitFor(() -> items.getChildCount() == 1));
        assertEquals("Masala Dosa", ((TextView) items.getChildAt(0).findViewById(R.id.tvdishname)).getText().toString());
        assertTrue(((TextView) cds.findViewById(R.id.tvgrand)).getText().toString().endsWith("210.00"));
        assertEquals(1, ((LinearLayout) cds.findViewById(R.id.lltax)).getChildCount());
        assertEquals(View.VISIBLE, cds.findViewById(R.id.llorder).getVisibility());

        posLink.send((CDSActivity.MSG_PREFIX + "clear").getBytes(), display);
        assertTrue(waitFor(() -> items.getChildCount() == 0));
        assertEquals(View.VISIBLE, cds.findViewById(R.id.llwel).getVisibility());
    }
}
