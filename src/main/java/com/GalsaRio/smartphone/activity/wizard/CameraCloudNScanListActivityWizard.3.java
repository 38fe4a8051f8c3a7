package com.GalsaRio.smartphone.activity.wizard;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.wifi.ScanResult;
import android.os.PowerManager;
import android.view.View;
import android.widget.AdapterView;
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
import java.util.Locale;

/**
 * Screen that lists directly found cameras, camera Wi-Fi APs and cloud cameras, and starts a
 * direct or cloud connection from whichever entry is tapped.
 */
public class CameraCloudNScanListActivityWizard extends Activity implements CameraComm.CameraCommEventListener, CameraComm.MessageLoggerListener {

	private Dialog dialog;	
	private static long startTime;
	public static long timeStartConnect=0;	
	/**
	 * This flag and the other public static fields are shared by every instance of this screen, so
	 * their values outlive it.
	 */
	public static boolean bStopScan=false;
	private static PowerManager.WakeLock wakeLock;
	private SmartphoneApplication mSmartphoneApplication;
	private Button mRescan;
	private Button mRefreshCloud;
	private Button mAddCloud;
	private Button mRefresh;
	private Button mHelp;
	private ToggleButton mDirectMode;
	private ToggleButton mCloudMode;
	private Button mSelectCameraBackBtn;
	private Button mConnectGoLiveviewBtn;
	private Button mConnectCancelBtn;
	private Button mWizard_restart_btn;
	private Button mWizard_cancel_btn;
	private RelativeLayout cameraFinding_layout;
	private RelativeLayout cameraNotFound_layout;		
	private LinearLayout finderLL;
	private LinearLayout llconnect2cloudstate;
	private LinearLayout llconnect2cloudgoliveview;
	private LinearLayout llconnect2cloudcancel;
	private LinearLayout llconnect2fail;	
	private RelativeLayout tabRL;
	private TextView tvCannotAccessInternet;
	private TextView tvLoading;		
	private ImageView connectedApIcon;
   	private ImageView connect2apProgress;
   	private ImageView connect2serverProgress;
   	private ImageView imgLogo;
   	private ImageView camera_imgLogo;
   	private TextView txtToCloudLoading;
   	private LinearLayout list_finder_bg_LL;
   	private LinearLayout listLL;
   	private LinearLayout MidLL;
   	private LinearLayout TabLL_L;
   	private LinearLayout TabLL_R;
   	private LinearLayout tabLL;
   	private LinearLayout tabLL_cloud;	   	

  	// The ListView for camera
	private ListView mCameraListView;
	// List of the camera information
	private List<Camera> mCameraList;
	// GUI adapter for camera information
	private CameraAdapter mCameraAdapter;
	// Camera information object
	private Camera mCamer;
	// List of the images of camera
	private List<Bitmap> mBitmapList;
	
	// The ListView for camera AP
	private ListView mCameraAPListView;
	// List of the camera AP information
	private List<CameraAP> mCameraAPList;
	private List<CameraAP> mCameraAPListTmp;
	// GUI adapter for camera AP information
	private CameraAPAdapter mCameraAPAdapter;
	List<ScanResult> scanResult;
	// AP object
	private CameraAP mCameraAP;

	// The ListView for cloud camera
	private ListView mCloudCameraListView;
	private List<CloudCamera> mCloudCameraList;
	private List<CloudCamera> mCloudCameraListTmp;
	private List<CloudCamera> mCloudCameraListTmp2;
	private CloudCameraAdapter mCloudCameraAdapter;
	private CloudCamera mCloudCamera;
	private boolean bGotoCloudPreview = false;
	private View footer;
	private Thread statusThread = null;
	private BusyRunnable statusRunnable = null;
	private boolean bCheckCloudCameraStatus = true;
	private boolean isSharePreferencePassword = false;
	private boolean isConnectByApp = false;	
	private boolean bWiFiConnectionTimeout=false;		
	
	/**
	 * An empty string here means no password was saved for the AP.
	 */
	public static String gSharePreferencePassword = "";

	// Camera Service
	private CameraService mCameraService;
	
	private String SAVEFILE_PATH;
	
