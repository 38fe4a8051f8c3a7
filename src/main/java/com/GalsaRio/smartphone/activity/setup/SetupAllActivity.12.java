package com.GalsaRio.smartphone.activity.setup;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.GalsaRio.smartphone.R;
import com.GalsaRio.smartphone.SmartphoneApplication;
import com.GalsaRio.smartphone.activity.SmartphoneActivity;
import com.Jalvotro.smartphone.Constants;
import com.Jalvotro.smartphone.exception.ResponseException;
import com.Jalvotro.smartphone.pojo.AP2;
import com.Jalvotro.smartphone.pojo.APModeInfo2;
import com.Jalvotro.smartphone.pojo.BaseResponse;
import com.Jalvotro.smartphone.pojo.Camera;
import com.Jalvotro.smartphone.pojo.CameraGeneralSetting;
import com.Jalvotro.smartphone.pojo.CameraTimeSetting;
import com.Jalvotro.smartphone.pojo.CarCamcorderGeneralSetting;
import com.Jalvotro.smartphone.pojo.FlirGeneralSetting;
import com.Jalvotro.smartphone.pojo.Site;
import com.Jalvotro.smartphone.service.CameraService;
import com.Jalvotro.smartphone.util.CecString;
import com.Jalvotro.smartphone.util.Log;
import com.Jalvotro.smartphone.util.MyToast;
import com.Jalvotro.smartphone.util.SmartPhoneAsyncTask;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;
import java.util.HashMap;
import java.util.List;

public class SetupAllActivity extends SmartphoneActivity {

	private CameraService mCameraService;
	private BaseResponse mBaseResponse;
	private SmartPhoneAsyncTask<Void, Void, BaseResponse> mSetCameraSetupTask;

	private APModeInfo2 apModeInfo;

	private SmartphoneApplication mSmartphoneApplication;

	CameraGeneralSetting cameraSetting;
	private FlirGeneralSetting flircameraSetting;
	private CarCamcorderGeneralSetting carcamcorderSetting;

	private CameraTimeSetting timeSetting;
	Camera camera2;

	private ImageView imagelock;
	private TextView cloudAP_ssid_text;

	private EditText wifiid_et;
	private EditText u2_et;
	private EditText u2_et_p2;
	private EditText et_email;
	private EditText password_et;
	private EditText comfirm_password_et;
	private EditText camera_name_et;

	private ToggleButton ustream_rbtn;
	private ToggleButton sound_tbtn;

	private ToggleButton tv_system_tbtn;

	private String wifi_id_last_save;

	private LinearLayout sound_tv_formatLL;

	private LinearLayout cxxLL;

	private List<HashMap<String, String>> fillMapsSites;
	private String[] fromSite;

	private int mYear;
	private int mMonth;
	private int mDay;
	private int mHour;
	private int mMinute;

	private boolean isResetDefaulted;
	private String camera_id;
	private String cameraIdLast6Char;
	private String wifi_id;
	private String password;
	private String saved_ap_ssid;
	private Camera mCamera;
	private boolean isBack2CameraScan;
	private List<Camera> mCameraList;
	private boolean bIDModified;
	private boolean bSaving;
	private AP2 cloudAPtemp;
	private Constants.RemoteControlAction mAction;

