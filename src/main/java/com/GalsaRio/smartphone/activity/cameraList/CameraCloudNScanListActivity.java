package com.GalsaRio.smartphone.activity.cameraList;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.GalsaRio.smartphone.R;
import com.GalsaRio.smartphone.SmartphoneApplication;
import com.Jalvotro.smartphone.Adapter.CameraAPAdapter;
import com.Jalvotro.smartphone.Adapter.CameraAdapter;
import com.Jalvotro.smartphone.Adapter.CloudCameraAdapter;
import com.Jalvotro.smartphone.Constants;
import com.Jalvotro.smartphone.pojo.BaseResponse;
import com.Jalvotro.smartphone.pojo.Camera;
import com.Jalvotro.smartphone.pojo.CameraAP;
import com.Jalvotro.smartphone.pojo.CameraStatus;
import com.Jalvotro.smartphone.pojo.CloudCamera;
import com.Jalvotro.smartphone.pojo.LoginResponse;
import com.Jalvotro.smartphone.pojo.PhotoRList;
import com.Jalvotro.smartphone.pojo.VideoRList;
import com.Jalvotro.smartphone.rtsp.BusyRunnable;
import com.Jalvotro.smartphone.service.CameraService;
import com.Jalvotro.smartphone.util.Log;
import com.Jalvotro.smartphone.util.MyToast;
import com.Jalvotro.smartphone.util.SmartPhoneAsyncTask;
import com.Jalvotro.smartphone.util.SmartPhoneRunnable;
import com.baidu.android.pushservice.PushManager;
import com.chicony.jalvotro.libraries.CameraComm;
import java.util.List;
import java.util.Timer;

/**
 * Screen with two tabs and a wizard view: a direct tab listing camera access points found by Wi-Fi
 * scan, and a cloud tab listing cloud cameras. The show*Layout methods below switch between them
 * by changing view visibility only.
 */
