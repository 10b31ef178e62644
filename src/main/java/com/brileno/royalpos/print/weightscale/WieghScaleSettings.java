/*
 * onCreate shows the saved scale address, asks for Bluetooth to be on and lists the bonded
 * devices. Tapping a row saves that address, drops any current link and connects to the chosen
 * device. Each string it receives is shown trimmed in tvweight. The connection listener updates
 * the status on connect, and on failure shows a toast and disconnects.
 */
package com.brileno.royalpos.print.weightscale;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.brileno.royalpos.R;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.print.bluetooth.Bluetooth;
import com.brileno.royalpos.print.bluetooth.BluetoothListener;
import com.brileno.royalpos.print.bluetooth.Connection;

import java.util.ArrayList;
import java.util.List;

/**
 * Bluetooth weighing scale setup: lists the paired devices, saves the one tapped as the scale
 * (M.key_bluetooth_scale, read by the stock screens) and connects to it, so its readings reach
 * the weight dialogs through SendReceive.
 */
@SuppressLint("MissingPermission")
public class WieghScaleSettings extends AppCompatActivity {

    TextView tvstatus, tvweight;
    ListView lvdevices;
    /**
     * Filled in the same order as names, so a clicked position indexes the matching device.
     */
    final List<BluetoothDevice> devices = new ArrayList<>();
    Connection connection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weigh_scale_settings);
        tvstatus = findViewById(R.id.tvstatus);
        tvweight = findViewById(R.id.tvweight);
        lvdevices = findViewById(R.id.lvdevices);
        connection = new Connection(this);
        new Bluetooth(this).turnOnWithPermission(this);

        String saved = M.retriveVal(M.key_bluetooth_scale, this);
        // Until a connection is made, the status shows the saved address, or nothing if none was
        // saved.
        tvstatus.setText(saved != null ? saved : "");

        List<String> names = new ArrayList<>();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Without a Bluetooth adapter the list simply stays empty.
        if (adapter != null && adapter.getBondedDevices() != null) {
            for (BluetoothDevice d : adapter.getBondedDevices()) {
                devices.add(d);
                // A device with no name is shown as "null" by string concatenation.
                names.add(d.getName() + "\n" + d.getAddress());
            }
        }
        lvdevices.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        lvdevices.setOnItemClickListener((parent, view, position, id) -> {
            BluetoothDevice d = devices.get(position);
            // Saved before connecting, so the choice is kept even if the connection then fails.
            M.saveVal(M.key_bluetooth_scale, d.getAddress(), this);
            tvstatus.setText(d.getAddress());
            // Any earlier link is dropped so only one scale is connected at a time.
            connection.disconnect();
            connection.connect(d.getAddress(), true, connectionListener,
                    data -> tvweight.setText(data.trim()));
        });
    }

    final BluetoothListener.onConnectionListener connectionListener = new BluetoothListener.onConnectionListener() {
        @Override
        public void onConnectionStateChanged(BluetoothSocket socket, int state) {
            // Other states are ignored; the status shows the connected label followed by the saved
            // address.
            if (state == BluetoothListener.CONNECTED) {
                tvstatus.setText(getString(R.string.device_connected) + " " + M.retriveVal(M.key_bluetooth_scale, WieghScaleSettings.this));
            }
        }

        @Override
        public void onConnectionFailed(int error) {
            M.showToast(WieghScaleSettings.this, getString(R.string.device_not_connected));
            // Disconnecting after a failure leaves the connection ready for the next tap.
            connection.disconnect();
        }
    };
}
