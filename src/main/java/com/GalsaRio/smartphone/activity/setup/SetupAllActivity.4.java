package com.GalsaRio.smartphone.activity.setup;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import com.GalsaRio.smartphone.R;
import com.GalsaRio.smartphone.SmartphoneApplication;
import com.GalsaRio.smartphone.activity.SmartphoneActivity;
import com.GalsaRio.smartphone.activity.cameraList.CameraCloudNScanListActivity;
import com.Jalvotro.smartphone.Constants;
import com.Jalvotro.smartphone.Constants.RemoteControlAction;
import com.Jalvotro.smartphone.exception.ResponseException;
import com.Jalvotro.smartphone.pojo.BaseResponse;
import com.Jalvotro.smartphone.pojo.Camera;
import com.Jalvotro.smartphone.service.CameraService;
import com.Jalvotro.smartphone.util.Log;
import com.Jalvotro.smartphone.util.SmartPhoneAsyncTask;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;
import java.util.List;

/**
 * Setup screen that hosts the time and date pickers and can disconnect every camera in
 * mCameraList, either to leave the app or to rescan.
 */
public class SetupAllActivity extends SmartphoneActivity {

	private Dialog dialog;

    private List<Camera> mCameraList;
    private SmartPhoneAsyncTask<Void, Void, BaseResponse> mDismissCamera;
    private BaseResponse mBaseResponse;
    private RemoteControlAction mAction ;
    
    private boolean bSaving_Cloud;
    
    private DatePickerDialog.OnDateSetListener mDateSetListener;
    private TimePickerDialog.OnTimeSetListener mTimeSetListener;
	private int mYear, mMonth, mDay, mHour, mMinute;
	
    private SmartphoneApplication mSmartphoneApplication;
    private CameraService mCameraService;
    
    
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
	 * The activity keeps the dialog it created for each id and calls onCreateDialog only once per
	 * id. The picker is therefore reset here to the current field values each time it is shown.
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
		// Not cancelable, so the alert closes only through the OK button.
		builder.setCancelable(false);
		builder.show();
	}
	
	
    // Dismisses the cameras one at a time, then logs out and leaves the app for the home screen
    private void dismissAllCameras() {
        // Each call builds a new task that handles one camera, and the next call comes from its
        // callbacks. Cameras are therefore dismissed strictly one after another, and
        // mDismissCamera holds only the latest task.
        mDismissCamera = new SmartPhoneAsyncTask<Void, Void, BaseResponse>(SetupAllActivity.this, true) {

            @Override
            protected BaseResponse doInBackground(Void params) throws ConnectionException, ResponseException, InvalidNetworkException {
				// While two or more cameras remain, the last one is restarted rather than logged
				// out. LOGOUT is used only for the final camera.
				if (mCameraList.size() >= 2) {
					mAction = RemoteControlAction.DIRECT_RESTART;
					// Index size()-1 is used both for mCameraList and for the application's 4in1
					// camera and session slots, so the two must stay aligned by position. With
					// three cameras, slots 2 and 1 get DIRECT_RESTART, then slot 0, the last one,
					// gets LOGOUT.
					String ip = mSmartphoneApplication.getCamera4in1(mCameraList.size() - 1).getIp();
					String port = mSmartphoneApplication.getCamera4in1(mCameraList.size() - 1).getPort();
					String session_id = mSmartphoneApplication.getSessionKey4in1(mCameraList.size() - 1);
					// The camera is removed before the request is sent, so the list still shrinks
					// when dismissCamera4in1 throws. That is what lets the recursive calls in
					// handleException come to an end.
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
				// A null result means doInBackground found the list already empty. The teardown
				// then runs at once without sending any request.
				if (result == null) {
                    mSmartphoneApplication.logout();
                    mCameraService.resetHttpCount();
                	SharedPreferences preference = getSharedPreferences("SETTING_INFO", MODE_PRIVATE);
                	// commit() writes synchronously, so the flag is stored before System.exit(0)
                	// below ends the process.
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
                    // Nothing after this line runs. The home intent above is sent first, so the
                    // launcher is in front as the process ends.
                    System.exit(0);
				}
                else if (result.getResultStatus().equals("OK")) {
					// mAction was set by the doInBackground that produced this result. The next
					// task is started only from these callbacks, so no other task changes the
					// field while it is read here.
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
                // A failure for one camera still moves on to the next, since that camera was
                // already taken off the list. Only an action not listed here is handed to the
                // superclass.
                boolean retry = false;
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
                // A null result, which comes from a list that was empty when the task started, or
                // a status other than "OK" leads to no RestartScanPolling call.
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
							// No size check is needed: LOGOUT is chosen only when one camera was
							// left, so the list is now empty.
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
                // As in dismissAllCameras, a failure on one camera continues with the remaining
                // ones, and polling restarts after the last.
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

	
}
