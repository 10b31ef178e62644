// Stand-in for the Near LAN library (com.adroitandroid.near): finds other devices on the LAN (and
// on loopback) with UDP datagrams. A discoverable device pings and answers probes with its name and
// the port its NearConnect listens on. Written from the app's callers.
package com.adroitandroid.near.discovery;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.adroitandroid.near.connect.NearConnect;
import com.adroitandroid.near.model.Host;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class NearDiscovery {
    private static final String TAG = "NearDiscovery";
    /** Datagram ports of discovery sockets: the first free one from the top is taken. */
    static final int PORT_TOP = 46700;
    static final int PORT_SPAN = 10;
    private static final String PROBE = "near?";
    private static final String HERE = "near!";

    public interface Listener {
        void onPeersUpdate(Set<Host> hosts);

        void onDiscoveryTimeout();

        void onDiscoveryFailure(Throwable e);

        void onDiscoverableTimeout();
    }

    private final Context context;
    private final long discoverableTimeout;
    private final long discoveryTimeout;
    private final long pingInterval;
    private final Listener listener;
    private final Handler listenerHandler;
    private final Handler timers;
    private final String id = UUID.randomUUID().toString();
    /** Peers by device id, so a device reached on several addresses shows once. */
    private final Map<String, Host> peers = new LinkedHashMap<>();

    private DatagramSocket socket;
    private volatile boolean discoverable;
    private volatile boolean discovering;
    private volatile String name;
    private NearConnect connect;

    private NearDiscovery(Builder b) {
        context = b.context;
        discoverableTimeout = b.discoverableTimeout;
        discoveryTimeout = b.discoveryTimeout;
        pingInterval = Math.max(100, b.pingInterval);
        listener = b.listener;
        listenerHandler = new Handler(b.looper != null ? b.looper : Looper.getMainLooper());
        timers = new Handler(Looper.getMainLooper());
    }

    /** Used by NearConnect.Builder.fromDiscovery: pings then carry that connect's port. */
    public void attach(NearConnect connect) {
        this.connect = connect;
    }

    public void makeDiscoverable(String hostName) {
        name = hostName;
        NearConnect.setLocalName(hostName);
        if (!open()) {
            return;
        }
        discoverable = true;
        timers.removeCallbacks(ping);
        timers.removeCallbacks(discoverableEnd);
        timers.post(ping);
        timers.postDelayed(discoverableEnd, discoverableTimeout);
    }

    public void makeNonDiscoverable() {
        discoverable = false;
        timers.removeCallbacks(ping);
        timers.removeCallbacks(discoverableEnd);
        closeIfIdle();
    }

    public void startDiscovery() {
        if (!open()) {
            return;
        }
        synchronized (peers) {
            peers.clear();
        }
        discovering = true;
        timers.removeCallbacks(probeRound);
        timers.removeCallbacks(discoveryEnd);
        timers.post(probeRound);
        timers.postDelayed(discoveryEnd, discoveryTimeout);
    }

    public void stopDiscovery() {
        discovering = false;
        timers.removeCallbacks(probeRound);
        timers.removeCallbacks(discoveryEnd);
        closeIfIdle();
    }

    private final Runnable ping = new Runnable() {
        @Override
        public void run() {
            if (!discoverable) {
                return;
            }
            sendAll(here());
            timers.postDelayed(this, pingInterval);
        }
    };

    private final Runnable discoverableEnd = new Runnable() {
        @Override
        public void run() {
            makeNonDiscoverable();
            listenerHandler.post(listener::onDiscoverableTimeout);
        }
    };

    private final Runnable probeRound = new Runnable() {
        @Override
        public void run() {
            if (!discovering) {
                return;
            }
            sendAll(PROBE + "\n" + id);
            timers.postDelayed(this, Math.min(pingInterval, 1000));
        }
    };

    private final Runnable discoveryEnd = new Runnable() {
        @Override
        public void run() {
            stopDiscovery();
            listenerHandler.post(listener::onDiscoveryTimeout);
        }
    };

    private String here() {
        int port = connect != null ? connect.getPort() : NearConnect.localPort();
        return HERE + "\n" + id + "\n" + port + "\n" + (name == null ? "" : name);
    }

    private synchronized boolean open() {
        if (socket != null && !socket.isClosed()) {
            return true;
        }
        IOException last = null;
        for (int port = PORT_TOP; port > PORT_TOP - PORT_SPAN; port--) {
            try {
                DatagramSocket s = new DatagramSocket(port);
                s.setBroadcast(true);
                socket = s;
                Thread t = new Thread(() -> receiveLoop(s), "near-discovery");
                t.setDaemon(true);
                t.start();
                return true;
            } catch (IOException e) {
                last = e;
            }
        }
        final Throwable failure = last;
        listenerHandler.post(() -> listener.onDiscoveryFailure(failure));
        return false;
    }

    private synchronized void closeIfIdle() {
        if (!discoverable && !discovering && socket != null) {
            socket.close();
            socket = null;
        }
    }

    private void sendAll(String text) {
        DatagramSocket s;
        synchronized (this) {
            s = socket;
        }
        if (s == null) {
            return;
        }
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        new Thread(() -> {
            InetAddress[] targets;
            try {
                targets = new InetAddress[]{InetAddress.getLoopbackAddress(), InetAddress.getByName("255.255.255.255")};
            } catch (IOException e) {
                targets = new InetAddress[]{InetAddress.getLoopbackAddress()};
            }
            for (int port = PORT_TOP; port > PORT_TOP - PORT_SPAN; port--) {
                if (port == s.getLocalPort()) {
                    continue;
                }
                for (InetAddress target : targets) {
                    try {
                        s.send(new DatagramPacket(data, data.length, target, port));
                    } catch (IOException ignored) {
                        // no route for broadcast here; loopback still counts
                    }
                }
            }
        }, "near-send").start();
    }

    private void receiveLoop(DatagramSocket s) {
        byte[] buf = new byte[2048];
        while (!s.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buf, buf.length);
            try {
                s.receive(packet);
            } catch (IOException e) {
                return;
            }
            String[] parts = new String(packet.getData(), packet.getOffset(), packet.getLength(), StandardCharsets.UTF_8).split("\n", 4);
            if (parts.length < 2 || id.equals(parts[1])) {
                continue;
            }
            if (PROBE.equals(parts[0]) && discoverable) {
                byte[] answer = here().getBytes(StandardCharsets.UTF_8);
                try {
                    s.send(new DatagramPacket(answer, answer.length, packet.getAddress(), packet.getPort()));
                } catch (IOException e) {
                    Log.w(TAG, "answer failed: " + e.getMessage());
                }
            } else if (HERE.equals(parts[0]) && parts.length == 4 && discovering) {
                try {
                    Host host = new Host(parts[3], packet.getAddress().getHostAddress(), Integer.parseInt(parts[2]));
                    Set<Host> snapshot = null;
                    synchronized (peers) {
                        if (host.getPort() > 0 && !peers.containsKey(parts[1])) {
                            peers.put(parts[1], host);
                            snapshot = new LinkedHashSet<>(peers.values());
                        }
                    }
                    if (snapshot != null) {
                        final Set<Host> update = snapshot;
                        listenerHandler.post(() -> {
                            if (discovering) {
                                listener.onPeersUpdate(update);
                            }
                        });
                    }
                } catch (NumberFormatException ignored) {
                }
            }
        }
    }

    public static class Builder {
        private Context context;
        private long discoverableTimeout = 60000;
        private long discoveryTimeout = 10000;
        private long pingInterval = 5000;
        private Listener listener;
        private Looper looper;

        public Builder() {
        }

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setDiscoverableTimeoutMillis(long millis) {
            discoverableTimeout = millis;
            return this;
        }

        public Builder setDiscoveryTimeoutMillis(long millis) {
            discoveryTimeout = millis;
            return this;
        }

        public Builder setDiscoverablePingIntervalMillis(long millis) {
            pingInterval = millis;
            return this;
        }

        public Builder setDiscoveryListener(Listener listener, Looper looper) {
            this.listener = listener;
            this.looper = looper;
            return this;
        }

        public NearDiscovery build() {
            return new NearDiscovery(this);
        }
    }
}
