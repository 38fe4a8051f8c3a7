package com.GalsaRio.smartphone.activity.album;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.StatFs;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.GalsaRio.smartphone.R;
import com.GalsaRio.smartphone.SmartphoneApplication;
import com.GalsaRio.smartphone.activity.PhoneMainActivity;
import com.GalsaRio.smartphone.activity.SmartphoneActivity;
import com.GalsaRio.smartphone.activity.cameraList.CameraCloudNScanListActivity;
import com.Jalvotro.smartphone.Constants;
import com.Jalvotro.smartphone.exception.ResponseException;
import com.Jalvotro.smartphone.http.SmartphoneHttpClient;
import com.Jalvotro.smartphone.pojo.BaseResponse;
import com.Jalvotro.smartphone.pojo.Video;
import com.Jalvotro.smartphone.service.CameraService;
import com.Jalvotro.smartphone.util.DataUtil;
import com.Jalvotro.smartphone.util.ItemUtil;
import com.Jalvotro.smartphone.util.Log;
import com.Jalvotro.smartphone.util.SmartPhoneAsyncTask;
import com.gt.common.http.CommonHttpClient;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;
import java.util.List;
import java.util.Timer;

/**
 * Album screen holding three video lists (videos, car videos, car emergency videos). Each item
 * opens the same play/save dialog, and remoteControl handles the logout flow. The lists and the
 * dialog are static, so they are shared by every instance.
 */
