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
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.widget.AdapterView;
import com.Jalvotro.smartphone.ApiConstant;
import com.Jalvotro.smartphone.util.SmartphoneUtil;
import java.util.ArrayList;
import java.util.Locale;
import com.Jalvotro.smartphone.exception.ResponseException;
import com.Jalvotro.smartphone.pojo.ErrorResponse;
import com.Jalvotro.smartphone.util.CecString;
import com.Jalvotro.smartphone.util.CountryCode;
import com.Jalvotro.smartphone.util.ItemUtil;
import com.google.android.gcm.GCMRegistrar;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;
import java.util.Calendar;
import com.Jalvotro.smartphone.util.JSONSharedPreferences;
import org.json.JSONArray;
import org.json.JSONException;
import android.app.AlertDialog;
import android.content.DialogInterface;
import com.GalsaRio.smartphone.activity.PhoneMainActivity;
import com.GalsaRio.smartphone.activity.cameraList.CameraCloudNScanListActivity;
import com.GalsaRio.smartphone.activity.preview.PreviewATCCloudActivity;
import com.Jalvotro.smartphone.util.DataUtil;
import org.json.JSONObject;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import com.Jalvotro.smartphone.util.ImageUtil;
import android.net.wifi.WifiConfiguration;
import android.os.Message;
import android.os.Looper;
import java.util.TimerTask;
import android.net.Uri;
import android.util.DisplayMetrics;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import android.net.wifi.SupplicantState;

/**
 * Implements both CameraComm listener interfaces so a CameraComm created here can report events to
 * OnCameraCommEvent and log text to OnMessageLog. Every place that releases a CameraComm first
 * sets both listeners back to null, so an instance being torn down cannot call into this activity
 * any more.
 */
