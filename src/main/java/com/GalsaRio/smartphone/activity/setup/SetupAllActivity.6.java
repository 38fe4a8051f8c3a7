package com.GalsaRio.smartphone.activity.setup;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.ToggleButton;

import com.GalsaRio.smartphone.R;
import com.GalsaRio.smartphone.SmartphoneApplication;
import com.GalsaRio.smartphone.activity.PhoneMainActivity;
import com.GalsaRio.smartphone.activity.SmartphoneActivity;
import com.Jalvotro.smartphone.ApiConstant;
import com.Jalvotro.smartphone.Constants;
import com.Jalvotro.smartphone.exception.ResponseException;
import com.Jalvotro.smartphone.pojo.BaseResponse;
import com.Jalvotro.smartphone.pojo.CameraGeneralSetting;
import com.Jalvotro.smartphone.pojo.CameraTimeSetting;
import com.Jalvotro.smartphone.pojo.CarCamcorderGeneralSetting;
import com.Jalvotro.smartphone.pojo.CxxGeneralSetting;
import com.Jalvotro.smartphone.pojo.FlirGeneralSetting;
import com.Jalvotro.smartphone.service.CameraService;
import com.Jalvotro.smartphone.util.Log;
import com.Jalvotro.smartphone.util.MyToast;
import com.Jalvotro.smartphone.util.SmartPhoneAsyncTask;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;

public class SetupAllActivity extends SmartphoneActivity{
	private Dialog dialog;
	
	private boolean loadCameraStatu;
	private CameraService mCameraService;
	private SmartphoneApplication mSmartphoneApplication;
	CameraGeneralSetting cameraSetting;
	CameraGeneralSetting cameraSettingTmp;
	private PhoneMainActivity mPhoneMainActivity;
	private SmartPhoneAsyncTask<Void, Void, CameraGeneralSetting> mGetCameraSetupTask;
	private SmartPhoneAsyncTask<Void, Void, BaseResponse> mRemoteCameraSetupTask;
	private SmartPhoneAsyncTask<Void, Void, CameraTimeSetting> mGetTimeSettingTask;
	private BaseResponse mBaseResponse;
	private CameraTimeSetting timeSetting;
	private CxxGeneralSetting cxxSetupSetting;
	private CarCamcorderGeneralSetting carcamcorderSetting;
	private FlirGeneralSetting flircameraSetting;
	private boolean bFormating = false;
	private int language_idx;
	private int DEFAULT_LANGUAGE_IDX;
	private Button time_btn;
	private Button date_btn;
	private Button language_btn;
	private Button format_btn;

	private int formatTimeOutCount;
	private String formatstatus;
	private ToggleButton auto_recording_tbtn;
	private ToggleButton motion_detector_tbtn;
	private ToggleButton delayed_shutdown_tbtn;
	private ToggleButton sound_tbtn;
	private ToggleButton tv_system_tbtn;
	private ToggleButton voice_recording_tbtn;
	private ToggleButton lcdTimeout_tbtn;
	private ToggleButton gSensorH_tbtn;
	private ToggleButton gSensorL_tbtn;
	private ToggleButton gSensorOff_tbtn;
	int SDPercentForCar;

