package com.GalsaRio.smartphone.activity.setup;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.GalsaRio.smartphone.R;
import com.GalsaRio.smartphone.SmartphoneApplication;
import com.GalsaRio.smartphone.activity.PhoneMainActivity;
import com.GalsaRio.smartphone.activity.SmartphoneActivity;
import com.GalsaRio.smartphone.activity.cameraList.CameraCloudNScanListActivity;
import com.Jalvotro.smartphone.Adapter.MyAdapter;
import com.Jalvotro.smartphone.ApiConstant;
import com.Jalvotro.smartphone.pojo.AP2;
import com.Jalvotro.smartphone.pojo.Camera;
import com.Jalvotro.smartphone.pojo.CameraGeneralSetting;
import com.Jalvotro.smartphone.pojo.FlirGeneralSetting;
import com.Jalvotro.smartphone.util.Log;
import com.Jalvotro.smartphone.util.RescanCameraAp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

/**
 * This is the single settings page for the connected camera. It wires every toggle, text field and
 * header button to the setting objects and tracks edits in two flags: bAnyModified for camera
 * fields and bAnyModified_Cloud for cloud account fields.
 */
public class SetupAllActivity extends SmartphoneActivity {
	
	private PhoneMainActivity mPhoneMainActivity;
	
	private SmartphoneApplication mSmartphoneApplication;

	private Camera mCamera;

	/**
	 * There are 31 entries, "10" to "40", and both temperature spinners use them. Position i shows
	 * the value 10 + i, so position 0 is "10" and position 30 is "40".
	 */
	private final static String[] mNumberStrings = { "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20",
			"21", "22", "23", "24", "25", "26", "27", "28", "29", "30", "31", "32", "33", "34", "35", "36", "37", "38",
			"39", "40" };

	private SeekBar mSeekBar;
	private TextView mPortableSpace, mCarSpace;
	/**
	 * Set only from the seek bar listener as 100 minus the clamped progress, so it stays in 20..80
	 * once the bar has moved. Until then it is 0.
	 */
	int SDPercentForCar;

	private ToggleButton night_vision_btn_auto_off;
	private Button edit_btn;

	private Button reset_btn;
	private ToggleButton sound_tbtn;
	private ToggleButton tv_system_tbtn;
	private ToggleButton auto_recording_tbtn;
	private ToggleButton motion_detector_tbtn;
	private ToggleButton voice_recording_tbtn;
	private LinearLayout sound_tv_formatLL;
	private LinearLayout cloudAPLL;
	private TextView cloudAP_ssid_text;
	private AP2 cloudAPtemp;

	private Button format_btn;
	private ToggleButton resolution_1080p_720p;
	private ToggleButton lcdTimeout_tbtn;

	private ToggleButton delayed_shutdown_tbtn;
	private ToggleButton gSensorOff_tbtn;
	private ToggleButton gSensorH_tbtn;
	private ToggleButton gSensorL_tbtn;

	private Button save_id_btn;
	private EditText u2_et;
	private EditText u2_et_p2;
	private EditText wifiid_et;

	private EditText et_email;
	// ustream
	private ToggleButton ustream_rbtn;
	private EditText email_et_ustream;
	private EditText username_et_ustream;
	private EditText password_et_ustream;
	
	// jalvoTroCloud
	private EditText username_et_unieyecloud;
	private EditText password_et_unieyecloud;

	// sensr
	private RadioButton sensr_rbtn;
	private EditText username_et_sensr;
	private EditText password_et_sensr;

	private RadioButton seedonk_rbtn;

	// yoics
	private RadioButton yoics_rbtn;
	private EditText username_et_yoics;
	private EditText password_et_yoics;
	
	
	private EditText camera_name_et;
	private EditText password_et;
	private EditText comfirm_password_et;
	private EditText confirm_ustream_password_et;
	private EditText confirm_sensr_password_et;
	// calendar
	private Button date_btn;
	private Button time_btn;
	private Button sync_time_btn;
	private Timer timer;
	// AlarmSetting
	private ToggleButton audio_detection_btn;
	private ToggleButton motion_detection_btn;
	private Button audio_minus_btn;
	private Button audio_plus_btn;
	private Button motion_minus_btn;
	private Button motion_plus_btn;
	private RatingBar audio_bar;
	private RatingBar motion_bar;

