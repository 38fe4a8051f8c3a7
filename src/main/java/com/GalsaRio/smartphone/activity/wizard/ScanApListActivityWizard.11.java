package com.GalsaRio.smartphone.activity.wizard;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.ScanResult;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.GalsaRio.smartphone.R;
import com.GalsaRio.smartphone.SmartphoneApplication;
import com.Jalvotro.smartphone.Constants;
import com.Jalvotro.smartphone.exception.ResponseException;
import com.Jalvotro.smartphone.pojo.BaseResponse;
import com.Jalvotro.smartphone.pojo.Camera;
import com.Jalvotro.smartphone.pojo.CameraStatus;
import com.Jalvotro.smartphone.service.CameraService;
import com.Jalvotro.smartphone.util.DataUtil;
import com.Jalvotro.smartphone.util.ItemUtil;
import com.Jalvotro.smartphone.util.Log;
import com.Jalvotro.smartphone.util.MyToast;
import com.Jalvotro.smartphone.util.SmartPhoneAsyncTask;
import com.Jalvotro.smartphone.util.WifiConnect;
import com.chicony.jalvotro.libraries.CameraComm;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

// Wi-Fi access point selection wizard: camera logout, the AP password dialog,
// cipher-type detection and camera status polling.
public class ScanApListActivityWizard extends Activity implements CameraComm.CameraCommEventListener, CameraComm.MessageLoggerListener{

	WifiConnect wifi;
    List<ScanResult> scanResult;

	
	private SmartPhoneAsyncTask<Void, Void, Object> mLogoutCameraTask;
	private Dialog dialog;
	private CameraService mCameraService;
    private BaseResponse mBaseResponse;

	
	//wizard		
	public static  String mwizard_connectApSsid = "";
	public static String mwizard_connectApPassword = "";
	private boolean bManualSelctWifiApFlag = false;

	private SmartphoneApplication mSmartphoneApplication;
		
	//handle camera status 
	private int cntGetCameraStatusFail = 0 ;

	private Timer timerLoading;

	private boolean loadCameraStatu;
	private CameraStatus mCameraStatus;


	/*
	 * LogoutCamera Task
	 */
	public void goLogoutCamera(Camera camera,final Dialog dialog){
    	mLogoutCameraTask = new SmartPhoneAsyncTask<Void, Void, Object>(ScanApListActivityWizard.this,false,false) {
			@Override
			protected Object doInBackground(Void params)
					throws ConnectionException, ResponseException,
					InvalidNetworkException {
				mBaseResponse = mCameraService.remoteControl(Constants.RemoteControlAction.LOGOUT, "");
				return mBaseResponse;
			}

			@Override
			protected boolean handleException(Exception ex) {
				dialog.cancel();
				return super.handleException(ex);
			}

			@Override
			protected void doOnSuccess(Object result) {
				dialog.cancel();
			    // Local session state is reset and the scan list opened only when the camera
			    // answers "OK". Any other status leaves everything as it was.
			    if(((BaseResponse)result).getResultStatus().equals("OK")){
					    mSmartphoneApplication.logout();
						mCameraService.resetHttpCount();
						SharedPreferences settings = getSharedPreferences("SETTING_INFO", 0);
						// FIRSTRUN is set to true so the first-run flow applies again after
						// logout.
						settings.edit().putBoolean("FIRSTRUN", true).commit();
						mSmartphoneApplication.stopBackgroundService();
						mCameraService.closeDatagramSocket();
						toScanListHandle();
			    }
			}
    	};
    	mLogoutCameraTask.execute();
	}		
	
