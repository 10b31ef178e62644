/*
 * Shows a customer-facing screen that mirrors the cashier's cart, which arrives over a local peer
 * connection, and runs an ad slideshow between orders. Tapping the connect label opens a peer
 * picker. Its result starts a NearConnect receiver, whose listener removes the "custorder:" prefix
 * and passes the body to setUI. setUI switches between the welcome, cart, discount, finished-order
 * and online-payment views. Ads come first from the stored list and then from the web service when
 * online; setAdsData builds the pager and dots and posts myRunnable on the shared handler every
 * delaytm milliseconds, while finishRunnable on that same handler returns to the welcome panel
 * after a finished order.
 */
package com.brileno.royalpos.localnetwork;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.collection.ArraySet;
import androidx.viewpager.widget.ViewPager;

import com.adroitandroid.near.connect.NearConnect;
import com.adroitandroid.near.model.Host;
import com.brileno.royalpos.R;
import com.brileno.royalpos.dialog.OnlineTransDialog;
import com.brileno.royalpos.dialog.PaytmDialog;
import com.brileno.royalpos.dialog.UPIQRDialog;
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

public class CDSActivity extends AppCompatActivity {
    /**
     * Marks a display message; onReceive passes a message to setUI only when it starts with this
     * text, after removing its first occurrence.
     */
    public static final String MSG_PREFIX = "custorder:";
    private static final String STATUS_TYPING = "status:typing";
    private static final String STATUS_STOPPED_TYPING = "status:stopped_typing";
    /**
     * Sent to the peer from onDestroy; when received, it raises a logout alert and resets the
     * connect label.
     */
    public static final String STATUS_EXIT_CHAT = "status:exit_chat";
    /**
     * llwel is the welcome panel, lldata the live cart and llfinish the finished-order panel;
     * setUI and finishRunnable switch which of them is visible.
     */
    LinearLayout llwel, lldata, lldiscount, llitems, lltax, lldisc, llfinish;
    TextView tvsub, tvgrand, tvdiscount, tvdiscounttxt, tvdisc, tvmode, tvbill, txtheading;
    LinearLayout llpager;
    ViewPager pager_feed;
    LinearLayout pager_indicator;
    Context context;
    ConnectionDetector connectionDetector;
    String TAG = "CDSActivity";
    /**
     * Shared by myRunnable and finishRunnable; removeCallbacks for one runnable leaves the other's
     * pending posts in place.
     */
    Handler handler = new Handler();
    /**
     * Slideshow interval in milliseconds; onCreate replaces the 4000 default with the stored
     * slideshow duration.
     */
    int delaytm = 4000;
    /**
     * Ad entries behind the pager; myRunnable reads its size to decide when to wrap, so it must be
     * the same list last passed to setAdsData.
     */
    ArrayList<String> list;
    boolean doubleBackToExitPressedOnce = false;
    /**
     * Returns to the welcome panel; setUI posts it 7200 ms after finishOrder and removes it as
     * soon as a new cart arrives.
     */
    Runnable finishRunnable = () -> {
        llwel.setVisibility(View.VISIBLE);
        llfinish.setVisibility(View.GONE);
        lldata.setVisibility(View.GONE);
    };
    OnlineTransDialog onlineTransDialog;
    PaytmDialog paytmDialog;
    private NearConnect mNearConnect;
    private Host mParticipant;
    TextView tvconnect;
    UPIQRDialog upiqrDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cds);
        context = this;

        connectionDetector = new ConnectionDetector(context);
        llwel = findViewById(R.id.llwel);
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
        llpager = findViewById(R.id.llpager);
        pager_feed = findViewById(R.id.pager_feed);
        pager_indicator = findViewById(R.id.viewPagerCountDots);
        tvconnect = findViewById(R.id.tvconnect);
        tvconnect.setOnClickListener(view -> {
            // Request code 21 is what onActivityResult matches to pick up the chosen host.
            startActivityForResult(new Intent(context, NearMainActivity.class),21);
        });
        list = new ArrayList<>();
        txtheading.setText("" + M.getBrandName(context));

        // The stored duration must be a whole number of milliseconds written as text;
        // Integer.parseInt throws on anything else.
        delaytm = Integer.parseInt(M.getslideShowDuration(context));

        // Starts the slideshow from stored ads at once and refreshes them in the background when a
        // connection exists.
        getAds();
    }

    /**
     * Branches on the message text in a fixed order: exact "clear", then the substrings
     * finishOrder, clearDiscount, discount_amount and rpos_online, then exact
     * closePOSOnlinePayment, and otherwise a full cart. Substring tests come first, so a
     * finishOrder message whose discount holds discount_amount is still handled by the finishOrder
     * branch.
     */
    private void setUI(String s) {
        Log.d(TAG, "retrive:" + s);
        try {
            // Resets the totals to "0.0" and empties the rows, but leaves lldisc and llfinish as
            // they were.
            if (s.equalsIgnoreCase("clear")) {
                llwel.setVisibility(View.VISIBLE);
                lldata.setVisibility(View.GONE);
                llitems.removeAllViews();
                lltax.removeAllViews();
                tvsub.setText("0.0");
                tvgrand.setText("0.0");
                lldiscount.setVisibility(View.GONE);
            } else if (s.contains("finishOrder")) {
                llwel.setVisibility(View.GONE);
                lldata.setVisibility(View.GONE);
                llfinish.setVisibility(View.VISIBLE);
                // A parse error here jumps to the catch at the end, and the panel switches made
                // just above stay in effect.
                JSONObject jsonObject = new JSONObject(s);
                if (jsonObject.has("grand_total"))
                    tvgrand.setText(AppConst.currency + " " + jsonObject.getString("grand_total"));

                lldisc.setVisibility(View.GONE);
                tvdisc.setText("");
                if (jsonObject.has("discount")) {
                    String str = jsonObject.getString("discount");

                    // The discount value is itself JSON text, so it is parsed a second time to
                    // read discount_amount.
                    JSONObject msgJson = new JSONObject(str);
                    String disamount = null;
                    if (msgJson.has("discount_amount"))
                        disamount = msgJson.getString("discount_amount");

                    // The amount is compared as text, so only a blank value or the exact string
                    // "0" is hidden; "0.00" would still show.
                    if (disamount != null && disamount.trim().length() > 0 && !disamount.equals("0")) {
                        lldisc.setVisibility(View.VISIBLE);
                        tvdisc.setText(AppConst.currency + " " + disamount);
                    }
                    // The offer name is added on a new line under whatever tvdisc holds, even if
                    // the amount row stayed hidden.
                    if (jsonObject.has("offer_name")) {
                        tvdisc.setText(tvdisc.getText() + "\n(" + jsonObject.getString("offer_name") + ")");
                    }
                } else {
                    lldisc.setVisibility(View.GONE);
                }
                if (jsonObject.has("grand_total"))
                    tvbill.setText(AppConst.currency + " " + jsonObject.getString("grand_total"));
                if (jsonObject.has("pay_mode_text"))
                    tvmode.setText(jsonObject.getString("pay_mode_text"));

                // After 7.2 seconds the welcome screen returns, unless a new cart arrives first.
                handler.removeCallbacks(finishRunnable);
                handler.postDelayed(finishRunnable, 7200);
            } else if (s.contains("clearDiscount")) {
                lldiscount.setVisibility(View.GONE);
            } else if (s.contains("discount_amount")) {
                JSONObject jsonObject = new JSONObject(s);
                String str = jsonObject.getString("discount");

                JSONObject msgJson = new JSONObject(str);
                String disamount = msgJson.getString("discount_amount");


                if (disamount != null && disamount.trim().length() > 0 && !disamount.equals("0")) {
                    lldiscount.setVisibility(View.VISIBLE);
                    tvdiscount.setText(AppConst.currency + " " + disamount);
                    tvdiscounttxt.setText(context.getString(R.string.txt_discount));
                }
                if (jsonObject.has("grand_total"))
                    tvgrand.setText(AppConst.currency + " " + jsonObject.getString("grand_total"));

            } else if (s.contains("rpos_online")) {
                JSONObject jsonObject = new JSONObject(s);
                Bitmap qr = null;
                // Builds a 400x400 QR bitmap from qrtxt; without qrtxt, qr stays null and the
                // dialogs receive null.
                if (jsonObject.has("qrtxt"))
                    qr = BitmapUtil.generateBitmap(jsonObject.getString("qrtxt"), 9, 400, 400);

                // The rpos_online value picks the dialog: "paytm", "UPIQR" or, for any other
                // value, the generic online dialog; each branch stores the new dialog in its
                // field.
                if (jsonObject.getString("rpos_online").equals("paytm")) {
                    paytmDialog = new PaytmDialog(context, null, null);
                    paytmDialog.setData(jsonObject.getString("order_no"), jsonObject.getString("amount"), qr, null, "", null);
                    paytmDialog.show();
                } else if (jsonObject.getString("rpos_online").equals("UPIQR")) {
                    upiqrDialog = new UPIQRDialog(context, null, jsonObject.getString("amount"));
                    upiqrDialog.show();

                } else {
                    onlineTransDialog = new OnlineTransDialog(context, null, null);
                    onlineTransDialog.setData(jsonObject.getString("order_no"), jsonObject.getString("amount"), qr, null);
                    onlineTransDialog.show();
                }
            } else if (s.equals("closePOSOnlinePayment")) {
                if (onlineTransDialog != null && onlineTransDialog.isShowing())
                    onlineTransDialog.dismiss();
                if (paytmDialog != null && paytmDialog.isShowing())
                    paytmDialog.dismiss();
                if (upiqrDialog != null && upiqrDialog.isShowing())
                    upiqrDialog.dismiss();

            } else {
                // Any other message is a full cart; cancelling finishRunnable stops a pending
                // return to welcome from hiding this new cart.
                handler.removeCallbacks(finishRunnable);
                llfinish.setVisibility(View.GONE);
                llwel.setVisibility(View.GONE);
                lldata.setVisibility(View.VISIBLE);
                JSONObject jsonObject = new JSONObject(s);
                // Rows are rebuilt from scratch for each cart, so rows from an earlier message
                // never pile up.
                llitems.removeAllViews();
                lltax.removeAllViews();
                if (jsonObject.has("sub_total"))
                    tvsub.setText(AppConst.currency + " " + jsonObject.getString("sub_total"));

                if (jsonObject.has("grand_total"))
                    tvgrand.setText(AppConst.currency + " " + jsonObject.getString("grand_total"));

                if (jsonObject.has("offer_disc")) {
                    String offerdisc = jsonObject.getString("offer_disc");
                    // If offer_disc is missing, blank or "0", lldiscount keeps whatever visibility
                    // it had before.
                    if (offerdisc != null && offerdisc.trim().length() > 0 && !offerdisc.equals("0")) {
                        lldiscount.setVisibility(View.VISIBLE);
                        tvdiscounttxt.setText(context.getString(R.string.txt_discount));
                        tvdiscount.setText(AppConst.currency + " " + offerdisc);
                    }
                }
                if (jsonObject.has("tax")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("tax");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        View view = LayoutInflater.from(context).inflate(R.layout.tax_row, null);
                        LinearLayout ll = view.findViewById(R.id.ll);
                        TextView tvtax = view.findViewById(R.id.tvtext);
                        tvtax.setTextColor(context.getResources().getColor(R.color.white));
                        TextView tvvalue = view.findViewById(R.id.tvvalue);
                        tvvalue.setTextColor(context.getResources().getColor(R.color.white));

                        JSONObject jo = jsonArray.getJSONObject(i);
                        // For example, tax_text "GST", tax_per "5" and tax_val "12.50" show
                        // "GST(5%)" beside the currency followed by "12.50".
                        tvtax.setText(jo.getString("tax_text") + "(" + jo.getString("tax_per") + "%)");
                        tvvalue.setText(AppConst.currency + " " + jo.getString("tax_val"));
                        lltax.addView(ll);
                    }
                }


                if (jsonObject.has("data")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        View view = LayoutInflater.from(context).inflate(R.layout.order_row, null);

                        LinearLayout ll = view.findViewById(R.id.lldish);
                        TextView tvdish = view.findViewById(R.id.tvdishname);
                        tvdish.setTextColor(context.getResources().getColor(R.color.primary_text));
                        TextView tvpref = view.findViewById(R.id.tvpref);
                        tvpref.setTextColor(context.getResources().getColor(R.color.primary_text));
                        TextView tvqty = view.findViewById(R.id.tvqty);
                        tvqty.setTextColor(context.getResources().getColor(R.color.primary_text));
                        TextView tvprice = view.findViewById(R.id.tvprice);
                        tvprice.setTextColor(context.getResources().getColor(R.color.primary_text));

                        TextView tvdisc = view.findViewById(R.id.tvdiscount);
                        LinearLayout llinv = view.findViewById(R.id.llinv);
                        llinv.setVisibility(View.GONE);

                        JSONObject jo = jsonArray.getJSONObject(i);
                        // get throws JSONException when a key is missing, which ends the loop and
                        // leaves only the rows added so far.
                        tvdish.setText("" + jo.get("dishnm"));
                        tvpref.setText("" + jo.get("pref"));
                        tvqty.setText("" + jo.get("qty"));
                        tvprice.setText(AppConst.currency + " " + jo.get("price"));

                        if (jo.has("discount")) {
                            String d = jo.getString("discount");
                            // The saving shows only when its numeric value is above zero, so "0"
                            // or "0.0" keeps the label hidden.
                            if (d != null && d.trim().length() > 0 && Double.parseDouble(d) > 0) {
                                tvdisc.setVisibility(View.VISIBLE);
                                tvdisc.setText(getString(R.string.txt_save) + ": " + AppConst.currency + " " + d);
                            }
                        }
                        llitems.addView(ll);

                    }
                }
            }
        } catch (JSONException e) {
            // Only JSON errors are caught; the screen keeps whatever was updated before the
            // failure.
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on an OK result from the peer picker; a result without extras is ignored.
        if (resultCode==RESULT_OK && requestCode==21){
            if (data.getExtras()==null)
                return;
            if (data.getParcelableExtra("sender_name") != null) {
                mParticipant = data.getParcelableExtra("sender_name");
                // The label shows the host's name and is disabled, so no second connection can
                // start until the peer exits.
                tvconnect.setText(mParticipant.getName());
                tvconnect.setEnabled(false);
                initNearConnect();
            }
        }
    }

    /**
     * The peer set holds only the chosen host. The listener runs on the main looper, so onReceive
     * can change views directly.
     */
    private void initNearConnect() {
        ArraySet<Host> participantToWay = new ArraySet<>();
        participantToWay.add(mParticipant);
        mNearConnect = new NearConnect.Builder()
                .forPeers(participantToWay)
                .setContext(this)
                .setListener(getNearConnectListener(), Looper.getMainLooper())
                .build();
        mNearConnect.startReceiving();
    }

    private NearConnect.Listener getNearConnectListener() {
        return new NearConnect.Listener() {
            @Override
            public void onReceive(byte[] bytes, Host host) {
                if (bytes == null) {
                    return;
                }
                // Decoded with the platform default charset, which the sender's bytes must match
                // for the prefix and JSON to be read.
                String msg = new String(bytes);
                switch (msg) {
                    // Typing statuses need nothing on a display screen and are ignored.
                    case STATUS_TYPING:
                    case STATUS_STOPPED_TYPING:
                        break;
                    case STATUS_EXIT_CHAT:
                        tvconnect.setText(getString(R.string.txt_disconnect));
                        new AlertDialog.Builder(context, R.style.AlertDialogCustom).setMessage(String.format("%s has logout.", host.getName())).
                                setNeutralButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // On OK, receiving stops and the connect label is
                                        // re-enabled so a peer can be chosen again; the cart panel
                                        // gives way to welcome.
                                        mNearConnect.stopReceiving(true);
                                        tvconnect.setText(context.getString(R.string.create_server));
                                        tvconnect.setEnabled(true);
                                        llwel.setVisibility(View.VISIBLE);
                                        lldata.setVisibility(View.GONE);
                                    }
                                }).create().show();


                        break;
                    default:
                        // Messages without the prefix are dropped.
                        if (msg.startsWith(MSG_PREFIX)) {
                            final String msgBody = msg.replaceFirst(MSG_PREFIX, "");
                            setUI(msgBody);
                        }
                        break;
                }
            }

            @Override
            public void onSendComplete(long id) {

            }

            @Override
            public void onSendFailure(Throwable e, long id) {

            }

            @Override
            public void onStartListenFailure(Throwable e) {

            }
        };
    }

    /**
     * Shows the stored ads first so the pager is not empty while the request runs. A network
     * result then replaces them only if it holds at least one entry.
     */
    private void getAds() {
        // Stops any running slideshow before a new one is set up.
        handler.removeCallbacks(myRunnable);
        if (M.getAds(context) != null && M.getAds(context).size() > 0) {
            list = M.getAds(context);
            setAdsData(list);
        }
        if (connectionDetector.isConnectingToInternet()) {
            AuthenticationAPI service = APIServiceHeader.createService(context, AuthenticationAPI.class);
            Call<List<String>> call = service.getAds(M.getRestID(context), M.getRestUniqueID(context));
            call.enqueue(new Callback<List<String>>() {
                @Override
                public void onResponse(Call<List<String>> call, Response<List<String>> response) {
                    // A successful non-empty body replaces both list and the stored copy. A
                    // successful empty body leaves the slideshow as it is, and an error or failure
                    // rebuilds it from the current list.
                    if (response.isSuccessful()) {
                        List<String> images = response.body();
                        if (images != null && images.size() > 0) {
                            // Cast to ArrayList because both the list field and setAdsData use
                            // that type.
                            list = (ArrayList<String>) images;
                            M.setAds(list, context);
                            handler.removeCallbacks(myRunnable);
                            setAdsData(list);
                        }
                    } else
                        setAdsData(list);
                }

                @Override
                public void onFailure(Call<List<String>> call, Throwable t) {
                    setAdsData(list);
                }
            });
        }
    }

    /**
     * Each call makes a new adapter, returns to page 0, rebuilds the dots and restarts the
     * slideshow. For example, 3 images give 3 dots with the first selected, 1 image hides the
     * dots, and 0 images hides the pager and shows the brand heading.
     */
    void setAdsData(ArrayList<String> list) {
        llpager.setVisibility(View.VISIBLE);
        ViewPagerAdapter adapter = new ViewPagerAdapter(context, list);
        pager_feed.setAdapter(adapter);
        pager_feed.setCurrentItem(0);
        final int dotsCount = adapter.getCount();
        final ImageView[] dots;
        // Dots are built only for more than one entry; with a single image, dots stays null and
        // the page listener skips highlighting.
        if (list.size() > 1) {
            pager_indicator.setVisibility(View.VISIBLE);
            llpager.setVisibility(View.VISIBLE);
            dots = setUiPageViewController(pager_indicator, dotsCount);
        } else {
            pager_indicator.setVisibility(View.INVISIBLE);
            dots = null;
        }
        // An empty list still posts myRunnable below; with size 0, each tick just calls
        // setCurrentItem(0).
        if (list.size() == 0) {
            pager_indicator.setVisibility(View.INVISIBLE);
            llpager.setVisibility(View.GONE);
            txtheading.setVisibility(View.VISIBLE);
            txtheading.setText("" + M.getBrandName(context));
        }

        pager_feed.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                if (dots != null) {
                    for (int i = 0; i < dotsCount; i++) {
                        dots[i].setImageDrawable(context.getResources().getDrawable(R.drawable.nonselecteditem_dot));
                    }
                    // Every dot is reset first, so only the dot at the selected position stays
                    // highlighted.
                    dots[position].setImageDrawable(context.getResources().getDrawable(R.drawable.selecteditem_dot));
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
        // start the slideshow
        handler.removeCallbacks(myRunnable);
        // Removing before posting keeps a single slideshow timer even when setAdsData runs twice,
        // first from the stored ads and then from the network.
        handler.postDelayed(myRunnable, delaytm);
    }

    /**
     * Moves one page and posts itself again. For example, with 3 images, page 2 wraps to 0 and
     * page 0 goes to 1. It keeps running until getAds, setAdsData or onDestroy removes it.
     */
    Runnable myRunnable = new Runnable() {
        public void run() {
            if (pager_feed.getCurrentItem() == list.size() - 1) {
                pager_feed.setCurrentItem(0);

            } else {
                // If the current page is past the end of a list that has shrunk, the pager jumps
                // back to page 0.
                if (list.size() > pager_feed.getCurrentItem()) {
                    pager_feed.setCurrentItem(pager_feed.getCurrentItem() + 1);

                } else {
                    pager_feed.setCurrentItem(0);
                }
            }
            handler.postDelayed(this, delaytm); // for interval...
        }
    };

    /**
     * dots[0] is marked selected, so dotsCount must be at least 1; setAdsData calls this only when
     * list has more than one entry.
     */
    private ImageView[] setUiPageViewController(LinearLayout pager_indicator, int dotsCount) {
        ImageView[] dots = new ImageView[dotsCount];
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

    @Override
    protected void onDestroy() {
        // Stops the slideshow so it does not keep posting after the activity is destroyed.
        handler.removeCallbacks(myRunnable);
        if (mNearConnect != null) {
            // Tells the peer this screen is leaving before receiving stops, so the peer can show
            // its own logout alert.
            mNearConnect.send(STATUS_EXIT_CHAT.getBytes(), mParticipant);
            mNearConnect.stopReceiving(true);
        }
        if (onlineTransDialog != null && onlineTransDialog.isShowing())
            onlineTransDialog.dismiss();
        if (paytmDialog != null && paytmDialog.isShowing())
            paytmDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // A second back press within 1000 ms exits. The first press only shows a toast and arms
        // the flag, which a separate Handler clears after that delay.
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }
        doubleBackToExitPressedOnce = true;
        Toast.makeText(this, R.string.backpress_alert, Toast.LENGTH_SHORT).show();
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 1000);

    }
}
