// Stand-in for the Near LAN library (com.adroitandroid.near): sends byte messages to a Host over TCP
// and receives them on this device's port (the one NearDiscovery advertises). Written from the
// app's callers.
package com.adroitandroid.near.connect;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.adroitandroid.near.discovery.NearDiscovery;
import com.adroitandroid.near.model.Host;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

public class NearConnect {
    private static final String TAG = "NearConnect";
    /** TCP ports a device receives on: the first free one from the top is taken and then kept. */
    private static final int PORT_TOP = 46720;
    private static final int PORT_SPAN = 10;

    private static volatile int devicePort;
    private static volatile String localName;
    private static final AtomicLong ids = new AtomicLong();

    public interface Listener {
        void onReceive(byte[] bytes, Host sender);

        void onSendComplete(long jobId);

        void onSendFailure(Throwable e, long jobId);

        void onStartListenFailure(Throwable e);
    }

    private final Context context;
    private final Set<Host> peers;
    private final Listener listener;
    private final Handler handler;
    private final ExecutorService sender = Executors.newSingleThreadExecutor();
    private volatile ServerSocket serverSocket;

    private NearConnect(Builder b) {
        context = b.context;
        peers = b.peers;
        listener = b.listener;
        handler = new Handler(b.looper != null ? b.looper : Looper.getMainLooper());
    }

    /** The port this device receives on (chosen once per process). */
    public static synchronized int localPort() {
        if (devicePort == 0) {
            for (int port = PORT_TOP; port > PORT_TOP - PORT_SPAN; port--) {
                try (ServerSocket probe = new ServerSocket(port)) {
                    devicePort = port;
                    break;
                } catch (IOException ignored) {
                }
            }
        }
        return devicePort;
    }

    /** The name this device goes by (set by NearDiscovery.makeDiscoverable). */
    public static void setLocalName(String name) {
        localName = name;
    }

    /** The port this instance receives on, or the device port when it is not receiving. */
    public int getPort() {
        ServerSocket ss = serverSocket;
        return ss != null ? ss.getLocalPort() : localPort();
    }

    public long send(byte[] bytes, Host peer) {
        final long id = ids.incrementAndGet();
        final int replyPort = getPort();
        final String name = localName != null ? localName : Build.MODEL;
        sender.execute(() -> {
            try (Socket s = new Socket()) {
                s.connect(new InetSocketAddress(peer.getAddress(), peer.getPort()), 5000);
                DataOutputStream out = new DataOutputStream(s.getOutputStream());
                out.writeUTF(name == null ? "" : name);
                out.writeInt(replyPort);
                out.writeInt(bytes.length);
                out.write(bytes);
                out.flush();
                handler.post(() -> listener.onSendComplete(id));
            } catch (IOException | RuntimeException e) {
                handler.post(() -> listener.onSendFailure(e, id));
            }
        });
        return id;
    }

    public synchronized void startReceiving() {
        if (isReceiving()) {
            return;
        }
        ServerSocket ss = null;
        IOException failure = null;
        int preferred = localPort();
        int[] order = new int[PORT_SPAN + 1];
        order[0] = preferred;
        for (int i = 0; i < PORT_SPAN; i++) {
            order[i + 1] = PORT_TOP - i;
        }
        for (int port : order) {
            if (port <= 0) {
                continue;
            }
            try {
                ss = new ServerSocket();
                ss.setReuseAddress(true);
                ss.bind(new InetSocketAddress(port));
                break;
            } catch (IOException e) {
                failure = e;
                if (ss != null) {
                    try {
                        ss.close();
                    } catch (IOException ignored) {
                    }
                }
                ss = null;
            }
        }
        if (ss == null) {
            final Throwable t = failure;
            handler.post(() -> listener.onStartListenFailure(t));
            return;
        }
        serverSocket = ss;
        final ServerSocket listening = ss;
        Thread t = new Thread(() -> acceptLoop(listening), "near-receive");
        t.setDaemon(true);
        t.start();
    }

    private void acceptLoop(ServerSocket ss) {
        while (!ss.isClosed()) {
            try (Socket s = ss.accept()) {
                DataInputStream in = new DataInputStream(s.getInputStream());
                String name = in.readUTF();
                int port = in.readInt();
                byte[] data = new byte[in.readInt()];
                in.readFully(data);
                Host from = new Host(name, s.getInetAddress().getHostAddress(), port);
                handler.post(() -> {
                    if (serverSocket == ss) {
                        listener.onReceive(data, from);
                    }
                });
            } catch (IOException e) {
                if (!ss.isClosed()) {
                    Log.w(TAG, "receive: " + e.getMessage());
                }
            }
        }
    }

    /**
     * The abortCurrentTransfers flag is ignored in this stub, whereas Near's own stopReceiving
     * uses it to decide whether transfers under way are cut off. Here, closing the server socket
     * only ends acceptLoop. A message already being read still finishes on its own socket, but its
     * onReceive is dropped because serverSocket no longer equals that loop's socket.
     */
    public synchronized void stopReceiving(boolean abortCurrentTransfers) {
        ServerSocket ss = serverSocket;
        serverSocket = null;
        if (ss != null) {
            try {
                ss.close();
            } catch (IOException ignored) {
            }
        }
    }

    public boolean isReceiving() {
        ServerSocket ss = serverSocket;
        return ss != null && !ss.isClosed();
    }

    public static class Builder {
        private Context context;
        private Set<Host> peers;
        private Listener listener;
        private Looper looper;
        private NearDiscovery discovery;

        public Builder() {
        }

        public Builder forPeers(Set<Host> peers) {
            this.peers = peers;
            return this;
        }

        public Builder fromDiscovery(NearDiscovery discovery) {
            this.discovery = discovery;
            return this;
        }

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setListener(Listener listener, Looper looper) {
            this.listener = listener;
            this.looper = looper;
            return this;
        }

        public NearConnect build() {
            NearConnect connect = new NearConnect(this);
            if (discovery != null) {
                discovery.attach(connect);
            }
            return connect;
        }
    }
}
