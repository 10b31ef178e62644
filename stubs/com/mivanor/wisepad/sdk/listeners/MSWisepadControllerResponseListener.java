// Stand-in for the mSwipe SDK gateway response listener.
package com.mivanor.wisepad.sdk.listeners;

import com.mivanor.wisepad.sdk.data.MSDataStore;

public interface MSWisepadControllerResponseListener {
    void onReponseData(MSDataStore data);
}
