/*
 * Issues a self-service token for the user in AppConst.selfTokenUser, records it as a zero-value
 * take-away order and prints a token slip. onCreate reads the tag and optional guest-count extras,
 * stamps the current time, fetches the order number and tokens from GenerateToken, loads printer
 * settings and then calls buildjsonTakeWay. That method stores the order in DBOrder as unsent,
 * saves the token in preferences and picks a print path by Globals.deviceType. Both print methods
 * return to WelcomeActivity after 2.5 seconds; with no printer set, the screen only shows a toast.
 * generateToken must run before buildjsonTakeWay, because the order JSON and the slip read
 * order_no, token_number and display_token.
 */
package com.brileno.royalpos.selftoken;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.brileno.royalpos.R;
import com.brileno.royalpos.database.DBOrder;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.DateTimeFormat;
import com.brileno.royalpos.helper.GenerateToken;
import com.brileno.royalpos.model.LocalOrderPojo;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.print.PrintActivity;
import com.brileno.royalpos.print.PrintFormat;
import com.brileno.royalpos.print.PrintMainActivity;
import com.brileno.royalpos.print.newbluetooth.GlobalsNew;
import com.brileno.royalpos.print.newbluetooth.PrintActivityNew;
import com.brileno.royalpos.universalprinter.Globals;
import com.brileno.royalpos.utils.AidlUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmployeeActivity extends AppCompatActivity implements View.OnClickListener {
    String TAG = EmployeeActivity.class.getSimpleName();
    Context context;
    DateTimeFormat dateTimeFormat = new DateTimeFormat();
    TextView tvempid, tvempnm, tvdatetime, tvtoken;
    Button btnclose, btnprint;
    /**
     * tag and noofguest come from the launching intent; tm is the formatted order time and
     * timestamp the same moment in milliseconds; order_no, token_number and display_token are
     * filled by generateToken.
     */
    String noofguest, tag,tm, timestamp, order_no, token_number, display_token ;
    String cashprintermodel, cashprintertarget;
    PrintFormat pf;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_employee);
        context = this;
        pf = new PrintFormat(context);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // tag chooses the guest or self layout of the slip and is stored as order_comment.
        // no_of_guest is optional and stays null when absent, which keeps "sitting" out of the
        // order.
        tag = getIntent().getStringExtra("tag");
        if (getIntent().hasExtra("no_of_guest")) {
            noofguest = getIntent().getStringExtra("no_of_guest");
        }

        tvempid = findViewById(R.id.tvempid);
        tvempnm = findViewById(R.id.tvempnm);
        tvdatetime = findViewById(R.id.tvdatetime);
        tvtoken = findViewById(R.id.tvtoken);
        btnclose = findViewById(R.id.btnclose);
        btnprint = findViewById(R.id.btnprint);


        tvempid.setText(AppConst.selfTokenUser.getEmp_code().toString());
        tvempnm.setText(AppConst.selfTokenUser.getName().toString());
        Date date = new Date();
        // tm and timestamp come from one Date, so the displayed time, order_time and
        // order_timestamp all describe the same moment.
        tm = dateTimeFormat.ymdhms.format(date);
        timestamp = date.getTime() + "";
        tvdatetime.setText(tm);
        String Guest= "No of Guest===" + noofguest;
        Log.d("Guest---", Guest);
        String Tag= "Guest Tag===" + tag;
        Log.d("Guest---", Tag);
       // Fills the token fields here, before buildjsonTakeWay runs at the end of onCreate.
       generateToken();

        btnprint.setOnClickListener(this);
        // Closing finishes this screen and opens the welcome screen in its place.
        btnclose.setOnClickListener(view -> {
            Intent intent = new Intent(context, WelcomeActivity.class);
            finish();
            startActivity(intent);
        });

        //Print Settings
        cashprintermodel = M.getCashPrinterModel(context);
        cashprintertarget = M.getCashPrinterIP(context);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Printer preferences are loaded before buildjsonTakeWay reads Globals.deviceType.
        Globals.loadPreferences(sharedPreferences);

        // Connects the printer service that the deviceType 5 path in createOtherReceiptData prints
        // through.
        AidlUtil.getInstance().connectPrinterService(context);

        // Both buttons are hidden and the order is built and printed at once, without a tap.
        // btnprint's handler calls the same method, which would store another order.
        btnprint.setVisibility(View.GONE);
        btnclose.setVisibility(View.GONE);
        buildjsonTakeWay();
    }

    @Override
    public void onClick(View view) {
        if (view == btnprint) {
            buildjsonTakeWay();
        }
    }

    /**
     * Each key is read only if it is present, so a missing key leaves its field null. A null
     * result skips the whole block and leaves tvtoken unchanged, and a JSONException stops reading
     * at the failing key.
     */
    private void generateToken() {
        GenerateToken generateToken = new GenerateToken();
        JSONObject jotoken = generateToken.generateToken(context);
        if (jotoken != null) {
            try {
                if (jotoken.has("orderno")) {
                    order_no = jotoken.getString("orderno");
                }
                if (jotoken.has("token")) {
                    token_number = jotoken.getString("token");
                }
                if (jotoken.has("display_token")) {
                    display_token = jotoken.getString("display_token");
                }
                tvtoken.setText(display_token);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Log.d(TAG, order_no + " {" + token_number + "} --- DT:" + display_token);
    }

    /**
     * Each call adds a new order row. The method shows the loading dialog itself and hides it
     * before choosing a print path.
     */
    public void buildjsonTakeWay() {

        M.showLoadingDialog(context);

        String userid = M.getWaiterid(context);

        JSONObject json = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        try {

            JSONObject jsonObject = new JSONObject();

            // The order has a single placeholder line: dish id "1", empty names and every amount
            // "0".
            jsonObject.put("dishid", "1");
            jsonObject.put("dishname", "");
            jsonObject.put("second_dish_name", "");
            jsonObject.put("quantity", "0");
            jsonObject.put("rate", "0");
            jsonObject.put("price", "0");
            jsonObject.put("priceperdish", "0");
            jsonObject.put("priceperdish_wt", "0");
            jsonObject.put("price_wt", "0");
            jsonObject.put("preferencesid", "");
            jsonObject.put("prenm", "");
            jsonObject.put("weight", "");
            jsonObject.put("unit_name", "");
            jsonObject.put("unit_sort_name", "");
            jsonObject.put("unit_id", "0");
            jsonObject.put("dish_comment", "");
            // sale_price and sale_price_wt copy price and price_wt, both "0" here.
            jsonObject.put("sale_price", jsonObject.getString("price"));
            jsonObject.put("sale_price_wt", jsonObject.getString("price_wt"));

            jsonArray.put(jsonObject);

            json.put("order", jsonArray);
            json.put("user_id", userid);
            json.put("user_name", M.getWaitername(context));
            json.put("restaurant_id", M.getRestID(context));
            json.put("rest_unique_id", M.getRestUniqueID(context));
            json.put("pay_mode", "1");
            json.put("pay_mode_text", "");
            // Totals are zero and the order is marked paid with pay_mode "1".
            json.put("grand_total", "0");
            json.put("payment_status", "paid");
            json.put("order_time", AppConst.arabicToEng(tm));
            json.put("order_timestamp", timestamp);
            json.put("order_type", "Take Away");
            json.put("order_type_lang", "Take Away");
            json.put("cash", "");
            json.put("return_cash", "");
            json.put("total_amt", "0");
            json.put("order_no", order_no);
            // The tag is stored as the order comment. The user's employee code goes into
            // cust_phone, and the user's name and email go into cust_name and cust_email.
            json.put("order_comment", tag);
            json.put("cust_name", AppConst.selfTokenUser.getName());
            json.put("cust_phone", AppConst.selfTokenUser.getEmp_code());
            json.put("cust_email", AppConst.selfTokenUser.getEmail());
            json.put("cust_address", "");
            json.put("cust_birth_date", "");
            json.put("tax_no", "");
            json.put("token", token_number);
            json.put("display_token", display_token);
            json.put("is_split", false);

            // "sitting" is added only when a guest count was passed in.
            if (noofguest != null) {
                json.put("sitting", noofguest);
            }
            json.put("total_split", 0);
            json.put("split_data", new JSONArray());
            json.put("taxes", new JSONArray());
            json.put("brand_id", M.getBrandId(context));

        } catch (JSONException e) {
            // A JSONException stops filling at the failing key; the partly built json is still
            // stored below.
            e.printStackTrace();
        }
        Log.e(TAG, "json:" + json.toString());

        // The order text is saved with issend "no" and the current waiter id; addOrder's row id is
        // converted to a string.
        DBOrder dbOrder = new DBOrder(context);
        LocalOrderPojo localOrderPojo = new LocalOrderPojo();
        localOrderPojo.setTime(tm);
        localOrderPojo.setIssend("no");
        localOrderPojo.setOrder(json.toString());
        localOrderPojo.setUser_id(M.getWaiterid(context));

        long rowid = dbOrder.addOrder(localOrderPojo);
        String id = String.valueOf(rowid);
        // After saving, the split-order value is cleared and the order number, display token and
        // current time are kept in preferences.
        M.setSplitOrder(null, context);
        M.setToken(order_no, context);
        M.setDisplayToken(display_token, context);
        M.setDTDate(dateTimeFormat.ymdhms.format(new Date()), context);

        M.hideLoadingDialog();

        // deviceType 0 means no printer: only a toast is shown and no return to WelcomeActivity is
        // scheduled. Types 1 to 4 with advanced bill printing use the JSON slip; every other
        // non-zero type, and types 1 to 4 without it, use the text slip.
        if (Globals.deviceType != 0) {
            if (M.isadvanceprint(M.key_bill, context) && Globals.deviceType < 5) {
                createOtherReceiptDataAdv();
            } else {
                createOtherReceiptData();
            }
        } else {
            Toast.makeText(context, "Printer not set", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Hands PrintActivityNew a four-field JSON (employee code, name, tm and display token), both
     * through GlobalsNew with receipt type "11" and as the intent's text. The paper width is set
     * first from the saved bill width. Always returns true.
     */
    public boolean createOtherReceiptDataAdv() {
        try {
            JSONObject jsonObject = new JSONObject();
            pf.setPaperSize(M.retriveVal(M.key_bill_width, context));

            jsonObject.put("emp_id", AppConst.selfTokenUser.getEmp_code());
            jsonObject.put("emp_nm", AppConst.selfTokenUser.getName());
            jsonObject.put("date_time", tm);
            jsonObject.put("token", display_token);

            GlobalsNew.setReceipttype("11");
            GlobalsNew.setJsonObject(jsonObject);

            Intent intent = new Intent(context, PrintActivityNew.class);
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, String.valueOf(jsonObject));
            intent.putExtra("internal", "1");
            intent.setType("text/plain");
            context.startActivity(intent);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The return to WelcomeActivity is posted after 2500 ms whether or not the JSON step
        // threw, and it finishes this screen.
        new Handler().postDelayed(() -> {
            Intent intent = new Intent(context, WelcomeActivity.class);
            EmployeeActivity.this.finish();
            startActivity(intent);
        }, 2500);

        return true;
    }


    /**
     * Builds a text slip and sends it either to the built-in printer or to PrintActivity. Markup
     * tags such as $al_center$ are added only for deviceType below 5. Always returns true and
     * schedules the return to WelcomeActivity.
     */
    public boolean createOtherReceiptData() {
        // The slip's time is taken again here, so it can differ slightly from the tm stored in the
        // order.
        String timeStamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                .format(new Date());

        String data = "";
        StringBuilder stringBuilder = new StringBuilder();
        pf.setPaperSize(M.retriveVal(M.key_bill_width, context));
        try {
            if (Globals.deviceType < 5) {
                stringBuilder.append("$codepage3$");
                stringBuilder.append("$al_center$$al_center$");
                // The brand header uses a different size tag when the paper is the small size.
                if (PrintFormat.setSize != PrintFormat.smallsize)
                    stringBuilder.append("$bighw$ $al_center$" + pf.padLine2(M.getBrandName(context), "") + " $big$ \n\n");
                else
                    stringBuilder.append("$bold$$bigh$ $al_center$" + pf.padLine2(M.getBrandName(context), "") + " $big$ $unbold$\n\n");
            } else {
                stringBuilder.append(pf.padLine2(M.getBrandName(context), "") + "\n\n");
            }
            stringBuilder.append(pf.padLine2(M.getRestName(context), "") + "\n");


            // Any tag other than "guest", in any letter case, prints as SELF. tag must be
            // non-null; otherwise equalsIgnoreCase throws, the catch below skips printing, and
            // only the delayed return runs.
            String tagType = "SELF";
            if (tag.equalsIgnoreCase("guest")) {
                tagType = "GUEST";
            }

            data = pf.padLine2("Token Type", tagType + "");
            stringBuilder.append(data + "\n");
            // Guest slips add the guest count and label the token "Guest Token"; self slips label
            // it "Token".
            if (tag.equalsIgnoreCase("guest")) {
                data = pf.padLine2("No of Guest", noofguest);
                stringBuilder.append(data + "\n");

                data = pf.padLine2("Guest Token", display_token);
                stringBuilder.append(data + "\n");

            } else {
                data = pf.padLine2("Token", display_token);
                stringBuilder.append(data + "\n");
            }

            data = pf.padLine2("Employee Code", "" + AppConst.selfTokenUser.getEmp_code());
            stringBuilder.append(data + "\n");

            data = pf.padLine2("Employee Name", AppConst.selfTokenUser.getName());
            stringBuilder.append(data + "\n");

            data = pf.padLine2("Company Name", AppConst.selfTokenUser.getCompany());
            stringBuilder.append(data + "\n");

            data = pf.padLine2("Date and Time", timeStamp);
            stringBuilder.append(data + "\n");

            data = pf.divider();
            stringBuilder.append(data + "\n");


            // Four extra blank lines are added when the bill bottom-space option is on.
            if ((M.getCustomPrint(M.key_bill_bottom_space, context)))
                stringBuilder.append("\n\n\n\n");

            Log.d(TAG, "other data");
            Log.d(TAG, String.valueOf(stringBuilder));
            // deviceType 5 prints through AidlUtil with three more line feeds and a paper cut.
            // Other values of 5 or more, except 11, print nothing here. Values below 5, and 11,
            // get feed and cut tags and go to PrintActivity. For example, type 3 goes to
            // PrintActivity and type 7 prints nothing.
            if (Globals.deviceType >= 5 && Globals.deviceType != 11) {
                if (Globals.deviceType == 5) {
                    stringBuilder.append("\n\n\n");
                    AidlUtil.getInstance().printText(stringBuilder.toString(), PrintFormat.sunmi_font, true, false);
                    AidlUtil.getInstance().cuttpaper();
                }
            } else {
                stringBuilder.append("\n\n$intro$$intro$$intro$$intro$" + "$cutt$" + "$intro$");
                Intent intent = new Intent(context, PrintActivity.class);
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_TEXT, stringBuilder.toString());
                intent.putExtra("internal", "1");
                intent.setType("text/plain");
                context.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The return to WelcomeActivity is posted after 2500 ms even if building the slip threw.
        new Handler().postDelayed(() -> {
            Intent intent = new Intent(context, WelcomeActivity.class);
            EmployeeActivity.this.finish();
            startActivity(intent);
        }, 2500);
        return true;
    }


    /**
     * Hides the soft keyboard for whichever view holds focus; when no view is focused there is
     * nothing to hide.
     */
    private void hideKeyboard() {// hide keyboad if open
        InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        View v = getCurrentFocus();
        if (v != null) {
            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Reuses the stock report menu with its email item hidden; item_print opens
        // PrintMainActivity.
        getMenuInflater().inflate(R.menu.menu_stock_report, menu);
        menu.findItem(R.id.item_email).setVisible(false);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like Back and closes this screen.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else if (item.getItemId() == R.id.item_print) {
            Intent intent = new Intent(context, PrintMainActivity.class);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Hides the keyboard before super.onDestroy() tears the activity down.
        hideKeyboard();
        super.onDestroy();
    }
}
