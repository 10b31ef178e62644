// Stand-in for the mSwipe demo app's transaction history / summary screen. It needs the card reader / mSwipe gateway,
// which are not available here, so it closes at once with no result.
package com.mivanor.wisepos.demo.sdk.view.history;

import android.app.Activity;
import android.os.Bundle;

public class HistorySummaryView extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
