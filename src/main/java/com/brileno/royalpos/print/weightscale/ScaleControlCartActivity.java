/*
 * Runs a screen that reads a Bluetooth weighing scale through the shared
 * PrinterSettings.BLEControllerM and turns that reading, or a weight or amount typed in by hand,
 * into a priced cart line for the item held in the static dishPojo. Scale notifications reach this
 * class through the controller callback, pass through mHandler, and are parsed by
 * ProcessNotification into the readout, the indicator LEDs and, through UpdateWeight, the weight
 * field. Two text watchers keep the weight and the amount in step, using the tvpurchase tag to
 * record which unit the weight is in and storing their results in view tags. Saving builds a new
 * DishOrderPojo from those tags, puts it in AppConst.dishorederlist at the static pos, and posts
 * EventBus events. A one-second watchdog and a three-second reconnect loop, both run on mHandler,
 * drop a scale that has gone silent and scan for it again while the activity is resumed.
 */
package com.brileno.royalpos.print.weightscale;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.brileno.royalpos.R;
import com.brileno.royalpos.database.DBUnit;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.model.DishOrderPojo;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.TaxData;
import com.brileno.royalpos.model.UnitPojo;
import com.brileno.royalpos.print.PrintFormat;
import com.brileno.royalpos.print.PrinterSettings;

import de.greenrobot.event.EventBus;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the BLE controller's callback, registered in onCreate, and as the one click listener for
 * every button. onClick branches on which view was clicked.
 */
