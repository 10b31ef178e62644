/*
 * Lets the user pick the app's display language from a fixed list and, on first run, a screen
 * orientation. setLang fills two parallel lists of display names and locale codes, treats a
 * missing saved locale as first run (saving English at once), and binds an adapter that reads the
 * activity's lang field to mark the chosen row. Tapping a row only changes lang in memory;
 * Continue saves and applies the locale, then restarts the app from SplashScreen in a cleared task
 * when the language changed or on first run, and otherwise just finishes. Orientation taps persist
 * a choice through M.saveVal, and orientationUI restyles both toggles and requests the matching
 * orientation.
 */
package com.brileno.royalpos;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.DimenHelper;
import com.brileno.royalpos.helper.SelectLanguage;
import com.brileno.royalpos.model.M;

import java.util.ArrayList;

public class ChooseLangActivity extends AppCompatActivity implements View.OnClickListener {
    String TAG = "ChooseLangActivity";
    /**
     * Parallel lists: index i of langlist is a display name and index i of sortlist its locale
     * code, so entries must be added in pairs and in the same order; codes are found with
     * langlist.indexOf(lang).
     */
    ArrayList<String> langlist, sortlist;
    ListView lv;
    Context context;
    /**
     * Holds the selected display name, not the code, and is compared with equals against each
     * row's text.
     */
    String lang = "";
    /**
     * Set only when setLang finds no saved locale; it forces the restart on Continue and turns
     * Back into Continue.
     */
    Boolean isFirsttime = false;
    LinearLayout llmain, lloriention;
    DimenHelper dimenHelper = new DimenHelper();
    Button btncontinue;
    TextView tvlandscape, tvportrait;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AppConst.isPortrait(this))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        setContentView(R.layout.activity_choose_lang);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        context = this;
        llmain = (LinearLayout) findViewById(R.id.llmain);
        llmain.setMinimumWidth(dimenHelper.getWidth(this, context, "min"));
        llmain.setLayoutParams(new LinearLayout.LayoutParams(dimenHelper.getWidth(this, context, "max"), LinearLayout.LayoutParams.WRAP_CONTENT));
        lloriention = (LinearLayout) findViewById(R.id.lloriention);
        // Hidden by default; setLang shows the orientation choice only on first run.
        lloriention.setVisibility(View.GONE);

        tvlandscape = (TextView) findViewById(R.id.tvlandscape);
        tvlandscape.setOnClickListener(this);
        tvportrait = (TextView) findViewById(R.id.tvportrait);
        tvportrait.setOnClickListener(this);
        lv = (ListView) findViewById(R.id.lvlang);
        btncontinue = findViewById(R.id.btnchoose);
        btncontinue.setTypeface(AppConst.font_medium(context));
        btncontinue.setOnClickListener(this);
        // Runs after all views are found, because setLang touches lloriention and lv, and
        // orientationUI touches both toggles.
        setLang();
        orientationUI();
    }

    private void setLang() {
        if (langlist == null)
            langlist = new ArrayList<>();
        if (sortlist == null)
            sortlist = new ArrayList<>();
        // Cleared so that a repeated call does not append the three languages twice.
        langlist.clear();
        sortlist.clear();
        langlist.add("English");
        sortlist.add("en");
        langlist.add("Hindi");
        sortlist.add("hi");
        langlist.add("Arabic");
        sortlist.add("ar");
        // A null or blank saved locale counts as first run: English is saved and applied at once,
        // so a locale exists even before Continue is pressed.
        if (SelectLanguage.getLocale(context) == null || SelectLanguage.getLocale(context).trim().length() <= 0) {
            lloriention.setVisibility(View.VISIBLE);
            isFirsttime = true;
            lang = langlist.get(0);
            SelectLanguage.saveLocale(lang, sortlist.get(0), context);
            // indexOf("English") is 0, so the code applied is "en", the same value saved just
            // above.
            SelectLanguage.changeLang(sortlist.get(langlist.indexOf(lang)), context);
        } else {
            // The stored display name must equal one of the langlist entries exactly for a row to
            // be highlighted.
            lang = SelectLanguage.getLang(context);
            lloriention.setVisibility(View.GONE);
        }
        // The adapter reads langlist and lang straight from the activity instead of holding its
        // own copy.
        CustomListAdapter adapter = new CustomListAdapter(context);
        lv.setAdapter(adapter);
    }

    public class CustomListAdapter extends BaseAdapter {
        private Context context;

        public CustomListAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return langlist.size();
        }

        @Override
        public Object getItem(int i) {
            return langlist.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup arg2) {
            String langName = langlist.get(i);
            // A recycled row view is reused, so every style below is set in both branches to clear
            // the previous row's state.
            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                view = inflater.inflate(R.layout.lang_row, arg2, false);
            }
            ImageView iv = (ImageView) view.findViewById(R.id.ivcheck);
            TextView txtTitle = (TextView) view.findViewById(R.id.tvlang);
            LinearLayout lllang = (LinearLayout) view.findViewById(R.id.ll);
            txtTitle.setText(langName);
            // Only the row whose name equals lang gets the accent colour, medium font and visible
            // check icon.
            if (langName.equals(lang)) {
                txtTitle.setTextColor(context.getResources().getColor(R.color.base_color));
                txtTitle.setTypeface(AppConst.font_medium(context));
                iv.setVisibility(View.VISIBLE);
            } else {
                txtTitle.setTextColor(context.getResources().getColor(R.color.primary_text));
                txtTitle.setTypeface(AppConst.font_regular(context));
                iv.setVisibility(View.INVISIBLE);
            }

            // The listener is rebound on every call because recycled views may now show a
            // different language; notifyDataSetChanged redraws so only the new row is checked, and
            // nothing is saved yet.
            lllang.setOnClickListener(arg0 -> {
                lang = langName;
                notifyDataSetChanged();
            });
            return view;
        }
    }

    @Override
    public void onClick(View view) {
        if (view == btncontinue) {
            boolean langChanged = false;
            // The language counts as changed when no name is stored yet or the stored name
            // differs; for example, stored "English" with chosen "Hindi" gives true.
            if (SelectLanguage.getLang(context) != null && SelectLanguage.getLang(context).trim().length() > 0) {
                if (!SelectLanguage.getLang(context).equals(lang))
                    langChanged = true;
            } else
                langChanged = true;
            // For "Hindi", indexOf gives 1, so "hi" is saved and applied.
            SelectLanguage.saveLocale(lang, sortlist.get(langlist.indexOf(lang)), context);
            SelectLanguage.changeLang(sortlist.get(langlist.indexOf(lang)), context);
            if (langChanged || isFirsttime) {
                Intent intent = new Intent(context, SplashScreen.class);
                // NEW_TASK with CLEAR_TASK drops the existing activity stack, so every screen is
                // rebuilt from the splash under the new locale.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                finish();
                startActivity(intent);
            } else
                finish();
        } else if (view == tvlandscape) {
            // orientationUI runs right after the save so the toggles and requested orientation
            // follow the new choice immediately.
            M.saveVal(M.key_orientation, "landscape", context);
            orientationUI();
        } else if (view == tvportrait) {
            M.saveVal(M.key_orientation, "portrait", context);
            orientationUI();
        }
    }

    void orientationUI() {
        // The active toggle gets the button colours and medium font; the other gets the accent
        // background and regular font.
        if (AppConst.isPortrait(context)) {
            tvportrait.setBackgroundColor(context.getResources().getColor(R.color.BTNBGCLR));
            tvlandscape.setBackgroundColor(context.getResources().getColor(R.color.colorAccent));
            tvportrait.setTextColor(context.getResources().getColor(R.color.BTNTXTCLR));
            tvlandscape.setTextColor(context.getResources().getColor(R.color.primary_text));
            tvportrait.setTypeface(AppConst.font_medium(context));
            tvlandscape.setTypeface(AppConst.font_regular(context));
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            tvportrait.setBackgroundColor(context.getResources().getColor(R.color.colorAccent));
            tvlandscape.setBackgroundColor(context.getResources().getColor(R.color.BTNBGCLR));
            tvportrait.setTextColor(context.getResources().getColor(R.color.primary_text));
            tvlandscape.setTextColor(context.getResources().getColor(R.color.BTNTXTCLR));
            tvportrait.setTypeface(AppConst.font_regular(context));
            tvlandscape.setTypeface(AppConst.font_medium(context));
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        // Looked up again into a local that shadows the field; the width is "max" in portrait and
        // "min" in landscape.
        LinearLayout llmain = (LinearLayout) findViewById(R.id.llmain);
        llmain.setLayoutParams(new LinearLayout.LayoutParams(dimenHelper.getWidth(this, context, AppConst.isPortrait(this) ? "max" : "min"), LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        if (item.getItemId() == android.R.id.home) {
            // Sends Up through onBackPressed so the first-run rule below also applies to the
            // toolbar arrow.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // On first run Back cannot leave without a choice; performClick runs the Continue path,
        // which saves and restarts.
        if (isFirsttime)
            btncontinue.performClick();
        else
            super.onBackPressed();
    }
}
