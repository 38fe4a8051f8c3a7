package com.GalsaRio.smartphone.activity.setup;
import android.widget.EditText;
import android.widget.Toast;

import com.GalsaRio.smartphone.R;
import com.GalsaRio.smartphone.SmartphoneApplication;
import com.GalsaRio.smartphone.activity.SmartphoneActivity;
import com.Jalvotro.smartphone.Constants;
import com.Jalvotro.smartphone.exception.ResponseException;
import com.Jalvotro.smartphone.pojo.BaseResponse;
import com.Jalvotro.smartphone.pojo.Camera;
import com.Jalvotro.smartphone.pojo.CxxGeneralSetting;
import com.Jalvotro.smartphone.service.CameraService;
import com.Jalvotro.smartphone.util.CecString;
import com.Jalvotro.smartphone.util.Log;
import com.Jalvotro.smartphone.util.MyToast;
import com.Jalvotro.smartphone.util.SmartPhoneAsyncTask;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;
import java.util.List;

/**
 * Settings screen that sends time, Wi-Fi ID, password and general camera options to the camera in
 * one CameraSetup XML request.
 */
public class SetupAllActivity extends SmartphoneActivity {

	private EditText camera_name_et;
	private SmartPhoneAsyncTask<Void, Void, BaseResponse> mSetCameraSetupTask;
    private CameraService mCameraService;
    private String password;
    private Camera mCamera;

    private SmartphoneApplication mSmartphoneApplication;
	private boolean bIDModified;
	private boolean bTimeEverModified;
	private CxxGeneralSetting cxxSetupSetting;
    private int mDay;
    private int mHour;
    private int mMinute;
    private int mMonth;
    private int mYear;
    private BaseResponse mBaseResponse;
    private boolean bSaving;
	private boolean bAnyModified;
    private Constants.RemoteControlAction mAction;
    private List<Camera> mCameraList;
    private boolean isBack2CameraScan;
    private String wifi_id;

	/**
	 * Builds and sends the whole setup in a background task. bSaving is true while a save is in
	 * flight and is cleared on both success and failure.
	 */
	private void callCxxSetCameraSetupApi() {
		mSetCameraSetupTask = new SmartPhoneAsyncTask<Void, Void, BaseResponse>(this, true) {    
        	
        	@Override
            protected BaseResponse doInBackground(Void params) throws ConnectionException, ResponseException, InvalidNetworkException{
        		bSaving = true;
        		StringBuilder sb = new StringBuilder();
        		sb.append("<CameraSetup>");
            	// Time goes out only if the user changed it and a year was picked; a zero year
            	// means no date was chosen, so the camera keeps its own clock.
            	if (bTimeEverModified && mYear != 0) { //Only when ever modified
            		sb.append("<Time>");
                	sb.append(CecString.makeXmlElement("Year",mYear));
                	// mMonth is held zero-based, so a stored 0 is sent as month 1.
                	sb.append(CecString.makeXmlElement("Month",mMonth + 1));
                	sb.append(CecString.makeXmlElement("Day",mDay));
                	sb.append(CecString.makeXmlElement("Hour",mHour));
                	sb.append(CecString.makeXmlElement("Minute",mMinute));
            		sb.append("</Time>");
            	}
            	
            	// Wi-Fi ID sent to the camera, prefixed by model
            	String wifi_id_set;
            	// The ID always carries a model prefix: B30 uses the ID_PJ_Prefix string,
            	// U30R/R30/R40 use "R2-", C120/C200 use "C2-", and any other model uses "U2-". For
            	// example, "Home" on an R40 becomes "R2-Home".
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
            	// Only a status of exactly "OK" counts as saved. Anything else shows the failure
            	// toast and keeps bAnyModified set.
            	if(result.getResultStatus().equals("OK")){
        			bAnyModified = false;
        			// Reads time, ID and cloud settings back from the camera so the screen shows
        			// what it now holds.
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
        				
					    // With known cameras, each is dismissed before the rescan. With none, the
					    // app logs out instead.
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
            	// Cleared before delegating so a failed save does not leave the screen stuck in
            	// the saving state.
            	bSaving = false;
            	return super.handleException(ex);
            	
            };
        };
        mSetCameraSetupTask.execute();
	}
}