public class ScaleControlCartActivity extends AppCompatActivity implements
        BLEControllerCallback, View.OnClickListener {

    private final static int MSG_NOTIFICATION = 101;
    private final static int MSG_PROGRESS = 201;
    /**
     * Static inputs read by onCreate and by the save branch. dishPojo is the item being weighed
     * and pos is its index in AppConst.dishorederlist, so both must point at the cart entry being
     * edited before the activity starts.
     */
    public static int pos;
    public static DishOrderPojo dishPojo;
    /**
     * LastWeightM and LastMuM hold the last parsed reading and unit, and the watchdog clears them.
     * ConnectedDeviceNameM is the device name that reconnects target.
     */
    String LastWeightM = "", LastMuM = "", CurrentDataFileNameM = "",
            ConnectedDeviceNameM;
    TextView WeightDisplayM, MuDisplayM, TareTextM, BattTextM, MRTextM,
            ZeroTextM, ACTextM, DataFileNameM, tvwe_price;
    View TareLEDM, ZeroLEDM, MRLEDM, BattLEDM, ACLEDM;
    /**
     * Unit of the current weight. The two watchers and the save branch write and read these, and
     * the save branch copies them into the new cart line.
     */
    String unit_id = "", unit_name = "";
    Context context;
    TextView tvweight, tvprice, tvpurchase, tvused, tvamt, tvcntweight;
    Button btnadd, buttonSeven, buttonEight, buttonNine, buttonFour,
            buttonFive, buttonSix, buttonOne, buttonTwo, buttonThree,
            buttonEqual, buttonClear, btnclose, btnsave, btnmanual;
    Button buttonZero;
    EditText etweight, etamt, edtqty;
    ImageView imginc, imgdec;
    LinearLayout llw, llp, llmanual, llscale;
    PrintFormat pf;
    /**
     * isweight picks which field the keypad edits (true means the weight field, false the amount
     * field). iskg decides whether UpdateWeight takes the scale number as it is or divides it by
     * 1000.
     */
    boolean isweight = false, iskg = false;
    /**
     * Time of the last notification. handleMessage refreshes it and CheckDateNotification compares
     * against it.
     */
    Date LastDateTimeM = new Date();
    /**
     * Watchdog for a silent scale. Each run either reschedules itself one second later or, once
     * the scale has gone quiet, tears down the connection and hands over to ReconnectAttempt.
     */
    private Runnable CheckDateNotification = new Runnable() {
        public void run() {
            long diff = (new Date()).getTime() - LastDateTimeM.getTime();

            // diff is in milliseconds, so 2500 ms becomes 2.5 s and passes the check. The readout
            // is blanked before the disconnect. The "-----" text contains '-', so UpdateWeight
            // will not copy it into the weight field.
            if (((diff / 1000f) > 2)) {
                LastWeightM = "";
                UpdateWeight("-----");
                MuDisplayM.setText("--");
                PrinterSettings.BLEControllerM.Disconnect();
                mHandler.postDelayed(ReconnectAttempt, 3000);
            } else {
                mHandler.postDelayed(CheckDateNotification, 1000);
            }
        }
    };
    boolean ActivityIsActiveM = false;
    /**
     * Reconnect loop. It stops as soon as the activity is no longer active or the controller
     * reports a connection.
     */
    private Runnable ReconnectAttempt = new Runnable() {
        public void run() {
            if (!ActivityIsActiveM)
                return;

            BLEController dev = PrinterSettings.BLEControllerM;

            if (dev.IsConnectedM)
                return;

            // Starts a scan, whose result arrives in OnBleScanComplete, then tries again three
            // seconds later in case no connection results.
            dev.StartScan(false, 2);
            mHandler.postDelayed(ReconnectAttempt, 3000);
        }
    };
    UnitPojo unitPojo;
    /**
     * Created with no explicit looper, so it binds to the thread that builds the activity.
     * handleMessage, and every runnable posted here, therefore runs on that thread.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case MSG_PROGRESS:
                    String progress_info = (String) message.obj;

                    break;
                case MSG_NOTIFICATION: {
                    // The timestamp is refreshed before parsing, so any packet that arrives keeps
                    // the watchdog quiet, even one ProcessNotification rejects.
                    LastDateTimeM = new Date();
                    byte[] notificaion = (byte[]) message.obj;

                    ProcessNotification(notificaion);
                    break;
                }
            }
        }
    };

    public String GetCurrentDataFileName() {
        return (CurrentDataFileNameM);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scale_control);

        Toolbar mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        context = ScaleControlCartActivity.this;
        pf = new PrintFormat(ScaleControlCartActivity.this);
        TextView tvheading = findViewById(R.id.tvheading);

        WeightDisplayM = findViewById(R.id.WtDisplay);
        MuDisplayM = findViewById(R.id.MuDisplay);

        TareLEDM = findViewById(R.id.TareLED);
        ZeroLEDM = findViewById(R.id.ZeroLED);
        MRLEDM = findViewById(R.id.MRLED);
        BattLEDM = findViewById(R.id.BATTLED);
        ACLEDM = findViewById(R.id.ACLED);

        tvwe_price = findViewById(R.id.tvwe_price);
        TareTextM = findViewById(R.id.TareText);
        ZeroTextM = findViewById(R.id.ZeroText);
        MRTextM = findViewById(R.id.MRText);
        BattTextM = findViewById(R.id.BATTText);
        ACTextM = findViewById(R.id.ACText);
        btnsave = findViewById(R.id.btnsave);
        btnsave.setTypeface(AppConst.font_regular(context));
        btnmanual = findViewById(R.id.btnmanual);
        btnmanual.setTypeface(AppConst.font_regular(context));
        btnmanual.setVisibility(View.GONE);
        llmanual = findViewById(R.id.llmanul);
        llmanual.setVisibility(View.GONE);
        llscale = findViewById(R.id.llscale);

        // Takes over the shared controller's callbacks for as long as this screen uses it.
        BLEController dev = PrinterSettings.BLEControllerM;

        dev.SetCallBack(this);

        ConnectedDeviceNameM = dev.getConnectedDeviceName();
        setTitle(ConnectedDeviceNameM);

        // The first watchdog check waits five seconds so the connection has time to deliver data.
        mHandler.postDelayed(CheckDateNotification, 5000);

        // With no dish set, only the scale readout works. The cart views stay null and no click
        // listeners are attached, which is why UpdateWeight checks etweight for null.
        if (dishPojo != null) {
            tvheading.setText(dishPojo.getDishname());
            btnmanual.setVisibility(View.VISIBLE);
            // unitPojo supplies the conversion factor between the purchased and used units. Both
            // watchers divide or multiply by its used-unit value.
            unitPojo = new DBUnit(context).getUnitInfo(dishPojo.getPurchased_unit_id(), dishPojo.getUsed_unit_id(), context);
            tvweight = findViewById(R.id.tvweight);
            tvprice = findViewById(R.id.tvprice);
            tvamt = findViewById(R.id.tvpriceamount);
            tvcntweight = findViewById(R.id.tvcntweight);
            tvpurchase = findViewById(R.id.tvpurchase);
            tvpurchase.setText(dishPojo.getPurchased_unit_name());
            tvused = findViewById(R.id.tvused);
            tvused.setText(dishPojo.getUsed_unit_name());
            // The tvpurchase tag is the unit switch shared by the whole screen: "1" means the
            // weight is in the purchased unit and "0" means the used unit. When both units are the
            // same, only the purchased chip is shown, and it is selected.
            if (dishPojo.getPurchased_unit_id().equals(dishPojo.getUsed_unit_id())) {
                tvused.setVisibility(View.GONE);
                tvpurchase.setTag("1");
                setunitChip(tvpurchase, tvused);
            } else {
                tvused.setVisibility(View.VISIBLE);
                tvpurchase.setTag("0");
            }
            etweight = findViewById(R.id.etweight);
            etweight.setTypeface(AppConst.font_regular(context));
            etamt = findViewById(R.id.etamount);
            etamt.setTypeface(AppConst.font_regular(context));
            imginc = findViewById(R.id.imgdinc);
            imgdec = findViewById(R.id.imgddec);
            edtqty = findViewById(R.id.edtqty);
            edtqty.setTypeface(AppConst.font_regular(context));
            edtqty.setFocusable(false);
            buttonSeven = (Button) findViewById(R.id.buttonSeven);
            buttonEight = (Button) findViewById(R.id.buttonEight);
            buttonNine = (Button) findViewById(R.id.buttonNine);
            buttonFour = (Button) findViewById(R.id.buttonFour);
            buttonFive = (Button) findViewById(R.id.buttonFive);
            buttonSix = (Button) findViewById(R.id.buttonSix);
            buttonOne = (Button) findViewById(R.id.buttonOne);
            buttonTwo = (Button) findViewById(R.id.buttonTwo);
            buttonThree = (Button) findViewById(R.id.buttonThree);
            buttonClear = (Button) findViewById(R.id.buttonClear);
            buttonZero = (Button) findViewById(R.id.buttonZero);
            buttonEqual = (Button) findViewById(R.id.buttonEqual);
            buttonEqual.setText(".");
            llw = findViewById(R.id.llweight);
            llp = findViewById(R.id.llprice);
            btnadd = findViewById(R.id.btnadd);
            btnadd.setTypeface(AppConst.font_regular(context));
            btnclose = findViewById(R.id.btnclose);
            btnclose.setTypeface(AppConst.font_regular(context));
            btnclose.setText("Scale");
            Double wt = 0.0, pr = 0.0;
            // finalPamt is the price per purchased unit with tax, rounded by setdecimalfmt.
            // finalPtamt is the price without tax. The watchers work out every amount from these
            // two.
            final Double finalPamt = AppConst.setdecimalfmt(Double.parseDouble(dishPojo.getPriceperdish()), context);
            final Double finalPtamt = Double.parseDouble(dishPojo.getPriceper_without_tax());
            isweight = true;
            etweight.addTextChangedListener(new TextWatcher() {
                Double we = 0.0, wet = 0.0;
                Boolean ispurchase;

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    // The unit is read from the tag before each edit, so an edit applies whichever
                    // unit was selected at that moment, including a tag set by the amount watcher
                    // just before it writes this field.
                    if (tvpurchase.getTag().toString().equals("1")) {
                        ispurchase = true;
                    } else {
                        ispurchase = false;
                    }
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Keeps the cursor at the end, because keypad presses rebuild the text by
                    // appending to it.
                    etweight.setSelection(etweight.length());
                }

                @Override
                public void afterTextChanged(Editable s) {
                    String amt = etweight.getText().toString();
                    // A lone "." counts as empty, because parseDouble would reject it.
                    if (amt.equals(".")) {
                        amt = null;
                    }
                    if (amt != null && amt.trim().length() > 0) {
                        if (ispurchase) {
                            // Purchased unit: the price is the weight times the unit price. For
                            // example, 2.5 at 120 gives 300 with tax, and the same multiplication
                            // with finalPtamt gives the price without tax.
                            we = finalPamt * Double.parseDouble(amt);
                            wet = finalPtamt * Double.parseDouble(amt);
                            unit_id = dishPojo.getPurchased_unit_id();
                            unit_name = dishPojo.getPurchased_unit_name();
                        } else {
                            if (unitPojo != null) {
                                // Used unit: the unit price is first divided by the used-unit
                                // factor. For example, 500 at 120 with a factor of 1000 gives 60.
                                // Without unit data, both prices fall to 0.
                                we = (Double.parseDouble(amt) * finalPamt) / Double.parseDouble(unitPojo.getUsed_unit());
                                wet = (Double.parseDouble(amt) * finalPtamt) / Double.parseDouble(unitPojo.getUsed_unit());
                                unit_id = dishPojo.getUsed_unit_id();
                                unit_name = dishPojo.getUsed_unit_name();
                            } else {
                                we = 0.0;
                                wet = 0.0;
                            }

                        }

                    } else {
                        we = 0.0;
                        wet = 0.0;
                    }
                    we = AppConst.setdecimalfmt(we, context);
                    wet = AppConst.setdecimalfmt(wet, context);
                    // The label shows the price without tax or with tax, depending on the
                    // M.isPriceWT setting. Both values are stored either way.
                    if (M.isPriceWT(context)) {
                        tvamt.setText(context.getString(R.string.txt_amount)
                                + " : " + AppConst.currency + " " + wet);
                    } else {
                        tvamt.setText(context.getString(R.string.txt_amount)
                                + " : " + AppConst.currency + " " + we);
                    }
                    // The price with tax goes into the tvamt tag and the price without tax into
                    // the llp tag. The save branch and the switch to amount mode read these tags
                    // rather than the label.
                    tvamt.setTag("" + we);
                    tvwe_price.setText(tvamt.getText().toString());
                    llp.setTag("" + wet);

                }
            });

            etamt.addTextChangedListener(new TextWatcher() {
                Double we = 0.0, wet = 0.0;

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    // Before each edit of the amount, the unit is reset to the purchased one.
                    // afterTextChanged moves it to the used unit only when needed.
                    unit_name = dishPojo.getPurchased_unit_name();
                    unit_id = dishPojo.getPurchased_unit_id();
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    etamt.setSelection(etamt.length());
                }

                @Override
                public void afterTextChanged(Editable s) {
                    String amt = etamt.getText().toString();
                    if (amt.equals(".")) {
                        amt = null;
                    }
                    if (amt != null && amt.trim().length() > 0) {
                        // Works out how much can be bought for the typed amount. If that is less
                        // than one purchased unit and a different used unit exists, the result is
                        // restated in used units. For example, 60 at 120 gives 0.5, which with a
                        // factor of 1000 becomes 500 in the used unit and sets the tag to "0".
                        // Typing 240 gives 2, and the tag is "1".
                        we = Double.parseDouble(amt) / finalPamt;
                        if (we < 1 && !dishPojo.getPurchased_unit_id().equals(dishPojo.getUsed_unit_id()) && unitPojo != null) {
                            we = we * Double.parseDouble(unitPojo.getUsed_unit());
                            unit_name = dishPojo.getUsed_unit_name();
                            unit_id = dishPojo.getUsed_unit_id();
                            tvpurchase.setTag("0");

                        } else {
                            tvpurchase.setTag("1");
                        }
                    } else {
                        we = 0.0;
                        tvpurchase.setTag("1");
                    }
                    // Rounded to at most three decimals. Writing the result into etweight fires
                    // the weight watcher, which reads the tag set above and recomputes the tvamt
                    // and llp tags from the rounded weight.
                    we = AppConst.setdecimalfmt1(we, "#.###");
                    tvcntweight.setText(context.getString(R.string.txt_weight) + " : " + we + " " + unit_name);
                    tvcntweight.setTag("" + we);
                    etweight.setText("" + we);


                }
            });

            tvweight.setOnClickListener(this);
            tvprice.setOnClickListener(this);
            tvpurchase.setOnClickListener(this);
            tvused.setOnClickListener(this);
            btnadd.setOnClickListener(this);
            imgdec.setOnClickListener(this);
            imginc.setOnClickListener(this);
            buttonOne.setOnClickListener(this);
            buttonTwo.setOnClickListener(this);
            buttonThree.setOnClickListener(this);
            buttonFour.setOnClickListener(this);
            buttonFive.setOnClickListener(this);
            buttonSix.setOnClickListener(this);
            buttonSeven.setOnClickListener(this);
            buttonEight.setOnClickListener(this);
            buttonNine.setOnClickListener(this);
            buttonClear.setOnClickListener(this);
            buttonEqual.setOnClickListener(this);
            buttonZero.setOnClickListener(this);
            btnsave.setOnClickListener(this);
            btnmanual.setOnClickListener(this);
            btnclose.setOnClickListener(this);
            // Runs the Scale branch of onClick at startup. It shows the scale panel, selects a
            // unit chip and copies any current reading into the weight field.
            btnclose.performClick();

        }

    }

    public void onResume() {

        ActivityIsActiveM = true;
        // Any reconnect already queued is removed first, so only one ReconnectAttempt chain runs.
        // The watchdog is not restarted here; OnBleScanComplete restarts it after a connection.
        mHandler.removeCallbacks(ReconnectAttempt);
        mHandler.post(ReconnectAttempt);

        super.onResume();

    }

    public void onPause() {

        // Disconnects and stops both loops. Clearing ActivityIsActiveM also stops a
        // ReconnectAttempt that is already running from rescheduling itself.
        PrinterSettings.BLEControllerM.Disconnect();
        ActivityIsActiveM = false;
        mHandler.removeCallbacks(CheckDateNotification);
        mHandler.removeCallbacks(ReconnectAttempt);

        super.onPause();

    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void ShowProgressMessage(String message) {
    }

    @Override
    public void DeviceIsDisconnected() {
    }

    @Override
    public void NotificationReceived(byte[] notifications) {
        // Hands the raw bytes to mHandler, so parsing and view updates happen in handleMessage
        // rather than inside the controller callback.
        mHandler.sendMessage(Message.obtain(null, MSG_NOTIFICATION, notifications));
    }

    @Override
    public void ErrorsOccured(String message) {
    }

    @Override
    public void OnBleScanComplete(HashMap<String, BluetoothDevice> discoveredDevices) {

        BLEController dev = PrinterSettings.BLEControllerM;

        // Nothing to do if a connection already exists. Otherwise it connects by the name stored
        // in onCreate.
        if (dev.IsConnectedM)
            return;

        dev.ConnectToDevice(ConnectedDeviceNameM, false);

        // The watchdog is restarted only if the controller already reports a connection once
        // ConnectToDevice returns.
        if (dev.IsConnectedM)
            mHandler.postDelayed(CheckDateNotification, 5000);

    }

    // Packet layout: '!' + weight text [+ 4-char unit] [+ status byte] + '#'
    void ProcessNotification(byte[] notifications) {
        // Fewer than two bytes cannot hold both the '!' and '#' markers.
        if (notifications.length < 2)
            return;

        int start_pos = 0, end_pos = 0, pos;
        int unit_present = 1, data_len = notifications.length;

        // Scans forward to the first '!'. A buffer without one is dropped.
        for (pos = start_pos; notifications[pos] != '!'; ) {
            if (++pos >= data_len) {
                return;
            }
        }

        start_pos = pos;

        // Scans from the '!' to the next '#'. If the frame has no end, the notification is
        // ignored.
        for (; notifications[pos] != '#'; ) {
            if (++pos >= data_len) {
                return;
            }
        }

        end_pos = pos;

        // The payload excludes both markers. For example, '!' at index 0 and '#' at index 11 give
        // a 10-byte payload starting at index 1.
        int packet_len = end_pos - start_pos - 1;
        byte[] packet = new byte[packet_len];
        System.arraycopy(notifications, start_pos + 1, packet, 0, packet_len);

        // A last byte above 0x0F is text, so no status byte came. Otherwise the status byte is cut
        // from the weight. Either way a 4-char unit is cut too when the byte three before the end is
        // above '9'. With payload "1.250 kg " plus 0x05, the length goes 10 → 9, byte 6 is 'k', so
        // 9 → 5 and the weight is "1.250".
        if (packet[packet_len - 1] > 0x0F) {
            // unit_present ends up 1 only when a status byte was found. Only then does the last
            // payload byte go to UpdateLEDStatus.
            unit_present = 0;
            if (packet_len >= 4 && packet[packet_len - 3] > '9') {
                packet_len -= 4;
            }
        } else {
            packet_len--;
            // After the status byte is removed, at least three bytes must remain, so that
            // packet_len - 3 below is a valid index.
            if (packet_len < 3) {
                return;
            }

            if (packet[packet_len - 3] > '9') {
                packet_len -= 4;
            }
        }

        String WeightText = new String(packet, 0, packet_len), UnitText = "";

        if (packet_len != packet.length) {
            // The unit text runs to the end of the payload, so it may still hold the status byte.
            // trim() removes it because trim strips every char up to U+0020. In the example the
            // unit shows as "kg". With a status byte but no unit, it ends up empty.
            UnitText = new String(packet, packet_len, packet.length - packet_len);
        }

        UpdateWeight(WeightText);
        MuDisplayM.setText(UnitText.trim());

        LastWeightM = WeightText;
        LastMuM = UnitText.trim();

        // The status byte is taken from the full payload, whose last byte is still the status byte
        // even after the weight and unit were cut away.
        if (unit_present > 0) {
            UpdateLEDStatus(packet[packet.length - 1]);
        }

    }

    private void UpdateWeight(String WeightText) {
        // Readings are shown only while the scale panel is visible. In manual mode, incoming
        // packets neither change the display nor overwrite a typed weight.
        if (llscale.getVisibility() == View.VISIBLE) {
            WeightDisplayM.setText(WeightText);
            // Text containing '-', such as the "-----" placeholder or a negative reading, is shown
            // but never copied into the weight field.
            if (!WeightText.contains("-")) {
                if (etweight != null) {
                    // the readout before any reading ("Weight") is no number and leaves etweight as is
                    try {
                        // Unless the chosen unit is kilogram, the scale number is divided by 1000.
                        // For example, "1250" becomes 1.25. Setting etweight fires its watcher,
                        // which reprices the item.
                        if (!iskg) {
                            Double wt = Double.parseDouble(WeightText);
                            wt = wt / 1000;
                            etweight.setText("" + wt);
                        } else {
                            etweight.setText("" + Double.parseDouble(WeightText));
                        }
                    } catch (NumberFormatException e) {
                    }

                }

            }
        }
    }

    /**
     * Each of the low four bits of the status byte switches one indicator, and the AC indicator is
     * the inverse of the battery bit, since 0x8 and 0x08 are the same mask. For example, 0x05
     * lights Tare, MR and AC, and leaves Zero and Battery off.
     */
    private void UpdateLEDStatus(Byte unit_map) {

        boolean tare_is_on = (unit_map & 0x01) != 0;
        boolean zero_is_on = (unit_map & 0x02) != 0;
        boolean mr_is_on = (unit_map & 0x04) != 0;
        boolean batt_is_on = (unit_map & 0x08) != 0;
        boolean ac_is_on = (unit_map & 0x8) == 0;

        // An indicator that is off is made INVISIBLE rather than GONE, so the layout keeps its
        // space.
        TareLEDM.setVisibility(tare_is_on ? View.VISIBLE : View.INVISIBLE);
        ZeroLEDM.setVisibility(zero_is_on ? View.VISIBLE : View.INVISIBLE);
        MRLEDM.setVisibility(mr_is_on ? View.VISIBLE : View.INVISIBLE);
        BattLEDM.setVisibility(batt_is_on ? View.VISIBLE : View.INVISIBLE);
        ACLEDM.setVisibility(ac_is_on ? View.VISIBLE : View.INVISIBLE);

        int disabled_color = getResources().getColor(R.color.medium_grey);
        int enabled_color = getResources().getColor(R.color.primary_text);

        if (tare_is_on)
            TareTextM.setTextColor(enabled_color);
        else
            TareTextM.setTextColor(disabled_color);

        if (zero_is_on)
            ZeroTextM.setTextColor(enabled_color);
        else
            ZeroTextM.setTextColor(disabled_color);

        if (mr_is_on)
            MRTextM.setTextColor(enabled_color);
        else
            MRTextM.setTextColor(disabled_color);

        if (batt_is_on)
            BattTextM.setTextColor(enabled_color);
        else
            BattTextM.setTextColor(disabled_color);

        if (ac_is_on)
            ACTextM.setTextColor(enabled_color);
        else
            ACTextM.setTextColor(disabled_color);
    }

    @Override
    public void onClick(View v) {
        // Weight mode. The keypad now edits etweight, and the weight last worked out from a typed
        // amount (the tvcntweight tag) is restored, which reprices through the weight watcher.
        if (v == tvweight) {
            isweight = true;
            tvweight.setTextColor(getResources().getColor(R.color.white));
            tvweight.setTypeface(AppConst.font_medium(context));
            tvprice.setTextColor(getResources().getColor(R.color.primary_text));
            tvprice.setTypeface(AppConst.font_regular(context));
            tvweight.setBackgroundColor(getResources().getColor(R.color.positivebutton));
            tvprice.setBackgroundColor(getResources().getColor(R.color.white));
            llw.setVisibility(View.VISIBLE);
            llp.setVisibility(View.GONE);
            setunitChip(tvpurchase, tvused);
            if (tvcntweight.getTag() != null && tvcntweight.getTag().toString().trim().length() > 0) {
                etweight.setText("" + tvcntweight.getTag());
            }

        } else if (v == tvprice) {
            // Amount mode. The amount with tax last worked out from the weight is put back into
            // etamt, which fires the amount watcher and recomputes the weight.
            isweight = false;
            tvprice.setTextColor(getResources().getColor(R.color.white));
            tvprice.setTypeface(AppConst.font_medium(context));
            tvweight.setTextColor(getResources().getColor(R.color.primary_text));
            tvweight.setTypeface(AppConst.font_regular(context));
            tvweight.setBackgroundColor(getResources().getColor(R.color.white));
            tvprice.setBackgroundColor(getResources().getColor(R.color.positivebutton));
            llw.setVisibility(View.GONE);
            llp.setVisibility(View.VISIBLE);
            if (tvamt.getTag() != null && tvamt.getTag().toString().trim().length() > 0) {
                etamt.setText("" + tvamt.getTag());
            }
        } else if (v == tvpurchase) {
            // Switching units clears the weight, so the watcher resets the amount to zero rather
            // than pricing the old number in the new unit.
            tvpurchase.setTag("1");
            etweight.setText("");
            setunitChip(tvpurchase, tvused);

        } else if (v == tvused) {
            tvpurchase.setTag("0");
            etweight.setText("");
            setunitChip(tvpurchase, tvused);
        } else if (v == imginc) {
            Long qty = Long.parseLong(edtqty.getText().toString());
            qty = qty + 1;
            edtqty.setText("" + qty);
        } else if (v == imgdec) {
            Long qty = Long.parseLong(edtqty.getText().toString());
            // The quantity never drops below 1; a decrement at 1 is ignored.
            if (qty == 1) {
                return;
            } else {
                qty = qty - 1;
            }
            edtqty.setText("" + qty);
        } else if (v == buttonOne || v == buttonTwo || v == buttonThree || v == buttonFour
                || v == buttonFive || v == buttonSix || v == buttonSeven || v == buttonEight
                || v == buttonNine || v == buttonZero) {
            // Each digit button's tag holds the character it appends, and isweight picks the
            // target field. Each append fires that field's watcher.
            if (isweight) {
                etweight.setText(etweight.getText() + v.getTag().toString().trim());
            } else {
                etamt.setText(etamt.getText() + v.getTag().toString().trim());
            }

        } else if (v == buttonEqual) {
            // This button was relabelled "." in onCreate. It adds a decimal point only if the
            // field has none yet.
            if (isweight) {
                if (!etweight.getText().toString().contains(".")) {
                    etweight.setText(etweight.getText() + ".");
                }


            } else {
                if (!etamt.getText().toString().contains(".")) {
                    etamt.setText(etamt.getText() + ".");
                }
            }

        } else if (v == buttonClear) {
            // Works as backspace: it removes the last character of the active field.
            if (isweight) {
                if (etweight.getText().length() > 0) {
                    CharSequence chk = etweight.getText();
                    etweight.setText(chk.subSequence(0, chk.length() - 1));
                } else
                    etweight.setText("");
            } else {
                if (etamt.getText().length() > 0) {
                    CharSequence chk = etamt.getText();
                    etamt.setText(chk.subSequence(0, chk.length() - 1));
                } else
                    etamt.setText("");
            }

        } else if (v == btnmanual) {
            llscale.setVisibility(View.GONE);
            llmanual.setVisibility(View.VISIBLE);
        } else if (btnclose == v) {
            llscale.setVisibility(View.VISIBLE);
            llmanual.setVisibility(View.GONE);
            // Whichever chip names "kilogram" (any case) is selected, checking the used unit
            // first, and iskg is set so that scale readings are not divided by 1000. Clicking a
            // chip clears the weight. The UpdateWeight call after it then refills the weight from
            // the current readout in the new unit.
            if (dishPojo.getUsed_unit_name().equalsIgnoreCase("kilogram")) {
                tvused.performClick();
                iskg = true;
            } else if (dishPojo.getPurchased_unit_name().equalsIgnoreCase("kilogram")) {
                tvpurchase.performClick();
                iskg = true;
            } else {
                iskg = false;
                tvpurchase.performClick();
            }
            if (!WeightDisplayM.getText().toString().contains("-"))
                UpdateWeight(WeightDisplayM.getText().toString());

        } else if (v == btnadd || v == btnsave) {

            // amt ends up holding the weight and wt the price with tax. In weight mode they come
            // from the field and the tvamt tag; in amount mode they come from the typed amount and
            // the tvcntweight tag.
            String amt = "", wt = "";
            float tax_amt = 0, tax_per = 0;
            if (isweight) {
                amt = "" + etweight.getText();
                wt = "" + tvamt.getTag();
            } else {
                wt = "" + etamt.getText();
                amt = "" + tvcntweight.getTag();
            }
            // A lone "." becomes "0", which then fails the positive check and shows the fill-data
            // toast.
            if (amt == null || amt.equals(".")) {
                amt = "0";
            }

            if (amt != null && amt.trim().length() > 0 && Double.parseDouble(amt) > 0) {
                String tp = "";
                if (llp.getTag() != null)
                    tp = "" + llp.getTag();
                // The tax is the price with tax minus the price without tax from the llp tag. For
                // example, 300 minus 250 gives 50.
                tax_amt = Float.parseFloat(wt) - Float.parseFloat(tp);
                DBUnit uni = new DBUnit(context);
                String sort_nm = "";
                // Looks up the unit's short name in DBUnit, by purchased id or by used id
                // depending on the chosen unit. If nothing is found, it falls back to the unit
                // name.
                if (unit_id.equals(dishPojo.getPurchased_unit_id())) {
                    sort_nm = uni.getSortName(dishPojo.getPurchased_unit_id(), null);
                    if (sort_nm == null && dishPojo.getPurchased_unit_id().equals(dishPojo.getUsed_unit_id())) {
                        sort_nm = uni.getSortName(null, dishPojo.getUsed_unit_id());
                    }
                } else {
                    sort_nm = uni.getSortName(null, dishPojo.getUsed_unit_id());
                }
                if (sort_nm == null) {
                    sort_nm = unit_name;
                }
                if (dishPojo.getTax_data() != null && dishPojo.getTax_data().size() > 0) {
                    // The total tax rate is the sum of every tax entry's value.
                    for (TaxData v1 : dishPojo.getTax_data()) {
                        tax_per += Float.parseFloat(v1.getValue());
                    }
                }
                DishOrderPojo pojo = new DishOrderPojo();
                pojo.setDishid(dishPojo.getDishid());
                pojo.setDishname(dishPojo.getDishname());
                pojo.setDishimage(dishPojo.getDishimage());
                pojo.setQty(edtqty.getText().toString());
                pojo.setIsnew(true);
                pojo.setStatus("0");
                pojo.setPrefid("0");
                pojo.setPrenm("");
                pojo.setOrderdetailid(null);
                pojo.setDiscount(dishPojo.getDiscount());
                pojo.setDish_comment("");
                pojo.setCusineid(dishPojo.getCusineid());
                pojo.setDescription(dishPojo.getDescription());
                pojo.setPreflag(dishPojo.getPreflag());
                pojo.setPre(dishPojo.getPre());
                pojo.setInventory_item(dishPojo.getInventory_item());
                pojo.setSold_by(dishPojo.getSold_by());
                pojo.setUnitid(unit_id);
                pojo.setUnitname(unit_name);
                pojo.setPurchased_unit_id(dishPojo.getPurchased_unit_id());
                pojo.setPurchased_unit_name(dishPojo.getPurchased_unit_name());
                pojo.setUsed_unit_id(dishPojo.getUsed_unit_id());
                pojo.setUsed_unit_name(dishPojo.getUsed_unit_name());
                pojo.setWeight("" + amt);
                pojo.setPrice(pf.setFormat(wt));
                pojo.setPriceperdish(dishPojo.getPrice());
                pojo.setPriceper_without_tax(dishPojo.getPrice_without_tax());
                pojo.setPrice_without_tax(tp);
                pojo.setDefault_sale_weight(dishPojo.getDefault_sale_weight());
                pojo.setSort_nm(sort_nm);
                pojo.setTax_data(dishPojo.getTax_data());
                pojo.setTax_amt("" + tax_amt);
                pojo.setTot_tax("" + tax_per);
                pojo.setSold_by(dishPojo.getSold_by());
                pojo.setHsn_no(dishPojo.getHsn_no());
                pojo.setAllow_open_price(dishPojo.getAllow_open_price());
                if (dishPojo.getDiscount() != null && dishPojo.getDiscount().trim().length() > 0) {
                    // The total discount is the quantity times the per-item discount, capped at
                    // the quantity times the price. For example, with quantity 2, discount 30 and
                    // price 25, 60 is capped to 50.
                    Double d = Double.parseDouble(pojo.getQty()) * Double.parseDouble(dishPojo.getDiscount());
                    Double d1 = Double.parseDouble(pojo.getQty()) * Double.parseDouble(pojo.getPrice());
                    if (d > d1) {
                        pojo.setTot_disc(pf.setFormat("" + d1));
                    } else {
                        pojo.setTot_disc(pf.setFormat("" + d));
                    }

                }
                pojo.setOffer(dishPojo.getOffer());
                pojo.setItem_type(dishPojo.getItem_type());
                pojo.setPackage_flag(dishPojo.getPackage_flag());
                pojo.setService_duration(dishPojo.getService_duration());
                pojo.setBuffer_duration(dishPojo.getBuffer_duration());
                pojo.setTsysid(dishPojo.getTsysid());

                // Replaces the cart entry at the static pos with the new line, notifies listeners,
                // then closes the screen.
                AppConst.dishorederlist.set(pos, pojo);
                CEDScreen("update", pos, pojo.getTsysid());
                ScaleControlCartActivity.this.finish();

            } else {
                Toast.makeText(context, R.string.txt_fill_data, Toast.LENGTH_SHORT).show();
            }

        }


    }

    /**
     * The chip whose tag is "1" gets the selected look and the other chip gets the plain look. The
     * padding read before the swap is reapplied afterwards, since setting a background drawable
     * can reset a view's padding.
     */
    private void setunitChip(TextView chip, TextView chip1) {
        int pd = chip.getPaddingLeft();
        if (chip.getTag().equals("1")) {
            chip.setTextColor(getResources().getColor(R.color.white));
            chip.setBackground(getResources().getDrawable(R.drawable.chip_selected));
            chip1.setTextColor(getResources().getColor(R.color.primary_text));
            chip1.setBackground(getResources().getDrawable(R.drawable.chip));
        } else {
            chip1.setTextColor(getResources().getColor(R.color.white));
            chip1.setBackground(getResources().getDrawable(R.drawable.chip_selected));
            chip.setTextColor(getResources().getColor(R.color.primary_text));
            chip.setBackground(getResources().getDrawable(R.drawable.chip));

        }
        chip.setPadding(pd, pd, pd, pd);
        chip1.setPadding(pd, pd, pd, pd);

    }

    private void CEDScreen(String act, int pos, String tsysid) {
        // The plain "update" event is posted every time. The extra "tsys" event is posted only
        // when the stored tsys flag is "true" and an IP is stored. It carries the JSON text, for
        // example tsys{"act":"update","pos":3,"tsysid":"..."}.
        EventBus.getDefault().post("update");
        String TSYS_FLAG = M.retriveVal(M.key_tsys, context);
        String TSYS_IP = M.retriveVal(M.key_tsys_ip, context);
        if (TSYS_IP != null && TSYS_FLAG != null && TSYS_FLAG.equals("true")) {
            try {
                JSONObject obj = new JSONObject();
                obj.put("act", act);
                obj.put("pos", pos);
                obj.put("tsysid", tsysid);
                EventBus.getDefault().post("tsys" + obj);
            } catch (JSONException e) {
            }

        }
    }
}
