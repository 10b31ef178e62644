/*
 * Lets the user choose whether the current HomeActivity order is normal, delivery or appointment,
 * and offers shortcuts for the customer held in AppConst.selCust. The constructor hides options
 * according to PlanHelper.isHide, M.getType and the stored outlet type. It shows the selected
 * customer and the first card's balance, and may pick a type straight away. Picking a type writes
 * the static flags AppConst.isDelivered and AppConst.isAppointment, sets HomeActivity.tvheading,
 * posts a string event on the default EventBus and dismisses. When M.isCustomAllow is true for
 * key_customer_number, it then opens CustDialog for the selected customer. Results pass through
 * static fields and events rather than return values.
 */
package com.brileno.royalpos.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.brileno.royalpos.CustomerDetailActivity;
import com.brileno.royalpos.HomeActivity;
import com.brileno.royalpos.R;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.DimenHelper;
import com.brileno.royalpos.helper.PlanHelper;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.CardListPojo;
import com.brileno.royalpos.ordermaster.CustomerOrderListActivity;

import de.greenrobot.event.EventBus;

public class OrderSpecificationDialog extends Dialog implements View.OnClickListener {
    Context context;
    Activity activity;
    Button rbnormal, rbdelivered, rbappointment, btnorder, btnstatistics, btnview;
    ImageView ivclose;
    LinearLayout llcust;
    TextView tvcust, tvwallet;

    String TAG = "OrderSpecificationDialog";

    public OrderSpecificationDialog(@NonNull final Context context, Activity activity, boolean openAppointment) {
        super(context);
        this.context = context;
        this.activity = activity;
        DimenHelper dimenHelper = new DimenHelper();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_order_specification);
        // Width comes from dimenHelper.getWidth and height wraps the content. The layout is
        // applied after setContentView.
        getWindow().setLayout(dimenHelper.getWidth(activity, context), ViewGroup.LayoutParams.WRAP_CONTENT);

        TextView tvheading = findViewById(R.id.tvheading);
        tvheading.setText(context.getString(R.string.select_type_of_order));

        rbnormal = findViewById(R.id.rbnormal);
        rbnormal.setTypeface(AppConst.font_medium(context));
        rbdelivered = findViewById(R.id.rbdelivered);
        rbdelivered.setTypeface(AppConst.font_medium(context));

        rbappointment = findViewById(R.id.rbappointment);
        rbappointment.setTypeface(AppConst.font_medium(context));

        btnorder = findViewById(R.id.btnorders);
        btnorder.setTypeface(AppConst.font_medium(context));

        btnview = findViewById(R.id.btnviewinfo);
        btnview.setTypeface(AppConst.font_medium(context));

        llcust = findViewById(R.id.llcust);
        tvcust = findViewById(R.id.tvcust);
        tvwallet=findViewById(R.id.tvwallet);

        btnstatistics = findViewById(R.id.btnstatistics);
        btnstatistics.setTypeface(AppConst.font_medium(context));
        ivclose = findViewById(R.id.ivclose);

        PlanHelper planHelper = new PlanHelper();
        boolean hideDelivery = planHelper.isHide(PlanHelper.delivery_order, context);
        boolean hideAppointment = planHelper.isHide(PlanHelper.book_appointment, context);

        // Appointment appears only when M.getType returns "4" and the plan does not hide
        // book_appointment; both conditions are needed.
        if (M.getType(context).equals("4") && !hideAppointment)
            rbappointment.setVisibility(View.VISIBLE);
        else
            rbappointment.setVisibility(View.GONE);

        // Visibility from the plan comes first. The outlet-type check that follows can still hide
        // delivery when the plan allows it.
        if (hideDelivery)
            rbdelivered.setVisibility(View.GONE);
        else
            rbdelivered.setVisibility(View.VISIBLE);
        // Outlet type "5" removes delivery whatever the plan says.
        if(M.retriveVal(M.key_outletType,context).equals("5"))
            rbdelivered.setVisibility(View.GONE);

        // The customer block is visible only while a customer is selected; otherwise it is gone
        // and the order shortcuts cannot be reached.
        if (AppConst.selCust != null) {
            llcust.setVisibility(View.VISIBLE);
            tvcust.setText(AppConst.selCust.getName() + "\n" + AppConst.selCust.getPhone_no());
            // Only the first card in card_data is used. The wallet line is shown only when that
            // card has a non-empty current_balance. For a wallet name "Club" and a balance "120",
            // the text reads "Club Balance: 120".
            if(AppConst.selCust.getCard_data()!=null && !AppConst.selCust.getCard_data().isEmpty()){
                CardListPojo cp=AppConst.selCust.getCard_data().get(0);
                if(cp.getCurrent_balance()!=null && !cp.getCurrent_balance().isEmpty()){
                    tvwallet.setText(M.retriveVal(M.key_wallet_name,context)+ " Balance: "+ cp.getCurrent_balance());
                    tvwallet.setVisibility(View.VISIBLE);
                }
            }
        }else
            llcust.setVisibility(View.GONE);

