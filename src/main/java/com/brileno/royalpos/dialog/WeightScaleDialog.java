package com.brileno.royalpos.dialog;

import android.content.Context;
import android.view.View;

import com.brileno.royalpos.model.DishPojo;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.print.bluetooth.SendReceive;

/**
 * WeightDialog for a dish sold by weight when a weight scale is set up (Bluetooth, USB or serial).
 * Readings that the scale sends through SendReceive go straight into the weight field, in the
 * weight entry mode, so weCal and the Add button work as with a typed weight. With the weight
 * rounding of the printer settings on (M.weRoundStatus), the first reading opens WeightRoundDialog
 * instead, which offers the weight rounded to the set factor; this dialog closes with it. Without
 * a connected scale the weight is entered by hand as in WeightDialog.
 */
public class WeightScaleDialog extends WeightDialog {

    WeightRoundDialog roundDialog;

    public WeightScaleDialog(Context cntx, DishPojo model, String platformAction) {
        super(cntx, model, platformAction);
        if (SendReceive.getInstance().startlistner()) {
            // The listener stays attached after the dialog closes (the next dialog replaces it),
            // so readings are taken only while this dialog is showing.
            SendReceive.getInstance().setOnReceiveListener(data -> {
                if (isShowing()) {
                    String reading = data.replace("\n", "").replace("\r", "").trim();
                    if (M.isCustomAllow(M.weRoundStatus, cntx)) {
                        if (roundDialog == null) {
                            roundDialog = new WeightRoundDialog(cntx, model, reading, null);
                            roundDialog.setOnDismissListener(d -> {
                                isAdd = roundDialog.isAdd;
                                dismiss();
                            });
                            roundDialog.show();
                        }
                        return;
                    }
                    if (ll_we.getVisibility() != View.VISIBLE) {
                        ll_we.setVisibility(View.VISIBLE);
                        tilamt.setVisibility(View.GONE);
                        selp = -1;
                        selw = -1;
                    }
                    etweight.setFocusable(false);
                    etweight.setText(reading);
                }
            });
        }
    }
}
