/*
 * Shows order, payment and promo content on a secondary display through Android's Presentation.
 * Callers push strings into setUI, which picks a branch from the text and switches between the
 * welcome, order, finish and QR panels. Ads load from local storage first and are then refreshed
 * from the network. setAdsData builds the pager and its dots, then schedules myRunnable, which
 * advances one page every delaytm ms on the shared handler. onStart and onStop start and stop that
 * cycle, and finishRunnable returns to the welcome panel 7200 ms after a finish message.
 */
package com.brileno.royalpos.localnetwork;

import android.app.Presentation;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.brileno.royalpos.R;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.utils.BitmapUtil;
import com.brileno.royalpos.webservices.APIServiceHeader;
import com.brileno.royalpos.webservices.AuthenticationAPI;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CDSPresentation extends Presentation {
    String TAG = "CDSActivity";

    LinearLayout llqrimage, llpresentation, llwel, lldiscount, lldata, llitems, lltax, lldisc, llfinish;
    TextView tvsub, tvgrand, tvdiscount, tvdiscounttxt, tvdisc, tvbill, tvmode, txtheading, tvupiid;
    ImageView ivqr;
    ConnectionDetector connectionDetector;
    /**
     * setUI strips this prefix from the start of a full order message before parsing, so
     * "custorder:{...}" is parsed as "{...}".
     */
    public static final String MSG_PREFIX = "custorder:";
    public static final String STATUS_EXIT_CHAT = "status:exit_chat";
    // sliding images
    LinearLayout llpager, pager_indicator;
    ViewPager pager_feed;
    Context context;

    // ads : add promo image
    ArrayList<String> list;
    // ads : custom time handler to display images automatically with delay
    Handler handler = new Handler();
    /**
     * Default slide delay in ms. onCreate replaces it with the stored slideshow duration, and
     * Integer.parseInt throws NumberFormatException there if that value isn't numeric.
     */
    int delaytm = 4000;
    /**
     * Set by the first back press and cleared one second later by onBackPressed.
     */
    boolean doubleBackToExitPressedOnce = false;
    /**
     * Scheduled by the finish branch of setUI and cancelled when a full order arrives, so a new
     * order is never hidden by an old reset.
     */
    Runnable finishRunnable = () -> {
        llwel.setVisibility(View.VISIBLE);
        llfinish.setVisibility(View.GONE);
        lldata.setVisibility(View.GONE);
    };

    public CDSPresentation(Context outerContext, Display display) {
        super(outerContext, display);
        // This outer context is kept for inflating rows, reading resources and colours, and all M
        // lookups.
        context = outerContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_cds_presentation);

        connectionDetector = new ConnectionDetector(context);
        llqrimage = findViewById(R.id.llqrimage);
        llpresentation = findViewById(R.id.llpresentation);
        ivqr = findViewById(R.id.ivqr);
        llwel = findViewById(R.id.llwel);
        // Starting state: welcome panel visible, running discount, finish-panel discount and
        // finish panel hidden.
        llwel.setVisibility(View.VISIBLE);
        lldiscount = findViewById(R.id.lldiscount);
        lldiscount.setVisibility(View.GONE);
        lldata = findViewById(R.id.llorder);
        llitems = findViewById(R.id.llitem);
        lltax = findViewById(R.id.lltax);
        lldisc = findViewById(R.id.lldisc);
        lldisc.setVisibility(View.GONE);
        llfinish = findViewById(R.id.llfinish);
        llfinish.setVisibility(View.GONE);
        tvsub = findViewById(R.id.tvamount);
        tvgrand = findViewById(R.id.tvgrand);
        tvdiscount = findViewById(R.id.tvdiscount);

        tvdiscounttxt = findViewById(R.id.tvdiscounttxt);
        tvdisc = findViewById(R.id.tvdis);
        tvbill = findViewById(R.id.tvbill);
        tvmode = findViewById(R.id.tvpaymenttype);
        txtheading = findViewById(R.id.txtheading);
        tvupiid = findViewById(R.id.tvupiid);

        llpager = findViewById(R.id.llpager);
        pager_feed = findViewById(R.id.pager_feed);
        pager_indicator = findViewById(R.id.viewPagerCountDots);
        list = new ArrayList<>();
        txtheading.setText("" + M.getBrandName(context));
        // Read before getAds so the first scheduled slide uses the configured delay.
        delaytm = Integer.parseInt(M.getslideShowDuration(context));
        getAds();
    }

    /**
     * Branches are tested in order using substring checks on the whole text, so a message that
     * mentions an earlier keyword anywhere, even inside a value, goes to that earlier branch. It
     * updates views, so it must run on the main thread. A JSONException stops the branch partway,
     * and views already changed stay changed.
     */
    public void setUI(String jsondata) {
        try {
            Log.d("Jsondata---", "Jsondata---" + jsondata);
            // Case-insensitive exact match that resets to the welcome panel, zero totals and empty
            // item and tax lists.
            if (jsondata.equalsIgnoreCase("clear")) {
                llwel.setVisibility(View.VISIBLE);
                llqrimage.setVisibility(View.GONE);
                llpresentation.setVisibility(View.VISIBLE);
                lldata.setVisibility(View.GONE);
                llitems.removeAllViews();
                lltax.removeAllViews();
                tvsub.setText("0.0");
                tvgrand.setText("0.0");
                lldiscount.setVisibility(View.GONE);
            } else {
                // Finish screen: hides the order and welcome panels, then fills the grand total,
                // an optional discount and the payment mode.
                if (jsondata.contains("finishOrder")) {
                    llwel.setVisibility(View.GONE);
                    lldata.setVisibility(View.GONE);
                    llfinish.setVisibility(View.VISIBLE);
                    llqrimage.setVisibility(View.GONE);
                    llpresentation.setVisibility(View.VISIBLE);

                    JSONObject order = new JSONObject(jsondata);
                    if (order.has("grand_total"))
                        tvgrand.setText(AppConst.currency + " " + order.getString("grand_total"));
                    // discount
                    lldisc.setVisibility(View.GONE);
                    tvdisc.setText("");
                    if (order.has("discount")) {
                        // getString turns a nested object into its JSON text, so "discount" may be
                        // an object or a string holding JSON.
                        JSONObject discount = new JSONObject(order.getString("discount"));
                        String disc = null;
                        if (discount.has("discount_amount")) {
                            disc = discount.getString("discount_amount");
                        }
                        // Shown only if non-blank and not exactly "0". For example, "0.00" passes
                        // and is displayed as currency followed by 0.00.
                        if (disc != null && disc.trim().length() > 0 && !disc.equals("0")) {
                            lldisc.setVisibility(View.VISIBLE);
                            tvdisc.setText(AppConst.currency + " " + disc);
                        }
                        // The offer name is appended on its own line in brackets even when the
                        // discount amount was blank, in which case it lands in the hidden discount
                        // row.
                        if (order.has("offer_name"))
                            tvdisc.setText(tvdisc.getText() + "\n(" + order.getString("offer_name") + ")");
                    } else {
                        lldisc.setVisibility(View.GONE);
                    }

                    if (order.has("grand_total"))
                        tvbill.setText(AppConst.currency + " " + order.getString("grand_total"));
                    if (order.has("pay_mode_text"))
                        tvmode.setText(order.getString("pay_mode_text"));

                    // Removing first keeps a single pending reset, so each finish message restarts
                    // the full 7200 ms wait.
                    handler.removeCallbacks(finishRunnable);
                    handler.postDelayed(finishRunnable, 7200);
                } else if (jsondata.contains("clearDiscount")) {
                    // Hides only the running discount row and leaves totals as they were.
                    lldiscount.setVisibility(View.GONE);
                } else if (jsondata.contains("discount_amount")) {
                    // Requires a "discount" entry holding a discount_amount, or a JSONException
                    // skips the rest. A "0" or blank amount leaves the discount row in its
                    // previous state.
                    JSONObject jobj = new JSONObject(jsondata);
                    JSONObject discount = new JSONObject(jobj.getString("discount"));
                    String disc = discount.getString("discount_amount");
                    if (disc != null && disc.trim().length() > 0 && !disc.equals("0")) {
                        lldiscount.setVisibility(View.VISIBLE);
                        tvdiscount.setText(AppConst.currency + " " + disc);
                        tvdiscounttxt.setText(context.getString(R.string.txt_discount));
                    }

                    if (jobj.has("grand_total"))
                        tvgrand.setText(AppConst.currency + " " + jobj.getString("grand_total"));
                } else if (jsondata.contains("rpos_online")) {
                    // The QR panel replaces the order panel before parsing, so it stays shown even
                    // if the amount key is missing.
                    llqrimage.setVisibility(View.VISIBLE);
                    llpresentation.setVisibility(View.GONE);

                    JSONObject jobj = new JSONObject(jsondata);
                    if (jobj.has("qrtxt")) {
                        ivqr.setVisibility(View.VISIBLE);
                        // generate QR code
                        Bitmap bitmap = BitmapUtil.generateBitmap(jobj.getString("qrtxt"), 9, 400, 400);
                        ivqr.setImageBitmap(bitmap);
                        // For the "UPIQR" mode the stored UPI id is shown under the amount.
                        if (jobj.getString("rpos_online").equals("UPIQR"))
                            tvupiid.setText(context.getString(R.string.amount) + ":" + jobj.getString("amount") + "\n" + M.retriveVal(M.key_upi_id, context));
                        else
                            tvupiid.setText(context.getString(R.string.amount) + ":" + jobj.getString("amount"));
                    } else {
                        // With no qrtxt there is no image, and a waiting message follows the
                        // amount after blank lines.
                        ivqr.setVisibility(View.GONE);
                        tvupiid.setText(context.getString(R.string.amount) + ":" + jobj.getString("amount")
                                + "\n\n\n\n" + context.getString(R.string.waiting_for_payment));
                    }
                } else if (jsondata.equals("closePOSOnlinePayment")) {
                    llpresentation.setVisibility(View.VISIBLE);
                    llqrimage.setVisibility(View.GONE);
                } else {
                    // Any other text is treated as a full order. The pending finish reset is
                    // cancelled first so it can't hide this order.
                    handler.removeCallbacks(finishRunnable);
                    llfinish.setVisibility(View.GONE);
                    llwel.setVisibility(View.GONE);
                    lldata.setVisibility(View.VISIBLE);
                    if (jsondata.startsWith(MSG_PREFIX)) {
                        jsondata = jsondata.replaceFirst(MSG_PREFIX, "");
                    }
                    JSONObject order = new JSONObject(jsondata);

                    // Item and tax rows are rebuilt from scratch on every message, so each message
                    // must carry the whole order.
                    llitems.removeAllViews();
                    lltax.removeAllViews();
                    if (order.has("sub_total"))
                        tvsub.setText(String.format("%s %s", AppConst.currency, order.getString("sub_total")));
                    if (order.has("grand_total"))
                        tvgrand.setText(String.format("%s %s", AppConst.currency, order.getString("grand_total")));
                    // discounts
                    if (order.has("offer_disc")) {
                        String disc = order.getString("offer_disc");
                        if (disc != null && disc.trim().length() > 0 && !disc.equals("0")) {
                            lldiscount.setVisibility(View.VISIBLE);
                            tvdiscounttxt.setText(context.getString(R.string.txt_discount));
                            tvdiscount.setText(String.format("%s %s", AppConst.currency, disc));
                        }
                    }
                    // tax
                    if (order.has("tax")) {
                        JSONArray tax = order.getJSONArray("tax");
                        for (int i = 0; i < tax.length(); i++) {
                            // Inflated with no parent. Its ll view is added to lltax, which works
                            // only if ll has no other parent, otherwise addView throws
                            // IllegalStateException.
                            View vw = LayoutInflater.from(context).inflate(R.layout.tax_row, null);
                            LinearLayout ll = vw.findViewById(R.id.ll);
                            TextView tvtext = vw.findViewById(R.id.tvtext);
                            tvtext.setTextColor(context.getResources().getColor(R.color.white));
                            TextView tvval = vw.findViewById(R.id.tvvalue);
                            tvval.setTextColor(context.getResources().getColor(R.color.white));
                            JSONObject taxobj = tax.getJSONObject(i);
                            // The %% prints a literal percent sign. For example, tax_text "GST"
                            // with tax_per "5" gives "GST(5%)".
                            tvtext.setText(String.format("%s(%s%%)", taxobj.getString("tax_text"), taxobj.getString("tax_per")));
                            tvval.setText(String.format("%s %s", AppConst.currency, taxobj.getString("tax_val")));
                            lltax.addView(ll);
                        }
                    }
                    // order items
                    if (order.has("data")) {
                        JSONArray arr = order.getJSONArray("data");
                        for (int i = 0; i < arr.length(); i++) {
                            View vw = LayoutInflater.from(context).inflate(R.layout.order_row, null);
                            LinearLayout lldsh = vw.findViewById(R.id.lldish);
                            TextView tvdishnm = vw.findViewById(R.id.tvdishname);
                            tvdishnm.setTextColor(context.getResources().getColor(R.color.primary_text));
                            TextView tvpref = vw.findViewById(R.id.tvpref);
                            tvpref.setTextColor(context.getResources().getColor(R.color.primary_text));
                            TextView tvqty = vw.findViewById(R.id.tvqty);
                            tvqty.setTextColor(context.getResources().getColor(R.color.primary_text));
                            TextView tvprice = vw.findViewById(R.id.tvprice);
                            tvprice.setTextColor(context.getResources().getColor(R.color.primary_text));
                            TextView tvdis = vw.findViewById(R.id.tvdiscount);
                            LinearLayout llwh_tk = vw.findViewById(R.id.llinv);
                            // The llinv block of each row is always hidden on this screen.
                            llwh_tk.setVisibility(View.GONE);

                            JSONObject dshobj = arr.getJSONObject(i);
                            // get() with string concatenation renders numbers and strings alike. A
                            // missing key throws JSONException and drops the remaining rows.
                            tvdishnm.setText("" + dshobj.get("dishnm"));
                            tvpref.setText("" + dshobj.get("pref"));
                            tvqty.setText("" + dshobj.get("qty"));
                            tvprice.setText(AppConst.currency + " " + dshobj.get("price"));

                            if (dshobj.has("discount")) {
                                String disc = dshobj.getString("discount");
                                // Double.parseDouble throws NumberFormatException for a
                                // non-numeric discount, and the JSONException handler below does
                                // not catch it.
                                if (disc != null && disc.trim().length() > 0 && Double.parseDouble(disc) > 0) {
                                    tvdis.setVisibility(View.VISIBLE);
                                    tvdis.setText(String.format("%s: %s %s", context.getString(R.string.txt_save), AppConst.currency, disc));
                                }
                            }

                            // Like the tax rows, lldsh can be added only if it has no other
                            // parent.
                            llitems.addView(lldsh);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // Parse errors are only printed, and the screen keeps whatever the branch had set so
            // far.
            e.printStackTrace();
        }
    }

    /* ads:  get promotional Images*/
    private void getAds() {
        // Stops the slide cycle so no old chain runs while the list changes. A cached list is
        // shown at once, and a network result then replaces it.
        handler.removeCallbacks(myRunnable);
        // ads GET from local storage
        if (M.getAds(context) != null && M.getAds(context).size() > 0) {
            list = M.getAds(context);
            setAdsData(list);
        }
        // Without a connection only the cached list, if any, is shown.
        if (connectionDetector.isConnectingToInternet()) {
            AuthenticationAPI api = APIServiceHeader.createService(context, AuthenticationAPI.class);
            Call<List<String>> call = api.getAds(M.getRestID(context), M.getRestUniqueID(context));
            call.enqueue(new Callback<List<String>>() {
                @Override
                public void onResponse(Call<List<String>> call, Response<List<String>> response) {
                    if (response.isSuccessful()) {
                        List<String> tempList = response.body();
                        if (tempList != null && tempList.size() > 0) {
                            // ads : Store the list locally
                            list = (ArrayList<String>) tempList;
                            M.setAds(list, context);
                            handler.removeCallbacks(myRunnable);
                            setAdsData(list);

                        }
                    } else {
                        // On an unsuccessful response or failure the current list (cached or
                        // empty) is shown again, so the empty-list fallback still applies. A
                        // successful empty body changes nothing.
                        setAdsData(list);
                    }
                }

                @Override
                public void onFailure(Call<List<String>> call, Throwable t) {
                    setAdsData(list);
                }
            });
        }
    }

    // ads : set device screen promotional images
    void setAdsData(ArrayList<String> postList) {
        llpager.setVisibility(View.VISIBLE);
        // A new adapter is built on every call, replacing the old pages.
        ViewPagerAdapter adapter = new ViewPagerAdapter(context, postList);
        pager_feed.setAdapter(adapter);
        pager_feed.setCurrentItem(0);
        int dotscount = adapter.getCount();
        ImageView[] dots;
        // Dots appear only for two or more images, which also keeps setUiPageViewController from
        // seeing a count of zero.
        if (postList.size() > 1) {
            pager_indicator.setVisibility(View.VISIBLE);
            llpager.setVisibility(View.VISIBLE);
            dots = setUiPageViewController(pager_indicator, dotscount);
        } else {
            pager_indicator.setVisibility(View.INVISIBLE);
            dots = null;
        }
        // With no images the pager is hidden and the brand name is shown instead.
        if (postList.size() == 0) {
            pager_indicator.setVisibility(View.INVISIBLE);
            llpager.setVisibility(View.GONE);
            txtheading.setVisibility(View.VISIBLE);
            txtheading.setText(M.getBrandName(context));
        }
        final ImageView[] finalDots = dots;

        // Replaces any earlier listener, and finalDots ties it to this call's dots.
        pager_feed.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                // Resets every dot and then marks page i. This assumes dotscount matches the
                // number of pages.
                if (finalDots != null) {
                    for (int j = 0; j < dotscount; j++) {
                        finalDots[j].setImageDrawable(context.getResources().getDrawable(R.drawable.nonselecteditem_dot));
                    }
                    finalDots[i].setImageDrawable(context.getResources().getDrawable(R.drawable.selecteditem_dot));
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // ads  set custom delay
        handler.removeCallbacks(myRunnable);
        // Every rebuild restarts the wait from the full delay.
        handler.postDelayed(myRunnable, delaytm);
    }

    /*  ads : viewpager page controller  */
    private ImageView[] setUiPageViewController(LinearLayout pageview, int dotscount) {
        // Indexes dots[0] below, so dotscount must be at least 1.
        ImageView[] dots = new ImageView[dotscount];
        pageview.removeAllViews();
        for (int i = 0; i < dots.length; i++) {
            dots[i] = new ImageView(context);
            dots[i].setImageDrawable(context.getResources().getDrawable(R.drawable.nonselecteditem_dot));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );

            // Margins are raw pixels, not density-scaled.
            params.setMargins(5, 0, 5, 0);
            pageview.addView(dots[i], params);
        }
        dots[0].setImageDrawable(context.getResources().getDrawable(R.drawable.selecteditem_dot));
        return dots;
    }

    /*  Ads : runnable to navigate pages automatically after the configured delay
     */
    Runnable myRunnable = new Runnable() {
        @Override
        public void run() {
            // Wraps from the last page to the first. For 3 images the pages go 0, 1, 2, 0. With an
            // empty list, size-1 is -1, so the call falls through to setCurrentItem(0).
            if (pager_feed.getCurrentItem() == list.size() - 1) {
                pager_feed.setCurrentItem(0);
            } else if (list.size() > pager_feed.getCurrentItem()) {
                pager_feed.setCurrentItem(pager_feed.getCurrentItem() + 1);
            } else {
                pager_feed.setCurrentItem(0);
            }
            // Reposts itself, so the cycle runs until removeCallbacks(myRunnable) is called.
            handler.postDelayed(myRunnable, delaytm);
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // Removing before posting keeps a single chain when onStart follows an earlier post.
        handler.removeCallbacks(myRunnable);
        handler.postDelayed(myRunnable, delaytm);
    }

    @Override
    protected void onStop() {
        // Only the slide cycle stops here, and a pending finishRunnable still runs.
        handler.removeCallbacks(myRunnable);
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // back must be pressed twice within a second to close
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }
        doubleBackToExitPressedOnce = true;
        Toast.makeText(context, R.string.backpress_alert, Toast.LENGTH_SHORT).show();
        // Uses its own Handler, so the shared handler's removeCallbacks calls never cancel this
        // flag reset.
        new Handler().postDelayed(() -> doubleBackToExitPressedOnce = false, 1000);
    }
}
