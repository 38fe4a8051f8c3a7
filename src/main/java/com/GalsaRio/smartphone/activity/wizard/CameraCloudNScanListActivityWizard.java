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

/**
 * Wizard screen that switches between a cloud camera list and a direct-connection (camera AP)
 * list, and receives CameraComm events and log messages.
 */
public class CameraCloudNScanListActivityWizard extends Activity implements CameraComm.CameraCommEventListener,
        CameraComm.MessageLoggerListener {
    /**
     * Request code for starting AddCloudCameraActivity; onActivityResult must match this value.
     */
    public static final int ADD_CLOUD_CAMERA = 100;


    private static final String TAG = "CameraCloudNScanListActivity";
    private Dialog dialog;
    private Dialog dialogWarnMessage;
    private LinearLayout TabLL_L;
    private LinearLayout TabLL_R;

    private RelativeLayout cameraFinding_layout;

    private LinearLayout finderLL;

    private Handler handler;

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
    private List<CloudCamera> mCloudCameraListTmp;
    private List<CloudCamera> mCloudCameraListTmp2;
    private CloudCamera mCloudCamera;
    private boolean bInCloudMode;
    private TextView txtToCloudLoading;
    private TextView warningMessage;
    private TextView tvVersion;
    private TextView tvVersionNum;
    private GoCloudInfo goCloudStatusInfo;
    private boolean bGotoCloudPreview = false;
    private boolean bCheckingCloudCamera = false;
    private boolean go2CloudSuccessFlag = false;
    private boolean bGotoCloudNGWizard = false;
    private boolean bWait15SCheckCameraApFlag = true;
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
     * Static, so these timestamps outlive a single activity instance.
     */
    private static long startTime;
    private static long currentTime;
    private Timer timerCameraStatus;
    private Timer timerScanCameraAp;
    private Timer timerRefresh;
    private Timer timerWizardLedAction;
    private Timer timerUpdateCloudCameraList;
    private Timer timerCheckMobileCountry;
    private Timer timerConnect;
    private View footer;
    private Timer timer;
    private int iconCnt;
    private int count;
    private boolean cancelCameraThum;
    private Timer timerLoading;
    private Timer timerLoadingCancel;
    private Timer timerWizardExitEnabled;
    private Timer timerWizardConnected;
    private Timer timerWizardConnect2ServerProgress;
    private Timer timerWizardConnect2ApProgress;
    private boolean receiveBroadcast;
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    /**
     * Public static fields are shared by every instance of this activity and by other classes, so
     * a new instance sees the values an earlier one left.
     */
    public static Context gContext;
    public static long timeStartScan = 0;
    public static long timeStartConnect = 0;
    private SmartphoneApplication mSmartphoneApplication;
    private Context mContext;
    private InputMethodManager imm;
    public static String gSsid;
    private static String prefix;
    private List<Bitmap> mBitmapList;

    private LoginResponse mLoginResponse;
    private BaseResponse mBaseResponse;
    private Camera mCamer;
    private Camera mCamerTemp;
    private CameraAP mCameraAP;
    private static WifiManager wifiManager;
    public static String Global_ssid;
    /**
     * Starts empty; readers get "" rather than null until it is set.
     */
    public static String Global_password = "";
    public static boolean bDisconnectByAP = false;
    public static boolean bWifiKey_OpenStatus = true;
    public static boolean bWifiKey_ErrorStatus = false;
    public static String gSharePreferencePassword = "";
    private boolean isKeyback;
    private SmartPhoneAsyncTask<Void, Void, CameraStatus> mCheckCameraStatue;
    private SmartPhoneAsyncTask<Void, Integer, Object> mGetWifiIDTask;
    private GetCameraStatus mGetCameraStatus;
    private CameraStatus mCameraStatus;
    private boolean revolutionState;
    private List<CameraAP> mCameraAPList;
    private List<CameraAP> mCameraAPListTmp;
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

    private static PowerManager.WakeLock wakeLock;
    private long nStartClickVersionTime = 0;
    private int nCountClickVersion = 0;
    private int cntGetCameraStatusFail = 0;
    private boolean isClickingRefresh = false;
    private boolean isClickingRefreshCloud = false;
    private int TOTAL_ICON_CNT = 1000;
    private boolean isFinderWorking = false;
    private boolean isConnectByApp = false;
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
    private Thread statusThread = null;
    private BusyRunnable statusRunnable = null;

    private SmartPhoneRunnable receiveCameraListRunnable;
    private SmartPhoneRunnable refreshCameraListRunnable;
    private WifiReceiver receiverWifi;
    private VideoRList videoRevolutionList;
    private PhotoRList photoRevolutionList;
    private TextView tvLoading;
    private boolean bCannotConnectCloudServer = false;
    private List<CloudCamera> mCloudCameraList;

    private PowerManager mPowerManager;
    List<ScanResult> scanResult;
    private SmartPhoneAsyncTask<Void, String, Void> mRefreshATCCloudCameraStatusTask;
    private int loadRevolutionImagCount;
    private boolean loadCameraStatu;
    private boolean bConnectCameraTimeout = false;
    private boolean bConnectCameraWrongPassword = false;
    private boolean bCheckCloudCameraStatus = true;
    private boolean isSharePreferencePassword = false;
    private static boolean bH264Path = true;
    SharedPreferences preferences;
    static final int mfwForH264Ver = 695;
    private String cloudErrorCode = "0";
    private int mcloudErrorCode;
    private boolean isScanByApp = false;
    private ImageView connectedApIcon;
    private String camPas = "";
    private String mPowerFrequencyInMobileLocale = null;

    private String SAVEFILE_PATH;
    /**
     * These values equal Android's WifiManager.WIFI_STATE_DISABLED (1) and WIFI_STATE_ENABLED (3).
     * They are not final, so any code can reassign them.
     */
    public static int WIFI_STATE_DISABLED = 1;
    public static int WIFI_STATE_ENABLED = 3;
    public static final String CAMERALIST = "CAMERALIST";
    private int cameraLoadingTime = 6000;
    /**
     * 10 * 1000 = 10000.
     */
    private int autoSeachCameraTime = 10 * 1000;
    private boolean bWiFiConnectionTimeout = false;

    private boolean isApplyRefresh = true;
    private String initLayout = "INIT";
    private SmartPhoneAsyncTask<Void, Void, Object> mATCCloudConnectTask;
    private SmartPhoneAsyncTask<Void, Void, Object> mATCCloudDeleteTask;
    private int reloginCnt = 0;
    long atcGetCameraCurrectStateTime = 0;
    CameraComm.CameraStatus atcCameraStatus;

    public static boolean bStopScan = false;
    private Handler myHandlerReleaseWakeLock = new Handler();

    private CameraComm m_CameraComm = null;
    private boolean m_Initialized = false;
    private boolean m_Connecting = false;
    private boolean m_Scanning = false;
    private boolean m_Error = false;
    private boolean m_Connected = false;
    private boolean m_InPreview = false;
    /**
     * Fixed 500-byte buffer; incoming data longer than this cannot fit in one copy.
     */
    private byte[] m_RecevedRawData = new byte[500];

    private final View.OnClickListener onClickHelpBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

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
            // Schedules task 15 at once and task 16 after 15000 ms (15 s), before the list is
            // searched, so both run even when no camera matches.
            setTimerTask(15, 0);
            setTimerTask(16, 15000);
            // Every online cloud camera whose name equals mCamerTemp's gets a simulated tap, so
            // duplicate names produce several clicks; a null mCamerTemp produces none.
            // mCloudCameraList must be non-null here.
            for (int i = 0; i < mCloudCameraList.size(); i++) {
                if (mCamerTemp != null
                        && mCloudCameraList.get(i).getStatus() == Constants.CLOUD_CAMERA_STATUS.ONLINE
                        && mCamerTemp.getName().equals(mCloudCameraList.get(i).getName())) {
                    // performItemClick runs the list's item-click listener as if the user had
                    // tapped row i, so connecting reuses the normal row-tap path.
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

    private final View.OnClickListener onClickRescanBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Both flags are cleared before DoRescan so the rescan counts as neither app-initiated
            // nor a refresh click.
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
            isClickingRefresh = false;
            // Direct mode schedules task 3 to run after 20000 ms (20 s).
            setTimerTask(3, 20000);
        }
    };

    private final View.OnClickListener onClickAddCloudBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent in = new Intent();
            in.setClass(CameraCloudNScanListActivityWizard.this, AddCloudCameraActivity.class);
            // The result comes back through onActivityResult with request code ADD_CLOUD_CAMERA
            // (100).
            startActivityForResult(in, ADD_CLOUD_CAMERA);
        }
    };

    private final View.OnClickListener onClickRefreshCloudBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Blocks a second refresh while a cloud camera check is in progress.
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
        // Both toggles are unchecked, so the list layout methods that test them do nothing until a
        // mode is chosen.
        mCloudMode.setChecked(false);
        mDirectMode.setChecked(false);
        Log.d("ModaLog", "CameraCloudNScanListActivity showInitLayout");

        // INVISIBLE hides the tabs but keeps their space, so the layout does not shift when they
        // reappear.
        TabLL_L.setVisibility(View.INVISIBLE);
        TabLL_R.setVisibility(View.INVISIBLE);

        list_finder_bg_LL.setVisibility(View.INVISIBLE);
        tabRL.setVisibility(View.INVISIBLE);
    }

    /** 選擇顯示雲端模式 **/
    private void showCloudLayout() {
        // Checked first because showCloudCameraListLayout does nothing unless mCloudMode is
        // checked.
        mCloudMode.setChecked(true);
        mDirectMode.setChecked(false);
        Log.d("ModaLog", "CameraCloudNScanListActivity showCloudLayout m_Connecting:" + m_Connecting);
        // While a connection is in progress, the connector view replaces the camera list.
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

        // INVISIBLE keeps the cloud tab's space in the layout, unlike GONE in showCloudLayout's
        // flow for tabLL.
        tabLL_cloud.setVisibility(View.INVISIBLE);
        tabLL.setVisibility(View.GONE);
    }

    /** 選擇顯示直連模式 **/
    private void showDirectLayout() {
        // The toggle is checked before the list layout is chosen because showCameraAPListLayout
        // does nothing unless mDirectMode is checked.
        mDirectMode.setChecked(true);
        mCloudMode.setChecked(false);
        Log.d("ModaLog", "CameraCloudNScanListActivity showDirectLayout m_Scanning:" + m_Scanning + ",wifiManager.isWifiEnabled():"
                + wifiManager.isWifiEnabled());
        // The scanner view is shown only while a scan runs and WiFi is on; otherwise the AP list
        // is shown. wifiManager is static and must be set before this runs.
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
            // The footer shows whenever any entry exists, including a lone external AP that
            // triggered the "no camera" toast above.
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

            // While the server is unreachable, each display of this layout hides the list and
            // starts another status refresh.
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

            // The direct-mode views are hidden and the right tab is marked, mirroring
            // showCameraAPListLayout.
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
     * Unlike the mode layouts, this leaves the tabs and footer as they are.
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

    private boolean bReceiverRegistered = false;
    /**
     * The received message is only written to the log.
     */
    private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Reads the "message" extra and only logs it.
            String newMessage = intent.getExtras().getString("message");
            Log.i("ModaLog", "mHandleMessageReceiver, onReceive, msg:" + newMessage);

        }
    };

    private Process process = null;

    private Runnable mReleaseWakeLockRunnable = new Runnable() {
        @Override
        public void run() {
            // The wake lock is released first, then any further queued posts of this runnable are
            // removed so it does not run again.
            releaseWakeLock();
            if (CameraCloudNScanListActivityWizard.this.mReleaseWakeLockRunnable != null) {
                myHandlerReleaseWakeLock.removeCallbacks(CameraCloudNScanListActivityWizard.this.mReleaseWakeLockRunnable);
            }
        }
    };

    /**
     * Click restart button
     */
    private final View.OnClickListener clickRestartBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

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

}
