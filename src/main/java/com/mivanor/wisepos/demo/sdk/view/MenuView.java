/*
 * Shows a list of SDK demo options. Each tap checks whether a merchant reference id is stored,
 * then opens the matching screen, prints, or shows a login message. Options that need a card
 * reader first store their target Intent in the shared intent field and call
 * promptMerchantRelogin, which asks the merchant to continue or to log out. Continuing opens
 * showWisePadConnectionDlg, which saves the chosen paired Bluetooth device name in default shared
 * preferences and starts the stored Intent with autoconnect and check-card extras. Logging out
 * clears the stored reference id, session token and app cache, and a successful gateway screen
 * result restarts this activity.
 */
package com.mivanor.wisepos.demo.sdk.view;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.mivanor.wisepad.sdk.Print;
import com.mivanor.wisepos.demo.sdk.customviews.ListAdapter;
import com.mivanor.wisepos.demo.sdk.data.AppSharedPrefrences;
import com.mivanor.wisepos.demo.sdk.util.Constants;
import com.mivanor.wisepos.demo.sdk.view.cardpaymentactivity.LastTransactionActivity;
import com.mivanor.wisepos.demo.sdk.view.cardpaymentactivity.NFC.NFCCardActivity;
import com.mivanor.wisepos.demo.sdk.view.cardpaymentactivity.PaymentIntegrationTypeActivity;
import com.mivanor.wisepos.demo.sdk.view.cardpaymentactivity.VerificationActivity;
import com.mivanor.wisepos.demo.sdk.view.cashorbanksale.BankSaleView;
import com.mivanor.wisepos.demo.sdk.view.cashorbanksale.CashSaleView;
import com.mivanor.wisepos.demo.sdk.view.deviceinfo.DeviceInfoActivity;
import com.mivanor.wisepos.demo.sdk.view.history.HistorySummaryView;
import com.mivanor.wisepos.demo.sdk.view.preauthcompletion.PreauthCompletionActivity;
import com.socsi.smartposapi.printer.Align;
import com.socsi.smartposapi.printer.FontLattice;
import com.brileno.royalpos.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Set;

/**
 * MenuView display all the options which user can select.
 * user then provide specific details for that feature ex: provide amount and other details
 * for card sale
 * 
 */
public class MenuView extends BaseTitleActivity
{
	/**
	 * The screen chosen by the last list tap. The relogin prompt and the connection dialog's OK
	 * button read it later, so it must be set before promptMerchantRelogin is called; a null value
	 * stops the flow at the confirm step.
	 */
	Intent intent=null;
	/**
	 * Set each time the connection dialog opens, because the checkbox ids belong to that dialog's
	 * layout; the listeners and the OK handler share these fields.
	 */
	CheckBox chkLastKnownDevice;
	CheckBox chkSelectDevice;
	
	/**
	 * On OK its checked state is sent as the autoconnect extra, and chkCheckCard's state as
	 * checkcardAfterConnection.
	 */
	CheckBox chkAutoConnect;
	CheckBox chkCheckCard;
	

	
	/**
	 * Called when activity is first time invoked
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_menu);
		// initViews looks up views in the layout, so setContentView must run before it.
		initViews();		
	}
	
	/**
	 * Show all options which user can select
	 */
	private void initViews()
	{
		// Runtime permission checks apply only from Android 6.0 (API 23); earlier versions grant
		// the listed permissions at install time.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{			
			// Collects only the permissions not yet granted, so the system dialog never asks for
			// one already held; when both are held, no request is made.
			ArrayList<String> missingPermissions = new ArrayList<String>();
			int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);		
			if (permissionCheck != PackageManager.PERMISSION_GRANTED)
				missingPermissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
			