	private boolean revolutionState;
	private boolean isSearch;
	private boolean isKeyback;
	
	/**
	 * Stays true unless a tapped AP's scan result carries a security tag, so it keeps the last
	 * AP's value across taps and instances.
	 */
	public static boolean bWifiKey_OpenStatus = true;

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

	private final View.OnClickListener onClickConnectCancelBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			exitHandle();
		}
	};

	private final View.OnClickListener onClickRescanBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Clears the flag that is set when a connection is started from the AP list.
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

	private final View.OnClickListener onClickAddCloudBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent in = new Intent();
			in.setClass(CameraCloudNScanListActivityWizard.this, AddCloudCameraActivity.class);
			// The result comes back under request code 100.
			startActivityForResult(in, 100);
		}
	};

	private final View.OnClickListener onClickRefreshBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.i("CameraCloudNScanListActivity", "onClick");
		}
	};

    // Finds the views, sets the listeners and prepares the camera, camera AP and cloud camera lists
    public void setUpView() {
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
		// A zero (transparent) cache color hint lets the list background show through while the
		// list scrolls.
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
		
		
		// mCameraService, mSmartphoneApplication, SAVEFILE_PATH, wakeLock and scanResult must be
		// assigned before setUpView runs, because it and its click handlers read them directly.
		mCameraService.resetHttpCount();
		// Set the adapter
		
		mCameraAdapter = new CameraAdapter(mSmartphoneApplication, this, mCameraList, mBitmapList);
		mCameraListView.setAdapter(mCameraAdapter);		
		mCameraListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {			
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
				mCameraAdapter.setSelectIndex(position);
				mCameraAdapter.notifyDataSetChanged();
				mCamer = mCameraList.get(position);

				// The selected camera goes first, the other found cameras follow
				int cnt = 0 ;
				// The count is the full list size, but cameras equal to the selected one are
				// skipped below. With a duplicate of the selection, fewer IPs are written than the
				// count says.
				ApiConstant.CameraFound4in1 = mCameraList.size();
				
				// Example: with cameras [A, B, C] and B tapped, the IP order becomes B, A, C.
				ApiConstant.SP_4in1IP[cnt] = mCamer.getIp();
				cnt ++ ;
				for (int i = 0; i < mCameraList.size(); i++) {
					if(!mCameraList.get(i).equals(mCamer)) {
						ApiConstant.SP_4in1IP[cnt] = mCameraList.get(i).getIp();
						cnt ++ ;
					}
				}
				 
				// An empty string is passed as the password for the auto login.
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
				
				// Keeps the CPU awake while the Wi-Fi connection is set up.
				wakeLock.acquire();	
				
				// Every scan result with the same SSID overwrites the flag, so the last match
				// wins. With no match, the flag keeps its previous value.
				for(int i =0;i<scanResult.size();i++)
				{								
					if(mCameraAP.getSSID().equals(scanResult.get(i).SSID))
					{													
						// A capabilities string such as "[WPA2-PSK-CCMP][ESS]" marks the AP as
						// secured. A string with only "[ESS]" marks it open.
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
				
				// Only U2 APs can be connected from here. Any other AP type only shows a dialog.
				if(mCameraAP.getType().equals(Constants.WIFI_AP_TYPE.U2_AP))
				{																									   				   				   
					   bStopScan = true;
					   mSmartphoneApplication.setCurrentMode("DIRECT");
					   bGotoCloudPreview = false;					   										   						   																
					   
						// Only position 0 is checked for an existing connection.
						if(mCameraAPList.get(0).getState()==Constants.WIFI_AP_STATE.CONNECTED)
						{
						   	// Tapping the AP that is already connected skips reconnecting and only
						   	// looks up its Wi-Fi id.
						   	if(position==0)
						   	{
						   		showFinderLayout();			   		
						   		getCameraAPWifiId(mCameraAPList.get(0).getSSID());
						   		return;
						   	}
						   	else
						   		mCameraAPList.get(0).setState(Constants.WIFI_AP_STATE.DISCONNECTING);			   	   	    
						}			 
					                   
	                    // Both timestamps are taken before connecting, so elapsed time counts from
	                    // the tap.
	                    startTime = System.currentTimeMillis();
	                    Log.d("ModaLog" ,"<ConnectWifi> Press CameraAp Start! position:"+position+",mCameraAP.getSSID:"+mCameraAP.getSSID());
	                           
						showFinderLayout();
						mCameraAPAdapter.setSelectIndex(position);
						mCameraAPAdapter.notifyDataSetChanged();
						
						isConnectByApp = true;
						// Cleared so a timeout from an earlier attempt does not carry over to this
						// one.
						bWiFiConnectionTimeout=false;	
						timeStartConnect = System.currentTimeMillis();										
						
						if(bWifiKey_OpenStatus == false)
						{
							// Saved AP passwords are looked up by SSID. Cloud camera passwords are
							// looked up by ID below.
							gSharePreferencePassword = getCloudCameraPasswordFromSharedPreferenceByName(mCameraAP.getSSID());
							
							Log.i("ModaLog", "Debuglog: mCameraAPListView onItemClick  position="+position+" gSharePreferencePassword= "+gSharePreferencePassword+" mCameraAP.getSSID()="+mCameraAP.getSSID());
							
							// With no saved password, the user is asked for one, and no connection
							// or timer is started here.
							if(gSharePreferencePassword.equals(""))
							{
								showWiFiPasswordDialog();
							}
							else
					        {
								// Marks that the password came from storage rather than from the
								// dialog.
								isSharePreferencePassword = true;
								dialog = new Dialog(CameraCloudNScanListActivityWizard.this);
								
					         
							    connectCameraAP(mCameraAP.getSSID(), gSharePreferencePassword);									
								// The timer is armed only after the connect request is issued.
								// 60000 ms is one minute.
								setTimerTask(2, 60000);
									
								String language = Locale.getDefault().toString();												    																							
								Log.i("ModaLog","CameraScanListActivity: language=" + language);									
								MyToast.makeText(CameraCloudNScanListActivityWizard.this, String.format(getString(R.string.ID_ConnectingTo), mCameraAP.getSSID()), Toast.LENGTH_SHORT).show();									
					        }											
						}					
						else
						{							
							// Open APs are joined without a password.
							connectCameraAP(mCameraAP.getSSID());									
							setTimerTask(2, 60000);
														
							String language = Locale.getDefault().toString();
													
							Log.i("ModaLog", "CameraScanListActivity: language=" + language);
			    						
							MyToast.makeText(CameraCloudNScanListActivityWizard.this, String.format(getString(R.string.ID_ConnectingTo), mCameraAP.getSSID()), Toast.LENGTH_SHORT).show();									
						}
				}
				else
				{
					// Any AP that is not a U2 AP ends here, without connecting.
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
				// Debug builds show the raw ID, name and status of the tapped camera.
				if(mSmartphoneApplication.getIsDebug())
					MyToast.makeText(getApplicationContext(), "DEBUG- Id:" + mCloudCamera.getID()+ ", Name:" + mCloudCamera.getName()+ ", Status:" + mCloudCamera.getStatus(), Toast.LENGTH_SHORT).show();
				
				// If cloud camera status is online
				if(mCloudCamera.getStatus()==Constants.CLOUD_CAMERA_STATUS.ONLINE){					
					
					wakeLock.acquire();
					
					// Status polling is stopped before the preview starts: the flag stops new
					// checks, the break flag plus interrupt ends the running thread whether it is
					// looping or blocked, and nulling the field keeps a second tap from stopping
					// it twice.
					bCheckCloudCameraStatus = false;
					if(statusThread != null) {
						// This assumes statusRunnable is set whenever statusThread is non-null.
						statusRunnable.setBreakThread(true);
						statusThread.interrupt();
						statusThread = null;
					}
										
					bGotoCloudPreview = true;						
					// The mode is set to CLOUD here, while tapping a U2 AP sets it to DIRECT, so
					// the last tapped list decides the mode.
					mSmartphoneApplication.setCurrentMode("CLOUD");						
					showFinderLayout();
										
					// The saved password is looked up by camera ID, so renaming a camera does not
					// lose it.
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

}
