/*
 * Shows a full-screen, non-cancelable screen after an order is placed, with the charged amount,
 * optional change, and buttons to print, send, share, SMS, open the drawer or get an invoice. The
 * constructor builds the views and, when voice output is enabled, speaks the total through
 * TextToSpeech. The caller then calls setData (or setOnlineDineinData) to record the action and
 * order, which decide which buttons show and the invoice tag, and clickFun to attach its listeners
 * and schedule automatic prints. clickFun reads action, so setData must come first. onClick uses
 * action and the invoice tag to choose how the invoice is built.
 */
package com.brileno.royalpos.dialog.placeorder;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.StrictMode;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brileno.royalpos.DineInOffline.SendOfflineOrderPojo;
import com.brileno.royalpos.R;
import com.brileno.royalpos.database.DBOfflineOrder;
import com.brileno.royalpos.database.DBOrder;
import com.brileno.royalpos.dialog.CKKADialog;
import com.brileno.royalpos.dialog.ReeloDialog;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.InventoryHelper;
import com.brileno.royalpos.helper.InvoiceGenerator;
import com.brileno.royalpos.helper.NumberConverter;
import com.brileno.royalpos.model.LocalOrderPojo;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.SendOrderPojo;
import com.brileno.royalpos.print.PrintFormat;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderSuccessDialog extends Dialog implements DialogInterface.OnKeyListener, View.OnClickListener {
    JSONObject jsonObject;
    String TAG = "OrderSuccessDialog";
    /**
     * Order kind such as "takeaway", "dinein", "delivery" or "finedine"; it stays empty until
     * setData or setOnlineDineinData runs, and clickFun and onClick branch on it.
     */
    String action = "";
    /**
     * Created only when voice output is enabled; dismiss stops it and shuts it down.
     */
    TextToSpeech tts = null;

    Context context;
    PrintFormat pf;
    TextView txtcharge;
    Button btn, btnsend, btnprint, btnkitchenprint, btnsharebill, btnwhatsapp, btninvoice, btnsms, btndrawer;
    ImageView btnyes;
    TextView tv;
    TextView tvreturn;
    Button btnpaytmstatus;

    public OrderSuccessDialog(Context context, String charge, String returncharge) {
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_success);
        // Outside taps and the back key do not close the dialog by themselves; onKey routes back
        // to the continue button when this object is registered as the key listener.
        setCancelable(false);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // Lifts StrictMode thread-policy checks for the calling thread, so network or disk work
        // done on it, such as downloadFile, is not blocked.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        this.context = context;
        pf = new PrintFormat(context);
        txtcharge = findViewById(R.id.txtcharge);
        btn = findViewById(R.id.btncontinue);
        btn.setTypeface(AppConst.font_medium(context));
        btnsend = findViewById(R.id.btnsend);
        btnsend.setTypeface(AppConst.font_medium(context));
        btnprint = findViewById(R.id.btnprint);
        btnprint.setTypeface(AppConst.font_medium(context));
        btnkitchenprint = findViewById(R.id.btnkitchenprint);
        btnkitchenprint.setTypeface(AppConst.font_medium(context));
        btnsharebill = findViewById(R.id.btnsharebill);
        btnsharebill.setTypeface(AppConst.font_medium(context));
        btnwhatsapp = findViewById(R.id.btnwhatsapp);
        btnwhatsapp.setTypeface(AppConst.font_medium(context));
        btninvoice = findViewById(R.id.btninvoice);
        btninvoice.setTypeface(AppConst.font_medium(context));
        btnsms = findViewById(R.id.btnsms);
        btnsms.setTypeface(AppConst.font_medium(context));
        btndrawer = findViewById(R.id.btndrawer);
        btndrawer.setTypeface(AppConst.font_medium(context));

        btnyes = findViewById(R.id.ivback);
        tv = findViewById(R.id.tv);
        tv.setTypeface(AppConst.font_regular(context));
        tvreturn = findViewById(R.id.tvreturn);

        btnpaytmstatus = findViewById(R.id.btnpaytmstatus);
        btnpaytmstatus.setTypeface(AppConst.font_medium(context));
        btnpaytmstatus.setVisibility(View.GONE);

        // The Paytm status button appears only when that app is installed; clickFun later replaces
        // this listener with the caller's.
        if (AppConst.appInstalledOrNot(AppConst.paytm_payapp, context)) {
            btnpaytmstatus.setVisibility(View.VISIBLE);
            btnpaytmstatus.setOnClickListener(this);
        }

        txtcharge.setText(AppConst.currency + " " + pf.setFormat(charge));
        // Change is shown only when a non-empty return amount is given.
        if (returncharge != null && !returncharge.isEmpty()) {
            tvreturn.setText(context.getString(R.string.txt_change) + ": " + AppConst.currency + " " + pf.setFormat(returncharge));
            tvreturn.setVisibility(View.VISIBLE);
        }

        btninvoice.setOnClickListener(this);

        if (M.isCustomAllow(M.voiceinwords, context)) {
            // The formatted charge is converted to words for speech, so the spoken amount matches
            // the displayed one.
            String words = NumberConverter.convertToIndianCurrency("" + pf.setFormat(charge));
            Log.d("Words---", "Words---" + words);

            tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    if (status == TextToSpeech.SUCCESS) {
                        tts.setSpeechRate(1f);
                        // QUEUE_FLUSH drops anything else queued on this engine, so the total is
                        // spoken at once.
                        tts.speak("Your total Amount is, " + words + ". Thank you, " +
                                "Visit " + M.getBrandName(context) + " again", TextToSpeech.QUEUE_FLUSH, null);
                    } else {
                        Log.e("error", "Initilization Failed!");
                    }
                }
            });
        }
    }


    /**
     * Records the order, chooses which buttons are visible, triggers loyalty hooks and passes the
     * order to inventory; call it after construction and before clickFun.
     */
    public void setData(String action, JSONObject jsonObject, JSONObject ckka, String sub_total_amount, JSONObject reelo) {
        this.action = action;
        this.jsonObject = jsonObject;

        // The tag starts empty, so onClick ignores invoice taps when the JSON has neither key;
        // "order_id" wins over "orderid" when both exist.
        btninvoice.setTag("");
        try {
            if (jsonObject.has("order_id")) {
                btninvoice.setTag(jsonObject.getString("order_id"));
            } else if (jsonObject.has("orderid")) {
                btninvoice.setTag(jsonObject.getString("orderid"));
            }
        } catch (JSONException e) {
        }

        if (AppConst.isDelivered)
            tv.setText(context.getString(R.string.order_placed));
        else
            tv.setText(context.getString(R.string.order_completed));

        // The kitchen reprint is hidden for type "2" or "4", for dine-in, or when KOT reprint is
        // restricted; hidereprint below can hide it as well.
        if (M.getType(context).equals("2") || M.getType(context).equals("4")
                || action.equals("dinein") || M.isCustomAllow(M.key_restrict_reprint_kot, context)) {
            btnkitchenprint.setVisibility(View.GONE);
        } else {
            btnkitchenprint.setVisibility(View.VISIBLE);
        }

        if (action.equals("dinein"))
            btnsend.setVisibility(View.GONE);
        else
            btnsend.setVisibility(View.VISIBLE);

        // Takeaway with receipt barcodes enabled and allowed hides all four share and invoice
        // buttons, overriding the btnsend setting above.
        if (action.equals("takeaway") && M.isReceiptBarcode(context) && M.getAllowBarcode(context).equals("true")) {
            btnsend.setVisibility(View.GONE);
            btnsharebill.setVisibility(View.GONE);
            btnwhatsapp.setVisibility(View.GONE);
            btninvoice.setVisibility(View.GONE);
        }

        if (AppConst.smsavailable(context))
            btnsms.setVisibility(View.VISIBLE);
        else
            btnsms.setVisibility(View.GONE);
        // hidereprint hides both print buttons; otherwise only the bill print is hidden when bill
        // reprint is restricted.
        if (AppConst.hidereprint(context)) {
            btnprint.setVisibility(View.GONE);
            btnkitchenprint.setVisibility(View.GONE);
        } else if (M.isCustomAllow(M.key_restrict_reprint_bill, context))
            btnprint.setVisibility(View.GONE);

        // When ckka data is present, the Reelo branch never runs, even for delivery orders.
        if (ckka != null) {
            try {
                CKKADialog.initCKKA(context, ckka.getString("phone"), jsonObject.getString("grand_total"), ckka.getString("redeemable_points"), sub_total_amount);
            } catch (JSONException e) {
            }
        } else if (M.isCustomAllow(M.key_reelo, context)
                && action.equals("delivery")) {
            if (reelo != null) {
                try {
                    // A coupon code takes precedence over a discount value; either is written into
                    // jsonObject, so ReeloDialog and InventoryHelper both see it.
                    if (reelo.has("coupon_code")) {
                        jsonObject.put("reelo_coupon_code", reelo.getString("coupon_code"));
                    } else if (reelo.has("discount_value")) {
                        jsonObject.put("reelo_discount", reelo.getString("discount_value"));
                    }
                } catch (JSONException e) {
                    Log.d(TAG, "error reelo init");
                }
            }
            ReeloDialog.initTransReelo(jsonObject, context);
        }
        // Runs on every setData call, after any Reelo fields have been added.
        new InventoryHelper(context).addOrder(jsonObject);
    }

    public void clickFun(
            View.OnClickListener btnListener,
            View.OnClickListener sendListener,
            View.OnClickListener printListener,
            View.OnClickListener kitchenListener,
            View.OnClickListener shareListener,
            View.OnClickListener whatsappListener,
            View.OnClickListener smslistener,
            View.OnClickListener drawerlistener,
            View.OnClickListener paytmStatuslistener) {
        btn.setOnClickListener(btnListener);
        // The back arrow and the continue button share one listener, and onKey also sends the back
        // key through btn.
        btnyes.setOnClickListener(btnListener);
        btnsend.setOnClickListener(sendListener);
        btnprint.setOnClickListener(printListener);
        btnkitchenprint.setOnClickListener(kitchenListener);
        btnsharebill.setOnClickListener(shareListener);
        btnwhatsapp.setOnClickListener(whatsappListener);
        btnpaytmstatus.setOnClickListener(paytmStatuslistener);
        btnsms.setOnClickListener(smslistener);
        btndrawer.setOnClickListener(drawerlistener);

        // The bill auto-prints after 1000 ms and the kitchen copy after 2000 ms, so the bill goes
        // first; neither runs for dine-in, nor the kitchen copy without a kitchen listener here (one
        // set on the button later answers taps only). performClick calls the listener set above
        // even if the button is hidden.
        if (!action.equals("dinein") && M.isCustomAllow(M.key_reprint_bill, context)) {
            new Handler().postDelayed(() -> btnprint.performClick(), 1000);
        }
        if (!action.equals("dinein") && M.isCustomAllow(M.key_reprint_kot, context) && kitchenListener != null) {
            new Handler().postDelayed(() -> btnkitchenprint.performClick(), 2000);
        }
    }

    /**
     * Used in place of setData for online dine-in; "finedine" matches no named branch in onClick,
     * so invoice taps use getInvoiceById(orderid, null), and clickFun's auto-print checks pass
     * because action is not "dinein".
     */
    public void setOnlineDineinData(String orderid) {
        this.action = "finedine";
        tv.setText(context.getString(R.string.order_completed));
        btninvoice.setTag(orderid);
        btnsms.setVisibility(View.GONE);
        btndrawer.setVisibility(View.GONE);
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key acts like the continue button and is consumed by returning true.
            btn.performClick();
            return true;
        }
        return false;
    }

    private void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager)
                context.getSystemService(Context.INPUT_METHOD_SERVICE);

        // only when a view has focus
        if (getCurrentFocus() != null) {
            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    public void dismiss() {
        // The keyboard is hidden while the window and its focused view still exist.
        hideKeyboard();
        // The engine is stopped and shut down only when voice is enabled and it was created, which
        // releases the speech engine.
        if (M.isCustomAllow(M.voiceinwords, context)) {
            if (tts != null) {
                tts.stop();
                tts.shutdown();
            }
        }
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        // An empty tag, left by setData when no order id was found, makes invoice taps do nothing.
        if (v == btninvoice && !btninvoice.getTag().toString().isEmpty()) {
            InvoiceGenerator ig = new InvoiceGenerator(context);
            // For takeaway, a server invoice URL is shared when present; otherwise the order is
            // loaded from the local database and converted back into invoice JSON.
            if (action.equals("takeaway")) {
                if (jsonObject != null && jsonObject.has("invoice_url")) {
                    try {
                        new InvoiceGenerator(context).sharePDF(jsonObject.getString("invoice_url"));
                    } catch (JSONException e) {
                    }
                } else {
                    DBOrder dbOrder = new DBOrder(context);
                    LocalOrderPojo orderPojo = dbOrder.getByOrderId(btninvoice.getTag().toString());
                    try {
                        ig.getInvoiceByJSON(dbOrder.orderJson(new JSONObject(orderPojo.getOrder())));
                    } catch (JSONException e) {
                    }
                }
            } else if (action.equals("dinein")) {
                // Dine-in orders are rebuilt from the offline order table and stamped with this
                // restaurant's ids before the invoice is generated.
                SendOfflineOrderPojo offlineOrderPojo = new DBOfflineOrder(context).getSendData(btninvoice.getTag().toString());
                SendOrderPojo sendOrderPojo = new SendOrderPojo().manageData(offlineOrderPojo);
                sendOrderPojo.setRest_unique_id(M.getRestUniqueID(context));
                sendOrderPojo.setRestaurant_id(M.getRestID(context));
                ig.getInvoiceByJSON(sendOrderPojo);
            } else if (action.equals("delivery")) {
                // Delivery passes the id as the second argument; every other action passes it as
                // the first.
                ig.getInvoiceById(null, btninvoice.getTag().toString());
            } else {
                ig.getInvoiceById(btninvoice.getTag().toString(), null);
            }
        }
    }

    /**
     * Downloads the URL into fileLocation in 1 MiB chunks on the calling thread, then opens a
     * share chooser for the file as a PDF.
     */
    public void downloadFile(String uRl, File fileLocation) {
        File direct = fileLocation;
        final int MEGABYTE = 1024 * 1024;

        try {
            URL url = new URL(uRl);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.connect();

            InputStream inputStream = urlConnection.getInputStream();
            FileOutputStream fileOutputStream = new FileOutputStream(direct);
            int totalSize = urlConnection.getContentLength();

            byte[] buffer = new byte[MEGABYTE];
            int bufferLength = 0;
            // The loop stops when read returns -1 at the end of the stream.
            while ((bufferLength = inputStream.read(buffer)) > 0) {
                fileOutputStream.write(buffer, 0, bufferLength);
            }
            fileOutputStream.close();
            Uri uri = Uri.fromFile(fileLocation);

            // share the downloaded PDF
            Intent intentShareFile = new Intent(Intent.ACTION_SEND);
            // The read-grant flag lets the app that receives the share open the file URI.
            intentShareFile.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            intentShareFile.putExtra(Intent.EXTRA_SUBJECT,
                    "Invoice");
            intentShareFile.putExtra(Intent.EXTRA_STREAM, uri);
            intentShareFile.setType("application/pdf");
            context.startActivity(intentShareFile);

        } catch (FileNotFoundException e) {
            Log.d(TAG, "error1:" + e.getMessage());
            e.printStackTrace();
        } catch (MalformedURLException e) {
            Log.d(TAG, "error2:" + e.getMessage());
            e.printStackTrace();
        } catch (IOException e) {
            Log.d(TAG, "error3:" + e.getMessage());
            e.printStackTrace();
        }
    }


    /**
     * Background task that takes the URL in strings[0] and the file name in strings[1]; it shows
     * the loading dialog before the download and hides it afterwards on the main thread.
     */
    private class DownloadFile extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            M.showLoadingDialog(context);
        }


        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            M.hideLoadingDialog();
        }

        @Override
        protected Void doInBackground(String... strings) {
            String fileUrl = strings[0];
            String fileName = strings[1];
            Log.d(TAG, fileUrl + " / " + fileName);

            String extStorageDirectory = AppConst.pdf_dir;
            File folder = new File(extStorageDirectory);
            // mkdir creates only the last folder; if that fails, mkdirs also creates any missing
            // parent folders.
            if (!folder.exists())
                folder.mkdir();
            if (!folder.exists()) {
                boolean result = folder.mkdirs();
            }
            File pdfFile = new File(folder, fileName);

            try {
                // A failure to create the file is logged, and the download is still attempted.
                pdfFile.createNewFile();
            } catch (IOException e) {
                Log.d(TAG, "create error:" + e.getMessage());
                e.printStackTrace();
            }
            downloadFile(fileUrl, pdfFile);
            return null;
        }
    }
}
