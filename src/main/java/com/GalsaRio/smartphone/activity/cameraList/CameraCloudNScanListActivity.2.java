package com.GalsaRio.smartphone.activity.cameraList;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.wifi.ScanResult;
import android.os.PowerManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.GalsaRio.smartphone.R;
import com.GalsaRio.smartphone.SmartphoneApplication;
import com.Jalvotro.smartphone.Adapter.CameraAPAdapter;
import com.Jalvotro.smartphone.Adapter.CameraAdapter;
import com.Jalvotro.smartphone.Adapter.CloudCameraAdapter;
import com.Jalvotro.smartphone.ApiConstant;
import com.Jalvotro.smartphone.Constants;
import com.Jalvotro.smartphone.pojo.Camera;
import com.Jalvotro.smartphone.pojo.CameraAP;
import com.Jalvotro.smartphone.pojo.CloudCamera;
import com.Jalvotro.smartphone.rtsp.BusyRunnable;
import com.Jalvotro.smartphone.service.CameraService;
import com.Jalvotro.smartphone.util.Log;
import com.Jalvotro.smartphone.util.MyToast;
import com.chicony.jalvotro.libraries.CameraComm;
import java.util.ArrayList;
import java.util.List;

/**
 * Camera picker with three sources: cameras found on the network, camera Wi-Fi APs, and cloud
 * cameras. Each source has its own list, adapter and tap handling.
 */
