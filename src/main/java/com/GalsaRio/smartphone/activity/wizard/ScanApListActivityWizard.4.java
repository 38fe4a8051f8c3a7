package com.GalsaRio.smartphone.activity.wizard;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import com.GalsaRio.smartphone.R;
import com.GalsaRio.smartphone.SmartphoneApplication;
import com.Jalvotro.smartphone.Adapter.CameraAdapter;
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
import java.util.Calendar;
import java.util.List;

public class ScanApListActivityWizard extends Activity implements CameraComm.CameraCommEventListener, CameraComm.MessageLoggerListener{

	private CameraService 			mCameraService;

	private LoginResponse 			mLoginResponse;
	private SmartPhoneAsyncTask<Void, Void, Object> 	mAutoLoginCameraTask;
	private Camera 					mCamer;
	private BaseResponse     		mBaseResponse;
	private List<Camera> 			mCameraList;
	private CameraAdapter 			mCameraAdapter;
	private CloudCamera 			mCloudCamera;

	private static boolean 			bH264Path = true;
	private boolean cancelCameraThum;
	private SmartPhoneAsyncTask<Void, Void, Void> mGetCameraIconTask;
	private SmartphoneApplication 	mSmartphoneApplication;
	// Auto login targets
	private boolean 				bGotoCloudPreview = false;
	private boolean 				bGotoCloudNGWizard = false;
	// TV system value set on the camera after login
	private String mPowerFrequencyInMobileLocale = null;
	// Relogin attempt count
	private int reloginCnt = 0;
	
	
	public void callAutoLoginCameraApi(final Camera camera, final String password) {
		mAutoLoginCameraTask = new SmartPhoneAsyncTask<Void, Void, Object>(this, false,false) {

			@Override
			protected Object doInBackground(Void params)
					throws ConnectionException, ResponseException,
					InvalidNetworkException {
				/*
				*	CPU loading control
				*/
				
				if((getAvaiProceNumInfo() < 2) && (getCpuProcessorNumInfo() < 1) && (getCpuBogoMIPSInfo() < 1000 ) ) {
					bH264Path = true;
					mLoginResponse = mCameraService.loginCamera(camera, password, bH264Path);
				}
				else {
					bH264Path = true;
					mLoginResponse = mCameraService.loginCamera(camera, password, bH264Path);
				}
				
				// An empty session is reported as error -10
				if( mLoginResponse.getSession().equals("") ){
					ErrorResponse errorResponse = new ErrorResponse();
					errorResponse.setErrorCode("-10");
					return new ResponseException(errorResponse);
				}
				
				if( mLoginResponse.getResultStatus().equals("OK") ){
					
					camera.setMode(mLoginResponse.getMode());
					if (mLoginResponse.getFwVer() != null && mLoginResponse.getModel() != null){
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
					Log.i("ModaLog", "CameraInfo LoginCamera password >>> " + "******");
					Log.i("ModaLog", "CameraInfo LoginCamera Session >>> " + "******");
					Log.i("ModaLog", "CameraInfo camera.getMode() >>> " + camera.getMode());
					Log.i("ModaLog", "CameraInfo Android Os.SDK_INT>>> " + android.os.Build.VERSION.SDK_INT);
					Log.i("ModaLog", "CameraInfo Android Os.RELEASE>>> " + android.os.Build.VERSION.RELEASE);
					
					mSmartphoneApplication.setCamera(camera);
					mSmartphoneApplication.getCamera().setMac(mSmartphoneApplication.getMAC());
					mSmartphoneApplication.getCamera().setName(mSmartphoneApplication.getCameraName());
					mSmartphoneApplication.setSessionKey(mLoginResponse.getSession());
					mSmartphoneApplication.setCameraPassword(password);
					
					mCamer.setMac(mSmartphoneApplication.getMAC());
					if (mSmartphoneApplication.getCameraName() != null && mSmartphoneApplication.getCameraName().length() > 0 )
						mCamer.setName(mSmartphoneApplication.getCameraName());
					
					//Save camera ID, name and password in SharedPreference for auto login
					SaveCloudCameraToSharedPreference(mSmartphoneApplication.getCameraID(), mCamer.getName(), password);
					
					if(!bGotoCloudPreview){  // not going to cloud preview
						//Set the TV system
						if( mPowerFrequencyInMobileLocale != null ){
							String strXML = "";
							strXML += CecString.makeXmlElement("TVSystem", mPowerFrequencyInMobileLocale);
							Log.i("ModaLog", "After Login, set TV system: " + strXML);
							mBaseResponse = mCameraService.setCameraGeneralSetup(strXML);
							Log.i("ModaLog", "After set TV system");
						}

						//Set camera date and time.
						int mYear;
						int mMonth;
						int mDay;
						int mHour;
						int mMinute;
						final Calendar c = Calendar.getInstance();

						mYear = c.get(Calendar.YEAR);
						mMonth = c.get(Calendar.MONTH);
						mDay = c.get(Calendar.DAY_OF_MONTH);
						mHour = c.get(Calendar.HOUR_OF_DAY);
						mMinute = c.get(Calendar.MINUTE);
						
						String strXML = "<Time>"
	            				+ CecString.makeXmlElement("Year", mYear)
	            				+ CecString.makeXmlElement("Month", mMonth+1)
	            				+ CecString.makeXmlElement("Day", mDay)
	            				+ CecString.makeXmlElement("Hour", mHour)
	            				+ CecString.makeXmlElement("Minute", mMinute) + "</Time>";

						Log.i("dh", "set date time " + strXML);
			
						mBaseResponse = mCameraService.setCameraGeneralSetup(strXML);
						Log.i("dh", "After set date time");
					}
				}
				return mLoginResponse;
			}

			@Override
			protected boolean handleException(Exception ex) {
				if( ex instanceof ResponseException ){
					ResponseException responseException = (ResponseException) ex;
					String errorCode = responseException.getErrorResponse().getErrorCode();
					Log.d("ModaLog", "Debuglog: callAutoLoginCameraApi ResponseException ex:" + ex);
					if( errorCode.equals("-1") ){
						if( !password.equals("") ){
							showPassWordDialog();						
						}else{	
							//get the saved password from shared preference via ID or name
							String sPass = "";
							if ( bGotoCloudPreview){
								sPass = getCloudCameraPasswordFromSharedPreferenceByID(mCloudCamera.getID());								
							} else{
								sPass = getCloudCameraPasswordFromSharedPreferenceByName(camera.getName());	
							}
							//if a saved password is found, auto login again with it
							if (!sPass.equals("")) {
								callAutoLoginCameraApi(camera, sPass);
							}
							else {
								showPassWordDialog();	
							}
						}
						return false;
					}
					//camera occupied by another connection
					else if(errorCode.equals("-9")) {
						
						ItemUtil.showAlert(ScanApListActivityWizard.this,
								getString(R.string.ID_CameraOccupied),
								new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										DoRefreshCloudOrRescanDirect();
										
									}
								});
						return false;
					}
					//camera is recording
					else if (errorCode.equals("-10")) {
						reloginCnt++; 
						if(reloginCnt > 3){
							reloginCnt = 0;
							ItemUtil.showAlert(ScanApListActivityWizard.this,
									getString(R.string.ID_InRecording),
									new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											DoRefreshCloudOrRescanDirect();
											
										}
									});
						}else{
							//-10 needs a relogin
							//delay 1.5 sec before retrying
							try {
								Thread.sleep(1500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							Log.i("ModaLog", "callAutoLoginCameraApi get -10, retry: " + reloginCnt);
							callAutoLoginCameraApi(camera, password);
						}
						return false;
					}
					//camera in emergency state
					else if (errorCode.equals("-15")) {
						ItemUtil.showAlert(ScanApListActivityWizard.this,
								getString(R.string.ID_CameraInEmergency),
								new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										DoRefreshCloudOrRescanDirect();
									}
								});
						return false;
					}
				}else{
					Log.e("ModaLog", "CameraCloudNScanListActivity: callAutoLoginCameraApi ex:" + ex);
					//refresh when relogin fails
					DoRefreshCloudOrRescanDirect();
				}
				return super.handleException(ex);
			}

			@Override
			protected void doOnSuccess(Object result) {
				reloginCnt = 0;
				if( ((LoginResponse) result).getResultStatus().equals("OK") ){
					//clear the saved password for this camera name
					String camID = mSmartphoneApplication.getCameraName();
					mSmartphoneApplication.saveCameraPassword("", camID);
					mCameraService.clearCameraList();
					
					if(bGotoCloudPreview){
						bGotoCloudPreview = false;
						toPreviewATCCloudHandle();
					}else if(bGotoCloudNGWizard){
						bGotoCloudNGWizard = false;
						toGoCloudNGWizardHandle();
					}else{
						// go to Preview 
						toPreviewWizardHandle();
						}
				}else{
					showPassWordDialog();
				}
			}
		};
		mAutoLoginCameraTask.execute();
	}

	public void callGetCameraIconApi() {
		cancelCameraThum = false;
		mGetCameraIconTask = new SmartPhoneAsyncTask<Void, Void, Void>(this,
				false) {

			@Override
			protected Void doInBackground(Void params)
					throws ConnectionException, ResponseException,
					InvalidNetworkException {
				boolean loadCamera = false;
				 while (!cancelCameraThum){
					 for (int i = 0; i < mCameraList.size(); i++) {
						if(mCameraList.get(i).getBitmap() == null){
							Bitmap bitmap = mCameraService.getCameraIcon1(mCameraList.get(i).getIp(), mCameraList.get(i).getPort());
							if(bitmap == null)
								loadCamera = true;
							if(bitmap != null){
								mCameraList.get(i).setBitmap(bitmap);
							}
						}
					}
					 if(!loadCamera){
						 break;
					 }else{
		                   loadCamera = false;
		                   publishProgress();
		               }
	
				}
				return params;
			}
			 @Override
			protected void onPostExecute(Object result) {
				 super.onPostExecute(result);
				 if (result instanceof ConnectionException && ((ConnectionException) result).getStatusCode() == 404) {
					callGetCameraIconApi();
				 }
			 }
            @Override
            protected void onProgressUpdate(Void... values) {
               if(values != null)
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
