package com.GalsaRio.smartphone.activity.album;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.GalsaRio.smartphone.R;
import com.GalsaRio.smartphone.SmartphoneApplication;
import com.GalsaRio.smartphone.activity.SmartphoneActivity;
import com.Jalvotro.smartphone.Adapter.PhotoAdapter;
import com.Jalvotro.smartphone.Adapter.VideoAdapter;
import com.Jalvotro.smartphone.Constants;
import com.Jalvotro.smartphone.http.SmartphoneHttpClient;
import com.Jalvotro.smartphone.pojo.Camera;
import com.Jalvotro.smartphone.pojo.CameraFileInfo;
import com.Jalvotro.smartphone.pojo.Photo;
import com.Jalvotro.smartphone.pojo.Video;
import com.Jalvotro.smartphone.util.DataUtil;
import com.Jalvotro.smartphone.util.Log;
import com.Jalvotro.smartphone.util.SmartPhoneAsyncTask;
import com.gt.common.http.CommonHttpClient;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

/**
 * Album screen with four tabs (camera video, car video, car emergency video, photo); it also
 * receives download callbacks through both listener interfaces.
 */
public class AlbumActivity extends SmartphoneActivity implements
		CommonHttpClient.OnDownLoadListener, SmartphoneHttpClient.OnDownLoadListener2 {

	private GetCameraStatus4in1 mGetCameraStatus4in1;

	private ListView mVideoListView;
	private ListView mPhotoListView;
	private VideoAdapter mVideoAdapter;
	private PhotoAdapter mPhotoAdapter;

	private LinearLayout mVideoLinearLayout;
	private LinearLayout mPhotoLinearLayout;
	private LinearLayout mCarVideoLinearLayout;
	private LinearLayout mSelectAllLinearLayout;
	private LinearLayout mDeSelectAllLinearLayout;

	private ImageView mVideoImage;
	private ImageView mPhotoImage;
	private ImageView mBackImage;
	private ImageView mSelectAllFileImage;
	private ImageView mDisSelectAllFileImage;
	private ImageView mSaveFileImage;
	private ImageView mDeleteFileImage;

	private TextView mVideoText;
	private TextView mPhotoText;

	/**
	 * These lists are static, so they are shared by every instance of this activity and survive it
	 * being recreated; the exit path empties them.
	 */
	private static List<Photo> mPhotoList;
	private static List<Video> mVideoList;

	private List<Camera> mCameraList;
	private TextView mNoRecord;
	private SmartphoneApplication mSmartphoneApplication;
	private static int albumStatus; // video:1 / photo:2 / carVideo:3 / carEmergency:4
	/**
	 * Static, so only the most recent exit dialog is held here; the cancel button closes whatever
	 * this field points to when it is clicked.
	 */
	private static Dialog dialog;
	static boolean toCameraCloudNScanListActivityflag = false;
	private Constants.RemoteControlAction mAction;
	private int mVideoStart;
	private int getTotalFileCnt;

	private ImageView mCarVideoImage;
	private LinearLayout mCarEmergencyVideoLinearLayout;
	private ListView mCarEmergencyVideoListView;
	private TextView mCarEmergencyVideoText;
	private ImageView mCarEmergencyVideoImage;
	private VideoAdapter mCarVideoAdapter;
	private SmartPhoneAsyncTask<Void, Object, Void> mGetPhotoThumImageTask;
	private SmartPhoneAsyncTask<Void, Object, Void> mGetVideoThumImageTask;
	private SmartPhoneAsyncTask<Void, Object, Void> mGetCarVideoThumImageTask;
	private static List<Video> mCarVideoList;
	private ListView mCarVideoListView;
	private int mCarVideoStart;
	private View viewVideoFooter;
	private View viewCarVideoFooter;
	private Timer timer;
	private TextView mCarVideoText;
	private PowerManager.WakeLock wakeLock;
	private List<Video> mRefreshVideoList;
	private List<Video> mRefreshCarVideoList;
	private List<Photo> mRefrashPhotoList;
	/**
	 * Time of the first back press in the current two-second window; the window is not moved by
	 * later presses.
	 */
	private long nStartClickBackTime = 0;
	private int nCountClickBack = 0;

	private SmartPhoneAsyncTask<Void, Void, CameraFileInfo> mGetCameraFileTask;

	private Dialog dialog_DeleteVideo;

	/**
	 * Each layout method sets albumStatus, shows only its own list, hides the empty-record text
	 * and highlights only its own tab.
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
				.setBackgroundResource(R.drawable.album_header_mid_off);

		mPhotoImage.setImageResource(R.drawable.ico_tab_photo_on);
		mPhotoText.setTextColor(getResources().getColor(R.color.orange_text));
		mPhotoLinearLayout
				.setBackgroundResource(R.drawable.album_header_right_on);
	}

	/**
	 * Nulling the field makes a second call do nothing; releasing a wake lock more times than it
	 * was acquired throws.
	 */
	private void releaseWakeLock() {
		if (wakeLock != null) {
			wakeLock.release();
			wakeLock = null;
		}
	}

	/**
	 * Builds and shows the exit confirmation; it cannot be dismissed by touching outside or by the
	 * back key, only by its buttons.
	 */
	private void exitHandle() {
		String language = Locale.getDefault().getLanguage();
		dialog = new Dialog(this);
		WindowManager.LayoutParams lp;

		Window dialogWindow = dialog.getWindow();
		lp = dialogWindow.getAttributes();
		dialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);

		String str_AppName = mSmartphoneApplication.getAppName();

		// The app name fills the placeholder in the localized message.
		String text = String.format(
				getString(R.string.ID_AskExitNoteWiFiSetup), str_AppName);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.item_message_dialog);

		// Width 280dp and vertical offset 20dp are converted to pixels for the current screen
		// density.
		lp.width = (int) DataUtil.dip2px(this, 280);
		lp.y = (int) DataUtil.dip2px(this, 20);
		dialogWindow.setAttributes(lp);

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
				// The thumbnail tasks are cancelled before any bitmap is recycled, so no task is
				// still loading into the lists the loops below empty.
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
				// Recycled bitmaps are set to null so no item keeps pointing at a bitmap that can
				// no longer be drawn. Bitmaps that are null or already recycled are skipped.
				for(int i=0;i<mVideoList.size();i++){
					if (mVideoList.get(i).getBitmap() != null
							&& !mVideoList.get(i).getBitmap().isRecycled()) {
						mVideoList.get(i).getBitmap().recycle();
						mVideoList.get(i).setBitmap(null);
					}				
				}
				// The adapter is notified right after each clear so its list view stops showing
				// rows for removed items.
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
				
				// The refresh lists have no adapter, so they are only recycled and cleared.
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
				
				
				// With cameras listed, the polling timer and both camera tasks are stopped before
				// the cameras are dismissed; with none, a logout is sent instead.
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
					mAction = Constants.RemoteControlAction.LOGOUT;
					remoteControl(mAction);
				}
			}
		});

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
	 * Asks for confirmation before deleting; the dialog can only be closed by its buttons.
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
				// The dialog is dismissed and the field cleared before the delete starts, so the
				// delete runs with no confirmation dialog held.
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
	 * The static flag is set after the logout request is issued.
	 */
	void toCameraCloudNScanListActivity() {
		mAction = Constants.RemoteControlAction.LOGOUT;
		remoteControl(mAction);
		toCameraCloudNScanListActivityflag = true;
	}

	/**
	 * Returns true only on the second press within 2000 ms of the first. Example: presses at 0 ms
	 * and 1500 ms return true and reset the count to 0; a third press at 1900 ms only brings the
	 * count to 1, and a press at 2100 ms starts a new window.
	 */
	boolean checkIfBackHomePage() {
		boolean isBackHome = false;

		// two back presses within two seconds count as a request to go back
		if (System.currentTimeMillis() - nStartClickBackTime < 2000) {
			nCountClickBack++;
			if (nCountClickBack >= 2) {
				Log.d("ModaLog", "AlbumActivity checkIfBackHomePage nCountClickBack:"
						+ nCountClickBack);

				nCountClickBack = 0;
				isBackHome = true;
			}
		} else {
			nStartClickBackTime = System.currentTimeMillis();
			nCountClickBack = 1;
			Log.i("ModaLog", "AlbumActivity checkIfBackHomePage nCountClickBack:"
					+ nCountClickBack);
		}
		return isBackHome;
	}


	/**
	 * Restarts car video listing from the first page. Both start indices go back to 1 and both
	 * video lists are emptied, though only the car video adapter is notified.
	 */
	void mCarVideoLinearLayoutUIAction() {
		mCarVideoStart = 1;
		mVideoStart = 1;
		mNoRecord.setVisibility(View.GONE);
		mCarVideoListView.setVisibility(View.VISIBLE);
		mVideoList.clear();
		mCarVideoList.clear();
		mCarVideoAdapter.notifyDataSetChanged();
		// The footer is added only when none is present, so switching tabs repeatedly never stacks
		// footers.
		if (mCarVideoListView.getFooterViewsCount() == 0) {
			mCarVideoListView.addFooterView(viewCarVideoFooter);
			Log.e("ModaLog",
					"AlbumActivity GetTotalFileNumber CarVideoListView.addFooterView!");
		}
		// Reset so the file total is fetched again for this tab.
		getTotalFileCnt = 0;
		albumStatus = 3;
		// Scroll back to the top, since the list was just emptied.
		mCarVideoListView.setSelection(0);
		setCarVideoView();
		Log.i("ModaLog", "AlbumActivity mCarVideoLinearLayoutUIAction !!! ");
	}

	/**
	 * Same reset as the car video tab, but for the camera video list and its footer.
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
	 * Select-all mode: shows the deselect-all bar in place of the select-all bar and sets the
	 * action button images.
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

}