public class ScanApListActivityWizard extends Activity implements com.chicony.jalvotro.libraries.CameraComm.CameraCommEventListener,
com.chicony.jalvotro.libraries.CameraComm.MessageLoggerListener {
	private static final String TAG = "CameraCloudNScanListActivity";
	static final int mfwForH264Ver = 695 ;
	/**
	 * Request code used when starting AddCloudCameraActivity. onActivityResult compares against
	 * the literal 100, so the two must stay equal for the return to switch the next onResume to
	 * the cloud tab.
	 */
	public static final int ADD_CLOUD_CAMERA = 100;
	public static final String CAMERALIST = "CAMERALIST";
	/**
	 * Last connected SSID with its surrounding quotes removed, written by WifiReceiver on each
	 * scan this page started. exitConnectOrigAP reads it to rejoin that network and does nothing
	 * while it is still null.
	 */
	public static String Global_ssid;
	/**
	 * Target network of the wizard join, set when the password dialog is confirmed and compared by
	 * WifiReceiver with each CONNECTED SSID, both bare and quoted. It is emptied after a match or
	 * after repeated authentication failures, so a later unrelated connection does not restart the
	 * cloud refresh.
	 */
	public static String mwizard_connectApSsid = "";
	/**
	 * Key typed for that target; it is copied into the application object only when the CONNECTED
	 * broadcast matches the target SSID, and is then cleared together with it.
	 */
	public static String mwizard_connectApPassword = "";
	public static String Global_password = "";
	public static Context gContext;
	private static boolean bH264Path = true;
	/**
	 * Set whenever this class itself drops the Wi-Fi link (connectCameraAP or the connect check in
	 * handler case 2); the next DISCONNECTED broadcast just clears it again.
	 */
	public static boolean bDisconnectByAP = false;
	/**
	 * Chooses the password for getCameraAPWifiId: while true the camera login is tried with an
	 * empty password, otherwise with gSharePreferencePassword.
	 */
	public static boolean bWifiKey_OpenStatus = true;
	/**
	 * True while the incorrect-password alert raised by WifiReceiver is on screen. It blocks a
	 * second alert until the user dismisses the first, which resets this flag and the failure
	 * counter.
	 */
	public static boolean bWifiKey_ErrorStatus = false;
	public static String gSharePreferencePassword = "";
	public static String gSsid;
	/**
	 * Time the last scan was started; WifiReceiver subtracts it from the current time to keep
	 * consecutive scans at least ten seconds apart.
	 */
	public static long timeStartScan = 0;
	public static long timeStartConnect = 0;
	/**
	 * Stops the scan chain. It is set in onPause, cleared whenever a scan is started, and checked
	 * by both the id 1 timer task and WifiReceiver before either starts another scan.
	 */
	public static boolean bStopScan = false;
	SharedPreferences preferences;
	private String SAVEFILE_PATH;
	
	/**
	 * These two values equal the WifiManager WIFI_STATE_DISABLED and WIFI_STATE_ENABLED constants.
	 */
	public static int WIFI_STATE_DISABLED = 1;
	public static int WIFI_STATE_ENABLED = 3;
	
	private ImageView imgLogo;
	/**
	 * Latest results from WifiManager.getScanResults, stored by WifiReceiver. checkWifiCipherType
	 * walks this list, so it stays null until the first scan this page started has been processed;
	 * the access-point list it feeds has no entries to click before then.
	 */
	List<ScanResult> scanResult;
	private WifiReceiver receiverWifi;
	WifiConnect wifi;
	private WifiInfo wifiInfo;
	/**
	 * Static so the static connectCameraAP and exitConnectOrigAP can use it. It is assigned in
	 * onCreate, so those methods need an instance to have been created first.
	 */
	private static WifiManager wifiManager;
	/**
	 * Static, and created once in onResume as a non-reference-counted full wake lock, so any
	 * number of acquire calls are undone by a single release in releaseWakeLock.
	 */
	private static PowerManager.WakeLock wakeLock;
	/**
	 * Resource prefix read in onCreate; exitConnectOrigAP treats an SSID that begins with it as
	 * one it should not rejoin.
	 */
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
	/**
	 * Set only when this page starts a scan; WifiReceiver ignores scan results unless it is set
	 * and clears it once they are processed.
	 */
	private boolean isScanByApp = false;
	private int TOTAL_ICON_CNT = 1000;
	private View footer;
	/**
	 * Route flag set by a click on an online cloud camera. Login success reads it to open the
	 * cloud preview, and DoRefreshCloudOrRescanDirect reads it to choose a cloud refresh over a
	 * Wi-Fi rescan; both clear it.
	 */
	private boolean bGotoCloudPreview = false;
	/**
	 * Re-entry guard for goRefreshATCCloudCameraStatus; it stays true from the start of a refresh
	 * until its success, error or cancel callback.
	 */
	private boolean bCheckingCloudCamera = false;
	/**
	 * Set when an accepted wizard join begins. et_OnInitiated or a 401 error consumes it to open
	 * the next page; the 40-second timeout, a rejected key and the network error alerts clear it.
	 */
	private boolean bManualSelctWifiApFlag = false;
	/**
	 * Route flag checked after a successful login; when set, the page opens
	 * APProfileSettingActivityResult instead of the wizard preview.
	 */
	private boolean bGotoCloudNGWizard = false;
	/**
	 * When true, the Back key does nothing on this page; onCreate sets it false.
	 */
	private boolean bWizard2ConnectCloudCamera = false;
	/**
	 * Set false when the page is started with any extras and true by handler message 1001;
	 * otherwise it is only logged.
	 */
	private boolean bWait15SCheckCameraApFlag=true;

	/**
	 * Current relay connection. goRefreshATCCloudCameraStatus either reuses the one held by the
	 * application object or builds a new one and stores it back there on success, so this field
	 * and the application's copy are released together.
	 */
	private CameraComm m_CameraComm = null;
	/**
	 * Set by the et_OnInitiated event; the login wait loops in goRefreshATCCloudCameraStatus poll
	 * it once per second.
	 */
	private boolean m_Initialized = false;
	/**
	 * True while a cloud refresh has not yet published its first list. showCloudLayout uses it to
	 * pick the connecting view, and DoRefreshCloudOrRescanDirect starts nothing while it is set.
	 */
	private boolean m_Connecting = false;
	/**
	 * Set when a scan starts and cleared when its results are processed, so showDirectLayout shows
	 * the scanning view only while a scan is outstanding.
	 */
	private boolean m_Scanning = false;
	/**
	 * Set only by the generic branch of the et_OnError handler, through runOnUiThread; the
	 * background wait loops stop as soon as they see it.
	 */
	private boolean m_Error = false;
	/**
	 * Set by et_OnConnect; goATCCloudConnect waits on it for up to 40 polls of three seconds.
	 */
	private boolean m_Connected = false;
	private boolean m_InPreview = false;
	/**
	 * Receive buffer for ReadRawData; it is reused across events and never cleared.
	 */
	private byte[] m_RecevedRawData = new byte[500];
	/**
	 * Thread running statusRunnable. Every stop path sets the runnable's break flag, interrupts
	 * the thread and nulls this field, and goRefreshATCCloudCameraStatus starts a new thread only
	 * when it is null.
	 */
	private Thread statusThread = null;
	private BusyRunnable statusRunnable = null;
	private Timer timerRefresh;
	/**
	 * Set by a refresh when a relay error text contains the server name; showCloudCameraListLayout
	 * then shows the no-internet text and asks for another refresh.
	 */
	private boolean bCannotConnectCloudServer = false;
	private boolean bConnectCameraTimeout = false;
	private boolean bConnectCameraWrongPassword = false;
	/**
	 * Status polling is started only while this is true; onPause, every navigation method, a cloud
	 * click, a delete and a server disconnect set it false.
	 */
	private boolean bCheckCloudCameraStatus = true;
	private boolean bInCloudMode;
	/**
	 * Counts authentication failures reported by the supplicant since the last onResume or the
	 * last dismissed alert; the alert appears from the second failure onward.
	 */
	private int WifiKeyErrorStatusCount = 0;
	private int iconCnt;
	private boolean isSharePreferencePassword = false;
	private long nStartClickVersionTime = 0;
	private int nCountClickVersion = 0;

	/**
	 * Number of connection failures of GetCameraStatus absorbed so far; it is never reset, so only
	 * the first ten are absorbed.
	 */
	private int cntGetCameraStatusFail = 0;

	/**
	 * True only for the first refreshCameraList call made by refreshHandle's runnable, then
	 * cleared.
	 */
	private boolean isApplyRefresh = true;
	/**
	 * Each timer is cancelled and replaced by setTimerTask before it schedules its own message id,
	 * so at most one task is pending per id; the id 1 task is the exception and runs on the shared
	 * timer created in onCreate.
	 */
	private Timer timer, timerScanCameraAp, timerConnectApTimeOut, timerConnect, timerUpdateCloudCameraList, timerLoading,timerWizardConnected;
	private int cameraLoadingTime = 6000;
	private int autoSeachCameraTime = 5000 * 2;
	/**
	 * Posts the delayed wake-lock release from onPause onto the main thread.
	 */
	private Handler myHandlerReleaseWakeLock = new Handler();
	/**
	 * Gate for GetCameraStatus: a new task cancels itself while this is false, and the task's
	 * callbacks set it true when they finish.
	 */
	private boolean loadCameraStatu;
	/**
	 * Set by handler case 3 on its first run so later fallback messages return at once; tab
	 * clicks, rescans and onResume clear it.
	 */
	private boolean isClickingRefresh = false;
	private boolean isClickingRefreshCloud = false;
	private InputMethodManager imm;
	private boolean isFinderWorking = false;
	/**
	 * When set, a CONNECTED broadcast for a listed access point cancels the 60-second check and
	 * starts a direct-camera login.
	 */
	private boolean isConnectByApp = false;
	/**
	 * Index in the saved cloud list of the camera whose relay login or connect was tried last; -1
	 * means none, and showATCCloudPassWordDialog retries goATCCloudConnect with this index.
	 */
	private int idxCurrentViewer = -1;
	/**
	 * Password of the current cloud connect attempt, kept in a field because the et_OnConnect
	 * callback reads it later and stores it with the camera.
	 */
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
	/**
	 * Power-frequency text ending in HZ, derived from the phone's country. It stays null until
	 * goCheckMobileCountry finds a country, and the login tasks send it to the camera only when it
	 * is set.
	 */
	private String mPowerFrequencyInMobileLocale = null;
	private String countrySetting = null;
	/**
	 * Set by handler case 2 when the 60-second link check fails; WifiReceiver then skips exactly
	 * one CONNECTED broadcast and clears it.
	 */
	private boolean bWiFiConnectionTimeout = false;

	 /**
	  * Selects the tab shown by onResume: "INIT" opens the direct tab, "CLOUD" is set after
	  * returning from AddCloudCameraActivity, and "DIRECT" reopens the direct tab.
	  */
	 private String initLayout = "INIT";
	
	/**
	 * Counts consecutive auto-login attempts that end with error code -10; it is reset on success
	 * or after the fourth such result.
	 */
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

	/**
	 * The back button on the wizard page goes to the wizard home page instead of finishing back to
	 * whatever was below.
	 */
	private final View.OnClickListener onClickScanApListBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			toPreviousActivityHandle();
		}
	};

	/**
	 * Both flags are cleared before rescanning: isClickingRefresh must be false for fallback
	 * message 3 to act again, and isConnectByApp false so the next CONNECTED broadcast does not
	 * start a direct-camera login.
	 */
	private final View.OnClickListener onClickRescanBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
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

	/**
	 * Shows the direct tab, then rearms the 20-second fallback message 3; clearing
	 * isClickingRefresh first lets that message run its handling once more.
	 */
	private final View.OnClickListener onClickDirectModeBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			showDirectLayout();
			isClickingRefresh = false;
			setTimerTask(3, 20000);
		}
	};

	/**
	 * The result comes back in onActivityResult under request code 100, which makes the next
	 * onResume open the cloud tab.
	 */
	private final View.OnClickListener onClickAddCloudBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent in = new Intent();
			in.setClass(ScanApListActivityWizard.this, AddCloudCameraActivity.class);
			startActivityForResult(in, ADD_CLOUD_CAMERA);
		}
	};

	/**
	 * Ignored while a cloud refresh is running, so a second tap cannot start a second task.
	 */
	private final View.OnClickListener onClickRefreshCloudBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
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

	/**
	 * Registered in handleGCM for the DISPLAY_MESSAGE action and unregistered in onPause when
	 * bReceiverRegistered is set; the received text is only logged.
	 */
	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String newMessage = intent.getExtras().getString("message");
			Log.i("ModaLog", "mHandleMessageReceiver, onReceive, msg:" + newMessage);
		}
	};

	/**
	 * Logcat process kept by saveLogcatToFile; the application object also holds it, so only one
	 * is started.
	 */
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
	 * Unchecks both tabs and hides their panes. Because the pane methods test the toggle state,
	 * nothing reappears until a tab is selected, which onResume does right after with
	 * performClick.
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
	/**
	 * The toggle states are set first because showConnectorLayout and showCloudCameraListLayout
	 * only act while the cloud toggle is checked; m_Connecting picks the connecting view until the
	 * refresh publishes its list.
	 */
	private void showCloudLayout() {
		mCloudMode.setChecked(true);
		mDirectMode.setChecked(false);
		Log.d("ModaLog", "ScanApListActivityWizard showCloudLayout m_Connecting:" + m_Connecting );
		if (m_Connecting) {
			this.showConnectorLayout();
		}	else {
			this.showCloudCameraListLayout();
		}
		tabLL_cloud.setVisibility(View.VISIBLE);
		tabLL.setVisibility(View.GONE);
	}
	/**
	 * Same selection as showCloudLayout, but the cloud tab bar is made INVISIBLE rather than
	 * VISIBLE, so it keeps its space without being usable.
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
	
	/**
	 * The scanning view is chosen only when a scan is in progress and Wi-Fi is on; otherwise the
	 * access-point list is shown even if it is empty.
	 */
	private void showDirectLayout() {
		mDirectMode.setChecked(true);
		mCloudMode.setChecked(false);
		Log.d("ModaLog", "ScanApListActivityWizard showDirectLayout m_Scanning:" + m_Scanning +",wifiManager.isWifiEnabled():"+wifiManager.isWifiEnabled());
		if (m_Scanning && (wifiManager.isWifiEnabled())) {
			this.showScannerLayout();
		} else {
			this.showCameraAPListLayout();
		}
		tabLL.setVisibility(View.VISIBLE);
		tabLL_cloud.setVisibility(View.GONE);	
		
	}

	/**
	 * Acts only on the direct tab. A toast reports no camera when the list is empty or holds just
	 * one external access point, and another asks to turn Wi-Fi on when it is off; the footer is
	 * shown only when the list has at least one entry.
	 */
	private void showCameraAPListLayout() {
		if (mDirectMode.isChecked()) {
			if (wifiManager.isWifiEnabled()) {
				// Example: connected to an ordinary network with no other results, the list holds
				// one EXTERNAL_AP entry, so the no-camera toast still appears.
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
	 * Acts only on the cloud tab. When the last refresh could not reach the cloud server it shows
	 * the no-internet text and calls goRefreshATCCloudCameraStatus again. That call returns at
	 * once while a refresh is still running, but the refresh's doOnSuccess comes back here, so
	 * while the server stays unreachable each finished refresh starts another.
	 */
	private void showCloudCameraListLayout() {
		Log.d("ModaLog", "ScanApListActivityWizard showCloudCameraListLayout mCloudMode.isChecked():" + mCloudMode.isChecked()+",bCannotConnectCloudServer:"+bCannotConnectCloudServer);
		if (mCloudMode.isChecked()) {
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
	 * Shows the direct-camera list; unlike the other pane methods it does not check a tab toggle.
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
	  * Scanning view for the direct tab only; it hides all three lists and shows the searching
	  * panel with the scanning text.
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
	  * Connecting view for the cloud tab only, shown while a cloud refresh has not yet published
	  * its list.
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
	  * Searching panel without any status text, used while a connect or delete is in progress; it
	  * does not hide the cloud list view.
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

	 /**
	  * The handler is built before anything else because onResume and the listeners arm timers
	  * that post to it. setContentView must come before setUpView, which looks the views up, and
	  * onResume relies on the lists and adapters that setUpView creates.
	  */
	 @Override
	 public void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 Log.checkIfLog(this, this.getString(R.string.app_name));
		 setCameraView();
		 prefix = getString(R.string.ID_PJ_Prefix);

		 // The FROM value is only logged here: every branch below sets the same layout, and both
		 // branches with extras the same flag.
		 Bundle params = getIntent().getExtras();		
		 Log.d("ModaLog", ": param: "+(params != null ? params.getString("FROM") : null));
		 if (params != null) {	
			 // Any extras at all turn this flag off; only a start with no extras keeps it true.
			 bWait15SCheckCameraApFlag= false;	 
			 if("WizardHomePageActivity.java".equals(params.getString("FROM"))){	
				 bWizard2ConnectCloudCamera= false;			
				 setContentView(R.layout.page_wizard_scan_ap_list_page);
			 }else{		
				 bWizard2ConnectCloudCamera= false;
				 setContentView(R.layout.page_wizard_scan_ap_list_page);
			 }
		 } else {
			 setContentView(R.layout.page_wizard_scan_ap_list_page);
		 }

		 // Static copy of the application context for code that has no activity reference.
		 gContext = getApplicationContext();
		 mSmartphoneApplication = (SmartphoneApplication) getApplication();
		 mCamerTemp = mSmartphoneApplication.getCamera() ;
		 Log.d("ModaLog", "CameraCloudNScanListActivityWizard mCamerTemp:" +  mSmartphoneApplication.getCamera() + ",bWait15SCheckCameraApFlag:"+bWait15SCheckCameraApFlag);
		 mCameraService = mSmartphoneApplication.getCameraService(); 
		 imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		 // Media folder path under external storage, handed to the access-point and cloud-camera
		 // adapters.
		 SAVEFILE_PATH = Environment.getExternalStorageDirectory().getPath() + "/DCIM/" + getResources().getString(R.string.mediafolder_label) + "/";
		 PushManager.startWork(this, 0, "YOUR_PUSH_API_KEY");

		 wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		 // Snapshot of the connection at creation time; WifiReceiver and dealWithReceiver read it
		 // again before each use.
		 wifiInfo = wifiManager.getConnectionInfo();
		 // WifiConnect wraps the same manager and performs the joins requested by
		 // showWizardApPasswordDialog.
		 wifi = new WifiConnect(wifiManager);

		 // broadcast to receive Wi-Fi link state change
		 receiverWifi = new WifiReceiver();
		 // registered in onResume only (paired with the unregister in onPause)

		 com.gt.common.util.Log.loggable = false;

		 this.setUpView();	
		 // Shared timer used only by setTimerTask id 1; the other ids create their own timers.
		 timer = new Timer();
		  getScreenSizeandDensity();
		// Check if the DEBUG mode is on
		if (mSmartphoneApplication.getIsDebug()) {
			MyToast.makeText(getApplicationContext(), "DEBUG- debug option is ON", Toast.LENGTH_SHORT).show();
		}

	}

	
	/**
	 * Looks up every view, wires the buttons and creates the three list and adapter pairs. It must
	 * run after setContentView. The adapters are given the very list objects that onResume and
	 * WifiReceiver later clear and refill, so those lists must not be swapped for new objects
	 * without also handing them to the adapter.
	 */
	public  void setUpView() {

		imgLogo = (ImageView) findViewById(R.id.imgLogo);
		mCloudMode = (ToggleButton) findViewById(R.id.btnCloud);
		mDirectMode = (ToggleButton) findViewById(R.id.btnDirect);
		cameraFinding_layout = (RelativeLayout) findViewById(R.id.CameraFinding_layout);
		cameraNotFound_layout = (RelativeLayout) findViewById(R.id.CameraNotFound_layout);
		list_finder_bg_LL = (LinearLayout) findViewById(R.id.list_finder_bg_LL);
		finderLL = (LinearLayout) findViewById(R.id.finderLL);
		listLL = (LinearLayout) findViewById(R.id.listLL);
		MidLL = (LinearLayout) findViewById(R.id.MidLL);
		TabLL_L = (LinearLayout) findViewById(R.id.TabLL_L);
		TabLL_R = (LinearLayout) findViewById(R.id.TabLL_R);

		footer = findViewById(R.id.List_Footer);
		tvCannotAccessInternet = (TextView) findViewById(R.id.Cannot_access_Internet);
		tvLoading = (TextView) findViewById(R.id.txtLoading);
		mCameraListView = (ListView) findViewById(R.id.CameraList_ListView);
		mCameraAPListView = (ListView) findViewById(R.id.CameraAPList_ListView);
		mCloudCameraListView = (ListView) findViewById(R.id.CameraCloudList_ListView);
		mCloudCameraListView.setCacheColorHint(0);
		tabRL = (RelativeLayout) findViewById(R.id.tabRL);
		tabLL = (LinearLayout) findViewById(R.id.tabLL);
		tabLL_cloud = (LinearLayout) findViewById(R.id.tabLL_cloud);
		mWizardScanApListBackButton = (Button) findViewById(R.id.wizard_scanaplist_back_btn);
		mRescan = (Button) findViewById(R.id.CameraNotFound_rescan);
		mRefresh = (Button) findViewById(R.id.CameraNotFound_refresh);
		mHelp = (Button) findViewById(R.id.CameraNotFound_help);
		mRefreshCloud = (Button) findViewById(R.id.CameraNotFound_refresh_cloud);
		mAddCloud = (Button) findViewById(R.id.CameraNotFound_add_cloud);
		mCloudMode.setOnClickListener(onClickCloudModeBtnListener);
		mDirectMode.setOnClickListener(onClickDirectModeBtnListener);
		mWizardScanApListBackButton.setOnClickListener(onClickScanApListBtnListener);
		mRescan.setOnClickListener(onClickRescanBtnListener);
		mRefresh.setOnClickListener(onClickRefreshBtnListener);
		mHelp.setOnClickListener(onClickHelpBtnListener);
		mRefreshCloud.setOnClickListener(onClickRefreshCloudBtnListener);
		mAddCloud.setOnClickListener(onClickAddCloudBtnListener);

		mCameraList = new ArrayList<Camera>();
		mBitmapList = new ArrayList<Bitmap>();
		revolutionState = false;
		isKeyback = false;
		isSearch = false;

		// Resets the camera service's HTTP request count at the start of this page.
		mCameraService.resetHttpCount();

		mCameraAdapter = new CameraAdapter(mSmartphoneApplication, this, mCameraList, mBitmapList);
		mCameraListView.setAdapter(mCameraAdapter);
		mCameraListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
				
				mCameraAdapter.setSelectIndex(position);
				mCameraAdapter.notifyDataSetChanged();
				
				mCamer = mCameraList.get(position);

				// the selected camera's IP goes first, the other found cameras follow
				ApiConstant.CameraFound4in1 = mCameraList.size(); 
				int cnt = 0;
				ApiConstant.SP_4in1IP[cnt] = mCamer.getIp();
				cnt ++;
				for(int i=0;i<mCameraList.size();i++){
					if(!mCameraList.get(i).equals(mCamer)){
						ApiConstant.SP_4in1IP[cnt] = mCameraList.get(i).getIp();
						cnt ++;
					}
				}
				
				callAutoLoginCameraApi(mCamer,"");
			}
		});

		mCameraAPList = new ArrayList<CameraAP>();
		mCameraAPListTmp= new ArrayList<CameraAP>();
		mCameraAPAdapter = new CameraAPAdapter(mSmartphoneApplication, this, mCameraAPList, SAVEFILE_PATH, true);
		mCameraAPListView.setAdapter(mCameraAPAdapter);
		mCameraAPListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
				// Click on a scanned access point: the wake lock keeps the screen on during the
				// join until releaseWakeLock. The wizard flag stays false until the dialog's OK
				// button passes validation, so an early CameraComm event cannot advance the
				// wizard.
				mCameraAP = mCameraAPList.get(position);
				Log.d("ModaLog", "ScanApListActivityWizard onItemClick position:" + position + ",mCameraAP:" + mCameraAP);
				
				wakeLock.acquire();
				
				bManualSelctWifiApFlag = false;
				
				showWizardApPasswordDialog(mCameraAP.getSSID());
			}
		});
		
		mCloudCameraList = new ArrayList<CloudCamera>();
		mCloudCameraListTmp= new ArrayList<CloudCamera>();
		mCloudCameraListTmp2= new ArrayList<CloudCamera>();
		mCloudCameraAdapter = new CloudCameraAdapter(mSmartphoneApplication, this, mCloudCameraList, SAVEFILE_PATH);
		mCloudCameraListView.setAdapter(mCloudCameraAdapter);
		mCloudCameraListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
				// Click on a saved cloud camera: only an ONLINE entry starts a connection. Status
				// polling is stopped first, and bGotoCloudPreview is set so a later successful
				// login routes to the cloud preview; the password comes from shared preferences by
				// ID and is empty when none is saved.
				mCloudCamera = mCloudCameraList.get(position);
				
				if(mSmartphoneApplication.getIsDebug())
					MyToast.makeText(getApplicationContext(), "DEBUG- Id:" + mCloudCamera.getID() 
							+ ", Name:" + mCloudCamera.getName() 
							+ ", Status:" + mCloudCamera.getStatus(), Toast.LENGTH_SHORT).show();
				
				//check status
				if(mCloudCamera.getStatus() == Constants.CLOUD_CAMERA_STATUS.ONLINE){
					
					wakeLock.acquire();
					bCheckCloudCameraStatus = false;
					if (statusThread != null) {
						statusRunnable.setBreakThread(true);
						statusThread.interrupt();
						statusThread = null;
					}
					
					bGotoCloudPreview = true;
					
					mSmartphoneApplication.setCurrentMode("CLOUD");
					showFinderLayout();

					goATCCloudConnect(position, getCloudCameraPasswordFromSharedPreferenceByID(mCloudCamera.getID()));
					
				}else if(mCloudCamera.getStatus() == Constants.CLOUD_CAMERA_STATUS.OFFLINE){
					MyToast.makeText(getApplicationContext(), getString(R.string.ID_CameraOffline), Toast.LENGTH_SHORT).show();
				}else if(mCloudCamera.getStatus() == Constants.CLOUD_CAMERA_STATUS.UNKNOWN){
					MyToast.makeText(getApplicationContext(), getString(R.string.ID_MobileLostInternet), Toast.LENGTH_SHORT).show();
				}else if(mCloudCamera.getStatus() == Constants.CLOUD_CAMERA_STATUS.SEARCHING){
					//nothing while the camera is still being searched
				}
			}
		});
		
	}

	
	/**
	 * Picks a country code from up to three sources in fixed priority: the GPS last known location
	 * reverse-geocoded, then the network location reverse-geocoded (only with a connection), then
	 * the telephony network ISO code; the Locale and SIM codes are only logged. The three results
	 * are instance fields that are not reset, so a source that succeeded in an earlier call still
	 * wins later. Example: GPS gives nothing, network geocoding gives "DE" and telephony gives
	 * "fr", so "DE" is returned; with all three null the result is null.
	 */
	String GetMobileCountry() {
		String country = null;
		countrySetting = Locale.getDefault().getCountry();
		Log.d("ModaLog", "1. Locale get default country: "+countrySetting);
		
	    TelephonyManager teleMgr;
	    teleMgr = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
	    if(teleMgr != null){
			countryTelephony=teleMgr.getNetworkCountryIso(); 

			if(teleMgr.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA)
				Log.d("ModaLog", "2. TeleMgr get network country: "+countryTelephony);
			else
				Log.d("ModaLog", "2. TeleMgr get network country: "+countryTelephony+", but phone type is CDMA...");
			
			countrySim = teleMgr.getSimCountryIso();
			Log.d("ModaLog", "3. TeleMgr get sim country: "+countrySim);

	    }

		LocationManager lm;
		lm = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE); 
		
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_COARSE);
		criteria.setAltitudeRequired(false);
		criteria.setBearingRequired(false);
		criteria.setCostAllowed(true);
		criteria.setPowerRequirement(Criteria.NO_REQUIREMENT);
		
		// With enabledOnly false, getBestProvider can name a provider that is switched off, so
		// each provider is still tested with isProviderEnabled below.
		String bestProvider = lm.getBestProvider(criteria, false);
		if (bestProvider == null) {
			Log.d("ModaLog", "Best provider Not found");
			
		}else{		
			if(lm.isProviderEnabled(LocationManager.GPS_PROVIDER)){ 		
				Location location_gps = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				if(location_gps != null){
					Log.d("ModaLog", "   LctMgr GPS location: " + location_gps.getLatitude() + ", " + location_gps.getLongitude());
				    Geocoder geocoder = new Geocoder(this);
				    List<Address> user;
				    try {
				        // Geocoding runs on the calling thread; goCheckMobileCountry calls this
				        // method from doInBackground. Any failure is printed and leaves countryGPS
				        // as it was.
				        user = geocoder.getFromLocation(location_gps.getLatitude(), location_gps.getLongitude(), 1);
				        if (user.size() > 0) {
				           double lat = user.get(0).getLatitude();
				           double lng = user.get(0).getLongitude();
				           
				           System.out.println(" DDD lat: "+lat+",  longitude: "+lng);
				           countryGPS = user.get(0).getCountryCode();
				           Log.d("ModaLog", "4. LctMgr GPS last known location country: "+countryGPS);
				        }                  
				    } catch (Exception e) {
				        e.printStackTrace();
				    }		
				}
			}
			
			if(lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)){ 
				Location location_network = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER); 		
				if(location_network == null){
					// Define a listener that responds to location updates
			        LocationListener locationListener = new LocationListener() {
			            public void onLocationChanged(Location location) {
			              // Called when a new location is found by the network location provider.  
			              if (location != null) {
								Log.e("Map", "Location changed : Lat: "
										+ location.getLatitude() + " Lng: "
										+ location.getLongitude());
				
							}
			            }

			            public void onStatusChanged(String provider, int status, Bundle extras) {}

			            public void onProviderEnabled(String provider) {}

			            public void onProviderDisabled(String provider) {}
			          };
			            // The listener only logs, and the following getLastKnownLocation does not
			            // wait for the requested update, so this second read can still return
			            // null.
			            lm.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, locationListener, Looper.getMainLooper());
					    location_network = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER); 
				}

				if(location_network != null){
					Log.d("ModaLog", "   LctMgr Network location: " + location_network.getLatitude() + ", " + location_network.getLongitude());
					// Network reverse geocoding is attempted only with an active connection; the
					// GPS branch above makes no such check.
					if (checkInternetConnection()) {
					    Geocoder geocoder = new Geocoder(this);
					    List<Address> user;
					    try {
					        user = geocoder.getFromLocation(location_network.getLatitude(), location_network.getLongitude(), 1);
					        if (user.size() > 0) {
					           double lat = user.get(0).getLatitude();
					           double lng = user.get(0).getLongitude();
					           
					           System.out.println(" DDD lat: "+lat+",  longitude: "+lng);
					           countryNetwork = user.get(0).getCountryCode();
					           Log.d("ModaLog", "5. LctMgr Network last known location country: "+countryNetwork);
					        }                  
					    } catch (Exception e) {
					        e.printStackTrace();
					    }
					}
				}
			} 	
		}
		if(countryGPS != null)	country = countryGPS;
		else if(countryNetwork !=null)	country = countryNetwork;
		else if(countryTelephony !=null)	country = countryTelephony;
		
		Log.d("ModaLog", "Get country: ["+countryGPS+"], ["+countryNetwork+"], ["+countryTelephony +"]"); 
		
		return country;
	}
	
	/**
	 * Any result for request 100, including a cancelled one, makes the next onResume open the
	 * cloud tab.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 100) {
			initLayout = "CLOUD";
		}
	}
	
	/**
	 * Rebuilds the page each time it becomes visible: lists are emptied, the wake lock is created
	 * once, WifiReceiver is registered (onPause unregisters it), and when Wi-Fi is on a scan
	 * starts with a 20-second fallback timer. Finally initLayout picks the tab; performClick runs
	 * the tab's listener, so choosing the direct tab also rearms the same fallback timer.
	 */
	@Override
	protected void onResume() {
		
		super.onResume();
		
		bManualSelctWifiApFlag = false;
		
		Log.d("ModaLog", "ScanApListActivityWizard onResume, OS:"+Build.VERSION.RELEASE+", isOSVerICSorHigher:" + SmartphoneUtil.isOSVerICSorHigher() );
		
		WifiKeyErrorStatusCount = 0;
		
		// Registers push messaging on every resume; it also registers mHandleMessageReceiver,
		// which onPause removes.
		handleGCM();
		
		mCameraAPList.clear();
		mCameraAPAdapter.notifyDataSetChanged();


		mCloudCameraList.clear();
		mCloudCameraAdapter.notifyDataSetChanged();

		cancelCameraThum = false;
		isSearch = false;
		mCameraList.clear();
		mCameraService.clearCameraList();
		mCameraAdapter.notifyDataSetChanged();
		// Marks a scan as pending so the direct tab opens on the scanning view; WifiReceiver
		// clears it when results are processed.
		m_Scanning = true;
		
		Log.d("ModaLog", "ScanApListActivityWizard onResume wakeLock:" + wakeLock + ",bWizard2ConnectCloudCamera:" + bWizard2ConnectCloudCamera);
		mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		if (wakeLock == null) {
			wakeLock = mPowerManager.newWakeLock(android.os.PowerManager.FULL_WAKE_LOCK,  
					getClass().getCanonicalName());
			
		}
		// Non-reference-counted, so the single release in releaseWakeLock frees it no matter how
		// many list clicks acquired it.
		wakeLock.setReferenceCounted(false);

		IntentFilter intentFilter2 = new IntentFilter();
		intentFilter2.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		intentFilter2.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		intentFilter2.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);

		registerReceiver(receiverWifi, intentFilter2);

		// With Wi-Fi off no scan or fallback timer is started; the direct tab then shows the
		// access-point list with the turn-on-Wi-Fi toast.
		if (wifiManager.isWifiEnabled()) {
			bStopScan = false; //use this to continue scanning
			timeStartScan = System.currentTimeMillis(); 
			wifiManager.startScan();
			isScanByApp = true;
			setTimerTask(3, 20*1000);
			Log.i("ModaLog", "wifiManger isWifiEnabled: " + wifiManager.isWifiEnabled() + ", isScanByApp: " + isScanByApp);
		}

		iconCnt = 0;
		isClickingRefresh = false; 
		
		mSmartphoneApplication.saveFirmwareEventTrigger(true);

		
		Log.d("ModaLog", "ScanApListActivityWizard onResume, initLayout:" + initLayout);
		
		// Each branch sets the panes directly and then clicks the toggle, so the click listener
		// runs its own layout and timer logic on top; for "INIT" the direct-tab listener rearms
		// the 20-second message 3, replacing the timer set a few lines earlier.
		if(initLayout.equals("INIT")) 					 {	showInitLayout();   	mDirectMode.performClick();  }
		else if(initLayout.equals("CLOUD")) {	showCloudLayoutWizard();  mCloudMode.performClick(); }
		else if(initLayout.equals("DIRECT")){ showDirectLayout(); mDirectMode.performClick(); }
	}
    
    /**
     * Undoes onResume and stops work that would outlive the page. bStopScan is set before the
     * receiver is removed, so a pending id 1 task will not start another scan; async tasks are
     * cancelled, bitmaps recycled, the CameraComm detached and released, and the wake lock is
     * released one second later from the handler rather than at once.
     */
    @Override
	protected void onPause() {
		super.onPause();
		Log.i("ModaLog", "ScanApListActivityWizard onPause()");
		bStopScan = true;
		unregisterReceiver(receiverWifi);
		
		// Handler case 3 returns early while this application flag is set.
		mSmartphoneApplication.setFromCameraScanList2Preview(true);
		mSmartphoneApplication.setFirst2QuadView(true);
		mSmartphoneApplication.setQuadViewCameraList(null);
		bCheckCloudCameraStatus = false;
		if(timerRefresh != null) {
			timerRefresh.cancel();
			timerRefresh = null;
		}
		if (statusThread != null) {
			statusRunnable.setBreakThread(true);
			statusThread.interrupt(); 
			statusThread = null;
        }
    	if(timerWizardConnected != null){
    		timerWizardConnected.cancel();
    		timerWizardConnected = null;
    	}
    	
	   	if(timerScanCameraAp != null) {
	   		timerScanCameraAp.cancel();
	   		timerScanCameraAp = null;
	   	}
		
		cancelCameraThum = true;
		
		if(mGotoPageViewTask != null) {
			mGotoPageViewTask.cancel(true);
			mGotoPageViewTask = null;
		} 
		if(mCheckMobileCountryTask != null) {
			mCheckMobileCountryTask.cancel(true);
			mCheckMobileCountryTask = null;
		} 
		if(mLoginCameraTask != null){
			mLoginCameraTask.cancel(true);
			mLoginCameraTask = null;
		}
		if(mAutoLoginCameraTask != null){
			mAutoLoginCameraTask.cancel(true);
			mAutoLoginCameraTask = null;
		}
		if(mGetCameraIconTask != null){
			mGetCameraIconTask.cancel(true);
			mGetCameraIconTask = null;
		}
		if(mRefreshCloudCameraStatusTask != null) {
			mRefreshCloudCameraStatusTask.cancel(true);
			mRefreshCloudCameraStatusTask = null;
		}
		
		if(mRefreshATCCloudCameraStatusTask != null) {
			mRefreshATCCloudCameraStatusTask.cancel(true);
			mRefreshATCCloudCameraStatusTask = null;
			bCheckingCloudCamera = false;
		}
		if(mATCCloudConnectTask != null) {
			mATCCloudConnectTask.cancel(true);
			mATCCloudConnectTask = null;
		}
		if(mATCCloudDeleteTask != null) {
			mATCCloudDeleteTask.cancel(true);
			mATCCloudDeleteTask = null;
		}
    	if(dialog != null){
    			dialog.dismiss();
    	}
		ItemUtil.closeDialog();
		
		if(mCheckCameraStatue != null) {
			mCheckCameraStatue.cancel(true);
			mCheckCameraStatue = null;
		}
		// Bitmaps are recycled before the list is cleared; a null or already recycled entry is
		// skipped.
		for(int i = 0 ; i < mBitmapList.size() ; i++) {
			if(mBitmapList.get(i) != null){
				if (!mBitmapList.get(i).isRecycled()) {
					mBitmapList.get(i).recycle();
				}
			}
		}
		mBitmapList.clear();
		
		// Release order used throughout this class: drop both listeners, disconnect, force
		// release, then clear the field and the application's copy, so no later code reuses the
		// released instance.
		if (m_CameraComm != null) {
        	Log.d("ModaLog", "ScanApListActivityWizard onPause() to release m_CameraComm!!!");
    		m_CameraComm.setEventListener(null);
    		m_CameraComm.setMessageLogListener(null);
        	m_CameraComm.Disconnect();
        	m_CameraComm.ForceRelease();
        	m_CameraComm = null;
        	mSmartphoneApplication.setCameraComm(null);
        }
		mCameraService.clearCameraList();
		mCameraAPList.clear();
		mCameraAPAdapter.notifyDataSetChanged();
        // The wake lock therefore stays held for one second after the page leaves the screen.
        myHandlerReleaseWakeLock.postDelayed(mReleaseWakeLockRunnable, 1000L);
        if(bReceiverRegistered) {
        	unregisterReceiver(mHandleMessageReceiver);
        }
        // Uses mContext, which handleGCM set during onResume.
        GCMRegistrar.onDestroy(mContext);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	

	/**
	 * Waits six seconds in the background and then only logs when no direct camera was found;
	 * DoRescan and handler case 3 cancel it.
	 */
	private void callGotoPageView() {

		mGotoPageViewTask = new SmartPhoneAsyncTask<Void, Void, Void>(this, false) {

			@Override
			protected Void doInBackground(Void params) throws ConnectionException,
			ResponseException, InvalidNetworkException {
				try {
					Thread.sleep(6000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				return params;				
			}
			@Override
			protected void doOnSuccess(Void result) {
				if(mCameraList.size() == 0){
					Log.i("CameraCloudNScanListActivity", "mCameraList");					
				}
			}
		};
		mGotoPageViewTask.execute();
	}
		
	
	/**
	 * Shows the not-found panel only on the direct tab and releases the wake lock that a list
	 * click may have acquired.
	 */
	public void toNotFoundCameraHandle() {
		if(mDirectMode.isChecked()) {
			 cameraFinding_layout.setVisibility(View.GONE);
			 cameraNotFound_layout.setVisibility(View.VISIBLE);
			 Log.i("ModaLog", "CameraCloudNScanListActivity: toNotFoundCameraHandle mDirectMode.isChecked():"+mDirectMode.isChecked());
			 releaseWakeLock();
		}
	}
	

	/**
	 * Cloud-tab counterpart of toNotFoundCameraHandle; it leaves the wake lock alone.
	 */
	public void toNotFoundCloudCameraHandle() {
		if(mCloudMode.isChecked()) {
			 cameraFinding_layout.setVisibility(View.GONE);
			 cameraNotFound_layout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Runs GetMobileCountry off the UI thread, upper-cases the code and maps it with CountryCode
	 * to a power frequency; if getCountryPF returned 60 the field would become "60HZ". An unknown
	 * or missing country leaves the field as it was, and handler case 999 sets it to null before
	 * calling this.
	 */
	public void goCheckMobileCountry()
	{
		mCheckMobileCountryTask = new SmartPhoneAsyncTask<Void, Void, Object>(this,false,false) {
			
			@Override
			protected Object doInBackground(Void params) throws ConnectionException,
			ResponseException, InvalidNetworkException {
				String country = GetMobileCountry();
					
				CountryCode cc = null;
				if(country != null && country.length() > 0)
				{
					String strCountryCodeA2 = country.toUpperCase();
					cc = CountryCode.getCountryCodeA2(strCountryCodeA2);
					if(cc != null)
					{
						mPowerFrequencyInMobileLocale = cc.getCountryPF() + "HZ";
					}
				}
				Log.d("ModaLog", "CameraCloudNScanListActivity onResume, country:"+country+", cc:"+cc
						+", PF:"+mPowerFrequencyInMobileLocale);
				
				return params;
			}
			@Override
			protected boolean handleException(Exception ex) {

				return super.handleException(ex);
			}
			@Override
			protected void doOnSuccess(Object result) {

			}
		};
		mCheckMobileCountryTask.execute();
	};
	
	/**
	 * Manual-password login to a direct camera. On an OK result the application object receives
	 * the camera identity and session, the camera is saved to the cloud list in preferences, and
	 * for a login not bound for the cloud preview the TV system is sent. doOnSuccess then closes
	 * the dialog and routes to the cloud preview, the NG wizard page or the wizard preview, in
	 * that order of precedence.
	 */
	public void callLoginCameraApi(final Camera camera, final Dialog dialog, final String password) {
		mLoginCameraTask = new SmartPhoneAsyncTask<Void, Void, Object>(this,false,false) {

			@Override
			protected Object doInBackground(Void params) throws ConnectionException,
			ResponseException, InvalidNetworkException {
				// Both branches set the same path flag and make the same login call, so the CPU
				// test does not change the login; the three readers still run, and two of them
				// parse /proc/cpuinfo.
				boolean decide = (getAvaiProceNumInfo() < 2) && (getCpuProcessorNumInfo() < 1) && (getCpuBogoMIPSInfo() < 1000);
				if(decide) {
					bH264Path = true;
					mLoginResponse = mCameraService.loginCamera(camera, password, bH264Path);
				}
				else {
					bH264Path = true;
					mLoginResponse = mCameraService.loginCamera(camera, password, bH264Path);
				}

				if(mLoginResponse.getSession().equals("")){
					ErrorResponse errorResponse = new ErrorResponse();
					errorResponse.setErrorCode("-10");
					// handed back as the task result rather than thrown
					return new ResponseException(errorResponse);
				}
				else if(mLoginResponse.getResultStatus().equals("OK")){
					
					camera.setMode(mLoginResponse.getMode());
					
					// Application identity fields are replaced only when the response carries both
					// firmware version and model; otherwise the previous camera's values stay and
					// are what the following logs print.
					if((mLoginResponse.getFwVer() != null) && (mLoginResponse.getModel() != null)){
						mSmartphoneApplication.setFwVersion(mLoginResponse.getFwVer());
						mSmartphoneApplication.setModel(mLoginResponse.getModel());
						mSmartphoneApplication.setPn(mLoginResponse.getPn());
						mSmartphoneApplication.setCameraID(mLoginResponse.getCameraID());
						mSmartphoneApplication.setCameraName(mLoginResponse.getCameraName());
						mSmartphoneApplication.setMAC(mLoginResponse.getMAC());
						mSmartphoneApplication.setH264Path(bH264Path);
						mSmartphoneApplication.setParentCamera(camera);
						mSmartphoneApplication.setParentSessionKey(mLoginResponse.getSession());
						mSmartphoneApplication.setParentCameraPassword(password);
					}				

					Log.i("ModaLog", "CameraInfo FW Ver >>> " + mSmartphoneApplication.getFwVersion());
				    Log.i("ModaLog", "CameraInfo Model >>> " + mSmartphoneApplication.getModel());
				    Log.i("ModaLog", "CameraInfo Pn >>> " + mSmartphoneApplication.getPn());
				    Log.i("ModaLog", "CameraInfo CameraID >>> " + mSmartphoneApplication.getCameraID());
				    Log.i("ModaLog", "CameraInfo CameraName >>> " + mSmartphoneApplication.getCameraName());
				    Log.i("ModaLog", "CameraInfo MAC >>> " + mSmartphoneApplication.getMAC());
				    Log.i("ModaLog", "CameraInfo AvailableProcessors >>> " + getAvaiProceNumInfo());
				    Log.i("ModaLog", "CameraInfo processornum >>> " + getCpuProcessorNumInfo());
				    Log.i("ModaLog", "CameraInfo CpuBogoMIPS >>> " + getCpuBogoMIPSInfo());
				    Log.i("ModaLog", "CameraInfo H264Path >>> " + mSmartphoneApplication.getH264Path());
				    Log.i("ModaLog", "CameraInfo LoginCamera password >>> ****");
				    Log.i("ModaLog", "CameraInfo LoginCamera Session >>> ****");
				    Log.i("ModaLog", "CameraInfo camera.getMode() >>> " + camera.getMode());
				    Log.i("ModaLog", "CameraInfo Android Os.SDK_INT>>> " + Build.VERSION.SDK_INT);
				    Log.i("ModaLog", "CameraInfo Android Os.RELEASE>>> " + Build.VERSION.RELEASE);
					
					// The camera passed in becomes the application's current camera; the following
					// setters go through the application getter, so they update that same object.
					mSmartphoneApplication.setCamera(camera);
					mSmartphoneApplication.getCamera().setMac(mSmartphoneApplication.getMAC());
					mSmartphoneApplication.getCamera().setName(mSmartphoneApplication.getCameraName());
					mSmartphoneApplication.setSessionKey(mLoginResponse.getSession());
					mSmartphoneApplication.setCameraPassword(password);
					
					// mCamer is updated separately from camera; the password dialog passes mCamer
					// itself, in which case both refer to the same object.
					mCamer.setMac(mSmartphoneApplication.getMAC());
					if((mSmartphoneApplication.getCameraName() != null) && (mSmartphoneApplication.getCameraName().length() > 0))
					{
						mCamer.setName(mSmartphoneApplication.getCameraName());
					}
					// Moves this camera to the front of the saved cloud list, replacing any older
					// entry with the same ID.
					SaveCloudCameraToSharedPreference(mSmartphoneApplication.getCameraID(), mCamer.getName(), password);

					// The TV system is pushed only for logins not bound for the cloud preview and
					// only once goCheckMobileCountry has found a frequency.
					if(!bGotoCloudPreview && (mPowerFrequencyInMobileLocale != null))
					{
						String strXML = CecString.makeXmlElement("TVSystem", mPowerFrequencyInMobileLocale);
						Log.i("ModaLog", "After Login, set TV system: "+strXML);
						mBaseResponse = mCameraService.setCameraGeneralSetup(strXML);						
					}
				}
				return mLoginResponse;
			}
			// A ResponseException always cancels the dialog. Error code -1 adds an alert whose
			// button reopens the password dialog, and any other code just leaves the dialog closed
			// with the result marked unhandled. Other exceptions restart the cloud refresh or
			// Wi-Fi rescan before the base handling.
			@Override
			protected boolean handleException(Exception ex) {
				boolean bHandled = false;
				if(ex instanceof ResponseException){
					dialog.cancel();
					ResponseException rexe = (ResponseException)ex;
					//wrong password
					if(rexe.getErrorResponse().getErrorCode().equals("-1")){

						ItemUtil.showAlert(ScanApListActivityWizard.this, ScanApListActivityWizard.this.getString(R.string.ID_IncorrectPassword), 
								new View.OnClickListener(){

									@Override
									public void onClick(View v) {
										showPassWordDialog();								
									}
								});
					}

				}else{
					Log.e("ModaLog", "CameraCloudNScanListActivity: callLoginCameraApi ex:"+ex);
					DoRefreshCloudOrRescanDirect();
					bHandled = super.handleException(ex);
				}
				return  bHandled;
			}
			@Override
			protected void doOnSuccess(Object result) {
				// Success routing: each pending-route flag is cleared before navigating so it
				// cannot steer the next login. The typed password is saved under the camera name
				// only when it differs from the stored one.
				LoginResponse loginResponse = (LoginResponse) result;
				if(loginResponse.getResultStatus().equals("OK"))
				{
					Log.d("ModaLog", "CameraCloudNScanListActivityWizard callLoginCameraApi bGotoCloudPreview:"+bGotoCloudPreview+",bGotoCloudNGWizard:"+bGotoCloudNGWizard);
					dialog.cancel();
					String strCameraName = mSmartphoneApplication.getCameraName();
					if(!mSmartphoneApplication.getCameraPassword(strCameraName).equals(password))
					{
						mSmartphoneApplication.saveCameraPassword(password,strCameraName);
					}
					mCameraService.clearCameraList();

					if(bGotoCloudPreview)
					{
						bGotoCloudPreview = false;
						toPreviewATCCloudHandle();
					}
					else if(bGotoCloudNGWizard)
					{
						bGotoCloudNGWizard = false;
						toGoCloudNGWizardHandle();
					}
					else
						toPreviewWizardHandle();					
				}else{
					MyToast.makeText(ScanApListActivityWizard.this, ScanApListActivityWizard.this.getString(R.string.ID_ConnectCameraFail), Toast.LENGTH_SHORT).show();
					DoRefreshCloudOrRescanDirect();
				}

			}

			// Network and connection exceptions that arrive as the task result also restart the
			// refresh or rescan.
			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				if(result instanceof InvalidNetworkException
						|| result instanceof ConnectionException) {
					DoRefreshCloudOrRescanDirect();
				}
			}
			

		};
		mLoginCameraTask.execute();
				
	}
	
	
	/**
	 * Login used for automatic connects, first tried with an empty password. On error -1 it
	 * retries with the password saved in preferences (by cloud ID when heading for the cloud
	 * preview, otherwise by camera name) and asks the user only if none is saved; the retry
	 * carries a non-empty password, so a second -1 always opens the dialog. After a login not
	 * bound for the cloud preview it also sets the TV system and the camera clock.
	 */
	public void callAutoLoginCameraApi(final Camera camera, final String password) {
		mAutoLoginCameraTask = new SmartPhoneAsyncTask<Void, Void, Object>(this, false,false) {

			@Override
			protected Object doInBackground(Void params)
					throws ConnectionException, ResponseException,
					InvalidNetworkException {
				/*
				*	CPU loading control
				*/
				
				if((getAvaiProceNumInfo() < 2) && (getCpuProcessorNumInfo() < 1) && (getCpuBogoMIPSInfo() < 1000 ) ) {
					bH264Path = true;
					mLoginResponse = mCameraService.loginCamera(camera, password, bH264Path);
				}
				else {
					bH264Path = true;
					mLoginResponse = mCameraService.loginCamera(camera, password, bH264Path);
				}
				
				// An empty session is reported as error -10
				if( mLoginResponse.getSession().equals("") ){
					ErrorResponse errorResponse = new ErrorResponse();
					errorResponse.setErrorCode("-10");
					return new ResponseException(errorResponse);
				}
				
				if( mLoginResponse.getResultStatus().equals("OK") ){
					
					camera.setMode(mLoginResponse.getMode());
					if (mLoginResponse.getFwVer() != null && mLoginResponse.getModel() != null){
						mSmartphoneApplication.setFwVersion(mLoginResponse.getFwVer());
						mSmartphoneApplication.setModel(mLoginResponse.getModel());
						mSmartphoneApplication.setPn(mLoginResponse.getPn());
						mSmartphoneApplication.setCameraID(mLoginResponse.getCameraID());
						mSmartphoneApplication.setCameraName(mLoginResponse.getCameraName());
						mSmartphoneApplication.setMAC(mLoginResponse.getMAC());
						mSmartphoneApplication.setH264Path(bH264Path);
						mSmartphoneApplication.setParentCamera(camera);
						mSmartphoneApplication.setParentSessionKey(mLoginResponse.getSession());
						mSmartphoneApplication.setParentCameraPassword(password);
					}	
					Log.i("ModaLog", "CameraInfo FW Ver >>> " + mSmartphoneApplication.getFwVersion());
					Log.i("ModaLog", "CameraInfo Model >>> " + mSmartphoneApplication.getModel());
					Log.i("ModaLog", "CameraInfo Pn >>> " + mSmartphoneApplication.getPn());
					Log.i("ModaLog", "CameraInfo CameraID >>> " + mSmartphoneApplication.getCameraID());
					Log.i("ModaLog", "CameraInfo CameraName >>> " + mSmartphoneApplication.getCameraName());
					Log.i("ModaLog", "CameraInfo MAC >>> " + mSmartphoneApplication.getMAC());
					Log.i("ModaLog", "CameraInfo AvailableProcessors >>> " + getAvaiProceNumInfo());	
					Log.i("ModaLog", "CameraInfo processor >>> " + getCpuProcessorNumInfo());
					Log.i("ModaLog", "CameraInfo CpuBogoMIPS >>> " + getCpuBogoMIPSInfo());
					Log.i("ModaLog", "CameraInfo H264Path >>> " + mSmartphoneApplication.getH264Path());
					Log.i("ModaLog", "CameraInfo LoginCamera password >>> " + "******");
					Log.i("ModaLog", "CameraInfo LoginCamera Session >>> " + "******");
					Log.i("ModaLog", "CameraInfo camera.getMode() >>> " + camera.getMode());
					Log.i("ModaLog", "CameraInfo Android Os.SDK_INT>>> " + android.os.Build.VERSION.SDK_INT);
					Log.i("ModaLog", "CameraInfo Android Os.RELEASE>>> " + android.os.Build.VERSION.RELEASE);
					
					mSmartphoneApplication.setCamera(camera);
					mSmartphoneApplication.getCamera().setMac(mSmartphoneApplication.getMAC());
					mSmartphoneApplication.getCamera().setName(mSmartphoneApplication.getCameraName());
					mSmartphoneApplication.setSessionKey(mLoginResponse.getSession());
					mSmartphoneApplication.setCameraPassword(password);
					
					mCamer.setMac(mSmartphoneApplication.getMAC());
					if (mSmartphoneApplication.getCameraName() != null && mSmartphoneApplication.getCameraName().length() > 0 )
						mCamer.setName(mSmartphoneApplication.getCameraName());
					
					//Save camera ID, name and password in SharedPreference for auto login
					SaveCloudCameraToSharedPreference(mSmartphoneApplication.getCameraID(), mCamer.getName(), password);
					
					if(!bGotoCloudPreview){  // not going to cloud preview
						//Set the TV system
						if( mPowerFrequencyInMobileLocale != null ){
							String strXML = "";
							strXML += CecString.makeXmlElement("TVSystem", mPowerFrequencyInMobileLocale);
							Log.i("ModaLog", "After Login, set TV system: " + strXML);
							mBaseResponse = mCameraService.setCameraGeneralSetup(strXML);
							Log.i("ModaLog", "After set TV system");
						}

						//Set camera date and time.
						int mYear;
						int mMonth;
						int mDay;
						int mHour;
						int mMinute;
						// The camera clock is set from the phone's local time. Calendar.MONTH
						// counts from 0, hence the +1 when the month element is built, so month
						// index 0 is sent as 1; seconds are not sent.
						final Calendar c = Calendar.getInstance();

						mYear = c.get(Calendar.YEAR);
						mMonth = c.get(Calendar.MONTH);
						mDay = c.get(Calendar.DAY_OF_MONTH);
						mHour = c.get(Calendar.HOUR_OF_DAY);
						mMinute = c.get(Calendar.MINUTE);
						
						String strXML = "<Time>"
	            				+ CecString.makeXmlElement("Year", mYear)
	            				+ CecString.makeXmlElement("Month", mMonth+1)
	            				+ CecString.makeXmlElement("Day", mDay)
	            				+ CecString.makeXmlElement("Hour", mHour)
	            				+ CecString.makeXmlElement("Minute", mMinute) + "</Time>";

						Log.i("dh", "set date time " + strXML);
			
						mBaseResponse = mCameraService.setCameraGeneralSetup(strXML);
						Log.i("dh", "After set date time");
					}
				}
				return mLoginResponse;
			}

			// Codes -1, -9, -10 and -15 are handled here and return false. Any other
			// ResponseException code and every other exception go to the base handler, the latter
			// after first restarting the refresh or rescan.
			@Override
			protected boolean handleException(Exception ex) {
				if( ex instanceof ResponseException ){
					ResponseException responseException = (ResponseException) ex;
					String errorCode = responseException.getErrorResponse().getErrorCode();
					Log.d("ModaLog", "Debuglog: callAutoLoginCameraApi ResponseException ex:" + ex);
					if( errorCode.equals("-1") ){
						if( !password.equals("") ){
							showPassWordDialog();						
						}else{	
							//get the saved password from shared preference via ID or name
							String sPass = "";
							if ( bGotoCloudPreview){
								sPass = getCloudCameraPasswordFromSharedPreferenceByID(mCloudCamera.getID());								
							} else{
								sPass = getCloudCameraPasswordFromSharedPreferenceByName(camera.getName());	
							}
							//if a saved password is found, auto login again with it
							if (!sPass.equals("")) {
								callAutoLoginCameraApi(camera, sPass);
							}
							else {
								showPassWordDialog();	
							}
						}
						return false;
					}
					//camera occupied by another connection
					else if(errorCode.equals("-9")) {
						
						ItemUtil.showAlert(ScanApListActivityWizard.this,
								getString(R.string.ID_CameraOccupied),
								new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										DoRefreshCloudOrRescanDirect();
										
									}
								});
						return false;
					}
					//camera is recording
					else if (errorCode.equals("-10")) {
						// Each -10 result waits 1.5 seconds and retries with the same password.
						// Results 1, 2 and 3 retry; the fourth shows the recording alert and
						// resets the counter to 0. The sleep blocks whichever thread runs
						// handleException for that time.
						reloginCnt++; 
						if(reloginCnt > 3){
							reloginCnt = 0;
							ItemUtil.showAlert(ScanApListActivityWizard.this,
									getString(R.string.ID_InRecording),
									new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											DoRefreshCloudOrRescanDirect();
											
										}
									});
						}else{
							//-10 needs a relogin
							//delay 1.5 sec before retrying
							try {
								Thread.sleep(1500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							Log.i("ModaLog", "callAutoLoginCameraApi get -10, retry: " + reloginCnt);
							callAutoLoginCameraApi(camera, password);
						}
						return false;
					}
					//camera in emergency state
					else if (errorCode.equals("-15")) {
						ItemUtil.showAlert(ScanApListActivityWizard.this,
								getString(R.string.ID_CameraInEmergency),
								new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										DoRefreshCloudOrRescanDirect();
									}
								});
						return false;
					}
				}else{
					Log.e("ModaLog", "CameraCloudNScanListActivity: callAutoLoginCameraApi ex:" + ex);
					//refresh when relogin fails
					DoRefreshCloudOrRescanDirect();
				}
				return super.handleException(ex);
			}

			@Override
			protected void doOnSuccess(Object result) {
				// Any successful response ends a -10 retry series.
				reloginCnt = 0;
				if( ((LoginResponse) result).getResultStatus().equals("OK") ){
					//clear the saved password for this camera name
					String camID = mSmartphoneApplication.getCameraName();
					// Only the per-name copy is emptied; the saved cloud entry written in
					// doInBackground keeps the password.
					mSmartphoneApplication.saveCameraPassword("", camID);
					mCameraService.clearCameraList();
					
					if(bGotoCloudPreview){
						bGotoCloudPreview = false;
						toPreviewATCCloudHandle();
					}else if(bGotoCloudNGWizard){
						bGotoCloudNGWizard = false;
						toGoCloudNGWizardHandle();
					}else{
						// go to Preview 
						toPreviewWizardHandle();
						}
				}else{
					showPassWordDialog();
				}
			}
		};
		mAutoLoginCameraTask.execute();
	}

	/**
	 * Fetches an icon for each direct camera that has none. It loops until one pass finds every
	 * icon, or until cancelCameraThum is set by onPause or dealWithReceiver; each pass with a
	 * missing icon publishes progress so the list redraws with the icons gathered so far. There is
	 * no pause between passes.
	 */
	public void callGetCameraIconApi() {
		cancelCameraThum = false;
		mGetCameraIconTask = new SmartPhoneAsyncTask<Void, Void, Void>(this,
				false) {

			@Override
			protected Void doInBackground(Void params)
					throws ConnectionException, ResponseException,
					InvalidNetworkException {
				boolean loadCamera = false;
				 while (!cancelCameraThum){
					 for (int i = 0; i < mCameraList.size(); i++) {
						if(mCameraList.get(i).getBitmap() == null){
							Bitmap bitmap = mCameraService.getCameraIcon1(mCameraList.get(i).getIp(), mCameraList.get(i).getPort());
							if(bitmap == null)
								loadCamera = true;
							if(bitmap != null){
								mCameraList.get(i).setBitmap(bitmap);
							}
						}
					}
					 if(!loadCamera){
						 break;
					 }else{
		                   loadCamera = false;
		                   publishProgress();
		               }
	
				}
				return params;
			}
			 // A ConnectionException result with status 404 starts a fresh icon task.
			 @Override
			protected void onPostExecute(Object result) {
				 super.onPostExecute(result);
				 if (result instanceof ConnectionException && ((ConnectionException) result).getStatusCode() == 404) {
					callGetCameraIconApi();
				 }
			 }
            @Override
            protected void onProgressUpdate(Void... values) {
               if(values != null)
               mCameraAdapter.notifyDataSetChanged();
               super.onProgressUpdate(values);
            }
			@Override
			protected void doOnSuccess(Void result) {
				mCameraAdapter.notifyDataSetChanged();
			}

		};
		mGetCameraIconTask.execute();
	}	

    /**
     * Rebuilds the saved cloud-camera list and its online state. It loads the stored JSON array
     * and shows every entry as SEARCHING, then either reuses the application's CameraComm and
     * starts status polling, or logs in to the relay with each stored ID in turn until one
     * succeeds or the server proves unreachable. If no login succeeds every entry is shown as
     * UNKNOWN. bCheckingCloudCamera guards re-entry, and doOnSuccess, handleException and
     * onCancelled all clear it again.
     */
    public void goRefreshATCCloudCameraStatus(){
        Log.d("ModaLog", "ScanApListActivityWizard Enter <<<< goRefreshATCCloudCameraStatus >>>>" + " bCheckingCloudCamera:" + bCheckingCloudCamera);

        if(bCheckingCloudCamera) return;

        m_Connecting = true;
        bCheckingCloudCamera = true;
        mRefreshATCCloudCameraStatusTask = new SmartPhoneAsyncTask<Void, String, Void>(this, false) {

            @Override
            protected Void doInBackground(Void params) throws ConnectionException, ResponseException, InvalidNetworkException {
                String u = "";
                String p = "";
                String s = "";

                Log.i("ModaLog", "ScanApListActivityWizard goRefreshATCCloudCameraStatus Enter doInBackground");

                bCheckingCloudCamera = true;
                bCheckCloudCameraStatus = true;
                m_Error = false;
                // Entries start as SEARCHING; the status runnable later replaces them with ONLINE
                // or OFFLINE copies through handler message 100.
                final List<CloudCamera> loadedList = new ArrayList<CloudCamera>();

                JSONArray jArray = new JSONArray();
                try {
                    jArray = JSONSharedPreferences.loadJSONArray(ScanApListActivityWizard.this, "SMARTPHNOE_", "CLOUDCAMERA");
                    Log.i("ModaLog", "ScanApListActivityWizard goRefreshATCCloudCameraStatus, jArray: " + jArray );

                } catch (JSONException e) {
                    // A stored array that fails to parse aborts the task with an unchecked
                    // exception.
                    throw new RuntimeException(e);
                }

                if (jArray != null && jArray.length() != 0) {
                    try {
                        for (int i=0;i<jArray.length();i++){
                            String id    = jArray.getJSONObject(i).getString("CameraID");
                            String name  = jArray.getJSONObject(i).getString("CameraName");
                            String pass  = jArray.getJSONObject(i).getString("Password");

                            CloudCamera cam = new CloudCamera();
                            cam.setID(id);
                            cam.setName(name);
                            cam.setPass(pass);
                            cam.setIP("127.0.0.1");
                            cam.setHttpPort(ApiConstant.CLOUD_HTTP_PORT);
                            cam.setRtspPort("8554");
                            cam.setStatus(Constants.CLOUD_CAMERA_STATUS.SEARCHING);
                            loadedList.add(cam);
                        }
                    } catch (JSONException e) {
                        Log.e("TraceLog", "ScanApListActivityWizard jArray excpetion  = " + e.toString());
                        throw new RuntimeException(e);
                    }
                }
                // The adapter's backing list is swapped here on the worker thread; the view is
                // told only in onProgressUpdate.
                mCloudCameraAdapter.replaceCloudCameraList(loadedList);

                // The empty string makes onProgressUpdate show the SEARCHING entries before the
                // relay login, which can wait up to two minutes per ID.
                publishProgress("");

                // An existing relay session is reused, in which case no new login is made and only
                // the listeners and the polling thread are restored.
                m_CameraComm = mSmartphoneApplication.getCameraComm();
                Log.i("ModaLog", "ScanApListActivityWizard goRefreshATCCloudCameraStatus m_CameraComm: " + m_CameraComm + ",statusRunnable:" + statusRunnable + ",bCheckCloudCameraStatus:" + bCheckCloudCameraStatus);
                if (m_CameraComm != null)
                {
                    m_CameraComm.setEventListener(ScanApListActivityWizard.this);
                    m_CameraComm.setMessageLogListener(ScanApListActivityWizard.this);
                    if (statusRunnable == null) {
                        Log.e("ModaLog", "ScanApListActivityWizard goRefreshATCCloudCameraStatus SetupStatusRunnable()!");
                        SetupStatusRunnable();
                    }

                    // A polling thread is started only when none is running and status checks have
                    // not been switched off by a navigation or a cloud click.
                    if (statusThread == null && bCheckCloudCameraStatus)
                    {
                        statusRunnable.setBreakThread(false);
                        statusThread = new Thread(statusRunnable);
                        statusThread.start();
                    }
                }
                else
                {
                    // Without a session any leftover polling thread is stopped before new logins
                    // begin.
                    if (statusThread != null)
                    {
                        statusRunnable.setBreakThread(true);
                        statusThread.interrupt();
                        statusThread = null;
                    }

                    s = "relay1.cloud.example";
                    idxCurrentViewer = -1;

                    // Tries each saved camera's credentials in order. A CameraComm is built only
                    // when none exists; the error branch releases and nulls it, so the next ID
                    // builds its own.
                    if(jArray != null && jArray.length() != 0) {
                        try {
                            for (int i=0;i<jArray.length();i++){
                                m_Error = false;
                                bCannotConnectCloudServer = false;
                                // Credentials are derived from the stored ID: the user name is V
                                // plus the resource prefix plus the ID, the password is that same
                                // string reversed, and the domain suffix is then appended to the
                                // user name only.
                                u = "V" + getString(R.string.ID_PJ_Prefix) + jArray.getJSONObject(i).getString("CameraID");
                                p = new StringBuilder(u).reverse().toString();
                                u = u + "@xmpp-server1";

                                Log.i("ModaLog", "ScanApListActivityWizard goRefreshATCCloudCameraStatus, " + i + "/" +jArray.length() + ", u:" + u + ", s:" + s);

                                if (m_CameraComm == null)
                                {
                                    m_Initialized = false;
                                    m_CameraComm = new CameraComm(u, p, s, false, ScanApListActivityWizard.this, ScanApListActivityWizard.this);
                                    Log.e("ModaLog", "ScanApListActivityWizard goRefreshATCCloudCameraStatus new CameraComm !!!");
                                }

                                if(m_CameraComm == null){
                                    Log.e("ModaLog", "ScanApListActivityWizard goRefreshATCCloudCameraStatus, Failed to new CameraComm");
                                    break;
                                }

                                // Wait up to 120 seconds for the login to succeed or fail
                                int cntDn = 120;
                                // Waits at most 120 one-second steps for et_OnInitiated or an
                                // error; cancelling the task stops the wait, and an interrupt ends
                                // the whole task with a null result.
                                while (cntDn-- > 0 && !m_Initialized && !m_Error) {
                                    Log.i("TraceLog", "ScanApListActivityWizard goRefreshATCCloudCameraStatus, m_Initialized: " + m_Initialized + "(cntDn=)" + cntDn);
                                    if (isCancelled())
                                        break;
                                    try {
                                        Thread.sleep(1000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                        Log.i("TraceLog", "ScanApListActivityWizard goRefreshATCCloudCameraStatus, Interrupted!");
                                        return null;
                                    }
                                }

                                if (m_Error){
                                    Log.e("ModaLog", "ScanApListActivityWizard goRefreshATCCloudCameraStatus, m_Error: " + m_CameraComm.GetErrorMessage());
                                    publishProgress("DEBUG- login with ID: "+ jArray.getJSONObject(i).getString("CameraID") + ", m_Error: " + m_CameraComm.GetErrorMessage());

                                    // An error text that contains the server name counts as the
                                    // server being unreachable and stops the loop; any other error
                                    // moves on to the next saved ID.
                                    bCannotConnectCloudServer = m_CameraComm.GetErrorMessage().contains(s);

                                    if (m_CameraComm != null)
                                    {
                                        m_CameraComm.setEventListener(null);
                                        m_CameraComm.setMessageLogListener(null);
                                        m_CameraComm.Disconnect();
                                        m_CameraComm.ForceRelease();
                                        m_CameraComm = null;
                                    }

                                    if(bCannotConnectCloudServer) break;

                                }else if (m_Initialized) {
                                    // The first successful login wins: its session is stored in
                                    // the application and its index kept in idxCurrentViewer.
                                    publishProgress("DEBUG- login with ID: "+ jArray.getJSONObject(i).getString("CameraID") + ", m_Initialized: " + m_Initialized);
                                    mSmartphoneApplication.setCameraComm(m_CameraComm);
                                    idxCurrentViewer = i;
                                    break;
                                }

                            }

                        } catch (JSONException e) {
                            throw new RuntimeException(e);
                        }

                    }else{
                        // With nothing saved, one login is still made with a fixed ID, so the
                        // relay session and the server check happen anyway; its result is not tied
                        // to any list entry.
                        Log.e("ModaLog", "ScanApListActivityWizard goRefreshATCCloudCameraStatus jArray null  or jArray length 0 !!");

                        m_Error = false;
                        bCannotConnectCloudServer = false;
                        u = "V" + getString(R.string.ID_PJ_Prefix) + "ABCDEFGH";
                        p = new StringBuilder(u).reverse().toString();
                        u = u + "@xmpp-server1";
                        if (m_CameraComm == null)
                        {
                            m_Initialized = false;
                            m_CameraComm = new CameraComm(u, p, s, false, ScanApListActivityWizard.this, ScanApListActivityWizard.this);
                            Log.e("ModaLog", "ScanApListActivityWizard goRefreshATCCloudCameraStatus new CameraComm !!!");
                        }

                        if(m_CameraComm != null){
                            // Wait up to 120 seconds for the login to succeed or fail
                            int cntDn = 120;
                            while (cntDn-- > 0 && !m_Initialized && !m_Error) {
                                Log.i("TraceLog", "ScanApListActivityWizard goRefreshATCCloudCameraStatus, m_Initialized: " + m_Initialized + "(cntDn=)" + cntDn);
                                if (isCancelled())
                                    break;
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                    Log.i("TraceLog", "ScanApListActivityWizard goRefreshATCCloudCameraStatus, Interrupted!");
                                    return null;
                                }
                            }

                            if (m_Error){
                                Log.e("ModaLog", "ScanApListActivityWizard goRefreshATCCloudCameraStatus, m_Error: " + m_CameraComm.GetErrorMessage());

                                bCannotConnectCloudServer = m_CameraComm.GetErrorMessage().contains(s);

                                if (m_CameraComm != null)
                                {
                                    m_CameraComm.setEventListener(null);
                                    m_CameraComm.setMessageLogListener(null);
                                    m_CameraComm.Disconnect();
                                    m_CameraComm.ForceRelease();
                                    m_CameraComm = null;
                                }

                            }else if (m_Initialized) {
                                mSmartphoneApplication.setCameraComm(m_CameraComm);
                            }

                        }else{
                            Log.e("ModaLog", "ScanApListActivityWizard goRefreshATCCloudCameraStatus, Failed to new CameraComm");
                        }
                        Log.i("ModaLog", "ScanApListActivityWizard goRefreshATCCloudCameraStatus, there is no saved cloud camera.");
                    }

                    Log.i("TraceLog", "ScanApListActivityWizard goRefreshATCCloudCameraStatus After m_Initialized = " + m_Initialized);
                    // When no login completed, the list is rebuilt from the stored array with
                    // every entry UNKNOWN, which makes a click show the lost-internet toast.
                    if (!m_Initialized){
                        final List<CloudCamera> unknownList = new ArrayList<CloudCamera>();

                        if (jArray != null && jArray.length() != 0) {
                            try {
                                for (int i=0;i<jArray.length();i++){
                                    String id    = jArray.getJSONObject(i).getString("CameraID");
                                    String name  = jArray.getJSONObject(i).getString("CameraName");
                                    String pass  = jArray.getJSONObject(i).getString("Password");

                                    CloudCamera cam = new CloudCamera();
                                    cam.setID(id);
                                    cam.setName(name);
                                    cam.setPass(pass);
                                    cam.setIP("127.0.0.1");
                                    cam.setHttpPort(ApiConstant.CLOUD_HTTP_PORT);
                                    cam.setRtspPort("8554");
                                    cam.setStatus(Constants.CLOUD_CAMERA_STATUS.UNKNOWN);
                                    unknownList.add(cam);
                                }

                            } catch (JSONException e) {
                                Log.e("TraceLog", "ScanApListActivityWizard goRefreshATCCloudCameraStatus jArray excpetion  = " + e.toString());
                                throw new RuntimeException(e);
                            }
                        }
                        mCloudCameraAdapter.replaceCloudCameraList(unknownList);
                    }

                    Log.i("TraceLog", "ScanApListActivityWizard SmartPhoneAsyncTask Exit doInBackground");
                }

                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
            }

            @Override
            protected boolean handleException(Exception e) {
                Log.e("TraceLog", "ScanApListActivityWizard SmartPhoneAsyncTask handleException - " + e.toString());
                m_Connecting = false;
                bCheckingCloudCamera = false;
                return super.handleException(e);
            }

            // The empty string marks the first list publication and ends the connecting state; any
            // other text is a message shown only while debug mode is on.
            @Override
            protected void onProgressUpdate(String... values) {
                String str = values[0];
                if(str.length() == 0){
                    m_Connecting = false;
                    mCloudCameraAdapter.notifyDataSetChanged();
                    showCloudCameraListLayout();
                }else{
                    if( mSmartphoneApplication.getIsDebug()) {
                        MyToast.makeText(getApplicationContext(), str, Toast.LENGTH_SHORT).show();
                    }
                }
                super.onProgressUpdate(values);
            }

            // Both flags are cleared here and in handleException and onCancelled, so the guard at
            // the start of the method reopens whichever way the task ends.
            @Override
            protected void doOnSuccess(Void aVoid) {
                m_Connecting = false;
                bCheckingCloudCamera = false;
                Log.i("TraceLog", "ScanApListActivityWizard goRefreshATCCloudCameraStatus, doOnSuccess");
                mCloudCameraAdapter.notifyDataSetChanged();
                showCloudCameraListLayout();
            }

            @Override
            protected void onFinishHandle() {
                Log.i("TraceLog", "ScanApListActivityWizard goRefreshATCCloudCameraStatus, onFinishHandle");
                super.onFinishHandle();
            }

            @Override
            protected void onCancelled() {
                Log.i("TraceLog", "ScanApListActivityWizard goRefreshATCCloudCameraStatus, onCancelled");
                m_Connecting = false;
                bCheckingCloudCamera = false;
                mCloudCameraAdapter.notifyDataSetChanged();
                showCloudCameraListLayout();
                super.onCancelled();
            }
        };

        mRefreshATCCloudCameraStatusTask.execute();
    }

    /**
     * Connects through the relay to saved cloud camera idx with the given password. It needs a
     * live m_CameraComm from an earlier refresh, picks a random base port and hands it plus the
     * next three to the player, then waits up to 40 polls of three seconds for et_OnConnect or an
     * error. It returns true only when connected; otherwise null, with the reason left in
     * atcCameraStatus or the two flags for doOnSuccess. Navigation to the preview on success is
     * done by the et_OnConnect handler, not here.
     */
    public void goATCCloudConnect(final int idx, final String password) {
        mATCCloudConnectTask = new SmartPhoneAsyncTask<Void, Void, Object>(this, false) {
            @Override
            protected Object doInBackground(Void params) throws ConnectionException, ResponseException,
                    InvalidNetworkException {
                Boolean mResult = null;
                String u_domain = "@xmpp-server1";
                String s = "relay1.example";
                // User name and password are derived from the camera ID as in the refresh task;
                // the camera ID form uses the letter C in place of V.
                String u = "V" + getString(R.string.ID_PJ_Prefix) + mCloudCameraList.get(idx).getID();
                String camId = "C" + getString(R.string.ID_PJ_Prefix) + mCloudCameraList.get(idx).getID();
                String p = new StringBuilder(u).reverse().toString();
                u += u_domain;
                Log.i("ModaLog", "CloudLog, goATCCloudConnect, u:" + u + ", s:" + s);

                System.currentTimeMillis();
                camPas = password;
                // The chosen port is stored in the application too, so the preview uses the same
                // port set.
                int port = DataUtil.randomPort();
                mSmartphoneApplication.setRtpPort(port);
                m_CameraComm.SetPlayerPorts(port, port + 1, port + 2, port + 3);
                m_CameraComm.m_LinkedCameraId = camId;
                // The pairing user ID is turned into a camera-style ID by replacing its first
                // character with C and dropping everything from the at sign. For a pairing ID of
                // Vp1@host and a camera ID of Cp1 the two match ignoring case, so the connection
                // counts as paired.
                String userId = "C" + m_CameraComm.m_PairingServiceUserId.substring(1,
                        m_CameraComm.m_PairingServiceUserId.indexOf("@"));
                m_CameraComm.m_UnpairedConnection = !userId.equalsIgnoreCase(camId);
                Log.i("ModaLog", "CloudLog, Unpaired:" + m_CameraComm.m_UnpairedConnection + ", camId:" + camId
                        + ", userId:" + userId);
                idxCurrentViewer = idx;
                m_Error = false;
                m_Connected = false;
                bConnectCameraTimeout = false;
                bConnectCameraWrongPassword = false;
                m_CameraComm.Connect("dainty", camPas);

                // Interrupts during this wait are printed and the loop goes on, so only success,
                // an error or 40 sleeps end it.
                for (int i = 0; i < 40 && (m_Connected == false) && (m_Error == false); i++) {
                    Log.i("ModaLog", "goATCCloudConnect, m_Connected: " + m_Connected);
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                if (m_Error) {
                    Log.e("ModaLog", "goATCCloudConnect, Connect m_Error : " + m_CameraComm.GetErrorMessage());
                    // Error texts are matched exactly; a busy camera maps to cs_InUsing, while
                    // timeout and wrong password set their own flags.
                    bConnectCameraTimeout = m_CameraComm.GetErrorMessage().equals("Connect camera timeout.");
                    bConnectCameraWrongPassword = m_CameraComm.GetErrorMessage().equals(
                            "Account or password is wrong.");
                    if (m_CameraComm.GetErrorMessage().equals("Camera is busy."))
                        atcCameraStatus = CameraComm.CameraStatus.cs_InUsing;

                    mResult = null;
                } else if (!m_Connected) {
                    // No error and no connection after the whole wait: the camera is marked as not
                    // responding and the session is released, including the application's copy.
                    Log.e("ModaLog", "goATCCloudConnect, Connect m_Connected: " + m_Connected);
                    atcCameraStatus = CameraComm.CameraStatus.cs_NotResponsed;
                    // Clean CameraComm
                    if (m_CameraComm != null) {
                        m_CameraComm.setEventListener(null);
                        m_CameraComm.setMessageLogListener(null);
                        m_CameraComm.Disconnect();
                        m_CameraComm.ForceRelease();
                        m_CameraComm = null;
                        mSmartphoneApplication.setCameraComm(null);
                    }

                    // No Response
                    mResult = null;
                } else
                    mResult = true;

                return mResult;
            }

            @Override
            protected boolean handleException(Exception ex) {
                Log.i("ModaLog", "CameraCloudNScanListActivity goATCCloudConnect, handleException, ex:" + ex);

                releaseWakeLock();

                return super.handleException(ex);
            }

            // A null result picks one of four alerts from atcCameraStatus and the two error flags,
            // in that order. atcCameraStatus is assigned only for the busy and no-response cases
            // and is not reset at the start of a connect, so it still holds the value from the
            // last attempt that set it. Except for the wrong-password case, each failure ends by
            // starting a new cloud refresh; a true result only shows a debug toast.
            @Override
            protected void doOnSuccess(Object result) {
                Log.i("ModaLog", "CameraCloudNScanListActivity goATCCloudConnect, doOnSuccess, result:" + result
                        + " (" + atcGetCameraCurrectStateTime + "ms)");

                if (result == null) {
                    if (atcCameraStatus == CameraComm.CameraStatus.cs_InUsing) {
                        Log.e("ModaLog", "goATCCloudConnect cs_InUsing ! "
                                + getResources().getString(R.string.ID_CameraOccupied));
                        ItemUtil.showAlert(ScanApListActivityWizard.this,
                                getString(R.string.ID_CameraOccupied),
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

                        if (mSmartphoneApplication.getIsDebug())
                            MyToast.makeText(getApplicationContext(), "DEBUG- "
                                            + getResources().getString(R.string.ID_CameraOccupied) + " ("
                                            + atcGetCameraCurrectStateTime + "ms)",
                                    Toast.LENGTH_SHORT).show();
                        else
                            MyToast.makeText(getApplicationContext(),
                                    getResources().getString(R.string.ID_CameraOccupied),
                                    Toast.LENGTH_SHORT).show();

                        Log.i("ModaLog", "CameraCloudNScanListActivity goATCCloudConnect atcCameraStatus:"
                                + atcCameraStatus);

                        releaseWakeLock();
                    } else if (atcCameraStatus == CameraComm.CameraStatus.cs_NotResponsed) {
                        ItemUtil.showAlert(ScanApListActivityWizard.this, "Cannot connect to camera !",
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
                        Log.e("ModaLog", "goATCCloudConnect cs_NotResponsed ! "
                                + getResources().getString(R.string.ID_CameraOccupied));

                        if (mSmartphoneApplication.getIsDebug())
                            MyToast.makeText(getApplicationContext(), "DEBUG- Cannot connect to camera ! ("
                                            + atcGetCameraCurrectStateTime + "ms)",
                                    Toast.LENGTH_SHORT).show();
                        else
                            MyToast.makeText(getApplicationContext(), "Cannot connect to camera !",
                                    Toast.LENGTH_SHORT).show();

                        Log.i("ModaLog", "CameraCloudNScanListActivity goATCCloudConnect atcCameraStatus:"
                                + atcCameraStatus);

                        releaseWakeLock();
                    } else if (bConnectCameraTimeout) {
                        Log.e("ModaLog", "goATCCloudConnect Connect timeout ! ");
                        ItemUtil.showAlert(ScanApListActivityWizard.this, "Connect camera timeout !",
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
                        if (mSmartphoneApplication.getIsDebug())
                            MyToast.makeText(getApplicationContext(), "DEBUG- Connect camera timeout !",
                                    Toast.LENGTH_SHORT).show();
                        else
                            MyToast.makeText(getApplicationContext(), "Connect camera timeout !",
                                    Toast.LENGTH_SHORT).show();

                        releaseWakeLock();
                    } else if (bConnectCameraWrongPassword) {
                        // The wrong-password case opens the retry dialog and also an alert whose
                        // button logs out and returns to the wizard home page; it returns before
                        // the refresh below.
                        showATCCloudPassWordDialog();

                        Log.e("ModaLog", "goATCCloudConnect Connect Camera Wrong Password ! ");
                        ItemUtil.showAlert(ScanApListActivityWizard.this, "Connect camera wrong password !",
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
                        if (mSmartphoneApplication.getIsDebug())
                            MyToast.makeText(getApplicationContext(), "DEBUG- Connect camera wrong password !",
                                    Toast.LENGTH_SHORT).show();
                        else
                            MyToast.makeText(getApplicationContext(), "Connect camera wrong password !",
                                    Toast.LENGTH_SHORT).show();

                        releaseWakeLock();

                        return;
                    }

                    goRefreshATCCloudCameraStatus();
                } else {
                    if (mSmartphoneApplication.getIsDebug())
                        MyToast.makeText(getApplicationContext(),
                                "DEBUG- (" + atcGetCameraCurrectStateTime + "ms)", Toast.LENGTH_SHORT)
                                .show();
                }
            }

        };
        mATCCloudConnectTask.execute();
    }

    /**
     * All five to...Handle navigation methods share one shape: stop status polling first, start
     * the next activity, finish this one, then reset the HTTP count and close the datagram socket.
     * finish only schedules the teardown, so the lines after it still run.
     */
    public void toPreviewHandle() {
        bCheckCloudCameraStatus = false;

        if (statusThread != null) {
            statusRunnable.setBreakThread(true);
            statusThread.interrupt();
            statusThread = null;
        }

        Intent in = new Intent();
        in.setClass(ScanApListActivityWizard.this, PhoneMainActivity.class);

        startActivity(in);
        this.finish();

        mCameraService.resetHttpCount();

        mCameraService.closeDatagramSocket();
    }

    public void toPreviewATCCloudHandle() {
        Log.d("ModaLog", "CameraCloudNScanListActivityWizard toPreviewATCCloudHandle!");
        bCheckCloudCameraStatus = false;

        if (statusThread != null) {
            statusRunnable.setBreakThread(true);
            statusThread.interrupt();
            statusThread = null;
        }

        Intent in = new Intent();
        in.setClass(ScanApListActivityWizard.this, PreviewATCCloudActivity.class);

        startActivity(in);
        this.finish();

        mCameraService.resetHttpCount();

        mCameraService.closeDatagramSocket();
    }

    /**
     * Marks the application mode as WIZARD before opening the wizard preview.
     */
    public void toPreviewWizardHandle() {
        mSmartphoneApplication.setCurrentMode("WIZARD");

        bCheckCloudCameraStatus = false;

        if (statusThread != null) {
            statusRunnable.setBreakThread(true);
            statusThread.interrupt();
            statusThread = null;
        }

        Intent in = new Intent();
        in.setClass(ScanApListActivityWizard.this, Preview8ActivityWizard.class);

        startActivity(in);
        this.finish();

        mCameraService.resetHttpCount();

        mCameraService.closeDatagramSocket();
    }

    public void toScanListHandle() {
        bCheckCloudCameraStatus = false;

        if (statusThread != null) {
            statusRunnable.setBreakThread(true);
            statusThread.interrupt();
            statusThread = null;
        }

        Intent in = new Intent();
        in.setClass(ScanApListActivityWizard.this, CameraCloudNScanListActivity.class);

        startActivity(in);
        this.finish();

        mCameraService.resetHttpCount();

        mCameraService.closeDatagramSocket();
    }

    /**
     * Opens APProfileSettingActivityResult after a login made while the NG wizard route flag was
     * set.
     */
    public void toGoCloudNGWizardHandle() {
        Log.d("ModaLog", "CameraCloudNScanListActivityWizard toGoCloudNGWizardHandle");
        bCheckCloudCameraStatus = false;

        if (statusThread != null) {
            statusRunnable.setBreakThread(true);
            statusThread.interrupt();
            statusThread = null;
        }

        Intent in = new Intent();
        in.setClass(ScanApListActivityWizard.this, APProfileSettingActivityResult.class);

        startActivity(in);
        this.finish();

        mCameraService.resetHttpCount();

        mCameraService.closeDatagramSocket();
    }

    /**
     * Asks on the UI thread before deleting saved cloud camera pos. Confirming stops the refresh
     * task and status polling, shows the searching panel and starts goATCCloudDelete, whose
     * success starts a new refresh.
     */
    public void toCloudSetupHandle(final int pos) {
        Log.i("ModaLog", "toCloudSetupHandle pos:" + pos);

        boolean bDelete = true;

        if (bDelete) {
            ScanApListActivityWizard.this.runOnUiThread(new Runnable() {
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ScanApListActivityWizard.this);
                    builder.setMessage(getString(R.string.ID_AskDeleteCamera))
                            .setPositiveButton(getResources().getString(R.string.ID_OK),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();

                                            bCheckCloudCameraStatus = false;
                                            if (mRefreshATCCloudCameraStatusTask != null) {
                                                mRefreshATCCloudCameraStatusTask.cancel(true);
                                                mRefreshATCCloudCameraStatusTask = null;
                                            }
                                            if (statusThread != null) {
                                                statusRunnable.setBreakThread(true);
                                                statusThread.interrupt();
                                                statusThread = null;
                                            }
                                            showFinderLayout();

                                            goATCCloudDelete(pos);
                                        }
                                    })
                            .setNegativeButton(getResources().getString(R.string.ID_Cancel),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                        }
                                    }).create();
                    builder.setCancelable(false);
                    builder.show();
                }
            });
        } else {
            mSmartphoneApplication.setCurrentMode("CLOUD");
        }
    }

    /**
     * Returns a new array without element idx and leaves the input array unchanged. Because asList
     * drops entries that are not objects, idx counts object entries only. Example: objects A, B, C
     * with idx 1 give A, C.
     */
    public static JSONArray remove(final int idx, final JSONArray from) {
        final List<JSONObject> objs = asList(from);
        objs.remove(idx);

        final JSONArray ja = new JSONArray();
        for (final JSONObject obj : objs) {
            ja.put(obj);
        }

        return ja;
    }

    /**
     * optJSONObject yields null for an entry that is not an object, so such entries are skipped.
     */
    public static List<JSONObject> asList(final JSONArray ja) {
        final int len = ja.length();
        final ArrayList<JSONObject> result = new ArrayList<JSONObject>(len);
        for (int i = 0; i < len; i++) {
            final JSONObject obj = ja.optJSONObject(i);
            if (obj != null) {
                result.add(obj);
            }
        }
        return result;
    }

    /**
     * Removes the saved entry whose CameraID equals that of list item idx. Each match saves a copy
     * of the loaded array minus that entry while the loop keeps scanning the loaded array, so the
     * last save decides what is stored. A JSON error is only printed and the task still succeeds,
     * which refreshes the list either way.
     */
    public void goATCCloudDelete(final int idx) {
        mATCCloudDeleteTask = new SmartPhoneAsyncTask<Void, Void, Object>(this, false) {
            @Override
            protected Object doInBackground(Void params) throws ConnectionException, ResponseException,
                    InvalidNetworkException {
                String CamId = mCloudCameraList.get(idx).getID();

                JSONArray jArray = new JSONArray();
                try {
                    jArray = JSONSharedPreferences.loadJSONArray(ScanApListActivityWizard.this,
                            "SMARTPHNOE_", "CLOUDCAMERA");
                    Log.i("ModaLog", "jArray: " + jArray);

                    if (jArray != null && jArray.length() != 0) {

                        for (int i = 0; i < jArray.length(); i++) {
                            String id = jArray.getJSONObject(i).getString("CameraID");
                            if (id.equals(CamId)) {
                                JSONArray jArray2 = remove(i, jArray);
                                JSONSharedPreferences.saveJSONArray(ScanApListActivityWizard.this,
                                        "SMARTPHNOE_", "CLOUDCAMERA", jArray2);
                            }
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return (Boolean) true;
            }

            @Override
            protected boolean handleException(Exception ex) {
                Log.i("ModaLog", "mATCCloudDeleteTask, handleException, ex:" + ex);

                return super.handleException(ex);
            }

            @Override
            protected void doOnSuccess(Object result) {
                Log.i("ModaLog", "mATCCloudDeleteTask, doOnSuccess, result:" + result);

                goRefreshATCCloudCameraStatus();
            }
        };
        mATCCloudDeleteTask.execute();
    }

	/**
	 * Handles the end of direct-camera discovery. With cameras found it stops the discovery
	 * service, icon task, socket and both runnables, then logs in to the camera at
	 * ApiConstant.CAMERA_IP, or to a new Camera with that IP named after the connected SSID when
	 * none matches. With none found it shows the not-found panel.
	 */
	private void dealWithReceiver() {

		mCameraList = mCameraService.getCameraList();
		mCameraAdapter.setCameraList(mCameraList);
		mCameraAdapter.notifyDataSetChanged();

		SmartphoneUtil.checkWifi(this);
		Log.i("CameraCloudNScanListActivity", "mCameraList =========" + mCameraList);
		Log.i("ModaLog", "mCameraList.size() " + mCameraList.size());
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
				if (mCameraList.get(i).getIp().equals(ApiConstant.CAMERA_IP)) {
					mCameraAdapter.setSelectIndex(i);
					mCameraAdapter.notifyDataSetChanged();
					mCamer = mCameraList.get(i);
					bFound = true;
					break;
				}
			}

			if (!bFound) {
				// has not found ip addeess 192,168,1,1, create an empty Camera
				// instance
				Camera cam = new Camera();
				cam.setIp(ApiConstant.CAMERA_IP);

				wifiInfo = wifiManager.getConnectionInfo();
				ConnectivityManager connManager = (ConnectivityManager) this
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				String ssid = null;
				// Android reports SSIDs wrapped in double quotes when they decode as text, so the
				// quotes are stripped before the name is used; with no Wi-Fi link the name is
				// UNKNOWN SSID.
				if (mWifi.isConnected() && wifiInfo.getSSID() != null) {
					ssid = wifiInfo.getSSID();
					if (ssid != null && ssid.startsWith("\"") && ssid.endsWith("\"")) {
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
	 * Restarts the access-point scan: tears down direct-camera discovery if it is running, clears
	 * the list, shows the scanning view and starts a scan with the 20-second fallback message 3.
	 * With Wi-Fi off it goes straight to the list view, which shows the turn-on-Wi-Fi toast.
	 */
	private void DoRescan() {
		if (mGotoPageViewTask != null) {
			mGotoPageViewTask.cancel(true);
		}
		isSearch = false;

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

	/**
	 * Creates, but does not start, the discovery runnables. The refresh one, built with 5000,
	 * sends one refresh request and then waits until isSearch is cleared again; the receive one,
	 * built with 1000, reads replies on every loop. Only the first refresh request passes true.
	 */
	private void refreshHandle() {
		autoSeachCameraTime = 5000;
		refreshCameraListRunnable = new SmartPhoneRunnable(autoSeachCameraTime) {
			@Override
			public void runLoop() {
				if (!isSearch) {
					mCameraService.refreshCameraList(isApplyRefresh);
					isApplyRefresh = false;
					isSearch = true;
				}
			}
		};

		receiveCameraListRunnable = new SmartPhoneRunnable(1000) {
			@Override
			protected void runLoop() {
				mCameraService.receiveCameraList();
			}
		};
	}

	/**
	 * Back is never passed to the base class, so it never simply finishes the page: it goes to the
	 * wizard home page unless bWizard2ConnectCloudCamera is set, in which case nothing happens.
	 * All other keys get the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean flag = false;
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

	/**
	 * Asks before leaving the app. OK releases the relay session, logs out, sets FIRSTRUN to true
	 * in SETTING_INFO, stops the background service, closes the socket, shows the home screen and
	 * ends the process with System.exit; Cancel only dismisses. Back is swallowed while the dialog
	 * is up.
	 */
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

	/**
	 * Downloads and decodes an image, retrying through recursion when decoding yields null.
	 * loadRevolutionImagCount counts every call and is never reset here, so once it reaches 5
	 * every later call returns null, even for bytes that decode. Null bytes or any exception also
	 * give null.
	 */
	private Bitmap getBitMap(String url) {
		loadRevolutionImagCount++;
		String imagUrl = url;
		Bitmap bitmap = null;
		try {
			byte[] bitmapByte = ImageUtil.getByteByUrl(imagUrl, ScanApListActivityWizard.this);
			if (bitmapByte != null) {
				bitmap = BitmapFactory.decodeByteArray(bitmapByte, 0, bitmapByte.length);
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

	/**
	 * Key prompt for a camera access point, with the mirrored layout for Arabic. A key of 8 to 32
	 * characters after trimming connects with connectCameraAP and arms message 2 to check the link
	 * after 60 seconds; any other length shows a toast and opens the dialog again. Cancel clears
	 * the selection and rescans.
	 */
	private void showWiFiPasswordDialog() {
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
		mtitle.setText(mCameraAP.getSSID());

		Button cancel_btn = (Button) dialog.findViewById(R.id.item_login_dialog_cancel);
		Button ok_btn = (Button) dialog.findViewById(R.id.item_login_dialog_ok);
		// input Item
		final EditText password_input_et = (EditText) dialog.findViewById(R.id.item_login_dialog_password_input);

		cancel_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				mCameraAdapter.setSelectIndex(-1);
				mCameraAdapter.notifyDataSetChanged();
				DoRescan();
			}
		});
		ok_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Global_password = password_input_et.getText().toString().trim();
				imm.hideSoftInputFromWindow(password_input_et.getWindowToken(), 0);
				if (Global_password.length() >= 8 && Global_password.toString().length() <= 32) {
					// Both branches make the same call; only the one-shot flag differs afterwards.
					gSharePreferencePassword = Global_password;
					if (isSharePreferencePassword) {
						connectCameraAP(mCameraAP.getSSID(), Global_password);
						isSharePreferencePassword = false;
					} else {
						connectCameraAP(mCameraAP.getSSID(), Global_password);
					}
					setTimerTask(2, 60000);
					MyToast.makeText(ScanApListActivityWizard.this,
							String.format(getString(R.string.ID_ConnectingTo), mCameraAP.getSSID()), Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(ScanApListActivityWizard.this, getString(R.string.ID_PasswordLength8to63), Toast.LENGTH_LONG).show();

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

	/**
	 * Password prompt for the direct camera in mCamer. If the application already holds a camera
	 * with the same IP, it skips the prompt and goes to the main page. OK does not close the
	 * dialog itself: callLoginCameraApi cancels it on success or on a response error, and
	 * otherwise it stays open for another try.
	 */
	private void showPassWordDialog() {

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

	/**
	 * Cloud counterpart of showPassWordDialog; OK retries goATCCloudConnect for idxCurrentViewer,
	 * the index of the last connect, with the new password. The same-IP shortcut applies only when
	 * mCamer is set.
	 */
	private void showATCCloudPassWordDialog() {
		// to Viewer directly
		if (mSmartphoneApplication.getCamera() != null && mCamer != null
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
	
	/**
	 * Information dialog with a single OK; unlike the other dialogs here, Back dismisses it.
	 */
	private void showSelectU2APDialog() {
		Locale.getDefault().getLanguage();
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
	
	/**
	 * Shown when Wi-Fi is off. OK starts a scan if Wi-Fi has been turned on meanwhile; if not, it
	 * logs out and leaves the app the same way as exitHandle.
	 */
	private void showWiFiOffAlert(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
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
	 * Joins an open network: drops the current link, flags the drop as self-made, removes saved
	 * open configurations with the same quoted SSID, adds a fresh one and enables it with
	 * disableOthers set so the phone associates only with it. The log line calls reassociate a
	 * second time.
	 */
	public static void connectCameraAP(String ssid) {

		Log.i("ModaLog", "connectCameraAP, ssid: " + ssid);

		wifiManager.disconnect();
		bDisconnectByAP = true;
		gSsid=ssid;

		WifiConfiguration wc = new WifiConfiguration();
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
		
		Log.i("ModaLog", "connectCameraAP wifiManager.reassociate:" + wifiManager.reassociate());
		
		currentTime = System.currentTimeMillis();
		Log.d("ModaLog", "<ConnectWifi> Finish connectCameraAP! No Password Cost Time:" + (currentTime-startTime) + "ms");
		
	}
	
	
	/**
	 * Joins a WPA or WPA2 personal network. The key is quoted, which Android treats as a
	 * passphrase rather than a hex key, and TKIP and CCMP ciphers with both WPA and RSN protocols
	 * are allowed, so either kind of router matches. Every saved configuration with the same SSID
	 * is removed first, whatever its security, so the new key replaces any old one.
	 */
	public static void connectCameraAP(String ssid, String password) {
	
		Log.i("ModaLog", "ScanApListActivityWizard WPA2 connectCameraAP, ssid: " + ssid);
		wifiManager.disconnect();
		
		bDisconnectByAP = true;
		gSsid=ssid;
		WifiConfiguration wc = new WifiConfiguration();
		wc.SSID = "\"" + ssid + "\"";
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
	
	/**
	 * Builds the direct camera at the fixed camera IP and port, named after the SSID, and logs in
	 * automatically, with the stored key when the network is secured.
	 */
	private void getCameraAPWifiId(String SSID) {
		mCamer=new Camera();
		mCamer.setIp(ApiConstant.CAMERA_IP);
		mCamer.setName(SSID);
		
		mCamer.setPort(ApiConstant.CAMERA_PORT);
		mCamer.setRtspPort("554");
		
		Log.d("ModaLog", "Debuglog: getCameraAPWifiId bWifiKey_OpenStatus:" + bWifiKey_OpenStatus);
		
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
		// Builds a Camera from the cloud entry's IP, name and ports and starts an automatic login
		// with an empty password.
		mCamer=new Camera();
		mCamer.setIp(mCloudCamera.getIP());
		mCamer.setName(mCloudCamera.getName());
		mCamer.setPort(mCloudCamera.getHttpPort());
		mCamer.setRtspPort(mCloudCamera.getRtspPort());
		
		callAutoLoginCameraApi(mCamer,"");
	}

	/**
	 * Reconnects to the original access point.
	 * */
	public static void exitConnectOrigAP() {
		
		// enableNetwork gets -1 when no saved configuration has that SSID, and its result is only
		// logged. prefix is read in onCreate, so an instance must have been created first.
		String ssid = Global_ssid;
		//If Global_ssid is null, or already back on the original AP, do nothing
		if (ssid == null || ssid.indexOf(prefix) == 0) {
			return;
		}

		Log.i("ModaLog", "exitConnectOrigAP, ssid: " + ssid);

		wifiManager.disconnect();
		WifiConfiguration wc = new WifiConfiguration();
		wc.SSID = "\"" + ssid + "\"";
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
	 * Central timer dispatcher. Ids 2, 3, 15, 16, 100, 999, 1000 and 1001 each own a timer that is
	 * cancelled and recreated, so a new call replaces the pending one; after time milliseconds the
	 * task posts a message with the same id to handler, which runs it on the main thread. Id 1002
	 * repeats every time milliseconds from the start, id 1 runs on the shared timer and starts a
	 * scan directly, and any other id does nothing. Example: setTimerTask(3, 20000) drops any
	 * pending message 3 and posts what=3 twenty seconds later.
	 */
	private void setTimerTask(final int messId, int time) {
		if (messId == 1) {
			// Id 1 starts the next scan straight from the timer thread unless scanning was
			// stopped, then arms the 20-second fallback; it has no timer of its own, so repeated
			// calls can leave several tasks pending.
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					if(!bStopScan){
						timeStartScan=System.currentTimeMillis();
						wifiManager.startScan();
						isScanByApp=true;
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
	
	/**
	 * Builds the Handler that runs every timer message on the main thread; its cases are keyed by
	 * the ids of setTimerTask.
	 */
	private void setCameraView() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				
				// 60 seconds after a key was entered for a camera access point: if Wi-Fi still has
				// no link, the attempt is abandoned, the link is dropped and an alert leads to a
				// rescan. bWiFiConnectionTimeout makes WifiReceiver skip the next CONNECTED
				// broadcast.
				case 2:
				{
					ConnectivityManager connManager  = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo       mWifi     = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					Log.i("ModaLog","Connect timeout check, isConnected: "+mWifi.isConnected());
					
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
				// Fallback when no scan results arrived within 20 seconds. isClickingRefresh lets
				// it act only once until a tab click, rescan or onResume clears it; it empties the
				// direct-camera list, hides the searching panel and suggests turning Wi-Fi on. The
				// return leaves handleMessage entirely.
				case 3:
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
					
				// Message 15 is armed with no delay and shows the waiting spinner while a wizard
				// join is in progress.
				case 15:
					
					//show Loading
					ItemUtil.showLoading(ScanApListActivityWizard.this, false, getString(R.string.ID_Waiting));
					break;
				// Message 16 fires 40 seconds after a wizard join started; clearing the flag stops
				// a late et_OnInitiated from moving on to the next page.
				case 16:
					//Cloud Camera TimeOut
					bManualSelctWifiApFlag = false;
					ItemUtil.closeLoading2();
					ItemUtil.showAlert(ScanApListActivityWizard.this, getString(R.string.ID_CannotConnectCloudAP));
					break;
					
				// Update Cloud Camera List	
				case 100:
					// Posted 100 ms after each status poll: the sorted list built on the polling
					// thread is copied into the visible list here on the main thread.
					mCloudCameraList.clear();
					for(int k=0; k < mCloudCameraListTmp.size(); k++){
						mCloudCameraList.add(mCloudCameraListTmp.get(k));
					}
					mCloudCameraAdapter.setCloudCameraList(mCloudCameraList);
					mCloudCameraAdapter.notifyDataSetChanged();
					
					Log.d("ModaLog", "CameraCloudNScanListActivityWizard timer 100 mCloudCameraList:" + mCloudCameraList + ",mCamerTemp:" + mCamerTemp);
					break;
					
				// The frequency is cleared first, so a lookup that finds no country leaves no
				// stale value.
				case 999:
					mPowerFrequencyInMobileLocale = null;
					goCheckMobileCountry();
				     
					break;
				// Wizard connection timeout: after the alert the session is dropped and the wizard
				// restarts from its home page.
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
					// Rescans for camera access points and rearms the 20-second fallback, only
					// when Wi-Fi is on.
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
					
				// Each tick of the repeating id 1002 timer starts one GetCameraStatus, which
				// cancels itself while loadCameraStatu is false.
				case 1002:
					mGetCameraStatus = new GetCameraStatus(
							ScanApListActivityWizard.this);
					mGetCameraStatus.execute();
					break;
				}

			}
		};
	}

	/**本地变量读取cpu info*/
    private int getCpuBogoMIPSInfo() {

        // Reads the first BogoMIPS value from /proc/cpuinfo as a whole number, after an abi line
        // added in front. The value ends at the first dot after the label, or at the line end when
        // there is none. Example: BogoMIPS, a tab, a colon and " 38.40" give 38. Parse errors and
        // bad indexes are caught and leave 0.
        StringBuffer sb = new StringBuffer();
        sb.append("abi: ").append(Build.CPU_ABI).append("\n");
        if (new File("/proc/cpuinfo").exists()) {
            try {
                BufferedReader br = new BufferedReader(new FileReader(
                        new File("/proc/cpuinfo")));
                String aLine;
                while ((aLine = br.readLine()) != null) {
                    sb.append(aLine + "\n");
                }
                if (br != null) {
                    br.close();
                }
            } catch (IOException e) {
            	e.printStackTrace();
            }
        }
        String str = sb.toString();
        String str_sub1="BogoMIPS";
        String str_sub2=".";
        String str_sub4="\n";
        int str_index=0;
        int str_index_End=0;
        int Cont_len_num=0;

        try {
        	str_index = str.indexOf(str_sub1);
            str_index_End = str.indexOf(str_sub2, str_index);
            if(str_index_End==-1) //沒有小數點,改找行尾
            	str_index_End = str.indexOf(str_sub4, str_index);
            // 跳過 "BogoMIPS" 後面的分隔字元與冒號
        	str = str.substring(str_index+str_sub1.length()+2, str_index_End);
            str = str.trim();
            Cont_len_num = Integer.parseInt(str);
        } catch ( NullPointerException e) {
        	e.printStackTrace();
        } catch ( IndexOutOfBoundsException e) {
        	e.printStackTrace();
        } catch (NumberFormatException e) {
        	e.printStackTrace();
        }

		return Cont_len_num;
    }
    /**
     * Returns the number after the last "processor" label in /proc/cpuinfo; with entries numbered
     * 0 to 3 it returns 3. The search is case-sensitive, so a capitalised Processor line is not
     * matched. No label, a bad index or a non-numeric value gives 0.
     */
    private int getCpuProcessorNumInfo() {

        StringBuffer sb = new StringBuffer();
        sb.append("abi: ").append(Build.CPU_ABI).append("\n");
        if (new File("/proc/cpuinfo").exists()) {
            try {
                BufferedReader br = new BufferedReader(new FileReader(
                        new File("/proc/cpuinfo")));
                String aLine;
                while ((aLine = br.readLine()) != null) {
                    sb.append(aLine + "\n");
                }
                if (br != null) {
                    br.close();
                }
            } catch (IOException e) {
            	e.printStackTrace();
            }
        }
        String str = sb.toString();
        String str_sub1="processor";
        String str_sub3="\n";

        int str_index=0;
        int str_index_End=0;
        int Cont_len_num=0;

        try {
        	str_index = str.lastIndexOf(str_sub1); //有時候CPU核數太大,找最後再來substring
        	if(str_index==-1)
        	{
        		return Cont_len_num;
        	}
			try {
				str_index_End = str.indexOf(str_sub3, str_index);

			} catch (NullPointerException e) {
				e.printStackTrace();
				return Cont_len_num;
			}
        	try {
        		// 跳過 "processor" 後面的分隔字元與冒號
        		str = str.substring(str_index+str_sub1.length()+2, str_index_End);

			} catch (NullPointerException e) {
				e.printStackTrace();
				return Cont_len_num;
			} catch ( IndexOutOfBoundsException e) {
				e.printStackTrace();
				return Cont_len_num;
			}
            str = str.trim();
            Cont_len_num = Integer.parseInt(str);
        } catch ( NullPointerException e) {
        	e.printStackTrace();
        } catch (NumberFormatException e) {
        	e.printStackTrace();
        }
        return Cont_len_num;
    }
    /**
     * Counts processors the Java runtime reports as available.
     */
    private int getAvaiProceNumInfo() {
    	int num=0;

    	num=Runtime.getRuntime().availableProcessors();
    	return num;
    }
    /**
     * Only logs the display's size and density.
     */
    void getScreenSizeandDensity(){
    	int screenWidth=0,screenHeight=0;
    	int densityDpi;
    	float density;
    	DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        screenWidth = metric.widthPixels;  // 屏幕宽度（像素）
        screenHeight = metric.heightPixels;  // 屏幕高度（像素）
        density = metric.density;  // 屏幕密度（0.75 / 1.0 / 1.5）
        densityDpi = metric.densityDpi;  // 屏幕密度DPI（120 / 160 / 240）

		Log.i("ModaLog","Debuglog: getScreenSizeandDensity width="+screenWidth+
				" height="+screenHeight+
				" density="+density+
				" densityDpi="+densityDpi);
    }
    //check internet connection
	public boolean checkInternetConnection() {
		 // Any connected active network counts, mobile included; no active network gives false.
		 ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		  NetworkInfo ni = cm.getActiveNetworkInfo();
		  boolean bRetConnected=false;
		  if (ni != null && ni.isConnected()) {
			  bRetConnected = ni.isConnected();
		  }else{
			  bRetConnected=false;
		  }
		  return bRetConnected;
	}
	//verify local JSONArray's creation , read and write
	void verifyJSONArrayReadWriteFunction(){

		// Replaces the saved cloud-camera array with a fixed eight-entry array and then reloads
		// and logs each entry, overwriting whatever was saved under the same key.
		try{
			String  strCloudJson="[{\"CameraID\":\"cnyd893da005\",\"CameraName\":\"myCam0\",\"Password\":\"0000\"}," +
					"{\"CameraID\":\"cnyd893da00a\",\"CameraName\":\"myCam1\",\"Password\":\"1111\"}," +
					"{\"CameraID\":\"cnyd893da00b\",\"CameraName\":\"myCam2\",\"Password\":\"2222\"}," +
					"{\"CameraID\":\"cnyd893da00c\",\"CameraName\":\"myCam3\",\"Password\":\"3333\"}," +
					"{\"CameraID\":\"cnyd893da00d\",\"CameraName\":\"myCam4\",\"Password\":\"4444\"}," +
					"{\"CameraID\":\"cnyd893da00e\",\"CameraName\":\"myCam5\",\"Password\":\"5555\"}," +
					"{\"CameraID\":\"cnyd893da00f\",\"CameraName\":\"myCam6\",\"Password\":\"6666\"}," +
					"{\"CameraID\":\"cnyd893da00g\",\"CameraName\":\"myCam7\",\"Password\":\"7777\"}]";
			final JSONArray jArray = new JSONArray(strCloudJson);
			JSONSharedPreferences.saveJSONArray(this, "SMARTPHNOE_", "CLOUDCAMERA", jArray);
		  }catch(JSONException ee)
		  {  throw new RuntimeException(ee);}

		  // test JSONSharedPreference
		try {
			   JSONArray jArrayNew = new JSONArray();
			   jArrayNew = JSONSharedPreferences.loadJSONArray(this, "SMARTPHNOE_", "CLOUDCAMERA");
			   jArrayNew.length();
			   Log.i("ModaLog"," jArrayNew.length()= "+jArrayNew.length());
			   Log.i("ModaLog"," jArrayNew= "+jArrayNew);
			   for (int i = 0; i < jArrayNew.length(); i++) {

				   Log.i("ModaLog"," jArrayNew[i="+i+"]= "+jArrayNew.get(i));
				   Log.i("ModaLog"," jArrayNew[i="+i+"] CameraID= "+jArrayNew.getJSONObject(i).getString("CameraID"));
				   Log.i("ModaLog"," jArrayNew[i="+i+"] CameraName= "+jArrayNew.getJSONObject(i).getString("CameraName"));
				   Log.i("ModaLog"," jArrayNew[i="+i+"] Password= "+jArrayNew.getJSONObject(i).getString("Password"));
			   }

		  }catch(JSONException ee)
		  {  throw new RuntimeException(ee);}
	}
	/**
	 * Sends a fixed ASCII text over the relay session; for ASCII the character count passed equals
	 * the byte count.
	 */
	private void SendRawTest()
	{
		String rawDataMessage="This is a test string for raw data transfer.";
		m_CameraComm.SendRawData(rawDataMessage.getBytes(), rawDataMessage.length());

	}
	/**
	 * Log callback from CameraComm; messages are only logged.
	 */
	@Override
	public void OnMessageLog(String message) {
		Log.e("ModaLog", "1 OnMessageLog, msg:" + message);
	}
	/**
	 * Dispatches relay events by type through independent if checks, one type per call. Errors and
	 * connects touch views, so they run through runOnUiThread, while et_OnInitiated sets its flag
	 * directly on the calling thread.
	 */
	@Override
	public void OnCameraCommEvent(CameraComm.EventType type, CameraComm sender) {
		Log.d("ModaLog", "ScanApListActivityWizard <<OnCameraCommEvent>> type:" + type);
		// Check for error
		if (type == CameraComm.EventType.et_OnError) {
			runOnUiThread(new Runnable() {
				public void run() {
					// 顯示錯誤訊息

					if (m_CameraComm != null ) {


						Log.e("ModaLog", "ScanApListActivityWizard OnError: "
								+ m_CameraComm.GetErrorMessage());

						// On a 401 protocol error the spinner closes and, if a wizard join is
						// pending, the next page opens, as for et_OnInitiated. It does not set
						// m_Error, so a refresh waiting for initiation keeps waiting.
						if (m_CameraComm.GetErrorMessage().equals("XMPP protocol error (401).")) {
							Log.e("ModaLog", "ScanApListActivityWizard 1 CloudLog, OnCameraCommEvent XMPP protocol error (401).");

							ItemUtil.closeLoading2();
							if(bManualSelctWifiApFlag){
								bManualSelctWifiApFlag=false;
								toWizardSecondPageHandle();
							}
						}else if(m_CameraComm.GetErrorMessage().equals("Cannot get outgoing network information.")
								|| m_CameraComm.GetErrorMessage().equals("Get camera public IP fail.")){
							// These two network errors show an alert and release the session when
							// it is dismissed; they also leave m_Error unset.
							Log.e("ModaLog", "ScanApListActivityWizard 1 CloudLog, OnCameraCommEvent error:" + m_CameraComm.GetErrorMessage());
							//Cannot get outgoing network information.
							//Get camera public IP fail.

							ItemUtil.showAlert(ScanApListActivityWizard.this, getString(R.string.ID_CamCantConnInternet),
									new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											bManualSelctWifiApFlag=false;
											ItemUtil.closeLoading2();

											//release socket and connect
											if (m_CameraComm != null) {

												Log.d("ModaLog","ScanApListActivityWizard OnCameraCommEvent error: to release m_CameraComm!!!");

												m_CameraComm.setEventListener(null);
												m_CameraComm.setMessageLogListener(null);
												m_CameraComm.Disconnect();
												m_CameraComm.ForceRelease();
												m_CameraComm = null;
												mSmartphoneApplication.setCameraComm(null);
											}

										}

									});

						}else {
							// Every other error sets m_Error, which ends the login and connect
							// waits, and shows the same alert.
							m_Error = true;
							Log.e("ModaLog", "ScanApListActivityWizard 1 CloudLog, OnCameraCommEvent error:" + m_CameraComm.GetErrorMessage());
							ItemUtil.showAlert(ScanApListActivityWizard.this, getString(R.string.ID_CamCantConnInternet),
									new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											bManualSelctWifiApFlag=false;
											ItemUtil.closeLoading2();

											//release socket and connect
											if (m_CameraComm != null) {

												Log.d("ModaLog","ScanApListActivityWizard OnCameraCommEvent error: to release m_CameraComm!!!");

												m_CameraComm.setEventListener(null);
												m_CameraComm.setMessageLogListener(null);
												m_CameraComm.Disconnect();
												m_CameraComm.ForceRelease();
												m_CameraComm = null;
												mSmartphoneApplication.setCameraComm(null);
											}

										}

									});

						}
						if(mSmartphoneApplication.getIsDebug())
						MyToast.makeText(getApplicationContext(), "DEBUG- "+m_CameraComm.GetErrorMessage(), Toast.LENGTH_SHORT).show();




					}
				}
			});

		}

		// Check for initialized
		if (type == CameraComm.EventType.et_OnInitiated) {
			// Login finished: the flag releases the wait in goRefreshATCCloudCameraStatus, and a
			// pending wizard join moves on to the next page.
			Log.e("ModaLog","ScanApListActivityWizard 1 CloudLog, OnCameraCommEvent et_OnInitiated !");
			m_Initialized = true;

			ItemUtil.closeLoading2();
			if(bManualSelctWifiApFlag){
				bManualSelctWifiApFlag=false;


				toWizardSecondPageHandle();

			}


		}


		// Check for Connect
		if(type == CameraComm.EventType.et_OnConnect){
			Log.e("ModaLog","ScanApListActivityWizard OnCameraCommEvent et_OnConnect");
			// Connected: the flag ends the wait in goATCCloudConnect. The UI part fills the
			// application object from mCloudCamera, which must be the clicked entry, uses fixed
			// firmware, model and part values, takes the session key from CameraComm, saves the
			// camera to the front of the saved list and opens the cloud preview.
			m_Connected = true;
			runOnUiThread(new Runnable() {
				public void run() {

					// 到preview view
					Camera camera = new Camera();
					camera.setIp(mCloudCamera.getIP());
					camera.setName(mCloudCamera.getName());
					camera.setWifiID(mCloudCamera.getID());

					camera.setPort(mCloudCamera.getHttpPort());
					camera.setRtspPort(mCloudCamera.getRtspPort());
					String thisCamPaaword=camPas;




					mSmartphoneApplication.setFwVersion("666");
					mSmartphoneApplication.setModel("U30");
					mSmartphoneApplication.setPn("A88");
					mSmartphoneApplication.setCameraID(mCloudCamera.getID());
					mSmartphoneApplication.setH264Path(true);
					mSmartphoneApplication.setParentSessionKey(m_CameraComm.m_CameraHTTPSessionKey);
					mSmartphoneApplication.setParentCameraPassword(thisCamPaaword);


					mSmartphoneApplication.setCamera(camera);
					mSmartphoneApplication.setSessionKey("");
					mSmartphoneApplication.setCameraPassword(thisCamPaaword);
					mSmartphoneApplication.setSessionKey(m_CameraComm.m_CameraHTTPSessionKey);

					ApiConstant.initLinkType(camera.getIp(), camera.getPort(), camera.getRtspPort());

					// 建立json 資料保存到共用變數
					SaveCloudCameraToSharedPreference(mCloudCamera.getID(), mCloudCamera.getName(), thisCamPaaword);


					toPreviewATCCloudHandle();





				}
			});


		}

		// Check for start preview
		if (type == CameraComm.EventType.et_OnStartPreview)
		{
			// Opens the RTSP address with whichever app handles ACTION_VIEW for it.
			m_InPreview = true;

			 Uri rtspuri = Uri.parse(m_CameraComm.m_RTSPUrl);
			 Log.i("ModaLog", "1 RTSP URL:"+rtspuri);
			 Intent intent = new Intent(Intent.ACTION_VIEW,rtspuri);
			 startActivity(intent);
		}

		// Check for Receive raw data
		if (type == CameraComm.EventType.et_OnRawData)
		{

			// Reads up to 500 bytes into the shared buffer and decodes the whole buffer, so bytes
			// left from an earlier, longer read are included.
			m_CameraComm.ReadRawData(m_RecevedRawData, 500);
			String str = m_RecevedRawData.toString();
			//m_RecevedRawData to UTF-8 String
			try {
				String strData = new String(m_RecevedRawData,"UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}



		}
		if (type == CameraComm.EventType.et_OnDisconnect)
		{
			Log.e("ModaLog","1 CloudLog, OnCameraCommEvent et_OnDisconnect !");

		}
		if(type == CameraComm.EventType.et_OnServerDisconnect){
			// The relay server dropped the link: status work stops, the session is released
			// everywhere, and a new refresh starts, which builds a fresh session because the
			// application no longer holds one.
			Log.e("ModaLog","1 CloudLog, OnCameraCommEvent et_OnServerDisconnect, release m_CameraComm...");
			runOnUiThread(new Runnable() {
				public void run() {

					bCheckCloudCameraStatus=false;
					if(mRefreshATCCloudCameraStatusTask!=null){
						mRefreshATCCloudCameraStatusTask.cancel(true);
						mRefreshATCCloudCameraStatusTask = null;
					}
					if (statusThread != null) {
						statusRunnable.setBreakThread(true);
						statusThread.interrupt();//打断休眠,即使让sleep中的线程抛出InterruptException
						statusThread = null;
					}

					//release socket and connect
					if (m_CameraComm != null) {
						m_CameraComm.setEventListener(null);
						m_CameraComm.setMessageLogListener(null);
						m_CameraComm.Disconnect();
						m_CameraComm.ForceRelease();
						m_CameraComm = null;
						mSmartphoneApplication.setCameraComm(null);
					}

					goRefreshATCCloudCameraStatus();






				}
			});
		}



	}

	/**
	 * Stores a cloud camera at the front of the saved array. The resource prefix is stripped from
	 * the ID, any entry with the same ID is removed, remaining entries shift up by one and the new
	 * one goes to index 0, so the array is ordered most recent first. Example: C, A, B with B
	 * saved again becomes C, A, then shifts to C, C, A, and setting index 0 gives B, C, A. Returns
	 * false only on a JSON error.
	 */
	boolean SaveCloudCameraToSharedPreference(String id,String Name,String Password){
		try {
			String thisCameraID = id;
			if (id.startsWith(getString(R.string.ID_PJ_Prefix))) {
				thisCameraID = id.substring(
						getString(R.string.ID_PJ_Prefix).length(), id
								.length());
			}


        	JSONArray jArray00 = null;//資料塞過後的jarray
        	JSONArray jArray01 = new JSONArray();


        	JSONArray jArray = new JSONArray();
			jArray = JSONSharedPreferences.loadJSONArray(this,
					"SMARTPHNOE_", "CLOUDCAMERA");
        	Log.i("ModaLog", "jArray length: "+(jArray != null ? jArray.length() : 0));
        	// JSONObject.quote escapes the values, so names or passwords containing quotes stay
        	// valid; org.json also accepts the single-quoted keys.
        	String strCloudJson = "[{'CameraID':"+ JSONObject.quote(thisCameraID) + ",'CameraName':"+JSONObject.quote(Name)+",'Password':"+JSONObject.quote(Password)+"}]";

			jArray01 = new JSONArray(strCloudJson);
			Log.i("ModaLog", "strCloudJson CameraID: "+thisCameraID);
			Log.i("ModaLog", "jArray01 length: "+jArray01.length());


    			boolean bExist=false;
				if(jArray!=null &&jArray.length()!=0) {
					for (int i = 0; i < jArray.length(); i++) {
						String thisID = jArray.getJSONObject(i).getString(
								"CameraID");
						String thisName = jArray.getJSONObject(i).getString(
								"CameraName");
						String thisPass = jArray.getJSONObject(i).getString(
								"Password");

						/** 将之前相同ID排除 */
						if (thisID.equals(thisCameraID)) {
							// Only the first entry with this ID is removed.
							bExist = true;
							jArray00 = remove(i, jArray);
							break;

						}
					}
    			}

    			//如果CameraID存在
    			if(bExist==true){
					//若jarray00有值,則jarray00的資料往後順移
					if(jArray00!=null && jArray00.length()!=0) {
						// Shifting from the end keeps every element; put at index length appends,
						// so the array grows by one before index 0 is overwritten.
						for(int k=jArray00.length(); k>0;k--){
							jArray00.put(k,jArray00.get(k-1));
						}
					}

					//在jarray00的0 index塞入cloudcamers json
					jArray00.put(0, jArray01.get(0));
					JSONSharedPreferences.saveJSONArray(this, "SMARTPHNOE_", "CLOUDCAMERA", jArray00);


				}
				else
				{
					//若jarray有值,則jarray的資料往後順移
					if(jArray!=null && jArray.length()!=0) {
						for(int k=jArray.length(); k>0;k--){
							jArray.put(k,jArray.get(k-1));
						}
					}

					//在jarray的0 index塞入cloudcamers json
					jArray.put(0, jArray01.get(0));
					JSONSharedPreferences.saveJSONArray(this, "SMARTPHNOE_", "CLOUDCAMERA", jArray);

				}




        	return true;
		} catch (JSONException e1) {
			 e1.printStackTrace();
			 return false;
		}
	}
	/**
	 * Looks up a saved password by camera ID, stripping the prefix first because saved IDs are
	 * stored without it. Returns the first match, or empty text when there is none or the data
	 * cannot be read.
	 */
	String getCloudCameraPasswordFromSharedPreferenceByID(String id){
		String retPass="";
		try {
    		String thisId = id;
			if (id.startsWith(getString(R.string.ID_PJ_Prefix))) {
				thisId = id.substring(
						getString(R.string.ID_PJ_Prefix).length(), id
								.length());
			}

        	JSONArray jArray = new JSONArray();
			jArray = JSONSharedPreferences.loadJSONArray(this,
					"SMARTPHNOE_", "CLOUDCAMERA");
        	Log.i("ModaLog", "jArray length: "+(jArray != null ? jArray.length() : 0));
    			if(jArray!=null &&jArray.length()!=0) {
    				for (int i = 0; i < jArray.length(); i++) {
    					String Id = jArray.getJSONObject(i).getString(
    							"CameraID");
    					String Pass = jArray.getJSONObject(i).getString(
    							"Password");

    					if (Id.equals(thisId)) {
    						retPass=Pass;
    						break;

    					}
    				}
        	}


		} catch (JSONException e) {
			e.printStackTrace();
		}
		return retPass;
	}
    
	/**
	 * Looks up a saved password by camera name; names are not kept unique, so the first, most
	 * recently saved match wins. Empty text means nothing was found.
	 */
	String getCloudCameraPasswordFromSharedPreferenceByName(String name)
	{
		JSONArray jArray = new JSONArray();

		String thisName=name;
		String retPass = "";
		
		try 
		{
			jArray = JSONSharedPreferences.loadJSONArray(ScanApListActivityWizard.this, "SMARTPHNOE_", "CLOUDCAMERA");
			
			Log.i("ModaLog", "jArray: " + (jArray == null ? 0 : jArray.length()));
			
			if( jArray == null || jArray.length() == 0)
			{
				return retPass;
			}
					
			for(int i=0; i<jArray.length(); i++)
			{
				String Name = jArray.getJSONObject(i).getString("CameraName");
				String Pass = jArray.getJSONObject(i).getString("Password");
				
				if(Name.equals(thisName))
				{
					retPass = Pass;
                    break;
				}
			} 
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		
		return retPass;

	}
	
	/**
	 * Recovery after a failed login or a dismissed alert. For a cloud-preview attempt the route
	 * flag is cleared and, unless a refresh is already running, the session is disconnected but
	 * kept and a new cloud refresh starts; otherwise a Wi-Fi rescan starts. The wake lock is
	 * released on both paths except when a refresh is already running.
	 */
	void DoRefreshCloudOrRescanDirect() 
	{				
		Log.i("ModaLog", "CameraCloudNScanListActivity: DoRefreshCloudOrRescanDirect bGotoCloudPreview:" + bGotoCloudPreview);
      
	    if(bGotoCloudPreview)
	    {
	    	bGotoCloudPreview = false;

			if (m_Connecting)
			{
				return;
			}
			else
			{				
				if (m_CameraComm != null)
					m_CameraComm.Disconnect();
				
				showConnectorLayout();
		    	goRefreshATCCloudCameraStatus();
		    	releaseWakeLock();
			}
	    }
		else
		{
	    	DoRescan();
	    	releaseWakeLock();
		}
	}
  
	/**
	 * Opens the combined camera list page and closes this one.
	 */
	public void toCameraCloudNScanListActivityHandle()
	{
		Intent in = new Intent();
		in.setClass(this, CameraCloudNScanListActivity.class);
		startActivity(in);
		finish();
	}
	
	public void toWizardHomePageActivityHandle()
	{
		Log.d("ModaLog", "ScanApListActivityWizard toWizardHomePageActivityHandle !!!");
		Intent in = new Intent();
		in.setClass(this, WizardHomePageActivity.class);
		startActivity(in);
		finish();
	}
	/**
	 * Sends a new camera password, paired with the camera ID, through the general-setup call. On
	 * OK the application and the saved cloud list take the new password, the per-name copy is
	 * emptied and the page routes as after a login. The dialog is cancelled on both success and
	 * error.
	 */
	public void goSetAndSaveCameraPassword(final Camera camera, final Dialog dialog, final String password)
	{
		mSetAndSaveCameraPasswordTask = new SmartPhoneAsyncTask<Void, Void, Object>(this, false, false)
		{
			@Override
			protected Object doInBackground(Void params) throws ConnectionException, ResponseException, InvalidNetworkException
			{
				String strXML = "<IDPassword>" +
								 CecString.makeXmlElement("ID", mSmartphoneApplication.getCameraID()) +
								 CecString.makeXmlElement("Password", password) + 
								 "</IDPassword>";
				
				Log.i("ModaLog", "debuglog: CameraCloudNScanListActivity goSetAndSaveCameraPassword");
				
				mBaseResponse = mCameraService.setCameraGeneralSetup(strXML);
				if (mBaseResponse.getResultStatus().equals("OK"))
				{
					mSmartphoneApplication.setParentCameraPassword(password);
					mSmartphoneApplication.setCamera(camera);
					mSmartphoneApplication.setCameraPassword(password);
					SaveCloudCameraToSharedPreference(mSmartphoneApplication.getCameraID(), camera.getName(), password);
				}
				return mBaseResponse;
			}
			
			@Override
			protected boolean handleException(Exception ex)
			{
				dialog.cancel();
				return super.handleException(ex);
			}
			
			@Override
			protected void doOnSuccess(Object result)
			{
				dialog.cancel();
				if (((BaseResponse)result).getResultStatus().equals("OK"))
				{
					String cameraName = camera.getName();
					mSmartphoneApplication.saveCameraPassword("", cameraName);
					mCameraService.clearCameraList();
					if (bGotoCloudPreview)
					{
						bGotoCloudPreview = false;
						toPreviewATCCloudHandle();
					}
					else if (bGotoCloudNGWizard)
					{
						bGotoCloudNGWizard = false;
						toGoCloudNGWizardHandle();
					}
					else	
					{
						toPreviewWizardHandle();
					}
				}
			}
		};
		
		mSetAndSaveCameraPasswordTask.execute();
	}
	
	/**
	 * Prompt for setting a new camera password; it opens whenever the application already holds a
	 * camera. A password of 6 to 32 characters that matches the confirmation stops status polling
	 * and saves it; Cancel stops polling and logs out of the camera. Back is swallowed.
	 */
	private void showNewPasswordDialog()
	{
		if (mSmartphoneApplication.getCamera() != null ||
				mSmartphoneApplication.getCamera().getIp().equals(mCamer.getIp()) == false)
		{
			 Locale.getDefault().getLanguage();
			 dialog = new Dialog(this);


			 Window dialogWindow = dialog.getWindow();
			 WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			    

			 dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			 dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		     dialog.setContentView(R.layout.item_new_password_dialog);
		     lp.width =(int) DataUtil.dip2px(this, 260);
		     lp.y = (int) DataUtil.dip2px(this, 20);
		     dialogWindow.setAttributes(lp);		     
		     dialog.show();
		      
		     final TextView mtitle = (TextView) dialog.findViewById(R.id.item_message_dialog_title);
		     mtitle.setText(mCamer.getName());
		     
		     final Button cancel_btn = (Button) dialog.findViewById(R.id.item_message_dialog_cancel);
		     final Button ok_btn = (Button) dialog.findViewById(R.id.item_message_dialog_ok);
		   
		     final EditText password_input_et =(EditText) dialog.findViewById(R.id.item_dialog_new_password);
		     final EditText confirm_input_et =(EditText) dialog.findViewById(R.id.item_dialog_confirm);
		     
		     
		     password_input_et.setOnFocusChangeListener(new View.OnFocusChangeListener()
		     {
				@Override
				public void onFocusChange(View v, boolean hasFocus) 
				{
					if(hasFocus)
					{
						dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
					}
				}
		    	 
		     });
		     confirm_input_et.setOnFocusChangeListener(new View.OnFocusChangeListener()
		     {
				@Override
				public void onFocusChange(View v, boolean hasFocus) 
				{
					if(hasFocus)
					{
						dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
					}
				}
		    	 
		     });
		     
		     cancel_btn.setOnClickListener(new View.OnClickListener() 
		     {
				 @Override
				public void onClick(View v) 
				 {
					mCameraAdapter.setSelectIndex(-1);
	    			mCameraAdapter.notifyDataSetChanged();
					imm.hideSoftInputFromWindow(password_input_et.getWindowToken(), 0);
					if (timerCameraStatus != null)
					{
						timerCameraStatus.cancel();
						timerCameraStatus = null;
					}
					if(mGetCameraStatus != null)
					{
						mGetCameraStatus.cancel(true);
						mGetCameraStatus = null;
					}
					goLogoutCamera(mCamer, dialog);
		        }
		     });
		     
		     ok_btn.setOnClickListener(new View.OnClickListener() 
		     {
		    	 @Override
				 public void onClick(View v)
		    	 {		    		 
	        		 String password = password_input_et.getText().toString().trim();
	        		 String confirm = confirm_input_et.getText().toString().trim();
	        		 
	        		 if (password.length() >= 6 && password.length() <= 32)
	        		 {
	        			 if (!password.equals(confirm))
	        			 {
	        				 MyToast.makeText(getApplicationContext(), getString(R.string.ID_InconsistentPassword) , Toast.LENGTH_LONG).show();
	        			 }
	        			 else
	        			 {
	        				 imm.hideSoftInputFromWindow(password_input_et.getWindowToken(), 0);
	        				 if (timerCameraStatus != null)
	     					 {
	     						timerCameraStatus.cancel();
	     						timerCameraStatus = null;
	     					 }
	     					if(mGetCameraStatus != null)
	     					{
	     						mGetCameraStatus.cancel(true);
	     						mGetCameraStatus = null;
	     					}
	        				 goSetAndSaveCameraPassword(mCamer, dialog, password);
	        			 }
	        		 }
	        		 else
	        		 {
	        			 MyToast.makeText(getApplicationContext(), getString(R.string.ID_PasswordLength8to63) , Toast.LENGTH_LONG).show();
	        		 }
		         }
		     });
		     
		     dialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						Log.d("ModaLog","showNewPasswordDialog, onKey:"+keyCode);
						if(keyCode==KeyEvent.KEYCODE_BACK){
							return true;
						}
						return false;
					}
		    	   
		       });
		}
	}
	
	/**
	 * Releases only when held, so extra calls do nothing.
	 */
	private void releaseWakeLock() 
    {
    	Log.i("ModaLog", "CameraCloudNScanListActivity: releaseWakeLock");
		if (wakeLock != null)
		{
			if (wakeLock.isHeld())
			{
		        	wakeLock.release();
			}
		}
    }
	
	/**
	 * Throws with the formatted configuration message when the reference is null.
	 */
	private void checkNotNull(Object reference, String name)
	{
	    if (reference == null)
	    {
	        throw new NullPointerException(
	                getString(R.string.error_config, name));
	    }
	}

	
	/**
	 * Registers for push messages. If the device check fails it returns before registering the
	 * receiver, leaving bReceiverRegistered false so onPause skips the unregister. An existing
	 * registration ID is saved again; otherwise registration is requested and the ID read straight
	 * after is saved, empty if none is available yet.
	 */
	private void handleGCM()
	{
		bReceiverRegistered = false;
		mContext = getApplicationContext();
		checkNotNull("YOUR_GCM_SENDER_ID", "SENDER_ID");
        try
		{
        	GCMRegistrar.checkDevice(mContext);
		}
		catch (Exception e) 
		{
			Log.e("GCMRegistar", "checkDevice exception:" + e);
			return;
		}
        
        GCMRegistrar.checkManifest(mContext);
        registerReceiver(mHandleMessageReceiver,  new IntentFilter("com.Jalvotro.smartphone.DISPLAY_MESSAGE"));
        bReceiverRegistered = true;
        final String regId = GCMRegistrar.getRegistrationId(mContext);
        if (regId.equals("")) 
        {
        	GCMRegistrar.register(mContext, "YOUR_GCM_SENDER_ID");
        	final String newRegId = GCMRegistrar.getRegistrationId(mContext);
        	if (newRegId.equals(""))
        	{
        		Log.i("ModaLog", "register new regId fail");
        		mSmartphoneApplication.saveGCMDeviceID("");
        	}
        	else
        	{
        		Log.i("ModaLog", "new regId:" + newRegId);
        		mSmartphoneApplication.saveGCMDeviceID(newRegId);
        	}
        }
        else 
        {
        	Log.i("ModaLog", "old regId:" + regId);
        	mSmartphoneApplication.saveGCMDeviceID(regId);
        	GCMRegistrar.isRegisteredOnServer(mContext);
        }
	}
	
	/**
	 * Starts one logcat process writing to a timestamped file in external storage and keeps it in
	 * the application object, so later calls do nothing while it exists.
	 */
	private void saveLogcatToFile()
	{
		process=mSmartphoneApplication.getLogcatProcess();
		if(process==null)
		{
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd_HHmmss");   
			Date curDate   =   new   Date(System.currentTimeMillis()); 
			String str   =   formatter.format(curDate); 
		
			String fileName=getString(R.string.app_name)+"_"+str+".log";
			File outputFile = new File(Environment.getExternalStorageDirectory(), fileName);
			
			Log.d("ModaLog", "logcat file:" + outputFile.getAbsolutePath());
			try 
			{
				ProcessBuilder pb = new ProcessBuilder("logcat", "-v", "threadtime", "-f", outputFile.getAbsolutePath());
				pb.redirectErrorStream(true);
				process = pb.start();
				
				mSmartphoneApplication.setLogcatProcess(process);
				
			} 
			catch (IOException e) 
			{
			
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Builds the polling runnable, constructed with 10000. Each loop reads the saved array, marks
	 * every camera OFFLINE, asks the relay about up to ten IDs per call, sorts online cameras
	 * before offline ones keeping their saved order, and posts message 100 so the main thread
	 * copies the result into the visible list.
	 */
	void SetupStatusRunnable()
	{
		
		Log.d("ModaLog", "CameraCloudNScanListActivityWizard SetupStatusRunnable");
		statusRunnable = new BusyRunnable(10000)
		{
			protected void runLoop() throws InterruptedException
			{		        
				if( m_CameraComm != null)
				{
					String cameraID[] = {"","","","","","","","","",""};
					String[] cameraStatus = new String[10];
					JSONArray jArray = new JSONArray();
					try 
					{
						jArray = JSONSharedPreferences.loadJSONArray(ScanApListActivityWizard.this, "SMARTPHNOE_", "CLOUDCAMERA");
						Log.i("ModaLog", "CameraCloudNScanListActivityWizard statusRunnable, jArray: " + (jArray == null ? 0 : jArray.length()));
					
						// An empty or missing saved array ends this loop pass without touching the
						// lists.
						if( jArray == null || jArray.length() == 0)
					    {
							return;
						}
						mCloudCameraListTmp2.clear();
					    for(int i=0; i<jArray.length(); i++)
						{	
							String id   = jArray.getJSONObject(i).getString("CameraID");
							String name = jArray.getJSONObject(i).getString("CameraName");
							String pass = jArray.getJSONObject(i).getString("Password");
				
							CloudCamera cam1  = new CloudCamera();
							cam1.setID(id);
							cam1.setName(name);
							cam1.setPass(pass);
							cam1.setIP("127.0.0.1");
							cam1.setHttpPort(ApiConstant.CLOUD_HTTP_PORT);
							cam1.setRtspPort("8554");
							cam1.setStatus(Constants.CLOUD_CAMERA_STATUS.OFFLINE);
							mCloudCameraListTmp2.add(cam1);									
						}
						
					    Log.i("DebugLog", "CameraCloudNScanListActivityWizard statusRunnable, jArray len: " + jArray.length());
			    		for(int i=0; i<jArray.length(); i++)
						{	
			    			String id = "C" + getString(R.string.ID_PJ_Prefix) + jArray.getJSONObject(i).getString("CameraID");
			    			// IDs are grouped in batches of ten; a batch is sent when its tenth
			    			// slot is filled or the last ID is reached, with unused slots blanked.
			    			// Example: 23 IDs give batches 0 to 9, 10 to 19 and 20 to 22, the last
			    			// with slots 3 to 9 empty, and i minus i modulo 10 plus j maps result
			    			// slot j back to list index 20 plus j.
			    			cameraID[i%10]=id;
			    						    			
			    			if(i%10==9 || i==jArray.length()-1){
			    				
			    				for(int j=(i%10+1); j<10; j++)
				    			{
				    				cameraID[j]="";
				    			}
			    				
				    			try 
			    				{
			    					// When the status call fails, the whole batch stays OFFLINE;
			    					// only the exact text online counts as ONLINE.
			    					if(m_CameraComm != null && m_CameraComm.GetCamerasStatus(cameraStatus, cameraID))
			    					{
					    				for(int j=0; j<=(i%10); j++)
					    				{
					    					Log.i("ModaLog", "CameraCloudNScanListActivityWizard camera["+j+"]:"+cameraID[j]+", status:"+cameraStatus[j]);
					    					Constants.CLOUD_CAMERA_STATUS status = cameraStatus[j].equals("online") ? Constants.CLOUD_CAMERA_STATUS.ONLINE : Constants.CLOUD_CAMERA_STATUS.OFFLINE;
					    					mCloudCameraListTmp2.get(i-(i%10)+j).setStatus(status);
					    				}
			    					}
			    				} 
			    				catch (InterruptedException e) 
			    				{
									e.printStackTrace();
									// An interrupt from stopping the thread is rethrown out of
									// runLoop.
									throw e;
								}
			    			}
			    		}
	    				// Two passes build the display order, online first and offline second,
	    				// each keeping the saved order. These lists are shared with handler
	    				// message 100, which reads them on the main thread.
	    				mCloudCameraListTmp.clear();
	    				for(int i=0; i<jArray.length(); i++)
	    				{
	    					if(mCloudCameraListTmp2.get(i).getStatus() == Constants.CLOUD_CAMERA_STATUS.ONLINE)
	    					{
	    						mCloudCameraListTmp.add(mCloudCameraListTmp2.get(i));
	    					}
	    				}

	    				for(int i=0; i<jArray.length(); i++)
	    				{
	    					if(mCloudCameraListTmp2.get(i).getStatus() == Constants.CLOUD_CAMERA_STATUS.OFFLINE)
	    					{
	    						mCloudCameraListTmp.add(mCloudCameraListTmp2.get(i));
	    					}
	    				}
		    			
					} 
			    	catch (JSONException e) 
			    	{
			    		throw new RuntimeException(e);
			    	}
					if( m_CameraComm != null)
						setTimerTask(100,100);
				}
			}
		};
	}
	
	/**
	 * Returns true when any of the year, month and day tests in the condition passes and false
	 * otherwise; Calendar.MONTH counts from 0, so the month values tested are one less than the
	 * calendar month.
	 */
	private boolean isTestDateLimited()
	{
		 boolean result = true;
		 Calendar calendar = Calendar.getInstance();         
		 int mYear = calendar.get(Calendar.YEAR);
		 int mMonth = calendar.get(Calendar.MONTH);
		 int mDay = calendar.get(Calendar.DAY_OF_MONTH);
		 
		 if( (mYear>2014) ||
			 (mYear==2014 && mMonth>=4) ||
			 (mYear==2014 && mMonth<4 && mDay>=30))
		 {
			 Log.i("ModaLog", "isTestDateLimited, " + mYear + " " + mMonth + " " + mDay + " return false");
		 }
		 else
		 {
	     	 Log.i("ModaLog", "isTestDateLimited, " + mYear + " " + mMonth + " " + mDay + " return true");
	     	 result = false;
		 }
		 
		 
		 return result;
	}


	/*
	 * LogoutCamera Task
	 */
	public void goLogoutCamera(Camera camera,final Dialog dialog){
    	// Logs out of the camera and, on OK, clears the app login, sets FIRSTRUN, stops the
    	// background service and returns to the scan-list page; the dialog is cancelled on success
    	// and on error.
    	mLogoutCameraTask = new SmartPhoneAsyncTask<Void, Void, Object>(ScanApListActivityWizard.this,false,false) {
			@Override
			protected Object doInBackground(Void params)
					throws ConnectionException, ResponseException,
					InvalidNetworkException {
				mBaseResponse = mCameraService.remoteControl(Constants.RemoteControlAction.LOGOUT, "");
				return mBaseResponse;
			}

			@Override
			protected boolean handleException(Exception ex) {
				dialog.cancel();
				return super.handleException(ex);
			}

			@Override
			protected void doOnSuccess(Object result) {
				dialog.cancel();
			    if(((BaseResponse)result).getResultStatus().equals("OK")){
					    mSmartphoneApplication.logout();
						mCameraService.resetHttpCount();
						SharedPreferences settings = getSharedPreferences("SETTING_INFO", 0);
						settings.edit().putBoolean("FIRSTRUN", true).commit();
						mSmartphoneApplication.stopBackgroundService();
						mCameraService.closeDatagramSocket();
						toScanListHandle();
			    }
			}
    	};
    	mLogoutCameraTask.execute();
	}		
	
	/**
	 * Key prompt for the chosen access point, using the no-password layout for open networks. On
	 * OK the target SSID and typed key are stored before any check, so they are set even when the
	 * check rejects the key. Accepted entries show the waiting spinner at once, arm the 40-second
	 * timeout, set the wizard flag and ask WifiConnect to join.
	 */
	private void showWizardApPasswordDialog(final String mApSsid){
		Log.d("ModaLog","ScanApListActivityWizard, mApSsid:"+mApSsid);

		Locale.getDefault().getLanguage();
		dialog = new Dialog(this);
		Window dialogWindow = dialog.getWindow();
		android.view.WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		if(checkWifiCipherType(mApSsid) == WifiConnect.WifiCipherType.WIFICIPHER_NOPASS){
		    dialog.setContentView(R.layout.item_wizard_ap_nopassword_dialog);
		}else{
            dialog.setContentView(R.layout.item_wizard_ap_password_dialog);
		}

		lp.width = (int)DataUtil.dip2px(this,260);
		lp.y = (int)DataUtil.dip2px(this,20);
		dialogWindow.setAttributes(lp);
		dialog.show();	
		TextView mtitle = (TextView)this.dialog.findViewById(R.id.item_message_dialog_title);
		mtitle.setText(mApSsid);
		Button cancel_btn	 = (Button)this.dialog.findViewById(R.id.item_message_dialog_cancel);
		Button ok_btn = (Button)this.dialog.findViewById(R.id.item_message_dialog_ok);
    	final EditText	password_input_et	=(EditText)this.dialog.findViewById(R.id.item_dialog_new_password);
    	password_input_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				 if (hasFocus)
				 {
					 dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE); 
				 } 
			}
		});

    	cancel_btn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

    	ok_btn.setOnClickListener(new View.OnClickListener() 
    	{

			@Override
			public void onClick(View v) 
		    {	    
				dialog.dismiss();
		   		if(timerLoading == null) timerLoading = new Timer();
          	    //wizard
       	        mwizard_connectApSsid = mApSsid;
			    mwizard_connectApPassword = password_input_et.getText().toString();
				Log.d("ModaLog","ScanApListActivityWizard showWizardApPasswordDialog mwizard_connectApSsid:"+mwizard_connectApSsid);
				if(checkWifiCipherType(mApSsid)==WifiConnect.WifiCipherType.WIFICIPHER_WPA2||checkWifiCipherType(mApSsid)==WifiConnect.WifiCipherType.WIFICIPHER_WPA)
				{
					// WPA and WPA2 keys must be 8 to 63 characters; the three tests together
					// reject any length below 8 or above 63, so 7 is rejected and 8 accepted.
					if( (password_input_et.getText().toString().length() < 8 &&  password_input_et.getText().toString().length() > 0) ||(password_input_et.getText().toString().length() == 0) || (password_input_et.getText().toString().length() > 63))
					{
						bManualSelctWifiApFlag = false;
			    		MyToast.makeText(ScanApListActivityWizard.this,getString(R.string.ID_PasswordLength8to63),Toast.LENGTH_LONG).show();
					}
					else
					{	
						setTimerTask(15,0);
						setTimerTask(16,40000);
						bManualSelctWifiApFlag = true;
						wifi.Connect(ScanApListActivityWizard.this, mApSsid, password_input_et.getText().toString(), checkWifiCipherType(mApSsid));
					}
					
				}
				else if(checkWifiCipherType(mApSsid)==WifiConnect.WifiCipherType.WIFICIPHER_WEP)
				{
					// WEP keys are accepted only with 5, 10, 13 or 26 characters, the ASCII and
					// hex lengths of 40-bit and 104-bit keys.
					if(password_input_et.getText().toString().length() != 5 && password_input_et.getText().toString().length() != 10 && password_input_et.getText().toString().length() != 13 && password_input_et.getText().toString().length() != 26)
					{
						bManualSelctWifiApFlag = false;
			    		MyToast.makeText(ScanApListActivityWizard.this,getString(R.string.ID_IncorrectPassword),Toast.LENGTH_LONG).show();
					}
					else
					{	
						setTimerTask(15,0);
						setTimerTask(16,40000);
						bManualSelctWifiApFlag = true;
				    	
						wifi.Connect(ScanApListActivityWizard.this, mApSsid, password_input_et.getText().toString(), checkWifiCipherType(mApSsid));
					}
				
				}
				else if(checkWifiCipherType(mApSsid)==WifiConnect.WifiCipherType.WIFICIPHER_NOPASS )
				{
					// Open networks join with an empty key whatever was typed.
					setTimerTask(15,0);
					setTimerTask(16,40000);
					bManualSelctWifiApFlag = true;
					
					wifi.Connect(ScanApListActivityWizard.this, mApSsid, "", checkWifiCipherType(mApSsid));
					
				}
				else
				{
					// Any other cipher type joins with the typed key unchecked.
					setTimerTask(15,0);
					setTimerTask(16,40000);
					bManualSelctWifiApFlag = true;
					
					wifi.Connect(ScanApListActivityWizard.this, mApSsid, password_input_et.getText().toString(), checkWifiCipherType(mApSsid));
					
				}
				
			}
		});
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {         
	        @Override  
	        public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {  
	            Log.d("ModaLog","ScanApListActivityWizard, onKey:"+keyCode);
	            return keyCode==KeyEvent.KEYCODE_BACK?true:false;  
	        }  
	  
	     });

	}
	
	public void toPreviousActivityHandle() {
		Intent in = new Intent();
		in.setClass(ScanApListActivityWizard.this, WizardHomePageActivity.class);
		startActivity(in);
		finish();
	}

	/**
	 * Opens the next wizard page and tells it, through the FROM extra, which page it came from.
	 */
	public void toWizardSecondPageHandle() {
		Log.d("ModaLog", "ScanApListActivityWizard " + " toWizardSecondPageHandle !!" );
		Intent in = new Intent();
		in.putExtra("FROM", "ScanApListActivityWizard.java");
		in.setClass(ScanApListActivityWizard.this, CameraCloudNScanListActivityWizard.class);
		startActivity(in);
		this.finish();
	}
	
	/**
	 * Finds the first scan result with exactly this SSID and classifies it from its capabilities
	 * text: WEP first, then WPA2 before WPA because WPA2 text also contains WPA, else open. An
	 * SSID missing from the scan counts as open. Each call also stores the type in the application
	 * object.
	 */
	public WifiConnect.WifiCipherType checkWifiCipherType(String ssid){
		for(int i=0;i< scanResult.size();i++){
			if(ssid.equals(scanResult.get(i).SSID)){
				Log.d("ModaLog","ScanApListActivityWizard : checkWifiCipherType ssid:"+ssid+",scanResult.get("+i+"):"+scanResult.get(i));
				if(scanResult.get(i).capabilities.contains("WEP")){
					Log.d("ModaLog","ScanApListActivityWizard : checkWifiCipherType return WifiCipherType.WIFICIPHER_WEP");
					mSmartphoneApplication.setWizardApCipherType(WifiConnect.WifiCipherType.WIFICIPHER_WEP);
					return WifiConnect.WifiCipherType.WIFICIPHER_WEP;
				}
				else if(scanResult.get(i).capabilities.contains("WPA2")){
					Log.d("ModaLog","ScanApListActivityWizard : checkWifiCipherType return WifiCipherType.WIFICIPHER_WPA2");
					mSmartphoneApplication.setWizardApCipherType(WifiConnect.WifiCipherType.WIFICIPHER_WPA2);
					return WifiConnect.WifiCipherType.WIFICIPHER_WPA2;
				}
				else if(scanResult.get(i).capabilities.contains("WPA")){
					Log.d("ModaLog","ScanApListActivityWizard : checkWifiCipherType return WifiCipherType.WIFICIPHER_WPA");
					mSmartphoneApplication.setWizardApCipherType(WifiConnect.WifiCipherType.WIFICIPHER_WPA);
					return WifiConnect.WifiCipherType.WIFICIPHER_WPA;
				}
				else{
					Log.d("ModaLog","ScanApListActivityWizard : checkWifiCipherType return WifiCipherType.WIFICIPHER_NOPASS");
					mSmartphoneApplication.setWizardApCipherType(WifiConnect.WifiCipherType.WIFICIPHER_NOPASS);
					return WifiConnect.WifiCipherType.WIFICIPHER_NOPASS;
				}
			}
		}
		Log.d("ModaLog","ScanApListActivityWizard : checkWifiCipherType return WifiCipherType.WIFICIPHER_NOPASS");
		mSmartphoneApplication.setWizardApCipherType(WifiConnect.WifiCipherType.WIFICIPHER_NOPASS);
		return WifiConnect.WifiCipherType.WIFICIPHER_NOPASS;
	}

	/**
	 * Fetches camera status once per timer tick. The constructor cancels the new task while
	 * loadCameraStatu is false; that field starts false and is set true only by the callbacks
	 * below.
	 */
	protected class GetCameraStatus extends SmartPhoneAsyncTask<Void, Void, CameraStatus> {

		public GetCameraStatus(Activity context) {
			super(context, false);
			if(!loadCameraStatu){
				cancel(true);
			}
		}

		@Override
		protected CameraStatus doInBackground(Void params) throws ConnectionException, ResponseException, InvalidNetworkException {
			loadCameraStatu = false;
			mCameraStatus = mCameraService.getCameraStatus();
			Log.d("ModaLog","CameraCloudNScanListActivityWizard mCameraStatus:"+mCameraStatus.getResultStatus());
			return mCameraStatus;
		}

		@Override
		protected boolean handleException(Exception ex) {
			loadCameraStatu = true;
			Log.e("ModaLog","CameraCloudNScanListActivityWizard" + " Exception ex:"+ex);
			// The first ten connection failures are absorbed silently; cntGetCameraStatusFail is
			// never reset, so from the eleventh on they go to the base handler.
			if (ex instanceof ConnectionException) {
				ConnectionException ce = (ConnectionException) ex;
				Log.i("ModaLog","CameraStatus.handleException, ce status code: " + ce.getStatusCode() + " cntGetCameraStatusFail=" + cntGetCameraStatusFail);
				
				if(cntGetCameraStatusFail < 10){
					loadCameraStatu = true;
					cntGetCameraStatusFail++;
					return false;
				}
			}else if (ex instanceof ResponseException) {
				ResponseException responseException = (ResponseException)ex;
				String errorCode = responseException.getErrorResponse().getErrorCode();
				// Error -10 shows the recording alert and -7 is ignored; other codes fall through
				// to the base handler.
				if(errorCode.equals("-10")){// camera is recording
					ItemUtil.showAlert(ScanApListActivityWizard.this, getString(R.string.ID_InRecording));
					return false;
				}
				if(errorCode.equals("-7")){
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
		}
	}
	
	/**
	 * Reacts to scan results, link changes and supplicant changes while registered between
	 * onResume and onPause.
	 */
	class WifiReceiver extends BroadcastReceiver 
	{
	    @Override
	    public void onReceive(Context c, Intent intent) 
	    {
	    	String action = intent.getAction();

	    	if(action.equals(wifiManager.SCAN_RESULTS_AVAILABLE_ACTION))
			{
				// Only results from a scan this page started are used, and only while scanning has
				// not been stopped; the fallback timer is cancelled because results arrived.
				if(isScanByApp && !bStopScan)
				{
					if(timerRefresh != null)
					{
						timerRefresh.cancel();
						timerRefresh = null;
					}
					isScanByApp = false;

					mCameraAPAdapter.setSelectIndex(-1);
					mCameraAPAdapter.notifyDataSetChanged();
					m_Scanning = false;
					mCameraAPListTmp.clear();
					boolean isConnected = false;

					wifiInfo = wifiManager.getConnectionInfo();
					ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					// The network the phone is on goes first in the list when its name does not
					// start with the resource prefix, and is marked CONNECTED.
					if(mWifi.isConnected() && wifiInfo.getSSID() != null)
					{
						CameraAP cameraAP = new CameraAP();
						String ssid = wifiInfo.getSSID();
		            	if(ssid != null && ssid.startsWith("\"") && ssid.endsWith("\""))
			            	ssid = ssid.substring(1, ssid.length() - 1);
		            	Global_ssid = ssid;
						cameraAP.setSSID(ssid);
						cameraAP.setMac(wifiInfo.getMacAddress());
						cameraAP.setRssi(wifiInfo.getRssi());
						if(ssid.indexOf(getString(R.string.ID_PJ_Prefix)) != 0)
						{
							cameraAP.setType(Constants.WIFI_AP_TYPE.EXTERNAL_AP);
							cameraAP.setState(Constants.WIFI_AP_STATE.CONNECTED);
							mCameraAPListTmp.add(cameraAP);
							isConnected = true;
						}
					}

					scanResult = wifiManager.getScanResults();
					boolean bFoundU2 = false;
					for(int i = 0; i < scanResult.size(); i++)
					{
						// Every scan result whose SSID does not start with the prefix is listed as
						// AVAILABLE, except the one the phone is connected to, which is already
						// first.
						if(scanResult.get(i).SSID.indexOf(getString(R.string.ID_PJ_Prefix)) != 0)
						{
							bFoundU2 = true;
							
							String ssid = wifiInfo.getSSID();
			            	if(ssid != null && ssid.startsWith("\"") && ssid.endsWith("\""))
				            	ssid = ssid.substring(1, ssid.length() - 1);
							if(ssid == null || !ssid.equals(scanResult.get(i).SSID) || mWifi.isConnected() == false)
							{
								CameraAP cameraAP = new CameraAP();
								cameraAP.setSSID(scanResult.get(i).SSID);
								cameraAP.setMac(scanResult.get(i).BSSID);
								cameraAP.setRssi(scanResult.get(i).level);
								cameraAP.setType(Constants.WIFI_AP_TYPE.EXTERNAL_AP);
								cameraAP.setState(Constants.WIFI_AP_STATE.AVAILABLE);
								
								// keep the list ordered by signal strength, after the connected AP
								boolean isInserted = false;
								// Insertion keeps the list ordered by descending signal, starting
								// after the connected entry. Example: X at -70, then Y at -50,
								// then X again at -60 give Y, X(-60), X(-70) before duplicate
								// removal.
								for(int j = (isConnected ? 1 : 0); j < mCameraAPListTmp.size(); j++)
								{
									if(cameraAP.getRssi() > mCameraAPListTmp.get(j).getRssi())
									{
										mCameraAPListTmp.add(j, cameraAP);
										isInserted = true;
										break;
									}
								}
								if(!isInserted)
								{
									mCameraAPListTmp.add(cameraAP);
								}
							}
						}
					}
					// Later duplicates by SSID are removed, keeping the first, which is the
					// connected entry or the strongest; in the example above the list becomes Y,
					// X(-60).
					for(int i = 0; i < mCameraAPListTmp.size(); i++)
					{
						for(int j = i + 1; j < mCameraAPListTmp.size(); j++)
						{
							if(mCameraAPListTmp.get(i).getSSID().equals(mCameraAPListTmp.get(j).getSSID()))
							{
								mCameraAPListTmp.remove(j);
								j--;
							}
						}
					}
					
					mCameraAPList.clear();
					for(int i = 0; i < mCameraAPListTmp.size(); i++)
						mCameraAPList.add(mCameraAPListTmp.get(i));

					mCameraAPAdapter.setCameraAPList(mCameraAPList);
					mCameraAPAdapter.notifyDataSetChanged();

					showCameraAPListLayout();
					// bFoundU2 is true when at least one scan result lacks the prefix, so the
					// not-found panel appears only when every result begins with it.
					if(!bFoundU2) toNotFoundCameraHandle();
					if(!bStopScan)
					{
						// keep at least 10 seconds between scans
						long time = System.currentTimeMillis() - timeStartScan;
						// Example: results handled 4000 ms after the scan started schedule the
						// next scan 6100 ms later; after 12000 ms it runs 100 ms later.
						if(time < 10000L)
							setTimerTask(1, (int)(10000L - time + 100));
						else
							setTimerTask(1, 100);
					}
				}
			}
			else if(action.equals(wifiManager.NETWORK_STATE_CHANGED_ACTION))
	    	{
				NetworkInfo nwInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				wifiInfo = wifiManager.getConnectionInfo();
				
				Log.d("ModaLog", "ScanApListActivityWizard WiFiReceiver State: " + nwInfo.getState() + ", isConnected: " + nwInfo.isConnected() + ", ssid: " + wifiInfo.getSSID());

				// A CONNECTED broadcast right after the 60-second timeout is consumed once and
				// otherwise ignored.
				if(NetworkInfo.State.CONNECTED.equals(nwInfo.getState()))
				{
					if(bWiFiConnectionTimeout)
					{
						bWiFiConnectionTimeout = false;
					}
					else
					{
						Log.d("ModaLog", "ScanApListActivityWizard WiFiReceiver wifiInfo.getSSID(): " + wifiInfo.getSSID() + ", mwizard_connectApSsid: " + mwizard_connectApSsid);
						// The wizard target may come back with or without quotes. On a match the
						// SSID and key are handed to the application, the 40-second timeout is
						// cancelled and the target cleared.
						if(wifiInfo.getSSID().equals(mwizard_connectApSsid) || wifiInfo.getSSID().equals("\"" + mwizard_connectApSsid + "\""))
						{
							mSmartphoneApplication.setWizardApPassword(mwizard_connectApPassword);
							mSmartphoneApplication.setWizardApSsid(mwizard_connectApSsid);
							Log.e("ModaLog", "ScanApListActivityWizard WiFiReceiver goRefreshATCCloudCameraStatus !!!, wifiInfo.getSSID:" + wifiInfo.getSSID());
	                		Log.d("ModaLog", "ScanApListActivityWizard WiFiReceiver goRefreshATCCloudCameraStatus !!!, mwizard_connectApSsid:" + mwizard_connectApSsid + ", getWizardApCipherType" + mSmartphoneApplication.getWizardApCipherType());
							// The camera status is refreshed 3 seconds later, without holding onReceive.
							cameraNotFound_layout.postDelayed(new Runnable()
							{
								@Override
								public void run()
								{
									goRefreshATCCloudCameraStatus();
								}
							}, 3000);
							if(timerConnectApTimeOut != null)
							{
								timerConnectApTimeOut.cancel();
								timerConnectApTimeOut = null;
							}
							mwizard_connectApSsid = "";
							mwizard_connectApPassword = "";
						}

						// Marks the matching list entry CONNECTED; when isConnectByApp is set, the
						// 60-second check is cancelled and the direct-camera login starts 1.5
						// seconds later.
						if(mCameraAPList.size() > 0)
						{
							wifiInfo = wifiManager.getConnectionInfo();
							
							if(nwInfo.isConnected() && wifiInfo.getSSID() != null)
							{
								String ssid = wifiInfo.getSSID();
				            	if(ssid != null && ssid.startsWith("\"") && ssid.endsWith("\""))
					            	ssid = ssid.substring(1, ssid.length() - 1);
	
								for(int i = 0; i < mCameraAPList.size(); i++)
								{
									if(mCameraAPList.get(i).getSSID().equals(ssid))
									{	
										mCameraAPList.get(i).setState(Constants.WIFI_AP_STATE.CONNECTED);
										mCameraAPAdapter.notifyDataSetChanged();
										
										currentTime = System.currentTimeMillis();
										Log.i("ModaLog", "<ConnectWifi> WifiReceiver CONNECTED! Cost Time:" + (currentTime - startTime) + "ms");
										
										if(isConnectByApp)
										{
											if(timerConnect != null)
											{
												timerConnect.cancel();
												timerConnect = null;
											}
											isConnectByApp = false;
											cameraNotFound_layout.postDelayed(new Runnable()
											{
										        @Override
										        public void run() 
										        {
										        	showFinderLayout();
									            	String ssid = wifiInfo.getSSID();
									            	if(ssid != null && ssid.startsWith("\"") && ssid.endsWith("\""))
										            	ssid = ssid.substring(1, ssid.length() - 1);
									            	getCameraAPWifiId(ssid);
										        }
										    }, 1500);
										}
										break;
									}
								}
							}
						}
					}
				}
				else if(NetworkInfo.State.CONNECTING.equals(nwInfo.getState()))
				{
					// CONNECTING marks the matching entry as connecting, but only when the
					// broadcast's info also reports a link.
					if(mCameraAPList.size() > 0)
					{
			    		wifiInfo = wifiManager.getConnectionInfo();
						currentTime = System.currentTimeMillis();
						Log.d("ModaLog", "<ConnectWifi> WifiReceiver SSID:" + wifiInfo.getSSID() + ",CONNECTING! ,isConnected:" + (nwInfo.isConnected() ? "true" : "false") + ",Cost Time:" + (currentTime - startTime) + "ms");
						
						if(nwInfo.isConnected() && wifiInfo.getSSID() != null)
						{
			            	String ssid = wifiInfo.getSSID();
			            	if(ssid != null && ssid.startsWith("\"") && ssid.endsWith("\""))
				            	ssid = ssid.substring(1, ssid.length() - 1);
	
							for(int i = 0; i < mCameraAPList.size(); i++)
							{
								if(mCameraAPList.get(i).getSSID().equals(ssid))
								{
									mCameraAPList.get(i).setState(Constants.WIFI_AP_STATE.CONNECTING);
									mCameraAPAdapter.notifyDataSetChanged();
									break;
								}
							}
						}
					}
				}
				else if(NetworkInfo.State.DISCONNECTED.equals(nwInfo.getState()))
				{
					// A disconnect this page caused is acknowledged by clearing the flag.
					if(bDisconnectByAP)
					{
						bDisconnectByAP = false;
					}
				}
				else
				{
					// For any other state, a first entry that is disconnecting or disconnected is
					// shown as DISCONNECTED.
					if(mCameraAPList.size() > 0 && (mCameraAPList.get(0).getState() == Constants.WIFI_AP_STATE.DISCONNECTED || mCameraAPList.get(0).getState() == Constants.WIFI_AP_STATE.DISCONNECTING))
					{
						mCameraAPList.get(0).setState(Constants.WIFI_AP_STATE.DISCONNECTED);
						mCameraAPAdapter.notifyDataSetChanged();
					}
				}
	    	}
			else if(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(action))
			{
				Log.i("ModaLog", "ScanApListActivityWizard SUPPLICANT_STATE_CHANGED_ACTION");
				WifiInfo info = wifiManager.getConnectionInfo();
		         
				SupplicantState state = info.getSupplicantState();
				String stateString = null;
				// The state name is built only for the log.
				if(state == SupplicantState.ASSOCIATED) stateString = "ASSOCIATED";
				else if(state.toString().equals("AUTHENTICATING")) stateString = "AUTHENTICATING";
				else if(state == SupplicantState.ASSOCIATING) stateString = "ASSOCIATING...";
				else if(state == SupplicantState.COMPLETED) stateString = "COMPLETED";
				else if(state == SupplicantState.DISCONNECTED) stateString = "DISCONNECTED";
				else if(state == SupplicantState.DORMANT) stateString = "DORMANT";
				else if(state == SupplicantState.FOUR_WAY_HANDSHAKE) stateString = "FOUR_WAY_HANDSHAKE...";
				else if(state == SupplicantState.GROUP_HANDSHAKE) stateString = "GROUP_HANDSHAKE";
				else if(state == SupplicantState.INACTIVE) stateString = "INACTIVE...";
				else if(state == SupplicantState.INVALID) stateString = "INVALID";
				else if(state == SupplicantState.SCANNING) stateString = "SCANNING...";
				else if(state == SupplicantState.UNINITIALIZED) stateString = "UNINITIALIZED";
				
				Log.e("ModaLog", "ScanApListActivityWizard SUPPLICANT_STATE_CHANGED_ACTION: " + stateString);
				
				int errorCode = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, -1);
				Log.e("ModaLog", "ScanApListActivityWizard SUPPLICANT_STATE_CHANGED_ACTION errorCode: " + errorCode);
				// repeated authentication failures are reported as a wrong password
				if (errorCode == WifiManager.ERROR_AUTHENTICATING && state == SupplicantState.DISCONNECTED)
				{
					// From the second failure, when no dialog is showing and no such alert is up,
					// the join is abandoned: both timeouts are cancelled, the wizard target is
					// cleared and the alert shown, and dismissing it resets the count. A page that
					// has not yet created any dialog never shows this alert.
					WifiKeyErrorStatusCount++;
					if(dialog != null)
					{
						Log.e("ModaLog", "ScanApListActivityWizard SUPPLICANT_STATE_CHANGED_ACTION dialog.isShowing(): " + dialog.isShowing() + " bWifiKey_ErrorStatus=" + bWifiKey_ErrorStatus + ",WifiKeyErrorStatusCount:" + WifiKeyErrorStatusCount);
						if(!dialog.isShowing() && !bWifiKey_ErrorStatus && WifiKeyErrorStatusCount >= 2)
						{
							if(timerConnectApTimeOut != null)
							{
								timerConnectApTimeOut.cancel();
								timerConnectApTimeOut = null;
							}
							mwizard_connectApSsid = "";
							mwizard_connectApPassword = "";
							
							bWifiKey_ErrorStatus = true;
							
							if(timerConnect != null)
							{
								timerConnect.cancel();
								timerConnect = null;
							}
							
							ItemUtil.showAlert(ScanApListActivityWizard.this, getString(R.string.ID_IncorrectPassword), new View.OnClickListener()
							{
								@Override
								public void onClick(View v) 
								{
									bWifiKey_ErrorStatus = false;
									WifiKeyErrorStatusCount = 0;
								}
							});
						}
					}
				}
			}
	    }
	}
   }
