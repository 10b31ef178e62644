package com.brileno.royalpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.SelectLanguage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

/** A fresh install starts at the language choice, and after a choice reaches the login screen. */
@RunWith(RobolectricTestRunner.class)
public class SplashStartTest {
    BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(0);
        AppConst.BASE_URL = server.baseUrl();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The language chosen on the first run is the language of the login screen. */
    @Test
    public void freshInstallChoosesLanguageThenReachesLogin() throws Exception {
        Activity login = freshStartChoosing("hi");
        assertEquals("hi", SelectLanguage.getLocale(RuntimeEnvironment.getApplication()));
        assertEquals("साइन इन", text(login, R.id.btnsignin));
        assertEquals("पासवर्ड भूल गए?", text(login, R.id.tvuserforgot));
        assertEquals("यूज़रनेम", ((com.google.android.material.textfield.TextInputLayout) login.findViewById(R.id.txt1)).getHint().toString());
    }

    /** The login screen has no way to the language screen, so Arabic is chosen on a second fresh install. */
    @Test
    public void arabicLoginScreenReadsRightToLeft() throws Exception {
        Activity login = freshStartChoosing("ar");
        assertEquals("تسجيل الدخول", text(login, R.id.btnsignin));
        assertEquals("إنشاء حساب", text(login, R.id.tvsignup));
        assertEquals(View.LAYOUT_DIRECTION_RTL, login.getWindow().getDecorView().getLayoutDirection());
    }

    private static Activity freshStartChoosing(String lang) throws Exception {
        Robolectric.buildActivity(SplashScreen.class).setup();
        Activity choose = AppStart.next();
        assertTrue(choose instanceof ChooseLangActivity);
        AppStart.chooseLanguage(choose, lang);
        assertTrue(AppStart.next() instanceof SplashScreen);
        Activity login = AppStart.next();
        assertTrue(login instanceof LoginActivity);
        return login;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
