/*
 * Shows the confirmation screen after signing up. The launching intent's "email" extra is
 * displayed, and its "is_verify" extra picks which of two notices becomes visible. Both the back
 * key and the toolbar's home arrow end this screen and open LoginActivity instead of returning to
 * whatever launched it.
 */
package com.brileno.royalpos;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.brileno.royalpos.helper.AppConst;

public class SignupSuccessActivity extends AppCompatActivity {

    TextView tvmsg, tvverify, tvnotverify;
    String TAG = SignupSuccessActivity.class.getSimpleName();
    Boolean isverify = false;
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //limit orientation
        if (AppConst.isPortrait(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        setContentView(R.layout.activity_signup_success);
        context = SignupSuccessActivity.this;

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);

        tvmsg = (TextView) findViewById(R.id.tvmsg);
        tvverify = (TextView) findViewById(R.id.tvverify);
        tvnotverify = (TextView) findViewById(R.id.tvnotverify);

        // Without an "email" extra the activity finishes, but onCreate still runs to the end, so
        // one notice below is still made visible on the closing screen.
        if (getIntent().getStringExtra("email") == null) {
            finish();
        } else {
            String email = getIntent().getStringExtra("email");
            tvmsg.setText(email);
        }
        // A missing "is_verify" extra defaults to false, which shows tvnotverify; exactly one of
        // the two notices is made visible here.
        isverify = getIntent().getBooleanExtra("is_verify", false);
        if (isverify) {
            tvverify.setVisibility(View.VISIBLE);
        } else tvnotverify.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //noinspection SimplifiableIfStatement
        switch (item.getItemId()) {
            case android.R.id.home:
                // The home arrow is routed through onBackPressed, so both ways out lead to the
                // login screen.
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back is replaced entirely: this screen finishes before login starts, so it does not stay
        // on the back stack.
        Intent intent = new Intent(context, LoginActivity.class);
        finish();
        startActivity(intent);
    }
}
