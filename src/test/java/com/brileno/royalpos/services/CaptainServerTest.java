/*
 * Starts WaiterService under Robolectric, connects to it over loopback on port 55555, sends one
 * line and reads one line back. The table test first adds two inactive tables to DBTable and
 * expects a reply keyed api_all_table_response whose msg is a JSON array string of both tables.
 * The settings test sends a JSON request and expects the settings response with sort_category.
 */
package com.brileno.royalpos.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.brileno.royalpos.OutletFixture;
import com.brileno.royalpos.database.DBTable;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.WifiHelper;
import com.brileno.royalpos.model.TablePojo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.Socket;

/** The captain server (WaiterService) answers a captain client on loopback with the local tables. */
@RunWith(RobolectricTestRunner.class)
public class CaptainServerTest {

    @Test
    public void captainClientGetsTableList() throws Exception {
        for (String name : new String[]{"T1", "T2"}) {
            TablePojo t = new TablePojo();
            // The id is the name without its leading "T", so "T1" becomes "1".
            t.setId(name.substring(1));
            t.setName(name);
            t.setStatus(AppConst.tbl_inactive_status);
            new DBTable(RuntimeEnvironment.getApplication()).addTable(t);
        }
        JSONObject o = new JSONObject(captainReply(WifiHelper.api_all_table));
        assertEquals(WifiHelper.api_all_table_response, o.getString("key"));
        JSONArray tables = new JSONArray(o.getString("msg"));
        assertEquals(2, tables.length());
        assertTrue(o.getString("msg").contains("T1"));
    }

    @Test
    public void captainClientGetsSettings() throws Exception {
        JSONObject o = new JSONObject(captainReply(new JSONObject().put("key", WifiHelper.api_update_setting_response).toString()));
        assertEquals(WifiHelper.api_update_setting_response, o.getString("key"));
        assertTrue(o.has("sort_category"));
    }

    /** Starts the captain server, sends it one line and returns its one-line reply. */
    private static String captainReply(String request) throws Exception {
        // Waits for the port to be free so this service can bind it after an earlier test's server
        // has let go of it.
        OutletFixture.awaitPortFree(55555);
        ServiceController<WaiterService> service = Robolectric.buildService(WaiterService.class).create().startCommand(0, 1);
        Socket socket = null;
        try {
            // this service's own server socket (a server left on the port by someone else would answer from its tables)
            for (int i = 0; i < 300 && service.get().ss == null; i++) Thread.sleep(50);
            assertNotNull("the captain server listens on 55555", service.get().ss);
            socket = new Socket(InetAddress.getLoopbackAddress(), 55555);
            // A 10-second read timeout makes a silent server fail the test instead of hanging it.
            socket.setSoTimeout(10000);
            // The PrintStream flushes on println, so the newline-ended request is sent at once,
            // and readLine then blocks until the reply line arrives.
            new PrintStream(socket.getOutputStream(), true).println(request);
            return new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine();
        } finally {
            if (socket != null) socket.close();
            // Destroying the service in finally frees port 55555 for the next test, even when the
            // exchange fails.
            service.destroy();
        }
    }

}
