/*
 * Lets the user pick a serial device path or "USB" and a baud rate, connect a single LedAPI on a
 * background thread, and then send display, clear, init, cursor, baud-rate and status-light
 * commands to it. initView fills the port list and binds the views. initData must run after
 * initView, because it disables every command control it finds there. The connect thread reports
 * its result to showHandler as message 0 or 1, which switches those controls on or off on the main
 * thread. onDestroy and the connect thread share mLed8 under the activity's lock, so a connection
 * that finishes after teardown is closed instead of reported.
 */
package com.brileno.royalpos.print;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.ToggleButton;

import com.pavolibrary.commands.LedAPI;
import com.lanritor.api.SerialPortFinder;
import com.brileno.royalpos.R;
import com.brileno.royalpos.model.M;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click, toggle and spinner listener, so each callback dispatches on the view id.
 */
public class PD108Activity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, AdapterView.OnItemSelectedListener {
    private static final String TAG = "PD108Activity";
    private Button btn_display, btn_clearline, btn_clearscreen, btn_init, btn_setting, btn_back;
    private Spinner sp_port, sp_movecursor, sp_setstatuslight;
    private EditText edt_text;
    private Spinner sp_baudrate, sp_baudrate_set;
    private ToggleButton tbtn_setCursorState;

    private SerialPortFinder mSerialPortFinder;

    /**
     * Read by the connect thread and overwritten from sp_port and sp_baudrate on every Connect
     * click, so the port default matters only if Back is pressed before any connect.
     */
    private String serialPort = "USB";
    private int serialBaudrate = 2400;
    /**
     * Passed unchanged as the third argument of connect; nothing in this class modifies it.
     */
    private int serialFlag = 0;

    /**
     * Created once in initData and reused across reconnects; set to null only in onDestroy, inside
     * the lock that the connect thread also takes.
     */
    private LedAPI mLed8;

    private Runnable runnable;

    @Override
    public int getContentViewId() {
        return R.layout.activity_pd108;
    }

    @Override
    public void initView() {
        btn_display = (Button) findViewById(R.id.btn_display);
        btn_clearline = (Button) findViewById(R.id.btn_clearline);
        btn_clearscreen = (Button) findViewById(R.id.btn_clearscreen);
        btn_init = (Button) findViewById(R.id.btn_init);
        btn_setting = (Button) findViewById(R.id.btn_connect);
        btn_back = (Button) findViewById(R.id.btn_back);
        sp_port = (Spinner) findViewById(R.id.spinner_port);
        sp_baudrate = (Spinner) findViewById(R.id.spinner_baudrate);
        sp_baudrate_set = (Spinner) findViewById(R.id.spinner_baudrate_set);
        sp_movecursor = (Spinner) findViewById(R.id.spinner_movecursor);
        sp_setstatuslight = (Spinner) findViewById(R.id.spinner_setstatus);

        edt_text = (EditText) findViewById(R.id.edt_text);

        tbtn_setCursorState = (ToggleButton) findViewById(R.id.tbtn_setCursorState);

        mSerialPortFinder = new SerialPortFinder();
        // "USB" is always added first, so position 0 of sp_port is USB and the device paths follow
        // in the order returned here.
        String[] entryValues = mSerialPortFinder.getAllDevicesPath();

        List<String> allDevices = new ArrayList<>();
        allDevices.add("USB");
        for (int i = 0; i < entryValues.length; i++) {
            allDevices.add(entryValues[i]);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, androidx.appcompat.R.layout.support_simple_spinner_dropdown_item, allDevices);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        sp_port.setAdapter(adapter);
    }

    @Override
    public void initData() {
        mLed8 = new LedAPI(this);
        // The command controls stay disabled until showHandler receives message 0, so nothing can
        // be sent before a successful connect.
        btn_display.setEnabled(false);
        btn_clearline.setEnabled(false);
        btn_clearscreen.setEnabled(false);
        btn_init.setEnabled(false);

        sp_baudrate_set.setEnabled(false);
        sp_movecursor.setEnabled(false);
        sp_setstatuslight.setEnabled(false);

        tbtn_setCursorState.setEnabled(false);
    }

