package com.GalsaRio.smartphone.activity.cameraList;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;
import com.GalsaRio.smartphone.SmartphoneApplication;
import com.Jalvotro.smartphone.Adapter.CameraAPAdapter;
import com.Jalvotro.smartphone.Adapter.CameraAdapter;
import com.Jalvotro.smartphone.Adapter.CloudCameraAdapter;
import com.Jalvotro.smartphone.exception.ResponseException;
import com.Jalvotro.smartphone.pojo.Camera;
import com.Jalvotro.smartphone.pojo.CameraAP;
import com.Jalvotro.smartphone.pojo.CameraStatus;
import com.Jalvotro.smartphone.pojo.CloudCamera;
import com.Jalvotro.smartphone.rtsp.BusyRunnable;
import com.Jalvotro.smartphone.service.CameraService;
import com.Jalvotro.smartphone.util.CountryCode;
import com.Jalvotro.smartphone.util.ItemUtil;
import com.Jalvotro.smartphone.util.Log;
import com.Jalvotro.smartphone.util.SmartPhoneAsyncTask;
import com.Jalvotro.smartphone.util.SmartphoneUtil;
import com.chicony.jalvotro.libraries.CameraComm;
import com.google.android.gcm.GCMRegistrar;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

public class CameraCloudNScanListActivity extends Activity implements CameraComm.CameraCommEventListener, CameraComm.MessageLoggerListener {

    private PowerManager mPowerManager;
    /**
     * This is static, so it outlives a single activity instance and is shared across instances.
     */
    private static PowerManager.WakeLock wakeLock;    //set wake-lock to prevent CPU to freeze
    private Context mContext;
    private CameraAPAdapter mCameraAPAdapter;
    private CameraAdapter mCameraAdapter;
    private CloudCameraAdapter mCloudCameraAdapter;
    private List<Bitmap> mBitmapList;
    private List<CameraAP> mCameraAPList;
    private List<Camera> mCameraList;
    private List<CloudCamera> mCloudCameraList;
    private RelativeLayout cameraFinding_layout;
    private RelativeLayout cameraNotFound_layout;
    private boolean cancelCameraThum;
    private SmartPhoneAsyncTask<Void, Void, Void> mGetCameraIconTask;
    private SmartPhoneAsyncTask<Void, Void, Object> mLoginCameraTask;
    private SmartPhoneAsyncTask<Void, Void, Object> mAutoLoginCameraTask;
    private SmartPhoneAsyncTask<Void, Void, Void> mRefreshCloudCameraStatusTask;
    private SmartPhoneAsyncTask<Void, String, Void> mRefreshATCCloudCameraStatusTask;
    private SmartPhoneAsyncTask<Void, Void, Object> mATCCloudConnectTask;
    private SmartPhoneAsyncTask<Void, Void, Object> mATCCloudDeleteTask;
    private SmartPhoneAsyncTask<Void, Void, CameraStatus> mCheckCameraStatue;
    private SmartPhoneAsyncTask<Void, Void, Object> mCheckMobileCountryTask;
    private SmartPhoneAsyncTask<Void, Void, Void> mGotoPageViewTask;
    private static WifiManager wifiManager;
    private CameraService mCameraService;

    private WifiReceiver receiverWifi;

    private Dialog dialog;

    private Timer timerRefresh;
    public static long timeStartScan = 0;
    public static boolean bStopScan = false;
    private boolean bFirstGetDialogLocation = false;
    private boolean m_Scanning = false;

    private Thread statusThread = null;
    private BusyRunnable statusRunnable = null;
    private boolean bCheckCloudCameraStatus = true;
    private int iconCnt;
    private int WifiKeyErrorStatusCount = 0;
    private boolean isSearch;

    //Posts the delayed wake lock release after pausing
    private Handler myHandlerReleaseWakeLock = new Handler();

    private boolean isClickingRefresh = false;
    private boolean isScanByApp = false;

    private ToggleButton mCloudMode;
    private ToggleButton mDirectMode;
    private SmartphoneApplication mSmartphoneApplication;

    private String mPowerFrequencyInMobileLocale = null;
    private String countrySetting = null;
    private String countryTelephony = null;
    private String countrySim = null;
    private String countryGPS = null;
    private String countryNetwork = null;

