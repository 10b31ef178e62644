/*
 * Shows a four-row menu of payment kinds and, when a row is tapped, opens one of two payment
 * screens with a boolean extra that names the chosen kind. initViews reads the autoconnect,
 * checkcardAfterConnection and integrationType extras from the launching intent once. The click
 * listener forwards the two connection flags unchanged and uses integrationType to pick the
 * activity-based or the SDK-based screen. The inner MenuViewAdapter builds one row per label, so a
 * row's position is the same index the listener branches on.
 */
package com.mivanor.wisepos.demo.sdk.view.cardpaymentactivity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivanor.wisepos.demo.sdk.view.BaseTitleActivity;
import com.mivanor.wisepos.demo.sdk.view.cardpaymentactivity.cardsaleactivityintegration.PaymentActivityTypeIntegration;
import com.mivanor.wisepos.demo.sdk.view.cardpaymentactivity.cardsalesdkintegration.PaymentSDKTypeIntegration;
import com.brileno.royalpos.R;

public class SelectPaymentActivity extends BaseTitleActivity {

	/**
	 * Holds the intent most recently built by the click listener; each tap replaces it before the
	 * next screen is started.
	 */
	Intent intent = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		// The layout must be set before initViews, because initViews looks up views by id in it.
		setContentView(R.layout.view_menu);
		
		initViews();
	}
	
	private void initViews(){
		// getBoolean returns false when a key is absent, but getExtras is dereferenced directly,
		// so the launching intent must carry extras.
		boolean autoConnect=getIntent().getExtras().getBoolean("autoconnect");
		boolean checkcardAfterConnection=getIntent().getExtras().getBoolean("checkcardAfterConnection");
		// integrationType must be present, since equalsIgnoreCase is called on it; any value other
		// than "activityIntegration" (case ignored) routes to the SDK-based screen.
		final String integrationType = getIntent().getStringExtra("integrationType");
		
		ListView lstItems=(ListView)findViewById(R.id.menuview_LST_options);
		// Array order fixes the extra sent per index: 0 cardsale, 1 preauthsale, 2 salewithcash, 3
		// emisale; reordering labels changes which flag a row sends.
		final String listItems[]={"Credit/Debit Sale","Preauth Sale","Cash @ POS","Emi Sale"};
		
		
		RelativeLayout topbarLayout=(RelativeLayout)findViewById(R.id.top_bar);
		// With the bar gone, the heading text set below stays hidden unless the bar is made
		// visible again.
		topbarLayout.setVisibility(View.GONE);
		
		TextView txtview=(TextView) findViewById(R.id.topbar_LBL_heading);
		txtview.setText("SDK List");
		
		MenuViewAdapter arrayAdapter=new MenuViewAdapter(this, listItems);	
		// Transparent, blue, transparent across the width, so each one-pixel divider fades in
		// toward the middle and out at both edges.
		int[] colors = {0, 0xFF0000FF, 0};
		lstItems.setDivider(new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors));
		lstItems.setDividerHeight(1);
		lstItems.setAdapter(arrayAdapter);
		
		lstItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> adapterview, final View view, final int index, long id) {
				
				// Branches differ only in the boolean key; e.g. tapping "Cash @ POS" (index 2)
				// with integrationType "activityIntegration" starts PaymentActivityTypeIntegration
				// with salewithcash=true plus both connection flags, and an index outside 0–3
				// starts nothing.
				if(index==0){
					if (integrationType.equalsIgnoreCase("activityIntegration")) {
						intent = new Intent(SelectPaymentActivity.this,PaymentActivityTypeIntegration.class);
						intent.putExtra("cardsale", true);
						intent.putExtra("autoconnect",autoConnect);
						intent.putExtra("checkcardAfterConnection",checkcardAfterConnection);
						startActivity(intent);
					}else{
						intent = new Intent(SelectPaymentActivity.this,PaymentSDKTypeIntegration.class);
						intent.putExtra("cardsale", true);
						intent.putExtra("autoconnect",autoConnect);
						intent.putExtra("checkcardAfterConnection",checkcardAfterConnection);
						startActivity(intent);
					}
					
				}
				if(index==1){
					if (integrationType.equalsIgnoreCase("activityIntegration")) {
						intent =new Intent(SelectPaymentActivity.this, PaymentActivityTypeIntegration.class);
						intent.putExtra("preauthsale", true);
						intent.putExtra("autoconnect",autoConnect);
						intent.putExtra("checkcardAfterConnection",checkcardAfterConnection);
						startActivity(intent);
					}else{
						intent =new Intent(SelectPaymentActivity.this, PaymentSDKTypeIntegration.class);
						intent.putExtra("preauthsale", true);
						intent.putExtra("autoconnect",autoConnect);
						intent.putExtra("checkcardAfterConnection",checkcardAfterConnection);
						startActivity(intent);
					}
				}
				if(index==2){
					if (integrationType.equalsIgnoreCase("activityIntegration")) {
						intent =new Intent(SelectPaymentActivity.this, PaymentActivityTypeIntegration.class);
						intent.putExtra("salewithcash", true);
						intent.putExtra("autoconnect",autoConnect);
						intent.putExtra("checkcardAfterConnection",checkcardAfterConnection);
						startActivity(intent);
					}else{
						intent =new Intent(SelectPaymentActivity.this, PaymentSDKTypeIntegration.class);
						intent.putExtra("salewithcash", true);
						intent.putExtra("autoconnect",autoConnect);
						intent.putExtra("checkcardAfterConnection",checkcardAfterConnection);
						startActivity(intent);
					}
				}
				if(index==3){
					if (integrationType.equalsIgnoreCase("activityIntegration")) {
						intent =new Intent(SelectPaymentActivity.this, PaymentActivityTypeIntegration.class);
						intent.putExtra("emisale", true);
						intent.putExtra("autoconnect",autoConnect);
						intent.putExtra("checkcardAfterConnection",checkcardAfterConnection);
						startActivity(intent);
					}else{
						intent =new Intent(SelectPaymentActivity.this, PaymentSDKTypeIntegration.class);
						intent.putExtra("emisale", true);
						intent.putExtra("autoconnect",autoConnect);
						intent.putExtra("checkcardAfterConnection",checkcardAfterConnection);
						startActivity(intent);
					}
				}
									
			}
		});
		
	}
	
	/**
	 * Defers to the default behaviour, which finishes this screen and returns to the previous one.
	 */
	public void onBackPressed() {
		super.onBackPressed();
	};

	/**
	 * getItem returns null and getItemId returns 0, so the label for a row is reached only through
	 * its position, which is also what the click listener uses.
	 */
	public  class MenuViewAdapter extends BaseAdapter{
		
		String[] listData=null;
		Context context=null;

		public MenuViewAdapter(Context context,String[] items){
			
			listData=items;
			this.context=context;
		}

		@Override
		public int getCount() {
			return listData.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			// A recycled row is reused as is and only its text is reset; a new row is inflated
			// only when none is offered.
			if(convertView==null){
				LayoutInflater layoutinflater=LayoutInflater.from(context);
				convertView=layoutinflater.inflate(R.layout.view_menulstitem, null);	
			}
			
			// position runs from 0 to getCount() - 1, so it always indexes within listData.
			String strValue=listData[position];
			TextView textView=(TextView)convertView.findViewById(R.id.menuview_lsttext);
			textView.setText(strValue);
			
			return convertView;
		}
		
	}

}
