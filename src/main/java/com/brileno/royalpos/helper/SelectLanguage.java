/*
 * Keeps the chosen language under "Language", and a second value under "lang_loacle", in the
 * private "CommonPrefs" preferences. It applies a language by setting the default Locale and the
 * app resources' configuration, and loadLocale reads the stored language back and applies it.
 */
package com.brileno.royalpos.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.util.Log;

import java.util.Locale;

public class SelectLanguage {

    public static void loadLocale(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("CommonPrefs",
                Context.MODE_PRIVATE);
        // Empty when nothing was saved, which makes changeLang return without changing anything;
        // getLang instead defaults to "English".
        String language = prefs.getString("Language", "");
        SelectLanguage.changeLang(language, context);
    }

    public static void changeLang(String lang, Context context) {
        if (lang.equalsIgnoreCase("")) {
            return;
        }
        Locale myLocale = new Locale(lang);
        Log.d("Change Lang:", lang);
        // Both the process default Locale and the resources' configuration are set, so formatting
        // and resource lookup follow the new language.
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        context.getResources().updateConfiguration(config,
                context.getResources().getDisplayMetrics());
    }

    public static void saveLocale(String lang, String lang_locale, Context context) {
        SharedPreferences prefs = context.getSharedPreferences("CommonPrefs",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("Language", lang);
        // Each commit writes synchronously, so the two values are saved in two separate writes.
        editor.commit();

        SharedPreferences.Editor editor2 = prefs.edit();
        editor2.putString("lang_loacle", lang_locale);
        editor2.commit();
    }

    public static String getLocale(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("CommonPrefs",
                Context.MODE_PRIVATE);
        String language = prefs.getString("lang_loacle", "");
        return language;
    }

    public static String getLang(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("CommonPrefs",
                Context.MODE_PRIVATE);
        String language = prefs.getString("Language", "English");
        return language;
    }
}