    String GetMobileCountry() {
        String country = null;

        countrySetting = Locale.getDefault().getCountry();
        Log.d("ModaLog", "1. Locale get default country: " + countrySetting);

        TelephonyManager teleMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (teleMgr != null) {
            countryTelephony = teleMgr.getNetworkCountryIso();
            // For CDMA phones only the log text differs. The network country is stored and used
            // the same way either way.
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
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setCostAllowed(true);
        criteria.setPowerRequirement(Criteria.NO_REQUIREMENT);

        // With enabledOnly false, a provider can be returned even when it is disabled. It serves
        // only as a gate; the lookups below query the GPS and network providers directly.
        String bestProvider = lm.getBestProvider(criteria, false);
        if (bestProvider == null) {
            Log.d("ModaLog", "Best provider Not found");
        } else {
            List<Address> user = null;
            if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                Location location_gps = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (location_gps != null) {
                    Log.d("ModaLog", "   LctMgr GPS location: " + location_gps.getLatitude() + ", " + location_gps.getLongitude());

                    Geocoder geocoder = new Geocoder(this);
                    try {
                        // Only one address is requested, and only its country code is kept. Any
                        // geocoder failure is caught, and the next source is tried.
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

                    // Updates arrive asynchronously, so reading the last known location again
                    // right after this request may still give null. The listener only logs and
                    // stores no location.
                    lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, locationListener);
                    location_network = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }
                if (location_network != null) {
                    Log.d("ModaLog", "   LctMgr Network location: " + location_network.getLatitude() + ", " + location_network.getLongitude());
                    // Geocoding the network fix is skipped without an internet connection, and
                    // countryNetwork stays unchanged. The GPS branch above makes no such check.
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
        // The result prefers GPS, then network location, then the telephony network country. The
        // SIM and locale countries are only logged. These fields keep values from earlier calls,
        // so a country found once still wins if a later lookup finds nothing. Null means no source
        // gave a country.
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

    private String initLayout = "INIT";
    private boolean bReceiverRegistered = false;

    private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String newMessage = intent.getExtras().getString("message");
            Log.i("ModaLog", "mHandleMessageReceiver, onReceive, msg:" + newMessage);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // onActivityResult runs before onResume, so this value reaches the layout switch there. A
        // non-null application mode in onResume overrides it.
        if (requestCode == 100) {
            initLayout = "CLOUD";
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onResume() {
        super.onResume();
        Log.d("ModaLog", "CameraCloudNScanListActivity onResume, OS:" + Build.VERSION.RELEASE + ", isOSVerICSorHigher:" + SmartphoneUtil.isOSVerICSorHigher());

        setTimerTask(999, 100);
        bFirstGetDialogLocation = false;
        WifiKeyErrorStatusCount = 0;

        handleGCM();
        // Every list and its adapter are emptied on resume, so results from an earlier visit are
        // never shown next to a new scan.
        mCameraAPList.clear();
        mCameraAPAdapter.notifyDataSetChanged();
        mCloudCameraList.clear();
        mCloudCameraAdapter.notifyDataSetChanged();
        cancelCameraThum = false;
        isSearch = false;
        mCameraList.clear();
        mCameraService.clearCameraList();
        mCameraAdapter.notifyDataSetChanged();

        m_Scanning = true;
        mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // The wake lock is static and shared by every instance of this activity, so it is created
        // once and reused on later resumes.
        if (wakeLock == null) {    //reuse a previously created wakeLock
            wakeLock = mPowerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, this.getClass().getCanonicalName());
        }

        //		Register wifi Scan result receiver
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        // This registration must stay paired with the unregister in onPause. Unregistering a
        // receiver that is not registered throws IllegalArgumentException.
        registerReceiver(receiverWifi, intentFilter);

        //Start Scan
        if (wifiManager.isWifiEnabled()) {
            // bStopScan and timeStartScan are public static so other code can see the scan state.
            // They are reset only when Wi-Fi is enabled and a scan is actually started.
            bStopScan = false;
            timeStartScan = System.currentTimeMillis();
            wifiManager.startScan();
            // This marks that the next scan results come from this app's own startScan request.
            isScanByApp = true;
            setTimerTask(3, 20000);

            Log.i("ModaLog", "wifiManger isWifiEnabled: " + wifiManager.isWifiEnabled() + ", isScanByApp: " + isScanByApp);
        }

        iconCnt = 0;
        goRefreshATCCloudCameraStatus();
        isClickingRefresh = false;
        mSmartphoneApplication.saveFirmwareEventTrigger(true);

        Log.d("ModaLog", "CameraCloudNScanListActivity onResume mSmartphoneApplication.getCurrentMode():" + mSmartphoneApplication.getCurrentMode());
        // The mode stored in the application takes precedence over initLayout. "INIT" remains only
        // when no mode is stored and no result with request code 100 came back.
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

    @Override
    protected void onPause() {
        super.onPause();
        Log.i("ModaLog", "CameraCloudNScanListActivity onPause()");

        // The stop flag is set before the receiver goes away, so scan handling already in progress
        // sees it.
        bStopScan = true;    //Stop Scan
        unregisterReceiver(receiverWifi);    //Unregister receiverWifi

        mSmartphoneApplication.setFromCameraScanList2Preview(true);
        mSmartphoneApplication.setFirst2QuadView(true);
        mSmartphoneApplication.setQuadViewCameraList(null);

        bCheckCloudCameraStatus = false;
        if (timerRefresh != null) {
            timerRefresh.cancel();
            timerRefresh = null;
        }

        // The break flag ends the runnable's loop, and interrupt wakes it if it is sleeping or
        // blocked. statusRunnable must be non-null whenever statusThread is set.
        if (statusThread != null) {
            statusRunnable.setBreakThread(true);
            statusThread.interrupt();
            statusThread = null;
        }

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

        if (mRefreshATCCloudCameraStatusTask != null) {
            mRefreshATCCloudCameraStatusTask.cancel(true);
            mRefreshATCCloudCameraStatusTask = null;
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

        // Bitmaps are recycled here and the list is then cleared, so no recycled bitmap is drawn
        // or reused after pausing.
        for (int i = 0; i < mBitmapList.size(); ++i) {
            if (mBitmapList.get(i) != null && !mBitmapList.get(i).isRecycled()) {
                mBitmapList.get(i).recycle();
            }
        }
        mBitmapList.clear();
        mCameraService.clearCameraList();

        mCameraAPList.clear();
        mCameraAPAdapter.notifyDataSetChanged();

        // The wake lock is released one second after pausing rather than at once.
        myHandlerReleaseWakeLock.postDelayed(mReleaseWakeLockRunnable, 1000);

        // mHandleMessageReceiver is unregistered only when the flag says it was registered, which
        // avoids the exception for an unregistered receiver.
        if (bReceiverRegistered) {
            unregisterReceiver(mHandleMessageReceiver);
        }

        GCMRegistrar.onDestroy(mContext);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void callGotoPageView() {
        mGotoPageViewTask = new SmartPhoneAsyncTask<Void, Void, Void>(this, false) {

            @Override
            protected Void doInBackground(Void params) throws ConnectionException, ResponseException, InvalidNetworkException {
                try {
                    // cancel(true) in onPause interrupts this sleep. The exception is swallowed,
                    // so the method still returns normally.
                    Thread.sleep(6 * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                return params;
            }

            @Override
            protected void doOnSuccess(Void result) {
                // After the six-second wait, an empty camera list is only logged.
                if (mCameraList.size() == 0) {
                    Log.i("CameraCloudNScanListActivity", "mCameraList");
                }
            }
        };

        mGotoPageViewTask.execute(new Void[0]);
    }

    /**
     * This acts only in direct mode, and then also releases the wake lock because the scan ended
     * without a camera.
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
     * Unlike the direct-mode handler, this one leaves the wake lock held.
     */
    public void toNotFoundCloudCameraHandle() {
        if (mCloudMode.isChecked()) {
            cameraFinding_layout.setVisibility(View.GONE);
            cameraNotFound_layout.setVisibility(View.VISIBLE);
        }
    }

    //	Look up the power frequency for the phone's current country
    public void goCheckMobileCountry() {

        // GetMobileCountry runs in doInBackground because Geocoder lookups go over the network and
        // can block.
        mCheckMobileCountryTask = new SmartPhoneAsyncTask<Void, Void, Object>(CameraCloudNScanListActivity.this, false, false) {

            @Override
            protected Object doInBackground(final Void params) throws ConnectionException, ResponseException, InvalidNetworkException {
                String country = GetMobileCountry();
                CountryCode cc = null;
                // getNetworkCountryIso can give an empty string rather than null, and that empty
                // string wins the fallback in GetMobileCountry. This length check keeps it away
                // from the lookup.
                if (country != null && country.length() > 0) {
                    // TelephonyManager gives lower-case ISO codes, for example "us", while
                    // Geocoder gives "US". Upper-casing makes both forms match the same
                    // CountryCode entry.
                    cc = CountryCode.getCountryCodeA2(country.toUpperCase());    //transfer to upper case for get data
                    if (cc != null) {
                        // If getCountryPF() gives 60, the field becomes "60HZ". If no country or
                        // no CountryCode entry is found, the field keeps its previous value, which
                        // starts as null.
                        mPowerFrequencyInMobileLocale = cc.getCountryPF() + "HZ";
                    }
                }
                Log.d("ModaLog", "CameraCloudNScanListActivity onResume, country:" + country + ", cc:" + cc + ", PF:" + mPowerFrequencyInMobileLocale);
                // params is null here, so doOnSuccess always receives null.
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

}
