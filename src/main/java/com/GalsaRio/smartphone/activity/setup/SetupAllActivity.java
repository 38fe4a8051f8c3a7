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

/**
 * Setup screen that holds camera, car-camcorder, FLIR and cloud settings. Its listeners write
 * straight into the setting objects and mark the page as modified for saving.
 */
public class SetupAllActivity extends SmartphoneActivity {
	private Button r40_save_all_ok_btn;
	private TextView cloudAP_ssid_text;
	private EditText camera_name_et;
	private EditText password_et;
	private EditText comfirm_password_et;
	private EditText et_email ;
	private String password;
	private String comfirmPassword;
	private String wifi_id;
	private AP2 cloudAPtemp;
	CameraGeneralSetting cameraSetting;
	private FlirGeneralSetting flircameraSetting;

	private CarCamcorderGeneralSetting carcamcorderSetting;

	private boolean go2Scanlistflag = false;
	private PhoneMainActivity mPhoneMainActivity;
	/**
	 * These are static, so their values are shared by every instance of this activity.
	 */
	static boolean savetoCameraCloudNScanListActivityflag = false;
	static boolean savetoChangeTabflag = false;
	private boolean bUstreamChecked = false;
	private boolean bSensrChecked = false;
	private boolean bSeedonkChecked = false;
	private boolean bYoicsChecked = false;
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

	private int scan_loopcount = 0; 
	private int formatTimeOutCount = 5;

	private boolean isBack2CameraScan = false;
	private boolean bIDModified=false;
	private boolean bAnyModified =false;
	private boolean bAnyModified_Cloud =false;
	private boolean bSaving =false;
	private boolean bSaving_Cloud =false;
	private boolean bTimeEverModified=false;
	private boolean bsaveaplist_2orig = false;
	private String ap_status = "";

	private String wifi_id_last_save = "";

	private int cloudErrorCode = 0;
	/**
	 * TIME_SETTING and CLOUDAP_SETTING both hold 0. CLOUDAP_SETTING is the request code used when
	 * opening CloudAPListActivity.
	 */
	private int TIME_SETTING = 0;
	private int CLOUDAP_SETTING = 0;

	private SmartphoneApplication mSmartphoneApplication;
	private int ok_btn_width=0;
	private int ok_btn_height=0;

	private boolean bGoCloud=false;
	private boolean isResetDefaulted=false;
	/**
	 * This starts false, so tab-change broadcasts do nothing until one of the runnables below sets
	 * it.
	 */
	private boolean canChangeTabFlag=false;

	private AlertDialog alertDialog = null;

	private Dialog dialogAlert=null;
	private String notification2Show="";
	private ArrayList <String> eventList = new ArrayList<String>();
	private int newfirmwareevent =0;
	private boolean motionevent = false;
	private boolean audioevent = false;
	private boolean temperatureevent = false;

	private int DEFAULT_LANGUAGE_IDX = 5;

	String sd = "0";
	int SDTotalSpace = 0;
	int SDPercentForCar = 50;

	private long nStartClickBackTime = 0L;
	private int nCountClickBack = 0;
	
	private LinearLayout ustreamEmailLL;
	private LinearLayout sensrConfirmPassword;
	private LinearLayout ustreamConfirmPassword;
	private String[] fromSite;
	private boolean bShowUstreamEmailLL = false;
	private boolean bShowSensrnewaccount = false;
	private List< HashMap<String,String> > fillMapsSites;

	private boolean bFormating = false;

	private Timer timer;
	private int mYear;
	private int mMonth;
	private int mDay;
	private int mHour;
	private int mMinute;
	/**
	 * Sensitivity is limited to the range 1 to 5.
	 */
	private final float SENSITIVITY_MIN=1;
	private final float SENSITIVITY_MAX=5;
	private String cameraIdLast6Char;

