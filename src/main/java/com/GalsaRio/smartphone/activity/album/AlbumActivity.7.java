package com.GalsaRio.smartphone.activity.album;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import com.GalsaRio.smartphone.SmartphoneApplication;
import com.GalsaRio.smartphone.activity.SmartphoneActivity;
import com.GalsaRio.smartphone.activity.cameraList.CameraCloudNScanListActivity;
import com.Jalvotro.smartphone.Constants;
import com.Jalvotro.smartphone.exception.ResponseException;
import com.Jalvotro.smartphone.http.SmartphoneHttpClient;
import com.Jalvotro.smartphone.pojo.BaseResponse;
import com.Jalvotro.smartphone.pojo.Camera;
import com.Jalvotro.smartphone.pojo.CameraFileInfo;
import com.Jalvotro.smartphone.pojo.Photo;
import com.Jalvotro.smartphone.pojo.PhotoInfo;
import com.Jalvotro.smartphone.pojo.Video;
import com.Jalvotro.smartphone.pojo.VideoInfo;
import com.Jalvotro.smartphone.service.CameraService;
import com.Jalvotro.smartphone.util.Log;
import com.Jalvotro.smartphone.util.SmartPhoneAsyncTask;
import com.gt.common.http.CommonHttpClient;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;
import java.util.List;
import java.util.Timer;

/**
 * Album screen listing camera photos and videos; the file lists and albumStatus are static and
 * shared by every instance.
 */
