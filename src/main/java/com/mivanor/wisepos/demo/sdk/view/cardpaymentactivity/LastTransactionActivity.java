/*
 * Fetches the details of the most recent card transaction from the wisepad SDK controller, shows
 * them, and offers to resend its receipt. onCreate sets up the title bar and calls
 * getLastTransaction. That method passes the stored reference id and session token to the
 * controller with a listener and shows a progress dialog. The listener dismisses the dialog and
 * then either renders the fields through initViews or shows the failure reason. The resend button
 * asks for confirmation, after which resendReceipt sends fields from the fetched data. Its
 * listener reports the outcome, and closing that dialog finishes the activity.
 */
package com.mivanor.wisepos.demo.sdk.view.cardpaymentactivity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivanor.wisepad.sdk.MSWisepadController;
import com.mivanor.wisepad.sdk.data.LastTransactionResponseData;
import com.mivanor.wisepad.sdk.data.MSDataStore;
import com.mivanor.wisepad.sdk.data.ResendReceiptResponsedata;
import com.mivanor.wisepad.sdk.listeners.MSWisepadControllerResponseListener;
import com.mivanor.wisepos.demo.sdk.customviews.CustomProgressDialog;
import com.mivanor.wisepos.demo.sdk.data.AppSharedPrefrences;
import com.mivanor.wisepos.demo.sdk.data.MyApplication;
import com.mivanor.wisepos.demo.sdk.util.Constants;
import com.mivanor.wisepos.demo.sdk.view.MenuView;
import com.brileno.royalpos.R;

public class LastTransactionActivity extends Activity {

    // data
    private LastTransactionResponseData mLastTransactionResponseData = new LastTransactionResponseData();

    // layout
    CustomProgressDialog mProgressActivity = null;

