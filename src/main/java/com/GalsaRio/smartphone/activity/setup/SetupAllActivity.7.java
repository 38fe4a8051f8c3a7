package com.GalsaRio.smartphone.activity.setup;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.widget.RatingBar;
import android.widget.Toast;

import com.GalsaRio.smartphone.R;
import com.GalsaRio.smartphone.SmartphoneApplication;
import com.GalsaRio.smartphone.activity.SmartphoneActivity;
import com.Jalvotro.smartphone.Constants;
import com.Jalvotro.smartphone.exception.ResponseException;
import com.Jalvotro.smartphone.pojo.BaseResponse;
import com.Jalvotro.smartphone.pojo.Camera;
import com.Jalvotro.smartphone.pojo.CameraGeneralSetting;
import com.Jalvotro.smartphone.pojo.FlirGeneralSetting;
import com.Jalvotro.smartphone.service.CameraService;
import com.Jalvotro.smartphone.util.CecString;
import com.Jalvotro.smartphone.util.Log;
import com.Jalvotro.smartphone.util.MyToast;
import com.Jalvotro.smartphone.util.SmartPhoneAsyncTask;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;
import java.util.List;

/**
 * Camera setup screen: saves the camera ID/password, general settings and
 * detection settings to the camera, and resets it to default settings.
 */
public class SetupAllActivity extends SmartphoneActivity {

    private SmartPhoneAsyncTask<Void, Void, BaseResponse> mRemoteCameraSetup2Task;
    private SmartPhoneAsyncTask<Void, Void, BaseResponse> mSetCameraIdTask;
    private SmartPhoneAsyncTask<Void, Void, BaseResponse> mSetCameraSetupTask;
	private CameraService mCameraService;
	private SmartphoneApplication mSmartphoneApplication;
	CameraGeneralSetting cameraSetting;
    private FlirGeneralSetting flircameraSetting;
	private Camera mCamera;
    private List<Camera> mCameraList;
    /**
     * mBaseResponse holds the main request's result and mBaseResponse0 the AP-mode result.
     */
    private BaseResponse mBaseResponse=null;
    private BaseResponse mBaseResponse0=null;
    private RatingBar audio_bar;
    private RatingBar motion_bar;
    private String wifi_id;
    private String password;
    private String curTemperMax,curTemperMin;

    private Constants.RemoteControlAction mAction;
    
    private boolean isBack2CameraScan = false;
    private boolean bIDModified;
    private boolean bAnyModified;
    private boolean bSaving;
    private boolean bTimeEverModified;
    private boolean bDegreeC;
    
    private Dialog dialog;
    
    private int mYear;
    private int mMonth;
    private int mDay;
    private int mHour;
    private int mMinute;
    /**
     * These flags are static, so they are shared by every instance of this activity and outlive
     * it.
     */
    static boolean savetoChangeTabflag=false;
    static boolean savetoCameraCloudNScanListActivityflag=false;
    private Runnable mMytoCameraCloudNScanListActivityRunnable;
    private Runnable mMytoChangeTabRunnable;
    private boolean isResetDefaulted;
    private boolean canChangeTabFlag;
    
    /**
     * Sends the DEFAULT remote-control action to the camera and, on "OK", reloads all setup
     * settings. The wifi_id and password arguments are not used in the request.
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
                        
                        // The stored password is cleared only for DEFAULT_SETTING.
                        // isResetDefaulted is set and the settings are reloaded after every "OK"
                        // reset.
                        if(setupItem.equals(Constants.SetupItem.DEFAULT_SETTING)){
                            mSmartphoneApplication.saveCameraPassword("", mSmartphoneApplication.getCamera().getName());
                            mSmartphoneApplication.setCameraPassword("");
                        }
                        
                        isResetDefaulted = true;
                        getCameraAllSetupSettingForRestUsed(mCamera.getIp(), mCamera.getPort());
                        
                    }
                    
                } else {

                    // Only a null result shows the failure toast. A non-"OK" status shows nothing.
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
    
    /**
     * Shows msg in a dialog that can only be closed with OK.
     */
    private void defaultSettingResult(String msg){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg)
            