public class CameraCloudNScanListActivity extends Activity implements
		CameraComm.CameraCommEventListener, CameraComm.MessageLoggerListener {

	/** Config **/
	private static final String TAG = "CameraCloudNScanListActivity";
	public static final String CAMERALIST = "CAMERALIST";

	/** UI **/
	private RelativeLayout tabRL;
	private LinearLayout tabLL;
	private LinearLayout tabLL_cloud;
	private LinearLayout tabLL_wizard;
	private LinearLayout TabLL_R;
	private LinearLayout TabLL_L;
	private LinearLayout MidLL;
	private LinearLayout hide_list_LL;
	private TextView tvVersion;
	private TextView tvVersionNum;
	private TextView tvCannotAccessInternet;
	private ListView mCameraListView;
	private ListView mCameraAPListView;
	private Timer timerCheckMobileCountry;
	private void showInitLayout() {
		mCloudMode.setChecked(false);
		mDirectMode.setChecked(false);
		Log.d("ModaLog", "CameraCloudNScanListActivity showInitLayout");
		TabLL_L.setVisibility(View.INVISIBLE);
		TabLL_R.setVisibility(View.INVISIBLE);
		list_finder_bg_LL.setVisibility(View.INVISIBLE);
		tabLL_wizard.setVisibility(View.VISIBLE);
		tabLL.setVisibility(View.GONE);
		tabLL_cloud.setVisibility(View.GONE);
	}

	/**
	 * The cloud toggle must be checked before dispatching, because showConnectorLayout and
	 * showCloudCameraListLayout do nothing unless mCloudMode is checked. While m_Connecting is
	 * true the "Connecting" finder is shown instead of the list.
	 */
	private void showCloudLayout() {
		mCloudMode.setChecked(true);
		mDirectMode.setChecked(false);
		Log.d("ModaLog", "CameraCloudNScanListActivity showCloudLayout m_Connecting:" + m_Connecting);
		if (m_Connecting) {
			showConnectorLayout();
		} else {
			showCloudCameraListLayout();
		}
		tabLL_cloud.setVisibility(View.VISIBLE);
		tabLL_wizard.setVisibility(View.GONE);
		tabLL.setVisibility(View.GONE);
	}

	/**
	 * The direct toggle must be checked before dispatching, because showScannerLayout and
	 * showCameraAPListLayout do nothing unless mDirectMode is checked. The scanner only shows
	 * while a scan is running and Wi-Fi is on; with Wi-Fi off the AP list is shown so its "turn on
	 * Wi-Fi" toast can fire.
	 */
	private void showDirectLayout() {
		mDirectMode.setChecked(true);
		mCloudMode.setChecked(false);
		Log.d("ModaLog", "CameraCloudNScanListActivity showDirectLayout m_Scanning:" + m_Scanning + ",wifiManager.isWifiEnabled():" + wifiManager.isWifiEnabled());
		if (m_Scanning && wifiManager.isWifiEnabled()) {
			showScannerLayout();
		} else {
			showCameraAPListLayout();
		}
		tabLL.setVisibility(View.VISIBLE);
		tabLL_wizard.setVisibility(View.GONE);
		tabLL_cloud.setVisibility(View.GONE);
	}

	/**
	 * Does nothing unless direct mode is checked. It warns first, then shows the AP list and the
	 * left tab marker.
	 */
	private void showCameraAPListLayout() {
		if (mDirectMode.isChecked()) {
			if (!wifiManager.isWifiEnabled()) {
				MyToast.makeText(getApplicationContext(), getString(R.string.ID_TurnOnWiFi), Toast.LENGTH_SHORT).show();
			} else {
				// A list holding only one external AP counts as "no camera", so the toast fires
				// for both 0 entries and 1 external entry.
				if (mCameraAPList.size() == 0 || (mCameraAPList.size() == 1 && mCameraAPList.get(0).getType() == Constants.WIFI_AP_TYPE.EXTERNAL_AP)) {
					MyToast.makeText(getApplicationContext(), getString(R.string.ID_NoCameraDetected), Toast.LENGTH_SHORT).show();
				}
			}
			list_finder_bg_LL.setVisibility(View.VISIBLE);
			tabRL.setVisibility(View.VISIBLE);
			finderLL.setVisibility(View.GONE);
			mCameraListView.setVisibility(View.GONE);
			mCameraAPListView.setVisibility(View.VISIBLE);
			// The footer follows the raw list size, so it stays visible when the only entry is the
			// external AP.
			if (mCameraAPList.size() > 0) {
				footer.setVisibility(View.VISIBLE);
			} else {
				footer.setVisibility(View.INVISIBLE);
			}
			mCloudCameraListView.setVisibility(View.GONE);
			listLL.setVisibility(View.VISIBLE);
			tvCannotAccessInternet.setVisibility(View.INVISIBLE);
			TabLL_L.setVisibility(View.VISIBLE);
			TabLL_R.setVisibility(View.INVISIBLE);
			cameraFinding_layout.setVisibility(View.INVISIBLE);
			cameraNotFound_layout.setVisibility(View.GONE);
		}
	}

	/**
	 * Does nothing unless cloud mode is checked. When the cloud server is unreachable, the "cannot
	 * access internet" text replaces the list and the footer is hidden whatever the list size.
	 */
	private void showCloudCameraListLayout() {
		if (mCloudMode.isChecked()) {
			if (bCannotConnectCloudServer) {
				tvCannotAccessInternet.setVisibility(View.VISIBLE);
				mCloudCameraListView.setVisibility(View.INVISIBLE);
				footer.setVisibility(View.INVISIBLE);
			} else {
				tvCannotAccessInternet.setVisibility(View.INVISIBLE);
				mCloudCameraListView.setVisibility(View.VISIBLE);
				if (mCloudCameraList.size() > 0) {
					footer.setVisibility(View.VISIBLE);
				} else {
					footer.setVisibility(View.INVISIBLE);
				}
			}
			list_finder_bg_LL.setVisibility(View.VISIBLE);
			tabRL.setVisibility(View.VISIBLE);
			finderLL.setVisibility(View.GONE);
			mCameraListView.setVisibility(View.GONE);
			mCameraAPListView.setVisibility(View.GONE);
			listLL.setVisibility(View.VISIBLE);
			TabLL_R.setVisibility(View.VISIBLE);
			TabLL_L.setVisibility(View.INVISIBLE);
			cameraFinding_layout.setVisibility(View.INVISIBLE);
			cameraNotFound_layout.setVisibility(View.GONE);
		}
	}

	/**
	 * Unlike the other layouts, this one checks no mode and leaves the tab markers and the cloud
	 * message unchanged.
	 */
	private void showCameraListLayout() {
		list_finder_bg_LL.setVisibility(View.VISIBLE);
		tabRL.setVisibility(View.VISIBLE);
		finderLL.setVisibility(View.GONE);
		mCameraListView.setVisibility(View.VISIBLE);
		mCameraAPListView.setVisibility(View.GONE);
		mCloudCameraListView.setVisibility(View.GONE);
		listLL.setVisibility(View.VISIBLE);
		cameraFinding_layout.setVisibility(View.INVISIBLE);
		cameraNotFound_layout.setVisibility(View.GONE);
	}

	/**
	 * Direct-mode scanner view. It does nothing while cloud mode is checked, so a scan finishing
	 * in the background cannot cover the cloud tab.
	 */
	private void showScannerLayout() {
		if (mDirectMode.isChecked()) {
			list_finder_bg_LL.setVisibility(View.VISIBLE);
			tabRL.setVisibility(View.VISIBLE);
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
	 * Cloud-mode counterpart of showScannerLayout. It uses the same finder views with "Connecting"
	 * text and the right tab marker.
	 */
	private void showConnectorLayout() {
		if (mCloudMode.isChecked()) {
			list_finder_bg_LL.setVisibility(View.VISIBLE);
			tabRL.setVisibility(View.VISIBLE);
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
	 * Hides the loading text but, unlike the scanner and connector layouts, leaves the cloud list
	 * view and the tab markers as they are.
	 */
	private void showFinderLayout() {
		tvLoading.setVisibility(View.INVISIBLE);
		list_finder_bg_LL.setVisibility(View.VISIBLE);
		tabRL.setVisibility(View.VISIBLE);
		finderLL.setVisibility(View.VISIBLE);
		mCameraListView.setVisibility(View.GONE);
		mCameraAPListView.setVisibility(View.GONE);
		listLL.setVisibility(View.GONE);
		cameraFinding_layout.setVisibility(View.VISIBLE);
		cameraNotFound_layout.setVisibility(View.GONE);
	}

	private RelativeLayout cameraFinding_layout;
	private RelativeLayout cameraNotFound_layout;
	private ImageView imgLogo;
	private TextView tvLoading;
	private View footer;
	private LinearLayout finderLL;
	private int iconCnt;
	private List<Bitmap> mBitmapList;
	private List<Camera> mCameraList;
	private CameraAdapter mCameraAdapter;
	private CameraAP mCameraAP;
	private CameraAPAdapter mCameraAPAdapter;
	private List<CameraAP> mCameraAPList;
	private List<CameraAP> mCameraAPListTmp;
	private LinearLayout listLL;
	private LinearLayout list_finder_bg_LL;
	private LinearLayout ll_wizard;
	private Button mBtnWizard;
	private int loadRevolutionImagCount;
	private PhotoRList photoRevolutionList;
	private VideoRList videoRevolutionList;
	private boolean revolutionState;
	/**
	 * Holds the application context, not the activity, so this static field does not keep the
	 * activity alive after it is destroyed.
	 */
	public static Context gContext;
	private PowerManager mPowerManager;
	private static PowerManager.WakeLock wakeLock;
	/**
	 * Static, so every instance shares it and each onCreate reassigns it.
	 */
	private static WifiManager wifiManager;
	private WifiReceiver receiverWifi;
	private boolean isSearch;
	private int bottomOfDirectBtnPos;
	private Handler handler;
	private boolean isScanByApp = false;
	private int TOTAL_ICON_CNT = 1000;
	private boolean isFinderWorking = false;
	private boolean isConnectByApp = false;

	private Dialog dialog;
	private LoginResponse mLoginResponse;

	private float density;
	private Button mRefresh;
	private Button mRefreshCloud;
	private Button mHelp;
	private Button mRescan;
	private Button mAddCloud;
	private ToggleButton mDirectMode;
	private ToggleButton mCloudMode;
public static final int ADD_CLOUD_CAMERA = 100;
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
		}
	};

	private final OnClickListener onClickHelpBtnListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

		}
	};
	private final OnClickListener onClickRescanBtnListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Both flags are cleared before DoRescan, so the rescan is treated as neither an
			// app-started connect nor a refresh click.
			isConnectByApp = false;
			isClickingRefresh = false;
			DoRescan();
		}
	};



	private final OnClickListener onClickCloudModeBtnListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			showCloudLayout();
		}
	};

	private final OnClickListener onClickDirectModeBtnListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			showDirectLayout();
			// The flag is cleared before the timer task is scheduled.
			isClickingRefresh = false;
			setTimerTask(3, 20000);
		}
	};

	private final OnClickListener onClickAddCloudBtnListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			toAddCloudCameraHandle();
		}
	};

	private final OnClickListener onClickRefreshCloudBtnListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// A refresh that arrives while a cloud status check is running is ignored rather than
			// starting a second check.
			if (!bCheckingCloudCamera) {
				showConnectorLayout();
				goRefreshATCCloudCameraStatus();
			}
		}
	};

	private final OnClickListener onClickRefreshBtnListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Log.i("CameraCloudNScanListActivity", "onClick");
		}
	};


	private final OnClickListener onClickHideListListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
		}
	};

	private final OnClickListener onClickWizardListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			toWizardGuideHandle();
		}
	};

	SharedPreferences preferences;


	static final int mfwForH264Ver = 695;
	private boolean bGotoCloudPreview = false;
	private boolean bCheckingCloudCamera = false;
	private boolean receiveBroadcast;
	private static String prefix;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Log.checkIfLog(this, getString(R.string.app_name));
		
		// The content view must be set before setUpView and setCameraView look up their views.
		setContentView(R.layout.page_camera_cloud_and_scan_list);
		prefix = getString(R.string.ID_PJ_Prefix);
		 gContext = this.getApplicationContext();
		mSmartphoneApplication = (SmartphoneApplication) getApplication();

		mCameraService = mSmartphoneApplication.getCameraService();
		
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		
		// Example: with external storage at /storage/emulated/0 and media folder label "Cam", this
		// gives /storage/emulated/0/DCIM/Cam/ with a trailing slash.
		SAVEFILE_PATH = Environment.getExternalStorageDirectory().getPath() + "/DCIM/"
				+ getResources().getString(R.string.mediafolder_label) + "/";
		
		// Start the Baidu push service
		PushManager.startWork(this,
                0,
                "YOUR_BAIDU_PUSH_API_KEY");

		wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		// The connection info is captured once here and is not refreshed when the receiver below
		// fires.
		wifiInfo = wifiManager.getConnectionInfo();
		receiverWifi = new WifiReceiver();
		IntentFilter intentFilter = new IntentFilter();
		// The receiver gets scan results, network state changes and supplicant state changes.
		intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		intentFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
		registerReceiver(receiverWifi, intentFilter);
        
		// --- Log Mode
		com.gt.common.util.Log.loggable = false;
		
		count = mSmartphoneApplication.getBootUpAppCount();
		if (count == 0) {
			Log.i("ModaLog", "CameraCloudNScanListActivity: SharedPreferences count: " + count);
		}
		Log.i("ModaLog", "CameraCloudNScanListActivity: SharedPreferences count: " + count);
		// The stored count is written back as read; nothing in this method changes it.
		mSmartphoneApplication.saveBootUpAppCount(count);

		setUpView();
		setCameraView();

		// The timer is created after the views are set up.
		timer = new Timer();
		getScreenSizeandDensity();
		
		if (mSmartphoneApplication.getIsDebug()) {
			MyToast.makeText(getApplicationContext(), "DEBUG- debug option is ON", Toast.LENGTH_SHORT).show();
		}
	}

	public void setupUIforShowWizardButton(View view) {
	}

	// Walks up the view hierarchy and returns its root view
	private View getOldestParent(View child) {
		View parent = child;
		while (parent.getParent() != null) {
			parent = (View) parent.getParent();
		}
		return parent;
	}

	private int count;
	private SmartphoneApplication mSmartphoneApplication;
	private CameraService mCameraService;
	private String SAVEFILE_PATH;
	
	private CloudCamera mCloudCamera;
	public static String Global_ssid;
	
	private InputMethodManager imm;
	
	private BaseResponse mBaseResponse;
