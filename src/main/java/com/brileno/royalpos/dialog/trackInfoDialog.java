/*
 * Shows order tracking details parsed from a JSON response, with a button that opens a tracking
 * URL through an ACTION_VIEW intent. The text comes from data.order_id and from the currency and
 * minor_amount under data.fare_details.estimated_fare_details. For example, order_id 42, currency
 * INR and minor_amount 5000 give "OrderId:42" and then "Estimated Fare Detail:INR 5000".
 */
package com.brileno.royalpos.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.brileno.royalpos.R;
import com.brileno.royalpos.helper.DimenHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class trackInfoDialog extends Dialog {

    DimenHelper dimenHelper = new DimenHelper();

    public trackInfoDialog(Context context, Activity activity, JSONObject dataObj, String StrURL) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_order_track);
        getWindow().setLayout(dimenHelper.getWidth(activity, context), ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        TextView tv = (TextView) findViewById(R.id.tv);
        Button btn = (Button) findViewById(R.id.btn);

        String js = "";
        // A missing key stops parsing at that point while js keeps what was built, so the text can
        // be empty or hold only the order line.
        try {
            JSONObject dobj = dataObj.getJSONObject("data");
            JSONObject esdata = dobj.getJSONObject("fare_details").getJSONObject("estimated_fare_details");
            js = "OrderId:" + dobj.getString("order_id");
            js = js + "\n" + "Estimated Fare Detail:" + esdata.getString("currency") + " " + esdata.get("minor_amount");

        } catch (JSONException js1) {
        }
        tv.setText(js);

        // Only open the tracking link when one was supplied
        if (StrURL != null && !StrURL.isEmpty()) {
            btn.setOnClickListener(view -> {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(StrURL));
                context.startActivity(intent);
            });
        }

    }
}
