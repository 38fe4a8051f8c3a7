package com.GalsaRio.smartphone.activity.wizard;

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

public class CameraCloudNScanListActivityWizard extends Activity implements CameraComm.CameraCommEventListener, CameraComm.MessageLoggerListener {
	/**
	 * Static, so the lock is shared by all instances and outlives this one. It is created once in
	 * onResume and released by the delayed runnable posted in onPause.
	 */
	private static PowerManager.WakeLock wakeLock;
	private static WifiManager wifiManager;

	private Context mContext;
	private ToggleButton mDirectMode, mCloudMode;
	private RelativeLayout cameraNotFound_layout, cameraFinding_layout;
	private boolean cancelCameraThum;

	private List<Camera> mCameraList;
	private CameraAdapter mCameraAdapter;
	private List<Bitmap> mBitmapList;

	private List<CameraAP> mCameraAPList;
	private CameraAPAdapter mCameraAPAdapter;

	private List<CloudCamera> mCloudCameraList;
	private CloudCameraAdapter mCloudCameraAdapter;

	private CameraService mCameraService;

	private SmartPhoneAsyncTask<Void, Void, Object> mATCCloudConnectTask;
	private SmartPhoneAsyncTask<Void, Void, Object> mATCCloudDeleteTask;
	private SmartPhoneAsyncTask<Void, Void, Object> mAutoLoginCameraTask;
	private SmartPhoneAsyncTask<Void, Void, CameraStatus> mCheckCameraStatue;
	private SmartPhoneAsyncTask<Void, Void, Object> mCheckMobileCountryTask;
	private SmartPhoneAsyncTask<Void, Void, Void> mGetCameraIconTask;
	private SmartPhoneAsyncTask<Void, Void, Object> mLoginCameraTask;
	private SmartPhoneAsyncTask<Void, String, Void> mRefreshATCCloudCameraStatusTask;
	private SmartPhoneAsyncTask<Void, Void, Void> mRefreshCloudCameraStatusTask;

	private PowerManager mPowerManager;
	private WifiReceiver receiverWifi;

	private Timer timerRefresh;
	/**
	 * Static flags set on every resume and pause, readable without an instance.
	 */
	public static long timeStartScan = 0;
	public static boolean bStopScan = false;
	private boolean isSearch;
	private int iconCnt;

	private boolean bWizard2ConnectCloudCamera = false;
	private Timer timerWizardConnected;
	private Timer timerWizardConnect2ApProgress;
	private Timer timerWizardConnect2ServerProgress;
	private Dialog dialog;

	private Timer timerScanCameraAp;

	private boolean m_Scanning = false;
	private Thread statusThread = null;
	private BusyRunnable statusRunnable = null;
	private boolean bCheckCloudCameraStatus = true;
	private Handler myHandlerReleaseWakeLock = new Handler();

	private boolean isClickingRefresh = false;
	private boolean isScanByApp = false;
	private SmartphoneApplication mSmartphoneApplication;

	private String mPowerFrequencyInMobileLocale = null;
	private String countrySetting = null;
	private String countryTelephony = null;
	private String countrySim = null;
	private String countryGPS = null;
	private String countryNetwork = null;

	private String initLayout = "INIT"; //"INIT", "CLOUD", "DIRECT"

	private boolean bReceiverRegistered = false;

