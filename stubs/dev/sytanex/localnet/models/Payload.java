// Stand-in for the LocalNet LAN messaging library (dev.sytanex.localnet): the message wrapper that
// LocalClient and LocalServer carry between devices. Written from the app's callers.
package dev.sytanex.localnet.models;

import java.io.Serializable;

/** One message: any value (a String or a plain object) that travels between client and server. */
public class Payload<T> implements Serializable {
    private final T payload;

    public Payload(T payload) {
        this.payload = payload;
    }

    public T getPayload() {
        return payload;
    }

    @Override
    public String toString() {
        return String.valueOf(payload);
    }
}
