package com.GalsaRio.smartphone.activity.album;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.GalsaRio.smartphone.R;
import com.GalsaRio.smartphone.SmartphoneApplication;
import com.GalsaRio.smartphone.activity.SmartphoneActivity;
import com.Jalvotro.smartphone.Adapter.EventAdapter;
import com.Jalvotro.smartphone.Adapter.VideoAdapter;
import com.Jalvotro.smartphone.Constants;
import com.Jalvotro.smartphone.exception.ResponseException;
import com.Jalvotro.smartphone.http.SmartphoneHttpClient;
import com.Jalvotro.smartphone.pojo.Camera;
import com.Jalvotro.smartphone.pojo.CameraStatus;
import com.Jalvotro.smartphone.pojo.Video;
import com.Jalvotro.smartphone.pojo.VideoInfo;
import com.Jalvotro.smartphone.service.CameraService;
import com.Jalvotro.smartphone.util.DataUtil;
import com.Jalvotro.smartphone.util.ItemUtil;
import com.Jalvotro.smartphone.util.Log;
import com.Jalvotro.smartphone.util.SmartPhoneAsyncTask;
import com.gt.common.http.CommonHttpClient;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;

/**
 * Album screen that polls camera status, shows event alerts and pages in the car emergency video
 * list. The video lists and a few flags are static, so they are shared by every instance of this
 * activity.
 */
public class AlbumActivity extends SmartphoneActivity implements CommonHttpClient.OnDownLoadListener, SmartphoneHttpClient.OnDownLoadListener2{

	private static int albumStatus;

	private List<Camera> mCameraList;

	private static List<Video> mCarEmergencyVideoList;

	private static List<Video> mVideoList;

	private static List<Video> mCarVideoList;

	private List<Video> mVideoListTemp;

	private List<Video> mCarVideoListTemp;

	private List<Video> mRefreshCarEmergencyVideoList;

	private CameraService mCameraService;

	private static boolean isShowingRecordingExit=false;

	private SmartPhoneAsyncTask<Void, Object, Void> mGetCarEmergencyVideoThumImageTask;

	private CameraStatus mCameraStatus;

	private VideoAdapter mCarEmergencyVideoAdapter;

	private ListView mCarEmergencyVideoListView;

	private LinearLayout mAlbumConfirmLinearLayout;

	private TextView mNoRecord;

	private View viewCarEmergencyVideoFooter;

	private VideoInfo mCarEmergencyVideoInfo;

	private boolean isLodingCarEmergencyVideo = false;

	private boolean isLoadCarEmergencyVideoData = false;

	private int mCarEmergencyVideoTotal;

	private SmartphoneApplication mSmartphoneApplication;

	private boolean canLoadCarEmergencyVideoApi;

	private String notification;

	private Timer timer;

	private Dialog dialogAlert;

	private String notification2Show;

	private boolean motionevent;

	private boolean audioevent;

	private boolean temperatureevent;

	private int cntGetCameraStatusFail;

	ArrayList<String> eventList;

	private boolean loadCameraStatu;

	private boolean loadCameraStatu4in1;

	private Timer cameraStatusTimer;
	private Timer cameraStatus4in1Timer;
	/**
	 * Blocks the calling thread for about mshowTime seconds before closing the loading view. For
	 * example, 5 gives five 1000 ms sleeps, roughly 5 s. If the sleep is interrupted,
	 * closeLoading2 is not reached.
	 */
	public void showConstantLoadProgressUI(int mshowTime) {
		int loopcount = 0;
		Log.d("ModaLog","showConstantLoadProgressUI enter loopcount>="+mshowTime+",loopcount:"+loopcount);
		try{
			timer= new Timer();  
			setTimerTask(115,0);
			while (loopcount < mshowTime) {
				Thread.sleep(1000);
				loopcount++;
			}
			Log.d("ModaLog","showConstantLoadProgressUI loopcount>="+mshowTime+",loopcount:"+loopcount);
			ItemUtil.closeLoading2();
		}catch(InterruptedException e){
			e.printStackTrace();
		}
	}

