package com.brileno.royalpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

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

/** J1/J2: a fresh install starts at the language choice, and after a choice reaches the login screen. */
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

    @Test
    public void freshInstallChoosesLanguageThenReachesLogin() throws Exception {
        Robolectric.buildActivity(SplashScreen.class).setup();
        Activity lang = AppStart.next();
        assertTrue(lang instanceof ChooseLangActivity);

        AppStart.chooseLanguage(lang, "hi");
        assertEquals("hi", SelectLanguage.getLocale(RuntimeEnvironment.getApplication()));

        Activity splash = AppStart.next();
        assertTrue(splash instanceof SplashScreen);
        assertTrue(AppStart.next() instanceof LoginActivity);
    }
}
