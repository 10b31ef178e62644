/*
 * Drives a customer-facing second screen from messages sent by the main POS app through the Sunmi
 * DSKernel. Command callbacks switch the idle background between an image slideshow and a looping
 * video list, tracked by the type field; data callbacks pass JSON strings to setUI, which picks a
 * panel by the text it contains. The slideshow loop is a self-rescheduling mHandler message with
 * what 1, and every start first removes any pending one so only one loop runs. The kernel, and
 * with it every callback, exists only after storage permission is granted, or at once below API
 * 23. The customer form sends its fields back through the same kernel.
 */
package com.brileno.royalpos.print.sunmi;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.brileno.royalpos.R;
import com.brileno.royalpos.dialog.OnlineTransDialog;
import com.brileno.royalpos.dialog.PaytmDialog;
import com.brileno.royalpos.helper.AppConst;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sunmi.ds.DSKernel;
import sunmi.ds.FilesManager;
import sunmi.ds.callback.IConnectionCallback;
import sunmi.ds.callback.IReceiveCallback;
import sunmi.ds.data.DSData;
import sunmi.ds.data.DSFile;
import sunmi.ds.data.DSFiles;
import sunmi.ds.data.DataPacket;
import sunmi.ds.data.UPacketFactory;

public class CDSDualActivity extends AppCompatActivity {
    String TAG = "CDSDualActivity";
    private DSKernel mDSKernel = null;
    String type = "";
    private Gson gson = new Gson();
    private FilesManager mFilesManager;
    /**
     * mPaths holds the slideshow image paths and vpaths the video paths, each rebuilt from the
     * file list of the latest command of its kind.
     */
    private List<String> mPaths, vpaths;
    private NoScrollViewPager viewPager;
    /**
     * Index of the slide currently shown; only mHandler advances it.
     */
    private int i = 0;
    /**
     * Delay between slides in milliseconds; stays 2000 until a slideshow description supplies
     * rotation_time, and then keeps the last value read.
     */
    private int duration = 2000;
    /**
     * Description text sent with the image files; setSlideShow reads rotation_time from it.
     */
    private String jsonStr;
    TextView tvsub, tvgrand, tvbill, tvdiscount, tvreedem, tvthanku;
    Context context;
    ImageView iv;
    LinearLayout llorder, svcust, llwel, llitems, lltax, lldiscount, llredeem;
    FrameLayout playerContainer;
    EditText etnote, etname, etphone, etemail, etaddress;
    TextInputLayout til1, til2, til3, til4, til5;
    TextView btnsubmit;
    VideoView vv;
    /**
     * vfileId is the video file id used as the preference key for resume state; vdata is the
     * command argument that decides whether the saved position is kept.
     */
    private String vfileId, vdata = "";
    /**
     * Playback offset in milliseconds passed to seekTo when a video list starts.
     */
    private int position = 0;
    /**
     * Index into vpaths of the video playing; the completion listener changes it.
     */
    private volatile int num = 0;
    OnlineTransDialog onlineTransDialog;
    PaytmDialog paytmDialog;

