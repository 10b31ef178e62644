/*
 * Shows a full-screen page of switches that choose which fields appear on printed output, each
 * backed by a boolean read with M.getCustomPrint and written with M.setCustomPrint under its own
 * key. The constructor inflates the layout, shows or hides rows by the value of M.getType, and
 * sets every switch from its stored flag; nothing is written while the user toggles. Save writes
 * all nineteen switch states back and closes, while close dismisses without writing, so toggles
 * made before it are lost.
 */
package com.brileno.royalpos.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;

import com.brileno.royalpos.R;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.model.M;

public class CustomizePrintDialog extends Dialog implements View.OnClickListener {
    String TAG = "CustomizePrintDialog";
    Context context;
    /**
     * Each switch mirrors one stored print flag: the constructor reads it and onClick writes it
     * back under the same key, so adding a flag means changing both places as well as the layout.
     */
    SwitchCompat swlogo, swtoken, swot, swwaiter, swpt, swhsn, swcustnm, swtransid, swcustph, swlocation, swnote, swtopspace, swsubtotal, swqti, swcomboitem, swbrandnm;
    SwitchCompat swrate, swfooterimg, swaltphone;
    Button btnclose, btnsave;
    LinearLayout llot, llkot, lllogo, lltopspace;

    public CustomizePrintDialog(@NonNull Context context) {
        // requestWindowFeature has to run before setContentView, because Android rejects window
        // features once content is set; setLayout then stretches the window to fill the screen.
        super(context, android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_customize_print);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        this.context = context;
        lllogo = findViewById(R.id.ll_logo);
        llot = findViewById(R.id.llordertype);
        llkot = findViewById(R.id.llkot);
        lltopspace = findViewById(R.id.lltopspace);

        lllogo.setVisibility(View.VISIBLE);
        // For types 2 and 4 the order type, KOT and top space rows are hidden; any switch inside a
        // hidden row is still loaded and saved, so its stored flag keeps its earlier value.
        if (M.getType(context).equals("2") || M.getType(context).equals("4")) {
            llot.setVisibility(View.GONE);
            llkot.setVisibility(View.GONE);
            lltopspace.setVisibility(View.GONE);
        } else {
            llot.setVisibility(View.VISIBLE);
            llkot.setVisibility(View.VISIBLE);
            lltopspace.setVisibility(View.VISIBLE);
        }
        TextView tvorderby = findViewById(R.id.tvorderby);
        // For the same types 2 and 4 the order-by label shows the salesman text; other types keep
        // the layout's own text.
        if (M.getType(context).equals("2") || M.getType(context).equals("4")) {
            tvorderby.setText(context.getString(R.string.txt_salesman));
        }
        swlogo = findViewById(R.id.swlogo);
        // Each checked state comes straight from its stored flag, so reopening the dialog shows
        // what was last saved.
        swlogo.setChecked(M.getCustomPrint(M.key_logo, context));
        swtoken = findViewById(R.id.swtoken);
        swtoken.setChecked(M.getCustomPrint(M.key_token, context));
        swot = findViewById(R.id.swot);
        swot.setChecked(M.getCustomPrint(M.key_order_type, context));
        swwaiter = findViewById(R.id.swwaiter);
        swwaiter.setChecked(M.getCustomPrint(M.key_order_by, context));
        swpt = findViewById(R.id.swpaymenttype);
        swpt.setChecked(M.getCustomPrint(M.key_payment_type, context));
        swhsn = findViewById(R.id.swhsn);
        swhsn.setChecked(M.getCustomPrint(M.key_hsn_no, context));
        swcustnm = findViewById(R.id.swcustnm);
        swcustnm.setChecked(M.getCustomPrint(M.key_kot_custnm, context));
        swcustph = findViewById(R.id.swcustph);
        swcustph.setChecked(M.getCustomPrint(M.key_kot_custph, context));
        swtransid = findViewById(R.id.swtransid);
        swtransid.setChecked(M.getCustomPrint(M.key_transid, context));
        swlocation = findViewById(R.id.swlocation);
        swlocation.setChecked(M.getCustomPrint(M.key_location, context));
        swnote = findViewById(R.id.swnote);
        swnote.setChecked(M.getCustomPrint(M.key_order_note, context));
        swtopspace = findViewById(R.id.swtopspace);
        swtopspace.setChecked(M.getCustomPrint(M.key_top_space, context));
        swsubtotal = findViewById(R.id.swsubtotal);
        swsubtotal.setChecked(M.getCustomPrint(M.key_subtotal, context));
        swqti = findViewById(R.id.swqti);
        swqti.setChecked(M.getCustomPrint(M.key_qty_totitem, context));
        swrate = findViewById(R.id.swrate);
        swrate.setChecked(M.getCustomPrint(M.key_rate, context));
        swcomboitem = findViewById(R.id.swcomboitems);
        swcomboitem.setChecked(M.getCustomPrint(M.key_combo_items, context));
        swfooterimg = findViewById(R.id.swfooterimg);
        swfooterimg.setChecked(M.getCustomPrint(M.key_footer_img, context));
        swbrandnm = findViewById(R.id.swbrandnm);
        swbrandnm.setChecked(M.getCustomPrint(M.key_brandName, context));

        swaltphone = findViewById(R.id.swaltphone);
        swaltphone.setChecked(M.getCustomPrint(M.key_altPhone, context));

        btnclose = findViewById(R.id.btnclose);
        // Both buttons use the regular font from AppConst and send their clicks to this dialog's
        // onClick.
        btnclose.setTypeface(AppConst.font_regular(context));
        btnclose.setOnClickListener(this);
        btnsave = findViewById(R.id.btnsave);
        btnsave.setTypeface(AppConst.font_regular(context));
        btnsave.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Buttons are matched by reference against the two fields; a click from any other view
        // falls through and does nothing.
        if (v == btnclose) {
            dismiss();
        } else if (v == btnsave) {
            M.setCustomPrint(M.key_logo, swlogo.isChecked(), context);
            M.setCustomPrint(M.key_token, swtoken.isChecked(), context);
            M.setCustomPrint(M.key_order_type, swot.isChecked(), context);
            M.setCustomPrint(M.key_order_by, swwaiter.isChecked(), context);
            M.setCustomPrint(M.key_payment_type, swpt.isChecked(), context);
            M.setCustomPrint(M.key_hsn_no, swhsn.isChecked(), context);
            // The customer phone and name switches are saved under the KOT keys, the same keys the
            // constructor read them from.
            M.setCustomPrint(M.key_kot_custph, swcustph.isChecked(), context);
            M.setCustomPrint(M.key_kot_custnm, swcustnm.isChecked(), context);
            M.setCustomPrint(M.key_transid, swtransid.isChecked(), context);
            M.setCustomPrint(M.key_location, swlocation.isChecked(), context);
            M.setCustomPrint(M.key_order_note, swnote.isChecked(), context);
            M.setCustomPrint(M.key_top_space, swtopspace.isChecked(), context);
            M.setCustomPrint(M.key_subtotal, swsubtotal.isChecked(), context);
            M.setCustomPrint(M.key_qty_totitem, swqti.isChecked(), context);
            M.setCustomPrint(M.key_rate, swrate.isChecked(), context);
            M.setCustomPrint(M.key_combo_items, swcomboitem.isChecked(), context);
            M.setCustomPrint(M.key_footer_img, swfooterimg.isChecked(), context);
            M.setCustomPrint(M.key_brandName, swbrandnm.isChecked(), context);
            M.setCustomPrint(M.key_altPhone, swaltphone.isChecked(), context);

            // The dialog closes only after all nineteen flags have been written.
            dismiss();
        }
    }
}
