package com.GalsaRio.smartphone.activity.wizard;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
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
import com.Jalvotro.smartphone.Adapter.CameraAPAdapter;
import com.Jalvotro.smartphone.Adapter.CameraAdapter;
import com.Jalvotro.smartphone.pojo.Camera;
import com.Jalvotro.smartphone.pojo.CameraAP;
import com.Jalvotro.smartphone.pojo.CloudCamera;
import com.Jalvotro.smartphone.service.CameraService;
import com.Jalvotro.smartphone.util.DataUtil;
import com.Jalvotro.smartphone.util.ImageUtil;
import com.Jalvotro.smartphone.util.Log;
import com.Jalvotro.smartphone.util.MyToast;
import com.Jalvotro.smartphone.util.SmartPhoneAsyncTask;
import com.Jalvotro.smartphone.util.SmartPhoneRunnable;
import com.Jalvotro.smartphone.util.SmartphoneUtil;
import com.chicony.jalvotro.libraries.CameraComm;
import java.util.List;
import java.util.Locale;

/**
 * Wizard screen that scans for camera Wi-Fi access points and cameras, asks for the passwords and
 * logs in. It receives CameraComm events and log messages as a listener.
 */
public class ScanApListActivityWizard extends Activity implements CameraComm.CameraCommEventListener,
		CameraComm.MessageLoggerListener {

	private CloudCamera mCloudCamera;
	private boolean bWizard2ConnectCloudCamera = false;

	private SmartphoneApplication mSmartphoneApplication;
	private CameraService mCameraService;
	private CameraAdapter mCameraAdapter;
	private CameraAPAdapter mCameraAPAdapter;
	private List<Camera> mCameraList;
	private List<CameraAP> mCameraAPList;
	private Camera mCamer;
	private CameraAP mCameraAP;
	private WifiInfo wifiInfo;
	private static WifiManager wifiManager;
	private Dialog dialog;
	private boolean isKeyback;
	private boolean isSearch;

	private SmartPhoneRunnable refreshCameraListRunnable;
	private SmartPhoneRunnable receiveCameraListRunnable;
	private SmartPhoneAsyncTask<Void, Void, Void> mGotoPageViewTask;

	private InputMethodManager imm;
	private int loadRevolutionImagCount;

	private boolean cancelCameraThum;

	public static String Global_password = "";

	public static String gSharePreferencePassword = "";

	public static long timeStartScan = 0;
	// false の間は、スキャンを続けても良い。
	public static boolean bStopScan = false;

	private CameraComm m_CameraComm = null;
	private boolean m_Scanning = false;
	private boolean isSharePreferencePassword = false;
	private boolean isApplyRefresh = true;

	private int autoSeachCameraTime = 10000;
	private boolean isScanByApp = false;
	private boolean isFinderWorking = false;

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	};

	private void dealWithReceiver() {

		mCameraList = mCameraService.getCameraList();
		mCameraAdapter.setCameraList(mCameraList);
		mCameraAdapter.notifyDataSetChanged();

		SmartphoneUtil.checkWifi(this);
		Log.i("CameraCloudNScanListActivity", "mCameraList =========" + mCameraList);
		Log.i("ModaLog", "mCameraList.size() " + mCameraList.size());
		// Once any camera has answered, discovery stops before login. This stops the background
		// service, cancels the icon task, closes the socket and ends both polling loops. An empty
		// list goes to the not-found handling instead.
		if (mCameraList.size() != 0) {
			mSmartphoneApplication.stopBackgroundService();
			cancelCameraThum = true;
			if (mGetCameraIconTask != null) {
				mGetCameraIconTask.cancel(true);
			}
			mCameraService.closeDatagramSocket();
			if (refreshCameraListRunnable != null) {
				refreshCameraListRunnable.setBreakThread(true);
			}
			if (receiveCameraListRunnable != null) {
				receiveCameraListRunnable.setBreakThread(true);
			}

			boolean bFound = false;
			for (int i = 0; i < mCameraList.size(); i++) {
				if (mCameraList.get(i).getIp().equals("192.168.1.1")) {
					mCameraAdapter.setSelectIndex(i);
					mCameraAdapter.notifyDataSetChanged();
					mCamer = mCameraList.get(i);
					bFound = true;
					break;
				}
			}

			// With no camera at that address, a camera with only the IP and the current SSID as
			// its name is used. "UNKNOWN SSID" is used when Wi-Fi is not connected.
			if (!bFound) {
				// has not found ip addeess 192,168,1,1, create an empty Camera
				// instance
				Camera cam = new Camera();
				cam.setIp("192.168.1.1");

				wifiInfo = wifiManager.getConnectionInfo();
				ConnectivityManager connManager = (ConnectivityManager) this
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				String ssid = null;
				if (mWifi.isConnected() && wifiInfo.getSSID() != null) {
					ssid = wifiInfo.getSSID();
					if (ssid != null && ssid.startsWith("\"") && ssid.endsWith("\"")) {
						// WifiManager reports a UTF-8 SSID wrapped in double quotes, so
						// "\"Cam01\"" becomes Cam01 before it is used as the camera name.
						ssid = ssid.substring(1, ssid.length() - 1);
					}
					cam.setName(ssid);
				} else {
					Log.e("ModaLog", "CameraScanListActivity, dealWithReceiver, UNKNOWN SSID");
					cam.setName("UNKNOWN SSID");
				}
				mCamer = cam;
			}

			// connect direct IP
			callAutoLoginCameraApi(mCamer, "");

		} else {
			toNotFoundCameraHandle();
		}
	}

	/**
	 * Cancels any pending page task, stops camera discovery if it is running, and restarts the
	 * Wi-Fi access point scan.
	 */
	private void DoRescan() {
		if (mGotoPageViewTask != null) {
			mGotoPageViewTask.cancel(true);
		}
		isSearch = false;

		// Discovery is torn down only if it was started. unregisterReceiver throws
		// IllegalArgumentException for a receiver that is not registered, so this flag must stay
		// paired with the registration.
		if (isFinderWorking) {
			mCameraList.clear();
			mCameraService.clearCameraList();
			mCameraAdapter.notifyDataSetChanged();
			mCameraService.closeDatagramSocket();
			refreshCameraListRunnable.setBreakThread(true);
			receiveCameraListRunnable.setBreakThread(true);
			unregisterReceiver(broadcastReceiver);
			isFinderWorking = false;
		}

		m_Scanning = true;

		showScannerLayout();
		mCameraAPList.clear();
		mCameraAPAdapter.notifyDataSetChanged();

		// A scan is started only when Wi-Fi is on. The start time is recorded and bStopScan is
		// reset first, then timer task 3 is scheduled after 20000 ms. With Wi-Fi off, the AP list
		// layout is shown right away, and it is empty because the list was just cleared.
		if (wifiManager.isWifiEnabled()) {
			bStopScan = false;
			timeStartScan = System.currentTimeMillis();
			wifiManager.startScan();
			isScanByApp = true;
			setTimerTask(3, 20000); // 20 second
		} else {
			showCameraAPListLayout();
		}
	}

	private void refreshHandle() {
		// Overrides the 10000 default for autoSeachCameraTime before it is passed to the runnable.
		autoSeachCameraTime = 5000;
		refreshCameraListRunnable = new SmartPhoneRunnable(autoSeachCameraTime) {
			@Override
			public void runLoop() {
				// A refresh is sent at most once per search cycle until isSearch is reset, as
				// DoRescan does. isApplyRefresh is true only for the first refresh.
				if (!isSearch) {
					mCameraService.refreshCameraList(isApplyRefresh);
					isApplyRefresh = false;
					isSearch = true;
				}
			}
		};

		// Unlike the refresh loop, receiving is not gated and runs on every loop.
		receiveCameraListRunnable = new SmartPhoneRunnable(1000) {
			@Override
			protected void runLoop() {
				mCameraService.receiveCameraList();
			}
		};
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean flag = false;
		// For Back, super.onKeyDown is not called, so the default back handling does not run. In
		// the cloud-camera step Back does nothing at all.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back Key

			if (bWizard2ConnectCloudCamera) {
				// not to exit
			} else {
				toPreviousActivityHandle();
			}

		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	private void exitHandle() {
		dialog = new Dialog(ScanApListActivityWizard.this);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		String str_AppName = mSmartphoneApplication.getAppName();
		String text = String.format(getString(R.string.ID_AskExitNoteWiFiSetup), str_AppName);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog.setContentView(R.layout.item_message_dialog);

		lp.width = (int) DataUtil.dip2px(this, 280);
		lp.y = (int) DataUtil.dip2px(this, 20);
		dialogWindow.setAttributes(lp);
		dialog.setCancelable(false);
		dialog.show();

		TextView mtitle = (TextView) dialog.findViewById(R.id.item_message_dialog_title);
		TextView mtext = (TextView) dialog.findViewById(R.id.item_message_dialog_text);

		mtext.setText(text);
		Button cancel_btn = (Button) dialog.findViewById(R.id.item_message_dialog_cancel);
		Button ok_btn = (Button) dialog.findViewById(R.id.item_message_dialog_ok);

		cancel_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				isKeyback = false;
			}
		});
		ok_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (m_CameraComm != null) {

					// Listeners are cleared before Disconnect so no event or log callback reaches
					// this activity while the connection is torn down. The application's reference
					// is cleared too, so nothing reuses the released object.
					m_CameraComm.setEventListener(null);
					m_CameraComm.setMessageLogListener(null);
					m_CameraComm.Disconnect();
					m_CameraComm.ForceRelease();
					m_CameraComm = null;
					mSmartphoneApplication.setCameraComm(null);
				}

				mSmartphoneApplication.logout();
				mCameraService.resetHttpCount();
				SharedPreferences settings = ScanApListActivityWizard.this.getSharedPreferences("SETTING_INFO", 0);
				// commit() writes synchronously, so FIRSTRUN is stored before System.exit(0) ends
				// the process. A deferred write could be lost here.
				settings.edit().putBoolean("FIRSTRUN", true).commit();
				mSmartphoneApplication.stopBackgroundService();
				mCameraService.closeDatagramSocket();
				finish();
				// The home screen is started before the process exits, so the user lands on the
				// launcher.
				Intent startMain = new Intent(Intent.ACTION_MAIN);
				startMain.addCategory(Intent.CATEGORY_HOME);
				startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(startMain);
				System.exit(0);
			}
		});
		// Back is swallowed, and together with setCancelable(false) the dialog closes only through
		// its buttons.
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				}
				return false;
			}

		});
	}

	private SmartPhoneAsyncTask<Void, Void, Void> mGetCameraIconTask;

	private Bitmap getBitMap(String url) {
		loadRevolutionImagCount++;
		String imagUrl = url;
		Bitmap bitmap = null;
		try {
			byte[] bitmapByte = ImageUtil.getByteByUrl(imagUrl, ScanApListActivityWizard.this);
			if (bitmapByte != null) {
				bitmap = BitmapFactory.decodeByteArray(bitmapByte, 0, bitmapByte.length);
				// Each call increments loadRevolutionImagCount. A failed decode is retried
				// recursively while the count is below 5, and from the fifth call on null is
				// returned. Exceptions also yield null.
				if (loadRevolutionImagCount < 5) {
					if (bitmap == null) {
						bitmap = getBitMap(imagUrl);
					}
				} else {
					bitmap = null;
				}
			}
		} catch (Exception e) {

		}
		return bitmap;
	}

	private void showWiFiPasswordDialog() {
		String language = Locale.getDefault().getLanguage();
		dialog = new Dialog(ScanApListActivityWizard.this);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Arabic uses a separate login layout. Both layouts must define the same view IDs used
		// below.
		if (language.equals("ar")) {
			dialog.setContentView(R.layout.item_arab_login_dialog);
		} else {
			dialog.setContentView(R.layout.item_login_dialog);
		}

		lp.width = (int) DataUtil.dip2px(this, 260);
		lp.y = (int) DataUtil.dip2px(this, 20);
		dialogWindow.setAttributes(lp);
		dialog.setCancelable(false);
		dialog.show();

		TextView mtitle = (TextView) dialog.findViewById(R.id.item_login_dialog_title);
		mtitle.setText(mCameraAP.getSSID());

		Button cancel_btn = (Button) dialog.findViewById(R.id.item_login_dialog_cancel);
		Button ok_btn = (Button) dialog.findViewById(R.id.item_login_dialog_ok);
		// input Item
		final EditText password_input_et = (EditText) dialog.findViewById(R.id.item_login_dialog_password_input);

		cancel_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// An index of -1 clears the adapter's selection before scanning again.
				mCameraAdapter.setSelectIndex(-1);
				mCameraAdapter.notifyDataSetChanged();
				DoRescan();
			}
		});
		ok_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Stored in a static field so it outlives this dialog; the SSID comes from
				// mCameraAP.
				Global_password = password_input_et.getText().toString().trim();
				imm.hideSoftInputFromWindow(password_input_et.getWindowToken(), 0);
				// The trimmed password is accepted only if it is 8 to 32 characters long, both
				// ends included. For example, "abcdefgh" (8) passes and 33 characters fail. A
				// rejected entry shows a toast and opens a new copy of this dialog.
				if (Global_password.length() >= 8 && Global_password.toString().length() <= 32) {
					gSharePreferencePassword = Global_password;
					if (isSharePreferencePassword) {
						connectCameraAP(mCameraAP.getSSID(), Global_password);
						isSharePreferencePassword = false;
					} else {
						connectCameraAP(mCameraAP.getSSID(), Global_password);
					}
					// Timer task 2 is scheduled after 60000 ms (60 s) once the connection request
					// is made.
					setTimerTask(2, 60000);
					MyToast.makeText(ScanApListActivityWizard.this,
							String.format(getString(R.string.ID_ConnectingTo), mCameraAP.getSSID()), Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(ScanApListActivityWizard.this, getString(R.string.ID_PasswordLength8to63), 1).show();

					showWiFiPasswordDialog();
				}
			}
		});
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				}
				return false;
			}

		});
	}

	private void showPassWordDialog() {

		// When the application is already logged in to a camera with the same IP, the password is
		// skipped and the preview opens directly.
		if (mSmartphoneApplication.getCamera() != null
				&& mSmartphoneApplication.getCamera().getIp().equals(mCamer.getIp())) {

			// already logined Camera
			mCameraService.clearCameraList();
			toPreviewHandle();

		} else {
			String language = Locale.getDefault().getLanguage();
			dialog = new Dialog(ScanApListActivityWizard.this);
			Window dialogWindow = dialog.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

			if (language.equals("ar")) {
				dialog.setContentView(R.layout.item_arab_login_dialog);
			} else {
				dialog.setContentView(R.layout.item_login_dialog);
			}

			lp.width = (int) DataUtil.dip2px(this, 260);
			lp.y = (int) DataUtil.dip2px(this, 20);
			dialogWindow.setAttributes(lp);
			dialog.setCancelable(false);
			dialog.show();

			TextView mtitle = (TextView) dialog.findViewById(R.id.item_login_dialog_title);
			mtitle.setText(mCamer.getName());

			Button cancel_btn = (Button) dialog.findViewById(R.id.item_login_dialog_cancel);
			Button ok_btn = (Button) dialog.findViewById(R.id.item_login_dialog_ok);
			// input Item
			final EditText password_input_et = (EditText) dialog.findViewById(R.id.item_login_dialog_password_input);

			password_input_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus == true) {
						dialog.getWindow().setSoftInputMode(
								WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
					}
				}
			});

			cancel_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					mCameraAdapter.setSelectIndex(-1);
					mCameraAdapter.notifyDataSetChanged();
					DoRefreshCloudOrRescanDirect();
				}
			});

			ok_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String password = password_input_et.getText().toString().trim();
					imm.hideSoftInputFromWindow(password_input_et.getWindowToken(), 0);
					// The dialog is passed on rather than dismissed here.
					callLoginCameraApi(mCamer, dialog, password);
				}
			});

			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						return true;
					}
					return false;
				}

			});
		}
	}

	private int idxCurrentViewer = -1;

	private void showATCCloudPassWordDialog() {
		// to Viewer directly
		if (mSmartphoneApplication.getCamera() != null
				&& mSmartphoneApplication.getCamera().getIp().equals(mCamer.getIp())) {

			// already logined Camera
			mCameraService.clearCameraList();
			toPreviewHandle();

		} else {
			String language = Locale.getDefault().getLanguage();
			dialog = new Dialog(ScanApListActivityWizard.this);
			Window dialogWindow = dialog.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

			if (language.equals("ar")) {
				dialog.setContentView(R.layout.item_arab_login_dialog);
			} else {
				dialog.setContentView(R.layout.item_login_dialog);
			}

			lp.width = (int) DataUtil.dip2px(this, 260);
			lp.y = (int) DataUtil.dip2px(this, 20);
			dialogWindow.setAttributes(lp);
			dialog.setCancelable(false);
			dialog.show();

			TextView mtitle = (TextView) dialog.findViewById(R.id.item_login_dialog_title);
			// The title comes from mCloudCamera, but the already-logged-in check above compares
			// mCamer's IP.
			mtitle.setText(mCloudCamera.getName());

			Button cancel_btn = (Button) dialog.findViewById(R.id.item_login_dialog_cancel);
			Button ok_btn = (Button) dialog.findViewById(R.id.item_login_dialog_ok);
			// input Item
			final EditText password_input_et = (EditText) dialog.findViewById(R.id.item_login_dialog_password_input);

			password_input_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus == true) {
						dialog.getWindow().setSoftInputMode(
								WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
					}
				}
			});

			cancel_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					mCameraAdapter.setSelectIndex(-1);
					mCameraAdapter.notifyDataSetChanged();
					DoRefreshCloudOrRescanDirect();
				}
			});

			ok_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String password = password_input_et.getText().toString().trim();
					imm.hideSoftInputFromWindow(password_input_et.getWindowToken(), 0);
					// Unlike the direct-login dialog, this one closes before connecting.
					dialog.dismiss();

					goATCCloudConnect(idxCurrentViewer, password);
				}
			});

			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						return true;
					}
					return false;
				}

			});
		}
	}

}