	/**
	 * Copies the settings cached in the application into this screen: time, camera name and ID,
	 * password, sites and the cloud access point. Each step reads a different getter, so a null
	 * time or camera block simply skips that part.
	 */
	private void getAllSetupSetting() {
		cameraSetting = mSmartphoneApplication.getCameraGeneralSetting();
		sound_tbtn.setChecked(mSmartphoneApplication.getSoundType());
		tv_system_tbtn.setChecked(mSmartphoneApplication.getTVSystemType());

		timeSetting = mSmartphoneApplication.getTimeSetting();

		if (timeSetting != null) {
			mYear = Integer.valueOf(timeSetting.getCameraTimeSetting()
					.getYear());
			// Months are kept zero-based, so a stored month of "03" becomes 2. Integer.valueOf
			// throws NumberFormatException on any non-numeric time field.
			mMonth = Integer.valueOf(timeSetting.getCameraTimeSetting()
					.getMonth()) - 1;
			mDay = Integer.valueOf(timeSetting.getCameraTimeSetting().getDay());
			mHour = Integer.valueOf(timeSetting.getCameraTimeSetting()
					.getHour());
			mMinute = Integer.valueOf(timeSetting.getCameraTimeSetting()
					.getMinute());
			updateDisplay();
			Log.d("ModaLog", "SetupAllActivity getAllSetupSetting: mYear:" + mYear
					+ " mMonth:" + mMonth + " mDay:" + mDay + " mHour:" + mHour
					+ " mMinute:" + mMinute);
		}

		camera2 = mSmartphoneApplication.getCameraMacAndId();

		if (camera2 != null) {
			wifi_id = camera2.getName();
			camera_id = camera2.getMac();

			Log.i("ModaLog", "SetupAllActivity getAllSetupSetting wifi_id:" + wifi_id
					+ " CameraID:" + mSmartphoneApplication.getCameraID()
					+ " Model=" + mSmartphoneApplication.getModel());
			
			// Picks the ID prefix shown for each model family. C120 and C200 also swap the sound
			// and TV-format rows for the cxxLL panel.
			if (mSmartphoneApplication.getModel().equals("B30")) {
				u2_et.setText(getString(R.string.ID_PJ_Prefix));
				u2_et_p2.setText(getString(R.string.ID_PJ_Prefix));
     		} else if (mSmartphoneApplication.getModel().equals("U30R")||
     				mSmartphoneApplication.getModel().equals("R30")||
     				mSmartphoneApplication.getModel().equals("R40")) {
				u2_et.setText("R2-");
				u2_et_p2.setText("R2-");
			} else if (mSmartphoneApplication.getModel().equals("C120")||
					mSmartphoneApplication.getModel().equals("C200")) {
				cxxLL.setVisibility(View.VISIBLE);
				sound_tv_formatLL.setVisibility(View.GONE);
				u2_et.setText("C2-");
				u2_et_p2.setText("C2-");
			}

			// camera ID without its model prefix
			if (mSmartphoneApplication.getModel().equals("B30")) {
				if (mSmartphoneApplication.getCameraID() != null) {
					// Strips the model prefix from the stored camera ID; the ID must be at least
					// as long as the prefix or substring throws.
					cameraIdLast6Char = mSmartphoneApplication.getCameraID().substring(getString(R.string.ID_PJ_Prefix).length());
				} else {
					// With no stored ID, everything after the first 6 characters of getMac() is
					// used, e.g. "001122AABBCC" gives "AABBCC". The value must have at least 6
					// characters.
					cameraIdLast6Char = camera_id.substring(6);
				}
			} else if (mSmartphoneApplication.getModel().equals("U30R")||
     				mSmartphoneApplication.getModel().equals("R30")||
     				mSmartphoneApplication.getModel().equals("R40")) {
				if (mSmartphoneApplication.getCameraID() != null) {
					cameraIdLast6Char = mSmartphoneApplication.getCameraID().substring("R2-".length());
				} else {
					cameraIdLast6Char = camera_id.substring(6);
				}
			} else if (mSmartphoneApplication.getModel().equals("C120")||
					mSmartphoneApplication.getModel().equals("C200")) {
				if (mSmartphoneApplication.getCameraID() != null) {
					cameraIdLast6Char = mSmartphoneApplication.getCameraID().substring("C2-".length());
				} else {
					cameraIdLast6Char = camera_id.substring(6);
				}
			}else {
				if (mSmartphoneApplication.getCameraID() != null) {
					// Models not matched above are treated as "U2-" models here, although the
					// prefix fields were not filled for them.
					cameraIdLast6Char = mSmartphoneApplication.getCameraID().substring("U2-".length());
				} else {
					cameraIdLast6Char = camera_id.substring(6);
				}
			}

			// Records the name as loaded, before the user edits anything.
			wifi_id_last_save = wifi_id;
			Log.d("ModaLog", "SetupAllActivity getAllSetupSetting cameraIdLast6Char:" + cameraIdLast6Char + ",wifi_id:" + wifi_id);
			if (mSmartphoneApplication != null) {

				password = mSmartphoneApplication.getCameraPassword();

				if (mSmartphoneApplication.getModel().equals("B30")) {
						// Only a name that starts with the model prefix is split. Otherwise both
						// fields show the whole name unchanged.
						if (wifi_id.startsWith(getString(R.string.ID_PJ_Prefix))) {	
							if (mSmartphoneApplication.getCameraID() != null) {
							wifiid_et.setText(mSmartphoneApplication.getCameraID().substring(getString(R.string.ID_PJ_Prefix).length()));
							camera_name_et.setText(wifi_id.substring(getString(R.string.ID_PJ_Prefix).length()));
							Log.d("ModaLog", "SetupAllActivity getAllSetupSetting getCameraID != null,camera_name_et:" + camera_name_et.getText().toString() + ",camera_name_et length:" + camera_name_et.getText().toString().length() );
						} else {
							wifiid_et.setText(camera_id.substring(6));
							camera_name_et.setText(wifi_id.substring(getString(R.string.ID_PJ_Prefix).length()));
							Log.d("ModaLog", "SetupAllActivity getAllSetupSetting getCameraID == null,camera_name_et:" + camera_name_et.getText().toString() + ",camera_name_et length:" + camera_name_et.getText().toString().length() );
		    			}
						} else {
							wifiid_et.setText(wifi_id);
							camera_name_et.setText(wifi_id);
					}
					Log.d("ModaLog", "SetupAllActivity getAllSetupSetting camera_name_et:" + camera_name_et.getText().toString());						
				} else if (mSmartphoneApplication.getModel().equals("U30R")||
	     				mSmartphoneApplication.getModel().equals("R30")||
	     				mSmartphoneApplication.getModel().equals("R40")) {
					if (wifi_id.startsWith("R2-")) {	
						if (mSmartphoneApplication.getCameraID() != null) {
						wifiid_et.setText(mSmartphoneApplication.getCameraID().substring("R2-".length()));
						camera_name_et.setText(wifi_id.substring("R2-".length()));
					} else {
						wifiid_et.setText(camera_id.substring(6));
						camera_name_et.setText(wifi_id.substring("R2-".length()));
	    			}
					} else {
						wifiid_et.setText(wifi_id);
						camera_name_et.setText(wifi_id);
				} 
				} else if (mSmartphoneApplication.getModel().equals("C120")||
						mSmartphoneApplication.getModel().equals("C200")) {
					if (wifi_id.startsWith("C2-")) 	{
						if (mSmartphoneApplication.getCameraID() != null) {
							wifiid_et.setText(mSmartphoneApplication.getCameraID().substring("C2-".length()));
							camera_name_et.setText(wifi_id.substring("C2-".length()));
						} else {
							wifiid_et.setText(camera_id.substring(6));
							camera_name_et.setText(wifi_id.substring("C2-".length()));
						}
					} else {
							wifiid_et.setText(wifi_id);
							camera_name_et.setText(wifi_id);
					}
				}

				else 			{
					if (wifi_id.startsWith("U2-")) 	{
						if (mSmartphoneApplication.getCameraID() != null) {
							wifiid_et.setText(mSmartphoneApplication.getCameraID().substring("U2-".length()));
							camera_name_et.setText(wifi_id.substring("U2-".length()));
						} else {
							wifiid_et.setText(camera_id.substring(6));
							camera_name_et.setText(wifi_id.substring("U2-".length()));
						}
					} else {
						wifiid_et.setText(wifi_id);
						camera_name_et.setText(wifi_id);
					}
					
				}
				password_et.setText(password);
				comfirm_password_et.setText(password);
			}
			
			// The flag is cleared before acting, so a later reload does not repeat the toast or
			// the rescan.
			if(isResetDefaulted)
			{
				isResetDefaulted = false;
				if(bIDModified)
				{
					beforeRescanAction();
					MyToast.makeText(this, getString(R.string.ID_Back2DefaultRescan), 1).show();
					
					//auto Logout and back to scan screen to rescan
					if(bIDModified)
					{
						isBack2CameraScan = true;
						
						// Cameras that are still listed are dismissed first. With none listed, the
						// app logs out directly.
						if(mCameraList!=null && mCameraList.size()>0){
							Log.i("ModaLog", "debuglog: dismissAllCameras4Rescan mCameraList" + mCameraList + " mCameraList.size()=" + mCameraList.size());
							dismissAllCameras4Rescan();
						} else {
							mAction = Constants.RemoteControlAction.LOGOUT;  
							remoteControl(mAction);
						}
					}
					
				} else {
					MyToast.makeText(this, getString(R.string.ID_Back2DefaultOK), 1).show();
				}	
			}
		}
		
		if(flircameraSetting!=null)
		{
			setJalvotroCareSetupUISetting();
		}

		apModeInfo = mSmartphoneApplication.getAPModeSetting2();
		
		// Always marks the first site active and checks the toggle, whatever was loaded. This
		// needs at least one site, because get(0) throws on an empty list.
		apModeInfo.getSiteList().get(0).setActive("1");
		ustream_rbtn.setChecked(true);
		
		if (apModeInfo != null) {
			String str = apModeInfo.toString();
			Log.i("ModaLog", str);
			if (mSmartphoneApplication != null) {

				// Cleared before rebuilding, so repeated loads do not duplicate rows.
				fillMapsSites.clear();

				List<Site> siteList = apModeInfo.getSiteList();

				for (int i = 0; i < siteList.size(); i++) {

					HashMap<String, String> mapSite = new HashMap<String, String>();
					Site st = siteList.get(i);

					// fromSite must hold at least 15 keys. Their order fixes which Site field goes
					// under each key.
					mapSite.put(fromSite[0], st.getActive());
					mapSite.put(fromSite[1], st.getUsername());

					mapSite.put(fromSite[2], st.getPassword());
					mapSite.put(fromSite[3], st.getAccessToken());
					mapSite.put(fromSite[4], st.getMacKey());
					mapSite.put(fromSite[5], st.getCreatedAt());

					mapSite.put(fromSite[6], st.getCName());
					mapSite.put(fromSite[7], st.getChID());
					mapSite.put(fromSite[8], st.getFTPUrl());
					mapSite.put(fromSite[9], st.getFTPAcc());

					mapSite.put(fromSite[10], st.getFTPPas());
					mapSite.put(fromSite[11], st.getNew());
					mapSite.put(fromSite[12], st.getStatus());
					mapSite.put(fromSite[13], st.getEmail());
					mapSite.put(fromSite[14], st.getTime_Zone());

					fillMapsSites.add(mapSite);
					
					// The email field and the stored email come from the site looked up by this
					// name, when one exists.
					Site chiconySite = getSiteforName("Chicony");
					if (chiconySite != null)
					{
						et_email.setText(chiconySite.getEmail());
						mSmartphoneApplication.setEmail(chiconySite.getEmail());
					}
				}
				
				List<AP2> apList = apModeInfo.getAPList();
				
				// Reset first, so an old password does not remain when no access point is cloud
				// active.
				mSmartphoneApplication.setApPassword("");
				
				// show the first access point marked as cloud active
				for(int i=0; i<apList.size();i++){
					AP2 ap = apList.get(i);
					// The first cloud-active access point wins, and the loop stops there.
					if(ap.getCloudActive().equals("1"))
					{
						saved_ap_ssid = ap.getSSID();
						cloudAP_ssid_text.setText(ap.getSSID());
						mSmartphoneApplication.setApSsid(ap.getSSID());
						mSmartphoneApplication.setApPassword(ap.getPassword());

						cloudAP_ssid_text.setTextColor(getResources().getColor(
								R.color.setup_selectap_textcolor));
						// The lock icon is shown only when that access point has a non-empty
						// password.
						if(ap.getPassword().equals(""))
						{
							imagelock.setVisibility(View.INVISIBLE);
						}
						else{
							imagelock.setVisibility(View.VISIBLE);
						}
						break;
					}
				}
				// With no access points, a prompt string takes the place of the SSID, both on
				// screen and in saved_ap_ssid.
				if(apList.size()==0)
				{
					cloudAPtemp = null;
					imagelock.setVisibility(View.INVISIBLE);
					saved_ap_ssid = getString(R.string.ID_Click2AddCloudAP);
					mSmartphoneApplication.setApSsid(getString(R.string.ID_Click2AddCloudAP));
					cloudAP_ssid_text.setText(getString(R.string.ID_Click2AddCloudAP));
					cloudAP_ssid_text.setTextColor(getResources().getColor(
							R.color.setup_unselectap_textcolor));
				}

			}
		}
	}
	
