/*
 * Settings screen for one connected camera, shown as a tab of PhoneMainActivity. onResume fetches
 * the camera's general, time, ID, access-point and model-specific settings in background tasks,
 * caches them in SmartphoneApplication and fills the views through getAllSetupSetting. Clicks
 * write into shared setting objects and dirty flags. Save buttons validate the input, ask for
 * confirmation, then send XML built from those objects; when the camera ID changes, every camera
 * session is dropped and the app returns to the scan list. A Timer feeds message codes to the
 * Handler built in setCameraView to poll camera status, and onPause cancels the Timer and
 * unregisters the receivers.
 */
package com.GalsaRio.smartphone.activity.setup;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.GalsaRio.smartphone.R;
import com.GalsaRio.smartphone.SmartphoneApplication;
import com.GalsaRio.smartphone.activity.PhoneMainActivity;
import com.GalsaRio.smartphone.activity.SmartphoneActivity;
import com.Jalvotro.smartphone.pojo.AP2;
import com.Jalvotro.smartphone.pojo.CameraGeneralSetting;
import com.Jalvotro.smartphone.pojo.CarCamcorderGeneralSetting;
import com.Jalvotro.smartphone.pojo.FlirGeneralSetting;
import com.Jalvotro.smartphone.util.ItemUtil;
import com.Jalvotro.smartphone.util.Log;
import com.Jalvotro.smartphone.util.MyToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import android.app.Activity;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import com.Jalvotro.smartphone.pojo.Camera;
import com.Jalvotro.smartphone.service.CameraService;
import com.Jalvotro.smartphone.util.CountryCode;
import java.util.Locale;
import org.json.JSONArray;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.Spinner;
import com.GalsaRio.smartphone.activity.cameraList.CameraCloudNScanListActivity;
import com.Jalvotro.smartphone.Adapter.MyAdapter;
import com.Jalvotro.smartphone.ApiConstant;
import com.Jalvotro.smartphone.util.RescanCameraAp;
import android.content.SharedPreferences;
import com.Jalvotro.smartphone.Constants;
import com.Jalvotro.smartphone.Constants.RemoteControlAction;
import com.Jalvotro.smartphone.exception.ResponseException;
import com.Jalvotro.smartphone.pojo.BaseResponse;
import com.Jalvotro.smartphone.util.SmartPhoneAsyncTask;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import com.Jalvotro.smartphone.util.DataUtil;
import java.util.TimerTask;
import com.Jalvotro.smartphone.pojo.CameraTimeSetting;
import com.Jalvotro.smartphone.pojo.CxxGeneralSetting;
import com.Jalvotro.smartphone.util.CecString;
import com.Jalvotro.smartphone.pojo.APModeInfo2;
import com.Jalvotro.smartphone.pojo.Site;
import com.Jalvotro.smartphone.util.JSONSharedPreferences;
import org.json.JSONException;
import java.util.TimeZone;
import org.json.JSONObject;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.graphics.Typeface;
import com.Jalvotro.smartphone.item.ItemButton;
import android.graphics.drawable.ColorDrawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.view.Gravity;
import android.widget.ListView;
import com.Jalvotro.smartphone.Adapter.EventAdapter;
import com.Jalvotro.smartphone.pojo.CameraStatus;
import java.util.Collections;

/**
 * Most state lives in fields that background tasks write in doInBackground and the UI thread reads
 * in doOnSuccess, so the order in which tasks finish decides what the views show.
 * getPhoneMainActivity supplies the host activity whose header title, left and right buttons and
 * tab switching this screen drives.
 */
public class SetupAllActivity extends SmartphoneActivity {
	/**
	 * The header Save button, the back key, the left header button and the tab-change broadcast
	 * all reach the save path by calling performClick on this button. Its listener's validation
	 * therefore runs before any save, whichever way the save was started.
	 */
	private Button r40_save_all_ok_btn;
	/**
	 * Shows the SSID of the cloud-active access point, or the ID_Click2AddCloudAP text when there
	 * is none. The main save validation and checkSetupItemIfModify compare its text with that
	 * placeholder and with the cached SSID, so it doubles as state, not only display.
	 */
	private TextView cloudAP_ssid_text;
	private EditText camera_name_et;
	private EditText password_et;
	private EditText comfirm_password_et;
	private EditText et_email ;
	/**
	 * Values read from password_et and comfirm_password_et at save time. password is what the save
	 * tasks put in the IDPassword XML and later store through SmartphoneApplication, and the
	 * loaders also set it from the stored camera password.
	 */
	private String password;
	private String comfirmPassword;
	/**
	 * Full Wi-Fi ID of the camera including its model prefix. The save listeners rebuild it from
	 * the prefix plus camera_name_et, while getWifiId, getAllSetupSetting and the reset reload set
	 * it from the name the camera reports. During a rescan, WifiReceiver matches scan results
	 * against this value.
	 */
	private String wifi_id;
	/**
	 * Access point marked cloud-active in the list rebuilt after CloudAPListActivity returns, or
	 * null when none is. Its fields go back as extras when that list is opened again, and the XML
	 * builders use it to override every AP's CloudACTIVE when its SSID is empty and its
	 * CloudActive is "0".
	 */
	private AP2 cloudAPtemp;
	/**
	 * General settings object fetched from the camera. Toggles write new values straight into it
	 * and the save tasks read from it, so it must be loaded before any of those listeners or save
	 * paths run.
	 */
	CameraGeneralSetting cameraSetting;
	private FlirGeneralSetting flircameraSetting;

	private CarCamcorderGeneralSetting carcamcorderSetting;

	/**
	 * Set by WifiReceiver when a scan finds an open network whose SSID equals wifi_id.
	 * RestartScanPolling loops until it becomes true or until its counter reaches 30.
	 */
	private boolean go2Scanlistflag = false;
	private PhoneMainActivity mPhoneMainActivity;
	/**
	 * Static flags that ask for navigation once a save started from the back path or from a
	 * tab-change broadcast has finished. The confirmation dialog's cancel button and the post-save
	 * runnables consume and clear them, so the pending move happens whether the user saves or
	 * declines.
	 */
	static boolean savetoCameraCloudNScanListActivityflag = false;
	static boolean savetoChangeTabflag = false;
	private boolean bUstreamChecked = false;
	private boolean bSensrChecked = false;
	private boolean bSeedonkChecked = false;
	private boolean bYoicsChecked = false;
	/**
	 * Set just before CloudAPListActivity is launched, so the onResume that follows its return
	 * skips the full settings reload and keeps the AP list that onActivityResult has just rebuilt.
	 * onResume clears it again right after the check.
	 */
	private boolean getSetup = false;
	private boolean fromcloudapback = false;

	private ToggleButton sound_tbtn;
	private ToggleButton tv_system_tbtn;
	private ToggleButton auto_recording_tbtn;
	private ToggleButton motion_detector_tbtn;
	private ToggleButton voice_recording_tbtn;
	private ToggleButton lcdTimeout_tbtn;
	private ToggleButton resolution_1080p_720p;
	private ToggleButton delayed_shutdown_tbtn;

	private ToggleButton gSensorOff_tbtn;
	private ToggleButton gSensorH_tbtn;
	private ToggleButton gSensorL_tbtn;

	private int ap2_listsavenum =0;

	/**
	 * Seconds counted by the RestartScanPolling loop; the loop gives up and reports a timeout once
	 * this reaches 30.
	 */
	private int scan_loopcount = 0; 
	/**
	 * Remaining one-second polls while callCameraFormatSD waits for the format status; that method
	 * resets it to 5 before each wait.
	 */
	private int formatTimeOutCount = 5;

	/**
	 * True when the current logout belongs to a rescan. remoteControl then opens the scan list
	 * after logging out, instead of sending the app to the home screen and exiting.
	 */
	private boolean isBack2CameraScan = false;
	/**
	 * True when the saved camera ID differs from the one last loaded. The save success paths then
	 * stop polling, drop every camera session and rescan, because the camera is expected under a
	 * new network name that WifiReceiver looks for.
	 */
	private boolean bIDModified=false;
	/**
	 * Dirty flags: bAnyModified for camera settings and bAnyModified_Cloud for cloud account
	 * fields, set by listeners and cleared after successful saves. bSaving and bSaving_Cloud are
	 * held while a save task runs; SaveCloudSettingR40 does not start another cloud save while
	 * bSaving_Cloud is set.
	 */
	private boolean bAnyModified =false;
	private boolean bAnyModified_Cloud =false;
	private boolean bSaving =false;
	private boolean bSaving_Cloud =false;
	/**
	 * Only true after the user picked a date or time or pressed sync. The save tasks send the Time
	 * block only then, so a save of other settings does not rewrite the camera clock with the
	 * value it reported earlier.
	 */
	private boolean bTimeEverModified=false;
	private boolean bsaveaplist_2orig = false;
	private String ap_status = "";

	/**
	 * Wi-Fi ID as last read from the camera. An empty string means nothing has been loaded yet,
	 * and each ID-change check treats that case as unmodified, so the first load never triggers a
	 * rescan.
	 */
	private String wifi_id_last_save = "";

	/**
	 * Cloud error code stored by checkCloudInfoIfError: -1 for the access point, -2 to -4 for a
	 * site. resetCloudErrorStatus reads it and puts it back to 0.
	 */
	private int cloudErrorCode = 0;
	/**
	 * Both request codes are 0. Only CLOUDAP_SETTING is passed to startActivityForResult, and
	 * onActivityResult checks for it before rebuilding the AP list.
	 */
	private int TIME_SETTING = 0;
	private int CLOUDAP_SETTING = 0;

	private SmartphoneApplication mSmartphoneApplication;
	private int ok_btn_width=0;
	private int ok_btn_height=0;

	private boolean bGoCloud=false;
	private boolean isResetDefaulted=false;
	/**
	 * Gate for ChangeTabReceiver. onResume sets it false and mMyCanChangeTabRunnable sets it true
	 * 2500 ms later; the main save confirmation clears it and the save task sets it again when it
	 * ends, so a broadcast arriving in between is ignored.
	 */
	private boolean canChangeTabFlag=false;

	private AlertDialog alertDialog = null;

	private Dialog dialogAlert=null;
	private String notification2Show="";
	/**
	 * Event notifications collected by GetCameraStatus and shown newest first in the event dialog;
	 * the dialog's OK button empties the list.
	 */
	private ArrayList <String> eventList = new ArrayList<String>();
	private int newfirmwareevent =0;
	private boolean motionevent = false;
	private boolean audioevent = false;
	private boolean temperatureevent = false;

	/**
	 * Index into ApiConstant.mLanguageStrings used whenever the camera reports a language code
	 * that is missing or not found in ApiConstant.mLanguageAlpha2.
	 */
	private int DEFAULT_LANGUAGE_IDX = 5;

	/**
	 * Last SD state seen by GetCameraStatus ("0" or "1"), the card size as the camera reports it,
	 * and the percent reserved for car recording. SDPercentForCar starts at 50, and both the seek
	 * bar and the status task keep it between 20 and 80.
	 */
	String sd = "0";
	int SDTotalSpace = 0;
	int SDPercentForCar = 50;

	/**
	 * Time of the first back press in the current two-second window and the number of presses
	 * counted since then, both used by checkIfBackHomePage.
	 */
	private long nStartClickBackTime = 0L;
	private int nCountClickBack = 0;
	
	private LinearLayout ustreamEmailLL;
	private LinearLayout sensrConfirmPassword;
	private LinearLayout ustreamConfirmPassword;
	/**
	 * Keys for the per-site maps in fillMapsSites, set in setUpView. Index 0 is the active flag, 1
	 * the username, 2 the password, 11 the new-account flag and 12 the status; the rest hold
	 * tokens, channel, FTP, e-mail and time-zone values.
	 */
	private String[] fromSite;
	private boolean bShowUstreamEmailLL = false;
	private boolean bShowSensrnewaccount = false;
	/**
	 * One map per site from the camera's APModeInfo2, in the camera's order. Listeners and XML
	 * builders address entries 0 and 1 directly, so those entries must exist before the site
	 * toggles or new-account buttons are used.
	 */
	private List< HashMap<String,String> > fillMapsSites;

	/**
	 * True from the format confirmation until 3 s after the format task ends. ChangeTabReceiver
	 * ignores broadcasts while it is set, so no tab change starts during a format.
	 */
	private boolean bFormating = false;

	/**
	 * Drives the periodic status polls. onResume creates it; onPause, the AP-list buttons and
	 * beforeRescanAction cancel it and set it to null. setTimerTask dereferences it, so it must be
	 * non-null whenever a task is scheduled.
	 */
	private Timer timer;
	/**
	 * Date and time shown on the buttons and sent on save. mMonth is zero-based like
	 * Calendar.MONTH, so every loader subtracts 1 from the camera's month and every save XML adds
	 * it back.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	private int mHour;
	private int mMinute;
	private final float SENSITIVITY_MIN=1;
	private final float SENSITIVITY_MAX=5;
	/**
	 * Camera ID with its model prefix removed, or the part of the MAC after its first six
	 * characters when no camera ID is known. A typed name equal to this value does not count as an
	 * ID change in the save-ID check and in the reload checks.
	 */
	private String cameraIdLast6Char;

