package com.GalsaRio.smartphone.activity.album;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.GalsaRio.smartphone.R;
import com.GalsaRio.smartphone.SmartphoneApplication;
import com.GalsaRio.smartphone.activity.PhoneMainActivity;
import com.GalsaRio.smartphone.activity.SmartphoneActivity;
import com.GalsaRio.smartphone.activity.cameraList.CameraCloudNScanListActivity;
import com.Jalvotro.smartphone.Adapter.PhotoAdapter;
import com.Jalvotro.smartphone.Adapter.VideoAdapter;
import com.Jalvotro.smartphone.Constants;
import com.Jalvotro.smartphone.http.SmartphoneHttpClient;
import com.Jalvotro.smartphone.pojo.BaseResponse;
import com.Jalvotro.smartphone.pojo.Camera;
import com.Jalvotro.smartphone.pojo.CameraFileInfo;
import com.Jalvotro.smartphone.pojo.CameraStatus;
import com.Jalvotro.smartphone.pojo.Photo;
import com.Jalvotro.smartphone.pojo.PhotoInfo;
import com.Jalvotro.smartphone.pojo.Video;
import com.Jalvotro.smartphone.pojo.VideoInfo;
import com.Jalvotro.smartphone.service.CameraService;
import com.Jalvotro.smartphone.util.Log;
import com.Jalvotro.smartphone.util.RescanCameraAp;
import com.Jalvotro.smartphone.util.SmartPhoneAsyncTask;
import com.gt.common.http.CommonHttpClient;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * Album screen listing the camera's videos, photos, car videos and car emergency videos, and
 * receiving download progress through both listener interfaces.
 */
public class AlbumActivity extends SmartphoneActivity implements CommonHttpClient.OnDownLoadListener,SmartphoneHttpClient.OnDownLoadListener2
{
  private static final String TAG = "AlbumActivity";
	private static String IMAGEPATH;
	private static Dialog dialog;
	private static final int mDeleteOnceVideoNum = 1;
	private static final int mGetVideoListNum = 1;
	private static boolean isShowingRecordingExit = false;
	private static final String DEBUG_SAVEFILE_PATH = Environment.getExternalStorageDirectory().getPath() + "/DCIM" + "/Texet Care/DebugLog.txt";
	private SmartphoneApplication mSmartphoneApplication;
	private PhoneMainActivity mPhoneMainActivity;
	private PowerManager mPowerManager;
	private Dialog dialog_DeleteVideo;
	private SmartphoneHttpClient mSmartphoneHttpClient;

	
	private LinearLayout mVideoLinearLayout;
	private LinearLayout mPhotoLinearLayout;
	private LinearLayout mCarVideoLinearLayout;
	private LinearLayout mCarEmergencyVideoLinearLayout;
	
	private LinearLayout mAlbumConfirmLinearLayout;
	private LinearLayout mBackLinearLayout;
	
	private LinearLayout mDeleteLinearLayout;
	private LinearLayout mDeSelectAllLinearLayout;
	private LinearLayout mSaveLinearLayout;
	private LinearLayout mSelectAllLinearLayout;
	
	private ImageView mBackImage;
	
	private ImageView mDeleteFileImage;
	private ImageView mDisSelectAllFileImage;
	private ImageView mSelectAllFileImage;
	private ImageView mSaveFileImage;
	
	private ListView mVideoListView;
	private ListView mPhotoListView;
	private ListView mCarVideoListView;	
	private ListView mCarEmergencyVideoListView;

	private VideoAdapter mVideoAdapter;
	private PhotoAdapter mPhotoAdapter;
	private VideoAdapter mCarVideoAdapter;
	private VideoAdapter mCarEmergencyVideoAdapter;
	
	private ImageView mVideoImage;
	private ImageView mPhotoImage;
	private ImageView mCarVideoImage;
	private ImageView mCarEmergencyVideoImage;
	

	private TextView mVideoText;
	private TextView mPhotoText;
	private TextView mCarVideoText;
	private TextView mCarEmergencyVideoText;
	
	private TextView mProgressText;
	private TextView mProgressPercent;
	private ProgressBar mProgressBar;
	
