// Stand-in for the mSwipe demo app's base screen class.
package com.mivanor.wisepos.demo.sdk.view;

import android.app.Activity;

public class BaseTitleActivity extends Activity {
}