public class CameraCloudNScanListActivity extends Activity implements CameraComm.CameraCommEventListener,
        CameraComm.MessageLoggerListener {

    public static String Global_password = "";
    private static PowerManager.WakeLock wakeLock;

    private ToggleButton mCloudMode;
    private ToggleButton mDirectMode;
    private LinearLayout tabLL;
    private LinearLayout tabLL_cloud;
    private LinearLayout tabLL_wizard;
    private RelativeLayout tabRL;

    private Button mRescan;
    private Button mRefresh;
    private Button mHelp;
    private Button mRefreshCloud;
    private Button mAddCloud;
    private Button mBtnWizard;


    private ListView mCameraListView;
    private List<Camera> mCameraList;
    private CameraAdapter mCameraAdapter;
    private CameraService mCameraService;

    private Camera mCamer;
    private float screenHeight;


    private TextView tvCannotAccessInternet;
    private TextView tvLoading;
    private TextView tvVersion;
    private TextView tvVersionNum;
    private ImageView imgLogo;
    private LinearLayout list_finder_bg_LL;

    private List<Bitmap> mBitmapList;

    private RelativeLayout cameraFinding_layout;
    private RelativeLayout cameraNotFound_layout;
    private LinearLayout finderLL;
    private LinearLayout listLL;
    private LinearLayout MidLL;
    private LinearLayout TabLL_L;
    private LinearLayout TabLL_R;

    private boolean revolutionState = false;
    private boolean isSearch;
    private boolean isKeyback = false;
    private ListView mCameraAPListView;
    private CameraAPAdapter mCameraAPAdapter;
    private List<CameraAP> mCameraAPList;
    private List<CameraAP> mCameraAPListTmp;
    private CameraAP mCameraAP;
    private LinearLayout hide_list_LL;
    private View footer;
    private LinearLayout ll_wizard;
    List<ScanResult> scanResult;

    private boolean bGotoCloudPreview = false;
    public static String gSharePreferencePassword = "";
    public static String gSharePreferenceCheckedStatus4AutoLogin = "";

    public static boolean bWifiKey_OpenStatus = true;
    private Dialog dialog;
    private boolean isConnectByApp = false;
    public static long timeStartConnect = 0; ///< timer for ap connection
    private static long startTime;
    private boolean bWiFiConnectionTimeout = false;

    //CloudCamera///
    private ListView mCloudCameraListView;
    private CloudCameraAdapter mCloudCameraAdapter;
    private List<CloudCamera> mCloudCameraList;
    private List<CloudCamera> mCloudCameraListTmp;
    private List<CloudCamera> mCloudCameraListTmp2;
    private CloudCamera mCloudCamera;
    private SmartphoneApplication mSmartphoneApplication;
    private BusyRunnable statusRunnable = null;
    private boolean bCheckCloudCameraStatus = true;
    private Thread statusThread = null;
    private String SAVEFILE_PATH;

    private long nStartClickVersionTime = 0;
    private int nCountClickVersion = 0;

    private int bottomOfDirectBtnPos;
    private static int statusBarHeight;
    public static boolean bStopScan = false;

    private final View.OnClickListener onClickHelpBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    private final View.OnClickListener onClickRescanBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A rescan starts as a user rescan, not as an app-driven connect or a refresh.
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
            // isClickingRefresh is cleared before the timer task starts.
            isClickingRefresh = false;
            setTimerTask(3, 20000);
        }
    };

    private final View.OnClickListener onClickAddCloudBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            toAddCloudCameraHandle();
        }
    };

    private final View.OnClickListener onClickRefreshBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.i("CameraCloudNScanListActivity", "onClick");
        }
    };

    private final View.OnClickListener onClickHideListListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    private final View.OnClickListener onClickWizardListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            toWizardGuideHandle();
        }
    };

    public void setUpView() {

        tvVersion = (TextView) findViewById(R.id.opening_ver);
        // Taps on the version labels make no click sound.
        tvVersion.setSoundEffectsEnabled(false);
        tvVersion.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Active only in debug mode. Shows versionCode while pressed and restores the
                // version string on release. Returning true consumes every touch, so the label
                // never gets a click.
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
        tvVersionNum.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.i("ModaLog", "tvVersionNum onClick, nStartClickVersionTime:" + nStartClickVersionTime + ", nCountClickVersion:" + nCountClickVersion);
                long TOUCH_TIME_THRESHOLD = 2000; //check in 2s
                int nRequest_Times = 6;  //clicks needed to turn debug on
                long now_time = System.currentTimeMillis();
                // Unlocks debug mode on seven quick taps. The first tap only starts the window and
                // zeroes the count, and taps two to seven raise it to 6. The 2000 ms window runs
                // from the first tap, not from the last one. Once debug is on, every tap takes the
                // else branch.
                if ((now_time - nStartClickVersionTime) < TOUCH_TIME_THRESHOLD && !mSmartphoneApplication.getIsDebug()) {
                    nCountClickVersion++;
                    if (nCountClickVersion == nRequest_Times) {
                        Log.i("ModaLog", "tvVersionNum onClick ==> DEBUG!");
                        MyToast.makeText(getApplicationContext(), "DEBUG- debug option is ON", 0).show();
                        mSmartphoneApplication.setIsDebug(true);
                        // Logcat is saved only when the installed build has FLAG_DEBUGGABLE set.
                        // Otherwise only the in-app debug flag changes.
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
        vtoListFinderBg.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removes itself so the body runs on the first layout only.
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


        mCloudMode.setOnClickListener(onClickCloudModeBtnListener);
        mDirectMode.setOnClickListener(onClickDirectModeBtnListener);
        mRescan.setOnClickListener(onClickRescanBtnListener);

        ViewTreeObserver vtoRescanButton = mRescan.getViewTreeObserver();
        vtoRescanButton.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            boolean isFirst = true;

            @Override
            public void onGlobalLayout() {

                // Waits for a layout pass where the button has a nonzero x, which means it is
                // placed on screen, and then works only once. Y_Offset is the distance from the
                // button top to the screen bottom. Example: screenHeight 1920 and y 1600 give 320.
                if (isFirst) {
                    int[] locations = new int[2];
                    mRescan.getLocationOnScreen(locations);
                    int x = locations[0];
                    int y = locations[1];

                    if (x != 0) {
                        isFirst = false;

                        // Y_Offset uses screenHeight as it stands after this call.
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


        // The lists must exist before the adapters that hold them are built.
        mCameraList = new ArrayList<Camera>();
        mBitmapList = new ArrayList<Bitmap>();

        revolutionState = false;

        isKeyback = false;
        isSearch = false;
        // mCameraService and mSmartphoneApplication must already be set before setUpView runs.
        mCameraService.resetHttpCount();

        mCameraAdapter = new CameraAdapter(mSmartphoneApplication, this, mCameraList, mBitmapList);
        mCameraListView.setAdapter(mCameraAdapter);
        mCameraListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The selection is set before the notify so the highlight redraws on the tapped
                // row.
                mCameraAdapter.setSelectIndex(position);
                mCameraAdapter.notifyDataSetChanged();

                mCamer = (Camera) mCameraList.get(position);

                // Store the IPs of all found cameras, the selected one first.
                int cnt=0;
                ApiConstant.CameraFound4in1=mCameraList.size();
                ApiConstant.SP_4in1IP[cnt++]=mCamer.getIp();
                for (int i = 0; i < mCameraList.size(); i++) {
                    if (!mCameraList.get(i).equals(mCamer)){
                        ApiConstant.SP_4in1IP[cnt++] = mCameraList.get(i).getIp();
                    }
                }

                callAutoLoginCameraApi(mCamer, "");
            }
        });

        //U2 AP List
        mCameraAPList = new ArrayList<CameraAP>();
        mCameraAPListTmp = new ArrayList<CameraAP>();
        mCameraAPAdapter = new CameraAPAdapter(mSmartphoneApplication, this, mCameraAPList, SAVEFILE_PATH, false);
        mCameraAPListView.setAdapter(mCameraAPAdapter);
        mCameraAPListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                mCameraAP = (CameraAP) mCameraAPList.get(position);
                // wakeLock is static and must be created before any list tap. It is acquired on
                // every AP tap and on every online cloud tap.
                wakeLock.acquire();
                // One dialog is created lazily and reused for later taps.
                if (dialog == null) {
                    dialog = new Dialog(CameraCloudNScanListActivity.this);
                }
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                mCamer = new Camera();
                mCamer.setIp("192.168.1.1");
                mCamer.setName(mCameraAP.getSSID());
                mCamer.setPort("80");
                mCamer.setRtspPort("554");

                // Saved AP passwords and auto-login flags are looked up by SSID. Cloud cameras
                // below are looked up by ID.
                gSharePreferencePassword = getCloudCameraPasswordFromSharedPreferenceByName(mCameraAP.getSSID());
                gSharePreferenceCheckedStatus4AutoLogin = getCloudCameraCheckedStatusFromSharedPreferenceByName(mCameraAP.getSSID());

                Log.d("ModaLog", "CameraCloudNScanListActivity mCameraAPListView mCamer:" + mCamer
                        + ",gSharePreferenceCheckedStatus4AutoLogin:"+ gSharePreferenceCheckedStatus4AutoLogin);

                int i;
                // If several scan entries share the SSID, the last match sets bWifiKey_OpenStatus.
                // If none matches, the flag keeps its value from an earlier tap.
                for (i = 0; i < scanResult.size(); i++) {
                    if (mCameraAP.getSSID().equals(scanResult.get(i).SSID)) {
                        // Any capabilities string containing WPA or WEP counts as secured.
                        // Everything else is treated as an open network.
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

                if (mCameraAP.getType().equals(Constants.WIFI_AP_TYPE.U2_AP)) {
                    // Set only for U2 AP taps, together with DIRECT mode.
                    bStopScan = true;
                    mSmartphoneApplication.setCurrentMode("DIRECT");

                    bGotoCloudPreview = false;
                    // Only entry 0 is checked for CONNECTED. Tapping that same entry logs straight
                    // into the camera with no Wi-Fi switch and returns. Tapping any other entry
                    // marks entry 0 as DISCONNECTING, then goes on to connect to the tapped AP.
                    if (mCameraAPList.get(0).getState() == Constants.WIFI_AP_STATE.CONNECTED) {
                        if (position == 0) {
                            showFinderLayout();
                                  Log.d("ModaLog", "CameraCloudNScanListActivity mCameraAPListView onItemClick  position:" + position
                                                    + ",gSharePreferenceCheckedStatus4AutoLogin:"+gSharePreferenceCheckedStatus4AutoLogin
                                                    + ", mCameraAP.getSSID():" + mCameraAP.getSSID());
                            // On a secured network, a remembered auto-login uses the stored
                            // password without asking. An open network turns the remember setting
                            // off and always asks for a new password.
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
                    // Both timestamps and the timeout flag are reset before the connect starts, so
                    // the connection timing begins at this tap.
                    startTime = System.currentTimeMillis();
                    Log.d("ModaLog", "<ConnectWifi> Press CameraAp Start! position:" + position + ",mCameraAP.getSSID:" + mCameraAP.getSSID());
                    showFinderLayout();
                    mCameraAPAdapter.setSelectIndex(position);
                    mCameraAPAdapter.notifyDataSetChanged();
                    isConnectByApp = true;
                    bWiFiConnectionTimeout = false;
                    timeStartConnect = System.currentTimeMillis();

                    // Same password rule as the already-connected path, but here the stored
                    // password goes to the Wi-Fi connect rather than to the camera login.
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
        vtoDirectMode.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            boolean isFirst = true;

            @Override
            public boolean onPreDraw() {
                // Runs on the first pre-draw only. The button bottom is measured from below the
                // status bar. Example: window y 300, height 120, status bar 60 give 360.
                if (isFirst) {
                    isFirst = false;
                    int height = mDirectMode.getMeasuredHeight();

                    int[] locWindow = new int[2];
                    mDirectMode.getLocationInWindow(locWindow);

                    Rect frame = new Rect();
                    getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
                    statusBarHeight = frame.top;

                    bottomOfDirectBtnPos = (locWindow[1] + height) - statusBarHeight;
                    Log.d("ModaLog", "CameraCloudNScanListActivity bottomOfDirectBtnPos:" + bottomOfDirectBtnPos
                            + ",statusBarHeight:" + statusBarHeight + ",height:" + height + ",locWindow[1]:" + locWindow[1]);
                }
                // Returning true lets the frame draw. Returning false would cancel it.
                return true;
            }
        });

        //cloudcamera
        mCloudCameraList = new ArrayList<CloudCamera>();
        mCloudCameraListTmp = new ArrayList<CloudCamera>();
        mCloudCameraListTmp2 = new ArrayList<CloudCamera>();
        mCloudCameraAdapter = new CloudCameraAdapter(mSmartphoneApplication, this, mCloudCameraList, SAVEFILE_PATH);
        mCloudCameraListView.setAdapter(mCloudCameraAdapter);
        mCloudCameraListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mCloudCamera = mCloudCameraList.get(position);
                if (mSmartphoneApplication.getIsDebug()) {
                    MyToast.makeText(getApplicationContext(), "DEBUG- Id:" + mCloudCamera.getID() + ", Name:" + mCloudCamera.getName() + ", Status:" + mCloudCamera.getStatus(), 0).show();
                }
                // SEARCHING taps do nothing. OFFLINE and UNKNOWN only show a toast.
                if (mCloudCamera.getStatus() == Constants.CLOUD_CAMERA_STATUS.ADD) {
                    toAddCloudCameraHandle();
                } else if (mCloudCamera.getStatus() == Constants.CLOUD_CAMERA_STATUS.ONLINE) {
                    gSharePreferenceCheckedStatus4AutoLogin = getCloudCameraCheckedStatusFromSharedPreferenceByID(mCloudCamera.getID());
                    wakeLock.acquire();
                    bCheckCloudCameraStatus = false;
                    // Polling of cloud status is stopped before connecting. The break flag, the
                    // interrupt and clearing the reference together keep the old thread from
                    // running another round.
                    if (statusThread != null) {
                        statusRunnable.setBreakThread(true);
                        statusThread.interrupt();//中止線程
                        statusThread = null;
                    }
                    // The cloud path sets this true and the U2 AP path sets it false, so it tracks
                    // which mode the last connect came from.
                    bGotoCloudPreview = true;
                    mSmartphoneApplication.setCurrentMode("CLOUD");

                    showFinderLayout();

                    if (gSharePreferenceCheckedStatus4AutoLogin.equals("true")) {
                        mSmartphoneApplication.setRememberPassSetting(true);
                        goATCCloudConnect(position, getCloudCameraPasswordFromSharedPreferenceByID(mCloudCamera.getID()));
                    } else {
                        showPassWord4ConnectCloudLoginDialog(position);
                    }
                } else if (mCloudCamera.getStatus() == Constants.CLOUD_CAMERA_STATUS.OFFLINE) {
                    MyToast.makeText(getApplicationContext(), getString(R.string.ID_CameraOffline),
                            0).show();
                } else if (mCloudCamera.getStatus() == Constants.CLOUD_CAMERA_STATUS.UNKNOWN) {
                    MyToast.makeText(getApplicationContext(), getString(R.string.ID_MobileLostInternet), 0).show();
                } else if (mCloudCamera.getStatus() == Constants.CLOUD_CAMERA_STATUS.SEARCHING) {

                }
            }
        });

        setupUIforShowWizardButton(CameraCloudNScanListActivity.this.getOldestParent(imgLogo));

    }


}