        rbnormal.setOnClickListener(this);
        rbdelivered.setOnClickListener(this);
        rbappointment.setOnClickListener(this);
        btnorder.setOnClickListener(this);
        btnview.setOnClickListener(this);
        btnstatistics.setOnClickListener(this);
        ivclose.setOnClickListener(this);

        // Opening with openAppointment selects appointment at once. When both alternatives are
        // hidden, normal is chosen immediately and the dialog closes with no user input.
        if (openAppointment)
            rbappointment.performClick();
        else if (rbappointment.getVisibility() == View.GONE && rbdelivered.getVisibility() == View.GONE)
            rbnormal.performClick();
    }

    @Override
    public void onClick(View view) {
        // In this branch no type flags are changed, so a later call to this dialog starts again
        // from the same state. The activity's etcustphone view receives focus after the toast.
        if ((view == rbnormal || view == rbdelivered || view == rbappointment) && AppConst.selCust == null
                && M.isCustomAllow(M.key_customer_number, context)) {
            // with the customer-number switch on, the number is typed on the bill before the order type
            Toast.makeText(context, R.string.empty_phone, Toast.LENGTH_SHORT).show();
            activity.findViewById(R.id.etcustphone).requestFocus();
            dismiss();
        } else if (view == rbnormal) {
            // Normal clears both type flags and shows the restaurant name as the heading.
            AppConst.isDelivered = false;
            AppConst.isAppointment = false;
            HomeActivity.tvheading.setText(M.getRestName(context));
            EventBus.getDefault().post("setdelivery");
            // Dismissal comes before checkCustomerDetail, so CustDialog opens after this dialog
            // has closed.
            dismiss();

            // When this setting is on, the first branch has already handled a null selCust, so
            // selCust is non-null here and its phone number can be read.
            if (M.isCustomAllow(M.key_customer_number, context))
                checkCustomerDetail();

        } else if (view == rbdelivered) {
            AppConst.isDelivered = true;
            AppConst.isAppointment = false;
            EventBus.getDefault().post("setdelivery");
            // The heading shows the customer's name when one is selected, and the generic delivery
            // label otherwise.
            if(AppConst.selCust!=null)
                HomeActivity.tvheading.setText(AppConst.selCust.getName());
            else
                HomeActivity.tvheading.setText(context.getString(R.string.delivery));
            dismiss();

            if (M.isCustomAllow(M.key_customer_number, context))
                checkCustomerDetail();

        } else if (view == rbappointment) {
            AppConst.isDelivered = false;
            AppConst.isAppointment = true;
            // Appointment posts "setAppointment", whereas both normal and delivery post
            // "setdelivery".
            EventBus.getDefault().post("setAppointment");
            if (AppConst.selCust != null)
                HomeActivity.tvheading.setText(AppConst.selCust.getName());
            else
                HomeActivity.tvheading.setText(context.getString(R.string.txt_appointments));
            dismiss();

            if (M.isCustomAllow(M.key_customer_number, context))
                checkCustomerDetail();

        } else if (view == btnorder) {
            // Passes the selected customer's id and name as "customer_id" and "customer_name"
            // extras. This dialog stays open underneath.
            Intent i = new Intent(context, CustomerOrderListActivity.class);
            i.putExtra("customer_id", AppConst.selCust.getId());
            i.putExtra("customer_name", AppConst.selCust.getName());
            context.startActivity(i);
        } else if (view == btnview) {
            // The customer reaches CustomerDetailActivity through its static cust field, not
            // through an intent extra.
            CustomerDetailActivity.cust = AppConst.selCust;
            Intent i = new Intent(context, CustomerDetailActivity.class);
            context.startActivity(i);
        } else if (view == btnstatistics)
            checkCustomerDetail();
        else if (view == ivclose)
            new AlertDialog.Builder(context, R.style.AlertDialogCustom)
                    .setTitle("")
                    .setMessage(R.string.do_you_want_to_continue_order)
                    .setNegativeButton(R.string.txt_no, (dialog, which) ->{
                            // Answering No drops the selected customer and closes without choosing
                            // a type. Yes runs the normal-order path through
                            // rbnormal.performClick, including its customer-number check.
                            AppConst.selCust=null;
                            dismiss(); })
                    .setPositiveButton(R.string.txt_yes, (dialog, which) -> rbnormal.performClick())
                    .create()
                    .show();
    }

    /**
     * Opens CustDialog with the selected customer's phone number, so selCust must be non-null
     * whenever this runs.
     */
    private void checkCustomerDetail() {
        CustDialog cd = new CustDialog(context, activity, AppConst.selCust.getPhone_no());
        cd.show();
    }
}
