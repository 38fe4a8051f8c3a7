/*
 * Shows the first page of a setup wizard with Next and Back buttons. Next opens the access-point
 * scan page of the wizard. Back, and the hardware back key, open the camera list screen instead.
 * Each of these moves finishes this activity. exitHandle builds a confirm dialog whose OK button
 * ends the activity, sends the user to the home screen and exits the process.
 */
package com.GalsaRio.smartphone.activity.wizard;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.GalsaRio.smartphone.R;
import com.GalsaRio.smartphone.SmartphoneApplication;
import com.GalsaRio.smartphone.activity.cameraList.CameraCloudNScanListActivity;
import com.Jalvotro.smartphone.util.DataUtil;

import java.util.Locale;

public class WizardHomePageActivity extends Activity {
	private Intent intent;
	private Dialog dialog;
	private SmartphoneApplication mSmartphoneApplication;
	private Button mWizardHomepageNextButton;
	private Button mWizardHomepageBackButton;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_wizard_first_page);
		mSmartphoneApplication = (SmartphoneApplication) getApplication();
		// setUpView must run before the listeners are attached, because it assigns both button
		// fields; without it the setOnClickListener calls would throw NullPointerException.
		setUpView();
		mWizardHomepageNextButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				toWizardScanApListPageHandle();
			}
		});
		mWizardHomepageBackButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				toPreviousActivityHandle();
			}
		});
	}
	
	
	private void setUpView(){
		intent = new Intent();
		mWizardHomepageNextButton = ((Button) findViewById(R.id.wizard_homepage_next_btn));
		mWizardHomepageBackButton = ((Button) findViewById(R.id.wizard_homepage_back_btn));
	}
	
	
	
	

	public void toWizardScanApListPageHandle(){
		Intent in = new Intent();
		// Tags the launch with this page's name under the "FROM" key, for the started screen to
		// read.
		in.putExtra( "FROM" , "WizardHomePageActivity.java" );
		in.setClass(WizardHomePageActivity.this, ScanApListActivityWizard.class);
		startActivity(in);
		// Finishing removes this page from the back stack, so backing out of the scan page does
		// not return here.
		finish();
	}
	
	/**
	 * Follows the same pattern as toWizardScanApListPageHandle, but its target is the wizard's
	 * camera-list page.
	 */
	public void toWizardSecondPageHandle(){
		Intent in = new Intent();
		in.putExtra( "FROM" , "WizardHomePageActivity.java" );
		in.setClass(WizardHomePageActivity.this, CameraCloudNScanListActivityWizard.class);
		startActivity(in);
		finish();
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean rst;
		if(keyCode == KeyEvent.KEYCODE_BACK)// 返回键
        {	  
			// Returns false without calling super, so the default back handling in this method is
			// bypassed; toPreviousActivityHandle does the navigation and finishes this page.
			rst = false;
			toPreviousActivityHandle();
        }
		else
		{
			rst = super.onKeyDown(keyCode, event);
		}
        return rst;
    }
	
	private void exitHandle()
	{
		String appName = mSmartphoneApplication.getAppName();
		Locale.getDefault().getLanguage();
		dialog = new Dialog(WizardHomePageActivity.this);
		Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        
		// Fills the app name into the format specifier of the localized exit prompt.
		String message1 = String.format( getString( R.string.ID_AskExitNoteWiFiSetup ) , appName );		
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.item_message_dialog);
    	
    	// Converts 280 dp and 20 dp to pixels, so the dialog's width and vertical offset scale
    	// with screen density; setAttributes applies both values.
    	lp.width = (int) DataUtil.dip2px(this, 280);
    	lp.y = (int) DataUtil.dip2px(this, 20);
    	dialogWindow.setAttributes(lp);
		// Touches outside the dialog do not close it; the two buttons dismiss it instead.
		dialog.setCancelable(false);
		dialog.show();
		TextView text2 = (TextView) dialog.findViewById(R.id.item_message_dialog_title);
		TextView text3 = (TextView) dialog.findViewById(R.id.item_message_dialog_text);
		text3.setText(message1);
		Button cancelBtn = (Button) dialog.findViewById(R.id.item_message_dialog_cancel);
		Button okBtn = (Button) dialog.findViewById(R.id.item_message_dialog_ok);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				WizardHomePageActivity.this.finish();
				// Launches the home screen after finishing the activity, and System.exit then ends
				// the whole process.
				Intent startMain = new Intent(Intent.ACTION_MAIN);
				startMain.addCategory(Intent.CATEGORY_HOME);
				startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(startMain);
				System.exit(0);
					
				
			}
		});
		
		// swallow the back key while the dialog is shown
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
				return keyCode == KeyEvent.KEYCODE_BACK;
			}
		});
	}
	
	public void toPreviousActivityHandle(){
		Intent in = new Intent();
		// Always targets the camera list, whichever screen opened the wizard.
		in.setClass(WizardHomePageActivity.this, CameraCloudNScanListActivity.class);
		startActivity(in);
		finish();
	}
}
