/*
 * Shows the failure screen of a camera Wi-Fi wizard and lets the user pick a cloud access point, a
 * password and an email before retrying or leaving. onCreate chooses one of two layouts from the
 * ERROR extra. onResume fills the form from the camera's AP-mode setting and starts a one-second
 * Timer whose messages reach a Handler, which launches a GetCameraStatus poll on each tick;
 * onPause stops both. Tapping the cloud-AP row fetches the camera's scanned AP list, merges the
 * APs saved in shared preferences, and opens a list dialog; picking an entry copies its SSID and
 * password into the form and can open a detail dialog. Restart goes to the scan-list wizard, while
 * back or exit asks for confirmation and then logs the camera out.
 */
package com.GalsaRio.smartphone.activity.wizard;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.GalsaRio.smartphone.R;
import com.GalsaRio.smartphone.SmartphoneApplication;
import com.GalsaRio.smartphone.activity.SmartphoneActivity;
import com.GalsaRio.smartphone.activity.cameraList.CameraCloudNScanListActivity;
import com.Jalvotro.smartphone.Adapter.CloudAPAdapter;
import com.Jalvotro.smartphone.Constants;
import com.Jalvotro.smartphone.exception.ResponseException;
import com.Jalvotro.smartphone.pojo.AP2;
import com.Jalvotro.smartphone.pojo.AP3;
import com.Jalvotro.smartphone.pojo.APList;
import com.Jalvotro.smartphone.pojo.APModeInfo2;
import com.Jalvotro.smartphone.pojo.BaseResponse;
import com.Jalvotro.smartphone.pojo.Camera;
import com.Jalvotro.smartphone.pojo.CameraStatus;
import com.Jalvotro.smartphone.pojo.CloudAP;
import com.Jalvotro.smartphone.pojo.Site;
import com.Jalvotro.smartphone.service.CameraService;
import com.Jalvotro.smartphone.util.CecString;
import com.Jalvotro.smartphone.util.DataUtil;
import com.Jalvotro.smartphone.util.ItemUtil;
import com.Jalvotro.smartphone.util.JSONSharedPreferences;
import com.Jalvotro.smartphone.util.Log;
import com.Jalvotro.smartphone.util.MyToast;
import com.Jalvotro.smartphone.util.SmartPhoneAsyncTask;
import com.Jalvotro.smartphone.util.WifiConnect;
import com.Jalvotro.smartphone.util.WifiConnect.WifiCipherType;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;

public class APProfileSettingActivityResult extends SmartphoneActivity
{

    private Button mReturnButton;
    private TextView mItemHeaderTitle;

    /**
     * Most recently built custom dialog, shared by showDialogButton and exitHandle;
     * goLogoutCamera's success path cancels whichever one this field holds at that moment.
     */
    private Dialog dialog;
    
    /**
     * Created in onResume and cancelled and nulled in onPause, so setTimerTask may only run
     * between those two calls.
     */
    private Timer timer;
    /**
     * Receives the timer's messages on the main thread; setCameraView must assign it before the
     * first tick, because the TimerTask calls sendMessage on it.
     */
    private Handler handler;
    private EditText email_et;

    /**
     * Filled on a worker thread by getCameraAllSetupSetting; getSiteforName and
     * save2CameraDirectModeCloudsetting both dereference it, so they depend on that load having
     * completed.
     */
    private APModeInfo2 apModeInfo;
    
    /**
     * Caps how many AP entries go into the XML APList: a 25-entry list writes 20, and a 7-entry
     * list writes all 7.
     */
    private int MAX_CLOUD_AP_LIST_SIZE = 20; 

    /**
     * Reply to setAPModeSetting2; the save task's handleException reads it to choose its toast
     * when the failure is not a ConnectionException.
     */
    private BaseResponse mBaseResponse0;

    private JSONArray jsonArrayOut;

    /**
     * Saved cloud-AP list as read back from shared preferences, one JSON object per AP.
     */
    private JSONArray jsonArrayIn;

    private Button cancel_btn;

    private Button mItemHeaderLeft_Btn;

    private EditText add_network_ssid;
    private EditText add_network_password;

    /**
     * True when a new scan request may start: the scan task clears it as it begins, and a failure,
     * either list-dialog button, or an item pick sets it again, so repeated taps cannot stack
     * requests.
     */
    private boolean canGetApListStatu = true;

    /**
     * Counts status-poll connection failures over the activity's lifetime; only
     * GetCameraStatus.handleException changes it, and it only ever increments.
     */
    private int cntGetCameraStatusFail = 0;
    
    /**
     * View inflated by setupAPListDialog and placed into alertDialog by showApListDialog.
     */
    View layout;
    private TextView cloudap_et;
    /**
     * Entry chosen most recently from the AP list dialog.
     */
    CloudAP mcloudAp;
    AlertDialog alertDialog;
    /**
     * APs the camera reported in its scan; save2CameraDirectModeCloudsetting looks up the chosen
     * SSID's cipher here first.
     */
    List<AP3> ap3_scanList;
    /**
     * Phone-side Wi-Fi scan results captured in onResume; checkWifiCipherType reads this snapshot
     * rather than running a new scan.
     */
    List<ScanResult> scanResult;
    /**
     * Saved APs decoded from shared preferences, rebuilt on each successful scan.
     */
    List<AP2> ap2_saveList;
    List<AP3> ap3_scanListSorted;
        
    /**
     * One-shot camera-status request used as a poll. loadCameraStatu works as a busy flag: it is
     * cleared while a request is in flight and set again on finish, error or success, so timer
     * ticks that arrive during a request produce tasks that cancel themselves.
     */
    protected class GetCameraStatus extends SmartPhoneAsyncTask<Void, Void, CameraStatus> {
        
        /**
         * Cancels itself at construction when an earlier poll is still outstanding, which keeps at
         * most one status request running.
         */
        public GetCameraStatus(Activity context) {
            super(context, false);
            
            if(loadCameraStatu == false)
            {
                cancel(true);
            }
        }

        @Override
        protected CameraStatus doInBackground(Void params) throws ConnectionException, ResponseException,
                InvalidNetworkException {
            // Cleared before the network call so that ticks arriving during it are skipped by the
            // constructor check.
            loadCameraStatu = false;
            mCameraStatus = mCameraService.getCameraStatus();
            return mCameraStatus;
        }

        @Override
        protected boolean handleException(Exception ex) {
            boolean handled = false;
            // Re-arms polling whatever the error is, so the next tick can try again.
            loadCameraStatu = true;
            
            Log.i(TAG, "APProfileSettingActivityResult Exception ex=" + ex);
            if (ex instanceof ResponseException) {
                ResponseException e = (ResponseException) ex;
                // A ResponseException with error code -10 returns unhandled and skips the base
                // class handling.
                if (e.getErrorResponse().getErrorCode().equals("-10")) {
                    return handled;
                }
            } else if (ex instanceof ConnectionException) {
                ConnectionException ce = (ConnectionException) ex;

                Log.i(TAG, "APProfileSettingActivityResult CameraStatus.handleException, ce status code: "
                        + ce.getStatusCode());
                // The first ten connection failures are dropped silently: with the counter at 0
                // through 9 it increments and returns; at 10 the error goes on to the base
                // handler, and so does every later one.
                if (cntGetCameraStatusFail < 10) {
                    loadCameraStatu = true;
                    cntGetCameraStatusFail++;
                    // keep polling until the failure limit is reached
                    return handled;
                }
            }
            // Any other error, or a connection failure past the limit, goes to the base class
            // handling.
            handled = super.handleException(ex);
            return handled;
        }
        