	private TextView mNoRecord;
	
	private CameraService mCameraService;
	/**
	 * Page size for the paging windows: each window starts at 1 and ends at start + loadData, so 1
	 * to 6.
	 */
	private static int loadData = 5;
	private PhotoInfo mPhotoInfo;
	/**
	 * These lists are static, so they outlive the activity instance; onResume clears three of them
	 * when the camera name differs from the one last seen.
	 */
	private static List<Photo> mPhotoList;
	private static List<Video> mCarVideoList;
	private static List<Video> mVideoList;
	private static List<Video> mCarEmergencyVideoList;
	private VideoInfo mCarVideoInfo;
	private VideoInfo mCarEmergencyVideoInfo;
	private VideoInfo mVideoInfo;
	private VideoInfo mVideoInfoTemp;
	private CameraFileInfo fileInfo;
	private CameraStatus mCameraStatus;
	private int downLoadData;
	private int mCarVideoTotal;
	private int mCarEmergencyVideoTotal;
	private int mVideoTotal;
	private long maxSize;
	private int totalCarVideo;
	private int totalCarEmergencyVideo;
	private int totalVideo;
	private int totalPhoto;
	private boolean loadCameraStatu;
	private boolean loadCameraStatu4in1;
	private boolean cancelCarVideoThum;
	private boolean cancelCarEmergencyVideoThum;
	private boolean cancelVideoThum;
	private boolean isVideoChange;
	private boolean isCarVideoChange;
	private boolean isCarEmergencyVideoChange;
	private boolean isScrollCarVideo;
	private boolean isScrollCarEmergencyVideo;
	private boolean isLodingCarVideo;
	private boolean isLodingCarEmergencyVideo;
	static boolean mPageAlbumSelectAllFlag=false;
	private boolean isPhotoChange;
	private boolean cancelPhotoThum;
	private int mPhotoTotal;
	private int mPhotoStart = 1;
	private int mPhotoEnd = mPhotoStart + loadData;
	private ProgressDialog mProgressDialog;
	private static int albumStatus;
	private boolean isFirst;
	
		
	private List<Video> mRefreshVideoList;
	private List<Video> mRefreshCarVideoList;
	private List<Video> mRefreshCarEmergencyVideoList;
	
	

	private int mVideoStart = 1;
	private int mVideoEnd = mVideoStart + loadData;
	private Timer timer;
	private Timer timer_disableNoFile;
	private Timer cameraStatusTimer;
	private Timer cameraStatus4in1Timer;
	private static boolean bclickPhotoItemflag=false;
	private boolean isLoadPhotoData;
	private boolean isLoadVideoData;
	private boolean isLoadCarVideoData;
	private boolean canLoadPhotoApi;
	private boolean canLoadVideoApi;
	private boolean canLoadCarVideoApi;
	private boolean canLoadPhotoImage;
	private boolean canLoadVideoImage;
	private boolean canLoadCarVideoImage;
	private boolean canLoadTotalFile;
	private SmartPhoneAsyncTask<Void, Void, VideoInfo> mAlbumVideoTask;
	private SmartPhoneAsyncTask<Void, Void, VideoInfo> mAlbumCarVideoTask;
	private SmartPhoneAsyncTask<Void, Void, VideoInfo> mAlbumCarEmergencyVideoTask;
	
