package com.GalsaRio.smartphone.activity.cameraList;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.View;

import com.GalsaRio.smartphone.R;
import com.GalsaRio.smartphone.SmartphoneApplication;
import com.Jalvotro.smartphone.Adapter.CameraAdapter;
import com.Jalvotro.smartphone.exception.ResponseException;
import com.Jalvotro.smartphone.pojo.BaseResponse;
import com.Jalvotro.smartphone.pojo.Camera;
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
import java.util.Calendar;
import java.util.List;

/**
 * Camera list screen. Logs into a chosen camera and loads camera icons in the background.
 */
public class CameraCloudNScanListActivity extends Activity implements CameraComm.CameraCommEventListener, CameraComm.MessageLoggerListener {
	private boolean bGotoCloudPreview = false;
	private String mPowerFrequencyInMobileLocale	= null;

	private SmartphoneApplication mSmartphoneApplication;

	private BaseResponse mBaseResponse;

	private CameraAdapter mCameraAdapter;
	private List<Camera> mCameraList;

	private Camera mCamer;

	/* Camera service */
	private CameraService mCameraService;
	private LoginResponse mLoginResponse;

	//use H264 path
	private static boolean bH264Path = true;

	public static String Global_password = "";

	private Dialog dialog;

	private SmartPhoneAsyncTask<Void, Void, Object> mAutoLoginCameraTask;
	private SmartPhoneAsyncTask<Void, Void, Void> mGetCameraIconTask;
	private boolean cancelCameraThum;

	private int reloginCnt = 0; //retries after error -10
	
