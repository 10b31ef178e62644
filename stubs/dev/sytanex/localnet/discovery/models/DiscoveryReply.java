// Stand-in for the LocalNet LAN messaging library (dev.sytanex.localnet): the answer a server sends
// to a discovery datagram (see DiscoverySocketThread). Written from the app's callers.
package dev.sytanex.localnet.discovery.models;

import java.io.Serializable;

/** Tells a searching client where the server's TCP session port is. */
public class DiscoveryReply implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String serverName;
    private final int port;
    private volatile String session;

    public DiscoveryReply(String serverName, int port) {
        this.serverName = serverName;
        this.port = port;
    }

    public String getServerName() {
        return serverName;
    }

    public int getPort() {
        return port;
    }

    public String getSession() {
        return session;
    }

    public void setSession(String session) {
        this.session = session;
    }
}