			int readPhoneState = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);				
			if (readPhoneState != PackageManager.PERMISSION_GRANTED)
				missingPermissions.add(Manifest.permission.READ_PHONE_STATE);
			
			// The request is asynchronous and the menu is built whatever the answer; 10001
			// identifies this request in the permission-result callback.
			if (!missingPermissions.isEmpty())
				ActivityCompat.requestPermissions(this,missingPermissions.toArray(new String[0]),10001);
		}
	

		ListView optionslst=(ListView) findViewById(R.id.menuview_LST_options);
		// contains options which can be selected from  menu
		String []optionlstdata={"Gateway Preferences","Login","Card Sale Trx","NFC","Preauth Sale Trx","Preauth Completion","Cash Sale Trx","Bank Sale Trx","Cash at pos","EMI","Void Trx","Verify Trx","History","Summary","Last Transaction Status","Change Password","Barcode Reader","Device Info","Print","Print Image"};
		// no need to display top banner here.
		RelativeLayout rltopbar=(RelativeLayout) findViewById(R.id.top_bar);
		rltopbar.setVisibility(View.GONE);
		((TextView)findViewById(R.id.topbar_LBL_heading)).setText("SDK List");
		
		// The click handler matches list positions, not labels, so reordering or inserting entries
		// in optionlstdata shifts every action; for example, index 18 is "Print" and index 19 is
		// "Print Image".
		MenuViewAdapter adapter=new MenuViewAdapter(this, optionlstdata);
		int[] colors = { 0, 0xFF0000FF, 0 }; // blue fading to transparent at both ends
		// The left-to-right gradient makes each one-pixel divider blue in the middle and
		// transparent at both edges.
		optionslst.setDivider(new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors));
		optionslst.setDividerHeight(1);
		optionslst.setAdapter(adapter);

		
		
		// Each branch tests position with its own if, and since the values differ at most one
		// branch runs for a tap.
		optionslst.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			/**
			 * Called when user select any options from list
			 */
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
			{
				// In case user not authenticated then every view will display authentication failure dialog
				  
				// Get environment and authenticate member. 
				if(position==0)
				{
					intent = new Intent(MenuView.this,GatewayEnvView.class);
					// Request code 0 ties this start to onActivityResult, which restarts the menu
					// when the gateway screen returns RESULT_OK.
					startActivityForResult(intent, 0);
				}
				if(position==1)
				{
					// A null intent makes the OK button in promptMerchantRelogin close without
					// opening the connection dialog, because Login has no screen to continue to.
					intent = null;
				}
				if(position==1)
				{
					// Not logged in shows an info dialog whose positive button only closes it;
					// logged in offers to keep the session or log out through
					// promptMerchantRelogin.
					if (!isMerchantAuthenticated()) 
					{
						Dialog dialog=Constants.showDialog(MenuView.this,"SDK List",getString(R.string.loginactivity_disclaimer_message),Constants.CUSTOM_DLG_TYPE.CUSTOM_DLG_TYPE_RETURN_DLG_INFO,"ok","no");	
						Button btnpositive=(Button) dialog.findViewById(R.id.customdlg_BTN_yes);
						btnpositive.setOnClickListener(new View.OnClickListener() 
						{
							@Override
							public void onClick(View v) 
							{
								dialog.dismiss();							
							}
						});
						dialog.show();					
					}
					else
					{
						promptMerchantRelogin();		
					}					
					
				}
				// card sale
				if(position==2)
				{

					if (!isMerchantAuthenticated()) 
					{
						Constants.showDialog(MenuView.this,"Card sale","you have to login first.");
					 
					}
					else
					{
						// The intent is set before the prompt because the prompt's OK handler
						// passes this same object on to the connection dialog.
						intent = new Intent(MenuView.this,PaymentIntegrationTypeActivity.class);
						promptMerchantRelogin();		
					}
				}
				
				if (position==3)
				{
					// NFC opens at once, with no login check and no connection dialog, and tells
					// the next screen not to check a card after connecting.
					intent = new Intent(MenuView.this,NFCCardActivity.class);
					intent.putExtra("checkcardAfterConnection",false);
					startActivity(intent);
					
				}
				// Preauth Sale Trx
				// Everything is same as card sale just after swiping card preauth api will be called, using
				// extra tag preauthsale. if value is true then preauth otherwise sale
				if(position==4)
				{
					// Follows the same route as card sale, but the preauthsale extra is added
					// first and stays on the Intent that later gets the connection extras.
					if (isMerchantAuthenticated()) 
					{
						intent = new Intent(MenuView.this,PaymentIntegrationTypeActivity.class);
						intent.putExtra("preauthsale",true);	// used later to identify preauth instead of sale	
						promptMerchantRelogin();		
					}
					else
					{
						Constants.showDialog(MenuView.this,"SDK List","you have to login first.");
					}	
				}
				
				// Preauth completion
				if (position==5)
				{
					if (isMerchantAuthenticated()) 
					{
						// Preauth completion also goes through the relogin prompt and the reader
						// connection dialog before its screen starts.
						intent = new Intent(MenuView.this,PreauthCompletionActivity.class);
						promptMerchantRelogin();	
					}
					else
					{
						Constants.showDialog(MenuView.this,"SDK List","you have to login first.");
					}
					
				}
				
				//Cash Sale Trx
				if(position==6)
				{
					if (isMerchantAuthenticated()) 
					{
						// Cash and bank sales start right after the login check and skip both the
						// relogin prompt and the reader connection dialog.
						intent = new Intent(MenuView.this,CashSaleView.class);
						startActivity(intent);
					}
					else
					{
						Constants.showDialog(MenuView.this,"SDK List","you have to login first.");
					}
				}
				
				// Bank Sale Trx
				if(position==7)
				{
					if (isMerchantAuthenticated()) 
					{
						intent = new Intent(MenuView.this,BankSaleView.class);
						startActivity(intent);
					}
					else
					{
						Constants.showDialog(MenuView.this,"SDK List","you have to login first.");
					}
				}
				
				// cash at pos
				if (position==8)
				{
					if (isMerchantAuthenticated()) 
					{
						intent = new Intent(MenuView.this,PaymentIntegrationTypeActivity.class);
						// Flags the payment screen for a sale with cash; like card sale, it goes
						// through the relogin prompt and then the connection dialog.
						intent.putExtra("salewithcash",true);
						promptMerchantRelogin();	
					}
					else
					{
						Constants.showDialog(MenuView.this,"SDK List","you have to login first.");
					}
						
				}
				
				// EMI
				if (position==9)
				{
					if (isMerchantAuthenticated()) 
					{
						intent = new Intent(MenuView.this,PaymentIntegrationTypeActivity.class);
						// Flags the payment screen for an EMI sale, using the same prompt and
						// connection route.
						intent.putExtra("emisale",true);
						promptMerchantRelogin();	
					}
					else
					{
						Constants.showDialog(MenuView.this,"SDK List","you have to login first.");
					}
						
				}
				
				// Void Transaction
				if(position==10)
				{
					if (!isMerchantAuthenticated()) 
					{
						Constants.showDialog(MenuView.this,"SDK List","you have to login first.");
					}
				}
				
				// Verification process
				if(position==11)
				{
					if(isMerchantAuthenticated())
					{
						// Verification opens directly once the merchant is logged in, with no
						// reader connection step.
						intent = new Intent(MenuView.this,VerificationActivity.class);
						startActivity(intent);
					}
					else
					{
						Constants.showDialog(MenuView.this,"SDK List","you have to login first.");
					}
					
				}
				// History
				if(position==12)
				{
					if(isMerchantAuthenticated())
					{
						intent = new Intent(MenuView.this,HistorySummaryView.class);
						// HistorySummaryView reads OptionsType to choose its mode: "History" here,
						// and "Summary" for the next option.
						intent.putExtra("OptionsType","History");
						startActivity(intent);
					}
					else
					{
						Constants.showDialog(MenuView.this,"SDK List","you have to login first.");
					}				
				}
				
				// Summary
				if(position==13)
				{
					if(isMerchantAuthenticated())
					{
						intent = new Intent(MenuView.this,HistorySummaryView.class);
						intent.putExtra("OptionsType","Summary");
						startActivity(intent);
					}
					else
					{
						Constants.showDialog(MenuView.this,"SDK List","you have to login first.");
					}					
				}
				
				// Last transaction status
				if(position==14)
				{
					if(isMerchantAuthenticated())
					{
						intent = new Intent(MenuView.this,LastTransactionActivity.class);
						startActivity(intent);
					}
					else
					{
						Constants.showDialog(MenuView.this,"SDK List","you have to login first. .");
					}					
				}
				
				// Change Password
				if(position==15)
				{
					if(!isMerchantAuthenticated())
					{
						Constants.showDialog(MenuView.this,"SDK List","you have to login first.");
					}
				}
				
				if(position==17)
				{
					// This local variable shadows the intent field, so starting Device Info leaves
					// the stored target unchanged.
					Intent intent = new Intent(MenuView.this,DeviceInfoActivity.class);
					startActivity(intent);
				}
				if (position == 18) {
					// Prints a fixed sample: a centered title at the FORTY_EIGHT lattice, then
					// left-aligned labels at THIRTY_TWO, all bold and underlined; each argument
					// goes straight to the SDK's Print class in call order.
					Print.StartPrinting("TITLE <br>",FontLattice.FORTY_EIGHT, true,Align.CENTER,true);
					Print.StartPrinting("LAST NAME<br>",FontLattice.THIRTY_TWO, true,Align.LEFT,true);
					Print.StartPrinting("ENTRY TIME<br>",FontLattice.THIRTY_TWO, true,Align.LEFT,true);
					Print.StartPrinting("TICKET NO<br>",FontLattice.THIRTY_TWO, true,Align.LEFT,true);
					Print.StartPrinting();
					Print.StartPrinting();
					Print.StartPrinting("TICKET NO<br>",FontLattice.THIRTY_TWO, true,Align.LEFT,true);
					Print.StartPrinting("TICKET NO<br>",FontLattice.THIRTY_TWO, true,Align.LEFT,true);
					Print.StartPrinting("TICKET NO<br>",FontLattice.THIRTY_TWO, true,Align.LEFT,true);
					Print.StartPrinting();
					Print.StartPrinting();
					Print.StartPrinting();
				}
				if (position == 19) {
					new PrintDemo();
				}
				
			}
		});
		
		
	}
	
	 
	
	
	/**
	 * Check if merchant is logged in or not, merchant authentication.
	 * @return	if member is authenticated or not
	 */	
	public boolean isMerchantAuthenticated()
	{
		// Logged in means the stored reference id is non-empty; the session token is not checked.
		// Logging out sets this id to "", so every later check returns false.
		boolean retVal=false;
		if(AppSharedPrefrences.getAppSharedPrefrencesInstace().getReferenceId().length()!=0 && AppSharedPrefrences.getAppSharedPrefrencesInstace().getReferenceId().length()!=0)
			retVal=true;
		return retVal;	
	}
	
	
	/**
	 * Shows an ok/no confirmation. OK opens the reader connection dialog only when a target intent
	 * was stored; "no" logs out locally by clearing the cache and stored credentials, after which
	 * each login-gated option shows only the login message.
	 */
	public void promptMerchantRelogin()
	{
		Dialog dialog=Constants.showDialog(this,"SDK List","Merchant authenticated, please select \"ok\" to continue or \"no\" to relogin again.",Constants.CUSTOM_DLG_TYPE.CUSTOM_DLG_TYPE_RETURN_DLG_CONFIRMATION,"ok","no");	
		Button btnpositive=(Button) dialog.findViewById(R.id.customdlg_BTN_yes);
		btnpositive.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				dialog.dismiss();
				if (intent != null)
					showWisePadConnectionDlg();
			}
		});
		
		Button btnNegative=(Button) dialog.findViewById(R.id.customdlg_BTN_no);
		btnNegative.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				clearDeviceCache();
				AppSharedPrefrences.getAppSharedPrefrencesInstace().setReferenceId("");
				AppSharedPrefrences.getAppSharedPrefrencesInstace().setSessionToken("");
				dialog.dismiss();
			}
		});
		dialog.show();	
	}
	
	/**
	 * Show wisepad options like select last known device in case you don't want to select anything then check box for that option, 
	 * in case you want to connect remote device then you want to select connect option
	 * wisepad will be auto connected , after connection you can perform some option as well like, check card etc
	 */
	public void showWisePadConnectionDlg()
	{
		// The checkbox lookups must go through this dialog, because these ids exist in its layout
		// and not in the activity's.
		Dialog dialog=Constants.showWisepadConnectionDialog(this,"Wisepos Settings");
		chkLastKnownDevice=(CheckBox) dialog.findViewById(R.id.customwisepadconnection_CHK_remembereddevcie);
		chkSelectDevice=(CheckBox) dialog.findViewById(R.id.customwisepadconnection_CHK_selectdevice);
		
		chkAutoConnect=(CheckBox) dialog.findViewById(R.id.customwisepadconnection_CHK_autoconnect);
		chkCheckCard=(CheckBox) dialog.findViewById(R.id.customwisepadconnection_CHK_checkcard);
		
		
		// check by default
		chkAutoConnect.setChecked(true);
		chkCheckCard.setChecked(true);
		
		// read last connected device
		SharedPreferences preference=PreferenceManager.getDefaultSharedPreferences(this);
		// An empty stored name means no device is remembered; the remembered checkbox then stays
		// unchecked and its label shows the placeholder text.
		String lastDeviceName=preference.getString("mswipeLastConnectedDeviceClassName", "");
		
		if(lastDeviceName.length()>0)
		{
			chkLastKnownDevice.setChecked(true);
			((TextView) dialog.findViewById(R.id.customwisepadconnection_LBL_remembereddevcie)).setText(lastDeviceName);
		}
		else
		{
			((TextView) dialog.findViewById(R.id.customwisepadconnection_LBL_remembereddevcie)).setText("No device selected");
		}
			
		((TextView) dialog.findViewById(R.id.customwisepadconnection_LBL_selecteddevice)).setText("No device selected");
		
		// Each listener sets the other box to the opposite state, so after any user change exactly
		// one of the two is checked. The nested call returns without further changes, because the
		// state it sets already holds.
		chkLastKnownDevice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if(isChecked==true)
					chkSelectDevice.setChecked(false);
				else
					chkSelectDevice.setChecked(true);
					
			}
		});
		
		chkSelectDevice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if(isChecked==true)
					chkLastKnownDevice.setChecked(false);
				else
					chkLastKnownDevice.setChecked(true);			
			}
		});

		Button btnOK =(Button) dialog.findViewById(R.id.customwisepadconnection_BTN_ok);		
		btnOK.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
				
				SharedPreferences preference=PreferenceManager.getDefaultSharedPreferences(MenuView.this);
				// Both boxes are unchecked only when the dialog opened with no remembered device
				// and the user never changed either box; the stored name is then cleared.
				if(chkLastKnownDevice.isChecked()==false && chkSelectDevice.isChecked()==false)
				{
					// erase if we have any device name in remember device case
					preference.edit().putString("mswipeLastConnectedDeviceClassName", "").commit(); 
				}
				else if(chkLastKnownDevice.isChecked()==true)
				{
					// The placeholder label is never saved as a device name, so an empty value is
					// stored in its place.
					String deviceName=((TextView)dialog.findViewById(R.id.customwisepadconnection_LBL_remembereddevcie)).getText().toString();
					
					if(deviceName.startsWith("No device selected"))
					{
						// save empty name
						preference.edit().putString("mswipeLastConnectedDeviceClassName", "").commit();
					}
					else
						preference.edit().putString("mswipeLastConnectedDeviceClassName", deviceName).commit();
					// save name
				}
				else if(chkSelectDevice.isChecked()==true)
				{
					// Saves the name picked from the paired list, so the next dialog offers it as
					// the remembered device.
					String deviceName=((TextView)dialog.findViewById(R.id.customwisepadconnection_LBL_selecteddevice)).getText().toString();
					
					if(deviceName.startsWith("No device selected"))
					{
						// save empty name
						preference.edit().putString("mswipeLastConnectedDeviceClassName", "").commit();
					}
					else
						preference.edit().putString("mswipeLastConnectedDeviceClassName", deviceName).commit();
				}
				
				// The extras go onto the intent stored by the menu tap. promptMerchantRelogin
				// opens this dialog only when that intent is non-null.
				intent.putExtra("autoconnect",chkAutoConnect.isChecked());	
				intent.putExtra("checkcardAfterConnection",chkCheckCard.isChecked());
				startActivity(intent);
			}
		});
		
		
		
		final Button btnSelectDevice =(Button) dialog.findViewById(R.id.customwisepadconnection_BTN_selectdevice);
		
		btnSelectDevice.setOnClickListener(new View.OnClickListener() 
		{	
			@Override
			public void onClick(View v)
			{
				//  select any device first, then connect    				
				final Dialog devcieDialog= Constants.showAppCustomDialog(MenuView.this, "Select paired devices");				
				// Get all paired devcies
				Set<BluetoothDevice> pairedDevices = BluetoothAdapter.getDefaultAdapter().getBondedDevices(); 
				 	
				// Rebuilt on every press from the currently paired devices only, with no discovery
				// scan. The row handler indexes this list by position, so it must keep the
				// adapter's order.
				pairedDevcieNameList=new ArrayList<String>();
				for(BluetoothDevice device:pairedDevices)
				{
					pairedDevcieNameList.add(device.getName());	// add name to show in list view dialog								
				}				
							
				final ListView lstApps=(ListView) devcieDialog.findViewById(R.id.customapplicationdlg_LST_applications);
				ListAdapter adapter=new ListAdapter(MenuView.this,pairedDevcieNameList);					
				lstApps.setAdapter(adapter);					
				
				lstApps.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{
					public void onItemClick(AdapterView<?> arg0,View arg1, int position, long arg3)
					{						
						((TextView)dialog.findViewById(R.id.customwisepadconnection_LBL_selecteddevice)).setText(pairedDevcieNameList.get(position));
						
						// Setting both boxes here makes the picked device the one saved on OK,
						// whatever was checked before.
						chkLastKnownDevice.setChecked(false);
						chkSelectDevice.setChecked(true);
						devcieDialog.dismiss();						
					}
				});									
			
				devcieDialog.findViewById(R.id.customapplicationdlg_BTN_cancel).setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						devcieDialog.dismiss();
					}
				});				
				devcieDialog.show();		    		
				
				
			}
		});
			
		dialog.show();
	}
	/**
	 * Paired device names for the picker, shared with its row-click handler.
	 */
	ArrayList<String> pairedDevcieNameList;
	/******************************************************************************************************************************************/
	/* Adapter for the menu options list */
	/******************************************************************************************************************************************/
	public class MenuViewAdapter extends BaseAdapter
	{
		Context context;
		String []listData=null;
		
		public MenuViewAdapter(Context context,String []listdata)
		{
			this.listData=listdata;
			this.context=context;
		}
		
		@Override
		public int getCount() 
		{
			// The row count is the label array's length, so each option in optionlstdata gets one
			// row.
			return listData.length;
		}
 
		@Override
		public Object getItem(int position)
		{
			// getItem and getItemId return fixed values, because the menu click handler uses only
			// the position.
			return null;
		}
 
		@Override
		public long getItemId(int position) 
		{
			return 0;
		}
 
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			// A recycled row is reused and only its text is rewritten; a new row is inflated only
			// when none is given.
			if(convertView==null)
				convertView=LayoutInflater.from(context).inflate(R.layout.view_menulstitem,null);	 					
			((TextView)convertView.findViewById(R.id.menuview_lsttext)).setText(listData[position]);
			return convertView;	
		}		
	}	
 
	/**
	 * Logs out locally: emptying the reference id makes isMerchantAuthenticated false. It then
	 * deletes the app cache directory.
	 */
	public void clearDeviceCache()
	{
		AppSharedPrefrences.getAppSharedPrefrencesInstace().setReferenceId("");
		AppSharedPrefrences.getAppSharedPrefrencesInstace().setSessionToken("");
		deleteCache(MenuView.this);
	}
	
	public static void deleteCache(Context context)
	{
	    // Any exception during deletion is swallowed, so logout still finishes if removing the
	    // cache fails.
	    try 
	    {
	        File dir = context.getCacheDir();
	        if (dir != null && dir.isDirectory()) 
	            deleteDir(dir);
	    } 
	    catch (Exception e)
	    {
	    	
	    }
	}

	/**
	 * Deletes depth-first, removing children before their directory, because File.delete fails on
	 * a non-empty directory. It stops at the first child that cannot be deleted and returns false,
	 * leaving the rest; a plain file is deleted directly, and null or a missing path returns
	 * false.
	 */
	public static boolean deleteDir(File dir)
	{
	    if (dir != null && dir.isDirectory())
	    {
	        String[] children = dir.list();
	        for (int i = 0; i < children.length; i++) 
	        {
	            boolean success = deleteDir(new File(dir, children[i]));
	            if (!success) 
	            {
	                return false;
	            }
	        }
	        return dir.delete();
	    }
	    else if (dir != null && dir.isFile())
	        return dir.delete();
	    else
	        return false;
	    
	}
	
	/**
	 * Create an options menu 
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.loginview, menu);
		// Returning true shows the inflated menu.
		return true;
	}
	
	/**
	 * Called when user select any option from options menu , i.e Help/Exit etc
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		switch (item.getItemId()) 
		{
		    case R.id.loginview_Help:
		        // Help action
		        HelpView helpview=new HelpView(MenuView.this);
		        helpview.show();
		        break;
		    case R.id.loginview_exit:
		        // Exit action
		        finish();
		        break;
		}
		// After Help or Exit is handled, the item still goes to the superclass, and its return
		// value is returned.
		return super.onOptionsItemSelected(item);
	}
	
	/** * Called when system back button is pressed
	 */
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}
	/**
	 * Process the result which is returned by the calling activity
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 is the gateway preferences screen. On success the menu finishes and
		// starts a fresh copy with the same launch intent, which rebuilds the list and repeats the
		// permission checks.
		if(requestCode==0)
		{
			if(resultCode==RESULT_OK)
			{
				finish();
				startActivity(getIntent());
			}
		}
		else if(requestCode==CHANGE_PASSWORD)
		{
			// A successful password change logs out locally, so the merchant must log in again.
			if(resultCode==RESULT_OK)
				clearDeviceCache();
		}
	}

	/**
	 * Request code matched in onActivityResult; it only needs to differ from 0, the gateway
	 * screen's request code.
	 */
	private final int CHANGE_PASSWORD=1011;
	


	private int BLUETOOTH_CODE=2002;
	private int BLUETOOTH_CODE_ADMIN=2003;
	private int ACCESS_FINE_LOCATION_CODE=2004;
	
	
	
}
