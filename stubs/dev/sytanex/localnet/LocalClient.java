// Stand-in for the LocalNet LAN messaging library (dev.sytanex.localnet): the client side of a LAN
// session. connect() finds a LocalServer by discovery datagrams (answered by DiscoverySocketThread),
// joins it over TCP with the given identity payload and then delivers the server's events; one
// connection per process, kept alive by ClientService. Written from the app's callers.
package dev.sytanex.localnet;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.gson.JsonObject;

import dev.sytanex.localnet.discovery.models.DiscoveryReply;
import dev.sytanex.localnet.models.Payload;
import dev.sytanex.localnet.utils.NetworkUtil;
import dev.sytanex.localnet.utils.SerializationUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LocalClient {
    private static final String TAG = "LocalClient";
    /** How long connect() searches for a server before onDiscoveryTimeout. */
    static final long DISCOVERY_TIMEOUT_MS = 10000;
    private static final int PROBE_INTERVAL_MS = 1000;

    public interface DiscoveryStatusReceiver {
        void onServerDiscovered();

        void onSessionStart();

        void onDiscoveryTimeout();
    }

    public interface MessageReceiver {
        void onMessageReceived(Payload<?> message);
    }

    /** The one session connection of this process and the app's listeners for it. */
    private static Connection current;
    private static volatile DiscoveryStatusReceiver discoveryReceiver;
    private static volatile MessageReceiver messageReceiver;

    private final Context context;

    public LocalClient(Context context) {
        this.context = context;
    }

    /** Searches for a server and joins it, sending the payload as this client's identity. */
    public void connect(Payload<?> identity) {
        Connection c;
        synchronized (LocalClient.class) {
            if (current != null) {
                current.close();
            }
            c = new Connection(Frames.encode(Frames.CONNECT, identity));
            current = c;
        }
        try {
            context.startService(new Intent(context, ClientService.class));
        } catch (RuntimeException e) {
            Log.w(TAG, "ClientService not started: " + e.getMessage());
        }
        Thread t = new Thread(c::run, "localnet-client");
        t.setDaemon(true);
        t.start();
    }

    public void setDiscoveryReceiver(DiscoveryStatusReceiver receiver) {
        discoveryReceiver = receiver;
    }

    public void setReceiver(MessageReceiver receiver) {
        messageReceiver = receiver;
    }

    /** Sends the payload to the server of the current session; dropped when there is none. */
    public void sendSessionMessage(Payload<?> payload) {
        Connection c;
        synchronized (LocalClient.class) {
            c = current;
        }
        if (c == null) {
            Log.w(TAG, "no session, message dropped");
            return;
        }
        c.send(Frames.encode(Frames.MESSAGE, payload));
    }

    /** Leaves the session and stops ClientService. */
    public void shutdown() {
        stopRunning();
        try {
            context.stopService(new Intent(context, ClientService.class));
        } catch (RuntimeException e) {
            Log.w(TAG, "ClientService not stopped: " + e.getMessage());
        }
    }

    static void stopRunning() {
        Connection c;
        synchronized (LocalClient.class) {
            c = current;
            current = null;
            discoveryReceiver = null;
            messageReceiver = null;
        }
        if (c != null) {
            c.close();
        }
    }

    private static boolean isCurrent(Connection c) {
        synchronized (LocalClient.class) {
            return current == c;
        }
    }

    private static final class Connection {
        final String hello;
        final ExecutorService out = Executors.newSingleThreadExecutor();
        volatile boolean closed;
        volatile Socket socket;
        volatile DatagramSocket probe;
        private Writer writer;

        Connection(String hello) {
            this.hello = hello;
        }

        void run() {
            InetSocketAddress server = discover();
            if (server == null) {
                if (!closed) {
                    Frames.onMain(() -> {
                        DiscoveryStatusReceiver r = discoveryReceiver;
                        if (r != null && isCurrent(this)) {
                            r.onDiscoveryTimeout();
                        }
                    });
                }
                return;
            }
            try {
                Socket s = new Socket();
                s.connect(server, 5000);
                socket = s;
                if (closed) {
                    s.close();
                    return;
                }
            } catch (IOException e) {
                Log.w(TAG, "join failed: " + e.getMessage());
                Frames.onMain(() -> {
                    DiscoveryStatusReceiver r = discoveryReceiver;
                    if (r != null && isCurrent(this)) {
                        r.onDiscoveryTimeout();
                    }
                });
                return;
            }
            Frames.onMain(() -> {
                DiscoveryStatusReceiver r = discoveryReceiver;
                if (r != null && isCurrent(this)) {
                    r.onServerDiscovered();
                }
            });
            send(hello);
            readLoop();
        }

        /** Probes the discovery ports on loopback and broadcast until a server answers. */
        private InetSocketAddress discover() {
            long end = System.currentTimeMillis() + DISCOVERY_TIMEOUT_MS;
            try (DatagramSocket ds = new DatagramSocket()) {
                probe = ds;
                ds.setBroadcast(true);
                InetAddress[] targets = {InetAddress.getLoopbackAddress(), InetAddress.getByName("255.255.255.255")};
                byte[] ask = "localnet?".getBytes(StandardCharsets.UTF_8);
                byte[] buf = new byte[15000];
                while (!closed && System.currentTimeMillis() < end) {
                    for (int port = NetworkUtil.DISCOVERY_PORT; port > NetworkUtil.DISCOVERY_PORT - NetworkUtil.DISCOVERY_PORT_SPAN; port--) {
                        for (InetAddress target : targets) {
                            try {
                                ds.send(new DatagramPacket(ask, ask.length, target, port));
                            } catch (IOException ignored) {
                                // e.g. no broadcast route; loopback still counts
                            }
                        }
                    }
                    long roundEnd = Math.min(end, System.currentTimeMillis() + PROBE_INTERVAL_MS);
                    while (!closed && System.currentTimeMillis() < roundEnd) {
                        ds.setSoTimeout((int) Math.max(1, roundEnd - System.currentTimeMillis()));
                        DatagramPacket packet = new DatagramPacket(buf, buf.length);
                        try {
                            ds.receive(packet);
                        } catch (SocketTimeoutException e) {
                            break;
                        }
                        try {
                            Object o = SerializationUtil.deserialize(packet.getData(), packet.getOffset(), packet.getLength());
                            if (o instanceof DiscoveryReply) {
                                return new InetSocketAddress(packet.getAddress(), ((DiscoveryReply) o).getPort());
                            }
                        } catch (IOException | ClassNotFoundException ignored) {
                            // not a discovery reply
                        }
                    }
                }
            } catch (IOException e) {
                if (!closed) {
                    Log.w(TAG, "discovery: " + e.getMessage());
                }
            } finally {
                probe = null;
            }
            return null;
        }

        private void readLoop() {
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                String line;
                while ((line = in.readLine()) != null) {
                    JsonObject frame = Frames.parse(line);
                    if (frame == null) {
                        continue;
                    }
                    String kind = Frames.kind(frame);
                    if (Frames.EVENT.equals(kind)) {
                        Payload<?> payload = Frames.payload(frame);
                        Frames.onMain(() -> {
                            MessageReceiver r = messageReceiver;
                            if (r != null && isCurrent(this)) {
                                r.onMessageReceived(payload);
                            }
                        });
                    } else if (Frames.SESSION.equals(kind)) {
                        Frames.onMain(() -> {
                            DiscoveryStatusReceiver r = discoveryReceiver;
                            if (r != null && isCurrent(this)) {
                                r.onSessionStart();
                            }
                        });
                    }
                }
            } catch (IOException e) {
                if (!closed) {
                    Log.d(TAG, "session closed: " + e.getMessage());
                }
            }
        }

        void send(String line) {
            try {
                out.execute(() -> {
                    Socket s = socket;
                    if (s == null || s.isClosed()) {
                        Log.w(TAG, "not joined, message dropped");
                        return;
                    }
                    try {
                        if (writer == null) {
                            writer = new BufferedWriter(new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8));
                        }
                        writer.write(line);
                        writer.write('\n');
                        writer.flush();
                    } catch (IOException e) {
                        Log.w(TAG, "send failed: " + e.getMessage());
                    }
                });
            } catch (RuntimeException e) {
                Log.w(TAG, "send after shutdown dropped");
            }
        }

        /** Pending sends go out first, then the socket is closed. */
        void close() {
            closed = true;
            DatagramSocket p = probe;
            if (p != null) {
                p.close();
            }
            try {
                out.execute(() -> {
                    Socket s = socket;
                    if (s != null) {
                        try {
                            s.close();
                        } catch (IOException ignored) {
                        }
                    }
                });
            } catch (RuntimeException ignored) {
            }
            out.shutdown();
        }
    }
}
