package com.brileno.royalpos;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.brileno.royalpos.helper.AppConst;

/**
 * Full-screen dish search for the order screens. It hosts SearchDishFragment as "SearchScreen";
 * the extras "table" (dine-in adapter) and "platform" are handed to the fragment. Picking a dish
 * adds it to the shared order and the adapter finishes this activity.
 */
public class SearchActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AppConst.isPortrait(this))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        setContentView(R.layout.activity_search);
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            args.putString("parent", "SearchScreen");
            args.putBoolean("table", getIntent().getBooleanExtra("table", false));
            args.putString("platform", getIntent().getStringExtra("platform"));
            SearchDishFragment fragment = new SearchDishFragment();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(R.id.search_frame, fragment).commit();
        }
    }
}
