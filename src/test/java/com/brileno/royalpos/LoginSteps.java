package com.brileno.royalpos;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import backend.Store;

/**
 * Steps shared by the start-up, login and account tests: a brand signed up on the backend
 * stand-in (its generated password read from the stand-in's mailbox), the app's own login screen,
 * and waiting for the screen the app starts next.
 */
class LoginSteps {
    final BackendServer server;
    final OutletFixture http;
    String name, email, password, rid, brand;

    LoginSteps(BackendServer server) {
        this.server = server;
        this.http = new OutletFixture(server);
        // this device's id, which the cashier and device-code logins send
        android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "device00001");
    }

    /** Signs a brand up through the stand-in's register_brand, as the sign-up screen does. */
    LoginSteps signUp(String brandName) throws Exception {
        name = brandName;
        email = brandName.toLowerCase().replace(' ', '.') + "@brand.test";
        http.post("register_brand", "name", brandName, "email", email, "phone_number", "9000000001",
                "country", "India", "type_of_business", "3", "contact_person_name", "Owner");
        password = mail("Your login details").get("password").getAsString();
        JsonObject outlet = server.store().find(Store.OUTLETS, "email", email);
        rid = Store.str(outlet, "id");
        brand = Store.str(outlet, "brand_user_id");
        return this;
    }

    /** The newest message the stand-in "e-mailed" to the brand with this subject. */
    JsonObject mail(String subject) {
        JsonObject found = null;
        for (JsonObject m : server.store().mailbox(email))
            if (subject.equals(Store.str(m, "subject"))) found = m.getAsJsonObject("content");
        return found;
    }

    /** Types the credentials into LoginActivity and taps sign in. */
    LoginActivity login(String user, String pwd) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etusername)).setText(user);
        ((EditText) login.findViewById(R.id.etpassword)).setText(pwd);
        login.findViewById(R.id.btnsignin).performClick();
        return login;
    }

    /** Logs the outlet in through LoginActivity; the dashboard it opens is not started. */
    void loggedIn() throws Exception {
        login(email, password);
        started();
    }

    /** Logs the outlet in through LoginActivity and starts the dashboard it opens. */
    MainActivity loginToDashboard() throws Exception {
        login(email, password);
        return OutletFixture.next(MainActivity.class);
    }

    /** The class name of the next screen the app starts (waits up to 10 s), without starting it. */
    static String started() throws Exception {
        String[] found = new String[1];
        OutletFixture.waitFor(() -> {
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (i != null && i.getComponent() != null) found[0] = i.getComponent().getClassName();
            return found[0] != null;
        });
        return found[0];
    }

    static boolean toast(String text) throws Exception {
        return OutletFixture.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }
}
