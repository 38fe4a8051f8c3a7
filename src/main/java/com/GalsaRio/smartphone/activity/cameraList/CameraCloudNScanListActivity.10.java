package com.GalsaRio.smartphone.activity.cameraList;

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
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.GalsaRio.smartphone.R;
import com.GalsaRio.smartphone.SmartphoneApplication;
import com.Jalvotro.smartphone.Adapter.CameraAdapter;
import com.Jalvotro.smartphone.Adapter.CloudCameraAdapter;
import com.Jalvotro.smartphone.Constants;
import com.Jalvotro.smartphone.pojo.Camera;
import com.Jalvotro.smartphone.pojo.CameraAP;
import com.Jalvotro.smartphone.pojo.CloudCamera;
import com.Jalvotro.smartphone.service.CameraService;
import com.Jalvotro.smartphone.util.DataUtil;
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

public class CameraCloudNScanListActivity extends Activity implements
		CameraComm.CameraCommEventListener, CameraComm.MessageLoggerListener {
	private static String prefix;
	private boolean isSharePreferencePassword = false;

	private boolean isClickingRefresh = false;
	private boolean isScanByApp = false;
	private String mPowerFrequencyInMobileLocale = null;
	public static String gSsid;
	private static WifiManager wifiManager;
	private InputMethodManager imm;
	private static long startTime, currentTime;

	private boolean bWiFiConnectionTimeout = false;

	/**
	 * Asks for the camera AP password. Back is swallowed and the dialog is not cancelable, so it
	 * closes only through OK or Cancel.
	 */
	private void showWiFiPasswordDialog() {
		final String language = Locale.getDefault().getLanguage();
		dialog = new Dialog(CameraCloudNScanListActivity.this);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Arabic gets its own layout; every other language shares item_login_dialog.
		if (language.equals("ar")) {
			dialog.setContentView(R.layout.item_arab_login_dialog);
		} else {
			dialog.setContentView(R.layout.item_login_dialog);
		}

		// Fixed 260 dp width, shifted 20 dp down from the default position.
		lp.width = (int) DataUtil.dip2px(CameraCloudNScanListActivity.this,
				260);
		lp.y = (int) DataUtil.dip2px(CameraCloudNScanListActivity.this, 20);
		dialogWindow.setAttributes(lp);
		dialog.setCancelable(false);
		dialog.show();

		TextView mtitle = (TextView) dialog
				.findViewById(R.id.item_login_dialog_title);
		mtitle.setText(mCameraAP.getSSID());

		Button cancel_btn = (Button) dialog
				.findViewById(R.id.item_login_dialog_cancel);
		Button ok_btn = (Button) dialog
				.findViewById(R.id.item_login_dialog_ok);
		final EditText password_input_et = (EditText) dialog
				.findViewById(R.id.item_login_dialog_password_input);

		cancel_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				dialog.dismiss();
				// -1 clears the list selection before the rescan, so no AP stays highlighted after
				// cancelling.
				mCameraAdapter.setSelectIndex(-1);
				mCameraAdapter.notifyDataSetChanged();
				DoRescan();
			}
		});

		ok_btn.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("unused")
			public void onClick(View arg0) {
				dialog.dismiss();
				// The password is trimmed, so leading and trailing spaces are never part of the
				// key sent to the AP.
				Global_password = password_input_et.getText().toString().trim();
				imm.hideSoftInputFromWindow(password_input_et.getWindowToken(),
						0);

				// Accepts 8 to 32 characters after trimming. Anything else shows a toast and
				// reopens this dialog, which replaces the shared dialog field.
				if ((CameraCloudNScanListActivity.Global_password.length() < 8)
						|| (CameraCloudNScanListActivity.Global_password
								.toString().length() > 32)) {

					Toast.makeText(
							CameraCloudNScanListActivity.this,
							getString(R.string.ID_PasswordLength8to63),
							Toast.LENGTH_LONG).show();
					showWiFiPasswordDialog();
				} else {
					gSharePreferencePassword = Global_password;
					// Both branches connect the same way; the first one also clears
					// isSharePreferencePassword.
					if(isSharePreferencePassword == true){
						connectCameraAP(mCameraAP.getSSID(),
								Global_password);
						isSharePreferencePassword = false;
					}else{
						connectCameraAP(mCameraAP.getSSID(),
								Global_password);
					}
					// Connect timeout: message 2 reaches the handler after 60000 ms, and it raises
					// the disconnect alert only if Wi-Fi is still not connected then.
					setTimerTask(2, 60000);
					
					MyToast.makeText(
							CameraCloudNScanListActivity.this,
							String.format(
									getString(R.string.ID_ConnectingTo),
									mCameraAP.getSSID()), Toast.LENGTH_SHORT)
							.show();
				}
			}
		});

		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Returning true consumes Back, so it does nothing here.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				}
				return false;
			}
		});
	}

	private void showSelectU2APDialog() {
		Locale.getDefault().getLanguage();
		dialog = new Dialog(CameraCloudNScanListActivity.this);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog.setContentView(R.layout.item_select_u2ap_dialog);

		lp.alpha = 0.8f; // 透明度

		dialogWindow.setAttributes(lp);
		dialog.setCancelable(false);
		dialog.show();

		Button ok_btn = (Button) dialog
				.findViewById(R.id.item_select_u2ap_dialog_ok);

		ok_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});

		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				boolean ret = false;
				// Unlike the password dialog, Back closes this one.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dialog.dismiss();
					ret = true;
				}
				return ret;
			}
		});
	}

	@SuppressWarnings("unused")
	private void showWiFiOffAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.ID_TurnOnWiFi))
				.setPositiveButton(
						getResources().getString(R.string.ID_OK),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
								// On OK, Wi-Fi state is checked again. If it is on, a scan starts
								// with a 20000 ms scan timeout (message 3).
								if (wifiManager.isWifiEnabled()) {
									bStopScan = false;
									timeStartScan = System.currentTimeMillis();
									wifiManager.startScan();
									isScanByApp = true;
									setTimerTask(3, 20000);
								} else {
									mSmartphoneApplication.logout();
									mCameraService.resetHttpCount();
									// FIRSTRUN is committed synchronously before System.exit(0),
									// so the flag is stored before the process ends.
									SharedPreferences settings = getSharedPreferences(
											"SETTING_INFO",
											Context.MODE_PRIVATE);
									settings.edit()
											.putBoolean(
													"FIRSTRUN",
													true).commit();
									mSmartphoneApplication
											.stopBackgroundService();
									mCameraService.closeDatagramSocket();
									finish();
									Intent startMain = new Intent(
											Intent.ACTION_MAIN);
									startMain.addCategory(Intent.CATEGORY_HOME);
									startMain
											.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(startMain);
									System.exit(0);
								}
							}
						}).create();
		builder.setCancelable(false);
		builder.show();
	}

	/**
	 * Connects to an open AP. Requires wifiManager to be set already, since every static connect
	 * method uses it.
	 */
	public static void connectCameraAP(String ssid) {
		Log.i("ModaLog", "connectCameraAP, ssid: " + ssid);
		wifiManager.disconnect();
		// bDisconnectByAP marks this disconnect as one the app made itself.
		bDisconnectByAP = true;
		gSsid = ssid;
		WifiConfiguration wc = new WifiConfiguration();
		wc.SSID = "\"" + ssid + "\""; // IMPORTANT! get WifiInfo.getSSID()
										// return a string doesn include the
										// \"\"
		wc.hiddenSSID = false;
		wc.status = WifiConfiguration.Status.ENABLED;
		wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		List<WifiConfiguration> wclist = wifiManager.getConfiguredNetworks();
		int netId;
		// Only saved networks with the same quoted SSID and key management bit 0 set are removed.
		// A new open configuration is then added, so one stale entry does not block the connect.
		for (int i = 0; i < wclist.size(); i++) {
			if (wc.SSID.equals(wclist.get(i).SSID)
					&& wclist.get(i).allowedKeyManagement.get(0)) {
				netId = wclist.get(i).networkId;
				wifiManager.removeNetwork(netId);
				wifiManager.saveConfiguration();
			}
		}
		netId = wifiManager.addNetwork(wc);
		boolean ret = wifiManager.enableNetwork(netId, true);
		Log.i("ModaLog", "connectCameraAP enableNetwork returned ret:" + ret);
		wifiManager.reassociate();
		Log.i("ModaLog", "connectCameraAP wifiManager.reassociate:"
				+ wifiManager.reassociate());

		// The logged time is measured from the static startTime.
		currentTime = System.currentTimeMillis();
		Log.d("ModaLog", "<ConnectWifi> Finish connectCameraAP! No Password Cost Time:" + (currentTime - startTime)+ "ms");
	}

	/**
	 * Connects to a WPA/WPA2-PSK AP, allowing both TKIP and CCMP. The password is wrapped in
	 * quotes, which WifiConfiguration treats as an ASCII passphrase.
	 */
	public static void connectCameraAP(String ssid, String password) {
		Log.i("ModaLog", "CameraCloudNScanListActivity connectCameraAP, ssid: "
				+ ssid);
		wifiManager.disconnect();
		bDisconnectByAP = true;
		gSsid = ssid;
		WifiConfiguration wc = new WifiConfiguration();
		wc.SSID = "\"" + ssid + "\""; // IMPORTANT! get WifiInfo.getSSID()
										// return a string doesn include the
										// \"\"
		wc.preSharedKey = "\"" + password + "\"";
		wc.hiddenSSID = false;
		wc.status = WifiConfiguration.Status.ENABLED;
		wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
		wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
		wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
		wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
		wc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
		wc.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
		List<WifiConfiguration> wclist = wifiManager.getConfiguredNetworks();
		int netId;
		// Any saved network with this SSID is removed, whatever its security, before the new PSK
		// config is added.
		for (int i = 0; i < wclist.size(); i++) {
			if (wc.SSID.equals(wclist.get(i).SSID)) {
				netId = wclist.get(i).networkId;
				wifiManager.removeNetwork(netId);
				wifiManager.saveConfiguration();
			}
		}
		netId = wifiManager.addNetwork(wc);
		Log.i("ModaLog",
				"CameraCloudNScanListActivity addNetwork returned " + netId);
		boolean ret = wifiManager.enableNetwork(netId, true);
		Log.i("ModaLog",
				"CameraCloudNScanListActivity enableNetwork returned " + ret);
		wifiManager.reassociate();
		currentTime = System.currentTimeMillis();
		Log.d("ModaLog", "CameraCloudNScanListActivity Finish connectCameraAP! Need Password Cost Time:"
				+ (currentTime - startTime) + "ms");
	}

	/**
	 * Rejoins a network that is already saved. Nothing is added here, and SSIDs that begin with
	 * prefix are skipped, since indexOf returns 0 only for a leading match.
	 */
	public static void exit2ConnectAP(String connectApSsid, String password) {
		String ssid = connectApSsid;

		if ((ssid != null) && (ssid.indexOf(prefix) != 0)) {
			Log.i("ModaLog",
					"CameraCloudNScanListActivityWizard exit2ConnectAP, ssid: "
							+ ssid);
			wifiManager.disconnect();
			WifiConfiguration wc = new WifiConfiguration();
			wc.SSID = "\"" + ssid + "\""; // IMPORTANT! get WifiInfo.getSSID()
											// return a string doesn include the
											// \"\"
			int netId = -1;
			List<WifiConfiguration> wclist = wifiManager
					.getConfiguredNetworks();

			// Takes the first saved entry with a matching SSID. netId stays -1 when there is none.
			for (int i = 0; i < wclist.size(); i++) {
				if (wc.SSID.equals(wclist.get(i).SSID)) {
					netId = wclist.get(i).networkId;
					break;
				}
			}
			boolean ret = wifiManager.enableNetwork(netId, true);
			Log.i("ModaLog",
					"CameraCloudNScanListActivityWizard exit2ConnectAP enableNetwork returned "
							+ ret);
			wifiManager.reassociate();
		}
	}

	/**
	 * Same as exit2ConnectAP, using Global_ssid as the target.
	 */
	public static void exitConnectOrigAP() {
		String ssid = Global_ssid;
		if ((ssid != null) && (ssid.indexOf(prefix) != 0)) {
			Log.i("ModaLog", "exitConnectOrigAP, ssid: " + ssid);
			wifiManager.disconnect();
			WifiConfiguration wc = new WifiConfiguration();
			wc.SSID = "\"" + ssid + "\""; // IMPORTANT! get WifiInfo.getSSID()
											// return a string doesn include the
											// \"\"
			int netId = -1;
			List<WifiConfiguration> wclist = wifiManager
					.getConfiguredNetworks();

			for (int i = 0; i < wclist.size(); i++) {
				if (wc.SSID.equals(wclist.get(i).SSID)) {
					netId = wclist.get(i).networkId;
					break;
				}
			}

			boolean ret = wifiManager.enableNetwork(netId, true);
			Log.i("ModaLog", "enableNetwork returned " + ret);
			wifiManager.reassociate();
		}

	}

	private void getCameraAPWifiId(String SSID) {
		Camera cam = new Camera();
		cam.setIp("192.168.1.1");
		cam.setName(SSID);
		mCamer = cam;
		mCamer.setPort("80");
		mCamer.setRtspPort("554");

		Log.d("ModaLog", "Debuglog: getCameraAPWifiId bWifiKey_OpenStatus:"+ bWifiKey_OpenStatus);

		if (bWifiKey_OpenStatus == false) {
			showWiFiPasswordDialog();
		} else {
			callAutoLoginCameraApi(mCamer, "");
		}
	}

	/**
	 * Cloud cameras take their address and ports from the CloudCamera entry and always log in with
	 * an empty password.
	 */
	private void getCloudCameraWifiId(CloudCamera cloudCamera) {
		Camera cam = new Camera();
		cam.setIp(cloudCamera.getIP());
		mCamer = cam;
		mCamer.setName(cloudCamera.getName());
		mCamer.setPort(cloudCamera.getHttpPort());
		mCamer.setRtspPort(cloudCamera.getRtspPort());
		callAutoLoginCameraApi(mCamer, "");
	}

	private Dialog dialog;
	private Camera mCamer;
	private CameraAP mCameraAP;
	private Handler handler;
	private Timer timer;
	private Timer timerRefresh;
	private Timer timerConnect;

	private List<Camera> mCameraList;
	private CameraAdapter mCameraAdapter;
	private SmartPhoneAsyncTask<Void, Void, Void> mGotoPageViewTask;
	private CameraService mCameraService;
	private SmartphoneApplication mSmartphoneApplication;
	public static String Global_password = "";
	public static String Global_ssid;
	public static boolean bDisconnectByAP = false;
	public static boolean bWifiKey_OpenStatus= true;
	public static String gSharePreferencePassword = "";

	public static long timeStartScan = 0L;
	public static boolean bStopScan = false;

	private boolean isSearch;

	private List<CloudCamera> mCloudCameraList;
	private CloudCameraAdapter mCloudCameraAdapter;
	private List<CloudCamera> mCloudCameraListTmp;
	private Timer timerUpdateCloudCameraList;
	private Timer timerCheckMobileCountry;

	// messId: 1 = rescan, 2 = connect timeout, 3 = scan timeout,
	// 100 = refresh cloud camera list, 999 = check mobile country
	private void setTimerTask(int messId, int time) {
		if (messId == 1) {
			// Runs on the Timer thread. It starts the scan directly and chains a 20000 ms scan
			// timeout (message 3).
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					if (bStopScan == false) {
						timeStartScan = System.currentTimeMillis();
						wifiManager.startScan();
						isScanByApp = true;
						setTimerTask(3, 20000);
					}
				}
			}, time);
		} else if (messId == 2) {
			if (timerConnect != null) {
				timerConnect.cancel();
				timerConnect = null;
			}
			timerConnect = new Timer();
			timerConnect.schedule(new TimerTask() {
				@Override
				public void run() {
					// Timer tasks run off the UI thread, so the work is handed to handler, which
					// runs it on the thread that created it in setCameraView.
					Message message = new Message();
					message.what = messId;
					handler.sendMessage(message);
				}
			}, time);
		} else if (messId == 3) {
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

			// ------------------Cloud Camera ---------------

		} else if (messId == 100) {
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
		} else if (messId == 999) {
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
		}
	}

	private void setCameraView() {
		// setCameraView must run before any setTimerTask call that posts a message, or handler is
		// still null when the timer fires.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				int msgId = msg.what;
				switch (msg.what) {
				case 3: // scan timeout
					// Acts once per refresh cycle and not while leaving for preview. Setting
					// isClickingRefresh blocks a repeat until something clears it.
					if ((isClickingRefresh == false)
							&& (mSmartphoneApplication
									.getFromCameraScanList2Preview() == false)) {
						isClickingRefresh = true;
						SmartphoneUtil.checkWifi(CameraCloudNScanListActivity.this);
						// The pending page task is cancelled first so it cannot act on the camera
						// list that is cleared next.
						if (mGotoPageViewTask != null) {
							mGotoPageViewTask.cancel(true);
						}
						isSearch = false;
						mCameraList.clear();
						mCameraService.clearCameraList();
						mCameraAdapter.notifyDataSetChanged();
					}
					break;
				case 2: // connect timeout
					ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo mWifi = connManager
							.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					Log.i("ModaLog", "Connect timeout check, isConnected: "
							+ mWifi.isConnected());
					if (!mWifi.isConnected()) {
						bWiFiConnectionTimeout = true;
						wifiManager.disconnect();
						bDisconnectByAP = true;
						if (mSmartphoneApplication.getIsDebug()) {
							MyToast.makeText(getApplicationContext(),
									"DEBUG- WiFi connect failed",
									Toast.LENGTH_SHORT).show();
						}
						ItemUtil.showAlert(CameraCloudNScanListActivity.this,
								getString(R.string.ID_CameraDisconnected),
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										DoRescan();
									}
								});
					}
					break;

				// ------------------Cloud Camera ---------------
				case 100: // refresh cloud camera list
					// The list is rebuilt from mCloudCameraListTmp, and an ADD placeholder is
					// always appended last. An empty temp list therefore still shows one entry.
					mCloudCameraList.clear();
					for (int k = 0; k < mCloudCameraListTmp.size(); k++) {
						mCloudCameraList.add(mCloudCameraListTmp.get(k));
					}
					CloudCamera addCam = new CloudCamera();
					addCam.setStatus(Constants.CLOUD_CAMERA_STATUS.ADD);
					mCloudCameraList.add(addCam);
					Log.d("ModaLog",
							"CameraCloudNScanListActivity timer 100 mCloudCameraList:"
									+ String.valueOf(mCloudCameraList));
					mCloudCameraAdapter.setCloudCameraList(mCloudCameraList);
					mCloudCameraAdapter.notifyDataSetChanged();
					break;
				case 999: // check mobile country
					// The cached power frequency is reset so that goCheckMobileCountry works it
					// out again.
					mPowerFrequencyInMobileLocale = null;
					goCheckMobileCountry();
					break;
				}

			}
		};
	}

}
