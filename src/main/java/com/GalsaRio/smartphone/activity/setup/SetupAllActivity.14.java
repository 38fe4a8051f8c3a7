package com.GalsaRio.smartphone.activity.setup;

import android.widget.Button;
import android.widget.EditText;

import com.GalsaRio.smartphone.SmartphoneApplication;
import com.GalsaRio.smartphone.activity.SmartphoneActivity;
import com.Jalvotro.smartphone.ApiConstant;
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
import com.Jalvotro.smartphone.util.JSONSharedPreferences;
import com.Jalvotro.smartphone.util.Log;
import com.Jalvotro.smartphone.util.SmartPhoneAsyncTask;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SetupAllActivity extends SmartphoneActivity {
    private EditText password_et;
    private SmartPhoneAsyncTask<Void, Void, APModeInfo2> mGetAllSetupSettingTask;
    private SmartphoneApplication mSmartphoneApplication;   
    private FlirGeneralSetting  flircameraSetting;
    private CxxGeneralSetting  cxxSetupSetting;
    private CarCamcorderGeneralSetting carcamcorderSetting;
    
    CameraGeneralSetting cameraSetting;
    private CameraTimeSetting  timeSetting;
    private CameraService mCameraService;
    Camera camera2;
    private APModeInfo2   apModeInfo;
    private Button language_btn;
    private int    DEFAULT_LANGUAGE_IDX;
    private int    language_idx;
    
    private boolean bIDModified;
    private String wifi_id;
    private String wifi_id_last_save;
    private String cameraIdLast6Char;
    private JSONArray jsonArray;
    

    
	private void getCameraAllSetupSettingForRestUsed(final String ip,final String port) {

		mGetAllSetupSettingTask = new SmartPhoneAsyncTask<Void, Void, APModeInfo2>(this,true) {		
			@Override
			protected APModeInfo2 doInBackground(Void params)
				throws ConnectionException, ResponseException,InvalidNetworkException {	

				// Each fetch runs in order, and any exception stops the rest. Fields already
				// assigned keep their new values, and later ones keep their old values.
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
		        
		        // Only these models fetch carcamcorderSetting, and only C120/C200 fetch
		        // cxxSetupSetting. For other models both keep whatever they held before.
		        if(mSmartphoneApplication.getModel().equals("U30R")||mSmartphoneApplication.getModel().equals("R30")||mSmartphoneApplication.getModel().equals("R40")){
		        	carcamcorderSetting = mCameraService.getCarCamcorderGeneralSetting();
		   		    Log.i("ModaLog","debuglog: SetupAllActivity carcamcorderSetting"+String.valueOf(carcamcorderSetting));
		        }
		        else if(mSmartphoneApplication.getModel().equals("C120") || mSmartphoneApplication.getModel().equals("C200")){
		        	cxxSetupSetting = mCameraService.getCxxGeneralSetting();
		            Log.i("ModaLog","debuglog: SetupAllActivity cxxSetupSetting"+String.valueOf(cxxSetupSetting));
		        }
		        
		        // camera2 is dereferenced here without a null check, so a null result from
		        // getCameraMacAndId makes this task throw.
		        Camera cam=camera2;
	    		/*
	    		 * wifi_id            : name reported by the camera
	    		 * wifi_id_last_save  : wifi_id saved by the app on the previous call
	    		 * bIDModified        : true --> saved wifi_id changed (other models: or password_et changed)
	    		 */
	    		    		
		        wifi_id = cam.getName();
		        Log.d("ModaLog", "getCameraAllSetupSettingForRestUsed: wifi_id= " + wifi_id + " wifi_id_last_save=" + wifi_id_last_save+ " cameraIdLast6Char=" + cameraIdLast6Char);
		        
		        if(mSmartphoneApplication.getModel().equals("U30R")|| mSmartphoneApplication.getModel().equals("R30") || mSmartphoneApplication.getModel().equals("R40")){
			    	// A saved name that is empty never counts as a change. A non-empty saved name
			    	// must have at least three characters, because the first three are cut off
			    	// before comparing with cameraIdLast6Char. For example, a saved name
			    	// "R2-ABC123" with cameraIdLast6Char "ABC123" gives false even when the camera
			    	// reports a different name.
			    	if(!wifi_id_last_save.equals("") && !wifi_id_last_save.equals(wifi_id)&&!wifi_id_last_save.substring("R2-".length()).equals(cameraIdLast6Char)){
			    		bIDModified = true;		    		
			    	}
			    	else{
			    		bIDModified = false;	
			    	}
				}
				else if(mSmartphoneApplication.getModel().equals("C120") || mSmartphoneApplication.getModel().equals("C200") ){
					// Same rule as the R-series branch: the first three characters of the saved
					// name are dropped and the rest is compared with cameraIdLast6Char.
					if(!wifi_id_last_save.equals("") && !wifi_id_last_save.equals(wifi_id)&&!wifi_id_last_save.substring("C2-".length()).equals(cameraIdLast6Char)){
			    		bIDModified = true;		    		
			    	}
			    	else{
			    		bIDModified = false;	
			    	}
				}
				else{
					// && binds tighter than ||, so a password that differs from the stored one
					// sets bIDModified by itself, even when nothing was saved before.
					if(!wifi_id_last_save.equals("") && !wifi_id_last_save.equals(wifi_id)
			    		||!mSmartphoneApplication.getCameraPassword().equals(password_et.getText().toString())) {
			    		bIDModified = true;		    		
			    	}
			    	else{
			    		bIDModified = false;	
			    	}
				}
			    
		        // This is stored only after the comparison above, so the next call compares
		        // against this call's name.
		        wifi_id_last_save = wifi_id;
		       
		        Log.d("ModaLog", "getCameraAllSetupSettingForRestUsed: wifi_id_last_save= " + wifi_id_last_save+" bIDModified="+bIDModified);
				
		        return apModeInfo;
				
			}
			
			@Override
			protected boolean handleException(Exception ex) {
				boolean isHandledException = true;
				// Error code "-10" sends the user to the cloud/scan list and returns false without
				// calling the base handler. Every other exception goes to the base handler.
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
					// Only the exact value "ON" counts as on, and a null value throws.
					boolean bSoundOn = cameraSetting.getCameraGeneralSetting().getSound().equals("ON")? true:false;
					boolean b60HZ = cameraSetting.getCameraGeneralSetting().getTVSystem().equals("60HZ")? true:false;
					
					mSmartphoneApplication.setSoundType(bSoundOn);
					mSmartphoneApplication.setTVSystemType(b60HZ);
					//update language
					String lang = cameraSetting.getCameraGeneralSetting().getLanguage();
					boolean bFind =false;
					if(lang!=null){
						// The index found here is also used for mLanguageStrings, so both arrays
						// must list languages in the same order.
						for(int i=0;i< ApiConstant.mLanguageAlpha2.length;i++){
						 
							if(lang.equals(ApiConstant.mLanguageAlpha2[i])){
								language_idx = i;
								bFind = true;
								break;
							}
							
						}		
					}
					// A null or unknown language code falls back to DEFAULT_LANGUAGE_IDX.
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
							// The array is replaced only when the list is empty. Otherwise the
							// entries are appended to the existing jsonArray, which is not cleared
							// here.
							jsonArray = new JSONArray("[]");
							Log.i("ModaLog","getCameraAllSetupSettingForRestUsed apList.size()==0 ,jsonArray:"+String.valueOf(jsonArray));
						}else{
							for(int i=0;i<apList.size();i++){
								AP2 ap = apList.get(i);
							
								// JSONObject.quote escapes each value, so quotes or backslashes in
								// an SSID or password still parse. The single-quoted keys are
								// accepted by org.json's lenient parser.
								String strCloudAPJson = "[{'SSID':"+JSONObject.quote(ap.getSSID())+",'Password':"+JSONObject.quote(ap.getPassword())+
										",'Cipher':"+JSONObject.quote(ap.getCipher())+",'CloudActive':"+JSONObject.quote(ap.getCloudActive())+"}]";
								JSONArray jIn = new JSONArray(strCloudAPJson);
								Log.i("ModaLog","getCameraAllSetupSettingForRestUsed SSID:"+ap.getSSID());
								jsonArray.put(jIn.get(0));	
							}							
							
						}
						
						// This runs for both the empty and the non-empty list, so the stored list
						// always matches jsonArray.
						JSONSharedPreferences.saveJSONArray(SetupAllActivity.this,
								"SMARTPHNOE_",
								"CLOUDAPLIST", jsonArray);	
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
					
				// This branch depends on the model and on the fetch done in the background step.
				// For a model without that fetch, the setting stays null or stale and nothing is
				// applied.
				if(mSmartphoneApplication.getModel().equals("U30R")|| mSmartphoneApplication.getModel().equals("R30") || mSmartphoneApplication.getModel().equals("R40")){
				if(carcamcorderSetting!=null){
							
					mSmartphoneApplication.setCarCamcorder_GeneralSetting(carcamcorderSetting);
					
					boolean bAutoRecordingOn = carcamcorderSetting.getCarCamGeneralSetting().getAutoRecording().equals("ON")? true:false;			    	
					boolean bMotionDectorOn = carcamcorderSetting.getCarCamGeneralSetting().getMotionDetector().equals("ON")? true:false;
					boolean bVoiceRecordingOn = carcamcorderSetting.getCarCamGeneralSetting().getVoiceRecording().equals("ON")? true:false;
					boolean bLcdTimeOutOn = carcamcorderSetting.getCarCamGeneralSetting().getLcdTimeOut().equals("ON")? true:false;
					
					//00.Get delayedShutdown
					String delayShutdownOn;
					// Any value other than "OFF" is mapped to "10SEC".
					if(carcamcorderSetting.getCarCamGeneralSetting().getDelayedShutdown().equals("OFF")){
						delayShutdownOn = "OFF";
					}
					else{
						delayShutdownOn = "10SEC";
					}
					
					//01.Get mGsensorType
					String mGsensorType;
					// Anything other than "H" or "L" is stored as "OFF".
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
						// Any resolution other than "FHD" or "HD60" is stored as "HD30".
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
					   
				// This is called only after every setting above has been stored in the
				// application.
				getAllSetupSetting();
			}						
		};
		mGetAllSetupSettingTask.execute();		
	}



}