public class AlbumActivity extends SmartphoneActivity implements
		CommonHttpClient.OnDownLoadListener, SmartphoneHttpClient.OnDownLoadListener2 {

	private CameraService mCameraService;
	private SmartphoneApplication mSmartphoneApplication;

	private ProgressDialog mProgressDialog;
	private static int albumStatus;

	private static List<Photo> mPhotoList;
	private static List<Video> mVideoList;
	private static List<Video> mCarVideoList;
	private static List<Video> mCarEmergencyVideoList;
	private Timer timer;
	private boolean cancelCarVideoThum = false;
	private boolean cancelVideoThum = false;
	private boolean cancelPhotoThum = false;
	private int getTotalFileCnt = 0;
	private Dialog dialog_DeleteVideo;


	private Timer cameraStatusTimer;
	private GetCameraStatus mGetCameraStatus;

	private Timer cameraStatus4in1Timer;
	private GetCameraStatus4in1 mGetCameraStatus4in1;
	private List<Camera> mCameraList;

	private Timer timer_disableNoFile;

	private BroadcastReceiver ChangeTabReceiver;

	private SmartPhoneAsyncTask<Void, Object, Void> mGetPhotoThumImageTask;
	private SmartPhoneAsyncTask<Void, Object, Void> mGetVideoThumImageTask;
	private SmartPhoneAsyncTask<Void, Object, Void> mGetCarVideoThumImageTask;

	private SmartPhoneAsyncTask<Void, Void, CameraFileInfo> mGetCameraFileTask;

	private SmartPhoneAsyncTask<Void, Void, VideoInfo> mAlbumVideoTask;
	private SmartPhoneAsyncTask<Void, Void, VideoInfo> mAlbumCarVideoTask;
	private SmartPhoneAsyncTask<Void, Void, PhotoInfo> mAlbumPhotoTask;
	private SmartPhoneAsyncTask<Void, Void, Void> mDownLoadVideo;
	private SmartPhoneAsyncTask<Void, Void, BaseResponse> mDismissCamera;
	private Constants.RemoteControlAction mAction;
	private BaseResponse mBaseResponse;	
	
	// Dismisses the connected cameras one at a time, last first; once none are left
	// the app logs out and exits to the home screen.
	private void dismissAllCameras() {
		// Each call builds a new task; calls made from the callbacks below replace mDismissCamera
		// with the next step of the chain.
		mDismissCamera = new SmartPhoneAsyncTask<Void, Void, BaseResponse>(
				AlbumActivity.this, true) {

			@Override
			protected BaseResponse doInBackground(Void... params) throws ConnectionException,
					ResponseException, InvalidNetworkException {
				BaseResponse result = null;
				// Every camera except the last one left gets DIRECT_RESTART; the final one gets
				// LOGOUT. With three cameras the order is index 2 restart, index 1 restart, index
				// 0 logout.
				if(mCameraList.size()>=2){
					mAction = Constants.RemoteControlAction.DIRECT_RESTART;
					// Index size-1 of mCameraList is used to read the application's 4in1 camera
					// and session key, so those tables must keep the same order and count as
					// mCameraList.
					String ip = mSmartphoneApplication.getCamera4in1(mCameraList.size()-1).getIp();
					String port = mSmartphoneApplication.getCamera4in1(mCameraList.size()-1).getPort();
					String sessionKey = mSmartphoneApplication.getSessionKey4in1(mCameraList.size()-1);
					// The camera is removed from the list before its request is sent, so a failed
					// request still shrinks the list and the chain always moves on to the next
					// camera.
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
				// Null only when the list was already empty on entry; doOnSuccess treats null as
				// the signal to shut the app down.
				return result;
			}

			@Override
			protected void getErrorCode(String errorCode) {
			}

			@Override
			protected boolean handleException(Exception e) {
				// For DIRECT_RESTART, LOGOUT and OFF_4IN1, a failed request does not stop the
				// chain: the next camera is dismissed, or the app exits once none remain. Any
				// other action goes to the default handler.
				boolean result = false;
				if(mAction.equals(Constants.RemoteControlAction.OFF_4IN1)){
					if(mCameraList.size()>0){
						dismissAllCameras();
					}else{
						mSmartphoneApplication.logout();
						mCameraService.resetHttpCount();

						// Mode 0 is MODE_PRIVATE.
						SharedPreferences preferences = getSharedPreferences(
								"SETTING_INFO",
								0);

						preferences.edit().putBoolean("FIRSTRUN", true).commit();
						mSmartphoneApplication.stopBackgroundService();
						mCameraService.closeDatagramSocket();
						AlbumActivity.this.finish();
						// exitConnectOrigAP runs only in DIRECT mode, and before the process
						// exits.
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
					result = super.handleException(e);
				}
				return result;
			}
			
			@Override
			protected void doOnSuccess(BaseResponse result) {
				if(result==null){
					mSmartphoneApplication.logout();
					mCameraService.resetHttpCount();

					SharedPreferences preferences = getSharedPreferences(
							"SETTING_INFO",
							0);

					// commit writes synchronously, so FIRSTRUN is stored before System.exit ends
					// the process; an asynchronous write could be lost.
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
					// Ends the process, so nothing after this runs; finishing and starting the
					// home intent must happen before it.
					System.exit(0);
				}else if (result.getResultStatus().equals("OK")) {
					if(mAction.equals(Constants.RemoteControlAction.DIRECT_RESTART)){
						Log.e("ModaLog", "Debuglog: dismissAllCameras doOnSuccess DIRECT_RESTART");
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
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;

		// Back and Home both return true and are consumed; Back runs exitHandle instead of the
		// default handling, and Home opens the launcher without finishing this activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitHandle();
		}else if (keyCode == KeyEvent.KEYCODE_HOME) {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	@Override
	protected void onPause() {
		// Must run before the lists are cleared, since the clears below empty them.
		checkWhetherSaveList();
		// These lists are static, so clearing them also empties them for any other instance of
		// this activity.
		mCarVideoList.clear();
		mVideoList.clear();
		mPhotoList.clear();
		mCarEmergencyVideoList.clear();
		
		getTotalFileCnt = 0 ;

		// Logged after clearing, so the list sizes reported here are always 0.
		Log.d("ModaLog","AlbumActivity onPause " + " mPhotoList.size=" + mPhotoList.size() + " mVideoList.size()=" + mVideoList.size() + " mCarVideoList.size()=" + mCarVideoList.size() + " albumStatus=" + albumStatus);
		
		// Set together with cancelling the thumbnail tasks below, so thumbnail work that checks
		// these flags stops as well.
		cancelCarVideoThum = true;
		cancelVideoThum = true;
		cancelPhotoThum = true;
		
		if (dialog_DeleteVideo != null) {
			dialog_DeleteVideo.dismiss();
			dialog_DeleteVideo = null;
		}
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

		// The receiver reference is kept after unregistering, so every later pause unregisters it
		// again.
		if (ChangeTabReceiver != null) {
			AlbumActivity.this
					.unregisterReceiver(ChangeTabReceiver);
		}

		if (mDownLoadVideo != null) {
			mDownLoadVideo.cancel(true);
			mDownLoadVideo = null;
		}
		
		if(mProgressDialog != null){
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	    
		// Released on every pause, before super.onPause, not only when the app exits.
		releaseWakeLock();
		
		super.onPause();
	}
	
}
