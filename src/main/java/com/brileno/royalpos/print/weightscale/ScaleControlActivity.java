/*
 * Shows live readings from a Bluetooth LE weighing scale and turns a weight or an amount into an
 * order line for the dish held in the static dishPojo. Notifications from the shared
 * PrinterSettings.BLEControllerM arrive through the callback interface and are handed to a
 * main-thread handler. They are then parsed from a '!'…'#' frame and written into the weight
 * field, whose text watcher recomputes the amount. A watchdog runnable measures the time since the
 * last notification; after two silent seconds it disconnects and rescans until the scale is
 * connected again. Adding or saving builds a DishOrderPojo from the entered weight, price, unit
 * and tax data, appends it to the shared AppConst lists, posts EventBus events and closes the
 * screen.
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
import com.brileno.royalpos.model.DishPojo;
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
 * Acts as the scale controller's callback and as the single click listener for every button and
 * chip; onClick tells the sources apart by comparing view identity.
 */
public class ScaleControlActivity extends AppCompatActivity implements BLEControllerCallback, View.OnClickListener {
    private final static int MSG_NOTIFICATION = 101;
    private final static int MSG_PROGRESS = 201;
    TextView WeightDisplayM;
    TextView MuDisplayM;
    View TareLEDM;
    View ZeroLEDM;
    View MRLEDM;
    View BattLEDM;
    Context context;
    TextView TareTextM;
    TextView ZeroTextM;
    TextView MRTextM;
    TextView BattTextM;
    TextView ACTextM;
    View ACLEDM;
    String ConnectedDeviceNameM;
    String LastWeightM = "";
    String LastMuM = "";
    TextView tvweight, tvprice, tvamt, tvcntweight, tvpurchase, tvused, tvwe_price;
    Button btnadd, btnclose, btnsave;
    /**
     * Must be assigned before the activity starts. When it is null, onCreate wires only the scale
     * display, and the entry fields stay null; UpdateWeight checks for that before writing a
     * reading.
     */
    public static DishPojo dishPojo;
    /**
     * Starts empty and is never assigned anywhere else in this class, so GetCurrentDataFileName
     * returns the empty string.
     */
    String CurrentDataFileNameM = "";
    TextView DataFileNameM;
    /**
     * Holds the conversion between purchase and used units; its getUsed_unit value is parsed as
     * the number of used units per purchase unit in both text watchers.
     */
    UnitPojo unitPojo;
    LinearLayout llw, llp, llmanual, llscale;
    EditText etweight, etamt;
    Button btnmanual, buttonSeven, buttonEight, buttonNine, buttonFour, buttonFive, buttonSix, buttonOne, buttonTwo, buttonThree, buttonClear, buttonZero, buttonEqual;
    ImageView imgdec, imginc;
    EditText edtqty;
    /**
     * Unit of the current entry. The two text watchers write these, and the add handler copies
     * them into the order line; they stay empty until a watcher has run.
     */
    String unit_id = "", unit_name = "";
    PrintFormat pf;
    /**
     * isweight picks which field the keypad writes to (weight or amount). iskg decides whether a
     * scale reading is used as is (true) or divided by 1000 (false).
     */
    boolean isweight = false, iskg = false;

    public ScaleControlActivity() {
    }

    public String GetCurrentDataFileName() {
        return CurrentDataFileNameM;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scale_control);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        context = this;
        pf = new PrintFormat(this);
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


        // Relies on the shared controller having been created and connected by another screen;
        // this activity only takes over its callback and reuses the connected device name for
        // reconnection.
        BLEController bleController = PrinterSettings.BLEControllerM;

        bleController.SetCallBack(this);

        ConnectedDeviceNameM = bleController.getConnectedDeviceName();
        setTitle(ConnectedDeviceNameM);

        // Gives the scale five seconds to send its first notification before the watchdog starts
        // judging the silence.
        mHandler.postDelayed(CheckDateNotification, 5000);

