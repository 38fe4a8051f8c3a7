package com.GalsaRio.smartphone.activity.album;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.GalsaRio.smartphone.R;
import com.GalsaRio.smartphone.activity.SmartphoneActivity;
import com.Jalvotro.smartphone.ApiConstant;
import com.Jalvotro.smartphone.Constants;
import com.Jalvotro.smartphone.exception.ResponseException;
import com.Jalvotro.smartphone.http.SmartphoneHttpClient;
import com.Jalvotro.smartphone.pojo.BaseResponse;
import com.Jalvotro.smartphone.pojo.CameraFileInfo;
import com.Jalvotro.smartphone.pojo.Photo;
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
import java.util.TimerTask;

/**
 * Album screen with four tabs: camera videos, car videos, car emergency videos and photos. Only
 * one tab's list is visible at a time. The file lists and the dialog are static, so they are
 * shared by every instance of this activity.
 */
public class AlbumActivity extends SmartphoneActivity implements CommonHttpClient.OnDownLoadListener,
		SmartphoneHttpClient.OnDownLoadListener2 {

	private static List<Video> mVideoList;
	private static List<Video> mCarVideoList;
	private static List<Video> mCarEmergencyVideoList;
	private static List<Photo> mPhotoList;

	private static Dialog dialog;

	private CameraService mCameraService;
	private BaseResponse mBaseResponse;
	private SmartPhoneAsyncTask<Void, Void, CameraFileInfo> mGetCameraFileTask;
	private GetCameraStatus mGetCameraStatus;
	private GetCameraStatus4in1 mGetCameraStatus4in1;

	private TextView mVideoText;
	private ImageView mVideoImage;
	private ListView mVideoListView;
	private boolean isVideoChange;
	private boolean isLodingVideo;
	private LinearLayout mVideoLinearLayout;

	private TextView mCarVideoText;
	private ImageView mCarVideoImage;
	private ListView mCarVideoListView;
	private boolean isCarVideoChange;
	private boolean isLodingCarVideo;
	private LinearLayout mCarVideoLinearLayout;

	private TextView mCarEmergencyVideoText;
	private ImageView mCarEmergencyVideoImage;
	private ListView mCarEmergencyVideoListView;
	private boolean isCarEmergencyVideoChange;
	private boolean isLodingCarEmergencyVideo;
	private LinearLayout mCarEmergencyVideoLinearLayout;

	private TextView mPhotoText;
	private ImageView mPhotoImage;
	private ListView mPhotoListView;
	private boolean isPhotoChange;
	private LinearLayout mPhotoLinearLayout;
	private boolean isFirst = true;

	private int totalVideo;
	private int totalCarVideo;
	private int totalCarEmergencyVideo;
	private int totalPhoto;
	private int getTotalFileCnt;

	private TextView mNoRecord;
	private Timer timer;
	private Timer cameraStatusTimer;
	private Timer cameraStatus4in1Timer;
	private Handler handler;
	private boolean canLoadTotalFile = true;
	private boolean loadCameraStatu = true;
	private boolean loadCameraStatu4in1 = true;
	/**
	 * Only fileToken_temp2 is initialised, so the equals() call in deleteList() starts with a
	 * non-null receiver.
	 */
	private String fileToken_temp, fileToken_temp2 = "";
	private static boolean bclickPhotoItemflag = false;

	private SmartPhoneAsyncTask<Void, Void, BaseResponse> mAlbumDeleteFileTask;

	/**
	 * Sends a DELETE remote-control command for one file token. If the token equals the one the
	 * last delete task took up, the call is ignored, so a repeated request for the same file sends
	 * nothing.
	 */
	public void deleteList(final String fileToken, int type, final int position) {
		fileToken_temp = fileToken;

		if (!fileToken_temp2.equals(fileToken)) {
			mAlbumDeleteFileTask = new SmartPhoneAsyncTask<Void, Void, BaseResponse>(this, true) {

				@Override
				protected BaseResponse doInBackground(Void params) throws ConnectionException, ResponseException,
						InvalidNetworkException {
					// The duplicate guard is recorded here, inside doInBackground. A second call
					// with the same token made before this task starts still creates a second
					// task.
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
	 * Schedules the repeating tick for one poller: 1 for the file count, 2 for camera status, 5
	 * for the 4-in-1 status. Each tick starts after 1000 ms and repeats every 1000 ms. These ids
	 * must match the cases in the handler built by setCameraView(). Any other sid schedules
	 * nothing.
	 */
	private void setTimerTask(final int sid) {
		if (sid == 1) {
			timer.schedule(new TimerTask() {
				public void run() {
					// TimerTask.run() executes on the Timer's own thread. The message is posted to
					// handler so the task is created and started from the handler's thread.
					// handler is null until setCameraView() has run.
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
	 * One-shot variant that only accepts 115, which shows the waiting indicator. It fires with no
	 * delay.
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
	 * Same mapping as the two-argument form, but the caller chooses the delay and period.
	 * Timer.schedule() throws IllegalStateException if that timer was already cancelled.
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

	private void setCameraView() {
		// Handler() with no arguments binds to the looper of the thread that constructs it. Each
		// tick for ids 1, 2 and 5 builds a fresh task, and only while its flag is true. Clearing
		// canLoadTotalFile or one of the loadCameraStatu flags pauses a poller without cancelling
		// its timer.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				int msgId = msg.what;
				switch (msgId) {
					case 1:
						if (canLoadTotalFile) {
							mGetCameraFileTask = new GetTotalFileNumber(AlbumActivity.this);
							mGetCameraFileTask.execute();
						}
						break;
					case 2:
						if (loadCameraStatu) {
							// 获取状态并设置
							mGetCameraStatus = new GetCameraStatus(AlbumActivity.this);
							mGetCameraStatus.execute();
						}
						break;
					case 5:
						if (loadCameraStatu4in1) {
							// 获取状态并设置
							mGetCameraStatus4in1 = new GetCameraStatus4in1(AlbumActivity.this);
							mGetCameraStatus4in1.execute();
						}
						break;
					case 115:
						ItemUtil.showLoading(AlbumActivity.this, false, getString(R.string.ID_Waiting));
						break;
					default:
						break;
				}
			}
		};
	}

	private void setVideoView() {
		Log.e("ModaLog", "AlbumActivity setVideoView mVideoList.size():" + mVideoList.size() + " totalVideo:"
				+ totalVideo + " isVideoChange:" + isVideoChange + " isCarVideoChange:" + isCarVideoChange
				+ " isLodingVideo:" + isLodingVideo);

		// The empty case needs all four to hold at once: an empty list, a zero total, no pending
		// change and no load in progress. Otherwise the list stays visible so rows that are still
		// loading have a place.
		if (mVideoList.size() <= 0 && totalVideo <= 0 && isVideoChange == false && isLodingVideo == false) {
			mCarEmergencyVideoListView.setVisibility(View.GONE);
			mCarVideoListView.setVisibility(View.GONE);
			mPhotoListView.setVisibility(View.GONE);
		} else {
			mVideoListView.setVisibility(View.VISIBLE);
			mCarEmergencyVideoListView.setVisibility(View.GONE);
			mCarVideoListView.setVisibility(View.GONE);
			mPhotoListView.setVisibility(View.GONE);
			mNoRecord.setVisibility(View.GONE);
			// Cleared once the list is shown, so the next call decides only from the list, the
			// total and the loading flag.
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

	private void setCarEmergencyVideoView() {
		// The other tab methods follow the same four-part emptiness test, each with its own list,
		// total and flags.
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
			isCarVideoChange = false;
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

	private void setCarVideoView() {
		Log.e("ModaLog", "AlbumActivity setCarVideoView mCarVideoList.size():" + mCarVideoList.size() + " totalCarVideo:"
				+ totalCarVideo + " getTotalFileCnt:" + getTotalFileCnt + " isCarVideoChange:" + isCarVideoChange
				+ " isLodingCarVideo:" + isLodingCarVideo);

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

	private void setPhotoView() {
		// isFirst must be false before "no record" can appear. On the first visit the photo list
		// is shown even when empty.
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

	private void clickPhotoItem(int index) {
		// Replaces the shared static dialog. The cancel, playback and save buttons below all
		// dismiss this latest instance.
		dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		dialog.setContentView(R.layout.item_download_video);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER_VERTICAL);
		// 260 dp converted to pixels for the current screen density.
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
				// Set before PhotoActivity starts, so the flag is already true when this activity
				// leaves the foreground.
				bclickPhotoItemflag = true;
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
				// The size text is turned into a byte count before downLoad().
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
						// A float holds whole numbers exactly only up to 16,777,216, so larger
						// byte counts may be rounded.
						photoSize = Float.parseFloat(size) * 1024 * 1024 * 1024;
					} else {
						String size = s.replace("B", "");
						photoSize = Float.parseFloat(size);
					}
				} else {
					photoSize = Float.parseFloat(s);
				}
				downLoad(mPhotoList.get(index).getUri(), mPhotoList.get(index).getName(), photoSize);
			}

		});
	}

}
