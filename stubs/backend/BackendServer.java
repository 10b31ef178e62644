/*
 * Stand-in for the vendor's backend server (the HTTP API behind webservices/*API.java), which
 * can't be had here. A small working replacement: one HttpServer on loopback, one route table
 * (path -> handler), an in-memory Store, and one Routes class per feature group that registers
 * its paths. Replies are built from what was stored or sent; keys are the app's model field names.
 * The files it hands out URLs for (invoice and ledger PDFs, trip tracking pages) are served under
 * their path prefix.
 * The membership/licence answers it gives always refuse (the plan has expired).
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackendServer {

    /** One endpoint: reads the request, answers a JSON element (object or array). */
    public interface Handler {
        JsonElement handle(Request req) throws Exception;
    }

    /** One served file kind: the file name after the path prefix -> its bytes, null when there is none. */
    public interface FileHandler {
        byte[] file(String name) throws Exception;
    }

    static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private final Map<String, Handler> routes = new ConcurrentHashMap<>();
    private final Map<String, FileHandler> files = new ConcurrentHashMap<>();
    private final Store store = new Store();
    private HttpServer http;
    private ExecutorService pool;

    /** Every feature group registers its routes here (one line per Routes class). */
    public BackendServer() {
        new AuthRoutes().register(this);
        new StaffRoutes().register(this);
        new MasterDataRoutes().register(this);
        new SyncRoutes().register(this);
        new InventoryRoutes().register(this);
        new CashRoutes().register(this);
        new TableRoutes().register(this);
        new AccountRoutes().register(this);
        new DeliveryRoutes().register(this);
        new OrderHistoryRoutes().register(this);
        new CustomerRoutes().register(this);
        new PaymentRoutes().register(this);
        new DeviceRoutes().register(this);
        new SelfTokenRoutes().register(this);
        new CounterRoutes().register(this);
        new ReportRoutes().register(this);
        new LoyaltyRoutes().register(this);
        new AppointmentRoutes().register(this);
    }

    /** Starts a server on 127.0.0.1; port 0 picks a free port. */
    public static BackendServer start(int port) {
        BackendServer s = new BackendServer();
        try {
            s.listen(port);
        } catch (IOException e) {
            throw new IllegalStateException("backend stand-in could not listen on port " + port, e);
        }
        return s;
    }

    private void listen(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.start();
    }

    /** Adds (or replaces) the handler of one path, given without leading slash. */
    public BackendServer route(String path, Handler handler) {
        routes.put(path, handler);
        return this;
    }

    /** Serves files (PDFs, else pages) under a path prefix such as "invoice/". */
    public BackendServer files(String prefix, FileHandler handler) {
        files.put(prefix, handler);
        return this;
    }

    public Store store() {
        return store;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        if (http != null) http.stop(0);
        if (pool != null) pool.shutdownNow();
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
        for (Map.Entry<String, FileHandler> f : files.entrySet()) {
            if (path.startsWith(f.getKey())) {
                serveFile(ex, f.getValue(), path.substring(f.getKey().length()));
                return;
            }
        }
        int code = 200;
        JsonElement reply;
        try {
            Request req = Request.read(ex);
            Handler h = find(req.path);
            if (h == null) {
                code = 404;
                JsonObject o = new JsonObject();
                o.addProperty("success", 0);
                o.addProperty("message", "no such endpoint: " + req.path);
                reply = o;
            } else {
                synchronized (store) {
                    store.noteOutlet(req);
                    reply = h.handle(req);
                }
            }
        } catch (Exception e) {
            code = 500;
            JsonObject o = new JsonObject();
            o.addProperty("success", 0);
            o.addProperty("message", String.valueOf(e));
            reply = o;
        }
        byte[] out = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private void serveFile(HttpExchange ex, FileHandler handler, String name) throws IOException {
        byte[] out;
        try {
            synchronized (store) {
                out = handler.file(name);
            }
        } catch (Exception e) {
            out = null;
        }
        if (out == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        ex.getResponseHeaders().set("Content-Type", name.endsWith(".pdf") ? "application/pdf" : "text/html; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** Exact path first, then the last path segment (so a base URL with a prefix still works). */
    private Handler find(String path) {
        Handler h = routes.get(path);
        if (h == null && path.contains("/")) {
            h = routes.get(path.substring(path.lastIndexOf('/') + 1));
        }
        return h;
    }

    /** Runs the stand-in by hand: java backend.BackendServer [port] (default 8080). */
    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        BackendServer s = start(port);
        System.out.println("backend stand-in listening on " + s.baseUrl());
    }
}