	/**
	 * Writes ON or OFF into the flir settings object only. It does not set bAnyModified;
	 * checkSetupItemIfModify notices the change by comparing this object with the values cached in
	 * SmartphoneApplication.
	 */
	private final View.OnClickListener clickAudioDetectionBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(audio_detection_btn.isChecked()){
				flircameraSetting.getFlirGeneralSetting().setAudiodetectionEnable("ON");
			}
			else{
				flircameraSetting.getFlirGeneralSetting().setAudiodetectionEnable("OFF");
			}
		}
	};
	private final View.OnClickListener clickMotionDetectionBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(motion_detection_btn.isChecked()){
				flircameraSetting.getFlirGeneralSetting().setMotiondetectionEnable("ON");
			}
			else{
				flircameraSetting.getFlirGeneralSetting().setMotiondetectionEnable("OFF");
			}
		}
	};
	/**
	 * Stores the unit preference immediately through SmartphoneApplication instead of waiting for
	 * a save. handleTemperatureSelection writes the same preference when the dialog's unit
	 * changes.
	 */
	private final View.OnClickListener clickTempUsingDegreeCBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(temp_usingDegreeC_btn.isChecked()){
				Log.i("dh","set C");
				mSmartphoneApplication.saveIsCameraUsingDegreeC(true);
				Log.i("dh","getIsCameraUsingDegreeC:"+mSmartphoneApplication.getIsCameraUsingDegreeC());
			}
			else{
				Log.i("dh","set F");
				mSmartphoneApplication.saveIsCameraUsingDegreeC(false);
				Log.i("dh","getIsCameraUsingDegreeC:"+mSmartphoneApplication.getIsCameraUsingDegreeC());
			}
		}
	};

	/**
	 * The alert flag written here is read into the ENABLE element of the TEMPERATURE_ALERT block
	 * by callSetCameraSetupR40Api.
	 */
	private final View.OnClickListener clickTempAlertBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(temp_alert_btn.isChecked()){
				flircameraSetting.getFlirGeneralSetting().setTemp_alertEnable("ON");
			}
			else{
				flircameraSetting.getFlirGeneralSetting().setTemp_alertEnable("OFF");
			}
		}
	};




	/**
	 * The ids passed to showDialog are the ones onCreateDialog and onPrepareDialog handle: 1 is
	 * the date picker and 0 the time picker.
	 */
	private final View.OnClickListener clickDateBtnListener = new View.OnClickListener() { 
		@Override 
		public void onClick(View v) { 
			showDialog(1); // date dialog
		} 
	}; 
	private final View.OnClickListener clickTimeBtnListener = new View.OnClickListener() { 
		@Override 
		public void onClick(View v) { 
			showDialog(0); // time dialog
		} 
	}; 
	/**
	 * Copies the phone's current clock into the date and time fields and shows them. It sets
	 * bTimeEverModified so the next save sends the Time block, but it does not set bAnyModified.
	 */
	private final View.OnClickListener clickSyncTimeBtnListener = new View.OnClickListener() { 
		@Override 
		public void onClick(View v) { 
			Calendar c = Calendar.getInstance();
			mYear = c.get(Calendar.YEAR); 
			mMonth = c.get(Calendar.MONTH); 
			mDay = c.get(Calendar.DAY_OF_MONTH); //get date 
			mHour = c.get(Calendar.HOUR_OF_DAY);//get time 
			mMinute = c.get(Calendar.MINUTE); 
			bTimeEverModified = true;
			updateDisplay(); 
		} 
	}; 

	/**
	 * Toggles the new-account rows for site entry 0 and records the choice under the new-account
	 * key, which save2camera_cloudingsetting writes as NEW. fillMapsSites must already hold entry
	 * 0, which the loaders create.
	 */
	private final View.OnClickListener clickUstreamNewAccountBtnListener = new View.OnClickListener() { 
		@Override 
		public void onClick(View v) { 
			bShowUstreamEmailLL    = !bShowUstreamEmailLL;
			if(bShowUstreamEmailLL){
				ustreamEmailLL.setVisibility(View.VISIBLE);
				ustreamConfirmPassword.setVisibility(View.VISIBLE);
				fillMapsSites.get(0).put(fromSite[11], "1");
			}
			else{
				ustreamEmailLL.setVisibility(View.GONE);
				ustreamConfirmPassword.setVisibility(View.GONE);
				fillMapsSites.get(0).put(fromSite[11], "0");
			}
		} 
	}; 

	/**
	 * Same pattern for site entry 1, which has only a confirm-password row and no e-mail row.
	 */
	private final View.OnClickListener clickSensrNewAccountBtnListener = new View.OnClickListener() { 
		@Override 
		public void onClick(View v) { 
			bShowSensrnewaccount    = !bShowSensrnewaccount;
			if(bShowSensrnewaccount){
				sensrConfirmPassword.setVisibility(View.VISIBLE);
				fillMapsSites.get(1).put(fromSite[11], "1");
			}
			else{
				sensrConfirmPassword.setVisibility(View.GONE);
				fillMapsSites.get(1).put(fromSite[11], "0");
			}
		} 
	}; 

	private final View.OnClickListener clickYoicsNewAccountBtnListener = new View.OnClickListener() { 
		@Override 
		public void onClick(View v) { 

		} 
	}; 

	/**
	 * monthOfYear from the picker is zero-based, matching mMonth. Both flags are set so a save
	 * both happens and includes the Time block.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() { 
		@Override 
		public void onDateSet(DatePicker view, int year, int monthOfYear, 
				int dayOfMonth) { 

			mYear = year; 
			mMonth = monthOfYear; 
			mDay = dayOfMonth; 
			updateDisplay(); 
			bAnyModified = true;
			bTimeEverModified = true;
		} 
	}; 

	private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() { 
		@Override 

		public void onTimeSet(TimePicker view, int hourOfDay, int minute) { 

			mHour = hourOfDay; 
			mMinute = minute; 
			updateDisplay(); 
			bAnyModified = true;
			bTimeEverModified = true;

		} 
	}; 

	private final View.OnClickListener clickUstreamBtnListener = new View.OnClickListener() { 
		@Override 
		public void onClick(View v) { 
		} 
	}; 

	/**
	 * Toggles the second site's choice and clears the other site flags and buttons. The choice is
	 * mirrored into the active key of both site maps: entry 1 follows the toggle and entry 0 is
	 * set to "0".
	 */
	private final View.OnClickListener clickSensrBtnListener = new View.OnClickListener() { 
		@Override 
		public void onClick(View v) { 
			bSensrChecked = !bSensrChecked;
			bUstreamChecked = false;
			bSeedonkChecked = false;
			bYoicsChecked = false;

			ustream_rbtn.setChecked(false);
			if(bSensrChecked){
				sensr_rbtn.setChecked(true);
				fillMapsSites.get(1).put(fromSite[0], "1");
			}
			else{
				sensr_rbtn.setChecked(false);
				fillMapsSites.get(1).put(fromSite[0], "0");
			}
			seedonk_rbtn.setChecked(false);
			yoics_rbtn.setChecked(false);
			fillMapsSites.get(0).put(fromSite[0], "0");
		} 
	}; 

	/**
	 * Same exclusive toggling for seedonk_rbtn; unlike the second site, nothing is written into
	 * fillMapsSites.
	 */
	private final View.OnClickListener clickSeedonkBtnListener = new View.OnClickListener() { 
		@Override 
		public void onClick(View v) { 
			bSeedonkChecked = !bSeedonkChecked;
			bUstreamChecked = false;
			bSensrChecked = false;
			bYoicsChecked = false;

			ustream_rbtn.setChecked(false);
			sensr_rbtn.setChecked(false);

			if(bSeedonkChecked){
				seedonk_rbtn.setChecked(true);
			}
			else{
				seedonk_rbtn.setChecked(false);
			}
			yoics_rbtn.setChecked(false);
		} 
	}; 

	/**
	 * Same exclusive toggling for yoics_rbtn, again without touching fillMapsSites.
	 */
	private final View.OnClickListener clickYoicsBtnListener = new View.OnClickListener() { 
		@Override 
		public void onClick(View v) { 
			bYoicsChecked = !bYoicsChecked;
			bUstreamChecked = false;
			bSensrChecked = false;
			bSeedonkChecked = false;
			
			ustream_rbtn.setChecked(false);
			sensr_rbtn.setChecked(false);
			seedonk_rbtn.setChecked(false);

			if(bYoicsChecked){
				yoics_rbtn.setChecked(true);
			}
			else{
				yoics_rbtn.setChecked(false);
			}
		} 
	}; 

	private ToggleButton ustream_rbtn;
	private RadioButton sensr_rbtn;
	private RadioButton seedonk_rbtn;
	private RadioButton yoics_rbtn;
	/**
	 * Stops the status polling while the AP list is open and sets getSetup so the onResume after
	 * its return skips the reload. The current cloud AP goes along as extras; the result comes
	 * back in onActivityResult under CLOUDAP_SETTING.
	 */
	private final View.OnClickListener clickEditBtnListener = new View.OnClickListener() { 
		@Override
		public void onClick(View v) {
			if(timer!=null){
				timer.cancel();
				timer = null;
			}

			getSetup = true;
			Intent in = new Intent();
			if(cloudAPtemp!=null){
				in.putExtra("SSID", cloudAPtemp.getSSID());
				in.putExtra("PASSWORD", cloudAPtemp.getPassword());
				in.putExtra("CIPHER", cloudAPtemp.getCipher());
				in.putExtra("CloudACTIVE", cloudAPtemp.getCloudActive());
			}
			in.setClass(SetupAllActivity.this,CloudAPListActivity.class);
			startActivityForResult(in,CLOUDAP_SETTING);
		}
	}; 

	private final View.OnClickListener clickResetBtnListener = new View.OnClickListener() { 
		@Override 
		public void onClick(View v) { 

			defaultSetting(); 
		} 
	}; 


	/**
	 * Each settings toggle marks bAnyModified and stores its new state as the camera's string
	 * value in the matching settings object; here ON or OFF in the general settings.
	 */
	private final View.OnClickListener clickSoundBtnListener = new View.OnClickListener() { 
		@Override 
		public void onClick(View v) { 
			bAnyModified = true;
			if(sound_tbtn.isChecked()){
				cameraSetting.getCameraGeneralSetting().setSound("ON");
			}
			else{
				cameraSetting.getCameraGeneralSetting().setSound("OFF");
			}
		} 
	}; 

	private final View.OnClickListener clickLightBtnListener = new View.OnClickListener() { 
		@Override 
		public void onClick(View v) { 
			bAnyModified = true;
		} 
	}; 
	private ToggleButton audio_detection_btn;
	private ToggleButton motion_detection_btn;
	private ToggleButton temp_usingDegreeC_btn;
	private ToggleButton temp_alert_btn;

	/**
	 * Listener fields that the constructor fills; setUpView attaches them to their views.
	 */
	private View.OnClickListener clickTVSystemBtnListener;
	private View.OnClickListener clickAutoRecordingBtnListener;
	private View.OnClickListener clickMotionDetectorBtnListener;
	private View.OnClickListener clickVoiceRecordBtnListener;
	private View.OnClickListener clickLcdTimeOutBtnListener;
	private View.OnClickListener clickResolution_1080p_720pBtnListener;
	private View.OnClickListener clickDelayedShutdownBtnListener;
	private View.OnClickListener clickgSensorOff_BbtnListener;
	private View.OnClickListener clickgSensorH_BbtnListener;
	private View.OnClickListener clickgSensorL_BbtnListener;
	private View.OnClickListener clickNightModeBtnListener;
	private View.OnClickListener clickSlowMotionBtnListener;
	private View.OnClickListener clickTimeLapseBtnListener;
	private View.OnClickListener clickSelfTimerBtnListener;
	private View.OnClickListener clickSaveIdBtnListener;
	private View.OnClickListener clickR40OkBtnListener;
	private View.OnClickListener clickOkBtnListener;
	private View.OnClickListener clickCarCamOKBtnListener;
	private View.OnClickListener clickCxxOKBtnListener;
	private View.OnClickListener clickSaveToCameraBtnListener;
	private View.OnClickListener clickFormatBtnListener;

	/**
	 * The remaining listeners, the tab-change receiver and the navigation runnables are built
	 * here. They read view fields only when invoked, after setUpView has looked the views up, so
	 * building them before onCreate touches no view.
	 */
	public SetupAllActivity() {
		// Checked means 60HZ and unchecked 50HZ, the same mapping the loaders use when they set
		// the toggle from the camera's TVSystem value.
		clickTVSystemBtnListener = new View.OnClickListener() { 
			@Override 
			public void onClick(View v) { 
				bAnyModified = true;
				if(tv_system_tbtn.isChecked()){
					cameraSetting.getCameraGeneralSetting().setTVSystem("60HZ");
				}
				else{
					cameraSetting.getCameraGeneralSetting().setTVSystem("50HZ");
				}
			} 
		}; 
		// Car-camcorder toggles write into carcamcorderSetting, which getCameraSetup and the
		// reload tasks fetch only for the U30R, R30 and R40 models.
		clickAutoRecordingBtnListener = new View.OnClickListener() { 
			@Override 
			public void onClick(View v) { 
				bAnyModified = true;
				if(auto_recording_tbtn.isChecked()){
					carcamcorderSetting.getCarCamGeneralSetting().setAutoRecording("ON");
				}
				else{
					carcamcorderSetting.getCarCamGeneralSetting().setAutoRecording("OFF");
				}
			} 
		}; 

		clickMotionDetectorBtnListener = new View.OnClickListener() { 
			@Override 
			public void onClick(View v) { 
				bAnyModified = true;
				if(motion_detector_tbtn.isChecked()){
					carcamcorderSetting.getCarCamGeneralSetting().setMotionDetector("ON");
				}
				else{
					carcamcorderSetting.getCarCamGeneralSetting().setMotionDetector("OFF");
				}
			} 
		}; 
		clickVoiceRecordBtnListener = new View.OnClickListener() { 
			@Override 
			public void onClick(View v) { 
				bAnyModified = true;
				if(voice_recording_tbtn.isChecked()){
					carcamcorderSetting.getCarCamGeneralSetting().setVoiceRecording("ON");
				}
				else{
					carcamcorderSetting.getCarCamGeneralSetting().setVoiceRecording("OFF");
				}
			} 
		}; 

		clickLcdTimeOutBtnListener = new View.OnClickListener() { 
			@Override 
			public void onClick(View v) { 
				bAnyModified = true;
				if(lcdTimeout_tbtn.isChecked()){
					carcamcorderSetting.getCarCamGeneralSetting().setLcdTimeOut("ON");
				}
				else{
					carcamcorderSetting.getCarCamGeneralSetting().setLcdTimeOut("OFF");
				}
			} 
		}; 

		// Checked sends FHD and unchecked HD30.
		clickResolution_1080p_720pBtnListener = new View.OnClickListener() { 
			@Override 
			public void onClick(View v) { 
				bAnyModified = true;
				if(resolution_1080p_720p.isChecked()){
					carcamcorderSetting.getCarCamGeneralSetting().setResolution("FHD");
				}
				else{
					carcamcorderSetting.getCarCamGeneralSetting().setResolution("HD30");
				}
			} 
		}; 
		// Checked sends 10SEC and unchecked OFF, matching how the loaders map any value other than
		// OFF to 10SEC.
		clickDelayedShutdownBtnListener = new View.OnClickListener() { 
			@Override 
			public void onClick(View v) { 
				bAnyModified = true;
				if(delayed_shutdown_tbtn.isChecked()){
					carcamcorderSetting.getCarCamGeneralSetting().setDelayedShutdown("10SEC");
				}
				else{
					carcamcorderSetting.getCarCamGeneralSetting().setDelayedShutdown("OFF");
				}
			} 
		};

		// The three G-sensor toggles act as one exclusive choice. A ToggleButton flips its own
		// state before onClick, so both branches turn the clicked button back on and the other two
		// off; clicking the selected button leaves it selected. The value goes into
		// carcamcorderSetting as OFF, H or L.
		clickgSensorOff_BbtnListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.i("ModaLog", "clickgSensorOff_BbtnListener,gSensorOff_tbtn.isChecked="+gSensorOff_tbtn.isChecked() +
						" gSensorOff_tbtn.isChecked= "+gSensorH_tbtn.isChecked()
						+" gSensorL_tbtn.isChecked="+gSensorL_tbtn.isChecked());

				if(gSensorOff_tbtn.isChecked()){
					gSensorOff_tbtn.setChecked(true);
					gSensorH_tbtn.setChecked(false);
					gSensorL_tbtn.setChecked(false);
					carcamcorderSetting.getCarCamGeneralSetting().setGsensor("OFF");
				}
				else{
					gSensorOff_tbtn.setChecked(true);
					gSensorH_tbtn.setChecked(false);
					gSensorL_tbtn.setChecked(false);
					carcamcorderSetting.getCarCamGeneralSetting().setGsensor("OFF");
				}
			}
		};

		clickgSensorH_BbtnListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.i("ModaLog", "clickgSensorH_BbtnListener,gSensorOff_tbtn.isChecked="+gSensorOff_tbtn.isChecked() +
						" gSensorOff_tbtn.isChecked= "+gSensorH_tbtn.isChecked()
						+" gSensorL_tbtn.isChecked="+gSensorL_tbtn.isChecked());

				if(gSensorH_tbtn.isChecked()){
					gSensorH_tbtn.setChecked(true);
					gSensorOff_tbtn.setChecked(false);
					gSensorL_tbtn.setChecked(false);
					carcamcorderSetting.getCarCamGeneralSetting().setGsensor("H");
				}
				else{
					gSensorH_tbtn.setChecked(true);
					gSensorOff_tbtn.setChecked(false);
					gSensorL_tbtn.setChecked(false);
					carcamcorderSetting.getCarCamGeneralSetting().setGsensor("H");
				}
			}
		};

		clickgSensorL_BbtnListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.i("ModaLog", "clickgSensorL_BbtnListener,gSensorOff_tbtn.isChecked="+gSensorOff_tbtn.isChecked() +
						" gSensorOff_tbtn.isChecked= "+gSensorH_tbtn.isChecked()
						+" gSensorL_tbtn.isChecked="+gSensorL_tbtn.isChecked());

				if(gSensorL_tbtn.isChecked()){
					gSensorL_tbtn.setChecked(true);
					gSensorH_tbtn.setChecked(false);
					gSensorOff_tbtn.setChecked(false);
					carcamcorderSetting.getCarCamGeneralSetting().setGsensor("L");
				}
				else{
					gSensorL_tbtn.setChecked(true);
					gSensorH_tbtn.setChecked(false);
					gSensorOff_tbtn.setChecked(false);
					carcamcorderSetting.getCarCamGeneralSetting().setGsensor("L");
				}
			}
		};

		// The Cxx-only listeners only mark the screen as modified; the values they stand for are
		// not written here.
		clickNightModeBtnListener = new View.OnClickListener() { 
			@Override 
			public void onClick(View v) { 
				bAnyModified = true;
			} 
		}; 
		clickSlowMotionBtnListener = new View.OnClickListener() { 
			@Override 
			public void onClick(View v) { 
				bAnyModified = true;
			} 
		}; 
		clickTimeLapseBtnListener = new View.OnClickListener() { 
			@Override 
			public void onClick(View v) { 
				bAnyModified = true;
			} 
		}; 
		clickSelfTimerBtnListener = new View.OnClickListener() { 
			@Override 
			public void onClick(View v) { 
				bAnyModified = true;
			} 
		}; 
		// Save-ID path. wifi_id is rebuilt as model prefix plus the typed name. bIDModified needs
		// all three: a previous ID is known, the new ID differs from it, and the typed name
		// differs from cameraIdLast6Char. Example for R30 with last ID R2-Garage and suffix
		// A1B2C3: typing Porch gives true, typing A1B2C3 gives false, typing Garage gives false.
		clickSaveIdBtnListener = new View.OnClickListener() { 
			@Override 
			public void onClick(View v) { 
				if(mSmartphoneApplication.getModel().equals("B30")){
					wifi_id = getString(R.string.ID_PJ_Prefix)+camera_name_et.getText().toString();
					if(!wifi_id_last_save.equals("")&&!wifi_id_last_save.equals(wifi_id)&&!wifi_id.substring(getString(R.string.ID_PJ_Prefix).length()).equals(cameraIdLast6Char))
						bIDModified = true;
					else{
						bIDModified = false;
					}
				}else if(mSmartphoneApplication.getModel().equals("U30R")||mSmartphoneApplication.getModel().equals("R30")||mSmartphoneApplication.getModel().equals("R40")){
					wifi_id = "R2-"+camera_name_et.getText().toString();
					if(!wifi_id_last_save.equals("")&&!wifi_id_last_save.equals(wifi_id)&&!wifi_id.substring("R2-".length()).equals(cameraIdLast6Char))
						bIDModified = true;
					else{
						bIDModified = false;
					}
				} else if(mSmartphoneApplication.getModel().equals("C120")||mSmartphoneApplication.getModel().equals("C200")){
					wifi_id = "C2-"+camera_name_et.getText().toString();
					if(!wifi_id_last_save.equals("")&&!wifi_id_last_save.equals(wifi_id)&&!wifi_id.substring("C2-".length()).equals(cameraIdLast6Char))
						bIDModified = true;
					else{
						bIDModified = false;
					}
				} 
				else{
					wifi_id = "U2-"+camera_name_et.getText().toString();
					if(!wifi_id_last_save.equals("")&&!wifi_id_last_save.equals(wifi_id)&&!wifi_id.substring("U2-".length()).equals(cameraIdLast6Char))
						bIDModified = true;
					else{
						bIDModified = false;
					}
				}

				password = password_et.getText().toString();
				comfirmPassword = comfirm_password_et.getText().toString();

				// The name must be 1 to 29 characters. The password test groups as (1 to 3
				// characters) or (more than 12), so an empty password or one of 4 to 12 characters
				// passes. A mismatch with the confirmation shows an alert instead of saving.
				if(camera_name_et.getText().toString().length()<1||camera_name_et.getText().toString().length()>29){
					MyToast.makeText(SetupAllActivity.this, getString(R.string.ID_CameraNameLength4to32), Toast.LENGTH_LONG).show();
				}
				else if(password_et.getText().toString().length()<4&&password_et.getText().toString().length()>0||password_et.getText().toString().length()>12){
					MyToast.makeText(SetupAllActivity.this, getString(R.string.ID_PasswordLength8to63), Toast.LENGTH_LONG).show();
				}
				else if(!(password).equals(comfirmPassword)){
					showNGAlert(getString(R.string.ID_InconsistentPassword));
				}
				else{
					confirm2SaveId();
				}
			} 
		}; 
		// Main save path, reached by every save trigger through performClick. It rebuilds wifi_id
		// the same way as the save-ID path but does not consult cameraIdLast6Char.
		clickR40OkBtnListener = new View.OnClickListener() { 
			@Override 
			public void onClick(View v) { 
				if(mSmartphoneApplication.getModel().equals("B30")){
					wifi_id = getString(R.string.ID_PJ_Prefix)+camera_name_et.getText().toString();
					// The condition groups as (previous ID known and different) or (password
					// differs from the stored one), so for B30 a changed password alone also sets
					// bIDModified and leads to a rescan after saving.
					if(!wifi_id_last_save.equals("")&&!wifi_id_last_save.equals(wifi_id)
							||!mSmartphoneApplication.getCameraPassword().equals(password_et.getText().toString()))
						bIDModified = true;
					else{
						bIDModified = false;
					}
				}else if(mSmartphoneApplication.getModel().equals("U30R")||mSmartphoneApplication.getModel().equals("R30")||mSmartphoneApplication.getModel().equals("R40")){
					wifi_id = "R2-"+camera_name_et.getText().toString();
					// For these models only the ID counts; the password is not compared. The
					// C2- and U2- models below follow the same rule with their own prefix.
					if(!wifi_id_last_save.equals("")&&!wifi_id_last_save.equals(wifi_id))
						bIDModified = true;
					else{
						bIDModified = false;
					}
				} else if(mSmartphoneApplication.getModel().equals("C120")||mSmartphoneApplication.getModel().equals("C200")){
					wifi_id = "C2-"+camera_name_et.getText().toString();
					bIDModified = !wifi_id_last_save.equals("")&&!wifi_id_last_save.equals(wifi_id);
				} else {
					wifi_id = "U2-"+camera_name_et.getText().toString();
					bIDModified = !wifi_id_last_save.equals("")&&!wifi_id_last_save.equals(wifi_id);
				} 
				Log.d("ModaLog", "SetupAllActivity clickR40OkBtnListener: wifi_id_last_save:"+wifi_id_last_save+", wifi_id:"+
						wifi_id+", bIDModified:"+bIDModified+",cameraIdLast6Char:"+cameraIdLast6Char);

				password = password_et.getText().toString();
				comfirmPassword = comfirm_password_et.getText().toString();

				// indexOf returns -1 when the e-mail field contains no @ character.
				int pos_et_email = et_email.getText().toString().indexOf("@");

				// Here the password must be empty or 8 to 63 characters: lengths 1 to 7 and
				// anything above 63 are rejected with a toast.
				if(camera_name_et.getText().toString().length()<1||camera_name_et.getText().toString().length()>29){
					MyToast.makeText(SetupAllActivity.this, getString(R.string.ID_CameraNameLength4to32), Toast.LENGTH_LONG).show();
				}
				else if(password_et.getText().toString().length()<8&&password_et.getText().toString().length()>0||password_et.getText().toString().length()>63){
					MyToast.makeText(SetupAllActivity.this, getString(R.string.ID_PasswordLength8to63), Toast.LENGTH_LONG).show();
				}
				else if(!(password).equals(comfirmPassword)){
					showNGAlert(getString(R.string.ID_InconsistentPassword));
				}
				// an e-mail is required once a cloud AP has been chosen
				else if(pos_et_email == -1 && !cloudAP_ssid_text.getText().toString().equals(getString(R.string.ID_Click2AddCloudAP))){
					ItemUtil.showAlert(SetupAllActivity.this,getString(R.string.ID_AskEmail));
				}
				else{
					// All checks passed; confirm2SaveR40All asks for confirmation and then runs
					// callSetCameraSetupR40Api.
					confirm2SaveR40All();
				}
			} 
		}; 


		// ok_btn and car_cam_ok_btn each confirm first and then save through their own task,
		// callSetCameraSetupApi or callSetCarCamcorderSetupApi.
		clickOkBtnListener = new View.OnClickListener() { 
			@Override 
			public void onClick(View v) { 

				confirm2Save();

			} 
		}; 
		clickCarCamOKBtnListener = new View.OnClickListener() { 
			@Override 
			public void onClick(View v) { 

				confirm2SaveForCarCam();

			} 
		}; 

		clickCxxOKBtnListener = new View.OnClickListener() { 
			@Override 
			public void onClick(View v) { 
			} 
		}; 
		// Confirms and then saves only the cloud/AP part through callSaveAPModeSettingApiR40.
		clickSaveToCameraBtnListener = new View.OnClickListener() { 
			@Override 
			public void onClick(View v) { 
				confirm2SaveCloudR40();
			} 
		}; 

		// Handles the CHANGETABBROADCAST intent registered in onResume. Nothing happens while
		// canChangeTabFlag is false or a format runs. With unsaved changes it sets
		// savetoChangeTabflag and starts the save, after which success or cancel calls changeTab;
		// without changes it switches tab at once.
		ChangeTabReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if(canChangeTabFlag&&!bFormating){
					if(checkSetupItemIfModify()){
						savetoChangeTabflag = true;
						r40_save_all_ok_btn.performClick();
					}else
						mPhoneMainActivity.changeTab();
				}
			}

		};
		// Asks for confirmation before formatting the SD card.
		clickFormatBtnListener = new View.OnClickListener() { 
			@Override 
			public void onClick(View v) { 
				formatSD();
			} 
		}; 


		// Posted 2000 ms after a successful save to finish the pending navigation: to the scan
		// list, to the next tab, or only reopening the tab gate. Each clears its own flag and sets
		// canChangeTabFlag before acting.
		mMytoCameraCloudNScanListActivityRunnable = new Runnable() {
			@Override
			public void run() {
				canChangeTabFlag = true;
				savetoCameraCloudNScanListActivityflag = false;
				toCameraCloudNScanListActivity();
			}
		};


		mMytoChangeTabRunnable = new Runnable() {
			@Override
			public void run() {
				canChangeTabFlag = true;
				savetoChangeTabflag = false;
				mPhoneMainActivity.changeTab();
			}
		};


		mMyCanChangeTabRunnable = new Runnable() {
			@Override
			public void run() {
				canChangeTabFlag = true;
			}
		};
	}


    /**
     * Service used for every camera request, and the current camera, whose IP and port the
     * settings reloads use.
     */
    private CameraService mCameraService;
    private Camera mCamera;
    private WifiInfo wifiInfo;
    private WifiReceiver receiverWifi;

    /**
     * Consecutive connection failures of the status polls. GetCameraStatus and GetCameraStatus4in1
     * both count into it and reset it on success, absorbing up to 10 failures before the base
     * handler runs.
     */
    private int cntGetCameraStatusFail = 0;
    /**
     * Cloud AP list mirrored into SharedPreferences under CLOUDAPLIST. onResume starts it empty
     * and getCameraAllSetupSetting appends to it, while the reset reload replaces it entirely.
     */
    private JSONArray jsonArray;

    private String mPowerFrequencyInMobileLocale;
    /**
     * Re-entry guards for the two status polls. Each task sets its flag false while running and
     * back to true when it finishes, and the Handler does not start a poll while the flag is
     * false.
     */
    private boolean loadCameraStatu;
    private boolean loadCameraStatu4in1;
    private BroadcastReceiver ChangeTabReceiver;

    /**
     * setUpView needs mPhoneMainActivity and mSmartphoneApplication, so both are fetched before it
     * runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        mPhoneMainActivity = getPhoneMainActivity();

        mSmartphoneApplication = (SmartphoneApplication)getApplication();
        mCameraService = mSmartphoneApplication.getCameraService();
        wifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
        wifiInfo = wifiManager.getConnectionInfo();
        setUpView();
    }

    private Runnable mMyCanChangeTabRunnable;

    /**
     * Closes the tab gate, works out the power frequency for the phone's country, registers both
     * receivers, copies the camera list, loads the settings unless returning from the AP list,
     * creates the Handler, then starts the polls. The Handler must exist before the timers,
     * because the TimerTasks post their messages to it.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        canChangeTabFlag = false;
        // A country found in CountryCode gives its PF value plus HZ, e.g. 60 gives 60HZ; a country
        // not found gives 50HZ.
        String country = Locale.getDefault().getCountry();
        CountryCode cc = CountryCode.getCountryCodeA2(country);
        if (cc == null)
            mPowerFrequencyInMobileLocale = "50HZ";
        else
            mPowerFrequencyInMobileLocale = cc.getCountryPF() + "HZ";
        Log.i("ModaLog", "SetupAllActivity onResume, country:" + country
                + ", cc:" + cc + ", PF:" + mPowerFrequencyInMobileLocale);
        mSmartphoneApplication = (SmartphoneApplication)getApplication();
        mCameraService = mSmartphoneApplication.getCameraService();
        mPhoneMainActivity = getPhoneMainActivity();
        bDegreeC = mSmartphoneApplication.getIsCameraUsingDegreeC();
        // A new Timer on every resume, because onPause cancels the previous one and a cancelled
        // java.util.Timer cannot schedule new tasks.
        timer = new Timer();

        loadCameraStatu = true;
        loadCameraStatu4in1 = true;
        cntGetCameraStatusFail = 0;

        IntentFilter intentFilter1;
        intentFilter1 = new IntentFilter("CHANGETABBROADCAST");
        // Registered here and unregistered in onPause, so tab broadcasts only arrive while this
        // screen is resumed.
        registerReceiver(ChangeTabReceiver, intentFilter1);

        // Package WifiListener
        receiverWifi = new WifiReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        // WifiReceiver serves RestartScanPolling and only acts on scan results while isScanByApp
        // is set.
        registerReceiver(receiverWifi, intentFilter);

        mCamera = mSmartphoneApplication.getCamera();
        Log.d("ModaLog",
                "SetupAllActivity getQuadViewCameraList:"
                        + mSmartphoneApplication.getQuadViewCameraList());
        if (mSmartphoneApplication.getQuadViewCameraList() != null) // cameras
                                                                    // already
                                                                    // selected
                                                                    // on the
                                                                    // quad view:
                                                                    // copy that
                                                                    // list
        {
            // The quad-view list is copied element by element into this activity's own list, so
            // the removals done by the dismiss chains shrink only this copy.
            if (mCameraList == null)
                mCameraList = new ArrayList<Camera>();
            List<Camera> oldList = new ArrayList<Camera>();
            mCameraList.clear();
            for (Camera tempList : mSmartphoneApplication
                    .getQuadViewCameraList())
            {
                mCameraList.add(tempList);
            }

        }
        else
        // read new camera list
        {
            // Otherwise the service supplies the list; it can be null or empty, which the later
            // code checks before dismissing cameras.
            mCameraList = mCameraService.getCameraList(false);
        }

        Log.i("ModaLog", "Debuglog: SetupAllActivity: mCameraList="
                + mCameraList);

        // Skipped right after returning from CloudAPListActivity, so the AP list rebuilt in
        // onActivityResult is kept. jsonArray starts empty because getCameraAllSetupSetting
        // appends to it.
        if (!getSetup)
        {
            jsonArray = new JSONArray();
            getCameraAllSetupSetting(mCamera.getIp(), mCamera.getPort());
        }
        getSetup = false;

        // Creates the Handler that receives the timer messages; it has to run before any
        // setTimerTask call.
        setCameraView();

        if (mCameraList != null && mCameraList.size() > 0)
        {
            // periodic tasks 5 and 1
            setTimerTask(5, 0, 3000);
            setTimerTask(1, 0, 1000);
        }
        else
        // no camera in the list: run task 1 only once
        {
            // This call goes through setTimerTask(1, 0), whose sid 1 branch schedules with no
            // delay and a 1000 ms period.
            setTimerTask(1);
        }
        Handler myHandler2 = new Handler();
        // Until this runs, 2500 ms after resume, ChangeTabReceiver ignores broadcasts, so it does
        // not compare against settings that are still being loaded.
        myHandler2.postDelayed(mMyCanChangeTabRunnable, 2500);
    }

    /**
     * Hides the soft keyboard using the focused view's window token; does nothing when no view has
     * focus.
     */
    public static void hideSoftKeyboard(Activity activity)
    {
        if (activity.getCurrentFocus() != null)
        {
            InputMethodManager inputMethodManager = (InputMethodManager)activity
                    .getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(activity
                    .getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Recursively gives every view that is not an EditText a touch listener that hides the
     * keyboard. The listener returns false, so the touch still reaches the view's normal handling.
     */
    public void setupUIforHideKeyboard(View view)
    {
        // Set up touch listener for non-text box views to hide keyboard.
        if (view instanceof EditText)
        {

        }
        else
        {

            view.setOnTouchListener(new View.OnTouchListener()
            {

                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    hideSoftKeyboard(SetupAllActivity.this);
                    return false;
                }

            });
        }

        // If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++)
            {

                View innerView = ((ViewGroup)view).getChildAt(i);

                setupUIforHideKeyboard(innerView);
            }
        }
    }

    /**
     * Walks getParent until a view with no parent and returns it; setUpView passes this root to
     * setupUIforHideKeyboard.
     */
    private View getOldestParent(View v)
    {
        View nextParent = v;

        while (nextParent.getParent() != null)
        {
            nextParent = (View)nextParent.getParent();
        }

        return nextParent;
    }

	/**
	 * The 31 strings 10 to 40 cover the same range as MIN_TEMPERATURE and MAX_TEMPERATURE. They
	 * feed both spinners and are matched against the camera's thresholds to preselect them.
	 */
	private final static String[] mNumberStrings = { "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20",
			"21", "22", "23", "24", "25", "26", "27", "28", "29", "30", "31", "32", "33", "34", "35", "36", "37", "38",
			"39", "40" };

	private SeekBar mSeekBar;
	private TextView mPortableSpace, mCarSpace;

	private ToggleButton night_vision_btn_auto_off;
	private Button edit_btn;

	private Button reset_btn;
	private LinearLayout sound_tv_formatLL;
	private LinearLayout cloudAPLL;

	private Button format_btn;

	private Button save_id_btn;
	private EditText u2_et;
	private EditText u2_et_p2;
	private EditText wifiid_et;
	private EditText email_et_ustream;
	private EditText username_et_ustream;
	private EditText password_et_ustream;
	
	// jalvoTroCloud
	private EditText username_et_unieyecloud;
	private EditText password_et_unieyecloud;
	private EditText username_et_sensr;
	private EditText password_et_sensr;
	private EditText username_et_yoics;
	private EditText password_et_yoics;
	private EditText confirm_ustream_password_et;
	private EditText confirm_sensr_password_et;
	// calendar
	private Button date_btn;
	private Button time_btn;
	private Button sync_time_btn;
	private Button audio_minus_btn;
	private Button audio_plus_btn;
	private Button motion_minus_btn;
	private Button motion_plus_btn;
	private RatingBar audio_bar;
	private RatingBar motion_bar;
	private Spinner spinMax, spinMin;
	private Button btnMax, btnMin;
	private Button language_btn;

	private Button ok_btn;
	private Button car_cam_ok_btn;
	private Button go_cloud_btn;
	private Button save_to_camera_btn;

	private ImageView imagelock;
	private Dialog dialog;
	private ToggleButton new_account_ustream_btn;
	private ToggleButton new_account_sensr_btn;
	private ToggleButton new_account_yoics_btn;
	
	private Thread mThread = null;
	private RescanCameraAp mRescanCameraAp = null;
	
	/**
	 * Position in ApiConstant.mLanguageStrings shown on language_btn; the same index selects the
	 * code in ApiConstant.mLanguageAlpha2.
	 */
	private int language_idx = 0;

	private MyAdapter adapter;
	private List<HashMap<String, String>> fillMaps;
	private String[] from;
	private int[] to;

	/**
	 * Inflates the layout, configures the host header and wires every view to its listener. Called
	 * once from onCreate; putting values into the views happens later in getAllSetupSetting and
	 * the other loaders.
	 */
	private void setUpView() {

		setContentView(R.layout.page_setup_all);

		mPhoneMainActivity.setItemTitle(getString(R.string.ID_Setup));
		mPhoneMainActivity.setHeaderLeftBtnText(getString(R.string.ID_Home));
		mPhoneMainActivity.getLeftButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Left header button: if a wizard changed the name or password, polling stops and
				// a RescanCameraAp thread takes over; otherwise unsaved changes go through the
				// save path before leaving, and with none the app logs out to the scan list.
				if (mSmartphoneApplication.getWizardCameraNamePassChanged()) {
					
					beforeRescanAction();
					
					// RescanCameraAp runs on a plain Thread with the camera's current name and
					// this activity as its context.
					mRescanCameraAp = new RescanCameraAp(SetupAllActivity.this, CameraCloudNScanListActivity.class,
							mSmartphoneApplication, false, mCamera.getName(), "SetupAllActivity.java");
					mThread = new Thread(mRescanCameraAp);
					mThread.start();

				} else if (checkSetupItemIfModify()) {
					savetoCameraCloudNScanListActivityflag = true;
					r40_save_all_ok_btn.performClick();
				} else {
					toCameraCloudNScanListActivity();
				}
			}
		});

		edit_btn = (Button) findViewById(R.id.btnEdit);
		sound_tbtn = (ToggleButton) findViewById(R.id.setup_sound_on_off);
		tv_system_tbtn = (ToggleButton) findViewById(R.id.setup_tv_system);
		auto_recording_tbtn = (ToggleButton) findViewById(R.id.setup_auto_recording_on_off);//Auto Recording
		motion_detector_tbtn = (ToggleButton) findViewById(R.id.setup_motion_detector_on_off);// Motion Detector
		voice_recording_tbtn = (ToggleButton) findViewById(R.id.setup_voice_recording_on_off);//Voice Record 
		delayed_shutdown_tbtn = (ToggleButton) findViewById(R.id.setup_delay_shutdown_on_off); // Delay Shutdown ON OFF
		gSensorOff_tbtn = (ToggleButton) findViewById(R.id.gsensor_button_off);// G sensor off
		gSensorH_tbtn = (ToggleButton) findViewById(R.id.gsensor_button_h);// G sensor
		gSensorL_tbtn = (ToggleButton) findViewById(R.id.gsensor_button_l);// G sensor
		lcdTimeout_tbtn = (ToggleButton) findViewById(R.id.setup_lcdtimeout);//LCD time out 
		resolution_1080p_720p = (ToggleButton) findViewById(R.id.setup_resolution_1080p_720p);
		audio_detection_btn = (ToggleButton) findViewById(R.id.setup_audio_detection_on_off);
		motion_detection_btn = (ToggleButton) findViewById(R.id.setup_motion_detection_on_off);

		temp_alert_btn = (ToggleButton) findViewById(R.id.setup_temp_alert_on_off);
		temp_usingDegreeC_btn = (ToggleButton) findViewById(R.id.setup_temp_using_degreeC);

		save_id_btn = (Button) findViewById(R.id.setup_id_ok);
		reset_btn = (Button) findViewById(R.id.setup_reset);
		format_btn = (Button) findViewById(R.id.setup_format);
		date_btn = (Button) findViewById(R.id.setup_date);
		time_btn = (Button) findViewById(R.id.setup_time);
		sync_time_btn = (Button) findViewById(R.id.btnSyncTime);
		ok_btn = (Button) findViewById(R.id.setup_ok);
		car_cam_ok_btn = (Button) findViewById(R.id.setup_car_cam_ok);
		r40_save_all_ok_btn = (Button) findViewById(R.id.setup_r40_save_all);

		mPortableSpace = (TextView) findViewById(R.id.setup_portable_space);
		mCarSpace = (TextView) findViewById(R.id.setup_car_space);

		mSeekBar = (SeekBar) findViewById(R.id.setup_PercentForCar_SeekBar);

		night_vision_btn_auto_off = (ToggleButton) findViewById(R.id.night_vision_auto_off);
		night_vision_btn_auto_off.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (night_vision_btn_auto_off.isChecked()) {
					cameraSetting.getCameraGeneralSetting().setIr_led("AUTO");
				} else {
					cameraSetting.getCameraGeneralSetting().setIr_led("OFF");
				}

			}
		});
		
		audio_detection_btn.setOnClickListener(clickAudioDetectionBtnListener);
		motion_detection_btn.setOnClickListener(clickMotionDetectionBtnListener);
		temp_alert_btn.setOnClickListener(clickTempAlertBtnListener);
		temp_usingDegreeC_btn.setOnClickListener(clickTempUsingDegreeCBtnListener);

		// The bar position is the portable share of the card. Example: dragging to 70 leaves 30
		// percent for car recording; dragging to 10 is clamped to 20, giving 80.
		// adjustBarAndText's setProgress fires this callback again with the clamped value, which
		// then changes nothing further.
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				Log.i("ModaLog", "mSeekBar, onStartTrackingTouch, progress:" + mSeekBar.getProgress());
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				Log.i("ModaLog", "mSeekBar, onStopTrackingTouch, progress:" + mSeekBar.getProgress());
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				Log.i("ModaLog", "mSeekBar, onProgressChanged, progress:" + progress + ", fromUser:" + fromUser);

				// keep the split between 20 and 80 percent
				if (progress < 20) {
					progress = 20;
				} else if (progress > 80) {
					progress = 80;
				}

				adjustBarAndText(progress);

				SDPercentForCar = 100 - progress;
			}
		});

		audio_bar = (RatingBar) findViewById(R.id.setup_audio_sens_bar);
		motion_bar = (RatingBar) findViewById(R.id.setup_motion_sens_bar);

		audio_minus_btn = (Button) findViewById(R.id.setup_audio_sens_minus);
		audio_plus_btn = (Button) findViewById(R.id.setup_audio_sens_plus);
		motion_minus_btn = (Button) findViewById(R.id.setup_motion_sens_minus);
		motion_plus_btn = (Button) findViewById(R.id.setup_motion_sens_plus);

		// The sensitivity buttons step the rating bar by one within 1 to 5 and store the
		// whole-number rating as a string in the flir settings.
		audio_minus_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				float rate = audio_bar.getRating();
				rate--;
				if (rate < 1) {
					rate = 1;
				}
				audio_bar.setRating(rate);
				// Reading the rating back after setRating keeps the stored value equal to what the
				// bar shows.
				flircameraSetting.getFlirGeneralSetting().setAudiosensitivity(Integer.toString((int) audio_bar.getRating()));
			}
		});

		audio_plus_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				float rate = audio_bar.getRating();
				rate++;
				if (rate > 5) {
					rate = 5;
				}
				audio_bar.setRating(rate);
				flircameraSetting.getFlirGeneralSetting().setAudiosensitivity(Integer.toString((int) audio_bar.getRating()));
			}
		});

		motion_minus_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				float rate = motion_bar.getRating();
				rate--;
				if (rate < 1) {
					rate = 1;
				}
				motion_bar.setRating(rate);
				flircameraSetting.getFlirGeneralSetting().setMotionsensitivity(Integer.toString((int) motion_bar.getRating()));
			}
		});

		motion_plus_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				float rate = motion_bar.getRating();
				rate++;
				if (rate > 5) {
					rate = 5;
				}
				motion_bar.setRating(rate);
				flircameraSetting.getFlirGeneralSetting().setMotionsensitivity(Integer.toString((int) motion_bar.getRating()));
			}
		});

		language_btn = (Button) findViewById(R.id.setup_language);
		// Single-choice dialog preselected at language_idx. The chosen index sets the button text
		// and the language code written into the general settings.
		language_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.i("ModaLog", "language_btn language_idx=" + language_idx);

				new AlertDialog.Builder(SetupAllActivity.this).setSingleChoiceItems(ApiConstant.mLanguageStrings, language_idx, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						language_idx = which;
						language_btn.setText(ApiConstant.mLanguageStrings[language_idx]);
						// Only the general settings object changes here; SmartphoneApplication's
						// language is updated by the loaders.
						cameraSetting.getCameraGeneralSetting().setLanguage(ApiConstant.mLanguageAlpha2[language_idx]);
						dialog.dismiss();
					}
				}).create().show();
			}
		});

		mPhoneMainActivity.getRightButton().setVisibility(View.VISIBLE);
		mPhoneMainActivity.setHeaderRightBtnText(getString(R.string.ID_Save));
		// The header Save button goes through r40_save_all_ok_btn, so it runs the same validation
		// as every other save trigger.
		mPhoneMainActivity.getRightButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				r40_save_all_ok_btn.performClick();
			}
		});
		mPhoneMainActivity.getRightButton().setBackgroundResource(R.drawable.btn_bg_header_save);

		go_cloud_btn = (Button) findViewById(R.id.setup_go_cloud);
		save_to_camera_btn = (Button) findViewById(R.id.setup_save_to_camera);//Save to Camera
		cloudAP_ssid_text = (TextView) findViewById(R.id.CloudAP_SSID);
		imagelock = (ImageView) findViewById(R.id.CloudAP_SecuredImage);
		 
		edit_btn.setOnClickListener(clickEditBtnListener);
		reset_btn.setOnClickListener(clickResetBtnListener);
		format_btn.setOnClickListener(clickFormatBtnListener);
		sound_tbtn.setOnClickListener(clickSoundBtnListener);
		tv_system_tbtn.setOnClickListener(clickTVSystemBtnListener);
		auto_recording_tbtn.setOnClickListener(clickAutoRecordingBtnListener);
		motion_detector_tbtn.setOnClickListener(clickMotionDetectorBtnListener);
		voice_recording_tbtn.setOnClickListener(clickVoiceRecordBtnListener);
		delayed_shutdown_tbtn.setOnClickListener(clickDelayedShutdownBtnListener);
		gSensorOff_tbtn.setOnClickListener(clickgSensorOff_BbtnListener);
		gSensorH_tbtn.setOnClickListener(clickgSensorH_BbtnListener);
		gSensorL_tbtn.setOnClickListener(clickgSensorL_BbtnListener);
		resolution_1080p_720p.setOnClickListener(clickResolution_1080p_720pBtnListener);
		lcdTimeout_tbtn.setOnClickListener(clickLcdTimeOutBtnListener);
		save_id_btn.setOnClickListener(clickSaveIdBtnListener);
		ok_btn.setOnClickListener(clickOkBtnListener);
		car_cam_ok_btn.setOnClickListener(clickCarCamOKBtnListener);
		r40_save_all_ok_btn.setOnClickListener(clickR40OkBtnListener);

		
		// The pn and model pair only chooses the background of the first site toggle; the view is
		// the same in both branches.
		if (mSmartphoneApplication.getPn().equals("A09") && mSmartphoneApplication.getModel().equals("U30")) {

			ustream_rbtn = (ToggleButton) findViewById(R.id.option_ustream);
			ustream_rbtn.setBackgroundResource(R.drawable.ico_wochacha);

		} else {

			ustream_rbtn = (ToggleButton) findViewById(R.id.option_ustream);
			ustream_rbtn.setBackgroundResource(R.drawable.radio_bg_ustream);
		}

		sensr_rbtn = (RadioButton) findViewById(R.id.option_sensr);
		seedonk_rbtn = (RadioButton) findViewById(R.id.option_seedonk);
		yoics_rbtn = (RadioButton) findViewById(R.id.option_yoics);

		ustream_rbtn.setOnClickListener(clickUstreamBtnListener);
		sensr_rbtn.setOnClickListener(clickSensrBtnListener);
		seedonk_rbtn.setOnClickListener(clickSeedonkBtnListener);
		yoics_rbtn.setOnClickListener(clickYoicsBtnListener);

		u2_et = (EditText) findViewById(R.id.setup_u2);
		u2_et_p2 = (EditText) findViewById(R.id.setup_u2_p2);
		// Attaches the keyboard-hiding touch listeners to the whole hierarchy, starting from the
		// root above u2_et.
		setupUIforHideKeyboard(getOldestParent(u2_et));
		wifiid_et = (EditText) findViewById(R.id.setup_wifiid);
		camera_name_et = (EditText) findViewById(R.id.setup_cameraname);
		password_et = (EditText) findViewById(R.id.setup_password);
		comfirm_password_et = (EditText) findViewById(R.id.setup_comfirm_password);
		confirm_ustream_password_et = (EditText) findViewById(R.id.setup_confirm_ustream);
		confirm_sensr_password_et = (EditText) findViewById(R.id.setup_confirm_sensr);
		
		// Prefilled with the stored password so an unchanged password passes the confirmation
		// check.
		password_et.setText(mSmartphoneApplication.getCameraPassword());
		comfirm_password_et.setText(mSmartphoneApplication.getCameraPassword());
		
		email_et_ustream = (EditText) findViewById(R.id.setup_username_email);
		username_et_ustream = (EditText) findViewById(R.id.setup_username_ustream);
		password_et_ustream = (EditText) findViewById(R.id.setup_password_ustream);
		
		username_et_unieyecloud = (EditText) findViewById(R.id.setup_username_unieyecloud);

		password_et_unieyecloud = (EditText) findViewById(R.id.setup_password_unieyecloud);
		
		username_et_sensr = (EditText) findViewById(R.id.setup_email_sensr);
		password_et_sensr = (EditText) findViewById(R.id.setup_password_sensr);
		
		et_email = (EditText) findViewById(R.id.setup_email);

		username_et_yoics = (EditText) findViewById(R.id.setup_username_yoics);
		password_et_yoics = (EditText) findViewById(R.id.setup_password_yoics);

		
		save_to_camera_btn.setOnClickListener(clickSaveToCameraBtnListener);
		
		// The date and time buttons are not clickable; from this screen only the sync button
		// changes the time.
		date_btn.setClickable(false);
		time_btn.setClickable(false);
		sync_time_btn.setOnClickListener(clickSyncTimeBtnListener);
		cloudAPLL = (LinearLayout) findViewById(R.id.cloudAPLL);
		sound_tv_formatLL = (LinearLayout) findViewById(R.id.setup_sound_tv_format_reset_ll);
		cxxLL = (LinearLayout) findViewById(R.id.setup_cxx_ll);
		ustreamEmailLL = (LinearLayout) findViewById(R.id.ll_ustream_email);
		ustreamConfirmPassword = (LinearLayout) findViewById(R.id.ll_ustream_confirm_password);
		sensrConfirmPassword = (LinearLayout) findViewById(R.id.ll_sensr_confirm_password);

		new_account_ustream_btn = (ToggleButton) findViewById(R.id.btnUstreamNewAccount);
		new_account_sensr_btn = (ToggleButton) findViewById(R.id.btnSensrNewAccount);
		new_account_yoics_btn = (ToggleButton) findViewById(R.id.btnYoicsNewAccount);
		new_account_ustream_btn.setOnClickListener(clickUstreamNewAccountBtnListener);
		new_account_sensr_btn.setOnClickListener(clickSensrNewAccountBtnListener);
		new_account_yoics_btn.setOnClickListener(clickYoicsNewAccountBtnListener);

		spinMax = (Spinner) findViewById(R.id.spinner_max);
		spinMin = (Spinner) findViewById(R.id.spinner_min);

		ArrayAdapter<String> adapterNumberMax = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, mNumberStrings);
		adapterNumberMax.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		ArrayAdapter<String> adapterNumberMin = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, mNumberStrings);
		adapterNumberMin.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spinMax.setAdapter(adapterNumberMax);
		spinMin.setAdapter(adapterNumberMin);

		btnMax = (Button) findViewById(R.id.btn_max);
		btnMin = (Button) findViewById(R.id.btn_min);

		btnMax.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				handleTemperatureSelection(true);
			}
		});

		btnMin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				handleTemperatureSelection(false);
			}
		});

		cloudAPLL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (timer != null) {
					timer.cancel();
					timer = null;
				}

				getSetup = true;
				Intent in = new Intent();
				if (cloudAPtemp != null) {
					in.putExtra("SSID", cloudAPtemp.getSSID());
					in.putExtra("PASSWORD", cloudAPtemp.getPassword());
					in.putExtra("CIPHER", cloudAPtemp.getCipher());
					in.putExtra("CloudACTIVE", cloudAPtemp.getCloudActive());
				}
				in.setClass(SetupAllActivity.this, CloudAPListActivity.class);
				startActivityForResult(in, CLOUDAP_SETTING);
			}
		});

		// Cloud account fields set bAnyModified_Cloud on every change. Calls to setText during
		// loading fire these watchers too.
		username_et_ustream.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				bAnyModified_Cloud = true;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		password_et_ustream.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				bAnyModified_Cloud = true;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				bAnyModified_Cloud = true;
			}
		});
		
		username_et_unieyecloud.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				bAnyModified_Cloud = true;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		password_et_unieyecloud.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				bAnyModified_Cloud = true;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				bAnyModified_Cloud = true;
			}
		});

		username_et_sensr.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				bAnyModified_Cloud = true;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		password_et_sensr.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				bAnyModified_Cloud = true;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		username_et_yoics.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				bAnyModified_Cloud = true;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		password_et_yoics.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				bAnyModified_Cloud = true;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// The focus listeners put the cursor at the end when a field gains focus and at the start
		// when it loses it, so an unfocused long value shows its beginning.
		username_et_yoics.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				if (!hasFocus) {
					username_et_yoics.setSelection(0);
				} else {
					username_et_yoics.setSelection(username_et_yoics.getText().toString().length());

				}

			}
		});

		password_et_yoics.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				if (!hasFocus) {
					password_et_yoics.setSelection(0);
				}
				else {
					password_et_yoics.setSelection(password_et_yoics.getText().toString().length());

				}
			}
		});

		username_et_sensr.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					username_et_sensr.setSelection(0);
				} else {
					username_et_sensr.setSelection(username_et_sensr.getText().toString().length());
				}
			}
		});

		password_et_sensr.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					password_et_sensr.setSelection(0);
				} else {
					password_et_sensr.setSelection(password_et_sensr.getText().toString().length());
				}
			}
		});

		email_et_ustream.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					email_et_ustream.setSelection(0);
				} else {
					email_et_ustream.setSelection(email_et_ustream.getText().toString().length());
				}
			}
		});

		username_et_ustream.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					username_et_ustream.setSelection(0);
				} else {
					username_et_ustream.setSelection(username_et_ustream.getText().toString().length());
				}
			}
		});

		password_et_ustream.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					password_et_ustream.setSelection(0);
				} else {
					password_et_ustream.setSelection(password_et_ustream.getText().toString().length());
				}
			}
		});
		
		username_et_unieyecloud.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					username_et_unieyecloud.setSelection(0);
				} else {
					username_et_unieyecloud.setSelection(username_et_unieyecloud.getText().toString().length());
				}
			}
		});

		password_et_unieyecloud.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					password_et_unieyecloud.setSelection(0);
				} else {
					password_et_unieyecloud.setSelection(password_et_unieyecloud.getText().toString().length());
				}
			}
		});
		// Name, password and e-mail fields set bAnyModified. These watchers also fire when the
		// loaders call setText, so bAnyModified is set after every load; the save triggers decide
		// with checkSetupItemIfModify instead.
		camera_name_et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				bAnyModified = true;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		password_et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				bAnyModified = true;
				SetupAllActivity.this.getCurrentFocus();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		comfirm_password_et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				bAnyModified = true;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		et_email.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				bAnyModified = true;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// u2_et_p2 is enabled only while the name field has focus; focusing it hands the focus
		// back to the name field.
		camera_name_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				if (!hasFocus) {
					camera_name_et.setSelection(0);
					u2_et_p2.setEnabled(false);
				} else {
					camera_name_et.setSelection(camera_name_et.getText().toString().length());
					u2_et_p2.setEnabled(true);

				}
			}
		});

		// focus on the second name field is passed on to the camera name field
		u2_et_p2.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {

					camera_name_et.requestFocus();
				}
			}
		});

		password_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				if (!hasFocus) {
					password_et.setSelection(0);
				} else {
					password_et.setSelection(password_et.getText().toString().length());
				}
			}
		});

		comfirm_password_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					comfirm_password_et.setSelection(0);
				} else {
					comfirm_password_et.setSelection(comfirm_password_et.getText().toString().length());
				}
			}
		});

		confirm_ustream_password_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					confirm_ustream_password_et.setSelection(0);
				} else {
					confirm_ustream_password_et.setSelection(confirm_ustream_password_et.getText().toString().length());
				}
			}
		});

		confirm_sensr_password_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					confirm_sensr_password_et.setSelection(0);
				} else {
					confirm_sensr_password_et.setSelection(confirm_sensr_password_et.getText().toString().length());
				}
			}
		});

		fromSite = new String[] { "active", "username", "password", "access_token", "mac_key", "created_at", "c_name", "ch_id", "ftp_url",
				"ftp_username", "ftp_pas", "new", "status", "email", "timezone" };
		// Keys for the AP maps bound to MyAdapter: ssid and password map to item1 and item2, and
		// SetActiveKeyIndex(3) refers to the cipher key.
		from = new String[] { "ssid", "password", "cloud_active", "cipher" };
		to = new int[] { R.id.item1, R.id.item2 };
		fillMaps = new ArrayList<HashMap<String, String>>();
		fillMapsSites = new ArrayList<HashMap<String, String>>();
		adapter = new MyAdapter(SetupAllActivity.this, fillMaps, R.layout.grid_item,
				from, to);
		adapter.enableSelection(false);
		adapter.SetActiveKeyIndex(3);
	}
    /**
     * Shared by the three dismiss chains; each run replaces it with the next task.
     */
    private SmartPhoneAsyncTask<Void, Void, BaseResponse> mDismissCamera;
    /**
     * Last remote action sent. remoteControl and the dismiss chains branch on this field in their
     * callbacks, not on any parameter.
     */
    private RemoteControlAction mAction ;
    
    
	/**
	 * Managed dialogs: id 0 builds a 12-hour TimePickerDialog and id 1 a DatePickerDialog from the
	 * current fields; any other id returns null.
	 */
	@Override
    protected Dialog onCreateDialog(int id) {
		AlertDialog dialog = null;
        switch (id) {
        case 0:
            dialog = new TimePickerDialog(this, mTimeSetListener, mHour, mMinute, false);
            break;
        case 1:
            dialog = new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
            break;
        }
        return dialog;
    }
	
	/**
	 * onCreateDialog runs once per id, so this refreshes the picker with the current fields each
	 * time it is shown.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
        case 0:
            ((TimePickerDialog) dialog).updateTime(mHour, mMinute);
            break;
        case 1:
            ((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
            break;
        }
    }

	/**
	 * No new cloud save starts while one is already running.
	 */
	private void SaveCloudSettingR40(){
		if ( !bSaving_Cloud){
		    		
			callSaveAPModeSettingApiR40();
	     		
		}
    }
	
	
	 private void SaveJalvotroCareCloudSetting(){
	    	callSaveJalvotroCareCloudSettingApi();
	 }
	
	private void showPasswordAlert(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.ID_InconsistentPassword))
	           .setPositiveButton(getResources().getString(R.string.ID_OK), new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int id) {
	            	   dialog.dismiss();
	               }
	           }).create();
		builder.setCancelable(false);
		builder.show();
	}
	
	
    // Dismisses the cameras one at a time, then logs out and leaves the app for the home screen
    private void dismissAllCameras() {
        // Each run takes the last camera off mCameraList and sends DIRECT_RESTART while two or
        // more remain, LOGOUT for the last; a success or a handled exception starts the next run.
        // Example with 3 cameras: slots 2 and 1 get DIRECT_RESTART, slot 0 LOGOUT, then teardown.
        // The SmartphoneApplication 4in1 slots are indexed by the list size.
        mDismissCamera = new SmartPhoneAsyncTask<Void, Void, BaseResponse>(SetupAllActivity.this, true) {

            @Override
            protected BaseResponse doInBackground(Void params) throws ConnectionException, ResponseException, InvalidNetworkException {
				if (mCameraList.size() >= 2) {
					mAction = RemoteControlAction.DIRECT_RESTART;
					String ip = mSmartphoneApplication.getCamera4in1(mCameraList.size() - 1).getIp();
					String port = mSmartphoneApplication.getCamera4in1(mCameraList.size() - 1).getPort();
					String session_id = mSmartphoneApplication.getSessionKey4in1(mCameraList.size() - 1);
					mCameraList.remove(mCameraList.size() - 1);
					mBaseResponse = mCameraService.dismissCamera4in1(ip, port, session_id, mAction);
					return mBaseResponse;
				}
				else if (mCameraList.size() > 0) {
					mAction = RemoteControlAction.LOGOUT;
					String ip = mSmartphoneApplication.getCamera4in1(mCameraList.size() - 1).getIp();
					String port = mSmartphoneApplication.getCamera4in1(mCameraList.size() - 1).getPort();
					String session_id = mSmartphoneApplication.getSessionKey4in1(mCameraList.size() - 1);
					mCameraList.remove(mCameraList.size() - 1);
					mBaseResponse = mCameraService.dismissCamera4in1(ip, port, session_id, mAction);
					return mBaseResponse;
				}
				else {
					// Only reached when the list was already empty; doOnSuccess treats null as the
					// signal to tear down.
					return null;
				}
            }

            @Override
            protected void doOnSuccess(BaseResponse result) {
				// Teardown order: app logout, HTTP counter reset, FIRSTRUN set to true, background
				// service stopped, datagram socket closed, this activity finished; in DIRECT mode
				// the phone leaves the camera's AP, then the home screen is shown and
				// System.exit(0) ends the process.
				if (result == null) {
                    mSmartphoneApplication.logout();
                    mCameraService.resetHttpCount();
                	SharedPreferences preference = getSharedPreferences("SETTING_INFO", MODE_PRIVATE);
                	preference.edit().putBoolean("FIRSTRUN", true).commit();
                    mSmartphoneApplication.stopBackgroundService();
                    mCameraService.closeDatagramSocket();
                    finish();
                    
                    if (mSmartphoneApplication.getCurrentMode().equals("DIRECT"))
                    	CameraCloudNScanListActivity.exitConnectOrigAP();
                    
                    Intent startMain = new Intent(Intent.ACTION_MAIN);
                    startMain.addCategory(Intent.CATEGORY_HOME);
                    startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(startMain);
                    System.exit(0);
				}
                else if (result.getResultStatus().equals("OK")) {
					// A result that is not OK ends the chain here without teardown.
					if (mAction.equals(RemoteControlAction.DIRECT_RESTART)) {
						Log.e("ModaLog", "Debuglog: dismissAllCameras doOnSuccess DIRECT_RESTART");
						if (mCameraList.size() > 0) {
							dismissAllCameras();
						} else {
							mSmartphoneApplication.logout();
							mCameraService.resetHttpCount();
							SharedPreferences preference = getSharedPreferences("SETTING_INFO", MODE_PRIVATE);
							preference.edit().putBoolean("FIRSTRUN", true).commit();
							mSmartphoneApplication.stopBackgroundService();
							mCameraService.closeDatagramSocket();
							finish();
							
							if (mSmartphoneApplication.getCurrentMode().equals("DIRECT"))
								CameraCloudNScanListActivity.exitConnectOrigAP();
							
							Intent startMain = new Intent(Intent.ACTION_MAIN);
							startMain.addCategory(Intent.CATEGORY_HOME);
							startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(startMain);
							System.exit(0);
						}
					}
					else if (mAction.equals(RemoteControlAction.LOGOUT)) {
						Log.e("ModaLog", "Debuglog: dismissAllCameras doOnSuccess LOGOUT");
						if (mCameraList.size() > 0) {
							dismissAllCameras();
						} else {
							mSmartphoneApplication.logout();
							mCameraService.resetHttpCount();
							SharedPreferences preference = getSharedPreferences("SETTING_INFO", MODE_PRIVATE);
							preference.edit().putBoolean("FIRSTRUN", true).commit();
							mSmartphoneApplication.stopBackgroundService();
							mCameraService.closeDatagramSocket();
							finish();
							
							if (mSmartphoneApplication.getCurrentMode().equals("DIRECT"))
								CameraCloudNScanListActivity.exitConnectOrigAP();
							
							Intent startMain = new Intent(Intent.ACTION_MAIN);
							startMain.addCategory(Intent.CATEGORY_HOME);
							startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(startMain);
							System.exit(0);
						}
					}
				}
            }

            @Override
            protected void getErrorCode(String errorCode) {
            }

            @Override
            protected boolean handleException(Exception exception) {
                boolean retry = false;
					// Exceptions for DIRECT_RESTART and LOGOUT still continue with the next camera
					// or the teardown, so an unreachable camera does not stop the chain; any other
					// action goes to the base handler.
					if (mAction.equals(RemoteControlAction.OFF_4IN1)) {
						if (mCameraList.size() > 0) {
							dismissAllCameras();
						} else {
							mSmartphoneApplication.logout();
							mCameraService.resetHttpCount();
		                	SharedPreferences preference = getSharedPreferences("SETTING_INFO", MODE_PRIVATE);
		                	preference.edit().putBoolean("FIRSTRUN", true).commit();
		                    mSmartphoneApplication.stopBackgroundService();
		                    mCameraService.closeDatagramSocket();
							finish();

                   			if (mSmartphoneApplication.getCurrentMode().equals("DIRECT"))
                        		CameraCloudNScanListActivity.exitConnectOrigAP();

		                    Intent startMain = new Intent(Intent.ACTION_MAIN);
		                    startMain.addCategory(Intent.CATEGORY_HOME);
		                    startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		                    startActivity(startMain);
		                    System.exit(0);
						}
					}
					else if (mAction.equals(RemoteControlAction.DIRECT_RESTART)) {
						Log.e("ModaLog", "Debuglog: dismissAllCameras handleException DIRECT_RESTART");
						if (mCameraList.size() > 0) {
							dismissAllCameras();
						} else {
							mSmartphoneApplication.logout();
							mCameraService.resetHttpCount();
		                	SharedPreferences preference = getSharedPreferences("SETTING_INFO", MODE_PRIVATE);
		                	preference.edit().putBoolean("FIRSTRUN", true).commit();
		                    mSmartphoneApplication.stopBackgroundService();
		                    mCameraService.closeDatagramSocket();
							finish();

                   			if (mSmartphoneApplication.getCurrentMode().equals("DIRECT"))
                        		CameraCloudNScanListActivity.exitConnectOrigAP();
                        	
		                    Intent startMain = new Intent(Intent.ACTION_MAIN);
		                    startMain.addCategory(Intent.CATEGORY_HOME);
		                    startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		                    startActivity(startMain);
		                    System.exit(0);
						}
					}
					else if (mAction.equals(RemoteControlAction.LOGOUT)) {
						Log.e("ModaLog", "Debuglog: dismissAllCameras handleException LOGOUT");
						if (mCameraList.size() > 0) {
							dismissAllCameras();
						} else {
							mSmartphoneApplication.logout();
							mCameraService.resetHttpCount();
		                	SharedPreferences preference = getSharedPreferences("SETTING_INFO", MODE_PRIVATE);
		                	preference.edit().putBoolean("FIRSTRUN", true).commit();
		                    mSmartphoneApplication.stopBackgroundService();
		                    mCameraService.closeDatagramSocket();
							finish();

                   			if (mSmartphoneApplication.getCurrentMode().equals("DIRECT"))
                        		CameraCloudNScanListActivity.exitConnectOrigAP();
                        	
		                    Intent startMain = new Intent(Intent.ACTION_MAIN);
		                    startMain.addCategory(Intent.CATEGORY_HOME);
		                    startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		                    startActivity(startMain);
		                    System.exit(0);
						}
					}
					else {
						retry = super.handleException(exception);
					}
                return retry;
            }
        };
        mDismissCamera.execute();
    }

    // Dismisses the cameras one at a time, then restarts scan polling
    private void dismissAllCameras4Rescan() {
        // Same chain as dismissAllCameras, but it ends in RestartScanPolling instead of exiting,
        // which then waits for the camera's network to appear under the new ID.
        mDismissCamera = new SmartPhoneAsyncTask<Void, Void, BaseResponse>(SetupAllActivity.this, true) {

            @Override
            protected BaseResponse doInBackground(Void params) throws ConnectionException, ResponseException, InvalidNetworkException {
				Log.e("ModaLog", "dismissAllCameras4Rescan doInBackground--->mCameraList.size()=" + mCameraList.size());
				if (mCameraList.size() >= 2) {
					mAction = RemoteControlAction.DIRECT_RESTART;
					String ip = mSmartphoneApplication.getCamera4in1(mCameraList.size() - 1).getIp();
					String port = mSmartphoneApplication.getCamera4in1(mCameraList.size() - 1).getPort();
					String session_id = mSmartphoneApplication.getSessionKey4in1(mCameraList.size() - 1);
					mCameraList.remove(mCameraList.size() - 1);
					mBaseResponse = mCameraService.dismissCamera4in1(ip, port, session_id, mAction);
					return mBaseResponse;
				}
				else if (mCameraList.size() > 0) {
					mAction = RemoteControlAction.LOGOUT;
					String ip = mSmartphoneApplication.getCamera4in1(mCameraList.size() - 1).getIp();
					String port = mSmartphoneApplication.getCamera4in1(mCameraList.size() - 1).getPort();
					String session_id = mSmartphoneApplication.getSessionKey4in1(mCameraList.size() - 1);
					mCameraList.remove(mCameraList.size() - 1);
					mBaseResponse = mCameraService.dismissCamera4in1(ip, port, session_id, mAction);
					return mBaseResponse;
				}
				else {
					return null;
				}
            }

            @Override
            protected void doOnSuccess(BaseResponse result) {
				Log.e("ModaLog", "dismissAllCameras4Rescan doOnSuccess result--->" + result);
                // A null or non-OK result stops the chain without polling. After a successful
                // LOGOUT the list is empty, so polling starts directly.
                if (result != null && result.getResultStatus().equals("OK")) {
					if (mAction.equals(RemoteControlAction.DIRECT_RESTART)) {
						if (mCameraList.size() > 0) {
							dismissAllCameras4Rescan();
						} else {
							Log.d("ModaLog", "dismissAllCameras4Rescan doOnSuccess DIRECT_RESTART RestartScanPolling");
							RestartScanPolling();
						}
					}
					else if (mAction.equals(RemoteControlAction.LOGOUT)) {
							Log.d("ModaLog", "dismissAllCameras4Rescan doOnSuccess LOGOUT RestartScanPolling");
							RestartScanPolling();
					}
				}
            }

            @Override
            protected void getErrorCode(String errorCode) {
            }

            @Override
            protected boolean handleException(Exception exception) {
                boolean showRelogin = false;
				Log.e("ModaLog", "dismissAllCameras4Rescan handleException ex=" + exception);
					if (mAction.equals(RemoteControlAction.DIRECT_RESTART)) {
						Log.e("ModaLog", "dismissAllCameras4Rescan handleException DIRECT_RESTART");
						if (mCameraList.size() > 0) {
							dismissAllCameras4Rescan();
						} else {
							Log.d("ModaLog", "dismissAllCameras4Rescan handleException DIRECT_RESTART RestartScanPolling");
							RestartScanPolling();
						}
					}
					else if (mAction.equals(RemoteControlAction.LOGOUT)) {
						Log.e("ModaLog", "dismissAllCameras4Rescan handleException LOGOUT");
						if (mCameraList.size() > 0) {
							dismissAllCameras4Rescan();
						} else {
							Log.d("ModaLog", "dismissAllCameras4Rescan handleException LOGOUT RestartScanPolling");
							RestartScanPolling();
						}
					}
					else {
						showRelogin = super.handleException(exception);
					}
                return showRelogin;
            }
        };
        mDismissCamera.execute();
    }

	/**
	 * Sends one remote-control action to the current camera. The follow-up decisions read the
	 * field mAction, not the parameter, so callers set mAction to the same value first.
	 */
	private void remoteControl(final Constants.RemoteControlAction action) {

		mCameraremote = new SmartPhoneAsyncTask<Void, Void, BaseResponse>(
				this, true) {

			@Override
			protected BaseResponse doInBackground(Void params)
					throws ConnectionException, ResponseException,
					InvalidNetworkException {

				Log.e("ModaLog","SetupAllActivity remoteControl mAction:"+ mAction+",isBack2CameraScan:"+isBack2CameraScan);
				mBaseResponse = mCameraService.remoteControl(action, "");
				
				// For a rescan logout or the first-password logout, polling stops and
				// showConstantLoadProgressUI occupies this worker thread for 20 seconds before the
				// result is delivered.
				if (isBack2CameraScan && mAction.equals(Constants.RemoteControlAction.LOGOUT)) {	
					if (mSmartphoneApplication.getFirstSetPasswordFalg()) { 
						mSmartphoneApplication.setFirstSetPasswordFalg(false);
					}
					
					if (timer != null) {
						timer.cancel();
						timer = null;
					}
					
					showConstantLoadProgressUI(20);  

				}else
				if (mSmartphoneApplication.getFirstSetPasswordFalg() && mAction.equals(Constants.RemoteControlAction.LOGOUT)) {	
						mSmartphoneApplication.setFirstSetPasswordFalg(false);	
						
						if (timer != null) {
							timer.cancel();
							timer = null;
						}
					   showConstantLoadProgressUI(20);  
				}

				return mBaseResponse;
			}
			
			@Override
			protected boolean handleException(Exception ex) {
				Log.i("ModaLog", "debuglog:remoteControl handleException mAction="+mAction);	
				// A failed LOGOUT still logs the app out: to the scan list when
				// toCameraCloudNScanListActivity asked for it, otherwise to the home screen and
				// process exit.
				if (mAction.equals(Constants.RemoteControlAction.LOGOUT)) {

					if (toCameraCloudNScanListActivityflag) {
						toCameraCloudNScanListActivityflag = false;
						mSmartphoneApplication.logout();
						mCameraService.resetHttpCount();

						SharedPreferences settings = getSharedPreferences("SETTING_INFO",
								MODE_PRIVATE);
						settings.edit().putBoolean("FIRSTRUN", true).commit();
						mSmartphoneApplication.stopBackgroundService();
						mCameraService.closeDatagramSocket();
						if (mSmartphoneApplication.getCurrentMode().equals(
								"DIRECT")) {
							CameraCloudNScanListActivity.exitConnectOrigAP();
						}
						Intent in = new Intent();
						in.setClass(SetupAllActivity.this,
								CameraCloudNScanListActivity.class);
						in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						mPhoneMainActivity.startActivity(in);
						finish();
						mPhoneMainActivity.finish();
						
					} else {

						mSmartphoneApplication.logout();
						mCameraService.resetHttpCount();

						SharedPreferences settings = getSharedPreferences("SETTING_INFO",
								MODE_PRIVATE);
						settings.edit().putBoolean("FIRSTRUN", true).commit();
						mSmartphoneApplication.stopBackgroundService();
						mCameraService.closeDatagramSocket();
						finish();

						if (mSmartphoneApplication.getCurrentMode().equals(
								"DIRECT")) {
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
				// LOGOUT success picks its target from the flags: the scan list when
				// toCameraCloudNScanListActivityflag or isBack2CameraScan is set, otherwise the
				// home screen and process exit. GOCLOUD success exits as well; other actions do
				// nothing here.
				Log.i("ModaLog", "debuglog:remoteControl doOnSuccess result="+result.getResultStatus()+" mAction="+mAction);
				if (result.getResultStatus().equals("OK")) {
	
					if (mAction.equals(Constants.RemoteControlAction.LOGOUT)) {
						if (toCameraCloudNScanListActivityflag) {
							toCameraCloudNScanListActivityflag = false;
							mSmartphoneApplication.logout();
							mCameraService.resetHttpCount();

							SharedPreferences settings = getSharedPreferences(
									"SETTING_INFO", MODE_PRIVATE);
							settings.edit().putBoolean("FIRSTRUN", true).commit();
							mSmartphoneApplication.stopBackgroundService();
							mCameraService.closeDatagramSocket();
							if (mSmartphoneApplication.getCurrentMode().equals(
									"DIRECT")) {
								CameraCloudNScanListActivity.exitConnectOrigAP();
							}
							Intent in = new Intent();
							in.setClass(SetupAllActivity.this, CameraCloudNScanListActivity.class);
							in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							mPhoneMainActivity.startActivity(in);
							finish();
							mPhoneMainActivity.finish();
						} else {
							// Shows the not-found toast once when a rescan timed out, then clears
							// both rescan flags.
							if (ScanTimeOutflag && reStartScanflag) {
								
								MyToast.makeText(SetupAllActivity.this,
										getString(R.string.ID_CamNotFound), Toast.LENGTH_LONG).show();
								ScanTimeOutflag = false;
								reStartScanflag = false;
							}
							mSmartphoneApplication.logout();
							mCameraService.resetHttpCount();

							SharedPreferences settings = getSharedPreferences("SETTING_INFO",
									MODE_PRIVATE);
							settings.edit().putBoolean("FIRSTRUN", true).commit();
							mSmartphoneApplication.stopBackgroundService();
							mCameraService.closeDatagramSocket();
							if (isBack2CameraScan) {
								isBack2CameraScan = false;
								Intent in = new Intent();
								in.setClass(SetupAllActivity.this,
										CameraCloudNScanListActivity.class);
								in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								mPhoneMainActivity.startActivity(in);
								finish();
								mPhoneMainActivity.finish(); 
							} else {

								if (mSmartphoneApplication.getCurrentMode().equals(
										"DIRECT")) {
									CameraCloudNScanListActivity.exitConnectOrigAP();
								}
								Intent startMain = new Intent(Intent.ACTION_MAIN);
								startMain.addCategory(Intent.CATEGORY_HOME);
								startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(startMain);
								System.exit(0);
							}
						}
					} else { 

						if (mAction.equals(Constants.RemoteControlAction.GOCLOUD)) {
							
							mSmartphoneApplication.logout();
							mCameraService.resetHttpCount();

							SharedPreferences settings = getSharedPreferences(
									"SETTING_INFO", MODE_PRIVATE);

							settings.edit().putBoolean("FIRSTRUN", true).commit();

							mSmartphoneApplication.stopBackgroundService();
							mCameraService.closeDatagramSocket();
							finish();

							if (mSmartphoneApplication.getCurrentMode().equals(
									"DIRECT")) {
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

		mCameraremote.execute(new Void[] {});

	}
	
	    /**
	     * One-argument form; same as setTimerTask(sid, 0).
	     */
	    private void setTimerTask(int sid){
	      setTimerTask(sid,0);
	    }
	    
	    /**
	     * Sids 1 and 5 post their own code every 1000 ms through timer and ignore time; sid 3
	     * posts 3 every time ms through longTimer, which the long-press handlers create first;
	     * sids 15 and 115 post once. Any other sid schedules nothing.
	     */
	    private void setTimerTask(int sid,final int time){
	  	  
	        if(sid==1){
	      	  /**
	      	   * timeTask run immediately if schedule function delay is 0;
	      	   */
	      	  timer.schedule(new TimerTask(){
	  			@Override
	  			public void run() {
	  				Message message=new Message();
	  				message.what=1;
	  			  handler.sendMessage(message);
	  			}
	            }, 0, 1000);
	        }else if(sid==3){
	      	  
	      	  longTimer.schedule(new TimerTask(){
	  			@Override
	  			public void run() {
	  				Message message=new Message();
	  				message.what=3;
					handler.sendMessage(message);
	  			}
	            }, 0, time);
	        }else if(sid==5){
	      	  /**
	      	   * timeTask run immediately if schedule function delay is 0;
	      	   */
	      	  timer.schedule(new TimerTask(){
	  			@Override
	  			public void run() {
	  				Message message=new Message();
	  				message.what=5;
	  			  handler.sendMessage(message);
	  			}
	            }, 0, 1000);
	        }else if(sid==15){
	        	timer.schedule(new TimerTask() {
					public void run() {
						Message message = new Message();
						message.what = 15;
						handler.sendMessage(message);
					}
				}, 0);
			}else if (sid == 115) {
				timer.schedule(new TimerTask() {
					public void run() {
						Message message = new Message();
						message.what = 115;
						handler.sendMessage(message);
					}
				}, 0);
			}
	    }
	    

	    private void setTimerTask(int sid,int delayTime,int periodTime){
	     
	  
	        // Sid 15 posts what=1, so it drives the same status poll as sid 1, only with a chosen
	        // delay and period; any other sid posts itself.
	        final int what = (sid==15) ? 1 : sid;
	      	  timer.schedule(new TimerTask(){
	  			@Override
	  			public void run() {
	  				Message message=new Message();
	  				message.what=what;
	  			    handler.sendMessage(message);
	  			}
	            }, delayTime, periodTime);
	    }
	    
	    /**
	     * Builds the Handler that turns timer messages into UI work. It is created in onResume on
	     * the UI thread, so the status tasks it starts and the views it updates are handled there.
	     */
	    private void setCameraView() {
			
			handler=new Handler(){
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					switch (msg.what) {
				    case 1:{
				  
					// loadCameraStatu is false while a poll is in flight, so ticks during a slow
					// request are dropped instead of starting overlapping tasks.
					if(loadCameraStatu){
						mGetCameraStatus = new GetCameraStatus(SetupAllActivity.this);
						mGetCameraStatus.execute();
					}
					  
				    }
					
					break;
					case 3:{
				    	// Long-press step. The limits are in Celsius, so a Fahrenheit value is
				    	// converted before comparing. Example in F: 103 converts to 39, below 40,
				    	// so it steps to 104; 104 converts to 40 and the next tick does nothing.
				    	if (longType == 1) {
							
							if (MAX_TEMPERATURE > (bDegreeC_temp?tempTemper:temperF2C(tempTemper))) {
								tempTemper += 1;
								if(tempTxt != null)
									tempTxt.setText(""+tempTemper);
							}
					    }
						else if (longType == -1) {
							
							if (MIN_TEMPERATURE < (bDegreeC_temp?tempTemper:temperF2C(tempTemper))) {
								tempTemper -= 1;
								if(tempTxt != null)
									tempTxt.setText(""+tempTemper);
							}
						}
							
					}
					break;
					case 5:{
				  
					// Same guard for the multi-camera poll.
					if(loadCameraStatu4in1){
						mGetCameraStatus4in1 = new GetCameraStatus4in1(SetupAllActivity.this);
						mGetCameraStatus4in1.execute();
					}
					  
				    }
					break;
					case 115:{
				  
				    	// Shows the waiting overlay; RestartScanPolling and
				    	// showConstantLoadProgressUI post this code.
				    	ItemUtil.showLoading(SetupAllActivity.this, false, getString(R.string.ID_Waiting));

					}
					break;
					}
				}
			};
		}
	
	/**
	 * Lower bound in Celsius for the temperature-alert dialog; MAX_TEMPERATURE is the upper one.
	 */
	private int MIN_TEMPERATURE = 10;
	
	TextView tempTxt;
	
	private int longType;
	
	private SmartPhoneAsyncTask<Void, Void, BaseResponse> mCameraremote;
	
	private Intent intent;	 
	
	private Timer longTimer;	
	
	private Handler handler;
	private GetCameraStatus mGetCameraStatus;
	private GetCameraStatus4in1 mGetCameraStatus4in1;
	
	/**
	 * Rescan state shared with WifiReceiver: reStartScanflag is set after each scan result and
	 * consumed by RestartScanPolling, and ScanTimeOutflag marks that 30 rounds passed without a
	 * match.
	 */
	private boolean reStartScanflag = false;
	private boolean ScanTimeOutflag = false;
	
	private SmartPhoneAsyncTask<Void, Void, BaseResponse> mRemoteCameraSetupTask;
	
	/**
	 * Static request to end a logout on the scan list; toCameraCloudNScanListActivity sets it and
	 * remoteControl clears it when it acts on it.
	 */
	static boolean toCameraCloudNScanListActivityflag = false;
	
	private SmartPhoneAsyncTask<Void, Void, Void> mRestartScanPollingCameraAP;
	
	/**
	 * Back saves first when checkSetupItemIfModify finds a change, continuing to the scan list
	 * afterwards; with nothing changed the exit dialog opens. Home launches the home screen, and
	 * other keys go to the base class.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
	    int keyValue = keyCode;
	    if (keyValue == KeyEvent.KEYCODE_BACK) {
	    	if(checkSetupItemIfModify()){
	    		savetoCameraCloudNScanListActivityflag = true;
	    		r40_save_all_ok_btn.performClick();
	    	}else{
		        exitHandle();
	    	}

	    } else if(keyValue == KeyEvent.KEYCODE_HOME){
	    	Intent intent= new Intent(android.content.Intent.ACTION_MAIN); 
	    	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
	    	intent.addCategory(Intent.CATEGORY_HOME); 
	    	startActivity(intent);
	    } else {
	    	result = super.onKeyDown(keyCode, event);
	    }
	    
		return result;
	}
	
    /**
     * Exit confirmation. OK stops polling and any pending setup task, then dismisses every listed
     * camera one by one, or logs out the single camera when the list is empty, which with no
     * navigation flag set ends on the home screen. The back key is consumed so only the buttons
     * close the dialog.
     */
    private void exitHandle() {	
		 	     
		Locale.getDefault().getLanguage();
		dialog = new Dialog(this);
		
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);  
		
		String str_AppName = mSmartphoneApplication.getAppName();
		String text = String.format(getString(R.string.ID_AskExitNoteWiFiSetup),str_AppName);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		dialog.setContentView(R.layout.item_message_dialog);
		lp.width = (int) DataUtil.dip2px(this, 280);
        lp.y = (int) DataUtil.dip2px(this, 20);
		dialogWindow.setAttributes(lp);
		dialog.setCancelable(false);
		dialog.show();

		TextView view1 = (TextView) dialog.findViewById(R.id.item_message_dialog_title);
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
					if(mCameraList!=null && mCameraList.size()>0){
																				
						if (timer != null) {
							timer.cancel();
							timer = null;
						}
						if (mGetCameraStatus != null) {
							mGetCameraStatus.cancel(true);
							mGetCameraStatus = null;
						}
						if (mGetCameraStatus4in1 != null) {
							mGetCameraStatus4in1.cancel(true);
							mGetCameraStatus4in1 = null;
						}
						if (mRemoteCameraSetupTask != null) {
							mRemoteCameraSetupTask.cancel(true);
							mRemoteCameraSetupTask = null;
						}

						dismissAllCameras();
						
					}else{
				    mAction = Constants.RemoteControlAction.LOGOUT;
				    remoteControl(mAction);
					}
			        }
			    }
			);
		
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {

					return true;
				} else {
					return false;
				}
			}
	     });	 

	}
	
	  /**
	   * Stops the timer and polls, unregisters the two receivers registered in onResume and ends a
	   * running rescan loop; onResume recreates all of them.
	   */
	  @Override
	  protected void onPause() {
		  
		  if (timer != null) {
				timer.cancel();
				timer = null;
			}
			if (mGetCameraStatus != null) {
				mGetCameraStatus.cancel(true);
				mGetCameraStatus = null;
			}
			if (mGetCameraStatus4in1 != null) {
				mGetCameraStatus4in1.cancel(true);
				mGetCameraStatus4in1 = null;
			}
			
			if (mRemoteCameraSetupTask != null) {
				mRemoteCameraSetupTask.cancel(true);
				mRemoteCameraSetupTask = null;
			}
			
			if (this.ChangeTabReceiver!=null){
			    unregisterReceiver(this.ChangeTabReceiver);
						
			}
			
			if (this.receiverWifi !=null){
			          unregisterReceiver(this.receiverWifi); 
		   }
			
			if (mRestartScanPollingCameraAP != null) {
				mRestartScanPollingCameraAP.quit();
				mRestartScanPollingCameraAP.cancel(true);
				mRestartScanPollingCameraAP = null;
			}
			
	        super.onPause();
	  }
	/**
	 * General settings fetched by GetCameraStatus when a card appears; callCameraFormatSD sends
	 * SDPercentForCar only when this object holds that field.
	 */
	CameraGeneralSetting cameraSettingTmp;
	private SmartPhoneAsyncTask<Void, Void, CameraGeneralSetting> mGetCameraSetupTask;
	private SmartPhoneAsyncTask<Void, Void, CameraTimeSetting> mGetTimeSettingTask;
	private CameraTimeSetting timeSetting;
	private CxxGeneralSetting cxxSetupSetting;
	private String formatstatus;

	/**
	 * Fetches the general, flir and model-specific settings and sets the toggles from them.
	 * getCameraAllSetupSetting calls it for car models after caching their settings, so those
	 * toggles show the camera's current values.
	 */
	private void getCameraSetup() {
		mGetCameraSetupTask = new SmartPhoneAsyncTask<Void, Void, CameraGeneralSetting>(this, true) {
			@Override
			protected CameraGeneralSetting doInBackground(Void params) throws ConnectionException,
					ResponseException, InvalidNetworkException {

				cameraSetting = mCameraService.getCameraGeneralSetting();
				flircameraSetting = mCameraService.getFlirGeneralSetting();
				
				if(mSmartphoneApplication.getModel().equals("U30R") || mSmartphoneApplication.getModel().equals("R30") || mSmartphoneApplication.getModel().equals("R40")){
					carcamcorderSetting = mCameraService.getCarCamcorderGeneralSetting();
				}else if(mSmartphoneApplication.getModel().equals("C120") || mSmartphoneApplication.getModel().equals("C200")){
					cxxSetupSetting = mCameraService.getCxxGeneralSetting();
				}
				return cameraSetting;
			}

			@Override
			protected void doOnSuccess(CameraGeneralSetting result) {
				if (null != result) {
					boolean bSoundOn = (result.getCameraGeneralSetting().getSound().equals("ON"));
					boolean b60HZ = (result.getCameraGeneralSetting().getTVSystem().equals("60HZ"));
					sound_tbtn.setChecked(bSoundOn);
					tv_system_tbtn.setChecked(b60HZ);

					String lang;
					boolean foundLang;
					// The language code is matched against ApiConstant.mLanguageAlpha2; a null or
					// unknown code falls back to DEFAULT_LANGUAGE_IDX.
					lang = cameraSetting.getCameraGeneralSetting().getLanguage();
					foundLang = false;
					if (lang != null) {
						for (int i = 0; i < ApiConstant.mLanguageAlpha2.length; i++) {
							if (lang.equals(ApiConstant.mLanguageAlpha2[i])) {
								language_idx = i;
								foundLang = true;
								break;
							}
						}
					}
					if (foundLang == false) {
						language_idx = DEFAULT_LANGUAGE_IDX;
					}
					language_btn.setText(ApiConstant.mLanguageStrings[language_idx]);
					mSmartphoneApplication.setLanguage(ApiConstant.mLanguageStrings[language_idx]);
				}
				// The flir setting is fetched for every model, and the Jalvotro Care UI is applied
				// whenever it is non-null.
				if (null != flircameraSetting) {//for Jalvotro Care flircameraSetting
					setJalvotroCareSetupUISetting();
				}
				// Car values go through SmartphoneApplication before reaching the toggles, so the
				// cache that other screens and checks read agrees with the views.
				if(mSmartphoneApplication.getModel().equals("U30R") || mSmartphoneApplication.getModel().equals("R30") || mSmartphoneApplication.getModel().equals("R40")){
					if (null != carcamcorderSetting) {
						mSmartphoneApplication.setCarCamcorder_GeneralSetting(carcamcorderSetting);
						boolean bAutoRecordingOn = (carcamcorderSetting.getCarCamGeneralSetting().getAutoRecording().equals("ON"));
						boolean bMotionDectorOn = (carcamcorderSetting.getCarCamGeneralSetting().getMotionDetector().equals("ON"));
						boolean bvoicerecordingOn = (carcamcorderSetting.getCarCamGeneralSetting().getVoiceRecording().equals("ON"));
						boolean lcdTimeoutOn = (carcamcorderSetting.getCarCamGeneralSetting().getLcdTimeOut().equals("ON"));
						boolean gSensorHOn = (carcamcorderSetting.getCarCamGeneralSetting().getGsensor().equals("H"));
						boolean gSensorLOn = (carcamcorderSetting.getCarCamGeneralSetting().getGsensor().equals("L"));
						String gSensorType;
						// H takes priority over L, and any other value is shown as OFF.
						if(gSensorHOn == true){
							gSensorType = "H";
							gSensorH_tbtn.setChecked(true);
							gSensorL_tbtn.setChecked(false);
							gSensorOff_tbtn.setChecked(false);
						}else if(gSensorLOn == true){
							gSensorType = "L";
							gSensorL_tbtn.setChecked(true);
							gSensorOff_tbtn.setChecked(false);
							gSensorH_tbtn.setChecked(false);
						}else {
							gSensorType = "OFF";
							gSensorOff_tbtn.setChecked(true);
							gSensorH_tbtn.setChecked(false);
							gSensorL_tbtn.setChecked(false);
						}
						String delayedShutdown;
						// Only the exact string OFF counts as off; any other value is treated as
						// 10SEC.
						boolean delayedShutdownOn = (carcamcorderSetting.getCarCamGeneralSetting().getDelayedShutdown().equals("OFF"));
						if(delayedShutdownOn == true){
							delayedShutdown = "OFF";

						}else{
							delayedShutdown = "10SEC";

						}
						mSmartphoneApplication.setAutoRecordingType(bAutoRecordingOn);
						mSmartphoneApplication.setMotionDectorType(bMotionDectorOn);
						mSmartphoneApplication.setDelayedShutdownType(delayedShutdown);

						mSmartphoneApplication.setVoiceRecording(bvoicerecordingOn);
						mSmartphoneApplication.setLcdTimeOut(lcdTimeoutOn);
						mSmartphoneApplication.setGSensor(gSensorType);

						auto_recording_tbtn.setChecked(mSmartphoneApplication.getAutoRecordingType());
						motion_detector_tbtn.setChecked(mSmartphoneApplication.getMotionDectorType());
						delayed_shutdown_tbtn.setChecked(mSmartphoneApplication.getDelayedShutdownType().equals("10SEC") ? true : false);

						voice_recording_tbtn.setChecked(mSmartphoneApplication.getVoiceRecording());
						lcdTimeout_tbtn.setChecked(mSmartphoneApplication.getLcdTimeOut());
					}
				}else if(mSmartphoneApplication.getModel().equals("C120") || mSmartphoneApplication.getModel().equals("C200")){
					if (null != cxxSetupSetting){
						mSmartphoneApplication.setCxx_GeneralSetting(cxxSetupSetting);
						boolean bLightOn = (cxxSetupSetting.getCxxGeneralSetting().getLight().equals("ON"));
						boolean bSlowMotionOn = (cxxSetupSetting.getCxxGeneralSetting().getSlow_motion().equals("ON"));
						boolean bNightModeOn = (cxxSetupSetting.getCxxGeneralSetting().getNight_mode().equals("ON"));
						boolean bTimeLapseOn = (cxxSetupSetting.getCxxGeneralSetting().getTime_lapse().equals("ON"));
						boolean bSelfTimerOn = (cxxSetupSetting.getCxxGeneralSetting().getSelf_timer().equals("ON"));
						String Resolution;
						if(cxxSetupSetting.getCxxGeneralSetting().getResolution().equals("FHD")){
							Resolution = "FHD";
						}else if(cxxSetupSetting.getCxxGeneralSetting().getResolution().equals("HD60")){
							Resolution = "HD60";
						}else{
							Resolution = "HD30";
						}
						mSmartphoneApplication.setResolutionType(Resolution);
						mSmartphoneApplication.setLightType(bLightOn);
						mSmartphoneApplication.setNightModeType(bNightModeOn);
						mSmartphoneApplication.setSlowMotionType(bSlowMotionOn);
						mSmartphoneApplication.setTimeLapseType(bTimeLapseOn);
						mSmartphoneApplication.setSelfTimerType(bSelfTimerOn);
					}
				}
			}
		};
		mGetCameraSetupTask.execute();
	}

	/**
	 * Loads the camera clock; the camera's one-based month is stored zero-based.
	 */
	private void getTimeSetting() {
		mGetTimeSettingTask = new SmartPhoneAsyncTask<Void, Void, CameraTimeSetting>(this, true) {
			@Override
			protected CameraTimeSetting doInBackground(Void params) throws ConnectionException,
					ResponseException, InvalidNetworkException {
				timeSetting = mCameraService.getCameraTimeSetting();
				Log.i("ModaLog","getTimeSetting" + String.valueOf(timeSetting));
				return timeSetting;
			}
			
			@Override
			protected void doOnSuccess(CameraTimeSetting result) {
				if (null != result) {
					mYear = Integer.valueOf(result.getCameraTimeSetting().getYear());
					mMonth = Integer.valueOf(result.getCameraTimeSetting().getMonth()) - 1;      
					mDay = Integer.valueOf(result.getCameraTimeSetting().getDay());
					mHour = Integer.valueOf(result.getCameraTimeSetting().getHour());
					mMinute = Integer.valueOf(result.getCameraTimeSetting().getMinute());
					updateDisplay();
				}
			}
		};
		mGetTimeSettingTask.execute();
	}
	
	/**
	 * 12-hour display. Examples: hour 0 shows 12 AM, 9 shows 09 AM, 12 shows 12 PM and 13 shows 01
	 * PM. The date line shows mMonth + 1.
	 */
	private void updateDisplay() {
		date_btn.setText(             
			new StringBuilder()                
				.append(mYear)
				.append(" / ")
				.append(mMonth + 1)
				.append(" / ")
				.append(mDay));
		if(mHour >12){
			time_btn.setText(            
				new StringBuilder()                
						.append(pad(mHour-12)).append(":")
						.append(pad(mMinute))
						.append(" PM"));
		}else if (mHour == 12){
			time_btn.setText(            
				new StringBuilder()                
						.append(pad(mHour)).append(":")
						.append(pad(mMinute))
						.append(" PM"));
		}else if(mHour == 00){
			time_btn.setText(            
				new StringBuilder()                
						.append(pad(mHour+12)).append(":")
						.append(pad(mMinute))
						.append(" AM"));
		}else{
			time_btn.setText(            
				new StringBuilder()                
						.append(pad(mHour)).append(":")
						.append(pad(mMinute))
						.append(" AM"));
		}
	}
	
	/**
	 * Two-digit padding for values 0 to 9; 7 becomes 07, while 10 and above are unchanged.
	 */
	private static String pad(int c) {
		return c >= 10 ? String.valueOf(c) : "0" + String.valueOf(c);
	}

	/**
	 * Format confirmation. The OK label sits on the negative button and Cancel on the positive
	 * one; OK locks the other tabs, sets bFormating and starts the format.
	 */
	private void formatSD() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getString(R.string.ID_AskFormatSD))
		.setNegativeButton(getResources().getString(R.string.ID_OK),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						mPhoneMainActivity.disableOtherTab(Constants.MAIN_CATEGORY_TYPE.SETUP);
						bFormating = true;
						callCameraFormatSD(Constants.SetupItem.FORMAT_SD, null, null);
					}
				})

		.setPositiveButton(getResources().getString(R.string.ID_Cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						 // 取消事件處理
						 dialog.dismiss();
					}
				}).create();
		builder.setCancelable(false);
		builder.show();
	}

	/**
	 * Starts the format, then waits for the status that GetCameraStatus.doOnSuccess stores in
	 * formatstatus, and reports the outcome with a toast before reopening the tabs.
	 */
	private void callCameraFormatSD(final Constants.SetupItem setupItem, String value1, String value2) {
		mRemoteCameraSetupTask = new SmartPhoneAsyncTask<Void, Void, BaseResponse>(this, true) {
			String formatStatusTemp;
			@Override
			protected BaseResponse doInBackground(Void params)throws
					ConnectionException, ResponseException, InvalidNetworkException {
				// A null cameraSettingTmp, or one without SDPercentForCar, sends FORMATSD with an
				// empty argument; otherwise the argument is an SDPercentForCar element with the
				// current car percent, e.g. 50 wrapped in that element.
				if (SetupAllActivity.this.cameraSettingTmp == null || (cameraSettingTmp != null
						&& cameraSettingTmp.getCameraGeneralSetting().getSDPercentForCar() == null)) {
					mBaseResponse = mCameraService.remoteControl(Constants.RemoteControlAction.FORMATSD, "");
				}else if(cameraSettingTmp != null && cameraSettingTmp.getCameraGeneralSetting().getSDPercentForCar() != null){
					mBaseResponse = mCameraService.remoteControl(Constants.RemoteControlAction.FORMATSD, "<SDPercentForCar>"
							+ SDPercentForCar + "</SDPercentForCar>");
				}
				Log.d("ModaLog","callCameraFormatSD: FORMATSD mBaseResponse:"+mBaseResponse.getResultStatus());
				// formatstatus is reset to 0 so only a status reported after this request ends the
				// wait.
				formatstatus = "0";
				formatTimeOutCount = 5;
				// poll the format status once a second until it changes or the timeout runs out
				do {
					// The status is sampled before each one-second sleep, so a change is seen one
					// round later. Example: a change to 1 during the second sleep is read at the
					// third sample and the loop ends with formatTimeOutCount at 2. After five
					// samples the wait ends regardless.
					formatStatusTemp = formatstatus;
					Log.d("ModaLog","callCameraFormatSD: FORMATSD formatstatus:"+formatstatus);
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						Log.e("ModaLog", "debuglog: InterruptedException " + "formatTimeOutCount= " + formatTimeOutCount);
						e.printStackTrace();
					}
					formatTimeOutCount--;
				} while ((formatTimeOutCount > 0) && formatStatusTemp.equals("0"));
				return mBaseResponse;
			}
			
			@Override
			protected boolean handleException(Exception ex) {
				loadCameraStatu = true;
				if (ex instanceof ResponseException) {
					ResponseException e = (ResponseException) ex;
					// Error code "-8" shows the no-SD-card toast, clears bFormating, re-enables
					// the setup tab and returns false without calling super. Other
					// ResponseExceptions clear bFormating and re-enable the tab, then go to super.
					if (e.getErrorResponse().getErrorCode().equals("-8")) {
						MyToast.makeText(SetupAllActivity.this, getString(R.string.ID_NoSDCard), Toast.LENGTH_LONG).show();
						bFormating = false;
						mPhoneMainActivity.enableTab(Constants.MAIN_CATEGORY_TYPE.SETUP);
						return false;
					}
					bFormating = false;
					mPhoneMainActivity.enableTab(Constants.MAIN_CATEGORY_TYPE.SETUP);
				}else{
					bFormating = false;
					mPhoneMainActivity.enableTab(Constants.MAIN_CATEGORY_TYPE.SETUP);
				}
				return super.handleException(ex);
			}
				
			@Override
			protected void doOnSuccess(BaseResponse result) {
				if (result != null) {
					if (result.getResultStatus().equals("OK")) {
						// 1 means success and -1 failure; a status still 0 after the wait shows no
						// toast.
						if(formatStatusTemp.equals("1")){
							MyToast.makeText(SetupAllActivity.this, getString(R.string.ID_FormatOK), Toast.LENGTH_LONG).show();

							mPhoneMainActivity.enableTab(Constants.MAIN_CATEGORY_TYPE.SETUP);
						}else if(formatStatusTemp.equals("-1")){

							MyToast.makeText(SetupAllActivity.this, getString(R.string.ID_FormatNG), Toast.LENGTH_LONG).show();

						}
					} else {
							MyToast.makeText(SetupAllActivity.this, getString(R.string.ID_FormatNG), Toast.LENGTH_LONG).show();

					}
				}else{

					MyToast.makeText(SetupAllActivity.this, getString(R.string.ID_FormatNG), Toast.LENGTH_LONG).show();


				}
				// bFormating is cleared 3 s later, so tab broadcasts stay ignored for that time.
				format_btn.postDelayed(new Runnable() {
					@Override
					public void run() {
						bFormating = false;
					}
				},3000);
				loadCameraStatu = true;
				mPhoneMainActivity.enableTab(Constants.MAIN_CATEGORY_TYPE.SETUP);
			}
		};
		mRemoteCameraSetupTask.execute();
		
	}

	private void formatSDResult(String message){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message)
				.setPositiveButton(getResources().getString(R.string.ID_OK),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						}).create();
		builder.setCancelable(false);
		builder.show();
	}
	/**
	 * Same swapped button layout as formatSD; OK sends the DEFAULT action.
	 */
	private void defaultSetting() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getString(R.string.ID_AskDefaultSetting))
		.setNegativeButton(getResources().getString(R.string.ID_OK),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						callCameraDefaultSetting(Constants.SetupItem.DEFAULT_SETTING, null, null);
					}
				})

		.setPositiveButton(getResources().getString(R.string.ID_Cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// 取消事件處理
						dialog.dismiss();
					}
				}).create();
		builder.setCancelable(false);
		builder.show();
	}

    private SmartPhoneAsyncTask<Void, Void, BaseResponse> mRemoteCameraSetup2Task;
    private SmartPhoneAsyncTask<Void, Void, BaseResponse> mSetCameraIdTask;
    private SmartPhoneAsyncTask<Void, Void, BaseResponse> mSetCameraSetupTask;
    /**
     * Responses kept as fields: mBaseResponse for the main request and mBaseResponse0 for the
     * AP-mode request sent alongside it.
     */
    private BaseResponse mBaseResponse=null;
    private BaseResponse mBaseResponse0=null;
    private Runnable mMytoCameraCloudNScanListActivityRunnable;
    private Runnable mMytoChangeTabRunnable;
    
    /**
     * After a successful reset the stored password is cleared, isResetDefaulted is set and the
     * full reload runs; getAllSetupSetting at its end sees the flag and either rescans, when the
     * reset changed the ID, or shows the reset-done toast.
     */
    private void callCameraDefaultSetting(final Constants.SetupItem setupItem, String wifi_id,
            String password) {
        
        mRemoteCameraSetup2Task = new SmartPhoneAsyncTask<Void, Void, BaseResponse>(this, true) {

            @Override
            protected BaseResponse doInBackground(Void params)
                    throws ConnectionException, ResponseException, InvalidNetworkException {
                
                mBaseResponse = mCameraService.remoteControl(Constants.RemoteControlAction.DEFAULT , "");
                
                return mBaseResponse;
            }

            @Override
            protected void doOnSuccess(BaseResponse result) {
                
                if (result != null) {
                    if (result.getResultStatus().equals("OK")) {
                        
                        // Clears both the stored and the current password for this camera name.
                        if(setupItem.equals(Constants.SetupItem.DEFAULT_SETTING)){
                            mSmartphoneApplication.saveCameraPassword("", mSmartphoneApplication.getCamera().getName());
                            mSmartphoneApplication.setCameraPassword("");
                        }
                        
                        isResetDefaulted = true;
                        getCameraAllSetupSettingForRestUsed(mCamera.getIp(), mCamera.getPort());
                        
                    }
                    
                } else {

                    MyToast.makeText(SetupAllActivity.this, getString(R.string.ID_SaveNG), Toast.LENGTH_LONG).show();
                } 
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
            }

        };
        mRemoteCameraSetup2Task.execute();
    }
    
    private void defaultSettingResult(String msg){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg)
            
               .setPositiveButton( getResources().getString(R.string.ID_OK), new DialogInterface.OnClickListener() {
                   
                   public void onClick(DialogInterface dialog, int id) {
                       dialog.dismiss();
                       if(bIDModified){
                           isBack2CameraScan = true;
                           mAction = Constants.RemoteControlAction.LOGOUT;
                           remoteControl(mAction);
                       }
                    }
               })
               .create();
        builder.setCancelable(false);
        builder.show();
    }
    
    /**
     * Sends the ID and password, then the cloud/AP XML, as two requests; only the first response
     * decides success. The model prefix is added unless wifi_id already has it. Example for R30:
     * Garage becomes R2-Garage, and R2-Garage stays as it is.
     */
    private void callSetCameraIdApi() {
        
        mSetCameraIdTask = new SmartPhoneAsyncTask<Void, Void, BaseResponse>(this, true) {
            
            @Override
            protected BaseResponse doInBackground(Void params)  throws ConnectionException, ResponseException, InvalidNetworkException {
                
                // Set on the worker thread and cleared by doOnSuccess or handleException.
                bSaving = true;
                StringBuilder sb = new StringBuilder();
                String wifi_id_set = null;
                if (mSmartphoneApplication.getModel().equals("B30")){
                    if(wifi_id.startsWith(getString(R.string.ID_PJ_Prefix))){
                        wifi_id_set = wifi_id; 
                    }else{
                        wifi_id_set = getString(R.string.ID_PJ_Prefix)+wifi_id;
                    }
                }else if (mSmartphoneApplication.getModel().equals("U30R") 
                          || mSmartphoneApplication.getModel().equals("R30") 
                          || mSmartphoneApplication.getModel().equals("R40")){
                    if (wifi_id.startsWith("R2-")){
                        wifi_id_set = wifi_id; 
                    }else{
                        wifi_id_set = "R2-"+wifi_id;
                    }
                }
                else if (mSmartphoneApplication.getModel().equals("C120") 
                         || mSmartphoneApplication.getModel().equals("C200")){
                    if (wifi_id.startsWith("C2-")){
                        wifi_id_set = wifi_id; 
                    }else{
                        wifi_id_set = "C2-"+wifi_id;
                    }
                }else{
                    if (wifi_id.startsWith("U2-")){
                        wifi_id_set = wifi_id; 
                    }else{
                        wifi_id_set = "U2-"+wifi_id;
                    }
                }
             
                sb.append("<IDPassword>");
                sb.append(CecString.makeXmlElement("ID", wifi_id_set));
                sb.append(CecString.makeXmlElement("Password", password));
                sb.append("</IDPassword>"); 
                
                String strXML = sb.toString();
                Log.i("ModaLog", "debuglog: SetupAllActivity callSetCameraIdApi ID="+wifi_id_set);
               
                mBaseResponse = mCameraService.setCameraGeneralSetup(strXML);
                
                // The AP-mode XML comes from save2camera_B30DirectModeCloudsetting, so the e-mail
                // field and the AP list go out with every ID save.
                strXML = save2camera_B30DirectModeCloudsetting();
                mBaseResponse0 = mCameraService.setAPModeSetting2(strXML);
               
              
                return mBaseResponse;
            }

            @Override
            protected void doOnSuccess(BaseResponse result) {
                
                // Both branches store the new name and password; an ID change also stops polling
                // and drops the sessions, then rescans.
                if (result.getResultStatus().equals("OK")) {
                    bAnyModified = false;
                    getCamera_Time_WifiId_CloudModeSetting(mCamera.getIp(), mCamera.getPort());
                    if(!bIDModified){
                        MyToast.makeText(SetupAllActivity.this, getString(R.string.ID_SaveOK), Toast.LENGTH_LONG).show();
                        mCamera.setName(wifi_id);
                        mSmartphoneApplication.setCameraPassword(password);
                        mSmartphoneApplication.saveCameraPassword(password, wifi_id);
                    }else{
                        MyToast.makeText(SetupAllActivity.this, getString(R.string.ID_SaveOKRescan), Toast.LENGTH_LONG).show();
                        mCamera.setName(wifi_id);
                        mSmartphoneApplication.setCameraPassword(password);
                        mSmartphoneApplication.saveCameraPassword(password, wifi_id);
                        beforeRescanAction();
                        isBack2CameraScan = true;
                        if (mCameraList != null && mCameraList.size() > 0) {
                            Log.i("ModaLog", "debuglog: dismissAllCameras4Rescan mCameraList"+mCameraList+" mCameraList.size()="+mCameraList.size());
                            dismissAllCameras4Rescan();
                            
                        }else{
                            mAction = Constants.RemoteControlAction.LOGOUT;
                            remoteControl(mAction);
                        }
                    }
                } else {
                    MyToast.makeText(SetupAllActivity.this, getString(R.string.ID_SaveNG), Toast.LENGTH_LONG).show();
                }
                bSaving = false;
            }
            
            @Override  
            protected boolean handleException(Exception ex) {
                bSaving = false;
                return super.handleException(ex);
            }
        };
        
        mSetCameraIdTask.execute();
    }
       
    /**
     * Full save. Sends the cloud/AP XML first, then one general-setup XML with time, sound, TV
     * system, language, ID and password, detection, temperature alert and IR LED. The fragments
     * are appended without an enclosing element.
     */
    private void callSetCameraSetupR40Api() {
 
        mSetCameraSetupTask = new SmartPhoneAsyncTask<Void, Void, BaseResponse>(this, true) {
            
            @Override
            protected BaseResponse doInBackground(Void params)  throws ConnectionException, ResponseException, InvalidNetworkException {

                bSaving = true;
                
              
                /****************APModeSetting*******************/
                
                String strXML = save2camera_B30DirectModeCloudsetting();
                Log.i("ModaLog","debuglog: callSaveAPModeSettingApiR40:"+strXML);
                // Its response, mBaseResponse0, is not part of the success check; only the
                // general-setup response below is.
                mBaseResponse0 = mCameraService.setAPModeSetting2(strXML);
                
               
                StringBuilder sb = new StringBuilder();
                
                // An mYear of 0 means no time was ever loaded, so the Time block is skipped.
                if (bTimeEverModified && mYear!=0) {
                    sb.append("<Time>");
                    sb.append(CecString.makeXmlElement("Year", mYear));
                    sb.append(CecString.makeXmlElement("Month", mMonth + 1));
                    sb.append(CecString.makeXmlElement("Day", mDay));
                    sb.append(CecString.makeXmlElement("Hour", mHour));
                    sb.append(CecString.makeXmlElement("Minute", mMinute));
                    sb.append("</Time>");
                    Log.d("ModaLog", "SetupAllActivity callSetCameraSetupR40Api: "+"mYear:"+mYear+" mMonth:"+mMonth+" mDay:"+mDay+" mHour:"+mHour+" mMinute:"+mMinute);
                }
                
                sb.append(CecString.makeXmlElement("Sound",cameraSetting.getCameraGeneralSetting().getSound()));
                sb.append(CecString.makeXmlElement("TVSystem",cameraSetting.getCameraGeneralSetting().getTVSystem()));
                 sb.append(CecString.makeXmlElement("LANGUAGE",cameraSetting.getCameraGeneralSetting().getLanguage()));
                
                // This path accepts ID_PJ_Prefix, "R2-", "C2-" or "U2-" as already prefixed. Any
                // other ID gets ID_PJ_Prefix. The same rule is repeated in doOnSuccess, so both
                // copies must change together or the stored ID will differ from the one sent.
                String wifi_id_set = null;
                if (wifi_id.startsWith(getString(R.string.ID_PJ_Prefix))){
                   wifi_id_set = wifi_id;
                }else if (wifi_id.startsWith("R2-")){
                    wifi_id_set = wifi_id;
                }else if (wifi_id.startsWith("C2-") || wifi_id.startsWith("U2-")){
                    wifi_id_set = wifi_id;
                }else{
                    wifi_id_set = getString(R.string.ID_PJ_Prefix)+wifi_id;
                }
                sb.append("<IDPassword>");
                sb.append(CecString.makeXmlElement("ID", wifi_id_set));
                sb.append(CecString.makeXmlElement("Password", password));
                sb.append("</IDPassword>");
              
                sb.append("<AUDIO_DETECTION>"); 
                sb.append(CecString.makeXmlElement("ENABLE", flircameraSetting.getFlirGeneralSetting().getAudiodetectionEnable()));
                sb.append(CecString.makeXmlElement("SENSITIVITY", Integer.toString((int)audio_bar.getRating())));
                sb.append("</AUDIO_DETECTION>");
                sb.append("<MOTION_DETECTION>"); 
                sb.append(CecString.makeXmlElement("ENABLE", flircameraSetting.getFlirGeneralSetting().getMotiondetectionEnable()));
                sb.append(CecString.makeXmlElement("SENSITIVITY", Integer.toString((int)motion_bar.getRating())));
                sb.append("</MOTION_DETECTION>");
                sb.append("<TEMPERATURE_ALERT>"); 
                sb.append(CecString.makeXmlElement("ENABLE", flircameraSetting.getFlirGeneralSetting().getTemp_alertEnable()));  
                // Thresholds are sent in Celsius. In Fahrenheit mode they are converted first: 95
                // F is sent as 35 and 50 F as 10.
                sb.append(CecString.makeXmlElement("TYPE", "C"));  
                if(bDegreeC){
                    sb.append(CecString.makeXmlElement("MAX", curTemperMax));  
                    sb.append(CecString.makeXmlElement("MIN", curTemperMin));    
                }else{
                    sb.append(CecString.makeXmlElement("MAX", temperF2C(curTemperMax)));  
                    sb.append(CecString.makeXmlElement("MIN", temperF2C(curTemperMin)));  
                }
                sb.append("</TEMPERATURE_ALERT>");
                sb.append(CecString.makeXmlElement("IR_LED", cameraSetting.getCameraGeneralSetting().getIr_led()));
               
                strXML = sb.toString();
                Log.i("dh", "debuglog: SetupAllActivity callSetCameraSetupApi ID="+wifi_id_set);
                Log.i("ModaLog", "debuglog: SetupAllActivity callSetCameraSetupApi ID="+wifi_id_set);
               
                mBaseResponse = mCameraService.setCameraGeneralSetup(strXML);
               
                
                return mBaseResponse;
            }
            
            @Override
            protected void doOnSuccess(BaseResponse result) {
                
                if (result.getResultStatus().equals("OK")) {
                    String wifi_id_set=null;
                    if (wifi_id.startsWith(getString(R.string.ID_PJ_Prefix))){
                        wifi_id_set = wifi_id; 
                    }else if (wifi_id.startsWith("R2-")){
                        wifi_id_set = wifi_id;
                    }else if (wifi_id.startsWith("C2-") || wifi_id.startsWith("U2-")){
                        wifi_id_set = wifi_id;
                    }else{
                        wifi_id_set = getString(R.string.ID_PJ_Prefix)+wifi_id;
                    }
                    // Records the camera at the front of the CLOUDCAMERA list, using the same
                    // prefix rule as the request.
                    SaveCloudCameraToSharedPreference(mSmartphoneApplication.getCameraID(), wifi_id_set, password, String.valueOf(mSmartphoneApplication.getRememberPassSetting()));
                    
                    bAnyModified = false;
                    mSmartphoneApplication.setCameraPassword(password);
                    // Updates the stored 4in1 password of the slot whose listed name and stored ID
                    // both equal this camera's ID.
                    if(mCameraList!=null){
                        if(mCameraList!=null && mCameraList.size() > 0){
                            for (int i = 0; i < mCameraList.size(); i++) {
                                if (mCameraList.get(i).getName().equals(mSmartphoneApplication.getCameraID())) {
                                    if (mSmartphoneApplication.getCameraID4in1(i).equals(mSmartphoneApplication.getCameraID())) {
                                        Log.i("ModaLog","SetupAllActivity callSetCameraSetupR40Api doOnSuccess getCameraID4in1(i:"+i+"):"+mSmartphoneApplication.getCameraID4in1(i));
                                        if(!mSmartphoneApplication.getCameraPassword4in1(i).equals(password)){
                                            Log.d("ModaLog", "SetupAllActivity callSetCameraSetupR40Api doOnSuccess modify 4in1 password!!");
                                            mSmartphoneApplication.setCameraPassword4in1(i, password);
                                        }
                                    }
                                }
                            }
                        }
                        
                    }
                    if(!bIDModified){
                        MyToast.makeText(SetupAllActivity.this, getString(R.string.ID_SaveOK), Toast.LENGTH_LONG).show();
                        mCamera.setName(wifi_id);
                        mSmartphoneApplication.setCameraPassword(password);
                        mSmartphoneApplication.saveCameraPassword(password, wifi_id);
                         
                        getCamera_Time_WifiId_CloudModeSetting(mCamera.getIp(), mCamera.getPort());
                        // Pending navigation resumes 2000 ms later through the runnables built in
                        // the constructor; with nothing pending only the tab gate reopens.
                        if(savetoCameraCloudNScanListActivityflag){
                            Handler myHandler=new Handler();
                            myHandler.postDelayed(mMytoCameraCloudNScanListActivityRunnable, 2000);
                        }else if(savetoChangeTabflag){
                            Handler myHandler=new Handler();
                            myHandler.postDelayed(mMytoChangeTabRunnable, 2000);
                        }else{
                            Handler myHandler=new Handler();
                            myHandler.postDelayed(mMyCanChangeTabRunnable, 2000);
                        }
                    }else{
                        MyToast.makeText(SetupAllActivity.this, getString(R.string.ID_SaveOKRescan), Toast.LENGTH_LONG).show();
                        mCamera.setName(wifi_id);
                        mSmartphoneApplication.setCameraPassword(password);
                        mSmartphoneApplication.saveCameraPassword(password, wifi_id);
                        beforeRescanAction();
                        isBack2CameraScan = true;
                        if (mCameraList != null && mCameraList.size() > 0) {
                            Log.i("ModaLog", "debuglog: dismissAllCameras4Rescan mCameraList"+mCameraList+" mCameraList.size()="+mCameraList.size());
                            dismissAllCameras4Rescan();
                            
                        }else{
                            mAction = Constants.RemoteControlAction.LOGOUT;
                            remoteControl(mAction);
                        }
                        canChangeTabFlag=true;
                    }
                   
                } else {
                    canChangeTabFlag=true;
                    MyToast.makeText(SetupAllActivity.this, getString(R.string.ID_SaveNG), Toast.LENGTH_LONG).show();
                }
                bSaving = false;
            }
            
            @Override  
            protected boolean handleException(Exception ex) {
                bSaving = false;
                canChangeTabFlag=true;
                return super.handleException(ex);
            }
        };
        
        mSetCameraSetupTask.execute();
    }
    /**
     * AP-mode info from the camera, with its site list and AP list. The loaders replace it;
     * onActivityResult and the XML builders read and edit its AP list.
     */
    private APModeInfo2 apModeInfo;
    private String                               saved_ap_ssid;
    private String                               saved_sensr_active_status;
    private String                               saved_sensr_new_status;
    private String                               saved_sensr_password;
    private String                               saved_sensr_username;
    private String                               saved_ustream_active_status;
    private String                               saved_ustream_email;
    private String                               saved_ustream_new_status;
    private String                               saved_ustream_password;
    private String                               saved_ustream_username;
    
    /**
     * Saves time, sound, TV system and the car-camcorder values. carcamcorderSetting is only
     * fetched for the U30R, R30 and R40 models, so this path needs one of those.
     */
    private void callSetCameraSetupApi() {
        mSetCameraSetupTask = new SmartPhoneAsyncTask<Void, Void, BaseResponse>(this, true) {
            @Override
            protected BaseResponse doInBackground(Void params)
                    throws ConnectionException, ResponseException, InvalidNetworkException {
                bSaving = true;
                
                StringBuilder sb = new StringBuilder();
                
                // the time is only sent when the user changed it
                if (bTimeEverModified && mYear != 0) {
                    sb.append("<Time>");
                    sb.append(CecString.makeXmlElement("Year", mYear));
                    sb.append(CecString.makeXmlElement("Month", mMonth + 1));
                    sb.append(CecString.makeXmlElement("Day", mDay));
                    sb.append(CecString.makeXmlElement("Hour", mHour));
                    sb.append(CecString.makeXmlElement("Minute", mMinute));
                    sb.append("</Time>");
                }
                
                sb.append(CecString.makeXmlElement("Sound", cameraSetting.getCameraGeneralSetting().getSound()));
                
                sb.append(CecString.makeXmlElement("TVSystem", cameraSetting.getCameraGeneralSetting().getTVSystem()));
                sb.append(CecString.makeXmlElement("RESOLUTION",
                        carcamcorderSetting.getCarCamGeneralSetting().getResolution()));
                sb.append(CecString.makeXmlElement("VOICE_RECORDING",
                        carcamcorderSetting.getCarCamGeneralSetting().getVoiceRecording()));
                sb.append(CecString.makeXmlElement("MOTION_DETECTOR",
                        carcamcorderSetting.getCarCamGeneralSetting().getMotionDetector()));
                sb.append(CecString.makeXmlElement("G_SENSOR",
                        carcamcorderSetting.getCarCamGeneralSetting().getGsensor()));
                sb.append(CecString.makeXmlElement("DELAY_SHUTDOWN",
                        carcamcorderSetting.getCarCamGeneralSetting().getDelayedShutdown()));
                String strXML = sb.toString();
                Log.i("ModaLog", "debuglog: SetupAllActivity callSetCameraSetupApi=" + strXML);
                mBaseResponse = mCameraService.setCameraGeneralSetup(strXML);
                return mBaseResponse;
            }
            
            @Override
            protected void doOnSuccess(BaseResponse result) {
                if (result.getResultStatus().equals("OK")) {
                    bAnyModified = false;
                    getCamera_Time_WifiId_CloudModeSetting(mCamera.getIp(),mCamera.getPort());
                    
                    if (!bIDModified) {
                        MyToast.makeText(
                                SetupAllActivity.this,
                                SetupAllActivity.this
                                        .getString(R.string.ID_SaveOK), Toast.LENGTH_LONG).show();
                        mCamera.setName(wifi_id);
                        mSmartphoneApplication.setCameraPassword(password);
                        mSmartphoneApplication.saveCameraPassword(password, wifi_id);
                    } else {
                        MyToast.makeText(
                                SetupAllActivity.this,
                                SetupAllActivity.this
                                        .getString(R.string.ID_SaveOKRescan), Toast.LENGTH_LONG).show();
                        mCamera.setName(wifi_id);
                        mSmartphoneApplication.setCameraPassword(password);
                        mSmartphoneApplication.saveCameraPassword(password, wifi_id);
                        beforeRescanAction();
                        isBack2CameraScan = true;
                        
                        if (mCameraList != null && mCameraList.size() > 0) {
                            Log.i("ModaLog", "debuglog: dismissAllCameras4Rescan mCameraList" + mCameraList
                                    + " mCameraList.size()=" + mCameraList.size());
                            dismissAllCameras4Rescan();
                        } else {
                            mAction = Constants.RemoteControlAction.LOGOUT;
                            remoteControl(mAction);
                        }
                    }
                } else {
                    MyToast.makeText(SetupAllActivity.this, SetupAllActivity.this
                            .getString(R.string.ID_SaveNG), Toast.LENGTH_LONG).show();
                }
                bSaving = false;
            }
            
            @Override
            protected boolean handleException(Exception ex) {
                bSaving = false;
                return super.handleException(ex);
            }
        };
        mSetCameraSetupTask.execute();
    }
    
    /**
     * Rebuilds the AP list from the CLOUDAPLIST entry in SharedPreferences after
     * CloudAPListActivity returns, then shows the cloud-active AP. apModeInfo must already be
     * loaded.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CLOUDAP_SETTING) {
            if (requestCode == CLOUDAP_SETTING) {
                try {
                    int idxActiveAP = -1;
                    
                    // apModeInfo's own list is cleared and refilled, so the XML builders see the
                    // edited list.
                    List<AP2> apList = apModeInfo.getAPList();
                    apList.clear();
                    
                    // load the cloud AP list saved in SharedPreferences
                    jsonArray = new JSONArray();
                    jsonArray = JSONSharedPreferences.loadJSONArray(SetupAllActivity.this,
                            "SMARTPHNOE_", "CLOUDAPLIST");
                    Log.i("ModaLog", "onActivityResult, jsonArray: " + jsonArray);
                    
                    if (jsonArray != null && jsonArray.length() != 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            AP2 ap = new AP2();
                            ap.setSSID(jsonArray.getJSONObject(i).getString("SSID"));
                            ap.setPassword(jsonArray.getJSONObject(i).getString("Password"));
                            ap.setCipher(jsonArray.getJSONObject(i).getString("Cipher"));
                            ap.setCloudActive(jsonArray.getJSONObject(i).getString("CloudActive"));
                            apList.add(ap);
                            
                            // The active entry is moved to the front. With one active entry at
                            // position i the list holds i + 1 items at that point, so remove(i)
                            // takes that entry and add(0) puts it first.
                            if (jsonArray.getJSONObject(i).getString("CloudActive").equals("1")) {
                                cloudAPtemp = new AP2();
                                cloudAPtemp = ap;
                                
                                // 把["CloudActive"]的值為"1"的AP搬到清單的第一個
                                apList.remove(i);
                                apList.add(0, ap);
                                idxActiveAP = 0;
                            }
                        }
                    }
                    
                    apModeInfo.setAPList(apList);
                    
                    // Without an active AP the placeholder is shown and cloudAPtemp cleared, so
                    // the XML builders write each AP's own CloudACTIVE.
                    if (idxActiveAP != -1) {
                        cloudAP_ssid_text.setText(apList.get(idxActiveAP).getSSID());
                        cloudAP_ssid_text.setTextColor(getResources().getColor(
                                R.color.setup_selectap_textcolor));
                        if (apList.get(idxActiveAP).getPassword().equals("")) {
                            imagelock.setVisibility(View.INVISIBLE);
                        } else {
                            imagelock.setVisibility(View.VISIBLE);
                        }
                    } else {
                        cloudAPtemp = null;
                        cloudAP_ssid_text.setText(getString(R.string.ID_Click2AddCloudAP));
                        cloudAP_ssid_text.setTextColor(getResources().getColor(
                                R.color.setup_unselectap_textcolor));
                        imagelock.setVisibility(View.INVISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
    
    /**
     * Loads the AP-mode info and fills the site maps, the site account fields and the cloud AP
     * label from it; an empty AP list on the camera also clears the CLOUDAPLIST entry. The site
     * code reads siteList.get(0) and get(1), so the camera must report at least two sites.
     */
    private void getCloudModeSetting() {
        mGetAPModeSettingTask = new SmartPhoneAsyncTask<Void, Void, APModeInfo2>(this, true) {
            @Override
            protected APModeInfo2 doInBackground(Void params) throws ConnectionException,
                    ResponseException, InvalidNetworkException {
                apModeInfo = mCameraService.getAPModeSetting2();
                Log.i("ModaLog", "callCameraDefaultSetting, getCloudModeSetting apModeInfo: "
                        + apModeInfo);
                
                if (apModeInfo != null) {
                    Log.i("ModaLog", "callCameraDefaultSetting, jsonArray: " + jsonArray);
                    
                    List<AP2> apList = apModeInfo.getAPList();
                    if (apList.size() == 0) {
                        // 把cloudAP list清空
                        JSONSharedPreferences.remove(SetupAllActivity.this,
                                "SMARTPHNOE_", "CLOUDAPLIST");
                    }
                }
                
                return apModeInfo;
            }
            
            @Override
            protected boolean handleException(Exception ex) {
                return super.handleException(ex);
            }
            
            @Override
            protected void onFinishHandle() {
                super.onFinishHandle();
            }
            
            @Override
            protected void doOnSuccess(APModeInfo2 result) {
                if (result != null) {
                    String str = "";
                    str = result.toString();
                    Log.i("ModaLog", str);
                    
                    if (mSmartphoneApplication != null) {
                        fillMapsSites.clear();
                        List<Site> siteList = result.getSiteList();
                        
                        for (int i = 0; i < siteList.size(); i++) {
                            HashMap<String, String> mapSite = new HashMap<String, String>();
                            
                            Site st = siteList.get(i);
                            
                            mapSite.put(fromSite[0], st.getActive());
                            mapSite.put(fromSite[1], st.getUsername());
                            mapSite.put(fromSite[2], st.getPassword());
                            mapSite.put(fromSite[3], st.getAccessToken());
                            mapSite.put(fromSite[4], st.getMacKey());
                            mapSite.put(fromSite[5], st.getCreatedAt());
                            mapSite.put(fromSite[6], st.getCName());
                            mapSite.put(fromSite[7], st.getChID());
                            mapSite.put(fromSite[8], st.getFTPUrl());
                            mapSite.put(fromSite[9], st.getFTPAcc());
                            mapSite.put(fromSite[10], st.getFTPPas());
                            mapSite.put(fromSite[11], st.getNew());
                            mapSite.put(fromSite[12], st.getStatus());
                            mapSite.put(fromSite[13], st.getEmail());
                            mapSite.put(fromSite[14], st.getTime_Zone());
                            
                            fillMapsSites.add(mapSite);
                            
                            // The first two sites get their own saved_ fields, which
                            // resetCloudErrorStatus compares against later.
                            if (i == 0) {
                                saved_ustream_active_status = st.getActive();
                                saved_ustream_username = st.getUsername();
                                saved_ustream_password = st.getPassword();
                                saved_ustream_email = st.getEmail();
                                saved_ustream_new_status = st.getNew();
                                
                                username_et_ustream.setText(st.getUsername());
                                password_et_ustream.setText(st.getPassword());
                            } else if (i == 1) {
                                saved_sensr_active_status = st.getActive();
                                saved_sensr_username = st.getUsername();
                                saved_sensr_password = st.getPassword();
                                saved_sensr_new_status = st.getNew();
                                
                                username_et_sensr.setText(st.getUsername());
                                password_et_sensr.setText(st.getPassword());
                            }
                        }
                        
                        for (int i = 0; i < siteList.size(); i++) {
                            Site st = siteList.get(i);
                            Log.i("ModaLog", "SetupAllActivity getCloudModeSetting st:" + st
                                    + " i:" + i);
                            if (i == 0) {
                                ustream_rbtn.setChecked(st.getActive().equals("1") ? true : false);
                                et_email.setText(st.getEmail());
                            } else if (i == 1) {
                                sensr_rbtn.setChecked(st.getActive().equals("1") ? true : false);
                            }
                        }
                        
                        // With both sites inactive, the first one is marked active in its toggle
                        // and in its map.
                        if (siteList.get(0).getActive().equals("0")
                                && siteList.get(1).getActive().equals("0")) {
                            ustream_rbtn.setChecked(true);
                            fillMapsSites.get(0).put(fromSite[0], new String("1"));
                            sensr_rbtn.setChecked(false);
                        }
                        
                        // Site 0's new-account flag decides whether the e-mail and
                        // confirm-password rows show.
                        if (siteList.get(0).getNew().equals("1")) {
                            bShowUstreamEmailLL = true;
                            ustreamEmailLL.setVisibility(View.VISIBLE);
                            email_et_ustream.setText(siteList.get(0).getEmail());
                            new_account_ustream_btn.setChecked(true);
                            ustreamConfirmPassword.setVisibility(View.VISIBLE);
                        } else {
                            bShowUstreamEmailLL = false;
                            ustreamEmailLL.setVisibility(View.GONE);
                            email_et_ustream.setText(siteList.get(0).getEmail());
                            new_account_ustream_btn.setChecked(false);
                            ustreamConfirmPassword.setVisibility(View.GONE);
                        }
                        
                        List<AP2> apList = result.getAPList();
                        Log.i("ModaLog", "SetupAllActivity getCloudModeSetting apList:" + apList);
                        
                        // 一開始先同步畫面上的AP
                        for (int i = 0; i < apList.size(); i++) {
                            AP2 ap = apList.get(i);
                            
                            if (ap.getCloudActive().equals("1")) {
                                saved_ap_ssid = ap.getSSID();
                                cloudAP_ssid_text.setText(ap.getSSID());
                                cloudAP_ssid_text.setTextColor(getResources().getColor(
                                        R.color.setup_selectap_textcolor));
                                if (ap.getPassword().equals("")) {
                                    imagelock.setVisibility(View.INVISIBLE);
                                } else {
                                    imagelock.setVisibility(View.VISIBLE);
                                }
                                break;
                            }
                        }
                        
                        if (apList.size() == 0) {
                            cloudAPtemp = null;
                            imagelock.setVisibility(View.INVISIBLE);
                            saved_ap_ssid = getString(R.string.ID_Click2AddCloudAP);
                            cloudAP_ssid_text.setText(getString(R.string.ID_Click2AddCloudAP));
                            cloudAP_ssid_text.setTextColor(getResources().getColor(
                                    R.color.setup_unselectap_textcolor));
                        }
                    }
                }
            }
        };
        mGetAPModeSettingTask.execute();
    }
    private SmartPhoneAsyncTask<Void, Void, APModeInfo2> mGetAPModeSettingTask;
    private SmartPhoneAsyncTask<Void, Void, BaseResponse> mSaveAPModeSettingTask;
    
    /**
     * Saves the cloud/AP XML; when bGoCloud is set and no 4in1 cameras are listed, it then sends
     * GOCLOUD and returns that response instead.
     */
    private void callSaveAPModeSettingApiR40() {
        mSaveAPModeSettingTask = new SmartPhoneAsyncTask<Void, Void, BaseResponse>(this, true, false, getString(R.string.ID_Waiting)) {
            @Override
            protected BaseResponse doInBackground(Void params) throws ConnectionException,
                    ResponseException, InvalidNetworkException {
                bSaving_Cloud = true;
                
                String strXML = save2camera_B30DirectModeCloudsetting();
                
                Log.i("ModaLog", "debuglog: callSaveAPModeSettingApiR40:" + strXML);
                
                mBaseResponse0 = mCameraService.setAPModeSetting2(strXML);
                
                // GOCLOUD only goes out when the AP save returned OK.
                if (mBaseResponse0.getResultStatus().equals("OK")) {
                    if (bGoCloud && (mCameraList == null || mCameraList.size() <= 0)) {
                        Log.i("ModaLog", "debuglog: mBaseResponse0=" + mBaseResponse0.getResultStatus()+ " bGoCloud=" +bGoCloud + " mCameraList.size()=" + (mCameraList == null ? 0 : mCameraList.size()) + " mCameraList=" + mCameraList);
                        mBaseResponse = mCameraService.remoteControl(Constants.RemoteControlAction.GOCLOUD);
                        return mBaseResponse;
                    }
                }
                
                Log.i("ModaLog", "debuglog: return mBaseResponse0" + mBaseResponse0);
                
                return mBaseResponse0;
            }
            
            @Override
            protected void doOnSuccess(BaseResponse result) {
                Log.i("ModaLog", "debuglog: callSaveAPModeSettingApi doOnSuccess result=" + result);
                bAnyModified = false;
                bSaving_Cloud = false;
            }
            
            // When the AP save succeeded and only GOCLOUD failed, error -7 returns true and other
            // errors false. Otherwise -10 shows the recording alert, whose button leaves for the
            // scan list, and non-response exceptions go to the base handler.
            @Override
            protected boolean handleException(Exception ex) {
                bSaving_Cloud = false;
                bGoCloud = false;
                if (mBaseResponse0 != null && mBaseResponse0.getResultStatus().equals("OK")) {
                    if (ex instanceof ResponseException) {
                        ResponseException responseException = (ResponseException) ex;
                        if (responseException.getErrorResponse().getErrorCode().equals("-7")) {
                            return true;
                        } else {
                            return false;
                        }
                    } else {
                        return false;
                    }
                } else if (ex instanceof ResponseException) {
                    ResponseException responseException = (ResponseException) ex;
                    if (responseException.getErrorResponse().getErrorCode().equals("-10")) {
                        ItemUtil.showAlert(SetupAllActivity.this, getString(R.string.ID_InRecording), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                toCameraCloudNScanListActivity();
                            }
                        });
                    }
                    return false;
                } else {
                    return super.handleException(ex);
                }
            }
        };
        mSaveAPModeSettingTask.execute();
    }
	private SmartPhoneAsyncTask<Void, Void, Object> mGetWifiIDTask;
	
	/**
	 * Same flow as callSaveAPModeSettingApiR40 with the XML from
	 * save2camera_JalvotroCareCloudsetting; without bGoCloud a success also shows a toast and
	 * reloads the settings.
	 */
	private void callSaveJalvotroCareCloudSettingApi() 
	{
		mSaveAPModeSettingTask = new SmartPhoneAsyncTask<Void, Void, BaseResponse>(this, true, false, getString(R.string.ID_Waiting)) {
			@Override
			protected BaseResponse doInBackground(Void params) throws ConnectionException, ResponseException,
					InvalidNetworkException {
				bSaving_Cloud = true;

				String strXML = save2camera_JalvotroCareCloudsetting();
				Log.i("ModaLog", "debuglog: callSaveJalvotroCareCloudSettingApi::" + strXML);
				mBaseResponse0 = mCameraService.setAPModeSetting2(strXML);
				
				if(mBaseResponse0.getResultStatus().equals("OK") && bGoCloud && (mCameraList == null || mCameraList.size() <= 0)) 
				{
					Log.i("ModaLog", "debuglog: mBaseResponse0=" + mBaseResponse0.getResultStatus() + " bGoCloud=" + bGoCloud + " mCameraList.size()=" + (mCameraList == null ? 0 : mCameraList.size()) + " mCameraList=" + mCameraList);
					mBaseResponse = mCameraService.remoteControl(Constants.RemoteControlAction.GOCLOUD);			
					return mBaseResponse;
				}
				else
				{
					Log.i("ModaLog", "debuglog: return mBaseResponse0" + mBaseResponse0);
					return mBaseResponse0;
				}					
			}
			@Override
			protected void doOnSuccess(BaseResponse result) {
				
				Log.i("ModaLog", "debuglog: callSaveAPModeSettingApi doOnSuccess result=" + result);

				bAnyModified = false;
				
				if(bGoCloud == false)
				{
					MyToast.makeText(
							SetupAllActivity.this,
							getString(R.string.ID_SaveOK),
							Toast.LENGTH_LONG).show();
				
					// refresh settings from the camera
					getCamera_Time_WifiId_CloudModeSetting(mCamera.getIp(), mCamera.getPort());
				}
				
				bSaving_Cloud = false;				
			}

			@Override
			protected boolean handleException(Exception e) {
				bSaving_Cloud = false;
				bGoCloud = false;

				if(mBaseResponse0 != null && mBaseResponse0.getResultStatus().equals("OK")) {
					if (e instanceof ResponseException) {
						ResponseException re = (ResponseException) e;
						if (re.getErrorResponse().getErrorCode().equals("-7")) {
							return true;// handled, no error alert
						}
					}				
				}
				else
				{
					if (e instanceof ResponseException) {					
						ResponseException re = (ResponseException) e;
						if (re.getErrorResponse().getErrorCode().equals("-10"))/*Recording is in progress*/ {
							ItemUtil.showAlert(SetupAllActivity.this,
									getString(R.string.ID_InRecording),
									new View.OnClickListener() {						
										@Override
										public void onClick(View v) {
											toCameraCloudNScanListActivity();												
										}
									});
						}							
					}
					else
					{
						return super.handleException(e);
					}
				}
				return false;
			}

			
		};
		mSaveAPModeSettingTask.execute();
	}
	
	private void showNGAlert(String errorMessage) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(errorMessage)
				.setPositiveButton(getResources().getString(R.string.ID_OK),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();

							}
						}).create();
		builder.setCancelable(false);
		builder.show();
	}
	

	/**
	 * Reads the camera's name and updates wifi_id, bIDModified and wifi_id_last_save. An ID counts
	 * as changed when a previous ID exists, the new one differs, and the previous one without its
	 * prefix is not cameraIdLast6Char. The name fields then show the ID without its prefix.
	 */
	private void getWifiId(final String ip, final String port) {

		mGetWifiIDTask = new SmartPhoneAsyncTask<Void, Void, Object>(this, true) {
			@Override
			protected Object doInBackground(Void params)
					throws ConnectionException, ResponseException,
					InvalidNetworkException {

				Camera camera = mCameraService.getCameraMacAndId(ip, port);
				Log.i("ModaLog", "debuglog: ip= " + ip + " camera=" + camera);

				return camera;

			}

			@Override
			protected void doOnSuccess(Object result) {
				if (result == null)
					return;

				Camera cam = (Camera) result;
				wifi_id = cam.getName();
				Log.i("ModaLog", "debuglog: wifi_id= " + wifi_id
						+ " wifi_id_last_save=" + wifi_id_last_save
						+ " cameraIdLast6Char=" + cameraIdLast6Char);

				// the ID counts as modified when it differs from the last saved one
				// and the last saved one (without its model prefix) is not the camera ID
				if(mSmartphoneApplication.getModel().equals("B30")) {
					// An empty previous ID, as on the first load, gives false.
					if (wifi_id_last_save.equals(""))
					{
						bIDModified = false;
					} else if (!wifi_id_last_save.equals(wifi_id)
							&& !wifi_id_last_save.substring(
									getString(R.string.ID_PJ_Prefix).length())
									.equals(cameraIdLast6Char)) {
						bIDModified = true;

					} else {
						bIDModified = false;

					}
				}
				else if(mSmartphoneApplication.getModel().equals("U30R") || mSmartphoneApplication.getModel().equals("R30") || mSmartphoneApplication.getModel().equals("R40") )
				{
					if (wifi_id_last_save.equals(""))
					{
						bIDModified = false;
					} else if (!wifi_id_last_save.equals(wifi_id)
							&& !wifi_id_last_save.substring("R2-".length())
									.equals(cameraIdLast6Char)) {
						bIDModified = true;

					} else {
						bIDModified = false;

					}
				}
				else if(mSmartphoneApplication.getModel().equals("C120") || mSmartphoneApplication.getModel().equals("C200"))
				{
					if (wifi_id_last_save.equals(""))
					{
						bIDModified = false;
					} else if (!wifi_id_last_save.equals(wifi_id)
							&& !wifi_id_last_save.substring("C2-".length())
									.equals(cameraIdLast6Char)) {
						bIDModified = true;

					} else {
						bIDModified = false;

					}
				}
				else
				{
					if (wifi_id_last_save.equals(""))
					{
						bIDModified = false;
					} else if (!wifi_id_last_save.equals(wifi_id)
							&& !wifi_id_last_save.substring("U2-".length())
									.equals(cameraIdLast6Char)) {
						bIDModified = true;

					} else {
						bIDModified = false;

					}
				}
				// Remembered so the next load compares against this value.
				wifi_id_last_save = wifi_id;
				Log.i("ModaLog", "debuglog: wifi_id_last_save= "
						+ wifi_id_last_save + " bIDModified=" + bIDModified);

				if (mSmartphoneApplication != null) {
					password = mSmartphoneApplication.getCameraPassword();

					if(mSmartphoneApplication.getModel().equals("B30")) {
						if (wifi_id.startsWith(getString(R.string.ID_PJ_Prefix))) {						
							wifiid_et.setText(wifi_id.substring(getString(R.string.ID_PJ_Prefix).length()));
							camera_name_et.setText(wifi_id.substring(getString(R.string.ID_PJ_Prefix).length()));
							
						} else {
							wifiid_et.setText(wifi_id);
							camera_name_et.setText(wifi_id);
						}
					}
					else if(mSmartphoneApplication.getModel().equals("U30R") || mSmartphoneApplication.getModel().equals("R30") || mSmartphoneApplication.getModel().equals("R40") )
					{
						if (wifi_id.startsWith("R2-")) {
							wifiid_et.setText(wifi_id.substring("R2-".length()));
							camera_name_et.setText(wifi_id.substring("R2-".length()));
						} else {
							wifiid_et.setText(wifi_id);
							camera_name_et.setText(wifi_id);
						}
					}
					else if(mSmartphoneApplication.getModel().equals("C120") || mSmartphoneApplication.getModel().equals("C200"))
					{
						if (wifi_id.startsWith("C2-")) {
							wifiid_et.setText(wifi_id.substring("C2-".length()));
							camera_name_et.setText(wifi_id.substring("C2-".length()));
						} else {
							wifiid_et.setText(wifi_id);
							camera_name_et.setText(wifi_id);
						}
					}
					else
					{
						if (wifi_id.startsWith("U2-")) {
							wifiid_et.setText(wifi_id.substring("U2-".length()));
							camera_name_et.setText(wifi_id.substring("U2-".length()));
						} else {
							wifiid_et.setText(wifi_id);
							camera_name_et.setText(wifi_id);
						}
					}
					password_et.setText(password);
					comfirm_password_et.setText(password);
				}

				// Reset follow-up: a changed ID leads to a rescan, otherwise a confirmation toast.
				if (isResetDefaulted) {
					isResetDefaulted = false;
					if (bIDModified) {
						// still rescan after reset to defaults
						beforeRescanAction();
						MyToast.makeText(SetupAllActivity.this, getString(R.string.ID_Back2DefaultRescan),
						Toast.LENGTH_LONG).show();
						
						if (bIDModified)/* camera id changed */{
							isBack2CameraScan = true;
							if(mCameraList != null && mCameraList.size() > 0)
							{						
								Log.i("ModaLog", "debuglog: dismissAllCameras4Rescan mCameraList" + mCameraList + " mCameraList.size()=" + mCameraList.size());
								dismissAllCameras4Rescan();
								
							}
							else
							{
								mAction = Constants.RemoteControlAction.LOGOUT;
								remoteControl(mAction);
							}
						} 
					} else {
						MyToast.makeText(SetupAllActivity.this, getString(R.string.ID_Back2DefaultOK),
						Toast.LENGTH_LONG).show();			
					}
				}

			}

		};
		mGetWifiIDTask.execute();
	}	

	/**
	 * Generic setup call through remoteCameraSetup. On success it stores value1 as the camera name
	 * and value2 as the current password, while the password saved under value1 is the empty
	 * string.
	 */
	private void callSetWifiIdOrPasswordApi(final Constants.SetupItem setupItem, final String value1, final String value2) {
		mRemoteCameraSetupTask = new SmartPhoneAsyncTask<Void, Void, BaseResponse>(this, true) {
			@Override
			protected BaseResponse doInBackground(Void params)
					throws ConnectionException, ResponseException,
					InvalidNetworkException {
				bSaving = true;
				
				mBaseResponse = mCameraService.remoteCameraSetup(setupItem, value1, value2);

				return mBaseResponse;
			}

			@Override
			protected void doOnSuccess(BaseResponse result) {

				if (result.getResultStatus().equals("OK")) {
					
					bAnyModified = false;
					
					MyToast.makeText(SetupAllActivity.this,
							getString(R.string.ID_SaveOK),
							Toast.LENGTH_LONG).show();

					mCamera.setName(value1);
					mSmartphoneApplication.setCameraPassword(value2);				
					mSmartphoneApplication.saveCameraPassword("", value1);					
				}
				else
				{
					MyToast.makeText(SetupAllActivity.this,
							getString(R.string.ID_SaveNG),
							Toast.LENGTH_LONG).show();
				}				
				bSaving = false;
			}

			@Override
			protected boolean handleException(Exception e) {				
				bSaving = false;
				return super.handleException(e);
			}

		};
		mRemoteCameraSetupTask.execute();
	}

	/**
	 * Builds CloudSetting XML with the first site block and the AP list. The loop bound of 1 means
	 * only index 0 is written, so the index 1 and 2 branches do not run. NEW defaults to 0 when
	 * absent, STATUS is always 0 and ACTIVE always 1.
	 */
	String save2camera_cloudingsetting() {
		int i;
		StringBuilder sb = new StringBuilder();

		sb.append("<CloudSetting>\n");

		// site 0: Ustream, 1: Sensr, 2: Yoics (only Ustream is written)
		for (i = 0; i < 1; i++)
		{
			HashMap<String, String> mapSite = fillMapsSites.get(i);

			if (i == 0)
				sb.append("<Ustream>\n");
			else if (i == 1)
				sb.append("<Sensr>\n");
			else if (i == 2)
				sb.append("<Yoics>\n");

			// A missing new-account flag is stored as 0 in the map as well as written.
			if(mapSite.get(fromSite[11]) == null)
				mapSite.put(fromSite[11], "0");
			sb.append(CecString.makeXmlElement("NEW", mapSite.get(fromSite[11])));	

			sb.append(CecString.makeXmlElement("STATUS", "0"));

			sb.append(CecString.makeXmlElement("USERNAME", mapSite.get(fromSite[1])));

			if (i == 0 )
				sb.append(CecString.makeXmlElement("EMAIL", email_et_ustream.getText().toString()));

			sb.append(CecString.makeXmlElement("PASSWORD",	mapSite.get(fromSite[2])));
			sb.append(CecString.makeXmlElement("ACCESS_TOKEN", mapSite.get(fromSite[3])));

			if (i == 0) {
				sb.append(CecString.makeXmlElement("MAC_KEY", mapSite.get(fromSite[4]) ));
				sb.append(CecString.makeXmlElement("CREATED_AT",mapSite.get(fromSite[5]) ));
				sb.append(CecString.makeXmlElement("CHANNEL_NAME",mapSite.get(fromSite[6]) ));
				sb.append(CecString.makeXmlElement("CHANNEL_ID",mapSite.get(fromSite[7]) ));
			} else if (i == 1) {
				sb.append(CecString.makeXmlElement("CAMERA_NAME",mapSite.get(fromSite[6]) )); 
				sb.append(CecString.makeXmlElement("FTP_URL",mapSite.get(fromSite[8]) ));
				sb.append(CecString.makeXmlElement("FTP_USERNAME",mapSite.get(fromSite[9]) ));
				sb.append(CecString.makeXmlElement("FTP_PASSWORD",mapSite.get(fromSite[10])) );
				
				Calendar c = Calendar.getInstance();
				TimeZone tz = c.getTimeZone();
				// Example of the time-zone format: an offset of -12,600,000 ms gives hour -3 and
				// minute -30, written as GMT-03:30.
				int offset = tz.getOffset(c.getTimeInMillis());
				int hour = offset / 1000 / 60 / 60;
				int min = (offset - (hour * 60 * 60 * 1000)) / 60 / 1000;
				String strGMT = String.format("GMT%c%02d:%02d",
						offset < 0 ? '-' : '+', Math.abs(hour), Math.abs(min));
				sb.append(CecString.makeXmlElement("TIME_ZONE", strGMT));

			}

			sb.append(CecString.makeXmlElement("ACTIVE","1"));

			if (i == 0)
				sb.append("</Ustream>\n");
			else if (i == 1)
				sb.append("</Sensr>\n");
			else if (i == 2)
				sb.append("</Yoics>\n");
		}

		List<AP2> apList = apModeInfo.getAPList();

		sb.append("<APList>\n");

		sb.append(CecString.makeXmlElement("STATUS","0"));

		int numAP;
		// At most MAX_CLOUD_AP_LIST_SIZE (20) APs are written; with 25 in the list only the first
		// 20 go out.
		if (apList.size() < MAX_CLOUD_AP_LIST_SIZE)
			numAP = apList.size();
		else
			numAP = MAX_CLOUD_AP_LIST_SIZE;

		for (i = 0; i < numAP; i++) {
			sb.append("<AP>\n");

			sb.append(CecString.makeXmlElement("SSID", apList.get(i).getSSID()));
			sb.append(CecString.makeXmlElement("PASSWORD", apList.get(i).getPassword()));
			// A cipher of UNKNOWN is sent as an empty CIPHER element.
			if(apList.get(i).getCipher().equals("UNKNOWN"))
			{
				sb.append(CecString.makeXmlElement("CIPHER", ""));
			}
			else
			{
				sb.append(CecString.makeXmlElement("CIPHER", apList.get(i).getCipher()));
			}

			// When cloudAPtemp has an empty SSID and CloudActive 0, every AP is written with
			// CloudACTIVE 0, so no AP stays cloud-active on the camera.
			if (cloudAPtemp != null && cloudAPtemp.getSSID().equals("") && cloudAPtemp.getCloudActive().equals("0") )
			{
				sb.append(CecString.makeXmlElement("CloudACTIVE", cloudAPtemp.getCloudActive()));
			}
			else
				sb.append(CecString.makeXmlElement("CloudACTIVE", apList.get(i).getCloudActive()));

			sb.append("</AP>\n");
		}

		sb.append("</APList>\n</CloudSetting>");

		return sb.toString();
	}
	/**
	 * Backup of an AP list and one cloud AP's values, read by ifneed2saveap_fromcloudap.
	 */
	List<AP2> global_apList;
	private int MAX_CLOUD_AP_LIST_SIZE = 20;
	private String back_cloudap_ssid, back_cloudap_password,
			back_cloudap_cipher, back_cloudap_cloudactive;
		
	/**
	 * Builds CloudSetting XML with a fixed account block whose only user value is the login
	 * password field, plus the same capped AP list as the other builders.
	 */
	String save2camera_JalvotroCareCloudsetting() {
		StringBuilder sb = new StringBuilder();
		sb.append("<CloudSetting>\n");
		sb.append("<Bronci>\n");
		sb.append(CecString.makeXmlElement("NEW", "0"));
		sb.append(CecString.makeXmlElement("STATUS", "0"));
		sb.append(CecString.makeXmlElement("USERID", ""));
		sb.append(CecString.makeXmlElement("LOGINID", ""));
		sb.append(CecString.makeXmlElement("LOGINPASSWORD", password_et_unieyecloud.getText().toString()));
		sb.append(CecString.makeXmlElement("ACTIVE", "0"));
		sb.append("</Bronci>\n");		
		
		List<AP2> apList = apModeInfo.getAPList();		
		sb.append("<APList>\n");
		sb.append(CecString.makeXmlElement("STATUS", "0")); 

		int numAP; 
		if (apList.size() < MAX_CLOUD_AP_LIST_SIZE)
			numAP = apList.size();
		else 
			numAP = MAX_CLOUD_AP_LIST_SIZE;
		

		for (int i = 0; i < numAP; i++) {
			sb.append("<AP>\n");
			sb.append(CecString.makeXmlElement("SSID", apList.get(i).getSSID()));
			sb.append(CecString.makeXmlElement("PASSWORD", apList.get(i).getPassword()));
			if (apList.get(i).getCipher().equals("UNKNOWN")) {
				sb.append(CecString.makeXmlElement("CIPHER", ""));
			} 
			else {
				sb.append(CecString.makeXmlElement("CIPHER", apList.get(i).getCipher()));
			}
						
			if ((cloudAPtemp != null) && cloudAPtemp.getSSID().equals("") && cloudAPtemp.getCloudActive().equals("0")) {
				sb.append(CecString.makeXmlElement("CloudACTIVE", cloudAPtemp.getCloudActive()));
			} else {
				sb.append(CecString.makeXmlElement("CloudACTIVE", apList.get(i).getCloudActive()));				
			}

			sb.append("</AP>\n");
		}
		sb.append("</APList>\n</CloudSetting>");

		return sb.toString();
	}

	
	/**
	 * Builds the CloudSetting XML used by the save paths: a block for the site found by
	 * getSiteforName when the camera lists it, a fixed account block carrying the e-mail field,
	 * and the capped AP list. apModeInfo must be loaded.
	 */
	String save2camera_B30DirectModeCloudsetting() {
		StringBuilder sb = new StringBuilder();
		
		Site baiduSite = getSiteforName("Baidu"); 
		sb.append("<CloudSetting>");
		
		// write Baidu
		if (baiduSite != null) {
			sb.append("<Baidu>");
			sb.append(CecString.makeXmlElement("USERNAME", baiduSite.getUsername()));
			sb.append(CecString.makeXmlElement("ACCESS_TOKEN", baiduSite.getAccessToken()));
			sb.append(CecString.makeXmlElement("REFRESH_TOKEN", "REFRESH_TOKEN"));
			sb.append(CecString.makeXmlElement("FOLDER", "Jalvotro"));
			sb.append(CecString.makeXmlElement("CVR_ACTIVE", baiduSite.getCvr_active()));
			sb.append("</Baidu>");
		}
        
        // write camera cloud account
		sb.append("<Chicony>");
		// NEW, STATUS, USERNAME, PASSWORD and ACTIVE are fixed; only EMAIL comes from the form.
		sb.append(CecString.makeXmlElement("NEW", "0"));
		sb.append(CecString.makeXmlElement("EMAIL", et_email.getText().toString()));
		sb.append(CecString.makeXmlElement("STATUS", "0"));
		sb.append(CecString.makeXmlElement("USERNAME", "user1"));
		sb.append(CecString.makeXmlElement("PASSWORD", "pas1"));
		sb.append(CecString.makeXmlElement("ACTIVE", "1"));
		sb.append("</Chicony>");
		

		// write APList 		
		List<AP2> apList = apModeInfo.getAPList();		
		sb.append("<APList>\n");
		sb.append(CecString.makeXmlElement("STATUS", "0"));

		int numAP;
		if (apList.size() < MAX_CLOUD_AP_LIST_SIZE)
			numAP = apList.size();
		else 
			numAP = MAX_CLOUD_AP_LIST_SIZE;
		

		for (int i = 0; i < numAP; i++) {
			sb.append("<AP>\n");
			sb.append(CecString.makeXmlElement("SSID", apList.get(i).getSSID()));
			sb.append(CecString.makeXmlElement("PASSWORD", apList.get(i).getPassword()));
			if (apList.get(i).getCipher().equals("UNKNOWN")) {
				sb.append(CecString.makeXmlElement("CIPHER", ""));
			}
			else {
				sb.append(CecString.makeXmlElement("CIPHER", apList.get(i).getCipher()));
			}

			if ((cloudAPtemp != null) && cloudAPtemp.getSSID().equals("") && cloudAPtemp.getCloudActive().equals("0")) {
				sb.append(CecString.makeXmlElement("CloudACTIVE", cloudAPtemp.getCloudActive()));
			} else {
				sb.append(CecString.makeXmlElement("CloudACTIVE", apList.get(i).getCloudActive()));
			}

			sb.append("</AP>\n");
		}
		sb.append("</APList>\n</CloudSetting>");

		String strXML_sb = sb.toString();
		// the XML holds AP passwords and access tokens, so only its size is logged
		Log.i("ModaLog", "debuglog: save2camera_B30DirectModeCloudsetting: " + strXML_sb.length() + " chars");

		return sb.toString();
	}
		
	/**
	 * Returns the cloud section to its empty state: placeholder SSID, no lock icon, empty account
	 * fields, all site toggles off and bAnyModified_Cloud cleared.
	 */
	void reset_cloudsetting_ui() {
		cloudAP_ssid_text.setText(getString(R.string.ID_Click2AddCloudAP));
		cloudAP_ssid_text.setTextColor(getResources().getColor(R.color.setup_unselectap_textcolor));
		
		imagelock.setVisibility(View.INVISIBLE);
		
		username_et_ustream.setText("");
		password_et_ustream.setText("");
		ustream_rbtn.setChecked(false);
		
		username_et_sensr.setText("");
		password_et_sensr.setText("");
		sensr_rbtn.setChecked(false);
		
		username_et_yoics.setText("");		
		password_et_yoics.setText("");
		yoics_rbtn.setChecked(false);
		
		bAnyModified_Cloud = false;
	}
	
		
	// put the backed-up cloud AP entry back into fillMaps
    void ifneed2saveap_fromcloudap() {
    	// Each AP before the backed-up SSID is rewritten with cloud_active 0; the matching one
    	// gets the backed-up values and ends the loop. If none matches, the backup is appended.
    	// fillMaps must hold an entry for each index visited.
    	if (back_cloudap_ssid != null) {
    		for (int i=0; i<global_apList.size(); i++) {
    			AP2 ap = global_apList.get(i);
    			if (!ap.getSSID().equals(back_cloudap_ssid)) { 
    				HashMap<String, String> map = new HashMap<String, String>();
    				map.put(from[0], ap.getSSID());
    				map.put(from[1], ap.getPassword());
    				map.put(from[2], "0");
    				map.put(from[3], ap.getCipher());
    				fillMaps.set(i, map);	
    			} else { 
    				HashMap<String, String> map = new HashMap<String, String>();
    				map.put(from[0], back_cloudap_ssid);
    				map.put(from[1], back_cloudap_password);
    				map.put(from[2], back_cloudap_cloudactive);
    				map.put(from[3], back_cloudap_cipher);
    				fillMaps.set(i, map);	
    				bsaveaplist_2orig = true;
    				break;
    			}    			
    		}    		
    		
    		if (!bsaveaplist_2orig) {
	    		HashMap<String, String> map3 = new HashMap<String, String>();
				map3.put(from[0], back_cloudap_ssid);
				map3.put(from[1], back_cloudap_password);
				map3.put(from[2], back_cloudap_cloudactive);
				map3.put(from[3], back_cloudap_cipher);
				fillMaps.add(map3);
    		}
    	}
    	
    	fillMaps.size(); 
    }	

		
	/**
	 * Same confirmation dialog as the other save paths; after OK the e-mail must contain @ before
	 * callSetCameraIdApi runs.
	 */
	private void confirm2SaveId() {
		Locale.getDefault().getLanguage();
		dialog = new Dialog(this);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		String text = getString(R.string.ID_AskSaveSetting);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.item_message_dialog);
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
		Button ok_btn = (Button) dialog
				.findViewById(R.id.item_message_dialog_ok);

		cancel_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		ok_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();	
				if (et_email.getText().toString().indexOf("@") == -1) {
					ItemUtil.showAlert(SetupAllActivity.this, getString(R.string.ID_AskEmail));
				} else {
					callSetCameraIdApi();
				}
			}
		});
		
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK)
					return true;
				else
					return false;
			}
		});
	}
	
	/**
	 * Confirmation for the main save. Cancel finishes any pending navigation without saving; OK
	 * closes the tab gate, clears focus from the text fields and runs callSetCameraSetupR40Api.
	 */
	private void confirm2SaveR40All() {
		Locale.getDefault().getLanguage();
		dialog = new Dialog(this);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		String text = getString(R.string.ID_AskSaveSetting);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.item_message_dialog);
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
		Button ok_btn = (Button) dialog
				.findViewById(R.id.item_message_dialog_ok);

		cancel_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				if (savetoCameraCloudNScanListActivityflag) {
					savetoCameraCloudNScanListActivityflag = false;
					toCameraCloudNScanListActivity();
				} else if (savetoChangeTabflag) {
					savetoChangeTabflag = false;
					mPhoneMainActivity.changeTab();
				}
			}
		});
		ok_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				canChangeTabFlag = false; 
				dialog.dismiss();
				setSetupTextViewFocusDisable();
				callSetCameraSetupR40Api();
			}
		});
		
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK)
					return true;
				else
					return false;
			}
		});
	}
		
	/**
	 * Confirmation leading to callSetCameraSetupApi; the back key is consumed as in the other
	 * dialogs.
	 */
	private void confirm2Save() {
		Locale.getDefault().getLanguage();
		dialog = new Dialog(this);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		String text = getString(R.string.ID_AskSaveSetting);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.item_message_dialog);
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
		Button ok_btn = (Button) dialog
				.findViewById(R.id.item_message_dialog_ok);

		cancel_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		ok_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();	
				callSetCameraSetupApi();				
			}
		});
		
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK)
					return true;
				else
					return false;
			}
		});
	}
	
	
	/**
	 * Confirmation leading to callSetCarCamcorderSetupApi.
	 */
	private void confirm2SaveForCarCam() {
		Locale.getDefault().getLanguage();
		dialog = new Dialog(this);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		String text = getString(R.string.ID_AskSaveSetting);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.item_message_dialog);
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
		Button ok_btn = (Button) dialog
				.findViewById(R.id.item_message_dialog_ok);

		cancel_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		ok_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				callSetCarCamcorderSetupApi();
			}
		});
		
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK)
					return true;
				else
					return false;
			}
		});
	}
	
	/**
	 * Confirmation for the cloud/AP-only save; the message is left as the layout provides it.
	 */
	private void confirm2SaveCloudR40(){
		Locale.getDefault().getLanguage();
		dialog = new Dialog(this);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.item_message_dialog);
		lp.width = (int) DataUtil.dip2px(this, 280);
		lp.y = (int) DataUtil.dip2px(this, 20);

		dialogWindow.setAttributes(lp);
		dialog.setCancelable(false);
		dialog.show();
		TextView view1 = (TextView) dialog
				.findViewById(R.id.item_message_dialog_title);
		TextView mtext = (TextView) dialog
				.findViewById(R.id.item_message_dialog_text);
		Button cancel_btn = (Button) dialog
				.findViewById(R.id.item_message_dialog_cancel);
		Button ok_btn = (Button) dialog
				.findViewById(R.id.item_message_dialog_ok);

		cancel_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		ok_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				SaveCloudSettingR40();
			}
		});
		
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK)
					return true;
				else
					return false;
			}
		});
	}
	
	/**
	 * Confirmation for the save through callSaveJalvotroCareCloudSettingApi.
	 */
	private void confirm2SaveJalvotroCareCloud(){
		Locale.getDefault().getLanguage();
		dialog = new Dialog(this);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.item_message_dialog);
		lp.width = (int) DataUtil.dip2px(this, 280);
		lp.y = (int) DataUtil.dip2px(this, 20);

		dialogWindow.setAttributes(lp);
		dialog.setCancelable(false);
		dialog.show();
		TextView view1 = (TextView) dialog
				.findViewById(R.id.item_message_dialog_title);
		TextView mtext = (TextView) dialog
				.findViewById(R.id.item_message_dialog_text);
		Button cancel_btn = (Button) dialog
				.findViewById(R.id.item_message_dialog_cancel);
		Button ok_btn = (Button) dialog
				.findViewById(R.id.item_message_dialog_ok);

		cancel_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		ok_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				SaveJalvotroCareCloudSetting();
			}
		});
		
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK)
					return true;
				else
					return false;
			}
		});
	}
		
	/**
	 * Shows one alert per problem. AP status -1 means the cloud AP could not be reached; with AP
	 * status 0, each active site with status -2, -3 or -4 gets its own message. The last code
	 * shown stays in cloudErrorCode for resetCloudErrorStatus.
	 */
	private void checkCloudInfoIfError(APModeInfo2 result) {
		if (result != null) {
			if (!result.getAP_Status().equals("0")) {
				if (result.getAP_Status().equals("-1")) {
					cloudErrorCode = -1;
					ItemUtil.showAlert(SetupAllActivity.this, getString(R.string.ID_CloudWarning),
							         getString(R.string.ID_CannotConnectCloudAP), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
				}
			} else if (result.getAP_Status().equals("0")) {
				List<Site> siteList = result.getSiteList();
				for (int i = 0; i < siteList.size(); i++) {
					Site st = siteList.get(i);
					if (st.getActive().equals("1")) {
						if (st.getStatus().equals("-2")) {
							cloudErrorCode = -2;
							ItemUtil.showAlert(SetupAllActivity.this, getString(R.string.ID_CloudWarning),
									         getString(R.string.ID_CannotAccessCloudServer), new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									});
						}
						else if (st.getStatus().equals("-3")) {
							cloudErrorCode = -3;
							ItemUtil.showAlert(SetupAllActivity.this, getString(R.string.ID_CloudWarning),
									         getString(R.string.ID_IncorrectUsernameOrPassword), new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									});
						}
						else if (st.getStatus().equals("-4")) {
							cloudErrorCode = -4;
							ItemUtil.showAlert(SetupAllActivity.this, getString(R.string.ID_CloudWarning),
									         getString(R.string.ID_UsernameAlreadyTaken), new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									});
						}
					}
				}			
			}
		} 
	}
	/**
	 * Static so RestartScanPolling and WifiReceiver use the manager set in onCreate.
	 */
	private static WifiManager wifiManager;
	Camera camera2;
	
	private SmartPhoneAsyncTask<Void, Void, APModeInfo2> mGetAllSettingTask;
	
    /**
     * Set before wifiManager.startScan in RestartScanPolling and cleared by WifiReceiver on the
     * first scan result it handles.
     */
    private boolean isScanByApp = false;
    
	// Clears the status flag of the settings that were changed after a cloud error
	private void resetCloudErrorStatus()
	{
		// After a cloud error, resets the status of the site whose relevant value the user has
		// since changed, then clears the code. -1: AP status back to 0 if another SSID is shown.
		// -2: active flag changed. -3: username or password changed. -4: new-account flag changed.
		// With no code, both site statuses reset.
		if(cloudErrorCode == -1){ //Error:-1
			if(!cloudAP_ssid_text.getText().equals(saved_ap_ssid))
				apModeInfo.setAP_Status("0");
			
			cloudErrorCode = 0;
		}
		else if(cloudErrorCode == -2){ //Error:-2
			
			if(saved_ustream_active_status.equals("1")){
				
				if(!saved_ustream_active_status.equals(fillMapsSites.get(0).get(fromSite[0])))
					fillMapsSites.get(0).put(fromSite[12], "0");
			}
			else if(saved_sensr_active_status.equals("1"))
			{
				if(!saved_sensr_active_status.equals(fillMapsSites.get(1).get(fromSite[0]))) 
					fillMapsSites.get(1).put(fromSite[12], "0");
				
			}
			
			cloudErrorCode = 0;
		}
		else if(cloudErrorCode == -3){ //Error:-3
			
			if(saved_ustream_active_status.equals("1")){
				
				if(!saved_ustream_username.equals(fillMapsSites.get(0).get(fromSite[1])) || !saved_ustream_password.equals(fillMapsSites.get(0).get(fromSite[2])))
					fillMapsSites.get(0).put(fromSite[12], "0");
			}
			else if(saved_sensr_active_status.equals("1"))
			{
				if(!saved_sensr_username.equals(fillMapsSites.get(1).get(fromSite[1])) || !saved_sensr_password.equals(fillMapsSites.get(1).get(fromSite[2])))
					fillMapsSites.get(1).put(fromSite[12], "0");
			}
			
			cloudErrorCode = 0;
		}
		else if(cloudErrorCode == -4){ //Error:-4
			
			if(saved_ustream_new_status.equals("1")){
				
				if(!saved_ustream_new_status.equals(fillMapsSites.get(0).get(fromSite[11])))
					fillMapsSites.get(0).put(fromSite[12], "0");
			}
			else if(saved_sensr_new_status.equals("1"))
			{
				if(!saved_sensr_new_status.equals(fillMapsSites.get(1).get(fromSite[11])))
					fillMapsSites.get(1).put(fromSite[12], "0");
			}
			
			cloudErrorCode = 0;
		}else{
			
			fillMapsSites.get(0).put(fromSite[12], "0");
			fillMapsSites.get(1).put(fromSite[12], "0");

		}
	}
	
	 /**
	  * Stops the timer and both status polls before a rescan or session teardown, so no status
	  * request targets a camera being dismissed.
	  */
	 private void beforeRescanAction(){
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			if (mGetCameraStatus != null) {
				mGetCameraStatus.cancel(true);
				mGetCameraStatus = null;
			}
			if (mGetCameraStatus4in1 != null) {
				mGetCameraStatus4in1.cancel(true);
				mGetCameraStatus4in1 = null;
			}
	 }
    /**
     * Runs on a worker thread: starts a Wi-Fi scan and checks once a second whether WifiReceiver
     * found the camera's network. Each scan result sets reStartScanflag, which starts another scan
     * and shows the waiting overlay. After a match or 30 rounds it logs the app out and opens the
     * scan list either way.
     */
    private  void RestartScanPolling() {

    	mRestartScanPollingCameraAP =
                new SmartPhoneAsyncTask<Void, Void, Void>(this, true) {

                    @Override
                    protected Void doInBackground(Void v)
                            throws ConnectionException, ResponseException,
                            InvalidNetworkException {

                    	isScanByApp = true;
                		int reStartScanCount = 0;
                		Log.e("ModaLog", "RestartScanPolling reStartScanCount--->"+reStartScanCount+" go2Scanlistflag="+go2Scanlistflag);
                    	wifiManager.startScan();
                    	Log.e("ModaLog", "RestartScanPolling Call wifiManager.startScan()");
                    	while(go2Scanlistflag==false){
                    		Log.i("ModaLog", "RestartScanPolling scan_loopcount="+scan_loopcount);
                    		if (reStartScanflag) {
                    			
                        		reStartScanflag =false;
                                reStartScanCount ++;
                                Log.e("ModaLog", "RestartScanPolling reStartScanCount--->"+reStartScanCount);
                                isScanByApp = true;
                                wifiManager.startScan();
                                if (timer != null) {
                                    timer.cancel();
                                }
                                timer = new Timer();
    							setTimerTask(115);
    						}
                    		if(scan_loopcount >= 30){
                    			Log.e("ModaLog", "RestartScanPolling scan_loopcount>=30 : scan_loopcount= "+scan_loopcount);
                    			ScanTimeOutflag = true;
                    			break;
                    		}
                    		
                    		// sleep 1 second between polls
   						     try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                            	Log.e("ModaLog", "RestartScanPolling InterruptedException e= "+scan_loopcount);
                                e.printStackTrace();
                            }
   						  scan_loopcount++;
                    	}
                    	
                    	if(ScanTimeOutflag && reStartScanflag){
							MyToast.makeText(SetupAllActivity.this, getString(R.string.ID_CamNotFound), Toast.LENGTH_LONG)
                        	.show();
							ScanTimeOutflag = false;
							reStartScanflag = false;
                    	}

                        mSmartphoneApplication.logout();
                        mCameraService.resetHttpCount();
                        SharedPreferences settings = getSharedPreferences(
                        		"SETTING_INFO", 0);
                        settings.edit().putBoolean("FIRSTRUN", true)
                                .commit();
                        mSmartphoneApplication.stopBackgroundService();
                        mCameraService.closeDatagramSocket();

                        Intent in = new Intent();
                        in.setClass(SetupAllActivity.this, CameraCloudNScanListActivity.class);
                        in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        mPhoneMainActivity.startActivity(in);
                        finish();
                        mPhoneMainActivity.finish();
                    	return null;
                    }

                    @Override
                    protected void doOnSuccess(Void v) {
                    	
                    }

                };
        mRestartScanPollingCameraAP.execute();
    }
    
    /**
     * Reloads general, time, ID and AP settings after a save, caches them and calls
     * refreshDirectAlertNotiSmartphoneUi, which makes the cache the new baseline for
     * checkSetupItemIfModify.
     */
    private void getCamera_Time_WifiId_CloudModeSetting(final String ip,final String port) {

        mGetAllSettingTask =
                new SmartPhoneAsyncTask<Void, Void, APModeInfo2>(this, true) {

                    @Override
                    protected APModeInfo2 doInBackground(Void v)
                            throws ConnectionException, ResponseException,
                            InvalidNetworkException {
                        Log.d("ModaLog","SetupAllActivity: getCamera_Time_WifiId_CloudModeSetting doInBackground");
                        cameraSetting = mCameraService.getCameraGeneralSetting();
                        timeSetting = mCameraService.getCameraTimeSetting();
                        camera2 = mCameraService.getCameraMacAndId(ip,port);
                        apModeInfo = mCameraService.getAPModeSetting2();
                        return apModeInfo;
                    }

                    @Override
                    protected boolean handleException(Exception e) {
                    	Log.d("ModaLog","SetupAllActivity: getCamera_Time_WifiId_CloudModeSetting handleException ex:"+e);
                    	boolean b;
                        // -10 leaves for the scan list; other errors go to the base handler.
                        if (e instanceof ResponseException
                                && ((ResponseException) e).getErrorResponse().getErrorCode()
                                .equals("-10")) {
                        	toCameraCloudNScanListActivity();
                        	b = false;
                        } else {
                        	b = super.handleException(e);
                        }
                        return b;
                    }

                    @Override
                    protected void onFinishHandle() {
                        super.onFinishHandle();
                    }

                    @Override
					protected void doOnSuccess(APModeInfo2 result) {
                    	Log.d("ModaLog","SetupAllActivity: getCamera_Time_WifiId_CloudModeSetting doOnSuccess");
                    	if (cameraSetting != null) {
                			mSmartphoneApplication
                            	.setCameraGeneralSetting(cameraSetting);
                			boolean bSoundOn = cameraSetting.getCameraGeneralSetting()
                    	            .getSound().equals("ON");
                			boolean b60HZ = cameraSetting.getCameraGeneralSetting()
                    	            .getTVSystem().equals("60HZ");
                			mSmartphoneApplication.setSoundType(bSoundOn);
                			mSmartphoneApplication.setTVSystemType(b60HZ);
                		}
                		if (timeSetting != null) {
                			mSmartphoneApplication.setTimeSetting(timeSetting);
                			mYear = Integer.valueOf(timeSetting
                            	.getCameraTimeSetting().getYear());
                			mMonth = Integer.valueOf(timeSetting
                            	.getCameraTimeSetting().getMonth()) - 1;
							mDay = Integer.valueOf(timeSetting
                            	.getCameraTimeSetting().getDay());
							mHour = Integer.valueOf(timeSetting
                            	.getCameraTimeSetting().getHour());
							mMinute = Integer.valueOf(timeSetting
                            	.getCameraTimeSetting().getMinute());
							updateDisplay();
							Log.d("ModaLog","SetupAllActivity getCamera_Time_WifiId_CloudModeSetting: mYear:"+mYear+" mMonth:"+mMonth+" mDay:"
									+mDay+" mHour:"+mHour+" mMinute:"+mMinute);
                		}
                		if (camera2 != null) {
                			mSmartphoneApplication.setCameraMacAndId(camera2);
                		}
                		if (apModeInfo != null) {
                        	mSmartphoneApplication.setAPModeSetting2(apModeInfo);
                		}
					   refreshDirectAlertNotiSmartphoneUi();
                    }
                };
        mGetAllSettingTask.execute();
    
    }

	private LinearLayout cxxLL;
	private String camera_id;

	/**
	 * Fills the views from the values the reload tasks cached in SmartphoneApplication: prefix
	 * labels per model, cameraIdLast6Char, wifi_id_last_save, name and password fields, a pending
	 * reset follow-up, the site maps and the cloud AP label.
	 */
	private void getAllSetupSetting() {
		cameraSetting = mSmartphoneApplication.getCameraGeneralSetting();
		sound_tbtn.setChecked(mSmartphoneApplication.getSoundType());
		tv_system_tbtn.setChecked(mSmartphoneApplication.getTVSystemType());

		timeSetting = mSmartphoneApplication.getTimeSetting();

		if (timeSetting != null) {
			mYear = Integer.valueOf(timeSetting.getCameraTimeSetting()
					.getYear());
			mMonth = Integer.valueOf(timeSetting.getCameraTimeSetting()
					.getMonth()) - 1;
			mDay = Integer.valueOf(timeSetting.getCameraTimeSetting().getDay());
			mHour = Integer.valueOf(timeSetting.getCameraTimeSetting()
					.getHour());
			mMinute = Integer.valueOf(timeSetting.getCameraTimeSetting()
					.getMinute());
			updateDisplay();
			Log.d("ModaLog", "SetupAllActivity getAllSetupSetting: mYear:" + mYear
					+ " mMonth:" + mMonth + " mDay:" + mDay + " mHour:" + mHour
					+ " mMinute:" + mMinute);
		}

		camera2 = mSmartphoneApplication.getCameraMacAndId();

		if (camera2 != null) {
			wifi_id = camera2.getName();
			camera_id = camera2.getMac();

			Log.i("ModaLog", "SetupAllActivity getAllSetupSetting wifi_id:" + wifi_id
					+ " CameraID:" + mSmartphoneApplication.getCameraID()
					+ " Model=" + mSmartphoneApplication.getModel());
			
			// Only B30, the car models and the Cxx models set prefix labels, and Cxx also swaps
			// the visible section; other models keep the labels from the layout.
			if (mSmartphoneApplication.getModel().equals("B30")) {
				u2_et.setText(getString(R.string.ID_PJ_Prefix));
				u2_et_p2.setText(getString(R.string.ID_PJ_Prefix));
     		} else if (mSmartphoneApplication.getModel().equals("U30R")||
     				mSmartphoneApplication.getModel().equals("R30")||
     				mSmartphoneApplication.getModel().equals("R40")) {
				u2_et.setText("R2-");
				u2_et_p2.setText("R2-");
			} else if (mSmartphoneApplication.getModel().equals("C120")||
					mSmartphoneApplication.getModel().equals("C200")) {
				cxxLL.setVisibility(View.VISIBLE);
				sound_tv_formatLL.setVisibility(View.GONE);
				u2_et.setText("C2-");
				u2_et_p2.setText("C2-");
			}

			// camera ID without its model prefix
			if (mSmartphoneApplication.getModel().equals("B30")) {
				// getCameraID carries the prefix, so its tail after the prefix is used. Without it
				// the part of the MAC after its first six characters is used; for a 12-character
				// MAC that is the last six.
				if (mSmartphoneApplication.getCameraID() != null) {
					cameraIdLast6Char = mSmartphoneApplication.getCameraID().substring(getString(R.string.ID_PJ_Prefix).length());
				} else {
					cameraIdLast6Char = camera_id.substring(6);
				}
			} else if (mSmartphoneApplication.getModel().equals("U30R")||
     				mSmartphoneApplication.getModel().equals("R30")||
     				mSmartphoneApplication.getModel().equals("R40")) {
				if (mSmartphoneApplication.getCameraID() != null) {
					cameraIdLast6Char = mSmartphoneApplication.getCameraID().substring("R2-".length());
				} else {
					cameraIdLast6Char = camera_id.substring(6);
				}
			} else if (mSmartphoneApplication.getModel().equals("C120")||
					mSmartphoneApplication.getModel().equals("C200")) {
				if (mSmartphoneApplication.getCameraID() != null) {
					cameraIdLast6Char = mSmartphoneApplication.getCameraID().substring("C2-".length());
				} else {
					cameraIdLast6Char = camera_id.substring(6);
				}
			}else {
				if (mSmartphoneApplication.getCameraID() != null) {
					cameraIdLast6Char = mSmartphoneApplication.getCameraID().substring("U2-".length());
				} else {
					cameraIdLast6Char = camera_id.substring(6);
				}
			}

			wifi_id_last_save = wifi_id;
			Log.d("ModaLog", "SetupAllActivity getAllSetupSetting cameraIdLast6Char:" + cameraIdLast6Char + ",wifi_id:" + wifi_id);
			if (mSmartphoneApplication != null) {

				password = mSmartphoneApplication.getCameraPassword();

				if (mSmartphoneApplication.getModel().equals("B30")) {
						// wifiid_et shows the camera ID without prefix and camera_name_et the
						// current name without prefix; a name lacking the prefix is shown whole in
						// both.
						if (wifi_id.startsWith(getString(R.string.ID_PJ_Prefix))) {	
							if (mSmartphoneApplication.getCameraID() != null) {
							wifiid_et.setText(mSmartphoneApplication.getCameraID().substring(getString(R.string.ID_PJ_Prefix).length()));
							camera_name_et.setText(wifi_id.substring(getString(R.string.ID_PJ_Prefix).length()));
							Log.d("ModaLog", "SetupAllActivity getAllSetupSetting getCameraID != null,camera_name_et:" + camera_name_et.getText().toString() + ",camera_name_et length:" + camera_name_et.getText().toString().length() );
						} else {
							wifiid_et.setText(camera_id.substring(6));
							camera_name_et.setText(wifi_id.substring(getString(R.string.ID_PJ_Prefix).length()));
							Log.d("ModaLog", "SetupAllActivity getAllSetupSetting getCameraID == null,camera_name_et:" + camera_name_et.getText().toString() + ",camera_name_et length:" + camera_name_et.getText().toString().length() );
		    			}
						} else {
							wifiid_et.setText(wifi_id);
							camera_name_et.setText(wifi_id);
					}
					Log.d("ModaLog", "SetupAllActivity getAllSetupSetting camera_name_et:" + camera_name_et.getText().toString());						
				} else if (mSmartphoneApplication.getModel().equals("U30R")||
	     				mSmartphoneApplication.getModel().equals("R30")||
	     				mSmartphoneApplication.getModel().equals("R40")) {
					if (wifi_id.startsWith("R2-")) {	
						if (mSmartphoneApplication.getCameraID() != null) {
						wifiid_et.setText(mSmartphoneApplication.getCameraID().substring("R2-".length()));
						camera_name_et.setText(wifi_id.substring("R2-".length()));
					} else {
						wifiid_et.setText(camera_id.substring(6));
						camera_name_et.setText(wifi_id.substring("R2-".length()));
	    			}
					} else {
						wifiid_et.setText(wifi_id);
						camera_name_et.setText(wifi_id);
				} 
				} else if (mSmartphoneApplication.getModel().equals("C120")||
						mSmartphoneApplication.getModel().equals("C200")) {
					if (wifi_id.startsWith("C2-")) 	{
						if (mSmartphoneApplication.getCameraID() != null) {
							wifiid_et.setText(mSmartphoneApplication.getCameraID().substring("C2-".length()));
							camera_name_et.setText(wifi_id.substring("C2-".length()));
						} else {
							wifiid_et.setText(camera_id.substring(6));
							camera_name_et.setText(wifi_id.substring("C2-".length()));
						}
					} else {
							wifiid_et.setText(wifi_id);
							camera_name_et.setText(wifi_id);
					}
				}

				else 			{
					if (wifi_id.startsWith("U2-")) 	{
						if (mSmartphoneApplication.getCameraID() != null) {
							wifiid_et.setText(mSmartphoneApplication.getCameraID().substring("U2-".length()));
							camera_name_et.setText(wifi_id.substring("U2-".length()));
						} else {
							wifiid_et.setText(camera_id.substring(6));
							camera_name_et.setText(wifi_id.substring("U2-".length()));
						}
					} else {
						wifiid_et.setText(wifi_id);
						camera_name_et.setText(wifi_id);
					}
					
				}
				password_et.setText(password);
				comfirm_password_et.setText(password);
			}
			
			// Reset follow-up, same as in getWifiId.
			if(isResetDefaulted)
			{
				isResetDefaulted = false;
				if(bIDModified)
				{
					beforeRescanAction();
					MyToast.makeText(this, getString(R.string.ID_Back2DefaultRescan), Toast.LENGTH_LONG).show();
					
					//auto Logout and back to scan screen to rescan
					if(bIDModified)
					{
						isBack2CameraScan = true;
						
						if(mCameraList!=null && mCameraList.size()>0){
							Log.i("ModaLog", "debuglog: dismissAllCameras4Rescan mCameraList" + mCameraList + " mCameraList.size()=" + mCameraList.size());
							dismissAllCameras4Rescan();
						} else {
							mAction = Constants.RemoteControlAction.LOGOUT;  
							remoteControl(mAction);
						}
					}
					
				} else {
					MyToast.makeText(this, getString(R.string.ID_Back2DefaultOK), Toast.LENGTH_LONG).show();
				}	
			}
		}
		
		// The UI update reads cameraSetting as well as flircameraSetting, so both must be loaded.
		if(flircameraSetting!=null)
		{
			setJalvotroCareSetupUISetting();
		}

		apModeInfo = mSmartphoneApplication.getAPModeSetting2();
		
		// Marks the first site active when there is one, and always checks the toggle.
		if (apModeInfo != null && apModeInfo.getSiteList().size() > 0)
			apModeInfo.getSiteList().get(0).setActive("1");
		ustream_rbtn.setChecked(true);
		
		if (apModeInfo != null) {
			String str = apModeInfo.toString();
			Log.i("ModaLog", str);
			if (mSmartphoneApplication != null) {

				fillMapsSites.clear();

				List<Site> siteList = apModeInfo.getSiteList();

				for (int i = 0; i < siteList.size(); i++) {

					HashMap<String, String> mapSite = new HashMap<String, String>();
					Site st = siteList.get(i);

					mapSite.put(fromSite[0], st.getActive());
					mapSite.put(fromSite[1], st.getUsername());

					mapSite.put(fromSite[2], st.getPassword());
					mapSite.put(fromSite[3], st.getAccessToken());
					mapSite.put(fromSite[4], st.getMacKey());
					mapSite.put(fromSite[5], st.getCreatedAt());

					mapSite.put(fromSite[6], st.getCName());
					mapSite.put(fromSite[7], st.getChID());
					mapSite.put(fromSite[8], st.getFTPUrl());
					mapSite.put(fromSite[9], st.getFTPAcc());

					mapSite.put(fromSite[10], st.getFTPPas());
					mapSite.put(fromSite[11], st.getNew());
					mapSite.put(fromSite[12], st.getStatus());
					mapSite.put(fromSite[13], st.getEmail());
					mapSite.put(fromSite[14], st.getTime_Zone());

					fillMapsSites.add(mapSite);
					
					// getSiteforName searches the whole site list, so each pass sets the e-mail
					// field and cache from the same named entry.
					Site chiconySite = getSiteforName("Chicony");
					if (chiconySite != null)
					{
						et_email.setText(chiconySite.getEmail());
						mSmartphoneApplication.setEmail(chiconySite.getEmail());
					}
				}
				
				List<AP2> apList = apModeInfo.getAPList();
				
				// Cleared first so a list without a cloud-active AP leaves an empty cached AP
				// password.
				mSmartphoneApplication.setApPassword("");
				
				// show the first access point marked as cloud active
				for(int i=0; i<apList.size();i++){
					AP2 ap = apList.get(i);
					if(ap.getCloudActive().equals("1"))
					{
						saved_ap_ssid = ap.getSSID();
						cloudAP_ssid_text.setText(ap.getSSID());
						mSmartphoneApplication.setApSsid(ap.getSSID());
						mSmartphoneApplication.setApPassword(ap.getPassword());

						cloudAP_ssid_text.setTextColor(getResources().getColor(
								R.color.setup_selectap_textcolor));
						if(ap.getPassword().equals(""))
						{
							imagelock.setVisibility(View.INVISIBLE);
						}
						else{
							imagelock.setVisibility(View.VISIBLE);
						}
						break;
					}
				}
				// An empty AP list also caches the placeholder as the AP SSID, which matches the
				// label, so checkSetupItemIfModify sees no change there.
				if(apList.size()==0)
				{
					cloudAPtemp = null;
					imagelock.setVisibility(View.INVISIBLE);
					saved_ap_ssid = getString(R.string.ID_Click2AddCloudAP);
					mSmartphoneApplication.setApSsid(getString(R.string.ID_Click2AddCloudAP));
					cloudAP_ssid_text.setText(getString(R.string.ID_Click2AddCloudAP));
					cloudAP_ssid_text.setTextColor(getResources().getColor(
							R.color.setup_unselectap_textcolor));
				}

			}
		}
	}
	
	/**
	 * Sends only auto recording, motion detector and delayed shutdown, wrapped in a CameraSetup
	 * element, then reloads the settings on success.
	 */
	private void callSetCarCamcorderSetupApi() {

		mSetCameraSetupTask = new SmartPhoneAsyncTask<Void, Void, BaseResponse>(
				SetupAllActivity.this, true) {

			@Override
			protected BaseResponse doInBackground(Void params)
					throws ConnectionException, ResponseException,
					InvalidNetworkException {

				bSaving = true;
				String strXML = "<CameraSetup>"

						+ CecString.makeXmlElement(
								"AUTO_RECORDING",
								carcamcorderSetting.getCarCamGeneralSetting()
										.getAutoRecording())
										
						+ CecString.makeXmlElement("MOTION_DETECTOR", 
						 		carcamcorderSetting.getCarCamGeneralSetting().getMotionDetector())
						
						+ CecString.makeXmlElement("DELAY_SHUTDOWN",
						 		carcamcorderSetting.getCarCamGeneralSetting().getDelayedShutdown())
					
						+ "</CameraSetup>";
				
				mBaseResponse = mCameraService.setCameraGeneralSetup(strXML);

				return mBaseResponse;

			}

			@Override
			protected void doOnSuccess(BaseResponse result) {
				if (result.getResultStatus()
						.equals("OK")) {

					getCamera_Time_WifiId_CloudModeSetting(mCamera.getIp(),
							mCamera.getPort());
					
					MyToast.makeText(SetupAllActivity.this,getString(R.string.ID_SaveOK), Toast.LENGTH_LONG).show();

				} else {
					MyToast.makeText(SetupAllActivity.this,getString(R.string.ID_SaveNG), Toast.LENGTH_LONG).show();
				}
				
				bSaving = false;
			}
			
			@Override
			protected boolean handleException(Exception ex) {
				bSaving = false;
				return super.handleException(ex);
			}

		};
		mSetCameraSetupTask.execute();
	}

	/**
	 * Cxx save: rebuilds wifi_id from the model prefix and the typed name, so the startsWith
	 * checks that follow keep it unchanged. Sends time, ID and password and the six Cxx values in
	 * one CameraSetup element.
	 */
	private void callCxxSetCameraSetupApi() {
		mSetCameraSetupTask = new SmartPhoneAsyncTask<Void, Void, BaseResponse>(this, true) {    
        	
        	@Override
            protected BaseResponse doInBackground(Void params) throws ConnectionException, ResponseException, InvalidNetworkException{
        		bSaving = true;
        		StringBuilder sb = new StringBuilder();
        		sb.append("<CameraSetup>");
            	if (bTimeEverModified && mYear != 0) { //Only when ever modified
            		sb.append("<Time>");
                	sb.append(CecString.makeXmlElement("Year",mYear));
                	sb.append(CecString.makeXmlElement("Month",mMonth + 1));
                	sb.append(CecString.makeXmlElement("Day",mDay));
                	sb.append(CecString.makeXmlElement("Hour",mHour));
                	sb.append(CecString.makeXmlElement("Minute",mMinute));
            		sb.append("</Time>");
            	}
            	
            	// Wi-Fi ID sent to the camera, prefixed by model
            	String wifi_id_set;
            	if(mSmartphoneApplication.getModel().equals("B30")){
            		wifi_id = getString(R.string.ID_PJ_Prefix) + camera_name_et.getText().toString();
					if (wifi_id.startsWith(getString(R.string.ID_PJ_Prefix))) {
						wifi_id_set = wifi_id;
					} else {
						wifi_id_set = getString(R.string.ID_PJ_Prefix) + wifi_id;
					}
            	}else if(mSmartphoneApplication.getModel().equals("U30R") 
            			|| mSmartphoneApplication.getModel().equals("R30")
            			|| mSmartphoneApplication.getModel().equals("R40")){
            		wifi_id = "R2-" + camera_name_et.getText();
		    		if (wifi_id.startsWith("R2-")) {
		    			wifi_id_set = wifi_id;
		    		} else {
		    			wifi_id_set = "R2-"
		    					+ wifi_id;
		    		}
            	}else if(mSmartphoneApplication.getModel().equals("C120") 
            			|| mSmartphoneApplication.getModel().equals("C200")){
            		wifi_id = "C2-" + camera_name_et.getText();
		    		if (wifi_id.startsWith("C2-")) {
		    			wifi_id_set = wifi_id;
		    		} else {
		    			wifi_id_set = "C2-" + wifi_id;
		    		}
            	}else{
            		wifi_id = "U2-" + camera_name_et.getText();
		    		if (wifi_id.startsWith("U2-")) {
		    			wifi_id_set = wifi_id;
		    		} else {
		    			wifi_id_set = "U2-" + wifi_id;
		    		}
            	}
				sb.append("<IDPassword>");
            	sb.append(CecString.makeXmlElement("ID",wifi_id_set));
            	sb.append(CecString.makeXmlElement("Password",password));
            	sb.append("</IDPassword>");
            	
            	sb.append(CecString.makeXmlElement("RESOLUTION", cxxSetupSetting.getCxxGeneralSetting().getResolution()));
            	sb.append(CecString.makeXmlElement("LIGHT", cxxSetupSetting.getCxxGeneralSetting().getLight()));
            	sb.append(CecString.makeXmlElement("SLOW_MOTION", cxxSetupSetting.getCxxGeneralSetting().getSlow_motion()));	
            	sb.append(CecString.makeXmlElement("NIGHT_MODE", cxxSetupSetting.getCxxGeneralSetting().getNight_mode()));
            	sb.append(CecString.makeXmlElement("TIME_LAPSE", cxxSetupSetting.getCxxGeneralSetting().getTime_lapse()));
            	sb.append(CecString.makeXmlElement("SELF_TIMER", cxxSetupSetting.getCxxGeneralSetting().getSelf_timer()));
            	
            	sb.append("</CameraSetup>");
            	String strXML = sb.toString();
            	
            	// password masked in the log
            	Log.i("ModaLog","callCxxSetCameraSetupApi strXML:"+strXML.replace(String.valueOf(CecString.makeXmlElement("Password",password)), String.valueOf(CecString.makeXmlElement("Password","***"))));

            	mBaseResponse = mCameraService.setCameraGeneralSetup(strXML);
            	return mBaseResponse;
            }
    		
            @Override
    		protected void doOnSuccess(BaseResponse result) {
            	if(result.getResultStatus().equals("OK")){
        			bAnyModified = false;
        			getCamera_Time_WifiId_CloudModeSetting(mCamera.getIp(), mCamera.getPort());

            		if (!bIDModified) {
	            		MyToast.makeText(SetupAllActivity.this, getString(R.string.ID_SaveOK), Toast.LENGTH_LONG).show();
	            		mCamera.setName(wifi_id);
				        mSmartphoneApplication.setCameraPassword(password);
	            		mSmartphoneApplication.saveCameraPassword("", wifi_id);
            			
            		} else { // ID modified: rescan cameras to rebuild the connection
                		MyToast.makeText(SetupAllActivity.this, getString(R.string.ID_SaveOKRescan), Toast.LENGTH_LONG).show();
	            		mCamera.setName(wifi_id);
				        mSmartphoneApplication.setCameraPassword(password);
	            		mSmartphoneApplication.saveCameraPassword("", wifi_id);

	            		beforeRescanAction();
        				isBack2CameraScan = true;
        				
					    if(mCameraList != null && mCameraList.size() > 0){
					    	Log.i("ModaLog","debuglog: dismissAllCameras4Rescan mCameraList"+mCameraList+" mCameraList.size()="+ mCameraList.size());
							dismissAllCameras4Rescan();
					    }else{
							mAction = Constants.RemoteControlAction.LOGOUT;
							remoteControl(mAction);
					    }
            		} 
            	}else {
            		MyToast.makeText(SetupAllActivity.this, getString(R.string.ID_SaveNG), Toast.LENGTH_LONG).show();
            	}

            	bSaving = false;
            };
            
            
            @Override
            protected boolean handleException(Exception ex){
            	bSaving = false;
            	return super.handleException(ex);
            	
            };
        };
        mSetCameraSetupTask.execute();
	}
    private SmartPhoneAsyncTask<Void, Void, APModeInfo2> mGetAllSetupSettingTask;
    

    
	/**
	 * Reload used after a reset to defaults. Fetches every settings object, recomputes bIDModified
	 * against wifi_id_last_save, caches all values, stores the camera's AP list as CLOUDAPLIST and
	 * then calls getAllSetupSetting.
	 */
	private void getCameraAllSetupSettingForRestUsed(final String ip,final String port) {

		mGetAllSetupSettingTask = new SmartPhoneAsyncTask<Void, Void, APModeInfo2>(this,true) {		
			@Override
			protected APModeInfo2 doInBackground(Void params)
				throws ConnectionException, ResponseException,InvalidNetworkException {	

				flircameraSetting = mCameraService.getFlirGeneralSetting();

				cameraSetting =  mCameraService.getCameraGeneralSetting();
		        timeSetting   =  mCameraService.getCameraTimeSetting();
		        camera2      =   mCameraService.getCameraMacAndId(ip,port);
		        apModeInfo =  mCameraService.getAPModeSetting2();
		        Log.i("ModaLog","debuglog: SetupAllActivity ===getCameraAllSetupSetting ===");
		    	Log.i("ModaLog","debuglog: SetupAllActivity cameraSetting:"+cameraSetting);
		    	Log.i("ModaLog","debuglog: SetupAllActivity timeSetting:"+String.valueOf(timeSetting));
		    	Log.i("ModaLog","debuglog: SetupAllActivity camera2:"+camera2);
		    	Log.i("ModaLog","debuglog: SetupAllActivity apModeInfo:"+String.valueOf(apModeInfo));
		    	Log.i("ModaLog","debuglog: SetupAllActivity flircameraSetting:"+String.valueOf(flircameraSetting));
		        
		        if(mSmartphoneApplication.getModel().equals("U30R")||mSmartphoneApplication.getModel().equals("R30")||mSmartphoneApplication.getModel().equals("R40")){
		        	carcamcorderSetting = mCameraService.getCarCamcorderGeneralSetting();
		   		    Log.i("ModaLog","debuglog: SetupAllActivity carcamcorderSetting"+String.valueOf(carcamcorderSetting));
		        }
		        else if(mSmartphoneApplication.getModel().equals("C120") || mSmartphoneApplication.getModel().equals("C200")){
		        	cxxSetupSetting = mCameraService.getCxxGeneralSetting();
		            Log.i("ModaLog","debuglog: SetupAllActivity cxxSetupSetting"+String.valueOf(cxxSetupSetting));
		        }
		        
		        Camera cam=camera2;
	    		/*
	    		 * wifi_id            : name reported by the camera
	    		 * wifi_id_last_save  : wifi_id saved by the app on the previous call
	    		 * bIDModified        : true --> saved wifi_id changed (other models: or password_et changed)
	    		 */
	    		    		
		        wifi_id = cam.getName();
		        Log.d("ModaLog", "getCameraAllSetupSettingForRestUsed: wifi_id= " + wifi_id + " wifi_id_last_save=" + wifi_id_last_save+ " cameraIdLast6Char=" + cameraIdLast6Char);
		        
		        // Car and Cxx models ignore a change whose previous value without prefix equals
		        // cameraIdLast6Char; other models instead also count a password that differs from
		        // the stored one.
		        if(mSmartphoneApplication.getModel().equals("U30R")|| mSmartphoneApplication.getModel().equals("R30") || mSmartphoneApplication.getModel().equals("R40")){
			    	if(!wifi_id_last_save.equals("") && !wifi_id_last_save.equals(wifi_id)&&!wifi_id_last_save.substring("R2-".length()).equals(cameraIdLast6Char)){
			    		bIDModified = true;		    		
			    	}
			    	else{
			    		bIDModified = false;	
			    	}
				}
				else if(mSmartphoneApplication.getModel().equals("C120") || mSmartphoneApplication.getModel().equals("C200") ){
					if(!wifi_id_last_save.equals("") && !wifi_id_last_save.equals(wifi_id)&&!wifi_id_last_save.substring("C2-".length()).equals(cameraIdLast6Char)){
			    		bIDModified = true;		    		
			    	}
			    	else{
			    		bIDModified = false;	
			    	}
				}
				else{
					if(!wifi_id_last_save.equals("") && !wifi_id_last_save.equals(wifi_id)
			    		||!mSmartphoneApplication.getCameraPassword().equals(password_et.getText().toString())) {
			    		bIDModified = true;		    		
			    	}
			    	else{
			    		bIDModified = false;	
			    	}
				}
			    
		        wifi_id_last_save = wifi_id;
		       
		        Log.d("ModaLog", "getCameraAllSetupSettingForRestUsed: wifi_id_last_save= " + wifi_id_last_save+" bIDModified="+bIDModified);
				
		        return apModeInfo;
				
			}
			
			@Override
			protected boolean handleException(Exception ex) {
				boolean isHandledException = true;
				if(ex instanceof ResponseException
						&& ((ResponseException) ex).getErrorResponse().getErrorCode().equals("-10")){
					toCameraCloudNScanListActivity();
					isHandledException = false;
				}else{
					isHandledException = super.handleException(ex);	
				}
				
				return isHandledException;
			}
			
			@Override
			protected void onFinishHandle(){
                super.onFinishHandle();
            }
			
			@Override
			protected void doOnSuccess(APModeInfo2 result) {
				if(cameraSetting != null ){
					mSmartphoneApplication.setCameraGeneralSetting(cameraSetting);				
					boolean bSoundOn = cameraSetting.getCameraGeneralSetting().getSound().equals("ON")? true:false;
					boolean b60HZ = cameraSetting.getCameraGeneralSetting().getTVSystem().equals("60HZ")? true:false;
					
					mSmartphoneApplication.setSoundType(bSoundOn);
					mSmartphoneApplication.setTVSystemType(b60HZ);
					//update language
					String lang = cameraSetting.getCameraGeneralSetting().getLanguage();
					boolean bFind =false;
					if(lang!=null){
						for(int i=0;i< ApiConstant.mLanguageAlpha2.length;i++){
						 
							if(lang.equals(ApiConstant.mLanguageAlpha2[i])){
								language_idx = i;
								bFind = true;
								break;
							}
							
						}		
					}
					if(!bFind){
						language_idx = DEFAULT_LANGUAGE_IDX;
					}	
					language_btn.setText(ApiConstant.mLanguageStrings[language_idx]);
					mSmartphoneApplication.setLanguage(ApiConstant.mLanguageStrings[language_idx]);
				}
				
				if(flircameraSetting != null ){
					mSmartphoneApplication.setFlirApplicationGeneralSetting(flircameraSetting);	
				}
				
				if(timeSetting != null ){
					mSmartphoneApplication.setTimeSetting(timeSetting);	
				}
				
				if(camera2 !=null){
					mSmartphoneApplication.setCameraMacAndId(camera2);					
				}
								
				
				if(apModeInfo!=null){
					mSmartphoneApplication.setAPModeSetting2(apModeInfo);										
					try {
						List<AP2> apList = apModeInfo.getAPList();
						Log.i("ModaLog","getCameraAllSetupSettingForRestUsed apList.size():"+apList.size()+
								",apList:"+apList);
						if(apList.size()==0){
							// The array is replaced in both cases, so only the camera's current
							// entries are stored.
							jsonArray = new JSONArray("[]");
							Log.i("ModaLog","getCameraAllSetupSettingForRestUsed apList.size()==0 ,jsonArray:"+String.valueOf(jsonArray));
						}else{
							jsonArray = new JSONArray();
							for(int i=0;i<apList.size();i++){
								AP2 ap = apList.get(i);
							
								// Each AP becomes a one-element JSON array text whose element is
								// appended; JSONObject.quote escapes the values, and the org.json
								// parser accepts the single-quoted keys.
								String strCloudAPJson = "[{'SSID':"+JSONObject.quote(ap.getSSID())+",'Password':"+JSONObject.quote(ap.getPassword())+
										",'Cipher':"+JSONObject.quote(ap.getCipher())+",'CloudActive':"+JSONObject.quote(ap.getCloudActive())+"}]";
								JSONArray jIn = new JSONArray(strCloudAPJson);
								Log.i("ModaLog","getCameraAllSetupSettingForRestUsed SSID:"+ap.getSSID());
								jsonArray.put(jIn.get(0));	
							}							
							
						}
						
						JSONSharedPreferences.saveJSONArray(SetupAllActivity.this,
								"SMARTPHNOE_",
								"CLOUDAPLIST", jsonArray);	
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
					
				if(mSmartphoneApplication.getModel().equals("U30R")|| mSmartphoneApplication.getModel().equals("R30") || mSmartphoneApplication.getModel().equals("R40")){
				if(carcamcorderSetting!=null){
							
					mSmartphoneApplication.setCarCamcorder_GeneralSetting(carcamcorderSetting);
					
					boolean bAutoRecordingOn = carcamcorderSetting.getCarCamGeneralSetting().getAutoRecording().equals("ON")? true:false;			    	
					boolean bMotionDectorOn = carcamcorderSetting.getCarCamGeneralSetting().getMotionDetector().equals("ON")? true:false;
					boolean bVoiceRecordingOn = carcamcorderSetting.getCarCamGeneralSetting().getVoiceRecording().equals("ON")? true:false;
					boolean bLcdTimeOutOn = carcamcorderSetting.getCarCamGeneralSetting().getLcdTimeOut().equals("ON")? true:false;
					
					//00.Get delayedShutdown
					String delayShutdownOn;
					if(carcamcorderSetting.getCarCamGeneralSetting().getDelayedShutdown().equals("OFF")){
						delayShutdownOn = "OFF";
					}
					else{
						delayShutdownOn = "10SEC";
					}
					
					//01.Get mGsensorType
					String mGsensorType;
					if(carcamcorderSetting.getCarCamGeneralSetting().getGsensor().equals("H")){
						mGsensorType = "H";
					}
					else if(carcamcorderSetting.getCarCamGeneralSetting().getGsensor().equals("L")){
						mGsensorType = "L";
					}
					else{//"OFF"
						mGsensorType = "OFF";
					}
					
					mSmartphoneApplication.setAutoRecordingType(bAutoRecordingOn);
					mSmartphoneApplication.setMotionDectorType(bMotionDectorOn);
					mSmartphoneApplication.setDelayedShutdownType(delayShutdownOn);

			        mSmartphoneApplication.setVoiceRecording(bVoiceRecordingOn);
			        mSmartphoneApplication.setLcdTimeOut(bLcdTimeOutOn);
					
					mSmartphoneApplication.setGSensor(mGsensorType);	
				}
				}
				else if(mSmartphoneApplication.getModel().equals("C120") || mSmartphoneApplication.getModel().equals("C200")){
					if(cxxSetupSetting!=null){
						mSmartphoneApplication.setCxx_GeneralSetting(cxxSetupSetting);
						
						boolean bLightOn = cxxSetupSetting.getCxxGeneralSetting().getLight().equals("ON")? true:false;
						boolean bSlowMotionOn = cxxSetupSetting.getCxxGeneralSetting().getSlow_motion().equals("ON")? true:false;
						boolean bNightModeOn = cxxSetupSetting.getCxxGeneralSetting().getNight_mode().equals("ON")? true:false;
						boolean bTimeLapseOn = cxxSetupSetting.getCxxGeneralSetting().getTime_lapse().equals("ON")? true:false;
						boolean bSelfTimerOn = cxxSetupSetting.getCxxGeneralSetting().getSelf_timer().equals("ON")? true:false;
				
						String resolution_Setting;
						if(cxxSetupSetting.getCxxGeneralSetting().getResolution().equals("FHD")){
							resolution_Setting = "FHD";
						}
						else if(cxxSetupSetting.getCxxGeneralSetting().getResolution().equals("HD60")){
							resolution_Setting = "HD60";
						}
						else{
							resolution_Setting = "HD30";
						}
						
						mSmartphoneApplication.setResolutionType(resolution_Setting);
						mSmartphoneApplication.setLightType(bLightOn);
						mSmartphoneApplication.setNightModeType(bNightModeOn);
						mSmartphoneApplication.setSlowMotionType(bSlowMotionOn);
						mSmartphoneApplication.setTimeLapseType(bTimeLapseOn);
						mSmartphoneApplication.setSelfTimerType(bSelfTimerOn);
					}
				}
					   
				getAllSetupSetting();
			}						
		};
		mGetAllSetupSettingTask.execute();		
	}

	/**
	 * Initial load from onResume. Fetches every settings object on the worker thread, caches them,
	 * appends the AP list to jsonArray and saves it as CLOUDAPLIST, then fills the views through
	 * getAllSetupSetting; car models also run getCameraSetup.
	 */
	private void getCameraAllSetupSetting(String ip, String port) {
		mGetAllSetupSettingTask = new SmartPhoneAsyncTask<Void, Void, APModeInfo2>(
				this, true) {

			@Override
			protected APModeInfo2 doInBackground(Void param)
					throws ConnectionException, ResponseException,
					InvalidNetworkException {
				flircameraSetting = mCameraService.getFlirGeneralSetting();
				cameraSetting = mCameraService.getCameraGeneralSetting();
				timeSetting = mCameraService.getCameraTimeSetting();
				camera2 = mCameraService.getCameraMacAndId(ip, port);
				apModeInfo = mCameraService.getAPModeSetting2();
				Log.i("ModaLog",
						"debuglog: SetupAllActivity ===getCameraAllSetupSetting ===");
				Log.i("ModaLog",
						"debuglog: SetupAllActivity cameraSetting:" + cameraSetting);
				Log.i("ModaLog",
						"debuglog: SetupAllActivity timeSetting:" + timeSetting);
				Log.i("ModaLog", "debuglog: SetupAllActivity camera2:" + camera2);
				Log.i("ModaLog", "debuglog: SetupAllActivity apModeInfo:" + apModeInfo);
				Log.i("ModaLog", "debuglog: SetupAllActivity"
						+ " flircameraSetting:" + flircameraSetting);
				Log.i("dh",
						"debuglog: SetupAllActivity ===getCameraAllSetupSetting ===");
				Log.i("dh",
						"debuglog: SetupAllActivity cameraSetting:" + cameraSetting);
				if (mSmartphoneApplication.getModel().equals("U30R") || 
					mSmartphoneApplication.getModel().equals("R30") ||
					mSmartphoneApplication.getModel().equals("R40")) {
					carcamcorderSetting = mCameraService
							.getCarCamcorderGeneralSetting();
					Log.i("ModaLog", "debuglog: SetupAllActivity"
							+ " carcamcorderSetting" + carcamcorderSetting);
					
				} else if (mSmartphoneApplication.getModel().equals("C120") || mSmartphoneApplication.getModel().equals("C200")) {
					cxxSetupSetting = mCameraService.getCxxGeneralSetting();
					Log.i("ModaLog", "debuglog: SetupAllActivity"
							+ " cxxSetupSetting" + cxxSetupSetting);
				}
				return apModeInfo;
			}

			@Override
			protected boolean handleException(Exception ex) {
				Log.e("ModaLog", "SetupAllActivity"
						+ " getCameraAllSetupSetting ex:" + ex);
				if (ex instanceof ResponseException) {
					ResponseException e = (ResponseException) ex;
					// -10 stops the status poll and shows the recording alert once, guarded by the
					// static isShowingRecordingExit; its button dismisses every camera or logs out
					// to the scan list.
					if (e.getErrorResponse().getErrorCode().equals("-10")) {
						loadCameraStatu = false;
						if (!isShowingRecordingExit) {
							ItemUtil.showAlert(
									SetupAllActivity.this,
									getString(R.string.ID_InRecording),
									new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											isShowingRecordingExit = false;
											if (mCameraList != null && mCameraList.size() > 0) {
												Log.d("ModaLog", "SetupAllActivity Error -10 homeKey dismissAllCamerasBack2HomePage >> mCameraList.size()=" + mCameraList.size());
												dismissAllCamerasBack2HomePage();
											} else {
												toCameraCloudNScanListActivity();
											}
										}
									});
						}
						isShowingRecordingExit = true;
						return false;
					}
				}else if(ex instanceof ConnectionException){
					ConnectionException ce =((ConnectionException)ex);
					Log.e("ModaLog","SetupAllActivity getCameraAllSetupSetting handleException, ce status code: "+ ce.getStatusCode());
					return true;
				}
				return super.handleException(ex);
			}

			@Override
			protected void onFinishHandle() {
				super.onFinishHandle();
			}

			@Override
			protected void doOnSuccess(APModeInfo2 obj) {
				if (cameraSetting != null) {
					mSmartphoneApplication
							.setCameraGeneralSetting(cameraSetting);
					boolean bSound_Type = cameraSetting
							.getCameraGeneralSetting().getSound()
							.equals("ON") ? true : false;
					boolean TVSystem_Type = cameraSetting
							.getCameraGeneralSetting().getTVSystem()
							.equals("60HZ") ? true : false;
					mSmartphoneApplication.setSoundType(bSound_Type);
					mSmartphoneApplication
							.setTVSystemType(TVSystem_Type);

					boolean found = false;
					String lang = cameraSetting.getCameraGeneralSetting()
							.getLanguage();
					if (lang != null) {
						for (int i = 0; i < ApiConstant.mLanguageAlpha2.length; i++) {
							if (lang.equals(ApiConstant.mLanguageAlpha2[i])) {
								language_idx = i;
								found = true;
								break;
							}
						}
					}
					if (!found)
						language_idx = DEFAULT_LANGUAGE_IDX;
					language_btn.setText(ApiConstant.mLanguageStrings[language_idx]);
					mSmartphoneApplication
							.setLanguage(ApiConstant.mLanguageStrings[language_idx]);
				}
				if (flircameraSetting != null) {
					mSmartphoneApplication
							.setFlirApplicationGeneralSetting(flircameraSetting);
				}
				if (timeSetting != null) {
					mSmartphoneApplication.setTimeSetting(timeSetting);
				}
				if (camera2 != null) {
					mSmartphoneApplication.setCameraMacAndId(camera2);
				}
				if (apModeInfo != null) {
					mSmartphoneApplication.setAPModeSetting2(apModeInfo);

					try {
						List<AP2> ap2 = apModeInfo.getAPList();
						// Appended to whatever jsonArray already holds; onResume starts it empty.
						for (int i = 0; i < ap2.size(); i++) {
							AP2 apOne = ap2.get(i);

							String strCloudAPJson = "[{"
									+ "'SSID':" + JSONObject.quote(apOne.getSSID()) + ","
									+ "'Password':" + JSONObject.quote(apOne.getPassword()) + ","
									+ "'Cipher':" + JSONObject.quote(apOne.getCipher()) + ","
									+ "'CloudActive':" + JSONObject.quote(apOne.getCloudActive())
								+ "}]";
							JSONArray jIn = new JSONArray(strCloudAPJson);
							jsonArray.put(jIn.get(0));
						}
						JSONSharedPreferences.saveJSONArray(
								SetupAllActivity.this,
								"SMARTPHNOE_", "CLOUDAPLIST",
								jsonArray);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
				
				if (mSmartphoneApplication.getModel().equals("U30R") || 
					mSmartphoneApplication.getModel().equals("R30") ||
					mSmartphoneApplication.getModel().equals("R40")) {
					if (carcamcorderSetting != null) {
						mSmartphoneApplication
								.setCarCamcorder_GeneralSetting(carcamcorderSetting);
						boolean bAuto_Recording_Type = carcamcorderSetting
								.getCarCamGeneralSetting().getAutoRecording()
								.equals("ON") ? true : false;
						boolean bMotion_Detector_Type = carcamcorderSetting
								.getCarCamGeneralSetting()
								.getMotionDetector().equals("ON") ? true
								: false;
						boolean bVoice_Recording_Type = carcamcorderSetting
								.getCarCamGeneralSetting()
								.getVoiceRecording().equals("ON") ? true
								: false;
						boolean bLcd_Time_Out_Type = carcamcorderSetting
								.getCarCamGeneralSetting().getLcdTimeOut()
								.equals("ON") ? true : false;
						String Delayed_Shutdown_Type = carcamcorderSetting
								.getCarCamGeneralSetting()
								.getDelayedShutdown().equals("OFF") ? "OFF"
								: "10SEC";
						String Delayed_GSensor_Type = carcamcorderSetting
								.getCarCamGeneralSetting().getGsensor()
								.equals("H") ? "H" : 
									carcamcorderSetting
									.getCarCamGeneralSetting().getGsensor()
									.equals("L") ? "L" : "OFF";
						mSmartphoneApplication
								.setAutoRecordingType(bAuto_Recording_Type);
						mSmartphoneApplication
								.setMotionDectorType(bMotion_Detector_Type);
						mSmartphoneApplication
								.setDelayedShutdownType(Delayed_Shutdown_Type);
						mSmartphoneApplication.setVoiceRecording(bVoice_Recording_Type);
						mSmartphoneApplication.setLcdTimeOut(bLcd_Time_Out_Type);
						mSmartphoneApplication.setGSensor(Delayed_GSensor_Type);
						getCameraSetup();
					}
				} else if (mSmartphoneApplication.getModel().equals("C120") || mSmartphoneApplication.getModel().equals("C200")) {
					if(cxxSetupSetting != null){
						mSmartphoneApplication
						.setCxx_GeneralSetting(cxxSetupSetting);
						boolean bLight =  cxxSetupSetting
					  .getCxxGeneralSetting()
					  .getLight()
					  .equals("ON") ? true : false;
						boolean bSlow_Motion =  cxxSetupSetting
					  .getCxxGeneralSetting()
					  .getSlow_motion()
					  .equals("ON") ? true : false;
					  
						boolean bNight_Mode =  cxxSetupSetting
								.getCxxGeneralSetting()
								.getNight_mode()
								.equals("ON") ? true : false;
						boolean bTime_Lapse =  cxxSetupSetting
								.getCxxGeneralSetting()
								.getTime_lapse()
								.equals("ON") ? true : false;
						boolean bSelf_Timer =  cxxSetupSetting
								.getCxxGeneralSetting()
								.getSelf_timer()
								.equals("ON") ? true : false;
						String nResolutionType = cxxSetupSetting
								.getCxxGeneralSetting().getResolution()
								.equals("FHD") ? "FHD" : 
									cxxSetupSetting
									  .getCxxGeneralSetting()
									  .getResolution()
									  .equals("HD60")? "HD60":"HD30";

						mSmartphoneApplication.setResolutionType(nResolutionType);
						mSmartphoneApplication.setLightType(bLight);
						mSmartphoneApplication.setNightModeType(bNight_Mode);
						mSmartphoneApplication.setSlowMotionType(bSlow_Motion);
						mSmartphoneApplication.setTimeLapseType(bTime_Lapse);
						mSmartphoneApplication.setSelfTimerType(bSelf_Timer);
					}
				}
				getAllSetupSetting();
			}
		};
		mGetAllSetupSettingTask.execute();
	}

	/* Get max font size of button's text to fit view */
	void tuneMaxSizetoFit(Button btn, String str, int height, int width , float Scale) {
		WindowManager wm = getWindowManager();
		Display dd = wm.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		dd.getMetrics(dm);
		float scaleFactor = dm.scaledDensity;
		Rect bounds = new Rect();
		Paint p = new Paint();
		p.setTypeface(btn.getTypeface());

		int b_width = 0;
		int b_height = 0;
		int padding = 2;
		float maxFont = 1;
		// Grows the size by 1 px until the text reaches height - 2 or width - 2. The loop ends one
		// step past the overflowing size, hence the 2: if 14 fits and 15 overflows, maxFont ends
		// at 16 and 14 is used, multiplied by Scale.
		while ((b_height < height - padding)&&(b_width < width - padding)) {
			p.setTextSize(maxFont);
			p.getTextBounds(str, 0, str.length(), bounds);
			b_width = bounds.left + bounds.width();
			b_height = bounds.bottom - bounds.top;			
			Log.i("ModaLog", "SetupAllActivity" + ":  bounds.top="
					+ (-bounds.top) + " bounds.bottom="+bounds.bottom+ " maxFont=" + maxFont + " btn.getTextSize="+btn.getTextSize());	 
			Log.i("ModaLog", "SetupAllActivity" + ":  bounds.right="
					+ bounds.right + " bounds.left="+bounds.left+ " bounds.width()="+bounds.width()+" width="+b_width+ " height="+b_height+" str.length()="+str.length());	
			maxFont+=1;
		}
		maxFont=(maxFont-2)*Scale;
		btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, maxFont);
		Log.i("ModaLog", "SetupAllActivity:"
				+ " tuneMaxSizetoFit maxFont=" + maxFont + " Scale maxFont=" + maxFont+" btn.getHeight()="+btn.getHeight()+" btn.getWidth()="+btn.getWidth());
	}
	
	/**
	 * Same search as tuneMaxSizetoFit, returning the size instead of applying it.
	 */
	float getTuneMaxSize(Button btn, String str, int height, int width) {
		WindowManager wm = getWindowManager();
		Display dd = wm.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		dd.getMetrics(dm);
		float scaleFactor = dm.scaledDensity;
		Rect bounds = new Rect();
		Paint p = new Paint();
		p.setTypeface(btn.getTypeface());

		int b_width = 0;
		int b_height = 0;
		int padding = 2;
		float maxFont = 1;
		while ((b_height < height - padding)&&(b_width < width - padding)) {
			p.setTextSize(maxFont);
			p.getTextBounds(str, 0, str.length(), bounds);
			b_width = bounds.left + bounds.width();
			b_height = bounds.bottom - bounds.top;			
			Log.i("ModaLog", "SetupAllActivity" + ":  bounds.top="
					+ (-bounds.top) + " bounds.bottom="+bounds.bottom+ " maxFont=" + maxFont + " btn.getTextSize="+btn.getTextSize());	 
			Log.i("ModaLog", "SetupAllActivity" + ":  bounds.right="
					+ bounds.right + " bounds.left="+bounds.left+ " bounds.width()="+bounds.width()+" width="+b_width+ " height="+b_height+" str.length()="+str.length());	
			maxFont+=1;
		}
		Log.i("ModaLog", "SetupAllActivity:"
				+ " getTuneMaxSize maxFont=" + (maxFont-2)+" btn.getHeight()="+btn.getHeight()+" btn.getWidth()="+btn.getWidth());
		return maxFont-2;
	}

	/**
	 * Starts the logout and then sets the flag that sends the result to the scan list; doOnSuccess
	 * runs later on the UI thread, after this method returns, so the flag is set by then.
	 */
	void toCameraCloudNScanListActivity() {
		mAction = Constants.RemoteControlAction.LOGOUT;
		remoteControl(mAction);
		toCameraCloudNScanListActivityflag = true;				
	}
	@SuppressWarnings("boxing")
	public static String readableFileSize(long size) {
		int unit = 1024;
	    int exp = (int) (Math.log(size) / Math.log(unit));
	    if (exp < 0)
	    	exp = 0;
	    String pre = ("MGTPE").charAt(exp)+"";
	    
	    double quotient = size / Math.pow(unit, exp);
	    long remainder =  (long) (size - (long)quotient * Math.pow(unit, exp));
	    if (quotient>=1000) {
	    	return String.format("%.2f%sB", quotient/(double)unit, ("MGTPE").charAt(exp+1)+"");
	    }
	    if (quotient>=10) {
	    	return String.format("%d%sB", (int) quotient, pre);
	    } else {
	    	if (remainder==0)
	    		return String.format("%d%sB", (int) quotient, pre);
	    	else 
	    		return String.format("%.2f%sB", quotient, pre);		    	
	    }	   	    	
	} 
	
	/**
	 * prog is the portable share. Example: 30000 MB at 70 shows 21000 MB as 20GB portable and 9000
	 * MB as 8.79GB car.
	 */
	void adjustBarAndText(int prog) {
		mSeekBar.setProgress(prog);
		int nPortable=SDTotalSpace*prog/100;
		int nCar=SDTotalSpace*(100-prog)/100;
		String PortableMB=readableFileSize(nPortable);
		String CarMB=readableFileSize(nCar);
		mPortableSpace.setText(PortableMB);
		mCarSpace.setText(CarMB);
	}
	
	/** Returns a new JSONArray holding the objects of the given one without the element at idx */
	public static JSONArray remove(final int idx, final JSONArray from) {
	    final List<JSONObject> objs = asList(from);
	    objs.remove(idx);
	    final JSONArray ja = new JSONArray();
	    for (final JSONObject obj : objs) {
	        ja.put(obj); 
	    }
	    return ja;
	}

	/**
	 * Entries that are not JSONObjects are skipped, so positions after them shift down by one.
	 */
	public static List<JSONObject> asList(final JSONArray ja) {
	    final int len = ja.length();
	    final ArrayList<JSONObject> result = new ArrayList<JSONObject>(len);
	    for (int i = 0; i < len; i++) {
	        final JSONObject obj = ja.optJSONObject(i);
	        if (obj != null) {
	            result.add(obj);
	        }
	    }
	    return result;
	}
    private JSONObject jArray;
    /**
     * Puts this camera first in the CLOUDCAMERA list. The ID loses its prefix (the PJ prefix or
     * R2- only); an entry with the same ID is removed before the new one goes in front. Returns
     * false only on a JSONException.
     */
    boolean SaveCloudCameraToSharedPreference(String strCameraID, String strCameraName, String strCameraPassword, String strChecked) {
        try {

            String cameraID = strCameraID;
            String cameraName = strCameraName;
            String cameraPassword = strCameraPassword;
            String checked = strChecked;
            if (cameraID.startsWith(getString(R.string.ID_PJ_Prefix)))
                cameraID = cameraID.substring(getString(R.string.ID_PJ_Prefix).length(), cameraID.length());
            else if (cameraID.startsWith("R2-"))
                cameraID = cameraID.substring("R2-".length(), cameraID.length());
            JSONArray jArray = new JSONArray();
            jArray = JSONSharedPreferences.loadJSONArray(this, "SMARTPHNOE_",
                    "CLOUDCAMERA");
            String strCloudJson = "[{'CameraID':" + JSONObject.quote(cameraID) + ",'CameraName':"
                    + JSONObject.quote(cameraName) + ",'Password':" + JSONObject.quote(cameraPassword) + ",'Checked':" + JSONObject.quote(checked) + "}]";

            JSONArray jArrayIn = new JSONArray(strCloudJson);

            boolean bFound = false;
            JSONArray jArrayRemove = null;
            int i;
            if (jArray != null && jArray.length() != 0) {
                for (i = 0; i < jArray.length(); i++) {
                    String id = jArray.getJSONObject(i).getString("CameraID");
                    String name = jArray.getJSONObject(i).getString("CameraName");
                    String password = jArray.getJSONObject(i).getString("Password");
                    if (id.equals(cameraID)) {
                        bFound = true;
                        jArrayRemove = remove(i, jArray);
                        break;
                    }
                }
            }
            if (bFound) {

                // shift entries down so the new camera goes first
                if (jArrayRemove != null && jArrayRemove.length() != 0) {
                    // Shifts every entry up by one from the end: [A, B, C] becomes [A, A, B, C],
                    // and put(0) then gives [N, A, B, C].
                    for (i = jArrayRemove.length(); i > 0; i--) {
                        jArrayRemove.put(i, jArrayRemove.get(i - 1));
                    }
                }
                jArrayRemove.put(0, jArrayIn.get(0));
                JSONSharedPreferences.saveJSONArray(this, "SMARTPHNOE_", "CLOUDCAMERA",
                        jArrayRemove);
            } else {

                if (jArray != null && jArray.length() != 0) {
                    for (i = jArray.length(); i > 0; i--) {
                        jArray.put(i, jArray.get(i - 1));
                    }
                }
                jArray.put(0, jArrayIn.get(0));
                JSONSharedPreferences.saveJSONArray(this, "SMARTPHNOE_", "CLOUDCAMERA",
                        jArray);
            }
            return true;

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Compares the views and edited setting objects with the values SmartphoneApplication cached
     * at the last load or save; the first difference returns true. Order: password, name, sound,
     * detection flags and sensitivities, e-mail, temperature alert and thresholds, cloud AP, IR
     * LED, date and time. Only PJ- and R2-prefixed names are compared.
     */
    boolean checkSetupItemIfModify() {
        Log.i("ModaLog", "SetupAllActivity: checkSetupItemIfModify start!");
        if (!mSmartphoneApplication.getCameraPassword().equals(password_et.getText().toString()))
        {
            Log.d("ModaLog", "SetupAllActivity: checkSetupItemIfModify Password have changed!");
            return true;
        }
        camera2 = mSmartphoneApplication.getCameraMacAndId();
        if (camera2 != null) {
            Camera cam = camera2;
            Log.i("ModaLog", "SetupAllActivity: checkSetupItemIfModify cam.getName():" + cam.getName());
            if (cam.getName().startsWith(getString(R.string.ID_PJ_Prefix))) {
                if (!cam.getName().substring(getString(R.string.ID_PJ_Prefix).length()).equals(camera_name_et.getText().toString())){
                    Log.d("ModaLog", "SetupAllActivity: checkSetupItemIfModify B2-xxx have changed!");
                    return true;
                }
            }
            else if (cam.getName().startsWith("R2-")) {
                if (!cam.getName().substring("R2-".length()).equals(camera_name_et.getText().toString())) {
                    Log.d("ModaLog", "SetupAllActivity: checkSetupItemIfModify R2-xxx have changed!");
                    return true;
                }
            }
        }

        // Sound compares the cached boolean with the ON/OFF string: cached true with OFF, or false
        // with ON, is a change.
        if (mSmartphoneApplication.getSoundType()) {
            if (cameraSetting.getCameraGeneralSetting().getSound().equals("OFF")) {
                Log.d("ModaLog", "SetupAllActivity: checkSetupItemIfModify <if> Operation Sound have changed!");
                return true;
            }
        }
        else {
            if (cameraSetting.getCameraGeneralSetting().getSound().equals("ON")) {
                Log.d("ModaLog", "SetupAllActivity: checkSetupItemIfModify <else> Operation Sound have changed!");
                return true;
            }
        }


        if (mSmartphoneApplication.getAudioDetection()) {
            if (flircameraSetting.getFlirGeneralSetting().getAudiodetectionEnable().equals("OFF")) {
                Log.d("ModaLog", "SetupAllDirectActivity: checkSetupItemIfModify <if> AudioDetection have changed!");
                return true;
            }
        }
        else {
            if (flircameraSetting.getFlirGeneralSetting().getAudiodetectionEnable().equals("ON")) {
                Log.d("ModaLog", "SetupAllDirectActivity: checkSetupItemIfModify <else> AudioDetection have changed!");
                return true;
            }
        }

        // Sensitivities compare the cached int with the bar's whole-number rating.
        if (mSmartphoneApplication.getAudioDetectionSensitivity() != (int)audio_bar.getRating()) {
            Log.d("ModaLog", "SetupAllDirectActivity: checkSetupItemIfModify AudioDetection sensitivity have changed!");
            Log.d("ModaLog", "SetupAllDirectActivity: checkSetupItemIfModify audio_bar.getRating:" + audio_bar.getRating());
            Log.d("ModaLog", "SetupAllDirectActivity: checkSetupItemIfModify mSmartphoneApplication.getAudioDetectionSensitivity():" + mSmartphoneApplication.getAudioDetectionSensitivity());
            return true;
        }

        // Motion detection is compared through getMotionDectorType, the same cached flag the
        // car-camcorder loaders set.
        if (mSmartphoneApplication.getMotionDectorType()) {
            if (flircameraSetting.getFlirGeneralSetting().getMotiondetectionEnable().equals("OFF")) {
                Log.d("ModaLog", "SetupAllDirectActivity: checkSetupItemIfModify <if> Motion Detection have changed!");
                return true;
            }
        }
        else {
            if (flircameraSetting.getFlirGeneralSetting().getMotiondetectionEnable().equals("ON")) {
                Log.d("ModaLog", "SetupAllDirectActivity: checkSetupItemIfModify <else> Motion Detection have changed!");
                return true;
            }
        }

        if (mSmartphoneApplication.getMotionDetectionSensitivity() != (int)motion_bar.getRating()) {
            Log.d("ModaLog", "SetupAllDirectActivity: checkSetupItemIfModify Motion Detection  sensitivity have changed!");
            Log.d("ModaLog", "SetupAllDirectActivity: checkSetupItemIfModify motion_bar.getRating:" + motion_bar.getRating());
            Log.d("ModaLog", "SetupAllDirectActivity: checkSetupItemIfModify mSmartphoneApplication.getMotionDetectionSensitivity():" + mSmartphoneApplication.getMotionDetectionSensitivity());
            return true;
        }

        if (!mSmartphoneApplication.getEmail().equals(et_email.getText().toString())) {
            Log.d("ModaLog", "SetupAllActivity: checkSetupItemIfModify E-mail have changed!");
            return true;
        }

        if (mSmartphoneApplication.getTempAlert()) {
            if (flircameraSetting.getFlirGeneralSetting().getTemp_alertEnable().equals("OFF")) {
                Log.d("ModaLog", "SetupAllDirectActivity: checkSetupItemIfModify <if> Temp Alert have changed!");
                return true;
            }
        }
        else {
            if (flircameraSetting.getFlirGeneralSetting().getTemp_alertEnable().equals("ON")) {
                Log.d("ModaLog", "SetupAllDirectActivity: checkSetupItemIfModify <else> Temp Alert have changed!");
                return true;
            }
        }

        // Thresholds compare as strings with the cache of the current unit, which holds Celsius
        // and Fahrenheit values separately.
        if (bDegreeC == true) {
            if (!curTemperMax.equals(mSmartphoneApplication.getTempAlertMax())) {
                Log.d("ModaLog", "SetupAllDirectActivity: checkSetupItemIfModify Temp Alert MaxC have changed!");
                Log.d("ModaLog", "SetupAllDirectActivity: checkSetupItemIfModify curTemperMaxC:" + curTemperMax);
                Log.d("ModaLog", "SetupAllDirectActivity: checkSetupItemIfModify mSmartphoneApplication.getTempAlertMax():" + mSmartphoneApplication.getTempAlertMax());
                return true;
            }

            if (!curTemperMin.equals(mSmartphoneApplication.getTempAlertMin())) {
                Log.d("ModaLog", "SetupAllDirectActivity: checkSetupItemIfModify Temp Alert MinC have changed!");
                Log.d("ModaLog", "SetupAllDirectActivity: checkSetupItemIfModify curTemperMinC:" + curTemperMin);
                Log.d("ModaLog", "SetupAllDirectActivity: checkSetupItemIfModify mSmartphoneApplication.getTempAlertMinC():" + mSmartphoneApplication.getTempAlertMin());
                return true;
            }
        }
        else {
            if (!curTemperMax.equals(mSmartphoneApplication.getTempAlertMaxF())) {
                Log.d("ModaLog", "SetupAllDirectActivity: checkSetupItemIfModify Temp Alert MaxF have changed!");
                Log.d("ModaLog", "SetupAllDirectActivity: checkSetupItemIfModify curTemperMaxF:" + curTemperMax);
                Log.d("ModaLog", "SetupAllDirectActivity: checkSetupItemIfModify mSmartphoneApplication.getTempAlertMaxF():" + mSmartphoneApplication.getTempAlertMaxF());
                return true;
            }

            if (!curTemperMin.equals(mSmartphoneApplication.getTempAlertMinF())) {
                Log.d("ModaLog", "SetupAllDirectActivity: checkSetupItemIfModify Temp Alert MinF have changed!");
                Log.d("ModaLog", "SetupAllDirectActivity: checkSetupItemIfModify curTemperMinF:" + curTemperMin);
                Log.d("ModaLog", "SetupAllDirectActivity: checkSetupItemIfModify mSmartphoneApplication.getTempAlertMinF():" + mSmartphoneApplication.getTempAlertMinF());
                return true;
            }
        }

        if (!mSmartphoneApplication.getApSsid().equals(cloudAP_ssid_text.getText().toString())) {
            Log.d("ModaLog", "SetupAllActivity: checkSetupItemIfModify mSmartphoneApplication.getApSsid():" + mSmartphoneApplication.getApSsid());
            Log.d("ModaLog", "SetupAllActivity: checkSetupItemIfModify cloudAP_ssid_text:" + cloudAP_ssid_text.getText().toString());
            Log.d("ModaLog", "SetupAllActivity: checkSetupItemIfModify AP have changed!");
            return true;
        }
        else if (!mSmartphoneApplication.getApSsid().equals(getString(R.string.ID_Click2AddCloudAP))) {
            // With the SSID unchanged and not the placeholder, the password of the cloud-active AP
            // in the cached AP info is compared with the cached AP password.
            Log.d("ModaLog", "SetupAllActivity: checkSetupItemIfModify ApPassword getApSsid():" + mSmartphoneApplication.getApSsid());
            apModeInfo = mSmartphoneApplication.getAPModeSetting2();
            List<AP2> apList = apModeInfo.getAPList();
            Log.d("ModaLog", "SetupAllActivity: checkSetupItemIfModify ApPassword apList:" + apList);
            String cloudApPassword = "";
            for (int i = 0; i < apList.size(); i++) {
                AP2 ap = apList.get(i);
                if (ap.getCloudActive().equals("1") ) {
                    cloudApPassword = ap.getPassword();
                    Log.d("ModaLog", "SetupAllActivity: checkSetupItemIfModify ApPassword cloudApPassword found");
                    break;
                }
            }

            if (!mSmartphoneApplication.getApPassword().equals(cloudApPassword)) {
                Log.d("ModaLog", "SetupAllActivity: checkSetupItemIfModify ApPassword have changed!!");
                return true;
            }
        }

        if (!mSmartphoneApplication.getIrLedStatus().equals(cameraSetting.getCameraGeneralSetting().getIr_led())) {
            Log.d("ModaLog", "SetupAllActivity: checkSetupItemIfModifyDelay IR Led have changed!");
            return true;
        }
        // timeSetting must be loaded; the camera's month is one-based, so 1 is subtracted before
        // comparing with mMonth.
        if (mYear == Integer.valueOf(timeSetting.getCameraTimeSetting().getYear()) &&
                mMonth == (Integer.valueOf(timeSetting.getCameraTimeSetting().getMonth()) - 1) &&
                mDay == Integer.valueOf(timeSetting.getCameraTimeSetting().getDay()) &&
                mHour == Integer.valueOf(timeSetting.getCameraTimeSetting().getHour()) &&
                mMinute == Integer.valueOf(timeSetting.getCameraTimeSetting().getMinute())
        ) {

        } else {
            Log.d("ModaLog", "SetupAllActivity: mYear:" + mYear + " mMonth:" + mMonth + " mDay:" + mDay + " mHour:" + mHour + " mMinute:" + mMinute);
            Log.d("ModaLog", "SetupAllActivity: timeSetting:" + timeSetting);
            Log.d("ModaLog", "SetupAllActivity: checkSetupItemIfModifyDelay Date Time have changed!");
            return true;
        }


        return false;
    }

    /**
     * Copies the current flir, IR LED, sensitivity and threshold values into SmartphoneApplication
     * and refreshes the e-mail and cloud AP fields, so the next checkSetupItemIfModify compares
     * against what was just saved.
     */
    private void refreshDirectAlertNotiSmartphoneUi() {
        Log.d("ModaLog", "SetupAllActivity: refreshDirectAlertNotiSmartphoneUi!!! ");

        if (flircameraSetting.getFlirGeneralSetting().getAudiodetectionEnable().equals("ON")) {
            mSmartphoneApplication.setAudioDetection(true);
        }
        else {
            mSmartphoneApplication.setAudioDetection(false);
        }
        mSmartphoneApplication.setAudioDetectionSensitivity((int)audio_bar.getRating());

        if (flircameraSetting.getFlirGeneralSetting().getMotiondetectionEnable().equals("ON")) {
            mSmartphoneApplication.setMotionDectorType(true);
        }
        else {
            mSmartphoneApplication.setMotionDectorType(false);
        }

        // An IR LED value other than AUTO or OFF leaves the toggle and the cache unchanged.
        if (cameraSetting.getCameraGeneralSetting().getIr_led().equals("AUTO")) {
            night_vision_btn_auto_off.setChecked(true);
            mSmartphoneApplication.setIrLedStatus("AUTO");
        }
        else if (cameraSetting.getCameraGeneralSetting().getIr_led().equals("OFF")) {
            night_vision_btn_auto_off.setChecked(false);
            mSmartphoneApplication.setIrLedStatus("OFF");
        }

        mSmartphoneApplication.setMotionDetectionSensitivity((int)motion_bar.getRating());

        if (flircameraSetting.getFlirGeneralSetting().getTemp_alertEnable().equals("ON")) {
            mSmartphoneApplication.setTempAlert(true);
        }
        else {
            mSmartphoneApplication.setTempAlert(false);
        }

        if (bDegreeC == true) {
            mSmartphoneApplication.setTempAlertMax(curTemperMax);
            mSmartphoneApplication.setTempAlertMin(curTemperMin);
        }
        else {
            mSmartphoneApplication.setTempAlertMaxF(curTemperMax);
            mSmartphoneApplication.setTempAlertMinF(curTemperMin);
        }

        Log.d("ModaLog", "SetupAllActivity: refreshDirectAlertNotiSmartphoneUi!!");
        apModeInfo = mSmartphoneApplication.getAPModeSetting2();
        if (apModeInfo != null && mSmartphoneApplication != null) {
            fillMapsSites.clear();

            List<Site> siteList = apModeInfo.getSiteList();
            for (int i = 0; i < siteList.size(); i++) {
                HashMap<String, String> mapsite = new HashMap<String, String>();
                Site setupSite = siteList.get(i);

                Site site = getSiteforName("Chicony");
                if (site != null)
                {
                    et_email.setText(site.getEmail());
                    mSmartphoneApplication.setEmail(site.getEmail());
                }
            }
            Log.d("ModaLog", "SetupAllActivity: refreshDirectAlertNotiSmartphoneUi mSmartphoneApplication.getEmail:" + mSmartphoneApplication.getEmail());

            List<AP2> apList = apModeInfo.getAPList();
            int i;
            mSmartphoneApplication.setApPassword("");
            // Each non-active AP before the active one caches the placeholder SSID; the active one
            // then overwrites it and ends the loop, so the placeholder remains only when no AP is
            // active.
            for (i = 0; i < apList.size(); i++) {
                AP2 ap = apList.get(i);
                if ( ap.getCloudActive().equals("1")) {
                    saved_ap_ssid = ap.getSSID();
                    cloudAP_ssid_text.setText(ap.getSSID());
                    mSmartphoneApplication.setApSsid(ap.getSSID());
                    mSmartphoneApplication.setApPassword(ap.getPassword());
                    cloudAP_ssid_text.setTextColor(getResources().getColor(R.color.setup_selectap_textcolor));
                    if (ap.getPassword().equals(""))
                        imagelock.setVisibility(View.INVISIBLE);
                    else
                        imagelock.setVisibility(View.VISIBLE);
                    break;
                }
                else {
                    mSmartphoneApplication.setApSsid(getString(R.string.ID_Click2AddCloudAP));
                }
            }
            if (apList.size() == 0)
            {
                mSmartphoneApplication.setApSsid(getString(R.string.ID_Click2AddCloudAP));
            }

        }
        Log.d("ModaLog", "SetupAllActivity: refreshDirectAlertNotiSmartphoneUi mSmartphoneApplication.getApSsid:" + mSmartphoneApplication.getApSsid());
    }

    // true on the second back press within two seconds
    boolean checkIfBackHomePage() {
        boolean bState = true;
        // Example: presses at 0 ms and 1500 ms return false then true and reset the count; a press
        // 2500 ms after the first starts a new window and returns false.
        if ((System.currentTimeMillis() - nStartClickBackTime) < 2000) {
            nCountClickBack++;
            if (nCountClickBack >= 2) {
                Log.d("ModaLog", "SetupAllActivity checkIfBackHomePage nCountClickBack:" + nCountClickBack);
                nCountClickBack = 0;
            }
            else {
                bState = false;
            }
        }
        else {
            nStartClickBackTime = System.currentTimeMillis();
            nCountClickBack = 1;
            Log.i("ModaLog", "SetupAllActivity checkIfBackHomePage nCountClickBack:" + nCountClickBack);
            bState = false;
        }

        return bState;
    }
	
	/**
	 * Upper bound in Celsius checked by the temperature dialog and the long-press step.
	 */
	private int MAX_TEMPERATURE = 40;
	/**
	 * Current thresholds as strings in the unit chosen by bDegreeC; bDegreeC_temp holds the
	 * dialog's unit until OK.
	 */
	private String curTemperMax, curTemperMin;
	private int tempTemper = 0;
	private boolean bDegreeC, bDegreeC_temp;
	ItemButton tempUpBtn, tempDownBtn;
	Button degreeCBtn, degreeFBtn;
	TextView degreeTxt;
	Button cancelBtn, okBtn;
	
	private boolean isDownLongClick = false;
	private boolean isUpLongClick = false;
    
    /**
     * Applies the camera's flir and IR LED settings to the views and caches them. Thresholds
     * arrive in Celsius and are converted when bDegreeC is false, e.g. 30 becomes 86 F. Empty
     * sensitivity or threshold strings leave the views unchanged.
     */
    void setJalvotroCareSetupUISetting(){
        boolean baudiodetection =  flircameraSetting.getFlirGeneralSetting().getAudiodetectionEnable().equals("ON")? true : false;
        boolean bmotiondetection = flircameraSetting.getFlirGeneralSetting().getMotiondetectionEnable().equals("ON")? true : false;


        boolean btempalert = flircameraSetting.getFlirGeneralSetting().getTemp_alertEnable().equals("ON")? true : false;

        Log.i("ModaLog", "debuglog: SetupAllActivity ===setJalvotroCareSetupUISetting ===");

		if (cameraSetting.getCameraGeneralSetting().getIr_led().equals("AUTO")){
			night_vision_btn_auto_off.setChecked(true);
			mSmartphoneApplication.setIrLedStatus("AUTO");
		}else if(cameraSetting.getCameraGeneralSetting().getIr_led().equals("OFF")){
			night_vision_btn_auto_off.setChecked(false);
			mSmartphoneApplication.setIrLedStatus("OFF");
		}
        audio_detection_btn.setChecked(baudiodetection);
        if (baudiodetection){
            flircameraSetting.getFlirGeneralSetting().setAudiodetectionEnable("ON");
            mSmartphoneApplication.setAudioDetection(true);
        }else{
            flircameraSetting.getFlirGeneralSetting().setAudiodetectionEnable("OFF");
            mSmartphoneApplication.setAudioDetection(false);
        }
        
        motion_detection_btn.setChecked(bmotiondetection);
        if (bmotiondetection){
            flircameraSetting.getFlirGeneralSetting().setMotiondetectionEnable("ON");
            mSmartphoneApplication.setMotionDectorType(true);
        }else{
            flircameraSetting.getFlirGeneralSetting().setMotiondetectionEnable("OFF");
            mSmartphoneApplication.setMotionDectorType(false);
        }

        temp_alert_btn.setChecked(btempalert);
        temp_usingDegreeC_btn.setChecked(mSmartphoneApplication.getIsCameraUsingDegreeC());
        if (btempalert){
            flircameraSetting.getFlirGeneralSetting().setTemp_alertEnable("ON");
            mSmartphoneApplication.setTempAlert(true);
        }else{
            flircameraSetting.getFlirGeneralSetting().setTemp_alertEnable("OFF");
            mSmartphoneApplication.setTempAlert(false);
        }
        if(!flircameraSetting.getFlirGeneralSetting().getTemp_alertMax().equals("")){


            // Preselects the spinner entry equal to the camera's Celsius value; a value outside 10
            // to 40 leaves the selection as it was.
            for (int i = 0; i < mNumberStrings.length; i++) {
                if (flircameraSetting.getFlirGeneralSetting().getTemp_alertMax().equals(mNumberStrings[i]))
                    spinMax.setSelection(i);
            }
			curTemperMax = flircameraSetting.getFlirGeneralSetting().getTemp_alertMax();
			if (bDegreeC) {
				btnMax.setText(curTemperMax + getResources().getString(R.string.degree_celsius));
				mSmartphoneApplication.setTempAlertMax(curTemperMax);
			} else {
				curTemperMax = temperC2F(curTemperMax);
				btnMax.setText(curTemperMax + getResources().getString(R.string.degree_fahrenheit));
				mSmartphoneApplication.setTempAlertMaxF(curTemperMax);
			}

        }
        if(!flircameraSetting.getFlirGeneralSetting().getTemp_alertMin().equals("")){

            for (int i = 0; i < mNumberStrings.length; i++) {
                if (flircameraSetting.getFlirGeneralSetting().getTemp_alertMin().equals(mNumberStrings[i]))
                    spinMin.setSelection(i);
            }
			curTemperMin = flircameraSetting.getFlirGeneralSetting().getTemp_alertMin();
			if (bDegreeC) {
				btnMin.setText(curTemperMin + getResources().getString(R.string.degree_celsius));
				mSmartphoneApplication.setTempAlertMin(curTemperMin);
			} else {
				curTemperMin = temperC2F(curTemperMin);
				btnMin.setText(curTemperMin + getResources().getString(R.string.degree_fahrenheit));
				mSmartphoneApplication.setTempAlertMinF(curTemperMin);
			}

        }
        if(!flircameraSetting.getFlirGeneralSetting().getAudiosensitivity().equals("")){
            int audiosennum = Integer.parseInt(flircameraSetting.getFlirGeneralSetting().getAudiosensitivity());
            audio_bar.setRating(audiosennum);
            mSmartphoneApplication.setAudioDetectionSensitivity(audiosennum);
        }

        if(!flircameraSetting.getFlirGeneralSetting().getMotionsensitivity().equals("")){
            int motionsennum = Integer.parseInt(flircameraSetting.getFlirGeneralSetting().getMotionsensitivity());
            motion_bar.setRating(motionsennum);
            mSmartphoneApplication.setMotionDetectionSensitivity(motionsennum);
        }


        if(!flircameraSetting.getFlirGeneralSetting().getTemp_alertMax().equals("")){
            Integer.parseInt(flircameraSetting.getFlirGeneralSetting().getTemp_alertMax());
        }
        if(!flircameraSetting.getFlirGeneralSetting().getTemp_alertMin().equals("")){
            Integer.parseInt(flircameraSetting.getFlirGeneralSetting().getTemp_alertMin());
        }

    }

    /**
     * Both ways round to the nearest degree, so a switch to F and back keeps the C value
     * (23 C gives 73 F, and 73 F gives back 23 C).
     */
    String temperC2F(String degreeC) {
    	
    	return String.valueOf(temperC2F(Integer.valueOf(degreeC)));
    }
    
    String temperF2C(String degreeF) {    	
    	return String.valueOf(temperF2C(Integer.valueOf(degreeF)));
    }
    
    /**
     * Integer multiply, float divide, then rounding: -5 C gives -45 / 5 = -9, plus 32, which is 23
     * F.
     */
    int temperC2F(int degreeC) {
    	return Math.round(degreeC * 9 / 5f) + 32;
    }
    
    /**
     * Math.round rounds halves up: 31 F gives -5 / 9 = -0.56, which rounds to -1.
     */
    int temperF2C(int degreeF) {
    	return Math.round((degreeF - 32) * 5 / 9f);
    }
	/**
	 * Edits one threshold, max when bMax is true. Works on tempTemper in the dialog's own unit,
	 * limits steps to 10..40 C, repeats steps every 200 ms while held, and on OK stores the value,
	 * converts the other threshold if the unit changed and keeps max at or above min.
	 */
	private void handleTemperatureSelection(final boolean bMax)
    {
    	Locale.getDefault().getLanguage();
    	dialog = new Dialog(this);		
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();		
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent); 		
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.item_temperature_dialog);
		lp.width = (int)DataUtil.dip2px(this, 240);
		lp.y = (int)DataUtil.dip2px(this, 20);
		dialogWindow.setAttributes(lp);
		dialog.show();
	
		// The dialog views are kept in fields so the Handler's long-press step can update tempTxt.
		tempUpBtn = (ItemButton) dialog.findViewById(R.id.TempUpBtn);
		tempDownBtn = (ItemButton) dialog.findViewById(R.id.TempDownBtn);
		tempTxt = (TextView) dialog.findViewById(R.id.TempTxt);
		degreeCBtn = (Button) dialog.findViewById(R.id.DegreeCBtn);
		degreeFBtn = (Button) dialog.findViewById(R.id.DegreeFBtn);		
		degreeTxt = (TextView) dialog.findViewById(R.id.DegreeTxt);
		
		cancelBtn = (Button) dialog.findViewById(R.id.item_cancel);
		okBtn = (Button) dialog.findViewById(R.id.item_ok);
		
		//initial value
		
		tempTemper = bMax ? Integer.valueOf(curTemperMax) : Integer.valueOf(curTemperMin);
		// tempTemper was just parsed from curTemperMax or curTemperMin, which
		// setJalvotroCareSetupUISetting fills, so those must hold numbers.
		tempTxt.setText("" + tempTemper);
		bDegreeC_temp = bDegreeC;
		if (bDegreeC_temp) {
			degreeTxt.setText(getResources().getString(R.string.degree_celsius));
		} 
		else {
			degreeTxt.setText(getResources().getString(R.string.degree_fahrenheit));
		}
		
		//up
		tempUpBtn.setOnClickListener(new View.OnClickListener() 
		{                        
            public void onClick(View v) {
            	// A single click clears the long-press flag so the release callback leaves
            	// longTimer alone.
            	isUpLongClick = false;
            	if(MAX_TEMPERATURE> (bDegreeC_temp?  tempTemper : temperF2C(tempTemper))) 
            	{
            		tempTemper ++;
            		tempTxt.setText("" + tempTemper);	
            	}           					                   
            }		
        });
		//up longclick
		tempUpBtn.setOnLongClickListener(new View.OnLongClickListener() 
		{
			public boolean onLongClick(View v) 
			{
				// A long press starts longTimer, which posts code 3 every 200 ms; the Handler
				// steps in the direction in longType, and the release callback cancels the timer.
				isUpLongClick = true;
					if(MAX_TEMPERATURE>(bDegreeC_temp?  tempTemper : temperF2C(tempTemper)))
					{					
						longTimer = new Timer();					
						longType = 1;
						setTimerTask(3, 200);
					}
				return true;
				
			}
		});
		tempUpBtn.setRealseListener(new ItemButton.OnRealseListener() {
			
			public void onRealseListener() 
			{
				if(isUpLongClick && longTimer != null)
				{
					longTimer.cancel();
				}
			}
		});
		
		//down
		tempDownBtn.setOnClickListener(new View.OnClickListener() 
		{                        
            public void onClick(View v) 
            {
            	isDownLongClick  = false;
            	if (MIN_TEMPERATURE<(bDegreeC_temp?  tempTemper : temperF2C(tempTemper))) 
            	{
            		tempTemper --;
            		tempTxt.setText("" + tempTemper);		
            	}            					              
            }		
        });
		//down longclick
		tempDownBtn.setOnLongClickListener(new View.OnLongClickListener() 
		{			
			public boolean onLongClick(View v) 
			{
				isDownLongClick = true;
					if (MIN_TEMPERATURE<(bDegreeC_temp?  tempTemper : temperF2C(tempTemper)))
					{					
						longTimer = new Timer();					
						longType = -1;
						setTimerTask(3, 200);
					}
				
				return true;
					
			}
		});			
		tempDownBtn.setRealseListener(new ItemButton.OnRealseListener() 
		{
			
			public void onRealseListener() 
			{
				if(isDownLongClick && longTimer != null)
				{
					longTimer.cancel();
				}
			}
		});			
		
		// Each unit button converts from whichever unit is current: pressing C while already in C
		// switches to F, so both act as a unit toggle.
		degreeCBtn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) 
			{
				if(!bDegreeC_temp)
				{
					tempTemper = (int)temperF2C(tempTemper);
					tempTxt.setText("" + tempTemper);
					degreeTxt.setText(getResources().getString(R.string.degree_celsius));
					bDegreeC_temp = true;
					
				} 
				else 
				{
					tempTemper = (int)temperC2F(tempTemper);
					tempTxt.setText("" + tempTemper);
					degreeTxt.setText(getResources().getString(R.string.degree_fahrenheit));				
					bDegreeC_temp = false;
				}
														
			}
		});
		degreeFBtn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) 
			{
				if(bDegreeC_temp)
				{
					tempTemper = (int)temperC2F(tempTemper);
					tempTxt.setText("" + tempTemper);
					degreeTxt.setText(getResources().getString(R.string.degree_fahrenheit));
					bDegreeC_temp = false;
					
				}
				else
				{
					tempTemper = (int)temperF2C(tempTemper);
					tempTxt.setText("" + tempTemper);
					degreeTxt.setText(getResources().getString(R.string.degree_celsius));				
					bDegreeC_temp = true;
				}
														
			}
		});	
		
		cancelBtn.setOnClickListener(new View.OnClickListener() 
		{
			
			public void onClick(View v) 
			{
				dialog.dismiss();							
			}
		});
		
		okBtn.setOnClickListener(new View.OnClickListener() 
		{					
			public void onClick(View v) 
			{	
				if(bMax)
				{
					curTemperMax = tempTemper+"";
				}
				else
				{
					curTemperMin = tempTemper+"";
				}
				// unit changed: convert the other threshold to the new unit
				if(bDegreeC != bDegreeC_temp)
				{
					// The other threshold is converted with the rounding helpers, so a Fahrenheit
					// round trip can shift it: 87 F becomes 31 C, which converts back to 88 F.
					bDegreeC = bDegreeC_temp;
					if(bMax)
						curTemperMin = bDegreeC?  temperF2C(curTemperMin) : temperC2F(curTemperMin);
					else
						curTemperMax = bDegreeC?  temperF2C(curTemperMax) : temperC2F(curTemperMax);
					mSmartphoneApplication.saveIsCameraUsingDegreeC(bDegreeC_temp);
				}
				// Keeps max at or above min by moving the other threshold. Example: with max 30
				// and min 25, a new max of 20 makes min 20; a new min of 35 makes max 35.
				if(Integer.valueOf(curTemperMax) < Integer.valueOf(curTemperMin))
				{
					if(bMax) {
						curTemperMin = curTemperMax;
					} else {
						curTemperMax = curTemperMin;
					}
				}
				
				if(bDegreeC) 
				{
					btnMax.setText(curTemperMax + getResources().getString(R.string.degree_celsius));
					btnMin.setText(curTemperMin + getResources().getString(R.string.degree_celsius));
				} 
				else
				{
					btnMax.setText(curTemperMax + getResources().getString(R.string.degree_fahrenheit));
					btnMin.setText(curTemperMin + getResources().getString(R.string.degree_fahrenheit));
				}
				dialog.dismiss();
			}
		});
		
			
    }
    
	/**
	 * Applies a font file from the assets folder to every TextView below v; any exception, such as
	 * a missing asset, is ignored.
	 */
	private void overrideFonts(final Context context, final View v) {
		try {
			if (v instanceof ViewGroup) {
				ViewGroup vg = (ViewGroup) v;
				for (int i = 0; i < vg.getChildCount(); i++) {
					View child = vg.getChildAt(i);
					overrideFonts(context, child);
				}
			} else if (v instanceof TextView) {
				((TextView) v).setTypeface(Typeface.createFromAsset(
						context.getAssets(), "fonts/Futura.otf"));
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Clears focus from the editable fields before the save, which also fires their focus
	 * listeners.
	 */
	void setSetupTextViewFocusDisable() {
		camera_name_et.clearFocus();
		password_et.clearFocus();
		comfirm_password_et.clearFocus();
		et_email.clearFocus();
	}
	
	/**
	 * Same per-camera dismiss chain as dismissAllCameras, ending on the scan list instead of
	 * process exit; the host activity is fetched again from SmartphoneApplication before it is
	 * finished.
	 */
	private void dismissAllCamerasBack2HomePage() {
		mDismissCamera = new SmartPhoneAsyncTask<Void, Void, BaseResponse>(
				this, true) {

			@Override
			protected BaseResponse doInBackground(Void params)
					throws ConnectionException, ResponseException,
					InvalidNetworkException {
				Log.e("ModaLog", "dismissAllCamerasBack2HomePage >>mCameraList.size()="
						+ mCameraList.size());
				if (mCameraList.size() >= 2) {
					mAction = Constants.RemoteControlAction.DIRECT_RESTART;
					String ip = mSmartphoneApplication.getCamera4in1(
							mCameraList.size() - 1).getIp();
					String port = mSmartphoneApplication.getCamera4in1(
							mCameraList.size() - 1).getPort();
					String sessionKey = mSmartphoneApplication
							.getSessionKey4in1(mCameraList.size() - 1);

					mCameraList.remove(mCameraList.size() - 1);
					mBaseResponse = mCameraService.dismissCamera4in1(ip, port,
							sessionKey, mAction);
					return mBaseResponse;

				} else if (mCameraList.size() > 0) {
					mAction = Constants.RemoteControlAction.LOGOUT;
					String ip = mSmartphoneApplication.getCamera4in1(
							mCameraList.size() - 1).getIp();
					String port = mSmartphoneApplication.getCamera4in1(
							mCameraList.size() - 1).getPort();
					String sessionKey = mSmartphoneApplication
							.getSessionKey4in1(mCameraList.size() - 1);

					mCameraList.remove(mCameraList.size() - 1);

					mBaseResponse = mCameraService.dismissCamera4in1(ip, port,
							sessionKey, mAction);
					return mBaseResponse;
				} else {
					return null;
				}
			}

			@Override
			protected void getErrorCode(String errorCode) {

			}

			@Override
			protected boolean handleException(Exception ex) {
				Log.e("ModaLog", "dismissAllCamerasBack2HomePage handleException ex="
						+ ex);
				if (mAction.equals(Constants.RemoteControlAction.OFF_4IN1)) {
					Log.e("ModaLog", "dismissAllCamerasBack2HomePage handleException OFF_4IN1");
					if (mCameraList.size() > 0) {
						dismissAllCamerasBack2HomePage();
					} else {
						mSmartphoneApplication.logout();
						mCameraService.resetHttpCount();
						SharedPreferences settings = getSharedPreferences(
								"SETTING_INFO", 0);
						settings.edit().putBoolean("FIRSTRUN", Boolean.valueOf(true)).commit();
						mSmartphoneApplication.stopBackgroundService();
						mCameraService.closeDatagramSocket();
						if (mSmartphoneApplication.getCurrentMode().equals(
								"DIRECT")) {
							CameraCloudNScanListActivity.exitConnectOrigAP();
						}
						Intent in = new Intent();
						in.setClass(SetupAllActivity.this, CameraCloudNScanListActivity.class);
						in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(in);
						finish();
						mPhoneMainActivity = mSmartphoneApplication.getPhoneMainActivity();
						mPhoneMainActivity.finish();
					}

				} else if (mAction
						.equals(Constants.RemoteControlAction.DIRECT_RESTART)) {
					Log.e("ModaLog", "dismissAllCamerasBack2HomePage handleException DIRECT_RESTART");
					if (mCameraList.size() > 0) {
						dismissAllCamerasBack2HomePage();
					} else {
						mSmartphoneApplication.logout();
						mCameraService.resetHttpCount();
						SharedPreferences settings = getSharedPreferences(
								"SETTING_INFO", 0);
						settings.edit().putBoolean("FIRSTRUN", Boolean.valueOf(true)).commit();
						mSmartphoneApplication.stopBackgroundService();
						mCameraService.closeDatagramSocket();
						if (mSmartphoneApplication.getCurrentMode().equals(
								"DIRECT")) {
							CameraCloudNScanListActivity.exitConnectOrigAP();
						}
						Intent in = new Intent();
						in.setClass(SetupAllActivity.this, CameraCloudNScanListActivity.class);
						in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(in);
						finish();
						mPhoneMainActivity = mSmartphoneApplication.getPhoneMainActivity();
						mPhoneMainActivity.finish();
					}
				} else if (mAction.equals(Constants.RemoteControlAction.LOGOUT)) {
					Log.e("ModaLog", "dismissAllCamerasBack2HomePage handleException LOGOUT");
					if (mCameraList.size() > 0) {
						dismissAllCamerasBack2HomePage();
					} else {
						mSmartphoneApplication.logout();
						mCameraService.resetHttpCount();
						SharedPreferences settings = getSharedPreferences(
								"SETTING_INFO", 0);
						settings.edit().putBoolean("FIRSTRUN", Boolean.valueOf(true)).commit();
						mSmartphoneApplication.stopBackgroundService();
						mCameraService.closeDatagramSocket();
						if (mSmartphoneApplication.getCurrentMode().equals(
								"DIRECT")) {
							CameraCloudNScanListActivity.exitConnectOrigAP();
						}
						Log.e("ModaLog", "dismissAllCamerasBack2HomePage handleException LOGOUT PreviewQuadviewActivity finish!!");
						
						Intent in = new Intent();
						in.setClass(SetupAllActivity.this, CameraCloudNScanListActivity.class);
						in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(in);
						finish();
						mPhoneMainActivity = mSmartphoneApplication.getPhoneMainActivity();
						mPhoneMainActivity.finish();

					}

				} else {
					return super.handleException(ex);
				}
				return false;
			}

			@Override
			protected void doOnSuccess(BaseResponse result) {
				Log.i("ModaLog", "dismissAllCamerasBack2HomePage doOnSuccess result="
						+ result);
				if (result == null) {
					mSmartphoneApplication.logout();
					mCameraService.resetHttpCount();
					SharedPreferences settings = getSharedPreferences(
							"SETTING_INFO", 0);
					settings.edit().putBoolean("FIRSTRUN", Boolean.valueOf(true)).commit();
					mSmartphoneApplication.stopBackgroundService();
					mCameraService.closeDatagramSocket();
					if (mSmartphoneApplication.getCurrentMode().equals("DIRECT")) {
						CameraCloudNScanListActivity.exitConnectOrigAP();
					}
					Intent in = new Intent();
					in.setClass(SetupAllActivity.this, CameraCloudNScanListActivity.class);
					in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(in);
					finish();
					mPhoneMainActivity = mSmartphoneApplication.getPhoneMainActivity();
					mPhoneMainActivity.finish();

				} else {
					if (result.getResultStatus().equals("OK")) {
						if (mAction
								.equals(Constants.RemoteControlAction.DIRECT_RESTART)) {
							Log.e("ModaLog", "dismissAllCamerasBack2HomePage doOnSuccess DIRECT_RESTART");
							if (mCameraList.size() > 0) {
								dismissAllCamerasBack2HomePage();
							} else {
								mSmartphoneApplication.logout();
								mCameraService.resetHttpCount();
								SharedPreferences settings = getSharedPreferences(
										"SETTING_INFO", 0);
								settings.edit().putBoolean("FIRSTRUN", Boolean.valueOf(true)).commit();
								mSmartphoneApplication.stopBackgroundService();
								mCameraService.closeDatagramSocket();
								if (mSmartphoneApplication.getCurrentMode()
										.equals("DIRECT")) {
									CameraCloudNScanListActivity
											.exitConnectOrigAP();
								}
								Intent in = new Intent();
								in.setClass(SetupAllActivity.this, CameraCloudNScanListActivity.class);
								in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(in);
								finish();
								mPhoneMainActivity = mSmartphoneApplication.getPhoneMainActivity();
								mPhoneMainActivity.finish();
							}
						} else if (mAction
								.equals(Constants.RemoteControlAction.LOGOUT)) {
							Log.e("ModaLog", "dismissAllCamerasBack2HomePage doOnSuccess LOGOUT");
							if (mCameraList.size() > 0) {
								dismissAllCamerasBack2HomePage();
							} else {
								mSmartphoneApplication.logout();
								mCameraService.resetHttpCount();
								SharedPreferences settings = getSharedPreferences(
										"SETTING_INFO", 0);
								settings.edit().putBoolean("FIRSTRUN", Boolean.valueOf(true)).commit();
								mSmartphoneApplication.stopBackgroundService();
								mCameraService.closeDatagramSocket();
								if (mSmartphoneApplication.getCurrentMode()
										.equals("DIRECT")) {
									CameraCloudNScanListActivity
											.exitConnectOrigAP();
								}
								Intent in = new Intent();
								in.setClass(SetupAllActivity.this, CameraCloudNScanListActivity.class);
								in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(in);
								finish();
								mPhoneMainActivity = mSmartphoneApplication.getPhoneMainActivity();
								mPhoneMainActivity.finish();
							}
						}
					}
				}
			}
		};
		mDismissCamera.execute();

	}
	/**
	 * Returns the last site whose name equals the argument, or null; apModeInfo must be loaded.
	 */
	private Site getSiteforName(String orig_site_name) {
		
		Site site1 = null;
		for (Site site : apModeInfo.getSiteList()) {
			if (site.getSite_name().equals(orig_site_name)) {
				site1 = site;
			}
		}
		return site1;
	}
	
	/**
	 * Blocks the calling thread for mshowTime seconds, showing the waiting overlay through a
	 * one-shot message 115, then closes it. It replaces timer, so callers stop polling first;
	 * remoteControl calls it from doInBackground.
	 */
	public void showConstantLoadProgressUI(int mshowTime) {

		int loopcount = 0;

		Log.d("ModaLog", "showConstantLoadProgressUI enter loopcount>="+ mshowTime + ",loopcount:" + loopcount);

		try {

			// 开一个timer
			timer = new Timer();
			// task id 115 closes the loading UI
			setTimerTask(115, 0);
			
			while (loopcount < mshowTime) {
				Thread.sleep(1000);
				loopcount++;
			}
			Log.d("ModaLog", "showConstantLoadProgressUI loopcount>="
					+ mshowTime + ",loopcount:" + loopcount);

			ItemUtil.closeLoading2();


		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Static so the recording alert is shown once, whether the status poll or the settings loader
	 * hits error -10 first.
	 */
	private static boolean isShowingRecordingExit = false;
	private List<Camera> mCameraList = null;
	
	/**
	 * Acts on scan results only when this app started the scan. Looks for an open network
	 * (capabilities without IBSS, WPA or WEP) with a camera prefix whose SSID equals wifi_id, then
	 * sets reStartScanflag so RestartScanPolling scans again.
	 */
	class WifiReceiver extends BroadcastReceiver {
		@Override
		@SuppressWarnings("unused")
		public void onReceive(Context c, Intent intent) {
			String action = intent.getAction();
			Log.i("ModaLog", "WiFiReceiver action: " + action);
			if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)
					&& isScanByApp == true) {
				isScanByApp = false;
				wifiInfo = wifiManager.getConnectionInfo();
				ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				List<ScanResult> scanResult = wifiManager.getScanResults();
				int length = scanResult.size();
				for (int i = 0; i < scanResult.size(); i++) {
					Log.i("ModaLog", "debuglog: wifi_id=" + wifi_id
							+ " i= " + i + " scanResult.size()=" + scanResult.size() + " scanResult.get(i).SSID=" + scanResult.get(i).SSID);
					if ((scanResult.get(i).SSID)
							.indexOf(getString(R.string.ID_PJ_Prefix)) == 0
							|| scanResult.get(i).SSID.indexOf("U2-") == 0
							|| scanResult.get(i).SSID.indexOf("R2-") == 0
							|| scanResult.get(i).SSID.indexOf("C2-") == 0) {
						int i9 = scanResult.get(i).capabilities
								.indexOf("IBSS");
						int i10 = scanResult.get(i).capabilities
								.indexOf("WPA");
						int i11 = scanResult.get(i).capabilities
								.indexOf("WEP");
						// only open (unsecured, non ad-hoc) camera networks are considered
						if (i9 > -1 || i10 > -1 || i11 > -1) {

						} else {
							// wifi_id holds the ID saved before the rescan, so only the renamed
							// network ends the loop.
							if ((wifi_id).equals(scanResult.get(i).SSID)) {
								go2Scanlistflag = true;
								Log.e("ModaLog", "debuglog: go2Scanlistflag=" + go2Scanlistflag);
								break;
							}
						}

					}
				}
				
				reStartScanflag = true;

				Log.e("ModaLog", "debuglog: reStartScanflag= " + reStartScanflag);
				return;
			}
		}
	}

	/**
	 * One status request for the current camera. Tracks SD insertion and removal for the storage
	 * bar, stores formatstatus for callCameraFormatSD, and gathers motion, audio and temperature
	 * events into a dialog with a notification sound.
	 */
	protected class GetCameraStatus extends SmartPhoneAsyncTask<Void, Void, CameraStatus> {

		public GetCameraStatus(Activity context) {
			super(context, false);

			// The Handler only creates this when loadCameraStatu is true; the constructor repeats
			// that guard.
			if (loadCameraStatu == false) {
				cancel(true);
			}
		}

		@Override
		protected CameraStatus doInBackground(Void param) throws ConnectionException,
				ResponseException, InvalidNetworkException {
			loadCameraStatu = false;

			mCameraStatus = mCameraService.getCameraStatus();
			
			// When a card appears, the general settings are fetched as well so doOnSuccess can
			// read the stored car percent.
			if(mCameraStatus != null)
				if(sd.equals("0") && mCameraStatus.getSd().equals("1") && mCameraStatus.getSdTotalSpace() != null )
					cameraSettingTmp = mCameraService.getCameraGeneralSetting();

			return mCameraStatus;
		}

		@Override
		protected boolean handleException(Exception ex) {
			
			loadCameraStatu = true;
			Log.i("ModaLog", "Debuglog: SetupAllActivity: Exception ex=" + ex);
			if (ex instanceof ResponseException) {
				ResponseException cameraEx = (ResponseException) ex;
				if (cameraEx.getErrorResponse().getErrorCode().equals("-10")) {
					loadCameraStatu = false;
					if (isShowingRecordingExit == false) {
						ItemUtil.showAlert(SetupAllActivity.this, SetupAllActivity.this.getString(R.string.ID_InRecording), new View.OnClickListener() 
						{
							@Override
							public void onClick(View v) 
							{
								isShowingRecordingExit = false;
								if (mCameraList != null && mCameraList.size() > 0 )
								{
									Log.d("ModaLog", "Preview8Activity Error -10 homeKey dismissAllCamerasBack2HomePage >> mCameraList.size()=" + mCameraList.size());
									dismissAllCamerasBack2HomePage();
								}
								else
								{
									toCameraCloudNScanListActivity();
								}
							}

						});
					}
					isShowingRecordingExit = true;
					return false;
				}
			} else if (ex instanceof ConnectionException) {
				ConnectionException ce = (ConnectionException) ex;
				Log.i("ModaLog", "CameraStatus.handleException, ce status code: " + ce.getStatusCode());
				// Up to 10 consecutive connection failures are absorbed and polling continues;
				// from the eleventh the base handler runs.
				if (cntGetCameraStatusFail < 10) {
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
			
			if (result != null) {
				formatstatus = result.getFormatStatus();
				
				Log.d("ModaLog", "SD Status sd:" + sd + ", result.getSd:" + result.getSd()  +" result.getSdTotalSpace()+"+result.getSdTotalSpace());
				
				// Card inserted: take the size, read the stored car percent if present, clamp it
				// to 20..80 and set the bar to the portable share. Example: 35 percent for car
				// puts the bar at 65.
				if(sd.equals("0") && result.getSd().equals("1") && result.getSdTotalSpace() != null )
				{
					SDTotalSpace = Integer.valueOf(result.getSdTotalSpace());
					
					if(cameraSettingTmp != null && cameraSettingTmp.getCameraGeneralSetting().getSDPercentForCar() != null 
							&& cameraSettingTmp.getCameraGeneralSetting().getSDPercentForCar().length() > 0)
						SDPercentForCar =  Integer.valueOf(cameraSettingTmp.getCameraGeneralSetting().getSDPercentForCar());
					
					if( SDPercentForCar < 20 )
						SDPercentForCar = 20;
					else if( SDPercentForCar > 80 )
						SDPercentForCar = 80;
					
					adjustBarAndText(100-SDPercentForCar);
					mSmartphoneApplication.setPercentForCar(SDPercentForCar);
					Log.d("ModaLog", "SD plugged in, SDTotalSpace:" + SDTotalSpace + ", SDPercentForCar:" + SDPercentForCar);
				}
				// Card removed: size becomes 0 and the bar keeps the current split.
				if(sd.equals("1") && result.getSd().equals("0") )
				{
					SDTotalSpace = 0;
					adjustBarAndText(100-SDPercentForCar);
					mSmartphoneApplication.setPercentForCar(SDPercentForCar);
					Log.d("ModaLog", "SD plugged out, SDTotalSpace:" + SDTotalSpace + ", SDPercentForCar:" + SDPercentForCar);
				}
				// Stored after both checks, so each insertion or removal is handled once.
				sd = mCameraStatus.getSd();
				
				notification = result.getNotification();
				motionevent = (result.getMotionEvent() != null)?(result.getMotionEvent().equals("1")):false;
				audioevent = (result.getAudioEvent() != null)?(result.getAudioEvent().equals("1")):false;
				temperatureevent = (result.getTemperatureEvent() != null)?(result.getTemperatureEvent().equals("1")):false;
				
				// Any event prepends its text to notification2Show and adds it to eventList; the
				// dialog is rebuilt each time with the list reversed, newest first.
				if(motionevent || audioevent || temperatureevent ){
					notification2Show = notification + "\n" + notification2Show;
					Log.e("ModaLog", "notification:" + notification + ", motionEV:" + motionevent + ", audioEV:" + audioevent);
					eventList.add(notification);

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Only one event dialog is kept; an open one is dismissed before the
							// new one is built.
							if( dialogAlert != null )
								dialogAlert.dismiss();
							
							dialogAlert = new Dialog(SetupAllActivity.this);
							dialogAlert.requestWindowFeature(Window.FEATURE_NO_TITLE);
							dialogAlert.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
							dialogAlert.setContentView(R.layout.item_event_list_dialog);
							
							Window dialogWindow = dialogAlert.getWindow();
					    	WindowManager.LayoutParams lp = dialogWindow.getAttributes();
					    	dialogWindow.setGravity(Gravity.CENTER_VERTICAL);
					    	lp.width = (int)DataUtil.dip2px(SetupAllActivity.this, 260);
					    	dialogWindow.setAttributes(lp);
					    	dialogAlert.show();
							
		    					ListView listView = (ListView) dialogAlert.findViewById(R.id.eventlistView);
		    				    listView.setFadingEdgeLength(0);
		    				    listView.setSelector(new ColorDrawable(0));
		    				    
		    					@SuppressWarnings("unchecked")
								ArrayList<String> events = (ArrayList<String>) eventList.clone();
		    					Collections.reverse(events);
		    					EventAdapter mEventAdapter = new EventAdapter(SetupAllActivity.this, events);

	    					    listView.setAdapter(mEventAdapter);
	    					    listView.setClickable(false);
	    					    
					    			Button okBtn = (Button) dialogAlert.findViewById(R.id.eventlist_ok);
					    			okBtn.setOnClickListener(new View.OnClickListener() 
									{
										@Override
										public void onClick(View v) 
										{
											dialogAlert.dismiss();
											eventList.clear();
										}
									});
										
				    		    	// A failure to play the notification sound is printed and
				    		    	// otherwise ignored.
				    		    	try 
				    		    	{
				    		    		Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
				    		    		Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
				    		    		r.play();
				    		    	} 
				    		    	catch (Exception e) 
				    		    	{
				    		    		e.printStackTrace();
				    		    	}
			    					
							} 
					});
						
				}
			}

		}
	}

	/**
	 * Polls each camera of mCameraList in turn with its own IP, port and session key; doOnSuccess
	 * only reopens the guard and resets the failure count.
	 */
	protected class GetCameraStatus4in1 extends SmartPhoneAsyncTask<Void, Void, CameraStatus> {

		public GetCameraStatus4in1(Activity context) {
			super(context, false);
			Log.i("ModaLog", "CameraStatus4in1 constructor, loadCameraStatu4in1:" + (loadCameraStatu4in1?" True":" False"));

			if (loadCameraStatu4in1 == false) {
				cancel(true);
			}
		}

		@Override
		protected CameraStatus doInBackground(Void param) throws ConnectionException,
				ResponseException, InvalidNetworkException {

			loadCameraStatu4in1 = false;

			// mCameraStatus is overwritten on each pass, so the returned value is the last
			// camera's status.
			for (int i = 0; i < mCameraList.size(); i++) {
				String ip = mSmartphoneApplication.getCamera4in1(i).getIp();
				String http_port = mSmartphoneApplication.getCamera4in1(i).getPort();
				String sessionKey = mSmartphoneApplication.getSessionKey4in1(i);

				mCameraStatus = mCameraService.getCameraStatus4in1(ip, http_port, sessionKey, Constants.PAGE.SETUP);
				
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
			if (ex instanceof ConnectionException) {
				ConnectionException ce = (ConnectionException) ex;
				Log.i("ModaLog", "CameraStatus4in1.handleException, ce status code: " + ce.getStatusCode());
				if (cntGetCameraStatusFail < 10) {
					loadCameraStatu4in1 = true;
					cntGetCameraStatusFail++;
					return false;
				}
			} else if (ex instanceof ResponseException) {
				ResponseException cameraEx = (ResponseException) ex;
				if (cameraEx.getErrorResponse().getErrorCode().equals("-10")) {
					ItemUtil.showAlert(SetupAllActivity.this,
							SetupAllActivity.this.getString(R.string.ID_InRecording),
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									toCameraCloudNScanListActivity();
								}

							}

					);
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
	
	private String notification;
	private CameraStatus mCameraStatus;
}