        if (dishPojo != null) {
            tvheading.setText(dishPojo.getDishname());
            btnmanual.setVisibility(View.VISIBLE);

            DBUnit db = new DBUnit(context);
            unitPojo = db.getUnitInfo(dishPojo.getPurchased_unit_id(), dishPojo.getUsed_unit_id(), context);

            tvweight = findViewById(R.id.tvweight);
            tvprice = findViewById(R.id.tvprice);

            // weight and price amount
            tvamt = findViewById(R.id.tvpriceamount);
            tvcntweight = findViewById(R.id.tvcntweight);

            tvpurchase = findViewById(R.id.tvpurchase);
            tvpurchase.setText(dishPojo.getPurchased_unit_name());
            tvused = findViewById(R.id.tvused);
            tvused.setText(dishPojo.getUsed_unit_name());

            // When both unit ids match, only the purchase chip is shown and it is preselected with
            // tag "1". Elsewhere, tag "1" on tvpurchase means the purchase unit is chosen and "0"
            // means the used unit.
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

            buttonSeven = findViewById(R.id.buttonSeven);
            buttonEight = findViewById(R.id.buttonEight);
            buttonNine = findViewById(R.id.buttonNine);
            buttonFour = findViewById(R.id.buttonFour);
            buttonFive = findViewById(R.id.buttonFive);
            buttonSix = findViewById(R.id.buttonSix);
            buttonOne = findViewById(R.id.buttonOne);
            buttonTwo = findViewById(R.id.buttonTwo);
            buttonThree = findViewById(R.id.buttonThree);
            buttonClear = findViewById(R.id.buttonClear);
            buttonZero = findViewById(R.id.buttonZero);
            buttonEqual = findViewById(R.id.buttonEqual);
            buttonEqual.setText(".");

            llw = findViewById(R.id.llweight);
            llp = findViewById(R.id.llprice);

            btnadd = findViewById(R.id.btnadd);
            btnadd.setTypeface(AppConst.font_regular(context));
            btnclose = findViewById(R.id.btnclose);
            btnclose.setTypeface(AppConst.font_regular(context));
            btnclose.setText("Scale");

            // A blank price or a lone "." leaves the amount at 0, so Double.parseDouble never sees
            // those inputs. Only the tax-inclusive price goes through setdecimalfmt here.
            Double priceamt = 0.00, price_without_taxamt = 0.00;
            if (dishPojo.getPrice().trim().length() > 0 && !dishPojo.getPrice().equals("."))
                priceamt = AppConst.setdecimalfmt(Double.parseDouble(dishPojo.getPrice()), context);
            if (dishPojo.getPrice_without_tax().trim().length() > 0 && !dishPojo.getPrice_without_tax().equals("."))
                price_without_taxamt = Double.parseDouble(dishPojo.getPrice_without_tax());
            // purchase unit price
            isweight = true;
            // Copies the prices into effectively final locals so the anonymous watchers below can
            // capture them.
            Double finalPamt = priceamt;
            Double finalPtamt = price_without_taxamt;
            // Turns the entered weight into an amount. Example in the used unit: price 10 per
            // purchase unit, used_unit "1000", typed 500 gives 500 × 10 / 1000 = 5. In the
            // purchase unit the weight is simply multiplied by the price.
            etweight.addTextChangedListener(new TextWatcher() {
                Double we = 0.00, wet = 0.00;
                Boolean ispurchase;

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    // Reads the unit chip before each edit. Any code that changes the tag must do
                    // so before calling setText on etweight, or the old unit is used for that
                    // change.
                    ispurchase = tvpurchase.getTag().toString().equals("1");
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Keeps the cursor at the end, because the keypad and scale rewrite the whole
                    // text instead of inserting at the caret.
                    etweight.setSelection(etweight.length());
                }

                @Override
                public void afterTextChanged(Editable s) {
                    String str = etweight.getText().toString();
                    if (str.equals("."))
                        str = null;
                    if (str != null && str.trim().length() > 0) {
                        if (ispurchase) {
                            we = finalPamt * Double.parseDouble(str);
                            wet = finalPtamt * Double.parseDouble(str);
                            unit_id = dishPojo.getPurchased_unit_id();
                            unit_name = dishPojo.getPurchased_unit_name();
                        } else {
                            we = 0.00;
                            wet = 0.00;
                            // Without unit conversion data a used-unit weight yields amount 0, and
                            // unit_id and unit_name keep their previous values.
                            if (unitPojo != null) {
                                we = Double.parseDouble(str) * finalPamt / Double.parseDouble(unitPojo.getUsed_unit());
                                wet = Double.parseDouble(str) * finalPtamt / Double.parseDouble(unitPojo.getUsed_unit());
                                unit_id = dishPojo.getUsed_unit_id();
                                unit_name = dishPojo.getUsed_unit_name();
                            }
                        }
                    } else {
                        we = 0.00;
                        wet = 0.00;
                    }
                    we = AppConst.setdecimalfmt(we, context);
                    wet = AppConst.setdecimalfmt(wet, context);
                    // The amount label shows the price without tax or with tax depending on a
                    // setting. The tag always keeps the tax-inclusive amount, and llp's tag keeps
                    // the amount without tax; the add handler subtracts one from the other.
                    if (M.isPriceWT(context))
                        tvamt.setText(context.getString(R.string.txt_amount) + " : " + AppConst.currency + " " + wet);
                    else
                        tvamt.setText(context.getString(R.string.txt_amount) + " : " + AppConst.currency + " " + we);
                    tvamt.setTag("" + we);
                    tvwe_price.setText(tvamt.getText().toString());
                    llp.setTag("" + wet);

                }
            });