	private final View.OnClickListener clickAudioDetectionBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The FLIR switches store the strings "ON" and "OFF" in the FLIR setting object.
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
	private final View.OnClickListener clickTempUsingDegreeCBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The temperature unit is stored in the application object, not in flircameraSetting.
			// The log reads it back right after saving.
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
	private final View.OnClickListener clickSyncTimeBtnListener = new View.OnClickListener() { 
		@Override 
		public void onClick(View v) { 
			// Calendar.MONTH is zero-based (January is 0), the same base DatePicker passes as
			// monthOfYear, so mMonth uses one base whichever way it is set. This path sets
			// bTimeEverModified but not bAnyModified, unlike the picker callbacks.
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

	private final View.OnClickListener clickUstreamNewAccountBtnListener = new View.OnClickListener() { 
		@Override 
		public void onClick(View v) { 
			// Each tap flips whether the e-mail and confirm-password rows are shown. Map entry 0
			// is the one the Ustream listener writes; Sensr writes entry 1. Key fromSite[11] holds
			// "1" or "0". This needs at least two maps in fillMapsSites and twelve entries in
			// fromSite.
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

	private final View.OnClickListener clickSensrBtnListener = new View.OnClickListener() { 
		@Override 
		public void onClick(View v) { 
			// Selecting one site clears the other three flags, so at most one site is ever
			// selected. Only Sensr and Ustream state reach fillMapsSites: entry 1 takes "1" or "0"
			// under fromSite[0], and entry 0 is always reset to "0".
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

	private final View.OnClickListener clickSeedonkBtnListener = new View.OnClickListener() { 
		@Override 
		public void onClick(View v) { 
			// Seedonk and Yoics change only the buttons and flags; nothing is written to
			// fillMapsSites.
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
	private final View.OnClickListener clickEditBtnListener = new View.OnClickListener() { 
		@Override
		public void onClick(View v) {
			// The timer is cancelled and dropped before leaving for the AP list; a cancelled
			// java.util.Timer cannot schedule tasks again, so a fresh one is needed later.
			if(timer!=null){
				timer.cancel();
				timer = null;
			}

			getSetup = true;
			Intent in = new Intent();
			// Extras are added only when a cloud AP is already known; otherwise the list opens
			// with no preset entry.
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


	private final View.OnClickListener clickSoundBtnListener = new View.OnClickListener() { 
		@Override 
		public void onClick(View v) { 
			// Each settings toggle sets bAnyModified before writing the new value into the shared
			// setting object.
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
		// This button only marks the page as modified; no setting value is written. The
		// night-mode, slow-motion, time-lapse and self-timer listeners work the same way.
		@Override 
		public void onClick(View v) { 
			bAnyModified = true;
		} 
	}; 
	private ToggleButton audio_detection_btn;
	private ToggleButton motion_detection_btn;
	private ToggleButton temp_usingDegreeC_btn;
	private ToggleButton temp_alert_btn;

	public SetupAllActivity() {
		// Checked means "60HZ"; unchecked means "50HZ".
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

		// Checked stores "FHD"; unchecked stores "HD30".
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
		// Checked stores "10SEC"; unchecked stores "OFF".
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

		clickgSensorOff_BbtnListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.i("ModaLog", "clickgSensorOff_BbtnListener,gSensorOff_tbtn.isChecked="+gSensorOff_tbtn.isChecked() +
						" gSensorOff_tbtn.isChecked= "+gSensorH_tbtn.isChecked()
						+" gSensorL_tbtn.isChecked="+gSensorL_tbtn.isChecked());

				// Clicking a ToggleButton flips its own state first. Both branches then force this
				// button on and the other two off, so the three act as a single choice and the
				// tapped one always stays selected.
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
		clickSaveIdBtnListener = new View.OnClickListener() { 
			@Override 
			public void onClick(View v) { 
				if(mSmartphoneApplication.getModel().equals("B30")){
					wifi_id = getString(R.string.ID_PJ_Prefix)+camera_name_et.getText().toString();
					// bIDModified is set only when all three hold: an earlier save left
					// wifi_id_last_save non-empty, the new ID differs from it, and the part after
					// the prefix is not cameraIdLast6Char. The substring starts right after the
					// prefix, so only the typed name is compared with cameraIdLast6Char.
					if(!wifi_id_last_save.equals("")&&!wifi_id_last_save.equals(wifi_id)&&!wifi_id.substring(getString(R.string.ID_PJ_Prefix).length()).equals(cameraIdLast6Char))
						bIDModified = true;
					else{
						bIDModified = false;
					}
				}else if(mSmartphoneApplication.getModel().equals("U30R")||mSmartphoneApplication.getModel().equals("R30")||mSmartphoneApplication.getModel().equals("R40")){
					wifi_id = "R2-"+camera_name_et.getText().toString();
					// For example, typing "ABC123" gives wifi_id "R2-ABC123", and substring(3)
					// gives "ABC123" for the comparison.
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

				// The name must be 1 to 29 characters. An empty name or one of 30 or more
				// characters stops the save with a toast.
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
		clickR40OkBtnListener = new View.OnClickListener() { 
			@Override 
			public void onClick(View v) { 
				if(mSmartphoneApplication.getModel().equals("B30")){
					wifi_id = getString(R.string.ID_PJ_Prefix)+camera_name_et.getText().toString();
					// For B30, && binds tighter than ||, so this reads (ID changed since last
					// save) || (password differs from the stored camera password). A password
					// change alone marks the ID as modified, even when nothing was saved before.
					if(!wifi_id_last_save.equals("")&&!wifi_id_last_save.equals(wifi_id)
							||!mSmartphoneApplication.getCameraPassword().equals(password_et.getText().toString()))
						bIDModified = true;
					else{
						bIDModified = false;
					}
				}else if(mSmartphoneApplication.getModel().equals("U30R")||mSmartphoneApplication.getModel().equals("R30")||mSmartphoneApplication.getModel().equals("R40")){
					wifi_id = "R2-"+camera_name_et.getText().toString();
					// For these models only the ID counts; the password is not compared. Other
					// models match no branch, so wifi_id and bIDModified keep whatever values they
					// had before.
					if(!wifi_id_last_save.equals("")&&!wifi_id_last_save.equals(wifi_id))
						bIDModified = true;
					else{
						bIDModified = false;
					}
				} 
				Log.d("ModaLog", "SetupAllActivity clickR40OkBtnListener: wifi_id_last_save:"+wifi_id_last_save+", wifi_id:"+
						wifi_id+", bIDModified:"+bIDModified+",cameraIdLast6Char:"+cameraIdLast6Char);

				password = password_et.getText().toString();
				comfirmPassword = comfirm_password_et.getText().toString();

				// The only e-mail check is for an '@' anywhere in the text; indexOf returns -1
				// when it is absent.
				int pos_et_email = et_email.getText().toString().indexOf("@");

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
					confirm2SaveR40All();
				}
			} 
		}; 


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
		clickSaveToCameraBtnListener = new View.OnClickListener() { 
			@Override 
			public void onClick(View v) { 
				confirm2SaveCloudR40();
			} 
		}; 

		ChangeTabReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Broadcasts are ignored until canChangeTabFlag is set and while a format is
				// running. When setup items were modified, the flag marks a pending tab switch and
				// the save button's click handler runs instead of switching. Otherwise the tab
				// changes at once.
				if(canChangeTabFlag&&!bFormating){
					if(checkSetupItemIfModify()){
						savetoChangeTabflag = true;
						r40_save_all_ok_btn.performClick();
					}else
						mPhoneMainActivity.changeTab();
				}
			}

		};
		clickFormatBtnListener = new View.OnClickListener() { 
			@Override 
			public void onClick(View v) { 
				formatSD();
			} 
		}; 


		mMytoCameraCloudNScanListActivityRunnable = new Runnable() {
			@Override
			public void run() {
				// Each runnable sets canChangeTabFlag again so ChangeTabReceiver acts on later
				// broadcasts. The first two also clear their pending-save flag before navigating,
				// so a later broadcast does not repeat the move.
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

}