	// Detect the country that the user is in
	String GetMobileCountry() {
		String country = null;

		countrySetting = Locale.getDefault().getCountry();
		Log.d("ModaLog", "1. Locale get default country: "+countrySetting);

		TelephonyManager teleMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if(teleMgr!=null) {
			 countryTelephony = teleMgr.getNetworkCountryIso();
			// The network country is stored either way; a CDMA phone type is only flagged in the
			// log.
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

        // With enabledOnly false this can name a provider that is switched off. A null result
        // skips both geocoding branches, so only the telephony country is left to choose from.
        String bestProvider = lm.getBestProvider(criteria, false);
        if (bestProvider == null) {
        	Log.d("ModaLog", "Best provider Not found");
        }
        else {
	        if(lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
		        Location location_gps = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		        if(location_gps != null) {
		            Log.d("ModaLog", "   LctMgr GPS location: "+location_gps.getLatitude()+", "+location_gps.getLongitude());
				    Geocoder geocoder = new Geocoder(this);
		            List<Address> user = null;
		
		            try {
		                 // Any failure here is caught below, including a null result list, which
		                 // makes size() throw. countryGPS then keeps whatever value it had before.
		                 user = geocoder.getFromLocation(location_gps.getLatitude(), location_gps.getLongitude(), 1);
		                 if (user.size() > 0) {
		                	 double lat = (double) user.get(0).getLatitude();
		                	 double lng = (double) user.get(0).getLongitude();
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
					lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, locationListener);
					location_network = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		        }
		        if(location_network != null) {
		        	Log.d("ModaLog", "   LctMgr Network location: "+location_network.getLatitude()+", "+location_network.getLongitude());
			        // Unlike the GPS branch, reverse geocoding of the network fix is done only
			        // with a working connection.
			        if(checkInternetConnection()) {
					    Geocoder geocoder = new Geocoder(this);
			            List<Address> user = null;
			
			            try {
			                 user = geocoder.getFromLocation(location_network.getLatitude(), location_network.getLongitude(), 1);
			                 if (user.size() > 0) {
			                	 double lat = (double) user.get(0).getLatitude();
			                	 double lng = (double) user.get(0).getLongitude();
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

        // First non-null source wins; an empty string still counts as found and is filtered by the
        // caller.
        if(countryGPS != null)
    		country = countryGPS;
        else if(countryNetwork != null)
    		country = countryNetwork;
        else if(countryTelephony != null)
    		country = countryTelephony;
        
		Log.d("ModaLog", "Get country: ["+countryGPS+"], ["+countryNetwork+"], ["+countryTelephony+"]");
		
		
		return country;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// onActivityResult runs before onResume, so request code 100 makes the coming onResume
		// open the cloud layout.
		if (requestCode == 100) {
			initLayout = "CLOUD";
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d("ModaLog", "CameraCloudNScanListActivity onResume, OS:"+Build.VERSION.RELEASE+", isOSVerICSorHigher:"+SmartphoneUtil.isOSVerICSorHigher());
		go2CloudSuccessSetFlag(false);
		setTimerTask(999, 100);
		// for GCM feature
		handleGCM();

        // init ap list adapter
        mCameraAPList.clear();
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
		
		m_Scanning = true;
		Log.d("ModaLog", "CameraCloudNScanListActivityWizard onResume wakeLock:"+wakeLock+",bWizard2ConnectCloudCamera:"+bWizard2ConnectCloudCamera);
		mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// Creates the lock only once. Later resumes reuse the same static lock.
		if(wakeLock == null)
			wakeLock = mPowerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, getClass().getCanonicalName());
				
		IntentFilter intentFilter2 = new IntentFilter();
		intentFilter2.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		// for wifi state
		intentFilter2.addAction("android.net.wifi.STATE_CHANGE");
		intentFilter2.addAction("android.net.wifi.supplicant.STATE_CHANGE");
		// Must stay paired with the unconditional unregisterReceiver in onPause. Unregistering a
		// receiver that was never registered throws IllegalArgumentException.
		registerReceiver(receiverWifi, intentFilter2);

		// A scan starts only with Wi-Fi on. Otherwise bStopScan and timeStartScan keep their
		// values from the last pause.
		if (wifiManager.isWifiEnabled()) {
			bStopScan = false;
			timeStartScan = System.currentTimeMillis();

			wifiManager.startScan();
			isScanByApp = true;
			setTimerTask(3, 20000);
			Log.i("ModaLog", "wifiManger isWifiEnabled: " + wifiManager.isWifiEnabled() + ", isScanByApp: " + isScanByApp);
		}
		
		iconCnt = 0;
		goRefreshATCCloudCameraStatus();
		isClickingRefresh = false;
		mSmartphoneApplication.saveFirmwareEventTrigger(true);

		Log.d("ModaLog", "CameraCloudNScanListActivityWizard onResume, initLayout:"+initLayout);
		// performClick runs the toggle's click handling as if the user tapped it, so the mode
		// logic runs as well as the layout.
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
		// Static flag; it is set first so anything polling it stops before the cleanup below.
		bStopScan = true;			//flag for stop scanning
		unregisterReceiver(receiverWifi);
		mSmartphoneApplication.setFromCameraScanList2Preview(true);
		mSmartphoneApplication.setFirst2QuadView(true);
		mSmartphoneApplication.setQuadViewCameraList(null);
		bCheckCloudCameraStatus = false;
		if(timerRefresh != null) {
			timerRefresh.cancel();
			timerRefresh = null;
		}
		if(statusThread != null) {
			// The runnable is flagged and the thread interrupted, which also wakes it if it is
			// sleeping.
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

		// Bitmaps are recycled before the list is cleared. Once cleared there is no reference left
		// to free them with. Null or already recycled entries are skipped.
		for (int i = 0; i < mBitmapList.size(); i++)
		{
			if (mBitmapList.get(i) != null && !mBitmapList.get(i).isRecycled())
				mBitmapList.get(i).recycle();
		}
		mBitmapList.clear();
		
		mCameraService.clearCameraList();
		mCameraAPList.clear();
		mCameraAPAdapter.notifyDataSetChanged();
		
		// The wake lock is released one second after pausing rather than at once.
		myHandlerReleaseWakeLock.postDelayed(mReleaseWakeLockRunnable, 1000);

		// Guarded because mHandleMessageReceiver is only unregistered when bReceiverRegistered is
		// set.
		if (bReceiverRegistered)
		    unregisterReceiver(mHandleMessageReceiver);
	    GCMRegistrar.onDestroy(mContext);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String newMessage = intent.getExtras().getString("message");
            Log.i("ModaLog", "mHandleMessageReceiver, onReceive, msg:" + newMessage);
        }
	};

	private SmartPhoneAsyncTask<Void, Void, Void> mGotoPageViewTask;

	private void callGotoPageView() {
		mGotoPageViewTask = new SmartPhoneAsyncTask<Void, Void, Void>(
				CameraCloudNScanListActivityWizard.this, false) {
			protected Void doInBackground(Void params) throws ConnectionException,
					ResponseException, InvalidNetworkException {

				try {
					// The sleep is a fixed 6 s wait. cancel(true) interrupts it, and the exception
					// is caught, so the task returns early.
					Thread.sleep(6000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				return params;
			}

			@Override
			protected void doOnSuccess(Void result) {

				// Only logs when no camera was found after the wait.
				if (mCameraList.size() == 0) {
					Log.i("CameraCloudNScanListActivity", "mCameraList");
				}
			}
		};
		mGotoPageViewTask.execute();
	}
    
	public void toNotFoundCameraHandle() {

		// Only acts in direct mode. Showing "not found" ends the search, so the wake lock is
		// released here.
		if ((mDirectMode.isChecked())) {
			cameraFinding_layout.setVisibility(View.GONE);
			cameraNotFound_layout.setVisibility(View.VISIBLE);
			Log.i("ModaLog", "CameraCloudNScanListActivity: toNotFoundCameraHandle mDirectMode.isChecked():"+mDirectMode.isChecked());

			releaseWakeLock();
		}
	}

	/**
	 * Cloud-mode counterpart; it leaves the wake lock alone.
	 */
	public void toNotFoundCloudCameraHandle() {
		if ((mCloudMode.isChecked())) {
			cameraFinding_layout.setVisibility(View.GONE);
			cameraNotFound_layout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The result is stored in mPowerFrequencyInMobileLocale as a side effect. doOnSuccess has
	 * nothing to do.
	 */
	public void goCheckMobileCountry() {
		mCheckMobileCountryTask = new SmartPhoneAsyncTask<Void, Void, Object>(
				this, false, false) {
			protected Object doInBackground(Void params) throws ConnectionException,
					ResponseException, InvalidNetworkException {

				// get mobile default country
				String country = GetMobileCountry();
				CountryCode cc = null;
				// "" or null leaves cc null, and mPowerFrequencyInMobileLocale stays null. The
				// lookup uses upper-case codes, so "de" becomes "DE".
				if(country!=null && country.length()>0) {  // for "", we use default
					cc = CountryCode.getCountryCodeA2(country.toUpperCase());
				 	if(cc!=null) {
				 		// The power frequency gets a suffix, so a value of 50 is stored as "50HZ".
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
}
