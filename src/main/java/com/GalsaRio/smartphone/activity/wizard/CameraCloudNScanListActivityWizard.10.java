package com.GalsaRio.smartphone.activity.wizard;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.Jalvotro.smartphone.pojo.Camera;
import com.Jalvotro.smartphone.pojo.CameraAP;
import com.Jalvotro.smartphone.pojo.CloudCamera;
import com.Jalvotro.smartphone.service.CameraService;
import com.Jalvotro.smartphone.util.DataUtil;
import com.Jalvotro.smartphone.util.Log;
import com.Jalvotro.smartphone.util.MyToast;
import com.chicony.jalvotro.libraries.CameraComm;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class CameraCloudNScanListActivityWizard extends Activity implements
		CameraComm.CameraCommEventListener, CameraComm.MessageLoggerListener {
	public static String Global_password = "";
	public static String Global_ssid;
	public static String gSsid;
	public static boolean bDisconnectByAP = false;
	public static boolean bWifiKey_OpenStatus = true;
	public static String gSharePreferencePassword = "";
	public static long timeStartScan = 0;
	public static boolean bStopScan = false;
	private boolean isScanByApp = false;
	private boolean isSharePreferencePassword = false;

	private Dialog dialog;
	private CameraAdapter mCameraAdapter;
	private Handler handler;
	private InputMethodManager imm;
	private Timer timerCheckMobileCountry;
	private Timer timer;
	private Timer timerConnect;
	private Timer timerRefresh;
	private Timer timerLoading;
	private Timer timerLoadingCancel;
	private Timer timerWizardConnected;
	private Timer timerScanCameraAp;
	private Timer timerCameraStatus;
	private Timer timerWizardExitEnabled;
	private Timer timerWizardLedAction;
	private Timer timerWizardConnect2ApProgress;
	private Timer timerWizardConnect2ServerProgress;
	/**
	 * Static because the static connect methods use it, so it must be assigned before any of them
	 * runs.
	 */
	private static WifiManager wifiManager;
	private static long startTime;
	private static long currentTime;
	private static String prefix;

	private SmartphoneApplication mSmartphoneApplication = null;

	private CameraService mCameraService;

	private CameraAP mCameraAP;
	private Camera mCamer;

	private Timer timerUpdateCloudCameraList;

	private void showWiFiPasswordDialog() {
		String language = Locale.getDefault().getLanguage();

		dialog = new Dialog(this);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		// Window features must be requested before setContentView.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (language.equals("ar"))
			dialog.setContentView(R.layout.item_arab_login_dialog);
		else
			dialog.setContentView(R.layout.item_login_dialog);

		// Width and vertical offset are given in dp and converted to pixels for this screen.
		lp.width = (int) DataUtil.dip2px(CameraCloudNScanListActivityWizard.this, 260);
		lp.y = (int) DataUtil.dip2px(CameraCloudNScanListActivityWizard.this, 20);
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
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Clears the highlighted row before rescanning, so no access point stays selected
				// after Cancel.
				mCameraAdapter.setSelectIndex(-1);
				mCameraAdapter.notifyDataSetChanged();
				DoRescan();
			}
		});

		ok_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Global_password = password_input_et.getText().toString()
						.trim();

				imm.hideSoftInputFromWindow(password_input_et.getWindowToken(),
						0);
				// A password of 8 to 32 characters after trimming is accepted. Anything else shows
				// a toast and reopens this dialog for another try.
				if ((Global_password.length() >= 8)
						&& (Global_password.toString().length() <= 32)) {
					// Kept so getCameraAPWifiId can log in with it when the camera network is not
					// open.
					gSharePreferencePassword = Global_password;
					// Both branches connect the same way; the first one also clears
					// isSharePreferencePassword.
					if (isSharePreferencePassword) {
						connectCameraAP(mCameraAP.getSSID(), Global_password);
						isSharePreferencePassword = false;
					} else {
						connectCameraAP(mCameraAP.getSSID(), Global_password);
					}

					setTimerTask(2, 60 * 1000); // 1min
												// check
					MyToast.makeText(
							CameraCloudNScanListActivityWizard.this,
							String.format(getString(R.string.ID_ConnectingTo),
									mCameraAP.getSSID()), Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(CameraCloudNScanListActivityWizard.this,
							getString(R.string.ID_PasswordLength8to63),
							Toast.LENGTH_LONG).show();
					showWiFiPasswordDialog();
				}

			}
		});

		dialog.setOnKeyListener(new android.content.DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Back is consumed, so with setCancelable(false) only OK or Cancel closes this
				// dialog.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				} else {
					return false;
				}
			}
		});
	}

	private void showSelectU2APDialog() {
		String language = Locale.getDefault().getLanguage();
		dialog = new Dialog(this);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.item_select_u2ap_dialog);

		lp.alpha = 0.8f;
		dialogWindow.setAttributes(lp);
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

		dialog.setOnKeyListener(new android.content.DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Unlike the password dialog, Back dismisses this one even though it is not
				// cancelable.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dialog.dismiss();
					return true;
				} else {
					return false;
				}
			}
		});
	}

	// Asks the user to turn Wi-Fi on; rescans if it is on, otherwise leaves
	// the app
	private void showWiFiOffAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.ID_TurnOnWiFi))
				.setPositiveButton(
						getResources().getString(R.string.ID_OK),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
								// Wi-Fi state is checked again when OK is pressed. If it is on,
								// the scan restarts with the 20 s refresh timer.
								if (wifiManager.isWifiEnabled()) {
									bStopScan = false;//Scan again
									timeStartScan = System.currentTimeMillis();
									wifiManager.startScan();
									isScanByApp = true;
									setTimerTask(3, 20000);
								} else {
									// Wi-Fi still off: the session and background work are stopped
									// and FIRSTRUN is set before the app leaves.
									mSmartphoneApplication.logout();
									mCameraService.resetHttpCount();
									SharedPreferences settings = getSharedPreferences(
											"SETTING_INFO", 0);
									settings.edit().putBoolean("FIRSTRUN", true)
											.commit();
									mSmartphoneApplication
											.stopBackgroundService();
									mCameraService.closeDatagramSocket();
									finish();
									// After finish() the user is sent to the home screen, and
									// System.exit(0) ends the whole process.
									Intent startMain = new Intent(
											Intent.ACTION_MAIN);
									startMain
											.addCategory(Intent.CATEGORY_HOME);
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

	public static void connectCameraAP(String ssid) {
		Log.i("ModaLog", "connectCameraAP, ssid: " + ssid);
		// disconnect current connection
		wifiManager.disconnect();
		// to prevent start scan when disconnect() has been called by AP
		// connecting
		bDisconnectByAP = true;
		gSsid = ssid;

		WifiConfiguration wc = new WifiConfiguration();
		// The framework expects SSIDs wrapped in double quotes, so "Cam1" becomes "\"Cam1\"".
		// Saved networks are matched in that same quoted form below.
		wc.SSID = "\"" + ssid + "\"";
		wc.hiddenSSID = false;
		wc.status = WifiConfiguration.Status.ENABLED;
		wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);

		// Only saved open entries with this SSID are removed before the open network is added
		// again.
		List<WifiConfiguration> wclist = wifiManager.getConfiguredNetworks();
		for (int i = 0; i < wclist.size(); i++) {
			if (wc.SSID.equals(wclist.get(i).SSID)) {
				if (wclist.get(i).allowedKeyManagement
						.get(WifiConfiguration.KeyMgmt.NONE)) {
					int netId = wclist.get(i).networkId;
					wifiManager.removeNetwork(netId); // if exist, remove it
					wifiManager.saveConfiguration();
				}
			}
		}

		int netId = wifiManager.addNetwork(wc);
		// Passing true disables the other saved networks, so the device stays on this one. If
		// addNetwork returned -1, this returns false, which is only logged.
		boolean ret = wifiManager.enableNetwork(netId, true);

		Log.i("ModaLog", "connectCameraAP enableNetwork returned ret:" + ret);
		wifiManager.reassociate();
		Log.i("ModaLog",
				"connectCameraAP wifiManager.reassociate:"
						+ wifiManager.reassociate());
		// The elapsed time is only written to the log.
		currentTime = System.currentTimeMillis();
		Log.d("ModaLog", "<ConnectWifi> Finish connectCameraAP! No Password Cost Time:"+(currentTime-startTime)+"ms");
	}

	public static void connectCameraAP(String ssid, String password) {
		Log.i("ModaLog", "Debuglog: connectCameraAP, ssid: " + ssid);
		// disconnect current connection
		wifiManager.disconnect();
		// to prevent start scan when disconnect() has been called by AP
		// connecting
		bDisconnectByAP = true;
		gSsid = ssid;

		WifiConfiguration wc = new WifiConfiguration();
		wc.SSID = "\"" + ssid + "\"";
		// A quoted preSharedKey is taken as an ASCII passphrase rather than a hex key.
		wc.preSharedKey = "\"" + password + "\"";
		wc.hiddenSSID = false;
		wc.status = WifiConfiguration.Status.ENABLED;
		wc.allowedGroupCiphers
				.set(WifiConfiguration.GroupCipher.TKIP);
		wc.allowedGroupCiphers
				.set(WifiConfiguration.GroupCipher.CCMP);
		wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		wc.allowedPairwiseCiphers
				.set(WifiConfiguration.PairwiseCipher.TKIP);
		wc.allowedPairwiseCiphers
				.set(WifiConfiguration.PairwiseCipher.CCMP);
		wc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
		wc.allowedProtocols.set(WifiConfiguration.Protocol.WPA);

		List<WifiConfiguration> wclist = wifiManager.getConfiguredNetworks();
		// Every saved entry with this SSID is removed, whatever its security, so the new WPA entry
		// replaces it.
		for (int i = 0; i < wclist.size(); i++) {
			if (wc.SSID.equals(wclist.get(i).SSID)) {
				int netId = wclist.get(i).networkId;
				wifiManager.removeNetwork(netId); // if exist, remove it
				wifiManager.saveConfiguration();
			}
		}

		int netId = wifiManager.addNetwork(wc);
		Log.i("ModaLog", "Debuglog: addNetwork returned " + netId);
		boolean ret = wifiManager.enableNetwork(netId, true);
		Log.i("ModaLog", "Debuglog: enableNetwork returned " + ret);
		wifiManager.reassociate();
		currentTime = System.currentTimeMillis();
		Log.d("ModaLog", "<ConnectWifi> Finish connectCameraAP! Need Password Cost Time:"+(currentTime-startTime)+"ms");

	}

	/**
	 * Builds a camera for the given access point SSID and logs in to it
	 * through the camera API
	 * 
	 * @param SSID
	 */
	private void getCameraAPWifiId(String SSID) {
		Camera cam = new Camera();
		cam.setIp("192.168.1.1");
		cam.setName(SSID);
		mCamer = cam;
		mCamer.setPort("80");
		mCamer.setRtspPort("554");
		Log.d("ModaLog", "Debuglog: getCameraAPWifiId bWifiKey_OpenStatus:" + bWifiKey_OpenStatus);
		// An open camera network logs in with an empty password. Otherwise the password stored by
		// the dialog is used.
		if (!bWifiKey_OpenStatus)// password
									// wifi
		{
			callAutoLoginCameraApi(mCamer, gSharePreferencePassword);
		} else {
			callAutoLoginCameraApi(mCamer, "");
		}
	}

	/**
	 * Builds a camera from the cloud camera and logs in to it
	 * 
	 * @param cloudCamera
	 */
	private void getCloudCameraWifiId(CloudCamera cloudCamera) {
		Camera cam = new Camera();
		// Address and ports come from the cloud camera. Login always uses an empty password here.
		cam.setIp(cloudCamera.getIP());
		mCamer = cam;
		mCamer.setName(cloudCamera.getName());
		mCamer.setPort(cloudCamera.getHttpPort());
		mCamer.setRtspPort(cloudCamera.getRtspPort());
		callAutoLoginCameraApi(mCamer, "");
	}

	public static void exitConnectOrigAP() {
		String ssid = Global_ssid;
		// indexOf(prefix) != 0 means the SSID does not start with prefix. With prefix "AB", "ABC"
		// is skipped and "XAB" is rejoined.
		if (ssid != null && ssid.indexOf(prefix) != 0) {
			Log.i("ModaLog", "exitConnectOrigAP, ssid: " + ssid);
			// disconnect current connection
			wifiManager.disconnect();
			WifiConfiguration wc = new WifiConfiguration();
			wc.SSID = "\"" + ssid + "\"";
			List<WifiConfiguration> wclist = wifiManager
					.getConfiguredNetworks();
			// If no saved network matches, netId stays -1 and enableNetwork is still called with
			// it.
			int netId = -1;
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

	// Schedules the timer that belongs to messId; most of them post messId
	// to the handler
	private void setTimerTask(int messId, int time) {
		// messId 1 reuses the shared timer without replacing it. It starts a scan directly instead
		// of posting a message, and skips the scan while bStopScan is true.
		if (messId == 1) {
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					if (bStopScan == false) {
						// The scan start time and isScanByApp are set before the next refresh,
						// which is message 3 after 20 s.
						timeStartScan = System.currentTimeMillis();
						wifiManager.startScan();
						isScanByApp = true;
						setTimerTask(3, 20000);
					}
				}
			}, time);
		} else if (messId == 2) {
			// Each messId owns one Timer. Rescheduling cancels the pending one first, so at most
			// one task per id is waiting. A cancelled Timer cannot be reused, hence the new
			// instance.
			if (timerConnect != null) {
				timerConnect.cancel();
				timerConnect = null;
			}
			timerConnect = new Timer();
			timerConnect.schedule(new TimerTask() {
				@Override
				public void run() {
					// The task runs on the Timer's own thread. The message is handed to handler so
					// that it is handled on the handler's thread.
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
		} else if (messId == 15) {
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
		} else if (messId == 16) {
			if (timerLoadingCancel != null) {
				timerLoadingCancel.cancel();
				timerLoadingCancel = null;
			}
			timerLoadingCancel = new Timer();
			timerLoadingCancel.schedule(new TimerTask() {
				@Override
				public void run() {
					Message message = new Message();
					message.what = messId;

					handler.sendMessage(message);
				}
			}, time);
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
		} else if (messId == 1000) {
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
		} else if (messId == 1001) {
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
		} else if (messId == 1002) {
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
			},0, time);
		} else if (messId == 1003) {
			if (timerWizardExitEnabled != null) {
				timerWizardExitEnabled.cancel();
				timerWizardExitEnabled = null;
			}
			timerWizardExitEnabled = new Timer();
			timerWizardExitEnabled.schedule(new TimerTask() {
				@Override
				public void run() {
					Message message = new Message();
					message.what = messId;
					handler.sendMessage(message);
				}
			}, time);
		} else if (messId == 2000) {
			if (timerWizardLedAction != null) {
				timerWizardLedAction.cancel();
				timerWizardLedAction = null;
			}
			timerWizardLedAction = new Timer();
			timerWizardLedAction.schedule(new TimerTask() {
				@Override
				public void run() {
					Message message = new Message();
					message.what = messId;
					handler.sendMessage(message);
				}
			},0, time);
		} else if (messId == 2001) {
			if (timerWizardConnect2ApProgress != null) {
				timerWizardConnect2ApProgress.cancel();
				timerWizardConnect2ApProgress = null;
			}
			timerWizardConnect2ApProgress = new Timer();
			timerWizardConnect2ApProgress.schedule(new TimerTask() {
				@Override
				public void run() {
					Message message = new Message();
					message.what = messId;
					handler.sendMessage(message);
				}
			},0, time);
		} else if (messId == 2002) {
			if (timerWizardConnect2ServerProgress != null) {
				timerWizardConnect2ServerProgress.cancel();
				timerWizardConnect2ServerProgress = null;
			}
			timerWizardConnect2ServerProgress = new Timer();
			timerWizardConnect2ServerProgress.schedule(new TimerTask() {
				@Override
				public void run() {
					Message message = new Message();
					message.what = messId;
					handler.sendMessage(message);
				}
			},0, time);
		}
	}
}