	private ToggleButton temp_alert_btn;
	private ToggleButton temp_usingDegreeC_btn;
	private Spinner spinMax, spinMin;
	private Button btnMax, btnMin;
	private Button language_btn;

	private Button ok_btn;
	private Button go_cloud_btn;
	private Button save_to_camera_btn;

	private ImageView imagelock;
	private Dialog dialog;

	private FlirGeneralSetting flircameraSetting;
	CameraGeneralSetting cameraSetting;
	private ToggleButton new_account_ustream_btn;
	private ToggleButton new_account_sensr_btn;
	private ToggleButton new_account_yoics_btn;
	private LinearLayout ustreamConfirmPassword;
	private LinearLayout sensrConfirmPassword;
	
	private Thread mThread = null;
	private RescanCameraAp mRescanCameraAp = null;

	private Button r40_save_all_ok_btn;

	private LinearLayout ustreamEmailLL;
	
	private int language_idx = 0;

	private MyAdapter adapter;
	static boolean savetoCameraCloudNScanListActivityflag = false;
	private List<HashMap<String, String>> fillMaps;
	private List<HashMap<String, String>> fillMapsSites;
	private String[] from;
	private String[] fromSite;
	private int[] to;

	private boolean getSetup;
	private boolean bAnyModified;
	private boolean bAnyModified_Cloud;
	private int CLOUDAP_SETTING;

	private final View.OnClickListener clickAudioDetectionBtnListener;
	private final View.OnClickListener clickMotionDetectionBtnListener;
	private final View.OnClickListener clickTempUsingDegreeCBtnListener;
	private final View.OnClickListener clickTempAlertBtnListener;
	private final View.OnClickListener clickSyncTimeBtnListener;
	private final View.OnClickListener clickUstreamNewAccountBtnListener;
	private final View.OnClickListener clickSensrNewAccountBtnListener;
	private final View.OnClickListener clickYoicsNewAccountBtnListener;
	private final View.OnClickListener clickUstreamBtnListener;
	private final View.OnClickListener clickSensrBtnListener;
	private final View.OnClickListener clickSeedonkBtnListener;
	private final View.OnClickListener clickYoicsBtnListener;
	private final View.OnClickListener clickEditBtnListener;
	private final View.OnClickListener clickResetBtnListener;

