package com.GalsaRio.smartphone.activity.setup;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.GalsaRio.smartphone.R;
import com.GalsaRio.smartphone.SmartphoneApplication;
import com.GalsaRio.smartphone.activity.SmartphoneActivity;
import com.Jalvotro.smartphone.Constants;
import com.Jalvotro.smartphone.exception.ResponseException;
import com.Jalvotro.smartphone.pojo.AP2;
import com.Jalvotro.smartphone.pojo.APModeInfo2;
import com.Jalvotro.smartphone.pojo.BaseResponse;
import com.Jalvotro.smartphone.pojo.Camera;
import com.Jalvotro.smartphone.service.CameraService;
import com.Jalvotro.smartphone.util.CecString;
import com.Jalvotro.smartphone.util.ItemUtil;
import com.Jalvotro.smartphone.util.Log;
import com.Jalvotro.smartphone.util.MyToast;
import com.Jalvotro.smartphone.util.SmartPhoneAsyncTask;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

public class SetupAllActivity extends SmartphoneActivity{

	private Camera mCamera;
	private CameraService mCameraService;
	private SmartPhoneAsyncTask<Void, Void, BaseResponse> mRemoteCameraSetupTask;
	private SmartPhoneAsyncTask<Void, Void, Object> mGetWifiIDTask;
	private List<HashMap<String, String>> fillMapsSites;
	private String[] fromSite;
	private EditText email_et_ustream;
	private EditText wifiid_et;
	private EditText camera_name_et;
	private EditText password_et, comfirm_password_et;
	private Dialog dialog;
	private String password;
	private SmartphoneApplication mSmartphoneApplication;
	private String wifi_id, cameraIdLast6Char;
	private boolean bAnyModified;
	private boolean bSaving;
	private boolean bSaving_Cloud;
	private boolean isBack2CameraScan;
	private String wifi_id_last_save;
	private boolean bIDModified;
	private boolean isResetDefaulted;
	private APModeInfo2 apModeInfo;
	
	private Constants.RemoteControlAction mAction;
	private List<Camera> mCameraList;
	private BaseResponse mBaseResponse;
	private BaseResponse mBaseResponse0;
	private boolean bGoCloud;
	private SmartPhoneAsyncTask<Void, Void, BaseResponse> mSaveAPModeSettingTask;
	private int MAX_CLOUD_AP_LIST_SIZE = 20;
	private AP2 cloudAPtemp;
	