public class AlbumActivity extends SmartphoneActivity implements CommonHttpClient.OnDownLoadListener,
		SmartphoneHttpClient.OnDownLoadListener2 {

	private CameraService mCameraService;

	private PhoneMainActivity mPhoneMainActivity;
	private static List<Video> mVideoList; 

	/**
	 * Only the most recently opened dialog is held here. Every button listener dismisses whatever
	 * this field holds when it is clicked.
	 */
	private static Dialog dialog;
	
	private View viewVideoFooter;

	private static List<Video> mCarVideoList;
	
	private View viewCarVideoFooter;
	
	private View viewCarEmergencyVideoFooter;

	private static List<Video> mCarEmergencyVideoList;
		
	private SmartPhoneAsyncTask<Void, Void, BaseResponse> mCameraremote;

	private BaseResponse mBaseResponse;
		
	private Constants.RemoteControlAction mAction;
	
	private Timer timer, cameraStatusTimer;
	
	private SmartphoneApplication mSmartphoneApplication;
	
	/**
	 * When true, logout returns to CameraCloudNScanListActivity; when false, it goes to the home
	 * screen and ends the process. It is cleared before navigating, so it applies to one logout
	 * only.
	 */
	static boolean toCameraCloudNScanListActivityflag=false;
	
	/**
	 * Shows the play/save dialog for mVideoList[index]. The index must be valid for that list; the
	 * size log line already reads it.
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
		
		 // Free space is read once, when the dialog opens. A later Save click compares against
		 // that snapshot, not the current free space.
		 StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());  
         // Both factors are cast to long before multiplying, so large volumes don't overflow int.
         // For example, 4096-byte blocks × 1,000,000 blocks = 4,096,000,000, which is above
         // Integer.MAX_VALUE.
         final long bytesAvailable = (long)stat.getBlockSize() *(long)stat.getAvailableBlocks();  
         // Whole mebibytes, used only for logging. For example, 5,000,000 bytes / 1048576 = 4.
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
				
				// Converts the size text to bytes. Text with no unit is taken as bytes, and any
				// text Float.parseFloat rejects throws NumberFormatException here.
				String fSize = mVideoList.get(index).getSize();
				float fileSize=0;
				// Every unit contains "B", so the plain "B" case must stay last. Otherwise "1.5MB"
				// would become "1.5M" and fail to parse.
				if(fSize.contains("KB")||fSize.contains("MB")||fSize.contains("GB")||fSize.contains("B")){
					
				      if(fSize.contains("KB")) {
				    	  fSize=fSize.replace("KB", "");
				    	  fileSize=1024*Float.parseFloat(fSize);
				      }else if(fSize.contains("MB")) {
				    	  fSize=fSize.replace("MB", "");
				    	  // The int factor is promoted to float, so there is no int overflow. For
				    	  // example, "1.5MB" gives 1.5 × 1048576 = 1572864 bytes.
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
				      
				// The long is widened to float for the comparison, so both sides are approximate
				// for large values.
				if(bytesAvailable<fileSize) {
					ItemUtil.showAlert(AlbumActivity.this, getString(R.string.ID_NotEnoughStorage));
				}else{
					downLoad(mVideoList.get(index).getUri(), mVideoList.get(index).getName(),fileSize);
				}
			}
		});		
	}

	/**
	 * Same dialog and size rules as clickVideoItem, applied to mCarEmergencyVideoList.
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
				      
				if(bytesAvailable<fileSize) {
					ItemUtil.showAlert(AlbumActivity.this, getString(R.string.ID_NotEnoughStorage));
				}else{				
					downLoad(mCarEmergencyVideoList.get(index).getUri(), mCarEmergencyVideoList.get(index).getName(), fileSize);
				}
			}
		});		
	}

	/**
	 * Same dialog and size rules as clickVideoItem, applied to mCarVideoList.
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
				      
				if(bytesAvailable<fileSize) {
					ItemUtil.showAlert(AlbumActivity.this, getString(R.string.ID_NotEnoughStorage));
				}else{				
					downLoad(mCarVideoList.get(index).getUri(), mCarVideoList.get(index).getName(), fileSize);
				}
			}
		});
	}
	
	/**
	 * Sends a remote-control command to the camera on a background task. All the branches below
	 * test the field mAction, not the action argument, so mAction must be set before calling.
	 */
	private void remoteControl(final Constants.RemoteControlAction action) {
		mCameraremote = new SmartPhoneAsyncTask<Void, Void, BaseResponse>(this, true) {

			@Override
			protected BaseResponse doInBackground(Void params) throws ConnectionException, ResponseException,
					InvalidNetworkException {
				mBaseResponse = mCameraService.remoteControl(action, "");
				
				// First-password flow only: on LOGOUT, the flag is cleared and both timers are
				// stopped before the progress UI is shown, so no timer callback keeps running
				// during logout.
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
						
						showConstantLoadProgressUI(20);
					}
				}

				return mBaseResponse;
			}

			@Override
			protected boolean handleException(Exception ex) {
				// A failed LOGOUT request still logs out locally, so the user is not stuck when
				// the camera does not answer.
				if (mAction.equals(Constants.RemoteControlAction.LOGOUT)) {

					if(toCameraCloudNScanListActivityflag) {
						toCameraCloudNScanListActivityflag=false;
						mSmartphoneApplication.logout();
						mCameraService.resetHttpCount();
						
						SharedPreferences settings = getSharedPreferences("SETTING_INFO", 0);
						// commit() writes synchronously. That matters here because the other
						// branch ends the process with System.exit, and an unfinished write could
						// be lost.
						settings.edit().putBoolean("FIRSTRUN", true).commit();
						
						mSmartphoneApplication.stopBackgroundService();
						mCameraService.closeDatagramSocket();
						
						// Switching back to the original access point applies only in DIRECT mode.
						if(mSmartphoneApplication.getCurrentMode().equals("DIRECT")) {
							CameraCloudNScanListActivity.exitConnectOrigAP();
						}					
						
						Intent in = new Intent();
						in.setClass(AlbumActivity.this, CameraCloudNScanListActivity.class);
						// CLEAR_TOP removes any activities above an existing
						// CameraCloudNScanListActivity. Both this activity and mPhoneMainActivity
						// are then finished.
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

						// finish() does not stop this method. The steps below still run.
						AlbumActivity.this.finish();
						
						if(mSmartphoneApplication.getCurrentMode().equals("DIRECT")) {
							CameraCloudNScanListActivity.exitConnectOrigAP();
						}
						
						Intent startMain = new Intent(Intent.ACTION_MAIN);
						startMain.addCategory(Intent.CATEGORY_HOME);
						startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(startMain);
						// Ends the process. Nothing after this line runs, including the
						// super.handleException return below.
						System.exit(0);
					}
				}

				// Reached for every non-LOGOUT action, and for LOGOUT only on the
				// CameraCloudNScanListActivity path.
				return super.handleException(ex);
			}

			@Override
			protected void doOnSuccess(BaseResponse result) {
				// Any status other than "OK" leaves the session as it is. Non-LOGOUT actions do
				// nothing on success.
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
		// mCameraremote holds the most recent task. Calling this again replaces the reference but
		// does not cancel a running task.
		mCameraremote.execute();
	}
	

}