               .setPositiveButton( getResources().getString(R.string.ID_OK), new DialogInterface.OnClickListener() {
                   
                   public void onClick(DialogInterface dialog, int id) {
                       dialog.dismiss();
                       // Logout after the dialog happens only when the ID was modified. The dialog
                       // cannot be cancelled, so OK is the only way out.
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
     * Saves the camera ID/password, then the AP-mode cloud settings, in one background task.
     */
    private void callSetCameraIdApi() {
        
        mSetCameraIdTask = new SmartPhoneAsyncTask<Void, Void, BaseResponse>(this, true) {
            
            @Override
            protected BaseResponse doInBackground(Void params)  throws ConnectionException, ResponseException, InvalidNetworkException {
                
                // bSaving is set in the background and cleared both at the end of doOnSuccess and
                // in handleException, so it is reset whether the save succeeds or throws.
                bSaving = true;
                StringBuilder sb = new StringBuilder();
                String wifi_id_set = null;
                // The ID prefix depends on the model: B30 uses the ID_PJ_Prefix string,
                // U30R/R30/R40 use "R2-", C120/C200 use "C2-" and every other model uses "U2-".
                // The prefix is added only when it is missing, so on an R40 "abc" becomes "R2-abc"
                // and "R2-abc" stays as it is.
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
                
                // The AP-mode settings go out only after the ID/password request has returned.
                // Only the ID/password response is returned, so doOnSuccess reacts to that one.
                // The AP-mode result stays in mBaseResponse0.
                strXML = save2camera_B30DirectModeCloudsetting();
                mBaseResponse0 = mCameraService.setAPModeSetting2(strXML);
               
              
                return mBaseResponse;
            }

            @Override
            protected void doOnSuccess(BaseResponse result) {
                
                if (result.getResultStatus().equals("OK")) {
                    // Clearing bAnyModified marks the form as saved, so it no longer counts as
                    // having unsaved changes.
                    bAnyModified = false;
                    getCamera_Time_WifiId_CloudModeSetting(mCamera.getIp(), mCamera.getPort());
                    // If the ID is unchanged the user stays on this screen. A changed ID forces a
                    // rescan, dismissing the known cameras when there are any and logging out
                    // otherwise.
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
                        // isBack2CameraScan is set before the rescan or logout starts.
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
     * Saves the AP-mode settings, then sends time, sound, TV system, language, ID/password,
     * detection, temperature-alert and IR LED settings in one general-setup request.
     */
    private void callSetCameraSetupR40Api() {
 
        mSetCameraSetupTask = new SmartPhoneAsyncTask<Void, Void, BaseResponse>(this, true) {
            
            @Override
            protected BaseResponse doInBackground(Void params)  throws ConnectionException, ResponseException, InvalidNetworkException {

                bSaving = true;
                
              
                /****************APModeSetting*******************/
                
                String strXML = save2camera_B30DirectModeCloudsetting();
                Log.i("ModaLog","debuglog: callSaveAPModeSettingApiR40:"+strXML);
                mBaseResponse0 = mCameraService.setAPModeSetting2(strXML);
                
               
                StringBuilder sb = new StringBuilder();
                
                // The Time element is sent only if the user changed the time and a year was set,
                // so an untouched or zero year leaves the camera clock alone.
                if (bTimeEverModified && mYear!=0) {
                    sb.append("<Time>");
                    sb.append(CecString.makeXmlElement("Year", mYear));
                    // The month is sent as mMonth + 1, so a stored 0 goes out as Month 1.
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
                
                // This path accepts either ID_PJ_Prefix or "R2-" as already prefixed. Any other ID
                // gets ID_PJ_Prefix, not "R2-". The same rule is repeated in doOnSuccess, so both
                // copies must change together or the stored ID will differ from the one sent.
                String wifi_id_set = null;
                if (wifi_id.startsWith(getString(R.string.ID_PJ_Prefix))){
                   wifi_id_set = wifi_id;
                }else if (wifi_id.startsWith("R2-")){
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
                // The rating is cast to int before sending, so 2.5 stars goes out as "2".
                sb.append(CecString.makeXmlElement("SENSITIVITY", Integer.toString((int)audio_bar.getRating())));
                sb.append("</AUDIO_DETECTION>");
                sb.append("<MOTION_DETECTION>"); 
                sb.append(CecString.makeXmlElement("ENABLE", flircameraSetting.getFlirGeneralSetting().getMotiondetectionEnable()));
                sb.append(CecString.makeXmlElement("SENSITIVITY", Integer.toString((int)motion_bar.getRating())));
                sb.append("</MOTION_DETECTION>");
                sb.append("<TEMPERATURE_ALERT>"); 
                sb.append(CecString.makeXmlElement("ENABLE", flircameraSetting.getFlirGeneralSetting().getTemp_alertEnable()));  
                // TYPE is always "C". When bDegreeC is false the limits pass through temperF2C, so
                // the values match that TYPE.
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
                    // Recomputes the ID exactly as it was sent, so the shared-preference entry
                    // holds the prefixed ID. mCamera and saveCameraPassword below still use the
                    // unprefixed wifi_id.
                    String wifi_id_set=null;
                    if (wifi_id.startsWith(getString(R.string.ID_PJ_Prefix))){
                        wifi_id_set = wifi_id; 
                    }else if (wifi_id.startsWith("R2-")){
                        wifi_id_set = wifi_id;
                    }else{
                        wifi_id_set = getString(R.string.ID_PJ_Prefix)+wifi_id;
                    }
                    SaveCloudCameraToSharedPreference(mSmartphoneApplication.getCameraID(), wifi_id_set, password, String.valueOf(mSmartphoneApplication.getRememberPassSetting()));
                    
                    bAnyModified = false;
                    mSmartphoneApplication.setCameraPassword(password);
                    if(mCameraList!=null){
                        if(mCameraList!=null && mCameraList.size() > 0){
                            for (int i = 0; i < mCameraList.size(); i++) {
                                // A 4in1 password is updated only when both the list entry's name
                                // and slot i's stored ID equal the current camera ID, and only if
                                // the stored password differs.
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
                        // With either static flag set, navigation runs after a 2000 ms delay.
                        // Otherwise tab changes are re-enabled after a 2000 ms wait.
                        if(savetoCameraCloudNScanListActivityflag){
                            Handler myHandler=new Handler();
                            myHandler.postDelayed(mMytoCameraCloudNScanListActivityRunnable, 2000);
                        }else if(savetoChangeTabflag){
                            Handler myHandler=new Handler();
                            myHandler.postDelayed(mMytoChangeTabRunnable, 2000);
                        }else{
                            try {
                                Thread.sleep(2000);
                            } catch (InterruptedException e) {
                                Log.e("ModaLog","InterruptedException e:"+e);
                                e.printStackTrace();
                            }
                            canChangeTabFlag=true;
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
                    // Tab changes are re-enabled on failure too, so a failed save never leaves
                    // them blocked.
                    canChangeTabFlag=true;
                    MyToast.makeText(SetupAllActivity.this, getString(R.string.ID_SaveNG), Toast.LENGTH_LONG).show();
                }
                bSaving = false;
            }
            
            @Override  
            protected boolean handleException(Exception ex) {
                bSaving = false;
                // An exception resets both bSaving and canChangeTabFlag, mirroring the end of
                // doOnSuccess.
                canChangeTabFlag=true;
                return super.handleException(ex);
            }
        };
        
        mSetCameraSetupTask.execute();
    }
    
}
