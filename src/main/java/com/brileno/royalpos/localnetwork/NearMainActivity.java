/*
 * Finds nearby devices on the local network, runs a short accept-or-decline handshake with one of
 * them, and returns that peer to the calling activity. On creation the device advertises itself
 * under its model name, starts a timed search and begins listening. Discovered peers fill the list
 * through the discovery listener. Tapping a peer sends a start request, and the receiving side
 * answers through a dialog. When either side accepts, both stop their network services and finish
 * with RESULT_OK and the chosen Host under the "sender_name" extra. mDiscovering tracks whether a
 * search is running.
 */
package com.brileno.royalpos.localnetwork;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.collection.ArraySet;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.adroitandroid.near.connect.NearConnect;
import com.adroitandroid.near.discovery.NearDiscovery;
import com.adroitandroid.near.model.Host;
import com.brileno.royalpos.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class NearMainActivity extends AppCompatActivity implements View.OnClickListener {

  /**
   * A search ends after 10 s, and advertising lasts 60 s with a ping every 5 s.
   */
  private static final long DISCOVERY_TIMEOUT_MILLIS = 10000;
  private static final long DISCOVERABLE_PING_INTERVAL_MILLIS = 5000;
  private static final long DISCOVERABLE_TIMEOUT_MILLIS = 60000;

  /**
   * These messages travel as the raw bytes of these strings and are matched by exact text in
   * onReceive, so both peers must use identical values.
   */
  public static final String MESSAGE_REQUEST_START_CHAT = "start_chat";
  public static final String MESSAGE_RESPONSE_DECLINE_REQUEST = "decline_request";
  public static final String MESSAGE_RESPONSE_ACCEPT_REQUEST = "accept_request";
  private NearDiscovery mNearDiscovery;
  private NearConnect mNearConnect;
  private boolean mDiscovering;
  ParticipantsAdapter mParticipantsAdapter;
  Button btn;
  EditText et;
  Context context;
  RecyclerView rv;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_near_main);
    context = this;
    Toolbar toolbar= findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    if (getSupportActionBar() != null) {
      getSupportActionBar().setHomeButtonEnabled(true);
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
    btn = findViewById(R.id.start_chatting_btn);
    btn.setVisibility(View.GONE);
    et = findViewById(R.id.handle_et);
    et.setVisibility(View.GONE);
    rv = findViewById(R.id.participants_rv);

    // Both listeners are delivered on the main looper, so callbacks can update views and show
    // toasts and dialogs directly.
    mNearDiscovery = new NearDiscovery.Builder().setContext(this)
        .setDiscoverableTimeoutMillis(DISCOVERABLE_TIMEOUT_MILLIS)
        .setDiscoveryTimeoutMillis(DISCOVERY_TIMEOUT_MILLIS)
        .setDiscoverablePingIntervalMillis(DISCOVERABLE_PING_INTERVAL_MILLIS)
        .setDiscoveryListener(getNearDiscoveryListener(), Looper.getMainLooper()).build();

    btn.setOnClickListener(this);
    // NearConnect is built from the discovery object, so it can address the Host values that
    // discovery reports.
    mNearConnect = new NearConnect.Builder().fromDiscovery(mNearDiscovery).setContext(this)
        .setListener(getNearConnectListener(), Looper.getMainLooper()).build();
    // A tap on a row only sends the request; the peer's answer arrives later in onReceive.
    mParticipantsAdapter = new ParticipantsAdapter(
        host -> mNearConnect.send(MESSAGE_REQUEST_START_CHAT.getBytes(), host));
    rv.setLayoutManager(new LinearLayoutManager(this));
    rv.setAdapter(mParticipantsAdapter);
    // On a new instance mDiscovering still holds its default false, so this path advertises under
    // Build.MODEL, starts a search and begins listening.
    if (mDiscovering) {
      stopDiscovery();
    } else {
      mNearDiscovery.makeDiscoverable(Build.MODEL);
      startDiscovery();
      // The isReceiving check avoids starting the receiver a second time.
      if (!mNearConnect.isReceiving()) {
        mNearConnect.startReceiving();
      }
    }
  }

  @Override
  public void onClick(View v) {
    // The button toggles between two actions: it stops a running search, or it advertises under
    // the typed handle and searches again. An empty handle is refused with a toast.
    if (v == btn) {
      if (mDiscovering) {
        stopDiscovery();
      } else {
        if (et.getText().length() > 0) {
          mNearDiscovery.makeDiscoverable(et.getText().toString());
          startDiscovery();
          if (!mNearConnect.isReceiving()) {
            mNearConnect.startReceiving();
          }
        } else {
          Toast.makeText(NearMainActivity.this, R.string.please_type_handle_first,
              Toast.LENGTH_SHORT).show();
        }
      }
    }
  }

  private NearDiscovery.Listener getNearDiscoveryListener() {
    return new NearDiscovery.Listener() {
      @Override
      public void onDiscoverableTimeout() {

      }

      @Override
      public void onPeersUpdate(Set<Host> peers) {
        // Each update replaces the whole list with the latest peer set.
        mParticipantsAdapter.setData(peers);
      }

      @Override
      public void onDiscoveryFailure(Throwable e) {
        Toast.makeText(NearMainActivity.this, getString(R.string.search_device_fail),
            Toast.LENGTH_SHORT).show();
      }

      @Override
      public void onDiscoveryTimeout() {
        Toast.makeText(NearMainActivity.this, getString(R.string.no_other_device_found),
            Toast.LENGTH_SHORT).show();
        // Only a timeout clears the flag here; a discovery failure shows a toast and leaves
        // mDiscovering unchanged.
        mDiscovering = false;
      }
    };
  }

  private NearConnect.Listener getNearConnectListener() {
    return new NearConnect.Listener() {
      @Override
      public void onReceive(byte[] message, Host sender) {
        if (message == null) {
          return;
        }
        String messageInStr = new String(message);

        // The bytes are decoded with the platform charset and matched against the three protocol
        // strings; any other text is ignored.
        switch (messageInStr) {
          case MESSAGE_REQUEST_START_CHAT:
            // If the user accepts, an accept reply is sent and this side finishes with the sender;
            // if the user cancels, only a decline reply is sent.
            new AlertDialog.Builder(NearMainActivity.this)
                .setMessage(sender.getName() + " " + getString(R.string.like_to_connect_with_you))
                .setPositiveButton(getString(R.string.txt_start), (dialog, which) -> {
                  mNearConnect.send(MESSAGE_RESPONSE_ACCEPT_REQUEST.getBytes(), sender);
                  stopNearServicesAndStartChat(sender);
                })
                .setNegativeButton(context.getString(R.string.cancel),
                    (dialog, which) -> mNearConnect.send(MESSAGE_RESPONSE_DECLINE_REQUEST.getBytes(),
                        sender))
                .create()
                .show();
            break;

          // The peer accepted our request, so this side finishes with that peer as well.
          case MESSAGE_RESPONSE_ACCEPT_REQUEST:
            stopNearServicesAndStartChat(sender);
            break;

          case MESSAGE_RESPONSE_DECLINE_REQUEST:
            new AlertDialog.Builder(NearMainActivity.this)
                .setMessage(sender.getName() + " " + getString(R.string.is_busy_moment))
                .setNeutralButton(context.getString(R.string.ok), null)
                .create()
                .show();
            break;
        }
      }

      @Override
      public void onStartListenFailure(Throwable e) {

      }

      @Override
      public void onSendComplete(long id) {

      }

      @Override
      public void onSendFailure(Throwable e, long id) {

      }
    };
  }

  /**
   * Receiving and discovery are stopped before finishing so no further messages arrive. The Intent
   * that started this activity is returned, carrying the Host under "sender_name".
   */
  private void stopNearServicesAndStartChat(Host host) {
    mNearConnect.stopReceiving(true);
    mNearDiscovery.stopDiscovery();
    Toast.makeText(NearMainActivity.this, getString(R.string.connect_with) + " " + host.getName(),
        Toast.LENGTH_SHORT).show();
    Intent i = getIntent();
    setResult(RESULT_OK, i);
    i.putExtra("sender_name", host);
    finish();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // On destroy, searching, advertising and receiving are all shut down.
    mNearDiscovery.stopDiscovery();
    mNearDiscovery.makeNonDiscoverable();
    mNearConnect.stopReceiving(true);
  }

  /**
   * This also withdraws the device from being discoverable but leaves receiving running, unlike
   * stopNearServicesAndStartChat.
   */
  private void stopDiscovery() {
    mNearDiscovery.stopDiscovery();
    mNearDiscovery.makeNonDiscoverable();
    mDiscovering = false;
  }

  /**
   * The flag is set before the search starts. The list is emptied so peers from an earlier search
   * are not shown, then made visible.
   */
  private void startDiscovery() {
    mDiscovering = true;
    mNearDiscovery.startDiscovery();
    Toast.makeText(NearMainActivity.this, R.string.search_devices, Toast.LENGTH_SHORT).show();
    mParticipantsAdapter.setData(new ArraySet<Host>());
    rv.setVisibility(View.VISIBLE);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Receiving restarts whenever a launched activity returns, whatever the request or result
    // code.
    mNearConnect.startReceiving();
  }

  /**
   * Shows one row per discovered host with its name and forwards a tap on that row to
   * Listener.sendChatRequest.
   */
  private static class ParticipantsAdapter
      extends RecyclerView.Adapter<ParticipantsAdapter.ParticipantVH> {

    private static final int TYPE_ITEM = 2;
    private List<Host> mParticipants = new ArrayList<>();
    private Listener mListener;

    ParticipantsAdapter(Listener listener) {
      mListener = listener;
    }

    @NonNull @Override
    public ParticipantVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
      View view =
          LayoutInflater.from(parent.getContext()).inflate(R.layout.spinner_text_row, parent, false);
      return new ParticipantVH(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ParticipantVH holder, final int position) {
      Host sender = mParticipants.get(position);
      holder.tv.setText(sender.getName());
      holder.tv.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          mListener.sendChatRequest(mParticipants.get(position));
        }
      });
    }

    @Override
    public int getItemCount() {
      return mParticipants.size();
    }

    public interface Listener {
      void sendChatRequest(Host sender);
    }

    /**
     * The set is copied into a new list, so row order follows the set's iteration order, and every
     * row is redrawn.
     */
    public void setData(Set<Host> peers) {
      mParticipants = new ArrayList<>(peers);
      notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
      return TYPE_ITEM;
    }

    class ParticipantVH extends RecyclerView.ViewHolder {

      TextView tv;

      public ParticipantVH(@NonNull View itemView) {
        super(itemView);
        tv = (TextView) itemView.findViewById(R.id.txt);
      }
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The toolbar's up arrow behaves like the back button.
    if (item.getItemId() == android.R.id.home) {
      onBackPressed();
    }

    return super.onOptionsItemSelected(item);
  }
}
