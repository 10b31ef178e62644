// Stand-in for the LocalNet LAN messaging library (dev.sytanex.localnet): the line format of the TCP
// session between LocalClient and LocalServer (one JSON object per line, written with Gson).
package dev.sytanex.localnet;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.sytanex.localnet.models.Payload;

final class Frames {
    /** client -> server: first line, the client's identity payload. */
    static final String CONNECT = "connect";
    /** client -> server: a session message. */
    static final String MESSAGE = "message";
    /** server -> clients: a session event. */
    static final String EVENT = "event";
    /** server -> clients: the server has started its session. */
    static final String SESSION = "session";

    private static final Gson GSON = new Gson();

    private Frames() {
    }

    static String encode(String kind, Payload<?> payload) {
        JsonObject o = new JsonObject();
        o.addProperty("t", kind);
        Object value = payload == null ? null : payload.getPayload();
        if (value != null) {
            o.addProperty("c", value.getClass().getName());
            o.add("d", GSON.toJsonTree(value));
        }
        return GSON.toJson(o);
    }

    static JsonObject parse(String line) {
        try {
            JsonElement e = JsonParser.parseString(line);
            return e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    static String kind(JsonObject o) {
        return o.has("t") ? o.get("t").getAsString() : "";
    }

    /** Rebuilds the value as its own class when that class is present here, else as text. */
    static Payload<?> payload(JsonObject o) {
        if (!o.has("d") || o.get("d").isJsonNull()) {
            return new Payload<>(null);
        }
        JsonElement d = o.get("d");
        try {
            Class<?> type = Class.forName(o.get("c").getAsString(), true, Frames.class.getClassLoader());
            return new Payload<>(GSON.fromJson(d, type));
        } catch (Exception | LinkageError e) {
            return new Payload<>(d.isJsonPrimitive() ? d.getAsString() : d.toString());
        }
    }

    /** Callbacks reach the app on its main thread, as UI code expects. */
    static void onMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
