// Stand-in for the LocalNet LAN messaging library (dev.sytanex.localnet): port helper used by
// DiscoverySocketThread. Written from the app's callers.
package dev.sytanex.localnet.utils;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.ServerSocket;

public class NetworkUtil {
    /** Discovery datagram port of a server; servers step downwards from it when it is taken. */
    public static final int DISCOVERY_PORT = 52100;
    /** How many ports below DISCOVERY_PORT a client probes. */
    public static final int DISCOVERY_PORT_SPAN = 16;

    private NetworkUtil() {
    }

    /** True when the port can be bound for both TCP and UDP on all interfaces. */
    public static boolean available(int port) {
        if (port < 1 || port > 65535) {
            return false;
        }
        ServerSocket ss = null;
        DatagramSocket ds = null;
        try {
            ss = new ServerSocket(port);
            ss.setReuseAddress(true);
            ds = new DatagramSocket(port);
            ds.setReuseAddress(true);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            if (ds != null) {
                ds.close();
            }
            if (ss != null) {
                try {
                    ss.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
