package com.GalsaRio.smartphone.activity.preview;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.GalsaRio.smartphone.R;
import com.GalsaRio.smartphone.SmartphoneApplication;
import com.GalsaRio.smartphone.activity.PhoneMainActivity;
import com.GalsaRio.smartphone.activity.SmartphoneActivity;
import com.GalsaRio.smartphone.activity.cameraList.CameraCloudNScanListActivity;
import com.GalsaRio.smartphone.activity.setup.MusicListActivity;
import com.Jalvotro.smartphone.Adapter.MusicDialogAdapter;
import com.Jalvotro.smartphone.Constants;
import com.Jalvotro.smartphone.exception.ResponseException;
import com.Jalvotro.smartphone.pojo.BaseResponse;
import com.Jalvotro.smartphone.pojo.Camera;
import com.Jalvotro.smartphone.pojo.CameraStatus;
import com.Jalvotro.smartphone.service.CameraService;
import com.Jalvotro.smartphone.util.CecString;
import com.Jalvotro.smartphone.util.DataUtil;
import com.Jalvotro.smartphone.util.Log;
import com.Jalvotro.smartphone.util.SmartPhoneAsyncTask;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * The View tab of PhoneMainActivity, written from its callers with only what they need: the
 * camera's current picture (CameraService.getCameraIcon1, fetched again every second while the
 * page shows; the camera's RTSP live stream is a renderer that is not rebuilt here), the lullaby
 * dialog (MusicDialogAdapter calls toMusicListHandle), the lullaby list (MusicListActivity, for a
 * result), the "CHANGETABBROADCAST" tab switch and the exit dialog on Back.
 */
public class Preview8Activity extends SmartphoneActivity {

	private static final String TAG = "Preview8Activity";

	/** Same songs, same order as MusicListActivity: position + 1 is the song number the camera takes. */
	private static final String[] mSongStrings = {
			"Bandari",
			"Canon",
			"Lullaby",
			"Piano",
			"Schubert",
			"Smile",
	};

	/** MusicListActivity's volume bar has 120 steps, 24 per level, for a camera volume of 0..5. */
	private static final String LULLABY_MAX_VOLUME = "5";

	/** The request code of MusicListActivity, which answers RESULT_OK with an empty intent. */
	public static final int MUSIC_LIST = 1;

	private static final int MSG_CAMERA_ICON = 1;

	private SmartphoneApplication mSmartphoneApplication;
	private CameraService mCameraService;
	private PhoneMainActivity mPhoneMainActivity;

	private ImageView mCameraView;
	private Button mMusicButton;
	private Button mMusicListButton;
	private Dialog mMusicDialog;
	private Dialog dialog;
	private MusicDialogAdapter mMusicDialogAdapter;
	private List<String> mMusicList;

	private Timer timer;
	private Handler handler;
	private boolean loadCameraIcon = true;
	private GetCameraIcon mGetCameraIcon;
	private SmartPhoneAsyncTask<Void, Void, CameraStatus> mGetLullabyStatusTask;
	private SmartPhoneAsyncTask<Void, Void, BaseResponse> mLullabyTask;
	private SmartPhoneAsyncTask<Void, Void, BaseResponse> mLogoutTask;

	/** Whether the camera plays a lullaby, from its last status; decides how a song is sent. */
	private boolean lullaby = false;

	private BroadcastReceiver ChangeTabReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			mPhoneMainActivity.changeTab();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSmartphoneApplication = (SmartphoneApplication) getApplication();
		mCameraService = mSmartphoneApplication.getCameraService();
		mPhoneMainActivity = getPhoneMainActivity();
		// The album and setup logout paths finish the group through the application.
		mSmartphoneApplication.setPhoneMainActivity(mPhoneMainActivity);
		// MusicListActivity divides its volume bar by this number.
		if (mSmartphoneApplication.getLullabyMaxVolume() == null) {
			mSmartphoneApplication.setLullabyMaxVolume(LULLABY_MAX_VOLUME);
		}

