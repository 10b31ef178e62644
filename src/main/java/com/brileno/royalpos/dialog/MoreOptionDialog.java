/*
 * Shows the home drawer's menu entries as a list inside a dialog whose width comes from
 * DimenHelper with "max". In portrait a delivery entry is placed first. DrawerAdapter receives
 * both the activity and this dialog, and the close button dismisses the dialog.
 */
package com.brileno.royalpos.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brileno.royalpos.R;
import com.brileno.royalpos.adapter.DrawerAdapter;
import com.brileno.royalpos.drawer.DummyModel;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.DimenHelper;
import com.brileno.royalpos.ui.DrawerOptions;

import java.util.ArrayList;

public class MoreOptionDialog extends Dialog {
    String TAG = "MoreOptionDialog";
    Context context;

    public MoreOptionDialog(Context context, Activity activity) {
        super(context);
        DimenHelper dimenHelper = new DimenHelper();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_more_options);
        getWindow().setLayout(dimenHelper.getWidth(activity, context, "max"), ViewGroup.LayoutParams.WRAP_CONTENT);
        this.context = context;


        ArrayList<DummyModel> moreOptions = new DrawerOptions().homeDrawer(context);
        // In portrait only, a delivery entry with id 101 is inserted at index 0. The list then has
        // one more item than homeDrawer returned, and every other entry shifts down by one.
        if (AppConst.isPortrait(context))
            moreOptions.add(0, new DummyModel(101L, "", context.getString(R.string.delivery), R.drawable.delivery_img));
        RecyclerView rvOptions = findViewById(R.id.rv);
        rvOptions.setLayoutManager(new LinearLayoutManager(context));
        rvOptions.setHasFixedSize(true);
        Button btnClose = findViewById(R.id.btnclose);
        btnClose.setTypeface(AppConst.font_medium(context));
        DrawerAdapter adapter = new DrawerAdapter(moreOptions, context, activity);
        // The adapter gets this dialog before it is attached, so its rows hold a reference to the
        // dialog from their first bind.
        adapter.setDialog(this);
        rvOptions.setAdapter(adapter);


        btnClose.setOnClickListener(v -> dismiss());


    }

}
