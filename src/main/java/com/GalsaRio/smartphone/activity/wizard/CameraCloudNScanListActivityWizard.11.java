package com.GalsaRio.smartphone.activity.wizard;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.GalsaRio.smartphone.R;
import com.GalsaRio.smartphone.SmartphoneApplication;
import com.Jalvotro.smartphone.Adapter.CameraAdapter;
import com.Jalvotro.smartphone.Adapter.CloudCameraAdapter;
import com.Jalvotro.smartphone.Constants;
import com.Jalvotro.smartphone.pojo.Camera;
import com.Jalvotro.smartphone.pojo.CloudCamera;
import com.Jalvotro.smartphone.service.CameraService;
import com.Jalvotro.smartphone.util.ItemUtil;
import com.Jalvotro.smartphone.util.Log;
import com.Jalvotro.smartphone.util.MyToast;
import com.Jalvotro.smartphone.util.SmartPhoneAsyncTask;
import com.Jalvotro.smartphone.util.SmartphoneUtil;
import com.chicony.jalvotro.libraries.CameraComm;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;
import java.util.Timer;

/**
 * Wizard screen that lists cloud cameras and cameras found by Wi-Fi scan. It drives its steps
 * through numbered handler messages.
 */
public class CameraCloudNScanListActivityWizard extends Activity implements CameraComm.CameraCommEventListener, CameraComm.MessageLoggerListener {

    private SmartphoneApplication mSmartphoneApplication;
    private CameraService mCameraService;
    /**
     * This field is static, so all instances share one WifiManager.
     */
    private static WifiManager wifiManager;
    private List<Camera> mCameraList;
    private CameraAdapter mCameraAdapter;
    private GetCameraStatus mGetCameraStatus;

    private List<CloudCamera> mCloudCameraList;
    private List<CloudCamera> mCloudCameraListTmp;
    private CloudCameraAdapter mCloudCameraAdapter;
    private static final int MSG_WIFI_ON = 3;
    private static final int MSG_CLOUD_CHECK_POWER_FREQUENCY = 999;
    private boolean bWait15SCheckCameraApFlag = true;
    private boolean bWiFiConnectionTimeout = false;
    private Handler handler;

    /**
     * This flag is public and static. Case 2 sets it after disconnecting on timeout.
     */
    public static boolean bDisconnectByAP = false;

    private Button mConnectCancelBtn;

    private ImageView camera_imgLogo;
    private boolean bWizard2ConnectCloudCamera = false;
    private int mWizardLedCount = 0;
    private int mWizardConnect2ApCount = 0;
    private int mConnect2ServerCount = 0;
    private ImageView connect2apProgress;

    public static long timeStartScan = 0;
    private boolean isClickingRefresh = false;
    private boolean isSearch = false;

    private Timer timerScanCameraAp = null;
    private Timer timerWizardLedAction = null;
    private Timer timerWizardConnect2ApProgress = null;
    private SmartPhoneAsyncTask<Void, Void, Void> mGotoPageViewTask;

    private RelativeLayout cameraFinding_layout;
    /**
     * This flag is public and static. Case 1001 clears it when a new scan starts.
     */
    public static boolean bStopScan = false;
    private boolean isScanByApp = false;
    private Camera mCamerTemp;

    private Button mConnectGoLiveviewBtn;

    private String mPowerFrequencyInMobileLocale = null;

