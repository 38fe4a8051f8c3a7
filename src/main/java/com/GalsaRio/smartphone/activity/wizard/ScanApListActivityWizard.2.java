package com.GalsaRio.smartphone.activity.wizard;

import android.app.Activity;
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
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.view.View;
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
import com.GalsaRio.smartphone.activity.setup.AddCloudCameraActivity;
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
import com.Jalvotro.smartphone.util.SmartphoneUtil;
import com.chicony.jalvotro.libraries.CameraComm;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

// Wizard screen that lists the camera Wi-Fi access points, directly found cameras and cloud cameras.
public class ScanApListActivityWizard extends Activity implements CameraComm.CameraCommEventListener, CameraComm.MessageLoggerListener {

	private SmartphoneApplication mSmartphoneApplication;

	private Camera mCamer;

	private List<Camera> mCameraList;
	
	private List<Bitmap> mBitmapList;
	
	private List<CameraAP> mCameraAPList;
	
	private List<CameraAP> mCameraAPListTmp;
	
	private List<CloudCamera> mCloudCameraList;
	
	private List<CloudCamera> mCloudCameraListTmp;
	
	private List<CloudCamera> mCloudCameraListTmp2;
	
	private CloudCamera mCloudCamera;
	
	private int iconCnt;

	/**
	 * These are static and shared between instances. onResume sets them each time a scan starts.
	 */
	public static long timeStartScan = 0;
	public static boolean bStopScan = false;
	
	private boolean bGotoCloudPreview = false;
	
	private boolean bManualSelctWifiApFlag = false;
	private boolean bWizard2ConnectCloudCamera = false;
	
	private ToggleButton mCloudMode;
	private ToggleButton mDirectMode;

	private RelativeLayout cameraFinding_layout;
	private RelativeLayout cameraNotFound_layout;
	private LinearLayout list_finder_bg_LL;
	private LinearLayout finderLL;
	private LinearLayout listLL;
	private LinearLayout MidLL;
	private LinearLayout TabLL_L;
	private LinearLayout TabLL_R;

	private ListView mCameraListView;
	private ListView mCloudCameraListView;

	private TextView tvCannotAccessInternet;
	private TextView tvLoading;

	private boolean revolutionState;

	private boolean isKeyback;

	private boolean isSearch;

	private CameraAdapter mCameraAdapter;

	private static WifiManager wifiManager;
	private static android.os.PowerManager.WakeLock wakeLock;

	private PowerManager mPowerManager;

	private WifiReceiver receiverWifi;

	private CameraService mCameraService;

	private RelativeLayout tabRL;
	private LinearLayout tabLL;
	private LinearLayout tabLL_cloud;

	private Button mWizardScanApListBackButton;
	private  Button mRescan;
	private Button mRefresh;
	private Button mHelp;
	private Button mRefreshCloud;
	private Button mAddCloud;

	private CloudCameraAdapter mCloudCameraAdapter;
	
	private String SAVEFILE_PATH;
	
	private boolean m_Scanning = false;

	private Thread statusThread = null;
	private BusyRunnable statusRunnable = null;

