/*
 * Shows a camera's files in four tabs (camera videos, photos, car videos, car emergency videos),
 * each a paged ListView filled from the camera service, with thumbnails fetched one at a time by
 * background tasks. A one-second timer makes the handler start GetTotalFileNumber, whose reply
 * loads page one of an empty tab or reloads a tab whose files changed. Scrolling onto the footer
 * row asks for the next page. The canLoad* flags keep one task of each kind running, so a scroll
 * made while thumbnails load is served later by that thumbnail task's doOnSuccess. The video tabs
 * can save checked files to the phone or delete them on the camera, and leaving logs out of every
 * connected camera.
 */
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Toast;
import com.Jalvotro.smartphone.util.MyToast;
import com.Jalvotro.smartphone.exception.ResponseException;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;
import android.os.StatFs;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import com.Jalvotro.smartphone.ApiConstant;
import com.Jalvotro.smartphone.util.DataUtil;
import java.io.File;
import java.io.IOException;
import android.os.Message;
import android.view.Gravity;
import com.Jalvotro.smartphone.util.ItemUtil;
import java.util.TimerTask;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.content.DialogInterface;
import java.util.Locale;
import java.io.BufferedWriter;
import java.io.FileWriter;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import com.Jalvotro.smartphone.Adapter.EventAdapter;
import java.util.Collections;
import android.graphics.BitmapFactory;
import com.Jalvotro.smartphone.util.ImageUtil;
import android.graphics.Matrix;
import com.Jalvotro.smartphone.util.Exif;
import android.media.MediaScannerConnection;

/**
 * The download tasks register this activity as the listener of each SmartphoneHttpClient they
 * create, and onDownLoadData turns the reported byte counts into the progress shown in the
 * download dialog. Most state lives in fields shared between the list tasks, the thumbnail tasks,
 * the timers and the click listeners, so the order in which those fields are reset matters
 * throughout.
 */
public class AlbumActivity extends SmartphoneActivity implements CommonHttpClient.OnDownLoadListener,SmartphoneHttpClient.OnDownLoadListener2
{
  private static final String TAG = "AlbumActivity";
	/**
	 * Set in onCreate to the external storage DCIM path plus the media folder label, ending in a
	 * slash. File names are appended directly to it, so the trailing slash is what puts a
	 * downloaded file inside the folder. It is static so that the static isInAlbumFolder can read
	 * it.
	 */
	private static String IMAGEPATH;
	/**
	 * One dialog field is shared by the photo and video item dialogs and the exit dialog.
	 * GetTotalFileNumber dismisses it when the camera reports changed files, because a row index
	 * captured by an open item dialog may no longer point at the same file once the list is
	 * reloaded.
	 */
	private static Dialog dialog;
	private static final int mDeleteOnceVideoNum = 1;
	private static final int mGetVideoListNum = 1;
	/**
	 * Static, so the "in recording" alert raised by the repeating status poll is shown once rather
	 * than once per failed poll. It is cleared again when the alert's button is pressed.
	 */
	private static boolean isShowingRecordingExit = false;
	/**
	 * Text file that appendLog recreates each time it writes, holding the full delete request
	 * string when that string is too long for a log line.
	 */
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
	 * Page step for every tab. Ranges are inclusive, so a page starting at 1 ends at 1 + 5 = 6 and
	 * asks for six items; the next page after six loaded items is 7 to 12.
	 */
	private static int loadData = 5;
	private PhotoInfo mPhotoInfo;
	/**
	 * The four row lists are static and are the very objects the adapters wrap. Code outside
	 * initMemberVariables changes them in place with clear, add and addAll; assigning a new list
	 * here would leave the adapter showing the old one.
	 */
	private static List<Photo> mPhotoList;
	private static List<Video> mCarVideoList;
	private static List<Video> mVideoList;
	private static List<Video> mCarEmergencyVideoList;
	private VideoInfo mCarVideoInfo;
	private VideoInfo mCarEmergencyVideoInfo;
	private VideoInfo mVideoInfo;
	/**
	 * Holds the most recent one-item reply during the per-index loops. After a loop its total
	 * count is copied into the aggregated VideoInfo, so the total reported for a batch is the one
	 * from its last request.
	 */
	private VideoInfo mVideoInfoTemp;
	private CameraFileInfo fileInfo;
	private CameraStatus mCameraStatus;
	/**
	 * Bytes received in the current download. It is set to zero when a download task starts and,
	 * in a batch, keeps growing across all files, so the percentage in onDownLoadData covers the
	 * whole batch.
	 */
	private int downLoadData;
	private int mCarVideoTotal;
	private int mCarEmergencyVideoTotal;
	private int mVideoTotal;
	/**
	 * Expected byte count of the current download, used as the divisor of the progress percentage;
	 * for a batch it is the summed size of all selected files.
	 */
	private long maxSize;
	/**
	 * Totals per tab as last reported by GetTotalFileNumber. They drive the empty-tab checks in
	 * the set*View methods, the loop bound of getAllVideoList and the end clamp in the
	 * GetVideoList constructor.
	 */
	private int totalCarVideo;
	private int totalCarEmergencyVideo;
	private int totalVideo;
	private int totalPhoto;
	/**
	 * True when no GetCameraStatus task is running. The task clears it in doInBackground and its
	 * result handlers set it again; a task created while it is false cancels itself in its
	 * constructor.
	 */
	private boolean loadCameraStatu;
	private boolean loadCameraStatu4in1;
	/**
	 * Set in onPause to stop the thumbnail loops at their next pass, and reset to false in
	 * onResume so new thumbnail tasks can run.
	 */
	private boolean cancelCarVideoThum;
	private boolean cancelCarEmergencyVideoThum;
	private boolean cancelVideoThum;
	/**
	 * Set by GetTotalFileNumber when the camera reports changed files. While set, the set*View
	 * methods show the tab's list even though it is momentarily empty during the reload; the
	 * set*View call clears it again.
	 */
	private boolean isVideoChange;
	private boolean isCarVideoChange;
	private boolean isCarEmergencyVideoChange;
	private boolean isScrollCarVideo;
	private boolean isScrollCarEmergencyVideo;
	/**
	 * True until the tab's first list reply arrives, so the set*View methods keep the list shown
	 * instead of treating a not-yet-loaded tab as empty.
	 */
	private boolean isLodingCarVideo;
	private boolean isLodingCarEmergencyVideo;
	static boolean mPageAlbumSelectAllFlag=false;
	private boolean isPhotoChange;
	private boolean cancelPhotoThum;
	private int mPhotoTotal;
	/**
	 * Paging fields are 1-based and inclusive. mPhotoEnd is computed at field initialisation from
	 * the static loadData, which is already 5 by then, giving the first range 1 to 6.
	 */
	private int mPhotoStart = 1;
	private int mPhotoEnd = mPhotoStart + loadData;
	private ProgressDialog mProgressDialog;
	/**
	 * Current tab: 1 camera video, 2 photo, 3 car video, 4 car emergency video. It is static, so
	 * onResume reopens the tab chosen on the previous visit; initMemberVariables resets it to 1
	 * when the page is built.
	 */
	private static int albumStatus;
	/**
	 * True until the first photo reply, so setPhotoView shows the photo list instead of the empty
	 * text before any data could have arrived.
	 */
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
	/**
	 * Set when PhotoActivity is opened from the photo dialog; onResume sees it, clears it and
	 * reopens the photo tab from page one.
	 */
	private static boolean bclickPhotoItemflag=false;
	/**
	 * True while a page requested by scrolling is outstanding, so further scroll events do not
	 * request the same page again; the list task clears it once the page has been appended.
	 */
	private boolean isLoadPhotoData;
	private boolean isLoadVideoData;
	private boolean isLoadCarVideoData;
	/**
	 * Each canLoad* flag is true while no task of that kind runs. A task constructor cancels the
	 * task when its flag is false, doInBackground clears the flag, and the finish, success or
	 * exception handlers set it again.
	 */
	private boolean canLoadPhotoApi;
	private boolean canLoadVideoApi;
	private boolean canLoadCarVideoApi;
	private boolean canLoadPhotoImage;
	private boolean canLoadVideoImage;
	private boolean canLoadCarVideoImage;
	private boolean canLoadTotalFile;
	/**
	 * Latest task of each kind is kept so onPause and exitHandle can cancel it.
	 */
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
	/**
	 * Cameras of a multi-camera view. A non-empty list switches status polling to the per-camera
	 * task and makes exit dismiss the cameras one by one; the dismiss tasks remove entries from
	 * this list, which is why it is a copy.
	 */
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
	/**
	 * One footer view per list. A footer stays attached while more pages remain, and the scroll
	 * checks compare the adapter count with the list view count minus one, which relies on exactly
	 * one footer row being present.
	 */
	private View viewVideoFooter;
	private View viewPhotoFooter;
	private View viewCarVideoFooter;
	private View viewCarEmergencyVideoFooter;
	private PowerManager.WakeLock wakeLock;

	private boolean canLoadCarEmergencyVideoApi;
	private boolean canLoadCarEmergencyVideoImage;
	private boolean isLoadCarEmergencyVideoData;
	
	/**
	 * Static flag read by the logout result handlers in remoteControl: when set they open the
	 * camera scan list, otherwise they leave the app to the home screen.
	 */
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
	/**
	 * Compared with 1 in GetTotalFileNumber before a tab that reports no files has its list
	 * cleared and its footer re-added; tab switches reset it to 0.
	 */
	private int getTotalFileCnt = 0; 
	private AlertDialog alertDialog = null;
	private Dialog dialogAlert = null;
	private String notification;
	private String notification2Show = "";
	private int newfirmwareevent = 0;
	private boolean motionevent = false;
	private boolean audioevent = false;
	private boolean temperatureevent = false;
	/**
	 * fileToken_temp2 remembers the last delete token sent; deleteLists and deleteList drop a call
	 * whose token equals it. GetTotalFileNumber resets it when the current tab holds exactly one
	 * file.
	 */
	private String fileToken_temp = "";
	private String fileToken_temp2 = "";
	private AlertDialog.Builder builder;
	private int adapter;
	private String cameraBattery;
	/**
	 * Consecutive connection failures of the status and total-file polls. Up to 10 are absorbed
	 * without the base error handling; a successful reply resets them. The status counter is
	 * shared by GetCameraStatus and GetCameraStatus4in1.
	 */
	private int cntGetCameraStatusFail = 0;
	private int cntGetTotalFileNumberStatusFail = 0;
	/**
	 * Per-row failure counts for thumbnail fetching. Each video thumbnail task reallocates it to
	 * the size of its list at start, and it is set to null once a row has failed more than three
	 * times.
	 */
	private int thumbnailGetBitmapFailCount[];
	private int mCarEmergencyVideoStart = 1;
	private int mCarEmergencyVideoEnd = mCarEmergencyVideoStart + loadData;
	private int mCarVideoStart = 1;
	private int mCarVideoEnd = mCarVideoStart + loadData;
	String videoUrl;

	private byte[] bitmapByte;
	private Bitmap bitmap;

	/**
	 * False from the start of onResume until mMyCanChangeTabRunnable runs 2500 ms later; the
	 * tab-change broadcast is ignored meanwhile.
	 */
	private boolean canChangeTabFlag = false;
	
	private Thread mThread;
	private RescanCameraAp mRescanCameraAp;

	/**
	 * Time of the first back press in the current pair and the number of presses counted since,
	 * used by checkIfBackHomePage.
	 */
	private long nStartClickBackTime = 0L;
	private int nCountClickBack = 0;
	
	/**
	 * Event notifications received since the event dialog was last confirmed; the dialog lists
	 * them newest first and its OK button empties this list.
	 */
	ArrayList<String> eventList = new ArrayList<String>();


	/**
	 * Reacts to the CHANGETABBROADCAST action, registered in onResume and unregistered in onPause.
	 * It asks the main activity to change tab only after the post-resume delay and only while the
	 * selection bar is not visible, so a broadcast cannot switch tabs while the user is selecting
	 * files.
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

	/**
	 * Services and the current camera are fetched before setUpView builds the views. mCamertemp
	 * keeps the camera seen last, so onResume can tell by name whether another camera has been
	 * connected since.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("ModaLog","AlbumActivity onCreate");
		mPhoneMainActivity=getPhoneMainActivity();
		mSmartphoneApplication = (SmartphoneApplication) getApplication();
		mCameraService=mSmartphoneApplication.getCameraService();
		// The path depends on a string resource, so it can only be built once the activity has
		// resources, which is why it is set here and not in the static initialiser.
		IMAGEPATH = Environment.getExternalStorageDirectory().getPath() + "/DCIM/" + getResources().getString(R.string.mediafolder_label)+"/";
		mCamer=mSmartphoneApplication.getCamera();
		mCamertemp=mCamer;
		setUpView();
	}
	

	/**
	 * Rebuilds the per-visit state. setCameraView must run before any setTimerTask call because
	 * every timer task posts its message to the handler that setCameraView creates; the receiver
	 * registered here and the wake lock acquired here are released again in onPause.
	 */
	@Override
	protected void onResume() {
		// Tab-change broadcasts are ignored until the runnable posted at the end of this method
		// sets the flag 2500 ms later.
		canChangeTabFlag = false;
		Log.e("ModaLog", "AlbumActivity onResume  mPhotoList.size="
				+ mPhotoList.size() + " mVideoList.size()=" + mVideoList.size()
				+ " mCarVideoList.size()=" + mCarVideoList.size()
				+ " albumStatus=" + albumStatus);
		
		mCamer=mSmartphoneApplication.getCamera();
		currentName=mCamer.getName();
		oldName=mCamertemp.getName();
		// A different camera name means another camera is connected, so the old camera's rows are
		// dropped before any tab is shown. For example a name of "CamB" where "CamA" was seen last
		// clears all three lists.
		if(!oldName.equals(currentName))
		{
			mPhotoList.clear();
			mVideoList.clear();
			mCarVideoList.clear();
		}
		mCamertemp=mCamer;
		
		// Returning from PhotoActivity: the photo tab is reopened from page one whatever
		// albumStatus says.
		if (bclickPhotoItemflag) {
			bclickPhotoItemflag=false;
			mPhotoStart = 1;
			mPhotoEnd = mPhotoStart + loadData;
			defaultPhotolayoutSetting();

		} else {
			// The tab kept in albumStatus is reopened with its range reset to 1 to 6. The lists
			// are empty at this point (onPause cleared them), so the first GetTotalFileNumber poll
			// loads page one of this tab.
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

		// The selection bar stays up when returning from playback or while select-all is active,
		// so the earlier selection can still be saved or deleted; otherwise it is hidden.
		if (mSmartphoneApplication.getGo2PlaybackActivity() == false && mSmartphoneApplication.getAlbumSelectAllFlag() == false) {
			mAlbumConfirmLinearLayout.setVisibility(View.GONE);
		}
		
		mPhoneMainActivity.setItemTitle(getString(R.string.ID_Events));
		mPhoneMainActivity.setHeaderBkgImage(R.drawable.bg_top_title);
		mPhoneMainActivity.setBottomBkgImage(R.drawable.bkg_icon_bar);
		mPhoneMainActivity.setHeaderLeftBtnText(getString(R.string.ID_Home));
		// The left header button leaves the album. If the wizard changed the camera name or
		// password, status polling is stopped and a rescan runs on its own thread; otherwise the
		// selection is cancelled and the camera is logged out toward the scan list.
		mPhoneMainActivity.getLeftButton().setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
		        if (mSmartphoneApplication.getWizardCameraNamePassChanged() == true) {
		        	beforeRescanAction();	//處理album相關東西
					mRescanCameraAp = new RescanCameraAp(
							AlbumActivity.this,
							CameraCloudNScanListActivity.class, mSmartphoneApplication, false, mCamer.getName(), "AlbumActivity.java");
					mThread = new Thread(mRescanCameraAp);
					mThread.start();
				} else {
					// performClick runs the back layout's listener, which clears all checks and
					// the select-all flag before the logout starts.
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
		// A full wake lock keeps the screen on while the album is visible. A new lock is created
		// on every resume and releaseWakeLock releases it in onPause.
		mPowerManager = (PowerManager) getSystemService(POWER_SERVICE);
		wakeLock = mPowerManager.newWakeLock(
				PowerManager.FULL_WAKE_LOCK,
				this.getClass().getCanonicalName());
		wakeLock.acquire();
		// Every guard is reset here, so a flag left false by a task that onPause cancelled cannot
		// make the next task of that kind cancel itself in its constructor.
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
		// The quad-view camera list is copied element by element into mCameraList, reusing the
		// existing list object, so the dismiss tasks that remove cameras from mCameraList leave
		// the application's list untouched.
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
		Log.i("ModaLog", "Debuglog: AlbumActivity mCameraList=" + mCameraList + " mCameraList.size()=" + mCameraList.size()) ;

		// Paired with unregisterReceiver in onPause; registering again without that would add a
		// second registration of the same receiver.
		IntentFilter intentFilter1 = new IntentFilter("CHANGETABBROADCAST");
		registerReceiver(ChangeTabReceiver, intentFilter1);
	
		// Creates the handler that every timer message goes to; it must exist before the timers
		// below are scheduled.
		setCameraView();

		// A visible progress dialog means a download is running; its task restarts the file-count
		// timer when it ends, so no second timer is started here.
		if(mProgressDialog!=null&&mProgressDialog.isShowing())
		{
			Log.d("ModaLog","AlbumActivity onResume mProgressDialog.isShowing():"+mProgressDialog.isShowing());
		} else {
			timer = new Timer();
			setTimerTask(1);
			Log.d("ModaLog" ,"AlbumActivity onResume Create GetTotalFileNumber Timer!");
		}
		
		// With several cameras the per-camera status poll (message 5) runs, otherwise the
		// single-camera poll (message 2); both start after one second and repeat every second.
		if (mCameraList != null && mCameraList.size() > 0) {
			cameraStatus4in1Timer = new Timer();
			setTimerTask(5);
		} else {
			cameraStatusTimer = new Timer();
			setTimerTask(2);
		}
		Log.e("ModaLog", "AlbumActivity mVideoListView onResume End getCurrentVideoList:" + mSmartphoneApplication.getCurrentVideoList());
		// The runnable sets canChangeTabFlag after 2500 ms, ending the window in which
		// ChangeTabReceiver ignores broadcasts.
		Handler myHandler2 = new Handler();
		myHandler2.postDelayed(mMyCanChangeTabRunnable, 2500);
		super.onResume();
	}
	

    
	/**
	 * Builds the page once per activity. The order matters: views are looked up first, then the
	 * static lists are created, then the adapters wrap those lists, and only then are listeners
	 * attached that read the lists and adapters.
	 */
	public void setUpView() 
	{
        setContentView(R.layout.page_album);    
        
        initialization();
        initMemberVariables();
    	initAdapters();
        
        //===== Car Emergency Video Layout Click Listener ===== START
        mCarEmergencyVideoLinearLayout.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // The emergency tab switches only while no selection is in progress. Its list and
                // range are not reset here; the next file-count poll for tab 4 loads or reloads
                // it.
                if (mAlbumConfirmLinearLayout.getVisibility() == View.GONE 
                        && albumStatus != 4)
                {         
                    albumStatus = 4;
                    
                    mCarEmergencyVideoListView.setSelection(0);
                    setCarEmergencyVideoView();
                }
            }
        });
        
