package com.GalsaRio.smartphone.activity.cameraList;

import android.app.Activity;
import android.os.Build;
import android.view.View;

import com.GalsaRio.smartphone.R;
import com.GalsaRio.smartphone.SmartphoneApplication;
import com.Jalvotro.smartphone.exception.ResponseException;
import com.Jalvotro.smartphone.pojo.BaseResponse;
import com.Jalvotro.smartphone.pojo.Camera;
import com.Jalvotro.smartphone.pojo.CloudCamera;
import com.Jalvotro.smartphone.pojo.ErrorResponse;
import com.Jalvotro.smartphone.pojo.LoginResponse;
import com.Jalvotro.smartphone.service.CameraService;
import com.Jalvotro.smartphone.util.CecString;
import com.Jalvotro.smartphone.util.ItemUtil;
import com.Jalvotro.smartphone.util.Log;
import com.Jalvotro.smartphone.util.SmartPhoneAsyncTask;
import com.chicony.jalvotro.libraries.CameraComm;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;

/**
 * Camera list screen that logs in to a chosen camera, stores the session and camera details in the
 * application object, and opens either the local or the cloud preview.
 */
public class CameraCloudNScanListActivity extends Activity implements CameraComm.CameraCommEventListener, CameraComm.MessageLoggerListener
{
	private SmartphoneApplication		mSmartphoneApplication;
	private CameraService				mCameraService;
	private LoginResponse				mLoginResponse;
	private SmartPhoneAsyncTask<Void, Void, Object> mAutoLoginCameraTask;
	private static boolean				bH264Path = true;
	private BaseResponse				mBaseResponse;
	private Camera						mCamer;
	private CloudCamera					mCloudCamera;
	private boolean						bGotoCloudPreview = false;
	private String						mPowerFrequencyInMobileLocale = null;
	private int reloginCnt = 0;
	
