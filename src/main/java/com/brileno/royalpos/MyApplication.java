/*
 * Sets up process-wide services when the app starts. It installs MultiDex, forces an en-US default
 * locale, enables Crashlytics and flushes pending reports, loads the Roboto font, connects the
 * printer service through AidlUtil, and on Android 8 and later creates a high-importance
 * notification channel for new orders with its own sound. It keeps static references to itself and
 * the application context for code without one.
 */
package com.brileno.royalpos;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Typeface;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDex;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.brileno.royalpos.utils.AidlUtil;

import java.util.Locale;

public class MyApplication extends Application {
    private static MyApplication mApplicationData;
    /**
     * Static settings read elsewhere; PhoneNoLength is the expected number of phone digits and
     * REQUEST_THRESHOLD_TIME is in milliseconds.
     */
    public static final String Currency_Code = "INR.";
    public static final String WebserviceVersion = "VER4.0.0";


    public static final boolean IS_DEBUGGING_ON = false;
    public static final int PhoneNoLength = 10;
    public static final int REQUEST_THRESHOLD_TIME = 2000;

    public Typeface font = null;
    private static Context mContext;

    static {
        // Lets AppCompat load vector drawables from resources on older Android versions; it runs
        // once when the class loads.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed here, before onCreate, so classes in secondary dex files can load.
        MultiDex.install(this);
    }

    public MyApplication() {

    }

    @Override
    public void onCreate() {
        super.onCreate();
        mApplicationData = this;
        // The en-US default locale keeps default-locale number and date formatting the same on
        // every device.
        Locale.setDefault(new Locale("en", "US"));
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        // Pending crash reports are sent and then any still unsent are deleted, so old reports are
        // not kept.
        crashlytics.setCrashlyticsCollectionEnabled(true);
        crashlytics.sendUnsentReports();
        crashlytics.deleteUnsentReports();

        mContext = getApplicationContext();
        font = Typeface.createFromAsset(mContext.getAssets(), "fonts/RobotoRegular.ttf");

        AidlUtil.getInstance().connectPrinterService(this);
        createNotificationChannels();
    }

    private void createNotificationChannels() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            // The channel sound points to the raw neworder resource in this package.
            android.net.Uri soundUri = android.net.Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.neworder);
            android.media.AudioAttributes audioAttribute = new android.media.AudioAttributes.Builder()
                    .setContentType(android.media.AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(android.media.AudioAttributes.USAGE_NOTIFICATION)
                    .build();

            // The channel id "Royal POS" is the one notifications must use; once created, its
            // sound and importance stay as first set.
            NotificationChannel channel = new NotificationChannel("Royal POS",
                    "RoyalPOS Orders",
                    NotificationManager.IMPORTANCE_HIGH
            );
            channel.setDescription("Notifications for new orders");
            channel.enableLights(true);
            channel.enableVibration(true);
            channel.setSound(soundUri, audioAttribute);

            notificationManager.createNotificationChannel(channel);

        }
    }

    /**
     * Returns the instance saved in onCreate; before that runs, a plain instance is constructed
     * and cached instead.
     */
    public static MyApplication getApplicationDataSharedInstance() {
        if (mApplicationData == null) {
            mApplicationData = new MyApplication();
        }
        return mApplicationData;
    }


    /**
     * Returns the application context saved in onCreate; it is null before onCreate runs.
     */
    public static Context getApplicationContex() {
        return mContext;
    }

}
