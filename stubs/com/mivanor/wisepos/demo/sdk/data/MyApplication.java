// Stand-in for the mSwipe demo app's Application class, which holds the demo's fonts and currency.
// The app runs under its own Application, so the shared instance is made on first use.
package com.mivanor.wisepos.demo.sdk.data;

import android.app.Application;
import android.graphics.Typeface;

public class MyApplication extends Application {
    public static String mCurrency = "";

    private static MyApplication instance;

    public Typeface font = Typeface.DEFAULT;
    public Typeface fontBold = Typeface.DEFAULT_BOLD;
    public Typeface fontLight = Typeface.create("sans-serif-light", Typeface.NORMAL);
    public Typeface fontMedium = Typeface.create("sans-serif-medium", Typeface.NORMAL);

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static synchronized MyApplication getApplicationDataSharedInstance() {
        if (instance == null) {
            instance = new MyApplication();
        }
        return instance;
    }
}