	// Logs in to the camera in the background, stores the session and camera details,
	// and handles the login error cases by retrying, prompting or refreshing.
	public void callAutoLoginCameraApi(final Camera camera, final String password) {
		
		// Every call, including each retry below, builds and starts a new task and replaces the
		// one held in mAutoLoginCameraTask.
		mAutoLoginCameraTask = new SmartPhoneAsyncTask<Void, Void, Object>(this, false, false) {
			@Override
			protected Object doInBackground(Void parameter) throws ConnectionException, ResponseException, InvalidNetworkException {
				if (getAvaiProceNumInfo() < 2 && getCpuProcessorNumInfo() < 1 && getCpuBogoMIPSInfo() < 1000) {
					bH264Path = true;
					mLoginResponse = mCameraService.loginCamera(camera, password, bH264Path);
				} else {
					bH264Path = true;
					mLoginResponse = mCameraService.loginCamera(camera, password, bH264Path);
				}
					
				// An empty session is reported with error code -10, the same code handled below as
				// the camera recording.
				if(mLoginResponse.getSession().equals(""))
				{
					ErrorResponse errorResponse = new ErrorResponse();
					errorResponse.setErrorCode("-10");
					return new ResponseException(errorResponse);
				}
				else
				{
					if (mLoginResponse.getResultStatus().equals("OK")) {
						camera.setMode(mLoginResponse.getMode());
						// The parent camera fields change only when both firmware version and
						// model come back, so the logs below may show values from an earlier
						// login.
						if(mLoginResponse.getFwVer() != null && mLoginResponse.getModel() != null)
						{
							mSmartphoneApplication.setFwVersion(mLoginResponse.getFwVer());
							mSmartphoneApplication.setModel(mLoginResponse.getModel());
							mSmartphoneApplication.setPn(mLoginResponse.getPn());
							mSmartphoneApplication.setCameraID(mLoginResponse.getCameraID());
							mSmartphoneApplication.setCameraName(mLoginResponse.getCameraName());
							mSmartphoneApplication.setMAC(mLoginResponse.getMAC());
							mSmartphoneApplication.setH264Path(bH264Path);
							mSmartphoneApplication.setParentCamera(camera);
							mSmartphoneApplication.setParentSessionKey(mLoginResponse.getSession());
							mSmartphoneApplication.setParentCameraPassword(password);
						}
						
						Log.i("ModaLog", "CameraInfo FW Ver >>> " + mSmartphoneApplication.getFwVersion());
						Log.i("ModaLog", "CameraInfo Model >>> " + mSmartphoneApplication.getModel());
						Log.i("ModaLog", "CameraInfo Pn >>> " + mSmartphoneApplication.getPn());
						Log.i("ModaLog", "CameraInfo CameraID >>> " + mSmartphoneApplication.getCameraID());
						Log.i("ModaLog", "CameraInfo CameraName >>> " + mSmartphoneApplication.getCameraName());
						Log.i("ModaLog", "CameraInfo MAC >>> " + mSmartphoneApplication.getMAC());
						Log.i("ModaLog", "CameraInfo AvailableProcessors >>> " + getAvaiProceNumInfo());
						Log.i("ModaLog", "CameraInfo processor >>> " + getCpuProcessorNumInfo());
						Log.i("ModaLog", "CameraInfo CpuBogoMIPS >>> " + getCpuBogoMIPSInfo());
						Log.i("ModaLog", "CameraInfo H264Path >>> " + mSmartphoneApplication.getH264Path());
						Log.i("ModaLog", "CameraInfo LoginCamera password >>> " + "***");
						Log.i("ModaLog", "CameraInfo LoginCamera Session >>> " + "***");
						Log.i("ModaLog", "CameraInfo camera.getMode() >>> " + camera.getMode());
						Log.i("ModaLog", "CameraInfo Android Os.SDK_INT>>> " + Build.VERSION.SDK_INT);
						Log.i("ModaLog", "CameraInfo Android Os.RELEASE>>> " + Build.VERSION.RELEASE);

						mSmartphoneApplication.setCamera(camera);
						mSmartphoneApplication.getCamera().setMac(mSmartphoneApplication.getMAC());
						mSmartphoneApplication.getCamera().setName(mSmartphoneApplication.getCameraName());
						mSmartphoneApplication.setSessionKey(mLoginResponse.getSession());
						mSmartphoneApplication.setCameraPassword(password);
						
						// mCamer is updated on its own, and the login name replaces its name only
						// when non-empty; that name is the one saved to preferences.
						mCamer.setMac(mSmartphoneApplication.getMAC());
						if(mSmartphoneApplication.getCameraName()!=null && mSmartphoneApplication.getCameraName().length()>0)
							mCamer.setName(mSmartphoneApplication.getCameraName());
						
						CameraCloudNScanListActivity.this.SaveCloudCameraToSharedPreference( mSmartphoneApplication.getCameraID(), 
								   mCamer.getName(), 
								   password, 
								   String.valueOf(mSmartphoneApplication.getRememberPassSetting()) );
						
						// The cloud preview path skips pushing the TV system and the mobile
						// settings to the camera.
						if (bGotoCloudPreview) {
							Log.i("ModaLog", "bGotoCloudPreview:" + bGotoCloudPreview);
						} else {
							if (mPowerFrequencyInMobileLocale != null) {
								//Send the mobile locale's power frequency to the camera as its TV system
								String xml = "";
								xml += CecString.makeXmlElement("TVSystem", mPowerFrequencyInMobileLocale);
								Log.i("ModaLog", "After Login, set TV system: " + xml);
								mBaseResponse = mCameraService.setCameraGeneralSetup(xml);
								Log.i("ModaLog", "After set TV system");
							}
							
							setMobileSettingToCamera();
						}
					} 
				}
				return mLoginResponse;
			}
			@Override
			protected boolean handleException(Exception e) {
				if (e instanceof ResponseException) {
					ResponseException responseException = (ResponseException) e;
		    		
					String errorCode = responseException.getErrorResponse().getErrorCode();
					Log.d("ModaLog", "Debuglog: callAutoLoginCameraApi ResponseException ex:" + e);
					if (errorCode.equals("-1")) {
						// An empty password means no password was given, so one saved retry is
						// made: by cloud ID for cloud preview, else by camera name. If the saved
						// password also fails, the password is no longer empty and the dialog
						// opens, so this never loops.
						if (password.equals("")) {
							/* Read saved password from preferences for retry */
							String strSavedPwd = "";
							if (bGotoCloudPreview) 	strSavedPwd = getCloudCameraPasswordFromSharedPreferenceByID(mCloudCamera.getID());
							else 					strSavedPwd = getCloudCameraPasswordFromSharedPreferenceByName(camera.getName());
				    		if (!strSavedPwd.equals("")) {
				    			callAutoLoginCameraApi(camera, strSavedPwd);
				    		} else
				    			showPassWordDialog();
						} else {
							showPassWordDialog();
						}
						// Handled codes return false; any other code, and any other exception,
						// falls through to super.handleException.
						return false;
					}
					else if (errorCode.equals("-9")) {			
						ItemUtil.showAlert(CameraCloudNScanListActivity.this, getString(R.string.ID_CameraOccupied), new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								DoRefreshCloudOrRescanDirect();
							}
						});
						return false;
					}
					else if (errorCode.equals("-10")) { //Getting in recording
						boolean tryLogin = true;
						// reloginCnt counts -10 replies in a row: counts 1 to 3 retry, the 4th
						// shows the alert and resets to 0. Success also resets it.
						reloginCnt++;
						if (reloginCnt > 3) {
							tryLogin = false;
							reloginCnt = 0;
							ItemUtil.showAlert(CameraCloudNScanListActivity.this, getString(R.string.ID_InRecording), new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									DoRefreshCloudOrRescanDirect();
								}
							});
							
						} 
						
						if (tryLogin) {
							try {
								// Waits 1500 ms before each retry, so three retries add about 4.5
								// s.
								Thread.sleep(1500);
							} catch (InterruptedException e1) {
								e1.printStackTrace();
							}
							
							Log.i("ModaLog", "callAutoLoginCameraApi get -10, retry: " + reloginCnt);
							callAutoLoginCameraApi(camera, password);
						}
						return false;
					}
					else if (errorCode.equals("-15")) {
						ItemUtil.showAlert(CameraCloudNScanListActivity.this, getString(R.string.ID_CameraInEmergency), new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								DoRefreshCloudOrRescanDirect();
							}
						});
						return false;
					}
				} else {
					Log.e("ModaLog", "CameraCloudNScanListActivity: callAutoLoginCameraApi ex:" + e);
					// Non-response errors refresh the list and are still passed to the base
					// handler.
					DoRefreshCloudOrRescanDirect();
				}
				return super.handleException(e);
			}
			@Override
			protected void doOnSuccess(Object result) {
				reloginCnt = 0;
				LoginResponse loginResponse = (LoginResponse) result;
				if (loginResponse.getResultStatus().equals("OK")) {
					String CameraNmae = mSmartphoneApplication.getCameraName();
					// Stores an empty password under the logged-in camera name.
					mSmartphoneApplication.saveCameraPassword("", CameraNmae);
					mCameraService.clearCameraList();

					if (bGotoCloudPreview) {
						// Cleared before leaving so the next login takes the local preview path
						// unless set again.
						bGotoCloudPreview = false;
						toPreviewATCCloudHandle();
					} else {
						toPreviewHandle();
					}
				}else {
					showPassWordDialog();
				}
			}
		};
		mAutoLoginCameraTask.execute();
	}
}
