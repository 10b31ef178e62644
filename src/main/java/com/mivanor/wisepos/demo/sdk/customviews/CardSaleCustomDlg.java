package com.mivanor.wisepos.demo.sdk.customviews;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brileno.royalpos.R;

/**
 * Result dialog for a sale showing title, status, auth code and RR number. It can only be closed
 * with the OK button.
 */
public class CardSaleCustomDlg extends Dialog implements View.OnClickListener{
	private Button	btnOk=null;
	private String 	status="";
	private String 	authcode="";
	private String 	rrno="";
	private String title="";
	
	
	private boolean misCardSale = true;
	
	/**
	 * CardSale chooses between the card and cash layouts. Both layouts must define every
	 * cardsalecustomdlg_ id that initUI looks up, or findViewById returns null.
	 */
	public CardSaleCustomDlg(Context context,String title,String status,String authcode,String RRNo, boolean CardSale) {
		super(context,R.style.styleCustDlg);
		this.status=status;
		this.authcode=authcode;
		this.rrno=RRNo;
		this.title=title;
		this.misCardSale=CardSale;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Setting content view.
		if(misCardSale){
			setContentView(R.layout.customcardsaledlg);
		}else{
			setContentView(R.layout.cashsaledlg);
		}
		
		// Together with the swallowed back key, this leaves OK as the only way to close the
		// dialog.
		setCanceledOnTouchOutside(false);
		
		// Initialization of UI components.
		initUI();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.cardsalecustomdlg_BTN_ok:
			/* On-click of OK button, dialog will be dismissed.*/
			this.dismiss();
			
			break;

		default:
			break;
		}
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes back, so the sale result stays visible until OK is pressed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Do not execute any code for back button of Dialog.
			
			return true;
	    }
		
	    return super.onKeyDown(keyCode, event);
	}
	
	private void initUI(){
		((TextView)this.findViewById(R.id.cardsalecustomdlg_LBL_title)).setText(title);
		
		// initialization and assignment of OK button.
		btnOk=(Button)this.findViewById(R.id.cardsalecustomdlg_BTN_ok);
		btnOk.setOnClickListener(this);
		
		TextView uilblstatus=(TextView)this.findViewById(R.id.cardsalecustomdlg_LBL_TxStatus);
		
		// Any case of "approved" shows green. status must not be null, or this call throws.
		if (status.toString().equalsIgnoreCase("approved")) {
			/* If status approved then it will set text color of lable to green*/
			uilblstatus.setTextColor(Color.rgb(0x00, 0xB0, 0x50));
		}else{
			/*If status is other than approved then  it will set text color of lable to red*/
			uilblstatus.setTextColor(Color.rgb(255, 0, 0));
		}
		uilblstatus.setText(status);
		
		/* Setting Authcode text*/
		((TextView)this.findViewById(R.id.cardsalecustomdlg_LBL_AuthNo)).setText(authcode);
		
		// Setting RRNo text.
		((TextView)this.findViewById(R.id.cardsalecustomdlg_LBL_RRNo)).setText(rrno);
	}
}
