/*
 * Counts app launches in the private "apprater" preferences and shows a rating dialog once the
 * count and the time since the first recorded launch both reach their limits. app_launched is
 * meant to run on every launch; it stores the new count and first-launch time before checking
 * them. showRateDialog writes the user's answer back into the same preferences, and app_launched
 * reads those keys on the next launch.
 */
package com.brileno.royalpos.ui;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.brileno.royalpos.MainActivity;

/**
 * Asks for a store rating once the app has been opened often enough over a few days. "No thanks"
 * and "Rate now" stop the prompts; "Later" restarts the count.
 */
public class AppRater {
    private static final String PREFS = "apprater";
    private static final int DAYS_UNTIL_PROMPT = 3;
    private static final int LAUNCHES_UNTIL_PROMPT = 7;

    public static void app_launched(MainActivity activity) {
        SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // Once either "Rate now" or "No, thanks" has set this flag, launches are no longer counted
        // at all.
        if (prefs.getBoolean("dontshowagain", false))
            return;
        SharedPreferences.Editor editor = prefs.edit();
        // The count includes the current launch, so the very first call stores 1.
        long launchCount = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launchCount);
        long firstLaunch = prefs.getLong("date_firstlaunch", 0);
        // A stored 0 means no first launch was recorded yet. The time is stamped only once, and
        // "Later" does not reset it, so after "Later" only the seven-launch condition still has to
        // be met again.
        if (firstLaunch == 0) {
            firstLaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", firstLaunch);
        }
        editor.apply();
        // Both limits must hold. With a first launch at time T, a seventh launch at T plus two
        // days shows nothing, and an eighth launch at T plus three days shows the dialog. The 24L
        // keeps the millisecond product in long arithmetic.
        if (launchCount >= LAUNCHES_UNTIL_PROMPT
                && System.currentTimeMillis() >= firstLaunch + DAYS_UNTIL_PROMPT * 24L * 60 * 60 * 1000) {
            showRateDialog(activity, prefs);
        }
    }

    private static void showRateDialog(final MainActivity activity, final SharedPreferences prefs) {
        final String pkg = activity.getPackageName();
        new AlertDialog.Builder(activity)
                .setTitle("Rate Royal POS")
                .setMessage("If you enjoy using Royal POS, please take a moment to rate it. Thanks for your support!")
                .setPositiveButton("Rate now", (d, w) -> {
                    prefs.edit().putBoolean("dontshowagain", true).apply();
                    try {
                        // The market scheme opens the store app; when no app handles it, the same
                        // page is opened as a web link instead.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg)));
                    } catch (ActivityNotFoundException e) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pkg)));
                    }
                })
                .setNeutralButton("Later", (d, w) -> prefs.edit().putLong("launch_count", 0).apply())
                .setNegativeButton("No, thanks", (d, w) -> prefs.edit().putBoolean("dontshowagain", true).apply())
                .show();
    }
}
