// Stand-in for the mSwipe SDK card-reader connection states.
package com.mivanor.wisepad.sdk.device;

public enum WisePadConnection {
    WisePadConnection_CONNECTED, WisePadConnection_CONNECTING, WisePadConnection_NOT_CONNECTED,
    WisePadConnection_DIS_CONNECTED
}