	private void showWizardApPasswordDialog(final String mApSsid){
		Log.d("ModaLog","ScanApListActivityWizard, mApSsid:"+mApSsid);

		Locale.getDefault().getLanguage();
		dialog = new Dialog(this);
		Window dialogWindow = dialog.getWindow();
		android.view.WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			
		// The window feature has to be requested before setContentView, which comes next.
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A cipher of NOPASS, including an SSID absent from the scan list, selects the no-password
		// layout.
		if(checkWifiCipherType(mApSsid) == WifiConnect.WifiCipherType.WIFICIPHER_NOPASS){
		    dialog.setContentView(R.layout.item_wizard_ap_nopassword_dialog);
		}else{
            dialog.setContentView(R.layout.item_wizard_ap_password_dialog);
		}

		// Width 260dp, shifted 20dp down, converted to pixels for the current screen density.
		lp.width = (int)DataUtil.dip2px(this,260);
		lp.y = (int)DataUtil.dip2px(this,20);
		dialogWindow.setAttributes(lp);
		dialog.show();	
		TextView mtitle = (TextView)this.dialog.findViewById(R.id.item_message_dialog_title);
		mtitle.setText(mApSsid);
		Button cancel_btn	 = (Button)this.dialog.findViewById(R.id.item_message_dialog_cancel);
		Button ok_btn = (Button)this.dialog.findViewById(R.id.item_message_dialog_ok);
    	final EditText	password_input_et	=(EditText)this.dialog.findViewById(R.id.item_dialog_new_password);
    	password_input_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				 // Forces the soft keyboard open whenever the password field gains focus.
				 if (hasFocus)
				 {
					 dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE); 
				 } 
			}
		});

    	cancel_btn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

    	ok_btn.setOnClickListener(new View.OnClickListener() 
    	{

			@Override
			public void onClick(View v) 
		    {	    
				dialog.dismiss();
		   		// Created lazily so the setTimerTask calls below always have a timer.
		   		if(timerLoading == null) timerLoading = new Timer();
          	    //wizard
       	        mwizard_connectApSsid = mApSsid;
			    mwizard_connectApPassword = password_input_et.getText().toString();
				Log.d("ModaLog","ScanApListActivityWizard showWizardApPasswordDialog mwizard_connectApSsid:"+mwizard_connectApSsid);
				if(checkWifiCipherType(mApSsid)==WifiConnect.WifiCipherType.WIFICIPHER_WPA2||checkWifiCipherType(mApSsid)==WifiConnect.WifiCipherType.WIFICIPHER_WPA)
				{
					// Accepts only lengths 8 to 63. For example, 0, 7 and 64 show the length
					// toast, while 8 and 63 go on to connect.
					if( (password_input_et.getText().toString().length() < 8 &&  password_input_et.getText().toString().length() > 0) ||(password_input_et.getText().toString().length() == 0) || (password_input_et.getText().toString().length() > 63))
					{
						bManualSelctWifiApFlag = false;
			    		MyToast.makeText(ScanApListActivityWizard.this,getString(R.string.ID_PasswordLength8to63),Toast.LENGTH_LONG).show();
					}
					else
					{	
						// The timer tasks run and the manual-selection flag is set only once the
						// password has passed its check.
						setTimerTask(15,0);
						setTimerTask(16,40000);
						bManualSelctWifiApFlag = true;
						wifi.Connect(ScanApListActivityWizard.this, mApSsid, password_input_et.getText().toString(), checkWifiCipherType(mApSsid));
					}
					
				}
				else if(checkWifiCipherType(mApSsid)==WifiConnect.WifiCipherType.WIFICIPHER_WEP)
				{
					// Accepts only the standard WEP key lengths: 5 or 13 characters, or 10 or 26
					// hex digits. A length of 12, for example, is rejected with the
					// incorrect-password toast.
					if(password_input_et.getText().toString().length() != 5 && password_input_et.getText().toString().length() != 10 && password_input_et.getText().toString().length() != 13 && password_input_et.getText().toString().length() != 26)
					{
						bManualSelctWifiApFlag = false;
			    		MyToast.makeText(ScanApListActivityWizard.this,getString(R.string.ID_IncorrectPassword),Toast.LENGTH_LONG).show();
					}
					else
					{	
						setTimerTask(15,0);
						setTimerTask(16,40000);
						bManualSelctWifiApFlag = true;
				    	
						wifi.Connect(ScanApListActivityWizard.this, mApSsid, password_input_et.getText().toString(), checkWifiCipherType(mApSsid));
					}
				
				}
				else if(checkWifiCipherType(mApSsid)==WifiConnect.WifiCipherType.WIFICIPHER_NOPASS )
				{
					setTimerTask(15,0);
					setTimerTask(16,40000);
					bManualSelctWifiApFlag = true;
					
					wifi.Connect(ScanApListActivityWizard.this, mApSsid, "", checkWifiCipherType(mApSsid));
					
				}
				else
				{
					setTimerTask(15,0);
					setTimerTask(16,40000);
					bManualSelctWifiApFlag = true;
					
					wifi.Connect(ScanApListActivityWizard.this, mApSsid, password_input_et.getText().toString(), checkWifiCipherType(mApSsid));
					
				}
				
			}
		});
		// Consumes the back key, so the dialog closes only through the cancel or OK buttons.
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {         
	        @Override  
	        public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {  
	            Log.d("ModaLog","ScanApListActivityWizard, onKey:"+keyCode);
	            return keyCode==KeyEvent.KEYCODE_BACK?true:false;  
	        }  
	  
	     });

	}
	
	public void toPreviousActivityHandle() {
		Intent in = new Intent();
		in.setClass(ScanApListActivityWizard.this, WizardHomePageActivity.class);
		startActivity(in);
		finish();
	}

	public void toWizardSecondPageHandle() {
		Log.d("ModaLog", "ScanApListActivityWizard " + " toWizardSecondPageHandle !!" );
		Intent in = new Intent();
		// Tells the next wizard page which activity launched it.
		in.putExtra("FROM", "ScanApListActivityWizard.java");
		in.setClass(ScanApListActivityWizard.this, CameraCloudNScanListActivityWizard.class);
		startActivity(in);
		this.finish();
	}
	
	/**
	 * Picks the cipher from the first scan result whose SSID matches. WEP is tested before WPA2,
	 * and WPA2 before WPA, because "WPA" is also a substring of a WPA2 capabilities string. An
	 * SSID missing from scanResult falls through to NOPASS. Every call also stores the result in
	 * the application as the wizard cipher type. scanResult must be set before this runs.
	 */
	public WifiConnect.WifiCipherType checkWifiCipherType(String ssid){
		for(int i=0;i< scanResult.size();i++){
			if(ssid.equals(scanResult.get(i).SSID)){
				Log.d("ModaLog","ScanApListActivityWizard : checkWifiCipherType ssid:"+ssid+",scanResult.get("+i+"):"+scanResult.get(i));
				if(scanResult.get(i).capabilities.contains("WEP")){
					Log.d("ModaLog","ScanApListActivityWizard : checkWifiCipherType return WifiCipherType.WIFICIPHER_WEP");
					mSmartphoneApplication.setWizardApCipherType(WifiConnect.WifiCipherType.WIFICIPHER_WEP);
					return WifiConnect.WifiCipherType.WIFICIPHER_WEP;
				}
				else if(scanResult.get(i).capabilities.contains("WPA2")){
					Log.d("ModaLog","ScanApListActivityWizard : checkWifiCipherType return WifiCipherType.WIFICIPHER_WPA2");
					mSmartphoneApplication.setWizardApCipherType(WifiConnect.WifiCipherType.WIFICIPHER_WPA2);
					return WifiConnect.WifiCipherType.WIFICIPHER_WPA2;
				}
				else if(scanResult.get(i).capabilities.contains("WPA")){
					Log.d("ModaLog","ScanApListActivityWizard : checkWifiCipherType return WifiCipherType.WIFICIPHER_WPA");
					mSmartphoneApplication.setWizardApCipherType(WifiConnect.WifiCipherType.WIFICIPHER_WPA);
					return WifiConnect.WifiCipherType.WIFICIPHER_WPA;
				}
				else{
					Log.d("ModaLog","ScanApListActivityWizard : checkWifiCipherType return WifiCipherType.WIFICIPHER_NOPASS");
					mSmartphoneApplication.setWizardApCipherType(WifiConnect.WifiCipherType.WIFICIPHER_NOPASS);
					return WifiConnect.WifiCipherType.WIFICIPHER_NOPASS;
				}
			}
		}
		Log.d("ModaLog","ScanApListActivityWizard : checkWifiCipherType return WifiCipherType.WIFICIPHER_NOPASS");
		mSmartphoneApplication.setWizardApCipherType(WifiConnect.WifiCipherType.WIFICIPHER_NOPASS);
		return WifiConnect.WifiCipherType.WIFICIPHER_NOPASS;
	}

	/**
	 * loadCameraStatu works as an in-flight guard. The constructor cancels a new task while the
	 * flag is false, doInBackground clears it, and the success, exception and finish paths set it
	 * back to true.
	 */
	protected class GetCameraStatus extends SmartPhoneAsyncTask<Void, Void, CameraStatus> {

		public GetCameraStatus(Activity context) {
			super(context, false);
			if(!loadCameraStatu){
				cancel(true);
			}
		}

		@Override
		protected CameraStatus doInBackground(Void params) throws ConnectionException, ResponseException, InvalidNetworkException {
			loadCameraStatu = false;
			mCameraStatus = mCameraService.getCameraStatus();
			Log.d("ModaLog","CameraCloudNScanListActivityWizard mCameraStatus:"+mCameraStatus.getResultStatus());
			return mCameraStatus;
		}

		@Override
		protected boolean handleException(Exception ex) {
			loadCameraStatu = true;
			Log.e("ModaLog","CameraCloudNScanListActivityWizard" + " Exception ex:"+ex);
			if (ex instanceof ConnectionException) {
				ConnectionException ce = (ConnectionException) ex;
				Log.i("ModaLog","CameraStatus.handleException, ce status code: " + ce.getStatusCode() + " cntGetCameraStatusFail=" + cntGetCameraStatusFail);
				
				// The first 10 counted connection failures return without calling the base
				// handler. After that they fall through to super.handleException.
				if(cntGetCameraStatusFail < 10){
					loadCameraStatu = true;
					cntGetCameraStatusFail++;
					return false;
				}
			}else if (ex instanceof ResponseException) {
				ResponseException responseException = (ResponseException)ex;
				String errorCode = responseException.getErrorResponse().getErrorCode();
				// Error -10 shows the recording alert, and -7 returns silently. Neither reaches
				// the base handler.
				if(errorCode.equals("-10")){// camera is recording
					ItemUtil.showAlert(ScanApListActivityWizard.this, getString(R.string.ID_InRecording));
					return false;
				}
				if(errorCode.equals("-7")){
					return false;
				}
			}
			return super.handleException(ex);
		}

		@Override
		protected void onFinishHandle() {
			loadCameraStatu = true;
			super.onFinishHandle();
		}

		@Override
		protected void doOnSuccess(CameraStatus result) {
			loadCameraStatu = true;
		}
	}


}
