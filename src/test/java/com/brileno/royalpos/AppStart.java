/*
 * Runs the app from SplashScreen under Robolectric against a local BackendServer and prints each
 * screen it reaches, along with that screen's visible text and any dialog showing on it. On the
 * language screen it picks the language from the lang system property, then follows whatever
 * activity each screen starts, for at most ten screens. The static helpers next and chooseLanguage
 * can also be used by other tests.
 */
package com.brileno.royalpos;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.brileno.royalpos.helper.AppConst;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;

import backend.BackendServer;

/**
 * The start: runs the backend stand-in on a free loopback port, points the app at it and runs the app from its
 * launcher, SplashScreen, under Robolectric, printing each screen it reaches and the text it shows.
 * Run with: mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false [-Dlang=en|hi|ar]
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Port 0 lets the system pick a free port.
        BackendServer server = BackendServer.start(0);
        // Must be set before SplashScreen is built so that the app's requests reach this server.
        AppConst.BASE_URL = server.baseUrl();
        System.out.println("backend stand-in at " + server.baseUrl());
        // The server is stopped even when a screen throws.
        try {
            Activity screen = Robolectric.buildActivity(SplashScreen.class).setup().get();
            // Stops after ten screens, or sooner when next finds no further screen to start.
            for (int i = 0; i < 10 && screen != null; i++) {
                show(screen);
                if (screen instanceof ChooseLangActivity) {
                    // With no lang property, English is chosen.
                    chooseLanguage(screen, System.getProperty("lang", "en"));
                }
                screen = next();
            }
        } finally {
            server.stop();
        }
    }

    /** Picks a language on ChooseLangActivity as a user would: taps its row, then Continue. */
    public static void chooseLanguage(Activity screen, String lang) {
        // The row follows the order en, hi, ar. An unknown code gives -1, which Math.max turns
        // into row 0 (English).
        int row = Arrays.asList("en", "hi", "ar").indexOf(lang);
        ListView list = screen.findViewById(R.id.lvlang);
        // The row view is built from the adapter rather than taken from the laid-out list.
        View item = list.getAdapter().getView(Math.max(row, 0), null, list);
        item.findViewById(R.id.ll).performClick();
        screen.findViewById(R.id.btnchoose).performClick();
        System.out.println("  chose language: " + lang);
    }

    /** Waits (bounded) for the next screen the app starts, and starts it. */
    static Activity next() throws Exception {
        // Up to 200 rounds. Each round advances the main looper by 50 ms and then sleeps 20 ms of
        // real time, so background replies can be posted; that is about 4 s of real waiting at
        // most before null is returned.
        for (int t = 0; t < 200; t++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // getNextStartedActivity removes the intent it returns, so an intent with no component
            // is dropped and polling goes on.
            if (intent != null && intent.getComponent() != null) {
                Class<?> cls = Class.forName(intent.getComponent().getClassName());
                // Built through setup() with the app's own intent, so the screen runs its full
                // start-up with the extras it was sent.
                return (Activity) Robolectric.buildActivity(cls.asSubclass(Activity.class), intent).setup().get();
            }
            Thread.sleep(20);
        }
        return null;
    }

    static void show(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView(), "  ");
        // The latest dialog may belong to an earlier screen, so it is printed only while it is
        // showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
            System.out.println("  [dialog]");
            print(dialog.getWindow().getDecorView(), "    ");
        }
    }

    static void print(View view, String indent) {
        // A hidden view is skipped along with all of its children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) System.out.println(indent + text);
        }
        // ListView rows are built fresh from the adapter and printed with "- " added to the
        // indent; other groups are walked child by child.
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                print(list.getAdapter().getView(i, null, list), indent + "- ");
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent);
        }
    }
}