    MyApplication myApplication = null;

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.lasttransaction_view);

        myApplication = MyApplication.getApplicationDataSharedInstance();

        TextView lbl_title_heading = (TextView) findViewById(R.id.topbar_LBL_heading);
        lbl_title_heading.setText(getResources().getString(R.string.lasttransactionactivity_last_tx));

        // The first top bar image is not used on this screen.
        ImageView m_mImgPosition1 = (ImageView) findViewById(R.id.topbar_IMG_position1);
        m_mImgPosition1.setVisibility(View.GONE);
        // At this point the fields show only their layout text; the listener fills them in when
        // the response arrives.
        getLastTransaction();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    // renders the last transaction details on the view
    private void initViews() {
        // Each field is lowercased, so a null getter value throws here. The catch only logs it,
        // which leaves later fields and the resend button listener unset.
        try {
            TextView lbl_tx_status = (TextView) findViewById(R.id.lasttxstatus_TXT_status);
            // The status is lowercased for display, and the comparison ignores case. For example,
            // "APPROVED" shows as "approved" in green, and any other value, such as "declined",
            // shows in red.
            String status = mLastTransactionResponseData.getTrxStatus().toLowerCase();
            lbl_tx_status.setText(status);
            if(status.equalsIgnoreCase("approved")) {
                lbl_tx_status.setTextColor(getResources().getColor(R.color.green));
            } else {
                lbl_tx_status.setTextColor(getResources().getColor(R.color.red));
            }

            TextView lbl_amt = (TextView) findViewById(R.id.lasttxstatus_TXT_totalamount);
            // The static currency and the amount are joined with a space; for example, currency
            // "INR" and amount "100.00" give "INR 100.00".
            lbl_amt.setText(MyApplication.mCurrency + " " + mLastTransactionResponseData.getTrxAmount());

            TextView lbl_date = (TextView) findViewById(R.id.lasttxstatus_TXT_date);
            lbl_date.setText(mLastTransactionResponseData.getTrxDate().toLowerCase());

            TextView lbl_type = (TextView) findViewById(R.id.lasttxstatus_TXT_type);
            lbl_type.setText(mLastTransactionResponseData.getTrxType().toLowerCase().toLowerCase());

            TextView lbl_card_holder = (TextView) findViewById(R.id.lasttxstatus_TXT_cardholder);
            lbl_card_holder.setText(mLastTransactionResponseData.getCardHolderName().toLowerCase());

            TextView lbl_last4_digit = (TextView) findViewById(R.id.lasttxstatus_TXT_last4digits);
            lbl_last4_digit.setText(mLastTransactionResponseData.getCardLastFourDigits().toLowerCase());

            TextView lbl_auth_code = (TextView) findViewById(R.id.lasttxstatus_TXT_authorisingcode);
            lbl_auth_code.setText(mLastTransactionResponseData.getAuthNo().toLowerCase());

            TextView lbl_rno = (TextView) findViewById(R.id.lasttxstatus_TXT_rrno);
            lbl_rno.setText(mLastTransactionResponseData.getRRNo().toLowerCase());

            TextView lbl_stan = (TextView) findViewById(R.id.lasttxstatus_TXT_standid);
            lbl_stan.setText(mLastTransactionResponseData.getStanNo().toLowerCase());

            TextView lbl_voucher = (TextView) findViewById(R.id.lasttxstatus_TXT_voucher);
            lbl_voucher.setText(mLastTransactionResponseData.getVoucherNo().toLowerCase());

            TextView lbl_tx_message = (TextView) findViewById(R.id.lasttxstatus_TXT_txmsg);
            lbl_tx_message.setText(mLastTransactionResponseData.getTerminalMessage().toLowerCase());

            TextView lbl_notes = (TextView) findViewById(R.id.lasttxstatus_TXT_notes);
            lbl_notes.setText(mLastTransactionResponseData.getTrxNotes().toLowerCase());

            // The resend control is a clickable RelativeLayout, not a Button. It is wired only
            // here, so resending is possible only after a successful fetch has filled
            // mLastTransactionResponseData.
            RelativeLayout btnResendReceipt = (RelativeLayout) findViewById(R.id.lasttxstatus_RLT_resendrecipt);
            btnResendReceipt.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    callResendReceipt();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void callResendReceipt() {
        // Confirmation dialog: yes dismisses it and starts resendReceipt, while no only dismisses
        // it.
        final Dialog dialog = Constants.showDialog(this, getString(R.string.lasttransaction_view_status),
                getString(R.string.lasttransactionactivity_would_you_like_to_resend_the_receipt_for_the_selected_transaction), Constants.CUSTOM_DLG_TYPE.CUSTOM_DLG_TYPE_RETURN_DLG_CONFIRMATION);
        Button btn_yes = (Button) dialog.findViewById(R.id.customdlg_BTN_yes);
        btn_yes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                resendReceipt();

            }
        });

        Button btn_no = (Button) dialog.findViewById(R.id.customdlg_BTN_no);
        btn_no.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    @Override
    public boolean onKeyDown(int mKeyId, KeyEvent event) {
        // Back finishes this screen and explicitly starts MenuView instead of returning to the
        // previous activity. Returning true consumes the key, so super is not called for it.
        if (mKeyId == KeyEvent.KEYCODE_BACK) {
            finish();
            Intent mIntentProcessCardActivity = new Intent(LastTransactionActivity.this, MenuView.class);
            startActivity(mIntentProcessCardActivity);
            return true;
        }
        return super.onKeyDown(mKeyId, event);
    }

    /**
     * Handles the controller's reply to getLastTransactionDetails.
     */
    class MSWisepadControllerResponseListenerObserver implements MSWisepadControllerResponseListener {
        @Override
        public void onReponseData(MSDataStore pResponseData) {

            // The cast assumes the controller delivers LastTransactionResponseData. Replacing the
            // field here is what makes initViews and resendReceipt use the fetched values.
            mLastTransactionResponseData = (LastTransactionResponseData) pResponseData;

            // get response status
            boolean respStatus = mLastTransactionResponseData.getResponseStatus();
            // The progress dialog is dismissed before branching, so it closes on both success and
            // failure.
            mProgressActivity.dismiss();

            // On failure, the reason from the response is shown in an info dialog, and pressing
            // its button ends the activity.
            if (!respStatus) {

                final Dialog dialog = Constants.showDialog(LastTransactionActivity.this, getString(R.string.lasttransactionactivity_last_tx), mLastTransactionResponseData
                        .getResponseFailureReason(), Constants.CUSTOM_DLG_TYPE.CUSTOM_DLG_TYPE_RETURN_DLG_INFO);
                Button btn_yes = (Button) dialog.findViewById(R.id.customdlg_BTN_yes);
                btn_yes.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        doneWithLastTrx();
                    }
                });

                dialog.show();

            } else if (respStatus) {
                // process the response and render this on the view
                initViews();
            }

        }
    }

    /**
     * Handles the controller's reply to processResendReceipt. It reads its own response object and
     * leaves mLastTransactionResponseData unchanged.
     */
    class MSWisepadControllerResendReceipResponseListenerObserver implements MSWisepadControllerResponseListener {

        @Override
        public void onReponseData(MSDataStore pResponseData) {

            ResendReceiptResponsedata mResendReceipResponseData = (ResendReceiptResponsedata) pResponseData;

            // get response status
            boolean respStatus = mResendReceipResponseData.getResponseStatus();
            mProgressActivity.dismiss();

            if (!respStatus) {

                final Dialog dialog = Constants.showDialog(LastTransactionActivity.this, getString(R.string.lasttransactionactivity_last_tx), mResendReceipResponseData
                        .getResponseFailureReason(), Constants.CUSTOM_DLG_TYPE.CUSTOM_DLG_TYPE_RETURN_DLG_INFO);
                Button btn_yes = (Button) dialog.findViewById(R.id.customdlg_BTN_yes);
                btn_yes.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        doneWithLastTrx();
                    }
                });

                dialog.show();

            } else if (respStatus) {

                // On success, the response's success message is shown. As with failure, pressing
                // the button finishes the activity.
                final Dialog dialog = Constants.showDialog(LastTransactionActivity.this, getString(R.string.lasttransactionactivity_last_tx), mResendReceipResponseData
                        .getResponseSuccessMessage(), Constants.CUSTOM_DLG_TYPE.CUSTOM_DLG_TYPE_RETURN_DLG_INFO);
                Button btn_yes = (Button) dialog.findViewById(R.id.customdlg_BTN_yes);
                btn_yes.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        doneWithLastTrx();
                    }
                });

                dialog.show();
            }

        }
    }

    /**
     * Requests the last transaction for the stored session. Its result comes back asynchronously
     * through MSWisepadControllerResponseListenerObserver.
     */
    private void getLastTransaction() {

        try {

            // The shared controller is obtained with the stored gateway environment and network
            // source, and null as its last argument.
            MSWisepadController mMSWisepadController = MSWisepadController.getSharedMSWisepadController(this, AppSharedPrefrences.getAppSharedPrefrencesInstace()
                    .getGatewayEnvironment(), AppSharedPrefrences.getAppSharedPrefrencesInstace().getNetworkSource(), null);
            // The network source is also set through the static setter, using the same stored
            // value.
            MSWisepadController.setNetworkSource(AppSharedPrefrences.getAppSharedPrefrencesInstace().getNetworkSource());
			mMSWisepadController.getLastTransactionDetails(AppSharedPrefrences.getAppSharedPrefrencesInstace().getReferenceId(),
                    AppSharedPrefrences.getAppSharedPrefrencesInstace().getSessionToken(), new MSWisepadControllerResponseListenerObserver());

			// The progress dialog is created after the request is issued, and the listener is what
			// dismisses it.
			mProgressActivity = new CustomProgressDialog(this, getString(R.string.processing));
			mProgressActivity.show();

		} catch (Exception e) {

			// If anything in the try throws, an error dialog is shown through the two-argument
			// showDialog, and the exception is logged.
			Constants.showDialog(LastTransactionActivity.this, getResources().getString(R.string.lasttransaction_view_status), getResources().getString(
					R.string.lasttransactionactivity_unable_to_process_last_transaction));
			e.printStackTrace();
		}
	}

    /**
     * Sends the amount, the last four digits and the STAN of the fetched transaction, together
     * with the stored reference id and session token. Its reply goes to
     * MSWisepadControllerResendReceipResponseListenerObserver.
     */
    private void resendReceipt() {

        try {

            MSWisepadController mMSWisepadController = MSWisepadController.getSharedMSWisepadController(this, AppSharedPrefrences.getAppSharedPrefrencesInstace()
                    .getGatewayEnvironment(), AppSharedPrefrences.getAppSharedPrefrencesInstace().getNetworkSource(), null);
            MSWisepadController.setNetworkSource(AppSharedPrefrences.getAppSharedPrefrencesInstace().getNetworkSource());

            mMSWisepadController.processResendReceipt(AppSharedPrefrences.getAppSharedPrefrencesInstace().getReferenceId(), AppSharedPrefrences.getAppSharedPrefrencesInstace()
                            .getSessionToken(), mLastTransactionResponseData.getTrxAmount(), mLastTransactionResponseData.getCardLastFourDigits(), mLastTransactionResponseData.getStanNo(),
                    new MSWisepadControllerResendReceipResponseListenerObserver());

            // As in getLastTransaction, the progress dialog is shown after the call, and the
            // resend listener dismisses it.
            mProgressActivity = new CustomProgressDialog(this, getString(R.string.processing));
            mProgressActivity.show();

        } catch (Exception e) {

            Constants.showDialog(LastTransactionActivity.this, getResources().getString(R.string.lasttransaction_view_status), getResources().getString(
                    R.string.lasttransactionactivity_unable_to_process_last_transaction));
            e.printStackTrace();
        }
    }

    /**
     * Unlike the back key, this finishes without starting MenuView. Both response listeners call
     * it from their dialog buttons.
     */
    public void doneWithLastTrx() {
        LastTransactionActivity.this.finish();
    }
}
