package com.brileno.royalpos.print.sunmi;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import java.lang.ref.WeakReference;

/**
 * Shows the connection state of the customer display (message 1, text in obj) on the activity
 * that owns it, without keeping that activity alive.
 */
public class MyHandler extends Handler {

    private final WeakReference<Activity> activity;

    public MyHandler(Activity activity) {
        super(Looper.getMainLooper());
        this.activity = new WeakReference<>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        Activity act = activity.get();
        if (act == null || act.isFinishing()) {
            return;
        }
        if (msg.what == 1 && msg.obj != null) {
            Toast.makeText(act, msg.obj.toString(), Toast.LENGTH_SHORT).show();
        }
    }
}
