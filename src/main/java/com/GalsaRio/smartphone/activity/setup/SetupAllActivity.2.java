package com.GalsaRio.smartphone.activity.setup;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import com.GalsaRio.smartphone.SmartphoneApplication;
import com.GalsaRio.smartphone.activity.PhoneMainActivity;
import com.GalsaRio.smartphone.activity.SmartphoneActivity;
import com.Jalvotro.smartphone.pojo.Camera;
import com.Jalvotro.smartphone.service.CameraService;
import com.Jalvotro.smartphone.util.CountryCode;
import com.Jalvotro.smartphone.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

import org.json.JSONArray;

public class SetupAllActivity extends SmartphoneActivity
{

    private CameraService mCameraService;
    private List<Camera> mCameraList;
    private Camera mCamera;
    private WifiInfo wifiInfo;
    private PhoneMainActivity mPhoneMainActivity;
    private static WifiManager wifiManager;
    private SmartphoneApplication mSmartphoneApplication;
    private WifiReceiver receiverWifi;
    private Timer timer;

    private int cntGetCameraStatusFail = 0;
    private JSONArray jsonArray;
    private boolean getSetup;

    private String mPowerFrequencyInMobileLocale;
    private boolean bDegreeC;
    private boolean loadCameraStatu;
    private boolean loadCameraStatu4in1;
    private boolean canChangeTabFlag;
    private BroadcastReceiver ChangeTabReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        mPhoneMainActivity = getPhoneMainActivity();

        mSmartphoneApplication = (SmartphoneApplication)getApplication();
        mCameraService = mSmartphoneApplication.getCameraService();
        wifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
        wifiInfo = wifiManager.getConnectionInfo();
        setUpView();
    }

    private Runnable mMyCanChangeTabRunnable;

    @Override
    protected void onResume()
    {
        super.onResume();
        // The flag starts false on every resume; the runnable posted 2500 ms later is the only
        // step here that can act on it.
        canChangeTabFlag = false;
        String country = Locale.getDefault().getCountry();
        CountryCode cc = CountryCode.getCountryCodeA2(country);
        // A country missing from CountryCode falls back to 50HZ; otherwise the country's power
        // frequency gets the suffix, e.g. 60 becomes "60HZ".
        if (cc == null)
            mPowerFrequencyInMobileLocale = "50HZ";
        else
            mPowerFrequencyInMobileLocale = cc.getCountryPF() + "HZ";
        Log.i("ModaLog", "SetupAllActivity onResume, country:" + country
                + ", cc:" + cc + ", PF:" + mPowerFrequencyInMobileLocale);
        mSmartphoneApplication = (SmartphoneApplication)getApplication();
        mCameraService = mSmartphoneApplication.getCameraService();
        mPhoneMainActivity = getPhoneMainActivity();
        bDegreeC = mSmartphoneApplication.getIsCameraUsingDegreeC();
        timer = new Timer();

        loadCameraStatu = true;
        loadCameraStatu4in1 = true;
        // Status flags and the failure count start over on every resume.
        cntGetCameraStatusFail = 0;

        IntentFilter intentFilter1;
        intentFilter1 = new IntentFilter("CHANGETABBROADCAST");
        // Both receivers are registered on every resume, and the Wi-Fi one is a new instance each
        // time, so each registration needs its own unregister.
        registerReceiver(ChangeTabReceiver, intentFilter1);

        // Package WifiListener
        receiverWifi = new WifiReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        registerReceiver(receiverWifi, intentFilter);

        mCamera = mSmartphoneApplication.getCamera();
        Log.d("ModaLog",
                "SetupAllActivity getQuadViewCameraList:"
                        + mSmartphoneApplication.getQuadViewCameraList());
        if (mSmartphoneApplication.getQuadViewCameraList() != null) // cameras
                                                                    // already
                                                                    // selected
                                                                    // on the
                                                                    // quad view:
                                                                    // copy that
                                                                    // list
        {
            if (mCameraList == null)
                mCameraList = new ArrayList<Camera>();
            List<Camera> oldList = new ArrayList<Camera>();
            // The list is refilled with the quad-view cameras, so adding or removing entries here
            // leaves the application's list unchanged, though the Camera objects are shared.
            mCameraList.clear();
            for (Camera tempList : mSmartphoneApplication
                    .getQuadViewCameraList())
            {
                mCameraList.add(tempList);
            }

        }
        else
        // read new camera list
        {
            mCameraList = mCameraService.getCameraList(false);
        }

        Log.i("ModaLog", "Debuglog: SetupAllActivity: mCameraList="
                + mCameraList);

        // Settings are fetched from the current camera only when getSetup is false, each time into
        // a fresh JSONArray.
        if (!getSetup)
        {
            jsonArray = new JSONArray();
            getCameraAllSetupSetting(mCamera.getIp(), mCamera.getPort());
        }
        // getSetup is cleared on every resume, so a set flag skips the settings fetch for one
        // resume only.
        getSetup = false;

        setCameraView();

        // The repeating tasks start only when at least one camera is listed; a null or empty list
        // gets the one-off call.
        if (mCameraList != null && mCameraList.size() > 0)
        {
            // periodic tasks 5 and 1
            setTimerTask(5, 0, 3000);
            setTimerTask(1, 0, 1000);
        }
        else
        // no camera in the list: run task 1 only once
        {
            setTimerTask(1);
        }
        Handler myHandler2 = new Handler();
        myHandler2.postDelayed(mMyCanChangeTabRunnable, 2500);
    }

    public static void hideSoftKeyboard(Activity activity)
    {
        // Does nothing when no view has focus, because the window token comes from the focused
        // view.
        if (activity.getCurrentFocus() != null)
        {
            InputMethodManager inputMethodManager = (InputMethodManager)activity
                    .getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(activity
                    .getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Walks the whole view tree and puts a keyboard-hiding touch listener on every view except
     * EditText, including the layout containers.
     */
    public void setupUIforHideKeyboard(View view)
    {
        // Set up touch listener for non-text box views to hide keyboard.
        if (view instanceof EditText)
        {

        }
        else
        {

            view.setOnTouchListener(new View.OnTouchListener()
            {

                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    hideSoftKeyboard(SetupAllActivity.this);
                    // Returning false leaves the touch unconsumed, so the view still handles it
                    // after the keyboard is hidden.
                    return false;
                }

            });
        }

        // If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++)
            {

                View innerView = ((ViewGroup)view).getChildAt(i);

                setupUIforHideKeyboard(innerView);
            }
        }
    }

    /**
     * Follows getParent() up to the root; a view without a parent is returned as is.
     */
    private View getOldestParent(View v)
    {
        View nextParent = v;

        while (nextParent.getParent() != null)
        {
            nextParent = (View)nextParent.getParent();
        }

        return nextParent;
    }

}
