package com.GalsaRio.smartphone.activity.setup;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.GalsaRio.smartphone.R;
import com.GalsaRio.smartphone.SmartphoneApplication;
import com.GalsaRio.smartphone.activity.SmartphoneActivity;
import com.Jalvotro.smartphone.ApiConstant;
import com.Jalvotro.smartphone.Constants;
import com.Jalvotro.smartphone.exception.ResponseException;
import com.Jalvotro.smartphone.pojo.AP2;
import com.Jalvotro.smartphone.pojo.APModeInfo2;
import com.Jalvotro.smartphone.pojo.Camera;
import com.Jalvotro.smartphone.pojo.CameraGeneralSetting;
import com.Jalvotro.smartphone.pojo.CameraTimeSetting;
import com.Jalvotro.smartphone.pojo.CarCamcorderGeneralSetting;
import com.Jalvotro.smartphone.pojo.CxxGeneralSetting;
import com.Jalvotro.smartphone.pojo.FlirGeneralSetting;
import com.Jalvotro.smartphone.service.CameraService;
import com.Jalvotro.smartphone.util.ItemUtil;
import com.Jalvotro.smartphone.util.JSONSharedPreferences;
import com.Jalvotro.smartphone.util.Log;
import com.Jalvotro.smartphone.util.SmartPhoneAsyncTask;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SetupAllActivity extends SmartphoneActivity {

	private CameraService mCameraService;
	private SmartphoneApplication mSmartphoneApplication;
	static boolean toCameraCloudNScanListActivityflag = false;
	private SmartPhoneAsyncTask<Void, Void, APModeInfo2> mGetAllSetupSettingTask;
	private JSONArray jsonArray;
	private Constants.RemoteControlAction mAction;
	private List<Camera> mCameraList;
	private APModeInfo2 apModeInfo;
	Camera camera2;
	CameraGeneralSetting cameraSetting;
	private CarCamcorderGeneralSetting carcamcorderSetting;
	private CxxGeneralSetting cxxSetupSetting;
	private FlirGeneralSetting flircameraSetting;
	private Button language_btn;
	private int language_idx;
	private TextView mCarSpace;
	private TextView mPortableSpace;
	private SeekBar mSeekBar;
	private CameraTimeSetting timeSetting;
	private int DEFAULT_LANGUAGE_IDX;
	int SDTotalSpace;

	private void getCameraAllSetupSetting(String ip, String port) {
		mGetAllSetupSettingTask = new SmartPhoneAsyncTask<Void, Void, APModeInfo2>(
				this, true) {

			@Override
			protected APModeInfo2 doInBackground(Void param)
					throws ConnectionException, ResponseException,
					InvalidNetworkException {
				// These fields are written on the background thread and read in doOnSuccess. ip
				// and port are used only for the MAC and ID request.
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
				// The model checks here must match those in doOnSuccess, because only the matching
				// model's extra setting is fetched.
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
					// Error code -10 is treated as the camera recording. The static
					// isShowingRecordingExit flag keeps repeated failures from stacking more
					// alerts while one is shown.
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
											// The user goes back to the home page when cameras are
											// listed, and otherwise logs out to the cloud and scan
											// list.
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
					// Only an exact "ON" counts as enabled, and only "60HZ" selects that TV
					// system. Any other value maps to false.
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
					// mLanguageAlpha2 and mLanguageStrings are indexed in parallel. A null or
					// unmatched code falls back to DEFAULT_LANGUAGE_IDX.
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
						for (int i = 0; i < ap2.size(); i++) {
							AP2 apOne = ap2.get(i);

							// JSONObject.quote escapes each value. The single-quoted keys are
							// accepted by the org.json parser, and the one-element array is
							// unwrapped before appending.
							String strCloudAPJson = "[{"
									+ "'SSID':" + JSONObject.quote(apOne.getSSID()) + ","
									+ "'Password':" + JSONObject.quote(apOne.getPassword()) + ","
									+ "'Cipher':" + JSONObject.quote(apOne.getCipher()) + ","
									+ "'CloudActive':" + JSONObject.quote(apOne.getCloudActive())
								+ "}]";
							JSONArray jIn = new JSONArray(strCloudAPJson);
							jsonArray.put(jIn.get(0));
						}
						// The save sits inside the try after the loop, so a JSONException on any
						// access point skips saving the whole list.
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
						// Any delayed-shutdown value other than "OFF" maps to "10SEC". The
						// G-sensor keeps "H" or "L" and maps anything else to "OFF".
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
						// Any resolution other than "FHD" or "HD60" is stored as "HD30".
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
				// This runs only after every fetched setting has been stored in the application.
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
		while ((b_height < height - padding)&&(b_width < width - padding)) {
			p.setTextSize(maxFont);
			p.getTextBounds(str, 0, str.length(), bounds);
			// The left bearing is added so the width counts the text's offset from the origin,
			// matching bounds.right.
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
	 * Runs the same search as tuneMaxSizetoFit but only returns the unscaled size and leaves the
	 * button unchanged.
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

	void toCameraCloudNScanListActivity() {
		// Sends the logout remote action before setting the static flag, which outlives this
		// activity instance.
		mAction = Constants.RemoteControlAction.LOGOUT;
		remoteControl(mAction);
		toCameraCloudNScanListActivityflag = true;				
	}
	@SuppressWarnings("boxing")
	public static String readableFileSize(long size) {
		int unit = 1024;
	    int exp = (int) (Math.log(size) / Math.log(unit));
	    // Math.log(0) is negative infinity, which casts to a very negative int, so a size of 0 is
	    // clamped here and formats as "0MB".
	    if (exp < 0)
	    	exp = 0;
	    String pre = ("MGTPE").charAt(exp)+"";
	    
	    double quotient = size / Math.pow(unit, exp);
	    long remainder =  (long) (size - (long)quotient * Math.pow(unit, exp));
	    // Values from 1000 up to the next 1024 step are shown in the next unit, e.g. 1000 becomes
	    // "0.98GB".
	    if (quotient>=1000) {
	    	return String.format("%.2f%sB", quotient/(double)unit, ("MGTPE").charAt(exp+1)+"");
	    }
	    if (quotient>=10) {
	    	return String.format("%d%sB", (int) quotient, pre);
	    } else {
	    	// Whole quotients print without decimals, so 1024 gives "1GB" rather than "1.00GB".
	    	if (remainder==0)
	    		return String.format("%d%sB", (int) quotient, pre);
	    	else 
	    		return String.format("%.2f%sB", quotient, pre);		    	
	    }	   	    	
	} 
	
	/**
	 * prog is a percentage from 0 to 100 that splits SDTotalSpace between the portable and car
	 * areas. Multiplying before dividing keeps the share from truncating to zero. For example,
	 * SDTotalSpace 30000 at prog 33 gives 9900 portable and 20100 car.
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

	public static List<JSONObject> asList(final JSONArray ja) {
	    final int len = ja.length();
	    final ArrayList<JSONObject> result = new ArrayList<JSONObject>(len);
	    for (int i = 0; i < len; i++) {
	        // optJSONObject returns null for entries that are not objects, so those entries are
	        // dropped and the list can be shorter than ja.
	        final JSONObject obj = ja.optJSONObject(i);
	        if (obj != null) {
	            result.add(obj);
	        }
	    }
	    return result;
	}

	private boolean loadCameraStatu;
	private static boolean isShowingRecordingExit;
}
