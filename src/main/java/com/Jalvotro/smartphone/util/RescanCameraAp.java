/*
 * Logs the app out of the camera, then waits for the camera's Wi-Fi access point to appear in scan
 * results before ending the session and opening another activity. The constructor registers a
 * broadcast receiver for scan and network-state events and builds the handler. run asks the camera
 * to log out, starts a scan and polls flags that the receiver sets. Each handled scan result sets
 * reStartScanflag, so the loop starts a new scan and schedules a waiting dialog. This repeats
 * until the receiver finds an SSID equal to the given id or thirty one-second polls pass. Then the
 * receiver and timer are released and the target activity is started.
 */
package com.Jalvotro.smartphone.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;

import com.GalsaRio.smartphone.R;
import com.GalsaRio.smartphone.SmartphoneApplication;
import com.Jalvotro.smartphone.Constants;
import com.Jalvotro.smartphone.exception.ResponseException;
import com.Jalvotro.smartphone.pojo.BaseResponse;
import com.Jalvotro.smartphone.service.CameraService;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class RescanCameraAp implements Runnable {
	private Activity mActivity = null;
	private Class mSwitch2Activity;
	private SmartphoneApplication mSmartphoneApplication;
	private CameraService mCameraService = null;
	/**
	 * Set by the receiver when the wanted SSID is found, and checked by the polling loop in run;
	 * volatile so a write made on the receiver's thread is seen by the thread running run.
	 */
	private volatile boolean go2Scanlistflag = false;

	/**
	 * reStartScanflag is set by the receiver after each handled result and cleared by run when it
	 * starts the next scan; isScanByApp makes the receiver ignore scan-result broadcasts that
	 * arrive while no scan from this class is pending.
	 */
	private volatile boolean reStartScanflag = false;
	private volatile boolean isScanByApp = false;
	
	private boolean ScanTimeOutflag = false;
	/**
	 * Counts one-second polls; at 30 the loop gives up and sets ScanTimeOutflag.
	 */
	private int scan_loopcount = 0;
	
	private BaseResponse mBaseResponse = null;
	private Constants.RemoteControlAction mAction = null;
	String mActivityStr="";
	private WifiInfo wifiInfo;
	private WifiManager wifiManager;
	private WifiReceiver receiverWifi = null;
	private Timer timer;
	private Handler handler;
	private boolean isBack2CameraScan = true;
	private String wifi_id;
	private boolean bPhoneMainActivityFlag = false;
	
	public RescanCameraAp(Activity activity ,Class switch2Activity, SmartphoneApplication smartphoneApplication 
							,boolean bPhoneMainFlag, String camera_wifi_id,String activityString) {
		Log.i("ModaLog","RescanCameraAp: constructor Start!!!bPhoneMainFlag:"+bPhoneMainFlag+",cameraApId:"+camera_wifi_id+",activityStr:"+activityString);
		mActivity = activity;
		mSwitch2Activity = switch2Activity;
		mSmartphoneApplication = smartphoneApplication;
		mCameraService = mSmartphoneApplication.getCameraService();
		bPhoneMainActivityFlag = bPhoneMainFlag;

		wifiManager = (WifiManager) mActivity.getSystemService(Context.WIFI_SERVICE);
		wifi_id = camera_wifi_id;
		mActivityStr=activityString;
		
		receiverWifi = new  WifiReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		// The receiver is registered on the activity here and is unregistered only by
		// releaseResource, which run calls after the loop.
		mActivity.registerReceiver( receiverWifi, intentFilter);
		
		setCameraView();
		Log.d("ModaLog", "RescanCameraAp: constructor End!!!");
	}

	@Override
	public void run() {
		go2Scanlistflag = false;

		try {
			mAction = Constants.RemoteControlAction.LOGOUT;
			mBaseResponse = mCameraService.remoteControl(mAction, "");
			Log.d("ModaLog", "RescanCameraAp run mBaseResponse:"+mBaseResponse);
		} catch (ConnectionException e) {
			e.printStackTrace();
		} catch (ResponseException e) {
			e.printStackTrace();
		} catch (InvalidNetworkException e) {
			e.printStackTrace();
		}
		
		// mAction is assigned before remoteControl is called, so this branch is entered even when
		// that call threw.
		if(isBack2CameraScan&&mAction.equals(Constants.RemoteControlAction.LOGOUT)) {
			int reStartScanCount = 0;
			try {
				// Set before the scan starts so that the receiver handles the results of this
				// scan.
				isScanByApp = true;
				Log.e("ModaLog", "RescanCameraAp: reStartScanCount >>>"+reStartScanCount);
				wifiManager.startScan();
				while(!go2Scanlistflag){
					if(reStartScanflag){
						reStartScanflag =false;
						reStartScanCount++;
							Log.e("ModaLog", "RescanCameraAp: reStartScanCount >>>"+reStartScanCount);
							isScanByApp = true;
							wifiManager.startScan();
							if(timer == null){
								timer = new Timer();
							}
							// With a delay of 0 the task runs at once on the timer thread; it only
							// posts message 15, and the handler shows the loading dialog.
							setTimerTask(15,0);
					}
					if(scan_loopcount>=30){
						Log.e("ModaLog", "RescanCameraAp: scan_loopcount>=30 : scan_loopcount: "+scan_loopcount);
						ScanTimeOutflag=true;
						break;
					}
					Thread.sleep(1000);   // poll the scan state once per second
					scan_loopcount++;
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			// Cleanup runs whether the loop ended by a match, by timeout or by interruption.
			mSmartphoneApplication.logout();
			mCameraService.resetHttpCount();
			mSmartphoneApplication.stopBackgroundService();
			mCameraService.closeDatagramSocket();
			releaseResource();
			
			// When the flag is set, the phone main activity launches the target with CLEAR_TOP and
			// both activities are finished; otherwise the current activity launches it and
			// finishes.
			if (bPhoneMainActivityFlag) {
				Intent in = new Intent();
				in.putExtra("FROM", mActivityStr);
				in.setClass(mActivity, mSwitch2Activity);
				in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mSmartphoneApplication.getPhoneMainActivity()
						.startActivity(in);
				mActivity.finish();
				mSmartphoneApplication.getPhoneMainActivity().finish();
			} else {
				Intent in = new Intent();
				in.putExtra("FROM", mActivityStr);
				in.setClass(mActivity, mSwitch2Activity);
				mActivity.startActivity(in);
				mActivity.finish();
			}
		}
	}

	/**
	 * Nulling each field makes a repeated call skip unregistering and cancelling.
	 */
	private void releaseResource() {
		if (receiverWifi != null) {
			mActivity.unregisterReceiver(receiverWifi);
			receiverWifi = null;
		}
		
		if(timer != null){
			timer.cancel();
			timer=null;
		}
		
		ItemUtil.closeLoading2();
	}

	private void setTimerTask(int sid,int delayTime) {
		// Only id 15 schedules anything; any other id is ignored.
		if (sid == 15) {
			timer.schedule(new TimerTask() {
				@Override
				public void run() {   
					Message message = new Message();  
					message.what = 15;  
					handler.sendMessage(message);
				}
			}, delayTime);
		}
	}
	
	private void setCameraView() {
		// A Handler built without a looper uses the looper of the thread that constructs this
		// object, so the dialog is shown there and not on the timer thread.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				int msgId = msg.what;
				switch (msgId) {
					case 15:
					ItemUtil.showLoading(mActivity, false, mActivity.getString(R.string.ID_Waiting));
					break;
				}
				
			}
		};
	}
	

	class WifiReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.i("ModaLog", "RescanCameraAp WiFiReceiver action: "+action);
			// Network-state broadcasts are also registered but are only logged.
			if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)){
				if(isScanByApp){
						isScanByApp = false;
						wifiInfo = wifiManager.getConnectionInfo();
						ConnectivityManager con = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
						
						con.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
						List<ScanResult> mWifiList = wifiManager.getScanResults();
						for (int i = 0; i < mWifiList.size(); i++) {
							// Only SSIDs that start with the prefix resource or with one of the
							// three fixed prefixes are compared exactly with wifi_id.
							if (mWifiList.get(i).SSID.indexOf(mActivity.getString(R.string.ID_PJ_Prefix)) == 0 ||
								mWifiList.get(i).SSID.indexOf("U2-") == 0 ||
								mWifiList.get(i).SSID.indexOf("R2-") == 0 ||
								mWifiList.get(i).SSID.indexOf("C2-") == 0){	
									if(wifi_id.equals(mWifiList.get(i).SSID)){
										go2Scanlistflag = true;
										Log.d("ModaLog", "RescanCameraAp: find out!!  wifi_id:"+wifi_id+" i: "+i+" scanResult.size():"+mWifiList.size()+
												" scanResult.get(i).SSID="+mWifiList.get(i).SSID+",go2Scanlistflag:"+go2Scanlistflag);
										break;
									}
							}
						}
						// Set whether or not a match was found, so run starts another scan on its
						// next poll.
						reStartScanflag =true;
						Log.e("ModaLog", "debuglog: reStartScanflag= "+reStartScanflag);
				}
		}
	}
}
}
