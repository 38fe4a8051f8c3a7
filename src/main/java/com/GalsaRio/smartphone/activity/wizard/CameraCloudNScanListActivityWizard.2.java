package com.GalsaRio.smartphone.activity.wizard;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.GalsaRio.smartphone.R;
import com.GalsaRio.smartphone.SmartphoneApplication;
import com.Jalvotro.smartphone.pojo.Camera;
import com.Jalvotro.smartphone.service.CameraService;
import com.Jalvotro.smartphone.util.Log;
import com.Jalvotro.smartphone.util.MyToast;
import com.baidu.android.pushservice.PushManager;
import com.chicony.jalvotro.libraries.CameraComm;
import java.util.Timer;

public class CameraCloudNScanListActivityWizard extends Activity implements
		CameraComm.CameraCommEventListener, CameraComm.MessageLoggerListener {

	public static Context gContext;
	private static WifiManager wifiManager;
	private String SAVEFILE_PATH;

	private static PowerManager.WakeLock wakeLock;

	private SmartphoneApplication mSmartphoneApplication;
	private Camera mCamerTemp;
	private ListView mCameraListView;
	private ListView mCameraAPListView;
	private ListView mCloudCameraListView;
	private RelativeLayout cameraFinding_layout, cameraNotFound_layout;

	private CameraService mCameraService;
	private LinearLayout list_finder_bg_LL, listLL, finderLL;
	private TextView tvLoading;
	private boolean bWait15SCheckCameraApFlag = true;
	private String initLayout = "INIT";
	private boolean bWizard2ConnectCloudCamera = false;

	private InputMethodManager imm;
	private LinearLayout TabLL_L, TabLL_R;

	private ToggleButton mDirectMode, mCloudMode;
	private Button mConnectCancelBtn;
	private static String prefix;

	private WifiReceiver receiverWifi;

	private WifiInfo wifiInfo;

	private Timer timer;

	/**
	 * Acts only while direct mode is checked, showing the "Scanning" text and the left tab over
	 * hidden lists.
	 */
	private void showScannerLayout() {
		if (mDirectMode.isChecked()) {
			list_finder_bg_LL.setVisibility(View.VISIBLE);
			tvLoading.setVisibility(View.VISIBLE);
			tvLoading.setText(R.string.ID_Scanning);
			finderLL.setVisibility(View.VISIBLE);
			mCameraListView.setVisibility(View.GONE);
			mCameraAPListView.setVisibility(View.GONE);
			mCloudCameraListView.setVisibility(View.GONE);
			listLL.setVisibility(View.GONE);
			TabLL_L.setVisibility(View.VISIBLE);
			TabLL_R.setVisibility(View.INVISIBLE);

			cameraFinding_layout.setVisibility(View.VISIBLE);
			cameraNotFound_layout.setVisibility(View.GONE);
		}
	}

	/**
	 * Mirror of showScannerLayout for cloud mode, with the "Connecting" text and the right tab.
	 */
	private void showConnectorLayout() {
		if (mCloudMode.isChecked()) {
			list_finder_bg_LL.setVisibility(View.VISIBLE);
			tvLoading.setVisibility(View.VISIBLE);
			tvLoading.setText(R.string.ID_Connecting);
			finderLL.setVisibility(View.VISIBLE);
			mCameraListView.setVisibility(View.GONE);
			mCameraAPListView.setVisibility(View.GONE);
			mCloudCameraListView.setVisibility(View.GONE);
			listLL.setVisibility(View.GONE);
			TabLL_R.setVisibility(View.VISIBLE);
			TabLL_L.setVisibility(View.INVISIBLE);

			cameraFinding_layout.setVisibility(View.VISIBLE);
			cameraNotFound_layout.setVisibility(View.GONE);

		}

	}

	/**
	 * Hides the loading text whatever the mode, and leaves the cloud list and both tabs as they
	 * were.
	 */
	private void showFinderLayout() {
		tvLoading.setVisibility(View.INVISIBLE);
		list_finder_bg_LL.setVisibility(View.VISIBLE);
		finderLL.setVisibility(View.VISIBLE);
		mCameraListView.setVisibility(View.GONE);
		mCameraAPListView.setVisibility(View.GONE);
		listLL.setVisibility(View.GONE);
		cameraFinding_layout.setVisibility(View.VISIBLE);
		cameraNotFound_layout.setVisibility(View.GONE);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.checkIfLog(this, this
				.getString(R.string.app_name));
		setCameraView();
		this.prefix = this.getString(R.string.ID_PJ_Prefix);
		Bundle param = this.getIntent().getExtras();
		Log.d("ModaLog", "CameraCloudNScanListActivityWizard onCreate param: "
				+ param.getString("FROM"));
		// The content view is set only inside this branch, so every layout lookup in setUpView
		// depends on an extra bundle being present.
		if (param != null) {
			bWait15SCheckCameraApFlag = false;
			// the AP profile screens lead to the last wizard page, every other caller to the second one
			if (param.getString("FROM").equals("WizardHomePageActivity.java")
					|| param.getString("FROM").equals(
							"ScanApListActivityWizard.java")) {
				this.bWizard2ConnectCloudCamera = false;
				this.setContentView(R.layout.page_wizard_second_page);
			} else if (param.getString("FROM").equals(
					"APProfileSettingActivity.java")
					|| param.getString("FROM").equals(
							"APProfileSettingActivityResult.java")) {
				this.bWizard2ConnectCloudCamera = true;
				this.setContentView(R.layout.page_wizard_last_page);
			} else {
				this.bWizard2ConnectCloudCamera = false;
				this.setContentView(R.layout.page_wizard_second_page);
			}
		}

		// The static field holds the application context, not the activity, so it does not keep
		// this screen alive.
		gContext = getApplicationContext();
		mSmartphoneApplication = (SmartphoneApplication) getApplication();

		mCamerTemp = mSmartphoneApplication.getCamera();
		Log.d("ModaLog",
				"CameraCloudNScanListActivityWizard mCamerTemp:"
						+ mSmartphoneApplication.getCamera()
						+ ",bWait15SCheckCameraApFlag:"
						+ this.bWait15SCheckCameraApFlag);

		mCameraService = mSmartphoneApplication.getCameraService();
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		// For example, "/storage/emulated/0" with label "Cam" gives
		// "/storage/emulated/0/DCIM/Cam/"; the trailing slash lets file names be appended
		// directly.
		SAVEFILE_PATH = Environment.getExternalStorageDirectory().getPath()
				+ "/DCIM/"
				+ this.getResources().getString(R.string.mediafolder_label)
				+ "/";
		PushManager.startWork(CameraCloudNScanListActivityWizard.this,
				0, "YOUR_BAIDU_PUSH_API_KEY");
		wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
		wifiInfo = wifiManager.getConnectionInfo();
		receiverWifi = new WifiReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);

		filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);

		// Android requires a matching unregisterReceiver before this activity is destroyed, or the
		// registered receiver leaks.
		registerReceiver(receiverWifi, filter);

		com.gt.common.util.Log.loggable = false;

		setUpView();

		// Only callers from the AP profile screens reach this block, matching the last-page branch
		// above; they get the timer tasks, the "CLOUD" initial layout and a hidden cancel button.
		if (param.getString("FROM").equals(
				"APProfileSettingActivity.java")
				|| param.getString("FROM").equals(
						"APProfileSettingActivityResult.java")) {
			setTimerTask(2001, 333);
			setTimerTask(2000, 500);
			initLayout = "CLOUD";
			setTimerTask(1000, 0x15f90);
			
			setTimerTask(1001, 60000);
			mConnectCancelBtn.setVisibility(View.INVISIBLE);
			setTimerTask(1003, 45000);
			// wakeLock is static and is not created here, so it is acquired only when some earlier
			// code has already set it.
			if (wakeLock != null)
				wakeLock.acquire();
		}
		
		timer = new Timer();
		
		getScreenSizeandDensity();
		
		if( mSmartphoneApplication.getIsDebug() ) {
			MyToast.makeText(getApplicationContext(),
							 "DEBUG- debug option is ON",
							 0).show();
		}
	}

}