            // weigth price
            etamt.addTextChangedListener(new TextWatcher() {
                Double we = 0.00, wet = 0.00;

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    // Resets the unit to the purchase unit before every edit, so the used unit is
                    // chosen again only when the result falls below 1.
                    unit_name = dishPojo.getPurchased_unit_name();
                    unit_id = dishPojo.getPurchased_unit_id();
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    etamt.setSelection(etamt.length());
                }

                @Override
                public void afterTextChanged(Editable s) {
                    String str = etamt.getText().toString();
                    if (str.equals("."))
                        str = null;
                    if (str != null && str.trim().length() > 0) {
                        we = Double.parseDouble(str) / finalPamt;
                        if (we < 1 && !dishPojo.getPurchased_unit_id().equals(dishPojo.getUsed_unit_id())
                                && unitPojo != null) {
                            we = we * Double.parseDouble(unitPojo.getUsed_unit());
                            unit_name = dishPojo.getUsed_unit_name();
                            unit_id = dishPojo.getUsed_unit_id();
                            tvpurchase.setTag("0");
                        } else {
                            tvpurchase.setTag("1");
                        }
                    } else {
                        we = 0.00;
                        tvpurchase.setTag("1");
                    }
                    // Rounds the weight to at most three decimals before it is shown and stored in
                    // the tag that weight mode restores.
                    we = AppConst.setdecimalfmt1(we, "#.###");
                    tvcntweight.setText(context.getString(R.string.txt_weight) + " : " + we + " " + unit_name);
                    tvcntweight.setTag("" + we);
                    // Writing the derived weight fires the weight watcher with the chip tag just
                    // set, which refreshes tvamt and the tax-free amount in llp's tag for the add
                    // handler.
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
            // Runs the scale-button branch once so the scale panel is shown and the kilogram or
            // purchase unit is preselected before any reading arrives.
            btnclose.performClick();

        }
    }

    @Override
    public void onResume() {
        // Set before the watchdog is restarted so that a reconnect it schedules is not cancelled
        // by the inactive check.
        ActivityIsActiveM = true;
        super.onResume();
        // Removes pending watchdog and reconnect posts so that only one chain of each runs after
        // returning to the screen.
        mHandler.removeCallbacks(CheckDateNotification);
        mHandler.removeCallbacks(ReconnectAttempt);
        // Resets the silence timer so the time spent paused does not count as two missing seconds.
        LastDateTimeM = new Date();
        mHandler.postDelayed(CheckDateNotification, 5000);
    }

