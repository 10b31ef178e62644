// Stand-in for the mSwipe demo app's card reader device info screen. It needs the card reader / mSwipe gateway,
// which are not available here, so it closes at once with no result.
package com.mivanor.wisepos.demo.sdk.view.deviceinfo;

import android.app.Activity;
import android.os.Bundle;

public class DeviceInfoActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
