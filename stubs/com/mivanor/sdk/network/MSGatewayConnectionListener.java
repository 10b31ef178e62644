// Stand-in for the mSwipe SDK gateway connection listener (the mSwipe gateway is not reachable here).
package com.mivanor.sdk.network;

public interface MSGatewayConnectionListener {
    void Connecting(String message);

    void Connected(String message);

    void disConnect(String message);
}
