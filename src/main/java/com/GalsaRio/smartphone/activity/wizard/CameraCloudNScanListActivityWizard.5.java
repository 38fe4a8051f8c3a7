package com.GalsaRio.smartphone.activity.wizard;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.view.View;
import android.widget.Toast;

import com.GalsaRio.smartphone.R;
import com.GalsaRio.smartphone.SmartphoneApplication;
import com.Jalvotro.smartphone.exception.ResponseException;
import com.Jalvotro.smartphone.pojo.BaseResponse;
import com.Jalvotro.smartphone.pojo.Camera;
import com.Jalvotro.smartphone.pojo.ErrorResponse;
import com.Jalvotro.smartphone.pojo.GoCloudInfo;
import com.Jalvotro.smartphone.pojo.LoginResponse;
import com.Jalvotro.smartphone.service.CameraService;
import com.Jalvotro.smartphone.util.CecString;
import com.Jalvotro.smartphone.util.ItemUtil;
import com.Jalvotro.smartphone.util.Log;
import com.Jalvotro.smartphone.util.MyToast;
import com.Jalvotro.smartphone.util.SmartPhoneAsyncTask;
import com.chicony.jalvotro.libraries.CameraComm;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;

/**
 * Wizard screen that lists cloud and scanned cameras and logs in to the chosen one.
 */
public class CameraCloudNScanListActivityWizard extends Activity implements CameraComm.CameraCommEventListener, CameraComm.MessageLoggerListener{
/*============================== Class Data Members ===============================*/
	private CameraService mCameraService;
	private SmartphoneApplication mSmartphoneApplication;
	private Camera mCamer;
	private LoginResponse mLoginResponse;
	private BaseResponse mBaseResponse;
	private GoCloudInfo goCloudStatusInfo;

	private SmartPhoneAsyncTask<Void, Void, Object> mLoginCameraTask;
	private String cloudErrorCode = "0";
	private boolean bGotoCloudPreview = false;
	private boolean bGotoCloudNGWizard = false;

	private String mPowerFrequencyInMobileLocale = null;
	/**
	 * Static, so the value is shared by all instances of this activity.
	 */
	private static boolean bH264Path = true;