	private boolean cancelCameraThum;

	
	/**
	 * Binds the views and listeners and builds the three lists with their adapters. The lists are
	 * created here, so onResume depends on this having run.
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
		// A cache colour hint of 0 keeps the list background visible while scrolling.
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

		// mCameraService must already be set here, and so must mSmartphoneApplication and
		// SAVEFILE_PATH, which the adapters below take.
		mCameraService.resetHttpCount();

		mCameraAdapter = new CameraAdapter(mSmartphoneApplication, this, mCameraList, mBitmapList);
		mCameraListView.setAdapter(mCameraAdapter);
		mCameraListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
				
				mCameraAdapter.setSelectIndex(position);
				mCameraAdapter.notifyDataSetChanged();
				
				mCamer = (Camera) mCameraList.get(position);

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
				mCameraAP = (CameraAP) mCameraAPList.get(position);
				Log.d("ModaLog", "ScanApListActivityWizard onItemClick position:" + position + ",mCameraAP:" + mCameraAP);
				
				wakeLock.acquire();
				
				// The flag is cleared because this SSID comes from the scanned list.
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
				mCloudCamera = (CloudCamera) mCloudCameraList.get(position);
				
				if(mSmartphoneApplication.getIsDebug())
					MyToast.makeText(getApplicationContext(), "DEBUG- Id:" + mCloudCamera.getID() 
							+ ", Name:" + mCloudCamera.getName() 
							+ ", Status:" + mCloudCamera.getStatus(), 0).show();
				
				//check status
				if(mCloudCamera.getStatus() == Constants.CLOUD_CAMERA_STATUS.ONLINE){
					
					wakeLock.acquire();
					bCheckCloudCameraStatus = false;
					// The status loop is stopped in three steps: its break flag is set, the thread
					// is interrupted, and the reference is dropped. bCheckCloudCameraStatus is
					// cleared first.
					if (statusThread != null) {
						statusRunnable.setBreakThread(true);
						statusThread.interrupt();
						statusThread = null;
					}
					
					bGotoCloudPreview = true;
					
					// The mode is set to CLOUD and the finder layout shown before the connect call
					// starts.
					mSmartphoneApplication.setCurrentMode("CLOUD");
					showFinderLayout();

					// The password is looked up by the camera's ID, not by its list position.
					goATCCloudConnect(position, getCloudCameraPasswordFromSharedPreferenceByID(mCloudCamera.getID()));
					
				}else if(mCloudCamera.getStatus() == Constants.CLOUD_CAMERA_STATUS.OFFLINE){
					MyToast.makeText(getApplicationContext(), getString(R.string.ID_CameraOffline), 0).show();
				}else if(mCloudCamera.getStatus() == Constants.CLOUD_CAMERA_STATUS.UNKNOWN){
					MyToast.makeText(getApplicationContext(), getString(R.string.ID_MobileLostInternet), 0).show();
				}else if(mCloudCamera.getStatus() == Constants.CLOUD_CAMERA_STATUS.SEARCHING){
					//nothing while the camera is still being searched
				}
			}
		});
		
	}
	
	private final View.OnClickListener onClickAddCloudBtnListener = new View.OnClickListener() {
		public void onClick(View e) {	
	
			Intent in = new Intent();   
			in.setClass(ScanApListActivityWizard.this,AddCloudCameraActivity.class); 
			startActivityForResult(in, 100);  
		}
	};
	
	private final View.OnClickListener onClickCloudModeBtnListener = new View.OnClickListener() {
		public void onClick(View e) {
			
			showCloudLayout();
		}
	};
	
	private final View.OnClickListener onClickDirectModeBtnListener = new View.OnClickListener() {
		public void onClick(View e) {
			showDirectLayout();
			
			// Refresh is cleared before the timer task restarts, as the rescan button also does.
			isClickingRefresh = false;
			setTimerTask(3, 20*1000);
			
		}
	};
	
	private int WifiKeyErrorStatusCount = 0;
	
	private final View.OnClickListener onClickHelpBtnListener = new View.OnClickListener() {
		public void onClick(View view) {
			
		}
	};

	private final View.OnClickListener onClickScanApListBtnListener = new View.OnClickListener() {
		public void onClick(View view) {
			toPreviousActivityHandle();
		}
	};

	private final View.OnClickListener onClickRescanBtnListener = new View.OnClickListener() {
		public void onClick(View view) {
			
			isConnectByApp = false;
			isClickingRefresh = false;
			
			DoRescan();
			
		}
	};

	private final View.OnClickListener onClickRefreshBtnListener = new View.OnClickListener() {
		public void onClick(View view) {
			Log.i("CameraCloudNScanListActivity",
					("onClick"));
			
		}
	};
	

	private boolean isClickingRefresh = false;
	private boolean isScanByApp = false;

	private ImageView imgLogo;
	private View footer;
	private ListView mCameraAPListView;
	private CameraAPAdapter mCameraAPAdapter;
	private CameraAP mCameraAP ;

	
	/**
	 * Returns a two-letter country code from location or telephony, or null. It reads last known
	 * fixes only and may start network location updates.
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
		
		// With enabledOnly false, disabled providers also count, so this is null only when no
		// provider matches. Each provider is still checked with isProviderEnabled below.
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
				        // At most one address is asked for, and only the first entry's country
				        // code is used.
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
			            // Updates are requested only when there is no last known network fix, at
			            // most every 1000 ms with no minimum distance. The listener only logs, so
			            // the country can come only from the last known location read right after.
			            lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, locationListener); 
					    // This fix may still be null straight after the request, and then the
					    // network geocode is skipped.
					    location_network = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER); 
				}

				if(location_network != null){
					Log.d("ModaLog", "   LctMgr Network location: " + location_network.getLatitude() + ", " + location_network.getLongitude());
					// The network geocode runs only when checkInternetConnection passes, but the
					// GPS geocode above has no such check. In both, a thrown exception is logged
					// and the country keeps its earlier value.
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
		// The country comes from the GPS geocode first, then the network geocode, then the
		// telephony network ISO code. The SIM and locale values are only logged. The result is
		// null when all three are null.
		if(countryGPS != null)	country = countryGPS;
		else if(countryNetwork !=null)	country = countryNetwork;
		else if(countryTelephony !=null)	country = countryTelephony;
		
		Log.d("ModaLog", "Get country: ["+countryGPS+"], ["+countryNetwork+"], ["+countryTelephony +"]"); 
		
		return country;
	}

	/**
	 * These are instance fields and are not reset at the start of GetMobileCountry, so a country
	 * found by an earlier call still takes part in the choice.
	 */
	private String countrySetting = null;
	private String countryTelephony = null;
	private String countrySim = null;
	private String countryGPS = null;
	private String countryNetwork = null;

	
	private String initLayout = "INIT";
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 100 matches the add-cloud-camera launch. Any result code, including a
		// cancel, switches the next onResume to the cloud layout, and initLayout keeps that value
		// for later resumes.
		if (requestCode == 100) {
			initLayout = "CLOUD";
		}
	}
	
	@Override
	protected void onResume() {
		
		super.onResume();
		
		bManualSelctWifiApFlag = false;
		
		Log.d("ModaLog", "ScanApListActivityWizard onResume, OS:"+Build.VERSION.RELEASE+", isOSVerICSorHigher:" + SmartphoneUtil.isOSVerICSorHigher() );
		
		// The Wi-Fi key error count starts again from zero on each resume.
		WifiKeyErrorStatusCount = 0;
		
		handleGCM();
		
		// All three lists, and the service's camera list, are emptied and their adapters notified
		// before rescanning, so entries from before the pause are not shown.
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
		
		Log.d("ModaLog", "ScanApListActivityWizard onResume wakeLock:" + wakeLock + ",bWizard2ConnectCloudCamera:" + bWizard2ConnectCloudCamera);
		mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// The wake lock is static, so it is created once with FULL_WAKE_LOCK and reused by later
		// instances. The item click handlers acquire it, so they rely on onResume having run
		// first.
		if (wakeLock == null) {
			wakeLock = mPowerManager.newWakeLock(android.os.PowerManager.FULL_WAKE_LOCK,  
					getClass().getCanonicalName());
			
		}

		IntentFilter intentFilter2 = new IntentFilter();
		intentFilter2.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		intentFilter2.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		intentFilter2.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);

		// The receiver is registered on every resume for scan results, network state and
		// supplicant state changes.
		registerReceiver(receiverWifi, intentFilter2);

		// A scan starts only when Wi-Fi is on. The static bStopScan and timeStartScan are set
		// before startScan so code outside this instance sees the new scan state.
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
		
		// performClick also runs the mode button's listener. INIT and DIRECT therefore rerun
		// showDirectLayout and restart the timer task, and CLOUD reruns showCloudLayout after the
		// wizard layout.
		if(initLayout.equals("INIT")) 					 {	showInitLayout();   	mDirectMode.performClick();  }
		else if(initLayout.equals("CLOUD")) {	showCloudLayoutWizard();  mCloudMode.performClick(); }
		else if(initLayout.equals("DIRECT")){ showDirectLayout(); mDirectMode.performClick(); }
	}


	private boolean bCheckCloudCameraStatus = true;
	
}
