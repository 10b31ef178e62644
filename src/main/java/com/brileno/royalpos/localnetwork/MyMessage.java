package com.brileno.royalpos.localnetwork;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * One message sent over the LAN session (dev.sytanex.localnet Payload): the text, usually an order
 * in JSON, and its type (e.g. "takeaway"). Its string form is that pair as JSON, which is what
 * the receiving side forwards.
 */
public class MyMessage implements Serializable {
    private final String message;
    private final String type;

    public MyMessage(String message, String type) {
        this.message = message;
        this.type = type;
    }

    public String getMessage() {
        return message;
    }

    public String getType() {
        return type;
    }

    @Override
    public String toString() {
        JSONObject o = new JSONObject();
        try {
            o.put("message", message);
            o.put("type", type);
        } catch (JSONException e) {
            return message;
        }
        return o.toString();
    }
}
