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
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.os.Build;
import android.os.Message;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListAdapter;
import com.GalsaRio.smartphone.activity.PhoneMainActivity;
import com.GalsaRio.smartphone.activity.preview.PreviewATCCloudActivity;
import com.GalsaRio.smartphone.activity.setup.AddCloudCameraActivity;
import com.GalsaRio.smartphone.activity.wizard.Preview8ActivityWizard;
import com.GalsaRio.smartphone.activity.wizard.WizardHomePageActivity;
import com.Jalvotro.smartphone.ApiConstant;
import com.Jalvotro.smartphone.exception.ResponseException;
import com.Jalvotro.smartphone.pojo.CameraGeneralSetting;
import com.Jalvotro.smartphone.pojo.ErrorResponse;
import com.Jalvotro.smartphone.util.CecString;
import com.Jalvotro.smartphone.util.CountryCode;
import com.Jalvotro.smartphone.util.DataUtil;
import com.Jalvotro.smartphone.util.ImageUtil;
import com.Jalvotro.smartphone.util.ItemUtil;
import com.Jalvotro.smartphone.util.JSONSharedPreferences;
import com.Jalvotro.smartphone.util.SmartphoneUtil;
import com.Jalvotro.smartphone.util.WifiConnect;
import com.chicony.jalvotro.libraries.CameraComm.CameraCommEventListener;
import com.chicony.jalvotro.libraries.CameraComm.MessageLoggerListener;
import com.google.android.gcm.GCMRegistrar;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimerTask;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements CameraComm's event and message-log listeners itself, so sign-in, connect and
 * disconnect events from the cloud link arrive in OnCameraCommEvent and set the flags that the
 * background tasks poll. Most state lives in instance fields shared by the UI thread, the task
 * workers, Timer threads and the status thread, so the order in which a flow resets and reads
 * those fields matters.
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
	/**
	 * Timer for message 999, the phone-country lookup; setTimerTask cancels and replaces it each
	 * time, so only the newest scheduled check fires.
	 */
	private Timer timerCheckMobileCountry;
	/**
	 * First-run layout, chosen by onResume when initLayout is still INIT and the application has
	 * no saved mode. Both mode toggles are cleared and only the wizard tab bar shows; the list
	 * area and both tab indicators stay hidden until the user picks a mode.
	 */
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
	 * The cloud toggle is checked before delegating because showConnectorLayout and
	 * showCloudCameraListLayout do nothing unless mCloudMode is checked. While a cloud refresh has
	 * not yet published its first list (m_Connecting true) the spinner shows, otherwise the cloud
	 * list; the direct and wizard tab bars are hidden in both cases.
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
	 * Direct-mode counterpart of showCloudLayout. The scanner spinner shows only while a scan is
	 * pending and Wi-Fi is on; with Wi-Fi off the AP list path runs instead and shows the
	 * turn-on-Wi-Fi toast, so the user is never left on a spinner that no scan result will end.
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
	 * Only acts in direct mode, so a scan result that arrives after the user switched to cloud
	 * mode leaves the cloud view alone. It warns when Wi-Fi is off or no camera AP is listed, then
	 * swaps the finder spinner for the AP list; the footer shows only when the list has at least
	 * one row.
	 */
	private void showCameraAPListLayout() {
		if (mDirectMode.isChecked()) {
			if (!wifiManager.isWifiEnabled()) {
				MyToast.makeText(getApplicationContext(), getString(R.string.ID_TurnOnWiFi), Toast.LENGTH_SHORT).show();
			} else {
				// Worked case: an empty list and a list whose single row is of type EXTERNAL_AP
				// both count as no camera detected; two rows or one camera row do not.
				if (mCameraAPList.size() == 0 || (mCameraAPList.size() == 1 && mCameraAPList.get(0).getType() == Constants.WIFI_AP_TYPE.EXTERNAL_AP)) {
					MyToast.makeText(getApplicationContext(), getString(R.string.ID_NoCameraDetected), Toast.LENGTH_SHORT).show();
				}
			}
			// Same view switching as the other list layouts, with the left tab indicator on and
			// the right off to mark direct mode; the not-found panel is hidden so a previous
			// not-found state doesn't cover the fresh list.
			list_finder_bg_LL.setVisibility(View.VISIBLE);
			tabRL.setVisibility(View.VISIBLE);
			finderLL.setVisibility(View.GONE);
			mCameraListView.setVisibility(View.GONE);
			mCameraAPListView.setVisibility(View.VISIBLE);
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
	 * Only acts in cloud mode. When the last refresh or a server disconnect set
	 * bCannotConnectCloudServer, the list is hidden and the no-internet text takes its place, and
	 * the footer is hidden with it; otherwise the list shows and the footer follows the row count.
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
			// Right tab indicator on and left off marks cloud mode, mirroring the direct-mode list
			// layout.
			TabLL_R.setVisibility(View.VISIBLE);
			TabLL_L.setVisibility(View.INVISIBLE);
			cameraFinding_layout.setVisibility(View.INVISIBLE);
			cameraNotFound_layout.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the LAN camera list (mCameraList) and hides the AP and cloud lists. Unlike the other
	 * show methods it checks no mode toggle and leaves the tab indicators as they are.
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
	 * Direct-mode scanning view: a spinner with the Scanning text replaces every list. It does
	 * nothing once cloud mode is chosen, so a rescan started from a direct-mode flow cannot cover
	 * the cloud list.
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
	 * Cloud counterpart of showScannerLayout with the Connecting text; used while
	 * goRefreshATCCloudCameraStatus runs and when the cloud refresh button is pressed.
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
	 * Spinner without text, used while a login, Wi-Fi join or delete is in flight. It checks
	 * neither mode toggle and does not touch the tab indicators or the cloud list view; listLL is
	 * hidden, which keeps every list out of sight.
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

	/**
	 * The two panels swapped in the lower area: the finding panel shows while scanning, connecting
	 * or logging in, and the not-found panel, holding the rescan, refresh, help and add buttons,
	 * when nothing was found.
	 */
	private RelativeLayout cameraFinding_layout;
	private RelativeLayout cameraNotFound_layout;
	private ImageView imgLogo;
	private TextView tvLoading;
	private View footer;
	private LinearLayout finderLL;
	private int iconCnt;
	/**
	 * Bitmaps handed to CameraAdapter together with mCameraList; onPause recycles each one that
	 * isn't already recycled and then clears the list, so nothing may draw them after a pause.
	 */
	private List<Bitmap> mBitmapList;
	/**
	 * Cameras found on the LAN. dealWithReceiver replaces this reference with CameraService's
	 * list, and the icon task and the row tap handler read whichever list is current.
	 */
	private List<Camera> mCameraList;
	private CameraAdapter mCameraAdapter;
	/**
	 * Access point last tapped; the Wi-Fi password dialogs read its SSID for the join and for the
	 * connecting toast, so it must be set before any of them opens.
	 */
	private CameraAP mCameraAP;
	private CameraAPAdapter mCameraAPAdapter;
	/**
	 * mCameraAPList backs the AP adapter; WifiReceiver builds the sorted rows in mCameraAPListTmp
	 * and copies them across in one pass, so the adapter's list changes only at that copy step.
	 */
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
	 * Application context kept in a static so code outside this class can reach it; set in
	 * onCreate.
	 */
	public static Context gContext;
	private PowerManager mPowerManager;
	/**
	 * Static so it survives across instances of this screen. onResume creates it once and turns
	 * reference counting off, so a single release frees it however many acquire calls came before,
	 * as happens when a tap acquires again during a retry.
	 */
	private static PowerManager.WakeLock wakeLock;
	/**
	 * Static because the static connectCameraAP and exit helpers use it; it is assigned in
	 * onCreate, so those helpers need an instance of this activity to have been created first.
	 */
	private static WifiManager wifiManager;
	private WifiReceiver receiverWifi;
	/**
	 * Set once the LAN discovery request has gone out; refreshHandle's loop sends only while it is
	 * false, and rescans and the scan-timeout message clear it so the next search sends again.
	 */
	private boolean isSearch;
	private int bottomOfDirectBtnPos;
	/**
	 * UI-thread Handler from setCameraView that receives messages 2, 3, 100 and 999 posted by the
	 * Timer threads; it must exist before the first setTimerTask call in onResume.
	 */
	private Handler handler;
	/**
	 * Set whenever this screen starts a Wi-Fi scan; WifiReceiver ignores scan results unless it is
	 * set and clears it after handling one batch, so results from scans started elsewhere don't
	 * rebuild the list.
	 */
	private boolean isScanByApp = false;
	private int TOTAL_ICON_CNT = 1000;
	/**
	 * When true, DoRescan tears down the LAN finder runnables and unregisters broadcastReceiver
	 * before starting a Wi-Fi scan.
	 */
	private boolean isFinderWorking = false;
	/**
	 * Marks a Wi-Fi join started from the AP list. The CONNECTED branch of WifiReceiver starts a
	 * login only while it is set and clears it straight away, so a later reconnect to the same
	 * network does not log in a second time.
	 */
	private boolean isConnectByApp = false;

	/**
	 * Single field for whichever dialog is open; each show method replaces it and onPause
	 * dismisses it. Listeners and the login tasks read the field when they run, so they see the
	 * newest dialog rather than the one open when they were created.
	 */
	private Dialog dialog;
	/**
	 * Last login response, written by a login task's background work and read right after on that
	 * same thread.
	 */
	private LoginResponse mLoginResponse;

	private float density;
	private Button mRefresh;
	private Button mRefreshCloud;
	private Button mHelp;
	private Button mRescan;
	private Button mAddCloud;
	private ToggleButton mDirectMode;
	private ToggleButton mCloudMode;
/**
 * Request code for AddCloudCameraActivity; onActivityResult compares against the literal 100, so
 * both must change together.
 */
public static final int ADD_CLOUD_CAMERA = 100;
	/**
	 * Receiver with an empty body; DoRescan unregisters it when tearing down the LAN finder.
	 */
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
	/**
	 * Clearing isClickingRefresh lets the next scan timeout (message 3) clear the LAN camera list
	 * again, and clearing isConnectByApp stops a pending join from triggering a login.
	 */
	private final OnClickListener onClickRescanBtnListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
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

	/**
	 * Switching to direct mode arms a fresh 20-second scan timeout; message 3 then clears the LAN
	 * camera list unless a previous timeout already did so.
	 */
	private final OnClickListener onClickDirectModeBtnListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			showDirectLayout();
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

	/**
	 * Ignored while a cloud refresh runs, because goRefreshATCCloudCameraStatus would return at
	 * once and the connector spinner would then stay up with nothing to clear it.
	 */
	private final OnClickListener onClickRefreshCloudBtnListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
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

	/** The list's cloud link is released as the wizard leaves it, so the wizard signs in afresh. */
	private final OnClickListener onClickWizardListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Listeners are detached before Disconnect and ForceRelease so no event reaches this
			// screen during teardown, and the application's reference is cleared together with the
			// field so neither keeps a released link.
			if (m_CameraComm != null) {
				m_CameraComm.setEventListener(null);
				m_CameraComm.setMessageLogListener(null);
				m_CameraComm.Disconnect();
				m_CameraComm.ForceRelease();
				m_CameraComm = null;
				mSmartphoneApplication.setCameraComm(null);
			}
			toWizardGuideHandle();
		}
	};

	SharedPreferences preferences;


	static final int mfwForH264Ver = 695;
	/**
	 * Chooses the post-login route: true sends a successful login to PreviewATCCloudActivity and
	 * makes DoRefreshCloudOrRescanDirect refresh the cloud list on failure; false goes to
	 * PhoneMainActivity and makes failures rescan Wi-Fi.
	 */
	private boolean bGotoCloudPreview = false;
	/**
	 * Guard that keeps a single cloud refresh running. It is set before the task starts and
	 * cleared in the task's doOnSuccess, handleException and onCancelled and in onPause, so every
	 * end of the task reopens the gate.
	 */
	private boolean bCheckingCloudCamera = false;
	private boolean receiveBroadcast;
	/**
	 * Project SSID prefix from resources, static so the static exit helpers can tell a camera
	 * network from the user's own network.
	 */
	private static String prefix;
	/**
	 * Resolves services and paths before setUpView, because setUpView builds adapters that take
	 * SAVEFILE_PATH and calls mCameraService.resetHttpCount; setCameraView must also run before
	 * onResume so the Handler exists when the first timer message is posted.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Log.checkIfLog(this, getString(R.string.app_name));
		
		setContentView(R.layout.page_camera_cloud_and_scan_list);
		// Set before WifiReceiver is registered, since the receiver and the exit helpers test
		// SSIDs against it.
		prefix = getString(R.string.ID_PJ_Prefix);
		 gContext = this.getApplicationContext();
		mSmartphoneApplication = (SmartphoneApplication) getApplication();

		// CameraService comes from the application object, so its camera list and datagram socket
		// outlive this screen; onPause and the preview paths clear or close them.
		mCameraService = mSmartphoneApplication.getCameraService();
		
		// Used by the password dialogs to hide the keyboard before a login or join starts.
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		
		// Media folder under DCIM on external storage, passed to the AP and cloud adapters; it
		// ends with a slash so file names can be appended directly.
		SAVEFILE_PATH = Environment.getExternalStorageDirectory().getPath() + "/DCIM/"
				+ getResources().getString(R.string.mediafolder_label) + "/";
		
		// Start the Baidu push service
		PushManager.startWork(this,
                0,
                "YOUR_BAIDU_PUSH_API_KEY");

		// Connection snapshot taken at creation; the receiver and dealWithReceiver refresh it
		// before each use.
		wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		wifiInfo = wifiManager.getConnectionInfo();
		receiverWifi = new WifiReceiver();
		// registered in onResume only (paired with the unregister in onPause)
        
		// --- Log Mode
		com.gt.common.util.Log.loggable = false;
		
		// The boot count is read and saved back unchanged; the zero case only adds a log line.
		count = mSmartphoneApplication.getBootUpAppCount();
		if (count == 0) {
			Log.i("ModaLog", "CameraCloudNScanListActivity: SharedPreferences count: " + count);
		}
		Log.i("ModaLog", "CameraCloudNScanListActivity: SharedPreferences count: " + count);
		mSmartphoneApplication.saveBootUpAppCount(count);

		// setUpView binds lists and listeners and setCameraView creates the Handler; onResume
		// depends on both, as it touches the adapters and schedules timer messages.
		setUpView();
		setCameraView();

		// Long-lived Timer shared by the rescan tasks (message 1); it is created once here, and
		// its tasks check bStopScan before scanning.
		timer = new Timer();
		// Screen size is read after setUpView; the rescan button's layout listener reads
		// screenHeight only when it fires on a later layout pass.
		getScreenSizeandDensity();
		
		// Debug mode persists in the application, so the reminder toast appears on every creation
		// while it is on.
		if (mSmartphoneApplication.getIsDebug()) {
			MyToast.makeText(getApplicationContext(), "DEBUG- debug option is ON", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Receives the root view from setUpView and does nothing with it.
	 */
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
	/**
	 * Shared with the application; setUpView resets its HTTP count before the adapters are built.
	 */
	private CameraService mCameraService;
	private String SAVEFILE_PATH;
	
	/**
	 * Cloud camera last tapped; the cloud password dialogs, the et_OnConnect handler and the
	 * auto-login retry read its name, ID and address.
	 */
	private CloudCamera mCloudCamera;
	/**
	 * SSID the phone was on at the last handled scan result, quotes removed; exitConnectOrigAP
	 * rejoins it when leaving a camera, unless it is itself a camera SSID.
	 */
	public static String Global_ssid;
	
	private InputMethodManager imm;
	
	private BaseResponse mBaseResponse;
/**
 * Camera being logged in to, built from the tapped AP or LAN row. The login tasks overwrite its
 * MAC and name from the response before saving it to preferences.
 */
private Camera mCamer;
	
	/**
	 * Cloud link shared with SmartphoneApplication through setCameraComm. Teardown paths detach
	 * its listeners before ForceRelease, and onPause only detaches listeners so the next resume
	 * can reuse the link.
	 */
	private CameraComm m_CameraComm = null;
	/**
	 * Written by OnCameraCommEvent and polled by the background tasks: m_Initialized and m_Error
	 * end the sign-in wait in goRefreshATCCloudCameraStatus, while m_Connected and m_Error end the
	 * connect wait in goATCCloudConnect.
	 */
	private boolean m_Initialized = false;
	/**
	 * True from the start of a cloud refresh until its first list is published; showCloudLayout
	 * shows the connector spinner while it is set, and DoRefreshCloudOrRescanDirect won't start
	 * another refresh.
	 */
	private boolean m_Connecting = false;
	/**
	 * True from resume or rescan until the first handled scan result; showDirectLayout shows the
	 * scanner spinner while it is set.
	 */
	private boolean m_Scanning = false;
	private boolean m_Error = false;
	private boolean m_Connected = false;
	private boolean m_InPreview = false;
	/**
	 * Outcome recorded by goATCCloudConnect's background work and read in its doOnSuccess to
	 * choose the failure message.
	 */
	CameraComm.CameraStatus atcCameraStatus;
	/**
	 * Fixed 500-byte buffer that ReadRawData fills on each et_OnRawData event.
	 */
	private byte[] m_RecevedRawData = new byte[500];




	/**
	 * On-screen y of the first password dialog laid out since the last resume (see
	 * bFirstGetDialogLocation); later dialogs reuse it to compute their offset.
	 */
	private int mDialogY_Pos;
	
	/**
	 * Thread running the BusyRunnable from SetupStatusRunnable. It is stopped by setting the break
	 * flag, interrupting and nulling the field, and restarted only when the field is null and
	 * bCheckCloudCameraStatus is true.
	 */
	private Thread statusThread = null;
	private BusyRunnable statusRunnable = null;


	private Thread sendDatagramPacketThread;
	private Thread receiveDatagramPacketThread;
	/**
	 * LAN finder runnables built by refreshHandle; DoRescan and dealWithReceiver stop them through
	 * setBreakThread.
	 */
	private SmartPhoneRunnable receiveCameraListRunnable; 
	private SmartPhoneRunnable refreshCameraListRunnable;

	/**
	 * Set when the sign-in error names the relay host or the server disconnects;
	 * showCloudCameraListLayout then shows the no-internet text instead of the list. Each sign-in
	 * attempt clears it first.
	 */
	private boolean bCannotConnectCloudServer = false;
	/**
	 * Set from the exact error text after a failed cloud connect and read in doOnSuccess to choose
	 * the toast; both are cleared at the start of each connect.
	 */
	private boolean bConnectCameraTimeout = false;
	private boolean bConnectCameraWrongPassword = false;
	/**
	 * Gate for starting the status thread. Cloud row taps, preview paths, deletes, server
	 * disconnects and onPause clear it, so a late et_OnInitiated does not restart polling.
	 */
	private boolean bCheckCloudCameraStatus = true;

	/**
	 * Static so other screens can read it; holds the last Wi-Fi or camera password typed into a
	 * direct-mode dialog or taken from preferences when the remember flag is set.
	 */
	public static String Global_password = "";
	/**
	 * Last password typed into the cloud password dialog, passed straight to goATCCloudConnect.
	 */
	public static String Global_CloudCameraPassword = "";
	/**
	 * Counts supplicant authentication failures since the last resume; the incorrect-password
	 * alert waits for the second.
	 */
	private int WifiKeyErrorStatusCount = 0;
	/**
	 * Cleared in each onResume so the first password dialog laid out afterwards records its
	 * position again.
	 */
	private boolean bFirstGetDialogLocation = false;
	public static String gSsid;
	
	/**
	 * Set when this code disconnects Wi-Fi on purpose; the next DISCONNECTED broadcast clears it.
	 */
	public static boolean bDisconnectByAP = false;
	/**
	 * Security of the tapped AP from its scan entry, true for an open network. It selects the open
	 * or keyed join and, after CONNECTED, the no-password login or the password login; it keeps
	 * its previous value if no scan entry matches.
	 */
	public static boolean bWifiKey_OpenStatus = true;
	/**
	 * True while the incorrect-key alert is pending, so repeated supplicant errors don't stack
	 * several alerts.
	 */
	public static boolean bWifiKey_ErrorStatus = false;
	
	/**
	 * Password and remember flag looked up by the tapped AP's SSID; the flag is the saved string
	 * "true" or "false", or empty when the SSID has no saved entry.
	 */
	public static String gSharePreferencePassword = "";
	public static String gSharePreferenceCheckedStatus4AutoLogin = "";
	private boolean isSharePreferencePassword = false;
	
	/**
	 * Index into ApiConstant.mLanguageAlpha2 used when the camera's supported list lacks the
	 * phone's language.
	 */
	private int DEFAULT_LANGUAGE_IDX = 5;
	
	/**
	 * Debug unlock state: start time of the current burst of taps on the version number and how
	 * many taps fell inside it.
	 */
	private long nStartClickVersionTime = 0;
	private int nCountClickVersion = 0;
	private boolean isApplyRefresh = true;
	private int cameraLoadingTime = 6000;
	/**
	 * LAN discovery period in milliseconds; refreshHandle sets it to 5000 before building the
	 * runnable.
	 */
	private int autoSeachCameraTime = 10000;
		
	/**
	 * Start time of the current Wi-Fi scan; WifiReceiver uses it to keep scans at least 10 s
	 * apart.
	 */
	public static long timeStartScan = 0;
	public static long timeStartConnect = 0;
	/**
	 * Static timing for the connect log lines: startTime is taken when an AP row is tapped and
	 * currentTime when a join step finishes.
	 */
	private static long startTime;
	private static long currentTime;
	
	/**
	 * Posts the delayed wake-lock release from onPause.
	 */
	private Handler myHandlerReleaseWakeLock = new Handler();
	/**
	 * When false, the next scan-timeout message clears the LAN camera list and sets it true, so
	 * only the first timeout after a rescan or mode switch does so.
	 */
	private boolean isClickingRefresh = false;
	private boolean isClickingRefreshCloud = false;
	/**
	 * Top of the visible display frame, recorded on the first draw of the direct-mode button and
	 * used to place the password dialogs.
	 */
	private static int statusBarHeight;

	/**
	 * Static stop flag read by WifiReceiver and the rescan timer tasks; onPause and a tap on a
	 * camera AP set it so no further scans are handled or scheduled.
	 */
	public static boolean bStopScan = false;
	public static int WIFI_STATE_DISABLED = 1;
	public static int WIFI_STATE_ENABLED = 3;
	/**
	 * Passed to loginCamera and stored in the application; every login branch sets it true.
	 */
	private static boolean bH264Path = true;

	/**
	 * Last connection info, refreshed by each broadcast and read by the delayed login runnable in
	 * WifiReceiver.
	 */
	private WifiInfo wifiInfo;
	/**
	 * Latest scan results; the AP tap handler and checkWifiCipherType read it, so both assume a
	 * scan has completed.
	 */
	List<ScanResult> scanResult;
	private float screenWidth;
	private float screenHeight;
	/**
	 * Index into the saved list of the camera whose ID signed the CameraComm in, or of the tapped
	 * cloud row once a connect starts; -1 before any sign-in. The cloud password dialogs reconnect
	 * with it.
	 */
	private int idxCurrentViewer = -1;
	/**
	 * Password of the current cloud connect, kept so the et_OnConnect handler can store it with
	 * the camera.
	 */
	private String camPas = "";
	/**
	 * Power frequency for the phone's country with "HZ" appended, sent to the camera as TVSystem
	 * after a direct login; null when no country or table entry is found, and then no TVSystem is
	 * sent.
	 */
	private String mPowerFrequencyInMobileLocale = null;
	/**
	 * Country codes found by each source in GetMobileCountry; only the GPS, network and telephony
	 * values take part in the choice.
	 */
	private String countrySetting = null;
	private String countryTelephony = null;
	private String countrySim = null;
	private String countryGPS = null;
	private String countryNetwork = null;
	/**
	 * Set when the 60-second join timer fires without a Wi-Fi connection; the next CONNECTED
	 * broadcast is then swallowed once instead of starting a login.
	 */
	private boolean bWiFiConnectionTimeout = false;
	private boolean bInCloudMode;
	/**
	 * INIT, CLOUD or DIRECT; picks the layout onResume shows. A saved current mode in the
	 * application overrides it, and returning from the add-cloud-camera screen sets it to CLOUD.
	 */
	private  String	initLayout = "INIT";

	/**
	 * Handles to the background tasks, kept so onPause and the flows can cancel them; each call
	 * replaces its handle, so only the newest instance of each kind can be cancelled.
	 */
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

	/**
	 * Rescan timer for message 1; unlike the other timers it is shared, so every reschedule adds a
	 * task to it instead of replacing one.
	 */
	private Timer timer;
	/**
	 * Scan-timeout timer for message 3; cancelled when scan results arrive and in onPause.
	 */
	private Timer timerRefresh;
	/**
	 * Stop flag for the icon loop in callGetCameraIconApi; set on pause and once a LAN camera list
	 * arrives.
	 */
	private boolean cancelCameraThum;
	private boolean isKeyback;

	/**
	 * Join-timeout timer for message 2; cancelled when the join connects or the wrong-key alert
	 * appears.
	 */
	private Timer timerConnect;
	
	/**
	 * Timer for message 100 posted by the status thread; replaced on each post.
	 */
	private Timer timerUpdateCloudCameraList;

	/**
	 * Retries after error -10 in the two auto-login tasks; reset on success or when the fourth -10
	 * shows the recording alert.
	 */
	private int reloginCnt = 0;
	long atcGetCameraCurrectStateTime = 0;

	/**
	 * Set only after handleGCM registers mHandleMessageReceiver, so onPause unregisters it only
	 * when that registration happened.
	 */
	private boolean bReceiverRegistered = false;
	/**
	 * Receives the app's DISPLAY_MESSAGE broadcast registered in handleGCM and only logs the
	 * message extra.
	 */
	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String newMessage = intent.getExtras().getString("message");
			Log.i("ModaLog", "mHandleMessageReceiver, onReceive, msg:"
					+ newMessage);
		}

	};

	/**
	 * Logcat process started by saveLogcatToFile; the application also keeps it so it outlives
	 * this screen.
	 */
	private Process process = null;
/**
 * Application context set in handleGCM and used for the GCMRegistrar call in onPause.
 */