	private void callSaveJalvotroCareCloudSettingApi() 
	{
		mSaveAPModeSettingTask = new SmartPhoneAsyncTask<Void, Void, BaseResponse>(this, true, false, getString(R.string.ID_Waiting)) {
			@Override
			protected BaseResponse doInBackground(Void... params) throws ConnectionException, ResponseException,
					InvalidNetworkException {
				// Marks a cloud save as running until success or failure clears it.
				bSaving_Cloud = true;

				String strXML = save2camera_JalvotroCareCloudsetting();
				Log.i("ModaLog", "debuglog: callSaveJalvotroCareCloudSettingApi::" + strXML);
				// Kept in a field so handleException can tell whether the save step succeeded
				// before the failure.
				mBaseResponse0 = mCameraService.setAPModeSetting2(strXML);
				
				// GOCLOUD is sent only when the save succeeded, bGoCloud is set and no cameras are
				// listed; otherwise the save response itself is returned.
				if(mBaseResponse0.getResultStatus().equals("OK") && bGoCloud && (mCameraList == null || mCameraList.size() <= 0)) 
				{
					Log.i("ModaLog", "debuglog: mBaseResponse0=" + mBaseResponse0.getResultStatus() + " bGoCloud=" + bGoCloud + " mCameraList.size()=" + (mCameraList == null ? 0 : mCameraList.size()) + " mCameraList=" + mCameraList);
					mBaseResponse = mCameraService.remoteControl(Constants.RemoteControlAction.GOCLOUD);			
					return mBaseResponse;
				}
				else
				{
					Log.i("ModaLog", "debuglog: return mBaseResponse0" + mBaseResponse0);
					return mBaseResponse0;
				}					
			}
			@Override
			protected void doOnSuccess(BaseResponse result) {
				
				Log.i("ModaLog", "debuglog: callSaveAPModeSettingApi doOnSuccess result=" + result);

				bAnyModified = false;
				
				// The success toast and the settings refresh happen only on the plain save path,
				// not when switching to cloud.
				if(bGoCloud == false)
				{
					MyToast.makeText(
							SetupAllActivity.this,
							getString(R.string.ID_SaveOK),
							1).show();
				
					// refresh settings from the camera
					getCamera_Time_WifiId_CloudModeSetting(mCamera.getIp(), mCamera.getPort());
				}
				
				bSaving_Cloud = false;				
			}

			@Override
			protected boolean handleException(Exception e) {
				// Both flags are cleared on any failure, so a retry starts from a non-saving,
				// non-cloud state.
				bSaving_Cloud = false;
				bGoCloud = false;

				// If the save itself returned OK, the exception came from the GOCLOUD call, and
				// error code "-7" there is swallowed without an alert.
				if(mBaseResponse0 != null && mBaseResponse0.getResultStatus().equals("OK")) {
					if (e instanceof ResponseException) {
						ResponseException re = (ResponseException) e;
						if (re.getErrorResponse().getErrorCode().equals("-7")) {
							return true;// handled, no error alert
						}
					}				
				}
				else
				{
					if (e instanceof ResponseException) {					
						ResponseException re = (ResponseException) e;
						// Error code "-10" from the save means recording is in progress, so the
						// user is sent back to the cloud and scan list after the alert.
						if (re.getErrorResponse().getErrorCode().equals("-10"))/*Recording is in progress*/ {
							ItemUtil.showAlert(SetupAllActivity.this,
									getString(R.string.ID_InRecording),
									new View.OnClickListener() {						
										@Override
										public void onClick(View v) {
											toCameraCloudNScanListActivity();												
										}
									});
						}							
					}
					else
					{
						// Only exceptions that are not ResponseException reach the default
						// handling; ResponseExceptions with other codes fall through to return
						// false.
						return super.handleException(e);
					}
				}
				return false;
			}

			
		};
		mSaveAPModeSettingTask.execute();
	}
	
