package com.GalsaRio.smartphone.activity.wizard;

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
import com.GalsaRio.smartphone.activity.setup.AddCloudCameraActivity;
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
import com.Jalvotro.smartphone.util.WifiConnect;
import com.baidu.android.pushservice.PushManager;
import com.chicony.jalvotro.libraries.CameraComm;
import java.util.List;
import java.util.Timer;

/**
 * Wizard screen that switches between a direct mode, listing camera Wi-Fi access points from
 * scans, and a cloud mode, listing cloud cameras. The two mode toggles are kept mutually exclusive
 * by the show*Layout methods.
 */
public class ScanApListActivityWizard extends Activity implements com.chicony.jalvotro.libraries.CameraComm.CameraCommEventListener,
com.chicony.jalvotro.libraries.CameraComm.MessageLoggerListener {
	private static final String TAG = "CameraCloudNScanListActivity";
	static final int mfwForH264Ver = 695 ;
	public static final int ADD_CLOUD_CAMERA = 100;
	public static final String CAMERALIST = "CAMERALIST";
	/**
	 * These statics are shared by every instance of this activity and outlive it, so values set by
	 * one wizard run are still there at the next.
	 */
	public static String Global_ssid;
	public static String mwizard_connectApSsid = "";
	public static String mwizard_connectApPassword = "";
	public static String Global_password = "";
	/**
	 * Holds the application context, not the activity, so keeping it in a static does not keep
	 * this screen alive.
	 */
	public static Context gContext;
	private static boolean bH264Path = true;
	public static boolean bDisconnectByAP = false;
	public static boolean bWifiKey_OpenStatus = true;
	public static boolean bWifiKey_ErrorStatus = false;
	public static String gSharePreferencePassword = "";
	public static String gSsid;
	public static long timeStartScan = 0;
	public static long timeStartConnect = 0;
	public static boolean bStopScan = false;
	SharedPreferences preferences;
	private String SAVEFILE_PATH;
	
	/**
	 * Same values as WifiManager.WIFI_STATE_DISABLED (1) and WIFI_STATE_ENABLED (3), so they can
	 * be compared with the framework's Wi-Fi state codes.
	 */
	public static int WIFI_STATE_DISABLED = 1;
	public static int WIFI_STATE_ENABLED = 3;
	
	private ImageView imgLogo;
	List<ScanResult> scanResult;
	private WifiReceiver receiverWifi;
	WifiConnect wifi;
	private WifiInfo wifiInfo;
	/**
	 * Static and assigned in onCreate; the direct-mode layout methods call isWifiEnabled() on it,
	 * so they must not run before onCreate has set it.
	 */
	private static WifiManager wifiManager;
	private static PowerManager.WakeLock wakeLock;
	private static String prefix;
	private int count;
	private String countryTelephony, countrySim, countryGPS, countryNetwork;
	private boolean receiveBroadcast;
	private SmartPhoneRunnable receiveCameraListRunnable;
	private SmartPhoneRunnable refreshCameraListRunnable;
	private Thread receiveDatagramPacketThread;
	private Thread sendDatagramPacketThread;
	private boolean cancelCameraThum;
	private boolean isSearch;
	private Button  mWizardScanApListBackButton, mRescan, mHelp;
	private ToggleButton mCloudMode, mDirectMode;
	private Button mAddCloud, mRefreshCloud, mRefresh;
	private boolean isKeyback;
	private static long startTime = 0;
	private static long currentTime = 0;
	private List<Bitmap> mBitmapList;
	private int loadRevolutionImagCount;
	private boolean revolutionState;
	private Dialog dialog;
	private LinearLayout MidLL, finderLL, listLL, list_finder_bg_LL, tabLL,
	tabLL_cloud, TabLL_L, TabLL_R;
	private TextView tvVersion, tvVersionNum, tvCannotAccessInternet;
	private RelativeLayout tabRL, cameraNotFound_layout, cameraFinding_layout;
	private TextView tvLoading;
	private ListView mCameraListView;
	private ListView mCameraAPListView;
	private ListView mCloudCameraListView;
	private List<Camera> mCameraList;
	private List<CameraAP> mCameraAPList;
	private List<CameraAP> mCameraAPListTmp;
	private List<CloudCamera> mCloudCameraList;
	private List<CloudCamera> mCloudCameraListTmp;
	private List<CloudCamera> mCloudCameraListTmp2;
	private CameraAdapter mCameraAdapter;
	private CameraAPAdapter mCameraAPAdapter;
	private CloudCameraAdapter mCloudCameraAdapter;
	private CameraService mCameraService;
	private LoginResponse mLoginResponse;
	private BaseResponse mBaseResponse;
	private CloudCamera mCloudCamera;
	private SmartphoneApplication mSmartphoneApplication;
	private Context mContext;
	private Camera mCamer, mCamerTemp;
	private CameraAP mCameraAP;
	private CameraStatus mCameraStatus;
	CameraComm.CameraStatus atcCameraStatus;
	private boolean isScanByApp = false;
	private int TOTAL_ICON_CNT = 1000;
	private View footer;
	private boolean bGotoCloudPreview = false;
	private boolean bCheckingCloudCamera = false;
	private boolean bManualSelctWifiApFlag = false;
	private boolean bGotoCloudNGWizard = false;
	private boolean bWizard2ConnectCloudCamera = false;
	private boolean bWait15SCheckCameraApFlag=true;

	private CameraComm m_CameraComm = null;
	private boolean m_Initialized = false;
	private boolean m_Connecting = false;
	private boolean m_Scanning = false;
	private boolean m_Error = false;
	private boolean m_Connected = false;
	private boolean m_InPreview = false;
	private byte[] m_RecevedRawData = new byte[500];
	private Thread statusThread = null;
	private BusyRunnable statusRunnable = null;
	private Timer timerRefresh;
	private boolean bCannotConnectCloudServer = false;
	private boolean bConnectCameraTimeout = false;
	private boolean bConnectCameraWrongPassword = false;
	private boolean bCheckCloudCameraStatus = true;
	private boolean bInCloudMode;
	private int WifiKeyErrorStatusCount = 0;
	private int iconCnt;
	private boolean isSharePreferencePassword = false;
	private long nStartClickVersionTime = 0;
	private int nCountClickVersion = 0;

	private int cntGetCameraStatusFail = 0;

	private boolean isApplyRefresh = true;
	private Timer timer, timerScanCameraAp, timerConnectApTimeOut, timerConnect, timerUpdateCloudCameraList, timerLoading,timerWizardConnected;
	/**
	 * Milliseconds, so 6 s.
	 */
	private int cameraLoadingTime = 6000;
	/**
	 * Milliseconds: 5000 * 2 = 10000, so 10 s.
	 */
	private int autoSeachCameraTime = 5000 * 2;
	private Handler myHandlerReleaseWakeLock = new Handler();
	private boolean loadCameraStatu;
	private boolean isClickingRefresh = false;
	private boolean isClickingRefreshCloud = false;
	private InputMethodManager imm;
	private boolean isFinderWorking = false;
	private boolean isConnectByApp = false;
	private int idxCurrentViewer = -1;
	private String camPas = "";
	private PowerManager mPowerManager;
	private SmartPhoneAsyncTask<Void, Void, CameraStatus> mCheckCameraStatue;
	private SmartPhoneAsyncTask<Void, Void, Object> mSetAndSaveCameraPasswordTask;
	private SmartPhoneAsyncTask<Void, Void, Void> mGetCameraIconTask;
	private SmartPhoneAsyncTask<Void, Void, Object> mLoginCameraTask;
	private SmartPhoneAsyncTask<Void, Void, Object> mAutoLoginCameraTask;
	private SmartPhoneAsyncTask<Void, Void, Void> mGotoPageViewTask;
	private SmartPhoneAsyncTask<Void, Void, Object> mLogoutCameraTask;

	private SmartPhoneAsyncTask<Void, String, Void> mRefreshATCCloudCameraStatusTask;
	private SmartPhoneAsyncTask<Void, Void, Object> mCheckMobileCountryTask;
	private SmartPhoneAsyncTask<Void, Void, Object> mATCCloudConnectTask;
	private SmartPhoneAsyncTask<Void, Integer, Object> mGetWifiIDTask;
	private SmartPhoneAsyncTask<Void, Integer, Object> mGetCloudWifiIDTask;
	private SmartPhoneAsyncTask<Void, Void, Void> mRefreshCloudCameraStatusTask;
	private SmartPhoneAsyncTask<Void, Void, Object> mATCCloudDeleteTask;
	private GetCameraStatus mGetCameraStatus;
	private Timer timerCameraStatus;
	private Timer timerCheckMobileCountry;
	private Handler handler;
	private PhotoRList photoRevolutionList;
	private VideoRList videoRevolutionList;
	private String mPowerFrequencyInMobileLocale = null;
	private String countrySetting = null;
	private boolean bWiFiConnectionTimeout = false;

	 private String initLayout = "INIT";
	
	private int reloginCnt = 0;

	long atcGetCameraCurrectStateTime = 0;
	
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	};

	private final View.OnClickListener onClickHelpBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};

	private final View.OnClickListener onClickScanApListBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			toPreviousActivityHandle();
		}
	};

	private final View.OnClickListener onClickRescanBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Both flags are cleared before the rescan starts, so a rescan from this button counts
			// as neither app-started nor a refresh click.
			isConnectByApp = false;
			isClickingRefresh = false;
			DoRescan();
		}
	};

	private final View.OnClickListener onClickCloudModeBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			showCloudLayout();
		}
	};

	private final View.OnClickListener onClickDirectModeBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			showDirectLayout();
			// Leaving cloud mode clears the refresh-click flag before the timer task is rearmed.
			isClickingRefresh = false;
			setTimerTask(3, 20000);
		}
	};

	private final View.OnClickListener onClickAddCloudBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent in = new Intent();
			in.setClass(ScanApListActivityWizard.this, AddCloudCameraActivity.class);
			// The result comes back to onActivityResult with request code ADD_CLOUD_CAMERA (100).
			startActivityForResult(in, ADD_CLOUD_CAMERA);
		}
	};

	private final View.OnClickListener onClickRefreshCloudBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Ignores the tap while a cloud camera check is already running, so refreshes never
			// overlap.
			if (!bCheckingCloudCamera) {
				showConnectorLayout();
				goRefreshATCCloudCameraStatus();
			}
		}
	};

	private final View.OnClickListener onClickRefreshBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.i(TAG, "onClick");
		}
	};

	private boolean bReceiverRegistered = false;

	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Expects every intent to carry extras; the "message" string is only logged.
			String newMessage = intent.getExtras().getString("message");
			Log.i("ModaLog", "mHandleMessageReceiver, onReceive, msg:" + newMessage);
		}
	};

	private Process process = null;

	// releases the wake lock and drops any further pending release
	private Runnable mReleaseWakeLockRunnable = new Runnable() {
		@Override
		public void run() {
			releaseWakeLock();
			if (ScanApListActivityWizard.this.mReleaseWakeLockRunnable != null) {
				myHandlerReleaseWakeLock.removeCallbacks(ScanApListActivityWizard.this.mReleaseWakeLockRunnable);
			}
		}
	};

	/**
	 * Neither mode is checked, so the later show*Layout calls guarded by a mode check do nothing
	 * until a tab is chosen.
	 */
	private void showInitLayout() {
		mCloudMode.setChecked(false);
		mDirectMode.setChecked(false);
		Log.d("ModaLog", "ScanApListActivityWizard showInitLayout");
		TabLL_L.setVisibility(View.INVISIBLE);
		TabLL_R.setVisibility(View.INVISIBLE);
		list_finder_bg_LL.setVisibility(View.INVISIBLE);
		tabRL.setVisibility(View.INVISIBLE);
	}
	private void showCloudLayout() {
		mCloudMode.setChecked(true);
		mDirectMode.setChecked(false);
		Log.d("ModaLog", "ScanApListActivityWizard showCloudLayout m_Connecting:" + m_Connecting );
		// While a connection is in progress, the connecting indicator is shown instead of the
		// cloud camera list.
		if (m_Connecting) {
			this.showConnectorLayout();
		}	else {
			this.showCloudCameraListLayout();
		}
		tabLL_cloud.setVisibility(View.VISIBLE);
		tabLL.setVisibility(View.GONE);
	}
	/**
	 * Same as showCloudLayout, except the cloud tab row stays INVISIBLE, which keeps its space in
	 * the layout.
	 */
	private void showCloudLayoutWizard() {
		mCloudMode.setChecked(true);
		mDirectMode.setChecked(false);
		Log.d("ModaLog", "ScanApListActivityWizard showCloudLayout m_Connecting:" + m_Connecting );
		if (m_Connecting) {
			this.showConnectorLayout();
		}	else {
			this.showCloudCameraListLayout();
		}
		tabLL_cloud.setVisibility(View.INVISIBLE);
		tabLL.setVisibility(View.GONE);
	}
	
	private void showDirectLayout() {
		mDirectMode.setChecked(true);
		mCloudMode.setChecked(false);
		Log.d("ModaLog", "ScanApListActivityWizard showDirectLayout m_Scanning:" + m_Scanning +",wifiManager.isWifiEnabled():"+wifiManager.isWifiEnabled());
		// The scanning indicator is shown only while a scan runs and Wi-Fi is on. Otherwise the AP
		// list is shown, and it shows its own turn-on-Wi-Fi message.
		if (m_Scanning && (wifiManager.isWifiEnabled())) {
			this.showScannerLayout();
		} else {
			this.showCameraAPListLayout();
		}
		tabLL.setVisibility(View.VISIBLE);
		tabLL_cloud.setVisibility(View.GONE);	
		
	}

	/**
	 * Does nothing unless direct mode is checked.
	 */
	private void showCameraAPListLayout() {
		if (mDirectMode.isChecked()) {
			if (wifiManager.isWifiEnabled()) {
				// A list whose only entry is an external AP counts as no camera found.
				if(mCameraAPList.size() == 0 || (mCameraAPList.size() == 1 && mCameraAPList.get(0).getType() == Constants.WIFI_AP_TYPE.EXTERNAL_AP)){
					MyToast.makeText(getApplicationContext(), getString(R.string.ID_NoCameraDetected), Toast.LENGTH_SHORT).show();					
				}
			} else {
				MyToast.makeText(getApplicationContext(), getString(R.string.ID_TurnOnWiFi), Toast.LENGTH_SHORT).show();
			}
			list_finder_bg_LL.setVisibility(View.VISIBLE);
			finderLL.setVisibility(View.GONE);
			mCameraListView.setVisibility(View.GONE);
			mCameraAPListView.setVisibility(View.VISIBLE);
			// The footer is INVISIBLE rather than GONE when the list is empty, so it keeps its
			// space.
			if(mCameraAPList.size()>0){
				footer.setVisibility(View.VISIBLE);
			}else{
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
	 * Does nothing unless cloud mode is checked.
	 */
	private void showCloudCameraListLayout() {
		Log.d("ModaLog", "ScanApListActivityWizard showCloudCameraListLayout mCloudMode.isChecked():" + mCloudMode.isChecked()+",bCannotConnectCloudServer:"+bCannotConnectCloudServer);
		if (mCloudMode.isChecked()) {
			// While the cloud server is unreachable, each call shows the no-internet text and
			// starts another status refresh.
			if(bCannotConnectCloudServer){
				tvCannotAccessInternet.setVisibility(View.VISIBLE);
				mCloudCameraListView.setVisibility(View.INVISIBLE);
				footer.setVisibility(View.INVISIBLE);
				goRefreshATCCloudCameraStatus();
			} else{
				tvCannotAccessInternet.setVisibility(View.INVISIBLE);
				mCloudCameraListView.setVisibility(View.VISIBLE);
				if(mCloudCameraList.size()>0){
					footer.setVisibility(View.VISIBLE);
				}else{
					footer.setVisibility(View.INVISIBLE);
				}
			}
			list_finder_bg_LL.setVisibility(View.VISIBLE);
			tabRL.setVisibility(View.GONE);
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
	 * Unlike the other layout methods, this one switches to the camera list whatever mode is
	 * checked.
	 */
	private void showCameraListLayout() {
		list_finder_bg_LL.setVisibility(View.VISIBLE);
		finderLL.setVisibility(View.GONE);
		mCameraListView.setVisibility(View.VISIBLE);
		mCameraAPListView.setVisibility(View.GONE);
		mCloudCameraListView.setVisibility(View.GONE);
		listLL.setVisibility(View.VISIBLE);
		cameraFinding_layout.setVisibility(View.INVISIBLE);
		cameraNotFound_layout.setVisibility(View.GONE);

 }

	 /**
	  * Does nothing unless direct mode is checked.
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
	  * Does nothing unless cloud mode is checked; it uses the same finder views as the scanner,
	  * with the connecting text.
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
	  * Hides the loading text and leaves the cloud camera list view as it was.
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
		 Log.checkIfLog(this, this.getString(R.string.app_name));
		 setCameraView();
		 prefix = getString(R.string.ID_PJ_Prefix);

		 // The FROM value is only logged here: both branches below set the same layout and the
		 // same flag.
		 Bundle params = getIntent().getExtras();		
		 Log.d("ModaLog", ": param: "+(params != null ? params.getString("FROM") : null));
		 if (params != null) {	
			 // Any launch that carries extras clears this flag, whatever FROM holds.
			 bWait15SCheckCameraApFlag= false;	 
			 if("WizardHomePageActivity.java".equals(params.getString("FROM"))){	
				 bWizard2ConnectCloudCamera= false;			
				 setContentView(R.layout.page_wizard_scan_ap_list_page);
			 }else{		
				 bWizard2ConnectCloudCamera= false;
				 setContentView(R.layout.page_wizard_scan_ap_list_page);
			 }
		 }

		 gContext = getApplicationContext();
		 mSmartphoneApplication = (SmartphoneApplication) getApplication();
		 // Saves the camera the application held when this screen opened.
		 mCamerTemp = mSmartphoneApplication.getCamera() ;
		 Log.d("ModaLog", "CameraCloudNScanListActivityWizard mCamerTemp:" +  mSmartphoneApplication.getCamera() + ",bWait15SCheckCameraApFlag:"+bWait15SCheckCameraApFlag);
		 mCameraService = mSmartphoneApplication.getCameraService(); 
		 imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		 // Ends with a separator so file names can be appended directly.
		 SAVEFILE_PATH = Environment.getExternalStorageDirectory().getPath() + "/DCIM/" + getResources().getString(R.string.mediafolder_label) + "/";
		 PushManager.startWork(this, 0, "YOUR_PUSH_API_KEY");

		 // Must come before setUpView and the layout methods, which read wifiManager.
		 wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		 // getConnectionInfo returns the state at this moment; later link changes reach this
		 // screen through receiverWifi.
		 wifiInfo = wifiManager.getConnectionInfo();
		 wifi = new WifiConnect(wifiManager);

		 // broadcast to receive Wi-Fi link state change
		 receiverWifi = new WifiReceiver();
		 IntentFilter intentFilter = new IntentFilter();
		 // Scan results feed the AP list, and network and supplicant state changes report connect
		 // progress and failures.
		 intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		 intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		 intentFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
		 registerReceiver(receiverWifi,intentFilter);

		 // Turns off logging in that library for this process.
		 com.gt.common.util.Log.loggable = false;

		 this.setUpView();	
		 // Created once here; other timers are created separately.
		 timer = new Timer();
		  getScreenSizeandDensity();
		// Check if the DEBUG mode is on
		if (mSmartphoneApplication.getIsDebug()) {
			MyToast.makeText(getApplicationContext(), "DEBUG- debug option is ON", Toast.LENGTH_SHORT).show();
		}

	}
   }