private Context mContext;
	
	/**
	 * Posted one second after onPause so the wake lock outlives the pause briefly, for instance
	 * while a preview screen starts.
	 */
	private Runnable mReleaseWakeLockRunnable = new Runnable() {
		@Override
		public void run() {
			releaseWakeLock();
			if (mReleaseWakeLockRunnable != null)
				myHandlerReleaseWakeLock.removeCallbacks(mReleaseWakeLockRunnable);
		}
	};

	/**
	 * mCloudCameraList backs the cloud adapter; Tmp2 holds the saved cameras with fresh status in
	 * saved order, and Tmp holds the online-then-offline order that message 100 copies into the
	 * adapter list.
	 */
	private ListView mCloudCameraListView;
	private CloudCameraAdapter mCloudCameraAdapter;
	private List<CloudCamera> mCloudCameraList;
	private List<CloudCamera> mCloudCameraListTmp;
	private List<CloudCamera> mCloudCameraListTmp2;


    /**
     * Binds views, listeners and the three list adapters. It must run after
     * mSmartphoneApplication, mCameraService and SAVEFILE_PATH are set in onCreate, and before
     * onResume touches the adapters.
     */
    public void setUpView() {

        tvVersion = (TextView) findViewById(R.id.opening_ver);
        tvVersion.setSoundEffectsEnabled(false);
        // In debug mode, pressing the version label shows the build's versionCode in tvVersionNum
        // and releasing restores the version text; returning true consumes every touch, so the
        // label never gets clicks.
        tvVersion.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mSmartphoneApplication.getIsDebug()) {
                    PackageInfo pInfo = null;
                    try {
                        pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (pInfo != null)
                            tvVersionNum.setText(pInfo.versionCode + "");
                    } else if (MotionEvent.ACTION_UP == event.getAction()) {
                        tvVersionNum.setText(getResources().getString(R.string.version_number));
                    }
                }
                return true;
            }
        });
        tvVersionNum = (TextView) findViewById(R.id.opening_ver_num);
        tvVersionNum.setSoundEffectsEnabled(false);
        // Hidden debug switch on the version number. Once debug is on, the condition below fails,
        // so further taps only restart the window and do nothing else.
        tvVersionNum.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.i("ModaLog", "tvVersionNum onClick, nStartClickVersionTime:" + nStartClickVersionTime + ", nCountClickVersion:" + nCountClickVersion);
                long TOUCH_TIME_THRESHOLD = 2000; //check in 2s
                int nRequest_Times = 6;  //clicks needed to turn debug on
                long now_time = System.currentTimeMillis();
                // The window runs from the first tap, not the last one. Worked example: tap 1 sets
                // the start, taps 2 to 7 within 2 s of it raise the count to 6, and tap 7 turns
                // debug on; any tap after 2 s restarts the window with a count of zero.
                if ((now_time - nStartClickVersionTime) < TOUCH_TIME_THRESHOLD && !mSmartphoneApplication.getIsDebug()) {
                    nCountClickVersion++;
                    if (nCountClickVersion == nRequest_Times) {
                        Log.i("ModaLog", "tvVersionNum onClick ==> DEBUG!");
                        MyToast.makeText(getApplicationContext(), "DEBUG- debug option is ON", Toast.LENGTH_SHORT).show();
                        mSmartphoneApplication.setIsDebug(true);
                        // Logcat capture starts only in builds flagged debuggable, even though
                        // debug mode itself is switched on for any build.
                        boolean bDebug = 0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE);
                        if (bDebug) {
                            saveLogcatToFile();
                        }
                    }
                } else {
                    nStartClickVersionTime = System.currentTimeMillis();
                    nCountClickVersion = 0;
                }
            }
        });

        imgLogo = (ImageView) findViewById(R.id.imgLogo);

        mCloudMode = (ToggleButton) findViewById(R.id.btnCloud);
        mDirectMode = (ToggleButton) findViewById(R.id.btnDirect);

        cameraFinding_layout = (RelativeLayout) findViewById(R.id.CameraFinding_layout);
        cameraNotFound_layout = (RelativeLayout) findViewById(R.id.CameraNotFound_layout);
        list_finder_bg_LL = (LinearLayout) findViewById(R.id.list_finder_bg_LL);
        ViewTreeObserver vtoListFinderBg = list_finder_bg_LL.getViewTreeObserver();
        // Removes itself on the first layout pass; the measured sizes it reads are not stored.
        vtoListFinderBg.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                list_finder_bg_LL.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                list_finder_bg_LL.getMeasuredWidth();
                list_finder_bg_LL.getMeasuredHeight();
            }
        });

        finderLL = (LinearLayout) findViewById(R.id.finderLL);
        listLL = (LinearLayout) findViewById(R.id.listLL);
        MidLL = (LinearLayout) findViewById(R.id.MidLL);
        TabLL_L = (LinearLayout) findViewById(R.id.TabLL_L);
        TabLL_R = (LinearLayout) findViewById(R.id.TabLL_R);
        hide_list_LL = (LinearLayout) findViewById(R.id.HideList_LL);
        footer = (View) findViewById(R.id.List_Footer);
        tvCannotAccessInternet = (TextView) findViewById(R.id.Cannot_access_Internet);
        tvLoading = (TextView) findViewById(R.id.txtLoading);

        //List
        mCameraListView = (ListView) findViewById(R.id.CameraList_ListView);
        // A zero cache color hint keeps the list background transparent while scrolling.
        mCameraListView.setCacheColorHint(0);

        mCameraAPListView = (ListView) findViewById(R.id.CameraAPList_ListView);
        mCameraAPListView.setCacheColorHint(0);

        mCloudCameraListView = (ListView) findViewById(R.id.CameraCloudList_ListView);
        mCloudCameraListView.setCacheColorHint(0);

        tabRL = (RelativeLayout) findViewById(R.id.tabRL);
        ll_wizard = (LinearLayout) findViewById(R.id.ll_to_wizard);
        tabLL_wizard = (LinearLayout) findViewById(R.id.tabLL_wizard);
        tabLL = (LinearLayout) findViewById(R.id.tabLL);
        tabLL_cloud = (LinearLayout) findViewById(R.id.tabLL_cloud);

        mRescan = (Button) findViewById(R.id.CameraNotFound_rescan);
        mRefresh = (Button) findViewById(R.id.CameraNotFound_refresh);
        mHelp = (Button) findViewById(R.id.CameraNotFound_help);
        mRefreshCloud = (Button) findViewById(R.id.CameraNotFound_refresh_cloud);
        mAddCloud = (Button) findViewById(R.id.CameraNotFound_add_cloud);

        mBtnWizard = (Button) findViewById(R.id.btnWizard);


        // Each mode toggle calls its layout method, which sets both toggles itself, so the pair
        // never ends up both checked.
        mCloudMode.setOnClickListener(onClickCloudModeBtnListener);
        mDirectMode.setOnClickListener(onClickDirectModeBtnListener);
        mRescan.setOnClickListener(onClickRescanBtnListener);

        ViewTreeObserver vtoRescanButton = mRescan.getViewTreeObserver();
        // Waits for a layout pass where the rescan button has a non-zero x, then once sets
        // MyToast.Y_Offset to the distance from the button's top to the screen bottom. Example:
        // screenHeight 1920 and y 1500 give an offset of 420 pixels.
        vtoRescanButton.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            boolean isFirst = true;

            @Override
            public void onGlobalLayout() {

                if (isFirst) {
                    int[] locations = new int[2];
                    mRescan.getLocationOnScreen(locations);
                    int x = locations[0];
                    int y = locations[1];

                    if (x != 0) {
                        isFirst = false;

                        // Called for its log output; the height it returns is not used here.
                        getHomePageBottomItemHeight();
                        MyToast.Y_Offset = (int) screenHeight - y;
                        Log.d("ModaLog", "CameraCloudNScanListActivity observer mRescan Button x:"
                                + x + ",Button y:" + y + ",screenHeight:" + screenHeight + ",statusBarHeight:" + statusBarHeight);
                    }
                }
            }
        });

        mRefresh.setOnClickListener(onClickRefreshBtnListener);
        mHelp.setOnClickListener(onClickHelpBtnListener);
        mRefreshCloud.setOnClickListener(onClickRefreshCloudBtnListener);
        mAddCloud.setOnClickListener(onClickAddCloudBtnListener);
        ll_wizard.setOnClickListener(onClickWizardListener);

        hide_list_LL.setOnClickListener(onClickHideListListener);

        mBtnWizard.setOnClickListener(onClickWizardListener);


        // Lists and adapters are created once here; onResume and onPause only clear them, so the
        // adapters keep their references.
        mCameraList = new ArrayList<Camera>();
        mBitmapList = new ArrayList<Bitmap>();

        revolutionState = false;

        isKeyback = false;
        isSearch = false;
        // Starts the camera service's HTTP count from zero before any list is built.
        mCameraService.resetHttpCount();

        // CameraAdapter shares mCameraList and mBitmapList by reference, so clearing either list
        // must be followed by notifyDataSetChanged.
        mCameraAdapter = new CameraAdapter(mSmartphoneApplication, this, mCameraList, mBitmapList);
        mCameraListView.setAdapter(mCameraAdapter);
        mCameraListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The row highlight is set before the login starts, so it shows as chosen while
                // the login runs.
                mCameraAdapter.setSelectIndex(position);
                mCameraAdapter.notifyDataSetChanged();

                mCamer = mCameraList.get(position);

                // Store the IPs of all found cameras, the selected one first.
                int cnt=0;
                // Records the IPs of all found cameras with the tapped one first. Worked example:
                // with cameras A, B and C found and B tapped, CameraFound4in1 is 3 and SP_4in1IP
                // gets B, A, C, since the loop skips only the tapped object.
                ApiConstant.CameraFound4in1=mCameraList.size();
                ApiConstant.SP_4in1IP[cnt++]=mCamer.getIp();
                for (int i = 0; i < mCameraList.size(); i++) {
                    if (!mCameraList.get(i).equals(mCamer)){
                        ApiConstant.SP_4in1IP[cnt++] = mCameraList.get(i).getIp();
                    }
                }

                // Starts with an empty password; a -1 reply makes callAutoLoginCameraApi retry
                // with the password saved for this camera name, or prompt.
                callAutoLoginCameraApi(mCamer, "");
            }
        });

        //U2 AP List
        mCameraAPList = new ArrayList<CameraAP>();
        mCameraAPListTmp = new ArrayList<CameraAP>();
        // The AP adapter is built on mCameraAPList itself, and WifiReceiver also passes the list
        // to setCameraAPList after each scan.
        mCameraAPAdapter = new CameraAPAdapter(mSmartphoneApplication, this, mCameraAPList, SAVEFILE_PATH, false);
        mCameraAPListView.setAdapter(mCameraAPAdapter);
        mCameraAPListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                // Rows are read by position from mCameraAPList, so they must match what the
                // adapter currently shows.
                mCameraAP = mCameraAPList.get(position);
                // Held until the join and login flow ends; releaseWakeLock runs on the failure and
                // not-found paths, and the delayed release in onPause ends it otherwise.
                wakeLock.acquire();
                if (dialog == null) {
                    dialog = new Dialog(CameraCloudNScanListActivity.this);
                }
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                // A directly joined camera is reached at the fixed camera IP and HTTP port, named
                // after its SSID, with RTSP on port 554.
                mCamer = new Camera();
                mCamer.setIp(ApiConstant.CAMERA_IP);
                mCamer.setName(mCameraAP.getSSID());
                mCamer.setPort(ApiConstant.CAMERA_PORT);
                mCamer.setRtspPort("554");

                // Saved password and remember flag are looked up by SSID, because direct cameras
                // are saved under their name.
                gSharePreferencePassword = getCloudCameraPasswordFromSharedPreferenceByName(mCameraAP.getSSID());
                gSharePreferenceCheckedStatus4AutoLogin = getCloudCameraCheckedStatusFromSharedPreferenceByName(mCameraAP.getSSID());

                Log.d("ModaLog", "CameraCloudNScanListActivity mCameraAPListView mCamer:" + mCamer
                        + ",gSharePreferenceCheckedStatus4AutoLogin:"+ gSharePreferenceCheckedStatus4AutoLogin);

                int i;
                // Marks the network open unless its scan entry's capabilities mention WPA or WEP
                // (WPA2 already contains WPA). The loop does not stop at the first match, so with
                // duplicate SSIDs the last entry decides, and with no match the previous value
                // stays.
                for (i = 0; i < scanResult.size(); i++) {
                    if (mCameraAP.getSSID().equals(scanResult.get(i).SSID)) {
                        if (scanResult.get(i).capabilities.indexOf("WPA") > -1 ||
                                scanResult.get(i).capabilities.indexOf("WEP") > -1 ||
                                scanResult.get(i).capabilities.indexOf("WPA2") > -1) {
                            bWifiKey_OpenStatus = false;
                        } else {
                            bWifiKey_OpenStatus = true;
                        }
                        Log.i("ModaLog", "<FastStream> Debuglog: mCameraAPListView onItemClick position=" + position + " mCameraAP.getSSID()=" + mCameraAP.getSSID());
                        Log.i("ModaLog", "CameraCloudNScanListActivity mCameraAPListView onItemClick scanResult.size()=" + scanResult.size() + " i=" + i + " scanResult.get(i).SSID=" +
                                scanResult.get(i).SSID + " bWifiKey_OpenStatus=" + bWifiKey_OpenStatus + " scanResult.get(i).capabilities=" + scanResult.get(i).capabilities);
                    }
                }

                // Only camera APs continue; any other row just shows the select-camera notice.
                if (mCameraAP.getType().equals(Constants.WIFI_AP_TYPE.U2_AP)) {
                    // bStopScan keeps WifiReceiver from handling further scan results and stops
                    // rescans while this join and login run; the mode is saved so the next resume
                    // shows direct mode.
                    bStopScan = true;
                    mSmartphoneApplication.setCurrentMode("DIRECT");

                    bGotoCloudPreview = false;
                    // Row 0 is CONNECTED only when it is the network the phone is already on, as
                    // WifiReceiver puts that network first. Tapping it logs in without rejoining:
                    // with the saved password when remembered, otherwise a prompt, and an open
                    // camera asks for a new password. Tapping another row marks row 0
                    // DISCONNECTING and falls through to join the tapped AP.
                    if (mCameraAPList.get(0).getState() == Constants.WIFI_AP_STATE.CONNECTED) {
                        if (position == 0) {
                            showFinderLayout();
                                  Log.d("ModaLog", "CameraCloudNScanListActivity mCameraAPListView onItemClick  position:" + position
                                                    + ",gSharePreferenceCheckedStatus4AutoLogin:"+gSharePreferenceCheckedStatus4AutoLogin
                                                    + ", mCameraAP.getSSID():" + mCameraAP.getSSID());
                            if (!bWifiKey_OpenStatus) {
                                if (gSharePreferenceCheckedStatus4AutoLogin.equals("true")) {

                                    mSmartphoneApplication.setRememberPassSetting(true);
                                    Global_password = gSharePreferencePassword;

                                    callLoginCameraApi(mCamer, dialog, gSharePreferencePassword);
                                } else {
                                    showPassWord4OnlyLoginDialog();
                                }
                            } else {
                                mSmartphoneApplication.setRememberPassSetting(false);
                                showAddNewPassWordOnlyLoginDialog();
                            }
                            return;
                        } else {
                            mCameraAPList.get(0).setState(Constants.WIFI_AP_STATE.DISCONNECTING);
                        }
                    }
                    // Start of the connect timing reported in the CONNECTED log lines.
                    startTime = System.currentTimeMillis();
                    Log.d("ModaLog", "<ConnectWifi> Press CameraAp Start! position:" + position + ",mCameraAP.getSSID:" + mCameraAP.getSSID());
                    showFinderLayout();
                    mCameraAPAdapter.setSelectIndex(position);
                    mCameraAPAdapter.notifyDataSetChanged();
                    // isConnectByApp makes the CONNECTED broadcast start the login, and
                    // bWiFiConnectionTimeout is cleared so that broadcast is not swallowed.
                    isConnectByApp = true;
                    bWiFiConnectionTimeout = false;
                    timeStartConnect = System.currentTimeMillis();

                    // Secured AP: join at once with the remembered password, otherwise ask for it.
                    // Open AP: ask for a new password to set on the camera, and join without a
                    // key.
                    if (!bWifiKey_OpenStatus) {

                        Log.d("ModaLog", "CameraCloudNScanListActivity mCameraAPListView onItemClick  position:" + position
                                + ",gSharePreferenceCheckedStatus4AutoLogin:"+gSharePreferenceCheckedStatus4AutoLogin
                                + ", mCameraAP.getSSID():" + mCameraAP.getSSID());
                        if (gSharePreferenceCheckedStatus4AutoLogin.equals("true")) {

                            mSmartphoneApplication.setRememberPassSetting(true);
                            Global_password = gSharePreferencePassword;

                            connectCameraAP(mCameraAP.getSSID(), Global_password);
                        } else {
                            showPassWord4ConnectWifi_LoginDialog();
                        }
                    } else {
                        mSmartphoneApplication.setRememberPassSetting(false);
                        showAddNewPassWord4WifiLoginDialog();

                    }

                } else {
                    showSelectU2APDialog();
                }
            }
        });

        ViewTreeObserver vtoDirectMode = mDirectMode.getViewTreeObserver();
        // On the first draw, records the direct-mode button's bottom edge measured below the
        // status bar. Example: button top at 300 in the window, height 120, status bar 75 gives
        // 345. The password dialogs read it through getHomePageTopItemHeight.
        vtoDirectMode.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            boolean isFirst = true;

            @Override
            public boolean onPreDraw() {
                if (isFirst) {
                    isFirst = false;
                    int height = mDirectMode.getMeasuredHeight();

                    int[] locWindow = new int[2];
                    mDirectMode.getLocationInWindow(locWindow);

                    Rect frame = new Rect();
                    getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
                    // The top of the visible display frame equals the status bar height while the
                    // window is not full screen.
                    statusBarHeight = frame.top;

                    bottomOfDirectBtnPos = (locWindow[1] + height) - statusBarHeight;
                    Log.d("ModaLog", "CameraCloudNScanListActivity bottomOfDirectBtnPos:" + bottomOfDirectBtnPos
                            + ",statusBarHeight:" + statusBarHeight + ",height:" + height + ",locWindow[1]:" + locWindow[1]);
                }
                return true;
            }
        });

        //cloudcamera
        mCloudCameraList = new ArrayList<CloudCamera>();
        mCloudCameraListTmp = new ArrayList<CloudCamera>();
        mCloudCameraListTmp2 = new ArrayList<CloudCamera>();
        mCloudCameraAdapter = new CloudCameraAdapter(mSmartphoneApplication, this, mCloudCameraList, SAVEFILE_PATH);
        mCloudCameraListView.setAdapter(mCloudCameraAdapter);
        // Cloud row taps act by the row's status: ADD opens the add screen, ONLINE connects,
        // OFFLINE and UNKNOWN only show a toast, and SEARCHING is ignored.
        mCloudCameraListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mCloudCamera = mCloudCameraList.get(position);
                if (mSmartphoneApplication.getIsDebug()) {
                    MyToast.makeText(getApplicationContext(), "DEBUG- Id:" + mCloudCamera.getID() + ", Name:" + mCloudCamera.getName() + ", Status:" + mCloudCamera.getStatus(), Toast.LENGTH_SHORT).show();
                }
                // The trailing ADD row is the entry point for pairing a new cloud camera.
                if (mCloudCamera.getStatus() == Constants.CLOUD_CAMERA_STATUS.ADD) {
                    toAddCloudCameraHandle();
                } else if (mCloudCamera.getStatus() == Constants.CLOUD_CAMERA_STATUS.ONLINE) {
                    // Cloud cameras are saved under their ID, so the remember flag is looked up by
                    // ID here rather than by name.
                    gSharePreferenceCheckedStatus4AutoLogin = getCloudCameraCheckedStatusFromSharedPreferenceByID(mCloudCamera.getID());
                    wakeLock.acquire();
                    // Status polling stops before the connect so its list updates don't replace
                    // rows while the connect runs; bGotoCloudPreview routes later failures to a
                    // cloud refresh.
                    bCheckCloudCameraStatus = false;
                    if (statusThread != null) {
                        statusRunnable.setBreakThread(true);
                        statusThread.interrupt();//中止線程
                        statusThread = null;
                    }
                    bGotoCloudPreview = true;
                    mSmartphoneApplication.setCurrentMode("CLOUD");

                    showFinderLayout();

                    // Remembered: connect with the password saved for this ID. Otherwise ask, and
                    // the dialog passes the answer to goATCCloudConnect for this position.
                    if (gSharePreferenceCheckedStatus4AutoLogin.equals("true")) {
                        mSmartphoneApplication.setRememberPassSetting(true);
                        goATCCloudConnect(position, getCloudCameraPasswordFromSharedPreferenceByID(mCloudCamera.getID()));
                    } else {
                        showPassWord4ConnectCloudLoginDialog(position);
                    }
                } else if (mCloudCamera.getStatus() == Constants.CLOUD_CAMERA_STATUS.OFFLINE) {
                    // Offline cameras are reported only; no connect is tried.
                    MyToast.makeText(getApplicationContext(), getString(R.string.ID_CameraOffline),
                            Toast.LENGTH_SHORT).show();
                } else if (mCloudCamera.getStatus() == Constants.CLOUD_CAMERA_STATUS.UNKNOWN) {
                    // UNKNOWN rows come from a failed sign-in, so the tap reports lost internet
                    // instead of trying.
                    MyToast.makeText(getApplicationContext(), getString(R.string.ID_MobileLostInternet), Toast.LENGTH_SHORT).show();
                } else if (mCloudCamera.getStatus() == Constants.CLOUD_CAMERA_STATUS.SEARCHING) {

                }
            }
        });

        // Walks up from the logo to the root view before the empty setup call.
        setupUIforShowWizardButton(CameraCloudNScanListActivity.this.getOldestParent(imgLogo));

    }

    /**
     * Runs on the background thread of goCheckMobileCountry. It picks the country from a GPS
     * geocode, then a network-location geocode, then the network country ISO, and returns null
     * when none is found. The country fields are not cleared here, so values from an earlier call
     * still take part in the choice.
     */
    String GetMobileCountry() {
        String country = null;

        // Locale and SIM country are read and logged but never chosen.
        countrySetting = Locale.getDefault().getCountry();
        Log.d("ModaLog", "1. Locale get default country: " + countrySetting);

        TelephonyManager teleMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (teleMgr != null) {
            countryTelephony = teleMgr.getNetworkCountryIso();
            // The CDMA case is only logged; the network country is kept either way.
            if (teleMgr.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {    //not in cdma network
                Log.d("ModaLog", "2. TeleMgr get network country: " + countryTelephony);
            } else {
                Log.d("ModaLog", "2. TeleMgr get network country: " + countryTelephony + ", but phone type is CDMA...");
            }

            countrySim = teleMgr.getSimCountryIso();
            Log.d("ModaLog", "3. TeleMgr get sim country: " + countrySim);
        }

        //For GPS location
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        //Obtaining the location provider
        Criteria criteria = new Criteria();
        // These criteria only test that some provider exists; the lookups below query the GPS and
        // network providers by name.
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setCostAllowed(true);
        criteria.setPowerRequirement(Criteria.NO_REQUIREMENT);

        // With no provider at all, location is skipped and only the telephony country can be
        // returned.
        String bestProvider = lm.getBestProvider(criteria, false);
        if (bestProvider == null) {
            Log.d("ModaLog", "Best provider Not found");
        } else {
            List<Address> user = null;
            // Only a cached GPS fix is used; no GPS update is requested.
            if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                Location location_gps = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (location_gps != null) {
                    Log.d("ModaLog", "   LctMgr GPS location: " + location_gps.getLatitude() + ", " + location_gps.getLongitude());

                    Geocoder geocoder = new Geocoder(this);
                    try {
                        // Asks for at most one address; its country code is an ISO alpha-2 string
                        // such as "TW". Geocoder errors are logged and leave the GPS country as it
                        // was.
                        user = geocoder.getFromLocation(location_gps.getLatitude(), location_gps.getLongitude(), 1);
                        if (user.size() > 0) {
                            double lat = user.get(0).getLatitude();
                            double lng = user.get(0).getLongitude();
                            System.out.println(" DDD lat: " + lat + ",  longitude: " + lng);
                            countryGPS = user.get(0).getCountryCode();
                            Log.d("ModaLog", "4. LctMgr GPS last known location country: " + countryGPS);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            if (lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                Location location_network = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                // With no cached network fix, one update is requested on the main looper and the
                // cache is read again right away; the listener itself only logs.
                if (location_network == null) {
                    LocationListener locationListener = new LocationListener() {
                        public void onLocationChanged(Location location) {
                            if (location != null) {
                                Log.e("Map", "Location changed : Lat: " + location.getLatitude() + " Lng: " + location.getLongitude());
                            }
                        }

                        public void onProviderDisabled(String provider) {}

                        public void onProviderEnabled(String provider) {}

                        public void onStatusChanged(String provider, int status, Bundle extras) {}
                    };

                    lm.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, locationListener, Looper.getMainLooper());
                    location_network = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }
                if (location_network != null) {
                    Log.d("ModaLog", "   LctMgr Network location: " + location_network.getLatitude() + ", " + location_network.getLongitude());
                    // The network fix is geocoded only when an active connection exists.
                    if (checkInternetConnection()) {

                        Geocoder geocoder = new Geocoder(this);
                        try {
                            user = geocoder.getFromLocation(location_network.getLatitude(), location_network.getLongitude(), 1);
                            if (user.size() > 0) {
                                double lat = user.get(0).getLatitude();
                                double lng = user.get(0).getLongitude();
                                System.out.println(" DDD lat: " + lat + ",  longitude: " + lng);
                                countryNetwork = user.get(0).getCountryCode();
                                Log.d("ModaLog", "5. LctMgr Network last known location country: " + countryNetwork);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        // Example: GPS null, network "DE", telephony "fr" returns "DE"; only when both geocodes
        // are null does the telephony value win.
        if (countryGPS != null) {
            country = countryGPS;
        } else if (countryNetwork != null) {
            country = countryNetwork;
        } else if (countryTelephony != null) {
            country = countryTelephony;
        }
        Log.d("ModaLog", "Get country: [" + countryGPS + "], [" + countryNetwork + "], [" + countryTelephony + "]");

        return country;
    }

    /**
     * Request code 100 is the add-cloud-camera screen; returning from it makes onResume show the
     * cloud layout unless the application's saved mode overrides it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            initLayout = "CLOUD";
        }
    }

    /**
     * Restarts both discovery paths from empty lists on every resume and then picks a layout. The
     * receiver registered here is removed in onPause, keeping the two paired.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void onResume() {
        super.onResume();
        Log.d("ModaLog", "CameraCloudNScanListActivity onResume, OS:" + Build.VERSION.RELEASE + ", isOSVerICSorHigher:" + SmartphoneUtil.isOSVerICSorHigher());

        // The country lookup runs 100 ms after each resume through message 999, which clears the
        // previous frequency first.
        setTimerTask(999, 100);
        // Per-resume resets: the next dialog records its position again and the wrong-key count
        // starts over.
        bFirstGetDialogLocation = false;
        WifiKeyErrorStatusCount = 0;

        // Push registration runs on every resume and registers the DISPLAY_MESSAGE receiver that
        // onPause removes.
        handleGCM();
        // Every list is emptied and its adapter notified, so the screen rebuilds from a fresh scan
        // and cloud refresh.
        mCameraAPList.clear();
        mCameraAPAdapter.notifyDataSetChanged();
        mCloudCameraList.clear();
        mCloudCameraAdapter.notifyDataSetChanged();
        cancelCameraThum = false;
        isSearch = false;
        mCameraList.clear();
        // CameraService's own list is cleared too, since dealWithReceiver reloads mCameraList from
        // it.
        mCameraService.clearCameraList();
        mCameraAdapter.notifyDataSetChanged();

        // m_Scanning makes showDirectLayout show the scanner until the first handled scan result
        // clears it.
        m_Scanning = true;
        mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (wakeLock == null) {    //reuse a previously created wakeLock
            // FULL_WAKE_LOCK keeps the screen fully on while it is held.
            wakeLock = mPowerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, this.getClass().getCanonicalName());
        }
        // Non-counted, so one release ends it regardless of repeated acquire calls from row taps.
        wakeLock.setReferenceCounted(false);

        //		Register wifi Scan result receiver
        IntentFilter intentFilter = new IntentFilter();
        // Scan results drive the AP list, network state changes the join-then-login step, and
        // supplicant changes the wrong-key detection.
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        registerReceiver(receiverWifi, intentFilter);

        //Start Scan
        if (wifiManager.isWifiEnabled()) {
            bStopScan = false;
            timeStartScan = System.currentTimeMillis();
            wifiManager.startScan();
            isScanByApp = true;
            // Message 3 fires after 20 s unless scan results arrive first and cancel it.
            setTimerTask(3, 20000);

            Log.i("ModaLog", "wifiManger isWifiEnabled: " + wifiManager.isWifiEnabled() + ", isScanByApp: " + isScanByApp);
        }

        iconCnt = 0;
        // The cloud list refreshes on every resume; the call returns at once if a refresh is still
        // running.
        goRefreshATCCloudCameraStatus();
        isClickingRefresh = false;
        mSmartphoneApplication.saveFirmwareEventTrigger(true);

        Log.d("ModaLog", "CameraCloudNScanListActivity onResume mSmartphoneApplication.getCurrentMode():" + mSmartphoneApplication.getCurrentMode());
        // The application's saved mode wins over initLayout, so once a mode has been used the
        // first-run layout does not return.
        if (mSmartphoneApplication.getCurrentMode() != null) {
            if (mSmartphoneApplication.getCurrentMode().equals("DIRECT")) {
                initLayout = "DIRECT";
            } else {
                initLayout = "CLOUD";
            }
        }

        if (initLayout.equals("INIT")) {
            showInitLayout();
        } else if (initLayout.equals("CLOUD")) {
            showCloudLayout();
        } else if (initLayout.equals("DIRECT")) {
            showDirectLayout();
        }

    }

    /**
     * Stops scanning, polling and every tracked task, releases bitmaps and lists, and unregisters
     * both receivers. The cloud link is kept with its listeners detached, so the next refresh can
     * reuse it without signing in again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Log.i("ModaLog", "CameraCloudNScanListActivity onPause()");

        // bStopScan stops the rescan timer tasks and makes WifiReceiver ignore late results; the
        // receiver registered in onResume is removed here to keep the pair balanced.
        bStopScan = true;    //Stop Scan
        unregisterReceiver(receiverWifi);    //Unregister receiverWifi

        // These application flags are set on every pause, including the one caused by opening a
        // preview.
        mSmartphoneApplication.setFromCameraScanList2Preview(true);
        mSmartphoneApplication.setFirst2QuadView(true);
        mSmartphoneApplication.setQuadViewCameraList(null);

        // Polling stops before the tasks are cancelled, so the status thread does not post message
        // 100 to a paused screen.
        bCheckCloudCameraStatus = false;
        if (timerRefresh != null) {
            timerRefresh.cancel();
            timerRefresh = null;
        }

        if (statusThread != null) {
            statusRunnable.setBreakThread(true);
            statusThread.interrupt();
            statusThread = null;
        }

        // Stops the icon loop in callGetCameraIconApi on its next pass.
        cancelCameraThum = true;

        if (mGotoPageViewTask != null) {
            mGotoPageViewTask.cancel(true);
            mGotoPageViewTask = null;
        }

        if (mCheckMobileCountryTask != null) {
            mCheckMobileCountryTask.cancel(true);
            mCheckMobileCountryTask = null;
        }

        if (mLoginCameraTask != null) {
            mLoginCameraTask.cancel(true);
            mLoginCameraTask = null;
        }

        if (mAutoLoginCameraTask != null) {
            mAutoLoginCameraTask.cancel(true);
            mAutoLoginCameraTask = null;
        }

        if (mGetCameraIconTask != null) {
            mGetCameraIconTask.cancel(true);
            mGetCameraIconTask = null;
        }

        if (mRefreshCloudCameraStatusTask != null) {
            mRefreshCloudCameraStatusTask.cancel(true);
            mRefreshCloudCameraStatusTask = null;
        }

        // bCheckingCloudCamera is cleared here as well, since the cancelled task's handlers may
        // not run before the next resume tries to start a refresh.
        if (mRefreshATCCloudCameraStatusTask != null) {
            mRefreshATCCloudCameraStatusTask.cancel(true);
            mRefreshATCCloudCameraStatusTask = null;
            bCheckingCloudCamera = false;
        }
        // Listeners are detached but the link itself stays alive, kept by the application for the
        // next refresh.
        if (m_CameraComm != null) {
            m_CameraComm.setEventListener(null);
            m_CameraComm.setMessageLogListener(null);
        }

        if (mATCCloudConnectTask != null) {
            mATCCloudConnectTask.cancel(true);
            mATCCloudConnectTask = null;
        }

        if (mATCCloudDeleteTask != null) {
            mATCCloudDeleteTask.cancel(true);
            mATCCloudDeleteTask = null;
        }

        if (dialog != null) {
            dialog.dismiss();
        }

        ItemUtil.closeDialog();
        if (mCheckCameraStatue != null) {
            mCheckCameraStatue.cancel(true);
            mCheckCameraStatue = null;
        }

        // Each bitmap not already recycled is recycled before the list is cleared, so adapters
        // must not draw them after this point.
        for (int i = 0; i < mBitmapList.size(); ++i) {
            if (mBitmapList.get(i) != null && !mBitmapList.get(i).isRecycled()) {
                mBitmapList.get(i).recycle();
            }
        }
        mBitmapList.clear();
        mCameraService.clearCameraList();

        // The AP list is cleared so the next resume starts from a fresh scan rather than stale
        // rows.
        mCameraAPList.clear();
        mCameraAPAdapter.notifyDataSetChanged();

        // The wake lock is released one second later rather than at once.
        myHandlerReleaseWakeLock.postDelayed(mReleaseWakeLockRunnable, 1000);

        // Unregistering an unregistered receiver throws, hence the flag set in handleGCM.
        if (bReceiverRegistered) {
            unregisterReceiver(mHandleMessageReceiver);
        }

        // Uses the context stored by handleGCM on this resume.
        GCMRegistrar.onDestroy(mContext);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Waits 6 s in the background and then only logs when the LAN list is still empty; DoRescan
     * and the scan-timeout message cancel it.
     */
    private void callGotoPageView() {
        mGotoPageViewTask = new SmartPhoneAsyncTask<Void, Void, Void>(this, false) {

            @Override
            protected Void doInBackground(Void params) throws ConnectionException, ResponseException, InvalidNetworkException {
                try {
                    Thread.sleep(6 * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                return params;
            }

            @Override
            protected void doOnSuccess(Void result) {
                if (mCameraList.size() == 0) {
                    Log.i("CameraCloudNScanListActivity", "mCameraList");
                }
            }
        };

        mGotoPageViewTask.execute(new Void[0]);
    }

    /**
     * In direct mode, swaps the finding panel for the not-found panel; the wake lock taken when an
     * AP row was tapped is released because no login will follow.
     */
    public void toNotFoundCameraHandle() {
        if (mDirectMode.isChecked()) {
            cameraFinding_layout.setVisibility(View.GONE);
            cameraNotFound_layout.setVisibility(View.VISIBLE);
            Log.i("ModaLog", "CameraCloudNScanListActivity: toNotFoundCameraHandle mDirectMode.isChecked():" + mDirectMode.isChecked());
            releaseWakeLock();
        }
    }

    /**
     * Cloud counterpart of toNotFoundCameraHandle; it leaves the wake lock alone.
     */
    public void toNotFoundCloudCameraHandle() {
        if (mCloudMode.isChecked()) {
            cameraFinding_layout.setVisibility(View.GONE);
            cameraNotFound_layout.setVisibility(View.VISIBLE);
        }
    }

    //	Look up the power frequency for the phone's current country
    public void goCheckMobileCountry() {

        // Geocoding and location lookups run in doInBackground. The task's only effect is
        // mPowerFrequencyInMobileLocale, which the direct login tasks read later; doOnSuccess does
        // nothing.
        mCheckMobileCountryTask = new SmartPhoneAsyncTask<Void, Void, Object>(CameraCloudNScanListActivity.this, false, false) {

            @Override
            protected Object doInBackground(final Void params) throws ConnectionException, ResponseException, InvalidNetworkException {
                String country = GetMobileCountry();
                CountryCode cc = null;
                if (country != null && country.length() > 0) {
                    cc = CountryCode.getCountryCodeA2(country.toUpperCase());    //transfer to upper case for get data
                    if (cc != null) {
                        // Example: a lookup for "de" is upper-cased to "DE", and the table's
                        // frequency for that country gets "HZ" appended; an unknown country leaves
                        // the field null.
                        mPowerFrequencyInMobileLocale = cc.getCountryPF() + "HZ";
                    }
                }
                Log.d("ModaLog", "CameraCloudNScanListActivity onResume, country:" + country + ", cc:" + cc + ", PF:" + mPowerFrequencyInMobileLocale);
                return params;
            }

            @Override
            protected boolean handleException(final Exception ex) {
                return super.handleException(ex);
            }

            @Override
            protected void doOnSuccess(final Object result) {
            }
        };
        mCheckMobileCountryTask.execute(new Void[0]);
    }


    /**
     * Logs in with a typed or saved password; used by the password dialogs, the AP tap on the
     * current network and the CONNECTED broadcast. On OK it fills SmartphoneApplication, saves the
     * camera to the cloud preference list and, for direct cameras, pushes TVSystem, language and
     * time before doOnSuccess opens the preview.
     */
    public void callLoginCameraApi(final Camera camera, final Dialog dialog, final String password)
    {
    		mLoginCameraTask = new SmartPhoneAsyncTask<Void,Void,Object>(this,false,false)
            {
                @Override
                protected Object doInBackground(Void params)
                throws ConnectionException, ResponseException, InvalidNetworkException
                {
                	Log.d("ModaLog", "CameraCloudNScanListActivity callLoginCameraApi doInBackground camera:"+String.valueOf(camera));

		            // Both branches currently log in over the H264 path
		            if (getAvaiProceNumInfo() < 2
		    		        && (getCpuProcessorNumInfo() < 1)
		    		        && (getCpuBogoMIPSInfo() < 1000))
		    	    {
		    	    	bH264Path = true;
		    	        mLoginResponse = mCameraService.loginCamera(camera, password, bH264Path);
		    	    }
		    	    else
		    	    {
		    	    	bH264Path = true;  	
		    	        mLoginResponse = mCameraService.loginCamera(camera, password, bH264Path);
		    	    }
                	
                	// An empty session is returned, not thrown, as an error object with code -10,
                	// so it reaches doOnSuccess as the task result.
                	if(mLoginResponse.getSession().equals("")){ 
                        ErrorResponse ErrResponse = new ErrorResponse();
                        ErrResponse.setErrorCode("-10");
                        return new ResponseException(ErrResponse);
                	}                	

                	// Only an OK status fills the application; any other status falls through and
                	// doOnSuccess reports the failure.
                	if(mLoginResponse.getResultStatus().equals("OK")){                    
                		camera.setMode(mLoginResponse.getMode());
                		// Save camera info
    		            if(mLoginResponse.getFwVer() != null && mLoginResponse.getModel() !=  null){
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
    		      
    		            Log.i("ModaLog", "CameraInfo AvailableProcessors >>> " +getAvaiProceNumInfo());
    		            Log.i("ModaLog", "CameraInfo processornum >>> " + getCpuProcessorNumInfo());
    		            Log.i("ModaLog", "CameraInfo CpuBogoMIPS >>> " + getCpuBogoMIPSInfo());
    		            Log.i("ModaLog", "CameraInfo H264Path >>> " + mSmartphoneApplication.getH264Path());    		           
    		            Log.i("ModaLog", "CameraInfo camera.getMode() >>> " + camera.getMode());
    		            Log.i("ModaLog", "CameraInfo Android Os.SDK_INT>>> " + Build.VERSION.SDK_INT);
    		            Log.i("ModaLog", "CameraInfo Android Os.RELEASE>>> " + Build.VERSION.RELEASE);
    		            
                        // The camera passed in becomes the application's current camera, and its
                        // MAC and name are overwritten with the values just stored from the
                        // response.
                        mSmartphoneApplication.setCamera(camera);
                        mSmartphoneApplication.getCamera().setMac(mSmartphoneApplication.getMAC());
                        mSmartphoneApplication.getCamera().setName(mSmartphoneApplication.getCameraName());
                        mSmartphoneApplication.setSessionKey(mLoginResponse.getSession());
                        mSmartphoneApplication.setCameraPassword(password);

                        // mCamer keeps the scanned name when the response has no camera name, so
                        // an empty name never replaces the SSID.
                        mCamer.setMac(mSmartphoneApplication.getMAC());
                        if (mSmartphoneApplication.getCameraName() != null && mSmartphoneApplication.getCameraName().length()>0)
                        {
                            mCamer.setName(mSmartphoneApplication.getCameraName());
                        }
                        Log.d("ModaLog", "CameraCloudNScanListActivity callLoginCameraApi mCamer.getName():" + mCamer.getName() + ",getRememberPassSetting:" + mSmartphoneApplication.getRememberPassSetting());
                        // Direct cameras are saved in the same preference list as cloud cameras,
                        // keyed by camera ID with the project prefix stripped, together with the
                        // current remember flag.
                        SaveCloudCameraToSharedPreference(mSmartphoneApplication.getCameraID(),mCamer.getName(), password, String.valueOf(mSmartphoneApplication.getRememberPassSetting()));
                        
                        // Camera settings are pushed only on the direct path; cloud logins skip
                        // them.
                        if(!bGotoCloudPreview){
                            // Set TV system first
                            if (mPowerFrequencyInMobileLocale != null)
                            {
            		        	String strXML  = ""; 
            		        	strXML += CecString.makeXmlElement("TVSystem", mPowerFrequencyInMobileLocale);
            		        	Log.i("ModaLog", "After Login, set TV system: " + strXML);
            		        	mBaseResponse = mCameraService.setCameraGeneralSetup(strXML); 	
                            }                     
                            
                            // Language and time go after TVSystem; exceptions declared by these
                            // calls propagate out of doInBackground even though the login itself
                            // succeeded.
                            setMobileSettingToCamera();

                        }
                	}

                	return mLoginResponse;
                }   
                
                @Override
                protected boolean handleException(Exception ex)
                {
                    boolean result = false;
                    Log.e("ModaLog", "CameraCloudNScanListActivity callLoginCameraApi Exception ex:" + ex);
                    // -1 offers the remember-password prompt after the alert, and -9 (camera
                    // occupied) offers a refresh or rescan. Other ResponseException codes return
                    // false with nothing shown; any other exception refreshes or rescans and then
                    // uses the default handling.
                    if(ex instanceof ResponseException)
                    {
                        if(dialog!=null){
                            dialog.cancel();
                        }
                        // The dialog that started this login is cancelled before any alert, so the
                        // alert is not stacked on it.
                        String errorCode = ((ResponseException) ex).getErrorResponse().getErrorCode();
                        
                        if(errorCode.equals("-1")){
                            //Incorrect Password
                            ItemUtil.showAlert(CameraCloudNScanListActivity.this, getString(R.string.ID_IncorrectPassword), new View.OnClickListener() {
                                @Override
                                public void onClick(View v)
                                {
                                    showPassWord4OnlyLoginDialog();
                                }
                            });
                        	
                        }
                        else if(errorCode.equals("-9")){
                            //Camera occupied
                            ItemUtil.showAlert(CameraCloudNScanListActivity.this, getString(R.string.ID_CameraOccupied), new View.OnClickListener() {
                                @Override
                                public void onClick(View v)
                                {
                                    DoRefreshCloudOrRescanDirect();
                                }
                            });
                        }
                    }
                    else
                    {
                        Log.e("ModaLog", "CameraCloudNScanListActivity: callLoginCameraApi ex:" + ex);
                        DoRefreshCloudOrRescanDirect();
                        result = super.handleException(ex);
                    }
                    return result;
                }
                
                @Override
                protected void doOnSuccess(Object result)
                {                    
                	Log.d("ModaLog", "CameraCloudNScanListActivity callLoginCameraApi doOnSuccess result:"+result+",camera:"+String.valueOf(camera));

                    // On OK the password is stored under the camera name only when it differs from
                    // the stored one, which avoids a write per login.
                    if(((LoginResponse)result).getResultStatus().equals("OK")){
                            // Update password of camera in list
                                if(dialog!=null){
                                    dialog.cancel();
                                }
                                // The name comes from the application, which holds the name from
                                // the login response.
                                String Cameraname=mSmartphoneApplication.getCameraName();
                                if(!mSmartphoneApplication.getCameraPassword(Cameraname).equals(password)){
                                    mSmartphoneApplication.saveCameraPassword(password,Cameraname);
                                }
                        // LAN discovery results are cleared before leaving for a preview.
                        mCameraService.clearCameraList();
                        // bGotoCloudPreview is cleared before leaving, so a later failure on this
                        // screen does not take the cloud path by mistake.
                        if(bGotoCloudPreview){
                        	bGotoCloudPreview = false;
                        	toPreviewATCCloudHandle();
                        }else
                        {
                            toPreviewHandle(); 
                        }

                    }
                    else
                    {
                    	// A non-OK status reports failure and recovers by mode.
                    	MyToast.makeText(CameraCloudNScanListActivity.this, getString(R.string.ID_ConnectCameraFail), Toast.LENGTH_SHORT).show();
                    	DoRefreshCloudOrRescanDirect();
                    }
                }
                
                @Override
                protected void onPostExecute(Object result)
                {
                    super.onPostExecute(result);
                    // Network-level failures also trigger recovery here, after the base class has
                    // handled the result.
                    if (result instanceof InvalidNetworkException
                        || result instanceof ConnectionException)
                    {
                    	DoRefreshCloudOrRescanDirect();
                    }
                }
            };
            
            mLoginCameraTask.execute();
    }
	
	// Logs in to the camera in the background, stores the session and camera details,
	// and handles the login error cases by retrying, prompting or refreshing.
	public void callAutoLoginCameraApi(final Camera camera, final String password) {
		
		mAutoLoginCameraTask = new SmartPhoneAsyncTask<Void, Void, Object>(this, false, false) {
			@Override
			protected Object doInBackground(Void parameter) throws ConnectionException, ResponseException, InvalidNetworkException {
				if (getAvaiProceNumInfo() < 2 && getCpuProcessorNumInfo() < 1 && getCpuBogoMIPSInfo() < 1000) {
					bH264Path = true;
					mLoginResponse = mCameraService.loginCamera(camera, password, bH264Path);
				} else {
					bH264Path = true;
					mLoginResponse = mCameraService.loginCamera(camera, password, bH264Path);
				}
					
				// As in callLoginCameraApi, an empty session becomes a returned error object with
				// code -10 rather than a thrown exception.
				if(mLoginResponse.getSession().equals(""))
				{
					ErrorResponse errorResponse = new ErrorResponse();
					errorResponse.setErrorCode("-10");
					return new ResponseException(errorResponse);
				}
				else
				{
					// Same field copying as callLoginCameraApi, but the log lines mask the
					// password and session.
					if (mLoginResponse.getResultStatus().equals("OK")) {
						camera.setMode(mLoginResponse.getMode());
						if(mLoginResponse.getFwVer() != null && mLoginResponse.getModel() != null)
						{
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
						Log.i("ModaLog", "CameraInfo LoginCamera password >>> " + "***");
						Log.i("ModaLog", "CameraInfo LoginCamera Session >>> " + "***");
						Log.i("ModaLog", "CameraInfo camera.getMode() >>> " + camera.getMode());
						Log.i("ModaLog", "CameraInfo Android Os.SDK_INT>>> " + Build.VERSION.SDK_INT);
						Log.i("ModaLog", "CameraInfo Android Os.RELEASE>>> " + Build.VERSION.RELEASE);

						mSmartphoneApplication.setCamera(camera);
						mSmartphoneApplication.getCamera().setMac(mSmartphoneApplication.getMAC());
						mSmartphoneApplication.getCamera().setName(mSmartphoneApplication.getCameraName());
						mSmartphoneApplication.setSessionKey(mLoginResponse.getSession());
						mSmartphoneApplication.setCameraPassword(password);
						
						mCamer.setMac(mSmartphoneApplication.getMAC());
						if(mSmartphoneApplication.getCameraName()!=null && mSmartphoneApplication.getCameraName().length()>0)
							mCamer.setName(mSmartphoneApplication.getCameraName());
						
						// Saved with the password used for this attempt, which is empty on the
						// first try and the saved one on a retry.
						CameraCloudNScanListActivity.this.SaveCloudCameraToSharedPreference( mSmartphoneApplication.getCameraID(), 
								   mCamer.getName(), 
								   password, 
								   String.valueOf(mSmartphoneApplication.getRememberPassSetting()) );
						
						// The cloud path only logs; camera settings are pushed only for direct
						// cameras.
						if (bGotoCloudPreview) {
							Log.i("ModaLog", "bGotoCloudPreview:" + bGotoCloudPreview);
						} else {
							// TVSystem is sent only when the country lookup found a frequency.
							if (mPowerFrequencyInMobileLocale != null) {
								//Send the mobile locale's power frequency to the camera as its TV system
								String xml = "";
								xml += CecString.makeXmlElement("TVSystem", mPowerFrequencyInMobileLocale);
								Log.i("ModaLog", "After Login, set TV system: " + xml);
								mBaseResponse = mCameraService.setCameraGeneralSetup(xml);
								Log.i("ModaLog", "After set TV system");
							}
							
							setMobileSettingToCamera();
						}
					} 
				}
				return mLoginResponse;
			}
			@Override
			protected boolean handleException(Exception e) {
				// -1 with an empty password retries once with the password saved for this camera;
				// -9, -10 and -15 each have their own handling, and non-ResponseException failures
				// recover by mode. Codes other than these reach the default handling.
				if (e instanceof ResponseException) {
					ResponseException responseException = (ResponseException) e;
		    		
					String errorCode = responseException.getErrorResponse().getErrorCode();
					Log.d("ModaLog", "Debuglog: callAutoLoginCameraApi ResponseException ex:" + e);
					if (errorCode.equals("-1")) {
						if (password.equals("")) {
							/* Read saved password from preferences for retry */
							String strSavedPwd = "";
							// In cloud mode the saved password is found by cloud ID, otherwise by
							// camera name, matching how each path saved it.
							if (bGotoCloudPreview) 	strSavedPwd = getCloudCameraPasswordFromSharedPreferenceByID(mCloudCamera.getID());
							else 					strSavedPwd = getCloudCameraPasswordFromSharedPreferenceByName(camera.getName());
				    		// The retry starts a new task with a non-empty password, so a second
				    		// -1 opens the dialog instead of retrying again; with nothing saved
				    		// the dialog opens at once.
				    		if (!strSavedPwd.equals("")) {
				    			callAutoLoginCameraApi(camera, strSavedPwd);
				    		} else
				    			showPassWordDialog();
						} else {
							showPassWordDialog();
						}
						return false;
					}
					else if (errorCode.equals("-9")) {			
						ItemUtil.showAlert(CameraCloudNScanListActivity.this, getString(R.string.ID_CameraOccupied), new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								DoRefreshCloudOrRescanDirect();
							}
						});
						return false;
					}
					else if (errorCode.equals("-10")) { //Getting in recording
						// -10 retries after 1.5 s up to three times. Example: reloginCnt becomes
						// 1, 2 and 3 with a retry each; the fourth -10 makes it 4, resets it to 0
						// and shows the in-recording alert with no retry.
						boolean tryLogin = true;
						reloginCnt++;
						if (reloginCnt > 3) {
							tryLogin = false;
							reloginCnt = 0;
							ItemUtil.showAlert(CameraCloudNScanListActivity.this, getString(R.string.ID_InRecording), new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									DoRefreshCloudOrRescanDirect();
								}
							});
							
						} 
						
						if (tryLogin) {
							try {
								Thread.sleep(1500);
							} catch (InterruptedException e1) {
								e1.printStackTrace();
							}
							
							Log.i("ModaLog", "callAutoLoginCameraApi get -10, retry: " + reloginCnt);
							callAutoLoginCameraApi(camera, password);
						}
						return false;
					}
					else if (errorCode.equals("-15")) {
						// -15 shows the emergency notice; its button recovers by mode.
						ItemUtil.showAlert(CameraCloudNScanListActivity.this, getString(R.string.ID_CameraInEmergency), new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								DoRefreshCloudOrRescanDirect();
							}
						});
						return false;
					}
				} else {
					// Any other exception recovers by mode before the default handling runs.
					Log.e("ModaLog", "CameraCloudNScanListActivity: callAutoLoginCameraApi ex:" + e);
					DoRefreshCloudOrRescanDirect();
				}
				return super.handleException(e);
			}
			@Override
			protected void doOnSuccess(Object result) {
				// Each success ends a -10 retry run, so the next run counts from zero.
				reloginCnt = 0;
				LoginResponse loginResponse = (LoginResponse) result;
				if (loginResponse.getResultStatus().equals("OK")) {
					String CameraNmae = mSmartphoneApplication.getCameraName();
					// An auto login clears the password stored under the camera name by saving an
					// empty string.
					mSmartphoneApplication.saveCameraPassword("", CameraNmae);
					mCameraService.clearCameraList();

					// bGotoCloudPreview is cleared before leaving so it cannot steer a later
					// failure.
					if (bGotoCloudPreview) {
						bGotoCloudPreview = false;
						toPreviewATCCloudHandle();
					} else {
						toPreviewHandle();
					}
				}else {
					// A non-OK status falls back to asking for a password.
					showPassWordDialog();
				}
			}
		};
		mAutoLoginCameraTask.execute();
	}
	
	/**
	 * Login for a camera with no password set: logs in with an empty password, pushes TVSystem and
	 * the time on the direct path, and on success hands Global_password, typed in a new-password
	 * dialog, to goSetAndSaveCameraPassword to set on the camera.
	 */
	public void call4NoPassAutoLoginCameraApi(final Camera camera, final String password) {
		mAutoLoginCameraTask = (SmartPhoneAsyncTask<Void, Void, Object>) new SmartPhoneAsyncTask<Void, Void, Object>(this, false, false) {
			@Override
			protected Object doInBackground(Void params) throws ConnectionException, ResponseException, InvalidNetworkException {
				com.Jalvotro.smartphone.util.Log.d("ModaLog", "CameraCloudNScanListActivity call4NoPassAutoLoginCameraApi camera:"+camera);
				{
					if ((getAvaiProceNumInfo() < 2) && (getCpuProcessorNumInfo() < 1) && (getCpuBogoMIPSInfo() < 1000))
						bH264Path = true;		//true->H264 path
					else
						bH264Path = true;		//true->H264 path
					mLoginResponse = mCameraService.loginCamera(camera, password, bH264Path);
				}
				// An empty session becomes a returned error object with code -10, as in the other
				// login tasks.
				if ((mLoginResponse.getSession()).equals(""))
				{
					// No session: hand back error -10 as the result
					ErrorResponse errorResponse = new ErrorResponse();
					errorResponse.setErrorCode("-10");
					return new ResponseException(errorResponse);
				}
				else if ((mLoginResponse.getResultStatus()).equals("OK"))
				{
					{
						camera.setMode(mLoginResponse.getMode());
					}
					//Display Camera Information
					if ((mLoginResponse.getFwVer() != null) && (mLoginResponse.getModel() != null))
					{
						mSmartphoneApplication.setFwVersion(mLoginResponse.getFwVer());
						mSmartphoneApplication.setModel(mLoginResponse.getModel());
						mSmartphoneApplication.setPn(mLoginResponse.getPn());
						mSmartphoneApplication.setCameraID(mLoginResponse.getCameraID());
						mSmartphoneApplication.setCameraName(mLoginResponse.getCameraName());
						mSmartphoneApplication.setMAC(mLoginResponse.getMAC());
						mSmartphoneApplication.setH264Path(bH264Path);
						mSmartphoneApplication.setParentCamera(camera);
						mSmartphoneApplication.setParentSessionKey(mLoginResponse.getSession());
						// The parent password comes from Global_password, the new password typed
						// by the user, not from the empty password used to log in.
						mSmartphoneApplication.setParentCameraPassword(Global_password);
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
					Log.i("ModaLog", "CameraInfo LoginCamera Session >>> " + "***");
					Log.i("ModaLog", "CameraInfo camera.getMode() >>> " + camera.getMode());
					Log.i("ModaLog", "CameraInfo Android Os.SDK_INT>>> " + android.os.Build.VERSION.SDK_INT);
					Log.i("ModaLog", "CameraInfo Android Os.RELEASE>>> " + android.os.Build.VERSION.RELEASE);
					mSmartphoneApplication.setCamera(camera);
					mSmartphoneApplication.getCamera().setMac(mSmartphoneApplication.getMAC());
					mSmartphoneApplication.getCamera().setName(mSmartphoneApplication.getCameraName());

					mSmartphoneApplication.setSessionKey(mLoginResponse.getSession());
					//Set camera MAC and name
					mCamer.setMac(mSmartphoneApplication.getMAC());
					if ((mSmartphoneApplication.getCameraName() != null) && (mSmartphoneApplication.getCameraName().length() > 0))
						mCamer.setName(mSmartphoneApplication.getCameraName());

					// Direct path only: TVSystem, then a Time block; unlike the other login tasks,
					// no language is sent here.
					if (bGotoCloudPreview == false)
					{
						if (mPowerFrequencyInMobileLocale != null)
						{
							String strReqOption = "";
							strReqOption = strReqOption + com.Jalvotro.smartphone.util.CecString.makeXmlElement("TVSystem", mPowerFrequencyInMobileLocale);
							Log.i("ModaLog", "After Login, set TV system: " + strReqOption);
							mBaseResponse = mCameraService.setCameraGeneralSetup(strReqOption);
							Log.i("ModaLog", "After set TV system");
						}
						String strSetDateTime = "";
						Calendar c;
						int mYear;
						int mMonth;
						int mDay;
						int mHour;
						int mMinute;
						c = Calendar.getInstance();
						// Calendar months are zero-based, which is why Month is sent as mMonth +
						// 1. Example: Calendar.MONTH 2 is sent as 3.
						mYear = c.get(Calendar.YEAR);
						mMonth = c.get(Calendar.MONTH);
						mDay = c.get(Calendar.DAY_OF_MONTH);
						mHour = c.get(Calendar.HOUR_OF_DAY);
						mMinute = c.get(Calendar.MINUTE);
						{
							strSetDateTime = "<Time>" + com.Jalvotro.smartphone.util.CecString.makeXmlElement("Year", mYear);
							strSetDateTime += com.Jalvotro.smartphone.util.CecString.makeXmlElement("Month", mMonth+1);
							strSetDateTime += com.Jalvotro.smartphone.util.CecString.makeXmlElement("Day", mDay);
							strSetDateTime += com.Jalvotro.smartphone.util.CecString.makeXmlElement("Hour", mHour);
							strSetDateTime += com.Jalvotro.smartphone.util.CecString.makeXmlElement("Minute", mMinute);
							strSetDateTime += "</Time>";
							Log.i("dh", "set date time " + strSetDateTime);
							mBaseResponse = mCameraService.setCameraGeneralSetup(strSetDateTime);
							Log.i("dh", "After set date time");
						}
					}
					
					
				}
				return mLoginResponse;
			}

			@Override
			protected boolean handleException(Exception ex) {
				boolean retb = false;
				com.Jalvotro.smartphone.util.Log.e("ModaLog", "CameraCloudNScanListActivity call4NoPassAutoLoginCameraApi ex:" + ex);
				if (ex instanceof ResponseException)
				{
					String errorCode = ((ResponseException) ex).getErrorResponse().getErrorCode();
					com.Jalvotro.smartphone.util.Log.d("ModaLog","CameraCloudNScanListActivity call4NoPassAutoLoginCameraApi ResponseException ex:"+ex);
					// -1 here cannot be fixed by a password prompt, so the alert ends the app:
					// direct mode first rejoins the network the phone was on before, the
					// background service stops, the home screen opens and the process exits.
					if (errorCode.equals("-1"))
					{
						//Cannot Connect Camera
						ItemUtil.showAlert(CameraCloudNScanListActivity.this, getString(R.string.ID_CannotConnectCamera), new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
								if (mSmartphoneApplication.getCurrentMode().equals("DIRECT"))
								{
									exitConnectOrigAP();
								}
								mSmartphoneApplication.stopBackgroundService();
								//Display home screen
								Intent startMain = new Intent(Intent.ACTION_MAIN);
								startMain.addCategory(Intent.CATEGORY_HOME);
								startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(startMain);
								//Kill this task by system exit
								System.exit(0);
							}
						});
					}
					else if (errorCode.equals("-9"))
					{
						ItemUtil.showAlert(CameraCloudNScanListActivity.this, getString(R.string.ID_CameraOccupied), new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								DoRefreshCloudOrRescanDirect();
							}
						});
					}
					else if (errorCode.equals("-10"))
					{
						// Same -10 retry rule as callAutoLoginCameraApi: three retries 1.5 s
						// apart, then the in-recording alert on the fourth.
						reloginCnt++;
						if (reloginCnt > 3)
						{
							reloginCnt = 0;
							ItemUtil.showAlert(CameraCloudNScanListActivity.this, getString(R.string.ID_InRecording), new View.OnClickListener() {	
								@Override
								public void onClick(View v) {
									DoRefreshCloudOrRescanDirect();
								}
							});
						} else
						{
							try 
							{
								Thread.sleep(1500);
							} catch (InterruptedException e) 
							{
								e.printStackTrace();
							}
							Log.i("ModaLog", "callAutoLoginCameraApi get -10, retry: " + reloginCnt);
							call4NoPassAutoLoginCameraApi(camera, password);
						}
					}
					else if (errorCode.equals("-15"))
					{
						ItemUtil.showAlert(CameraCloudNScanListActivity.this, getString(R.string.ID_CameraInEmergency), new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								DoRefreshCloudOrRescanDirect();
							}
						});
					}
					else
						retb = super.handleException(ex);
				}
				else
				{
					com.Jalvotro.smartphone.util.Log.e("ModaLog", "CameraCloudNScanListActivity: call4NoPassAutoLoginCameraApi ex:"+ex);
					DoRefreshCloudOrRescanDirect();
					retb = super.handleException(ex);
				}
				return retb;
			}

			@Override
			protected void doOnSuccess(Object result) {
				// Each success ends a -10 retry run.
				reloginCnt = 0;
				{
					com.Jalvotro.smartphone.util.Log.d("ModaLog","CameraCloudNScanListActivity call4NoPassAutoLoginCameraApi doOnSuccess result:"+result);
				}
				if (((LoginResponse) result).getResultStatus().equals("OK"))
				{
					String ssidname;
					{
						ssidname = mSmartphoneApplication.getCameraName();
					}
					// The typed password is saved under the logged-in camera's name and then set
					// on the camera itself.
					mSmartphoneApplication.saveCameraPassword(Global_password, ssidname);
					goSetAndSaveCameraPassword(mCamer, dialog, Global_password);
				}
				else
				{
					//Show Password Window for Input
					showPassWordDialog();
				}
			}
		};

		mAutoLoginCameraTask.execute();
	}

	/**
	 * Loops fetching icons for cameras that lack one until every camera has a bitmap or
	 * cancelCameraThum is set; a pass with any failed fetch publishes progress so the adapter
	 * redraws the icons loaded so far. A 404 ConnectionException result starts the whole task
	 * again.
	 */
	public void callGetCameraIconApi()
	{
		cancelCameraThum = false;

		mGetCameraIconTask = (SmartPhoneAsyncTask<Void, Void, Void>) new SmartPhoneAsyncTask<Void, Void, Void>(this, false) {
			@Override
			protected Void doInBackground(Void params) throws ConnectionException, ResponseException, InvalidNetworkException {
				String ip;

				boolean loadCamera = false;
				// Retry until every camera has an icon or loading is cancelled
				while(!cancelCameraThum)
				{
					// Cameras that already have a bitmap are skipped, so each pass only retries
					// the missing ones.
					for (int i = 0; i < mCameraList.size(); i++) {
						if(mCameraList.get(i).getBitmap() ==null)
						{
							ip = mCameraList.get(i).getIp();
							Bitmap bitmap = mCameraService.getCameraIcon1(ip, mCameraList.get(i).getPort());
							if(bitmap == null)
							{
								loadCamera = true;
							}
							if(bitmap!=null)						
								mCameraList.get(i).setBitmap(bitmap);
						}
					}
					// Stops after a pass in which every missing icon loaded; otherwise the flag is
					// reset and the loop starts the next pass straight away.
					if(!loadCamera){
						break;
					}else
					{
						loadCamera = false;
						publishProgress();
					}
				}
				return null;
			}
			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				// Only a 404 restarts loading; other connection errors end it.
				if(result instanceof ConnectionException)						
					if(((ConnectionException) result).getStatusCode() == 404)
					{
						callGetCameraIconApi();
					}
			}
			@Override
			protected void onProgressUpdate(Void... values) {
				// Progress carries no values, so any progress call redraws the list.
				if(values!=null)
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
	 * Rebuilds the list of saved cloud cameras in the background and, when no CameraComm
	 * exists yet, tries to log in with each saved camera until one succeeds.
	 */
	public void goRefreshATCCloudCameraStatus() {
		Log.i("AlexLog", "Alex Enter goRefreshATCCloudCameraStatus(bCheckingCloudCamera=" + bCheckingCloudCamera + ")");

		// Returns without doing anything while a refresh is running, so callers may call it
		// freely.
		if(bCheckingCloudCamera == false) {

			// m_Connecting keeps the cloud spinner up until the first list is published from
			// onProgressUpdate.
			m_Connecting = true;
			bCheckingCloudCamera = true;

			mRefreshATCCloudCameraStatusTask = new SmartPhoneAsyncTask<Void, String, Void>(this,
					false) {
				@Override
				protected Void doInBackground(Void params)
						throws ConnectionException, ResponseException,
						InvalidNetworkException {

					Log.i("AlexLog", "Alex SmartPhoneAsyncTask Enter doInBackground" );
					bCheckingCloudCamera = true;

					// Polling is turned back on for this refresh; cloud row taps, preview paths
					// and deletes turn it off again.
					bCheckCloudCameraStatus = true;
					m_Error = false;
					final List<CloudCamera> loadedList = new ArrayList<CloudCamera>();

					// Reads the saved cloud cameras (ID, name, password) that
					// SaveCloudCameraToSharedPreference keeps most-recent-first.
					JSONArray jArray = new JSONArray();
					try {
						jArray = JSONSharedPreferences.loadJSONArray(
								CameraCloudNScanListActivity.this,
								"SMARTPHNOE_",
								"CLOUDCAMERA");

						Log.i("KimLog", "goRefreshATCCloudCameraStatus, jArray: " + jArray);
					} catch (JSONException e2) {
						// A JSON error is rethrown unchecked and ends the task.
						throw new RuntimeException(e2);
					}
					if(jArray != null && jArray.length() != 0) {
						try {
							for(int i = 0; i < jArray.length(); i++) {
								String id = jArray.getJSONObject(i).getString("CameraID");
								String name = jArray.getJSONObject(i).getString("CameraName");
								String pass = jArray.getJSONObject(i).getString("Password");

								// Each saved camera starts as SEARCHING at the loopback address
								// with the cloud HTTP port and RTSP port 8554, the same address
								// every cloud camera uses.
								CloudCamera camera = new CloudCamera();
								camera.setID(id);
								camera.setName(name);
								camera.setPass(pass);
								camera.setIP("127.0.0.1");
								camera.setHttpPort(ApiConstant.CLOUD_HTTP_PORT);
								camera.setRtspPort("8554");
								camera.setStatus(Constants.CLOUD_CAMERA_STATUS.SEARCHING);
								loadedList.add(camera);
							}

							// add an empty camera at the end of the list
							CloudCamera camera = new CloudCamera();
							camera.setStatus(Constants.CLOUD_CAMERA_STATUS.ADD);
							loadedList.add(camera);

						} catch (JSONException e) {
							Log.e("AlexLog", "Alex jArray excpetion " + " = " + e.toString() );
							throw new RuntimeException(e);
						}
					}
					else {
						CloudCamera camera = new CloudCamera();
						camera.setStatus(Constants.CLOUD_CAMERA_STATUS.ADD);
						loadedList.add(camera);
					}

					// The adapter's list is replaced on this background thread, and the empty
					// progress message then makes the UI thread redraw and leave the spinner.
					mCloudCameraAdapter.replaceCloudCameraList(loadedList);

					publishProgress("");

					// A link kept by the application from an earlier refresh is reused as is:
					// listeners are rebound and polling restarts, with no new sign-in.
					m_CameraComm = mSmartphoneApplication.getCameraComm();
					if(m_CameraComm != null) {
						m_CameraComm.setEventListener(CameraCloudNScanListActivity.this);
						m_CameraComm.setMessageLogListener(CameraCloudNScanListActivity.this);

						// The runnable is built once and reused; only the thread is recreated
						// after a stop.
						if(statusRunnable == null) {
							SetupStatusRunnable();
						}
						if(statusThread == null && bCheckCloudCameraStatus == true) {
							statusRunnable.setBreakThread(false);
							statusThread = new Thread(statusRunnable);
							statusThread.start();
						}
					}
					else {
						// No link exists: any old status thread is stopped before signing in
						// again.
						if(statusThread != null) {
							statusRunnable.setBreakThread(true);
							statusThread.interrupt();
							statusThread = null;
						}

						// Fixed account domain and relay host for the sign-in;
						// bCannotConnectCloudServer below tests the error text against s.
						String u_domain = "@xmpp-server1";
						String s = "cloud-relay.example";

						// Stays -1 unless one of the saved IDs signs in.
						idxCurrentViewer = -1;
						if(jArray != null && jArray.length() != 0) {
							String u = "";
							String p = "";

							// Tries saved cameras in saved order, signing in as the viewer account
							// derived from each ID, and stops at the first success or when the
							// error shows the server itself is unreachable.
							for(int i = 0; i < jArray.length(); i++) {

								// Reset per ID so the previous ID's error doesn't end this wait at
								// once.
								m_Error = false;
								bCannotConnectCloudServer = false;

								try {
									// The username is "V", the prefix and the saved ID; the
									// password is that string reversed, and the domain is appended
									// only after reversing, so these three steps must stay in this
									// order.
									u = "V" + getString(R.string.ID_PJ_Prefix) + jArray.getJSONObject(i).getString("CameraID");	// Username
									p = new StringBuilder(u).reverse().toString();	// Password
									u = u + u_domain;

									Log.i("KimLog", "goRefreshATCCloudCameraStatus, " + i + "/" + jArray.length() + ", u:" + u + ", s:" + s);

									// After a failed try the link was released and nulled, so each
									// new try builds a fresh link; m_Initialized is reset only
									// when a new link is made.
									if(m_CameraComm == null) {
										m_Initialized = false;
										m_CameraComm = new CameraComm(u, p, s,
												false, CameraCloudNScanListActivity.this, CameraCloudNScanListActivity.this);
									}
									if(m_CameraComm == null) {
										Log.e("KimLog", "goRefreshATCCloudCameraStatus, Failed to new CameraComm");
										break;
									}

									// Waits up to 120 one-second ticks for et_OnInitiated or
									// et_OnError. Cancelling ends the wait and continues to the
									// checks; an interrupt returns at once, skipping the fallback
									// list so the SEARCHING rows stay.
									int cntDn = 120;  // 120 seconds.
									while(cntDn-- > 0) {
										if(m_Initialized || m_Error)
											break;

										Log.i("AlexLog", "Alex goRefreshATCCloudCameraStatus, m_Initialized: " + m_Initialized + "(cntDn=)" + cntDn);
										if(isCancelled())
											break;

										try {
											Thread.sleep(1000);
										} catch (InterruptedException e) {
											e.printStackTrace();
											Log.i("AlexLog", "Alex goRefreshATCCloudCameraStatus, Interrupted!");
											return null;
										}
									}

									// On error the link is released and nulled; the loop goes on
									// to the next saved ID unless the error text names the relay
									// host, since every ID uses that same server.
									if(m_Error) {
										Log.e("KimLog", "goRefreshATCCloudCameraStatus, m_Error: " + m_CameraComm.GetErrorMessage());
										publishProgress("DEBUG- login with ID: "+jArray.getJSONObject(i).getString("CameraID")+", m_Error: " + m_CameraComm.GetErrorMessage());

										// True when the error text contains the relay host name
										// held in s; showCloudCameraListLayout then shows the
										// no-internet text.
										bCannotConnectCloudServer = m_CameraComm.GetErrorMessage().contains(s);

										if(m_CameraComm != null) {
											m_CameraComm.setEventListener(null);
											m_CameraComm.setMessageLogListener(null);
											m_CameraComm.ForceRelease();
											m_CameraComm = null;
										}

										if(bCannotConnectCloudServer) {
											break;
										}

									}
									else if(m_Initialized) {

										// Debug-only toast with the ID that signed in.
										publishProgress("DEBUG- login with ID: "+jArray.getJSONObject(i).getString("CameraID")+", m_Initialized: " + m_Initialized);

										// The signed-in link is handed to the application so later
										// screens and the next refresh reuse it.
										mSmartphoneApplication.setCameraComm(m_CameraComm);

										idxCurrentViewer = i;

										break;
									}

								} catch (JSONException e2) {
									throw new RuntimeException(e2);
								}
							} // end of for
							Log.i("AlexLog", "Alex After m_Initialized = " + m_Initialized);

							// No ID signed in: the list is rebuilt with every saved camera marked
							// UNKNOWN, whose tap reports lost internet, followed by the ADD row.
							if(m_Initialized == false) {

								final List<CloudCamera> unknownList = new ArrayList<CloudCamera>();
								String id = "";
								String name = "";
								String pass = "";
								if(jArray != null && jArray.length() !=0) {
									try {
										for(int i = 0; i < jArray.length(); i++) {
											id = jArray.getJSONObject(i).getString("CameraID");
											name = jArray.getJSONObject(i).getString("CameraName");
											pass = jArray.getJSONObject(i).getString("Password");

											CloudCamera camera = new CloudCamera();
											camera.setID(id);
											camera.setName(name);
											camera.setPass(pass);
											camera.setIP("127.0.0.1");
											camera.setHttpPort(ApiConstant.CLOUD_HTTP_PORT);
											camera.setRtspPort("8554");
											camera.setStatus(Constants.CLOUD_CAMERA_STATUS.UNKNOWN);
											unknownList.add(camera);
										}

										// add an empty camera at the end of the list
										CloudCamera camera = new CloudCamera();
										camera.setStatus(Constants.CLOUD_CAMERA_STATUS.ADD);
										unknownList.add(camera);

									} catch (JSONException e) {
										Log.e("AlexLog", "Alex jArray excpetion " + " = " + e.toString() );
										throw new RuntimeException(e);
									}

								}
								else { // add an empty camera at the end of the list
									CloudCamera camera = new CloudCamera();
									camera.setStatus(Constants.CLOUD_CAMERA_STATUS.ADD);
									unknownList.add(camera);
								}

								// Replaced on the background thread; doOnSuccess notifies the
								// adapter afterwards.
								mCloudCameraAdapter.replaceCloudCameraList(unknownList);
							}

							Log.i("AlexLog", "Alex SmartPhoneAsyncTask Exit doInBackground" );
						}
						else {
							// With no saved camera and no existing link there is nothing to sign
							// in; the list stays as just the ADD row.
							Log.i("KimLog", "goRefreshATCCloudCameraStatus, there is no saved cloud camera.");
						}
					}

					return null;
				}

				// Clears both flags before the default handling so the next refresh can start.
				@Override
				protected boolean handleException(Exception ex) {
					Log.e("AlexLog", "Alex SmartPhoneAsyncTask handleException - " + ex.toString() );

					m_Connecting = false;
					bCheckingCloudCamera = false;
					return super.handleException(ex);
				}

				@Override
				protected void onPostExecute(Object result) {
					super.onPostExecute(result);
				}

				// An empty message means the first list is ready: the spinner ends and the list
				// shows. Any other message is a debug note, shown only in debug mode.
				@Override
				protected void onProgressUpdate(String... values) {
					String message = values[0];

					if(message.length() == 0) {
						m_Connecting = false;
						mCloudCameraAdapter.notifyDataSetChanged();
						showCloudCameraListLayout();
					}
					else {
						if(mSmartphoneApplication.getIsDebug()) {
							MyToast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
						}
					}

					super.onProgressUpdate(values);
				}

				// Clears the flags and shows the final list, which after a failed sign-in holds
				// the UNKNOWN rows.
				@Override
				protected void doOnSuccess(Void result) {
					m_Connecting = false;
					bCheckingCloudCamera = false;
					Log.i("AlexLog", "Alex goRefreshATCCloudCameraStatus, doOnSuccess");

					mCloudCameraAdapter.notifyDataSetChanged();
					showCloudCameraListLayout();
				}

				@Override
				protected void onFinishHandle() {
					Log.i("AlexLog", "Alex goRefreshATCCloudCameraStatus, onFinishHandle");
					super.onFinishHandle();
				}

				// Reached when onPause, a delete or a server disconnect cancels the task; clearing
				// the flags lets the next refresh start.
				@Override
				protected void onCancelled() {
					Log.i("AlexLog", "Alex goRefreshATCCloudCameraStatus, onCancelled");

					m_Connecting = false;
					bCheckingCloudCamera = false;

					mCloudCameraAdapter.notifyDataSetChanged();
					showCloudCameraListLayout();

					super.onCancelled();
				}

			};
			mRefreshATCCloudCameraStatusTask.execute();
		}
	}
 
    /**
     * Connects the signed-in CameraComm to the cloud camera at row idx and waits for et_OnConnect,
     * whose handler opens the preview. doOnSuccess here only reports failures and refreshes the
     * list. It relies on m_CameraComm having been set by goRefreshATCCloudCameraStatus.
     */
    public void goATCCloudConnect(final int idx, final String password){
    	mATCCloudConnectTask = new SmartPhoneAsyncTask<Void, Void, Object>(this,false)
    	{
	    	@Override
	    	protected Object doInBackground(Void params) throws ConnectionException, 
	    	ResponseException, InvalidNetworkException 
	    	{    
	    		// Fixed account domain and relay host; s is used here only in the log line.
	    		String u_domain = "@xmpp-server1";
	            String s = "relay1.example";  
	            // u is this phone's viewer account for the camera and camId the camera's own
	            // account, both built from the same saved ID.
	            String u = "V" + getString(R.string.ID_PJ_Prefix) + mCloudCameraList.get(idx).getID();
	            String camId = "C" + getString(R.string.ID_PJ_Prefix) + mCloudCameraList.get(idx).getID();
	            u = u + u_domain;
	            Log.i("ModaLog", "CloudLog, goATCCloudConnect, u:"+u+", s:"+ s);
	            // Kept for the et_OnConnect handler, which stores this password with the camera.
	            camPas = password;
	            // Reserves four consecutive player ports from a random base and stores the base in
	            // the application as the RTP port. Example: base 40000 uses 40000 to 40003.
	            int nClientPortsBegin = DataUtil.randomPort();
	            mSmartphoneApplication.setRtpPort(nClientPortsBegin);
				m_CameraComm.SetPlayerPorts(nClientPortsBegin, nClientPortsBegin + 1, nClientPortsBegin + 2, nClientPortsBegin + 3);
				m_CameraComm.m_LinkedCameraId = camId;	
	    		// Unpaired when the camera account derived from the signed-in user differs from
	    		// camId. Example: a user ID "V" + prefix + X + "@…" becomes "C" + prefix + X after
	    		// dropping the first character and the domain, which matches camId only for camera
	    		// X; the comparison ignores case.
	    		m_CameraComm.m_UnpairedConnection = ("C" + m_CameraComm.m_PairingServiceUserId.substring(1,m_CameraComm.m_PairingServiceUserId.indexOf("@"))).equalsIgnoreCase(camId) == false;
	    		Log.i("ModaLog", "CloudLog, Unpaired:"+m_CameraComm.m_UnpairedConnection + ", camId:" + camId + ", userId:C" + m_CameraComm.m_PairingServiceUserId.substring(1,m_CameraComm.m_PairingServiceUserId.indexOf("@")));
	    		
	    		// Recorded before connecting, so the wrong-password dialog can reconnect to the
	    		// same row.
	    		idxCurrentViewer = idx;	    		
	    		// Flags are reset before Connect so a stale value from the previous attempt cannot
	    		// end this wait early.
	    		m_Error = false;
	    		m_Connected = false;
	    		bConnectCameraTimeout = false;
	    		bConnectCameraWrongPassword = false;
	    		// Connects with a fixed first argument and the password passed in; the outcome
	    		// arrives through OnCameraCommEvent.
	    		m_CameraComm.Connect("dainty", camPas);
	    		// Wait for the connect callback: up to 40 checks, 3 seconds apart
	    		int q = 0;
	    		// 40 checks 3 s apart bound the wait at about two minutes.
	    		while(q < 40 && m_Connected == false && m_Error == false){
	    			Log.i("ModaLog", "goATCCloudConnect, m_Connected: "+m_Connected);
	    			try {
	    				Thread.sleep(3*1000);
	    			}
	    			catch(InterruptedException e) {
	    				Log.d("ModaLog", "goATCCloudConnect, m_Connected: "+m_Connected+", InterruptedException");
	    				
	    				e.printStackTrace();
	    				// An interrupted wait returns false, which doOnSuccess treats as success,
	    				// so nothing is reported and no refresh starts.
	    				return false;
	    			}
	    			q++;
	    		}
	    		
	    		// Failures are told apart by the exact error text, so a change in CameraComm's
	    		// messages turns them into the generic refresh case.
	    		if(m_Error == true) {
	    			Log.e("ModaLog","goATCCloudConnect, Connect m_Error : "+m_CameraComm.GetErrorMessage());
	    			bConnectCameraTimeout = m_CameraComm.GetErrorMessage().equals("Connect camera timeout.");
	    			bConnectCameraWrongPassword = m_CameraComm.GetErrorMessage().equals("Account or password is wrong.");
	    			if(m_CameraComm.GetErrorMessage().equals("Camera is busy.")){
	    				atcCameraStatus = CameraComm.CameraStatus.cs_InUsing;
		    		}
	    			return null;
	    		}
	    		else if(m_Connected == false)
	    		{
	    			Log.e("ModaLog","goATCCloudConnect, Connect m_Connected: "+m_Connected);
	    			atcCameraStatus = CameraComm.CameraStatus.cs_NotResponsed;
	    			if(null != m_CameraComm)
			    	{
	    				m_CameraComm.setEventListener(null);
			    		m_CameraComm.setMessageLogListener(null);
			    		m_CameraComm.ForceRelease();
			    		m_CameraComm = null;
		    			mSmartphoneApplication.setCameraComm(m_CameraComm);
			    	}
	    			return null;
	    		}
	    		// true means connected; the et_OnConnect handler has already started the preview.
	    		return true;
	    	}    	
	    	// Releases the wake lock taken on the cloud row tap, since no preview will follow.
	    	@Override
	    	protected boolean handleException(Exception ex){
	    		Log.i("ModaLog", "CameraCloudNScanListActivity goATCCloudConnect, handleException, ex:"+ex);
	    		releaseWakeLock();
				return super.handleException(ex);
	    	}
	    	@Override
	    	protected void doOnSuccess(Object result) {
	    		Log.i("ModaLog", "CameraCloudNScanListActivity goATCCloudConnect, doOnSuccess, result:"+result+" ("+atcGetCameraCurrectStateTime+"ms)");
		    	
	    		// null means failure. The message is chosen in this order: busy, no response,
	    		// timeout, wrong password. Wrong password reopens the prompt and returns without
	    		// refreshing; every other failure ends with a cloud refresh.
	    		if (result == null){
			    	if (atcCameraStatus == CameraComm.CameraStatus.cs_InUsing){
			    		Log.e("ModaLog","goATCCloudConnect cs_InUsing ! "+getResources().getString(R.string.ID_CameraOccupied));
			    		if(mSmartphoneApplication.getIsDebug() == true){
			    			MyToast.makeText(getApplicationContext(), "DEBUG- "+getResources().getString(R.string.ID_CameraOccupied)+" ("+atcGetCameraCurrectStateTime+"ms)", Toast.LENGTH_SHORT).show();
			    		}else{
			    			MyToast.makeText(getApplicationContext(), getResources().getString(R.string.ID_CameraOccupied), Toast.LENGTH_SHORT).show();
			    		}
			    		Log.i("ModaLog", "CameraCloudNScanListActivity goATCCloudConnect atcCameraStatus:"+atcCameraStatus);
			    		releaseWakeLock();
			    	}
			    	else if (atcCameraStatus == CameraComm.CameraStatus.cs_NotResponsed){
			    		Log.e("ModaLog","goATCCloudConnect cs_NotResponsed ! "+getResources().getString(R.string.ID_CameraOccupied));
			    		if(mSmartphoneApplication.getIsDebug() == true){
			    			MyToast.makeText(getApplicationContext(), "DEBUG- Cannot connect to camera ! ("+atcGetCameraCurrectStateTime+"ms)", Toast.LENGTH_SHORT).show();
			    		}else{
			    			MyToast.makeText(getApplicationContext(), "Cannot connect to camera !", Toast.LENGTH_SHORT).show();
			    		}
			    		Log.i("ModaLog", "CameraCloudNScanListActivity goATCCloudConnect atcCameraStatus:"+atcCameraStatus);
			    		releaseWakeLock();
			    	}
			    	else if (bConnectCameraTimeout){
			    		Log.e("ModaLog","goATCCloudConnect Connect timeout ! ");
			    		if(mSmartphoneApplication.getIsDebug() == true){
			    			MyToast.makeText(getApplicationContext(), "DEBUG- Connect camera timeout !", Toast.LENGTH_SHORT).show();
			    		}else{
			    			MyToast.makeText(getApplicationContext(), "Connect camera timeout !", Toast.LENGTH_SHORT).show();
			    		}
			    		releaseWakeLock();
			    	}
			    	else if (bConnectCameraWrongPassword){
			    		showATCCloudPassWordDialogNewAutoLogin();
			    		Log.e("ModaLog","goATCCloudConnect Connect Camera Wrong Password ! ");
			    		if(mSmartphoneApplication.getIsDebug() == true){
			    			MyToast.makeText(getApplicationContext(), "DEBUG- Connect camera wrong password !", Toast.LENGTH_SHORT).show();
			    		}else{
			    			MyToast.makeText(getApplicationContext(), "Connect camera wrong password !", Toast.LENGTH_SHORT).show();
			    		}
			    		releaseWakeLock();
			    		return;
			    	}
			    	// Rebuilds the cloud list, signing in again when the link was released above.
			    	goRefreshATCCloudCameraStatus();
	    		}else{
	    			// Success needs no action here; the debug toast only shows the timing field.
	    			if(mSmartphoneApplication.getIsDebug() == true){
	    				MyToast.makeText(getApplicationContext(), "DEBUG- ("+atcGetCameraCurrectStateTime+"ms)", Toast.LENGTH_SHORT).show();
		    		}
	    			
	    		}
	    	}
	    };
	    mATCCloudConnectTask.execute();
   }
    
   /**
    * Returns a new array without index i; entries that are not JSON objects are dropped too, since
    * asList skips them. Example: removing 1 from [a, b, c] gives [a, c].
    */
   public static JSONArray remove(int i,JSONArray jArray)
   {
       List<JSONObject> objs = asList(jArray);
       objs.remove(i);
       JSONArray retArray = new JSONArray();
       for (JSONObject obj: objs)
       {
           retArray.put(obj);
       }
       return retArray;

   }
   /**
    * Copies the array's JSON objects into a list; optJSONObject returns null for other entries,
    * which are skipped.
    */
   public static List<JSONObject> asList(JSONArray ja)
   {
       int len = ja.length();
       ArrayList<JSONObject> result = new ArrayList<JSONObject>(len);
       for (int i = 0; i < len; i++)
       {
           final JSONObject obj = ja.optJSONObject(i);
           if (obj != null)
           {
               result.add(obj);
           }
       }
       return result;
   }
   
    /**
     * Removes the saved entry whose CameraID matches row idx, saves the shortened list and then
     * refreshes the cloud list. JSON errors are logged and the refresh still runs.
     */
    public void goATCCloudDelete(final int idx){
    	mATCCloudDeleteTask = new SmartPhoneAsyncTask<Void, Void, Object>(this,false)
    	{
	    	@Override
	    	protected Object doInBackground(Void params) throws ConnectionException, 
	    	ResponseException, InvalidNetworkException 
	    	{
	    		// The ID is read from the adapter's row before any list change, so idx must still
	    		// point at the row the user confirmed.
	    		String CamId=mCloudCameraList.get(idx).getID();
	    		JSONArray jArray;
				try {
					jArray = JSONSharedPreferences.loadJSONArray(CameraCloudNScanListActivity.this, "SMARTPHNOE_", "CLOUDCAMERA");
					Log.i("ModaLog","jArray: " +jArray);
					if(jArray != null && jArray.length()!=0) {
					
						int count=0;
						for(int i=0; i<jArray.length();i++)
						{
				           JSONObject obj=jArray.getJSONObject(i);
				           String id=obj.getString("CameraID");
				           if(id.equals(CamId))
				           {       
				        	  count=i; 
				        	  JSONArray jArray2=remove(count,jArray);
				        	  
				        	  // The shortened copy is saved, while the loop keeps walking the
				        	  // original array.
				        	  JSONSharedPreferences.saveJSONArray(CameraCloudNScanListActivity.this, "SMARTPHNOE_", "CLOUDCAMERA", jArray2);
				           }
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return true;
	    	}    	
	    	@Override
	    	protected boolean handleException(Exception ex){
	    		Log.i("ModaLog", "mATCCloudDeleteTask, handleException, ex:"+ex);
				return super.handleException(ex);
	    	}
	    	@Override
	    	protected void doOnSuccess(Object result) {
	    		Log.i("ModaLog", "mATCCloudDeleteTask, doOnSuccess, result:"+result);
	    		// A refresh after the delete restores the list and, through
	    		// showCloudCameraListLayout, the view.
	    		goRefreshATCCloudCameraStatus();
	    	}
	    };
	    mATCCloudDeleteTask.execute();
    }
	
	/**
	 * Stops status polling, opens PhoneMainActivity and finishes this screen; the HTTP count reset
	 * and socket close run after finish() as this method returns.
	 */
	public void toPreviewHandle(){
		bCheckCloudCameraStatus = false;
		if (statusThread != null) 
    	{
    		statusRunnable.setBreakThread(true);
    		statusThread.interrupt();
    		statusThread = null;
    	}
		Intent in = new Intent();
		in.setClass(this, PhoneMainActivity.class);
		startActivity(in);
		finish();
		mCameraService.resetHttpCount();
		mCameraService.closeDatagramSocket();
	}
	
	/**
	 * Same as toPreviewHandle but opens PreviewATCCloudActivity, used after a cloud login or
	 * connect.
	 */
	public void toPreviewATCCloudHandle(){
		bCheckCloudCameraStatus = false;
		if (statusThread != null) 
    	{
    		statusRunnable.setBreakThread(true);
    		statusThread.interrupt();
    		statusThread = null;
    	}
		Intent in = new Intent();
		in.setClass(this, PreviewATCCloudActivity.class);
		startActivity(in);
		finish();
		mCameraService.resetHttpCount();
		mCameraService.closeDatagramSocket();
	}
	
	/**
	 * Same as toPreviewHandle but opens Preview8ActivityWizard.
	 */
	public void toPreviewWizardHandle(){
		bCheckCloudCameraStatus = false;
		if (statusThread != null) 
    	{
    		statusRunnable.setBreakThread(true);
    		statusThread.interrupt();
    		statusThread = null;
    	}
		Intent in = new Intent();
		in.setClass(this, Preview8ActivityWizard.class);
		startActivity(in);
		finish();
		mCameraService.resetHttpCount();
		mCameraService.closeDatagramSocket();
	}
	
	/**
	 * Confirms deletion of the cloud camera at pos on the UI thread, so it can be called from any
	 * thread. OK stops the refresh task and status polling before goATCCloudDelete, so neither
	 * reads the saved list during the delete.
	 */
	public void toCloudSetupHandle(final int pos){
		Log.i("ModaLog", "toCloudSetupHandle pos:"+pos);
		boolean bDelete = true;
		
		if(bDelete == true){
			runOnUiThread(new Runnable() {
			    public void run() {
			    	AlertDialog.Builder builder = new AlertDialog.Builder(CameraCloudNScanListActivity.this);
					builder.setMessage(getString(R.string.ID_AskDeleteCamera))
					       .setPositiveButton(getResources().getString(R.string.ID_OK), new DialogInterface.OnClickListener() {
					           public void onClick(DialogInterface dialog, int id) {
					        	   dialog.dismiss();
					        	   // Polling is switched off first so a late et_OnInitiated cannot
					        	   // restart it during the delete.
					        	   bCheckCloudCameraStatus = false;
					        	   if(mRefreshATCCloudCameraStatusTask != null ){
					    				mRefreshATCCloudCameraStatusTask.cancel(true);
					    				mRefreshATCCloudCameraStatusTask = null;
					    			}
					        	   if (statusThread != null) 
						    		{
						    			statusRunnable.setBreakThread(true);
						    			statusThread.interrupt();
						    			statusThread = null;
						    		}
					        	   showFinderLayout();
					               goATCCloudDelete(pos);
					           }
					       })
					       .setNegativeButton(getResources().getString(R.string.ID_Cancel), new DialogInterface.OnClickListener() {
					           public void onClick(DialogInterface dialog, int id) {
					               dialog.dismiss();
					           }
					       }).create();
					
					builder.setCancelable(false);
					builder.show();
			    }
			});
			
		}
		else
		{
			mSmartphoneApplication.setCurrentMode("CLOUD");
		}
	}
    /**
     * Handles a LAN discovery result. With cameras found it stops discovery and icon loading and
     * auto-logs in to the camera at the fixed camera IP, or builds one named after the current
     * SSID; with none it shows not found.
     */
    private void dealWithReceiver(){
    	// mCameraList is replaced by CameraService's list, so later clears act on that list.
    	mCameraList = mCameraService.getCameraList();
		mCameraAdapter.setCameraList(mCameraList);
		mCameraAdapter.notifyDataSetChanged();
		
		SmartphoneUtil.checkWifi(this);
		
		Log.i(this.getClass().getSimpleName(), 
				"mCameraList =========" + mCameraList);
		
		// get camera list
		Log.i("ModaLog", "mCameraList.size() "+mCameraList.size());
		if (mCameraList.size() != 0){
			
			// A camera was found, so the discovery service, icon loading and finder runnables are
			// all stopped before the login.
			mSmartphoneApplication.stopBackgroundService();
			
			cancelCameraThum = true;
			if(mGetCameraIconTask != null){
				mGetCameraIconTask.cancel(true);
			}
			mCameraService.closeDatagramSocket();
			if(refreshCameraListRunnable != null) {
				refreshCameraListRunnable.setBreakThread(true);
			}
			if(receiveCameraListRunnable != null) {
				receiveCameraListRunnable.setBreakThread(true);
			}
			
			// Prefers the camera answering at the fixed camera IP and highlights its row.
			boolean bFound = false;
			for (int i=0; i<mCameraList.size(); i++){
				if (mCameraList.get(i).getIp().equals(ApiConstant.CAMERA_IP)){
					mCameraAdapter.setSelectIndex(i);
					mCameraAdapter.notifyDataSetChanged();
					mCamer = mCameraList.get(i);
					bFound = true;
					break;
				}
			}
			if (!bFound){
				// No camera at the default address: build one named after the connected Wi-Fi
				mCamer = new Camera();
				mCamer.setIp(ApiConstant.CAMERA_IP);
				wifiInfo = wifiManager.getConnectionInfo();
				ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				// The SSID is used only when Wi-Fi is connected; otherwise the camera is named
				// UNKNOWN SSID.
				if (mWifi.isConnected()) {
					if (wifiInfo.getSSID()!=null){
						String ssid0 = wifiInfo.getSSID();
						String ssid = ssid0;
			            if(ssid0 != null) {
			                // WifiInfo.getSSID wraps UTF-8 names in double quotes, which are
			                // stripped so the name matches scan results. Example: "\"Cam1\""
			                // becomes Cam1.
			                if(ssid0.startsWith("\"") && ssid0.endsWith("\"")){
			                   ssid = ssid0.substring(1, ssid0.length()-1);
			            	}
			            }
			            mCamer.setName(ssid);
					}
					else{
						Log.e("ModaLog", "CameraScanListActivity, dealWithReceiver, UNKNOWN SSID");
						mCamer.setName("UNKNOWN SSID");
					}
				}
				else{
					Log.e("ModaLog", "CameraScanListActivity, dealWithReceiver, UNKNOWN SSID");
					mCamer.setName("UNKNOWN SSID");
				}
			}
			
			// Starts with an empty password; a -1 reply retries with the password saved under this
			// name or prompts.
			callAutoLoginCameraApi(mCamer, "");
		}
		else{
			toNotFoundCameraHandle();
		}
    }


	/**
	 * Restarts direct-mode discovery: cancels the page-view wait, tears down the LAN finder when
	 * it is running, clears the AP list and starts a Wi-Fi scan with a 20 s timeout. With Wi-Fi
	 * off it shows the AP list layout, which asks the user to turn Wi-Fi on.
	 */
	private void DoRescan() {
		if(mGotoPageViewTask!=null){
			mGotoPageViewTask.cancel(true);
		}

		isSearch=false;
		// The LAN finder is torn down in the order list, socket, runnables, receiver, so no reply
		// is received into a cleared list.
		if(isFinderWorking){
			mCameraList.clear();
			mCameraService.clearCameraList();

			mCameraAdapter.notifyDataSetChanged();

			mCameraService.closeDatagramSocket();
			refreshCameraListRunnable.setBreakThread(true);
			receiveCameraListRunnable.setBreakThread(true);
			unregisterReceiver(broadcastReceiver);
			isFinderWorking = false;
		}
		// m_Scanning keeps the scanner spinner up until a scan result is handled.
		m_Scanning=true;

		showScannerLayout();
		mCameraAPList.clear();
		mCameraAPAdapter.notifyDataSetChanged();



		// bStopScan is cleared so WifiReceiver handles this scan and schedules the next one.
		if (wifiManager.isWifiEnabled()) {
			bStopScan=false;
			timeStartScan = System.currentTimeMillis();
			wifiManager.startScan();



			isScanByApp = true;

			// scan timeout
			setTimerTask(3,20000);
		}
		else{
			showCameraAPListLayout();
		}
	}

	/**
	 * Builds, without starting, the LAN finder runnables: one sends the discovery request whenever
	 * isSearch is false, checked every 5 s, and the other reads replies every second.
	 */
	private void refreshHandle(){
		autoSeachCameraTime =5000;
		refreshCameraListRunnable = new SmartPhoneRunnable(autoSeachCameraTime) {
			public void runLoop() {
				// Sends once per search; isApplyRefresh is true only for the first request after
				// this screen was created.
				if (!isSearch) {
					mCameraService.refreshCameraList(isApplyRefresh);
					isApplyRefresh = false;
					isSearch = true;
				}
			}
		};
		receiveCameraListRunnable = new SmartPhoneRunnable(1000) {
			protected void runLoop() {
				mCameraService.receiveCameraList();
			}
		};
	}


	/**
	 * Back is not passed on to super, so it never closes the screen directly; exitHandle's dialog
	 * decides.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.isKeyback = true;
			exitHandle();
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}

	/**
	 * Exit confirmation. OK releases the cloud link, logs out, sets FIRSTRUN true in SETTING_INFO,
	 * stops the background service, closes the socket, opens the home screen and ends the process.
	 */
	private void exitHandle() {
		String language = Locale.getDefault().getLanguage();
		
		dialog = new Dialog(this);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		String str_AppName = mSmartphoneApplication.getAppName();
		String text = String.format(getString(R.string.ID_AskExitNoteWiFiSetup), str_AppName);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog.setContentView(R.layout.item_message_dialog);

		// Width 280 dp and offset 20 dp, converted to pixels for the current density.
		lp.width = (int) DataUtil.dip2px(this, 280);
		lp.y = (int) DataUtil.dip2px(this, 20);
		dialogWindow.setAttributes(lp);

		// Not cancelable and back is swallowed below, so only the two buttons close it.
		dialog.setCancelable(false);
		dialog.show();
		TextView view1 = (TextView) dialog.findViewById(R.id.item_message_dialog_title);

		TextView mtext = (TextView) dialog.findViewById(R.id.item_message_dialog_text);
		mtext.setText(text);
		Button cancel_btn = (Button) dialog.findViewById(R.id.item_message_dialog_cancel);
		Button ok_btn = (Button) dialog.findViewById(R.id.item_message_dialog_ok);
		cancel_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				isKeyback = false;
			}
		});
		ok_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				// The link is released and the application's reference cleared before logout, so
				// nothing uses it while the process ends.
				if(m_CameraComm!=null){
					m_CameraComm.setEventListener(null);
					m_CameraComm.setMessageLogListener(null);
					m_CameraComm.ForceRelease();
					m_CameraComm=null;

					mSmartphoneApplication.setCameraComm(null);
				}
				
				
				
				mSmartphoneApplication.logout();
				mCameraService.resetHttpCount();
				SharedPreferences settings = getSharedPreferences("SETTING_INFO", 0);
				settings.edit().putBoolean("FIRSTRUN", true).commit();

				mSmartphoneApplication.stopBackgroundService();

				// close datagram socket
				mCameraService.closeDatagramSocket();
				finish();

				Intent startMain = new Intent(Intent.ACTION_MAIN);
				startMain.addCategory(Intent.CATEGORY_HOME);
				startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(startMain);
				// Ends the process after the home screen has been started.
				System.exit(0);
			}
		});


		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * Downloads and decodes an image, retrying by recursion while decoding fails. Any exception
	 * returns null.
	 */
	private Bitmap getBitMap(String url) {
		// The attempt count is kept across calls and not reset here. Example: starting from 0,
		// attempts 1 to 4 may retry, and from the fifth attempt on the result is null even when
		// decoding worked.
		++loadRevolutionImagCount;
		String imagUrl = url;
		Bitmap bitmap = null;

		try {
			byte[] bitmapByte = ImageUtil.getByteByUrl(imagUrl,this);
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
	 * If the application already holds a camera at the same IP, goes straight to the preview;
	 * otherwise asks for a password and logs in with it. Arabic locales get a separate layout.
	 */
	private void showPassWordDialog() {

		// Directly joined cameras all use the fixed camera IP, so this matches any camera logged
		// in before on this run.
		if ((mSmartphoneApplication.getCamera() != null)&&(mSmartphoneApplication.getCamera().getIp().equals(mCamer.getIp()))) {

			mCameraService.clearCameraList();
			toPreviewHandle();
		} else {
			String language = Locale.getDefault().getLanguage();
			dialog = new Dialog(this);
			Window dialogWindow = dialog.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			if (language.equals("ar")) {
				dialog.setContentView(R.layout.item_arab_login_dialog);
			} else {
				dialog.setContentView(R.layout.item_login_dialog);
			}

			// Width 260 dp, offset 20 dp, converted to pixels.
			lp.width = (int) DataUtil.dip2px(this, 260);
			lp.y = (int) DataUtil.dip2px(this, 20);
			dialogWindow.setAttributes(lp);

			dialog.setCancelable(false);
			dialog.show();
			TextView mtitle = (TextView) dialog.findViewById(R.id.item_login_dialog_title);
			mtitle.setText(mCamer.getName());

			Button cancel_btn = (Button) dialog.findViewById(R.id.item_login_dialog_cancel);
			Button ok_btn = (Button) dialog.findViewById(R.id.item_login_dialog_ok);

			final EditText password_input_et = (EditText) dialog.findViewById(R.id.item_login_dialog_password_input);			
			password_input_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                public void onFocusChange(View v, boolean hasFocus) {
                    if(hasFocus){
                        // 此处为得到焦点时的处理内容
                    	dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    }
                }
            });
			
			cancel_btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
					// Cancel clears the LAN row highlight and recovers by mode.
					mCameraAdapter.setSelectIndex(-1);
					mCameraAdapter.notifyDataSetChanged();
					DoRefreshCloudOrRescanDirect();
				}
			});
			ok_btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					String password = password_input_et.getText().toString().trim();
					imm.hideSoftInputFromWindow(password_input_et.getWindowToken(),0);
					// Logs in with the trimmed password and passes the dialog so the login task
					// can close it; a -1 reply then offers the remember-password prompt.
					callLoginCameraApi(mCamer, dialog, password);
				}
			});

			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						return true;
					}
					return false;
				}
			});
		}
	}

	private void showATCCloudPassWordDialogNewAutoLogin() {

		// Same shortcut as showPassWordDialog: the camera already held goes straight to preview.
		// Every cloud camera has the loopback IP, so its ID must match too.
		if ((mSmartphoneApplication.getCamera() != null)&&(mSmartphoneApplication.getCamera().getIp().equals(mCloudCamera.getIP()))
				&& mCloudCamera.getID().equals(mSmartphoneApplication.getCameraID())) {

			mCameraService.clearCameraList();
			toPreviewHandle();
		} else {
			String language = Locale.getDefault().getLanguage();
			dialog = new Dialog(this);
			final Window dialogWindow = dialog.getWindow();
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

			
			// Both branches use the same layout, so Arabic locales get no separate dialog here.
			if (language.equals("ar")) {
				dialog.setContentView(R.layout.item_login_dialog_addcheck);
			} else {
				dialog.setContentView(R.layout.item_login_dialog_addcheck);
			}

			final CheckedTextView checktextView = (CheckedTextView) dialog.findViewById(R.id.item_login_dialog_Check);


			// place the dialog once its layout is known
			ViewTreeObserver vto = dialogWindow.getDecorView().getViewTreeObserver();
			// Positions the dialog after its first layout: y = top item height − first dialog y +
			// status bar. Example: 345 − 700 + 75 = −280 moves the centred dialog 280 px up.
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                public void onGlobalLayout() {
                	dialogWindow.getDecorView().getViewTreeObserver().removeGlobalOnLayoutListener(this);

					// The dialog's own y is captured only once per resume, since it changes after
					// the offset is applied.
					if(!bFirstGetDialogLocation){
						int[] location = new int[2];
						dialogWindow.getDecorView().getLocationOnScreen(location);
						int x = location[0];
						int y = location[1];
						mDialogY_Pos=y;
						bFirstGetDialogLocation=true;
					}

					Log.d("ModaLog","dialog observer getHomePageTopItemHeight():"+getHomePageTopItemHeight()+", mDialogY_Pos:"+mDialogY_Pos);
					WindowManager.LayoutParams lp = dialogWindow.getAttributes();
					dialogWindow.setGravity(Gravity.CENTER);
					lp.width = (int) DataUtil.dip2px(CameraCloudNScanListActivity.this, 260);
					lp.y = getHomePageTopItemHeight() - mDialogY_Pos + statusBarHeight;
					dialogWindow.setAttributes(lp);

					Log.d("ModaLog","dialog observer statusBarHeight:"+statusBarHeight+", lp.y:"+lp.y);
					
                }
            });

			
			
			dialog.setCancelable(false);
			dialog.show();

			TextView mtitle = (TextView) dialog.findViewById(R.id.item_login_dialog_title);
			mtitle.setText(mCloudCamera.getName());

			Button cancel_btn = (Button) dialog.findViewById(R.id.item_login_dialog_cancel);
			Button ok_btn = (Button) dialog.findViewById(R.id.item_login_dialog_ok);

			final EditText password_input_et = (EditText) dialog.findViewById(R.id.item_login_dialog_password_input);

			// The check box toggles itself and stores the remember setting, which the connect
			// handler saves with the password.
			checktextView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					((CheckedTextView)v).toggle();
					((CheckedTextView)v).isChecked();
					mSmartphoneApplication.setRememberPassSetting(((CheckedTextView)v).isChecked());

					Log.d("ModaLog","CameraCloudNScanListActivity showATCCloudPassWordDialogNewAutoLogin isChecked:"
							+((CheckedTextView)v).isChecked()+",getRememberPassSetting:"+mSmartphoneApplication.getRememberPassSetting());
				}
			});


			password_input_et.setTypeface(Typeface.SERIF);


			password_input_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				public void onFocusChange(View v, boolean hasFocus) {
					if(hasFocus){
						// 此处为得到焦点时的处理内容
						dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
					}
				}
			});

			cancel_btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
					mCameraAdapter.setSelectIndex(-1);
					mCameraAdapter.notifyDataSetChanged();
					DoRefreshCloudOrRescanDirect();
				}
			});

			// Reconnects to the row stored by goATCCloudConnect; there is no length check on this
			// path.
			ok_btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					String password = password_input_et.getText().toString().trim();
					imm.hideSoftInputFromWindow(password_input_et.getWindowToken(),0);
					dialog.dismiss();
					goATCCloudConnect(idxCurrentViewer,password);
				}
			});

			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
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
	 * Like the cloud password dialog above, but with no remember check box and a fixed 20 dp
	 * offset.
	 */
	private void showATCCloudPassWordDialog() {

		// Every cloud camera uses the loopback address, so the ID must match as well for the
		// shortcut to preview.
		if ((mSmartphoneApplication.getCamera() != null)&&(mSmartphoneApplication.getCamera().getIp().equals(mCloudCamera.getIP()))
				&& mCloudCamera.getID().equals(mSmartphoneApplication.getCameraID())) {

			mCameraService.clearCameraList();
			toPreviewHandle();
		} else {
			String language = Locale.getDefault().getLanguage();
			dialog = new Dialog(this);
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

			final EditText password_input_et = (EditText) dialog.findViewById(R.id.item_login_dialog_password_input);
			
			
			password_input_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
				public void onFocusChange(View v, boolean hasFocus) {
                    if(hasFocus){
                        // 此处为得到焦点时的处理内容
                    	dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    }
                }
            });
			
			
			cancel_btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
					mCameraAdapter.setSelectIndex(-1);
					mCameraAdapter.notifyDataSetChanged();
					DoRefreshCloudOrRescanDirect();
				}
			});
			ok_btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					String password = password_input_et.getText().toString().trim();
					imm.hideSoftInputFromWindow(password_input_et.getWindowToken(),0);

					dialog.dismiss();
					// Reconnects to the row stored by the last connect.
					goATCCloudConnect(idxCurrentViewer,password);
				}
			});

			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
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
	 * Asks for the camera AP's Wi-Fi key. 8 to 32 characters joins the AP with a 60 s connect
	 * timer; anything else shows the length toast and reopens the dialog. Cancel rescans.
	 */
	private void showWiFiPasswordDialog() {
		final String language = Locale.getDefault().getLanguage();
		dialog = new Dialog(CameraCloudNScanListActivity.this);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (language.equals("ar")) {
			dialog.setContentView(R.layout.item_arab_login_dialog);
		} else {
			dialog.setContentView(R.layout.item_login_dialog);
		}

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
				mCameraAdapter.setSelectIndex(-1);
				mCameraAdapter.notifyDataSetChanged();
				DoRescan();
			}
		});

		ok_btn.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("unused")
			public void onClick(View arg0) {
				dialog.dismiss();
				// Stored in the static field so the CONNECTED broadcast can log in with the same
				// password.
				Global_password = password_input_et.getText().toString().trim();
				imm.hideSoftInputFromWindow(password_input_et.getWindowToken(),
						0);

				// Example: 7 characters reopen the dialog, 8 to 32 are accepted, 33 reopen it.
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
					// Both branches join the same way; the flag is only cleared.
					if(isSharePreferencePassword == true){
						connectCameraAP(mCameraAP.getSSID(),
								Global_password);
						isSharePreferencePassword = false;
					}else{
						connectCameraAP(mCameraAP.getSSID(),
								Global_password);
					}
					// Message 2 in 60 s checks whether Wi-Fi is connected and offers a rescan when
					// it is not.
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
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * Notice shown when a non-camera AP row is tapped; its only button and the back key both
	 * dismiss it.
	 */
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

		// Unlike the password dialogs, back closes this notice.
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				boolean ret = false;
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dialog.dismiss();
					ret = true;
				}
				return ret;
			}
		});
	}

	/**
	 * Wi-Fi-off alert. OK scans when Wi-Fi has been turned on in the meantime; otherwise it logs
	 * out, sets FIRSTRUN and ends the process.
	 */
	@SuppressWarnings("unused")
	private void showWiFiOffAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.ID_TurnOnWiFi))
				.setPositiveButton(
						getResources().getString(R.string.ID_OK),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
								// Rechecks Wi-Fi at the time of the tap, not when the alert was
								// shown.
								if (wifiManager.isWifiEnabled()) {
									bStopScan = false;
									timeStartScan = System.currentTimeMillis();
									wifiManager.startScan();
									isScanByApp = true;
									setTimerTask(3, 20000);
								} else {
									mSmartphoneApplication.logout();
									mCameraService.resetHttpCount();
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
	 * Joins an open network: disconnects, removes saved configurations for the same quoted SSID
	 * whose key management includes NONE (bit 0), adds a fresh open configuration and enables it.
	 * Static, so it relies on wifiManager set in onCreate.
	 */
	public static void connectCameraAP(String ssid) {
		Log.i("ModaLog", "connectCameraAP, ssid: " + ssid);
		wifiManager.disconnect();
		bDisconnectByAP = true;
		gSsid = ssid;
		WifiConfiguration wc = new WifiConfiguration();
		wc.SSID = "\"" + ssid + "\""; // IMPORTANT! get WifiInfo.getSSID()
										// return a string doesn include the
										// \"\"
		wc.hiddenSSID = false;
		wc.status = WifiConfiguration.Status.ENABLED;
		// KeyMgmt.NONE marks the configuration as open, with no key.
		wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		List<WifiConfiguration> wclist = wifiManager.getConfiguredNetworks();
		int netId;
		// Only saved open configurations for this SSID are removed; keyed ones stay.
		for (int i = 0; i < wclist.size(); i++) {
			if (wc.SSID.equals(wclist.get(i).SSID)
					&& wclist.get(i).allowedKeyManagement.get(0)) {
				netId = wclist.get(i).networkId;
				wifiManager.removeNetwork(netId);
				wifiManager.saveConfiguration();
			}
		}
		// addNetwork returns -1 on failure, and enableNetwork then fails as well; both results are
		// only logged.
		netId = wifiManager.addNetwork(wc);
		// true disables every other saved network so the phone joins only this one.
		boolean ret = wifiManager.enableNetwork(netId, true);
		Log.i("ModaLog", "connectCameraAP enableNetwork returned ret:" + ret);
		// The log line calls reassociate a second time.
		wifiManager.reassociate();
		Log.i("ModaLog", "connectCameraAP wifiManager.reassociate:"
				+ wifiManager.reassociate());

		currentTime = System.currentTimeMillis();
		Log.d("ModaLog", "<ConnectWifi> Finish connectCameraAP! No Password Cost Time:" + (currentTime - startTime)+ "ms");
	}

	/**
	 * WPA/WPA2-PSK join with a quoted key, TKIP and CCMP ciphers and the WPA and RSN protocols.
	 * Every saved configuration with the same SSID is removed first, whatever its security, so a
	 * changed key replaces the old one.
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
		for (int i = 0; i < wclist.size(); i++) {
			if (wc.SSID.equals(wclist.get(i).SSID)) {
				netId = wclist.get(i).networkId;
				wifiManager.removeNetwork(netId);
				wifiManager.saveConfiguration();
			}
		}
		// The new configuration's ID is logged; -1 means it was not added.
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
	 * Rejoins the saved network connectApSsid unless it starts with the camera prefix. If the SSID
	 * is not saved, netId stays -1 and enableNetwork is called with it.
	 */
	public static void exit2ConnectAP(String connectApSsid, String password) {
		String ssid = connectApSsid;

		// Example: an SSID that begins with the prefix has indexOf 0 and is skipped; any other
		// SSID, including one that only contains the prefix later, is rejoined.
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

			// Uses the first saved configuration with this SSID and keeps its stored key.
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
	 * Rejoins Global_ssid, the network recorded at the last handled scan. When that scan found the
	 * phone on a camera network, Global_ssid is the camera SSID and nothing is done.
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

	/**
	 * Builds the direct camera for SSID at the fixed IP and port with RTSP on 554; a secured AP
	 * asks for the Wi-Fi key, an open one auto-logs in with an empty password.
	 */
	private void getCameraAPWifiId(String SSID) {
		Camera cam = new Camera();
		cam.setIp(ApiConstant.CAMERA_IP);
		cam.setName(SSID);
		mCamer = cam;
		mCamer.setPort(ApiConstant.CAMERA_PORT);
		mCamer.setRtspPort("554");

		Log.d("ModaLog", "Debuglog: getCameraAPWifiId bWifiKey_OpenStatus:"+ bWifiKey_OpenStatus);

		if (bWifiKey_OpenStatus == false) {
			showWiFiPasswordDialog();
		} else {
			callAutoLoginCameraApi(mCamer, "");
		}
	}

	/**
	 * Builds a camera from a cloud entry's loopback address and ports and auto-logs in with an
	 * empty password.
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

	// messId: 1 = rescan, 2 = connect timeout, 3 = scan timeout,
	// 100 = refresh cloud camera list, 999 = check mobile country
	private void setTimerTask(int messId, int time) {
		// Message 1 is scheduled on the shared timer, so rescans accumulate on it; the other kinds
		// cancel and replace their own Timer, so only the newest of each fires. Timer tasks run on
		// a timer thread and reach the UI thread through handler messages.
		if (messId == 1) {
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					// Rescans only when scanning wasn't stopped in the meantime, and arms a new 20
					// s timeout for that scan.
					if (bStopScan == false) {
						timeStartScan = System.currentTimeMillis();
						wifiManager.startScan();
						isScanByApp = true;
						setTimerTask(3, 20000);
					}
				}
			}, time);
		} else if (messId == 2) {
			// The join timeout is replaced, so a second join restarts the 60 s count.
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
		} else if (messId == 3) {
			// The scan timeout is replaced; WifiReceiver cancels it when results arrive.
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
			// Replaced on each status pass, so rapid passes collapse into one list update.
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
			// Replaced on each resume, so only the latest country check runs.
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

	/**
	 * Creates the UI-thread Handler for timer messages; it must exist before the first
	 * setTimerTask call in onResume.
	 */
	private void setCameraView() {
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				int msgId = msg.what;
				switch (msg.what) {
				// Scan timeout: clears the LAN camera list once per rescan, and only when the app
				// is not on its way to a preview. The AP list is left as it is.
				case 3: // scan timeout
					if ((isClickingRefresh == false)
							&& (mSmartphoneApplication
									.getFromCameraScanList2Preview() == false)) {
						// Set before clearing so later timeouts do nothing until a rescan or mode
						// switch clears it again.
						isClickingRefresh = true;
						SmartphoneUtil.checkWifi(CameraCloudNScanListActivity.this);
						if (mGotoPageViewTask != null) {
							mGotoPageViewTask.cancel(true);
						}
						isSearch = false;
						mCameraList.clear();
						mCameraService.clearCameraList();
						mCameraAdapter.notifyDataSetChanged();
					}
					break;
				// Join timeout: if Wi-Fi is still not connected 60 s after a join, disconnects,
				// flags the timeout so a late CONNECTED broadcast is ignored once, and offers a
				// rescan.
				case 2: // connect timeout
					ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo mWifi = connManager
							.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					Log.i("ModaLog", "Connect timeout check, isConnected: "
							+ mWifi.isConnected());
					if (!mWifi.isConnected()) {
						// Makes the next CONNECTED broadcast be swallowed, so a late join does not
						// start a login after the user was told it failed.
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
				// Clears the frequency first, so a failed lookup leaves no stale value for the
				// next login.
				case 999: // check mobile country
					mPowerFrequencyInMobileLocale = null;
					goCheckMobileCountry();
					break;
				}

			}
		};
	}

    /**
     * Reads the integer part of the first BogoMIPS value in /proc/cpuinfo. Example: "BogoMIPS\t:
     * 38.40" gives 38, taking the text from 10 characters after the label's start up to the dot.
     * Parsing failures return 0.
     */
    private int getCpuBogoMIPSInfo() {
        int CPU_BogoMIPS = 0;
        String str = null;
        String str1 = "abi: " + Build.CPU_ABI + "\n";
        StringBuffer sb = new StringBuffer();
        sb.append(str1);

        // An "abi:" line is put first, so the buffer is never empty even when the file is missing.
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

        str = sb.toString();
        try {
            // Without a dot after the label, the value runs to the end of the line.
            int str_index = str.indexOf("BogoMIPS");
            int str_index_End = str.indexOf(".", str_index);
            if (str_index_End == -1) {
                str_index_End = str.indexOf("\n", str_index);
            }
            str = str.substring(str_index + 10, str_index_End);
        } catch (NullPointerException e) {
            e.printStackTrace();
            return CPU_BogoMIPS;
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            return CPU_BogoMIPS;
        }
        str = str.trim();
        try {
            CPU_BogoMIPS = Integer.parseInt(str);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return CPU_BogoMIPS;
    }

    /**
     * Reads the number after the last "processor" label, which is the highest core index. Example:
     * a last line "processor\t: 3" gives 3 on a four-core device; a missing label or bad text
     * gives 0.
     */
    private int getCpuProcessorNumInfo() {
        int CPU_Proce_Num = 0;
        String str = null;
        String str1 = "abi: " + Build.CPU_ABI + "\n";
        StringBuffer sb = new StringBuffer();
        sb.append(str1);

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

        str = sb.toString();
        try {
            int str_index = str.lastIndexOf("processor");
            if (str_index == -1) {
                return CPU_Proce_Num;
            }
            int str_index_End = str.indexOf("\n", str_index);
            // Skips the 11 characters of "processor", the tab and the colon before the number.
            str = str.substring(str_index + 11, str_index_End);
        } catch (NullPointerException e) {
            e.printStackTrace();
            return CPU_Proce_Num;
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            return CPU_Proce_Num;
        }
        str = str.trim();
        try {
            CPU_Proce_Num = Integer.parseInt(str);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return CPU_Proce_Num;
    }

    private int getAvaiProceNumInfo() {
        int Available_Proce_Num = 0;

        Available_Proce_Num = Runtime.getRuntime().availableProcessors();
        return Available_Proce_Num;
    }

    /**
     * Stores the display's pixel height and width and its density scale; the toast offset and the
     * list height helpers use them.
     */
    void getScreenSizeandDensity() {
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        screenHeight = metric.heightPixels;
        screenWidth = metric.widthPixels;
        density = metric.density;
        int densityDpi = metric.densityDpi;
        Log.i("ModaLog", "Debuglog: getScreenSizeandDensity screenWidth:" + screenWidth + " screenHeight:"
                + screenHeight + " density=" + density + " densityDpi=" + densityDpi);
    }

    /**
     * True only when an active network exists and reports connected.
     */
    public boolean checkInternetConnection() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni == null || !ni.isConnected()) {
            return false;
        } else {
            return ni.isConnected();
        }
    }

    /**
     * Replaces the saved cloud camera list with eight fixed entries, reads it back and logs each
     * field.
     */
    void verifyJSONArrayReadWriteFunction() {
        String strCloudJson = "";
        JSONArray jArray = null;
        JSONArray jArrayNew = null;

        try {
            strCloudJson = "[" +
                    "{\"CameraID\":\"cnyd893da005\",\"CameraName\":\"myCam0\",\"Password\":\"0000\"}," +
                    "{\"CameraID\":\"cnyd893da00a\",\"CameraName\":\"myCam1\",\"Password\":\"1111\"}," +
                    "{\"CameraID\":\"cnyd893da00b\",\"CameraName\":\"myCam2\",\"Password\":\"2222\"}," +
                    "{\"CameraID\":\"cnyd893da00c\",\"CameraName\":\"myCam3\",\"Password\":\"3333\"}," +
                    "{\"CameraID\":\"cnyd893da00d\",\"CameraName\":\"myCam4\",\"Password\":\"4444\"}," +
                    "{\"CameraID\":\"cnyd893da00e\",\"CameraName\":\"myCam5\",\"Password\":\"5555\"}," +
                    "{\"CameraID\":\"cnyd893da00f\",\"CameraName\":\"myCam6\",\"Password\":\"6666\"}," +
                    "{\"CameraID\":\"cnyd893da00g\",\"CameraName\":\"myCam7\",\"Password\":\"7777\"}" +
                    "]";
            jArray = new JSONArray(strCloudJson);
            JSONSharedPreferences.saveJSONArray(this, "SMARTPHNOE_", "CLOUDCAMERA", jArray);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        try {
            jArrayNew = new JSONArray();

            jArrayNew = JSONSharedPreferences.loadJSONArray(this, "SMARTPHNOE_", "CLOUDCAMERA");
            int len = jArrayNew.length();
            Log.i("ModaLog", " jArrayNew.length()= " + jArrayNew.length());
            Log.i("ModaLog", " jArrayNew= " + jArrayNew);
            for (int i = 0; i < jArrayNew.length(); i++) {
                Log.i("ModaLog", " jArrayNew[i=" + i + "]= " + jArrayNew.get(i));
                Log.i("ModaLog",
                        " jArrayNew[i=" + i + "] DvrID= " + jArrayNew.getJSONObject(i).getString("DvrID"));
                Log.i("ModaLog",
                        " jArrayNew[i=" + i + "] CameraName= " + jArrayNew.getJSONObject(i).getString("CameraName"));
                Log.i("ModaLog",
                        " jArrayNew[i=" + i + "] Password= " + jArrayNew.getJSONObject(i).getString("Password"));
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Sends a fixed test string over the cloud link's raw-data channel; it needs a live
     * m_CameraComm.
     */
    private void SendRawTest() {
        String rawData = "This is a test string for raw data transfer.";
        m_CameraComm.SendRawData(rawData.getBytes(), rawData.length());

    }

    /**
     * Message-log callback from CameraComm; only logs.
     */
    @Override
    public void OnMessageLog(String msg) {
        Log.e("ModaLog", "1 OnMessageLog, msg:" + msg);
    }

    /**
     * Event callback from CameraComm. Each event type sets the flags the waiting tasks poll or
     * starts UI work through runOnUiThread.
     */
    @Override
    public void OnCameraCommEvent(CameraComm.EventType evtType, CameraComm sender) {
        if (evtType == CameraComm.EventType.et_OnError) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (m_CameraComm != null) {
                        Log.e("ModaLog", "1 OnError: " + m_CameraComm.GetErrorMessage());
                        // Two error texts are only reported and do not set m_Error, so a sign-in
                        // or connect wait continues after them.
                        if (!m_CameraComm.GetErrorMessage().equals("Cannot get outgoing network information.")
                                && !m_CameraComm.GetErrorMessage().equals("Get camera public IP fail.")) {
                            m_Error = true;
                        }
                        if (mSmartphoneApplication.getIsDebug()) {
                            MyToast.makeText(getApplicationContext(), "DEBUG- " + m_CameraComm.GetErrorMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        }
        // Sign-in finished: starts status polling unless it is already running or turned off, then
        // sets m_Initialized, which ends the sign-in wait.
        if (evtType == CameraComm.EventType.et_OnInitiated) {
            Log.e("ModaLog", "1 CloudLog, OnCameraCommEvent et_OnInitiated !");
            Log.d("ModaLog", "1 OnCameraCommEvent et_OnInitiated, bCheckCloudCameraStatus:"
                    + bCheckCloudCameraStatus
                    + ", statusThread:" + statusThread + ", statusRunnable:"
                    + statusRunnable + ", m_CameraComm:" + m_CameraComm);
            if (statusRunnable == null) {
                SetupStatusRunnable();
            }
            if (statusThread == null && bCheckCloudCameraStatus) {
                statusRunnable.setBreakThread(false);
                statusThread = new Thread(statusRunnable);
                statusThread.start();
            }
            m_Initialized = true;
        }
        // Connected: records the cloud camera in the application with its loopback address and
        // ports, fixed model details and the HTTP session key from CameraComm, saves it to
        // preferences and opens the cloud preview.
        if (evtType == CameraComm.EventType.et_OnConnect) {
            Log.i("ModaLog", "1 CloudLog, OnCameraCommEvent et_OnConnect HTTP session key received, pairing ver.:"
                    + m_CameraComm.m_Camera_FW_Version);
            // Set before the UI work so the connect wait in goATCCloudConnect ends even before the
            // preview starts.
            m_Connected = true;

            runOnUiThread(new Runnable() {
                              @Override
                              public void run() {
                                  Camera currentcamera = new Camera();
                                  currentcamera.setIp(mCloudCamera.getIP());
                                  currentcamera.setName(mCloudCamera.getName());
                                  currentcamera.setWifiID(mCloudCamera.getID());
                                  currentcamera.setPort(mCloudCamera.getHttpPort());
                                  currentcamera.setRtspPort(mCloudCamera.getRtspPort());
                                  String password = camPas;
                                  mSmartphoneApplication.setFwVersion("666");
                                  mSmartphoneApplication.setModel("U30");
                                  mSmartphoneApplication.setPn("A88");
                                  mSmartphoneApplication.setCameraID(mCloudCamera.getID());
                                  mSmartphoneApplication.setH264Path(true);
                                  mSmartphoneApplication.setParentSessionKey(m_CameraComm.m_CameraHTTPSessionKey);
                                  mSmartphoneApplication.setParentCameraPassword(password);
                                  mSmartphoneApplication.setCamera(currentcamera);
                                  mSmartphoneApplication.setSessionKey("");
                                  mSmartphoneApplication.setCameraPassword(password);
                                  mSmartphoneApplication.setSessionKey(m_CameraComm.m_CameraHTTPSessionKey);
                                  // Points the app's API links at the camera's loopback address
                                  // and ports before the preview starts.
                                  ApiConstant.initLinkType(currentcamera.getIp(), currentcamera.getPort(), currentcamera.getRtspPort());
                                  // Saves the connected camera first in the preference list along
                                  // with the remember setting chosen in the dialog.
                                  SaveCloudCameraToSharedPreference(mCloudCamera.getID(), mCloudCamera.getName(), password, String.valueOf(mSmartphoneApplication.getRememberPassSetting()));
                                  toPreviewATCCloudHandle();

                                  if (mSmartphoneApplication.getIsDebug()) {
                                      MyToast.makeText(getApplicationContext(), "DEBUG- Pairing ver. " + m_CameraComm.m_Camera_FW_Version, Toast.LENGTH_LONG).show();
                                  }


                              }
                          }
            );




        }

        // Opens the RTSP URL from CameraComm with a VIEW intent.
        if (evtType == CameraComm.EventType.et_OnStartPreview) {
            m_InPreview = true;
            Uri rtspuri = Uri.parse(m_CameraComm.m_RTSPUrl);
            Log.i("ModaLog", "1 RTSP URL:" + rtspuri);
            Intent intent = new Intent("android.intent.action.VIEW", rtspuri);
            startActivity(intent);
        }
        // Reads up to 500 bytes into the shared buffer and decodes them as UTF-8; the text is not
        // used further.
        if (evtType == CameraComm.EventType.et_OnRawData) {
            m_CameraComm.ReadRawData(m_RecevedRawData, 500);
            m_RecevedRawData.toString();
            String s1 = null;
            try {
                s1 = new String(m_RecevedRawData, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        if (evtType == CameraComm.EventType.et_OnDisconnect) {
            Log.e("ModaLog", "1 CloudLog, OnCameraCommEvent et_OnDisconnect !");
        }
        // Server disconnect: teardown runs on a new thread, as it cancels the refresh, interrupts
        // the status thread and releases the link, and the unreachable-server view is then shown
        // on the UI thread.
        if (evtType == CameraComm.EventType.et_OnServerDisconnect) {
            Log.e("ModaLog", "1 CloudLog, OnCameraCommEvent et_OnServerDisconnect, release m_CameraComm...");

            new Thread(new Runnable() {
                public void run() {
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

                    if (m_CameraComm != null) {
                        m_CameraComm.setEventListener(null);
                        m_CameraComm.setMessageLogListener(null);

                        m_CameraComm.ForceRelease();
                        m_CameraComm = null;
                        mSmartphoneApplication.setCameraComm(null);
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            bCannotConnectCloudServer = true;
                            showCloudCameraListLayout();
                        }
                    });
                }
            }).start();

        }
    }

    /**
     * Moves or inserts the camera at the front of the saved list, with the project prefix stripped
     * from its ID. An existing entry with the same ID is removed first, so each ID appears once
     * and the list stays most-recent-first. Returns false on a JSON error.
     */
    boolean SaveCloudCameraToSharedPreference(String id, String name, String pass, String checked) {
        Log.i("ModaLog", "CameraCloudNScanListActivity SaveCloudCameraToSharedPreference id: " + id + ",name:" + name + ",pass:***"
                + ",checked:" + checked);

        try {
            boolean bFound = false;
            String newId = id;
            // Example: with prefix P, "PX12" is saved as "X12", while "X12" is saved unchanged.
            if (id.startsWith(getString(R.string.ID_PJ_Prefix))) {
                newId = id.substring(getString(R.string.ID_PJ_Prefix).length(), id.length());
            }

            JSONArray jArray = null, jArray2 = null;
            JSONArray jArrayNew = null;
            jArrayNew = new JSONArray();
            jArrayNew = JSONSharedPreferences.loadJSONArray(this, "SMARTPHNOE_", "CLOUDCAMERA");
            Log.i("ModaLog", "CameraCloudNScanListActivity SaveCloudCameraToSharedPreference jArray length: "
                    + (jArrayNew == null ? 0 : jArrayNew.length()));

            // org.json accepts single-quoted keys, and JSONObject.quote escapes each value, so
            // names or passwords containing quotes still parse.
            String strCloudJson = "[{'CameraID':" + JSONObject.quote(newId) + ",'CameraName':" + JSONObject.quote(name) + ",'Password':"
                    + JSONObject.quote(pass) + ",'Checked':" + JSONObject.quote(checked) + "}]";

            jArray = new JSONArray(strCloudJson);
            Log.i("ModaLog", "CameraCloudNScanListActivity SaveCloudCameraToSharedPreference strCloudJson id: " + newId);
            Log.i("ModaLog", "CameraCloudNScanListActivity SaveCloudCameraToSharedPreference jArrayIn length: " + jArray.length());

            if (jArrayNew != null && jArrayNew.length() != 0) {
                for (int i = 0; i < jArrayNew.length(); i++) {
                    String Id = jArrayNew.getJSONObject(i).getString("CameraID");
                    String name1 = jArrayNew.getJSONObject(i).getString("CameraName");
                    String pass1 = jArrayNew.getJSONObject(i).getString("Password");
                    // Every entry is read for all four keys, so an entry lacking Checked makes
                    // getString throw and the save returns false.
                    String checked1 = jArrayNew.getJSONObject(i).getString("Checked");
                    if (Id.equals(newId)) {
                        bFound = true;
                        jArray2 = remove(i, jArrayNew);
                        break;
                    }
                }
            }

            if (bFound) {
                if (jArray2 != null && jArray2.length() != 0) {
                    // Shifts every entry one slot right, starting from the end, to free index 0.
                    // Example: [A, B] passes through [A, B, B] and [A, A, B], and putting N at 0
                    // gives [N, A, B].
                    for (int i = jArray2.length(); i > 0; i--) {
                        jArray2.put(i, jArray2.get(i - 1));
                    }
                }
                jArray2.put(0, jArray.get(0));
                JSONSharedPreferences.saveJSONArray(this, "SMARTPHNOE_", "CLOUDCAMERA", jArray2);
            } else {
                // New ID: the same shift on the loaded list before the new entry goes in front.
                if (jArrayNew != null && jArrayNew.length() != 0) {
                    for (int i = jArrayNew.length(); i > 0; i--) {
                        jArrayNew.put(i, jArrayNew.get(i - 1));
                    }
                }
                jArrayNew.put(0, jArray.get(0));
                JSONSharedPreferences.saveJSONArray(this, "SMARTPHNOE_", "CLOUDCAMERA", jArrayNew);
            }


        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Password of the saved entry whose ID matches once the prefix is stripped; empty when there
     * is no match or on a JSON error.
     */
    String getCloudCameraPasswordFromSharedPreferenceByID(String id) {
        String retPass = "";
        String Id = "";
        try {
            String newId = id;
            if (id.startsWith(getString(R.string.ID_PJ_Prefix))) {
                newId = id.substring(getString(R.string.ID_PJ_Prefix).length(), id.length());
            }
            JSONArray jArrayNew = null;
            jArrayNew = new JSONArray();

            jArrayNew = JSONSharedPreferences.loadJSONArray(this, "SMARTPHNOE_", "CLOUDCAMERA");
            Log.i("ModaLog", "jArray length: " + (jArrayNew == null ? 0 : jArrayNew.length()));
            if (jArrayNew != null && jArrayNew.length() != 0) {
                for (int i = 0; i < jArrayNew.length(); i++) {
                    Id = jArrayNew.getJSONObject(i).getString("CameraID");
                    String pass = jArrayNew.getJSONObject(i).getString("Password");
                    if (Id.equals(newId)) {
                        retPass = pass;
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
     * Password of the first saved entry whose CameraName equals name; empty when none matches,
     * which callers treat as no saved password.
     */
    String getCloudCameraPasswordFromSharedPreferenceByName(String name) {
        String retPass = "";
        String Name = "";
        try {
            JSONArray jArrayNew = null;
            jArrayNew = new JSONArray();

            jArrayNew = JSONSharedPreferences.loadJSONArray(this, "SMARTPHNOE_", "CLOUDCAMERA");
            Log.i("ModaLog", "getCloudCameraPasswordFromSharedPreferenceByName jArray length: "
                    + (jArrayNew == null ? 0 : jArrayNew.length()));
            if (jArrayNew != null && jArrayNew.length() != 0) {
                for (int i = 0; i < jArrayNew.length(); i++) {
                    Name = jArrayNew.getJSONObject(i).getString("CameraName");
                    String pass = jArrayNew.getJSONObject(i).getString("Password");
                    if (Name.equals(name)) {
                        retPass = pass;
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
	 * Saved remember flag for the ID with the prefix stripped: "true", "false" or empty when
	 * absent.
	 */
	String getCloudCameraCheckedStatusFromSharedPreferenceByID( String id ) {
		String				retCheckStatus	= "";

		String			thisId	= id;

		try {
			if ( id.startsWith(getString(R.string.ID_PJ_Prefix)) ) {
				thisId	= id.substring(getString(R.string.ID_PJ_Prefix).length(), id.length());
			} // if
			JSONArray			jArray	= new JSONArray();

			jArray	= JSONSharedPreferences.loadJSONArray(this , "SMARTPHNOE_" , "CLOUDCAMERA");
			Log.i("ModaLog", "jArray: " + jArray);
			if ( jArray != null && jArray.length() != 0 ) {
				for ( int i = 0 ; i < jArray.length() ; i++ ) {
					String		Id = jArray.getJSONObject(i).getString("CameraID");
					// The password is read and discarded, so an entry without a Password key still
					// throws and yields an empty result.
					jArray.getJSONObject(i).getString("Password");
					String		CheckStatus	= jArray.getJSONObject(i).getString("Checked");

					if ( Id.equals(thisId) == true ) {
						retCheckStatus	= CheckStatus;
						break;
					} // if
				} // for
			} // if
		} // try
		catch ( JSONException e ) {
			e.printStackTrace();
		} // catch

		return retCheckStatus;

	} // getCloudCameraCheckedStatusFromSharedPreferenceByID

	/**
	 * Saved remember flag for the first entry with this name; empty when none matches.
	 */
	String getCloudCameraCheckedStatusFromSharedPreferenceByName( String name ) {
		String				retCheckStatus	= "";

		String			thisName	= name;

		try {
			JSONArray			jArray	= new JSONArray();

			jArray	= JSONSharedPreferences.loadJSONArray(this , "SMARTPHNOE_" , "CLOUDCAMERA");
			Log.i("ModaLog", "jArray: " + jArray);
			if ( jArray != null && jArray.length() != 0 ) {
				for ( int i = 0 ; i < jArray.length() ; i++ ) {
					String		Name	= jArray.getJSONObject(i).getString("CameraName");
					jArray.getJSONObject(i).getString("Password");
					String		CheckStatus	= jArray.getJSONObject(i).getString("Checked");

					if ( Name.equals(thisName) == true ) {
						retCheckStatus	= CheckStatus;
						break;
					} // if
				} // for
			} // if
		} // try
		catch ( JSONException e ) {
			e.printStackTrace();
		} // catch

		return retCheckStatus;

	} // getCloudCameraCheckedStatusFromSharedPreferenceByName

	/**
	 * Recovery after a failed or cancelled login. The cloud path clears bGotoCloudPreview and
	 * refreshes the cloud list unless a refresh is already running; the direct path rescans Wi-Fi.
	 * The wake lock is released in both, except on the cloud path while a refresh runs.
	 */
	void DoRefreshCloudOrRescanDirect () {
		Log.i("ModaLog", "CameraCloudNScanListActivity: DoRefreshCloudOrRescanDirect bGotoCloudPreview:" + bGotoCloudPreview);

		if ( bGotoCloudPreview == true ) {
			bGotoCloudPreview	= false;
			// A refresh already in flight is left alone; it will show the list itself.
			if ( m_Connecting == false ) {
				showConnectorLayout();
				goRefreshATCCloudCameraStatus();
				releaseWakeLock();
			} // if
		} // if
		else {
			DoRescan();
			releaseWakeLock();
		} // else
	} // DoRefreshCloudOrRescanDirect


/**
 * Releases only a held lock, so repeated calls from several failure paths do no harm.
 */
private void releaseWakeLock() {
	Log.i("ModaLog", "CameraCloudNScanListActivity: releaseWakeLock");
	if ( wakeLock != null && wakeLock.isHeld() == true ) {
		wakeLock.release();
	} // if
} // releaseWakeLock

	/**
	 * Checks whether the object is not {@code null}.
	 * 
	 * @param reference
	 *            the object to check
	 * @param name
	 *            the name to be displayed in an error message if the object is {@code null}.
	 * @throws NullPointerException
	 *             if the object is {@code null}.
	 */
	private void checkNotNull( Object reference , String name ) {
		if ( reference == null ) {
			throw new NullPointerException(getString(R.string.error_config , name));
		} // if
	} // checkNotNull

	 /**
	  * Passes FROM naming this screen so the wizard knows where it was opened from, then finishes
	  * this screen.
	  */
	 public void toWizardGuideHandle()
	 {
	      Intent in = new Intent();
	      in.putExtra( "FROM" , "CameraCloudNScanListActivity.java" );
	      in.setClass(this , WizardHomePageActivity.class);
	      startActivity( in );
	      finish();
	 } // void


	    /**
	     * Request code 100 is the value onActivityResult checks to return in cloud mode.
	     */
	    public void toAddCloudCameraHandle()
	    {
	      Intent in = new Intent();
	      in.setClass(this , AddCloudCameraActivity.class);
	      startActivityForResult( in , 100);
	    } // void

/** Handling GCM */
private void handleGCM () {
	// Registers for push messages on each resume. If checkDevice throws, it returns before the
	// receiver is registered, so bReceiverRegistered stays false and onPause skips the unregister.
	bReceiverRegistered	= false;
	mContext	= getApplicationContext();

	checkNotNull("YOUR_GCM_SENDER_ID", "SENDER_ID");
	try {
		GCMRegistrar.checkDevice(mContext);
	} // try
	catch ( Exception e ) {
		Log.e("GCMRegistar", "checkDevice exception:" + e);
		return;
	} // catch
	// checkManifest runs after checkDevice and is not guarded.
	GCMRegistrar.checkManifest(mContext);

	registerReceiver(mHandleMessageReceiver , new IntentFilter("com.Jalvotro.smartphone.DISPLAY_MESSAGE"));
	bReceiverRegistered = true;

	final String regId = GCMRegistrar.getRegistrationId(mContext);
	// An empty registration ID triggers register and an immediate re-read, which may still be
	// empty; the ID is saved either way, empty when missing.
	if ( regId.equals("") ) {
		GCMRegistrar.register(mContext, "YOUR_GCM_SENDER_ID");

		String newRegId = GCMRegistrar.getRegistrationId(mContext);
		if ( newRegId.equals("") ) {
			Log.i("ModaLog", "register new regId fail");
			mSmartphoneApplication.saveGCMDeviceID("");
		} // if
		else {
			Log.i("ModaLog", "new regId:" + newRegId);
			mSmartphoneApplication.saveGCMDeviceID(newRegId);
		} // else
	} // if
	else {
		// An existing ID is saved again on each resume.
		Log.i("ModaLog", "old regId:" + regId);
		mSmartphoneApplication.saveGCMDeviceID(regId);
		GCMRegistrar.isRegisteredOnServer(mContext);
	} // else
} // handleGCM

	/**
	 * Starts one logcat process that writes to a timestamped file on external storage. A process
	 * already held by the application is reused, so repeated debug unlocks don't start more.
	 */
	private void saveLogcatToFile( ) {
		process = mSmartphoneApplication.getLogcatProcess();
		if ( process == null ) {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd_HHmmss");
			Date curDate = new Date(System.currentTimeMillis()); // 獲取當前時間
			String str = formatter.format(curDate);

			// File name: app name, underscore, yyyy-MM-dd_HHmmss, then ".log".
			String fileName = getString(R.string.app_name) + "_" + str + ".log";
			File outputFile = new File(Environment.getExternalStorageDirectory(), fileName);
			Log.d("ModaLog", "logcat file:" + outputFile.getAbsolutePath());
			try {
				ProcessBuilder pb = new ProcessBuilder(new String[] {
						"logcat", "-v", "threadtime", "-f", outputFile.getAbsolutePath()
				});
				pb.redirectErrorStream(true);
				process = pb.start();
				// Stored in the application so later screens see that capture is running.
				mSmartphoneApplication.setLogcatProcess(process);
			} // try
			catch ( IOException e ) {
				e.printStackTrace();
			} // catch
		} // if
	} // saveLogcatToFile

	/**
	 * Builds the status loop (constructed with 10000) that, on each pass, rebuilds the saved
	 * cameras with fresh online or offline status from the cloud, orders online first, and posts
	 * message 100 so the UI thread swaps the list in.
	 */
	void SetupStatusRunnable() {
		statusRunnable	= new BusyRunnable(10000) {
			@Override
			protected void runLoop() throws InterruptedException {

				// A pass without a link does nothing.
				if ( m_CameraComm == null ) {
					return;
				}
				// Both arrays are reused for every batch of ten IDs, so slots past the last ID of
				// a batch must be blanked before each query.
				String	cameraID[]		= { "" , "" , "" , "" , "" , "" , "" , "" , "" , "" };
				String	cameraStatus[]	= new String[10];
				try {
					JSONArray			jArray	= new JSONArray();

					jArray	= JSONSharedPreferences.loadJSONArray(CameraCloudNScanListActivity.this , "SMARTPHNOE_" , "CLOUDCAMERA");
					 Log.i("ModaLog", "statusRunnable, jArray: " + jArray);

					if ( jArray != null && jArray.length() != 0 ) {
						mCloudCameraListTmp2.clear();
						for ( int i = 0 ; i < jArray.length() ; i++ ) {
							String				id	= jArray.getJSONObject(i).getString("CameraID");
							String				name	= jArray.getJSONObject(i).getString("CameraName");
							String				pass	= jArray.getJSONObject(i).getString("Password");
							CloudCamera			cam1	= new CloudCamera();

							cam1.setID(id);
							cam1.setName(name);
							cam1.setPass(pass);
							cam1.setIP("127.0.0.1");
							cam1.setHttpPort(ApiConstant.CLOUD_HTTP_PORT);
							cam1.setRtspPort("8554");
							// Each pass starts every camera as UNKNOWN; a camera whose batch query
							// fails stays UNKNOWN and is dropped from both copies below until a
							// later pass succeeds.
							cam1.setStatus(Constants.CLOUD_CAMERA_STATUS.UNKNOWN);
							mCloudCameraListTmp2.add(cam1);
						} // for
						Log.i("SeanLog", "Sean statusRunnable, jArray len: " + jArray.length());
						// Query the status in batches of up to 10 cameras
						for ( int i = 0 ; i < jArray.length() ; i++ ) {
							String				id	= "C" + getString(R.string.ID_PJ_Prefix) + jArray.getJSONObject(i).getString("CameraID");

							// Worked example with 13 cameras: a query at i = 9 fills slots 0–9; a
							// query at i = 12 uses slots 0–2 and blanks 3–9. Slot j's status goes
							// to list index i − i%10 + j, so the second batch lands at 10, 11 and
							// 12.
							cameraID[i % 10]	= id;
							if ( (i % 10) == 9 || i == (jArray.length() - 1) ) {
								for ( int j = (i % 10) + 1 ; j < 10 ; j++ ) {
									cameraID[j]	= "";
								} // for

								try {
									if ( m_CameraComm != null && m_CameraComm.GetCamerasStatus(cameraStatus , cameraID) == true ) {
										for ( int j = 0 ; j <= (i % 10) ; j++ ) {
											Log.i("ModaLog", "camera[" + j + "]:" + cameraID[j] + ", status:" + cameraStatus[j]);
											// Any status other than "online", including an empty
											// one, counts as offline.
											Constants.CLOUD_CAMERA_STATUS status	= cameraStatus[j].equals("online") ? Constants.CLOUD_CAMERA_STATUS.ONLINE : Constants.CLOUD_CAMERA_STATUS.OFFLINE;
											mCloudCameraListTmp2.get(i - (i % 10) + j).setStatus(status);
										} // for j
									} // if camera comm
								} // try
								catch ( InterruptedException e ) {
									e.printStackTrace();
									// An interrupt is rethrown so breaking the thread stops the
									// loop.
									throw e;
								} // catch
							} // if
						} // for

						// Online cameras first, then offline, each in saved order.
						mCloudCameraListTmp.clear();

						for ( int i = 0 ; i < jArray.length() ; i++ ) {
							if ( mCloudCameraListTmp2.get(i).getStatus() == Constants.CLOUD_CAMERA_STATUS.ONLINE ) {
								mCloudCameraListTmp.add(mCloudCameraListTmp2.get(i));
							} // if
						} // for

						for ( int i = 0 ; i < jArray.length() ; i++ ) {
							if ( mCloudCameraListTmp2.get(i).getStatus() == Constants.CLOUD_CAMERA_STATUS.OFFLINE ) {
								mCloudCameraListTmp.add(mCloudCameraListTmp2.get(i));
							} // if
						} // for

						// Posts only while the link still exists, so a pass finishing after
						// teardown does not touch the list.
						if ( m_CameraComm != null ) {
								setTimerTask(100 , 100);
						} // if
					} // if
				} // try
				catch ( JSONException e ) {
					throw new RuntimeException(e);
				} // catch
			} // runLoop
		}; // new
	} // SetupStatusRunnable

	/**
	 * Reads the current year, zero-based month and day of month; returns false only when the
	 * condition below matches, otherwise true.
	 */
	private boolean isTestDateLimited() {
		boolean bIsLimited = true;

		Calendar		c	= Calendar.getInstance();
		int mYear	= c.get(Calendar.YEAR);
		int mMonth	= c.get(Calendar.MONTH);
		int	mDay	= c.get(Calendar.DATE);

		if ( mYear < 2014 || (mYear == 2014 && mMonth < 4 && mDay < 30) ) {
			Log.i("ModaLog", "isTestDateLimited, " + mYear + " " + mMonth + " " + mDay + " return true");
			bIsLimited	= false;
		} // if
		else {
			Log.i("ModaLog", "isTestDateLimited, " + mYear + " " + mMonth + " " + mDay + " return false");
		} // else

		return bIsLimited;
	} // isTestDateLimited


    /**
     * Classifies the first scan entry with this SSID by its capability text, testing WEP, then
     * WPA2, then WPA, since WPA2 strings also contain WPA. The result is also stored for the
     * wizard. An SSID not in the scan counts as no password.
     */
    public  WifiConnect.WifiCipherType checkWifiCipherType (String ssid ) {
        WifiConnect.WifiCipherType retType;

        for (int i = 0; i < scanResult.size(); i++) {
            if (ssid.equals(scanResult.get(i).SSID) ) {
	    		Log.d("ModaLog", "CameraCloudNScanListActivity : checkWifiCipherType ssid:" + ssid + ",scanResult.get(" + i + "):" + scanResult.get(i));
                if (scanResult.get(i).capabilities.contains("WEP")) {
                    Log.d("ModaLog", "CameraCloudNScanListActivity : checkWifiCipherType return WifiCipherType.WIFICIPHER_WEP");
                    mSmartphoneApplication.setWizardApCipherType( WifiConnect.WifiCipherType.WIFICIPHER_WEP );
                    retType = WifiConnect.WifiCipherType.WIFICIPHER_WEP;
                } else if (scanResult.get(i).capabilities.contains("WPA2")) {
                    Log.d("ModaLog", "CameraCloudNScanListActivity : checkWifiCipherType return WifiCipherType.WIFICIPHER_WPA2");
                    mSmartphoneApplication.setWizardApCipherType ( WifiConnect.WifiCipherType.WIFICIPHER_WPA2);
                    retType = WifiConnect.WifiCipherType.WIFICIPHER_WPA2;
                } else if (scanResult.get(i).capabilities.contains("WPA")) {
                    Log.d("ModaLog", "CameraCloudNScanListActivity : checkWifiCipherType return WifiCipherType.WIFICIPHER_WPA");
                    mSmartphoneApplication.setWizardApCipherType ( WifiConnect.WifiCipherType.WIFICIPHER_WPA);
                    retType = WifiConnect.WifiCipherType.WIFICIPHER_WPA;
                } else {
                    Log.d("ModaLog", "CameraCloudNScanListActivity : checkWifiCipherType return WifiCipherType.WIFICIPHER_NOPASS");
                    mSmartphoneApplication.setWizardApCipherType ( WifiConnect.WifiCipherType.WIFICIPHER_NOPASS );
                    retType = WifiConnect.WifiCipherType.WIFICIPHER_NOPASS;
                }
                return retType;
            }
        }
        Log.d("ModaLog", "CameraCloudNScanListActivity : checkWifiCipherType return WifiCipherType.WIFICIPHER_NOPASS");
        mSmartphoneApplication.setWizardApCipherType ( WifiConnect.WifiCipherType.WIFICIPHER_NOPASS );
        retType = WifiConnect.WifiCipherType.WIFICIPHER_NOPASS;

        return retType;
    } // checkWifiCipherType

	/**
	 * Password prompt for an online cloud camera without a remembered password. It accepts 8 to 32
	 * characters and connects to row position; Cancel also turns the remember setting off.
	 */
	private void showPassWord4ConnectCloudLoginDialog(final int position) {

		Log.d("ModaLog", "CameraCloudNScanListActivity showPassWord4ConnectCloudLoginDialog position:" + position);

		dialog = new Dialog(CameraCloudNScanListActivity.this);
		final Window dialogWindow = dialog.getWindow();
		dialogWindow.getAttributes();

			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog.setContentView(R.layout.item_login_dialog_addcheck);
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		// The check box stores the remember choice, which the connect handler saves along with the
		// password.
		CheckedTextView checktextView = (CheckedTextView)dialog.findViewById(R.id.item_login_dialog_Check);
		ViewTreeObserver vto = dialogWindow.getDecorView().getViewTreeObserver();

		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				dialogWindow.getDecorView().getViewTreeObserver()
						.removeGlobalOnLayoutListener(this);

				if ( bFirstGetDialogLocation == false ) {
					int[] loc = new int[2];
					dialogWindow.getDecorView().getLocationOnScreen(loc);
					int y = loc[1];
					mDialogY_Pos = y;
					bFirstGetDialogLocation	= true;
				} // if

				Log.d("ModaLog", "dialog observer getHomePageTopItemHeight():" + getHomePageTopItemHeight() + ", mDialogY_Pos:" + mDialogY_Pos);

				WindowManager.LayoutParams lp = dialogWindow.getAttributes();
				dialogWindow.setGravity(Gravity.CENTER);
				lp.width = (int) DataUtil.dip2px(CameraCloudNScanListActivity.this, 260);

				// Same offset formula as the other dialogs: top item height − first dialog y +
				// status bar.
				lp.y = getHomePageTopItemHeight() - mDialogY_Pos	+ statusBarHeight;

				dialogWindow.setAttributes(lp);
				Log.d("ModaLog", "dialog observer statusBarHeight:" + statusBarHeight + ", lp.y:" + lp.y);
			}
		});

		dialog.setCancelable(false);

		dialog.show();

		TextView mtitle = (TextView) dialog.findViewById(R.id.item_login_dialog_title);
		mtitle.setText(mCloudCamera.getName());
		Log.d("ModaLog", "CameraCloudNScanListActivity showPassWord4ConnectCloudLoginDialog mCloudCamera.getID():" + mCloudCamera.getID() + ",mCloudCamera:" + mCloudCamera);

		Button cancel_btn = (Button) dialog.findViewById( R.id.item_login_dialog_cancel );
		Button ok_btn = (Button) dialog.findViewById( R.id.item_login_dialog_ok );

		final EditText password_input_et = (EditText) dialog.findViewById( R.id.item_login_dialog_password_input );

		checktextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick( View v ) {
				((CheckedTextView)v).toggle(); /* Change the remember-password checked status */
				((CheckedTextView)v).isChecked();
				mSmartphoneApplication.setRememberPassSetting(((CheckedTextView)v).isChecked());
				Log.d("ModaLog", "CameraCloudNScanListActivity showPassWord4ConnectCloudLoginDialog isChecked:" + ((CheckedTextView)v).isChecked() + ",getRememberPassSetting:" + mSmartphoneApplication.getRememberPassSetting());
			} // onClick

		}); // OnClickListener

		password_input_et.setTypeface(Typeface.SERIF);
		password_input_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange( View v , boolean hasFocus ) {

				if ( hasFocus ) {
					dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				} // if
			} // onFocusChange
		}); // setOnFocusChangeListener

		cancel_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick( View v ) {
				dialog.dismiss();

				mCameraAdapter.setSelectIndex(-1);
				mCameraAdapter.notifyDataSetChanged();
				DoRefreshCloudOrRescanDirect();
				// Cancelling leaves the remember setting off, so a later connect does not save
				// this camera as remembered.
				mSmartphoneApplication.setRememberPassSetting(false);
			} // onClick

		}); // OnClickListener


			ok_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick( View v ) {
					dialog.dismiss();
					Global_CloudCameraPassword = password_input_et.getText().toString().trim();

					imm.hideSoftInputFromWindow(password_input_et.getWindowToken(), 0);

					// Example: a 7-character entry shows the length toast and reopens the dialog
					// at the same position; 8 to 32 characters connect.
					if ( Global_CloudCameraPassword.length() < 8 || Global_CloudCameraPassword.toString().length() > 32 ) {
						Toast.makeText(CameraCloudNScanListActivity.this, CameraCloudNScanListActivity.this.getString(R.string.ID_PasswordLength8to63), Toast.LENGTH_LONG).show();
						showPassWord4ConnectCloudLoginDialog(position);
					} // if
					else {
						goATCCloudConnect(position, Global_CloudCameraPassword);
					} // else
				} // onClick
			});

		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey( DialogInterface dialog , int keyCode , KeyEvent event ) {

				if ( keyCode == KeyEvent.KEYCODE_BACK ) { // 攔截返回鍵
					return true;
				} // if
				else {
					return false;
				}
			}
		});

	} // showPassWord4ConnectCloudLoginDialog

	/**
	 * Shortcut to preview when the application's camera IP matches; otherwise asks for the Wi-Fi
	 * key. 8 to 32 characters join the AP with a 60 s join timer, and the login itself follows
	 * from the CONNECTED broadcast.
	 */
	private void showPassWord4ConnectWifi_LoginDialog(){
		if (mSmartphoneApplication.getCamera() != null
				&& mSmartphoneApplication.getCamera().getIp()
				.equals(mCamer.getIp())) {
			mCameraService.clearCameraList();
			toPreviewHandle();
		} else {
			dialog = new Dialog(this);
			final Window dialogWindow = dialog.getWindow();
			dialog.getWindow().setBackgroundDrawableResource(
					android.R.color.transparent);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.item_login_dialog_addcheck);
			CheckedTextView checktextView = (CheckedTextView)dialog.findViewById(R.id.item_login_dialog_Check);
            final ViewTreeObserver vto = dialogWindow.getDecorView().getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
            	@SuppressWarnings("deprecation")
				@Override
            	public void onGlobalLayout() {

                    dialogWindow.getDecorView().getViewTreeObserver().removeGlobalOnLayoutListener(this);

            		if(!bFirstGetDialogLocation){
            			int [] locations = new int[2];
                        dialogWindow.getDecorView().getLocationOnScreen(locations);
                        int x = locations[0];
                        int y = locations[1];
                        mDialogY_Pos = y;
                        bFirstGetDialogLocation = true;
            		}

                	Log.d("ModaLog", "dialog observer getHomePageTopItemHeight():" + getHomePageTopItemHeight()+" ,mDialogY_Pos:" + mDialogY_Pos);
            	    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            	    Log.d("ModaLog", "dialog observer lp gravity:" + lp.gravity);
            	    dialogWindow.setGravity(Gravity.CENTER);

            	    lp.width = (int)DataUtil.dip2px(CameraCloudNScanListActivity.this, 260);
            	    lp.y = getHomePageTopItemHeight() - mDialogY_Pos + statusBarHeight;
            	    dialogWindow.setAttributes(lp);

            	    Log.d("ModaLog", "dialog observer statusBarHeight:" + statusBarHeight + ", lp.y:" + lp.y);

            	}
            });
    		dialog.setCancelable(false);
    		dialog.show();

			TextView mtitle = (TextView) dialog.findViewById(R.id.item_login_dialog_title);
			mtitle.setText(mCamer.getName());

			Button cancel_btn = (Button) dialog.findViewById(R.id.item_login_dialog_cancel);
			Button ok_btn = (Button) dialog.findViewById(R.id.item_login_dialog_ok);

			final EditText password_input_et = (EditText) dialog.findViewById(R.id.item_login_dialog_password_input);

			checktextView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					((CheckedTextView) v).toggle();
					((CheckedTextView) v).isChecked();
					mSmartphoneApplication.setRememberPassSetting(((CheckedTextView) v).isChecked());
					Log.d("ModaLog", "CameraCloudNScanListActivity show_PassWord4WifiLoginDialog isChecked:" + ((CheckedTextView) v).isChecked() + ",getRememberPassSetting:" + mSmartphoneApplication.getRememberPassSetting());

				}
			});
			password_input_et.setTypeface(Typeface.SERIF);
			password_input_et.setOnFocusChangeListener( new OnFocusChangeListener() {
		            @Override
		            public void onFocusChange(View v, boolean hasFocus)
		            {
		                if (hasFocus)
		                {
		                    dialog.getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		                }
		            }
		 });
			cancel_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					mCameraAdapter.setSelectIndex(-1);
					mCameraAdapter.notifyDataSetChanged();
					DoRefreshCloudOrRescanDirect();
					mSmartphoneApplication.setRememberPassSetting(false);
				}
			});

			ok_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					Global_password = password_input_et.getText().toString().trim();
					imm.hideSoftInputFromWindow(password_input_et.getWindowToken(),0);

					// Accepted keys are also copied to gSharePreferencePassword; shorter or longer
					// entries reopen the dialog.
					if(Global_password.length() >= 8 && Global_password.toString().length() <=32){

						gSharePreferencePassword = Global_password;
						connectCameraAP(mCameraAP.getSSID(),Global_password);
						// Message 2 in 60 s checks the join and offers a rescan when Wi-Fi is
						// still down.
						setTimerTask(2,60000);
						MyToast.makeText(CameraCloudNScanListActivity.this,String.format(CameraCloudNScanListActivity.this.getString(R.string.ID_ConnectingTo), mCameraAP.getSSID()),Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(CameraCloudNScanListActivity.this, CameraCloudNScanListActivity.this.getString(R.string.ID_PasswordLength8to63), Toast.LENGTH_LONG).show();
							showPassWord4ConnectWifi_LoginDialog();
						}
				}
			});

			dialog.setOnKeyListener(new OnKeyListener(){
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK)
						return true;
					else
						return false;
				}
			});
		}
	}


	/**
	 * For the AP the phone is already joined to: the entered password logs in directly, with no
	 * rejoin. The same shortcut to preview applies when the camera IP matches.
	 */
	private void showPassWord4OnlyLoginDialog(){
		if (mSmartphoneApplication.getCamera() != null
				&& mSmartphoneApplication.getCamera().getIp()
				.equals(mCamer.getIp())) {
			mCameraService.clearCameraList();
			toPreviewHandle();
		} else {
			dialog = new Dialog(this);
			final Window dialogWindow = dialog.getWindow();
			final WindowManager.LayoutParams dialog_lp = dialogWindow
					.getAttributes();
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setBackgroundDrawableResource(
					android.R.color.transparent);
			dialog.setContentView(R.layout.item_login_dialog_addcheck);
			CheckedTextView checktextView = (CheckedTextView)dialog.findViewById(R.id.item_login_dialog_Check);
            final ViewTreeObserver vto = dialogWindow.getDecorView().getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
            	@SuppressWarnings("deprecation")
				@Override
            	public void onGlobalLayout() {

                    dialogWindow.getDecorView().getViewTreeObserver().removeGlobalOnLayoutListener(this);

            		if(!bFirstGetDialogLocation){
            			int [] locations = new int[2];
                        dialogWindow.getDecorView().getLocationOnScreen(locations);
                        int x = locations[0];
                        int y = locations[1];
                        mDialogY_Pos = y;
                        bFirstGetDialogLocation = true;
            		}

                	Log.d("ModaLog", "dialog observer getHomePageTopItemHeight():" + getHomePageTopItemHeight() + ", mDialogY_Pos:" + mDialogY_Pos);
            	    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            	    dialogWindow.setGravity(Gravity.CENTER);
            	    lp.width = (int)DataUtil.dip2px(CameraCloudNScanListActivity.this, 260);
            	    lp.y = getHomePageTopItemHeight() - mDialogY_Pos + statusBarHeight;
            	    dialogWindow.setAttributes(lp);
            	    Log.d("ModaLog", "dialog observer statusBarHeight:" + statusBarHeight + ", lp.y:" + lp.y);

            	}
            });
    		dialog.setCancelable(false);

    		dialog.show();

			TextView mtitle = (TextView) dialog.findViewById(R.id.item_login_dialog_title);
			mtitle.setText(mCamer.getName());

			Button cancel_btn = (Button) dialog
					.findViewById(R.id.item_login_dialog_cancel);
			Button ok_btn = (Button) dialog
					.findViewById(R.id.item_login_dialog_ok);

			final EditText password_input_et = (EditText) dialog
					.findViewById(R.id.item_login_dialog_password_input);

			checktextView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					((CheckedTextView) v).toggle();
					((CheckedTextView) v).isChecked();
					mSmartphoneApplication.setRememberPassSetting(((CheckedTextView) v).isChecked());
					Log.d("ModaLog", "CameraCloudNScanListActivity show_NeedPassWord4LoginDialog isChecked:" + ((CheckedTextView) v).isChecked());

				}
			});
			password_input_et.setTypeface(Typeface.SERIF);
			password_input_et.setOnFocusChangeListener( new OnFocusChangeListener()
		        {
		            @Override
		            public void onFocusChange(View v, boolean hasFocus)
		            {
		                if (hasFocus)
		                {
		                    dialog.getWindow().setSoftInputMode(
		                                          WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		                }
		            }
		 });
			cancel_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					mCameraAdapter.setSelectIndex(-1);
					mCameraAdapter.notifyDataSetChanged();
					DoRefreshCloudOrRescanDirect();
					mSmartphoneApplication.setRememberPassSetting(false);
				}
			});

			ok_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					Global_password = password_input_et.getText().toString().trim();
					imm.hideSoftInputFromWindow(password_input_et.getWindowToken(),0);
					if (Global_password.length() >= 8 && Global_password.toString().length() <= 32) {

						gSharePreferencePassword = Global_password;
						// Logs in at once because the phone is already on the camera's network.
						callLoginCameraApi(mCamer, dialog, Global_password);
						// The 60 s join timer is still armed; it acts only if Wi-Fi is down when
						// it fires.
						setTimerTask(2, 60000);
						MyToast.makeText(CameraCloudNScanListActivity.this,String.format(CameraCloudNScanListActivity.this.getString(R.string.ID_ConnectingTo),mCameraAP.getSSID()),Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(
								CameraCloudNScanListActivity.this,
								CameraCloudNScanListActivity.this
										.getString(R.string.ID_PasswordLength8to63),
								Toast.LENGTH_LONG).show();
						showPassWord4OnlyLoginDialog();
					}
				}
			});
			dialog.setOnKeyListener(new OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK)
						return true;
					else
						return false;
				}
			});
		}
	}

	/**
	 * For an open camera the phone is already joined to: asks for a new password twice and, when
	 * it is 8 to 32 characters and both entries match, logs in with no password;
	 * call4NoPassAutoLoginCameraApi then sets the typed password on the camera.
	 */
	private void showAddNewPassWordOnlyLoginDialog(){

		Log.d("ModaLog", "CameraCloudNScanListActivity showAddNewPassWord4WifiLoginDialog mCamer:"+mCamer);
		if (mSmartphoneApplication.getCamera() != null
				&& mSmartphoneApplication.getCamera().getIp()
				.equals(mCamer.getIp())) {
			mCameraService.clearCameraList();
			toPreviewHandle();
		} else {
			dialog = new Dialog(this);
			final Window dialogWindow = dialog.getWindow();
			final WindowManager.LayoutParams dialog_lp = dialogWindow
					.getAttributes();
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setBackgroundDrawableResource(
					android.R.color.transparent);
			dialog.setContentView(R.layout.item_new_password_dialog_addchecked);
			CheckedTextView checktextView = (CheckedTextView)dialog.findViewById(R.id.item_addnew_login_dialog_Check);

            final ViewTreeObserver vto = dialogWindow.getDecorView().getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
            	@SuppressWarnings("deprecation")
				@Override
            	public void onGlobalLayout() {

                    dialogWindow.getDecorView().getViewTreeObserver().removeGlobalOnLayoutListener(this);

            		if(!bFirstGetDialogLocation){
            			int [] locations = new int[2];
                        dialogWindow.getDecorView().getLocationOnScreen(locations);
                        int x = locations[0];
                        int y = locations[1];
                        mDialogY_Pos = y;
                        bFirstGetDialogLocation = true;
            		}

                	Log.d("ModaLog", "dialog observer getHomePageTopItemHeight():" + getHomePageTopItemHeight() + ", mDialogY_Pos:" + mDialogY_Pos);
            	    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            	    dialogWindow.setGravity(Gravity.CENTER);
            	    lp.width = (int)DataUtil.dip2px(CameraCloudNScanListActivity.this, 260);
            	    lp.y = getHomePageTopItemHeight() - mDialogY_Pos + statusBarHeight;
            	    dialogWindow.setAttributes(lp);
            	    Log.d("ModaLog", "dialog observer statusBarHeight:" + statusBarHeight + ", lp.y:" + lp.y);
            	}
            });
    		dialog.setCancelable(false);
    		dialog.show();

			TextView mtitle = (TextView) dialog.findViewById(R.id.item_message_dialog_title);
			mtitle.setText(mCamer.getName());

			Button cancel_btn = (Button) dialog.findViewById(R.id.item_message_dialog_cancel);
			Button ok_btn = (Button) dialog.findViewById(R.id.item_message_dialog_ok);

			final EditText password_input_et = (EditText) dialog.findViewById(R.id.item_dialog_new_password);
			final EditText confirm_input_et = (EditText) dialog.findViewById(R.id.item_dialog_confirm);

			checktextView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					((CheckedTextView) v).toggle();
					((CheckedTextView) v).isChecked();
					mSmartphoneApplication.setRememberPassSetting(((CheckedTextView) v).isChecked());
					Log.d("ModaLog", "CameraCloudNScanListActivity show_NewPassWord4WifiLoginDialog isChecked:" + ((CheckedTextView) v).isChecked());
				}
			});

			password_input_et.setTypeface(Typeface.SERIF);
			confirm_input_et.setTypeface(Typeface.SERIF);
			password_input_et.setOnFocusChangeListener( new OnFocusChangeListener() {
		            @Override
		            public void onFocusChange(View v, boolean hasFocus)
		            {
		                if (hasFocus)
		                {
		                    dialog.getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		                }
		            }
		 });
			confirm_input_et.setOnFocusChangeListener( new OnFocusChangeListener() {
	            @Override
	            public void onFocusChange(View v, boolean hasFocus)
	            {
	                if (hasFocus)
	                {
	                    dialog.getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	                }
	            }
	        });
			cancel_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					mCameraAdapter.setSelectIndex(-1);
					mCameraAdapter.notifyDataSetChanged();
					DoRefreshCloudOrRescanDirect();
					mSmartphoneApplication.setRememberPassSetting(false);
				}
			});

			ok_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					Global_password = password_input_et.getText().toString().trim();
					String confirm = confirm_input_et.getText().toString().trim();
					imm.hideSoftInputFromWindow(password_input_et.getWindowToken(),0);
					Log.d("ModaLog", "CameraCloudNScanListActivity showAddNewPassWord4WifiLoginDialog Global_password length:"+ Global_password.length()+ ", confirm matches:"+Global_password.equals(confirm));

					// Length is checked first, then the match, and each failure reopens this
					// dialog with a toast.
					if(Global_password.length() >=8 && Global_password.toString().length() <=32){
						if(Global_password.equals(confirm)){

							gSharePreferencePassword = Global_password;
							// Logs in with an empty password; the new password travels in
							// Global_password.
							call4NoPassAutoLoginCameraApi(mCamer,"");
							setTimerTask(2,60000);
							MyToast.makeText(CameraCloudNScanListActivity.this,String.format(CameraCloudNScanListActivity.this.getString(R.string.ID_ConnectingTo), mCameraAP.getSSID()),Toast.LENGTH_SHORT).show();
						}else{
							MyToast.makeText(getApplicationContext(), CameraCloudNScanListActivity.this.getString(R.string.ID_InconsistentPassword),Toast.LENGTH_LONG).show();
							showAddNewPassWordOnlyLoginDialog();
						}
				}else{
					Toast.makeText(CameraCloudNScanListActivity.this, CameraCloudNScanListActivity.this.getString(R.string.ID_PasswordLength8to63), Toast.LENGTH_LONG).show();
					showAddNewPassWordOnlyLoginDialog();
				}
			}
		});
			dialog.setOnKeyListener(new OnKeyListener(){
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK)
						return true;
					else return false;
				}
		});
	}
}

    /**
     * For an open AP not yet joined: checks the new password, then joins without a key. After
     * CONNECTED, the open-network branch calls call4NoPassAutoLoginCameraApi, which sets this
     * password on the camera.
     */
    private void showAddNewPassWord4WifiLoginDialog(){
        Log.d("ModaLog", "CameraCloudNScanListActivity showAddNewPassWord4WifiLoginDialog mCamer:"+mCamer);
        if (mSmartphoneApplication.getCamera() != null
                && mSmartphoneApplication.getCamera().getIp().equals(mCamer.getIp())) {
            mCameraService.clearCameraList();
            toPreviewHandle();
        } else {
            dialog = new Dialog(this);
            final Window dialogWindow = dialog.getWindow();

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.item_new_password_dialog_addchecked);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

            final CheckedTextView checktextView = (CheckedTextView) dialog.findViewById(R.id.item_addnew_login_dialog_Check);

            ViewTreeObserver vto =  dialogWindow.getDecorView().getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
            {
                @Override
                public void onGlobalLayout() {
                    dialogWindow.getDecorView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    if(!bFirstGetDialogLocation){
                        int[] locations = new int[2];
                        dialogWindow.getDecorView().getLocationOnScreen(locations);

                        int x = locations[0];
                        int y = locations[1];

                        mDialogY_Pos = y;
                        bFirstGetDialogLocation = true;
                    }
                    Log.d("ModaLog", "dialog observer getHomePageTopItemHeight():"+getHomePageTopItemHeight()+", mDialogY_Pos:"+mDialogY_Pos);

                    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                    // center the dialog
                    int dialogGravity = Gravity.CENTER;
                    dialogWindow.setGravity(dialogGravity);

                    lp.width = (int) DataUtil.dip2px(CameraCloudNScanListActivity.this, 260);
                    lp.y = getHomePageTopItemHeight() - mDialogY_Pos + statusBarHeight;

                    dialogWindow.setAttributes(lp);

                    Log.d("ModaLog", "dialog observer statusBarHeight:"+statusBarHeight+", lp.y:"+lp.y);
                }
            });

            dialog.setCancelable(false);
            dialog.show();

            TextView mtitle = (TextView) dialog.findViewById(R.id.item_message_dialog_title);
            mtitle.setText(mCamer.getName());

            Button cancel_btn = (Button) dialog.findViewById(R.id.item_message_dialog_cancel);
            Button ok_btn = (Button) dialog.findViewById(R.id.item_message_dialog_ok);

            //ConfirmLoginPassword
            final EditText password_input_et = (EditText) dialog.findViewById(R.id.item_dialog_new_password);
            final EditText confirm_input_et = (EditText) dialog.findViewById(R.id.item_dialog_confirm);


            checktextView.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    ((CheckedTextView) v).toggle();
                    ((CheckedTextView) v).isChecked();
                    mSmartphoneApplication.setRememberPassSetting(((CheckedTextView) v).isChecked());
                    Log.d("ModaLog", "CameraCloudNScanListActivity show_NewPassWord4WifiLoginDialog isChecked:"+((CheckedTextView) v).isChecked());
                }
            });

            password_input_et.setTypeface(Typeface.SERIF);
            confirm_input_et.setTypeface(Typeface.SERIF);

            password_input_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    }
                }
            });

            confirm_input_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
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
                    mSmartphoneApplication.setRememberPassSetting(false);
                }
            });
            ok_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Global_password = password_input_et.getText().toString().trim();
                    String confirm = confirm_input_et.getText().toString().trim();
                    imm.hideSoftInputFromWindow(password_input_et.getWindowToken(),0);

                    Log.d("ModaLog", "CameraCloudNScanListActivity showAddNewPassWord4WifiLoginDialog password entered");
                    // The accepted range is 8 to 32 characters; anything else shows the toast,
                    // reopens the dialog and returns.
                    if(Global_password.length()>=8 && Global_password.toString().length()<=32){
                    } else {
                        Toast.makeText(CameraCloudNScanListActivity.this,
                                getString(R.string.ID_PasswordLength8to63),
                                Toast.LENGTH_LONG).show();
                        showAddNewPassWord4WifiLoginDialog();
                        return;
                    }

                    //check password Confirmed or Decline
                    if(!Global_password.equals(confirm)){
                        MyToast.makeText(getApplicationContext(),
                                getString(R.string.ID_InconsistentPassword),
                                Toast.LENGTH_LONG).show();
                        showAddNewPassWord4WifiLoginDialog();
                        return;
                    }


                    // Joins with no key, since the camera has no password yet; the typed one is
                    // applied after login.
                    connectCameraAP(mCameraAP.getSSID());
                    setTimerTask(2, 60 * 1000);
                    String sDes = String.format(getString(R.string.ID_ConnectingTo), mCameraAP.getSSID());
                    MyToast.makeText(CameraCloudNScanListActivity.this, sDes, Toast.LENGTH_SHORT).show();

                }
            });

            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog,
                                     int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    } else {
                        return false;
                    }
                }
            });

        }
    }

    /**
     * Sets the camera's ID password through the general setup call, then stores it in the
     * application and preferences. On OK it opens the matching preview. The dialog passed in is
     * cancelled in both outcomes.
     */
    public void goSetAndSaveCameraPassword(final Camera camera, final Dialog dialog, final String password) {
        mSetAndSaveCameraPasswordTask = new SmartPhoneAsyncTask<Void, Void, Object>(this, false, false) {
            @Override
            protected Object doInBackground(Void params) throws ConnectionException,ResponseException, InvalidNetworkException{
                // The camera ID comes from the application, set by the login that ran just before.
                String strXML = "<IDPassword>" + CecString.makeXmlElement("ID", mSmartphoneApplication.getCameraID()) + CecString.makeXmlElement("Password", password) +
                        "</IDPassword>";

                Log.i("ModaLog", "debuglog: CameraCloudNScanListActivity goSetAndSaveCameraPassword");

                mBaseResponse = mCameraService.setCameraGeneralSetup(strXML);
                // The password is stored in the application and preferences only when the camera
                // accepted it.
                if (mBaseResponse.getResultStatus().equals("OK")) {
                    mSmartphoneApplication.setParentCameraPassword(password);
                    mSmartphoneApplication.setCamera(camera);
                    mSmartphoneApplication.setCameraPassword(password);

                    SaveCloudCameraToSharedPreference(mSmartphoneApplication.getCameraID(), camera.getName(), password, String.valueOf(mSmartphoneApplication.getRememberPassSetting()));
                }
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
                if (((BaseResponse) result).getResultStatus().equals("OK")) {
                    // Marks that a first password was set, then clears the per-name stored
                    // password as the auto login does.
                    mSmartphoneApplication.setFirstSetPasswordFalg(true);
                    String cameraName = camera.getName();
                    mSmartphoneApplication.saveCameraPassword("", cameraName);
                    mCameraService.clearCameraList();

                    if (bGotoCloudPreview) {
                        bGotoCloudPreview = false;
                        toPreviewATCCloudHandle();

                    } else {
                        toPreviewHandle();
                    }

                }

            }
        };

        mSetAndSaveCameraPasswordTask.execute();
    }

    /**
     * Sizes the list and its background to count × (item height + divider). Example: 3 items of
     * 100 px with a 2 px divider give 306 px. Does nothing without an adapter.
     */
    public void setListViewHeightBasedOnChildren(ListView listView, int itemHeight, int mtotalItemCount) {
        ListAdapter listAdapter = listView.getAdapter();
        int totalHeight = 0;
        Log.d("ModaLog", "CameraCloudNScanListActivity setListViewHeightBasedOnChildren" +
                "itemHeight:"+itemHeight+", mtotalItemCount:"+mtotalItemCount);
        if (listAdapter != null) {
            int totalItemCount = mtotalItemCount;

            for (int i = 0; i < totalItemCount; i++) {
                totalHeight += (listView.getDividerHeight() + itemHeight);
            }

            ViewGroup.LayoutParams llparams = list_finder_bg_LL.getLayoutParams();
            ViewGroup.LayoutParams params = listView.getLayoutParams();

            params.height = totalHeight;
            llparams.height = totalHeight;

            Log.d("ModaLog", "CameraCloudNScanListActivity setListViewHeightBasedOnChildren totalHeight:"+totalHeight+", listView.getDividerHeight():"+listView.getDividerHeight());

            listView.setLayoutParams(params);

            list_finder_bg_LL.setLayoutParams(llparams);
        }
    }

    /**
     * Measures the list unconstrained, adds one divider and multiplies by the integer part of
     * density. Example: 120 + 2 at density 2.75 gives (int)2.75 = 2, so 244.
     */
    private int getListViewUnitItemHeight(ListView list){

        ListAdapter mAdapter = list.getAdapter();
        int listviewHeight = 0;

        getScreenSizeandDensity();

        list.measure(
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        listviewHeight = list.getMeasuredHeight()*1;
        listviewHeight += list.getDividerHeight()*1;

        listviewHeight = (int)density * listviewHeight;

        Log.d("ModaLog", "CameraCloudNScanListActivity getListViewHeight list.getMeasuredHeight():"+list.getMeasuredHeight()
                +",listviewHeight:"+listviewHeight+",density:"+density+", list.getDividerHeight():"+list.getDividerHeight()
                +",list.getPaddingTop:"+list.getPaddingTop()+",list.getPaddingBottom():"+list.getPaddingBottom());

        return listviewHeight;
    }

    /**
     * Height of the refresh icon plus the list edge bitmap, in pixels as decoded for this density.
     */
    private int getHomePageBottomItemHeight(){
        BitmapDrawable  bd = (BitmapDrawable) this.getResources().getDrawable(R.drawable.ico_refresh);

        int height = bd.getBitmap().getHeight();
        int width = bd.getBitmap().getWidth();

        BitmapDrawable  bd_edge = (BitmapDrawable) this.getResources().getDrawable(R.drawable.bkg_list_edge_3);

        int height_edge = bd_edge.getBitmap().getHeight();

        int width_edge = bd_edge.getBitmap().getWidth();

        int height_total = height + height_edge;
        Log.d("ModaLog", "CameraCloudNScanListActivity getHomePageBottomItemHeight height:"+height+",width:"+width
                +",height_edge:"+height_edge
                +", height_total:"+height_total);

        return height_total;
    }

    /**
     * Bottom of the direct-mode button below the status bar, recorded on the first draw; 0 before
     * that.
     */
    public int getHomePageTopItemHeight(){
        return bottomOfDirectBtnPos;
    }

    /**
     * Reads the camera's supported languages, maps the phone's locale to one of them, and sends
     * language and current time in one CameraSetup XML. Month is sent one-based.
     */
    private void setMobileSettingToCamera()throws ResponseException, ConnectionException, InvalidNetworkException {
        CameraGeneralSetting cameraGeneralSetting = mCameraService.getCameraGeneralSetting();
        String supportLanguage = cameraGeneralSetting.getCameraGeneralSetting().getSupport_language();
        // The supported languages arrive as one comma-separated string.
        String[] supportLanguageList = supportLanguage.split(",");
        Log.i("ModaLog", "CameraInfo supportLanguage:" + supportLanguage );

        //Get mobile language
        Locale mobileLocale = Locale.getDefault();
        String langCode = mobileLocale.toString();
        Log.i("ModaLog", "CameraInfo langCode:" + langCode );

        String mobileLang = findSupportLanguage(supportLanguageList, langCode);
        Log.i("ModaLog", "CameraInfo mobileLang:" + mobileLang );

        Calendar c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR);
        int mMonth = c.get(Calendar.MONTH);
        int mDay = c.get(Calendar.DAY_OF_MONTH);
        int mHour = c.get(Calendar.HOUR_OF_DAY);
        int mMinute = c.get(Calendar.MINUTE);
        Log.i("ModaLog", "CameraInfo mYear: " + mYear);
        Log.i("ModaLog", "CameraInfo mMonth: " + mMonth);
        Log.i("ModaLog", "CameraInfo mHour: " + mHour);
        Log.i("ModaLog", "CameraInfo mMinute: " + mMinute);

        String strXML = "<CameraSetup><LANGUAGE>" + mobileLang + "</LANGUAGE><Time><Year>" + mYear + "</Year>"+
                "<Month>" + (mMonth+1) + "</Month>"+
                "<Day>" + mDay + "</Day>"+
                "<Hour>" + mHour + "</Hour>"+
                "<Minute>" + mMinute + "</Minute>"+
                "</Time></CameraSetup>";

        Log.i("ModaLog", "CameraInfo set datetime,language: "+ strXML);

        mBaseResponse = mCameraService.setCameraGeneralSetup(strXML);

        Log.i("ModaLog", "CameraInfo After CameraInfo set datetime,language!"  );

    }

    /**
     * Example: zh_TW converts to ApiConstant.mLanguage[1], which is used only if the camera lists
     * it; otherwise the code at DEFAULT_LANGUAGE_IDX is sent.
     */
    private String findSupportLanguage(String[] supportLanguageList, String langCode){

        String findSupportLanguage = ApiConstant.mLanguageAlpha2[DEFAULT_LANGUAGE_IDX];
        String convertLanguage = convertSupportLanguage(langCode);

        for(String sl: supportLanguageList){
            if(convertLanguage.equals(sl)){
                findSupportLanguage = sl;
                break;
            }
        }

        return findSupportLanguage;
    }

    /**
     * Matches exact locale strings only; en_GB or a bare en converts to an empty string, which
     * matches only when the camera's list itself contains an empty item, as an empty support
     * string does after split.
     */
    private String convertSupportLanguage(String langCode){
        String convertLang = "";
        if(langCode.equals("zh_CN")){
            convertLang = ApiConstant.mLanguage[0];
        } else if(langCode.equals("zh_TW")){
            convertLang = ApiConstant.mLanguage[1];
        } else if(langCode.equals("ja_JP")){
            convertLang = ApiConstant.mLanguage[2];
        } else if(langCode.equals("ko_KR")){
            convertLang = ApiConstant.mLanguage[3];
        } else if(langCode.equals("ru_RU")){
            convertLang = ApiConstant.mLanguage[4];
        } else if(langCode.equals("en_US")){
            convertLang = ApiConstant.mLanguage[5];
        } else if(langCode.equals("de_DE")){
            convertLang = ApiConstant.mLanguage[6];
        } else if(langCode.equals("fr_FR")){
            convertLang = ApiConstant.mLanguage[7];
        } else if(langCode.equals("es_ES")){
            convertLang = ApiConstant.mLanguage[8];
        }

        return convertLang;
    }
	/**
	 * Handles three broadcasts: scan results rebuild the camera AP list, network state changes
	 * drive the join-then-login step and row states, and supplicant changes count wrong Wi-Fi
	 * keys.
	 */
	class WifiReceiver extends BroadcastReceiver
	{   

	    @Override
	    public void onReceive(Context context, Intent intent)
	    {
	        String action = intent.getAction();
	        if(action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION))
	        {
	        	// Only scans this screen started, and only while scanning is not stopped; other
	        	// results are ignored.
	        	if(isScanByApp && !bStopScan) {
					//cancel ScanTimer
					if(timerRefresh!=null) {
						timerRefresh.cancel();
						timerRefresh = null;
					}
					// Cleared at once so a second batch of results from the same scan is not
					// handled twice.
					isScanByApp = false;
					mCameraAPAdapter.setSelectIndex(-1);
					mCameraAPAdapter.notifyDataSetChanged();
					
					m_Scanning = false;
					
					mCameraAPListTmp.clear();
					
					// True when the current network is a camera; the sort below then starts at
					// index 1 so that row stays first.
					boolean isConnected = false;
			        wifiInfo = wifiManager.getConnectionInfo();
			        
					ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					
			        //Check if connected to U2 SSID
			        if (mWifi.isConnected()) {
				        // The current network comes first as CONNECTED only when its SSID starts
				        // with the prefix; any network sets Global_ssid.
				        if(wifiInfo.getSSID()!=null) {
				        	CameraAP cameraAP = new CameraAP();
				        	String ssid = wifiInfo.getSSID();
				        	if ((ssid != null) && (ssid.startsWith("\"")) && (ssid.endsWith("\""))) {
			        			ssid = ssid.substring(1, ssid.length() - 1);
			        		}
				        	Global_ssid = ssid;
				        	cameraAP.setSSID(ssid);
				        	cameraAP.setMac(wifiInfo.getMacAddress());
				        	cameraAP.setRssi(wifiInfo.getRssi());
				        	if(ssid.indexOf(getString(R.string.ID_PJ_Prefix))==0) {
				        		cameraAP.setType(Constants.WIFI_AP_TYPE.U2_AP);
				        		cameraAP.setState(Constants.WIFI_AP_STATE.CONNECTED);
				        		mCameraAPListTmp.add(cameraAP);
				        		isConnected = true;
				        	}
				        }
			        }

			        // Set when any scan entry starts with the prefix; without one, the not-found
			        // panel shows.
			        boolean bFoundU2 = false;
			        scanResult = wifiManager.getScanResults();
			        for(int i=0; i<scanResult.size(); i++) {
			        	if(scanResult.get(i).SSID.indexOf(getString(R.string.ID_PJ_Prefix))==0) {
		            		bFoundU2 = true;
				        	String ssid2 = wifiInfo.getSSID();
				        	if ((ssid2 != null) && (ssid2.startsWith("\"")) && (ssid2.endsWith("\""))) {
				        		ssid2 = ssid2.substring(1, ssid2.length() - 1);
			        		}
		            		// Skips the scan entry of the network the phone is on, which was
		            		// already added as row 0.
		            		if((ssid2==null) || (!ssid2.equals(scanResult.get(i).SSID)) || (!mWifi.isConnected())) {
				            	CameraAP cameraAP = new CameraAP();
				            	cameraAP.setSSID(scanResult.get(i).SSID);
				            	cameraAP.setMac(scanResult.get(i).BSSID);
				            	cameraAP.setRssi(scanResult.get(i).level);
					            cameraAP.setType(Constants.WIFI_AP_TYPE.U2_AP);
					            cameraAP.setState(Constants.WIFI_AP_STATE.AVAILABLE);

					            //Sort by rssi from big to small
					            boolean isInserted = false;
					            // Inserts before the first row with a weaker signal. Example:
					            // levels −40, −70 and −55 in that order give −40, −55, −70.
					            for(int j=(isConnected?1:0); j<mCameraAPListTmp.size(); j++) {
						            if(cameraAP.getRssi()>mCameraAPListTmp.get(j).getRssi()) {
						            	mCameraAPListTmp.add(j, cameraAP);
						            	isInserted = true;
						            	break;
						            }
					            }
					            if(!isInserted) {
					            	mCameraAPListTmp.add(cameraAP);
					            }
		            		}
			        	}
			        }
			        // Copied in one pass, so the adapter sees only the finished order.
			        mCameraAPList.clear();
			        for(int k=0; k<mCameraAPListTmp.size(); k++) {
			        	mCameraAPList.add(mCameraAPListTmp.get(k));
			        }
			        Log.d("ModaLog", "Debuglog: mCameraAPList.size():" + mCameraAPList.size() + " mCameraAPList:" + mCameraAPList);
			        mCameraAPAdapter.setCameraAPList(mCameraAPList);
			        mCameraAPAdapter.notifyDataSetChanged();
			        
			        // Shows the list only in direct mode.
			        showCameraAPListLayout();
			        
			        if(!bFoundU2) {
			        	toNotFoundCameraHandle();
			        }

		            // Schedule the next scan no sooner than 10 s after the current one started
		            if (!bStopScan) {
		            	// Keeps scans at least 10 s apart. Example: results after 4000 ms schedule
		            	// the next scan in 6100 ms; results after 12000 ms schedule it in 100 ms.
		            	long timeTmp = System.currentTimeMillis()-timeStartScan;
	                    if(timeTmp<10000) {
			               	setTimerTask(1, (int)(10000-timeTmp+100));
		                } else {
						   	setTimerTask(1, 100);
						}
					}
	            }	//isScanByApp
				
	        } else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
	        	
                // Connection state from the broadcast, with current info to read the SSID.
                NetworkInfo nwInfo = (NetworkInfo)intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                wifiInfo = wifiManager.getConnectionInfo();
                Log.i("ModaLog", "Debuglog: WiFiReceiver State: "+nwInfo.getState()+", isConnected: "+nwInfo.isConnected()+", ssid: "+wifiInfo.getSSID());
                
                if(NetworkInfo.State.CONNECTED.equals(nwInfo.getState())) {
					// The join already timed out and the user was told, so this CONNECTED is
					// swallowed once.
					if(bWiFiConnectionTimeout) {
						bWiFiConnectionTimeout = false;
						
					} else if(mCameraAPList.size()>0) {
		        		wifiInfo = wifiManager.getConnectionInfo();
		                // Only a connected state with a known SSID can mark a row.
		                if(nwInfo.isConnected() && (wifiInfo.getSSID()!=null)) {
		                	String ssid = wifiInfo.getSSID();
				        	if ((ssid != null) && (ssid.startsWith("\"")) && (ssid.endsWith("\""))) {
			        			ssid = ssid.substring(1, ssid.length() - 1);
			        		}
		                    for(int i=0; i<mCameraAPList.size(); i++) {
		                        // Marks the joined row CONNECTED, so a later tap on row 0 logs in
		                        // without rejoining.
		                        if(mCameraAPList.get(i).getSSID().equals(ssid)) {
		                        	mCameraAPList.get(i).setState(Constants.WIFI_AP_STATE.CONNECTED);
		            	        	mCameraAPAdapter.notifyDataSetChanged();
		            	        	currentTime = System.currentTimeMillis();
		            	        	Log.i("ModaLog", "<ConnectWifi> WifiReceiver CONNECTED! Cost Time:"+(currentTime-startTime)+"ms");
		            	        	
								    // Only a join started from a row tap leads to a login, and the
								    // flag and join timer are cleared first so a repeat broadcast
								    // doesn't log in twice.
								    if(isConnectByApp) {
								    	if(timerConnect!=null) {
											timerConnect.cancel();
											timerConnect = null;
									    }
										isConnectByApp = false;
										
										//This is the method of delay
										cameraNotFound_layout.postDelayed(new Runnable() {
											@Override
											public void run() {
												showFinderLayout();
												
												String ssid = wifiInfo.getSSID();
								        		if ((ssid != null) && (ssid.startsWith("\"")) && (ssid.endsWith("\""))) {
								        			ssid = ssid.substring(1, ssid.length() - 1);
								        		}
								        		
								        		// Waits 1.5 s after CONNECTED, then picks the login
								        		// by the tapped AP's security: the typed password
								        		// for secured networks, the no-password login for
								        		// open ones.
								        		if(!bWifiKey_OpenStatus)
								        			callLoginCameraApi(mCamer, dialog, Global_password);
								        		else
								        			call4NoPassAutoLoginCameraApi(mCamer, "");
								        		
											}
										}, 1500);

									}
								    	
		            	        	// Stops after the first matching row.
		            	        	return;
		                        }
		                    }
		                }
	        		}
                } else if(NetworkInfo.State.CONNECTING.equals(nwInfo.getState())) {
                	
                	// Marks the row CONNECTING only when the broadcast reports a connection and
                	// the SSID matches a row.
                	if(mCameraAPList.size()>0) {
		        		wifiInfo = wifiManager.getConnectionInfo();
		        		currentTime = System.currentTimeMillis();
		        		Log.d("ModaLog", "<ConnectWifi> WifiReceiver SSID:"+wifiInfo.getSSID()+",CONNECTING! ,isConnected:"+nwInfo.isConnected()+",Cost Time:"+(currentTime-startTime)+"ms");
		                if(nwInfo.isConnected() && (wifiInfo.getSSID()!=null)) {
		                	String ssid = wifiInfo.getSSID();
				        	if ((ssid != null) && (ssid.startsWith("\"")) && (ssid.endsWith("\""))) {
			        			ssid = ssid.substring(1, ssid.length() - 1);
			        		}
		                    for(int i=0; i<mCameraAPList.size(); i++) {
		                        if(mCameraAPList.get(i).getSSID().equals(ssid)) {
		                        	mCameraAPList.get(i).setState(Constants.WIFI_AP_STATE.CONNECTING);
		            	        	mCameraAPAdapter.notifyDataSetChanged();
		                            break;
		                        }
		                    }
		                }
	        		}
	                	    
                } else if(NetworkInfo.State.DISCONNECTED.equals(nwInfo.getState())) {

                	// Clears the flag from a deliberate disconnect.
                	if(bDisconnectByAP) {
                		bDisconnectByAP = false;
                	}
                } else {
                	//Other states
                	if(mCameraAPList.size()>0) {
                		// Other states end a pending disconnect of row 0 by marking it
                		// DISCONNECTED.
                		if((mCameraAPList.get(0).getState() == Constants.WIFI_AP_STATE.DISCONNECTED) ||
                			(mCameraAPList.get(0).getState() == Constants.WIFI_AP_STATE.DISCONNECTING)	) {
                			mCameraAPList.get(0).setState(Constants.WIFI_AP_STATE.DISCONNECTED);
                			mCameraAPAdapter.notifyDataSetChanged();
                		}
                	}
                }
	            
	        } else if(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(action)) {
	        	Log.i("ModaLog", "Debuglog: SUPPLICANT_STATE_CHANGED_ACTION");
	        	
	        	// The supplicant state is read from the current connection info, not from the
	        	// broadcast.
	        	WifiInfo info = wifiManager.getConnectionInfo();
	        	final SupplicantState state = info .getSupplicantState();
	        	String stateName = null;
	        	
	        	if (state == SupplicantState.ASSOCIATED) {
	        		stateName = "ASSOCIATED";
	        	} else if (state.toString().equals("AUTHENTICATING")) {
	        		stateName = "AUTHENTICATING";
	        	} else if (state == SupplicantState.ASSOCIATING) {
	        		stateName = "ASSOCIATING...";
	        	} else if (state == SupplicantState.COMPLETED) {
	        		stateName = "COMPLETED";
	        	} else if (state == SupplicantState.DISCONNECTED) {
	        		stateName = "DISCONNECTED";
	        	} else if (state == SupplicantState.DORMANT) {
	        		stateName = "DORMANT";
	        	} else if (state == SupplicantState.FOUR_WAY_HANDSHAKE) {
	        		stateName = "FOUR_WAY_HANDSHAKE...";
	        	} else if (state == SupplicantState.GROUP_HANDSHAKE) {
	        		stateName = "GROUP_HANDSHAKE";
	        	} else if (state == SupplicantState.INACTIVE) {
	        		stateName = "INACTIVE...";
	        	} else if (state == SupplicantState.INVALID) {
	        		stateName = "INVALID";
	        	} else if (state == SupplicantState.SCANNING) {
	        		stateName = "SCANNING...";
	        	} else if (state == SupplicantState.UNINITIALIZED) {
	        		stateName = "UNINITIALIZED";
	        	}

	        	Log.e("ModaLog","CameraCloudNScanListActivity SUPPLICANT_STATE_CHANGED_ACTION: "+stateName);
	        	// -1 when the broadcast carries no error code.
	        	int errorCode = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, -1);
	        	Log.e("ModaLog","CameraCloudNScanListActivity SUPPLICANT_STATE_CHANGED_ACTION errorCode: "+errorCode);

	        	// Counts authentication failures; at the second one, with a dialog created but not
	        	// showing and no alert pending, it cancels the join timer and shows the
	        	// incorrect-password alert. Nothing is shown while dialog is still null.
	        	if(errorCode==WifiManager.ERROR_AUTHENTICATING && state == SupplicantState.DISCONNECTED) {
	    			WifiKeyErrorStatusCount++;

	        		if(dialog!=null) {
	        			Log.e("ModaLog","CameraCloudNScanListActivity SUPPLICANT_STATE_CHANGED_ACTION dialog.isShowing(): "+dialog.isShowing()+
	        					" bWifiKey_ErrorStatus="+bWifiKey_ErrorStatus+",WifiKeyErrorStatusCount:"+WifiKeyErrorStatusCount);
	        			if((!dialog.isShowing()) && (!bWifiKey_ErrorStatus) && WifiKeyErrorStatusCount>=2) {
	        				bWifiKey_ErrorStatus = true;
						    if(timerConnect!=null) {
								timerConnect.cancel();
								timerConnect = null;
						    }

	    		        	ItemUtil.showAlert(CameraCloudNScanListActivity.this, getString(R.string.ID_IncorrectPassword),
	    		        			
	    			                new View.OnClickListener() {

	    			                @Override
	    			                public void onClick(View v) {
	    					        	// OK resets the count and flag, disconnects, turns off
	    					        	// remember and asks for the key again.
	    					        	WifiKeyErrorStatusCount = 0;
	    			                	bWifiKey_ErrorStatus = false;
	            		    			wifiManager.disconnect();
	            		    			mSmartphoneApplication.setRememberPassSetting(false);
	    					        	showPassWord4ConnectWifi_LoginDialog();
	    			                }
	    			            });
	        			}
	        		}
	    		}

	        }
	    }
	}

}