    // Advances the image slideshow and schedules the next page
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            ++i;
            if (i > (mPaths.size() - 1)) {
                i = 0;
            }
            viewPager.setCurrentItem(i, false);
            mHandler.sendMessageDelayed(mHandler.obtainMessage(1), duration);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cds_dual);
        context = CDSDualActivity.this;

        vv = findViewById(R.id.vv);

        requestForSpecificPermission();

        iv = findViewById(R.id.ivlogo);
        iv.setVisibility(View.GONE);
        svcust = findViewById(R.id.svcust);
        svcust.setVisibility(View.GONE);

        playerContainer = findViewById(R.id.playerContainer);
        viewPager = findViewById(R.id.viewpager);

        llorder = findViewById(R.id.llorder);
        llorder.setVisibility(View.GONE);

        llwel = findViewById(R.id.llwel);
        llwel.setVisibility(View.GONE);

        lldiscount = findViewById(R.id.lldiscount);
        lldiscount.setVisibility(View.GONE);

        llredeem = findViewById(R.id.llreedem);
        llredeem.setVisibility(View.GONE);

        llitems = findViewById(R.id.llitem);
        lltax = findViewById(R.id.lltax);
        tvsub = findViewById(R.id.tvamount);
        tvgrand = findViewById(R.id.tvgrand);
        tvbill = findViewById(R.id.tvbill);
        tvreedem = findViewById(R.id.tvredeem);
        tvdiscount = findViewById(R.id.tvdiscount);
        tvthanku = findViewById(R.id.tvthanku);
        tvthanku.setVisibility(View.GONE);

        etnote = findViewById(R.id.etnote);
        etnote.setTypeface(AppConst.font_regular(context));
        etname = findViewById(R.id.etcustomername);
        etname.setTypeface(AppConst.font_regular(context));
        etphone = findViewById(R.id.etphone);
        etphone.setTypeface(AppConst.font_regular(context));
        etemail = findViewById(R.id.etemail);
        etemail.setTypeface(AppConst.font_regular(context));
        etaddress = findViewById(R.id.etaddress);
        etaddress.setTypeface(AppConst.font_regular(context));
        btnsubmit = findViewById(R.id.btnsubmit);
        til1 = findViewById(R.id.til1);
        til1.setTypeface(AppConst.font_regular(context));
        til2 = findViewById(R.id.til2);
        til2.setTypeface(AppConst.font_regular(context));
        til3 = findViewById(R.id.til3);
        til3.setTypeface(AppConst.font_regular(context));
        til4 = findViewById(R.id.til4);
        til4.setTypeface(AppConst.font_regular(context));
        til5 = findViewById(R.id.til5);
        til5.setTypeface(AppConst.font_regular(context));

        // Submitting hides the form, shows the thank-you text and locks the fields before the JSON
        // is built and sent.
        btnsubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvthanku.setVisibility(View.VISIBLE);
                svcust.setVisibility(View.GONE);
                setCustLayout(false);

                try {

                    // Each field is sent only if it has text after trimming, but the untrimmed
                    // text is what gets sent. For example, "  Ann " is sent with its spaces, while
                    // "   " is sent as "".
                    JSONObject jsonObject = new JSONObject();
                    String strname = "", stremail = "", stradd = "", strphone = "", strnote = "";
                    if (etname.getText().toString().trim().length() > 0) {
                        strname = etname.getText().toString();
                    }
                    if (etemail.getText().toString().trim().length() > 0) {
                        stremail = etemail.getText().toString();
                    }
                    if (etaddress.getText().toString().trim().length() > 0) {
                        stradd = etaddress.getText().toString();
                    }
                    if (etphone.getText().toString().trim().length() > 0) {
                        strphone = etphone.getText().toString();
                    }
                    if (etnote.getText().toString().trim().length() > 0) {
                        strnote = etnote.getText().toString();
                    }
                    jsonObject.put("name", strname);
                    jsonObject.put("email", stremail);
                    jsonObject.put("address", stradd);
                    jsonObject.put("phone", strphone);
                    jsonObject.put("comment", strnote);

                    DataPacket packet = null;
                    // The kernel is null until storage permission is granted, so nothing is sent
                    // before that.
                    if (mDSKernel != null) {
                        packet = UPacketFactory.buildShowText(context.getPackageName(), "" + jsonObject, null);
                        mDSKernel.sendData(packet);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Shows the image pager in place of the video player, reads the slide delay from the
     * description, and starts the slide loop from page 0.
     */
    private void setSlideShow() {
        viewPager.setVisibility(View.VISIBLE);
        playerContainer.setVisibility(View.GONE);
        llwel.setVisibility(View.VISIBLE);

        // If the description is missing or has no rotation_time, the exception is logged and the
        // previous duration is used.
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            duration = jsonObject.getInt("rotation_time");
        } catch (Exception e) {
            e.printStackTrace();
        }

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        // The adapter is given the full display width and height.
        GalleryAdapter adapter = new GalleryAdapter(mPaths, this, width, height);
        viewPager.setAdapter(adapter);
        // Swiping is turned off so that only the timer moves the pages.
        viewPager.setNoScroll(true);
        viewPager.setCurrentItem(0);
        // Any pending page message is dropped so only one loop runs.
        mHandler.removeMessages(1);
        mHandler.sendMessageDelayed(mHandler.obtainMessage(1), duration);
    }

    private Handler myHandler;

    /**
     * Enables or disables all five customer fields together. Disabling also hides the soft
     * keyboard, but only when some view has focus.
     */
    private void setCustLayout(Boolean enable) {
        if (enable) {
            etname.setEnabled(true);
            etphone.setEnabled(true);
            etemail.setEnabled(true);
            etaddress.setEnabled(true);
            etnote.setEnabled(true);
        } else {
            etname.setEnabled(false);
            etphone.setEnabled(false);
            etemail.setEnabled(false);
            etaddress.setEnabled(false);
            etnote.setEnabled(false);
            View view = this.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(btnsubmit.getWindowToken(), 0);
            }
        }
    }

    /**
     * Empties all five customer fields and hides the keyboard, so the next order starts with a
     * blank form.
     */
    private void clearCustLayout() {
        etname.setText("");
        etaddress.setText("");
        etemail.setText("");
        etnote.setText("");
        etphone.setText("");
        if (btnsubmit != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(btnsubmit.getWindowToken(), 0);
        }
    }

    /**
     * Dispatches on the message text, and the order of the checks matters: "clear" must match
     * exactly (case ignored), while the other branches only test whether the text contains a word.
     * A JSON payload with both discount_amount and redeempoint goes to the discount branch. Any
     * text that matches nothing is parsed as an order, and text that is not JSON ends in the
     * logged JSONException.
     */
    private void setUI(String retrive) {
        Log.d(TAG, "retrive:" + retrive);
        try {
            // Resets to the idle screen: restarts the background media, hides the order and form
            // panels, removes all rows and sets the totals to "0.0".
            if (retrive.equalsIgnoreCase("clear")) {
                if (type.equals("video")) {
                    // Seeking to the current position before start resumes the video from where
                    // the order screen paused it.
                    vv.seekTo(vv.getCurrentPosition());
                    vv.start();
                } else if (type.equals("image")) {
                    mHandler.removeMessages(1);
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(1), duration);
                }
                llwel.setVisibility(View.VISIBLE);
                llorder.setVisibility(View.GONE);
                svcust.setVisibility(View.GONE);
                tvthanku.setVisibility(View.GONE);

                llitems.removeAllViews();
                lltax.removeAllViews();

                tvsub.setText("0.0");
                tvgrand.setText("0.0");
                tvbill.setText("0.0");
                clearCustLayout();

            } else if (retrive.contains("clearDiscount")) {
                lldiscount.setVisibility(View.GONE);

            } else if (retrive.contains("discount_amount")) {
                svcust.setVisibility(View.VISIBLE);
                JSONObject object = new JSONObject(retrive);
                String ordertype = "";
                if (object.has("ordertype")) {
                    ordertype = object.getString("ordertype");
                }
                if (ordertype.equals("takeaway")) {
                    if (btnsubmit.getVisibility() != View.VISIBLE) {
                        btnsubmit.setVisibility(View.VISIBLE);
                        tvthanku.setVisibility(View.GONE);
                        clearCustLayout();
                        setCustLayout(true);
                    }
                }

                // The discount field holds a JSON string, so it is parsed a second time. A
                // discount_amount of "12.5" shows the row with the currency and 12.5, while "0.00"
                // parses to 0.0 and hides it.
                JSONObject object1 = new JSONObject(object.getString("discount"));
                String strdiscount = object1.getString("discount_amount");
                if (strdiscount != null && strdiscount.trim().length() > 0 && Double.parseDouble(strdiscount) != 0.0) {
                    lldiscount.setVisibility(View.VISIBLE);
                    tvdiscount.setText(AppConst.currency + " " + strdiscount);
                } else {
                    lldiscount.setVisibility(View.GONE);
                }
                if (object.has("grand_total")) {
                    tvbill.setText(AppConst.currency + " " + object.getString("grand_total"));
                }

            } else if (retrive.contains("redeempoint")) {
                JSONObject object = new JSONObject(retrive);
                svcust.setVisibility(View.VISIBLE);
                btnsubmit.setVisibility(View.INVISIBLE);

                String strredeem = object.getString("redeempoint");
                String strpay = object.getString("pay");
                // Both the points line and the bill change only when the points parse to a nonzero
                // number.
                if (strredeem != null && strredeem.trim().length() > 0 && Double.parseDouble(strredeem) != 0.0) {
                    llredeem.setVisibility(View.VISIBLE);
                    tvreedem.setText(getString(R.string.txt_redeem) + " " + strredeem + " " + getString(R.string.txt_points));
                    tvbill.setText(AppConst.currency + " " + strpay);
                }

            } else if (retrive.contains("finishOrder") || retrive.contains("rpos_online") || retrive.equals("closePOSOnlinePayment")) {
                // these messages leave the display unchanged
            } else {
                // An order takes over the screen, so the video is paused, or the slide timer is
                // removed, until a "clear" arrives.
                if (type.equals("video")) {
                    if (vv.isPlaying()) {
                        vv.pause();
                    }
                } else if (type.equals("image")) {
                    mHandler.removeMessages(1);
                }
                llwel.setVisibility(View.GONE);
                llorder.setVisibility(View.VISIBLE);
                svcust.setVisibility(View.VISIBLE);
                btnsubmit.setVisibility(View.INVISIBLE);
                tvthanku.setVisibility(View.GONE);
                lldiscount.setVisibility(View.GONE);
                // The item and tax lists are emptied before rebuilding, so each order message
                // replaces the earlier rows instead of adding to them.
                JSONObject object = new JSONObject(retrive);

                llitems.removeAllViews();
                lltax.removeAllViews();

                if (object.has("grand_total")) {
                    tvbill.setText(AppConst.currency + " " + object.getString("grand_total"));
                }
                // Only the exact string "0" hides the offer discount, and an empty value leaves
                // the row hidden as reset above.
                if (object.has("offer_disc")) {
                    String strdisc = object.getString("offer_disc");
                    if (strdisc != null && strdisc.trim().length() > 0) {
                        if (!strdisc.equals("0")) {
                            lldiscount.setVisibility(View.VISIBLE);
                            tvdiscount.setText(AppConst.currency + " " + strdisc);
                        }
                    }
                }

                if (object.has("data")) {
                    JSONArray jsonArray = object.getJSONArray("data");
                    // Builds one row per item. Rows take one of two background colours by the
                    // parity of their index, so rows 0 and 2 share a colour and row 1 has the
                    // other.
                    for (int i = 0; i < jsonArray.length(); i++) {

                        View view = LayoutInflater.from(context).inflate(R.layout.order_row, null);
                        final LinearLayout lldish = view.findViewById(R.id.lldish);
                        if (i % 2 == 0) {
                            lldish.setBackgroundColor(Color.parseColor("#99d5cf"));
                        } else {
                            lldish.setBackgroundColor(Color.parseColor("#b2dfdb"));
                        }
                        lldish.setPadding(15, 5, 15, 5);
                        View vdivider = view.findViewById(R.id.vdivider);
                        vdivider.setVisibility(View.GONE);

                        TextView tvdish = view.findViewById(R.id.tvdishname);
                        tvdish.setTextColor(context.getResources().getColor(R.color.primary_text));
                        TextView tvpref = view.findViewById(R.id.tvpref);
                        tvpref.setTextColor(context.getResources().getColor(R.color.primary_text));
                        TextView tvqty = view.findViewById(R.id.tvqty);
                        tvqty.setTextColor(context.getResources().getColor(R.color.primary_text));
                        TextView tvprice = view.findViewById(R.id.tvprice);
                        tvprice.setTextColor(context.getResources().getColor(R.color.primary_text));
                        TextView tvdis = view.findViewById(R.id.tvdiscount);
                        final LinearLayout llinv = view.findViewById(R.id.llinv);
                        llinv.setVisibility(View.GONE);

                        JSONObject object1 = jsonArray.getJSONObject(i);
                        String strdish = object1.getString("dishnm");
                        // A weighed item shows its weight and unit after the name; for example,
                        // dishnm "Rice", weight "2" and unit_sort_name "kg" give "Rice 2 kg".
                        if (object1.has("weight")) {
                            strdish = strdish + " " + object1.getString("weight") + " " + object1.getString("unit_sort_name");
                        }
                        tvdish.setText("" + strdish);
                        tvpref.setText("" + object1.get("pref"));
                        tvqty.setText("" + object1.get("qty"));
                        tvprice.setText(AppConst.currency + " " + object1.get("price"));
                        // The per-item saving line appears only for a discount above zero.
                        if (object1.has("discount")) {
                            String strdis = object1.getString("discount");
                            if (strdis != null && strdis.trim().length() > 0) {
                                if (Double.parseDouble(strdis) > 0.0) {
                                    tvdis.setVisibility(View.VISIBLE);
                                    tvdis.setText(getString(R.string.txt_save) + ": " + AppConst.currency + " " + strdis);
                                }
                            }
                        }
                        llitems.addView(lldish);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mHandler.removeMessages(1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The slideshow restarts only if images are the current mode, paths have been loaded and
        // no order is on screen; otherwise it stays paused until "clear".
        if (type.equals("image") && mPaths != null && llorder.getVisibility() != View.VISIBLE) {
            mHandler.removeMessages(1);
            mHandler.sendMessageDelayed(mHandler.obtainMessage(1), duration);
        }
    }

    @Override
    protected void onDestroy() {
        if (vv.isPlaying() && type.equals("video")) {
            vv.stopPlayback();
        } else if (type.equals("image")) {
            mHandler.removeMessages(1);
        }
        super.onDestroy();
    }

    /**
     * Every connection change posts a message with what 1 to myHandler carrying a status string.
     * The string depends on which link connected, or says the main service is lost.
     */
    private IConnectionCallback mIConnectionCallback = new IConnectionCallback() {


        @Override
        public void onDisConnect() {

            Message msg = new Message();
            msg.what = 1;
            msg.obj = getString(R.string.unconnect_main_service);
            myHandler.sendMessage(msg);
        }

        @Override
        public void onConnected(ConnState connState) {
            Message msg = new Message();
            msg.what = 1;
            switch (connState) {
                case AIDL_CONN:
                    msg.obj = getString(R.string.connect_main_service);
                    break;
                case VICE_SERVICE_CONN:
                    msg.obj = getString(R.string.connect_vice_service);
                    break;
                case VICE_APP_CONN:
                    msg.obj = getString(R.string.connect_vice_dsd);
                    break;
            }
            myHandler.sendMessage(msg);
        }
    };
    /**
     * Data and command messages arrive here from the kernel, so setUI and the media switches are
     * driven only by this callback.
     */
    private IReceiveCallback mIReceiveCallback = new IReceiveCallback() {

        @Override
        public void onReceiveData(DSData dsData) {

            Log.d(TAG, "onReceiveData: ---------->" + dsData.data);
            // The payload is a JSON object whose data field holds the string for setUI; payloads
            // that are not valid JSON are dropped silently.
            try {
                JSONObject jsonObject = new JSONObject(dsData.data);
                String data = jsonObject.getString("data");
                setUI(data);
            } catch (JSONException e) {
            }
        }

        @Override
        public void onReceiveFile(DSFile dsFile) {

            // A single received file is shown as the logo, with the rpbanner drawable used if
            // Picasso cannot load it.
            if (dsFile == null || dsFile.path == null) {
                return;
            }
            String logoPath = dsFile.path;
            if (iv != null) {
                iv.setVisibility(View.VISIBLE);
                Picasso.get().load(new File(logoPath)).error(R.drawable.rpbanner).into(iv);
            }
        }

        @Override
        public void onReceiveFiles(DSFiles dsFiles) {
        }

        @Override
        public void onReceiveCMD(DSData dsData) {

            // The command JSON becomes a Data object, and its dataModel picks the action. The file
            // list for a command is looked up in FilesManager by the fileId of the message.
            Data data = gson.fromJson(dsData.data, Data.class);
            mFilesManager = FilesManager.getInstance();
            switch (data.dataModel) {
                case IMAGES:
                    // Switching to images stops any video that is playing, so that only one kind
                    // of background media is active at a time.
                    if (type.equals("video")) {
                        if (vv.isPlaying()) {
                            vv.stopPlayback();
                        }
                    }
                    type = "image";
                    llwel.setVisibility(View.VISIBLE);
                    viewPager.setVisibility(View.VISIBLE);
                    playerContainer.setVisibility(View.GONE);

                    DSFiles files = mFilesManager.getFiles(dsData.fileId);
                    jsonStr = files.filesDescribe.msg;
                    List<DSFile> DSFileList = files.files;
                    // The slide paths and the slideshow are replaced only when the command carries
                    // at least one file.
                    if (DSFileList != null && DSFileList.size() > 0) {
                        mPaths = new ArrayList<String>();
                        for (DSFile dsFile : DSFileList) {
                            Log.d(TAG, "ds:" + dsFile.path);
                            mPaths.add(dsFile.path);
                        }
                        setSlideShow();
                    }
                    break;
                case VIDEOS:
                    // Switching to video removes the slide timer; an empty file list leaves the
                    // mode as video without starting anything.
                    if (type.equals("image")) {
                        mHandler.removeMessages(1);
                    }
                    type = "video";
                    DSFiles ds = mFilesManager.getFiles(dsData.fileId);
                    List<DSFile> DSfileList = ds.files;
                    if (DSfileList == null || DSfileList.isEmpty()) {
                        break;
                    }
                    List<String> vp = new ArrayList<String>();
                    for (DSFile dsFile : DSfileList) {
                        Log.d(TAG, "ds:" + dsFile.path);
                        vp.add(dsFile.path);
                    }
                    vpaths = vp;
                    // Resume state is read from preferences under the file id and under the file
                    // id followed by "num", with 0 passed as the default. No lookup is made for a
                    // fileId of 0 or less.
                    if (dsData.fileId > 0) {
                        vfileId = String.valueOf(dsData.fileId);
                        position = (int) SharePreferenceUtil.getParam(context, vfileId, 0);
                        num = (int) SharePreferenceUtil.getParam(context, vfileId + "num", 0);
                    }
                    vdata = data.data;
                    // The saved position is kept only when the command argument is exactly "true";
                    // anything else, including empty, starts from 0.
                    if (!TextUtils.isEmpty(vdata)) {
                        if (!vdata.equals("true")) {
                            position = 0;
                        }
                    } else {
                        position = 0;
                    }
                    // A saved index outside the new list falls back to the first video; for
                    // example, num 5 with 3 videos becomes 0.
                    if (num > (vpaths.size() - 1)) {
                        num = 0;
                    }
                    llwel.setVisibility(View.VISIBLE);
                    viewPager.setVisibility(View.GONE);
                    playerContainer.setVisibility(View.VISIBLE);
                    vv.setVideoPath(vpaths.get(num));
                    vv.seekTo(position);
                    vv.start();
                    vv.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                        // Plays the videos in a loop: with 3 videos, num goes from 2 back to 0.
                        // Each next video starts from its beginning.
                        @Override
                        public void onCompletion(MediaPlayer mMediaPlayer) {
                            num = (num + 1) % vpaths.size();
                            Log.d(TAG, "onComplete: -------------->" + num);
                            vv.setVideoPath(vpaths.get(num));
                            vv.start();
                        }
                    });
                    break;
                case CLEAN_FILES:
                    // The command argument is passed to FileUtils.deleteDir as the directory to
                    // remove.
                    FileUtils.deleteDir(data.data);
                    break;
            }
        }
    };

    /**
     * Creates the kernel and registers both callbacks at once when storage permission is already
     * held or not needed. Otherwise it asks for permission and leaves setup to
     * onRequestPermissionsResult.
     */
    private void requestForSpecificPermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            int readPermissionCheck = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int readPermissionCheck1 = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            if (readPermissionCheck != PackageManager.PERMISSION_GRANTED || readPermissionCheck1 != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        101);
            } else {
                mDSKernel = DSKernel.newInstance();
                mDSKernel.init(context, mIConnectionCallback);
                mDSKernel.addReceiveCallback(mIReceiveCallback);
                myHandler = new MyHandler(this);
            }
        } else {
            mDSKernel = DSKernel.newInstance();
            mDSKernel.init(context, mIConnectionCallback);
            mDSKernel.addReceiveCallback(mIReceiveCallback);
            myHandler = new MyHandler(this);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case 101: {
                // Only the first result is checked, which is the read permission, the first entry
                // in the requested array. A denial shows a toast and leaves the kernel null, so no
                // messages arrive.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mDSKernel = DSKernel.newInstance();
                    mDSKernel.init(context, mIConnectionCallback);
                    mDSKernel.addReceiveCallback(mIReceiveCallback);
                    myHandler = new MyHandler(this);

                } else {
                    Toast.makeText(context, R.string.no_permission, Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }

}