	/**
	 * Logs into the camera in the background with the given password. On success it stores the
	 * session and camera details in the application and syncs time and TV system settings.
	 */
	public void call4NoPassAutoLoginCameraApi(final Camera camera, final String password) {
		mAutoLoginCameraTask = (SmartPhoneAsyncTask<Void, Void, Object>) new SmartPhoneAsyncTask<Void, Void, Object>(this, false, false) {
			@Override
			protected Object doInBackground(Void params) throws ConnectionException, ResponseException, InvalidNetworkException {
				com.Jalvotro.smartphone.util.Log.d("ModaLog", "CameraCloudNScanListActivity call4NoPassAutoLoginCameraApi camera:"+camera);
				{
					if ((getAvaiProceNumInfo() < 2) && (getCpuProcessorNumInfo() < 1) && (getCpuBogoMIPSInfo() < 1000))
						bH264Path = true;		//true->H264 path
					else
						bH264Path = true;		//true->H264 path
					mLoginResponse = mCameraService.loginCamera(camera, password, bH264Path);
				}
				// An empty session key is reported as error -10. The exception is returned as the
				// task result, not thrown.
				if ((mLoginResponse.getSession()).equals(""))
				{
					// No session: hand back error -10 as the result
					ErrorResponse errorResponse = new ErrorResponse();
					errorResponse.setErrorCode("-10");
					return new ResponseException(errorResponse);
				}
				else if ((mLoginResponse.getResultStatus()).equals("OK"))
				{
					{
						camera.setMode(mLoginResponse.getMode());
					}
					//Display Camera Information
					if ((mLoginResponse.getFwVer() != null) && (mLoginResponse.getModel() != null))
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
						mSmartphoneApplication.setParentCameraPassword(Global_password);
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
					Log.i("ModaLog", "CameraInfo LoginCamera Session >>> " + mLoginResponse.getSession());
					Log.i("ModaLog", "CameraInfo camera.getMode() >>> " + camera.getMode());
					Log.i("ModaLog", "CameraInfo Android Os.SDK_INT>>> " + android.os.Build.VERSION.SDK_INT);
					Log.i("ModaLog", "CameraInfo Android Os.RELEASE>>> " + android.os.Build.VERSION.RELEASE);
					// The camera's MAC and name are taken from the application fields just set, so
					// they match this login only when the block above ran.
					mSmartphoneApplication.setCamera(camera);
					mSmartphoneApplication.getCamera().setMac(mSmartphoneApplication.getMAC());
					mSmartphoneApplication.getCamera().setName(mSmartphoneApplication.getCameraName());

					mSmartphoneApplication.setSessionKey(mLoginResponse.getSession());
					//Set camera MAC and name
					mCamer.setMac(mSmartphoneApplication.getMAC());
					// The name is only overwritten when the camera reported a non-empty one, but
					// the MAC is always copied.
					if ((mSmartphoneApplication.getCameraName() != null) && (mSmartphoneApplication.getCameraName().length() > 0))
						mCamer.setName(mSmartphoneApplication.getCameraName());

					// The TV system and the camera clock are only pushed when not going to the
					// cloud preview.
					if (bGotoCloudPreview == false)
					{
						// The TV system is only sent when the mobile locale gave a power
						// frequency.
						if (mPowerFrequencyInMobileLocale != null)
						{
							String strReqOption = "";
							strReqOption = strReqOption + com.Jalvotro.smartphone.util.CecString.makeXmlElement("TVSystem", mPowerFrequencyInMobileLocale);
							Log.i("ModaLog", "After Login, set TV system: " + strReqOption);
							mBaseResponse = mCameraService.setCameraGeneralSetup(strReqOption);
							Log.i("ModaLog", "After set TV system");
						}
						String strSetDateTime = "";
						Calendar c;
						int mYear;
						int mMonth;
						int mDay;
						int mHour;
						int mMinute;
						c = Calendar.getInstance();
						mYear = c.get(Calendar.YEAR);
						mMonth = c.get(Calendar.MONTH);
						mDay = c.get(Calendar.DAY_OF_MONTH);
						mHour = c.get(Calendar.HOUR_OF_DAY);
						mMinute = c.get(Calendar.MINUTE);
						{
							strSetDateTime = "<Time>" + com.Jalvotro.smartphone.util.CecString.makeXmlElement("Year", mYear);
							// Calendar.MONTH is zero-based, so March (2) is sent as 3.
							strSetDateTime += com.Jalvotro.smartphone.util.CecString.makeXmlElement("Month", mMonth+1);
							strSetDateTime += com.Jalvotro.smartphone.util.CecString.makeXmlElement("Day", mDay);
							strSetDateTime += com.Jalvotro.smartphone.util.CecString.makeXmlElement("Hour", mHour);
							strSetDateTime += com.Jalvotro.smartphone.util.CecString.makeXmlElement("Minute", mMinute);
							strSetDateTime += "</Time>";
							Log.i("dh", "set date time " + strSetDateTime);
							mBaseResponse = mCameraService.setCameraGeneralSetup(strSetDateTime);
							Log.i("dh", "After set date time");
						}
					}
					
					
				}
				return mLoginResponse;
			}

			@Override
			protected boolean handleException(Exception ex) {
				boolean retb = false;
				com.Jalvotro.smartphone.util.Log.e("ModaLog", "CameraCloudNScanListActivity call4NoPassAutoLoginCameraApi ex:" + ex);
				if (ex instanceof ResponseException)
				{
					String errorCode = ((ResponseException) ex).getErrorResponse().getErrorCode();
					com.Jalvotro.smartphone.util.Log.d("ModaLog","CameraCloudNScanListActivity call4NoPassAutoLoginCameraApi ResponseException ex:"+ex);
					if (errorCode.equals("-1"))
					{
						//Cannot Connect Camera
						ItemUtil.showAlert(CameraCloudNScanListActivity.this, getString(R.string.ID_CannotConnectCamera), new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
								// Only direct mode restores the phone's original access point
								// before leaving.
								if (mSmartphoneApplication.getCurrentMode().equals("DIRECT"))
								{
									exitConnectOrigAP();
								}
								mSmartphoneApplication.stopBackgroundService();
								//Display home screen
								Intent startMain = new Intent(Intent.ACTION_MAIN);
								startMain.addCategory(Intent.CATEGORY_HOME);
								startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(startMain);
								//Kill this task by system exit
								System.exit(0);
							}
						});
					}
					else if (errorCode.equals("-9"))
					{
						ItemUtil.showAlert(CameraCloudNScanListActivity.this, getString(R.string.ID_CameraOccupied), new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								DoRefreshCloudOrRescanDirect();
							}
						});
					}
					else if (errorCode.equals("-10"))
					{
						// reloginCnt counts consecutive -10 results and is reset in doOnSuccess.
						// Counts 1 to 3 each wait and retry, so the fourth -10 in a row shows the
						// recording alert and resets the count.
						reloginCnt++;
						if (reloginCnt > 3)
						{
							reloginCnt = 0;
							ItemUtil.showAlert(CameraCloudNScanListActivity.this, getString(R.string.ID_InRecording), new View.OnClickListener() {	
								@Override
								public void onClick(View v) {
									DoRefreshCloudOrRescanDirect();
								}
							});
						} else
						{
							try 
							{
								// Waits 1.5 seconds before each retry, giving the camera time
								// before the next login attempt.
								Thread.sleep(1500);
							} catch (InterruptedException e) 
							{
								e.printStackTrace();
							}
							Log.i("ModaLog", "callAutoLoginCameraApi get -10, retry: " + reloginCnt);
							callAutoLoginCameraApi(camera, password);
						}
					}
					else if (errorCode.equals("-15"))
					{
						ItemUtil.showAlert(CameraCloudNScanListActivity.this, getString(R.string.ID_CameraInEmergency), new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								DoRefreshCloudOrRescanDirect();
							}
						});
					}
					else
						retb = super.handleException(ex);
				}
				else
				{
					com.Jalvotro.smartphone.util.Log.e("ModaLog", "CameraCloudNScanListActivity: call4NoPassAutoLoginCameraApi ex:"+ex);
					// Other exceptions refresh the camera list and then get the default handling
					// as well.
					DoRefreshCloudOrRescanDirect();
					retb = super.handleException(ex);
				}
				return retb;
			}

			@Override
			protected void doOnSuccess(Object result) {
				reloginCnt = 0;
				{
					com.Jalvotro.smartphone.util.Log.d("ModaLog","CameraCloudNScanListActivity call4NoPassAutoLoginCameraApi doOnSuccess result:"+result);
				}
				// A status other than OK opens the password dialog so the user can enter one.
				if (((LoginResponse) result).getResultStatus().equals("OK"))
				{
					String ssidname;
					{
						ssidname = mSmartphoneApplication.getCameraName();
					}
					// The password is stored under the camera name set during login.
					mSmartphoneApplication.saveCameraPassword(Global_password, ssidname);
					goSetAndSaveCameraPassword(mCamer, dialog, Global_password);
				}
				else
				{
					//Show Password Window for Input
					showPassWordDialog();
				}
			}
		};

		mAutoLoginCameraTask.execute();
	}

	/**
	 * Fetches an icon for each listed camera that has none yet, repeating until all are loaded or
	 * the task is cancelled.
	 */
	public void callGetCameraIconApi()
	{
		// Cleared before starting, so an earlier cancellation does not stop this new run.
		cancelCameraThum = false;

		mGetCameraIconTask = (SmartPhoneAsyncTask<Void, Void, Void>) new SmartPhoneAsyncTask<Void, Void, Void>(this, false) {
			@Override
			protected Void doInBackground(Void params) throws ConnectionException, ResponseException, InvalidNetworkException {
				String ip;

				boolean loadCamera = false;
				// Retry until every camera has an icon or loading is cancelled
				while(!cancelCameraThum)
				{
					for (int i = 0; i < mCameraList.size(); i++) {
						if(mCameraList.get(i).getBitmap() ==null)
						{
							ip = mCameraList.get(i).getIp();
							Bitmap bitmap = mCameraService.getCameraIcon1(ip, mCameraList.get(i).getPort());
							if(bitmap == null)
							{
								loadCamera = true;
							}
							if(bitmap!=null)						
								mCameraList.get(i).setBitmap(bitmap);
						}
					}
					if(!loadCamera){
						break;
					}else
					{
						loadCamera = false;
						// Shows the icons loaded so far before the next pass retries the missing
						// ones.
						publishProgress();
					}
				}
				return null;
			}
			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				// A 404 ConnectionException result restarts the whole icon task.
				if(result instanceof ConnectionException)						
					if(((ConnectionException) result).getStatusCode() == 404)
					{
						callGetCameraIconApi();
					}
			}
			@Override
			protected void onProgressUpdate(Void... values) {
				if(values!=null)
					mCameraAdapter.notifyDataSetChanged();
				super.onProgressUpdate(values);
			}
			@Override
			protected void doOnSuccess(Void result) {
				mCameraAdapter.notifyDataSetChanged();

			}
		};

		mGetCameraIconTask.execute();
	}
	
}