	private void getCameraSetup() {
		mGetCameraSetupTask = new SmartPhoneAsyncTask<Void, Void, CameraGeneralSetting>(this, true) {
			@Override
			protected CameraGeneralSetting doInBackground(Void params) throws ConnectionException,
					ResponseException, InvalidNetworkException {

				cameraSetting = mCameraService.getCameraGeneralSetting();
				flircameraSetting = mCameraService.getFlirGeneralSetting();
				
				// Only these model names fetch an extra setting. The same name checks in
				// doOnSuccess decide which fetched setting gets applied, so the two lists must
				// stay in step.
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
					// cameraSetting is the same object that came back as result. The index found
					// in mLanguageAlpha2 is used to index mLanguageStrings, so the two arrays must
					// be parallel.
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
					// A null or unrecognised language code falls back to DEFAULT_LANGUAGE_IDX.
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
						// Exactly one of the three g-sensor toggles ends up checked. Any value
						// other than "H" or "L" is treated as "OFF".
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
						// delayedShutdownOn is true when the camera reports "OFF". Any other
						// reported value is stored as "10SEC".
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

						// The toggles are set from the values just stored in the application, so
						// the screen and the application state agree.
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
						// Any resolution other than "FHD" or "HD60" is stored as "HD30".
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
	
	private int mYear;
	private int mMonth;
	private int mDay;
	private int mHour;
	private int mMinute;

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
					// The camera sends a 1-based month, but mMonth is kept 0-based like
					// java.util.Calendar, and updateDisplay adds 1 back. For example, "03" from
					// the camera is stored as 2 and shown as 3. Integer.valueOf throws
					// NumberFormatException if any field is not numeric.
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
	
	private void updateDisplay() {
		date_btn.setText(             
			new StringBuilder()                
				.append(mYear)
				.append(" / ")
				.append(mMonth + 1)
				.append(" / ")
				.append(mDay));
		// This converts 24-hour to 12-hour time. 13..23 become 01..11 PM, 12 stays 12 PM, 0
		// becomes 12 AM, and 1..11 stay AM. For example, 13:05 shows as "01:05 PM" and 00:30 as
		// "12:30 AM".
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
	 * Values below 10 get a leading zero, so 7 becomes "07" and 12 stays "12".
	 */
	private static String pad(int c) {
		return c >= 10 ? String.valueOf(c) : "0" + String.valueOf(c);
	}

	private void formatSD() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The confirming OK action is attached to the negative button slot and Cancel to the
		// positive slot. Choosing OK disables the other tabs and sets bFormating before the format
		// task starts.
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
		// The builder is not cancelable, so Back and touches outside the dialog do not close it.
		// show() builds and shows its own dialog; the dialog returned by create() above is not
		// kept.
		builder.setCancelable(false);
		builder.show();
	}

	private void callCameraFormatSD(final Constants.SetupItem setupItem, String value1, String value2) {
		mRemoteCameraSetupTask = new SmartPhoneAsyncTask<Void, Void, BaseResponse>(this, true) {
			String formatStatusTemp;
			@Override
			protected BaseResponse doInBackground(Void params)throws
					ConnectionException, ResponseException, InvalidNetworkException {
				// With no cached setting, or no SDPercentForCar in it, the format request goes out
				// with an empty body. Otherwise the current SDPercentForCar field is wrapped in a
				// tag. For example, 30 gives "<SDPercentForCar>30</SDPercentForCar>".
				if (SetupAllActivity.this.cameraSettingTmp == null || (cameraSettingTmp != null
						&& cameraSettingTmp.getCameraGeneralSetting().getSDPercentForCar() == null)) {
					mBaseResponse = mCameraService.remoteControl(Constants.RemoteControlAction.FORMATSD, "");
				}else if(cameraSettingTmp != null && cameraSettingTmp.getCameraGeneralSetting().getSDPercentForCar() != null){
					mBaseResponse = mCameraService.remoteControl(Constants.RemoteControlAction.FORMATSD, "<SDPercentForCar>"
							+ SDPercentForCar + "</SDPercentForCar>");
				}
				Log.d("ModaLog","callCameraFormatSD: FORMATSD mBaseResponse:"+mBaseResponse.getResultStatus());
				// This polls at most five times, one second per sleep, so the task blocks for up
				// to about five seconds. It stops early once formatStatusTemp holds something
				// other than "0". doOnSuccess reads formatStatusTemp, so the last value copied
				// here decides which toast is shown.
				formatstatus = "0";
				formatTimeOutCount = 5;
				// poll the format status once a second until it changes or the timeout runs out
				do {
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
					// ResponseExceptions go straight to super.
					if (e.getErrorResponse().getErrorCode().equals("-8")) {
						MyToast.makeText(SetupAllActivity.this, getString(R.string.ID_NoSDCard), 1).show();
						bFormating = false;
						mPhoneMainActivity.enableTab(Constants.MAIN_CATEGORY_TYPE.SETUP);
						return false;
					}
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
						// "1" shows the success toast and re-enables the setup tab. "-1" shows the
						// failure toast. Any other status shows no toast.
						if(formatStatusTemp.equals("1")){
							MyToast.makeText(SetupAllActivity.this, getString(R.string.ID_FormatOK), 1).show();

							mPhoneMainActivity.enableTab(Constants.MAIN_CATEGORY_TYPE.SETUP);
						}else if(formatStatusTemp.equals("-1")){

							MyToast.makeText(SetupAllActivity.this, getString(R.string.ID_FormatNG), 1).show();

						}
					} else {
							MyToast.makeText(SetupAllActivity.this, getString(R.string.ID_FormatNG), 1).show();

					}
				}else{

					MyToast.makeText(SetupAllActivity.this, getString(R.string.ID_FormatNG), 1).show();


				}
				// bFormating stays true for 3 seconds after the result arrives, not only until
				// this callback.
				format_btn.postDelayed(new Runnable() {
					@Override
					public void run() {
						bFormating = false;
					}
				},3000);
				loadCameraStatu = true;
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
}