	/**
	 * Logs in to the camera in the background, then stores the session and camera details and
	 * routes to preview, cloud preview or the cloud NG wizard.
	 */
	public void callLoginCameraApi(final Camera camera, final Dialog dialog,
			final String password) {
		mLoginCameraTask = new SmartPhoneAsyncTask<Void, Void, Object>(
				this, false, false) {
			@Override
			protected Object doInBackground(Void... params) throws ConnectionException,
					ResponseException, InvalidNetworkException {

				if(getAvaiProceNumInfo() < 2  && getCpuProcessorNumInfo() < 1 && getCpuBogoMIPSInfo() < 1000)
					 bH264Path = true;
				else
					 bH264Path = true;
				mLoginResponse = mCameraService.loginCamera(camera, password, bH264Path);
				
				// An empty session counts as a failed login: error code "-10" is handed back as
				// the result rather than thrown.
				if (mLoginResponse.getSession().equals("")){ //Error
					ErrorResponse response = new ErrorResponse();
					response.setErrorCode("-10");
					return new ResponseException(response);
				}
				
				if (mLoginResponse.getResultStatus().equals("OK")) {
					camera.setMode(mLoginResponse.getMode());
					// The application fields are overwritten only when both firmware version and
					// model are present; otherwise the values from an earlier login stay and are
					// what gets logged and copied below.
					if (mLoginResponse.getFwVer() != null && mLoginResponse.getModel() != null) {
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
					Log.i("ModaLog", "CameraInfo FW Ver >>> "+ mSmartphoneApplication.getFwVersion());
					Log.i("ModaLog", "CameraInfo Model >>> "+ mSmartphoneApplication.getModel());
					Log.i("ModaLog", "CameraInfo Pn >>> "+ mSmartphoneApplication.getPn());
					Log.i("ModaLog", "CameraInfo CameraID >>> "+ mSmartphoneApplication.getCameraID());
					Log.i("ModaLog", "CameraInfo CameraName >>> "+ mSmartphoneApplication.getCameraName());
					Log.i("ModaLog", "CameraInfo MAC >>> "+ mSmartphoneApplication.getMAC());
					Log.i("ModaLog", "CameraInfo AvailableProcessors >>> " + getAvaiProceNumInfo());
					Log.i("ModaLog", "CameraInfo processornum >>> " + getCpuProcessorNumInfo());
					Log.i("ModaLog", "CameraInfo CpuBogoMIPS >>> " + getCpuBogoMIPSInfo());
					Log.i("ModaLog", "CameraInfo H264Path >>> " + mSmartphoneApplication.getH264Path());
					Log.i("ModaLog", "CameraInfo camera.getMode() >>> " + camera.getMode());
					Log.i("ModaLog", "CameraInfo Android Os.SDK_INT>>> "+ 
						Build.VERSION.SDK_INT);
					Log.i("ModaLog", "CameraInfo Android Os.RELEASE>>> "+
						Build.VERSION.RELEASE);
					mSmartphoneApplication.setCamera(camera);
					mSmartphoneApplication.getCamera().setMac(mSmartphoneApplication.getMAC());
					mSmartphoneApplication.getCamera().setName(mSmartphoneApplication.getCameraName());
					mSmartphoneApplication.setSessionKey(mLoginResponse.getSession()); 
					mSmartphoneApplication.setCameraPassword(password);

					mCamer.setMac(mSmartphoneApplication.getMAC());
					// Only a non-empty name from the camera replaces the stored name, so a blank
					// reply keeps the saved name.
					if(mSmartphoneApplication.getCameraName() !=null && mSmartphoneApplication.getCameraName().length()>0)
						mCamer.setName(mSmartphoneApplication.getCameraName());
					// Write mCamer back into the saved camera list.
					SaveCloudCameraToSharedPreference(mSmartphoneApplication.getCameraID(), mCamer.getName(), password, String.valueOf(mSmartphoneApplication.getRememberPassSetting()));

					// The TV system is pushed only on the wizard path, and only when a power
					// frequency was derived from the locale.
					if (!bGotoCloudPreview) {
						// Set the TV system from the power frequency of the mobile locale.
						if (mPowerFrequencyInMobileLocale != null) {
							String strXML = CecString.makeXmlElement("TVSystem", mPowerFrequencyInMobileLocale);
							Log.i("ModaLog", "After Login, set TV system: " + strXML);
							mBaseResponse = mCameraService.setCameraGeneralSetup(strXML);
						}
					}
					// Every branch stores the status string unchanged, so cloudErrorCode ends up
					// equal to it; when the info is null, cloudErrorCode keeps its previous value,
					// initially "0".
					goCloudStatusInfo = mCameraService.getGoCloudInfo();
					if (goCloudStatusInfo != null) {
						if (goCloudStatusInfo.getGoCloudStatus().equals(
								"-1"))
							cloudErrorCode = "-1";
						else if (goCloudStatusInfo.getGoCloudStatus()
								.equals("-2"))
							cloudErrorCode = "-2";
						else if (goCloudStatusInfo.getGoCloudStatus()
								.equals("-3"))
							cloudErrorCode = "-3";
						else if (goCloudStatusInfo.getGoCloudStatus()
								.equals("-4"))
							cloudErrorCode = "-4";
						else if (goCloudStatusInfo.getGoCloudStatus()
								.equals("-5"))
							cloudErrorCode = "-5";
						else 
							cloudErrorCode =  goCloudStatusInfo.getGoCloudStatus();
					}
					Log.i("ModaLog", "CameraCloudNScanListActivityWizard callLoginCameraApi goCloudStatusInfo:" + goCloudStatusInfo);
				}
				return mLoginResponse;
			}

			@Override
			protected boolean handleException(Exception ex) {
				// For a response error the login dialog is always closed, but only code "-1"
				// prompts again for the password; other codes end quietly.
				if (ex instanceof ResponseException) {
					dialog.cancel();
					ResponseException exception = (ResponseException) ex;
					if (exception.getErrorResponse().getErrorCode()
							.equals("-1")) { // Incorrect Password
						ItemUtil.showAlert(CameraCloudNScanListActivityWizard.this,
								getString(R.string.ID_IncorrectPassword),
								new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										showPassWordDialog();
									}
								});
					} 
					return false;
				} else {
					Log.e("ModaLog", "CameraCloudNScanListActivity: callLoginCameraApi ex:" + ex);
					DoRefreshCloudOrRescanDirect();
					return super.handleException(ex);
				}
			}

			@Override
			protected void doOnSuccess(Object result) {
				if (((LoginResponse) result).getResultStatus().equals("OK")) {
					Log.d("ModaLog", "CameraCloudNScanListActivityWizard callLoginCameraApi bGotoCloudPreview:" + bGotoCloudPreview + ",bGotoCloudNGWizard:"+ bGotoCloudNGWizard);
					dialog.cancel(); //Cancel camera login dialog.
			
					final String cameraName = mSmartphoneApplication.getCameraName();
					final String strCloudActualPass = mSmartphoneApplication.getCameraPassword(cameraName);
					// The password is written back only when it differs from the one already
					// stored for this camera name.
					if (!strCloudActualPass.equals(password))
						mSmartphoneApplication.saveCameraPassword(password, cameraName);
					mCameraService.clearCameraList();
					// Cloud preview takes priority over the NG wizard, and each flag is cleared
					// before navigating, so each routing request is used once.
					if (bGotoCloudPreview) {
						bGotoCloudPreview = false;
						toPreviewATCCloudHandle();
					} 
					else if (bGotoCloudNGWizard == true) {
						bGotoCloudNGWizard = false;
						go2CloudNGWizardUI(cloudErrorCode);
					}
					else 
						toPreviewWizardHandle();
				} else {
					MyToast.makeText(
							CameraCloudNScanListActivityWizard.this,
							getString(R.string.ID_ConnectCameraFail),
							Toast.LENGTH_SHORT).show();
					DoRefreshCloudOrRescanDirect();
				}
			}
			@Override
			protected void onPostExecute(Object result) {
            	super.onPostExecute(result);
            	// Network failures that arrive as the result rather than being thrown also trigger
            	// a rescan.
            	if (result instanceof InvalidNetworkException || result instanceof ConnectionException) {
            		DoRefreshCloudOrRescanDirect();
            	}
			}
		};
		mLoginCameraTask.execute();
	}

}
