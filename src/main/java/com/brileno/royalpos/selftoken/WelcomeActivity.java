/*
 * Shows the customer welcome screen for self token ordering: a rotating ad pager above sign-in,
 * sign-up and forgot-password buttons. onCreate wires the views, loads ads through getAds and,
 * when online, may start UploadOrderService. getAds shows cached ads from M first, then asks the
 * server and redraws the pager through setAdsData when the reply arrives. setAdsData rebuilds the
 * adapter and dots and posts myRunnable on handler, which turns the page every delaytm ms. Callers
 * remove any pending myRunnable first so only one rotation runs, and onDestroy removes it.
 */
package com.brileno.royalpos.selftoken;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.brileno.royalpos.R;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.localnetwork.ViewPagerAdapter;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.services.UploadOrderService;
import com.brileno.royalpos.webservices.APIServiceHeader;
import com.brileno.royalpos.webservices.AuthenticationAPI;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WelcomeActivity extends AppCompatActivity implements View.OnClickListener {

    Button btnsignin, btnsignup, btnforgotpwd;
    Context context;
    ConnectionDetector connectionDetector;

    LinearLayout pager_indicator, llpager;
    ViewPager pager_feed;
    /**
     * Ad entries given to the pager. Stays null until the cache or the server supplies a non-empty
     * list; myRunnable reads its size to know where to wrap.
     */
    ArrayList<String> list;
    Handler handler = new Handler();
    /**
     * Milliseconds between automatic page turns, used for the first post in setAdsData and for
     * each re-post in myRunnable.
     */
    int delaytm = 4000;
    // Advances the ads pager every delaytm ms, wrapping back to the first page
    Runnable myRunnable = new Runnable() {
        public void run() {

            // With 3 ads the pages run 0, 1, 2, 0, and so on. While list is not set, it stops
            // without re-posting.
            if (list == null) return;
            if (pager_feed.getCurrentItem() == list.size() - 1) {
                pager_feed.setCurrentItem(0);

            } else {
                // Covers a current page past the end of the list, e.g. 2 ads while page 4 is
                // showing: 2 > 4 fails, so the pager jumps to page 0.
                if (list.size() > pager_feed.getCurrentItem())
                    pager_feed.setCurrentItem(pager_feed.getCurrentItem() + 1);
                else pager_feed.setCurrentItem(0);

            }
            // Re-posting keeps the rotation going until removeCallbacks in getAds, in the server
            // callback or in onDestroy cancels it.
            handler.postDelayed(this, delaytm);
        }
    };

    /**
     * Static, so this action for UploadOrderService is shared by every instance of this screen and
     * by any code that assigns it.
     */
    public static String action = "takeaway";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        context = WelcomeActivity.this;
        connectionDetector = new ConnectionDetector(context);

        llpager = (LinearLayout) findViewById(R.id.llpager);
        pager_feed = (ViewPager) findViewById(R.id.pager_feed);
        pager_indicator = (LinearLayout) findViewById(R.id.viewPagerCountDots);
        btnsignin = findViewById(R.id.btnsignin);
        btnsignin.setTypeface(AppConst.font_medium(context));
        btnsignup = findViewById(R.id.btnsignup);
        btnsignup.setTypeface(AppConst.font_medium(context));
        btnforgotpwd = findViewById(R.id.btnforgotpwd);
        btnforgotpwd.setTypeface(AppConst.font_medium(context));
        getAds();

        btnsignin.setOnClickListener(this);
        btnsignup.setOnClickListener(this);
        btnforgotpwd.setOnClickListener(this);

        // Starts the upload service with the current action when it is not running, or when it
        // runs but UploadOrderService.isCallAPi is false; no start is tried while offline.
        if (!AppConst.isMyServiceRunning(UploadOrderService.class, context) || !UploadOrderService.isCallAPi) {

            if (connectionDetector.isConnectingToInternet()) {
                Intent intent = new Intent(context, UploadOrderService.class);
                intent.setAction(action);
                context.startService(intent);
            }
        }
        ConnectionDetector cd = new ConnectionDetector(context);
        // Second start, with the dinein action, made only when the service is not reported as
        // running at this point.
        if (!AppConst.isMyServiceRunning(UploadOrderService.class, context)) {
            if (cd.isConnectingToInternet()) {
                Intent intent = new Intent(context, UploadOrderService.class);
                intent.setAction("dinein");
                try {
                    // From API 26 this start goes through startForegroundService; any start error
                    // is swallowed so the welcome screen still opens.
                    if (Build.VERSION.SDK_INT >= 26)
                        this.context.startForegroundService(intent);
                    else this.context.startService(intent);
                } catch (Exception ignored) {
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Cancels the pending page turn so myRunnable does not touch the pager after the screen is
        // gone.
        handler.removeCallbacks(myRunnable);
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {

        // Each button clears AppConst.selfTokenUser before moving on, so login, sign-up and
        // password reset all begin with no customer set.
        if (view == btnsignin) {
            AppConst.selfTokenUser = null;
            Intent intent = new Intent(context, CustLoginActivity.class);
            startActivity(intent);
        } else if (view == btnsignup) {
            AppConst.selfTokenUser = null;
            Intent intent = new Intent(context, CustSignUpActivity.class);
            startActivity(intent);
        } else if (view == btnforgotpwd) {
            AppConst.selfTokenUser = null;
            CustForgotPwdDialog dialog = new CustForgotPwdDialog(context, this);
            dialog.show();
        }
    }

    private void getAds() {
        // Cancels any running rotation so the cached list and the server list never drive two
        // cycles at once.
        handler.removeCallbacks(myRunnable);
        if (M.getAds(context) != null && !M.getAds(context).isEmpty()) {
            list = M.getAds(context);
            if (list != null)
                setAdsData(list);
        }
        // Offline, the cached ads (if any) stay on screen and no request is made.
        if (!connectionDetector.isConnectingToInternet()) {
            return;
        }
        AuthenticationAPI apiService = APIServiceHeader.createService(context, AuthenticationAPI.class);
        Call<List<String>> call = apiService.getAds(M.getRestID(context), M.getRestUniqueID(context));

        call.enqueue(new Callback<List<String>>() {
            @Override
            public void onResponse(@NonNull Call<List<String>> call, @NonNull Response<List<String>> response) {
                if (response.isSuccessful()){
                    List<String> resp = response.body();
                    // An empty or null body leaves the cached ads and their timer as they are.
                    if (resp != null && !resp.isEmpty()) {
                        ArrayList<String> adsList = (ArrayList<String>) resp;
                        M.setAds(adsList, context);

                        list = adsList;
                        handler.removeCallbacks(myRunnable);
                        setAdsData(list);
                    }
                }else {
                    // On an error reply or a failed call the pager is rebuilt from list, which
                    // holds the cached ads, or is still null when none were cached.
                    handler.removeCallbacks(myRunnable);
                    setAdsData(list);
                }
            }

            @Override
            public void onFailure(@NonNull Call<List<String>> call, @NonNull Throwable t) {
                handler.removeCallbacks(myRunnable);
                setAdsData(list);
            }
        });
    }

    /**
     * Rebuilds the pager from the given list, resets it to page 0 and restarts the rotation timer;
     * callers cancel the old timer first.
     */
    void setAdsData(ArrayList<String> list) {
        llpager.setVisibility(View.VISIBLE);
        ViewPagerAdapter adapter = new ViewPagerAdapter(context, list);
        pager_feed.setAdapter(adapter);
        pager_feed.setCurrentItem(0);

        final int dotsCount = adapter.getCount();
        final ImageView[] adsDots;

        // Dots appear only for two or more ads; a single ad gets no indicator and adsDots stays
        // null.
        if (list != null && list.size() > 1) {
            pager_indicator.setVisibility(View.VISIBLE);
            llpager.setVisibility(View.VISIBLE);
            adsDots = setUiPageViewController(pager_indicator, dotsCount);
        } else {
            pager_indicator.setVisibility(View.INVISIBLE);
            adsDots = null;
        }
        // An empty list hides the whole ad area, overriding the visibility set above.
        if (list != null && list.isEmpty()) {
            pager_indicator.setVisibility(View.INVISIBLE);
            llpager.setVisibility(View.GONE);
        }

        // setOnPageChangeListener replaces the listener from any earlier call, so only the newest
        // dots follow page changes.
        pager_feed.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int position) {
                if (adsDots != null) {
                    for (int i = 0; i < dotsCount; i++) {
                        adsDots[i].setImageDrawable(context.getResources().getDrawable(R.drawable.nonselecteditem_dot));
                    }
                    // All dots are reset first, then the one at the selected position is marked,
                    // so just one is highlighted.
                    adsDots[position].setImageDrawable(context.getResources().getDrawable(R.drawable.selecteditem_dot));
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        handler.postDelayed(myRunnable, delaytm);
    }

    /**
     * Clears the indicator and fills it with dotsCount new dots, each with 5 px side margins; the
     * first starts selected to match page 0.
     */
    private ImageView[] setUiPageViewController(LinearLayout pager_indicator, int dotsCount) {
        final ImageView[] dots = new ImageView[dotsCount];
        pager_indicator.removeAllViews();

        for (int i = 0; i < dotsCount; i++) {
            dots[i] = new ImageView(context);
            dots[i].setImageDrawable(context.getResources().getDrawable(R.drawable.nonselecteditem_dot));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            params.setMargins(5, 0, 5, 0);

            pager_indicator.addView(dots[i], params);
        }
        dots[0].setImageDrawable(context.getResources().getDrawable(R.drawable.selecteditem_dot));
        return dots;
    }
}
