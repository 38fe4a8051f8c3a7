package com.GalsaRio.smartphone.activity.setup;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.GalsaRio.smartphone.R;
import com.GalsaRio.smartphone.SmartphoneApplication;
import com.GalsaRio.smartphone.activity.PhoneMainActivity;
import com.GalsaRio.smartphone.activity.SmartphoneActivity;
import com.GalsaRio.smartphone.activity.cameraList.CameraCloudNScanListActivity;
import com.Jalvotro.smartphone.Constants;
import com.Jalvotro.smartphone.exception.ResponseException;
import com.Jalvotro.smartphone.pojo.BaseResponse;
import com.Jalvotro.smartphone.pojo.Camera;
import com.Jalvotro.smartphone.service.CameraService;
import com.Jalvotro.smartphone.util.DataUtil;
import com.Jalvotro.smartphone.util.ItemUtil;
import com.Jalvotro.smartphone.util.Log;
import com.Jalvotro.smartphone.util.MyToast;
import com.Jalvotro.smartphone.util.SmartPhoneAsyncTask;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class SetupAllActivity extends SmartphoneActivity{

	/**
	 * Sends the remote control command, then logs out and leaves the screen. The callbacks branch
	 * on the field mAction and not on the action argument, so callers must set mAction to the same
	 * value before calling, as exitHandle does.
	 */
	private void remoteControl(final Constants.RemoteControlAction action) {

		mCameraremote = new SmartPhoneAsyncTask<Void, Void, BaseResponse>(
				this, true) {

			@Override
			protected BaseResponse doInBackground(Void params)
					throws ConnectionException, ResponseException,
					InvalidNetworkException {

				Log.e("ModaLog","SetupAllActivity remoteControl mAction:"+ mAction+",isBack2CameraScan:"+isBack2CameraScan);
				mBaseResponse = mCameraService.remoteControl(action, "");
				
				// Both branches reset the password flag, stop polling and show the progress UI.
				// The first branch runs for a camera-scan return whatever the password flag holds.
				if (isBack2CameraScan && mAction.equals(Constants.RemoteControlAction.LOGOUT)) {	
					if (mSmartphoneApplication.getFirstSetPasswordFalg()) { 
						mSmartphoneApplication.setFirstSetPasswordFalg(false);
					}
					
					if (timer != null) {
						timer.cancel();
						timer = null;
					}
					
					showConstantLoadProgressUI(20);  

				}else
				if (mSmartphoneApplication.getFirstSetPasswordFalg() && mAction.equals(Constants.RemoteControlAction.LOGOUT)) {	
						mSmartphoneApplication.setFirstSetPasswordFalg(false);	
						
						if (timer != null) {
							timer.cancel();
							timer = null;
						}
					   showConstantLoadProgressUI(20);  
				}

				return mBaseResponse;
			}
			
			@Override
			protected boolean handleException(Exception ex) {
				Log.i("ModaLog", "debuglog:remoteControl handleException mAction="+mAction);	
				if (mAction.equals(Constants.RemoteControlAction.LOGOUT)) {

					if (toCameraCloudNScanListActivityflag) {
						toCameraCloudNScanListActivityflag = false;
						mSmartphoneApplication.logout();
						mCameraService.resetHttpCount();

						SharedPreferences settings = getSharedPreferences("SETTING_INFO",
								MODE_PRIVATE);
						settings.edit().putBoolean("FIRSTRUN", true).commit();
						mSmartphoneApplication.stopBackgroundService();
						mCameraService.closeDatagramSocket();
						if (mSmartphoneApplication.getCurrentMode().equals(
								"DIRECT")) {
							CameraCloudNScanListActivity.exitConnectOrigAP();
						}
						Intent in = new Intent();
						in.setClass(SetupAllActivity.this,
								CameraCloudNScanListActivity.class);
						// The list screen is started from mPhoneMainActivity, then both activities
						// are finished, so back does not return to setup.
						in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						mPhoneMainActivity.startActivity(in);
						finish();
						mPhoneMainActivity.finish();
						
					} else {

						mSmartphoneApplication.logout();
						mCameraService.resetHttpCount();

						SharedPreferences settings = getSharedPreferences("SETTING_INFO",
								MODE_PRIVATE);
						settings.edit().putBoolean("FIRSTRUN", true).commit();
						mSmartphoneApplication.stopBackgroundService();
						mCameraService.closeDatagramSocket();
						finish();

						if (mSmartphoneApplication.getCurrentMode().equals(
								"DIRECT")) {
							CameraCloudNScanListActivity.exitConnectOrigAP();
						}
						Intent startMain = new Intent(Intent.ACTION_MAIN);
						startMain.addCategory(Intent.CATEGORY_HOME);
						startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(startMain);
						// System.exit ends the process right after the home intent is sent, so
						// nothing queued after this line runs.
						System.exit(0);
						
					}
				}

				// For LOGOUT, the local logout and exit run even when the remote call failed, so
				// the user is never stuck on this screen.
				return super.handleException(ex);
			}

			@Override
			protected void doOnSuccess(BaseResponse result) {
				Log.i("ModaLog", "debuglog:remoteControl doOnSuccess result="+result.getResultStatus()+" mAction="+mAction);
				// Only an "OK" status acts. Any other status leaves the screen and the session
				// unchanged.
				if (result.getResultStatus().equals("OK")) {
	
					if (mAction.equals(Constants.RemoteControlAction.LOGOUT)) {
						if (toCameraCloudNScanListActivityflag) {
							toCameraCloudNScanListActivityflag = false;
							mSmartphoneApplication.logout();
							mCameraService.resetHttpCount();

							SharedPreferences settings = getSharedPreferences(
									"SETTING_INFO", MODE_PRIVATE);
							settings.edit().putBoolean("FIRSTRUN", true).commit();
							mSmartphoneApplication.stopBackgroundService();
							mCameraService.closeDatagramSocket();
							if (mSmartphoneApplication.getCurrentMode().equals(
									"DIRECT")) {
								CameraCloudNScanListActivity.exitConnectOrigAP();
							}
							Intent in = new Intent();
							in.setClass(SetupAllActivity.this, CameraCloudNScanListActivity.class);
							in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							mPhoneMainActivity.startActivity(in);
							finish();
							mPhoneMainActivity.finish();
						} else {
							// The not-found toast shows only when both flags are set, and it
							// clears them so it shows once.
							if (ScanTimeOutflag && reStartScanflag) {
								
								MyToast.makeText(SetupAllActivity.this,
										getString(R.string.ID_CamNotFound), Toast.LENGTH_LONG).show();
								ScanTimeOutflag = false;
								reStartScanflag = false;
							}
							mSmartphoneApplication.logout();
							mCameraService.resetHttpCount();

							SharedPreferences settings = getSharedPreferences("SETTING_INFO",
									MODE_PRIVATE);
							settings.edit().putBoolean("FIRSTRUN", true).commit();
							mSmartphoneApplication.stopBackgroundService();
							mCameraService.closeDatagramSocket();
							if (isBack2CameraScan) {
								isBack2CameraScan = false;
								Intent in = new Intent();
								in.setClass(SetupAllActivity.this,
										CameraCloudNScanListActivity.class);
								in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								mPhoneMainActivity.startActivity(in);
								finish();
								mPhoneMainActivity.finish(); 
							} else {

								if (mSmartphoneApplication.getCurrentMode().equals(
										"DIRECT")) {
									CameraCloudNScanListActivity.exitConnectOrigAP();
								}
								Intent startMain = new Intent(Intent.ACTION_MAIN);
								startMain.addCategory(Intent.CATEGORY_HOME);
								startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(startMain);
								System.exit(0);
							}
						}
					} else { 

						if (mAction.equals(Constants.RemoteControlAction.GOCLOUD)) {
							
							mSmartphoneApplication.logout();
							mCameraService.resetHttpCount();

							SharedPreferences settings = getSharedPreferences(
									"SETTING_INFO", MODE_PRIVATE);

							settings.edit().putBoolean("FIRSTRUN", true).commit();

							mSmartphoneApplication.stopBackgroundService();
							mCameraService.closeDatagramSocket();
							finish();

							if (mSmartphoneApplication.getCurrentMode().equals(
									"DIRECT")) {
								CameraCloudNScanListActivity.exitConnectOrigAP();
							}

							Intent startMain = new Intent(Intent.ACTION_MAIN);
							startMain.addCategory(Intent.CATEGORY_HOME);
							startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(startMain);
							System.exit(0);
						}

					}

				}

			}
		};

		mCameraremote.execute(new Void[] {});

	}
	
	    private void setTimerTask(int sid){
	      // Passes time 0, which only suits sids whose schedule ignores time (1, 5, 15, 115).
	      setTimerTask(sid,0);
	    }
	    
	    private void setTimerTask(int sid,final int time){
	  	  
	        // timer must be a live Timer here. Every cancel path sets it to null, and a cancelled
	        // Timer cannot schedule again, so a new one is needed first.
	        if(sid==1){
	      	  /**
	      	   * timeTask run immediately if schedule function delay is 0;
	      	   */
	      	  timer.schedule(new TimerTask(){
	  			@Override
	  			public void run() {
	  				Message message=new Message();
	  				message.what=1;
	  			  handler.sendMessage(message);
	  			}
	            }, 0, 1000);
	        }else if(sid==3){
	      	  
	      	  // Fires at once and then every time ms until longTimer is cancelled, so each tick
	      	  // moves tempTemper one step. Timer rejects a period of zero or less, so sid 3 needs
	      	  // the two-argument form with a positive time.
	      	  longTimer.schedule(new TimerTask(){
	  			@Override
	  			public void run() {
	  				Message message=new Message();
	  				message.what=3;
					handler.sendMessage(message);
	  			}
	            }, 0, time);
	        }else if(sid==5){
	      	  /**
	      	   * timeTask run immediately if schedule function delay is 0;
	      	   */
	      	  timer.schedule(new TimerTask(){
	  			@Override
	  			public void run() {
	  				Message message=new Message();
	  				message.what=5;
	  			  handler.sendMessage(message);
	  			}
	            }, 0, 1000);
	        }else if(sid==15){
	        	timer.schedule(new TimerTask() {
					public void run() {
						Message message = new Message();
						message.what = 15;
						handler.sendMessage(message);
					}
				}, 0);
			}else if (sid == 115) {
				timer.schedule(new TimerTask() {
					public void run() {
						Message message = new Message();
						message.what = 115;
						handler.sendMessage(message);
					}
				}, 0);
			}
	    }
	    

	    private void setTimerTask(int sid,int delayTime,int periodTime){
	     
	  
	        // This posts what=1 rather than 15, so it drives the same status poll as sid 1, only
	        // with a chosen delay and period.
	        if(sid==15){
	      	  timer.schedule(new TimerTask(){
	  			@Override
	  			public void run() {
	  				Message message=new Message();
	  				message.what=1;
	  			    handler.sendMessage(message);
	  			}
	            }, delayTime, periodTime);
	        }
	    }
	    
	    private void setCameraView() {
			
			// The no-argument Handler binds to the looper of the thread that builds it. Timer
			// threads post here so that views are touched on that thread.
			handler=new Handler(){
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					switch (msg.what) {
				    case 1:{
				  
					// When the flag is false, ticks are dropped but the timer keeps running.
					if(loadCameraStatu){
						mGetCameraStatus = new GetCameraStatus(SetupAllActivity.this);
						mGetCameraStatus.execute();
					}
					  
				    }
					
					break;
					case 3:{
				    	if (longType == 1) {
							
							// MAX_TEMPERATURE and MIN_TEMPERATURE are Celsius limits (10 to 40).
							// When bDegreeC_temp is false, tempTemper holds a Fahrenheit value, so
							// it is converted with temperF2C before the comparison. In Celsius
							// mode at 39, one tick raises it to 40, and later ticks stop because
							// 40 is not below 40.
							if (MAX_TEMPERATURE > (bDegreeC_temp?tempTemper:temperF2C(tempTemper))) {
								tempTemper += 1;
								if(tempTxt != null)
									tempTxt.setText(""+tempTemper);
							}
					    }
						else if (longType == -1) {
							
							if (MIN_TEMPERATURE < (bDegreeC_temp?tempTemper:temperF2C(tempTemper))) {
								tempTemper -= 1;
								if(tempTxt != null)
									tempTxt.setText(""+tempTemper);
							}
						}
							
					}
					break;
					case 5:{
				  
					if(loadCameraStatu4in1){
						mGetCameraStatus4in1 = new GetCameraStatus4in1(SetupAllActivity.this);
						mGetCameraStatus4in1.execute();
					}
					  
				    }
					break;
					case 115:{
				  
				    	ItemUtil.showLoading(SetupAllActivity.this, false, getString(R.string.ID_Waiting));

					}
					break;
					}
				}
			};
		}

	private boolean bDegreeC_temp;
	
	private Dialog dialog;
	
	private int tempTemper = 0;
	
	private int MAX_TEMPERATURE = 40;
	
	private int MIN_TEMPERATURE = 10;
	
	TextView tempTxt;
	
	private int longType;
	
	private Constants.RemoteControlAction mAction;
	
	private SmartphoneApplication mSmartphoneApplication;
	
	private Button r40_save_all_ok_btn;
	
	private SmartPhoneAsyncTask<Void, Void, BaseResponse> mCameraremote;
    
	private CameraService mCameraService;
	
    private List<Camera> mCameraList;
	
	private Intent intent;	 
	 
    private WifiReceiver receiverWifi; 

	private Timer timer;
	
	private Timer longTimer;	
	
	private Handler handler;
	
	private boolean loadCameraStatu;
	private boolean loadCameraStatu4in1;
	private GetCameraStatus mGetCameraStatus;
	private GetCameraStatus4in1 mGetCameraStatus4in1;
	
	private boolean reStartScanflag = false;
	private boolean ScanTimeOutflag = false;
	
	private SmartPhoneAsyncTask<Void, Void, BaseResponse> mRemoteCameraSetupTask;
	private BaseResponse mBaseResponse;
	private boolean isBack2CameraScan;
	
	private PhoneMainActivity mPhoneMainActivity;
	
	/**
	 * These flags are static, so they outlive this instance and are cleared once they are used.
	 */
	static boolean toCameraCloudNScanListActivityflag = false;
	
	static boolean savetoCameraCloudNScanListActivityflag = false;
	
	private SmartPhoneAsyncTask<Void, Void, Void> mRestartScanPollingCameraAP;
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
	    int keyValue = keyCode;
	    if (keyValue == KeyEvent.KEYCODE_BACK) {
	    	// Unsaved edits are saved through the save button's own handler. The static flag tells
	    	// that path to go on to the camera list afterwards.
	    	if(checkSetupItemIfModify()){
	    		savetoCameraCloudNScanListActivityflag = true;
	    		r40_save_all_ok_btn.performClick();
	    	}else{
		        exitHandle();
	    	}

	    } else if(keyValue == KeyEvent.KEYCODE_HOME){
	    	Intent intent= new Intent(android.content.Intent.ACTION_MAIN); 
	    	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
	    	intent.addCategory(Intent.CATEGORY_HOME); 
	    	startActivity(intent);
	    } else {
	    	result = super.onKeyDown(keyCode, event);
	    }
	    
		return result;
	}
	
    private void exitHandle() {	
		 	     
		Locale.getDefault().getLanguage();
		dialog = new Dialog(this);
		
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);  
		
		String str_AppName = mSmartphoneApplication.getAppName();
		String text = String.format(getString(R.string.ID_AskExitNoteWiFiSetup),str_AppName);

		// requestWindowFeature must come before setContentView, or Android throws.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		dialog.setContentView(R.layout.item_message_dialog);
		// The dialog is 280 dp wide and offset 20 dp, and it is set before show so the first
		// layout uses it.
		lp.width = (int) DataUtil.dip2px(this, 280);
        lp.y = (int) DataUtil.dip2px(this, 20);
		dialogWindow.setAttributes(lp);
		dialog.setCancelable(false);
		dialog.show();

		TextView view1 = (TextView) dialog.findViewById(R.id.item_message_dialog_title);
		TextView mtext = (TextView) dialog.findViewById(R.id.item_message_dialog_text);
		mtext.setText(text);
		Button cancel_btn = (Button) dialog.findViewById(R.id.item_message_dialog_cancel);
		Button ok_btn = (Button) dialog.findViewById(R.id.item_message_dialog_ok);
		
		cancel_btn.setOnClickListener(new View.OnClickListener() {
			 public void onClick(View v) {
				 dialog.cancel();
			        }
			    });
				
		ok_btn.setOnClickListener(new View.OnClickListener() {
			 public void onClick(View v) {
					// With cameras present, polling and setup tasks stop before dismissAllCameras.
					// Without cameras, a remote LOGOUT is sent instead.
					if(mCameraList!=null && mCameraList.size()>0){
																				
						if (timer != null) {
							timer.cancel();
							timer = null;
						}
						if (mGetCameraStatus != null) {
							mGetCameraStatus.cancel(true);
							mGetCameraStatus = null;
						}
						if (mGetCameraStatus4in1 != null) {
							mGetCameraStatus4in1.cancel(true);
							mGetCameraStatus4in1 = null;
						}
						if (mRemoteCameraSetupTask != null) {
							mRemoteCameraSetupTask.cancel(true);
							mRemoteCameraSetupTask = null;
						}

						dismissAllCameras();
						
					}else{
				    mAction = Constants.RemoteControlAction.LOGOUT;
				    remoteControl(mAction);
					}
			        }
			    }
			);
		
		// The back key is consumed because the dialog is not cancelable, so only the two buttons
		// can close it.
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {

					return true;
				} else {
					return false;
				}
			}
	     });	 

	}
	
	  @Override
	  protected void onPause() {
		  
		  // Everything that can post to handler or touch views is stopped before the screen leaves
		  // the foreground.
		  if (timer != null) {
				timer.cancel();
				timer = null;
			}
			if (mGetCameraStatus != null) {
				mGetCameraStatus.cancel(true);
				mGetCameraStatus = null;
			}
			if (mGetCameraStatus4in1 != null) {
				mGetCameraStatus4in1.cancel(true);
				mGetCameraStatus4in1 = null;
			}
			
			if (mRemoteCameraSetupTask != null) {
				mRemoteCameraSetupTask.cancel(true);
				mRemoteCameraSetupTask = null;
			}
			
			// unregisterReceiver throws if the receiver is not registered, so a non-null receiver
			// must be registered whenever onPause runs.
			if (this.ChangeTabReceiver!=null){
			    unregisterReceiver(this.ChangeTabReceiver);
						
			}
			
			if (this.receiverWifi !=null){
			          unregisterReceiver(this.receiverWifi); 
		   }
			
			// quit is called before cancel so the polling loop is told to stop as well as being
			// interrupted.
			if (mRestartScanPollingCameraAP != null) {
				mRestartScanPollingCameraAP.quit();
				mRestartScanPollingCameraAP.cancel(true);
				mRestartScanPollingCameraAP = null;
			}
			
	        super.onPause();
	  }
	 
	   
	   private BroadcastReceiver ChangeTabReceiver;

}