    @Override
    public void onPause() {
        // When we move away from the application home screen we terminate the Bluetooth Connection
        PrinterSettings.BLEControllerM.Disconnect();
        ActivityIsActiveM = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // A null token removes every pending runnable and message, so neither the watchdog nor the
        // reconnect loop runs after the activity is gone.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Re-posts itself every second while notifications keep arriving. After more than two seconds
     * of silence it clears the display, disconnects and hands over to ReconnectAttempt without
     * re-posting itself; onResume or a successful reconnect in OnBleScanComplete starts it again.
     */
    private Runnable CheckDateNotification = new Runnable() {
        @Override
        public void run() {
            Date CurDt = new Date();
            long diffms = CurDt.getTime() - LastDateTimeM.getTime();
            float TotalSec = diffms / 1000.0F;
            if (TotalSec > 2) {
                LastWeightM = "";
                // "-----" contains '-', so UpdateWeight shows it but does not overwrite the
                // entered weight.
                UpdateWeight("-----");
                MuDisplayM.setText("--");
                // No notification for more than 2 seconds, so
                // disconnect and then try to reconnect
                PrinterSettings.BLEControllerM.Disconnect();
                mHandler.postDelayed(ReconnectAttempt, 3000);
            } else {
                mHandler.postDelayed(CheckDateNotification, 1000);
            }
        }
    };
    boolean ActivityIsActiveM = false;
    /**
     * Every three seconds it starts a new scan until the controller reports a connection or the
     * activity is paused. The scan result arrives in OnBleScanComplete.
     */
    private Runnable ReconnectAttempt = new Runnable() {
        @Override
        public void run() {
            if (!ActivityIsActiveM) return;

            BLEController bleController = PrinterSettings.BLEControllerM;
            if (bleController.IsConnectedM) return;
            /* if not connected scan again for the scale */
            bleController.StartScan(false, 2);
            mHandler.postDelayed(ReconnectAttempt, 3000);
        }
    };
    @Override
    public void NotificationReceived(byte[] Data) {
        // Can be called off the main thread, so the raw bytes are passed through mHandler and all
        // parsing and view updates happen on the handler's thread.
        mHandler.sendMessage(Message.obtain(null, MSG_NOTIFICATION, Data));
    }

    @Override
    public void ShowProgressMessage(String message) {
    }

    @Override
    public void ErrorsOccured(String error) {
    }

    @Override
    public void OnBleScanComplete(HashMap<String, BluetoothDevice> FoundBleDevices) {
        // If not connected, connect again to the last connected device
        BLEController bleController = PrinterSettings.BLEControllerM;
        // Reconnects by the device name saved in onCreate. The watchdog is restarted only if
        // IsConnectedM is already true when ConnectToDevice returns.
        if (!bleController.IsConnectedM) {
            bleController.ConnectToDevice(ConnectedDeviceNameM, false);
            if (bleController.IsConnectedM) {
                // wait 5 seconds then restart watching the notifications
                mHandler.postDelayed(CheckDateNotification, 5000);
            }
        }
    }

    @Override
    public void DeviceIsDisconnected() {
    }

    /**
     * Time of the last notification that got through; the watchdog compares the current time
     * against it.
     */
    Date LastDateTimeM = new Date();

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs the activity.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PROGRESS:
                    String String1 = (String) msg.obj;
                    break;
                case MSG_NOTIFICATION: {
                    // Refreshing this timestamp is what keeps the watchdog from declaring the
                    // scale silent.
                    LastDateTimeM = new Date();
                    byte[] arrayBytes = (byte[]) msg.obj;
                    ProcessNotification(arrayBytes);
                }
                break;
            }
        }
    };

    /**
     * Only the first '!'…'#' frame in a packet is used. A packet without '!', or without a '#'
     * after it, is dropped silently. Example: "!1.250 kg \x05#" has the 10-byte payload "1.250 kg
     * \x05". The status 5 lights TARE and M/R, " kg " becomes unit "kg" and the weight is "1.250".
     */
    void ProcessNotification(byte[] arrayBytes) {
        if (arrayBytes.length < 2) return;
        // loop through every byte and look for a '!'
        int position = 0;
        int length = arrayBytes.length;
        while (arrayBytes[position] != '!') {
            position++;
            if (position >= length) return;
        }
        //  found the start of the message
        int start_position = position;
        // loop through every byte and look for a '#'
        while (arrayBytes[position] != '#') {
            position++;
            if (position >= length) return;
        }
        //  found the end of the message
        int end_position = position;
        byte[] OneMessage = new byte[end_position - start_position - 1];
        // "!#" gives an empty payload and is ignored. Since the search for '#' starts at the '!'
        // itself, the array size here is never negative.
        if (OneMessage.length == 0) return;
        System.arraycopy(arrayBytes, start_position + 1, OneMessage, 0, OneMessage.length);
        // last char before '#', when <= 0xf, tells which indicators are active
        // 1 = TARE active
        // 2 = ZERO active
        // 4 = M/R active
        // 8 = BATT BAD
        boolean Sflag = true;
        int Bposition = OneMessage.length - 1;
        int Gposition = OneMessage.length;
        String W2LN = "";
        // A final byte above 0xf means the payload has no status or unit, so the whole payload is
        // shown as the weight and the indicators keep their previous state.
        if (OneMessage[Bposition] <= 0xf) {
            // strip the status byte
            Gposition--;
            // Payloads with fewer than three characters before the status byte are discarded.
            if (Gposition < 3) return;
            // a 4 char unit text follows the weight when this char is not a digit
            if (Gposition >= 4 && OneMessage[Gposition - 3] > 57) {
                W2LN = new String(OneMessage, Gposition - 4, 4);
                Gposition -= 4;
            }
        } else {
            Sflag = false;
        }
        String WTOS = new String(OneMessage, 0, Gposition);
        UpdateWeight(WTOS);
        MuDisplayM.setText(W2LN.trim());
        LastWeightM = WTOS;
        LastMuM = W2LN.trim();
        if (Sflag) {
            UpdateLEDStatus(OneMessage[Bposition]);
        }
    }

    /**
     * Does nothing while the manual panel is shown, so a live scale cannot overwrite typed input.
     * Readings are grams unless iskg: for example, "1250" becomes 1.25 when iskg is false.
     */
    private void UpdateWeight(String WTOS) {
        if (llscale.getVisibility() == View.VISIBLE) {
            WeightDisplayM.setText(WTOS);
            // Skips dash placeholders and any reading with a minus sign; text that does not parse
            // as a number is shown but not copied into the weight field.
            if (!WTOS.contains("-")) {
                if (etweight != null) {
                    try {
                        if (!iskg) {
                            double weight = Double.parseDouble("" + WTOS) / 1000;
                            // Setting the weight text triggers its watcher, so each scale reading
                            // immediately updates the amount and the chosen unit.
                            etweight.setText("" + weight);
                        }else
                            etweight.setText("" + Double.parseDouble("" + WTOS));
                    } catch (NumberFormatException e) {
                    }
                }
            }
        }
    }

    /**
     * Bit 8 drives both the battery indicator and, inverted, the mains indicator, so exactly one
     * of those two is lit after each status byte.
     */
    private void UpdateLEDStatus(Byte status) {
        boolean isTare = false, isZero = false, isMr = false, isBatt = false, isAC = false;
        if ((status & 1) != 0) isTare = true;
        if ((status & 2) != 0) isZero = true;
        if ((status & 4) != 0) isMr = true;
        if ((status & 8) != 0) isBatt = true;
        if ((status & 8) == 0) isAC = true;
        TareLEDM.setVisibility(isTare ? View.VISIBLE : View.INVISIBLE);
        ZeroLEDM.setVisibility(isZero ? View.VISIBLE : View.INVISIBLE);
        MRLEDM.setVisibility(isMr ? View.VISIBLE : View.INVISIBLE);
        BattLEDM.setVisibility(isBatt ? View.VISIBLE : View.INVISIBLE);
        ACLEDM.setVisibility(isAC ? View.VISIBLE : View.INVISIBLE);
        // Active indicators use the normal text colour and inactive ones grey; the LED views are
        // hidden with INVISIBLE so the layout does not shift.
        int InactiveColor = getResources().getColor(R.color.medium_grey);
        int NormalColor = getResources().getColor(R.color.primary_text);
        if (isTare) {
            TareTextM.setTextColor(NormalColor);
        } else {
            TareTextM.setTextColor(InactiveColor);
        }
        if (isZero) {
            ZeroTextM.setTextColor(NormalColor);
        } else {
            ZeroTextM.setTextColor(InactiveColor);
        }
        if (isMr) {
            MRTextM.setTextColor(NormalColor);
        } else {
            MRTextM.setTextColor(InactiveColor);
        }
        if (isBatt) {
            BattTextM.setTextColor(NormalColor);
        } else {
            BattTextM.setTextColor(InactiveColor);
        }
        if (isAC) {
            ACTextM.setTextColor(NormalColor);
        } else {
            ACTextM.setTextColor(InactiveColor);
        }
    }

    @Override
    public void onClick(View v) {

        // Switching back to weight mode restores the weight derived in amount mode from
        // tvcntweight's tag, which refreshes the amount through the weight watcher.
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
            isweight = false;
            tvprice.setTextColor(getResources().getColor(R.color.white));
            tvprice.setTypeface(AppConst.font_medium(context));
            tvweight.setTextColor(getResources().getColor(R.color.primary_text));
            tvweight.setTypeface(AppConst.font_regular(context));
            tvweight.setBackgroundColor(getResources().getColor(R.color.white));
            tvprice.setBackgroundColor(getResources().getColor(R.color.positivebutton));
            llw.setVisibility(View.GONE);
            llp.setVisibility(View.VISIBLE);
            // Switching to amount mode restores the last computed amount from tvamt's tag, which
            // in turn re-derives the weight.
            if (tvamt.getTag() != null && tvamt.getTag().toString().trim().length() > 0) {
                etamt.setText("" + tvamt.getTag());
            }
        } else if (v == tvpurchase) {
            // The tag is set before the text is cleared, because the watcher reads the tag in
            // beforeTextChanged.
            tvpurchase.setTag("1");
            etweight.setText("");
            setunitChip(tvpurchase, tvused);
        } else if (v == tvused) {
            tvpurchase.setTag("0");
            etweight.setText("");
            setunitChip(tvpurchase, tvused);
        } else if (v == imginc) {
            // Quantity is parsed as a whole number; the decrement branch stops at 1, so the
            // quantity never drops below one through these buttons.
            Long quan = Long.parseLong(edtqty.getText().toString());
            quan = quan + 1;
            edtqty.setText("" + quan);
        } else if (v == imgdec) {
            Long quan = Long.parseLong(edtqty.getText().toString());
            if (quan == 1) return;
            quan = quan - 1;
            edtqty.setText("" + quan);
        } else if (v == buttonOne || v == buttonTwo || v == buttonThree || v == buttonFour || v == buttonFive || v == buttonSix ||
                v == buttonSeven || v == buttonEight || v == buttonNine || v == buttonZero) {
            // Each digit button carries its digit in its view tag, which is appended to whichever
            // field the current mode uses.
            if (isweight)
                etweight.setText(etweight.getText() + v.getTag().toString().trim());
            else
                etamt.setText(etamt.getText() + v.getTag().toString().trim());
        } else if (v == buttonEqual) {
            // This key is relabelled "." in onCreate and adds a decimal point only if the field
            // does not already contain one.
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
            // Removes the last character. Because every keypad edit goes through setText, each
            // press fires the matching text watcher.
            if (isweight) {
                if (etweight.getText().length() > 0)
                    etweight.setText(etweight.getText().subSequence(0, etweight.getText().length() - 1));
                else etweight.setText("");
            } else {
                if (etamt.getText().length() > 0)
                    etamt.setText(etamt.getText().subSequence(0, etamt.getText().length() - 1));
                else etamt.setText("");
            }
        } else if (v == btnmanual) {
            // Hiding the scale panel is what makes UpdateWeight ignore new readings.
            llscale.setVisibility(View.GONE);
            llmanual.setVisibility(View.VISIBLE);

        } else if (btnclose == v) {
            llscale.setVisibility(View.VISIBLE);
            llmanual.setVisibility(View.GONE);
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
            // Re-applies the reading already on screen with the new unit and scaling; a
            // placeholder with '-' leaves the field as the chip click left it.
            UpdateWeight(WeightDisplayM.getText().toString());
        } else if (v == btnadd || v == btnsave) {
            String weight = "", price = "";
            if (isweight) {
                weight = "" + etweight.getText();
                price = "" + tvamt.getTag();
            } else {
                price = "" + etamt.getText();
                weight = "" + tvcntweight.getTag();
            }
            // A lone "." counts as zero. An empty weight fails the length test, and either case
            // ends in the toast.
            if (weight == null || weight.equals(".")) weight = "0";
            if (weight != null && weight.trim().length() > 0 && Double.parseDouble(weight) > 0) {

                String price_without_tax = "";
                if (llp.getTag() != null) {
                    price_without_tax = "" + llp.getTag();
                }
                // Tax for the line is the tax-inclusive amount minus the tax-free amount kept in
                // llp's tag. Example: 11.8 − 10 = 1.8.
                float tax_amt = Float.parseFloat(price) - Float.parseFloat(price_without_tax);

                DBUnit dbUnit = new DBUnit(context);
                String SortName = "";

                // The short unit name comes from the purchase-unit lookup when that unit is chosen
                // (falling back to a used-unit lookup when both ids match), otherwise from the
                // used unit. If no lookup finds one, unit_name is used.
                if (unit_id.equals(dishPojo.getPurchased_unit_id())) {
                    SortName = dbUnit.getSortName(dishPojo.getPurchased_unit_id(), null);
                    if (SortName == null && dishPojo.getPurchased_unit_id().equals(dishPojo.getUsed_unit_id())) {
                        SortName = dbUnit.getSortName(null, dishPojo.getUsed_unit_id());
                    }
                } else {
                    SortName = dbUnit.getSortName(null, dishPojo.getUsed_unit_id());
                }
                if (SortName == null) {
                    SortName = unit_name;
                }

                // total tax amount
                float total_tax = 0;
                if (dishPojo.getTax_data() != null && dishPojo.getTax_data().size() > 0) {
                    for (TaxData product : dishPojo.getTax_data()) {
                        total_tax = total_tax + Float.parseFloat(product.getValue());
                    }
                }

                DishOrderPojo dishOrderPojo = new DishOrderPojo();
                dishOrderPojo.setDishid(dishPojo.getDishid());
                dishOrderPojo.setDishname(dishPojo.getDishname());
                dishOrderPojo.setDishimage(dishPojo.getDishimage());
                dishOrderPojo.setQty(edtqty.getText().toString());
                dishOrderPojo.setIsnew(true);
                dishOrderPojo.setStatus("0");

                dishOrderPojo.setPrefid("0");
                dishOrderPojo.setPrenm("");
                dishOrderPojo.setOrderdetailid(null);
                dishOrderPojo.setDiscount(dishPojo.getDiscount_amount());
                dishOrderPojo.setDish_comment("");
                dishOrderPojo.setCusineid(dishPojo.getCusineid());
                dishOrderPojo.setDescription(dishPojo.getDescription());
                dishOrderPojo.setPreflag(dishPojo.getPreflag());
                dishOrderPojo.setPre(dishPojo.getPre());
                dishOrderPojo.setInventory_item(dishPojo.getInventory_item());
                dishOrderPojo.setSold_by(dishPojo.getSold_by());
                dishOrderPojo.setUnitid(unit_id);
                dishOrderPojo.setUnitname(unit_name);
                dishOrderPojo.setPurchased_unit_id(dishPojo.getPurchased_unit_id());
                dishOrderPojo.setPurchased_unit_name(dishPojo.getPurchased_unit_name());
                dishOrderPojo.setUsed_unit_id(dishPojo.getUsed_unit_id());
                dishOrderPojo.setUsed_unit_name(dishPojo.getUsed_unit_name());
                dishOrderPojo.setWeight(weight);
                dishOrderPojo.setPrice(pf.setFormat(price));
                dishOrderPojo.setPriceperdish(dishPojo.getPrice());
                dishOrderPojo.setPriceper_without_tax(dishPojo.getPrice_without_tax());
                dishOrderPojo.setPrice_without_tax(price_without_tax);
                dishOrderPojo.setDefault_sale_weight(dishPojo.getDefault_sale_value());
                dishOrderPojo.setSort_nm(SortName);
                dishOrderPojo.setTax_data(dishPojo.getTax_data());
                dishOrderPojo.setTax_amt("" + tax_amt);
                dishOrderPojo.setTot_tax("" + total_tax);
                dishOrderPojo.setSold_by(dishPojo.getSold_by());
                dishOrderPojo.setHsn_no(dishPojo.getHsn_no());
                dishOrderPojo.setAllow_open_price(dishPojo.getAllow_open_price());
                // The line discount is capped at the line total. Example: quantity 2, discount 3,
                // price 5 gives min(6, 10) = 6.
                if (dishPojo.getDiscount_amount() != null && dishPojo.getDiscount_amount().trim().length() > 0) {
                    Double totdish = Double.parseDouble(dishOrderPojo.getQty()) * Double.parseDouble(dishPojo.getDiscount_amount());
                    Double totprice = Double.parseDouble(dishOrderPojo.getQty()) * Double.parseDouble(dishOrderPojo.getPrice());
                    if (totdish > totprice)
                        dishOrderPojo.setTot_disc(pf.setFormat("" + totprice));
                    else
                        dishOrderPojo.setTot_disc(pf.setFormat("" + totdish));
                }
                dishOrderPojo.setOffer(dishPojo.getOffers());

                dishOrderPojo.setItem_type(dishPojo.getItem_type());
                dishOrderPojo.setPackage_flag(dishPojo.getPackage_flag());
                dishOrderPojo.setService_duration(dishPojo.getService_duration());
                dishOrderPojo.setBuffer_duration(dishPojo.getBuffer_duration());

                // Both shared lists are appended together, so the new line's position is the last
                // index of selidlist, which CEDScreen receives.
                AppConst.dishorederlist.add(dishOrderPojo);
                AppConst.selidlist.add(Integer.parseInt(dishPojo.getDishid()));
                CEDScreen("add", (AppConst.selidlist.size() - 1), null);
                finish();
            } else
                Toast.makeText(context, R.string.txt_fill_data, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Highlights v when its tag is "1", otherwise v1. The padding is read before and reapplied
     * after setBackground, because a new background drawable can replace a view's padding.
     */
    private void setunitChip(TextView v, TextView v1) {
        int pad = v.getPaddingLeft();
        if (v.getTag().equals("1")) {
            v.setTextColor(getResources().getColor(R.color.white));
            v.setBackground(getResources().getDrawable(R.drawable.chip_selected));
            v1.setTextColor(getResources().getColor(R.color.primary_text));
            v1.setBackground(getResources().getDrawable(R.drawable.chip));
        } else {
            v1.setTextColor(getResources().getColor(R.color.white));
            v1.setBackground(getResources().getDrawable(R.drawable.chip_selected));
            v.setTextColor(getResources().getColor(R.color.primary_text));
            v.setBackground(getResources().getDrawable(R.drawable.chip));
        }
        v.setPadding(pad, pad, pad, pad);
        v1.setPadding(pad, pad, pad, pad);
    }

    /**
     * Always posts "update" for listeners of the order list. The extra "tsys"-prefixed JSON event
     * is posted only when that setting is "true" and an IP value is stored. Because itemid is null
     * here, put removes the tsysid key, so the JSON carries only act and pos.
     */
    private void CEDScreen(String flag, int cnt, String itemid) {
        EventBus.getDefault().post("update");
        String tsysEnabled = M.retriveVal(M.key_tsys, context);
        String tsysIP = M.retriveVal(M.key_tsys_ip, context);
        if (tsysIP != null && tsysEnabled != null && tsysEnabled.equals("true")) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("act", flag);
                jsonObject.put("pos", cnt);
                jsonObject.put("tsysid", itemid);
                EventBus.getDefault().post("tsys" + jsonObject);
            } catch (JSONException e) {
            }
        }
    }
}