        @Override
        protected void onFinishHandle() {
            
            // Runs when the task finishes, re-opening the busy flag for the next tick.
            loadCameraStatu = true;
            
            super.onFinishHandle();
        }

        @Override
        protected void doOnSuccess(CameraStatus result) {
            
            loadCameraStatu = true;
           

        }
    };
    /**
     * Latest poll task; onPause cancels it so no request outlives the resumed state.
     */
    private SmartPhoneAsyncTask<Void, Void, CameraStatus> mCameraStatusTask;
    private CameraStatus mCameraStatus;
    /**
     * True means no status poll is in flight; onResume sets it before the first tick.
     */
    private boolean loadCameraStatu;
    private CloudAPAdapter mCloudAPAdapter;
    /**
     * Item clicks read this list by position, so its order has to match the rows the adapter
     * shows.
     */
    private List<CloudAP> mCloudAPList;
    private ListView mCloudAPListView;
    /**
     * Camera's scanned AP list, stored by the scan task's background step and read in its
     * doOnSuccess.
     */
    APList apscanList;
    /**
     * SSID and password used, together with cloudap, when the save task reconnects the phone's
     * Wi-Fi.
     */
    private String apPassword;
    private String cloudap;
    /**
     * Both recreated on each onResume; wifi wraps the manager for the reconnect calls.
     */
    WifiManager wifiManager;
    WifiConnect wifi;
    private Button ok_btn;
    /**
     * The form's OK button leaves for the scan-list wizard screen.
     */
    private final View.OnClickListener clickOkBtnListener =  new OnClickListener() {

        @Override
        public void onClick(View arg0) {

            toWifiApScanListActivityHandle();
        }
        
    };
    private InputMethodManager imm;
    /**
     * The form's cancel button opens the exit confirmation rather than closing at once.
     */
    private final android.view.View.OnClickListener clickCancelBtnListener = new OnClickListener() {

        @Override
        public void onClick(View v) {

            exitHandle();
        }
        
    };

    /**
     * Whole cloud-AP row; tapping it starts the AP scan and list dialog.
     */
    private LinearLayout cloudAPLL;

    private EditText ap_password_et;



