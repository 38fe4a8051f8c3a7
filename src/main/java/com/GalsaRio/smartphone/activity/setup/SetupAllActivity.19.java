package com.GalsaRio.smartphone.activity.setup;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;

import com.GalsaRio.smartphone.R;
import com.GalsaRio.smartphone.SmartphoneApplication;
import com.GalsaRio.smartphone.activity.SmartphoneActivity;
import com.Jalvotro.smartphone.Adapter.EventAdapter;
import com.Jalvotro.smartphone.Constants;
import com.Jalvotro.smartphone.exception.ResponseException;
import com.Jalvotro.smartphone.pojo.Camera;
import com.Jalvotro.smartphone.pojo.CameraGeneralSetting;
import com.Jalvotro.smartphone.pojo.CameraStatus;
import com.Jalvotro.smartphone.service.CameraService;
import com.Jalvotro.smartphone.util.DataUtil;
import com.Jalvotro.smartphone.util.ItemUtil;
import com.Jalvotro.smartphone.util.Log;
import com.Jalvotro.smartphone.util.SmartPhoneAsyncTask;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SetupAllActivity extends SmartphoneActivity {

	private static boolean isShowingRecordingExit = false;
	private SmartphoneApplication mSmartphoneApplication;
	private List<Camera> mCameraList = null;
	private CameraService mCameraService;

	private Intent intent;
	int SDTotalSpace;
	int SDPercentForCar;
	private String formatstatus;
	Button okBtn;
	
	private static WifiManager wifiManager;
	private WifiInfo wifiInfo;

	private String wifi_id;

	private boolean go2Scanlistflag;
	
	/**
	 * Handles only scan results this activity requested. It sets go2Scanlistflag when an open
	 * camera network named wifi_id is in range, and always sets reStartScanflag once the results
	 * are read.
	 */
	class WifiReceiver extends BroadcastReceiver {
		@Override
		@SuppressWarnings("unused")
		public void onReceive(Context c, Intent intent) {
			String action = intent.getAction();
			Log.i("ModaLog", "WiFiReceiver action: " + action);
			if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)
					&& isScanByApp == true) {
				// Cleared first, so scans started by anything else are ignored until isScanByApp
				// is set again.
				isScanByApp = false;
				wifiInfo = wifiManager.getConnectionInfo();
				ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				List<ScanResult> scanResult = wifiManager.getScanResults();
				int length = scanResult.size();
				for (int i = 0; i < scanResult.size(); i++) {
					Log.i("ModaLog", "debuglog: wifi_id=" + wifi_id
							+ " i= " + i + " scanResult.size()=" + scanResult.size() + " scanResult.get(i).SSID=" + scanResult.get(i).SSID);
					// indexOf(...) == 0 means the SSID starts with the app's prefix or one of the
					// U2-, R2- or C2- prefixes.
					if ((scanResult.get(i).SSID)
							.indexOf(getString(R.string.ID_PJ_Prefix)) == 0
							|| scanResult.get(i).SSID.indexOf("U2-") == 0
							|| scanResult.get(i).SSID.indexOf("R2-") == 0
							|| scanResult.get(i).SSID.indexOf("C2-") == 0) {
						int i9 = scanResult.get(i).capabilities
								.indexOf("IBSS");
						int i10 = scanResult.get(i).capabilities
								.indexOf("WPA");
						int i11 = scanResult.get(i).capabilities
								.indexOf("WEP");
						// only open (unsecured, non ad-hoc) camera networks are considered
						if (i9 > -1 || i10 > -1 || i11 > -1) {

						} else {
							if ((wifi_id).equals(scanResult.get(i).SSID)) {
								go2Scanlistflag = true;
								Log.e("ModaLog", "debuglog: go2Scanlistflag=" + go2Scanlistflag);
								break;
							}
						}

					}
				}
				
				reStartScanflag = true;

				Log.e("ModaLog", "debuglog: reStartScanflag= " + reStartScanflag);
				return;
			}
		}
	}

	private boolean isScanByApp = false;
	private boolean reStartScanflag = false;

	protected class GetCameraStatus extends SmartPhoneAsyncTask<Void, Void, CameraStatus> {

		public GetCameraStatus(Activity context) {
			super(context, false);

			// Keeps at most one status poll running: a task created while the previous one has not
			// finished cancels itself.
			if (loadCameraStatu == false) {
				cancel(true);
			}
		}

		@Override
		protected CameraStatus doInBackground(Void param) throws ConnectionException,
				ResponseException, InvalidNetworkException {
			// Stays false while the request is running. onFinishHandle, doOnSuccess and
			// handleException set it back to true.
			loadCameraStatu = false;

			mCameraStatus = mCameraService.getCameraStatus();
			
			// The general setting is fetched only when the SD card goes from "0" to "1" and the
			// total space is reported. doOnSuccess then reads SDPercentForCar from it.
			if(mCameraStatus != null)
				if(sd.equals("0") && mCameraStatus.getSd().equals("1") && mCameraStatus.getSdTotalSpace() != null )
					cameraSettingTmp = mCameraService.getCameraGeneralSetting();

			return mCameraStatus;
		}

		@Override
		protected boolean handleException(Exception ex) {
			
			loadCameraStatu = true;
			Log.i("ModaLog", "Debuglog: SetupAllActivity: Exception ex=" + ex);
			if (ex instanceof ResponseException) {
				ResponseException cameraEx = (ResponseException) ex;
				if (cameraEx.getErrorResponse().getErrorCode().equals("-10")) {
					// Unlike the other error paths, this leaves loadCameraStatu false, so a
					// GetCameraStatus created now cancels itself in its constructor.
					loadCameraStatu = false;
					// Static, so only one recording alert is shown, even across instances. It is
					// reset only when the alert is clicked.
					if (isShowingRecordingExit == false) {
						ItemUtil.showAlert(SetupAllActivity.this, SetupAllActivity.this.getString(R.string.ID_InRecording), new View.OnClickListener() 
						{
							@Override
							public void onClick(View v) 
							{
								isShowingRecordingExit = false;
								// Goes back to the home page if any camera is listed, otherwise to
								// the cloud/scan list.
								if (mCameraList != null && mCameraList.size() > 0 )
								{
									Log.d("ModaLog", "Preview8Activity Error -10 homeKey dismissAllCamerasBack2HomePage >> mCameraList.size()=" + mCameraList.size());
									dismissAllCamerasBack2HomePage();
								}
								else
								{
									toCameraCloudNScanListActivity();
								}
							}

						});
					}
					isShowingRecordingExit = true;
					return false;
				}
			} else if (ex instanceof ConnectionException) {
				ConnectionException ce = (ConnectionException) ex;
				Log.i("ModaLog", "CameraStatus.handleException, ce status code: " + ce.getStatusCode());
				// Up to 10 ConnectionExceptions in a row are swallowed and polling continues. The
				// 11th goes to the default handler. The counter is shared with
				// GetCameraStatus4in1, and either task resets it on success.
				if (cntGetCameraStatusFail < 10) {
					loadCameraStatu = true;
					cntGetCameraStatusFail++;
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
			cntGetCameraStatusFail = 0;
			
			if (result != null) {
				formatstatus = result.getFormatStatus();
				
				Log.d("ModaLog", "SD Status sd:" + sd + ", result.getSd:" + result.getSd()  +" result.getSdTotalSpace()+"+result.getSdTotalSpace());
				
				if(sd.equals("0") && result.getSd().equals("1") && result.getSdTotalSpace() != null )
				{
					// The reported total space must be decimal integer text.
					SDTotalSpace = Integer.valueOf(result.getSdTotalSpace());
					
					if(cameraSettingTmp != null && cameraSettingTmp.getCameraGeneralSetting().getSDPercentForCar() != null 
							&& cameraSettingTmp.getCameraGeneralSetting().getSDPercentForCar().length() > 0)
						SDPercentForCar =  Integer.valueOf(cameraSettingTmp.getCameraGeneralSetting().getSDPercentForCar());
					
					// Clamped to 20..80. For example, 90 becomes 80 and the bar gets 100 - 80 =
					// 20. Without a usable cameraSettingTmp the previous value is kept, so an
					// initial 0 becomes 20.
					if( SDPercentForCar < 20 )
						SDPercentForCar = 20;
					else if( SDPercentForCar > 80 )
						SDPercentForCar = 80;
					
					adjustBarAndText(100-SDPercentForCar);
					mSmartphoneApplication.setPercentForCar(SDPercentForCar);
					Log.d("ModaLog", "SD plugged in, SDTotalSpace:" + SDTotalSpace + ", SDPercentForCar:" + SDPercentForCar);
				}
				// On removal only the total space is zeroed. The car percentage is kept and shown
				// again.
				if(sd.equals("1") && result.getSd().equals("0") )
				{
					SDTotalSpace = 0;
					adjustBarAndText(100-SDPercentForCar);
					mSmartphoneApplication.setPercentForCar(SDPercentForCar);
					Log.d("ModaLog", "SD plugged out, SDTotalSpace:" + SDTotalSpace + ", SDPercentForCar:" + SDPercentForCar);
				}
				// Stores the new SD state so the next poll can detect a 0/1 transition. sd must be
				// non-null before the first success.
				sd = mCameraStatus.getSd();
				
				notification = result.getNotification();
				// Only "1" counts as an event. Null or any other value counts as no event.
				motionevent = (result.getMotionEvent() != null)?(result.getMotionEvent().equals("1")):false;
				audioevent = (result.getAudioEvent() != null)?(result.getAudioEvent().equals("1")):false;
				temperatureevent = (result.getTemperatureEvent() != null)?(result.getTemperatureEvent().equals("1")):false;
				
				if(motionevent || audioevent || temperatureevent ){
					// Newest notification goes first.
					notification2Show = notification + "\n" + notification2Show;
					Log.e("ModaLog", "notification:" + notification + ", motionEV:" + motionevent + ", audioEV:" + audioevent);
					// eventList keeps growing until OK is pressed, so each new dialog lists every
					// event not yet acknowledged.
					eventList.add(notification);

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Replaces any open event dialog so only one is on screen.
							if( dialogAlert != null )
								dialogAlert.dismiss();
							
							dialogAlert = new Dialog(SetupAllActivity.this);
							dialogAlert.requestWindowFeature(Window.FEATURE_NO_TITLE);
							dialogAlert.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
							dialogAlert.setContentView(R.layout.item_event_list_dialog);
							
							Window dialogWindow = dialogAlert.getWindow();
					    	WindowManager.LayoutParams lp = dialogWindow.getAttributes();
					    	dialogWindow.setGravity(Gravity.CENTER_VERTICAL);
					    	// The 260 dp width is converted to pixels for this screen.
					    	lp.width = (int)DataUtil.dip2px(SetupAllActivity.this, 260);
					    	dialogWindow.setAttributes(lp);
					    	dialogAlert.show();
							
		    					ListView listView = (ListView) dialogAlert.findViewById(R.id.eventlistView);
		    				    listView.setFadingEdgeLength(0);
		    				    listView.setSelector(new ColorDrawable(0));
		    				    
		    					@SuppressWarnings("unchecked")
								ArrayList<String> events = (ArrayList<String>) eventList.clone();
		    					Collections.reverse(events);
		    					EventAdapter mEventAdapter = new EventAdapter(SetupAllActivity.this, events);

	    					    listView.setAdapter(mEventAdapter);
	    					    listView.setClickable(false);
	    					    
					    			Button okBtn = (Button) dialogAlert.findViewById(R.id.eventlist_ok);
					    			okBtn.setOnClickListener(new View.OnClickListener() 
									{
										@Override
										public void onClick(View v) 
										{
											dialogAlert.dismiss();
											eventList.clear();
										}
									});
										
				    		    	// The dialog is already shown, so a failure to play the sound
				    		    	// is only logged.
				    		    	try 
				    		    	{
				    		    		// This local shadows the notification field.
				    		    		Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
				    		    		Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
				    		    		r.play();
				    		    	} 
				    		    	catch (Exception e) 
				    		    	{
				    		    		e.printStackTrace();
				    		    	}
			    					
							} 
					});
						
				}
			}

		}
	}

	/**
	 * Polls every camera in mCameraList in turn. Only the last camera's status is returned, and an
	 * exception from any camera stops the loop.
	 */
	protected class GetCameraStatus4in1 extends SmartPhoneAsyncTask<Void, Void, CameraStatus> {

		public GetCameraStatus4in1(Activity context) {
			super(context, false);
			Log.i("ModaLog", "CameraStatus4in1 constructor, loadCameraStatu4in1:" + (loadCameraStatu4in1?" True":" False"));

			if (loadCameraStatu4in1 == false) {
				cancel(true);
			}
		}

		@Override
		protected CameraStatus doInBackground(Void param) throws ConnectionException,
				ResponseException, InvalidNetworkException {

			loadCameraStatu4in1 = false;

			// mCameraList must be non-null. Its size must match the cameras and session keys held
			// by the application for indexes 0..size-1.
			for (int i = 0; i < mCameraList.size(); i++) {
				String ip = mSmartphoneApplication.getCamera4in1(i).getIp();
				String http_port = mSmartphoneApplication.getCamera4in1(i).getPort();
				String sessionKey = mSmartphoneApplication.getSessionKey4in1(i);

				mCameraStatus = mCameraService.getCameraStatus4in1(ip, http_port, sessionKey, Constants.PAGE.SETUP);
				
			}

			return mCameraStatus;
		}

		@Override
		protected void getErrorCode(String errorCode) {
			Log.i("ModaLog", "CameraStatus4in1.getErrorCode");
			super.getErrorCode(errorCode);
		}

		@Override
		protected boolean handleException(Exception ex) {
			Log.i("ModaLog", "CameraStatus4in1.handleException, ex: " + ex);
			if (ex instanceof ConnectionException) {
				ConnectionException ce = (ConnectionException) ex;
				Log.i("ModaLog", "CameraStatus4in1.handleException, ce status code: " + ce.getStatusCode());
				if (cntGetCameraStatusFail < 10) {
					loadCameraStatu4in1 = true;
					cntGetCameraStatusFail++;
					return false;
				}
			} else if (ex instanceof ResponseException) {
				ResponseException cameraEx = (ResponseException) ex;
				if (cameraEx.getErrorResponse().getErrorCode().equals("-10")) {
					// Unlike GetCameraStatus, there is no isShowingRecordingExit guard here, so
					// repeated -10 errors can stack alerts.
					ItemUtil.showAlert(SetupAllActivity.this,
							SetupAllActivity.this.getString(R.string.ID_InRecording),
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									toCameraCloudNScanListActivity();
								}

							}

					);
					return false;
				}
			} else {
				Log.i("ModaLog", "CameraStatus4in1.handleException, else");
			}

			return super.handleException(ex);
		}

		@Override
		protected void onFinishHandle() {
			Log.i("ModaLog", "CameraStatus4in1.onFinishHandle");
			loadCameraStatu4in1 = true;
			super.onFinishHandle();
		}

		@Override
		protected void doOnSuccess(CameraStatus result) {
			loadCameraStatu4in1 = true;
			cntGetCameraStatusFail = 0;

		}
	}

	private ArrayList<String> eventList;
	private Dialog dialogAlert;
	
	private boolean loadCameraStatu;
	private boolean loadCameraStatu4in1;
	private boolean motionevent;
	private boolean audioevent;
	private boolean temperatureevent;
	
	private String notification;
	private String notification2Show;
	private CameraStatus mCameraStatus;
	private int cntGetCameraStatusFail = 0;
	String sd;
	CameraGeneralSetting cameraSettingTmp;
}