	/**
	 * Inflates the page, binds every view and attaches all listeners. It only wires the views. The
	 * fields bound here are null until this has run.
	 */
	private void setUpView() {

		// The layout must be inflated before any findViewById below, or every lookup returns null.
		// mPhoneMainActivity and mSmartphoneApplication must already be set when this method runs.
		setContentView(R.layout.page_setup_all);

		mPhoneMainActivity.setItemTitle(getString(R.string.ID_Setup));
		mPhoneMainActivity.setHeaderLeftBtnText(getString(R.string.ID_Home));
		mPhoneMainActivity.getLeftButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The Home button takes one of three paths, checked in this order. A changed
				// camera name or password starts a background rescan. Otherwise, unsaved edits go
				// through the save-all button. Otherwise the screen goes straight to the camera
				// list. The rescan check comes first, so it wins even when other fields are also
				// modified.
				if (mSmartphoneApplication.getWizardCameraNamePassChanged()) {
					
					// beforeRescanAction runs on the UI thread before the rescan thread starts, so
					// anything it prepares is in place before RescanCameraAp begins.
					beforeRescanAction();
					
					// mCamera must be non-null here because its name is read when the Home button
					// is pressed. The rescan runs on its own thread, not the UI thread, and
					// mThread keeps the reference to it.
					mRescanCameraAp = new RescanCameraAp(SetupAllActivity.this, CameraCloudNScanListActivity.class,
							mSmartphoneApplication, false, mCamera.getName(), "SetupAllActivity.java");
					mThread = new Thread(mRescanCameraAp);
					mThread.start();

				} else if (checkSetupItemIfModify()) {
					// The flag is static, so it outlives this instance. It is set before
					// performClick, which runs the save-all listener synchronously on this thread,
					// so that listener already sees it as true.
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
		r40_save_all_ok_btn = (Button) findViewById(R.id.setup_r40_save_all);

		mPortableSpace = (TextView) findViewById(R.id.setup_portable_space);
		mCarSpace = (TextView) findViewById(R.id.setup_car_space);

		mSeekBar = (SeekBar) findViewById(R.id.setup_PercentForCar_SeekBar);

		night_vision_btn_auto_off = (ToggleButton) findViewById(R.id.night_vision_auto_off);
		night_vision_btn_auto_off.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (night_vision_btn_auto_off.isChecked()) {
					// cameraSetting must be non-null by the time of the first click, because it is
					// not assigned in setUpView. Only the two strings "AUTO" and "OFF" are ever
					// written from this toggle.
					cameraSetting.getCameraGeneralSetting().setIr_led("AUTO");
				} else {
					cameraSetting.getCameraGeneralSetting().setIr_led("OFF");
				}

			}
		});
		
		// These listeners come from final fields, so they are already assigned when setUpView
		// runs. Setting them here only attaches them to the freshly inflated views.
		audio_detection_btn.setOnClickListener(clickAudioDetectionBtnListener);
		motion_detection_btn.setOnClickListener(clickMotionDetectionBtnListener);
		temp_alert_btn.setOnClickListener(clickTempAlertBtnListener);
		temp_usingDegreeC_btn.setOnClickListener(clickTempUsingDegreeCBtnListener);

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

				// The car share is the complement of the bar position. Progress 35 gives
				// SDPercentForCar = 65.
				SDPercentForCar = 100 - progress;
			}
		});

		audio_bar = (RatingBar) findViewById(R.id.setup_audio_sens_bar);
		motion_bar = (RatingBar) findViewById(R.id.setup_motion_sens_bar);

		audio_minus_btn = (Button) findViewById(R.id.setup_audio_sens_minus);
		audio_plus_btn = (Button) findViewById(R.id.setup_audio_sens_plus);
		motion_minus_btn = (Button) findViewById(R.id.setup_motion_sens_minus);
		motion_plus_btn = (Button) findViewById(R.id.setup_motion_sens_plus);

		audio_minus_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The rating is kept between 1 and 5. The stored string is read back from the bar
				// after setRating, so it reflects what the bar accepted, not the local float. The
				// int cast truncates, so a rating of 2.5 is stored as "2".
				float rate = audio_bar.getRating();
				rate--;
				if (rate < 1) {
					rate = 1;
				}
				audio_bar.setRating(rate);
				// flircameraSetting must be set before the user can press these buttons. It is not
				// assigned in setUpView.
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
		language_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.i("ModaLog", "language_btn language_idx=" + language_idx);

				// language_idx indexes both ApiConstant.mLanguageStrings and
				// ApiConstant.mLanguageAlpha2. The two arrays must stay the same length and in the
				// same order, or the label and the stored code will disagree. Index 0 is
				// preselected until the user picks another entry.
				new AlertDialog.Builder(SetupAllActivity.this).setSingleChoiceItems(ApiConstant.mLanguageStrings, language_idx, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The chosen index is kept, so the next time the dialog opens it
						// preselects the last choice.
						language_idx = which;
						language_btn.setText(ApiConstant.mLanguageStrings[language_idx]);
						cameraSetting.getCameraGeneralSetting().setLanguage(ApiConstant.mLanguageAlpha2[language_idx]);
						dialog.dismiss();
					}
				}).create().show();
			}
		});

		mPhoneMainActivity.getRightButton().setVisibility(View.VISIBLE);
		mPhoneMainActivity.setHeaderRightBtnText(getString(R.string.ID_Save));
		// The header Save button only forwards to the save-all button, so both entry points share
		// one save path.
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
		r40_save_all_ok_btn.setOnClickListener(clickR40OkBtnListener);

		
		// getPn() is dereferenced here, so it must be non-null. Both branches bind the same view
		// and differ only in the background drawable.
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
		setupUIforHideKeyboard(getOldestParent(u2_et));
		wifiid_et = (EditText) findViewById(R.id.setup_wifiid);
		camera_name_et = (EditText) findViewById(R.id.setup_cameraname);
		password_et = (EditText) findViewById(R.id.setup_password);
		comfirm_password_et = (EditText) findViewById(R.id.setup_comfirm_password);
		confirm_ustream_password_et = (EditText) findViewById(R.id.setup_confirm_ustream);
		confirm_sensr_password_et = (EditText) findViewById(R.id.setup_confirm_sensr);
		
		// Both password fields are filled before any TextWatcher is attached further down, so this
		// prefill does not set bAnyModified. If the watchers were registered before this point,
		// the screen would count as modified as soon as it opens.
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
		
		// The date and time buttons are display-only. sync_time_btn is the only time control with
		// a listener.
		date_btn.setClickable(false);
		time_btn.setClickable(false);
		sync_time_btn.setOnClickListener(clickSyncTimeBtnListener);
		cloudAPLL = (LinearLayout) findViewById(R.id.cloudAPLL);
		sound_tv_formatLL = (LinearLayout) findViewById(R.id.setup_sound_tv_format_reset_ll);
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

		// Each spinner gets its own adapter over the same array, so the max and min lists always
		// offer the same values.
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

				// Any running timer is cancelled and cleared before leaving for the AP list, so
				// later null checks see that no timer is active.
				if (timer != null) {
					timer.cancel();
					timer = null;
				}

				// getSetup is set before the activity launches, so it is already true when control
				// returns.
				getSetup = true;
				Intent in = new Intent();
				// Extras are added only when a cloud AP is known. If cloudAPtemp is null,
				// CloudAPListActivity starts without SSID, password, cipher or active state.
				if (cloudAPtemp != null) {
					in.putExtra("SSID", cloudAPtemp.getSSID());
					in.putExtra("PASSWORD", cloudAPtemp.getPassword());
					in.putExtra("CIPHER", cloudAPtemp.getCipher());
					in.putExtra("CloudACTIVE", cloudAPtemp.getCloudActive());
				}
				in.setClass(SetupAllActivity.this, CloudAPListActivity.class);
				// The result returns with CLOUDAP_SETTING as its request code. Result handling
				// must compare against this same field.
				startActivityForResult(in, CLOUDAP_SETTING);
			}
		});

		// Any edit to a cloud account field, including a setText after this point, sets
		// bAnyModified_Cloud. That flag is tracked apart from bAnyModified, and nothing in this
		// method resets either one.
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
		// When focus leaves, the cursor moves to the start so a long value shows from its
		// beginning. When focus returns, the cursor moves to the end so typing appends. The same
		// pattern repeats for the other text fields below.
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
		// Edits to the camera name, password, confirmation or email set bAnyModified, separate
		// from the cloud account flag.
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

		// u2_et_p2 is enabled only while the camera name field has focus. It is disabled again as
		// soon as that focus is lost.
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
		from = new String[] { "ssid", "password", "cloud_active", "cipher" };
		to = new int[] { R.id.item1, R.id.item2 };
		fillMaps = new ArrayList<HashMap<String, String>>();
		fillMapsSites = new ArrayList<HashMap<String, String>>();
		// The adapter starts with an empty fillMaps list, and selection is disabled.
		adapter = new MyAdapter(SetupAllActivity.this, fillMaps, R.layout.grid_item,
				from, to);
		adapter.enableSelection(false);
		adapter.SetActiveKeyIndex(3);
	}

}
