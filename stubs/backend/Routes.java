/*
 * Part of the stand-in for the vendor's backend server (which can't be had here): a group of
 * endpoints. Each feature group registers its paths on the one route table of BackendServer, e.g.
 * server.route("restaurant_login", this::login). The static helpers build the success shapes the
 * app checks.
 */
package backend;

import com.google.gson.JsonObject;

public interface Routes {

    void register(BackendServer server);

    /** SuccessPojo-like reply: int success (1 ok for most calls) and a message. */
    static JsonObject success(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("success", code);
        o.addProperty("message", message);
        return o;
    }

    /** DataSuccessPojo reply: string success ("1" ok) and msg. */
    static JsonObject dataSuccess(String code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("success", code);
        o.addProperty("msg", msg);
        return o;
    }

    /** SendSuccessPojo reply: int status (200 accepted, 418 refused) and a message. */
    static JsonObject status(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", code);
        o.addProperty("message", message);
        return o;
    }
}
