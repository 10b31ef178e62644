/*
 * Lets the user enter an order number and asks the SDK controller to verify that transaction,
 * showing a progress dialog until the answer arrives. verifyTrxByOrderId gets the shared
 * controller using the gateway environment and network source stored in app preferences, and
 * ignores taps that come too soon after the previous one. The response listener closes the
 * progress dialog it shares with the request, then shows either the failure reason or a success
 * message with the invoice number. Confirming the success dialog sets RESULT_OK and finishes the
 * screen.
 */
package com.mivanor.wisepos.demo.sdk.view.cardpaymentactivity;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.mivanor.wisepad.sdk.MSWisepadController;
import com.mivanor.wisepad.sdk.data.InvoiceTransactionDetailsResponseData;
import com.mivanor.wisepad.sdk.data.MSDataStore;
import com.mivanor.wisepad.sdk.listeners.MSWisepadControllerResponseListener;
import com.mivanor.wisepos.demo.sdk.customviews.CustomProgressDialog;
import com.mivanor.wisepos.demo.sdk.data.AppSharedPrefrences;
import com.mivanor.wisepos.demo.sdk.util.Constants;
import com.brileno.royalpos.R;

public class VerificationActivity extends Activity {

	private EditText mETOrderNo=null;
	private Button   mBTNVerifyTrx=null;
	private CustomProgressDialog mProgressActivity=null;
	/**
	 * Time of the previous tap in milliseconds; starting at 0 lets the first tap pass the
	 * two-second check.
	 */
	private long     lastRequestTime=0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_verification);

		mETOrderNo = (EditText)findViewById(R.id.verify_ET_receipt_no);
		mBTNVerifyTrx = (Button)findViewById(R.id.verify_BTN_verity_trx);

		mBTNVerifyTrx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is passed exactly as typed, including an empty string.
				verifyTrxByOrderId(mETOrderNo.getText().toString());
			}
		});
	}

	private void verifyTrxByOrderId(String strOrderId) {
		try {
			// Any exception thrown while getting the controller or sending the request is caught
			// below and shown as a retry message.
			MSWisepadController msWisepadController = MSWisepadController.getSharedMSWisepadController(
					VerificationActivity.this,
					AppSharedPrefrences.getAppSharedPrefrencesInstace().getGatewayEnvironment(),
					AppSharedPrefrences.getAppSharedPrefrencesInstace().getNetworkSource(),
					null);
			MSWisepadController.setNetworkSource(AppSharedPrefrences.getAppSharedPrefrencesInstace().getNetworkSource());
			// lastRequestTime is updated after every tap, sent or not, so a request goes out only
			// after a 2000 ms gap since the previous tap; e.g. taps at 5000, 6500 and 8000 ms send
			// only the first.
			if (System.currentTimeMillis() - lastRequestTime >= 2000) {
				String verifyTransactionStatusUserID="";
				String verifyTransactionStatusUserName="";
				String verifyTransactionStatusPasswd="";
				
				//credentials are only sent for the LABS gateway environment
				if(AppSharedPrefrences.getAppSharedPrefrencesInstace().getGatewayEnvironment()==MSWisepadController.GATEWAY_ENVIRONMENT.LABS)
				{
					verifyTransactionStatusUserID ="LABS_USER_ID";
					verifyTransactionStatusUserName="LABS_USER_NAME";
					verifyTransactionStatusPasswd="LABS_PASSWORD";
				}
				
				msWisepadController.verifyTransactionStatus(verifyTransactionStatusUserID, verifyTransactionStatusUserName, verifyTransactionStatusPasswd, strOrderId, new MSWisepadControllerResponseListenerObserver());
				// The dialog is created after the request is issued; the listener dismisses it and
				// clears the field, and its null check covers a response that arrives with no
				// dialog open.
				mProgressActivity = new CustomProgressDialog(VerificationActivity.this, "Processing...");
				mProgressActivity.show();
			}
			lastRequestTime = System.currentTimeMillis();
		} catch (Exception e) {
			e.printStackTrace();
			Constants.showDialog(VerificationActivity.this, "Verify Transaction", "Unable to verify the transaction, please try again.");
		}
	}

	/**
	 * A non-static inner class, so the callback can reach the shared progress dialog field,
	 * setResult and finish on this activity.
	 */
	class MSWisepadControllerResponseListenerObserver implements MSWisepadControllerResponseListener{

		@Override
		public void onReponseData(MSDataStore iDataStore) {
			
			if (mProgressActivity != null) {
				mProgressActivity.dismiss();
				mProgressActivity = null;
			}

			// The cast requires the data store for this request to be an
			// InvoiceTransactionDetailsResponseData; any other type throws ClassCastException
			// here.
			InvoiceTransactionDetailsResponseData invoiceTxnResponseData=(InvoiceTransactionDetailsResponseData)iDataStore;
			boolean response_status = invoiceTxnResponseData.getResponseStatus();

			if(response_status==false)
			{
				Constants.showDialog(VerificationActivity.this, "Change Password",invoiceTxnResponseData.getResponseFailureReason());
			}
			else if(response_status==true)
			{
				// The message is the success text, a newline, then "Invoice No: " followed by the
				// invoice number.
				final Dialog dialog = Constants.showDialog(VerificationActivity.this, "Change Password",invoiceTxnResponseData.getResponseSuccessMessage()+"\nInvoice No: "+invoiceTxnResponseData.getInvoiceNO(),Constants.CUSTOM_DLG_TYPE.CUSTOM_DLG_TYPE_RETURN_DLG_INFO);
				Button btnsubmit=(Button)dialog.findViewById(R.id.customdlg_BTN_yes);

				// Only the yes button closes this dialog, and its RESULT_OK lets the caller tell
				// that verification succeeded.
				btnsubmit.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {

						dialog.dismiss();
						setResult(RESULT_OK);
						finish();
					}
				});

				dialog.show();
			}else{
				Constants.showDialog(VerificationActivity.this, "Change Password","Invalid response from Mswipe server, please contact support.");
			}

		}

	}
}