		mMusicList = new ArrayList<String>();
		for (int i = 0; i < mSongStrings.length; i++) {
			mMusicList.add(mSongStrings[i]);
		}
		setUpView();
	}

	private void setUpView() {
		setContentView(R.layout.page_preview_8);
		mCameraView = (ImageView) findViewById(R.id.PagePreview_CamerView);
		mMusicButton = (Button) findViewById(R.id.PagePreview_MusicButton);
		mMusicListButton = (Button) findViewById(R.id.PagePreview_MusiclistButton);

		mMusicButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMusicDialog();
			}
		});
		mMusicListButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent in = new Intent();
				in.setClass(Preview8Activity.this, MusicListActivity.class);
				startActivityForResult(in, MUSIC_LIST);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		mPhoneMainActivity.setItemTitle(getString(R.string.app_name));
		IntentFilter intentFilter = new IntentFilter("CHANGETABBROADCAST");
		registerReceiver(ChangeTabReceiver, intentFilter);

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == MSG_CAMERA_ICON && loadCameraIcon) {
					mGetCameraIcon = new GetCameraIcon(Preview8Activity.this);
					mGetCameraIcon.execute();
				}
			}
		};
		loadCameraIcon = true;
		timer = new Timer();
		timer.schedule(new java.util.TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(MSG_CAMERA_ICON);
			}
		}, 0, 1000);
	}

	@Override
	protected void onPause() {
		stopCameraIcon();
		unregisterReceiver(ChangeTabReceiver);
		super.onPause();
	}

	private void stopCameraIcon() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (handler != null) {
			handler.removeMessages(MSG_CAMERA_ICON);
		}
		if (mGetCameraIcon != null) {
			mGetCameraIcon.cancel(true);
			mGetCameraIcon = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "onActivityResult requestCode=" + requestCode + " resultCode=" + resultCode);
		super.onActivityResult(requestCode, resultCode, data);
	}

	/** The camera's current picture; one request at a time. */
	protected class GetCameraIcon extends SmartPhoneAsyncTask<Void, Void, Bitmap> {

		public GetCameraIcon(Activity context) {
			super(context, false);
			loadCameraIcon = false;
		}

		@Override
		protected Bitmap doInBackground(Void params) throws ConnectionException, ResponseException,
				InvalidNetworkException {
			Camera camera = mSmartphoneApplication.getCamera();
			return mCameraService.getCameraIcon1(camera.getIp(), camera.getPort());
		}

		@Override
		protected void doOnSuccess(Bitmap result) {
			if (result != null) {
				mCameraView.setImageBitmap(result);
			}
		}

		@Override
		protected void onFinishHandle() {
			loadCameraIcon = true;
			super.onFinishHandle();
		}
	}

	/** The songs, through MusicDialogAdapter; the song the camera plays is marked. */
	private void showMusicDialog() {
		mMusicDialog = new Dialog(this);
		mMusicDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mMusicDialog.setContentView(R.layout.item_music_list_dialog);
		ListView listView = (ListView) mMusicDialog.findViewById(R.id.MusicList_ListView);
		mMusicDialogAdapter = new MusicDialogAdapter(mSmartphoneApplication, this, mMusicList);
		listView.setAdapter(mMusicDialogAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				toMusicListHandle(position);
			}
		});
		Button ok = (Button) mMusicDialog.findViewById(R.id.musiclist_ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mMusicDialog.dismiss();
			}
		});
		mMusicDialog.show();
		getLullabyStatus();
	}

	/** Asks the camera what it plays and marks that song in the dialog. */
	private void getLullabyStatus() {
		mGetLullabyStatusTask = new SmartPhoneAsyncTask<Void, Void, CameraStatus>(this, false) {
			@Override
			protected CameraStatus doInBackground(Void params) throws ConnectionException,
					ResponseException, InvalidNetworkException {
				return mCameraService.getCameraStatus(Constants.PAGE.VIEW);
			}

			@Override
			protected void doOnSuccess(CameraStatus result) {
				if (result == null) {
					return;
				}
				lullaby = "ON".equals(result.getLullabyPlay());
				if (mMusicDialogAdapter != null && result.getLullabySong() != null) {
					// The camera's song number is 1-based.
					mMusicDialogAdapter.setSelectIndex(Integer.parseInt(result.getLullabySong()) - 1);
					mMusicDialogAdapter.notifyDataSetChanged();
				}
			}
		};
		mGetLullabyStatusTask.execute();
	}

	/**
	 * Plays the chosen song the way MusicListActivity does: when the camera is stopped the song
	 * goes with a play command, when it plays only the setup changes; both set single-song repeat.
	 * Song numbers sent are 1-based.
	 */
	public void toMusicListHandle(int pos) {
		mMusicDialogAdapter.setSelectIndex(pos);
		mMusicDialogAdapter.notifyDataSetChanged();
		if (mLullabyTask != null) {
			mLullabyTask.cancel(true);
		}
		if (!lullaby) {
			final String parameter = CecString.makeXmlElement("Setting", "ON")
					+ CecString.makeXmlElement("Song", pos + 1) + CecString.makeXmlElement("Mode", "ONE");
			mLullabyTask = new LullabyTask() {
				@Override
				protected BaseResponse doInBackground(Void params) throws ConnectionException,
						ResponseException, InvalidNetworkException {
					return mCameraService.remoteControl(Constants.RemoteControlAction.LULLABY, parameter);
				}
			};
		} else {
			final String strXML = "<CameraSetup>" + CecString.makeXmlElement("LULLABY_SONG", pos + 1)
					+ CecString.makeXmlElement("LULLABY_MODE", "ONE") + "</CameraSetup>";
			mLullabyTask = new LullabyTask() {
				@Override
				protected BaseResponse doInBackground(Void params) throws ConnectionException,
						ResponseException, InvalidNetworkException {
					return mCameraService.setCameraGeneralSetup(strXML);
				}
			};
		}
		mLullabyTask.execute();
	}

	/** A lullaby command; once the camera took it, its status is shown back in the dialog. */
	private abstract class LullabyTask extends SmartPhoneAsyncTask<Void, Void, BaseResponse> {
		LullabyTask() {
			super(Preview8Activity.this, true);
		}

		@Override
		protected void doOnSuccess(BaseResponse result) {
			getLullabyStatus();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitHandle();
		} else if (keyCode == KeyEvent.KEYCODE_HOME) {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * The exit question of the album and setup pages; only its buttons close it. OK logs out of
	 * the camera and goes back to the camera list.
	 */
	private void exitHandle() {
		dialog = new Dialog(this);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

		String str_AppName = mSmartphoneApplication.getAppName();
		String text = String.format(getString(R.string.ID_AskExitNoteWiFiSetup), str_AppName);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.item_message_dialog);
		lp.width = (int) DataUtil.dip2px(this, 280);
		lp.y = (int) DataUtil.dip2px(this, 20);
		dialogWindow.setAttributes(lp);
		dialog.setCancelable(false);
		dialog.show();

		TextView mtext = (TextView) dialog.findViewById(R.id.item_message_dialog_text);
		mtext.setText(text);
		Button cancel_btn = (Button) dialog.findViewById(R.id.item_message_dialog_cancel);
		Button ok_btn = (Button) dialog.findViewById(R.id.item_message_dialog_ok);
		cancel_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		ok_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				stopCameraIcon();
				logout();
			}
		});
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				return keyCode == KeyEvent.KEYCODE_BACK;
			}
		});
	}

	/** LOGOUT to the camera; answered or not, the session ends here. */
	private void logout() {
		mLogoutTask = new SmartPhoneAsyncTask<Void, Void, BaseResponse>(this, true) {
			@Override
			protected BaseResponse doInBackground(Void params) throws ConnectionException,
					ResponseException, InvalidNetworkException {
				return mCameraService.remoteControl(Constants.RemoteControlAction.LOGOUT, "");
			}

			@Override
			protected boolean handleException(Exception ex) {
				Log.e(TAG, "logout handleException ex=" + ex);
				back2CameraList();
				return true;
			}

			@Override
			protected void doOnSuccess(BaseResponse result) {
				back2CameraList();
			}
		};
		mLogoutTask.execute();
	}

	private void back2CameraList() {
		mSmartphoneApplication.logout();
		mCameraService.resetHttpCount();
		SharedPreferences settings = getSharedPreferences("SETTING_INFO", 0);
		settings.edit().putBoolean("FIRSTRUN", true).commit();
		mSmartphoneApplication.stopBackgroundService();
		mCameraService.closeDatagramSocket();
		if ("DIRECT".equals(mSmartphoneApplication.getCurrentMode())) {
			CameraCloudNScanListActivity.exitConnectOrigAP();
		}
		Intent in = new Intent();
		in.setClass(Preview8Activity.this, CameraCloudNScanListActivity.class);
		in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mPhoneMainActivity.startActivity(in);
		finish();
		mPhoneMainActivity.finish();
	}
}
