/*
 * Shows a payment dialog with a QR code and the formatted amount, sized to fill the screen or to a
 * width computed from the given activity. The QR text is built by PrintFormat from the amount, and
 * a QR is drawn only when a UPI id is saved in the stored values. When the all-in-one display
 * option is allowed, a smaller copy of the QR is also written to the attached LCD. Shown on a
 * CDSActivity, the dialog has no checkout or close control; elsewhere, checkout sets the public
 * tag to "checkout" before dismissing, so the caller can tell checkout from close after dismissal.
 */
package com.brileno.royalpos.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brileno.royalpos.R;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.DimenHelper;
import com.brileno.royalpos.localnetwork.CDSActivity;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.print.AclasLcd;
import com.brileno.royalpos.print.PrintFormat;
import com.brileno.royalpos.utils.BitmapUtil;

public class UPIQRDialog extends Dialog implements android.view.View.OnClickListener {

    String TAG = "ChoosePMDialog";
    Context context;
    ImageView ivqr, ivclose;

    Button btncheckout;
    /**
     * Stays empty unless checkout was pressed, so a caller reading it after dismissal sees "" for
     * a plain close.
     */
    public String tag = "";

    public UPIQRDialog(Context c, Activity activity, String amt) {
        super(c);
        DimenHelper dimenHelper = new DimenHelper();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_upi_qr);
        // With no activity the window takes the whole screen; otherwise its width comes from
        // DimenHelper and its height still fills the screen.
        if (activity == null) {
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            int dwidth = dimenHelper.getWidth(activity, c);
            getWindow().setLayout(dwidth, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        context = c;
        PrintFormat pf = new PrintFormat(context);
        ((TextView) findViewById(R.id.tvheading)).setText(R.string.scan_to_pay);

        ivqr = (ImageView) findViewById(R.id.ivqr);
        ivclose = findViewById(R.id.ivclose);


        btncheckout = findViewById(R.id.btncheckout);
        btncheckout.setTypeface(AppConst.font_medium(context));


        ((TextView) findViewById(R.id.tvbrand)).setText(M.getBrandName(context));
        ((TextView) findViewById(R.id.tvprice)).setText(context.getString(R.string.amount) + ":" + pf.setFormat(amt));

        TextView tvupi = findViewById(R.id.tvupiid);
        // Without a saved UPI id no bitmap is set, so the QR view keeps whatever the layout gives
        // it and the LCD is not touched.
        if (M.retriveVal(M.key_upi_id, context) != null && !M.retriveVal(M.key_upi_id, context).isEmpty()) {
            tvupi.setText(M.retriveVal(M.key_upi_id, context));
            String upiData = pf.qrTxt("", amt);


            Bitmap bitmap = BitmapUtil.generateBitmap(upiData, 9, 400, 400);
            // The LCD copy is built from the same text as the on-screen QR.
            if (M.isCustomAllow(M.tvse_allinone, context)) {
                // smaller QR for the customer-facing LCD
                Bitmap bitmap1 = BitmapUtil.generateBitmap(
                        upiData,
                        9,
                        80,
                        50);
                AclasLcd lcd = new AclasLcd(context);
                lcd.openLcd(2);

                lcd.writeBitmap(bitmap1);
            }

            ivqr.setImageBitmap(bitmap);


        }


        // On the customer display no listeners are attached, so neither view can dismiss the
        // dialog there.
        if (c instanceof CDSActivity) {
            btncheckout.setVisibility(View.GONE);
            ivclose.setVisibility(View.GONE);
        } else {

            btncheckout.setOnClickListener(this);
            ivclose.setOnClickListener(this);
        }
    }


    @Override
    public void onClick(View v) {
        if (v == btncheckout) {
            // The tag is set before dismiss() so any dismiss listener already sees the checkout
            // result.
            tag = "checkout";
            dismiss();
        } else if (v == ivclose) {
            dismiss();
        }
    }
}