	// When "select all" is set, stores a bitmap-free copy of the current list for playback
	private void checkWhetherSaveList() {
		// Only albumStatus 1 (mVideoList) and 3 (mCarVideoList) are handled; any other value saves
		// nothing.
		if(mSmartphoneApplication.getAlbumSelectAllFlag()){
			if(albumStatus == 1){
				mSmartphoneApplication.setGo2PlaybackActivity(true);
				// The copy is a new list but holds the same Video objects, so clearing bitmaps
				// below also clears them on the entries of the source list.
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

	protected class GetCameraStatus extends SmartPhoneAsyncTask<Void, Void, CameraStatus>{

		/**
		 * loadCameraStatu works as a single-request guard. doInBackground clears it, and the
		 * finish, success and exception paths set it again, so a poll created while one is still
		 * running is cancelled at once.
		 */
		public GetCameraStatus(Activity context) {
			super(context, false);
			if(!loadCameraStatu){
				cancel(true);
			}
		}

		@Override
		protected CameraStatus doInBackground(Void params) throws ConnectionException, ResponseException,InvalidNetworkException {
			loadCameraStatu = false;
			mCameraStatus = mCameraService.getCameraStatus(Constants.PAGE.ALBUM);
			Log.i("ModaLog", "AlbumActivity mCameraStatus:" + mCameraStatus.getResultStatus());
			return mCameraStatus;
		}

		@Override
		protected boolean handleException(Exception ex) {
			loadCameraStatu = true;
			Log.e("ModaLog","AlbumActivity GetCameraStatus Exception ex:"+ex);
			if(ex instanceof ResponseException) {
				ResponseException responseException =(ResponseException) ex;
				// Error "-10" keeps loadCameraStatu false so later polls cancel themselves. The
				// static isShowingRecordingExit lets only one recording alert be shown at a time.
				if (responseException.getErrorResponse().getErrorCode().equals("-10")) {
					loadCameraStatu = false;
					if(!isShowingRecordingExit){
						ItemUtil.showAlert(AlbumActivity.this, getString(R.string.ID_InRecording), new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								isShowingRecordingExit=false;
								if(mCameraList!=null && mCameraList.size()>0){
									Log.d("ModaLog","Preview8Activity Error -10 homeKey dismissAllCamerasBack2HomePage >> mCameraList.size()="+mCameraList.size());
									// Both polling timers are stopped before leaving, so no status
									// request fires after the cameras are dismissed.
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
					return false;
				}
			}
			else if(ex instanceof ConnectionException) {
				ConnectionException ce =(ConnectionException) ex;
				Log.i("ModaLog", "CameraStatus.handleException, ce status code: " + ce.getStatusCode());
				// Up to 10 connection failures are absorbed quietly. The 11th goes to the default
				// handling. The counter is shared with GetCameraStatus4in1 and reset to 0 on any
				// success.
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
			loadCameraStatu = true;
			cntGetCameraStatusFail = 0;
			notification = result.getNotification();
			// An event counts only when its field is exactly "1"; null or any other value means no
			// event.
			motionevent =(result.getMotionEvent() != null) && result.getMotionEvent().equals("1");
			audioevent =(result.getAudioEvent() != null) && result.getAudioEvent().equals("1");
			temperatureevent =(result.getTemperatureEvent() != null) && result.getTemperatureEvent().equals("1");

			// for Alert dialog to show event
			if(motionevent || audioevent || temperatureevent){
				// New text is put in front, so notification2Show reads newest first.
				notification2Show =notification+"\n"+notification2Show;
				com.Jalvotro.smartphone.util.Log.e("ModaLog","notification:"+notification+", motionEV:"+motionevent+", audioEV:"+audioevent);
				eventList.add(notification);
				runOnUiThread(new Runnable() {  
					public void run() {  
						// The old dialog is dismissed and a fresh one built, so at most one event
						// dialog is on screen.
						if(dialogAlert!=null)
							dialogAlert.dismiss();
						dialogAlert =new Dialog(AlbumActivity.this);
						dialogAlert.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialogAlert.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

						dialogAlert.setContentView(R.layout.item_event_list_dialog);
						Window dia_mywindow = dialogAlert.getWindow();
						WindowManager.LayoutParams dia_lp = dia_mywindow.getAttributes();
						dia_mywindow.setGravity(Gravity.CENTER_VERTICAL);
						// The width of 260 dp is converted to pixels for the current screen
						// density.
						dia_lp.width=(int) DataUtil.dip2px(AlbumActivity.this,260);

						dia_mywindow.setAttributes(dia_lp);
						dialogAlert.show();

						ListView listView =(ListView)dialogAlert.findViewById(R.id.eventlistView);
						listView.setFadingEdgeLength(0);
						listView.setSelector(new ColorDrawable(0x0000));
						// The reversed clone shows the newest event on top, while eventList itself
						// keeps arrival order for later appends.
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
								// Pressing OK empties the history, so the next dialog lists only
								// events that arrive after this point.
								eventList.clear();
							}
						});
						// Playing the sound is wrapped so a failure there cannot stop the dialog,
						// which is already shown.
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

	protected class GetCameraStatus4in1 extends SmartPhoneAsyncTask<Void, Void, CameraStatus> {

		public GetCameraStatus4in1(Activity context) {
			super(context, false);
			Log.i("ModaLog", "CameraStatus4in1 constructor, loadCameraStatu4in1:" +(loadCameraStatu4in1 ? " True" : " False"));
			// Uses the same single-request guard as GetCameraStatus, but through its own flag.
			if(!loadCameraStatu4in1) {
				cancel(true);
			}
		}

		@Override
		protected CameraStatus doInBackground(Void params) throws ConnectionException, ResponseException, InvalidNetworkException {
			loadCameraStatu4in1 = false;
			// Index i is used with getCamera4in1 and getSessionKey4in1, so the application must
			// hold at least mCameraList.size() 4-in-1 entries. Only the status of the last camera
			// is kept and returned.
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
			loadCameraStatu4in1 = true;
			super.onFinishHandle();
		}

		@Override
		protected void doOnSuccess(CameraStatus result) {
			loadCameraStatu4in1 = true;
			cntGetCameraStatusFail = 0;
		}	
	}

	protected class GetCarEmergencyVideoList extends SmartPhoneAsyncTask<Void, Void, VideoInfo> {
		private int start, end;

		/**
		 * start and end are passed to getCarEmergencyVideoList unchanged.
		 * canLoadCarEmergencyVideoApi makes sure only one page request is in flight.
		 */
		public GetCarEmergencyVideoList(Activity context, int start, int end) {
			super(context, false);
			this.start = start; this.end =end;
			if(!canLoadCarEmergencyVideoApi){
				cancel(true);
			}
		}

		@Override
		protected VideoInfo doInBackground(Void params) throws ConnectionException, ResponseException, InvalidNetworkException {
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
			canLoadCarEmergencyVideoApi = true;
			isLodingCarEmergencyVideo = false;
			// A null result leaves the list, the footer and the loading state untouched.
			if(result != null) {

				mRefreshCarEmergencyVideoList.clear();
				mCarEmergencyVideoTotal = result.getTotalVideo();
				// Each page is appended, not swapped in. For example, with a total of 25 and pages
				// of 10, the footer stays until the adapter count reaches 25.
				if(result.getTotalVideo() >0 ){
					mRefreshCarEmergencyVideoList = result.getVideoList();
					mCarEmergencyVideoList.addAll(mRefreshCarEmergencyVideoList);
					mCarEmergencyVideoAdapter.notifyDataSetChanged();
					if (mCarEmergencyVideoAdapter.getCount() == mCarEmergencyVideoTotal) {
						mCarEmergencyVideoListView.removeFooterView(viewCarEmergencyVideoFooter);
					}
					isLoadCarEmergencyVideoData = false;
					// A thumbnail task is started after every page so the new rows get images.
					mGetCarEmergencyVideoThumImageTask = new GetCarEmergencyVideoThumbnailImage(AlbumActivity.this);
					mGetCarEmergencyVideoThumImageTask.execute();
				} else {
					// A total of 0 hides the list and shows the empty message instead.
					mAlbumConfirmLinearLayout.setVisibility(View.GONE);
					mNoRecord.setVisibility(View.VISIBLE);
					mCarEmergencyVideoListView.setVisibility(View.GONE);
					mCarEmergencyVideoListView.removeFooterView(viewCarEmergencyVideoFooter);
				}
			}
		}
	}
}