    private void setCameraView() {

        // The no-argument Handler binds to the looper of the thread calling setCameraView, which
        // must be the UI thread because every case touches views. handler stays null until this
        // runs.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {

                    case 15:
                        ItemUtil.showLoading(CameraCloudNScanListActivityWizard.this, false, CameraCloudNScanListActivityWizard.this.getString(R.string.ID_Waiting));
                        break;
                    case 16:
                        ItemUtil.closeLoading2();
                        go2CloudNGWizardUI("0");
                        break;
                    // Connect-timeout check. If Wi-Fi is still not connected, the attempt is
                    // abandoned, the static bDisconnectByAP records that this screen dropped the
                    // link, and the alert offers a rescan.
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
                    case MSG_WIFI_ON:
                        // isClickingRefresh makes this block run once until something resets it.
                        // It is also skipped while returning from the scan list to preview.
                        if (!isClickingRefresh && !mSmartphoneApplication.getFromCameraScanList2Preview()) {
                            isClickingRefresh = true;
                            SmartphoneUtil.checkWifi(CameraCloudNScanListActivityWizard.this);
                            if (mGotoPageViewTask != null) {
                                mGotoPageViewTask.cancel(true);
                            }
                            isSearch = false;
                            // Both the local list and the service's list are cleared so the
                            // adapter shows no cameras.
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

                    // Wizard timeout. The LED and progress timers are stopped first so no frame
                    // changes after the failure screen, which opens 1 s later.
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
                        bWait15SCheckCameraApFlag = true;
                        // A scan starts only with Wi-Fi enabled. timeStartScan records its start
                        // in epoch milliseconds, and MSG_WIFI_ON is armed with 20000 ms.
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
                        mGetCameraStatus = new GetCameraStatus(CameraCloudNScanListActivityWizard.this);
                        mGetCameraStatus.execute();
                        break;
                    }
                    case 1003:
                        mConnectCancelBtn.setVisibility(View.VISIBLE);
                        break;
                    case 2000: {
                        // The logo alternates on each tick: odd counts show pic_03, even counts
                        // pic_02.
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
                        mWizardConnect2ApCount++;
                        Log.d("ModaLog","CameraCloudNScanListActivityWizard case 2001 mWizardConnect2ApCount:"+mWizardConnect2ApCount);
                        // The count cycles through four frames: the 5th tick gives 5 % 4 = 1,
                        // which is ico_go_cloud_1.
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
                        mConnect2ServerCount++;
                        Log.d("ModaLog","CameraCloudNScanListActivityWizard case 2002 mConnect2ServerCount:"+mConnect2ServerCount);
                        // This counter uses frames 4 to 7 in the same four-step cycle, and each
                        // tick also checks the success flag.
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
                            // The flag is reset before the UI call, so one raised flag leads to
                            // go2CloudSuccessUI only once.
                            go2CloudSuccessSetFlag(false);
                            go2CloudSuccessUI();
                        }
                        break;
                    }
                    case 100: {
                        //update Cloud Camera List
                        mCloudCameraList.clear();
                        // The shown list is rebuilt from the temporary list on every update, so
                        // entries absent from the temporary list disappear.
                        for (int k = 0; k < mCloudCameraListTmp.size(); k++)
                            mCloudCameraList.add(mCloudCameraListTmp.get(k));
                        mCloudCameraAdapter.setCloudCameraList(mCloudCameraList);
                        mCloudCameraAdapter.notifyDataSetChanged();
                        Log.d("ModaLog","CameraCloudNScanListActivityWizard timer 100 mCloudCameraList:"+ mCloudCameraList+",mCamerTemp:"+ mCamerTemp);
                        if (bWizard2ConnectCloudCamera) {
                            for (int i = 0; i < mCloudCameraList.size(); i++) {
                                // Matching is by name against the camera the wizard is connecting
                                // to, and only an ONLINE entry counts.
                                if (mCamerTemp != null &&mCloudCameraList.get(i).getStatus() == Constants.CLOUD_CAMERA_STATUS.ONLINE && mCamerTemp.getName().equals(mCloudCameraList.get(i).getName())) {
                                    // Clearing the flag stops later list updates from matching
                                    // again. Within this pass the loop still runs the block for
                                    // every further matching entry.
                                    bWizard2ConnectCloudCamera = false;
                                    // The connect-to-AP animation is stopped before the server
                                    // animation starts, since both draw on connect2apProgress.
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
                                    // The success flag is raised 5 s later, and the 2002 tick that
                                    // next sees it switches to the success UI.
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

    private int getCpuBogoMIPSInfo() {
        // Read CPU details from /proc/cpuinfo
        StringBuffer sb = new StringBuffer();
        // The "abi:" prefix line contains neither search label, so it does not shift either parse.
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
            // With no "." after the label, the number runs to the end of its line.
            if (str_index_End == -1)
                str_index_End = str.indexOf("\n", str_index);
            // Skipping 10 characters passes "BogoMIPS" (8) plus the tab and colon of a line like
            // "BogoMIPS\t: 38.40", and ending at the first "." keeps only the integer part, so
            // that line yields 38. Only the first BogoMIPS line is read.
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
            // Without any "processor" entry the method returns 0.
            if (str_index == -1){
                return Cont_len_num;
            }
            str_index_End = str.indexOf("\n", str_index);    //到"\n"作為結束位置
            // Skipping 11 characters passes "processor" (9) plus tab and colon. lastIndexOf picks
            // the last core's entry, which is a zero-based index, so a four-core listing
            // "processor\t: 3" returns 3, not 4.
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
        // This counts processors available to the JVM, which can differ from the cpuinfo entries.
        return Runtime.getRuntime().availableProcessors();
    }

    /**
     * Only logs the metrics; it returns nothing.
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

    public boolean checkInternetConnection() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();

        // No active network gives null, which returns false.
        if (ni != null && ni.isConnected())
            return ni.isConnected();
        else
            return false;

    }

}
