/*
 * Finds a camera as a Wi-Fi access point or through the cloud relay for one setup-wizard page,
 * then leads on to a preview or a result panel. onCreate picks the second or last page layout from
 * the FROM extra. onResume registers WifiReceiver, scans, and starts
 * goRefreshATCCloudCameraStatus. Scan results rebuild the AP list, and a tap or auto-click on it
 * joins the AP and logs in; the cloud path logs in per saved ID and polls status on a thread.
 * setTimerTask arms timers whose messages the setCameraView handler runs on the main thread, and
 * CameraComm events set the m_ flags that background loops poll.
 */
package com.GalsaRio.smartphone.activity.wizard;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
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
import com.Jalvotro.smartphone.pojo.GoCloudInfo;
import com.Jalvotro.smartphone.pojo.LoginResponse;
import com.Jalvotro.smartphone.pojo.PhotoRList;
import com.Jalvotro.smartphone.pojo.VideoRList;
import com.Jalvotro.smartphone.rtsp.BusyRunnable;
import com.Jalvotro.smartphone.service.CameraService;
import com.Jalvotro.smartphone.util.Log;
import com.Jalvotro.smartphone.util.MyToast;
import com.Jalvotro.smartphone.util.SmartPhoneAsyncTask;
import com.Jalvotro.smartphone.util.SmartPhoneRunnable;
import com.chicony.jalvotro.libraries.CameraComm;
import java.util.List;
import java.util.Timer;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import com.baidu.android.pushservice.PushManager;
import android.widget.AdapterView;
import com.Jalvotro.smartphone.ApiConstant;
import java.util.ArrayList;
import java.util.Locale;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import com.Jalvotro.smartphone.exception.ResponseException;
import com.Jalvotro.smartphone.util.CountryCode;
import com.Jalvotro.smartphone.util.ItemUtil;
import com.Jalvotro.smartphone.util.SmartphoneUtil;
import com.google.android.gcm.GCMRegistrar;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;
import com.Jalvotro.smartphone.pojo.ErrorResponse;
import com.Jalvotro.smartphone.util.CecString;
import java.util.Calendar;
import com.Jalvotro.smartphone.util.JSONSharedPreferences;
import org.json.JSONArray;
import org.json.JSONException;
import com.GalsaRio.smartphone.activity.PhoneMainActivity;
import com.GalsaRio.smartphone.activity.cameraList.CameraCloudNScanListActivity;
import com.GalsaRio.smartphone.activity.preview.PreviewATCCloudActivity;
import com.Jalvotro.smartphone.util.DataUtil;
import org.json.JSONObject;
import android.app.AlertDialog;
import android.content.DialogInterface;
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
import android.util.DisplayMetrics;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import android.net.Uri;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import android.net.wifi.SupplicantState;

/**
 * Implements both CameraComm listener interfaces, so a CameraComm built or adopted by
 * goRefreshATCCloudCameraStatus reports its events and log text straight to this activity. Every
 * path that calls ForceRelease first sets both listeners back to null, so no event reaches the
 * page while the link is being torn down.
 */
