/*
 * Builds a single-choice country list from the bundled country_phones.json asset and shows it in
 * an AlertDialog. The names are shown, while the dial codes are kept in a parallel list at the
 * same indexes. Picking an entry saves that dial code through M.countrycode, reads it back, and
 * updates the country menu item's title when a menu was passed.
 */
package com.brileno.royalpos.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Menu;
import android.widget.ArrayAdapter;

import com.brileno.royalpos.R;
import com.brileno.royalpos.model.M;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CountryDialog {
    Context context;
    /**
     * Index i holds the dial code for adapter row i, and codescountry holds the name at the same
     * index.
     */
    ArrayList<String> codes = new ArrayList<>();
    ArrayList<String> codescountry = new ArrayList<>();

    public CountryDialog(Context c) {
        context = c;
    }

    //country code dialog
    public void showcountrydialog(final Menu menu) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogCustom);
        builder.setTitle(context.getString(R.string.select_country_name));
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(context, android.R.layout.select_dialog_singlechoice);

        try {
            JSONObject obj = new JSONObject(loadJSONFromAsset());
            JSONArray m_jArry = obj.getJSONArray("country_code");

            // Both lists are cleared so that reopening the dialog on the same instance does not
            // append a second copy and shift the indexes.
            codes.clear();
            codescountry.clear();

            ArrayList<String> formList = new ArrayList<>();
            for (int i = 0; i < m_jArry.length(); i++) {
                JSONObject jo_inside = m_jArry.getJSONObject(i);
                String text = jo_inside.getString("name");
                formList.add(jo_inside.getString("dial_code") + " (" + text + ")");
                codes.add(jo_inside.getString("dial_code"));
                codescountry.add(jo_inside.getString("name"));
                // The adapter gets only the name, so the code shown later comes from codes rather
                // than from the row text.
                arrayAdapter.add(text);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Cancel only closes the dialog, and the saved country code is left untouched.
        builder.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String strName = arrayAdapter.getItem(which);
                String strcode = codes.get(which).toString();
                // Saves the chosen dial code, then reads it back from storage, so the title
                // reflects what was actually stored.
                M.countrycode(strcode, context);

                String code = M.getcountrycode(context);

                // The title becomes the label, a colon and the code; it is skipped when the stored
                // code is empty or no menu was given.
                if (code != null && !code.isEmpty())
                    if (menu != null)
                        menu.findItem(R.id.item_country).setTitle(context.getString(R.string.country_code) + ":" + code);
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Reads the whole asset in one read into a buffer sized by available() and decodes it as
     * UTF-8; an IOException returns null.
     */
    public String loadJSONFromAsset() {
        String json = null;
        try {
            InputStream is = context.getAssets().open("country_phones.json");

            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");

        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }
}