	private SmartPhoneAsyncTask<Void, Void, PhotoInfo> mAlbumPhotoTask;
	private SmartPhoneAsyncTask<Void, Object, Void> mGetVideoThumImageTask;
	private SmartPhoneAsyncTask<Void, Object, Void> mGetCarVideoThumImageTask;
	private SmartPhoneAsyncTask<Void, Object, Void> mGetCarEmergencyVideoThumImageTask;
	private SmartPhoneAsyncTask<Void, Void, VideoInfo> mGetAllVideoList;
	private SmartPhoneAsyncTask<Void, Object, Void> mGetPhotoThumImageTask;
	private SmartPhoneAsyncTask<Void, Void, Void> mDownLoadVideo;
	private SmartPhoneAsyncTask<Void, Void, BaseResponse> mAlbumDeleteFileTask;
	private SmartPhoneAsyncTask<Void, Void, CameraFileInfo> mGetCameraFileTask;
	private SmartPhoneAsyncTask<Void, Void, BaseResponse> mDismissCamera;
	private SmartPhoneAsyncTask<Void, Void, BaseResponse> mCameraremote;
	private GetCameraStatus mGetCameraStatus;
	private GetCameraStatus4in1 mGetCameraStatus4in1;
	private List<Camera> mCameraList;
	private List<Video> mVideoDeleteList;
	private List<Video> mCarVideoDeleteList;
	private List<Video> mCarVideoDownLoadList;
	private List<Photo> mRefrashPhotoList;
	private List<Video> mCarVideoListTemp;
	private List<Video> mVideoListTemp;
	private List<Video> mVideDownLoadList;
	private Camera mCamer;
	private Camera mCamertemp;
	private View viewVideoFooter;
	private View viewPhotoFooter;
	private View viewCarVideoFooter;
	private View viewCarEmergencyVideoFooter;
	private PowerManager.WakeLock wakeLock;

	private boolean canLoadCarEmergencyVideoApi;
	private boolean canLoadCarEmergencyVideoImage;
	private boolean isLoadCarEmergencyVideoData;
	
	static boolean toCameraCloudNScanListActivityflag = false;
	static boolean allowTotalFileCountflag=false;
	String currentName;
	String oldName;
	String fileName;

	private Handler handler;
	private boolean isScrollVideo;
	private boolean isLodingVideo;
	private boolean isScrollPhoto;
	private BaseResponse mBaseResponse;
	private final int mOneVideoList = 1;
	private final int mTwoVideoLists = 2;
	private final int mThreeVideoLists = 3;
	private final int mSixVideoLists = 6;
	private Constants.RemoteControlAction mAction;
	private int getTotalFileCnt = 0; 
	private AlertDialog alertDialog = null;
	private Dialog dialogAlert = null;
	private String notification;
	private String notification2Show = "";
	private int newfirmwareevent = 0;
	private boolean motionevent = false;
	private boolean audioevent = false;
	private boolean temperatureevent = false;
	private String fileToken_temp = "";
	private String fileToken_temp2 = "";
	private AlertDialog.Builder builder;
	private int adapter;
	private String cameraBattery;
	private int cntGetCameraStatusFail = 0;
	private int cntGetTotalFileNumberStatusFail = 0;
	private int thumbnailGetBitmapFailCount[];
	private int mCarEmergencyVideoStart = 1;
	private int mCarEmergencyVideoEnd = mCarEmergencyVideoStart + loadData;
	private int mCarVideoStart = 1;
	private int mCarVideoEnd = mCarVideoStart + loadData;
	String videoUrl;

	private byte[] bitmapByte;
	private Bitmap bitmap;

	private boolean canChangeTabFlag = false;
	
	private Thread mThread;
	private RescanCameraAp mRescanCameraAp;

	private long nStartClickBackTime = 0L;
	private int nCountClickBack = 0;
	
	ArrayList<String> eventList = new ArrayList<String>();


