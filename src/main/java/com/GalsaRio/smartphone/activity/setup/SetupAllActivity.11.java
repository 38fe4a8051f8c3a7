package com.GalsaRio.smartphone.activity.setup;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.widget.TextView;
import android.widget.Toast;

import com.GalsaRio.smartphone.R;
import com.GalsaRio.smartphone.SmartphoneApplication;
import com.GalsaRio.smartphone.activity.PhoneMainActivity;
import com.GalsaRio.smartphone.activity.SmartphoneActivity;
import com.GalsaRio.smartphone.activity.cameraList.CameraCloudNScanListActivity;
import com.Jalvotro.smartphone.exception.ResponseException;
import com.Jalvotro.smartphone.pojo.APModeInfo2;
import com.Jalvotro.smartphone.pojo.Camera;
import com.Jalvotro.smartphone.pojo.CameraGeneralSetting;
import com.Jalvotro.smartphone.pojo.CameraTimeSetting;
import com.Jalvotro.smartphone.service.CameraService;
import com.Jalvotro.smartphone.util.Log;
import com.Jalvotro.smartphone.util.MyToast;
import com.Jalvotro.smartphone.util.SmartPhoneAsyncTask;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

public class SetupAllActivity extends SmartphoneActivity
{
	private Timer timer;
	
	private GetCameraStatus mGetCameraStatus;
    private GetCameraStatus4in1 mGetCameraStatus4in1;
	/**
	 * Static, so every instance shares it; it must be assigned before RestartScanPolling runs.
	 */
	private static WifiManager wifiManager;
	
	private CameraTimeSetting timeSetting;
	CameraGeneralSetting cameraSetting;
	Camera camera2;
	
	private APModeInfo2 apModeInfo;
	
	private SmartPhoneAsyncTask<Void, Void, APModeInfo2> mGetAllSettingTask;
	private  SmartPhoneAsyncTask<Void, Void, Void> mRestartScanPollingCameraAP;
	
	private CameraService mCameraService;
	private SmartphoneApplication mSmartphoneApplication;
	private PhoneMainActivity mPhoneMainActivity;
	private TextView cloudAP_ssid_text;
	private int mYear;
	private int mMonth;
	private int mDay;
	private int mHour;
	private int mMinute;
	
    private boolean isScanByApp = false;
    private boolean reStartScanflag = false;
    private boolean ScanTimeOutflag = false;
    private boolean go2Scanlistflag;
    private int scan_loopcount;
    
    private List<HashMap<String, String>> fillMapsSites;
    private String[] fromSite;
    
    private String saved_ap_ssid, saved_sensr_new_status, saved_ustream_new_status, saved_sensr_active_status, saved_ustream_active_status;
    private String saved_sensr_username, saved_sensr_password, saved_ustream_username, saved_ustream_password;
    private int cloudErrorCode;
    
	// Clears the status flag of the settings that were changed after a cloud error
	private void resetCloudErrorStatus()
	{
		if(cloudErrorCode == -1){ //Error:-1
			if(!cloudAP_ssid_text.getText().equals(saved_ap_ssid))
				apModeInfo.setAP_Status("0");
			
			cloudErrorCode = 0;
		}
		else if(cloudErrorCode == -2){ //Error:-2
			
			// Index 0 of fillMapsSites is checked before index 1; index 1 is checked only when the
			// saved ustream status is not "1".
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
				
				// A change to either the username or the password is enough to clear the status.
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
	  * Fields are set to null after cancelling so later checks treat them as absent.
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
    private  void RestartScanPolling() {

    	mRestartScanPollingCameraAP =
                new SmartPhoneAsyncTask<Void, Void, Void>(this, true) {

                    @Override
                    protected Void doInBackground(Void v)
                            throws ConnectionException, ResponseException,
                            InvalidNetworkException {

                    	isScanByApp = true;
                		// This count only feeds the log lines.
                		int reStartScanCount = 0;
                		Log.e("ModaLog", "RestartScanPolling reStartScanCount--->"+reStartScanCount+" go2Scanlistflag="+go2Scanlistflag);
                    	wifiManager.startScan();
                    	Log.e("ModaLog", "RestartScanPolling Call wifiManager.startScan()");
                    	// Polls once a second until go2Scanlistflag is set elsewhere or
                    	// scan_loopcount reaches 30; scan_loopcount is a field and is not reset
                    	// here, so a rerun continues from its previous value.
                    	while(go2Scanlistflag==false){
                    		Log.i("ModaLog", "RestartScanPolling scan_loopcount="+scan_loopcount);
                    		// A set reStartScanflag triggers a fresh scan and a new timer, and is
                    		// cleared first so each request starts only one scan.
                    		if (reStartScanflag) {
                    			
                        		reStartScanflag =false;
                                reStartScanCount ++;
                                Log.e("ModaLog", "RestartScanPolling reStartScanCount--->"+reStartScanCount);
                                isScanByApp = true;
                                wifiManager.startScan();
                                timer = new Timer();
    							setTimerTask(115);
    						}
                    		// With the one-second sleep this caps the wait at about 30 seconds
                    		// from a zero count.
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
                    	
                    	// The not-found message shows only when the loop timed out and a restart
                    	// request was still pending; both flags are then cleared.
                    	if(ScanTimeOutflag && reStartScanflag){
							MyToast.makeText(SetupAllActivity.this, getString(R.string.ID_CamNotFound), Toast.LENGTH_LONG)
                        	.show();
							ScanTimeOutflag = false;
							reStartScanflag = false;
                    	}

                        // This teardown and the jump to the scan list run after every exit from
                        // the loop, timeout or not.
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
                        // CLEAR_TOP, plus finishing both this activity and mPhoneMainActivity,
                        // leaves the scan list as the screen to return to.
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
    
    private void getCamera_Time_WifiId_CloudModeSetting(final String ip,final String port) {

        mGetAllSettingTask =
                new SmartPhoneAsyncTask<Void, Void, APModeInfo2>(this, true) {

                    @Override
                    protected APModeInfo2 doInBackground(Void v)
                            throws ConnectionException, ResponseException,
                            InvalidNetworkException {
                        Log.d("ModaLog","SetupAllActivity: getCamera_Time_WifiId_CloudModeSetting doInBackground");
                        // The four calls run in order; if one throws, the later fields keep
                        // whatever they held before.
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
                        // Error code "-10" sends the user to the scan list and returns false
                        // instead of using the default handling.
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
                    	// Each result is checked for null separately, so a missing part does not
                    	// block the others.
                    	if (cameraSetting != null) {
                			mSmartphoneApplication
                            	.setCameraGeneralSetting(cameraSetting);
                			// Both matches are exact and case-sensitive, so "On" or "60Hz" count
                			// as false.
                			boolean bSoundOn = cameraSetting.getCameraGeneralSetting()
                    	            .getSound().equals("ON");
                			boolean b60HZ = cameraSetting.getCameraGeneralSetting()
                    	            .getTVSystem().equals("60HZ");
                			mSmartphoneApplication.setSoundType(bSoundOn);
                			mSmartphoneApplication.setTVSystemType(b60HZ);
                		}
                		if (timeSetting != null) {
                			mSmartphoneApplication.setTimeSetting(timeSetting);
                			// Integer.valueOf throws NumberFormatException if the camera sends a
                			// non-numeric field.
                			mYear = Integer.valueOf(timeSetting
                            	.getCameraTimeSetting().getYear());
                			// The camera month is 1-based and is stored 0-based, so "3" becomes 2.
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

}