    /**
     * Layout choice by the ERROR extra: "-2", "-3" or "-4" give fail2, and "-1", "-5" or any other
     * value give fail1. setUpView has to come after setContentView because it looks up views in
     * that layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "APProfileSettingActivityResult onCreate");
        // Application and camera service are cached here for every background task below.
        mSmartphoneApplication = (SmartphoneApplication) getApplication();
        mCameraService = mSmartphoneApplication.getCameraService();
        
        
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        
        
        Bundle param = getIntent().getExtras();
        Log.d(TAG, "APProfileSettingActivityResult param: " + param.getString("ERROR"));
        
        
        if (param != null) {
            if (param.getString("ERROR").equals("-1") || param.getString("ERROR").equals("-5") ) {
                setContentView(R.layout.page_wizard_setap_fourth_page_fail1);
            }else if(param.getString("ERROR").equals("-2") || param.getString("ERROR").equals("-3") || param.getString("ERROR").equals("-4")){
                setContentView(R.layout.page_wizard_setap_fourth_page_fail2);
            }
            else {
                setContentView(R.layout.page_wizard_setap_fourth_page_fail1);
            } 
        }
        
        // Wires listeners on the views of the layout just chosen.
        setUpView();
    }
    
    /**
     * The order matters: the Timer is created, setCameraView builds the handler, and only then
     * setTimerTask schedules, because with a delay of 0 the first tick can fire at once.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The camera comes from the application object each time, so the header title follows the
        // currently selected camera.
        mCamera = mSmartphoneApplication.getCamera();
        mItemHeaderTitle.setText(mCamera.getName());

        Log.d(TAG, "APProfileSettingActivityResult onResume");

        wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        wifi = new WifiConnect(wifiManager);
        // Snapshot only; later cipher checks use these results even if the Wi-Fi environment
        // changes.
        scanResult = wifiManager.getScanResults();
        
        // Starts loading the camera's AP-mode setting, which fills the email and cloud-AP fields
        // when it succeeds.
        getCameraAllSetupSetting();

        // Arms polling so the first tick's GetCameraStatus does not cancel itself.
        loadCameraStatu = true;

        timer = new Timer();
        setCameraView();
        // Id 2 with delay 0 and period 1000 ms: one status tick right away, then one every second
        // until onPause.
        setTimerTask(2, 0, 1000);          
    }

    

    /**
     * Binds the form's views and listeners; it runs once, from onCreate.
     */
    private void setUpView()
    {
        cloudAPLL = (LinearLayout) findViewById(R.id.cloudAPLL);
        cloudAPLL.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                
                 // Ignores taps while an earlier scan request or AP list dialog is still open.
                 if (canGetApListStatu != false)
                 {
                     getApScanListAndLoadCloudAPList();
                 }
            }
        });
        
        mItemHeaderTitle = (TextView) findViewById(R.id.ItemHeader_Title);
        
        email_et = (EditText) findViewById(R.id.setup_ap_email);
        cloudap_et = (TextView) findViewById(R.id.cloudap_ssid);
        ap_password_et = (EditText) findViewById(R.id.setup_ap_password);
        ap_password_et.setTypeface(Typeface.SERIF);
        ok_btn = (Button) findViewById(R.id.wizard_connectcloud_fail_restart);
        
        // Starts from the root of email_et's view tree, so a touch on any non-text view in the
        // screen hides the soft keyboard.
        setupUIforHideKeyboard(getOldestParent(email_et));
        cancel_btn = (Button) findViewById(R.id.wizard_connectcloud_fail_exit);

        mReturnButton = (Button) findViewById(R.id.ItemHeader_Left_Btn);
        mReturnButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toPreviousActivityHandle();
            }
        });
        
        email_et.setOnFocusChangeListener(new OnFocusChangeListener() {
            
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Moves the cursor back to the start when focus leaves, so the field shows the
                // beginning of its text.
                if (hasFocus == false) { //Focus was lost
                    email_et.setSelection(0);
                }                
            }
        });
        cloudap_et.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });
        ap_password_et.setOnFocusChangeListener(new OnFocusChangeListener() {
            
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Same reset as the email field: the cursor returns to position 0 on blur.
                if (hasFocus == false) { //Focus was lost
                    ap_password_et.setSelection(0);
                }                
            }
        });
        

        ok_btn.setOnClickListener(clickOkBtnListener);
        cancel_btn.setOnClickListener(clickCancelBtnListener);
    }

    
    

    
    
    /**
     * Plain informational alert whose only button dismisses it.
     */
    private void showPasswordAlert() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.app_name))
        .setMessage(getString(R.string.ID_InconsistentPassword))
        .setPositiveButton(getResources().getString(R.string.ID_OK), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        }).create();
        builder.show();

    }
    
    /**
     * Back opens the exit confirmation instead of finishing the activity; Home starts the launcher
     * through a new-task MAIN/HOME intent; every other key goes to the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitHandle();
            handled = true;
        } else if (keyCode == KeyEvent.KEYCODE_HOME) {
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addCategory(Intent.CATEGORY_HOME);
            startActivity(i);
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    /**
     * Stops the timer before cancelling the poll, so no new tick can start a task after it is
     * cancelled; nulling both lets onResume start clean.
     */
    @Override
    protected void onPause() {

        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (mCameraStatusTask != null) {
            mCameraStatusTask.cancel(true);
            mCameraStatusTask = null;
        }

        super.onPause();
    }
    
    
    /**
     * Calls setupAPListDialog first because that builds the layout and adapter this dialog shows.
     * The dialog cannot be cancelled, so only its two buttons or an item pick close it, and each
     * of them sets canGetApListStatu back to true.
     */
    public void showApListDialog() {
        
        setupAPListDialog();
        
        
        alertDialog = new AlertDialog.Builder(this)
                                              .setNegativeButton(getString(R.string.ID_OK), new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id)
                                                    {
                                                        canGetApListStatu = true;
                                                        dialog.dismiss();
                                                    }
                                                }
                                              )
                                              .setPositiveButton(getString(R.string.ID_Cancel), new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        canGetApListStatu = true;
                                                        dialog.dismiss();
                                                    }
                                            })
                                            .create();

        // Puts the list view in with zero padding on every side.
        alertDialog.setView(layout, 0, 0, 0, 0);
        alertDialog.setCancelable(false);
        alertDialog.show();
        
        // The height is applied after show(), once the window exists: 66 percent of the screen
        // height, truncated, so a 1920-pixel screen gives 1267 pixels.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        WindowManager.LayoutParams params = alertDialog.getWindow().getAttributes();

        int height = (int) (metrics.heightPixels * 0.66);

        
        params.height = height;
        
        Log.d(TAG, "APProfileSettingActivityResult showApListDilog params.height:" + params.height +  
                                                                        ",metrics.heightPixels:" + metrics.heightPixels);
        
        alertDialog.getWindow().setAttributes(params);
    }
    
    
    
    
    /**
     * Builds the adapter from a fresh empty mCloudAPList together with the current scanned and
     * saved lists, then inflates the list layout that showApListDialog will display.
     */
    private void setupAPListDialog()
    {
        
        Log.i(TAG, "APProfileSettingActivityResult setupAPListDialog");
        mCloudAPList = new ArrayList<CloudAP>();
        
        mCloudAPAdapter = new CloudAPAdapter(mSmartphoneApplication, this, mCloudAPList, ap3_scanList, ap2_saveList);
    
        layout = LayoutInflater.from(this).inflate(R.layout.item_ap_list, null);
    
        // Local variable only; the mCloudAPListView field is left unset.
        ListView mCloudAPListView = (ListView) layout.findViewById(R.id.apList_ListView);
    
        mCloudAPListView.setAdapter(mCloudAPAdapter);
        
        mCloudAPListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
                
                // A pick re-enables scanning, marks the row, copies its SSID and password into the
                // form, closes the list and opens the detail dialog for that same position.
                canGetApListStatu = true;
                mCloudAPAdapter.setSelectIndex(position);
                
                mcloudAp = mCloudAPList.get(position);
                Log.d(TAG, "APProfileSettingActivityResult mCloudAPListView position:" + position + ",mcloudAp:" + mcloudAp);
                
                cloudap_et.setText(mcloudAp.getSSID());
                cloudap_et.setTextColor(Color.BLACK);
                ap_password_et.setText(mcloudAp.getPassword());
                
                alertDialog.dismiss();
                showDialogButton(position);
            }
        });
    
    }
    
    /**
     * Asks the camera for its scanned APs on a worker thread. On success the saved APs are merged
     * in and the list dialog opens. On failure the dialog still opens, but with no scanned APs,
     * except for error code -10, which shows an alert and then ends the activity.
     */
    private void getApScanListAndLoadCloudAPList()
    {
        
        mGetCloudModeSettingTask = new SmartPhoneAsyncTask<Void, Void, APModeInfo2>(this, true) {
            @Override
            protected APModeInfo2  doInBackground(Void params) throws ConnectionException, ResponseException,
                    InvalidNetworkException {
                
                // Set on the worker thread as the request starts, closing the tap guard until it
                // is reopened.
                canGetApListStatu = false;
                
                apscanList = mCameraService.getScannedAPList();
                
                Log.d(TAG, "APProfileSettingActivityResult getApScanListNLoadCloudAPList, apscanList: " + apscanList);
                // The value handed to doOnSuccess is apModeInfo; the scanned list reaches the
                // success step through the apscanList field.
                return apModeInfo;
                
                
            }
    
            @Override
            protected boolean handleException(Exception ex) {
                boolean handled = false;
                
                // Any failure reopens the tap guard before the error is handled.
                canGetApListStatu = true;
                
                if(mSmartphoneApplication.getIsDebug() == true)
                {
                    MyToast.makeText(getApplicationContext(), "DEBUG- getApScanListNLoadCloudAPList exception:" + ex, Toast.LENGTH_SHORT)
                   .show();
                }

                
                Log.e(TAG, "APProfileSettingActivityResult getApScanListNLoadCloudAPList, ex: " + ex);
                
                if (ex instanceof ResponseException) {
                    
                    ResponseException e = (ResponseException) ex;
                    // Error code -10 shows an alert whose button finishes the activity with
                    // RESULT_CANCELED, and returns without the base class handling.
                    if (e.getErrorResponse().getErrorCode().equals("-10")) 
                    {
                        
                        ItemUtil.showAlert(APProfileSettingActivityResult.this,
                                getString(R.string.ID_InRecording), 
                                new OnClickListener() {
                    
                                    @Override
                                    public void onClick(View v) {
                                        setResult(RESULT_CANCELED, null);
                                        finish();
                                    }
                                });
                        
                        return handled;
                    }
                    else {
                        
                        // Other response errors still open the list dialog, showing only the saved
                        // and other entries.
                        justOnlyShowOtherAp();
                    }
                    
                }
                else
                {
                    justOnlyShowOtherAp();
                }
                
                // Every failure other than -10 also gets the base class handling after the
                // fallback dialog is shown.
                handled = super.handleException(ex);
                return handled;
            }
            
            @Override
            protected void onFinishHandle() {
                
                super.onFinishHandle();
            }
    
            @Override
            protected void doOnSuccess(APModeInfo2 result) {
                
                Log.d(TAG, "APProfileSettingActivityResult getApScanListNLoadCloudAPList, doOnSuccess result: " + result);
                
                String str_scan_ap = apscanList.toString();
                
                Log.i(TAG, str_scan_ap);
                
                if(mSmartphoneApplication == null)
                {
                    return;
                }
                // The camera's list becomes the scanned part of the dialog.
                ap3_scanList = apscanList.getAPList();
                
                ap3_scanListSorted = new ArrayList<AP3>();
                ap3_scanListSorted.clear();
               
                // Saved APs are rebuilt from scratch on each successful scan, so nothing is left
                // over from an earlier one.
                ap2_saveList = new ArrayList<AP2>();
                
                
                try {
                    jsonArrayIn = new JSONArray();
                    // Each stored object must carry SSID, Password, Cipher and CloudActive
                    // strings; a missing key throws JSONException, and the catch below keeps only
                    // the APs parsed before it.
                    jsonArrayIn = JSONSharedPreferences.loadJSONArray(APProfileSettingActivityResult.this, "SMARTPHNOE_", "CLOUDAPLIST");
                    
                    Log.i(TAG, "APProfileSettingActivityResult getApScanListNLoadCloudAPList, jsonArrayIn length: "
                            + (jsonArrayIn == null ? 0 : jsonArrayIn.length()));
                    if(mSmartphoneApplication.getIsDebug() == true)
                    {
                        MyToast.makeText(getApplicationContext(),
                                "DEBUG- getApScanListNLoadCloudAPList jsonArrayIn:"+String.valueOf(jsonArrayIn), Toast.LENGTH_SHORT)
                                .show();
                    }
                    
                    
                    // A missing or empty stored array leaves ap2_saveList empty, and the dialog
                    // still opens.
                    if (jsonArrayIn != null && jsonArrayIn.length() != 0 ) {
                        for (int i = 0; i < jsonArrayIn.length(); i++) {
                            AP2 ap = new AP2();
                                                   
                            ap.setSSID(jsonArrayIn.getJSONObject(i).getString("SSID"));
                            ap.setPassword(jsonArrayIn.getJSONObject(i).getString("Password"));
                            ap.setCipher(jsonArrayIn.getJSONObject(i).getString("Cipher"));
                            ap.setCloudActive(jsonArrayIn.getJSONObject(i).getString("CloudActive"));
            
                            ap2_saveList.add(ap);
                        }
                    }
                                       
                }catch (JSONException e) {
                    // A parse failure is only printed, and the flow goes on to open the dialog
                    // with what was read.
                    e.printStackTrace();
                }
                
                Log.i(TAG, "APProfileSettingActivityResult getApScanListNLoadCloudAPList ap2_saveList:" + ap2_saveList);
                
                // Total rows offered: for example 5 scanned plus 3 saved gives 8.
                Aptotalnum = ap3_scanList.size() + ap2_saveList.size();
                
                showApListDialog();
           }
        };
        mGetCloudModeSettingTask.execute();

    }
    
    /**
     * After a failed scan, opens the AP list dialog with no scanned APs: the saved ones and the
     * OTHER_AP entry labelled ID_Other.
     */
    void justOnlyShowOtherAp()
    {
        // The scanned part is emptied, while saved APs from an earlier successful scan are kept;
        // with none loaded yet an empty list stands in, so the adapter never receives null.
        ap3_scanList = new ArrayList<AP3>();
        if (ap2_saveList == null)
            ap2_saveList = new ArrayList<AP2>();
        showApListDialog();
    }
    
    /**
     * Builds the detail dialog for the row at position. Only an entry of type OTHER_AP fills and
     * shows it, with SSID and password inputs; for any other type the Dialog is created but not
     * shown.
     */
    private void showDialogButton(final int position)
    {
    
        Locale curLocale = Locale.getDefault();
        String curLange = curLocale.getLanguage();
    
        dialog = new Dialog(this);
        
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        
        
        String str_AppName = mSmartphoneApplication.getAppName();
        
        String text = String.format(getString(R.string.ID_AskExitNoteWiFiSetup), str_AppName);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    
        // only the "other network" entry opens the add-network dialog
        if (mCloudAPList.get(position).getType().equals(Constants.CLOUD_AP_TYPE.OTHER_AP)) {
            dialog.setContentView(R.layout.item_message_dialog_addnetwork);
            
            add_network_ssid = (EditText)dialog.findViewById(R.id.item_login_dialog_ssid_input);
            add_network_password = (EditText)dialog.findViewById(R.id.item_login_dialog_password_input_addnetwork);
            // The width is 300 dp and the vertical offset 20 dp, converted to pixels through
            // DataUtil.dip2px for the current screen density.
            lp.width = (int) DataUtil.dip2px(APProfileSettingActivityResult.this, 300);
            lp.y = (int) DataUtil.dip2px(APProfileSettingActivityResult.this, 20);
            dialogWindow.setAttributes(lp);
        
            dialog.show();
                

            TextView mtitle = (TextView) dialog.findViewById(R.id.item_message_dialog_title);
            TextView mtext = (TextView) dialog.findViewById(R.id.item_message_dialog_text);
            
            final EditText mpassword = (EditText)dialog.findViewById(R.id.item_login_dialog_password_input);
            
            
            // The title is the label string when the entry's SSID equals that label, and the
            // entry's SSID otherwise.
            if (mCloudAPList.get(position).getSSID().equals(getString(R.string.ID_Other))) {
                mtitle.setText(getString(R.string.ID_Other));
            } else {
                mtitle.setText(mCloudAPList.get(position).getSSID());
            }
            
            
            Button central_btn = (Button) dialog.findViewById(R.id.item_message_dialog_central);
            Button cancel_btn = (Button) dialog.findViewById(R.id.item_message_dialog_cancel);
            
            final Button ok_btn = (Button) dialog.findViewById(R.id.item_message_dialog_ok);
            
            // While a visible password field is empty, OK is disabled; the watcher re-checks the
            // length on every edit and toggles the button.
            if(mpassword != null && mpassword.getVisibility() == View.VISIBLE)
            {
                if (mpassword.getText().toString().length() == 0 ){
                    ok_btn.setEnabled(false);
                }
                
                mpassword.addTextChangedListener(new TextWatcher() {
                    
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        
                            if(mpassword.getText().toString().length() == 0)
                            {

                                    ok_btn.setEnabled(false);
            
                            }
                            else
                            {
                                    ok_btn.setEnabled(true);
            
                            }   
                    }
                    
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }
                    
                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });
                
                mpassword.setOnFocusChangeListener(new OnFocusChangeListener() {
                    
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus == true) {
                            // Once the field gains focus, the dialog keeps the soft keyboard
                            // visible.
                            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                        }                
                    }
                });

            }
            
            // The same length check on the SSID input: OK stays disabled until a network name has
            // been typed.
            if(add_network_ssid != null && add_network_ssid.getVisibility() == View.VISIBLE)
            {
                if (add_network_ssid.getText().toString().length() == 0 ){
                    ok_btn.setEnabled(false);
                }
                
                add_network_ssid.addTextChangedListener(new TextWatcher() {
                    
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        
                            if(add_network_ssid.getText().toString().length() == 0)
                            {

                                    ok_btn.setEnabled(false);
            
                            }
                            else
                            {
                                    ok_btn.setEnabled(true);
            
                            }   
                    }
                    
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }
                    
                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });
                
                add_network_ssid.setOnFocusChangeListener(new OnFocusChangeListener() {
                    
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus == true) {
                            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                        }                
                    }
                });

            }
            
            
            
            cancel_btn.setText(getString(R.string.ID_Cancel));
            central_btn.setText(getString(R.string.ID_Forget));
            ok_btn.setText(getString(R.string.ID_OK));
           
            cancel_btn.setVisibility(View.VISIBLE);
            
            
            // Button set by entry state: an ACTIVE entry shows Cancel and Forget; a SAVED or
            // SCANNED_SAVED or starred entry shows OK, Forget and Cancel; any other entry shows OK
            // and Cancel.
            if (mCloudAPList.get(position).getActiveState().equals(Constants.CLOUD_AP_ACTIVE_STATE.ACTIVE)) {
                ok_btn.setVisibility(View.GONE);
                central_btn.setVisibility(View.VISIBLE);
                
            }
            else if (mCloudAPList.get(position).getState().equals(Constants.CLOUD_AP_STATE.SAVED)
                    || mCloudAPList.get(position).getState().equals(Constants.CLOUD_AP_STATE.SCANNED_SAVED)
                    || mCloudAPList.get(position).getStar() ){
                    
                ok_btn.setVisibility(View.VISIBLE);
                central_btn.setVisibility(View.VISIBLE);
            
            }else{
                ok_btn.setVisibility(View.VISIBLE);
                central_btn.setVisibility(View.GONE);
                
            }
            
        
        
            // Cancel closes the dialog and puts the form back to its empty prompt text and colour,
            // undoing the values the item pick copied in.
            cancel_btn.setOnClickListener(new OnClickListener() {
        
                @Override
                public void onClick(View v) {
        
                    dialog.cancel();
                    
                    cloudap_et.setTextColor(getResources().getColor(R.color.ap_add_cloudap));
                    cloudap_et.setText(getResources().getString(R.string.ID_Click2AddCloudAP));
                    ap_password_et.setText("AP Password");
                }
            });
            
            // Forget only closes the dialog.
            central_btn.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    
                    dialog.cancel();
                }
            });
            
            // For an OTHER_AP entry, OK copies the typed SSID and password into the form; in every
            // case it then closes the dialog and refreshes the adapter from mCloudAPList.
            ok_btn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    
                    if(mCloudAPList.get(position).getType().equals(Constants.CLOUD_AP_TYPE.OTHER_AP))
                    {
                        String ssid = add_network_ssid.getText().toString();
                        String pass = add_network_password.getText().toString();
                        
                        cloudap_et.setTextColor(getResources().getColor(R.color.ap_connected));
                        cloudap_et.setText(ssid);
                        ap_password_et.setText(pass);
                    }
                    
                    dialog.dismiss();
                    
                    Log.i(TAG, "ok_btn listener, mCloudAPList: " + mCloudAPList);                
                    
                mCloudAPAdapter.setCloudAPList(mCloudAPList);
                mCloudAPAdapter.notifyDataSetChanged();
                }
            
        
            });
            // Back is consumed, so only the dialog's buttons can close it.
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
        
                @Override
                public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent arg2) {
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
     * Builds the XML CloudSetting text: an optional site block, a block holding the typed email
     * and fixed values, then an APList with the form's AP first and marked cloud-active. It runs
     * inside the save task's background step and reads apModeInfo, ap3_scanList and the form
     * fields.
     */
    String save2CameraDirectModeCloudsetting() {
        StringBuilder sb = new StringBuilder();
        // That site block is written only when apModeInfo's site list contains a site with that
        // name.
        Site baiduSite = getSiteforName("Baidu");
        sb.append("<CloudSetting>");
        if (baiduSite != null) {
            sb.append("<Baidu>");
            sb.append(CecString.makeXmlElement("USERNAME", baiduSite.getUsername()));
            sb.append(CecString.makeXmlElement("ACCESS_TOKEN", baiduSite.getAccessToken()));
            sb.append(CecString.makeXmlElement("REFRESH_TOKEN", "REFRESH_TOKEN"));
            sb.append(CecString.makeXmlElement("CVR_ACTIVE", baiduSite.getCvr_active()));
            sb.append("</Baidu>");
        }
        sb.append("<Chicony>");
        sb.append(CecString.makeXmlElement("NEW", "0"));
        sb.append(CecString.makeXmlElement("EMAIL", email_et.getText().toString()));
        sb.append(CecString.makeXmlElement("STATUS", "0"));
        sb.append(CecString.makeXmlElement("USERNAME", "user1"));
        sb.append(CecString.makeXmlElement("PASSWORD", "pas1"));
        sb.append(CecString.makeXmlElement("ACTIVE", "1"));
        sb.append("</Chicony>");

        // The camera's own AP list is reordered in place below, so apModeInfo reflects the new
        // order afterwards.
        List<AP2> apList = apModeInfo.getAPList();
        Log.i(TAG, "APProfileSettingActivityResult save2CameraDirectModeCloudsetting apList:" + apList);
        
        // New entry built from the form; its cipher comes from the camera's scan when the SSID is
        // found there.
        AP2 ap = new AP2();
        int check_index = -1;

        ap.setSSID(cloudap_et.getText().toString());
        ap.setPassword(ap_password_et.getText().toString());
        
        Log.i(TAG, "APProfileSettingActivityResult save2CameraDirectModeCloudsetting ap3_scanList:" + ap3_scanList);
        
        int index = -1;
        if (ap3_scanList != null)
        {
            for(int i=0;i<ap3_scanList.size();i++)
            {
                if(ap3_scanList.get(i).getSSID().equals(ap.getSSID()))
                {
                    // A cipher of "UNKNOWN" is stored as an empty string; index 0 records that the
                    // scan supplied the cipher.
                    if (ap3_scanList.get(i).getCipher().equals("UNKNOWN"))
                    {
                        
                        ap.setCipher("");
                    }else
                    {
                        ap.setCipher(ap3_scanList.get(i).getCipher());
                    }
                    index = 0;
                    break;
                }
            }
        }

        ap.setCloudActive("1");
        
        
        // If the SSID is already in the camera's list, that entry is replaced by the new one at
        // the front, and its cipher is used only when the scan had none. Picking B in [A, B, C]
        // gives [B', A, C]; an SSID that is not listed is simply put first, so X gives [X, A, B,
        // C].
        for(int j=0;j<apList.size();j++)
        {
            
            if(cloudap_et.getText().toString().equals(apList.get(j).getSSID()))
            {
                check_index = 0;
                
                if(index == -1)
                {
                    if (apList.get(j).getCipher().equals("UNKNOWN"))
                    {
                        
                        ap.setCipher("");
                    }else
                    {
                        ap.setCipher(apList.get(j).getCipher());
                    }
                }
                
                apList.remove(j);
                apList.add(0, ap);
                
                Log.d(TAG, "APProfileSettingActivityResult save2CameraDirectModeCloudsetting New apList:" + apList);
                
                break;
            }
                
        }
        if(check_index == -1)
        {
            apList.add(0, ap);
        }
        
        sb.append("<APList>\n");
        sb.append(CecString.makeXmlElement("STATUS", "0"));
        int numAP = 0;
        // The count written is the smaller of the list size and MAX_CLOUD_AP_LIST_SIZE, so entries
        // beyond 20 are dropped from the end.
        if (apList.size() < MAX_CLOUD_AP_LIST_SIZE){
            numAP = apList.size();
        }else{
            numAP = MAX_CLOUD_AP_LIST_SIZE;
        }
        
        for (int i = 0; i < numAP; i++) {
            sb.append("<AP>\n");
            sb.append(CecString.makeXmlElement("SSID", apList.get(i).getSSID()));
            sb.append(CecString.makeXmlElement("PASSWORD", apList.get(i).getPassword()));
            // The "UNKNOWN" cipher is written as an empty element, the same rule applied above.
            if (apList.get(i).getCipher().equals("UNKNOWN")){
                sb.append(CecString.makeXmlElement("CIPHER", ""));
            }else{
                sb.append(CecString.makeXmlElement("CIPHER", apList.get(i).getCipher()));
            }
            
            // The entry flagged CloudACTIVE 1 is chosen by matching SSID against the form, not by
            // position.
            if(cloudap_et.getText().toString().equals(apList.get(i).getSSID()))
            {
                sb.append(CecString.makeXmlElement("CloudACTIVE", "1"));
            }else
            {
                sb.append(CecString.makeXmlElement("CloudACTIVE", "0"));
            }
            
            sb.append("</AP>\n");
        }
        sb.append("</APList>\n</CloudSetting>");
        String strXML_sb = sb.toString();
        Log.i(TAG, "APProfileSettingActivityResult save2CameraDirectModeCloudsetting length:" + strXML_sb.length());
        return strXML_sb;
    }

    
    
    /**
     * Linear search over apModeInfo's sites; the last site with a matching name wins, and null
     * comes back when none matches.
     */
    private Site getSiteforName(String siteName) {
        Site chiconySite = null;
        for (Site site : apModeInfo.getSiteList()) {
            if (site.getSite_name().equals(siteName)) {
                chiconySite = site;
            }
        }
        return chiconySite;
    }

    private SmartPhoneAsyncTask<Void, Void, APModeInfo2> mGetCloudModeSettingTask;
    private SmartPhoneAsyncTask<Void, Void, APModeInfo2> mGetAllSetupSettingTask;
    private CameraService mCameraService;
    private static final String TAG = "ModaLog";
    private int Aptotalnum = 0;
    private Camera mCamera;
    /**
     * Loads the camera's AP-mode setting into apModeInfo on a worker thread. On success it puts
     * one site's email into email_et and the SSID and password of the first AP whose CloudActive
     * is "1" into the form.
     */
    private void getCameraAllSetupSetting() {

        mGetAllSetupSettingTask = new SmartPhoneAsyncTask<Void, Void, APModeInfo2>(this, true) {
            @Override
            protected APModeInfo2  doInBackground(Void params) throws ConnectionException, ResponseException,
                    InvalidNetworkException {
                
                apModeInfo = mCameraService.getAPModeSetting2();
                
                
                Log.d(TAG, "APProfileSettingActivityResult getCameraAllSetupSetting apModeInfo:" + apModeInfo);
                return apModeInfo;
            }

            @Override
            protected boolean handleException(Exception ex) {
                return super.handleException(ex);
            }

            @Override
            protected void onFinishHandle() {
                super.onFinishHandle();
            }

            @Override
            protected void doOnSuccess(APModeInfo2 result) {
                Log.d(TAG, "APProfileSettingActivityResult getCameraAllSetupSetting doOnSuccess result:" + result);
                if (result != null) {
                    /**
                     * Show the camera's cloud email and its active cloud AP
                     */
                    
                    Site chiconySite = getSiteforName("Chicony");
                    
                    if (chiconySite != null) {
                        email_et.setText(chiconySite.getEmail());
                    }
                    

                    // Stops at the first active AP, so if several are flagged, the earliest in the
                    // list is the one shown.
                    List<AP2> apList = result.getAPList();
                    for (int i = 0; i < apList.size(); i++) {
                        AP2 ap = apList.get(i);
                        if (ap.getCloudActive().equals("1")) {
                            cloudap_et.setText(ap.getSSID());
                            cloudap_et.setTextColor(Color.BLACK);
                            ap_password_et.setText(ap.getPassword());
                            break;
                            
                        }
                    }
                }
            }
        };
        mGetAllSetupSettingTask.execute();

    }

    private BaseResponse mBaseResponse;
    private SmartPhoneAsyncTask<Void, Void, BaseResponse> mSetCameraSetupTask;

    private SmartphoneApplication mSmartphoneApplication;

    /**
     * Sends the XML from save2CameraDirectModeCloudsetting. When the camera answers OK, it then
     * sends the GOCLOUD remote-control action. The background step returns the setAPModeSetting2
     * reply either way, and doOnSuccess moves on to the wait screen only when that reply is OK.
     */
    private void callSetCameraSetupB30Api() {

        mSetCameraSetupTask = new SmartPhoneAsyncTask<Void, Void, BaseResponse>(this, true) {
            @Override
            protected BaseResponse  doInBackground(Void params) throws ConnectionException, ResponseException,
                    InvalidNetworkException {
                String strXML = save2CameraDirectModeCloudsetting();
                Log.d(TAG,"APProfileSettingActivityResult : callSetCameraSetupB30Api length:" + strXML.length());
                
                mBaseResponse0 = mCameraService.setAPModeSetting2(strXML);

                if (mBaseResponse0.getResultStatus().equals("OK")) {

                    // GOCLOUD is sent twice; only the second call is inside the try, so a
                    // ConnectionException from the first goes on to handleException.
                    mBaseResponse = mCameraService.remoteControl(Constants.RemoteControlAction.GOCLOUD);
                    try 
                    {
                    mBaseResponse = mCameraService.remoteControl(Constants.RemoteControlAction.GOCLOUD);
                    } catch (ConnectionException e) {
            
                        e.printStackTrace();
                        
                        ConnectionException ce = e;

                        Log.i(TAG, "APProfileSettingActivity doInBackground handleException, ce status code: " + ce.getStatusCode());
                        // For HTTP 500 or 404 the phone is reconnected to cloudap using the cipher
                        // from the phone's scan snapshot, and the worker thread then sleeps 5 *
                        // 1000 ms before returning.
                        if(ce.getStatusCode() == 500 || ce.getStatusCode() == 404)
                        {

                            if(checkWifiCipherType(cloudap) == WifiCipherType.WIFICIPHER_WEP)
                            {
                                wifi.Connect(
                                        APProfileSettingActivityResult.this,
                                        cloudap, 
                                        apPassword, 
                                        checkWifiCipherType(cloudap));
                            }else{
                                wifi.Connect(APProfileSettingActivityResult.this,
                                        cloudap, 
                                        apPassword, 
                                        checkWifiCipherType(cloudap));
                            }
                            
                            try {
                                Thread.sleep(5 * 1000);
                            } catch (InterruptedException e1) {
                                e1.printStackTrace();
                            }
                            
                            
                        
                        }
                    }
                    
                    return mBaseResponse0;
                    
                }else{
                    Log.i(TAG, "APProfileSettingActivityResult callSetCameraSetupB30Api: return mBaseResponse0" + mBaseResponse0);
                    return mBaseResponse0;
                }
                
            }

            @Override
            protected void doOnSuccess(BaseResponse result) {
                Log.d(TAG,
                        "APProfileSettingActivityResult : callSetCameraSetupB30Api doOnSuccess:"
                                + result);
                // An OK reply shows the saved toast and leaves for the wait screen; any other
                // status only shows the failure toast.
                if (result.getResultStatus().equals("OK")) {
                    MyToast.makeText(APProfileSettingActivityResult.this, getString(R.string.ID_SaveOK), Toast.LENGTH_LONG).show();
                    toWaitResponseHandle();

                } else {
                    MyToast.makeText(APProfileSettingActivityResult.this, getString(R.string.ID_SaveNG), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            protected boolean handleException(Exception ex) {
                boolean handled = false;
                

                Log.e(TAG, "APProfileSettingActivity : callSetCameraSetupB30Api handleException ex:" + ex);

                if (ex instanceof ConnectionException) {
                    ConnectionException ce = (ConnectionException) ex;

                    Log.i(TAG, "APProfileSettingActivity.handleException, ce status code: " + ce.getStatusCode());
                    // A 500 or 404 is treated as saved: Wi-Fi is switched off, the saved toast is
                    // shown, the wait screen is opened, and the phone rejoins cloudap, through the
                    // WEP-specific call when the snapshot shows WEP. It returns before the base
                    // class handling.
                    if (ce.getStatusCode() == 500 || ce.getStatusCode() == 404) {
                        wifiManager.setWifiEnabled(false);
                        MyToast.makeText(APProfileSettingActivityResult.this, getString(R.string.ID_SaveOK), Toast.LENGTH_LONG).show();

                        toWaitResponseHandle();
                        if(checkWifiCipherType(cloudap) == WifiCipherType.WIFICIPHER_WEP)
                        {
                            wifi.Connect4Wep(APProfileSettingActivityResult.this, 
                                    cloudap, 
                                    apPassword, 
                                    WifiCipherType.WIFICIPHER_WEP);
                        }else{
                            wifi.Connect(APProfileSettingActivityResult.this, 
                                    cloudap, 
                                    apPassword, 
                                    checkWifiCipherType(cloudap));
                        }
                        
                        return handled;
                    }

                } else {
                    // For errors other than ConnectionException, the toast depends on the status
                    // of the earlier setAPModeSetting2 reply.
                    if (mBaseResponse0.getResultStatus().equals("OK")) {
                        MyToast.makeText(APProfileSettingActivityResult.this, getString(R.string.ID_SaveOK), Toast.LENGTH_LONG).show();

                    } else {
                        MyToast.makeText(APProfileSettingActivityResult.this, getString(R.string.ID_SaveNG), Toast.LENGTH_LONG).show();

                    }

                }
                handled = super.handleException(ex);
                return handled;
            }
        };
        mSetCameraSetupTask.execute();
    }

    /**
     * Only id 2 schedules anything. Each tick runs on the Timer's thread and merely posts message
     * 2, leaving the network work to be started from the handler.
     */
    private void setTimerTask(int sid, int delayTime, int periodTime) {
        if (sid == 2) {
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Message message = new Message();
                    message.what = 2;
                    handler.sendMessage(message);
                }
            }, delayTime, periodTime);

        }
    }

    private void setCameraView() {

        // Built in onResume on the main thread, so the status tasks it starts are launched from
        // that thread.
        handler = new Handler() {// handles the messages sent by the timer task
            public void handleMessage(Message msg) {

                super.handleMessage(msg);
                int msgId = msg.what;
                switch (msgId) {
                    case 2:
                        // A new task on every tick; the constructor's loadCameraStatu check
                        // cancels it when the previous poll has not finished.
                        mCameraStatusTask = new GetCameraStatus(APProfileSettingActivityResult.this);
                        mCameraStatusTask.execute();

                        break;
                    default:
                        break;

                }
            }
        };
    }
    
    
    /**
     * The header's back button returns to the preview wizard screen and finishes this one.
     */
    public void toPreviousActivityHandle() {
        Intent in = new Intent();
        in.setClass(APProfileSettingActivityResult.this, Preview8ActivityWizard.class);
        startActivity(in);
        finish();
    }
    
    /**
     * Goes on to the camera list wizard screen, tagged with a FROM extra naming this screen, and
     * finishes this one.
     */
    public void toWaitResponseHandle() {
        Intent in = new Intent();
        in.putExtra("FROM", "APProfileSettingActivityResult.java");
        in.setClass(APProfileSettingActivityResult.this, CameraCloudNScanListActivityWizard.class);
        startActivity(in);
        finish();
    }
    
    /**
     * Validates the form before a save. With bGoCloud set: an unchosen AP, an empty email or one
     * without '@' (for example "ab"), or an empty password each show a toast and give false.
     * Without it: an unchosen AP passes at once, while a chosen AP still needs a valid email and a
     * password.
     */
    boolean checkCloudInfoSufficientOrNot(boolean bGoCloud)
    {
        boolean sufficient = false;
        
        
        int pos_email_et = email_et.getText().toString().indexOf("@");
        
        Log.d(TAG, "APProfileSettingActivityResult: checkCloudInfoSufficientOrNot bGoCloud:" + bGoCloud + ",cloudap_et:" + cloudap_et.toString());
        
        if(bGoCloud)
        {
                if(cloudap_et.getText().toString().equals(getString(R.string.ID_Click2AddCloudAP)))
                {
                    MyToast.makeText(this, getString(R.string.ID_SelectCloudAP), Toast.LENGTH_LONG).show();
                }
            else 
                if(email_et.getText().toString().equals("") || pos_email_et == -1 ) 
            {
                    
                    MyToast.makeText(this, getString(R.string.ID_AskEmail), Toast.LENGTH_LONG).show();
            }
            else
            {
                    if(ap_password_et.getText().toString().equals(""))
                    {
                        MyToast.makeText(this, getString(R.string.ID_AskPassword), Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        sufficient = true;
                    }
            }
        }
        else
        {
            if(cloudap_et.getText().toString().equals(getString(R.string.ID_Click2AddCloudAP)))
            {
                sufficient = true;
            }
            else
            {
                if(email_et.getText().toString().equals("") || pos_email_et == -1 ) 
                {
                   
                    MyToast.makeText(this, getString(R.string.ID_AskEmail), Toast.LENGTH_LONG).show();
                }
                else
                {
                     if(ap_password_et.getText().toString().equals(""))
                     {
                         MyToast.makeText(this, getString(R.string.ID_AskPassword), Toast.LENGTH_LONG).show();
                     }
                     else
                     {
                         sufficient = true;
                     }
                }
            }
        }
        
        return sufficient;
    }
    
    /**
     * The first phone scan result with exactly this SSID decides the type: WEP is tested before
     * WPA, and a capabilities string such as "[WPA2-PSK-CCMP][ESS]" contains "WPA", so it comes
     * back as WIFICIPHER_WPA. An SSID absent from the snapshot gives WIFICIPHER_NOPASS.
     */
    public WifiCipherType checkWifiCipherType(String ssid)  {

        for (int i = 0; i < scanResult.size(); i++) {
            
            if(ssid.equals(scanResult.get(i).SSID))
            {
                Log.d(TAG, "APProfileSettingActivity : checkWifiCipherType ssid:" + ssid + ",scanResult.get(" + i + ").SSID:" + scanResult.get(i).SSID);
                if(scanResult.get(i).capabilities.contains("WEP"))
                {
                    Log.d(TAG, "APProfileSettingActivity : checkWifiCipherType return WifiCipherType.WIFICIPHER_WEP");
                    return WifiCipherType.WIFICIPHER_WEP;
                }else if(scanResult.get(i).capabilities.contains("WPA"))
                {
                    Log.d(TAG, "APProfileSettingActivity : checkWifiCipherType return WifiCipherType.WIFICIPHER_WPA");
                    return WifiCipherType.WIFICIPHER_WPA;
                }else if(scanResult.get(i).capabilities.contains("WPA2"))
                {
                    Log.d(TAG, "APProfileSettingActivity : checkWifiCipherType return WifiCipherType.WIFICIPHER_WPA2");
                    return WifiCipherType.WIFICIPHER_WPA;
                }else
                {
                    Log.d(TAG, "APProfileSettingActivity : checkWifiCipherType return WifiCipherType.WIFICIPHER_NOPASS");
                    return WifiCipherType.WIFICIPHER_NOPASS;
                }
            }
        }
        
        Log.d(TAG, "APProfileSettingActivity : checkWifiCipherType return WifiCipherType.WIFICIPHER_NOPASS");
        return WifiCipherType.WIFICIPHER_NOPASS;
    }
   
    /**
     * Does nothing when no view has focus, because the window token is taken from the focused
     * view.
     */
    public static void hideSoftKeyboard(Activity activity)
    {
        if(activity.getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }
    
    /**
     * Walks the view tree recursively; the touch listener returns false so each view still handles
     * its own touch after the keyboard is hidden.
     */
    public void setupUIforHideKeyboard(View view) {
        //Set up touch listener for non-text box views to hide keyboard. 
        if(!(view instanceof EditText)) {
            view.setOnTouchListener(new OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard(APProfileSettingActivityResult.this);
                    return false;
                }
            });
        }
        
        if(view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupUIforHideKeyboard(innerView);
            }
        }
    }
    
    /**
     * Climbs getParent until it reaches null, returning the top of the hierarchy that contains
     * child.
     */
    private View getOldestParent(View child) {
        View temp = child;
        while( temp.getParent() != null ) {
            temp = (View) temp.getParent();
        }
        return temp;
    }
    
    /**
     * Opens the camera list screen, tagged with the same FROM extra, and finishes this one.
     */
    public void toHomeActivityHandle() {
        Intent in = new Intent();
        in.putExtra("FROM", "APProfileSettingActivityResult.java");
        in.setClass(APProfileSettingActivityResult.this, CameraCloudNScanListActivity.class);
        startActivity(in);
        finish();
    }
    
    /**
     * The target of the form's OK button: the scan-list wizard screen.
     */
    public void toWifiApScanListActivityHandle() {
        Intent in = new Intent();
        in.putExtra("FROM", "APProfileSettingActivityResult.java");
        in.setClass(this, ScanApListActivityWizard.class);
        startActivity(in);
        finish();
    }
    
    /**
     * Confirmation dialog 280 dp wide that cannot be cancelled and swallows Back; Cancel closes it
     * and OK starts the camera logout.
     */
    private void exitHandle() {

        dialog = new Dialog(this);
        
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        
        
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
        
            cancel_btn.setOnClickListener(new OnClickListener() {
        
                @Override
                public void onClick(View v) {
        
                    dialog.cancel();
                }
            });
            ok_btn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
        
                    goLogoutCamera();
                }
            });
        
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
        
                @Override
                public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent arg2) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    } else {
                        return false;
                    }
                }
        
            });
        
    }
    /**
     * Sends the LOGOUT action. An error, or an OK reply, runs the same teardown: application
     * logout, reset of the HTTP counter, service stop, socket close, finish, return to the
     * original AP in DIRECT mode, launcher start and System.exit(0). A reply that is not OK only
     * closes the dialog.
     */
    public void goLogoutCamera() {

            mLogoutCameraTask = new SmartPhoneAsyncTask<Void, Void, Object>(this, false, false) {
                @Override
                protected Object doInBackground(Void params) throws ConnectionException, ResponseException, InvalidNetworkException {
                    mBaseResponse = mCameraService.remoteControl(Constants.RemoteControlAction.LOGOUT, "");

                    return mBaseResponse;
                }
    
                protected boolean handleException(Exception ex) {
                    mSmartphoneApplication.logout();
                    mCameraService.resetHttpCount();
                    mSmartphoneApplication.stopBackgroundService();
                    mCameraService.closeDatagramSocket();
                    finish();
                    // Only in DIRECT mode does the teardown reconnect the phone to its original
                    // access point.
                    if (mSmartphoneApplication.getCurrentMode().equals("DIRECT")) {
                       CameraCloudNScanListActivity.exitConnectOrigAP();
                    }
                    Intent startMain = new Intent(Intent.ACTION_MAIN);
                    startMain.addCategory(Intent.CATEGORY_HOME);
                    startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(startMain);
                    System.exit(0);
                    return super.handleException(ex);
                }
    
                protected void doOnSuccess(Object object) {
                    dialog.cancel();
                    BaseResponse mResponse = (BaseResponse) object;
                    // The teardown on success runs only for an OK status; any other status leaves
                    // the app running with the dialog closed.
                    if (mResponse.getResultStatus().equals("OK")) {
                        mSmartphoneApplication.logout();
                        mCameraService.resetHttpCount();
                        mSmartphoneApplication.stopBackgroundService();
                        mCameraService.closeDatagramSocket();
                        finish();
                        if (mSmartphoneApplication.getCurrentMode().equals("DIRECT")) {
                           CameraCloudNScanListActivity.exitConnectOrigAP();
                        }
                        Intent startMain = new Intent(Intent.ACTION_MAIN);
                        startMain.addCategory(Intent.CATEGORY_HOME);
                        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(startMain);
                        System.exit(0);
                    }
                }
    
            };
            mLogoutCameraTask.execute();
    }

    private SmartPhoneAsyncTask<Void, Void, Object> mLogoutCameraTask;
    

}