private Camera mCamer;
	
	/**
	 * m_Connecting drives the cloud tab and m_Scanning drives the direct tab; both default to
	 * false, so the list layouts are shown until a connect or scan starts.
	 */
	private CameraComm m_CameraComm = null;
	private boolean m_Initialized = false;
	private boolean m_Connecting = false;
	private boolean m_Scanning = false;
	private boolean m_Error = false;
	private boolean m_Connected = false;
	private boolean m_InPreview = false;
	CameraComm.CameraStatus atcCameraStatus;
	/**
	 * Fixed 500-byte buffer.
	 */
	private byte[] m_RecevedRawData = new byte[500];




	private int mDialogY_Pos;
	
	private Thread statusThread = null;
	private BusyRunnable statusRunnable = null;


	private Thread sendDatagramPacketThread;
	private Thread receiveDatagramPacketThread;
	private SmartPhoneRunnable receiveCameraListRunnable; 
	private SmartPhoneRunnable refreshCameraListRunnable;

	private boolean bCannotConnectCloudServer = false;
	private boolean bConnectCameraTimeout = false;
	private boolean bConnectCameraWrongPassword = false;
	private boolean bCheckCloudCameraStatus = true;

	/**
	 * Static and public, so this value is shared by every instance and visible to other classes.
	 */
	public static String Global_password = "";
	public static String Global_CloudCameraPassword = "";
	private int WifiKeyErrorStatusCount = 0;
	private boolean bFirstGetDialogLocation = false;
	public static String gSsid;
	
	public static boolean bDisconnectByAP = false;
	public static boolean bWifiKey_OpenStatus = true;
	public static boolean bWifiKey_ErrorStatus = false;
	
	public static String gSharePreferencePassword = "";
	public static String gSharePreferenceCheckedStatus4AutoLogin = "";
	private boolean isSharePreferencePassword = false;
	
	private int DEFAULT_LANGUAGE_IDX = 5;
	
	private long nStartClickVersionTime = 0;
	private int nCountClickVersion = 0;
	private boolean isApplyRefresh = true;
	private int cameraLoadingTime = 6000;
	private int autoSeachCameraTime = 10000;
		
	public static long timeStartScan = 0;
	public static long timeStartConnect = 0;
	private static long startTime;
	private static long currentTime;
	
	private Handler myHandlerReleaseWakeLock = new Handler();
	private boolean isClickingRefresh = false;
	private boolean isClickingRefreshCloud = false;
	private static int statusBarHeight;

	public static boolean bStopScan = false;
	/**
	 * Same values as WifiManager.WIFI_STATE_DISABLED (1) and WifiManager.WIFI_STATE_ENABLED (3).
	 */
	public static int WIFI_STATE_DISABLED = 1;
	public static int WIFI_STATE_ENABLED = 3;
	private static boolean bH264Path = true;

	private WifiInfo wifiInfo;
	List<ScanResult> scanResult;
	private float screenWidth;
	private float screenHeight;
	private int idxCurrentViewer = -1;
	private String camPas = "";
	private String mPowerFrequencyInMobileLocale = null;
	private String countrySetting = null;
	private String countryTelephony = null;
	private String countrySim = null;
	private String countryGPS = null;
	private String countryNetwork = null;
	private boolean bWiFiConnectionTimeout = false;
	private boolean bInCloudMode;
	private  String	initLayout = "INIT";

	private SmartPhoneAsyncTask<Void, Void, Object> mAutoLoginCameraTask;
	private SmartPhoneAsyncTask<Void, Void, Object> mATCCloudConnectTask;
	private SmartPhoneAsyncTask<Void, Void, Object> mATCCloudDeleteTask;
	private SmartPhoneAsyncTask<Void, Void, Object> mLoginCameraTask;
	private SmartPhoneAsyncTask<Void, Void, Object> mSetAndSaveCameraPasswordTask;
	private SmartPhoneAsyncTask<Void, Void, Object> mCheckMobileCountryTask;
	private SmartPhoneAsyncTask<Void, Integer, Object> mGetCloudWifiIDTask;
	private SmartPhoneAsyncTask<Void, Integer, Object> mGetWifiIDTask;
	
	private SmartPhoneAsyncTask<Void, Void, CameraStatus> mCheckCameraStatue;
	private SmartPhoneAsyncTask<Void, String, Void> mRefreshATCCloudCameraStatusTask;

	private SmartPhoneAsyncTask<Void, Void, Void> mGotoPageViewTask;
	private SmartPhoneAsyncTask<Void, Void, Void> mGetCameraIconTask;

	private SmartPhoneAsyncTask<Void, Void, Void> mRefreshCloudCameraStatusTask;

	private Timer timer;
	private Timer timerRefresh;
	private boolean cancelCameraThum;
	private boolean isKeyback;

	private Timer timerConnect;
	
	private Timer timerUpdateCloudCameraList;

	private int reloginCnt = 0;
	long atcGetCameraCurrectStateTime = 0;

	private boolean bReceiverRegistered = false;
	/**
	 * Only logs the "message" extra it receives.
	 */
	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String newMessage = intent.getExtras().getString("message");
			Log.i("ModaLog", "mHandleMessageReceiver, onReceive, msg:"
					+ newMessage);
		}

	};

	private Process process = null;
private Context mContext;
	
	/**
	 * Releases the wake lock, then removes any still-pending posts of this runnable so it does not
	 * fire again later.
	 */
	private Runnable mReleaseWakeLockRunnable = new Runnable() {
		@Override
		public void run() {
			releaseWakeLock();
			if (mReleaseWakeLockRunnable != null)
				myHandlerReleaseWakeLock.removeCallbacks(mReleaseWakeLockRunnable);
		}
	};

	private ListView mCloudCameraListView;
	private CloudCameraAdapter mCloudCameraAdapter;
	private List<CloudCamera> mCloudCameraList;
	private List<CloudCamera> mCloudCameraListTmp;
	private List<CloudCamera> mCloudCameraListTmp2;

}
