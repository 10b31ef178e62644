/*
 * Runs one card payment for the amount, tax and token passed in the launching intent, then hands
 * the outcome back to the caller. onCreate calls createTrans, which posts a SOAP request built by
 * TSYS to get a transport key. In "counter" mode that key goes to makePayment over Retrofit. In
 * any other mode the keys are broadcast to the payment app, and the reply arrives at
 * intentResultReceiver. The Check button re-queries the status with checkTrans. Every approved
 * path goes through successPay and closeScreen, which finish with RESULT_OK, while failures finish
 * with RESULT_CANCELED. transKEY is the shared state that links these steps.
 */
package com.brileno.royalpos.tsys;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonObject;
import com.brileno.royalpos.R;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.print.PrintFormat;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONException;
import org.json.JSONObject;

public class TransactionActivity extends AppCompatActivity implements View.OnClickListener {

    String TAG = "TransactionActivity";
    Context context;
    ConnectionDetector connectionDetector;

    TSYS tsys;
    PrintFormat pf;
    Button btntpcheck, btntpcancel;
    /**
     * transKEY stays null until the create-transaction reply arrives. onClick tests it before
     * checking, and successPay copies it into the result.
     */
    String payamt, taxamt, token_number, transKEY, tsystype;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction);
        context = this;
        connectionDetector = new ConnectionDetector(this);
        tsys = new TSYS(context);
        pf = new PrintFormat(context);

        btntpcancel = findViewById(R.id.btncancel);
        btntpcancel.setTypeface(AppConst.font_medium(context));
        btntpcheck = findViewById(R.id.btncheck);
        btntpcheck.setTypeface(AppConst.font_medium(context));

        // This value is read once. "counter" selects the device flow and cart clearing, and any
        // other value, including null, selects the broadcast flow.
        tsystype = M.retriveVal(M.key_tsys_type, context);

        // Without extras there is nothing to charge, so the screen ends cancelled at once. The
        // receiver registration below still runs, which keeps the unregister in onDestroy matched.
        if (getIntent().getExtras() != null) {
            payamt = getIntent().getStringExtra("amount");
            taxamt = getIntent().getStringExtra("tax_amount");
            token_number = getIntent().getStringExtra("tokenno");
            createTrans();
        } else {
            cancelScreen();
        }


        btntpcancel.setOnClickListener(this);
        btntpcheck.setOnClickListener(this);

        // The "result" extra carries JSON text and "description" carries a POSAction name. A
        // missing or unknown name is logged and leaves posAction null.
        intentResultReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String description = intent.getStringExtra("result");
                Defines.POSAction posAction = null;
                try {
                    posAction = Defines.POSAction.valueOf(intent.getStringExtra("description"));
                } catch (IllegalArgumentException | NullPointerException e) {
                    Log.d(TAG, "error:" + e.getMessage());
                }
                // For every action except InitiateKeyedEntry, a null action included, this
                // activity's task is brought back to the front.
                if (posAction != Defines.POSAction.InitiateKeyedEntry) {
                    ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                    am.getRunningTasks(Integer.MAX_VALUE);
                    am.moveTaskToFront(getTaskId(), 0);

                }
                // Only a Status of "APPROVED", in any letter case, closes the screen. Other
                // statuses are logged and the screen stays open. A body that is not JSON, or has
                // no Status, raises JSONException, which is ignored.
                try {
                    JSONObject jsonObject = new JSONObject(description);
                    if (jsonObject.getString("Status").equalsIgnoreCase("APPROVED")) {
                        successPay(jsonObject, null);
                    } else {
                        Log.d("TSYS---", "" + jsonObject);
                    }
                } catch (JSONException e) {
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        // This action must match the ResultReceiverID extra sent in createTrans, or results never
        // reach this receiver.
        intentFilter.addAction("android.intent.action.genius.pos.result");
        // From API 33 the export flag is passed explicitly. The result is broadcast by the
        // payment app, so the receiver stays exported.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(intentResultReceiver, intentFilter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(intentResultReceiver, intentFilter);
        }
    }


    @Override
    public void onClick(View view) {
        // Checking needs a transport key. Until createTrans has one, only a toast is shown.
        if (btntpcheck == view) {
            if (transKEY == null) {
                Toast.makeText(context, "Transaction not created", Toast.LENGTH_SHORT).show();
            } else {
                checkTrans();
            }
        } else if (btntpcancel == view) {
            // On confirmation in counter mode the device cart is cleared before the screen
            // finishes cancelled.
            new AlertDialog.Builder(context)
                    .setTitle("Cancel Transaction Alert")
                    .setMessage("Are you sure you want to cancel transcation?")
                    .setNegativeButton(android.R.string.no, null)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                            if (tsystype != null && tsystype.equals("counter")) {
                                tsys.clearCart();
                            }
                            Toast.makeText(context, "Transaction Cancelled", Toast.LENGTH_SHORT).show();
                            cancelScreen();
                        }
                    }).create().show();
        }
    }

    private void createTrans() {
        if (connectionDetector.isConnectingToInternet()) {

            // Both amounts pass through pf.setFormat before going into the SOAP body together with
            // the token number.
            String soapString = tsys.getSoapString(pf.setFormat(payamt), token_number, pf.setFormat(taxamt));
            HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
            interceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
            OkHttpClient client = new OkHttpClient.Builder().addInterceptor(interceptor).build();
            MediaType mediaType = MediaType.parse("text/xml; charset=utf-8");

            RequestBody body = RequestBody.create(mediaType, soapString);
            Request request = new Request.Builder()
                    .url("https://transport.merchantware.net/v4/transportService.asmx?op=CreateTransaction")
                    .post(body)
                    .addHeader("Content-Type", "text/xml; charset=utf-8")
                    .addHeader("cache-control", "no-cache")
                    .build();

            // OkHttp runs these callbacks on a background thread, not on the main thread.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Any network failure ends the screen as cancelled.
                    Log.w("failure Response", String.valueOf(e.getMessage()));
                    cancelScreen();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is read only once. The transport and validation keys are both taken
                    // from that single string.
                    final String mMessage = response.body().string();
                    String transKey = tsys.getResponse(mMessage, "TransportKey");
                    String validKey = tsys.getResponse(mMessage, "ValidationKey");

                    if (tsystype != null && tsystype.equals("counter")) {
                        makePayment(transKey);
                    } else {
                        // The key is stored so that the Check button and successPay can use it
                        // later.
                        transKEY = transKey;
                        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        // saleVer defaults to "v2", which gives the URI "v2/pos". A stored "v3"
                        // would give "v3/pos".
                        String saleVer = sharedPrefs.getString("saleVer", "v2");
                        Intent intent = new Intent("android.intent.action.genius.pos.request");
                        // This names the action intentResultReceiver listens for, so the reply
                        // comes back to this screen.
                        intent.putExtra("ResultReceiverID", "android.intent.action.genius.pos.result");
                        intent.putExtra("TransportKey", transKey);
                        intent.putExtra("ValidationKey", validKey);
                        intent.putExtra("Format", "JSON");
                        intent.putExtra("URI", saleVer + "/pos");
                        sendBroadcast(intent);
                    }
                }
            });
        } else {
            Toast.makeText(context, R.string.no_internet_alert, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Uses createService1, so connect, read and write each wait up to 300 seconds. Through the
     * callback executor in APIService, both callbacks run on the main thread.
     */
    public void makePayment(String transkey) {
        try {
            transKEY = transkey;
        } catch (Exception e) {
            Log.d(TAG, "error:" + e.getMessage());
        }
        APIs mApiService = APIService.createService1(context, APIs.class);
        mApiService.makepayment(transkey, "JSON").enqueue(new retrofit2.Callback<JsonObject>() {
            @Override
            public void onResponse(retrofit2.Call<JsonObject> call, retrofit2.Response<JsonObject> response) {
                int statusCode = response.code();
                if (response.isSuccessful()) {
                    JsonObject result = response.body();
                    // An APPROVED status completes the sale. Otherwise the server's ErrorMessage
                    // is shown if present, or else a generic failure, and the screen ends
                    // cancelled.
                    if (result.has("Status") && result.get("Status").getAsString().equals("APPROVED")) {
                        successPay(null, result);
                    } else if (result.has("ErrorMessage")) {
                        Toast.makeText(context, result.get("ErrorMessage").getAsString(), Toast.LENGTH_SHORT).show();
                        cancelScreen();
                    } else {
                        Toast.makeText(context, "Make payment fail", Toast.LENGTH_SHORT).show();
                        cancelScreen();
                    }
                } else {
                    // A non-2xx reply logs the status code and error body, then cancels.
                    ResponseBody errorBody = response.errorBody();
                    Log.d(TAG, "error:" + statusCode + " " + errorBody);
                    Toast.makeText(context, "Make payment fail", Toast.LENGTH_SHORT).show();
                    cancelScreen();
                }
            }

            @Override
            public void onFailure(retrofit2.Call<JsonObject> call, Throwable t) {
                Log.d(TAG, "fail:" + t.getMessage());
                Toast.makeText(context, "Make payment fail", Toast.LENGTH_SHORT).show();
                cancelScreen();
            }
        });
    }

    /**
     * Looks up the transaction by transport key. Only an approved result closes the screen. A
     * failure, another status or a parse error is just logged, so the user can check again or
     * cancel.
     */
    private void checkTrans() {
        if (connectionDetector.isConnectingToInternet()) {
            String soapString = tsys.soapRetriveString(transKEY);
            HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
            interceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
            OkHttpClient client = new OkHttpClient.Builder().addInterceptor(interceptor).build();
            MediaType mediaType = MediaType.parse("text/xml; charset=utf-8");
            RequestBody body = RequestBody.create(mediaType, soapString);
            Request request = new Request.Builder()
                    .url("https://genius.merchantware.net/v1/Reporting.asmx?op=DetailsByTransportKey")
                    .post(body)
                    .addHeader("Content-Type", "text/xml; charset=utf-8")
                    .addHeader("cache-control", "no-cache")
                    .build();

            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.w("failure Response", String.valueOf(e.getMessage()));
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        final String mMessage = response.body().string();
                        Log.d("mMessage---", "mMessage---" + mMessage);
                        // A null from tsys.getResponse1 is treated the same as not approved.
                        JSONObject mJsonobj = tsys.getResponse1(mMessage);
                        if (mJsonobj != null && mJsonobj.has("Status") && mJsonobj.getString("Status").equals("APPROVED")) {
                            successPay(mJsonobj, null);
                        }
                    } catch (JSONException e) {
                        Log.d(TAG, "error:" + e.getMessage());
                    } catch (IOException e) {
                        Log.d(TAG, "error1:" + e.getMessage());
                    } catch (Exception e) {
                        Log.d(TAG, "error2:" + e.getMessage());
                    }
                }
            });
        } else {
            Toast.makeText(context, R.string.no_internet_alert, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Exactly one argument is used: the org.json object from the broadcast or the status check, or
     * the Gson object from makePayment. The same four fields are added to whichever it is, and its
     * text becomes the result. For example, tsystype "counter" gives devicetype "countertop".
     */
    private void successPay(JSONObject jsonObject, JsonObject jsonObject1) {
        String data = "";
        /** "counter" maps to countertop, anything else to mini **/
        final String mtsystype;
        if (tsystype != null && tsystype.equals("counter")) {
            mtsystype = "countertop";
        } else {
            mtsystype = "mini";
        }
        // If a put throws, data stays "" and closeScreen still returns RESULT_OK with an empty
        // result.
        if (jsonObject != null) {
            try {
                jsonObject.put("transportkey", transKEY);
                jsonObject.put("type", "tsys");
                jsonObject.put("devicetype", mtsystype);
                jsonObject.put("siteid", tsys.getSiteId());
                data = jsonObject.toString();
            } catch (JSONException e) {
            }
        } else {
            jsonObject1.addProperty("transportkey", transKEY);
            jsonObject1.addProperty("type", "tsys");
            jsonObject1.addProperty("devicetype", mtsystype);
            jsonObject1.addProperty("siteid", tsys.getSiteId());
            data = jsonObject1.toString();
        }
        closeScreen(data);
    }

    /**
     * Shows msg in an untitled dialog whose only button just dismisses it.
     */
    private void showMsg(String msg) {
        new AlertDialog.Builder(context)
                .setTitle("")
                .setMessage(msg)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {

                    }
                }).create().show();
    }

    /**
     * Back is ignored, so the screen ends only through the cancel, failure or approval paths.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Returns RESULT_CANCELED with no data intent.
     */
    private void cancelScreen() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Reuses the launching intent, so the caller gets its original extras back plus "result"
     * holding the JSON text.
     */
    private void closeScreen(String res) {
        Intent intent = getIntent();
        intent.putExtra("result", res);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Registration in onCreate happens on every path, so this unregister always has a receiver
        // to remove.
        unregisterReceiver(intentResultReceiver);
        super.onDestroy();
    }

    /**
     * Assigned in onCreate before registration, and read again in onDestroy.
     */
    private BroadcastReceiver intentResultReceiver;


}