      //===== Car Video Layout Click Listener ===== START
        mCarVideoLinearLayout.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Switching to the car video tab is blocked while the selection bar is visible,
                // since checked rows belong to the current tab. Both video lists are cleared so
                // only one tab's rows stay in memory.
                if (mAlbumConfirmLinearLayout.getVisibility() == View.GONE && albumStatus != 3)
                {
                    mNoRecord.setVisibility(View.GONE);
                    mCarVideoListView.setVisibility(View.VISIBLE);
                    
                    mVideoList.clear();
                    mCarVideoList.clear();
                    mCarVideoAdapter.notifyDataSetChanged();
    
                    // A list that reached its total had its footer removed; without re-adding it
                    // the scroll check, which expects one footer row, could never load a further
                    // page.
                    if (mCarVideoListView.getFooterViewsCount() == 0)
                    {
                        mCarVideoListView.addFooterView(viewCarVideoFooter);
                        Log.e("ModaLog", "AlbumActivity GetTotalFileNumber CarVideoListView.addFooterView!");                   
                    }
                    // With the list empty and the range reset to 1 to 6, the next
                    // GetTotalFileNumber poll for tab 3 requests page one.
                    getTotalFileCnt = 0;
                    mCarVideoStart = 1;
                    mCarVideoEnd = mCarVideoStart + loadData;
   
                    albumStatus = 3;
                    
                    mCarVideoListView.setSelection(0);
                    setCarVideoView();
                    Log.i("ModaLog", "AlbumActivity setCarVideoView !!! ");
                }
            }
        });
 
       //===== Video Layout Click Listener ===== START
        mVideoLinearLayout.setOnClickListener(new View.OnClickListener()
        {    
            public void onClick(View v)
            {    
                // Same switch as the car video tab, for the camera video tab (status 1): both
                // video lists are cleared, the footer is restored and the range restarts at 1 to 6
                // for the next poll.
                if (mAlbumConfirmLinearLayout.getVisibility() == View.GONE && albumStatus != 1)
                {
                    mNoRecord.setVisibility(View.GONE);
                    mVideoListView.setVisibility(View.VISIBLE);
                    
                    mVideoList.clear();
                    mCarVideoList.clear();
                    mVideoAdapter.notifyDataSetChanged();
    
                    if (mVideoListView.getFooterViewsCount() == 0)
                    {
                        mVideoListView.addFooterView(viewVideoFooter);
                        Log.e("ModaLog", "AlbumActivity mVideoLinearLayout VideoListView.addFooterView!");                   
                    }
                    getTotalFileCnt = 0;
                    mVideoStart = 1;
                    mVideoEnd = mVideoStart + loadData;
    
                    albumStatus = 1;
                    
                    mVideoListView.setSelection(0);
                    setVideoView();
                    Log.i("ModaLog", "AlbumActivity setVideoView !!! ");
                }
            }
        });
        
      //===== Photo Layout Click Listener ===== START
        mPhotoLinearLayout.setOnClickListener(new View.OnClickListener()
        {       
            public void onClick(View v)
            {
                // The photo tab is not gated on the selection bar; save and delete only act on
                // tabs 1 and 3.
                if (albumStatus != 2)
                {        
                    albumStatus = 2;    
                    
                    mPhotoListView.setSelection(0);
                    setPhotoView();    
                }
            }
        });
        
      //===== Save Layout Click Listener ===== START
        mSaveLinearLayout.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {    
                Log.d("ModaLog", "mSaveLinearLayout albumStatus:"+albumStatus);
                // Save gathers the checked rows of the current video tab into a fresh download
                // list and sums their sizes. Tabs 2 and 4 fall through with only the button
                // highlight changed.
                showSaveSelectLayout();
               
                // In select-all mode the count handed on is the number of checked items, and no
                // empty-selection toast is shown.
                if(mSmartphoneApplication.getAlbumSelectAllFlag())
                {  
                    if(albumStatus == 1) 
                    { 
                        long videoTotalFileSize = 0;   
                        int downloadVideoFiles = 0;
                        
                        if(mVideDownLoadList != null)
                        {
                            mVideDownLoadList = null;
                        }
                        // A new list on every press. downLoadSelectionFiles reads this list by
                        // index in its background step for downloadVideoFiles entries, so it must
                        // hold exactly the rows counted here.
                        mVideDownLoadList = new ArrayList<Video>();
                        mVideDownLoadList.clear();
                        
                        for(int i=0;i<mVideoList.size();i++)
                        {
                            if(mVideoList.get(i).getVideoChecked())
                            {
                                mVideDownLoadList.add(mVideoList.get(i));
                                downloadVideoFiles++;
                                // Each size string is converted to bytes by parseSizeText, which
                                // accepts a unit suffix. The running sum is a long so many
                                // large files cannot overflow it. For example, sizes "1500000000"
                                // and "1000000000" sum to 2500000000.
                                videoTotalFileSize = videoTotalFileSize + parseSizeText(mVideoList.get(i).getSize());
                            }
                        }
                        
                        Log.d("ModaLog", "mSaveLinearLayout totalVideo:"+totalVideo+",videoTotalFileSize:"+videoTotalFileSize);
                        // In select-all mode the batch starts even with no checked rows; the
                        // download loop then has nothing to fetch.
                        downLoadSelectionFiles(videoTotalFileSize, downloadVideoFiles);
                    }
                    else if(albumStatus == 3) 
                    { 
                        long videoTotalFileSize = 0; 
                        int downloadCarVideoFiles = 0;
                        
                        if(mCarVideoDownLoadList != null)
                        {
                            mCarVideoDownLoadList = null;
                        }
                        mCarVideoDownLoadList = new ArrayList<Video>();
                        mCarVideoDownLoadList.clear();
                        
                        for(int i=0;i<mCarVideoList.size();i++)
                        {
                            if(mCarVideoList.get(i).getVideoChecked())
                            {
                                mCarVideoDownLoadList.add(mCarVideoList.get(i));
                                downloadCarVideoFiles++;
                                // Same size conversion as the video tab, summed into a long.
                                videoTotalFileSize = videoTotalFileSize + parseSizeText(mCarVideoList.get(i).getSize());
                            }
                        }
                        
                        Log.d("ModaLog", "mSaveLinearLayout totalCarVideo:"+totalCarVideo+",videoTotalFileSize:"+videoTotalFileSize);
                        downLoadSelectionFiles(videoTotalFileSize, downloadCarVideoFiles);
                    }                    
                }// end case 1: select All.
                else
                {
                    // Outside select-all mode, the same collection is followed by a check for an
                    // empty selection.
                    if(albumStatus == 1)
                    {
                        long videoTotalFileSize = 0; 
                        int downloadVideoFiles = 0;
                        
                        if(mVideDownLoadList != null)
                        {
                            mVideDownLoadList = null;
                        }
                        mVideDownLoadList = new ArrayList<Video>();
                        mVideDownLoadList.clear();
                        
                        for(int i=0;i<mVideoList.size();i++)
                		{
                			if(mVideoList.get(i).getVideoChecked())
                			{
                			    mVideDownLoadList.add(mVideoList.get(i));                                
                                downloadVideoFiles++;
                                videoTotalFileSize = videoTotalFileSize + parseSizeText(mVideoList.get(i).getSize());
                			}
                		}
                        // Nothing checked: a toast is shown and no download task or dialog is
                        // created.
                        if(downloadVideoFiles==0)
                        {
                            MyToast.makeText(getApplicationContext(), "No Selected Files!!", Toast.LENGTH_SHORT).show();
                        }
                        else
                        {
                            Log.d("ModaLog", "mSaveLinearLayout downloadVideoFiles:" + downloadVideoFiles + ",videoTotalFileSize:" + videoTotalFileSize +
                                    ",mVideDownLoadList.size():" + mVideDownLoadList.size());
                            downLoadSelectionFiles(videoTotalFileSize, downloadVideoFiles);    
                        }                        
                    }
                    else if (albumStatus == 3)
                    {
                        long videoTotalFileSize = 0; 
                        int downloadCarVideoFiles = 0;
                        
                        if(mCarVideoDownLoadList != null)
                        {
                            mCarVideoDownLoadList = null;
                        }
                        mCarVideoDownLoadList = new ArrayList<Video>();
                        mCarVideoDownLoadList.clear();
                        
                        for(int i=0;i<mCarVideoList.size();i++)
                        {
                            if(mCarVideoList.get(i).getVideoChecked())
                            {
                                mCarVideoDownLoadList.add(mCarVideoList.get(i));                                
                                downloadCarVideoFiles++;
                                videoTotalFileSize = videoTotalFileSize + parseSizeText(mCarVideoList.get(i).getSize());
                            }
                        }
                        if(downloadCarVideoFiles==0)
                        {
                            MyToast.makeText(getApplicationContext(), "No Selected Files!!", Toast.LENGTH_SHORT).show();
                        }
                        else
                        {
                            Log.d("ModaLog", "mSaveLinearLayout downloadCarVideoFiles:" + downloadCarVideoFiles + ",videoTotalFileSize:" + videoTotalFileSize + 
                                    ",mCarVideoDownLoadList.size():" + mCarVideoDownLoadList.size());
                            downLoadSelectionFiles(videoTotalFileSize, downloadCarVideoFiles);
                        }                        
                    }
                }// end case 2: case for not select all.
            }
        });

      //===== Delete Layout Click Listener ===== START
        mDeleteLinearLayout.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                Log.d("ModaLog", "mDeleteLinearLayout "); 
         
                // Delete builds one "<File>uri</File>" element per checked row of the current tab
                // and keeps the checked rows in a delete list, which deleteLists later walks one
                // entry at a time.
                showDeleteSelectLayout();

                // The joined string serves as an emptiness test, as debug output and as the token
                // deleteLists uses to drop a repeated request; the requests sent to the camera are
                // rebuilt per file from the delete lists.
                StringBuilder sb = new StringBuilder(); 
                        
                if( albumStatus == 1)
                {                         
                    if(mVideoDeleteList != null)
                    {
                        mVideoDeleteList = null;
                    }
                    mVideoDeleteList = new ArrayList<Video>();
                    mVideoDeleteList.clear();                         
                       
                    Log.d("ModaLog", "mDeleteLinearLayout mVideoList.size():" + mVideoList.size());
                        
                    for(int i=0;i<mVideoList.size();i++)
                    {
                        if(mVideoList.get(i).getVideoChecked())
                        {
                            mVideoDeleteList.add(mVideoList.get(i));
                            
                            Log.d("ModaLog", "mDeleteLinearLayout i:" + i +",getVideoChecked():" + mVideoList.get(i).getVideoChecked() +
                                    ", getUri():"+mVideoList.get(i).getUri());
                            sb.append("<File>").append(mVideoList.get(i).getUri()).append("</File>");
                        }
                    }                   
                }
                else if(albumStatus == 3)
                {                 
                    if(mCarVideoDeleteList != null)
                    {
                        mCarVideoDeleteList = null;
                    }
                    mCarVideoDeleteList = new ArrayList<Video>();
                    mCarVideoDeleteList.clear();
                                     
                    for(int i=0;i<mCarVideoList.size();i++)
                    {
                        if(mCarVideoList.get(i).getVideoChecked())
                        {
                            mCarVideoDeleteList.add(mCarVideoList.get(i));
                            sb.append("<File>").append(mCarVideoList.get(i).getUri()).append("</File>");
                        }
                    } 
                }

                String strXML = sb.toString();
                Log.d("ModaLog", "mDeleteLinearLayout strXML.length():"+strXML.length()+",strXML:"+strXML);     
                // A string longer than 4000 characters is also written in full to the debug file
                // through appendLog.
                if(strXML.length() > 4000)
                    appendLog(strXML);              
                // An empty string means no row of the current tab is checked, so only the toast is
                // shown.
                if(!strXML.equals(""))
                {
                    deleteSelectFileDilog(strXML); 
                }
                else
                {                        
                    MyToast.makeText(getApplicationContext(), "No Selected Files!!", Toast.LENGTH_SHORT).show();                        
                }                   
            }
        });

      //===== DeSelect All Layout Click Listener ===== START
        mDeSelectAllLinearLayout.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {    
                // Deselect-all clears the check on every loaded row of the current video tab and
                // tells the adapter, and leaves select-all mode; the selection bar stays visible.
                Log.d("ModaLog", "mDeSelectAllLinearLayout mVideoList.size():"+mVideoList.size()+",mVideoAdapter.getCount():"+mVideoAdapter.getCount());
                showDisSelectAllLayout(); 
                mSmartphoneApplication.setAlbumSelectAllFlag(false);
                if(albumStatus == 1)
                {
                    Log.d("ModaLog", "mDeSelectAllLinearLayout mVideoList:" + String.valueOf(mVideoList) +",mVideoList.size():" + mVideoList.size());
                    for(int i=0;i<mVideoList.size();i++)
                    {                     
                        Log.d("ModaLog", "mDeSelectAllLinearLayout i:" +i+",mVideoList.getVideoChecked():"+mVideoList.get(i).getVideoChecked());
                        mVideoList.get(i).setVideoChecked(false);
                    }
                    mVideoAdapter.disSelectAll();                
                }
                else if(albumStatus == 3)
                {    
                    Log.d("ModaLog", "mDeSelectAllLinearLayout:" + String.valueOf(mCarVideoList) +",mCarVideoList.size():" + mCarVideoList.size());
                    for(int i=0;i<mCarVideoList.size();i++)
                    {  
                        Log.d("ModaLog", "mDeSelectAllLinearLayout i:" +i+",mCarVideoList.getVideoChecked():"+mCarVideoList.get(i).getVideoChecked());
                        mCarVideoList.get(i).setVideoChecked(false);
                    }
                    mCarVideoAdapter.disSelectAll();                   
                }
            }
        });

      //===== Select All Layout Click Listener ===== START
        mSelectAllLinearLayout.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                Log.d("ModaLog", "mSelectAllLinearLayout mVideoList.size():"+mVideoList.size()+",mVideoAdapter.getCount():"+mVideoAdapter.getCount());
                showSelectAllLayout(); 
               // The flag is set before the rest of the list is fetched; checkWhetherSaveList and
               // the onResume bar logic read it.
               mSmartphoneApplication.setAlbumSelectAllFlag(true);

                if(albumStatus == 1)
                {
                    // The loop bound is the total from the last file-count poll; getAllVideoList
                    // fetches the rows not yet loaded and checks them all in its doOnSuccess.
                    getAllVideoList(totalVideo);            
                }
                else if(albumStatus == 3)
                {
                    getAllVideoList(totalCarVideo);
                }
            }
        });
        
      //===== Back Layout Click Listener ===== START
        mBackLinearLayout.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                Log.d("ModaLog", "mBackLinearLayout mVideoList.size():"+mVideoList.size()+",mVideoAdapter.getCount():"+mVideoAdapter.getCount());
                // Back hides the selection bar, leaves select-all mode and clears every check in
                // the current video tab.
                showBackAndCancelSelectLayout(); 
                mSmartphoneApplication.setAlbumSelectAllFlag(false);
                if(albumStatus == 1)
                {
                    for(int i=0;i<mVideoList.size();i++)
                    {             
                        Log.d("ModaLog", "mBackLinearLayout i:" +i+",mVideoList.getVideoChecked():"+mVideoList.get(i).getVideoChecked());
                        mVideoList.get(i).setVideoChecked(false);
                    }
                    mVideoAdapter.disSelectAll();
                }
                else if(albumStatus == 3)
                {
                    for(int i=0;i<mCarVideoList.size();i++)
                    {
                        Log.d("ModaLog", "mBackLinearLayout i:" +i+",mCarVideoList.getVideoChecked():"+mCarVideoList.get(i).getVideoChecked());
                        mCarVideoList.get(i).setVideoChecked(false);
                    }
                    mCarVideoAdapter.disSelectAll();
                }
                
            }
        });
        
        //===== Car Emergency Video List View Click Listener ===== START
        mCarEmergencyVideoListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // A click on the footer row also reaches this listener; its position equals the
                // list size, so it is excluded before clickCarEmergencyVideoItem reads the row at
                // that position.
                if (view != viewCarEmergencyVideoFooter)
                {
                    clickCarEmergencyVideoItem(position);
                }
            }
        });
        
        //===== Car Emergency Video List View Scroll Listener ===== START
        mCarEmergencyVideoListView.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                // view.getCount() includes the footer, so it exceeds the adapter count by one only
                // while the footer is attached. A page is requested only if none is pending and
                // not every row is loaded; with 6 of 15 loaded the next range is 7 to 12.
                if (mCarEmergencyVideoAdapter.getCount() == view.getCount() - 1
                        && !isLoadCarEmergencyVideoData
                        && mCarEmergencyVideoAdapter.getCount() != mCarEmergencyVideoTotal)
                {
                    // If a thumbnail task is running, the page request is deferred:
                    // isScrollCarEmergencyVideo is set and that task's doOnSuccess issues it.
                    if (canLoadCarEmergencyVideoImage)
                    {
                        mCarEmergencyVideoStart = mCarEmergencyVideoList.size() + 1;
                        mCarEmergencyVideoEnd = mCarEmergencyVideoList.size() + loadData + 1;
                        isLoadCarEmergencyVideoData = true;
                        mAlbumCarEmergencyVideoTask = new GetCarEmergencyVideoList(AlbumActivity.this, mCarEmergencyVideoStart,
                                mCarEmergencyVideoEnd);
                        mAlbumCarEmergencyVideoTask.execute();
                    }
                    else
                    {
                        isScrollCarEmergencyVideo = true;
                    }
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
            }
        });
        
        //===== Car Video List View Click Listener ===== START
        mCarVideoListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {   
                // The footer row is excluded as in the emergency list. The shallow copy holds the
                // same Video objects, so clearing bitmaps here also clears them in the shown rows;
                // the thumbnail task fetches them again later.
                if(view != viewCarVideoFooter)
                {                        
                    mCarVideoListTemp = new ArrayList<Video>();
                    for(Video tempList:mCarVideoList)
                    {
                        mCarVideoListTemp.add(tempList);
                    }
                
                    for (int i = 0; i < mCarVideoListTemp.size(); i++)
                    {
                        mCarVideoListTemp.get(i).setBitmap(null);
                    }
                    
                    mSmartphoneApplication.setCurrentCarVideoList(mCarVideoListTemp);                        
                    Log.d("ModaLog", "AlbumActivity mVideoListView getCurrentCarVideoList:" + mSmartphoneApplication.getCurrentCarVideoList());

                    // Go2PlaybackActivity makes GetCarVideoList restore the saved list on return
                    // instead of appending a fresh page, so rows loaded before playback stay in
                    // place.
                    mSmartphoneApplication.setGo2PlaybackActivity(true);
                    Intent it = new Intent();
                    it.setClass(AlbumActivity.this, VideoActivity.class);
                    it.putExtra("Url", mCarVideoList.get(position).getUri());
                    AlbumActivity.this.startActivity(it);
                }
            }
        });
        
        //===== Car Video List View Scroll Listener ===== START
        mCarVideoListView.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {    
                // Same footer-based test as the emergency list; with 12 of 20 car videos loaded
                // the next request covers 13 to 18.
                if (mCarVideoAdapter.getCount() == view.getCount() - 1 && !isLoadCarVideoData
                        && mCarVideoAdapter.getCount() != mCarVideoTotal)
                {
                    // While a car thumbnail task runs the request is deferred to its doOnSuccess
                    // through isScrollCarVideo.
                    if (canLoadCarVideoImage)
                    {
                        mCarVideoStart = mCarVideoList.size() + 1;
                        mCarVideoEnd = mCarVideoList.size() + loadData + 1;
                        isLoadCarVideoData = true;
                        
                        Log.d("ModaLog", "AlbumActivity GetCarVideoList mCarVideoListView OnScroll mCarVideoStart:"+mCarVideoStart+",mCarVideoEnd:"+mCarVideoEnd);
                        mAlbumCarVideoTask = new GetCarVideoList(AlbumActivity.this, mCarVideoStart, mCarVideoEnd);
                        mAlbumCarVideoTask.execute();
                    }
                    else
                    {
                        isScrollCarVideo = true;
                    }
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
            }
        });

      //===== Video List View Click Listener ===== START
        mVideoListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {   
                if(view != viewVideoFooter)
                {                    
                    // This list belongs to the camera video tab, so the copy for playback is
                    // stored when tab 1 is current; the rows' bitmaps are cleared in the shared
                    // objects as well.
                    if( albumStatus == 1)
                    {                        
                        mVideoListTemp = new ArrayList<Video>();
                        for(Video tempList:mVideoList)
                        {
                            mVideoListTemp.add(tempList);
                        }
                    
                        for (int i = 0; i < mVideoListTemp.size(); i++)
                        {
                            mVideoListTemp.get(i).setBitmap(null);
                        }
                        
                        mSmartphoneApplication.setCurrentVideoList(mVideoListTemp);                        
                        Log.d("ModaLog", "AlbumActivity mVideoListView getCurrentVideoList:" + mSmartphoneApplication.getCurrentVideoList());
                    }

                    mSmartphoneApplication.setGo2PlaybackActivity(true);
                    Intent it = new Intent();
                    it.setClass(AlbumActivity.this, VideoActivity.class);
                    it.putExtra("Url", mVideoList.get(position).getUri());
                    AlbumActivity.this.startActivity(it);
                }
            }
        });
        
        //===== Video List View Scroll Listener ===== START
        mVideoListView.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {               
                Log.d("ModaLog", "AlbumActivity mVideoListView OnScroll mVideoAdapter.getCount():"+mVideoAdapter.getCount()+",isLoadVideoData:"+isLoadVideoData+
                		",canLoadVideoImage:"+canLoadVideoImage);
                Log.i("ModaLog", "AlbumActivity mVideoListView OnScroll mVideoTotal:"+mVideoTotal);
                
                // Same footer-based test for camera videos. For example 6 rows loaded of 9: the
                // next range is 7 to 12, and the GetVideoList constructor clamps its end to 9.
                if (mVideoAdapter.getCount() == view.getCount() - 1 && !isLoadVideoData
                        && mVideoAdapter.getCount() != mVideoTotal)
                {
                    // A running thumbnail task defers the page to
                    // GetVideoThumbnailImage.doOnSuccess through isScrollVideo.
                    if (canLoadVideoImage)
                    {
                        mVideoStart = mVideoList.size() + 1;
                        mVideoEnd = mVideoList.size() + loadData + 1;
           
                        
                        Log.d("ModaLog", "AlbumActivity mVideoListView OnScroll mVideoStart:"+mVideoStart+",mVideoEnd:"+mVideoEnd);
                        isLoadVideoData = true;
                        mAlbumVideoTask = new GetVideoList(AlbumActivity.this, mVideoStart, mVideoEnd);
                        mAlbumVideoTask.execute();
                    }
                    else
                    {
                        isScrollVideo = true;
                    }
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {

            }
        });

      //===== Photo List View Click Listener ===== START
        mPhotoListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The footer row is excluded because its position would be past the end of
                // mPhotoList.
                if (view != viewPhotoFooter)
                {
                    clickPhotoItem(position);
                }
            }
        });
        
      //===== Photo List View Scroll Listener ===== START
        mPhotoListView.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {                
                // Same footer-based test for photos; a deferred request is issued by
                // GetPhotoThumbnailImage.doOnSuccess.
                if (mPhotoAdapter.getCount() == view.getCount() - 1 && !isLoadPhotoData
                        && mPhotoAdapter.getCount() != mPhotoTotal)
                {
                    if (canLoadPhotoImage)
                    {
                       
                        mPhotoStart = mPhotoList.size() + 1;
                        mPhotoEnd = mPhotoList.size() + loadData + 1;

                        isLoadPhotoData = true;
                        mAlbumPhotoTask = new GetPhotoList(AlbumActivity.this, mPhotoStart, mPhotoEnd);
                        mAlbumPhotoTask.execute();
                    }
                    else
                    {
                        isScrollPhoto = true;
                    }
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
            }

        });
    }

    /**
     * Looks up every view of page_album. The ids are read from the inflated layout, so
     * setContentView must have run first.
     */
    private void initialization()
    {
        mCarEmergencyVideoLinearLayout = (LinearLayout) findViewById(R.id.PageAlbum_CarEmergencyVideo_Layout);
        mCarVideoLinearLayout = (LinearLayout) findViewById(R.id.PageAlbum_CarVideo_Layout);
        mVideoLinearLayout = (LinearLayout) findViewById(R.id.PageAlbum_Video_Layout);
        mPhotoLinearLayout = (LinearLayout) findViewById(R.id.PageAlbum_Photo_Layout);
        mAlbumConfirmLinearLayout = (LinearLayout) findViewById(R.id.PageAlbum_Confirm_Layout);
        mSaveLinearLayout = (LinearLayout) findViewById(R.id.PageAlbum_Save_Layout);
        mDeleteLinearLayout = (LinearLayout) findViewById(R.id.PageAlbum_Delete_Layout);
        mSelectAllLinearLayout = (LinearLayout) findViewById(R.id.PageAlbum_SelectAll_Layout);
        mDeSelectAllLinearLayout = (LinearLayout) findViewById(R.id.PageAlbum_DeSelectAll_Layout);
        mBackLinearLayout = (LinearLayout) findViewById(R.id.PageAlbum_Back_Layout);
        
        mSelectAllFileImage = (ImageView) findViewById(R.id.PageAlbum_SelectAll_Image);
        mDisSelectAllFileImage = (ImageView) findViewById(R.id.PageAlbum_DeSelectAll_Image);
        mSaveFileImage = (ImageView) findViewById(R.id.PageAlbum_SaveVideo_Image);
        mDeleteFileImage = (ImageView) findViewById(R.id.PageAlbum_Delete_Image);
        mBackImage = (ImageView) findViewById(R.id.PageAlbum_Back_Image);
        mCarEmergencyVideoImage = (ImageView) findViewById(R.id.PageAlbum_CarEmergencyVideo_Image);
        mCarVideoImage = (ImageView) findViewById(R.id.PageAlbum_CarVideo_Image);
        mVideoImage = (ImageView) findViewById(R.id.PageAlbum_Video_Image);
        mPhotoImage = (ImageView) findViewById(R.id.PageAlbum_Photo_Image);
        
        mCarEmergencyVideoText = (TextView) findViewById(R.id.PageAlbum_CarEmergencyVideo_Text);
        mCarVideoText = (TextView) findViewById(R.id.PageAlbum_CarVideo_Text);
        mVideoText = (TextView) findViewById(R.id.PageAlbum_Video_Text);
        mPhotoText = (TextView) findViewById(R.id.PageAlbum_Photo_Text);        
        
        mCarEmergencyVideoListView = (ListView) findViewById(R.id.PageAlbum_CarEmergencyVideo_ListView);
        mCarVideoListView = (ListView) findViewById(R.id.PageAlbum_CarVideo_ListView);
        mVideoListView = (ListView) findViewById(R.id.PageAlbum_Video_ListView);
        mPhotoListView = (ListView) findViewById(R.id.PageAlbum_Photo_ListView);      
        mNoRecord = (TextView) findViewById(R.id.PageAlibum_NoRecord);
        
        // A cache colour hint of 0 makes the lists draw on a transparent cache, so the page
        // background shows while scrolling.
        mCarEmergencyVideoListView.setCacheColorHint(0); 
        mCarVideoListView.setCacheColorHint(0);
        mVideoListView.setCacheColorHint(0);
        mPhotoListView.setCacheColorHint(0);
           
        // Each list gets its own inflated footer, since one view can have only one parent; the
        // footers are added before the adapters are set.
        viewCarEmergencyVideoFooter = View. inflate(this, R.layout.item_footer, null);
        viewCarVideoFooter = View. inflate(this, R.layout.item_footer, null);
        viewVideoFooter = View. inflate(this, R.layout.item_footer, null);
        viewPhotoFooter = View. inflate(this, R.layout.item_footer, null); 
        
        /** to add footer view in list. */
        mCarEmergencyVideoListView.addFooterView(viewCarEmergencyVideoFooter);
        mCarVideoListView.addFooterView(viewCarVideoFooter);
        mVideoListView.addFooterView(viewVideoFooter);
        mPhotoListView.addFooterView(viewPhotoFooter);
    }
    
    /**
     * Resets the tab to camera video and creates new row lists. It must run before initAdapters,
     * because the adapters keep references to these exact list objects.
     */
    private void initMemberVariables()
    {
        albumStatus = 1;
        isLoadCarEmergencyVideoData = false;
        isLoadCarVideoData = false;
        isLoadVideoData = false;
        isLoadPhotoData = false;
        isPhotoChange = false;
        isVideoChange = false;
        isCarVideoChange = false;
        isCarEmergencyVideoChange = false;
        isFirst = true;
        isLodingVideo = true;
        isLodingCarVideo = true;
        isLodingCarEmergencyVideo = true;
        
        // The static fields are replaced only here; everywhere else the lists are changed in place
        // so the adapters see the changes.
        mVideoList = new ArrayList<Video>();
        mCarEmergencyVideoList = new ArrayList<Video>();
        mCarVideoList = new ArrayList<Video>();
        mPhotoList = new ArrayList<Photo>();
        mRefreshCarEmergencyVideoList = new ArrayList<Video>();
        mRefreshCarVideoList = new ArrayList<Video>();
        mRefreshVideoList = new ArrayList<Video>();
        mRefrashPhotoList = new ArrayList<Photo>();
    }
    
    /**
     * Binds each list view to an adapter over its static list; the three video adapters also
     * receive the selection bar and the deselect button layout.
     */
    private void initAdapters()
    {
        mCarEmergencyVideoAdapter = new VideoAdapter(this, mCarEmergencyVideoList, mAlbumConfirmLinearLayout, mDeSelectAllLinearLayout);
        mCarVideoAdapter = new VideoAdapter(this, mCarVideoList, mAlbumConfirmLinearLayout, mDeSelectAllLinearLayout);
        mVideoAdapter = new VideoAdapter(this, mVideoList, mAlbumConfirmLinearLayout, mDeSelectAllLinearLayout);
        mPhotoAdapter = new PhotoAdapter(this, mPhotoList);
                   
        mCarEmergencyVideoListView.setAdapter(mCarEmergencyVideoAdapter);    
        mCarVideoListView.setAdapter(mCarVideoAdapter);
        mVideoListView.setAdapter(mVideoAdapter);
        mPhotoListView.setAdapter(mPhotoAdapter);
    }
    
	// Fetches the remaining videos page by page until the list holds totalVideoCounts entries
	private void getAllVideoList(final int totalVideoCounts) {
		// Pages are gathered here off the main thread and added to the shown lists in doOnSuccess.
		final List<Video> fetchedVideos = new ArrayList<Video>();
		final List<Video> fetchedCarVideos = new ArrayList<Video>();
		// For select-all, fetches every row of the current video tab not yet loaded. For example
		// with 6 rows shown and a total of 20, index 6 starts a batch 7 to 12, index 12 a batch 13
		// to 18 and index 18 a batch 19 to 20; the other indexes skip.
		mGetAllVideoList = new SmartPhoneAsyncTask<Void, Void, VideoInfo>(this, true) {

			@Override
			protected VideoInfo doInBackground(Void params)throws ConnectionException, ResponseException,InvalidNetworkException {
				// Index counts rows already covered; a batch is fetched only when index + 1
				// exceeds the rows shown plus those fetched so far.
				for(int index = 0; index < totalVideoCounts; index++){
					Log.d("ModaLog", "getAllVideoList index:"+index+",totalVideoCounts:"+totalVideoCounts+",mVideoTotal:"+mVideoTotal+",albumStatus:"+albumStatus);
					if(albumStatus==1){
						if(index+1 > mVideoList.size()+fetchedVideos.size()){
							int start = mVideoList.size()+fetchedVideos.size()+1;
							int end = 0;
							// The batch end is clamped to the last known total: with 18 rows held
							// and a total of 20, 18 + 5 + 1 = 24 becomes 20.
							if((mVideoList.size()+fetchedVideos.size()+loadData+1)>mVideoTotal){
								end = mVideoTotal;
							}else{
								end = mVideoList.size()+fetchedVideos.size()+loadData+1;
							}
							// A fresh VideoInfo per batch, so each batch's rows are added to
							// fetchedVideos once.
							mVideoInfo = new VideoInfo();
							mVideoInfo.getVideoList().clear();
							// number of videos requested per call
							switch(1){
							// The constant switch selects case 1, so every index from start to end
							// is requested as a one-item range and its first entry appended.
							case 1:
								for(int i = start; i <= end; i++){
									mVideoInfoTemp = mCameraService.getVideoList(i, i);
									// A missing first entry in a reply is skipped rather than
									// added as a null row.
									if(mVideoInfoTemp.getVideoList().get(0)!=null){
										mVideoInfo.getVideoList().add(mVideoInfoTemp.getVideoList().get(0));
									}
								}
								break;
							case 2:
								for(int i = start; i <= end; i++){
									if(start < mVideoTotal){
										mVideoInfoTemp = mCameraService.getVideoList(i, i+1);
										Log.i("ModaLog", "getAllVideoList GetVideoList get2 i:"+i+",end:"+end+",mVideoInfoTemp:"+mVideoInfoTemp+",mGetVideoListNum:1,getVideoList().size():"+mVideoInfoTemp.getVideoList().size());
										if(mVideoInfoTemp.getVideoList().get(0)!=null){
											mVideoInfo.getVideoList().add(mVideoInfoTemp.getVideoList().get(0));
										}
										if(mVideoInfoTemp.getVideoList().get(1)!=null){
											mVideoInfo.getVideoList().add(mVideoInfoTemp.getVideoList().get(1));
										}
									}else{
										mVideoInfoTemp = mCameraService.getVideoList(i, i);
										Log.i("ModaLog", "getAllVideoList GetVideoList only1 i:"+i+",end:"+end+",mVideoInfoTemp:"+mVideoInfoTemp+",mGetVideoListNum:1,getVideoList().size():"+mVideoInfoTemp.getVideoList().size());
										if(mVideoInfoTemp.getVideoList().get(0)!=null){
											mVideoInfo.getVideoList().add(mVideoInfoTemp.getVideoList().get(0));
										}
									}
								}
								break;
							case 3:
								for(int i = start; i <= end; i++){
									if(start < mVideoTotal-1){
										mVideoInfoTemp = mCameraService.getVideoList(i, i+2);
										Log.i("ModaLog", "getAllVideoList GetVideoList get3 i:"+i+",end:"+end+",mVideoInfoTemp:"+mVideoInfoTemp+",mGetVideoListNum:1,getVideoList().size():"+mVideoInfoTemp.getVideoList().size());
										if(mVideoInfoTemp.getVideoList().get(0)!=null){
											mVideoInfo.getVideoList().add(mVideoInfoTemp.getVideoList().get(0));
										}
										if(mVideoInfoTemp.getVideoList().get(1)!=null){
											mVideoInfo.getVideoList().add(mVideoInfoTemp.getVideoList().get(1));
										}
										if(mVideoInfoTemp.getVideoList().get(2)!=null){
											mVideoInfo.getVideoList().add(mVideoInfoTemp.getVideoList().get(2));
										}
									}else if(start < mVideoTotal){
										mVideoInfoTemp = mCameraService.getVideoList(i, i+1);
										Log.i("ModaLog", "getAllVideoList GetVideoList only get2 i:"+i+",end:"+end+",mVideoInfoTemp:"+mVideoInfoTemp+",mGetVideoListNum:1,getVideoList().size():"+mVideoInfoTemp.getVideoList().size());
										if(mVideoInfoTemp.getVideoList().get(0)!=null){
											mVideoInfo.getVideoList().add(mVideoInfoTemp.getVideoList().get(0));
										}
										if(mVideoInfoTemp.getVideoList().get(1)!=null){
											mVideoInfo.getVideoList().add(mVideoInfoTemp.getVideoList().get(1));
										}
									}else{
										mVideoInfoTemp = mCameraService.getVideoList(i, i);
										Log.i("ModaLog", "getAllVideoList GetVideoList only1 i:"+i+",end:"+end+",mVideoInfoTemp:"+mVideoInfoTemp+",mGetVideoListNum:1,getVideoList().size():"+mVideoInfoTemp.getVideoList().size());
										if(mVideoInfoTemp.getVideoList().get(0)!=null){
											mVideoInfo.getVideoList().add(mVideoInfoTemp.getVideoList().get(0));
										}
									}
								}
								break;
							case 6:
								mVideoInfo = mCameraService.getVideoList(start, end);
								break;
							default:
								for(int i = start; i <= end; i++){
									mVideoInfoTemp = mCameraService.getVideoList(i, i);
									if(mVideoInfoTemp.getVideoList().get(0)!=null){
										mVideoInfo.getVideoList().add(mVideoInfoTemp.getVideoList().get(0));
									}
								}
								break;
							}
							
							// The batch takes its total from the last one-item reply, and
							// mVideoTotal then bounds the end of the following batch.
							mVideoInfo.setTotalVideo(mVideoInfoTemp.getTotalVideo());
							Log.d("ModaLog", "getAllVideoList index:"+index+",start:"+start+",end:"+end+",mVideoList.size():"+mVideoList.size());
							
							if (mVideoInfo == null) {
								return null;
							}
							
							// The refresh list is cleared and then pointed at this batch's rows;
							// fetchedVideos keeps its own copies of the references, so the next
							// clear does not remove them.
							mRefreshVideoList.clear();
							mVideoTotal = mVideoInfo.getTotalVideo();
							if (mVideoInfo.getTotalVideo() > 0) {
								// addAll puts the page's elements into fetchedVideos, so clearing
								// mRefreshVideoList on the next page leaves them intact.
								mRefreshVideoList = mVideoInfo.getVideoList();
								fetchedVideos.addAll(mRefreshVideoList);
							}
							Log.i("ModaLog", "getAllVideoList index:"+index+",mRefreshVideoList:"+mRefreshVideoList);
							Log.d("ModaLog", "getAllVideoList index:"+index+",mVideoList:"+mVideoList);
						}
					}else if(albumStatus==3){
						Log.d("ModaLog", "getAllVideoList original mCarVideoList:"+mCarVideoList);
						// Same batching for car videos, counted against mCarVideoList and
						// fetchedCarVideos and clamped to mCarVideoTotal.
						if(index+1 > mCarVideoList.size()+fetchedCarVideos.size()){
							int start = mCarVideoList.size()+fetchedCarVideos.size()+1;
							int end = 0;
							if((mCarVideoList.size()+fetchedCarVideos.size()+loadData+1)>mCarVideoTotal){
								end = mCarVideoTotal;
							}else{
								end = mCarVideoList.size()+fetchedCarVideos.size()+loadData+1;
							}
							mCarVideoInfo = new VideoInfo();
							mCarVideoInfo.getVideoList().clear();
							
							// number of videos requested per call
							switch(1){
							// Car rows are also requested one index at a time through
							// getCarVideoList.
							case 1:
								for(int i = start; i <= end; i++){
									mVideoInfoTemp = mCameraService.getCarVideoList(i, i);
									if(mVideoInfoTemp.getVideoList().get(0)!=null){
										mCarVideoInfo.getVideoList().add(mVideoInfoTemp.getVideoList().get(0));
									}
									Log.d("ModaLog", "downLoadSelectionFiles GetCarVideoList i:"+i+",mVideoInfoTemp:"+mVideoInfoTemp+",mGetVideoListNum:1");
								}
								break;
							case 2:
								for(int i = start; i <= end; i++){
									mVideoInfoTemp = mCameraService.getCarVideoList(i, i+1);
									if(mVideoInfoTemp.getVideoList().get(0)!=null){
										mCarVideoInfo.getVideoList().add(mVideoInfoTemp.getVideoList().get(0));
									}
									if(mVideoInfoTemp.getVideoList().get(1)!=null){
										mCarVideoInfo.getVideoList().add(mVideoInfoTemp.getVideoList().get(1));
									}
									Log.d("ModaLog", "downLoadSelectionFiles GetCarVideoList i:"+i+",mVideoInfoTemp:"+mVideoInfoTemp+",mGetVideoListNum:1");
								}
								break;
							case 3:
								for(int i = start; i <= end; i++){
									mVideoInfoTemp = mCameraService.getCarVideoList(i, i+2);
									if(mVideoInfoTemp.getVideoList().get(0)!=null){
										mCarVideoInfo.getVideoList().add(mVideoInfoTemp.getVideoList().get(0));
									}
									if(mVideoInfoTemp.getVideoList().get(1)!=null){
										mCarVideoInfo.getVideoList().add(mVideoInfoTemp.getVideoList().get(1));
									}
									if(mVideoInfoTemp.getVideoList().get(2)!=null){
										mCarVideoInfo.getVideoList().add(mVideoInfoTemp.getVideoList().get(2));
									}
									Log.d("ModaLog", "downLoadSelectionFiles GetCarVideoList i:"+i+",mVideoInfoTemp:"+mVideoInfoTemp+",mGetVideoListNum:1");
								}
								break;
							case 6:
								mCarVideoInfo = mCameraService.getCarVideoList(start, end);
								break;
							default:
								for(int i = start; i <= end; i++){
									mVideoInfoTemp = mCameraService.getCarVideoList(i, i);
									if(mVideoInfoTemp.getVideoList().get(0)!=null){
										mCarVideoInfo.getVideoList().add(mVideoInfoTemp.getVideoList().get(0));
									}
									Log.d("ModaLog", "downLoadSelectionFiles GetCarVideoList i:"+i+",mVideoInfoTemp:"+mVideoInfoTemp+",mGetVideoListNum:1");
								}
								break;
							}
							
							// As for camera videos, the car batch's total comes from its last
							// one-item reply.
							mCarVideoInfo.setTotalVideo(mVideoInfoTemp.getTotalVideo());
							if (mCarVideoInfo == null) {
								return null;
							}
							mRefreshCarVideoList.clear();
							mCarVideoTotal = mCarVideoInfo.getTotalVideo();
							if (mCarVideoInfo.getTotalVideo() > 0) {
								mRefreshCarVideoList = mCarVideoInfo.getVideoList();
								fetchedCarVideos.addAll(mRefreshCarVideoList);
							}
							Log.i("ModaLog", "getAllVideoList index:"+index+",mRefreshVideoList:"+mRefreshVideoList);
						}
					}
				}
				
				// The info of the current tab is returned only as a non-null signal for
				// doOnSuccess; the rows themselves travel in fetchedVideos and fetchedCarVideos.
				return (albumStatus==3) ? mCarVideoInfo:mVideoInfo;
			}
			
			@Override
			protected boolean handleException(Exception ex) {
				// Restoring canLoadVideoApi after a failure keeps later GetVideoList tasks from
				// cancelling themselves.
				canLoadVideoApi = true;
				return super.handleException(ex);
			}

			@Override
			protected void onFinishHandle() {
				canLoadVideoApi = true;
				super.onFinishHandle();
			}

			@Override
			protected void doOnSuccess(VideoInfo result) {
				// Without a result nothing is appended and no row is checked.
				if (result == null) {
					return;
				}
				mRefreshVideoList.clear();
				if(albumStatus==1){
					// Rows are appended in one step in doOnSuccess rather than during the fetch,
					// and then every row of the tab, old and new, is checked.
					mVideoList.addAll(fetchedVideos);
					Log.i("ModaLog", "getAllVideoList <doOnSuccess> after add mVideoList:"+mVideoList+",mVideoList.size():"+mVideoList.size());
					for(int i = 0; i < mVideoList.size(); i++){
						mVideoList.get(i).setVideoChecked(true);
						Log.d("ModaLog", "getAllVideoList i:"+i+",mVideoList.getVideoChecked():"+mVideoList.get(i).getVideoChecked());
					}
					mVideoAdapter.notifyDataSetChanged();
					
					// The adapter's own select-all is called after the rows are checked, so both
					// views of the selection agree.
					mVideoAdapter.selectAll();
					// With all rows loaded the footer is removed, which also stops further
					// scroll-triggered page requests.
					if(mVideoAdapter.getCount()==mVideoTotal){
						mVideoListView.removeFooterView(viewVideoFooter);
					}
					isLoadVideoData = false;
					// Any running thumbnail task is cancelled and a new one started, so thumbnails
					// are fetched for the rows just added.
					if(mGetVideoThumImageTask!=null){
						mGetVideoThumImageTask.cancel(true);
						mGetVideoThumImageTask = null;
					}
					mGetVideoThumImageTask = new GetVideoThumbnailImage(AlbumActivity.this);
					mGetVideoThumImageTask.execute();
					
				}else if(albumStatus==3){
					// Car video counterpart: rows appended, every row checked, footer removed at
					// the total and the car thumbnail task restarted.
					mCarVideoList.addAll(fetchedCarVideos);
					Log.d("ModaLog", "getAllVideoList <doOnSuccess> after add mCarVideoList:"+mCarVideoList+",mCarVideoList.size():"+mCarVideoList.size());
					for(int i = 0; i < mCarVideoList.size(); i++){
						mCarVideoList.get(i).setVideoChecked(true);
						Log.i("ModaLog", "getAllVideoList i:"+i+",mCarVideoList.getVideoChecked():"+mCarVideoList.get(i).getVideoChecked());
					}
					mCarVideoAdapter.notifyDataSetChanged();

					mCarVideoAdapter.selectAll();
					if(mCarVideoAdapter.getCount()==mCarVideoTotal){
						mCarVideoListView.removeFooterView(viewCarVideoFooter);
					}
					isLoadCarVideoData = false;
					if(mGetCarVideoThumImageTask!=null){
						mGetCarVideoThumImageTask.cancel(true);
						mGetCarVideoThumImageTask = null;
					}
					mGetCarVideoThumImageTask = new GetCarVideoThumbnailImage(AlbumActivity.this);
					mGetCarVideoThumImageTask.execute();
				}
			}

		};
		mGetAllVideoList.execute();
	}

	/**
	 * Adds each reported chunk to downLoadData and shows the running share of maxSize as a whole
	 * percentage.
	 */
	@Override
	public void onDownLoadData(int size) {
        downLoadData = downLoadData + size;

        // Both values are converted to double before dividing, so a partial download does not
        // truncate to 0. For example 2621440 of 10485760 bytes gives 0.25 and 25 percent.
        double mPercentage = (double)downLoadData / (double)maxSize;
        final int percentage = (int) (mPercentage * 100);
        // The reported sizes arrive during the transfer in the download task's background step, so
        // the dialog widgets are updated through runOnUiThread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The cancel button and the task's completion set the dialog and bar to null, so
                // updates that arrive afterwards are dropped.
                if(mProgressDialog !=null && mProgressBar != null){
                    mProgressBar.setProgress(percentage);
                    mProgressPercent.setText(percentage +"%");
                    mProgressText.setText(percentage +"/"+100);
                    
                }
            }
        });
	}

    /**
     * Accepts a name only if it resolves inside IMAGEPATH. Canonical paths resolve "." and ".."
     * segments, so "clip.mp4" under ".../Album/" gives ".../Album/clip.mp4" and passes, while
     * "../clip.mp4" gives ".../DCIM/clip.mp4" and fails.
     */
    private static boolean isInAlbumFolder(String name) {
        if (name == null) {
            return false;
        }
        try {
            String base = new File(IMAGEPATH).getCanonicalPath();
            String target = new File(IMAGEPATH + name).getCanonicalPath();
            // The separator is appended to the base so that a sibling folder such as
            // ".../Album2/x" does not match the prefix ".../Album".
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            // A null name or a path that cannot be resolved counts as outside the folder.
            return false;
        }
    }

    /**
     * Tells the phone's media store about a file just saved to the album folder, so the gallery
     * lists it.
     */
    private void updateGallery(String path) {
        Log.d("ModaLog", "AlbumActivity updateGallery path:" + path);
        // The MIME type is passed as null, so the scanner works it out from the file, and no
        // completion callback is requested.
        MediaScannerConnection.scanFile(this, new String[] { path }, null, null);
    }

    /**
     * Converts size text such as "1.5MB", "300KB" or "1024" to bytes, using the same unit rules as
     * the save dialogs.
     */
    private static long parseSizeText(String s) {
        // "KB", "MB" and "GB" are tested before the plain "B" branch because each of them also
        // contains "B". For example "1.5MB" gives 1.5 × 1048576 = 1572864, "300KB" gives 307200,
        // and "512B" or "1024" give 512 and 1024.
        if (s.contains("KB")) {
            return (long) (Double.parseDouble(s.replace("KB", "")) * 1024);
        } else if (s.contains("MB")) {
            return (long) (Double.parseDouble(s.replace("MB", "")) * 1024 * 1024);
        } else if (s.contains("GB")) {
            return (long) (Double.parseDouble(s.replace("GB", "")) * 1024 * 1024 * 1024);
        }
        // Text with no unit is taken as bytes; text that is not a number after stripping throws
        // NumberFormatException from parseDouble.
        return (long) Double.parseDouble(s.replace("B", ""));
    }

    /**
     * Saves one file to IMAGEPATH. The storage checks run on the calling thread, the transfer runs
     * in a SmartPhoneAsyncTask, and a progress dialog whose cancel button aborts the transfer is
     * shown right after the task starts.
     */
    public void downLoad(final String videoUrl, final String fileName, float videoSize) {
        Log.d("ModaLog", "AlbumActivity downLoad videoUrl:" + videoUrl + ",fileName:" + fileName + ",videoSize:" + videoSize);
        // 檢查SD卡是否可寫(若無則Toast顯示訊息)。
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // 檢查檔案路徑是否存在(若無則建立)。
            File dirFile = new File(IMAGEPATH);
            // The album folder is created on first use, so the saved file has a directory to go
            // to.
            if (!dirFile.exists()) {

                dirFile.mkdirs();
            }
            // 取得SD Card可用空間
            File path = Environment.getExternalStorageDirectory();
            // StatFs on the external storage root gives free space as available blocks times block
            // size; both are longs, so the product does not overflow.
            StatFs stat = new StatFs(path.getPath());

            long blockSize  = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            // The float size is narrowed to int before widening to long, so sizes of 2 GB or more
            // saturate at Integer.MAX_VALUE.
            maxSize = (int) videoSize;

            // The download starts only if free space exceeds the file size; otherwise the
            // memory-full toast is shown.
            if(availableBlocks * blockSize > maxSize){
            // 開始啟動非同步背景執行緒處理下載動作。
                mDownLoadVideo = new SmartPhoneAsyncTask<Void, Void, Void>(AlbumActivity.this, false, false) {
                    // Set when the transfer fails with a connection or network error; doOnSuccess
                    // then restarts the timers but skips the saved toast and the gallery update.
                    private boolean downloadFailed;

                    @Override
                    protected Void doInBackground(Void params) throws ConnectionException, ResponseException,
                            InvalidNetworkException
                    {
                        // The file-count poll is stopped for the duration of the transfer;
                        // doOnSuccess and the cancel button create a new timer afterwards.
                        if(timer != null)
                            timer.cancel();

                        // The progress counter restarts at zero for this file.
                        downLoadData = 0;
                        // A name that resolves outside the album folder is refused before any
                        // request is made.
                        if (!isInAlbumFolder(fileName)) {
                            Log.e("ModaLog", "AlbumActivity downLoad invalid fileName:" + fileName);
                            return null;
                        }
                        String url = ApiConstant.SP_DOMAIN + videoUrl;
                        Log.d("ModaLog",  "AlbumActivity downLoad url:"+url);
                        // 從Http client中要求取得檔案。
                        mSmartphoneHttpClient = new SmartphoneHttpClient(url, AlbumActivity.this, true, true, null);
                        // Registers this activity so the client's size reports reach
                        // onDownLoadData.
                        mSmartphoneHttpClient.setOnDownLoadListener2(AlbumActivity.this);
                        try {
                            // Connection and network failures are printed, not rethrown, so
                            // handleException is not called for them; doOnSuccess still runs but
                            // skips the saved message and the gallery update.
                            mSmartphoneHttpClient.getFile(IMAGEPATH + fileName);
                        } catch (ConnectionException e) {
                            e.printStackTrace();
                            downloadFailed = true;
                        } catch (InvalidNetworkException e) {
                            e.printStackTrace();
                            downloadFailed = true;
                        }
                        return null;
                    }

                    @Override
                    protected boolean handleException(Exception ex) {
                    	
                    	return super.handleException(ex);
                    }
                    
                    @Override
                    protected void doOnSuccess(Void result) {
                        // 下載完成後,關閉下載對話盒。
                        if (mProgressDialog != null) {
                            // The dialog and its field are cleared first, so late progress updates
                            // find no dialog.
                            mProgressDialog.dismiss();
                            mProgressDialog = null;
                        }
                        // The handler is recreated only if missing, since the timer tasks
                        // scheduled next post to it.
                        if(handler == null)
                            handler = new Handler();

                        // A cancelled java.util.Timer cannot schedule new tasks, so a new Timer is
                        // created before the poll is scheduled again.
                        timer = new Timer();
                        setTimerTask(1);

                        // With several cameras the per-camera status poll is scheduled again as
                        // well.
                        if(mCameraList != null && mCameraList.size() > 0)
                            setTimerTask(5);
                        if (downloadFailed) {
                            return;
                        }

                        MyToast.makeText(AlbumActivity.this, getString(R.string.ID_FileSaveOK) + "\n(" + IMAGEPATH + ")",
                                Toast.LENGTH_LONG).show();


                        // The gallery scan uses the same path the file was written to.
                        updateGallery(IMAGEPATH + fileName);
                    }
                };
                // The task is started before the dialog is built; the listener checks for a null
                // dialog, so early progress reports are dropped until the widgets exist.
                mDownLoadVideo.execute();
            
                mProgressDialog = new ProgressDialog(AlbumActivity.this);

                mProgressDialog.show();
                // The content layout is set after show, and the progress widgets are then looked
                // up in that layout for onDownLoadData to update.
                mProgressDialog.setContentView(R.layout.item_download);
                Window dialogWindow = mProgressDialog.getWindow();
                WindowManager.LayoutParams p = dialogWindow.getAttributes();
                // The dialog is 260 dp wide, converted to pixels for the window attributes.
                p.width = (int) DataUtil.dip2px(this, 260);
                dialogWindow.setAttributes(p);
                mProgressBar = null;
                mProgressBar = (ProgressBar) mProgressDialog.findViewById(R.id.item_download_progress);

                // With a maximum of 100 the bar takes the percentage directly.
                mProgressBar.setMax(100);
                
                mProgressPercent = null;
                mProgressPercent = (TextView) mProgressDialog.findViewById(R.id.item_download_percent);
                mProgressText = null;
                mProgressText = (TextView) mProgressDialog.findViewById(R.id.item_download_text);
               
                final Button btn = (Button) mProgressDialog.findViewById(R.id.item_download_stop);
       
                btn.setText(getString(R.string.ID_Cancel));
                // Cancel closes the dialog, cancels the task, closes the HTTP client and starts a
                // new file-count timer, since the task's own completion handler may not run after
                // a cancel.
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 取消下載並重新啟動timer。
                        if (mProgressDialog != null) {
                            mProgressDialog.dismiss();
                            mProgressDialog = null;
                            mProgressBar = null;
                        }
                   
                        if (mDownLoadVideo != null) {
                            mDownLoadVideo.cancel(true);
                        }
                        if (mSmartphoneHttpClient != null) {
                            mSmartphoneHttpClient.closeHttpClient();
                        }
                    	
                    	timer = new Timer();
                      setTimerTask(1);
                    }

                });
            }
            else
                MyToast.makeText(AlbumActivity.this, getString(R.string.ID_MemoryFull), Toast.LENGTH_SHORT).show();
        } else {
            MyToast.makeText(AlbumActivity.this, getString(R.string.ID_NoSDCard), Toast.LENGTH_SHORT).show();

        }
    }

	  /**
     * 所選下載
     * 
     * @param videoSize
     * @param videofilecount
     */
    public void downLoadSelectionFiles(long videoSize, final int videofilecount) {
         // 檢查SD卡是否可寫(若無則Toast顯示訊息)。
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

            // 檢查檔案路徑是否存在(若無則建立)。
            File dirFile = new File(IMAGEPATH);
            // Batch save: the same storage checks as downLoad, then one task downloads the
            // videofilecount entries of the current tab's download list in order.
            if (!dirFile.exists()) {

                dirFile.mkdirs();
            }
            // 取得SD Card可用空間
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());

            long blockSize  = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            // maxSize is the batch total, so the percentage rises across all files: two files of
            // 50 MB each reach 50 percent when the first one is done.
            maxSize = videoSize;
            // Free space must exceed the whole batch, not just one file.
            if(availableBlocks*blockSize > maxSize){
            
                // 開始啟動非同步背景執行緒處理下載動作。
                mDownLoadVideo = new SmartPhoneAsyncTask<Void, Void, Void>(AlbumActivity.this, false, false) {
                    @Override
                    protected Void doInBackground(Void params) throws ConnectionException, ResponseException,
                            InvalidNetworkException
                    {
                        // File-count polling stops while the batch runs and is restarted by the
                        // completion, failure or cancel path.
                        if(timer != null)
                            timer.cancel();

                        // downLoadData starts at zero once per batch and is not reset between
                        // files.
                        downLoadData = 0;

                        Log.i("ModaLog", "downLoadSelectionFiles videofilecount:"+videofilecount+",albumStatus:"+albumStatus);
                        // Entries are read by index from the download list filled by the save
                        // button, which holds exactly videofilecount rows.
                        for (int i = 0; i < videofilecount; i++){
                            Log.d("ModaLog", "downLoadSelectionFiles index:"+i+",videofilecount:"+videofilecount);
                            // albumStatus picks the download list; URL and name are stored in
                            // fields before the checks below use them.
                            if(albumStatus == 1){
                                videoUrl = mVideDownLoadList.get(i).getUri();
                                fileName = mVideDownLoadList.get(i).getName();
                                Log.d("ModaLog", "downLoadSelectionFiles index:"+i+",videofilecount:"+videofilecount+
                                        ",videoUrl:"+videoUrl+",fileName:"+fileName+",mVideDownLoadList.size():"+mVideDownLoadList.size());
                            }
                            else if(albumStatus == 3){
                                videoUrl = mCarVideoDownLoadList.get(i).getUri();
                                fileName = mCarVideoDownLoadList.get(i).getName();
                                Log.d("ModaLog", "downLoadSelectionFiles index:"+i+",videofilecount:"+videofilecount+
                                        ",videoUrl:"+videoUrl+",fileName:"+fileName+",mCarVideoDownLoadList.size():"+mCarVideoDownLoadList.size());
                            }
                            // Cancellation is checked before each file, so a cancelled batch
                            // starts no further transfer.
                            if(isCancelled()){
                                Log.e("ModaLog", "downLoadSelectionFiles isCancelled() !!!");
                                break;
                            }
                            // A name that resolves outside the album folder is skipped and the
                            // batch goes on with the next file.
                            if(!isInAlbumFolder(fileName)){
                                Log.e("ModaLog", "downLoadSelectionFiles invalid fileName:" + fileName);
                                continue;
                            }
                         
                            String url = ApiConstant.SP_DOMAIN + videoUrl;
                            // 從Http client中要求取得檔案。
                            mSmartphoneHttpClient = new SmartphoneHttpClient(url, AlbumActivity.this, true, true, null);
                            // A new client per file, each registered so its size reports reach
                            // onDownLoadData.
                            mSmartphoneHttpClient.setOnDownLoadListener2(AlbumActivity.this);
                            try {
                                Log.i("ModaLog", "downLoadSelectionFiles mSmartphoneHttpClient.getFile:" + IMAGEPATH + fileName);
                                mSmartphoneHttpClient.getFile(IMAGEPATH + fileName);
                            } catch (ConnectionException e) {
                                // A failed transfer ends the batch and goes to handleException.
                                e.printStackTrace();
                                throw e;
                            } catch (InvalidNetworkException e) {
                                e.printStackTrace();
                                throw e;
                            }
                        }
                        return null;
                    }

                    @Override
                    protected boolean handleException(Exception ex) {
                        // A failed transfer ends the batch; the dialog is closed and the timer
                        // restarted as after a completed one.
                        if (mProgressDialog != null) {
                            mProgressDialog.dismiss();
                            mProgressDialog = null;
                            mProgressBar = null;
                        }
                        // When the batch was cancelled, the cancel button has already started a
                        // new timer, so another one is started only for a failure.
                        if (!isCancelled()) {
                            timer = new Timer();
                            setTimerTask(1);
                        }
                        return super.handleException(ex);
                    }
                    
                    @Override
                    protected void doOnSuccess(Void result) {
                        // 下載完成後,關閉下載對話盒。
                        if (mProgressDialog != null) {
                            mProgressDialog.dismiss();
                            mProgressDialog = null;
                            mProgressBar = null;
                        }

                        if(handler == null)
                            handler = new Handler();

                        // As after a single download, a fresh timer replaces the cancelled one.
                        timer = new Timer();
                        setTimerTask(1);

                        if(mCameraList != null && mCameraList.size() > 0)
                            setTimerTask(5);

                        MyToast.makeText(AlbumActivity.this, getString(R.string.ID_FileSaveOK) + "\n(" + IMAGEPATH + ")",
                                Toast.LENGTH_LONG).show();

                        // The gallery is told about every row of the current tab that is still
                        // checked, which are the rows gathered into the download list unless the
                        // checks changed during the batch.
                        if(albumStatus == 1){
                            for (int i = 0; i < mVideoList.size(); i++) {
                                if(mVideoList.get(i).getVideoChecked()){
                                    fileName = mVideoList.get(i).getName();
                                    updateGallery(IMAGEPATH + fileName);
                                    Log.i("ModaLog", "downLoadSelectionFiles updateGallery VideoList index:" + i + ",fileName:" + fileName);
                                }
                            }
                        }
                        else if(albumStatus == 3){
                            for (int i = 0; i < mCarVideoList.size(); i++) {
                                if(mCarVideoList.get(i).getVideoChecked()){
                                    fileName = mCarVideoList.get(i).getName();
                                    updateGallery(IMAGEPATH + fileName);
                                    Log.i("ModaLog", "downLoadSelectionFiles updateGallery CarVideoList index:" + i + ",fileName:" + fileName);
                                }
                            }
                        }
                    }
                };
                mDownLoadVideo.execute();
            
                mProgressDialog = new ProgressDialog(AlbumActivity.this);
                mProgressDialog.setCancelable(false);
                mProgressDialog.show();
                mProgressDialog.setContentView(R.layout.item_download);
                Window dialogWindow = mProgressDialog.getWindow();
                WindowManager.LayoutParams p = dialogWindow.getAttributes();
                p.width = (int) DataUtil.dip2px(this, 260);
                dialogWindow.setAttributes(p);
                mProgressBar = null;
                mProgressBar = (ProgressBar) mProgressDialog.findViewById(R.id.item_download_progress);

                mProgressBar.setMax(100);
                
                mProgressPercent = null;
                mProgressPercent = (TextView) mProgressDialog.findViewById(R.id.item_download_percent);
                mProgressText = null;
                mProgressText = (TextView) mProgressDialog.findViewById(R.id.item_download_text);
               
                final Button btn = (Button) mProgressDialog.findViewById(R.id.item_download_stop);
       
                btn.setText(getString(R.string.ID_Cancel));
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 取消下載並重新啟動timer。
                        if (mProgressDialog != null) {
                            mProgressDialog.dismiss();
                            mProgressDialog = null;
                            mProgressBar = null;
                        }
                   
                        if (mDownLoadVideo != null) {
                            mDownLoadVideo.cancel(true);
                        }
                        if (mSmartphoneHttpClient != null) {
                            mSmartphoneHttpClient.closeHttpClient();
                        }
                    	
                    	timer = new Timer();
                        setTimerTask(1);
                    }

                });
            }
            else
                MyToast.makeText(AlbumActivity.this, getString(R.string.ID_MemoryFull), Toast.LENGTH_SHORT).show();

        } else {
            MyToast.makeText(AlbumActivity.this, getString(R.string.ID_NoSDCard), Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Deletes the checked rows of the current video tab, one DELETE request per file, and then
     * lets the file-count poll pick up the change. The token is used only to drop a repeated call.
     */
    public void deleteLists(final String fileToken, final int type) {
        fileToken_temp = fileToken;
        // A call with the same token as the last one sent does nothing.
        if (!fileToken_temp2.equals(fileToken)) {
            mAlbumDeleteFileTask = new SmartPhoneAsyncTask<Void, Void, BaseResponse>(AlbumActivity.this, true) {
                @Override
                protected BaseResponse doInBackground(Void params) throws ConnectionException, ResponseException,
                        InvalidNetworkException {
                    // 先停止timer運行中的task。
                    if(timer != null) {
                        // Polling is stopped and total-file loads are blocked while files are
                        // being deleted, so no list reload runs during the deletion.
                        timer.cancel();
                        timer = null;
                    }
                    canLoadTotalFile = false;
                    // The token is remembered inside the task, so an identical call made
                    // afterwards is dropped.
                    fileToken_temp2 = fileToken_temp;
                    String strToken = fileToken;
                    
                    mBaseResponse = null;
                    StringBuilder sb = new StringBuilder();
                    // Each entry of the delete list becomes its own request. The response returned
                    // is the first non-OK one, or the last response if all were OK.
                    if(albumStatus==1){
                        Log.i("ModaLog", "mDeleteLinearLayout mVideoDeleteList.size():"+mVideoDeleteList.size()+",albumStatus:"+albumStatus);
                        for (int i=0; i<mVideoDeleteList.size(); i++) {
                            sb.setLength(0);
                            // The builder is cleared before every call; with one file per request
                            // the helper returns the element directly.
                            String strSequential = getVideoOrCarVideoUrl(i,sb,albumStatus);

                            // 前一筆刪除失敗後不再送出刪除要求
                            if(mBaseResponse == null || mBaseResponse.getResultStatus().equals("OK"))
                                mBaseResponse = mCameraService.remoteControl(Constants.RemoteControlAction.DELETE,
                                                strSequential);

                            Log.d("ModaLog", "mDeleteLinearLayout deleteLists i:" + i + ",strSequential:"+strSequential+
                                    ",mVideoDeleteList getUri():"+mVideoDeleteList.get(i).getUri()+",mBaseResponse:"+mBaseResponse.getResultStatus());
                        }
                    }
                    else if(albumStatus==3){
                        Log.i("ModaLog", "mDeleteLinearLayout mCarVideoDeleteList.size():"+mCarVideoDeleteList.size()+",albumStatus:"+albumStatus);
                        for (int i=0; i<mCarVideoDeleteList.size(); i++) {
                            sb.setLength(0);
                            String strSequential = getVideoOrCarVideoUrl(i,sb,albumStatus);

                            // 前一筆刪除失敗後不再送出刪除要求
                            if(mBaseResponse == null || mBaseResponse.getResultStatus().equals("OK"))
                                mBaseResponse = mCameraService.remoteControl(Constants.RemoteControlAction.DELETE,
                                                strSequential);

                            Log.d("ModaLog", "mDeleteLinearLayout deleteLists i:" + i + ",strSequential:"+strSequential+
                                    ",mCarVideoDeleteList getUri():"+mCarVideoDeleteList.get(i).getUri()+",mBaseResponse:"+mBaseResponse.getResultStatus());
                        }
                    }
                    return mBaseResponse;
                }
                
                @Override
                protected void doOnSuccess(final BaseResponse result) {
                    Log.d("ModaLog", "mDeleteLinearLayout deleteLists doOnSuccess result:"+result+",canLoadTotalFile:"+canLoadTotalFile);
                    // The timer is restarted and reloading re-enabled for any status; only an OK
                    // result also clears the select-all state.
                    // 重新啟動timer。
                    if(timer==null)
                        timer = new Timer();
                    // The timer is created only if missing and the poll restarts with no delay, so
                    // the first count after the delete runs at once.
                    setTimerTask(1,0, 1000);

                    // 此時可重新讀取總檔案數。
                    canLoadTotalFile = true;
                    // Only an OK result leaves select-all mode and hides the selection bar; other
                    // results keep the selection.
                    if (result.getResultStatus().equals("OK")) {
                        // 全選的標記還原
                        if (mSmartphoneApplication.getAlbumSelectAllFlag()) {
                            mSmartphoneApplication.setAlbumSelectAllFlag(false);
                            mAlbumConfirmLinearLayout.setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                protected boolean handleException(Exception ex) {
                    // 重新啟動timer。
                    if(timer==null)
                        timer = new Timer();
                    // A failed delete also restarts polling at once and allows total-file loads
                    // again.
                    setTimerTask(1,0, 1000);

                    // 此時可重新讀取總檔案數。
                    canLoadTotalFile = true;
                    Log.d("ModaLog", "mDeleteLinearLayout deleteLists handleException ex:"+ex+",canLoadTotalFile:"+canLoadTotalFile);
                    return super.handleException(ex);
                }
            };
            mAlbumDeleteFileTask.execute();
        }
    }

	/**
	 * Deletes one file named by fileToken, wrapped in a single "<File>" element, using the same
	 * repeat check as deleteLists.
	 */
	public void deleteList(final String fileToken, int type, final int position) {
		fileToken_temp = fileToken;

		if (!fileToken_temp2.equals(fileToken)) {
			mAlbumDeleteFileTask = new SmartPhoneAsyncTask<Void, Void, BaseResponse>(this, true) {

				@Override
				protected BaseResponse doInBackground(Void params) throws ConnectionException, ResponseException,
						InvalidNetworkException {
					fileToken_temp2 = fileToken_temp;
					String par = "<File>" + fileToken + "</File>";
					mBaseResponse = mCameraService.remoteControl(Constants.RemoteControlAction.DELETE, par);
					return mBaseResponse;
				}

				@Override
				protected void doOnSuccess(BaseResponse result) {
					result.getResultStatus().equals("OK");
				}
			};
			mAlbumDeleteFileTask.execute();
		}
	}

	/**
	 * Schedules the repeating poll for an id: 1 on timer (file count), 2 on cameraStatusTimer
	 * (single status), 5 on cameraStatus4in1Timer (per-camera status), each first after one second
	 * and then every second. The matching timer must already exist; other ids schedule nothing.
	 */
	private void setTimerTask(final int sid) {
		if (sid == 1) {
			// The TimerTask runs on the timer's thread, so it only posts a message; the handler
			// starts the actual task.
			timer.schedule(new TimerTask() {
				public void run() {
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);
				}
			}, 1000, 1000);// 延时1000ms後B行， 1000ms刷新一次
		} else if (sid == 2) {
			cameraStatusTimer.schedule(new TimerTask() {
				public void run() {
					Message message = new Message();
					message.what = 2;
					handler.sendMessage(message);
				}
			}, 1000, 1000);
		} else if (sid == 5) {
			cameraStatus4in1Timer.schedule(new TimerTask() {
				public void run() {
					Message message = new Message();
					message.what = 5;
					handler.sendMessage(message);
				}
			}, 1000, 1000);
		}
	}

	/**
	 * Schedules the one-off message 115, which shows the waiting indicator, with no delay; other
	 * ids schedule nothing.
	 */
	private void setTimerTask(final int sid, int time) {
		if (sid == 115) {
			timer.schedule(new TimerTask() {
				public void run() {
					Message message = new Message();
					message.what = 115;
					handler.sendMessage(message);
				}
			}, 0);
		}
	}

	/**
	 * Same ids as the two-argument form but with caller-chosen delay and period; deleteLists uses
	 * 0 and 1000 so the first poll is immediate.
	 */
	private void setTimerTask(final int sid, int delayTime, int periodTime) {
		if (sid == 1) {
			timer.schedule(new TimerTask() {
				public void run() {
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);
				}
			}, delayTime, periodTime);
		} else if (sid == 2) {
			cameraStatusTimer.schedule(new TimerTask() {
				public void run() {
					Message message = new Message();
					message.what = 2;
					handler.sendMessage(message);
				}
			}, delayTime, periodTime);
		} else if (sid == 5) {
			cameraStatus4in1Timer.schedule(new TimerTask() {
				public void run() {
					Message message = new Message();
					message.what = 5;
					handler.sendMessage(message);
				}
			}, delayTime, periodTime);
		}
	}

	/**
	 * Creates the handler that maps timer messages to tasks. Each message starts a new task only
	 * when its guard is true, so a poll still running makes the next tick a no-op.
	 */
	private void setCameraView() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				int msgId = msg.what;
				switch (msgId) {
					case 1:
						// The guard is false while GetTotalFileNumber runs and while a delete is
						// in progress.
						if (canLoadTotalFile) {
							mGetCameraFileTask = new GetTotalFileNumber(AlbumActivity.this);
							mGetCameraFileTask.execute();
						}
						break;
					case 2:
						// Single-camera status polling, skipped while a previous poll runs or
						// after the recording alert stopped it.
						if (loadCameraStatu) {
							// 获取状态并设置
							mGetCameraStatus = new GetCameraStatus(AlbumActivity.this);
							mGetCameraStatus.execute();
						}
						break;
					case 5:
						// Per-camera status polling, skipped while a previous round is running.
						if (loadCameraStatu4in1) {
							// 获取状态并设置
							mGetCameraStatus4in1 = new GetCameraStatus4in1(AlbumActivity.this);
							mGetCameraStatus4in1.execute();
						}
						break;
					case 115:
						// Shows the waiting indicator asked for by showConstantLoadProgressUI.
						ItemUtil.showLoading(AlbumActivity.this, false, getString(R.string.ID_Waiting));
						break;
					default:
						break;
				}
			}
		};
	}

	/**
	 * Shows the camera video tab and highlights its header, unless the tab is known to be empty.
	 */
	private void setVideoView() {
		Log.e("ModaLog", "AlbumActivity setVideoView mVideoList.size():" + mVideoList.size() + " totalVideo:"
				+ totalVideo + " isVideoChange:" + isVideoChange + " isCarVideoChange:" + isCarVideoChange
				+ " isLodingVideo:" + isLodingVideo);

		// Known empty means: no rows, a total of 0, no reported change and the first reply already
		// received. In that case only the other lists are hidden and the video list keeps its
		// current visibility.
		if (mVideoList.size() <= 0 && totalVideo <= 0 && isVideoChange == false && isLodingVideo == false) {
			mCarEmergencyVideoListView.setVisibility(View.GONE);
			mCarVideoListView.setVisibility(View.GONE);
			mPhotoListView.setVisibility(View.GONE);
		} else {
			// Any other case shows the video list and hides the rest, and the change flag is
			// consumed.
			mVideoListView.setVisibility(View.VISIBLE);
			mCarEmergencyVideoListView.setVisibility(View.GONE);
			mCarVideoListView.setVisibility(View.GONE);
			mPhotoListView.setVisibility(View.GONE);
			mNoRecord.setVisibility(View.GONE);
			isVideoChange = false;
		}

		mCarEmergencyVideoImage.setImageResource(R.drawable.ico_tab_car_emergency_off);
		mCarEmergencyVideoText.setTextColor(getResources().getColor(R.color.gray_text));
		mCarEmergencyVideoLinearLayout.setBackgroundResource(R.drawable.album_header_mid_off);

		mCarVideoImage.setImageResource(R.drawable.ico_tab_car_video_off);
		mCarVideoText.setTextColor(getResources().getColor(R.color.gray_text));
		mCarVideoLinearLayout.setBackgroundResource(R.drawable.album_header_right_off);

		// 选中影片相册的时候需要点亮标签相关显示内容
		mVideoImage.setImageResource(R.drawable.ico_tab_camera_video_on);
		mVideoText.setTextColor(getResources().getColor(R.color.orange_text));
		mVideoLinearLayout.setBackgroundResource(R.drawable.album_header_left_on);

		mPhotoImage.setImageResource(R.drawable.ico_tab_photo_off);
		mPhotoText.setTextColor(getResources().getColor(R.color.gray_text));
		mPhotoLinearLayout.setBackgroundResource(R.drawable.album_header_right_off);
	}

	/**
	 * Shows the car emergency tab; unlike the camera video tab, a known-empty emergency tab shows
	 * the no-record text.
	 */
	private void setCarEmergencyVideoView() {
		// Same emptiness rule as setVideoView, with the emergency list, total and flags.
		if (mCarEmergencyVideoList.size() <= 0 && totalCarEmergencyVideo <= 0 && isCarEmergencyVideoChange == false
				&& isLodingCarEmergencyVideo == false) {
			mCarEmergencyVideoListView.setVisibility(View.GONE);
			mCarVideoListView.setVisibility(View.GONE);
			mVideoListView.setVisibility(View.GONE);
			mPhotoListView.setVisibility(View.GONE);
			mNoRecord.setVisibility(View.VISIBLE);
		} else {
			mCarEmergencyVideoListView.setVisibility(View.VISIBLE);
			mCarVideoListView.setVisibility(View.GONE);
			mVideoListView.setVisibility(View.GONE);
			mPhotoListView.setVisibility(View.GONE);
			mNoRecord.setVisibility(View.GONE);
			isCarEmergencyVideoChange = false;
		}

		// 选中紧急影片的时候需要点亮标签相关显示内容
		mCarEmergencyVideoImage.setImageResource(R.drawable.ico_tab_car_emergency_on);
		mCarEmergencyVideoText.setTextColor(getResources().getColor(R.color.orange_text));
		mCarEmergencyVideoLinearLayout.setBackgroundResource(R.drawable.album_header_mid_on);

		mCarVideoImage.setImageResource(R.drawable.ico_tab_car_video_off);
		mCarVideoText.setTextColor(getResources().getColor(R.color.gray_text));
		mCarVideoLinearLayout.setBackgroundResource(R.drawable.album_header_right_off);

		mVideoImage.setImageResource(R.drawable.ico_tab_camera_video_off);
		mVideoText.setTextColor(getResources().getColor(R.color.gray_text));
		mVideoLinearLayout.setBackgroundResource(R.drawable.album_header_left_off);

		mPhotoImage.setImageResource(R.drawable.ico_tab_photo_off);
		mPhotoText.setTextColor(getResources().getColor(R.color.gray_text));
		mPhotoLinearLayout.setBackgroundResource(R.drawable.album_header_right_off);
	}

	/**
	 * Shows the car video tab; a known-empty tab hides the other lists and leaves the car list's
	 * visibility and the no-record text as they are.
	 */
	private void setCarVideoView() {
		Log.e("ModaLog", "AlbumActivity setCarVideoView mCarVideoList.size():" + mCarVideoList.size() + " totalCarVideo:"
				+ totalCarVideo + " getTotalFileCnt:" + getTotalFileCnt + " isCarVideoChange:" + isCarVideoChange
				+ " isLodingCarVideo:" + isLodingCarVideo);

		// Same emptiness rule, with the car video list, total and flags.
		if (mCarVideoList.size() <= 0 && totalCarVideo <= 0 && isCarVideoChange == false && isLodingCarVideo == false) {
			mCarEmergencyVideoListView.setVisibility(View.GONE);
			mVideoListView.setVisibility(View.GONE);
			mPhotoListView.setVisibility(View.GONE);
		} else {
			mCarVideoListView.setVisibility(View.VISIBLE);
			mCarEmergencyVideoListView.setVisibility(View.GONE);
			mVideoListView.setVisibility(View.GONE);
			mPhotoListView.setVisibility(View.GONE);
			mNoRecord.setVisibility(View.GONE);
			isCarVideoChange = false;
		}

		// 选中车载影片的时候需要点亮标签相关显示内容
		mCarEmergencyVideoImage.setImageResource(R.drawable.ico_tab_car_emergency_off);
		mCarEmergencyVideoText.setTextColor(getResources().getColor(R.color.gray_text));
		mCarEmergencyVideoLinearLayout.setBackgroundResource(R.drawable.album_header_mid_off);

		mCarVideoImage.setImageResource(R.drawable.ico_tab_car_video_on);
		mCarVideoText.setTextColor(getResources().getColor(R.color.orange_text));
		mCarVideoLinearLayout.setBackgroundResource(R.drawable.album_header_right_on);

		mVideoImage.setImageResource(R.drawable.ico_tab_camera_video_off);
		mVideoText.setTextColor(getResources().getColor(R.color.gray_text));
		mVideoLinearLayout.setBackgroundResource(R.drawable.album_header_left_off);

		mPhotoImage.setImageResource(R.drawable.ico_tab_photo_off);
		mPhotoText.setTextColor(getResources().getColor(R.color.gray_text));
		mPhotoLinearLayout.setBackgroundResource(R.drawable.album_header_right_off);
	}

	/**
	 * Shows the photo tab; isFirst takes the place of a loading flag, so the list stays shown
	 * until the first photo reply.
	 */
	private void setPhotoView() {
		// Known empty: no rows, a total of 0, the first reply received and no reported change;
		// then the no-record text replaces every list.
		if (mPhotoList.size() <= 0 && totalPhoto <= 0 && isFirst == false && isPhotoChange == false) {
			mPhotoListView.setVisibility(View.GONE);
			mVideoListView.setVisibility(View.GONE);
			mCarVideoListView.setVisibility(View.GONE);
			mCarEmergencyVideoListView.setVisibility(View.GONE);
			mNoRecord.setVisibility(View.VISIBLE);
		} else {
			mPhotoListView.setVisibility(View.VISIBLE);
			mVideoListView.setVisibility(View.GONE);
			mCarVideoListView.setVisibility(View.GONE);
			mCarEmergencyVideoListView.setVisibility(View.GONE);
			mNoRecord.setVisibility(View.GONE);
			isPhotoChange = false;
		}

		// 选中照片的时候需要点亮标签相关显示内容
		mCarEmergencyVideoImage.setImageResource(R.drawable.ico_tab_car_emergency_off);
		mCarEmergencyVideoText.setTextColor(getResources().getColor(R.color.gray_text));
		mCarEmergencyVideoLinearLayout.setBackgroundResource(R.drawable.album_header_mid_off);

		mCarVideoImage.setImageResource(R.drawable.ico_tab_car_video_off);
		mCarVideoText.setTextColor(getResources().getColor(R.color.gray_text));
		mCarVideoLinearLayout.setBackgroundResource(R.drawable.album_header_right_off);

		mVideoImage.setImageResource(R.drawable.ico_tab_camera_video_off);
		mVideoText.setTextColor(getResources().getColor(R.color.gray_text));
		mVideoLinearLayout.setBackgroundResource(R.drawable.album_header_left_off);

		mPhotoImage.setImageResource(R.drawable.ico_tab_photo_on);
		mPhotoText.setTextColor(getResources().getColor(R.color.orange_text));
		mPhotoLinearLayout.setBackgroundResource(R.drawable.album_header_right_on);
	}

	/**
	 * Opens a dialog for one photo with Cancel, view and save buttons. The index is captured when
	 * the dialog opens and read again when a button is pressed.
	 */
	private void clickPhotoItem(int index) {
		// Stored in the shared dialog field, so GetTotalFileNumber can dismiss it when the photo
		// list is reloaded.
		dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		dialog.setContentView(R.layout.item_download_video);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER_VERTICAL);
		lp.width = (int) DataUtil.dip2px(this, 260);
		dialogWindow.setAttributes(lp);
		dialog.show();

		Button cancel = (Button) dialog.findViewById(R.id.cancel);
		cancel.setText(getString(R.string.ID_Cancel));
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		Button playVideo = (Button) dialog.findViewById(R.id.play_video);
		playVideo.setText(getString(R.string.ID_Playback));
		playVideo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Makes onResume reopen the photo tab after PhotoActivity closes.
				bclickPhotoItemflag = true;
				// The full-size image URL is the service domain plus the photo's relative URI.
				String url = ApiConstant.SP_DOMAIN + mPhotoList.get(index).getUri();
				if (url != null) {
					Intent intent = new Intent();
					intent.setClass(AlbumActivity.this, PhotoActivity.class);
					intent.putExtra("AlbumContentImageUrl", url);
					startActivity(intent);
				}
				dialog.dismiss();
			}
		});

		Button saveVideo = (Button) dialog.findViewById(R.id.save_video);
		saveVideo.setText(getString(R.string.ID_Save2Mobile));
		saveVideo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Size text is converted to bytes in float with the same unit rules as
				// parseSizeText: for example "2.5KB" becomes 2560 and "3MB" becomes 3145728.
				String s = mPhotoList.get(index).getSize();
				float photoSize;
				// size text may carry a unit suffix; convert to bytes
				if (s.contains("KB") || s.contains("MB") || s.contains("GB") || s.contains("B")) {
					if (s.contains("KB")) {
						String size = s.replace("KB", "");
						photoSize = Float.parseFloat(size) * 1024;
					} else if (s.contains("MB")) {
						String size = s.replace("MB", "");
						photoSize = Float.parseFloat(size) * 1024 * 1024;
					} else if (s.contains("GB")) {
						String size = s.replace("GB", "");
						photoSize = Float.parseFloat(size) * 1024 * 1024 * 1024;
					} else {
						String size = s.replace("B", "");
						photoSize = Float.parseFloat(size);
					}
				} else {
					photoSize = Float.parseFloat(s);
				}
				// downLoad checks free space itself, so no separate check is made here.
				downLoad(mPhotoList.get(index).getUri(), mPhotoList.get(index).getName(), photoSize);
			}

		});
	}
	
	/**
	 * Opens the play/save dialog for a camera video row. Free space is measured when the dialog
	 * opens and compared with the row's size when Save is pressed.
	 */
	private void clickVideoItem(final int index) {
		dialog = new Dialog(AlbumActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

		dialog.setContentView(R.layout.item_download_video);

		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER_VERTICAL);

		lp.width = (int) DataUtil.dip2px(this, 260);

		dialogWindow.setAttributes(lp);
		dialog.show();
		
		 StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());  
         // Both factors are cast to long before multiplying, so large cards do not overflow int:
         // 4096 × 1000000 blocks is 4096000000 bytes.
         final long bytesAvailable = (long)stat.getBlockSize() *(long)stat.getAvailableBlocks();  
         // The megabyte figure, bytes divided by 1048576, is only logged.
         long megAvailable = bytesAvailable / 1048576;  

	     Log.i("ModaLog", "Debuglog: "+"clickVideoItem index="+index+" VideoSize="+mVideoList.get(index).getSize());

	     Log.i("ModaLog", "Debuglog: "+"Available MB : "+megAvailable+" bytesAvailable="+bytesAvailable);
         
		Button cancel = (Button) dialog.findViewById(R.id.cancel);
		cancel.setText(getString(R.string.ID_Cancel));
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		Button playVideo = (Button) dialog.findViewById(R.id.play_video);
		playVideo.setText(getString(R.string.ID_Playback));
		playVideo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v != viewVideoFooter) {
					Intent it = new Intent();
					it.setClass(AlbumActivity.this, VideoActivity.class);
					it.putExtra("Url", mVideoList.get(index).getUri());
					startActivity(it);
				}
				dialog.dismiss();
			}
		});

		Button saveVideo = (Button) dialog.findViewById(R.id.save_video);
		saveVideo.setText(getString(R.string.ID_Save2Mobile));
		saveVideo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				
				String fSize = mVideoList.get(index).getSize();
				float fileSize=0;
				// Same unit conversion as the photo dialog; "1.2GB" becomes 1.2 × 1073741824
				// bytes.
				if(fSize.contains("KB")||fSize.contains("MB")||fSize.contains("GB")||fSize.contains("B")){
					
				      if(fSize.contains("KB")) {
				    	  fSize=fSize.replace("KB", "");
				    	  fileSize=1024*Float.parseFloat(fSize);
				      }else if(fSize.contains("MB")) {
				    	  fSize=fSize.replace("MB", "");
				    	  fileSize=1024*1024*Float.parseFloat(fSize);				    	  
				      }else if(fSize.contains("GB")) {
				    	  fSize=fSize.replace("GB", "");
				    	  fileSize=1024*1024*1024*Float.parseFloat(fSize);
				      }else{
				    	  fSize=fSize.replace("B", "");
				    	  fileSize=Float.parseFloat(fSize);
				      }
				      
				}else{			
					fileSize=Float.parseFloat(fSize);
				}				
				      
				// Too little space shows the not-enough-storage alert; otherwise downLoad runs,
				// which checks space once more against its own reading.
				if(bytesAvailable<fileSize) {
					ItemUtil.showAlert(AlbumActivity.this, getString(R.string.ID_NotEnoughStorage));
				}else{
					downLoad(mVideoList.get(index).getUri(), mVideoList.get(index).getName(),fileSize);
				}
			}
		});		
	}

	/**
	 * Same play/save dialog for the car emergency list, reading mCarEmergencyVideoList at the
	 * captured index.
	 */
	private void clickCarEmergencyVideoItem(final int index) {
		dialog = new Dialog(AlbumActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

		dialog.setContentView(R.layout.item_download_video);

		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER_VERTICAL);

		lp.width = (int) DataUtil.dip2px(this, 260);

		dialogWindow.setAttributes(lp);
		dialog.show();

		 StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());  
         // Free space is measured when the dialog opens, not when Save is pressed.
         final long bytesAvailable = (long)stat.getBlockSize() *(long)stat.getAvailableBlocks();  
         long megAvailable = bytesAvailable / 1048576;  

	     Log.i("ModaLog", "Debuglog: "+"clickCarEmergencyVideoItem index="+index+" VideoSize="+mCarEmergencyVideoList.get(index).getSize());

	     Log.i("ModaLog", "Debuglog: "+"Available MB : "+megAvailable+" bytesAvailable="+bytesAvailable);
         
		Button cancel = (Button) dialog.findViewById(R.id.cancel);
		cancel.setText(getString(R.string.ID_Cancel));
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		Button playVideo = (Button) dialog.findViewById(R.id.play_video);
		playVideo.setText(getString(R.string.ID_Playback));

		playVideo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v != viewCarEmergencyVideoFooter) {
					Intent it = new Intent();
					it.setClass(AlbumActivity.this, VideoActivity.class);
					it.putExtra("Url", mCarEmergencyVideoList.get(index).getUri());
					startActivity(it);
				}
				dialog.dismiss();
			}
		});

		Button saveVideo = (Button) dialog.findViewById(R.id.save_video);
		saveVideo.setText(getString(R.string.ID_Save2Mobile));
		saveVideo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

				// Size text of the emergency row, converted with the same unit rules.
				String fSize = mCarEmergencyVideoList.get(index).getSize();
				float fileSize=0;
				if(fSize.contains("KB")||fSize.contains("MB")||fSize.contains("GB")||fSize.contains("B")){
					
				      if(fSize.contains("KB")) {
				    	  fSize=fSize.replace("KB", "");
				    	  fileSize=1024*Float.parseFloat(fSize);
				      }else if(fSize.contains("MB")) {
				    	  fSize=fSize.replace("MB", "");
				    	  fileSize=1024*1024*Float.parseFloat(fSize);				    	  
				      }else if(fSize.contains("GB")) {
				    	  fSize=fSize.replace("GB", "");
				    	  fileSize=1024*1024*1024*Float.parseFloat(fSize);
				      }else{
				    	  fSize=fSize.replace("B", "");
				    	  fileSize=Float.parseFloat(fSize);
				      }
				      
				}else{			
					fileSize=Float.parseFloat(fSize);
				}				
				      
				// The comparison of free bytes with the file size chooses between the storage
				// alert and the download.
				if(bytesAvailable<fileSize) {
					ItemUtil.showAlert(AlbumActivity.this, getString(R.string.ID_NotEnoughStorage));
				}else{				
					downLoad(mCarEmergencyVideoList.get(index).getUri(), mCarEmergencyVideoList.get(index).getName(), fileSize);
				}
			}
		});		
	}

	/**
	 * Same play/save dialog for the car video list.
	 */
	private void clickCarVideoItem(final int index) {
		dialog = new Dialog(AlbumActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

		dialog.setContentView(R.layout.item_download_video);

		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER_VERTICAL);

		lp.width = (int) DataUtil.dip2px(this, 260);

		dialogWindow.setAttributes(lp);
		dialog.show();
		
		 StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());  
         // Free space measured as a long product, as in clickVideoItem.
         final long bytesAvailable = (long)stat.getBlockSize() *(long)stat.getAvailableBlocks();  
         long megAvailable = bytesAvailable / 1048576;  

	     Log.i("ModaLog", "Debuglog: "+"clickCarVideoItem index="+index+" VideoSize="+mCarVideoList.get(index).getSize());

	     Log.i("ModaLog", "Debuglog: "+"Available MB : "+megAvailable+" bytesAvailable="+bytesAvailable);
         
		Button cancel = (Button) dialog.findViewById(R.id.cancel);
		cancel.setText(getString(R.string.ID_Cancel));
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		Button playVideo = (Button) dialog.findViewById(R.id.play_video);
		playVideo.setText(getString(R.string.ID_Playback));

		playVideo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v != viewCarVideoFooter) {
					Intent it = new Intent();
					it.setClass(AlbumActivity.this, VideoActivity.class);
					it.putExtra("Url", mCarVideoList.get(index).getUri());
					startActivity(it);
				}
				dialog.dismiss();
			}
		});

		Button saveVideo = (Button) dialog.findViewById(R.id.save_video);
		saveVideo.setText(getString(R.string.ID_Save2Mobile));
		saveVideo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

				// Size text of the car video row, converted with the same unit rules.
				String fSize = mCarVideoList.get(index).getSize();
				float fileSize=0;
				if(fSize.contains("KB")||fSize.contains("MB")||fSize.contains("GB")||fSize.contains("B")){
					
				      if(fSize.contains("KB")) {
				    	  fSize=fSize.replace("KB", "");
				    	  fileSize=1024*Float.parseFloat(fSize);
				      }else if(fSize.contains("MB")) {
				    	  fSize=fSize.replace("MB", "");
				    	  fileSize=1024*1024*Float.parseFloat(fSize);				    	  
				      }else if(fSize.contains("GB")) {
				    	  fSize=fSize.replace("GB", "");
				    	  fileSize=1024*1024*1024*Float.parseFloat(fSize);
				      }else{
				    	  fSize=fSize.replace("B", "");
				    	  fileSize=Float.parseFloat(fSize);
				      }
				      
				}else{			
					fileSize=Float.parseFloat(fSize);
				}				
				      
				// Too little space shows the alert; otherwise the car video is downloaded.
				if(bytesAvailable<fileSize) {
					ItemUtil.showAlert(AlbumActivity.this, getString(R.string.ID_NotEnoughStorage));
				}else{				
					downLoad(mCarVideoList.get(index).getUri(), mCarVideoList.get(index).getName(), fileSize);
				}
			}
		});
	}
	
	/**
	 * Sends a remote control action to the camera and, for LOGOUT, tears down the local session in
	 * both result handlers. toCameraCloudNScanListActivityflag decides whether the app then shows
	 * the camera scan list or leaves to the home screen.
	 */
	private void remoteControl(final Constants.RemoteControlAction action) {
		mCameraremote = new SmartPhoneAsyncTask<Void, Void, BaseResponse>(this, true) {

			@Override
			protected BaseResponse doInBackground(Void params) throws ConnectionException, ResponseException,
					InvalidNetworkException {
				// The action is sent with an empty parameter.
				mBaseResponse = mCameraService.remoteControl(action, "");
				
				// The branch reads the mAction field, which callers set to the same value they
				// pass in.
				if(mSmartphoneApplication.getFirstSetPasswordFalg()) {
					if(mAction.equals(Constants.RemoteControlAction.LOGOUT)){
						mSmartphoneApplication.setFirstSetPasswordFalg(false);
						
						if(timer!=null){
						    timer.cancel();
						    timer=null;
						}

					    if(cameraStatusTimer!=null){
					    	cameraStatusTimer.cancel();
					    	cameraStatusTimer=null;
					    }
						
						// Runs in the task's background step and blocks it for 20 seconds while
						// the waiting indicator is shown through message 115.
						showConstantLoadProgressUI(20);
					}
				}

				return mBaseResponse;
			}

			@Override
			protected boolean handleException(Exception ex) {
				// A failed LOGOUT still logs out locally with the same cleanup as a successful
				// one, so the app leaves the album whether or not the camera answers.
				if (mAction.equals(Constants.RemoteControlAction.LOGOUT)) {

					// The flag is consumed, so a later logout goes to the home screen unless it is
					// set again.
					if(toCameraCloudNScanListActivityflag) {
						toCameraCloudNScanListActivityflag=false;
						mSmartphoneApplication.logout();
						mCameraService.resetHttpCount();
						
						// FIRSTRUN is stored as true in the SETTING_INFO preferences before the
						// session is torn down.
						SharedPreferences settings = getSharedPreferences("SETTING_INFO", 0);
						settings.edit().putBoolean("FIRSTRUN", true).commit();
						
						mSmartphoneApplication.stopBackgroundService();
						mCameraService.closeDatagramSocket();
						
						if(mSmartphoneApplication.getCurrentMode().equals("DIRECT")) {
							CameraCloudNScanListActivity.exitConnectOrigAP();
						}					
						
						// CLEAR_TOP removes the activities above an existing scan list activity;
						// both this activity and the main activity are then finished.
						Intent in = new Intent();
						in.setClass(AlbumActivity.this, CameraCloudNScanListActivity.class);
						in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						
						mPhoneMainActivity.startActivity(in);
						AlbumActivity.this.finish();
						mPhoneMainActivity.finish();			
					}
					else {
						// Without the flag the app finishes, starts the launcher and ends its
						// process with System.exit(0).
						mSmartphoneApplication.logout();
						mCameraService.resetHttpCount();
						
						SharedPreferences settings = getSharedPreferences("SETTING_INFO", 0);
						settings.edit().putBoolean("FIRSTRUN", true).commit();
						
						mSmartphoneApplication.stopBackgroundService();
						mCameraService.closeDatagramSocket();

						AlbumActivity.this.finish();
						
						if(mSmartphoneApplication.getCurrentMode().equals("DIRECT")) {
							CameraCloudNScanListActivity.exitConnectOrigAP();
						}
						
						Intent startMain = new Intent(Intent.ACTION_MAIN);
						startMain.addCategory(Intent.CATEGORY_HOME);
						startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(startMain);
						System.exit(0);
					}
				}

				return super.handleException(ex);
			}

			@Override
			protected void doOnSuccess(BaseResponse result) {
				// Only an OK LOGOUT reply triggers the teardown; any other status leaves the user
				// on this page.
				if (result.getResultStatus().equals("OK")) {
					if (mAction.equals(Constants.RemoteControlAction.LOGOUT)) {
						
						if(toCameraCloudNScanListActivityflag) {
							toCameraCloudNScanListActivityflag=false;
							mSmartphoneApplication.logout();
							mCameraService.resetHttpCount();

							SharedPreferences settings = getSharedPreferences("SETTING_INFO", 0);
							settings.edit().putBoolean("FIRSTRUN", true).commit();
							
							mSmartphoneApplication.stopBackgroundService();
							mCameraService.closeDatagramSocket();
							
							if(mSmartphoneApplication.getCurrentMode().equals("DIRECT")) {
								CameraCloudNScanListActivity.exitConnectOrigAP();
							}					
							
							Intent in = new Intent();
							in.setClass(AlbumActivity.this, CameraCloudNScanListActivity.class);
							in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							
							mPhoneMainActivity.startActivity(in);
							AlbumActivity.this.finish();
							mPhoneMainActivity.finish();	
						}
						else {
							mSmartphoneApplication.logout();
							mCameraService.resetHttpCount();
							
							SharedPreferences settings = getSharedPreferences("SETTING_INFO", 0);
							settings.edit().putBoolean("FIRSTRUN", true).commit();

							mSmartphoneApplication.stopBackgroundService();
							mCameraService.closeDatagramSocket();
					
							AlbumActivity.this.finish();
							
							if(mSmartphoneApplication.getCurrentMode().equals("DIRECT")) {
								CameraCloudNScanListActivity.exitConnectOrigAP();
							}
							
							Intent startMain = new Intent(Intent.ACTION_MAIN);
							startMain.addCategory(Intent.CATEGORY_HOME);
							startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(startMain);
							System.exit(0);
						}
					}
				}
			}
		};
		mCameraremote.execute();
	}
	
	// Dismisses the connected cameras one at a time, last first; once none are left
	// the app logs out and exits to the home screen.
	private void dismissAllCameras() {
		// Dismisses the cameras of mCameraList one per task, last index first: with two or more
		// left the camera is sent DIRECT_RESTART, the final one LOGOUT. The result handlers call
		// this method again until the list is empty, then log out and leave the app.
		mDismissCamera = new SmartPhoneAsyncTask<Void, Void, BaseResponse>(
				AlbumActivity.this, true) {

			@Override
			protected BaseResponse doInBackground(Void params) throws ConnectionException,
					ResponseException, InvalidNetworkException {
				BaseResponse result = null;
				// The camera address and session key are read at the last index before that entry
				// is removed, so mCameraList and the application's multi-camera indexes must stay
				// in step.
				if(mCameraList.size()>=2){
					mAction = Constants.RemoteControlAction.DIRECT_RESTART;
					String ip = mSmartphoneApplication.getCamera4in1(mCameraList.size()-1).getIp();
					String port = mSmartphoneApplication.getCamera4in1(mCameraList.size()-1).getPort();
					String sessionKey = mSmartphoneApplication.getSessionKey4in1(mCameraList.size()-1);
					mCameraList.remove(mCameraList.size()-1);
				
					mBaseResponse = mCameraService.dismissCamera4in1(ip, port,
							sessionKey, mAction);
					result = mBaseResponse;
				}else if(mCameraList.size()>0){
					mAction = Constants.RemoteControlAction.LOGOUT;
					String ip = mSmartphoneApplication.getCamera4in1(mCameraList.size()-1).getIp();
					String port = mSmartphoneApplication.getCamera4in1(mCameraList.size()-1).getPort();
					String sessionKey = mSmartphoneApplication.getSessionKey4in1(mCameraList.size()-1);
					mCameraList.remove(mCameraList.size()-1);
						
					mBaseResponse = mCameraService.dismissCamera4in1(ip, port,
							sessionKey, mAction);
					result = mBaseResponse;
				}
				return result;
			}

			// Left empty, so error codes reported by the camera get no handling of their own here.
			@Override
			protected void getErrorCode(String errorCode) {
			}

			@Override
			protected boolean handleException(Exception e) {
				// A failure is handled like a success: the chain moves on to the next camera, and
				// after the last one the local logout runs, so one unreachable camera does not
				// stop the rest.
				boolean result = false;
				if(mAction.equals(Constants.RemoteControlAction.OFF_4IN1)){
					if(mCameraList.size()>0){
						dismissAllCameras();
					}else{
						mSmartphoneApplication.logout();
						mCameraService.resetHttpCount();

						SharedPreferences preferences = getSharedPreferences(
								"SETTING_INFO",
								0);

						preferences.edit().putBoolean("FIRSTRUN", true).commit();
						mSmartphoneApplication.stopBackgroundService();
						mCameraService.closeDatagramSocket();
						AlbumActivity.this.finish();
						if(mSmartphoneApplication.getCurrentMode().equals("DIRECT")){//direct mode
							CameraCloudNScanListActivity.exitConnectOrigAP();
						}
						Intent home = new Intent(Intent.ACTION_MAIN);
						home.addCategory(Intent.CATEGORY_HOME);
						home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(home);
						System.exit(0);
					}
				}else if(mAction.equals(Constants.RemoteControlAction.DIRECT_RESTART)){
					// DIRECT_RESTART failure: the next camera is dismissed, or the app logs out
					// and exits when none remain.
					Log.e("ModaLog", "Debuglog: dismissAllCameras handleException DIRECT_RESTART");
					if(mCameraList.size()>0){
						dismissAllCameras();
					}else{
						mSmartphoneApplication.logout();
						mCameraService.resetHttpCount();

						SharedPreferences preferences = getSharedPreferences(
								"SETTING_INFO",
								0);

						preferences.edit().putBoolean("FIRSTRUN", true).commit();
						mSmartphoneApplication.stopBackgroundService();
						mCameraService.closeDatagramSocket();
						AlbumActivity.this.finish();
						if(mSmartphoneApplication.getCurrentMode().equals("DIRECT")){//direct mode
							CameraCloudNScanListActivity.exitConnectOrigAP();
						}
						Intent home = new Intent(Intent.ACTION_MAIN);
						home.addCategory(Intent.CATEGORY_HOME);
						home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(home);
						System.exit(0);
					}
				}else if(mAction.equals(Constants.RemoteControlAction.LOGOUT)){
					Log.e("ModaLog", "Debuglog: dismissAllCameras handleException LOGOUT");
					if(mCameraList.size()>0){
						dismissAllCameras();
					}else{
						mSmartphoneApplication.logout();
						mCameraService.resetHttpCount();

						SharedPreferences preferences = getSharedPreferences(
								"SETTING_INFO",
								0);

						preferences.edit().putBoolean("FIRSTRUN", true).commit();
						mSmartphoneApplication.stopBackgroundService();
						mCameraService.closeDatagramSocket();
						AlbumActivity.this.finish();
						if(mSmartphoneApplication.getCurrentMode().equals("DIRECT")){//direct mode
							CameraCloudNScanListActivity.exitConnectOrigAP();
						}
						Intent home = new Intent(Intent.ACTION_MAIN);
						home.addCategory(Intent.CATEGORY_HOME);
						home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(home);
						System.exit(0);
					}
				}else{
					// Exceptions during any other action go to the base handler.
					result = super.handleException(e);
				}
				return result;
			}
			
			@Override
			protected void doOnSuccess(BaseResponse result) {
				// A null result means the list was already empty when the task ran, so the logout
				// and exit happen at once.
				if(result==null){
					mSmartphoneApplication.logout();
					mCameraService.resetHttpCount();

					SharedPreferences preferences = getSharedPreferences(
							"SETTING_INFO",
							0);

					preferences.edit().putBoolean("FIRSTRUN", true).commit();
					mSmartphoneApplication.stopBackgroundService();
					mCameraService.closeDatagramSocket();
					AlbumActivity.this.finish();
					if(mSmartphoneApplication.getCurrentMode().equals("DIRECT")){//direct mode
						CameraCloudNScanListActivity.exitConnectOrigAP();
					}
					Intent home = new Intent(Intent.ACTION_MAIN);
					home.addCategory(Intent.CATEGORY_HOME);
					home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(home);
					System.exit(0);
				}else if (result.getResultStatus().equals("OK")) {
					if(mAction.equals(Constants.RemoteControlAction.DIRECT_RESTART)){
						Log.e("ModaLog", "Debuglog: dismissAllCameras doOnSuccess DIRECT_RESTART");
						// Cameras remain, so another task dismisses the next one.
						if(mCameraList.size()>0){
							dismissAllCameras();
						}else{
							mSmartphoneApplication.logout();
							mCameraService.resetHttpCount();

							SharedPreferences preferences = getSharedPreferences(
									"SETTING_INFO",
									0);

							preferences.edit().putBoolean("FIRSTRUN", true).commit();
							mSmartphoneApplication.stopBackgroundService();
							mCameraService.closeDatagramSocket();
							AlbumActivity.this.finish();
							if(mSmartphoneApplication.getCurrentMode().equals("DIRECT")){//direct mode
								CameraCloudNScanListActivity.exitConnectOrigAP();
							}
							Intent home = new Intent(Intent.ACTION_MAIN);
							home.addCategory(Intent.CATEGORY_HOME);
							home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(home);
							System.exit(0);
						}
					}else if(mAction.equals(Constants.RemoteControlAction.LOGOUT)){
						Log.e("ModaLog", "Debuglog: dismissAllCameras doOnSuccess LOGOUT");
						if(mCameraList.size()>0){
							dismissAllCameras();
						}else{
							mSmartphoneApplication.logout();
							mCameraService.resetHttpCount();

							SharedPreferences preferences = getSharedPreferences(
									"SETTING_INFO",
									0);

							preferences.edit().putBoolean("FIRSTRUN", true).commit();
							mSmartphoneApplication.stopBackgroundService();
							mCameraService.closeDatagramSocket();
							AlbumActivity.this.finish();
							if(mSmartphoneApplication.getCurrentMode().equals("DIRECT")){//direct mode
								CameraCloudNScanListActivity.exitConnectOrigAP();
							}
							Intent home = new Intent(Intent.ACTION_MAIN);
							home.addCategory(Intent.CATEGORY_HOME);
							home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(home);
							System.exit(0);
						}
					}	
				}
			}
		};
		mDismissCamera.execute();
	}	
	
	/**
	 * Back opens the exit dialog and Home starts the launcher; both return true so the default
	 * handling does not run. Other keys go to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitHandle();
		}else if (keyCode == KeyEvent.KEYCODE_HOME) {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);
		} else {
			// Only keys other than Back and Home reach the default handling.
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	/**
	 * Stops everything started in onResume. checkWhetherSaveList must run before the lists are
	 * cleared, because it copies them for the next visit.
	 */
	@Override
	protected void onPause() {
		// In select-all mode the current video list is saved to the application here; the list
		// tasks restore it on the next visit.
		checkWhetherSaveList();
		// Clearing the shared lists leaves empty tabs, so the next onResume loads page one afresh.
		mCarVideoList.clear();
		mVideoList.clear();
		mPhotoList.clear();
		mCarEmergencyVideoList.clear();
		
		getTotalFileCnt = 0 ;

		Log.d("ModaLog","AlbumActivity onPause " + " mPhotoList.size=" + mPhotoList.size() + " mVideoList.size()=" + mVideoList.size() + " mCarVideoList.size()=" + mCarVideoList.size() + " albumStatus=" + albumStatus);
		
		// Running thumbnail loops stop at their next pass; onResume sets these flags back to
		// false.
		cancelCarVideoThum = true;
		cancelVideoThum = true;
		cancelPhotoThum = true;
		
		// The delete confirmation is dismissed so it does not outlive the paused page.
		if (dialog_DeleteVideo != null) {
			dialog_DeleteVideo.dismiss();
			dialog_DeleteVideo = null;
		}
		// Each timer is cancelled and its field nulled; onResume and the download paths create new
		// Timer objects, since a cancelled timer cannot be reused.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}

		if (cameraStatusTimer != null) {
			cameraStatusTimer.cancel();
			cameraStatusTimer = null;
		}

		if (cameraStatus4in1Timer != null) {
			cameraStatus4in1Timer.cancel();
			cameraStatus4in1Timer = null;
		}

		if (timer_disableNoFile != null) {
			timer_disableNoFile.cancel();
			timer_disableNoFile = null;
		}

		// Running tasks are cancelled and dropped; their guards are reset in onResume.
		if (mGetCameraFileTask != null) {
			mGetCameraFileTask.cancel(true);
			mGetCameraFileTask = null;
		}

		if (mGetCameraStatus != null) {
			mGetCameraStatus.cancel(true);
			mGetCameraStatus = null;
		}

		if (mGetCameraStatus4in1 != null) {
			mGetCameraStatus4in1.cancel(true);
			mGetCameraStatus4in1 = null;
		}

		if (mGetPhotoThumImageTask != null) {
			mGetPhotoThumImageTask.cancel(true);
			mGetPhotoThumImageTask = null;
		}

		if (mGetVideoThumImageTask != null) {
			mGetVideoThumImageTask.cancel(true);
			mGetVideoThumImageTask = null;
		}

		if (mGetCarVideoThumImageTask != null) {
			mGetCarVideoThumImageTask.cancel(true);
			mGetCarVideoThumImageTask = null;
		}

		if (mAlbumVideoTask != null) {
			mAlbumVideoTask.cancel(true);
			mAlbumVideoTask = null;
		}

		if (mAlbumCarVideoTask != null) {
			mAlbumCarVideoTask.cancel(true);
			mAlbumCarVideoTask = null;
		}

		if (mAlbumPhotoTask != null) {
			mAlbumPhotoTask.cancel(true);
			mAlbumPhotoTask = null;
		}

		// Unregisters the receiver registered in onResume.
		if (ChangeTabReceiver != null) {
			AlbumActivity.this
					.unregisterReceiver(ChangeTabReceiver);
		}

		// A running download is cancelled and its progress dialog closed with the page.
		if (mDownLoadVideo != null) {
			mDownLoadVideo.cancel(true);
			mDownLoadVideo = null;
		}
		
		if(mProgressDialog != null){
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	    
		// Releases the wake lock acquired in onResume.
		releaseWakeLock();
		
		super.onPause();
	}

	/**
	 * Forces the camera video tab: sets albumStatus to 1 and shows its list and header without the
	 * emptiness checks of setVideoView.
	 */
	private void defaultVideolayoutSetting() {
		albumStatus = 1;
		mVideoListView.setVisibility(View.VISIBLE);
		mCarVideoListView.setVisibility(View.GONE);
		mCarEmergencyVideoListView.setVisibility(View.GONE);
		mPhotoListView.setVisibility(View.GONE);
		mNoRecord.setVisibility(View.GONE);

		mVideoImage.setImageResource(R.drawable.ico_tab_camera_video_on);
		mVideoText.setTextColor(getResources().getColor(R.color.orange_text));
		mVideoLinearLayout
				.setBackgroundResource(R.drawable.album_header_left_on);

		mCarEmergencyVideoImage
				.setImageResource(R.drawable.ico_tab_car_emergency_off);
		mCarEmergencyVideoText.setTextColor(getResources().getColor(
				R.color.gray_text));
		mCarEmergencyVideoLinearLayout
				.setBackgroundResource(R.drawable.album_header_mid_off);

		mCarVideoImage.setImageResource(R.drawable.ico_tab_car_video_off);
		mCarVideoText
				.setTextColor(getResources().getColor(R.color.gray_text));

		mCarVideoLinearLayout
				.setBackgroundResource(R.drawable.album_header_right_off);

		mPhotoImage.setImageResource(R.drawable.ico_tab_photo_off);
		mPhotoText.setTextColor(getResources().getColor(R.color.gray_text));
		mPhotoLinearLayout
				.setBackgroundResource(R.drawable.album_header_right_off);
	}

	/**
	 * Forces the car video tab (albumStatus 3) without emptiness checks.
	 */
	private void defaultCarVideolayoutSetting() {
		albumStatus = 3;
		mVideoListView.setVisibility(View.GONE);
		mCarEmergencyVideoListView.setVisibility(View.GONE);
		mCarVideoListView.setVisibility(View.VISIBLE);
		mPhotoListView.setVisibility(View.GONE);
		mNoRecord.setVisibility(View.GONE);

		mVideoImage.setImageResource(R.drawable.ico_tab_camera_video_off);
		mVideoText.setTextColor(getResources().getColor(R.color.gray_text));
		mVideoLinearLayout
				.setBackgroundResource(R.drawable.album_header_left_off);

		mCarEmergencyVideoImage
		.setImageResource(R.drawable.ico_tab_car_emergency_off);
		mCarEmergencyVideoText.setTextColor(getResources().getColor(
				R.color.gray_text));
		mCarEmergencyVideoLinearLayout
				.setBackgroundResource(R.drawable.album_header_mid_off);
		
		mCarVideoImage.setImageResource(R.drawable.ico_tab_car_video_on);
		mCarVideoText.setTextColor(getResources()
				.getColor(R.color.orange_text));
		mCarVideoLinearLayout
				.setBackgroundResource(R.drawable.album_header_right_on);

		mPhotoImage.setImageResource(R.drawable.ico_tab_photo_off);
		mPhotoText.setTextColor(getResources().getColor(R.color.gray_text));
		mPhotoLinearLayout
				.setBackgroundResource(R.drawable.album_header_right_off);
	}
	
	/**
	 * Forces the car emergency tab (albumStatus 4); onResume uses it to reopen that tab.
	 */
	private void defaultCarEmergencylayoutSetting() {
		albumStatus = 4;
		mVideoListView.setVisibility(View.GONE);
		mCarEmergencyVideoListView.setVisibility(View.VISIBLE);
		mCarVideoListView.setVisibility(View.GONE);
		mPhotoListView.setVisibility(View.GONE);
		mNoRecord.setVisibility(View.GONE);

		mVideoImage.setImageResource(R.drawable.ico_tab_camera_video_off);
		mVideoText.setTextColor(getResources().getColor(R.color.gray_text));
		mVideoLinearLayout
				.setBackgroundResource(R.drawable.album_header_left_off);

		mCarEmergencyVideoImage
				.setImageResource(R.drawable.ico_tab_car_emergency_on);
		mCarEmergencyVideoText.setTextColor(getResources().getColor(
				R.color.orange_text));
		mCarEmergencyVideoLinearLayout
				.setBackgroundResource(R.drawable.album_header_mid_on);

		mCarVideoImage.setImageResource(R.drawable.ico_tab_car_video_off);
		mCarVideoText
				.setTextColor(getResources().getColor(R.color.gray_text));

		mCarVideoLinearLayout
				.setBackgroundResource(R.drawable.album_header_right_off);

		mPhotoImage.setImageResource(R.drawable.ico_tab_photo_off);
		mPhotoText.setTextColor(getResources().getColor(R.color.gray_text));
		mPhotoLinearLayout
				.setBackgroundResource(R.drawable.album_header_right_off);
	}
	

	/**
	 * Forces the photo tab (albumStatus 2); onResume uses it for the photo tab and after
	 * PhotoActivity.
	 */
	private void defaultPhotolayoutSetting() {
		albumStatus = 2;
		mPhotoListView.setVisibility(View.VISIBLE);
		mCarVideoListView.setVisibility(View.GONE);
		mCarEmergencyVideoListView.setVisibility(View.GONE);
		mVideoListView.setVisibility(View.GONE);
		mNoRecord.setVisibility(View.GONE);

		mVideoImage.setImageResource(R.drawable.ico_tab_camera_video_off);
		mVideoText.setTextColor(getResources().getColor(R.color.gray_text));
		mVideoLinearLayout
				.setBackgroundResource(R.drawable.album_header_left_off);

		mCarEmergencyVideoImage
				.setImageResource(R.drawable.ico_tab_car_emergency_off);
		mCarEmergencyVideoText.setTextColor(getResources().getColor(
				R.color.gray_text));
		mCarEmergencyVideoLinearLayout
				.setBackgroundResource(R.drawable.album_header_mid_off);
		
		mCarVideoImage.setImageResource(R.drawable.ico_tab_car_video_off);
		mCarVideoText
				.setTextColor(getResources().getColor(R.color.gray_text));
		mCarVideoLinearLayout
				.setBackgroundResource(R.drawable.album_header_right_off);

		mPhotoImage.setImageResource(R.drawable.ico_tab_photo_on);
		mPhotoText.setTextColor(getResources().getColor(R.color.orange_text));
		mPhotoLinearLayout
				.setBackgroundResource(R.drawable.album_header_right_on);
	}

	/**
	 * The null check lets repeated calls pass harmlessly, and the field is cleared because
	 * onResume creates a new lock.
	 */
	private void releaseWakeLock() {
		if (wakeLock != null) {
			wakeLock.release();
			wakeLock = null;
		}
	}

	/**
	 * Asks whether to exit. OK cancels the thumbnail tasks, recycles every row bitmap, empties all
	 * lists and logs out: camera by camera for a multi-camera list, otherwise with a single
	 * LOGOUT.
	 */
	private void exitHandle() {
		String language = Locale.getDefault().getLanguage();
		// The exit dialog uses the shared dialog field, like the item dialogs.
		dialog = new Dialog(this);
		WindowManager.LayoutParams lp;

		Window dialogWindow = dialog.getWindow();
		lp = dialogWindow.getAttributes();
		dialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);

		String str_AppName = mSmartphoneApplication.getAppName();

		// The confirmation text is a format string filled with the application's name.
		String text = String.format(
				getString(R.string.ID_AskExitNoteWiFiSetup), str_AppName);

		// The title feature is removed before the content is set, since window features must be
		// requested before content is added.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.item_message_dialog);

		lp.width = (int) DataUtil.dip2px(this, 280);
		lp.y = (int) DataUtil.dip2px(this, 20);
		dialogWindow.setAttributes(lp);

		// Not cancelable and, through the key listener below, not closable with Back; only the two
		// buttons end it.
		dialog.setCancelable(false);
		dialog.show();
		TextView view1 = (TextView) dialog
				.findViewById(R.id.item_message_dialog_title);
		TextView mtext = (TextView) dialog
				.findViewById(R.id.item_message_dialog_text);
		mtext.setText(text);
		Button cancel_btn = (Button) dialog
				.findViewById(R.id.item_message_dialog_cancel);
		Button ok_btn = (Button) dialog.findViewById(R.id.item_message_dialog_ok);
		cancel_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		ok_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Thumbnail tasks are cancelled first so no loop writes a bitmap into a row that
				// is about to be recycled.
				if (mGetPhotoThumImageTask != null) {
					mGetPhotoThumImageTask.cancel(true);
					mGetPhotoThumImageTask = null;
				}
				if (mGetVideoThumImageTask != null) {
					mGetVideoThumImageTask.cancel(true);
					mGetVideoThumImageTask = null;
				}
				if (mGetCarVideoThumImageTask != null) {
					mGetCarVideoThumImageTask.cancel(true);
					mGetCarVideoThumImageTask = null;
				}
				// Bitmaps are recycled before the lists are cleared; entries without a bitmap or
				// already recycled are skipped.
				for(int i=0;i<mVideoList.size();i++){
					if (mVideoList.get(i).getBitmap() != null
							&& !mVideoList.get(i).getBitmap().isRecycled()) {
						mVideoList.get(i).getBitmap().recycle();
						mVideoList.get(i).setBitmap(null);
					}				
				}
				// Adapters are notified after each clear so the lists do not draw the recycled
				// rows.
				mVideoList.clear();
				mVideoAdapter.notifyDataSetChanged();
				
				for(int i=0;i<mCarVideoList.size();i++){
					if (mCarVideoList.get(i).getBitmap() != null
							&& !mCarVideoList.get(i).getBitmap().isRecycled()) {
						mCarVideoList.get(i).getBitmap().recycle();
						mCarVideoList.get(i).setBitmap(null);
					}				
				}
				mCarVideoList.clear();
				mCarVideoAdapter.notifyDataSetChanged();
				
				for(int i=0;i<mPhotoList.size();i++){
					if (mPhotoList.get(i).getPhotoBitmap() != null
							&& !mPhotoList.get(i).getPhotoBitmap().isRecycled()) {
						mPhotoList.get(i).getPhotoBitmap().recycle();
						mPhotoList.get(i).setPhotoBitmap(null);
					}				
				}
				mPhotoList.clear();
				mPhotoAdapter.notifyDataSetChanged();
				
				// The refresh lists can still hold references to rows of the last page, so their
				// bitmaps are recycled and the lists cleared too.
				for(int i=0;i<mRefreshVideoList.size();i++){
					if (mRefreshVideoList.get(i).getBitmap() != null
							&& !mRefreshVideoList.get(i).getBitmap().isRecycled()) {
						mRefreshVideoList.get(i).getBitmap().recycle();
						mRefreshVideoList.get(i).setBitmap(null);
					}				
				}
				mRefreshVideoList.clear();
				
				for(int i=0;i<mRefreshCarVideoList.size();i++){
					if (mRefreshCarVideoList.get(i).getBitmap() != null
							&& !mRefreshCarVideoList.get(i).getBitmap().isRecycled()) {
						mRefreshCarVideoList.get(i).getBitmap().recycle();
						mRefreshCarVideoList.get(i).setBitmap(null);
					}				
				}
				mRefreshCarVideoList.clear();		
				
				for(int i=0;i<mRefrashPhotoList.size();i++){
					if (mRefrashPhotoList.get(i).getPhotoBitmap() != null
							&& !mRefrashPhotoList.get(i).getPhotoBitmap().isRecycled()) {
						mRefrashPhotoList.get(i).getPhotoBitmap().recycle();
						mRefrashPhotoList.get(i).setPhotoBitmap(null);
					}				
				}
				mRefrashPhotoList.clear();	
				
				
				// With several cameras, file-count polling and the per-camera status task are
				// stopped before the dismiss chain starts.
				if (mCameraList != null && mCameraList.size() > 0) {
					if (timer != null) {
						timer.cancel();
						timer = null;
					}
					if (mGetCameraFileTask != null) {
						mGetCameraFileTask.cancel(true);
						mGetCameraFileTask = null;
					}
					if (mGetCameraStatus4in1 != null) {
						mGetCameraStatus4in1.cancel(true);
						mGetCameraStatus4in1 = null;
					}

					dismissAllCameras();
				} else {
					// With one camera a single LOGOUT is sent; remoteControl's handlers then
					// finish the app.
					mAction = Constants.RemoteControlAction.LOGOUT;
					remoteControl(mAction);
				}
			}
		});

		// The key listener keeps the dialog open when Back is pressed.
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// swallow the back key so the dialog stays open
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				} else
					return false;
			}
		});
	}

	/**
	 * Confirms deletion of the checked rows. The XML token is passed on to deleteLists, which uses
	 * it only to drop a repeated request; the dialog is kept in a field so onPause can dismiss it.
	 */
	public void deleteSelectFileDilog(final String fileUri) {
		final String message = getString(R.string.ID_AskDeleteVideo);
		dialog_DeleteVideo = new Dialog(this);
		dialog_DeleteVideo.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog_DeleteVideo.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		dialog_DeleteVideo.setContentView(R.layout.item_message_dialog);
		Window dialogWindow = dialog_DeleteVideo.getWindow();
		WindowManager.LayoutParams lp;
		lp = dialogWindow.getAttributes();
		lp.width = (int) DataUtil.dip2px(this, 260);
		dialogWindow.setAttributes(lp);
		// Not cancelable, so the dialog ends only through OK or Cancel.
		dialog_DeleteVideo.setCancelable(false);
		dialog_DeleteVideo.show();
		TextView alertText = (TextView) dialog_DeleteVideo
				.findViewById(R.id.item_message_dialog_text);
		alertText.setText(message);
		Button okBtn;
		okBtn = (Button) dialog_DeleteVideo
				.findViewById(R.id.item_message_dialog_ok);
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The dialog is dismissed and its field cleared before the delete starts.
				dialog_DeleteVideo.dismiss();
				dialog_DeleteVideo = null;
				deleteLists(fileUri, 0);
			}
		});

		Button cancelBtn;
		cancelBtn = (Button) dialog_DeleteVideo
				.findViewById(R.id.item_message_dialog_cancel);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog_DeleteVideo.dismiss();
				dialog_DeleteVideo = null;
			}
		});
	}

	/**
	 * Starts a LOGOUT and sets the flag that makes its result handlers open the camera scan list
	 * instead of leaving the app.
	 */
	void toCameraCloudNScanListActivity() {
		mAction = Constants.RemoteControlAction.LOGOUT;
		remoteControl(mAction);
		// The flag is set after the task is started; the result handlers that read it run when the
		// request finishes.
		toCameraCloudNScanListActivityflag = true;
	}

	/**
	 * Returns true on the second back press within two seconds of the first. For example presses
	 * at 0 ms and 1500 ms return false then true, while a second press at 2500 ms starts a new
	 * pair instead.
	 */
	boolean checkIfBackHomePage() {
		boolean isBackHome = false;

		// two back presses within two seconds count as a request to go back
		if (System.currentTimeMillis() - nStartClickBackTime < 2000) {
			// Second press inside the window: the count reaches 2, the method returns true and the
			// count restarts at 0.
			nCountClickBack++;
			if (nCountClickBack >= 2) {
				Log.d("ModaLog", "AlbumActivity checkIfBackHomePage nCountClickBack:"
						+ nCountClickBack);

				nCountClickBack = 0;
				isBackHome = true;
			}
		} else {
			// A press outside the window starts a new pair with this press as its first.
			nStartClickBackTime = System.currentTimeMillis();
			nCountClickBack = 1;
			Log.i("ModaLog", "AlbumActivity checkIfBackHomePage nCountClickBack:"
					+ nCountClickBack);
		}
		return isBackHome;
	}


	/**
	 * Switches to the car video tab like its click listener but without the selection check. Only
	 * the start indexes are reset; onResume sets the end before calling it.
	 */
	void mCarVideoLinearLayoutUIAction() {
		mCarVideoStart = 1;
		mVideoStart = 1;
		mNoRecord.setVisibility(View.GONE);
		mCarVideoListView.setVisibility(View.VISIBLE);
		mVideoList.clear();
		mCarVideoList.clear();
		mCarVideoAdapter.notifyDataSetChanged();
		// The footer is restored if an earlier full load removed it.
		if (mCarVideoListView.getFooterViewsCount() == 0) {
			mCarVideoListView.addFooterView(viewCarVideoFooter);
			Log.e("ModaLog",
					"AlbumActivity GetTotalFileNumber CarVideoListView.addFooterView!");
		}
		getTotalFileCnt = 0;
		albumStatus = 3;
		mCarVideoListView.setSelection(0);
		setCarVideoView();
		Log.i("ModaLog", "AlbumActivity mCarVideoLinearLayoutUIAction !!! ");
	}

	/**
	 * Camera video counterpart of mCarVideoLinearLayoutUIAction; onResume resets mVideoEnd before
	 * calling it.
	 */
	void mVideoLinearLayoutUIAction() {
		mCarVideoStart = 1;
		mVideoStart = 1;
		mNoRecord.setVisibility(View.GONE);
		mVideoListView.setVisibility(View.VISIBLE);
		mVideoList.clear();
		mCarVideoList.clear();
		mVideoAdapter.notifyDataSetChanged();
		if (mVideoListView.getFooterViewsCount() == 0) {
			mVideoListView.addFooterView(viewVideoFooter);
			Log.e("ModaLog",
					"AlbumActivity mVideoLinearLayout VideoListView.addFooterView!");
		}
		getTotalFileCnt = 0;
		albumStatus = 1;
		mVideoListView.setSelection(0);
		setVideoView();
		Log.i("ModaLog", "AlbumActivity mVideoLinearLayoutUIAction !!! ");
	}

	/**
	 * Select-all state of the bar: the select-all button is swapped for the deselect-all one and
	 * the other buttons return to their normal images.
	 */
	public void showSelectAllLayout() {
		mSelectAllFileImage
				.setBackgroundResource(R.drawable.btn_select_all_on_press);
		mDisSelectAllFileImage
				.setBackgroundResource(R.drawable.btn_select_all_off);
		mSaveFileImage.setBackgroundResource(R.drawable.btn_save_mobile);
		mDeleteFileImage.setBackgroundResource(R.drawable.btn_delete);
		mBackImage.setBackgroundResource(R.drawable.btn_cancel);
		mDeSelectAllLinearLayout.setVisibility(View.VISIBLE);
		mSelectAllLinearLayout.setVisibility(View.GONE);
	}

    /**
     * Stops single-camera status polling and its task before the rescan thread starts.
     */
    private void beforeRescanAction() {
        if (cameraStatusTimer != null) {
            cameraStatusTimer.cancel();
            cameraStatusTimer = null;
        }
        if (mGetCameraStatus != null) {
            mGetCameraStatus.cancel(true);
            mGetCameraStatus = null;
        }
    }


    /**
     * Deselect-all state: the deselect-all button is swapped back for the select-all one.
     */
    private void showDisSelectAllLayout() {       
        mSelectAllFileImage.setBackgroundResource(R.drawable.btn_select_all_on);
        mDisSelectAllFileImage.setBackgroundResource(R.drawable.btn_select_all_off_press);
        mSaveFileImage.setBackgroundResource(R.drawable.btn_save_mobile);
        mDeleteFileImage.setBackgroundResource(R.drawable.btn_delete);
        mBackImage.setBackgroundResource(R.drawable.btn_cancel);
        
        mDeSelectAllLinearLayout.setVisibility(View.GONE);
        mSelectAllLinearLayout.setVisibility(View.VISIBLE);
    }
    
    /**
     * Gives the bar the same button state as showDisSelectAllLayout; it is public, unlike that
     * method.
     */
    public void showStateIsNotSelectAllLayout() {        
        mSelectAllFileImage.setBackgroundResource(R.drawable.btn_select_all_on);
        mDisSelectAllFileImage.setBackgroundResource(R.drawable.btn_select_all_off_press);
        mSaveFileImage.setBackgroundResource(R.drawable.btn_save_mobile);
        mDeleteFileImage.setBackgroundResource(R.drawable.btn_delete);
        mBackImage.setBackgroundResource(R.drawable.btn_cancel);
        
        mDeSelectAllLinearLayout.setVisibility(View.GONE);
        mSelectAllLinearLayout.setVisibility(View.VISIBLE);
    }
    
    /**
     * Highlights the save button and resets the other buttons; the bar stays visible.
     */
    private void showSaveSelectLayout() {
        mSelectAllFileImage.setBackgroundResource(R.drawable.btn_select_all_on);
        mDisSelectAllFileImage.setBackgroundResource(R.drawable.btn_select_all_off);
        mSaveFileImage.setBackgroundResource(R.drawable.btn_save_mobile_press);
        mDeleteFileImage.setBackgroundResource(R.drawable.btn_delete);
        mBackImage.setBackgroundResource(R.drawable.btn_cancel);
    }
    
    /**
     * Highlights the delete button and resets the other buttons.
     */
    private void showDeleteSelectLayout() {
        mSelectAllFileImage.setBackgroundResource(R.drawable.btn_select_all_on);
        mDisSelectAllFileImage.setBackgroundResource(R.drawable.btn_select_all_off);
        mSaveFileImage.setBackgroundResource(R.drawable.btn_save_mobile);
        mDeleteFileImage.setBackgroundResource(R.drawable.btn_delete_press);
        mBackImage.setBackgroundResource(R.drawable.btn_cancel);
    }
    
    /**
     * Hides the selection bar and shows the cancel button as pressed.
     */
    private void showBackAndCancelSelectLayout() {
        mAlbumConfirmLinearLayout.setVisibility(View.GONE);
        mSelectAllFileImage.setBackgroundResource(R.drawable.btn_select_all_on);
        mDisSelectAllFileImage.setBackgroundResource(R.drawable.btn_select_all_off);
        mSaveFileImage.setBackgroundResource(R.drawable.btn_save_mobile);
        mDeleteFileImage.setBackgroundResource(R.drawable.btn_delete);
        mBackImage.setBackgroundResource(R.drawable.btn_cancel_press);
    }
    
    /**
     * Writes text to the debug file. An existing file is deleted and recreated first, so the file
     * holds only the latest text even though FileWriter opens it in append mode; I/O errors are
     * printed and ignored.
     */
    public static void appendLog(String text) {
        File logFile = new File(DEBUG_SAVEFILE_PATH);
        if (!logFile.exists()) {
          try {
            logFile.createNewFile();
          } catch (IOException e) {
            e.printStackTrace();
          }
        }else{
        	try {
              logFile.delete();
              logFile.createNewFile();
            } catch (IOException e) {
              e.printStackTrace();
            }
        }

        try {           
          //BufferedWriter for performance, true to set append to file flag          
          BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true));               
          // The text is followed by one line separator and the writer is closed, which flushes it.
          buf.append(text);         
          buf.newLine();
          buf.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    
    /**
     * Same camera-by-camera dismissal as dismissAllCameras, but the chain ends on the camera scan
     * list instead of leaving the app.
     */
    private void dismissAllCamerasBack2HomePage(){
    	mDismissCamera = new SmartPhoneAsyncTask<Void, Void, BaseResponse>(this, true) {

            @Override
            protected BaseResponse doInBackground(Void param)
                    throws ConnectionException, ResponseException,
                    InvalidNetworkException {
            	BaseResponse response = null;
            	Log.e("ModaLog", "dismissAllCamerasBack2HomePage >>mCameraList.size()="+mCameraList.size());
            	// Last index first: DIRECT_RESTART while two or more cameras remain, LOGOUT for
            	// the final one; the entry is removed after its address and session key are read.
            	if(mCameraList.size()>=2){
            		mAction = Constants.RemoteControlAction.DIRECT_RESTART;
                    String ip = mSmartphoneApplication.getCamera4in1(mCameraList.size()-1).getIp();
                    String port = mSmartphoneApplication.getCamera4in1(mCameraList.size()-1).getPort();
                    String session = mSmartphoneApplication.getSessionKey4in1(mCameraList.size()-1);
                    mCameraList.remove(mCameraList.size()-1);
                    mBaseResponse = mCameraService.dismissCamera4in1(ip, port, session, mAction);
                    response = mBaseResponse;
            	}else if(mCameraList.size()>0){
            		mAction = Constants.RemoteControlAction.LOGOUT;
                    String ip = mSmartphoneApplication.getCamera4in1(mCameraList.size()-1).getIp();
                    String port = mSmartphoneApplication.getCamera4in1(mCameraList.size()-1).getPort();
                    String session = mSmartphoneApplication.getSessionKey4in1(mCameraList.size()-1);
                    mCameraList.remove(mCameraList.size()-1);
                    mBaseResponse = mCameraService.dismissCamera4in1(ip, port, session, mAction);
                    response = mBaseResponse;
            	}               
            	return response;
            }

            @Override
            protected void getErrorCode(String error) {

            }

            @Override
            protected boolean handleException(Exception e) {
            	Log.e("ModaLog", "dismissAllCamerasBack2HomePage handleException ex="+e);
            	boolean handled = false;
                // Failures continue the chain like successes, so every camera gets its request
                // before the local logout.
                if (mAction.equals(Constants.RemoteControlAction.OFF_4IN1)) {
                	Log.e("ModaLog", "dismissAllCamerasBack2HomePage handleException OFF_4IN1");
                	if(mCameraList.size()>0){
                		dismissAllCamerasBack2HomePage();
                	}else{
                		mSmartphoneApplication.logout();
                        mCameraService.resetHttpCount();
                        final SharedPreferences settings = getSharedPreferences("SETTING_INFO", 0);
                        settings.edit().putBoolean("FIRSTRUN", true).commit();
                        mSmartphoneApplication.stopBackgroundService();
                        mCameraService.closeDatagramSocket();
                        if(mSmartphoneApplication.getCurrentMode().equals("DIRECT")){
                      	  CameraCloudNScanListActivity.exitConnectOrigAP();
                        }
                        Intent in = new Intent();
                        in.setClass(AlbumActivity.this,
                                CameraCloudNScanListActivity.class);
                        in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(in);
                        finish();                        
                        // The main activity is taken from the application before being finished,
                        // rather than from the field set in onCreate.
                        mPhoneMainActivity=mSmartphoneApplication.getPhoneMainActivity();
                        mPhoneMainActivity.finish();
                	}                   
                } else if (mAction.equals(Constants.RemoteControlAction.DIRECT_RESTART)) {
                	Log.e("ModaLog", "dismissAllCamerasBack2HomePage handleException DIRECT_RESTART");
                	if(mCameraList.size()>0){
                		dismissAllCamerasBack2HomePage();
                	}else{
                		mSmartphoneApplication.logout();
                        mCameraService.resetHttpCount();
                        final SharedPreferences settings = getSharedPreferences("SETTING_INFO", 0);
                        settings.edit().putBoolean("FIRSTRUN", true).commit();
                        mSmartphoneApplication.stopBackgroundService();
                        mCameraService.closeDatagramSocket();
                        if(mSmartphoneApplication.getCurrentMode().equals("DIRECT")){
                      	  CameraCloudNScanListActivity.exitConnectOrigAP();
                        }
                        Intent in = new Intent();
                        in.setClass(AlbumActivity.this,
                                CameraCloudNScanListActivity.class);
                        in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(in);
                        finish();                        
                        mPhoneMainActivity=mSmartphoneApplication.getPhoneMainActivity();
                        mPhoneMainActivity.finish();
                	}  
                } else if (mAction.equals(Constants.RemoteControlAction.LOGOUT)) {
                	Log.e("ModaLog", "dismissAllCamerasBack2HomePage handleException LOGOUT");
                	if(mCameraList.size()>0){
                		dismissAllCamerasBack2HomePage();
                	}else{
                		mSmartphoneApplication.logout();
                        mCameraService.resetHttpCount();
                        final SharedPreferences settings = getSharedPreferences("SETTING_INFO", 0);
                        settings.edit().putBoolean("FIRSTRUN", true).commit();
                        mSmartphoneApplication.stopBackgroundService();
                        mCameraService.closeDatagramSocket();
                        if(mSmartphoneApplication.getCurrentMode().equals("DIRECT")){
                      	  CameraCloudNScanListActivity.exitConnectOrigAP();
                        }
                        Log.e("ModaLog", "dismissAllCamerasBack2HomePage handleException LOGOUT PreviewQuadviewActivity finish!!");
                        Intent in = new Intent();
                        in.setClass(AlbumActivity.this,
                                CameraCloudNScanListActivity.class);
                        in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(in);
                        finish();       
                        mPhoneMainActivity=mSmartphoneApplication.getPhoneMainActivity();
                        mPhoneMainActivity.finish();
                	}  
                } else {
                    handled = super.handleException(e);
                }
                return handled;
            }
            
            @Override
            protected void doOnSuccess(BaseResponse result) {
            	Log.i("ModaLog", "dismissAllCamerasBack2HomePage doOnSuccess result="+result);
            	// A null result means no camera was left, so the logout and navigation run at
            	// once.
            	if (result == null) {
            		mSmartphoneApplication.logout();
                    mCameraService.resetHttpCount();
                    final SharedPreferences settings = getSharedPreferences("SETTING_INFO", 0);
                    settings.edit().putBoolean("FIRSTRUN", true).commit();
                    mSmartphoneApplication.stopBackgroundService();
                    mCameraService.closeDatagramSocket();
                    if(mSmartphoneApplication.getCurrentMode().equals("DIRECT")){
                  	  CameraCloudNScanListActivity.exitConnectOrigAP();
                    }
                    Intent in = new Intent();
                    in.setClass(AlbumActivity.this,
                            CameraCloudNScanListActivity.class);
                    in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(in);
                    finish();                   
                    mPhoneMainActivity=mSmartphoneApplication.getPhoneMainActivity();
                    mPhoneMainActivity.finish();
                } else if (result.getResultStatus().equals("OK")) {
                	 // OK after DIRECT_RESTART: the next camera is dismissed, or the chain ends on
                	 // the scan list when none remain.
                	 if (mAction.equals(Constants.RemoteControlAction.DIRECT_RESTART)) {
                		 Log.e("ModaLog", "dismissAllCamerasBack2HomePage doOnSuccess DIRECT_RESTART");
                		 if(mCameraList.size()>0){
                     		 dismissAllCamerasBack2HomePage();
                     	 }  else{
                     		 
                     		SharedPreferences settings;                 		
                     		mSmartphoneApplication.logout();
                             mCameraService.resetHttpCount();
                             settings = getSharedPreferences("SETTING_INFO", 0);
                             settings.edit().putBoolean("FIRSTRUN", true).commit();
                             mSmartphoneApplication.stopBackgroundService();
                             mCameraService.closeDatagramSocket();
                             if(mSmartphoneApplication.getCurrentMode().equals("DIRECT")){
                           	  CameraCloudNScanListActivity.exitConnectOrigAP();
                             }
                             Intent in1 = new Intent();
                             in1.setClass(AlbumActivity.this,
                                     CameraCloudNScanListActivity.class);
                             in1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                             startActivity(in1);
                             finish();
                             mPhoneMainActivity=mSmartphoneApplication.getPhoneMainActivity();
                             mPhoneMainActivity.finish();
                     	 }  
                     } else if (mAction.equals(Constants.RemoteControlAction.LOGOUT)) {
                    	 Log.e("ModaLog", "dismissAllCamerasBack2HomePage doOnSuccess LOGOUT");
                    	 if(mCameraList.size()>0){
                     		 dismissAllCamerasBack2HomePage();
                     	 }  else{
                     		SharedPreferences settings;                      		
                     		mSmartphoneApplication.logout();
                             mCameraService.resetHttpCount();
                             settings = getSharedPreferences("SETTING_INFO", 0);
                             settings.edit().putBoolean("FIRSTRUN", true).commit();
                             mSmartphoneApplication.stopBackgroundService();
                             mCameraService.closeDatagramSocket();
                             if(mSmartphoneApplication.getCurrentMode().equals("DIRECT")){
                           	  CameraCloudNScanListActivity.exitConnectOrigAP();
                             }
                             Intent in2 = new Intent();
                             in2.setClass(AlbumActivity.this,
                                     CameraCloudNScanListActivity.class);
                             in2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                             startActivity(in2);
                             finish();       
                             mPhoneMainActivity=mSmartphoneApplication.getPhoneMainActivity();
                             mPhoneMainActivity.finish();
                     	 }                   	
                     }                    
                }
            }
        };
        mDismissCamera.execute();
    }
    
    /**
    *从video列表(albumStatus==1)或carVideo列表(其他值)中取第index个文件,拼成<File>标签;每次处理的文件数固定为1
    */ 
   private String getVideoOrCarVideoUrl(int index,StringBuilder sBuilder,int albumStatus){
   	// For example a row whose URI is "/clip.mp4" gives "<File>/clip.mp4</File>"; in that path the
   	// passed builder is left untouched.
   	String strUrl="";
   	if(albumStatus==1){
   		// The constant switch selects case 1, so each call wraps exactly one file.
   		switch (1) {
   		case 1://只上传一个文件
   			strUrl="<File>"+ mVideoDeleteList.get(index).getUri()+ "</File>";
   			break;

   		case 2://一次上传两个
   			if(index<mVideoDeleteList.size()-1){					
   				sBuilder.append("<File>"+ mVideoDeleteList.get(index).getUri()+ "</File>");
   				sBuilder.append("<File>"+ mVideoDeleteList.get(index+1).getUri()+ "</File>");
   				strUrl=sBuilder.toString();
   			}else{
   				sBuilder.append("<File>"+ mVideoDeleteList.get(index).getUri()+ "</File>");
   				strUrl=sBuilder.toString();
   			}
   			break;

   		case 3://一次上传三个
   			if(index<mVideoDeleteList.size()-2){					
   				sBuilder.append("<File>"+ mVideoDeleteList.get(index).getUri()+ "</File>");
   				sBuilder.append("<File>"+ mVideoDeleteList.get(index+1).getUri()+ "</File>");
   				sBuilder.append("<File>"+ mVideoDeleteList.get(index+2).getUri()+ "</File>");
   				strUrl=sBuilder.toString();
   			}else{
   				if(index<mVideoDeleteList.size()-1){						
   					sBuilder.append("<File>"+ mVideoDeleteList.get(index).getUri()+ "</File>");
   					sBuilder.append("<File>"+ mVideoDeleteList.get(index+1).getUri()+ "</File>");
   					strUrl=sBuilder.toString();
   				}else{
   					sBuilder.append("<File>"+ mVideoDeleteList.get(index).getUri()+ "</File>");
   					strUrl=sBuilder.toString();
   				}
   			}
   			break;

   		default://默认只上传一个文件
   			strUrl="<File>"+ mVideoDeleteList.get(index).getUri()+ "</File>";
   			break;
   		}
   	}else{
   		switch (1) {
   		case 1://只上传一个文件
   			strUrl="<File>"+ mCarVideoDeleteList.get(index).getUri()+ "</File>";
   			break;

   		case 2://一次上传两个
   			if(index<mCarVideoDeleteList.size()-1){					
   				sBuilder.append("<File>"+ mCarVideoDeleteList.get(index).getUri()+ "</File>");
   				sBuilder.append("<File>"+ mCarVideoDeleteList.get(index+1).getUri()+ "</File>");
   				strUrl=sBuilder.toString();
   			}else{
   				sBuilder.append("<File>"+ mCarVideoDeleteList.get(index).getUri()+ "</File>");
   				strUrl=sBuilder.toString();
   			}
   			break;

   		case 3://一次上传三个
   			if(index<mCarVideoDeleteList.size()-2){					
   				sBuilder.append("<File>"+ mCarVideoDeleteList.get(index).getUri()+ "</File>");
   				sBuilder.append("<File>"+ mCarVideoDeleteList.get(index+1).getUri()+ "</File>");
   				sBuilder.append("<File>"+ mCarVideoDeleteList.get(index+2).getUri()+ "</File>");
   				strUrl=sBuilder.toString();
   			}else{
   				if(index<mCarVideoDeleteList.size()-1){						
   					sBuilder.append("<File>"+ mCarVideoDeleteList.get(index).getUri()+ "</File>");
   					sBuilder.append("<File>"+ mCarVideoDeleteList.get(index+1).getUri()+ "</File>");
   					strUrl=sBuilder.toString();
   				}else{
   					sBuilder.append("<File>"+ mCarVideoDeleteList.get(index).getUri()+ "</File>");
   					strUrl=sBuilder.toString();
   				}
   			}
   			break;

   		default://默认只上传一个文件
   			strUrl="<File>"+ mCarVideoDeleteList.get(index).getUri()+ "</File>";
   			break;
   		}
   	}			
		
		return strUrl;
   }
	/**
	 * Blocks the calling thread for mshowTime seconds, one sleep per second, while message 115
	 * shows the waiting indicator, then closes it. It must not run on the main thread;
	 * remoteControl calls it from its background step.
	 */
	public void showConstantLoadProgressUI(int mshowTime) {
		int loopcount = 0;
		Log.d("ModaLog","showConstantLoadProgressUI enter loopcount>="+mshowTime+",loopcount:"+loopcount);
		try{
			// The timer field is replaced by a new Timer that carries only the one-off message
			// 115.
			timer= new Timer();  
			setTimerTask(115,0);
			// For example 20 passes of one second each give the 20-second wait asked for by
			// remoteControl.
			while (loopcount < mshowTime) {
				Thread.sleep(1000);
				loopcount++;
			}
			Log.d("ModaLog","showConstantLoadProgressUI loopcount>="+mshowTime+",loopcount:"+loopcount);
			ItemUtil.closeLoading2();
		}catch(InterruptedException e){
			// If interrupted, the wait ends early and the loading indicator is not closed here.
			e.printStackTrace();
		}
	}

	// When "select all" is set, stores a bitmap-free copy of the current list for playback
	private void checkWhetherSaveList() {
		// Runs only in select-all mode. The copy holds the same Video objects, so clearing bitmaps
		// also clears them in the shown rows; onPause empties those lists right afterwards.
		if(mSmartphoneApplication.getAlbumSelectAllFlag()){
			if(albumStatus == 1){
				// Go2PlaybackActivity makes the next GetVideoList or GetCarVideoList restore this
				// saved list, checks included, instead of appending a page.
				mSmartphoneApplication.setGo2PlaybackActivity(true);
				mVideoListTemp = new ArrayList<Video>();
				for(Video tempList : mVideoList){
					mVideoListTemp.add(tempList);
				}
				for(int i = 0; i < mVideoListTemp.size(); i++){
					mVideoListTemp.get(i).setBitmap(null);
				}
				Log.d("ModaLog","GetVideoList get selectAll Temp to save VideoList mVideoListTemp.size():"+mVideoListTemp.size());
				mSmartphoneApplication.setCurrentVideoList(mVideoListTemp);
				return;
			}
			if(albumStatus == 3){
				mSmartphoneApplication.setGo2PlaybackActivity(true);
				mCarVideoListTemp = new ArrayList<Video>();
				for(Video tempList : mCarVideoList){
					mCarVideoListTemp.add(tempList);
				}
				for(int i = 0; i < mCarVideoListTemp.size(); i++){
					mCarVideoListTemp.get(i).setBitmap(null);
				}
				Log.d("ModaLog","GetCarVideoList get selectAll Temp to save VideoList mCarVideoListTemp.size():"+mCarVideoListTemp.size());
				mSmartphoneApplication.setCurrentCarVideoList(mCarVideoListTemp);
				return;
			}
		}
	}

	/**
	 * Single-camera status poll, started by message 2 every second. It handles the recording
	 * error, absorbs short runs of connection failures and shows a dialog listing motion, audio
	 * and temperature events.
	 */
	protected class GetCameraStatus extends SmartPhoneAsyncTask<Void, Void, CameraStatus>{

		public GetCameraStatus(Activity context) {
			super(context, false);
			// A poll created while the previous one still runs cancels itself, so ticks never
			// stack up.
			if(!loadCameraStatu){
				cancel(true);
			}
		}

		@Override
		protected CameraStatus doInBackground(Void params) throws ConnectionException, ResponseException,InvalidNetworkException {
			// Cleared before the request so later ticks are skipped while this one is in flight.
			loadCameraStatu = false;
			mCameraStatus = mCameraService.getCameraStatus(Constants.PAGE.ALBUM);
			Log.i("ModaLog", "AlbumActivity mCameraStatus:" + mCameraStatus.getResultStatus());
			return mCameraStatus;
		}

		@Override
		protected boolean handleException(Exception ex) {
			// Any failure re-allows polling first; the cases below may clear it again.
			loadCameraStatu = true;
			Log.e("ModaLog","AlbumActivity GetCameraStatus Exception ex:"+ex);
			if(ex instanceof ResponseException) {
				ResponseException responseException =(ResponseException) ex;
				// Error code "-10" is reported while recording: polling stops and an alert offers
				// the exit path.
				if (responseException.getErrorResponse().getErrorCode().equals("-10")) {
					loadCameraStatu = false;
					// isShowingRecordingExit keeps later failures from stacking further alerts.
					if(!isShowingRecordingExit){
						ItemUtil.showAlert(AlbumActivity.this, getString(R.string.ID_InRecording), new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								isShowingRecordingExit=false;
								// With several cameras both status timers are cancelled and each
								// camera is dismissed before returning to the scan list; otherwise
								// a LOGOUT leads there.
								if(mCameraList!=null && mCameraList.size()>0){
									Log.d("ModaLog","Preview8Activity Error -10 homeKey dismissAllCamerasBack2HomePage >> mCameraList.size()="+mCameraList.size());
									if(cameraStatusTimer != null){
										cameraStatusTimer.cancel();
										cameraStatusTimer = null;
									}
									if(cameraStatus4in1Timer != null){
										cameraStatus4in1Timer.cancel();
										cameraStatus4in1Timer = null;
									}
									dismissAllCamerasBack2HomePage();
								}else{
									toCameraCloudNScanListActivity();
								}
							}
						});
					}
					isShowingRecordingExit=true;
					// Returning false here skips the base handler for this error.
					return false;
				}
			}
			else if(ex instanceof ConnectionException) {
				ConnectionException ce =(ConnectionException) ex;
				Log.i("ModaLog", "CameraStatus.handleException, ce status code: " + ce.getStatusCode());
				// Up to 10 consecutive connection failures are absorbed with polling left on; the
				// eleventh goes to the base handler. The counter is reset by any successful poll.
				if(cntGetCameraStatusFail < 10) {
					loadCameraStatu = true;
					cntGetCameraStatusFail++;
					return false;
				}
			}
			return super.handleException(ex);
		}
		@Override
		protected void onFinishHandle() {
			loadCameraStatu = true;
			super.onFinishHandle();
		}

		@Override
		protected void doOnSuccess(CameraStatus result) {
			// A successful reply re-allows polling and resets the failure count before the event
			// fields are read.
			loadCameraStatu = true;
			cntGetCameraStatusFail = 0;
			notification = result.getNotification();
			// An event counts only when its field is exactly "1"; a missing field counts as no
			// event.
			motionevent =(result.getMotionEvent() != null) && result.getMotionEvent().equals("1");
			audioevent =(result.getAudioEvent() != null) && result.getAudioEvent().equals("1");
			temperatureevent =(result.getTemperatureEvent() != null) && result.getTemperatureEvent().equals("1");

			// for Alert dialog to show event
			if(motionevent || audioevent || temperatureevent){
				// The newest notification is put in front of the text collected so far.
				notification2Show =notification+"\n"+notification2Show;
				com.Jalvotro.smartphone.util.Log.e("ModaLog","notification:"+notification+", motionEV:"+motionevent+", audioEV:"+audioevent);
				// Events build up until the dialog's OK button clears the list.
				eventList.add(notification);
				runOnUiThread(new Runnable() {  
					public void run() {  
						// Any open event dialog is replaced, so one dialog shows every event since
						// the last OK.
						if(dialogAlert!=null)
							dialogAlert.dismiss();
						dialogAlert =new Dialog(AlbumActivity.this);
						dialogAlert.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialogAlert.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

						dialogAlert.setContentView(R.layout.item_event_list_dialog);
						Window dia_mywindow = dialogAlert.getWindow();
						WindowManager.LayoutParams dia_lp = dia_mywindow.getAttributes();
						dia_mywindow.setGravity(Gravity.CENTER_VERTICAL);
						dia_lp.width=(int) DataUtil.dip2px(AlbumActivity.this,260);

						dia_mywindow.setAttributes(dia_lp);
						dialogAlert.show();

						ListView listView =(ListView)dialogAlert.findViewById(R.id.eventlistView);
						listView.setFadingEdgeLength(0);
						listView.setSelector(new ColorDrawable(0x0000));
						// A clone is reversed so the dialog shows the newest event first while
						// eventList keeps arrival order.
						ArrayList<String> list=(ArrayList<String>) eventList.clone();
						Collections.reverse(list);
						EventAdapter event_adapter = new EventAdapter(AlbumActivity.this, list);
						listView.setAdapter(event_adapter);
						listView.setClickable(false);
						Button okBtn =(Button)dialogAlert.findViewById(R.id.eventlist_ok);
						okBtn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialogAlert.dismiss();
								eventList.clear();
							}
						});
						// The default notification sound plays once per event reply; any failure
						// to play it is printed and ignored.
						try {
						    Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
						    Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
						    r.play();
						} catch (Exception e) {
						    e.printStackTrace();
						}

						return;
					}});
			}
		}
	}

	/**
	 * Per-camera status poll, started by message 5 when mCameraList is not empty. It asks each
	 * camera in turn and returns the last reply; it reads no event fields.
	 */
	protected class GetCameraStatus4in1 extends SmartPhoneAsyncTask<Void, Void, CameraStatus> {

		public GetCameraStatus4in1(Activity context) {
			super(context, false);
			Log.i("ModaLog", "CameraStatus4in1 constructor, loadCameraStatu4in1:" +(loadCameraStatu4in1 ? " True" : " False"));
			// Created while a previous round runs, the task cancels itself.
			if(!loadCameraStatu4in1) {
				cancel(true);
			}
		}

		@Override
		protected CameraStatus doInBackground(Void params) throws ConnectionException, ResponseException, InvalidNetworkException {
			loadCameraStatu4in1 = false;
			// Index i addresses both mCameraList and the application's per-camera address and
			// session accessors, so the two must stay in the same order.
			for(int i = 0; i < mCameraList.size() ; i++) {
				String ip = mSmartphoneApplication.getCamera4in1(i).getIp();
				String port = mSmartphoneApplication.getCamera4in1(i).getPort();
				String session = mSmartphoneApplication.getSessionKey4in1(i);
				mCameraStatus = mCameraService.getCameraStatus4in1(ip ,port, session, Constants.PAGE.ALBUM);
			}
			return mCameraStatus;
		}

		@Override
		protected void getErrorCode(String errorCode) {
			Log.i("ModaLog", "CameraStatus4in1.getErrorCode");
			super.getErrorCode(errorCode);
		}

		@Override
		protected boolean handleException(Exception ex) {
			Log.i("ModaLog", "CameraStatus4in1.handleException, ex: " + ex);

			if(ex instanceof ConnectionException) {
				ConnectionException ce =(ConnectionException) ex;
				Log.i("ModaLog", "CameraStatus4in1.handleException, ce status code: " + ce.getStatusCode());
				// Shares cntGetCameraStatusFail with GetCameraStatus: up to 10 connection failures
				// re-allow the poll without the base handler.
				if(cntGetCameraStatusFail < 10) {
					loadCameraStatu4in1 = true;
					cntGetCameraStatusFail++;
					return false;
				}	
			} else {
				Log.i("ModaLog", "CameraStatus4in1.handleException, else");
			}
			return super.handleException(ex);
		}

		@Override
		protected void onFinishHandle() {
			Log.i("ModaLog", "CameraStatus4in1.onFinishHandle");
			// Polling is re-allowed when the task finishes by whichever path.
			loadCameraStatu4in1 = true;
			super.onFinishHandle();
		}

		@Override
		protected void doOnSuccess(CameraStatus result) {
			// A full successful round re-allows polling and resets the shared failure count.
			loadCameraStatu4in1 = true;
			cntGetCameraStatusFail = 0;
		}	
	}

	/**
	 * Loads one page of car emergency videos for the inclusive range given; the range comes from
	 * the file-count poll or from scrolling.
	 */
	protected class GetCarEmergencyVideoList extends SmartPhoneAsyncTask<Void, Void, VideoInfo> {
		private int start, end;

		public GetCarEmergencyVideoList(Activity context, int start, int end) {
			super(context, false);
			this.start = start; this.end =end;
			// Cancels itself while another emergency list request runs.
			if(!canLoadCarEmergencyVideoApi){
				cancel(true);
			}
		}

		@Override
		protected VideoInfo doInBackground(Void params) throws ConnectionException, ResponseException, InvalidNetworkException {
			// Cleared for the duration of the request so a second page request cancels itself.
			canLoadCarEmergencyVideoApi = false;
			mCarEmergencyVideoInfo = mCameraService.getCarEmergencyVideoList(start, end);
			Log.i("ModaLog", "mCarEmergencyVideoInfo="+mCarEmergencyVideoInfo+ " start="+start + " end="+end);
			return mCarEmergencyVideoInfo;
		}

		@Override
		protected boolean handleException(Exception ex) {
			canLoadCarEmergencyVideoApi = true;
			return super.handleException(ex);
		}

		@Override
		protected void onFinishHandle() {
			canLoadCarEmergencyVideoApi = true;
			super.onFinishHandle();
		}

		@Override
		protected void doOnSuccess(VideoInfo result) {
			// The guard is reset and the loading flag cleared, so setCarEmergencyVideoView can
			// treat an empty tab as empty from now on.
			canLoadCarEmergencyVideoApi = true;
			isLodingCarEmergencyVideo = false;
			if(result != null) {

				// The refresh list is cleared and then pointed at the new page; only the reference
				// changes, the page's rows are appended to the shown list.
				mRefreshCarEmergencyVideoList.clear();
				mCarEmergencyVideoTotal = result.getTotalVideo();
				if(result.getTotalVideo() >0 ){
					mRefreshCarEmergencyVideoList = result.getVideoList();
					mCarEmergencyVideoList.addAll(mRefreshCarEmergencyVideoList);
					mCarEmergencyVideoAdapter.notifyDataSetChanged();
					// Once every row is loaded the footer goes away, which also stops further
					// scroll loads.
					if (mCarEmergencyVideoAdapter.getCount() == mCarEmergencyVideoTotal) {
						mCarEmergencyVideoListView.removeFooterView(viewCarEmergencyVideoFooter);
					}
					isLoadCarEmergencyVideoData = false;
					// A thumbnail task starts for the rows just added.
					mGetCarEmergencyVideoThumImageTask = new GetCarEmergencyVideoThumbnailImage(AlbumActivity.this);
					mGetCarEmergencyVideoThumImageTask.execute();
				} else {
					// A total of 0 hides the selection bar and the list, shows the no-record text
					// and removes the footer.
					mAlbumConfirmLinearLayout.setVisibility(View.GONE);
					mNoRecord.setVisibility(View.VISIBLE);
					mCarEmergencyVideoListView.setVisibility(View.GONE);
					mCarEmergencyVideoListView.removeFooterView(viewCarEmergencyVideoFooter);
				}
			}
		}
	}

	
	protected class GetCarEmergencyVideoThumbnailImage extends SmartPhoneAsyncTask<Void, Object, Void> {  
	     /* canLoadCarEmergencyVideoImage guards the thumbnail task: while one task runs, a new one is cancelled,
	     and onFinishHandle() sets canLoadCarEmergencyVideoImage back to TRUE  */ 
		public GetCarEmergencyVideoThumbnailImage(Activity context) {
			super(context, false);
			if(!canLoadCarEmergencyVideoImage)
				 cancel(true);
		}

		@Override
		protected Void doInBackground(Void params) throws ConnectionException, ResponseException, InvalidNetworkException {
			
			// Cleared so a second emergency thumbnail task cancels itself while this one runs.
			canLoadCarEmergencyVideoImage=false; 
			int i,thumbLoopCount = 0;
			boolean bexitGetThumnailLoop = false;
			/** thumbnailGetBitmapFailCount use to remember thumbnail could not be captured, 
			* if thumbnail capture error of number, &gt;3 exit of thumbnails
			*/
			if(mCarEmergencyVideoList.size() !=0){
				// Failure counts start from zero for this run, one slot per row that exists now.
				if(thumbnailGetBitmapFailCount!=null)
				    thumbnailGetBitmapFailCount=null;
				
				//remember thumbnail could not be captured array, record count , use to open thumbnailGetBitmapFailCount
				thumbnailGetBitmapFailCount = new int [mCarEmergencyVideoList.size()]; 
			}
			
			while(true){ 
				
				if(cancelCarEmergencyVideoThum)
					break;
				
				Video video = null;
				thumbLoopCount ++;
				Log.i("ModaLog", "AlbumActivity GetCarEmergencyVideoThumbnailImage  thumbLoopCount:"+thumbLoopCount+",mCarEmergencyVideoList.size():"+mCarEmergencyVideoList.size());

				// The scan runs from the end to index 0 and keeps the last row found without a
				// bitmap, so the topmost row missing a thumbnail is fetched first.
				for(i=mCarEmergencyVideoList.size()-1;i>=0;i--){ // query mCarEmergencyVideoList's list ,back start
					if(mCarEmergencyVideoList.get(i).getBitmap() == null){  
						video = mCarEmergencyVideoList.get(i);  // if list's thumbnail is null ,record mCarEmergencyVideoList's Thumbnail data
						
						/** If getThumbnail and getUri are equal,loading animation will be displayed */
						if(video.getThumbnail().equals(video.getUri())){ 
							Log.e("ModaLog", "AlbumActivity GetCarEmergencyVideoThumbnailImage Error i:"+i+",video:"+video);
							//loading animation
							Bitmap myBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.loading);
							video.setBitmap(myBitmap);
							video = null;
						}
					}
				}

				/** video = null (Don't enter), no thumbnail left to grab or too many failures
					video != null (will enter) begin to grab a thumbnail    
				*/
				if((video != null)&&(!bexitGetThumnailLoop)){
					// The thumbnail URL is the service domain plus the row's relative thumbnail
					// path.
					String url = ApiConstant.SP_DOMAIN + video.getThumbnail();
					try {
						//from action API Http get byte data
						bitmapByte =  ImageUtil.getByteByUrl(url,AlbumActivity.this);  
						
						//compression
						BitmapFactory.Options option = new BitmapFactory.Options();
						option.inJustDecodeBounds = true;
						// The first decode reads only the image size (inJustDecodeBounds), which
						// sets the sampling factor without allocating pixels.
						BitmapFactory.decodeByteArray(bitmapByte, 0, bitmapByte.length, option);
						
						// zoom out in accordance with the best parameters
						int width = option.outWidth;
						int height = option.outHeight;
						int scale = 1;

						// The size is halved while both halves stay at least 80 by 60: 640x480
						// becomes 320x240, 160x120 and 80x60, giving a scale of 8.
						while ((width / 2) >= 80 && (height / 2) >= 60) {   
							width /= 2;
							height /= 2;
							scale *= 2;
						}

						option = new BitmapFactory.Options();
						option.inSampleSize = scale;
						// The second decode samples by that power of two, so a 640x480 thumbnail
						// is decoded at 80x60.
						bitmap = BitmapFactory.decodeByteArray(bitmapByte, 0, bitmapByte.length, option);

							if(video!=null){ // if can capture image, then remember to mCarEmergencyVideoList record count ,   video's  name is correspond to thumbnail each other
								video.setBitmap(bitmap); 	
								for(i=mCarEmergencyVideoList.size()-1;i>=0;i--){  // query all record count mCarEmergencyVideoList.size().
									if((mCarEmergencyVideoList.get(i).getName().equals(video.getName()))&&(video.getBitmap() == null)){ 
										//if select record's capture  image error , add +1 to its fail count
										thumbnailGetBitmapFailCount[i]  = thumbnailGetBitmapFailCount[i] +1;
										if(thumbnailGetBitmapFailCount[i]>3){ // error number is more than 3 times , open not find image on error mechanism 
											bexitGetThumnailLoop = true;
											thumbnailGetBitmapFailCount=null; // the end of the mechanism of the whole, to put the mechanism of thumbnailGetBitmapFailCount is clear
										}
									}
								}
							}
					} catch (Exception e) {
						// The failure is counted like a failed decode, so repeated failures end the task.
						if (countThumbnailFailure(mCarEmergencyVideoList, video))
							bexitGetThumnailLoop = true;
					}

					// refresh the list on the main thread, then capture another record count 
					publishProgress();
				}else{
					//no thumbnail left to grab, back to doOnSuccess (Return)
					return  null;
				}
			}
			
			return null;
		}
		
		@Override
		protected void onFinishHandle() {
			
			canLoadCarEmergencyVideoImage = true; //on closing this task can execute GetCarEmergencyVideoThumbnailImage.
			super.onFinishHandle();
			
		}
		
		@Override   //using to update UI
		protected void onProgressUpdate(Object... values) {
			// Each finished row refreshes the list so its thumbnail appears at once.
			if(values != null){
					mCarEmergencyVideoAdapter.notifyDataSetChanged();
			}
			super.onProgressUpdate(values);
		}
		
		@Override
		protected void doOnSuccess(Void result) {

			if(isScrollCarEmergencyVideo){
				/** mCarEmergencyVideoStart = mCarEmergencyVideoList.size()+1 is the next page, the beginning of the latest browse list */
				mCarEmergencyVideoStart = mCarEmergencyVideoList.size()+1;
				mCarEmergencyVideoEnd  = mCarEmergencyVideoList.size()+loadData+1;
								
				isLoadCarEmergencyVideoData = true;  // do when to load data record count from the server
				mAlbumCarEmergencyVideoTask = new GetCarEmergencyVideoList(AlbumActivity.this,mCarEmergencyVideoStart,mCarEmergencyVideoEnd);
				mAlbumCarEmergencyVideoTask.execute();
				isScrollCarEmergencyVideo = false;
				
			}
			
			// The list is refreshed once more when thumbnail loading ends.
			mCarEmergencyVideoAdapter.notifyDataSetChanged();  
		}
	}
	
	
	/**  this section is call server action of record */
	protected class GetCarVideoList extends SmartPhoneAsyncTask<Void, Void, VideoInfo> {
		
		
		private int start,end;
		
		/**
		 * Loads one page of car videos; a request created while another runs cancels itself.
		 */
		public GetCarVideoList(Activity context,int start,int end) {
			super(context, false);
			this.start = start;
			this.end = end;
			
			if(!canLoadCarVideoApi)
				 cancel(true);
			
		}

		@Override
		protected VideoInfo doInBackground(Void params) throws ConnectionException, ResponseException, InvalidNetworkException {
			// Cleared for the duration of the request.
			canLoadCarVideoApi = false;
			mCarVideoInfo = mCameraService.getCarVideoList(start, end);
			Log.i("ModaLog", "mCarVideoInfo="+mCarVideoInfo +" start="+start+" end="+end);
			return mCarVideoInfo;
		}
		
		@Override
		protected boolean handleException(Exception ex) { 
			canLoadCarVideoApi = true;
			return super.handleException(ex);
		}
		
		@Override
		protected void onFinishHandle() { 
			canLoadCarVideoApi = true;
			super.onFinishHandle();
	    }
		
		@Override
		protected void doOnSuccess(VideoInfo result) {
			canLoadCarVideoApi = true;
			// The first reply ends the loading state that kept an empty car tab visible.
			isLodingCarVideo = false;
			
			if(result!=null){
				mRefreshCarVideoList.clear();
				// The total from the reply decides between appending rows and showing the empty
				// state.
				mCarVideoTotal = result.getTotalVideo();
				if(result.getTotalVideo()>0){  
								
					// Returning from playback, the list saved before leaving replaces the rows
					// instead of appending this page, so earlier pages and checks come back; the
					// saved copy is then dropped.
					if(mSmartphoneApplication.getGo2PlaybackActivity()&&(mSmartphoneApplication.getCurrentCarVideoList()!=null)){							
																		
							mCarVideoList.clear();
							mSmartphoneApplication.setGo2PlaybackActivity(false);
							mCarVideoListTemp = new ArrayList<Video>();
							mCarVideoListTemp = mSmartphoneApplication.getCurrentCarVideoList();
							for(Video tempList : mCarVideoListTemp){ 
								mCarVideoList.add(tempList);
							}
							mSmartphoneApplication.setCurrentCarVideoList(null);
							Log.d("ModaLog","GetCarVideoList get selectAll Temp to save VideoList mCarVideoListTemp.size():"+mCarVideoListTemp.size());
												
					}else{
					    mRefreshCarVideoList = result.getVideoList(); //Take Back Video List back to page   mRefreshCarVideoList=record back to Page  				
					    mCarVideoList.addAll(mRefreshCarVideoList); // mCarVideoList=Browsing List , mRefreshCarVideoList=record back to Page 				   
					}
					
					//refresh the list view with the updated mCarVideoList
					mCarVideoAdapter.notifyDataSetChanged();
					
					Log.d("ModaLog","GetCarVideoList doOnSuccess mCarVideoTotal="+mCarVideoTotal+",mCarVideoAdapter.getCount():"+mCarVideoAdapter.getCount());
					// Footer removed once every car video is loaded.
					if(mCarVideoAdapter.getCount() == mCarVideoTotal){   
						mCarVideoListView.removeFooterView(viewCarVideoFooter);  //If viewrecord = totalfile , then the foot image will disappear
					}	
					isLoadCarVideoData = false;   	
					// A thumbnail task starts for the shown rows; the restored rows had their
					// bitmaps cleared, so they are fetched again.
					mGetCarVideoThumImageTask = new GetCarVideoThumbnailImage(AlbumActivity.this); 
					mGetCarVideoThumImageTask.execute();
								
				}else{
					// No car videos: the bar is hidden and the no-record text replaces the list.
					mAlbumConfirmLinearLayout.setVisibility(View.GONE);	
					mNoRecord.setVisibility(View.VISIBLE);	
					mCarVideoListView.setVisibility(View.GONE);
					mCarVideoListView.removeFooterView(viewCarVideoFooter);
				}
			}
		}
	}

	
	/** get car video thumbnails, method is equal to GetCarEmergencyVideoThumbnailImage*/
	protected class GetCarVideoThumbnailImage extends SmartPhoneAsyncTask<Void, Object, Void> {  
		public GetCarVideoThumbnailImage(Activity context) {
			super(context, false);
			if(!canLoadCarVideoImage)
				 cancel(true);
		}

		@Override
		protected Void doInBackground(Void params) throws ConnectionException, ResponseException, InvalidNetworkException {

			// Cleared so a second car thumbnail task cancels itself while this one runs.
			canLoadCarVideoImage = false; 
			int i,thumbLoopCount = 0;
			boolean bexitGetThumnailLoop = false;
			
			// One failure slot per car video row present when the task starts.
			if(mCarVideoList.size() !=0){
				if(thumbnailGetBitmapFailCount!=null)
				    thumbnailGetBitmapFailCount=null;
				
				//remember thumbnail could not be captured array, record count , use to open thumbnailGetBitmapFailCount
				thumbnailGetBitmapFailCount = new int [mCarVideoList.size()]; 
			}

			
			while(true){ 
				if(cancelCarVideoThum)
					break;
				
				Video video = null;
				thumbLoopCount ++;
				Log.i("ModaLog", "AlbumActivity GetCarVideoThumbnailImage  thumbLoopCount:"+thumbLoopCount+",mCarVideoList.size():"+mCarVideoList.size());
				
				for(i=mCarVideoList.size()-1;i>=0;i--){ // query mCarVideoList's list ,back start
					if(mCarVideoList.get(i).getBitmap() == null){  
						video = mCarVideoList.get(i);  // if list's thumbnail is null ,record mCarVideoList's Thumbnail data
						
						// A row whose thumbnail path equals its own URI has no separate thumbnail,
						// so it gets the loading image and is not fetched.
						if(video.getThumbnail().equals(video.getUri())){ 
							Log.e("ModaLog", "AlbumActivity GetCarVideoThumbnailImage Error! i:"+i+",video:"+video);
							Bitmap myBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.loading);
							video.setBitmap(myBitmap);
							video = null;	
						}
					}					
				}
				
				// Stops when no row lacks a bitmap or when a row has failed more than three times.
				if((video != null)&&(!bexitGetThumnailLoop)){
					String url = ApiConstant.SP_DOMAIN + video.getThumbnail();
					try {
						
						bitmapByte =  ImageUtil.getByteByUrl(url,AlbumActivity.this);  
						Log.i("ModaLog", "AlbumActivity GetCarVideoThumbnailImage bitmapByte:"+bitmapByte+",url:"+url);

						BitmapFactory.Options option = new BitmapFactory.Options();
						option.inJustDecodeBounds = true;
						BitmapFactory.decodeByteArray(bitmapByte, 0, bitmapByte.length, option);
						
						int width = option.outWidth;
						int height = option.outHeight;
						int scale = 1;

						// Same halving rule as the emergency task: 320x240 gives 160x120 and
						// 80x60, a scale of 4.
						while ((width / 2) >= 80 && (height / 2) >= 60) {   
							width /= 2;
							height /= 2;
							scale *= 2;
						}

						option = new BitmapFactory.Options();
						option.inSampleSize = scale;
						// A null result from the decoder leaves the row without a bitmap, and the
						// check below counts that as a failure.
						bitmap = BitmapFactory.decodeByteArray(bitmapByte, 0, bitmapByte.length, option);

						if(video!=null){ // if can capture image, then remember to mCarVideoList record count ,   video's  name is correspond to thumbnail each other
									video.setBitmap(bitmap); 	
									for(i=mCarVideoList.size()-1;i>=0;i--){  // query all record count mCarVideoList.size().
										// Every row with the fetched row's name has its count
										// raised; more than three failures end the loop.
										if((mCarVideoList.get(i).getName().equals(video.getName()))&&(video.getBitmap() == null)){ 
											//if select record's capture image error , add +1 to its fail count
											thumbnailGetBitmapFailCount[i]  = thumbnailGetBitmapFailCount[i] +1;
											if(thumbnailGetBitmapFailCount[i]>3){ // error number is more than 3 times , open not find image on error mechanism 
												bexitGetThumnailLoop = true;
												thumbnailGetBitmapFailCount=null; // the end of the mechanism of the whole, to put the mechanism of thumbnailGetBitmapFailCount is clear
											}
										}
									}
						}
					} catch (Exception e) {
						Log.e("ModaLog", "AlbumActivity GetCarVideoThumbnailImage e:"+e);
						// The failure is counted like a failed decode, so repeated failures end the task.
						if (countThumbnailFailure(mCarVideoList, video))
							bexitGetThumnailLoop = true;
					}
					publishProgress(); // loading
				}else{
					return  null;
				}
			}
			
			return null;
		}
		
		@Override
		protected void onFinishHandle() {
			
			canLoadCarVideoImage = true;
			super.onFinishHandle();
			
		}
		
		@Override  
		protected void onProgressUpdate(Object... values) {  
			if(values != null){
					mCarVideoAdapter.notifyDataSetChanged();
			}
			super.onProgressUpdate(values);
		}
		
		@Override
		protected void doOnSuccess(Void result) {

			// A page asked for while this task ran is requested now, starting after the rows
			// already loaded.
			if(isScrollCarVideo){
				
				mCarVideoStart = mCarVideoList.size()+1;
				mCarVideoEnd  = mCarVideoList.size()+loadData+1;
				isLoadCarVideoData = true;  // do when to load data record count from the server
				Log.d("ModaLog","AlbumActivity GetCarVideoList GetCarVideoThumbnailImage mCarVideoStart:"+mCarVideoStart+",mCarVideoEnd:"+mCarVideoEnd);
				mAlbumCarVideoTask = new GetCarVideoList(AlbumActivity.this,mCarVideoStart,mCarVideoEnd);
				mAlbumCarVideoTask.execute();
				isScrollCarVideo = false;
			}
			
			// Final refresh after the thumbnail loop ends.
			mCarVideoAdapter.notifyDataSetChanged(); 
		}
	}
	
	/**
	 * Loads one page of photos; the photo tab has no playback restore and no selection bar
	 * handling.
	 */
	protected class GetPhotoList extends SmartPhoneAsyncTask<Void, Void, PhotoInfo>  {
		
		private int start, end;
		
		public GetPhotoList(Activity context,int start,int end) {
			super(context, false);
			this.start = start;
			this.end = end;
			
			// Cancels itself while another photo request runs.
			if(!canLoadPhotoApi)
				 cancel(true);
			
		}

		@Override
		protected PhotoInfo doInBackground(Void params) throws ConnectionException, ResponseException, InvalidNetworkException {
			// Cleared for the duration of the request.
			canLoadPhotoApi = false;
			mPhotoInfo = mCameraService.getPhotoList(start,end);
			Log.i("ModaLog", "mPhotoInfo="+mPhotoInfo+" start="+start+" end="+end);
			return mPhotoInfo;
		}
		
		@Override
		protected boolean handleException(Exception ex) { 
			canLoadPhotoApi = true;
			return super.handleException(ex);
		}
		
		@Override
		protected void onFinishHandle() { 
			canLoadPhotoApi = true;
			super.onFinishHandle();
	    }
		
		@Override
		protected void doOnSuccess(PhotoInfo result) {
			// The guard is reset before the result is applied.
			canLoadPhotoApi = true;
			if(result!=null){
				mRefrashPhotoList.clear(); 
				mPhotoTotal = result.getTotalPhoto();
				// The photo total from the reply decides between appending and the empty state.
				if(mPhotoTotal>0){     
					mRefrashPhotoList = result.getPhotoList();
					mPhotoList.addAll(mRefrashPhotoList); 
					mPhotoAdapter.notifyDataSetChanged();
					
					
					// Footer removed once every photo is loaded.
					if(mPhotoAdapter.getCount() == mPhotoTotal){
						mPhotoListView.removeFooterView(viewPhotoFooter);
					}
					isLoadPhotoData = false;
					// A thumbnail task starts for the rows just added.
					mGetPhotoThumImageTask = new GetPhotoThumbnailImage(AlbumActivity.this); 
					mGetPhotoThumImageTask.execute();
				}else{
					// No photos: the no-record text replaces the list and the footer is removed.
					mNoRecord.setVisibility(View.VISIBLE);
					mPhotoListView.setVisibility(View.GONE);
					mPhotoListView.removeFooterView(viewPhotoFooter);
				}
				
				// After the first reply setPhotoView may treat an empty photo tab as empty.
				if(isFirst){
					isFirst = false;
				}
			}
		}
	}

    /**
     * Fetches photo thumbnails one row at a time. Unlike the video tasks it downloads the full
     * image from the row's URI, applies the EXIF orientation and marks a failing row with the
     * loading image instead of counting failures.
     */
    protected class GetPhotoThumbnailImage extends SmartPhoneAsyncTask<Void, Object, Void> {

        public GetPhotoThumbnailImage(Activity context) {
            super(context, false);
            // Cancels itself while another photo thumbnail task runs.
            if (!canLoadPhotoImage) {
                cancel(true);
            }
        }

        @Override
        protected Void doInBackground(Void param) throws ConnectionException,
                ResponseException, InvalidNetworkException {

            canLoadPhotoImage = false;

            // The loop ends when onPause sets cancelPhotoThum or when no row lacks a bitmap.
            while (!cancelPhotoThum) {
                Log.i("AlbumActivity", "GetPhotoThumbnailImage");
                Photo photo = null;
                // Backward scan as in the video tasks: the topmost photo without a bitmap is
                // fetched next.
                for (int i = (mPhotoList.size() - 1); i >= 0; i--) {
                    if (mPhotoList.get(i).getPhotoBitmap() == null) {
                        photo = mPhotoList.get(i);
                        // A photo whose thumbnail path equals its URI gets the loading image and
                        // is not fetched.
                        if (photo.getThumbnail().equals(photo.getUri())) {
                            Bitmap myBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.loading);
                            photo.setPhotoBitmap(myBitmap);
                            photo = null;
                        }
                    }
                }
                // Nothing left to fetch ends the task normally.
                if (photo == null) {
                    return null;
                }
				String url = ApiConstant.SP_DOMAIN + photo.getUri();
                try {
                	bitmapByte = ImageUtil.getByteByUrl(url,AlbumActivity.this);
		           	// The orientation is read from the EXIF data of the downloaded bytes before
		           	// decoding.
		           	int Orientation= Exif.getOrientation(bitmapByte);

		        	int width;
		        	int height;
		        	BitmapFactory.Options option = new BitmapFactory.Options(); 
		        	option.inJustDecodeBounds = true;    
		        	 
		        	// Bounds-only decode to size the sampling factor.
		        	BitmapFactory.decodeByteArray(bitmapByte, 0, bitmapByte.length,option);
		        	
		        	width = option.outWidth;
		        	height=option.outHeight;
		        	
		        	// halve the size while it stays at least 80x60
					int scale = 1;  
			        // For example a 640x480 photo halves to 320x240, 160x120 and 80x60, giving a
			        // scale of 8.
			        while (true) {  
			            if ((width / 2 < 80) || (height / 2 < 60)) {  
			                break;  
			            }  
			            width /= 2;  
			            height /= 2;  
			            scale *= 2;  
			        } 
		        	
					BitmapFactory.Options options1 = new BitmapFactory.Options();
					options1.inSampleSize = scale;

					// Decoded at 1/scale of its size, e.g. 80x60 for a 640x480 photo.
					bitmap = BitmapFactory.decodeByteArray(bitmapByte, 0, bitmapByte.length, options1);
					
					Log.i("ModaLog", "AlbumActivity, Orientation:" + Orientation + " scale:" + scale + " width="+width + " height="+height);
					
					Matrix m = new Matrix();
					
					// Only an orientation of 180 is rotated; other values leave the image as
					// decoded.
					if (Orientation==180)  m.postRotate(180); 
					else m.postRotate(0); 
					// The area copied is the width and height left by the halving loop, taken from
					// the sampled bitmap with the rotation applied.
					bitmap = Bitmap.createBitmap(bitmap, 0,0, width, height, m, true); 
					
					if (photo != null) {
						photo.setPhotoBitmap(bitmap);
					}
                } catch (Exception e) {
                    // A photo that cannot be fetched or decoded gets the loading image, so it is
                    // not picked again on the next pass.
                    photo.setPhotoBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.loading));
                }

                // Each photo processed refreshes the list.
                publishProgress();
            }
            return null;
        }

        @Override
        protected void onFinishHandle() {
            canLoadPhotoImage = true;
            super.onFinishHandle();
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            if (values != null) {
                mPhotoAdapter.notifyDataSetChanged();
            }
            super.onProgressUpdate(values);
        }

        /**
         * A page asked for by scrolling while this task ran is requested now, after the photos
         * already loaded.
         */
        @Override
        protected void doOnSuccess(Void result) {
            // load the next page of photos after a scroll
            if (isScrollPhoto) {
                mPhotoStart = mPhotoList.size() + 1;
                mPhotoEnd = mPhotoList.size() + loadData + 1;
                isLoadPhotoData = true;
                mAlbumPhotoTask = new GetPhotoList(AlbumActivity.this,mPhotoStart, mPhotoEnd);
                mAlbumPhotoTask.execute();
                isScrollPhoto = false;
            }
        }
    }

    /**
     * File-count poll for the current tab, started by message 1 every second. It records the
     * totals, clears a tab that has become empty, loads page one of an empty tab while nothing
     * changed, and reloads the tab from page one when the camera reports changed files.
     */
    protected class GetTotalFileNumber extends SmartPhoneAsyncTask<Void, Void, CameraFileInfo> {
        /**
         * The tab is captured when the task is created; a reply for a tab the user has since left
         * is ignored in doOnSuccess.
         */
        int currentAlbumStatus = albumStatus;
        public GetTotalFileNumber(Activity context) {
            super(context, false);
            Log.i("ModaLog", "AlbumActivity GetTotalFileNumber currentAlbumStatus:" + currentAlbumStatus + " albumStatus:" + albumStatus + " canLoadTotalFile:" + canLoadTotalFile);
            // A poll created while another runs, or while a delete is in progress, cancels itself.
            if (!canLoadTotalFile)
                cancel(true);
        }

        @Override
        protected CameraFileInfo doInBackground(Void param)
                throws ConnectionException, ResponseException,
                InvalidNetworkException {
            canLoadTotalFile = false;
            // Car and emergency tabs have their own count requests; the video and photo tabs share
            // one request that reports both counts.
            if (currentAlbumStatus == 3) {
                fileInfo = mCameraService
                        .totalCarFileNumber();
            } else if (currentAlbumStatus == 4) {
                fileInfo = mCameraService
                        .totalEmergencyFileNumber();
            } else if (currentAlbumStatus == 1 || currentAlbumStatus == 2) {
                fileInfo = mCameraService
                        .totalFileNumber();
            }
            return fileInfo;
        }

        @Override
        protected boolean handleException(Exception ex) {
        	Log.e("ModaLog", "AlbumActivity GetTotalFileNumber handleException ex:" + ex);
            // Any failure re-allows polling before the cases below are handled.
            canLoadTotalFile = true;
            if (ex instanceof ResponseException) {
                ResponseException re = (ResponseException) ex;
                // Error code "-10" (recording) shows an alert whose button logs out to the scan
                // list.
                if (re.getErrorResponse().getErrorCode().equals("-10")) {
                    ItemUtil.showAlert(AlbumActivity.this, getString(R.string.ID_InRecording),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    toCameraCloudNScanListActivity();
                                }
                            });
                    // Returning false keeps the base handler out of this case; polling goes on.
                    return false;
                }
            } else if (ex instanceof ConnectionException){
            	 
            	ConnectionException ce = (ConnectionException) ex;            	
            	Log.i("ModaLog", "GetTotalFileNumber.handleException,ex: " + ex );
            	// Up to 10 consecutive connection failures are absorbed; the counter is reset by
            	// the next good reply.
            	if(cntGetTotalFileNumberStatusFail<10){
            		cntGetTotalFileNumberStatusFail++;
            		return false;
            	}
            	
            }
            
            return super.handleException(ex);
        }

        @Override
        protected void onFinishHandle() {
            canLoadTotalFile = true;
            super.onFinishHandle();
        }

        @Override
        protected void doOnSuccess(CameraFileInfo result) {
            // A good reply re-allows polling and resets the failure count.
            canLoadTotalFile = true;
            cntGetTotalFileNumberStatusFail = 0;
            Log.i("ModaLog", "AlbumActivity GetTotalFileNumber doOnSuccess result:" + result);
            
            if ("OK".equals(result.getResultStatus())) {
                // The user changed tab while the request was in flight, so its counts are not
                // applied.
                if(currentAlbumStatus!=albumStatus){
                    Log.d("ModaLog", "AlbumActivity GetTotalFileNumber doOnSuccess currentAlbumStatus:" + currentAlbumStatus + " albumStatus:" + albumStatus);
                    return;
                }

                // Counts are stored per tab; the video and photo tabs both take video and photo
                // counts from the shared reply.
                if (currentAlbumStatus == 3) {
                    totalCarVideo = result.getTotalVideo();
                    Log.d("ModaLog", "AlbumActivity GetTotalFileNumber >>> doOnSuccess currentAlbumStatus:" + currentAlbumStatus + " totalCarVideo:" + totalCarVideo + " getTotalFileCnt:" + getTotalFileCnt);
                }
                else if (currentAlbumStatus == 4)
                    totalCarEmergencyVideo = result.getTotalVideo();
                else {
                	totalPhoto = result.getTotalPhoto();
					totalVideo = result.getTotalVideo();
            		Log.d("ModaLog", "AlbumActivity GetTotalFileNumber >>> doOnSuccess currentAlbumStatus:" + currentAlbumStatus + " totalVideo:" + totalVideo + " getTotalFileCnt:" + getTotalFileCnt);
                }
               
                
                // Java's && binds tighter than ||, so this reads: (car tab with no car videos, or
                // video tab with no videos) and getTotalFileCnt equal to 1.
                if ((currentAlbumStatus == 3 && totalCarVideo == 0 || currentAlbumStatus == 1 && totalVideo == 0) && getTotalFileCnt == 1) {
                	
                    if (currentAlbumStatus == 1) {
                        mNoRecord.setVisibility(View.GONE);
                       	mVideoListView.setVisibility(View.VISIBLE);
                        mVideoList.clear();
                        mVideoAdapter.notifyDataSetChanged();
                        if (mVideoListView.getFooterViewsCount() == 0) {
							mVideoListView.addFooterView(viewVideoFooter);
                            Log.e("ModaLog", "AlbumActivity GetTotalFileNumber VideoListView.addFooterView!");
                        	}
                    	}
                    if (currentAlbumStatus == 3) {
                    	mNoRecord.setVisibility(View.GONE);
                    	mCarVideoListView.setVisibility(View.VISIBLE);
                        mCarVideoList.clear();
                        mCarVideoAdapter.notifyDataSetChanged();
                        if (mCarVideoListView.getFooterViewsCount() == 0) {
                            mCarVideoListView.addFooterView(viewCarVideoFooter);
                            Log.e("ModaLog", "AlbumActivity GetTotalFileNumber CarVideoListView.addFooterView!");
                        }
                    }
                }
                
                
                // A tab whose total dropped to 0 loses its remaining rows.
                if(  currentAlbumStatus == 3 && totalCarVideo == 0){
                	mCarVideoList.clear();
                }
                else if(currentAlbumStatus==1 && totalVideo==0){
                	mVideoList.clear();
                }
                
                // When the current tab holds exactly one file, the remembered delete token is
                // reset so deleteLists does not drop the next request.
                if ((totalPhoto == 1 && currentAlbumStatus == 2)
                        || ((totalVideo == 1 && currentAlbumStatus == 1)
                        || (totalCarVideo == 1 && currentAlbumStatus == 3)
                        || (totalCarEmergencyVideo == 1 && currentAlbumStatus == 4))) {
                    fileToken_temp2 = "";
                }
                
                // No change reported: a tab whose list is empty gets its page loaded using the
                // range kept in the paging fields, and a filled tab is left alone.
                if (result.getFileChanged() == Constants.FileChanged.UNCHANG) {
                    if (currentAlbumStatus == 3) {
                    	if(mCarVideoList.size()==0){
							mCarVideoList.clear();
                            Log.d("ModaLog", "AlbumActivity GetCarVideoList GetTotalFileNumber UNCHANG mCarVideoStart:" + mCarVideoStart + ",mCarVideoEnd:" + mCarVideoEnd);
		                    mAlbumCarVideoTask = new GetCarVideoList(
		                            AlbumActivity.this, mCarVideoStart, mCarVideoEnd);
		                    mAlbumCarVideoTask.execute();
                    	}
                    } 
                    
                    else if (currentAlbumStatus == 4) {
                    	if(mCarEmergencyVideoList.size()==0){
							mCarEmergencyVideoList.clear();
		                    mAlbumCarEmergencyVideoTask = new GetCarEmergencyVideoList(
		                            AlbumActivity.this, mCarEmergencyVideoStart,
		                            mCarEmergencyVideoEnd);
		                    mAlbumCarEmergencyVideoTask.execute();
                    	}
                    } else if (currentAlbumStatus == 2) {
                    	// The photo footer is restored before page one is requested, so scrolling
                    	// can load further pages.
                    	if(mPhotoList.size()==0){
                            if (mPhotoListView.getFooterViewsCount() == 0) {
                                mPhotoListView.addFooterView(viewPhotoFooter);
                            }
		                    mAlbumPhotoTask = new GetPhotoList(
		                            AlbumActivity.this, mPhotoStart, mPhotoEnd);
		                    mAlbumPhotoTask.execute();
                    	}
                    } else {
	                    // Status 1 has its page loaded here when the list is empty.
	                    if(mVideoList.size() == 0) {		//first page with no data in local list
							mVideoList.clear();
	                        mAlbumVideoTask = new GetVideoList(AlbumActivity.this,
	                                mVideoStart, mVideoEnd);
	                        mAlbumVideoTask.execute();
	                    }
                    }
                } else {
                
                    // Changed files: any open item dialog is closed, since its captured index may
                    // no longer match the reloaded list.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    // The change flags keep the list shown while it is cleared and reloaded.
                    if (currentAlbumStatus == 1){
                        mNoRecord.setVisibility(View.GONE);
                       	mVideoListView.setVisibility(View.VISIBLE);
                        isVideoChange = true;
                    }
                    if (currentAlbumStatus == 2){
                        mNoRecord.setVisibility(View.GONE);
                        mPhotoListView.setVisibility(View.VISIBLE);
                        isPhotoChange = true;
                    }
                    if (currentAlbumStatus == 3){
                        mNoRecord.setVisibility(View.GONE);
                        mCarVideoListView.setVisibility(View.VISIBLE);
                        isCarVideoChange = true;
                    }
                    if (currentAlbumStatus == 4){
                    	mNoRecord.setVisibility(View.GONE);
                    	mCarEmergencyVideoListView.setVisibility(View.VISIBLE);
                        isCarEmergencyVideoChange = true;
                    }
                    // Each changed tab restarts from page one: list cleared, footer restored,
                    // range reset to 1 to 6 and the first page requested.
                    if (currentAlbumStatus == 3) {
                        mCarVideoStart = 1;
                        mCarVideoList.clear();
                        mCarVideoAdapter.notifyDataSetChanged();
                        if (mCarVideoListView.getFooterViewsCount() == 0) {
                            mCarVideoListView.addFooterView(viewCarVideoFooter);
                        }
                        mCarVideoEnd = mCarVideoStart + loadData;
                        Log.d("ModaLog", "AlbumActivity GetCarVideoList GetTotalFileNumber CHANG mCarVideoStart:" + mCarVideoStart + ",mCarVideoEnd:" + mCarVideoEnd);
                        mAlbumCarVideoTask = new GetCarVideoList(AlbumActivity.this,
                                mCarVideoStart, mCarVideoEnd);
                        mAlbumCarVideoTask.execute();
                    }
                    
                    else if (currentAlbumStatus == 4) {
                        mCarEmergencyVideoStart = 1;
                        mCarEmergencyVideoList.clear();
                        mCarEmergencyVideoAdapter.notifyDataSetChanged();
                        if (mCarEmergencyVideoListView.getFooterViewsCount() == 0) {
                            mCarEmergencyVideoListView.addFooterView(viewCarEmergencyVideoFooter);
                        }
                        mCarEmergencyVideoEnd = mCarEmergencyVideoStart	+ loadData;
                        mAlbumCarEmergencyVideoTask = new GetCarEmergencyVideoList(
                                AlbumActivity.this, mCarEmergencyVideoStart,
                                mCarEmergencyVideoEnd);
                        mAlbumCarEmergencyVideoTask.execute();
                    } else if (currentAlbumStatus == 2) {
                        mPhotoStart = 1;
                        mPhotoList.clear();
                        mPhotoAdapter.notifyDataSetChanged();
                        if (mPhotoListView.getFooterViewsCount() == 0) {
                            mPhotoListView.addFooterView(viewPhotoFooter);
                        }
                        mPhotoEnd = mPhotoStart + loadData;
                        mAlbumPhotoTask = new GetPhotoList(AlbumActivity.this,
                                mPhotoStart, mPhotoEnd);
                        mAlbumPhotoTask.execute();
                    } else {
                        // Status 1 reaches this branch and reloads the video list.
                        mVideoStart = 1;
                        mVideoList.clear();
                        mVideoAdapter.notifyDataSetChanged();
                        if(mVideoListView.getFooterViewsCount()==0){
                            mVideoListView.addFooterView(viewVideoFooter);
                        }
                        mVideoEnd = mVideoStart + loadData;
                        mAlbumVideoTask = new GetVideoList(AlbumActivity.this,
                                mVideoStart, mVideoEnd);
                        mAlbumVideoTask.execute();
                    }
                }
            }
        }
    }


	/**
	 * Loads one page of camera videos. When a total is known, each index is requested alone and
	 * the results are combined; otherwise the whole range is asked for in one request.
	 */
	protected class GetVideoList extends SmartPhoneAsyncTask<Void, Void, VideoInfo>{
		private int start;
		private int end;
		
	   public GetVideoList(Activity context, int start, int end) {
        super(context, false);
        this.start = start;
        // The end is clamped to the known total: start 7, end 12 and a total of 9 give the range 7
        // to 9. A total of 0 means no count yet and leaves the end as given.
        if(end > totalVideo  && totalVideo !=0) {
            this.end = totalVideo;
        }else {
            this.end = end;
        }
        Log.i("ModaLog", "GetVideoList, start:"+ start +", end:"+ end +", this.end:"+ this.end +
           ", canLoadVideoApi:"+ canLoadVideoApi +",totalVideo:"+totalVideo);
        // Cancels itself while another video list request runs.
        if (!canLoadVideoApi)
           cancel(true);
     }
	    
		@Override
		protected VideoInfo doInBackground(Void params) throws ConnectionException,
				ResponseException, InvalidNetworkException {
		    // Cleared for the duration of the request; doOnSuccess and handleException set it
		    // again.
		    canLoadVideoApi = false;
		    Log.i("ModaLog", "GetVideoList doInBackground start:"+ start +", end:"+ end +", mVideoTotal:"+ mVideoTotal);
			// A new VideoInfo collects this page's rows.
			mVideoInfo = new VideoInfo();
            if(mVideoInfo.getVideoList() != null) {
               mVideoInfo.getVideoList().clear();
            }
            
			// With a known total, indexes start to end are requested one by one; without one, a
			// single range request is sent.
			if(totalVideo !=0)
			{
			        for(int k=start;k<=end;k++)// get one by one
			            {
			                // The constant switch selects case 1: one request per index, with the
			                // first entry of each reply appended.
			                switch (1) {
                            case 1: 
                                mVideoInfoTemp = mCameraService.getVideoList(k, k);  
                                Log.i("ModaLog", "GetVideoList doInBackground start:"+ start +", end:"+ end + ", mVideoInfoTemp:"+ String.valueOf(mVideoInfoTemp) +
                                      ",mVideoInfoTemp.getVideoList().size():"+mVideoInfoTemp.getVideoList().size() );
                                mVideoInfo.getVideoList().add(mVideoInfoTemp.getVideoList().get(0));
                                break;
                            case 2: 
                                 if( start < totalVideo )  // get 2
                                 {
                                     mVideoInfoTemp = mCameraService.getVideoList(k, k+1 ); 
                                     Log.i("ModaLog", "GetVideoList GetVideoList get2 i:"+ k +","+ "end:"+ end
                                             +",mVideoInfoTemp:"+ String.valueOf(mVideoInfoTemp) +",mGetVideoListNum:1"
                                             +",getVideoList().size():"+mVideoInfoTemp.getVideoList().size()   );
                                     mVideoInfo.getVideoList().add(mVideoInfoTemp.getVideoList().get(0));
                                     mVideoInfo.getVideoList().add(mVideoInfoTemp.getVideoList().get(1));
                              }else { // get 1 
                                     mVideoInfoTemp = mCameraService.getVideoList(k, k);
                                     Log.i("ModaLog", "GetVideoList GetVideoList only1 i:"+ k +","+ "end:"+ end
                                             +",mVideoInfoTemp:"+ String.valueOf(mVideoInfoTemp) +",mGetVideoListNum:1"
                                             +",getVideoList().size():"+mVideoInfoTemp.getVideoList().size()   );
                                    mVideoInfo.getVideoList().add(mVideoInfoTemp.getVideoList().get(0));
                                }
                                break;
                            case 3: 
                                if(start < totalVideo-1) {
                                    mVideoInfoTemp = mCameraService.getVideoList(k, k+2 ); 
                                    Log.i("ModaLog", "GetVideoList GetVideoList get3 i:"+ k +","+ "end:"+ end
                                            +",mVideoInfoTemp:"+ String.valueOf(mVideoInfoTemp) +",mGetVideoListNum:1"
                                            +",getVideoList().size():"+mVideoInfoTemp.getVideoList().size()   );
                                    mVideoInfo.getVideoList().add(mVideoInfoTemp.getVideoList().get(0));
                                    mVideoInfo.getVideoList().add(mVideoInfoTemp.getVideoList().get(1));
                                    mVideoInfo.getVideoList().add(mVideoInfoTemp.getVideoList().get(2));
                                    }
                                  else  if(start < totalVideo)  {// get 2
                                    mVideoInfoTemp = mCameraService.getVideoList(k, k+1 ); 
                                    Log.i("ModaLog", "GetVideoList GetVideoList only get2 i:"+ k +","+ "end:"+ end
                                            +",mVideoInfoTemp:"+ String.valueOf(mVideoInfoTemp) +",mGetVideoListNum:1"
                                            +",getVideoList().size():"+mVideoInfoTemp.getVideoList().size()   );
                                    mVideoInfo.getVideoList().add(mVideoInfoTemp.getVideoList().get(0));
                                     mVideoInfo.getVideoList().add(mVideoInfoTemp.getVideoList().get(1));
                                }
                               else {//get 1
                                    mVideoInfoTemp = mCameraService.getVideoList(k, k);
                                    Log.i("ModaLog", "GetVideoList GetVideoList only1 i:"+ k +","+ "end:"+ end
                                            +",mVideoInfoTemp:"+ String.valueOf(mVideoInfoTemp) +",mGetVideoListNum:1"
                                            +",getVideoList().size():"+mVideoInfoTemp.getVideoList().size()   );
                                     mVideoInfo.getVideoList().add(mVideoInfoTemp.getVideoList().get(0));
                                }
                           break;
                            case 6: 
                                mVideoInfo = mCameraService.getVideoList(start, end);
                                break;
                            default: 
                                mVideoInfoTemp = mCameraService.getVideoList(k, k);  
                                mVideoInfo.getVideoList().add(mVideoInfoTemp.getVideoList().get(0));
                                break;
			                }
							Log.d("ModaLog", "GetVideoList i:"+k+",mVideoInfoTemp:"+ String.valueOf(mVideoInfoTemp) + ",mGetVideoListNum:1");
						}
						// The page's total comes from the last one-item reply.
						mVideoInfo.setTotalVideo(mVideoInfoTemp.getTotalVideo());
						Log.i("ModaLog", "GetVideoList mVideoInfo.getVideoList:"+mVideoInfo.getVideoList() + " start="+start + " end="+end);
			}else {
				// Without a known total the reply of the range request is used as it stands.
				mVideoInfo = mCameraService.getVideoList(start, end);
				Log.d("ModaLog", "GetVideoList totalVideo:"+ totalVideo +",mVideoInfo.getVideoList:"+ mVideoInfo.getVideoList() + " start:"+ start + " end:"+ end);
			}

			return mVideoInfo;
		}

		@Override
		protected boolean handleException(Exception ex) {
		   canLoadVideoApi = true;
			Log.d("ModaLog", "GetVideoList handleException ex:"+ex);
			if( ex instanceof ConnectionException)
			{
				ConnectionException ce =  (ConnectionException)ex;
         Log.i("ModaLog", "GetVideoList ConnectionException ce:"+ce);
				if( ce.getStatusCode() == 500 )
				{
					 Log.i("ModaLog", "GetVideoList ConnectionException 500, retry, start:"+ start +", end:"+ end);
				}
				
			}
			return super.handleException(ex);
		}
		

		
		@Override
		protected void onFinishHandle() {
			Log.i("ModaLog", "GetVideoList onFinishHandle!! mVideoInfo.getVideoList:"+mVideoInfo.getVideoList());
			super.onFinishHandle();
		}

		@Override
		protected void doOnSuccess(VideoInfo result) {
			// The first reply ends the loading state that kept an empty video tab visible.
			isLodingVideo = false;
			if( result != null){
				mRefreshVideoList.clear();
				// The total from the reply decides between appending rows and the empty state.
				mVideoTotal = result.getTotalVideo();
				Log.d("ModaLog", "GetVideoList doOnSuccess result: " + result+",mVideoInfo.getVideoList:"+mVideoInfo.getVideoList());


				 if(result.getTotalVideo() > 0) {//有影片
						  // Returning from playback or from a select-all pause, the list saved
						  // then replaces the rows instead of appending this page, keeping earlier
						  // pages and checks; the saved list is then dropped.
						  if(mSmartphoneApplication.getGo2PlaybackActivity() && mSmartphoneApplication.getCurrentVideoList() != null){// back from playbackactivty
							  mVideoList.clear();
							  mSmartphoneApplication.setGo2PlaybackActivity(false);
							  mVideoListTemp = new ArrayList<Video>();
							  mVideoListTemp = mSmartphoneApplication.getCurrentVideoList();
							  for(Video tempList: mVideoListTemp) {
							      mVideoList.add(tempList);
							  }
							  mSmartphoneApplication.setCurrentVideoList(null);
							  Log.d("ModaLog", "GetVideoList get selectAll Temp save VideoList mVideoList.size():"+mVideoList.size());
						
						  }else{
							  // Otherwise the page's rows are appended to the shown list.
							  mRefreshVideoList = result.getVideoList();
							  mVideoList.addAll(mRefreshVideoList);
						  }												
							Log.i("ModaLog", "GetVideoList doOnSuccess mVideoList:"+ String.valueOf(mVideoList)+",mRefreshVideoList:"+String.valueOf(mRefreshVideoList));
							mVideoAdapter.notifyDataSetChanged();
							Log.d("ModaLog", "GetVideoList doOnSuccess mVideoTotal="+mVideoTotal+",mVideoAdapter.getCount():"+mVideoAdapter.getCount());
							// Footer removed once every video is loaded, which also stops scroll
							// loading.
							if(mVideoAdapter.getCount() == mVideoTotal){
								mVideoListView.removeFooterView(viewVideoFooter);
							}
							isLoadVideoData = false;
							// A thumbnail task starts for the shown rows.
							mGetVideoThumImageTask = new GetVideoThumbnailImage(AlbumActivity.this);
							mGetVideoThumImageTask.execute();

				     }else{//沒影片
					    // No videos: the bar is hidden and the no-record text replaces the list.
					    mAlbumConfirmLinearLayout.setVisibility(View.GONE);
						mNoRecord.setVisibility(View.VISIBLE); 
						mVideoListView.setVisibility(View.GONE); 
						mVideoListView.removeFooterView(viewVideoFooter);
					 }
			}
			// The guard is reset at the end of a successful load.
			canLoadVideoApi = true;
		}
	}
	
	/**
	 * Counts a failed thumbnail fetch against the entries of list named like video. Returns true
	 * once one has failed more than 3 times; the counts are then dropped.
	 */
	private boolean countThumbnailFailure(List<Video> list, Video video) {
		// For example a row failing its fourth time raises its count to 4, more than 3, so the
		// method returns true and drops the array; later calls then find no array and return
		// false.
		boolean tooMany = false;
		for (int k = list.size() - 1; k >= 0; k--) {
			// The bounds check covers rows added after the array was sized; every row with the
			// same name is counted.
			if (thumbnailGetBitmapFailCount != null && k < thumbnailGetBitmapFailCount.length
					&& list.get(k).getName().equals(video.getName())) {
				thumbnailGetBitmapFailCount[k]++;
				if (thumbnailGetBitmapFailCount[k] > 3) {
					tooMany = true;
					thumbnailGetBitmapFailCount = null;
				}
			}
		}
		return tooMany;
	}

	/**
	 * Fetches camera video thumbnails one row at a time, top to bottom, until every row has a
	 * bitmap, onPause cancels the loop or a row fails more than three times.
	 */
	protected class GetVideoThumbnailImage extends SmartPhoneAsyncTask<Void, Object, Void> {
        
        /**
         * Cancels itself while another video thumbnail task runs.
         */
        public GetVideoThumbnailImage(Activity context) {
           super(context, false);
           if (!canLoadVideoImage)
              cancel(true);
        }

        @Override
		protected Void doInBackground(Void params) throws ConnectionException,
				ResponseException, InvalidNetworkException {
		   // Cleared so a second video thumbnail task cancels itself while this one runs.
		   canLoadVideoImage = false;
           int k;
           Video video;
           String url;
            int thumbLoopCount = 0;
            boolean bexitGetThumnailLoop = false;
            // Failure counts are reset to one slot per row present now.
            if(mVideoList.size() != 0)
               {
                  if(thumbnailGetBitmapFailCount != null )
                  {
                     thumbnailGetBitmapFailCount = null;
                  }
                  thumbnailGetBitmapFailCount=new int[mVideoList.size()];
               }
			// The loop stops at its next pass once onPause sets cancelVideoThum.
			while(!cancelVideoThum)
			{
				video = null;
				thumbLoopCount++;
				Log.i("ModaLog", "AlbumActivity GetVideoThumbnailImage  thumbLoopCount:"+thumbLoopCount+",mVideoList.size():"+mVideoList.size() );
				// Backward scan: the last row found is the topmost one still missing a bitmap.
				for(k=mVideoList.size()-1;k>=0;k--)//get video thumbnail
				{
					if(mVideoList.get(k).getBitmap() == null)  {
						video = mVideoList.get(k);
						if(video.getThumbnail().equals(video.getUri()) ){// no thumbnail of its own: show the loading image
                           Log.e("ModaLog", "AlbumActivity GetVideoThumbnailImage Error! i:"+k+",video:"+video );
                           Bitmap myBitmap = BitmapFactory.decodeResource(getResources(),
                              R.drawable.loading);
                           video.setBitmap(myBitmap);
                           video = null;
                           continue;
                        }
					}
				}
				// Nothing left to fetch, or too many failures, ends the task.
				if( video == null || bexitGetThumnailLoop ){
					return null;
				}else
				{
					url = ApiConstant.SP_DOMAIN+video.getThumbnail();
				}
									
				try {//取得後縮圖
					// The thumbnail bytes are downloaded from the service domain plus the
					// thumbnail path.
					bitmapByte = ImageUtil.getByteByUrl(url, AlbumActivity.this);
					BitmapFactory.Options option = new BitmapFactory.Options();
            option.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(bitmapByte, 0, bitmapByte.length,
                  option);
            int width = option.outWidth;
            int height = option.outHeight;
            int inSampleSize = 1;

            // Halving rule: a 320x240 thumbnail goes to 160x120 and then 80x60, giving a sample
            // size of 4.
            while (width / 2 >= 80 && height / 2 >= 60) {
               width /= 2;
               height /= 2;
               inSampleSize *= 2;
            }
            
            BitmapFactory.Options option_1 = new BitmapFactory.Options();
            option_1.inSampleSize = inSampleSize;
            // Sampled decode; a null result leaves the row without a bitmap and is counted below.
            bitmap = BitmapFactory.decodeByteArray(bitmapByte, 0, bitmapByte.length,	option_1);
            if (video != null) {
               // The bitmap goes into the shared field first and is then given to the row.
               video.setBitmap(AlbumActivity.this.bitmap);
               for (k = mVideoList.size() - 1; k >= 0; k--) {
                  // Every row with the fetched row's name has its count raised when no bitmap was
                  // set; more than three failures end the loop.
                  if (mVideoList.get(k).getName().equals(video.getName()) && video.getBitmap() == null) {
                     thumbnailGetBitmapFailCount[k]++; // the number of retries

                     if (thumbnailGetBitmapFailCount[k] > 3) {
                        bexitGetThumnailLoop = true;
                        thumbnailGetBitmapFailCount = null;
                     }
                  }
               }
            }
				} catch (Exception e) {
					// The failure is counted like a failed decode, so repeated failures end the task.
					if (countThumbnailFailure(mVideoList, video))
						bexitGetThumnailLoop = true;
				}
				// Each processed row refreshes the list so the thumbnail shows at once.
				publishProgress();
			}
			return null;
		}

		@Override
		protected void onFinishHandle() {
		   // Thumbnail tasks may start again once this one finishes.
		   canLoadVideoImage = true;
			super.onFinishHandle();
		}

		@Override
		protected void onProgressUpdate(Object... values) {
			if( values != null  ){
					mVideoAdapter.notifyDataSetChanged();
			}
			super.onProgressUpdate(values);
		}

		@Override
		protected void doOnSuccess(Void result) {
			

			// A page asked for by scrolling while thumbnails loaded is requested now, starting
			// after the loaded rows.
			if (isScrollVideo)
			{
				mVideoStart = mVideoList.size() + 1;
				mVideoEnd = mVideoList.size() + loadData + 1;
				isLoadVideoData = true;
				mAlbumVideoTask = new GetVideoList(AlbumActivity.this, mVideoStart, mVideoEnd);
				mAlbumVideoTask.execute();
				isScrollVideo = false;			
			}	
			mVideoAdapter.notifyDataSetChanged();
		}
	}
	}