    @Override
    protected void initListener() {
        btn_display.setOnClickListener(this);
        btn_clearline.setOnClickListener(this);
        btn_clearscreen.setOnClickListener(this);
        btn_init.setOnClickListener(this);
        btn_setting.setOnClickListener(this);
        btn_back.setOnClickListener(this);

        // Android also reports the initial spinner selection on layout; before Connect is pressed
        // isConnect fails, so those first callbacks send nothing.
        sp_baudrate_set.setOnItemSelectedListener(this);
        sp_movecursor.setOnItemSelectedListener(this);
        sp_setstatuslight.setOnItemSelectedListener(this);

        tbtn_setCursorState.setOnCheckedChangeListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the synchronized block in connect's runnable: once mLed8 is null here, a
        // connect still in progress sees mLed8 != api and disconnects its own link.
        synchronized (this) {
            if (mLed8 != null) {
                mLed8.disconnect();
                mLed8 = null;
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_display) {
            // Trimming means text made only of spaces counts as empty and sends nothing.
            String text = edt_text.getText().toString().trim();
            if (this.mLed8 != null && this.mLed8.isConnect() && !text.isEmpty()) {
                this.mLed8.LED_Display(text, "ASCII");
            }
        } else if (id == R.id.btn_clearline) {
            if (this.mLed8 != null && this.mLed8.isConnect()) {
                this.mLed8.LED_ClearLine();
            }
        } else if (id == R.id.btn_clearscreen) {
            if (this.mLed8 != null && this.mLed8.isConnect()) {
                this.mLed8.LED_ClearScreen();
            }
        } else if (id == R.id.btn_init) {
            if (this.mLed8 != null && this.mLed8.isConnect()) {
                this.mLed8.LED_Init();
            }
        } else if (id == R.id.btn_connect) {
            // sp_port always holds at least "USB", so a selected item is present here.
            serialPort = sp_port.getSelectedItem().toString();
            // The baud rate is taken from the sp_baudrate selection.
            serialBaudrate = Integer.parseInt(sp_baudrate.getSelectedItem().toString().trim());
            connect();
        } else if (id == R.id.btn_back) {
            M.saveVal(M.display_port, serialPort, this);
            finish();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == R.id.tbtn_setCursorState) {
            // Checked sends cursor flag 1 and unchecked sends 0; either way only when a connection
            // is open.
            if (isChecked) {
                if (this.mLed8 != null && this.mLed8.isConnect()) {
                    this.mLed8.LED_SetCursorFlag(1);
                }
            } else {
                if (this.mLed8 != null && this.mLed8.isConnect()) {
                    this.mLed8.LED_SetCursorFlag(0);
                }
            }
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        int parentId = parent.getId();
        if (parentId == R.id.spinner_baudrate_set) {
            if (this.mLed8 != null && this.mLed8.isConnect()) {
                // The zero-based spinner position is passed as is, so the first entry sends 0.
                this.mLed8.LED_SetBaudRate(sp_baudrate_set.getSelectedItemPosition());
            }
        } else if (parentId == R.id.spinner_movecursor) {
            if (this.mLed8 != null && this.mLed8.isConnect()) {
                // Shifts the position to one-based, so the third entry (position 2) sends 3.
                this.mLed8.LED_MoveCursor(sp_movecursor.getSelectedItemPosition() + 1);
            }
        } else if (parentId == R.id.spinner_setstatus) {
            if (this.mLed8 != null && this.mLed8.isConnect()) {
                this.mLed8.LED_SetStatusLight(sp_setstatuslight.getSelectedItemPosition());
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    private void connect() {
        // Clears and drops any existing link before reconnecting, so pressing Connect again reuses
        // the same LedAPI with the newly chosen port and baud rate.
        if(this.mLed8 != null) {
            this.mLed8.clearbuffer();
            this.mLed8.disconnect();
        }
        try {
            this.runnable = new Runnable() {
                public void run() {
                    // Reads the field once into a local, so a concurrent onDestroy nulling mLed8
                    // cannot change which object this thread uses.
                    LedAPI api = PD108Activity.this.mLed8;
                    if (api == null) {
                        return;
                    }
                    // Runs on the worker thread, not the UI thread; a result of 0 is treated as
                    // success.
                    int result = api.connect(PD108Activity.this.serialPort, PD108Activity.this.serialBaudrate, PD108Activity.this.serialFlag);
                    synchronized (PD108Activity.this) {
                        // The activity was torn down while connect ran, so this thread owns the
                        // fresh connection, closes it and posts no message to a dead screen.
                        if (PD108Activity.this.mLed8 != api) {
                            api.disconnect();
                            return;
                        }
                    }
                    // Any nonzero result, whatever its value, is reported as failure message 1.
                    if (result == 0) {
                        // showHandler was built on the main thread with the activity, so
                        // handleMessage runs there and may touch views.
                        PD108Activity.this.showHandler.sendEmptyMessage(0);
                    } else {
                        PD108Activity.this.showHandler.sendEmptyMessage(1);
                    }

                }
            };
            (new Thread(this.runnable)).start();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Holds the activity only through the WeakReference in wf.
     */
    private static class NoLeakHandler extends Handler {
        WeakReference<PD108Activity> wf;

        private NoLeakHandler(PD108Activity pd108Activity) {
            this.wf = new WeakReference<>(pd108Activity);
        }
    }

    // 0 = connected, 1 = connection failed
    Handler showHandler = new PD108Activity.NoLeakHandler(this) {
        @Override
        public void handleMessage(Message message) {
            // Values other than 0 and 1 are ignored, leaving the controls unchanged.
            switch (message.what) {
                case 0:
                    M.showToast(PD108Activity.this.getApplicationContext(),
                            PD108Activity.this.serialPort + " Connect successful");

                    PD108Activity.this.btn_display.setEnabled(true);
                    PD108Activity.this.btn_clearline.setEnabled(true);
                    PD108Activity.this.btn_clearscreen.setEnabled(true);
                    PD108Activity.this.btn_init.setEnabled(true);

                    PD108Activity.this.sp_baudrate_set.setEnabled(true);
                    PD108Activity.this.sp_movecursor.setEnabled(true);
                    PD108Activity.this.sp_setstatuslight.setEnabled(true);

                    PD108Activity.this.tbtn_setCursorState.setEnabled(true);
                    break;
                case 1:
                    M.showToast(PD108Activity.this.getApplicationContext(),
                            PD108Activity.this.serialPort + " Connect failed");

                    // A failed reconnect after an earlier success disables the controls again,
                    // matching the fact that connect() already dropped the old link.
                    PD108Activity.this.btn_display.setEnabled(false);
                    PD108Activity.this.btn_clearline.setEnabled(false);
                    PD108Activity.this.btn_clearscreen.setEnabled(false);
                    PD108Activity.this.btn_init.setEnabled(false);

                    PD108Activity.this.sp_baudrate_set.setEnabled(false);
                    PD108Activity.this.sp_movecursor.setEnabled(false);
                    PD108Activity.this.sp_setstatuslight.setEnabled(false);

                    PD108Activity.this.tbtn_setCursorState.setEnabled(false);
                    break;
            }
        }

    };
}
