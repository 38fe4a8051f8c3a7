package com.GalsaRio.smartphone.activity.wizard;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.View;

import com.GalsaRio.smartphone.R;
import com.GalsaRio.smartphone.SmartphoneApplication;
import com.Jalvotro.smartphone.Adapter.CameraAdapter;
import com.Jalvotro.smartphone.exception.ResponseException;
import com.Jalvotro.smartphone.pojo.BaseResponse;
import com.Jalvotro.smartphone.pojo.Camera;
import com.Jalvotro.smartphone.pojo.CloudCamera;
import com.Jalvotro.smartphone.pojo.ErrorResponse;
import com.Jalvotro.smartphone.pojo.GoCloudInfo;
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

public class CameraCloudNScanListActivityWizard extends Activity
	implements CameraComm.CameraCommEventListener, CameraComm.MessageLoggerListener {

	private String cloudErrorCode = "0";

	private boolean bGotoCloudPreview = false;
	private boolean bGotoCloudNGWizard = false;

	private static boolean bH264Path = true;
	private boolean cancelCameraThum;
	private GoCloudInfo goCloudStatusInfo;
	private CameraAdapter mCameraAdapter;
	private List<Camera> mCameraList;
	private CameraService mCameraService;
	private SmartphoneApplication mSmartphoneApplication;

	public void callGetCameraIconApi() {
		cancelCameraThum = false;
		mGetCameraIconTask = new SmartPhoneAsyncTask<Void, Void, Void>(this, false) {

			@Override
			protected Void doInBackground(Void parame)
					throws ConnectionException, ResponseException,
					InvalidNetworkException {

				while (!cancelCameraThum) {
					boolean allSnap = false;

					for (int i = 0; i < mCameraList.size(); i++) {
						if (mCameraList.get(i).getBitmap() == null) {
							Bitmap snap = mCameraService
									.getCameraIcon1(mCameraList.get(i).getIp(),mCameraList.get(i).getPort());
							if (snap == null) {
								allSnap = true;
							}
							if (snap != null) {
								mCameraList.get(i).setBitmap(snap);
							}
						}
					}

					if (!allSnap) {
						return parame;
					}
					allSnap = false;
					publishProgress();
				}

				return parame;
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				if (result instanceof ConnectionException) {
					if (((ConnectionException) result).getStatusCode() == 404) {
						callGetCameraIconApi();
					}
				}
			}

			@Override
			protected void onProgressUpdate(Void... values) {
				if (values != null) {
					mCameraAdapter.notifyDataSetChanged();
				}
				super.onProgressUpdate(values);
			}

			@Override
			protected void doOnSuccess(Void result) {
				mCameraAdapter.notifyDataSetChanged();
			}
		};

		mGetCameraIconTask.execute();
	}

	private Camera mCamer;
	private LoginResponse mLoginResponse;
	private BaseResponse mBaseResponse;

	private String mPowerFrequencyInMobileLocale = null;

	public void callAutoLoginCameraApi(final Camera camera, final String password) {

		mAutoLoginCameraTask = new SmartPhoneAsyncTask<Void, Void, Object>(
				this, false, false) {

			@Override
			protected Object doInBackground(Void params)
					throws ConnectionException, ResponseException,
					InvalidNetworkException {

				if((getAvaiProceNumInfo() < 2) && (getCpuProcessorNumInfo() < 1) && (getCpuBogoMIPSInfo() < 1000)){
					bH264Path = true;
					mLoginResponse = mCameraService.loginCamera(camera, password, bH264Path);
				}else{
					bH264Path = true;
					mLoginResponse = mCameraService.loginCamera(camera, password, bH264Path);
				}

				// an empty session is returned as error -10 instead of the login response
				if (mLoginResponse.getSession().equals("")) {
					ErrorResponse err = new ErrorResponse();
					err.setErrorCode("-10");
					return new ResponseException(err);
				}

				if (mLoginResponse.getResultStatus().equals("OK")) {
					camera.setMode(mLoginResponse.getMode());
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
					Log.i("ModaLog", "CameraInfo LoginCamera password >>> ******");
					Log.i("ModaLog", "CameraInfo LoginCamera Session >>> " + mLoginResponse.getSession());
					Log.i("ModaLog", "CameraInfo camera.getMode() >>> " + camera.getMode());
					Log.i("ModaLog", "CameraInfo Android Os.SDK_INT>>> " + Build.VERSION.SDK_INT);
					Log.i("ModaLog", "CameraInfo Android Os.RELEASE>>> " + Build.VERSION.RELEASE);
					mSmartphoneApplication.setCamera(camera);
					mSmartphoneApplication.getCamera().setMac(mSmartphoneApplication.getMAC());
					mSmartphoneApplication.getCamera().setName(mSmartphoneApplication.getCameraName());
					mSmartphoneApplication.setSessionKey(mLoginResponse.getSession());
					mSmartphoneApplication.setCameraPassword(password);
					mCamer.setMac(mSmartphoneApplication.getMAC());
					if (mSmartphoneApplication.getCameraName()!=null && mSmartphoneApplication.getCameraName().length()>0)
					mCamer.setName(mSmartphoneApplication.getCameraName());

					SaveCloudCameraToSharedPreference(
							mSmartphoneApplication.getCameraID(),
							mCamer.getName(), password,
							String.valueOf(mSmartphoneApplication.getRememberPassSetting()));

					if (!bGotoCloudPreview) {
						//set mobileLocale result to setting
						if (mPowerFrequencyInMobileLocale != null) {
							String TVSystem = "";
							TVSystem += CecString.makeXmlElement("TVSystem", mPowerFrequencyInMobileLocale);
							Log.i("ModaLog", "After Login, set TV system: " + TVSystem);
							mBaseResponse = mCameraService.setCameraGeneralSetup(TVSystem);
							Log.i("ModaLog", "After set TV system");
						}

						//set datetime
						Calendar c = Calendar.getInstance();
						int mYear = c.get(Calendar.YEAR); // current year
						int mMonth = c.get(Calendar.MONTH); // current month
						int mDay = c.get(Calendar.DAY_OF_MONTH); // current day
						int mHour = c.get(Calendar.HOUR_OF_DAY); // current hour
						int mMinute = c.get(Calendar.MINUTE); // current minute

						String dateTime = "";

						dateTime += "<Time>";
						dateTime += CecString.makeXmlElement("Year", mYear);
						dateTime += CecString.makeXmlElement("Month",(mMonth+1)); // Add 1, because JAVA's
																				  // month start from 0.
						dateTime += CecString.makeXmlElement("Day", mDay);
						dateTime += CecString.makeXmlElement("Hour", mHour);
						dateTime += CecString.makeXmlElement("Minute",mMinute);
						dateTime += "</Time>";

						Log.i("dh", "set date time "+ dateTime);
						mBaseResponse = mCameraService.setCameraGeneralSetup(dateTime);
						Log.i("dh", "After set date time");
					}

					goCloudStatusInfo = mCameraService.getGoCloudInfo();
					if (goCloudStatusInfo != null) {
						if (goCloudStatusInfo.getGoCloudStatus().equals("-1")) {
							cloudErrorCode = "-1";
						} else if (goCloudStatusInfo.getGoCloudStatus().equals("-2")) {
							cloudErrorCode = "-2";
						} else if (goCloudStatusInfo.getGoCloudStatus().equals("-3")) {
							cloudErrorCode = "-3";
						} else if (goCloudStatusInfo.getGoCloudStatus().equals("-4")) {
							cloudErrorCode = "-4";
						} else if (goCloudStatusInfo.getGoCloudStatus().equals("-5")) {
							cloudErrorCode = "-5";
						} else {
							cloudErrorCode = goCloudStatusInfo.getGoCloudStatus();
						}
					}
					Log.i("ModaLog", "CameraCloudNScanListActivityWizard callAutoLoginCameraApi goCloudStatusInfo:"+String.valueOf(goCloudStatusInfo));
				}

				return mLoginResponse;
			}

			@Override
			protected boolean handleException(Exception ex) {

				boolean handled = false;

				if (ex instanceof ResponseException) {
					ResponseException e = (ResponseException) ex;
					String ErrorPassResult = e.getErrorResponse()
							.getErrorCode();

					Log.d("ModaLog", "Debuglog: callAutoLoginCameraApi ResponseException ex:"
							+ ex);
					if (ErrorPassResult.equals("-1")) {

						if (password.equals("")) {
							String pass = "";
							if (bGotoCloudPreview) {
								pass = getCloudCameraPasswordFromSharedPreferenceByID(
										mCloudCamera.getID());
							} else {
								pass = getCloudCameraPasswordFromSharedPreferenceByName(
										camera.getName());
							}
							if (!pass.equals("")) {
								callAutoLoginCameraApi(camera, pass);

							} else {
								showPassWordDialog();
							}
						} else {
							showPassWordDialog();
						}
						return handled;

					} else if (ErrorPassResult.equals("-9")) {
						ItemUtil.showAlert(
								CameraCloudNScanListActivityWizard.this,
								getString(R.string.ID_CameraOccupied),
								new View.OnClickListener() {

									@Override
									public void onClick(View v) {

										DoRefreshCloudOrRescanDirect();
									}

								});
						return handled;
					} else if (ErrorPassResult.equals("-10")) {
						reloginCnt++;
						if (reloginCnt > 3) {
							reloginCnt = 0;
							ItemUtil.showAlert(CameraCloudNScanListActivityWizard.this,getString(R.string.ID_InRecording),
									new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											DoRefreshCloudOrRescanDirect();
										}
									});
						}else{
							try {
								Thread.sleep(1500);
							} catch (InterruptedException e1) {
								e1.printStackTrace();
							}
							Log.i("ModaLog", "callAutoLoginCameraApi get -10, retry: "+reloginCnt);
							callAutoLoginCameraApi(camera, password);
						}
						return handled;
					} else if (ErrorPassResult.equals("-15")) {
						ItemUtil.showAlert(
								CameraCloudNScanListActivityWizard.this,
								getString(R.string.ID_CameraInEmergency),
								new View.OnClickListener() {

									@Override
									public void onClick(View v) {

										DoRefreshCloudOrRescanDirect();
									}

								});
						return handled;
					}
					} else {
					Log.e("ModaLog", "CameraCloudNScanListActivity: callAutoLoginCameraApi ex:" + ex);
					DoRefreshCloudOrRescanDirect();
				}
				if (!handled) {
					handled = super.handleException(ex);
				}

				return handled;
			}

			@Override
			protected void doOnSuccess(Object result) {
				reloginCnt = 0;
				LoginResponse response = (LoginResponse) result;
				if (response.getResultStatus().equals("OK")) {

					String CameraName = mSmartphoneApplication.getCameraName();
					mSmartphoneApplication.saveCameraPassword("", CameraName);

					mCameraService.clearCameraList();

					// To enter Preview
					if (bGotoCloudPreview) {
						bGotoCloudPreview = false;
						toPreviewATCCloudHandle();
					} else if (bGotoCloudNGWizard) {
						bGotoCloudNGWizard = false;
						go2CloudNGWizardUI(cloudErrorCode);
					} else {
						toPreviewWizardHandle();
					}
				} else {
					showPassWordDialog();
				}
			}
		};

		mAutoLoginCameraTask.execute();
	}

	private SmartPhoneAsyncTask<Void, Void, Object> mAutoLoginCameraTask;
	private SmartPhoneAsyncTask<Void, Void, Void> mGetCameraIconTask;

	private CloudCamera mCloudCamera;
	private int reloginCnt=0;

}
