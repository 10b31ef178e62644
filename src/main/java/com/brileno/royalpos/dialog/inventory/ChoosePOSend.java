/*
 * Offers a choice between two send targets, supplier and location, in a dialog that is sized like
 * the other inventory dialogs by orientation. Pressing either button stores that button's view tag
 * as a string in the public tag field and dismisses. The close icon dismisses without setting it,
 * so a caller can tell a choice from a cancel by whether tag is still null.
 */
package com.brileno.royalpos.dialog.inventory;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brileno.royalpos.R;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.DimenHelper;

public class ChoosePOSend extends Dialog implements View.OnClickListener {

    Context context;
    /**
     * Null until one of the two buttons is pressed. It holds the pressed view's tag text, not a
     * fixed value set in this class.
     */
    public String tag;
    ImageView ivclose;

    Button btnlocation, btnsupplier;

    public ChoosePOSend(Context c, Activity act) {
        super(c);
        DimenHelper dimenHelper = new DimenHelper();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_choose_posend);

        if (AppConst.isPortrait(c)) {
            getWindow().setLayout(dimenHelper.getWidth(act, c), WindowManager.LayoutParams.WRAP_CONTENT);
        } else {
            getWindow().setLayout(dimenHelper.getWidth(act, c, "max"), WindowManager.LayoutParams.WRAP_CONTENT);
        }

        context = c;

        TextView tvheading = findViewById(R.id.tvheading);
        tvheading.setText(c.getResources().getString(R.string.send_to));

        ivclose = findViewById(R.id.ivclose);

        btnsupplier = findViewById(R.id.btnsupplier);
        btnsupplier.setTypeface(AppConst.font_medium(context));
        btnlocation = findViewById(R.id.btnlocation);
        btnlocation.setTypeface(AppConst.font_medium(context));

        ivclose.setOnClickListener(this);
        btnsupplier.setOnClickListener(this);
        btnlocation.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The close icon is checked first and leaves tag untouched. Any click from a view other
        // than these three is ignored.
        if (view == ivclose) {
            dismiss();
        } else if (view == btnlocation ||
                view == btnsupplier) {
            // The result comes from the clicked view's own tag, so the two buttons are told apart
            // by the tags they carry in the layout.
            tag = view.getTag().toString();
            dismiss();
        }
    }
}
