// Stand-in for the LocalNet LAN messaging library (dev.sytanex.localnet): the server side of a LAN
// session. It answers discovery datagrams (DiscoverySocketThread), accepts TCP clients, hands their
// messages to the app and sends the app's events to every client. Written from the app's callers.
package dev.sytanex.localnet;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.google.gson.JsonObject;

import dev.sytanex.localnet.discovery.models.DiscoveryReply;
import dev.sytanex.localnet.models.Payload;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LocalServer {
    private static final String TAG = "LocalServer";

    public interface OnUiEventReceiver {
        void onUiEvent(Payload<?> payload);

        void onClientConnected(Payload<?> payload);
    }

    /** The one server of this process; ServerService keeps it alive. */
    private static Engine running;

    private final Context context;
    private volatile OnUiEventReceiver receiver;

    public LocalServer(Context context) {
        this.context = context;
    }

    public void setReceiver(OnUiEventReceiver receiver) {
        this.receiver = receiver;
    }

    /** Starts the session server (TCP + discovery) and ServerService. */
    public void init() {
        synchronized (LocalServer.class) {
            if (running == null || running.closed) {
                try {
                    running = new Engine();
                } catch (IOException e) {
                    Log.e(TAG, "server start failed", e);
                    return;
                }
            }
            running.owner = this;
        }
        try {
            context.startService(new Intent(context, ServerService.class));
        } catch (RuntimeException e) {
            Log.w(TAG, "ServerService not started: " + e.getMessage());
        }
    }

    /** Marks the session as started; connected and later clients get onSessionStart. */
    public void setSession(Class<?> session) {
        Engine e = engine();
        if (e != null) {
            e.startSession(session.getName());
        }
    }

    /** Sends the payload to every connected client. */
    public void sendLocalSessionEvent(Payload<?> payload) {
        Engine e = engine();
        if (e != null) {
            e.sendToAll(Frames.encode(Frames.EVENT, payload));
        }
    }

    /** Closes the server of this process and stops ServerService. */
    public void shutdown() {
        stopRunning();
        try {
            context.stopService(new Intent(context, ServerService.class));
        } catch (RuntimeException e) {
            Log.w(TAG, "ServerService not stopped: " + e.getMessage());
        }
    }

    static void stopRunning() {
        Engine e;
        synchronized (LocalServer.class) {
            e = running;
            running = null;
        }
        if (e != null) {
            e.close();
        }
    }

    private static Engine engine() {
        synchronized (LocalServer.class) {
            return running;
        }
    }

    private static final class Engine {
        final ServerSocket serverSocket;
        final DiscoveryReply reply;
        final DiscoverySocketThread discovery;
        final List<Client> clients = new CopyOnWriteArrayList<>();
        final ExecutorService out = Executors.newSingleThreadExecutor();
        volatile LocalServer owner;
        volatile boolean closed;
        volatile String session;

        Engine() throws IOException {
            serverSocket = new ServerSocket(0);
            reply = new DiscoveryReply(Build.MODEL, serverSocket.getLocalPort());
            discovery = new DiscoverySocketThread(reply);
            new Thread(discovery, "localnet-discovery").start();
            Thread accept = new Thread(this::acceptLoop, "localnet-accept");
            accept.setDaemon(true);
            accept.start();
            Log.d(TAG, "session server on port " + serverSocket.getLocalPort());
        }

        void acceptLoop() {
            while (!closed) {
                try {
                    Socket s = serverSocket.accept();
                    Client c = new Client(s);
                    clients.add(c);
                    Thread t = new Thread(() -> readLoop(c), "localnet-client");
                    t.setDaemon(true);
                    t.start();
                } catch (IOException e) {
                    if (!closed) {
                        Log.w(TAG, "accept: " + e.getMessage());
                    }
                    return;
                }
            }
        }

        void readLoop(Client c) {
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(c.socket.getInputStream(), StandardCharsets.UTF_8));
                String line;
                while ((line = in.readLine()) != null) {
                    JsonObject frame = Frames.parse(line);
                    if (frame == null) {
                        continue;
                    }
                    String kind = Frames.kind(frame);
                    Payload<?> payload = Frames.payload(frame);
                    if (Frames.CONNECT.equals(kind)) {
                        String s = session;
                        if (s != null) {
                            out.execute(() -> c.write(Frames.encode(Frames.SESSION, new Payload<>(s))));
                        }
                        Frames.onMain(() -> {
                            OnUiEventReceiver r = receiver();
                            if (r != null && !closed) {
                                r.onClientConnected(payload);
                            }
                        });
                    } else if (Frames.MESSAGE.equals(kind)) {
                        Frames.onMain(() -> {
                            OnUiEventReceiver r = receiver();
                            if (r != null && !closed) {
                                r.onUiEvent(payload);
                            }
                        });
                    }
                }
            } catch (IOException e) {
                Log.d(TAG, "client gone: " + e.getMessage());
            } finally {
                clients.remove(c);
                c.close();
            }
        }

        OnUiEventReceiver receiver() {
            LocalServer o = owner;
            return o == null ? null : o.receiver;
        }

        void startSession(String name) {
            session = name;
            reply.setSession(name);
            sendToAll(Frames.encode(Frames.SESSION, new Payload<>(name)));
        }

        void sendToAll(String line) {
            if (closed) {
                return;
            }
            try {
                out.execute(() -> {
                    for (Client c : clients) {
                        if (!c.write(line)) {
                            clients.remove(c);
                            c.close();
                        }
                    }
                });
            } catch (RuntimeException e) {
                Log.w(TAG, "send after shutdown dropped");
            }
        }

        /** Pending sends go out first, then every socket is closed. */
        void close() {
            if (closed) {
                return;
            }
            try {
                out.execute(() -> {
                    closed = true;
                    for (Client c : clients) {
                        c.close();
                    }
                    clients.clear();
                });
            } catch (RuntimeException ignored) {
            }
            out.shutdown();
            closed = true;
            try {
                serverSocket.close();
            } catch (IOException ignored) {
            }
            closeDiscovery();
        }

        private void closeDiscovery() {
            // The discovery thread binds its socket after it starts; wait briefly for it.
            for (int i = 0; i < 40 && discovery.socket == null; i++) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
            try {
                discovery.closeSocket();
            } catch (RuntimeException e) {
                Log.w(TAG, "discovery socket not open");
            }
        }
    }

    private static final class Client {
        final Socket socket;
        private Writer writer;

        Client(Socket socket) {
            this.socket = socket;
        }

        boolean write(String line) {
            try {
                if (writer == null) {
                    writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8));
                }
                writer.write(line);
                writer.write('\n');
                writer.flush();
                return true;
            } catch (IOException e) {
                return false;
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }
}
