/*
 * Robolectric tests of how M stores settings and PINs in shared preferences, switching the static
 * AppConst.secureSave flag and restoring it after each test. Raw stored strings are read straight
 * from the named preference files and decrypted with AESHelper. This shows that secure-mode values
 * are stored encrypted, that the waiter PIN is encrypted even in plain mode, and that values from
 * older plain storage are still read correctly.
 */
package com.brileno.royalpos.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.SharedPreferences;

import com.brileno.royalpos.helper.AESHelper;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.print.PrintFormat;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Settings and PINs kept by M: in secure mode they are stored AES-encrypted and read back plain. */
@RunWith(RobolectricTestRunner.class)
public class SecureSettingsTest {
    final Context context = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new instance for each test, so this captures the flag's value before the test
     * changes it, and tearDown puts it back.
     */
    final boolean secure = AppConst.secureSave;

    @After
    public void tearDown() {
        AppConst.secureSave = secure;
    }

    private SharedPreferences prefs(String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @Test
    public void secureModeStoresPinAndSettingsEncrypted() {
        AppConst.secureSave = true;
        M.setWaiterPin("4321", context);
        M.setRestID("17", context);

        assertEquals("4321", M.getWaiterPin(context));
        assertEquals("17", M.getRestID(context));
        // In secure mode, values live in the "rp_settings" file under the keys "waiterpin" and
        // "restid".
        String storedPin = prefs("rp_settings").getString("waiterpin", null);
        String storedId = prefs("rp_settings").getString("restid", null);
        assertNotNull(storedPin);
        assertNotEquals("4321", storedPin);
        assertNotEquals("17", storedId);
        assertEquals("4321", AESHelper.decrypt(storedPin));
        // a fresh IV each time: the same PIN is stored differently, and still reads back
        M.setWaiterPin("4321", context);
        assertNotEquals(storedPin, prefs("rp_settings").getString("waiterpin", null));
        assertEquals("4321", M.getWaiterPin(context));
    }

    @Test
    public void plainModeStillEncryptsThePin() {
        AppConst.secureSave = false;
        M.setWaiterPin("1111", context);
        // In plain mode, the PIN goes into a file named "waiterpin", which still holds an
        // encrypted value.
        assertNotEquals("1111", prefs("waiterpin").getString("waiterpin", null));
        assertEquals("1111", M.getWaiterPin(context));
    }

    @Test
    public void plainSettingOfAnOlderInstallMovesIntoTheSecureStore() {
        // commit writes at once, so the old plain value is in "settings" before secure mode is
        // switched on.
        prefs("settings").edit().putString("restid", "42").commit();
        AppConst.secureSave = true;
        // Reading in secure mode returns the old value and leaves its encrypted form in
        // "rp_settings".
        assertEquals("42", M.getRestID(context));
        String moved = prefs("rp_settings").getString("restid", null);
        assertNotEquals("42", moved);
        assertEquals("42", AESHelper.decrypt(moved));
    }

    /** The paper size an older install kept (a number) is read in secure mode, as every print does. */
    @Test
    public void paperSizeOfAnOlderInstallIsReadInSecureMode() {
        AppConst.secureSave = false;
        // The paper size is written with secure mode off, as an older install stored it, and then
        // read back with secure mode on.
        M.setPrinterpapersize(PrintFormat.size80, context);
        AppConst.secureSave = true;
        assertEquals(PrintFormat.size80, M.getPapersize(context));
    }
}
