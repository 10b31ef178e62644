/*
 * Non-cancelable dialog that shows one message: the constructor stores the text, and onCreate
 * inflates progressdlg and puts the text in its title view.
 */
package com.mivanor.wisepos.demo.sdk.customviews;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.brileno.royalpos.R;

public class CustomProgressDialog extends Dialog{
	private String Message="";
	
	public CustomProgressDialog(Context context,String message) {
		super(context,R.style.styleCustDlg);
		Message=message;
		
		setTitle("");
		// The back key and taps outside cannot close it, so the caller must call dismiss().
		setCancelable(false);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Setting content view.
		setContentView(R.layout.progressdlg);
		
		// Setting of message.
		((TextView)findViewById(R.id.progressdlg_TXT_title)).setText(Message);
	}
	
}