	private void showNGAlert(String errorMessage) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(errorMessage)
				.setPositiveButton(getResources().getString(R.string.ID_OK),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();

							}
						}).create();
		// Not cancelable, so the dialog closes only through the OK button.
		builder.setCancelable(false);
		builder.show();
	}
	

	private void getWifiId(final String ip, final String port) {

		mGetWifiIDTask = new SmartPhoneAsyncTask<Void, Void, Object>(this, true) {
			@Override
			protected Object doInBackground(Void... params)
					throws ConnectionException, ResponseException,
					InvalidNetworkException {

				Camera camera = mCameraService.getCameraMacAndId(ip, port);
				Log.i("ModaLog", "debuglog: ip= " + ip + " camera=" + camera);

				return camera;

			}

			@Override
			protected void doOnSuccess(Object result) {
				// A null result leaves the fields and flags untouched.
				if (result == null)
					return;

				Camera cam = (Camera) result;
				wifi_id = cam.getName();
				Log.i("ModaLog", "debuglog: wifi_id= " + wifi_id
						+ " wifi_id_last_save=" + wifi_id_last_save
						+ " cameraIdLast6Char=" + cameraIdLast6Char);

				// the ID counts as modified when it differs from the last saved one
				// and the last saved one (without its model prefix) is not the camera ID
				if(mSmartphoneApplication.getModel().equals("B30")) {
					// An empty last-saved ID means nothing has been read yet, so it never counts
					// as a change.
					if (wifi_id_last_save.equals(""))
					{
						bIDModified = false;
					} else if (!wifi_id_last_save.equals(wifi_id)
							&& !wifi_id_last_save.substring(
									getString(R.string.ID_PJ_Prefix).length())
									.equals(cameraIdLast6Char)) {
						bIDModified = true;

					} else {
						bIDModified = false;

					}
				}
				else if(mSmartphoneApplication.getModel().equals("U30R") || mSmartphoneApplication.getModel().equals("R30") || mSmartphoneApplication.getModel().equals("R40") )
				{
					if (wifi_id_last_save.equals(""))
					{
						bIDModified = false;
					} else if (!wifi_id_last_save.equals(wifi_id)
							&& !wifi_id_last_save.substring("R2-".length())
									.equals(cameraIdLast6Char)) {
						bIDModified = true;

					} else {
						bIDModified = false;

					}
				}
				else if(mSmartphoneApplication.getModel().equals("C120") || mSmartphoneApplication.getModel().equals("C200"))
				{
					if (wifi_id_last_save.equals(""))
					{
						bIDModified = false;
					} else if (!wifi_id_last_save.equals(wifi_id)
							&& !wifi_id_last_save.substring("C2-".length())
									.equals(cameraIdLast6Char)) {
						bIDModified = true;

					} else {
						bIDModified = false;

					}
				}
				else
				{
					if (wifi_id_last_save.equals(""))
					{
						bIDModified = false;
					} else if (!wifi_id_last_save.equals(wifi_id)
							&& !wifi_id_last_save.substring("U2-".length())
									.equals(cameraIdLast6Char)) {
						bIDModified = true;

					} else {
						bIDModified = false;

					}
				}
				// Updated only after the comparison, so the next read is compared against this
				// one.
				wifi_id_last_save = wifi_id;
				Log.i("ModaLog", "debuglog: wifi_id_last_save= "
						+ wifi_id_last_save + " bIDModified=" + bIDModified);

				if (mSmartphoneApplication != null) {
					password = mSmartphoneApplication.getCameraPassword();

					// The model prefix is stripped for display, e.g. "R2-ABC123" shows "ABC123";
					// an ID without the prefix is shown whole in both fields.
					if(mSmartphoneApplication.getModel().equals("B30")) {
						if (wifi_id.startsWith(getString(R.string.ID_PJ_Prefix))) {						
							wifiid_et.setText(wifi_id.substring(getString(R.string.ID_PJ_Prefix).length()));
							camera_name_et.setText(wifi_id.substring(getString(R.string.ID_PJ_Prefix).length()));
							
						} else {
							wifiid_et.setText(wifi_id);
							camera_name_et.setText(wifi_id);
						}
					}
					else if(mSmartphoneApplication.getModel().equals("U30R") || mSmartphoneApplication.getModel().equals("R30") || mSmartphoneApplication.getModel().equals("R40") )
					{
						if (wifi_id.startsWith("R2-")) {
							wifiid_et.setText(wifi_id.substring("R2-".length()));
							camera_name_et.setText(wifi_id.substring("R2-".length()));
						} else {
							wifiid_et.setText(wifi_id);
							camera_name_et.setText(wifi_id);
						}
					}
					else if(mSmartphoneApplication.getModel().equals("C120") || mSmartphoneApplication.getModel().equals("C200"))
					{
						if (wifi_id.startsWith("C2-")) {
							wifiid_et.setText(wifi_id.substring("C2-".length()));
							camera_name_et.setText(wifi_id.substring("C2-".length()));
						} else {
							wifiid_et.setText(wifi_id);
							camera_name_et.setText(wifi_id);
						}
					}
					else
					{
						if (wifi_id.startsWith("U2-")) {
							wifiid_et.setText(wifi_id.substring("U2-".length()));
							camera_name_et.setText(wifi_id.substring("U2-".length()));
						} else {
							wifiid_et.setText(wifi_id);
							camera_name_et.setText(wifi_id);
						}
					}
					password_et.setText(password);
					comfirm_password_et.setText(password);
				}

				// The reset flag is consumed here, once, after the first ID read that follows a
				// reset.
				if (isResetDefaulted) {
					isResetDefaulted = false;
					if (bIDModified) {
						// still rescan after reset to defaults
						beforeRescanAction();
						MyToast.makeText(SetupAllActivity.this, getString(R.string.ID_Back2DefaultRescan),
						1).show();
						
						if (bIDModified)/* camera id changed */{
							isBack2CameraScan = true;
							// With cameras listed they are dismissed for a rescan; with none, the
							// camera is sent LOGOUT instead.
							if(mCameraList != null && mCameraList.size() > 0)
							{						
								Log.i("ModaLog", "debuglog: dismissAllCameras4Rescan mCameraList" + mCameraList + " mCameraList.size()=" + mCameraList.size());
								dismissAllCameras4Rescan();
								
							}
							else
							{
								mAction = Constants.RemoteControlAction.LOGOUT;
								remoteControl(mAction);
							}
						} 
					} else {
						MyToast.makeText(SetupAllActivity.this, getString(R.string.ID_Back2DefaultOK),
						1).show();			
					}
				}

			}

		};
		mGetWifiIDTask.execute();
	}	

	/**
	 * Sends the new Wi-Fi ID and password together; value1 is the ID, value2 the password.
	 */
	private void callSetWifiIdOrPasswordApi(final Constants.SetupItem setupItem, final String value1, final String value2) {
		mRemoteCameraSetupTask = new SmartPhoneAsyncTask<Void, Void, BaseResponse>(this, true) {
			@Override
			protected BaseResponse doInBackground(Void... params)
					throws ConnectionException, ResponseException,
					InvalidNetworkException {
				bSaving = true;
				
				mBaseResponse = mCameraService.remoteCameraSetup(setupItem, value1, value2);

				return mBaseResponse;
			}

			@Override
			protected void doOnSuccess(BaseResponse result) {

				if (result.getResultStatus().equals("OK")) {
					
					bAnyModified = false;
					
					MyToast.makeText(SetupAllActivity.this,
							getString(R.string.ID_SaveOK),
							1).show();

					// The local camera name and stored password follow the camera only after it
					// returned OK.
					mCamera.setName(value1);
					mSmartphoneApplication.setCameraPassword(value2);				
					mSmartphoneApplication.saveCameraPassword("", value1);					
				}
				else
				{
					MyToast.makeText(SetupAllActivity.this,
							getString(R.string.ID_SaveNG),
							1).show();
				}				
				bSaving = false;
			}

			@Override
			protected boolean handleException(Exception e) {				
				bSaving = false;
				return super.handleException(e);
			}

		};
		mRemoteCameraSetupTask.execute();
	}

	/**
	 * Builds the cloud settings XML sent to the camera: one site block followed by the AP list.
	 */
	String save2camera_cloudingsetting() {
		int i;
		StringBuilder sb = new StringBuilder();

		sb.append("<CloudSetting>\n");

		// site 0: Ustream, 1: Sensr, 2: Yoics (only Ustream is written)
		for (i = 0; i < 1; i++)
		{
			HashMap<String, String> mapSite = fillMapsSites.get(i);

			if (i == 0)
				sb.append("<Ustream>\n");
			else if (i == 1)
				sb.append("<Sensr>\n");
			else if (i == 2)
				sb.append("<Yoics>\n");

			// A missing NEW value defaults to "0" and is written back into the site map.
			if(mapSite.get(fromSite[11]) == null)
				mapSite.put(fromSite[11], "0");
			sb.append(CecString.makeXmlElement("NEW", mapSite.get(fromSite[11])));	

			sb.append(CecString.makeXmlElement("STATUS", "0"));

			sb.append(CecString.makeXmlElement("USERNAME", mapSite.get(fromSite[1])));

			if (i == 0 )
				sb.append(CecString.makeXmlElement("EMAIL", email_et_ustream.getText().toString()));

			sb.append(CecString.makeXmlElement("PASSWORD",	mapSite.get(fromSite[2])));
			sb.append(CecString.makeXmlElement("ACCESS_TOKEN", mapSite.get(fromSite[3])));

			if (i == 0) {
				sb.append(CecString.makeXmlElement("MAC_KEY", mapSite.get(fromSite[4]) ));
				sb.append(CecString.makeXmlElement("CREATED_AT",mapSite.get(fromSite[5]) ));
				sb.append(CecString.makeXmlElement("CHANNEL_NAME",mapSite.get(fromSite[6]) ));
				sb.append(CecString.makeXmlElement("CHANNEL_ID",mapSite.get(fromSite[7]) ));
			} else if (i == 1) {
				sb.append(CecString.makeXmlElement("CAMERA_NAME",mapSite.get(fromSite[6]) )); 
				sb.append(CecString.makeXmlElement("FTP_URL",mapSite.get(fromSite[8]) ));
				sb.append(CecString.makeXmlElement("FTP_USERNAME",mapSite.get(fromSite[9]) ));
				sb.append(CecString.makeXmlElement("FTP_PASSWORD",mapSite.get(fromSite[10])) );
				
				Calendar c = Calendar.getInstance();
				TimeZone tz = c.getTimeZone();
				// Example: an offset of -19,800,000 ms gives hour -5 and min (-19,800,000 +
				// 18,000,000) / 60,000 = -30, formatted as "GMT-05:30".
				int offset = tz.getOffset(c.getTimeInMillis());
				int hour = offset / 1000 / 60 / 60;
				// Subtracting whole hours keeps min between -59 and 59 with the same sign as the
				// offset, and Math.abs drops that sign for formatting.
				int min = (offset - (hour * 60 * 60 * 1000)) / 60 / 1000;
				String strGMT = String.format("GMT%c%02d:%02d",
						offset < 0 ? '-' : '+', Math.abs(hour), Math.abs(min));
				sb.append(CecString.makeXmlElement("TIME_ZONE", strGMT));

			}

			sb.append(CecString.makeXmlElement("ACTIVE","1"));

			if (i == 0)
				sb.append("</Ustream>\n");
			else if (i == 1)
				sb.append("</Sensr>\n");
			else if (i == 2)
				sb.append("</Yoics>\n");
		}

		List<AP2> apList = apModeInfo.getAPList();

		sb.append("<APList>\n");

		sb.append(CecString.makeXmlElement("STATUS","0"));

		int numAP;
		// At most 20 APs are written; with 25 in the list only the first 20 are sent.
		if (apList.size() < MAX_CLOUD_AP_LIST_SIZE)
			numAP = apList.size();
		else
			numAP = MAX_CLOUD_AP_LIST_SIZE;

		for (i = 0; i < numAP; i++) {
			sb.append("<AP>\n");

			sb.append(CecString.makeXmlElement("SSID", apList.get(i).getSSID()));
			sb.append(CecString.makeXmlElement("PASSWORD", apList.get(i).getPassword()));
			// A cipher of "UNKNOWN" is sent as an empty CIPHER element.
			if(apList.get(i).getCipher().equals("UNKNOWN"))
			{
				sb.append(CecString.makeXmlElement("CIPHER", ""));
			}
			else
			{
				sb.append(CecString.makeXmlElement("CIPHER", apList.get(i).getCipher()));
			}

			// When the held cloud entry has an empty SSID and a CloudActive of "0", every AP in
			// the list is sent with CloudACTIVE 0, overriding each AP's own value.
			if (cloudAPtemp != null && cloudAPtemp.getSSID().equals("") && cloudAPtemp.getCloudActive().equals("0") )
			{
				sb.append(CecString.makeXmlElement("CloudACTIVE", cloudAPtemp.getCloudActive()));
			}
			else
				sb.append(CecString.makeXmlElement("CloudACTIVE", apList.get(i).getCloudActive()));

			sb.append("</AP>\n");
		}

		sb.append("</APList>\n</CloudSetting>");

		return sb.toString();
	}
	

}