	/**
	 * Sends auto-recording, motion detector and delayed-shutdown to the camera as one XML body. A
	 * successful save then reloads the time, Wi-Fi ID and cloud settings from the camera.
	 */
	private void callSetCarCamcorderSetupApi() {

		mSetCameraSetupTask = new SmartPhoneAsyncTask<Void, Void, BaseResponse>(
				SetupAllActivity.this, true) {

			@Override
			protected BaseResponse doInBackground(Void params)
					throws ConnectionException, ResponseException,
					InvalidNetworkException {

				// bSaving stays true for the whole request. It is cleared on both the success and
				// the exception path.
				bSaving = true;
				String strXML = "<CameraSetup>"

						+ CecString.makeXmlElement(
								"AUTO_RECORDING",
								carcamcorderSetting.getCarCamGeneralSetting()
										.getAutoRecording())
										
						+ CecString.makeXmlElement("MOTION_DETECTOR", 
						 		carcamcorderSetting.getCarCamGeneralSetting().getMotionDetector())
						
						+ CecString.makeXmlElement("DELAY_SHUTDOWN",
						 		carcamcorderSetting.getCarCamGeneralSetting().getDelayedShutdown())
					
						+ "</CameraSetup>";
				
				mBaseResponse = mCameraService.setCameraGeneralSetup(strXML);

				return mBaseResponse;

			}

			@Override
			protected void doOnSuccess(BaseResponse result) {
				// Only the exact status "OK" counts as saved. Any other status shows the failure
				// toast.
				if (result.getResultStatus()
						.equals("OK")) {

					// The reload uses mCamera's address, so mCamera must be set before a save
					// succeeds.
					getCamera_Time_WifiId_CloudModeSetting(mCamera.getIp(),
							mCamera.getPort());
					
					MyToast.makeText(SetupAllActivity.this,getString(R.string.ID_SaveOK), Toast.LENGTH_LONG).show();

				} else {
					MyToast.makeText(SetupAllActivity.this,getString(R.string.ID_SaveNG), Toast.LENGTH_LONG).show();
				}
				
				bSaving = false;
			}
			
			@Override
			protected boolean handleException(Exception ex) {
				bSaving = false;
				return super.handleException(ex);
			}

		};
		mSetCameraSetupTask.execute();
	}

	
}
