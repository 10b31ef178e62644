/*
 * Lets the user choose between two kitchen modes and then opens the matching kitchen screen. Each
 * button may first record a role through M.setView, closes the dialog, finishes the host activity
 * if one was given, and then starts the new activity. The multi-kitchen choice also deletes all
 * stored cuisines before anything else.
 */
package com.brileno.royalpos.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.brileno.royalpos.KitchenActivity;
import com.brileno.royalpos.R;
import com.brileno.royalpos.database.DBCusines;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.RoleHelper;
import com.brileno.royalpos.localnetwork.multikitchen.MultiKitchenActivity;
import com.brileno.royalpos.model.M;

public class ChooseKitchenDialog extends Dialog implements View.OnClickListener {
    Context context;
    Activity activity;
    Button btncloud, btnmulti;
    String TAG = "ChooseKitchenDialog";

    public ChooseKitchenDialog(Context context, Activity activity) {
        super(context);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_kitchen_specification);
        // Width fills the screen and height wraps the two buttons; this is set after
        // setContentView so the layout is applied to a window that already has content.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        this.context = context;
        this.activity = activity;

        btncloud = findViewById(R.id.btncloud);
        btncloud.setTypeface(AppConst.font_regular(context));
        btnmulti = findViewById(R.id.btnmulti);
        btnmulti.setTypeface(AppConst.font_regular(context));

        btncloud.setOnClickListener(this);
        btnmulti.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == btncloud) {
            // The role is written only when a non-blank device code exists; without one the
            // kitchen screen still opens, but the stored view is left unchanged.
            if (M.getDeviceCode(context) != null && M.getDeviceCode(context).trim().length() > 0) {
                M.setView(RoleHelper.kitchen_cloud, context);
            }
            dismiss();

            Intent intent = new Intent(context, KitchenActivity.class);
            // The host is finished before the new activity starts, so the chooser does not stay on
            // the back stack; a null activity just skips this step.
            if (activity != null)
                activity.finish();
            context.startActivity(intent);

        } else if (v == btnmulti) {

            // Stored cuisines are cleared on every multi-kitchen choice, before the role is saved
            // and the screen switches.
            new DBCusines(context).deleteallcuisine();

            if (M.getDeviceCode(context) != null && M.getDeviceCode(context).trim().length() > 0) {
                M.setView(RoleHelper.kitchen_multi, context);
            }
            dismiss();

            Intent intent = new Intent(context, MultiKitchenActivity.class);
            if (activity != null)
                activity.finish();
            context.startActivity(intent);
        }
    }
}
