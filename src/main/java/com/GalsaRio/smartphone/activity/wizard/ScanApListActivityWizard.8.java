package com.GalsaRio.smartphone.activity.wizard;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.GalsaRio.smartphone.R;
import com.GalsaRio.smartphone.SmartphoneApplication;
import com.Jalvotro.smartphone.Adapter.CameraAdapter;
import com.Jalvotro.smartphone.Adapter.CloudCameraAdapter;
import com.Jalvotro.smartphone.pojo.Camera;
import com.Jalvotro.smartphone.pojo.CloudCamera;
import com.Jalvotro.smartphone.service.CameraService;
import com.Jalvotro.smartphone.util.ItemUtil;
import com.Jalvotro.smartphone.util.Log;
import com.Jalvotro.smartphone.util.MyToast;
import com.Jalvotro.smartphone.util.SmartPhoneAsyncTask;
import com.Jalvotro.smartphone.util.SmartphoneUtil;
import com.chicony.jalvotro.libraries.CameraComm;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class ScanApListActivityWizard  extends Activity  implements CameraComm.CameraCommEventListener, CameraComm.MessageLoggerListener{
	
	public static String Global_ssid = null;
	public static boolean bDisconnectByAP = false;
	private Timer timer;
	private static WifiManager wifiManager = null;
	private Handler handler;
	private Timer timerRefresh;
	private Timer timerConnect;
	private Timer timerConnectApTimeOut;
	private Timer timerLoading;
	private Timer timerUpdateCloudCameraList;
	private Timer timerCheckMobileCountry;
	private Timer timerWizardConnected;
	private Timer timerScanCameraAp;
	private Timer timerCameraStatus;
	private boolean bManualSelctWifiApFlag = false;
	private boolean bWait15SCheckCameraApFlag = true;
	private boolean isClickingRefresh = false;
	private boolean isSearch;
	public static boolean bWifiKey_OpenStatus = true;
	private SmartphoneApplication mSmartphoneApplication;
	private Dialog dialog;
	
	private SmartPhoneAsyncTask<Void, Void, Void> mGotoPageViewTask;
	private CameraService mCameraService;
	
	private static long startTime;
	private static long currentTime;
	private static String prefix;
	public static String gSharePreferencePassword = "";
	public static String gSsid;
	
	// Cloud camera list
	private List<CloudCamera> mCloudCameraListTmp;
	private List<CloudCamera> mCloudCameraList;
	private CloudCameraAdapter mCloudCameraAdapter;
	
	private Camera mCamerTemp;
	private List<Camera> mCameraList;
	private Camera mCamer;
	private CameraAdapter mCameraAdapter;
	private RelativeLayout cameraFinding_layout;
	
	public static long timeStartScan=0;
	public static boolean bStopScan=false;
	private GetCameraStatus mGetCameraStatus;
	private boolean isScanByApp = false;
	
	private String mPowerFrequencyInMobileLocale = null;
	
	private boolean bWiFiConnectionTimeout = false;
	
	private void showSelectU2APDialog() {
		Locale.getDefault().getLanguage();
		dialog = new Dialog(this);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog.setContentView(R.layout.item_select_u2ap_dialog);

		// The 0.8 alpha is written back through setAttributes. Changing lp alone would not affect
		// the window.
		lp.alpha = 0.8f;
		dialogWindow.setAttributes(lp);
		// Not cancelable, yet the key listener below still closes the dialog on Back, so only taps
		// outside it are ignored.
		dialog.setCancelable(false);
		dialog.show();
		Button ok_btn = (Button) dialog
				.findViewById(R.id.item_select_u2ap_dialog_ok);
		ok_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				boolean ret = false;
				switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					dialog.dismiss();
					ret = true;
					break;
				}
				return ret;
			}
		});
	}
	
	private void showWiFiOffAlert(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// With Wi-Fi on, OK restarts the scan. With Wi-Fi off, it resets the first-run flag, stops
		// services, shows the home screen and ends the process.
		builder.setMessage(getString(R.string.ID_TurnOnWiFi))
		       .setPositiveButton(getResources().getString(R.string.ID_OK),new DialogInterface.OnClickListener() {  
		           public void onClick(DialogInterface dialog, int id) {
		               dialog.dismiss();
		               if (wifiManager.isWifiEnabled()) {
		    			   bStopScan=false;
		    				timeStartScan=System.currentTimeMillis();
		    				wifiManager.startScan();
		    				isScanByApp=true;
		    				setTimerTask(3,20000);
		    		   }else{
		    			   mSmartphoneApplication.logout();
		    			   mCameraService.resetHttpCount();
		    			   SharedPreferences settings = getSharedPreferences("SETTING_INFO", 0);
		    			   // commit() writes synchronously, so FIRSTRUN is stored before
		    			   // System.exit ends the process.
		    			   settings.edit().putBoolean("FIRSTRUN", true).commit();
		    			   mSmartphoneApplication.stopBackgroundService();
		    			   mCameraService.closeDatagramSocket();
		    			   finish();
		    			   Intent startMain = new Intent(Intent.ACTION_MAIN);  
		    	           startMain.addCategory(Intent.CATEGORY_HOME);   
		    	           startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
		    	           startActivity(startMain);  
		    	           System.exit(0); 
		    		   } 		    		   
		           }  
		       }).create();
		builder.setCancelable(false);
		builder.show();
	}
	
	/**
	 * Joins an open camera network. Callers must assign the shared static wifiManager first,
	 * because this static method uses it directly.
	 */
	public static void connectCameraAP(String ssid) {

		Log.i("ModaLog", "connectCameraAP, ssid: " + ssid);

		wifiManager.disconnect();
		bDisconnectByAP = true;
		gSsid=ssid;

		WifiConfiguration wc = new WifiConfiguration();
		// WifiConfiguration expects a text SSID wrapped in double quotes, so stored entries are
		// matched against the quoted form as well.
		wc.SSID = "\"" + ssid + "\"";
		wc.hiddenSSID = false;
		wc.status = WifiConfiguration.Status.ENABLED;
		wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		
		// Remove any stored open network with the same SSID
		List<WifiConfiguration> wclist = wifiManager.getConfiguredNetworks();
		int netId;
		
		for (int i = 0; i < wclist.size(); i++) {
			if (wc.SSID.equals(wclist.get(i).SSID)) {
				netId = wclist.get(i).networkId;
				
				// Only stored entries with the same SSID and no key management are removed, so a
				// saved secured profile for that name is left in place.
				if (wclist.get(i).allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE)) {
					wifiManager.removeNetwork(netId);
					wifiManager.saveConfiguration();
				}
			}
		}
		
		netId = wifiManager.addNetwork(wc);
		boolean ret = wifiManager.enableNetwork(netId, true);
		Log.i("ModaLog", "connectCameraAP enableNetwork returned ret:" + ret);
		wifiManager.reassociate();
		
		// This log call invokes reassociate() a second time, so deleting the line also drops that
		// extra call.
		Log.i("ModaLog", "connectCameraAP wifiManager.reassociate:" + wifiManager.reassociate());
		
		currentTime = System.currentTimeMillis();
		Log.d("ModaLog", "<ConnectWifi> Finish connectCameraAP! No Password Cost Time:" + (currentTime-startTime) + "ms");
		
	}
	
	
	/**
	 * Joins a WPA/WPA2 personal camera network. Both TKIP and CCMP ciphers and both the RSN and
	 * WPA protocols are allowed, so either kind of camera AP can be joined with the same profile.
	 */
	public static void connectCameraAP(String ssid, String password) {
	
		Log.i("ModaLog", "ScanApListActivityWizard WPA2 connectCameraAP, ssid: " + ssid);
		wifiManager.disconnect();
		
		bDisconnectByAP = true;
		gSsid=ssid;
		WifiConfiguration wc = new WifiConfiguration();
		wc.SSID = "\"" + ssid + "\"";
		// The passphrase is quoted, the same way as the SSID, so it is taken as ASCII text.
		wc.preSharedKey = "\"" + password + "\"";
		wc.hiddenSSID = false;
		wc.status = WifiConfiguration.Status.ENABLED;
		
		/**** Set AP connection authentication model *****/
		wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
		wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
		wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
		wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
		wc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
		wc.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
		
		List<WifiConfiguration> wclist = wifiManager.getConfiguredNetworks();
		int netId;
		
		// Unlike the open variant, this removes every stored entry with this SSID, whatever its
		// security type, before adding the new one.
		for (int i = 0; i < wclist.size(); i++) {
			if (wc.SSID.equals(wclist.get(i).SSID)) {
				netId = wclist.get(i).networkId;
				
					wifiManager.removeNetwork(netId);
					wifiManager.saveConfiguration();
			}
		}
		
		netId = wifiManager.addNetwork(wc);
		Log.i("ModaLog", "ScanApListActivityWizard addNetwork returned " + netId);
		boolean ret = wifiManager.enableNetwork(netId, true);
		Log.i("ModaLog", "ScanApListActivityWizard enableNetwork returned " + ret);
		wifiManager.reassociate();
		
		currentTime = System.currentTimeMillis();
		Log.d("ModaLog", "ScanApListActivityWizard Finish connectCameraAP! Need Password Cost Time:" + (currentTime-startTime) + "ms");
		
	}
	
	private void getCameraAPWifiId(String SSID) {
		mCamer=new Camera();
		// Fixed address and ports used for a camera reached over its own access point: HTTP on 80,
		// RTSP on 554.
		mCamer.setIp("192.168.1.1");
		mCamer.setName(SSID);
		
		mCamer.setPort("80");
		mCamer.setRtspPort("554");
		
		Log.d("ModaLog", "Debuglog: getCameraAPWifiId bWifiKey_OpenStatus:" + bWifiKey_OpenStatus);
		
		// bWifiKey_OpenStatus true means an open network, so the login uses an empty password.
		// Otherwise it uses the stored password.
		if (!bWifiKey_OpenStatus){
			callAutoLoginCameraApi(mCamer, gSharePreferencePassword);
		}
		else{
			callAutoLoginCameraApi(mCamer, "");
		}
	}
	
	/**
	 * Logs in to the given cloud camera.
	 * @param mCloudCamera
	 */
	private void getCloudCameraWifiId(CloudCamera mCloudCamera) {
		mCamer=new Camera();
		mCamer.setIp(mCloudCamera.getIP());
		mCamer.setName(mCloudCamera.getName());
		mCamer.setPort(mCloudCamera.getHttpPort());
		mCamer.setRtspPort(mCloudCamera.getRtspPort());
		
		// Cloud cameras always log in with an empty password.
		callAutoLoginCameraApi(mCamer,"");
	}

	/**
	 * Reconnects to the original access point.
	 * */
	public static void exitConnectOrigAP() {
		
		String ssid = Global_ssid;
		//If Global_ssid is null, or already back on the original AP, do nothing
		if (ssid == null || ssid.indexOf(prefix) == 0) {
			return;
		}

		Log.i("ModaLog", "exitConnectOrigAP, ssid: " + ssid);

		wifiManager.disconnect();
		WifiConfiguration wc = new WifiConfiguration();
		wc.SSID = "\"" + ssid + "\"";
		// If no stored entry matches the SSID, netId stays -1 and is passed to enableNetwork
		// unchanged.
		int netId = -1;
		
		//To search the original AP id
		List<WifiConfiguration> wclist = wifiManager.getConfiguredNetworks();
		for (int i = 0; i < wclist.size(); i++) {
			if (wc.SSID.equals(wclist.get(i).SSID)) {
				netId = wclist.get(i).networkId;
				break;
			}
		}
		
		//Enable the original AP
		boolean ret = wifiManager.enableNetwork(netId, true);
		Log.i("ModaLog", "enableNetwork returned " + ret);
		wifiManager.reassociate();
	}

	
	/**
	 * Every id except 1 has its own Timer. Scheduling that id again cancels the pending run, so
	 * only the most recent request fires. The tasks post messId to handler, so setCameraView must
	 * have created handler before any of them fire.
	 */
	private void setTimerTask(final int messId, int time) {
		if (messId == 1) {
			// Id 1 reuses the shared timer without cancelling it, so repeated calls add tasks side
			// by side. Its task runs on the timer thread and starts the scan there, not through
			// the handler.
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					if(!bStopScan){
						timeStartScan=System.currentTimeMillis();
						wifiManager.startScan();
						isScanByApp=true;
						// Each app-started scan arms message 3 after 20000 ms (20 s). A later scan
						// restarts that countdown.
						setTimerTask(3,20000);
					}
				}
			}, time);			
		} else if(messId == 2) {
			if (timerConnect != null) {
				timerConnect.cancel();
				timerConnect = null;
			}
			timerConnect = new Timer();
			timerConnect.schedule(new TimerTask() {
				
				@Override
				public void run() {
					Message message = new Message();
					message.what = messId;
					handler.sendMessage(message);
				}
			}, time);
			
		} else if(messId == 3) {
			if (timerRefresh != null) {
				timerRefresh.cancel();
				timerRefresh = null;
			}
			timerRefresh = new Timer();
			timerRefresh.schedule(new TimerTask() {
				
				@Override
				public void run() {
					Message message = new Message();
					message.what = messId;
					handler.sendMessage(message);
				}
			}, time);
			
		} else if(messId == 15) {
			if (timerLoading != null) {
				timerLoading.cancel();
				timerLoading = null;
			}
			timerLoading = new Timer();
			timerLoading.schedule(new TimerTask() {
				
				@Override
				public void run() {
					Message message = new Message();
					message.what = messId;
					handler.sendMessage(message);
				}
			}, time);
		} else if(messId == 16) {
			//Camera AP timeout
			if (timerConnectApTimeOut != null) {
				timerConnectApTimeOut.cancel();
				timerConnectApTimeOut = null;
			}
			timerConnectApTimeOut = new Timer();
			timerConnectApTimeOut.schedule(new TimerTask() {
				
				@Override
				public void run() {
					Message message = new Message();
					message.what = messId;
					handler.sendMessage(message);
				}
			}, time);
			
		}  else if(messId == 100) {
			if (timerUpdateCloudCameraList != null) {
				timerUpdateCloudCameraList.cancel();
				timerUpdateCloudCameraList = null;
			}
			timerUpdateCloudCameraList = new Timer();
			timerUpdateCloudCameraList.schedule(new TimerTask() {
				
				@Override
				public void run() {
					Message message = new Message();
					message.what = messId;
					handler.sendMessage(message);
				}
			}, time);
			
		} else if(messId == 999) {
			if (timerCheckMobileCountry != null) {
				timerCheckMobileCountry.cancel();
				timerCheckMobileCountry = null;
			}
			timerCheckMobileCountry = new Timer();
			timerCheckMobileCountry.schedule(new TimerTask() {
				
				@Override
				public void run() {
					Message message = new Message();
					message.what = messId;
					handler.sendMessage(message);
				}
			}, time);
		}  else if(messId == 1000) {
			//Wizard connect timeout
			if (timerWizardConnected != null) {
				timerWizardConnected.cancel();
				timerWizardConnected = null;
			}
			timerWizardConnected = new Timer();
			timerWizardConnected.schedule(new TimerTask() {
				
				@Override
				public void run() {
					Message message = new Message();
					message.what = messId;
					handler.sendMessage(message);
				}
			}, time);
			
		}  else if(messId == 1001) {
			if (timerScanCameraAp != null) {
				timerScanCameraAp.cancel();
				timerScanCameraAp = null;
			}
			timerScanCameraAp = new Timer();
			timerScanCameraAp.schedule(new TimerTask() {
				
				@Override
				public void run() {
					Message message = new Message();
					message.what = messId;
					handler.sendMessage(message);
				}
			}, time);
			
		} else if(messId == 1002) {
			// Poll the camera status repeatedly
			if (timerCameraStatus != null) {
				timerCameraStatus.cancel();
				timerCameraStatus = null;
			}
			timerCameraStatus = new Timer();
			timerCameraStatus.schedule(new TimerTask() {
				
				@Override
				public void run() {
					Message message = new Message();
					message.what = messId;
					handler.sendMessage(message);
				}
			}, 0, time);
			
		}
	}
	
	private void setCameraView() {
		// A no-argument Handler binds to the looper of the thread calling setCameraView, so timer
		// messages are handled on that thread.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				
				case 2:
				{
					ConnectivityManager connManager  = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo       mWifi     = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					Log.i("ModaLog","Connect timeout check, isConnected: "+mWifi.isConnected());
					
					// Connect timeout: the connection is dropped and bDisconnectByAP is set, just
					// as connectCameraAP does after its own disconnect, then the user is offered a
					// rescan.
					if(!mWifi.isConnected()){
						bWiFiConnectionTimeout = true;
						wifiManager.disconnect();
						bDisconnectByAP = true;
						
						if(mSmartphoneApplication.getIsDebug()) MyToast.makeText(getApplicationContext(), "DEBUG- WiFi connect failed", Toast.LENGTH_SHORT).show();
						ItemUtil.showAlert(ScanApListActivityWizard.this, getString(R.string.ID_CameraDisconnected), new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								DoRescan();
							}
						});
					}
				}
					break;
				case 3:
					// Re-entry guard: return, not break, skips the whole refresh while one is
					// running or while moving from the scan list to preview.
					if (isClickingRefresh || mSmartphoneApplication.getFromCameraScanList2Preview()) {
						return;
					} else {
						isClickingRefresh = true;
					}
					SmartphoneUtil.checkWifi(ScanApListActivityWizard.this);
					if (mGotoPageViewTask != null) {
						mGotoPageViewTask.cancel(true);
					}
					isSearch = false;
					mCameraList.clear();
					mCameraService.clearCameraList();
					mCameraAdapter.notifyDataSetChanged();

					cameraFinding_layout.setVisibility(View.GONE);
					
					MyToast.makeText(getApplicationContext(), getString(R.string.ID_TurnOnWiFi) , Toast.LENGTH_SHORT).show();
					
					break;
					
				case 15:
					
					//show Loading
					ItemUtil.showLoading(ScanApListActivityWizard.this, false, getString(R.string.ID_Waiting));
					break;
				case 16:
					//Cloud Camera TimeOut
					bManualSelctWifiApFlag = false;
					ItemUtil.closeLoading2();
					ItemUtil.showAlert(ScanApListActivityWizard.this, getString(R.string.ID_CannotConnectCloudAP));
					break;
					
				// Update Cloud Camera List	
				case 100:
					mCloudCameraList.clear();
					// The displayed list is refilled from the temporary list here, on the handler
					// thread, so the adapter's data changes only on that thread.
					for(int k=0; k < mCloudCameraListTmp.size(); k++){
						mCloudCameraList.add(mCloudCameraListTmp.get(k));
					}
					mCloudCameraAdapter.setCloudCameraList(mCloudCameraList);
					mCloudCameraAdapter.notifyDataSetChanged();
					
					Log.d("ModaLog", "CameraCloudNScanListActivityWizard timer 100 mCloudCameraList:" + mCloudCameraList + ",mCamerTemp:" + mCamerTemp);
					break;
					
				case 999:
					// The cached power frequency is cleared so the country check starts from
					// nothing.
					mPowerFrequencyInMobileLocale = null;
					goCheckMobileCountry();
				     
					break;
				case 1000:
					Log.e("ModaLog", "CameraCloudNScanListActivityWizard <<Timer 1000>> Wizard Timeout !!!");
					
					ItemUtil.showAlert(ScanApListActivityWizard.this, ScanApListActivityWizard.this.getString(R.string.ID_CameraDisconnected),
							new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {

									mSmartphoneApplication.logout();
									mCameraService.resetHttpCount();
									mSmartphoneApplication.stopBackgroundService();
									mCameraService.closeDatagramSocket();
									toWizardHomePageActivityHandle();
								}
							});
					break;
					
				// Rescan for the camera AP
				case 1001:
					// Rescan timer: the flag is raised again before rescanning. If Wi-Fi is off,
					// nothing else happens.
					bWait15SCheckCameraApFlag = true;
					if (wifiManager.isWifiEnabled()) {
						   bStopScan=false;
		    				timeStartScan=System.currentTimeMillis();
		    				wifiManager.startScan();
		    				isScanByApp=true;
		    				setTimerTask(3,20000);
		    				Log.e("ModaLog", "CameraCloudNScanListActivityWizard <<Timer 1001>> wifiManger isWifiEnabled: " 
		    				+ wifiManager.isWifiEnabled() + ", isScanByApp: " + isScanByApp + ",bWait15SCheckCameraApFlag:"+bWait15SCheckCameraApFlag);
					}
					break;
					
				case 1002:
					// A new GetCameraStatus task is made on each tick, because an AsyncTask
					// instance can be executed only once.
					mGetCameraStatus = new GetCameraStatus(
							ScanApListActivityWizard.this);
					mGetCameraStatus.execute();
					break;
				}

			}
		};
	}
	
}