public class CameraCloudNScanListActivityWizard extends Activity implements CameraComm.CameraCommEventListener,
        CameraComm.MessageLoggerListener {
    /**
     * Request code for AddCloudCameraActivity. onActivityResult compares against the literal 100
     * rather than this constant, so the two must stay equal for the cloud tab to be chosen on
     * return.
     */
    public static final int ADD_CLOUD_CAMERA = 100;


    private static final String TAG = "CameraCloudNScanListActivity";
    /**
     * Shares the value 3 with the scan watchdog armed by setTimerTask(3, ...). WifiReceiver
     * cancels that watchdog when scan results arrive, so this message reaches the handler only
     * when no usable scan result came within the delay.
     */
    private static final int MSG_WIFI_ON = 3;
    /**
     * Posted 100 ms after each onResume through setTimerTask(999, ...). The handler clears
     * mPowerFrequencyInMobileLocale and starts goCheckMobileCountry, so the frequency is looked up
     * again on every resume.
     */
    private static final int MSG_CLOUD_CHECK_POWER_FREQUENCY = 999;
    /**
     * Shared by every dialog this page opens, so opening one replaces the reference to the
     * previous one. WifiReceiver reads it to decide whether a Wi-Fi authentication failure may
     * raise the wrong-password alert, and onPause dismisses whatever it holds.
     */
    private Dialog dialog;
    private Dialog dialogWarnMessage;
    private LinearLayout TabLL_L;
    private LinearLayout TabLL_R;

    private RelativeLayout cameraFinding_layout;

    private LinearLayout finderLL;

    /**
     * Main-thread handler created in setCameraView. The Timer threads armed by setTimerTask post
     * message ids here, so all view changes run on the UI thread; it must exist before
     * setTimerTask is first called.
     */
    private Handler handler;

    /**
     * Gate for refreshHandle's runLoop: one refresh request is sent, and later loops skip it until
     * something sets this back to false, as onResume, DoRescan and the MSG_WIFI_ON case do.
     */
    private boolean isSearch;

    private RelativeLayout cameraNotFound_layout;

    private LinearLayout listLL;
    private LinearLayout llconnect2cloudstate;
    private LinearLayout llconnect2cloudcancel;
    private LinearLayout llconnect2cloudgoliveview;
    private LinearLayout list_finder_bg_LL;

    private ListView mCameraListView;
    private Button mRefresh;
    private Button mHelp;
    private Button mSelectCameraBackBtn;
    private Button mConnectGoLiveviewBtn;
    private Button mConnectCancelBtn;
    private Button mRescan;
    private ToggleButton mCloudMode;
    private ToggleButton mDirectMode;
    private LinearLayout tabLL;
    private RelativeLayout tabRL;
    private LinearLayout tabLL_cloud;
    private Button mRefreshCloud;
    private Button mAddCloud;
    private Button mWizard_restart_btn;
    private Button mWizard_cancel_btn;

    private ListView mCloudCameraListView;
    private CloudCameraAdapter mCloudCameraAdapter;
    /**
     * Ordered snapshot written by the status thread, online cameras first and offline ones after.
     * Message 100 copies it into mCloudCameraList on the main thread.
     */
    private List<CloudCamera> mCloudCameraListTmp;
    /**
     * Working list of the status thread: one entry per saved camera, in stored order, each
     * starting OFFLINE until the batched status query marks it ONLINE.
     */
    private List<CloudCamera> mCloudCameraListTmp2;
    private CloudCamera mCloudCamera;
    private boolean bInCloudMode;
    private TextView txtToCloudLoading;
    private TextView warningMessage;
    private TextView tvVersion;
    private TextView tvVersionNum;
    private GoCloudInfo goCloudStatusInfo;
    /**
     * Set when an online cloud camera is tapped. It routes a successful login to
     * toPreviewATCCloudHandle and makes the login skip the TV-system and clock setup. It also
     * makes a -1 reply look up the saved password by cloud ID instead of by name, and makes
     * DoRefreshCloudOrRescanDirect refresh the cloud list rather than rescan Wi-Fi.
     */
    private boolean bGotoCloudPreview = false;
    /**
     * True while a goRefreshATCCloudCameraStatus task runs; the method starts nothing while it is
     * set, and the refresh-cloud button is ignored. The task's success, cancel and exception paths
     * clear it, and onPause clears it when it cancels the task.
     */
    private boolean bCheckingCloudCamera = false;
    /**
     * Set to true 5 s after message 100 sees the remembered camera online. The next 2002 animation
     * tick finds it, clears it and calls go2CloudSuccessUI; onResume clears it as well.
     */
    private boolean go2CloudSuccessFlag = false;
    /**
     * Set when WifiReceiver auto-clicks the access point whose SSID matches the remembered camera.
     * A successful login then shows go2CloudNGWizardUI with the camera's cloud status instead of
     * opening a preview, and each login path clears the flag when it uses it.
     */
    private boolean bGotoCloudNGWizard = false;
    /**
     * Allows WifiReceiver to auto-click the remembered camera's access point. It starts true, and
     * onCreate clears it for any launch with extras. Message 1001 sets it again, which on the last
     * page happens 60 s after onCreate; on a second page launched with extras nothing sets it
     * again.
     */
    private boolean bWait15SCheckCameraApFlag = true;
    /**
     * True only on the last wizard page. While it is set, each message 100 looks for the
     * remembered camera among the online cloud cameras to start the success sequence, and the back
     * key asks to exit instead of going back.
     */
    private boolean bWizard2ConnectCloudCamera = false;
    private TextView tvCannotAccessInternet;
    private SmartPhoneAsyncTask<Void, Void, Object> mLoginCameraTask;
    private SmartPhoneAsyncTask<Void, Void, Object> mAutoLoginCameraTask;
    private SmartPhoneAsyncTask<Void, Void, Void> mGotoPageViewTask;
    private SmartPhoneAsyncTask<Void, Void, Object> mLogoutCameraTask;
    private SmartPhoneAsyncTask<Void, Void, Object> mSetAndSaveCameraPasswordTask;
    private SmartPhoneAsyncTask<Void, Void, Void> mRefreshCloudCameraStatusTask;
    private SmartPhoneAsyncTask<Void, Void, GoCloudInfo> mGetGoCloudStatusTask;
    private SmartPhoneAsyncTask<Void, Void, Object> mCheckMobileCountryTask;
    /**
     * Start of the current access-point connect, used only to log elapsed milliseconds in
     * connectCameraAP and WifiReceiver.
     */
    private static long startTime;
    private static long currentTime;
    /**
     * Repeating timer for message 1002. The new-password dialog cancels it before it logs out or
     * sets the password.
     */
    private Timer timerCameraStatus;
    /**
     * One-shot 60 s timer for message 1001. It is cancelled as soon as the remembered camera is
     * found, either as an access point or online in the cloud, and in onPause.
     */
    private Timer timerScanCameraAp;
    /**
     * Scan watchdog for message 3. It is re-armed on each scan the app starts and cancelled when
     * that scan's results arrive.
     */
    private Timer timerRefresh;
    private Timer timerWizardLedAction;
    private Timer timerUpdateCloudCameraList;
    private Timer timerCheckMobileCountry;
    /**
     * 60 s Wi-Fi connect watchdog for message 2. It is cancelled on CONNECTED for a connect the
     * app started, and when authentication fails.
     */
    private Timer timerConnect;
    private View footer;
    /**
     * Shared by every message-1 rescan. Unlike the other timers this field is assigned only in
     * onCreate, so several rescans can be pending at once; onDestroy cancels it.
     */
    private Timer timer;
    private int iconCnt;
    private int count;
    /**
     * Stop flag for the background loop of callGetCameraIconApi. onPause and dealWithReceiver set
     * it, and each new icon fetch clears it.
     */
    private boolean cancelCameraThum;
    private Timer timerLoading;
    private Timer timerLoadingCancel;
    private Timer timerWizardExitEnabled;
    /**
     * Holds the wizard timeout of message 1000. It is cancelled on success, on the way to the
     * cloud preview and in onPause.
     */
    private Timer timerWizardConnected;
    private Timer timerWizardConnect2ServerProgress;
    private Timer timerWizardConnect2ApProgress;
    private boolean receiveBroadcast;
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    public static Context gContext;
    /**
     * Time of the last startScan by the app. WifiReceiver uses it to space the next scan so that
     * at least about 10 s pass between scan starts.
     */
    public static long timeStartScan = 0;
    public static long timeStartConnect = 0;
    private SmartphoneApplication mSmartphoneApplication;
    private Context mContext;
    private InputMethodManager imm;
    /**
     * SSID last passed to either connectCameraAP.
     */
    public static String gSsid;
    private static String prefix;
    private List<Bitmap> mBitmapList;

    private LoginResponse mLoginResponse;
    private BaseResponse mBaseResponse;
    private Camera mCamer;
    private Camera mCamerTemp;
    private CameraAP mCameraAP;
    /**
     * Static so the static connect and exit helpers can use it without an instance. It is assigned
     * in onCreate, so those helpers must not run before an instance of this page has been created.
     */
    private static WifiManager wifiManager;
    /**
     * SSID the phone was on at the last scan result while connected, with its quotes removed.
     * exitConnectOrigAP reconnects to it unless it starts with the camera prefix.
     */
    public static String Global_ssid;
    /**
     * Last text typed in the Wi-Fi password dialog, trimmed. It is assigned before the length
     * check.
     */
    public static String Global_password = "";
    /**
     * Set whenever the app itself disconnects Wi-Fi; WifiReceiver clears it when the DISCONNECTED
     * broadcast arrives.
     */
    public static boolean bDisconnectByAP = false;
    /**
     * Set from the capabilities of the tapped access point: false when they mention WPA, WEP or
     * WPS, true otherwise. getCameraAPWifiId logs in with the saved password only when it is
     * false.
     */
    public static boolean bWifiKey_OpenStatus = true;
    /**
     * Keeps a second wrong-password alert from opening while one is up. It is cleared when the
     * alert's button reopens the password dialog.
     */
    public static boolean bWifiKey_ErrorStatus = false;
    /**
     * Password for the current access point: the saved one found by SSID, or the one typed in the
     * Wi-Fi dialog. getCameraAPWifiId also logs in to the camera with it when the access point is
     * secured.
     */
    public static String gSharePreferencePassword = "";
    private boolean isKeyback;
    private SmartPhoneAsyncTask<Void, Void, CameraStatus> mCheckCameraStatue;
    private SmartPhoneAsyncTask<Void, Integer, Object> mGetWifiIDTask;
    private GetCameraStatus mGetCameraStatus;
    private CameraStatus mCameraStatus;
    private boolean revolutionState;
    /**
     * Shown access-point list. WifiReceiver rebuilds it from mCameraAPListTmp after each scan it
     * uses, and the adapter draws it.
     */
    private List<CameraAP> mCameraAPList;
    /**
     * Scratch list built during one scan result, then copied into mCameraAPList as a whole.
     */
    private List<CameraAP> mCameraAPListTmp;
    /**
     * LAN camera list. dealWithReceiver replaces this reference with the camera service's own list
     * and hands that list to the adapter.
     */
    private List<Camera> mCameraList;
    private ListView mCameraAPListView;
    private ImageView imgLogo;
    private ImageView camera_imgLogo;
    private ImageView connect2apProgress;
    private ImageView connect2serverProgress;
    private LinearLayout MidLL;
    private int mWizardLedCount = 0;
    private int mWizardConnect2ApCount = 0;
    private int mConnect2ServerCount = 0;

    /**
     * One full wake lock shared by all instances, made in the first onResume and set not reference
     * counted, so a single release undoes any number of acquire calls. Taps on an AP or on an
     * online cloud camera acquire it; releaseWakeLock frees it on failures and 1 s after onPause.
     */
    private static PowerManager.WakeLock wakeLock;
    private long nStartClickVersionTime = 0;
    private int nCountClickVersion = 0;
    /**
     * Counts connection failures that GetCameraStatus swallows; once it reaches 10, the default
     * handling runs.
     */
    private int cntGetCameraStatusFail = 0;
    /**
     * Lets the MSG_WIFI_ON case act once. The rescan and direct-mode buttons and onResume reset
     * it.
     */
    private boolean isClickingRefresh = false;
    private boolean isClickingRefreshCloud = false;
    private int TOTAL_ICON_CNT = 1000;
    /**
     * When true, DoRescan tears down the LAN camera finder before rescanning.
     */
    private boolean isFinderWorking = false;
    /**
     * Marks a Wi-Fi connect started by a tap on this page. Only then does WifiReceiver's CONNECTED
     * handling cancel the watchdog and start the camera login.
     */
    private boolean isConnectByApp = false;
    /**
     * Stored-list index of the saved ID that logged in to the cloud, or -1. goATCCloudConnect
     * overwrites it with the tapped row of mCloudCameraList, and the cloud password dialog
     * reconnects to that index.
     */
    private int idxCurrentViewer = -1;
    private Thread sendDatagramPacketThread;
    private Thread receiveDatagramPacketThread;

    private CameraService mCameraService;
    private int mCameraAPIndex;
    private WifiInfo wifiInfo;
    private CameraAPAdapter mCameraAPAdapter;
    private CameraAdapter mCameraAdapter;
    private SmartPhoneAsyncTask<Void, Integer, Object> mGetCloudWifiIDTask;
    private LinearLayout llconnect2fail;
    private SmartPhoneAsyncTask<Void, Void, Void> mGetCameraIconTask;
    private String countrySetting = null;
    private String countryTelephony = null;
    private String countrySim = null;
    private String countryGPS = null;
    private String countryNetwork = null;
    /**
     * Thread running statusRunnable. Every stop path sets the runnable's break flag, interrupts
     * the thread and nulls this field, so a new thread can be started later.
     */
    private Thread statusThread = null;
    /**
     * BusyRunnable built once by SetupStatusRunnable and reused for each new statusThread after
     * setBreakThread(false).
     */
    private BusyRunnable statusRunnable = null;

    /**
     * Runnables built by refreshHandle: one sends a LAN camera refresh request and the other
     * receives replies. dealWithReceiver and DoRescan stop them with setBreakThread(true).
     */
    private SmartPhoneRunnable receiveCameraListRunnable;
    private SmartPhoneRunnable refreshCameraListRunnable;
    private WifiReceiver receiverWifi;
    private VideoRList videoRevolutionList;
    private PhotoRList photoRevolutionList;
    private TextView tvLoading;
    /**
     * Set when the cloud login error text contains the server host. showCloudCameraListLayout then
     * shows the no-Internet text and retries the refresh.
     */
    private boolean bCannotConnectCloudServer = false;
    private List<CloudCamera> mCloudCameraList;

    private PowerManager mPowerManager;
    /**
     * Latest Wi-Fi scan results, kept so an access-point tap can read the security capabilities of
     * the chosen SSID. It stays null until the first scan result the app uses.
     */
    List<ScanResult> scanResult;
    private SmartPhoneAsyncTask<Void, String, Void> mRefreshATCCloudCameraStatusTask;
    /**
     * Call counter behind the retry limit of getBitMap.
     */
    private int loadRevolutionImagCount;
    /**
     * One-at-a-time gate for GetCameraStatus; see that class.
     */
    private boolean loadCameraStatu;
    private boolean bConnectCameraTimeout = false;
    private boolean bConnectCameraWrongPassword = false;
    /**
     * Allows the cloud status thread to be started. It is cleared whenever the page leaves,
     * connects or deletes, and each refresh task sets it again.
     */
    private boolean bCheckCloudCameraStatus = true;
    private boolean isSharePreferencePassword = false;
    /**
     * Flag passed to loginCamera and stored in the application. It is static, so all instances
     * share it.
     */
    private static boolean bH264Path = true;
    SharedPreferences preferences;
    static final int mfwForH264Ver = 695;
    /**
     * Cloud status string reported by the camera after login; it stays "0" until a login reads
     * one. go2CloudNGWizardUI and toGoCloudNGWizardHandle turn it into the failure message.
     */
    private String cloudErrorCode = "0";
    /**
     * Numeric form of the cloud status, filled only by checkCloudInfoIfError.
     */
    private int mcloudErrorCode;
    /**
     * Set when the app starts a scan. WifiReceiver ignores scan results unless it is set and then
     * clears it, so results from scans started elsewhere are not used.
     */
    private boolean isScanByApp = false;
    private ImageView connectedApIcon;
    /**
     * Password of the current cloud connect. The et_OnConnect handling stores it in the
     * application and in the saved list.
     */
    private String camPas = "";
    /**
     * Power line frequency for the phone's country, for example a CountryCode PF of 50 turned into
     * 50HZ, or null when no country was found. After a direct login it is written to the camera as
     * the TVSystem setting.
     */
    private String mPowerFrequencyInMobileLocale = null;

    /**
     * Media folder on external storage, ending with a slash, handed to the AP and cloud camera
     * adapters.
     */
    private String SAVEFILE_PATH;
    public static int WIFI_STATE_DISABLED = 1;
    public static int WIFI_STATE_ENABLED = 3;
    public static final String CAMERALIST = "CAMERALIST";
    private int cameraLoadingTime = 6000;
    /**
     * Interval handed to the LAN refresh runnable; refreshHandle sets it to 5000.
     */
    private int autoSeachCameraTime = 10 * 1000;
    private boolean bWiFiConnectionTimeout = false;

    /**
     * True only until the first LAN refresh request, which passes it to refreshCameraList and
     * clears it.
     */
    private boolean isApplyRefresh = true;
    /**
     * Tab chosen by onResume: INIT and DIRECT open the direct tab, CLOUD the cloud tab. onCreate
     * sets CLOUD on the last page, and a return from AddCloudCameraActivity does the same.
     */
    private String initLayout = "INIT";
    private SmartPhoneAsyncTask<Void, Void, Object> mATCCloudConnectTask;
    private SmartPhoneAsyncTask<Void, Void, Object> mATCCloudDeleteTask;
    /**
     * Retry count for login error -10. A fourth consecutive -10 shows an alert and resets it, and
     * any successful login resets it too.
     */
    private int reloginCnt = 0;
    long atcGetCameraCurrectStateTime = 0;
    /**
     * Outcome set by goATCCloudConnect when the camera is busy or gives no answer; its doOnSuccess
     * picks the alert from it.
     */
    CameraComm.CameraStatus atcCameraStatus;

    /**
     * Stops WifiReceiver from using scan results and from scheduling the next scan. It is set on
     * pause and when an AP is tapped, and cleared whenever the app starts a scan.
     */
    public static boolean bStopScan = false;
    /**
     * Main-thread handler that runs mReleaseWakeLockRunnable 1 s after onPause.
     */
    private Handler myHandlerReleaseWakeLock = new Handler();

    /**
     * CameraComm link to the cloud, shared with the application through setCameraComm so the next
     * page can reuse it. A non-null value in the application makes goRefreshATCCloudCameraStatus
     * adopt that link and skip its login.
     */
    private CameraComm m_CameraComm = null;
    /**
     * Set by the et_OnInitiated event and polled by the refresh task's login wait; it is reset
     * before a new CameraComm is built.
     */
    private boolean m_Initialized = false;
    /**
     * True while a cloud refresh runs. showCloudLayout then shows the connecting spinner instead
     * of the list, and DoRefreshCloudOrRescanDirect does not start another refresh.
     */
    private boolean m_Connecting = false;
    /**
     * True from onResume or DoRescan until the scan results arrive. showDirectLayout shows the
     * scanner only while it is set and Wi-Fi is on.
     */
    private boolean m_Scanning = false;
    /**
     * Set by et_OnError on the UI thread unless the error is one of two network-information
     * messages. The login and connect waits stop when they see it.
     */
    private boolean m_Error = false;
    /**
     * Set by et_OnConnect; it ends the wait in goATCCloudConnect.
     */
    private boolean m_Connected = false;
    private boolean m_InPreview = false;
    /**
     * Buffer for raw data from CameraComm; et_OnRawData reads at most 500 bytes into it.
     */
    private byte[] m_RecevedRawData = new byte[500];

    private final View.OnClickListener onClickHelpBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    /**
     * Returns to the access-point scan page; on the second page the back key does the same.
     */
    private final View.OnClickListener onClickSelectCameraBackBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            toPreviousActivityHandle();
        }
    };

    /** 連線到已上線且名稱相符的雲端攝影機 **/
    private final View.OnClickListener onClickConnectGoLiveviewBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Message 15 shows a waiting spinner at once, and message 16, 15 s later, closes it
            // and switches to the failure panel with status "0". The item click below starts the
            // cloud connect in the meantime.
            setTimerTask(15, 0);
            setTimerTask(16, 15000);
            // Finds each online cloud camera whose name equals the remembered camera's name. There
            // is no break, so every matching row is clicked; with no match, only the spinner and
            // the 15 s failure run.
            for (int i = 0; i < mCloudCameraList.size(); i++) {
                if (mCamerTemp != null
                        && mCloudCameraList.get(i).getStatus() == Constants.CLOUD_CAMERA_STATUS.ONLINE
                        && mCamerTemp.getName().equals(mCloudCameraList.get(i).getName())) {
                    // performItemClick goes through the item listener of mCloudCameraListView, so
                    // the connect takes the same path as a user tap on that row.
                    mCloudCameraListView.performItemClick(mCloudCameraListView, i,
                            mCloudCameraListView.getItemIdAtPosition(i));
                }
            }
        }
    };

    private final View.OnClickListener onClickConnectCancelBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            exitHandle();
        }
    };

    /**
     * Clearing isConnectByApp keeps a late CONNECTED broadcast from starting a login, and clearing
     * isClickingRefresh lets the scan watchdog message act again.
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

    private final View.OnClickListener onClickDirectModeBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Shows the direct tab and arms a 20 s scan watchdog. Unless scan results arrive and
            // cancel it first, the MSG_WIFI_ON case then clears the LAN list and asks for Wi-Fi.
            showDirectLayout();
            isClickingRefresh = false;
            setTimerTask(3, 20000);
        }
    };

    private final View.OnClickListener onClickAddCloudBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The result comes back through onActivityResult, which selects the cloud tab for the
            // next onResume.
            Intent in = new Intent();
            in.setClass(CameraCloudNScanListActivityWizard.this, AddCloudCameraActivity.class);
            startActivityForResult(in, ADD_CLOUD_CAMERA);
        }
    };

    private final View.OnClickListener onClickRefreshCloudBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Ignored while a refresh already runs; otherwise it shows the connecting layout and
            // reloads the saved list.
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

    /** 初始化動作 **/
    private void showInitLayout() {
        mCloudMode.setChecked(false);
        mDirectMode.setChecked(false);
        Log.d("ModaLog", "CameraCloudNScanListActivity showInitLayout");

        // Both tab strips and the list area start hidden. onResume then performs a click on the
        // direct toggle, and that toggle's listener picks the real layout.
        TabLL_L.setVisibility(View.INVISIBLE);
        TabLL_R.setVisibility(View.INVISIBLE);

        list_finder_bg_LL.setVisibility(View.INVISIBLE);
        tabRL.setVisibility(View.INVISIBLE);
    }

    /** 選擇顯示雲端模式 **/
    private void showCloudLayout() {
        mCloudMode.setChecked(true);
        mDirectMode.setChecked(false);
        Log.d("ModaLog", "CameraCloudNScanListActivity showCloudLayout m_Connecting:" + m_Connecting);
        // While a cloud refresh runs, the connecting spinner shows; otherwise the cloud list or
        // the no-Internet text shows.
        if (m_Connecting)
            showConnectorLayout();
        else
            showCloudCameraListLayout();

        tabLL_cloud.setVisibility(View.VISIBLE);
        tabLL.setVisibility(View.GONE);
    }

    // like showCloudLayout, but keeps the cloud tab hidden
    private void showCloudLayoutWizard() {
        mCloudMode.setChecked(true);
        mDirectMode.setChecked(false);
        Log.d("ModaLog", "CameraCloudNScanListActivity showCloudLayout m_Connecting:" + m_Connecting);
        if (m_Connecting)
            showConnectorLayout();
        else
            showCloudCameraListLayout();

        // INVISIBLE hides the cloud tab strip's buttons but keeps its space in the layout, unlike
        // GONE in showCloudLayout.
        tabLL_cloud.setVisibility(View.INVISIBLE);
        tabLL.setVisibility(View.GONE);
    }

    /** 選擇顯示直連模式 **/
    private void showDirectLayout() {
        mDirectMode.setChecked(true);
        mCloudMode.setChecked(false);
        Log.d("ModaLog", "CameraCloudNScanListActivity showDirectLayout m_Scanning:" + m_Scanning + ",wifiManager.isWifiEnabled():"
                + wifiManager.isWifiEnabled());
        // The scanner shows only while a scan is pending and Wi-Fi is on. Otherwise
        // showCameraAPListLayout shows the list, with a turn-on-Wi-Fi toast when Wi-Fi is off.
        if (m_Scanning && wifiManager.isWifiEnabled())
            showScannerLayout();
        else
            showCameraAPListLayout();

        tabLL.setVisibility(View.VISIBLE);
        tabLL_cloud.setVisibility(View.GONE);
    }

    /** 選擇顯示設備清單介面 **/
    private void showCameraAPListLayout() {
        // WiFi disable -> display "Turn on WiFi!"
        // no camera AP -> display "No camera detected!"

        if (mDirectMode.isChecked()) {
            // With Wi-Fi off, the toast asks to turn it on. With Wi-Fi on, an empty list, or a
            // list holding only one external access point, counts as no camera found.
            if (!wifiManager.isWifiEnabled()) {
                MyToast.makeText(getApplicationContext(), getString(R.string.ID_TurnOnWiFi), Toast.LENGTH_SHORT)
                        .show();
            } else if ((mCameraAPList.size() == 0)
                    || (mCameraAPList.size() == 1 && mCameraAPList.get(0).getType() == Constants.WIFI_AP_TYPE.EXTERNAL_AP)) {
                MyToast.makeText(getApplicationContext(), getString(R.string.ID_NoCameraDetected), Toast.LENGTH_SHORT)
                        .show();
            }
            list_finder_bg_LL.setVisibility(View.VISIBLE);
            finderLL.setVisibility(View.GONE);
            mCameraListView.setVisibility(View.GONE);
            mCameraAPListView.setVisibility(View.VISIBLE);
            // The footer appears only when the list has at least one row.
            if (mCameraAPList.size() > 0)
                footer.setVisibility(View.VISIBLE);
            else
                footer.setVisibility(View.INVISIBLE);
            mCloudCameraListView.setVisibility(View.GONE);
            listLL.setVisibility(View.VISIBLE);
            tvCannotAccessInternet.setVisibility(View.INVISIBLE);
            TabLL_L.setVisibility(View.VISIBLE);
            TabLL_R.setVisibility(View.INVISIBLE);
            cameraFinding_layout.setVisibility(View.INVISIBLE);
            cameraNotFound_layout.setVisibility(View.GONE);
        }
    }

    /** 選擇顯示雲端設備清單介面 **/
    private void showCloudCameraListLayout() {
        Log.d("ModaLog",
                "CameraCloudNScanListActivityWizard showCloudCameraListLayout mCloudMode.isChecked():"
                        + mCloudMode.isChecked() + ",bCannotConnectCloudServer:" + bCannotConnectCloudServer);
        if (mCloudMode.isChecked()) {

            // When the server was unreachable, the list is hidden, the no-Internet text shows and
            // a new refresh is tried; goRefreshATCCloudCameraStatus does nothing if one is already
            // running.
            if (bCannotConnectCloudServer) {
                tvCannotAccessInternet.setVisibility(View.VISIBLE);
                mCloudCameraListView.setVisibility(View.INVISIBLE);
                footer.setVisibility(View.INVISIBLE);
                goRefreshATCCloudCameraStatus();
            } else {
                tvCannotAccessInternet.setVisibility(View.INVISIBLE);
                mCloudCameraListView.setVisibility(View.VISIBLE);
                if (mCloudCameraList.size() > 0)
                    footer.setVisibility(View.VISIBLE);
                else
                    footer.setVisibility(View.INVISIBLE);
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
     * Shows the LAN camera list; unlike the other layouts, it does not check which toggle is
     * active.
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
     * Set by handleGCM once mHandleMessageReceiver is registered, so onPause unregisters only a
     * receiver that was registered.
     */
    private boolean bReceiverRegistered = false;
    private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Only logs the message extra of the display-message broadcast.
            String newMessage = intent.getExtras().getString("message");
            Log.i("ModaLog", "mHandleMessageReceiver, onReceive, msg:" + newMessage);

        }
    };

    /**
     * Logcat process started by saveLogcatToFile, or the one the application already holds.
     */
    private Process process = null;

    /**
     * Releases the wake lock, then removes any further queued runs of itself from
     * myHandlerReleaseWakeLock.
     */
    private Runnable mReleaseWakeLockRunnable = new Runnable() {
        @Override
        public void run() {
            releaseWakeLock();
            if (CameraCloudNScanListActivityWizard.this.mReleaseWakeLockRunnable != null) {
                myHandlerReleaseWakeLock.removeCallbacks(CameraCloudNScanListActivityWizard.this.mReleaseWakeLockRunnable);
            }
        }
    };

    /**
     * Click restart button: this page's cloud link is released as it is left, so the restarted
     * wizard signs in afresh
     */
    private final View.OnClickListener clickRestartBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Listeners are detached before Disconnect, so no OnCameraCommEvent reaches this
            // finishing activity. Clearing the application's copy makes
            // goRefreshATCCloudCameraStatus build a new CameraComm next time instead of adopting
            // this one.
            if (m_CameraComm != null) {
                m_CameraComm.setEventListener(null);
                m_CameraComm.setMessageLogListener(null);
                m_CameraComm.Disconnect();
                m_CameraComm.ForceRelease();
                m_CameraComm = null;
                mSmartphoneApplication.setCameraComm(null);
            }
            toWifiApScanListActivityHandle();
        }
    };

    /**
     * Click cancel button
     */
    private final View.OnClickListener clickCancelBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            exitHandle();
        }
    };

	/**
	 * Shows the scanning state in the direct tab: the finder spinner with the scanning text and
	 * all lists hidden. It does nothing when the direct toggle is not checked.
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
	 * Cloud counterpart of showScannerLayout with the connecting text; it does nothing unless the
	 * cloud toggle is checked.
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
	 * Spinner without text, for either tab, while a connect or login runs; it does not check the
	 * toggles.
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
		// setCameraView builds the handler first, because later steps in onCreate arm timers whose
		// messages the handler must receive.
		setCameraView();
		// Writes the static prefix that exitConnectOrigAP tests SSIDs against.
		this.prefix = this.getString(R.string.ID_PJ_Prefix);
		// The FROM extra names the calling page. Every launch with extras reads it without a null
		// check, so callers that pass extras must always put it.
		Bundle param = this.getIntent().getExtras();
		Log.d("ModaLog", "CameraCloudNScanListActivityWizard onCreate param: "
				+ (param != null ? param.getString("FROM") : null));
		// A launch without extras gets the second page, as any caller not named below does.
		if (param != null) {
			// Any launch with extras holds off the access-point auto-click; only the last page
			// later arms message 1001 to allow it again.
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
				// Last page: message 100 will wait for the remembered camera to appear online in
				// the cloud list.
				this.bWizard2ConnectCloudCamera = true;
				this.setContentView(R.layout.page_wizard_last_page);
			} else {
				this.bWizard2ConnectCloudCamera = false;
				this.setContentView(R.layout.page_wizard_second_page);
			}
		} else {
			this.setContentView(R.layout.page_wizard_second_page);
		}

		gContext = getApplicationContext();
		mSmartphoneApplication = (SmartphoneApplication) getApplication();

		// Camera remembered by the application from the earlier wizard steps; its name is matched
		// against access-point SSIDs and cloud camera names. It may be null, and every use checks
		// for that.
		mCamerTemp = mSmartphoneApplication.getCamera();
		Log.d("ModaLog",
				"CameraCloudNScanListActivityWizard mCamerTemp:"
						+ mSmartphoneApplication.getCamera()
						+ ",bWait15SCheckCameraApFlag:"
						+ this.bWait15SCheckCameraApFlag);

		mCameraService = mSmartphoneApplication.getCameraService();
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		// DCIM folder named by the media label resource, with a trailing slash.
		SAVEFILE_PATH = Environment.getExternalStorageDirectory().getPath()
				+ "/DCIM/"
				+ this.getResources().getString(R.string.mediafolder_label)
				+ "/";
		PushManager.startWork(CameraCloudNScanListActivityWizard.this,
				0, "YOUR_BAIDU_PUSH_API_KEY");
		// Assigns the static manager used by the static connect helpers. wifiInfo only holds the
		// connection state at creation; WifiReceiver refreshes it.
		wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
		wifiInfo = wifiManager.getConnectionInfo();
		receiverWifi = new WifiReceiver();
		// registered in onResume only (paired with the unregister in onPause)

		com.gt.common.util.Log.loggable = false;

		// Needs the layout chosen above, since every view lookup depends on it.
		setUpView();

		if (param != null && (param.getString("FROM").equals(
				"APProfileSettingActivity.java")
				|| param.getString("FROM").equals(
						"APProfileSettingActivityResult.java"))) {
			// Last page only: message 2001 cycles the access-point progress image every 333 ms,
			// and message 2000 blinks the camera image every 500 ms, both starting at once.
			setTimerTask(2001, 333);
			setTimerTask(2000, 500);
			initLayout = "CLOUD";
			// Wizard timeout: 0x15f90 is 90000, so message 1000 shows the failure panel 90 s after
			// creation unless success, the cloud preview or onPause cancels it first.
			setTimerTask(1000, 0x15f90);
			
			// After 60 s, message 1001 allows the access-point auto-click and starts a scan.
			setTimerTask(1001, 60000);
			// The cancel button stays hidden until message 1003 shows it 45 s later.
			mConnectCancelBtn.setVisibility(View.INVISIBLE);
			setTimerTask(1003, 45000);
			// wakeLock is static and first made in onResume, so this acquire runs only when an
			// earlier instance already created it.
			if (wakeLock != null)
				wakeLock.acquire();
		}
		
		// Timer for the message-1 rescans.
		timer = new Timer();
		
		getScreenSizeandDensity();
		
		if( mSmartphoneApplication.getIsDebug() ) {
			MyToast.makeText(getApplicationContext(),
							 "DEBUG- debug option is ON",
							 Toast.LENGTH_SHORT).show();
		}
	}

    // Finds the views, sets the listeners and prepares the camera, camera AP and cloud camera lists
    public void setUpView() {
   	    // Both page layouts must contain every id looked up here, since listeners are set on the
   	    // results without null checks.
   	    llconnect2cloudstate = (LinearLayout) findViewById(R.id.llconnect2cloudstate);	
   	    llconnect2cloudgoliveview = (LinearLayout) findViewById(R.id.ll_connect2_goliveview);
   	    llconnect2cloudcancel = (LinearLayout) findViewById(R.id.ll_connect2_cancel);
   	    llconnect2fail = (LinearLayout) findViewById(R.id.ll_connect2_fail);   	  
   	    mWizard_restart_btn = (Button) findViewById(R.id.wizard_connectcloud_fail_restart);
   	    mWizard_cancel_btn = (Button) findViewById(R.id.wizard_connectcloud_fail_exit);   	  
   	    txtToCloudLoading = (TextView) findViewById(R.id.txt2CloudLoading);   	  
   	    connectedApIcon = (ImageView) findViewById(R.id.connect2ap_icon); 
   	    connect2apProgress = (ImageView) findViewById(R.id.connect2ap_progress); 
   	    connect2serverProgress = (ImageView) findViewById(R.id.connect2server_progress);   	    
   	    imgLogo = (ImageView) findViewById(R.id.imgLogo);          
   	    camera_imgLogo = (ImageView) findViewById(R.id.camera_imgLogo);
       	mCloudMode = (ToggleButton) findViewById(R.id.btnCloud); 
      	mDirectMode = (ToggleButton) findViewById(R.id.btnDirect);
				
		// Find the view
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
		// A cache color hint of 0 keeps the list background transparent while it scrolls.
		mCloudCameraListView.setCacheColorHint(0);
		tabRL = (RelativeLayout) findViewById(R.id.tabRL);
		tabLL = (LinearLayout) findViewById(R.id.tabLL);	
		tabLL_cloud = (LinearLayout) findViewById(R.id.tabLL_cloud);	
		mSelectCameraBackBtn = (Button) findViewById(R.id.wizard_selectcamera_back_btn);
		mConnectGoLiveviewBtn = (Button) findViewById(R.id.connect2_goliveview);
		mConnectCancelBtn = (Button) findViewById(R.id.connect2_cancel_btn);
		mRescan = (Button) findViewById(R.id.CameraNotFound_rescan);
		mRefresh = (Button) findViewById(R.id.CameraNotFound_refresh);
		mHelp = (Button) findViewById(R.id.CameraNotFound_help);	
		mRefreshCloud = (Button) findViewById(R.id.CameraNotFound_refresh_cloud);
		mAddCloud = (Button) findViewById(R.id.CameraNotFound_add_cloud);
		
		// Set the listener
		mCloudMode.setOnClickListener(onClickCloudModeBtnListener);
		mDirectMode.setOnClickListener(onClickDirectModeBtnListener);				
		mSelectCameraBackBtn.setOnClickListener(onClickSelectCameraBackBtnListener);	
		mConnectGoLiveviewBtn.setOnClickListener(onClickConnectGoLiveviewBtnListener);
		mConnectCancelBtn.setOnClickListener(onClickConnectCancelBtnListener);
		mRescan.setOnClickListener(onClickRescanBtnListener);
		mRefresh.setOnClickListener(onClickRefreshBtnListener);
		mHelp.setOnClickListener(onClickHelpBtnListener);
		mRefreshCloud.setOnClickListener(onClickRefreshCloudBtnListener);
		mAddCloud.setOnClickListener(onClickAddCloudBtnListener);
		mWizard_restart_btn.setOnClickListener(clickRestartBtnListener);
		mWizard_cancel_btn.setOnClickListener(clickCancelBtnListener);
		
		
		// Camera list
		mCameraList = new ArrayList<Camera>();		
		mBitmapList = new ArrayList<Bitmap>();
		
		revolutionState = false;
		isKeyback = false;
		isSearch = false;
		
		
		mCameraService.resetHttpCount();
		// Set the adapter
		
		mCameraAdapter = new CameraAdapter(mSmartphoneApplication, this, mCameraList, mBitmapList);
		mCameraListView.setAdapter(mCameraAdapter);		
		mCameraListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {			
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
				// Marks the row and keeps the chosen camera in mCamer, which the login paths
				// update.
				mCameraAdapter.setSelectIndex(position);
				mCameraAdapter.notifyDataSetChanged();
				mCamer = mCameraList.get(position);

				// The selected camera goes first, the other found cameras follow
				int cnt = 0 ;
				// Order for the four-in-one view: the selected camera first, then the rest in list
				// order. For [A, B, C] with B chosen, SP_4in1IP becomes [B, A, C] and
				// CameraFound4in1 is 3. The array must have room for every camera in the list.
				ApiConstant.CameraFound4in1 = mCameraList.size();
				
				ApiConstant.SP_4in1IP[cnt] = mCamer.getIp();
				cnt ++ ;
				for (int i = 0; i < mCameraList.size(); i++) {
					if(!mCameraList.get(i).equals(mCamer)) {
						ApiConstant.SP_4in1IP[cnt] = mCameraList.get(i).getIp();
						cnt ++ ;
					}
				}
				 
				// The first login tries an empty password. A -1 reply makes callAutoLoginCameraApi
				// try a saved password, then ask for one.
				callAutoLoginCameraApi(mCamer, "");
			}
		});
		
		// Camera AP List
		mCameraAPList= new ArrayList<CameraAP>();
		mCameraAPListTmp= new ArrayList<CameraAP>();
		mCameraAPAdapter = new CameraAPAdapter(mSmartphoneApplication, this, mCameraAPList, SAVEFILE_PATH, true);
		mCameraAPListView.setAdapter(mCameraAPAdapter);	
		mCameraAPListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {			
			@Override
			public void onItemClick(AdapterView<?> arg0, View view,int position, long arg3) {														
				
				mCameraAP = mCameraAPList.get(position);
				Log.d("ModaLog" ,"CameraCloudNScanListActivityWizard onItemClick position:"+position+",mCameraAP:"+mCameraAP);	
				
				// Held until a failure path or onPause releases it; wakeLock exists here because
				// onResume created it.
				wakeLock.acquire();	
				
				// Finds the scan result with the tapped SSID and reads its security. For
				// capabilities "[WPA2-PSK-CCMP][ESS]" the WPA test matches, so the AP counts as
				// secured; "[ESS]" alone counts as open. If the SSID appears in several results,
				// the last one decides.
				for(int i =0;i<scanResult.size();i++)
				{								
					if(mCameraAP.getSSID().equals(scanResult.get(i).SSID))
					{													
						if(scanResult.get(i).capabilities.indexOf("WPA")>-1 || scanResult.get(i).capabilities.indexOf("WEP")>-1
						 || scanResult.get(i).capabilities.indexOf("WPA2")>-1 || scanResult.get(i).capabilities.indexOf("WPS")>-1)
						{						
							bWifiKey_OpenStatus = false;							
						}
						else
						{
							bWifiKey_OpenStatus = true;
						}																	
						Log.i("ModaLog", "<FastStream> Debuglog: mCameraAPListView onItemClick position="+position+" mCameraAP.getSSID()=" + mCameraAP.getSSID());
						Log.i("ModaLog", "Debuglog: mCameraAPListView onItemClick scanResult.size()="+scanResult.size()+" i=" + i+" scanResult.get(i).SSID=" + scanResult.get(i).SSID+" bWifiKey_OpenStatus="+bWifiKey_OpenStatus+" scanResult.get(i).capabilities="+scanResult.get(i).capabilities);
					}
				}		
				
				// Only access points of the camera type can be joined here; any other type just
				// opens the select-camera notice.
				if(mCameraAP.getType().equals(Constants.WIFI_AP_TYPE.U2_AP))
				{																									   				   				   
					   // Freezes scanning so new results do not rebuild the list while connecting,
					   // and marks the session as direct.
					   bStopScan = true;
					   mSmartphoneApplication.setCurrentMode("DIRECT");
					   bGotoCloudPreview = false;					   										   						   																
					   
						// Row 0 is the camera AP the phone is on, whenever WifiReceiver put a
						// connected entry first. Tapping it again skips the Wi-Fi connect and logs
						// in at once; tapping another row marks row 0 as disconnecting.
						if(mCameraAPList.get(0).getState()==Constants.WIFI_AP_STATE.CONNECTED)
						{
						   	if(position==0)
						   	{
						   		showFinderLayout();			   		
						   		getCameraAPWifiId(mCameraAPList.get(0).getSSID());
						   		return;
						   	}
						   	else
						   		mCameraAPList.get(0).setState(Constants.WIFI_AP_STATE.DISCONNECTING);			   	   	    
						}			 
					                   
	                    startTime = System.currentTimeMillis();
	                    Log.d("ModaLog" ,"<ConnectWifi> Press CameraAp Start! position:"+position+",mCameraAP.getSSID:"+mCameraAP.getSSID());
	                           
						showFinderLayout();
						mCameraAPAdapter.setSelectIndex(position);
						mCameraAPAdapter.notifyDataSetChanged();
						
						// Lets WifiReceiver start the camera login when this connect reaches
						// CONNECTED.
						isConnectByApp = true;
						// Cleared so that the CONNECTED broadcast of this connect is not skipped
						// because of an earlier watchdog timeout.
						bWiFiConnectionTimeout=false;	
						timeStartConnect = System.currentTimeMillis();										
						
						if(bWifiKey_OpenStatus == false)
						{
							// A secured AP first tries the password saved for a cloud camera whose
							// name equals the SSID; an empty result opens the password dialog.
							gSharePreferencePassword = getCloudCameraPasswordFromSharedPreferenceByName(mCameraAP.getSSID());
							
							Log.i("ModaLog", "Debuglog: mCameraAPListView onItemClick  position="+position+" gSharePreferencePassword= "+gSharePreferencePassword+" mCameraAP.getSSID()="+mCameraAP.getSSID());
							
							if(gSharePreferencePassword.equals(""))
							{
								showWiFiPasswordDialog();
							}
							else
					        {
								// The fresh, unshown dialog gives WifiReceiver a non-null dialog
								// that is not showing. An authentication failure with the saved
								// password can therefore raise the wrong-password alert.
								isSharePreferencePassword = true;
								dialog = new Dialog(CameraCloudNScanListActivityWizard.this);
								
					         
							    connectCameraAP(mCameraAP.getSSID(), gSharePreferencePassword);									
								// After 60 s, message 2 checks whether Wi-Fi connected and, if
								// not, alerts and offers a rescan.
								setTimerTask(2, 60000);
									
								String language = Locale.getDefault().toString();												    																							
								Log.i("ModaLog","CameraScanListActivity: language=" + language);									
								MyToast.makeText(CameraCloudNScanListActivityWizard.this, String.format(getString(R.string.ID_ConnectingTo), mCameraAP.getSSID()), Toast.LENGTH_SHORT).show();									
					        }											
						}					
						else
						{							
							connectCameraAP(mCameraAP.getSSID());									
							setTimerTask(2, 60000);
														
							String language = Locale.getDefault().toString();
													
							Log.i("ModaLog", "CameraScanListActivity: language=" + language);
			    						
							MyToast.makeText(CameraCloudNScanListActivityWizard.this, String.format(getString(R.string.ID_ConnectingTo), mCameraAP.getSSID()), Toast.LENGTH_SHORT).show();									
						}
				}
				else
				{
					showSelectU2APDialog();			
				}								
			}
		});			
								
		// Cloud Camera List
		mCloudCameraList= new ArrayList<CloudCamera>();
		mCloudCameraListTmp = new ArrayList<CloudCamera>();
		mCloudCameraListTmp2 = new ArrayList<CloudCamera>();
		mCloudCameraAdapter = new CloudCameraAdapter(mSmartphoneApplication, this, mCloudCameraList, SAVEFILE_PATH);	
		mCloudCameraListView.setAdapter(mCloudCameraAdapter);	
		mCloudCameraListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {			
			@Override
			public void onItemClick(AdapterView<?> arg0, View view,int position, long arg3) {			
				
				mCloudCamera = mCloudCameraList.get(position);
				if(mSmartphoneApplication.getIsDebug())
					MyToast.makeText(getApplicationContext(), "DEBUG- Id:" + mCloudCamera.getID()+ ", Name:" + mCloudCamera.getName()+ ", Status:" + mCloudCamera.getStatus(), Toast.LENGTH_SHORT).show();
				
				// If cloud camera status is online
				if(mCloudCamera.getStatus()==Constants.CLOUD_CAMERA_STATUS.ONLINE){					
					
					// Stops the status thread so no new list updates are posted while connecting,
					// and marks the session as cloud. It then connects with the password saved
					// under this camera's ID, which is empty when none is saved.
					wakeLock.acquire();
					
					bCheckCloudCameraStatus = false;
					if(statusThread != null) {
						statusRunnable.setBreakThread(true);
						statusThread.interrupt();
						statusThread = null;
					}
										
					bGotoCloudPreview = true;						
					mSmartphoneApplication.setCurrentMode("CLOUD");						
					showFinderLayout();
										
					goATCCloudConnect(position, getCloudCameraPasswordFromSharedPreferenceByID(mCloudCamera.getID()));
					
				}else if (mCloudCamera.getStatus()==Constants.CLOUD_CAMERA_STATUS.OFFLINE){
					
					// Show the message if camera is offline
					MyToast.makeText(getApplicationContext(), getString(R.string.ID_CameraOffline), Toast.LENGTH_SHORT).show();
					
				}else if (mCloudCamera.getStatus()==Constants.CLOUD_CAMERA_STATUS.UNKNOWN){
					
					// Show the message if camera is unknown
					MyToast.makeText(getApplicationContext(), getString(R.string.ID_MobileLostInternet), Toast.LENGTH_SHORT).show();
				
				}else if (mCloudCamera.getStatus()==Constants.CLOUD_CAMERA_STATUS.SEARCHING){
					// Nothing to do while the camera is still being searched
				}
			}
		});
	 }

	// Detect the country that the user is in
	String GetMobileCountry() {
		// Looks up the country on the calling thread, which is the background thread of
		// goCheckMobileCountry. The preference is GPS, then network location, then the telephony
		// network; the locale and SIM values are only logged. Because the country fields are only
		// ever assigned, a country found by an earlier call still counts when later lookups fail.
		String country = null;

		countrySetting = Locale.getDefault().getCountry();
		Log.d("ModaLog", "1. Locale get default country: "+countrySetting);

		TelephonyManager teleMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if(teleMgr!=null) {
			 countryTelephony = teleMgr.getNetworkCountryIso();
			// For CDMA phones only the log text differs; the network country is used the same way.
			if(teleMgr.getPhoneType() !=TelephonyManager.PHONE_TYPE_CDMA)
			Log.d("ModaLog", "2. TeleMgr get network country: "+countryTelephony);
			else
				Log.d("ModaLog", "2. TeleMgr get network country: "+countryTelephony+", but phone type is CDMA...");
			
			countrySim = teleMgr.getSimCountryIso();
			Log.d("ModaLog", "3. TeleMgr get sim country: "+countrySim);
			
		}

		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        criteria.setAccuracy( Criteria.ACCURACY_COARSE);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setCostAllowed(true);
        criteria.setPowerRequirement(Criteria.NO_REQUIREMENT);

        // With no provider matching coarse accuracy, both location lookups are skipped and only
        // the telephony country can be used.
        String bestProvider = lm.getBestProvider(criteria, false);
        if (bestProvider == null) {
        	Log.d("ModaLog", "Best provider Not found");
        }
        else {
	        if(lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
		        // Only the last known GPS fix is used; no new fix is requested.
		        Location location_gps = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		        if(location_gps != null) {
		            Log.d("ModaLog", "   LctMgr GPS location: "+location_gps.getLatitude()+", "+location_gps.getLongitude());
				    Geocoder geocoder = new Geocoder(this);
		            List<Address> user = null;
		
		            try {
		                 // Geocoding asks for at most one address; any failure is printed and
		                 // leaves the GPS country as it was.
		                 user = geocoder.getFromLocation(location_gps.getLatitude(), location_gps.getLongitude(), 1);
		                 if (user.size() > 0) {
		                	 double lat = user.get(0).getLatitude();
		                	 double lng = user.get(0).getLongitude();
		                	 System.out.println(" DDD lat: " +lat+",  longitude: " + lng);
		
		                	 countryGPS = user.get(0).getCountryCode();
		                	 Log.d("ModaLog", "4. LctMgr GPS last known location country: "+countryGPS);
		                 }
		            }
		            catch(Exception e) {
		                    e.printStackTrace();
		            }
		        }
	        }
	
	        if(lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
		        Location location_network = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		        if(location_network == null) {
					// With no cached network location, a single update is requested on the main
					// looper. The request does not block, so the re-read below sees only a
					// location that is already cached, and the listener itself only logs.
					LocationListener locationListener = new LocationListener() {
						// Define a listener that responds to location updates
					    public void onLocationChanged(Location location) {
					      // Called when a new location is found by the network location provider.
					      if (location != null) {
					        Log.e("Map","Location changed : Lat: "
					                               + location.getLatitude() + " Lng: "
					                               + location.getLongitude());
					      }
					    }
					    
					    public void onStatusChanged(String provider, int status, Bundle extras) {}
					
					    public void onProviderEnabled(String provider) {}
					
					    public void onProviderDisabled(String provider) {}
					};
					
					// Register the listener with the Location Manager to receive location updates
					lm.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, locationListener, Looper.getMainLooper());
					location_network = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		        }
		        if(location_network != null) {
		        	Log.d("ModaLog", "   LctMgr Network location: "+location_network.getLatitude()+", "+location_network.getLongitude());
			        // The network-location geocode runs only with an active connection; the GPS
			        // geocode does not check for one.
			        if(checkInternetConnection()) {
					    Geocoder geocoder = new Geocoder(this);
			            List<Address> user = null;
			
			            try {
			                 user = geocoder.getFromLocation(location_network.getLatitude(), location_network.getLongitude(), 1);
			                 if (user.size() > 0) {
			                	 double lat = user.get(0).getLatitude();
			                	 double lng = user.get(0).getLongitude();
			                	 System.out.println(" DDD lat: " +lat+",  longitude: " + lng);
			
			                	 countryNetwork = user.get(0).getCountryCode();
			                	 Log.d("ModaLog", "5. LctMgr Network last known location country: "+countryNetwork);
			                 }
			            }
			            catch(Exception e) {
			                    e.printStackTrace();
			            }
			        }
		        }
	        }
        }

        // Example: the GPS lookup found nothing, the network gave DE and telephony gave fr, so the
        // result is DE. Telephony codes come in lower case, and goCheckMobileCountry upper-cases
        // whatever is returned.
        if(countryGPS != null)
    		country = countryGPS;
        else if(countryNetwork != null)
    		country = countryNetwork;
        else if(countryTelephony != null)
    		country = countryTelephony;
        
		Log.d("ModaLog", "Get country: ["+countryGPS+"], ["+countryNetwork+"], ["+countryTelephony+"]");
		
		
		// Null when no source gave a country.
		return country;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// Any result of the add-cloud page, success or cancel, selects the cloud tab.
		if (requestCode == 100) {
			initLayout = "CLOUD";
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d("ModaLog", "CameraCloudNScanListActivity onResume, OS:"+Build.VERSION.RELEASE+", isOSVerICSorHigher:"+SmartphoneUtil.isOSVerICSorHigher());
		// Clears a success flag left from before the pause, so it cannot trigger the success
		// panel.
		go2CloudSuccessSetFlag(false);
		// After 100 ms, message 999 recomputes the power frequency for the phone's country. The
		// handleGCM call that follows registers mHandleMessageReceiver, which onPause unregisters
		// only when this succeeded.
		setTimerTask(999, 100);
		// for GCM feature
		handleGCM();

        // init ap list adapter
        mCameraAPList.clear();
		// The AP list just cleared, and the cloud and LAN lists below, restart empty and are
		// refilled by the scan and the refresh started further down.
		mCameraAPAdapter.notifyDataSetChanged();

		// init cloud camera list adapter
        mCloudCameraList.clear();
		mCloudCameraAdapter.notifyDataSetChanged();
		cancelCameraThum = false;
		isSearch = false;

		// init camera list adapter
		mCameraList.clear();
		mCameraService.clearCameraList();
		mCameraAdapter.notifyDataSetChanged();
		
		// Marks a scan as pending, so the direct tab shows the scanner.
		m_Scanning = true;
		Log.d("ModaLog", "CameraCloudNScanListActivityWizard onResume wakeLock:"+wakeLock+",bWizard2ConnectCloudCamera:"+bWizard2ConnectCloudCamera);
		mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// Made once for all instances and not reference counted, so one release frees it however
		// many acquires came before.
		if(wakeLock == null)
			wakeLock = mPowerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, getClass().getCanonicalName());
		wakeLock.setReferenceCounted(false);
				
		// The literal strings are the values of NETWORK_STATE_CHANGED_ACTION and
		// SUPPLICANT_STATE_CHANGED_ACTION, which WifiReceiver compares against. onPause undoes
		// this registration.
		IntentFilter intentFilter2 = new IntentFilter();
		intentFilter2.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		// for wifi state
		intentFilter2.addAction("android.net.wifi.STATE_CHANGE");
		intentFilter2.addAction("android.net.wifi.supplicant.STATE_CHANGE");
		registerReceiver(receiverWifi, intentFilter2);

		// Only with Wi-Fi on: start a scan, mark it as the app's own and arm the 20 s watchdog,
		// message 3.
		if (wifiManager.isWifiEnabled()) {
			bStopScan = false;
			timeStartScan = System.currentTimeMillis();

			wifiManager.startScan();
			isScanByApp = true;
			setTimerTask(3, 20000);
			Log.i("ModaLog", "wifiManger isWifiEnabled: " + wifiManager.isWifiEnabled() + ", isScanByApp: " + isScanByApp);
		}
		
		iconCnt = 0;
		// The cloud refresh runs alongside the Wi-Fi scan.
		goRefreshATCCloudCameraStatus();
		isClickingRefresh = false;
		mSmartphoneApplication.saveFirmwareEventTrigger(true);

		Log.d("ModaLog", "CameraCloudNScanListActivityWizard onResume, initLayout:"+initLayout);
		// performClick runs the toggle's click listener, which shows the layout again; the direct
		// listener also re-arms the 20 s watchdog.
		if(initLayout.equals("INIT")) {
			showInitLayout();
			mDirectMode.performClick();
		}
		else if(initLayout.equals("CLOUD")) {
			showCloudLayoutWizard();
			mCloudMode.performClick();
		}
		else if(initLayout.equals("DIRECT")) {
			showDirectLayout();
			mDirectMode.performClick();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.i("ModaLog", "CameraCloudNScanListActivity onPause()");
		// Pending message-1 rescans check this flag and start nothing, and WifiReceiver uses no
		// more scan results.
		bStopScan = true;			//flag for stop scanning
		unregisterReceiver(receiverWifi);
		// Flags for the preview pages. The FromCameraScanList2Preview flag also makes the
		// MSG_WIFI_ON case skip its work while it stays set.
		mSmartphoneApplication.setFromCameraScanList2Preview(true);
		mSmartphoneApplication.setFirst2QuadView(true);
		mSmartphoneApplication.setQuadViewCameraList(null);
		// The wizard timeout (1000), the 60 s AP timer (1001) and both progress animations are
		// cancelled here, and onResume does not re-arm them. The camera blink of message 2000 runs
		// on until onDestroy.
		bCheckCloudCameraStatus = false;
		if(timerRefresh != null) {
			timerRefresh.cancel();
			timerRefresh = null;
		}
		if(statusThread != null) {
			statusRunnable.setBreakThread(true);
			statusThread.interrupt();
			statusThread = null;
		}
		if(timerWizardConnected != null) {
			timerWizardConnected.cancel();
			timerWizardConnected = null;
		}
		if(timerScanCameraAp!=null) {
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
		if(mLoginCameraTask != null) {
			mLoginCameraTask.cancel(true);
			mLoginCameraTask = null;
		}
		if(mAutoLoginCameraTask != null) {
			mAutoLoginCameraTask.cancel(true);
			mAutoLoginCameraTask = null;
		}
		if(mGetCameraIconTask != null) {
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
		// Only the listeners are detached; the link itself stays alive in the application so the
		// next page can use it.
		if(m_CameraComm != null) {
			m_CameraComm.setEventListener(null);
			m_CameraComm.setMessageLogListener(null);
		}
		if(mATCCloudConnectTask != null) {
			mATCCloudConnectTask.cancel(true);
			mATCCloudConnectTask = null;
		}
		if(mATCCloudDeleteTask != null) {
			mATCCloudDeleteTask.cancel(true);
			mATCCloudDeleteTask = null;
		}

		if(timerWizardConnect2ApProgress != null) {
			timerWizardConnect2ApProgress.cancel();
            timerWizardConnect2ApProgress = null;		
		}
		if(timerWizardConnect2ServerProgress != null) {
			timerWizardConnect2ServerProgress.cancel();
			timerWizardConnect2ServerProgress = null;	
		}
		if(dialog != null)
			dialog.dismiss();
		ItemUtil.closeDialog();
		ItemUtil.closeLoading2();
		if(mCheckCameraStatue != null) {
			mCheckCameraStatue.cancel(true);
			mCheckCameraStatue = null;
		}

		// Recycles every LAN snapshot still alive before clearing the list, so the adapter must
		// not draw them afterwards.
		for (int i = 0; i < mBitmapList.size(); i++)
		{
			if (mBitmapList.get(i) != null && !mBitmapList.get(i).isRecycled())
				mBitmapList.get(i).recycle();
		}
		mBitmapList.clear();
		
		mCameraService.clearCameraList();
		mCameraAPList.clear();
		mCameraAPAdapter.notifyDataSetChanged();
		
		// The wake lock is released 1 s later on the main thread.
		myHandlerReleaseWakeLock.postDelayed(mReleaseWakeLockRunnable, 1000);

		if (bReceiverRegistered)
		    unregisterReceiver(mHandleMessageReceiver);
	    // mContext is set by handleGCM in onResume.
	    GCMRegistrar.onDestroy(mContext);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The blink timer and the shared rescan timer outlive onPause and end here.
		if (timerWizardLedAction != null) {
			timerWizardLedAction.cancel();
			timerWizardLedAction = null;
		}
		if (timer != null)
			timer.cancel();
	}

	/**
	 * Waits 6 s in the background and only logs when no LAN camera was found. DoRescan and the
	 * MSG_WIFI_ON case cancel it.
	 */
	private void callGotoPageView() {
		mGotoPageViewTask = new SmartPhoneAsyncTask<Void, Void, Void>(
				CameraCloudNScanListActivityWizard.this, false) {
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

				if (mCameraList.size() == 0) {
					Log.i("CameraCloudNScanListActivity", "mCameraList");
				}
			}
		};
		mGotoPageViewTask.execute();
	}
    
	public void toNotFoundCameraHandle() {

		// Direct tab only: swap the finding spinner for the not-found panel and free the wake
		// lock.
		if ((mDirectMode.isChecked())) {
			cameraFinding_layout.setVisibility(View.GONE);
			cameraNotFound_layout.setVisibility(View.VISIBLE);
			Log.i("ModaLog", "CameraCloudNScanListActivity: toNotFoundCameraHandle mDirectMode.isChecked():"+mDirectMode.isChecked());

			releaseWakeLock();
		}
	}

	public void toNotFoundCloudCameraHandle() {
		if ((mCloudMode.isChecked())) {
			cameraFinding_layout.setVisibility(View.GONE);
			cameraNotFound_layout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Runs GetMobileCountry off the main thread and turns the country into a frequency string: for
	 * example, tw is upper-cased to TW, looked up in CountryCode, and its PF gets HZ appended. An
	 * empty or unknown country leaves the value null, so no TVSystem is sent after login.
	 */
	public void goCheckMobileCountry() {
		mCheckMobileCountryTask = new SmartPhoneAsyncTask<Void, Void, Object>(
				this, false, false) {
			protected Object doInBackground(Void params) throws ConnectionException,
					ResponseException, InvalidNetworkException {

				// get mobile default country
				String country = GetMobileCountry();
				CountryCode cc = null;
				if(country!=null && country.length()>0) {  // for "", we use default
					cc = CountryCode.getCountryCodeA2(country.toUpperCase());
				 	if(cc!=null) {
				 		mPowerFrequencyInMobileLocale = cc.getCountryPF()+"HZ";
				 	}
				}
				Log.d("ModaLog", "CameraCloudNScanListActivity onResume, country:"+country+", cc:"+cc+", PF:"+mPowerFrequencyInMobileLocale);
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
		mCheckMobileCountryTask.execute(new Void[] {});
	}

	/**
	 * Login with a typed password from showPassWordDialog. The dialog stays open until this task
	 * cancels it.
	 */
	public void callLoginCameraApi(final Camera camera, final Dialog dialog,
			final String password) {
		mLoginCameraTask = new SmartPhoneAsyncTask<Void, Void, Object>(
				this, false, false) {
			@Override
			protected Object doInBackground(Void params) throws ConnectionException,
					ResponseException, InvalidNetworkException {

				if(getAvaiProceNumInfo() < 2  && getCpuProcessorNumInfo() < 1 && getCpuBogoMIPSInfo() < 1000)
					 bH264Path = true;
				else
					 bH264Path = true;
				mLoginResponse = mCameraService.loginCamera(camera, password, bH264Path);
				
				// An empty session becomes a ResponseException with code -10, returned rather than
				// thrown as the task's result.
				if (mLoginResponse.getSession().equals("")){ //Error
					ErrorResponse response = new ErrorResponse();
					response.setErrorCode("-10");
					return new ResponseException(response);
				}
				
				// Application-wide camera data is stored only when the reply carries both a
				// firmware version and a model.
				if (mLoginResponse.getResultStatus().equals("OK")) {
					camera.setMode(mLoginResponse.getMode());
					if (mLoginResponse.getFwVer() != null && mLoginResponse.getModel() != null) {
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
					Log.i("ModaLog", "CameraInfo FW Ver >>> "+ mSmartphoneApplication.getFwVersion());
					Log.i("ModaLog", "CameraInfo Model >>> "+ mSmartphoneApplication.getModel());
					Log.i("ModaLog", "CameraInfo Pn >>> "+ mSmartphoneApplication.getPn());
					Log.i("ModaLog", "CameraInfo CameraID >>> "+ mSmartphoneApplication.getCameraID());
					Log.i("ModaLog", "CameraInfo CameraName >>> "+ mSmartphoneApplication.getCameraName());
					Log.i("ModaLog", "CameraInfo MAC >>> "+ mSmartphoneApplication.getMAC());
					Log.i("ModaLog", "CameraInfo AvailableProcessors >>> " + getAvaiProceNumInfo());
					Log.i("ModaLog", "CameraInfo processornum >>> " + getCpuProcessorNumInfo());
					Log.i("ModaLog", "CameraInfo CpuBogoMIPS >>> " + getCpuBogoMIPSInfo());
					Log.i("ModaLog", "CameraInfo H264Path >>> " + mSmartphoneApplication.getH264Path());
					Log.i("ModaLog", "CameraInfo camera.getMode() >>> " + camera.getMode());
					Log.i("ModaLog", "CameraInfo Android Os.SDK_INT>>> "+ 
						Build.VERSION.SDK_INT);
					Log.i("ModaLog", "CameraInfo Android Os.RELEASE>>> "+
						Build.VERSION.RELEASE);
					mSmartphoneApplication.setCamera(camera);
					mSmartphoneApplication.getCamera().setMac(mSmartphoneApplication.getMAC());
					mSmartphoneApplication.getCamera().setName(mSmartphoneApplication.getCameraName());
					mSmartphoneApplication.setSessionKey(mLoginResponse.getSession()); 
					mSmartphoneApplication.setCameraPassword(password);

					// Writes to mCamer, the camera every caller passes. The name is replaced only
					// when the camera reported a non-empty one, and the entry is then saved at the
					// front of the stored list.
					mCamer.setMac(mSmartphoneApplication.getMAC());
					if(mSmartphoneApplication.getCameraName() !=null && mSmartphoneApplication.getCameraName().length()>0)
						mCamer.setName(mSmartphoneApplication.getCameraName());
					// Write mCamer back into the saved camera list.
					SaveCloudCameraToSharedPreference(mSmartphoneApplication.getCameraID(), mCamer.getName(), password, String.valueOf(mSmartphoneApplication.getRememberPassSetting()));

					// The TVSystem setting is sent only on direct logins, and only once a country
					// frequency is known.
					if (!bGotoCloudPreview) {
						// Set the TV system from the power frequency of the mobile locale.
						if (mPowerFrequencyInMobileLocale != null) {
							String strXML = CecString.makeXmlElement("TVSystem", mPowerFrequencyInMobileLocale);
							Log.i("ModaLog", "After Login, set TV system: " + strXML);
							mBaseResponse = mCameraService.setCameraGeneralSetup(strXML);
						}
					}
					goCloudStatusInfo = mCameraService.getGoCloudInfo();
					// Each branch stores the string it just tested, so cloudErrorCode ends up
					// equal to the reported status whatever its value.
					if (goCloudStatusInfo != null) {
						if (goCloudStatusInfo.getGoCloudStatus().equals(
								"-1"))
							cloudErrorCode = "-1";
						else if (goCloudStatusInfo.getGoCloudStatus()
								.equals("-2"))
							cloudErrorCode = "-2";
						else if (goCloudStatusInfo.getGoCloudStatus()
								.equals("-3"))
							cloudErrorCode = "-3";
						else if (goCloudStatusInfo.getGoCloudStatus()
								.equals("-4"))
							cloudErrorCode = "-4";
						else if (goCloudStatusInfo.getGoCloudStatus()
								.equals("-5"))
							cloudErrorCode = "-5";
						else 
							cloudErrorCode =  goCloudStatusInfo.getGoCloudStatus();
					}
					Log.i("ModaLog", "CameraCloudNScanListActivityWizard callLoginCameraApi goCloudStatusInfo:" + goCloudStatusInfo);
				}
				return mLoginResponse;
			}

			@Override
			protected boolean handleException(Exception ex) {
				// Response errors cancel the login dialog. Code -1 shows the incorrect-password
				// alert, whose button reopens the password dialog; other codes end silently. Any
				// other exception refreshes or rescans, then gets the default handling.
				if (ex instanceof ResponseException) {
					dialog.cancel();
					ResponseException exception = (ResponseException) ex;
					if (exception.getErrorResponse().getErrorCode()
							.equals("-1")) { // Incorrect Password
						ItemUtil.showAlert(CameraCloudNScanListActivityWizard.this,
								getString(R.string.ID_IncorrectPassword),
								new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										showPassWordDialog();
									}
								});
					} 
					return false;
				} else {
					Log.e("ModaLog", "CameraCloudNScanListActivity: callLoginCameraApi ex:" + ex);
					DoRefreshCloudOrRescanDirect();
					return super.handleException(ex);
				}
			}

			@Override
			protected void doOnSuccess(Object result) {
				// On OK, the typed password is saved for the camera name when it differs from the
				// stored one, and the LAN list is cleared. The flags then choose the cloud
				// preview, the cloud failure panel or the wizard preview. A reply that is not OK
				// shows a toast and refreshes or rescans.
				if (((LoginResponse) result).getResultStatus().equals("OK")) {
					Log.d("ModaLog", "CameraCloudNScanListActivityWizard callLoginCameraApi bGotoCloudPreview:" + bGotoCloudPreview + ",bGotoCloudNGWizard:"+ bGotoCloudNGWizard);
					dialog.cancel(); //Cancel camera login dialog.
			
					final String cameraName = mSmartphoneApplication.getCameraName();
					final String strCloudActualPass = mSmartphoneApplication.getCameraPassword(cameraName);
					if (!strCloudActualPass.equals(password))
						mSmartphoneApplication.saveCameraPassword(password, cameraName);
					mCameraService.clearCameraList();
					if (bGotoCloudPreview) {
						bGotoCloudPreview = false;
						toPreviewATCCloudHandle();
					} 
					else if (bGotoCloudNGWizard == true) {
						bGotoCloudNGWizard = false;
						go2CloudNGWizardUI(cloudErrorCode);
					}
					else 
						toPreviewWizardHandle();
				} else {
					MyToast.makeText(
							CameraCloudNScanListActivityWizard.this,
							getString(R.string.ID_ConnectCameraFail),
							Toast.LENGTH_SHORT).show();
					DoRefreshCloudOrRescanDirect();
				}
			}
			@Override
			protected void onPostExecute(Object result) {
            	super.onPostExecute(result);
            	// Network failures delivered as the result also refresh the cloud list or rescan.
            	if (result instanceof InvalidNetworkException || result instanceof ConnectionException) {
            		DoRefreshCloudOrRescanDirect();
            	}
			}
		};
		mLoginCameraTask.execute();
	}

	/**
	 * Fetches LAN snapshots in the background until each camera has one or cancelCameraThum is
	 * set. allSnap is true when any fetch in a pass failed; such a pass publishes progress and
	 * starts another at once, while a pass with no failure ends the task.
	 */
	public void callGetCameraIconApi() {
		cancelCameraThum = false;
		mGetCameraIconTask = new SmartPhoneAsyncTask<Void, Void, Void>(this, false) {

			@Override
			protected Void doInBackground(Void parame)
					throws ConnectionException, ResponseException,
					InvalidNetworkException {

				while (!cancelCameraThum) {
					boolean allSnap = false;

					for (int i = 0; i < mCameraList.size(); i++) {
						if (mCameraList.get(i).getBitmap() == null) {
							Bitmap snap = mCameraService
									.getCameraIcon1(mCameraList.get(i).getIp(),mCameraList.get(i).getPort());
							if (snap == null) {
								allSnap = true;
							}
							if (snap != null) {
								mCameraList.get(i).setBitmap(snap);
							}
						}
					}

					if (!allSnap) {
						return parame;
					}
					allSnap = false;
					publishProgress();
				}

				return parame;
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				if (result instanceof ConnectionException) {
					// A 404 restarts the whole fetch.
					if (((ConnectionException) result).getStatusCode() == 404) {
						callGetCameraIconApi();
					}
				}
			}

			@Override
			protected void onProgressUpdate(Void... values) {
				if (values != null) {
					mCameraAdapter.notifyDataSetChanged();
				}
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
	 * Login used by taps, auto-clicks and the LAN finder. The camera must be the object held in
	 * mCamer, because the success path renames and saves mCamer.
	 */
	public void callAutoLoginCameraApi(final Camera camera, final String password) {

		mAutoLoginCameraTask = new SmartPhoneAsyncTask<Void, Void, Object>(
				this, false, false) {

			@Override
			protected Object doInBackground(Void params)
					throws ConnectionException, ResponseException,
					InvalidNetworkException {

				if((getAvaiProceNumInfo() < 2) && (getCpuProcessorNumInfo() < 1) && (getCpuBogoMIPSInfo() < 1000)){
					bH264Path = true;
					mLoginResponse = mCameraService.loginCamera(camera, password, bH264Path);
				}else{
					bH264Path = true;
					mLoginResponse = mCameraService.loginCamera(camera, password, bH264Path);
				}

				// an empty session is returned as error -10 instead of the login response
				if (mLoginResponse.getSession().equals("")) {
					ErrorResponse err = new ErrorResponse();
					err.setErrorCode("-10");
					return new ResponseException(err);
				}

				if (mLoginResponse.getResultStatus().equals("OK")) {
					camera.setMode(mLoginResponse.getMode());
					if (mLoginResponse.getFwVer() != null && mLoginResponse.getModel() != null) {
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
					Log.i("ModaLog", "CameraInfo LoginCamera password >>> ******");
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
					if (mSmartphoneApplication.getCameraName()!=null && mSmartphoneApplication.getCameraName().length()>0)
					mCamer.setName(mSmartphoneApplication.getCameraName());

					SaveCloudCameraToSharedPreference(
							mSmartphoneApplication.getCameraID(),
							mCamer.getName(), password,
							String.valueOf(mSmartphoneApplication.getRememberPassSetting()));

					// Direct logins also push the phone's TVSystem frequency and then its current
					// clock to the camera, as two separate setup calls.
					if (!bGotoCloudPreview) {
						//set mobileLocale result to setting
						if (mPowerFrequencyInMobileLocale != null) {
							String TVSystem = "";
							TVSystem += CecString.makeXmlElement("TVSystem", mPowerFrequencyInMobileLocale);
							Log.i("ModaLog", "After Login, set TV system: " + TVSystem);
							mBaseResponse = mCameraService.setCameraGeneralSetup(TVSystem);
							Log.i("ModaLog", "After set TV system");
						}

						//set datetime
						Calendar c = Calendar.getInstance();
						int mYear = c.get(Calendar.YEAR); // current year
						int mMonth = c.get(Calendar.MONTH); // current month
						int mDay = c.get(Calendar.DAY_OF_MONTH); // current day
						int mHour = c.get(Calendar.HOUR_OF_DAY); // current hour
						int mMinute = c.get(Calendar.MINUTE); // current minute

						// Builds a Time element holding Year, Month, Day, Hour and Minute; at
						// 14:07 the Hour and Minute children hold 14 and 7.
						String dateTime = "";

						dateTime += "<Time>";
						dateTime += CecString.makeXmlElement("Year", mYear);
						dateTime += CecString.makeXmlElement("Month",(mMonth+1)); // Add 1, because JAVA's
																				  // month start from 0.
						dateTime += CecString.makeXmlElement("Day", mDay);
						dateTime += CecString.makeXmlElement("Hour", mHour);
						dateTime += CecString.makeXmlElement("Minute",mMinute);
						dateTime += "</Time>";

						Log.i("dh", "set date time "+ dateTime);
						mBaseResponse = mCameraService.setCameraGeneralSetup(dateTime);
						Log.i("dh", "After set date time");
					}

					goCloudStatusInfo = mCameraService.getGoCloudInfo();
					if (goCloudStatusInfo != null) {
						if (goCloudStatusInfo.getGoCloudStatus().equals("-1")) {
							cloudErrorCode = "-1";
						} else if (goCloudStatusInfo.getGoCloudStatus().equals("-2")) {
							cloudErrorCode = "-2";
						} else if (goCloudStatusInfo.getGoCloudStatus().equals("-3")) {
							cloudErrorCode = "-3";
						} else if (goCloudStatusInfo.getGoCloudStatus().equals("-4")) {
							cloudErrorCode = "-4";
						} else if (goCloudStatusInfo.getGoCloudStatus().equals("-5")) {
							cloudErrorCode = "-5";
						} else {
							cloudErrorCode = goCloudStatusInfo.getGoCloudStatus();
						}
					}
					Log.i("ModaLog", "CameraCloudNScanListActivityWizard callAutoLoginCameraApi goCloudStatusInfo:"+String.valueOf(goCloudStatusInfo));
				}

				return mLoginResponse;
			}

			@Override
			protected boolean handleException(Exception ex) {

				boolean handled = false;

				if (ex instanceof ResponseException) {
					ResponseException e = (ResponseException) ex;
					String ErrorPassResult = e.getErrorResponse()
							.getErrorCode();

					Log.d("ModaLog", "Debuglog: callAutoLoginCameraApi ResponseException ex:"
							+ ex);
					// A -1 reply with an empty password tries a saved one: by cloud ID when
					// heading for the cloud preview, otherwise by camera name. A found password
					// retries the login once; if that retry also gets -1, the password is no
					// longer empty, so the dialog opens.
					if (ErrorPassResult.equals("-1")) {

						if (password.equals("")) {
							String pass = "";
							if (bGotoCloudPreview) {
								pass = getCloudCameraPasswordFromSharedPreferenceByID(
										mCloudCamera.getID());
							} else {
								pass = getCloudCameraPasswordFromSharedPreferenceByName(
										camera.getName());
							}
							if (!pass.equals("")) {
								callAutoLoginCameraApi(camera, pass);

							} else {
								showPassWordDialog();
							}
						} else {
							showPassWordDialog();
						}
						return handled;

					} else if (ErrorPassResult.equals("-9")) {
						// -9: the camera is occupied; the alert's button refreshes or rescans.
						ItemUtil.showAlert(
								CameraCloudNScanListActivityWizard.this,
								getString(R.string.ID_CameraOccupied),
								new View.OnClickListener() {

									@Override
									public void onClick(View v) {

										DoRefreshCloudOrRescanDirect();
									}

								});
						return handled;
					} else if (ErrorPassResult.equals("-10")) {
						// -10 retries after 1.5 s with the same password: the first three in a row
						// are retried, and the fourth shows the recording alert and resets the
						// count.
						reloginCnt++;
						if (reloginCnt > 3) {
							reloginCnt = 0;
							ItemUtil.showAlert(CameraCloudNScanListActivityWizard.this,getString(R.string.ID_InRecording),
									new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											DoRefreshCloudOrRescanDirect();
										}
									});
						}else{
							try {
								Thread.sleep(1500);
							} catch (InterruptedException e1) {
								e1.printStackTrace();
							}
							Log.i("ModaLog", "callAutoLoginCameraApi get -10, retry: "+reloginCnt);
							callAutoLoginCameraApi(camera, password);
						}
						return handled;
					} else if (ErrorPassResult.equals("-15")) {
						// -15: emergency-state alert, then refresh or rescan. Other response codes
						// fall through to the default handling.
						ItemUtil.showAlert(
								CameraCloudNScanListActivityWizard.this,
								getString(R.string.ID_CameraInEmergency),
								new View.OnClickListener() {

									@Override
									public void onClick(View v) {

										DoRefreshCloudOrRescanDirect();
									}

								});
						return handled;
					}
					} else {
					// Failures that are not response errors refresh or rescan before the default
					// handling.
					Log.e("ModaLog", "CameraCloudNScanListActivity: callAutoLoginCameraApi ex:" + ex);
					DoRefreshCloudOrRescanDirect();
				}
				if (!handled) {
					handled = super.handleException(ex);
				}

				return handled;
			}

			@Override
			protected void doOnSuccess(Object result) {
				// A success ends the -10 retry run. Unlike callLoginCameraApi, this path stores an
				// empty password for the camera name.
				reloginCnt = 0;
				LoginResponse response = (LoginResponse) result;
				if (response.getResultStatus().equals("OK")) {

					String CameraName = mSmartphoneApplication.getCameraName();
					mSmartphoneApplication.saveCameraPassword("", CameraName);

					mCameraService.clearCameraList();

					// To enter Preview
					if (bGotoCloudPreview) {
						bGotoCloudPreview = false;
						toPreviewATCCloudHandle();
					} else if (bGotoCloudNGWizard) {
						bGotoCloudNGWizard = false;
						go2CloudNGWizardUI(cloudErrorCode);
					} else {
						toPreviewWizardHandle();
					}
				} else {
					// A reply that is not OK asks for the password.
					showPassWordDialog();
				}
			}
		};

		mAutoLoginCameraTask.execute();
	}

    /**
     * AsyncTask that loads the saved cloud cameras, starts the status checking and
     * logs in to the cloud server with each saved camera until one succeeds
     */
    public void goRefreshATCCloudCameraStatus() {

        // Single-run guard. m_Connecting makes the cloud tab show the connecting spinner until the
        // saved list is first published.
        Log.i("AlexLog", "CameraCloudNScanListActivityWizard Enter goRefreshATCCloudCameraStatus(bCheckingCloudCamera=" + bCheckingCloudCamera + ")");
        if (!bCheckingCloudCamera) {
            m_Connecting = true;
            bCheckingCloudCamera = true;
            mRefreshATCCloudCameraStatusTask = (new SmartPhoneAsyncTask<Void, String, Void>(this, false) {
                @Override
                protected Void doInBackground(Void params) throws ConnectionException, ResponseException,
                        InvalidNetworkException {
                    Log.i("AlexLog", "CameraCloudNScanListActivityWizard goRefreshATCCloudCameraStatus Enter doInBackground");
                    bCheckingCloudCamera = true;
                    bCheckCloudCameraStatus = true;
                    m_Error = false;
                    // First pass: every saved camera is shown at once as SEARCHING, with the same
                    // fixed local IP and ports for all entries.
                    final List<CloudCamera> loadedList = new ArrayList<CloudCamera>();
                    JSONArray jArray = new JSONArray();
                    try {
                        jArray = JSONSharedPreferences.loadJSONArray(CameraCloudNScanListActivityWizard.this, "SMARTPHNOE_", "CLOUDCAMERA");
                    } catch (JSONException e1) {
                        throw new RuntimeException(e1);
                    }
                    Log.i("KimLog", "CameraCloudNScanListActivityWizard goRefreshATCCloudCameraStatus, jArray length: " + (jArray != null ? jArray.length() : 0));
                    if ((jArray != null) && jArray.length() != 0) {
                        try {
                            for (int j = 0; j < jArray.length(); j++) {
                                String ID = jArray.getJSONObject(j).getString("CameraID");
                                String Name = jArray.getJSONObject(j).getString("CameraName");
                                String Password = jArray.getJSONObject(j).getString("Password");
                                CloudCamera cam = new CloudCamera();
                                cam.setID(ID);
                                cam.setName(Name);
                                cam.setPass(Password);
                                cam.setIP("127.0.0.1");
                                cam.setHttpPort(ApiConstant.CLOUD_HTTP_PORT);
                                cam.setRtspPort("8554");
                                cam.setStatus(Constants.CLOUD_CAMERA_STATUS.SEARCHING);
                                loadedList.add(cam);
                            }
                        } catch (JSONException e) {
                            Log.e("AlexLog", "CameraCloudNScanListActivityWizard jArray excpetion  = " + e.toString());
                            throw new RuntimeException(e);
                        }
                    }
                    mCloudCameraAdapter.replaceCloudCameraList(loadedList);
                    // An empty string is the signal for onProgressUpdate to clear m_Connecting and
                    // show the list; any other text is a debug toast.
                    publishProgress(new String[] { "" });

                    // A link already held by the application is adopted instead of logging in
                    // again. Its listeners are hooked, the status thread is started if allowed,
                    // and the task ends.
                    m_CameraComm = mSmartphoneApplication.getCameraComm();
                    Log.i("KimLog", "CameraCloudNScanListActivityWizard goRefreshATCCloudCameraStatus m_CameraComm: " + m_CameraComm +",statusRunnable:"+statusRunnable+",bCheckCloudCameraStatus:"+bCheckCloudCameraStatus);
                    if(m_CameraComm!=null) {
                        m_CameraComm.setEventListener(CameraCloudNScanListActivityWizard.this);
                        // hook the Message
                        m_CameraComm.setMessageLogListener(CameraCloudNScanListActivityWizard.this);
                        if (statusRunnable == null) {
                            Log.e("KimLog", "CameraCloudNScanListActivityWizard goRefreshATCCloudCameraStatus SetupStatusRunnable()!");
                            SetupStatusRunnable();
                        }
                        if ((statusThread == null) && (bCheckCloudCameraStatus)) {
                            statusRunnable.setBreakThread(false);
                            statusThread = new Thread(statusRunnable);
                            statusThread.start();
                        }
                        return null;
                    }
                    // stop the Cloud Camera status checking
                        if (statusThread != null) {
                            // Without a link, an old status thread is stopped before the logins.
                            statusRunnable.setBreakThread(true);
                            statusThread.interrupt();
                            statusThread = null;
                        }

                    String u_domain = "@xmpp-server1";
                    String serverHost = "cloudserver1.example";

                    idxCurrentViewer = -1;

                    if ((jArray != null) && jArray.length() != 0) {
                        try {
                            for (int j = 0; j < jArray.length(); j++) {
                                m_Error = false;
                                bCannotConnectCloudServer = false;
                                // Cloud credentials come from the stored ID: u is V, the prefix
                                // and the ID; p is u reversed; then the domain suffix is appended
                                // to u only. With prefix P and ID 12, u starts as VP12 and p is
                                // 21PV.
                                String u = "V" + getString(R.string.ID_PJ_Prefix) + jArray.getJSONObject(j).getString("CameraID");
                                String p = new StringBuilder(u).reverse().toString();
                                u = u + u_domain;

                                Log.i("KimLog", "CameraCloudNScanListActivityWizard goRefreshATCCloudCameraStatus, " + j +"/"+ jArray.length() + ", u:" + u + ", s:" + serverHost);

                                // A new CameraComm is built only when none is held. The wait below
                                // relies on it reporting et_OnInitiated or et_OnError through
                                // OnCameraCommEvent.
                                if (m_CameraComm == null) {
                                    m_Initialized = false;
                                    m_CameraComm = new CameraComm(u, p, serverHost, false, CameraCloudNScanListActivityWizard.this, CameraCloudNScanListActivityWizard.this);
                                    Log.e("KimLog", "CameraCloudNScanListActivityWizard goRefreshATCCloudCameraStatus new CameraComm !!!");
                                }
                                if (m_CameraComm == null) {
                                    Log.e("KimLog", "goRefreshATCCloudCameraStatus, Failed to new CameraComm");
                                    break;
                                }

                                // Waits up to 120 one-second steps for either flag. Cancellation
                                // ends the wait, and an interrupt ends the whole task.
                                int cntDn = 120;

                                // wait until the login succeeds or fails
                                while (cntDn-- > 0 && !m_Initialized && !m_Error) {
                                    Log.i("AlexLog", "Alex goRefreshATCCloudCameraStatus, m_Initialized: " + m_Initialized + "(cntDn=)" + cntDn);
                                    if (isCancelled()) {
                                        break;
                                    }
                                    try {
                                        Thread.sleep(1000);

                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                        Log.i("AlexLog", "Alex goRefreshATCCloudCameraStatus, Interrupted!");
                                        return null;
                                    }
                                }
                                // On an error the link is released. If the message names the
                                // server host, every other ID would use the same server, so the
                                // loop stops; any other error moves on to the next saved ID.
                                if (m_Error) {
                                    Log.e("KimLog", "goRefreshATCCloudCameraStatus, m_Error: " + m_CameraComm.GetErrorMessage());
                                    publishProgress(new String[] {
                                            "DEBUG- login with ID: " + jArray.getJSONObject(j).getString("CameraID") + ", m_Error: " + m_CameraComm.GetErrorMessage() });
                                    bCannotConnectCloudServer = m_CameraComm.GetErrorMessage().contains(serverHost);
                                    if (m_CameraComm != null) {
                                        m_CameraComm.setEventListener(null);
                                        m_CameraComm.setMessageLogListener(null);
                                        m_CameraComm.Disconnect();
                                        m_CameraComm.ForceRelease();
                                        m_CameraComm = null;
                                    }
                                    if (bCannotConnectCloudServer) {
                                        break;
                                    }
                                } else if (m_Initialized) {
                                    // The first ID that logs in keeps the link: it is shared with
                                    // the application and its index is kept in idxCurrentViewer.
                                    // The status thread was already started by the et_OnInitiated
                                    // event.
                                    publishProgress(new String[] {
                                            "DEBUG- login with ID: " + jArray.getJSONObject(j).getString("CameraID") + ", m_Initialized: " + m_Initialized });
                                    mSmartphoneApplication.setCameraComm(m_CameraComm);
                                    idxCurrentViewer = j;
                                    break;
                                }
                            }
                        } catch (JSONException e1) {
                            throw new RuntimeException(e1);
                        }
                        Log.i("AlexLog", "CameraCloudNScanListActivityWizard goRefreshATCCloudCameraStatus After m_Initialized = " + m_Initialized);

                        // When no ID logged in, every saved camera is shown as UNKNOWN, so a tap
                        // reports that the phone lost Internet.
                        if (!m_Initialized) {
                            final List<CloudCamera> unknownList = new ArrayList<CloudCamera>();
                            if ((jArray != null) && jArray.length() != 0) {
                                try {
                                    for (int j = 0; j < jArray.length(); j++) {
                                        String ID = jArray.getJSONObject(j).getString("CameraID");
                                        String Name = jArray.getJSONObject(j).getString("CameraName");
                                        String Password = jArray.getJSONObject(j).getString("Password");
                                        CloudCamera cam = new CloudCamera();
                                        cam.setID(ID);
                                        cam.setName(Name);
                                        cam.setPass(Password);
                                        cam.setIP("127.0.0.1");
                                        cam.setHttpPort(ApiConstant.CLOUD_HTTP_PORT);
                                        cam.setRtspPort("8554");
                                        cam.setStatus(Constants.CLOUD_CAMERA_STATUS.UNKNOWN);
                                        unknownList.add(cam);
                                    }
                                } catch (JSONException e) {
                                    Log.e("AlexLog", "CameraCloudNScanListActivityWizard goRefreshATCCloudCameraStatus jArray excpetion  = " + e.toString());
                                    throw new RuntimeException(e);
                                }
                            }
                            mCloudCameraAdapter.replaceCloudCameraList(unknownList);
                        }

                        Log.i("AlexLog", "Alex SmartPhoneAsyncTask Exit doInBackground");
                    } else {
                        // there is no saved cloud camera
                        Log.i("KimLog", "CameraCloudNScanListActivityWizard goRefreshATCCloudCameraStatus, there is no saved cloud camera.");
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(Object result) {
                    super.onPostExecute(result);
                }

                @Override
                protected boolean handleException(Exception ex) {
                    // A failed task clears both guards so the next call can start a new refresh.
                    Log.e("AlexLog", "Alex SmartPhoneAsyncTask handleException - " + ex.toString());
                    m_Connecting = false;
                    bCheckingCloudCamera = false;

                    return super.handleException(ex);

                }

                @Override
                protected void onProgressUpdate(String... values) {
                    String strText = values[0];

                    if (0 == strText.length()) {
                        m_Connecting = false;
                        mCloudCameraAdapter.notifyDataSetChanged();
                        showCloudCameraListLayout();
                    } else {
                        if (mSmartphoneApplication.getIsDebug()) {
                            MyToast.makeText(getApplicationContext(), strText, Toast.LENGTH_SHORT).show();
                        }
                    }

                    super.onProgressUpdate(values);
                }

                @Override
                protected void doOnSuccess(Void results) {
                    // Clears the guards and shows the list. The status thread later replaces it
                    // with online and offline states through message 100.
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

                @Override
                protected void onCancelled() {
                    Log.i("AlexLog", "Alex goRefreshATCCloudCameraStatus, onCancelled");
                    // Cancellation from onPause, a delete or a server disconnect clears the guards
                    // in the same way.
                    m_Connecting = false;
                    bCheckingCloudCamera = false;

                    mCloudCameraAdapter.notifyDataSetChanged();
                    showCloudCameraListLayout();
                    super.onCancelled();
                }
            });

            mRefreshATCCloudCameraStatusTask.execute();
        }
    }
	
	/**
	 * Connects the cloud link to the camera in row idx of mCloudCameraList. It needs m_CameraComm
	 * from a successful refresh login. Success leads to the preview through the et_OnConnect
	 * handler, not through doOnSuccess.
	 */
	public void goATCCloudConnect(final int idx, final String password)
    {
        mATCCloudConnectTask = new SmartPhoneAsyncTask<Void, Void, Object>(this, false)
        {
            @Override
            protected Object doInBackground(Void params) throws ConnectionException,
                    ResponseException, InvalidNetworkException
            {
            	String	u_domain= "@xmpp-server1";
            	String	s 		= "relay1.cloud.example";            	
            	// u and p follow the refresh login rule; camId names the target camera with a C
            	// instead of the V.
            	String	u 		= "V" + getString(R.string.ID_PJ_Prefix) + mCloudCameraList.get(idx).getID();
            	String  camId   = "C" + getString(R.string.ID_PJ_Prefix) + mCloudCameraList.get(idx).getID();                
                String	p 		= (new StringBuilder(u)).reverse().toString(); 
                u				= u + u_domain;
                Log.i("ModaLog", "CloudLog, goATCCloudConnect, u:" + u + ", p:" + p + ", s:" + s);
                
            	camPas = password;
            	
				// The RTP port is random, and the player uses it and the three ports above it:
				// 50000 gives 50000 to 50003.
				int port = DataUtil.randomPort();
				mSmartphoneApplication.setRtpPort(port);
				
				// Unpaired connection: the linked camera differs from the paired user id
				m_CameraComm.SetPlayerPorts(port, port+1, port+2, port+3);
				m_CameraComm.m_LinkedCameraId = camId;
				// userId rebuilds the camera form of the logged-in ID: drop the first character
				// and everything from the @, then prefix C. Logged in as VP12@... gives CP12, so
				// connecting to camId CP34 is unpaired and to CP12 is paired.
				String userId = "C"+m_CameraComm.m_PairingServiceUserId.substring(1, m_CameraComm.m_PairingServiceUserId.indexOf("@"));
				m_CameraComm.m_UnpairedConnection =  !(userId.equalsIgnoreCase(camId));	
				Log.i("ModaLog", "CloudLog, Unpaired:" +m_CameraComm.m_UnpairedConnection+", camId:" +camId+", userId:" +userId);
				
				idxCurrentViewer       = idx;
                m_Error                = false;
                m_Connected            = false;
				bConnectCameraTimeout  = false;
				bConnectCameraWrongPassword = false;
				
                // The result arrives through OnCameraCommEvent, which sets m_Connected or m_Error.
                m_CameraComm.Connect("cloud_user",camPas);
                
                // Wait up to 40 x 3 s for the connection result from the event listener
				for(int i=0;i < 40;i++)
				{
					if (m_Error || m_Connected)
						break;
					// Cancellation returns null; interrupts are printed and the wait goes on.
					if (isCancelled())
						return null;
                	Log.i("ModaLog", "goATCCloudConnect, m_Connected: " + m_Connected);
                	try 
                	{
						Thread.sleep(3000);
					} 
                	catch (InterruptedException e) 
					{
						e.printStackTrace();
					}
				}  
                
                // Errors are recognised by their exact message text. Timeout and wrong password
                // set flags for doOnSuccess, and a busy camera sets cs_InUsing.
                if (m_Error)
                {
                	Log.e("ModaLog", "goATCCloudConnect, Connect m_Error : " + m_CameraComm.GetErrorMessage());       	
                	bConnectCameraTimeout       = m_CameraComm.GetErrorMessage().equals("Connect camera timeout.");
                	bConnectCameraWrongPassword = m_CameraComm.GetErrorMessage().equals("Account or password is wrong.");
                	if (m_CameraComm.GetErrorMessage().equals("Camera is busy."))
                	{
						atcCameraStatus = CameraComm.CameraStatus.cs_InUsing;
					}	
                	return null;
                }
                
                // No answer within the wait: mark cs_NotResponsed and release the link, clearing
                // the application's copy, so the refresh that follows builds a new one.
                if (!m_Connected)
                {
                	Log.e("ModaLog", "goATCCloudConnect, Connect m_Connected: " + m_Connected);
                	atcCameraStatus = CameraComm.CameraStatus.cs_NotResponsed;
                	
                	if (m_CameraComm != null)
        	        {
        	            m_CameraComm.setEventListener(null);
        	            m_CameraComm.setMessageLogListener(null);
        	            m_CameraComm.Disconnect();
        	            m_CameraComm.ForceRelease();
        	            m_CameraComm = null;
        	            
        	            mSmartphoneApplication.setCameraComm(m_CameraComm);	        	
        	        }
                	
                	return null;
				}
                	
                return true;
            }
            
            @Override
            protected boolean handleException(final Exception ex) 
            {       
            	Log.i("ModaLog", "CameraCloudNScanListActivity goATCCloudConnect, handleException, ex:" + ex);
            	releaseWakeLock();
            	return super.handleException(ex);
            } 
            
            @Override
            protected void doOnSuccess(Object result)
            {   
            	Log.i("ModaLog", "CameraCloudNScanListActivity goATCCloudConnect, doOnSuccess, result:" + result + 
            			" (" + atcGetCameraCurrectStateTime + "ms)");     

            	// A null result is a failure. Busy, no answer and timeout each show an alert whose
            	// button logs out and returns to the wizard home page, then fall through to a new
            	// cloud refresh. The wrong-password branch opens the cloud password dialog and
            	// returns before that refresh.
            	if (result == null)
            	{
            		if (atcCameraStatus == CameraComm.CameraStatus.cs_InUsing)
                    {
        				Log.e("ModaLog", "goATCCloudConnect cs_InUsing ! " + getResources().getString(R.string.ID_CameraOccupied));
        				
        				ItemUtil.showAlert(CameraCloudNScanListActivityWizard.this, getString(R.string.ID_CameraOccupied), new View.OnClickListener() 
        	            {
        	                @Override
        	                public void onClick(View v)
        	                {
        	                    mSmartphoneApplication.logout();
        	                    mCameraService.resetHttpCount();
        	                    mSmartphoneApplication.stopBackgroundService();
        	                    mCameraService.closeDatagramSocket();
        	                    toWizardHomePageActivityHandle();
        	                }
        	            });
        	            
        				if (mSmartphoneApplication.getIsDebug())
        	            {
        	            	MyToast.makeText(getApplicationContext(), "DEBUG- " + getResources().getString(R.string.ID_CameraOccupied) + " (" + atcGetCameraCurrectStateTime + "ms)", 
        	            			Toast.LENGTH_SHORT).show();
        	            }
        	            else
        	            {
        	                MyToast.makeText(getApplicationContext(),getResources().getString(R.string.ID_CameraOccupied), Toast.LENGTH_SHORT).show();
        	            } 
        	            
        	            Log.i("ModaLog", "CameraCloudNScanListActivity goATCCloudConnect atcCameraStatus:" + atcCameraStatus);
        	            releaseWakeLock();
                    }
            		else if(atcCameraStatus == CameraComm.CameraStatus.cs_NotResponsed)
            		{
            			ItemUtil.showAlert(CameraCloudNScanListActivityWizard.this, 
            					"Cannot connect to camera !", new View.OnClickListener() 
        	            {
        	                @Override
        	                public void onClick(View v)
        	                {
        	                    mSmartphoneApplication.logout();
        	                    mCameraService.resetHttpCount();
        	                    mSmartphoneApplication.stopBackgroundService();
        	                    mCameraService.closeDatagramSocket();
        	                    toWizardHomePageActivityHandle();
        	                    
        	                }
        	            });        	            
        	            
                        Log.e("ModaLog", "goATCCloudConnect cs_NotResponsed ! " + getResources().getString(R.string.ID_CameraOccupied));
                        
                        if (mSmartphoneApplication.getIsDebug())
                        {
                        	MyToast.makeText(getApplicationContext(), "DEBUG- " + "Cannot connect to camera ! (" + atcGetCameraCurrectStateTime + "ms)", 
                        			Toast.LENGTH_SHORT).show();
                        }
                        else
                        {
                            MyToast.makeText(getApplicationContext(), "Cannot connect to camera !", Toast.LENGTH_SHORT).show();
                        }
                        
                        Log.i("ModaLog", "CameraCloudNScanListActivity goATCCloudConnect atcCameraStatus:" + atcCameraStatus);
						releaseWakeLock();
        			}
					else if(bConnectCameraTimeout)
					{
						Log.e("ModaLog", "goATCCloudConnect Connect timeout ! ");
						ItemUtil.showAlert(CameraCloudNScanListActivityWizard.this, "Connect camera timeout !", new View.OnClickListener()
	                    {
	                    	public void onClick(View arg0)
	                    	{	                    		
	                    		mSmartphoneApplication.logout();
	                            mCameraService.resetHttpCount();
	                            mSmartphoneApplication.stopBackgroundService();
	                            mCameraService.closeDatagramSocket();
	                            toWizardHomePageActivityHandle();
	                    	}
	                    });
	                    
	                    if (mSmartphoneApplication.getIsDebug())
	                    {
	                        MyToast.makeText(getApplicationContext(), "DEBUG- " + "Connect camera timeout !", Toast.LENGTH_SHORT).show();
	                    }
	                    else
	                    {
	                        MyToast.makeText(getApplicationContext(), "Connect camera timeout !", Toast.LENGTH_SHORT).show();
	                    }                    
	                    
	                    releaseWakeLock();
					}
					else if(bConnectCameraWrongPassword)
					{
						showATCCloudPassWordDialog();
						Log.e("ModaLog", "goATCCloudConnect Connect Camera Wrong Password ! ");
						ItemUtil.showAlert(CameraCloudNScanListActivityWizard.this, "Connect camera wrong password !", new View.OnClickListener()
	                    {
	                    	public void onClick(View arg0)
	                    	{
	                    		mSmartphoneApplication.logout();
	                            mCameraService.resetHttpCount();
	                            mSmartphoneApplication.stopBackgroundService();
	                            mCameraService.closeDatagramSocket();
	                            toWizardHomePageActivityHandle();
	                    	}
	                    });
	                    
	                    if (mSmartphoneApplication.getIsDebug())
	                    {
	                        MyToast.makeText(getApplicationContext(), "DEBUG- " + "Connect camera wrong password !", Toast.LENGTH_SHORT).show();
	                    }
	                    else
	                    {
	                        MyToast.makeText(getApplicationContext(), "Connect camera wrong password !", Toast.LENGTH_SHORT).show();
	                    }
	                    
	                    releaseWakeLock();
						return;
					}
            		
            		goRefreshATCCloudCameraStatus();
            	}
            	else
            	{
            		// True means connected; the et_OnConnect handler opens the preview, so only a
            		// debug toast is left here.
            		if (mSmartphoneApplication.getIsDebug())
                    {
                    	MyToast.makeText(getApplicationContext(), "DEBUG- (" + atcGetCameraCurrectStateTime + "ms)", 
                    			Toast.LENGTH_SHORT).show();
                    }
            	}            	
            }    
        };
        
        mATCCloudConnectTask.execute();
    }
	
	/**
	 * Returns a new array without the element at index and leaves the input unchanged. The index
	 * counts only JSON objects, since asList drops other entries: for [obj0, 5, obj2], remove(1,
	 * ...) removes obj2 and also drops the 5.
	 */
	public static JSONArray remove(int index, JSONArray from) 
	{
	    List<JSONObject> objs = asList(from);
	    objs.remove(index);

	    JSONArray ja = new JSONArray();
	    for (JSONObject obj : objs) 
	    {
	        ja.put(obj);
	    }
	    return ja;
	}
    
	/**
	 * Copies the JSON objects of the array in order; entries that are not objects are skipped.
	 */
	public static List<JSONObject> asList(final JSONArray ja) 
	{
	    final int len = ja.length();
	    final ArrayList<JSONObject> result = new ArrayList<>(len);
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
	 * Deletes the saved camera with the ID of row idx from storage, then starts a refresh that
	 * reloads the list from it. JSON errors are only printed, and the task still reports success.
	 */
	public void goATCCloudDelete(final int idx)
    {
        mATCCloudDeleteTask = new SmartPhoneAsyncTask<Void, Void, Object>(this, false)
        {
            @Override
            protected Object doInBackground(Void params) throws ConnectionException,
                    ResponseException, InvalidNetworkException
            {  
            	// Row idx is read from mCloudCameraList on the background thread.
            	String CamId = mCloudCameraList.get(idx).getID();            	
            	
            	JSONArray	jArray	= new JSONArray();
				
					try
					{
						jArray = JSONSharedPreferences.loadJSONArray(CameraCloudNScanListActivityWizard.this, "SMARTPHNOE_", "CLOUDCAMERA");
						Log.i("ModaLog","jArray: " +jArray);
						if(jArray != null && jArray.length() != 0)
						{
							for (int i = 0; i < jArray.length(); i++)
							{
								JSONObject	jobj 	= jArray.getJSONObject(i);
								String id 		= jobj.getString("CameraID");
								
								if(id.equals(CamId))
								{
									JSONArray	jArray2	= remove(i,jArray);
									JSONSharedPreferences.saveJSONArray(CameraCloudNScanListActivityWizard.this, "SMARTPHNOE_", "CLOUDCAMERA", jArray2);
								}
							}
						}
				
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
						
                return true;
            }
            
            @Override
            protected boolean handleException(final Exception ex) 
            {           
            	Log.i("ModaLog", "mATCCloudDeleteTask, handleException, ex:" + ex);
            	return super.handleException(ex);
            } 
            
            @Override
            protected void doOnSuccess(Object result)
            {   
            	Log.i("ModaLog", "mATCCloudDeleteTask, doOnSuccess, result:" + result);     

            	goRefreshATCCloudCameraStatus();
            }    
        };
        
        mATCCloudDeleteTask.execute();
    }		
    
    /**
     * Stops the status thread and opens the main phone page. The HTTP count and datagram socket
     * are reset after finish, which only marks the activity as finishing.
     */
    public void toPreviewHandle()
    {
        bCheckCloudCameraStatus = false;
        if(statusThread != null){
        	statusRunnable.setBreakThread(true);
        	statusThread.interrupt();
        	statusThread = null;
        }
        // Intent to the PhoneMainActivity.
        Intent in = new Intent();
        in.setClass(CameraCloudNScanListActivityWizard.this, PhoneMainActivity.class);
        startActivity(in);
        finish();
        mCameraService.resetHttpCount();
        mCameraService.closeDatagramSocket();
    }	
    
    /**
     * Also cancels the wizard timeout, so it cannot show the failure panel.
     */
    public void toPreviewATCCloudHandle()
    {
    	Log.d("ModaLog", "CameraCloudNScanListActivityWizard toPreviewATCCloudHandle!");
    	
    	if (timerWizardConnected != null) 
	    {
    		timerWizardConnected.cancel();
    		timerWizardConnected = null;
		}
    	
    	bCheckCloudCameraStatus = false;
    	if(statusThread != null){
        	statusRunnable.setBreakThread(true);
        	statusThread.interrupt();
        	statusThread = null;
        }
    	
    	// Intent to the PreviewATCCloudActivity.
        Intent in = new Intent();
        in.setClass(CameraCloudNScanListActivityWizard.this, PreviewATCCloudActivity.class);
        startActivity(in);
        finish();
        mCameraService.resetHttpCount();
        mCameraService.closeDatagramSocket();
    }
    
    public void toPreviewWizardHandle()
    {
        // Marks the session as wizard before opening the wizard preview.
        mSmartphoneApplication.setCurrentMode("WIZARD");
        // Intent to the Preview8ActivityWizard.
        bCheckCloudCameraStatus = false;
        if(statusThread != null){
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
    
    public void toScanListHandle()
    {
        bCheckCloudCameraStatus = false;
        if(statusThread != null){
        	statusRunnable.setBreakThread(true);
        	statusThread.interrupt();
        	statusThread = null;
        }
        // Intent to the CameraCloudNScanListActivity.
        Intent in = new Intent();
        in.setClass(CameraCloudNScanListActivityWizard.this, CameraCloudNScanListActivity.class);
        startActivity(in);
        finish();
        mCameraService.resetHttpCount();
        mCameraService.closeDatagramSocket();
    }    
	  
	  /**
	   * Opens the AP profile result page with the cloud status as the ERROR extra.
	   */
	  public void toGoCloudNGWizardHandle()
	  {
	    Log.d("ModaLog", "CameraCloudNScanListActivityWizard toGoCloudNGWizardHandle cloudErrorCode:" + cloudErrorCode);
	    bCheckCloudCameraStatus = false;
	    if(statusThread != null)
	    {
	    	statusRunnable.setBreakThread(true);
	    	statusThread.interrupt();
	    	statusThread = null;
	    }
	    
	    Intent in = new Intent();
	    in.putExtra("ERROR", cloudErrorCode);
	    in.setClass(CameraCloudNScanListActivityWizard.this, APProfileSettingActivityResult.class);
	    startActivity(in);
	    this.finish();
	    mCameraService.resetHttpCount();
	    mCameraService.closeDatagramSocket();
	  }
	  
	/**
	 * Asks on the UI thread whether to delete the saved camera at pos. OK stops the refresh and
	 * the status thread, shows the spinner and starts goATCCloudDelete. The dialog cannot be
	 * cancelled by back or by outside taps.
	 */
	public void toCloudSetupHandle(final int pos)
	{		
		Log.i("ModaLog", "toCloudSetupHandle pos:" + pos);

		boolean bDelete = true;
		if(bDelete)
		{
			runOnUiThread(new Runnable()
			{
				public void run()
				{
					final AlertDialog.Builder builder = new AlertDialog.Builder(CameraCloudNScanListActivityWizard.this);
					builder.setMessage(getString(R.string.ID_AskDeleteCamera)).setPositiveButton(getResources().getString(R.string.ID_OK), new DialogInterface.OnClickListener()
					{
					    public void onClick(DialogInterface dialog, int id)
					    {
			                		dialog.dismiss();
			      
			      			bCheckCloudCameraStatus = false;
			                		if(mRefreshATCCloudCameraStatusTask != null)
			                		{
			                	   			mRefreshATCCloudCameraStatusTask.cancel(true);
			                	   			mRefreshATCCloudCameraStatusTask = null;
			                		}
				
			                		if(statusThread != null)
			                		{
			                	   			statusRunnable.setBreakThread(true);
			                	   			statusThread.interrupt();
			                	   			statusThread = null;
			                		}
				
				    			showFinderLayout();
				                	goATCCloudDelete(pos);
					    }
					}).setNegativeButton(getResources().getString(R.string.ID_Cancel), new DialogInterface.OnClickListener()
					{
					    public void onClick(DialogInterface dialog, int id)
					    {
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
	 * Uses the LAN finder's result. With cameras found, it stops the finder, icon fetch and
	 * socket, then chooses the camera at the fixed camera IP, or builds one with that IP and the
	 * current SSID as its name, and starts the auto login. With none, the not-found panel shows.
	 */
	private void dealWithReceiver()
	{
		mCameraList = mCameraService.getCameraList();
		mCameraAdapter.setCameraList(mCameraList);
		mCameraAdapter.notifyDataSetChanged();
		
		 SmartphoneUtil.checkWifi(this);
	
		Log.i("CameraCloudNScanListActivity", "mCameraList =========" + mCameraList);
		Log.i("ModaLog", "mCameraList.size() " + mCameraList.size());
	
		if (mCameraList.size() != 0)
		{
			mSmartphoneApplication.stopBackgroundService();
	
			cancelCameraThum = true;
			if (mGetCameraIconTask != null)
			{
			 	mGetCameraIconTask.cancel(true);
			}
	
			mCameraService.closeDatagramSocket();
	
			if (refreshCameraListRunnable != null)
			{
			  	refreshCameraListRunnable.setBreakThread(true);
			}
			if (receiveCameraListRunnable != null)
			{
			  	receiveCameraListRunnable.setBreakThread(true);
			}
	
			boolean bFound = false;
			for (int i = 0; i < mCameraList.size(); i++)
			{
			  	if (mCameraList.get(i).getIp().equals(ApiConstant.CAMERA_IP))
				{
					mCameraAdapter.setSelectIndex(i);
					mCameraAdapter.notifyDataSetChanged();
					mCamer =  mCameraList.get(i);
					bFound = true;
					break;
			  	}
			}
	
			if (!bFound)
			{
			  	mCamer = new Camera();
			  	mCamer.setIp(ApiConstant.CAMERA_IP);
	
			  	wifiInfo = wifiManager.getConnectionInfo();
				ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				   
				// Without a Wi-Fi connection and SSID, the camera is named UNKNOWN SSID.
				if(mWifi.isConnected() && wifiInfo.getSSID() != null)
				{
					String ssid = wifiInfo.getSSID();
					// Strip the surrounding quotes that Android adds to the SSID
					if(ssid != null && ssid.startsWith("\"") && ssid.endsWith("\""))
					{
						ssid = ssid.substring(1, ssid.length() - 1);
					}
					mCamer.setName(ssid);
				}
				else
				{
					Log.e("ModaLog", "CameraScanListActivity, dealWithReceiver, UNKNOWN SSID");
					mCamer.setName("UNKNOWN SSID");
				}
	
			}

			callAutoLoginCameraApi(mCamer, "");
		}
		else
		{
			toNotFoundCameraHandle();
		}
	}
	
	  /**
	   * Restarts direct scanning: cancels the page-view wait, tears down the LAN finder if it
	   * runs, clears the AP list and shows the scanner. With Wi-Fi on it scans with a 20 s
	   * watchdog; with Wi-Fi off the list shows with the turn-on toast.
	   */
	  private void DoRescan()
	  {
		if (mGotoPageViewTask != null)
		{
			mGotoPageViewTask.cancel(true);
		}
	  
	    	isSearch = false;
	
	    	if(isFinderWorking)
	    	{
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
	
	    	if(wifiManager.isWifiEnabled())
	    	{
	      		bStopScan = false;
	      		timeStartScan = System.currentTimeMillis();
	      		wifiManager.startScan();
	      		isScanByApp = true;

			int autoSwitchTimerTime = 20000;
			setTimerTask(3, autoSwitchTimerTime);
	    	}
	    	else
	    	{
	      		showCameraAPListLayout();
	    	}
	  }
	  
	  /**
	   * Builds the LAN finder runnables. One sends a single refresh request until isSearch is
	   * reset, the first with isApplyRefresh true; the other keeps receiving replies. The numbers
	   * 5000 and 1000 are passed to SmartPhoneRunnable.
	   */
	  private void refreshHandle()
	  {
		autoSeachCameraTime = 5000;
	
		refreshCameraListRunnable = new SmartPhoneRunnable(autoSeachCameraTime)
	    {
	      @Override
	      public void runLoop()
	      {
		        if (!isSearch)
		        {
		          mCameraService.refreshCameraList(isApplyRefresh);
				  isApplyRefresh = false;
		
		          isSearch = true;
		        }
	      }
	    };
	
	    receiveCameraListRunnable = new SmartPhoneRunnable(1000)
	    {
		@Override
		protected void runLoop()
		{
			mCameraService.receiveCameraList();
		}
	    };
	  }
	  
	  @Override
	  public boolean onKeyDown(int keyCode, KeyEvent event)
	  {
		// Back is consumed: the second page returns to the AP scan page and the last page asks to
		// exit. Other keys get the default handling.
		boolean isBack = true;
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
		  	isBack = false;
		
		  	if(!bWizard2ConnectCloudCamera)
		  	{
		    	toPreviousActivityHandle();
		  	}
		  	else
		  	{
		    	exitHandle();
		  	}			
		}
		else
		{
			isBack = super.onKeyDown(keyCode, event);
		}
	
		return isBack;
	}
	
	/**
	 * Exit confirmation. OK releases the cloud link, logs out, sets FIRSTRUN, stops the background
	 * service, opens the home screen and ends the process with System.exit(0); cancel just closes
	 * the dialog. Back is swallowed while it shows.
	 */
	private void exitHandle()
	{
		Locale.getDefault().getLanguage();
		    dialog = new Dialog(CameraCloudNScanListActivityWizard.this);
		    Window dialogWindow = dialog.getWindow();
		    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
	
			String str_AppName = mSmartphoneApplication.getAppName();
			String text = String.format(getString(R.string.ID_AskExitNoteWiFiSetup), str_AppName);
	
		    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

				dialog.setContentView(R.layout.item_message_dialog);

		    // 280 dip wide with a y offset of 20 dip, both converted to pixels.
		    lp.width = (int) DataUtil.dip2px(this, 280);
		    lp.y = (int) DataUtil.dip2px(this, 20);
		    dialogWindow.setAttributes(lp);
		    dialog.setCancelable(false);
	
		    dialog.show();
	
		    TextView view1 = (TextView) dialog.findViewById(R.id.item_message_dialog_title);
		    TextView mtext = (TextView) dialog.findViewById(R.id.item_message_dialog_text);
	
		    mtext.setText(text);
		    Button cancel_btn = (Button) dialog.findViewById(R.id.item_message_dialog_cancel);
		    Button ok_btn = (Button) dialog.findViewById(R.id.item_message_dialog_ok);
	
		    cancel_btn.setOnClickListener(new View.OnClickListener() 
		    {
				public void onClick(View v)
				{
					dialog.dismiss();
					isKeyback = false;
				}
		    });
	
		    ok_btn.setOnClickListener(new View.OnClickListener() 
		    {
				public void onClick(View v)
				{
					if(m_CameraComm != null)
					{
						m_CameraComm.setEventListener(null);
						m_CameraComm.setMessageLogListener(null);
						m_CameraComm.Disconnect();
						m_CameraComm.ForceRelease();
						m_CameraComm = null;
						mSmartphoneApplication.setCameraComm(m_CameraComm);
					}
	
					mSmartphoneApplication.logout();
	
					mCameraService.resetHttpCount();
	
					final SharedPreferences settings = getSharedPreferences("SETTING_INFO", 0);
					settings.edit().putBoolean("FIRSTRUN", true).commit();
					
					mSmartphoneApplication.stopBackgroundService();
					mCameraService.closeDatagramSocket();
					CameraCloudNScanListActivityWizard.this.finish();
					Intent startMain = new Intent(Intent.ACTION_MAIN);
					startMain.addCategory(Intent.CATEGORY_HOME);
					startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(startMain);
					System.exit(0);
				}
		    });
	
		    dialog.setOnKeyListener(new DialogInterface.OnKeyListener() 
		    {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
				{
				    if (keyCode == KeyEvent.KEYCODE_BACK)
				    {
				    	return true;
				    }
				    else
				    {
				    	return false;
				    }
				}
		    });
	}

	/**
	 * Downloads and decodes an image, retrying the decode by recursion while
	 * loadRevolutionImagCount is below 5. The counter is a field and is not reset here: starting
	 * from 0, a first call that never decodes makes calls 1 to 4 retry, and call 5 returns null.
	 * An exception returns the bitmap as it stands.
	 */
	private Bitmap getBitMap(String url)
	{
		loadRevolutionImagCount++;
		String imagUrl = url;
		Bitmap bitmap = null;
		try
		{
			byte[] bitmapByte = ImageUtil.getByteByUrl(imagUrl, this);
			if (bitmapByte != null)
			{
				bitmap = BitmapFactory.decodeByteArray(bitmapByte, 0, bitmapByte.length);
				if (loadRevolutionImagCount < 5)
				{
					if (bitmap == null)
					{
						bitmap = getBitMap(imagUrl);
					}
				}
				else
				{
					bitmap = null;
				}
			}
		}
		catch (Exception e)
	    {
            
		}
		
		return bitmap;
	}
	
	  private void showPassWordDialog()
	  {	 
		// Password prompt for the LAN or access-point camera in mCamer. When the application's
		// current camera already has mCamer's IP, the prompt is skipped and the main phone page
		// opens.
		if (mSmartphoneApplication.getCamera() != null &&
	       mSmartphoneApplication.getCamera().getIp().equals(mCamer.getIp()))
		{
		  	// The chosen camera is already connected
		  	mCameraService.clearCameraList();
		  	toPreviewHandle();
		}
		else
		{  
			String language = Locale.getDefault().getLanguage();
		    dialog = new Dialog(CameraCloudNScanListActivityWizard.this);
		    Window dialogWindow = dialog.getWindow();
		    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Arabic gets its own dialog layout.
			if (language.equals("ar"))
			{
			    dialog.setContentView(R.layout.item_arab_login_dialog);
			} 
			else
			{
			    dialog.setContentView(R.layout.item_login_dialog);
		    }
		    lp.width = (int) DataUtil.dip2px(this, 260);
		    lp.y = (int) DataUtil.dip2px(this, 20);
		    dialogWindow.setAttributes(lp);
		    dialog.setCancelable(false);
		
		    dialog.show();
		
		    final TextView mtitle = (TextView) dialog.findViewById(R.id.item_login_dialog_title);

		    mtitle.setText(mCamer.getName());
		
		    Button cancel_btn = (Button) dialog.findViewById(R.id.item_login_dialog_cancel);
		    Button ok_btn = (Button) dialog.findViewById(R.id.item_login_dialog_ok);
			final EditText password_input_et = (EditText) dialog.findViewById(R.id.item_login_dialog_password_input);
		
		    password_input_et.setOnFocusChangeListener(new View.OnFocusChangeListener() 
		    {
				public void onFocusChange(View v, boolean hasFocus)
				{
					if (hasFocus)
				    {
						CameraCloudNScanListActivityWizard.this.dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				    }
				}
		    });
		
		    cancel_btn.setOnClickListener(new View.OnClickListener()
		    {
				public void onClick(View v) 
				{
				    	dialog.dismiss();
	
					mCameraAdapter.setSelectIndex(-1);
					mCameraAdapter.notifyDataSetChanged();	
					
					DoRefreshCloudOrRescanDirect();
				}
		    });
		
		    ok_btn.setOnClickListener(new View.OnClickListener() 
		    {
				public void onClick(View v)
				{
					final String password = password_input_et.getText().toString().trim();
				    imm.hideSoftInputFromWindow(password_input_et.getWindowToken(), 0);
					// The dialog stays open; callLoginCameraApi cancels it on success or on a
					// response error.
					callLoginCameraApi(mCamer, dialog, password);
				}
		    });
		
		    dialog.setOnKeyListener(new DialogInterface.OnKeyListener() 
		    {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
				{
				    if (keyCode == KeyEvent.KEYCODE_BACK)
				    {
					        return true;
					}
					else
					{
					        return false;
					}
				}
	    	    });
		}
	}
	
	/**
	 * Cloud variant, titled with mCloudCamera's name; OK reconnects to row idxCurrentViewer with
	 * the typed password.
	 */
	private void showATCCloudPassWordDialog()
	{  
		if (mSmartphoneApplication.getCamera() != null && mCamer != null &&
	       mSmartphoneApplication.getCamera().getIp().equals(mCamer.getIp()))
		{
		  	// The chosen camera is already connected
		  	mCameraService.clearCameraList();
		  	toPreviewHandle();
		}
		else
		{  
			String language = Locale.getDefault().getLanguage();
		    dialog = new Dialog(CameraCloudNScanListActivityWizard.this);
		    Window dialogWindow = dialog.getWindow();
		    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			if (language.equals("ar"))
			{
			    dialog.setContentView(R.layout.item_arab_login_dialog);
			} 
			else
			{
			    dialog.setContentView(R.layout.item_login_dialog);
		    }
		    lp.width = (int) DataUtil.dip2px(this, 260);
		    lp.y = (int) DataUtil.dip2px(this, 20);
		    dialogWindow.setAttributes(lp);
		    dialog.setCancelable(false);
		
		    dialog.show();
		
		    final TextView mtitle = (TextView) dialog.findViewById(R.id.item_login_dialog_title);

		    mtitle.setText(mCloudCamera.getName());
		
		    Button cancel_btn = (Button) dialog.findViewById(R.id.item_login_dialog_cancel);
		    Button ok_btn = (Button) dialog.findViewById(R.id.item_login_dialog_ok);
			final EditText password_input_et = (EditText) dialog.findViewById(R.id.item_login_dialog_password_input);
		
		    password_input_et.setOnFocusChangeListener(new View.OnFocusChangeListener() 
		    {
				public void onFocusChange(View v, boolean hasFocus)
				{
					if (hasFocus)
				    {
						CameraCloudNScanListActivityWizard.this.dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				    }
				}
		    });
		
		    cancel_btn.setOnClickListener(new View.OnClickListener()
		    {
				public void onClick(View v) 
				{
				    	dialog.dismiss();

					mCameraAdapter.setSelectIndex(-1);
					mCameraAdapter.notifyDataSetChanged();
					
					DoRefreshCloudOrRescanDirect();
				}
		    });
		
		    ok_btn.setOnClickListener(new View.OnClickListener() 
		    {
				public void onClick(View v)
				{
					final String password = password_input_et.getText().toString().trim();
				    imm.hideSoftInputFromWindow(password_input_et.getWindowToken(), 0);
					dialog.dismiss();
					
					goATCCloudConnect(idxCurrentViewer, password);
					
				}
		    });
		
		    dialog.setOnKeyListener(new DialogInterface.OnKeyListener() 
		    {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
				{
				    if (keyCode == KeyEvent.KEYCODE_BACK)
				    {
					        return true;
					}
					else
					{
					        return false;
					}
				}
	    	    });
		}
	}

	/**
	 * Wi-Fi password prompt for mCameraAP. Cancel rescans. OK accepts 8 to 32 characters after
	 * trimming, connects with WPA settings and arms the 60 s connect watchdog; a 7-character entry
	 * shows the length toast and reopens the dialog.
	 */
	private void showWiFiPasswordDialog() {
		String language = Locale.getDefault().getLanguage();

		dialog = new Dialog(this);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (language.equals("ar"))
			dialog.setContentView(R.layout.item_arab_login_dialog);
		else
			dialog.setContentView(R.layout.item_login_dialog);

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
				if ((Global_password.length() >= 8)
						&& (Global_password.toString().length() <= 32)) {
					gSharePreferencePassword = Global_password;
					// Both branches connect in the same way; the saved-password flag is just
					// cleared.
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
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				} else {
					return false;
				}
			}
		});
	}

	/**
	 * Notice shown when a tapped row is not a camera access point; back or OK closes it. It is
	 * drawn at 80% opacity.
	 */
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
								// Wi-Fi is checked again at the moment of the tap: on means a new
								// scan with the 20 s watchdog, off means leaving the app as
								// exitHandle does.
								if (wifiManager.isWifiEnabled()) {
									bStopScan = false;//Scan again
									timeStartScan = System.currentTimeMillis();
									wifiManager.startScan();
									isScanByApp = true;
									setTimerTask(3, 20000);
								} else {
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

	/**
	 * Joins an open access point. Any saved open profile with the same quoted SSID is removed
	 * first; a new one is then added, enabled with disableOthers true and reassociated. The method
	 * is static, so it needs wifiManager from onCreate.
	 */
	public static void connectCameraAP(String ssid) {
		Log.i("ModaLog", "connectCameraAP, ssid: " + ssid);
		// disconnect current connection
		wifiManager.disconnect();
		// to prevent start scan when disconnect() has been called by AP
		// connecting
		bDisconnectByAP = true;
		gSsid = ssid;

		WifiConfiguration wc = new WifiConfiguration();
		wc.SSID = "\"" + ssid + "\"";
		wc.hiddenSSID = false;
		wc.status = WifiConfiguration.Status.ENABLED;
		wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);

		List<WifiConfiguration> wclist = wifiManager.getConfiguredNetworks();
		// Only saved profiles without key management are removed; a secured profile with the same
		// SSID stays.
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
		boolean ret = wifiManager.enableNetwork(netId, true);

		Log.i("ModaLog", "connectCameraAP enableNetwork returned ret:" + ret);
		wifiManager.reassociate();
		Log.i("ModaLog",
				"connectCameraAP wifiManager.reassociate:"
						+ wifiManager.reassociate());
		currentTime = System.currentTimeMillis();
		Log.d("ModaLog", "<ConnectWifi> Finish connectCameraAP! No Password Cost Time:"+(currentTime-startTime)+"ms");
	}

	/**
	 * Joins a WPA or WPA2 access point with a pre-shared key. SSID and key are both wrapped in
	 * quotes, as WifiConfiguration expects for text values. TKIP and CCMP ciphers and both the WPA
	 * and RSN protocols are allowed.
	 */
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
		// Here every saved profile with the same SSID is removed, whatever its security.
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
		// A camera on its own access point is reached at the fixed camera IP and port, with RTSP
		// on 554 and the SSID as its name.
		Camera cam = new Camera();
		cam.setIp(ApiConstant.CAMERA_IP);
		cam.setName(SSID);
		mCamer = cam;
		mCamer.setPort(ApiConstant.CAMERA_PORT);
		mCamer.setRtspPort("554");
		Log.d("ModaLog", "Debuglog: getCameraAPWifiId bWifiKey_OpenStatus:" + bWifiKey_OpenStatus);
		// A secured AP logs in with the same password that joined it.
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
		// The cloud camera's relay address and ports become a Camera in mCamer, and the login
		// starts with an empty password.
		Camera cam = new Camera();
		cam.setIp(cloudCamera.getIP());
		mCamer = cam;
		mCamer.setName(cloudCamera.getName());
		mCamer.setPort(cloudCamera.getHttpPort());
		mCamer.setRtspPort(cloudCamera.getRtspPort());
		callAutoLoginCameraApi(mCamer, "");
	}

	/**
	 * Returns to the network the phone was on before, unless that SSID starts with the camera
	 * prefix. The saved profile is looked up by quoted SSID; with no match, netId stays -1.
	 */
	public static void exitConnectOrigAP() {
		String ssid = Global_ssid;
		if (ssid != null && ssid.indexOf(prefix) != 0) {
			Log.i("ModaLog", "exitConnectOrigAP, ssid: " + ssid);
			// disconnect current connection
			wifiManager.disconnect();
			WifiConfiguration wc = new WifiConfiguration();
			wc.SSID = "\"" + ssid + "\"";
			List<WifiConfiguration> wclist = wifiManager
					.getConfiguredNetworks();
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
		// Message 1 is the only id that posts nothing. Its task starts a scan directly on the
		// timer thread, unless scanning was stopped, and arms the 20 s watchdog. It uses the
		// shared timer, so several can be pending.
		if (messId == 1) {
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
			// Every other id owns one Timer field. Re-arming cancels the previous one, so at most
			// one task per id is pending.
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
			// Ids 1002, 2000, 2001 and 2002 repeat: the first message is sent at once and then one
			// every time ms.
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

    private void setCameraView() {

        // Runs every timer message on the main thread, where views may be changed.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {

                    // Messages 15 and 16 pair up for the Go Live button: a spinner at once, then
                    // after 15 s the spinner closes and the failure panel shows with status 0.
                    case 15:
                        ItemUtil.showLoading(CameraCloudNScanListActivityWizard.this, false, CameraCloudNScanListActivityWizard.this.getString(R.string.ID_Waiting));
                        break;
                    case 16:
                        ItemUtil.closeLoading2();
                        go2CloudNGWizardUI("0");
                        break;
                    // Connect watchdog, 60 s after a connect. If Wi-Fi is still not connected,
                    // bWiFiConnectionTimeout makes WifiReceiver skip the next CONNECTED broadcast
                    // once, the app disconnects, and an alert offers a rescan.
                    case 2:
                        ConnectivityManager connManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                        Log.i("ModaLog","Connect timeout check, isConnected: "+mWifi.isConnected());
                        if (!mWifi.isConnected()) {
                            bWiFiConnectionTimeout = true;
                            wifiManager.disconnect();
                            bDisconnectByAP = true;
                            if (mSmartphoneApplication.getIsDebug()) {
                                MyToast.makeText(getApplicationContext(),"DEBUG- WiFi connect failed", Toast.LENGTH_SHORT).show();
                            }
                            ItemUtil.showAlert(CameraCloudNScanListActivityWizard.this, getString(R.string.ID_CameraDisconnected), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    DoRescan();
                                }
                            });
                        }
                        break;
                    // Scan watchdog. It acts once until isClickingRefresh is reset, and only while
                    // the scan-list-to-preview flag is false, which onPause sets to true. It
                    // cancels the page-view wait, clears the LAN list, hides the finder and asks
                    // for Wi-Fi.
                    case MSG_WIFI_ON:
                        if (!isClickingRefresh && !mSmartphoneApplication.getFromCameraScanList2Preview()) {
                            isClickingRefresh = true;
                            SmartphoneUtil.checkWifi(CameraCloudNScanListActivityWizard.this);
                            if (mGotoPageViewTask != null) {
                                mGotoPageViewTask.cancel(true);
                            }
                            isSearch = false;
                            mCameraList.clear();
                            mCameraService.clearCameraList();
                            mCameraAdapter.notifyDataSetChanged();
                            cameraFinding_layout.setVisibility(View.GONE);
                            MyToast.makeText(getApplicationContext(), getString(R.string.ID_TurnOnWiFi), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case MSG_CLOUD_CHECK_POWER_FREQUENCY:
                        mPowerFrequencyInMobileLocale = null;
                        goCheckMobileCountry();
                        break;

                    // Wizard timeout of 90 s: stops the blink and the access-point animation, and
                    // shows the failure panel 1 s later with status 0.
                    case 1000:
                        Log.e("ModaLog","CameraCloudNScanListActivityWizard <<Timer 1000>> Wizard Timeout !!!");
                        if (timerWizardLedAction != null) {
                            timerWizardLedAction.cancel();
                            timerWizardLedAction = null;
                        }
                        if (timerWizardConnect2ApProgress != null) {
                            timerWizardConnect2ApProgress.cancel();
                            timerWizardConnect2ApProgress = null;
                        }
                        mConnectGoLiveviewBtn.postDelayed(new Runnable() {
                            @Override public void run() {
                                go2CloudNGWizardUI("0");
                            }
                        }, 1000);
                        break;
                    case 1001:
                        // 60 s after the last page opened: allow the access-point auto-click and
                        // start a scan with a 20 s watchdog, sent as MSG_WIFI_ON.
                        bWait15SCheckCameraApFlag = true;
                        if (wifiManager.isWifiEnabled()) {
                            bStopScan = false;
                            timeStartScan = System.currentTimeMillis();
                            wifiManager.startScan();
                            isScanByApp = true;
                            setTimerTask(MSG_WIFI_ON, 20000);
                            Log.e("ModaLog","CameraCloudNScanListActivityWizard <<Timer 1001>> wifiManger isWifiEnabled: "+wifiManager.isWifiEnabled()+", isScanByApp: "+isScanByApp+",bWait15SCheckCameraApFlag:"+bWait15SCheckCameraApFlag);
                        }
                        break;

                    case 1002: {
                        // Polls camera status; the task cancels itself while a previous poll has
                        // not finished.
                        mGetCameraStatus = new GetCameraStatus(CameraCloudNScanListActivityWizard.this);
                        mGetCameraStatus.execute();
                        break;
                    }
                    case 1003:
                        mConnectCancelBtn.setVisibility(View.VISIBLE);
                        break;
                    case 2000: {
                        // Blink: an odd count shows image 03 and an even one image 02, so the
                        // picture swaps every 500 ms.
                        mWizardLedCount++;
                        switch (mWizardLedCount % 2) {
                            case 0:
                                camera_imgLogo.setBackgroundResource(R.drawable.ico_b30_pic_02);
                                break;
                            case 1:
                                camera_imgLogo.setBackgroundResource(R.drawable.ico_b30_pic_03);
                                break;
                        }
                        break;
                    }
                    case 2001: {
                        // The access-point progress cycles four frames, 0 to 3, one per 333 ms
                        // tick: count 5 gives 5 % 4 = 1, so frame 1.
                        mWizardConnect2ApCount++;
                        Log.d("ModaLog","CameraCloudNScanListActivityWizard case 2001 mWizardConnect2ApCount:"+mWizardConnect2ApCount);
                        switch (mWizardConnect2ApCount % 4) {
                            case 0:
                                connect2apProgress.setBackgroundResource(R.drawable.ico_go_cloud_0);
                                break;
                            case 1:
                                connect2apProgress.setBackgroundResource(R.drawable.ico_go_cloud_1);
                                break;
                            case 2:
                                connect2apProgress.setBackgroundResource(R.drawable.ico_go_cloud_2);
                                break;
                            case 3:
                                connect2apProgress.setBackgroundResource(R.drawable.ico_go_cloud_3);
                                break;
                        }
                        break;
                    }
                    case 2002: {
                        // Server progress reuses the same image view with frames 4 to 7. Each tick
                        // checks the success flag, so the success panel appears on the first tick
                        // after the flag is set.
                        mConnect2ServerCount++;
                        Log.d("ModaLog","CameraCloudNScanListActivityWizard case 2002 mConnect2ServerCount:"+mConnect2ServerCount);
                        switch (mConnect2ServerCount % 4) {
                            case 0:
                                connect2apProgress.setBackgroundResource(R.drawable.ico_go_cloud_4);
                                break;
                            case 1:
                                connect2apProgress.setBackgroundResource(R.drawable.ico_go_cloud_5);
                                break;
                            case 2:
                                connect2apProgress.setBackgroundResource(R.drawable.ico_go_cloud_6);
                                break;
                            case 3:
                                connect2apProgress.setBackgroundResource(R.drawable.ico_go_cloud_7);
                                break;
                        }
                        if (go2CloudSuccessGetFlag()) {
                            Log.d("ModaLog","CameraCloudNScanListActivityWizard case 2002 go2CloudSuccessGetFlag:"+go2CloudSuccessGetFlag()+", go2CloudSuccessUI!");
                            go2CloudSuccessSetFlag(false);
                            go2CloudSuccessUI();
                        }
                        break;
                    }
                    case 100: {
                        //update Cloud Camera List
                        mCloudCameraList.clear();
                        // Copies the status thread's ordered snapshot into the shown list.
                        for (int k = 0; k < mCloudCameraListTmp.size(); k++)
                            mCloudCameraList.add(mCloudCameraListTmp.get(k));
                        mCloudCameraAdapter.setCloudCameraList(mCloudCameraList);
                        mCloudCameraAdapter.notifyDataSetChanged();
                        Log.d("ModaLog","CameraCloudNScanListActivityWizard timer 100 mCloudCameraList:"+ mCloudCameraList+",mCamerTemp:"+ mCamerTemp);
                        // Last page only: once the remembered camera is online by name, switch to
                        // the server animation, stop the 60 s access-point timer and set the
                        // success flag 5 s later. The flag is cleared at the first match, so later
                        // updates do not start this again.
                        if (bWizard2ConnectCloudCamera) {
                            for (int i = 0; i < mCloudCameraList.size(); i++) {
                                if (mCamerTemp != null &&mCloudCameraList.get(i).getStatus() == Constants.CLOUD_CAMERA_STATUS.ONLINE && mCamerTemp.getName().equals(mCloudCameraList.get(i).getName())) {
                                    bWizard2ConnectCloudCamera = false;
                                    if (timerWizardConnect2ApProgress != null) {
                                        timerWizardConnect2ApProgress.cancel();
                                        timerWizardConnect2ApProgress = null;
                                    }
                                    Log.i("ModaLog","CameraCloudNScanListActivityWizard timer 100 before timer 2002 mCloudCameraList:"+ mCloudCameraList);
                                    setTimerTask(2002, 333);
                                    if (timerScanCameraAp != null) {
                                        timerScanCameraAp.cancel();
                                        timerScanCameraAp = null;
                                    }
                                    mConnectGoLiveviewBtn.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            go2CloudSuccessSetFlag(true);
                                        }
                                    }, 5000);
                                    Log.e("ModaLog", "CameraCloudNScanListActivityWizard <<timer 100>> CloudCamera performItemClick: mCloudCameraList.get(i).getName():"+ mCloudCameraList.get(i).getName());
                                }
                            }
                        }
                        break;
                    }
                }
            }
        };
    }

    /**
     * Reads BogoMIPS from /proc/cpuinfo as an integer. The value starts 10 characters after the
     * word and ends at the next dot, or at the newline if there is no dot: for BogoMIPS, a tab, a
     * colon and 38.40, the text is a space and 38, trimmed to 38. Range and parse failures give 0.
     */
    private int getCpuBogoMIPSInfo() {
        // Read CPU details from /proc/cpuinfo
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

        int str_index;                  //str_index;    是 BogoMIPS 開始位置
        int str_index_End;              //str_index_End 是 "." 位置
        String CPU_BopoHz;
        int Cont_len_num = 0;

        try {
            str_index = str.indexOf("BogoMIPS");      //到BogoMIPS的位置作為開始位置
            str_index_End = str.indexOf(".", str_index);    //到"."作為結束位置
            if (str_index_End == -1)
                str_index_End = str.indexOf("\n", str_index);
            CPU_BopoHz = str.substring(str_index + 10, str_index_End).trim();
        } catch (NullPointerException e) {
            e.printStackTrace();
            return Cont_len_num;
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            return Cont_len_num;
        }

        try {
            Cont_len_num = Integer.parseInt(CPU_BopoHz);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return Cont_len_num;
    }

    /**
     * Reads the number on the last processor line of /proc/cpuinfo, 11 characters after the word,
     * up to the newline. For processor, a tab, a colon and 3 it returns 3, the highest core index
     * rather than the count. No processor line gives 0.
     */
    private int getCpuProcessorNumInfo() {
        // Read CPU details from /proc/cpuinfo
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

        int str_index;                  //str_index;    是 processor 開始位置
        int str_index_End;              //str_index_End 是 "\n" 位置
        String CPU_BopoHz;
        int Cont_len_num = 0;

        try {
            str_index = str.lastIndexOf("processor");      //到processor的位置作為開始位置
            if (str_index == -1){
                return Cont_len_num;
            }
            str_index_End = str.indexOf("\n", str_index);    //到"\n"作為結束位置
            CPU_BopoHz = str.substring(str_index + 11, str_index_End).trim();
        } catch (NullPointerException e) {
            e.printStackTrace();
            return Cont_len_num;
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            return Cont_len_num;
        }

        try {
            Cont_len_num = Integer.parseInt(CPU_BopoHz);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return Cont_len_num;
    }

    //return Java Thread CPU Availale Num Info
    private int getAvaiProceNumInfo() {
        return Runtime.getRuntime().availableProcessors();
    }

    /**
     * Only logs the screen size and density.
     */
    void getScreenSizeandDensity() {
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        int width = metric.widthPixels;     // 屏幕宽度（像素）
        int height = metric.heightPixels;   // 屏幕高度（像素）
        float density = metric.density;     // 屏幕密度（0.75 / 1.0 / 1.5）
        int densityDpi = metric.densityDpi; // 屏幕密度dpi（120 / 160 / 240）
        Log.i("ModaLog","Debuglog: getScreenSizeandDensity width="+width+" height="+height+" density="+density+" densityDpi="+densityDpi);
    }

    /**
     * True only when an active network exists and is connected.
     */
    public boolean checkInternetConnection() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();

        if (ni != null && ni.isConnected())
            return ni.isConnected();
        else
            return false;

    }

	/**
	 * Writes sample cloud cameras to the preferences and logs them after reading them back.
	 */
	void verifyJSONArrayReadWriteFunction(){
		try {
			String strCloudJson = "[{\"CameraID\":\"cnyd893da005\",\"CameraName\":\"myCam0\",\"Password\":\"0000\"},{\"CameraID\":\"cnyd893da00a\",\"CameraName\":\"myCam1\",\"Password\":\"1111\"},{\"CameraID\":\"cnyd893da00b\",\"CameraName\":\"myCam2\",\"Password\":\"2222\"},{\"CameraID\":\"cnyd893da00c\",\"CameraName\":\"myCam3\",\"Password\":\"3333\"},{\"CameraID\":\"cnyd893da00d\",\"CameraName\":\"myCam4\",\"Password\":\"4444\"},{\"CameraID\":\"cnyd893da00e\",\"CameraName\":\"myCam5\",\"Password\":\"5555\"},{\"CameraID\":\"cnyd893da00f\",\"CameraName\":\"myCam6\",\"Password\":\"6666\"},{\"CameraID\":\"cnyd893da00g\",\"CameraName\":\"myCam7\",\"Password\":\"7777\"}]";
			JSONArray jArray = new JSONArray(strCloudJson);
			// Saving replaces the whole stored cloud camera list with the sample, so calling this
			// discards the user's saved cameras.
			JSONSharedPreferences.saveJSONArray(this, "SMARTPHNOE_", "CLOUDCAMERA", jArray);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		
		try {
			JSONArray jArrayNew = new JSONArray();
					
			jArrayNew = JSONSharedPreferences.loadJSONArray(this, "SMARTPHNOE_", "CLOUDCAMERA");
			jArrayNew.length();
			Log.i("ModaLog"," jArrayNew.length()= "+jArrayNew.length());
			Log.i("ModaLog"," jArrayNew= "+jArrayNew);
			for(int i = 0; i < jArrayNew.length(); i++){
				Log.i("ModaLog"," jArrayNew[i="+i+"]= "+jArrayNew.get(i));
				Log.i("ModaLog"," jArrayNew[i="+i+"] CameraID= "+jArrayNew.getJSONObject(i).getString("CameraID"));
				Log.i("ModaLog"," jArrayNew[i="+i+"] CameraName= "+jArrayNew.getJSONObject(i).getString("CameraName"));
				Log.i("ModaLog"," jArrayNew[i="+i+"] Password= "+jArrayNew.getJSONObject(i).getString("Password"));
			}
			
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Sends a fixed ASCII test string over the link; for ASCII text the character count equals the
	 * byte count.
	 */
	private void SendRawTest() {
		String rawData = "This is a test string for raw data transfer.";

		m_CameraComm.SendRawData(rawData.getBytes(), rawData.length());
	}

	@Override
	public void OnMessageLog(String msg) {
		Log.e("ModaLog", "1 OnMessageLog, msg:" + msg);
	}

	@Override
	public void OnCameraCommEvent(final CameraComm.EventType type, CameraComm sender) {
		Log.d("ModaLog","CameraCloudNScanListActivityWizard <<OnCameraCommEvent>> type:" + type);
		if (type == CameraComm.EventType.et_OnError) {
			this.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (m_CameraComm != null) {
						Log.e("ModaLog","CameraCloudNScanListActivityWizard OnError: " + m_CameraComm.GetErrorMessage());

						// The two network-information messages are shown in debug mode but do not
						// count as errors, so the login wait goes on.
						if (!m_CameraComm.GetErrorMessage().equals("Cannot get outgoing network information.") && !m_CameraComm.GetErrorMessage().equals("Get camera public IP fail.")) {
							m_Error = true;
						}

						if (mSmartphoneApplication.getIsDebug()) {
							MyToast.makeText(getApplicationContext(), "DEBUG- " + m_CameraComm.GetErrorMessage(), Toast.LENGTH_SHORT).show();
						}
					}
				}
			});
		}

		if (type == CameraComm.EventType.et_OnInitiated) {

			Log.e("ModaLog", "CameraCloudNScanListActivityWizard 1 CloudLog, OnCameraCommEvent et_OnInitiated !");
			Log.d("ModaLog", "CameraCloudNScanListActivityWizard 1 OnCameraCommEvent et_OnInitiated, bCheckCloudCameraStatus:" + bCheckCloudCameraStatus + ", statusThread:" + statusThread + ", statusRunnable:" + statusRunnable + ", m_CameraComm:" + m_CameraComm);

			// The status thread is started here, before m_Initialized is set, unless statuses are
			// not to be checked or a thread already runs.
			if (statusRunnable == null) {
				Log.e("ModaLog", "CameraCloudNScanListActivityWizard EventType.et_OnInitiated!");
				SetupStatusRunnable();
			}

			if (statusThread == null) {
				if (bCheckCloudCameraStatus == true) {
					statusRunnable.setBreakThread(false);
					statusThread = new Thread(statusRunnable);
					statusThread.start();

				}
			}
			m_Initialized = true; // Initial ok.
		}

		if (type == CameraComm.EventType.et_OnConnect) {

			Log.e("ModaLog", "CameraCloudNScanListActivityWizard OnCameraCommEvent et_OnConnect HTTP session key received");
			m_Connected = true;

			runOnUiThread(new Runnable() {
				@Override
				public void run() {

					// Builds the camera from the tapped cloud row and stores it with fixed
					// firmware, model and part values and the link's HTTP session key. It then
					// saves the entry first in the stored list and opens the cloud preview.
					Camera camera = new Camera();
					camera.setIp(mCloudCamera.getIP());
					camera.setName(mCloudCamera.getName());
					camera.setWifiID(mCloudCamera.getID());
					camera.setPort(mCloudCamera.getHttpPort());
					camera.setRtspPort(mCloudCamera.getRtspPort());

					String password = camPas;

					mSmartphoneApplication.setFwVersion("666");
					mSmartphoneApplication.setModel("U30");
					mSmartphoneApplication.setPn("A88");
					mSmartphoneApplication.setCameraID(mCloudCamera.getID());
					mSmartphoneApplication.setH264Path(true);
					mSmartphoneApplication.setParentSessionKey(m_CameraComm.m_CameraHTTPSessionKey);
					mSmartphoneApplication.setParentCameraPassword(password);

					mSmartphoneApplication.setCamera(camera);
					// The empty session key is replaced two lines down by the link's key.
					mSmartphoneApplication.setSessionKey("");
					mSmartphoneApplication.setCameraPassword(password);

					mSmartphoneApplication.setSessionKey(m_CameraComm.m_CameraHTTPSessionKey);

					ApiConstant.initLinkType(camera.getIp(), camera.getPort(), camera.getRtspPort());
					CameraCloudNScanListActivityWizard.this.SaveCloudCameraToSharedPreference(mCloudCamera.getID(), mCloudCamera.getName(), password, String.valueOf(mSmartphoneApplication.getRememberPassSetting()));

					toPreviewATCCloudHandle();
				}
			});
		}

		// Hands the RTSP URL to whatever app handles ACTION_VIEW for it.
		if (type == CameraComm.EventType.et_OnStartPreview) {
			m_InPreview = true;
			{
				Uri rtspuri = Uri.parse(m_CameraComm.m_RTSPUrl);
				Log.i("ModaLog", "1 RTSP URL:" + rtspuri);
				Intent intent = new Intent(Intent.ACTION_VIEW, rtspuri);
				startActivity(intent);
			}
		}

		if (type == CameraComm.EventType.et_OnRawData) {
			// Reads up to 500 bytes of raw data into the buffer.
			m_CameraComm.ReadRawData(m_RecevedRawData, 500);
			m_RecevedRawData.toString();
			try {
				new String(m_RecevedRawData, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		if (type == CameraComm.EventType.et_OnDisconnect) {

			Log.e("ModaLog", "1 CloudLog, OnCameraCommEvent et_OnDisconnect !");
		}

		// Lost server: stop the refresh and the status thread, release the link and clear the
		// application's copy, then start a fresh refresh, which logs in again.
		if (type == CameraComm.EventType.et_OnServerDisconnect) {
			Log.e("ModaLog", "1 CloudLog, OnCameraCommEvent et_OnServerDisconnect, release m_CameraComm...");

			runOnUiThread(new Runnable() {
				@Override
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
						m_CameraComm.Disconnect();
						m_CameraComm.ForceRelease();

						m_CameraComm = null;
						mSmartphoneApplication.setCameraComm(m_CameraComm);

					}

					goRefreshATCCloudCameraStatus();
				}
			});
		}

	}

	/**
	 * Puts a camera at the front of the stored list, replacing any entry with the same ID; the
	 * prefix is cut from the ID first. Example: stored [A, B, C]; saving B gives [A, C], shifted
	 * to [A, A, C], then B written at 0: [B, A, C]. A new D gives [D, A, B, C]. Returns false on
	 * JSON errors, including an entry lacking a name or password.
	 */
	boolean SaveCloudCameraToSharedPreference(String CloudCameraID, String CloudCameraName, String Password, String Checked) {
		try {
			JSONArray jArray = null;
			String jArrayPutToStorageID = CloudCameraID;

			if (CloudCameraID.startsWith(getString(R.string.ID_PJ_Prefix))) {
				jArrayPutToStorageID = CloudCameraID.substring((getString(R.string.ID_PJ_Prefix)).length(), CloudCameraID.length()); // 拿掉PJ.
			}

			JSONArray jArray2 = null;
			jArray = new JSONArray();
			jArray = JSONSharedPreferences.loadJSONArray(this, "SMARTPHNOE_", "CLOUDCAMERA");
			Log.i("ModaLog", "jArray size: " + (jArray != null ? jArray.length() : 0));

			// Values are escaped with JSONObject.quote; the lenient org.json parser accepts the
			// single-quoted keys.
			String strCloudJson = "[{" + "'CameraID':" + JSONObject.quote(jArrayPutToStorageID) + "," + "'CameraName':" + JSONObject.quote(CloudCameraName) + "," + "'Password':" + JSONObject.quote(Password) + "," + "'Checked':" + JSONObject.quote(Checked) + "}]";
			JSONArray jArrayIn = new JSONArray(strCloudJson);

			Log.i("ModaLog", "strCloudJson CameraID: " + jArrayPutToStorageID);
			Log.i("ModaLog", "jArrayIn length: " + jArrayIn.length());

			boolean bFound = false;
			{
				if (jArray != null && jArray.length() != 0) {
					for (int i = 0; i < jArray.length(); i++)
					{
						String CameraID = jArray.getJSONObject(i).getString("CameraID"); // 1相機ID.
						jArray.getJSONObject(i).getString("CameraName"); // 2相機名稱.
						jArray.getJSONObject(i).getString("Password"); // 3相機密碼.

						if (CameraID.equals(jArrayPutToStorageID)) {
							bFound = true;

							jArray2 = remove(i, jArray);
							break;
						}
					}
				}
			}

			if (bFound == true) {
				// Shift the remaining entries one place back so the new entry goes first.
				if (jArray2 != null && jArray2.length() != 0) {
					// Shifts each entry one place toward the end, from the last one down, leaving
					// index 0 free to be overwritten.
					for (int i = jArray2.length(); i > 0; i--) {
						jArray2.put(i, jArray2.get(i - 1));
					}
				}

				jArray2.put(0, jArrayIn.get(0));

				JSONSharedPreferences.saveJSONArray(this, "SMARTPHNOE_", "CLOUDCAMERA", jArray2);
			} else {
				if (jArray != null && jArray.length() != 0) {
					for (int i = jArray.length(); i > 0; i--) {
						jArray.put(i, jArray.get(i - 1));
					}
				}

				jArray.put(0, jArrayIn.get(0));

				JSONSharedPreferences.saveJSONArray(this, "SMARTPHNOE_", "CLOUDCAMERA", jArray);
			}

			return true;
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Password stored for the ID with the prefix cut off. The first match wins, and "" means no
	 * match or a read error.
	 */
	String getCloudCameraPasswordFromSharedPreferenceByID(String CloudCameraID) {
		String retPass = "";
		String thisCloudCameraID = CloudCameraID;

		try {
			JSONArray jArray = null;

			if (CloudCameraID.startsWith(getString(R.string.ID_PJ_Prefix))) {
				thisCloudCameraID = CloudCameraID.substring((getString(R.string.ID_PJ_Prefix)).length(), CloudCameraID.length()); // 拿掉PJ.
			}

			jArray = new JSONArray();
			jArray = JSONSharedPreferences.loadJSONArray(this, "SMARTPHNOE_", "CLOUDCAMERA");
			Log.i("ModaLog", "jArray size: " + (jArray != null ? jArray.length() : 0));

			{
				if (jArray != null && jArray.length() != 0) {
					for (int i = 0; i < jArray.length(); i++)
					{
						String CameraID = jArray.getJSONObject(i).getString("CameraID"); // 1相機ID.
						String Password = jArray.getJSONObject(i).getString("Password"); // 3相機密碼.

						if (CameraID.equals(thisCloudCameraID)) {
							retPass = Password;
							return retPass;
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return retPass;
		}

		return retPass;
	}

	/**
	 * Password of the first stored entry with exactly this name, or "". Access-point SSIDs are
	 * looked up here too.
	 */
	String getCloudCameraPasswordFromSharedPreferenceByName(String CloudCameraName) {
		String retPass = "";
		String thisCloudCameraName = CloudCameraName;

		try {
			JSONArray jArray = null;

			jArray = new JSONArray();
			jArray = JSONSharedPreferences.loadJSONArray(this, "SMARTPHNOE_", "CLOUDCAMERA");
			Log.i("ModaLog", "jArray size: " + (jArray != null ? jArray.length() : 0));

			{
				if (jArray != null && jArray.length() != 0) {
					for (int i = 0; i < jArray.length(); i++)
					{
						String CameraName = jArray.getJSONObject(i).getString("CameraName"); // 2相機名稱.
						String Password = jArray.getJSONObject(i).getString("Password"); // 3相機密碼.

						if (CameraName.equals(thisCloudCameraName)) {
							retPass = Password;
							return retPass;
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return retPass;
		}
		return retPass;
	}


	/**
	 * Recovery after a failed login. A cloud attempt clears its flag and, unless a refresh already
	 * runs, disconnects the link, shows the spinner, refreshes and frees the wake lock; if a
	 * refresh runs, nothing else happens. A direct attempt rescans and frees the wake lock.
	 */
	void DoRefreshCloudOrRescanDirect() {
		Log.i("ModaLog","CameraCloudNScanListActivity: DoRefreshCloudOrRescanDirect bGotoCloudPreview:" + bGotoCloudPreview);
		if (bGotoCloudPreview) {
			bGotoCloudPreview = false;
			if (!m_Connecting) {
				if (m_CameraComm != null) {
					m_CameraComm.Disconnect();
				}
				showConnectorLayout();
				goRefreshATCCloudCameraStatus();

				releaseWakeLock();
			}
		} else {
			DoRescan();
			releaseWakeLock();
		}
	}

	private void releaseWakeLock() {
		Log.i("ModaLog", "CameraCloudNScanListActivity: releaseWakeLock");
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
	}

	/**
	 * Throws a NullPointerException with the error_config text naming the value. handleGCM passes
	 * a literal, so there it never throws.
	 */
	private void checkNotNull(Object reference, String name) {
		if (reference == null) {
			throw new NullPointerException(getString(R.string.error_config, name));
		}
	}

	/**
	 * Registers for GCM. If the device check fails, the method returns before the receiver is
	 * registered, leaving bReceiverRegistered false. The saved device ID is the registration ID,
	 * or "" when none is available right after register.
	 */
	private void handleGCM() {
		bReceiverRegistered = false;
		mContext = getApplicationContext();
		checkNotNull("YOUR_GCM_SENDER_ID", "SENDER_ID");
		// Make sure the device has the proper dependencies.
		try {
			GCMRegistrar.checkDevice(mContext);
		} catch (Exception e) {
			Log.e("GCMRegistar", "checkDevice exception:" + e);
			return;
		}

		// Make sure the manifest was properly set.
		GCMRegistrar.checkManifest(mContext);

		registerReceiver(mHandleMessageReceiver, new IntentFilter("com.Jalvotro.smartphone.DISPLAY_MESSAGE"));
		bReceiverRegistered = true;

		final String regId = GCMRegistrar.getRegistrationId(mContext);
		if (regId.equals("")) { // no register yet
			GCMRegistrar.register(mContext, "YOUR_GCM_SENDER_ID");
			String gcmRegID = GCMRegistrar.getRegistrationId(mContext);
			if (gcmRegID.equals("")) {
				Log.i("ModaLog", "register new regId fail");
				mSmartphoneApplication.saveGCMDeviceID("");
			} else {
				Log.i("ModaLog", "new regId:" + gcmRegID);
				mSmartphoneApplication.saveGCMDeviceID(gcmRegID);
			}

		} else { // already register
			Log.i("ModaLog", "old regId:" + regId);

			mSmartphoneApplication.saveGCMDeviceID(regId);
			GCMRegistrar.isRegisteredOnServer(mContext);
		}
	}

	/**
	 * Starts one logcat process writing threaded-time output to a timestamped file on external
	 * storage, or keeps the process the application already has. The file name is the app name, an
	 * underscore, the yyyy-MM-dd_HHmmss time and .log.
	 */
	private void saveLogcatToFile() {
		process = mSmartphoneApplication.getLogcatProcess();

		if (process == null) {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd_HHmmss");
			Date curDate = new Date(System.currentTimeMillis()); // 获取当前时间
			String str = formatter.format(curDate);
			String fileName = getString(R.string.app_name) + "_" + str + ".log";
			File outputFile = new File(Environment.getExternalStorageDirectory(), fileName);
			Log.d("ModaLog", "logcat file:" + outputFile.getAbsolutePath());

			try {
				ProcessBuilder pb = new ProcessBuilder("logcat", "-v", "threadtime", "-f", outputFile.getAbsolutePath());
				pb.redirectErrorStream(true);

				process = pb.start();
				mSmartphoneApplication.setLogcatProcess(process);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}
    
    /**
     * Builds the status poller, constructed with 5000. Each loop rebuilds every stored camera as
     * OFFLINE, asks the link for statuses ten IDs at a time, orders online before offline, and
     * posts message 100 for the UI.
     */
    void SetupStatusRunnable()
    {
        Log.d("ModaLog", "CameraCloudNScanListActivityWizard SetupStatusRunnable");

    	statusRunnable = new BusyRunnable(5000) {
        	@Override
        	protected void runLoop() throws InterruptedException{
        		// With no link, or no stored camera, this round does nothing.
        		if( m_CameraComm == null)
        		{
        			return;
        		}

            	String[] cameraStatus = new String[10];
            	String[] cameraID = new String[10];
            	String[] CmdArray = { "", "", "", "", "", "", "", "", "", "" };
            	
        		JSONArray jArray = new JSONArray();
        		
       			try {
					jArray = JSONSharedPreferences.loadJSONArray(CameraCloudNScanListActivityWizard.this, 
							"SMARTPHNOE_", 
							"CLOUDCAMERA");
				} catch (JSONException e) {
					throw new RuntimeException(e);
				}
            	Log.i("ModaLog", "CameraCloudNScanListActivityWizard statusRunnable, jArray: "+jArray);
            	
        		if(jArray == null || ( jArray.length() == 0 ) )
        		{
					return;
        		}

				mCloudCameraListTmp2.clear();
            	
				int i = 0;
				for( i = 0; i < jArray.length(); i++ )
				{
    	      		try {
						String id = jArray.getJSONObject(i)
										.getString("CameraID");
						String name = jArray.getJSONObject(i)
								.getString("CameraName");
						String pass = jArray.getJSONObject(i)
						.getString("Password");
    	        	    
    	        	    CloudCamera cam = new CloudCamera();
    	        	    cam.setID(id);
    	        	    cam.setName(name);
    	        	    cam.setPass(pass);
    	        	    cam.setIP("127.0.0.1");
    	        	    cam.setHttpPort(ApiConstant.CLOUD_HTTP_PORT);
    	        	    cam.setRtspPort("8554");
    	        	    cam.setStatus(Constants.CLOUD_CAMERA_STATUS.OFFLINE);
    	    			mCloudCameraListTmp2.add(cam);        	      		
    	        	} catch (JSONException e) {
						throw new RuntimeException(e);
    	        	}					
				}
				

         		Log.i("SeanLog", "CameraCloudNScanListActivityWizard statusRunnable, jArray len: "+jArray.length());
				// query camera status in batches of ten IDs
				for( i = 0; i < jArray.length(); i++ )
				{
    	      		try {
						String id = "C" + getString(R.string.ID_PJ_Prefix) + jArray.getJSONObject(i)
								.getString("CameraID");
						// IDs get a C and the prefix in front; the slots are reused for each
						// batch.
						cameraID[ i % 10 ] = id;
    	        	} catch (JSONException e) {
						throw new RuntimeException(e);
    	        	}		

					// A batch closes at every tenth ID or at the last one, and unused slots are
					// blanked. With 13 cameras, i = 9 sends IDs 0 to 9, and i = 12 sends 10 to 12
					// plus seven blanks. Result j maps to camera i - i%10 + j, which is 10 + j in
					// the second batch.
					if( (i % 10) == 9 ||  i == (jArray.length()-1) )
					{
						try {
							for( int j = (i%10)+1; j < 10; j++ )
								cameraID[ j ] = CmdArray[ j ];		
							if( m_CameraComm != null && m_CameraComm.GetCamerasStatus( cameraStatus, cameraID ))
							{
								for( int j = 0; j <= (i%10); j++ )
								{
									Log.i("ModaLog","CameraCloudNScanListActivityWizard camera["+(j)+"]:"+cameraID[j]+", status:"+cameraStatus[j]);
									// Only the text online counts as ONLINE; anything else, or a
									// failed query for the batch, leaves those cameras OFFLINE.
									Constants.CLOUD_CAMERA_STATUS status = cameraStatus[ j ].equals("online")?Constants.CLOUD_CAMERA_STATUS.ONLINE:Constants.CLOUD_CAMERA_STATUS.OFFLINE;
									mCloudCameraListTmp2.get(i-(i%10)+j).setStatus(status);
								}
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
							// The interrupt is rethrown to the caller of runLoop, so stopping the
							// thread ends the loop.
							throw e;
						}		
						
					}
				}

				// The two passes keep the stored order inside each group: [A off, B on, C on]
				// becomes [B, C, A].
				mCloudCameraListTmp.clear();
				for( i = 0; i < jArray.length(); i++ )
				{
					// put online camera into front of mCloudCameraListTmp
					if(  mCloudCameraListTmp2.get(i).getStatus() == Constants.CLOUD_CAMERA_STATUS.ONLINE )
						mCloudCameraListTmp.add(mCloudCameraListTmp2.get(i));
				}
				
				for( i = 0; i < jArray.length(); i++ )
				{
					// then append offline cameras after them
					if(  mCloudCameraListTmp2.get(i).getStatus() == Constants.CLOUD_CAMERA_STATUS.OFFLINE )
						mCloudCameraListTmp.add(mCloudCameraListTmp2.get(i));
				}
				
				if( m_CameraComm != null)
				{
					// Posts the UI update 100 ms later; a newer post replaces a pending one.
					setTimerTask(100, 100);
				}
        	}
		};    	
    }

    /**
     * Calendar.MONTH counts from 0, so the month tests compare 0-based values.
     */
    private boolean isTestDateLimited()
    {
    	boolean rtn = true;
    	
    	Calendar calendar = Calendar.getInstance();
    	int mYear = calendar.get(Calendar.YEAR);
    	int mMonth = calendar.get(Calendar.MONTH) ;
    	int mDay = calendar.get(Calendar.DAY_OF_MONTH);
    	if ( mYear <= 2014 && !( mYear == 2014 && mMonth >= 4 ) && !( mYear == 2014 && mMonth < 4 && mDay >= 30 ) )
		{
    		Log.i("ModaLog", "isTestDateLimited, "+mYear+" "+mMonth+" "+mDay+" return true");
    		rtn = false;
		}
    	else
    	{
    		Log.i("ModaLog", "isTestDateLimited, "+mYear+" "+mMonth+" "+mDay+" return false");
    	}
    	
    	return rtn;    	
    }

    public void toCameraCloudNScanListActivityHandle() {
        Intent in=new Intent();
        in.setClass(CameraCloudNScanListActivityWizard.this, CameraCloudNScanListActivity.class);
        startActivity(in);
        finish();
    }

    public void toWizardHomePageActivityHandle() {
        Log.d("ModaLog", "CameraCloudNScanListActivityWizard toWizardHomePageActivityHandle !!!");
        Intent in=new Intent();
        in.setClass(CameraCloudNScanListActivityWizard.this, WizardHomePageActivity.class);
        startActivity(in);
        finish();
    }
    
	/**
	 * Sends a new ID password to the camera in an IDPassword element; on OK, the password is
	 * stored in the application and at the front of the saved list. doOnSuccess then clears the
	 * stored login password for the camera name and goes to the cloud preview, the AP profile
	 * result page or the wizard preview.
	 */
	public void goSetAndSaveCameraPassword(final Camera camera, final Dialog dialog, final String password){
		mSetAndSaveCameraPasswordTask = new SmartPhoneAsyncTask<Void, Void, Object>(this,false,false){

			@Override
			protected Object doInBackground(Void params) throws ConnectionException, ResponseException,
					InvalidNetworkException {
                String strXML="<IDPassword>"
                        +CecString.makeXmlElement("ID",mSmartphoneApplication.getCameraID())
                        +CecString.makeXmlElement("Password",password)
                        +"</IDPassword>";
                Log.i("ModaLog", "debuglog: CameraCloudNScanListActivity goSetAndSaveCameraPassword");

                mBaseResponse = mCameraService.setCameraGeneralSetup(strXML);

				if(mBaseResponse.getResultStatus().equals("OK")){
					// set password success
					mSmartphoneApplication.setParentCameraPassword(password);
					mSmartphoneApplication.setCamera(camera);
					mSmartphoneApplication.setCameraPassword(password);

	                SaveCloudCameraToSharedPreference(
	                		mSmartphoneApplication.getCameraID(),
	                		camera.getName(), 
	                		password, String.valueOf(mSmartphoneApplication.getRememberPassSetting() ));
				}
				return mBaseResponse;
			}
			
			@Override
			protected boolean handleException(final Exception ex) {
				dialog.cancel();
				return super.handleException(ex);
			}
			
			@Override
			protected void doOnSuccess(final Object result) {
				dialog.cancel();
				if(((BaseResponse)result).getResultStatus().equals("OK")){
					String cameraName = camera.getName();
					mSmartphoneApplication.saveCameraPassword("", cameraName);
					mCameraService.clearCameraList();
					if( bGotoCloudPreview )
					{
	                    bGotoCloudPreview = false;
	                    toPreviewATCCloudHandle();
					}
					else if (bGotoCloudNGWizard) {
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
     * Opens only when the application's current camera does not have mCamer's IP. It accepts 6 to
     * 32 characters, after trimming, that match the confirmation; a 5-character entry shows the
     * length toast. OK and cancel both stop status polling first, and cancel then logs out.
     */
    private void showNewPasswordDialog() {
    	if(mSmartphoneApplication.getCamera()==null
                || !mSmartphoneApplication.getCamera().getIp().equals(mCamer.getIp()) ) {
	    	Locale.getDefault().getLanguage();
			dialog = new Dialog(this);
	        android.view.WindowManager.LayoutParams lp; 
	        Window dialogWindow = dialog.getWindow();
	        lp = dialogWindow.getAttributes();
	        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
	        dialog.requestWindowFeature( Window.FEATURE_NO_TITLE);
	        dialog.setContentView(R.layout.item_new_password_dialog);
	        lp.width = (int) DataUtil.dip2px(CameraCloudNScanListActivityWizard.this, 260);
	        lp.y = (int) DataUtil.dip2px(CameraCloudNScanListActivityWizard.this, 20);
	        dialogWindow.setAttributes(lp);
	
	        dialog.show();	
	        
			TextView mtitle = (TextView)dialog.findViewById(R.id.item_message_dialog_title);
			mtitle.setText(mCamer.getName());
			
			Button cancel_btn = (Button)dialog.findViewById(R.id.item_message_dialog_cancel);
			Button ok_btn = (Button)dialog.findViewById(R.id.item_message_dialog_ok);
			final EditText password_input_et = (EditText)dialog.findViewById(R.id.item_dialog_new_password);
			final EditText confirm_input_et = (EditText)dialog.findViewById(R.id.item_dialog_confirm);
			
			// show the soft keyboard when either field gains focus
			password_input_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if(hasFocus){
						dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
					}
				}
			});
			
			confirm_input_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if(hasFocus){
						dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
					}
				}
			});
			
			cancel_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mCameraAdapter.setSelectIndex(-1);
					mCameraAdapter.notifyDataSetChanged();
					imm.hideSoftInputFromWindow(password_input_et.getWindowToken(), 0);
					if (timerCameraStatus != null) {
				           timerCameraStatus.cancel();
				           timerCameraStatus = null;
					}
					if (mGetCameraStatus != null){
						mGetCameraStatus.cancel(true);
						mGetCameraStatus = null;
					}
					goLogoutCamera(mCamer, dialog);
				}
			});
			ok_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final String password = password_input_et.getText().toString().trim();
					String confirm = confirm_input_et.getText().toString().trim();
					if(password.length() >= 6 && password.length() <= 32){
						
						if(!password.equals(confirm)){
							MyToast.makeText(getApplicationContext(), getString(R.string.ID_InconsistentPassword), Toast.LENGTH_LONG).show();
						}else{
							imm.hideSoftInputFromWindow(password_input_et.getWindowToken(), 0);
							if (timerCameraStatus != null) {
						           timerCameraStatus.cancel();
						           timerCameraStatus = null;
							}
							if (mGetCameraStatus != null){
								mGetCameraStatus.cancel(true);
								mGetCameraStatus = null;
							}
							goSetAndSaveCameraPassword(mCamer, dialog, password);
						}
						
					}else{
						MyToast.makeText(getApplicationContext(), getString(R.string.ID_PasswordLength8to63),Toast.LENGTH_LONG).show();
					}
				}
			});
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					Log.d("ModaLog", "showNewPasswordDialog, onKey:"+keyCode);
					// Back is swallowed, so the dialog stays until a button is used.
					return keyCode == KeyEvent.KEYCODE_BACK ? true : false;
				}
			});
    	}
    }
    
    /**
     * Logs the camera out. Both outcomes close the dialog; only an OK reply logs the app out, sets
     * FIRSTRUN and opens the camera scan list.
     */
    public void goLogoutCamera(final Camera camera, final Dialog dialog) {
		mLogoutCameraTask = new SmartPhoneAsyncTask<Void, Void, Object>(this,false,false){

			@Override
			protected Object doInBackground(Void params)
					throws ConnectionException, ResponseException,
					InvalidNetworkException {
				mBaseResponse = mCameraService.remoteControl(Constants.RemoteControlAction.LOGOUT, "");
				return mBaseResponse;
			}
			
			@Override
			protected boolean handleException(final Exception ex) {
				dialog.cancel();
				return super.handleException(ex);
			}
			
			@Override
			protected void doOnSuccess(final Object result) {
				dialog.cancel();
				if(((BaseResponse)result).getResultStatus().equals("OK")){
					mSmartphoneApplication.logout();
					mCameraService.resetHttpCount();
					SharedPreferences settings = getSharedPreferences("SETTING_INFO",
							Context.MODE_PRIVATE);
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
     * Returns to the access-point scan page, with FROM naming this page.
     */
    public void toPreviousActivityHandle() {
        Intent in=new Intent();
        in.putExtra("FROM","CameraCloudNScanListActivityWizard.java");
        in.setClass(CameraCloudNScanListActivityWizard.this, ScanApListActivityWizard.class);
        startActivity(in);
        finish();
    }
	    
    
    
    /**
     * Dialog whose buttons only close it; back is swallowed.
     */
    private void showConnectCloudDialog() {
        Log.d("ModaLog","CameraCloudNScanListActivityWizard, showConnectCloudDialog!");
        Locale.getDefault().getLanguage();
        dialog = new Dialog(this);
        android.view.WindowManager.LayoutParams lp; 
        Window dialogWindow = dialog.getWindow();
        lp = dialogWindow.getAttributes();
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.requestWindowFeature( Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.item_wizard_ap_password_dialog);
        lp.width = (int) DataUtil.dip2px(CameraCloudNScanListActivityWizard.this, 260);
        lp.y = (int) DataUtil.dip2px(CameraCloudNScanListActivityWizard.this, 20);
        dialogWindow.setAttributes(lp);

        dialog.show();  
        
        TextView mtext = (TextView)dialog.findViewById(R.id.item_message_dialog_text);
        
        TextView mtitle = (TextView)dialog.findViewById(R.id.item_message_dialog_title);
        mtitle.setText(getString(R.string.app_name));
        mtext.setText("Exit Setup Wizard");

        Button cancel_btn = (Button)dialog.findViewById(R.id.item_message_dialog_cancel);
        Button ok_btn = (Button)dialog.findViewById(R.id.item_message_dialog_ok);
        final EditText password_input_et = (EditText)dialog.findViewById(R.id.item_dialog_new_password);
        password_input_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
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
                Log.d("ModaLog", "ScanApListActivityWizard, onKey:"+keyCode);
                return keyCode == KeyEvent.KEYCODE_BACK ? true : false;
            }
        });

    }

    /**
     * Fetches the camera's cloud status; -10 ends silently. Any non-null result, even status 0,
     * opens the failure panel, where 0 takes the final branch.
     */
    private void getGoCloudStatusSetting() {
        mGetGoCloudStatusTask = new SmartPhoneAsyncTask<Void , Void, GoCloudInfo> (this,true){

            @Override
            protected GoCloudInfo doInBackground(Void param) throws ConnectionException,
                    ResponseException, InvalidNetworkException {
                goCloudStatusInfo = mCameraService.getGoCloudInfo();
                Log.i("ModaLog" , "CameraCloudNScanListActivityWizard getGoCloudStatusSetting goCloudStatusInfo:" + goCloudStatusInfo);
                return goCloudStatusInfo;
            }

            @Override
            protected boolean handleException(Exception ex) {
                Log.e("ModaLog", "CameraCloudNScanListActivityWizard getGoCloudStatusSetting handleException ex:"+ex);
                if(ex instanceof ResponseException
                        && ((ResponseException) ex).getErrorResponse().getErrorCode().equals("-10")){
                    return false;
                }

                return super.handleException(ex);
            }

            @Override
            protected void onFinishHandle()
            {
                super.onFinishHandle();
            }

            @Override
            protected void doOnSuccess(GoCloudInfo result) {
                if(result != null){

                    if(result.getGoCloudStatus().equals("-1")){
                        cloudErrorCode = "-1";
                    }else if(result.getGoCloudStatus().equals("-2")){
                        cloudErrorCode = "-2";
                    }else if(result.getGoCloudStatus().equals("-3")){
                        cloudErrorCode = "-3";
                    }else if(result.getGoCloudStatus().equals("-4")){
                        cloudErrorCode = "-4";
                    }else if(result.getGoCloudStatus().equals("-5")){
                        cloudErrorCode = "-5";
                    }else{
                        cloudErrorCode = result.getGoCloudStatus();
                    }

                    go2CloudNGWizardUI(cloudErrorCode);
                }

                Log.e("ModaLog", "CameraCloudNScanListActivityWizard mCameraAPListView.performItemClick !! cloudErrorCode:" + cloudErrorCode);

            }
        };

        mGetGoCloudStatusTask.execute();
    }

    /**
     * Turns a non-zero status into mcloudErrorCode; 0 and unknown codes leave it unchanged.
     */
    private void checkCloudInfoIfError(GoCloudInfo result) {
        if( !result.getGoCloudStatus().equals("0") ) {
            if(result.getGoCloudStatus().equals("-1")){
                mcloudErrorCode = -1;
            }else if(result.getGoCloudStatus().equals("-2")){
                mcloudErrorCode = -2;
            }else if(result.getGoCloudStatus().equals("-3")){
                mcloudErrorCode = -3;
            }else if(result.getGoCloudStatus().equals("-4")){
                mcloudErrorCode = -4;
            }else if(result.getGoCloudStatus().equals("-5")){
                mcloudErrorCode = -4;
            }
        }

    }


    /**
     * Opens the access-point scan page, as the back button does, with FROM naming this page.
     */
    public void toWifiApScanListActivityHandle() {
        Intent in = new Intent();
        in.putExtra("FROM","CameraCloudNScanListActivityWizard.java");
        in.setClass(this,ScanApListActivityWizard.class);
        startActivity(in);
        finish();
    }

    /**
     * Failure panel: hides cancel and Go Live, and shows the restart-and-exit row and the failed
     * camera image. -1 and -5 blame the camera's connection to the access point, -2 to -4 its
     * Internet access, and any other code, such as 0, gets the access-point text.
     */
    void go2CloudNGWizardUI(String cloudError){

        Log.e("ModaLog" , "CameraCloudNScanListActivityWizard go2CloudNGWizardUI !! cloudError:"+cloudError);
        llconnect2cloudcancel.setVisibility(View.GONE);
        llconnect2cloudgoliveview.setVisibility(View.GONE);
        llconnect2fail.setVisibility(View.VISIBLE);
        camera_imgLogo.setBackgroundResource(R.drawable.ico_b30_pic_04);

        if(cloudError.equals("-1") || cloudError.equals("-5")){
            txtToCloudLoading.setText(getString(R.string.ID_CamCantConnAP));
            connect2apProgress.setBackgroundResource(R.drawable.ico_go_cloud_fail_1);

        }else if(cloudError.equals("-2")||cloudError.equals("-3") || cloudError.equals("-4")){
            txtToCloudLoading.setText(getString(R.string.ID_CamCantConnInternet));
            connect2apProgress.setBackgroundResource(R.drawable.ico_go_cloud_fail_2);

        }else{
            txtToCloudLoading.setText(getString(R.string.ID_CamCantConnAP));
            connect2apProgress.setBackgroundResource(R.drawable.ico_go_cloud_fail_1);

        }
    }

    void go2CloudSuccessSetFlag(boolean bgo2CloudSuccessFlag){
        go2CloudSuccessFlag = bgo2CloudSuccessFlag;
    }

    boolean go2CloudSuccessGetFlag(){
        return go2CloudSuccessFlag;
    }

    /**
     * Stops the blink, the wizard timeout and the server animation. After 500 ms it shows the
     * congratulations text, the Go Live row and the final frame.
     */
    void go2CloudSuccessUI(){

        Log.d("ModaLog" , "CameraCloudNScanListActivityWizard go2CloudSuccessUI !!");

        if (timerWizardLedAction != null){
            timerWizardLedAction.cancel();
            timerWizardLedAction = null;
        }

        if (timerWizardConnected != null){
            timerWizardConnected.cancel();
            timerWizardConnected = null;
        }

        if (timerWizardConnect2ServerProgress != null){
            timerWizardConnect2ServerProgress.cancel();
            timerWizardConnect2ServerProgress = null;
        }

        mConnectGoLiveviewBtn.postDelayed(new Runnable() {

            @Override
            public void run() {

                txtToCloudLoading.setText(getString(R.string.ID_Congrats));
                llconnect2cloudgoliveview.setVisibility(View.VISIBLE);
                llconnect2cloudcancel.setVisibility(View.GONE);
                camera_imgLogo.setBackgroundResource(R.drawable.ico_b30_pic_02);
                connect2apProgress.setBackgroundResource(R.drawable.ico_go_cloud_8);

            }
        }, 500);//delay
    }

    /**
     * Camera status poll for message 1002. loadCameraStatu works as a one-at-a-time gate:
     * doInBackground clears it, every completion path sets it again, and a task built while it is
     * false cancels itself in the constructor.
     */
    protected class GetCameraStatus extends SmartPhoneAsyncTask<Void, Void, CameraStatus> {

        /**
         * Constructs a CameraStatus get task instance.
         */
        public GetCameraStatus(Activity context) {
            super(context, false);
            if (!loadCameraStatu){
                cancel(true);
            }
        }

        @Override
        protected CameraStatus doInBackground(Void param) throws ConnectionException,
                ResponseException, InvalidNetworkException {
            loadCameraStatu = false;
            mCameraStatus = mCameraService.getCameraStatus();
            Log.d("ModaLog" , "CameraCloudNScanListActivityWizard mCameraStatus:"+mCameraStatus.getResultStatus());
            return mCameraStatus;
        }


        @Override
        protected boolean handleException(Exception ex) {
            loadCameraStatu = true;

            Log.e("ModaLog", "CameraCloudNScanListActivityWizard Exception ex:"+ex);
            if (ex instanceof ConnectionException) {
                ConnectionException ce = (ConnectionException) ex;
                Log.i("ModaLog", "CameraStatus.handleException, ce status code: " +
                        ce.getStatusCode() +" cntGetCameraStatusFail="+cntGetCameraStatusFail);

                // connection failures are swallowed silently for the first 10 attempts
                if (cntGetCameraStatusFail < 10){
                    loadCameraStatu = true;
                    cntGetCameraStatusFail++;
                    return false;
                }

            } else if (ex instanceof ResponseException) {
                ResponseException responseException = (ResponseException) ex;
                String errorCode = responseException.getErrorResponse().getErrorCode();

                // -10 means recording and shows an alert; -7 is ignored.
                if (errorCode.equals("-10")) {
                    ItemUtil.showAlert(CameraCloudNScanListActivityWizard.this, getString(R.string.ID_InRecording));
                    return false;
                } else if (errorCode.equals("-7")) {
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
	 * Handles scan results, network state and supplicant state for the whole page; it is
	 * registered in onResume and unregistered in onPause.
	 */
	class WifiReceiver extends BroadcastReceiver {		

		@Override
		public void onReceive(Context c, Intent intent) {
			String action = intent.getAction();
			
			if(action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)){

				// Only results of a scan the app started, while scanning is allowed, are used. The
				// watchdog is cancelled and the scan is marked done.
				if(isScanByApp && !bStopScan){
					//Scan end
					//cancel timer.
					if(timerRefresh != null){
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
					// The access point the phone is on is listed first, as CONNECTED, when its
					// SSID starts with the camera prefix; isConnected then keeps it at index 0
					// during sorting.
					if(mWifi.isConnected() && wifiInfo.getSSID() != null){
						CameraAP cameraAP = new CameraAP();

						String ssid = wifiInfo.getSSID();
                        if(ssid != null && ssid.startsWith("\"") && ssid.endsWith("\"")){// strip the quotes around the SSID
                            ssid = ssid.substring(1,ssid.length() - 1);
                        }

						Global_ssid=ssid;
						cameraAP.setSSID(ssid);
						
						cameraAP.setMac(wifiInfo.getMacAddress());
						cameraAP.setRssi(wifiInfo.getRssi());
                        if(ssid.indexOf(getString(R.string.ID_PJ_Prefix)) == 0)
                        {
                            cameraAP.setType(Constants.WIFI_AP_TYPE.U2_AP);
                            cameraAP.setState(Constants.WIFI_AP_STATE.CONNECTED);
                            mCameraAPListTmp.add(cameraAP);
                            isConnected = true;
                        }
					}
					
					//Sort by signal strength.
					scanResult = wifiManager.getScanResults();
					boolean bFoundU2 = false;
					// Every other camera-prefix SSID is inserted by signal, strongest first. With
					// the phone on C at -40 and results A at -70 and B at -50: [C], then A
					// appended to give [C, A], then B placed before A to give [C, B, A].
					for(int i=0; i < scanResult.size(); i++){
			        	if(scanResult.get(i).SSID.indexOf(getString(R.string.ID_PJ_Prefix)) == 0){
                            bFoundU2 = true;
                            String ssid = wifiInfo.getSSID();
                            if(ssid!=null&&ssid.startsWith("\"")&&ssid.endsWith("\"")){// strip the quotes around the SSID
                                ssid=ssid.substring(1,ssid.length()-1);
                            }

			        		// The connected AP is skipped here because it is already first.
			        		if((ssid != null) && (ssid.equals(scanResult.get(i).SSID)) && mWifi.isConnected()){
			        			// already listed as the connected AP
							}else{
								CameraAP cameraAP = new CameraAP();
								cameraAP.setSSID(scanResult.get(i).SSID);
								cameraAP.setMac(scanResult.get(i).BSSID);
								cameraAP.setRssi(scanResult.get(i).level);
								
								cameraAP.setType(Constants.WIFI_AP_TYPE.U2_AP);
								cameraAP.setState(Constants.WIFI_AP_STATE.AVAILABLE);
								
								//Insert sort.
								boolean isInserted = false;
								for(int j = (isConnected ? 1 : 0); j < mCameraAPListTmp.size(); j++){
									if(cameraAP.getRssi() > mCameraAPListTmp.get(j).getRssi()){
										mCameraAPListTmp.add(j, cameraAP);
										isInserted = true;
										break;
									}
								}
								if(!isInserted){
									mCameraAPListTmp.add(cameraAP);
								}
							}
							
			        	}
			        }

					// The shown list is replaced as a whole, so rows keep no state from the
					// previous scan.
					mCameraAPList.clear();
					for(int i = 0; i < mCameraAPListTmp.size(); i++){
						mCameraAPList.add(mCameraAPListTmp.get(i));
					}
					mCameraAPAdapter.setCameraAPList(mCameraAPList);
					mCameraAPAdapter.notifyDataSetChanged();
					
					showCameraAPListLayout();
					Log.d("ModaLog","CameraCloudNScanListActivityWizard WifiReceiver SCAN_RESULTS_AVAILABLE_ACTION: mCamerTemp:"+mCamerTemp+",mCameraAPList:"+mCameraAPList
							+",bWait15SCheckCameraApFlag:"+bWait15SCheckCameraApFlag);
					// While auto-click is allowed, an AP whose SSID equals the remembered camera's
					// name is tapped in code. The 60 s timer and the access-point animation stop,
					// and the failed image shows. bGotoCloudNGWizard makes the login end on the
					// failure panel with the camera's status.
					for(int i=0;i<mCameraAPList.size();i++) {
						if (mCamerTemp!=null&&mCamerTemp.getName().equals(mCameraAPList.get(i).getSSID())&&bWait15SCheckCameraApFlag) {
							if(timerScanCameraAp!=null){
								timerScanCameraAp.cancel();
								timerScanCameraAp = null;
							}
							mCameraAPIndex = i;
							Log.d("ModaLog","CameraCloudNScanListActivityWizard mCameraAPListView.performItemClick mCamerTemp.getName:"+mCamerTemp.getName()+",mCameraAPList.get(i):)"+mCameraAPList.get(i)+",mCameraAPIndex:"+mCameraAPIndex);
							if(timerWizardConnect2ApProgress!=null)
							{
								timerWizardConnect2ApProgress.cancel();
								timerWizardConnect2ApProgress = null;
							}
							connect2apProgress.setBackgroundResource(R.drawable.ico_go_cloud_fail_1);
							bGotoCloudNGWizard = true;

							mCameraAPListView.performItemClick(
									mCameraAPListView,
									i,
									mCameraAPListView.getItemIdAtPosition(i));
						}
					}
					// No camera-prefix SSID at all shows the not-found panel.
					if(!bFoundU2){
						toNotFoundCameraHandle();
					}

					// ok, scan again
					if (!bStopScan){
						// Scans start at least 10 s apart: results 4000 ms after the start give a
						// next scan in 6100 ms, and results after 12 s give one in 100 ms.
						long nowTs = System.currentTimeMillis();
						long nSec = (nowTs - timeStartScan);
						if ( nSec< 10000)
						{
							long nSleep = (10000-nSec) + 100;
							setTimerTask(1, (int)nSleep );
						}
						else
						{
							setTimerTask(1, 100);
						}
					}
				}
			}else if(action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)){
				NetworkInfo nwInfo = (NetworkInfo) intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				wifiInfo = wifiManager.getConnectionInfo();
		        Log.i("ModaLog", "Debuglog: WiFiReceiver State: "+nwInfo.getState()+", isConnected: "+nwInfo.isConnected()+", ssid: "+wifiInfo.getSSID());
				
		        // After a watchdog timeout, the first CONNECTED broadcast is skipped and the flag
		        // cleared.
		        if(NetworkInfo.State.CONNECTED.equals(nwInfo.getState())){
		        	//Only toggle the icon at AP list.
		        	
		        	if(bWiFiConnectionTimeout)
		        	{
		        		bWiFiConnectionTimeout = false;
		        	}
		        	else
		        	{
                        if(mCameraAPList.size() > 0){
                            wifiInfo = wifiManager.getConnectionInfo();
                            if(nwInfo.isConnected() && wifiInfo.getSSID() != null){
                                String ssid = wifiInfo.getSSID();
                                if(ssid != null && ssid.startsWith("\"") && ssid.endsWith("\"")){// strip the quotes around the SSID
                                    ssid = ssid.substring(1,ssid.length() - 1);
                                }
                                // The row of the joined SSID turns CONNECTED. For a connect
                                // started by a tap, the watchdog stops, and 1.5 s later the finder
                                // shows and the camera login starts with the SSID at that moment.
                                for(int i = 0; i < mCameraAPList.size(); i++ ){
                                    if(mCameraAPList.get(i).getSSID().equals(ssid)){

                                        mCameraAPList.get(i).setState(Constants.WIFI_AP_STATE.CONNECTED);
                                        mCameraAPAdapter.notifyDataSetChanged();
                                        currentTime = System.currentTimeMillis();

                                        Log.i("ModaLog", "<ConnectWifi> WifiReceiver CONNECTED! Cost Time:" + (currentTime - startTime) + "ms");
                                        if(isConnectByApp){
                                            //Cancel connect timer.
                                            if(timerConnect != null){
                                                timerConnect.cancel();
                                                timerConnect = null;
                                            }

                                            isConnectByApp = false;

                                            cameraNotFound_layout.postDelayed(new Runnable() {

                                                @Override
                                                public void run() {
                                                    showFinderLayout();
                                                    String ssid = wifiInfo.getSSID();
                                                    if(ssid != null && ssid.startsWith("\"") && ssid.endsWith("\"")){// strip the quotes around the SSID
                                                        ssid = ssid.substring(1,ssid.length() - 1);
                                                    }

                                                    getCameraAPWifiId(ssid);
                                                }
                                            }, 1500);
                                        }
                                        return;
                                    }
                                }
                            }
                        }
		        	}
		        }else if(NetworkInfo.State.CONNECTING.equals(nwInfo.getState())){
                    // mark the matching AP as connecting
                    if(mCameraAPList.size() > 0){
                        wifiInfo = wifiManager.getConnectionInfo();
                        currentTime = System.currentTimeMillis();
                        Log.d("ModaLog","<ConnectWifi> WifiReceiver SSID:"+wifiInfo.getSSID()+",CONNECTING! ,isConnected:"+nwInfo.isConnected()+",Cost Time:"+(currentTime -startTime)+"ms");
                        if(nwInfo.isConnected() && wifiInfo.getSSID() != null){
                            String ssid = wifiInfo.getSSID();
                            if(ssid != null && ssid.startsWith("\"") && ssid.endsWith("\"")){// strip the quotes around the SSID
                                ssid = ssid.substring(1,ssid.length() - 1);
                            }
                            for(int i = 0; i < mCameraAPList.size(); i++ ){
                                if(mCameraAPList.get(i).getSSID().equals(ssid)){
                                    mCameraAPList.get(i).setState(Constants.WIFI_AP_STATE.CONNECTING);
                                    mCameraAPAdapter.notifyDataSetChanged();
                                    return;
                                }
                            }
                        }
                    }
		        }else if(NetworkInfo.State.DISCONNECTED.equals(nwInfo.getState())){
		        	// A disconnect the app asked for only clears its flag.
		        	if(bDisconnectByAP){
		        		bDisconnectByAP = false;
		        	}

		        }else{//disconnecting and other states
		        	// Other states: a first row already marked disconnecting or disconnected
		        	// becomes DISCONNECTED.
		        	if(mCameraAPList.size() > 0){
		        		if(mCameraAPList.get(0).getState() == Constants.WIFI_AP_STATE.DISCONNECTED ||
		        				mCameraAPList.get(0).getState() == Constants.WIFI_AP_STATE.DISCONNECTING){
		        			mCameraAPList.get(0).setState(Constants.WIFI_AP_STATE.DISCONNECTED);
				        	mCameraAPAdapter.notifyDataSetChanged();
		        		}
		        	}
		        
		        }
			}else if(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(action)){
				Log.i("ModaLog", "Debuglog: SUPPLICANT_STATE_CHANGED_ACTION");
				WifiInfo info = wifiManager.getConnectionInfo();
				SupplicantState state = info.getSupplicantState();
			
				// The state name is only logged.
				String stateName = null;
				if (state == SupplicantState.ASSOCIATED) {
					stateName = "ASSOCIATED";
			    }
				else if (state.toString().equals("AUTHENTICATING")) {
					stateName = "AUTHENTICATING";
			    }
				else if (state == SupplicantState.ASSOCIATING) {
					stateName = "ASSOCIATING...";
			    }
				else if (state == SupplicantState.COMPLETED) {
					stateName = "COMPLETED";
			    }
				else if (state == SupplicantState.DISCONNECTED) {
					stateName = "DISCONNECTED";
			    }
			    else if (state == SupplicantState.DORMANT) {
			    	stateName = "DORMANT";
			    }
			    else if (state == SupplicantState.FOUR_WAY_HANDSHAKE) {
					stateName = "FOUR_WAY_HANDSHAKE...";
			    }
			    else if (state == SupplicantState.GROUP_HANDSHAKE) {
					stateName = "GROUP_HANDSHAKE";
			    }
			    else if (state == SupplicantState.INACTIVE) {
					stateName = "INACTIVE...";
			    }
			    else if (state == SupplicantState.INVALID) {
			    	stateName = "INVALID";
			    }
			    else if (state == SupplicantState.SCANNING) {
			    	stateName = "SCANNING...";
			    }
			    else if (state == SupplicantState.UNINITIALIZED) {
					stateName = "UNINITIALIZED";
			    }

				Log.e("ModaLog", "<ConnectWifi> SUPPLICANT_STATE_CHANGED_ACTION: "+stateName);
			    int errorCode = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, -1);
			    Log.e("ModaLog", "Debuglog: SUPPLICANT_STATE_CHANGED_ACTION errorCode: "+errorCode);
			    // An authentication error with DISCONNECTED means the Wi-Fi password was rejected.
			    // The alert shows once, and only while a dialog exists but is not showing; it
			    // cancels the connect watchdog, and its button reopens the Wi-Fi password dialog.
			    if (errorCode == WifiManager.ERROR_AUTHENTICATING
			    		&& state == SupplicantState.DISCONNECTED) {
					// Wifi Authentication failed
                    if(dialog!=null) {
                        Log.e("ModaLog", "Debuglog: dialog.isShowing(): " + dialog.isShowing() + " bWifiKey_ErrorStatus=" + bWifiKey_ErrorStatus);
                        if (!dialog.isShowing() && !bWifiKey_ErrorStatus) {
                            bWifiKey_ErrorStatus = true;

                            if (timerConnect != null) {
                                timerConnect.cancel();
                                timerConnect = null;
                            }

                            ItemUtil.showAlert(CameraCloudNScanListActivityWizard.this, getString(R.string.ID_IncorrectPassword),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            bWifiKey_ErrorStatus = false;
                                            showWiFiPasswordDialog();
                                        }
                                    });

                        }
                    }
			    }
			}
		}
	}

}