	/**
	 * Only switches tabs after the start-up delay in onResume has passed and while the confirm bar
	 * is hidden, so a broadcast cannot pull the user away mid-selection.
	 */
	private BroadcastReceiver ChangeTabReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context mContent, Intent intent)
		{
			if (canChangeTabFlag && mAlbumConfirmLinearLayout.getVisibility() != View.VISIBLE) {
				mPhoneMainActivity.changeTab();
			}
		}
	};
	
	// Tab changes are allowed again once this runs after onResume
	private Runnable mMyCanChangeTabRunnable = new Runnable(){

		@Override
		public void run() {
			canChangeTabFlag = true;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("ModaLog","AlbumActivity onCreate");
		mPhoneMainActivity=getPhoneMainActivity();
		mSmartphoneApplication = (SmartphoneApplication) getApplication();
		mCameraService=mSmartphoneApplication.getCameraService();
		IMAGEPATH = Environment.getExternalStorageDirectory().getPath() + "/DCIM/" + getResources().getString(R.string.mediafolder_label)+"/";
		mCamer=mSmartphoneApplication.getCamera();
		// Remember the camera seen now so onResume can tell whether the user switched cameras in
		// between.
		mCamertemp=mCamer;
		setUpView();
	}
	

	@Override
	protected void onResume() {
		canChangeTabFlag = false;
		// mPhotoList, mVideoList and mCarVideoList must already be non-null here, because this log
		// and the clearing below dereference them.
		Log.e("ModaLog", "AlbumActivity onResume  mPhotoList.size="
				+ mPhotoList.size() + " mVideoList.size()=" + mVideoList.size()
				+ " mCarVideoList.size()=" + mCarVideoList.size()
				+ " albumStatus=" + albumStatus);
		
		mCamer=mSmartphoneApplication.getCamera();
		currentName=mCamer.getName();
		oldName=mCamertemp.getName();
		// A different camera name means the cached photo, video and car video lists belong to
		// another camera, so they are dropped before reloading.
		if(!oldName.equals(currentName))
		{
			mPhotoList.clear();
			mVideoList.clear();
			mCarVideoList.clear();
		}
		mCamertemp=mCamer;
		
		// The flag is consumed once, and the photo tab reopens at the first window (start 1, end
		// 6) instead of the tab stored in albumStatus.
		if (bclickPhotoItemflag) {
			bclickPhotoItemflag=false;
			mPhotoStart = 1;
			mPhotoEnd = mPhotoStart + loadData;
			defaultPhotolayoutSetting();

		} else {
			// albumStatus picks the tab to restore: 2 photos, 3 car videos, 4 car emergency
			// videos, any other value the video tab; each resets its paging window to 1..6.
			if (albumStatus == 2) {
				mPhotoStart = 1;
				mPhotoEnd = mPhotoStart + loadData;
				defaultPhotolayoutSetting();

			} else if (albumStatus == 3) {
				mCarVideoStart = 1;
				mCarVideoEnd = mCarVideoStart + loadData;
				mCarVideoLinearLayoutUIAction();

			} else if (albumStatus == 4) {
				mCarEmergencyVideoStart = 1;
				mCarEmergencyVideoEnd = mCarEmergencyVideoStart + loadData;
				defaultCarEmergencylayoutSetting();
			} else {
				mVideoStart = 1;
				mVideoEnd = mVideoStart + loadData;
				mVideoLinearLayoutUIAction();

			}

		}

		// The confirm bar stays visible only when coming back from playback or while select-all
		// mode is on.
		if (mSmartphoneApplication.getGo2PlaybackActivity() == false && mSmartphoneApplication.getAlbumSelectAllFlag() == false) {
			mAlbumConfirmLinearLayout.setVisibility(View.GONE);
		}
		
		mPhoneMainActivity.setItemTitle(getString(R.string.ID_Events));
		mPhoneMainActivity.setHeaderBkgImage(R.drawable.bg_top_title);
		mPhoneMainActivity.setBottomBkgImage(R.drawable.bkg_icon_bar);
		mPhoneMainActivity.setHeaderLeftBtnText(getString(R.string.ID_Home));
		mPhoneMainActivity.getLeftButton().setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
		        // After the wizard changed the camera name or password, the album state is torn
		        // down and the camera AP is rescanned on a separate thread, so the UI thread does
		        // not wait on the scan.
		        if (mSmartphoneApplication.getWizardCameraNamePassChanged() == true) {
		        	beforeRescanAction();	//處理album相關東西
					mRescanCameraAp = new RescanCameraAp(
							AlbumActivity.this,
							CameraCloudNScanListActivity.class, mSmartphoneApplication, false, mCamer.getName(), "AlbumActivity.java");
					mThread = new Thread(mRescanCameraAp);
					mThread.start();
				} else {
					// Clicking back first leaves any selection state before navigating to the
					// camera list.
					mBackLinearLayout.performClick();
					toCameraCloudNScanListActivity();
				}
			}
		});
		mPhoneMainActivity.getRightButton().setBackgroundResource(R.drawable.ico_local);
		mPhoneMainActivity.setHeaderRightBtnText("");
		mPhoneMainActivity.getRightButton().setVisibility(View.INVISIBLE);
		mPhoneMainActivity.getRightButton().setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
			}
		});
		// A new full wake lock tagged with this class's canonical name is created and acquired on
		// every resume, keeping the screen on while the album is shown.
		mPowerManager = (PowerManager) getSystemService(POWER_SERVICE);
		wakeLock = mPowerManager.newWakeLock(
				PowerManager.FULL_WAKE_LOCK,
				this.getClass().getCanonicalName());
		wakeLock.acquire();
		// Re-enable every load path and clear the cancel flags and failure counters, so API calls
		// and thumbnail loads stopped in an earlier pause can run again.
		canLoadCarVideoImage = true;
		canLoadCarEmergencyVideoImage = true;
		canLoadVideoImage = true;
		canLoadPhotoImage = true;
		canLoadCarVideoApi = true;
		canLoadCarEmergencyVideoApi = true;
		canLoadVideoApi = true;
		canLoadPhotoApi = true;
		isLoadPhotoData = false;
		isLoadVideoData = false;
		isLoadCarVideoData = false;
		isLoadCarEmergencyVideoData = false;
		canLoadTotalFile = true;
		cancelPhotoThum = false;
		cancelVideoThum = false;
		cancelCarVideoThum = false;
		cancelCarEmergencyVideoThum = false;
		loadCameraStatu4in1 = true;
		loadCameraStatu = true;
		cntGetCameraStatusFail = 0;
		cntGetTotalFileNumberStatusFail = 0;
		// The quad-view cameras are copied into mCameraList element by element; clearing first
		// keeps repeated resumes from adding duplicates.
		if (mSmartphoneApplication.getQuadViewCameraList() != null) {
			if(mCameraList == null) {
				mCameraList = new ArrayList<Camera>();
			}
			new ArrayList<Camera>();
			mCameraList.clear();
			for(Camera tempList : mSmartphoneApplication.getQuadViewCameraList()) {
				mCameraList.add(tempList);
			};
		} else {
			mCameraList = mCameraService.getCameraList(false);
		}
		// mCameraList.size() is called here, so whichever branch ran above has to leave
		// mCameraList non-null.
		Log.i("ModaLog", "Debuglog: AlbumActivity mCameraList=" + mCameraList + " mCameraList.size()=" + mCameraList.size()) ;

		IntentFilter intentFilter1 = new IntentFilter("CHANGETABBROADCAST");
		registerReceiver(ChangeTabReceiver, intentFilter1);
	
		setCameraView();

		// While the progress dialog is showing, the total-file-number timer is not started, so its
		// polling does not run alongside that operation.
		if(mProgressDialog!=null&&mProgressDialog.isShowing())
		{
			Log.d("ModaLog","AlbumActivity onResume mProgressDialog.isShowing():"+mProgressDialog.isShowing());
		} else {
			timer = new Timer();
			setTimerTask(1);
			Log.d("ModaLog" ,"AlbumActivity onResume Create GetTotalFileNumber Timer!");
		}
		
		// With one or more cameras listed, the 4-in-1 status timer (task 5) runs; otherwise the
		// single-camera status timer (task 2) runs. Only one of the two is created per resume.
		if (mCameraList != null && mCameraList.size() > 0) {
			cameraStatus4in1Timer = new Timer();
			setTimerTask(5);
		} else {
			cameraStatusTimer = new Timer();
			setTimerTask(2);
		}
		Log.e("ModaLog", "AlbumActivity mVideoListView onResume End getCurrentVideoList:" + mSmartphoneApplication.getCurrentVideoList());
		Handler myHandler2 = new Handler();
		// canChangeTabFlag is cleared at the top of onResume and set again 2500 ms later, so
		// tab-change broadcasts arriving within 2.5 s of resuming are ignored.
		myHandler2.postDelayed(mMyCanChangeTabRunnable, 2500);
		// super.onResume is called only after all views, timers and the receiver are set up.
		super.onResume();
	}
	

	}
